/*
 * Serializable record for one purchased ebook, pairing key and device identifiers with the book's
 * catalogue details. The one 26-argument constructor fills every field, and each getter and setter
 * reads or replaces one field unchanged. Every value is a String, including page counts, prices
 * and the free-download flag, so any numeric or yes/no reading is left to callers. There is no
 * equals or hashCode override, so two instances with the same BookID stay distinct in sets and
 * maps.
 */
package com.calrovex.bookganga.pojo;

import java.io.Serializable;

public class PurchasedEbooks implements Serializable{
	/**
	 * A fixed version id lets serialized instances load again after rebuilds, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as raw text; nothing in this class sorts, pages or parses by it.
	 */
	String RowNum;
	/**
	 * The key and device identifiers below are stored exactly as given; none is checked against
	 * another or combined here.
	 */
	String BookKeyMasterId;
	String KeyId; 
	String AndroidId; 
	String DeviceId;
	String IpadId;
		
	String BookID; // Unique Book ID for each book		
	String BookTitle; // Title of the book
	/**
	 * The "" initializer runs first, but the only constructor always overwrites it, so a null
	 * argument leaves this field null.
	 */
	String NativeBookTitle=""; // Title of the book in the language	
	String ThumbnailURL; // Thumbnail of the book
	String SmallImageURL; // Small image of the book
	String NormalImageURL; // Normal Image of the book
	/**
	 * TotalPages and eBookPageCount come from separate arguments, and the class never compares or
	 * reconciles them.
	 */
	String TotalPages;
	String eBookPageCount; // No. of pages for the book
	/**
	 * Stored as passed; this class never opens or checks the link.
	 */
	String eBookLink; 
	String NativeAuthorName; // Author name in language
	String NativePublicationName;// Publication in the language
	String PublicationName; // Publication in English	
	/**
	 * Both prices are strings, so formatting or arithmetic is up to the caller.
	 */
	String INReBookPrice;
	String USDeBookPrice;
	String IsFreeDownload;
	String NativeCategoryName;
	String LanguageName;
	String NativeLanguageName;
	String CategoryName;	
	String AuthorName;
	
	/**
	 * Parameters follow the field declaration order exactly. Because all 26 are Strings, two
	 * swapped neighbours such as KeyId and AndroidId still compile, so call sites must match this
	 * order.
	 */
	public PurchasedEbooks(String RowNum, String BookKeyMasterId,
			String KeyId, String AndroidId, String DeviceId,String IpadId,
			String BookID,String BookTitle, String NativeBookTitle, String ThumbnailURL,
			String SmallImageURL, String NormalImageURL, String TotalPages,
			String eBookPageCount, String eBookLink, String NativeAuthorName,
			String NativePublicationName, String PublicationName,
			String INReBookPrice, String USDeBookPrice, String IsFreeDownload,
			String NativeCategoryName, String LanguageName,
			String NativeLanguageName, String CategoryName, String AuthorName) {

			this.RowNum = RowNum;
			this.BookKeyMasterId=BookKeyMasterId;
			this.KeyId =KeyId; 
			this.AndroidId =AndroidId; 
			this.DeviceId= DeviceId;
			this.IpadId = IpadId;
			this.BookID =BookID;
			this.BookTitle= BookTitle; // Title of the book
			this.NativeBookTitle= NativeBookTitle; // Title of the book in the language	
			this.ThumbnailURL= ThumbnailURL; // Thumbnail of the book
			this.SmallImageURL= SmallImageURL; // Small image of the book
			this.NormalImageURL= NormalImageURL; // Normal Image of the book
			this.TotalPages=TotalPages;
			this.eBookPageCount= eBookPageCount; // No. of pages for the book
			this.eBookLink =eBookLink;
			this.NativeAuthorName= NativeAuthorName; // Author name in language
			this.NativePublicationName= NativePublicationName;// Publication in the language
			this.PublicationName= PublicationName; // Publication in English	
			this.INReBookPrice= INReBookPrice;
			this.USDeBookPrice= USDeBookPrice;
			this.IsFreeDownload= IsFreeDownload;
			this.NativeCategoryName= NativeCategoryName;
			this.LanguageName= LanguageName;
			this.NativeLanguageName= NativeLanguageName;
			this.CategoryName= CategoryName;	
			this.AuthorName = AuthorName;
		
	}

