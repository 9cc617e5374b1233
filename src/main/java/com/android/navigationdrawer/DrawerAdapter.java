/*
 * Supplies navigation drawer rows, each pairing a text label with a drawable resource taken from
 * two parallel lists at the same position. getView reuses recycled row views and keeps their child
 * views in a holder stored as the view's tag.
 */
package com.android.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovex.bookganga.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mDataSet;
	/**
	 * Must hold at least as many entries as mDataSet, because getCount uses the label list's size
	 * while getView indexes both lists by the same position.
	 */
	private List<Integer> mDataIcons;

	public DrawerAdapter(Context mContext, ArrayList<String> mList,
			List<Integer> mIcons) {
		super();

		this.mDataSet = mList;
		this.mDataIcons=mIcons;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mDataSet.size();
	}

	public Object getItem(int position) {
		return mDataSet.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/***
	 * Method to display each item in listview with icons
	 * */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View v = convertView;
		// A null convertView means no recycled row exists, so the layout is inflated and its two
		// children are found once and cached in the tag; recycled rows read that holder back
		// instead.
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.item_drawer, parent, false);
			holder.title = (TextView) v.findViewById(com.radaee.viewlib.R.id.title);			
			holder.icon=(ImageView)v.findViewById(R.id.imgicon);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.title.setText(mDataSet.get(position));		
		holder.icon.setImageResource(mDataIcons.get(position));
		return v;
	}

	private static class ViewHolder {
		TextView title;
		ImageView icon;
	}
}
