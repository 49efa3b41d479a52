package com.braromex.weather.thoitiet.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braromex.weather.thoitiet.model.WeatherDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps the weather.sqlite file. Every method opens the database itself, and all but getAllWeather
 * close it before returning. The database handle and the ContentValues are shared fields, so one
 * instance must not be used from two threads at once.
 */
public class WeatherDbHelper {

	private SQLiteDatabase database;
	private Context context;
	private String dbPath;
	private ContentValues values = new ContentValues();

	public WeatherDbHelper(Context context) {
		this.context = context;
		// This is the app's private databases folder. copyDatabase writes the file here and
		// openDatabase reads it from here.
		dbPath = context.getDatabasePath("weather.sqlite").getParent() + "/";
	}

	/**
	 * set WeatherDB is default
	 * 
	 * @param id
	 *            của bản ghi
	 * @return 0, hoặc -1 nếu không truy vấn được
	 */
	public int setFavorite(long id) {
		int row = 0;
		openDatabase();
		// Walks every row so that afterwards only the row with this id has favorite=1. If no row
		// has this id, every row that was marked is cleared and none stays marked.
		Cursor cursor = database.rawQuery("Select * from weather", null);
		if (cursor == null) {
			row = -1;
		} else {
			while (cursor.moveToNext()) {
				int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
				long _id = cursor.getLong(cursor.getColumnIndex("_id"));
				if (id == _id) {
					// Clear first, because values is shared with the other methods and may still
					// hold their columns.
					values.clear();
					values.put("favorite", 1);
					database.update("weather", values, "_id=?",
							new String[] { String.valueOf(id) });
				} else if (favorite == 1) {
					values.clear();
					values.put("favorite", 0);
					database.update("weather", values, "_id=?",
							new String[] { String.valueOf(_id) });
				}
			}
			cursor.close();
			closeDatabase();
		}
		return row;
	}

	/**
	 * update JSON result về thời tiết theo id
	 * 
	 * @param id
	 *            của WeatherDB
	 * @param content
	 *            kết quả Json trả về tại thời điểm gần nhất
	 * @param date
	 *            thời điểm dữ liệu cũ
	 * @return số record đã update
	 */
	public int updateWeather(long id, String content, long date) {
		values.clear();
		values.put("content", content);
		values.put("date", date);
		openDatabase();
		int row = database.update("weather", values, "_id=?",
				new String[] { String.valueOf(id) });
		closeDatabase();
		return row;
	}

	/**
	 * insert thông tin về thời tiết vào database
	 * 
	 * @param woeid
	 *            WOEID (Where On Earth Identifier)
	 * @param add
	 *            Full name address
	 * @param city
	 *            Tên thành phố
	 * @param content
	 *            kết quả Json của thời tiết
	 * @return id của record đã insert
	 */
	public int insertWeather(String woeid, String add, String city, String content, String timeZone) {
		int rowId;
		values.clear();
		values.put("woeid", woeid);
		values.put("local", add);
		values.put("city", city);
		values.put("content", content);
		values.put("time_zone", timeZone);
		openDatabase();
		// The first weather stored becomes the favorite, so getFavoriteWeather finds a marked row
		// from the start.
		Cursor cursor = database.rawQuery("SELECT Count(*) FROM weather", null);
		if (cursor != null) {
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (count == 0) { // empty
				values.put("favorite", 1);
				// insert returns the new row id as a long, narrowed here to int. It is -1 if the
				// insert fails.
				rowId = (int) database.insert("weather", null, values);
				closeDatabase();
				return rowId;
			}
		}
		rowId = (int) database.insert("weather", null, values);
		closeDatabase();
		return rowId;
	}

	/**
	 * copy cơ sở dữ liệu từ Assets vào bộ nhớ trong
	 */
	public void copyDatabase() {
		String TAG = "DatabaseManager";
		Log.d(TAG, "coppyDB");
		try {
			// Copies only when the file is absent, so a database that already holds saved
			// locations is never replaced by the asset.
			File _file = new File(dbPath + "weather.sqlite");
			if (!_file.exists()) {
				File _folder = new File(dbPath);
				_folder.mkdir();
				InputStream myInput = context.getAssets().open("weather.sqlite"); // read
																					// file
																					// in
																					// Assets
				FileOutputStream myOutput = new FileOutputStream(_file); // write
																			// into
																			// Data/Data/databases
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream. Only the bytes actually read are written, so
				// the last partial chunk is not padded.
				while ((length = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.close();
				myInput.close();
				Log.d(TAG, "Write ok");
			} else
				Log.d(TAG, "File " + _file.toString() + " exists");
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass for the database at the next start.
			new File(dbPath + "weather.sqlite").delete();
		}
	}

	/**
	 * Xóa bản ghi trong database
	 * 
	 * @param id
	 *            của bản ghi
	 * @return số bản ghi đã xóa
	 */
	public int deleteWeather(long id) {
		openDatabase();
		String[] args = { String.valueOf(id) };
		int row = database.delete("weather", "_id=?", args);
		closeDatabase();
		return row;
	}

	/**
	 * mở kết nối đến CSDL SQLite
	 */
	public void openDatabase() {
		// Replaces the field on every call. Opens read-write and throws if copyDatabase has not
		// yet created the file.
		database = SQLiteDatabase.openDatabase(dbPath + "weather.sqlite",
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Đóng kết nối đến CSDL SQLite
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * 
	 * @return danh sách thời tiết
	 */
	public Cursor getAllWeather() {
		// The database stays open while the caller reads the returned cursor; the caller closes
		// the cursor and then calls closeDatabase.
		openDatabase();
		return database.rawQuery("Select * from weather", null);
	}

	/**
	 * 
	 * @return Favorite Weather (Default)
	 */
	public WeatherDB getFavoriteWeather() {
		WeatherDB weatherDB = null;
		openDatabase();
		// Falls back to the first row of the table when no row is marked, so this returns null
		// only when the table is empty.
		Cursor cursor = database.rawQuery("Select * from weather where favorite=1", null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			long _id = cursor.getLong(cursor.getColumnIndex("_id"));
			String woeid = cursor.getString(cursor.getColumnIndex("woeid"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String city = cursor.getString(cursor.getColumnIndex("city"));
			String local = cursor.getString(cursor.getColumnIndex("local"));
			String timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));			
			int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			weatherDB = new WeatherDB(_id, woeid, city, content, favorite, local, date, timeZone);
			closeDatabase();
		} else {
			cursor.close();
			cursor = database.rawQuery("Select * from weather", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long _id = cursor.getLong(cursor.getColumnIndex("_id"));
				String woeid = cursor.getString(cursor.getColumnIndex("woeid"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String local = cursor.getString(cursor.getColumnIndex("local"));
				String timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));
				final int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));				
				weatherDB = new WeatherDB(_id, woeid, city, content, favorite, local, date, timeZone);
				closeDatabase();
			} else
				closeDatabase();
		}
		cursor.close();
		return weatherDB;
	}

}
