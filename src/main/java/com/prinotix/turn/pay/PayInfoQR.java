/*
 * Target of JSON parsing in getQRPayUrl; codeUrl stays "" when the results carry no such field.
 */
package com.prinotix.turn.pay;

public class PayInfoQR {
	
	public String codeUrl = "";

	public String getCodeUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}
}
