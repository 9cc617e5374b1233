/*
 * Shows a PDF held in memory in a PdfReaderView, with this activity acting as the view's listener
 * for page, link and annotation events. onCreate opens the document from HomeFragment.newbuffer,
 * hands it to the view only when the open succeeds, and then jumps to the last page stored for the
 * book through DataBaseHelper. The options menu drives text search, a go-to-page dialog, night
 * mode, bookmarks, and a paging-direction switch that restarts the activity. Leaving through back
 * or home saves the current zero-based page first, so the next launch resumes there. Static fields
 * expose this instance, its action bar and its open dialog, and the static status-bar methods work
 * only after onCreate has set aboutActivity.
 */
package com.calrovex.bookganga.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.MenuItemCompat;

import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.adapter.AdapterBookmark;
import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.ReaderGlobal;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

import reader.PdfReaderView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Receives reader callbacks from PdfReaderView; most callbacks are left empty, and only page
 * changes, annotation taps and link opens act.
 */
public class AboutActivity extends AppCompatActivity implements PdfReaderView.PDFLayoutListener {
    /**
     * Reader view created in onCreate; it is given the document only when the open returns 0.
     */
    private PdfReaderView m_view;
    /**
     * Document opened from memory; it is closed either by onFail, which also nulls it, or by
     * onDestroy.
     */
    private Document m_doc;
    /**
     * Search term most recently started; a matching term lets the prev and next buttons keep
     * stepping instead of restarting the search.
     */
    String lastFind;
    String strSearch;
    public static String bknmstr = "";
    /**
     * Static holder for whichever dialog was opened last (go-to-page or bookmarks); the listeners
     * inside those dialogs dismiss through this field.
     */
    public static Dialog menudialog;
    String book_id;
    /**
     * onCreate only resets this to an empty list; the bookmarks dialog shows whatever the list
     * holds when it opens.
     */
    public static ArrayList<Book> bookmarkdataArraylist;
    CustomToast toast;
    String bknm = "";
    AdapterBookmark adp;
    DataBaseHelper myDbHelper;
    /**
     * Zero-based page index, loaded from the database in onCreate and written back before the
     * activity is left or restarted.
     */
    public static int lastpageseen;
    protected static Document ms_tran_doc;
    float mActionBarHeight = 0;
    /**
     * One-based current page number, kept up to date by OnPDFPageChanged; onConfigurationChanged
     * subtracts one to return to the same page.
     */
    int orientationpageno = 0;
    ReaderGlobal globalVariable;
    /**
     * Set in onCreate so the static hideStatusBar and showStatusBar can reach this activity's
     * window.
     */
    public static AboutActivity aboutActivity;
    public static ActionBar myactionbar;
    /**
     * Bound in onCreateOptionsMenu, so it stays null until the menu has been created.
     */
    EditText searchView;

