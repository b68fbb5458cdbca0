/*
 * The payment server's reply: a success flag, a message, and results held as a plain Object that
 * callers must cast themselves.
 */
package com.prinotix.turn.pay;

/**
 * 支付服务器的应答
 */
public class BaseResponse {
	private boolean success;
	private String message;
	private Object results;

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

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}
}
