/*
 * Shows the device's installed apps in a selectable list and lets the user back up, sort, search,
 * share, refresh or act on them. LoadApps hands the list to onDataSet, which fills the adapter and
 * keeps a full copy in mInstalledAPP. Search filters from that copy into the adapter, while
 * sorting, sharing and backup work on the adapter's current list. The floating buttons and the
 * count text belong to the host activity's layout, so they are looked up through the activity
 * given to the constructor. They stay unclickable from the start of each load until its data
 * arrives. A long press records the row position that removeItem reads later.
 */
package com.syvalix.appsbackup.application;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.CreateBackup;
import com.syvalix.appsbackup.background.Listdata;
import com.syvalix.appsbackup.background.LoadApps;
import com.syvalix.appsbackup.background.Loader;
import com.syvalix.appsbackup.background.OnListUpdateListener;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;
import com.syvalix.appsbackup.fabmenu.FloatingActionButton;
import com.syvalix.appsbackup.fabmenu.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Collections;

public class AppsInstallFragments extends Fragment implements
        OnListUpdateListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, View.OnClickListener {

    int loadAds;
    private CheckBox mCheckBox1;
    /**
     * Full list from the latest load, held in its own ArrayList so that filtering the adapter's
     * list never shrinks it. Search reads from here, and an empty query copies it back in load
     * order.
     */
    private ArrayList<Listdata> mInstalledAPP = new ArrayList<>();
    /**
     * Never changed after declaration, so onQueryTextChange returns false when it runs before any
     * list has loaded.
     */
    private boolean isSysEnabled = false;
    private AppCompatActivity context;
    private LinearLayoutManager mLlm;
    private RecyclerView mRecycleView;
    private ListAdapter1 mAdapter;
    private Loader mLoader;
    private LinearLayout pbLayout;
    private TextView mTotalApps;
    private Button btn;
    private FloatingActionButton mRefresh;
    private FloatingActionButton mSelectAll;
    private FloatingActionButton mBackup;
    private SearchView mSearchView;
    private FloatingActionsMenu mFmenu1, mFmenu2, mFmenu3;
    private FrameLayout mFlt;
    /**
     * Adapter position of the last long-pressed row. removeItem acts on whatever row sits at this
     * position when it runs.
     */
    private int mPosition = 0;
    private UserSessionPreferences mUserSession;

    public AppsInstallFragments() {
    }

    /**
     * Stores the activity whose views this fragment looks up in setUserVisibleHint, onCreate and
     * onCreateView, and which it also uses to build the dialog, layout manager and search view.
     */
    @SuppressLint("ValidFragment")
    public AppsInstallFragments(AppCompatActivity context) {
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, the first of the activity's three floating menus is
        // shown and the other two are hidden. The views are looked up again on each call.
        if (isVisibleToUser) {
            mFmenu1 = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left);
            mFmenu2 = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left1);
            mFmenu3 = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left2);
            mFmenu2.setVisibility(View.GONE);
            mFmenu3.setVisibility(View.GONE);
            mFmenu1.setVisibility(View.VISIBLE);
            mFmenu1.togglefragmentchange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // mLoader drives the progress overlay (showLoader and dismiss), the menu shown when a row
        // is tapped and the alert shown on a long press.
        mLoader = new Loader(getActivity());
        // These ids belong to the activity's layout, not the fragment's, so they can be found here
        // before onCreateView has inflated anything.
        mTotalApps = (TextView) context.findViewById(R.id.textView1);
        mRefresh = (FloatingActionButton) context.findViewById(R.id.action_b);
        mSelectAll = (FloatingActionButton) context.findViewById(R.id.action_c);
        mBackup = (FloatingActionButton) context.findViewById(R.id.action_a);
        mUserSession = new UserSessionPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_install_app, container,
                false);
        mRecycleView = (RecyclerView) view.findViewById(R.id.listView1);
        mFlt = (FrameLayout) view.findViewById(R.id.framelayout);

        mLlm = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(mLlm);
        // A view made again for this fragment shows the adapter that it already has.
        mRecycleView.setAdapter(mAdapter);

        mBackup.setIcon(R.drawable.logo);
        mBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup button only shows a warning unless at least one row is checked.
                boolean isChecked = false;
                for (Listdata cb : mAdapter.getList()) {
                    if (cb.getchecked()) {
                        isChecked = true;
                        break;
                    }
                }
                if (isChecked) {
                    // When the session's Google Drive value is non-empty, the user picks a
                    // destination; otherwise the backup takes the same path as the Internal
                    // Storage choice. CreateBackup gets the adapter's whole list, and the execute
                    // argument, "" or "GoogleDrive", tells the two paths apart.
                    if (!mUserSession.getGoogleDrive().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                context);

                        alertDialogBuilder.setTitle("Select Backup Path for an Apps");
                        alertDialogBuilder.setPositiveButton("Internal Storage", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CreateBackup create = new CreateBackup(getActivity(), mAdapter.getList());
                                create.execute("");
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Google Drive", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CreateBackup create = new CreateBackup(context, mAdapter.getList());
                                create.execute("GoogleDrive");
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        CreateBackup create = new CreateBackup(getActivity(), mAdapter.getList());
                        create.execute("");
                    }
                } else {
                    Crouton.makeText(getActivity(), "Please select some apps.", Style.ALERT).show();
                }
            }
        });
        // The tag holds the id of the icon on show, so onClick can tell which state select-all is
        // in. Icon and tag must always change together.
        mSelectAll
                .setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        mSelectAll
                .setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
        mSelectAll.setOnClickListener(this);
        mRefresh.setIcon(R.drawable.refreshone);
        mRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRefresh.setOnClickListener(this);
        pbLayout = (LinearLayout) view.findViewById(R.id.pb_layout);
        // A tap opens mLoader's menu for that row. Any exception there is printed and ignored.
        ItemClickSupport.addTo(mRecycleView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        try {
                            mLoader.showMenu(v, mAdapter.getListItem(position), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        ItemClickSupport.addTo(mRecycleView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                // The position is kept so that removeItem can read it later.
                mPosition = position;
                mLoader.showAlert(mAdapter.getListItem(position));
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists. Controls are disabled first so that
        // backup, refresh and select-all can't touch mAdapter before onDataSet creates it.
        mLoader.showLoader(pbLayout);
        DisableControls();
        LoadApps apps = new LoadApps(getActivity(), true);
        apps.setOnListUpdateListener(this);
        apps.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.install_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_websearch);
        mSearchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem);

        int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // When the menu item has no action view, a SearchView is made here and attached, set to
        // always show and to collapse.
        if (mSearchView == null) {
            MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            mSearchView = new SearchView(context);
            MenuItemCompat.setActionView(searchItem, mSearchView);
        }
        if (mSearchView != null) {
            mSearchView.setQueryHint("Search Apps..");
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
        }
    }

    @Override
    public void onDataSet(ArrayList<Listdata> data) {
        // The first load wraps the delivered list itself. Later loads replace the adapter's
        // contents in place, and onCreateView hands the adapter to each new RecyclerView.
        if (mAdapter == null) {
            mAdapter = new ListAdapter1(data, getActivity());
            mRecycleView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(data);
        }
        // Copies the delivered entries into the full list used by search, replacing the previous
        // load.
        mInstalledAPP.clear();
        mInstalledAPP.addAll(data);
        mTotalApps.setText("Installed Apps :" + data.size());
        // Turns back on the buttons that DisableControls switched off when the load began, then
        // hides the progress overlay.
        EnableControls();
        mLoader.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // Same tap behaviour as the RecyclerView handler, for the AdapterView listener
            // interface.
            mLoader.showMenu(view, mAdapter.getListItem(position), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // isPressed is true only for a user tap, so setChecked calls made from code don't check or
        // uncheck every row.
        if (buttonView.isPressed()) {
            mAdapter.setCheckedAll(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refresh empties the list, disables the controls and starts a new LoadApps. onDataSet
            // later refills the adapter and turns the controls back on.
            case R.id.action_b:
                mLoader.showLoader(pbLayout);
                mAdapter.clear();
                DisableControls();
                LoadApps apps = new LoadApps(getActivity(), true);
                apps.setOnListUpdateListener(this);
                apps.execute();
                break;
            case R.id.action_c:
                // The tag decides the toggle. With the blank icon tagged, a press checks every row
                // and switches both icon and tag to the checked box. The next press reverses both.
                if ((Integer) v.getTag() ==
                        R.drawable.ic_check_box_outline_blank_black_24dp) {
                    mSelectAll
                            .setIcon(R.drawable.ic_check_box_black_24dp);
                    mAdapter.setCheckedAll(true);
                    mSelectAll
                            .setTag(R.drawable.ic_check_box_black_24dp);
                } else {
                    mSelectAll
                            .setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                    mAdapter.setCheckedAll(false);
                    mSelectAll
                            .setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
                break;
            default:
                break;
        }

    }

    public void refreshCB() {
        mAdapter.unCheckCb();
    }

    private void EnableControls() {
        mRefresh.setClickable(true);
        mSelectAll.setClickable(true);
        mBackup.setClickable(true);
    }

    private void DisableControls() {
        // Besides blocking the three buttons, this resets select-all to its blank icon and tag, so
        // its first press after the load checks all rows.
        mRefresh.setClickable(false);
        mBackup.setClickable(false);
        mSelectAll
                .setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        mSelectAll.setClickable(false);
        mSelectAll
                .setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each sort reorders the adapter's list in place, clears all checks and redraws.
            // mInstalledAPP keeps load order, so clearing the search text brings that order back.
            case R.id.name_asc:
                Collections.sort(mAdapter.getList(),
                        Utils.ALPHABETICAL_ORDER);
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.name_desc:
                // Descending name and size orders sort ascending and then reverse the list.
                // Descending date uses its own comparator instead.
                Collections.sort(mAdapter.getList(),
                        Utils.ALPHABETICAL_ORDER);
                Collections.reverse(mAdapter.getList());
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.size_asc:
                Collections.sort(mAdapter.getList(),
                        Utils.SIZE_ORDER);
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.size_desc:
                Collections.sort(mAdapter.getList(),
                        Utils.SIZE_ORDER);
                Collections.reverse(mAdapter.getList());
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.date_Asc:
                Collections.sort(mAdapter.getList(),
                        Utils.DATE_ORDER);
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.date_desc:
                Collections.sort(mAdapter.getList(),
                        Utils.DATE_ORDER_REVERSE);
                mAdapter.unCheckCb();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.send:
                // Hands the adapter's whole list, checked rows or not, to Utils.SendFiles.
                Utils.SendFiles(mAdapter.getList(), getActivity());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        mPosition = position;
        mLoader.showAlert(mAdapter.getListItem(position));
        return true;
    }

    public void removeItem() {
        try {
            // Only drop the entry once the package is really gone from the device
            if (!isPackageExisted(mAdapter.getListItem(mPosition)
                    .getPackname())) {
                // The same entry is looked up in the full list with indexOf. A result of -1 means
                // it isn't there, and then only the visible row is removed.
                int index = (mInstalledAPP.indexOf(mAdapter
                        .getListItem(mPosition)));
                mAdapter.removeItem(mPosition);
                if (index > -1) {
                    mInstalledAPP.remove(index);
                }
                // The count shows the visible list, so it reflects any active filter.
                mTotalApps.setText("Installed Apps :" + mAdapter.getList().size());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPackageExisted(String targetPackage) {
        boolean found = true;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // getPackageInfo throws when no package has that name. Any exception here counts as
            // not installed.
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView. Filtering already happens as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {

            // Filtering draws from mInstalledAPP, not from the adapter's list, so widening a query
            // brings back rows that a narrower one hid.
            if (mAdapter == null) {
                return isSysEnabled;
            }
            ArrayList<Listdata> values = new ArrayList<>();
            // Checks and the select-all state are reset on every keystroke, so no hidden row stays
            // selected for backup.
            mAdapter.unCheckCb();
            mSelectAll
                    .setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
            mSelectAll
                    .setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
            // Matching is a case-insensitive substring test on the trimmed query: "  map " becomes
            // "map" and matches an app named "MapTool". Blank text puts the full list back.
            if (newText.trim().length() > 0) {

                for (Listdata listdata : mInstalledAPP) {
                    if (listdata.getAppName().toLowerCase()
                            .contains(newText.trim().toLowerCase())) {
                        values.add(listdata);
                    }
                }
                mAdapter.addAll(values);
            } else {
                mAdapter.addAll(mInstalledAPP);
                mAdapter.unCheckCb();
            }

            mTotalApps.setText("Installed Apps :" + mAdapter.getList().size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
