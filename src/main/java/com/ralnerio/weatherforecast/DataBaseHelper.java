/*
 * Stores daily forecast rows in a local SQLite table and reads them back by row id. The
 * constructor creates the nested open helper and opens a writable database right away, so the
 * table exists before any insert or query. The caller owns the row ids: insertData stores whatever
 * id it is given, and getotherweathers selects every row with that id. Nothing deletes rows, so
 * repeated inserts with the same id pile up as duplicates.
 */
package com.ralnerio.weatherforecast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper {

    private final static String TAG = DataBaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "Setweather.db";
    private static final String TABLE_NAME = "weatherTable";

    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase database;
    private DatabaseOpenHelper openHelper;

    private static final String WEATHER_ID="_id";
    private static final String DT="dt";
    private static final String MAX1="max1";
    private static final String MIN1="min1";
    private static final String ICON1="icon1";



    /**
     * Opening the writable database here runs DatabaseOpenHelper.onCreate on first use, so callers
     * can insert or query as soon as construction returns.
     */
    public DataBaseHelper(Context aContext) {

        openHelper = new DatabaseOpenHelper(aContext);
        database = openHelper.getWritableDatabase();
    }

    /**
     * All five values are stored as TEXT. The id is not unique, so calling this twice with "1"
     * leaves two rows with _id "1".
     */
    public void insertData(String weather_ID, String dt, String max1,String min1,String icon1) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(WEATHER_ID,weather_ID);
        initialValues.put(DT,dt);
        initialValues.put(MAX1,max1);
        initialValues.put(MIN1,min1);
        initialValues.put(ICON1,icon1);
        this.database.insert(TABLE_NAME, null, initialValues);
    }



    /**
     * The id is quoted so it is compared as text with the TEXT column; 2 gives WHERE _id = '2'.
     * The caller must close the returned cursor.
     */
    public Cursor getotherweathers(Integer id){

        String query = "SELECT * FROM " + TABLE_NAME +
                " WHERE " +  WEATHER_ID + " = " + "'" + id + "'";
        Log.d(TAG, "getAllData SQL: " + query);
        return this.database.rawQuery(query, null );
    }


    private class DatabaseOpenHelper extends SQLiteOpenHelper {


        public DatabaseOpenHelper(Context aContext) {
            super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String sql = "CREATE TABLE "  + TABLE_NAME +
                    "( " +  WEATHER_ID + " TEXT" + ", "
                    + DT + " TEXT" + ", "
                    + MAX1 + " TEXT" + ", "
                    + MIN1 + " TEXT" + ", "
                    + ICON1 + " TEXT )";

            Log.d(TAG, "onCreate SQL: " + sql);
            sqLiteDatabase.execSQL(sql);

        }


        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            Log.d(TAG, "onUpgrade SQL: " + sql);

            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
        }



    }


}
