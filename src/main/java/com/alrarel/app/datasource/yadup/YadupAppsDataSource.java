/*
 * Keeps one record per app package in the "apps" table, with install and uninstall timestamps and
 * data-usage figures, and reads the records back as model objects. Once open() supplies the
 * writable database, callers can add, update, remove or fetch single apps, or list all apps or
 * only the installed ones. clearUninstalledApps prunes old uninstall records. A null or zero
 * uninstall timestamp marks an app as installed, and write failures are logged and sent to the
 * application's events manager.
 */
package com.alrarel.app.datasource.yadup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.model.yadup.YadupApp;
import com.alrarel.app.utilities.yadup.YadupEventsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class YadupAppsDataSource {
	
	private static final String TAG = "YadupAppsDataSource";

	// Database fields
	private SQLiteDatabase database;
	private YadupAppsSQLiteHelper dbHelper;
    private YadupEventsManager eventManager;
	
	/**
	 * Column names are written as literals here and in each query, and this order fixes the
	 * indexes used by cursorToModel.
	 */
	private String [] allColumns = { "package_id", 
									 "last_install_timestamp",
									 "last_uninstall_timestamp",
                                     "last_data_usage",
                                     "accumulated_data_usage" };
	
	public YadupAppsDataSource(Context context) {
		dbHelper = new YadupAppsSQLiteHelper(context);
        // context must be the AlraRelApplication instance; any other Context fails the cast.
        eventManager = ((AlraRelApplication) context).getYadupEventsManager();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public boolean isReady() {
		return ((database != null) && (database.isOpen()));
	}
	
	/**
	 * insert returns -1 on failure; that result and an IllegalStateException from the database are
	 * both logged and reported instead of being thrown.
	 */
	public void addApp(YadupApp app) {
		try {
            ContentValues values = new ContentValues();
            values.put("package_id", app.getPackageId());
            values.put("last_install_timestamp", app.getLastInstall());
            values.put("last_uninstall_timestamp", app.getLastUninstall());
            values.put("last_data_usage", app.getLastDataUsage());
            values.put("accumulated_data_usage", app.getAccumulatedDataUsage());
            if (database.insert("apps", null, values) == -1) {
                Log.e(TAG, "Failed to insert app");
                eventManager.SQLiteWriteFailure("apps", "insert", app.getPackageId());
            }
        } catch(IllegalStateException e) {
            Log.e(TAG, "Database is in an illegal state");
            eventManager.SQLiteWriteFailure("apps", "illegal_state", app.getPackageId());
        }
	}
	
	/**
	 * Rewrites every column except the package ID, which selects the row. Anything other than
	 * exactly one updated row is reported as an update failure, such as zero when the app is
	 * absent.
	 */
	public void updateApp(YadupApp app) {
		String packageId = app.getPackageId();
		
		ContentValues values = new ContentValues();
		values.put("last_install_timestamp", app.getLastInstall());
        values.put("last_uninstall_timestamp", app.getLastUninstall());
        values.put("last_data_usage", app.getLastDataUsage());
        values.put("accumulated_data_usage", app.getAccumulatedDataUsage());
        if (database.update("apps", values, "package_id= ?", new String[] { String.valueOf(packageId) }) != 1) {
            Log.e(TAG, "Failed to update app");
            eventManager.SQLiteWriteFailure("apps", "update", packageId);
        }
	}
	
	public void removeApp(YadupApp app) {
		database.delete("apps", "package_id= ?",
				new String[] { String.valueOf(app.getPackageId()) });
	}
	
	/**
	 * Returns null when no row matches the package.
	 */
	public YadupApp getApp(String packageId) {
		YadupApp app = null;
		
		Cursor cursor = database.query("apps", allColumns,
				"package_id = ?", new String[] { String.valueOf(packageId) }, null,
				null, null);
	
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                app = cursorToModel(cursor);
            }
        } finally {
            // make sure to close the cursor
            cursor.close();
        }

		return app;
	}
	
	/**
	 * Installed apps are those whose uninstall timestamp is NULL or 0, which is the state
	 * clearUninstalledApps restores for reinstalled packages.
	 */
	public List<YadupApp> getAllInstalledApps() {
		List<YadupApp> apps = new ArrayList<YadupApp>();
		
		Cursor cursor = database.query("apps",
					allColumns, "last_uninstall_timestamp IS NULL OR "
							+ "last_uninstall_timestamp = 0 ",
					null, null, null, null);
	    
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      YadupApp app = cursorToModel(cursor);
          if (app != null) {
              apps.add(app);
          }
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return apps;
	}
	
	public List<YadupApp> getAllApps() {
		List<YadupApp> apps = new ArrayList<YadupApp>();
		
		Cursor cursor = database.query("apps", allColumns, null, null, null, null, null);
	    
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
          YadupApp app = cursorToModel(cursor);
          if (app != null) {
            apps.add(app);
          }
	      cursor.moveToNext();
        }
          // make sure to close the cursor
          cursor.close();
          return apps;
      }
	
	/**
	 * Selects apps uninstalled strictly before uninstalledBefore. Those whose package is now in
	 * installed_apps get their uninstall time reset to 0, and the rest are deleted. With
	 * uninstalledBefore 1000, an app uninstalled at 500 and present in the set is kept as
	 * installed, one uninstalled at 500 and absent is removed, and one uninstalled at 1500 is
	 * untouched. Synchronized so two calls on this instance do not run at once.
	 */
	public synchronized void clearUninstalledApps(int uninstalledBefore, Set<String> installed_apps) {
		Cursor cursor = database.query("apps", allColumns,
				"last_uninstall_timestamp IS NOT NULL AND " +
						"last_uninstall_timestamp > 0 AND " +
						"last_uninstall_timestamp < " + uninstalledBefore,
			null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			YadupApp app = cursorToModel(cursor);
			if (app != null && installed_apps.contains(app.getPackageId())) {
				app.setLastUninstall(0);
				updateApp(app);
			} else if (app != null) {
				removeApp(app);
			}
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	/**
	 * Reads timestamps as int and usage values as long, by index in allColumns order. A failing
	 * read is sent to Crashlytics and yields null, which the list methods skip.
	 */
	private YadupApp cursorToModel(Cursor cursor) {
		YadupApp app = null;
		try {
		    app = new YadupApp();
		    app.setPackageId(cursor.getString(0));
		    app.setLastInstall(cursor.getInt(1));
		    app.setLastUninstall(cursor.getInt(2));
		    app.setLastDataUsage(cursor.getLong(3));
		    app.setAccumulatedDataUsage(cursor.getLong(4));
		} catch (RuntimeException e) {
			Crashlytics.logException(e);
			app = null;
		}
		return app;
	}
}
