/*
 * Binds a list of Listdata rows to recycled row views, each showing an icon, name, version and
 * size with a check box. The adapter works on the caller's own list, so checks made in the rows
 * land in the same objects that CreateBackup and SendFiles read. Each method that changes the list
 * then calls notifyDataSetChanged to redraw.
 */
package com.syvalix.appsbackup.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalix.appsbackup.R;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {

	private Context context = null;
	private ViewHolder holder;
	private ArrayList<Listdata> data = null;

	public ListAdapter(Context context, ArrayList<Listdata> data) {

		this.data = data;
		this.context = context;

	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		holder = new ViewHolder();
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_header, parent, false);
			holder.mAppIcon = (ImageView) row.findViewById(R.id.icon);
			holder.mAppTitle = (TextView) row.findViewById(R.id.apptitle);
			holder.mVersion = (TextView) row.findViewById(R.id.subtitle1);
			holder.mSize = (TextView) row.findViewById(R.id.subtitle2);
			holder.subtitle3 = (TextView) row.findViewById(R.id.subtitle3);
			holder.subtitle4 = (TextView) row.findViewById(R.id.subtitle4);
			holder.check = (CheckBox) row.findViewById(R.id.checkBox1);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The listener is replaced before setChecked below, and isPressed limits updates to a real
		// tap. Rebinding a recycled row to another position therefore does not write the box's old
		// state into this position's row.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isPressed()) {
					// position is captured for each bind, so a tap updates the row the view
					// currently shows.
					data.get(position).setchecked(isChecked);
				}
			}
		});

		holder.mAppIcon.setImageDrawable(data.get(position).getDrawable());
		holder.mAppTitle.setText(data.get(position).getAppName());
		holder.mVersion.setText("Version :" + data.get(position).getAppVer());
		holder.mSize.setText("Size :" + data.get(position).getAppSize() + "M");
		holder.check.setChecked(data.get(position).getchecked());
		return row;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	//get item
	@Override
	public Object getItem(int position) {

		return data.get(position);
	}
	//get view id
	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}
	public Listdata getListItem(int position){
		return data.get(position);
	}
	// clear list
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	//remove item from list
	public void removeItem(int position)
	{
		data.remove(position);
		notifyDataSetChanged();
	}
 //uncheck all checkbox
	public void unCheckCb() {
		for (Listdata listData : data) {
			listData.setchecked(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy; changes to it show after the next notifyDataSetChanged.
	 */
	public ArrayList<Listdata> getList() {

		return data;
	}
// add data in list
	public void addAll(ArrayList<Listdata> itList) {
		// Replaces the whole content with the given rows instead of appending to it.
		data.clear();
		data.addAll(itList);
		notifyDataSetChanged();
	}
// set all checkboxes to the given value
	public void setCheckedAll(boolean value) {
		for (Listdata listdata : data) {
			listdata.setchecked(value);
		}
		notifyDataSetChanged();
	}

}
