/*
 * Records a teaching lesson as strokes on a DrawingView together with microphone audio, and
 * replays a saved lesson with a seek bar and a running clock. In new mode, onCreate lays out the
 * files for the lesson in order. It makes a day folder and a lesson folder, appends a Page entry
 * to the day's page index and a page entry to the root index, writes an encrypted .d4z drawing
 * file, then starts the chronometer and the recorder. backFunction ends the lesson: it saves a
 * thumbnail, closing coordinates, canvas size and the chronometer text, stops the recorder and
 * returns to the options screen. In open mode, the Play, Pause and Stop buttons drive
 * DrawingView's player. Send copies the lesson's index entries and files into the zip staging
 * folder and zips them for the share screen.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.ixletra.virtualblackboardteacher.customadapter.CustomSlideDialogAdapter;
import com.ixletra.virtualblackboardteacher.customclass.ClsEncryptDecrypt;
import com.ixletra.virtualblackboardteacher.customclass.CustomColorDialog;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;
import com.ixletra.virtualblackboardteacher.customclass.PointCordinateContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Records a new lesson (drawing plus microphone audio) when CommonFunctions.type is "new", and
 * replays a saved one when it is "open". Many views are static so the static handlers and
 * resetPlaybackViews can reach them; they always hold the views of the most recently created
 * instance.
 */
