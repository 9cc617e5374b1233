// Stand-in store's book files: generated cover images, small text PDFs and the book zips in the app's book-file format.
package store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class BookFiles {

	/** A solid-colour image ("png" or "jpg"); colour is RRGGBB hex. */
	static byte[] image(String colour, int w, int h, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(colour, 16);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** The zip the app downloads: <FileName>.pdf in the app's format and <FileName>.jpg (shelf thumbnail). */
	static byte[] zip(StoreServer.Book b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(b.fileName() + ".pdf"));
			zip.write(encode(pdf(b), b.id));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(b.fileName() + ".jpg"));
			zip.write(image(b.colour, 60, 80, "jpg"));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/**
	 * The app's book-file format: the little-endian 32-bit words at offsets 0, 4, ..., 20000 less S, the sum of
	 * the BookId's decimal digits (HomeFragment.enCodeFile adds S back); the rest unchanged.
	 */
	static byte[] encode(byte[] pdf, String bookId) {
		int s = 0;
		for (char c : bookId.toCharArray())
			s += c - '0';
		ByteBuffer buf = ByteBuffer.wrap(pdf.clone()).order(ByteOrder.LITTLE_ENDIAN);
		for (int off = 0; off <= 20000 && off + 4 <= pdf.length; off += 4)
			buf.putInt(off, buf.getInt(off) - s);
		return buf.array();
	}

	/** A small PDF: a title page and text pages, one content stream each; padded to a multiple of 4 bytes. */
	static byte[] pdf(StoreServer.Book b) {
		int count = Math.max(1, StoreServer.number(b.pages, 3));
		List<String> texts = new ArrayList<>();
		for (int n = 1; n <= count; n++) {
			List<String> lines = new ArrayList<>();
			if (n == 1) {
				lines.add(b.title);
				lines.add("by " + b.author);
				lines.add(b.pub);
			} else {
				lines.add("Chapter " + (n - 1));
				lines.add("This is page " + n + " of " + count + " of " + b.title + ".");
				lines.add("The reader can search for the word chapter" + (n - 1) + " on this page.");
				lines.add("Written by " + b.author + ".");
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines.size(); i++)
				sb.append("BT /F1 12 Tf 72 ").append(720 - 20 * i).append(" Td (").append(pdfText(lines.get(i))).append(") Tj ET\n");
			texts.add(sb.toString());
		}
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int n = 0; n < count; n++)
			kids.append(n > 0 ? " " : "").append(4 + 2 * n).append(" 0 R");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int n = 0; n < count; n++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * n) + " 0 R >>");
			objects.add("<< /Length " + texts.get(n).length() + " >>\nstream\n" + texts.get(n) + "endstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets)
			out.append(String.format("%010d 00000 n \n", off));
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		while (out.length() % 4 != 0)
			out.append('\n');
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Text for a PDF string literal: ASCII only, with ( ) \ escaped. */
	static String pdfText(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\')
				sb.append('\\').append(c);
			else if (c >= 0x20 && c < 0x7f)
				sb.append(c);
			else
				sb.append('?');
		}
		return sb.toString();
	}
}