    @Override
    public void OnPDFPageChanged(int pageno) {
        // The pageno argument is ignored, and the page is read back from the view. For example,
        // zero-based page 4 of a 120-page book named X gives the title "(5/120) X".
        int totalpage = m_doc.GetPageCount();
        orientationpageno = m_view.PDFGetCurrPage() + 1;
        String entirestring = "(" + orientationpageno + "/" + totalpage + ") " + bknm;
        // The font tag passed through Html.fromHtml renders the title text in white.
        AboutActivity.myactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + entirestring + "</font>"));
    }

    @Override
    public void OnPDFPageModified(int pageno) {

    }

    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation note) {
        // Lets the view carry out the tapped annotation's own action.
        m_view.PDFPerformAnnot();
    }

    @Override
    public void OnPDFSelectEnd(String sels) {

    }

    @Override
    public void OnPDFBlankTapped() {

    }

    @Override
    public void OnPDFOpenURI(String uri) {
        // If no app can handle ACTION_VIEW for this URI, startActivity throws, and a short toast
        // showing the URI is displayed instead.
        try {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(uri));
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(AboutActivity.this, "todo: open url:" + uri, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnPDFOpen3D(String path) {

    }

    @Override
    public void OnPDFOpenJS(String script) {

    }

    @Override
    public void OnPDFOpenMovie(String path) {

    }

    @Override
    public void OnPDFOpenAttachment(String urls) {
    }

    @Override
    public void OnPDFOpenSound(int[] rate_bits_channel_format, String path) {

    }

    private void onFail(String msg) {
        // The field is nulled so that onDestroy does not close the same document a second time.
        m_doc.Close();
        m_doc = null;
        AboutActivity.this.finish();
    }

    private final void ProcessOpenResult(int ret) {
        // Code 0 attaches the document to the view with this activity as listener; each listed
        // negative code, and any other value, goes to onFail, which finishes the activity.
        switch (ret) {
            case 0:
                m_view.PDFOpen(m_doc, this);
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path");
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file");
                break;
            case -1:
                onFail("Open Failed: Invalid Password");
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption");
                break;
            default:
                onFail("Open Failed: Unknown Error");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before super.onCreate and setContentView, or the overlay feature
        // cannot be requested.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        // Library initialisation runs before any Document or PdfReaderView is created below.
        Global.Init(this);
        Intent i = getIntent();
        bknm = i.getStringExtra("BooknameStr");
        book_id = i.getStringExtra("book_id");
        myactionbar = getSupportActionBar();

        // Reads the theme's actionBarSize in pixels; recycle returns the TypedArray, and the array
        // must not be used after that.
        TypedArray actionbarsizearray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        mActionBarHeight = actionbarsizearray.getDimension(0, 0);
        actionbarsizearray.recycle();
        myactionbar.setHomeButtonEnabled(true);
        myactionbar.setDisplayHomeAsUpEnabled(true);
        myactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + bknm + "</font>"));
        myactionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        myactionbar.show();
        // Assumes the application class is ReaderGlobal; any other application class makes this
        // cast throw.
        globalVariable = (ReaderGlobal) getApplicationContext();

        aboutActivity = this;
        // "vertical" maps to def_view 0 and "horizontal" to 3; any other stored value leaves
        // Global.def_view as it was.
        if (globalVariable.getDef_View_Value().equals("vertical")) {
            Global.def_view = 0;
        } else if (globalVariable.getDef_View_Value().equals("horizontal")) {
            Global.def_view = 3;
        }


        bookmarkdataArraylist = new ArrayList<>();
        myDbHelper = new DataBaseHelper(AboutActivity.this);
        // Stored as a zero-based index, because every writer saves PDFGetCurrPage directly.
        lastpageseen = myDbHelper.getLastPageRead(book_id);
        toast = new CustomToast(AboutActivity.this);
        m_view = new PdfReaderView(this);

        m_doc = new Document();
        // Opens the byte buffer shared through HomeFragment with a null password; nothing is read
        // from a file path.
        int ret = m_doc.OpenMem(HomeFragment.newbuffer, null);
        ProcessOpenResult(ret);
        // The content view is set only on success; on failure onFail has already called finish.
        if (ret == 0)
            setContentView(m_view);
        // Resumes at the saved zero-based page.
        m_view.PDFGotoPage(lastpageseen);
    }

    public static void hi() {

    }

    protected void onDestroy() {
        // The view is closed before the document it displays is closed.
        if (m_view != null) {
            m_view.PDFClose();
        }

        if (m_doc != null) m_doc.Close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.pdfmenu, menu);

        MenuItem item = menu.findItem(R.id.search);
        // The search item's action view holds the text field and the prev/next icons, and the text
        // field is kept in a field for the click handlers.
        searchView = (EditText) MenuItemCompat.getActionView(item).findViewById(R.id.searchEditTExt);
        ImageView imgPre = (ImageView) MenuItemCompat.getActionView(item).findViewById(R.id.imgPre);
        imgPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches backwards, then hides the soft keyboard using the text field's window
                // token.
                onFindPrev(searchView.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide virtual keyboard
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });
        ImageView imgNext = (ImageView) MenuItemCompat.getActionView(item).findViewById(R.id.imgNext);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches forwards, then hides the soft keyboard in the same way.
                onFindNext(searchView.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide virtual keyboard
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.search:
                // Tapping the search item only clears the text; the search itself runs from the
                // icons.
                searchView.setText("");
                return true;

            case R.id.item1:
                // The page count is captured once when the dialog opens, and the OK and plus
                // handlers check against it.
                int pcount = m_doc.GetPageCount();
                menudialog = new Dialog(AboutActivity.this);
                Window window = menudialog.getWindow();
                menudialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                menudialog.setCanceledOnTouchOutside(true);

                // Places the dialog at the top-left, 110 pixels down; assigning flags replaces all
                // existing window flags with FLAG_DIM_BEHIND alone.
                final WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                wmlp.x = 0;   //x position
                wmlp.y = 110;   //y position
                wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wmlp);
                menudialog.getWindow().setGravity(Gravity.TOP);
                menudialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menudialog.setContentView(R.layout.gotopage);
                final EditText pgno_edt = (EditText) menudialog.findViewById(R.id.pageNumberTextEdit);
                final SeekBar seekbar = (SeekBar) menudialog.findViewById(R.id.seekbar);
                // Tints the bar and thumb with the same color string as the action bar background.
                seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#EE7D00"), android.graphics.PorterDuff.Mode.SRC_IN);
                seekbar.getThumb().setColorFilter(Color.parseColor("#EE7D00"), android.graphics.PorterDuff.Mode.SRC_IN);
                final LinearLayout okbtn = (LinearLayout) menudialog.findViewById(R.id.goToButton);
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String chcek = pgno_edt.getText().toString();
                        // Empty input is ignored, and the dialog stays open.
                        if (chcek.equals("")) {

                        } else {
                            int selected_page_no = Integer.parseInt(chcek);
                            // Input is a one-based page number. With 120 pages, "121" shows the
                            // toast, while "45" goes to index 44 and closes the dialog.
                            if (selected_page_no > pcount) {
                                toast.show("No page to display.Check the page number", Toast.LENGTH_LONG);
                            } else {
                                m_view.PDFGotoPage(Integer.parseInt(chcek) - 1);
                                menudialog.dismiss();
                            }

                        }

                    }

                });

                LinearLayout seekbar_min = (LinearLayout) menudialog.findViewById(R.id.seekbar_minus);
                seekbar_min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps the page down only while the result stays above 0, so 1 is the
                        // lowest value it sets. For example, "5" becomes "4".
                        if (!pgno_edt.getText().toString().trim().equals("")) {
                            int seekbar_prg = Integer.parseInt(pgno_edt.getText().toString()) - 1;
                            if (seekbar_prg > 0) {
                                pgno_edt.setText(seekbar_prg + "");
                                // Setting the progress also fires onProgressChanged, which writes
                                // the same number into the text field.
                                seekbar.setProgress(seekbar_prg);
                            }
                        }
                    }
                });

                // Progress runs from 0 to the page count, so a progress value matches a one-based
                // page number.
                seekbar.setMax(m_doc.GetPageCount());
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 0 has no page, so it shows as 1; any other progress is shown
                        // as-is, for example 37 as "37".
                        if (progress == 0) {
                            pgno_edt.setText("1");
                        } else {
                            pgno_edt.setText("" + progress + "");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                LinearLayout seekbar_plus = (LinearLayout) menudialog.findViewById(R.id.seekbar_plus);
                seekbar_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!pgno_edt.getText().toString().trim().equals("")) {
                            // With 120 pages, "119" becomes "120", while "120" would give 121 and
                            // is left unchanged.
                            int seekbar_prg = Integer.parseInt(pgno_edt.getText().toString()) + 1;
                            // The plus button stops at pcount, the last one-based page number.
                            if (seekbar_prg <= pcount) {
                                pgno_edt.setText("" + seekbar_prg);
                                seekbar.setProgress(seekbar_prg);
                            }
                        }
                    }
                });
                menudialog.show();
                return true;

            case R.id.item2:
                // The toggle is keyed on the item's current title, which onPrepareOptionsMenu
                // keeps in step with Global.dark_mode; invalidate redraws the pages with the new
                // mode.
                if (item.getTitle().equals("Turn On Night Mode")) {
                    item.setTitle("Turn Off Night Mode");
                    Global.dark_mode = true;
                    m_view.invalidate();
                } else if (item.getTitle().equals("Turn Off Night Mode")) {
                    item.setTitle("Turn On Night Mode");
                    Global.dark_mode = false;
                    m_view.invalidate();
                }
                return true;


            case R.id.item4:
                addBookmark();
                return true;

            case R.id.item5:
                // GetBookmarks returns "1" when bookmarks exist and "0" when none do; any other
                // value leaves the dialog without content, but it is still shown.
                String entirebookmarkStr = myDbHelper.GetBookmarks(book_id);
                menudialog = new Dialog(AboutActivity.this, R.style.Theme_Dialog);
                Window bookmarkWindow = menudialog.getWindow();
                menudialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final WindowManager.LayoutParams wmlp1 = bookmarkWindow.getAttributes();
                wmlp1.gravity = Gravity.TOP | Gravity.LEFT;
                wmlp1.x = 0;   //x position
                wmlp1.y = 110;   //y position
                bookmarkWindow.setAttributes(wmlp1);
                menudialog.getWindow().setGravity(Gravity.TOP);
                menudialog.setCanceledOnTouchOutside(true);
                menudialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (entirebookmarkStr.equals("1")) {
                    menudialog.setContentView(R.layout.menu_bookmark_list);
                    ListView bklistview = (ListView) menudialog.findViewById(R.id.listView1);
                    adp = new AdapterBookmark(AboutActivity.this, AboutActivity.bookmarkdataArraylist);
                    bklistview.setAdapter(adp);
                    menudialog.setTitle("Bookmarks");
                    bklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Bookmark page numbers are stored one-based, as addBookmark saves
                            // them, so a stored "12" goes to index 11.
                            m_view.PDFGotoPage(Integer.parseInt(bookmarkdataArraylist.get(position).get_BookmarkPageNo().toString()) - 1);
                            menudialog.dismiss();
                        }
                    });
                } else if (entirebookmarkStr.equals("0")) {
                    // With no bookmarks, the dialog offers to add one for the current page.
                    menudialog.setContentView(R.layout.menu_bookmarks_blank);
                    final Button yes = (Button) menudialog.findViewById(R.id.button1);
                    final Button no = (Button) menudialog.findViewById(R.id.button2);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before saving, and addBookmark then shows
                            // its own toast.
                            menudialog.dismiss();
                            addBookmark();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menudialog.dismiss();
                        }
                    });
                }
                menudialog.show();
                return true;


            case R.id.item6:
                // Saving the page first lets the restarted activity resume on it through
                // getLastPageRead.
                lastpageseen = m_view.PDFGetCurrPage();
                myDbHelper = new DataBaseHelper(AboutActivity.this);
                myDbHelper.setLastPageRead(book_id, lastpageseen);
                // Flips the stored paging preference and relaunches the activity with
                // HomeFragment's book name and id, so onCreate picks the new def_view. The title
                // change has no lasting effect because this instance finishes; a title matching
                // neither label falls through to super.
                if (item.getTitle().equals("Horizontal paging")) {
                    item.setTitle("Vertical paging");
                    globalVariable.setDef_View_Value("horizontal");
                    Intent iv = new Intent(AboutActivity.this, AboutActivity.class);
                    iv.putExtra("BooknameStr", HomeFragment.BooknameStr);
                    iv.putExtra("book_id", HomeFragment.book_id);
                    startActivity(iv);
                    finish();
                    return true;
                } else if (item.getTitle().equals("Vertical paging")) {
                    item.setTitle("Horizontal paging");
                    globalVariable.setDef_View_Value("vertical");
                    Intent iv = new Intent(AboutActivity.this, AboutActivity.class);
                    iv.putExtra("BooknameStr", HomeFragment.BooknameStr);
                    iv.putExtra("book_id", HomeFragment.book_id);
                    startActivity(iv);
                    finish();
                    return true;
                }
                break;


            case android.R.id.home:
                // Does the same save-and-return as onBackPressed.
                lastpageseen = m_view.PDFGetCurrPage();
                myDbHelper = new DataBaseHelper(AboutActivity.this);
                myDbHelper.setLastPageRead(book_id, lastpageseen);
                Intent i = new Intent(AboutActivity.this, MainActivity_Nav.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.item2);
        MenuItem mi2 = menu.findItem(R.id.item6);
        if (Global.dark_mode) {
            mi.setTitle("Turn Off Night Mode");

        } else {
            mi.setTitle("Turn On Night Mode");
        }
        if (globalVariable.getDef_View_Value().equals("horizontal")) {
            mi2.setTitle("Vertical paging");

        } else if (globalVariable.getDef_View_Value().equals("vertical")) {
            mi2.setTitle("Horizontal paging");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Make icons visible in the overflow menu
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // The menu class is matched by simple name, and the hidden setter is called through
            // reflection with access forced.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {

                try {
                    Method m = menu.getClass().getDeclaredMethod(

                            "setOptionalIconsVisible", boolean.class);

                    m.setAccessible(true);

                    // A missing method is silently ignored, but any other reflection failure is
                    // rethrown as a RuntimeException.
                    m.invoke(menu, true);

                } catch (NoSuchMethodException e) {

                } catch (Exception e) {

                    throw new RuntimeException(e);

                }

            }

        }


        return super.onMenuOpened(featureId, menu);

    }

    /**
     * Repeating the last term steps backwards within the running search. A new non-empty term
     * starts a fresh search, takes one backward step and is then remembered. A null or empty term
     * does nothing.
     */
    private void onFindPrev(String s) {
        if (lastFind != null && s != null && s.compareTo(lastFind) == 0)
            m_view.PDFFind(-1);
        else if (s != null && s.length() > 0) {
            m_view.PDFFindStart(s, false, false);
            m_view.PDFFind(-1);
            lastFind = s;
        }
    }

    /**
     * Mirrors onFindPrev but steps forwards with PDFFind(1).
     */
    private void onFindNext(String s) {
        if (lastFind != null && s != null && s.compareTo(lastFind) == 0)
            m_view.PDFFind(1);
        else if (s != null && s.length() > 0) {
            m_view.PDFFindStart(s, false, false);
            m_view.PDFFind(1);
            lastFind = s;
        }
    }

    public void addBookmark() {
        // Saves the one-based page with an empty third argument; the toast appears whatever the
        // database call did.
        int pageno = m_view.PDFGetCurrPage() + 1;
        myDbHelper.setBookmark(book_id, pageno, "");
        toast.show("Bookmark saved", Toast.LENGTH_LONG);
    }

    @Override
    public void onBackPressed() {
        // Saves the zero-based page, then returns to MainActivity_Nav with the clear flags,
        // finishes, and slides out with the left animations.
        lastpageseen = m_view.PDFGetCurrPage();
        myDbHelper = new DataBaseHelper(AboutActivity.this);
        myDbHelper.setLastPageRead(book_id, lastpageseen);
        Intent i = new Intent(AboutActivity.this, MainActivity_Nav.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * Static, and it acts on aboutActivity, which onCreate must have set. These flags hide both
     * the status and navigation bars in immersive mode.
     */
    public static void hideStatusBar() {
        aboutActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void showStatusBar() {
        // Keeps the stable and full-screen layout flags, so the content does not shift, while
        // dropping the flags that hide the bars.
        aboutActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Returns to the page last reported by OnPDFPageChanged. For example, an orientationpageno
        // of 5 goes back to index 4.
        m_view.PDFGotoPage(orientationpageno - 1);

    }

}
