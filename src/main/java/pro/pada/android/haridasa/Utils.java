/*
 * Holds static helpers shared by several activities. A category dialog records its checkbox states
 * and turns them into a comma-separated list in inClause. It then calls filterByCategory on the
 * calling activity. Theme handling keeps the chosen index in sTheme, stores it in
 * SharedPreferences under "themeIndex" and applies it by restarting the activity. The remaining
 * methods open the database to look up a dasaru name or a keerthana's favorite flag, and read or
 * write int preferences in the same preference file.
 */
package pro.pada.android.haridasa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Utils {
	
	/**
	 * Replaced with a freshly built list each time Filter is pressed.
	 */
	static String inClause = new String("0, 1, 2, 3, 0, 5");
	/**
	 * These are static, so checkbox choices stay in place across openings of the dialog for the
	 * life of the process.
	 */
	static final boolean[] checkedItems = {true, true, true, true, true, true};	
	
	@SuppressLint("NewApi")
	public static void chooseCategory(final Activity context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		
		builder.setTitle("Choose category:")
		.setNegativeButton("Cancel", null)
		.setPositiveButton("Filter", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Build the list of selected categories (4 is skipped) and filter the keerthanas by it
		    	inClause = "";
				// With all boxes checked the result is "0,1,2,3,5", and with none checked it is an
				// empty string.
				for (int i = 0; i < checkedItems.length; i++)
				{
					if (checkedItems[i] == true && i != 4)
					{
						if (inClause.length() != 0)
						{
							inClause += ",";
						}
						inClause += Integer.toString(i);
					}
				}    
				// Only these three activity types are asked to refilter, and for any other
				// Activity only inClause changes.
				if (context instanceof AllKeerthanasActivity)
				{
					((AllKeerthanasActivity) context).filterByCategory();
				}
				else if (context instanceof OfflineKeerthanasActivity)
				{
					((OfflineKeerthanasActivity) context).filterByCategory();
				}
				else if (context instanceof FavoriteKeerthanasActivity)
				{
					((FavoriteKeerthanasActivity) context).filterByCategory();
				}							
		    }
		}

		).setCancelable(false)
		.setMultiChoiceItems(R.array.filtersarray, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which,
		                boolean isChecked) {
		            // which is the position of the tapped item in filtersarray and indexes the
		            // matching flag.
		            checkedItems[which] = isChecked;
		        }
		});
		
		AlertDialog dialog = builder.create();
	    dialog.show();
	}


	/**
	 * The current theme index, loaded from preferences when an activity is created and updated
	 * when a theme is picked.
	 */
	static private int sTheme;
	public final static int THEME_DEFAULT = 0;
	public final static int THEME_WHITE = 1;
	public final static int THEME_BLUE = 2;
	
	
	/**
	 * Records the theme, then finishes the activity and starts a new instance of the same class
	 * with a fade so it is recreated under the new theme.
	 */
	public static void changeToTheme(Activity activity, int theme) 
	{ 
	   sTheme = theme; 
	   activity.finish(); 
	   activity.startActivity(new Intent(activity, activity.getClass())); 
	   activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	} 
	
	/** Set the theme of the activity, according to the saved preference. */ 
	public static void onActivityCreateSetTheme(Activity activity){ 
	   // The platform applies setTheme only if it is called before the activity's views are
	   // created.
	   sTheme = themeIndex(activity);        

	   switch (sTheme) 
	   { 
	   // THEME_DEFAULT (0) and any unknown index fall through to Theme_White, while a saved 2
	   // selects Theme_Blue.
	   default:
	   case THEME_WHITE:
		      activity.setTheme(R.style.Theme_White);
		      break;		 
	   case THEME_BLUE: 
		      activity.setTheme(R.style.Theme_Blue);
		      break;		      
	   } 
	} 
	
	@SuppressLint("NewApi")
	public static void chooseTheme(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		builder.setInverseBackgroundForced(true);
		
		builder.setTitle("ಅಂಗಿ ಬದಲಾಯಿಸು:")
		.setSingleChoiceItems(R.array.themesarray, Utils.sTheme, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				Utils.sTheme = which;
				Utils.changeToTheme(context, Utils.sTheme);
				// startActivity does not create the new activity at once, and commit writes
				// synchronously, so the index is stored before the restarted activity reads it.
				Utils.saveThemeIndex(which, context);
				dialog.dismiss();				
			}
		}
		);		
		
		AlertDialog dialog = builder.create();
	    dialog.show();
	}	 
	
	public static int themeIndex(Context c)
	{
		// Returns THEME_DEFAULT when no theme has ever been saved.
		SharedPreferences sPref = c.getSharedPreferences("pro.pada.android.haridasa", Context.MODE_PRIVATE);
		return sPref.getInt("themeIndex", THEME_DEFAULT);
	}

	public static void saveThemeIndex(int theme, Context c)
	{
		SharedPreferences sPref = c.getSharedPreferences("pro.pada.android.haridasa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt("themeIndex", theme);
		editor.commit();
	}	
	
	/**
	 * Returns an empty string when the database cannot be opened or no row has this id, and it
	 * closes both the cursor and the database after the lookup.
	 */
	public static String getDasaruName(Context context, int dasaru_id){
		String dasaru_name = "";
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		if (dbHelper.openDataBase())
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase(); 
			String select = new String("SELECT name FROM dasaru WHERE id=");
			select += Integer.toString(dasaru_id);
			Cursor c = db.rawQuery(select, null);		
		
			if (c.moveToNext())
			{
				dasaru_name = c.getString(0);
			}
			c.close();
			db.close();
		}
		return dasaru_name;
	}
	
	/**
	 * The row must match both id and category, and only a favorite value of exactly 1 gives true,
	 * so a missing row or a failed open gives false.
	 */
	public static boolean isFavoriteKeerthana(Context context, int keerthanaId, int category){
		
		int fav = 0;
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		if (dbHelper.openDataBase())
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase(); 
			String select = new String("SELECT favorite FROM keerthanas WHERE id=");
			select += Integer.toString(keerthanaId);
			select += " and category = ";
			select += Integer.toString(category);
			Cursor c = db.rawQuery(select, null);		
		
			if (c.moveToNext())
			{
				fav = c.getInt(0);
			}
			c.close();
			db.close();
		}
		
		if (fav == 1)
		{
			return true;			
		}
		else
		{
			return false;			
		}
	}	
	
	
	public static int getIndexFromPref(String keyName, Context c)
	{
		SharedPreferences sPref = c.getSharedPreferences("pro.pada.android.haridasa", Context.MODE_PRIVATE);
		// Keys that have never been saved read as 0.
		return sPref.getInt(keyName, 0);
	}

	public static void saveIndexToPref(int index, String keyName, Context c)
	{
		SharedPreferences sPref = c.getSharedPreferences("pro.pada.android.haridasa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt(keyName, index);
		// commit writes synchronously, so a later getIndexFromPref sees the new value.
		editor.commit();
	}	
}
