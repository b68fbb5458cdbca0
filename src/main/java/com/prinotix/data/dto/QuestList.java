/*
 * Wraps a public rows list of QuestInfo, the type that getStowQuests returns.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 收藏列表
 */
public class QuestList {

	public List<QuestInfo> rows;
}
