/*
 * Drives the main screen reached through the splash screen's video_status button: its four tabs,
 * the page and header title each tab selects, the navigation drawer toggle and the search button.
 * The test server is started once per class, and storage is granted before each test.
 * openFromSplash is the common entry for both tests: it launches, waits for the config, taps a
 * splash button, then builds whatever activity the tap's intent names.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.videostatus.Activity.SearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen (VideoStatusActivity): its tabs and its header buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void grantStorage() {
        AppTestSupport.grantStorage();
    }

    /** From the launcher, once the config is in, taps a splash button and opens the screen it starts. */
    static Activity openFromSplash(int button) throws Exception {
        Activity splash = AppTestSupport.launch().get();
        AppTestSupport.waitForConfig();
        Intent intent = SplashTest.tapAndWait(splash, button);
        // The class to start is read from the intent's component rather than fixed, so the helper
        // serves any splash button; asSubclass fails at once if the named class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume to visible, so its views
        // are laid out and clickable.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page that the pager shows (the one at its left edge). */
    private static List<String> shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Off-screen pages sit at nonzero left offsets, so the child at left 0 is taken as the
            // visible one; if none is there, for example mid-scroll, the error below fails the
            // test.
            if (pager.getChildAt(i).getLeft() == 0) {
                return AppTestSupport.texts(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void fourTabsWithIconsHomeSelectedAndEachTabShowsItsPageAndTitle() throws Exception {
        Activity main = openFromSplash(R.id.video_status);
        ViewGroup tabs = main.findViewById(R.id.tabs);
        ViewGroup pager = main.findViewById(R.id.viewpager);
        TextView title = main.findViewById(R.id.headertitle);
        // The page lists fill in asynchronously, so the test waits until a marker text from each
        // of the four pages is present before it checks the tabs.
        AppTestSupport.waitFor("the lists", () -> AppTestSupport.texts(pager).containsAll(
                Arrays.asList("Hindi", "Random", "Max Views", "Max Likes")));
        String[] names = {"Categories", "Home", "Popular", "Trending"};
        String[] pageTexts = {"Hindi", "Random", "Max Views", "Max Likes"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            assertEquals(List.of(names[i]), AppTestSupport.texts(tab));
            assertNotNull(((ImageView) tab.getChildAt(0)).getDrawable());
            // Only index 1, the Home tab, starts selected.
            assertEquals(i == 1, tab.isSelected());
        }
        assertEquals("Home", title.getText().toString());
        assertTrue(shownPage(pager).contains("Random"));

        // Visits every tab once in a shuffled order that ends back on Home; each click must update
        // selection, title and shown page together.
        for (int i : new int[] {2, 0, 3, 1}) {
            tabs.getChildAt(i).performClick();
            assertTrue(tabs.getChildAt(i).isSelected());
            assertEquals(names[i], title.getText().toString());
            assertTrue(names[i], shownPage(pager).contains(pageTexts[i]));
        }
    }

    @Test
    public void menuButtonTogglesTheDrawerItsCloseButtonClosesItSearchOpensSearch() throws Exception {
        Activity main = openFromSplash(R.id.video_status);
        View drawer = main.findViewById(R.id.nav_view);
        View menu = main.findViewById(R.id.header_navigation);
        assertEquals(View.GONE, drawer.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        menu.performClick();
        assertEquals(View.GONE, drawer.getVisibility());
        menu.performClick();
        // The drawer is opened again so that the cancel button inside it has something to close.
        drawer.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        main.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
