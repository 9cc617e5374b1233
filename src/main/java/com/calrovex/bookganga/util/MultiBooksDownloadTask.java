/*
 * Downloads a batch of e-books one after another, either from a free-book list or a purchased-book
 * list, with a progress dialog showing which book of how many is in progress. Each constructor
 * reads the saved login, sets isPaid and starts the first StartDownload task. The shared position
 * field indexes the current book, and cnt holds the last index. For each book, the task asks the
 * book server for a zip URL, downloads and unzips it, confirms the PDF exists, records the book in
 * the local database and posts an audit call. onPostExecute then starts the next task, or clears
 * the batch state and opens the main screen.
 */
package com.calrovex.bookganga.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Button;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.ActivityFreeEbooks;
import com.calrovex.bookganga.ActivityPurchasedBooks;
import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.integ.GetHttpResponse;
import com.calrovex.bookganga.pojo.FreeEbooks;
import com.calrovex.bookganga.pojo.PurchasedEbooks;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MultiBooksDownloadTask {

	/**
	 * Set only by the free-book constructor; the purchased-book constructor sets paidBooksrray
	 * instead, and isPaid decides which list is read.
	 */
	private ArrayList<FreeEbooks> freeBooksrray;

	Context context;
	ProgressDialog pDialog;

	String strFailedBookID = "";
	final String DownloadBookType = "0";
	String strBookID = "";
	String ProfileID = "";
	/**
	 * cnt is the index of the last book in the batch and position is the index of the book being
	 * handled; both are read and advanced by StartDownload.
	 */
	int cnt = 0;
	int position = 0;

	String responseString = "";

	// username password for activate
	public String loginname = "";
	public String loginpwd = "";

	/**
	 * Decides which list supplies each book and which request parameters are sent.
	 */
	String isPaid = "0";// 0 means not purchased and 1 means purchased

	/**
	 * Filled for the current book by doInBackground from the server reply and the list entry, then
	 * passed to the database insert; each book overwrites the previous one's values.
	 */
	String SourceFileName = "";
	String DestiFileName = "";
	String BookName = "";
	String FileSize = "";
	String FileName = "";
	String BookId = "";
	String AuthorName = "";
	String ThumbName = "";
	String IsPaid = "";
	String HasAudio = "";
	String HasVideo = "";
	String BookKeyID = "";

	String BookKeyMasterID = ""; // master id for insert in book table

	/**
	 * One-based forms of position and cnt, used only in the dialog title.
	 */
	int newcnt = 0;
	int newposition = 0;

	// ****** For Login Shared Preferences ******//
	SharedPreferences loginSharedPreferences;

	/**
	 * Keys for the login preferences; the constructors read the saved login id and password
	 * through them.
	 */
	public final String LOGINPREFERENCES = "LoginPrefs";

	public final String UserFirstNameKey = "userfirstnameKey";
	public final String LoginIdKey = "loginidKey";
	public final String PasswordKey = "passwordKey";

	public final String EBookLinkPathKey = "eBookLinkPathKey";
	public final String ProfileIdKey = "profileIdKey";

	private ArrayList<PurchasedEbooks> paidBooksrray;
	private ArrayList<String> bookidArray;
	Button btnStartDownload;
	String BookIdDownload;
	String BookKeyIddownload;

	// from Freebooks
	public MultiBooksDownloadTask(ArrayList<FreeEbooks> arrayOfBooks, Context ctx) {
		// The download starts from inside the constructor, so the credentials are read first
		// because the first request needs them.
		freeBooksrray = arrayOfBooks;
		context = ctx;
		loginSharedPreferences = context.getSharedPreferences(LOGINPREFERENCES,
				Context.MODE_PRIVATE);

		// ****** Retrieve the Login Shared Preferences in Shared Preferences
		// ******//
		loginname = loginSharedPreferences.getString(LoginIdKey, "");
		loginpwd = loginSharedPreferences.getString(PasswordKey, "");

		isPaid = "0"; // free book

		// The list must hold at least one book, because position 0 is read at once.
		newDwenloadMethod1();

	}

	// from purchased books
	public MultiBooksDownloadTask(ArrayList<PurchasedEbooks> arrayListOfPaidBooks, Context ctx,
			String s) {

		paidBooksrray = arrayListOfPaidBooks;
		context = ctx;
		loginSharedPreferences = context.getSharedPreferences(LOGINPREFERENCES,
				Context.MODE_PRIVATE);

		// ****** Retrieve the Login Shared Preferences in Shared Preferences
		// ******//
		loginname = loginSharedPreferences.getString(LoginIdKey, "");
		loginpwd = loginSharedPreferences.getString(PasswordKey, "");

		isPaid = "1"; // paid book

		newDwenloadMethod();

	}

	/**
	 * For example, three purchased books give cnt 2. doInBackground reads the book through
	 * position, not through the argument passed to execute.
	 */
	public void newDwenloadMethod() {
		cnt = paidBooksrray.size() - 1;

		strBookID = paidBooksrray.get(position).toString();

		// TO RUN ASYNCTASK
		new StartDownload().execute(strBookID);

	}

	public void newDwenloadMethod1() {
		cnt = freeBooksrray.size() - 1;

		strBookID = freeBooksrray.get(position).getBookID();

		// TO RUN ASYNCTASK
		new StartDownload().execute(strBookID);

	}

	/**
	 * Called from doInBackground, so this blocking POST runs on the background thread. Purchased
	 * books send their key master id, and any other case sends an empty one. Any failure,
	 * including a reply that is not JSON, is caught and printed, so the caller's download flow
	 * goes on.
	 */
	public void saveActivationKey(int pos)
	{
		String masterId = "";
		if (isPaid.equals("1")) {
			masterId = paidBooksrray.get(pos)
					.getBookKeyMasterId();
		} else {
			masterId = "";
		}
		try {

			String ActivationUrl = BookUtility.FreeBooksUrl;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(ActivationUrl);

			// add header
			httppost.setHeader("User-Agent", "Mozilla/5.0");

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("Action", "ACTIVATE_KEY"));
			urlParameters.add(new BasicNameValuePair("ActKey",
					BookUtility.ActKey));
			urlParameters.add(new BasicNameValuePair("Username", loginname));
			urlParameters.add(new BasicNameValuePair("Password", loginpwd));
			urlParameters.add(new BasicNameValuePair("BookKeyId", masterId));
			urlParameters.add(new BasicNameValuePair("DeviceId",
					HomeFragment.DeviceId));

			httppost.setEntity(new UrlEncodedFormEntity(urlParameters));

			HttpResponse response = httpclient.execute(httppost);
			System.out.println("\nSending 'POST' request to URL : "
					+ ActivationUrl);
			System.out.println("Post parameters : " + httppost.getEntity());
			System.out.println("Response Code : "
					+ response.getStatusLine().getStatusCode());

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			String saveActivationKeyRes = result.toString();

			System.out.println("Activate key response===" + saveActivationKeyRes);

			if (saveActivationKeyRes != null) {

				JSONObject jsonObj = new JSONObject(saveActivationKeyRes);

				String actkeystatus = jsonObj.getString("status");

				System.out.println("actkeystatus===" + jsonObj);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each instance handles the book at position. The next instance is started only in
	 * onPostExecute, so downloads never overlap.
	 */
	class StartDownload extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// With three books, the first title reads "(1/3)", because position 0 and cnt 2 become
			// 1 and 3.
			newcnt = cnt + 1;
			newposition = position + 1;

			pDialog = new ProgressDialog(context,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDialog.setTitle("In progress..." + "(" + newposition + "/"
					+ newcnt + ")");
			pDialog.setMessage("Downloading please wait...                                      ");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setIcon(R.drawable.arrow_stop_down);
			// Not cancelable, so the user cannot dismiss the dialog partway through the chain.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Kept null until acquired, so the outer catch can tell whether there is a lock to
			// release.
			PowerManager.WakeLock wl = null;
			try {

				// Create a new PowerManager.WakeLock so that device will not go
				// to sleep
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running while the screen is off, so a long
				// download is not paused.
				wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "Tag");
				// Acquire WakeLock
				wl.acquire();

				// Cleared for each book, so a failed request leaves no earlier book's file to download
				SourceFileName = "";
				DestiFileName = "";
				try {

					String FreebooksUrl = BookUtility.FreeBooksUrl;
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(FreebooksUrl);
					httppost.setHeader("User-Agent", "Mozilla/5.0");

					List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

					urlParameters.add(new BasicNameValuePair("Action",
							"GET_BOOK_DOWNLOAD_URL"));
					urlParameters.add(new BasicNameValuePair("ActKey",
							BookUtility.ActKey));
					urlParameters.add(new BasicNameValuePair("Username",
							loginname));
					urlParameters.add(new BasicNameValuePair("Password",
							loginpwd));

					urlParameters.add(new BasicNameValuePair("IsPaid", isPaid));
					System.out.println("ispaid==" + isPaid);
					// Purchased books also send their key master id; free books send only the book
					// id.
					if (isPaid.equals("1")) {
						urlParameters
								.add(new BasicNameValuePair("BookKeyId",
										paidBooksrray
												.get(position)
												.getBookKeyMasterId()));
						urlParameters.add(new BasicNameValuePair("BookId",
								paidBooksrray.get(position)
										.getBookID()));
					} else if (isPaid.equals("0")) {
						urlParameters.add(new BasicNameValuePair("BookId",
								freeBooksrray.get(position)
										.getBookID()));
					}

					httppost.setEntity(new UrlEncodedFormEntity(urlParameters));

					HttpResponse Bookresponse = httpclient.execute(httppost);
					System.out.println("\nSending 'POST' request to URL : "
							+ FreebooksUrl);
					System.out.println("Post parameters : "
							+ httppost.getEntity());
					System.out.println("Response Code : "
							+ Bookresponse.getStatusLine().getStatusCode());

					BufferedReader rdd = new BufferedReader(
							new InputStreamReader(Bookresponse.getEntity()
									.getContent()));

					StringBuffer resultt = new StringBuffer();
					String line = "";
					while ((line = rdd.readLine()) != null) {
						resultt.append(line);
					}

					responseString = resultt.toString();

					System.out.println("responsstring==========" + responseString);

					if (responseString != null) {

						JSONObject jsonObj = new JSONObject(responseString);
						String key = jsonObj.getString("status");

						// Only a status of "true" fills the file names; otherwise they stay empty
						// and the download step below fails.
						if (key.equals("true")) {
							DestiFileName = jsonObj.getString("ZipFileName");
							// For example, "book12.zip" gives FileName "book12", which is later
							// looked up as "book12.pdf".
							FileName = DestiFileName.replace(".zip", "");
							SourceFileName = jsonObj.getString("FilePath");
							AuthorName = "";
							ThumbName = FileName;

							HasAudio = "";
							HasVideo = "";
							FileSize = jsonObj.getString("Size");
							if(isPaid.equals("0"))
							{
								BookId =freeBooksrray.get(position).getBookID();
								BookName =freeBooksrray.get(position).getBookTitle();
								IsPaid = "0";
								AuthorName = freeBooksrray.get(position).getAuthorName();
								BookKeyMasterID = "";
							}
							else if(isPaid.equals("1"))
							{
								BookKeyMasterID = paidBooksrray.get(position).getBookKeyMasterId();
								BookId = paidBooksrray.get(position).getBookID();
								BookName = paidBooksrray.get(position).getBookTitle();
								IsPaid = "1";
								// ***********For Book Activation and De-activation********** //
								BookKeyID = paidBooksrray.get(position).getBookKeyMasterId();	

								AuthorName = paidBooksrray .get(position).getAuthorName();

							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even when the request failed; with empty names GetFileHTTP fails and
				// returns false, so nothing is inserted.
				boolean StartDownloadMultiBook = StartDownload(SourceFileName,
						DestiFileName, BookName, FileSize);
				String CopyFailedBookID = "";
				if (StartDownloadMultiBook == true) {
					System.out.println("file download");
					DataBaseHelper db = null;

					String newFilePath = "";
					boolean newSourceFile = false;

					newFilePath = DataBaseHelper.DATA_PATH;

					// The unzipped archive is expected to leave a PDF named after the zip in
					// DATA_PATH; the book is recorded only if that file exists.
					File checkzipinSource = new File(newFilePath, FileName
							+ ".pdf");
					String filename1 = checkzipinSource.getAbsolutePath();
					Log.d("CheckPDF_filePath--", filename1);
					if (checkzipinSource.exists()) {
						newSourceFile = true;
					}

					if (newSourceFile == true) {

						db = new DataBaseHelper(context);
						String androidId = db.getAndroidDeviceID();

						db.insertBook(BookId, BookName, AuthorName, FileName,
								ThumbName, IsPaid, HasAudio, HasVideo,
								androidId, BookKeyID,
								BookKeyMasterID);
						ProfileID = db.getProfileID();

						// Purchased books report through ActivateBookKeyForAndroid with their key
						// id, and free books through AddAndroidFreeBookDownloadAudit.
						if (IsPaid.equals("1")) {
							String[][] ActivateBookurlParams = new String[4][2];
							ActivateBookurlParams[0][0] = "BookId";
							ActivateBookurlParams[0][1] = BookId;

							ActivateBookurlParams[1][0] = "strAndroidId";
							ActivateBookurlParams[1][1] = androidId;

							ActivateBookurlParams[2][0] = "ProfileId";
							ActivateBookurlParams[2][1] = ProfileID;

							ActivateBookurlParams[3][0] = "BookKeyMasterId";
							ActivateBookurlParams[3][1] = BookKeyID;

							// Call the Method to Add the Record in the
							// DownloadAudit TABLE WS
							GetHttpResponse httpResponse = new GetHttpResponse(
									"ActivateBookKeyForAndroid",
									ActivateBookurlParams);
							Log.v("Audit for Paid Book ", httpResponse.HttpResult);

						} else {
							String[][] AddAndroidFreeBookDownloadAudit = new String[3][2];
							AddAndroidFreeBookDownloadAudit[0][0] = "BookId";
							AddAndroidFreeBookDownloadAudit[0][1] = BookId;

							AddAndroidFreeBookDownloadAudit[1][0] = "AndroidId";
							AddAndroidFreeBookDownloadAudit[1][1] = androidId;

							AddAndroidFreeBookDownloadAudit[2][0] = "ProfileId";
							AddAndroidFreeBookDownloadAudit[2][1] = ProfileID;

							// Call the Method to Add the Record in the
							// DownloadAudit TABLE WS
							GetHttpResponse httpResponse = new GetHttpResponse(
									"AddAndroidFreeBookDownloadAudit",
									AddAndroidFreeBookDownloadAudit);
							Log.v("Audit for Free Book ", httpResponse.HttpResult);

						}

						db = null;
						CopyFailedBookID = "Sucess";

					}
				}
				// Key activation runs only for purchased books that were fully saved. The wake
				// lock is released on both branches.
				if (CopyFailedBookID.equals("Sucess")) {
					if (isPaid.equals("1")) {
						saveActivationKey(position);
					}

					// Release WakeLock
					wl.release();
				} else {
					wl.release();
				}

			} catch (Exception e) {
				// The lock may not have been acquired when the exception struck, so it is released
				// only if held.
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				Log.e("Failed", String.valueOf(e.getMessage()));
			}

			// onPostExecute does not use the result; it only advances position.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			// The values come from GetFileHTTP in this order: percent, book name and size. A size
			// of "0" leaves the size out of the message.
			String BookSize = values[2].toString();

			pDialog.setProgress(Integer.parseInt(values[0]));
			if (BookSize.equals("0")) {
				pDialog.setMessage("Downloading - " + values[1].toString());
			} else {
				pDialog.setMessage("Downloading - " + values[1].toString()
						+ " - " + "(" + BookSize + ")");
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// With three books, position goes 1, 2, 3; at 3 it passes cnt 2 and the batch ends.
			position = position + 1;
			if (position <= cnt) {
				pDialog.dismiss();

				if (isPaid.equals("0")) {

					// No argument is needed, because doInBackground reads the book through
					// position.
					new StartDownload().execute();

				} else if (isPaid.equals("1")) {
					new StartDownload()
							.execute(paidBooksrray
									.get(position).getKeyId());
				}

			} else {
				// The batch is over, so the shared download flags and id lists in the two
				// activities are reset before the main screen opens.
				ActivityFreeEbooks.downloadingservicestarted = 0;
				ActivityPurchasedBooks.BookObjForDownloadStatus.clear();
				if (isPaid.equals("0")) {
					ActivityFreeEbooks.multidownLoadedBookIdList11.clear();
				} else if (isPaid.equals("1")) {
					ActivityPurchasedBooks.multidownLoadedPaidBookIdList
							.clear();
				}
				Intent main = new Intent(context,
						MainActivity_Nav.class);
				context.startActivity(main);
				pDialog.dismiss();
			}

		}

		/**
		 * Downloads the zip into DATA_PATH, checks that the file is there, then returns the unzip
		 * result; it returns false at the first step that fails.
		 */
		private boolean StartDownload(String SourceFilePath,
				String DestinationFileName, String BookName,
				String BookSizeInMB) {

			boolean isDownloaded = GetFileHTTP(SourceFilePath,
					DataBaseHelper.DATA_PATH, DestinationFileName,
					BookName, BookSizeInMB);
			if (isDownloaded != true) {
				return isDownloaded;
			}

			File fNewPath = new File(DataBaseHelper.DATA_PATH, DestinationFileName);
			if (!fNewPath.exists()) {

				return false;
			}
			Decompress decompress = new Decompress(DataBaseHelper.DATA_PATH
					+ DestinationFileName, DataBaseHelper.DATA_PATH);

			return decompress.unzip();
		}

		/**
		 * Returns true only if the whole stream was copied to DestPath/DestName. On any error it
		 * dismisses the dialog, closes whichever streams opened and returns false.
		 */
		private boolean GetFileHTTP(String filetoDownload, String DestPath,
				String DestName, String strbkname, String BookSizeinMB) {
			boolean flag = false;
			File file = new File(DestPath);
			InputStream input = null;
			OutputStream output = null;

			try {

				Log.d("~~SorceFileSpac", filetoDownload);

				Log.d("~~DestPath", DestPath);
				Log.d("~~DestName", DestName);
				Log.d("~~BookName", strbkname);

				File destFile = new File(file.toString() + "/" + DestName);
				// Rejects a server-supplied name that resolves outside DestPath, such as one
				// containing "../"; the thrown IOException is caught below and gives false.
				if (!isInsideFolder(new File(file.toString() + "/"), destFile)) {
					throw new IOException("Invalid file name: " + DestName);
				}

				URL url = new URL(filetoDownload);
				// create the new connection
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				// this will be useful to display download percentage
				// might be -1: server did not report the length (progress stays 0)
				int fileLength = urlConnection.getContentLength();

				input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream to write file
				output = new FileOutputStream(destFile);

				// The 50 KB buffer sets how much is read between progress updates.
				byte data[] = new byte[1024 * 50];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (fileLength > 0 ? (int) ((total * 100) / fileLength) : 0),
							strbkname, BookSizeinMB);
					// writing data to file
					output.write(data, 0, count);
				}
				// Set only after the read loop reaches end of stream. A failure during flush or
				// close still reaches the catch, which resets it to false.
				flag = true;
				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				pDialog.dismiss();
				flag = false;
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException closeError) {
				}
			}

			Log.v("Download", "Done");
			return flag;

		}

		private boolean isInsideFolder(File baseDir, File target)
				throws IOException {
			String basePath = baseDir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/books2" from matching the base
			// "/data/books".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		}

	}

}
