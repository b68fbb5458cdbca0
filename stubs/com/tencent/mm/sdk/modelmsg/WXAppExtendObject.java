/*
 * Stand-in for WeChat's old SDK media object com.tencent.mm.sdk.modelmsg.WXAppExtendObject.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
	public String extInfo;
}
