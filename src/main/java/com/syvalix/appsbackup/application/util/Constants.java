/*
 * Key_Pref names the preference file that Utils.getPref opens, and the other Key_ values name
 * entries in it; Notify_Id is the id that Utils posts and cancels its notification under.
 */
package com.syvalix.appsbackup.application.util;

public class Constants {

	public static String Key_Pref = "setting";
	public static String Key_Auto_Backup = "backup";
	public static String Key_Memory_Info = "minfo";
	public static String Key_System_Apps = "sapps";
	public static String key_Hide_Search = "hsearch";
	public static String Key_Notification = "notify";
	public static String Key_Path = "path";
	public static String Key_Theme = "theme";
	public static String Key_Spinner_Selection = "selection";
	public static int backup_Notify_Id = 102;
	public static int Notify_Id = 101;

	public static String GDRIVE = "google";
}