	/**
	 * Each getter returns the stored reference, which may be null if the constructor received
	 * null.
	 */
	public String getRowNum() {
		return RowNum;
	}

	public void setRowNum(String rowNum) {
		RowNum = rowNum;
	}

	public String getBookKeyMasterId() {
		return BookKeyMasterId;
	}

	public void setBookKeyMasterId(String bookKeyMasterId) {
		BookKeyMasterId = bookKeyMasterId;
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String keyId) {
		KeyId = keyId;
	}

	public String getAndroidId() {
		return AndroidId;
	}

	public void setAndroidId(String androidId) {
		AndroidId = androidId;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getIpadId() {
		return IpadId;
	}

	public void setIpadId(String ipadId) {
		IpadId = ipadId;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getBookTitle() {
		return BookTitle;
	}

	public void setBookTitle(String bookTitle) {
		BookTitle = bookTitle;
	}

	public String getNativeBookTitle() {
		return NativeBookTitle;
	}

	public void setNativeBookTitle(String nativeBookTitle) {
		NativeBookTitle = nativeBookTitle;
	}

	public String getThumbnailURL() {
		return ThumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		ThumbnailURL = thumbnailURL;
	}

	public String getSmallImageURL() {
		return SmallImageURL;
	}

	public void setSmallImageURL(String smallImageURL) {
		SmallImageURL = smallImageURL;
	}

	public String getNormalImageURL() {
		return NormalImageURL;
	}

	public void setNormalImageURL(String normalImageURL) {
		NormalImageURL = normalImageURL;
	}

	/**
	 * Returns TotalPages only; it does not fall back to eBookPageCount when empty.
	 */
	public String getTotalPages() {
		return TotalPages;
	}

	public void setTotalPages(String totalPages) {
		TotalPages = totalPages;
	}

	/**
	 * The lowercase e after get mirrors the field name eBookPageCount, which is the name callers
	 * must use.
	 */
	public String geteBookPageCount() {
		return eBookPageCount;
	}

	public void seteBookPageCount(String eBookPageCount) {
		this.eBookPageCount = eBookPageCount;
	}

	/**
	 * Returns the link text exactly as stored.
	 */
	public String geteBookLink() {
		return eBookLink;
	}

	public void seteBookLink(String eBookLink) {
		this.eBookLink = eBookLink;
	}

	public String getNativeAuthorName() {
		return NativeAuthorName;
	}

	public void setNativeAuthorName(String nativeAuthorName) {
		NativeAuthorName = nativeAuthorName;
	}

	public String getNativePublicationName() {
		return NativePublicationName;
	}

	public void setNativePublicationName(String nativePublicationName) {
		NativePublicationName = nativePublicationName;
	}

	public String getPublicationName() {
		return PublicationName;
	}

	public void setPublicationName(String publicationName) {
		PublicationName = publicationName;
	}

	public String getINReBookPrice() {
		return INReBookPrice;
	}

	public void setINReBookPrice(String iNReBookPrice) {
		INReBookPrice = iNReBookPrice;
	}

	public String getUSDeBookPrice() {
		return USDeBookPrice;
	}

	public void setUSDeBookPrice(String uSDeBookPrice) {
		USDeBookPrice = uSDeBookPrice;
	}

	/**
	 * Returns the raw flag string, not a boolean, so callers decide which values mean free.
	 */
	public String getIsFreeDownload() {
		return IsFreeDownload;
	}

	public void setIsFreeDownload(String isFreeDownload) {
		IsFreeDownload = isFreeDownload;
	}

	public String getNativeCategoryName() {
		return NativeCategoryName;
	}

	public void setNativeCategoryName(String nativeCategoryName) {
		NativeCategoryName = nativeCategoryName;
	}

	public String getLanguageName() {
		return LanguageName;
	}

	public void setLanguageName(String languageName) {
		LanguageName = languageName;
	}

	public String getNativeLanguageName() {
		return NativeLanguageName;
	}

	public void setNativeLanguageName(String nativeLanguageName) {
		NativeLanguageName = nativeLanguageName;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	/**
	 * Like every setter here, replaces the value with no check, so null or empty values are
	 * accepted.
	 */
	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}
	
	

}
