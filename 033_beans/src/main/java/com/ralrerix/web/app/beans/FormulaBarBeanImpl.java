package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.TemplateElement;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.ArrayList;

/**
 * Bean behind the formula bar editor. It keeps the alias, formula, element index and pass-through
 * flag being edited, and carries them across requests through the flat state.
 */
class FormulaBarBeanImpl extends AbstractTemplateElementsBean
    implements FormulaBarBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormulaBarBeanImpl";

    private int _activeElementIndex = 0;
    private String _activeAlias = "";
    private boolean _hasDynamicAlias = false;
    private String _activeFormula = "";
    private String _errMssg = "";
    private ArrayList _metricsList;
    private String[][] _templateElementArray;
    private TemplateElement _activeElement;
    private ArrayList _templateElementsList;

    private String _activeUserMetricId = "";

    private Boolean aggregateFromBase = null;
    private boolean _isPassThrough;


    FormulaBarBeanImpl() {
    }


    public boolean isEditor() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor",
                            "Property value", Boolean.TRUE);
        }

        return true;
    }
    
    public boolean isEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled");
        }

        boolean result = true;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(result));
        }

        return result;
    }


    public void setIsOpen(boolean isOpen) {
        super.setIsOpen(isOpen);

        // closing the bar discards the alias and formula being edited
        if (!isOpen) {
            _activeAlias = "";
            _activeFormula = "";
        }
    }


    protected void doFlatState(FlatStateSerializer flatStateSerializer,
                               int i, FlatStateTokenizer flatStateTokenizer) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "doFlatState",
                                new Object[] {  flatStateSerializer,
                                                String.valueOf(i),
                                                flatStateTokenizer  });
        }

        // The NumberFormatException from the superclass state is dropped, so this class still
        // writes or reads its own fields after a malformed parent token.
        try {
            super.doFlatState(flatStateSerializer, i, flatStateTokenizer);
        } catch (NumberFormatException e) {
        }

        boolean isSerializing = flatStateSerializer != null;
        if (isSerializing) {

            // The write order here must match the read order below: formula, index, alias,
            // pass-through flag, then the user metric id only in mode 1.
            flatStateSerializer.addStr(_activeFormula);
            flatStateSerializer.addInt(_activeElementIndex);
            flatStateSerializer.addStr(_activeAlias);

            flatStateSerializer.addBoolean(_isPassThrough);

            // The user metric id is written only in mode 1. The mode must be the same when the
            // state is restored, or the token count will not line up.
            if (getMode() == 1) {
                flatStateSerializer.addStr(_activeUserMetricId);
            }

        } else if (flatStateTokenizer.hasMoreTokens()) {
            _activeFormula = flatStateTokenizer.nextStr();
            _activeElementIndex = flatStateTokenizer.nextInt();
            _activeAlias = flatStateTokenizer.nextStr();

            _isPassThrough = flatStateTokenizer.nextBoolean();

            if (getMode() == 1) {
                _activeUserMetricId = flatStateTokenizer.nextStr();
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }


    public int getActiveElementIndex() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getActiveElementIndex");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getActiveElementIndex",
                               String.valueOf(_activeElementIndex));
        }

        return _activeElementIndex;
    }


    public void setActiveElementIndex(int activeElementIndex) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setActiveElementIndex",
                                new Object[] { String.valueOf(activeElementIndex) });
        }

        this._activeElementIndex = activeElementIndex;
        // Clears the cached element so that getActiveElement resolves the new index on its next
        // call.
        this._activeElement = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setActiveElementIndex");
        }
    }


    public String getActiveAlias() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getActiveAlias");
        }

        // An empty alias falls back to the active element's alias and caches it; without
        // elements (getActiveElement answers null) it stays empty.
        if (StringUtils.isEmpty(_activeAlias) && getActiveElement() != null) {
            _activeAlias = getActiveElement().alias;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getActiveAlias",
                               _activeAlias);
        }

        return _activeAlias;
    }

    public boolean getDynamicAliasFlag() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDynamicAliasFlag");
        }

        // The element's flag is read only while no alias is set, so an explicit alias keeps
        // whatever flag was set with it.
        if (StringUtils.isEmpty(_activeAlias) && getActiveElement() != null) {
            _hasDynamicAlias = getActiveElement().hasDynamicAlias;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getDynamicAliasFlag",
                               _activeAlias);
        }

        return _hasDynamicAlias;
    }

    public void setDynamicAliasFlag(boolean hasDynamicAlias) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setDynamicAliasFlag",
                                new Object[] { Boolean.valueOf(hasDynamicAlias) });
        }

        this._hasDynamicAlias = hasDynamicAlias;
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setDynamicAliasFlag");
        }
    }

    /**
     * Resolves the active element lazily. An index outside the list is reset to 0; for example,
     * index 5 with 3 elements becomes 0. The method returns null when the list is null or empty.
     */
    public TemplateElement getActiveElement() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getActiveElement");
        }

        if (_activeElement == null) {
            ArrayList templateElementsList = getTemplateElementsList();

            if (templateElementsList != null 
                && templateElementsList.size() > 0 ) {
                try {
                    if (_activeElementIndex < 0 || _activeElementIndex > templateElementsList.size() - 1) {
                        _activeElementIndex = 0;
                    }

                    _activeElement = (TemplateElement)templateElementsList.get(_activeElementIndex);
                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getActiveElement", "Error while obtaining current active element (index: "+_activeElementIndex + ", size:"+templateElementsList.size() + "): "+e.getMessage());
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getActiveElement",
                               _activeElement);
        }

        return _activeElement;
    }


    @Deprecated
    public ArrayList getMetricsList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getMetricsList");
        }

        if (_metricsList == null) {
            _metricsList = new ArrayList();

            WebWorkingSet webWorkingSet = getWebWorkingSet();
            if (webWorkingSet != null) {
                try {
                    WebFolder webFolder = webWorkingSet.getWorkingSetObjects();

                    for (int i = 0; i < webFolder.size(); i++) {
                        WebObjectInfo webObjectInfo = (WebObjectInfo)webFolder.get(i);

                        // Keeps only working-set objects of type 4.
                        if (webObjectInfo.getType() == 4) {
                            _metricsList.add(_metricsList.size(), webObjectInfo);
                        }
                    }
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getMetricsList", e.getMessage());
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getMetricsList",
                               _metricsList);
        }

        return _metricsList;
    }


    @Deprecated
    public String[][] getTemplateElementsArray() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTemplateElementsArray");
        }

        if (_templateElementArray == null) {
            // Mode 0 takes the array from the template parser. Mode 1 builds rows from the element
            // list but does not store them, so in mode 1 the method returns null.
            int mode = getMode();
            
            if (mode == 0) {
                TemplateParser templateParser = getTemplateParser();
                if (templateParser != null) {
                    _templateElementArray = templateParser.getTemplateElementArray();
                }
            } else if (mode == 1) {
                ArrayList templateElements = getTemplateElementsList();
                String[][] templateElementInfoArray = new String[templateElements.size()][11];

                for (int i=0; i<templateElements.size(); i++) {
                    templateElementInfoArray[i] = ((TemplateElement)templateElements.get(i)).getInfo();
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getTemplateElementsArray",
                               _templateElementArray);
        }

        return _templateElementArray;
    }

    public ArrayList getTemplateElementsList() {
        // In mode 1 the list is built once and cached. When the feature allows it, a synthetic
        // new-metric entry is put at index 0, so element indexes are shifted by one.
        if (this.getMode() == 1) {
            if (_templateElementsList == null) {
                _templateElementsList = super.getTemplateElementsList();

                if (allowInsertNewMetric()) {
                    _templateElementsList.add(0, getNewMetricTemplateElem());
                }
            }

            return _templateElementsList;
        }

        return super.getTemplateElementsList();
    }


    public boolean allowInsertNewMetric() {
        return isFeatureAvailable("insert-new-metric");
    }

    /**
     * Returns the TemplateElement for inserting new metric
     */
    TemplateElement getNewMetricTemplateElem() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getNewMetricTemplateElem");
        }

        // This synthetic entry uses the key "0" and is marked as derived, which sets it apart from
        // real template elements.
        TemplateElement newMetric = new TemplateElement();
        newMetric.name = getDescriptor(2212);
        newMetric.alias = getDescriptor(2213);
        newMetric.type = 3;
        newMetric.isDerived = true;
        newMetric.key = "0";

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME,
                               "getNewMetricTemplateElem",
                               _templateElementArray);
        }

        return newMetric;
    }


    public void setActiveAlias(String activeAlias) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setActiveAlias",
                                new Object[] { activeAlias });
        }

        _activeAlias = activeAlias;
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setActiveAlias");
        }
    }


    public String getActiveFormula() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getActiveFormula");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getActiveFormula", _activeFormula);
        }

        return _activeFormula;
    }


    public void setActiveFormula(String activeFormula) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setActiveFormula", new Object[] { activeFormula });
        }

        this._activeFormula = activeFormula;
        // A null formula is stored as an empty string, so getActiveFormula never returns null.
        if (this._activeFormula == null) {
            this._activeFormula = "";
        }

        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setActiveFormula");
        }
    }

	/* Pass through metric support */
	public boolean isPassThrough() {
	    return _isPassThrough;
	}

	public void setPassThrough(boolean isPassThrough) {
	    this._isPassThrough = isPassThrough;
	}

    public void setAggFromBase(Boolean value) {
        this.aggregateFromBase = value;
    }

    public Boolean getAggFromBase() {
        return this.aggregateFromBase;
    }

    public void setErrorMessage(String errorMessage) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setErrorMessage",
                                new Object[] { errorMessage });
        }

        _errMssg = errorMessage;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setErrorMessage");
        }
    }


    public String getErrorMessage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getErrorMessage");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getErrorMessage", _errMssg);
        }

        return _errMssg;
    }


    protected void setHelpEventInformation(Editor editor) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME,
                                "setHelpEventInformation",
                                new Object[] { editor });
        }

        // Help is attached only when the help event exists. Otherwise the editor is left without a
        // help event.
        WebEvent helpEvent = getWebEvent(3046);

        if (helpEvent != null) {
            helpEvent.setArgumentValue(3037, "DataManipulation.htm");

            editor.setHelpEvent(helpEvent);
            editor.setHelpTopic("#DataManipulation5");
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
        }
    }

    public void setActiveUserMetricId(String userMetricId) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setActiveUserMetricId",
                                new Object[] { userMetricId });
        }
        
        _activeUserMetricId = userMetricId;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setActiveUserMetricId");
        }
    }

    public String getActiveUserMetricId() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getActiveUserMetricId");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getActiveUserMetricId", new Object[] {_activeUserMetricId});
        }

        return _activeUserMetricId;
    }

    public int getDMMode() {
        /* default source mode when no report is targeted */
        int sourceMode = 2;

        WebComponent target = getTargetBean();
        if (target != null && target instanceof ReportBean) {
            try {
                ReportBean rb = (ReportBean)target;
                sourceMode = rb.getReportInstance().getDESourceMode(null);
            } catch (WebBeanException e) {
            } catch (WebObjectsException e) {
            }
        }
        
        return sourceMode;
    }
    
    /**
     * The formula bar's handler with its configured events (handler type 12 of events.xml).
     */
    protected WebEventHandler newDefaultEventHandler() {
        return AppEventHandlerFactory.getInstance().newEventHandler(12);
    }
}
