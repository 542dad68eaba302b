package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Shows the PDF chosen in DocumentBrowseIndexActivity one page at a time. The add button stores the
 * shown page as a slide of szCategory/szSubcategory, in the form DocumentBrowseIndexActivity writes
 * and lists: folder <subcategory>-<time> under documentfolderPath holding <time>.j and its 240x160
 * thumbnail <time>_t.j, and a document entry appended to documentIndex.xml.
 */
public class PDFViewerActivity extends Activity implements View.OnClickListener {
    ImageView imgPage;
    TextView txtPageNo;
    Button btnPrev, btnNext, btnAddSlide;
    ImageButton imgbtnBack;
    Bundle bundle = new Bundle();
    String szCategory, szSubcategory, documentfolderPath, path, xmlPath;
    String extJ = ".j", extThumb = "_t.j";
    PdfRenderer renderer = null;
    ParcelFileDescriptor descriptor = null;
    Bitmap pageBitmap = null;
    int pageIndex = 0;
    // Pages are measured in points (1/72 inch); they are rendered at twice that size.
    int scale = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        initcomponent();
        updateSystemUiVisibility();
        openRenderer();
        showPage(0);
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

    @Override
    protected void onDestroy() {
        closeRenderer();
        super.onDestroy();
    }

    public void updateSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initcomponent() {
        imgPage = (ImageView) findViewById(R.id.imgPage);
        txtPageNo = (TextView) findViewById(R.id.txtPageNo);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnAddSlide = (Button) findViewById(R.id.btnAddSlide);
        btnAddSlide.setOnClickListener(this);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);

        // DocumentBrowseIndexActivity passes its own extras plus these four; all of them go back
        // to it on return.
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        }
        szCategory = bundle.getString("szCategory");
        szSubcategory = bundle.getString("szSubcategory");
        documentfolderPath = bundle.getString("documentfolderPath", CommonFunctions.documentFolder);
        path = bundle.getString("path");
        xmlPath = documentfolderPath + File.separator + CommonFunctions.documentIndex;
    }

    private void openRenderer() {
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            closeRenderer();
            txtPageNo.setText("");
            Toast.makeText(this, "Cannot open the PDF", Toast.LENGTH_LONG).show();
        }
    }

    private void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }

    /**
     * Renders page index on white (PDF pages are transparent, which JPEG would turn black) and shows
     * it. An index outside the document is ignored.
     */
    public void showPage(int index) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        try {
            PdfRenderer.Page page = renderer.openPage(index);
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * scale, page.getHeight() * scale,
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageIndex = index;
            pageBitmap = bitmap;
            imgPage.setImageBitmap(bitmap);
            txtPageNo.setText((pageIndex + 1) + " / " + renderer.getPageCount());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the shown page as a slide. The folder and files are named by the time to the second,
     * so a second slide within the same second waits for the next one rather than overwrite the
     * first.
     */
    public void addSlide() {
        if (pageBitmap == null) {
            return;
        }
        try {
            String currentTime = CommonFunctions.getCurrentTime();
            File folder = new File(documentfolderPath + File.separator + szSubcategory + "-" + currentTime);
            for (int i = 0; i < 20 && folder.exists(); i++) {
                Thread.sleep(100);
                currentTime = CommonFunctions.getCurrentTime();
                folder = new File(documentfolderPath + File.separator + szSubcategory + "-" + currentTime);
            }
            if (folder.exists()) {
                Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
                return;
            }
            folder.mkdirs();
            savePicture(pageBitmap, folder.getPath() + File.separator + currentTime + extJ);
            savePicture(ThumbnailUtils.extractThumbnail(pageBitmap, 240, 160),
                    folder.getPath() + File.separator + currentTime + extThumb);
            saveToXml(currentTime);
            Toast.makeText(this, "Page " + (pageIndex + 1) + " added", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * JPEG at quality 100, as DocumentBrowseIndexActivity.savePicture.
     */
    public void savePicture(Bitmap bitmap, String pathToImage) throws Exception {
        OutputStream fout = new FileOutputStream(new File(pathToImage));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        fout.flush();
        fout.close();
    }

    /**
     * Appends the document entry DocumentBrowseIndexActivity.saveToXml writes, creating the index
     * with its documentIndex root when it is missing. The title counts every entry in the index.
     */
    private void saveToXml(String currentTime) throws Exception {
        if (!new File(xmlPath).exists()) {
            CommonFunctions.createXmlwithDOM(xmlPath, "documentIndex");
        }
        InputStream documentStream = new FileInputStream(xmlPath);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(documentStream));
        documentStream.close();
        doc.getDocumentElement().normalize();
        int count = doc.getElementsByTagName("document").getLength();
        Element nodeDoc = doc.createElement("document");
        doc.getDocumentElement().appendChild(nodeDoc);
        nodeDoc.setAttribute("category", szCategory);
        nodeDoc.setAttribute("subcategory", szSubcategory);
        nodeDoc.setAttribute("filename", currentTime + extJ);
        nodeDoc.setAttribute("thumbname", currentTime + extThumb);
        nodeDoc.setAttribute("title", "Slide " + (count + 1));
        nodeDoc.setAttribute("filepath", szSubcategory + "-" + currentTime);
        nodeDoc.setAttribute("seqno", "");
        CommonFunctions.saveXML(xmlPath, doc);
    }

    /**
     * DocumentBrowseIndexActivity finished itself when it opened this screen, so it is started
     * again with the extras it passed.
     */
    private void backFunction() {
        Intent intent = new Intent(PDFViewerActivity.this, DocumentBrowseIndexActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrev:
                showPage(pageIndex - 1);
                break;
            case R.id.btnNext:
                showPage(pageIndex + 1);
                break;
            case R.id.btnAddSlide:
                addSlide();
                break;
            case R.id.imgbtnBack:
                backFunction();
                break;
        }
    }
}
