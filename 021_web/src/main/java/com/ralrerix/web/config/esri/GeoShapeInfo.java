/*
 * Models one "shape" element whose settings are all attributes. The strings are the id, role id,
 * four descriptions, query field, ESRI attribute, layer id, and a secondary field with its role.
 * The two booleans are "default" and "custom". Each accessor pair reads or writes one attribute
 * through the base class's typed helpers, with no checks or defaults of its own, and "id" is named
 * as the key. GeoShapesInfoList builds one instance per "shape" child.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A geographic shape keyed by "id". The "qf", "ea" and "ml"-style settings here are attributes,
 * unlike the child elements of the same names under RalrerixAttributeInfo.
 */
public class GeoShapeInfo extends AbstractConfigurationElement
{
	public static final String NODE_GEOSHAPE = "shape";
	
	public static final String ATT_ID = "id";
	public static final String ATT_DEFAULT = "default";
	/**
	 * Stored as a plain string; nothing in this class checks it against the entries of
	 * GeoRolesInfoList.
	 */
	public static final String ATT_ROLEID = "roleId";
	public static final String ATT_DESC = "desc";
	/**
	 * "desc" and these three variants are stored and returned separately; no getter falls back to
	 * "desc" when a variant is absent.
	 */
	public static final String ATT_DESCWEB = "descWeb";
	public static final String ATT_DESCFLASH = "descFlash";
	public static final String ATT_DESCDESKTOP = "descDesktop";
	public static final String ATT_QUERYFIELD = "qf";
	public static final String ATT_ESRIATTRIBUTE = "ea";
	public static final String ATT_LAYERID = "layerId";
	public static final String ATT_CUSTOM = "custom";
	/**
	 * These short names back the secondary field accessors at the end of the class.
	 */
	public static final String ATT_SECONDARYFIELD = "sf";
	public static final String ATT_SECONDARYFIELD_ROLE = "sfr";

	
	public GeoShapeInfo(){
		setNodeName(NODE_GEOSHAPE);
	}
	
	protected String getKeyAttribute(){
		return ATT_ID;
	}
	
	public String getID(){
		return getStrAttribute(ATT_ID);
	}
	
	public void setID(String id){
		setStrAttribute(ATT_ID, id);
	}
	
	/**
	 * Reads "default" through getBoolAttribute, so the value returned when the attribute is
	 * missing comes from the base class.
	 */
	public boolean isDefault(){
		return getBoolAttribute(ATT_DEFAULT);
	}
	
	public void setDefault(boolean defualtShape){
		setBoolAttribute(ATT_DEFAULT, defualtShape);
	}
	
	public String getRoleId(){
		return getStrAttribute(ATT_ROLEID);
	}
	
	public void setRoleId(String roleId){
		setStrAttribute(ATT_ROLEID, roleId);
	}
	
	public String getDesc(){
		return getStrAttribute(ATT_DESC);
	}
	
	public void setDesc(String desc){
		setStrAttribute(ATT_DESC, desc);
	}
	
	public String getDescWeb(){
		return getStrAttribute(ATT_DESCWEB);
	}
	
	public void setDescWeb(String web){
		setStrAttribute(ATT_DESCWEB, web);
	}
	
	public String getDescFlash(){
		return getStrAttribute(ATT_DESCFLASH);
	}
	
	public void setDescFlash(String flash){
		setStrAttribute(ATT_DESCFLASH, flash);
	}
	
	public String getDescDesktop(){
		return getStrAttribute(ATT_DESCDESKTOP);
	}
	
	public void setDescDesktop(String desktop){
		setStrAttribute(ATT_DESCDESKTOP, desktop);
	}
	
	public String getQueryField(){
		return getStrAttribute(ATT_QUERYFIELD);
	}
	
	public void setQueryField(String qField){
		setStrAttribute(ATT_QUERYFIELD, qField);
	}
	
	public String getESRIAtttribute(){
		return getStrAttribute(ATT_ESRIATTRIBUTE);
	}
	
	public void setESRIAttribute(String attr){
		setStrAttribute(ATT_ESRIATTRIBUTE, attr);
	}
	
	public String getLayerId(){
		return getStrAttribute(ATT_LAYERID);
	}
	
	public void setLayerId(String layerId){
		setStrAttribute(ATT_LAYERID, layerId);
	}
	
	/**
	 * Writes the "custom" attribute, which isCustomShape reads back.
	 */
	public void setCustomShape(boolean custom){
		setBoolAttribute(ATT_CUSTOM, custom);
	}
	
	public boolean isCustomShape(){
		return getBoolAttribute(ATT_CUSTOM);
	}
	
    public void setSecondaryField(String secondaryField) 
    {
        setStrAttribute ( ATT_SECONDARYFIELD , secondaryField );   
    }
    
    public String getSecondaryField()
    {
        return getStrAttribute ( ATT_SECONDARYFIELD );   
    }
    
    /**
     * Kept apart from "roleId"; setting one never changes the other.
     */
    public void setSecondaryFieldRole(String secondaryFieldRole)  
    {
        setStrAttribute ( ATT_SECONDARYFIELD_ROLE , secondaryFieldRole);   
    }
    
    public String getSecondaryFieldRole()
    {
        return getStrAttribute ( ATT_SECONDARYFIELD_ROLE );   
    }
}
