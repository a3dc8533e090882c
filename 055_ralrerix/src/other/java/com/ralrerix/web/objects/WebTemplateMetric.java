package com.ralrerix.web.objects;

/**
 * A template metric defines the properties and display of a single metric or metric prompt used in a metrics collection within a template.
 * A template metric or a prompt can have a user-defined alias.
 * 
 * @see WebTemplateMetrics
 * 
 */
public interface WebTemplateMetric {
	    
		/**
		 * Returns the display alias of the metric.
		 * 
		 * @return the display alias of the metric.
		 */
		public String getAlias();
		
		/**
		 * Sets a new alias for this metric displayed to the user by the report or an analytical document.
		 * 
		 * @param alias The new metric name or alias to be set.
		 * 
		 * @exception UnsupportedOperationException If this WebTemplateMetric is a prompt.
		 */
		public void setAlias(String alias)  throws UnsupportedOperationException;
		
		/**
		 * Returns the 1-based position of this template metric in the template metrics collection.
		 * 
		 * @return 1-based position of this template metric in the template metrics collection.
		 */
		public int getPosition();
		
		/** 
		 * Returns the WebMetric associated with this template metric.
		 * 
		 * @return the WebMetric associated with this template metric.
		 * 
		 * @exception UnsupportedOperationException If this WebTemplateMetric is a prompt.
		 */		
		public WebMetric getMetric() throws UnsupportedOperationException;
			
		
		/** 
		 * Returns the WebObjectInfo representing the metric prompt associated with this WebTemplateMetric.
		 * 
		 * @return the WebObjectInfo representing the metric prompt associated with this WebTemplateMetric.
		 * 
		 * @throws UnsupportedOperationException If this WebTemplateMetric is not a prompt.
		 */
		public WebObjectInfo getMetricPrompt() throws UnsupportedOperationException;
		
		/**
		 * 
		 * @return The key of the WebTemplateUnit which exposes this WebTemplateMetric
		 */
		public int getKey();
		
		/**
		 * Whether the template metric in the collection is the current element or not.
		 * 
		 * @return True if the current element is this template metric, False otherwise.
		 */
		public boolean isCurrentElement();
		
		/**
		 * Sets the current element for the parent WebTemplateMetrics.
		 * 
		 * @exception UnsupportedOperationException If this WebTemplateMetric is a prompt.
		 */
		public void makeCurrentElement() throws UnsupportedOperationException;
		
		/**
		 * Sets the current element for the parent WebTemplateMetrics and its state.
		 * 
		 * @param state takes the values ElemBrowse.ELEM_ALL, ElemBrowse.ELEM_SELECT or ElemBrowse.ELEM_ONLY.  
		 * ELEM_ALL sets the current element to be all metrics, ELEM_SELECT to be this one only,
		 * and ELEM_ONLY to be all metrics except this one.
		 * 
		 * @exception UnsupportedOperationException If this WebTemplateMetric is a prompt.
		 */
		public void makeCurrentElement(int state) throws UnsupportedOperationException;
		
		/**
		 * Whether this WebTemplateMetric is a derived metric
		 * 
		 * @return True if this WebTemplateMetric is derived
		 */
		public boolean isDerived();
		
		/**
		 * Returns the formula for this WebTemplateMetric
		 * 
		 * @return the formula for this WebTemplateMetric
		 * @throws UnsupportedOperationException If the metric is not derived
		 */
		public String getFormula() throws UnsupportedOperationException;
		
		/**
		 * Sets the formula for this WebTemplateMetric
		 * 
		 * @param formula - new formula value
		 *
		 * @throws UnsupportedOperationException - If the metric is not derived.
		 */
		public void setFormula(String formula) throws UnsupportedOperationException;
		
		/**
		 * Returns the format container collection for the template metric.
		 * 
		 * @return The WebFormatContainer object.
		 *
		 * @throws UnsupportedOperationException
		 */
		public WebFormatContainer getFormatContainer() throws UnsupportedOperationException;
		
		
		/**
		 * Returns the object representing the subtotal settings of the template metric.
		 * 
		 * @return The subtotal definitions for the metric.
		 *
		 * @exception UnsupportedOperationException
		 * 
		 * @see WebTemplateMetricSubtotals
		 */
		public WebTemplateMetricSubtotals getSubtotals() throws UnsupportedOperationException;		

}
