/*
 * Opens the SQLite database of cloud-fetched extra info keyed by signature digest and creates its
 * single adrule_cloud_ext table on first open; the schema stays at version 1 and upgrades do
 * nothing.
 */
package ks.cm.antivirus.adware.cloudext;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CloudExtDbHelper extends SQLiteOpenHelper {

	private Context context = null;
	private SQLiteDatabase database = null;

	public CloudExtDbHelper(Context cxt) {
		super(cxt, "adrule_cloud_ext.db", null, 1);
		context = cxt;
	}

	/**
	 * If opening throws SQLException, the file is deleted, losing all stored rows, and opened
	 * again; if that retry also fails, the handle from the last successful open, or null, is
	 * returned.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			try {
				database = super.getWritableDatabase();
			} catch (SQLException e) {
				try {
					context.deleteDatabase("adrule_cloud_ext.db");
					database = super.getWritableDatabase();
				} catch (SQLException e1) {
				} catch (Exception e1) {
				}
			} catch (Exception e) {
			}
			return database;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private void createTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		
		// signmd5 is the primary key, so SQLite rejects a second plain insert with the same
		// digest; uptime receives millisecond timestamps from DetailResultReceiver.
		builder.append("CREATE TABLE ").append("if not exists ").append("adrule_cloud_ext").append("(");
		builder.append("signmd5 TEXT PRIMARY KEY,");
		builder.append("extinfo TEXT,");
		builder.append("uptime INTEGER");
		builder.append(")");
		
		try {
			db.execSQL(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
