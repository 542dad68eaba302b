/*
 * Stands in for the host's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), which
 * Robolectric does not have; PDFViewerActivity pages through a PDF with it.
 *
 * It reads the file it is given: each "/Type /Page" object is a page, as large as the points of
 * its "/MediaBox" (612 x 792 when it names none). It draws no PDF content: rendering a page fills
 * the bitmap with that page's colour, red, green, blue, then again from red.
 * Tests load it with @Config(shadows = {PdfRendererStandIn.class, PdfRendererStandIn.Page.class}).
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class PdfRendererStandIn {
	public static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)"),
			BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");

	@RealObject PdfRenderer real;
	private final List<int[]> sizes = new ArrayList<>();
	private ParcelFileDescriptor input;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		this.input = input;
		String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
		Matcher page = PAGE.matcher(text);
		List<Integer> starts = new ArrayList<>();
		while (page.find()) {
			starts.add(page.end());
		}
		for (int i = 0; i < starts.size(); i++) {
			String object = text.substring(starts.get(i), i + 1 < starts.size() ? starts.get(i + 1) : text.length());
			Matcher box = BOX.matcher(object);
			sizes.add(box.find() ? new int[] {
					Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
					Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))} : new int[] {612, 792});
		}
		if (sizes.isEmpty()) {
			throw new IOException("not a PDF with pages");
		}
	}

	@Implementation
	protected int getPageCount() {
		return sizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException {
		input.close();
	}

	@Implements(PdfRenderer.Page.class)
	public static class Page {
		private int index;
		private int[] size;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.index = index;
			this.size = ((PdfRendererStandIn) Shadow.extract(renderer)).sizes.get(index);
		}

		@Implementation
		protected int getWidth() {
			return size[0];
		}

		@Implementation
		protected int getHeight() {
			return size[1];
		}

		@Implementation
		protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
			bitmap.eraseColor(COLOURS[index % COLOURS.length]);
		}

		@Implementation
		protected void close() {
		}
	}
}
