// Stand-in for the PDF engine's Page (com.radaee.pdf), which cannot be had: only the Annotation type the reader's listener names.
package com.radaee.pdf;

public class Page
{
	public static class Annotation
	{
	}
}
