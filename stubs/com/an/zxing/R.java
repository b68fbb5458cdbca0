/*
 * Stand-in for the resource class com.an.zxing.R of the zxing scanner library module, which can't
 * be had here. A library's R names the app's merged resources, so each field is the app's own id.
 */
package com.an.zxing;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = com.renrevex.jingshi.R.drawable.ic_launcher;
	}

	public static final class layout {
		public static final int zxing_capture = com.renrevex.jingshi.R.layout.zxing_capture;
	}

	public static final class id {
		public static final int zxing_preview = com.renrevex.jingshi.R.id.zxing_preview;
		public static final int zxing_title = com.renrevex.jingshi.R.id.zxing_title;
		public static final int zxing_result = com.renrevex.jingshi.R.id.zxing_result;
	}
}
