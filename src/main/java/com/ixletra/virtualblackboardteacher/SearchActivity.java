/*
 * Lists and searches the lessons recorded in the index XML under the app's storage path, and lets
 * the user open or delete them. The search runs when the screen opens, on each edit of the search
 * box and on the search button: searchFunction rebuilds the shared list field from the index, and
 * each caller then sorts that list and sets a new adapter on it. A tap packs the chosen row into
 * extras and hands it to MainActivity. A long press confirms, then deleteAndSave removes the entry
 * from the top index and from the folder's page index, deletes the lesson folder and runs the
 * search again. The other buttons and Back move to sibling screens and finish this one.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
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
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SearchActivity extends Activity implements OnClickListener{

	ImageButton imgbtnCategory,imgbtnImport,imgbtnBack,imgbtnSearch1,
	imgbtnDate;
	TextView lblFiles;
	EditText edtSearch;

	ListView gdList;
	/**
	 * Overwritten with the search box text in onCreate before the first search runs.
	 */
	String szSearch=" ";
	String TAG="SearchActivity";
	/**
	 * Read once when the activity is constructed, and used as the root for the index file and for
	 * every lesson path.
	 */
	String path=CommonFunctions.edusys_path;
	
	/**
	 * Results shared by searchFunction, which fills it, the adapters, which display it, and the
	 * click handlers, which index it by list position.
	 */
	ArrayList<CustomRowItem>list=new ArrayList<CustomRowItem>();

	Intent intent;
	/**
	 * Reused by the date button to pass TAG to IndexActivity.
	 */
	Bundle bundle = new Bundle();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		updateSystemUiVisibility();
		CommonFunctions.optionsActivityFlag=true;
		imgbtnCategory = (ImageButton) findViewById(R.id.imgbtnCategory);
		imgbtnImport = (ImageButton) findViewById(R.id.imgbtnImport);
		imgbtnDate = (ImageButton) findViewById(R.id.imgbtnDate);
		imgbtnSearch1 = (ImageButton) findViewById(R.id.imgbtnSearch1);
		imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
		lblFiles = (TextView) findViewById(R.id.lblFiles);
		gdList = (ListView) findViewById(R.id.gdList);
		edtSearch= (EditText) findViewById(R.id.edtSearch);

		imgbtnBack.setOnClickListener(this);
		imgbtnCategory.setOnClickListener(this);
		imgbtnImport.setOnClickListener(this);
		imgbtnDate.setOnClickListener(this);
		imgbtnSearch1.setOnClickListener(this);
		
		

		// These shared flags are reset each time this screen is created.
		CommonFunctions.flag=false;
		CommonFunctions.replayFlag=false;
		
		try {
			// Keeps the keyboard closed on entry, so the first search runs with whatever the box
			// already holds.
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			szSearch=edtSearch.getText().toString();
			searchFunction();

			
			Collections.sort(list,new ComparatorUser());
			CustomImageAdapter adapter=new CustomImageAdapter(this, 
					R.layout.custom_row_image, list);
			gdList.setAdapter(adapter);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each change reruns the whole search, which re-reads the index file on every keystroke.
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				szSearch=edtSearch.getText().toString();
				try {

					searchFunction();
					Collections.sort(list,new ComparatorUser());
					CustomImageAdapter adapter = new CustomImageAdapter(SearchActivity.this, 
							R.layout.custom_row_image, list);
					gdList.setAdapter(adapter);

					
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});

		gdList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Tells the shared state that MainActivity is being opened to show an existing
				// lesson.
				CommonFunctions.type = "open";
				CustomRowItem row_pos = list.get(position);

				Bundle bundle = new Bundle();
				// Titles have the form "N. caption", so index 1 is the whole caption. For example,
				// "3. Ch. 4 Algebra" gives "Ch. 4 Algebra".
				String[]subString=row_pos.getTitle().split("\\. ", 2);
				// getImg() is the lesson path without an extension, so the lesson file name is
				// that path plus ".d4z".
				bundle.putString("filename", row_pos.getImg()+".d4z");
				bundle.putString("szCaption", subString[1]);
				bundle.putString("duration", row_pos.getDuration());
				bundle.putString("desc", row_pos.getDesc());
				bundle.putString("szCategory", row_pos.getCategory());
				bundle.putString("szSubcategory",row_pos.getSubcategory());
				bundle.putString("authorName",row_pos.getAuthor());
				bundle.putString("authorPhoto",row_pos.getAuthorPhoto());
				bundle.putString("szphoneno",row_pos.getEmailId());
				
				
				// getImg() has the form root/file/UID/UID, so the last segment is the UniqueID and
				// the third from the end is the page's "file" attribute. For example,
				// ".../lessons/abc/abc" gives szUid "abc" and fileDate "lessons".
				String[]szFullPath=row_pos.getImg().split("/");
				bundle.putString("szUid", szFullPath[szFullPath.length-1]);
				bundle.putString("fileDate", szFullPath[szFullPath.length-3]);

				// Tells MainActivity that it was opened from this screen.
				bundle.putString("TAG", TAG);

				Intent in = new Intent(SearchActivity.this, 
						MainActivity.class);
				in.putExtras(bundle);
				startActivity(in);
				// Finishing keeps this screen out of the back stack, and each exit from it works
				// the same way.
				finish();
			}
		});


		gdList.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// The path is captured before the dialog, because the list is cleared and rebuilt
				// while the dialog is still open.
				final String uidFolder=list.get(position).getImg();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setTitle(R.string.app_name);
				builder.setMessage("Do you want to Delete this file ?");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						try {

							deleteAndSave(uidFolder);
							// searchFunction also clears the list, but clearing it here empties
							// the list even if the search throws.
							list.clear();
							try {
								searchFunction();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Collections.sort(list,new ComparatorUser());
							CustomImageAdapter adapter=new CustomImageAdapter(SearchActivity.this, 
									R.layout.custom_row_image, list);
							gdList.setAdapter(adapter);
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();

					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel();
					}
				});
						
				AlertDialog alert = builder.create();
				alert.show();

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
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		updateSystemUiVisibility();
	}
	// Immersive full-screen mode with hidden navigation and status bars
	public void updateSystemUiVisibility(){
		// Called from onCreate, onResume and onWindowFocusChanged, so the full-screen state is set
		// again after each of those events.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| 0x00001000 //SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				);
	}
	/**
	 * Takes a row path of the form root/file/UID/UID and removes every index "page" whose UniqueID
	 * equals the last segment. If the index file is missing it does nothing. Errors from the
	 * page-index step or the save are ignored for that page, and the result of deleteFromPageIndex
	 * is not used.
	 */
	public void deleteAndSave(String uidFolder) throws Exception {
		String[] szSubPath=uidFolder.split(File.separator);
		// The lesson's own folder is root/file, which holds the page index and one subfolder per
		// UniqueID.
		String subFolder = path+ File.separator+szSubPath[szSubPath.length-3];
		String uniqueID = szSubPath[szSubPath.length-1];

		// The parameter is reused from here on to hold the path of the top-level index file.
		uidFolder=path+ File.separator+CommonFunctions.indexXml;
		File file = new File(uidFolder);
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file.getPath());

			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(fis));
			fis.close();
			doc.getDocumentElement().normalize();


			NodeList nl = doc.getElementsByTagName("page");
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				Element element = (Element) node;


				String szUID = element.getAttribute("UniqueID");
				if(szUID.equals(uniqueID)){
					try {
						deleteFromPageIndex(subFolder,szUID);
						element.getParentNode().removeChild(node);
						// The whole index is written back after each removal, not once at the end.
						CommonFunctions.saveXML(path+ File.separator+CommonFunctions.indexXml,doc);
					} catch (Exception e) {
					}	

				}

			}
		}

	}

	/**
	 * Looks in the folder's page index for a "Page" element (capital P, unlike the top index)
	 * whose UniqueID matches. It removes that element, saves the file, then deletes the folder
	 * named after the UniqueID. It returns true only when that folder existed. It returns false
	 * when no entry matches or the folder is absent, even if the XML entry was already removed and
	 * saved.
	 */
	public boolean deleteFromPageIndex(String fullpath,String uniqueID) throws Exception{
		File file = new File(fullpath+ File.separator+CommonFunctions.pageIndexXml);

		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file.getPath());
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(fis));
			fis.close();
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("Page");

			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				Element element = (Element) node;


				String szUID = element.getAttribute("UniqueID");
				if(uniqueID.equals(szUID))
				{
					File targetFile=new File(fullpath+ File.separator+szUID);
					
					element.getParentNode().removeChild(node);
					// The XML is saved before the folder is deleted, so a failed deletion still
					// leaves the entry removed.
					CommonFunctions.saveXML(fullpath+ File.separator+CommonFunctions.pageIndexXml,doc);
					if(targetFile.exists()){
						try {
							CommonFunctions.DeleteRecursive(targetFile);
							
						} catch (Exception e) {
							// A failed recursive delete is only logged, and the method still
							// returns true.
							e.printStackTrace();
						}
						return true;
					}
				}

			}
		}
		return false;

	}
	@Override
	public void onBackPressed() {
		intent = new Intent(SearchActivity.this, OptionsActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.imgbtnBack:
			intent = new Intent(SearchActivity.this, OptionsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.imgbtnCategory:
			intent = new Intent(SearchActivity.this, 
					CategorySortIndexActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.imgbtnDate:
			intent = new Intent(SearchActivity.this, IndexActivity.class);
			// The date-sorted screen receives TAG so that it knows this screen called it.
			bundle.putString("TAG", TAG);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.imgbtnImport:
			// The import button only offers to open the store listing of another app.
			shareDialog("Import file");
			break;
		case R.id.imgbtnSearch1:
			szSearch=edtSearch.getText().toString();
			try {

				searchFunction();
				Collections.sort(list,new ComparatorUser());

				CustomImageAdapter adapter = new CustomImageAdapter(SearchActivity.this, 
						R.layout.custom_row_image, list);
				gdList.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}


			break;
		}
	}

public void shareDialog(String feature){
		
		// Shows a Yes/No dialog naming the feature. Yes opens the store page with ACTION_VIEW. The
		// catch covers the case where the start fails, for example when no app handles the link.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(R.string.app_name);
		builder.setMessage(feature+" feature is available in Virtual Blackboard Pro App. Do you want to install this App?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				try{
					Intent in = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
					startActivity(in);
				}catch(Exception e){
					e.printStackTrace();
				}
				dialog.cancel();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Throws if the index file is missing or cannot be parsed. Every caller catches this, so the
	 * list is left empty.
	 */
	public void searchFunction() throws Exception {
		// Numbers only the matching pages. For example, if the pages at positions 0 and 2 match,
		// they become "1. caption" and "2. caption". The sort that follows can reorder these
		// numbers.
		int count=0;
		list.clear();
		
		FileInputStream fis = new FileInputStream(path+ File.separator+CommonFunctions.indexXml);

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(new InputSource(fis));
		fis.close();
		doc.getDocumentElement().normalize();
		NodeList nl = doc.getElementsByTagName("page");
		for (int i = 0; i < nl.getLength(); i++) {

			Element element = (Element) nl.item(i);
			String szfile_name = element.getAttribute("file");
			String szA1Name = element.getAttribute("caption");
			String szCategory = element.getAttribute("category");
			String szSubcategory = element.getAttribute("subcategory");
			String szType = element.getAttribute("type");
			String szDuration=element.getAttribute("time");
			String szUniqueID=element.getAttribute("UniqueID");
			String szAuthor=element.getAttribute("authorName");
			String szAuthorPhoto=element.getAttribute("authorPhoto");
			String szEmailID=element.getAttribute("emailID");
			NodeList list2 = element.getChildNodes();

			String szPage="";
			// The text of the first child node serves as the page description. Pages with no
			// children get an empty description.
			if (list2 != null && list2.getLength() > 0) {

				Node nm = list2.item(0);
				szPage=nm.getTextContent();
			}

			// Case-insensitive literal match on caption or description
			if (Pattern.compile(Pattern.quote(szSearch), 
					Pattern.CASE_INSENSITIVE).matcher(szA1Name).find() ||
					Pattern.compile(Pattern.quote(szSearch), 
							Pattern.CASE_INSENSITIVE).matcher(szPage).find()) {
				count++;
				// Imported pages get a suffix marking them as imported. Both branches build the
				// same path: root/file/UID/UID.
				if(szType.equals(getString(R.string.imported))){
					list.add(new CustomRowItem(path+ File.separator+szfile_name+ 
							File.separator+szUniqueID+ File.separator+szUniqueID,
							 String.valueOf(count)+". "+szA1Name,
							szDuration,szCategory,szSubcategory,szPage,
							szAuthor,
							szAuthorPhoto,
							szEmailID,0," ("+getString(R.string.imported_file)+")"));
				}
				else{
					list.add(new CustomRowItem(path+ File.separator+szfile_name+ 
							File.separator+szUniqueID+ File.separator+szUniqueID,
							String.valueOf(count)+". "+szA1Name,
							szDuration,szCategory,szSubcategory,szPage,
							szAuthor,
							szAuthorPhoto,
							szEmailID,0,""));
				}
			}
		}
		// Shows matched and total page counts, for example "Search result: 3/10". The label is
		// cleared when the query is blank or only spaces.
		if(!szSearch.trim().isEmpty()){
			lblFiles.setText("Search result: "
					+String.valueOf(list.size()+"/"+nl.getLength()));
		}else lblFiles.setText("");
	}

}
