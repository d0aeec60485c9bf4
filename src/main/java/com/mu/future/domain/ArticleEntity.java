package com.mu.future.domain;

/**
 * 资讯
 */
public class ArticleEntity extends com.fm.commons.domain.BaseEntity {

	private static final long serialVersionUID = 1L;

	private String title;		// 标题

	private String keyWords;	// 关键字

	private String modifyTime;	// 修改时间

	private String tmpUrl;		// 图片地址

	private String onLineUrl;	// 详情网页地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getTmpUrl() {
		return tmpUrl;
	}

	public void setTmpUrl(String tmpUrl) {
		this.tmpUrl = tmpUrl;
	}

	public String getOnLineUrl() {
		return onLineUrl;
	}

	public void setOnLineUrl(String onLineUrl) {
		this.onLineUrl = onLineUrl;
	}
}