public class MainActivity extends ComponentActivity
        implements View.OnClickListener {

    static ImageButton btnPause, btnStop, imgbtnSend, imgbtnBack, hide_btn, imgbtnSlidePreview;
    /**
     * filePath holds the saved drawing path passed in as "filename" in open mode. mp3File is the
     * audio path: in new mode it is uidPath plus extensionMp3, and in open mode it is the stem of
     * filePath plus the same suffix.
     */
    static String filePath, mp3File;
    ImageButton btnPauseResume, imgbtnSave;
    SeekBar seekStroke;
    TextView txtWidth;
    /**
     * currPaint, currBg and currBrushSize point at the swatch now shown as pressed. Each click
     * handler swaps the pressed drawable from the old button to the tapped one and then replaces
     * the reference.
     */
    private ImageButton currPaint, currBg, currBrushSize, drawBtn, circleBtn, alphaBtn;
    private static ImageButton bgBtn;
    static EditText edtTitle;
    TextView txtTitle, txtDescription, txtCategory, txtSubCategory, txtTotal, txtSlideNo;
    ImageView img, imgAuthor;
    ImageButton imgbtnEdit, imgbtnBrowse, imgbtnCamera, imgbtnPdf, imgbtnClear,
            imgbtnslideDialog, imgbtnslidePrev, imgbtnslideNext;
    ImageButton btnUndo, btnRedo, imgBtnBg, imgBtnPen;

    /**
     * szUid identifies the opened lesson and is matched against UniqueID attributes in the index
     * files. szsno and szcno come from the extras in new mode and are written into both index
     * files. xmlPath is the slide document index read by readdocumentIndex.
     */
    String uidFolder, szUid, szCategory, szSubcategory, szsno,
            szcno, imgName, documentfolderPath, zipFileName, xmlPath;

    /**
     * Indexed by CommonFunctions.samplingRate in startRecording, so that value must be 0 to 5; any
     * other index throws inside the try there, and the recorder never starts.
     */
    private static int[] output_samplingRate = {8000, 11000, 16000, 22000, 32000, 44100};
    private static int SAMPLING_RATE_PHONE = 8000, SAMPLING_RATE_11 = 11000, SAMPLING_RATE_16 = 16000, SAMPLING_RATE_FM = 22000,
            SAMPLING_RATE_32 = 32000, SAMPLING_RATE_CD = 44100;

    /**
     * startRecording uses CHANNEL_MONO on very old SDKs. On newer ones it uses output_channels
     * indexed by CommonFunctions.channel, where 0 gives mono and 1 gives stereo.
     */
    private int CHANNEL_MONO = 1;
    private int CHANNEL_STEREO = 2;
    private int[] output_channels = {1, 2};

    static RelativeLayout topBarLeft;
    static RelativeLayout relBottom;
    static RelativeLayout relativeMiddle;
    private static DrawingView drawView;
    /**
     * Suffix added to a lesson stem to name its audio file; a stem "/lesson/a" gives
     * "/lesson/a.3".
     */
    String extensionMp3 = ".3";
    String TAG = "MainActivity";
    /**
     * brushFlag remembers whether the brush panel is open, so hiding and showing the toolbars can
     * restore it. playVideoFlag is true from Play until Stop or back, and only then can the pause
     * button resume playback.
     */
    boolean brushFlag = false;
    boolean sliderFlag = false;
    boolean playVideoFlag = false;
    String userName = null;
    String szAuthor = null;
    String email = null;
    /**
     * The ids of the last chosen stroke colour and background, kept so paintClicked and bgClicked
     * can warn about white strokes on the light backgrounds gr4 to gr9.
     */
    int colorId = 0;
    int bgId = 0;
    /**
     * Name of the screen that opened this lesson, read from the "TAG" extra; backFunction compares
     * it with four screen names to pick where to return.
     */
    String szTag = null;

    public static int cnt = 0;

    /**
     * Camera result: TakePicture writes into the URI built by startCameraActivity and reports true
     * when a photo was taken. The file at cameraImg is still checked before it becomes the canvas
     * background, and a missing file only gives a toast.
     */
    ActivityResultLauncher<Uri> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (result) {
                        try {
                            if (new File(cameraImg).exists()) {
                                // The canvas colour is made transparent so that the image set as
                                // background next is not covered by a solid fill.
                                drawView.setBackgroundColor(Color.TRANSPARENT);
                                drawView.setBg(cameraImg);
                            } else {
                                Toast.makeText(MainActivity.this, "not saved", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.toString() + "In photo taken",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    /**
     * Image picker result: GetContent hands back the content Uri of the chosen image.
     * imageSaveToSDCard copies it into the lesson folder and shows it, and any exception it throws
     * is reported as a toast.
     */
    ActivityResultLauncher<String> browseActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    try {
                        imageSaveToSDCard(uri);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString() + "Exception in book xml read",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

    /**
     * Captured once, when the activity is constructed. generateZipEntry strips this prefix from
     * every listed path, and dozip puts it back, so CommonFunctions.zipPath must name the same
     * folder when Send runs.
     */
    String SOURCE_FOLDER = CommonFunctions.zipPath;

    String szAuthorPhoto = null;

    /**
     * extJ is the suffix of every image this screen writes or reads: the thumbnail at uidPath plus
     * ".j", camera shots, copied picks, and the thumbnail next to an opened .d4z.
     */
    String ext = ".jpg";
    String extJ = ".j";

    PowerManager.WakeLock mWakeLock;

    /**
     * True while hide_btn has hidden the toolbars; the next tap on hide_btn shows them again.
     */
    boolean showFlag = false;
    RelativeLayout paintLayout = null;
    RelativeLayout bgColorLayout = null, topLayout = null, bottomBarLeft = null,
            meter = null, relBrushSize = null, relBrushSlider = null, relbottomBrush = null;

    public int progress = 0;

    /**
     * Runs the 100 ms seek bar polling of seekUpdation1 during playback; backFunction removes any
     * pending run before leaving.
     */
    Handler seekHandlerRun = new Handler();


    /**
     * Non-null from startRecording until stopRecording; getAmplitude returns 0 whenever it is
     * null.
     */
    MediaRecorder recorder = null;

    public static boolean recorderFlag;

    String myTime = null;
    String szTitle = null;
    String szDesc = null;
    String xmlpath = null;

    /**
     * szPhoneNo and szDuration come from the open-mode extras; szDuration is shown after " / "
     * next to the running clock and is passed on to the edit and share screens.
     */
    String szPhoneNo = null;
    String szDuration = null;

    String myID;

    String head = null;
    /**
     * path is sdPath/fileDate, the day folder that holds the page index. path1 is path/fileTime,
     * the folder of one lesson, and is set only in new mode. sdPath is the root that holds the
     * main index.
     */
    String path = null;
    String path1 = null;
    String sdPath = CommonFunctions.edusys_path;


    /**
     * In new mode it counts recording time, and its text is stored as the lesson duration and
     * time. In playback it is stopped and restarted around pauses, using timer2 to keep its place.
     */
    static Chronometer timerCounter;

    /**
     * Day stamp taken when the activity is built. Open mode overwrites it from the extras. It
     * names the day folder and fills the "file" attribute of index entries, so readAvailableIndex
     * matches on it.
     */
    String fileDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());// fileinfo
    /**
     * Stamp to the second, used as the lesson folder name, as the file stem and as UniqueID. Two
     * lessons started within the same second would get the same value.
     */
    String fileTime = new SimpleDateFormat("ddMMyyyy_HHmmss")
            .format(Calendar.getInstance().getTime());// fileinfo



    TelephonyManager telephonyManager = null;


    /**
     * Device id persisted in preferences under "myUid" and written as the uniqueId attribute of
     * each new .d4z root. It is static, so it keeps its value across instances.
     */
    static String myUid;
    Bundle bundle = new Bundle();

    /**
     * Playback position in steps of 100 units of mp3Duration, matching the 100 ms polling in
     * seekUpdation1.
     */
    static SeekBar seek1;

    /**
     * The slide dialog and the previous and next arrows act only while slideFlag is true.
     */
    boolean slideFlag = false;

    RelativeLayout relbottomSlide = null;


    /**
     * Slides for the current category and subcategory, filled by readdocumentIndex. Each entry
     * carries the full image path and the thumbnail path.
     */
    ArrayList<CustomRowChapter> imageList = new ArrayList<>();


    /**
     * slideIndex is the position in imageList shown in the preview, and currentSlideNo copies it
     * for the counter text. slideBg decides whether onCreate loads slides at all.
     */
    int slideIndex = 0;
    int currentSlideNo = 0;
    boolean slideBg = false;

    /**
     * Chronometer offset kept while playback is paused. After 5000 ms of playback, getBase minus
     * now is -5000; on resume, setting the base to now plus -5000 makes the clock continue from
     * 0:05.
     */
    long timer2 = 0;
    boolean mp3PlayFlag = false;

    public static WebView webBg;

    /**
     * The layout is set up first, then the code branches on CommonFunctions.type. Open mode reads
     * the lesson's extras and its thumbnail and derives the audio and image paths. New mode builds
     * the folders and index entries, then starts timing and recording. drawView is looked up only
     * after the new-mode block, so the listeners set before that use it only when they fire later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Hides the status and navigation bars; the same flags are set again on resume and on
        // focus change, because the system can show the bars again.
        updateSystemUiVisibility();
        // Initial ids for the white-colour warnings, before the user has picked any swatch.
        colorId = R.id.c10;
        bgId = R.id.gr3;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.mWakeLock = pm.newWakeLock(10, "MainActivity");
            // Held while this screen is in front (released in onPause, taken again in onResume);
            // not reference counted, so one release undoes both acquires.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webBg = findViewById(R.id.webBg);
        webBg.getSettings().setJavaScriptEnabled(true);
        webBg.getSettings().setJavaScriptEnabled(true);

        // The document folder and its index file are where slide images are listed for
        // readdocumentIndex.
        documentfolderPath = CommonFunctions.documentFolder;

        xmlPath = documentfolderPath + File.separator + CommonFunctions.documentIndex;

        imgbtnslideDialog = findViewById(R.id.imgbtnslideDialog);
        imgbtnslideDialog.setOnClickListener(this);


        imgbtnslidePrev = findViewById(R.id.imgbtnslidePrev);
        imgbtnslidePrev.setOnClickListener(this);

        imgbtnslideNext = findViewById(R.id.imgbtnslideNext);
        imgbtnslideNext.setOnClickListener(this);

        imgbtnSlidePreview = findViewById(R.id.imgbtnSlidePreview);
        imgbtnSlidePreview.setOnClickListener(this);


        txtSlideNo = findViewById(R.id.txtSlideNo);
        relbottomSlide = findViewById(R.id.relbottomSlide);



        relBottom = findViewById(R.id.relBottom);

        btnPause = findViewById(R.id.btnPause);
        btnStop = findViewById(R.id.btnStop);
        btnPause.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        relBrushSlider = findViewById(R.id.relBrushSlider);

        seekStroke = findViewById(R.id.seekStroke);

        edtTitle = findViewById(R.id.edtTitle);

        meter = findViewById(R.id.meter);

        imgbtnCamera = findViewById(R.id.imgbtnCamera);
        imgbtnBrowse = findViewById(R.id.imgbtnBrowse);
        imgbtnPdf = findViewById(R.id.imgbtnPdf);

        imgbtnClear = findViewById(R.id.imgbtnClear);

        imgbtnSend = findViewById(R.id.imgbtnSend);
        imgbtnSend.setOnClickListener(this);

        imgbtnBrowse.setOnClickListener(this);
        imgbtnCamera.setOnClickListener(this);
        imgbtnClear.setOnClickListener(this);
        imgbtnPdf.setOnClickListener(this);

        imgbtnSave = findViewById(R.id.imgbtnSave);
        imgbtnSave.setOnClickListener(this);

        btnUndo = findViewById(R.id.btnUndo);
        btnRedo = findViewById(R.id.btnRedo);

        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);

        imgBtnBg = findViewById(R.id.imgBtnBg);
        imgBtnPen = findViewById(R.id.imgBtnPen);

        imgBtnBg.setOnClickListener(this);
        imgBtnPen.setOnClickListener(this);


        btnPauseResume = findViewById(R.id.btnPauseResume);
        btnPauseResume.setOnClickListener(this);
        txtWidth = findViewById(R.id.txtWidth);


        // Uses the stored id if there is one; otherwise a new UUID is made and stored. If reading
        // or writing preferences throws, the fixed fallback id is used for this run only.
        try {
            loadSharedPreferencesForId();
            if (myUid == null) {
                myUid = UUID.randomUUID().toString();
                saveSharedprefrencesId();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            myUid = "102030";
        }

        // Dragging the stroke bar sets the brush width and its label. A progress of 0 is ignored,
        // so the width set last stays above zero. When dragging ends, the preset brush button is
        // shown unpressed, since the width may no longer match it.
        try {
            seekStroke
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                            currBrushSize
                                    .setImageDrawable(getResources().getDrawable(
                                            R.drawable.paint));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            if (progress > 0) {
                                seekBar.setProgress(progress);
                                txtWidth.setText("" + progress);
                                drawView.setBrushSize(progress);

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgbtnBack = findViewById(R.id.imgbtnBack);

        // The back button picture differs by mode because back in new mode also saves the lesson.
        if (CommonFunctions.type == "open") {
            imgbtnBack.setImageResource(R.drawable.backlogo);
        } else if (CommonFunctions.type == "new") {
            imgbtnBack.setImageResource(R.drawable.backlogosave);
        }

        topBarLeft = findViewById(R.id.topBarLeft);
        bottomBarLeft = findViewById(R.id.bottomBarLeft);
        relativeMiddle = findViewById(R.id.relativeMiddle);

        relBrushSize = findViewById(R.id.relBrushSize);
        // The first child of the brush size row starts as the pressed preset.
        currBrushSize = (ImageButton) relBrushSize.getChildAt(0);
        currBrushSize.setImageDrawable(getResources().getDrawable(
                R.drawable.paint_pressed));

        relbottomBrush = findViewById(R.id.relbottomBrush);

        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        txtCategory = findViewById(R.id.txtCategory);
        txtSubCategory = findViewById(R.id.txtSubCategory);

        img = findViewById(R.id.img);

        imgAuthor = findViewById(R.id.imgAuthor);

        imgbtnEdit = findViewById(R.id.imgbtnEdit);
        imgbtnEdit.setOnClickListener(this);
        img.setOnClickListener(this);

        txtTotal = findViewById(R.id.txtTotal);
        imgbtnBack.setOnClickListener(this);

        timerCounter = findViewById(R.id.timerCounter);

        // Loaded before the new-mode block, because saveIndex writes userName and email into the
        // index entry.
        try {
            loadSharedPreferencesForInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Open mode requires the extras: no try surrounds this block, so a missing bundle or
        // "filename" stops onCreate with an exception. Editing tools are hidden and the info panel
        // is shown.
        if (CommonFunctions.type == "open") {
            relbottomBrush.setVisibility(View.GONE);
            btnPauseResume.setVisibility(View.GONE);
            relativeMiddle.setVisibility(View.VISIBLE);
            bundle = getIntent().getExtras();
            szTitle = bundle.getString("szCaption");
            szCategory = bundle.getString("szCategory");
            szSubcategory = bundle.getString("szSubcategory");
            szAuthor = bundle.getString("authorName");
            szAuthorPhoto = bundle.getString("authorPhoto");
            szPhoneNo = bundle.getString("szphoneno");

            String desc = bundle.getString("desc");
            szTag = bundle.getString("TAG");

            txtTitle.setText(szTitle);
            txtCategory.setText(szCategory);
            txtSubCategory.setText(szSubcategory);
            txtDescription.setText(desc);

            fileDate = bundle.getString("fileDate");
            szDuration = bundle.getString("duration");

            bottomBarLeft.setVisibility(View.VISIBLE);

            filePath = bundle.getString("filename");


            // split takes a regular expression, so its dot matches any character. For
            // "/x/lesson.d4z" the first part is "/x/lesson", and the thumbnail is read from
            // "/x/lesson.j".
            String[] nameimg1 = filePath.split(".d4z");

            try {

                Bitmap bmp = BitmapFactory.decodeFile(nameimg1[0]+ extJ);
                img.setImageBitmap(bmp);
                if (szAuthorPhoto != null) {
                    // Author photos are looked up by file name in the user folder; a missing file
                    // leaves the default image.
                    File authorPhoto = new File(CommonFunctions.userFolder + File.separator + szAuthorPhoto);
                    if (authorPhoto.exists()) {
                        Bitmap bmp1 = BitmapFactory.decodeFile(authorPhoto.getPath());
                        imgAuthor.setImageBitmap(bmp1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            szUid = bundle.getString("szUid");

            // Name of the archive that Send writes into zipFolder and hands to the share screen.
            zipFileName = "d4z_" + szUid + CommonFunctions.zipExtension;

            txtTotal.setVisibility(View.VISIBLE);
            txtTotal.setText(" / " + szDuration);
        }

        // Any edit of the title shows the Save button; the Save click hides it again.
        edtTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                imgbtnSave.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        hide_btn = findViewById(R.id.hide_btn);
        hide_btn.setOnClickListener(this);

        seek1 = findViewById(R.id.seek1);

        // The extras are read again for both modes. If there are none, the exception is logged and
        // the category, title and description stay null, which new mode then writes into the index
        // files.
        try {
            bundle = getIntent().getExtras();
            szCategory = bundle.getString("szCategory");
            szSubcategory = bundle.getString("szSubcategory");
            szTitle = bundle.getString("szCaption");
            szDesc = bundle.getString("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Derives the thumbnail and audio paths from filePath. Without ".d4z", the split is on
            // a literal dot and keeps the text before the first one, so "/x/a.b" gives the stem
            // "/x/a", and imgName gets no ".j" suffix.
            if (CommonFunctions.type == "open") {
                if (filePath.contains(".d4z")) {
                    String[] nameimg = filePath.split(".d4z");
                    imgName = nameimg[0] + "" + extJ;
                    mp3File = nameimg[0] + extensionMp3;
                } else {
                    String[] nameimg = filePath.split("\\.");
                    imgName = nameimg[0];
                    mp3File = nameimg[0] + extensionMp3;
                }
                btnRedo.setVisibility(View.GONE);
                btnUndo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "passing audio file" + e.toString(), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }

        /*creating folder*/
        path = sdPath + File.separator + fileDate;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // The order matters. createPageIndex runs before saveIndex and replaces a null title
            // with "Untitled" plus the page number, so both indexes get the same caption. If
            // create_d4z_data_xml_file throws, the timer and recorder below are skipped, because
            // they share this try.
            if (CommonFunctions.type == "new") {
                relBottom.setVisibility(View.GONE);
                meter.setVisibility(View.VISIBLE);
                topBarLeft.setVisibility(View.VISIBLE);
                relativeMiddle.setVisibility(View.GONE);
                bundle = getIntent().getExtras();
                szsno = bundle.getString("sno");
                szcno = bundle.getString("cno");
                path1 = path + File.separator + fileTime;
                File file1 = new File(path1);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                try {
                    createPageIndex();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveIndex();
                xmlpath = path1 + File.separator + fileTime
                        + ".d4z";
                // Shared with backFunction and PointCordinateContainer, which write coordinates,
                // canvas size and the thumbnail at these paths.
                CommonFunctions.fileName = xmlpath;
                CommonFunctions.uidPath = path1 + File.separator + fileTime;
                mp3File = CommonFunctions.uidPath + extensionMp3;
                create_d4z_data_xml_file();
                timerCounter.start();
                startRecording(MainActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawView = (DrawingView) findViewById(R.id.drawing);

        paintLayout = (RelativeLayout) findViewById(R.id.paint_colors);
        // Child 8 of the colour row and child 3 of the background row start as the pressed
        // swatches.
        currPaint = (ImageButton) paintLayout.getChildAt(8);
        currPaint.setImageDrawable(getResources().getDrawable(
                R.drawable.paint_pressed));

        bgColorLayout = (RelativeLayout) findViewById(R.id.bgColor);
        currBg = (ImageButton) bgColorLayout.getChildAt(3);
        currBg.setImageDrawable(getResources().getDrawable(
                R.drawable.paint_pressed));

        topLayout = (RelativeLayout) findViewById(R.id.topBar);

        drawBtn = (ImageButton) findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        circleBtn = (ImageButton) findViewById(R.id.circle_btn);
        circleBtn.setOnClickListener(this);

        circleBtn.setVisibility(View.INVISIBLE);
        alphaBtn = (ImageButton) findViewById(R.id.alpha_btn);
        alphaBtn.setOnClickListener(this);

        drawView.setBrushSize(3);

        bgBtn = (ImageButton) findViewById(R.id.bg_btn);
        bgBtn.setOnClickListener(this);
        // In playback all drawing and toolbar panels are hidden, leaving the info panel and its
        // Play button.
        if (CommonFunctions.type == "open") {
            relativeMiddle.setVisibility(View.VISIBLE);
            relBrushSlider.setVisibility(View.GONE);
            bgColorLayout.setVisibility(View.GONE);
            paintLayout.setVisibility(View.GONE);
            hide_btn.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.GONE);
        } else {
            relativeMiddle.setVisibility(View.INVISIBLE);
        }

        // Slides load only when slideBg is set. The first slide is shown in the preview and the
        // counter reads "1 / N".
        if (CommonFunctions.type == "new") {
            if (slideBg) {
                try {
                    readdocumentIndex();
                    if (imageList.size() > 0) {
                        slideIndex = 0;
                        currentSlideNo = 0;
                        prevNextSlideFunction();
                        txtSlideNo.setText((slideIndex + 1) + " / "
                                + imageList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWakeLock.acquire();
        updateSystemUiVisibility();
    }

    @Override
    public void onPause() {
        mWakeLock.release();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSystemUiVisibility();
    }

    /**
     * LAYOUT flags keep the content laid out as if the bars were hidden, and IMMERSIVE_STICKY lets
     * a swipe show the bars for a moment without dropping the hidden state.
     */
    public void updateSystemUiVisibility() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * The photo is named by the current second inside the lesson folder path1, which is set only
     * in new mode. The FileProvider URI lets the camera app write to that private path, and the
     * launcher's callback reads the same cameraImg afterwards.
     */
    private void startCameraActivity() {

        pathToImage = getCurrentTime();
        cameraImg = path1
                + File.separator + pathToImage + extJ;
        try {
            Uri photoURI = FileProvider.getUriForFile(MainActivity.this,
                    "com.ixletra.virtualblackboardpro.fileprovider",
                    new File(cameraImg));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            someActivityResultLauncher.launch(photoURI);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pathToImage is set before the picker opens because imageSaveToSDCard names the copied file
     * from it.
     */
    private void browseDirectory() {
        pathToImage = getCurrentTime();
        browseActivityResultLauncher.launch("image/*");
    }

    /**
     * Stores CommonFunctions.lastIndex under the key named by CommonFunctions.prevIndex; commit
     * writes synchronously before backFunction moves on.
     */
    public void saveSharedpreferences() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this).edit();
        editor.putInt(CommonFunctions.prevIndex, CommonFunctions.lastIndex);
        editor.commit();
    }

    public void saveSharedprefrencesId() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this).edit();
        editor.putString("myUid", myUid);
        editor.commit();
    }

    /**
     * Only overwrites myUid when the key exists; otherwise the static field keeps whatever it
     * already held, which is null on first run.
     */
    public void loadSharedPreferencesForId() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        if (sharedPreferences.contains("myUid")) {
            myUid = sharedPreferences.getString("myUid", null);
        }

    }

    /**
     * Reads the "_data" column of the first row for the given Uri and closes the cursor in all
     * cases. A null cursor or a missing column throws to the caller.
     */
    public String getPath(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The picked content is resolved to a file path, copied with one channel transfer of the whole
     * file into the lesson folder as pathToImage plus ".j", and the copy becomes the canvas
     * background. Any failure is only logged, and the background stays as it was.
     */
    public void imageSaveToSDCard(Uri data) {
        String imgName = pathToImage + extJ;
        String imgPath = path1 + File.separator
                + imgName;
        File sd = new File(imgPath);

        String realPath = FileUtils.getPath(this, data);
        FileChannel src = null;
        try {
            src = new FileInputStream(realPath).getChannel();
            FileChannel dst = new FileOutputStream(sd).getChannel();
            dst.transferFrom(src, 0, src.size());

            if (dst != null)
                dst.close();
            if (src != null) {
                src.close();
            }

            drawView.setBackgroundColor(Color.TRANSPARENT);
            drawView.setBg(imgPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the lesson's .d4z drawing file. An svg root is created and encrypted. It is then
     * decrypted to a string for DOM parsing, given the device id and a default background entry,
     * saved, given the default selection and empty event containers, saved again, and finally
     * encrypted. The final encryptFile comes after the last saveXML, so the stored file ends as
     * encryptFile leaves it.
     */
    public void create_d4z_data_xml_file() throws Exception {

        CommonFunctions.createXmlwithDOM(xmlpath, "svg");
        try {
            ClsEncryptDecrypt.encryptFile(xmlpath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file was just encrypted, so its text is recovered through decrypt before the DOM
        // parser can read it.
        String stringXML = ClsEncryptDecrypt.decrypt(xmlpath);

        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder();
        InputSource inputSource = new InputSource(new StringReader(stringXML));
        Document doc = docBuilder.parse(inputSource);
        Element rootElement = doc.getDocumentElement();

        // The document root is the svg element created above, so item 0 is the root itself.
        NodeList nodeListSvgTag = doc
                .getElementsByTagName("svg");
        Element svgTag = (Element) nodeListSvgTag.item(0);
        // uniqueAttr
        Attr uniqueAttr = doc.createAttribute("uniqueId");
        uniqueAttr.setValue(myUid);
        svgTag.setAttributeNode(uniqueAttr);

        // bgColorImgClipArt
        Element bgColorImgClipArt = doc
                .createElement("bgColorImgClipArt");

        /*default bg starts */

        // bgImgTag
        Element bgImgTag = doc.createElement("bgImg");
        // idAttr
        Attr idAttr = doc.createAttribute("id");
        idAttr.setValue("1");
        bgImgTag.setAttributeNode(idAttr);

        // nameAttr
        Attr nameAttr = doc.createAttribute("name");
        nameAttr.setValue("1");
        bgImgTag.setAttributeNode(nameAttr);

        // actionAttr
        Attr actionAttr = doc.createAttribute("action");
        actionAttr.setValue("add");
        bgImgTag.setAttributeNode(actionAttr);

        // xAttr
        Attr xAttr = doc.createAttribute("x");
        xAttr.setValue("0");
        bgImgTag.setAttributeNode(xAttr);

        // yAttr
        Attr yAttr = doc.createAttribute("y");
        yAttr.setValue("0");
        bgImgTag.setAttributeNode(yAttr);

        // widthAttr
        Attr widthAttr = doc.createAttribute("width");
        widthAttr.setValue("1281");
        bgImgTag.setAttributeNode(widthAttr);

        // heightAttr
        Attr heightAttr = doc.createAttribute("height");
        heightAttr.setValue("1025");
        bgImgTag.setAttributeNode(heightAttr);

        // timerAttr
        Attr timerAttr = doc.createAttribute("timer");
        timerAttr.setValue("0");
        bgImgTag.setAttributeNode(timerAttr);

        // xlinkAttr
        Attr xlinkAttr = doc.createAttribute("xlink");
        xlinkAttr.setValue("4.png");
        bgImgTag.setAttributeNode(xlinkAttr);

        // bgImageAlphAttr
        Attr bgImageAlphAttr = doc.createAttribute("bgImageAlpha");
        bgImageAlphAttr.setValue("1");
        bgImgTag.setAttributeNode(bgImageAlphAttr);

        // bgColorAttr
        Attr bgColorAttr = doc.createAttribute("bgColor");
        bgColorAttr.setValue("#252b31");
        bgImgTag.setAttributeNode(bgColorAttr);

        // bgColorAlphaAttr
        Attr bgColorAlphaAttr = doc.createAttribute("bgColorAlpha");
        bgColorAlphaAttr.setValue("1");
        bgImgTag.setAttributeNode(bgColorAlphaAttr);

        /* default bg ends */

        bgColorImgClipArt.appendChild(bgImgTag);
        rootElement.appendChild(bgColorImgClipArt);

        // The first save writes the document with the background entry; the rest of the structure
        // is added to the same in-memory document and saved again below.
        CommonFunctions.saveXML(xmlpath, doc);

        // / selTag
        Element selTag = doc.createElement("sel");

        // / selection
        Element selection = doc.createElement("selection");
        Attr idAttrSelection = doc.createAttribute("id");
        idAttrSelection.setValue("1");
        selection.setAttributeNode(idAttrSelection);
        Attr objAttrSelection = doc.createAttribute("obj");
        objAttrSelection.setValue("mcDefaultColor");
        selection.setAttributeNode(objAttrSelection);
        Attr regStrAttr = doc.createAttribute("RegStr");
        regStrAttr.setValue("p01");
        selection.setAttributeNode(regStrAttr);

        selTag.appendChild(selection);

        // / selection
        Element selection2 = doc.createElement("selection");
        Attr idAttrSelection2 = doc.createAttribute("id");
        idAttrSelection2.setValue("2");
        selection2.setAttributeNode(idAttrSelection2);
        Attr objAttrSelection2 = doc.createAttribute("obj");
        objAttrSelection2.setValue("mcpaperdefault");
        selection2.setAttributeNode(objAttrSelection2);
        Attr regStrAttr2 = doc.createAttribute("RegStr");
        regStrAttr2.setValue("b1");
        selection2.setAttributeNode(regStrAttr2);
        Attr timeAttr2 = doc.createAttribute("time");
        timeAttr2.setValue("0");
        selection2.setAttributeNode(timeAttr2);

        selTag.appendChild(selection2);

        rootElement.appendChild(selTag);

        // Each of these containers is created empty; none is filled in this method.
        Element bgImgAlphaTag = doc.createElement("bgImgAlpha");
        rootElement.appendChild(bgImgAlphaTag);

        Element plateMoveTag = doc.createElement("plateMove");
        rootElement.appendChild(plateMoveTag);

        Element objectMove = doc.createElement("objectMove");
        rootElement.appendChild(objectMove);

        Element textFieldEditTag = doc.createElement("textFieldEdit");
        rootElement.appendChild(textFieldEditTag);

        Element delObjTag = doc.createElement("delObj");
        rootElement.appendChild(delObjTag);

        Element addObjTag = doc.createElement("addObj");
        rootElement.appendChild(addObjTag);

        Element textFormatStrTag = doc.createElement("TextFormatStr");
        rootElement.appendChild(textFormatStrTag);

        CommonFunctions.saveXML(xmlpath, doc);


        // An encryption failure here is only logged, so onCreate goes on to start the timer and
        // recorder.
        try {
            ClsEncryptDecrypt.encryptFile(xmlpath);
        } catch (Exception e) {
            Log.e("exception in encryption", e.toString());
            e.printStackTrace();

        }
    }

    /**
     * The tapped swatch's tag holds the colour string passed to setColor. The eraser is turned off
     * first. Tapping the already pressed swatch does nothing. Choosing c12 while a background from
     * gr4 to gr9 is active shows a warning, but the colour is applied anyway.
     */
    public void paintClicked(View view) {
        drawView.setErase(false);
        if (view != currPaint) {
            currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
            ImageButton imgView = (ImageButton) view;
            String color = view.getTag().toString();
            drawView.setColor(color);
            colorId = view.getId();
            if (view.getId() == R.id.c12 && (bgId == R.id.gr4 || bgId == R.id.gr5 || bgId == R.id.gr6
                    || bgId == R.id.gr7 || bgId == R.id.gr8 || bgId == R.id.gr9)) {
                Toast.makeText(getApplicationContext(),
                        "Don't use white color because background has white color.",
                        Toast.LENGTH_LONG).show();
            }
            currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
            currPaint = (ImageButton) view;
            // Swatch c1 uses its own pressed drawable; every other swatch shares paint_pressed.
            if (view.getId() == R.id.c1) {
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed1));
            } else {
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
            }


        }
    }

    /**
     * The tag is read once as a float for the brush and once as an int for the stroke bar. A tag
     * such as "2.5" sets the brush and label, then parseInt throws. The highlight stays on the old
     * button, with the error caught below.
     */
    public void brushClicked(View view) {
        if (view != currBrushSize) {
            ImageButton imgView = (ImageButton) view;
            String tag = view.getTag().toString();
            float minBrush = Float.parseFloat(tag);
            try {
                currBrushSize.setImageDrawable(getResources().getDrawable(R.drawable.paint));
                drawView.setBrushSize(minBrush);
                txtWidth.setText("" + minBrush);

                seekStroke.setProgress(Integer.parseInt(view
                        .getTag().toString()));


                currBrushSize = (ImageButton) view;
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tapped view's tag is the background name passed to setBg. color1 is reset to white
     * first, while the colour dialog for backgrounds sets color1 and then calls setBg with a fixed
     * name. The white-stroke warning mirrors the one in paintClicked.
     */
    public void bgClicked(View view) {
        drawView.setErase(false);
        if (view != currBg) {
            ImageButton imgView = (ImageButton) view;
            String name = view.getTag().toString();
            try {
                currBg.setImageDrawable(getResources().getDrawable(R.drawable.paint));
                bgId = view.getId();
                if ((view.getId() == R.id.gr4 || view.getId() == R.id.gr5
                        || view.getId() == R.id.gr6
                        || view.getId() == R.id.gr7
                        || view.getId() == R.id.gr8
                        || view.getId() == R.id.gr9)
                        && colorId == R.id.c12) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Don't use white color because background has white color.",
                            Toast.LENGTH_LONG).show();
                }
                drawView.color1 = Color.parseColor("#ffffff");
                drawView.setBg(name);

            } catch (Exception e) {
                e.printStackTrace();
            }
            currBg.setImageDrawable(getResources().getDrawable(R.drawable.paint));
            currBg = (ImageButton) view;
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));

        }
    }

    /**
     * The first two checks are separate ifs, and everything from imgBtnBg on is a single else-if
     * chain keyed on the view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPauseResume) {
            Toast.makeText(this, "Pause functionality available in Virtual Blackboard Pro App", Toast.LENGTH_SHORT).show();
        }
        // While the player runs, the clock offset is saved, the clock stops and pauseFlag is set
        // for DrawingView. Otherwise playback resumes only after Play has been pressed in this
        // session.
        if (view.getId() == R.id.btnPause) {

            if (drawView.mPlayer.isPlaying()) {

                if (drawView.mPlayer != null) {
                    timer2 = timerCounter.getBase() - SystemClock.elapsedRealtime();
                    btnPause.setImageResource(R.drawable.v_play);
                    timerCounter.stop();
                    drawView.pauseFlag = true;
                }

            } else {
                if (playVideoFlag) {
                    btnPause.setImageResource(R.drawable.v_pause);
                    drawView.pauseFlag = false;
                    drawView.completeMp3 = false;

                    // Restores the clock from the saved offset and restarts the seek updates from
                    // the audio path.
                    timerCounter.setBase(SystemClock.elapsedRealtime() + timer2);
                    timerCounter.start();
                    drawView.mPlayer.start();

                    try {
                        drawView.seekUpdation(mp3File);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // The player is stopped and then reset, so it must be initialised again before the next
        // play. resetPlaybackViews then restores the opened-page layout.
        if (view.getId() == R.id.btnStop) {
            relBottom.setVisibility(View.INVISIBLE);

            drawView.mPlayer.stop();
            drawView.drawmp3Flag = true;
            // Clearing playVideoFlag keeps the pause button from resuming until Play is pressed
            // again.
            playVideoFlag = false;
            drawView.mPlayer.reset();
            drawView.completeMp3 = true;
            try {
                resetPlaybackViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The chosen colour goes into color1 and is applied through setBg with the fixed name
        // "a.jpg".
        if (view.getId() == R.id.imgBtnBg) {

            CustomColorDialog colorDialog = new CustomColorDialog(
                    MainActivity.this, Color.parseColor("#252b31"),
                    "Background");
            colorDialog
                    .setOnColorChangedListener(new CustomColorDialog.OnColorChangedListener() {

                        @Override
                        public void onColorChanged(int color) {

                            drawView.color1 = color;
                            try {
                                drawView.setBg("a.jpg");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
            colorDialog.show();

        } else if (view.getId() == R.id.imgBtnPen) {

            CustomColorDialog colorDialog = new CustomColorDialog(
                    MainActivity.this, drawView.paintColor, "Stroke");
            colorDialog
                    .setOnColorChangedListener(new CustomColorDialog.OnColorChangedListener() {

                        @Override
                        public void onColorChanged(int color) {

                            // Masking drops the alpha byte before formatting, so 0xFF336699
                            // becomes "#336699".
                            String name = String.format("#%06X",
                                    (0xFFFFFF & color));
                            drawView.setColor(name);

                        }
                    });
            colorDialog.show();

        } else if (view.getId() == R.id.imgbtnEdit) {
            Bundle bundle = new Bundle();
            bundle.putString("szCaption", szTitle);
            bundle.putString("desc", szDesc);
            String indexData = sdPath + File.separator
                    + CommonFunctions.indexXml;
            bundle.putString("index", indexData);
            String pageIndexData = path + File.separator
                    + CommonFunctions.pageIndexXml;
            bundle.putString("pageindex", pageIndexData);

            bundle.putString("imgName", imgName);

            bundle.putString("szCategory", szCategory);
            bundle.putString("szSubcategory", szSubcategory);
            bundle.putString("szUid", szUid);
            bundle.putString("TAG", szTag);
            bundle.putString("fileDate", fileDate);
            bundle.putString("duration", szDuration);
            bundle.putString("filename", filePath);
            bundle.putString("author", szAuthor);
            bundle.putString("authorPhoto", szAuthorPhoto);
            bundle.putString("szphoneno", szPhoneNo);
            Intent editIntent = new Intent(MainActivity.this,
                    EditTitleInfoActivity.class);
            editIntent.putExtras(bundle);
            startActivity(editIntent);
            finish();

        } else if (view.getId() == R.id.btnUndo) {
            System.out.println("undo function called");
            drawView.onClickUndo();
        } else if (view.getId() == R.id.btnRedo) {
            drawView.onClickRedo();
        } else if (view.getId() == R.id.imgbtnBack) {
            backFunction();
        } else if (view.getId() == R.id.imgbtnslideDialog) {
            if (slideFlag) {
                if (imageList.size() > 0) {
                    slideDialog();
                } else {
                    imgbtnslidePrev.setEnabled(false);
                    imgbtnslideNext.setEnabled(false);
                    Toast.makeText(MainActivity.this, "No slides present", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (view.getId() == R.id.imgbtnPdf) {
            try {
                Toast.makeText(this, "Slides functionality available in Virtual Blackboard Pro App", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.imgbtnSlidePreview) {
            // The slide file is copied into the lesson folder under its own name, unless a copy is
            // already there, and that copy becomes the background. For "/docs/s/one.png" the copy
            // is path1/one.png. The separator is escaped because split takes a regex.
            if (imageList.size() > 0) {
                String url = imageList.get(slideIndex).getImg();
                File imgFile = new File(url);
                String str[] = url.split("\\" + File.separator);
                String savedFile = str[str.length - 1];
                File dst = new File(path1 + File.separator + savedFile);

                try {
                    if (!dst.exists()) {
                        copyFolder(imgFile, dst);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    drawView.setBackgroundColor(Color.TRANSPARENT);
                    drawView.setBg(dst.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MainActivity.this, "No slides available",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.imgbtnslideNext) {
            // Moves forward only while a later slide exists: with 3 slides, index 2 is the last,
            // and Next does nothing there.
            if (slideIndex >= 0 && slideIndex < imageList.size() - 1) {
                if (slideFlag) {
                    slideIndex = slideIndex + 1;
                    currentSlideNo = slideIndex;
                    prevNextSlideFunction();
                    txtSlideNo.setText((currentSlideNo + 1) + " / "
                            + imageList.size());

                }
            }
        } else if (view.getId() == R.id.imgbtnslidePrev) {
            if (slideIndex > 0) {
                if (slideFlag) {
                    slideIndex = slideIndex - 1;
                    currentSlideNo = slideIndex;
                    prevNextSlideFunction();
                    txtSlideNo.setText((currentSlideNo + 1) + " / "
                            + imageList.size());

                }
            }
        } else if (view.getId() == R.id.imgbtnSend) {
            try {
                // The index is read first because fetchIndex is what creates the zipPath folder,
                // emptied first so that only this lesson is zipped. The page index, thumbnails and
                // author photo are then staged under it before the tree is listed and zipped.
                deleteDirectory(new File(CommonFunctions.zipPath));
                // readAvailableIndex goes first so fetchIndex finds the freshly deleted folder
                // missing and recreates it with the index entry. An existing archive of the same
                // name is reused as is.
                readAvailableIndex();
                readAvailablePageIndex();
                generateFileList(new File(CommonFunctions.zipPath));
                File zipFile = new File(CommonFunctions.zipFolder + File.separator + zipFileName);
                if (!zipFile.exists()) {
                    dozip(CommonFunctions.zipFolder + File.separator + zipFileName);
                }

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", CommonFunctions.zipFolder + File.separator + zipFileName);
                    bundle.putString("filename", zipFileName);
                    bundle.putString("imgName",
                            imgName);
                    bundle.putString("szSubcategory", szSubcategory);
                    bundle.putString("szCategory", szCategory);
                    bundle.putString("title", szTitle);
                    bundle.putString("duration", szDuration);
                    // The screen's own TAG is sent, not szTag, so the share screen sees this
                    // activity as the caller.
                    bundle.putString("TAG", TAG);

                    Intent intentShare = new Intent(MainActivity.this,
                            ShareFileActivity.class);
                    intentShare.putExtras(bundle);
                    startActivity(intentShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.imgbtnCamera) {
            try {
                startCameraActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.imgbtnBrowse) {
            try {
                browseDirectory();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.imgbtnClear) {
            try {
                // Resetting to "box.png" replaces any photo, pick or slide background.
                drawView.setBg("box.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.draw_btn) {
            // Opening the brush panel also hides the slide panel, so only one of the two bottom
            // panels shows at a time.
            if (brushFlag) {
                brushFlag = false;
                relbottomBrush.setVisibility(View.INVISIBLE);
            } else if (brushFlag == false) {
                brushFlag = true;
                relbottomBrush.setVisibility(View.VISIBLE);
                relbottomSlide.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.imgbtnSave) {
            try {
                imgbtnSave.setVisibility(View.GONE);
                // updatePageIndex copies the edited title into szTitle when it finds the page, so
                // it must run before updateIndex, which writes szTitle to the root index.
                updatePageIndex();

                updateIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.bg_btn) {
            // Play acts only in open mode. The player is loaded with the audio and the seek bar
            // gets one step per 100 units of mp3Duration, so 65000 gives 650 steps. Then 100 ms
            // polling starts. A replay clears the canvas and restarts the clock through
            // mtimerHandler; a first play calls setDrawing with the drawing and audio paths.
            if (CommonFunctions.type == "open") {
                try {
                    hide_btn.setVisibility(View.VISIBLE);
                    relBottom.setVisibility(View.VISIBLE);
                    topBarLeft.setVisibility(View.VISIBLE);
                    imgbtnBack.setVisibility(View.VISIBLE);
                    timerCounter.setVisibility(View.VISIBLE);
                    edtTitle.setVisibility(View.GONE);
                    drawView.completeMp3 = false;
                    playVideoFlag = true;
                    imgbtnSave.setVisibility(View.GONE);
                    drawView.initmp3(mp3File);
                    seek1.setMax(drawView.mp3Duration / 100);
                    drawView.myTimer = 0;
                    seekUpdation1();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommonFunctions.replayFlag) {

                    drawView.pauseFlag = false;
                    drawView.clearCanvas();
                    try {
                        drawView.seekUpdation(filePath);
                        mtimerHandler.obtainMessage(1).sendToTarget();
                        drawView.drawmp3Flag = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                relativeMiddle.setVisibility(View.INVISIBLE);

                if (!CommonFunctions.replayFlag) {

                    try {
                        drawView.setDrawing(filePath, mp3File);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } else if (view.getId() == R.id.alpha_btn) {
            drawView.setAlphaPaint();
        } else if (view.getId() == R.id.circle_btn) {
            // the circle tool is hidden and has no action
        } else if (view.getId() == R.id.hide_btn) {
            // In new mode every drawing toolbar is toggled, and when the toolbars come back the
            // brush panel reappears only if it was open before. In open mode only the playback bar
            // and back button are toggled.
            if (CommonFunctions.type == "new") {
                if (!showFlag) {
                    hide_btn.setImageResource(R.drawable.hide2);
                    paintLayout.setVisibility(View.INVISIBLE);
                    bgColorLayout.setVisibility(View.INVISIBLE);
                    topLayout.setVisibility(View.INVISIBLE);
                    relbottomBrush.setVisibility(View.INVISIBLE);
                    topBarLeft.setVisibility(View.INVISIBLE);
                    imgbtnBack.setVisibility(View.INVISIBLE);
                    showFlag = true;
                } else if (showFlag) {
                    hide_btn.setImageResource(R.drawable.hide);
                    paintLayout.setVisibility(View.VISIBLE);
                    bgColorLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    topBarLeft.setVisibility(View.VISIBLE);
                    imgbtnBack.setVisibility(View.VISIBLE);
                    showFlag = false;
                    if (brushFlag) {
                        relbottomBrush.setVisibility(View.VISIBLE);
                    }

                }
            } else if (CommonFunctions.type == "open") {
                if (showFlag == false) {

                    showFlag = true;
                    hide_btn.setImageResource(R.drawable.hide2);
                    relBottom.setVisibility(View.INVISIBLE);
                    topBarLeft.setVisibility(View.INVISIBLE);
                    imgbtnBack.setVisibility(View.INVISIBLE);
                } else if (showFlag) {
                    showFlag = false;
                    hide_btn.setImageResource(R.drawable.hide);
                    relBottom.setVisibility(View.VISIBLE);
                    topBarLeft.setVisibility(View.VISIBLE);
                    imgbtnBack.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Decodes the slide at slideIndex and shows it as the preview button's background; the canvas
     * background is not changed here.
     */
    public void prevNextSlideFunction() {
        String url = imageList.get(slideIndex).getImg();

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            imgbtnSlidePreview.setBackground(d);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String pathToImage, cameraImg;

    /**
     * Rebuilds imageList from the plain XML at xmlPath, keeping "document" entries whose category
     * and subcategory equal this lesson's. Full image and thumbnail paths are built under
     * documentfolderPath. A null szSubcategory throws at the first comparison, and the catch
     * leaves the list empty.
     */
    private void readdocumentIndex() {
        imageList.clear();
        File file = new File(xmlPath);

        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file.getPath());
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(fis);
                Document doc = db.parse(inputSource);
                fis.close();

                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("document");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    Element element = (Element) node;

                    String sxmlSubCategory = element
                            .getAttribute("subcategory");
                    String sxmlCategory = element.getAttribute("category");

                    if (szSubcategory.equals(sxmlSubCategory)
                            && szCategory.equals(sxmlCategory)) {
                        String sxmlFilePath = element.getAttribute("filepath");
                        String sxmlFileName = element.getAttribute("filename");
                        String sxmlTitle = element.getAttribute("title");

                        String sxmlThumb = element.getAttribute("thumbname");
                        String sxmlLatitude = element.getAttribute("latitude");
                        String sxmllongitude = element.getAttribute("longitude");

                        imageList.add(new CustomRowChapter(documentfolderPath
                                + File.separator + sxmlFilePath
                                + File.separator + sxmlFileName, sxmlTitle, "",
                                szCategory, szSubcategory, documentfolderPath
                                + File.separator + sxmlFilePath
                                + File.separator + sxmlThumb, sxmlLatitude,
                                sxmllongitude, "", "", "", 0, "", ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A grid of all slides. Picking one updates the index and counter and sets the original slide
     * file as the background, with no copy made into the lesson folder, unlike the preview button.
     */
    public void slideDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_slidelist);

        GridView gdSlide = dialog.findViewById(R.id.gdSlide);
        gdSlide.setAdapter(new CustomSlideDialogAdapter(MainActivity.this,
                R.layout.custom_row_slide_dialog, imageList));

        gdSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    final int position, long arg3) {

                dialog.dismiss();
                slideIndex = position;
                txtSlideNo.setText((slideIndex + 1) + " / " + imageList.size());
                String url = imageList.get(position).getImg();

                try {
                    drawView.setBackgroundColor(Color.TRANSPARENT);
                    drawView.setBg(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    /**
     * Static handler for other classes to signal the end of playback: it stops the clock and shows
     * the info panel, using the static views of the newest instance.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timerCounter.stop();
            relativeMiddle.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Static handler that restarts the clock from zero; the Play click sends it message 1 on a
     * replay.
     */
    public static Handler mtimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timerCounter.setBase(SystemClock.elapsedRealtime());
            timerCounter.start();
        }

    };

    /**
     * Recursive delete that empties subfolders before removing the folder itself, and returns the
     * result of that last delete. A missing path returns false. When listFiles gives null, true is
     * returned at once and nothing is removed.
     */
    public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    // list of files to put into the zip, relative to SOURCE_FOLDER
    List<String> fileList = new ArrayList<String>();

    /**
     * Path of the file relative to SOURCE_FOLDER
     *
     * @param file - absolute path
     */
    private String generateZipEntry(String file) {

        // Keeps the part after SOURCE_FOLDER and its separator: with SOURCE_FOLDER "/s/zip",
        // "/s/zip/a/b.xml" becomes "a/b.xml". Every file passed in must lie under that folder.
        return file.substring(SOURCE_FOLDER.length() + 1, file.length());
    }

    /**
     * Depth-first walk that adds only regular files, so empty folders leave no zip entry, and a
     * path that does not exist adds nothing.
     */
    public void generateFileList(File node) {
        // add file only
        if (node.isFile()) {
            fileList.add(generateZipEntry(node.getAbsoluteFile().toString()));
        }

        if (node.isDirectory()) {
            String[] subNote = node.list();
            for (String filename : subNote) {
                generateFileList(new File(node, filename));
            }
        }
    }

    /**
     * Writes each listed entry by reading it from SOURCE_FOLDER plus its relative name, with a 1
     * KB buffer. Any failure is only logged, and a partly written archive can stay behind.
     */
    public void dozip(String mapath) {
        byte[] buffer = new byte[1024];
        try {
            File folder = new File(CommonFunctions.zipFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String fileName = mapath;
            FileOutputStream fos = new FileOutputStream(fileName);

            ZipOutputStream zos = new ZipOutputStream(fos);

            for (String file : fileList) {

                zos.putNextEntry(new ZipEntry(file));

                FileInputStream in = new FileInputStream(SOURCE_FOLDER + File.separator + file);

                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                in.close();
            }

            // putNextEntry closes the previous entry by itself, so only the last entry needs this
            // explicit close.
            zos.closeEntry();
            zos.close();

            try {
                File m = new File(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };

    /**
     * Records from the microphone as 3GPP with AMR-NB into mp3File. The sampling rate and channel
     * count come from the CommonFunctions indexes. Before GINGERBREAD_MR1 the channel count is
     * always mono. A failure is printed, and recorderFlag is not set.
     */
    public void startRecording(Activity activity) {

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mp3File);
            recorder.setAudioSamplingRate(output_samplingRate[CommonFunctions.samplingRate]);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                recorder.setAudioChannels(CHANNEL_MONO);
            } else {
                recorder.setAudioChannels(output_channels[CommonFunctions.channel]);
            }
            recorder.setOnErrorListener(errorListener);
            recorder.setOnInfoListener(infoListener);

            recorder.prepare();
            recorder.start();
            recorderFlag = true;
        } catch (Exception ex) {
            System.out.print("in stop" + ex.toString());
        }
    }

    /**
     * Weight of the newest sample in getAmplitudeEMA; the older average keeps 0.4.
     */
    private static final double EMA_FILTER = 0.6;

    private double mEMA = 0.0;

    /**
     * getMaxAmplitude gives the largest absolute sample since the previous call. The int division
     * happens before widening, so 8000 gives 2, and anything below 2700 gives 0.
     */
    public double getAmplitude() {
        if (recorder != null)
            return (recorder.getMaxAmplitude() / 2700);
        else
            return 0;
    }

    /**
     * Exponential average: from 0, two readings of 10 give 6 and then 0.6 times 10 plus 0.4 times
     * 6, which is 8.4.
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    /**
     * Stop, reset and release, in that order, free the microphone, and the null makes getAmplitude
     * return 0 afterwards.
     */
    public void stopRecording() {

        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Sets the caption of the first root index "page" whose UniqueID equals szUid, and saves only
     * when one matches. szUid is null in new mode, so nothing is changed there.
     */
    public void updateIndex() throws Exception {
        File file = new File(sdPath + File.separator + CommonFunctions.indexXml);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("page");

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                if (indexUid.equals(szUid)) {
                    element.setAttribute("caption", szTitle);
                    CommonFunctions.saveXML(sdPath + File.separator + CommonFunctions.indexXml, doc);
                    break;
                }


            }
        }

    }

    /**
     * Looks in the day folder's page index for the "Page" with this lesson's UniqueID. The title
     * is read from edtTitle only when that page is found, and the index is saved right away with a
     * toast.
     */
    public void updatePageIndex() throws Exception {
        File file = new File(path + File.separator + CommonFunctions.pageIndexXml);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Page");

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                if (indexUid.equals(szUid)) {
                    szTitle = edtTitle.getText().toString();
                    element.setAttribute("caption", szTitle);
                    try {
                        CommonFunctions.saveXML(path + File.separator + CommonFunctions.pageIndexXml, doc);
                        Toast toast = Toast.makeText(getApplicationContext(), "Title saved", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                }


            }
        }
    }


    /**
     * Writes the bitmap as JPEG, replacing any file at filepath. A null bitmap or a write error
     * only shows a toast.
     */
    public void savePicture(Bitmap bm, String filepath, int bitmapQuality) {
        File file = new File(filepath);
        try {
            OutputStream os = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Static so Stop, and any holder of the class, can restore the opened-lesson layout: the clock
     * is stopped, the seek bar is zeroed, the info panel is shown and the playback bar is hidden.
     */
    public static void resetPlaybackViews() throws Exception {
        timerCounter.stop();
        seek1.setProgress(0);

        topBarLeft.setVisibility(View.VISIBLE);
        imgbtnBack.setVisibility(View.VISIBLE);
        relativeMiddle.setVisibility(View.VISIBLE);
        relBottom.setVisibility(View.INVISIBLE);
        hide_btn.setVisibility(View.INVISIBLE);

    }

    public static void restartTimer() {
        try {
            timerCounter.setBase(SystemClock.elapsedRealtime());
            timerCounter.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * The back button is disabled at once so a second tap cannot run the save twice. New mode
     * saves everything about the lesson and opens the options screen. Open mode stops the player,
     * deletes the zip staging and archive folders, and returns to the screen named in szTag. Any
     * other tag leaves bkIntent null.
     */
    public void backFunction() {
        imgbtnBack.setEnabled(false);
        CommonFunctions.flag = true;
        seekHandlerRun.removeCallbacks(runnable);
        if (CommonFunctions.type == "new") {

            try {
                saveSharedpreferences();
                saveSharedpreferencesMail();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast toast = Toast.makeText(getApplicationContext(), "saving...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            toast.show();

            Bitmap b = null;

            try {
                // createThumbnail first stores the full canvas at uidPath plus ".j", then
                // savePicture overwrites the same path with the 240 by 160 thumbnail. If
                // createThumbnail throws, b stays null and savePicture only shows a toast.
                b = createThumbnail();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            savePicture(b, CommonFunctions.uidPath + extJ, 80);
            PointCordinateContainer pointCordinateContainer = new PointCordinateContainer();
            // Three closing points near the canvas corner are appended at the current stroke time
            // and two units later before the coordinates are saved.
            pointCordinateContainer.addPointCordinate(new Point(1252, 905), new Point(1252, 905), DrawingView.nTime);
            pointCordinateContainer.addPointCordinate(new Point(1252, 905), new Point(1252, 905), DrawingView.nTime);
            pointCordinateContainer.addPointCordinate(new Point(1253, 907), new Point(1253, 907), DrawingView.nTime + 2);
            pointCordinateContainer.saveCoordinates(CommonFunctions.fileName);

            try {
                pointCordinateContainer.updateHeightandWidth(CommonFunctions.fileName, String.valueOf(drawView.canvasWidth), String.valueOf(drawView.canvasHeight));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The duration and time are read from the clock text before the recorder stops.
                saveDuration();
                saveTimeinIndex();
                stopRecording();
                // Each undone path still listed is removed from the saved file, so undone strokes
                // do not replay.
                if (drawView.undonePaths.size() > 0) {
                    for (int i = 0; i < drawView.undonePaths.size(); i++) {
                        pointCordinateContainer
                                .updateDeleteNode(CommonFunctions.fileName, drawView.undonePaths.get(i));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            CommonFunctions.optionsActivityFlag = true;
            // Resets the static id counters so the next lesson numbers its paths, pages and
            // backgrounds from 1 again.
            PointCordinateContainer.id_attr_val_for_path = 1;
            PointCordinateContainer.pageId_attr_val_for_path = 1;
            PointCordinateContainer.bgImgID = 1;
            drawView = null;
            System.gc();
            finish();
            startActivity(new Intent(MainActivity.this, OptionsActivity.class));
        } else {
            try {
                drawView.completeMp3 = true;
                drawView.drawmp3Flag = true;
                if (drawView.mPlayer != null) {
                    drawView.mPlayer.stop();
                    drawView.drawmp3Flag = true;
                    playVideoFlag = false;
                    drawView.mPlayer.reset();
                    drawView.completeMp3 = true;
                }
                CommonFunctions.replayFlag = false;
                drawView = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                File dir = new File(CommonFunctions.zipPath);
                if (dir.exists()) {
                    deleteDirectory(dir);
                }
                File dir1 = new File(CommonFunctions.zipFolder);
                if (dir1.exists()) {
                    deleteDirectory(dir1);
                }
            }
            Intent bkIntent = null;
            if (szTag.equals("IndexActivity")) {
                Bundle b2 = new Bundle();
                b2.putString("TAG", TAG);
                bkIntent = new Intent(this, IndexActivity.class);
                bkIntent.putExtras(b2);
            } else if (szTag.equals("SearchActivity")) {
                bkIntent = new Intent(this, SearchActivity.class);
            } else if (szTag.equals("CategorySortIndexActivity")) {
                bkIntent = new Intent(this,
                        CategorySortIndexActivity.class);
            } else if (szTag.equals("DataImportActivity")) {
                bkIntent = new Intent(this, DataImportActivity.class);
            }
            System.gc();
            finish();
            startActivity(bkIntent);
        }
    }

    /**
     * The result is always exactly pictureWidth by pictureHeight, scaled with filtering.
     */
    protected static Bitmap resize(Bitmap bitmap, int pictureWidth,
                                   int pictureHeight, ResizeMode resizeMode) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (resizeMode == null || resizeMode == ResizeMode.AUTOMATIC) {
            calculateResizeMode(bitmapWidth, bitmapHeight);
        }

        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, pictureWidth,
                pictureHeight, true);
        return resizeBitmap;
    }

    /**
     * Width at least equal to height counts as landscape, so a square picture gets FIT_TO_WIDTH.
     */
    private static ResizeMode calculateResizeMode(int width, int height) {

        ResizeMode resizeMode = ResizeMode.FIT_TO_HEIGHT;
        if (ImageOrientation.getOrientation(width, height) == ImageOrientation.LANDSCAPE) {

            resizeMode = ResizeMode.FIT_TO_WIDTH;

        } else {

            resizeMode = ResizeMode.FIT_TO_HEIGHT;
        }
        return resizeMode;
    }

    /**
     * The canvas bitmap is saved and decoded back from the file, then extractThumbnail scales and
     * centre-crops it to 240 by 160.
     */
    private Bitmap createThumbnail() throws Exception {
        Bitmap bitmap = drawView.getBitmap();

        savePicture(bitmap, CommonFunctions.uidPath + extJ, 100);
        File imgFile = new File(CommonFunctions.uidPath + extJ);
        bitmap = BitmapFactory.decodeFile(imgFile.getPath());
        return ThumbnailUtils.extractThumbnail(bitmap, 240, 160);
    }

    public enum ImageOrientation {
        PORTRAIT, LANDSCAPE;
        public static ImageOrientation getOrientation(int width, int height) {
            if (width >= height) {
                return LANDSCAPE;
            }
            return PORTRAIT;
        }
    }

    public enum ResizeMode {
        AUTOMATIC, FIT_TO_WIDTH, FIT_TO_HEIGHT, FIT_EXACT
    }

    /**
     * Stages one page-index node for the archive. The day's page index under zipPath is created if
     * needed, the node is moved into it with adoptNode and saved. The lesson folder path/szUid is
     * copied to zipPath/fileDate/szUid, and the author photo, if any, to the zipPath root. Copy
     * errors are logged after the index is saved.
     */
    public void fetchPageIndex(Node subpageNode) throws Exception {
        File file = new File(CommonFunctions.zipPath + File.separator + fileDate + File.separator
                + CommonFunctions.pageIndexXml);
        File fileThumb = new File(CommonFunctions.zipPath + File.separator + fileDate + File.separator + szUid);
        if (!fileThumb.exists()) {
            fileThumb.mkdirs();

        }

        if (!file.exists()) {
            CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath + File.separator + fileDate + File.separator
                    + CommonFunctions.pageIndexXml, "PageIndex");
        }
        FileInputStream fis = new FileInputStream(
                file.getPath());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = factory.newDocumentBuilder();
        InputSource inputSource = new InputSource(fis);
        Document doc = db.parse(inputSource);
        fis.close();

        Document ownerDocument = doc;
        Node copiedNode = ownerDocument.adoptNode(subpageNode);

        Node node = doc.getDocumentElement();
        node.appendChild(copiedNode);
        try {
            CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator + fileDate + File.separator
                    + CommonFunctions.pageIndexXml, doc);

            copyFolder(new File(path + File.separator + szUid), fileThumb);
            if (szAuthorPhoto != null) {
                File file1 = new File(CommonFunctions.userFolder
                        + File.separator + szAuthorPhoto);
                if (file1.exists()) {
                    copyFolder(file1, new File(CommonFunctions.zipPath + File.separator + szAuthorPhoto));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursive copy that creates missing target folders and overwrites existing target files,
     * moving data in 1 KB chunks. Streams stay open if a read or write throws.
     */
    public void copyFolder(File src, File dest) throws Exception {
        if (src.isDirectory()) {
            // if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // list all the directory contents
            String files[] = src.list();
            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile, destFile);
            }
        } else {
            // if file, then copy it
            // Use bytes stream to support all file types
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // copy the file content in bytes
            while ((length = in.read(buffer)) >
                    0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Finds the first "Page" in the day's page index whose UniqueID is szUid and stages it; with
     * no index file or no match, nothing is staged.
     */
    public void readAvailablePageIndex() throws Exception {
        File file = new File(
                path + File.separator + CommonFunctions.pageIndexXml);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(
                    file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("Page");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                if (indexUid.equals(szUid)) {
                    fetchPageIndex(node);
                    break;
                }

            }
        }


    }

    /**
     * Everything happens only when the zipPath folder does not exist yet, as Send leaves it.
     */
    public void fetchIndex(Node pageNode) throws Exception {
        File file = new File(CommonFunctions.zipPath);// folder to store index
        if (!file.exists()) {
            file.mkdirs();

            try {
                CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath + File.separator
                        + CommonFunctions.indexXml, "PageList");
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileInputStream fis = new FileInputStream(CommonFunctions.zipPath + File.separator
                    + CommonFunctions.indexXml);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            Document ownerDocument = doc;

            // adoptNode moves the node out of the parsed root index into the staging document; the
            // parsed root index is never saved, so the file on disk keeps its entry.
            Node copiedNode = ownerDocument.adoptNode(pageNode);

            Node node = doc.getDocumentElement();
            node.appendChild(copiedNode);
            try {
                CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator + CommonFunctions.indexXml, doc);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Stages the first root index "page" whose "file" equals fileDate and whose UniqueID equals
     * szUid. Errors are only logged, so Send goes on to list and zip whatever is staged.
     */
    public void readAvailableIndex() {

        File file = new File(sdPath + File.separator + CommonFunctions.indexXml);
        try {
            if (file.exists()) {
                FileInputStream fis = null;

                fis = new FileInputStream(sdPath + File.separator + CommonFunctions.indexXml);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(fis);
                Document doc = db.parse(inputSource);
                fis.close();

                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("page");

                for (int i = 0; i < nodeList.getLength(); i++) {

                    Node node = nodeList.item(i);
                    Element element = (Element) node;

                    String nodefilename = element.getAttribute("file");
                    String indexUid = element.getAttribute("UniqueID");

                    if (nodefilename.equals(fileDate) && indexUid.equals(szUid)) {

                        fetchIndex(node);

                        break;
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the root index if needed and appends one "page" for the new lesson. Its "num" is the
     * root's child node count plus 1, and that count includes whitespace text nodes, so an empty
     * root gives 1. The first element named PageList must exist. Author fields fall back to
     * "Unknown" when preferences hold no user or contact.
     */
    public void saveIndex() throws Exception {
        File file = new File(sdPath + File.separator + CommonFunctions.indexXml);

        if (!file.exists()) {
            CommonFunctions.createXmlwithDOM(sdPath + File.separator
                    + CommonFunctions.indexXml, "PageList");
        }

        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file.getPath());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("PageList");
            Node node = nodeList.item(0);
            int len = ((node.hasChildNodes()) ? node.getChildNodes()
                    .getLength() : 0);


            Element root = doc.getDocumentElement();// root element

            Element page = doc.createElement("page");

            root.appendChild(page);

            Attr attr = doc.createAttribute("file");
            attr.setValue(fileDate);

            page.setAttributeNode(attr);

            Attr attr1 = doc.createAttribute("num");
            len = len + 1;
            attr1.setValue(String.valueOf(len));
            page.setAttributeNode(attr1);

            Attr attr2 = doc.createAttribute("time");
            attr2.setValue("");
            page.setAttributeNode(attr2);

            Attr attr3 = doc.createAttribute("category");
            attr3.setValue(szCategory);
            page.setAttributeNode(attr3);

            Attr attr8 = doc.createAttribute("cno");
            attr8.setValue(szcno);
            page.setAttributeNode(attr8);

            Attr attr4 = doc.createAttribute("subcategory");
            attr4.setValue(szSubcategory);
            page.setAttributeNode(attr4);

            Attr attr9 = doc.createAttribute("sno");
            attr9.setValue(szsno);
            page.setAttributeNode(attr9);

            Attr attr5 = doc.createAttribute("UniqueID");
            attr5.setValue(fileTime);
            page.setAttributeNode(attr5);
            Attr attr6 = doc.createAttribute("type");
            attr6.setValue("");
            page.setAttributeNode(attr6);
            Attr attr7 = doc
                    .createAttribute("caption");
            attr7.setValue(szTitle);
            page.setAttributeNode(attr7);
            // author

            Attr attr10 = doc.createAttribute("authorName");
            if (userName == null) {
                attr10.setValue("Unknown");
            } else {
                attr10.setValue(userName);
            }
            page.setAttributeNode(attr10);

            Attr attr11 = doc.createAttribute("authorPhoto");
            if (email == null) {
                attr11.setValue("Unknown");
            } else {
                // The author photo name is the stored contact value plus the ".j" image suffix.
                attr11.setValue(email + ".j");
            }
            page.setAttributeNode(attr11);
            Attr attr12 = doc.createAttribute("emailID");
            if (email == null) {
                attr12.setValue("");
            } else {
                attr12.setValue(email);
            }
            page.setAttributeNode(attr12);
            Attr attr13 = doc
                    .createAttribute("version");
            attr13.setValue("pro");
            page.setAttributeNode(attr13);
            Element desc = doc.createElement("desc");
            if (szDesc == null) {
                desc.appendChild(doc.createTextNode(""));
            } else {
                desc.appendChild(doc.createTextNode(szDesc));
            }

            page.appendChild(desc);


            // save the changes
            CommonFunctions.saveXML(sdPath + File.separator
                    + CommonFunctions.indexXml, doc);
        }

    }

    /**
     * Increases NoOfSubpages of each Page whose UniqueID is fileTime, for example "1" to "2", and
     * appends a subpage named from myTime. A non-numeric count throws to the caller. uidPath is
     * pointed back at the lesson stem.
     */
    public void createSubpage() throws Exception {

        File file = new File(path + File.separator
                + CommonFunctions.pageIndexXml);
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Page");
            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                String noOfSubPages = element.getAttribute("NoOfSubpages");
                if (indexUid.equals(fileTime)) {

                    int subPages = Integer.parseInt(noOfSubPages) + 1;
                    element.setAttribute("NoOfSubpages", String.valueOf(subPages));
                    try {
                        CommonFunctions.saveXML(path + File.separator + CommonFunctions.pageIndexXml, doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CommonFunctions.uidPath = path1 + File.separator + fileTime;

                    Element subPage = doc.createElement("subpage");

                    node.appendChild(subPage);

                    Attr width = doc.createAttribute("Width");
                    width.setValue("1280");
                    subPage.setAttributeNode(width);

                    Attr height = doc.createAttribute("Height");
                    height.setValue("1024");
                    subPage.setAttributeNode(height);

                    Element svgName = doc.createElement("svgName");
                    svgName.appendChild(doc.createTextNode(myTime
                            + ".d4z"));
                    subPage.appendChild(svgName);

                    Element imageName = doc.createElement("imageName");
                    imageName.appendChild(doc.createTextNode(myTime + ".jpg"));
                    subPage.appendChild(imageName);

                    Element audio = doc.createElement("audio");
                    subPage.appendChild(audio);

                    Attr duration = doc.createAttribute("duration");
                    duration.setValue("");
                    audio.setAttributeNode(duration);

                    Attr language = doc.createAttribute("language");
                    language.setValue("English");
                    audio.setAttributeNode(language);

                    audio.appendChild(doc.createTextNode(myTime + ".mp3"));

                    // save the changes
                    try {
                        CommonFunctions.saveXML(path + File.separator + CommonFunctions.pageIndexXml, doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Second-resolution stamp, so two captures or picks within the same second get the same name
     * and the later overwrites the earlier.
     */
    public String getCurrentTime() {
        return new SimpleDateFormat("ddMMyyyy_HHmmss")
                .format(Calendar.getInstance().getTime());
    }


    /**
     * The value stored under the phoneno key is what this screen uses as email, for the author
     * photo name and emailID.
     */
    public void loadSharedPreferencesForInfo() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        if (sharedPreferences.contains(getString(R.string.user))) {
            userName = sharedPreferences.getString(getString(R.string.user), null);
        }
        if (sharedPreferences.contains(getString(R.string.phoneno))) {
            email = sharedPreferences.getString(getString(R.string.phoneno), null);
        }


    }

    /**
     * Appends one "Page" for the new lesson to the day's page index. "no" is the root's child node
     * count plus 1, and a null title becomes "Untitled" plus that number, so the first page on an
     * empty index gets "Untitled1". The single subpage names its drawing, image and audio after
     * fileTime, at 1280 by 1024.
     */
    public void createPageIndex() throws Exception {
        File file = new File(path + File.separator
                + CommonFunctions.pageIndexXml);
        int len = 0;
        if (!file.exists()) {
            CommonFunctions.createXmlwithDOM(path + File.separator + CommonFunctions.pageIndexXml, "PageIndex");
        }

        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file.getPath());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();


            // get the whole first list first
            NodeList nodeList = doc.getElementsByTagName("PageIndex");
            Node node = nodeList.item(0);
            len = ((node.hasChildNodes()) ? node.getChildNodes()
                    .getLength() : 0);


            Element root = doc.getDocumentElement();// root element

            Element page = doc.createElement("Page");

            root.appendChild(page);
            Attr attr = doc.createAttribute("no");
            len = len + 1;
            attr.setValue(String.valueOf(len));
            page.setAttributeNode(attr);

            Attr attr1 = doc.createAttribute("name");
            attr1.setValue("");
            page.setAttributeNode(attr1);

            Attr attr2 = doc.createAttribute("caption");
            if (szTitle == null) {
                szTitle = "Untitled" + String.valueOf(len);
                attr2.setValue(szTitle);
            } else {
                attr2.setValue(szTitle);
            }
            page.setAttributeNode(attr2);

            Attr attr3 = doc.createAttribute("duration");
            attr3.setValue("");
            page.setAttributeNode(attr3);

            Attr attr4 = doc.createAttribute("NoOfSubpages");
            attr4.setValue("1");
            page.setAttributeNode(attr4);

            Attr attr5 = doc.createAttribute("UniqueID");
            attr5.setValue(fileTime);
            page.setAttributeNode(attr5);

            Attr attr6 = doc.createAttribute("Type");
            attr6.setValue("");
            page.setAttributeNode(attr6);

            Attr attr7 = doc
                    .createAttribute("AuthorPhoto");
            attr7.setValue("");
            page.setAttributeNode(attr7);

            Attr attr8 = doc
                    .createAttribute("Session");
            attr8.setValue("");
            page.setAttributeNode(attr8);


            Attr attr9 = doc.createAttribute("DrawType");
            attr9.setValue("");
            page.setAttributeNode(attr9);

            Attr attr10 = doc
                    .createAttribute("version");
            attr10.setValue("pro");
            page.setAttributeNode(attr10);

            Element desc = doc.createElement("desc");
            if (szDesc == null) {
                desc.appendChild(doc.createTextNode(""));
            } else {
                desc.appendChild(doc.createTextNode(szDesc));
            }
            page.appendChild(desc);

            Element category = doc.createElement("category");

            Attr attrCat = doc.createAttribute("cno");

            attrCat.setValue(szcno);
            category.setAttributeNode(attrCat);

            category.appendChild(doc.createTextNode(szCategory));
            page.appendChild(category);

            Element subcategory = doc.createElement("subcategory");

            Attr attrSub = doc.createAttribute("sno");
            attrSub.setValue(szsno);
            subcategory.setAttributeNode(attrSub);
            subcategory.appendChild(doc.createTextNode(szSubcategory));
            page.appendChild(subcategory);

            Element bgImg = doc.createElement("bgImage");
            page.appendChild(bgImg);

            Element tagging = doc.createElement("tagging");
            page.appendChild(tagging);

            Element subtitle = doc.createElement("subtitle");
            page.appendChild(subtitle);

            Element transcription = doc.createElement("transcription");
            page.appendChild(transcription);

            Element pNoteStudent = doc.createElement("pnoteStudent");
            page.appendChild(pNoteStudent);

            Element pNoteTeacher = doc.createElement("pnoteTeacher");
            page.appendChild(pNoteTeacher);

            Element attachedFiles = doc.createElement("attachedFiles");
            page.appendChild(attachedFiles);

            Element slides = doc.createElement("slides");
            page.appendChild(slides);

            Element answer = doc.createElement("answer");
            page.appendChild(answer);

            Element answerKey = doc.createElement("answerKey");
            page.appendChild(answerKey);

            Element proofing = doc.createElement("proofing");
            page.appendChild(proofing);

            // new subpage tag
            Element subPage = doc.createElement("subpage");

            page.appendChild(subPage);

            Attr width = doc.createAttribute("Width");
            width.setValue("1280");
            subPage.setAttributeNode(width);

            Attr height = doc.createAttribute("Height");
            height.setValue("1024");
            subPage.setAttributeNode(height);

            Element svgName = doc.createElement("svgName");
            svgName.appendChild(doc.createTextNode(fileTime
                    + ".d4z"));
            subPage.appendChild(svgName);

            Element imageName = doc.createElement("imageName");
            imageName.appendChild(doc.createTextNode(fileTime + ".jpg"));
            subPage.appendChild(imageName);

            Element audio = doc.createElement("audio");
            subPage.appendChild(audio);

            Attr duration = doc.createAttribute("duration");
            duration.setValue("");
            audio.setAttributeNode(duration);

            Attr language = doc.createAttribute("language");
            language.setValue("English");
            audio.setAttributeNode(language);

            audio.appendChild(doc.createTextNode(fileTime + ".mp3"));

            // end subpage tag


            // save the changes
            try {
                CommonFunctions.saveXML(path + File.separator + CommonFunctions.pageIndexXml, doc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the clock text, such as "01:05", into the "time" attribute of the first root index
     * page whose UniqueID is fileTime.
     */
    public void saveTimeinIndex() throws Exception {
        File file = new File(sdPath + File.separator + CommonFunctions.indexXml);
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(
                    file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("page");

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                if (indexUid.equals(fileTime)) {
                    element.setAttribute("time", String.valueOf(timerCounter.getText()));
                    try {
                        CommonFunctions.saveXML(sdPath + File.separator + CommonFunctions.indexXml, doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }


            }
        }
    }

    /**
     * Writes the clock text into the "duration" of every page-index Page whose UniqueID is
     * fileTime, saving after each match.
     */
    public void saveDuration() throws Exception {
        File file = new File(path + File.separator + CommonFunctions.pageIndexXml);
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(
                    file.getPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(fis);
            Document doc = db.parse(inputSource);
            fis.close();

            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Page");

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                Element element = (Element) node;
                String indexUid = element.getAttribute("UniqueID");
                if (indexUid.equals(fileTime)) {

                    element.setAttribute("duration", String.valueOf(timerCounter.getText()));
                    try {
                        CommonFunctions.saveXML(path + File.separator + CommonFunctions.pageIndexXml, doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }

    private static final int FILE_SELECT_CODE = 0;

    /**
     * Moves the seek bar to DrawingView's timer and schedules itself again in 100 ms. The end
     * check comes after the post, so removeCallbacks cancels that just-posted run when the timer
     * reaches mp3Duration/100 or playback is marked complete.
     */
    public void seekUpdation1() throws Exception {

        seek1.setProgress(drawView.myTimer);
        seekHandlerRun.postDelayed(runnable, 100);
        if (drawView.myTimer == drawView.mp3Duration / 100 || drawView.completeMp3) {
            seekHandlerRun.removeCallbacks(runnable);
            seek1.setProgress(0);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                seekUpdation1();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    };


    /**
     * Remembers the last lesson's date, stamp and title under resource-string keys when leaving
     * new mode.
     */
    public void saveSharedpreferencesMail() {

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this).edit();
        editor.putString(getString(R.string.fileDate), fileDate);
        editor.putString(getString(R.string.fileTime), fileTime);
        editor.putString(getString(R.string.fileTitle), szTitle);
        editor.commit();
    }


    /**
     * Releases the wake lock taken in onCreate and onResume, which is held with no timeout.
     */
    @Override
    public void onDestroy() {
        mWakeLock.release();
        super.onDestroy();
    }
}
