// Stand-in for the PDF engine's Global (com.radaee.pdf), which cannot be had: only the members the reader uses.
package com.radaee.pdf;

import android.content.Context;

public class Global
{
	/** Paging of the reader view: 3 pages horizontally, any other value vertically. */
	public static int def_view = 0;
	/** Night mode: the reader view draws its pages dark. */
	public static boolean dark_mode = false;

	public static void Init(Context context)
	{
	}
}
