/*
 * Lists the backup files kept in one Google Drive folder and lets the user pick an account, reload
 * the list, select rows, download files and delete them. On view creation the saved account name
 * is read; if one exists, backupDrive connects the GoogleApiClient, and onConnected lists the
 * saved folder into childrenRetrievedCallback, which fills the adapter and enables the buttons.
 * Without an account, the button runs createFolder, which opens the account picker, finds or
 * creates the folder by title, saves its id and fires the reload button so that the reconnect
 * lists it. The client, the preferences object and the adapter are shared by all these callbacks.
 * Row menus call back into deleteGoogleFile and downloadGoogleFile, whose results end in
 * driveContentsCallback.
 */
package com.syvalix.appsbackup.application;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.syvalix.appsbackup.CGoogleDriveListerner;
import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.Listdata;
import com.syvalix.appsbackup.background.Loader;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;
import com.syvalix.appsbackup.fabmenu.FloatingActionButton;
import com.syvalix.appsbackup.fabmenu.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("ValidFragment")
public class AppsGoogleFragment extends AppCompatDialogFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemClickListener, CGoogleDriveListerner {


    private static final String TAG = "BaseActivity";
    /**
     * Request code for connection resolution; onActivityResult reconnects on an OK result for it,
     * and the installer launch also reuses it.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    /**
     * Null until the first successful listing; each listing replaces it with a new adapter.
     */
    private GoogleAdapter mAdapter;
    private RecyclerView mRecycleView;
    public GoogleAccountCredential mCredential;
    /**
     * Static, so every instance shares it; it is rebuilt from mCredential whenever an account is
     * set or picked.
     */
    public static Drive mService = null;
    public static final int REQUEST_AUTHORIZATION = 2;
    /**
     * Request code for the account picker; its result stores the chosen name and continues with
     * createFolder.
     */
    static final int REQUEST_ACCOUNT_PICKER = 3;
    private FloatingActionButton mReload;
    private FloatingActionsMenu mfam;
    private FloatingActionsMenu mfam2;
    private FloatingActionsMenu mfam1;
    private FloatingActionButton mDownload;
    private FloatingActionButton mSelectAll;
    /**
     * Shows the per-row Google menu, whose actions come back through mDriveListerner.
     */
    private Loader mLoader;
    private Button mBtnSelectGoogleAccount;
    /**
     * Account name from preferences; an empty string means no account has been chosen yet, which
     * gates backupDrive, onSelect and createFolder.
     */
    private String mActName;
    private UserSessionPreferences mUserSessions;
    /**
     * Position of the last tapped row, set by both click paths.
     */
    private int mPosition = 0;

    private LinearLayout mLayoutA;
    private LinearLayout mLayoutB;
    /**
     * Always this fragment, handed to the row menu so its actions call deleteGoogleFile or
     * downloadGoogleFile here.
     */
    private CGoogleDriveListerner mDriveListerner;
    /**
     * Formats a size with at most two decimals, dropping trailing zeros.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##");
    /**
     * Built lazily by whichever of backupDrive, onSelect or createFolder runs first; the others
     * reuse it, so it keeps the account name it was built with.
     */
    private GoogleApiClient mGoogleApiClient;
    private LinearLayoutManager mLm;

    public GoogleApiClient getGoogleApiClient() {
        return this.mGoogleApiClient;
    }

