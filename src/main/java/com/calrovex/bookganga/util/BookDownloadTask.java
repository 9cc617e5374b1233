/*
 * Downloads a comma-separated batch of books, unpacks each one, records it in the local database
 * and reports the download to the server. The constructor stores the ids and the context, then
 * starts the StartDownload background task at once. That task opens a horizontal progress dialog
 * and fetches each book's details. It downloads and unzips the book's archive into
 * DataBaseHelper.DATA_PATH, then dismisses the dialog at the end. Ids whose download or unzip
 * fails, or whose processing throws, are collected in strFailedBookID.
 */
package com.calrovex.bookganga.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Button;

import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.integ.GetHttpResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BookDownloadTask {

	private ProgressDialog pDialog;
	public String strBookID;
	/**
	 * Comma-separated ids of failed books in batch order; starts empty and is only appended to.
	 */
	public String strFailedBookID = "";
	Button btnStartDownload;
	public static final int progress_bar_type = 0;
	private Context context = null;
	/**
	 * Sent as the isPaid argument with each details request.
	 */
	public String DownloadBookType = "0";
	public String ProfileID;

	public BookDownloadTask(Context ctx, String BookIds) {
		strBookID = BookIds;
		context = ctx;
		// The task starts here, and its onPreExecute opens a dialog, so ctx must be able to show
		// one.
		new StartDownload().execute(BookIds);
	}

	@SuppressLint("NewApi")
	protected Dialog StartDialog(int id) {
		// Only progress_bar_type creates a dialog; any other id returns null and leaves pDialog
		// unchanged.
		switch (id) {
		case progress_bar_type:
			pDialog = new ProgressDialog(context);
			pDialog.setTitle("In progress...");
			pDialog.setMessage("Downloading please wait...");
			pDialog.setIndeterminate(false);
			// Progress is a 0-100 percentage, matching the values computed in GetFileHTTP.
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setIcon(R.drawable.arrow_stop_down);
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Params are book ids, each progress update is [percent, book name, status], and the result is
	 * always null.
	 */
	public class StartDownload extends AsyncTask<String, String, String> {

		@SuppressLint("NewApi")
		protected void onPreExecute() {
			super.onPreExecute();
			StartDialog(progress_bar_type);
		}

		protected String doInBackground(String... params) {
			// Declared outside the try so the outer catch can release it.
			PowerManager.WakeLock wl = null;
			try {
				// WakeLock keeps the CPU running while downloading
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
				wl.acquire();
				int countSuccess = 0;

				// Example: "12,15" yields two ids, each handled on its own.
				String bookIds[] = strBookID.split("\\,");

				for (int i = 0; i < bookIds.length; i++) {
					try {
						GetHttpResponse request = null;
						String iBookId = bookIds[i];

						String[][] arguments = new String[2][2];
						arguments[0][0] = "BookID";
						arguments[0][1] = iBookId;
						arguments[1][0] = "isPaid";
						arguments[1][1] = DownloadBookType;
						request = new GetHttpResponse("getBookDetailsByBookID", arguments);
						// The reply is pipe-delimited; replies with fewer than 10 fields are
						// skipped and not added to the failed list.
						String[] columns = request.HttpResult.split("\\|");

						if (columns.length >= 10) {
							String BookID = columns[0];
							String BookName = columns[1];
							String Author = columns[2];
							String uniqueId = columns[3];
							// columns[3] names both the downloaded archive (<id>.zip) and the PDF
							// expected after unzipping (<id>.pdf).
							String BookFileName = columns[3] + ".zip";
							String DestBookName = columns[3];
							String isFree = columns[4];
							String Expiry = columns[5];
							String Status = columns[6];
							String BookKeyMasterId = columns[7];
							String BookStatus = columns[8];
							String EBookURL = columns[9];
							// Always stored empty in the database.
							String Category_ID = "";

							// Calls the private helper below, not the task class of the same name;
							// it downloads and then unzips.
							boolean isDownloadComplate = StartDownload(EBookURL,BookFileName, BookName, BookStatus);

							if (isDownloadComplate) {
								File file = new File(DataBaseHelper.DATA_PATH, uniqueId + ".pdf");
								Log.d("CheckPDF_filePath--", file.getAbsolutePath());
								// A book counts as a success only if unzipping produced
								// <uniqueId>.pdf; otherwise it is neither counted nor listed as
								// failed.
								if (file.exists()) {
									countSuccess = countSuccess + 1;
									// Record the downloaded book in the local database
									DataBaseHelper db = new DataBaseHelper(context);
									String AndroidID = db.getAndroidDeviceID();
									db.insertBook(BookID, BookName, Author, uniqueId, DestBookName, isFree, Expiry, Status, AndroidID, BookKeyMasterId, Category_ID);
									ProfileID = db.getProfileID();
								
									// "1" triggers the key activation call; any other value sends
									// a free-download audit, whose Android id parameter has a
									// different name.
									if (isFree.equals("1")) {
										String[][] AuditArgs = new String[4][2];
										AuditArgs[0][0] = "BookId";
										AuditArgs[0][1] = BookID;
										AuditArgs[1][0] = "strAndroidId";
										AuditArgs[1][1] = AndroidID;
										AuditArgs[2][0] = "ProfileId";
										AuditArgs[2][1] = ProfileID;
										AuditArgs[3][0] = "BookKeyMasterId";
										AuditArgs[3][1] = BookKeyMasterId;
										request = new GetHttpResponse("ActivateBookKeyForAndroid", AuditArgs);
										Log.v("Audit for Paid Book ", request.HttpResult);
									} else {
										// Log Audit for free book downloaded
										String[][] AuditArgs = new String[3][2];
										AuditArgs[0][0] = "BookId";
										AuditArgs[0][1] = BookID;
										AuditArgs[1][0] = "AndroidId";
										AuditArgs[1][1] = AndroidID;
										AuditArgs[2][0] = "ProfileId";
										AuditArgs[2][1] = ProfileID;
										request = new GetHttpResponse("AddAndroidFreeBookDownloadAudit", AuditArgs);
										Log.v("Audit for Free Book ", request.HttpResult);
									}
								}
							} else {
								if (strFailedBookID == "") {
									// Builds the list as "a", then "a,b".
									strFailedBookID = bookIds[i];
								} else {
									strFailedBookID = strFailedBookID + "," + bookIds[i];
								}
							}
						}
					} catch (Exception e) {
						// This book failed; the rest of the batch still downloads
						Log.e("Failed", String.valueOf(e.getMessage()));
						// Any exception for this book (network, parsing, database) records its id,
						// and the loop moves on to the next one.
						strFailedBookID = strFailedBookID.isEmpty() ? bookIds[i] : strFailedBookID + "," + bookIds[i];
					}
				}
				if (countSuccess == bookIds.length) {
					// Both branches release the lock once the loop ends.
					wl.release();
				} else {
					wl.release();
					// Example: 5 ids with 3 PDFs found gives 2; skipped replies also land in this
					// count.
					int countfailed = bookIds.length - countSuccess;
					String message = "Download failed " + countfailed+" / "+bookIds.length
							+ " \nPlease click on Start Download to re-download failed Books.";
				}
			} catch (Exception e) {
				// Checked because the error may occur before acquire or after the lock was already
				// released.
				if (wl != null && wl.isHeld()) {
					wl.release();
				}
				Log.e("Failed", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@SuppressLint("NewApi")
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			String status = progress[2].toString();
			// progress[0] is the percentage string from publishProgress; a status of "0" is left
			// out of the message.
			pDialog.setProgress(Integer.parseInt(progress[0]));
			if (status.equals("0")) {
				pDialog.setMessage("Downloading - " + progress[1].toString());
			} else {
				pDialog.setMessage("Downloading - " + progress[1].toString() + " - (" + status + ")");
			}
		}

		@SuppressWarnings("unused")
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground, whether the books succeeded or not.
			pDialog.dismiss();
		}

		private boolean StartDownload(String sourceURL, String DestName, String BookName, String BookStatus) {
			boolean getZipResult = GetFileHTTP(sourceURL, DataBaseHelper.DATA_PATH, DestName, BookName, BookStatus);

			// A failed download returns false without trying to unzip.
			if (getZipResult == false) {
				return false; // if download failed
			} else {
				File zip_file = new File(DataBaseHelper.DATA_PATH, DestName);

				if (zip_file.exists()) {
					// DATA_PATH is concatenated directly, so this path relies on it ending with a
					// separator.
					Decompress unzipFile = new Decompress(DataBaseHelper.DATA_PATH + DestName, DataBaseHelper.DATA_PATH);
					// The result is the unzip result alone; the archive stays on disk.
					return unzipFile.unzip();
				} else {
					return false;
				}
			}
		}

		private boolean GetFileHTTP(String SorceFileSpac,String DestPath,String DestName,String BookName,String BookStatus) {
			File DestFolder = new File(DestPath);
			boolean result = true;
			InputStream input = null;
			OutputStream output = null;
			try {
				Log.d("~~SorceFileSpac", SorceFileSpac);
				Log.d("~~DestPath", DestPath);
				Log.d("~~DestName", DestName);
				Log.d("~~BookName", BookName);
				
				File destFile = new File(DestFolder.toString() + "/" + DestName);
				// Rejects names that resolve outside the destination folder, e.g. "../x.zip".
				if (!destFile.getCanonicalPath().startsWith(DestFolder.getCanonicalPath() + File.separator)) {
					Log.e("Error: ", "Invalid file name " + DestName);
					return false;
				}

				URL url = new URL(SorceFileSpac);
				URLConnection conection = url.openConnection();
				// This connection is used only for the content length; the data is read through a
				// second stream from url.openStream().
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar (0 while it is unknown)
				int lenghtOfFile = conection.getContentLength();
				// download the file
				input = new BufferedInputStream(url.openStream(), 8192);
				// Output stream
				output = new FileOutputStream(destFile);
				// Reads up to 50 KB per chunk.
				byte data[] = new byte[51200];
				long total = 0;
				int count;
				
				while ((count = input.read(data)) != -1) {
					total += count;
					// Example: 25,600 of 102,400 bytes gives 25; an unknown length (-1) reports 0
					// throughout. total is a long, so total*100 does not overflow for large files.
					publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0),BookName,BookStatus);
					output.write(data, 0, count);
				}
				output.flush();
				output.close(); // Close streams
				input.close(); // Close the streams
			} catch (Exception e) {
				// Any partial file stays on disk; the caller sees false and skips the unzip.
				result = false; // Returns false if download failed
				Log.e("Error: ", String.valueOf(e.getMessage()));
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException closeError) {
				}
			}
			// Logged on failure as well as on success.
			Log.v("Download", "Done");
			return result;
		}

	}
}
