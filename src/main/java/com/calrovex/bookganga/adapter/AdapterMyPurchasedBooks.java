/*
 * Shows PurchasedBooks as grid cells, with the book name in a bold asset font and the author in a
 * regular one. A new cell is inflated and both fonts are loaded on every getView call. Unlike the
 * other adapters in this package, getItem and getItemId both return the position itself.
 */
package com.calrovex.bookganga.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.PurchasedBooks;

import java.util.ArrayList;

public class AdapterMyPurchasedBooks extends BaseAdapter
{
	LayoutInflater inflater;
	ArrayList<PurchasedBooks> arrayPurbooks;
	Context context;
	
	
	public AdapterMyPurchasedBooks(Context context, ArrayList<PurchasedBooks> arrayPurbooks2)
	{
		
		this.context=context;
		this.arrayPurbooks=arrayPurbooks2;
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	

	@Override
	public int getCount() {
		
		return arrayPurbooks.size();
	}

	@Override
	public Object getItem(int arg0) {
	
		// Returns the position boxed as an Integer, not the PurchasedBooks entry.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	public class Holder
	{
		TextView txt_BookName,txt_BookAuthorName;
		ImageView img_DownloadBook;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder hldr=new Holder();
		// convertView is ignored, so every call inflates a fresh cell.
		View vw=inflater.inflate(R.layout.purchasedbookgrid, null);
		hldr.txt_BookName=(TextView)vw.findViewById(R.id.txt_BookName);
		hldr.txt_BookAuthorName=(TextView)vw.findViewById(R.id.txt_BookAuthor);
		
		// Both typefaces are created from assets on every call, not cached.
		Typeface tf_news = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
		Typeface tf_newsGothicBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGothicMTBold.ttf");
		
		hldr.txt_BookAuthorName.setText(arrayPurbooks.get(position).getBookAuthorName());
		hldr.txt_BookAuthorName.setTypeface(tf_news);
		hldr.txt_BookName.setText(arrayPurbooks.get(position).getBookName());
		hldr.txt_BookName.setTypeface(tf_newsGothicBold);
		return vw;
	}

}
