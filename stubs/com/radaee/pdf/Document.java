// Stand-in for the PDF engine's Document (com.radaee.pdf), which cannot be had: reads page count and page text of uncompressed PDFs.
package com.radaee.pdf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document
{
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");
	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
	private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+)\\s+\\d+\\s+R");
	private static final Pattern STREAM = Pattern.compile("\\bstream\\b(.*?)\\bendstream", Pattern.DOTALL);
	private static final Pattern TJ = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");
	private int m_count;
	private ArrayList<String> m_texts = new ArrayList<String>();

	/**
	 * Returns 0 for data starting with "%PDF" and -3 for any other data; the password is not used.
	 * Pages are the "/Type /Page" objects in the order they stand in the file.
	 */
	public int OpenMem(byte[] data, String password)
	{
		String pdf = new String(data, StandardCharsets.ISO_8859_1);
		if (!pdf.startsWith("%PDF")) return -3;
		Matcher m = PAGE.matcher(pdf);
		while (m.find()) m_count++;
		HashMap<String, String> objs = new HashMap<String, String>();
		ArrayList<String> pages = new ArrayList<String>();
		m = OBJ.matcher(pdf);
		while (m.find())
		{
			objs.put(m.group(1), m.group(2));
			if (PAGE.matcher(m.group(2)).find()) pages.add(m.group(2));
		}
		for (String page : pages)
		{
			// The page text is its content stream's "(text) Tj" strings, joined by spaces.
			StringBuilder text = new StringBuilder();
			Matcher c = CONTENTS.matcher(page);
			Matcher s = STREAM.matcher(c.find() && objs.containsKey(c.group(1)) ? objs.get(c.group(1)) : "");
			if (s.find())
			{
				Matcher t = TJ.matcher(s.group(1));
				while (t.find()) text.append(text.length() > 0 ? " " : "").append(t.group(1).replaceAll("\\\\(.)", "$1"));
			}
			m_texts.add(text.toString());
		}
		return 0;
	}
	public int GetPageCount()
	{
		return m_count;
	}
	/** Text of the page (0-based), "" when it has none. */
	public String GetPageText(int pageno)
	{
		return pageno < m_texts.size() ? m_texts.get(pageno) : "";
	}
	public void Close()
	{
		m_count = 0;
		m_texts.clear();
	}
}
