/*
 * Shows a PDF held in memory by HomeFragment inside a PdfReaderView, with action bar tools for
 * text search, a go-to-page dialog, night mode, bookmarks and switching between vertical and
 * horizontal paging. onCreate reads the book name and id from the intent, applies the stored
 * paging setting to Global.def_view, opens the document and jumps to the last page read from
 * DataBaseHelper. The view then reports events back through the PDFLayoutListener methods, and
 * OnPDFPageChanged keeps the title and orientationpageno current. Leaving by home or back saves
 * the current page and starts MainActivity_Nav; switching paging also saves it and relaunches this
 * activity so onCreate applies the new layout.
 */
package reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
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

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.adapter.AdapterBookmark;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.ReaderGlobal;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class AboutActivity extends AppCompatActivity implements PdfReaderView.PDFLayoutListener 
{
	/**
	 * The open document; set to null by onFail and closed in onDestroy.
	 */
	private Document m_doc;	
	/**
	 * Static and shared by the go-to-page and bookmark dialogs; each menu choice replaces it with
	 * a new dialog.
	 */
	public static Dialog menudialog;
	private PdfReaderView m_view;
	public static String bknmstr = "";
	protected static Document ms_tran_doc = null;	
	/**
	 * Closes and clears the document before finishing, so onDestroy sees m_doc as null and does
	 * not close it a second time.
	 */
	private void onFail(String err)
	{
		m_doc.Close();
		m_doc = null;
		finish();
	}
	/**
	 * Maps the code from OpenMem: 0 hands the document to the view, which then calls back into
	 * this activity as its listener, and every other code goes to onFail.
	 */
	private final void ProcessOpenResult(int open_result)
	{
		switch( open_result )
		{
		case 0:
			m_view.PDFOpen(m_doc, this);
			break;
		case -1:
			onFail("Open Failed: Invalid Password");
			break;
		case -10:
			onFail("Open Failed: Access denied or Invalid path");
			break;
		case -2:
			onFail("Open Failed: Unknown Encryption");
			break;
		case -3:
			onFail("Open Failed: Damaged or Invalid PDF file");
			break;
		default:
			onFail("Open Failed: Unknown Error");
			break;
		}
		
	}
	String bknm = "";
	/**
	 * Repeating the same term steps back from the current match; a new non-empty term restarts the
	 * search, steps back once and becomes the remembered term. Null or empty text does nothing.
	 */
	private void onFindPrev(String str)
	{
		if(str_find != null && str != null && str.compareTo(str_find) == 0)
			m_view.PDFFind(-1);
		else if(str != null && str.length() > 0)
		{
			m_view.PDFFindStart(str, false, false);
			m_view.PDFFind(-1);
			str_find = str;
		}
	}
	/**
	 * Mirrors onFindPrev with a forward step; because both share str_find, switching direction on
	 * the same term continues the search instead of restarting it.
	 */
	private void onFindNext(String str)
	{
		if(str_find != null && str != null && str.compareTo(str_find) == 0)
			m_view.PDFFind(1);
		else if(str != null && str.length() > 0)
		{
			m_view.PDFFindStart(str, false, false);
			m_view.PDFFind(1);
			str_find = str;
		}
	}
	/**
	 * Last term passed to PDFFindStart, null until the first search.
	 */
	String str_find;
	CustomToast toast;
	/**
	 * Static list given to the bookmark adapter; the list click handler reads page numbers from it
	 * by position.
	 */
	public static ArrayList<Book> bookmarkdataArraylist;
	AdapterBookmark adp;
	/**
	 * Set in onCreate so the static status bar methods can reach the current window; they depend
	 * on onCreate having run.
	 */
	static AboutActivity aboutActivity;
	String book_id;
	ReaderGlobal globalVariable;
	public static ActionBar myactionbar;
	/**
	 * Theme action bar size in pixels, read in onCreate.
	 */
	float mActionBarHeight = 0;
	/**
	 * One-based page shown in the title, kept by OnPDFPageChanged and used after a configuration
	 * change to restore the position.
	 */
	int orientationpageno=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before any content is set; the overlay lets pages draw
		// under the action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// Initialises the PDF library before any Document or view is created.
		Global.Init(this);
		Intent intent = getIntent();
		bknm = intent.getStringExtra("BooknameStr");	
		book_id=intent.getStringExtra("book_id");
		myactionbar = getSupportActionBar();
		
		/***********  get height of action bar ************/
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		// Converts the theme's action bar size to pixels, falling back to 0 if the attribute is
		// not defined.
		mActionBarHeight = styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		/****************************************************************/
		myactionbar.setHomeButtonEnabled(true);
		myactionbar.setDisplayHomeAsUpEnabled(true);
		myactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + bknm + "</font>"));
		myactionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
		myactionbar.show();
		globalVariable = (ReaderGlobal) getApplicationContext();
		aboutActivity=this;
		// Maps the stored paging setting to Global.def_view, "vertical" to 0 and "horizontal" to
		// 3, before the view is created; any other value leaves def_view unchanged.
		if(globalVariable.getDef_View_Value().equals("vertical"))
		{
			Global.def_view =0;		
		}
		else if(globalVariable.getDef_View_Value().equals("horizontal"))
		{
			Global.def_view =3;		
		}
		bookmarkdataArraylist=new ArrayList<Book>();
		myDbHelper=new DataBaseHelper(this);
		// Zero-based page index, as saved from PDFGetCurrPage when the reader was last left.
		lastpageseen=myDbHelper.getLastPageRead(book_id);
		toast=new CustomToast(this);		
		m_view = new PdfReaderView(this);	
		
		
		m_doc = new Document();	
		/*** apply pdf file using Pdf View Reader*********/
		int ret = m_doc.OpenMem(HomeFragment.newbuffer, null);	
		ProcessOpenResult(ret);	
		
		if( ret == 0 ) 
		{
			// The view becomes the content only on success; on failure the activity is already
			// finishing.
			setContentView(m_view);
		}
		m_view.PDFGotoPage(lastpageseen);
	}
	@Override
	protected void onDestroy() 
	{
		// Closes the view before the document it renders.
		if( m_view != null ) m_view.PDFClose();
		if( m_doc != null ) m_doc.Close();
		super.onDestroy();
	}
	@Override
	public void OnPDFPageChanged(int no) 
	{
		int pageCount;
		pageCount = m_doc.GetPageCount();	
		
		// The callback argument is not used; the page comes from the view and is shown one-based,
		// e.g. index 4 in a 120-page book gives "(5/120) Title".
		orientationpageno=m_view.PDFGetCurrPage()+1;
		myactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>(" + orientationpageno + "/" + pageCount + ") " + bknm + "</font>"));			
	}
	@Override
	public void OnPDFPageModified(int no) {}
	@Override
	public void OnPDFBlankTapped() {}
	@Override
	public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {
		// Hands the tap back to the view so it carries out the annotation.
		m_view.PDFPerformAnnot();
	}
	@Override
	public void OnPDFSelectEnd(String selected_string) {
	}
	@Override
	public void OnPDFOpen3D(String src) {
	}
	@Override
	public void OnPDFOpenURI(String uri_string) 
	{
		 // Opens the link with any app that handles ACTION_VIEW; if starting it throws, for
		 // example when no app matches, a short toast shows the URI instead.
		 try{
			  Intent theIntent = new Intent();
			  theIntent.setAction(Intent.ACTION_VIEW);
			  theIntent.setData(Uri.parse(uri_string));
			  startActivity(theIntent);
		 }catch(Exception e){
			 Toast.makeText(this, "todo: open url:" + uri_string, Toast.LENGTH_SHORT).show();//open url
		 }
		
	}
	@Override
	public void OnPDFOpenJS(String js) {
	}
	@Override
	public void OnPDFOpenMovie(String path) {
	}
	@Override
	public void OnPDFOpenSound(int[] param, String path) {
	}
	@Override
	public void OnPDFOpenAttachment(String path) {
	}

	/**
	 * Text field inside the search action view, set in onCreateOptionsMenu; the search handlers
	 * only work once the menu has been created.
	 */
	EditText searchView;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.pdfmenu, menu);	
		// The search item's action view holds the text field and the previous and next arrows.
		searchView = (EditText) MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.searchEditTExt);
		ImageView imgPre=(ImageView)MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.imgPre);
		imgPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFindPrev(searchView.getText().toString());
				// Hides the soft keyboard after each search step.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		});
		
		ImageView imgNext=(ImageView)MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.imgNext);
		
		imgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFindNext(searchView.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem mi) 
	{
		int id = mi.getItemId();
		switch(id)
		{
			case android.R.id.home:
				// Saves the zero-based current page under book_id before going back to the main
				// screen, the same steps as onBackPressed.
				lastpageseen=m_view.PDFGetCurrPage();
				myDbHelper=new DataBaseHelper(this);				
				myDbHelper.setLastPageRead(book_id,lastpageseen);
				Intent it=new Intent(this,MainActivity_Nav.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(it);
				finish();
				overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out); 
				return true;
			case R.id.search:
				// Opening search clears the old text; str_find keeps the last term.
				searchView.setText("");	
				return true;
			
			case R.id.item1:
				// Final so the dialog's click listeners can check entered numbers against it.
				final int pageCount=m_doc.GetPageCount();	
				menudialog = new Dialog(this);				    
				Window  window = menudialog.getWindow();
				menudialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				menudialog.setCanceledOnTouchOutside(true);   		
		        WindowManager.LayoutParams wlp = window.getAttributes();			      
		        wlp.gravity = Gravity.LEFT | Gravity.TOP;	        
		        wlp.x = 0;
		        // Anchors the dialog at the top left, shifted 110 pixels down, with the content
		        // behind it dimmed.
		        wlp.y = 110;
		        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND ;	        
		        window.setAttributes(wlp);
		        menudialog.getWindow().setGravity(Gravity.TOP);			       
		        menudialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));       
		        menudialog.setContentView(R.layout.gotopage);	
		        
		        final EditText et=(EditText)menudialog.findViewById(R.id.pageNumberTextEdit);
		        final SeekBar seekbar=(SeekBar)menudialog.findViewById(R.id.seekbar);
		        seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#EE7D00"), android.graphics.PorterDuff.Mode.SRC_IN);
		        seekbar.getThumb().setColorFilter(Color.parseColor("#EE7D00"), PorterDuff.Mode.SRC_IN);
		        LinearLayout gotoButton=(LinearLayout)menudialog.findViewById(R.id.goToButton);
		        gotoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str=et.getText().toString();
						// Empty input is ignored; input is one-based, so 5 goes to index 4, and a
						// number above pageCount shows a toast and keeps the dialog open.
						if(!str.equals(""))
						{
							if(Integer.parseInt(str)>pageCount)
							{
								toast.show("No page to display.Check the page number", 1);
							}
							else
							{
								m_view.PDFGotoPage(Integer.parseInt(str)-1);
								menudialog.dismiss();
							}
						}						
					}
				});
		        
		        LinearLayout lilMinus=(LinearLayout)menudialog.findViewById(R.id.seekbar_minus);
		        lilMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// Decrements only while the result stays above 0, so 2 becomes 1 but 1
						// stays 1; the seek bar follows the field.
						if(!et.getText().toString().trim().equals(""))
						{
							int num;
							num=Integer.parseInt(et.getText().toString())-1;					
							if(num>0)
							{
								et.setText(""+num);
								seekbar.setProgress(num);
							}
						}
						
					}
				});
		        
		        // Progress runs from 0 to pageCount and is read as a one-based page, with 0 shown
		        // as page 1.
		        seekbar.setMax(m_doc.GetPageCount());
		        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {						
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						if(progress==0)
						{
							et.setText("1");
						}
						else
						{
							et.setText(""+progress);
						}					
					}
				});
		        LinearLayout lilPlus=(LinearLayout)menudialog.findViewById(R.id.seekbar_plus);
		        lilPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!et.getText().toString().trim().equals(""))
						{
							int num;
							num=Integer.parseInt(et.getText().toString())+1;						
							// Increments only up to pageCount, e.g. 119 becomes 120 in a 120-page
							// book but 120 stays.
							if(num<=pageCount)
							{
								et.setText(""+num);
								seekbar.setProgress(num);
							}
						}					
					}
				});				
		        menudialog.show();
				return true;				
			
			case R.id.item2:
				// The item title serves as the toggle state; flipping it sets Global.dark_mode and
				// redraws the view, and onPrepareOptionsMenu rebuilds the title from dark_mode so
				// the two stay in step.
				if (mi.getTitle().equals("Turn On Night Mode")) 
				{
					mi.setTitle("Turn Off Night Mode");
					mi.setIcon(R.drawable.sun);
					Global.dark_mode = true;
					m_view.invalidate();
				}
				else if (mi.getTitle().equals("Turn Off Night Mode")) 
				{
					mi.setTitle("Turn On Night Mode");
					mi.setIcon(R.drawable.moon);
					Global.dark_mode = false;
					m_view.invalidate();
				}
				return true;			
			
			case R.id.item4:
				addBookmark();
				return true;
			
			case R.id.item5:
				// "1" selects the bookmark list and "0" the empty-state dialog with its add
				// prompt; any other value shows the dialog with no content layout set.
				String BookmarkFlag=myDbHelper.GetBookmarks(book_id);
				menudialog =new Dialog(this,R.style.Theme_Dialog); 	
				Window wind = menudialog.getWindow();    		
				menudialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        WindowManager.LayoutParams wlpp = wind.getAttributes();
		        wlpp.gravity = Gravity.LEFT | Gravity.TOP;
		        wlpp.x = 0;
		        wlpp.y = 110;
		        wind.setAttributes(wlpp);
		        menudialog.getWindow().setGravity(Gravity.TOP);
		        menudialog.setCanceledOnTouchOutside(true);
		        menudialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		      
		        if(BookmarkFlag.equals("1"))
		        {
		        	 menudialog.setContentView(R.layout.menu_bookmark_list); 
					 ListView lv=(ListView)menudialog.findViewById(R.id.listView1);
					 adp=new AdapterBookmark(this,bookmarkdataArraylist);
					 lv.setAdapter(adp);
					 menudialog.setTitle("Bookmarks");
					 
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							// Bookmark page numbers are stored one-based by addBookmark, so 1 is
							// subtracted to get the view's index.
							m_view.PDFGotoPage(Integer.parseInt(bookmarkdataArraylist.get(position).get_BookmarkPageNo().toString())-1);
							menudialog.dismiss();
						}
					});
		        }
		        else if(BookmarkFlag.equals("0"))
		        {
		        	menudialog.setContentView(R.layout.menu_bookmarks_blank);
			        Button yes=(Button)menudialog.findViewById(R.id.button1);
			        yes.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							menudialog.dismiss();
							// Closes the prompt, then bookmarks the page currently shown.
							addBookmark();					
						}
					});
	
			        Button no=(Button)menudialog.findViewById(R.id.button2);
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
				// Saves the page, flips the stored paging setting and relaunches this activity
				// with the book name and id from HomeFragment's static fields, so onCreate applies
				// the new def_view and resumes at the saved page.
				lastpageseen=m_view.PDFGetCurrPage();
				myDbHelper=new DataBaseHelper(this);				
				myDbHelper.setLastPageRead(book_id,lastpageseen);
				if(mi.getTitle().equals("Horizontal paging"))
				{					
					mi.setTitle("Vertical paging");
					mi.setIcon(R.drawable.verticalview);
					globalVariable.setDef_View_Value("horizontal");
					Intent intent = new Intent(this, AboutActivity.class);
					intent.putExtra("BooknameStr",HomeFragment.BooknameStr);
					intent.putExtra("book_id",HomeFragment.book_id);  			
					startActivity(intent);
					finish();
					return true;
				}
				else if(mi.getTitle().equals("Vertical paging"))
				{
					mi.setTitle("Horizontal paging");
					mi.setIcon(R.drawable.horizontalview);
					globalVariable.setDef_View_Value("vertical");
					Intent intent = new Intent(this, AboutActivity.class);
					intent.putExtra("BooknameStr",HomeFragment.BooknameStr);
					intent.putExtra("book_id",HomeFragment.book_id);  			
					startActivity(intent);
					finish();
					return true;
				}
				// Titles other than the two known ones fall through to the superclass.
				break;

		}		
		return super.onOptionsItemSelected(mi);
		
	}	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Brings titles and icons in line with Global.dark_mode and the stored paging setting each
		// time the menu is prepared, because onOptionsItemSelected reads those titles as state.
		MenuItem night = menu.findItem(R.id.item2);
		MenuItem changePage = menu.findItem(R.id.item6);
		if (Global.dark_mode) 
		{
			night.setTitle("Turn Off Night Mode");
			night.setIcon(R.drawable.sun);
		}
		else
		{
			night.setTitle("Turn On Night Mode");
			night.setIcon(R.drawable.moon);
		}		
		if(globalVariable.getDef_View_Value().equals("horizontal"))
		{
			changePage.setTitle("Vertical paging");
			changePage.setIcon(R.drawable.verticalview);
		}
		else if(globalVariable.getDef_View_Value().equals("vertical"))
		{
			changePage.setTitle("Horizontal paging");
			changePage.setIcon(R.drawable.horizontalview);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	DataBaseHelper myDbHelper;
	public static int lastpageseen;
	/**
	 * Stores the current page one-based with an empty label, using the helper created in onCreate.
	 */
	public void addBookmark()
	{
		int num=m_view.PDFGetCurrPage()+1;
		myDbHelper.setBookmark(book_id, num,"");
		toast.show("Bookmark saved",1);
	}
	@Override
	public void onBackPressed() 
	{
		// Saves the zero-based current page so the next onCreate for this book resumes there.
		lastpageseen=m_view.PDFGetCurrPage();
		myDbHelper=new DataBaseHelper(this);				
		myDbHelper.setLastPageRead(book_id,lastpageseen);
		Intent it=new Intent(this,MainActivity_Nav.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out);
	}
	@SuppressLint("InlinedApi")
	public static void hideStatusBar()
	{
		// Enters immersive full screen, hiding the status and navigation bars; the stable layout
		// flags keep content from shifting when the bars change.
		aboutActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION								
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN				
				| View.SYSTEM_UI_FLAG_FULLSCREEN									
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showStatusBar()
	{
		// Drops the fullscreen and hide-navigation flags so the bars return, keeping the layout
		// flags so content stays laid out behind them.
		aboutActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION								
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		// Uses reflection to call the menu's non-public setOptionalIconsVisible so overflow items
		// show icons; a missing method is ignored and other reflection failures are rethrown
		// unchecked.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) 
		{
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) 
			{
				try 
				{
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} 
				catch (NoSuchMethodException e) 
				{
					
				} 
				catch (Exception e) 
				{
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Returns to the page last recorded by OnPDFPageChanged, converted back to a zero-based
		// index.
		m_view.PDFGotoPage(orientationpageno-1);
	}

}
