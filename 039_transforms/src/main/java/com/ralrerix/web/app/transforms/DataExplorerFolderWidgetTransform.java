/*
 * Lists the display units of a DataExplorerBean folder as a widget. The constructor registers
 * three usable formal parameters, and initializeTransform caches the bean's elements in _units.
 * Folder size, block range and the item list are all derived from that cached collection.
 * getItemsList builds its list on first call, replacing each dimension attribute with its
 * underlying attribute. getAttForms reads the attribute-forms parameter: -1 yields an empty list,
 * and any other value selects that set of forms from the attribute.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Display the folder, which contains a list of objects (children)
 *
 */
public class DataExplorerFolderWidgetTransform extends
        AbstractAppWidgetTransform {
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.DataExplorerFolderWidgetTransform";

    private final static String CLASSNAME = "com.ralrerix.web.app.transforms.DataExplorerFolderWidgetTransform";
    
    /**
     * The FP_ constants are the names under which the three formal parameters are registered.
     */
    public final String FP_INCLUDE_OWNER_INFO = "includeOwnerInfo";
    public FormalParameter includeOwnerInfo;

    public final String FP_INCLUDE_TIME_INFO = "includeTimeInfo";
    public FormalParameter includeTimeInfo;

    public final String FP_ATT_FORMS = "attForms";
    public FormalParameter attForms;

    /**
     * DataExplorerBean which owns this Transform
     */
    private DataExplorerBean _deb;
    private WebDisplayUnits _units;
    private ArrayList _objectList;

    /**
     * Defaults: owner info and time info both TRUE, attribute forms -1, which makes getAttForms
     * return an empty list.
     */
    public DataExplorerFolderWidgetTransform() {

        // parameter type 4: boolean
        includeOwnerInfo = addFormalParameter(FP_INCLUDE_OWNER_INFO,
                4, Boolean.TRUE,
                 "Indicates whether owner information of current folder items will be included in folder widget.");

        setAnnotation(includeOwnerInfo, FormalParameterAnnotation.USABLE);

        includeTimeInfo = addFormalParameter(FP_INCLUDE_TIME_INFO,
                4, Boolean.TRUE,
                 "Indicates whether time information of current folder itmes will be included in folder widget.");
        setAnnotation(includeTimeInfo, FormalParameterAnnotation.USABLE);

        // parameter type 2: integer
        attForms = addFormalParameter(FP_ATT_FORMS, 2,
                -1,
                "Indicate whether and how to include the forms information for attribute object in the folder.");
        setAnnotation(attForms, FormalParameterAnnotation.USABLE);

    }
    
    public void initializeTransform(Transformable t) {
        super.initializeTransform(t);
        _deb = (DataExplorerBean) _bean;
        try {
            // If elements() throws, _units stays null and the size and list methods report an
            // empty folder.
            _units = _deb.elements();
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING,
                    "com.ralrerix.web.app.transforms.DataExplorerFolderWidgetTransform", "initializeTransform",
                    e.getMessage(), e);
        }

    }
    
    /**
     * Get the XML Bean type for which this transform is a subtype.
     *
     * @return The XML Bean type.
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
            Log.logger.logp(
                    com.ralrerix.utils.log.Level.FINE,
                    CLASS_NAME,
                    "getSupportedBeanType",
                    "Property value",
                    DataExplorerBean.class);
        return DataExplorerBean.class;
    }
    
    public int getFolderSize() {
        if (_units != null)            
            return _units.size();
        return 0;           
    }
    
    public List getItemsList() {
        // Built once and reused, so later changes to _units are not reflected. Example: units
        // [folder, dimension attribute] become [folder, that attribute's getAttribute()].
        if (_objectList == null) {
            if (_units != null) {
                _objectList = new ArrayList(_units.size());
                for (int i = 0; i < _units.size(); i++) {
                    WebDisplayUnit unit = _units.get(i);
                    if (unit instanceof WebDimensionAttribute) {
                        _objectList.add(((WebDimensionAttribute)unit).getAttribute());
                    } else {
                        _objectList.add(unit);
                    }
                }
            } else {
                _objectList = new ArrayList();
            }
        }
        return _objectList;
    }
    
    public int getBlockBegin(){
        // Begin 1 and a count equal to the folder size present the whole folder as a single block.
        return 1;
    }
    
    public int getBlockCount(){
        int count = getFolderSize(); 
        return count;
    }

    public boolean getSearchMatchCase() {
        return _deb.getSearchMatchCase();

    }
    public Block getFolderWidget(String addLink) {
        Block bean = WidgetTransformHelper
                .getChildWidget((WebBean)_bean, addLink);
        return bean;
    }

    public boolean includeTimeInfo() {
        // Unboxes the parameter value, so it must hold a non-null Boolean.
        return (Boolean)this.includeTimeInfo.getValue();
    }
    
    public boolean includeOwnerInfo() {
        return (Boolean)this.includeOwnerInfo.getValue();
    }
    
    public boolean isShowObjectTags() {
        // Object tags are never shown by this transform.
        return false;
    }
    
    public List getAttForms(WebAttribute att) {
        try {
            if (getIntValue(this.attForms) != -1) {
                // Populates the attribute first when no forms are loaded, so the selection below
                // has forms to read. A WebObjectsException is logged and an empty list is
                // returned.
                if (att.getForms() == null) {
                    att.populate();
                }
                return Collections.list(att.getForms(getIntValue(this.attForms)).elements());
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getAttForms", e.getMessage(), e);
        }
        return Collections.EMPTY_LIST;
    }
    
    public String getDescription() {
        return "Transform for rendering the attributes collection in DataExplorerBean for Widget";
    }
    
    public String getCssName(WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getCssName", objInfo);
        }       
        // Class name resolution is left to WidgetTransformHelper, with this bean and a false flag.
        String cssClassName = WidgetTransformHelper.getCssName(objInfo, (WebBean)_bean, false);        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getCssName", cssClassName);
        }

        return cssClassName;
    }
}
