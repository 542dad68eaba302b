/*
 * Lists saved recordings from device storage, grouped by the "file" attribute of the page elements
 * in the index file at CommonFunctions.indexXml. fetchDates gathers the distinct file values into
 * the spinner, each with a count from that folder's page index. Choosing a spinner entry runs
 * readIndex, which rebuilds the row list for that folder and gets each caption and duration
 * through readPageIndex via the shared fields szCaption and szDuration. Tapping a row opens
 * MainActivity with details taken from the row. A long press confirms and then deletes the entry
 * from the index, page index and browse index files and its folder, after which the spinner and
 * list are rebuilt. The spinner position is kept in the default SharedPreferences so other screens
 * can come back to the same folder.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customadapter.CustomImageAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomSpinnerAdapter;
import com.ixletra.virtualblackboardteacher.customclass.ComparatorDate;
import com.ixletra.virtualblackboardteacher.customclass.ComparatorUser;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
 * Screen state lives in instance fields shared by the listeners and helpers. list and dateList are
 * the exact lists handed to the adapters, so positions reported by the ListView and Spinner index
 * straight into them once they are sorted.
 */
public class IndexActivity extends Activity implements View.OnClickListener {
    ArrayList<CustomRowItem> list = new ArrayList<CustomRowItem>();

    /**
     * One row per distinct file value. img holds the value and the second field holds the Page
     * count from readPageIndexForFiles. It is sorted with ComparatorDate before it reaches the
     * spinner.
     */
    ArrayList<CustomRowItem> dateList = new ArrayList<CustomRowItem>();
    /**
     * Plain strings used only to skip file values already seen. It must be cleared together with
     * dateList before fetchDates runs again, or no entry would be added back.
     */
    ArrayList<String> dateList1 = new ArrayList<String>();
    Spinner spDate;
    String szTag;
    ListView gdList;
    /**
     * prevIndex is the spinner position that is persisted in preferences. totalCount is the number
     * of page elements across the whole index file and is shown as the denominator in lblFiles.
     */
    int prevIndex = 0, totalCount = 0;
    TextView lblFiles;
    ImageButton imgbtnBack, imgbtnCategory, imgbtnImport, imgbtnSearch;

    /**
     * Entry names relative to SOURCE_FOLDER, added by generateFileList and read by dozip.
     */
    List<String> fileList = new ArrayList<String>();

    /**
     * Zip entries are named relative to this root, and dozip joins each name back onto it to open
     * the source file.
     */
    String SOURCE_FOLDER = CommonFunctions.zipPath;
    String sdPath = CommonFunctions.edusys_path;
    /**
     * szCaption and szDuration are scratch outputs. readPageIndex writes them and readIndex reads
     * them right after for each row. fileDate, szUid and datePathIndex select what the
     * readAvailable and fetch helpers copy.
     */
    String datePathIndex = null, TAG = "IndexActivity", fileDate = null,
            szUid = null, path = CommonFunctions.edusys_path, szCaption = null, szDuration = null;
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        updateSystemUiVisibility();
        CommonFunctions.optionsActivityFlag = true;

        gdList = (ListView) findViewById(R.id.gdList);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnCategory = (ImageButton) findViewById(R.id.imgbtnCategory);
        imgbtnImport = (ImageButton) findViewById(R.id.imgbtnImport);
        imgbtnSearch = (ImageButton) findViewById(R.id.imgbtnSearch);
        lblFiles = (TextView) findViewById(R.id.lblFiles);
        CommonFunctions.flag = false;
        CommonFunctions.replayFlag = false;

        imgbtnBack.setOnClickListener(this);
        imgbtnCategory.setOnClickListener(this);
        imgbtnSearch.setOnClickListener(this);
        imgbtnImport.setOnClickListener(this);

        spDate = (Spinner) findViewById(R.id.spDate);

