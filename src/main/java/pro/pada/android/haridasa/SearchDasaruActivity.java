/*
 * Searches dasaru by name prefix. Each change to the search box opens the database, queries the
 * dasaru table, fills an array of DasaruItem and sets a new DasaruItemAdapter on the list. Tapping
 * a row reads its DasaruItem from the text view's tag and opens DasaruDetailsActivity with the
 * name, id, editor and intro. A TextAdapter grid is given the list and search box. Whether that
 * grid shows is stored in shared preferences under "showGridView" and toggled from the menu.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class SearchDasaruActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_searchdasaru);

        if (getActionBar() != null)
        {
            getActionBar().show();
            getActionBar().setTitle("    " + getResources().getString(R.string.searchDasaru));
        }

        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        ToggleButton toggleButton = findViewById(R.id.showAlphaGrid);
        // The toggle button is hidden; grid visibility is switched from the action bar menu
        // instead.
        toggleButton.setVisibility(View.GONE);

        ListView dasasListView = findViewById(R.id.dasasListView);
        dasasListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        dasasListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Context context = view.getContext();
                TextView textViewItem = view.findViewById(R.id.dasaruItemTextView);
                // The row's data is taken from the tag on its text view, so the adapter must have
                // set that tag.
                DasaruItem item = (DasaruItem) textViewItem.getTag();

                Intent i = new Intent(context, DasaruDetailsActivity.class);

                i.putExtra("name",      item.name_);
                i.putExtra("id",        item.id_);
                i.putExtra("editor",    item.editor_);
                i.putExtra("intro",     item.intro_);

                startActivity(i);
                SearchDasaruActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        EditText lineedit = findViewById(R.id.searchDasaruEdit);

        lineedit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                String searchStr = "";
                if (s.toString().length() > 0)
                {
                    searchStr = s.toString();
                }

                ListView dasasListView = findViewById(R.id.dasasListView);

                DatabaseHelper dbHelper = new DatabaseHelper(dasasListView.getContext());
                try
                {
                    // A failure here is only printed; the query below still runs against whatever
                    // database opening returns.
                    dbHelper.createDataBase();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }

                SQLiteDatabase db = dbHelper.getReadableDatabase();

                String select = "SELECT name, id, sampadakaru, intro FROM dasaru WHERE name like ?";

                // The search text becomes a prefix pattern, so an empty box lists every dasaru.
                Cursor c =db.rawQuery(select, new String[] { searchStr + "%" });

                // The array is sized from the cursor count, so each row gets exactly one slot.
                DasaruItem[] dasaruList = new DasaruItem[c.getCount()];
                int i = 0;

                while (c.moveToNext())
                {
                    DasaruItem item = new DasaruItem(
                            c.getString(0),
                            c.getInt(1),
                            c.getString(2),
                            c.getString(3));

                    dasaruList[i] = item;
                    i++;
                }
                c.close();
                db.close();

                DasaruItemAdapter adapter = new DasaruItemAdapter(dasasListView.getContext(), R.layout.dasa_row,  dasaruList);
                dasasListView.setAdapter(adapter);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        TextAdapter textadapter;
        GridView gridview = findViewById(R.id.gridview);

        // The grid receives the list view and search box, so it can drive the search from the
        // alphabet grid.
        textadapter = new TextAdapter(this, dasasListView, lineedit);
        gridview.setAdapter(textadapter);

        // Setting the text triggers the watcher above, which fills the list with every dasaru on
        // start.
        lineedit.setText("");

        // Set the visibility of the gridview
        setGridViewVisibility(loadPref());
    }

    ////////////////
    ////////////////  Hide or show the alphabet grid view
    ////////////////
    public void showHideGridViewToggleClicked(View v)
    {
        GridView gridview = findViewById(R.id.gridview);

        boolean visibility = true;

        // isShown is also false when a parent view is hidden, in which case the grid gets switched
        // on.
        if (gridview.isShown())
        {
            visibility = false;
        }

        setGridViewVisibility(visibility);
        
        // Must run after setGridViewVisibility, because savePref stores the grid's visibility as
        // it is now.
        savePref();
    }

    // Enable the custom animation on the back restore
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Keep the soft keyboard hidden when the activity resumes

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private boolean loadPref()
    {
        SharedPreferences sPref = this.getSharedPreferences("pro.pada.android.haridasa", MODE_PRIVATE);
        // With no stored value the grid is shown.
        return sPref.getBoolean("showGridView", true);
    }

    private void savePref()
    {
        SharedPreferences sPref = this.getSharedPreferences("pro.pada.android.haridasa", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sPref.edit();

        GridView gridview = findViewById(R.id.gridview);

        prefEditor.putBoolean("showGridView", gridview.isShown());
        // commit writes synchronously, so the value is stored before this method returns.
        prefEditor.commit();
    }

    private void setGridViewVisibility(boolean isVisible)
    {
        GridView gridview = findViewById(R.id.gridview);

        View divider      = findViewById(R.id.divider);

        // The divider is shown or hidden together with the grid, so it never shows alone.
        if (isVisible)
        {
            gridview.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        else
        {
            gridview.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /** Called when creating options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.search_dasaru_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_show_alpha_grid:
                // The menu item toggles the grid and saves the new state.
                showHideGridViewToggleClicked(item.getActionView());
                    break;

            default:
                break;

        }
        return true;
    }

}
