/*
 * Robolectric tests that drive the home, user info, settings, help and related screens through
 * their real views in a landscape 1280x800dp configuration. setUp grants the camera, audio and
 * storage permissions, deletes the data folder tree and resets the static CommonFunctions fields,
 * so every test starts as a first run whatever an earlier test left behind. The helpers click a
 * view and then drain the main looper, so posted work, dialog handlers and toasts finish before
 * the assertions. categories() reads the category file back into short strings for comparison.
 * Several tests take the intent one screen started and build the next activity from it, checking a
 * whole flow.
 */
package com.ixletra.virtualblackboardteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Home screen, user info, settings (sampling rate, channel, subjects and chapters), cast, the Pro
 * prompt and help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The data folder is disk state shared between tests; deleting it makes home treat each
		// test as a first start and create the folders and the seeded category file again.
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.edusys_path));
		// These statics outlive any activity, so without this reset a value set in one test would
		// carry into the next.
		CommonFunctions.type = "new";
		CommonFunctions.samplingRate = 0;
		CommonFunctions.channel = 0;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as dialog button handlers and toasts, so
		// their effects can be asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private OptionsActivity home() {
		// setup() drives create, start, resume and visible, so home's first-start checks have run
		// before this returns.
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	/** First start opens UserInfoActivity and makes the data folders; Back asks to exit. */
	@Test
	public void homeFirstStartAndExitPrompt() {
		OptionsActivity home = home();
		// With no name and phone stored, home starts UserInfoActivity for a result with request
		// code 1.
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
		assertTrue(new File(CommonFunctions.edusys_path).isDirectory());
		assertTrue(new File(CommonFunctions.reg_path).isDirectory());

		home.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Exit ?", shadowOf(prompt).getMessage().toString());
		// The negative button keeps home open; only the positive button finishes it.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());

		// a stored name alone is not enough; with both stored home opens nothing
		prefs().edit().putString(app.getString(R.string.user), "Asha").commit();
		// Each home() builds a new activity, so its queue of started intents holds only that
		// activity's own starts.
		assertNotNull(shadowOf(home()).getNextStartedActivityForResult());
		prefs().edit().putString(app.getString(R.string.phoneno), "98450").commit();
		assertNull(shadowOf(home()).getNextStartedActivityForResult());

		// the screen is kept bright only while home is in front
		ActivityController<OptionsActivity> front = Robolectric.buildActivity(OptionsActivity.class).setup();
		// The latest wake lock is the one this home just created; the test checks that stop
		// releases it and resume takes it again.
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		front.pause().stop();
		assertFalse(bright.isHeld());
		front.start().resume();
		assertTrue(bright.isHeld());
		front.pause().stop().destroy();
	}

	/** From home's first start, an empty name is refused; name, phone and photo are stored. */
	@Test
	public void userInfoStoresNameAndPhone() throws Exception {
		// Uses the very intent home started, so the activity sees what it would see on a real
		// first start.
		Intent fromHome = shadowOf(home()).getNextStartedActivityForResult().intent;
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, fromHome).setup().get();
		EditText name = info.findViewById(R.id.edtName);
		EditText phone = info.findViewById(R.id.edtPhone);
		phone.setText("98450");
		// With only the phone filled in, the name check fails first and nothing reaches the
		// preferences.
		click(info, R.id.btnSave);
		assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains(app.getString(R.string.user)));
		assertFalse(prefs().contains(app.getString(R.string.phoneno)));
		assertFalse(info.isFinishing());

		click(info, R.id.btnPhoto);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 8x8 PNG, so BitmapFactory can decode it; bytes that do not decode would give a
		// "Not an image" toast and no photo.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The registered stream is what openInputStream returns for this URI.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the pick as if the chooser had returned it, using the same intent and request
		// code.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		name.setText("Asha");
		click(info, R.id.btnSave);
		assertEquals("Asha", prefs().getString(app.getString(R.string.user), null));
		assertEquals("98450", prefs().getString(app.getString(R.string.phoneno), null));
		// The photo is written only at save, named after the phone value with the .j suffix.
		assertTrue(new File(CommonFunctions.userFolder, "98450.j").length() > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
	}

	/**
	 * Home Info opens Settings; the sampling rate and channel picked are stored and the next
	 * recording's MediaRecorder uses them; the info button opens InfoActivity.
	 */
	@Test
	public void settingsSamplingRateReachesRecorder() {
		prefs().edit().putString(app.getString(R.string.user), "Asha")
				.putString(app.getString(R.string.phoneno), "98450").commit();
		OptionsActivity home = home();
		click(home, R.id.imgbtnInfo);
		Intent toSettings = shadowOf(home).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		click(settings, R.id.btnSampling);
		// Item 5 of the sampling list is 44.1KHz; the preference stores the item index, not the
		// rate.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		idle();
		assertEquals("44.1KHz", ((Button) settings.findViewById(R.id.btnSampling)).getText().toString());
		assertEquals(5, prefs().getInt(app.getString(R.string.sampling), -1));
		click(settings, R.id.btnChannel);
		// Channel item 1 is stored as index 1, and the recorder is later expected to use 2
		// channels for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, prefs().getInt(app.getString(R.string.channel), -1));

		// the next recording: home Capture -> SelectCategory OK -> MainActivity
		home = home();
		click(home, R.id.imgBtnCapture);
		SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		click(select, R.id.btnOk);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ShadowMediaRecorder recorder = shadowOf(main.recorder);
		assertEquals(44100, recorder.getAudioSamplingRate());
		assertEquals(2, recorder.getAudioChannels());
		// The board screen is recording as soon as it has been set up.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

		// stored values are loaded again when Settings opens
		CommonFunctions.samplingRate = 0;
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("44.1KHz", ((Button) settings.findViewById(R.id.btnSampling)).getText().toString());
		assertEquals(5, CommonFunctions.samplingRate);

		click(settings, R.id.btnInfo);
		assertEquals(InfoActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Settings finishes itself when it opens InfoActivity.
		assertTrue(settings.isFinishing());
	}

	/**
	 * Opens the add dialog behind the given button, types the text and presses OK, then returns
	 * the dialog so the caller can check whether it closed.
	 */
	private Dialog addInSettings(SettingsActivity settings, int button, String text) {
		click(settings, button);
		// Because click drained the looper, the latest dialog is the one this button just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtFile)).setText(text);
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
		return dialog;
	}

	/** Lists "cno:name[sno:chapter,...]" for each category of the category file. */
	private static List<String> categories() throws Exception {
		List<String> out = new ArrayList<>();
		NodeList cats = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(CommonFunctions.category_path)).getElementsByTagName("category");
		for (int i = 0; i < cats.getLength(); i++) {
			Element cat = (Element) cats.item(i);
			// e.g. a category with cno 2 named Physics and one chapter 2:General becomes
			// "2:Physics[2:General]" once the loop below and the closing bracket are added.
			StringBuilder s = new StringBuilder(cat.getAttribute("cno") + ":" + cat.getAttribute("category_name") + "[");
			// This searches all descendants, which here are the category's subcategory elements.
			NodeList subs = cat.getElementsByTagName("subcategory");
			for (int j = 0; j < subs.getLength(); j++) {
				Element sub = (Element) subs.item(j);
				s.append(j > 0 ? "," : "").append(sub.getAttribute("sno")).append(':')
						.append(sub.getAttribute("subcategory_name"));
			}
			out.add(s.append(']').toString());
		}
		return out;
	}

	/**
	 * Subjects and chapters, and the category file's numbering: the file is seeded with
	 * General/General; a new subject gets the next cno and its General the next sno of the whole
	 * file; a new chapter gets the next sno of its subject; a repeated subject, in any first-letter
	 * case, and a repeated chapter of the chosen subject are refused, and a chapter may share a
	 * subject's name.
	 */
	@Test
	public void settingsAddsSubjectsAndChapters() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A fresh file holds only the seed entry.
		assertEquals("[1:General[1:General]]", categories().toString());

		Dialog dialog = addInSettings(settings, R.id.btnAddCategory, "physics");
		assertFalse(dialog.isShowing());
		addInSettings(settings, R.id.btnAddCategory, "maths");
		// Names are stored with a capital first letter, and each new subject's General takes the
		// next sno of the whole file: Physics gets 2, Maths 3.
		assertEquals("[1:General[1:General], 2:Physics[2:General], 3:Maths[3:General]]", categories().toString());

		dialog = addInSettings(settings, R.id.btnAddCategory, "physics");
		assertEquals("subject already exists", ShadowToast.getTextOfLatestToast());
		// A refused name keeps the dialog open for another try; Cancel then closes it without
		// writing.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCancel).performClick();
		idle();
		assertEquals(3, categories().size());

		// the spinner shows the new subjects; a chapter goes to the subject chosen there
		Spinner subjects = settings.findViewById(R.id.spCategory);
		assertEquals(3, subjects.getCount());
		// Index 1 is Physics, so the chapters below are added to it.
		subjects.setSelection(1);
		idle();
		addInSettings(settings, R.id.btnAddSubcategory, "optics");
		// A chapter may share its name with the subject Maths.
		addInSettings(settings, R.id.btnAddSubcategory, "Maths");
		dialog = addInSettings(settings, R.id.btnAddSubcategory, "optics");
		assertEquals("chapter already exists", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCancel).performClick();
		// Only Physics gains chapters; Maths keeps its single General.
		assertEquals("[1:General[1:General], 2:Physics[2:General,2:Optics,3:Maths], 3:Maths[3:General]]",
				categories().toString());
	}

	/** With no cast screen installed the Cast button says the device is not supported. */
	@Test
	public void castWithoutCastScreen() {
		// Starting an activity that no app can handle now fails, and home is expected to report
		// that with a toast and start nothing.
		shadowOf(app).checkActivities(true);
		OptionsActivity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		click(home, R.id.imgbtnCast);
		assertEquals("Device not supported for chromecast", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// a system app holding the wifi display screen is started by its class name
		ApplicationInfo system = new ApplicationInfo();
		system.packageName = "com.android.settings";
		// Marked as a system app, as the case under test requires.
		system.flags = ApplicationInfo.FLAG_SYSTEM;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = system.packageName;
		pkg.applicationInfo = system;
		shadowOf(app.getPackageManager()).installPackage(pkg);
		ResolveInfo screen = new ResolveInfo();
		screen.activityInfo = new ActivityInfo();
		screen.activityInfo.packageName = system.packageName;
		screen.activityInfo.name = "com.android.settings.WifiDisplaySettings";
		screen.activityInfo.applicationInfo = system;
		// Makes this screen the one that resolves home's wifi display action.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(OptionsActivity.ACTION_WIFI_DISPLAY_SETTINGS), screen);
		// Turned off so the start is simply recorded and its component can be checked.
		shadowOf(app).checkActivities(false);
		click(home, R.id.imgbtnCast);
		assertEquals("com.android.settings.WifiDisplaySettings",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The Pro buttons only prompt; Yes starts the store link and nothing else. */
	@Test
	public void slideButtonPromptsForStore() {
		OptionsActivity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		click(home, R.id.imgbtnSlide);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Slide maker feature is available"));
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Choosing No starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		click(home, R.id.imgbtnSlide);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// No component is set, so the system picks the app that opens the link.
		assertNull(store.getComponent());
		assertEquals("play.google.com", store.getData().getHost());
		assertEquals("/store/apps/details", store.getData().getPath());
		assertTrue(store.getData().getQueryParameter("id").startsWith("com.ixletra."));
		// Exactly one intent was started.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());

		// the list's Import button prompts the same way; the board's Pause and PDF buttons only say so
		IndexActivity list = Robolectric.buildActivity(IndexActivity.class,
				new Intent(app, IndexActivity.class).putExtra("TAG", "OptionsActivity")).setup().get();
		// The list's Import prompt leads to the same store host when Yes is pressed.
		click(list, R.id.imgbtnImport);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("play.google.com", shadowOf(list).getNextStartedActivity().getData().getHost());
		click(home, R.id.imgBtnCapture);
		SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		click(select, R.id.btnOk);
		MainActivity board = Robolectric.buildActivity(MainActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		click(board, R.id.btnPauseResume);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pause functionality available"));
		click(board, R.id.imgbtnPdf);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Slides functionality available"));
		// Neither board button starts another screen.
		assertNull(shadowOf(board).getNextStartedActivity());
	}

	/** Home Help opens HelpActivity (not the exit prompt), whose WebView loads help.html. */
	@Test
	public void helpShowsHelpPage() throws Exception {
		OptionsActivity home = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		click(home, R.id.imgBtnHelp);
		// No alert dialog was shown, so Help does not open the exit prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent toHelp = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
		WebView web = help.findViewById(R.id.webHelp);
		// The help page is loaded from the packaged assets.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = help.getAssets().open("help.html")) {
			// InputStream.readAllBytes needs Java 9 or later on the test JVM.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html"));
		}
		click(help, R.id.imgbtnBack);
		assertTrue(help.isFinishing());
	}
}
