/*
 * SQLiteOpenHelper opens or creates ads.db and calls onCreate only when the database is new, which
 * runs the six CREATE TABLE statements in turn. ACTIVE_ADS and PAUSED_ADS each hold bare ad ids.
 * ACTION_INFO, DAILY_ADS and ADS_SPECIAL_DATE have no key, so they accept repeated rows.
 */
package com.quabevel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local ad store that DataSource reads and writes. Every compared column is declared
 * INTEGER, so the ids and dates DataSource binds as text still match the stored numbers.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ads.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade, which changes nothing, so a new
	 * schema needs code there first.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * ID is the primary key, so one row exists per ad, and inserting an id already present fails
	 * on the constraint.
	 */
	private static final String CREATE_ADS = "CREATE TABLE ADS (ID INTEGER PRIMARY KEY, ADS_IMG_URL TEXT, "
			+ "METHOD INTEGER, STATUS INTEGER, TYPE INTEGER, PRIORITY INTEGER, DAILY_ADVERTISE_COUNT INTEGER, "
			+ "ACTION_METHOD_TYPE INTEGER, ACTION_METHOD_DATA TEXT, CAMPAIGN_START_DATE INTEGER, "
			+ "CAMPAIGN_END_DATE INTEGER, TITLE TEXT, DESCRIPTION TEXT, IS_SPONSORED INTEGER, "
			+ "HAS_SPECIAL_DATE INTEGER, INSTALLED_ADS_CONTENT INTEGER)";
	/**
	 * With ADS_ID as the primary key, an ad appears at most once in each of these two
	 * single-column tables.
	 */
	private static final String CREATE_ACTIVE_ADS = "CREATE TABLE ACTIVE_ADS (ADS_ID INTEGER PRIMARY KEY)";
	private static final String CREATE_PAUSED_ADS = "CREATE TABLE PAUSED_ADS (ADS_ID INTEGER PRIMARY KEY)";
	/**
	 * There is no key, so each action is its own row and the same ad and date may repeat.
	 */
	private static final String CREATE_ACTION_INFO = "CREATE TABLE ACTION_INFO (ADS_ID INTEGER, ADS_METHOD INTEGER, "
			+ "OPERATION_DATE INTEGER, ACTION_METHOD INTEGER, ADS_TYPE INTEGER)";
	// One row per impression; the rows of one ad and day are counted.
	private static final String CREATE_DAILY_ADS = "CREATE TABLE DAILY_ADS (ADS_ID INTEGER, OPERATION_DATE INTEGER)";
	// Only emptied by DataSource.clearDatabase; nothing writes it yet.
	private static final String CREATE_ADS_SPECIAL_DATE = "CREATE TABLE ADS_SPECIAL_DATE (ADS_ID INTEGER, "
			+ "SPECIAL_DATE INTEGER)";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ADS);
		db.execSQL(CREATE_ACTIVE_ADS);
		db.execSQL(CREATE_PAUSED_ADS);
		db.execSQL(CREATE_ACTION_INFO);
		db.execSQL(CREATE_DAILY_ADS);
		db.execSQL(CREATE_ADS_SPECIAL_DATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

}
