/*
 * Keeps a SQLite table of app packages with their offer id, status flags and type, under table and
 * database names taken from Common, at schema version 2. Rows come from addData, which needs an
 * offer id and sets isOpen to 1, or from addOtherData, which sets the visit flag and resets a
 * preference. The other methods update rows by package name or offer id and read them back as
 * Databasehelp lists, a string map or a text dump. Each database method opens the writable
 * database itself. Readers pick columns by position, so they depend on the column order of
 * db_create.
 */
package com.tortavia.rozonline.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortavia.rozonline.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLitehalper extends SQLiteOpenHelper {
    /**
     * Most methods use table_name, but getDataFromDB, updateAppRc and getAppRecordbypackagename
     * use the table name passed in by the caller.
     */
    public static final String table_name = Common.table_name;
    public static final String database_name = Common.db_name;
    /**
     * A new install runs onCreate with isOpen already in the schema, and a database still at
     * version 1 runs through onUpgrade instead.
     */
    public static final int database_vir = 2;

    /**
     * These are column names. Methods whose parameters share a name, such as installstatus or
     * isapi, write SQLitehalper.installstatus to reach the column name and not the parameter.
     */
    static String id = "id";
    static String offerId = "offerId";
    static String packageName = "packageName";
    static String installstatus = "installstatus";
    static String groupId = "groupId";
    static String isapi = "isapi";
    static String isUninstall = "isUninstall";
    static String isOpen = "isOpen";
    static String isvisitopen = "isvisitopen";
    static String type = "type";


    /**
     * This column order fixes the indexes the readers use: offerId 1, packageName 2, installstatus
     * 3, isapi 4, groupId 5, isUninstall 6, isvisitopen 7, type 8, isOpen 9.
     */
    public static final String db_create =
            "CREATE TABLE IF NOT EXISTS " + table_name + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    offerId + " INTEGER," + packageName + " text," + installstatus + " INTEGER," + isapi + " INTEGER ," + groupId + " INTEGER ," + isUninstall + " INTEGER ," + isvisitopen + " INTEGER , " + type + " INTEGER ," + isOpen + " INTEGER )";

    public SQLitehalper(Context context) {
        super(context, database_name, null, database_vir);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(db_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds isOpen with default 0, so existing rows do not match the
        // isOpen= 1 filter in getDataFromDBForDisplayOpenAPP.
        if (oldVersion < 2) {
            db.execSQL(alter_db);
        }

    }
    static final String alter_db = "ALTER TABLE " + table_name + " ADD COLUMN isOpen INTEGER DEFAULT 0";

    /**
     * New offer rows start with isOpen 1, isUninstall 0 and isvisitopen 0. Nothing here prevents a
     * second row for the same package; CheckIsDataAlreadyInDBorNot tells whether one already
     * exists.
     */
    public void addData(int offerid, int installstatus, String packagename, int groupid, int isapi, int type) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(offerId, offerid);
        values.put(packageName, packagename);
        values.put(SQLitehalper.installstatus, installstatus);
        values.put(groupId, groupid);
        values.put(SQLitehalper.type, type);
        values.put(SQLitehalper.isapi, isapi);
        values.put(SQLitehalper.isOpen, 1);
        values.put(SQLitehalper.isUninstall, 0);
        values.put(SQLitehalper.isvisitopen, 0);

        database.insert(table_name, null, values);
        database.close();
    }

    /**
     * Rewrites the offer id, package, install status, group and type of every row with this
     * package name, and leaves isapi and the open, visit and uninstall flags as they are.
     */
    public void updateApp(int offerid, int installstatus, String packagename, int groupid, int type) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(offerId, offerid);
        values.put(SQLitehalper.packageName, packagename);
        values.put(SQLitehalper.installstatus, installstatus);
        values.put(SQLitehalper.groupId, groupid);
        values.put(SQLitehalper.type, type);

        // updating row
        db.update(table_name, values, SQLitehalper.packageName + " = ?",
                new String[]{packagename});

    }

    public boolean CheckIsDataAlreadyInDBorNot(String PackageName) {
        String Query = "SELECT * FROM " + table_name + " where packageName=?";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(Query, new String[]{PackageName.toString()});
        // Any matching row, even more than one, gives true.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    // Getting all rows of a table
    public ArrayList<Databasehelp> getDataFromDB(String tableName) {
        // Copies every row of the named table by column position. Columns 7 and 9, isvisitopen and
        // isOpen, are not copied. An exception ends the read and returns the rows added so far.
        ArrayList<Databasehelp> modelArrayList = new ArrayList<Databasehelp>();
        try {
            String selectQuery = "SELECT * FROM " + tableName;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // An empty table returns the empty list at once.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return modelArrayList;
            }
            if (cursor.moveToFirst()) {
                do {
                    Databasehelp model = new Databasehelp();
                    model.setOfferId(cursor.getInt(1));
                    model.setPackageName(cursor.getString(2));
                    model.setInstallstatus(cursor.getInt(3));
                    model.setIsapi(cursor.getInt(4));
                    model.setGroupId(cursor.getInt(5));
                    model.setIsUninstall(cursor.getInt(6));
                    model.setType(cursor.getInt(8));
                    modelArrayList.add(model);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return modelArrayList;
    }

    /**
     * Dumps a cursor as text: the column names, then one line per row, each value followed by " ][
     * ", with NULL shown as "null". Columns id and type with one row (4, 1) give "id ][ type ][
     * \n4 ][ 1 ][ \n". An empty cursor gives "". The cursor is left after its last row and is not
     * closed.
     */
    public String cursorToString(Cursor cursor) {
        String cursorString = "";
        if (cursor.moveToFirst()) {
            String[] columnNames = cursor.getColumnNames();
            for (String name : columnNames)
                cursorString += String.format("%s ][ ", name);
            cursorString += "\n";
            do {
                for (String name : columnNames) {
                    cursorString += String.format("%s ][ ",
                            cursor.getString(cursor.getColumnIndex(name)));
                }
                cursorString += "\n";
            } while (cursor.moveToNext());
        }
        return cursorString;
    }

    public void updateAppRc(String tableName, int installstatus, int isApi, String packageName, int isuninstall) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The three integers are written into the SQL text, while the package name is bound as a
        // parameter.
        String updateQuery = "Update " + tableName + " Set " + SQLitehalper.installstatus + " = " + installstatus + "," + SQLitehalper.isapi + "= " + isApi + "," + SQLitehalper.isUninstall + "= " + isuninstall + " where " + SQLitehalper.packageName + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(packageName)});
        db.close();

    }

    /**
     * With no match the map holds only ispackage = "no". Otherwise it holds "yes" plus the text of
     * columns 3 and 6. With several matching rows, later rows overwrite earlier ones, so the last
     * row's values are returned.
     */
    public HashMap<String, String> getAppRecordbypackagename(String tableName, String packageName) {
        HashMap<String, String> modelArrayList = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + tableName + " where packageName=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packageName)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            modelArrayList.put("ispackage", "no");
            return modelArrayList;
        }
        if (cursor.moveToFirst()) {
            do {
                modelArrayList.put("ispackage", "yes");
                modelArrayList.put("install_status", cursor.getString(3));
                modelArrayList.put("isUninstall", cursor.getString(6));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelArrayList;
    }

    public void updateAppAPistatus(int offerID) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Clears isapi on every row with this offer id. Rows from addOtherData have a NULL offerId
        // and never match.
        String updateQuery = "Update " + table_name + " Set " + SQLitehalper.isapi + " = 0 " + " where " + SQLitehalper.offerId + " = " + offerID;
        db.execSQL(updateQuery);
        db.close();

    }

    public void updateAppOpenStatus(int offerID) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Clearing isOpen takes the package out of getDataFromDBForDisplayOpenAPP.
        String updateQuery = "Update " + table_name + " Set " + SQLitehalper.isOpen + " = 0 " + " where " + SQLitehalper.offerId + " = " + offerID;
        db.execSQL(updateQuery);
        db.close();

    }

    public ArrayList<Databasehelp> getDataFromDBForDisplayOpenAPP() {
        ArrayList<Databasehelp> modelArrayList = new ArrayList<Databasehelp>();
        try {
            // Lists offer rows of type 1 that are still flagged open and not marked uninstalled,
            // filling only the package name of each model.
            String selectQuery = "SELECT packageName FROM " + table_name + " where type= 1 and isOpen= 1 and isUninstall!= 1";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
                return modelArrayList;
            }
            if (cursor.moveToFirst()) {
                do {
                    Databasehelp model = new Databasehelp();
                    model.setPackageName(cursor.getString(0));
                    modelArrayList.add(model);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return modelArrayList;
    }

    /**
     * Leaves offerId and groupId NULL and does not set isOpen, so these rows never match the
     * isOpen= 1 filter.
     */
    public void addOtherData(Context mContext, int installstatus, String packagename, int isapi, int isvisitopen, int type) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(packageName, packagename);
        values.put(SQLitehalper.installstatus, installstatus);
        values.put(SQLitehalper.isapi, isapi);
        values.put(SQLitehalper.isvisitopen, isvisitopen);
        values.put(SQLitehalper.type, type);
        values.put(SQLitehalper.isUninstall, 0);
        database.insert(table_name, null, values);
        database.close();
        // After the insert, sets last_timing in the Common.pref_name preferences back to 0 in
        // private mode; commit writes it synchronously.
        SharedPreferences pref = mContext.getSharedPreferences(Common.pref_name, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("last_timing", 0);
        editor.commit();

    }

    public ArrayList<Databasehelp> getDataFromDBForDisplayOpenOtherAPP() {
        ArrayList<Databasehelp> modelArrayList = new ArrayList<Databasehelp>();
        try {
            // Same pattern as the offer list, but for type 3 rows whose isvisitopen flag is still
            // 1.
            String selectQuery = "SELECT packageName FROM " + table_name + " where type= 3 and isvisitopen= 1 and isUninstall!= 1";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
                return modelArrayList;
            }
            if (cursor.moveToFirst()) {
                do {
                    Databasehelp model = new Databasehelp();
                    model.setPackageName(cursor.getString(0));
                    modelArrayList.add(model);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return modelArrayList;
    }

    public void updateOtherAppAPistatus(String packagename) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Clears isapi by package name, so it also reaches rows without an offer id.
        String updateQuery = "Update " + table_name + " Set " + SQLitehalper.isapi + " = 0 " + " where " + SQLitehalper.packageName + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(packagename)});
        db.close();

    }

    public void updateOtherAppOpenStatus(String packagename) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Clearing isvisitopen takes the package out of getDataFromDBForDisplayOpenOtherAPP.
        String updateQuery = "Update " + table_name + " Set " + SQLitehalper.isvisitopen + " = 0 " + " where " + SQLitehalper.packageName + " = ?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(packagename)});
        db.close();

    }

}
