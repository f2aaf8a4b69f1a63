/*
 * Lists every keerthana title from the local database and narrows the list as the user types into
 * a search box. The list can also be limited to the categories held in Utils.inClause. addItems is
 * the single query path: onCreate, each text change, onResume and filterByCategory all rebuild the
 * item list and a fresh adapter through it. A tapped row is read from keerthanasItemList, which is
 * the same list handed to the adapter, so list positions and adapter positions line up. The tapped
 * position is saved to preferences and read back in onResume to restore the list position when the
 * user returns.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AllKeerthanasActivity extends Activity {
    /**
     * Rows from the latest successful query, in cursor order; each addItems call that opens the
     * database replaces this list rather than appending to it.
     */
    List<KeerthanasItem> keerthanasItemList = null;
    /**
     * Filled in step with keerthanasItemList by addItems, then cut down to the single tapped title
     * before being sent to the details screen.
     */
    ArrayList<String> keerthanaTitleList = null;
    ListView allListView = null;
    ArrayList<Integer> mDasaruIdList = null;
    KeerthanaItemAdapter listAdapter = null;
    /**
     * Last text seen by the search box, so onResume can repeat the same search instead of showing
     * all rows.
     */
    private String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout picks it up.
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_allkeerthanas);

        if (getActionBar() != null) {
            getActionBar().show();

            String title = "    " + getResources().getString(R.string.allKeerthanas);
            getActionBar().setTitle(title);
            getActionBar().setIcon(R.drawable.watermark);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);

            // setHomeAsUpIndicator exists only from API 18, so older devices keep the default up
            // arrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
            }
        }

        AdView mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);

        allListView = findViewById(R.id.allListView);
        // With an empty title the bound pattern is "%%", which LIKE matches against any non-null
        // title; an empty category string skips the IN clause.
        addItems("", ""); //pass empty string, which means get all rows

        EditText lineedit = findViewById(R.id.searchAllKeerthanas);
        lineedit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                searchString = s.toString();
                // Requeries on every edit, keeping the category filter currently held in
                // Utils.inClause.
                addItems(s.toString(), Utils.inClause);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Register to get clicks.
        //
        allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Fades the tapped row from half to full opacity over 300 ms as click feedback.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(300);
                view.startAnimation(alphaAnimation);

                Context context = view.getContext();
                // position maps straight into keerthanasItemList because that list backs the
                // adapter set in addItems.
                KeerthanasItem item = keerthanasItemList.get(position);

                //since we don't save dasaruName with the keerthanasItem in the DB, let's extract it from the db
                item.dasaru_name = Utils.getDasaruName(context, item.dasaru_id_);

                Intent i = new Intent(context, KeerthanaDetailsActivity.class);
                i.putExtra("dasaruTitle", item.dasaru_name);
                i.putExtra("keerthanaTitle", item.title_);
                i.putExtra("keerthanaTxt", item.txt_);
                i.putExtra("keerthanaFav", item.isFavorite);
                i.putExtra("keerthanaId", item.id_);
                i.putExtra("keerthanaCategory", item.category_);

                // pass only the clicked item's title & dasaru id along with its index
                keerthanaTitleList.clear();
                mDasaruIdList.clear();
                keerthanaTitleList.add(item.title_);
                mDasaruIdList.add(item.dasaru_id_);
                i.putStringArrayListExtra("keerthanaTitleList", keerthanaTitleList);
                i.putIntegerArrayListExtra("dasaruIdList", mDasaruIdList);
                i.putExtra("index", position);

                // Stored under this activity's class name; onResume reads it back to reposition
                // the list.
                Utils.saveIndexToPref(position, getLocalClassName(), context);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This will hide key-board
        //
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // in case the category has changed, addItems() will get items for that category only
        addItems(searchString, Utils.inClause);

        // set focus to previously selected item, if it exists.
        int prevIndex = Utils.getIndexFromPref(getLocalClassName(), AllKeerthanasActivity.this);
        // Selects the row above the saved one when there is one: a saved 5 selects row 4, and a
        // saved 0 stays 0.
        prevIndex = (prevIndex > 0) ? --prevIndex : prevIndex;
        allListView.setSelection(prevIndex);
    }

    /**
     * Rebuilds all three lists and a new adapter from one query. If openDataBase returns false,
     * nothing is touched, so the previous rows remain (or the null lists, before the first
     * success).
     */
    private void addItems(String title, String inClause) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        if(dbHelper.openDataBase()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // the search text is bound as a parameter
            String select = new String("SELECT title, id, dasaru_id, category, favorite FROM Keerthanas WHERE title like ?");
            // The inClause argument only decides whether the category filter is added; the text
            // spliced into the IN list is read from Utils.inClause.
            if (inClause != null && inClause.length() != 0) {
                select += " and category IN (";
                select += Utils.inClause;
                select += ")";
            }

            db.isOpen();

            // Wrapping the text in % makes this a substring match, e.g. "ra" matches any title
            // containing "ra".
            Cursor c = db.rawQuery(select, new String[] { "%" + title + "%" });
            keerthanasItemList = new ArrayList<KeerthanasItem>();
            keerthanaTitleList = new ArrayList<String>();
            mDasaruIdList = new ArrayList<Integer>();

            // loop thru the cursor to while moveToNext
            while (c.moveToNext()) {
                // Columns follow the SELECT order: 0 title, 1 id, 2 dasaru_id, 3 category, 4
                // favorite.
                KeerthanasItem item = new KeerthanasItem(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3), "", c.getInt(4));
                keerthanasItemList.add(item);
                // Titles are trimmed only in this list; the item itself keeps the untrimmed title.
                keerthanaTitleList.add(c.getString(0).trim()); //add item.title_ to title list
                mDasaruIdList.add(c.getInt(2));
            }

            // Cursor and database are closed before the adapter is built, so the adapter works
            // only from the in-memory list.
            c.close();
            db.close();
            
            // Each query gets a new adapter, which replaces the old one rather than updating it in
            // place.
            listAdapter = new KeerthanaItemAdapter(this, R.layout.keerthana_row, keerthanasItemList);
            allListView.setAdapter(listAdapter);
        }
    }

    public void filterByCategory() {
        // Reuses the text currently in the search box, so a category change keeps the search
        // applied.
        String title = ((EditText)findViewById(R.id.searchAllKeerthanas)).getText().toString();
        String inClause = Utils.inClause;
        addItems(title, inClause);
    }

    public void onShowFilterOptions(View v) {
        Utils.chooseCategory(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorites_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Routing up-navigation through onBackPressed gives it the same fade transition as
                // the back key.
                this.onBackPressed(); //simulate only backpressed, don't finish()
                break;

            case R.id.action_choose_category:
                onShowFilterOptions(item.getActionView());
                break;
        }
        // Returns true for every menu item, including ones not matched above.
        return true;

    }
}
