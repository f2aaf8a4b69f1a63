/*
 * Shows one dasaru, passed in by intent extras, as an expandable list. Group 0 holds the
 * reformatted intro text, and groups 1 to 6 hold keerthana titles for categories 0 to 5, each
 * header followed by its count. prepareListData fills the headers, the title lists and
 * keerthanasMap before the adapter is built, so onCreate must call it first. Tapping a title looks
 * up the dasaru name and opens KeerthanaDetailsActivity for that one keerthana. groupExpanded
 * tracks the open group, so the expand listener can close the previous group and the back key can
 * collapse before leaving.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DasaruDetailsActivity extends Activity {
    public ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    /**
     * Keyed by the full header text, count suffix included, so entries must be written after
     * addCountToTitle has rewritten the headers.
     */
    HashMap<String, List<String>> listDataChild;
    List<String> listDataChildCount;
    /**
     * Keyed by category number as a decimal string, "0" to "5"; the child click converts a group
     * position into this key.
     */
    HashMap<String, List<KeerthanasItem>> keerthanasMap;
    String name = "", editor = "", intro = "";
    int id = 0;
    /**
     * Position of the open group, or -1 when none is open.
     */
    private int groupExpanded = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_dasarudetails);

        if (getActionBar() != null) {
            getActionBar().show();
        }

        AdView mAdView = findViewById(R.id.adView2);
        mAdView.setVisibility(View.GONE);

        // get the listview
        expListView = findViewById(R.id.lvExp);
        expListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        // preparing list data
        prepareListData();

        // The adapter gets the header list and child map that prepareListData has just filled;
        // without that call both would still be null here.
        listAdapter = new ExpandableListAdapter(this,listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                boolean handled = true;

                // Group 0 is the intro, so group n maps to category n - 1; for example, group 3
                // reads key "2".
                String section = Integer.toString(groupPosition - 1);

                //expand intro row, don't show keerthanaDetail
                if (groupPosition != 0) {
                    List<KeerthanasItem> list = keerthanasMap.get(section);
                    KeerthanasItem item =  list.get(childPosition);
                    handled = false;

                    //start keerthanaDetailsActivity passing intent item
                    //todo: every child click is doing a DB query to obtain dasaru name, avoid this
                    DatabaseHelper dbHelper = new DatabaseHelper(v.getContext());
                    if(dbHelper.openDataBase()) {
                        SQLiteDatabase db = dbHelper.getReadableDatabase();

                        String select = new String("SELECT name FROM dasaru WHERE id=");
                        // addKeerthanas set item.dasaru_id_ from this activity's id, so every
                        // title in the list resolves to the same name.
                        select += Integer.toString(item.dasaru_id_);

                        Cursor c = db.rawQuery(select, null);
                        // If no dasaru row matches, dasaru_name keeps whatever value the item
                        // already had.
                        if (c.moveToNext()) {
                            item.dasaru_name = c.getString(0);
                        }
                        c.close();
                        db.close();
                    }

                    Context context = v.getContext();
                    ArrayList<String> keerthanaTitleList = new ArrayList<String>();
                    ArrayList<Integer> dasaruIdList = new ArrayList<Integer>();
                    Intent i = new Intent(context, KeerthanaDetailsActivity.class);
                    i.putExtra("dasaruTitle", item.dasaru_name);
                    i.putExtra("keerthanaTitle", item.title_);
                    i.putExtra("keerthanaTxt", item.txt_);
                    i.putExtra("keerthanaFav", item.isFavorite);
                    i.putExtra("keerthanaId", item.id_);
                    i.putExtra("keerthanaCategory", item.category_);
                    keerthanaTitleList.add(item.title_);
                    dasaruIdList.add(item.dasaru_id_);
                    i.putStringArrayListExtra("keerthanaTitleList", keerthanaTitleList);
                    i.putIntegerArrayListExtra("dasaruIdList", dasaruIdList);
                    // The lists carry just the tapped title and its dasaru id, so index 0 points
                    // at that single entry.
                    i.putExtra("index", 0);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.slide_in_left,	android.R.anim.slide_out_right);
                }

                // the intro row consumes the event, keerthana rows don't
                return handled;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previously open group keeps at most one group expanded at a time.
                if (groupExpanded != -1) {
                    expListView.collapseGroup(groupExpanded);
                }
                groupExpanded = groupPosition;
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Any collapse clears the marker, leaving -1 to mean that no group is open.
                groupExpanded = -1;
            }
        });

        TextView nameHeader = findViewById(R.id.dasaruNameHeader);
        // append adds the name after whatever text the layout already gives the header view.
        nameHeader.append(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open group; only when no group is open does it leave the screen.
        if (groupExpanded != -1){
            expListView.collapseGroup(groupExpanded);
            groupExpanded = -1;
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /*
	 * Preparing the list data
	 */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        keerthanasMap = new HashMap<String, List<KeerthanasItem>>();

        // The extras are read without a null check, so the launching intent is expected to supply
        // name, id, editor and intro.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        id = bundle.getInt("id");
        editor = bundle.getString("editor");
        intro = bundle.getString("intro");

        if (intro != null && intro.length() != 0) {
            // Each colon gets a following line break and each semicolon becomes a blank line, e.g.
            // "a:b;c" becomes "a:\nb\n\nc".
            intro = intro.replace(":", ":\n");
            intro = intro.replace(";", "\n\n");
            intro = intro.trim();

            //if intro.txt_ ends with nirgamana, let's remove that
            String remStr = new String("ನಿರ್ಗಮನ");
            if (intro.endsWith(remStr)) {
                // Since the text ends with the marker, lastIndexOf returns the start of that
                // trailing copy, and substring cuts off just the suffix.
                int end = intro.lastIndexOf(remStr);
                intro = intro.substring(0, end);
            }
            // Trims again because removing the suffix can leave trailing whitespace.
            intro = intro.trim();
        }

        // Adding header data
        listDataHeader.add("ಪರಿಚಯ");
        // With the intro header added just above, there are seven headers: index 0 is the intro
        // group, and indexes 1 to 6 match categories 0 to 5 in addCountToTitle and addKeerthanas.
        listDataHeader.add("ಕೀರ್ತನೆಗಳು");
        listDataHeader.add("ಉಗಭೋಗಗಳು");
        listDataHeader.add("ಮುಂಡಿಗೆಗಳು");
        listDataHeader.add("ಇತರೆ");
        listDataHeader.add("ದ್ವನಿಮುದ್ರಿತ ಕೃತಿಗಳು");
        listDataHeader.add("ಸುಳಾದಿಗಳು");

        // db related
        List<String> introList = new ArrayList<String>();
        // The intro group always gets exactly one child, even when intro is null or empty.
        introList.add(intro);
        listDataChild.put(listDataHeader.get(0), introList); // Header, Child data

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // When the database cannot be opened, the category headers get no counts and no child
        // lists.
        if(dbHelper.openDataBase()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            addCountToTitle(db);    //add (xx) to header titles like (ಇತರೆ) (6)
            // Must run after addCountToTitle, since it keys listDataChild by the counted header
            // text that the adapter will display.
            addKeerthanas(db);      //add keerthanas titles to the list header vise and keerthanas map

            db.close();
        }
    }

    /**
     * Runs one COUNT query per category 0 to 5 for this dasaru and appends the result to the
     * matching header; for example, a category with 6 rows gets " (6)" added.
     */
    private void addCountToTitle(SQLiteDatabase db) {
        //add number of items in each category; like Keerthanas (1000)
        for (int category = 0; category < 6; category++) {
            String select = new String("SELECT COUNT(*) FROM keerthanas WHERE dasaru_id=");
            select += Integer.toString(id) + " and category = " + category;
            Cursor c = db.rawQuery(select, null);
            // Stays 0 if the cursor yields no row.
            int count = 0;
            // loop thru the cursor to while moveToNext
            while (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();

            //header 0 is the "intro" record, hence category + 1
            String headerText = listDataHeader.get(category + 1);
            headerText += " (" + count + ")";
            listDataHeader.set(category + 1, headerText);
        }
    }

    /**
     * For each category 0 to 5, loads this dasaru's titles into fresh lists. The items go into
     * keerthanasMap under the category key, and the trimmed titles go into listDataChild under the
     * header text; an empty category still gets empty lists.
     */
    private void addKeerthanas(SQLiteDatabase db) {
        for (int category = 0; category < 6; category++) {
            String select = new String("SELECT title, id, category, favorite FROM keerthanas WHERE dasaru_id=");
            select += Integer.toString(id) + " and category = " + category;
            Cursor c = db.rawQuery(select, null);

            List<KeerthanasItem> keerthanasItemList = new ArrayList<KeerthanasItem>();
            List<String> keerthanaTitleList = new ArrayList<String>();
            // loop thru the cursor to while moveToNext
            while (c.moveToNext()) {
                // Column order is 0 title, 1 id, 2 category, 3 favorite; the dasaru id comes from
                // the activity rather than from the row.
                KeerthanasItem item = new KeerthanasItem(c.getString(0), c.getInt(1), id, c.getInt(2), "", c.getInt(3));
                keerthanasItemList.add(item);
                keerthanaTitleList.add(item.title_.trim()); //add item.title_ to title list (will be displayed in expandable list header)
            }
            c.close();

            String str = new String(Integer.toString(category));
            keerthanasMap.put(str, keerthanasItemList);
            listDataChild.put(listDataHeader.get(category + 1), keerthanaTitleList);
        }
    }
}
