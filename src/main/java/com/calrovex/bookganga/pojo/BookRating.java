/*
 * Holds one rating as four strings (id, name, date, message) and an int count. Each field has a
 * setter, and every field except the id has a getter.
 */
package com.calrovex.bookganga.pojo;

public class BookRating {
	String RatingID;
	String Name;
	String Date;
	String Msg;
	int RatingCount;

	public void setRatingID(String ratingID) {
		RatingID = ratingID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public int getRatingCount() {
		return RatingCount;
	}
	public void setRatingCount(int ratingCount) {
		RatingCount = ratingCount;
	}

}
