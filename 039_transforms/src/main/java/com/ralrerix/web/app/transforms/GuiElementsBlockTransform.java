/*
 * Supplies data to GUI element templates: picker shortcut lists filtered by feature availability,
 * shortcut attributes and descriptors, the grid auto-style list as [id, name] rows, and request
 * parameter values with defaults and optional HTML encoding. Most methods read from the
 * application context or the bean bound to the base transform, and wrap their work in FINE or
 * FINER entry and exit logging. getPickerList relies on getPicker, which yields null when the
 * context, page manager or picker list is missing. getAutoStyles builds rows that getElementID and
 * getElementName later read by position. getRequestParameterValueEncoded layers encoding over
 * getRequestParameterValue, which layers a default over getRequestKeyValue.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GuiElementsBlockTransform extends AbstractAppWidgetTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.GuiElementsBlockTransform";

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String description = "This is the Transform that supplies dynamic information for Web GUI elements";
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }

        return description;
    }

    @Override
    public boolean isFeatureAvailable(String feature) {
        return super.isFeatureAvailable(feature);
    }

    protected ShortcutList getPicker(String pickerName) {
        // Walks the context, page manager and system picker list in turn and returns null as soon
        // as any of them is missing, so callers get null rather than an exception.
        if (getAppContext() == null
                || getAppContext().getPageManager() == null
                || getAppContext().getPageManager().getSystemPickerList() == null) {
            return null;
        }
        return getAppContext().getPageManager().getSystemPickerList().getPicker(pickerName);
    }

    public void removeListItems(BlockList list, String selectedIndexes) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "removeListItems", new Object[] { list, selectedIndexes });
        }
        // selectedIndexes is a comma-separated list such as "3,0". An empty string, a space beside
        // a comma or any non-numeric entry makes Integer.parseInt throw NumberFormatException,
        // after the entries before it have already been removed.
        String[] selectedItems = selectedIndexes.split(",");
        // Indexes are removed one at a time in the order given, so each one applies to the list as
        // left by the removals before it, not to the original list.
        for (String element : selectedItems) {
            list.remove(Integer.parseInt(element));
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "removeListItems");
        }
    }

    public ArrayList<Shortcut> getPickerList(String pickerName) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getPickerList", pickerName);
        }

        // A missing or empty picker leaves the result as an empty list, never null.
        ShortcutList slist = getPicker(pickerName);
        ArrayList<Shortcut> list = new ArrayList<Shortcut>();
        AppContext appContext = getAppContext();
        WebFeatures webFeatures = appContext.getFeatures();
        if (slist != null && slist.size() != 0) {
            for (int i = 0; i < slist.size(); ++i) {
                Shortcut p = (Shortcut) (Object) slist.get(i);
                String featureID = p.getFeatureId();

                // Shortcuts count as available by default. The feature check runs only when the
                // shortcut names a non-empty feature ID and a bean is bound, and it tests against
                // the bean's root.
                boolean isAvailable = true;
                if (null != featureID && featureID.length() > 0 && this._bean != null && appContext != null) {
                    isAvailable = p.isShortcutAvailable(webFeatures, ((WebBean) this._bean).getRoot());
                }
                if (isAvailable) {
                    list.add(p);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getPickerList", list);
        }
        return list;
    }

    public String getListAttribute(Shortcut item, String name) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getListAttribute", new Object[] { item, name });
        }
        String value = ((WebAttribute) (item.getAttributeList().getElements()).get(name)).getValue();
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getListAttribute", value);
        }
        return value;
    }

    public String getShortcutDescriptor(Shortcut s) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getShortcutDescriptor", new Object[] { s });
        }
        String d = s.getDescriptor();
        String descriptorID = s.getDescriptorID();
        // A non-empty descriptor ID takes precedence: the text is resolved through getDescriptor,
        // and the shortcut's own descriptor text is dropped.
        if (descriptorID != null && descriptorID.length() > 0) {
            d = getDescriptor(descriptorID);
        }
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getShortcutDescriptor", d);
        }
        return d;
    }

    /**
     * Each row is a two-element list [id, name]. The first row is a header with id "0" and the
     * text of descriptor 2553, followed by one row per style in the folder, so a folder with two
     * styles gives three rows.
     */
    public ArrayList<List<String> > getAutoStyles() {
        WebFolder wFolder =
                GridAutoStylesHelper.getAllStyles(((WebBean) _bean).getSessionInfo().getFactory());
        ArrayList<List<String> > returnList = new ArrayList<List<String> >();
        LinkedList<String> headers = new LinkedList<String>();
        headers.add("0");
        headers.add(getDescriptor(2553));
        returnList.add(headers);
        for (int x = 0; x < wFolder.size(); ++x) {
            LinkedList<String> listElement = new LinkedList<String>();
            listElement.add(wFolder.get(x).getID());
            listElement.add(wFolder.get(x).getName());
            returnList.add(listElement);
        }
        return returnList;
    }

    public String getElementID(List<String> elements) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getElementID", new Object[] { elements });
        }

        // Position 0 holds the id in rows built by getAutoStyles; a list with no elements throws
        // IndexOutOfBoundsException.
        String returnValue = elements.get(0);
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getElementID", returnValue);
        }
        return returnValue;
    }

    public String getElementName(List<String> elements) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getElementName", new Object[] { elements });
        }

        // Position 1 holds the name in rows built by getAutoStyles, so the list needs at least two
        // elements.
        String returnValue = elements.get(1);
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getElementName", returnValue);
        }
        return returnValue;
    }

    protected String getRequestKeyValue(String requestKey) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getRequestKeyValue");
        }

        String returnValue = null;
        returnValue = getRequestKeys().getValue(requestKey);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getRequestKeyValue", returnValue);
        }

        return returnValue;
    }

    public String getRequestParameterValue(String requestFieldName, String defaultValue) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME,
                    "getRequestParameterValue",
                    new Object[] { requestFieldName, defaultValue });
        }

        String value = getRequestKeyValue(requestFieldName);
        // Only null falls back to the default; an empty string from the request is returned
        // unchanged.
        if (value == null) {
            value = defaultValue;
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getRequestParameterValue", value);
        }

        return value;
    }

    // Returns the request parameter value HTML-encoded.
    public String getRequestParameterValueEncoded(String requestFieldName, String defaultValue) {
        // When the default is used, it is encoded as well.
        String value = getRequestParameterValue(requestFieldName, defaultValue);
        return HTMLHelper.encode(value);
    }
}
