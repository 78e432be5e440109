/*
 * Callback interface that hands a built list of app rows to its receiver.
 */
package com.syvalix.appsbackup.background;

import java.util.ArrayList;

public interface OnListUpdateListener { 
	
    public void onDataSet(ArrayList<Listdata> DataList);
}
