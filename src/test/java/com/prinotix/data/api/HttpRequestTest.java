/*
 * Runs each server feature end to end through the HttpRequest and DataAccessDao singletons. Before
 * each test the backend is started and the DAO is bound to the Robolectric application. Logins go
 * through uploadUserInfo, and the session the DAO then stores decides which user the later calls
 * act for. A test that switches users does so by logging in again.
 */
package com.prinotix.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.prinotix.data.api.okhttp.OkHttpUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.MemberOrderInfo;
import com.prinotix.data.dto.MyFeedBackListItem;
import com.prinotix.data.dto.MyFeedBackListResult;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.data.dto.TopNewCommentListBean;
import com.prinotix.data.dto.TopNewListResultBean;
import com.prinotix.data.dto.UpdateInfo;
import com.prinotix.data.dto.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** One request path per server area, through the app's HttpRequest and DataAccessDao, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private final HttpRequest api = HttpRequest.getInstance();
    private final DataAccessDao dao = DataAccessDao.getInstance();

    @Before
    public void startBackend() {
        // The backend is started from the folder that holds the JVM's trust store file.
        BackendServer.start(new File(System.getProperty("javax.net.ssl.trustStore")).getParent());
        dao.init(RuntimeEnvironment.getApplication());
    }

    /** Phone login as LoginActivity does it; the session is what DataAccessDao stored. */
    private UserInfo login(String phone) throws Exception {
        UserInfo user = new UserInfo();
        user.setToken(phone);
        user.setSource("phone");
        user.setNickName(phone);
        // The token is the phone number itself; the upload must succeed before the stored session
        // is read back.
        assertTrue(dao.uploadUserInfo(user));
        return dao.getUserInfo();
    }

    @Test
    public void loginCreatesThenFindsTheUser() throws Exception {
        JSONObject code = api.phoneVerify("13800000001");
        assertTrue(code.getBoolean("success"));
        // The response carries the 6-character code itself.
        assertEquals(6, code.getString("vcode").length());
        // A three-digit number is rejected.
        assertFalse(api.phoneVerify("123").getBoolean("success"));

        UserInfo first = login("13800000001");
        UserInfo again = login("13800000001");
        // Logging in again with the same phone finds the same user but issues a fresh token.
        assertEquals(first.getOpenId(), again.getOpenId());
        assertNotEquals(first.getToken(), again.getToken());
        assertEquals("13800000001", again.getPhone());
        // A new user starts without VIP.
        assertEquals(0, dao.getMemberInfo().getIsvip());
        assertNotEquals(first.getOpenId(), login("13800000002").getOpenId());
    }

    @Test
    public void answerByCodeAndBySid() throws Exception {
        JSONObject answer = api.openQuestion("100001");
        assertEquals(0, answer.getInt("errorcode"));
        // Code 100001 maps to sid "s100001".
        assertEquals("s100001", answer.getString("sids"));
        assertEquals("4", answer.getString("answer"));
        // An unknown code yields a nonzero errorcode.
        assertNotEquals(0, api.openQuestion("999999").getInt("errorcode"));
        assertFalse(api.obtainStinger().getString("title").isEmpty());
        // The reverse lookup from sid back to code.
        assertEquals("100003", api.getQuestBySID("s100003").getString("dxh"));
    }

    @Test
    public void favouriteAddedListedAndDeleted() throws Exception {
        UserInfo user = login("13800000003");
        QuestInfo quest = new QuestInfo();
        quest.setDxh("100002");
        quest.setUserId(user.getOpenId());
        quest.setSid("s100002");
        // Action 1 adds the question to the user's favourites.
        assertTrue(dao.stowQuestByAction(quest, 1));
        assertEquals(1, dao.getQuestInfo(quest, user).getFavoritsCount());
        // Encoded openId, two empty filters, page 1 and 10 rows per page.
        List<QuestInfo> rows = dao.getStowQuests(user.getOpenIdEncoded(), "", "", 1, 10).rows;
        assertEquals("100002", rows.get(0).getDxh());
        // The time carries at least minutes, as in "yyyy-MM-dd HH:mm".
        assertTrue(rows.get(0).getTime().length() >= 16);

        assertTrue(dao.deleteStowQuestsByDXHs(user, Collections.singletonList("100002")));
        assertTrue(dao.getStowQuests(user.getOpenIdEncoded(), "", "", 1, 10).rows.isEmpty());
        // Deleting the favourite brings the count back to 0.
        assertEquals(0, dao.getQuestInfo(quest, user).getFavoritsCount());
    }

    @Test
    public void lookupsRecordedInHistory() throws Exception {
        login("13800000004");
        api.openQuestion("100001");
        api.openQuestion("100004");
        // History lists the newest lookup first.
        assertEquals(Arrays.asList("100004", "100001"), historyCodes());
        assertTrue(api.removeHistory("100004").getBoolean("success"));
        assertEquals(Collections.singletonList("100001"), historyCodes());
        assertTrue(api.clearHistory().getBoolean("success"));
        assertTrue(historyCodes().isEmpty());
    }

    private List<String> historyCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        // The org.json response is re-parsed with fastjson to walk its rows.
        for (Object row : JSON.parseObject(api.historyRecord(0, 10).toString()).getJSONArray("rows")) {
            codes.add(((com.alibaba.fastjson.JSONObject) row).getString("dxh"));
        }
        return codes;
    }

    @Test
    public void feedbackPostedThenListedWithItsPraise() throws Exception {
        UserInfo user = login("13800000005");
        File picture = File.createTempFile("feedback", ".png");
        // A question image from the backend serves as the file to upload.
        try (InputStream in = new URL("http://api.learnapp.example:9095/LFT-GuidanceLearn/img/quest/100002.png").openStream()) {
            Files.write(picture.toPath(), in.readAllBytes());
        }
        List<NameValuePair> images = new ArrayList<>();
        images.add(new BasicNameValuePair("img1", picture.getPath()));
        List<NameValuePair> texts = new ArrayList<>();
        // The content is sent URL-encoded, yet it reads back decoded in the assertion below.
        texts.add(new BasicNameValuePair("content", URLEncoder.encode("答案看不懂")));
        texts.add(new BasicNameValuePair("sid", "s100002"));
        texts.add(new BasicNameValuePair("userId", user.getOpenId()));
        assertTrue(api.insertDxhComment(images, texts).getBoolean("success"));

        MyFeedBackListItem item = feedback().getRows().get(0);
        assertEquals("答案看不懂", item.getContent());
        assertEquals(0, (int) item.getPraise_count());
        assertFalse(item.getImg().isEmpty());
        assertTrue(api.insertDxhCommentPraise(item.getId(), user.getOpenId()).getBoolean("success"));
        // A second praise by the same user is refused, so the count stays at 1.
        assertFalse(api.insertDxhCommentPraise(item.getId(), user.getOpenId()).getBoolean("success"));
        item = feedback().getRows().get(0);
        assertEquals(1, (int) item.getPraise_count());
        assertEquals(1, item.getIsPraise());
    }

    private MyFeedBackListResult feedback() {
        return JSON.parseObject(api.selectDxhComments("s100002", 10, 1, "createtime").toString(), MyFeedBackListResult.class);
    }

    @Test
    public void headlineCommentReplyPraiseAndNotice() throws Exception {
        UserInfo author = login("13800000006");
        assertEquals(0, headline(1).getPraiseCount());
        // Parent "0" makes this a top-level comment; the response returns its id.
        int comment = api.userComment(author.getOpenId(), 1, "有用", "0", author.getNickName(), "", "").getInt("id");

        UserInfo reader = login("13800000007");
        // A reply names the parent comment id and the author it answers.
        assertTrue(api.userComment(reader.getOpenId(), 1, "同意", "" + comment, reader.getNickName(),
                author.getOpenId(), author.getNickName()).getBoolean("success"));
        assertTrue(api.userCommentPraise(reader.getOpenId(), 1, "" + comment).getBoolean("success"));
        assertTrue(api.userPraise(reader.getOpenId(), 1).getBoolean("success"));

        // The author logs back in so the list and notices below are seen as the author.
        author = login("13800000006");
        TopNewCommentListBean comments = JSON.parseObject(api.getComment(author.getOpenIdEncoded(), 1, 10, 1).toString(),
                TopNewCommentListBean.class);
        TopNewCommentListBean.RowsBean row = comments.getRows().get(0);
        assertEquals(comment, row.getId());
        assertEquals(1, row.getPraiseCount());
        assertEquals(1, row.getChildrenCount());
        assertEquals("同意", row.getChildren().get(0).getContent());
        // The reader's activity leaves one notice for the author, and cleaning them returns the
        // count to 0.
        assertEquals(1, api.notices(author.getOpenIdEncoded()).getInt("count"));
        assertTrue(api.cleanNotices(author.getOpenId()).getBoolean("success"));
        assertEquals(0, api.notices(author.getOpenIdEncoded()).getInt("count"));
        // The reader's userPraise raised the headline's praise count from 0 to 1.
        assertEquals(1, headline(1).getPraiseCount());
    }

    /**
     * Searches page 1 of up to 100 headlines for the current user and returns null when the id is
     * absent.
     */
    private TopNewListResultBean.RowsBean headline(int id) {
        String openId = dao.getUserInfo().getOpenIdEncoded();
        for (TopNewListResultBean.RowsBean row : JSON.parseObject(api.getlist(openId, 100, 1).toString(), TopNewListResultBean.class).getRows()) {
            if (row.getId() == id) return row;
        }
        return null;
    }

    @Test
    public void papersFilteredByGradeAndSubject() {
        // Grade filter "7" and subject filter "2" give rows labelled 七年级 and 数学.
        TestMarkMainBean papers = api.getTestMarketMainData("1", "7", "2");
        assertFalse(papers.getRows().isEmpty());
        for (TestMarkMainBean.RowsBean row : papers.getRows()) {
            assertEquals("七年级", row.getGrade());
            assertEquals("数学", row.getSubject());
        }
        assertFalse(papers.getBanner().isEmpty());
        // Empty grade and subject filters return more rows than the filtered query.
        assertTrue(api.getTestMarketMainData("1", "", "").getRows().size() > papers.getRows().size());
    }

    @Test
    public void membershipOrderedThenPaid() throws Exception {
        login("13800000008");
        assertEquals(0, api.getUserVip().getIsvip());
        MemberOrderInfo order = api.createVipOrder("10000");
        assertTrue(order.isSuccess());
        assertEquals("dxh-user-vip", order.getProjectName());
        // Creating the order alone does not grant VIP.
        assertEquals(0, api.getUserVip().getIsvip());

        // The payment provider's notice, which only a paid order gets.
        List<NameValuePair> notice = new ArrayList<>();
        notice.add(new BasicNameValuePair("busTradeNo", order.getBusTradeNo()));
        // Posting the payment notice with the order's trade number marks the order paid.
        OkHttpUtils.getInstance().httpPostForm("http://pay.example:9095/PayApp/notify", notice);
        MemberInfo member = api.getUserVip();
        assertEquals(1, member.getIsvip());
        // The DAO keeps the refreshed membership, including its expiry time.
        dao.updateMemberInfo(member);
        assertEquals(member.getExpireTime(), dao.getMemberInfo().getExpireTime());
    }

    @Test
    public void updateOfferedWithTheFilesMd5() throws Exception {
        UpdateInfo update = JSON.parseObject(api.checkUpdate(20).toString(), UpdateInfo.class);
        // Version 20 is offered an update, while 21 is not.
        assertTrue(update.isUpdate());
        try (InputStream in = new URL(update.getUrl()).openStream()) {
            byte[] file = in.readAllBytes();
            // %032x zero-pads the hex digest, which BigInteger would otherwise shorten when the
            // MD5 starts with zero bits.
            assertEquals(update.getMd5(), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))));
        }
        assertFalse(JSON.parseObject(api.checkUpdate(21).toString(), UpdateInfo.class).isUpdate());
    }
}
