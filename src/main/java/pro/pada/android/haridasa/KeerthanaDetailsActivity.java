/*
 * Shows the text of a keerthana in a swipeable pager, taking the text from the launching intent,
 * then the local SQLite database, then a web download as a last resort. The pager is built only
 * once text exists, and the favorite, share and page-change handlers all read the visible page
 * through the adapter, so they need that pager first. A view counter kept in SharedPreferences
 * decides whether an interstitial ad is loaded; the ad is shown on back press, which resets the
 * counter. Sharing draws the visible page over a faint grayscale watermark into a PNG and sends it
 * through a chooser.
 */
package pro.pada.android.haridasa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Holds the state for one opened keerthana plus the parallel lists that let the user swipe to its
 * neighbours.
 */
public class KeerthanaDetailsActivity extends FragmentActivity {

    /**
     * Used only as the hashtag line in the share text.
     */
    String dasaruTitle = null;
    String keerthanaTitle = null;
    /**
     * Starts as the intent extra; if empty it is filled from the database or, after a download,
     * with the HTML-encoded text carrying UNICODE_STR.
     */
    String keerthanaTxt = null;
    private int keerthanaId = 0;
    /**
     * 1 marks a favorite and any other value does not; after a page change it mirrors the visible
     * page's fragment.
     */
    private int fav = 0;
    private int category = 0;

    /**
     * Parallel to dasaruIdList: element i of each describes pager page i, and currentIndex is the
     * page shown first.
     */
    ArrayList<String> keerthanaTitleList = null;
    ArrayList<Integer> dasaruIdList = null;
    int currentIndex = 0;

    /**
     * Loaded and incremented in onCreate; once it is at least ADS_FREQUENCY an interstitial is
     * loaded. For example, opens one to six store counts 1 to 6 with no ad, and the seventh open
     * stores 7 and loads one.
     */
    private int mKeerthanasViewedCount = 0;
    private int ADS_FREQUENCY = 7;

    /**
     * Prepended to downloaded text before it is stored back in the database.
     */
    private String UNICODE_STR = "unicode:";

    ViewPager mViewPager = null;
    Button button = null;
    private InterstitialAd mInterstitial = null;
    private ProgressDialog mProgress = null;
    /**
     * A single instance is created per activity, and an AsyncTask can run only once.
     */
    private KeerthanaDownloadTask mDownloadTask = null;
    boolean mTopBarShown = true;

    private float mFontSize = 40;

    /**
     * Stays null until the options menu is inflated; updateFavoriteIcon does nothing while it is
     * null.
     */
    MenuItem mFavoriteMenuItem = null;

