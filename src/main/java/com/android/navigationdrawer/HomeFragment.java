/*
 * Shows the user's downloaded books as a thumbnail grid, filters it from a search box, and opens a
 * tapped book by turning its stored file into an in-memory byte array left for the reader
 * activity. On view creation it loads login fields from shared preferences, then picks a startup
 * path from whether the database file exists and from a first-time flag. The three paths are:
 * create the database and a device id, run a chain of background HTTP POST tasks, or fill the grid
 * straight from the database. Each task in the chain starts the next from its onPostExecute, in
 * the order decrypt user name, decrypt password, login, update key ids, valid books. The last
 * task, validBooksTask, removes paid books through the database helper and rebuilds the grid.
 * Static fields carry the login values, device id, chosen book and its bytes where other classes
 * can reach them.
 */
package com.android.navigationdrawer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrovex.bookganga.ActivityAllPaidBooks;
import com.calrovex.bookganga.ActivityBookDownload;
import com.calrovex.bookganga.ActivityFreeEbooks;
import com.calrovex.bookganga.ActivityLogin;
import com.calrovex.bookganga.ActivityPurchasedBooks;
import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.pojo.MyEbooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;
import com.calrovex.bookganga.util.ReaderGlobal;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import reader.AboutActivity;

public class HomeFragment extends Fragment {
	/**
	 * Built on first install from ANDROID_ID plus a dash-free random UUID, otherwise read back
	 * from the database; it is sent with the key and valid-book requests.
	 */
	public static String DeviceId = "";
	private Uri uri;
	private String ProcessingFileName;
	private String android_id = "";
	private String uuid = "";
	private String del_ProfileId = "";
	/**
	 * Filled in validBooksTask from the database's paid book master ids and later passed to
	 * getAllBookIdsToDelete.
	 */
	public List<String> allBookMasterIds = new ArrayList<String>();
	public List<String> allPaidBookMasterIds = new ArrayList<String>();
	/**
	 * Parallel lists: entries at the same index come from the same dtBooks object of the key
	 * response and are handed together to update_Bookmasterkeyid.
	 */
	public List<String> update_bookid = new ArrayList<String>();
	public List<String> update_bookmasterkeyid = new ArrayList<String>();
	  List<String> deleteid = new ArrayList<String>();
	/**
	 * getActivity() is evaluated while the fragment is being constructed; onCreateView replaces
	 * this helper with one built from the attached activity before init or any task uses it.
	 */
	DataBaseHelper myDbHelper1 = new DataBaseHelper(getActivity());
	 /**
	  * Grid contents: real books followed by "dummy" padding cells. arrayListwithoutdummy holds
	  * the same books without padding and is the source the search copies from.
	  */
	 ArrayList<Book> arrayList = new ArrayList<Book>();
	ArrayList<Book> arrayListwithoutdummy = new ArrayList<Book>();
	ArrayList<Book> arrayListToDelete = new ArrayList<Book>();
	/**
	 * Search results plus padding; cleared and rebuilt on every text change.
	 */
	ArrayList<Book> arrayListdummy = new ArrayList<Book>();
	int lastpositionlist = 0;
	CustomProgress customProgress;
	Vibrator vibe;
	ReaderGlobal global;
	/**
	 * BookKeyMasterId values from the most recent valid-books response, cleared before each parse.
	 */
	public static ArrayList<String> validbookIDListnew = new ArrayList<String>();
	private List<Book> searchListactivity;
	/**
	 * Number of cells already used in the last group of rows; padding starts counting from it, and
	 * its previous value carries over when the list has exactly 15 books.
	 */
	int reminder = 0;
	/**
	 * Set to 0 when the search item is selected and back to 1 when the search view collapses.
	 */
	int liststate = 1;
	String responseCodeString = "";
	String logindata="";
	String encryptedvalue="";
	String firstuser="";
	/**
	 * Holds the transformed book bytes made by enCodeFile; the intent that opens the reader
	 * carries only the title and id, so the bytes stay in this static field.
	 */
	public static byte[] newbuffer = new byte[4];
	public static String BooknameStr="";
	/**
	 * Preference file name and keys; every login and first-run value below is read and written
	 * through these.
	 */
	public final String LOGINPREFERENCES = "LoginPrefs";
	public final String UserFirstNameKey = "userfirstnameKey";
	public final String LoginIdKey = "loginidKey";
	public final String PasswordKey = "passwordKey";
	public final String EBookLinkPathKey = "eBookLinkPathKey";
	public final String ProfileIdKey = "profileIdKey";
	public final String FirstTimeUser = "ebookFirstTimeuser";
	public final String UserLastNameKey ="userlastnameKey";
	public static String loginname = "";
	public static String loginpwd = "";
	public static String loginebokpathlink = "";
	public static String loginfirstname = "";
	public static String loginlastname = "";
	public static String loginprofileid = "";
	/**
	 * Second and third '~'-separated fields of the stored login record, sent to the server for
	 * decryption.
	 */
	public static String encryptUsername = "";
	public static String encryptPasword = "";
	public static String book_id;
	
