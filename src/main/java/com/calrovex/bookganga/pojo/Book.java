/*
 * Holds either a bookmark or a book record, depending on which constructor builds it. The
 * three-argument form fills only the bookmark fields and the ten-argument form fills only the book
 * fields, so the other group stays null. Only the bookmark fields have setters.
 */
package com.calrovex.bookganga.pojo;

import com.calrovex.bookganga.DataBaseHelper;

public class Book {

	String _BookmarkID;
	String _BookmarkName;
	String _BookmarkPageNo;
	
	String _BookId;
	String _BookName;
	String _AuthorName;
	String _FileName;
	String _ThumbName;
	/**
	 * Boolean wrappers store exactly what was passed, so a null flag stays null and throws if a
	 * caller unboxes it.
	 */
	Boolean _IsPaid;
	Boolean _HasAudio;
	Boolean _HasVideo;
	String _UID;
	String _BookKeyId;
	
	public Book(String BookmarkID, String BookmarkName
			, String BookmarkPageNo){
		_BookmarkID =BookmarkID;
		_BookmarkName=BookmarkName;
		_BookmarkPageNo=BookmarkPageNo;
	}
	
	public Book(String BookId, String BookName
			, String AuthorName, String FileName
			, String ThumbName,Boolean IsPaid
			,Boolean HasAudio,Boolean HasVideo,
				String UID, String BookKeyId){
		_BookId=BookId;
		_BookName=BookName;
		_AuthorName=AuthorName;
		_FileName=FileName;
		_ThumbName=ThumbName;
		_IsPaid=IsPaid;
		_HasAudio=HasAudio;
		_HasVideo=HasVideo;
		_UID = UID;
		_BookKeyId = BookKeyId;
	}
	public String getBookID(){
		return _BookId;
	}
	public String getBookName(){
		return _BookName;
	}
	public String getAuthorName(){
		return _AuthorName;
	}
	public String getFileName(){
		return _FileName;
	}
	public String getThumbName(){
		return _ThumbName;
	}
	public Boolean getIsPaid(){
		return _IsPaid;
	}
	public Boolean getHasAudio(){
		return _HasAudio;
	}
	public Boolean getHasVideo(){
		return _HasVideo;
	}
	public String getUID() {
		return _UID;
	}
	/**
	 * Built from DataBaseHelper.DATA_PATH, the thumb name and ".jpg". For example, thumb name "42"
	 * gives DATA_PATH + "42.jpg". A null thumb name becomes the text "null" in the path.
	 */
	public String getThumbnailPath(){
		return DataBaseHelper.DATA_PATH + _ThumbName + ".jpg";
	}
	public String getBookKeyId() {
		return _BookKeyId;
	}
	
	public String get_BookmarkID() {
		return _BookmarkID;
	}

	public void set_BookmarkID(String _BookmarkID) {
		this._BookmarkID = _BookmarkID;
	}

	public String get_BookmarkName() {
		return _BookmarkName;
	}

	public void set_BookmarkName(String _BookmarkName) {
		this._BookmarkName = _BookmarkName;
	}

	public String get_BookmarkPageNo() {
		return _BookmarkPageNo;
	}

	public void set_BookmarkPageNo(String _BookmarkPageNo) {
		this._BookmarkPageNo = _BookmarkPageNo;
	}
}
