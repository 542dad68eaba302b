/*
 * Records a stroke as a list of start/end point segments and writes it into an XML document kept
 * in an encrypted file, along with path deletion records, re-added path records and background
 * images. Each writing method follows the same cycle. ClsEncryptDecrypt.decrypt turns the file
 * into XML text, which is parsed into a DOM and edited. CommonFunctions.saveXML then writes it
 * back to the same path, and ClsEncryptDecrypt.encryptFile is called on that path. Callers fill
 * the segment list with addPointCordinate, call save once per stroke, then call clearCoordinates.
 * Static counters shared by all instances number the path and background elements.
 */
package com.ixletra.virtualblackboardteacher.customclass;

import android.graphics.Point;

import com.ixletra.virtualblackboardteacher.CommonFunctions;
import com.ixletra.virtualblackboardteacher.DrawingView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PointCordinateContainer {
	/**
	 * Segments of the current stroke in drawing order; saveCoordinates serializes them in this
	 * order, and only clearCoordinates empties the list.
	 */
	ArrayList<PointCordinate> ptList = new ArrayList<PointCordinate>();
	/**
	 * Static, so all containers share it: each saved path element takes it as its id and name
	 * suffix, after which saveCoordinates increments it.
	 */
	public static int id_attr_val_for_path = 1;
	/**
	 * Written as the pageId of each path element; nothing in this class changes it.
	 */
	public static int pageId_attr_val_for_path = 1;
	/**
	 * Chooses what saveCoordinates writes: 0 gives a none element holding only the first start
	 * point, any other value a styled path element. It is separate from the per-segment shape,
	 * which addPointCordinate always sets to 1.
	 */
	public int shape = 1;
	/**
	 * Static id for the next bgImg element; create_bgImg_node raises it after each save.
	 */
	public static int bgImgID = 1;	
	Element node = null;

	/**
	 * Appends one segment with its time; the two Point objects are stored by reference.
	 */
	public void addPointCordinate(Point pts1, Point pts2, int time) {
		try {
			PointCordinate pt = new PointCordinate();
			pt.ptStart = pts1;
			pt.ptEnd = pts2;
			pt.time = time;
			pt.shape = 1; 
			ptList.add(pt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save(String path) {
		saveCoordinates(path);
	}
	
	/**
	 * Sets width and height on the first bgImg element in the file. Parse and lookup failures
	 * reach the caller, while an encryptFile failure is only printed.
	 */
	public void updateHeightandWidth(String path, String width, String height) throws Exception
	{
		String fileXMLDecryptedData = ClsEncryptDecrypt.decrypt(path);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(fileXMLDecryptedData)));
		Element rootElement = doc.getDocumentElement();
		rootElement.normalize();
		Element ele = (Element)doc.getElementsByTagName("bgImg").item(0);
		ele.setAttribute("width", width);
		ele.setAttribute("height", height);
		
		try {
			CommonFunctions.saveXML(path, doc);
			
		} catch (Exception e) {

			e.printStackTrace();
			// Thrown on, so that encryptFile does not run over a file this save did not write.
			throw e;
		}
		
		try {
			ClsEncryptDecrypt.encryptFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole segment list as one d attribute on a new element under the first g element,
	 * creating g if the file has none. Any exception is printed, not passed on.
	 */
	public void saveCoordinates(String path) {
		try {
			Element page = null;
			String coordinates = "";
			String fileXMLDecryptedData = ClsEncryptDecrypt.decrypt(path);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(
					fileXMLDecryptedData)));
			Element rootElement = doc.getDocumentElement();
			
			for (int i = 0; i < ptList.size(); i++) {
				PointCordinate pt = ptList.get(i);
				if(i==0)
				{
					// The first segment opens with M and ends its group with L. For segments
					// (1,2)-(3,4) at time 5 and (3,4)-(6,7) at time 8, both with shape 1, the
					// trimmed text is M1,2,3,4,5,1,L3,4,6,7,8,1.
					coordinates = "M" + pt.getPtStart().x + "," + pt.getPtStart().y + "," + pt.getPtEnd().x + "," + pt.getPtEnd().y + "," + pt.getTime()+ "," + pt.getShape() + ",L";	
				}
				else
				{
					coordinates += pt.getPtStart().x + "," + pt.getPtStart().y + "," + pt.getPtEnd().x + "," + pt.getPtEnd().y + "," + pt.getTime() + "," + pt.getShape() + ",";
				}
				
			}
			

			// drop the trailing separator
			if (coordinates.length() > 0)
				coordinates = coordinates.substring(0, coordinates.length() - 1);
			
			node = doc.getElementById("g");
			NodeList nodeLst = doc.getElementsByTagName("g");
			// With no g element, one is appended to the root, and the file is saved and passed to
			// encryptFile at once, before the stroke element exists.
			if (nodeLst.getLength() == 0) {
				
				node = doc.createElement("g");
				rootElement.appendChild(node);
				CommonFunctions.saveXML(path, doc);
				try {
					ClsEncryptDecrypt.encryptFile(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				NodeList gNodeList = doc.getElementsByTagName("g");
				node = (Element)gNodeList.item(0);
			}
			
			
			// Only the first segment supplies attributes here; an empty list builds no element.
			if (ptList.size() > 0) {
				PointCordinate pt1 = ptList.get(0);
				
					if(shape == 0) // 0 : none
					{
						page = doc.createElement("none");

						Attr x1 = doc.createAttribute("x1");
						x1.setValue(String.valueOf(pt1.getPtStart().x));
						page.setAttributeNode(x1);

						Attr y1 = doc.createAttribute("y1");
						y1.setValue(String.valueOf(pt1.getPtStart().y));
						page.setAttributeNode(y1);
					}
					else
					{
						// Id and name come from the shared counter, so counter 3 gives id 3 and
						// name path3. The counter then becomes 4, so the next stroke gets a new
						// id.
						page = doc.createElement("path");
						
						Attr id = doc.createAttribute("id");
						id.setValue(String.valueOf(id_attr_val_for_path));
						page.setAttributeNode(id);
						
						Attr pageId = doc.createAttribute("pageId");
						pageId.setValue(String.valueOf(pageId_attr_val_for_path));
						page.setAttributeNode(pageId);
						
						Attr name = doc.createAttribute("name");
						String pathName = "path" + id_attr_val_for_path;
						name.setValue(String.valueOf(pathName));
						page.setAttributeNode(name);
						
					
						Attr action = doc.createAttribute("action");
						action.setValue("add");
						page.setAttributeNode(action);					
						
						Attr style = doc.createAttribute("style");					
						int shape_color = DrawingView.pencil_color;
						// The mask keeps only the low 24 RGB bits and drops alpha, so 0xFF00FF00
						// becomes #00FF00. Width and opacity are DrawingView's static values at
						// save time.
						String hex = String.format("#%06X", 0xFFFFFF & shape_color);					
						String col="stroke:" + hex;
						
						String stroke_width = "stroke-width:"+String.valueOf(DrawingView.pencil_width);
						
						String opaciy = "stroke-opacity:"+DrawingView.stOpacity;
						
						style.setValue("fill:none;"+col+";"+stroke_width+";"+opaciy);
						page.setAttributeNode(style);

						id_attr_val_for_path = id_attr_val_for_path + 1;
						
						// This save happens before d is set; the element is saved again below once
						// it is attached to g with its coordinates.
						CommonFunctions.saveXML(path, doc);
						
						try {
							ClsEncryptDecrypt.encryptFile(path);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

			}

			Attr attr = doc.createAttribute("d");
			attr.setValue(coordinates);
			page.setAttributeNode(attr);
			
			node.appendChild(page);
			
			CommonFunctions.saveXML(path, doc);
			
			try {
				ClsEncryptDecrypt.encryptFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Without this, the next save would repeat the earlier segments in its d text.
	 */
	public void clearCoordinates() {
		ptList.clear();
	}
	
	
	/**
	 * Records a deletion by appending to the first delObj element a path element with action
	 * delete, the id and the name pathN, with no time attribute. If the file has no delObj,
	 * appendChild is called on null and the exception reaches the caller.
	 */
	public void updateDeleteNode(String path, int id) throws Exception
	{
		String fileXMLDecryptedData = ClsEncryptDecrypt.decrypt(path);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(fileXMLDecryptedData)));
		
		Node delObjNode = doc.getElementsByTagName("delObj").item(0);
		Element delObjElement = doc.createElement("path");
		delObjNode.appendChild(delObjElement);
			Attr iid = doc.createAttribute("id");
			iid.setValue(String.valueOf(id));
			delObjElement.setAttributeNode(iid);
			
			Attr name = doc.createAttribute("name");
			name.setValue("path"+String.valueOf(id));
			delObjElement.setAttributeNode(name);
			
			Attr action = doc.createAttribute("action");
			action.setValue("delete");
			delObjElement.setAttributeNode(action);
		
			CommonFunctions.saveXML(path, doc);
			
			try {
				ClsEncryptDecrypt.encryptFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Appends to the first delObj element a path record with action add and the given time, laid
	 * out like updateDeleteNode's record plus time.
	 */
	public void create_del_node(String path, int id,String action, int time) throws Exception
	{
		String fileXMLDecryptedData = ClsEncryptDecrypt.decrypt(path);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(fileXMLDecryptedData)));
		
		Node bgColorToolNodebgImgClipArtNode = doc.getElementsByTagName("delObj").item(0);
		Element dElement = doc.createElement("path");
		bgColorToolNodebgImgClipArtNode.appendChild(dElement);
		
		Attr iid = doc.createAttribute("id");
		iid.setValue(String.valueOf(id));
		dElement.setAttributeNode(iid);
		
		Attr name = doc.createAttribute("name");
		name.setValue("path"+String.valueOf(id));
		dElement.setAttributeNode(name);
		
		Attr ac = doc.createAttribute("action");
		ac.setValue("add");
		dElement.setAttributeNode(ac);
		
		Attr tt = doc.createAttribute("time");
		tt.setValue(String.valueOf(time));
		dElement.setAttributeNode(tt);
	
	CommonFunctions.saveXML(path, doc);
	
	try {
		ClsEncryptDecrypt.encryptFile(path);
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	
	/**
	 * Builds a bgImg element at position 0,0 with size 1281 by 1025 and alpha 1, stamped with
	 * DrawingView.nTime. It is appended to the first bgColorImgClipArt element.
	 */
	public void create_bgImg_node(String path, String xlink ,String bgColor, String bgSVG) throws Exception
	{
		
		String fileXMLDecryptedData = ClsEncryptDecrypt.decrypt(path);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(fileXMLDecryptedData)));
		
		Node bgColorToolNodebgImgClipArtNode = doc.getElementsByTagName("bgColorImgClipArt").item(0);
		Element bgImgClipArtElement = doc.createElement("bgImg");
		

		{
			Attr iid = doc.createAttribute("id");
			iid.setValue(String.valueOf(bgImgID));
			bgImgClipArtElement.setAttributeNode(iid);
			
			Attr name = doc.createAttribute("name");
			name.setValue("1");
			bgImgClipArtElement.setAttributeNode(name);
			
			Attr action = doc.createAttribute("action");
			action.setValue("add");
			bgImgClipArtElement.setAttributeNode(action);
			
			Attr x = doc.createAttribute("x");
			x.setValue("0");
			bgImgClipArtElement.setAttributeNode(x);

			Attr y = doc.createAttribute("y");
			y.setValue("0");
			bgImgClipArtElement.setAttributeNode(y);

			Attr width = doc.createAttribute("width");
			width.setValue("1281");
			bgImgClipArtElement.setAttributeNode(width);

			Attr height = doc.createAttribute("height");
			height.setValue("1025");
			bgImgClipArtElement.setAttributeNode(height);

			Attr timer = doc.createAttribute("timer");
			timer.setValue(String.valueOf(DrawingView.nTime));
			bgImgClipArtElement.setAttributeNode(timer);

			Attr clipArtXlink = doc.createAttribute("xlink");
			clipArtXlink.setValue(xlink);
			bgImgClipArtElement.setAttributeNode(clipArtXlink);

			Attr bgImageAlpha = doc.createAttribute("bgImageAlpha");
			bgImageAlpha.setValue("1");
			bgImgClipArtElement.setAttributeNode(bgImageAlpha);

			Attr bgColor1 = doc.createAttribute("bgColor");
			bgColor1.setValue(bgColor);
			bgImgClipArtElement.setAttributeNode(bgColor1);

			Attr bgColorAlpha = doc.createAttribute("bgColorAlpha");
			bgColorAlpha.setValue("1");
			bgImgClipArtElement.setAttributeNode(bgColorAlpha);
			
			Attr bgSvg = doc.createAttribute("bgSVG");
			bgSvg.setValue(bgSVG);
			bgImgClipArtElement.setAttributeNode(bgSvg);

		}
		bgColorToolNodebgImgClipArtNode.appendChild(bgImgClipArtElement);
		
		CommonFunctions.saveXML(path, doc);
		
		// Incremented only after saveXML returns, so a failed parse or save leaves the next id
		// unchanged.
		bgImgID++;
		
		try {
			ClsEncryptDecrypt.encryptFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
