/*
 * Binds a list of Listdata entries to rows showing a generic APK icon, name, version, size and a
 * check box. A "Drive Backup" label is added when a file named after the app exists under
 * Utils.getPath. The adapter keeps the list it was given, not a copy, and every method that
 * changes it then redraws all rows. Check boxes write back to the item's checked flag only on a
 * user press.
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

public class GoogleAdapter extends RecyclerView.Adapter<GoogleAdapter.Lst>{
    private ArrayList<Listdata> data = null;
    Context context;
    public GoogleAdapter(ArrayList<Listdata> data,Context ctx) {
        this.data = data;
        this.context = ctx;
    }

    /**
     * Joins the path and the name with no separator, so Utils.getPath must already end with one
     * for the file to be found.
     */
    public boolean isFilePresent(String fileName) {
        String path = Utils.getPath(context) + fileName;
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
        holder.mAppIcon.setImageDrawable(context.getDrawable(R.drawable.androidapk));
        holder.mAppTitle.setText(data.get(position).getAppName());
        holder.mVersion.setText(data.get(position).getAppVer());
        // The stored size is shown followed by "M".
        holder.mSize.setText("Size :" + data.get(position).getAppSize() + "M");
        if (isFilePresent(data.get(position).getAppName())) {

            holder.subtitle4.setText("Drive Backup");
        } else {
            // A recycled view may still show another row's label.
            holder.subtitle4.setText("");
        }
        // setChecked runs while the listener from the view's previous binding is still attached.
        // The isPressed test stops that call from writing into another row's item. The new
        // listener uses the position captured at bind time, and every change calls
        // notifyDataSetChanged, which rebinds rows with current positions.
        holder.check.setChecked(data.get(position).getchecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    data.get(position).setchecked(isChecked);
                }
            }
        });
    }
    @Override
    public Lst onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_header, parent,false);
        return new Lst(v);

    }
    public Listdata getListItem(int position) {
        return data.get(position);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void unCheckCb() {
        for (Listdata list : data) {
            list.setchecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so a caller that sorts or edits it changes what the adapter
     * shows.
     */
    public ArrayList<Listdata> getList() {
        return data;
    }

    /**
     * Replaces the contents in place and keeps the same list object.
     */
    public void addAll(ArrayList<Listdata> itList) {
        data.clear();
        data.addAll(itList);
        notifyDataSetChanged();
    }

    public void setCheckedAll(boolean value) {
        for (Listdata list : data)
            list.setchecked(value);

        notifyDataSetChanged();
    }
    /**
     * Looks up the row's views once per holder, so binding doesn't search the layout again.
     */
    public static class Lst extends RecyclerView.ViewHolder {
        ImageView mAppIcon;
        TextView mAppTitle, mVersion, mSize, subtitle3, subtitle4;
        CheckBox check;
        public Lst(View itemView)
        {
            super(itemView);
            mAppIcon = (ImageView) itemView.findViewById(R.id.icon);
            mAppTitle = (TextView) itemView.findViewById(R.id.apptitle);
            mVersion = (TextView) itemView.findViewById(R.id.subtitle1);
            mSize = (TextView) itemView.findViewById(R.id.subtitle2);
            subtitle3 = (TextView) itemView.findViewById(R.id.subtitle3);
            subtitle4 = (TextView) itemView.findViewById(R.id.subtitle4);
            check = (CheckBox) itemView.findViewById(R.id.checkBox1);
        }
    }
}
