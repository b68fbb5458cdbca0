/*
 * Maps a subject name to a drawable id by its index in subjectNames, which lines up with the flag
 * and sub icon arrays. An unknown or null name returns 0.
 */
package com.prinotix.turn.util;

import com.renrevex.jingshi.R;

/**
 * 测查超市的科目图标, 只包括各科测查入口的图标
 */
public class SubjectResources {

    /**
     * All three arrays hold ten entries in the same order; for example "物理" at index 3 pairs with
     * testmarket_flag_phy and test_market_sub_phy. A name added here without icons at that index
     * would throw ArrayIndexOutOfBoundsException on lookup.
     */
    public static final String[] subjectNames = {"语文", "数学", "英语", "物理",
        "化学", "生物", "政治", "历史", "地理", "奥数"};
    
	//测试超市--科目图标
    public static final int[] subjectFlagIcons = { R.drawable.testmarket_flag_chinese,
    		R.drawable.testmarket_flag_math, R.drawable.testmarket_flag_eng,
            R.drawable.testmarket_flag_phy, R.drawable.testmarket_flag_chem,
            R.drawable.testmarket_flag_bio, R.drawable.testmarket_flag_plo,
            R.drawable.testmarket_flag_his, R.drawable.testmarket_flag_geo,
            R.drawable.testmarket_flag_math_oly };
    
    private static final int[] subjectSubIcons = {
        R.drawable.test_market_sub_chinese,
        R.drawable.test_market_sub_math,
        R.drawable.test_market_sub_eng,
        R.drawable.test_market_sub_phy,
        R.drawable.test_market_sub_chem,
        R.drawable.test_market_sub_bio,
        R.drawable.test_market_sub_ploy,
        R.drawable.test_market_sub_hist,
        R.drawable.test_market_sub_geo,
        R.drawable.test_market_sub_olymath,
    };
    
    
    
    
    /**
     * Linear scan: the first equal name wins, and 0 means not found.
     */
    public static int getSubjectFlagIcon(String subjectName) {
		int img = 0;
		for (int i = 0; i < subjectNames.length; i++) {
			if (subjectNames[i].equals(subjectName)) {
				img = subjectFlagIcons[i];
				break;
			}
		}
		return img;
	}
    
    public static int getSubjectSubIcon(String subjectName) {
    	int img = 0;
    	for (int i = 0; i < subjectNames.length; i++) {
    		if (subjectNames[i].equals(subjectName)) {
    			img = subjectSubIcons[i];
    			break;
    		}
    	}
    	return img;
    }
}
