/*
 * Plain holder for one conversion record whose five fields are all strings, set only through
 * setters. TransduceRecordAdapter shows each field in its own text view, so a field never set
 * appears there as the text "null".
 */
package com.mu.future.domain;

/**
 * 转换分
 */
public class TransduceEntity extends com.fm.commons.domain.BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	private String storeID;			// 店铺ID		
	
	private String time; 			// 时间
	
	private String scoreCost; 		// 消耗积分
	
	private String incomeType; 		// 收入类型
	
	private String income; 			// 收入
	
	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScoreCost() {
		return scoreCost;
	}

	public void setScoreCost(String scoreCost) {
		this.scoreCost = scoreCost;
	}

	public String getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

}
