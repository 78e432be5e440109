/*
 * Holds one app row for the lists: display text, the archive path, the version code, an icon and
 * whether the row is checked. Size and dates are kept as display strings, which the comparators in
 * Utils parse back.
 */
package com.syvalix.appsbackup.background;

import android.graphics.drawable.Drawable;

public class Listdata {
	private String AppName;
	private String AppSize;
	private String AppVer;
	private String AppSrc;
	/**
	 * Starts empty, so a row built without a date keeps "" here.
	 */
	private String AppUpdateDate="";
	/**
	 * Stays 0 until a version code is set; CreateBackup compares it against the code of an
	 * existing backup.
	 */
	private int AppCode = 0;
	private String AppDate;
	private String packname;
	private Drawable drawable;
	private boolean checked;

	public void setchecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getchecked() {
		return checked;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppSrc() {
		return AppSrc;
	}

	public void setAppSrc(String appSrc) {
		AppSrc = appSrc;
	}

	public String getAppSize() {
		return AppSize;
	}

	public void setAppSize(String appSize) {
		AppSize = appSize;
	}

	public String getAppVer() {
		return AppVer;
	}

	public void setAppVer(String appVer) {
		AppVer = appVer;
	}

	public String getAppUpdateDate() {
		return AppUpdateDate;
	}

	public void setAppUpdateDate(String appUpdateDate) {
		AppUpdateDate = appUpdateDate;
	}

	public String getAppDate() {
		return AppDate;
	}

	public void setAppDate(String appDate) {
		AppDate = appDate;
	}

	public int getAppCode() {
		return AppCode;
	}

	public void setAppCode(int appCode) {
		AppCode = appCode;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

}
