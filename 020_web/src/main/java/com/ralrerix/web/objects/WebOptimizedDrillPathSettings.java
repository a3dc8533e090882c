/*
 * Declares the settings for drill-path optimization: a minimum importance set together with
 * whether template drill paths are included, a call that leaves drill paths out of the XML, and
 * desired and within flags.
 */
package com.ralrerix.web.objects;

public interface WebOptimizedDrillPathSettings {

    /**
     * One call sets both the importance and the template choice, which are read back separately.
     */
    public void setMinImportance(int value, boolean includeTemplates);

    public int getMinImportance();

    public boolean isIncludeTemplateDrillPathsSet();

    public void excludeDrillPathsInXML();

    public boolean isDrillPathsOptimizationSet();

    public void setDesired(boolean response);

    public boolean getDesired();

    public void setWithin(boolean response);

    public boolean getWithin();
}
