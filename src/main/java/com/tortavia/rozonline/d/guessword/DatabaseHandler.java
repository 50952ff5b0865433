/*
 * Creates and queries the version-1 "LogoGame" SQLite database, which has four tables: logos by
 * level, a single user settings row, Harfalma coin values by level, and Harfkaldir marker rows by
 * level. Each method opens the database itself and runs one insert, query or update. The sound
 * methods address the user row with id 1, which addUser creates in a new table. getUserSound
 * throws if that row is missing. updateUserSound reads the sound value through getUserSound and
 * then writes the flipped value back.
 */
package com.tortavia.rozonline.d.guessword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "LogoGame";

	private static final String TABLE_LOGOLAR_EN = "Logolar_en";
	private static final String KEY_LOGO_FILENAME = "logo_filename";
	private static final String KEY_LOGO_NAME = "logo_name";
	private static final String TABLE_USER="User";
	private static final String TABLE_HARFKALDIR="Harfkaldir";
	private static final String KEY_SOUND="sound";
	public static final String WEB_DIALOG_PARAM_ID = "id";

	/**
	 * These are the string values that updateUserSound writes into the integer sound column, where
	 * SQLite's column affinity stores them as 1 and 0.
	 */
	public static final String EVENT_PARAM_VALUE_YES = "1";
	public static final String EVENT_PARAM_VALUE_NO = "0";

	/**
	 * onCreate runs only when the database file does not exist yet, and onUpgrade is empty, so
	 * changed table definitions reach an existing database only with a higher version here and
	 * code in onUpgrade.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Holds one row per logo with its image file name, its display name and its level; getLogo
		// looks rows up by level.
		String CREATE_TABLE_LOGOLAR_EN = "CREATE TABLE " + TABLE_LOGOLAR_EN + "("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_LOGO_FILENAME + " TEXT,"
				+ KEY_LOGO_NAME + " TEXT,"
				+ "level INTEGER)";

		db.execSQL(CREATE_TABLE_LOGOLAR_EN);

		// Holds the coin, level and sound settings; the sound methods read and write the row whose
		// id is 1.
		String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER + "("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "coin INTEGER,"
				+ "level INTEGER,"
				+ "sound INTEGER)";

		db.execSQL(CREATE_TABLE_USER);

		// This table name appears only as a literal here and in getHarfAlma, so both places must
		// change together.
		String CREATE_TABLE_HARFALMA = "CREATE TABLE Harfalma("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "level INTEGER,"
				+ "coin INTEGER)";

		db.execSQL(CREATE_TABLE_HARFALMA);

		String CREATE_TABLE_HARFKALDIR = "CREATE TABLE " + TABLE_HARFKALDIR + "("
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "level INTEGER)";

		db.execSQL(CREATE_TABLE_HARFKALDIR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	// Adding new logo
	public void addLogoEN(Logo logo)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_LOGO_FILENAME, logo.getlogo_filename());
		values.put(KEY_LOGO_NAME, logo.getlogo_name());
		values.put("level", logo.getlevel());

		// Inserting Row
		db.insert(TABLE_LOGOLAR_EN, null, values);
		db.close(); // Closing database connection
	}

	// Adding new user
	public void addUser()
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Coin is left NULL, and sound starts at 1, the value that updateUserSound turns into 0.
		values.put("level", 1);
		values.put("sound", 1);

		// Inserting Row
		db.insert(TABLE_USER, null, values);
		db.close(); // Closing database connection
	}

	// Getting the logo of a level
	public Logo getLogo(int level)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		String levels=Integer.toString(level);
		// If several rows share the level, only the first row in the cursor becomes the Logo.
		Cursor cursor = db.query(TABLE_LOGOLAR_EN, new String[] { KEY_LOGO_FILENAME,
				KEY_LOGO_NAME, "level" }, "level=?",
				new String[] { levels }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		Logo logo = null;
		// An empty result leaves logo null. Column 2 is read as text and parsed, so level 3 comes
		// back as 3.
		if(cursor.getCount()>0)
			logo = new Logo(cursor.getString(0), cursor.getString(1), Integer.parseInt(cursor.getString(2)));

		db.close();
		cursor.close();

		return logo;
	}

	public int getUserSound()
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// If no row has id 1, moveToFirst leaves the cursor empty and getString throws.
		Cursor cursor = db.query(TABLE_USER, new String[] {KEY_SOUND}, "id=?",
				new String[] { "1" }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		int number = Integer.parseInt(cursor.getString(0));

		cursor.close();

		return number;
	}

	public void updateUserSound()
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Toggles the value: a stored 1 becomes "0", and any other value, such as 0, becomes "1".
		values.put(KEY_SOUND, (getUserSound()==1) ? EVENT_PARAM_VALUE_NO : EVENT_PARAM_VALUE_YES);

		db.update(TABLE_USER, values, "id = ?", new String[] {"1"});
	}

	// Getting harf alma
	public List<Integer> getHarfAlma(int level)
	{
		List<Integer> harfIDList = new ArrayList<Integer>();
         
		SQLiteDatabase db = this.getWritableDatabase();
        // Returns the coin value of each Harfalma row at this level in cursor order, or an empty
        // list when there are none.
        String selectQuery = "SELECT coin FROM Harfalma WHERE level = " + level;
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	harfIDList.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

		return harfIDList;
	}

	// Getting the ids of the logos
	public List<Integer> getLevel()
	{
		List<Integer> harfIDList = new ArrayList<Integer>();

		// Select All Query
		SQLiteDatabase db = this.getWritableDatabase();
		// A bare "WHERE level" keeps the rows whose level is non-zero and not NULL. Column 0 of
		// SELECT * is id, so the list holds logo ids.
		String selectQuery = "SELECT * FROM Logolar_en WHERE level";
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				harfIDList.add(Integer.parseInt(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return harfIDList;
	}

	public void addHarfKaldir(int level)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Every call adds another row, so getHarfKaldir for that level goes up by one.
		values.put("level", level);

		// Inserting Row
		db.insert(TABLE_HARFKALDIR, null, values);
	}

	public int getHarfKaldir(int level)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		String levels=Integer.toString(level);
		Cursor cursor = db.query(TABLE_HARFKALDIR, new String[] { "id" }, "level=?",
				new String[] { levels }, null, null, null, null);

		// The result is the number of marker rows at this level, which is 0 when there are none.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

}
