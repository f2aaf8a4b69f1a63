/*
 * Checks the rules beneath the user jobs one at a time. These are text conversion from Nudi
 * encoding and from Latin keyboards to Kannada, the category clause built from the filter dialog,
 * how stored text is cut and broken into lines, and theme index mapping. They also cover failure
 * paths: a database that cannot open, and downloads that fail or have no network. The update
 * helper rewrites rows directly so a test can set up stored text the script lacks.
 */
package pro.pada.android.haridasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /**
     * Uses a new converter for each call, so no state is shared between assertions.
     */
    static String nudi(String text) {
        return new Nudi2Unicode().nudi2unicode(text);
    }

    static void update(String sql) {
        // Opens its own writable handle and closes it after the one statement.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    @Test
    public void nudiVowelSignsConjunctsArkavattuAndPassThrough() {
        // The expected results cover vowel signs, conjuncts and arkavattu, and show that digits
        // and spaces pass through unchanged.
        assertEquals("ಸೂರ್ಯ", nudi("¸ÀÆAiÀÄð"));
        assertEquals("ಹೋಗು", nudi("ºÉÆÃUÀÄ"));
        assertEquals("ಹೈ", nudi("ºÉÊ"));
        assertEquals("ಶ್ರೀ", nudi("²æÃ"));
        assertEquals("ಕೃಷ್ಣ", nudi("PÀÈµÀÚ"));
        assertEquals("ಝ್", nudi(" gÀhiï "));
        assertEquals("ಕ", nudi("PÀö"));
        assertEquals("ಹರಿ 123", nudi("ºÀj 123"));
        Nudi2Unicode converter = new Nudi2Unicode();
        // Converting once and then reusing the converter gives the same result as a fresh one, so
        // no state carries over between calls.
        converter.nudi2unicode("ºÀj");
        assertEquals("ಸೂರ್ಯ", converter.nudi2unicode("¸ÀÆAiÀÄð"));
    }

    @Test
    public void kannadaLayoutsAndDigits() {
        assertEquals("ನಮಸ್ಕಾರ", KannadaUnicode.toKannada("namaskaara", KannadaUnicode.KeyboardPhonetic));
        // A consonant with no following vowel gets the virama.
        assertEquals("ಕ್", KannadaUnicode.toKannada("k", KannadaUnicode.KeyboardPhonetic));
        assertEquals("ಕನ್ನಡ", KannadaUnicode.toKannada("kannaDa", KannadaUnicode.KeyboardTransliteration));
        assertEquals("ಹರಿದಾಸ", KannadaUnicode.toKannada("haridaasa", KannadaUnicode.KeyboardPhonetic2));
        assertEquals("ಕು", KannadaUnicode.toKannada("kiu", KannadaUnicode.KeyboardPhonetic2));
        assertEquals("ಕಂ", KannadaUnicode.toKannada("kaM", KannadaUnicode.KeyboardPhonetic2));
        assertEquals("ಷೀಂ", KannadaUnicode.toKannadaKPRaoUnicode("xIM"));
        // In the KP Rao layout, digits become Kannada digits and the space is kept.
        assertEquals("ಕಾ ೯೮೦", KannadaUnicode.toKannadaKPRaoUnicode("ka 980"));
        assertEquals("ಕ್\u200d", KannadaUnicode.toKannadaKPRaoUnicode("kfX"));
        // A doubled x gives a zero-width non-joiner followed by x.
        assertEquals("\u200cx", KannadaUnicode.toKannada("xx", KannadaUnicode.KeyboardPhonetic));
        // With the English language setting, the text passes through unchanged.
        assertEquals("ka", KannadaUnicode.toUnicode("ka", KannadaUnicode.LanguageEnglish, KannadaUnicode.KeyboardPhonetic));
    }

    @Test
    public void editTextWrapperComposesAndCommitsInKannada() {
        EditText box = new EditText(RuntimeEnvironment.getApplication());
        EditTextWrapper keyboard = new EditTextWrapper(box.onCreateInputConnection(new EditorInfo()), true);
        keyboard.toggleLanguage(true);
        keyboard.setKeyboardLayout(KannadaUnicode.KeyboardPhonetic);
        keyboard.setComposingText("ka", 1);
        // While composing, the box shows Kannada but mComposing keeps the typed Latin.
        assertEquals("ಕ", box.getText().toString());
        assertEquals("ka", keyboard.mComposing.toString());
        keyboard.commitText("ka", 1);
        assertEquals("ಕ", box.getText().toString());

        keyboard.setComposingText("ka ", 1);
        // A space in the composing text ends composing and empties the buffer, and the following
        // commit is appended as typed.
        assertEquals(0, keyboard.mComposing.length());
        keyboard.commitText("ok", 1);
        assertEquals("ಕok", box.getText().toString());

        keyboard.setKeyboardLayout(KannadaUnicode.KeyboardTransliteration);
        keyboard.setComposingText("ga", 1);
        // With the transliteration layout, "ga" stays Latin in the box.
        assertEquals("ಕokga", box.getText().toString());
        keyboard.finishComposingText();
        assertEquals(0, keyboard.mComposing.length());

        keyboard.setKeyboardLayout(KannadaUnicode.KeyboardPhonetic);
        // With the language switched off, typed text is inserted unchanged.
        keyboard.toggleLanguage(false);
        keyboard.setComposingText("ma", 1);
        assertEquals("ಕokgama", box.getText().toString());

        // Over 1000 characters before the cursor: only the last 1000 are reconverted in place.
        String longText = "ಅ" + "ಕ".repeat(1000);
        box.setText(longText);
        box.setSelection(longText.length());
        keyboard.toggleLanguage(true);
        keyboard.setComposingText("ka", 1);
        keyboard.commitText("ka", 1);
        assertEquals(longText + "ಕ", box.getText().toString());
    }

    @Test
    public void categoryClauseLeavesFourOutAndEmptyMeansNoFilter() {
        FavoriteKeerthanasActivity favorites = open(FavoriteKeerthanasActivity.class);
        // Unchecking box 0 leaves no favorites, so all three favorites are in category 0.
        filter(favorites, 0);
        assertEquals("1,2,3,5", Utils.inClause);
        assertEquals(0, ((ListView) favorites.findViewById(R.id.favoriteListView)).getCount());

        OfflineKeerthanasActivity offline = open(OfflineKeerthanasActivity.class);
        // The boxes stay as the last dialog left them in Utils, so box 0 is already off.
        // Unchecking 1, 2, 3 and 5 leaves only 4, which never enters the clause. The clause is
        // therefore empty, which means no filter: all 14 offline rows.
        filter(offline, 1, 2, 3, 5);
        assertEquals("", Utils.inClause);
        assertEquals(14, ((ListView) offline.findViewById(R.id.offlineListView)).getCount());

        filter(offline, 4);
        assertEquals("", Utils.inClause);
        // With every box off the clause is still empty, and All lists 17 rows. That is one more
        // than under the default clause, which leaves category 4 out.
        assertEquals(17, ((ListView) open(AllKeerthanasActivity.class).findViewById(R.id.allListView)).getCount());
    }

    @Test
    public void pageTextIsConvertedCutAndBrokenIntoLines() {
        KeerthanaFragment page = openFromOffline(0).getCurrentVisibleFragmet();
        // getKeerthana finds a stored text by the start of its converted title and returns it
        // converted, with <br> line breaks. For a title with no stored text it returns null.
        assertEquals("ಇಂದು ಎನಗೆ ಗೋವಿಂದ<br>ನಿನ್ನ ಪಾದಾರವಿಂದವ ತೋರೊ<br>", page.getKeerthana("ಇಂದು"));
        assertEquals("ಕಲ್ಲು ಸಕ್ಕರೆ ಕೊಳ್ಳಿರೋ<br>ನೀವೆಲ್ಲರು", page.getKeerthana("ಕಲ್ಲು"));
        assertNull(page.getKeerthana("ಜಗದೋದ್ಧಾರನ"));
        // Rewrites a stored text to contain runs of tabs; the expected result shows how those runs
        // become line breaks.
        update("UPDATE keerthanas SET txt = 'ºÀj\t\t\t£ÁgÁAiÀÄt \t\tPÀÈµÀÚ' WHERE id = 7");
        assertEquals("ಹರಿ<br>ನಾರಾಯಣಕೃಷ್ಣ<br><br>", page.getKeerthana("ಹರಿ ನಾರಾಯಣ"));
    }

    @Test
    public void songDetailsAreCutFromStoredText() {
        KeerthanaDetailsActivity details = openFromOffline(0);
        // The activity's getKeerthana returns the stored text still in Nudi encoding, with line
        // breaks as newlines.
        assertEquals("EAzÀÄ J£ÀUÉ UÉÆÃ«AzÀ\n¤£Àß ¥ÁzÁgÀ«AzÀªÀ vÉÆÃgÉÆ\n", details.getKeerthana(2, 0));
        update("UPDATE keerthanas SET txt = 'ºÀj<br>£ÁgÁAiÀÄt ºÁr£À ºÉ¸ÀgÀÄ : x' WHERE id = 5");
        // After the update, <br> becomes a newline and the trailing part up to ' : x' is cut off.
        assertEquals("ºÀj\n£ÁgÁAiÀÄt ", details.getKeerthana(5, 1));
        assertNull(details.getKeerthana(4, 0));
        // Unknown arguments give a single space rather than null.
        assertEquals(" ", details.getKeerthana(99, 0));
    }

    @Test
    public void savedThemeIndexMapsToItsStyle() {
        int[] saved = {Utils.THEME_DEFAULT, Utils.THEME_WHITE, Utils.THEME_BLUE, 7};
        // Index 7 is outside the known themes and falls back to White, as THEME_DEFAULT does.
        int[] style = {R.style.Theme_White, R.style.Theme_White, R.style.Theme_Blue, R.style.Theme_White};
        for (int i = 0; i < saved.length; i++) {
            Utils.saveThemeIndex(saved[i], RuntimeEnvironment.getApplication());
            assertEquals(style[i], open(MainActivity.class).getThemeResId());
        }
    }

    @Test
    public void databaseThatCannotOpenLeavesListsEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        // A directory at the database path makes the open fail, so openDataBase returns false.
        assertTrue(app.getDatabasePath("haridasa.db").mkdirs());
        assertFalse(new DatabaseHelper(app).openDataBase());
        // The screens and the Utils lookups then fall back to empty results: no rows, an empty
        // name, and not favorite.
        assertEquals(0, ((ListView) open(AllKeerthanasActivity.class).findViewById(R.id.allListView)).getCount());
        assertEquals("", Utils.getDasaruName(app, 1));
        assertFalse(Utils.isFavoriteKeerthana(app, 1, 0));
    }

    @Test
    public void downloadTakesCategoryFourFromItsOwnPageAndReportsFailures() throws Exception {
        startSongSite();
        // The first poet's group 5 child 0 is downloaded and stored as id 8, with the unicode:
        // prefix.
        KeerthanaDetailsActivity details = launch(KeerthanaDetailsActivity.class, clickKeerthana(openPoet(0), 5, 0)).get();
        waitFor(() -> details.mViewPager != null);
        assertEquals("unicode:ದಾಸನಾಗು ವಿಶೇಷನಾಗು<br>ಆಸೆ ಪಾಶ ತೊರೆದು", query("SELECT txt FROM keerthanas WHERE id=8"));

        // This keerthana's download fails. The test expects a toast, no pager, and nothing stored
        // for id 11.
        Intent missing = clickKeerthana(openPoet(1), 1, 1);
        KeerthanaDetailsActivity failed = launch(KeerthanaDetailsActivity.class, missing).get();
        waitFor(() -> "Download Failed!!!\nPlease try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(failed.mViewPager);
        // Favorite and share are tapped on the failed screen while no pager exists.
        shadowOf(failed).clickMenuItem(R.id.action_favorite);
        shadowOf(failed).clickMenuItem(R.id.action_share);
        assertNull(query("SELECT txt FROM keerthanas WHERE id=11"));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the same Intent shows the offline alert instead of
        // downloading.
        shadowOf(network).setActiveNetworkInfo(null);
        launch(KeerthanaDetailsActivity.class, missing);
        assertEquals("You are not online!\n\nYou need Internet connection!\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
