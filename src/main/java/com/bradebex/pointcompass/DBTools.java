/*
 * SQLite helper for a single table, merh, holding places with a name, two coordinate texts, info
 * and a color. Rows go in through eisagogi_merous and come out through get_ola_ta_merh and
 * get_meros as string maps keyed by column name. Rows are removed one at a time or all at once.
 * ActivityMap reads them to draw markers.
 */
package com.bradebex.pointcompass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBTools extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "lista_merwn.db";
    /**
     * Raising this number makes onUpgrade run, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    DBTools(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // kodikos is INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves
        // it out. All other columns are TEXT, including platos and mikos.
        String CREATE_TABLE = "CREATE TABLE merh (kodikos INTEGER PRIMARY KEY, onoma_merous TEXT, platos TEXT, mikos TEXT, info TEXT, color TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String DELETE_TABLE = "DROP TABLE IF EXISTS " + "merh" ;
        db.execSQL(DELETE_TABLE);
        onCreate(db);
    }

    void eisagogi_merous(HashMap<String, String> entry)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // kodikos is not copied from entry, so each insert gets a new id. A missing key stores
        // NULL in that column.
        values.put("onoma_merous", entry.get("onoma_merous"));
        values.put("platos", entry.get("platos"));
        values.put("mikos", entry.get("mikos"));
        values.put("info", entry.get("info"));
        values.put("color", entry.get("color"));

        // Inserting Row
        db.insert("merh", null, values);
        // Closes the helper's connection, and the next getWritableDatabase call opens a new one.
        // The other writers leave it open.
        db.close();
    }

    void diagrafi_merous(String kodikos)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM merh WHERE kodikos=?";
        // The id is bound as a parameter, and an id with no matching row deletes nothing.
        db.execSQL(deleteQuery, new Object[]{String.valueOf(kodikos)});
    }

    void diagrafi_olon()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM merh";
        db.execSQL(deleteQuery);
    }

    ArrayList<HashMap<String, String>> get_ola_ta_merh()
    {
        ArrayList<HashMap<String, String>> tempMainList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM merh ORDER BY onoma_merous";
        Cursor c = db.rawQuery(selectQuery, null);
        // An empty table skips the loop and returns an empty list.
        if (c.moveToFirst())
        {
            do
            {
                HashMap<String, String> map = new HashMap<>();

                // getString(0) to getString(5) follow the column order of CREATE TABLE, which
                // SELECT * keeps.
                map.put("kodikos", c.getString(0));
                map.put("onoma_merous", c.getString(1));
                map.put("platos", c.getString(2));
                map.put("mikos", c.getString(3));
                map.put("info", c.getString(4));
                map.put("color", c.getString(5));
                tempMainList.add(map);
            }
            while (c.moveToNext());
        }
        c.close();
        return tempMainList;
    }

    /**
     * kodikos is the primary key, so at most one row matches. With no match, the map comes back
     * empty.
     */
    HashMap<String, String> get_meros(String kodikos)
    {
        // Map that stores meros data.
        HashMap<String, String> map = new HashMap<>();

        // SQLite database.
        SQLiteDatabase db = this.getReadableDatabase();
        // Query string.
        String selectQuery = "SELECT * FROM merh WHERE kodikos=?";
        // Cursor.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(kodikos)});

        // Move to first row.
        if (c.moveToFirst())
        {
            do
            {
                // Get stored data.
                map.put("kodikos", c.getString(0));
                map.put("onoma_merous", c.getString(1));
                map.put("platos", c.getString(2));
                map.put("mikos", c.getString(3));
                map.put("info", c.getString(4));
                map.put("color", c.getString(5));
            }
            // Move to new line.
            while (c.moveToNext());
        }
        c.close();
        // Return map.
        return map;
    }
}
