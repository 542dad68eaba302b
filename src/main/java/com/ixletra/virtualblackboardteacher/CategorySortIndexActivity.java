/*
 * Lists the saved lessons by category and subcategory, reading XML index files kept on device
 * storage. Choosing a category fills the subcategory spinner, and choosing a subcategory fills the
 * sorted list, so each selection drives the next load. readPageIndex passes each page's caption
 * and duration back through the szCaption and szDuration fields, which readIndex reads at once
 * when it builds a row. A tap opens the item in MainActivity. A long press deletes the entry from
 * the main index, its folder's page index, the folder itself and the browse index, then reloads.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixletra.virtualblackboardteacher.customadapter.CustomImageAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomSpinnerAdapter;
import com.ixletra.virtualblackboardteacher.customclass.ComparatorUser;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Also acts as the click listener for the four toolbar image buttons, which onClick tells apart by
 * view id.
 */
public class CategorySortIndexActivity extends Activity implements View.OnClickListener {
    Spinner spCategory;
    Spinner spSubCategory;
    ListView gdList;
    ImageButton imgbtnBack,imgbtnDate,imgbtnImport,imgbtnSearch;
    /**
     * szCategory and szsubCategory hold the current spinner selections that readSubcategory and
     * readIndex filter on. szCaption and szDuration are scratch values written by readPageIndex
     * for the row being built.
     */
    String  szCaption, szDuration,szCategory,szsubCategory;
    String categoryFile = CommonFunctions.category_path;
    String TAG = "CategorySortIndexActivity";
    /**
     * Each list backs one adapter (category spinner, subcategory spinner, lesson list). They are
     * cleared and refilled in place before a new adapter is set on them.
     */
    ArrayList<CustomRowItem> categoryList = new ArrayList<>();
    ArrayList<CustomRowItem> subcategoryList = new ArrayList<>();
    ArrayList<CustomRowItem> list = new ArrayList<>();
    /**
     * Root folder holding the main index XML and one subfolder per strFile value named in it.
     */
    String path = CommonFunctions.edusys_path;
    /**
     * Reused only by the date button, which adds TAG to it before starting IndexActivity.
     */
    Bundle bundle = new Bundle();
    Intent intent=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_sort_index);
        updateSystemUiVisibility();

        CommonFunctions.optionsActivityFlag = true;
        CommonFunctions.flag=false;
        CommonFunctions.replayFlag = false;
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spSubCategory = (Spinner) findViewById(R.id.spSubCategory);
        gdList = (ListView) findViewById(R.id.gdList);
        imgbtnBack = (ImageButton)findViewById(R.id.imgbtnBack);
        imgbtnDate = (ImageButton)findViewById(R.id.imgbtnDate);
        imgbtnImport = (ImageButton)findViewById(R.id.imgbtnImport);
        imgbtnSearch = (ImageButton)findViewById(R.id.imgbtnSearch);

        imgbtnDate.setOnClickListener(this);
        imgbtnSearch.setOnClickListener(this);
        imgbtnImport.setOnClickListener(this);
        imgbtnBack.setOnClickListener(this);
        try {
            // categoryList must be filled before the adapter is built, because the spinner shows
            // only what the list holds at that moment.
            readcategoryIndex();
            CustomSpinnerAdapter aa = new CustomSpinnerAdapter(this,
                    R.layout.custom_spinner_row,categoryList);
            spCategory.setAdapter(aa);

                // With two or more categories the second one is preselected; otherwise index 0
                // stays selected. The category listener registered below fires for this selection
                // once the spinner is laid out, and that starts the subcategory and list loading
                // chain.
                if (categoryList.size()>1)
                    spCategory.setSelection(1);

        }catch (Exception e){e.printStackTrace();}


        // Rebuilds the lesson list whenever a subcategory is chosen. This includes the selection
        // made programmatically by the category listener.
        spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
                try {
                    CustomRowItem item = subcategoryList.get(pos);
                    // szsubCategory must be set before readIndex, since readIndex matches each
                    // page's subcategory attribute against it.
                    szsubCategory = item.getImg();
                    readIndex();
                }catch (Exception e){ e.printStackTrace();}

                // The sort runs even if readIndex threw, so the list shows whatever rows were
                // added before the failure. The click handlers index list by the position shown,
                // so list must stay in the same order as the adapter.
                Collections.sort(list, new ComparatorUser());
                CustomImageAdapter adapter = new CustomImageAdapter(CategorySortIndexActivity.this, R.layout.custom_row_image, list);
                gdList.setAdapter(adapter);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // On a category change this reloads the subcategory rows for szCategory and swaps in a new
        // subcategory adapter. The resulting subcategory selection then triggers the list load.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
                try {
                    CustomRowItem item = categoryList.get(pos);
                    szCategory = item.getImg();
                    readSubcategory();

                    CustomSpinnerAdapter aa = new CustomSpinnerAdapter(CategorySortIndexActivity.this,
                            R.layout.custom_spinner_row,subcategoryList);
                    spSubCategory.setAdapter(aa);
                    // With more than two subcategories, the second-to-last one is preselected. For
                    // example, 5 entries select index 3, while 1 or 2 entries leave index 0
                    // selected.
                    if (subcategoryList.size()>2) {
                        spSubCategory.setSelection(subcategoryList.size()-2);

                    }
                }catch (Exception e){ e.printStackTrace();}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the tapped lesson in MainActivity, passing the row's fields in a bundle, and
        // closes this screen.
        gdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                CommonFunctions.type = "open";
                CustomRowItem item = list.get(position);

                Bundle bundle = new Bundle();
                szCaption = item.getTitle();
                // The title has the form "N. caption", so s[1] is the whole caption, e.g.
                // "3. Ch. 4 Intro" gives "Ch. 4 Intro".
                String[]s = szCaption.split("\\. ", 2);
                // getImg holds the path built by readIndex, root/strFile/uid/uid. The ".d4z"
                // suffix is appended to it to form the file name.
                bundle.putString("filename",item.getImg() + ".d4z");
                bundle.putString("szCaption",s[1]);
                bundle.putString("duration",item.getDuration());
                bundle.putString("desc",item.getDesc());
                bundle.putString("szCategory",item.getCategory());
                bundle.putString("szSubcategory",item.getSubcategory());
                bundle.putString("authorName",item.getAuthor());
                bundle.putString("authorPhoto",item.getAuthorPhoto());
                bundle.putString("szphoneno",item.getEmailId());
                bundle.putString("TAG",TAG);
                // Splitting that path on "/" gives the uid as the last segment and the strFile
                // folder as the third from last. For example, "root/F/U/U" yields szUid "U" and
                // fileDate "F", so at least three segments are needed.
                String[]path = item.getImg().split("/");
                bundle.putString("szUid",path[path.length-1]);
                bundle.putString("fileDate",path[path.length-3]);
                Intent intent = new Intent(CategorySortIndexActivity.this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        // Asks for confirmation, then deletes the long-pressed lesson and reloads the category
        // spinner and list.
        gdList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as a final local so that the dialog callback, which runs later, still
                // sees the item chosen here.
                final String uidFolder = list.get(position).getImg();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CategorySortIndexActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Do you want to Delete this file ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            deleteAndSave(uidFolder);
                            try {
                                // All three lists are emptied before rereading. After this,
                                // categoryList is rebuilt with fresh counts, while subcategoryList
                                // stays empty here.
                                list.clear();
                                categoryList.clear();
                                subcategoryList.clear();
                                readcategoryIndex();
                            }catch (Exception e){ e.printStackTrace();}
                            CustomSpinnerAdapter aa = new CustomSpinnerAdapter(CategorySortIndexActivity.this, R.layout.custom_spinner_row, categoryList);
                            spCategory.setAdapter(aa);
                            // readIndex reruns with the szCategory and szsubCategory still held
                            // from the last selection, so the list shows the remaining lessons of
                            // the same subcategory.
                            readIndex();
                            Collections.sort(list, new ComparatorUser());
                            CustomImageAdapter adapter = new CustomImageAdapter(CategorySortIndexActivity.this, R.layout.custom_row_image, list);
                            gdList.setAdapter(adapter);

                        }catch (Exception e){ e.printStackTrace();}

                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long press, so the item click handler does not also
                // open the lesson.
                return true;
            }
        });
    }
    /**
     * The immersive flags are reapplied here and on focus changes, because the system can clear
     * them, for example after a dialog closes.
     */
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

    public void updateSystemUiVisibility()
    {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays content out behind them. The sticky flag
        // makes bars shown by a swipe hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * Fills subcategoryList from the children of the category element whose category_name equals
     * szCategory, so szCategory must be set first. Each row holds the subcategory name, its lesson
     * count and sno. A missing file leaves the list empty, and parse errors are only printed.
     */
    public void readSubcategory() throws Exception {
        subcategoryList.clear();
        File file = new File(categoryFile);
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file.getPath());
                dbFactory = DocumentBuilderFactory.newInstance();
                dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(fis));
                fis.close();
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("category");
                // If a count lookup throws, count keeps the previous subcategory's value (0 for
                // the first), and that value is shown for this row.
                int count = 0;
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);
                    Element eElement = (Element) nNode;
                    String szCateName = eElement.getAttribute("category_name");
                    String szCno      = eElement.getAttribute("cno");
                    if (szCategory.equals(szCateName)) {
                        NodeList nSubCategory = nNode.getChildNodes();
                        for (int j = 0; j < nSubCategory.getLength(); j++) {
                            Element subeElement = (Element) nSubCategory.item(j);
                            String subCateName = subeElement.getAttribute("subcategory_name");
                            String SubNo = subeElement.getAttribute("sno");
                            try {
                                count = readIndexForChapterCount(szCategory,subCateName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Row layout: name, count as text, sno, then empty strings and 0 for
                            // the unused fields.
                            subcategoryList.add(new CustomRowItem(subCateName,String.valueOf(count),SubNo,"","","","","","",0,""));
                        }
                    }
                }

            }
        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Adds one row per category element in the category file, holding its name, its lesson count
     * from readIndexForCount and its cno. If the file is missing, categoryList stays empty.
     */
    public void  readcategoryIndex()throws Exception {
        categoryList.clear();
        File file = new File(categoryFile);
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file.getPath());
                dbFactory = DocumentBuilderFactory.newInstance();
                dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(fis));
                fis.close();
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("category");
                int count =0;
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);
                    Element eElement = (Element) nNode;
                    String szCateName  = eElement.getAttribute("category_name");
                    String szCno       = eElement.getAttribute("cno");
                    try {
                        // As in readSubcategory, a failed count leaves the previous category's
                        // count in place for this row.
                        count = readIndexForCount(szCateName);
                    }catch (Exception e){ e.printStackTrace();}

                    categoryList.add(new CustomRowItem(szCateName,String.valueOf(count),szCno,"","","","","","",0,""));

                }
            }
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Counts the page entries in the main index whose category matches. A page is counted unless
     * readPageIndex throws; a page whose page index file is absent still counts. A missing main
     * index throws to the caller.
     */
    public int readIndexForCount(String strCategory)throws Exception{
        File file = new File(path + File.separator + CommonFunctions.indexXml);
        FileInputStream fis = new FileInputStream(file.getPath());
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(fis));
        fis.close();
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("page");
        int count =0;
       String category;
        for (int i = 0; i < nList.getLength(); i++) {
            Element eElement = (Element) nList.item(i);
            String strFile = eElement.getAttribute("file");
            String strType = eElement.getAttribute("type");
            category       = eElement.getAttribute("category");
            String szUniqueid = eElement.getAttribute("UniqueID");
            if (category.equals(strCategory)){
                try {
                    readPageIndex(strFile,szUniqueid);
                    count++;
                }catch (Exception e){ e.printStackTrace();}
            }

        }
        return count;
    }
    /**
     * Same count as readIndexForCount, but both category and subcategory must match.
     */
    public int readIndexForChapterCount(String strCategory,String strSubCate)throws Exception{
        File file = new File(path + File.separator + CommonFunctions.indexXml);
        FileInputStream fis = new FileInputStream(file.getPath());
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(fis));
        fis.close();
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("page");
        int chapter =0;
        String category,subcategory;
        for (int i = 0; i < nList.getLength(); i++) {
            Element eElement = (Element) nList.item(i);
            String strFile = eElement.getAttribute("file");
            String strType = eElement.getAttribute("type");
            category       = eElement.getAttribute("category");
            subcategory    = eElement.getAttribute("subcategory");
            String szUniqueid = eElement.getAttribute("UniqueID");
            if (category.equals(strCategory)&& subcategory.equals(strSubCate)){
                try {
                    readPageIndex(strFile,szUniqueid);
                    chapter++;
                }catch (Exception e){ e.printStackTrace();}
            }

        }
        return chapter;
    }

    /**
     * Rebuilds list with one row per main-index page matching szCategory and szsubCategory, in
     * index order. readPageIndex first loads that page's caption and duration into szCaption and
     * szDuration. Rows are numbered by size, so the third match captioned "Intro" is titled "3.
     * Intro".
     */
    public void readIndex() throws Exception{
        list.clear();
        File file = new File(path + File.separator + CommonFunctions.indexXml);
        FileInputStream fis = new FileInputStream(file.getPath());
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(fis));
        fis.close();
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("page");
        int size =0;
        String category,subcategory,strName,strPhoto,strEmail;
        String szContent=null;
        for (int i = 0; i < nList.getLength(); i++) {
            Element eElement = (Element) nList.item(i);
            String strFile = eElement.getAttribute("file");
            String strType = eElement.getAttribute("type");
            category       = eElement.getAttribute("category");
            subcategory    = eElement.getAttribute("subcategory");
            String szUniqueid = eElement.getAttribute("UniqueID");
            strName = eElement.getAttribute("authorName");
            strPhoto = eElement.getAttribute("authorPhoto");
            strEmail = eElement.getAttribute("emailID");
            // szContent is the text of the page element's first child node, or null when it has
            // none, and is stored in the row.
            NodeList child = nList.item(i).getChildNodes();
            if (child != null && child.getLength() > 0) {
                szContent       = child.item(0).getTextContent();
            } else {
                szContent = null;
            }
            // If readPageIndex throws or finds no matching Page, szCaption and szDuration keep the
            // previous page's values. size is also not incremented, so that row repeats the
            // previous number.
            if (category.equals(szCategory)&& subcategory.equals(szsubCategory)){
                try {
                    readPageIndex(strFile,szUniqueid);
                    size++;
                }catch (Exception e){ e.printStackTrace();}
                // Pages whose type equals the imported string get an extra label suffix as the
                // row's last field; all others get an empty suffix.
                if (strType.equals( getString(R.string.imported)))
                    list.add(new CustomRowItem(path + File.separator + strFile+File.separator+szUniqueid+ File.separator + szUniqueid,  String.valueOf(size) +"."+ " " + szCaption,  szDuration,category,subcategory,szContent,strName,strPhoto,strEmail,0," (" + getString(R.string.imported_file) + ")"));
                else
                    list.add(new CustomRowItem(path + File.separator + strFile+File.separator+szUniqueid+ File.separator + szUniqueid,  String.valueOf(size) +"."+ " " + szCaption,  szDuration,category,subcategory,szContent,strName,strPhoto,strEmail,0,""));
            }
        }
    }
    /**
     * Looks in strFile's own page index for the Page element (capital P here) whose UniqueID
     * equals selUid, and copies its caption and duration into the shared fields. If the file is
     * missing or nothing matches, the fields are left unchanged.
     */
    public void readPageIndex(String strFile,String selUid)throws Exception{
        File file = new File(path + File.separator + strFile + File.separator + CommonFunctions.pageIndexXml);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(fis));
            fis.close();
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("Page");
            for (int i = 0; i < nList.getLength(); i++) {
                Element eElement = (Element) nList.item(i);
                String szUniqueID = eElement.getAttribute("UniqueID");
                if (selUid.equals(szUniqueID)) {
                    szCaption = eElement.getAttribute("caption");
                    szDuration = eElement.getAttribute("duration");
                }

            }

        }
    }
    // Removes the entry from the index, its page index entry and folder, and the browse index entry.
    public void deleteAndSave(String strFile) throws Exception
    {
        File inputFile;
        FileInputStream fis;
        DocumentBuilderFactory dbFactory ;
        // For a list path such as "root/F/U/U", selPath becomes path/F and selUid becomes "U".
        String[]selFile = strFile.split("/");
        String selPath = path + File.separator + selFile[selFile.length - 3];
        String selUid   = selFile[selFile.length -1];
        inputFile = new File(path + File.separator + CommonFunctions.indexXml);
        if(inputFile.exists())
        {
            fis = new FileInputStream(inputFile.getPath());
            dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(fis));
            fis.close();
            doc.getDocumentElement().normalize();
            NodeList nlst = doc.getElementsByTagName("page");
            for (int i = 0; i < nlst.getLength(); i++)
            {
                Node node = nlst.item(i);
                Element element = (Element) node;
                String szFolderUid = element.getAttribute("UniqueID");
                // For a matching page, the folder's page index entry and folder are removed first,
                // then the main index entry is removed and saved, then the browse entry. Any
                // exception silently skips the remaining steps for that page.
                if (szFolderUid.equals(selUid))
                {
                    try {
                        deleteFromPageIndex(selPath, szFolderUid);
                        element.getParentNode().removeChild(node);
                        CommonFunctions.saveXML(path + File.separator + CommonFunctions.indexXml, doc);
                        deleteFromBrowseIndex(selUid);

                    }catch (Exception e){}
                }
            }
        }
    }

    /**
     * Removes every browse element whose UniqueID matches, rewriting the browse index file after
     * each removal. A missing file does nothing.
     */
    public void deleteFromBrowseIndex(String uidItem)throws Exception{
        String strPath = CommonFunctions.browseIndex;
        File file = new File(strPath);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(fis));
            fis.close();
            doc.getDocumentElement().normalize();
            NodeList nlst = doc.getElementsByTagName("browse");
            for (int i = 0; i < nlst.getLength(); i++)
            {
                Node node = nlst.item(i);
                Element element = (Element) node;
                String szFolderUid = element.getAttribute("UniqueID");
                if (szFolderUid.equals(uidItem))
                {
                    try {
                        element.getParentNode().removeChild(node);
                        CommonFunctions.saveXML(strPath, doc);

                    }catch (Exception e){}
                }
            }
        }
    }

    /**
     * Removes the Page entry with the given UniqueID from pathUID's page index, saves it, and
     * deletes the pathUID/uid folder recursively. Returns true only when that folder existed. A
     * missing file, no match, or an absent folder gives false, though in the last case the XML
     * entry is still removed.
     */
    public boolean deleteFromPageIndex(String pathUID,String selUidItem) throws Exception {
        File file = new File(pathUID + File.separator + CommonFunctions.pageIndexXml);
        boolean status = false;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file.getPath());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(fis));
            fis.close();
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("Page");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                Element eElement = (Element) nNode;
                String szUniqueID = eElement.getAttribute("UniqueID");
                if (selUidItem.equals(szUniqueID)) {
                    File folder = new File(pathUID + File.separator + szUniqueID);
                    eElement.getParentNode().removeChild(nNode);
                    CommonFunctions.saveXML(pathUID + File.separator + CommonFunctions.pageIndexXml, doc);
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
        return status;
    }
    @Override
    public void onClick(View v) {
        // Back and search go to their screens, and date goes to IndexActivity carrying TAG. Each
        // of these finishes this activity, while import only shows a dialog.
        switch (v.getId()){
            case R.id.imgbtnBack:
                intent = new Intent(this,OptionsActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.imgbtnDate:
                bundle.putString("TAG",TAG);
                intent = new Intent(this, IndexActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.imgbtnSearch:
                intent = new Intent(this,SearchActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.imgbtnImport:
                shareDialog("Import file");
                break;
        }
    }
    /**
     * Tells the user that the named feature lives in another app and, on "Yes", opens that app's
     * store listing. If no app can handle the view intent, startActivity's exception is caught and
     * printed.
     */
    public void shareDialog(String szTxt)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(R.string.app_name);
        builder.setMessage(szTxt+" feature is available in Virtual Blackboard Pro App. Do you want to install this App?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Back always returns to OptionsActivity and finishes this screen instead of popping the
     * task's back stack.
     */
    @Override
    public void onBackPressed() {
        intent = new Intent(this,OptionsActivity.class);
        startActivity(intent);
        finish();
    }
}
