/*
 * Shows Listdata rows in a RecyclerView, each with icon, name, version, size in megabytes, a
 * "Backup" label when a matching file exists in the backup folder, and a checkbox. The adapter
 * keeps the caller's list and edits it in place. Checkbox presses write the flag into the row
 * object, and the bulk methods change the list or its flags and then redraw every row through
 * notifyDataSetChanged.
 */
package com.syvalix.appsbackup.application;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.Listdata;

import java.io.File;
import java.util.ArrayList;

public class ListAdapter1 extends RecyclerView.Adapter<ListAdapter1.Lst> {

    /**
     * This is the caller's list itself, not a copy, and getList hands back the same object, so
     * outside changes show after the next notify.
     */
    private ArrayList<Listdata> data = null;

    Context context;

    public ListAdapter1(ArrayList<Listdata> data, Context c){
        this.data = data;
        context= c;
    }

    public boolean isFilePresent(String fileName) {
        // The file name is appended to the Utils.getPath result with no separator added here. The
        // file system is checked once for each bound row.
        String path = Utils.getPath(context)  + fileName;
        File file = new File(path);
        return file.exists();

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
        // The backup is looked for under the app name and ".apk", as CreateBackup names it.
        // The label is cleared and the checked state set on every row, since a recycled view may
        // still show another row's.
        if (isFilePresent(data.get(position).getAppName() + ".apk")) {
            holder.subtitle4.setText("Backup");
        }else{
            holder.subtitle4.setText("");
        }
        holder.check.setChecked(data.get(position).getchecked());

        // A new listener is set on each bind so that it captures this row's position, since the
        // holder may have shown another row before.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked above runs while the previous bind's listener is still attached, so
                // that listener fires with the older position. isPressed limits writes to real
                // user taps, which stops that call from changing another row's flag.
                if (buttonView.isPressed()) {
                    data.get(position).setchecked(isChecked);
                }
            }
        });
    }

    @Override
    public Lst onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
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
            subtitle4= (TextView)itemView.findViewById(R.id.subtitle4);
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
     * Removes by index, and an index outside the list throws IndexOutOfBoundsException from
     * ArrayList. All rows are rebound, so each listener picks up its shifted position.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as setCheckedAll(false).
     */
    public void unCheckCb() {
        for (Listdata p : data) {
            p.setchecked(false);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Listdata> getList() {
        return data;
    }



    /**
     * Clears before copying, so passing the adapter's own list, as returned by getList, leaves it
     * empty.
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
