/*
 * Declares an empty public class with no fields or methods.
 */
package com.calrovex.bookganga.pojo;

public class BooksInCart {

}
