/*
 * Holds the order-placement response for an Alipay payment: a success flag, a message, and a
 * nested bean whose payInfo string carries the order parameters. It has plain getters and setters
 * and does no validation.
 */
package com.alipay.bean;

/**
 * 支付宝下单参数
 */
public class PayInfoResult {
	public static class ResultsBean {
		private String payInfo;

		public String getPayInfo() {
			return payInfo;
		}

		public void setPayInfo(String payInfo) {
			this.payInfo = payInfo;
		}
	}

	private boolean success;
	private String message;
	private ResultsBean results;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ResultsBean getResults() {
		return results;
	}

	public void setResults(ResultsBean results) {
		this.results = results;
	}
}
