/*
 * Represents one metric or metric prompt placed on a report template, with its alias, key, width,
 * lock flag, formats, subtotals, thresholds, unit limit and hyperlink data. handleTemplateMetric
 * resets the state and pushes a SAX handler that fills the fields from a template_metric element.
 * buildOis and buildBody write the same state back, using the element names the handler reads.
 * Public setters record their changes in the owner template's delta. The format container is
 * created on first use and merged once with the formats that come from the result set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWUserMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Passes itself as host to its WebFormatContainerImpl, and as owner to its hyperlink and threshold
 * collections.
 */
class WebTemplateMetricImpl implements WebTemplateMetric, WebFormatContainerHost {

    /**
     * Parses a "ul" element into unitLimit. The caller does not keep the new instance, so the
     * handler acts only through the SAXSupport it is given.
     */
    class UlHandler extends AbstractHandler {
        UlHandler(SAXSupport sup, Attributes atts) {
            super(sup);
            // Clears any earlier limit so that a "ul" element without an "exp" child leaves the
            // metric with no limit.
            unitLimit = null;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws SAXException {
            // Depth 1 is a direct child of "ul", and only an "exp" child there starts an
            // expression.
            if (depth == 1 && "exp".equals(localName)) {
                unitLimit = new WebExpressionImpl(factory);
                // The template's prompt instances are attached before handleRoot parses the
                // expression, and only when the template has them.
                if (template.getPromptInstancesImpl() != null) unitLimit.setPromptInstances(template.getPromptInstancesImpl());
                unitLimit.handleRoot(parser, getDependentContainer(), attributes, false);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) {}
    }

	/**
	 * Null after the template-only constructor until setParentCollection is called. getPosition
	 * and the current-element methods dereference it.
	 */
	private WebTemplateMetricsImpl parentCollection;

	/**
	 * Empty after reset and filled by parsing or by the alias setters. setAliasInternally can
	 * store null, and buildBody then writes it as empty text.
	 */
	private String alias;
	
	// Indicate whether or not this alias is dynamic.
	private boolean hasDynamicAlias = false;
	
	// Indicate whether or not the derived metric should be aggregated at the base level.
	private Boolean aggFromBase = null;

	private WebMetricImpl metricObject;

	/**
	 * Starts at -1 after reset. When parsing ends, any key of zero or less is replaced with the
	 * template's next unique key.
	 */
	private int key;

	/**
	 * Mirrors whether the parent collection holds this object as its current element, and is kept
	 * in step by makeCurrentElement and clearCurrentElement.
	 */
	private boolean currentElement = false;

	private WebFormatContainerImpl fmtContainer;
	
	// Whether the format container has already been merged with the result set formats.
	private boolean fmtMerged;

	private WebTemplateMetricSubtotalsImpl subtotalsCollection;

	/**
	 * Holds index strings into the template's subtotals, read from "sb" elements. It stays null
	 * unless an "msbs" element was parsed, and getTemplateSubtotals returns null in that case.
	 */
	private SimpleList subtotalIndices;

	/**
	 * Set when a derived_metric_formula element ends or through setDerived. It gates the formula
	 * methods and chooses which merge getFormatContainer runs.
	 */
	private boolean derived;
	
	WebObjectsFactory factory;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateMetricImpl";
    
    /**
     * Stays -1 unless set or parsed, and is written to XML as is.
     */
    private int width = -1; //width of the column.
    
    private boolean locked; // is template unit locked?

    private WebThresholdsImpl thresholds;
    
    private WebThresholdsMetricImpl alertThresholds;
    
    private WebUnitDataHelper unitDataHelper;
    
    /**
     * Dirty flag read by appendHyperLinksDelta and cleared by it (when asked) or by discardDeltas.
     */
    private boolean hyperLinksChanged;                            
    
    private WebTemplateImpl template;
    
    /**
     * Null when no limit exists. hasUnitLimit also treats an expression with no sub-expressions as
     * no limit.
     */
    private WebExpressionImpl unitLimit;
    
    /**
     * Set either from an object info of prompt type or from a parsed "p" reference.
     */
    private WebPromptImpl prompt;
    
    /**
     * Threshold count from the "cn" attribute. It backs hasThreshold and lets buildBody write a
     * count-only thresholds element when the collection was never built.
     */
    private int thresholdCount = 0;
    
    private boolean isSmartMetric = false;
    private boolean isSmartMetricCalculatedInBase = false;
    
    /**
     * Created only while parsing, when the "mt" element has a non-empty "tinix" attribute.
     */
    private WebTransactableUnitImpl txUnit;
	
	/**
	 * The owner template comes from the collection before reset runs. reset leaves factory,
	 * template and parentCollection untouched.
	 */
	WebTemplateMetricImpl(WebObjectsFactory factory, WebTemplateMetricsImpl ownerCollection) {
	    this.factory = factory;
		this.parentCollection = ownerCollection;
		this.template = parentCollection.getOwnerTemplate();
		reset();
	}
	
    /**
     * Leaves parentCollection null, so the position and current-element methods need
     * setParentCollection first.
     */
    WebTemplateMetricImpl(WebTemplateImpl ownerTemplate) {
        this.template = ownerTemplate;
        this.factory = this.template.factory;
        reset();
    }
	
	/**
	 * Assigns the metric after the delegated constructor, because reset inside it sets
	 * metricObject to null.
	 */
	WebTemplateMetricImpl(WebObjectsFactory factory, WebMetricImpl metricObject, WebTemplateMetricsImpl ownerCollection) {
		this(factory, ownerCollection);
		this.metricObject = metricObject;
	}
	
	/**
	 * An object info of any other type leaves both metricObject and prompt null.
	 */
	WebTemplateMetricImpl(WebObjectsFactory factory, WebObjectInfo objInfo, WebTemplateMetricsImpl ownerCollection) {
		this(factory, ownerCollection);
		// 10: prompt, 4: metric
		if (objInfo.getType() == 10) {
		    prompt = (WebPromptImpl) objInfo;
		} else if (objInfo.getType() == 4) {
		    metricObject = (WebMetricImpl) objInfo;
		}
	}
	
    /**
     * Restores parse-time defaults for alias, key, current flag, subtotals, derived flag and
     * formats. Width, locked, thresholds, prompt, unitLimit and txUnit are left as they are.
     */
    private void reset() {
        metricObject = null;

        alias = "";
        hasDynamicAlias = false;
        aggFromBase = null;
        currentElement = false;
        key = -1;

        subtotalsCollection = null;
        derived = false;

        fmtContainer = null;
        fmtMerged = false;
        // A fresh helper drops any unit data and hyperlinks held before this reset.
        unitDataHelper = new MyUnitDataHelper();
        hyperLinksChanged = false;
    }
	
	public String getAlias() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAlias", "Property value", alias);
		}
		return alias;
	}

