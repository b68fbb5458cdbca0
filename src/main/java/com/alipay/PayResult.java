/*
 * Splits the raw payment result on semicolons and keeps the braced values of the resultStatus and
 * result keys. Both stay empty strings when the key is absent or the input is null.
 */
package com.alipay;

/**
 * 支付宝支付结果，解析自 PayTask.pay 的返回 "resultStatus={...};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			int eq = item.indexOf("={");
			if (eq < 0 || !item.endsWith("}")) {
				continue;
			}
			String key = item.substring(0, eq);
			// Drops the "={" marker and the trailing brace, so the item result={ok} yields key
			// result and value ok.
			String value = item.substring(eq + 2, item.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