        // If the index file is missing or cannot be parsed, the error is only printed and dateList
        // stays empty, so the spinner and list show nothing.
        try {
            fetchDates();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sort must happen before the adapter is built, because the saved prevIndex and
        // dateList.get(pos) in the listener both refer to positions in this sorted order.
        Collections.sort(dateList, new ComparatorDate());
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this,
                R.layout.custom_spinner_row, dateList);
        spDate.setAdapter(adapter);

        // The caller must supply a TAG string extra. If the intent has no extras or no TAG,
        // getString or equals below throws a NullPointerException.
        bundle = getIntent().getExtras();

        szTag = bundle.getString("TAG");

        // Both home tags start on the last date; any other tag restores the saved index.
        if (szTag.equals("OptionsActivityEmail")) {
            // The last position is the last entry in ComparatorDate order. For example, 4 folders
            // give prevIndex 3.
            prevIndex = dateList.size() - 1;
            CommonFunctions.lastIndex = prevIndex;
        }

        else if (szTag.equals("OptionsActivity")) {
            prevIndex = dateList.size() - 1;
            CommonFunctions.lastIndex = prevIndex;
        } else {
            // This keeps prevIndex at 0 when no position has been saved yet.
            loadSharedpreferences();
        }

        // A saved index can outlast folders that were deleted since. For example, a saved 5 with 3
        // entries gives 5 <= 2 as false, so the spinner stays at its default first item.
        if (prevIndex <= (dateList.size() - 1))
            spDate.setSelection(prevIndex);

