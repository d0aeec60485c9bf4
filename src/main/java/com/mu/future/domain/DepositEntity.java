/*
 * Describes one withdrawal, either built empty and filled by setters or read from a Gson-parsed
 * LinkedTreeMap. The map constructor copies amounts, bank fields and times, and turns the numeric
 * dealCode into one of four status texts. It keeps the deal time only when that status is success.
 * The class holds its own id field and overrides getId and setId to use it.
 */
package com.mu.future.domain;

import com.google.gson.internal.LinkedTreeMap;

/**
 * 提现实体（申请和记录）
 */
public class DepositEntity extends com.fm.commons.domain.BaseEntity {
	
	private static final long serialVersionUID = 1L;

	// 交易类型
	public static String PROCESSING = "处理中";
	public static String SUCCESS = "交易成功";
	public static String FAILED = "交易失败";
	public static String CANCELED = "售出已取消";
	
	// 记录ID
	private Long id;
	
	private boolean isRecord; 		// 是否是提现记录
	
	private double amount; 			// 提现数量

	private double fee; 			// 提现费用
	
	private String dealResult;		// 处理结果
	
	private String applyTime; 		// 提现时间
	
	private String dealTime; 		// 处理时间
	
	private String appealStartTime; // 申诉开始日期
	
	private String pleadTime; 		// 申诉日期
	
	private String pleadStatus; 	// 申诉状态
	
	private String bankName; 		// 银行名称
	
	private String bankNum; 		// 银行代码
	
	public DepositEntity() {
		
	}
	
	/**
	 * Gson stores JSON numbers as Double, hence the Double casts. The id, cash, wcost and dealCode
	 * keys must hold numbers, since a missing one throws when it is unboxed.
	 */
	public DepositEntity(LinkedTreeMap dr) {
		this.id = ((Double) dr.get("id")).longValue();
		this.amount = (Double) dr.get("cash");
		this.fee = (Double) dr.get("wcost");
		this.bankName = (String) dr.get("bankName");
		this.bankNum = (String) dr.get("bankNum");
		
		// Codes 0 and 1 both count as processing, 2 as failed, 3 as success and 4 as canceled; for
		// example, a dealCode of 3.0 becomes 3 and sets SUCCESS.
		int dealType = ((Double) dr.get("dealCode")).intValue();
		switch (dealType) {
		case 0:
		case 1:
			this.dealResult = DepositEntity.PROCESSING;
			break;
		case 2:
			this.dealResult = DepositEntity.FAILED;
			break;
		case 3: 
			this.dealResult = DepositEntity.SUCCESS;
			break;
		case 4:
			this.dealResult = DepositEntity.CANCELED;
			break;
		}
		
		this.applyTime = (String) dr.get("dateTime");
		// For any status other than success, the deal time is an empty string rather than the
		// map's value.
		if(dealResult.equals(SUCCESS)) {
			this.dealTime = (String) dr.get("dealTime");
		} else {
			this.dealTime = "";
		}
		
		// The appeal start time is read from the key appleadStartTime.
		this.appealStartTime = (String) dr.get("appleadStartTime");
		this.pleadTime = (String) dr.get("pleadTime");
		this.pleadStatus = (String) dr.get("pleadStatus");
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Defaults to false and is not set by the map constructor; only setType changes it.
	 */
	public boolean ifRecord() {
		return isRecord;
	}

	public void setType(boolean isRecord) {
		this.isRecord = isRecord;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public String getDealResult() {
		return dealResult;
	}

	public void setDealResult(String dealResult) {
		this.dealResult = dealResult;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getAppealStartTime() {
		return appealStartTime;
	}

	public void setAppealStartTime(String appealStartTime) {
		this.appealStartTime = appealStartTime;
	}

	public String getPleadTime() {
		return pleadTime;
	}

	public void setPleadTime(String pleadTime) {
		this.pleadTime = pleadTime;
	}

	public String getPleadStatus() {
		return pleadStatus;
	}

	public void setPleadStatus(String pleadStatus) {
		this.pleadStatus = pleadStatus;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNum() {
		return bankNum;
	}

	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}
}
