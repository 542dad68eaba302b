/*
 * Lets the user pick a subject (category) and a chapter (subcategory) and a title for a new page,
 * then passes them to MainActivity. onCreate binds the views, loads preferences, suggests a title
 * from today's page count, makes sure the category XML file exists (seeding General/General), and
 * fills the category spinner. Choosing a category rereads the XML for that category's
 * subcategories and refills the second spinner. The chosen names and numbers are kept in the sz*
 * fields, which the OK button packs into a Bundle. Back returns to OptionsActivity.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixletra.virtualblackboardteacher.customadapter.CustomSpinnerCatAdapter;
import com.ixletra.virtualblackboardteacher.customclass.CustomClass;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectCategoryActivity extends Activity implements View.OnClickListener {
	ImageButton btnOk,imgbtnBack,imgbtnCategory;
	TextView txtToName,txtNote;
	Spinner spCategory,spSubCategory;
	EditText edtTitle,edtDesc;
	SharedPreferences sharedPreferences;
	/**
	 * Category XML layout as read and written here: a CategoryIndex root with category elements
	 * (cno, category_name), each holding subcategory elements (sno, subcategory_name).
	 */
	String categoryFile=CommonFunctions.category_path;
	ArrayList<CustomClass> categoryList = new ArrayList<>();
	ArrayList<CustomClass> subcategoryList = new ArrayList<>();
	ArrayList<String> onlyCategoryList=new ArrayList<>();
	String TAG="SelectCategoryActivity";
	
	/**
	 * Defaults sent to MainActivity when no spinner selection overwrites them; the listeners
	 * always replace a name and its number together.
	 */
	String szCategory = "General",szCno="1";
	String szSubcategory = "General",szSno="1";
	/**
	 * Today's date, fixed when the activity object is created; it names the day folder whose
	 * pageIndex.xml readPageIndexforTitle counts.
	 */
	String fileDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
	public static final String MyPreferences="MyPrefs";
	public static final String prevCategory="categorykey";
	public static final String prevSubcategory="subcategorykey";
	public String selCategory=prevCategory;
	public String selSubcategory=prevSubcategory;
	/**
	 * Set by loadSharedpreferences; they stay null when the key is absent.
	 */
	public String userName=null,szphoneNo=null;
	Intent intent=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		CommonFunctions.optionsActivityFlag=true;
		// Must run first: the later steps use the views it binds, and it registers the click
		// listeners.
		initcomponent();
		updateSystemUiVisibility();
		loadSharedpreferences();
		
		SpannableString ss = new SpannableString("Go to "+"Setting page"+" to add new subject and chapter");
	    ClickableSpan clickableSpan = new ClickableSpan() {
	        @Override
	        public void onClick(View textView) {
	            Intent intent = new Intent(SelectCategoryActivity.this,SettingsActivity.class);
	            startActivity(intent);
	        }
	        @Override
	        public void updateDrawState(TextPaint ds) {
	            super.updateDrawState(ds);
	            ds.setColor(ContextCompat.getColor(SelectCategoryActivity.this, R.color.link_color));
	        }
	    };
	    // The span runs from index 5 up to 18 exclusive, covering the space after "Go to" plus
	    // "Setting page" (indices 6–17), so only that phrase opens SettingsActivity.
	    ss.setSpan(clickableSpan, 5, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    txtNote.setText(ss);
	    // Without LinkMovementMethod the ClickableSpan would not receive taps.
	    txtNote.setMovementMethod(LinkMovementMethod.getInstance());
	    txtNote.setHighlightColor(ContextCompat.getColor(this, R.color.link_color));
		
		try
		{
			// The name is shown only when both phone number and user name were stored; otherwise
			// it shows "Unknown".
			if(szphoneNo!=null&&userName!=null)
			{
				txtToName.setText(userName);
			}
			else
			{
				txtToName.setText("Unknown");
			}
			// With 3 Page entries in today's index the title becomes "Untitled4"; with no index
			// file the count is 0, giving "Untitled1".
			int count=readPageIndexforTitle();			
			edtTitle.setText("Untitled"+String.valueOf(count+1));
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		File fileCat=new File(categoryFile);
		// On first use, creates the file with an empty CategoryIndex root and adds a General
		// category with one General subcategory, so the spinners have at least one entry.
		if(fileCat.exists()==false)
		{
			try
			{
				CommonFunctions.createXmlwithDOM(categoryFile,"CategoryIndex");//create empty category xml
				createCategoryIndex("General","General");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			Toast.makeText(SelectCategoryActivity.this, getString(R.string.create_category_msg), Toast.LENGTH_SHORT).show();
		}
		// Checked again rather than using else, so a file created just above is read in the same
		// pass.
		if(fileCat.exists())
		{
			try
			{
				readCategory();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			CustomSpinnerCatAdapter adapter=new CustomSpinnerCatAdapter(SelectCategoryActivity.this, categoryList);
			spCategory.setAdapter(adapter);
			// With more than two categories, preselects the second-to-last; for example, 5 entries
			// selects index 3. Otherwise the first item stays selected.
			if(categoryList.size()>2)
			{
				spCategory.setSelection(categoryList.size()-2);
			}
		}
		// Also fires for the spinner's initial selection, so the subcategory list is built for
		// whichever category is first shown.
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,	long arg3) 
			{
				try
				{
					CustomClass cc=categoryList.get(pos);
					
					szCategory = cc.getCategory();//specify category name from spinner list
					szCno=cc.getNo();//specify category no. from spinner list
					
					// readSubcategory matches on szCategory, so the name must be set before this
					// call.
					readSubcategory();

					// A new adapter is built each time because subcategoryList is refilled in
					// place.
					CustomSpinnerCatAdapter adapter=new CustomSpinnerCatAdapter(SelectCategoryActivity.this, subcategoryList);
					spSubCategory.setAdapter(adapter);
					if(subcategoryList.size()>2)
					{
						spSubCategory.setSelection(subcategoryList.size()-2);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		  });
		
		spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,	long arg3) 
			{
				// Keeps the chapter's name and number in step for the OK bundle.
				CustomClass cc=subcategoryList.get(pos);		
				szSubcategory = cc.getCategory();
				szSno=cc.getNo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		  });
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	    updateSystemUiVisibility();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        updateSystemUiVisibility();
    }
		
	
	/**
	 * Installs a listener that reapplies a fixed visibility flag value whenever the fullscreen
	 * flag is cleared. It is called from onCreate, onResume and focus changes, and each call
	 * replaces the previous listener.
	 */
	public void updateSystemUiVisibility() 
	{
		 final View decorView = getWindow().getDecorView();
		 // restore immersive flags whenever the fullscreen flag gets cleared
		 decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                       if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    	   decorView.setSystemUiVisibility(5894);
                    }
                });
	}
	
	/**
	 * Rebuilds subcategoryList from the children of every category element whose category_name
	 * equals szCategory. Each child's sno and subcategory_name become a CustomClass entry. A
	 * missing file leaves the list empty. Parse errors are printed, and the list keeps whatever
	 * was added before the error.
	 */
	public void readSubcategory()throws Exception
	{

		// Cleared first so that switching categories does not accumulate entries.
		subcategoryList.clear();
		
		File file=new File(categoryFile);
		try
		{
			if(file.exists())
			{
				FileInputStream is = new FileInputStream(file.getPath());
	            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	            Document doc = dBuilder.parse(new InputSource(is));
	            is.close();
	    		doc.getDocumentElement().normalize();	
	    		
	    		//to get node list of category
	    		NodeList nList = doc.getElementsByTagName("category");
	    		for (int i = 0; i < nList.getLength(); i++) 
	    		{
	    			Node nNode = nList.item(i);
	    			
	    			Element eEle = (Element) nNode;
	    			String categoryIndex = eEle.getAttribute("category_name");//get category_name from category tag
                    eEle.getAttribute("cno");
                    
	    			if(szCategory.equals(categoryIndex))
	    			{//if category found
	    				
	    				NodeList childList=nNode.getChildNodes();
	    				for(int j=0;j<childList.getLength();j++)
	    				{
	    					Element childEle = (Element) childList.item(j);
	    					String subcategoryIndex = childEle.getAttribute("subcategory_name");//get subcategory_name from subcategory tag
		                    String sno = childEle.getAttribute("sno");
		                    subcategoryList.add(new CustomClass(sno,subcategoryIndex)); 
	    				}
		            }//end if...if category is found
	    		}			
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when today's index file does not exist. Unlike the category readers, it lets parse
	 * errors propagate to the caller.
	 */
	public int readPageIndexforTitle()throws Exception//read PageIndex and count no of pages 
	{
		int count=0;
		String fileName="/"+(fileDate)+"/pageIndex.xml";
		String filepath=CommonFunctions.edusys_path+fileName;
		File file=new File(filepath);
		if(file.exists())
		{
			FileInputStream is = new FileInputStream(file.getPath());
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(is));
            is.close();
    		doc.getDocumentElement().normalize();	
    		//to get Page nodes of PageIndex
    		NodeList nList = doc.getElementsByTagName("Page");
    		count=nList.getLength();//get no of pages that is equal to count 
		}
		return count;
	}
	
	
	/**
	 * Refills categoryList with one CustomClass(cno, category_name) for each category element, in
	 * document order. Errors are printed, and the list keeps whatever was added before the error.
	 */
	public void readCategory()throws Exception//read Category
	{
		categoryList.clear();
		
		File file=new File(categoryFile);
		try
		{
			if(file.exists())
			{
				FileInputStream is = new FileInputStream(file.getPath());
	            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	            Document doc = dBuilder.parse(new InputSource(is));
	            is.close();
	    		doc.getDocumentElement().normalize();
	    		
	    		NodeList nList = doc.getElementsByTagName("category");
	    		for (int i = 0; i < nList.getLength(); i++) 
	    		{
	    			
	    			Element eEle = (Element) nList.item(i);
	    			String categoryIndex = eEle.getAttribute("category_name");//get category_name from category tag
                    String cno = eEle.getAttribute("cno");
                    categoryList.add(new CustomClass(cno,categoryIndex));
                    onlyCategoryList.add(categoryIndex);	    			
	    		}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends a new category holding one subcategory numbered 1, then writes the whole document
	 * back through CommonFunctions.saveXML. Nothing happens if the file is missing.
	 */
	public void createCategoryIndex(String CatName,String SubCatName)throws Exception
	{
		File file=new File(categoryFile);//file to read xml
		try
		{
			if(file.exists())
			{
				FileInputStream is = new FileInputStream(file.getPath());
	            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	            Document doc= dBuilder.parse(new InputSource(is));
	            is.close();
	            doc.getDocumentElement().normalize();
	            
	            Element categoryIndex,category,subcategory;
	            Attr cato,subcato,scno;
	            
	            //Retrieving the root node
	            NodeList nlPageIndex=doc.getElementsByTagName("CategoryIndex");
	            // The new cno is the root's child-node count plus one; on the freshly created
	            // empty root this gives "1".
	            int count=0;
	            Node nCount=nlPageIndex.item(0);//select first node
	            if(nCount.hasChildNodes())
	               count=nCount.getChildNodes().getLength();//gets no of children nodes
	            
	            categoryIndex=doc.getDocumentElement();
	            
	            category=doc.createElement("category");//create category tag
	            categoryIndex.appendChild(category);
	            
	            cato=doc.createAttribute("cno");//create attribute for category tag
	            cato.setValue(String.valueOf(count+1));
	            category.setAttributeNode(cato);
	            
	            cato=doc.createAttribute("category_name");
	            cato.setValue(CatName);
	            category.setAttributeNode(cato);
	            
	            subcategory=doc.createElement("subcategory");
	            scno=doc.createAttribute("sno");
	            scno.setValue("1");
	            subcategory.setAttributeNode(scno);
	            subcato=doc.createAttribute("subcategory_name");
	            subcato.setValue(SubCatName);
	            subcategory.setAttributeNode(subcato);
	            category.appendChild(subcategory);
	  
                try 
                {                
                    CommonFunctions.saveXML(categoryFile,doc);//final save to xml
                }catch (Exception e) 
                {
                    e.printStackTrace();
                }              
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void initcomponent() 
	{
		btnOk=(ImageButton)findViewById(R.id.btnOk);
		imgbtnBack=(ImageButton)findViewById(R.id.imgbtnBack);
		txtToName=(TextView)findViewById(R.id.txtToName);
		txtNote=(TextView)findViewById(R.id.txtNote);
		spCategory=(Spinner)findViewById(R.id.spCategory);
		spSubCategory=(Spinner)findViewById(R.id.spSubCategory);
		edtTitle=(EditText)findViewById(R.id.edtTitle);
		edtDesc=(EditText)findViewById(R.id.edtDesc);
		
		btnOk.setOnClickListener(this);
		imgbtnBack.setOnClickListener(this);
	}
	/**
	 * Reads from the default shared preferences, using keys taken from string resources.
	 */
	public void loadSharedpreferences()
	{//loading values from SharedPreferences
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.contains(getString(R.string.phoneno)))
			szphoneNo=prefs.getString(getString(R.string.phoneno),null);
		if(prefs.contains(getString(R.string.user)))
			userName=prefs.getString(getString(R.string.user),null);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnOk:
			String title=edtTitle.getText().toString();
			String desc=edtDesc.getText().toString();
			// Blank or whitespace-only fields become null, so MainActivity receives null rather
			// than an empty string.
			title = title.trim().length() == 0 ? null : title;//if caption empty then set caption to null
			desc = desc.trim().length() == 0 ? null : desc;//if description empty then set desc to null
			
			intent=new Intent(this,MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("szCategory", szCategory);
			bundle.putString("szSubcategory", szSubcategory);
			bundle.putString("szCaption", title);
			bundle.putString("desc", desc);
			bundle.putString("sno", szSno);
			bundle.putString("cno", szCno);
			// TAG tells MainActivity which screen launched it.
			bundle.putString("TAG", TAG);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		
		case R.id.imgbtnBack:
			intent=new Intent(this,OptionsActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() 
	{
		intent=new Intent(this,OptionsActivity.class);
		startActivity(intent);
		finish();
	}
}
