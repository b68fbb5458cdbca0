/*
 * Single-instance store of booleans and strings in one private preferences file, with an inner
 * helper for a member-seen flag. init must be called first; until then writes are dropped and
 * reads return false or an empty string.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public enum SharePreUtils {
	SELF;

	private Context mContext = null;
	private static final String SHARE_NAME = "dxh-share-bundle";
	
	public static final String KEY_TEST_MARKET_GRADE = "KEY_TEST_MARKET_GRADE"; 
	public static final String KEY_NEWANSWER_GUIDE_SEED = "KEY_NEWANSWER_GUIDE_SEED";
	
	public void init(Context context) {
		mContext = context;
	}

	private SharedPreferences getshare() {
		return mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	private Editor getEditor() {
		return getshare().edit();
	}

	public void putBoolean(String key, boolean value) {
		if(null != mContext) {
			Editor edit = getEditor();
			edit.putBoolean(key, value);
			edit.commit();
		}
	}

	public boolean getBoolean(String key) {
		if(null != mContext) {
			return getshare().getBoolean(key, false);
		}
		return false;
	}
	
	public void putString(String key, String value) {
		if(null != mContext) {
			Editor edit = getEditor();
			edit.putString(key, value);
			edit.commit();
		}
	}

	public String getString(String key) {
		if(null != mContext) {
			return getshare().getString(key, "");
		}
		return "";
	}
	
	/**
	 * A non-static inner class, so it reads and writes through the enclosing SELF; markMemberSaw
	 * writes only when the flag is not yet set.
	 */
	public class MemberSawOper {
		private static final String KEY_MEMBER_SAW = "member-saw";
		public void markMemberSaw() {
			if( ! isMemberSaw()) {
				putBoolean(KEY_MEMBER_SAW, true);
			}
		}
		public boolean isMemberSaw() {
			return getBoolean(KEY_MEMBER_SAW);
		}
	}
	private MemberSawOper mOper;
	/**
	 * Creates the helper on the first call and returns that same one afterwards.
	 */
	public MemberSawOper getOper() {
		if(mOper == null) {
			mOper = new MemberSawOper();
		}
		return mOper;
	}
	
}
