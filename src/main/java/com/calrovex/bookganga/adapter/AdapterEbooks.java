/*
 * Shows FreeEbooks entries as rows with title, author, a thumbnail fetched through Volley's
 * ImageLoader, and a download label. Each getView inflates a new row, loads both fonts from
 * assets, and passes the thumbnail URL to loadImage, which skips empty URLs. The download label's
 * listener only shows a toast.
 */
package com.calrovex.bookganga.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.FreeEbooks;
import com.norvivia.calrovex.bookganga.VolleySingelton;

import java.util.ArrayList;

public class AdapterEbooks extends BaseAdapter 
{
	Context context;
	LayoutInflater inflater;
	ArrayList<FreeEbooks> arrayEbooks;
	/**
	 * Fetched again from VolleySingelton on each load of a non-empty URL.
	 */
	private ImageLoader imageLoader;
	
	public AdapterEbooks(Context context, ArrayList<FreeEbooks> arrayEbooks2) 
	{
		
		this.context=context;
		
		this.arrayEbooks=arrayEbooks2;
		
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return arrayEbooks.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	public class Holder
	{
		TextView txt_BookName,txt_BookAuthorName,img_DownloadBook;
		LinearLayout childLayout;
		NetworkImageView netimg_book;
	}
	
	@SuppressLint({ "ViewHolder", "WrongViewCast" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		Holder hldr=new Holder();
		// The URL is read before the row is inflated. A null URL would throw in loadImage, which
		// calls equals on it.
		String img_URL=arrayEbooks.get(position).getThumbnailURL();
		View vw=inflater.inflate(R.layout.child_download_book, null);
		hldr.txt_BookName=(TextView)vw.findViewById(R.id.txt_BookName);
		
		hldr.txt_BookName.setText(arrayEbooks.get(position).getNativeBookTitle());
		
		hldr.childLayout=(LinearLayout)vw.findViewById(R.id.linearchild);
		
		hldr.txt_BookAuthorName=(TextView)vw.findViewById(R.id.txt_BookAuthor);
		hldr.txt_BookAuthorName.setText(arrayEbooks.get(position).getAuthorName());
		
		// The download control is cast to TextView to match the Holder field; the lint warning for
		// this cast is suppressed on getView.
		hldr.img_DownloadBook=(TextView)vw.findViewById(R.id.buttonDownload);
		
		hldr.netimg_book=(NetworkImageView)vw.findViewById(R.id.imageView1);

		
		loadImage(img_URL,hldr.netimg_book);
		hldr.img_DownloadBook.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0)
			{
				Toast.makeText(context, "0 clicked", 1000).show();
			}
		});
		
		// Both typefaces are created from asset files on every getView call, not cached.
		Typeface tf_news = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
		Typeface tf_newsGothicBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGothicMTBold.ttf");
		
		hldr.txt_BookAuthorName.setTypeface(tf_news);
		hldr.txt_BookName.setTypeface(tf_newsGothicBold);
		return vw;
	}
	private void loadImage(String imageUrl,
			NetworkImageView imageview) {
		// For an empty URL no request is made and the image view keeps what the layout gives it.
		if(!imageUrl.equals(""))
		{
			imageLoader = VolleySingelton.getInstance(
			this.context.getApplicationContext()).getImageLoader();
			// setImageUrl starts the request through the shared loader and shows the image in this
			// view when it arrives.
			imageview.setImageUrl(imageUrl, imageLoader);
		}
		
		}

}
