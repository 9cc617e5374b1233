/*
 * Plain holder for a book id, name and author name, set together by the constructor and changeable
 * through setters. There is no equals override, so instances compare by identity.
 */
package com.calrovex.bookganga.pojo;

public class MyEbooks {
	String Bookid;
	String BookName;
	String BookAuthorName;
	
	public MyEbooks(String Bookid,String BookName,String BookAuthorName){
		this.Bookid=Bookid;
		this.BookName=BookName;
		this.BookAuthorName=BookAuthorName;
	}
	
	public String getBookid() {
		return Bookid;
	}
	public void setBookid(String bookid) {
		Bookid = bookid;
	}
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	public String getBookAuthorName() {
		return BookAuthorName;
	}
	public void setBookAuthorName(String bookAuthorName) {
		BookAuthorName = bookAuthorName;
	}
	
	
}
