/*
 * Keeps one SQLite database shared by every instance through static fields, opened by a helper
 * with a single transaction that stays open from openDataSource until closeDataSource commits it.
 * instanceDataSource builds an instance and opens it, so every read and write below runs inside
 * that shared transaction and relies on the static database being set first. SQL text, table names
 * and column lists come from string resources. Write methods bind model fields into compiled
 * statements, with nulls replaced by 0 or an empty string. Read methods map cursor rows to models
 * by column name. Most failures are rethrown as DBException.
 */
package com.quabevel.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.ActionInfoModelArrayList;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class DataSource {

	/**
	 * Shared by all instances and set only in openDataSource; every query method uses it directly,
	 * so an instance must be opened before any other call.
	 */
	private static SQLiteDatabase database;

	/**
	 * Shared helper; the constructor swaps it only while no database is open, so the open database
	 * is always closed by the helper that opened it.
	 */
	private static SQLiteHelper helper;
	/**
	 * True on API 11 and above, where SQLiteStatement.executeUpdateDelete exists; the two clear
	 * methods pick it or execute() from this flag.
	 */
	private boolean isGreaterVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Volatile because instanceDataSource reads it outside any lock, while open and close change
	 * it under the helper's lock.
	 */
	private static volatile boolean isOpen = false;

	/**
	 * Source of the SQL strings and column-name arrays used by every query and mapper.
	 */
	private Resources resources;

	private DataSource(Context context) {
		// A new shared helper is made only while no database is open; an open one is closed
		// through the helper that opened it.
		if (!isOpen)
			helper = new SQLiteHelper(context);		
		resources = context.getResources();		
	}

	/**
	 * Both branches build and open an instance. The lock only covers the case where nothing is
	 * open yet. When a database is already open, the new instance keeps the existing helper, and
	 * its openDataSource does nothing. It therefore works inside the same transaction as every
	 * other instance.
	 */
	public static DataSource instanceDataSource(Context context) {
		DataSource dataSource;
		synchronized (DataSource.class) {
			if (!isOpen) {
				dataSource = new DataSource(context);
				dataSource.openDataSource();
				return dataSource;
			}
		}
		dataSource = new DataSource(context);
		dataSource.openDataSource();
		return dataSource;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Opening and beginning the transaction happen under the helper's lock, with the flag set
	 * last. Because of this, a second call, or a call from another instance, finds isOpen true and
	 * does not start a nested transaction.
	 */
	public void openDataSource() throws SQLException {
		synchronized (helper) {
			if (!isOpen) {
				database = helper.getWritableDatabase();
				database.beginTransaction();
				isOpen = true;
			}
		}
	}

	/**
	 * Marks the transaction successful unconditionally before ending it, so all writes since
	 * openDataSource are committed together. A call while nothing is open does nothing.
	 */
	public void closeDataSource() throws SQLException {
		synchronized (helper) {
			if (isOpen) {
				database.setTransactionSuccessful();
				database.endTransaction();
				// Closing the helper also closes the database. Clearing the flag afterwards lets
				// the next instanceDataSource call create a fresh helper.
				helper.close();
				isOpen = false;
			}
		}
	}

	/**
	 * Empties the paused and active id tables, then writes each ad into the ads table. Each id is
	 * then added to the paused or active table according to its status. Ads with any other status
	 * are stored but not listed or counted. For example, statuses active, paused, active give a
	 * return of 2. A failed id insert aborts the loop with DBException, leaving earlier rows
	 * inside the still-open transaction.
	 */
	public int saveAds(ArrayList<LocalAdvertismentModel> localAdvertismentModels) throws DBException {
		int activeAdsCount = 0;		
		if(localAdvertismentModels != null){
			clearPausedAds();
			clearActiveAds();
		}

		for (LocalAdvertismentModel localAdvertismentModel : localAdvertismentModels) {
			if (!mergeAds(localAdvertismentModel))
				continue;
			if (localAdvertismentModel.getAdvertismentModel().getStatus() == BusinessConstants.STATUS_PAUSED) {
				if (!mergePausedAds(localAdvertismentModel.getAdvertismentModel().getId())) {
					throw new DBException();
				}
			}
			else
				if (localAdvertismentModel.getAdvertismentModel().getStatus() == BusinessConstants.STATUS_ACTIVE) {
					if (!mergeActiveAds(localAdvertismentModel.getAdvertismentModel().getId())) {
						throw new DBException("saveAds");
					}
					activeAdsCount++;					
				}
		} 
		return activeAdsCount;
	}	

	/**
	 * Each row goes through cursorToLocalAdvertismentModel, which looks columns up by name. The
	 * resource query must therefore return every column listed in _COLUMNS_ADS.
	 */
	public ArrayList<LocalAdvertismentModel> getStoppedAds() throws DBException {
		ArrayList<LocalAdvertismentModel> localAdvertismentModels = new ArrayList<LocalAdvertismentModel>();
		Cursor cursor = database.rawQuery(resources.getString(R.string._DB_T_SELECT_STOPPED_ADS), null);

		if (cursor == null) {
			throw new DBException("getStoppedAds");
		}

		while (cursor.moveToNext()) {
			localAdvertismentModels.add(cursorToLocalAdvertismentModel(cursor));
		}

		cursor.close();
		return localAdvertismentModels;
	}

	/**
	 * Returns only the ad ids, read from the column named by _COLUMN_ADS_ID.
	 */
	public ArrayList<Integer> getActiveAds() throws DBException {
		ArrayList<Integer> activeAds = new ArrayList<Integer>();
		Cursor cursor = database.rawQuery(resources.getString(R.string._DB_T_SELECT_ACTIVE_ADS), null);

		if (cursor == null) {
			throw new DBException("getActiveAds");
		}

		while (cursor.moveToNext()) {
			activeAds.add(cursorToActiveAds(cursor));
		}

		cursor.close();
		return activeAds;
	}

	/**
	 * Any execution failure is rethrown as DBException carrying the original message; on success
	 * the result is always true.
	 */
	public boolean deleteAdsById(int adsId) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_DELETE_USED_ADS));
		statement.bindLong(1, restrictNullInteger(adsId));
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}

	/**
	 * Removes the id from the active table only; the ad's row in the ads table is untouched.
	 */
	public boolean deleteActiveAdsById(int adsId) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_DELETE_ACTIVE_ADS));
		statement.bindLong(1, restrictNullInteger(adsId));
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}	
	}

	/**
	 * Selects ads whose INSTALLED_ADS_CONTENT equals 0. The selection argument is passed as the
	 * text "0".
	 */
	public ArrayList<LocalAdvertismentModel> getNotInstalledAds() throws DBException {
		String[] COLUMNS = resources.getStringArray(R.array._COLUMNS_ADS);
		ArrayList<LocalAdvertismentModel> localAdvertismentModels = new ArrayList<LocalAdvertismentModel>();
		Cursor cursor = database.query(resources.getString(R.string._DB_T_ADS), COLUMNS, "INSTALLED_ADS_CONTENT=?", new String[]{"0"}, null, null, null);

		if (cursor == null) {
			throw new DBException("getNotInstalledAds");
		}

		while (cursor.moveToNext()) {			
			localAdvertismentModels.add(cursorToLocalAdvertismentModel(cursor));
		}

		cursor.close();
		return localAdvertismentModels;
	}

	/**
	 * Returns the first matching row, or null when no ad has this id.
	 */
	public LocalAdvertismentModel getAdsById(Integer adsId) throws DBException {
		String[] COLUMNS = resources.getStringArray(R.array._COLUMNS_ADS);
		ArrayList<LocalAdvertismentModel> localAdvertismentModels = new ArrayList<LocalAdvertismentModel>();
		Cursor cursor = database.query(resources.getString(R.string._DB_T_ADS), COLUMNS, "ID=?", new String[]{Integer.toString(adsId)}, null, null, null);

		if (cursor == null) {
			throw new DBException("getAdsById");
		}

		while (cursor.moveToNext()) {			
			localAdvertismentModels.add(cursorToLocalAdvertismentModel(cursor));
		}

		cursor.close();
		return localAdvertismentModels.size() > 0 ? localAdvertismentModels.get(0) : null;
	}

	/**
	 * The comparison is strict. With currentDate 20, an ad ending on 19 is returned, but one
	 * ending on 20 is not.
	 */
	public ArrayList<LocalAdvertismentModel> getExpiredAds(int currentDate) throws DBException {
		String[] COLUMNS = resources.getStringArray(R.array._COLUMNS_ADS);
		ArrayList<LocalAdvertismentModel> localAdvertismentModels = new ArrayList<LocalAdvertismentModel>();
		Cursor cursor = database.query(resources.getString(R.string._DB_T_ADS), COLUMNS, "CAMPAIGN_END_DATE < ?", new String[]{Integer.toString(currentDate)}, null, null, null);

		if (cursor == null) {
			throw new DBException("getExpiredAds");
		}

		while (cursor.moveToNext()) {			
			localAdvertismentModels.add(cursorToLocalAdvertismentModel(cursor));
		}

		cursor.close();
		return localAdvertismentModels;
	}


	/**
	 * Adds one row for the ad and date. Unlike the other writers, a failure here reports the
	 * method name rather than the underlying message.
	 */
	public boolean mergeDailyAds(int adsId, int date) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_INSERT_DAILY_ADS));
		statement.bindLong(1, restrictNullInteger(adsId));
		statement.bindLong(2, restrictNullInteger(date));
		try {
			statement.execute();
			return true;
		} catch (Exception e) {
			throw new DBException("mergeDailyAds");
		}
	} 
	
	/**
	 * Parameter positions 1 to 16 must match the column order of the insert statement in
	 * resources. Positions 1 to 14 come from the wrapped AdvertismentModel. Positions 15 and 16
	 * come from the local wrapper itself. Null numbers become 0, and null or blank strings become
	 * an empty string. The method either returns true or throws.
	 */
	public boolean mergeAds(LocalAdvertismentModel localAdvertismentModel) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_ADS_INSERT));	
		AdvertismentModel advertismentModel = localAdvertismentModel.getAdvertismentModel();
		statement.bindLong(1, restrictNullInteger(advertismentModel.getId()));
		statement.bindString(2, restrictNullString(advertismentModel.getAdsImgUrl()));
		statement.bindLong(3, restrictNullInteger(advertismentModel.getMethod()));
		statement.bindLong(4,restrictNullInteger( advertismentModel.getStatus()));
		statement.bindLong(5, restrictNullInteger(advertismentModel.getType()));
		statement.bindLong(6, restrictNullInteger(advertismentModel.getPriority()));
		statement.bindLong(7, restrictNullInteger(advertismentModel.getDailyAdvertiseCount()));
		statement.bindLong(8, restrictNullInteger(advertismentModel.getActionMethodType()));
		statement.bindString(9, restrictNullString(advertismentModel.getActionMethodData()));
		statement.bindLong(10, restrictNullInteger(advertismentModel.getCampaignStartDate()));
		statement.bindLong(11, restrictNullInteger(advertismentModel.getCampaignEndDate()));		
		statement.bindString(12,   restrictNullString(advertismentModel.getTitle()));		
		statement.bindString(13,   restrictNullString(advertismentModel.getDescription()));
		statement.bindLong(14,   restrictNullInteger(advertismentModel.getIsSponsored()));
		statement.bindLong(15,   localAdvertismentModel.getHasSpecialDate());
		statement.bindLong(16,   localAdvertismentModel.getIsInstalledAdsContent());
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}

	/**
	 * Records the id in the active table; used by saveAds after the ads row is written.
	 */
	public boolean mergeActiveAds(Integer adsId) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_ACTIVE_ADS_INSERT));
		statement.bindLong(1, restrictNullInteger(adsId));
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}

	/**
	 * Records the id in the paused table; used by saveAds for paused ads.
	 */
	public boolean mergePausedAds(int id) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_PAUSED_ADS_INSERT));
		statement.bindLong(1, restrictNullInteger(id));
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}

	/**
	 * Reads every row of the action info table with no filter, and wraps the list in an
	 * ActionInfoModelArrayList.
	 */
	public ActionInfoModelArrayList getActionInfoModels() throws DBException {
		String[] COLUMNS = resources.getStringArray(R.array._COLUMNS_ACTION_INFO);
		ActionInfoModelArrayList model = new ActionInfoModelArrayList();
		ArrayList<ActionInfoModel> actionInfoModels = new ArrayList<ActionInfoModel>();
		Cursor cursor = database.query(resources.getString(R.string._DB_T_ACTION_INFO_TABLE), COLUMNS, null, null, null, null, null);

		if (cursor == null) {
			throw new DBException("getActionInfoModels");
		}

		while (cursor.moveToNext()) {
			ActionInfoModel actionInfoModel = cursorToActionInfoModel(cursor);
			actionInfoModels.add(actionInfoModel);
		}

		cursor.close();
		model.setActionInfoList(actionInfoModels);
		return model;
	}

	/**
	 * Binds the five action fields in the column order expected by the insert statement in
	 * resources, with null values stored as 0.
	 */
	public boolean mergeActionInfoModel(ActionInfoModel actionInfoModel) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_ACTION_INFO_INSERT));	
		statement.bindLong(1, restrictNullInteger(actionInfoModel.getAdsId()));
		statement.bindLong(2, restrictNullInteger(actionInfoModel.getAdsMethod()));
		statement.bindLong(3, restrictNullInteger(actionInfoModel.getOperationDate()));
		statement.bindLong(4, restrictNullInteger(actionInfoModel.getActionMethod()));
		statement.bindLong(5, restrictNullInteger(actionInfoModel.getAdsType()));		
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}	

	/**
	 * The date is the only bound parameter; which rows it removes is decided by the delete
	 * statement in resources.
	 */
	public boolean deletePreviousDayDailyAds(int date) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_DAILY_ADS_DELETE));
		statement.bindLong(1, restrictNullInteger(date));
		try {		
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}

	/**
	 * Runs the delete statement from resources with no parameters bound, so the rows removed
	 * depend only on that SQL.
	 */
	public boolean deleteActionInfoModels(ActionInfoModelArrayList modelList) throws DBException {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_ACTION_INFO_DELETE));		
		try {
			statement.execute();
			return true;
		} catch (Exception ex) {
			throw new DBException(ex.getMessage());
		}
	}	

	/**
	 * Keeps the first column of the last row read. A count query gives one row, so this is the
	 * count. If no rows come back, the result stays 0.
	 */
	public int countOfActionInfoModel() throws DBException {
		int count = 0;
		Cursor cursor = database.rawQuery(resources.getString(R.string._DB_T_ACTION_INFO_COUNT), null);		
		if (cursor == null) {
			throw new DBException("countOfActionInfoModel");
		}

		while (cursor.moveToNext()) {	
			count = cursor.getInt(0);
		}

		cursor.close();
		return count;
	}
	
	/**
	 * Fetches every matching row for this ad and date, and returns how many there are. For
	 * example, two impressions recorded on the same date give 2.
	 */
	public long countDailyAdsById(int adsId, int date) throws DBException {
		String ADS_ID = "ADS_ID", OPERATION_DATE="OPERATION_DATE";
		Cursor cursor = database.query(resources.getString(R.string._DB_T_DAILY_ADS), null, ADS_ID+"=? AND "+OPERATION_DATE+"=?", new String[]{Integer.toString(adsId), Integer.toString(date)}, null, null, null);

		if (cursor == null) {
			throw new DBException("countDailyAdsById");
		}

		long count = cursor.getCount();

		cursor.close();
		return count;
	}

	public int countOfDailyImpression(int adsId, int date) {
		return 0;
	}
	
	/**
	 * Uses literal table names rather than resources. These deletes run inside the open
	 * transaction, so they become permanent only when closeDataSource commits.
	 */
	public void clearDatabase() throws DBException{
		try {
			database.delete("ADS", null, null);
			database.delete("ACTIVE_ADS", null, null);
			database.delete("PAUSED_ADS", null, null);
			database.delete("ACTION_INFO", null, null);
			database.delete("ADS_SPECIAL_DATE", null, null);
		}catch (Exception ex) {			
			throw new DBException(ex.getMessage());		
		}		
	}
	
	

	/* private generic methods */
	private Integer cursorToActiveAds(Cursor cursor) {
		// Reads the single id column from the current row.
		return getInteger(cursor, resources.getString(R.string._COLUMN_ADS_ID));
	}

	/**
	 * Fields are filled by position in the column array. The array order in resources must match
	 * the id, method, date, action and type order used here.
	 */
	private ActionInfoModel cursorToActionInfoModel(Cursor cursor) {
		String[] COLUMN_NAMES = resources.getStringArray(R.array._COLUMNS_ACTION_INFO);

		ActionInfoModel actionInfoModel = new ActionInfoModel();
		actionInfoModel.setAdsId(getInteger(cursor, COLUMN_NAMES[0]));
		actionInfoModel.setAdsMethod(getInteger(cursor, COLUMN_NAMES[1]));
		actionInfoModel.setOperationDate(getInteger(cursor, COLUMN_NAMES[2]));	
		actionInfoModel.setActionMethod(getInteger(cursor, COLUMN_NAMES[3]));
		actionInfoModel.setAdsType(getInteger(cursor, COLUMN_NAMES[4]));	
		return actionInfoModel;
	}

	/**
	 * Indices 0 to 13 fill the ad itself, and 14 and 15 fill the local wrapper. The column array
	 * must keep this order and hold at least 16 names.
	 */
	private LocalAdvertismentModel cursorToLocalAdvertismentModel(Cursor cursor) {
		String[] COLUMN_NAMES = resources.getStringArray(R.array._COLUMNS_ADS);
		LocalAdvertismentModel localAdvertismentModel= new LocalAdvertismentModel();
		AdvertismentModel advertismentModel = new AdvertismentModel();
		advertismentModel.setId(getInteger(cursor, COLUMN_NAMES[0]));
		advertismentModel.setAdsImgUrl(getString(cursor, COLUMN_NAMES[1]));
		advertismentModel.setMethod(getInteger(cursor, COLUMN_NAMES[2]));
		advertismentModel.setStatus(getInteger(cursor, COLUMN_NAMES[3]));
		advertismentModel.setType(getInteger(cursor, COLUMN_NAMES[4]));
		advertismentModel.setPriority(getInteger(cursor, COLUMN_NAMES[5]));
		advertismentModel.setDailyAdvertiseCount(getInteger(cursor, COLUMN_NAMES[6]));
		advertismentModel.setActionMethodType(getInteger(cursor, COLUMN_NAMES[7]));
		advertismentModel.setActionMethodData(getString(cursor, COLUMN_NAMES[8]));
		advertismentModel.setCampaignStartDate(getInteger(cursor, COLUMN_NAMES[9]));
		advertismentModel.setCampaignEndDate(getInteger(cursor, COLUMN_NAMES[10]));
		advertismentModel.setTitle(getString(cursor, COLUMN_NAMES[11]));
		advertismentModel.setDescription(getString(cursor, COLUMN_NAMES[12]));
		advertismentModel.setIsSponsored(getInteger(cursor, COLUMN_NAMES[13]));
		localAdvertismentModel.setHasSpecialDate(getInteger(cursor, COLUMN_NAMES[14]));
		localAdvertismentModel.setIsInstalledAdsContent(getInteger(cursor, COLUMN_NAMES[15]));
		localAdvertismentModel.setAdvertismentModel(advertismentModel);
		
		return localAdvertismentModel;
	}

	/**
	 * Failures are swallowed and reported only as false. saveAds ignores the result, so it goes on
	 * inserting even if the clear failed.
	 */
	private boolean clearActiveAds() {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_ACTIVE_ADS_DELETE));
		boolean success = false;
		try {
			if(isGreaterVersion)  
				statement.executeUpdateDelete(); 
			else
				statement.execute();  
			success = true;
		} catch (Exception e) {
		} 

		return success;
	}

	/**
	 * Same pattern as clearActiveAds, but for the paused table: errors are swallowed and saveAds
	 * does not check the result.
	 */
	private boolean clearPausedAds() {
		SQLiteStatement statement = database.compileStatement(resources.getString(R.string._DB_T_PAUSED_ADS_DELETE));        
		boolean success = false;
		try {                                         
			if(isGreaterVersion)
				statement.executeUpdateDelete();   
			else
				statement.execute();  
			success = true;
		} catch (Exception e) {                      
		}        
		return success;	
	}
	
	/**
	 * Null or whitespace-only input gives an empty string, for example "   " becomes "". Any other
	 * value is returned untrimmed, so " a " stays " a ".
	 */
	private String restrictNullString(String string) {
		if ( string == null )
			string = "";	
		else 	
			if (string.trim().length() == 0){
				string = "";
		}    		     	
		return string;			
	}

	/**
	 * Null becomes 0. Arguments passed as int are auto-boxed and are never null, so the check only
	 * matters for Integer getters.
	 */
	private Integer restrictNullInteger(Integer integer) {
		if ( integer == null )
			integer = 0;		    	   
		return integer;		
	}		
	
    /* generic private methods */
    private int getInteger(Cursor cursor, String columnName) {  
    	// The column must be present in the result, because getColumnIndex returns -1 for a name
    	// it cannot find.
    	return cursor.getInt(cursor.getColumnIndex(columnName));
    }
    
    /**
     * Same column-name rule as getInteger; a NULL value in the row is returned as read from the
     * cursor.
     */
    private String getString(Cursor cursor, String columnName) {  
    	return cursor.getString(cursor.getColumnIndex(columnName)); 
    }
	
}
