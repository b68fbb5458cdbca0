/*
 * Serializable bundle for one payment request. It is passed between screens under KEY_PAPRAM and
 * sent to the pay server as form fields, and PayBaseActivity.checkParmas relies on isOK to accept
 * it.
 */
package com.prinotix.turn.pay;

import java.io.Serializable;

/**
 * 功 能：
 * 1、用作费用支付。
 * 
 */
public class Payparam implements Serializable {

	public static final String KEY_PAPRAM = "Payparam-lft-pay-key";

	private static final long serialVersionUID = -5203394274316853191L;

	/**
	 * 商品信息描述, 例如：支付宝测试、微信测试
	 */
	private String subject;

	/**
	 * 商品的标题/交易标题/订单标题/订单关键字等。是请求时对应的参数，原样通知回来,例如:20元商品 
	 */
	private String body = "";

	/**
	 * 价格，保留两位小数。单位：元,如 0.01、10.00
	 */
	private String price;

	/**
	 * 订单生成号。15位。默认生成的规则：MMddHHmmss
	 */
	private String busTradeNo;

	/**
	 * 功能预留()：用于区分统计的项目或组织机构。
	 */
	private String payProjectName = "";
	
	/**
	 * 支付方式(默认-1，函数设置)；有效值 0-阿里，1-微信，2-微信二维码，3-支付宝二维码
	 */
	private int payType = -1;

	/**
	 * 用户ID。例如:openId
	 */
	private String userId;

	/**
	 * Requires subject, price, busTradeNo, userId and payProjectName to be non-null, and price to
	 * parse as a double with at most two digits after a point. For example, "10.00" gives idxPot 2
	 * and len 5, so 5-2=3 is accepted, while "10.005" gives 4 and is rejected.
	 */
	public boolean isOK() {
		boolean itIsOK = null != subject &&  null != price
				&& null != busTradeNo && null != userId && payProjectName != null;
		if (itIsOK) {// check price
			try {
				// Parsed only to reject non-numeric prices; the parsed value is discarded.
				double itemPrice = Double.parseDouble(price);
			} catch (Exception e) {
				return false;
			}
			int idxPot = price.indexOf('.');
			int len = price.length();
			if (idxPot > 0 && (len - idxPot) > 3) {
				itIsOK = false;
			}

		}
		return itIsOK;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	// 取商品描述
	public String getBody() {
		// Null body falls back to subject, which happens only after setBody(null) because the
		// field starts as "".
		return null == body ? subject : body;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setBusTradeNo(String busTradeNo) {
		this.busTradeNo = busTradeNo;
	}

	public String getBusTradeNo() {
		return busTradeNo;
	}

	public void setPayProjectName(String payProjectName) {
		this.payProjectName = payProjectName;
	}

	public String getPayProjectName() {
		return payProjectName;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getPayType() {
		return payType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
