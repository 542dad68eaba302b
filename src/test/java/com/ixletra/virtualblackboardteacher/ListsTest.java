/*
 * Builds the lesson storage by hand and tests the list screens over it: by date, by subject, by
 * search and for imports. lesson() appends entries to in-memory buffers for index.xml, each date's
 * pageIndex.xml and the browse index, and writes placeholder lesson files; save() must then write
 * the XML files before a screen starts. Each test reads rows through the adapters, deletes one
 * lesson by long press and confirm, and checks that its entries and folder are gone while the
 * other lessons stay. It then taps a row and checks the extras handed to MainActivity.
 */
package com.ixletra.virtualblackboardteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The lesson lists (by date, by subject, search and imports) over lessons laid out as
 * MainActivity and SelectCategoryActivity leave them: index.xml, each date folder's
 * pageIndex.xml, the lesson folder with its data file, audio and thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ListsTest {
	private final String root = CommonFunctions.edusys_path;
	/**
	 * The buffers collect the XML entries from every lesson() call in one test until save() writes
	 * them.
	 */
	private final StringBuilder index = new StringBuilder(), browse = new StringBuilder();
	/**
	 * One buffer per date folder, holding that folder's Page entries.
	 */
	private final Map<String, StringBuilder> pages = new LinkedHashMap<>();
	/**
	 * Gives each page a num attribute of 1, 2, 3 and so on, in call order.
	 */
	private int count;

	@Before
	public void clean() {
		CommonFunctions.DeleteRecursive(new File(root));
		// Tapping a row sets CommonFunctions.type to "open", so it is reset before each test.
		CommonFunctions.type = "new";
	}

	/** The date list and ComparatorDate: dates in index.xml order 10-11-2023, 05-01-2024, 20-03-2023. */
	@Test
	public void lessonsByDate() throws Exception {
		String fractions = lesson("10-11-2023", "090000", "", "Fractions", "Parts", "Maths", "Algebra", "Bea");
		String circles = lesson("05-01-2024", "101500", "", "Circles", "Area", "Maths", "Geometry", "Bea");
		lesson("20-03-2023", "080000", "", "Poems", "Rhymes", "General", "General", "Al");
		String triangles = lesson("05-01-2024", "111500", "", "Ch. 4 Triangles", "Angles", "Maths", "Geometry", "Al");
		save();
		IndexActivity a = startIndex();
		Spinner spDate = a.findViewById(R.id.spDate);
		ListView list = a.findViewById(R.id.gdList);
		// oldest first across months and years; the newest date is selected
		assertEquals("20-03-2023 1;10-11-2023 1;05-01-2024 2;", rows(spDate));
		assertEquals(2, spDate.getSelectedItemPosition());
		// The count shows the selected date's lessons over the total.
		assertEquals("Lessons: 2/4", text(a, R.id.lblFiles));
		// The rows put the later time first and number down from the row count.
		assertEquals("[2. Ch. 4 Triangles, 1. Circles]", titles(list).toString());

		// Row 1 is Circles; deleting it must remove it from both indexes, the browse index and the
		// disk.
		longPressYes(list, 1);
		assertGone("05-01-2024", circles);
		assertKept("05-01-2024", triangles);
		assertKept("10-11-2023", fractions);
		assertFalse(read(CommonFunctions.browseIndex).contains(circles));
		assertTrue(read(CommonFunctions.browseIndex).contains(triangles));
		assertEquals("20-03-2023 1;10-11-2023 1;05-01-2024 1;", rows(spDate));
		assertEquals("Lessons: 1/3", text(a, R.id.lblFiles));
		assertEquals("[1. Ch. 4 Triangles]", titles(list).toString());

		Bundle b = tap(a, list, 0);
		assertOpens(b, "05-01-2024", triangles, "Ch. 4 Triangles", "Al", "IndexActivity");
		assertEquals("Angles", b.getString("desc"));
		assertEquals("Geometry", b.getString("szSubcategory"));
	}

	/** The subject list, reached by IndexActivity's Category button. */
	@Test
	public void lessonsBySubject() throws Exception {
		write(CommonFunctions.category_path, "<CategoryIndex>"
				+ "<category cno=\"1\" category_name=\"General\"><subcategory sno=\"1\" subcategory_name=\"General\"/></category>"
				+ "<category cno=\"2\" category_name=\"Maths\"><subcategory sno=\"1\" subcategory_name=\"Algebra\"/>"
				+ "<subcategory sno=\"2\" subcategory_name=\"Geometry\"/><subcategory sno=\"3\" subcategory_name=\"Calculus\"/>"
				+ "</category></CategoryIndex>");
		String circles = lesson("05-01-2024", "101500", "", "Circles vs. discs", "Area", "Maths", "Geometry", "Bea");
		lesson("20-03-2023", "080000", "", "Poems", "Rhymes", "General", "General", "Al");
		String fractions = lesson("10-11-2023", "090000", "", "Fractions", "Parts", "Maths", "Algebra", "Al");
		String triangles = lesson("10-11-2023", "093000", "", "Triangles", "Angles", "Maths", "Geometry", "Al");
		save();
		IndexActivity index = startIndex();
		index.findViewById(R.id.imgbtnCategory).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(CategorySortIndexActivity.class.getName(), next.getComponent().getClassName());
		CategorySortIndexActivity a = Robolectric.buildActivity(CategorySortIndexActivity.class, next)
				.setup().visible().get();
		idle();
		Spinner spCategory = a.findViewById(R.id.spCategory), spChapter = a.findViewById(R.id.spSubCategory);
		ListView list = a.findViewById(R.id.gdList);
		// Counts per subject: Maths covers Circles, Fractions and Triangles.
		assertEquals("General 1;Maths 3;", rows(spCategory));
		assertEquals(1, spCategory.getSelectedItemPosition());
		// Calculus has no lessons but is still listed, with a count of 0.
		assertEquals("Algebra 1;Geometry 2;Calculus 0;", rows(spChapter));
		assertEquals(1, spChapter.getSelectedItemPosition());
		assertEquals("[2. Triangles, 1. Circles vs. discs]", titles(list).toString());

		spChapter.setSelection(0);
		assertEquals("[1. Fractions]", titles(list).toString());
		spChapter.setSelection(1);
		assertEquals("[2. Triangles, 1. Circles vs. discs]", titles(list).toString());

		longPressYes(list, 0);
		assertGone("10-11-2023", triangles);
		assertKept("10-11-2023", fractions);
		assertKept("05-01-2024", circles);
		assertFalse(read(CommonFunctions.browseIndex).contains(triangles));
		// the spinners are rebuilt; pick Maths and Geometry again
		spCategory.setSelection(1);
		idle();
		assertEquals("Algebra 1;Geometry 1;Calculus 0;", rows(spChapter));
		spChapter.setSelection(1);
		assertEquals("[1. Circles vs. discs]", titles(list).toString());

		Bundle b = tap(a, list, 0);
		assertOpens(b, "05-01-2024", circles, "Circles vs. discs", "Bea", "CategorySortIndexActivity");
		assertEquals("Maths", b.getString("szCategory"));
	}

	/** Search, reached by IndexActivity's Search button. */
	@Test
	public void search() throws Exception {
		lesson("05-01-2024", "101500", "", "Circles", "Area and radius", "Maths", "Geometry", "Bea");
		lesson("20-03-2023", "080000", "", "Poems", "Rhymes", "General", "General", "Al");
		String drills = lesson("10-11-2023", "090000", "", "Algebra drills, vol. 2", "Equations", "Maths", "Algebra", "Cy");
		String triangles = lesson("10-11-2023", "093000", "", "Triangles", "Angles with ALGEBRA", "Maths", "Geometry", "Al");
		save();
		IndexActivity index = startIndex();
		index.findViewById(R.id.imgbtnSearch).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, next).setup().visible().get();
		ListView list = a.findViewById(R.id.gdList);
		// With the search box empty, all four lessons are shown.
		assertEquals(4, titles(list).size());

		((TextView) a.findViewById(R.id.edtSearch)).setText("aLgEbRa");
		// by caption (Cy) and by description (Al), sorted by author
		assertEquals("[2. Triangles, 1. Algebra drills, vol. 2]", titles(list).toString());
		assertEquals("Search result: 2/4", text(a, R.id.lblFiles));

		longPressYes(list, 0);
		assertGone("10-11-2023", triangles);
		assertKept("10-11-2023", drills);
		assertEquals("[1. Algebra drills, vol. 2]", titles(list).toString());
		// The total drops from 4 to 3 along with the shown count.
		assertEquals("Search result: 1/3", text(a, R.id.lblFiles));

		Bundle b = tap(a, list, 0);
		assertOpens(b, "10-11-2023", drills, "Algebra drills, vol. 2", "Cy", "SearchActivity");
		assertEquals("Equations", b.getString("desc"));
	}

	/** Imports: pages of type "import", started directly (gated). */
	@Test
	public void importedLessons() throws Exception {
		lesson("05-01-2024", "101500", "", "Circles", "Area", "Maths", "Geometry", "Bea");
		String waves = lesson("12-02-2024", "090000", "import", "Waves", "Sea", "Physics", "Sound", "Cy");
		String light = lesson("12-02-2024", "100000", "import", "Light and colour, pt. 1", "Rays", "Physics", "Optics", "Bo");
		save();
		// The import index names entries as "d4z_" followed by the lesson id; the screen lists
		// only pages found there, so Circles is left out.
		write(CommonFunctions.importIndex, "<ImportIndex><file name=\"d4z_" + waves + "\"/><file name=\"d4z_"
				+ light + "\"/></ImportIndex>");
		DataImportActivity a = Robolectric.buildActivity(DataImportActivity.class).setup().visible().get();
		ListView list = a.findViewById(R.id.gdList);
		assertEquals("Imported files: 2/2", text(a, R.id.btnImport));
		// Unlike the date list, imports are numbered up from 1 in index order.
		assertEquals("[1. Waves, 2. Light and colour, pt. 1]", titles(list).toString());

		longPressYes(list, 0);
		assertGone("12-02-2024", waves);
		assertKept("12-02-2024", light);
		// Deleting an import also removes its entry from the import index.
		assertFalse(read(CommonFunctions.importIndex).contains(waves));
		assertTrue(read(CommonFunctions.importIndex).contains(light));
		assertEquals("Imported files: 1/1", text(a, R.id.btnImport));
		assertEquals("[1. Light and colour, pt. 1]", titles(list).toString());

		Bundle b = tap(a, list, 0);
		assertEquals(root + "/12-02-2024/" + light + "/" + light + ".d4z", b.getString("filename"));
		assertEquals("Light and colour, pt. 1", b.getString("szCaption"));
		assertEquals(light, b.getString("szUid"));
		assertEquals("12-02-2024", b.getString("fileDate"));
		assertEquals("DataImportActivity", b.getString("TAG"));
	}

	private IndexActivity startIndex() {
		// The TAG extra names the calling screen, as the home screen sends it.
		Intent intent = new Intent().putExtra("TAG", "OptionsActivity");
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class, intent).setup().visible().get();
		idle();
		return a;
	}

	/** One lesson as recording and Back leave it (MainActivity.saveIndex, createPageIndex). */
	private String lesson(String date, String time, String type, String caption, String desc, String subject,
			String chapter, String author) throws Exception {
		// The id joins the date without dashes to the time: "10-11-2023" with "090000" gives
		// 10112023_090000. The author's id stands in for the phone number and the photo name.
		String uid = date.replace("-", "") + "_" + time, id = "id-" + author;
		StringBuilder page = pages.computeIfAbsent(date, d -> new StringBuilder());
		// The attributes follow what the recorder writes, and assertOpens expects them back in the
		// tap's extras.
		index.append("<page file=\"" + date + "\" num=\"" + ++count + "\" time=\"00:42\" category=\""
				+ subject + "\" cno=\"1\" subcategory=\"" + chapter + "\" sno=\"1\" UniqueID=\"" + uid + "\" type=\""
				+ type + "\" caption=\"" + caption + "\" authorName=\"" + author + "\" authorPhoto=\"" + id
				+ ".j\" emailID=\"" + id + "\" version=\"pro\"><desc>" + desc + "</desc></page>");
		page.append("<Page no=\"1\" name=\"\" caption=\"" + caption + "\" duration=\"00:42\" NoOfSubpages=\"1\""
				+ " UniqueID=\"" + uid + "\" Type=\"\" AuthorPhoto=\"\" Session=\"\" DrawType=\"\" version=\"pro\">"
				+ "<desc>" + desc + "</desc><category cno=\"1\">" + subject + "</category><subcategory sno=\"1\">"
				+ chapter + "</subcategory><subpage Width=\"1280\" Height=\"1024\"><svgName>" + uid
				+ ".d4z</svgName><imageName>" + uid + ".jpg</imageName><audio duration=\"\" language=\"English\">"
				+ uid + ".mp3</audio></subpage></Page>");
		browse.append("<browse UniqueID=\"" + uid + "\"/>");
		// Placeholder data, audio and thumbnail files give the lesson a real folder, whose
		// deletion assertGone checks.
		for (String ext : new String[] { ".d4z", ".3", ".j" })
			write(root + "/" + date + "/" + uid + "/" + uid + ext, "data");
		return uid;
	}

	private void save() throws Exception {
		write(root + "/index.xml", "<PageList>" + index + "</PageList>");
		for (Map.Entry<String, StringBuilder> e : pages.entrySet())
			write(root + "/" + e.getKey() + "/pageIndex.xml", "<PageIndex>" + e.getValue() + "</PageIndex>");
		write(CommonFunctions.browseIndex, "<BrowseIndex>" + browse + "</BrowseIndex>");
	}

	private static void write(String path, String text) throws Exception {
		// Creates the date and lesson folders on first write.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private void assertGone(String date, String uid) throws Exception {
		assertFalse(read(root + "/index.xml").contains(uid));
		assertFalse(read(root + "/" + date + "/pageIndex.xml").contains(uid));
		assertFalse(new File(root + "/" + date + "/" + uid).exists());
	}

	private void assertKept(String date, String uid) throws Exception {
		assertTrue(read(root + "/index.xml").contains(uid));
		assertTrue(read(root + "/" + date + "/pageIndex.xml").contains(uid));
		assertTrue(new File(root + "/" + date + "/" + uid + "/" + uid + ".d4z").exists());
	}

	private void assertOpens(Bundle b, String date, String uid, String caption, String author, String tag) {
		assertEquals(root + "/" + date + "/" + uid + "/" + uid + ".d4z", b.getString("filename"));
		assertEquals(caption, b.getString("szCaption"));
		assertEquals("00:42", b.getString("duration"));
		assertEquals(author, b.getString("authorName"));
		assertEquals("id-" + author + ".j", b.getString("authorPhoto"));
		assertEquals("id-" + author, b.getString("szphoneno"));
		assertEquals(uid, b.getString("szUid"));
		assertEquals(date, b.getString("fileDate"));
		assertEquals(tag, b.getString("TAG"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each spinner entry as its drop-down row shows it: name and count. */
	private static String rows(Spinner spinner) {
		// Idling first lets a pending adapter refresh finish before the rows are read.
		idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// The drop-down row is the view that shows both the name (txtDate) and the count
			// (txtFiles); the subject spinners reuse these ids.
			View row = spinner.getAdapter().getDropDownView(i, null, spinner);
			s.append(((TextView) row.findViewById(R.id.txtDate)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.txtFiles)).getText()).append(';');
		}
		return s.toString();
	}

	private static List<String> titles(ListView list) {
		idle();
		List<String> t = new ArrayList<>();
		// Only laid-out children are read; the few rows in these tests all fit on the screen.
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
		return t;
	}

	private static void longPressYes(ListView list, int pos) {
		// Reading the titles idles the looper, so the rows are laid out before getChildAt.
		titles(list);
		list.getChildAt(pos).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a row; the screen must start MainActivity in "open" mode and finish. */
	private static Bundle tap(Activity a, ListView list, int pos) {
		titles(list);
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// assertSame compares identity, which holds because string literals "open" are interned by
		// the JVM.
		assertSame("open", CommonFunctions.type);
		// The list screen must finish itself after starting the player.
		assertTrue(a.isFinishing());
		return next.getExtras();
	}
}
