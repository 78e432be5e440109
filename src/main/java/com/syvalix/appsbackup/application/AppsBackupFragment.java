/*
 * Shows backed-up APK files in a searchable, sortable RecyclerView, using floating action buttons
 * that live in the host activity's layout. LoadApps does the loading and calls back into
 * onDataSet. That method fills the adapter and keeps a full copy in mBackupedAppsList, which every
 * search filters from. Reload, restore and select-all are made unclickable while a load, restore
 * or delete is under way, then enabled again. Tapping a row stores its position in mPosition, and
 * removeItem later uses that position to drop the row from both the adapter and the full copy.
 */
package com.syvalix.appsbackup.application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.Listdata;
import com.syvalix.appsbackup.background.LoadApps;
import com.syvalix.appsbackup.background.Loader;
import com.syvalix.appsbackup.background.OnListUpdateListener;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;
import com.syvalix.appsbackup.fabmenu.FloatingActionButton;
import com.syvalix.appsbackup.fabmenu.FloatingActionsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppsBackupFragment extends AppCompatDialogFragment implements
		OnListUpdateListener, AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,android.support.v7.widget.SearchView.OnQueryTextListener,android.support.v7.widget.SearchView.OnCloseListener {

	private LinearLayout  mLayout1, mLayout2;
	private ListAdapter2 mAdapter;
	private android.support.v7.widget.SearchView mSearchView;
	private FloatingActionButton mReload, mRestoreBtn, mSelectAll;
	private FloatingActionsMenu mfam, mfam1, mfam2;
	private Loader mLoader;
	private TextView mTotalApps;
	private LinearLayout pbLayout;
	/**
	 * Holds the index of the row last tapped, or the scan index set by deleteItem. removeItem acts
	 * on whatever value it holds.
	 */
	private int mPosition = 0;
	private RecyclerView mRecycleView;
	private LinearLayoutManager mLm;
	/**
	 * Holds the full result of the last load. Search always filters from this copy, not from the
	 * adapter's current rows.
	 */
	private ArrayList<Listdata> mBackupedAppsList = new ArrayList<>();
	/**
	 * Only the activity constructor sets this. onCreate and setUserVisibleHint find the floating
	 * buttons through it, so it must be non-null before either runs.
	 */
	AppCompatActivity context;
	
	public AppsBackupFragment(){
		
	}

	@SuppressLint("ValidFragment")
	public AppsBackupFragment(AppCompatActivity activity){
		context=activity;
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Acts only on becoming visible. It hides the other two action menus and shows this one,
		// because all three share the activity layout.
		if (isVisibleToUser) {
			mfam = (FloatingActionsMenu) context
					.findViewById(R.id.multiple_actions_left);
			mfam1 = (FloatingActionsMenu) context
					.findViewById(R.id.multiple_actions_left1);
			mfam2 = (FloatingActionsMenu) context
					.findViewById(R.id.multiple_actions_left2);
			mfam2.setVisibility(View.GONE);
			mfam.setVisibility(View.GONE);
			mfam1.setVisibility(View.VISIBLE);
			mfam1.togglefragmentchange();

		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mLoader = new Loader(getActivity());
		mTotalApps = (TextView) context
				.findViewById(R.id.textView2);
		
		mReload = (FloatingActionButton) context
				.findViewById(R.id.action_bb);
		mRestoreBtn = (FloatingActionButton) context
				.findViewById(R.id.action_aa);
		mSelectAll = (FloatingActionButton) context
				.findViewById(R.id.action_cc);
		// The tag holds the id of the icon now shown. onClick reads it to decide whether
		// select-all checks or unchecks every row.
		mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
		mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_backup_app, container,
				false);
		mRecycleView = (RecyclerView) view.findViewById(R.id.listView1);
		 mLm = new LinearLayoutManager(context);
		mRecycleView.setLayoutManager(mLm);
		// A view made again for this fragment shows the adapter that it already has.
		mRecycleView.setAdapter(mAdapter);
		mReload.setIcon(R.drawable.refreshone);
		mRestoreBtn.setIcon(R.drawable.ic_settings_backup_restore_black_24dp);
		
		mRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
		pbLayout = (LinearLayout) view.findViewById(R.id.pb_layout);
		ItemClickSupport.addTo(mRecycleView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position,
					View v) {
				try {
					// The position is kept so removeItem can drop this row later, after an action
					// chosen from the menu.
					mPosition = position;
					mLoader.showMenu(v, mAdapter.getListItem(position), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mSelectAll.setOnClickListener(this);
		mReload.setOnClickListener(this);
		mRestoreBtn.setOnClickListener(this);
		// The buttons stay unclickable until the first load reaches onDataSet.
		DisableControls();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the progress layout, then starts loading. Results arrive in onDataSet, which
		// dismisses the progress layout.
		mLoader.showLoader(pbLayout);
		LoadApps apps = new LoadApps(getActivity(), false);
		apps.setOnListUpdateListener(this);
		apps.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// Does the same as the RecyclerView row click: records the position and opens the item
			// menu.
			mPosition = position;
			mLoader.showMenu(v, mAdapter.getListItem(position), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataSet(ArrayList<Listdata> list) {
		// The adapter is created only on the first load. Later loads reuse it, and onCreateView
		// hands it to each new RecyclerView.
		if(mAdapter==null){
			mAdapter = new ListAdapter2(list, getActivity());
			mRecycleView.setAdapter(mAdapter);
		}else{
			mAdapter.addAll(list);
		}
		// The label counts the loaded list, not what a search filter currently shows.
		mTotalApps.setText("Backup Apps :" + list.size());
		mBackupedAppsList.clear();
		mBackupedAppsList.addAll(list);
		EnableControls();
		mLoader.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed is true only during a user touch, so changing the button from code does not
		// check or uncheck every row.
		if (buttonView.isPressed()) {
			mAdapter.setCheckedAll(isChecked);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_aa:
			// Opens an install view for each checked APK in turn, one intent per file. If nothing
			// is checked, nothing is launched.
			DisableControls();
			for (Listdata model : mAdapter.getList()) {
				if (model.getchecked()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(model
							.getAppSrc())),
							"application/vnd.android.package-archive");
					startActivityForResult(intent, 1);
				}
			}
			EnableControls();
			break;

		case R.id.action_cc:
			// Example: the tag holds the outline icon id, so this tap shows the filled icon,
			// checks all rows and stores the filled id. The next tap reverses each step.
			int tag = (Integer) v.getTag();
			if (tag == R.drawable.ic_check_box_outline_blank_black_24dp) {
				mSelectAll.setIcon(R.drawable.ic_check_box_black_24dp);

				mAdapter.setCheckedAll(true);
				mSelectAll
						.setTag(R.drawable.ic_check_box_black_24dp);
			} else {
				mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
				mAdapter.setCheckedAll(false);
				mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
			}
			break;
		case R.id.action_bb:
			// Clears the rows and reloads, using the same steps as updateList.
			mLoader.showLoader(pbLayout);
			mAdapter.clear();
			DisableControls();
			LoadApps apps = new LoadApps(getActivity(), false);
			apps.setOnListUpdateListener(this);
			apps.execute();
			break;
		}
	}

	public void removeItem() {
		try {
			// Look up the entry in the full list before the adapter row goes away. After removal,
			// mPosition would point at a different item.
			int index = mBackupedAppsList.indexOf(mAdapter.getListItem(mPosition));
			mAdapter.removeItem(mPosition);
			
			if(index>-1){
				mBackupedAppsList.remove(index);
			}
			mTotalApps.setText("Backup Apps :" + mAdapter.getList().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateList() {
		// Does nothing until the first load has created the adapter.
		if(mAdapter!=null){
			mAdapter.clear();
			DisableControls();
			mLoader.showLoader(pbLayout);
			LoadApps apps = new LoadApps(getActivity(), false);
			apps.setOnListUpdateListener(this);
			apps.execute();
		}
			
		}

	private void EnableControls() {
		mReload.setClickable(true);
		mRestoreBtn.setClickable(true);
		mSelectAll.setClickable(true);
	}

	private void DisableControls() {
		mReload.setClickable(false);
		mRestoreBtn.setClickable(false);
		mSelectAll.setClickable(false);
		// Also resets select-all to unchecked, so its icon and tag match a fresh or changing list.
		mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
		mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.backup_menu,menu);
    	MenuItem searchItem = menu.findItem(R.id.action_websearch);
		mSearchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem);
		// If the menu item has no action view, a SearchView is built here and attached, so search
		// still works.
		if (mSearchView == null) {
			MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS |
					MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			mSearchView = new android.support.v7.widget.SearchView(context);
			MenuItemCompat.setActionView(searchItem, mSearchView);
		}
		if (mSearchView != null) {
			mSearchView.setQueryHint("Search Apps...");
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setOnCloseListener(this);
		}
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Each sort reorders the adapter's list in place and clears the check marks before
		// redrawing. Descending orders reuse the ascending comparator and then reverse the list,
		// except date, which has its own reverse comparator.
		case R.id.name_asc:
			Collections.sort(mAdapter.getList(), Utils.ALPHABETICAL_ORDER);
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.name_desc:
			Collections.sort(mAdapter.getList(), Utils.ALPHABETICAL_ORDER);
			Collections.reverse(mAdapter.getList());
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.size_asc:
			Collections.sort(mAdapter.getList(), Utils.SIZE_ORDER);
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.size_desc:
			Collections.sort(mAdapter.getList(), Utils.SIZE_ORDER);
			Collections.reverse(mAdapter.getList());
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.date_Asc:
			Collections.sort(mAdapter.getList(), Utils.DATE_ORDER);
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.date_desc:
			Collections.sort(mAdapter.getList(), Utils.DATE_ORDER_REVERSE);
			mAdapter.unCheckCb();
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.send:
			Utils.SendFiles(mAdapter.getList(), getActivity());
			break;

		case R.id.delete:
			// First scans for at least one checked row, so an empty selection shows an alert
			// instead of calling deleteItem.
			boolean isChecked = false;
			DisableControls();
			for (Listdata list : mAdapter.getList()) {
				if (list.getchecked()) {
					isChecked = true;
					break;
				}
			}
			if(isChecked){
				deleteItem();
				Crouton.makeText(getActivity(),
				"Successfully deleted apps", Style.CONFIRM).show();
			} else{
				Crouton.makeText(getActivity(),
						"Please select some apps.", Style.ALERT).show();
			}
			mAdapter.unCheckCb();
			EnableControls();
			// Updates the count from the adapter after the deletions.
			mTotalApps.setText("Backup Apps :" + mAdapter.getList().size());
			break;

		}
		// Returns the superclass result after any case has been handled.
		return super.onOptionsItemSelected(item);
	}

	// Deletes the first checked entry, then recurses to rescan the changed list.
	private synchronized void deleteItem() {
		try {
			// mPosition is reset here and counted alongside the loop, so it equals the checked
			// entry's index when removeItem runs.
			mPosition = 0;
			for (Listdata listdata : mAdapter.getList()) {
				if (listdata.getchecked()) {
					File fil = new File(listdata.getAppSrc());
					fil.delete();
					// Once one entry is removed the list has changed, so the loop stops and a
					// fresh call rescans from the start. Example: with rows 1 and 3 checked, the
					// first pass deletes row 1. The second pass finds the former row 3 at index 2.
					// The third pass finds nothing checked and returns. Recursion depth grows with
					// the number of checked rows.
					removeItem();
					deleteItem();
					break;
				}
				mPosition++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView run its default close handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean onQueryTextChange(String newText) {
		try {
			if (mAdapter != null) {
				ArrayList<Listdata> values = new ArrayList<Listdata>();
					// Any change to the query clears the selection and resets select-all, because
					// the rows shown are about to change.
					mAdapter.unCheckCb();
					mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
					mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
				
				// A non-blank query keeps entries whose app name contains the trimmed text,
				// ignoring case, so "cam" matches "Camera". A blank query hands the full list back
				// to the adapter.
				if (newText.trim().length() > 0) 
				{
					for (Listdata item : mBackupedAppsList) {
						if (item.getAppName().toLowerCase()
								.contains(newText.trim().toLowerCase())) {
							values.add(item);
						}
					}
					mAdapter.addAll(values);
				}else{
					mAdapter.addAll(mBackupedAppsList);
					mAdapter.unCheckCb();
				}
				mTotalApps.setText("Backup Apps :" + mAdapter.getList().size());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	
}
