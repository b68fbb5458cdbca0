/*
 * Defines the JPush message permission name as the application ID plus a fixed suffix.
 */
package com.renrevex.jingshi;

/**
 * Declare permissions here.
 */
public final class Permissions {
	public static final class JPushPermission {
		public static final String messagePermission = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
	}
}
