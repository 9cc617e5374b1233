/*
 * Keeps a local SQLite store for a reading app: downloaded books, bookmarks, a list of read book
 * files, login rows and a device ID, plus the downloaded files for a book. createDataBase must run
 * before anything else on a fresh install, because onCreate builds no tables; it makes the five
 * tables once. On a version 1 file, the first open runs onUpgrade, which moves the old bookmaster
 * table into bookmaster_new and adds Bookmarks. Most methods get a database from
 * getWritableDatabase and then call this.close(), so each later call opens a new handle. Some
 * methods also read or fill static lists that live in AboutActivity and HomeFragment.
 */
package com.calrovex.bookganga;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.navigationdrawer.HomeFragment;
import com.calrovex.bookganga.pojo.Book;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import reader.AboutActivity;

/**
 * Column positions in the book table matter: insertBook fills it by position and getAllBooks reads
 * it by index, so the schema string and those two methods must change together.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{

	/**
	 * Directory holding the downloaded book files
	 **/
	public static String DATA_PATH = "/data/data/com.calrovex.bookganga/files/";

	/**
	 * This is the link to Store Our DataBase
	 **/

	public static String DB_PATH = "/data/data/com.calrovex.bookganga/databases/";

	/**
	 * This is the Database Name
	 **/
	public static String DB_NAME = "MVBooks.sqlite";

	/**
	 * Name of the current book table; every book query builds its SQL from this constant.
	 */
	private static final String TABLE_Book = "bookmaster_new";

	/**
	 * Holds the handle opened by createDataBase or openDataBase; close() releases it together with
	 * the handle the helper manages.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * DataBase String Query Declaration
	 **/
	private String str_bookmark = "CREATE TABLE Bookmarks(BookmarkId INTEGER  PRIMARY KEY AUTOINCREMENT , BookmarkName TEXT, BookmarkPageno INTEGER, BookID TEXT )";
	private String str_bookfiles = "CREATE TABLE bookfiles (BookName TEXT PRIMARY KEY  NOT NULL )";
	/**
	 * Column order is BookId(0), BookName(1), AuthorName(2), FileName(3), ThumbName(4), IsPaid(5),
	 * HasAudio(6), HasVideo(7), UID(8), DownloadDate(9), LastReadDate(10), LastReadPageNo(11),
	 * BookKeyId(12), BookMasterKeyId(13).
	 */
	private String str_bookmaster = "CREATE TABLE bookmaster_new (BookId TEXT PRIMARY KEY  NOT NULL  UNIQUE , BookName TEXT NOT NULL , AuthorName TEXT, FileName TEXT NOT NULL , ThumbName TEXT NOT NULL , IsPaid TEXT NOT NULL , HasAudio INTEGER NOT NULL , HasVideo INTEGER NOT NULL , UID TEXT NOT NULL , DownloadDate TEXT, LastReadDate TEXT, LastReadPageNo NUMERIC NOT NULL  DEFAULT 1, BookKeyId TEXT, BookMasterKeyId TEXT)";
	private String str_login = "CREATE TABLE login (ProfileId TEXT PRIMARY KEY  NOT NULL ,UserName TEXT,Password TEXT)";
	private String str_settings = "CREATE TABLE settings (UID TEXT PRIMARY KEY  NOT NULL  UNIQUE )";

	/** To copy old data into new table * */
	private String str_insertoldData = "INSERT INTO bookmaster_new(BookId, BookName ,AuthorName , FileName , ThumbName , IsPaid, HasAudio, HasVideo , UID, DownloadDate, LastReadDate , LastReadPageNo , BookKeyId) select BookId, BookName ,AuthorName , FileName , ThumbName , IsPaid, HasAudio, HasVideo , UID, DownloadDate, LastReadDate , LastReadPageNo , BookKeyId  FROM main.bookmaster";
	/** To delete old bookmaster table * */
	private String str_dropOldBookmaster = "DROP TABLE bookmaster;";

	public DataBaseHelper(Context context)
	{
		// Schema version 2; when a file stored with version 1 is opened through this helper,
		// onUpgrade runs with oldVersion 1.
		super(context, DB_NAME, null, 2);
		this.myContext = context;
	}

	/**
	 * Left empty because createDataBase makes the tables itself; a database that the helper
	 * creates through this path alone gets no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	/**
	 * Runs the CREATE statements only when checkDataBase cannot open the file, so calling it again
	 * on an existing install does nothing.
	 */
	public void createDataBase() throws IOException
	{

		boolean dbExist = checkDataBase();
		if (dbExist)
		{
			// Do Nothing.
		}
		else
		{
			// By calling this method an empty database will be created in the
			// default system path of the application, then the tables are
			// created in it.
			this.getReadableDatabase();

			// Opens the file at the fixed DB_PATH + DB_NAME path. The CREATE TABLE statements
			// below have no IF NOT EXISTS clause, so they only succeed on a file that lacks these
			// tables.
			myDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);

			myDataBase.execSQL(str_bookfiles);

			myDataBase.execSQL(str_bookmaster);

			myDataBase.execSQL(str_settings);

			myDataBase.execSQL(str_login);

			myDataBase.execSQL(str_bookmark);
		}
	}

	// Check that the database file exists in DB_PATH
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			// A missing or unreadable file makes openDatabase throw SQLiteException; the empty
			// catch turns that into a null checkDB, which means "does not exist".
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{

		}
		if (checkDB != null)
		{
			checkDB.close();
		}

		// True only when the read-only open succeeded; the probe handle has already been closed by
		// then.
		return checkDB != null ? true : false;
	}

	// Open the database, so we can query it
	public void openDataBase() throws SQLException
	{
		// Opens read-write and replaces myDataBase; an SQLException from openDatabase reaches the
		// caller.
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close()
	{
		// Closes the separately opened handle first, then super.close() releases the helper's own
		// database; methods that call this.close() reach both.
		if (myDataBase != null)
		{
			myDataBase.close();
		}

		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		System.out.println("in on upgrade");

		// The pieces join to SELECT name FROM sqlite_master WHERE type='table' AND
		// name='bookmaster', a check for whether the legacy table is still there.
		String query = "SELECT name FROM sqlite_master WHERE type='" + "table" + "' AND name='" + "bookmaster" + "'";
		Cursor c = db.rawQuery(query, null);
		if (c != null)
		{
			// Order matters here: create bookmaster_new, copy the rows, then drop the old table.
			// The copy list leaves out BookMasterKeyId, so migrated rows have it NULL until
			// update_Bookmasterkeyid sets it.
			if (c.getCount() > 0)
			{
				System.out.println("cursor count is not 0");
				{
					db.execSQL(str_bookmaster);
					db.execSQL(str_insertoldData);
					db.execSQL(str_dropOldBookmaster);
				}
			}
			else
			{
				System.out.println("cursor count is 0");
			}
			c.close();
		}

		// Runs whether or not the legacy table was found, so every upgrade adds the Bookmarks
		// table.
		db.execSQL(str_bookmark);
	}

	public void insertAndroidDeviceID(String Did)
	{
		// settings has one primary-key column, so inserting an ID that is already stored makes
		// execSQL throw; a different ID adds a second row.
		String insertQuery = "INSERT INTO main.settings VALUES(?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Object[] { String.valueOf(Did) });
	}

	public void insertReadBookFiles(String bookname)
	{
		// BookName is the primary key, so OR IGNORE silently skips a file name that is already
		// recorded.
		String insertQuery = "INSERT OR IGNORE INTO main.bookfiles VALUES(?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Object[] { bookname });
		this.close();
	}

	public void updateLastRead(String bookID)
	{
		// datetime('NOW') stores UTC text such as 2000-01-01 12:00:00; because this format sorts
		// correctly as text, getAllBooks can order by it to list the most recently read first.
		String updatequery = "UPDATE " + TABLE_Book + " SET LastReadDate=datetime('NOW') WHERE BookId=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(updatequery, new Object[] { bookID });
		this.close();
	}

	public void insertBook(String bookid, String bookname, String authorname, String filename, String thumbname, String ispaid, String hasaudio, String hasvideo, String uid, String bookKeyId, String bookMasterKeyId)
	{
		// Single and double quotes are removed from the title before it is stored, so the saved
		// name can differ from the one passed in.
		bookname = bookname.replaceAll("'", "");
		bookname = bookname.replace("\"", "");
		// Supplies all 14 columns by position: nine bound values, then DownloadDate and
		// LastReadDate both set to now, LastReadPageNo set to 0, then BookKeyId and
		// BookMasterKeyId. OR IGNORE keeps the existing row when the BookId is already present.
		String insertQuery = "INSERT OR IGNORE INTO " + TABLE_Book + " VALUES(?,?,?,?,?,?,?,?,?," + "datetime('NOW')," + "datetime('NOW'),0," + "?" + "," + "?" + ")";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Object[] { bookid, bookname, authorname, filename, thumbname, ispaid, hasaudio, hasvideo, uid, bookKeyId, bookMasterKeyId });
		System.out.println("Book record saving=" + bookname);
		this.close();
	}

	public void insertLoginInfo(String Uid, String Uname, String Upass)
	{
		String insertQuery = "INSERT INTO main.login VALUES(?,?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		// ProfileId is the primary key, so a second insert with the same ID throws instead of
		// replacing the row.
		db.execSQL(insertQuery, new Object[] { String.valueOf(Uid), Uname, Upass });
	}

	public void deleteLoginInfo()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every login row; getProfileID and getLoginData then return "".
		db.execSQL("DELETE FROM main.login");

	}

	public void DeleteBookRecord(String bookid)
	{
		String deleterec = "DELETE FROM " + TABLE_Book + " WHERE BookId=?";
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL(deleterec, new Object[] { bookid });
		this.close();
	}

	// to get books which are deleted on server and also present in local device
	public String GetInvalidBooks(String Bookid, ArrayList<String> validbooksarray)
	{
		// Bookid is a comma-separated list whose items may be wrapped in single quotes. For
		// example "'A1', 'B2',," gives the bound arguments [A1, B2] and the placeholders "?,?";
		// empty items are skipped.
		String InvalidBooksId = "";
		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if (Bookid != null)
		{
			for (String part : Bookid.split(","))
			{
				String id = part.trim();
				if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
					id = id.substring(1, id.length() - 1);
				if (id.length() == 0)
					continue;
				if (placeholders.length() > 0)
					placeholders.append(",");
				placeholders.append("?");
				idArgs.add(id);
			}
		}
		// Selects paid rows whose BookMasterKeyId is not among the given IDs. With no IDs the list
		// is empty; SQLite accepts NOT IN () and then matches every paid row.
		String selquery = "SELECT BookMasterKeyId FROM " + TABLE_Book + " where BookMasterKeyId not in (" + placeholders + ") and IsPaid=1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, idArgs.toArray(new String[idArgs.size()]));
		int indexBkID = c.getColumnIndex("BookMasterKeyId");
		if (c != null && c.moveToFirst())
		{
			do
			{
				// Keeps only keys that are also missing from validbooksarray and adds a comma
				// after each, so two hits give "C3,D4,". When there are none, the result is "".
				if (!validbooksarray.contains(c.getString(indexBkID)))
					InvalidBooksId = InvalidBooksId + c.getString(indexBkID) + ",";
			}
			while (c.moveToNext());

		}
		this.close();
		return (InvalidBooksId);
	}

	// to get Filenames which are stored in the bookfiles table
	public String[] GetReadBookFiles()
	{
		// Joins every stored file name with commas and then splits them back into an array.
		String selquery = "SELECT * FROM main.bookfiles";
		String ReadBooksfilename = "";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, null);
		int indexBkID = c.getColumnIndex("BookName");
		if (c != null && c.moveToFirst())
		{
			int i = 0;
			do
			{
				if (i > 0)
					ReadBooksfilename = ReadBooksfilename + ",";

				ReadBooksfilename = ReadBooksfilename + c.getString(indexBkID);
				i++;
			}
			while (c.moveToNext());
		}
		this.close();

		// An empty table leaves ReadBooksfilename as "", which splits into a one-element array
		// holding "", not an empty array.
		String[] ReadBookList = ReadBooksfilename.split("\\,");
		return ReadBookList;
	}

	public void DeleteReadBookFile(String filename)
	{
		String deleterec = "DELETE FROM main.bookfiles WHERE BookName=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleterec, new Object[] { filename });
		this.close();
	}

	/**
	 * Returns {BookId, BookKeyId, UID, FileName} for the book; when no row matches, all four slots
	 * stay null.
	 */
	public String[] GetBookDataToDelete(String bookID)
	{
		String selquery = "SELECT BookId,BookKeyId,UID,FileName FROM " + TABLE_Book + " where BookId=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, new String[] { String.valueOf(bookID) });
		int indexBkID = c.getColumnIndex("BookId");
		int indexbookKeyId = c.getColumnIndex("BookKeyId");
		int indexuID = c.getColumnIndex("UID");
		int indexFileName = c.getColumnIndex("FileName");
		String[] BookDetails = new String[4];
		if (c != null && c.moveToFirst())
		{
			if (c.moveToFirst())
			{
				BookDetails[0] = c.getString(indexBkID);
				BookDetails[1] = c.getString(indexbookKeyId);
				BookDetails[2] = c.getString(indexuID);
				BookDetails[3] = c.getString(indexFileName);
			}
		}
		this.close();
		return BookDetails;
	}

	/**
	 * Returns the ProfileId of the first login row, or "" when the table is empty; any exception
	 * while reading is swallowed and also yields "".
	 */
	public String getProfileID()
	{
		String ProfileId = "";
		String selquery = "SELECT ProfileId FROM main.login";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cp = db.rawQuery(selquery, null);
		int indexUID = cp.getColumnIndex("ProfileId");
		try
		{
			if (cp != null)
			{
				if (cp.moveToFirst())
				{
					ProfileId = cp.getString(indexUID);
				}
			}
		}
		catch (Exception ex)
		{

		}
		return ProfileId;
	}

	/**
	 * Returns the first stored device ID, or "" when insertAndroidDeviceID has not run yet.
	 */
	public String getAndroidDeviceID()
	{
		String selquery = "SELECT * FROM main.settings";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, null);
		int indexuID = c.getColumnIndex("UID");
		String UDeviceID = "";
		if (c != null)
		{
			if (c.moveToFirst())
			{
				UDeviceID = c.getString(indexuID);
			}
		}
		c.close();
		return UDeviceID;

	}

	/**
	 * An empty profileId reads the first login row of any profile. A null one is passed as the
	 * text "null", because String.valueOf(Object) is used.
	 */
	public String getLoginData(String profileId)
	{
		String selquery = "";
		String[] selargs = null;
		String data = "";
		if (!"".equals(profileId))
		{
			selquery = "SELECT * FROM main.login WHERE ProfileId=?";
			selargs = new String[] { String.valueOf(profileId) };
		}
		else
			selquery = "SELECT * FROM main.login";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, selargs);
		int indexUID = c.getColumnIndex("ProfileId");
		int indexUname = c.getColumnIndex("UserName");
		int indexUPassword = c.getColumnIndex("Password");
		if (c != null)
		{
			if (c.moveToFirst())
			{
				// Packs the row as ProfileId~UserName~Password; callers split on "~" to read the
				// fields.
				data = c.getString(indexUID) + "~" + c.getString(indexUname) + "~" + c.getString(indexUPassword);
			}
		}
		return data;
	}

	/**
	 * Lists books with the most recently read first, then by name. A failure is printed and the
	 * method returns whatever was collected before it.
	 */
	public List<Book> getAllBooks()
	{
		List<Book> booklist = new ArrayList<Book>();

		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_Book + " ORDER BY LastReadDate DESC,BookName";

			Cursor cp = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cp.moveToFirst())
			{
				do
				{
					boolean ispaid = false;
					Book objBook = null;
					// IsPaid is read as an integer, so a stored '1' becomes true.
					if (cp.getInt(5) != 0)
						ispaid = true;

					// HasAudio and HasVideo go through Boolean.parseBoolean, so only the text
					// "true" in any case gives true; a stored "1" gives false. Column 12
					// (BookKeyId) is passed last, while the dates and the last page are not
					// passed.
					objBook = new Book(cp.getString(0), cp.getString(1), cp.getString(2), cp.getString(3), cp.getString(4), ispaid, Boolean.parseBoolean(cp.getString(6)), Boolean.parseBoolean(cp.getString(7)), cp.getString(8), cp.getString(12));

					// Adding Book to list
					booklist.add(objBook);
				}
				while (cp.moveToNext());
			}
			cp.close();
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("get All books exception  " + ex.toString());
		}

		// return book list
		return booklist;
	}

	/**
	 * The book row must exist: without it lastpageread stays "" and Integer.parseInt throws
	 * NumberFormatException.
	 */
	public int getLastPageRead(String bookID)
	{
		String selquery = "SELECT LastReadPageNo FROM " + TABLE_Book + " where BookId=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selquery, new String[] { String.valueOf(bookID) });
		int indexlastPage = c.getColumnIndex("LastReadPageNo");
		String lastpageread = "";
		if (c != null && c.moveToFirst())
			lastpageread = c.getString(indexlastPage);

		db.close();

		return Integer.parseInt(lastpageread);
	}

	public void setLastPageRead(String bookID, int lastpageno)
	{
		// The page number is an int joined straight into the SQL text, while the BookId is bound
		// as a parameter.
		String updatequery = "UPDATE " + TABLE_Book + " SET LastReadPageNo=" + lastpageno + " WHERE BookId=?";

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(updatequery, new Object[] { bookID });
		this.close();
	}

	/** to store book mark page number for specific book using its book ID */

	public void setBookmark(String bookID, int Bookmarkpageno, String bookmarkName)
	{
		// SQLite table names are case-insensitive, so "bookmarks" here refers to the Bookmarks
		// table; BookmarkId is assigned by AUTOINCREMENT.
		SQLiteDatabase db = this.getWritableDatabase();

		String Query = "INSERT INTO bookmarks (BookmarkName, BookmarkPageno, BookID)" + "values(?," + Bookmarkpageno + ",? )";
		db.execSQL(Query, new Object[] { bookmarkName, bookID });
		this.close();
	}

	/**
	 * Replaces the static AboutActivity.bookmarkdataArraylist with this book's bookmarks. It
	 * returns "1" when there is at least one, "0" when there are none, and "" only if the cursor
	 * is null.
	 */
	public String GetBookmarks(String bookID)
	{
		AboutActivity.bookmarkdataArraylist = new ArrayList<Book>();
		Book b;
		String Resultcode = "";
		String Query = "SELECT * FROM Bookmarks where BookID=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(Query, new String[] { String.valueOf(bookID) });
		if (c != null)
		{
			if (c.moveToFirst())
			{
				do
				{

					// Columns 0 to 2 follow the Bookmarks schema: BookmarkId, BookmarkName,
					// BookmarkPageno.
					String bookmarkID = c.getString(0);
					String bookmarkname = c.getString(1);
					String bookmarkpageno = c.getString(2);

					b = new Book(bookmarkID, bookmarkname, bookmarkpageno);
					AboutActivity.bookmarkdataArraylist.add(b);
				}
				while (c.moveToNext());

				Resultcode = "1";
			}
			else
				Resultcode = "0";

		}
		this.close();
		return Resultcode;

	}

	public void deleteBookmark(String BookmarkId)
	{
		// Integer.parseInt throws NumberFormatException on a non-numeric ID before the database is
		// touched, so only digits reach the SQL text.
		String deleterec = "DELETE FROM Bookmarks where BookmarkId=" + Integer.parseInt(BookmarkId);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleterec);
		this.close();
	}

	public void updateBookmark(String BookmarkId, String BookmarkName)
	{

		// Same parse as in deleteBookmark; the new name is bound, and the ID is joined into the
		// SQL as an integer.
		String updatequery = "UPDATE Bookmarks SET BookmarkName=? WHERE BookmarkId=" + Integer.parseInt(BookmarkId);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(updatequery, new Object[] { BookmarkName });
		this.close();

	}

	/**
	 * Returns the names in whatever order SQLite yields them, since the query has no ORDER BY.
	 */
	public List<String> getBoookNameList()
	{
		List<String> booknameList = new ArrayList<String>();
		SQLiteDatabase sqldb = this.getReadableDatabase();
		String selectQuery = "select BookName from " + TABLE_Book + " ;";
		Cursor cursor = sqldb.rawQuery(selectQuery, null);

		if (cursor != null && cursor.moveToFirst())
		{

			do
			{
				booknameList.add(cursor.getString(cursor.getColumnIndex("BookName")));
			}
			while (cursor.moveToNext());
		}

		return booknameList;
	}

	public List<String> getBoookIDList()
	{
		List<String> booknameList = new ArrayList<String>();
		SQLiteDatabase sqldb = this.getReadableDatabase();
		String selectQuery = "select BookId from " + TABLE_Book + " ;";
		Cursor cursor = sqldb.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				booknameList.add(cursor.getString(cursor.getColumnIndex("BookId")));

			}
			while (cursor.moveToNext());
		}

		return booknameList;
	}

	// To delete all paid books

	public void deleteAllPaidBooks()
	{
		// IsPaid is a TEXT column and is compared with '1', so this removes rows saved with the
		// paid flag "1"; the files on disk are left alone.
		System.out.println("in delete all paid books");

		String deleteQuery = "DELETE FROM " + TABLE_Book + " WHERE " + "IsPaid" + "= '" + 1 + "'";

		SQLiteDatabase sqldata = this.getWritableDatabase();
		sqldata.execSQL(deleteQuery);
		this.close();

	}

	// To delete a paid book

	public void deletePaidBook(String BookKeyId, ArrayList<String> validbooksarray)
	{
		// Keeps the FileName (column 3) of the last row that matches the key, removes that name's
		// files, then deletes every row with the key. With no match the filename stays "", so the
		// file check looks for ".zip", ".pdf" and so on in DATA_PATH.
		String filename = "";
		System.out.println("delete paid books");
		String selectQuery = "SELECT * FROM " + TABLE_Book + " where BookMasterKeyId=?";

		SQLiteDatabase sqldb = this.getWritableDatabase();
		Cursor cursor = sqldb.rawQuery(selectQuery, new String[] { String.valueOf(BookKeyId) });
		if (cursor != null && cursor.moveToFirst())
		{

			do
			{
				filename = cursor.getString(3);
			}
			while (cursor.moveToNext());
		}

		DeletFiles(filename);

		DeleteBookRecordPaid(new String[] { BookKeyId });

	}

	/**
	 * Deletes the zip, pdf, xml and jpg files that share the given base name in DATA_PATH; a
	 * missing one is skipped, and the boolean result of delete() is not checked.
	 */
	private void DeletFiles(String filename)
	{
		File extBaseDir = new File(DATA_PATH, filename + ".zip");
		if (extBaseDir.exists())
		{
			extBaseDir.delete();
			System.out.println("zip deleted");
		}

		File extBaseDir1 = new File(DATA_PATH, filename + ".pdf");
		if (extBaseDir1.exists())
		{
			extBaseDir1.delete();
			System.out.println("pdf deleted");
		}

		File extBaseDir2 = new File(DATA_PATH, filename + ".xml");
		if (extBaseDir2.exists())
		{
			extBaseDir2.delete();
			System.out.println("xml deleted");
		}
		File extBaseDir3 = new File(DATA_PATH, filename + ".jpg");
		if (extBaseDir3.exists())
		{
			extBaseDir3.delete();
			System.out.println(".jpg deleted");
		}
	}
	// To delete a paid book

	public void DeleteBookRecordPaid(String[] validbooksarray)
	{

		// Each element is a BookMasterKeyId; every element deletes its matching rows, with a new
		// database handle opened and closed on each pass.
		System.out.println("in query");

		for (int i = 0; i < validbooksarray.length; i++)
		{
			System.out.println("deleting books");

			String deleterec = "DELETE FROM " + TABLE_Book + " WHERE " + "BookMasterKeyId" + " =?";
			SQLiteDatabase db = this.getWritableDatabase();

			db.execSQL(deleterec, new Object[] { validbooksarray[i] });
			System.out.println("query completed");
			this.close();
		}
	}

	/**
	 * To getAllPaidBookMasterKeyID
	 */

	public List<String> getAllPaidBookMasterID()
	{
		// Collects the BookMasterKeyId of every book stored with IsPaid '1'.
		System.out.println("getAllPaidBookMasterID");
		List<String> AllPaidBooksDownloaded = new ArrayList<String>();
		String selectQuery = "select BookMasterKeyId from " + TABLE_Book + " where " + "IsPaid" + "='" + 1 + "'";
		SQLiteDatabase sqldb = this.getReadableDatabase();

		Cursor cursor = sqldb.rawQuery(selectQuery, null);

		if (cursor != null && cursor.moveToFirst())
		{

			do
			{
				AllPaidBooksDownloaded.add(cursor.getString(cursor.getColumnIndex("BookMasterKeyId")));
				System.out.println("AllPaidBooksDownloaded" + cursor.getString(cursor.getColumnIndex("BookMasterKeyId")));
			}
			while (cursor.moveToNext());
		}

		return AllPaidBooksDownloaded;
	}

	/**
	 * Deletes the files and records of all paid books
	 */

	public void getAllPaidFilenames()
	{
		// The file names have to be read before DeleteAllBookRecordPaid removes the rows, because
		// the rows are the only place the names are stored.
		System.out.println("getAllPaidFilenames");
		List<String> AllPaidfilenames = new ArrayList<String>();
		String selectQuery = "select FileName from " + TABLE_Book + " where " + "IsPaid" + "='" + 1 + "'";
		SQLiteDatabase sqldb = this.getReadableDatabase();

		Cursor cursor = sqldb.rawQuery(selectQuery, null);

		if (cursor != null)
		{

			if (cursor.moveToFirst())
			{
				do
				{
					AllPaidfilenames.add(cursor.getString(cursor.getColumnIndex("FileName")));
				}
				while (cursor.moveToNext());
			}

			for (int i = 0; i < AllPaidfilenames.size(); i++)
			{
				DeletFiles(AllPaidfilenames.get(i));
			}
		}
		DeleteAllBookRecordPaid();

	}

	/**
	 * To getAllBookstoDelete using BOOKmasterKeyIds
	 */

	public List<String> getAllBookIdsToDelete(List<String> allDownloadedBooks)
	{
		// Returns the downloaded IDs that are absent from the static
		// HomeFragment.validbookIDListnew, which has to be filled first; downloaded [A,B,C] with
		// valid [B] gives [A,C].
		List<String> UnpaidbookstoDelete = new ArrayList<String>();
		int downloadedBookcount = allDownloadedBooks.size();
		if (downloadedBookcount != 0)
		{
			for (int i = 0; i < downloadedBookcount; i++)
			{
				if (!HomeFragment.validbookIDListnew.contains(allDownloadedBooks.get(i)))
				{
					UnpaidbookstoDelete.add(allDownloadedBooks.get(i));
				}
			}
		}

		System.out.println("downloaded=" + allDownloadedBooks.size() + "valid=" + HomeFragment.validbookIDListnew.size() + "to delete=" + UnpaidbookstoDelete.size());

		return UnpaidbookstoDelete;

	}

	/**
	 * Looks up the BookId before deleting the book row, because the Bookmarks rows are keyed by
	 * BookId and the key cannot be found once the row is gone. With no match, bookID stays "" and
	 * the bookmark delete targets BookID=''.
	 */
	public void DeleteBookRecordPaidOneByOne(String BookKeyId)
	{

		System.out.println("in query");

		String bookID = "";

		String selectquery = "select BookId from " + TABLE_Book + " where BookMasterKeyId=?";

		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor cursorID = db1.rawQuery(selectquery, new String[] { String.valueOf(BookKeyId) });
		if (cursorID != null && cursorID.moveToFirst())
		{
			do
			{
				bookID = cursorID.getString(cursorID.getColumnIndex("BookId"));
			}
			while (cursorID.moveToNext());
		}
		this.close();

		System.out.println("Delete bookmark id==" + bookID);
		System.out.println("deleting books");

		String deleterec = "DELETE FROM " + TABLE_Book + " WHERE " + "BookMasterKeyId" + " =?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleterec, new Object[] { BookKeyId });
		this.close();

		String deleteBookmark = "DELETE FROM Bookmarks WHERE BookID =?";
		SQLiteDatabase db2 = this.getWritableDatabase();
		db2.execSQL(deleteBookmark, new Object[] { bookID });
		this.close();

		System.out.println("query completed");

	}

	/**
	 * Removes every row with IsPaid '1', the same deletion as deleteAllPaidBooks; no files are
	 * touched.
	 */
	public void DeleteAllBookRecordPaid()
	{
		System.out.println("in query");

		System.out.println("deleting books");
		String deleterec = "DELETE FROM " + TABLE_Book + " WHERE " + "IsPaid" + " ='" + 1 + "'";
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL(deleterec);
		System.out.println("query completed");
		this.close();

	}

	/**
	 * To Delete paid book files using bookmaster keyid
	 * 
	 * @param BookMasterKeyId
	 */

	public void deletePaidBookFiles(String BookMasterKeyId)
	{
		// Removes only the files for the key's first matching row; the book record stays in the
		// table.
		String filename = "";

		System.out.println("delete paid books");
		String selectQuery = "SELECT * FROM " + TABLE_Book + " where BookMasterKeyId=?";
		SQLiteDatabase sqldb = this.getWritableDatabase();
		Cursor cursor = sqldb.rawQuery(selectQuery, new String[] { String.valueOf(BookMasterKeyId) });
		int indexfilename = cursor.getColumnIndex("FileName");

		if (cursor != null && cursor.moveToFirst())
		{
			if (cursor.moveToFirst())
			{
				filename = cursor.getString(indexfilename);
			}
		}
		System.out.println("delete file==" + filename);
		DeletFiles(filename);

	}

	/**
	 * The version value is thrown away; the call only forces the database open, which runs
	 * onUpgrade when the stored version is older.
	 */
	public void getDbVersion()
	{
		this.getWritableDatabase().getVersion();

	}

	/* To delete all bookmarks of a book */
	public void delete_Bookmark(String BookID)
	{
		// Removes every bookmark of one book, matched on its BookId.
		String deleteBookmark = "DELETE FROM Bookmarks WHERE BookID =?";
		SQLiteDatabase db2 = this.getWritableDatabase();
		db2.execSQL(deleteBookmark, new Object[] { BookID });
		this.close();
	}

	/* To update the book master id against the books */
	public void update_Bookmasterkeyid(List<String> bookID, List<String> bookmasterID)
	{
		// Pairs the two lists by index and uses one handle for all the updates. bookmasterID must
		// be at least as long as bookID, or get(i) throws IndexOutOfBoundsException.
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < bookID.size(); i++)
		{
			db.execSQL("UPDATE " + TABLE_Book + " SET BookMasterKeyId= ? WHERE BookId=?", new Object[] { bookmasterID.get(i), bookID.get(i) });

		}
		this.close();
	}

}
