/*
 * Builds the selector-control part of a view's JSON model. buildControlLinksJson reads the
 * template of the view's definition bean and walks its rows and then its columns. For each unit
 * that carries a control it writes one entry into linkMap, keyed by the unit's target ID, and it
 * may ask the shared ElementsMapJsonHelper to add element data for that target. addJson then puts
 * linkMap under "controlLinks". It also adds the selected element pairs and their count, but only
 * once getSelectedElementRecord has created the record. buildControlLinksJson must run before
 * addJson or getControlLinksJson, or linkMap is still empty.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper for Selector Control related JSON structures in Flash and HTML
 */
class SelectorControlJsonHelper {

    /**
     * Created lazily by getSelectedElementRecord. While it stays null, addJson writes neither
     * "selectedElems" nor "selectedElementsCount".
     */
    private Map<String,String> selectedElementRecord;
    
    private ViewBean _viewBean ;
    
    JsonGenerator linkMap = new JsonGenerator();
    
    private ElementsMapJsonHelper _elemsMap;
    
    /**
     * Default for whether targeted units update the elements map. buildControlLinksJson copies it
     * per unit so that a metrics unit can switch it off without changing this field.
     */
    private Boolean _updateElemMap;
    
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.SelectorControlJsonHelper";

    /**
     * SelectorControlJsonHelper Constructor
     */
    SelectorControlJsonHelper(ViewBean viewBean, ElementsMapJsonHelper elemsMap, Boolean updateElemsMap) {
        _viewBean = viewBean;
        _elemsMap = elemsMap;
        _updateElemMap = updateElemsMap;
    }
    
    /**
     * Resolves the definition bean that the parent RWBean holds under this view's name and reads
     * its template. Rows are processed before columns, all into the same linkMap. A checked
     * exception is caught and ends the build, so linkMap keeps whatever entries were added before
     * it was thrown.
     */
    void buildControlLinksJson() {
        try {
            WebTemplate tmpl = 
                    ((ViewBean) ((RWBean) _viewBean.getParent()).getDefinitionWebBean(_viewBean.getName())).getViewInstance().getTemplate();
            buildControlLinksJson(linkMap, tmpl.getRows());
            buildControlLinksJson(linkMap, tmpl.getColumns());
        } catch (final MSTRCheckedException e) {
        }
    }

    /**
     * @return the selectedElementRecord
     */
    protected Map<String,String> getSelectedElementRecord() {
        if (selectedElementRecord == null) {
            selectedElementRecord = new HashMap<String, String>();
        }
        return selectedElementRecord;
    }

    private void buildControlLinksJson(JsonGenerator linkMap, WebAxis axis) {
        int axisSize = axis.size();
        for (int i = 0; i < axisSize; i++) {
            WebTemplateUnit unit = axis.get(i);
            String targetUnitID = "";
            int targetUnittype = -1;
            // A per-unit copy, so that case 3 below turns off the elements-map update only for
            // this unit.
            Boolean updateElementMap = _updateElemMap;
            
            
            if (unit.getControl() != null) {
                RWControl control = unit.getControl();
                
                // A unit with a control but no target keeps its initial ID and a type of -1, and
                // it is still written to linkMap below.
                if (unit.getTarget() != null) {
                    // Unit types: 1 attribute, 3 metrics, 4 custom group, 5 consolidation
                    switch (unit.getUnitType()) {
                        case 1:
                            targetUnitID = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getID();
                            targetUnittype = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getType();
                            break;
                        case 3:
                            targetUnitID = "Metrics";
                            // Metrics share the fixed key "Metrics", keep type -1 and never update
                            // the elements map.
                            updateElementMap = false;                            
                            break;
                        case 4:
                            targetUnitID = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getID();
                            targetUnittype = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getType();
                            break;
                        case 5:
                            targetUnitID = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getID();
                            targetUnittype = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getType();
                            break;
                        default:
                            targetUnitID = "";
                    }
                    // The elements map is touched only when a target ID was resolved and updates
                    // are enabled. A failure is logged as a warning, and building the control
                    // entry continues.
                    if (StringUtils.isNotEmpty(targetUnitID) && updateElementMap) {
                        try {
                            //Add Elements Map JSON related to the Selector Target
                            _elemsMap.updateElementMap(unit);
                        } catch (MSTRCheckedException e) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "buildControlLinksJson", "Unable to add Elements Map for Selector Conttrol", e);
                        }
                    }
                }
                // One-element array used as an out-parameter for getTargetKeys. As written here,
                // getTargetKeys never changes it, so "1" is sent unless a subclass overrides that
                // method.
                boolean[] partialUpdate = { true };
                String[] targets = getTargetKeys(control, partialUpdate);
                String[] gbTargets = control.getGroupByTargetKeys();

                JsonGenerator controls = new JsonGenerator();
                controls.setProperty("ck", control.getKey());
                controls.setProperty("targetTy", control.getTargetType());
                
                // Only the longer key list is sent, and ties go to targets. For example, 2 targets
                // and 3 group-by targets send only "gbTargets", while 0 and 0 send an empty
                // "targets".
                if(gbTargets.length <= targets.length) {
                    controls.setProperty("targets", targets);
                } else {
                    controls.setProperty("gbTargets", gbTargets);
                }

                // Dataset targets are only sent when there are no other targets
                List datasetTargets = control.getDatasetTargets();
                // Dataset targets are sent only when both the target list and the group-by list
                // are empty.
                if (targets.length==0 && gbTargets.length ==0 && datasetTargets.size()>0) {
                    String[] dsTargetString = new String[datasetTargets.size()];
                    controls.setProperty("dsTargets", (String[])datasetTargets.toArray(dsTargetString));
                }
                
                controls.setProperty("ctxt", control.getKeyContext());
                controls.setProperty("partialUpdate", partialUpdate[0] ? "1" : "0");
                controls.setProperty("ty", targetUnittype);
                // Entries are keyed by target ID. Several metrics units all write to "Metrics".
                linkMap.setProperty(targetUnitID, controls);
            }
        }
    }
        

    /**
     * Add all Selector Control JSON to the given model
     */
    void addJson(JsonGenerator model) {
        // linkMap is added as it stands, so an unbuilt helper contributes an empty "controlLinks".
        model.setProperty("controlLinks", linkMap);
        
        //Selected Element Map
        JsonGenerator selectedElementMap = new JsonGenerator();
        int size = 0;
        if (selectedElementRecord != null) {
            for (Iterator<Map.Entry<String, String>> entries = selectedElementRecord.entrySet().iterator(); entries.hasNext();) {
                Map.Entry entry = entries.next();
                selectedElementMap.setProperty(
                        (String) entry.getKey(),
                        (String) entry.getValue()
                        );
            }
            size = selectedElementRecord.size();
            model.setProperty("selectedElementsCount", size);
            model.setProperty("selectedElems", selectedElementMap);
        }
        
        
    }
    
    JsonGenerator getControlLinksJson() {
        return linkMap;
    }
    
    /**
     * Returns each target key of the control, in the control's target order. The array is sized
     * from getTargetCount, so a control with no targets gives an empty array.
     */
    protected String[] getTargetKeys(RWControl control, boolean[] partialUpdate) {
        int targetCount = control.getTargetCount();
        String[] targets = new String[targetCount];
        for (int i=0; i < targets.length; i++) {
            RWUnitDef unit = control.getTarget(i);
            String targetKey = unit.getKey();
            targets[i] = targetKey;
        }
        return targets;
    }
    
    
}
