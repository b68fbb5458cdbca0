/*
 * Constants for the pay flow: the form field names that getPostParams and isOrderPaid send, the
 * action paths, and the release and dev server bases that callers pick between with
 * AppConfig.USE_TEST_SERVER.
 */
package com.prinotix.turn.pay;

public class PayConst {

	public static final String PAY_PARAM_BODY = "body";
	public static final String PAY_PARAM_PRICE = "price";
	public static final String PAY_PARAM_SUBJECT = "subject";
	public static final String PAY_PARAM_TRADE_NO = "busTradeNo";
	public static final String PAY_PARAM_PROJECT_NAME = "payProjectName";
	public static final String PAY_PARAM_PAY_TYPE = "payType";
	public static final String PAY_PARAM_USERID = "userId";

	/**
	 * Each path starts with '/', and the bases have no trailing slash, so they are joined by plain
	 * concatenation.
	 */
	public static final String ACTION_WECHAT = "/wechat/getParam";
	public static final String ACTION_ALI = "/ali/getParam";
	public static final String ACTION_WECHAT_QR = "/wechat/getParamQR";
	public static final String ACTION_ALI_QR = "/ali/getParamQR";
	public static final String ACTION_ORDER_QUERY = "/order/query";
	
	public static final String PAY_SERVER_RELEASE = "http://release.pay.example:9095/PayApp";
	public static final String PAY_SERVER_DEV = "http://test.pay.example/PayApp";

}
