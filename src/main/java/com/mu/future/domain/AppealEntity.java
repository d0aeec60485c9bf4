/*
 * Holds one piece of appeal text with an isLeft flag, both of which can be changed later through
 * setters.
 */
package com.mu.future.domain;

/**
 * 申诉详情
 */
public class AppealEntity extends com.fm.commons.domain.BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	private boolean isLeft;
	
	private String content; 
	
	/**
	 * There is no no-argument constructor, so both values must be given when the object is
	 * created.
	 */
	public AppealEntity(boolean isLeft, String content){
		this.isLeft = isLeft;
		this.content = content;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
