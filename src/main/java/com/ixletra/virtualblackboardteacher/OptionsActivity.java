/*
 * Runs the app's home menu. It keeps the screen on and full screen, gets the camera, audio and
 * storage permissions, creates the working folders, and sends each button to its screen. Stored
 * name and phone values decide whether the user info screen opens first. The mail button builds a
 * zip of the lesson named by the stored date and time keys. It copies that lesson's entry in the
 * main index, its entry in the date's page index and its lesson folder into a staging folder, then
 * lists the staged files, zips them and hands the archive to the share screen. fileDate, fileTime,
 * datePathIndex and fileList are set by earlier steps and read by later ones, so that order must
 * be kept.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the click listener for every menu button: initcomponent registers this activity on each
 * one, and onClick picks the action by view id.
 */
public class OptionsActivity extends Activity implements View.OnClickListener {
        /**
         * Action used by the cast button, first resolved to a system settings screen and then
         * tried as a plain implicit intent.
         */
        public static final String ACTION_CAST_SETTINGS = "android.settings.CAST_SETTINGS";
    public static final String ACTION_WIFI_DISPLAY_SETTINGS =
            "android.settings.WIFI_DISPLAY_SETTINGS";
    /**
     * Screen wake lock created in onCreate; its acquire and release follow the activity lifecycle.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Request code that links the requestPermissions call in checkAndRequestPermissions to its
     * branch in onRequestPermissionsResult.
     */
    private final int REQUEST_ALL_PERMISSIONS = 123;

