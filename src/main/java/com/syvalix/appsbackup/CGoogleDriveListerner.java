/*
 * Callbacks for downloading, optionally opening, or deleting a Google Drive file by id.
 */
package com.syvalix.appsbackup;

public interface CGoogleDriveListerner {
	
	
	public void downloadGoogleFile(String id,String name, boolean openfile);
	
	public void deleteGoogleFile(String id);
	
}
