/*
 * Lists keerthanas stored in the local database, filtered by a title prefix typed into a search
 * box and optionally by a category list taken from Utils.inClause. addItems reruns the query,
 * rebuilds three index-aligned lists and sets a new adapter. A tap sends the chosen item's fields,
 * the full title and dasaru-id lists and its position to KeerthanaDetailsActivity. The tapped
 * position is saved to preferences. onResume reloads with the last search string and selects the
 * row just above the saved one.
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

public class OfflineKeerthanasActivity extends Activity
{
    /**
     * These three lists share indices: position n in the list view is item n, title n and dasaru
     * id n.
     */
    List<KeerthanasItem> keerthanasItemList = null;
    ArrayList<String> keerthanaTitleList = null;
    ListView offlineListView = null;
    ArrayList<Integer> mDasaruIdList = null;
    KeerthanasItem currItem = null;

    KeerthanaItemAdapter listAdapter = null;

    /**
     * Kept so onResume can repeat the last query after returning from the details screen.
     */
    private String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_offlinekeerthanas);

        if (getActionBar() != null)
        {
            getActionBar().show();

            String title =
                    "    " +
                            getResources().getString(R.string.offlineKeerthanas);

            getActionBar().setTitle(title);

            getActionBar().setIcon(R.drawable.watermark);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActionBar().setHomeAsUpIndicator(R.drawable.back);
            }
        }

        // Hide the ads
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        offlineListView = findViewById(R.id.offlineListView);

        // Empty title and empty category list: every row with text is listed, with no category
        // filter.
        addItems("", "");

        EditText lineedit = findViewById(R.id.searchOfflineKeerthanas);

        lineedit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                searchString = s.toString();
                // Every edit re-queries the database with the new prefix and the current category
                // list.
                addItems(s.toString(), Utils.inClause);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        offlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(300);
                view.startAnimation(alphaAnimation);
                Context context = view.getContext();

                // Position indexes keerthanasItemList directly; this holds because the current
                // adapter was built from this same list.
                currItem = keerthanasItemList.get(position);
                currItem.dasaru_name = Utils.getDasaruName(context, currItem.dasaru_id_);
                Intent i = new Intent(context, KeerthanaDetailsActivity.class);

                i.putExtra("dasaruTitle", currItem.dasaru_name);
                i.putExtra("keerthanaTitle", currItem.title_);
                i.putExtra("keerthanaTxt", currItem.txt_);
                i.putExtra("keerthanaFav", currItem.isFavorite);
                i.putExtra("keerthanaId", currItem.id_);
                i.putExtra("keerthanaCategory", currItem.category_);
                // The parallel title and dasaru-id lists plus the index let the details screen
                // find neighbouring entries.
                i.putStringArrayListExtra("keerthanaTitleList", keerthanaTitleList);
                i.putIntegerArrayListExtra("dasaruIdList", mDasaruIdList);
                i.putExtra("index",position);

                // Saved under this activity's class name so onResume can restore the scroll
                // position.
                Utils.saveIndexToPref(position, getLocalClassName(), context);

                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    // Enable the custom animation on the back restore
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Re-runs the query so the list reflects the current search text and category selection.
        addItems(searchString, Utils.inClause);

        int prevIndex = Utils.getIndexFromPref(getLocalClassName(), this);

        //
        // Restore the focus
        //
        if (prevIndex > 0)
        {
            // Moves the selection one row up; a saved index of 5 selects row 4, while 0 stays at
            // 0.
            prevIndex--;
        }

        // Skips restoring when the saved index is past the end, for example when the current
        // filter returns fewer rows.
        if (prevIndex >= 0 && prevIndex < offlineListView.getCount())
        {
            offlineListView.setSelection(prevIndex);
        }
    }
    
    private void addItems(String title, String inClause)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        if (dbHelper.openDataBase())
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Rows with null text are excluded; the title is matched as a prefix through the bound
            // LIKE argument.
            String select = new String("SELECT title, id, dasaru_id, category, txt, favorite FROM keerthanas WHERE txt is not null and title like ?");
            //
            // If we have a valid list
            //

            if (inClause != null && inClause.length() != 0)
            {
                // Restricts categories to the listed values, for example "1,4" yields "category IN
                // (1,4)".
                select += " and category IN (";
                select += Utils.inClause;
                select += ")";
            }

            Cursor c = db.rawQuery(select, new String[] { title + "%" });
            // Fresh lists are created on every call, so a click always reads the lists behind the
            // adapter being shown.
            keerthanasItemList = new ArrayList<KeerthanasItem>();
            keerthanaTitleList = new ArrayList<String>();
            mDasaruIdList = new ArrayList<Integer>();

            while (c.moveToNext())
            {
                KeerthanasItem item = new KeerthanasItem(c.getString(0),
                        c.getInt(1),
                        c.getInt(2),  // dasaru id
                        c.getInt(3),
                        c.getString(4),
                        c.getInt(5));

                keerthanasItemList.add(item);
                keerthanaTitleList.add(c.getString(0).trim());
                mDasaruIdList.add(c.getInt(2));
            }

            c.close();
            db.close();
            dbHelper.close();

            // A new adapter is set on every successful query; if the database can't be opened, the
            // old lists and adapter stay in place.
            listAdapter = new KeerthanaItemAdapter(this,
                    R.layout.keerthana_row,
                    keerthanasItemList);

            offlineListView.setAdapter(listAdapter);
        }
    }

    ////////////
    ////////////    Filter based on the stored category
    ////////////
    public void filterByCategory()
    {
        // Combines the current search box text with the stored category list and reloads the list.
        String  title       = ((EditText) findViewById(R.id.searchOfflineKeerthanas)).getText().toString();
        String  inClause    = Utils.inClause;

        addItems(title, inClause);
    }
    ///////////////////////////////////////////////////
    //
    //  Call chooseCategory to pick the categories to show
    //
    ///////////////////////////////////////////////////
    public void onShowFilterOptions(View v)
    {
        Utils.chooseCategory(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items
        getMenuInflater().inflate(R.menu.favorites_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here.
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
        return true;
    }
}
