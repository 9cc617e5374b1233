/*
 * Lists a book's bookmarks as "Page no N" rows, each with a delete icon and a hidden edit icon.
 * Delete removes the bookmark from the database through DataBaseHelper and from the backing list,
 * then refreshes the list. When the list becomes empty, delete also dismisses AboutActivity's
 * static menu dialog. The edit listener, which can fire only if the icon is made visible, opens a
 * small dialog filled with the bookmark name and saves a non-empty name through updateBookmark.
 */
package com.calrovex.bookganga.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.util.CustomToast;

import java.util.ArrayList;

import reader.AboutActivity;

public class AdapterBookmark extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<Book> arraybookmarks;
	/**
	 * Edit dialog, created anew on each edit click. It is kept in a field so the nested save and
	 * close listeners can dismiss it.
	 */
	Dialog menudialog;
	/**
	 * A new helper is created inside each click handler rather than in the constructor.
	 */
	DataBaseHelper mydbHelper;
	CustomToast toast;
	public class Holder {
		TextView txt_BookmarkName;
		ImageView iv_editbookmark, iv_deletebookmark;
	}

	public AdapterBookmark(Context context, ArrayList<Book> arraybookmarks2) {

		this.context = context;
		this.arraybookmarks = arraybookmarks2;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		toast = new CustomToast(context);
	}

	@Override
	public int getCount() {
		return arraybookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder hldr = new Holder();
		// A new row is inflated on every call; convertView is not reused.
		View vw = inflater.inflate(R.layout.menu_bookmark_list_item, null);

		hldr.txt_BookmarkName = (TextView) vw.findViewById(R.id.title);
		// The row shows the page number, not the stored bookmark name.
		hldr.txt_BookmarkName.setText("Page no " + arraybookmarks.get(position).get_BookmarkPageNo());
		hldr.iv_deletebookmark = (ImageView) vw.findViewById(R.id.imageView2);
		hldr.iv_deletebookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				mydbHelper = new DataBaseHelper(context);
				// The database record is deleted by its ID, then the list entry is removed by the
				// position captured at bind time. notifyDataSetChanged rebinds the rows, so later
				// clicks capture the shifted positions.
				mydbHelper.deleteBookmark(arraybookmarks.get(position).get_BookmarkID());
				arraybookmarks.remove(position);
				notifyDataSetChanged();
				// Once the last bookmark is removed, the menu dialog held statically by
				// AboutActivity is dismissed. This relies on that dialog having been created
				// before the list was shown.
				if (arraybookmarks.size() == 0) {
					AboutActivity.menudialog.dismiss();
				}
				toast.show("Bookmark deleted", Toast.LENGTH_LONG);
			}
		});
		hldr.iv_editbookmark = (ImageView) vw.findViewById(R.id.imageView1);
		// The edit icon is hidden, so the listener set below has no effect while the icon stays
		// GONE.
		hldr.iv_editbookmark.setVisibility(View.GONE);
		hldr.iv_editbookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				menudialog = new Dialog(context);
				final Window window = menudialog.getWindow();
				menudialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final WindowManager.LayoutParams lp = window.getAttributes();
				// Pins the dialog to the top-left corner, 110 pixels down, in a 300 by 300 window
				// with a transparent background.
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				lp.x = 0;
				lp.y = 110;
				menudialog.getWindow().setLayout(300, 300);
				window.setAttributes(lp);
				menudialog.getWindow().setGravity(Gravity.TOP);
				menudialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				menudialog.setContentView(R.layout.menu_addbookmark);
				final EditText et1 = (EditText) menudialog.findViewById(R.id.editText1);
				et1.setText(arraybookmarks.get(position).get_BookmarkName());
				Button buttonsave = (Button) menudialog.findViewById(R.id.button1);
				buttonsave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty name shows an error on the field and leaves the dialog open.
						if (et1.getText().toString().equals("")) {
							et1.setError("Enter bookmark details");
						} else {
							mydbHelper = new DataBaseHelper(context);
							// Only the database record is renamed. The rows show page numbers, so
							// the list text stays the same after the refresh.
							mydbHelper.updateBookmark(arraybookmarks.get(position).get_BookmarkID(), et1.getText().toString());
							toast.show("Bookmark updated", Toast.LENGTH_LONG);
							menudialog.dismiss();
							notifyDataSetChanged();
						}
					}
				});

				Button submit_close = (Button) menudialog.findViewById(R.id.button2);
				submit_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						menudialog.dismiss();

					}
				});
				menudialog.show();

			}
		});

		return vw;
	}

}
