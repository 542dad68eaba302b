/*
 * Lets the user choose a category and a subcategory, both read from the category XML file, and
 * lists the images that the document index XML records for that pair, last-added first, while each
 * spinner row carries a count of matching index entries. New images come from the camera or the
 * gallery: galleryIntent or cameraIntent first fix a time stamp, a folder named subcategory-stamp
 * and the image and thumbnail paths in shared fields, and the result handlers then write the
 * files, append an index entry through saveToXml and reread every list. A long press removes an
 * entry and its folder; a tap opens a preview or, when started by one of three named callers,
 * shows the image full screen, saves a capture of it and returns that path. Picking a PDF hands
 * the current category, subcategory and folder on to PDFViewerActivity.
 */
package com.ixletra.virtualblackboardteacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixletra.virtualblackboardteacher.customadapter.CustomChapterImageAdapter;
import com.ixletra.virtualblackboardteacher.customadapter.CustomSpinnerAdapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DocumentBrowseIndexActivity extends Activity implements View.OnClickListener {
	Spinner spCategory,spSubCategory;
	ListView lstdocument;
	String settingsFolder= null,
		contentpath =null,
		categoryFile=null;
	/**
	 * Rows hold the category name, its entry count as a string and its cno. The list is cleared
	 * and refilled in place, so the adapter built in onCreate keeps seeing it and
	 * notifyDataSetChanged is enough after a refresh.
	 */
	ArrayList<CustomRowItem> categoryList=new ArrayList<CustomRowItem>();
	/**
	 * Filled by readSubcategory for the selected category only; each row holds the subcategory
	 * name, the count for that category and subcategory pair, and its sno.
	 */
	ArrayList<CustomRowItem> subcategoryList=new ArrayList<CustomRowItem>();
	/**
	 * Entries of the document index matching the selected pair, refilled in place by
	 * readdocumentIndex so customImageAdapter sees the change; list positions are what the click
	 * and long-click listeners index into.
	 */
	ArrayList<CustomRowChapter> imageList=new ArrayList<CustomRowChapter>();
	ImageButton imgbtnCamera,
		imgbtnBrowse,
		imgbtnBack,
		imgbtnPDF;
	CustomSpinnerAdapter catAdapter,subcatAdapter;
	String TAG = DocumentBrowseIndexActivity.class.getName();
	/**
	 * Request code of the PDF chooser; kept apart from REQUEST_CAMERA (0) and SELECT_FILE (1) so
	 * onActivityResult can tell the results apart.
	 */
	public static final int SELECT_PDF = 1000;
	public static final int SELECT_PPT=1001;
	String path=null;
	Intent intent = null;
	/**
	 * Stamp shared across calls: set by galleryIntent or cameraIntent, possibly extended per image
	 * in onSelectFromGalleryResult, and read by saveToXml for the entry's filename, thumbname and
	 * filepath.
	 */
	String currentTime=null;
	/**
	 * Name from the selected category row, compared with the category attribute of index entries
	 * and with category_name in the category file.
	 */
	String szCategory;
	String szsubCategory;
	String pathToImage=null,pathImg=null;
	public String szImageName=null;
	String xmlPath=null;
	String documentfolderPath	=null,
			extJ=".j",
			extThumb="_t.j";
	int count=0;
	/**
	 * Target files for the next image or thumbnail write; set before the picker or camera opens,
	 * so the result handlers must run after galleryIntent or cameraIntent.
	 */
	String imgPath=null,thumbImagePath=null;
	CustomChapterImageAdapter customImageAdapter=null;
	/**
	 * Caller tag from the extras; MainActivity, WebHtmlEditorActivity and LoadSVGActivity switch
	 * the screen into pick-and-return mode.
	 */
	String szTag = "";
	int pos=0;
	/**
	 * Replaced in onCreate by the starting intent's extras; the PDF branch of onActivityResult
	 * adds its keys to this same bundle, so those extras travel on to PDFViewerActivity as well.
	 */
	Bundle bundle = new Bundle();
	CustomRowChapter item1=null;
	/**
	 * Folder from the dtFolder extra where the capture is saved in pick mode; only set when szTag
	 * names one of the three callers.
	 */
	String uidPath=null;
	android.view.Window window=null;
	/**
	 * Remembered spinner positions, reselected after each add or delete so the screen stays on the
	 * same category and subcategory.
	 */
	int preCategoryIndex=0;
	int preSubcategoryIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught exception handler for every thread of the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new com.ixletra.virtualblackboardteacher.CustomizedExceptionHandler());
		setContentView(R.layout.activity_document_browse_index);
		// Views must be bound before the adapters and listeners below use them.
		initcomponent();
		Toast.makeText(this,  this.getString(R.string.note1), Toast.LENGTH_SHORT).show();
		// The starting intent must carry extras, since getString is called on the result; when
		// szTag is absent this class's own name is used.
		bundle = getIntent().getExtras();
		szTag = bundle.getString("szTag", TAG);
		try{
			updateSystemUiVisibility();
		}catch(Exception e){
			e.printStackTrace();
		}
		//getSettings
		path=CommonFunctions.edusys_path;
		categoryFile=CommonFunctions.category_path;
		documentfolderPath=CommonFunctions.documentFolder;
		// Every index read and write in this class goes through this one path.
		xmlPath=documentfolderPath+File.separator+CommonFunctions.documentIndex;
		// reading cateory files
		try {
			readcategoryIndex();
			catAdapter=new CustomSpinnerAdapter(DocumentBrowseIndexActivity.this, R.layout.custom_spinner_row, categoryList);
			spCategory.setAdapter(catAdapter);
			// With two or more categories the second row is selected; with one, the spinner stays
			// on its first row.
			if(categoryList.size()>1){
				spCategory.setSelection(1);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Selecting a category reloads subcategoryList with fresh counts and sets a new adapter,
		// which in turn fires the subcategory listener that loads the images.
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> categoryadapter,
					View arg1, int position, long arg3) {
				try {
					preCategoryIndex=position;
					CustomRowItem item = categoryList.get(position);
					szCategory = item.getImg();
				
				readSubcategory();
				subcatAdapter = new CustomSpinnerAdapter(
						DocumentBrowseIndexActivity.this,
						R.layout.custom_spinner_row, subcategoryList);
				spSubCategory.setAdapter(subcatAdapter);
				if(subcategoryList.size()>1){
					spSubCategory.setSelection(1);
				}
				// In pick mode the chapIndex extra overrides the default subcategory choice
				// (getInt gives 0 when it is missing) and the PDF button is hidden.
				if(szTag.equals("MainActivity") ||
						szTag.equals("WebHtmlEditorActivity") ||
						szTag.equals("LoadSVGActivity")){
					int chapIndex=bundle.getInt("chapIndex");
					spSubCategory.setSelection(chapIndex);
					imgbtnPDF.setVisibility(View.GONE);
					uidPath=bundle.getString("dtFolder");
				}
				// Creates the document folder and an index whose root is documentIndex when
				// absent, because saveToXml parses xmlPath and would fail on a missing file.
				try{
					File file=new File(documentfolderPath);
					if(!file.exists()){
							file.mkdirs();
					}
					file=new File(xmlPath);
					if(!file.exists()){
						CommonFunctions.createXmlwithDOM(xmlPath, "documentIndex");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Runs on each subcategory change: rebuilds imageList for the new pair and gives the list
		// view a new adapter, which later refreshes reuse through notifyDataSetChanged.
		spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				preSubcategoryIndex=position;
				imageList.clear();
				CustomRowItem item = subcategoryList.get(position);
				szsubCategory = item.getImg();

				File file=new File(xmlPath);
				if(file.exists()){
					readdocumentIndex();
				}

				customImageAdapter=new CustomChapterImageAdapter(DocumentBrowseIndexActivity.this,R.layout.custom_row_chapter_image, imageList);
				lstdocument.setAdapter(customImageAdapter);
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Long press asks for confirmation, then removes the index entry and the image folder and
		// rereads all lists.
		lstdocument.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int itemindex, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DocumentBrowseIndexActivity.this,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setTitle(R.string.app_name);
				// Display a message on alert dialog
				builder.setMessage("Do you want to Delete this file ?");
				// Set a positive button and its click listener on alert dialog
				builder.setCancelable(false);
				builder.setPositiveButton("Yes",new DialogInterface.OnClickListener()
						{
								@Override
									public void onClick(DialogInterface dialog, int id)
								{
									   // Builds the image's folder from every segment but the file
									   // name. For /s/docs/Sub-T/T.j the split gives "", s, docs,
									   // Sub-T, T.j; the builder yields //s/docs/Sub-T, which File
									   // collapses to /s/docs/Sub-T.
									   String sz=imageList.get(itemindex).getImg();
									   String szPath="";
									   StringBuilder sbPath = new StringBuilder();
									   String arrpptSinglePath[]=sz.split("/");
							        	// folder of the image: every path segment except the file name
							        	for (int index=0;index<arrpptSinglePath.length-1;index++) {
							        		sbPath.append("/");
							        		sbPath.append(arrpptSinglePath[index].toString());
							        	}
							        	szPath=sbPath.toString();
							        	File file=new File(szPath);
							        	if(file.exists()){
							        		try{
							        			  // The last segment, such as T.j, is matched against
							        			  // the filename attribute; only the entry nearest the
							        			  // end of the index is removed.
							        			  deleteFileFromIndex(arrpptSinglePath[arrpptSinglePath.length-1]);
									        		// Deletes the whole folder, so the thumbnail goes
									        		// with the image.
									        		CommonFunctions.DeleteRecursive(file);
									        		// The row is dropped before the rereads so the list
									        		// and imageList agree while the counts below are
									        		// recomputed.
									        		imageList.remove(itemindex);
										        	customImageAdapter.notifyDataSetChanged();
										        	 //  reading cateory files
													   readcategoryIndex();
														catAdapter.notifyDataSetChanged();
														spCategory.setSelection(preCategoryIndex);
														readSubcategory();
														subcatAdapter.notifyDataSetChanged();
														spSubCategory.setSelection(preSubcategoryIndex);
							        			  
							        		}catch(Exception e){
							        			e.printStackTrace();
							        		}
							        	}
										// When the folder is already gone, nothing is removed and
										// the dialog just closes.
										dialog.cancel();
									}
						});
						builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
						});
						// Create the alert dialog
						AlertDialog alertDialog = builder.create();
						// Finally, display the alert dialog
						alertDialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}

		
	});
		
		
		lstdocument.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				DocumentBrowseIndexActivity.this.pos=position;
				// Pick mode: show the image full screen and, on the button, save what the layout
				// shows and hand its path back to the caller.
				if(szTag.equals("MainActivity") ||
						szTag.equals("WebHtmlEditorActivity") ||
						szTag.equals("LoadSVGActivity")){

					item1 =imageList.get(pos);
				
					final Dialog dialogLogin = new Dialog(DocumentBrowseIndexActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogLogin.setContentView(R.layout.custom_dialog_image);
					TouchImageView img=(TouchImageView) dialogLogin.findViewById(R.id.img);
					final RelativeLayout relTop=(RelativeLayout) dialogLogin.findViewById(R.id.relTop);
					// Decodes the full-size file whose path readdocumentIndex built.
					Bitmap myBitmap = BitmapFactory.decodeFile(item1.getImg());
					img.setImageBitmap(myBitmap);
					Button btnRegister =(Button) dialogLogin.findViewById(R.id.btnRegister);
					// Setting button click event
					btnRegister.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							dialogLogin.dismiss();
							Intent intent = new Intent();
							// New file in the caller's dtFolder under a fresh stamp, for example
							// uidPath/T2.j.
							String szpath=uidPath+File.separator+CommonFunctions.getCurrentTime()+extJ;
							try {
								// Captures the relTop layout as drawn on screen rather than
								// copying the source file.
								screenCapture(szpath,relTop);
							} catch (Exception e) {
								e.printStackTrace();
							}
							intent.putExtra("imgPath", szpath);
							setResult(RESULT_OK, intent);
							DocumentBrowseIndexActivity.this.finish();
						}

					});
					dialogLogin.show();
				}else{
					// Outside pick mode the whole list and the tapped position go to
					// ImagePreviewActivity; ArrayList is Serializable, so its rows must be too.
					Bundle bundle = new Bundle();
					bundle.putString("szTag", TAG);
					bundle.putInt("index", position);
					bundle.putSerializable("imageList",imageList);
					intent = new Intent(DocumentBrowseIndexActivity.this, ImagePreviewActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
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
	 * Applies the same flag value to the decor view; called from onCreate, onResume and each focus
	 * change so it is set again after dialogs or on return.
	 */
	public void updateSystemUiVisibility(){
		window=this.getWindow();
		window.getDecorView().setSystemUiVisibility(5894);
	}	
	/**
	 * Draws the view through its drawing cache and writes it as JPEG at quality 100 whatever the
	 * extension; errors are printed here and never reach the caller.
	 */
	public static void screenCapture(String szSavePath,RelativeLayout rel) throws Exception{
		 try {
			rel.setDrawingCacheEnabled(true);
			Bitmap bitmap=Bitmap.createBitmap(rel.getDrawingCache());
			rel.setDrawingCacheEnabled(false);
			 File imagePath = new File(szSavePath);
			 FileOutputStream fos;
			try {
				fos = new FileOutputStream(imagePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 /**
	  * Appends one document element holding the current pair and stamp. Its title counts every
	  * document element in the file, of all categories: with 3 already present the new one is
	  * Slide 4. filepath is subcategory-stamp, the folder galleryIntent or cameraIntent made, so
	  * readdocumentIndex can rebuild documentfolderPath/filepath/filename into imgPath.
	  */
	 private void saveToXml() throws Exception
		{
			
			try
			{
				Document doc=null;
				InputStream documentStream = new FileInputStream(xmlPath); 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				// Create document element
				NodeList nodeLst = doc.getElementsByTagName("document");
				int count=nodeLst.getLength();
				Element root=doc.getDocumentElement();
				Element nodeDoc =doc.createElement("document");
				root.appendChild(nodeDoc);
				Attr categoryno = doc.createAttribute("category");
				categoryno.setValue(szCategory);
				nodeDoc.setAttributeNode(categoryno);
				Attr subcategoryno = doc.createAttribute("subcategory");
				subcategoryno.setValue(szsubCategory);
				nodeDoc.setAttributeNode(subcategoryno);
				Attr filename = doc.createAttribute("filename");
				filename.setValue(currentTime+extJ);
				nodeDoc.setAttributeNode(filename);
				Attr thumbname = doc.createAttribute("thumbname");
				thumbname.setValue(currentTime+extThumb);
				nodeDoc.setAttributeNode(thumbname);
				Attr title = doc.createAttribute("title");
				title.setValue("Slide "+(count+1));
				nodeDoc.setAttributeNode(title);
				Attr filepath = doc.createAttribute("filepath");
				filepath.setValue(szsubCategory+"-"+currentTime);
				nodeDoc.setAttributeNode(filepath);
				Attr seqno = doc.createAttribute("seqno");
				seqno.setValue("");
				nodeDoc.setAttributeNode(seqno);
				// Writes the whole parsed document back over xmlPath, new entry included.
				CommonFunctions.saveXML(xmlPath, doc);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
		}
	 /**
	  * Removes by filename alone, ignoring category; with no match the file is left as is and no
	  * toast is shown.
	  */
	 private void deleteFileFromIndex(String filename){
		 File file=new File(xmlPath);
		 try {
			if(file.exists()){
				InputStream documentStream = new FileInputStream(file.getPath()); 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("document");
				// Walks from the last entry back to the first and stops at the first match.
				for (int i=nodeList.getLength()-1;i<nodeList.getLength() && i>=0;i--) {
					Node node = nodeList.item(i);
					Element fstElmnt = (Element) node;
					String szfilename=fstElmnt.getAttribute("filename");
					if(szfilename.equals(filename)){
						fstElmnt.getParentNode().removeChild(node);
						CommonFunctions.saveXML(xmlPath, doc);
						Toast.makeText(DocumentBrowseIndexActivity.this,"File deleted Successfully", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 /**
	  * Rebuilds imageList from the index in reverse order, so the most recently appended entry
	  * comes first.
	  */
	 private void readdocumentIndex(){
		 imageList.clear();
		 File file=new File(xmlPath);
		 try {
			if(file.exists()){
				InputStream documentStream = new FileInputStream(file.getPath()); 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("document");
				String szfilepath=null,szfilename=null,sztitle=null,szthumb=null,szlat=null,szlng=null;
				for (int i=nodeList.getLength()-1;i<nodeList.getLength() && i>=0;i--) {
					Node node = nodeList.item(i);
					Element nnm = (Element) node;
					String szsubcategory=nnm.getAttribute("subcategory");
					String szcategory=nnm.getAttribute("category");
					// szCategory and szsubCategory must already be set by the spinner listeners.
					if(szsubCategory.equals(szsubcategory) && szCategory.equals(szcategory)){
						szfilepath=nnm.getAttribute("filepath");
						szfilename=nnm.getAttribute("filename");
						sztitle=nnm.getAttribute("title");
						szthumb=nnm.getAttribute("thumbname");
						// getAttribute returns an empty string for a missing attribute, so entries
						// written by saveToXml, which sets no latitude or longitude, yield empty
						// values here.
						szlat=nnm.getAttribute("latitude");
						szlng=nnm.getAttribute("longitude");
						// For documentfolderPath D, filepath Sub-T, filename T.j and thumbname
						// T_t.j the row gets D/Sub-T/T.j and D/Sub-T/T_t.j.
						imageList.add(new CustomRowChapter(documentfolderPath+File.separator+szfilepath+File.separator+szfilename, sztitle, "", szCategory, szsubCategory, documentfolderPath+File.separator+szfilepath+File.separator+szthumb,szlat,szlng,"","","",0,"",""));
					}
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	 }
	 
	/** Function used to initialize the XML layout components reference variable*/
	private void initcomponent()
	{
		spCategory=(Spinner)findViewById(R.id.spCategory);
		spSubCategory=(Spinner)findViewById(R.id.spSubCategory);
		lstdocument=(ListView)findViewById(R.id.lstFiles);
		imgbtnPDF=(ImageButton)findViewById(R.id.imgbtnPDF);
		// This activity handles all four buttons in onClick.
		imgbtnPDF.setOnClickListener(this);
		imgbtnBack=(ImageButton)findViewById(R.id.imgbtnBack);
		imgbtnBack.setOnClickListener(this);
		imgbtnCamera=(ImageButton)findViewById(R.id.imgbtnCamera);
		imgbtnCamera.setOnClickListener(this);
		imgbtnBrowse=(ImageButton)findViewById(R.id.imgbtnBrowse);
		imgbtnBrowse.setOnClickListener(this);
	}
	/** Function used to get the list of SubCategory*/
	public void readSubcategory() throws Exception
	{
		subcategoryList.clear();
		File file=new File(categoryFile);
		try {
			if(file.exists()){
				InputStream documentStream = new FileInputStream(file.getPath());  
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				// Only children of the category element whose category_name equals szCategory
				// become rows.
				NodeList nodeLst = doc.getElementsByTagName("category");
				int count=0;
				for(int i=0; i< nodeLst.getLength(); i++)
				{
					Node node = nodeLst.item(i);
					Element fstElmnt = (Element) node;
					String szCategory1=fstElmnt.getAttribute("category_name");
					String szCno=fstElmnt.getAttribute("cno");
					if(szCategory.equals(szCategory1)){
						NodeList laspes = node.getChildNodes();
						for (int lh = 0; lh < laspes.getLength(); lh++)  
						{ 
							// Each child must be an element; a whitespace or text child makes this
							// cast throw, the outer catch ends the loop and the list keeps the
							// rows added so far.
							fstElmnt = (Element) laspes.item(lh);
							String szSubcategory1=fstElmnt.getAttribute("subcategory_name");
							String szSno=fstElmnt.getAttribute("sno");
							try {
								// Each subcategory row's count parses the index afresh, one parse
								// per child.
								count=readDocumnetIndexForSubcatCount(szSubcategory1,szCategory);
							} catch (Exception e) {
								e.printStackTrace();
							}
							subcategoryList.add(new CustomRowItem(szSubcategory1,String.valueOf(count),szSno, "","","","","","",0,""));
						}
					}
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}
	
	/** Function used to get the list of Category*/
	public void readcategoryIndex() throws Exception
	{
		categoryList.clear();
		File file=new File(categoryFile);
		try {
			if(file.exists()){
				InputStream documentStream = new FileInputStream(file.getPath());  
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				// Every category element becomes a row in file order, with its count taken from
				// the index.
				NodeList nodeLst = doc.getElementsByTagName("category");
				int count=0;
				for(int i=0; i< nodeLst.getLength(); i++)
				{
					Node node = nodeLst.item(i);
					Element fstElmnt = (Element) node;
					String szCategory=fstElmnt.getAttribute("category_name");
					String szCno=fstElmnt.getAttribute("cno");
					try {
						count=readDocumnetIndexForCatCount(szCategory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					categoryList.add(new CustomRowItem(szCategory,String.valueOf(count),szCno, "","","","","","",0,""));
				}
			}
		}catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Counts index entries matching both names; a missing index or a parse error gives 0.
	 */
	private int readDocumnetIndexForSubcatCount(String szSubcat,String szCat){
		 File file=new File(xmlPath);
		 int count=0;
		 try {
			if(file.exists()){
				InputStream documentStream = new FileInputStream(file.getPath()); 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				documentStream.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("document");
				for (int i=nodeList.getLength()-1;i<nodeList.getLength() && i>=0;i--) {
					Node node = nodeList.item(i);
					Element nnm = (Element) node;
					String szsubcategory=nnm.getAttribute("subcategory");
					String szcategory=nnm.getAttribute("category");
					if(szSubcat.equals(szsubcategory) && szCat.equals(szcategory)){
						count++;
					}
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return count;
	 }
	/**
	 * Counts entries for one category across all its subcategories; the finally block closes the
	 * stream even when parsing fails.
	 */
	private int readDocumnetIndexForCatCount(String szCat) throws IOException{
		File file=new File(xmlPath);
		 int count=0;
		 InputStream documentStream=null;
		 try {
			if(file.exists()){
				documentStream = new FileInputStream(file.getPath()); 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();  
				Document doc = dBuilder.parse(new InputSource(documentStream)); 
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("document");
				for (int i=nodeList.getLength()-1;i<nodeList.getLength() && i>=0;i--) {
					Node node = nodeList.item(i);
					Element nnm = (Element) node;
					String szcategory=nnm.getAttribute("category");
					if(szCat.equals(szcategory)){
						count++;
					}
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally{
			if(documentStream!=null){
				documentStream.close();
			}
		}
			return count;
	}
	/**
	 * This will initiate the activity to choose image
	 */
	private void galleryIntent()
	{
		Intent intent = Intent.createChooser(createGetContentIntent(), "Choose files");
		intent.putExtra("android.intent.extra.screenOrientation", 0); 
		// currentTime is fixed before the picker opens. The folder, the image and thumbnail paths,
		// and the entry saveToXml writes later all use this same stamp (the further images of a
		// multiple pick add "_1", "_2", ... to it).
		currentTime=CommonFunctions.getCurrentTime();
		// Folder per stamp, for example documentfolderPath/Sub-T.
		String szImgPath=documentfolderPath+File.separator+szsubCategory+"-"+currentTime;
		File file=new File(szImgPath);
		// imgPath and thumbImagePath change only when this folder did not yet exist; otherwise
		// they keep their earlier values.
		if(!file.exists()){
			file.mkdirs();
			imgPath=szImgPath+File.separator+currentTime+extJ;
			thumbImagePath=szImgPath+File.separator+currentTime+extThumb;
		}
		// The result returns to onActivityResult under SELECT_FILE.
		startActivityForResult(intent, SELECT_FILE);
	}
	
	/**
	 * Asks for openable images with multiple choice allowed; a multiple pick comes back as
	 * ClipData, a single one through getData.
	 */
	public static Intent createGetContentIntent() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The MIME data type filter
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// Only return URIs that can be opened with ContentResolver
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
	/** Function used to capture the image using camera*/
	private void cameraIntent()
	{
		Intent intent= new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);	
		try {
			// Same stamp, folder and paths as galleryIntent, fixed before the camera opens.
			currentTime=CommonFunctions.getCurrentTime();
			String szImgPath=documentfolderPath+File.separator+szsubCategory+"-"+currentTime;
			String  image= currentTime;
			File file=new File(szImgPath);
			if(!file.exists()){
				file.mkdirs();
				imgPath=szImgPath+File.separator+currentTime+extJ;
				thumbImagePath=szImgPath+File.separator+currentTime+extThumb;
			}
			// File.createTempFile adds a further empty file in the folder, named from the stamp, a
			// generated middle part and .j; it is not the file the camera writes.
			File.createTempFile(image, extJ,new File(szImgPath));	
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file =new File(imgPath);
		// The camera app receives a content URI for imgPath and writes the full-size photo there,
		// which is why onCaptureImageResult reads the file and ignores the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DocumentBrowseIndexActivity.this,"com.ixletra.virtualblackboardpro.fileprovider", file ));
		startActivityForResult(intent, REQUEST_CAMERA);	
	}
	/**
	 * Request codes matched in onActivityResult; SELECT_PDF is 1000, so the three stay distinct.
	 */
	private int REQUEST_CAMERA=0,SELECT_FILE=1;
	/**
	 * Rotates the whole bitmap with filtering; at 90 or 270 degrees the sides swap, so 4000 by
	 * 3000 becomes 3000 by 4000.
	 */
	public static  Bitmap rotateImage(Bitmap source, float angle) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}  
	/** Function used to handle the image captured by the camera*/
	private void onCaptureImageResult(Intent data) 
	{
		try {
			Bitmap bm=null;
			File file=new File(imgPath);
			// Reads back the photo from imgPath, where the camera wrote it.
			bm=MediaStore.Images.Media.getBitmap(getContentResolver(),Uri.fromFile(file));
			
			ExifInterface exif = null;
			exif = new ExifInterface(file.getPath());

			// A 90, 180 or 270 orientation is undone for the thumbnail; undefined, normal or any
			// other value keeps the bitmap as it is.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			 Bitmap rotatedBitmap = null;
			 switch(exifOrientation) 
			    {
			        case ExifInterface.ORIENTATION_ROTATE_90:
			            rotatedBitmap = rotateImage(bm, 90);
			            break;

			        case ExifInterface.ORIENTATION_ROTATE_180:
			        	rotatedBitmap = rotateImage(bm, 180);
			            break;

			        case ExifInterface.ORIENTATION_ROTATE_270:
			        	rotatedBitmap = rotateImage(bm, 270);
			            break;

			        case ExifInterface.ORIENTATION_NORMAL:
			        default:
			            rotatedBitmap = bm;
			    }

			
			if(bm!=null){
					// Only the 240 by 160 thumbnail is written here; the full image stays as the
					// camera saved it.
					bm=ThumbnailUtils.extractThumbnail(rotatedBitmap, 240, 160);
				try {
					
					savePicture(bm,thumbImagePath);
					// Runs only after the thumbnail write succeeds, since savePicture throws on
					// failure and skips the entry.
					saveToXml();
					File file2=new File(xmlPath);
					if(file2.exists()){
						readdocumentIndex();
						// Refreshes the image list, then the category and subcategory counts, and
						// reselects the remembered rows so the screen shows the new entry.
						customImageAdapter.notifyDataSetChanged();
						 //  reading cateory files
						   readcategoryIndex();
							catAdapter.notifyDataSetChanged();
						
							spCategory.setSelection(preCategoryIndex);
						
							readSubcategory();
							subcatAdapter.notifyDataSetChanged();
							
							spSubCategory.setSelection(preSubcategoryIndex);
						
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Handles the images picked from the gallery.
	 * @param data used to get the Intent data
	 */
	@SuppressLint("NewApi")
	private void onSelectFromGalleryResult(Intent data) 
	{   
		Uri uri = null;
		Bitmap bm=null;
		Bitmap bitmap ;
		 //data.getData() is null in case of multiple selection 
		if (data.getClipData() != null) {

			int count = data.getClipData().getItemCount(); //evaluate the count before the for loop --- otherwise, the count is evaluated every loop.
			// Kept because currentTime is overwritten per image. With stamp T and three images the
			// folders are Sub-T, Sub-T_1 and Sub-T_2, holding T.j, T_1.j and T_2.j.
			String stamp = currentTime;
			for (int i = 0; i < count; i++) {
				uri=data.getClipData().getItemAt(i).getUri();
				// The first image takes galleryIntent's stamp and folder; each further one gets
				// its own, so that every picked image is a slide of its own.
				if (i > 0) {
					currentTime = stamp + "_" + i;
					String szImgPath = documentfolderPath + File.separator + szsubCategory + "-" + currentTime;
					new File(szImgPath).mkdirs();
					imgPath = szImgPath + File.separator + currentTime + extJ;
					thumbImagePath = szImgPath + File.separator + currentTime + extThumb;
				}
				
				try {
					
					bm=null;
					try {
						
						if (null != data) {
							// The bitmap for the thumbnail; on a read error it is null,
							// extractThumbnail then gives null, and the thumbnail save below
							// throws.
							bitmap = android.provider.MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
						}else{
							bitmap=null;
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						bitmap=null;
					}
					
						
					bm=ThumbnailUtils.extractThumbnail(bitmap, 240, 160);
					
					try {
						
						// Re-encodes the picked file as JPEG at imgPath; if it cannot be decoded
						// the save throws, that image gets no thumbnail or entry, and the loop
						// goes on with the next.
						savePicture(BitmapFactory.decodeFile(FileUtils.getPath(DocumentBrowseIndexActivity.this,uri)),imgPath);
						savePicture(bm,thumbImagePath);
						saveToXml();
						File file=new File(xmlPath);
						if(file.exists()){
							readdocumentIndex();
							customImageAdapter.notifyDataSetChanged();
							 //  reading cateory files
							   readcategoryIndex();
								catAdapter.notifyDataSetChanged();
							
								spCategory.setSelection(preCategoryIndex);
							
								readSubcategory();
								subcatAdapter.notifyDataSetChanged();
								
								spSubCategory.setSelection(preSubcategoryIndex);
							
						}
					} catch (Exception e1) {
						Log.e(TAG, "File select error", e1);
					}
					
					
				} catch (Exception e) {
					Log.e(TAG, "File select error", e);
				}
			}
		} else if (data.getData() != null) {
			// this is for single file selection
			uri = data.getData();
			try {
					// Full image first: if it fails, the outer catch logs it and no thumbnail or
					// entry is written.
					savePicture(BitmapFactory.decodeFile(FileUtils.getPath(DocumentBrowseIndexActivity.this,uri)),imgPath);
					bm=null;
					try {
						
						if (null != data) {
							bm = android.provider.MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					try {
						// Thumbnail from the content resolver bitmap, then the index entry and the
						// same refresh as the multiple-pick path.
						savePicture(ThumbnailUtils.extractThumbnail(bm, 240, 160),thumbImagePath);
						saveToXml();
						File file=new File(xmlPath);
						if(file.exists()){
							readdocumentIndex();
							customImageAdapter.notifyDataSetChanged();
							 //  reading cateory files
							   readcategoryIndex();
								catAdapter.notifyDataSetChanged();
								spCategory.setSelection(preCategoryIndex);
								readSubcategory();
								subcatAdapter.notifyDataSetChanged();
								spSubCategory.setSelection(preSubcategoryIndex);
							
						}
					} catch (Exception e) {
						Log.e(TAG, "File select error", e);
					}
				
			} catch (Exception e) {
				Log.e(TAG, "File select error", e);
			}
		}
	}
	/**
	 * Always JPEG at quality 100, whatever the extension. A null bitmap or an unwritable path is
	 * printed and thrown on, leaving no file, so that the caller writes no index entry.
	 */
	public void savePicture(Bitmap groupScreenshot,String pathToImage) throws Exception{
		File file=new File(pathToImage);
		try
        {
            // The stream is closed in the finally block even when compress or flush throws.
            OutputStream fout = new FileOutputStream(file);
            try {
                groupScreenshot.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
        	// The partly written file is removed before the exception is passed on.
        	file.delete();
        	throw e;
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imgbtnBack:
				onBackPressed();
				break;
			case R.id.imgbtnBrowse:
				galleryIntent();
				break;
			case R.id.imgbtnCamera:
				cameraIntent();
				break;
			// Opens a PDF chooser; the choice is handled in onActivityResult under SELECT_PDF.
			case R.id.imgbtnPDF:
				intent = new Intent();
				intent.setType("application/pdf");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select pdf"), SELECT_PDF);
				 break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK is acted on; a cancelled pick or capture writes no index entry.
			if (resultCode == Activity.RESULT_OK) 
			{
			 if(requestCode == SELECT_FILE){
					onSelectFromGalleryResult(data);
				}
				else if (requestCode == REQUEST_CAMERA)
					onCaptureImageResult(data);	
			}
			 // Resolves the PDF's path, adds the current pair and folder to the extras bundle and
			 // finishes this screen, so going back from the viewer skips it.
			 if(requestCode == SELECT_PDF && resultCode == RESULT_OK) {
				 String path =FileUtils.getPath(this,data.getData());
				 Intent intent = new Intent(this, PDFViewerActivity.class);
					bundle.putString("szSubcategory", this.szsubCategory);
					bundle.putString("szCategory", this.szCategory);
					bundle.putString("documentfolderPath", this.documentfolderPath);
					bundle.putString("path", path);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	}
