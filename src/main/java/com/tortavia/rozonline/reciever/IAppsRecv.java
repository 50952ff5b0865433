/*
 * Reacts to package install and removal broadcasts by updating app records through SQLitehalper in
 * the table named by Common.table_name. An added package counts only if its installer is one of
 * two accepted ids; appinstalled then updates a tracked record, or for an untracked package
 * installed soon after the stored last_timing adds an entry through addOtherData and stops
 * NotifyService. A removed package has its record updated only if the table exists. The helper is
 * opened for each broadcast and closed in finally.
 */
package com.tortavia.rozonline.reciever;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.rozonline.database.SQLitehalper;
import com.tortavia.rozonline.service.NotifyService;
import com.tortavia.rozonline.utils.Common;

import java.util.HashMap;

public class IAppsRecv extends BroadcastReceiver {
    Context context;

    SQLitehalper sqlitehelper;
    SharedPreferences preferences;
    String tablename1 = Common.table_name;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        sqlitehelper = new SQLitehalper(context);
        preferences = context.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE);

        // Opened up front so tableExists can query sqlite_master in the removal case.
        SQLiteDatabase DB = sqlitehelper.getWritableDatabase();
        try {
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                        // The data URI has the form package:<name>, so stripping the scheme leaves
                        // the bare package name.
                        String packagename = intent.getData().toString().replace("package:", "");
                        if (verifyInstallerId(context, packagename)) {
                            appinstalled(packagename);
                        }
                    } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                        String packagename = intent.getData().toString().replace("package:", "");
                        if (tableExists(DB, tablename1)) {
                            sqlitehelper.updateAppRc(tablename1, 0, 1, packagename, 1);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    sqlitehelper.close();
                }
            }

    /**
     * Reads ispackage, isUninstall and install_status from the stored record; a missing status
     * string counts as 0.
     */
    private void appinstalled(String packb) {
        if (packb != null && !packb.equals("")) {
            HashMap<String, String> reclustdapp1 = sqlitehelper.getAppRecordbypackagename(tablename1, packb);
            String ispackage = reclustdapp1.get("ispackage");
            String isuninstall = reclustdapp1.get("isUninstall");
            String install_status = reclustdapp1.get("install_status");

            int installstatuscode = 0;
            int uninstallstatuscode = 0;
            if (install_status != null) {
                installstatuscode = Integer.parseInt(install_status);
            }
            if (isuninstall != null) {
                uninstallstatuscode = Integer.parseInt(isuninstall);
            }
            // Example: ispackage yes with install_status 1 and isUninstall 1 takes the middle
            // branch, updateAppRc(table, 0, 1, pkg, 0); install_status 0 takes the first, whatever
            // isUninstall holds.
            if (ispackage.equals("yes")) {
                if (installstatuscode == 0) {
                    sqlitehelper.updateAppRc(tablename1, 1, 1, packb, 0);
                } else if (uninstallstatuscode == 1) {
                    sqlitehelper.updateAppRc(tablename1, 0, 1, packb, 0);
                } else {
                    sqlitehelper.updateAppRc(tablename1, 1, 1, packb, 0);
                }
            } else {
                // Untracked package: it is recorded only if it was installed within a time window
                // after last_timing.
                long lasttime = preferences.getLong("last_timing", 0);
                long finish = System.currentTimeMillis();
                long timeElapsed = finish - lasttime;
                // Time1 is a window in milliseconds, default 600000, ten minutes. Example:
                // last_timing four minutes ago gives 240000 < 600000, so the install is recorded;
                // a last_timing of 0 means never set and nothing happens.
                int mints = preferences.getInt("Time1", 600000);
                if (lasttime > 0 && timeElapsed < mints) {
                        sqlitehelper.addOtherData(context, 1, packb, 3, 1, 3);
                    try {
                        if (isMyServiceRunning(NotifyService.class)) {
                            Intent i = new Intent(context, NotifyService.class);
                            context.stopService(i);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null argument or a closed database without querying; otherwise counts
     * sqlite_master rows of type table with the given name.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName}, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    boolean verifyInstallerId(Context context, String packagename) {
        // getInstallerPackageName returns null when the installer is unknown, as for a side-loaded
        // file, and that case is rejected below.
        String installerId = context.getPackageManager().getInstallerPackageName(packagename);
        return installerId != null && (
                installerId.equals("com.android.vending")
                        || installerId.equals("com.google.android.feedback"));
    }

    /**
     * Compares the fully qualified class name with each running service the ActivityManager
     * reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
