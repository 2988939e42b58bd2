/*
 * Robolectric tests of the Categories tab and of CategoryViewActivity, run against the local
 * VideoServer and using FeedsTest's helpers to open the main screen, read rows, pick a sort and
 * count server requests. Each test taps real views, takes the intent the app recorded with
 * getNextStartedActivity and builds that activity itself, because Robolectric does not start it.
 * The server is started once per class, so its request counts build up across tests and are
 * compared as differences. The static tap counters are reset before each test, so tap counting
 * starts from zero every time.
 */
package com.alroria.videostatus;

import static com.alroria.videostatus.FeedsTest.allTitles;
import static com.alroria.videostatus.FeedsTest.count;
import static com.alroria.videostatus.FeedsTest.loaded;
import static com.alroria.videostatus.FeedsTest.openMainScreen;
import static com.alroria.videostatus.FeedsTest.pick;
import static com.alroria.videostatus.FeedsTest.rows;
import static com.alroria.videostatus.FeedsTest.tab;
import static com.alroria.videostatus.FeedsTest.text;
import static com.alroria.videostatus.FeedsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.videostatus.Activity.CategoryViewActivity;
import com.alroria.videostatus.Activity.SplashActivity;
import com.alroria.videostatus.Activity.VideoStatusActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.features.CategoryFragment;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.storage.ContentStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Categories tab and the screen of one category or language (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * AppTestSupport.server() starts the server on the port that the app's configured address
     * points at, so the app's own requests reach it.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void freshCounters() {
        // The app's static tap counters: each test starts as a fresh process would.
        ClickCounter.count = 0;
        LikeManager.tapCount = 0;
    }

    /** The main screen with its Categories tab picked, once both lists have arrived. */
    private static View categoriesTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        // The first tab button is Categories; the header title confirms the switch before the
        // fragment's view is looked up.
        assertEquals("Categories", ((TextView) main.findViewById(R.id.headertitle)).getText().toString());
        View tab = tab(main, CategoryFragment.class).getView();
        GridView grid = tab.findViewById(R.id.category_grid_view);
        RecyclerView languages = tab.findViewById(R.id.lang_recycler_view);
        // Both lists load asynchronously: the wait needs at least one grid child and exactly three
        // language rows, the number the server lists.
        AppTestSupport.waitFor("the categories", () -> grid.getChildCount() > 0 && languages.getChildCount() == 3);
        return tab;
    }

    /**
     * Reads only attached children, so an item scrolled out of view or not yet laid out is missing
     * from the result.
     */
    private static List<String> names(ViewGroup list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /**
     * indexOf gives -1 for an unknown name, and getChildAt(-1) returns null, so a wrong name fails
     * later with a NullPointerException rather than an assertion message.
     */
    private static View child(ViewGroup list, int id, String name) {
        return list.getChildAt(names(list, id).indexOf(name));
    }

    /** Opens the screen the app asked for after a tap. */
    private static Activity opened(Activity from) {
        // getNextStartedActivity removes the oldest recorded intent; checking its class first
        // makes a tap that started some other screen fail here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CategoryViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CategoryViewActivity.class, intent).setup().get();
    }

    @Test
    public void categoriesTabShowsCategoriesWithImagesAndLanguagesAndKeepsThem() throws Exception {
        Activity main = openMainScreen();
        View tab = categoriesTab(main);
        GridView grid = tab.findViewById(R.id.category_grid_view);
        // getCount is the adapter's full count of 5, while names reads only laid-out children, so
        // only the first four names are compared.
        assertEquals(5, grid.getCount());
        assertEquals(List.of("Love", "Sad", "Attitude", "Happy"), names(grid, R.id.textCategoryName).subList(0, 4));
        ImageView image = child(grid, R.id.textCategoryName, "Sad").findViewById(R.id.imgcategory);
        // The placeholder resource stays until the image loader replaces the drawable; the next
        // line checks that the image really came from the server's media path.
        AppTestSupport.waitFor("the image", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        assertTrue(FeedsTest.server().requests().contains("GET /media/cat/sad.png"));
        assertEquals(List.of("Hindi", "Punjabi", "English"), names(tab.findViewById(R.id.lang_recycler_view), R.id.txtTag));
        // All five categories were persisted under this key; the reopened screen below depends on
        // them.
        assertEquals(5, ContentStore.loadContent(main, "CategoryArray").getCategories().size());
        main.finish();

        // Coming back, the kept categories are shown after a single check of the server's count.
        long asked = count("category/maincat");
        // A controller rather than an activity, so the lifecycle can be driven through stop and
        // restart below.
        ActivityController<VideoStatusActivity> back = FeedsTest.mainScreen();
        GridView again = categoriesTab(back.get()).findViewById(R.id.category_grid_view);
        assertEquals(5, again.getCount());
        assertEquals("Love", names(again, R.id.textCategoryName).get(0));
        // Exactly one more maincat request: the kept list is shown and the server is asked only
        // for its count.
        assertEquals(asked + 1, count("category/maincat"));
        // Back from another screen, the grid still holds each kept category once when scrolled.
        back.pause().stop().restart().start().resume();
        // After the restart cycle, a scroll of one grid height gives any reload or paging a chance
        // to append; the count staying at 5 shows nothing was added twice.
        again.scrollListBy(again.getHeight());
        AppTestSupport.pass(Duration.ofMillis(100));
        assertEquals(5, again.getCount());
    }

    @Test
    public void aCategoryShowsOnlyItsVideosSortedWithGoToTopBackHomeAndPlayer() throws Exception {
        Activity main = openMainScreen();
        GridView grid = categoriesTab(main).findViewById(R.id.category_grid_view);
        child(grid, R.id.textCategoryName, "Sad").findViewById(R.id.LLcatclick).performClick();
        Activity sad = opened(main);
        View screen = sad.getWindow().getDecorView();
        assertEquals("Sad", ((TextView) sad.findViewById(R.id.headertitle)).getText().toString());
        RecyclerView list = loaded(screen);
        List<String> expected = titles("videos/sad");
        // The server holds nine Sad videos, and the list must show them in the server's order.
        assertEquals(9, expected.size());
        assertEquals(expected, new ArrayList<>(allTitles(list)));
        for (View row : rows(list)) {
            assertEquals("Sad", text(row, R.id.txtCatName));
        }

        // Old to new: the oldest sad video comes first.
        pick(screen, 1);
        // Option 1 of the sort picker is old to new; the wait needs exactly one old request and a
        // loaded list.
        AppTestSupport.waitFor("old to new", () -> count("videos/sad/old") == 1 && loaded(screen) != null);
        List<String> oldFirst = new ArrayList<>(allTitles(list));
        assertEquals("Sad Rain Moment", oldFirst.get(0));
        assertEquals(9, oldFirst.size());

        View top = sad.findViewById(R.id.fabGoToToppopular);
        // 1 << 20 is 1,048,576 px, far past the end, so the list is off its top and the go-to-top
        // button shows.
        list.scrollBy(0, 1 << 20);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());

        View first = rows(list).get(0);
        first.findViewById(R.id.imgThumbVideo).performClick();
        Intent play = shadowOf(sad).getNextStartedActivity();
        assertEquals(VideoLoadActivity.class.getName(), play.getComponent().getClassName());
        // The tapped row is the first after the old-to-new sort; the intent carries it under array
        // and all nine videos under modelarray.
        assertEquals("v02", ((VideoItem) play.getSerializableExtra("array")).getId());
        assertEquals(9, ((List<?>) play.getSerializableExtra("modelarray")).size());
        Activity player = Robolectric.buildActivity(VideoLoadActivity.class, play).setup().get();
        assertTrue(AppTestSupport.texts(player.getWindow().getDecorView()).contains("Sad Rain Moment"));

        // Home starts SplashActivity, while back only finishes this screen.
        sad.findViewById(R.id.home).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(sad).getNextStartedActivity().getComponent().getClassName());
        sad.findViewById(R.id.back).performClick();
        assertTrue(sad.isFinishing());
    }

    @Test
    public void aLanguageWithMoreThanAPageAppendsTheSecondPageWithNoVideoLost() throws Exception {
        Activity main = openMainScreen();
        RecyclerView languages = categoriesTab(main).findViewById(R.id.lang_recycler_view);
        child(languages, R.id.txtTag, "Hindi").findViewById(R.id.frame_main).performClick();
        Activity hindi = opened(main);
        View screen = hindi.getWindow().getDecorView();
        assertEquals("Hindi", ((TextView) hindi.findViewById(R.id.headertitle)).getText().toString());
        RecyclerView list = loaded(screen);
        // The first Hindi page holds 20 videos.
        assertEquals(20, allTitles(list).size());
        // 21 Hindi videos: the end of the first page asks for the second, which holds one.
        list.scrollBy(0, 1 << 20);
        // The last row triggers the second page request; the wait ends once its one video is
        // appended.
        AppTestSupport.waitFor("page 2", () -> allTitles(list).size() == 21);
        assertEquals(1, count("videos/hindi?currentpage=2"));
        // Both pages concatenated in server order must equal the list, so no video is lost,
        // repeated or reordered.
        assertEquals(titles("videos/hindi", "videos/hindi?currentpage=2"), new ArrayList<>(allTitles(list)));

        // Another sort after paging starts over and pages again to its last page.
        long asked = count("videos/hindi/old"), askedNext = count("videos/hindi/old?currentpage=2");
        // Counts are taken before the pick because earlier tests on the same server may already
        // have made these requests.
        pick(screen, 1);
        AppTestSupport.waitFor("old to new", () -> count("videos/hindi/old") == asked + 1 && loaded(screen) != null);
        list.scrollBy(0, 1 << 20);
        // Paging restarts with the new sort, so its own page 2 is requested once more.
        AppTestSupport.waitFor("its page 2", () -> count("videos/hindi/old?currentpage=2") == askedNext + 1);
        AppTestSupport.waitFor("all 21", () -> allTitles(list).size() == 21);
        assertEquals(titles("videos/hindi/old", "videos/hindi/old?currentpage=2"), new ArrayList<>(allTitles(list)));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withAnEmptyAdIntervalTapsStillOpenTheCategoryTheLanguageAndTheVideo() throws Exception {
        // LazyApplication ON delays the app's start until inside withEmptyAdInterval, after
        // main_list has been set to an empty value.
        AppTestSupport.withEmptyAdInterval(() -> {
            Activity main = openMainScreen();
            View tab = categoriesTab(main);
            child(tab.findViewById(R.id.category_grid_view), R.id.textCategoryName, "Sad").findViewById(R.id.LLcatclick).performClick();
            Activity sad = opened(main);
            child(tab.findViewById(R.id.lang_recycler_view), R.id.txtTag, "Hindi").findViewById(R.id.frame_main).performClick();
            // For the language tap only the started intent is checked, through its catname extra.
            assertEquals("Hindi", shadowOf(main).getNextStartedActivity().getStringExtra("catname"));
            rows(loaded(sad.getWindow().getDecorView())).get(0).findViewById(R.id.imgThumbVideo).performClick();
            Intent play = shadowOf(sad).getNextStartedActivity();
            // The Sad screen's first row opens the player with a Sad video, so an empty interval
            // still lets every tap through.
            assertEquals("Sad", ((VideoItem) play.getSerializableExtra("array")).getCategory());
        });
    }
}
