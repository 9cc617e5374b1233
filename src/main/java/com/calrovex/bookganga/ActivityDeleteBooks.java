/*
 * Lists the books stored by DataBaseHelper and deletes one from the device after confirmation.
 * onCreate copies each database row into a new Book for BookListAdapter. A tap opens a Yes/No
 * dialog, and Yes calls DeletFiles. DeletFiles removes the book's bookmarks, its database record
 * and its files, then reloads the list from the database so the view matches what remains. Back
 * and Up both return to MainActivity_Nav and finish this screen.
 */
package com.calrovex.bookganga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.adapter.BookListAdapter;
import com.calrovex.bookganga.pojo.Book;

import java.io.File;
import java.util.ArrayList;

public class ActivityDeleteBooks extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    ListView objBookListView;
    ArrayList<Book> objBookList;
    BookListAdapter objBookListAdapter;
    DataBaseHelper myDbHelper;
    public String del_ProfileId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" +
                "Delete eBooks" + "</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();
        setContentView(R.layout.activity_delete_books);
        objBookListView = (ListView) findViewById(R.id.books_list);
        Book eBooks;
        objBookList = new ArrayList<>();
        myDbHelper = new DataBaseHelper(this);

        // getAllBooks is copied into a new list, and each entry is rebuilt as a Book with the two
        // boolean flags after isPaid set to false; DeletFiles repeats the same loop after a
        // delete.
        final ArrayList<Book> bkata = new ArrayList<Book>(myDbHelper.getAllBooks());
        for (final Book bk : bkata)
        {
            String bookID = bk.getBookID();
            String bookName = bk.getBookName();
            String fileName = bk.getFileName();
            String authorName = bk.getAuthorName();
            String thumbName = bk.getThumbName();
            String uid = bk.getUID();
            String bookKeyId = bk.getBookKeyId();
            boolean isPaid = bk.getIsPaid();

            eBooks = new Book(bookID, bookName, authorName, fileName, thumbName, isPaid, false, false,
                    uid, bookKeyId);
            objBookList.add(eBooks);
        }
        objBookListAdapter = new BookListAdapter(ActivityDeleteBooks.this, objBookList);
        objBookListView.setAdapter(objBookListAdapter);
        // The activity itself handles taps, through onItemClick below.
        objBookListView.setOnItemClickListener(this);
        del_ProfileId = myDbHelper.getProfileID();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {

                    case DialogInterface.BUTTON_POSITIVE:

                        Book dp = (Book) parent.getAdapter().getItem(position);
                        String bookID = dp.getBookID();
                        String bookKeyId = dp.getBookKeyId();
                        String uid = dp.getUID();
                        String fileName = dp.getFileName();
                        boolean isPaid = dp.getIsPaid();
                        String[][] param = new String[4][2];
                        param[0][0] = "BookId";
                        param[0][1] = bookID;
                        param[1][0] = "BookKeyMasterId";
                        param[1][1] = bookKeyId;
                        param[2][0] = "AndroidId";
                        param[2][1] = uid;
                        param[3][0] = "ProfileId";
                        param[3][1] = del_ProfileId;
                        // The delete itself uses only the book id and the file name.
                        DeletFiles(bookID, fileName);

                        break;

                    // No just closes the dialog and changes nothing.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDeleteBooks.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("Are you sure to delete eBook from device?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Removes a book in the order bookmarks, book record, then files, and rebuilds the list last;
     * it uses its own new DataBaseHelper rather than the field.
     */
    private void DeletFiles(String bookId, String fileName)
    {
        final DataBaseHelper myDbHelper = new DataBaseHelper(this);
        myDbHelper.delete_Bookmark(bookId);
        myDbHelper.DeleteBookRecord(bookId);
        // Each of the four files is DATA_PATH plus the file name and an extension; for fileName
        // "novel" these are novel.zip, novel.pdf, novel.xml and novel.jpg. Missing files are
        // skipped, and the result of delete() is not checked, so a file that cannot be removed
        // goes unnoticed.
        File fdelete = new File(myDbHelper.DATA_PATH, fileName + ".zip");
        if (fdelete.exists())
        {
            fdelete.delete();
        }
        fdelete = new File(myDbHelper.DATA_PATH, fileName + ".pdf");
        if (fdelete.exists())
        {
            fdelete.delete();
        }
        fdelete = new File(myDbHelper.DATA_PATH, fileName + ".xml");
        if (fdelete.exists())
        {
            fdelete.delete();
        }
        fdelete = new File(myDbHelper.DATA_PATH, fileName + ".jpg");
        if (fdelete.exists())
        {
            fdelete.delete();
        }
        objBookListAdapter.notifyDataSetChanged();
        // The list is refilled from the database rather than by removing the tapped row, so it
        // shows every record still stored; a new adapter is then set on the ListView.
        objBookList.clear();
        final ArrayList<Book> bkata = new ArrayList<Book>(myDbHelper.getAllBooks());
        for (final Book bk : bkata)
        {
            String sub_bkID = bk.getBookID();
            String sub_bkName = bk.getBookName();
            String sub_fName = bk.getFileName();
            String sub_auth = bk.getAuthorName();
            String sub_thumbfName = bk.getThumbName();
            String uid = bk.getUID();
            String bookKeyId = bk.getBookKeyId();
            boolean isPaid = bk.getIsPaid();

            Book eBooks = new Book(sub_bkID, sub_bkName, sub_auth, sub_fName, sub_thumbfName, isPaid,
                    false, false, uid,
                    bookKeyId);

            objBookList.add(eBooks);
        }
        objBookListAdapter = new BookListAdapter(ActivityDeleteBooks.this, objBookList);
        objBookListView.setAdapter(objBookListAdapter);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() already finishes this activity; the main screen is then started
        // and finish() is called again.
        super.onBackPressed();
        Intent intent = new Intent(ActivityDeleteBooks.this, MainActivity_Nav.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up starts MainActivity_Nav and finishes, then falls through to the superclass call,
            // whose result is returned.
            case android.R.id.home:
                Intent intent = new Intent(ActivityDeleteBooks.this, MainActivity_Nav.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding any items, so the action bar carries only the Up arrow.
        return true;
    }
}
