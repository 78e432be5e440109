/*
 * Binds Listdata rows into list_header rows in a RecyclerView with icon, name, version, size, a
 * checkbox, and a label saying whether the row's package is installed. PackageManager is asked
 * about the package on every bind. Rows live in the caller's list, which the adapter edits in
 * place. Checkbox taps set each row's flag, and the bulk methods change the list or its flags and
 * then rebind all rows via notifyDataSetChanged.
 */
package com.syvalix.appsbackup.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.background.Listdata;

import java.util.ArrayList;

public class ListAdapter2 extends RecyclerView.Adapter<ListAdapter2.Lst> {

    private ArrayList<Listdata> data = null;
    int p;
    Context context;

    public ListAdapter2(ArrayList<Listdata> data, Context c){
        this.data = data;
        context= c;
    }


    /**
     * The package counts as installed when getPackageInfo returns, and as absent when it throws
     * NameNotFoundException. The GET_ACTIVITIES flag only widens what is loaded, not the boolean
     * result.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(Lst holder,final int position) {

            holder.mAppIcon.setImageDrawable(data.get(position).getDrawable());
            holder.mAppTitle.setText(data.get(position).getAppName());
            holder.mVersion.setText("Version :"+ data.get(position).getAppVer());
            holder.mSize.setText("Size :"+ data.get(position).getAppSize()+"M");


        // The lookup runs on each bind, so the label follows installs and removals once the row is
        // rebound, for example after notifyDataSetChanged.
        boolean installed = appInstalledOrNot(data.get(position).getPackname());
        // subtitle4 says "Installed" for installed packages and is cleared otherwise, since a
        // recycled view may still show it.
        if (installed) {
            holder.subtitle4.setText("Installed");

        } else {
            holder.subtitle4.setText("");
        }

            holder.check.setChecked(data.get(position).getchecked());

        // The listener is replaced on every bind, so the captured position is the row now shown in
        // this holder.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked call above can trigger the listener left from this holder's last
                // bind, which holds an older position. Only a real press, checked with isPressed,
                // updates the row.
                if (buttonView.isPressed()) {
                    data.get(position).setchecked(isChecked);
                }
            }
        });
    }

    @Override
    public Lst onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false applies the parent's layout params and lets
        // RecyclerView attach the row itself.
        View v  = inflater.inflate(R.layout.list_header, parent, false);

        return new Lst(v);


    }

    public static class Lst extends RecyclerView.ViewHolder {

        ImageView mAppIcon;
        TextView mAppTitle;
        TextView mVersion, mSize;
        TextView subtitle3,subtitle4;
        CheckBox check;

        public Lst(View itemView) {
            super(itemView);

            mAppIcon = (ImageView)itemView.findViewById(R.id.icon);
            mAppTitle = (TextView)itemView.findViewById(R.id.apptitle);
            mVersion = (TextView)itemView.findViewById(R.id.subtitle1);
            mSize = (TextView)itemView.findViewById(R.id.subtitle2);
            subtitle3 = (TextView)itemView.findViewById(R.id.subtitle3);
            subtitle4 = (TextView)itemView.findViewById(R.id.subtitle4);
            check= (CheckBox)itemView.findViewById(R.id.checkBox1);
        }
    }

    public Listdata getListItem(int position) {
        return data.get(position);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, not just the removed one, because each listener captured a position that
     * has now shifted.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void unCheckCb() {
        for (Listdata p : data) {
            p.setchecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so selections made through the checkboxes can be read by walking it
     * and calling getchecked.
     */
    public ArrayList<Listdata> getList() {
        return data;
    }



    /**
     * Clears before copying, so passing the list returned by getList leaves the adapter empty.
     */
    public void addAll(ArrayList<Listdata> itList) {
        data.clear();
        data.addAll(itList);
        notifyDataSetChanged();
    }

    public void setCheckedAll(boolean value) {
        for (Listdata p : data) {
            p.setchecked(value);
        }
        notifyDataSetChanged();
    }



}
