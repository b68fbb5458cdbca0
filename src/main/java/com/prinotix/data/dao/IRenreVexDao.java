/*
 * Declares the data operations for the user and their saved quests. They read, save and clear the
 * current UserInfo, page saved quests by user and time range, and return booleans for a password
 * change, stowing, and deleting by a dxh list.
 */
package com.prinotix.data.dao;

import com.prinotix.data.dto.QuestInfo;
import com.prinotix.data.dto.QuestList;
import com.prinotix.data.dto.UserInfo;

import java.util.List;

public interface IRenreVexDao {

	UserInfo getUserInfo();

	void saveUserInfo(UserInfo userInfo);

	void clearUserInfo();

	QuestList getStowQuests(String userId, String startTime, String endTime, int page, int rows);

	boolean modifyJHPassword(UserInfo userInfo);

	QuestInfo getQuestInfo(QuestInfo quest, UserInfo userInfo);

	boolean stowQuestByAction(QuestInfo questInfo, int action);

	boolean deleteStowQuestsByDXHs(UserInfo userInfo, List<String> dxhs);
}
