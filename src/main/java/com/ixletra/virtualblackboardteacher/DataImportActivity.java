/*
 * Lists imported lessons from the app's index XML and lets the user open or delete them. readIndex
 * walks the index's page elements of type import, lets readPageIndex override caption and duration
 * from each folder's page index, and fills the shared list that the adapter shows. A tap bundles
 * the chosen row's author, file path, caption, uid and folder into MainActivity. A confirmed long
 * press runs deleteAndSave (index entry, page index entry and uid directory), then
 * deleteFromImportFile, before readIndex rebuilds the list. The other buttons either leave for
 * another activity or show an install prompt.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customadapter.CustomImageAdapter;
import com.ixletra.virtualblackboardteacher.customclass.ComparatorUser;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataImportActivity extends Activity implements OnClickListener {
	/**
	 * Holds the rows built by readIndex; the adapter is given this same list, so a click position
	 * indexes straight into it.
	 */
	ArrayList<CustomRowItem> list = new ArrayList<CustomRowItem>();
	ImageButton imgbtnSearch, imgbtnBack, imgbtnCategory, imgbtnDate;
	/**
	 * szCaption and szDuration are scratch fields: readIndex sets them from index.xml,
	 * readPageIndex may overwrite them, and readIndex then reads them back when it builds the row.
	 */
	String szCaption;
	Intent intent;
	TextView btnImport;
	ListView gdList;
	Button btnBrowse;
	String szuid, szDuration;
	/**
	 * Root folder under which index.xml and each lesson folder with its page index are looked up.
	 */
	String path = CommonFunctions.edusys_path;

	String TAG = "DataImportActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_import);
		gdList = (ListView) findViewById(R.id.gdList);
		btnBrowse = (Button) findViewById(R.id.btnBrowse);
		btnBrowse.setOnClickListener(this);

		imgbtnSearch = (ImageButton) findViewById(R.id.imgbtnSearch);
		imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
		imgbtnCategory = (ImageButton) findViewById(R.id.imgbtnCategory);
		imgbtnDate = (ImageButton) findViewById(R.id.imgbtnDate);
		btnImport = (TextView) findViewById(R.id.btnImport);

		imgbtnSearch.setOnClickListener(this);
		imgbtnBack.setOnClickListener(this);
		imgbtnCategory.setOnClickListener(this);
		imgbtnDate.setOnClickListener(this);

		// If index.xml is missing or cannot be parsed, the exception skips setAdapter, so the list
		// view is left without an adapter.
		try {
			readIndex();
			CustomImageAdapter adapter = new CustomImageAdapter(
					this, R.layout.custom_row_image, list);
			gdList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		gdList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// getImg holds path/folder/UniqueID/UniqueID, the key that every delete step below
				// splits apart.
				final String uidFolder = list.get(pos).getImg();
				szuid = uidFolder;

				AlertDialog.Builder alert = new AlertDialog.Builder(
						DataImportActivity.this);
				alert.setTitle(R.string.app_name);
				alert.setMessage("Do you want to Delete this file ?");

				alert.setCancelable(false);
				alert.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {

								try {

									// deleteAndSave must run while index.xml still has the page
									// entry, since it finds that entry by UniqueID there; the
									// import index is cleaned after it.
									deleteAndSave(uidFolder);
									deleteFromImportFile(uidFolder);
									list.clear();

									// readIndex clears and refills list; unlike onCreate, this
									// refresh sorts with ComparatorUser before a fresh adapter is
									// set.
									readIndex();
									Collections.sort(list,
											new ComparatorUser());
									CustomImageAdapter adapter = new CustomImageAdapter(
											DataImportActivity.this,
											R.layout.custom_row_image, list);
									gdList.setAdapter(adapter);


								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.cancel();
							}
						});
				alert.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override

							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				return true;

			}
		});

		gdList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				try {

					Bundle bundle = new Bundle();
					bundle.putString("TAG", TAG);

					// Shared static flag set before MainActivity is started.
					CommonFunctions.type = "open";
					CustomRowItem crt = list.get(pos);

					szCaption = crt.getTitle();
					// The title is "N. caption", so temp[1] is the whole caption.
					String temp[] = szCaption.split("\\. ", 2);

					bundle.putString("authorName", crt.getAuthor());
					bundle.putString("authorPhoto", crt.getAuthorPhoto());
					// With img path/F/U/U, filename becomes path/F/U/U.d4z.
					bundle.putString("filename", crt.getImg() + ".d4z");
					bundle.putString("szCaption", temp[1]);

					bundle.putString("duration", crt.getDuration());

					// With img path/F/U/U, the last segment U is sent as szUid and the third from
					// the end, F, as fileDate.
					String tmp[] = crt.getImg().split(File.separator);
					bundle.putString("szUid", tmp[tmp.length - 1]);

					bundle.putString("fileDate", tmp[tmp.length - 3]);

					Intent intent = new Intent(DataImportActivity.this,
							MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Each navigation here finishes this activity, so coming back needs a new
					// launch rather than the back stack.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes from the import index the first file element whose name-derived id matches the last
	 * segment of uid, saves the document and stops; nothing happens if the import index file is
	 * absent.
	 */
	public void deleteFromImportFile(String uid) throws Exception {
		File file = new File(CommonFunctions.importIndex);
		if (file.exists()) {
			String tmpp[] = uid.split(File.separator);
			String temp = tmpp[tmpp.length - 1];
			FileInputStream fis = new FileInputStream(file.getPath());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(fis));
			fis.close();
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("file");
			for (int temp2 = 0; temp2 < nList.getLength(); temp2++) {
				Node nNode = nList.item(temp2);
				Element eElement = (Element) nNode;
				// the saved id is the second and third "_"-separated part of the name
				String szName[] = eElement.getAttribute("name").split("_");
				// For example a name x_A_B gives A_B, which is compared with the U segment of
				// path/F/U/U.
				String szSavedId = szName[1] + "_" + szName[2];
				if (szSavedId.equals(temp)) {

					eElement.getParentNode().removeChild(nNode);
					try {
						// A save failure is only logged, so the caller still goes on to rebuild
						// the list.
						CommonFunctions.saveXML(file.getPath(), doc);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds list from index.xml, keeping only page elements whose type is import. Each row
	 * number comes from a count that rises only when readPageIndex returns without throwing, and
	 * the header then shows that count over the row total.
	 */
	public void readIndex() throws Exception {
		list.clear();
		FileInputStream fileis = new FileInputStream(path + File.separator
				+ CommonFunctions.indexXml);

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(new InputSource(fileis));
		fileis.close();
		doc.getDocumentElement().normalize();
		NodeList nList = doc.getElementsByTagName("page");
		int count = 0;
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			Element eElement = (Element) nNode;
			String folder = eElement.getAttribute("file");
			String szUId = eElement.getAttribute("type");
			String category = eElement.getAttribute("category");
			String category_ = eElement.getAttribute("subcategory");
			String UniqueID = eElement.getAttribute("UniqueID");
			String authorName = eElement.getAttribute("authorName");
			String authorPhoto = eElement.getAttribute("authorPhoto");
			String EmailID = eElement.getAttribute("emailID");
			szCaption = eElement.getAttribute("caption");
			szDuration = eElement.getAttribute("time");

			if (szUId.equals("import")) {

				NodeList category1 = eElement.getChildNodes();
				// sz takes the text of the page's first child node and is passed to the row after
				// the subcategory.
				String sz = null;
				if (category1 != null) {
					sz = category1.item(0).getTextContent();

				}

				try {
					// May replace szCaption and szDuration with the values from the folder's page
					// index before the row is built.
					readPageIndex(folder, UniqueID);
					count++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: folder F, UniqueID U, count 2 and caption Intro give img path/F/U/U and
				// title "2. Intro".
				list.add(new CustomRowItem(path + File.separator + folder
						+ File.separator + UniqueID + File.separator + UniqueID,
						String.valueOf(count) + ". " + szCaption, szDuration,
						category, category_, sz, authorName, authorPhoto,
						EmailID, 0, ""));
			}
		}
		// With 3 rows of which 2 page indexes were read, the label ends ": 2/3".
		btnImport.setText(getString(R.string.importedfiles)
				+ ": " + String.valueOf(count + "/" + list.size()));
	}

	/**
	 * Takes a row path path/F/U/U, uses F as the folder and U as the id, and for each page in
	 * index.xml whose UniqueID equals U removes the page index entry and directory first, then the
	 * index.xml entry, saving index.xml after each removal.
	 */
	public void deleteAndSave(String szpagelocation) throws Exception {
		String temp[] = szpagelocation.split(File.separator);
		String folderName = path + File.separator
				+ temp[temp.length - 3];
		String UniqueID = temp[temp.length - 1];
		File file = new File(path + File.separator
				+ CommonFunctions.indexXml);
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file.getPath());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(fis));
			fis.close();
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("page");
			for (int temp2 = 0; temp2 < nList.getLength(); temp2++) {
				Node nNode = nList.item(temp2);
				Element eElement = (Element) nNode;
				String szUidofData = eElement.getAttribute("UniqueID");
				if (szUidofData.equals(UniqueID)) {
					// If the page index cleanup throws, the index.xml entry is kept and the
					// failure is dropped without logging.
					try {
						deleteFromPageIndex(folderName, szUidofData);
						eElement.getParentNode().removeChild(nNode);
						CommonFunctions.saveXML(file.getPath(), doc);
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Removes the Page element with the given UniqueID from the page index in path, rewrites that
	 * file, then deletes the directory path/szUid. It returns true only when that directory
	 * existed; otherwise the scan goes on and false is returned.
	 */
	public boolean deleteFromPageIndex(String path, String szUid)
			throws Exception {

		boolean b = false;
		File file = new File(path + File.separator
				+ CommonFunctions.pageIndexXml);

		if (file.exists()) {

			FileInputStream fileis = new FileInputStream(file.getPath());

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(fileis));
			fileis.close();
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Page");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				Element eElement = (Element) nNode;
				String szEntryUid = eElement.getAttribute("UniqueID");
				if (szUid.equals(szEntryUid)) {
					File newDirectory = new File(path + File.separator
							+ szEntryUid);
					eElement.getParentNode().removeChild(nNode);
					DOMSource source = new DOMSource(doc);
					TransformerFactory tFactory = TransformerFactory
							.newInstance();
					Transformer transformer = tFactory.newTransformer();
					StreamResult streamResult = new StreamResult(new File(path
							+ File.separator + CommonFunctions.pageIndexXml));
					// The page index is rewritten before the directory is touched, so the entry is
					// gone even if directory deletion fails.
					transformer.transform(source, streamResult);

					if (newDirectory.exists()) {

						try {
							DeleteRecursive(newDirectory);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}

				}
			}
		}

		return b;

	}

	/**
	 * Deletes depth first: subdirectories are emptied by recursion and plain files deleted, after
	 * which fileOrDirectory itself is deleted and that result returned.
	 */
	boolean DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			File[] files = fileOrDirectory.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					DeleteRecursive(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (fileOrDirectory.delete());
	}

	/**
	 * Scans the folder's page index for Page elements whose UniqueID equals uid and copies caption
	 * and duration into the shared fields, the last match winning; with no file or no match the
	 * index.xml values stay.
	 */
	public void readPageIndex(String folder, String uid) throws Exception {
		File file = new File(path + File.separator + folder
				+ File.separator + CommonFunctions.pageIndexXml);

		if (file.exists()) {

			FileInputStream fileis = new FileInputStream(file.getPath());

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(fileis));
			fileis.close();
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Page");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				Element eElement = (Element) nNode;
				String szUuid = eElement.getAttribute("UniqueID");
				if (uid.equals(szUuid)) {
					szCaption = eElement.getAttribute("caption");
					szDuration = eElement.getAttribute("duration");

				}
			}
		}

	}

	/**
	 * Back always leads to OptionsActivity and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(DataImportActivity.this, OptionsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Browse does not import anything; it only shows the install prompt.
		case R.id.btnBrowse:
			shareDialog("Import file");
			break;
		case R.id.imgbtnSearch:
			intent = new Intent(DataImportActivity.this, SearchActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imgbtnBack:
			intent = new Intent(DataImportActivity.this, OptionsActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imgbtnCategory:
			intent = new Intent(DataImportActivity.this,
					CategorySortIndexActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.imgbtnDate:
			Bundle bundle = new Bundle();
			// Passes this activity's TAG, as the item tap does for MainActivity.
			bundle.putString("TAG", TAG);
			intent = new Intent(DataImportActivity.this, IndexActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Asks whether to install another app for the named feature. Yes opens its store listing with
	 * ACTION_VIEW, and a failure such as no app to handle the link is only logged.
	 */
	public void shareDialog(String type) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		alert.setTitle(R.string.app_name);
		alert.setMessage(type
				+ " feature is available in Virtual Blackboard Pro App. Do you want to install this App?");
		alert.setCancelable(false);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();

				}
				dialog.cancel();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

}
