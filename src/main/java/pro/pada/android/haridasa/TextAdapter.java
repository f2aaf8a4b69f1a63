/*
 * Shows a fixed set of Kannada letters as clickable items, and tapping one loads matching dasaru
 * into a ListView. Each row is a TextView holding a ClickableChar span. The span's click handler
 * puts the letter into the EditText and prepares the database through the shared DatabaseHelper.
 * It then queries for dasaru whose name starts with that letter, turns the rows into DasaruItem
 * objects and installs a new DasaruItemAdapter on the ListView.
 */
package pro.pada.android.haridasa;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.io.IOException;

public class TextAdapter extends BaseAdapter
{	
	/**
	 * Receives a new adapter with the query results on every letter tap.
	 */
	public ListView dasaslistview = null;
	DatabaseHelper mDbHelper = null;
	EditText mEditText = null;
	
	/**
	 * The click handler uses all three arguments later, and one database helper serves every tap.
	 */
	public TextAdapter(Context c, ListView listView, EditText editText) { 
		mContext = c;
		dasaslistview = listView;
		mEditText = editText;
		mDbHelper = new DatabaseHelper(mContext);
	}	
	
	/**
	 * One item per letter, so getCount is 22 and getItem expects positions 0 to 21.
	 */
	private String[] alphas = {"ಅ", "ಇ", "ಉ", "ಐ", "ಓ", "ಕ", "ಗ", "ಚ", "ಜ", "ತ", "ನ", "ಪ", "ಬ", "ಭ", "ಮ", "ಯ", "ರ", "ಲ", "ವ", "ಶ", "ಸ", "ಹ"};
	
	public int getCount() {
		return alphas.length;
	}

	public Object getItem(int position) {
		return alphas[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView aTextView;
	
		if (convertView == null)
		{
			aTextView = new TextView(mContext);
		} else {
			// A recycled view is assumed to be a TextView created by this method.
			aTextView = (TextView) convertView;
		}		
		
		String aString = alphas[position];
		SpannableString sStr = new SpannableString(aString); 
		int len = aString.length();
		// The span covers the whole letter, so a tap anywhere on it reaches ClickableChar.onClick.
		sStr.setSpan(new ClickableChar(aString, mEditText), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 			
		aTextView.setGravity(Gravity.CENTER);
		aTextView.setTextColor(Color.MAGENTA);
		aTextView.setShadowLayer(15.0F, -3.0F, 3.0F, Color.GRAY);
		
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
		aTextView.setMovementMethod(LinkMovementMethod.getInstance());
		aTextView.setText(sStr, BufferType.SPANNABLE);
		
		aTextView.setTextSize(23);
		aTextView.setPadding(4, 10, 4, 10);
		aTextView.setBackgroundColor(Color.TRANSPARENT); //clear
		aTextView.setText(sStr);

		return aTextView;
	}

	private class ClickableChar extends ClickableSpan
	{
		String text = null;
		EditText mEditText = null;
		
		public ClickableChar(String s, EditText editText){
			super();
			text = s;
			mEditText = editText;			
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			if (Utils.themeIndex(mContext) == Utils.THEME_DEFAULT)
			{
				ds.setColor(Color.CYAN);
			}
			else
			{
				ds.setColor(Color.CYAN);
			}
			ds.setShadowLayer(15.0F, -3.0F, 3.0F, Color.DKGRAY);
			ds.setUnderlineText(true);
		}		
	       
	    /**
	     * An IOException from createDataBase is only printed, and the query below still runs.
	     */
	    public void onClick(View widget) 
	    {	
	    	try {
	    		mDbHelper.createDataBase();	    		
	    	}catch (IOException ioe){
	    		ioe.printStackTrace();
	    	}	
	    	mEditText.setText(text);	
	    	// Selecting the letter means the next typed text replaces it.
	    	mEditText.selectAll();
	    	
	    	SQLiteDatabase db = mDbHelper.getReadableDatabase();	    	
			// The trailing % makes LIKE match names that begin with the tapped letter, so tapping
			// "ಕ" selects names starting with "ಕ".
			String select = "SELECT name, id, sampadakaru, intro FROM dasaru WHERE name like '" + text +  "%'";
			Cursor c = db.rawQuery(select, null);
								
			// The array is sized from the cursor's row count, so each row fills the next slot in
			// query order.
			DasaruItem dasaruList[] = new DasaruItem[c.getCount()];
			int i = 0;
			while (c.moveToNext())
			{
				DasaruItem item = new DasaruItem(c.getString(0), 
											c.getInt(1),
											c.getString(2),
											c.getString(3));
				dasaruList[i] = item;
				i++;
				
			}	    	
			c.close();
			DasaruItemAdapter adapter = new DasaruItemAdapter(mContext, R.layout.dasa_row , dasaruList);
			dasaslistview.setAdapter(adapter);			
		}       
	}
	public Context mContext;	
	
	public ArrayAdapter<String> listAdapter;
}
