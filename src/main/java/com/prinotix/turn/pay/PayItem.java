/*
 * Serializable description of an item to pay for: name, intro, price, payType and order id. It
 * also holds Intent keys and int codes for purchase kinds and payment results. The getters fall
 * back along a chain, intro to name and name to orderUid.
 */
package com.prinotix.turn.pay;

import java.io.Serializable;

/**
 * 功 能：
 * 1、用作费用支付
 * 详 细： 支付类型
 */
public class PayItem implements Serializable {

	/**
	 * Differs from Payparam.KEY_PAPRAM, so the two classes travel under separate Intent extras.
	 */
	public static final String KEY_PAPRAM = "lft-pay-key";
	public static final String KEY_PAY_RESULT = "lft-pay-key-result";
	
	public static final int PAY_TYPE_MALL_BUY = 768;
	public static final int PAY_TYPE_BUY_SCRORE = 769;
	public static final int PAY_TYPE_BUY_PROMOTION_TESTS = 770;

	/**
	 * 支付结果 ； 成功、失败
	 */
	public static final int PAY_RESULT_OK = 512;
	public static final int PAY_RESULT_FAIL = 513;

	private static final long serialVersionUID = -5203394274316853191L;

	private String goodName;// 费用名称（商品名称）
	private String goodIntro;

	/**
	 * 价格，保留两位小数。单位：元,如 0.01、10.00
	 */
	private String price;

	/**
	 * 支付方式类型
	 */

	private Integer payType = 0;

	private String orderUid;

	/**
	 * Falls back to getGoodName, which itself falls back to orderUid; with only orderUid set, both
	 * getters return orderUid. An empty string is not null and is returned as is.
	 */
	public String getGoodIntro() {
		return null == goodIntro ? getGoodName() : goodIntro;
	}

	
	public void setGoodIntro(String goodIntro) {
		this.goodIntro = goodIntro;
	} 
	
	/**
	 * Null only when both goodName and orderUid are null.
	 */
	public String getGoodName() {
		return null == goodName ? orderUid:goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getOrderUid() {
		return orderUid;
	}

	public void setOrderUid(String orderUid) {
		this.orderUid = orderUid;
	}


}