    ImageButton imgBtnCapture,imgBtnList,imgBtnEmail,imgBtnHelp,imgbtnInfo,
            imgbtnUserInfo, imgbtnCast , imgbtnSlide;
    ImageView imageView1;
    RelativeLayout rl1;
    Intent intent;
    /**
     * fileDate and fileTime are filled from preferences by loadSharedPreferencesForMail and select
     * the lesson to mail. szCaption starts as the stored title and is replaced by the index
     * caption when a matching entry is found.
     */
    String TAG = "OptionsActivity",fileDate = null,fileTime = null,szCaption;
    /**
     * Paths of staged files relative to SOURCE_FOLDER. generateFileList builds it and dozip reads
     * it; it is cleared before each mail so entries do not pile up across clicks.
     */
    List<String> fileList = new ArrayList<>();
    /**
     * Must be the same folder that generateFileList walks, because generateZipEntry strips exactly
     * this prefix and dozip adds it back.
     */
    String SOURCE_FOLDER = CommonFunctions.zipPath;
    /**
     * szImagepath and szDuration go into the share screen bundle. datePathIndex is the lesson's
     * date folder; the mail branch sets it before the index readers use it.
     */
    String szImagepath,szDuration,datePathIndex = null,startFlag = null;
    boolean checkStatus = true;
    /**
     * Root data folder that holds the main index file and one folder per date.
     */
    String path = CommonFunctions.edusys_path;
    /**
     * szphoneNo and user come from loadSharedpreferences, stay null when not stored, and a null in
     * either opens the user info screen. szCategory and szSubcategory are set while the index is
     * read; securephoneno holds the line number read in onCreate.
     */
    String  szphoneNo = null,user = null,szCategory = null,szSubcategory = null,securephoneno = null;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "MainActivity");
        // The lock is taken with no timeout and keeps the screen bright while this screen is in
        // front: onPause releases it and onResume takes it again. It is not reference counted,
        // so the acquire here and in onResume need only one release.
        this.mWakeLock.setReferenceCounted(false);
        this.mWakeLock.acquire();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Reads the stored name and phone before anything else, because the setup branches below
        // use them to decide whether to open the user info screen.
        loadSharedpreferences();
        setContentView(R.layout.activity_options);

        // Must run after setContentView, because it looks up the buttons in that layout.
        initcomponent();

        try {
            updateSystemUiVisibility();
            // The line number is read only when all three phone permissions are already granted;
            // this screen never asks for them. Any exception is printed and skipped, so start-up
            // goes on.
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_PHONE_NUMBERS)
                            == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                securephoneno = tMgr.getLine1Number();
                saveSharedpreferences();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // On M and later, setup continues here only if the three runtime permissions are already
        // granted. Otherwise checkAndRequestPermissions has just asked for them, and the same
        // setup runs from onRequestPermissionsResult once all are granted. Because &&
        // short-circuits, no request is made below M.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkAndRequestPermissions()) {
            // Opens the user info screen with request code 1 when either the stored name or the
            // stored phone number is missing.
            if(user==null||szphoneNo==null) {
                Intent intent =new Intent(getApplicationContext(),UserInfoActivity.class);
                startActivityForResult(intent,1);
            }

            // mkdirs also creates missing parent folders. Both folders must exist before lessons
            // are created or listed.
            File temp_file = new File(path);
            if (!temp_file.exists()) {
                temp_file.mkdirs();
            }

            temp_file = new File(CommonFunctions.reg_path);
            if (!temp_file.exists()) {
                temp_file.mkdirs();
            }
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if(user==null||szphoneNo==null) {
                Intent intent =new Intent(getApplicationContext(),UserInfoActivity.class);
                startActivityForResult(intent,1);
            }

            File temp_file = new File(path);
            if (!temp_file.exists()) {
                temp_file.mkdirs();
            }

            temp_file = new File(CommonFunctions.reg_path);
            if (!temp_file.exists()) {
                temp_file.mkdirs();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ALL_PERMISSIONS:{
                // The map starts with all three marked as granted. A permission absent from the
                // result then counts as granted, and perms.get never returns null when it is
                // unboxed below.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with all permissions
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // permissions and grantResults share indexes, so each result overwrites the
                    // entry for its own permission.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Same setup as in onCreate, run now that all three permissions are
                        // granted.
                        if(user==null||szphoneNo==null) {
                            Intent intent =new Intent(getApplicationContext(),UserInfoActivity.class);
                            startActivityForResult(intent,1);
                        }

                        File temp_file = new File(path);
                        if (!temp_file.exists()) {
                            temp_file.mkdirs();
                        }

                        temp_file = new File(CommonFunctions.reg_path);
                        if (!temp_file.exists()) {
                            temp_file.mkdirs();
                        }
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // all permissions denied: explain and ask again
                        if (perms.get(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                                && perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            showDialogOK("Camera and record audio and email id " +
                                            " Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                // OK asks again, which can bring this callback back.
                                                // Cancel closes the screen.
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        }
                    }
                }
            }
            break;
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showDialogOK(String s, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", onClickListener)
                .create()
                .show();
    }

    /**
     * Returns true only when camera, audio and storage are all granted. Otherwise it asks for
     * every missing permission in one request and returns false, and the answer arrives in
     * onRequestPermissionsResult. The decision rests only on whether any permission was added to
     * permissions.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> permissions = new ArrayList<String>();
        // check for camera
        if (!addPermission(permissions, android.Manifest.permission.CAMERA))
            listPermissionsNeeded.add("camera");
        // check for record audio
        if (!addPermission(permissions, android.Manifest.permission.RECORD_AUDIO))
            listPermissionsNeeded.add("record audio");
        // check for write storage
        if (!addPermission(permissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            listPermissionsNeeded.add("Write storage");

        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ALL_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only in that case
     * and only when no rationale should be shown; a granted permission returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Registers this activity as the click listener of each menu button. imageView1 and rl1 are
     * looked up but get no listener.
     */
    public void initcomponent()
    {

        imageView1 = (ImageView)findViewById(R.id.imageView1);
        rl1 = (RelativeLayout)findViewById(R.id.rl1);
        imgBtnCapture = (ImageButton)findViewById(R.id.imgBtnCapture);
        imgBtnCapture.setOnClickListener(this);

        imgBtnList  = (ImageButton)findViewById(R.id.imgBtnList);
        imgBtnList.setOnClickListener(this);

        imgBtnEmail  = (ImageButton)findViewById(R.id.imgBtnEmail);
        imgBtnEmail.setOnClickListener(this);

        imgbtnInfo =(ImageButton)findViewById(R.id.imgbtnInfo);
        imgbtnInfo.setOnClickListener(this);

        imgBtnHelp  = (ImageButton)findViewById(R.id.imgBtnHelp);
        imgBtnHelp.setOnClickListener(this);

        imgbtnUserInfo= (ImageButton)findViewById(R.id.imgbtnUserInfo);
        imgbtnUserInfo.setOnClickListener(this);

        imgbtnCast = (ImageButton)findViewById(R.id.imgbtnCast);
        imgbtnCast.setOnClickListener(this);

        imgbtnSlide = (ImageButton)findViewById(R.id.imgbtnSlide);
        imgbtnSlide.setOnClickListener(this);


    }

    /**
     * Sets live video output back to the default route. Any route chosen for live video, for
     * example through the cast settings, is dropped when the user exits.
     */
    public void disconnect() {
        /*called to unroute MediaPlayer back to device speaker */
        MediaRouter mMediaRouter;
        mMediaRouter = (MediaRouter)
                getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mMediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouter.getDefaultRoute());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirm dialog. super is not called, so back
        // closes the screen only through Yes.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OptionsActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage("Do you want to Exit ?");
        // Not cancelable, so a touch outside or the back key does not dismiss it; one of the two
        // buttons must be pressed.
        alertDialog.setCancelable(false);

        // Setting Positive Yes Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A failure to reset the media route is printed, and the screen still closes.
                    disconnect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                dialog.cancel();
                OptionsActivity.this.finish();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();



    }



        /**
         * Capture and list start a new flow and finish this screen. Settings, help, user info and
         * cast keep this screen on the back stack, and mail opens the share screen from dozip.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle;
            switch(v.getId()) {

                case R.id.imgBtnCapture:
                    // Marks the shared mode as a new lesson for the screens that follow. The
                    // folders are created here too, because setup in onCreate runs only once the
                    // permissions are granted.
                    CommonFunctions.type = "new";
                    File temp_file;
                    temp_file = new File(path);
                    if(!temp_file.exists())
                    {
                        temp_file.mkdirs();
                    }
                    temp_file = new File(CommonFunctions.reg_path);
                    if(!temp_file.exists())
                    {

                        temp_file.mkdirs();
                    }


                    intent = new Intent(this, SelectCategoryActivity.class);
                    startActivity(intent);
                    finish();
                    break;


                case R.id.imgbtnSlide:

                    // This feature is not offered in this screen. The dialog only offers to open
                    // another app's store page.
                    shareDialog("Slide maker");

                    break;


                case R.id.imgBtnList:

                    File temp_file_read = null;
                    // Marks the shared mode as opening an existing lesson. The list needs the main
                    // index file; without it a toast is shown and the screen stays.
                    CommonFunctions.type = "open";
                    temp_file_read = new File(path + File.separator + CommonFunctions.indexXml);

                    if(temp_file_read.exists()) {
                        bundle = new Bundle();
                        // The TAG extra names this screen as the caller of the next one.
                        bundle.putString("TAG", "OptionsActivity");
                        intent = new Intent(this, IndexActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(this, "No file available", Toast.LENGTH_LONG).show();
                    }

                    break;


                case R.id.imgBtnEmail:

                    //logic for mail
                    File file;
                    try {
                        CommonFunctions.type = "open";
                        File temp_file1;
                        String imagename;
                        temp_file1 = new File(path + File.separator + CommonFunctions.indexXml);
                        if(temp_file1.exists()) {
                            // Fills fileDate, fileTime and szCaption. If the date or the time is
                            // missing, nothing more happens and no message is shown.
                            loadSharedPreferencesForMail();
                            if (fileDate != null&&fileTime != null) {

                                // Example: with fileDate D and fileTime T, the archive is d4z_T
                                // plus the zip extension inside the zip folder. datePathIndex
                                // becomes path/D and szImagepath becomes path/D/T/T, which dozip
                                // passes on with .j appended.
                                imagename = "d4z_"+fileTime +CommonFunctions.zipExtension;
                                datePathIndex = path + File.separator + fileDate;
                                szImagepath = datePathIndex +File.separator+fileTime+File.separator+fileTime;

                                file = new File(CommonFunctions.zipFolder + File.separator + imagename);

                                // An older archive with the same name is deleted so a fresh one is
                                // built. The else branch below runs only if that delete fails.
                                if (file.exists()) {
                                    file.delete();
                                }

                                if (!file.exists()) {

                                    Toast.makeText(this, "Attaching latest file...", Toast.LENGTH_SHORT).show();
                                    // The order matters here. Clear the old list, copy the
                                    // matching index entry and page data into the zip staging
                                    // folder, and only then walk that folder, so the copied files
                                    // end up in the archive. The staging folder is emptied first,
                                    // so that only this lesson is zipped.
                                    fileList.clear();
                                    CommonFunctions.DeleteRecursive(new File(CommonFunctions.zipPath));
                                    // readAvailableIndex catches its own errors, but
                                    // readAvailablePageIndex throws them. A throw there lands in
                                    // the catch below, and no zip is made.
                                    readAvailableIndex();
                                    readAvailablePageIndex();
                                    generateFileList(new File(CommonFunctions.zipPath));
                                    dozip(CommonFunctions.zipFolder + File.separator + imagename);
                                }

                                else
                                {
                                    Toast.makeText(this, "No file selected, create new file to send", Toast.LENGTH_LONG).show();
                                }

                            }

                        }
                        else
                        {
                            Toast.makeText(this, "No file selected, create new file to send", Toast.LENGTH_LONG).show();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;


                case R.id.imgbtnInfo:
                    intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    break;

               case R.id.imgBtnHelp:

                startActivity(new Intent(this, HelpActivity.class));

                    break;

                case R.id.imgbtnUserInfo:

                    // Opened without a request code, unlike at start-up. Stored name and phone are
                    // read again only in onCreate, not when this screen resumes.
                    bundle = new Bundle();
                    bundle.putString("TAG", "OptionsActivity");
                    intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);


                    break;

                case R.id.imgbtnCast:
                    try {
                        // Tries three steps in order: the Wi-Fi display settings of a system app,
                        // the cast settings of a system app, then the cast action by normal
                        // resolution. A successful start leaves the switch through break. A
                        // failure in the first step moves on to the second, and a failure in the
                        // second ends the case.
                        Intent wifiDisplaySettings = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                        Intent castSettings = new Intent(ACTION_CAST_SETTINGS);
                        ResolveInfo resolveInfo = getSystemResolveInfo(wifiDisplaySettings);
                        if (resolveInfo != null) {
                            try {
                                Intent intent = new Intent();
                                // Starting by explicit class name opens the system app's screen,
                                // even when other apps handle the same action.
                                intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                startActivity(intent);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        resolveInfo = getSystemResolveInfo(castSettings);
                        if (resolveInfo != null) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                startActivity(intent);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {
                            Intent castSettings1 = new Intent(ACTION_CAST_SETTINGS);
                            startActivity(castSettings1);
                            break;
                        } catch (Exception e) {
                            // Reached when starting the cast action throws, for example when no
                            // activity handles it.
                            Toast.makeText(getApplicationContext(), "Device not supported for chromecast", Toast.LENGTH_LONG).show();

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }


    /**
     * Shows a confirm dialog that names the given feature. Yes opens a store page through
     * ACTION_VIEW; if that fails, the error is only printed and the dialog closes.
     */
    public void shareDialog(String szFeature) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OptionsActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage(szFeature +" feature is available in Virtual Blackboard Pro App. "+"Do you want to install this App?");
        alertDialog.setCancelable(false);

        // Setting Positive Yes Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
                    startActivity(intent);
    }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();

    }

    /**
     * Returns the first default activity for the intent whose app carries the system flag, or null
     * when none does. A package that cannot be found during the lookup is skipped.
     */
    private ResolveInfo getSystemResolveInfo(Intent intent) {
            PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfo) {
                try {
                if ((packageManager.getApplicationInfo(info.activityInfo.packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        return info;
                    }
            } catch (PackageManager.NameNotFoundException e) {
                }
            }
        return null;
        }

        @SuppressWarnings("deprecation")
        public void loadSharedPreferencesForMail() {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            if (sharedPreferences.contains(getString(R.string.fileDate))) {
                fileDate = sharedPreferences.getString(
                        getString(R.string.fileDate), null);
            }

            if (sharedPreferences.contains(getString(R.string.fileTime))) {
                fileTime = sharedPreferences.getString(
                        getString(R.string.fileTime), null);
            }

            if (sharedPreferences.contains(getString(R.string.fileTitle))) {
                szCaption = sharedPreferences.getString(
                        getString(R.string.fileTitle), null);
            }

        }

    @Override
        public void onResume() {
            super.onResume();
            this.mWakeLock.acquire();
            updateSystemUiVisibility();
        }

    @Override
    public void onPause() {
        this.mWakeLock.release();
        super.onPause();
    }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            updateSystemUiVisibility();
        }

        /**
         * Hides the status and navigation bars in sticky immersive mode and lays the content out
         * under them. It is reapplied in onCreate, onResume and on each focus change, so the bars
         * are hidden again after a dialog or another screen.
         */
        public void updateSystemUiVisibility() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    /**
     * Turns an absolute staged path into a zip entry name by removing SOURCE_FOLDER and the
     * separator after it. Example: with SOURCE_FOLDER /s (length 2), /s/D/T/p.png gives the
     * substring from index 3, which is D/T/p.png. The path must lie under SOURCE_FOLDER.
     */
    private String generateZipEntry(String file){
        return file.substring(SOURCE_FOLDER.length()+1, file.length());
    }

    /**
     * Walks the tree depth first and adds every regular file. Empty folders add nothing, so they
     * do not appear in the archive.
     */
    public void generateFileList(File node){
        //add file only
        if(node.isFile()){
            fileList.add(generateZipEntry(node.getAbsoluteFile().toString()));
        }

        if(node.isDirectory()){
            String[] subNote = node.list();
            for(String filename : subNote){
                generateFileList(new File(node, filename));
            }
        }

    }

    /**
     * Writes each name in fileList into a new archive at zippath, reading the file from
     * SOURCE_FOLDER plus the separator plus the name, which reverses generateZipEntry. An existing
     * file at zippath is overwritten. The share screen opens only after the archive is closed; an
     * error while zipping is printed, and the share screen is skipped.
     */
    public void dozip(String zippath){

        // Each file is copied in 1024-byte chunks until read returns -1 at end of file.
        byte[] buffer = new byte[1024];
        try {
            File file = new File(CommonFunctions.zipFolder);

            if(!file.exists())
            {
                file.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(zippath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for(String filename: fileList){
                ZipEntry ze= new ZipEntry(filename);
                zos.putNextEntry(ze);
                FileInputStream in = new FileInputStream(SOURCE_FOLDER+File.separator+filename);

                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                in.close();
            }
            // Ends the last entry; putNextEntry has already closed each earlier entry when it
            // began the next.
            zos.closeEntry();
            zos.close();


            try {
                // Built from fileTime the same way as in onClick, so it matches the file name at
                // zippath.
                String zipname = "d4z_"+fileTime +CommonFunctions.zipExtension;
                // open the share screen for the zip
                file = new File(zippath);

                // Category, subcategory, caption and duration come from the index entry found by
                // readAvailableIndex.
                Bundle b =new Bundle();
                b.putString("path", zippath);
                b.putString("filename", zipname);
                b.putString("imgName", szImagepath+".j");
                b.putString("szSubcategory", szSubcategory);
                b.putString("szCategory", szCategory);
                b.putString("title", szCaption);
                b.putString("duration", szDuration);
                b.putString("TAG", TAG);
                intent = new Intent(this, ShareFileActivity.class);
                intent.putExtras(b);
                startActivity(intent);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Adds the matching page entry to the staged page index of that date and copies the lesson
     * folder beside it. It creates the staged date/time folder and, if the file is missing, a page
     * index with a PageIndex root. It then parses that file, moves the node in with adoptNode and
     * saves it. The copy from datePathIndex/fileTime into the staged folder runs only if the save
     * succeeds.
     */
    public void fetchPageIndex(Node node) throws Exception{

        File xmlFilepath = new File(CommonFunctions.zipPath + File.separator + fileDate +File.separator+ CommonFunctions.pageIndexXml);

        File temp_file = new File(CommonFunctions.zipPath + File.separator + fileDate +File.separator+fileTime);
        if(!temp_file.exists()) {
            temp_file.mkdirs();
        }

        if(!xmlFilepath.exists())
        {
            //create xml file, first time
            CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath + File.separator + fileDate +File.separator+ CommonFunctions.pageIndexXml,
                    "PageIndex");
        }

        //Get the DOM Builder Factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        //Get the DOM Builder
        DocumentBuilder builder = factory.newDocumentBuilder();

        //Load and Parse the XML document
        //document contains the complete XML as a Tree.
        InputStream in = new FileInputStream(xmlFilepath.getPath());

        Document document = builder.parse(new InputSource(in));
        in.close();

        Node imported = document.adoptNode(node);
        document.getDocumentElement().appendChild(imported);
        try {
            CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator + fileDate +File.separator+ CommonFunctions.pageIndexXml, document);
	        copyFolder(new File(datePathIndex+File.separator+fileTime), temp_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the line number read in onCreate, which may be null, under the securephoneno key.
     * apply queues the write, and commit also writes it at once.
     */
    public void saveSharedpreferences() {
        //save phone number in shared preferences
        SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(OptionsActivity.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.securephoneno), securephoneno);

        editor.apply();
        editor.commit();
    }


    /**
     * Finds the first Page element in the lesson date's page index whose UniqueID equals fileTime
     * and passes it to fetchPageIndex. If the file is missing or nothing matches, no page entry
     * and no lesson folder are staged. Parse and copy errors are thrown to the caller.
     */
    public void readAvailablePageIndex() throws Exception{

        File xmlFilepath = new File(datePathIndex + File.separator+ CommonFunctions.pageIndexXml);
        if(xmlFilepath .exists()) {

            //Get the DOM Builder Factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            //Get the DOM Builder
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream in = new FileInputStream(xmlFilepath.getPath());

            //Load and Parse the XML document
            //document contains the complete XML as a Tree.
            Document document = builder.parse(new InputSource(in));
            in.close();

            //Iterating through the nodes and extracting the data.
            document.getDocumentElement().normalize();
            NodeList details = document.getElementsByTagName("Page");

            for (int i = 0; i < details.getLength(); i++) {
                Element element = (Element) details.item(i);
                //getting id attribute value
                String uniqueId = element.getAttribute("UniqueID");
                if(uniqueId.equals(fileTime))
                {
                    fetchPageIndex(element);
                    break;
                }

            }

        }
    }

    /**
     * Copies a single file or a whole tree. It creates target folders as needed and overwrites
     * target files with the same name, copying in 1024-byte chunks.
     */
    public void copyFolder(File src, File dest) throws Exception
    {

        String files[];

        if (src.isDirectory()) {
            // if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdirs();

            }

            // list all the directory contents
            files = src.list();

            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile, destFile);
            }

        } else {
            // if file, then copy it

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            // copy the file content in bytes
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
        }
    }


    /**
     * Finds the first page element in the main index whose file attribute equals fileDate and
     * whose UniqueID equals fileTime. That match sets the caption and duration and is staged by
     * fetchIndex. Errors are printed, not thrown, so the mail flow goes on to the page index.
     */
    public void readAvailableIndex() {

        File xmlFilepath = new File(path + File.separator+ CommonFunctions.indexXml);
        try {
            if(xmlFilepath .exists()) {

                //Get the DOM Builder Factory
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                //Get the DOM Builder
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream in = new FileInputStream(path + File.separator+ CommonFunctions.indexXml);

                //Load and Parse the XML document
                //document contains the complete XML as a Tree.
                Document document = builder.parse(new InputSource(in));
                in.close();

                //Iterating through the nodes and extracting the data.
                document.getDocumentElement().normalize();
                NodeList nodeList1 = document.getElementsByTagName("page");

                for (int i = 0; i < nodeList1.getLength(); i++) {
                    Element element = (Element) nodeList1.item(i);
                    String prepareId = element.getAttribute("file");
                    // Category and subcategory are read from every element before the match test.
                    // After the loop they hold the matched element's values, or the last element's
                    // values when nothing matched.
                    szCategory = element.getAttribute("category");
                    szSubcategory= element.getAttribute("subcategory");
                    String uniqueId = element.getAttribute("UniqueID");
                    if(prepareId.equals(fileDate)&&uniqueId.equals(fileTime))
                    {
                        szCaption =  element.getAttribute("caption");
                        szDuration = element.getAttribute("time");
                        fetchIndex(element);
                        break;
                    }

                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Writes a new staged index with a PageList root that holds the given node, but only when the
     * staging folder does not exist yet. When the folder already exists, nothing is written. The
     * mail flow deletes that folder before calling here.
     */
    public void fetchIndex(Node node) throws Exception{


        File temp_file = new File(CommonFunctions.zipPath);
        if(!temp_file.exists()) {

            temp_file.mkdirs();
            try {
                CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath + File.separator+ CommonFunctions.indexXml,
                        "PageList");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            //Get the DOM Builder Factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            //Get the DOM Builder
            DocumentBuilder builder = factory.newDocumentBuilder();

            //Load and Parse the XML document
            //document contains the complete XML as a Tree.
            InputStream in = new FileInputStream(CommonFunctions.zipPath + File.separator+ CommonFunctions.indexXml);

            Document document = builder.parse(new InputSource(in));
            in.close();

            // adoptNode moves the node out of the parsed main index into this document. The main
            // index file is not saved again, so it stays unchanged.
            Node imported = document.adoptNode(node);
            document.getDocumentElement().appendChild(imported);
            try {
                CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator+ CommonFunctions.indexXml, document);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }



    /**
     * A field whose key is absent keeps its current value, which is null at start.
     */
    public void loadSharedpreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this );

        if (pref.contains(getString(R.string.phoneno))) {
            szphoneNo = pref.getString( getString(R.string.phoneno),
                    null);
        }

        if (pref.contains(getString(R.string.user))) {
            user = pref.getString( getString(R.string.user),
                    null);
        }
    }

    @Override
    public void onDestroy() {
        this.mWakeLock.release();
        super.onDestroy();
    }

}
