/*
 * Robolectric tests that run the slide screens, DocumentBrowseIndexActivity, ImagePreviewActivity
 * and PDFViewerActivity, on a fresh vblackboard tree. setUp deletes edusys_path and writes a
 * category file and a document index holding two Algebra slides with their pictures. Each test
 * builds the screens through browse, answers their pickers with shadowOf(...).receiveResult, then
 * checks documentIndex.xml through entries and the image files through assertSize. picked stands
 * in for a document picker by registering content Uris that stream the real file. PDF pages come
 * from the PdfRendererStandIn shadows named in Config.
 */
package com.ixletra.virtualblackboardteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.PdfRendererStandIn;

/**
 * Slides: the slide manager, the slide preview and PDF slides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = {PdfRendererStandIn.class, PdfRendererStandIn.Page.class})
public class SlidesTest {
	// The folder PDFViewerActivity falls back to when no documentfolderPath extra is given; every
	// slide folder in these tests lies under it.
	static final String DOCS = CommonFunctions.documentFolder;
	// The same index path PDFViewerActivity builds as xmlPath, so entries() reads what the screens
	// write.
	static final String INDEX = DOCS + "/" + CommonFunctions.documentIndex;
	// Saved before each test so tearDown can restore it, and no handler installed by an activity
	// outlives its test.
	Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws Exception {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// Starting from an empty tree removes the slides, copies and log files left by an earlier
		// test; on a missing folder listFiles returns null and the delete simply does nothing.
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.edusys_path));
		// Two subjects: General has one chapter and Maths has two, Algebra and Geometry. With more
		// than one of each, the screen selects the second, Maths and then Geometry.
		write(CommonFunctions.category_path, "<CategoryIndex>"
				+ "<category cno=\"1\" category_name=\"General\"><subcategory sno=\"1\" subcategory_name=\"General\"/></category>"
				+ "<category cno=\"2\" category_name=\"Maths\"><subcategory sno=\"1\" subcategory_name=\"Algebra\"/>"
				+ "<subcategory sno=\"2\" subcategory_name=\"Geometry\"/></category></CategoryIndex>");
		// two slides of Algebra, written as the slide manager writes them
		write(INDEX, "<documentIndex>"
				+ "<document category=\"Maths\" subcategory=\"Algebra\" filename=\"a.j\" thumbname=\"a_t.j\" title=\"Slide 1\" filepath=\"Algebra-a\" seqno=\"\"/>"
				+ "<document category=\"Maths\" subcategory=\"Algebra\" filename=\"b.j\" thumbname=\"b_t.j\" title=\"Slide 2\" filepath=\"Algebra-b\" seqno=\"\"/>"
				+ "</documentIndex>");
		// PNG bytes under .j names; BitmapFactory detects the format from the content. The widths
		// 400 and 200 let slidePreview tell a.j from b.j.
		picture(new File(DOCS + "/Algebra-a/a.j"), 400, 300, Color.YELLOW);
		picture(new File(DOCS + "/Algebra-a/a_t.j"), 240, 160, Color.YELLOW);
		picture(new File(DOCS + "/Algebra-b/b.j"), 200, 100, Color.CYAN);
		picture(new File(DOCS + "/Algebra-b/b_t.j"), 240, 160, Color.CYAN);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** A gallery pick becomes a slide of the chosen chapter; counts; tap previews; delete. */
	@Test
	public void slideManager() throws Exception {
		// An Intent with no extras gets an empty bundle from browse, so there is no szTag and the
		// screen runs as the plain slide manager.
		DocumentBrowseIndexActivity activity = browse(new Intent());
		Spinner subjects = activity.findViewById(R.id.spCategory);
		Spinner chapters = activity.findViewById(R.id.spSubCategory);
		ListView list = activity.findViewById(R.id.lstFiles);
		// with more than one, the second subject and chapter are chosen: Maths, Geometry (no slides)
		assertEquals("Maths 2", row(subjects.getAdapter(), 1));
		assertEquals("Geometry 0", row(chapters.getAdapter(), chapters.getSelectedItemPosition()));
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.imgbtnBrowse).performClick();
		// The started intent is a chooser; the real pick request is wrapped inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File photo = new File(CommonFunctions.edusys_path, "photo.png");
		picture(photo, 600, 450, Color.MAGENTA);
		// The result's Uri has no _data column. FileUtils.getPath would take its last segment,
		// "primary:Download/photo.png", and keep only "photo.png" as the name of its cache copy
		// unless the query supplies a display name.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked(photo)));
		// Runs the work the result posted, so the index and lists are up to date before the
		// asserts.
		idle();

		Element entry = entries().get(2);
		assertEquals("Maths", entry.getAttribute("category"));
		assertEquals("Geometry", entry.getAttribute("subcategory"));
		// The entry is "Slide 3", not "Slide 1", because the title is one more than the count of
		// every entry in the index, whatever its chapter.
		assertEquals("Slide 3", entry.getAttribute("title"));
		// Recovers the ddMMyyyy_HHmmss stamp; the thumbnail name and the folder name are built
		// from the same stamp.
		String time = entry.getAttribute("filename").replace(".j", "");
		assertEquals(time + "_t.j", entry.getAttribute("thumbname"));
		assertEquals("Geometry-" + time, entry.getAttribute("filepath"));
		File folder = new File(DOCS, "Geometry-" + time);
		// The full picture keeps the picked size, while the thumbnail is cut to 240x160.
		assertSize(new File(folder, time + ".j"), 600, 450);
		assertSize(new File(folder, time + "_t.j"), 240, 160);
		// Both counts go up by one: Maths from 2 to 3 and Geometry from 0 to 1.
		assertEquals("Maths 3", row(subjects.getAdapter(), 1));
		assertEquals("Geometry 1", row(chapters.getAdapter(), 1));
		assertEquals(1, list.getAdapter().getCount());
		CustomRowChapter slide = (CustomRowChapter) list.getAdapter().getItem(0);
		assertEquals(folder + "/" + time + ".j", slide.getImg());
		assertEquals("Slide 3", slide.getTitle());

		// a picked file that is no picture makes no slide
		for (String now = CommonFunctions.getCurrentTime(); now.equals(CommonFunctions.getCurrentTime());)
			Thread.sleep(50);
		// The loop above waits for the clock to reach a new second, so a slide made now could not
		// be named like the one before.
		activity.findViewById(R.id.imgbtnBrowse).performClick();
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		File notes = new File(CommonFunctions.edusys_path, "notes.png");
		// Text under a .png name will not decode, so the test expects no entry; the count stays at
		// 3.
		Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked(notes)));
		idle();
		assertEquals(3, entries().size());

		// several pictures picked at once, in a later second: each its own slide, picture and thumbnail
		for (String now = CommonFunctions.getCurrentTime(); now.equals(CommonFunctions.getCurrentTime());)
			Thread.sleep(50);
		activity.findViewById(R.id.imgbtnBrowse).performClick();
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		File cyan = new File(CommonFunctions.edusys_path, "cyan.png"), green = new File(CommonFunctions.edusys_path, "green.png");
		picture(cyan, 300, 200, Color.CYAN);
		picture(green, 320, 240, Color.GREEN);
		Intent both = new Intent();
		// A multiple pick arrives as ClipData with one item for each picture and no data Uri.
		both.setClipData(new ClipData("pictures", new String[] { "image/png" }, new ClipData.Item(picked(cyan))));
		both.getClipData().addItem(new ClipData.Item(picked(green)));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, both);
		idle();
		// Two more entries. Their titles become Slide 4 and Slide 5, because each entry counts the
		// one added just before it.
		assertEquals(5, entries().size());
		for (int i = 3; i < 5; i++) {
			Element e = entries().get(i);
			assertEquals("Slide " + (i + 1), e.getAttribute("title"));
			File dir = new File(DOCS, e.getAttribute("filepath"));
			// Entry 3 must be cyan at 300x200 and entry 4 green at 320x240, which shows the
			// ClipData order is kept.
			assertSize(new File(dir, e.getAttribute("filename")), i == 3 ? 300 : 320, i == 3 ? 200 : 240);
			assertSize(new File(dir, e.getAttribute("thumbname")), 240, 160);
		}
		assertEquals("Geometry 3", row(chapters.getAdapter(), 1));

		// another chapter lists its own slides, newest first; a tap previews them
		chapters.setSelection(0);
		// Choosing Algebra through the spinner posts a selection callback, and idle runs it so the
		// list reloads.
		idle();
		assertEquals(2, list.getAdapter().getCount());
		// The list is in reverse index order: b.j (Slide 2) comes first and a.j second.
		assertEquals("Slide 2", ((CustomRowChapter) list.getAdapter().getItem(0)).getTitle());
		// Position 1 is Slide 1. The preview gets that index together with the whole list, so
		// imageList.get(1) is a.j.
		list.performItemClick(null, 1, 1);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("index", -1));
		assertEquals(DOCS + "/Algebra-a/a.j",
				((ArrayList<CustomRowChapter>) preview.getSerializableExtra("imageList")).get(1).getImg());

		// long press + Yes deletes the slide's folder and entry
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After Yes is clicked, idle lets the deletion and the list refresh finish.
		idle();
		// Only the slide's own folder goes; the other Algebra folder and its picture stay.
		assertFalse(new File(DOCS, "Algebra-a").exists());
		assertTrue(new File(DOCS, "Algebra-b/b.j").exists());
		assertEquals(4, entries().size());
		// With the a.j entry removed, the b.j entry becomes the first of the four.
		assertEquals("b.j", entries().get(0).getAttribute("filename"));
		// Three rows remain, as many as Geometry has, while the Algebra spinner row drops to 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Maths 4", row(subjects.getAdapter(), 1));
		assertEquals("Algebra 1", row(chapters.getAdapter(), 0));
		// Shows that the screen installed its crash handler; tearDown puts the earlier one back.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
	}

	/** The slide manager for a MainActivity caller: its chapter is shown, a tap captures the slide into its folder. */
	@Test
	public void slideManagerReturnsCapture() throws Exception {
		File folder = new File(CommonFunctions.edusys_path, "lesson");
		folder.mkdirs();
		// The MainActivity tag puts the screen in capture mode, with chapter 0 chosen and dtFolder
		// as the target folder.
		DocumentBrowseIndexActivity activity = browse(new Intent().putExtra("szTag", "MainActivity")
				.putExtra("chapIndex", 0).putExtra("dtFolder", folder.getPath()));
		ListView list = activity.findViewById(R.id.lstFiles);
		// In capture mode there is no PDF button.
		assertEquals(View.GONE, activity.findViewById(R.id.imgbtnPDF).getVisibility());
		// Two rows: the General chapter has no slides, so these are Algebra's two.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// In this mode a tap starts no activity; it opens a dialog instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle();
		// The dialog's confirm button captures the slide and finishes the screen.
		dialog.findViewById(R.id.btnRegister).performClick();
		idle();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String path = shadow.getResultIntent().getStringExtra("imgPath");
		// The returned image must lie directly in dtFolder and decode as a picture.
		assertEquals(folder.getPath(), new File(path).getParent());
		assertNotNull(BitmapFactory.decodeFile(path));
	}

	/** Preview: next and previous, a crop result replaces the picture, select returns imgPath. */
	@Test
	public void slidePreview() throws Exception {
		DocumentBrowseIndexActivity browse = browse(new Intent());
		((Spinner) browse.findViewById(R.id.spSubCategory)).setSelection(0);
		// Lets the list reload for Algebra before it is tapped.
		idle();
		((ListView) browse.findViewById(R.id.lstFiles)).performItemClick(null, 0, 0);
		// Tapping row 0 opens the newest slide, b.j, which is 200 wide.
		Intent intent = shadowOf(browse).getNextStartedActivity();
		ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		TextView label = activity.findViewById(R.id.lblLogin);
		ImageView img = activity.findViewById(R.id.img);
		// With no szTag there is no select button.
		assertEquals(View.GONE, activity.findViewById(R.id.btnSelect).getVisibility());
		assertEquals("Slide: 1/2", label.getText().toString());
		assertEquals(200, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.imgbtnNext).performClick();
		// Two clicks go from 1/2 to 2/2 and no further, since Next does not wrap past the last
		// slide; Previous also stops at the first.
		activity.findViewById(R.id.imgbtnNext).performClick();
		assertEquals("Slide: 2/2", label.getText().toString());
		assertEquals(400, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.imgbtnPrevious).performClick();
		activity.findViewById(R.id.imgbtnPrevious).performClick();
		assertEquals("Slide: 1/2", label.getText().toString());

		// crop: uCrop is started on the shown slide, its result replaces the picture
		activity.findViewById(R.id.imgbtnEdit).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
		Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		// The crop is written straight over the slide's own file, so an accepted crop replaces the
		// slide.
		assertEquals(DOCS + "/Algebra-b/b.j", out.getPath());
		// Two crops of the same file, 160 wide and then 120 wide. If the second were not shown,
		// the view would still show 160.
		for (int width : new int[] {160, 120}) {
			picture(new File(out.getPath()), width, 90, Color.BLACK);
			shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
					new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
			// each crop's result shows, a second one of the same slide too
			assertEquals(width, img.getDrawable().getIntrinsicWidth());
		}

		// select, shown only for the "MainAcivity" tag, returns the shown slide's path
		intent.putExtra("szTag", "MainAcivity").putExtra("index", 1);
		// The tag is spelled "MainAcivity", as the preview checks it; index 1 opens the preview on
		// a.j.
		activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSelect).getVisibility());
		activity.findViewById(R.id.btnSelect).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(DOCS + "/Algebra-a/a.j", shadowOf(activity).getResultIntent().getStringExtra("imgPath"));
	}

	/** A PDF chosen in the slide manager is paged through; the shown page becomes a slide it lists. */
	@Test
	public void pdfSlides() throws Exception {
		DocumentBrowseIndexActivity browse = browse(new Intent());
		browse.findViewById(R.id.imgbtnPDF).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(browse).getNextStartedActivityForResult();
		// The PDF chooser uses its own request code and asks for application/pdf.
		assertEquals(DocumentBrowseIndexActivity.SELECT_PDF, chooser.requestCode);
		assertEquals("application/pdf", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File pdf = new File(CommonFunctions.edusys_path, "notes.pdf");
		// A short PDF text: a page tree with a count of 3 and three pages of 300x200 points.
		StringBuilder pages = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n");
		for (int i = 2; i <= 4; i++)
			pages.append(i + " 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 300 200] >> endobj\n");
		write(pdf.getPath(), pages.toString());
		shadowOf(browse).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked(pdf)));
		// The browse screen finishes when it starts the viewer, which is why back from the viewer
		// starts it again.
		assertTrue(browse.isFinishing());
		Intent intent = shadowOf(browse).getNextStartedActivity();
		// The viewer is given a path to a copy whose bytes match the picked file.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(intent.getStringExtra("path")).toPath()));

		PDFViewerActivity activity = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
		TextView pageNo = activity.findViewById(R.id.txtPageNo);
		assertEquals("1 / 3", pageNo.getText().toString());
		// Three Next clicks from page 1 stop at 3 / 3, because showPage ignores an index past the
		// last page.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.btnNext).performClick();
		}
		assertEquals("3 / 3", pageNo.getText().toString());
		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals("2 / 3", pageNo.getText().toString());
		// The slide is written during the click itself, so entries() can be read without idle.
		activity.findViewById(R.id.btnAddSlide).performClick();

		Element entry = entries().get(2);
		assertEquals("Maths", entry.getAttribute("category"));
		// Maths and Geometry reach the viewer as extras from the browse screen's default
		// selection.
		assertEquals("Geometry", entry.getAttribute("subcategory"));
		assertEquals("Slide 3", entry.getAttribute("title"));
		String time = entry.getAttribute("filename").replace(".j", "");
		File folder = new File(DOCS, entry.getAttribute("filepath"));
		assertEquals("Geometry-" + time, folder.getName());
		// 600x400 is the 300x200-point page times scale 2. The centre pixel must be strong green,
		// not the white that showPage paints first.
		int pixel = assertSize(new File(folder, time + ".j"), 600, 400).getPixel(300, 200);
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
		assertSize(new File(folder, entry.getAttribute("thumbname")), 240, 160);

		// back reopens the slide manager, which lists the page under its chapter
		activity.findViewById(R.id.imgbtnBack).performClick();
		// The restarted intent carries the viewer's bundle, so the browse screen opens on Geometry
		// again.
		DocumentBrowseIndexActivity again = browse(shadowOf(activity).getNextStartedActivity());
		ListView list = again.findViewById(R.id.lstFiles);
		// One row: Geometry's only slide, the page just added.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(folder + "/" + time + ".j", ((CustomRowChapter) list.getAdapter().getItem(0)).getImg());
	}

	/** A document picker's Uri for the file: content that has no _data column. */
	private static Uri picked(File file) {
		// The encoded tail decodes to "primary:Download/<name>" as the last path segment.
		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + file.getName());
		// Each openInputStream call gets a new FileInputStream, so the same Uri can be read more
		// than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A missing file fails the test instead of returning no stream.
				throw new AssertionError(e);
			}
		});
		return uri;
	}

	private DocumentBrowseIndexActivity browse(Intent intent) {
		// Ensures the activity never sees null extras.
		if (intent.getExtras() == null) {
			intent.putExtras(new Bundle());
		}
		// setup runs create, start and resume; visible attaches and shows the window.
		DocumentBrowseIndexActivity activity = Robolectric.buildActivity(DocumentBrowseIndexActivity.class, intent)
				.setup().visible().get();
		// Lets the work posted by the first spinner selections finish before any assert.
		idle();
		return activity;
	}

	private static String row(Adapter adapter, int position) {
		CustomRowItem item = (CustomRowItem) adapter.getItem(position);
		// Gives, for example, "Maths 2" for the Maths subject row.
		return item.getImg() + " " + item.getTitle();
	}

	private static ArrayList<Element> entries() throws Exception {
		// Parsed again from disk on every call, so it always reflects the latest write, in
		// document order.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(INDEX))
				.getElementsByTagName("document");
		ArrayList<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static Bitmap assertSize(File file, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// The file's path is the failure message when the file does not decode.
		assertNotNull(file.getPath(), bitmap);
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
		// Returned so that a caller can also check pixels.
		return bitmap;
	}

	private static void picture(File file, int width, int height, int colour) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written as PNG whatever the file's extension.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void write(String path, String text) throws Exception {
		// Creates missing parent folders, because setUp writes into an empty tree.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void idle() {
		// Runs every main-looper task that is due.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
