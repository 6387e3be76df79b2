/*
 * Keeps download tasks in a SQLite table keyed by URL in the app-private DOWNLOAD_DB database.
 * Each operation opens the database when needed and closes it before returning, so no handle stays
 * open between calls. Insert, update and query are synchronized on the instance, while createTable
 * and the open and close helpers are not. Every column is declared Text: numbers are stored as
 * given and read back as strings parsed by NumberParser.
 */
package com.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.download.task.DownloadLogger;
import com.download.task.DownloadTask;
import com.download.manager.util.NumberParser;

import java.util.ArrayList;

public class DownloadDatabase {
	
	public static String DB_NAME = "DOWNLOAD_DB";
	public static String TABLE_NAME = "DOWNLOADFILE_TABLE";
	String TAG = "DataBase";
	/**
	 * The constructor replaces this when given a non-null name, which is concatenated into the SQL
	 * as is.
	 */
	private String tableName = TABLE_NAME;
	private SQLiteDatabase database;
	private Context context;
	public String urlColumn = "url";
	public String fileNameColumn = "fileName";
	public String displayNameColumn = "displayName";
	public String iconUrlColumn = "iconUrl";
	public String stateColumn = "state";
	public String totalSizeColumn = "totalSize";
	public String currSizeColumn = "currSize";

	public DownloadDatabase(Context context, String tableName) {
		this.context = context;
		if (tableName != null)
			this.tableName = tableName;
		// The table is created if absent as soon as the object exists, so later calls can assume
		// it.
		this.createTable(false);
	}

	public void openDatabase() {
		// Opens only when there is no open handle. An exception from openOrCreateDatabase is
		// swallowed, leaving the previous handle in place.
		if (database == null || !database.isOpen()) {
			try {
				database = context.openOrCreateDatabase(DB_NAME,
						Context.MODE_PRIVATE, null);
			} catch (Exception e) {

			}

		}
	}

	synchronized public void insertRecord(DownloadTask task) {
		if (task == null || task.getUrl() == null || task.getFileName() == null)
			return;
		try {
			openDatabase();
			ContentValues insert = new ContentValues();
			insert.put(urlColumn, task.getUrl());
			insert.put(fileNameColumn, task.getFileName());
			insert.put(displayNameColumn, task.getDescription());
			insert.put(iconUrlColumn, task.getIconUrl());
			// New rows start with state 2 whatever the task's own status.
			insert.put(stateColumn, (byte) 2);
			insert.put(totalSizeColumn, task.getTotalBytes());
			insert.put(currSizeColumn, task.getDownloadedBytes());
			// insert returns the new row id, or -1 when the row is rejected, for example a URL
			// already stored as primary key; the result is only logged.
			long i = database.insert(tableName, null, insert);
			DownloadLogger
					.info(TAG, " i=" + i + "  insert=" + insert.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	
	public void createTable(boolean dropExists) {
		openDatabase();
		// With dropExists true, every stored record is discarded before the table is recreated.
		if (dropExists) {
			String sql = "DROP TABLE IF EXISTS " + tableName;
			database.execSQL(sql);
		}
		String create_table = "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (" + urlColumn + " Text PRIMARY KEY," + fileNameColumn
				+ " Text," + displayNameColumn + " Text," + iconUrlColumn
				+ " Text," + stateColumn + " Text," + totalSizeColumn + " Text,"
				+ currSizeColumn + " Text)";
		DownloadLogger.info(TAG, "create_table=" + create_table);
		database.execSQL(create_table);
		closeDatabase();
	}

	

	

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	synchronized public void updateRecord(DownloadTask task) {
		if (task == null || task.getUrl() == null || task.getFileName() == null)
			return;
		try {
			openDatabase();
			ContentValues insert = new ContentValues();
			
			insert.put(totalSizeColumn, task.getTotalBytes());
			insert.put(currSizeColumn, task.getDownloadedBytes());
			// Only the two size columns change, matched by URL; if no row has that URL nothing is
			// written.
			database.update(tableName, insert, urlColumn + " = ?", new String[]{task.getUrl()});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	synchronized public ArrayList queryAll() {
		try {
			openDatabase();
			String sql = "SELECT * FROM " + tableName;
			Cursor cursor = database.rawQuery(sql, null);
			int size = cursor.getCount();
			// Returns null rather than an empty list when the table is empty or any step throws.
			if (size > 0) {
				ArrayList tasks = new ArrayList(size);
				while (cursor.moveToNext()) {
					String url, fileName, displayName, iconUrl, state, totalSize, currSize;
					// Columns are read by position, relying on the CREATE TABLE order: url,
					// fileName, displayName, iconUrl, state, totalSize, currSize.
					url = cursor.getString(0);
					fileName = cursor.getString(1);
					displayName = cursor.getString(2);
					iconUrl = cursor.getString(3);
					state = cursor.getString(4);
					totalSize = cursor.getString(5);
					currSize = cursor.getString(6);

					// Rows come back as com.download.manager.DownloadTask, a different class from
					// the com.download.task.DownloadTask that insert and update take.
					com.download.manager.DownloadTask task = new com.download.manager.DownloadTask(url, fileName);
					task.setDescription(displayName);
					task.setIconUrl(iconUrl);
					task.setStatus(NumberParser.parseByte(state));
					task.setTotalBytes(NumberParser.parseLong(totalSize));
					task.setDownloadedBytes(NumberParser.parseLong(currSize));
					tasks.add(task);
				}
				cursor.close();
				closeDatabase();
				return tasks;
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
		}
		return null;
	}
}
