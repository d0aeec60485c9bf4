/*
 * Holds one pickup record read from a Gson-parsed LinkedTreeMap and offers only getters, so the
 * constructor is the only place values are set. It copies ids and amounts, defaults four optional
 * amounts to 0.0 and turns the numeric payWay code into a label. getEncashStatusStr maps the raw
 * status string to display text.
 */
package com.mu.future.domain;

import com.fm.commons.util.StringUtils;
import com.google.gson.internal.LinkedTreeMap;

/**
 *	提货记录
 */
public class EncashEntity extends com.fm.commons.domain.BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	private long userId;
	
	private String orderId;
	
	/**
	 * getId is overridden to return this field, boxed, as read from the map's id key.
	 */
	private long Id;
	
	private double totalPrice;
	
	private double convCash;
	
	private double convM;
	
	private double convS;
	
	private double wCost;
	
	private String payWay;
	
	private String shopName;
	
	private String itemId;
	
	private String dateTime;
	
	private String enCashStatus;
	
	private String expireTime;

	public String getOrderId() {
		return orderId;
	}

	public long getUserId() {
		return userId;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public double getConvCash() {
		return convCash;
	}

	public double getconvM() {
		return convM;
	}

	public double getconvS() {
		return convS;
	}

	public double getwCost() {
		return wCost;
	}

	public String getPayWay() {
		return payWay;
	}

	@Override
	public Long getId() {
		return Id;
	}

	public String getShopName() {
		return shopName;
	}

	public String getItemId() {
		return itemId;
	}
	
	public String getDateTime() {
		return dateTime;
	}
	
	private String getEnCashStatus() {
		return enCashStatus;
	}

    private String applyTime;
	
	public EncashEntity(LinkedTreeMap tmp_encash) {
		this.orderId = (String) tmp_encash.get("orderId");
		this.userId = ((Double) tmp_encash.get("userId")).longValue();
		this.Id = ((Double) tmp_encash.get("id")).longValue();
		this.totalPrice = (Double) tmp_encash.get("totalPrice");
		// convCash, convM, rewardScore and wCost may be absent, in which case they read as 0.0.
		// userId, id, totalPrice and payWay must be present numbers, or the unboxing throws.
		this.convCash = tmp_encash.containsKey("convCash") ? (Double) tmp_encash.get("convCash") : 0.0;
		this.convM = tmp_encash.containsKey("convM") ? (Double) tmp_encash.get("convM") : 0.0;
		// convS comes from the rewardScore key, not from a key named convS.
		this.convS = tmp_encash.containsKey("rewardScore") ? (Double) tmp_encash.get("rewardScore") : 0.0;
		this.wCost = tmp_encash.containsKey("wCost") ? (Double) tmp_encash.get("wCost") : 0.0;
		int payWay = ((Double) tmp_encash.get("payWay")).intValue();
		// Codes 0, 1, 2 and 4 have labels; any other code, 3 included, leaves payWay null.
		switch (payWay) {
		case 0:
			this.payWay = "珍珠分";
			break;
		case 1:
			this.payWay = "现金";
			break;
		case 2:
			this.payWay = "M分";
			break;
		case 4:
			this.payWay = "W分";
			break;
		}
		this.shopName = (String) tmp_encash.get("shopName");
		this.itemId = (String) tmp_encash.get("itemIds");
		this.dateTime = (String) tmp_encash.get("dateTime");
		this.enCashStatus = (String) tmp_encash.get("enCashStatus");
		this.expireTime = (String) tmp_encash.get("validityDate");
        this.applyTime = (String) tmp_encash.get("applyTime");
	}

	/**
	 * The checks run in order and the first match wins. UN_ENCASH and ENCASH give the same text,
	 * and any status matching none of the five gives the last label.
	 */
	public String getEncashStatusStr(){
		if(StringUtils.isSame(getEnCashStatus(),"UN_ENCASH")){
			return  "未领取";
		}
		if(StringUtils.isSame(getEnCashStatus(),"ENCASH")){
			return  "未领取";
		}
		if(StringUtils.isSame(getEnCashStatus(),"DRAW")){
			return  "部分已奖励";
		}
		if(StringUtils.isSame(getEnCashStatus(),"MERIT")){
			return  "已完成奖励";
		}
		if(StringUtils.isSame(getEnCashStatus(),"EXPIRE")){
			return  "已过期";
		} else{
			return  "已作废";
		}
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getApplyTime() {
		return this.applyTime;
	}
}
