package com.ixletra.virtualblackboardteacher;

import android.os.Environment;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Static paths, file names and the state the screens share, plus the XML and file helpers they
 * all use. Every data path lies under edusys_path, the "vblackboard" folder of external storage.
 */
public class CommonFunctions {
    public static final String ext_path = Environment.getExternalStorageDirectory().getPath();
    public static final String edu_name = "vblackboard";
    public static final String edusys_path = ext_path + "/" + edu_name;
    public static final String category_path = edusys_path + "/CategoryIndex.xml";
    public static final String reg_path = edusys_path + "/reg";
    public static final String userFolder = edusys_path + "/user";
    public static final String documentFolder = edusys_path + "/document";
    public static final String documentIndex = "documentIndex.xml";
    public static final String browseIndex = edusys_path + "/browseIndex.xml";
    public static final String importIndex = edusys_path + "/importIndex.xml";
    // zipPath is the staging folder that gets zipped; the zips themselves go to zipFolder.
    public static final String zipPath = edusys_path + "/export";
    public static final String zipFolder = edusys_path + "/zip";
    public static final String docsFolder = edusys_path + "/docs";
    public static final String dwnpath = edusys_path + "/download";
    public static final String recimageFolder = edusys_path + "/recipient";
    public static final String indexXml = "index.xml";
    public static final String pageIndexXml = "pageIndex.xml";
    public static final String zipExtension = ".zip";
    public static String serverUrl = "http://localhost:8080/";
    // Preference key under which the date list position is kept.
    public static final String prevIndex = "prevIndex";

    // type is compared with ==, so only the literals "new" and "open" may be assigned.
    public static String type = "new";
    public static String fileName, uidPath;
    public static boolean flag, replayFlag, optionsActivityFlag, clearFlag, skipFlag,
            startFlag, checkBoxFlag;
    public static int samplingRate = 0, channel = 0, timerIndex = 0, lastIndex = 0;

    /**
     * Writes a new XML file holding only an empty rootName element, creating missing folders.
     */
    public static void createXmlwithDOM(String path, String rootName) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement(rootName));
        saveXML(path, doc);
    }

    /**
     * Writes doc to path without indentation, so no whitespace text nodes appear between elements.
     */
    public static void saveXML(String path, Document doc) throws Exception {
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        try (FileOutputStream out = new FileOutputStream(file)) {
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                DeleteRecursive(child);
        fileOrDirectory.delete();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("ddMMyyyy_HHmmss").format(Calendar.getInstance().getTime());
    }
}
