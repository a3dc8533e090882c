package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTitleUnit;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class WritebackUtils {
	
	/**
	 * Name of the writeback properties bundle used when looking up the style and
	 * writer properties. It can be changed to point at another bundle.
	 */
	public static String WRITEBACK_PROPERTIES = "writeback";
	
	
	/** Macro separator character between macro type and value */
	public static final String MACRO_TYPE_SEPARATOR    = "|";
	
	/** Metric macro type */
	public static final String MACRO_TYPE_METRIC = "METRIC";
	
	/** Form macro type */
	public static final String MACRO_TYPE_FORM = "FORM";

	/** Macro start character */
	public static final String MACROSTART = "[";
	
	/** Macro end character */
	public static final String MACROEND = "]";
	
	/** Special macro to use when passing in the new value of the cell **/ 
	public static final String NEWVALUEMACRO = "VALUE";	
	
	/** Point value separator for when the old and new values are sent back from the browser */
	public static final String POINT_VALUE_SEPARATOR = "PointValueSeparator";		
	
	/**
	 * This method is used to create an Object Type|Object Value textual form
	 * to be passed for a macro within the writeback extension
	 */
	public static String getMacroText(String objectType, StringBuffer objectValue){
		StringBuffer macroText =  new StringBuffer(objectType);
		macroText.append(MACRO_TYPE_SEPARATOR);
		macroText.append(objectValue);
		return macroText.toString();
	}
	
	/**
	 * This method is used to grab the resource bundle named by WRITEBACK_PROPERTIES, which
	 * is used by all get methods for the writeback properties.
	 */
	public static ResourceBundle getWritebackResource(){
		return ResourceBundleCache.getBundle(WritebackUtils.WRITEBACK_PROPERTIES);
	}	
	
	
	/*******************************************************************************
	 * This method is used to run down a component tree to find the first instance 
	 * of the writeback extension component.
	 *******************************************************************************/
	public static WritebackInfoBean getWritebackInfoBean(WebComponent root) {
		if (root instanceof WritebackInfoBean) {
			return (WritebackInfoBean) root;
		} else {
			for (int i=0; i < root.getChildCount(); i++) {
				WritebackInfoBean sib = WritebackUtils.getWritebackInfoBean(root.getChild(i));
				if (sib != null) {
					return sib;
				}
			}
		}
		return null;
	}
	
	/*******************************************************************************
	 * This method is used to run down a component tree to find the first instance 
	 * of the ReportFrameBean
	 *******************************************************************************/	
	 public static ReportFrameBean findFrameBean(WebComponent root) {
		if (root instanceof ReportFrameBean) {
			return (ReportFrameBean) root;
		} else {
			for (int i=0; i < root.getChildCount(); i++) {
				ReportFrameBean sib = WritebackUtils.findFrameBean(root.getChild(i));
				if (sib != null) {
					return sib;
				}
			}
		}
		return null;
	}
	 /*******************************************************************************
	 * This method is used to run down a component tree to find the first instance 
	 * of the ReportBean
	 *******************************************************************************/	
	 public static ReportBean findReportBean(WebComponent root) {
		if (root instanceof ReportBean) {
			return (ReportBean) root;
		} else {
			for (int i=0; i < root.getChildCount(); i++) {
				ReportBean sib = WritebackUtils.findReportBean(root.getChild(i));
				if (sib != null) {
					return sib;
				}
			}
		}
		return null;
	}
		 
	
	/**
	 * This method is used to return a new MarkupOutput from the bean factory.
	 */
	public static MarkupOutput getMarkupOutput(){
		return WebBeanFactory.getInstance().newMarkupOutput();
	}
	
	/**
	 * This method is used to retrieve a boolean value from properties.
	 */
	private static boolean getSafeBooleanProperty(ResourceBundle props, String key){
		return Boolean.valueOf(getSafeStringProperty(props,key)).booleanValue();
	}
	
	/**
	 * This method is a wrappered call to get the default properties object and then call 
	 * the getSafeBooleanProperty(ResourceBundle,String) method.
	 */
	public static boolean getSafeBooleanProperty(String key){ 
		return WritebackUtils.getSafeBooleanProperty(getWritebackResource(),key);
	}
	
	/**
	 * This method is used to retrieve an integer value from properties; a value that is
	 * not a number gives 0.
	 */	
	private static int getSafeIntegerProperty(ResourceBundle props, String key){
		int rVal = 0;	
		try{
			rVal = Integer.parseInt(getSafeStringProperty(props,key));
		}catch(NumberFormatException nfe){
			rVal = 0;
		}
		
		return rVal;
	}
	
	/**
	 * This method is a wrappered call to get the default writeback properties object and then call 
	 * the getSafeIntegerProperty(ResourceBundle,String) method.
	 */
	public static int getSafeIntegerProperty(String key){ 
		return WritebackUtils.getSafeIntegerProperty(getWritebackResource(),key);
	}	
	
	/**
	 * This method is used to retrieve a String value from properties.
	 */		
	private static String getSafeStringProperty(ResourceBundle props, String key){
		return props.getString(key);
	}
	
	/**
	 * This method is a wrappered call to get the default writeback properties object and then call 
	 * the getSafeStringProperty(ResourceBundle,String) method.
	 */
	public static String getSafeStringProperty(String key){ 
		return getSafeStringProperty(getWritebackResource(),key);
	}
	
	/**
	 * This method is used to return the integer valued for HTTP codes that are integer translated
	 */
	public static int getIntEnumVal(String name){
		return Integer.parseInt(HTTPHelper.getEnumerationValue(name));
	}
	
	/**
	 * This method is used to get a writer class bound to a class variable
	 * for a given class name.
	 */
	public static WritebackWriter getWriterClass(String classname){
		return (WritebackWriter)getClass(classname);
	}
	
	/**
	 * This method is used to return a style class bound to a class variable
	 * for a given class name.
	 */
	public static WritebackControl getStyleClass(String classname){
		return (WritebackControl)getClass(classname);	
	}	
	
	
	/**
	 * Returns a new instance of the class with the given name
	 */
	public static Object getClass(String classname){
		Object rObj = null;
		try {
			Class classObj = Class.forName(classname);
			rObj = classObj.newInstance();
			
		} catch (InstantiationException ie) {
			throw new WritebackException("Error getting an instance of '"+classname+"' " + ie.getMessage() + "("+ie.getClass().getName()+")");
		} catch (IllegalAccessException iae) {
			throw new WritebackException("Error getting an instance of '"+classname+"' " + iae.getMessage() + "("+iae.getClass().getName()+")");
		} catch (ClassNotFoundException cnfe) {
			throw new WritebackException("Error getting an instance of '"+classname+"' " + cnfe.getMessage() + "("+cnfe.getClass().getName()+")");
		}
		
		return rObj;
	}
	
	/**
	 * This method is used to find macros in a given string. A macro should be indicated with  [macro]
	 * format and cannot have any [ ] characters within it. Once macros are found, their string contents
	 * are returned within an ArrayList for use by other methods.
	 */
	public static ArrayList parseStringForMacros(String instr){
		String macText = null;
		int first = 0;
		int second = 0;
		
		first = instr.indexOf(MACROSTART);
		
		ArrayList rAL = new ArrayList();
		
		while (first > -1) {
			//search for the first token/macro
			second = instr.indexOf(MACROEND, first);
			if (second < 0) {
				break;
			}
			
			//copy the macro out of the string
			macText = instr.substring(first + 1, second);
			
			if(!rAL.contains(macText)){ //prevent duplicates of the same macro
				rAL.add(macText);
			}
			
			//move search ahead of end token
			// if there are spaces or invalid characters we dont care at this point
			first = instr.indexOf(MACROSTART, second + 1);	
		}

		return rAL;		
	}
	
	/**
	 * This method is used to replace a single text macro with its row values as given by the 
	 * WebRowValue object passed in. It calls the same method as used for the multiple set version
	 * after it creates the ArrayLists needed for those calls.
	 */
	public static final String replaceTextWithMacros(String text, WebRowValue rowValue) throws WritebackMacroException{
		return replaceTextWithMacros(text,rowValue,null);
	}

	/**
	 * This method is used to replace a single text macro with its row values as given by the 
	 * WebRowValue object passed in. The new value parameter is also passed into the  
	 * multiple set version
	 */
	public static final String replaceTextWithMacros(String text, WebRowValue rowValue,String newValue) throws WritebackMacroException{
		ArrayList macros = parseStringForMacros(text);
		ArrayList vals = new ArrayList(macros.size());
		String macro = null;
		String val = null;
		
		if(newValue==null){ //default the value of the macro if none was passed in
			newValue = "-1";  //default new value setup to allow for -1 macro
		}
		
		//make arrays of the macros and their related values
		for(int i=0;i<macros.size();i++){
			Object obj = null;
			macro = (String)macros.get(i);
			if(macro.equals(WritebackUtils.NEWVALUEMACRO)){
				val = newValue;
			}else{
				val = WritebackUtils.getMacroValue(rowValue,macro);
			}
			vals.add(val);				
		}
		
		return replaceTextWithMacros(text,macros,vals);
	}

	/**
	 * This method is used to replace the VALUE macro values with the new value and
	 * then insert all macro values into the text.
	 */
	public static final String replaceTextWithMacros(String text,ArrayList macros,ArrayList vals,String newVal) throws WritebackMacroException{
		for(int i=0;i<macros.size();i++){
			if(((String)macros.get(i)).equals("VALUE")){
				vals.set(i,newVal);
			}
		}		
		
		return replaceTextWithMacros(text,macros,vals);
	}


	/**
	 * This method is used to take in a string, a set number of macros to find and replace  
	 * and to return the modified string with macro values in place of the macros encountered.
	 * **/	
	public static final String replaceTextWithMacros(String text,ArrayList macros,ArrayList vals) throws WritebackMacroException {
		
		String macro = null;
		String val = null;
		StringBuffer macroWhole = null;
		
		if ((macros!=null) && (vals!=null)) {
			if (macros.size() != vals.size()) {
				throw new WritebackMacroException("Mismatched macro and value size found");
			}
		}else{
			return null;
		}
		
		//go through and insert for each/every one as they are in the page. assumed unique
		//insert all succesfully found macros
		for(int i=0;i<macros.size();i++){
			try{
				macroWhole = new StringBuffer();
				macroWhole.append(MACROSTART);
				macroWhole.append((String)macros.get(i));
				macroWhole.append(MACROEND);
				val = (String)vals.get(i);				
				
				if(text.indexOf(macroWhole.toString())>=0){
					text = StringUtils.replaceString(text,macroWhole.toString(),val);
				}else{
					text = val;
				}	
			}catch(Exception e){
				throw new WritebackMacroException("Macro insertion error for: "+macroWhole.toString()+", "+val+" ("+e.getMessage()+":"+e.getClass().getName()+")");
			}
		}
		
		return text;
	}
	
	
	/**
	 * This method is used to search through the WebRowValue object for the value of 
	 * a macro based on it's name. It should be prefixed by METRIC| or FORM| to 
	 * represent the type of macro it is. A metric would be METRIC|Dollar Sales 
	 * whereas an attribute form would be FORM|Year@DESC
	 */
	public static final String getMacroValue(WebRowValue rowValue, String macroName) throws WritebackMacroException {
		if (macroName.equals("VALUE")){
			macroName = "-1";
			return macroName;
		}
		StringTokenizer st = new StringTokenizer(macroName,MACRO_TYPE_SEPARATOR);
		if (st.countTokens()==2){
			String macroType = st.nextToken();
			String macroValue = st.nextToken();
			if (macroType.equals(MACRO_TYPE_FORM)) {
				return getFormValue(rowValue,macroValue);
			}else if (macroType.equals(MACRO_TYPE_METRIC)) {
				return getMetricValue(rowValue,macroValue);
			}else {
				throw new WritebackMacroException("Invalid macro found: " + macroName);
			}
		}else {
			throw new WritebackMacroException("Invalid macro found: " + macroName);
		}
	}

	/**
	 * This method is used to grab a metric value based on the name specified
	 */
	private static final String getMetricValue(WebRowValue rowValue, String macroValue) throws WritebackMacroException {
		String metricName = "none";
		
		// Check the metric header of rowValue itself before cycling through the row
		// 4 is the metric header type
		WebMetricHeader head = (WebMetricHeader) rowValue.getColumnHeader(4);
		if (head != null) {
			metricName = head.getWebMetric().getName();
			if (macroValue.equals(metricName)){
				return rowValue.getValue();
			}
		}
		WebRow row = rowValue.getContainer();
		
		for (int i=0; i<row.size(); i++){
			WebRowValue rv = (WebRowValue) row.get(i);
			head = (WebMetricHeader) rv.getColumnHeader(4);
			
			if(head != null){
				metricName = head.getWebMetric().getName();
				if (macroValue.equals(metricName)){
					return rv.getValue();
				}
			}else{ //its not a metric in the column, so check the row header
				head = (WebMetricHeader) rv.getRowHeader(4);
				if(head != null){ //a metric row was found
					return rowValue.getValue();
				}else{
					throw new WritebackMacroException("Metrics not found on row or column");
				}
			}
		}
		// Still haven't found it so it must be unavailable
		throw new WritebackMacroException("Metric not found on grid: " + macroValue);
	}

	/**
	 * This method is used to grab an attribute form value based on the specifier 
	 * macroValue which is specified by AttributeName@AttributeFormName
	 */
	private static final String getFormValue(WebRowValue rowValue, String macroValue) throws WritebackMacroException {
		
		StringTokenizer st = new StringTokenizer(macroValue, "@");

		if (st.countTokens()!=2){
			throw new WritebackMacroException("Invalid form found: " + macroValue);
		}
		
		String attributeName = st.nextToken();
		String attributeForm = st.nextToken();

		WebHeader inputHeader = rowValue.getRowHeader();
		
		String val = getFormValueInHeaders(inputHeader, attributeName, attributeForm);
		
		if (val==null){
			val = getFormValueInHeaders(rowValue.getColumnHeader(), attributeName, attributeForm);
		}
		
		if (val==null){
			// Still haven't found it so it must be unavailable
			throw new WritebackMacroException("Form not found on grid: " + macroValue);
		}
		return val;
	}
	
	private static final String getFormValueInHeaders(WebHeader inputHeader, String attributeName, String attributeForm) throws WritebackMacroException{
		WebAttributeHeader att;
		while (inputHeader != null) {
			// 2 is the attribute header type
			if (inputHeader.getHeaderType() == 2){
				att = (WebAttributeHeader) inputHeader;
				try {
					if (attributeName.equals(att.getWebAttribute().getName())) {
						if (attributeForm.equals(att.getWebAttributeForm().getName())){
							return inputHeader.getDisplayName();
						}
						// In row unit / subtotal mode the attribute form substitutes for the subtotal
						// So we enable writeback behavior if the input header in row/unit subtotal is an subtotal
						WebTitleUnit titleU = att.getParentTitleUnit();
						if (titleU instanceof WebSubTitle) {
							if ((attributeForm.equals(((WebSubTitle)titleU).getName()))){
								return inputHeader.getDisplayName();
							}
						}
					}
				} catch (WebObjectsException e) {
					throw new WritebackMacroException( "Error retrieving form value information: " +e.getMessage() + e.getClass().getName());
				}
			}
			// check for the parent of the Attribute Header
			inputHeader = inputHeader.getParent();
		}
		return null;
	}
	
	
	/*____________________________________________________________________________
	Utility Functions 
	__________________________________________________________________________*/


	
	/**
	 * UTIL: This method is used to convert a currency column to number
	 */
	public static final String convertCurrencyToNumber (String curString, Locale loc){
		try{
			String s = NumberFormat
						.getCurrencyInstance(loc)
					    .parse((curString.replaceAll(" ",""))).toString();
			return s;
		}catch(ParseException e){
			return curString;
		}
	}

	

	

	
	
}
