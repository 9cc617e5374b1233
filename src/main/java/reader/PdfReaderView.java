package reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

/**
 * The reader's page view. The PDF engine cannot be had, so each page is drawn as a plain sheet
 * with its page number. A swipe along the paging axis (Global.def_view 3 horizontal, any other
 * value vertical) moves one page; find moves to pages whose text holds the searched string.
 */
public class PdfReaderView extends View
{
	public interface PDFLayoutListener
	{
		public void OnPDFPageChanged(int pageno);
		public void OnPDFPageModified(int pageno);
		public void OnPDFBlankTapped();
		public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);
		public void OnPDFSelectEnd(String text);
		public void OnPDFOpenURI(String uri);
		public void OnPDFOpen3D(String path);
		public void OnPDFOpenJS(String js);
		public void OnPDFOpenMovie(String path);
		public void OnPDFOpenSound(int[] paras, String path);
		public void OnPDFOpenAttachment(String path);
	}
	private Document m_doc;
	private PDFLayoutListener m_listener;
	private int m_cur = 0;
	private boolean m_horz;
	private String m_find;
	private boolean m_case;
	private float m_down_x, m_down_y;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PdfReaderView(Context context)
	{
		super(context);
	}
	/** Shows the first page and tells the listener of it. */
	public void PDFOpen(Document doc, PDFLayoutListener listener)
	{
		m_doc = doc;
		m_listener = listener;
		m_horz = (Global.def_view == 3);
		m_cur = 0;
		invalidate();
		m_listener.OnPDFPageChanged(m_cur);
	}
	public void PDFClose()
	{
		m_doc = null;
		m_listener = null;
	}
	/** Zero-based; does nothing before PDFOpen, for pages out of range or for the page shown. */
	public void PDFGotoPage(int pageno)
	{
		if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_cur) return;
		m_cur = pageno;
		invalidate();
		m_listener.OnPDFPageChanged(m_cur);
	}
	public int PDFGetCurrPage()
	{
		return m_cur;
	}
	/** whole_word is not used. */
	public void PDFFindStart(String key, boolean match_case, boolean whole_word)
	{
		m_find = key;
		m_case = match_case;
	}
	/** Goes to the next (dir > 0) or previous page holding the text; stays when there is none. */
	public void PDFFind(int dir)
	{
		if (m_doc == null || m_find == null) return;
		int step = dir > 0 ? 1 : -1;
		for (int p = m_cur + step; p >= 0 && p < m_doc.GetPageCount(); p += step)
		{
			String text = m_doc.GetPageText(p);
			if (m_case ? text.contains(m_find) : text.toLowerCase().contains(m_find.toLowerCase()))
			{
				PDFGotoPage(p);
				return;
			}
		}
	}
	/** The placeholder pages have no annotations to perform. */
	public void PDFPerformAnnot()
	{
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.GRAY);
		if (m_doc == null) return;
		float margin = 16 * getResources().getDisplayMetrics().density;
		m_paint.setColor(Global.dark_mode ? Color.BLACK : Color.WHITE);
		canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, m_paint);
		m_paint.setColor(Global.dark_mode ? Color.WHITE : Color.BLACK);
		m_paint.setTextSize(2 * margin);
		m_paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Page " + (m_cur + 1), getWidth() / 2, getHeight() / 2, m_paint);
	}
	/** A swipe of more than 50dp towards the start (left or up) goes to the next page, the other way to the previous. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_doc == null) return false;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_down_x = event.getX();
			m_down_y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float d = m_horz ? m_down_x - event.getX() : m_down_y - event.getY();
			if (Math.abs(d) > 50 * getResources().getDisplayMetrics().density)
				PDFGotoPage(d > 0 ? m_cur + 1 : m_cur - 1);
			break;
		}
		return true;
	}
}
