/*
 * Holds one exchange record as display strings, either built from a Gson-parsed LinkedTreeMap or
 * left empty. Numbers are joined to an empty string, so 12.0 becomes "12.0" and a missing key
 * becomes "null".
 */
package com.mu.future.domain;

import com.google.gson.internal.LinkedTreeMap;

/**
 * 兑换
 */
public class ExchangeEntity extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to false, is left alone by the map constructor and changes only through setRecord.
	 */
	private boolean isRecord; 		// 是否是兑换记录
	
	private String applyAmount; 	// 申请兑换数量
	
	private String applyTime; 		// 申请时间
	
	private String pearlBalance; 	// W分（废现）
	
	private String excgRatio; 		// 兑换比例
	
	private String excgCeilling; 	// 兑换上限
	
	
	public ExchangeEntity(LinkedTreeMap record) {
		Double rate = (Double) record.get("rate");
		applyAmount = "" + (Double) record.get("convM");
		applyTime = (String) record.get("c_time");
		pearlBalance = "" + (Double) record.get("wasteCash");
		// The rate is shown as a rounded percentage. For example, 0.75 gives "75%" and 1.0 gives
		// "100%".
		excgRatio = Math.round(rate * 100) + "%";
		// The ceiling reads the same convM key as the applied amount.
		excgCeilling = "" + (Double) record.get("convM");
	} 
	
	public ExchangeEntity() {
	}

	public boolean isRecord() {
		return isRecord;
	}

	public void setRecord(boolean isRecord) {
		this.isRecord = isRecord;
	}

	public String getApplyAmount() {
		return applyAmount;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getPearlBalance() {
		return pearlBalance;
	}

	public String getExcgRatio() {
		return excgRatio;
	}

	public String getExcgCeilling() {
		return excgCeilling;
	}

}
