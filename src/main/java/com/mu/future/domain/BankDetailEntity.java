/*
 * Plain holder for one fund-movement record, filled only through setters, with string fields for
 * the time, types, balance, memo and user plus a numeric amount. PromotionAdapter shows its
 * createTime, meno and offset.
 */
package com.mu.future.domain;

/**
 * 资金流转
 */
public class BankDetailEntity extends com.fm.commons.domain.BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	private String createTime;		// 时间
	
	private String ctype;	// 账户类型
	
	private String ftype;			// 交易类型
	
	/**
	 * Kept as a double so it carries its sign; PromotionAdapter prefixes positive values with a
	 * plus.
	 */
	private double offset;	// 金额变动
	
	private String oriValue; 		// 账户余额
	
	private String meno;			// 备注
	
	private String userId;			// 用户ID
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOriValue() {
		return oriValue;
	}

	public void setOriValue(String oriValue) {
		this.oriValue = oriValue;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getMeno() {
		return meno;
	}

	public void setMeno(String meno) {
		this.meno = meno;
	}
	
}