    public GoogleApiClient getGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        return this.mGoogleApiClient;
    }

    /**
     * Host activity, set only by the one-argument constructor; the floating buttons are looked up
     * in its layout, not in the fragment's view.
     */
    AppCompatActivity context;

    public AppsGoogleFragment(AppCompatActivity context) {
        this.context = context;
    }

    public AppsGoogleFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When this tab becomes visible, the host's two other action menus are hidden and the third
     * one is shown for this tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mfam = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left);
            mfam1 = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left1);
            mfam2 = (FloatingActionsMenu) context.findViewById(R.id.multiple_actions_left2);
            mfam.setVisibility(View.GONE);
            mfam1.setVisibility(View.GONE);
            mfam2.setVisibility(View.VISIBLE);
            mfam2.togglefragmentchange();


        }
    }

    /**
     * Finds the floating buttons in the host layout; this has to happen before onCreateView, which
     * sets their icons and listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mReload = (FloatingActionButton) context.findViewById(R.id.action_bbb);
        mSelectAll = (FloatingActionButton) context.findViewById(R.id.action_ccc);
        mDownload = (FloatingActionButton) context.findViewById(R.id.action_aaa);
        mLoader = new Loader(getActivity());
        mDriveListerner = this;
    }

    /**
     * Row clicks that arrive through an AdapterView; RecyclerView rows use the ItemClickSupport
     * listener set in onCreateView, which does the same.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            this.mPosition = position;
            mLoader.showGoogleMenu(view, mAdapter.getListItem(position), mDriveListerner);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Inflates the list, wires the shared floating buttons and starts connecting when an account
     * is already saved; the buttons stay unclickable until a listing arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_app_googled, container, false);
        mRecycleView = (RecyclerView) view.findViewById(R.id.listView1);
        mLm = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(mLm);


        mReload.setIcon(R.drawable.refreshone);
        mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        // The tag holds the current icon resource id, so the select-all handler can read back
        // which state it shows.
        mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
        mDownload.setIcon(R.drawable.d_img);

        mUserSessions = new UserSessionPreferences(getActivity());

        mBtnSelectGoogleAccount = (Button) view.findViewById(R.id.select_google_account);

        mActName = mUserSessions.getAccountName();
        // A saved account hides the select-account button; it stays visible only until an account
        // and folder are set.
        if (!mActName.isEmpty()) {
            mBtnSelectGoogleAccount.setVisibility(View.INVISIBLE);
        }
        // Connects at once only when mActName is non-empty; otherwise it does nothing, and the
        // user has to tap the button.
        backupDrive();

        mBtnSelectGoogleAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolder();
                // Disabled so repeated taps do not start several account pickers or folder
                // queries. A cancelled picker or a failed folder query enables it again.
                mBtnSelectGoogleAccount.setEnabled(false);
            }
        });

        mReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disconnecting and then reconnecting makes onConnected run again, which lists the
                // folder afresh.
                mGoogleApiClient.disconnect();
                mGoogleApiClient.reconnect();
                EnableControls();
            }
        });

        mSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares the tag with the unchecked icon: unchecked becomes checked with every
                // row selected, and checked goes back to unchecked with every row cleared.
                if ((int) v.getTag() == R.drawable.ic_check_box_outline_blank_black_24dp) {
                    mSelectAll.setIcon(R.drawable.ic_check_box_black_24dp);
                    mAdapter.setCheckedAll(true);
                    mSelectAll.setTag(R.drawable.ic_check_box_black_24dp);
                } else {
                    mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
                    mAdapter.setCheckedAll(false);
                    mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
            }
        });

        mDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts one download per checked row, each with isInstall false; the row's
                // package name field holds the DriveId string set by the listing callback.
                for (Listdata data : mAdapter.getList()) {
                    if (data.getchecked()) {
                        Toast.makeText(context, "Downloading " + data.getAppName(), Toast.LENGTH_LONG).show();
                        downloadGoogleFile(data.getPackname(), data.getAppName(),false);
                    }
                }
            }
        });
        mRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        ItemClickSupport.addTo(mRecycleView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    mPosition = position;
                    mLoader.showGoogleMenu(v, mAdapter.getListItem(position), mDriveListerner);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Disables reload, download and select-all, and resets select-all to unchecked;
        // EnableControls turns them back on after a listing or a reload tap.
        DisableControls();
        return view;
    }

    /**
     * With a saved account, builds an OAuth2 credential for the full Drive scope and the REST
     * service, then builds the GoogleApiClient if needed and connects it; with no account it does
     * nothing.
     */
    public void backupDrive() {
        if (!mActName.isEmpty()) {
            mCredential = GoogleAccountCredential.usingOAuth2(
                    getActivity(), Arrays.asList(DriveScopes.DRIVE));
            if (mActName != null) {
                mCredential.setSelectedAccountName(mActName);
            }
            mService = getDriveService(mCredential);
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(com.google.android.gms.drive.Drive.API)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .setAccountName(mActName)
                        .build();
            }
            mGoogleApiClient.connect();
        }

    }

    public Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .build();
    }

    /**
     * Handles three request codes: connection resolution, authorization and the account picker;
     * any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == Activity.RESULT_OK) {
                    mGoogleApiClient.connect();
                }
                break;
            // A refused authorization reopens the account picker; mCredential has to be set
            // already for this.
            case REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    startActivityForResult(
                            mCredential.newChooseAccountIntent(),
                            REQUEST_ACCOUNT_PICKER);
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    // The picked name is saved to preferences before onSelect, because onSelect
                    // reads it back from there.
                    mActName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    mUserSessions.setAccountName(mActName);

                    if (mActName != null) {
                        mCredential.setSelectedAccountName(mActName);
                    }

                    // Rebuilds the REST service so it uses the credential with the newly picked
                    // account.
                    mService = getDriveService(mCredential);
                    onSelect();
                    // mActName is now set, so createFolder does not open the picker again and goes
                    // straight to the folder query.
                    createFolder();
                } else {
                    // Cancelled: the button takes a tap again.
                    mBtnSelectGoogleAccount.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-reads the account name from preferences, builds the client only if none exists yet, and
     * connects it; the client then reports through onConnected or onConnectionFailed.
     */
    public void onSelect() {
        mActName = mUserSessions.getAccountName();
        if (!mActName.isEmpty()) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(com.google.android.gms.drive.Drive.API)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .setAccountName(mActName)
                        .build();
            }
        } else {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(com.google.android.gms.drive.Drive.API)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                        .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .setAccountName(mActName)
                        .build();
            }
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // An empty id means no folder has been found or created yet, so nothing is listed. Once
        // createFolder saves the id, it reloads, and the listing arrives in
        // childrenRetrievedCallback.
        if (!mUserSessions.getDriveIds().isEmpty()) {
            // The folder id is stored as the DriveId's string form, so it is decoded back before
            // the folder is opened.
            DriveFolder folder =
                    com.google.android.gms.drive.Drive.DriveApi.getFolder(getGoogleApiClient(),
                            DriveId.decodeFromString(mUserSessions.getDriveIds()));
            folder.listChildren(getGoogleApiClient()).setResultCallback(childrenRetrievedCallback);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Without a resolution the Play services error dialog is shown and nothing more is tried; with
     * one, the resolution activity starts, and its result is expected under
     * REQUEST_CODE_RESOLUTION.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection failed: " + connectionResult.toString());
        if (!connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
            return;
        }

        try {
            connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }
    }

    /**
     * Turns a folder listing into rows: title as name, DriveId string as the id used by download
     * and delete, created date as the version text, and size in megabytes.
     */
    ResultCallback<DriveApi.MetadataBufferResult> childrenRetrievedCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving files");
                        return;
                    } else {
                        ArrayList<Listdata> values = new ArrayList<Listdata>();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        for (Metadata m : result.getMetadataBuffer()) {
                            // Trashed files are skipped, so they never get a row.
                            if (!m.isTrashed()) {
                                Listdata l = new Listdata();
                                l.setAppName(m.getTitle());
                                // This string is what deleteGoogleFile and downloadGoogleFile
                                // later decode with DriveId.decodeFromString.
                                l.setPackname(m.getDriveId().toString());
                                l.setAppVer(dateFormat.format(new Date(m.getCreatedDate().getTime())));
                                // size in whole megabytes
                                l.setAppSize(Float.toString(Float.valueOf(twoDForm.format((float) (m.getFileSize() / 1048576L)))));
                                values.add(l);
                            }
                        }
                        // The rows hold copied values, so the buffer can be released before the
                        // adapter is built.
                        result.getMetadataBuffer().release();
                        // A fresh adapter per listing, so checked states from an earlier listing
                        // are not kept.
                        mAdapter = new GoogleAdapter(values, getActivity());
                        mRecycleView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        EnableControls();
                    }
                }
            };

    /**
     * Makes sure an account and the backup folder exist: opens the picker when no account is
     * saved, connects the client, then searches for an untrashed folder with the configured title.
     * A match has its id saved; with no match a folder is created in the root and its id is saved.
     * Either way the reload button is fired so the folder gets listed.
     */
    public void createFolder() {
        Crouton.makeText(getActivity(), "Please wait while connecting with google account.", Style.INFO).show();
        try {
            // The picker runs asynchronously; the code below still goes on with the current,
            // empty, account name.
            if (mActName.isEmpty()) {
                mCredential = GoogleAccountCredential.usingOAuth2(
                        getActivity(), Arrays.asList(DriveScopes.DRIVE));
                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
            // context is set only by the one-argument constructor; without it, onSelect builds the
            // client from getActivity instead.
            if (context != null) {
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(context)
                            .addApi(com.google.android.gms.drive.Drive.API)
                            .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                            .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .setAccountName(mActName)
                            .build();
                }
                mGoogleApiClient.connect();
            } else {
                onSelect();
            }
            mUserSessions = new UserSessionPreferences(getActivity());
            // Matches on title and on not being trashed, so a folder in the trash is neither
            // reused nor listed.
            Query query =
                    new Query.Builder()
                            .addFilter(Filters.and(
                                    Filters.eq(SearchableField.TITLE, context.getResources().getString(R.string.gd_folder_name)),
                                    Filters.eq(SearchableField.TRASHED, false))
                            ).build();

            com.google.android.gms.drive.Drive.DriveApi.query(getGoogleApiClient(mGoogleApiClient), query)
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(DriveApi.MetadataBufferResult result) {
                            if (result.getStatus().isSuccess()) {
                                boolean isFound = false;
                                for (Metadata m : result.getMetadataBuffer()) {
                                    // The title is checked again, and the first match wins because
                                    // of the break below.
                                    if (m.getTitle().equals(context.getResources().getString(R.string.gd_folder_name))) {
                                        isFound = true;
                                        DriveId driveId = m.getDriveId();
                                        // onConnected reads this id to list the folder.
                                        mUserSessions.setDriveIds(String.valueOf(driveId));
                                        mUserSessions.setGoogleDrive("test");
                                        mBtnSelectGoogleAccount.setVisibility(View.INVISIBLE);
                                        Crouton.makeText(getActivity(), "Connected with google drive.", Style.CONFIRM).show();
                                        // Reload disconnects and reconnects the client, so
                                        // onConnected runs with the new id and fills the list.
                                        mReload.performClick();
                                        break;
                                    }
                                }
                                // Released after the loop, both when a match broke out early and
                                // when none was found.
                                result.getMetadataBuffer().release();
                                if (!isFound) {
                                    // No existing folder, so one with the configured title is
                                    // created in the Drive root.
                                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                            .setTitle(context.getResources().getString(R.string.gd_folder_name))
                                            .build();

                                    com.google.android.gms.drive.Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(
                                            getGoogleApiClient(), changeSet).setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                                        @Override
                                        public void onResult(DriveFolder.DriveFolderResult result) {
                                            // A failed create re-enables the account button, so
                                            // the user can try again.
                                            if (!result.getStatus().isSuccess()) {
                                                Crouton.makeText(getActivity(), "Error while creating google drive folder, please try again!", Style.ALERT).show();
                                                mBtnSelectGoogleAccount.setEnabled(true);
                                                return;
                                            }
                                            showMessage("Creating a folder.");
                                            DriveId driveId = result.getDriveFolder().getDriveId();
                                            mUserSessions.setDriveIds(String.valueOf(driveId));
                                            mUserSessions.setGoogleDrive("test");
                                            mBtnSelectGoogleAccount.setVisibility(View.INVISIBLE);
                                            mReload.performClick();
                                        }
                                    });
                                }
                            } else {
                                // A failed query re-enables the button, as does a cancelled
                                // picker.
                                Toast.makeText(getActivity(), "Cannot create folder in the drive.", Toast.LENGTH_LONG).show();
                                mBtnSelectGoogleAccount.setEnabled(true);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void EnableControls() {
        mReload.setClickable(true);
        mSelectAll.setClickable(true);
        mDownload.setClickable(true);
    }

    /**
     * Besides disabling, this puts select-all back to its unchecked icon and tag, so the next tap
     * selects every row.
     */
    private void DisableControls() {
        mReload.setClickable(false);
        mDownload.setClickable(false);
        mSelectAll.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        mSelectAll.setClickable(false);
        mSelectAll.setTag(R.drawable.ic_check_box_outline_blank_black_24dp);
    }

    /**
     * Called from the row menu with the DriveId string from the listing; after the delete callback
     * a confirmation is shown and a reload lists the folder again.
     */
    @Override
    public void deleteGoogleFile(String mSelectedFileDriveId) {
        DriveFile driveFile =
                com.google.android.gms.drive.Drive.DriveApi.getFile(mGoogleApiClient,
                        DriveId.decodeFromString(mSelectedFileDriveId));
        driveFile.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                Crouton.makeText(getActivity(), "Deleted from Google Drive.", Style.CONFIRM).show();
                mReload.performClick();

            }
        });


    }

    /**
     * Copies one Drive file into the local drive-files folder, then installs it when isInstall is
     * true. The target path is the folder path joined directly with fileName, with no separator
     * added here.
     */
    @Override
    public void downloadGoogleFile(String mSelectedFileDriveId, String fileName,final boolean isInstall) {
        DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                // Log the latest progress.
                int progress = (int) (bytesDownloaded * 100 / bytesExpected);
                // Progress is a whole percent in long arithmetic, e.g. 512 of 2048 bytes gives 25.
                Log.d(TAG, String.format("Loading progress: %d percent", progress));
            }
        };

        File downloadFolder = new File(Utils.getPathDriveFiles(context));
        if (!downloadFolder.exists()) {
            // Creates the folder and any missing parent folders, so the target file can be made
            // inside it.
            downloadFolder.mkdirs();
        }
        File targetFile = new File(Utils.getPathDriveFiles(context) + fileName);
        // Rejects names that resolve outside the download folder, such as one starting with "../",
        // before anything is written.
        if (!isInsideFolder(downloadFolder, targetFile)) {
            Log.e(TAG, "Invalid file name: " + fileName);
            showMessage("Error while opening the file contents");
            return;
        }
        if (!targetFile.exists()) {
            try {
                // An empty target is created in advance; the copy in driveContentsCallback later
                // overwrites it.
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DriveFile driveFile = com.google.android.gms.drive.Drive.DriveApi
                .getFile(getGoogleApiClient(),
                        DriveId.decodeFromString(mSelectedFileDriveId));
        // Opens the file read-only; each call gets its own callback bound to its target file and
        // install flag.
        driveFile.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, listener)
                .setResultCallback(driveContentsCallback(targetFile, isInstall));
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check; if
     * either path cannot be resolved, the answer is false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator keeps a sibling with a shared prefix out, e.g. base "/a/dl"
            // becomes "/a/dl/", so "/a/dlx/f" fails while "/a/dl/f" passes.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each download gets a callback of its own, so that downloads made at once each write their
     * own file and only an install download starts the installer.
     */
    private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback(final File targetFile, final boolean isInstall) {
        return new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            // A failed open only shows a message; nothing is written and the installer is not
            // started.
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while opening the file contents");
            } else {
                DriveContents driveContents = result.getDriveContents();
                InputStream inputstream = driveContents.getInputStream();
                // try-with-resources closes the output file on both success and failure.
                try (FileOutputStream fileOutput =
                            new FileOutputStream(targetFile)) {

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream; a chunk
                    // is written only up to the count that was read.
                    while ((bufferLength = inputstream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    inputstream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // A copy that failed is reported, and it is not handed to the installer.
                    showMessage("Error while downloading the file");
                    driveContents.discard(mGoogleApiClient);
                    return;
                }
                showMessage("File downloaded.");
                // Discarding releases the opened contents; they were only read, so there is
                // nothing to commit.
                driveContents.discard(mGoogleApiClient);

                if (isInstall) {
                    // Opens the downloaded file with the package-archive MIME type, so the system
                    // offers to install it, and starts it from the host activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.android.package-archive");
                    context.startActivityForResult(intent, REQUEST_CODE_RESOLUTION);
                }
            }
        }
    };
    }
}
