/*
 * Shared setup and drivers for the Robolectric tests. Before each test the static category filter
 * in Utils is put back to its starting state. After each test any song-site server is stopped and
 * the proxy properties are cleared, because both live in static state and would otherwise leak
 * into later tests. The static helpers launch activities through their full lifecycle, follow the
 * Intent an activity last started, click list rows and dialog entries, wait on background work and
 * read the database directly.
 */
package pro.pada.android.haridasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import songsite.SongSiteServer;

/** What the app's tests share: a reset filter, the song-site stand-in, and ways to drive the screens. */
public abstract class AppTestBase {
    /**
     * Set by startSongSite and cleared by stopSongSite; null means no server is running.
     */
    static HttpServer songSite;

    @Before
    public void resetCategoryFilter() {
        // What the filter dialog gives with every box checked, as at start (category 4 left out).
        Arrays.fill(Utils.checkedItems, true);
        Utils.inClause = "0,1,2,3,5";
    }

    @After
    public void stopSongSite() {
        if (songSite != null) {
            songSite.stop(0);
            songSite = null;
            // Without this, HTTP requests in later tests would go to a closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).get();
    }

    /** Opens the screen that the given activity started last, from the Intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last started activity is not the expected screen; getNextStartedActivity
        // also removes that Intent from the queue.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent).get();
    }

    /** Taps the poet at the given row of the search screen and opens its details. */
    static DasaruDetailsActivity openPoet(int row) {
        SearchDasaruActivity search = open(SearchDasaruActivity.class);
        clickRow((ListView) search.findViewById(R.id.dasasListView), row);
        return next(search, DasaruDetailsActivity.class);
    }

    /** Taps the given row of the Offline list and opens that keerthana. */
    static KeerthanaDetailsActivity openFromOffline(int row) {
        OfflineKeerthanasActivity offline = open(OfflineKeerthanasActivity.class);
        clickRow((ListView) offline.findViewById(R.id.offlineListView), row);
        return next(offline, KeerthanaDetailsActivity.class);
    }

    /** Opens the group alone and taps one of its rows; returns the Intent the tap started. */
    static Intent clickKeerthana(DasaruDetailsActivity poet, int group, int child) {
        ExpandableListView groups = poet.expListView;
        groups.expandGroup(group);
        // ExpandableListView items are clicked by flat position, which counts group rows and
        // expanded children. For example, group 1 child 1 with only group 1 expanded is flat
        // position 3: group 0, group 1, child 0, child 1.
        int position = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(group, child, false, null, groups), position, child);
        return shadowOf(poet).getNextStartedActivity();
    }

    static void clickRow(AdapterView<?> list, int position) {
        // A fresh row view is built for the click, so the row need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    static String rowTitle(ListView list, int position) {
        return ((KeerthanasItem) list.getAdapter().getItem(position)).title_;
    }

    static String query(String sql) {
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        // Returns the first column of the first row, or null when no row matches. Each call opens
        // its own helper on the same database file.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    static String pageText(KeerthanaDetailsActivity details) {
        // Reads the HTML last passed to the page's WebView through loadDataWithBaseURL.
        return shadowOf(details.getCurrentVisibleFragmet().mWebView).getLastLoadDataWithBaseURL().data;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
        // that results posted from background threads run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a row, comes back, and checks the list is scrolled to the row above it. */
    static void assertScrollsBack(ActivityController<? extends Activity> controller, ListView list) {
        clickRow(list, 5);
        // A full stop and restart cycle, as when returning from the opened screen. The list should
        // then show row 4, one above the tapped row 5, at the top.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getFirstVisiblePosition());
    }

    static void startSongSite() throws Exception {
        // Port 0 lets the system pick a free port; the server is started with the given text file.
        songSite = SongSiteServer.start(0, Paths.get("stubs/songsite/songs.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy properties send the app's plain HTTP requests to the local server, whatever
        // host they name.
        System.setProperty("http.proxyPort", Integer.toString(songSite.getAddress().getPort()));
    }

    /** Opens the category filter from the screen's menu, unchecks the given categories and filters. */
    static void filter(Activity screen, int... uncheck) {
        shadowOf(screen).clickMenuItem(R.id.action_choose_category);
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // read. Each row click toggles that category's box, and the positive button applies the
        // new clause.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int category : uncheck) {
            clickRow(dialog.getListView(), category);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
