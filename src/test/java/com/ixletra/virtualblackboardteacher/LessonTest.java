/*
 * Robolectric tests that drive real activities through recording, drawing, replaying, renaming and
 * editing a lesson, then check what was written to disk. record() goes from the home screen
 * through subject selection into the recorder, runs a Draw callback that clicks tools and injects
 * touch strokes, presses Back, and returns the newest page id from index.xml. The tests then parse
 * the index files and decrypt the lesson data file, or call open() to load the lesson in the
 * player and advance the main looper's clock to run the replay. setUp empties the storage root and
 * resets the static recorder state, so each test starts from a first run with no lessons.
 */
package com.ixletra.virtualblackboardteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customclass.ClsEncryptDecrypt;
import com.ixletra.virtualblackboardteacher.customclass.PointCordinateContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Recording a lesson, the drawing tools, and replaying, renaming and editing the recorded lesson.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LessonTest {
	private static final int RED = Color.RED;
	/**
	 * The recorder files today's lessons under a folder with this name, so paths and each page's
	 * "file" attribute are built from it.
	 */
	private final String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	/**
	 * Root of all lesson storage; every path in these tests is built from it, and setUp deletes
	 * it.
	 */
	private final String base = CommonFunctions.edusys_path;

	@Before
	public void setUp() {
		// Deleting the root removes the category file and all indexes, so each lesson's number and
		// title count from zero; record() relies on index.xml being absent until the first lesson.
		CommonFunctions.DeleteRecursive(new File(base));
		// List screens set CommonFunctions.type to "open" when a row is tapped (see
		// ListsTest.tap), so it is put back to "new" for recording.
		CommonFunctions.type = "new";
		CommonFunctions.replayFlag = false;
		// A null static id stands for a fresh app start; recordLesson checks that the recorder
		// then reuses the id stored in preferences under "myUid".
		MainActivity.myUid = null;
		Application app = RuntimeEnvironment.getApplication();
		// Granting these up front lets the recorder use the camera, microphone and storage without
		// stopping at a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The stored name and phone number come back as the page's authorName and emailID, and as
		// "Ann( 5550100 )" on the edit screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user), "Ann")
				.putString(app.getString(R.string.phoneno), "5550100").commit();
	}

	@Test
	public void recordLesson() throws Exception {
		String uid = record(null, main -> {
			stroke(main, 300, 300, 600);
			main.findViewById(R.id.alpha_btn).performClick();
		});
		// Recording into an empty root creates the category file with a single default subject and
		// chapter, both "General" and numbered 1.
		Element cat = (Element) xml(new File(CommonFunctions.category_path)).getElementsByTagName("category").item(0);
		assertEquals("1 General", cat.getAttribute("cno") + " " + cat.getAttribute("category_name"));
		Element sub = (Element) cat.getFirstChild();
		assertEquals("1 General", sub.getAttribute("sno") + " " + sub.getAttribute("subcategory_name"));
		// No title was typed, so the page keeps the default caption Untitled1.
		Element page = page(base + "/index.xml", "page", uid);
		assertEquals("Untitled1 General General Ann 5550100 " + date, page.getAttribute("caption") + " "
				+ page.getAttribute("category") + " " + page.getAttribute("subcategory") + " "
				+ page.getAttribute("authorName") + " " + page.getAttribute("emailID") + " " + page.getAttribute("file"));
		Element entry = page(base + "/" + date + "/pageIndex.xml", "Page", uid);
		assertEquals("Untitled1", entry.getAttribute("caption"));
		// Both the recorded clock time and the duration are written as two digits, a colon and two
		// digits.
		assertTrue(page.getAttribute("time").matches("\\d\\d:\\d\\d") && entry.getAttribute("duration").matches("\\d\\d:\\d\\d"));
		assertEquals(uid + ".d4z", entry.getElementsByTagName("svgName").item(0).getTextContent());
		// The data file is encrypted, and after every stroke's save still decrypts to the lesson.
		String file = base + "/" + date + "/" + uid + "/" + uid;
		// A plain XML file would start with '<'; any other first byte shows that the data file is
		// stored encrypted.
		try (FileInputStream in = new FileInputStream(file + ".d4z")) {
			assertNotEquals((int) '<', in.read());
		}
		Document data = xml(ClsEncryptDecrypt.decrypt(file + ".d4z"));
		Element path = (Element) data.getElementsByTagName("path").item(0);
		// stroke() touches x = 300, 375, 450, 525 and 600. The path starts with M and the point
		// 300,300 written twice, a tick count and 1; it goes on with L375,300 and ends with
		// 600,300 written twice, a tick count and 1.
		assertTrue(path.getAttribute("d"), path.getAttribute("d").matches("M300,300,300,300,\\d+,1,L375,300,.*600,300,600,300,\\d+,1"));
		assertEquals(2, data.getElementsByTagName("path").getLength());
		// The data file's root carries the device id, which must equal the value persisted under
		// "myUid".
		String id = data.getDocumentElement().getAttribute("uniqueId");
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("myUid", null));
		// The width and height are multiplied so that a 240x160 thumbnail passes in either
		// orientation.
		Bitmap thumb = BitmapFactory.decodeFile(file + ".j");
		assertEquals(240 * 160, thumb.getWidth() * thumb.getHeight());

		// Next start of the app (static id gone), title cleared: the recorder names it UntitledN,
		// the data file keeps the stored device id, and the new board's pen is opaque again.
		MainActivity.myUid = null;
		// An empty title replaces the default, so the recorder names the lesson itself, numbering
		// it after the first lesson.
		String uid2 = record("", main -> stroke(main, 300, 300, 600));
		assertEquals("Untitled2", page(base + "/index.xml", "page", uid2).getAttribute("caption"));
		assertEquals("Untitled2", page(base + "/" + date + "/pageIndex.xml", "Page", uid2).getAttribute("caption"));
		Document data2 = xml(ClsEncryptDecrypt.decrypt(base + "/" + date + "/" + uid2 + "/" + uid2 + ".d4z"));
		assertEquals(id, data2.getDocumentElement().getAttribute("uniqueId"));
		// The first lesson toggled opacity, yet this lesson's first path is opaque, because the
		// toggle does not carry over to a new board.
		assertTrue(((Element) data2.getElementsByTagName("path").item(0)).getAttribute("style").endsWith("stroke-opacity:1"));
	}

	@Test
	public void drawingTools() throws Exception {
		String uid = record(null, main -> {
			DrawingView board = main.findViewById(R.id.drawing);
			// c2 is the red swatch; the next assertion confirms the paint colour.
			main.findViewById(R.id.c2).performClick();
			assertEquals(RED, board.paintColor);
			main.findViewById(R.id.gr1).performClick();
			// a gallery picture, picked through a document Uri, is copied beside the lesson as the board
			File photo = new File(base, "photo.png");
			// A 64x40 magenta image makes the picked picture easy to tell apart from the board and
			// from the red strokes.
			Bitmap magenta = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
			magenta.eraseColor(Color.MAGENTA);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// A document-provider Uri; the shadow content resolver serves the photo's bytes when
			// the activity opens it.
			Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aphoto.png");
			shadowOf(main.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
			main.findViewById(R.id.imgbtnBrowse).performClick();
			// Replies to the picker intent that Browse started, handing back the Uri the way a
			// real picker would.
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(picked));
			int shown = board.canvasBitmap.getPixel(640, 200);
			// The picture is scaled and re-encoded on its way onto the board, so the colour is
			// checked within ranges rather than exactly.
			assertTrue(Color.red(shown) > 200 && Color.green(shown) < 60 && Color.blue(shown) > 200);
			// br10 sets the stroke width that shows up as stroke-width:10 in the saved style.
			main.findViewById(R.id.br10).performClick();
			stroke(main, 300, 300, 600);
			stroke(main, 300, 500, 600);
			// (450, 500) lies on the middle of the second stroke; the first stroke is at y 300.
			assertEquals(RED, board.canvasBitmap.getPixel(450, 500));
			// Undo removes only the most recent stroke; redo then paints it back.
			main.findViewById(R.id.btnUndo).performClick();
			assertNotEquals(RED, board.canvasBitmap.getPixel(450, 500));
			assertEquals(RED, board.canvasBitmap.getPixel(450, 300));
			main.findViewById(R.id.btnRedo).performClick();
			assertEquals(RED, board.canvasBitmap.getPixel(450, 500));
			main.findViewById(R.id.imgBtnPen).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View colours = dialog.getWindow().getDecorView();
			((SeekBar) colours.findViewWithTag("red")).setProgress(0);
			((SeekBar) colours.findViewWithTag("green")).setProgress(128);
			((SeekBar) colours.findViewWithTag("blue")).setProgress(255);
			colours.findViewWithTag("ok").performClick();
			assertEquals(Color.rgb(0, 128, 255), board.paintColor);
			stroke(main, 300, 650, 600);
			// This third stroke is undone just before Back, so it lands in the deletion list.
			main.findViewById(R.id.btnUndo).performClick();
		});
		Document data = xml(ClsEncryptDecrypt.decrypt(base + "/" + date + "/" + uid + "/" + uid + ".d4z"));
		// The second bgImg element is the gallery picture, saved as 1.png beside the lesson.
		assertEquals("1.png", ((Element) data.getElementsByTagName("bgImg").item(1)).getAttribute("xlink"));
		// Child 0 of the group is the first red stroke and child 2 the blue one; undone strokes
		// stay in the group and are also listed under delObj.
		Element g = (Element) data.getElementsByTagName("g").item(0);
		assertEquals("fill:none;stroke:#FF0000;stroke-width:10;stroke-opacity:1",
				((Element) g.getChildNodes().item(0)).getAttribute("style"));
		assertTrue(((Element) g.getChildNodes().item(2)).getAttribute("style").contains("stroke:#0080FF;"));
		// The stroke undone before Back is listed for deletion.
		Element deleted = (Element) data.getElementsByTagName("delObj").item(0).getFirstChild();
		// Only stroke 3 is listed, because the earlier undo of stroke 2 was reversed by redo.
		assertEquals("3 delete", deleted.getAttribute("id") + " " + deleted.getAttribute("action"));
		assertEquals(1, data.getElementsByTagName("delObj").item(0).getChildNodes().getLength());
	}

	@Test
	public void undoAndRedo() throws Exception {
		String uid = record(null, main -> {
			DrawingView board = main.findViewById(R.id.drawing);
			main.findViewById(R.id.c2).performClick();
			main.findViewById(R.id.br10).performClick();
			stroke(main, 300, 300, 600);
			stroke(main, 300, 400, 600);
			// undo, a new stroke, then undo down to the empty board and once more
			main.findViewById(R.id.btnUndo).performClick();
			stroke(main, 300, 500, 600);
			main.findViewById(R.id.btnUndo).performClick();
			// The first undo removes stroke 3 and this one removes stroke 1, which leaves the
			// board empty.
			main.findViewById(R.id.btnUndo).performClick();
			assertNotEquals(RED, board.canvasBitmap.getPixel(450, 300));
			// This undo finds nothing left to remove and adds nothing to the list.
			main.findViewById(R.id.btnUndo).performClick();
			// from the empty board: a stroke and its undo
			stroke(main, 300, 600, 600);
			main.findViewById(R.id.btnUndo).performClick();
			assertNotEquals(RED, board.canvasBitmap.getPixel(450, 600));
			// a new board, then redo: nothing to redo on it
			stroke(main, 300, 700, 600);
			main.findViewById(R.id.btnUndo).performClick();
			// gr4 starts a new board after stroke 5 has been undone, and the redo that follows has
			// nothing to restore on it.
			main.findViewById(R.id.gr4).performClick();
			main.findViewById(R.id.btnRedo).performClick();
			stroke(main, 300, 300, 600);
			main.findViewById(R.id.btnUndo).performClick();
			assertNotEquals(RED, board.canvasBitmap.getPixel(450, 300));
			// a new stroke after an undo leaves nothing to redo; undo stops at the new board
			stroke(main, 300, 450, 600);
			// Drawing stroke 7 after undoing stroke 6 leaves nothing to redo, so stroke 7 stays
			// and stroke 6 stays gone.
			main.findViewById(R.id.btnRedo).performClick();
			assertEquals(RED, board.canvasBitmap.getPixel(450, 450));
			assertNotEquals(RED, board.canvasBitmap.getPixel(450, 300));
			// The corner pixel is never drawn on, so it gives the colour of the plain gr4 board.
			int white = board.canvasBitmap.getPixel(100, 100);
			main.findViewById(R.id.btnUndo).performClick();
			// The second undo stops at the new board and brings back nothing drawn before gr4.
			main.findViewById(R.id.btnUndo).performClick();
			assertEquals(white, board.canvasBitmap.getPixel(450, 450));
		});
		// every undone stroke, on either board, is listed for deletion
		NodeList deleted = xml(ClsEncryptDecrypt.decrypt(base + "/" + date + "/" + uid + "/" + uid + ".d4z"))
				.getElementsByTagName("delObj").item(0).getChildNodes();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < deleted.getLength(); i++)
			ids.append(((Element) deleted.item(i)).getAttribute("id")).append(' ');
		// The trace gives 2, then 3 and 1, then 4, 5, 6 and 7; the undo on the empty board and the
		// final undo at the new board add nothing.
		assertEquals("2 3 1 4 5 6 7 ", ids.toString());
	}

	@Test
	@Config(shadows = PlayingMediaPlayer.class)
	public void replayScalesEachAxis() throws Exception {
		String uid = record(null, main -> {
			main.findViewById(R.id.c2).performClick();
			main.findViewById(R.id.br10).performClick();
			stroke(main, 300, 300, 600);
		});
		// recorded on a board half as wide and twice as tall as this one
		String file = base + "/" + date + "/" + uid + "/" + uid;
		// Rewrites the recorded board size as 640 wide by 1600 tall. Against this 1280x800 screen
		// configuration, x is doubled and y is halved, so the stroke from (300,300) to (600,300)
		// replays from (600,150) to (1200,150).
		new PointCordinateContainer().updateHeightandWidth(file + ".d4z", "640", "1600");
		// Gives the lesson's .3 audio file a length of 100 seconds, so the replay's clock has
		// audio to run against.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file + ".3"), new ShadowMediaPlayer.MediaInfo(100_000, 0));
		MainActivity player = open();
		// bg_btn starts playback.
		player.findViewById(R.id.bg_btn).performClick();
		// Advancing the looper's fake clock by 100 seconds lets the whole replay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		Bitmap canvas = ((DrawingView) player.findViewById(R.id.drawing)).canvasBitmap;
		assertEquals(RED, canvas.getPixel(900, 150));
		// An unscaled y would have put the stroke at 300; the pixel at 600 would hold it only if y
		// had been doubled.
		assertNotEquals(RED, canvas.getPixel(900, 600));
	}

	@Test
	@Config(shadows = PlayingMediaPlayer.class)
	public void replayLesson() throws Exception {
		// A one-element array lets the lambda hand the sampled pixel back to the test.
		int[] translucent = new int[1];
		String uid = record(null, main -> {
			main.findViewById(R.id.c2).performClick();
			main.findViewById(R.id.br16).performClick();
			stroke(main, 300, 300, 600);
			// The recording clock runs in real time, so the sleeps give the board change at gr4 a
			// later timer than the first stroke.
			Thread.sleep(2000);
			main.findViewById(R.id.gr4).performClick();
			Thread.sleep(1000);
			stroke(main, 300, 500, 600);
			main.findViewById(R.id.btnUndo).performClick();
			// a quick thin blue stroke, drawn within one tick, after the thick red ones
			main.findViewById(R.id.c6).performClick();
			main.findViewById(R.id.br6).performClick();
			stroke(main, 300, 650, 600);
			main.findViewById(R.id.alpha_btn).performClick();
			main.findViewById(R.id.br24).performClick();
			stroke(main, 300, 720, 600);
			translucent[0] = ((DrawingView) main.findViewById(R.id.drawing)).canvasBitmap.getPixel(450, 720);
		});
		String file = base + "/" + date + "/" + uid + "/" + uid;
		NodeList boards = xml(ClsEncryptDecrypt.decrypt(file + ".d4z")).getElementsByTagName("bgImg");
		// The second bgImg is the gr4 board. Its timer is read as ticks of 100 ms, so the first
		// idle stops three ticks before that board appears.
		int boardTime = Integer.parseInt(((Element) boards.item(1)).getAttribute("timer"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file + ".3"), new ShadowMediaPlayer.MediaInfo(100_000, 0));
		MainActivity player = open();
		player.findViewById(R.id.bg_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 * (boardTime - 3)));
		Bitmap canvas = ((DrawingView) player.findViewById(R.id.drawing)).canvasBitmap;
		// The red stroke comes back 16 px wide, and the board picked two seconds later shows at
		// its time, in a pause in drawing.
		int dark = Color.parseColor("#252b31");
		// At width 16 the stroke covers about y 292 to 308, so y 307 is red and y 312 shows the
		// first board's dark colour.
		assertEquals(RED, canvas.getPixel(450, 300));
		assertEquals(RED, canvas.getPixel(450, 307));
		assertEquals(dark, canvas.getPixel(450, 312));
		assertEquals(dark, canvas.getPixel(100, 100));
		// The next 600 ms pass the board's tick, so the white gr4 board replaces the first board
		// and wipes the red stroke.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		canvas = ((DrawingView) player.findViewById(R.id.drawing)).canvasBitmap;
		int white = canvas.getPixel(100, 100);
		assertNotEquals(dark, white);
		assertEquals(white, canvas.getPixel(450, 300));
		// The undone stroke is left out; each later one has its own colour, width and opacity
		// from its first point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		canvas = ((DrawingView) player.findViewById(R.id.drawing)).canvasBitmap;
		// The undone stroke at y 500 is never replayed.
		assertEquals(white, canvas.getPixel(450, 500));
		// Stroke width 6 reaches 3 px either side of y 650, so y 657 stays white.
		assertEquals(Color.parseColor("#0040FF"), canvas.getPixel(305, 650));
		assertEquals(white, canvas.getPixel(305, 657));
		// The translucent stroke's pixel, sampled while recording, differs from both the board and
		// the opaque blue, and replay reproduces it exactly.
		assertNotEquals(white, translucent[0]);
		assertNotEquals(Color.parseColor("#0040FF"), translucent[0]);
		assertEquals(translucent[0], canvas.getPixel(310, 720));
		assertEquals(translucent[0], canvas.getPixel(450, 730));
		// Back from the player returns to the lesson list rather than the home screen.
		player.onBackPressed();
		assertEquals(IndexActivity.class.getName(),
				shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void renameInPlayer() throws Exception {
		String uid = record(null, main -> stroke(main, 300, 300, 600));
		MainActivity player = open();
		((EditText) player.findViewById(R.id.edtTitle)).setText("Fractions");
		// Saving the title rewrites the caption in both the date's pageIndex.xml and the root
		// index.xml.
		player.findViewById(R.id.imgbtnSave).performClick();
		assertEquals("Title saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Fractions", page(base + "/" + date + "/pageIndex.xml", "Page", uid).getAttribute("caption"));
		assertEquals("Fractions", page(base + "/index.xml", "page", uid).getAttribute("caption"));
	}

	@Test
	public void editLessonInfo() throws Exception {
		String uid = record("Ch. 4 Magnets", main -> stroke(main, 300, 300, 600));
		// A second subject with one chapter, as the settings screen adds them.
		Document cats = xml(new File(CommonFunctions.category_path));
		Element cat = cats.createElement("category");
		cat.setAttribute("cno", "2");
		cat.setAttribute("category_name", "Maths");
		Element sub = cats.createElement("subcategory");
		sub.setAttribute("sno", "1");
		sub.setAttribute("subcategory_name", "Algebra");
		cat.appendChild(sub);
		cats.getDocumentElement().appendChild(cat);
		CommonFunctions.saveXML(CommonFunctions.category_path, cats);

		MainActivity player = open();
		player.findViewById(R.id.imgbtnEdit).performClick();
		// Edit passes the lesson's thumbnail path and the author's phone number to the info
		// screen.
		Intent edit = shadowOf(player).getNextStartedActivity();
		String thumb = base + "/" + date + "/" + uid + "/" + uid + ".j";
		assertEquals(thumb, edit.getStringExtra("imgName"));
		assertEquals("5550100", edit.getStringExtra("szphoneno"));
		Activity info = Robolectric.buildActivity(EditTitleInfoActivity.class, edit).setup().visible().get();
		idle();
		assertTrue(((ImageView) info.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Ann( 5550100 )", ((TextView) info.findViewById(R.id.txtToName)).getText().toString());
		// The title opens as stored and is saved unchanged.
		assertEquals("Ch. 4 Magnets", ((EditText) info.findViewById(R.id.edtTitle)).getText().toString());
		((EditText) info.findViewById(R.id.edtDesc)).setText("Halves and quarters");
		((Spinner) info.findViewById(R.id.spCategory)).setSelection(1);
		// Idling lets the chapter spinner refill for Maths before a chapter is picked.
		idle();
		((Spinner) info.findViewById(R.id.spSubCategory)).setSelection(0);
		idle();
		info.findViewById(R.id.imgbtnSave).performClick();

		Element page = page(base + "/index.xml", "page", uid);
		// The subject and chapter are saved with their numbers from the category file, Maths 2 and
		// Algebra 1, and the description becomes the page's text.
		assertEquals("Ch. 4 Magnets Maths 2 Algebra 1 Halves and quarters", page.getAttribute("caption") + " "
				+ page.getAttribute("category") + " " + page.getAttribute("cno") + " " + page.getAttribute("subcategory")
				+ " " + page.getAttribute("sno") + " " + page.getTextContent());
		Element entry = page(base + "/" + date + "/pageIndex.xml", "Page", uid);
		Element category = (Element) entry.getElementsByTagName("category").item(0);
		Element chapter = (Element) entry.getElementsByTagName("subcategory").item(0);
		assertEquals("Ch. 4 Magnets Halves and quarters Maths 2 Algebra 1", entry.getAttribute("caption") + " "
				+ entry.getElementsByTagName("desc").item(0).getTextContent() + " " + category.getTextContent() + " "
				+ category.getAttribute("cno") + " " + chapter.getTextContent() + " " + chapter.getAttribute("sno"));
		Intent back = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The info screen goes back to the player with the unchanged title.
		assertEquals("Ch. 4 Magnets", back.getStringExtra("szCaption"));
	}

	/**
	 * Home Capture -> SelectCategory (title typed, or its default when null) -> OK -> recorder,
	 * draw, Back. Returns the new lesson's id.
	 */
	private String record(String title, Draw draw) throws Exception {
		// The lesson id and folder come from the current time. When a lesson already exists, the
		// loop waits for the clock to change so that two lessons never share an id.
		String now = CommonFunctions.getCurrentTime();
		while (new File(base, "index.xml").exists() && now.equals(CommonFunctions.getCurrentTime()))
			Thread.sleep(50); // one lesson a second: the time names its folder
		Activity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		home.findViewById(R.id.imgBtnCapture).performClick();
		Activity select = Robolectric.buildActivity(SelectCategoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		// A null title keeps the screen's default caption; an empty string clears it.
		if (title != null)
			((EditText) select.findViewById(R.id.edtTitle)).setText(title);
		select.findViewById(R.id.btnOk).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().visible().get();
		idle();
		draw.accept(main);
		main.findViewById(R.id.imgbtnBack).performClick();
		assertEquals(OptionsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Document index = xml(new File(base, "index.xml"));
		int n = index.getElementsByTagName("page").getLength();
		// A new page is appended to index.xml, so the last page element is the lesson just
		// recorded.
		return ((Element) index.getElementsByTagName("page").item(n - 1)).getAttribute("UniqueID");
	}

	/** Home List -> IndexActivity (newest date) -> tap the first lesson -> the player. */
	private MainActivity open() {
		Activity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		home.findViewById(R.id.imgBtnList).performClick();
		Activity list = Robolectric.buildActivity(IndexActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible().get();
		idle();
		ListView lessons = list.findViewById(R.id.gdList);
		// The list opens on the newest date; with one lesson recorded, row 0 is that lesson.
		lessons.performItemClick(null, 0, 0);
		MainActivity player = Robolectric.buildActivity(MainActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().visible().get();
		idle();
		return player;
	}

	/** Draws a horizontal stroke by touch, once the recording clock has ticked. */
	private static void stroke(Activity main, int x0, int y, int x1) throws InterruptedException {
		// Waits up to 100 x 20 ms for the recording clock to tick, so every point gets a nonzero
		// time.
		for (int i = 0; i < 100 && DrawingView.nTime == 0; i++)
			Thread.sleep(20);
		View board = main.findViewById(R.id.drawing);
		long t = SystemClock.uptimeMillis();
		touch(board, t, MotionEvent.ACTION_DOWN, x0, y);
		// Four moves at quarter steps: from x0 300 to x1 600 that gives 375, 450, 525 and 600
		// before the up event.
		for (int k = 1; k <= 4; k++)
			touch(board, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 4, y);
		touch(board, t, MotionEvent.ACTION_UP, x1, y);
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// All events of one stroke share the down time t, so they form a single gesture; recycle
		// returns the event to the pool after dispatch.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Finds the entry whose UniqueID matches; it fails the test with the id and file name when no
	 * entry matches.
	 */
	private static Element page(String file, String tag, String uid) throws Exception {
		Document doc = xml(new File(file));
		for (int i = 0; i < doc.getElementsByTagName(tag).getLength(); i++) {
			Element e = (Element) doc.getElementsByTagName(tag).item(i);
			if (e.getAttribute("UniqueID").equals(uid))
				return e;
		}
		throw new AssertionError(uid + " not in " + file);
	}

	private static Document xml(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	/**
	 * Parses text in memory, used for data files that ClsEncryptDecrypt has decrypted.
	 */
	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text)));
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as list and spinner updates, before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A callback of its own so that drawing code may throw checked exceptions, such as those from
	 * Thread.sleep.
	 */
	private interface Draw {
		void accept(MainActivity main) throws Exception;
	}

	/** A MediaPlayer already playing keeps its position when start() is called again, as on a device. */
	@Implements(MediaPlayer.class)
	public static class PlayingMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void start() {
			// Replay may call start() more than once; ignoring calls made while the player is in
			// STARTED keeps the shadow's playback position running.
			if (getState() != State.STARTED)
				super.start();
		}
	}
}
