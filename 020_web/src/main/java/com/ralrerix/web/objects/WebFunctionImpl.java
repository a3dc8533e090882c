/*
 * Holds the metadata of one function object: a kind code, an SQL type, several flags, a
 * repeated-parameter count, and lists of input parameters and properties. The constructor sets a
 * first kind code by matching the object ID against three fixed IDs. createSAXParser supplies the
 * WebFunctionParser, which fills the fields through the package-private setters and swaps in new
 * parameter and property lists. Until that happens, the getters return the ID-based kind code,
 * zeros, false and empty lists. populate runs the superclass load at most once per instance.
 */
package com.ralrerix.web.objects;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class WebFunctionImpl  extends WebObjectInfoImpl implements WebFunction{
	
	private static final String FUNCTION_BETWEEN = "8107C320DD9911D3B98100C04F2233EA"; //$NON-NLS-1$
	private static final String FUNCTION_IN      = "8107C325DD9911D3B98100C04F2233EA"; //$NON-NLS-1$
	private static final String FUNCTION_EQUALS  = "8107C315DD9911D3B98100C04F2233EA"; //$NON-NLS-1$
	
	private int functionType;
	private int sqlType;
	private boolean isDBOnly;
	private boolean isPrefix;
	private boolean isOrderSignificant;
	private int repeatedParamsCount;
	
	
	/**
	 * Guards populate so the superclass load runs once. Nothing in this class ever resets it.
	 */
	boolean isPopulated =false;
	/**
	 * Both lists start as the shared immutable empty list, so the getters and toString work before
	 * parsing. The parser assigns new ArrayLists instead of adding to these, because EMPTY_LIST
	 * rejects add.
	 */
	List functionParameters = Collections.EMPTY_LIST;
	List functionProperties = Collections.EMPTY_LIST;
	
	/**
	 * Builds a multi-line dump. The first line holds the scalar fields, and each parameter and
	 * each property follows on its own line through its own toString.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("\n");   // To add a line break before the function information is printed //$NON-NLS-1$
		str.append("Name : "); //$NON-NLS-1$
		str.append(getName());
		str.append("; "); //$NON-NLS-1$
		str.append("Desc : "); //$NON-NLS-1$
		str.append(this.getDescription());
		str.append("; "); //$NON-NLS-1$
		str.append("Type : "); //$NON-NLS-1$
		str.append(functionType);
		str.append("; "); //$NON-NLS-1$
		str.append("SQLtype : "); //$NON-NLS-1$
		str.append(sqlType);
		str.append("; "); //$NON-NLS-1$
		str.append("IsDBOnly : "); //$NON-NLS-1$
		str.append(isDBOnly);
		str.append("; "); //$NON-NLS-1$
		str.append("isPrefix : "); //$NON-NLS-1$
		str.append(isPrefix);
		str.append("; "); //$NON-NLS-1$
		str.append("isOrderSignificant : "); //$NON-NLS-1$
		str.append(isOrderSignificant);
		str.append("; "); //$NON-NLS-1$
		str.append("repeatedParamsCount : "); //$NON-NLS-1$
		str.append(repeatedParamsCount);
		str.append("; "); //$NON-NLS-1$
		for (int i = 0; i < functionParameters.size(); i++) {
			str.append("\n");  // To add a line break before function parameter information is printed //$NON-NLS-1$
			str.append(functionParameters.get(i));
		}
		for (int i = 0; i < functionProperties.size(); i++) {
			str.append("\n");  // To add a line break before function property information is printed //$NON-NLS-1$
			str.append(functionProperties.get(i));
		}
		return str.toString();
	}
	WebFunctionImpl(WebObjectsFactory factoryInstance,String ID) {
		// init must run after super, because it reads the ID through getID.
		super(factoryInstance,ID,11);
		init();
	}
	/**
	 * An exact string match picks the kind code, and any other ID gives 0. Calling equals on the
	 * constant keeps a null ID from throwing. Parsing may later overwrite this value through
	 * setFunctionType.
	 */
	void init() {
		String id = getID();
		if (FUNCTION_BETWEEN.equals(id)) {
			functionType = 17;
		} else if (FUNCTION_IN.equals(id)) {
			functionType = 22;
		} else if (FUNCTION_EQUALS.equals(id)) {
			functionType = 6;	
		} else {
			functionType = 0;
		}
	}
	
	/**
	 * Returns the same value as getFunctionType.
	 */
	public  int getFunction(){
		return getFunctionType();
	}
	
	public Iterator getInputParameters(){
		// Iterates the live list, so a later parse that replaces the list is not seen by an
		// iterator already handed out.
		return functionParameters.listIterator();
	
	}
	
	public WebFunctionParameter getInputParameter(int index){
		// Throws IndexOutOfBoundsException for an index outside 0 to getInputParameterCount()-1.
		// The cast relies on the list holding only WebFunctionParameter entries, which is what
		// WebFunctionParser adds.
		return (WebFunctionParameter)functionParameters.get(index);
	}
	
	public int getInputParameterCount(){
		return functionParameters.size();
	}
	
	public boolean isDBOnly(){
		return isDBOnly;
	}
	
	public boolean isPrefix(){
		return isPrefix;
	}
	
	public Iterator getProperties(){
		return functionProperties.listIterator();
	}
	
	public int getPropertyCount(){
		return functionProperties.size();
	}
	
	public WebFunctionProperty getProperty(int index){
		return  (WebFunctionProperty)functionProperties.get(index);
	}
	
	public int getSQLType(){
		return sqlType;
	}
	public boolean isOrderSignificant(){
		return isOrderSignificant;
	}	
	public int getRepeatedParametersCount(){
		return repeatedParamsCount;
	}
	public int getFunctionType() {
		return functionType;
	}
	
	protected WebOISAXParser createSAXParser() {
		return new WebFunctionParser(this);
	}

	void setFunctionType(int type){
		functionType = type;
	}
	
	void setSQLType(int type){
		sqlType = type;	
	}
	
	void setIsOrderSignificant(boolean significant){
		isOrderSignificant = significant;
	}
	
	void setIsDBOnly(boolean isdbonly){
		isDBOnly = isdbonly;
	}
	
	void setIsPrefix(boolean isprefix){
		isPrefix = isprefix;
	}
	
	void setRepeatedParameterCount(int count){
		repeatedParamsCount = count;
	}
	public void populate() throws WebObjectsException{
		if(!isPopulated){
			super.populate();
			isPopulated = true;
		}
	}


	
}
