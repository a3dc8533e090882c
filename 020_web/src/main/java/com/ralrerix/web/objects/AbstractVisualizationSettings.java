package com.ralrerix.web.objects;

/**
 * Common base of the visualization settings of reports, documents and document units.
 */
public abstract class AbstractVisualizationSettings implements WebVisualizationSettings
{
    /**
     * Returns the abbreviation that records these settings on the owning object, or
     * {@code null} when the settings are not recorded in an abbreviation.
     */
    protected String generateAbbreviation()
    {
        return null;
    }
}
