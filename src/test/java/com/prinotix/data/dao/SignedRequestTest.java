/*
 * Each test starts an in-process HTTP server that serves the current favourites list and records
 * the request headers. Setup saves a user with a fixed token and openId, so every app request
 * carries them. One test checks the signed headers and the parsed bean. The other checks whether
 * NetworkCache answers from the network or from DXHCache, depending on connectivity.
 */
package com.prinotix.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.prinotix.data.dto.QuestList;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.cache.DXHCache;
import com.prinotix.turn.util.ApiJsonHelper;
import com.prinotix.turn.util.NetworkCache;
import com.renrevex.enc.DXHEnc;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A favourites list fetched the app's way (ApiJsonHelper -> NetworkCache -> OkHttpUtils with the
 * DataAccessDao headers signed by DXHEnc) from a server the test starts. The server takes a free
 * port, so it never meets the stand-in backend on 9095.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    /**
     * Sent as the token header and also used as the key when recomputing the signature.
     */
    private static final String TOKEN = "0123456789abcdef0123456789abcdef-token";
    private HttpServer server;
    /**
     * Codes the handler serves, set by each test before the request.
     */
    private final List<String> favourites = new ArrayList<>();
    /**
     * Headers of the most recent request, read after the call returns.
     */
    private Headers lastHeaders;
    private String url;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataAccessDao.getInstance().init(app);
        DXHCache.INSTENCE.init(app);
        UserInfo user = new UserInfo();
        user.setToken(TOKEN);
        user.setOpenId("open-1");
        // Saving the user lets the DAO attach the token and openId headers to every request.
        DataAccessDao.getInstance().saveUserInfo(user);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/LFT-GuidanceLearn/quest/v2.0/obtainFavorites", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            StringBuilder rows = new StringBuilder();
            for (String dxh : favourites) {
                // Rows are joined with commas; the first row gets none.
                rows.append(rows.length() == 0 ? "" : ",").append("{\"dxh\":\"").append(dxh)
                        .append("\",\"time\":\"2026-01-02 10:00\",\"subject\":\"数学\"}");
            }
            byte[] body = ("{\"success\":true,\"rows\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The URL carries the server's port, so the request reaches the handler above.
        url = "http://api.learnapp.example:" + server.getAddress().getPort()
                + "/LFT-GuidanceLearn/quest/v2.0/obtainFavorites?userId=open-1&page=1&rows=10";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void favouritesArriveSignedAndParseIntoQuestList() {
        favourites.add("1234567");
        QuestList list = (QuestList) ApiJsonHelper.fetchBean(url, QuestList.class);

        assertEquals(1, list.rows.size());
        assertEquals("1234567", list.rows.get(0).getDxh());
        assertEquals("数学", list.rows.get(0).getSubject());
        // The headers carry the saved token, the saved openId and the caller type.
        assertEquals(TOKEN, lastHeaders.getFirst("token"));
        assertEquals("open-1", lastHeaders.getFirst("openId"));
        assertEquals("android-jingshi", lastHeaders.getFirst("call-type"));
        String signature = lastHeaders.getFirst("signature");
        // The signature is 16 lowercase hex characters.
        assertTrue(signature, signature.matches("[0-9a-f]{16}"));
        // Recomputing it over the full URL with the token must give the same value.
        assertEquals(DXHEnc.encodeUrl(app, url, TOKEN), signature);
    }

    @Test
    public void cacheServesNoStaleListWhileOnline() throws Exception {
        // The list as stored before "111" was deleted on the server.
        favourites.add("222");
        // The cache is seeded with two rows, while the server now has only one.
        DXHCache.INSTENCE.putJSONObject(url, new JSONObject("{\"success\":true,\"rows\":[{\"dxh\":\"111\"},{\"dxh\":\"222\"}]}"));

        // While online the fresh one-row answer wins over the cached two rows.
        assertEquals(1, new JSONObject(NetworkCache.getCachedWithContext(url, app)).getJSONArray("rows").length());

        // Offline the stored answer is served without the server.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and stopping the server leaves the cache as the only source,
        // which returns its two rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop(0);
        assertEquals(2, new JSONObject(NetworkCache.getCachedWithContext(url, app)).getJSONArray("rows").length());
    }
}
