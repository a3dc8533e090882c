/*
 * Wraps a metric chosen for a percent-to-total calculation on a view, together with the units and
 * axes bitmap that configure it. Construction checks that the metric exists either among the
 * template's metrics or in the view's working set. It remembers which one it found so that getName
 * and getID can read from it. The unit lists are created on first request and tied to the view's
 * template, and the axes bitmap stays at zero until it is set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebPercentToTotalMetricImpl implements WebPercentToTotalMetric{ 
	
	private static final String CLASSNAME = WebPercentToTotalMetricImpl.class
											.getName();
	
	/**
	 * The metric as passed in, returned unchanged by getMetric.
	 */
	private WebMetric metric;
	private TemplateObjectsList axesUnits;
	private TemplateObjectsList units;
	/**
	 * Bitmap value stored and returned as given, without any check of its bits.
	 */
	private int axesBitMap;
	/**
	 * Set when the template's metrics contain the metric; otherwise the working-set entry is
	 * looked up instead.
	 */
	private WebTemplateMetric templateMetric;
	private WebObjectInfoImpl workingSetObject;
	private WebTemplate template;
	
	WebPercentToTotalMetricImpl(WebObjectsFactory factory, WebMetric metric, WebViewInstanceImpl viewInstance)
	throws IllegalArgumentException,WebObjectsException {
		this.metric = metric;
		this.workingSetObject = null;
		this.templateMetric = null;
		this.template = null;
		
		// Must run before any getter is used, because it fills template, templateMetric and
		// workingSetObject; if it throws, no object is created.
		validateMetric(this.metric, viewInstance);
		this.axesUnits = null;
		this.units = null;
		this.axesBitMap = 0;
	}
	
	
	
	String getName() {
		// Prefers the template entry and uses the working-set entry only when the metric was not
		// found on the template.
		if(this.templateMetric != null)
		{
			return templateMetric.getMetric().getName();
		}
		else
		{
			return workingSetObject.getName();
		}
		
	}
	
	String getID() {
		if(this.templateMetric != null)
		{
			return templateMetric.getMetric().getID();
		}
		else
		{
			return workingSetObject.getID();
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPercentToTotalMetric#getMetric()
	 */
	public WebMetric getMetric() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMetric",
                    "Property value", metric);
        }
		return this.metric;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPercentToTotalMetric#getAxesBitMap()
	 */
	public int getAxesBitMap() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAxesBitMap",
                    "Property value", String.valueOf(this.axesBitMap));
        }
		return this.axesBitMap;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPercentToTotalMetric#setAxesBitMap(int)
	 */
	public void setAxesBitMap(int newVal) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAxesBitMap",
                    "Property value", String.valueOf(newVal));
        } 
		this.axesBitMap = newVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPercentToTotalMetric#getAxesUnits()
	 */
	public SimpleList getAxesUnits() {
		// Created on the first call and reused afterwards, bound to the template captured during
		// validation.
		if(this.axesUnits== null) {
			this.axesUnits = new TemplateObjectsList(template);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAxesUnits",
                    "Property value", axesUnits);
        }
		
		return this.axesUnits;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebPercentToTotalMetric#getUnits()
	 */
	public SimpleList getUnits() {
		// Created on first use in the same way as getAxesUnits, but kept as a separate list.
		if(this.units==null) {
			this.units = new TemplateObjectsList(template);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.logp(Level.FINE, CLASSNAME, "getUnits",
                    "Property value", units);
       }
		return this.units;
	}
	
	private void validateMetric(WebMetric metricToValidate, WebViewInstanceImpl viewInstance ) 
	throws IllegalArgumentException,WebObjectsException
	{
		
		if(metricToValidate != null)
		{
			// The template is taken from the view before the containment check, so it is set in
			// both branches.
			template = viewInstance.getTemplate();
			WebTemplateMetrics templateMetricsObj = template.getTemplateMetrics();
			
			if(templateMetricsObj.contains(metricToValidate))
			{
				// Converts the metric to its key and then fetches the template entry by that key.
				this.templateMetric = templateMetricsObj.getItemByKey(templateMetricsObj.keyOf(metricToValidate));
			}			
			else 
			{
				// Casts to the concrete working set type to look up the metric; a null result
				// means the metric is missing from both places.
				this.workingSetObject = ((WebWorkingSetImpl)viewInstance.getWorkingSet()).getObjectInfoInWorkingSet(metricToValidate);
				if(this.workingSetObject == null)
				{
					IllegalArgumentException exp = new IllegalArgumentException(
							"The metric does not exist in neither the template nor the working set.");
					// Logs at SEVERE before throwing, so the rejection is recorded even if the
					// caller handles the exception.
					Log.logger.logp(Level.SEVERE, CLASSNAME,
		                    "validateMetric", "EXCEPTION", exp);
					throw exp;
			    }	 
		    }
		}
		else
		{
			IllegalArgumentException exp = new IllegalArgumentException(
					"The metric cannot be null.");
			Log.logger.logp(Level.SEVERE, CLASSNAME,
                    "validateMetric", "EXCEPTION", exp);
			throw exp;

		}
	}
	

}
