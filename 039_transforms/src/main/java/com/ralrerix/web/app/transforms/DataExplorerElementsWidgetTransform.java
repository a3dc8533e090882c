/*
 * Renders a DataExplorerBean's attribute elements as widget blocks through a layout.
 * initializeWebComponent finds the attribute in the bean's dimension by attribute ID and keeps it
 * in _att. Most accessors fall back to empty or default values when _att is null. The layout takes
 * column headers from getDataFormsWidget and one row per element from getItemWidget, so the
 * "formN" properties line up: form0 is the element ID, and form1 onward follow the attribute's
 * browse forms in order. Paging values and folder size come from the attribute's element source.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;

public class DataExplorerElementsWidgetTransform extends AbstractAppTransform
        implements LayoutTransform {

    private final static String CLASSNAME = "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform";

    private DataExplorerBean _deb;
    private WebAttribute _att;

    public void initializeWebComponent(Transformable t) {
        super.initializeWebComponent(t);
        // The bean is assumed to be a DataExplorerBean whose object info is a WebDimension.
        _deb = (DataExplorerBean) _bean;
        try {
            _att = (WebAttribute) ((WebDimension) _deb.getObjectInfo())
                    .itemByID(_deb.getAttributeID())
                    .getAttribute();
            // A missing attribute is logged but not thrown, so the transform still renders using
            // the null fallbacks below.
            if (_att == null) {
                Log.logger.logp(Level.SEVERE,
                        "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                        "initializeWebComponent",
                        "Attribute is null, this transform will fail.");
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeWebComponent",
                    e.getMessage(), e);
        }
    }

    public void transformForRequestSuccessful(MarkupOutput output) {
        // When renderLayout returns false, the only output is the log entry.
        if (!renderLayout(output)) {
            Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                    "transformForRequestSuccessful", "no layout file");
        }
    }

    public void renderShell(MarkupOutput output) {
        checkStatus(output);
    }

    public String getDescription() {
        return "Transform for rendering the elements collection in DataExplorerBean for Widget";
    }

    /**
     * Browse forms define the extra columns. A null return makes callers emit only the ID column.
     */
    private WebAttributeForms getAttributeForms() throws WebBeanException {
        if (_att == null) {
            return null;
        }
        return _att.getBrowseForms();
    }

    public Block getDataFormsWidget() {
        Block dwe = BlockFactory.getInstance().newBlock();
        try {
            // form0 is always the "ID" header, so headers match the row blocks, where form0 holds
            // the element ID.
            BlockProperty pDataForm0 = dwe.defineProperty("form0", "Block");
            Block iDataForm0 = BlockFactory.getInstance().newBlock("DataForm");
            iDataForm0.getProperty("title").setValue("ID");
            iDataForm0.getProperty("tp").setValue("1");
            pDataForm0.setValue(iDataForm0);

            WebAttributeForms forms = getAttributeForms();
            if (forms != null) {
                // Example: with two browse forms the block gets form0 "ID", then form1 and form2
                // titled with the forms' display names, all with tp "1".
                for (int i = 0; i < forms.size(); i++) {
                    BlockProperty p = dwe.defineProperty("form" + (i + 1),
                            "Block");
                    Block item = BlockFactory.getInstance().newBlock(
                            "DataForm");

                    item.getProperty("title").setValue(
                            forms.get(i).getDisplayName());
                    item.getProperty("tp").setValue("1");

                    p.setValue(item);
                }
            }
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                    "getDataFormsWidget", e.getMessage(), e);
        }

        return dwe;
    }

    public ArrayList getElements() {
        if (_att == null) {
            return new ArrayList(0);
        }

        ArrayList elements;
        try {
            // Copies the element enumeration into a list. On WebObjectsException an empty list is
            // returned instead.
            elements = Collections.list(_att.getElementSource().getElements()
                    .elements());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                    "getElements", e.getMessage(), e);
            elements = new ArrayList(0);
        }
        return elements;
    }

    /**
     * Builds one row block for element e and appends it to dl. If anything throws before dl.add,
     * the element is left out of the list entirely.
     */
    public void getItemWidget(BlockList dl, WebElement e) {
        try {
            WebAttributeForms forms = getAttributeForms();
            Block di = BlockFactory.getInstance().newBlock();

            BlockProperty pValue = di.defineProperty("form0", "String");
            pValue.setValue(e.getID());

            if (forms != null) {
                for (int i = 0; i < forms.size(); i++) {
                    pValue = di.defineProperty("form" + (i + 1), "String");
                    // The value for column i+1 is the element's value for browse form i, matching
                    // the header numbering in getDataFormsWidget.
                    String value = e.getBrowseFormValue(forms.get(i));
                    pValue.setValue(value);
                }
            }
            dl.add(di);
        } catch (Exception e1) {
            Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                    "getItemWidget", e1.getMessage(), e1);
        }
    }

    public int getBlockBegin() {
        if (_att == null) {
            // Without an attribute, paging defaults to begin 1 and count -1.
            return 1;
        }
        return _att.getElementSource().getBlockBegin();
    }

    public int getBlockCount() {
        if (_att == null) {
            return -1;
        }
        return _att.getElementSource().getBlockCount();
    }

    public int getFolderSize() {
        if (_att == null) {
            return 0;
        }

        int size = 0;
        try {
            // Counts the child units of the element collection, and stays 0 if that lookup throws.
            size = _att.getElementSource().getElements().getChildUnits()
                    .getChildCount();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.web.app.transforms.DataExplorerElementsWidgetTransform",
                    "getFolderSize", e.getMessage(), e);
        }
        return size;
    }

    public Block getElementListWidget(String addLink) {
        // Delegates to WidgetTransformHelper with the DataExplorerBean and the caller's link.
        Block bean = WidgetTransformHelper
                .getChildWidget(_deb, addLink);
        return bean;
    }
}
