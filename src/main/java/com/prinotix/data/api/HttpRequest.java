/*
 * Builds the HTTP requests behind IApiService for the learning app's servers and hands each one to
 * ApiJsonHelper, returning the parsed JSON or a mapped bean. Most endpoints come from the static
 * SERVER template: getUrlPrefix or an inline replace chain fills in its BODY and ACTION
 * placeholders. Other endpoints use fixed addresses, and some of these are rewritten or chosen
 * from AppConfig.USE_TEST_SERVER when the test server is active. findServer runs in each
 * constructor and in switchServer, and it resets SERVER and the static isDevMode flag, so every
 * instance follows the last choice. Request methods catch any exception thrown inside their try
 * block, print it and return null. Several also store the reply in DXHCache, keyed by the request
 * URL.
 */
package com.prinotix.data.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renrevex.paita.net.ServerUrls;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.MemberOrderInfo;
import com.prinotix.data.dto.MemberSpecail;
import com.prinotix.data.dto.Promotion;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.data.dto.TestMarketGradeSubjectBean;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.cache.DXHCache;
import com.prinotix.turn.util.ApiJsonHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IApiService on top of static server state. Callers normally obtain the shared object
 * through getInstance rather than by constructing one.
 */
public class HttpRequest implements IApiService {
    /**
     * Holds the lazily created shared object. Whichever getInstance overload runs first decides
     * whether mContext is set, because the other overload then returns that same object.
     */
    private static HttpRequest instance = null;

    /**
     * Points SERVER at the server chosen by the current AppConfig flag. On this path mContext
     * stays null, so the context-taking helpers below are passed null.
     */
    public HttpRequest() {
        findServer();
    }

