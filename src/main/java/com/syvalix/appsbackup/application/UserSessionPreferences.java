/*
 * Reads and writes a few account, drive, ad counter and storage path values in the context's
 * default SharedPreferences. Each setter puts its value through one shared editor, commits at once
 * and returns the value it was given. Each getter returns an empty string, zero or false when the
 * key was never stored.
 */
package com.syvalix.appsbackup.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserSessionPreferences {
    private Context context;
    private SharedPreferences mPref;
    /**
     * One editor made in the constructor is reused by every setter, so each commit also writes any
     * other puts still pending on it.
     */
    private SharedPreferences.Editor mEditor;

    // Shared pref mode
    private int PRIVATE_MODE = 0;

    // Shared pref file name
    public static final String PREFER_NAME = "Reg";
    public static final String IS_USER_LOGIN = "IsUserLoggedIn";
    public static final String KEY_NAME = "Name";
    public static final String KEY_UID = "uid";
    public static final String GDRIVE = "GDRIVE";
    public static final String KEY_LOGIN_FROM = "loginfrom";
    public static final String KEY_DRIVE = "Id";
    public static final String FB_ADS_COUNTS = "fbads";
    public static final String GOOGLE_ADS_COUNTS = "gads";
    public static final String ISTORAGE = "IStorage";


    // Constructor
    public UserSessionPreferences(Context context) {
        this.context = context;
        // Default preferences for the context, so other code reading default preferences sees
        // these same keys.
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPref.edit();

    }

    public String getDriveIds() {
        return mPref.getString(KEY_DRIVE, "");
    }

    public String setDriveIds(String ids) {
        mEditor.putString(KEY_DRIVE, ids);
        // commit writes synchronously on the calling thread. The argument is returned rather than
        // the commit's success result.
        mEditor.commit();
        return ids;
    }

    /**
     * The boxed Integer is never null here, since getInt falls back to 0.
     */
    public Integer getFBAds() {
        return mPref.getInt(FB_ADS_COUNTS, 0);
    }

    public Integer setFBAds(int count) {
        mEditor.putInt(FB_ADS_COUNTS, count);
        mEditor.commit();
        return count;
    }

    public Integer getGAds() {
        return mPref.getInt(GOOGLE_ADS_COUNTS, 0);
    }

    public Integer setGAds(int count) {
        mEditor.putInt(GOOGLE_ADS_COUNTS, count);
        mEditor.commit();
        return count;
    }

    public boolean isUserLoggedIn() {
        return mPref.getBoolean(IS_USER_LOGIN, false);
    }

    public String getAccountName() {
        return mPref.getString(KEY_NAME, "");
    }

    public String setAccountName(String name) {
        mEditor.putString(KEY_NAME, name);
        mEditor.commit();
        return name;
    }

    public String getGoogleDrive() {
        return mPref.getString(GDRIVE, "");
    }

    public String setGoogleDrive(String drive) {
        mEditor.putString(GDRIVE, drive);
        mEditor.commit();
        return drive;
    }

    public String getStoragePath() {
        return mPref.getString(ISTORAGE, "");
    }

    public String setStoragePath(String path) {
        mEditor.putString(ISTORAGE, path);
        mEditor.commit();
        return path;
    }


}
