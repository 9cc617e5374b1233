package com.calrovex.bookganga.util;

public class BooksUrl {

	// URL for the preview books list
	public static String ebooksUrl = "https://www.ebooks.example/eBooks/home/GatewayNew";
}
