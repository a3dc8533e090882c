package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.web.beans.WebComponent;

import org.w3c.dom.Node;

/**
 * The &lt;export-formats&gt; of the page configuration: the export formats keyed by name, in the
 * order offered to the user.
 */
public class ExportFormatList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "export-formats";

    public ExportFormatList() {
        setNodeName(NODE_NAME);
        registerElementInList(ExportFormat.NODE_EXPORT_FORMAT, ExportFormat.class);
    }

    public ExportFormatList(Node node) {
        this();
        initFromXML(node);
    }

    /**
     * @return the format of that name, null if none
     */
    public ExportFormat getExportFormat(String name) {
        Object element = (name == null) ? null : get(name);
        return element instanceof ExportFormat ? (ExportFormat) element : null;
    }

    /**
     * @return the format of that name when it is available for the bean type and view mode on the
     *         component; else the first format available for them; null when none is
     */
    public ExportFormat resolveSelectedExportFormat(String name, String beanType, String viewMode, WebComponent webComponent) {
        ExportFormat selected = getExportFormat(name);
        if (selected != null && selected.isExportFormatAvailable(beanType, viewMode, webComponent)) {
            return selected;
        }
        for (int i = 0; i < size(); i++) {
            ExportFormat format = (ExportFormat) get(i);
            if (format.isExportFormatAvailable(beanType, viewMode, webComponent)) {
                return format;
            }
        }
        return null;
    }

    /**
     * @return whether no format of the list is available for the bean type on the component
     */
    public boolean isEmptyForBean(String beanType, WebComponent webComponent) {
        for (int i = 0; i < size(); i++) {
            if (((ExportFormat) get(i)).isExportFormatAvailable(beanType, null, webComponent)) {
                return false;
            }
        }
        return true;
    }
}
