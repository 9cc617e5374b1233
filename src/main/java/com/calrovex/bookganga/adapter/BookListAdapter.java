/*
 * Lists Book objects with a thumbnail, title and author, and recycles convertView when the list
 * supplies one. getItem returns the Book at a position and getItemId returns the position, and
 * getView reads its data through getItem. A thumbnail path is shown as a URI; with no path the
 * launcher icon is shown.
 */
package com.calrovex.bookganga.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.Book;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {

    public BookListAdapter(Context context, ArrayList<Book> bookList) {
        bookContext = context;
        this.bookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View bookView, ViewGroup parent) {

        LayoutInflater mInflater = null;
        // The row is inflated only when no recycled view is passed in. The child views are still
        // looked up with findViewById on every bind.
        if (bookView == null) {
            mInflater = (LayoutInflater) bookContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bookView = mInflater.inflate(R.layout.book_item, null);

        }

        Book objbook = (Book) getItem(position);
        ImageView thumbImg = (ImageView) bookView.findViewById(R.id.thumbnail);
        // A null path falls back to the launcher icon. This else branch also clears a thumbnail
        // left on a recycled row by an earlier book.
        if (objbook.getThumbnailPath() != null) {
            thumbImg.setImageURI(Uri.parse(objbook.getThumbnailPath()));
            // The log prints the thumbnail name, not the path its label mentions.
            System.out.println("objbook.getThumbnailPath()" + objbook.getThumbName());
        } else {
            thumbImg.setImageResource(R.drawable.ic_launcher);
        }

        TextView bookNameTV = (TextView) bookView.findViewById(R.id.title);
        bookNameTV.setText(objbook.getBookName());

        TextView bookAuthorTV = (TextView) bookView.findViewById(R.id.author);
        bookAuthorTV.setText(objbook.getAuthorName());
        return bookView;
    }

    /**
     * Both fields are set once in the constructor. The list is the caller's own instance, not a
     * copy, so the caller's later edits show after notifyDataSetChanged.
     */
    private final Context bookContext;
    private final ArrayList<Book> bookList;

}
