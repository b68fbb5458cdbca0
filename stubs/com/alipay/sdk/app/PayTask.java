/*
 * Stand-in for the old Alipay SDK's com.alipay.sdk.app.PayTask (pay(String), checkAccountIfExist(),
 * getVersion()), which can't be had here. No Alipay app or account exists: pay answers unpaid
 * (resultStatus 6001, the payer left without paying) unless a test itself calls
 * setPaidForTest(true), which makes pay answer resultStatus 9000. The answer has the
 * "resultStatus={..};memo={..};result={..}" form that com.alipay.PayResult reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes every later pay() answer paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "standin";
	}
}
