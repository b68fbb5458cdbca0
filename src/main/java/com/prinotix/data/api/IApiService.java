/*
 * Declares the server operations the data layer can call, each returning its result directly
 * rather than through a callback. Most return a raw JSONObject for callers to read, while
 * getActivityObject and the test market and membership methods return typed beans instead. Inputs
 * arrive either as named arguments or as NameValuePair lists, and upload-style methods take file
 * pairs and text pairs as two separate lists.
 */
package com.prinotix.data.api;

import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.MemberOrderInfo;
import com.prinotix.data.dto.MemberSpecail;
import com.prinotix.data.dto.Promotion;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.data.dto.TestMarketGradeSubjectBean;
import com.prinotix.data.dto.UserInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public interface IApiService {
    public JSONObject checkUpdate(int versionCode);

    /**
     * Pairs a page number with pageSize here, while getComment, selectDxhComments, getlist and
     * others call the same kind of size rows.
     */
    public JSONObject historyRecord(int page, int pageSize);

    public JSONObject selectDXH(String userId, String dxh);

    public JSONObject updateUserEquipment(String id, String equipment);

    public JSONObject confirmLogin(UserInfo info);

    public JSONObject phoneVerify(String phone );

    public JSONObject grantLogin(UserInfo info);

    public JSONObject bindWeChat(String useropenid, String weChatOpenId);

    public JSONObject questKnowledge(String dxh);

    public JSONObject questShare(String dxh);

    public JSONObject dxhke(String dxh);

    public JSONObject dxhkeOrder(String dxh);

    public JSONObject getDXHKeStatus(String dxh);

    public JSONObject removeHistory(String dxh);

    public JSONObject clearHistory();

    public JSONObject userPraise(String userId, int id);

    public JSONObject userComment(String userId, int id, String content, String pid, String userName, String commentedUserId, String commentedUserName);

    public JSONObject notices(String userId);

    public JSONObject urlBrowse(String userId, int id);

    public JSONObject cleanNotices(String userId);

    /**
     * Takes caller-built pairs instead of named arguments, so the caller fixes the field names;
     * this is the same shape as the list overload of AndroidHttpRequest.httpPostForm.
     */
    public JSONObject testMarketDownloadCount(List<NameValuePair> params);

    public JSONObject userCommentPraise(String userId, int id, String commentId);

    public JSONObject getComment(String userId, int id, int rows, int page);

    /**
     * File pairs and text pairs come in separate lists, matching
     * AndroidHttpRequest.httpPostMutiPart, where OkHttpUtils sends each file pair as a file part
     * read from the path in its value.
     */
    public JSONObject insertDxhComment(List<NameValuePair> fileParams, List<NameValuePair> textParams);

    public JSONObject insertDxhCommentPraise(String id, String userId);

    public JSONObject selectDxhComments(String dxh, int rows, int page, String timeOrder);

    public JSONObject getOneComment(String userId, int rows, int page, int id);

    public JSONObject getPressInfo(String userId, String pressId);

    JSONObject obtainFavorites(String userId, String startTime, String endTime, int page, int rows);

    JSONObject updateUserJHPassword(List<NameValuePair> params);

    JSONObject getActivity(String userId);

    /**
     * Takes the same userId as getActivity but returns a Promotion bean rather than the raw
     * JSONObject.
     */
    Promotion getActivityObject(String userId);

    JSONObject openQuestion(String dxh);

    JSONObject getPressHistorylist(String userId, String pressId, int rows, int page);

    /**
     * messageMaxTime is passed as a String, as in getTouTiaoUpdated, so its format is left to the
     * caller.
     */
    JSONObject haveNewMessage(String userId,String messageMaxTime);

    JSONObject obtainMessageforAndroid(String userId, int page, int rows);

    JSONObject selectUserPressLabel(String userId);

    JSONObject editUserInfo(List<NameValuePair> fileParams, List<NameValuePair> textParams);

    JSONObject addUserRegion(List<NameValuePair> params);

    JSONObject editUserHeadNickName(List<NameValuePair> fileParams, List<NameValuePair> textParams);

    JSONObject deleteCommentNotice(List<NameValuePair> params);

    JSONObject editDXHLog(List<NameValuePair> params);

    /**
     * The only method here that takes a list of ids, as Long values; takePhotoHistory likewise
     * uses a long startRowid.
     */
    JSONObject deletePhotoHistory(String userId, List<Long> ids);

    JSONObject takePhotoHistory(String userId, long startRowid);

    JSONObject photoHistoryClear(String userId);

    JSONObject favoritesQuest(List<NameValuePair> params);

    JSONObject obtainStinger();

    JSONObject selectQuestKnowInfoBySid(String sid, String guide);

    public JSONObject selectQuestKnowInfoBySidNew(String sid, String guide);

    JSONObject getTouTiaoComments(String userId);

    JSONObject getTouTiaoUpdated(String userId, String messageMaxTime);

    public JSONObject getQuestBySID(String sid);

    JSONObject getlist(String userId, int rows, int page);

    /**
     * The last five methods return typed beans, so turning the response into objects happens
     * behind the interface.
     */
    TestMarketGradeSubjectBean getTestMarketGradeSubjects(String grade);

    TestMarkMainBean getTestMarketMainData(String page, String grade, String subject);

    MemberOrderInfo createVipOrder(String skuId);

    MemberInfo getUserVip();

    MemberSpecail getMemberSpecail();
}
