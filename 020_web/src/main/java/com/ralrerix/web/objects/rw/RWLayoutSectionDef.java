package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebVisualizationSettings;

/**
 * One layout of the document. Among the definition's layouts, isCurrent marks the current one.
 * getVisualizationSettings may throw.
 */
public interface RWLayoutSectionDef extends RWSectionDef {
	/**
	 * Tells you if this is current layout
	 */
	public boolean isCurrent();

	/** Returns the visualization settings of the layout */
	public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;

	/** Gets the name of the layout */
	public String getName();

	/** Returns whether this layout has group-bys */
	public boolean hasGroupBys();
}