        // The spinner also reports its first selection after layout, and that is what loads the
        // list the first time the screen is shown.
        spDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {

                    // The position is persisted on every selection so that a later return with any
                    // other TAG restores this folder.
                    prevIndex = spDate.getSelectedItemPosition();
                    saveSharedpreferences();

                    // For a dateList row, img is the file value itself, as set in fetchDates.
                    String _files = dateList.get(pos).getImg();

                    File file = new File(path + File.separator
                            + CommonFunctions.indexXml);

                    // readIndex opens the same file directly, so this check only avoids a thrown
                    // exception when the file is missing.
                    if (file.exists()) {
                        readIndex(_files);
                        // The label shows the rows of this folder against all pages. For example,
                        // 3 rows out of 10 page elements read "<title_file>: 3/10".
                        lblFiles.setText(getString(R.string.title_file)
                                + ": "
                                + String.valueOf(list.size() + "/" + totalCount));
                        // The "n. " prefixes were assigned in index file order inside readIndex,
                        // so after this sort they need not run in sequence down the list.
                        Collections.sort(list, new ComparatorUser());
                        CustomImageAdapter adapter = new CustomImageAdapter(
                                IndexActivity.this, R.layout.custom_row_image, list);
                        gdList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // This static is shared state that is set before MainActivity is started.
                CommonFunctions.type = "open";

                CustomRowItem item = list.get(pos);
                Bundle bundle = new Bundle();
                szCaption = item.getTitle();

                // The title is built in readIndex as "<n>. <caption>", so element 1 is the whole
                // caption: "2. Ch. 4 Intro" gives "Ch. 4 Intro".
                String szCaption2[] = szCaption.split("\\. ", 2);
                bundle.putString("filename", item.getImg() + ".d4z");
                bundle.putString("szCaption", szCaption2[1]);
                bundle.putString("duration", item.getDuration());
                bundle.putString("desc", item.getDesc());
                bundle.putString("szCategory", item.getCategory());
                bundle.putString("szSubcategory", item.getSubcategory());

                bundle.putString("authorName", item.getAuthor());
                bundle.putString("authorPhoto", item.getAuthorPhoto());
                bundle.putString("szphoneno", item.getEmailId());
                // For ".../F/U/U", the split ends in [..., "F", "U", "U"]. The last element gives
                // the uid U and the third from last gives the folder F.
                String szFile[] = item.getImg().split("/");
                bundle.putString("szUid", szFile[szFile.length - 1]);
                bundle.putString("fileDate", szFile[szFile.length - 3]);

                bundle.putString("TAG", TAG);
                Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here means that leaving MainActivity does not return to this instance.
                // A new IndexActivity has to be started to see the list again.
                finish();
            }
        });
        gdList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos,
                                           long id) {

                // The row path is read now and captured for the dialog callback, because list may
                // be rebuilt before the user answers.
                final String uidFolder = list.get(pos).getImg();

                AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Do you want to Delete this file ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // The full rebuild that follows is needed because deletion can change
                            // both the per-folder counts and totalCount, and can remove a folder
                            // from the spinner entirely.
                            deleteAndSave(uidFolder);

                            try {
                                // fetchDates only appends and skips values already in dateList1,
                                // so both lists must be cleared first or the rebuilt spinner would
                                // keep stale rows.
                                dateList1.clear();
                                dateList.clear();
                                fetchDates();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Collections.sort(dateList, new ComparatorDate());
                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                                    IndexActivity.this,
                                    R.layout.custom_spinner_row, dateList);
                            spDate.setAdapter(adapter);

                            // The same range guard as in onCreate is used, since the deleted entry
                            // may have been the last one of a folder and so shortened dateList.
                            if (prevIndex <= (dateList.size() - 1))
                                spDate.setSelection(prevIndex);

                            // The folder to redisplay comes from the deleted row's own path, not
                            // from the spinner, so the list shows that folder even if it now has
                            // no rows.
                            String szFile[] = uidFolder.split("/");

                            String dateName = szFile[szFile.length - 3];

                            list.clear();

                            readIndex(dateName);

                            Collections.sort(list, new ComparatorUser());
                            // totalCount was refreshed by the fetchDates call above, so the
                            // denominator already excludes the deleted page.
                            lblFiles.setText(getString(R.string.title_file)
                                    + ": "
                                    + String.valueOf(list.size() + "/" + totalCount));
                            CustomImageAdapter adapter1 = new CustomImageAdapter(
                                    IndexActivity.this, R.layout.custom_row_image,
                                    list);
                            gdList.setAdapter(adapter1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.cancel();
                    }

                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSystemUiVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSystemUiVisibility();
    }

    /**
     * This is called from onCreate, onResume and on every focus change, so the immersive
     * fullscreen flags are applied again after dialogs or other windows take focus.
     */
    public void updateSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    @Override
    public void onBackPressed() {
        // Back always leads explicitly to OptionsActivity, whichever screen opened this one.
        startActivity(new Intent(IndexActivity.this, OptionsActivity.class));
        finish();
    }

    /**
     * The argument must start with SOURCE_FOLDER plus one separator. For example, root "/a/zip"
     * and file "/a/zip/F/x" give "F/x".
     */
    private String generateZipEntry(String file) {
        return file.substring(SOURCE_FOLDER.length() + 1, file.length());
    }

    /**
     * Walks the tree depth first and adds a relative entry name for every plain file. Directories
     * add no entry of their own, so empty directories do not appear in the zip.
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
     * Zip it
     *
     * @param zipFile output ZIP file location
     */
    public void dozip(String zipFile) {


        // Each file is streamed through this 1 KB buffer, so whole files are never held in memory.
        byte[] buffer = new byte[1024];

        try {

            // The folder is created before FileOutputStream opens zipFile, which must therefore
            // lie inside CommonFunctions.zipFolder.
            File folder = new File(CommonFunctions.zipFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }


            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for (String file : this.fileList) {

                // Each entry keeps its relative path, so the directory layout under SOURCE_FOLDER
                // is reproduced inside the archive.
                ZipEntry ze = new ZipEntry(file);
                zos.putNextEntry(ze);

                FileInputStream in =
                        new FileInputStream(SOURCE_FOLDER + File.separator + file);

                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                in.close();
            }

            zos.closeEntry();
            zos.close();

            System.out.println("Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one recording given its row path. For example, "<path>/F/U/U" gives path2 "<path>/F"
     * and uid "U". For each matching page element it first deletes the entry and folder from F's
     * page index, then removes the node from the index file and saves it, then removes the browse
     * entry. Errors in that sequence are swallowed, so it can stop partway.
     */
    public void deleteAndSave(String uidFolder) throws Exception {
        String szFile[] = uidFolder.split("/");

        // get uid and zipxml file's path
        String path2 = path + File.separator
                + szFile[szFile.length - 3];

        String uid = szFile[szFile.length - 1];

        File file = new File(path + File.separator
                + CommonFunctions.indexXml);
        if (file.exists()) {
            FileInputStream fileIS = new FileInputStream(file.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();

            // The index file uses lower-case "page" elements, while the page index files use
            // "Page".
            NodeList nList = xmlDocument.getElementsByTagName("page");
            for (int i = 0; i < nList.getLength(); i++) {
                Node pNode = nList.item(i);
                Element pElm = (Element) pNode;
                String s1 = pElm.getAttribute("UniqueID");
                if (s1.equals(uid)) {
                    try {
                        deleteFromPageIndex(path2, s1);
                        pNode.getParentNode().removeChild(pNode);
                        CommonFunctions.saveXML(path + File.separator
                                + CommonFunctions.indexXml, xmlDocument);
                        deleteFromBrowseIndex(uid);
                    } catch (Exception e) {
                    }
                }
            }
        }


    }

    /**
     * Removes every "browse" element whose UniqueID equals uid from the file at
     * CommonFunctions.browseIndex, saving after each removal. Nothing happens when the file does
     * not exist.
     */
    public void deleteFromBrowseIndex(String uid) throws Exception {
        String path1 = CommonFunctions.browseIndex;
        File file = new File(path1);

        if (file.exists()) {
            FileInputStream fileIS = new FileInputStream(file.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();

            NodeList nList = xmlDocument.getElementsByTagName("browse");
            for (int i = 0; i < nList.getLength(); i++) {
                Node pNode = nList.item(i);
                Element pElm = (Element) pNode;
                String s1 = pElm.getAttribute("UniqueID");
                if (s1.equals(uid)) {
                    try {
                        pNode.getParentNode().removeChild(pNode);
                        CommonFunctions.saveXML(path1, xmlDocument);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Removes the Page entry with this uid from path2's page index, saves it, and deletes the
     * folder "<path2>/<uid>". It returns true only when a match was found and the folder existed,
     * even if the recursive delete then failed. It returns false when the file or the entry is
     * missing.
     */
    public boolean deleteFromPageIndex(String path2, String uid) throws Exception {
        File file2 = new File(path2 + File.separator
                + CommonFunctions.pageIndexXml);
        if (file2.exists()) {
            FileInputStream fileIS = new FileInputStream(file2.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();

            NodeList nList = xmlDocument.getElementsByTagName("Page");
            for (int i = 0; i < nList.getLength(); i++) {
                Node pNode = nList.item(i);
                Element pElm = (Element) pNode;
                String s1 = pElm.getAttribute("UniqueID");
                if (uid.equals(s1)) {
                    // The folder path is built from the matched attribute before the node is
                    // detached.
                    File folder = new File(path2 + File.separator
                            + s1);

                    pNode.getParentNode().removeChild(pNode);
                    CommonFunctions.saveXML(path2 + File.separator + CommonFunctions.pageIndexXml, xmlDocument);

                    if (folder.exists()) {
                        try {
                            CommonFunctions.DeleteRecursive(folder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only overwrites prevIndex when the key exists, so a fresh install keeps the caller's value.
     */
    public void loadSharedpreferences() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(IndexActivity.this);
        if (preferences.contains(CommonFunctions.prevIndex)) {
            prevIndex = preferences.getInt(CommonFunctions.prevIndex, 0);
        }
    }

    public void saveSharedpreferences() {
        SharedPreferences.Editor prefsEditor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        prefsEditor.putInt(CommonFunctions.prevIndex, prevIndex);
        // commit writes synchronously, so the position is stored before another screen can read
        // it.
        prefsEditor.commit();
    }

    /**
     * The Category and Search screens receive the current spinner position as "prevIndex", so they
     * can start on the same folder.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        Intent intent;
        switch (v.getId()) {

            case R.id.imgbtnBack:
                startActivity(new Intent(IndexActivity.this,
                        OptionsActivity.class));
                finish();
                break;
            case R.id.imgbtnCategory:
                bundle.putInt("prevIndex", prevIndex);
                intent = new Intent(IndexActivity.this,
                        CategorySortIndexActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.imgbtnSearch:
                bundle.putInt("prevIndex", prevIndex);
                intent = new Intent(IndexActivity.this, SearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;

            case R.id.imgbtnImport:
                // Import is not done on this screen. It only opens the install prompt.
                shareDialog("Import file");
                break;

        }

    }

    /**
     * Shows str followed by an offer to install another app. Yes sends an ACTION_VIEW intent for
     * its store page. A failure to start that intent, such as no app able to open it, is caught
     * and only printed.
     */
    public void shareDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(R.string.app_name);
        builder.setMessage(str
                + " feature is available in Virtual Blackboard Pro App. Do you want to install this App?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.cancel();
            }

        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills dateList with one entry per distinct file attribute, in first-seen order, each paired
     * with the Page count of that folder's page index. It appends to the existing lists, so
     * callers clear dateList and dateList1 first when refreshing. A missing or unreadable index
     * file throws to the caller.
     */
    public void fetchDates() throws Exception {

        FileInputStream fileIS = new FileInputStream(path + File.separator
                + CommonFunctions.indexXml);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document xmlDocument = db.parse(new InputSource(fileIS));
        fileIS.close();
        xmlDocument.getDocumentElement().normalize();
        NodeList nList = xmlDocument.getElementsByTagName("page");
        // Set before the loop, so it is 0 when index.xml has no page elements left.
        totalCount = nList.getLength();

        for (int i = 0; i < nList.getLength(); i++) {
            Node pNode = nList.item(i);
            Element pElm = (Element) pNode;
            String s1 = pElm.getAttribute("file");

            // Each file value is counted once. For example, page elements with files A, B, A
            // produce the entries A and B only.
            if (!dateList1.contains(s1)) {
                dateList1.add(s1);
                // The count comes from the folder's own page index, so it can differ from how many
                // index file pages name this folder.
                int count = readPageIndexForFiles(s1);
                dateList.add(new CustomRowItem(s1, String.valueOf(count), "", "", "", "",
                        "", "", "", 0, ""));
            }
        }


    }

    /**
     * Rebuilds list with one row per page element whose file attribute equals name, in index file
     * order. Each title is "<n>. <caption>", where n counts the pages whose readPageIndex call
     * succeeded.
     */
    public void readIndex(String name) throws Exception {
        list.clear();

        FileInputStream fileIS = new FileInputStream(path + File.separator
                + CommonFunctions.indexXml);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document xmlDocument = db.parse(new InputSource(fileIS));
        fileIS.close();
        xmlDocument.getDocumentElement().normalize();
        NodeList nList = xmlDocument.getElementsByTagName("page");

        int i2 = 0;
        for (int i = 0; i < nList.getLength(); i++) {
            Node pNode = nList.item(i);
            Element pElm = (Element) pNode;
            String s1 = pElm.getAttribute("file");
            String s2 = pElm.getAttribute("type");
            String category = pElm.getAttribute("category");
            String subcategory = pElm.getAttribute("subcategory");
            String uid = pElm.getAttribute("UniqueID");

            String authorName = pElm.getAttribute("authorName");
            String authorPhoto = pElm.getAttribute("authorPhoto");
            String emailID = pElm.getAttribute("emailID");
            // desc stays null when the page has no child nodes. Otherwise it is the text content
            // of the first child node.
            String desc = null;

            NodeList nl = pElm.getChildNodes();
            if (nl != null && nl.getLength() > 0) {
                desc = nl.item(0).getTextContent();
            }

            if (s1.equals(name)) {

                try {
                    // readPageIndex reports its result only through szCaption and szDuration. When
                    // the page index has no matching Page, those fields keep the values of the
                    // previous lookup. When it throws, i2 is not increased and the row reuses the
                    // previous number.
                    readPageIndex(s1, uid);
                    i2++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pages whose type attribute equals the imported string get the imported_file
                // label, in parentheses, as the last field. All other pages get an empty string
                // there.
                if (s2.equals(getString(R.string.imported))) {
                    list.add(new CustomRowItem(path
                            + File.separator + s1 + File.separator
                            + uid + File.separator + uid,
                            String.valueOf(i2) + ". " + szCaption, szDuration,
                            category, subcategory, desc, authorName, authorPhoto,
                            emailID, 0, " (" + getString(R.string.imported_file)
                            + ")"));
                } else {
                    list.add(new CustomRowItem(path
                            + File.separator + s1 + File.separator
                            + uid + File.separator + uid,
                            String.valueOf(i2) + ". " + szCaption, szDuration,
                            category, subcategory, desc, authorName, authorPhoto,
                            emailID, 0, ""));
                }

            }
        }

    }

    /**
     * Looks in "<datePathIndex>/<page index file>" for the first Page whose UniqueID equals szUid
     * and hands it to fetchPageIndex. Nothing happens when the file or the entry is missing.
     */
    public void readAvailablePageIndex() throws Exception {
        File file2 = new File(datePathIndex + File.separator
                + CommonFunctions.pageIndexXml);
        if (file2.exists()) {
            FileInputStream fileIS = new FileInputStream(file2.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();

            NodeList nList = xmlDocument.getElementsByTagName("Page");
            for (int i = 0; i < nList.getLength(); i++) {
                Node pNode = nList.item(i);
                Element pElm = (Element) pNode;
                String s1 = pElm.getAttribute("UniqueID");
                if (s1.equals(szUid)) {
                    fetchPageIndex(pNode);
                    break;
                }
            }
        }
    }

    /**
     * Adds the given Page node to the page index under "<zipPath>/<fileDate>", creating that file
     * with a "PageIndex" root if needed. It then copies "<datePathIndex>/<szUid>" into the
     * matching folder there. The uid folder is created first so the copy has a destination even
     * when the source is empty.
     */
    public void fetchPageIndex(Node pageNode) throws Exception {

        File file = new File(CommonFunctions.zipPath + File.separator
                + fileDate + File.separator + CommonFunctions.pageIndexXml);

        File uidFolder = new File(CommonFunctions.zipPath + File.separator
                + fileDate + File.separator + szUid);

        if (!uidFolder.exists())
            uidFolder.mkdirs();

        if (!file.exists()) {
            CommonFunctions.createXmlwithDOM(
                    CommonFunctions.zipPath + File.separator + fileDate
                            + File.separator + CommonFunctions.pageIndexXml,
                    "PageIndex");
        }
        FileInputStream fileIS = new FileInputStream(file.getPath());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document xmlDocument = db.parse(new InputSource(fileIS));
        fileIS.close();
        // adoptNode detaches the node from the document it was read from, but that document is
        // never saved, so only this file changes on disk.
        Node adoptedNode = xmlDocument.adoptNode(pageNode);
        xmlDocument.getDocumentElement().appendChild(adoptedNode);

        try {
            CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator
                    + fileDate + File.separator + CommonFunctions.pageIndexXml,
                    xmlDocument);
            copyFolder(new File(datePathIndex + File.separator + szUid),
                    uidFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies recursively. A directory is recreated at the destination and each child is copied
     * into it. Anything else is copied as a file, overwriting the destination.
     */
    public void copyFolder(File sourceFolder, File destinationFolder)
            throws Exception {
        // Check if sourceFolder is a directory or file
        // If sourceFolder is file; then copy the file directly to new location
        if (sourceFolder.isDirectory()) {
            // Verify if destinationFolder is already present; If not then
            // create it
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }

            // Get all files from source directory
            String files[] = sourceFolder.list();

            // Iterate over all files and copy them to destinationFolder one by
            // one
            for (String file : files) {
                File srcFile = new File(sourceFolder, file);
                File destFile = new File(destinationFolder, file);

                // Recursive function call
                copyFolder(srcFile, destFile);
            }
        } else {
            // Copy the file content from one place to another
            InputStream in = new FileInputStream(sourceFolder);
            // FileOutputStream needs the parent directory to exist, which the directory branch
            // guarantees for nested files.
            OutputStream out = new FileOutputStream(destinationFolder);
            byte[] buffer = new byte[1024];
            int length;
            // Copy the file content in bytes
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Finds the first page element in the index file under sdPath whose file equals fileDate and
     * whose UniqueID equals szUid, and passes it to fetchIndex. Every failure is caught and
     * printed.
     */
    public void readAvailableIndex() {
        File file = new File(sdPath + File.separator
                + CommonFunctions.indexXml);
        try {
            if (file.exists()) {
                FileInputStream fileIS = new FileInputStream(sdPath
                        + File.separator + CommonFunctions.indexXml);
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document xmlDocument = db.parse(new InputSource(fileIS));
                fileIS.close();
                xmlDocument.getDocumentElement().normalize();
                NodeList nList = xmlDocument.getElementsByTagName("page");
                for (int i = 0; i < nList.getLength(); i++) {
                    Node pNode = nList.item(i);
                    Element pElm = (Element) pNode;
                    String s1 = pElm.getAttribute("file");
                    String s2 = pElm.getAttribute("UniqueID");

                    if (s1.equals(fileDate) && s2.equals(szUid)) {
                        fetchIndex(pNode);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the node into a fresh index file under zipPath with a "PageList" root. The whole
     * block runs only when the zipPath directory does not exist yet. If it already exists, nothing
     * is written.
     */
    public void fetchIndex(Node pageNode) throws Exception {

        File file = new File(CommonFunctions.zipPath);

        if (!file.exists()) {
            file.mkdirs();
            try {
                CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath
                        + File.separator + CommonFunctions.indexXml, "PageList");
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileInputStream fileIS = new FileInputStream(
                    CommonFunctions.zipPath + File.separator
                            + CommonFunctions.indexXml);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            Node adoptedNode = xmlDocument.adoptNode(pageNode);
            xmlDocument.getDocumentElement().appendChild(adoptedNode);

            try {
                CommonFunctions.saveXML(CommonFunctions.zipPath
                        + File.separator + CommonFunctions.indexXml,
                        xmlDocument);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns how many Page elements the folder's page index holds. A missing file gives 0.
     */
    public int readPageIndexForFiles(String fileDate1) throws Exception {

        int count = 0;
        File file2 = new File(path + File.separator + fileDate1
                + File.separator + CommonFunctions.pageIndexXml);
        if (file2.exists()) {
            FileInputStream fileIS = new FileInputStream(file2.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();
            NodeList nList = xmlDocument.getElementsByTagName("Page");
            count = nList.getLength();
        }
        return count;
    }

    /**
     * Sets szCaption and szDuration from the Page whose UniqueID matches. The loop does not stop
     * at the first match, so with duplicate IDs the last one wins. With no match, the fields are
     * left unchanged.
     */
    public void readPageIndex(String fileDate1, String szUid1) throws Exception {
        File file2 = new File(path + File.separator + fileDate1
                + File.separator + CommonFunctions.pageIndexXml);
        if (file2.exists()) {
            FileInputStream fileIS = new FileInputStream(file2.getPath());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(new InputSource(fileIS));
            fileIS.close();
            xmlDocument.getDocumentElement().normalize();
            NodeList nList = xmlDocument.getElementsByTagName("Page");
            for (int i = 0; i < nList.getLength(); i++) {
                Node pNode = nList.item(i);
                Element pElm = (Element) pNode;
                String s2 = pElm.getAttribute("UniqueID");

                if (szUid1.equals(s2)) {
                    szCaption = pElm.getAttribute("caption");
                    szDuration = pElm.getAttribute("duration");
                }

            }
        }
    }
}
