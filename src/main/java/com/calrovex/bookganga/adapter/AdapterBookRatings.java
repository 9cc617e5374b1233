/*
 * Shows BookRating entries as rows holding the rater's name, date, message and a star bar. getView
 * inflates a new row on every call and ignores convertView, so no row views are recycled.
 */
package com.calrovex.bookganga.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.BookRating;

import java.util.ArrayList;

public class AdapterBookRatings extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<BookRating> arrayRatings;

	public AdapterBookRatings(Context context, ArrayList<BookRating> arrayRatings2) {

		this.context = context;
		this.arrayRatings = arrayRatings2;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayRatings.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the row's views only for the length of one getView call; it is never stored in a tag.
	 */
	public class Holder {
		TextView txt_RaterName, txt_Msg, txt_Date;
		RatingBar ratingBar;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder hldr = new Holder();

		View vw = inflater.inflate(R.layout.child_ratings, null);
		hldr.txt_RaterName = (TextView) vw.findViewById(R.id.cr_RaterName);
		hldr.txt_Msg = (TextView) vw.findViewById(R.id.cr_Msg);
		hldr.txt_Date = (TextView) vw.findViewById(R.id.cr_Date);
		hldr.ratingBar = (RatingBar) vw.findViewById(R.id.cr_Ratings);

		hldr.txt_RaterName.setText(arrayRatings.get(position).getName());
		hldr.txt_Date.setText(arrayRatings.get(position).getDate());
		hldr.txt_Msg.setText(arrayRatings.get(position).getMsg());
		// The rating count is held as a float because RatingBar.setRating takes a float.
		float rating = arrayRatings.get(position).getRatingCount();
		hldr.ratingBar.setRating(rating);
		return vw;
	}

}
