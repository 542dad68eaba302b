/*
 * Robolectric tests that drive the teacher app's sharing flow from stored lesson files to an HTTP
 * upload. writeLesson lays down two recorded lessons' index files, page folders and author photo
 * under the storage root. The player's Send button or the home screen's Email button then zips one
 * lesson and starts ShareFileActivity, and upload posts that zip to a local server from
 * stubs.UploadServer. Other tests bind each row adapter, download a stored file through ApiService
 * with Retrofit, and check the crash handler. The @Before method empties the storage root, and
 * tests set static CommonFunctions fields that stay set afterwards.
 */
package com.ixletra.virtualblackboardteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customadapter.CustomBrowseAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomBrowseImportAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomEmailDownloadAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomImageSpinnerAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomRecipientAdapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomClass;
import com.ixletra.virtualblackboardteacher.customclass.CustomEmailList;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChkRecipient;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.UploadServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sending a lesson, the row adapters, the download call and the crash log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ShareTest {
	/**
	 * DATE is the date folder both lessons sit in, UID and UID2 name the two lessons inside it,
	 * and PHONE names the author photo and fills the emailID attribute.
	 */
	private static final String DATE = "14-03-2024", UID = "14032024_101500", UID2 = "14032024_113000",
			PHONE = "9876543210";

	/**
	 * Gives each test fresh folders for the server's files, deleted when the test ends, so uploads
	 * and stored downloads never touch the app's storage root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read once per test instance from the static root path; lesson files, zips' sources and the
	 * crash log are all built from it.
	 */
	private final String edu = CommonFunctions.edusys_path;

	@Before
	public void clean() {
		// Clears the whole storage root so zips, lesson folders or crash log text from an earlier
		// test cannot show up in this test's entry sets or log checks.
		CommonFunctions.DeleteRecursive(new File(edu));
		// Grants these permissions on the shadow application before any activity in the test is
		// built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The files two recorded lessons leave: both index files and the page folders; returns the
	 * first lesson's page folder.
	 */
	private File writeLesson() throws Exception {
		// The global index lists both lessons, so a zip whose index keeps only one lesson proves
		// the share step filtered it.
		write(new File(edu, "index.xml"), "<PageList>" + indexPage(UID, "Halves", "Cutting in two")
				+ indexPage(UID2, "Thirds", "Three parts") + "</PageList>");
		write(new File(edu, DATE + "/pageIndex.xml"), "<PageIndex>" + page(UID, "Halves", "Cutting in two")
				+ page(UID2, "Thirds", "Three parts") + "</PageIndex>");
		// Each lesson folder gets its strokes file (.d4z), audio (.3) and a real PNG thumbnail
		// (.j), the three files lessonEntries expects per lesson.
		for (String uid : new String[] { UID2, UID }) {
			File page = new File(edu, DATE + "/" + uid);
			write(new File(page, uid + ".d4z"), "encrypted strokes");
			write(new File(page, uid + ".3"), "audio");
			png(new File(page, uid + ".j"));
		}
		// The author photo is named PHONE plus ".j", matching the authorPhoto attribute that
		// indexPage writes.
		png(new File(CommonFunctions.userFolder, PHONE + ".j"));
		return new File(edu, DATE + "/" + UID);
	}

	/**
	 * One <page> entry of the global index; its file attribute names the date folder and UniqueID
	 * ties it to the lesson folder.
	 */
	private static String indexPage(String uid, String caption, String desc) {
		return "<page file=\"" + DATE + "\" num=\"1\" time=\"00:05\" category=\"Maths\" cno=\"1\""
				+ " subcategory=\"Fractions\" sno=\"1\" UniqueID=\"" + uid + "\" type=\"\" caption=\"" + caption
				+ "\" authorName=\"Asha\" authorPhoto=\"" + PHONE + ".j\" emailID=\"" + PHONE
				+ "\" version=\"pro\"><desc>" + desc + "</desc></page>";
	}

	/**
	 * One <Page> entry of the date folder's pageIndex.xml, carrying the caption, duration and the
	 * category and subcategory as child elements.
	 */
	private static String page(String uid, String caption, String desc) {
		return "<Page no=\"1\" name=\"\" caption=\"" + caption + "\" duration=\"00:05\" NoOfSubpages=\"1\""
				+ " UniqueID=\"" + uid + "\" Type=\"\" AuthorPhoto=\"\" Session=\"\" DrawType=\"\" version=\"pro\">"
				+ "<desc>" + desc + "</desc><category cno=\"1\">Maths</category>"
				+ "<subcategory sno=\"1\">Fractions</subcategory></Page>";
	}

	private static void write(File f, String text) throws Exception {
		// Creates any missing parent folders so nested lesson paths can be written in one call; an
		// existing file is overwritten.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 24 by 16 bitmap saved as PNG gives a file that decodes to an image, so thumbnail
			// views get a drawable rather than the default.
			Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The zip's entries, after checking that both of its index files list only the given lesson. */
	private static TreeSet<String> entries(File zip, String uid) throws Exception {
		// A sorted set makes the comparison with lessonEntries ignore the order of entries inside
		// the zip.
		TreeSet<String> names = new TreeSet<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); )
				names.add(e.nextElement().getName());
			for (String index : new String[] { "index.xml", DATE + "/pageIndex.xml" }) {
				String xml = new String(z.getInputStream(z.getEntry(index)).readAllBytes(), StandardCharsets.UTF_8);
				// Splitting on "UniqueID=" gives one more piece than there are matches: an index
				// listing both lessons splits into 3 pieces, counts 2 and fails, printing the xml.
				assertEquals(xml, 1, xml.split("UniqueID=").length - 1);
				assertTrue(xml, xml.contains("UniqueID=\"" + uid + "\""));
			}
		}
		return names;
	}

	private static TreeSet<String> lessonEntries(String uid, String... more) {
		// The index files plus the lesson's three files under DATE/uid/, for example
		// 14-03-2024/14032024_101500/14032024_101500.d4z; extra names such as the author photo
		// come in through more.
		TreeSet<String> names = new TreeSet<>(Arrays.asList("index.xml", DATE + "/pageIndex.xml",
				DATE + "/" + uid + "/" + uid + ".d4z", DATE + "/" + uid + "/" + uid + ".j",
				DATE + "/" + uid + "/" + uid + ".3"));
		names.addAll(Arrays.asList(more));
		return names;
	}

	/** Home Email of the lesson that the stored fileTime names; returns the share screen's intent. */
	private static Intent email(String uid) {
		// The values go in with commit, which writes synchronously, so OptionsActivity sees them
		// when it is created on the next line.
		Application app = RuntimeEnvironment.getApplication();
		// What MainActivity stores when a recording is saved, and a known user.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.fileDate), DATE)
				.putString(app.getString(R.string.fileTime), uid).putString(app.getString(R.string.fileTitle), "Halves")
				.putString(app.getString(R.string.user), "Asha").putString(app.getString(R.string.phoneno), PHONE).commit();
		// setup takes the activity through create, start and resume, so its buttons are laid out
		// and clickable.
		OptionsActivity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		home.findViewById(R.id.imgBtnEmail).performClick();
		// Returns the intent the Email click started, whose extras the tests then read.
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks Upload and waits for the answer that ShareFileActivity posts to the UI thread. */
	private static String upload(ShareFileActivity screen) throws Exception {
		// The click sets the status to "Uploading..." and the result arrives later from another
		// thread through the main looper.
		screen.findViewById(R.id.btnUpload).performClick();
		long end = System.currentTimeMillis() + 15000;
		// Each pass sleeps 20 ms, then idles the main looper so posted status updates run; the
		// loop ends once the text changes or after 15 s, and returns whatever text is shown.
		while (text(screen, R.id.txtStatus).equals("Uploading...") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(screen, R.id.txtStatus);
	}

	@Test
	public void sendFromPlayerUploadsZipAndThumbnail() throws Exception {
		File page = writeLesson();
		// Stages the other lesson's zip from the home screen first, so the check below shows the
		// player zips only its own lesson.
		email(UID2);
		// The extras IndexActivity gives when a lesson is tapped.
		Bundle b = new Bundle();
		// Full path of the strokes file, for example
		// edu/14-03-2024/14032024_101500/14032024_101500.d4z.
		b.putString("filename", new File(page, UID).getPath() + ".d4z");
		b.putString("szCaption", "Halves");
		b.putString("duration", "00:05");
		b.putString("desc", "Cutting in two");
		b.putString("szCategory", "Maths");
		b.putString("szSubcategory", "Fractions");
		b.putString("authorName", "Asha");
		b.putString("authorPhoto", PHONE + ".j");
		b.putString("szphoneno", PHONE);
		b.putString("szUid", UID);
		b.putString("fileDate", DATE);
		b.putString("TAG", "IndexActivity");
		// Static state set before the player is built; it stays set for later tests.
		CommonFunctions.type = "open";
		MainActivity player = Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(b)).setup().get();
		player.findViewById(R.id.imgbtnSend).performClick();

		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareFileActivity.class.getName(), share.getComponent().getClassName());
		// The zip is named "d4z_" plus the lesson's UniqueID inside zipFolder.
		File zip = new File(CommonFunctions.zipFolder, "d4z_" + UID + ".zip");
		assertEquals(zip.getPath(), share.getStringExtra("path"));
		assertEquals(new File(page, UID + ".j").getPath(), share.getStringExtra("imgName"));
		// Only this lesson, though a home Email staged another; the author photo is staged beside
		// the index.
		assertEquals(lessonEntries(UID, PHONE + ".j"), entries(zip, UID));

		ShareFileActivity screen = Robolectric.buildActivity(ShareFileActivity.class, share).setup().get();
		assertEquals("Halves", text(screen, R.id.txtTitle));
		assertEquals("Maths", text(screen, R.id.txtSubject));
		assertEquals("Fractions", text(screen, R.id.txtChapter));
		assertEquals("00:05", text(screen, R.id.txtDuration));
		assertEquals(zip.getName(), text(screen, R.id.txtFileName));
		assertNotNull(((ImageView) screen.findViewById(R.id.imgThumb)).getDrawable());

		// The server stores what it receives in this temporary folder, which the byte comparisons
		// below read.
		File uploads = tmp.newFolder("uploads");
		HttpServer server = UploadServer.start(0, uploads);
		try {
			// Port 0 let the system pick a free port, so the URL is built from the port actually
			// bound; the trailing slash makes it a valid Retrofit base URL.
			CommonFunctions.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("Uploaded " + zip.getName() + " (" + zip.length() + " bytes) with thumbnail " + UID + ".j",
					upload(screen));
		} finally {
			// Stopping in finally frees the port even when an assertion fails, and leaves no
			// server for the second upload below.
			server.stop(0);
		}
		// The server's copies must match the local zip and the lesson's thumbnail byte for byte.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(uploads, zip.getName()).toPath()));
		assertArrayEquals(Files.readAllBytes(new File(page, UID + ".j").toPath()),
				Files.readAllBytes(new File(uploads, UID + ".j").toPath()));
		assertTrue(screen.findViewById(R.id.btnUpload).isEnabled());

		// With the server gone, the failure is shown and the button is given back.
		String failed = upload(screen);
		// The assertion message is the shown status, so a wrong text appears in the failure
		// report.
		assertTrue(failed, failed.startsWith("Upload failed: "));
		assertTrue(screen.findViewById(R.id.btnUpload).isEnabled());
	}

	@Test
	public void emailFromHomeZipsLatestLesson() throws Exception {
		// No player is involved here: the lesson comes only from the fileDate and fileTime
		// preferences that email stores.
		writeLesson();
		Intent share = email(UID);
		assertEquals(ShareFileActivity.class.getName(), share.getComponent().getClassName());
		File zip = new File(CommonFunctions.zipFolder, "d4z_" + UID + ".zip");
		assertEquals(zip.getPath(), share.getStringExtra("path"));
		assertEquals(zip.getName(), share.getStringExtra("filename"));
		// The thumbnail path is built from the stored date and time preferences, giving
		// edu/14-03-2024/14032024_101500/14032024_101500.j.
		assertEquals(edu + "/" + DATE + "/" + UID + "/" + UID + ".j", share.getStringExtra("imgName"));
		assertEquals("Halves", share.getStringExtra("title"));
		assertEquals("00:05", share.getStringExtra("duration"));
		assertEquals("Maths", share.getStringExtra("szCategory"));
		assertEquals("Fractions", share.getStringExtra("szSubcategory"));
		assertEquals(lessonEntries(UID), entries(zip, UID));
		// The next Email zips only its own lesson.
		share = email(UID2);
		assertEquals("Thirds", share.getStringExtra("title"));
		assertEquals(lessonEntries(UID2), entries(new File(share.getStringExtra("path")), UID2));
	}

	@Test
	public void rowAdaptersBindTheirItems() throws Exception {
		// A plain activity serves as context for the adapters, and a ListView as the parent each
		// getView receives.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup parent = new ListView(activity);

		ArrayList<CustomClass> subjects = new ArrayList<>(Arrays.asList(new CustomClass("2", "Physics")));
		// Position 0 with no recycled view makes the adapter inflate a new row.
		View row = new CustomBrowseAdapter(activity, R.layout.custom_row_browse, subjects).getView(0, null, parent);
		assertEquals("2", ((TextView) row.findViewById(R.id.txtFile)).getText().toString());
		assertEquals("Physics", ((TextView) row.findViewById(R.id.txtMsg)).getText().toString());

		// A lesson path under edu_name shows its ".j" thumbnail; an imported row gets the "Import" label.
		png(new File(edu, DATE + "/" + UID + "/" + UID + ".j"));
		// The first item's path ends at the lesson's UniqueID; the second, "fresh", has no file on
		// disk.
		ArrayList<CustomRowItem> items = new ArrayList<>(Arrays.asList(
				new CustomRowItem(edu + "/" + DATE + "/" + UID + "/" + UID, "1. Halves", "00:05", "Maths",
						activity.getString(R.string.imported), "", "Asha", "", "", 0, "import"),
				new CustomRowItem("fresh", "2. New", "01:00", "Maths", activity.getString(R.string.browse),
						"", "Asha", "", "", 1, "")));
		CustomBrowseImportAdapter lessons = new CustomBrowseImportAdapter(activity, R.layout.custom_row_browse_import, items);
		row = lessons.getView(0, null, parent);
		assertEquals("Import", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Duration: 00:05", ((TextView) row.findViewById(R.id.txtDuration)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.txtNew)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
		// a recycled row: a missing thumbnail shows the default, an empty duration shows none
		row = lessons.getView(1, row, parent);
		assertEquals("01:00", ((TextView) row.findViewById(R.id.txtDuration)).getText().toString());
		assertEquals("New File", ((TextView) row.findViewById(R.id.txtNew)).getText().toString());
		// getDrawable gives a new instance on each call, so the check compares constant states,
		// which are shared per resource.
		assertSame(activity.getDrawable(R.drawable.default_thumbnail).getConstantState(),
				((ImageView) row.findViewById(R.id.img)).getDrawable().getConstantState());
		// Added to the list after the adapter was built, then shown at position 2 in the same
		// recycled row, checking that an empty duration clears the previous "01:00".
		items.add(new CustomRowItem("gone", "3. Old", "", "Maths", "Algebra", "", "Asha", "", "", 2, ""));
		row = lessons.getView(2, row, parent);
		assertEquals("", ((TextView) row.findViewById(R.id.txtDuration)).getText().toString());

		ArrayList<CustomEmailList> mails = new ArrayList<>(Arrays.asList(
				new CustomEmailList("d4z_1.zip", "2 MB", "Halves", activity.getString(R.string.downloaded), "t.j"),
				new CustomEmailList("d4z_2.zip", "1 MB", "Thirds", "pending", "u.j")));
		CustomEmailDownloadAdapter mail = new CustomEmailDownloadAdapter(activity, R.layout.custom_row_email_download, mails);
		row = mail.getView(0, null, parent);
		// The file text joins name and size as "name (size )", with the space before the closing
		// bracket.
		assertEquals("d4z_1.zip (2 MB )", ((TextView) row.findViewById(R.id.txtFile)).getText().toString());
		assertEquals("Halves", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		// An item whose status is the downloaded string shows the select_next icon, and one with
		// any other status, here "pending", shows download_selected.
		assertSame(activity.getDrawable(R.drawable.select_next).getConstantState(),
				((ImageView) row.findViewById(R.id.imgDwn)).getDrawable().getConstantState());
		row = mail.getView(1, null, parent);
		assertSame(activity.getDrawable(R.drawable.download_selected).getConstantState(),
				((ImageView) row.findViewById(R.id.imgDwn)).getDrawable().getConstantState());

		// The closed spinner shows the name only; drop-down rows show name and count.
		ArrayList<CustomRowChapter> chapters = new ArrayList<>(Arrays.asList(new CustomRowChapter("Fractions", "3",
				"", "", "", "", "", "", "", "", "", 0, "", "")));
		// getView builds the closed spinner's row and getDropDownView builds each open list row;
		// both read the same item.
		CustomImageSpinnerAdapter spinner = new CustomImageSpinnerAdapter(activity, R.layout.custom_spinner_row, chapters);
		row = spinner.getView(0, null, parent);
		assertEquals("Fractions", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.txtFiles).getVisibility());
		row = spinner.getDropDownView(0, null, parent);
		assertEquals("Fractions", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.txtFiles)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtFiles).getVisibility());

		// A tick on the check box is kept in the item and in the adapter's arrays.
		ArrayList<CustomRowChkRecipient> people = new ArrayList<>(Arrays.asList(
				new CustomRowChkRecipient("Ravi", "ravi@example.com", "", true),
				new CustomRowChkRecipient("Mina", "mina@example.com", "", false)));
		// The first person starts selected and the second does not.
		CustomRecipientAdapter recipients = new CustomRecipientAdapter(activity, R.layout.custom_row_recipient, people);
		row = recipients.getView(0, null, parent);
		assertEquals("Ravi", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("ravi@example.com", ((TextView) row.findViewById(R.id.txtEmail)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.chkAdd)).isChecked());
		row = recipients.getView(1, row, parent);
		CheckBox box = row.findViewById(R.id.chkAdd);
		assertEquals("Mina", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertFalse(box.isChecked());
		// Clicking the box on the recycled row must update position 1, not position 0 whose row
		// was reused, while the first item stays selected.
		box.performClick();
		assertTrue(people.get(1).isSelection());
		assertTrue(recipients.posArray[1]);
		assertTrue(recipients.mcheckstates.get(1));
		assertTrue(people.get(0).isSelection());
	}

	@Test
	public void downloadStreamsStoredFile() throws Exception {
		byte[] data = new byte[100000];
		// A fixed seed gives the same 100000 random bytes on every run, so any corruption in
		// transfer fails the comparison.
		new Random(7).nextBytes(data);
		File stored = tmp.newFolder("server");
		Files.write(new File(stored, "d4z_1.zip").toPath(), data);
		// The same stub server serves the files in this folder, here the single zip written above.
		HttpServer server = UploadServer.start(0, stored);
		try {
			CommonFunctions.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// Built the way the app builds its client: the base URL is the local server and Gson
			// converts JSON bodies.
			ApiService api = new Retrofit.Builder().baseUrl(CommonFunctions.serverUrl)
					.addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
			// The full file URL is passed to downloadFilefromUrl; execute runs the call
			// synchronously on the test thread.
			Response<ResponseBody> response = api.downloadFilefromUrl(CommonFunctions.serverUrl + "d4z_1.zip").execute();
			assertTrue(response.isSuccessful());
			// The body is read as a stream to its end and must equal the bytes written above.
			try (InputStream in = response.body().byteStream()) {
				assertArrayEquals(data, in.readAllBytes());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void crashIsLoggedOnceAndHandedOn() throws Exception {
		// The runner's own handler is saved and restored in finally, so later tests do not inherit
		// the crash handler.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		try {
			// Records each throwable passed on to the default handler that was in place before the
			// activities were built.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			// The slide manager installs the handler on every onCreate.
			Bundle b = new Bundle();
			b.putString("szTag", "OptionsActivity");
			// Built twice, so the handler is installed twice; the count checks below show one
			// crash still gives one hand-off and one log entry.
			Robolectric.buildActivity(DocumentBrowseIndexActivity.class, new Intent().putExtras(b)).setup();
			Robolectric.buildActivity(DocumentBrowseIndexActivity.class, new Intent().putExtras(b)).setup();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
			// Existing log text must survive, which shows the crash is appended rather than
			// overwriting the file.
			write(new File(edu, "crash_log.txt"), "earlier crash\n");
			IllegalStateException boom = new IllegalStateException("boom in worker");
			// An unchecked exception thrown on a named thread reaches the default handler on that
			// thread before it ends, so join returns only after handling has finished.
			Thread worker = new Thread(() -> {
				throw boom;
			}, "worker-7");
			worker.start();
			worker.join();
			// Exactly one hand-off, of the same exception object.
			assertEquals(Arrays.asList(boom), handedOn);
			String log = new String(Files.readAllBytes(new File(edu, "crash_log.txt").toPath()), StandardCharsets.UTF_8);
			// Expects the earlier text, then a stamp of 8 digits, an underscore and 6 digits, the
			// thread name, the exception line and at least one stack frame; (?s) lets .* run
			// across lines.
			assertTrue(log, log.matches("(?s)earlier crash\n\\d{8}_\\d{6} worker-7\njava.lang.IllegalStateException: boom in worker\n"
					+ "\tat .*"));
			// A limit of -1 keeps trailing empty pieces, so pieces minus one is the exact number
			// of times the message appears.
			assertEquals(log, 1, log.split("boom in worker", -1).length - 1);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
