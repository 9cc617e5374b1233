package com.calrovex.bookganga.util;

public class BookUtility {

	// Key For eBooks Associate
	public static String ActKey="YOUR_ACT_KEY";

	// Url For eBooks Download
	public static String FreeBooksUrl = "https://www.ebooks.example/eBooks/home/GatewayNew";

	// Url For CoverImages Preview
	public static String imgConcatUrl = "https://www.ebooks.example/eBooks";

	// Url For SOAP Service
	public static String SoapServiceUrl = "https://ebookstore.example/eBooks/BookDownloadService.asmx";
	
	/**
	 * BooksNo in a page while loading from URL in lazy mode
	 */
	public static int itemsperpage=20;

}
