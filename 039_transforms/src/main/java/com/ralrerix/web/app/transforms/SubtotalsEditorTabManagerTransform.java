/*
 * Prepares the tab manager's output for a subtotals editor. Before the inherited
 * successful-request rendering runs, it searches the tabs for the first one whose bean is a
 * SubtotalsEditorBean and stores that bean and its path. When JavaScript is rendered, it adds the
 * subtotals script and publishes a shared JSON object. That object holds every available subtotal
 * keyed by its index, plus the bean's current subtotal index and the bean path. The JSON builders
 * read the stored bean, so the search must have found one first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.SubtotalsEditorBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.transform.Transform;

import java.util.Enumeration;

/**
 * This class provides the tab specific transform for the <code>SubtotalsEditorBean</code>
 */
public class SubtotalsEditorTabManagerTransform extends TabManagerTransform
{
    /**
     * Set only by setSubtotalsEditorBean; it stays null when no tab's bean is a
     * SubtotalsEditorBean, and every JSON builder below needs it set.
     */
    private SubtotalsEditorBean _sb = null;
    private String _subtotalBeanPath = "";

    /**
     * The bean is located before the inherited rendering runs, so that _sb and _subtotalBeanPath
     * are ready for the JSON built in renderJavascript.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
        setSubtotalsEditorBean();
        super.transformForRequestSuccessful(out);
    }

    @Override
    protected void renderJavascript(MarkupOutput out) {
        addDynamicScriptFile("subtotals.js", "mstrSubtotalsObjImplScript");
        // The shared object is passed to the client as the "sharedObj" property, built freshly
        // from the bean on each render.
        getClientSideHelper().getBonePropertiesGenerator()
                .setProperty("sharedObj", getSharedObj());
        super.renderJavascript(out);
    }
    
    private JsonGenerator getSharedObj() {
        JsonGenerator sharedObj = new JsonGenerator();
        sharedObj.setProperty("subtotals", getSubtotalsAsJSON());
        sharedObj.setProperty("currentIndex", _sb.getCurrentSubtotalIndex());
        sharedObj.setProperty("initialized", false);
        sharedObj.setProperty("subtotalBeanPath", _subtotalBeanPath);
        return sharedObj;
    }
    
    private JsonGenerator getSubtotalsAsJSON() {
        JsonGenerator subtotalsJSON = new JsonGenerator();
        Enumeration e = _sb.getAvailableSubtotals();
        if (e != null) {
            while (e.hasMoreElements()) {
                WebTemplateSubtotal subtotal = (WebTemplateSubtotal)e.nextElement();
                // Entries are keyed by the index as text; a subtotal with index 3 becomes property
                // "3".
                subtotalsJSON.setProperty(String.valueOf(subtotal.getIndex()), jsSubtotalObj(subtotal));
            }
        }

        return subtotalsJSON;
    }
    
    // Finds the first tab whose bean is a SubtotalsEditorBean and remembers it with its path
    private void setSubtotalsEditorBean() {
        // The loop stops at the first match, so any later tab that also holds a
        // SubtotalsEditorBean is ignored. Tabs whose transform is not a TabBeanTransform are
        // skipped, and bean names are resolved by searching from the root component.
        int count = _tabManagerBean.getChildCount();
        for (int ix = 0; ix < count; ix++){
            TabBean tab = (TabBean) _tabManagerBean.getChild(ix);
            Transform aTransform = tab.getTransformInstance().getTransform();
            if (aTransform instanceof TabBeanTransform){
                String simpleTab = ((TabBeanTransform) aTransform).getBeanName();
                WebComponent beanComponent = _bean.getRoot().searchChild(simpleTab);
                if (beanComponent instanceof SubtotalsEditorBean){
                    _subtotalBeanPath = beanComponent.getPath();
                    _sb = (SubtotalsEditorBean)beanComponent;
                    break;
                }
            }
        }
    }

    private JsonGenerator jsSubtotalObj(WebTemplateSubtotal subtotal) {
        JsonGenerator subtotalObj = new JsonGenerator();

        subtotalObj.setProperty("index", subtotal.getIndex());
        subtotalObj.setProperty("desc", subtotal.getName());

        // State 1 adds per-axis styles, state 2 adds the selected units, state 0 sets
        // undefinedState false, and any other value sets it true.
        int state = _sb.getSubtotalState(subtotal);
        if (state == 1) {
            subtotalObj.setProperty("axisStyles", jsAxisStyles(subtotal));
        } else if (state == 2) {
            subtotalObj.setProperty("selectedUnits", jsSelectedUnits(subtotal));
        } else if (state == 0) {
            subtotalObj.setProperty("undefinedState", false);
        } else {
            subtotalObj.setProperty("undefinedState", true);
        }

        return subtotalObj;
    }

    private JsonGenerator jsAxisStyles(WebTemplateSubtotal subtotal) {    
        JsonGenerator axisStyleObj = new JsonGenerator();

        // Keys "1", "2" and "3" are the axis numbers passed to the bean, the same axis values the
        // editor's display tabs use.
        axisStyleObj.setProperty(String.valueOf(1), _sb.getSubtotalStyleForAxis(subtotal, 1));
        axisStyleObj.setProperty(String.valueOf(2), _sb.getSubtotalStyleForAxis(subtotal, 2));
        axisStyleObj.setProperty(String.valueOf(3), _sb.getSubtotalStyleForAxis(subtotal, 3));

        return axisStyleObj;
    }

    private JsonGenerator jsSelectedUnits(WebTemplateSubtotal subtotal) {  
        JsonGenerator selectedUnitsObj = new JsonGenerator();
        // Each selected unit becomes a property mapping its object ID to its object type.
        Enumeration e = _sb.getUnitsForLevel(subtotal).elements();
        while (e.hasMoreElements()) {
            WebObjectInfo obj = (WebObjectInfo)e.nextElement();
            selectedUnitsObj.setProperty(obj.getID(), obj.getType());
        }

        return selectedUnitsObj;
    }
}
