/*
 * Checks the app's local stores against a fresh database created before each test. VideoDatabase
 * keeps favourites, watched and downloads in three separate tables keyed by video id. It must also
 * upgrade a version-2 file built by hand with the older columns. FavoriteStore returns null before
 * its first save, BeaconStore joins every value stored under one key, and ContentStore must save
 * and load a HomeContent under a key.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test starts from a freshly created database, so rows saved by one test never show
        // up in another.
        AppTestSupport.freshDatabase();
    }

    /**
     * Package-visible so other tests can build items; only id and title vary, while category,
     * views and status are fixed.
     */
    static VideoItem video(String id, String title) {
        VideoItem item = new VideoItem();
        item.setId(id);
        item.setTitle(title);
        item.setCategory("Love");
        item.setView("5");
        item.setStatus("2");
        return item;
    }

    /**
     * Tests compare orders by id alone, which keeps the assertions short.
     */
    private static List<String> ids(List<VideoItem> items) {
        List<String> ids = new ArrayList<>();
        for (VideoItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void videoDatabaseSavesByVideoIdListsNewestFirstAndDeletes() {
        VideoDatabase database = new VideoDatabase(context);
        database.saveFavorite(video("1", "First"));
        database.saveFavorite(video("2", "Second"));
        database.saveFavorite(video("1", "First again"));

        List<VideoItem> favorites = database.getFavorites();
        // The re-saved id 1 stays behind id 2 but carries the new title, so saving an existing
        // video id updates its row in place rather than adding a second one.
        assertEquals(Arrays.asList("2", "1"), ids(favorites));
        assertEquals("First again", favorites.get(1).getTitle());

        // Deletion is by video id, and only that row goes.
        database.deleteFavorite("2");
        assertEquals(Arrays.asList("1"), ids(database.getFavorites()));

        // The three tables are separate.
        database.saveWatched(video("3", "Watched"));
        database.saveDownload(video("4", "Downloaded"));
        // Each save method writes only its own table, so each list holds just its one video.
        assertEquals(Arrays.asList("3"), ids(database.getWatched()));
        assertEquals(Arrays.asList("4"), ids(database.getDownloads()));
    }

    /** Version 2 of the database, whose tables had no video_cat_name or video_likes yet, with the video in each. */
    static void databaseOfVersion2(Context context, String id, String title) {
        // Opens the same "videos" file VideoDatabase uses, directly, so the tables are built
        // exactly as written here.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("videos"), null);
        ContentValues row = new ContentValues();
        row.put("video_id", id);
        row.put("video_title", title);
        row.put("video_view", "12");
        for (String table : new String[] {"download_video", "fav_video", "watched_video"}) {
            // The old column set, without video_cat_name or video_likes; the same row goes into
            // each of the three tables.
            old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT , video_duration TEXT ,video_view TEXT)");
            old.insert(table, null, row);
        }
        // Stamping version 2 makes VideoDatabase treat the file as an older version and upgrade it
        // when it opens it.
        old.setVersion(2);
        old.close();
    }

    @Test
    public void rowsSavedBeforeTheUpgradeAreListedInEachTable() {
        databaseOfVersion2(context, "5", "Old");
        VideoDatabase database = new VideoDatabase(context);
        assertEquals(Arrays.asList("5"), ids(database.getDownloads()));
        assertEquals(Arrays.asList("5"), ids(database.getFavorites()));
        // The title of the row saved before the upgrade must survive it, not just the id.
        assertEquals("Old", database.getWatched().get(0).getTitle());
    }

    @Test
    public void favoriteStoreIsNullBeforeAnySaveThenKeepsWhatWasAdded() {
        FavoriteStore store = new FavoriteStore();
        // Before any save the store returns null, not an empty list.
        assertNull(store.loadFavorites(context));

        store.addFavorite(context, video("7", "Seven"));
        store.addFavorite(context, video("8", "Eight"));
        // Items come back in the order they were added.
        assertEquals(Arrays.asList("7", "8"), ids(store.loadFavorites(context)));
    }

    @Test
    public void beaconStoreJoinsMatchesAndDeletes() {
        BeaconStore beacons = new BeaconStore(context).open();
        // A key with no rows gives an empty string, not null.
        assertEquals("", beacons.getBeacon("77"));

        assertTrue(beacons.insertBeacon("77") > 0);
        beacons.insertBeacon("77");
        beacons.insertBeacon("5");
        // Two inserts of "77" join into "7777"; the row for "5" is kept separate.
        assertEquals("7777", beacons.getBeacon("77"));

        // Deleting by key removes both "77" rows and reports success, while "5" is untouched.
        assertTrue(beacons.deleteBeacon("77"));
        assertEquals("", beacons.getBeacon("77"));
        assertEquals("5", beacons.getBeacon("5"));
    }

    @Test
    public void contentStoreRoundTripsLikedVideos() {
        // Nothing is stored under "favriteArray" yet, so loading gives null.
        assertNull(ContentStore.loadContent(context, "favriteArray"));

        HomeContent content = new HomeContent();
        ArrayList<VideoItem> liked = new ArrayList<>();
        VideoItem item = video("9", "Nine");
        item.setSelected(true);
        liked.add(item);
        content.setVideos(liked);
        ContentStore.saveContent(content, context, "favriteArray");

        HomeContent loaded = ContentStore.loadContent(context, "favriteArray");
        assertEquals(1, loaded.getVideos().size());
        assertEquals("9", loaded.getVideos().get(0).getId());
        // The selected flag survives the save and load along with the id.
        assertTrue(loaded.getVideos().get(0).isSelected());
    }
}