	/**
	 * Return true if this alias is dynamic, false otherwise.
	 */
	public boolean hasDynamicAlias() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDynamicAliasFlag", "Property value", hasDynamicAlias);
        }
        return hasDynamicAlias;
    }
	
	/**
	 * Delegates to the parent collection, so the result is this metric's index among its siblings
	 * there.
	 */
	public int getPosition() {
		final String METHODNAME = "getPosition";
		int result = parentCollection.positionOf(this);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, METHODNAME, String.valueOf(result));
		}
		return result;
	}
	
	/**
	 * Set the alias for this metric and indicate whether the alias is dynamic or not.
	 * Note that modifying alias for a metric prompt is not allowed.
	 */
	public void setAlias(String alias, boolean hasDynamicAlias) throws UnsupportedOperationException {
		// The flag is stored before delegating so that setAlias picks the delta kind from the new
		// value. It stays changed even if setAlias returns early or throws.
		this.hasDynamicAlias = hasDynamicAlias;
		setAlias(alias);
	}
	
	/**
	 * Ignores null, empty or unchanged aliases, trims the rest, and records a dynamic-alias or
	 * display-name change in the template delta. The equality test runs before trimming: with
	 * "Revenue" stored, " Revenue " passes the test, is trimmed to "Revenue" and appended to the
	 * delta again. metricObject must be non-null once the delta step is reached.
	 */
	public void setAlias(String alias) throws UnsupportedOperationException {
		final String METHODNAME = "setAlias";
		try {

			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { alias });
			}
			// Modifying alias for a metric prompt is not allowed.
			if (metricObject != null && metricObject.getType() == 10) {
				UnsupportedOperationException uoe = new UnsupportedOperationException(
						"Cannot set the alias of a metric prompt.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", uoe);
				throw uoe;
			}
			if (alias == null || "".equals(alias) || alias.equals(this.alias)) {
				return;
			}
			if (StringUtils.isNotEmpty(alias)) alias = alias.trim();
			this.alias = alias;
			// A dynamic alias is recorded as a dynamic-alias change, and any other alias as a
			// display-name change.
			if (hasDynamicAlias) {
			    template.getTemplateDelta().appendChangeMetricDynamicAliasToDelta(
		                metricObject.getID(), metricObject.getType(), this.alias);
			} else {
			    template.getTemplateDelta().appendChangeUnitDisplayNameToDelta(
		                metricObject.getID(), metricObject.getType(), this.alias);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}
	
	/**
	 * Stores the value with no trim, no validation and no delta entry.
	 */
	void setAliasInternally(String alias) {
	    this.alias = alias;
	}
	
    void setAliasWithCheck(WebObjectInfo objInfo) {
	    // A non-empty working-set alias from the template takes priority. Otherwise the object's
	    // display name is stored without a delta entry.
	    String wsAlias = template.getWSAlias(objInfo);
	    if (!StringUtils.isEmpty(wsAlias)) {
	        setAliasWithCheck(wsAlias);
	    } else {
	        setAliasInternally(objInfo.getDisplayName());
	    }
	}
	
	/**
	 * An alias equal to the template's display name for the object is stored silently, and any
	 * other alias goes through setAlias and is recorded. For example, with display name "Cost",
	 * "Cost" adds no delta and "Unit Cost" adds one. getObjDispName must not return null here.
	 */
	void setAliasWithCheck(String alias) {
	    WebObjectInfo objInfo = metricObject != null ? metricObject : prompt;
        String objDispName = template.getObjDispName(objInfo);
	    if (objDispName.equals(alias)) {
	        setAliasInternally(alias);
	    } else {
	        setAlias(alias);
	    }
	}
	
	/**
	 * Throws for a metric prompt. Otherwise it returns metricObject, which may be null.
	 */
	public WebMetric getMetric() throws UnsupportedOperationException {
		final String METHODNAME = "getMetric";
		WebMetricImpl metric = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}
			// this function is not supported if the underlying object is 
			// a metric prompt. 
			if (metricObject != null && metricObject.getType() == 10) {
				UnsupportedOperationException uoe = new UnsupportedOperationException(
						"Cannot get the metric of a metric prompt.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", uoe);
				throw uoe;
			}
			metric = metricObject;
			return metric;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME, metric);
			}
		}
	}
    
    /**
     * Returns metricObject without the prompt-type check that getMetric applies.
     */
    public WebMetric getMetricImpl() {
        return metricObject;
    }
	
    /**
     * Fills an empty or null alias from the metric's name, so metric must be non-null in that
     * case.
     */
    void setMetric(WebMetric metric) {
        this.metricObject = (WebMetricImpl) metric;
        if (this.alias == null 
                || this.alias.length() == 0) {
            this.alias = metricObject.getName();
        }
    }
    
    /**
     * Returns the object being used - note this is a metric prompt.
     * @return WebObjectInfo for the metric prompt.	 
     */
    public WebObjectInfo getMetricPrompt() throws UnsupportedOperationException {
		// metricObject must be non-null. A regular metric throws, and a metric prompt is returned
		// as the same metricObject.
		WebMetricImpl metric = null;
		final String METHODNAME = "getMetricPrompt";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}
			// this function is not supported if the underlying object is 
			// not a metric prompt. 
			if (metricObject.getType() != 10) {
				UnsupportedOperationException uoe = new UnsupportedOperationException(
						"Cannot get the metric prompt of a WebTemplateMetric object which refers to a regular metric.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", uoe);
				throw uoe;
			}
			metric = metricObject;
			return metric;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME, metric);
			}
		}
    }

    public boolean isCurrentElement() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isCurrentElement", "Property value",
					String.valueOf(currentElement));
		}
        return currentElement;
    }
    
    /**
     * Needs metricObject and parentCollection to be non-null. The previous holder is unmarked
     * before this one is registered, so only the newest holder stays flagged. If the previous
     * holder is this object, its flag is set back to true at the end.
     */
    public void makeCurrentElement() throws UnsupportedOperationException {
		final String METHODNAME = "makeCurrentElement";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}
	        // this function is not supported if the underlying object is
	        // a metric prompt. 
			if (metricObject.getType() == 10) {
				UnsupportedOperationException uoe = new UnsupportedOperationException(
						"Cannot make a metric prompt the current element.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", uoe);
				throw uoe;
			}
			
		    WebTemplateMetricsImpl parentCollection = this.parentCollection;
		    WebTemplateMetricImpl currentElement =
		        (WebTemplateMetricImpl) parentCollection.getCurrentElement();
	
		    // Unmark the current element before marking a new current element.
		    if (currentElement != null) {
		    	currentElement.setCurrentElement(false);
		    }
	
			parentCollection.setCurrentElement(this);
			this.currentElement = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
    }
    
    void setCurrentElement(boolean currentElement) {
        this.currentElement = currentElement;
    }
    
    /**
     * This method sets a particular status as the current status of the template unit
     * that this metric is on and also sets this metric as the current element.
     * 
     * @param status 1 clears the current element; any other value is set as the
     * current element status of the template unit.
     */
    public void makeCurrentElement(int status) throws UnsupportedOperationException {
		// status 1: clear the current element instead.
		if (status == 1) {
			clearCurrentElement();
			return;
		}
		// The unit status is stored before makeCurrentElement runs. If that call then throws for a
		// metric prompt, the status stays set.
		WebTemplateUnitImpl unit = (WebTemplateUnitImpl)parentCollection.getTemplateUnit();
		unit.setCurrentElementStatusInternally(status);
		makeCurrentElement();
    }
    
	/**
	 * Does nothing unless this is flagged, so the parent collection is told to drop it only when
	 * it is the current element.
	 */
	void clearCurrentElement() {
		if (currentElement) {
			currentElement = false;
			parentCollection.clearCurrentElement(this);
		}
	}
    
    void setParentCollection(WebTemplateMetricsImpl parentCollection) {
        this.parentCollection = parentCollection;
    }
    
    WebTemplateMetricsImpl getParentCollection() {
        return parentCollection;
    }
    
    /**
     * Compares underlying objects: the other's metric, or its metric prompt when getMetric throws.
     * It returns false if both getters throw. Two objects with null metrics are equal, and a null
     * on one side only is not.
     */
    public boolean equals(WebTemplateMetric other) {
        if (other == null) {
            return false;
        }
        WebObjectInfo metric = null;
        try {
            metric = other.getMetric();
        } catch (UnsupportedOperationException uoe) {
            try {
                metric = other.getMetricPrompt();
            } catch (UnsupportedOperationException uoe2) {
                return false;
            }
        }
        if (metric == null) {
            if (metricObject == null) {
                return true;
            }
            return false;
        }
        if (metricObject == null) {
            return false;
        }
        return metricObject.equals(metric);
    }

	/**
	 * A non-template-metric argument fails the cast and gives false. A null argument casts to null
	 * and also gives false through equals(WebTemplateMetric).
	 */
	public boolean equals(Object anObject) {
		WebTemplateMetric metric = null;
		try {
			metric = (WebTemplateMetric) anObject;
		} catch (ClassCastException cce) {
			return false;
		}
		return equals(metric);
	}

    /**
     * Uses the metric's hash so that objects equal by metric hash alike. Without a metric it falls
     * back to identity.
     */
    public int hashCode() {
		if (metricObject == null) {
			return super.hashCode();
		} else {
			return metricObject.hashCode();
		}
	}
	
    public int getKey() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getKey", "Property value", String.valueOf(key));
		}
        return key;
    }
    
    void setKey(int key) {
        this.key = key;
    }
    
	/**
	 * Creates the container on first call and merges it once. The derived branch reads the RW data
	 * set's user metrics, and the other branch reads the working set.
	 */
	public WebFormatContainer getFormatContainer() {
		final String METHODNAME = "getFormatContainer";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");
		}
		try {
			// Create the format container associated with this metric if one is not available yet
	    	if (fmtContainer == null) {
	    		fmtContainer = new WebFormatContainerImpl(factory, this);
	    	}
	    	
	    	// The very first time when this method is invoked, try to merge the template format
	    	// of the metric with the format coming from the result set.
	    	if (!fmtMerged) {
	    	    if (isDerived()) {
	    	        mergeDerivedFormats();
	    	    } else {
	    	        mergeFormats();
	    	    }
	    	}
	    	
	        return fmtContainer;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", fmtContainer);
			}
		}
	}
	
	/**
	 * fmtMerged is set first, so the merge is never retried even when it returns early or throws.
	 * It returns without merging when the working set's owner is not an RWDataSetImpl, when there
	 * are no user metrics, or when none matches the metric ID. The template grid format is passed
	 * to mergeFormat on the result-set format. Checked WebObjectsException is rethrown unchecked.
	 */
	private void mergeDerivedFormats() {
	    fmtMerged = true;
	    
	    try {
	        WebWorkingSetImpl workingSet = (WebWorkingSetImpl)
	               	template.getOwnerReportInstance().getWorkingSet();
	        if (!(workingSet.getOwnerInstance() instanceof RWDataSetImpl)) {
	        	return;
	        }
	        RWDataSetImpl rwds = (RWDataSetImpl) workingSet.getOwnerInstance();
	           	
	        if (rwds.getUserMetrics() == null) {
	        	return;
	        }
	        RWUserMetric rwdsFormatContainer = rwds.getUserMetrics().get(metricObject.getID());
	           	
	        if (rwdsFormatContainer == null) {
	        	return;
	        }
	           	
	        // Merge the template metric format with the metric format coming
	        // from the result set.
	        WebFormatImpl resultFormat = (WebFormatImpl)
	            rwdsFormatContainer.getFormat();

	        WebFormatImpl templateFormat = (WebFormatImpl)
	            fmtContainer.getGridFormat();

	        resultFormat.mergeFormat(templateFormat);
	        
	    } catch (WebObjectsException wex) {
	        throw new MSTRUncheckedException(wex);
	    }    
	}
	
	/**
	 * As in the derived case, fmtMerged is set first so the merge runs at most once. It merges
	 * only when the working set contains the metric and its info carries a format container. The
	 * header formats are merged before the grid formats.
	 */
	private void mergeFormats() {
	    fmtMerged = true;            
	       
	    try {
	        
	        WebWorkingSetImpl workingSet = (WebWorkingSetImpl)
	                template.getOwnerReportInstance().getWorkingSet();
	                
	        if (workingSet.contains(metricObject)) {
	            
	            WebWorkingSetInfo workingSetInfo = workingSet.getWorkingSetInfo(metricObject);            
	            if (workingSetInfo.hasFmtContainer()) {
	                
	                WebFormatContainer fmtContainerFromResultset = workingSetInfo.getFmtContainer();                        
		            
		            // Merge the template metric format with the metric format coming
		            // from the result set.
		            WebFormatImpl resultHdrFormat = (WebFormatImpl)
		                fmtContainerFromResultset.getHeaderFormat();

		            WebFormatImpl templateHdrFormat = (WebFormatImpl)
		                fmtContainer.getHeaderFormat();
		                
		            resultHdrFormat.mergeFormat(templateHdrFormat);      
	                
		            WebFormatImpl resultFormat = (WebFormatImpl)
		                fmtContainerFromResultset.getGridFormat();

		            WebFormatImpl templateFormat = (WebFormatImpl)
		                fmtContainer.getGridFormat();

		            resultFormat.mergeFormat(templateFormat);
	                
	            }
	        }
	        
	    } catch (WebObjectsException wex) {
	        throw new MSTRUncheckedException(wex);
	    }    	    
	}
	
	WebTemplateImpl getOwnerTemplate() {
		return template;
	}

    /**
     * Created on first request, or already built while parsing a "subtotals" element.
     */
    public WebTemplateMetricSubtotals getSubtotals() {
		final String METHODNAME = "getSubtotals";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY");
		}
		try {
			if (subtotalsCollection == null) {
				subtotalsCollection = new WebTemplateMetricSubtotalsImpl(factory, template, this);
			}
			return subtotalsCollection;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", subtotalsCollection);
			}
		}
	}
	
	public boolean isDerived() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isDerived", "Property value",
					String.valueOf(derived));
		}
		return derived;
	}
	
	void setDerived(boolean derived) {
		this.derived = derived;
	}
	
	public void setFormula(String formula) throws UnsupportedOperationException {
		this.setFormula(formula, null);
	}
	
	/**
	 * Allowed only for derived metrics. It updates the metric's formula, then records the change
	 * with null for the two middle delta arguments and the given aggregation flag, which may be
	 * null.
	 */
	public void setFormula(String formula, Boolean aggFromBase)
			throws UnsupportedOperationException {
		final String METHODNAME = "setFormula";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { formula });
			}
			if (!derived) {
				UnsupportedOperationException exception = new UnsupportedOperationException(
						"Cannot change the formula of a metric which is not derived");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", exception);
				throw exception;
			} else {
				metricObject.setFormula(formula);
				getOwnerTemplate().getTemplateDelta()
						.appendUpdateDerivedMetricToDelta(
								metricObject.getID(), formula, null, null,
								aggFromBase);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}
	
	/**
	 * Same guard and order as the Boolean overload, but it forwards the integer aggregation and
	 * subtotal settings and the raw, PT and format-type values to the delta.
	 */
	public void setFormula(String formula, int aggFromBase, int subtotalFromBase, Boolean isRaw, boolean isPT, String formatType)
			throws UnsupportedOperationException {
		final String METHODNAME = "setFormula";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { formula });
			}
			if (!derived) {
				UnsupportedOperationException exception = new UnsupportedOperationException(
						"Cannot change the formula of a metric which is not derived");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", exception);
				throw exception;
			} else {
				metricObject.setFormula(formula);
				getOwnerTemplate().getTemplateDelta()
						.appendUpdateDerivedMetricToDelta(
								metricObject.getID(), formula, aggFromBase,
								subtotalFromBase, isRaw, isPT, formatType);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}
	
    /**
     * Allowed only for derived metrics. With FINE logging the formula is read a second time for
     * the exit log, even when the guard has thrown.
     */
    public String getFormula() throws UnsupportedOperationException {
		final String METHODNAME = "getFormula";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}
			if (!derived) {
				UnsupportedOperationException exception = new UnsupportedOperationException(
						"Cannot get the formula of a metric which is not derived");
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", exception);
				throw exception;
			} else {
				return metricObject.getFormula();
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME, metricObject.getFormula());
			}
		}
	}
    
    /**
     * Only stores the value, with no delta entry. buildBody writes it in the "width" element.
     */
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getWidth() {
        return this.width;
    }

    public WebHyperLinks getHyperLinks() throws WebObjectsException {
        return unitDataHelper.getHyperLinksImpl();
    }
    
    /**
     * Builds a link bound to this metric's hyperlink collection, which is fetched or created
     * through the unit data helper.
     */
    public WebHyperLink newHyperLink() throws WebObjectsException { 
		WebHyperLinks hLinks = getHyperLinks();
		return new WebHyperLinkImpl((WebHyperLinksImpl)hLinks);
    }
    
    /**
     * Reads the children of a template_metric element: depth 1 holds direct children and depth 2
     * holds "sb" entries. The formula is held in a field until the root ends at depth 0, when
     * metricObject has been resolved.
     */
    private class TemplateMetricHandler extends AbstractHandler {
        private String formula;

        TemplateMetricHandler(SAXSupport parser) {
            super(parser);
        }
        
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("mt".equals(localName)) {
                    // The metric is resolved by its "rfd" reference in the template's dependent
                    // container.
                    metricObject = (WebMetricImpl) getDependentContainer().getDependent(attributes.getValue("rfd"));
                    if (StringUtils.isNotEmpty(attributes.getValue("tinix"))) {
                        txUnit = new WebTransactableUnitImpl(WebTemplateMetricImpl.this);
                        txUnit.handle(parser, localName, attributes, getDependentContainer());
                    }
                    isSmartMetric = attributes.getBoolValue("is", false);
                    // A Smart Metric calculated in the base report is marked by the "iscb"
                    // attribute, false when absent.
                    isSmartMetricCalculatedInBase = attributes.getBoolValue("iscb", false);
                } else if ("ul".equals(localName)) {
                    // The unit-limit handler is created for its effect on the parser and is not
                    // stored.
                    new UlHandler(parser, attributes);                    
                } else if ("subtotals".equals(localName)) {
					// Create and parse subtotal information if it exists
					subtotalsCollection = new WebTemplateMetricSubtotalsImpl(factory, template, WebTemplateMetricImpl.this);
					subtotalsCollection.handleSubtotals(parser);
				} else if ("msbs".equals(localName)) { 
					// Each "sb" element met later at depth 2 adds its "ix" string to this list.
					subtotalIndices = new SimpleListImpl();
				} else if ("header_format".equals(localName) || "grid_format".equals(localName)) {
					// Create and parse formatting information if it exists
					if (fmtContainer == null) {
						fmtContainer = new WebFormatContainerImpl(factory, WebTemplateMetricImpl.this);
					}
					fmtContainer.handleFmt(parser, localName, attributes);
				} else if ("thresholds".equals(localName)) {
				    // The count is kept even though the full collection is parsed by the pushed
				    // handler. buildBody falls back to it when no collection exists.
				    thresholdCount = attributes.getIntValue("cn", 0);
				    getThresholdsImpl().pushThresholdsHandler(parser);
				} else if ("p".equals(localName)) {
				    prompt = (WebPromptImpl) getDependentContainer().getDependent(attributes.getValue("rfd"));
				} else if ("derived_metric_formula".equals(localName)) {
				    aggFromBase = attributes.getBoolValue("afb");
				}
            }
			// The message for subtotal indicies is in the form of
			// <sb ix=''>
            if (depth == 2) {
             	if ("sb".equals(localName)) {
             		if (subtotalIndices != null) {
             			subtotalIndices.add(attributes.getStrValue("ix"));
             		}
             	}
            }
        }
        
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 1) {
                // An alias element is skipped once unit_alias_parameter has set the dynamic flag,
                // and unit_alias_parameter always overwrites the alias. So the dynamic alias wins
                // whichever of the two comes first.
                if ("alias".equals(localName) && !hasDynamicAlias) {
					alias = getText();
				} else if ("unit_alias_parameter".equals(localName)) {
				    alias = getText();
				    hasDynamicAlias = true;
				} else if ("key".equals(localName)) {
					// Non-numeric text throws NumberFormatException out of the handler.
					key = Integer.parseInt(getText());
				} else if ("derived_metric_formula".equals(localName)) {
				    formula = getText();
				    derived = true;
				} else if ("width".equals(localName)) {
				    width = Integer.parseInt(getText());
				} else if ("is_locked".equals(localName)){
                    locked = WebUtils.convertStringToBoolean(getText());
                } else if ("hl_changed".equals(localName)) {
                    hyperLinksChanged = WebUtils.convertStringToBoolean(getText());
                }
            } else if (depth == 0) {
    			// NOTE: We set the formula in the end so that we have a chance to make
    			// sure metricObject is not null.
    			if (derived) {
    				metricObject.setFormula(formula);
    			}
    			// assign a unique key if no valid key was read
    			if (key <= 0) {
    				// For example, reset leaves -1 when no "key" element was read, and the
    				// template then supplies a fresh key.
    				key = template.getNextUniqueKey();
    			}
    		}
        }
        
    }
    
    WebObjectInfoImpl getDependentContainer() {
        return template.getDependentContainer();
    }

	/**
	 * Adds the metric and prompt references to the template's dependent container, then the state
	 * of each part that exists: non-empty subtotals, transactable state, formats, thresholds,
	 * alerts and the limit.
	 */
	void buildOis(WebXMLBuilder xmlDoc) {
		template.getDependentContainer().addDependent(xmlDoc, metricObject);
		template.getDependentContainer().addDependent(xmlDoc, prompt);
	    
		if (subtotalsCollection != null && !subtotalsCollection.isEmpty()) {
			subtotalsCollection.buildOis(xmlDoc);
		}
		if (txUnit != null) {
		    txUnit.buildStateOis(xmlDoc, getDependentContainer(), 2);
		}
        if (fmtContainer != null) {
			fmtContainer.buildOis(xmlDoc);
        }
        if (thresholds != null) {
            thresholds.buildOis(xmlDoc, template.getDependentContainer());
        }
        if (alertThresholds != null) {
            alertThresholds.buildOis(xmlDoc, template.getDependentContainer());
        }
        if (unitLimit != null) {
            unitLimit.buildOis(xmlDoc, template.getDependentContainer());
        }
	}

	/**
	 * Writes the element names TemplateMetricHandler reads, so the output can be parsed back into
	 * the same state. The alias is always written. A dynamic alias is also repeated in
	 * unit_alias_parameter, which takes precedence on reparse.
	 */
	void buildBody(WebXMLBuilder xmlDoc) {
		xmlDoc.addChild("template_metric");
        unitDataHelper.buildXML(xmlDoc);
		if (metricObject != null) {
			xmlDoc.addChild("mt");
			xmlDoc.addAttribute("rfd", metricObject.idAttr);
			xmlDoc.addAttribute("fmu", metricObject.getFormula());
			xmlDoc.addAttribute("cnd", metricObject.getConditionality());
			if (isSmartMetric) xmlDoc.addAttribute("is", 1);
			// A column index of -1 means there is no transactable column, so no state is written.
			if (txUnit != null && txUnit.getColumnIndex() != -1) {
	            txUnit.buildStateBody(xmlDoc, getDependentContainer(), 2);
			}
			xmlDoc.closeElement();
		}
		if (prompt != null) {
		    prompt.buildObjectNode(xmlDoc);
		}
        xmlDoc.addChild("alias");
        xmlDoc.addText(alias == null ? "" : alias);
        xmlDoc.closeElement();
        if (hasDynamicAlias) {
            xmlDoc.addChild("unit_alias_parameter");
            xmlDoc.addText(alias);
            xmlDoc.closeElement();
        }

		if (derived) {
	        xmlDoc.addChild("derived_metric_formula");
	        xmlDoc.addText(metricObject.getFormula());
	        xmlDoc.closeElement();
        }
		if (locked) {
		    xmlDoc.addChild("is_locked");
		    xmlDoc.addText("1");
		    xmlDoc.closeElement();
		}
        if (hyperLinksChanged) {
            xmlDoc.addChild("hl_changed");
            xmlDoc.addText("1");
            xmlDoc.closeElement();
        }
        // The key is always written. A value of zero or less would be replaced with a fresh key
        // when parsed again.
        xmlDoc.addChild("key");
        xmlDoc.addText(String.valueOf(key));
        xmlDoc.closeElement();
        xmlDoc.addChild("width");
        xmlDoc.addText(String.valueOf(width));
        xmlDoc.closeElement();
        if (fmtContainer != null) {
			fmtContainer.buildXMLBody(xmlDoc);
        }
        if (subtotalsCollection != null && !subtotalsCollection.isEmpty()) {
        	subtotalsCollection.buildXMLBody(xmlDoc);
        }
        // A built collection is written in full, with alert thresholds nested inside it. Otherwise
        // a count-only element keeps hasThreshold true after a round trip.
        if (thresholds != null) {
            thresholds.buildOpenBody(xmlDoc);
            thresholds.buildThresholdCollection(xmlDoc, false);
            if (alertThresholds != null) {
                alertThresholds.buildThresholdCollection(xmlDoc, false);
            }
            thresholds.buildCloseBody(xmlDoc);
        } else if (thresholdCount > 0) {
            xmlDoc.addChild("thresholds");
            xmlDoc.addAttribute("cn", thresholdCount);
            xmlDoc.closeElement();
        }

        if (unitLimit != null) {
            xmlDoc.addChild("ul");
            unitLimit.buildXMLBody(xmlDoc, true);
            xmlDoc.closeElement();
        }
        
        xmlDoc.closeElements("template_metric", true);
	}
	
	public void propogateChange(int id, boolean ad, String type1, String type2, String type3) {
	}

	/**
	 * The metric comes from getMetric, so a metric prompt throws here. The type is sent as a
	 * string.
	 */
	public void appendFormatDelta(String fontName, String fontSize, String fontStyle,
			String fontColor, String background, String h_align, String v_align,
			String numberFormatCategory, boolean applyToAll) {
		template.getTemplateDelta().appendFormatUnitToDelta(
                this.getMetric().getID(), String.valueOf(this.getMetric().getType()), fontName, fontSize,
                fontStyle, fontColor, background, h_align, v_align,
                numberFormatCategory, applyToAll);
	}

    /**
     * Asking to set a subtotal format throws. Asking only to check returns false.
     */
    public boolean checkSubtotalFormatSupport(boolean set) throws UnsupportedOperationException {
        if (set) {
            UnsupportedOperationException uoe = 
                new UnsupportedOperationException("Subtotal Format is not supported by the Template Metric");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkSubtotalFormatSupport", "EXCEPTION", uoe);
            throw uoe;
        }
        return false;
    }
    
    /**
     * True when the alias differs from the metric's name. metricObject must be non-null.
     */
    boolean hasAlias() {
        return StringUtils.isNotEqual(alias, this.metricObject.getName());
    }
    
    public boolean isLocked() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isLocked", "Property value",
					String.valueOf(locked));
		}
		return locked;
    }
    
    void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    /**
     * @see com.ralrerix.web.objects.WebTemplateMetric#setShowThresholds(boolean)
     */
    public void setShowThresholds(boolean showThresholds) {
        // Only a delta entry is recorded, and no local state changes.
        template.getTemplateDelta().appendShowThresholds(showThresholds, metricObject.getID());
    }

    public WebThresholds getThresholds() {
        return getThresholdsImpl();
    }
    
    public WebThresholds getAlerts() {
        return getAlertsImpl();
    }
        
    /**
     * Created on first request as a delivery-thresholds subtype. buildBody writes it only when the
     * regular thresholds exist.
     */
    WebThresholdsMetricImpl getAlertsImpl() {
        if (alertThresholds == null) {
            alertThresholds = new WebDeliveryThresholdsMetricImpl(factory, this);
        }
        return alertThresholds;
    }
    
    private WebThresholdsImpl getThresholdsImpl() {
        if (thresholds == null) {
            thresholds = new WebThresholdsMetricImpl(factory, this);
        }
        return thresholds;
    }
    
    /**
     * reset runs first because it replaces unitDataHelper. The element's attributes must then go
     * to the new helper before the child handler is pushed.
     */
    void handleTemplateMetric(SAXSupport parser, AttributesXt atts) throws SAXException {
        reset();
        unitDataHelper.handle(atts);
        new TemplateMetricHandler(parser);
    }
    
	/**
	 * Each stored index string is parsed and looked up in the template's subtotals. For example,
	 * indices "0" and "2" give the template's subtotals 0 and 2 in that order. Non-numeric text
	 * throws NumberFormatException.
	 */
	public Enumeration getTemplateSubtotals() {
		ArrayList subtotalList = null;
		final String METHODNAME = "getTemplateSubtotals";
		Enumeration result = null;
		if (subtotalIndices == null) {
			return result; // Value is null
		}
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}
			subtotalList = new ArrayList();
 			for (int i=0; i<subtotalIndices.size(); i++) {
				int index = Integer.parseInt((String) subtotalIndices.item(i));
				subtotalList.add(template.getSubtotals().get(index));
			}
			result = Collections.enumeration(subtotalList);
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME, result);
			}
		}
	}
	
	public String getName() {
	    return getAlias();
	}
	
	/**
	 * The key is the identifier, so key 7 gives "7".
	 */
	public String getID() {
	    return String.valueOf(key);
	}
	
	/**
	 * Always -1, while getObjectType reports the underlying metric's type.
	 */
	public int getType() {
	    return -1;
	}

	public int getObjectType() {
	    return (metricObject == null) ? -1 : metricObject.getType();
	}
   
    /**
     * Goes through getFormatContainer, so the first call also triggers the one-time format merge.
     */
    public WebFormat getFormat() {
        return getFormatContainer().getGridFormat();
    }

    /**
     * This method is called whenever the 
     * hyper links collection changes on the column
     *
     */
    void onHyperLinksChange() {
       // Notifies the template unit of the template's metrics collection, not of parentCollection.
       this.hyperLinksChanged = true;
       ((WebTemplateUnitImpl)template.getTemplateMetrics().getTemplateUnit()).onHyperLinksChange();
    }
    
    /**
     * This method appends the hyper links delta to the command document
     * @param xmlDoc
     * @return Whether there are any hyper links changes
     */
    boolean appendHyperLinksDelta(WebXMLBuilder xmlDoc, boolean reset) {
        // Writes one report_manipulation element carrying this metric's unit data XML, only when
        // hyperlinks changed. When reset is true the dirty flag is cleared, so the same change is
        // not sent again. getMetric is used for the ID, so a metric prompt throws.
        if (hyperLinksChanged) {
            xmlDoc.addChild("report_manipulation");
            xmlDoc.addValueTag("report_manipulation_method", 81);
            xmlDoc.addValueTag("unit_id", this.getMetric().getID());
            xmlDoc.addValueTag("unit_type", 4);
            xmlDoc.addValueTag("unit_data", unitDataHelper.getUdXML());
            xmlDoc.closeElement();
            if (reset) {
                this.hyperLinksChanged = false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Supplies the unit data helper with a hyperlink collection owned by this metric.
     */
    private class MyUnitDataHelper extends WebUnitDataHelper {

        WebHyperLinksImpl createHyperLink() {
            return new WebHyperLinksImpl(WebTemplateMetricImpl.this);
        }
        
    }
    
    void discardDeltas() {
        // Clears only the hyperlink dirty flag. Other changes already sit in the template delta.
        this.hyperLinksChanged = false;
    }

    /**
     * @see com.ralrerix.web.objects.WebElementSource#initElementSource(com.ralrerix.web.objects.WebAttribute, com.ralrerix.web.objects.WebElementSource)
     * 
     * Delegates to the owner report instance.
     */
    public void initElementSource(WebAttribute arg1, WebElementSource arg2) {
        // A checked failure from the report instance is logged at WARNING and not rethrown, so the
        // caller gets no error.
        try {
            template.getOwnerReportInstance().initElementSource(arg1, arg2);
        } catch (MSTRCheckedException mex) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "initElementSource", 
                    "(" + mex.getErrorCode() + ") " + "Error obtaining report results: " + mex.getMessage());
        }
    }
    
    /**
     * May return null. hasUnitLimit also rejects an empty expression.
     */
    public WebExpression getUnitLimit()
    {
        return unitLimit;
    }
    
    public WebExpression getOrCreateUnitLimit()
    {
        // A limit created here adds no delta entry and does not rebuild the prompt cache. Only
        // setUnitLimit does both.
        if (unitLimit == null) {
            unitLimit = new WebExpressionImpl(factory);
        }
        return unitLimit;
    }
    
    public void setUnitLimit(WebExpression limit)
    {
        // limit must be non-null, since containsPrompts is called on it. The prompt cache is
        // rebuilt when it already exists or when the new limit has prompts, and the delta records
        // the addition last.
        unitLimit = (WebExpressionImpl) limit;
        
        // re-build the cached prompt instances collection after adding limit.
        if (template.getPromptInstancesImpl() != null || unitLimit.containsPrompts()) {
            template.rebuildPromptInstancesCollection();
        }
        
        template.getTemplateDelta().appendAddLimit(metricObject, unitLimit);
    }
    
    /**
     * As setUnitLimit(WebExpression) when recordDelta is set; otherwise the limit is set on the
     * template only and no delta entry records it, for a caller that sends the limit itself.
     */
    void setUnitLimit(WebExpression limit, boolean recordDelta)
    {
        if (recordDelta) {
            setUnitLimit(limit);
            return;
        }
        // Same assignment and cache rebuild as the recording overload, without the delta entry.
        unitLimit = (WebExpressionImpl) limit;
        if (template.getPromptInstancesImpl() != null || unitLimit.containsPrompts()) {
            template.rebuildPromptInstancesCollection();
        }
    }

    public void removeUnitLimit()
    {
        // Does nothing when no limit is set. Otherwise the cache is rebuilt only if one exists,
        // and the removal is recorded.
        if (null != unitLimit) {
            unitLimit = null;
            // re-build the cached prompt instances collection after removing limit.
            if (template.getPromptInstancesImpl() != null) {
                template.rebuildPromptInstancesCollection();
            }
            template.getTemplateDelta().appendRemoveLimit(metricObject);
        }
    }
    
    public boolean hasUnitLimit()
    {
        return null != unitLimit && unitLimit.getSubExpressionCount() > 0;
    }

    public WebPrompt getPrompt() {
        return prompt;
    }
    
    public boolean hasThreshold() {
        return thresholdCount > 0;
    }
    
    public WebTransactableUnit getTransactableUnit() {
        // Without a parsed unit, each call returns a new instance that is not stored in txUnit.
        return txUnit == null ? new WebTransactableUnitImpl(this) : txUnit;
    }
    
    public boolean isSmartMetric() {
        return isSmartMetric;
    }

    public boolean isSmartMetricCalculatedInBase() {
        return isSmartMetricCalculatedInBase;
    }

    public String getTemplateUnitPropertyValue(String propertySetName, String propertyName) throws WebObjectsException {
        // The properties are those of the metric object, read from its property sets.
        WebPropertyGroup group = metricObject != null ? metricObject.getPropertySets() : null;
        // Returns null as soon as the property group, the named set or the named property is
        // missing.
        WebPropertySet set = group != null ? group.getItemByName(propertySetName) : null;
        WebProperty property = set != null ? set.getItemByName(propertyName) : null;
        return property != null ? property.getValue() : null;
    }
    

    /**
     * @see com.ralrerix.web.objects.WebTemplateMetric#setAggFromBase(java.lang.Boolean)
     */
    public void setAggFromBase(Boolean aggFromBase) {
        // Only stores the flag, with no delta entry. Parsing sets it from the "afb" attribute.
        this.aggFromBase = aggFromBase;
    }
    
    public Boolean isAggFromBase() {
        return this.aggFromBase;
    }

}
