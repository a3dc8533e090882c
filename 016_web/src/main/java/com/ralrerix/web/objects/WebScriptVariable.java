/*
 * Describes one script variable: its identity, type code, description, default value, a set of
 * yes/no flags and an optional reference to another object. buildXMLBody writes it as an scvar
 * element, with each flag as "1" or "0" and the reference as a nested orf element.
 * createWebScriptVariable(Attributes) rebuilds an instance from the scvar attributes. That reader
 * does not restore the isvalchanged flag or the orf reference, so those keep their defaults after
 * a round trip.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import org.xml.sax.Attributes;

public class WebScriptVariable {
    
    private String id = "";

    private String name = "";

    private String desc = "";
    
    private String defaultValue = "";

    private boolean allowEmptyValue = false;

    private boolean multipleValue = false;
    
    /**
     * Variables prompt by default; every other flag starts false.
     */
    private boolean isPrompt = true;

    /**
     * The default type code 1 has a high byte of 0, so a fresh variable never reports an object
     * reference.
     */
    private int type = 1;

    private boolean isTransactionColumn = false;
    
    private boolean isRequired = false;

    private String refId = "";
    
    private int refType = 0;
    
    private boolean secretValueChanged = false;   
    
    /**
     * @hidden
     */
    public void setId(String id) {
        this.id = id;
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * @hidden
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    /**
     * @hidden
     */
    public int getVariableType() {
        return type;
    }

    /**
     * @hidden
     */
    public void setVariableType(int type) {
        this.type = type;
    }

    /**
     * @hidden
     */
    public boolean isAllowEmptyValue() {
        return allowEmptyValue;
    }

    /**
     * @hidden
     */
    public void setAllowEmptyValue(boolean allowEmptyValue) {
        this.allowEmptyValue = allowEmptyValue;
    }

    /**
     * @hidden
     */
    public boolean isMultipleValue() {
        return multipleValue;
    }

    /**
     * @hidden
     */
    public void setMultipleValue(boolean multipleValue) {
        this.multipleValue = multipleValue;
    }    
 
    /**
     * @hidden
     */
    public void setDesc(String description) {
        this.desc = description;
    }
    
    public String getDesc() {
        return desc;
    }

    /**
     * @hidden
     */
    public void setDefaultValue(String defaultValue) {
    	this.defaultValue = defaultValue;
    }
    
    public String getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * @hidden
     */
    public void setPrompt(boolean isPrompt) {
        this.isPrompt = isPrompt;
    }
    
    public boolean isPrompt() {
        return isPrompt;
    }    
   
    public boolean isSecretValueChanged() {
        return secretValueChanged;
    }
        
    /**
     * @hidden
     */
    public void setTransactionColumn(boolean isTransactionColumn) {
    	this.isTransactionColumn = isTransactionColumn;
    }
    
    public boolean isTransactionColumn() {
        return isTransactionColumn;
    }
    
    /**
     * @hidden
     */
    public void setRequired(boolean isRequired) {
    	this.isRequired  = isRequired;
    }
    
    public boolean isRequired() {
        return isRequired;
    }
    
    /**
     * @hidden
     */
    public void setRefId(String refId) {
    	this.refId = refId;
    }
    
    public String getRefId() {
        return refId;
    }    
    
    /**
     * @hidden
     */
    public int getRefType() {
    	return refType;
    }
    
    /**
     * @hidden
     */
    public void setRefType(int refType) {
    	this.refType = refType;
    }
    
    /**
     * @hidden
     */
    public boolean hasObjectReference() {
    	// the high byte of the type marks an object variable
    	return (type&0xff00) == 4096 && StringUtils.isNotEmpty(refId) && refType != 0;
    }
    
    /**
     * @hidden
     */    
    public void setSecretValueChanged(boolean secretValueChanged) {
    	this.secretValueChanged = secretValueChanged;
    }

    /**
     * @hidden
     */ 
    public void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("scvar");
        builder.addAttribute("id", getId());
        builder.addAttribute("n", getName());
        builder.addAttribute("tp", getVariableType());        
        // Each boolean flag is written as the string "1" or "0"; GetBoolValue reads any non-zero
        // integer as true, so these values round-trip.
        if (isAllowEmptyValue()) {
        	builder.addAttribute("isnullable", "1");
        } else {
            builder.addAttribute("isnullable", "0");    
        }
        if (isMultipleValue()) {
        	builder.addAttribute("ismult", "1");
        } else {
           builder.addAttribute("ismult", "0");   
        }
        if (isPrompt()) {
	        builder.addAttribute("isprompt", "1");
        } else {
	        builder.addAttribute("isprompt", "0");        	
        }        
        if (isTransactionColumn()) {
        	builder.addAttribute("istxncolumn", "1");
        } else {
        	builder.addAttribute("istxncolumn", "0");        	
        }   
        
        if (isRequired()) {
        	builder.addAttribute("isrequired", "1");
        } else {
        	builder.addAttribute("isrequired", "0");        	
        }   
        
        if (isSecretValueChanged()) {
        	builder.addAttribute("isvalchanged", "1");
        } else {
        	builder.addAttribute("isvalchanged", "0");        	
        }   
        
        // dval and des are written as held; after parsing from attributes that lack them, they may
        // be null rather than the empty default.
        builder.addAttribute("dval", getDefaultValue());
        builder.addAttribute("des", getDesc());
        
        
        // hasObjectReference needs three things: type & 0xff00 equal to 4096 (0x1000), a non-empty
        // refId and a non-zero refType. For example, type 4097 (0x1001) masks to 0x1000 and
        // qualifies, while type 1 masks to 0. Only then is the orf child written, nested inside
        // scvar because scvar is closed after it.
        if(hasObjectReference()){
        	builder.addChild("orf");
            builder.addAttribute("did", getRefId());
            builder.addAttribute("tp", getRefType());
            builder.closeElements("orf", true);        	
        }
        
        builder.closeElements("scvar", true);
        
    }    


    /**
     * An absent attribute gives false. Otherwise the text is parsed as an integer and any non-zero
     * value is true, e.g. "1" or "2" give true and "0" gives false. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static boolean GetBoolValue(Attributes attrs, String name) {
    	String str = attrs.getValue(name);
    	if(str == null) {
    		return false;
    	}	
        if(Integer.valueOf(str).intValue() != 0) {
        	return true;
        }
    	return false;
    }
    
    public static WebScriptVariable createWebScriptVariable(Attributes attrs) {
    	WebScriptVariable exetype = new WebScriptVariable();
        // Missing id, n, des or dval attributes come back as null from the SAX Attributes,
        // replacing the empty-string defaults.
        exetype.setId(attrs.getValue("id"));
        exetype.setName(attrs.getValue("n"));
        // tp is required: a missing attribute reaches Integer.valueOf as null and throws
        // NumberFormatException, as does non-numeric text.
        exetype.setVariableType(Integer.valueOf(attrs.getValue("tp")));       
        exetype.setMultipleValue(GetBoolValue(attrs, "ismult"));
        exetype.setAllowEmptyValue(GetBoolValue(attrs, "isnullable"));
        exetype.setDesc(attrs.getValue("des"));
        exetype.setDefaultValue(attrs.getValue("dval"));
        exetype.setPrompt(GetBoolValue(attrs, "isprompt"));
        exetype.setTransactionColumn(GetBoolValue(attrs, "istxncolumn"));
        exetype.setRequired(GetBoolValue(attrs, "isrequired"));
    	// isvalchanged and any orf reference are not read here, so secretValueChanged stays false
    	// and refId and refType keep their defaults.
    	return exetype;
    }
    
    public static WebScriptVariable createWebScriptVariable() {
    	// Every field keeps its declared default.
    	WebScriptVariable et = new WebScriptVariable();  
    	return et;
    }    
}