	GridView list;
	MyBaseAdapter adapter;
	SharedPreferences loginSharedPreferences;
	SharedPreferences.Editor loginspeditor;
	String unm = "";
	String pwd = "";
	/**
	 * Marker for decryptLoginTask: a task given exactly this string stores its result as the login
	 * id, and any other marker stores it as the password.
	 */
	String data_str_ = "user_name_";
	/**
	 * Set by containsSubsequence and by the search collapse handler: 1 for an empty query or a
	 * collapse, 2 after a match.
	 */
	static int numb=1;
	CustomToast toast;
	MyEbooks myEbooks;
	public static HomeFragment newInstance() {
		
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this flag onCreateOptionsMenu is never called, and the search box and download
		// dialog are never installed.
		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		
		 ((AppCompatActivity) getActivity()).getSupportActionBar()
			.setHomeButtonEnabled(true);
		 ((AppCompatActivity) getActivity()).getSupportActionBar()
			.setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar()
		.setTitle(Html.fromHtml("<font color='#FFFFFF'>My shelf</font>"));
		 ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
		 ((AppCompatActivity) getActivity()).getSupportActionBar()
			.show();

		list = (GridView) v.findViewById(R.id.books_list);
		customProgress = new CustomProgress(getActivity());
		toast=new CustomToast(getActivity());
		searchListactivity = new ArrayList<Book>();
		// Mode 0 is MODE_PRIVATE; the editor kept here is shared by every task that writes login
		// state.
		loginSharedPreferences = getActivity().getSharedPreferences(
				LOGINPREFERENCES, 0);
		loginspeditor = loginSharedPreferences.edit();
		loginname = loginSharedPreferences.getString(LoginIdKey, "");
		loginpwd = loginSharedPreferences.getString(PasswordKey, "");
		loginebokpathlink = loginSharedPreferences.getString(EBookLinkPathKey,
				"");
		loginprofileid = loginSharedPreferences.getString(ProfileIdKey,
				"");
		loginfirstname = loginSharedPreferences.getString(UserFirstNameKey,
				"");
		loginlastname = loginSharedPreferences.getString(UserLastNameKey,
				"");
		firstuser = loginSharedPreferences.getString(FirstTimeUser,
				"");
		loginfirstname = loginSharedPreferences.getString(UserFirstNameKey,
				"");
		// The drawer header views are static fields of NavigationDrawerFragment and must already
		// exist. With no stored first name the header shows "Login" and hides logout.
		if (loginfirstname.equals("")) {
			NavigationDrawerFragment.txt_uname.setText("Login");
			NavigationDrawerFragment.img_Profile.setImageResource(R.drawable.bookganganame);
			NavigationDrawerFragment.txt_logout.setVisibility(View.GONE);
			
		}
		else {
			
			NavigationDrawerFragment.txt_logout.setVisibility(View.VISIBLE);
		}
		// Rebuilt here because the field initializer ran before the fragment had an activity.
		myDbHelper1 = new DataBaseHelper(getActivity());

		// Which startup work runs depends on the launching intent having extras; without extras
		// the grid is filled from the database, and only while the fragment is added.
		if (getActivity().getIntent().getExtras() != null) {
			
			try {
				// No database file means a first run on this device: create the database, device
				// id, login row and ebooks folder, then go to the download screen.
				File database = new File(DataBaseHelper.DB_PATH, DataBaseHelper.DB_NAME);
		         if (!database.exists()) {
		        	 // Storing "false" here makes a later start with an existing database take the
		        	 // validBooksTask branch, not the decrypt chain.
		        	 loginspeditor.putString(FirstTimeUser, "false");
		        	 loginspeditor.commit();
		        	 android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
					 uuid = UUID.randomUUID().toString();
					 uuid = uuid.replace("-", "");
					 // A UUID is 36 characters with four dashes, so the id is ANDROID_ID followed
					 // by 32 hex characters.
					 DeviceId = android_id+uuid;
					 DataBaseHelper myDbHelper=new DataBaseHelper(getActivity());
			    		try {
								myDbHelper.createDataBase();
							} catch (IOException e) {
			 
								// An Error is not an Exception, so the outer catch does not reach
								// getBookFromDb for this failure.
								throw new Error("Unable to create database");
							}
			    		myDbHelper.insertAndroidDeviceID(DeviceId);
			    		System.out.println("device id ==================" + DeviceId);
							 myDbHelper.insertLoginInfo(loginprofileid, loginname, loginpwd);
						 	// The ebooks folder sits under the app's private files directory and
						 	// is created only when missing.
						 	String appEBOOKpath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "ebooks";  // Retrieves file Directory of your application package
						 	File folderPath = new File(appEBOOKpath);
							if(!folderPath.exists()) {
								folderPath.mkdirs();
							
						}
							// On this first-run path the grid is not filled; control passes to the
							// download screen.
							Intent ibook = new Intent(getActivity(),ActivityBookDownload.class);
							startActivity(ibook);
		         	
		         }else{
		        	 // An empty first-time flag with an existing database means credentials exist
		        	 // only encrypted in the database. If a profile id is stored they are
		        	 // decrypted through the task chain; otherwise the grid is loaded straight
		        	 // from the database.
		        	 if(firstuser.equals("")){
						del_ProfileId =  myDbHelper1.getProfileID();
						DeviceId = myDbHelper1.getAndroidDeviceID();
						if (!del_ProfileId.equals("")) {
							logindata = myDbHelper1.getLoginData(del_ProfileId);
							// A record such as "p~u~w" yields "u" as the encrypted user name and
							// "w" as the password; with fewer than three fields indexing throws,
							// and the outer catch loads the grid instead.
							String[] separated = logindata.split("~");
							 encryptUsername = separated[1];
							encryptPasword = separated[2];
							encryptedvalue = encryptUsername;
							new decryptLoginTask(encryptUsername,data_str_).execute();
						} else {
							getBookFromDb();
						}
						}
		        	 else if (firstuser.equals("false")) {
		        		 // Online starts validBooksTask, which reloads the grid when it finishes;
		        		 // offline loads the grid at once.
		        		 NetworkManager nm = new NetworkManager(getActivity());
		        	boolean	 conn = nm.isConnectedToInternet();
						if (conn) {
							new validBooksTask().execute();
						} else {
							getBookFromDb();
						}
					} 
		         }
			}catch(Exception E){getBookFromDb();}
			
		}
		else if(isAdded()){
			getBookFromDb();
		}
		// Runs right after any background task has only been started, so init reads the database
		// before those tasks finish.
		init();
		AdapterView.OnItemClickListener onItemClickPopUp = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The item comes from whichever adapter is current, filtered or not, so the
				// position maps to the visible cell. A padding cell has the id "dummy", which
				// makes enCodeFile throw and swallow the exception, so nothing opens.
				Book ob = (Book)parent.getAdapter().getItem(position);
				BooknameStr = ob.getBookName();
				book_id = ob.getBookID();
				
				 enCodeFile(ob.getFileName()+".pdf",ob.getBookID(),ob.getBookName());
			}
		};
		
		list.setOnItemClickListener(onItemClickPopUp);
		return v;
	}
	
	
	/**
	 * Gets the vibrator, reloads the profile id and login record when any credential is stored,
	 * and reads the device id. It also defaults the global view setting to "vertical"; the cast
	 * requires the application object to be a ReaderGlobal.
	 */
	private void init() {
		vibe = (Vibrator) getActivity().getSystemService(
				getActivity().VIBRATOR_SERVICE);
		
		if (!loginname.equals("") || !loginpwd.equals("")) {
			del_ProfileId = myDbHelper1.getProfileID();
			logindata = myDbHelper1.getLoginData(del_ProfileId);
		}
		DeviceId = myDbHelper1.getAndroidDeviceID();
		global = (ReaderGlobal) getActivity().getApplicationContext();
		if (global.getDef_View_Value().equals("")) {
			global.setDef_View_Value("vertical");
		}
	}
	/**
	 * Copies every database book into a new Book with its flags cleared, appends it to the grid
	 * and search lists, pads the grid and installs a new adapter. The lists are appended to, not
	 * cleared, so each call adds the database books after whatever is already there.
	 */
	protected void getBookFromDb() {

		// Marks the first-time flag "false", so later starts skip the decrypt chain and go online
		// or to the database.
		loginspeditor.putString(FirstTimeUser, "false");
		 loginspeditor.commit();
		List<Book> allBooks = new DataBaseHelper(getActivity()).getAllBooks();
		// When the database returns no books nothing is changed and the previous adapter stays in
		// place.
		if ((allBooks.size() > 0) && (allBooks != null)) {

			for (Book book : allBooks) {
				String bookID = book.getBookID();

				String bookname = book.getBookName();
				String fileName = book.getFileName();
				String authorname = book.getAuthorName();
				String thumb = book.getThumbName();
				 Book b = new Book(bookID,
						bookname,authorname, fileName,thumb,false,false,false,"","");
				arrayListToDelete.add(b);
				arrayList.add(b);
				arrayListwithoutdummy.add(b);
			}
			// pad the grid with dummy cells
			int sixColumnTwoRowBook = 15;
			int threecolumnRowBook = 3;
			if (arrayList.size() < sixColumnTwoRowBook) {
				reminder = arrayList.size() % 15;
			} else if (arrayList.size() > sixColumnTwoRowBook) {
				reminder = arrayList.size() % threecolumnRowBook;
				sixColumnTwoRowBook = threecolumnRowBook;
			}
			for (int j = reminder; j <= sixColumnTwoRowBook - 1; j++) {
				Book b = new Book("dummy", "","","","",false,false,false,"","");
				arrayList.add(b);
			}
			if (arrayList != null) {
				adapter = new MyBaseAdapter(getActivity(), arrayList);
				list.setAdapter(adapter);

			} else {
				toast.show("No Books Found", 1);
				
			}
		}
	}
	   /**
	    * Reads the book file from private storage, transforms its leading words into a byte array,
	    * and records the read in the database. It then stores the bytes in newbuffer, starts
	    * AboutActivity and finishes the host activity. Any exception, such as a missing file or a
	    * non-digit id, is swallowed and nothing opens.
	    */
	   @SuppressLint("WorldReadableFiles")
	private void enCodeFile(String filename,String bookId,String bookname) {
			byte buffer[] = null;
			ByteArrayOutputStream fout = new ByteArrayOutputStream();
			newbuffer = null;
			newbuffer = new byte[4];
			
			   try {
				   
				   // Makes the title file-safe. For example, "My Book (2nd ed.)" becomes
				   // "My_Book_2nd_ed_.pdf": spaces and dots become underscores; commas, quotes,
				   // parentheses and hyphens are dropped; one pass turns double underscores into
				   // single ones. The result is what insertReadBookFiles stores.
				   ProcessingFileName = bookname.replace(" ", "_").replace(".","_").replace(",","").replace("'","").replace("\"","")
				   .replace("(","").replace(")","").replace("-","").replace("__","_")+".pdf";
	            InputStream fio = getActivity().openFileInput(filename);
						        
				// The length comes from the same private files directory that openFileInput reads,
				// cast to int.
				int len = (int) new File(getActivity().getFilesDir(),
	                    filename).length();
				
		            
		            // Sum of the id's decimal digits, for example "1203" gives 6. Any non-digit
		            // character makes parseInt throw, ending the whole method.
		            int totalLength = 0;
					int l = bookId.length();
					for (int i = 0; i < l; i++) {
						String temp = bookId.substring(i, i + 1);
						int number = Integer.parseInt(temp);
						totalLength = totalLength + number;
					}
					long i,j,k, fr;
					// the first 20000 bytes are 4-byte little-endian words shifted by the digit sum of the book id
					for ( i = 0; i < len;) {
						// The test runs before each word, so words start at offsets 0 through
						// 20000: 5001 words, 20004 bytes, after which copying resumes at offset
						// 20004.
						if (i <= 20000) {
						byte b[] = new byte[4];
						// The return value of read is ignored. A short read near the end leaves
						// the rest of b at zero, and a full 4-byte word is still written, so the
						// output of a file shorter than 20004 bytes can be up to 3 bytes longer
						// than the file.
						fio.read(b);
						byte[] newarray = new byte[4];
						for (j = 0; j < newarray.length; j++) {
							newarray[(int) j] = 0;
						}
						j = 0;
						// Reversing the bytes turns the little-endian word into the big-endian
						// order byteArrayToInt expects. For example, 01 00 00 00 reads as 1;
						// adding 6 gives 7, and it is written back as 07 00 00 00. Sums past
						// Integer.MAX_VALUE wrap around.
						for (k = 3; k >= 0; k--) {
							newarray[(int) j] = b[(int) k];
							j++;
						}
						
						int intOfByteArray = byteArrayToInt(newarray);
						intOfByteArray = intOfByteArray + totalLength;
						buffer = ByteBuffer.allocate(4).putInt(intOfByteArray)
								.array();
						newarray = new byte[4];
						for (j = 0; j < newarray.length; j++) {
							newarray[(int) j] = 0;
						}
						j = 0;
						for (k = 3; k >= 0; k--) {
							newarray[(int) j] = buffer[(int) k];
							j++;
						}
						// If this write runs out of memory the word is skipped and the output gets
						// shorter.
						try {
				            fout.write(newarray, 0, newarray.length);
				        } catch (OutOfMemoryError ome) {
				       }
						i += newarray.length;
					} else {
						// the rest is copied unchanged in chunks of 20000 bytes
						for (; i < len; i += 20000) {
							fr = len - i;
							if (fr > 20000) {
								fr = 20000;
							}
							byte b[] = new byte[(int) fr];
							fio.read(b);
							try {
					            fout.write(b, 0, b.length);
					        } catch (OutOfMemoryError ome) {
					       }
						}
						// Leaves the word loop once the bulk copy has consumed the rest of the
						// file.
						break;
					}
				}
				fio.close();
				// This local helper shadows the field for the two database updates.
				DataBaseHelper myDbHelper1 = new DataBaseHelper(getActivity());
				myDbHelper1.insertReadBookFiles(ProcessingFileName);
				myDbHelper1.updateLastRead(bookId);
				try {
			        // If copying the output runs out of memory, newbuffer stays the empty 4-byte
			        // array set at the start.
			        newbuffer = fout.toByteArray();
			    } catch (OutOfMemoryError ome) {
			   }
				
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				intent.putExtra("BooknameStr", BooknameStr);
				intent.putExtra("book_id", book_id);
				// The host activity is finished right after the reader is started, so no result
				// reaches this fragment through that host.
				startActivityForResult(intent, 0);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
					 
			}catch (Exception e) {}
		
	}
	   /**
	    * Decodes big-endian bytes. With 4 bytes the first byte is not masked, so its sign carries
	    * into the result and FF FF FF FF gives -1. With 2 bytes the result is an unsigned 16-bit
	    * value, and any other length gives 0.
	    */
	   private int byteArrayToInt(byte[] b) 
	    {
	        if (b.length==4)
	            return b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
	                    | (b[3] & 0xff);
	        else if (b.length==2)
	            return 0x00 << 24 | 0x00 << 16 | (b[0] & 0xff) << 8 | (b[1] & 0xff);
	        return 0;
	    }
	/**
	 * Lowercases the query and rebuilds the result list from searchListactivity, which the text
	 * watcher refills just before each call. An empty query restores the full padded grid.
	 */
	private void filter(String charText) {

		charText = charText.toLowerCase(Locale.getDefault());
		arrayListdummy.clear();
		if (charText.length() == 0 || charText == null) {
			adapter = new MyBaseAdapter(getActivity(), arrayList);
			list.setAdapter(adapter);
		} else {
			Book b = null;
			// Matching is by in-order letters, not a plain substring: "hp" matches "harry potter".
			// Padding cells are never searched, because the source list has none.
			for (Book wp : searchListactivity) {
				String text = wp.getBookName().toString();
				String search = charText;
				if (containsSubsequence(text.toLowerCase(Locale
						.getDefault()), search.toLowerCase(Locale
						.getDefault()))) {
					arrayListdummy.add(wp);
				}
			}
			// Pads the results with the same rule as getBookFromDb, so 2 matches show as 15 cells.
			int sixColumnTwoRowBook = 15;
			int threecolumnRowBook = 3;
			if (arrayListdummy.size() < sixColumnTwoRowBook) {
				reminder = arrayListdummy.size() % 15;
			} else if (arrayListdummy.size() > sixColumnTwoRowBook) {
				reminder = arrayListdummy.size() % threecolumnRowBook;
				sixColumnTwoRowBook = threecolumnRowBook;
			}
			for (int j = reminder; j <= sixColumnTwoRowBook - 1; j++) {
				b = new Book("dummy", "","","","",false,false,false,"","");
				arrayListdummy.add(b);
			}

			adapter = new MyBaseAdapter(getActivity(), arrayListdummy);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * True when every character of search appears in searchBox in the same order, not necessarily
	 * adjacent. For example, "btk" in "bestbook" matches b at 0, t at 3 and k at 7. An empty
	 * search is always true, and the static numb is set as a side effect.
	 */
	public static boolean containsSubsequence(String searchBox, String search) {
		if (search.isEmpty()) {
			numb = 1;
			return true;
		}
		int index = 0;

		for (int i = 0; i < searchBox.length(); i++) {
			if (index < search.length() && searchBox.charAt(i) == search.charAt(index)) {
				index++;
				if (index == search.length()) {
					numb = 2;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Deletes the database record, then any .zip, .pdf, .xml and .jpg named by idSaved under
	 * DATA_PATH; files that are missing are simply skipped.
	 */
	private void DeletFiles(String string, String idSaved) {

		new DataBaseHelper(getActivity())
				.DeleteBookRecord(string);
		File zipfilenmae = new File(DataBaseHelper.DATA_PATH,
				idSaved + ".zip");
		if (zipfilenmae.exists()) {
			zipfilenmae.delete();
		}

		File pdf = new File(DataBaseHelper.DATA_PATH, idSaved + ".pdf");
		if (pdf.exists()) {
			pdf.delete();
		}
		File xml = new File(DataBaseHelper.DATA_PATH, idSaved + ".xml");
		if (xml.exists()) {
			xml.delete();
		}
		File jpg = new File(DataBaseHelper.DATA_PATH, idSaved + ".jpg");
		if (jpg.exists()) {
			jpg.delete();
		}

	}
	/**
	 * Asks the database which book ids to remove given allBookMasterIds, then deletes each one's
	 * paid files before its record. An empty answer does nothing. This runs on the main thread
	 * from validBooksTask's onPostExecute.
	 */
	public void deleteNotApplicablePaidBooks() {
		deleteid = new DataBaseHelper(getActivity()).getAllBookIdsToDelete(allBookMasterIds);
		if (deleteid.size() == 0) {
		} else {
			for (int i = 0; i < deleteid.size(); i++) {
				myDbHelper1.deletePaidBookFiles(deleteid.get(i));
				myDbHelper1.DeleteBookRecordPaidOneByOne(deleteid.get(i));
			}
		}
	}
	/**
	 * Called from validBooksTask's background thread when the server lists no valid books. It
	 * calls getAllPaidFilenames on a new helper and dismisses the progress dialog.
	 */
	public void _deletebok(){
		new DataBaseHelper(getActivity()).getAllPaidFilenames();
		customProgress.cancel();	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.searchmenu, menu);
		super.onCreateOptionsMenu(menu,inflater);
		// The search box is an EditText inside the search item's action view; after each edit the
		// watcher copies the unpadded books into searchListactivity and filters them.
		final EditText searchView = (EditText) MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.searchEditTExt);
		   searchView.addTextChangedListener(new TextWatcher() {
		     @Override
		     public void afterTextChanged(Editable s) {
		    	 	searchListactivity.clear();
			    	 arrayListdummy.clear();
			    	 searchListactivity
						.addAll(arrayListwithoutdummy);
					filter(searchView.getText().toString());
		     }
		     
		      @Override
		     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before, int count) {
		     }
		     
		    });
		   ((ImageView) MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.imgPre)).setVisibility(View.GONE);
		   ((ImageView) MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.imgNext)).setVisibility(View.GONE);
		   // Collapsing hides the keyboard and clears the text. Clearing fires the watcher, which
		   // already restores the full grid through filter(""), and the lines after it install the
		   // full list once more.
		   MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search), new MenuItemCompat.OnActionExpandListener() {
			    @Override
			    public boolean onMenuItemActionCollapse(MenuItem item) {
			    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				    numb=1;
				    liststate = 1;
				    	searchView.setText("");
				    	adapter = new MyBaseAdapter(getActivity(),
				    			arrayList);
				    	list.setAdapter(adapter);
				    	adapter.notifyDataSetChanged();
				    
			        return true; 
			    }

			    @Override
			    public boolean onMenuItemActionExpand(MenuItem item) {
			        return true; 
			    }
			});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every item id, including unknown ones, returns true, so all menu selections are consumed
		// here.
		switch (item.getItemId()) {
		case R.id.download:
			final Dialog downloadDialog = new Dialog(getActivity(),R.style.Theme_Dialog);
			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			downloadDialog.setCanceledOnTouchOutside(true);
			downloadDialog.setContentView(R.layout.downloadoptions);								
			Button btPurchased = (Button) downloadDialog.findViewById(R.id.btPurchased);
			Button btFree = (Button) downloadDialog.findViewById(R.id.btFree);
			Button btPaid = (Button) downloadDialog.findViewById(R.id.btPaid);	
			// Paid books re-reads the credentials from preferences and requires login only when
			// both are empty. The login screen is told through the activity_name extra where to go
			// afterwards.
			btPaid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loginname = loginSharedPreferences
							.getString(LoginIdKey, "");
					loginpwd = loginSharedPreferences.getString(
							PasswordKey, "");
					if (loginname.equals("") && loginpwd.equals("")) {
						Intent intentlogin = new Intent(getActivity(),
								ActivityLogin.class);
						intentlogin.putExtra("activity_name",
								"all_paid_books");
						startActivity(intentlogin);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_right_out);
						downloadDialog.dismiss();
					} else {
						Intent intentBook = new Intent(getActivity(),
								ActivityAllPaidBooks.class);
						startActivity(intentBook);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_right_out);
						downloadDialog.dismiss();
					}
					
				}
			});
			btPurchased.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Uses the static credentials as last loaded, without re-reading preferences.
					if (loginname.equals("") && loginpwd.equals("")) {
						Intent intentlogin = new Intent(getActivity(),
								ActivityLogin.class);
						intentlogin.putExtra("activity_name", "paid_books");
						startActivity(intentlogin);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_right_out);
						downloadDialog.dismiss();
					} else {
						Intent intentBook = new Intent(getActivity(),
								ActivityPurchasedBooks.class);
						startActivity(intentBook);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_right_out);
						downloadDialog.dismiss();
					}
				}
			});	
			btFree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intentBook = new Intent(getActivity(),
							ActivityFreeEbooks.class);
					startActivity(intentBook);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.anim_right_in,
							R.anim.anim_right_out);
					downloadDialog.dismiss();
					
				}
			});	
			// Every choice in the dialog finishes the host activity after starting its target.
			downloadDialog.show();
			return true;
		case R.id.search:
			// Resets the list position and marks the list as searching.
			lastpositionlist = 0;
			liststate = 0;
			return true;
		default:
			return true;
		}

	}
	/**
	 * Posts Action=LOGIN with the activity key and the decrypted credentials. On a "true" status
	 * it saves the profile fields, updates the drawer header and starts updateBookmasterkeyTask;
	 * any other status does nothing further.
	 */
	private class loginTask extends AsyncTask<Void, Void, Void> {
		String responseString = "";
		String eBookLinkPath = "";
		String ProfileID = "";
		String ProfileFirstName = "";
		String ProfileLastName = "";
		private String userName;
		private String password;

		public loginTask(String useremail, String userpassword) {
			this.userName = useremail;
			this.password = userpassword;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("User-Agent", "Mozilla/5.0");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Action", "LOGIN"));
				nameValuePairs.add(new BasicNameValuePair("ActKey",
						BookUtility.ActKey));

				nameValuePairs.add(new BasicNameValuePair("UserName",
						userName));
				nameValuePairs.add(new BasicNameValuePair("Password",
						password));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								response.getEntity().getContent()));
				// Response lines are joined without separators before parsing.
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				responseString = sb.toString();
				System.out.println("Response String==" + responseString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			customProgress.show();
			super.onPreExecute();
			System.out.println("=======================login detail task");
		}

		@Override
		protected void onPostExecute(Void result) {
			customProgress.cancel();
			// A failed request leaves responseString empty, so JSON parsing throws and the catch
			// loads the grid from the database.
			if (responseString != null) {
				// Plain-text failure body from the server, compared exactly; anything else is
				// parsed as JSON.
				if (responseString.equals("Invalid email address or password")) {
					toast.show(
							"Invalid email address or password",1);
					
				} else {
					try {

						JSONObject jObject = new JSONObject(responseString);
						String status = jObject.getString("status");
						if (status.equals("true")) {
							eBookLinkPath = jObject
									.getString("eBookLinkPath");
							ProfileID = jObject.getString("ProfileID");
							ProfileFirstName = jObject
									.getString("ProfileFirstName");
							ProfileLastName = jObject
									.getString("ProfileLastName");
							loginspeditor.putString(UserFirstNameKey,
									ProfileFirstName);
							loginspeditor.putString(UserLastNameKey,
									ProfileLastName);
							loginspeditor.putString(EBookLinkPathKey,
									eBookLinkPath);
							loginspeditor.putString(ProfileIdKey,
									ProfileID);
							loginspeditor.commit();
							loginfirstname = loginSharedPreferences.getString(UserFirstNameKey,"");
							loginlastname = loginSharedPreferences.getString(UserLastNameKey,	"");
							// With no names returned the header offers login, and its click goes
							// to ActivityLogin marked "activity_home".
							if (loginfirstname.equals("")&&loginlastname.equals("")) {
								NavigationDrawerFragment.txt_uname.setText("Login");
								NavigationDrawerFragment.img_Profile.setImageResource(R.drawable.bookganganame);
								NavigationDrawerFragment.txt_uname.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
								Intent intentBook = new Intent(getActivity(),ActivityLogin.class);
							    intentBook.putExtra("activity_name","activity_home");
								startActivity(intentBook);
								getActivity().finish();
								getActivity().overridePendingTransition(R.anim.anim_right_in,
								R.anim.anim_right_out);
									}	
								});
							}else {
								
								NavigationDrawerFragment.txt_uname.setVisibility(View.VISIBLE);
								NavigationDrawerFragment.txt_uname.setText(loginfirstname	+ " " + loginlastname);
								NavigationDrawerFragment.img_Profile.setImageResource(R.drawable.profile);
							}
							
							new updateBookmasterkeyTask().execute();
							
						}
					} catch (Exception e) {
						getBookFromDb();
					}
				}
			}
		}
	}

	/**
	 * Posts GET_VALID_BOOKS_KEYS_FOR_DEVICE with the stored credentials and device id, and parses
	 * dtData.dtBooks into BookId and BookKeyMasterId pairs on the background thread. On the main
	 * thread it saves them, then continues with validBooksTask when online.
	 */
	private class updateBookmasterkeyTask extends
	AsyncTask<Void, Void, Void> {
		String responseString = "";
		String decrypteddata = "";

		@Override
		protected Void doInBackground(Void... params) {
		try {
				loginname = loginSharedPreferences
				.getString(LoginIdKey, "");
				loginpwd = loginSharedPreferences
				.getString(PasswordKey, "");
				
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("User-Agent", "Mozilla/5.0");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Action",
				"GET_VALID_BOOKS_KEYS_FOR_DEVICE"));
				nameValuePairs.add(new BasicNameValuePair("ActKey",
				BookUtility.ActKey));
				
				nameValuePairs.add(new BasicNameValuePair("UserName",
				loginname));
				nameValuePairs.add(new BasicNameValuePair("Password",
				loginpwd));
				nameValuePairs.add(new BasicNameValuePair("DeviceId",
				DeviceId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		
	HttpResponse response = httpclient.execute(httppost);
	// The HTTP status code is recorded, but only the JSON body decides what happens.
	responseCodeString = ""+response.getStatusLine().getStatusCode();
	BufferedReader reader = new BufferedReader(
			new InputStreamReader(
					response.getEntity().getContent()));
	StringBuffer sb = new StringBuffer("");
	String line = "";
	while ((line = reader.readLine()) != null) {
		sb.append(line);
	}
				responseString = sb.toString();
				
			
			
			} catch (Exception e) {

			e.printStackTrace();
			}

			// A failed request leaves the body empty, so parsing throws and is ignored, leaving
			// the id lists unchanged.
			if (responseString != null) {
				try {
					
					JSONObject jObject = new JSONObject(responseString);
					String status = jObject.getString("status");
					
					if (status.equals("true")) {
						JSONObject dtData = jObject.getJSONObject("dtData");

						JSONArray dtBooks = dtData.getJSONArray("dtBooks");
						// looping through All BooksDetails
						int len = dtBooks.length();
						for (int bookLen = 0; bookLen < len; bookLen++) {
							JSONObject bookListObj = dtBooks.getJSONObject(bookLen);
							// Storing each json item in variable
							String BookKeyMasterId = bookListObj.getString("BookKeyMasterId");
							String Booid = bookListObj.getString("BookId");
							update_bookid.add(Booid);
							update_bookmasterkeyid.add(BookKeyMasterId);
						}
					}
				} catch (Exception e1) {

				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			customProgress.show();
			System.out.println("============================ update");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs even when nothing was parsed, passing whatever the two lists hold.
			new DataBaseHelper(getActivity()).update_Bookmasterkeyid(update_bookid,update_bookmasterkeyid);
			customProgress.cancel();
			NetworkManager nm = new NetworkManager(getActivity());
			boolean conn = nm.isConnectedToInternet();
	if (conn) {
		new  validBooksTask().execute();
		
	} else {
		// getBookFromDb needs the activity, so the offline fallback runs only while the fragment
		// is still attached.
		if(isAdded())
		getBookFromDb();

	}
		}
	}
	/**
	 * Sends one encrypted value to the server's Decrypt action and stores the result in
	 * preferences under a key chosen by the marker string.
	 */
	private class decryptLoginTask extends AsyncTask<Void, Void, Void> {
		String responseString = "";
		String decrypteddata = "";
		/**
		 * The request sends the fragment field encryptedvalue, not this input; callers set that
		 * field before each execute.
		 */
		String input ="";
		String  datastr="";

		public decryptLoginTask(String encyrpt,String str) {
			this.input = encyrpt;
			this.datastr = str;
		}

		@Override
		protected Void doInBackground(Void... params) {
		try {
				unm = loginSharedPreferences
				.getString(LoginIdKey, "");
				pwd = loginSharedPreferences
				.getString(PasswordKey, "");
				
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("User-Agent", "Mozilla/5.0");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Action",
				"Decrypt"));
				nameValuePairs.add(new BasicNameValuePair("ActKey",
				BookUtility.ActKey));
				
				nameValuePairs.add(new BasicNameValuePair("EncryptedValue",
						encryptedvalue));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	/* Execute HTTP Post Request */
	HttpResponse response = httpclient.execute(httppost);
	responseCodeString = ""+response.getStatusLine().getStatusCode();
	BufferedReader reader = new BufferedReader(
			new InputStreamReader(
					response.getEntity().getContent()));
	StringBuffer sb = new StringBuffer("");
	String line = "";
	while ((line = reader.readLine()) != null) {
		sb.append(line);
	}
				responseString = sb.toString();
			} catch (Exception e) {

			e.printStackTrace();
			}

			if (responseString != null) {
				try {
					
					JSONObject jObject = new JSONObject(responseString);
					String status = jObject.getString("status");
					// Any status other than "true" leaves the stored preference value as it was.
					if (status.equals("true")) {
					 decrypteddata = jObject.getString("Decrypted");
					 // The user-name step also sets the first-time flag to "false", so later
					 // starts skip this chain.
					 if(datastr.equals("user_name_")){
		    				   System.out.println("saved login id");
		    				loginspeditor.putString(LoginIdKey, decrypteddata);
		    				loginspeditor.putString(FirstTimeUser, "false");
							loginspeditor.commit();
					 }else{
						 System.out.println("saved password");
					 loginspeditor.putString(PasswordKey, decrypteddata);
					loginspeditor.commit();
					 }
					}
				} catch (Exception e1) {
		    	   System.out.println("exception");

		    	   e1.printStackTrace();
					
				}

			}
			return null;

			}
		@Override
		protected void onPreExecute() {
			customProgress.show();
			System.out.println("============================ decryptLoginTask");
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(Void result) {
		
			customProgress.cancel();

			// the user name is decrypted first, then the password, then the login runs
			if(datastr.equals("user_name_")){
			// The password step gets "" as its marker, so it stores under PasswordKey. Its
			// onPostExecute then takes the other branch and logs in with the values now in
			// preferences.
			encryptedvalue = encryptPasword;
			new decryptLoginTask(encryptedvalue,"").execute();
			}else{
				String loginname = loginSharedPreferences
						.getString(LoginIdKey, "");
						String loginpwd = loginSharedPreferences
						.getString(PasswordKey, "");
						new loginTask(loginname,loginpwd).execute();

			}
		}
	}
	/**
	 * Refreshes the device id and paid master ids from the database, then posts
	 * GET_VALID_BOOKS_FOR_DEVICE and collects the BookKeyMasterId values into validbookIDListnew.
	 * Afterwards it removes paid books through deleteNotApplicablePaidBooks and reloads the grid.
	 */
	private class validBooksTask extends AsyncTask<Void, Void, Void> {
		String responseString = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DeviceId = myDbHelper1.getAndroidDeviceID();
				System.out.println("do in background");
				allBookMasterIds = myDbHelper1.getAllPaidBookMasterID();
				
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("User-Agent", "Mozilla/5.0");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("Action",
						"GET_VALID_BOOKS_FOR_DEVICE"));
				nameValuePairs.add(new BasicNameValuePair("ActKey",
						BookUtility.ActKey));

				// Uses the static credentials last loaded from preferences or assigned by the menu
				// handlers.
				nameValuePairs.add(new BasicNameValuePair("Username",
						loginname));
				nameValuePairs.add(new BasicNameValuePair("Password",
						loginpwd));
				nameValuePairs.add(new BasicNameValuePair("DeviceId",
						DeviceId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				responseCodeString = ""+response.getStatusLine().getStatusCode();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				responseString = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (responseString != null) {
				// The list is cleared even when the request failed, so it then stays empty.
				if (validbookIDListnew.size() != 0) {
					validbookIDListnew.clear();
				}
				try {
					JSONObject jObject = new JSONObject(responseString);
					String status = jObject.getString("status");
					
					if (status.equals("true")) {
						JSONObject dtData = jObject.getJSONObject("dtData");

						JSONArray dtBooks = dtData.getJSONArray("dtBooks");
						// looping through All BooksDetails
						int len = dtBooks.length();
						// An empty dtBooks array goes to _deletebok on this background thread.
						if (len == 0) {
							_deletebok();
						} else {
							for (int bookLen = 0; bookLen < len; bookLen++) {
								JSONObject bookListObj = dtBooks
										.getJSONObject(bookLen);
								// Storing each json item in variable
								String BookKeyMasterId = bookListObj
										.getString("BookKeyMasterId");
								validbookIDListnew.add(BookKeyMasterId);
								System.out
										.println("validbookidsssssss=="
												+ BookKeyMasterId);
							}
						}
					}
				} catch (Exception e1) {

				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			customProgress.show();
			System.out.println("==============================valid books");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Removal runs before the reload, so the rebuilt grid reflects the database after
			// deletion.
			deleteNotApplicablePaidBooks();
			getBookFromDb();
			customProgress.cancel();
		}
	}

	/**
	 * Serves Book cells to the grid from the list it is given, keeping a reference to it rather
	 * than a copy; item ids are simply positions.
	 */
	public static class MyBaseAdapter extends BaseAdapter {

			private final Context context;
			private List<Book> bookList = new ArrayList<Book>();
			private LayoutInflater inflater;
			public MyBaseAdapter(Context context, ArrayList<Book> arrayList) {

				this.context = context;
				this.bookList = arrayList;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return bookList.size();
			}

			@Override
			public Book getItem(int position) {

				return bookList.get(position);
			}
			@Override  
			public long getItemId(int position) {
				return position;
					}

			static class ViewHolder {
				ImageView thumbnail;  
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh list_item view; the convertView passed in is not
				// reused.
				ViewHolder holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.list_item, null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				Book book = getItem(position);
				// Padding cells hide their thumbnail, leaving an empty slot. Books with a
				// thumbnail path load it as a URI, and the rest show the launcher icon.
				if (book.getBookID().equals("dummy")) {
					holder.thumbnail.setVisibility(View.GONE);
				}
				else if (book.getThumbnailPath() != null) {
				
					holder.thumbnail.setImageURI(Uri
							.parse(book.getThumbnailPath()));
					
				}
				else{
					holder.thumbnail.setImageResource(R.drawable.ic_launcher);
				}
				
				return convertView;
			}

		}


}
