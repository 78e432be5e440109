/*
 * Drives the per-app action UI of the backup lists: a loading view toggle, popup menus anchored to
 * a tapped row, and a list dialog of app actions. showMenu and showGoogleMenu store the row's
 * Listdata and context, then show one shared PopupWindow whose buttons all route to onClick.
 * onClick sends install, share or launch intents, deletes a backup file, starts a CreateBackup
 * task, or hands Drive work to a CGoogleDriveListerner. showAlert likewise stores the row and
 * routes list taps to onItemClick. The listeners read the fields set by the last show call, so a
 * show method must run before any click is handled.
 */
package com.syvalix.appsbackup.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.drive.DriveId;
import com.syvalix.appsbackup.CGoogleDriveListerner;
import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.AppsBackupFragment;
import com.syvalix.appsbackup.application.ConnectionDetector;
import com.syvalix.appsbackup.application.UserSessionPreferences;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;

import java.io.File;
import java.util.ArrayList;

public class Loader implements View.OnClickListener, AdapterView.OnItemClickListener{

	
	/**
	 * Replaced by the row's context on each menu show; the click handlers cast it to Activity or
	 * FragmentActivity.
	 */
	private Context context;
	private LinearLayout view ;
	private AlertDialog dialog;
	/**
	 * Row acted on by every click handler; each show method overwrites it, so it refers to the
	 * most recently opened menu or dialog.
	 */
	private Listdata data;
	/**
	 * Built once and shared by both popup menus; later show calls reuse it instead of inflating
	 * new content.
	 */
	private PopupWindow menuWindow;
	DriveId driveId ;
	private UserSessionPreferences mUserSession;
	ConnectionDetector cd;
	/**
	 * Drive account read from the session on each menu show; an empty value skips the backup
	 * target dialog.
	 */
	String mGoogleDrive;
	CGoogleDriveListerner mDriveListerner;
	String mInterStoragePath;
	
	public Loader(Context context)
	{
		this.context = context;
		mUserSession = new UserSessionPreferences (context);
	}
	
