/*
 * Lets a user edit the caption, description, category and subcategory of one recorded item,
 * identified by the uid in the launching Intent, then writes them into two XML index files and
 * returns to MainActivity. onCreate reads the Intent extras and shows the current values. It fills
 * the category spinner from the category XML file and preselects the previous category. Each
 * category selection rebuilds the subcategory list from the same file and preselects the previous
 * subcategory. The spinner listeners keep szCategory, szCatNo, szSubcategory and szSubcatno
 * current, and saving reads those four fields together with the two text boxes.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.virtualblackboardteacher.customadapter.CustomSpinnerCatAdapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomClass;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditTitleInfoActivity extends Activity implements View.OnClickListener {
    Button btnSave;
    String fileDate;
    String filename;
    String duration;
    EditText edtTitle, edtDesc;
    String szCategory, szSubcategory, szUid, szCatNo, szSubcatno;
    String szTag, szTitle, szDesc;
    String szIndex;
    ImageView img, imgAuthor;
    TextView txtEmail, txtToName, txtName;
    ImageButton imgbtnBack, imgbtnSave;
    Spinner spCategory, spSubCategory;
    /**
     * Path of the XML file read by both readcategoryIndex and readSubcategory.
     */
    String categoryFile = CommonFunctions.category_path;
    /**
     * initcomponent replaces this with the Intent's extras, and backFunction writes into that same
     * Bundle, so keys it does not rewrite (such as index and pageindex) reach MainActivity
     * unchanged.
     */
    Bundle bundle = new Bundle();
    /**
     * Names received from the caller, used only to preselect the two spinners.
     */
    String prevCategory, preSubcategory;
    String extJ = ".j";
    String szPhoneNo = null;
    String userName = null;
    String imgName, szPageIndex;
    /**
     * Backing lists for the two spinner adapters; the listeners index them by spinner position, so
     * each list must stay in the same order as its adapter.
     */
    ArrayList<CustomClass> categoryList = new ArrayList<>();
    ArrayList<CustomClass> subcategoryList = new ArrayList<>();
    String szAuthorPhoto = null;
    String szAuthorName = null;
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_title_info);
        loadSharedPreferencesForInfo();
        // Must run before the spinner setup below, because it assigns spCategory, spSubCategory
        // and prevCategory.
        initcomponent();
        updateSystemUiVisibility();
        // Keeps the keyboard closed on entry, even though both text boxes are prefilled and have a
        // cursor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            // readcategoryIndex catches its own errors, so a missing or unreadable file leaves
            // categoryList empty and the spinner blank.
            readcategoryIndex();
            CustomSpinnerCatAdapter sp_adapter = new CustomSpinnerCatAdapter
                    (EditTitleInfoActivity.this, categoryList);
            spCategory.setAdapter(sp_adapter);

            try {
                // getIndex gives -1 when no category has that name.
                int spinnerPosition = getIndex(sp_adapter, prevCategory);
                spCategory.setSelection(spinnerPosition);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Spinner also reports its initial selection, so this listener fills the subcategory
        // spinner when the screen first appears, not only when the user picks a category.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CustomClass c = categoryList.get(position);
                szCategory = c.getCategory();
                // szCatNo is written later as the cno value by both save methods.
                szCatNo = c.getNo();
                try {
                    // readSubcategory filters on szCategory, so szCategory must be set first, as
                    // it is on the line above.
                    readSubcategory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CustomSpinnerCatAdapter subcat_adapter = new CustomSpinnerCatAdapter
                        (EditTitleInfoActivity.this, subcategoryList);
                spSubCategory.setAdapter(subcat_adapter);
                try {
                    // The previous subcategory is reselected after every category change; if the
                    // new category has no entry with that name, getIndex gives -1.
                    int spinnerPosition = getIndex(subcat_adapter, preSubcategory);
                    spSubCategory.setSelection(spinnerPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps szSubcategory and szSubcatno in step with the shown subcategory; both save
                // methods write these two fields.
                CustomClass c = subcategoryList.get(position);
                szSubcategory = c.getCategory();
                szSubcatno = c.getNo();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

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
     * Only installs a listener and does not set any flags itself; the listener acts when the
     * system bars reappear. Each call replaces the previous listener, so repeated calls from
     * onResume and onWindowFocusChanged do not stack listeners.
     */
    public void updateSystemUiVisibility() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // Re-enter immersive sticky full screen when the system bars come back
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    decorView.setSystemUiVisibility(5894);
            }
        });
    }

    /**
     * Rebuilds subcategoryList from the child elements of every category element whose
     * category_name equals szCategory, as (sno, subcategory_name) pairs. For example, with
     * categories A and B in the file, selecting B lists only B's children. A missing file or a
     * parse error is printed and leaves the list empty or partly filled.
     */
    public void readSubcategory() throws Exception {
        // Clearing first means the list holds only the current category's children and never keeps
        // entries from a previous selection.
        subcategoryList.clear();
        File infile = new File(categoryFile);
        try {
            if (infile.exists()) {
                FileInputStream fis = new FileInputStream(infile.getPath());
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                InputSource source = new InputSource(fis);
                Document doc = docBuilder.parse(source);
                fis.close();
                // Normalizing merges adjacent text nodes before the tree is walked.
                doc.getDocumentElement().normalize();
                NodeList ChildNodes = doc.getElementsByTagName("category");
                for (int i = 0; i < ChildNodes.getLength(); i++) {
                    Node fstNode = ChildNodes.item(i);
                    Element fstElmnt = (Element) fstNode;
                    String cat_name = fstElmnt.getAttribute("category_name");
                    String cat_no = fstElmnt.getAttribute("cno");
                    if (szCategory.equals(cat_name)) {
                        NodeList subChildNodes = fstNode.getChildNodes();
                        for (int m = 0; m < subChildNodes.getLength(); m++) {
                            Element caEle = (Element) subChildNodes.item(m);
                            String subcat_name = caEle.getAttribute("subcategory_name");
                            String subcat_no = caEle.getAttribute("sno");
                            subcategoryList.add(new CustomClass(subcat_no, subcat_name));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search over the adapter's display names that returns the position of the first exact
     * match, or -1. For example, with items [Maths, Science] and s = "Science" the result is 1. A
     * null s matches nothing and gives -1.
     */
    private int getIndex(CustomSpinnerCatAdapter adapter, String s) {
        int index = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            CustomClass catobj = adapter.getItem(i);
            String value = catobj.getCategory();
            if (value.equals(s)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Finds the first page element whose UniqueID equals id in the file at szIndex. It overwrites
     * that element's caption, category, subcategory, cno and sno attributes from the fields and
     * the title box, then writes the whole document back through CommonFunctions.saveXML. If the
     * file does not exist, nothing happens.
     */
    public void saveIndex(String id) throws Exception {
        File xmlfile = new File(szIndex);
        if (xmlfile.exists()) {
            Element cElement;
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = f.newDocumentBuilder();
            FileInputStream fis = new FileInputStream(xmlfile);
            InputSource source = new InputSource(fis);
            Document document = builder.parse(source);
            fis.close();
            document.getDocumentElement().normalize();
            // getElementsByTagName is case-sensitive; this file uses lowercase page, while
            // savepageIndex looks for Page.
            NodeList pageNodes = document.getElementsByTagName("page");
            for (int i = 0; i < pageNodes.getLength(); i++) {
                Node node = pageNodes.item(i);
                cElement = (Element) node;
                String page_uniqueid = cElement.getAttribute("UniqueID");

                if (page_uniqueid.equals(id)) {
                    cElement.setAttribute("caption", edtTitle.getText().toString());
                    cElement.setAttribute("category", szCategory);
                    cElement.setAttribute("subcategory", szSubcategory);
                    cElement.setAttribute("cno", szCatNo);
                    cElement.setAttribute("sno", szSubcatno);
                    // The first child node holds the description
                    String szdesc = edtDesc.getText().toString();
                    NodeList childNodes = node.getChildNodes();
                    // The description is taken to be the page's first child node, whatever its
                    // type. setTextContent replaces that node's text, or all of its children if it
                    // is an element.
                    Node descNode = childNodes.item(0);
                    descNode.setTextContent(szdesc);
                    try {
                        // A failed write is only printed; the caller has already shown the Saved
                        // toast.
                        CommonFunctions.saveXML(szIndex, document);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the first page with a matching UniqueID is changed and written.
                    break;
                }
            }
        }
    }

    /**
     * Same uid lookup as saveIndex, but on the file at szPageIndex with Page elements. In this
     * format the description, category and subcategory are child elements, found by position 0, 1
     * and 2. Each one is updated only if its node name matches, so a page with a different child
     * layout keeps those children untouched.
     */
    public void savepageIndex(String id) throws Exception {
        File pageindex = new File(szPageIndex);
        if (pageindex.exists()) {

            FileInputStream fis = new FileInputStream(pageindex);
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = f.newDocumentBuilder();
            InputSource source = new InputSource(fis);
            Document document = builder.parse(source);
            fis.close();
            document.getDocumentElement().normalize();
            Element cElement;
            // Capital P, unlike the page tag used by saveIndex.
            NodeList pageNodes = document.getElementsByTagName("Page");
            for (int i = 0; i < pageNodes.getLength(); i++) {
                Node pageNode = pageNodes.item(i);
                cElement = (Element) pageNode;
                String page_uniqueid = cElement.getAttribute("UniqueID");
                if (page_uniqueid.equals(id)) {
                    cElement.setAttribute("caption", edtTitle.getText().toString());
                    NodeList childNodesPage = pageNode.getChildNodes();

                    Node descNode = childNodesPage.item(0);
                    if (descNode.getNodeName().equals("desc")) {
                        descNode.setTextContent(edtDesc.getText().toString());
                    }
                    Node categoryNode = childNodesPage.item(1);
                    if (categoryNode.getNodeName().equals("category")) {
                        categoryNode.setTextContent(szCategory);
                        Element e = (Element) categoryNode;
                        // In this file the category name is the element's text and its number is
                        // the cno attribute.
                        e.setAttribute("cno", szCatNo);
                    }
                    Node subcategoryNode = childNodesPage.item(2);

                    // A page with only two children has no item(2); the null check skips the
                    // subcategory in that case.
                    if (subcategoryNode != null && subcategoryNode.getNodeName().equals("subcategory")) {
                        subcategoryNode.setTextContent(szSubcategory);
                        Element e = (Element) subcategoryNode;
                        e.setAttribute("sno", szSubcatno);
                    }

                    try {
                        CommonFunctions.saveXML(szPageIndex, document);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

        }
    }

    /**
     * Binds the views and copies every value the screen needs from the Intent extras, so this
     * activity must be started with extras.
     */
    public void initcomponent() {
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtDesc = (EditText) findViewById(R.id.edtDesc);
        img = (ImageView) findViewById(R.id.img);
        imgAuthor = (ImageView) findViewById(R.id.imgAuthor);
        imgbtnSave = (ImageButton) findViewById(R.id.imgbtnSave);
        imgbtnSave.setOnClickListener(this);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);
        txtToName = (TextView) findViewById(R.id.txtToName);
        txtName = (TextView) findViewById(R.id.txtName);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spSubCategory = (Spinner) findViewById(R.id.spSubCategory);

        bundle = getIntent().getExtras();
        szTitle = bundle.getString("szCaption");
        szDesc = bundle.getString("desc");
        szIndex = bundle.getString("index");
        prevCategory = bundle.getString("szCategory");
        preSubcategory = bundle.getString("szSubcategory");
        szUid = bundle.getString("szUid");

        szTag = bundle.getString("TAG");
        fileDate = bundle.getString("fileDate");
        duration = bundle.getString("duration");
        filename = bundle.getString("filename");
        szPhoneNo = bundle.getString("szphoneno");
        imgName = bundle.getString("imgName");
        szPageIndex = bundle.getString("pageindex");
        szAuthorName = bundle.getString("author");
        szAuthorPhoto = bundle.getString("authorPhoto");

        // Path of this recording's folder: edusys_path/fileDate/szUid.
        String fname = CommonFunctions.edusys_path + File.separator + fileDate + File.separator + szUid;
        File fileName = new File(fname);
        long dirSize = dirSize(fileName);
        int totalSize = (int) dirSize + 2048;

        // Integer division turns the byte total into kilobytes; for example, a 10240-byte folder
        // plus 2048 gives 12288, which becomes 12.
        if (totalSize > 1024) {
            totalSize = totalSize / 1024;
        } else if (totalSize > 2048) {
            totalSize = totalSize / 1024;
        }


        txtName.setText(szUid);
        edtTitle.setText(szTitle);
        edtDesc.setText(szDesc);
        // Puts the cursor after the prefilled text rather than at the start.
        edtTitle.setSelection(edtTitle.getText().length());
        edtDesc.setSelection(edtDesc.getText().length());

        // The phone number is appended in parentheses only when it is non-empty; for example,
        // author N with phone X shows "N( X )".
        if ((szPhoneNo == null) || szPhoneNo.equals("")) {
            txtToName.setText(szAuthorName);
        } else {
            txtToName.setText(szAuthorName + "( " + szPhoneNo + " )");
        }

        try {
            // A null imgName makes the File constructor throw NullPointerException, which the
            // catch below absorbs, so no preview is shown.
            File root = new File(imgName);
            if (root.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(root.getPath());
                img.setImageBitmap(myBitmap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The author photo is a file name resolved inside CommonFunctions.userFolder; it is shown
        // only when that file exists.
        if (szAuthorPhoto != null) {
            File root = new File(CommonFunctions.userFolder + File.separator + szAuthorPhoto);
            if (root.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(root.getPath());
                imgAuthor.setImageBitmap(myBitmap);

            }
        }

    }


    /**
     * Reads the stored user name from the default shared preferences; if the key is absent,
     * userName stays null.
     */
    public void loadSharedPreferencesForInfo() {
        SharedPreferences pref = PreferenceManager.
                getDefaultSharedPreferences(EditTitleInfoActivity.this);

        if (pref.contains(getString(R.string.user))) {
            userName = pref.
                    getString(getString(R.string.user), null);

        }

    }

    /**
     * Recursively sums the lengths in bytes of all files under dir. For example, a 100-byte file
     * plus a subfolder holding a 50-byte file gives 150. A path that does not exist gives 0.
     */
    public static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {

            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }

        return result;

    }

    /**
     * Starts MainActivity with the current, possibly unsaved, text and selections, and finishes
     * this activity so it leaves the back stack. The author name is sent under the key authorName,
     * although it was received as author.
     */
    public void backFunction() {
        bundle.putString("TAG", szTag);
        bundle.putString("fileDate", fileDate);
        bundle.putString("duration", duration);
        bundle.putString("filename", filename);
        bundle.putString("szCaption", edtTitle.getText().toString());
        bundle.putString("desc", edtDesc.getText().toString());
        bundle.putString("szCategory", szCategory);
        bundle.putString("szSubcategory", szSubcategory);
        bundle.putString("szUid", szUid);
        bundle.putString("authorName", szAuthorName);
        bundle.putString("authorPhoto", szAuthorPhoto);
        intent = new Intent(EditTitleInfoActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Save shows its toast before writing. Because both writes share one try, an exception in
        // saveIndex skips savepageIndex, and the screen still returns through backFunction
        // afterwards.
        switch (v.getId()) {
            case R.id.imgbtnSave:
                try {
                    Toast.makeText(EditTitleInfoActivity.this, "Saved", Toast.LENGTH_LONG).show();
                    saveIndex(szUid);
                    savepageIndex(szUid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                backFunction();

                break;
            case R.id.imgbtnBack:
                backFunction();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * Fills categoryList with a (cno, category_name) pair for every category element in document
     * order. Errors are printed and leave the list empty or partly filled.
     */
    public void readcategoryIndex() throws Exception {
        categoryList.clear();
        File infile = new File(categoryFile);
        try {
            if (infile.exists()) {
                FileInputStream fis = new FileInputStream(infile.getPath());
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                InputSource source = new InputSource(fis);
                Document doc = docBuilder.parse(source);
                fis.close();
                doc.getDocumentElement().normalize();
                NodeList ChildNodes = doc.getElementsByTagName("category");
                for (int i = 0; i < ChildNodes.getLength(); i++) {
                    Element fstElmnt = (Element) ChildNodes.item(i);
                    String cat_name = fstElmnt.getAttribute("category_name");
                    String cat_no = fstElmnt.getAttribute("cno");
                    categoryList.add(new CustomClass(cat_no, cat_name));

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
