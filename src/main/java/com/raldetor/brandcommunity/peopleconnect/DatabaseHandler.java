/*
 * Keeps the signed-in user's mobile number and user id in a local SQLite table, CHECK_USER, which
 * has an auto-filled integer ID column. insertUser adds a row, getUser reads every row into
 * ModelUserDonor objects by column position, countUser returns the row count and deleteUnits
 * empties the table. Raising DATABASE_VERSION makes SQLiteOpenHelper run onUpgrade, which drops
 * and recreates the table, so stored rows do not survive a version change.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "blood_donation";

    // Users table name
    private static final String TABLE_CHECK_USER = "CHECK_USER";

    // Users Table Columns names
    private static final String ID = "ID";
    private static final String U_MOB = "U_MOB";
    private static final String U_ID = "U_ID";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // ID is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid and fills it on
        // each insert; insertUser never supplies it.
        String CREATE_CKECK_USER = "CREATE TABLE " + TABLE_CHECK_USER+ "("
                + ID + " INTEGER PRIMARY KEY ,"
                + U_MOB + " TEXT ,"
                + U_ID + " TEXT"
                + ")";
        db.execSQL(CREATE_CKECK_USER);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // CHECK_USER is dropped too, so that onCreate can create it again.
        db.execSQL("DROP TABLE IF EXISTS DONOR");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_USER);

        // Create tables again
        onCreate(db);
    }

    /**
     * Each call adds a new row, so repeated calls for the same user leave several rows. The
     * returned value is true whenever the method returns and does not come from the insert.
     */
    public boolean insertUser( String mob, String u_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(U_MOB, mob);
        values.put(U_ID, u_id);

        db.insert(TABLE_CHECK_USER, null, values);
        Log.e("Insert", "Insert" + values.toString());
        db.close(); // Closing database connection
        return true;

    }

    public List<ModelUserDonor> getUser() {
        List<ModelUserDonor> listUnits = new ArrayList<ModelUserDonor>();
        String selectQuery = "SELECT * FROM " + TABLE_CHECK_USER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ModelUserDonor quesModel = new ModelUserDonor();
                // Columns are read by position, which works because SELECT * returns them in the
                // order onCreate declares: ID, U_MOB, U_ID. Reordering the CREATE statement would
                // need these indexes changed too.
                quesModel.setId(cursor.getInt(0));
                quesModel.setMobile(cursor.getString(1));
                quesModel.setU_ID(cursor.getString(2));

                // Adding user to list
                listUnits.add(quesModel);

            } while (cursor.moveToNext());
        }
        Log.e("getUser", "=>" + cursor.toString());
        cursor.close();
        return listUnits;

    }

    public int countUser() {
        SQLiteDatabase db = this.getWritableDatabase();

        String count = "SELECT count(*) FROM " + TABLE_CHECK_USER;
        Cursor mcursor = db.rawQuery(count, null);
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and the result is 0 there.
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        return icount;
    }

    public void deleteUnits() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table. Without AUTOINCREMENT, SQLite picks the next
        // rowid as the current maximum plus one, so IDs start again at 1 after this.
        db.execSQL("delete from "+TABLE_CHECK_USER);

        db.close();
    }


}
