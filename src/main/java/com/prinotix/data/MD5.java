/*
 * Returns the MD5 digest of the UTF-8 bytes of inbuf as 32 upper-case hex digits.
 */
package com.prinotix.data;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 upper-case hex digits
 */
public class MD5 {

	public String getMD5ofStr(String inbuf) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking with 0xff keeps each byte non-negative, so byte -1 prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