    /**
     * Stores the application context instead of the given one. The long-lived shared object
     * therefore holds the application context, not a short-lived screen context.
     */
    public HttpRequest(Context context) {
        this();
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking. The outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two objects.
     */
    private static HttpRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpRequest.class) {
                if (instance == null) {
                    instance = new HttpRequest(context);
                }
            }
        }
        return instance;
    }

    /**
     * Same lazy creation but without a context. If this overload creates the instance first, later
     * callers of the context overload receive it with mContext still null.
     */
    public static HttpRequest getInstance() {
        if (instance == null) {
            synchronized (HttpRequest.class) {
                if (instance == null) {
                    instance = new HttpRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Mirrors AppConfig.USE_TEST_SERVER after each findServer call. Because it is static, every
     * instance shares it.
     */
    private static boolean isDevMode = false;
    private Context mContext;

    public boolean isDevMode() {
        return isDevMode;
    }

    /**
     * Reports which host SERVER currently points at, returned with its trailing colon. For
     * example, the test template gives "test.learnapp.example:", and any other template gives
     * "unknownHost".
     */
    public String getCurrentHost() {
        if (SERVER.contains("api.learnapp.example:"))
            return "api.learnapp.example:";
        if (SERVER.contains("test.learnapp.example:"))
            return "test.learnapp.example:";
        return "unknownHost";
    }

    // URL template; "BODY" and "ACTION" are replaced per request
    private static String SERVER;

    /**
     * Rebuilds SERVER from the production literal, then swaps in the test host and port 80 when
     * the flag is set. Each call starts from the literal again, so repeated calls never stack
     * replacements.
     */
    private static void findServer() {
        SERVER = "http://api.learnapp.example:9095/LFT-GuidanceLearn/BODY/v2.0/ACTION";
        if (AppConfig.USE_TEST_SERVER) {
            SERVER = SERVER.replace("http://api.learnapp.example:9095/LFT-GuidanceLearn/",
                    "http://test.learnapp.example:80/LFT-GuidanceLearn/");
        }
        // Copies the flag that was just used, so isDevMode, getCurrentHost and SERVER agree.
        isDevMode = AppConfig.USE_TEST_SERVER;
    }

    /**
     * Sets the global AppConfig flag from the inverted local one before calling findServer. This
     * order matters because findServer overwrites isDevMode from AppConfig. For example, starting
     * from production, USE_TEST_SERVER becomes true and SERVER then begins with the test host on
     * port 80.
     */
    public void switchServer() {
        AppConfig.USE_TEST_SERVER = !isDevMode;
        isDevMode = !isDevMode;
        findServer();
    }

    /**
     * Fills the template with the module name and the action name. For example, ("user",
     * "phoneVerify") yields a URL ending in /LFT-GuidanceLearn/user/v2.0/phoneVerify.
     */
    private String getUrlPrefix(String body, String action) {
        return SERVER.replace("BODY", body).replace("ACTION", action);
    }

    @Override
    public JSONObject grantLogin(UserInfo userInfo) {
        // Only nickName is percent-encoded. The other fields are inserted as they are, and sex
        // becomes text through + "". This substitution runs before the try block, so a null field
        // in userInfo makes replace or URLEncoder.encode throw to the caller instead of producing
        // null.
        String url = SERVER.replace("BODY", "user").replace("ACTION", "grantLogin")
                + "?token={token}&source={source}&nickName={nickName}&sex={sex}&phone={phone}&qq={qq}&head={head}&macAddress={macAddress}";
        url = url.replace("{token}", userInfo.getExternalToken()).replace("{source}", userInfo.getSource())
                .replace("{nickName}", URLEncoder.encode(userInfo.getNickName())).replace("{sex}", userInfo.getSex() + "")
                .replace("{phone}", userInfo.getPhone()).replace("{qq}", userInfo.getQq()).replace("{head}", userInfo.getHead())
                .replace("{macAddress}", userInfo.getMacAddress());

        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject confirmLogin(UserInfo userInfo) {
        // Calls the same grantLogin action as grantLogin, but sends only token, source and
        // nickName. The substitution also sits outside the try block.
        String url = SERVER.replace("BODY", "user").replace("ACTION", "grantLogin")
                + "?token={token}&source={source}&nickName={nickName}";
        url = url.replace("{token}", userInfo.getExternalToken()).replace("{source}", userInfo.getSource())
                .replace("{nickName}", URLEncoder.encode(userInfo.getNickName()));

        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJsonWithContext(url, mContext);
            // Stores the reply under the full URL using the put overload, which takes 259200 as an
            // extra argument. The putJSONObject calls elsewhere take no such argument.
            DXHCache.INSTENCE.put(url, jsonObject, 259200);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject favoritesQuest(List<NameValuePair> params) {
        // Posts the caller-built parameter list unchanged, so the field names are the caller's
        // responsibility.
        String url = SERVER.replace("BODY", "quest").replace("ACTION", "favoritesQuest");

        try {
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject obtainFavorites(String userId, String startTime, String endTime, int page, int rows) {
        // Starts from a fixed production address instead of SERVER. As a result, findServer does
        // not affect it and the dev-mode check below does the switching.
        String url = "http://api.learnapp.example:9095/LFT-GuidanceLearn/quest/v2.0/obtainFavorites?userId={userId}&startTime={startTime}&endTime={endTime}&page={page}&rows={rows}";
        url = url.replace("{userId}", userId).replace("{startTime}", startTime).replace("{endTime}", endTime).replace("{page}", page + "")
                .replace("{rows}", rows + "");
        // In dev mode the host and port are swapped. For example, api.learnapp.example:9095
        // becomes test.learnapp.example:80, which matches the test template in findServer.
        if (isDevMode && url.contains("api.learnapp.example:")) {
            url = url.replace("api.learnapp.example:", "test.learnapp.example:").replace("9095", "80");
        }
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJsonWithContext(url, mContext);
            // The cache key is the final URL, so each combination of user, time range and page is
            // cached separately.
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject insertDxhCommentPraise(String id, String userId) {
        String url = SERVER.replace("BODY", "dxhComment").replace("ACTION", "insertDxhCommentPraise");

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The id argument goes out as the form field comment_id.
            params.add(new BasicNameValuePair("comment_id", id));
            params.add(new BasicNameValuePair("userId", userId));
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject insertDxhComment(List<NameValuePair> fileParams, List<NameValuePair> textParams) {
        String url = SERVER.replace("BODY", "dxhComment").replace("ACTION", "insertDxhComment");
        try {
            // The multipart helper returns raw text. Parsing it inside the try means a reply that
            // is not JSON also ends as null.
            String result = ApiJsonHelper.uploadMultipart(url, fileParams, textParams, mContext);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public JSONObject updateUserEquipment(String id, String equipment) {
        String url = SERVER.replace("BODY", "user").replace("ACTION", "updateUserEquipment");
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("equipment", equipment));
            params.add(new BasicNameValuePair("id", id));
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject questShare(String dxh) {
        // The version field is fixed at v2.7, the same value that openQuestion and several
        // headline calls send.
        String url = SERVER.replace("BODY", "reflect").replace("ACTION", "questShare");
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dxh", dxh));
            params.add(new BasicNameValuePair("version", "v2.7"));
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject updateUserJHPassword(List<NameValuePair> params) {
        String url = SERVER.replace("BODY", "user").replace("ACTION", "updateUserJHPassword");
        try {
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject selectUserPressLabel(String userId) {
        // The query key is lowercase userid, unlike the userId used by most other calls. The value
        // is appended without encoding.
        String url = SERVER.replace("BODY", "user").replace("ACTION", "selectUserPressLabel") + "?userid=" + userId;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject obtainMessageforAndroid(String userId, int page, int rows) {
        // Maps to the ObtainMessagePaging action with type fixed to 1. For example, user u with
        // page 2 and rows 20 gives ?userId=u&page=2&rows=20&type=1.
        String url = SERVER.replace("BODY", "message").replace("ACTION", "ObtainMessagePaging") + "?userId=" + userId + "&page=" + page + "&rows=" + rows
                + "&type=1";
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject editUserHeadNickName(List<NameValuePair> fileParams, List<NameValuePair> textParams) {
        String url = SERVER.replace("BODY", "user").replace("ACTION", "editUserHeadNickName");
        try {
            // Same multipart flow as insertDxhComment. Parse errors and transport errors both lead
            // to null.
            String result = ApiJsonHelper.uploadMultipart(url, fileParams, textParams, mContext);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public JSONObject editUserInfo(List<NameValuePair> fileParams, List<NameValuePair> textParams) {
        // Same multipart flow, sent to the editUserInfo action instead of editUserHeadNickName.
        String url = SERVER.replace("BODY", "user").replace("ACTION", "editUserInfo");
        try {
            String result = ApiJsonHelper.uploadMultipart(url, fileParams, textParams, mContext);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public JSONObject deleteCommentNotice(List<NameValuePair> params) {
        String url = SERVER.replace("BODY", "message").replace("ACTION", "deleteCommentNotice");
        try {
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getActivity(String userId) {
        // Targets the lottery-api service on a fixed address. The dev-mode rewrite below works the
        // same way as in obtainFavorites.
        String url = "http://api.learnapp.example:9095/lottery-api/v4/activity/getActivity?userId=" + userId;
        if (isDevMode && url.contains("api.learnapp.example:")) {
            url = url.replace("api.learnapp.example:", "test.learnapp.example:").replace("9095", "80");
        }
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Promotion getActivityObject(String userId) {
        // Uses the same URL as getActivity, but the helper maps the reply straight to a Promotion.
        // A reply of another type throws ClassCastException inside the try and ends as null.
        String url = "http://api.learnapp.example:9095/lottery-api/v4/activity/getActivity?userId=" + userId;
        if (isDevMode && url.contains("api.learnapp.example:")) {
            url = url.replace("api.learnapp.example:", "test.learnapp.example:").replace("9095", "80");
        }
        try {
            return (Promotion) ApiJsonHelper.fetchBean(url, Promotion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject phoneVerify(String phone) {
        // Unlike its neighbours, this call goes through fetchSignedJson. The phone value is
        // appended without encoding.
        String url = getUrlPrefix("user", "phoneVerify") + "?phone=" + phone;
        try {
            return ApiJsonHelper.fetchSignedJson(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject obtainStinger() {
        String url = getUrlPrefix("stinger", "obtainStinger");
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject openQuestion(String dxh) {
        // version=v2.7 becomes part of the cache key, because putJSONObject is keyed by the whole
        // URL.
        String url = getUrlPrefix("quest", "openQuestion") + "?dxh=" + dxh + "&version=v2.7";
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJsonWithContext(url, mContext);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject selectDXH(String userId, String dxh) {
        String url = getUrlPrefix("quest", "selectDXH") + "?userId=" + userId + "&dxh=" + dxh;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject selectDxhComments(String dxh, int rows, int page, String timeOrder) {
        // The dxh argument is sent as sid and timeOrder is sent as order. For example, ("A", 10,
        // 1, "desc") gives ?sid=A&rows=10&page=1&order=desc.
        String url = getUrlPrefix("dxhComment", "selectDxhComments") + "?sid=" + dxh + "&rows=" + rows + "&page=" + page + "&order=" + timeOrder;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject addUserRegion(List<NameValuePair> params) {
        String url = getUrlPrefix("user", "addUserRegion");
        try {
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject editDXHLog(List<NameValuePair> params) {
        String url = getUrlPrefix("quest", "editDXHLog");
        try {
            return ApiJsonHelper.postSignedJson(url, params, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getQuestBySID(String sid) {
        // Maps to the openQuestionBySid action and caches the reply under its URL, as openQuestion
        // does.
        String url = getUrlPrefix("quest", "openQuestionBySid") + "?sid=" + sid;
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJsonWithContext(url, mContext);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject selectQuestKnowInfoBySid(String sid, String rows) {
        // Goes to a separate statistics service on a fixed address that neither findServer nor
        // switchServer changes.
        String url = "http://203.0.113.1:9003/statistic/v2/json/client/selectQuestKnowInfoBySid?sid=" + sid;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject selectQuestKnowInfoBySidNew(String userId, String dxhd) {
        // Queries the same statistics service, but by dxhId instead of sid.
        String url = "http://203.0.113.1:9003/statistic/v2/json/client/selectQuestKnowInfoByDxhId?dxhId=" + dxhd;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getTouTiaoUpdated(String userId, String messageMaxTime) {
        // Asks the message module's haveNewMessage action, while haveNewMessage below asks the
        // headline module's action of the same name. messageMaxTime is percent-encoded so that
        // spaces or colons in it cannot break the query.
        String url = getUrlPrefix("message", "haveNewMessage") + "?userId=" + userId + "&messageMaxTime=" + URLEncoder.encode(messageMaxTime);
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject haveNewMessage(String userId, String messageMaxTime) {
        String url = getUrlPrefix("headline", "haveNewMessage") + "?userId=" + userId + "&messageMaxTime=" + URLEncoder.encode(messageMaxTime);
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getTouTiaoComments(String userId) {
        // Maps to the ObtainNotices action with type fixed to 1.
        String url = getUrlPrefix("message", "ObtainNotices") + "?userId=" + userId + "&type=1";
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject checkUpdate(int versionCode) {
        // type is 0 on the test server and 1 otherwise. Reading AppConfig directly gives the same
        // answer as isDevMode, because findServer and switchServer keep the two in step.
        int type = AppConfig.USE_TEST_SERVER ? 0 : 1;
        String url = getUrlPrefix("checkUpdate", "android") + "?versionCode=" + versionCode + "&type=" + type;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject historyRecord(int page, int pageSize) {
        // Uses the parameter name pageSize instead of the rows used by other paged calls. Each
        // page is cached under its own URL.
        String url = getUrlPrefix("quest", "historyRecord") + "?page=" + page + "&pageSize=" + pageSize;
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJsonWithContext(url, mContext);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @see IApiService#getlist
     */
    @Override
    public JSONObject getlist(String userId, int rows, int page) {
        String url = getUrlPrefix("headline", "getlist") + "?userId=" + userId + "&rows=" + rows + "&page=" + page + "&type=1&version=v2.7";
        try {
            // Uses fetchJsonStrict, which takes no context, and then caches the reply under the
            // URL.
            JSONObject jsonObject = ApiJsonHelper.fetchJsonStrict(url);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TestMarkMainBean getTestMarketMainData(String page, String grade, String subject) {
        // The page size is fixed at 10 rows. For example, page 1, grade 7 and subject 2 give
        // ?page=1&grade=7&subject=2&rows=10.
        String url = getUrlPrefix("paper", "getUserPaper") + "?" + "page=" + page + "&grade=" + grade + "&subject=" + subject + "&rows=" + 10;
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJson(url);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            // Turns the org.json reply into text and lets fastjson bind it to TestMarkMainBean. If
            // the helper yields null, toString throws and the method returns null.
            return JSON.parseObject(jsonObject.toString(), TestMarkMainBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TestMarketGradeSubjectBean getTestMarketGradeSubjects(String grade) {
        String url = getUrlPrefix("paper", "getUserPaperClassify") + "?grade=" + grade;
        try {
            JSONObject jsonObject = ApiJsonHelper.fetchJson(url);
            DXHCache.INSTENCE.putJSONObject(url, jsonObject);
            // Same bind step, into TestMarketGradeSubjectBean, with the grade alone forming the
            // cache key.
            return JSON.parseObject(jsonObject.toString(), TestMarketGradeSubjectBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject testMarketDownloadCount(List<NameValuePair> params) {
        String url = getUrlPrefix("paper", "download");
        try {
            // Posts through postJson without a context, unlike the postSignedJson calls earlier in
            // this class.
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getPressInfo(String userId, String pressId) {
        String url = getUrlPrefix("headline", "getPressInfo") + "?userId=" + userId + "&id=" + pressId;
        try {
            return ApiJsonHelper.fetchJsonStrict(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getPressHistorylist(String userId, String pressId, int rows, int page) {
        String url = getUrlPrefix("headline", "getPressHistorylist") + "?userId=" + userId + "&pressId=" + pressId + "&rows=" + rows + "&page=" + page
                + "&type=1&version=v2.7";
        try {
            return ApiJsonHelper.fetchJsonStrict(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getComment(String userId, int id, int rows, int page) {
        String url = getUrlPrefix("headline", "getComment") + "?userId=" + userId + "&id=" + id + "&rows=" + rows + "&page=" + page;
        try {
            return ApiJsonHelper.fetchJsonWithContext(url, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject userPraise(String userId, int id) {
        String url = getUrlPrefix("headline", "userPraise");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        // The id argument is sent as the messageId form field.
        params.add(new BasicNameValuePair("messageId", id + ""));
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject userComment(String userId, int id, String content, String pid, String userName, String commentedUserId, String commentedUserName) {
        String url = getUrlPrefix("headline", "userComment");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("messageId", id + ""));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("pId", pid));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("commentedUserId", commentedUserId));
        params.add(new BasicNameValuePair("commentedUserName", commentedUserName));
        try {
            // Sends seven form fields in a fixed order, and pid goes out as pId. This call uses
            // postJsonStrict, whereas userPraise uses postJson.
            return ApiJsonHelper.postJsonStrict(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject userCommentPraise(String userId, int id, String commentId) {
        String url = getUrlPrefix("headline", "userCommentPraise");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("messageId", id + ""));
        params.add(new BasicNameValuePair("commentId", commentId));
        try {
            return ApiJsonHelper.postJsonStrict(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getOneComment(String userId, int rows, int page, int id) {
        // The parameters arrive as rows, page, id, but the query puts id first. For example, (u,
        // 10, 2, 5) gives ?userId=u&id=5&rows=10&page=2.
        String url = getUrlPrefix("headline", "getOneComment") + "?userId=" + userId + "&id=" + id + "&rows=" + rows + "&page=" + page;
        try {
            return ApiJsonHelper.fetchJsonStrict(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject notices(String userId) {
        String url = getUrlPrefix("headline", "notices") + "?userId=" + userId + "&type=1";
        try {
            return ApiJsonHelper.fetchJsonStrict(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject cleanNotices(String userId) {
        String url = getUrlPrefix("headline", "cleanNotices");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the userId field is posted.
        params.add(new BasicNameValuePair("userId", userId));
        try {
            return ApiJsonHelper.postJsonStrict(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject removeHistory(String dxh) {
        String url = getUrlPrefix("quest", "removeHistory");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dxh", dxh));
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject clearHistory() {
        String url = getUrlPrefix("quest", "clearHistory");
        // The parameter list is left empty, so the request carries no form fields of its own.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject bindWeChat(String useropenid, String weChatOpenId) {
        // Fixed production lottery-api address on v3. Unlike getActivity, it has no dev-mode
        // rewrite.
        String url = "http://api.learnapp.example:9095/lottery-api/v3/activity/bindWeChat";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userOpenId", useropenid));
        params.add(new BasicNameValuePair("weChatOpenId", weChatOpenId));
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject takePhotoHistory(String userId, long page) {
        // The base address comes from ServerUrls.SEARCH_SERVICE_URL, not from SERVER.
        String url = ServerUrls.SEARCH_SERVICE_URL + "history";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("page", page + ""));
        try {
            JSONObject jsonObject = ApiJsonHelper.postJson(url, params);
            // The cache is keyed by the URL plus the params, because this POST carries userId and
            // page in its body rather than in the URL.
            DXHCache.INSTENCE.putJSONObject(url, params, jsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject photoHistoryClear(String userId) {
        String url = ServerUrls.SEARCH_SERVICE_URL + "history/clear";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject deletePhotoHistory(String userId, List<Long> timeArray) {
        String url = ServerUrls.SEARCH_SERVICE_URL + "history/delete";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        // Adds one timestamp field per entry. For example, [100, 200] posts userId, timestamp=100
        // and timestamp=200, and an empty list posts only userId. The loop runs before the try, so
        // a null list or a null element throws to the caller.
        for (long l : timeArray) {
            params.add(new BasicNameValuePair("timestamp", l + ""));
        }
        try {
            return ApiJsonHelper.postJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject urlBrowse(String userId, int id) {
        String url = getUrlPrefix("headline", "urlBrowse") + "?userId=" + userId + "&id=" + id;
        try {
            return ApiJsonHelper.fetchJson(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by the daoxueke calls. The base address is chosen on every call from
     * AppConfig.USE_TEST_SERVER, and both hosts use port 80. For example, method tixing/readable
     * with dxh X gives a URL ending in /daoxueke/tixing/readable?dxh=X.
     */
    private JSONObject getDXKeCommon(String method, String dxh) {
        String url = AppConfig.USE_TEST_SERVER ? "http://test.learnapp.example:80/daoxueke/" : "http://api.learnapp.example:80/daoxueke/";
        url += method + "?dxh=" + dxh;
        try {
            return ApiJsonHelper.fetchJson(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wrapper that selects the dxhke_order path, while dxhke below selects the dxhke path.
     */
    @Override
    public JSONObject dxhkeOrder(String dxh) {
        return getDXKeCommon("dxhke_order", dxh);
    }

    @Override
    public JSONObject dxhke(String dxh) {
        return getDXKeCommon("dxhke", dxh);
    }

    @Override
    public JSONObject questKnowledge(String dxh) {
        String data = "";
        if (data.length() > 0 && AppConfig.USE_TEST_SERVER)
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Fetches through the tixing path of the daoxueke service.
        return getDXKeCommon("tixing", dxh);
    }

    @Override
    public JSONObject getDXHKeStatus(String dxh) {
        String data = "";
        if (data.length() > 0 && AppConfig.USE_TEST_SERVER)
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Fetches through the tixing/readable path of the daoxueke service.
        return getDXKeCommon("tixing/readable", dxh);
    }

    @Override
    public MemberOrderInfo createVipOrder(String level) {
        String url = getUrlPrefix("uservip", "createVipOrder");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The level argument is sent as the vipNumber form field.
        params.add(new BasicNameValuePair("vipNumber", level));
        try {
            // postBean maps the reply to MemberOrderInfo. If a different type comes back, the cast
            // throws inside the try and the method returns null.
            return (MemberOrderInfo) ApiJsonHelper.postBean(url, params, MemberOrderInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public MemberInfo getUserVip() {
        String url = getUrlPrefix("uservip", "getUserVip");
        try {
            // Binds the fetched reply to MemberInfo with fastjson. If the helper yields null,
            // toString throws NullPointerException, which the catch turns into null.
            return JSON.parseObject(ApiJsonHelper.fetchJson(url).toString(), MemberInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public MemberSpecail getMemberSpecail() {
        // Chooses the address on each call. The test host runs on port 80 and production on 9095,
        // matching the hosts used by findServer.
        String url = AppConfig.USE_TEST_SERVER ? "http://test.learnapp.example:80/lottery-api/v1/member/activity"
                : "http://api.learnapp.example:9095/lottery-api/v1/member/activity";
        try {
            return JSON.parseObject(ApiJsonHelper.fetchJson(url).toString(), MemberSpecail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