	/**
	 * Must run before dismiss, which uses the stored view and would throw if it were still null.
	 */
	public void showLoader(LinearLayout view)
	{
		this.view = view;
		view.setVisibility(View.VISIBLE);
	}
	public void dismiss()
	{
		view.setVisibility(View.GONE);
	}
	public void showMenu(View row,Listdata data,boolean installed)
	{
		this.data = data;
		context = row.getContext();
		cd = new ConnectionDetector(context);
		mGoogleDrive = mUserSession.getGoogleDrive();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = null;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		
		// Reuse path: the window keeps the content inflated on its first show and is only moved to
		// the new row. Dismissing first lets showAtLocation place it again.
		if(menuWindow != null)
		{
			menuWindow.dismiss();
			int[] loc=new int[2];
			row.getLocationOnScreen(loc);
			menuWindow.showAtLocation(row, Gravity.NO_GRAVITY, 0, loc[1]);
		}
		else
		{
		// Installed apps get send, backup and launch buttons; backup files get install, send and
		// delete buttons.
		if(installed)
		{
			layout = inflater.inflate(R.layout.menu_layout, null);
			Button btn_m_send = (Button) layout.findViewById(R.id.m_btn_send);
			btn_m_send.setOnClickListener(this);
			Button btn_m_backup = (Button) layout.findViewById(R.id.m_btn_backup);
			btn_m_backup.setOnClickListener(this);
			Button btn_m_launch = (Button) layout.findViewById(R.id.m_btn_launch);
			btn_m_launch.setOnClickListener(this);
			Button btn_m_cancel = (Button) layout.findViewById(R.id.m_btn_cancel);
			btn_m_cancel.setOnClickListener(this);
		}
		else
		{
			 layout = inflater.inflate(R.layout.menu_backup_layout, null);
			 Button btn_m_install = (Button) layout.findViewById(R.id.m_btn_install);
			 btn_m_install.setOnClickListener(this);
			 Button btn_m_send = (Button) layout.findViewById(R.id.m_btn_send);
			 btn_m_send.setOnClickListener(this);
			 Button btn_m_delete = (Button) layout.findViewById(R.id.m_btn_delete);
			 btn_m_delete.setOnClickListener(this);
			 Button btn_m_cancel = (Button) layout.findViewById(R.id.m_btn_cancel);
			 btn_m_cancel.setOnClickListener(this);
		}
		
		// Spans the full screen width and wraps its content in height; it is outside-touchable and
		// focusable so it takes input while shown.
		menuWindow = new PopupWindow(context);
		menuWindow.setWidth(width);
		menuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		menuWindow.setContentView(layout);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		
		// Pins the popup's left edge to the screen and its top to the row's top. For example, a
		// row whose top sits at y=640 gets the menu drawn from y=640 down.
		int[] loc=new int[2];
		row.getLocationOnScreen(loc);
		menuWindow.showAtLocation(row, Gravity.NO_GRAVITY, 0, loc[1]);
	  }
	}
	/**
	 * Same flow as showMenu for backups held on Drive, and also stores the listener that performs
	 * Drive downloads and deletes.
	 */
	public void showGoogleMenu(View row,Listdata data,CGoogleDriveListerner mDriveListerner)
	{
		this.data = data;
		context = row.getContext();
		cd = new ConnectionDetector(context);
		mGoogleDrive = mUserSession.getGoogleDrive();
		this.mDriveListerner = mDriveListerner;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = null;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		
		if(menuWindow != null)
		{
			menuWindow.dismiss();
			int[] loc=new int[2];
			row.getLocationOnScreen(loc);
			menuWindow.showAtLocation(row, Gravity.NO_GRAVITY, 0, loc[1]);
		}
		else
		{
			 layout = inflater.inflate(R.layout.menu_google_layout, null);
			 Button btn_m_install = (Button) layout.findViewById(R.id.m_btn_ginstall);
			 btn_m_install.setOnClickListener(this);
			 Button btn_m_send = (Button) layout.findViewById(R.id.m_btn_gsend);
			 btn_m_send.setOnClickListener(this);
			 Button btn_m_delete = (Button) layout.findViewById(R.id.m_btn_gdelete);
			 btn_m_delete.setOnClickListener(this);
			 Button btn_m_cancel = (Button) layout.findViewById(R.id.m_btn_gcancel);
			 btn_m_cancel.setOnClickListener(this);
		
		
		menuWindow = new PopupWindow(context);
		menuWindow.setWidth(width);
		menuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		menuWindow.setContentView(layout);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		
		int[] loc=new int[2];
		row.getLocationOnScreen(loc);
		menuWindow.showAtLocation(row, Gravity.NO_GRAVITY, 0, loc[1]);
	  }
	}
	
	
	public void Cancel()
	{
		// The null check covers the case where no menu has been shown yet.
		if(menuWindow != null)
		menuWindow.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		
		
		switch (v.getId())
		{
		case R.id.m_btn_install:
			// Opens the package installer on the backup APK; request code 1 returns the result to
			// the hosting Activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType( Uri.fromFile(new File(data.getAppSrc())),
					"application/vnd.android.package-archive");
			((Activity) context).startActivityForResult(intent, 1);
			break;
		
		case R.id.m_btn_send : 
			
			// Shares the APK file through any app that accepts a package stream.
			File file = new File(data.getAppSrc());
            Intent sendintent = new Intent();
            sendintent.setAction(Intent.ACTION_SEND);
            sendintent.setType("application/vnd.android.package-archive");
            sendintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(sendintent);
			break;
			
        case R.id.m_btn_delete : 
			
			File fil = new File(data.getAppSrc());
            // The message shown depends only on whether File.delete reported success.
            if(fil.delete())
            {
            	Crouton.makeText((Activity) context,data.getAppName()+" Successfully Deleted",Style.CONFIRM).show();
            }
            else
            {
            	Crouton.makeText((Activity) context,data.getAppName()+" Error ! application does not exist",Style.ALERT).show();
            }
            	
            try{
            	
			// Takes the fragment at index 1 to be the backup list. Any failure, such as a wrong
			// index or cast, is caught and ignored, and the list stays as is.
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			AppsBackupFragment frag2 = (AppsBackupFragment) fm.getFragments().get(1);
			frag2.removeItem();

            }catch(Exception e)
            {
            	
            }
			
		    break;        
		case R.id.m_btn_cancel : 
			menuWindow.dismiss();
			break; 
			
		case R.id.m_btn_ginstall :
			// Both Drive buttons call the same download and differ only in the flag: true for the
			// install button, false for the send button.
			mDriveListerner.downloadGoogleFile(data.getPackname(),data.getAppName(), true);
			break;
			
		case R.id.m_btn_gsend :
			mDriveListerner.downloadGoogleFile(data.getPackname(),data.getAppName(), false);
			break;
			
		case R.id.m_btn_gdelete : 
			mDriveListerner.deleteGoogleFile(data.getPackname());
			break;
		case R.id.m_btn_gcancel: 	
			menuWindow.dismiss();
			break;
			
		case R.id.m_btn_launch :
			try{
			// getLaunchIntentForPackage returns null for apps without a launcher activity; the
			// resulting NullPointerException is caught and nothing is launched.
			Intent in =context.getPackageManager().getLaunchIntentForPackage(data.getPackname());
			in.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(in);
			
			}catch (Exception e)
			{
				
			}
			break;
			
		case R.id.m_btn_backup : 
		
			// With a Drive account set, the user picks the target in a dialog. Without one, the
			// backup goes to internal storage, which needs no connection.
			if(!mGoogleDrive.isEmpty())
			{
				createDialog();
				break;
			}
			
			// CreateBackup takes a list, so the single row is wrapped in one.
			ArrayList<Listdata> items = new ArrayList<Listdata>(); 
		     items.add(data);
		     new CreateBackup(context,items).execute("");
			break;
		}
		        
