/*
 * Builds and opens the app's SQLite database. The first time a writable handle is requested, the
 * framework calls onCreate, which replays the bundled SQL script one statement at a time.
 * createDataBase forces that first open and turns a SQLite failure into an IOException.
 * openDataBase reduces the outcome to a boolean, so callers need only that call before they query.
 */
package pro.pada.android.haridasa;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's writable database of dasaru and keerthanas. It is built on first use by running the
 * SQL script that ships in the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "haridasa.db";
    private static final String DB_SCRIPT = "haridasa.sql";
    private final Context mContext;

    public DatabaseHelper(Context context) {
        // Schema version 1 with the default cursor factory; onUpgrade runs only when this number
        // rises.
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    /**
     * Each statement of the script ends with a line that ends in ';'.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DB_SCRIPT), "UTF-8"));
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                statement.append(line).append('\n');
                // A statement may span several lines, so lines accumulate until one ends in ';'.
                // Any text after the last such line is never executed.
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            reader.close();
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so a read failure is rethrown as the
            // unchecked SQLException.
            throw new SQLException("Can't read " + DB_SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Makes sure the database exists, building it from the script on first use.
     */
    public void createDataBase() throws IOException {
        try {
            // Opening for writing triggers onCreate when the file does not exist yet; the handle
            // itself is not kept.
            getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public boolean openDataBase() {
        try {
            createDataBase();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
