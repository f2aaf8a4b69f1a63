/*
 * Shows the favorite keerthanas from the local database as a searchable list and opens the tapped
 * one in KeerthanaDetailsActivity. addItems is the only loader: it queries rows with favorite=1
 * whose title starts with the search text, optionally narrowed by the category clause in
 * Utils.inClause, then rebuilds three parallel lists and sets a fresh adapter. The search box,
 * onResume and filterByCategory all reload through it. The tapped position is saved to preferences
 * so that onResume can scroll back near it.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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

public class FavoriteKeerthanasActivity extends Activity {
    /**
     * Each addItems call rebuilds these together, and the three lists are parallel, so one index
     * names the same row in each of them and in the adapter.
     */
    List<KeerthanasItem> keerthanasItemList = null;
    ArrayList<String> keerthanaTitleList = null;
    ListView favoriteListView = null;
    KeerthanaItemAdapter listAdapter = null;
    KeerthanasItem currItem = null;
    ArrayList<Integer> mDasaruIdList = null;
    /**
     * Holds the last text typed in the search box, so that the reload in onResume keeps the
     * current title filter.
     */
    private String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_favoritekeerthanas);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getActionBar() != null) {
            getActionBar().show();

            String title = "   " + getResources().getString(R.string.favoriteKeerthanas);
            getActionBar().setTitle(title);
            getActionBar().setIcon(R.drawable.watermark);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            // The custom up icon is set only on API 18 and later, where setHomeAsUpIndicator
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
            }
        }

        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        favoriteListView = findViewById(R.id.favoriteListView);
        // Initial load with an empty prefix, which becomes "%" and matches every favorite, and
        // with no category narrowing.
        addItems("", "");
        EditText lineedit = findViewById(R.id.searchFavoriteKeerthanas);
        lineedit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                searchString = s.toString();
                // Every edit re-runs the query and keeps any active category filter.
                addItems(s.toString(), Utils.inClause);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view, final int position, long id) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(300);
                view.startAnimation(alphaAnimation);
                Context context = view.getContext();
                // position is valid here because keerthanasItemList is the list that backs the
                // current adapter.
                currItem = keerthanasItemList.get(position);
                currItem.dasaru_name = Utils.getDasaruName(context, currItem.dasaru_id_);
                Intent i = new Intent(context, KeerthanaDetailsActivity.class);
                i.putExtra("dasaruTitle", currItem.dasaru_name);
                i.putExtra("keerthanaTitle",currItem.title_);
                i.putExtra("keerthanaTxt",currItem.txt_);
                i.putExtra("keerthanaFav",currItem.isFavorite);
                i.putExtra("keerthanaId", currItem.id_);
                i.putExtra("keerthanaCategory", currItem.category_);
                // The title and dasaru id lists are sent with the index, so the details screen
                // gets the whole filtered result set and this entry's place in it.
                i.putStringArrayListExtra("keerthanaTitleList", keerthanaTitleList);
                i.putIntegerArrayListExtra("dasaruIdList", mDasaruIdList);
                i.putExtra("index", position);
                // Stored under this activity's class name, and onResume reads it back to restore
                // the scroll position.
                Utils.saveIndexToPref(position, getLocalClassName(), context);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume(){
        super.onResume();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addItems(searchString, Utils.inClause);
        // Scroll back near the last opened item, one row above it
        int prevIndex = Utils.getIndexFromPref(getLocalClassName(), this);
        // Selects one row above the saved one: a saved 5 selects row 4, and a saved 0 stays 0.
        if(prevIndex > 0) prevIndex--;
        // Skips negative stored values and any index past the end, for example when the reloaded
        // list has become shorter.
        if (prevIndex >= 0 && prevIndex < favoriteListView.getCount()) favoriteListView.setSelection(prevIndex);

    }

    private void addItems(String title, String inClause) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // If the database cannot be opened, nothing is reloaded and the previous adapter stays in
        // place.
        if (dbHelper.openDataBase()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // This is a prefix search, because the bound argument is the title plus "%": "Ra"
            // matches titles starting with Ra. A % or _ typed by the user also acts as a wildcard.
            String select = new String("SELECT title, id, dasaru_id, category, txt, favorite FROM keerthanas WHERE favorite=1 and title like ?");
            // A null or empty clause leaves the categories unfiltered. Otherwise the category list
            // in Utils.inClause is added to the SQL text itself rather than bound as an argument.
            if(inClause != null && inClause.length() != 0) {
                select += " and category IN (";
                select += Utils.inClause;
                select += ")";
            }
            Cursor c = db.rawQuery(select, new String[] { title + "%" });
            keerthanasItemList = new ArrayList<KeerthanasItem>();
            keerthanaTitleList = new ArrayList<String>();
            mDasaruIdList = new ArrayList<Integer>();
            while (c.moveToNext()) {
                // Cursor indexes follow the SELECT order: title, id, dasaru_id, category, txt,
                // favorite.
                KeerthanasItem item = new KeerthanasItem(c.getString(0), c.getInt(1),
                        c.getInt(2), c.getInt(3),
                        c.getString(4), c.getInt(5));
                keerthanasItemList.add(item);
                // Only the title list gets trimmed titles; the item keeps the title as stored.
                keerthanaTitleList.add(c.getString(0).trim());
                mDasaruIdList.add(c.getInt(2));
            }
            // Clean up the cursor
            c.close();
            db.close();
            dbHelper.close();

            // A new adapter is built on each reload instead of updating the old one, so the list
            // always shows the lists just built.
            listAdapter = new KeerthanaItemAdapter(this,
                    R.layout.keerthana_row, keerthanasItemList);
            favoriteListView.setAdapter(listAdapter);
        }
    }

    /**
     * Reloads using the search box's current text and whatever clause Utils.inClause holds at that
     * moment.
     */
    public void filterByCategory() {
        String title = ((EditText)findViewById(R.id.searchFavoriteKeerthanas)).getText().toString();
        String inClause = Utils.inClause;
        addItems(title, inClause);
    }

    public void onShowFilterOptions(View v) {
        Utils.chooseCategory(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorites_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_choose_category:
                onShowFilterOptions(item.getActionView());
                break;
            default:
                break;
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }
}
