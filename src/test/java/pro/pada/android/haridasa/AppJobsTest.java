/*
 * Runs each user job end to end through real activities under Robolectric. A test opens a screen,
 * drives it as a user would by clicking rows, menu items and typing, then reads the Intent the
 * screen started to open the next screen. The helpers come from AppTestBase, and the data comes
 * from the database that DatabaseHelper builds from the bundled script. Counts such as 16
 * keerthanas or 4 poets are therefore properties of that script. Static filter state in Utils is
 * reset before every test by the base class.
 */
package pro.pada.android.haridasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** One test a job of ../shared/JOBS.md, through the app's own screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends AppTestBase {
    @Test
    public void launcherOpensTheFourScreensAndTheThemeChooser() {
        // Uses the package's launch Intent as the starting Intent, as when the app is opened from
        // the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = launch(MainActivity.class, launch).get();
        int[] buttons = {R.id.searchDasaruButton, R.id.allKeerthanasButton, R.id.offlineKeerthanasButton, R.id.favoriteKeerthanasButton};
        Class<?>[] screens = {SearchDasaruActivity.class, AllKeerthanasActivity.class, OfflineKeerthanasActivity.class, FavoriteKeerthanasActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the Intent it returns, so each iteration sees only
            // the Intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.chooseThemeButton).performClick();
        // The theme chooser is a list dialog with three entries.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void searchPoetsFiltersByPrefixAndOpensDetails() {
        SearchDasaruActivity search = open(SearchDasaruActivity.class);
        ListView poets = search.findViewById(R.id.dasasListView);
        EditText box = search.findViewById(R.id.searchDasaruEdit);
        assertEquals(4, poets.getCount());
        // Records how many database connections are open before typing, so the later check shows
        // that filtering opens no new ones.
        int openDatabases = SQLiteDebug.getDatabaseInfo().dbStats.size();
        box.setText("ಕ");
        // Filtering matches the start of the poet's name: one letter narrows the four poets to
        // one, and clearing the box restores all four.
        assertEquals(1, poets.getCount());
        box.setText("ವಿ");
        assertEquals("ವಿಜಯ ದಾಸರು", ((DasaruItem) poets.getAdapter().getItem(0)).name_);
        box.setText("");
        assertEquals(4, poets.getCount());
        assertEquals(openDatabases, SQLiteDebug.getDatabaseInfo().dbStats.size());
        // After clearing, row 0 is the first poet again, whose name the details header must show.
        clickRow(poets, 0);
        DasaruDetailsActivity details = next(search, DasaruDetailsActivity.class);
        assertEquals("ಪುರಂದರ ದಾಸರು", ((TextView) details.findViewById(R.id.dasaruNameHeader)).getText().toString());
    }

    @Test
    public void tappingALetterFillsTheBoxAndListsItsPoets() {
        SearchDasaruActivity search = open(SearchDasaruActivity.class);
        GridView grid = search.findViewById(R.id.gridview);
        // Builds the grid cell at position 19 directly. Its text carries a ClickableSpan, and
        // calling that span's onClick is what a tap on the letter does.
        TextView letter = (TextView) grid.getAdapter().getView(19, null, grid);
        Spanned text = (Spanned) letter.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(letter);
        assertEquals("ಶ", ((EditText) search.findViewById(R.id.searchDasaruEdit)).getText().toString());
        ListView poets = search.findViewById(R.id.dasasListView);
        // The letter is written into the search box, and the box's own filtering then leaves one
        // poet.
        assertEquals(1, poets.getCount());
        assertEquals("ಶ್ರೀಪಾದರಾಜರು", ((DasaruItem) poets.getAdapter().getItem(0)).name_);
    }

    @Test
    public void alphabetGridIsHiddenFromTheMenuAndStaysHidden() {
        SearchDasaruActivity search = open(SearchDasaruActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.gridview).getVisibility());
        // The menu item toggles the alphabet grid and its divider together.
        shadowOf(search).clickMenuItem(R.id.action_show_alpha_grid);
        assertEquals(View.GONE, search.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.divider).getVisibility());
        // A fresh instance of the screen starts with the grid hidden, so the choice outlives the
        // activity. Toggling again shows the grid in the next instance.
        SearchDasaruActivity again = open(SearchDasaruActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.gridview).getVisibility());
        shadowOf(again).clickMenuItem(R.id.action_show_alpha_grid);
        assertEquals(View.VISIBLE, open(SearchDasaruActivity.class).findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void poetDetailsShowIntroAndCategoriesOneGroupAtATime() {
        DasaruDetailsActivity details = openPoet(0);
        ExpandableListView groups = details.expListView;
        android.widget.ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // There are seven groups. Group 0 holds the poet's intro as its single child, and later
        // headers carry their child count in parentheses, for example group 1 with four
        // keerthanas.
        assertEquals(7, adapter.getGroupCount());
        assertEquals("ಕಾಲ:\n ಕ್ರಿ.ಶ. ೧೪೮೪ - ೧೫೬೪\n\n ಊರು:\n ಕ್ಷೇಮಪುರ\n\n ಅಂಕಿತ:\n ಪುರಂದರ ವಿಠಲ", adapter.getChild(0, 0));
        assertEquals("ಕೀರ್ತನೆಗಳು (4)", adapter.getGroup(1));
        assertEquals("ದ್ವನಿಮುದ್ರಿತ ಕೃತಿಗಳು (1)", adapter.getGroup(5));
        assertEquals(4, adapter.getChildrenCount(1));

        // Expanding one group collapses the one that was open, so only one group is open at a
        // time.
        groups.expandGroup(2);
        groups.expandGroup(1);
        assertFalse(groups.isGroupExpanded(2));
        // Back first collapses an open group instead of closing the screen.
        details.onBackPressed();
        assertFalse(groups.isGroupExpanded(1));
        assertFalse(details.isFinishing());

        // Opens group 1 and taps its second child; the resulting Intent carries both the keerthana
        // title and the poet's name.
        Intent opened = clickKeerthana(details, 1, 1);
        assertEquals("ಇಂದು ಎನಗೆ ಗೋವಿಂದ", opened.getStringExtra("keerthanaTitle"));
        assertEquals("ಪುರಂದರ ದಾಸರು", opened.getStringExtra("dasaruTitle"));
        // The first back collapses the group that clickKeerthana expanded. Only the second back,
        // with nothing expanded, finishes the activity.
        details.onBackPressed();
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void allKeerthanasSearchAnywhereInTitleOpenAndScrollBack() {
        ActivityController<AllKeerthanasActivity> controller = launch(AllKeerthanasActivity.class, new Intent());
        AllKeerthanasActivity all = controller.get();
        ListView list = all.findViewById(R.id.allListView);
        // There are sixteen rows under the default category filter. The search matches anywhere in
        // the title, so a word from inside a title leaves one row.
        assertEquals(16, list.getCount());
        ((EditText) all.findViewById(R.id.searchAllKeerthanas)).setText("ನಾರಾಯಣ");
        assertEquals(1, list.getCount());
        ((EditText) all.findViewById(R.id.searchAllKeerthanas)).setText("");
        clickRow(list, 3);
        Intent opened = shadowOf(all).getNextStartedActivity();
        // The Intent for row 3 carries that row's title and the keerthana id 4.
        assertEquals(rowTitle(list, 3), opened.getStringExtra("keerthanaTitle"));
        assertEquals(4, opened.getIntExtra("keerthanaId", 0));
        assertScrollsBack(controller, list);
    }

    @Test
    public void offlineKeerthanasListOnlyStoredTextsByPrefixAndScrollBack() {
        ActivityController<OfflineKeerthanasActivity> controller = launch(OfflineKeerthanasActivity.class, new Intent());
        OfflineKeerthanasActivity offline = controller.get();
        ListView list = offline.findViewById(R.id.offlineListView);
        // Only keerthanas whose text is already stored are listed, 14 of them.
        assertEquals(14, list.getCount());
        ((EditText) offline.findViewById(R.id.searchOfflineKeerthanas)).setText("ಕ");
        // Here the search is a prefix match, so a word that the All screen finds inside a title
        // gives no rows.
        assertEquals(3, list.getCount());
        ((EditText) offline.findViewById(R.id.searchOfflineKeerthanas)).setText("ನಾರಾಯಣ");
        assertEquals(0, list.getCount());
        ((EditText) offline.findViewById(R.id.searchOfflineKeerthanas)).setText("");
        assertScrollsBack(controller, list);
        // assertScrollsBack tapped row 5, and the Intent that tap started carries that row's
        // title.
        assertEquals(rowTitle(list, 5), shadowOf(offline).getNextStartedActivity().getStringExtra("keerthanaTitle"));
    }

    @Test
    public void favouriteKeerthanasListOnlyFavouritesAndRefreshOnReturn() {
        ActivityController<FavoriteKeerthanasActivity> controller = launch(FavoriteKeerthanasActivity.class, new Intent());
        FavoriteKeerthanasActivity favorites = controller.get();
        ListView list = favorites.findViewById(R.id.favoriteListView);
        assertEquals(3, list.getCount());
        ((EditText) favorites.findViewById(R.id.searchFavoriteKeerthanas)).setText("ಬಾ");
        assertEquals(1, list.getCount());
        ((EditText) favorites.findViewById(R.id.searchFavoriteKeerthanas)).setText("");

        clickRow(list, 0);
        KeerthanaDetailsActivity details = next(favorites, KeerthanaDetailsActivity.class);
        // Toggling the star on the details screen removes the first favorite. Pausing and resuming
        // the list screen reloads it, so the count drops from 3 to 2.
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        controller.pause().resume();
        assertEquals(2, list.getCount());
    }

    @Test
    public void categoryFilterRefiltersTheListItWasOpenedFrom() {
        AllKeerthanasActivity all = open(AllKeerthanasActivity.class);
        filter(all, 0);
        // Unchecking box 0 leaves categories 1, 2, 3 and 5 in the clause. The list is queried
        // again at once, so no row with category 0 remains.
        assertEquals("1,2,3,5", Utils.inClause);
        ListView list = all.findViewById(R.id.allListView);
        assertEquals(7, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(((KeerthanasItem) list.getAdapter().getItem(i)).category_ != 0);
        }
    }

    @Test
    public void keerthanaDetailsPageShowsTitlePoetAndConvertedText() {
        KeerthanaDetailsActivity details = openFromOffline(0);
        // The pager holds one page per keerthana in the list it was opened from, here all 14
        // offline ones.
        assertEquals(14, details.mViewPager.getAdapter().getCount());
        View page = details.getCurrentVisibleFragmet().getView();
        assertEquals("ಆಚಾರವಿಲ್ಲದ ನಾಲಿಗೆ", ((TextView) page.findViewById(R.id.keerthanaTitleTV)).getText().toString());
        assertEquals("ಪುರಂದರ ದಾಸರು", ((TextView) page.findViewById(R.id.dasaruNameTV)).getText().toString());
        // The page's HTML holds the stored text converted to Unicode, with each line ending in
        // <br/>, inside a font element.
        assertTrue(pageText(details).contains(">ಆಚಾರವಿಲ್ಲದ ನಾಲಿಗೆ<br/>ನಿಮ್ಮ ನಾಮ ಸ್ಮರಣೆ ಸಾಕು<br/><br/></font>"));
    }

    @Test
    public void favouriteToggleIsStoredToastedAndStarred() {
        KeerthanaDetailsActivity details = openFromOffline(1);
        android.view.MenuItem star = shadowOf(details).getOptionsMenu().findItem(R.id.action_favorite);
        // One tap stores 1 in the favorite column, shows a toast and switches the star icon; a
        // second tap reverses all three.
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        assertEquals("1", query("SELECT favorite FROM keerthanas WHERE id=2"));
        assertEquals("Added to favorites list!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_rating_star_on_pressed_holo_light, shadowOf(star.getIcon()).getCreatedFromResId());
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        assertEquals("0", query("SELECT favorite FROM keerthanas WHERE id=2"));
        assertEquals("Removed from favorites list!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_rating_star_off_focused_holo_light, shadowOf(star.getIcon()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSavesAWatermarkedScreenshotAndOffersAChooser() throws Exception {
        KeerthanaDetailsActivity details = openFromOffline(0);
        // Share saves a screenshot under the app's external files directory and wraps a share
        // Intent in a chooser. The file is exposed through a content URI.
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text begins with the title and then the poet's name as a hashtag, each on its
        // own line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("ಆಚಾರವಿಲ್ಲದ ನಾಲಿಗೆ\n#ಪುರಂದರ ದಾಸರು\n"));
        File png = new File(details.getExternalFilesDir(null), "keerthana-screenshot.png");
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString().endsWith(png.getName()));
        Bitmap shot = BitmapFactory.decodeStream(details.getContentResolver().openInputStream(stream));
        // The screenshot covers the window's full width.
        assertEquals(details.getWindow().getDecorView().getWidth(), shot.getWidth());
        // The watermark sits in the middle, faint; the corners stay clear.
        assertTrue(Color.alpha(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2)) > 0);
        assertEquals(0, Color.alpha(shot.getPixel(0, 0)));
    }

    @Test
    public void missingTextIsDownloadedStoredAndShown() throws Exception {
        // Starts the local song-site server and routes HTTP through it, so the download in this
        // test stays on the machine.
        startSongSite();
        AllKeerthanasActivity all = open(AllKeerthanasActivity.class);
        clickRow((ListView) all.findViewById(R.id.allListView), 3);
        KeerthanaDetailsActivity details = next(all, KeerthanaDetailsActivity.class);
        // The download runs off the main thread; waitFor idles the main looper until the pager
        // exists.
        waitFor(() -> details.mViewPager != null);
        // The downloaded text is stored as already-converted Unicode behind a unicode: prefix and
        // shown with <br/> breaks.
        assertEquals("unicode:ಜಗದೋದ್ಧಾರನ ಆಡಿಸಿದಳೆಶೋದೆ<br>ಜಗದೋದ್ಧಾರನ ಮಗನೆಂದು ತಿಳಿಯುತ",
                query("SELECT txt FROM keerthanas WHERE id=4"));
        assertTrue(pageText(details).contains(">ಜಗದೋದ್ಧಾರನ ಆಡಿಸಿದಳೆಶೋದೆ<br/>ಜಗದೋದ್ಧಾರನ ಮಗನೆಂದು ತಿಳಿಯುತ</font>"));
        OfflineKeerthanasActivity offline = open(OfflineKeerthanasActivity.class);
        ((EditText) offline.findViewById(R.id.searchOfflineKeerthanas)).setText("ಜಗ");
        // Once its text is stored, the keerthana also appears on the Offline screen.
        assertEquals(1, ((ListView) offline.findViewById(R.id.offlineListView)).getCount());
    }

    @Test
    public void interstitialFromTheSeventhOpeningShownOnBackAndCountReset() {
        OfflineKeerthanasActivity offline = open(OfflineKeerthanasActivity.class);
        ListView list = offline.findViewById(R.id.offlineListView);
        for (int opened = 1; opened <= 7; opened++) {
            clickRow(list, 0);
            next(offline, KeerthanaDetailsActivity.class).onBackPressed();
            // Each opening followed by back adds one to the count saved in preferences. The
            // seventh resets it, so the values run 1 to 6 and then 0.
            assertEquals(opened == 7 ? 0 : opened, Utils.getIndexFromPref("KeerthanasViewedCount", offline));
        }
    }

    @Test
    public void themeChoiceIsSavedAndEveryScreenAppliesIt() {
        MainActivity main = open(MainActivity.class);
        // With nothing saved, the theme is White.
        assertEquals(R.style.Theme_White, main.getThemeResId());
        main.findViewById(R.id.chooseThemeButton).performClick();
        // Clicks the row at position Utils.THEME_BLUE, so the theme indexes double as the dialog's
        // row positions.
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), Utils.THEME_BLUE);
        assertEquals(Utils.THEME_BLUE, Utils.themeIndex(main));
        // Choosing a theme saves its index, finishes MainActivity and starts it again, so the new
        // theme is applied.
        assertTrue(main.isFinishing());
        assertEquals(R.style.Theme_Blue, next(main, MainActivity.class).getThemeResId());
        Class<?>[] screens = {SearchDasaruActivity.class, AllKeerthanasActivity.class, OfflineKeerthanasActivity.class, FavoriteKeerthanasActivity.class};
        for (Class<?> screen : screens) {
            // Every screen applies the saved theme when it is created, not just the launcher.
            assertEquals(R.style.Theme_Blue, open(screen.asSubclass(Activity.class)).getThemeResId());
        }
    }

    @Test
    public void latinTypingInASearchBoxBecomesKannadaAndSearches() {
        SearchDasaruActivity search = open(SearchDasaruActivity.class);
        Editor box = search.findViewById(R.id.searchDasaruEdit);
        // The search box is the app's Editor view. Its input connection turns Latin composing text
        // into Kannada, here vi into ವಿ, and the converted text drives the same prefix search.
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());
        keyboard.setComposingText("vi", 1);
        assertEquals("ವಿ", box.getText().toString());
        ListView poets = search.findViewById(R.id.dasasListView);
        assertEquals("ವಿಜಯ ದಾಸರು", ((DasaruItem) poets.getAdapter().getItem(0)).name_);
        assertEquals(1, poets.getCount());
    }
}