     /**
      * Null until initViewPager runs, which the favorite and share menu handlers check before
      * touching a page.
      */
     KeerthanaStatePagerAdapter mPagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_keerthanadetails);

        // getActionBar returns null when the theme has no action bar, so every call is guarded.
        if(getActionBar() != null) {
            getActionBar().show();
            getActionBar().setTitle("");
            getActionBar().setIcon(R.drawable.watermark);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            // setHomeAsUpIndicator exists only from API 18 (JELLY_BEAN_MR2).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
            }
        }
        // Created hidden here; downloadKeerthana shows it and onPostExecute dismisses it on every
        // outcome.
        mProgress = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        mProgress.setMessage("Loading...!");
        mProgress.hide();
        mDownloadTask = new KeerthanaDownloadTask();

        // Runs on every onCreate, so the count rises before the ad decision below reads it.
        updateKeerthanasViewedCount();

        // The activity must be started with extras, because the bundle is used without a null
        // check.
        Bundle bundle=getIntent().getExtras();
        dasaruTitle = bundle.getString("dasaruTitle");
        keerthanaTitle= bundle.getString("keerthanaTitle");
        keerthanaTxt = bundle.getString("keerthanaTxt");
        fav = bundle.getInt("keerthanaFav");
        keerthanaId = bundle.getInt("keerthanaId");
        category = bundle.getInt("keerthanaCategory");
        keerthanaTitleList = bundle.getStringArrayList("keerthanaTitleList");
        currentIndex = bundle.getInt("index");
        dasaruIdList = bundle.getIntegerArrayList("dasaruIdList");

        // The database is consulted only when the intent carried no text.
        if(keerthanaTxt == null || keerthanaTxt.length() ==0) {
            keerthanaTxt = getKeerthana(keerthanaId, category);
        }

        // Only a null or empty result leads to a download; any other text builds the pager at
        // once.
        if(keerthanaTxt == null || keerthanaTxt.length() ==0) {
            downloadKeerthana();
        } else {
            initViewPager();
        }

        if (mKeerthanasViewedCount >= ADS_FREQUENCY) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getResources().getString(R.string.readingKeerthana_interstitial));
            mInterstitial.loadAd(new AdRequest.Builder().addTestDevice("AE41AD977A40BCC4F73239AC8823B81B").build());
            // Each failed load requests a new ad right away.
            mInterstitial.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    mInterstitial.loadAd(new AdRequest.Builder().addTestDevice("AE41AD977A40BCC4F73239AC8823B81B").build());
                }
            });
        }
        // The menu may not exist yet here, so onCreateOptionsMenu calls this again once the item
        // is found.
        updateFavoriteIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.keerthana_details_menu, menu);
            mFavoriteMenuItem = menu.findItem(R.id.action_favorite);

        // Sets the star from the fav value that onCreate already read.
        updateFavoriteIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            {
                // Up goes through onBackPressed, so it also runs the interstitial logic.
                onBackPressed();
            }
            break;
            case R.id.action_favorite:
            {
                 // There is no page to act on while the text is downloading or after it failed.
                 if (mPagerAdapter == null) break;
                 // The value is flipped before updateFavorite so the new state is what gets
                 // written.
                 fav = (fav == 1) ? 0 : 1;
                 updateFavorite();
                 if(fav ==1){
                        Toast.makeText(getApplicationContext(),
                                        "Added to favorites list!", Toast.LENGTH_SHORT)
                                        .show();
                } else {
                        Toast.makeText(getApplicationContext(),
                                        "Removed from favorites list!", Toast.LENGTH_SHORT)
                                        .show();
                }
                updateFavoriteIcon();
            }
            break;
            case R.id.action_share:
            {
                if (mPagerAdapter == null) break;
                onShareKeerthana();
            }
            break;

            default:
            break;
        }
        // Reports every item as handled, including ones that fall to default.
        return true;
    }

    private void updateKeerthanasViewedCount() {
        // Restore preferences
        SharedPreferences sPref = this.getSharedPreferences("pro.pada.android.haridasa", MODE_PRIVATE);
        // The current field value, 0 on the first run, is the default when nothing is stored yet.
        mKeerthanasViewedCount = sPref.getInt("KeerthanasViewedCount", mKeerthanasViewedCount);
        mKeerthanasViewedCount++;
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt("KeerthanasViewedCount", mKeerthanasViewedCount);
        // commit writes synchronously before onCreate carries on.
        editor.commit();
    }

    private void resetKeerthanasViewedCount() {
       SharedPreferences sPref = this.getSharedPreferences("pro.pada.android.haridasa", MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        mKeerthanasViewedCount = 0;
        editor.putInt("KeerthanasViewedCount", mKeerthanasViewedCount);
        editor.commit();
    }

    private void initViewPager() {
        // Every page gets the same category and keerthanaId, while titles and dasaru ids vary by
        // position.
        mPagerAdapter = new KeerthanaStatePagerAdapter(getSupportFragmentManager(),
                keerthanaTitleList, dasaruIdList, category, keerthanaId);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentIndex, true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
            // Reads the favorite state from the new page's fragment so the star follows the swipe.
            fav = getCurrentVisibleFragmet().mFavorite;
            updateFavoriteIcon();
            }
        });
    }

    private void onShareKeerthana() {
        final String filename = "keerthana-screenshot.png";
        // Builds the image, saves it, and shares only when the save returned a file.
        Bitmap screenshotPic = screenShot();
        File savedFile = saveBitmap(screenshotPic, filename);
        if (savedFile == null) {
            Toast.makeText(getApplicationContext(), "Share Failed!!!\nPlease try again", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The share text is the visible page's title followed by the dasaru title as a hashtag.
        // The image is the screenshot saved under a fixed name, so each share overwrites the last
        // one. Receivers read it through the app's FileProvider.
        String   shareText = getCurrentVisibleFragmet().mKeerthnaTitle + "\n#"+dasaruTitle.toString();
                 shareText += "\n#DasaSahitya\n#AndroidApp\nhttp://share-link.example/app";
                 share.putExtra(Intent.EXTRA_TEXT, shareText);
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", savedFile));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share via:"));
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the ad is shown and the counter reset only when an ad has
        // finished loading.
        super.onBackPressed();
        if(mInterstitial != null && mInterstitial.isLoaded()) {
            resetKeerthanasViewedCount();
            mInterstitial.show();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Writes fav to the row whose id and category come from the visible fragment. If the database
     * cannot be opened nothing is written, yet the caller still shows its toast.
     */
    public void updateFavorite() {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        boolean success = dbHelper.openDataBase();
        if(success) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("favorite", fav);
            db.update("keerthanas",cv,"id ='"+ getCurrentVisibleFragmet().mKeerthanaId +"'and category = '"+getCurrentVisibleFragmet().mCategory+"'",null);
            db.close();
        }
    }

    /**
     * Star on for fav == 1 and star off for any other value.
     */
    public void updateFavoriteIcon() {
        if(mFavoriteMenuItem != null) {
            if(fav == 1)
            mFavoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.btn_rating_star_on_pressed_holo_light));
            else
            mFavoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.btn_rating_star_off_focused_holo_light));
        }
    }

    /**
     * If the database cannot be opened or no row matches, this returns a single space. That is
     * non-empty, so the caller treats it as text present. A NULL text comes back null, so the
     * caller downloads it.
     */
    public String getKeerthana(int keerthanaId, int category) {

        String txt = new String(" ");
        DatabaseHelper dbHelper = new DatabaseHelper(KeerthanaDetailsActivity.this);
        boolean success = dbHelper.openDataBase();

        if (success) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The query text is built only from the two int arguments.
            String select = new String("SELECT txt FROM keerthanas WHERE id=");
            select = select + Integer.toString(keerthanaId);
            select = select + " and category = ";
            select = select + Integer.toString(category);

            Cursor c = db.rawQuery(select, null);
            // Only the first matching row is read.
            if (c.moveToNext()) {
                txt = c.getString(0);
            }
            c.close();
            db.close();
        }
        // Song details are cut off first, then each <br> becomes a newline, so "a<br>b" yields
        // "a\nb".
        return txt == null ? null : removeSongDetails(txt).replaceAll("<br>", "\n");
    }  
    
    /**
     * Wraps the text in a full-size bordered table with centered white text; null text becomes an
     * empty cell.
     */
    public void updateWebViewContent(String plainText) {
        String htmlText = "<html><body>" +
                          " <p id=\"div\">"+"<table width='100%' height='100%' border=1 bordercolor='#F29F09' cellpadding=30 cellspacing=\"0\">\n<tr><td>"+
                          "<center> <font color=\"white\">"+(plainText == null ?"":plainText) + "</font></center>" +
                          "</td></tr></table>"+ "</p>" +
                          " </body></html>";
        WebView keerthanaWV  = findViewById(R.id.keerthanaWV);
        // Loaded with no base URL, as UTF-8 HTML, after rewriting <br> as <br/>.
        keerthanaWV.loadDataWithBaseURL(null, htmlText.replaceAll("<br>", "<br/>"), "text/html", "UTF-8", null);
    }

    /**
     * Setting saturation to 0 removes all colour, and the result is drawn into a new ARGB bitmap
     * of the same size.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * The bitmap takes the size of the window's root view, but only the watermark and the visible
     * page's WebView are painted into it.
     */
    private Bitmap screenShot() {
        float left, top;
        View rootView = getWindow().getDecorView().getRootView();
        WebView keerthanaWV  = getCurrentVisibleFragmet().mWebView;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        overlay = toGrayscale(overlay);
        Bitmap screenshot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);

        Rect dest = new Rect(0, 0, rootView.getWidth(), rootView.getHeight());
        // Alpha 55 out of 255 makes the watermark faint.
        paint.setAlpha(55);
        // Centres the watermark. For a 1080x1920 root and a 200x100 watermark, left is 540 - 100 =
        // 440 and top is 960 - 50 = 910.
        left = (rootView.getWidth() /2.0f) - (overlay.getWidth()/2.0f);
        top = (rootView.getHeight()/2.0f) - (overlay.getHeight()/2.0f);
        canvas.drawBitmap(overlay, left, top, paint);
        // The WebView is drawn after the watermark, so it lies on top of it.
        keerthanaWV.draw(canvas);

        return screenshot;
    }

    /**
     * PNG is lossless, so the quality value 90 has no effect. A write failure is printed and
     * returns null.
     */
    private File saveBitmap(Bitmap bm, String fileName) {
        // Saved in the app's external files directory under the given name, replacing any earlier
        // file.
        File file = new File(getExternalFilesDir(null), fileName);
        // try-with-resources closes the stream on success and on failure.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }  
        return file;
    }

    /**
     * Returns null or empty input unchanged.
     */
    private String removeSongDetails(String songText) {

        String  retString = songText;

        if(retString != null && !retString.isEmpty()) {
            // The text is cut at the first occurrence of this marker, keeping only what comes
            // before it, so "abcMARKERxyz" becomes "abc".
            String removeAudioDetails = "\u00aa\u00c0\u00c4\u00c4\u00a2\u00e6\u00b8\u00c0\u00c4 \ufffc ";
            int end = retString.indexOf(removeAudioDetails, 0);
            if (end != -1) {
                retString = retString.substring(0, end);
            }

            // The second marker is searched in the text already shortened by the first.
            removeAudioDetails = "\u00ba\u00c1r\u00a3\u00c0 \u00ba\u00c9\u00b8\u00c0g\u00c0\u00c4 :";
            end = retString.indexOf(removeAudioDetails, 0);
            if (end != -1) {
                retString = retString.substring(0, end);
            }
        } 

        return retString;
    }

    public KeerthanaFragment getCurrentVisibleFragmet() {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for that
        // position and creates one only if none exists. mPagerAdapter must be non-null.
        return (KeerthanaFragment) mPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    // Checks for an active network connection and tells the user when there is none
    public boolean checkOnlineState(){
        boolean returnValue = true;
        ConnectivityManager CManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the user sees a dialog and false is returned.
        NetworkInfo NInfo = CManager.getActiveNetworkInfo();

        if (NInfo != null && NInfo.isConnectedOrConnecting()){
            returnValue = true;
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(KeerthanaDetailsActivity.this);
            alert.setMessage("You are not online!\n\nYou need Internet connection!\n");
            AlertDialog about = alert.create();
            about.show();
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Category 4 uses a different page and table parameter. An AsyncTask instance can execute only
     * once, and mDownloadTask is created once in onCreate, so this may start a download only once
     * per activity.
     */
    public void downloadKeerthana() {
        if(checkOnlineState()) {
            final StringBuilder q = new StringBuilder();
            q.append("http://dasasahitya.kannadasiri.in//");
            if(category != 4) {
                q.append("DetailedKirPoem.asp?id=");
                q.append(Integer.toString(keerthanaId));
                q.append("&TableName=Keerthanas");
            } else {
                q.append("DetailSong.asp?id=");
                q.append(Integer.toString(keerthanaId));
                q.append("&TableName=undefined");
            }

            // The dialog title is set and the dialog is shown before the task starts, so it covers
            // the wait.
            mProgress.setTitle(keerthanaTitle);
            mProgress.show();
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The built URL becomes urls[0] in doInBackground.
            mDownloadTask.execute(q.toString());
        }
    }

    private class KeerthanaDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String htmlString = null;
            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                // Read the input stream into a String
                InputStream inputStream = httpURLConnection.getInputStream();
                if (inputStream == null) {
                    return null;
                }

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so each line is given "\r\n" again; lines "a"
                    // and "b" become "a\r\nb\r\n".
                    buffer.append(line + "\r\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }

                htmlString = buffer.toString();

                if(htmlString.length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Download Failed!!!\nPlease try again", Toast.LENGTH_SHORT)
                            .show();
                }

            } catch (IOException e) {
                // If the code didn't successfully get the data, there's no point in attempting to parse it.
            } finally{
                // Runs on every path, even the early returns, to release the connection and
                // reader.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                    }
                }
            }

            return htmlString;
        }

        @Override
        protected void onPreExecute() {
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(final String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String plainText = null;

            // This path, like an empty page below, closes the progress dialog opened by
            // downloadKeerthana and reports the failure.
            if(result == null) {
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Download Failed!!!\nPlease try again", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // FROM_HTML_MODE_LEGACY exists only from API 24; older versions use the one-argument
            // form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                plainText = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                plainText = Html.fromHtml(result).toString();
            }

            if(plainText != null && plainText.length() >=1) {
                String cutOffText = "self.focus()";
                int start  = plainText.indexOf(cutOffText);
                if(start != -1) {
                    // Starts one character past the marker. If "self.focus()" is at index 10, its
                    // 12 characters end at 21 and start becomes 23.
                    start += cutOffText.length()+1;

                    int end  = plainText.indexOf("ಮುದ್ರಿಸು");
                    // The text is trimmed only when both markers are found; otherwise the whole
                    // page text is kept.
                    if(end != -1)
                    {
                        plainText = plainText.substring(start, end);
                    }
                }
                // Each triple tab becomes a line break, and each space followed by two tabs is
                // removed.
                plainText = plainText.replaceAll("\t\t\t", "\n");
                plainText= plainText.replaceAll(" \t\t", "");
                // Escaping comes before newlines turn into <br>, so the inserted tags are the only
                // markup in the result.
                plainText = TextUtils.htmlEncode(plainText);
                plainText = plainText.replaceAll("\n", "<br>");
                plainText = (plainText.trim());

                plainText = UNICODE_STR+plainText;
                // Stored in the field as well as the database, so this activity holds the same
                // text that was saved.
                keerthanaTxt = plainText;

                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                boolean success = dbHelper.openDataBase();
                if(success) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("txt", plainText);
                    // An update only: if no row matches id and category, nothing is stored and the
                    // next open downloads again.
                    db.update("keerthanas",cv,"id ='"+ keerthanaId +"'and category = '"+category+"'",null);
                    db.close();
                }

                // The pager is built only on this path, after the text has been written back.
                initViewPager();
                mProgress.dismiss();
            } else {
                // Reached when the parsed text is empty.
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Download Failed!!!\nPlease try again", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Makes one KeerthanaFragment per entry of the title list; pages that scroll out of reach are
     * dropped and recreated through getItem.
     */
    public class KeerthanaStatePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> mKeerthanaTitleList = null;
        ArrayList<Integer> mDasaruIdList = null;
        KeerthanaFragment mCurrentKeerthanaFragment = null;
        int mCategory ;
        int mKeerthanaId;
        String mKeerthanaTitle;

        public KeerthanaStatePagerAdapter(FragmentManager fm, ArrayList<String> keerthanaTitleList,
                                     ArrayList<Integer> dasaruIdList, int category, int keerthanaId) {
            super(fm);
            mKeerthanaTitleList = keerthanaTitleList;
            mDasaruIdList = dasaruIdList;
            mCategory  = category;
            mKeerthanaId = keerthanaId;
            // Captures the activity's title when the adapter is built.
            mKeerthanaTitle = KeerthanaDetailsActivity.this.keerthanaTitle;
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a new fragment from the title and dasaru id at that position, plus
            // the shared category and keerthanaId.
            mCurrentKeerthanaFragment = KeerthanaFragment.newInstance(mKeerthanaTitleList.get(position),
                                                         mDasaruIdList.get(position),
                                                         mCategory, mKeerthanaId);
            return  mCurrentKeerthanaFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the title list alone, so dasaruIdList must be at least as
            // long.
            return mKeerthanaTitleList.size();
        }
    }
}