		// Runs after every case, so the menu closes once an action starts; for a backup with a
		// Drive account it closes as the choice dialog opens.
		menuWindow.dismiss();
	}
	
	/**
	 * Only reached when mGoogleDrive is not empty. Only the Google Drive button needs a
	 * connection. The execute argument selects the target: "" or "GoogleDrive".
	 */
	private void createDialog() {
		// build alert dialog
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
        		context);
        // set dialog title
        alertDialogBuilder
                .setTitle("Select Backup Path for an Apps");
                
             alertDialogBuilder.setPositiveButton("Internal Storage", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog,int id) {
		            	    
		            	    ArrayList<Listdata> items = new ArrayList<Listdata>(); 
					     items.add(data);
					     new CreateBackup(context,items).execute("");
		                }
		            })
		        .setNegativeButton("Google Drive", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	
		            	 if(!mGoogleDrive.isEmpty()) 
		            	   {
		            		// Connectivity is checked only when the button is tapped; without it a
		            		// toast is shown and no task is started.
		            		boolean isConnected = cd.isConnectingToInternet();
		       			    if(!isConnected)
		       			    {
		       				Toast  .makeText(context,"For Google Drive please connect to Internet first and try again", Toast.LENGTH_LONG).show();
		       			    return;
		       			    }  
		            	   }
		            	 
		            	ArrayList<Listdata> items = new ArrayList<Listdata>(); 
					     items.add(data);
					     new CreateBackup(context,items).execute("GoogleDrive");
		            }
		        });
        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Uses the stored context, set by the constructor or the latest menu show, and routes item
	 * taps to onItemClick through this object.
	 */
	public void showAlert(Listdata d)
	{
		data = d;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ListView modeList = new ListView(context);
		String[] stringArray = context.getResources().getStringArray(R.array.list_array);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(context,
		        android.R.layout.simple_list_item_1, stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(this);
		builder.setView(modeList);
		builder.setIcon(data.getDrawable());
		builder.setTitle(data.getAppName());
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
		}});
		 dialog = builder.create();
		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The cases must follow the order of R.array.list_array: uninstall, launch, details,
		// backup, store.
		switch (position)
		{
		case 0:
			try {
			    Intent uninstallIntent;
			    // ACTION_UNINSTALL_PACKAGE exists from Ice Cream Sandwich on, so older releases
			    // fall back to ACTION_DELETE. Request code 22 identifies the result in the host
			    // Activity.
			    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			        uninstallIntent = new Intent(Intent.ACTION_DELETE);
			    else
			        uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			    
			    uninstallIntent.setData(Uri.parse("package:" + data.getPackname() ));
			    ((FragmentActivity) context).startActivityForResult(uninstallIntent, 22);
			} catch(Exception e) {
			    e.printStackTrace();
			}
			break;
		case 1:
			try{
            // A null launch intent throws here and is caught, so an app without a launcher simply
            // does not open.
            Intent in =context.getPackageManager().getLaunchIntentForPackage(data.getPackname());
			in.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(in);
            }catch (Exception e)
            {
            	
            }
			break;
		case 2:
			try {
			   
			    final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			    intent.setData( Uri.parse("package:" + data.getPackname()));
			    context.startActivity(intent);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			break;
		case 3:
			
			ArrayList<Listdata> items = new ArrayList<Listdata>(); 
	     items.add(data);
			new CreateBackup(context,items).execute("");
			
			break;
		case 4:
			try {
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    // The market URI opens the store page, and NEW_TASK lets it start from a
			    // non-Activity context. A missing store app makes startActivity throw
			    // ActivityNotFoundException, which is caught.
			    i.setData(Uri.parse("market://details?id=" + data.getPackname()));
			    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(i);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			break;
		}
		
		// Closes the action dialog after any position, including ones that match no case.
		dialog.dismiss();
	}
	
}
