/*
 * Runs the settings screen, which covers two areas: recording options and a subject/chapter index
 * stored as XML. Sampling rate and channel are kept as indexes in static CommonFunctions fields
 * and saved to the default SharedPreferences. The index file at CommonFunctions.category_path is
 * parsed into categoryList and subcategoryList, which back two spinners. Choosing a subject sets
 * the szCategory field, which readSubcategory and addSubcategory both read to find that subject's
 * chapters. The add dialogs append XML elements through createCategoryIndex or addSubcategory,
 * then re-read the file and rebind the matching spinner.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SettingsActivity extends Activity implements View.OnClickListener{

	ImageButton btnInfo,imgbtnBack;
	Button btnSampling,btnChannel;
	TextView txtSampling, txtChannel;
	Intent intent;
	String startFlag="false",TAG="SettingsActivity";
	private int currentSamplingRate=0;
	Button btnAddCategory, btnAddSubcategory;
	/**
	 * samplingRate and samplingRateCaption are parallel arrays, and both are indexed by
	 * CommonFunctions.samplingRate. Index 5, for example, gives "44.1KHz (CD)" in the dialog and
	 * "44.1KHz" on the button.
	 */
	private String[] samplingRate={"8KHz (phone)","11KHz (phone)", "16KHz (phone)", "22KHz (FM radio)", "32KHz (CD)", "44.1KHz (CD)"};
	private String[] samplingRateCaption={"8KHz","11KHz", "16KHz", "22KHz", "32KHz", "44.1KHz"};
	private int autoTimer=0;
	private String[]  timerValueArray={"10 minutes","30 minutes","1 hour","3 hour","5hour","12 hour","24 hour"};
	/**
	 * Indexed by CommonFunctions.channel, so 0 shows "MONO" and 1 shows "STEREO".
	 */
	private String[] channels = {"MONO", "STEREO"}; 
	private int currentChannel=0;
	Spinner spCategory, spSubCategory;
	
	// Category 
	String categoryFile = CommonFunctions.category_path;
	/**
	 * categoryList holds one entry per category element. subcategoryList holds only the chapters
	 * of the subject currently in szCategory, and each rebuilt spinner adapter is given these
	 * lists.
	 */
	ArrayList<CustomClass> categoryList = new ArrayList<CustomClass>();
	ArrayList<CustomClass> subcategoryList = new ArrayList<CustomClass>();
	/**
	 * Holds only subject names, and the add-subject dialog uses it for its duplicate check.
	 */
	ArrayList<String> onlyCategoryList = new ArrayList<String>();
	/**
	 * The current subject and chapter selection. The defaults match the General/General entry with
	 * cno and sno "1" that createCategoryIndex writes into a new, empty index file.
	 */
	String szCategory="General", szCno = "1", szSubcategory="General", szSno = "1";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Preferences must be loaded before initcomponent, because initcomponent uses the loaded
		// indexes to set the sampling and channel button captions.
		loadSharedpreferences();
		initcomponent();
		updateSystemUiVisibility();
	
		
	}
	
	/**
	 * Overwrites the static indexes only when a key is present. Otherwise the value already held
	 * in CommonFunctions stays, so the default of 1 passed to getInt is never actually used.
	 */
	public void loadSharedpreferences(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if(pref.contains(getString(R.string.channel))){
			CommonFunctions.channel = pref.getInt(getString(R.string.channel),1);
		}
		
		if(pref.contains(getString(R.string.sampling))){
			CommonFunctions.samplingRate=pref.getInt(getString(R.string.sampling),1);
		}
	}
	
	public void saveSharedpreferences(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(getString(R.string.channel),CommonFunctions.channel);
		editor.putInt(getString(R.string.sampling),CommonFunctions.samplingRate);
		// commit writes synchronously, so the stored indexes are on disk before the dialog that
		// called this is dismissed.
		editor.commit();
	}
	
	/**
	 * Stores CommonFunctions.startFlag under the startFlag key. This mirrors the other
	 * single-value savers.
	 */
	public void saveSharedpreferencesforstartFlag(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(getString(R.string.startFlag),CommonFunctions.startFlag);
		editor.commit();
	}
	public void saveSharedpreferencesForFlag(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(getString(R.string.checkflag), CommonFunctions.checkBoxFlag);
		editor.commit();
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
	 * Hides the status and navigation bars in sticky immersive mode. It is reapplied from
	 * onCreate, onResume and onWindowFocusChanged so the bars are hidden again when the window
	 * regains focus, for example after a dialog closes.
	 */
	public void updateSystemUiVisibility() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	private void initcomponent(){
		
		btnInfo=(ImageButton)findViewById(R.id.btnInfo);
		imgbtnBack=(ImageButton)findViewById(R.id.imgbtnBack);
		btnSampling=(Button)findViewById(R.id.btnSampling);
		btnChannel=(Button)findViewById(R.id.btnChannel);
		btnAddCategory =(Button)findViewById(R.id.btnAddCategory);
		btnAddCategory.setOnClickListener(this);
		
		btnAddSubcategory =(Button)findViewById(R.id.btnAddSubcategory);
		btnAddSubcategory.setOnClickListener(this);
		
		txtSampling=(TextView)findViewById(R.id.txtSampling);
		txtChannel=(TextView)findViewById(R.id.txtChannel);
		// The stored indexes must be in range for these arrays: 0 to 5 for sampling and 0 to 1 for
		// channel.
		btnSampling.setText(samplingRateCaption[CommonFunctions.samplingRate]);
		btnChannel.setText(channels[CommonFunctions.channel]);
		
		btnInfo.setOnClickListener(this);
		imgbtnBack.setOnClickListener(this);
		btnSampling.setOnClickListener(this);
		btnChannel.setOnClickListener(this);
		
		spCategory = (Spinner) findViewById(R.id.spCategory);
		spSubCategory = (Spinner) findViewById(R.id.spSubCategory);
		
		// default spinner assign
		File file = new File(categoryFile);
		// On first run, the index file is created with a CategoryIndex root, and
		// createCategoryIndex adds the General subject with its General chapter.
		if (!file.exists()) {
			try {
				CommonFunctions.createXmlwithDOM(categoryFile,
						"CategoryIndex");
				createCategoryIndex("General","General");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// This is a separate check rather than an else, so a file created just above is read in
		// the same pass. If creation failed, both spinners are left without adapters.
		if (file.exists()) {
			try {
				readCategory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CustomSpinnerCatAdapter customSpinnerAdapter = new CustomSpinnerCatAdapter(SettingsActivity.this, categoryList);
			spCategory.setAdapter(customSpinnerAdapter);
			// With more than two subjects, the second-to-last one is preselected. For example,
			// with 5 entries, index 3 is selected.
			if(categoryList.size()>2) {
				spCategory.setSelection(categoryList.size()-2);
			}
			
			
			// readCategory clears subcategoryList and does not refill it, so this adapter starts
			// empty. The chapters are loaded when the category spinner reports its selection.
			CustomSpinnerCatAdapter customSpinnerSubAdapter = new CustomSpinnerCatAdapter(SettingsActivity.this, subcategoryList);
			spSubCategory.setAdapter(customSpinnerSubAdapter);
			if(subcategoryList.size()>2) {
				spSubCategory.setSelection(subcategoryList.size()-2);
			}
			
		}
		
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {

				try {
					// Records the chosen subject's name and number, reloads its chapters from the
					// file and rebinds the chapter spinner. Without this step, addSubcategory and
					// the duplicate check would still use the previous subject.
					CustomClass customclass = categoryList.get(index);
					szCategory = customclass.getCategory();
					szCno = customclass.getNo();
					readSubcategory();
					CustomSpinnerCatAdapter customSpinnerSubAdapter = new CustomSpinnerCatAdapter(SettingsActivity.this, subcategoryList);
					spSubCategory.setAdapter(customSpinnerSubAdapter);
					spSubCategory.setSelection(subcategoryList.size()-2);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Only records the chosen chapter's name and number in szSubcategory and szSno; nothing is
		// written to the file here.
		spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {

				try {
					CustomClass customclass = subcategoryList.get(index);
					szSubcategory = customclass.getCategory();
					szSno = customclass.getNo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Rebuilds categoryList from every category element in document order. It also empties
	 * subcategoryList, so callers must run readSubcategory afterwards to get chapters back. Parse
	 * errors are caught and printed, which leaves the lists partly filled or empty.
	 */
	public void readCategory() throws Exception {
		// These locals shadow the selection fields, so reading the file never changes the current
		// subject.
		String szCno = "", szCategory = "";
		categoryList.clear();
		subcategoryList.clear();
		File file = new File(categoryFile);
		try {
			if (file.exists()) {

				FileInputStream is = new FileInputStream(file.getPath());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(is));
				is.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("category"); // here
																			// you
																			// pass
																			// a
																			// tag
																			// name
																			// what
																			// you
																			// want
																			// to
																			// get
				for (int i = 0; i < nodeList.getLength(); i++) {

					Element element = (Element) nodeList.item(i);
					szCategory = element.getAttribute("category_name");
					szCno = element.getAttribute("cno");
					categoryList.add(new CustomClass(szCno,szCategory));
					// Names are appended here without onlyCategoryList being cleared first.
					// Repeated reads can therefore add the same name again, which does not change
					// the result of the contains check.
					onlyCategoryList.add(szCategory);
				}
        		
      		}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}
	
	/**
	 * Walks every category element and, for each one whose category_name equals the szCategory
	 * field, adds all of its child nodes as chapters. Each child node is cast to Element.
	 */
	public void readSubcategory() throws Exception {
		// Only szSno is shadowed here. szCategory in the comparison below is the field.
		String szSno = "", szSubCategory = "";
		subcategoryList.clear();
		File file = new File(categoryFile);
		try {
			if (file.exists()) {

				FileInputStream is = new FileInputStream(file.getPath());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(is));
				is.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("category"); // here
																			// you
																			// pass
																			// a
																			// tag
																			// name
																			// what
																			// you
																			// want
																			// to
																			// get
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node nNode = nodeList.item(i);

					Element element = (Element) nNode;
					String category_Name = element.getAttribute("category_name");
					String category_no = element.getAttribute("cno");
					if(szCategory.equals(category_Name)) {
						NodeList mNodeList = nNode.getChildNodes();
		        		
		        		for(int j = 0; j<mNodeList.getLength(); j++) {
		        			Element mElement = (Element) mNodeList.item(j);
		        			szSubCategory = mElement.getAttribute("subcategory_name");
		        			szSno = mElement.getAttribute("sno");
		        			subcategoryList.add(new CustomClass(szSno,szSubCategory));
		        		}
					}
				}
        		
      		}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Appends a subcategory element to every category whose name matches exactly, then saves the
	 * whole document after each append. If no name matches, the file is left unchanged.
	 */
	public void addSubcategory(String category_name, String subcategory_name) throws Exception {
		File file = new File(categoryFile);
		try {
			if (file.exists()) {

				FileInputStream is = new FileInputStream(file.getPath());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(is));
				is.close();
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("category"); // here
																			// you
																			// pass
																			// a
																			// tag
																			// name
																			// what
																			// you
																			// want
																			// to
																			// get
				for (int i = 0; i < nodeList.getLength(); i++) {	
					
					Node nNode = nodeList.item(i);

					Element element = (Element) nNode;
					String category_Name = element.getAttribute("category_name");
					String category_no = element.getAttribute("cno");
					int MAX = 0;
					if(category_Name.equals(category_name)) {
						NodeList node = nNode.getChildNodes();
						if (nNode.hasChildNodes()) {
							// The new sno is the matching category's child count plus one. For
							// example, a subject with 2 chapters gets sno "3".
							MAX = node.getLength();
						}
						Element ele = doc.createElement("subcategory");
						
						Attr sno = doc.createAttribute("sno");
						sno.setValue(String.valueOf(MAX+1));
						ele.setAttributeNode(sno);
						
						Attr subcategory_names = doc.createAttribute("subcategory_name");
						subcategory_names.setValue(subcategory_name);
						ele.setAttributeNode(subcategory_names);
						
						nNode.appendChild(ele);
						try {
		            		CommonFunctions.saveXML(categoryFile, doc);
						} catch (Exception ee) {
		            		ee.printStackTrace();
		            	}
					}
				}

			}
		} catch (Exception ee) {
			ee.printStackTrace();

		}
	}
	
	/**
	 * Appends a new category element with one starting subcategory and saves the file. It does
	 * nothing if the file does not exist, and it assumes a CategoryIndex element is present.
	 */
	public void createCategoryIndex(String category_name, String subcategory_name) throws Exception {
		File file = new File(categoryFile);
		try {
			if (file.exists()) {

				FileInputStream is = new FileInputStream(file.getPath());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(is));
				is.close();
				doc.getDocumentElement().normalize();

				NodeList nodeList = doc
						.getElementsByTagName("CategoryIndex"); // here you pass
																// a tag name
																// what you want
																// to get
				Node node = nodeList.item(0);
				int MAX = 0;
				// cno is the root's child count plus one, counted before the new element is
				// appended. An empty root therefore gives "1", and a root with 3 subjects gives
				// "4".
				if (node.hasChildNodes()) {
					MAX = node.getChildNodes().getLength();
				}
				Element doc_root = doc.getDocumentElement();

				Element ele = doc.createElement("category");
				// The category is attached before the subcategory count below is taken. Since it
				// has no children yet, that count is unaffected.
				doc_root.appendChild(ele);
				
				Attr cno = doc.createAttribute("cno");
				cno.setValue(String.valueOf(MAX + 1));
				ele.setAttributeNode(cno);
				
				Attr category_names = doc.createAttribute("category_name");
				category_names.setValue(category_name);
				ele.setAttributeNode(category_names);

				int iMax=0;
				try {
					// The starting chapter's sno is numbered across all subcategory elements in
					// the document, not per subject. With 4 chapters already present anywhere, the
					// new one gets "5", while addSubcategory numbers within a single subject.
					NodeList _nodeList = doc.getElementsByTagName("subcategory"); // here
																// you
																// pass
																// a
																// tag
																// name
																// what
																// you
																// want
																// to
																// get
					iMax=_nodeList.getLength();
				} catch (Exception ee) {
					ee.printStackTrace();

				}
				
				Element dele = doc.createElement("subcategory");
				Attr sno = doc.createAttribute("sno");
				sno.setValue(String.valueOf(iMax + 1));
				dele.setAttributeNode(sno);
				
				Attr subcategory_names = doc.createAttribute("subcategory_name");
				subcategory_names.setValue(subcategory_name);
				dele.setAttributeNode(subcategory_names);
				ele.appendChild(dele);
				
				try {
            		// The save happens only after both elements are in place, so the file never
            		// holds a subject without its starting chapter from this call.
            		CommonFunctions.saveXML(categoryFile, doc);
				} catch (Exception ee) {
            		ee.printStackTrace();
            	}
			}
		} catch (Exception ee) {
			ee.printStackTrace();

		}

	}
	
	private void displaySamplingRateDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sampling_rate));
		// The list opens with the current index checked. Choosing "16KHz (phone)" gives which = 2,
		// so the button shows "16KHz" and 2 is stored.
		builder.setSingleChoiceItems(samplingRate, CommonFunctions.samplingRate, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentSamplingRate=which;
				CommonFunctions.samplingRate=currentSamplingRate;
				btnSampling.setText(samplingRateCaption[CommonFunctions.samplingRate]);
				saveSharedpreferences();
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Works the same way as the sampling dialog. The chosen index updates CommonFunctions.channel
	 * and the caption, is saved together with the sampling index, and then the dialog closes.
	 */
	private void displayAudioChannelDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Select Channel");
		builder.setSingleChoiceItems(channels, CommonFunctions.channel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentChannel=which;
				CommonFunctions.channel=currentChannel;
				btnChannel.setText(channels[CommonFunctions.channel]);
				saveSharedpreferences();
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Stores CommonFunctions.timerIndex under the timerval key.
	 */
	public void saveSharedPreferencesForTimer(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(getString(R.string.timerval),CommonFunctions.timerIndex );
		editor.commit();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btnSampling:
				displaySamplingRateDialog();
			break;
			case R.id.btnChannel:
				displayAudioChannelDialog();
			break;
		case R.id.imgbtnBack:
				finish();
			break;
		case R.id.btnInfo:
			// This activity finishes after launching InfoActivity, so it is removed from the back
			// stack.
			intent=new Intent(SettingsActivity.this,InfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnAddCategory:
            // Both add dialogs reuse the custom_answer_dialog layout with different captions. They
            // are not cancelable, so they close only through their OK or Cancel buttons.
            final Dialog dialog = new Dialog(SettingsActivity.this);
            
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_answer_dialog);
            dialog.setCancelable(false);
            
            TextView txtName = (TextView)dialog.findViewById(R.id.txtName);
            final EditText edtFile = (EditText)dialog.findViewById(R.id.edtFile);
            try {
            	txtName.setText("Enter subject name");
            	edtFile.setHint("Enter subject:");
            	edtFile.setText("");
            } catch (Exception ee) {
            	ee.printStackTrace();
            	Toast.makeText(getApplicationContext(), ee.toString(), Toast.LENGTH_LONG).show();
            }
            
            Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
            Button btnCancle = (Button)dialog.findViewById(R.id.btnCancel);
            	
            btnCancle.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.cancel();
    				// Cancelling moves the subject spinner back to its first entry. If that
    				// changes the selection, the subject listener reloads the chapters.
    				spCategory.setSelection(0);
    			}
    		});
            
            btnOk.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				try {
    					
    					// szCategory is assigned before validation. A rejected or blank name still
    					// replaces the current subject that addSubcategory will use.
    					szCategory = edtFile.getText().toString();
    					szSubcategory = "General";
    					if(edtFile.getText().toString().trim().equals("")) {
	    					Toast.makeText(SettingsActivity.this, "enter valid subject", Toast.LENGTH_SHORT).show();
	    				} else {
		    				// Only the first character is upper-cased, so "physics" becomes
		    				// "Physics". The duplicate check compares the name as it is stored, trimmed.
		    				szCategory = Character.toUpperCase(szCategory.charAt(0)) + szCategory.substring(1);
		    				if(onlyCategoryList.contains(szCategory.trim())) {
		    					Toast.makeText(SettingsActivity.this, "subject already exists", Toast.LENGTH_LONG).show();
		    				} else {
		    					// A new subject always starts with a "General" chapter. Once the
		    					// file is saved, the subject list is re-read and the spinner
		    					// rebinds to the second-to-last entry.
		    					createCategoryIndex(szCategory, "General");
			    				dialog.dismiss();
			    				
			    				readCategory();
								CustomSpinnerCatAdapter customSpinnerAdapter = new CustomSpinnerCatAdapter(SettingsActivity.this, categoryList);
								spCategory.setAdapter(customSpinnerAdapter);
								spCategory.setSelection(categoryList.size()-2);
		    				}
		    				
	    				}
    				}catch(Exception e){
    					e.printStackTrace();
    				}		
    			}
    		});	            
            
            dialog.show();
    			
		break;
		
		case R.id.btnAddSubcategory:
            // The chapter dialog adds to whichever subject szCategory currently holds, whether it
            // was set by the subject spinner or the add-subject dialog.
            final Dialog chapdialog = new Dialog(SettingsActivity.this);
            
            chapdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chapdialog.setContentView(R.layout.custom_answer_dialog);
            chapdialog.setCancelable(false);
            
            TextView txtName1 = (TextView)chapdialog.findViewById(R.id.txtName);
            final EditText edtFile1 = (EditText)chapdialog.findViewById(R.id.edtFile);
            try {
            	txtName1.setText("Enter chapter name");
            	edtFile1.setHint("Enter chapter:");
            	edtFile1.setText("");
            } catch (Exception ee) {
            	ee.printStackTrace();
            	Toast.makeText(getApplicationContext(), ee.toString(), Toast.LENGTH_LONG).show();
            }
            
            Button btnOk1 = (Button)chapdialog.findViewById(R.id.btnOk);
            Button btnCancle1 = (Button)chapdialog.findViewById(R.id.btnCancel);
            	
            btnCancle1.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				chapdialog.cancel();
    				// Cancelling here also resets the subject spinner, not the chapter spinner,
    				// back to its first entry.
    				spCategory.setSelection(0);
    			}
    		});
            
            btnOk1.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				try {
    					
    					szSubcategory = edtFile1.getText().toString();
	    				if(edtFile1.getText().toString().trim().equals("")) {
	    					Toast.makeText(SettingsActivity.this, "enter valid chapter", Toast.LENGTH_SHORT).show();
	    				} else {
	    					// The name as it is stored is checked against the selected subject's chapters.
	    					szSubcategory = Character.toUpperCase(szSubcategory.charAt(0)) + szSubcategory.substring(1);
	    					boolean exists = false;
	    					// Compares against every chapter loaded for the current subject,
	    					// without stopping early. A single exact match is enough to reject the
	    					// name.
	    					for (CustomClass chapter : subcategoryList)
	    						exists |= chapter.getCategory().equals(szSubcategory.trim());
	    					if(exists) {
		    					Toast.makeText(SettingsActivity.this, "chapter already exists", Toast.LENGTH_LONG).show();
		    				} else {
		    					addSubcategory(szCategory, szSubcategory);
		    					chapdialog.dismiss();
		    					
		    					// The file is re-read so the new chapter, numbered by
		    					// addSubcategory, appears in the spinner, which then selects its
		    					// second-to-last entry.
		    					readSubcategory();
		    					CustomSpinnerCatAdapter customSpinnerSubAdapter = new CustomSpinnerCatAdapter(SettingsActivity.this, subcategoryList);
		    					spSubCategory.setAdapter(customSpinnerSubAdapter);
		    					spSubCategory.setSelection(subcategoryList.size()-2);
		    				}
		    				
	    				}
    				}catch(Exception e){
    					e.printStackTrace();
    				}		
    			}
    		});	            
            
            chapdialog.show();
    			
		break;
		default:
			break;
		}
	}

	
}
