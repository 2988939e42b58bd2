/*
 * Checks what MainApp stores from the server's two config paths, and the server's API as the app's
 * own HTTP clients see it: paging, category filters, search, failed requests and likes. The server
 * handle is set once for the class, and every URL is built from its base address. Tests that
 * depend on the config wait until the stored addresses point at the local server before reading
 * them.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.ApiClient;
import com.alroria.videostatus.network.QuickApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndServerTest {

    /**
     * Set once in startServer; base() is the root address every request below is built from.
     */
    private static VideoServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /** One answer of the server, fetched by the app's own client. */
    private static JSONObject get(String url) throws Exception {
        // bodies.get(0) is read without waiting, so this helper requires ApiClient to have run the
        // callback before get returns.
        List<String> bodies = new ArrayList<>();
        ApiClient.getInstance().get(url, (status, headers, body) -> bodies.add(body));
        return new JSONObject(bodies.get(0));
    }

    private static JSONArray videos(String path) throws Exception {
        // The records of each answer sit in its Data array.
        return get(server.base() + "/api/" + path).getJSONArray("Data");
    }

    @Test
    public void mainAppStoresTheServersAddressesFromBothConfigPaths() {
        SharedPreferences prefs = AppTestSupport.waitForConfig();
        // The config document is a separate fetch from the address config; acc_link is filled only
        // once it has been read.
        AppTestSupport.waitFor("the config document", () -> !prefs.getString("acc_link", "").isEmpty());

        assertEquals(server.base() + "/api/", prefs.getString("vapi", ""));
        assertEquals(server.base() + "/media/video/", prefs.getString("v_prelink", ""));
        assertEquals(server.base() + "/media/thumb/", prefs.getString("t_prelink", ""));
        // v_catpre holds the bare base address, with no path after it.
        assertEquals(server.base(), prefs.getString("v_catpre", ""));
        assertEquals("3", prefs.getString("main_list", ""));
        assertEquals("3", prefs.getString("related_list", ""));
        assertEquals("true", prefs.getString("admob_status", ""));
        assertTrue(server.requests().contains("GET /remote-config"));
        assertTrue(server.requests().contains("GET /config"));
    }

    @Test
    public void aConfigDocumentWithNoEntryKeepsTheStoredValuesWithoutACrash() throws Exception {
        SharedPreferences prefs = AppTestSupport.waitForConfig();
        AppTestSupport.waitFor("the config document", () -> !prefs.getString("acc_link", "").isEmpty());
        List<Throwable> crashes = new ArrayList<>();
        // The previous default handler is kept so it can be restored; while the test runs,
        // uncaught exceptions on any thread are collected instead of ending the run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The server now sends a config document that has no entry to read.
        server.setConfigListed(false);
        try {
            // The app's next start reads the config document again.
            ((MainApp) AppTestSupport.app()).onCreate();
            // Each thread started by onCreate that is not a daemon is joined for up to 15 s, so
            // its work has finished before the checks.
            for (Thread started : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(started) && !started.isDaemon()) {
                    started.join(15000);
                }
            }
        } finally {
            // Restored in finally so later tests get the normal config document and crash handling
            // even if this one fails.
            server.setConfigListed(true);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
        // The account link read earlier is still stored, unchanged by the document with no entry.
        assertEquals(server.base() + "/account", prefs.getString("acc_link", ""));
    }

    @Test
    public void pagesContinueAndFiltersAndSearchReturnOnlyMatches() throws Exception {
        JSONObject first = get(server.base() + "/api/home/new?currentpage=1");
        JSONObject second = get(server.base() + "/api/home/new?currentpage=2");
        assertEquals("2", second.getString("Current Page"));
        int perPage = Integer.parseInt(first.getString("Records/page"));
        Set<String> ids = new HashSet<>();
        for (JSONObject page : new JSONObject[]{first, second}) {
            for (int i = 0; i < page.getJSONArray("Data").length(); i++) {
                ids.add(page.getJSONArray("Data").getJSONObject(i).getString("ID"));
            }
        }
        // The union of IDs reaches 2 × perPage only if both pages are full and share no video;
        // with 20 per page it must be 40.
        assertEquals("the second page holds new videos", 2 * perPage, ids.size());

        JSONArray love = videos("videos/love");
        assertTrue(love.length() > 0);
        for (int i = 0; i < love.length(); i++) {
            // Every video of the love filter carries love as its cApi.
            assertEquals("love", love.getJSONObject(i).getString("cApi"));
        }
        JSONArray rain = videos("search/rain");
        assertTrue(rain.length() > 0);
        for (int i = 0; i < rain.length(); i++) {
            // Search matches the title without regard to case.
            assertTrue(rain.getJSONObject(i).getString("Title").toLowerCase().contains("rain"));
        }
        assertEquals(0, videos("search/zzzz").length());
    }

    @Test
    public void aFailedRequestReachesTheCallerAsAnEmptyBody() {
        List<String> bodies = new ArrayList<>();
        // Both clients get a path the server does not serve, and each must hand the callback an
        // empty body.
        ApiClient.getInstance().get(server.base() + "/missing", (status, headers, body) -> bodies.add(body));
        QuickApiClient.getInstance().get(server.base() + "/missing", (status, headers, body) -> bodies.add(body));
        AppTestSupport.waitFor("both answers", () -> bodies.size() == 2);
        assertEquals(List.of("", ""), bodies);
    }

    @Test
    public void aLikeFromTheAppRaisesTheCountThatLaterAnswersShow() throws Exception {
        AppTestSupport.waitForConfig();
        JSONObject video = videos("home/new").getJSONObject(0);
        // The like count is read before liking, so the wait can look for exactly one more.
        int likes = Integer.parseInt(video.getString("likes"));
        VideoItem item = new VideoItem();
        item.setId(video.getString("ID"));

        // A plain View is enough for the view argument.
        new LikeManager(AppTestSupport.app()).likeVideo(item, new View(AppTestSupport.app()));
        // Waits on the server's own counter; a fresh fetch must then report the raised number.
        AppTestSupport.waitFor("the like", () -> server.likes(item.getId()) == likes + 1);

        assertEquals(String.valueOf(likes + 1), videos("home/new").getJSONObject(0).getString("likes"));
    }
}
