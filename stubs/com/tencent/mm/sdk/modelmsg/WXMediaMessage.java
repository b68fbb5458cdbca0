/*
 * Stand-in for WeChat's old SDK message com.tencent.mm.sdk.modelmsg.WXMediaMessage.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public Object mediaObject;
}
