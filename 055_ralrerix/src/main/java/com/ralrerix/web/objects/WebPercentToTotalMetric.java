/*
 * Exposes a metric, a settable axes bit map and two lists of units.
 */
package com.ralrerix.web.objects;

public interface WebPercentToTotalMetric {

    public WebMetric getMetric();

    public int getAxesBitMap();

    public void setAxesBitMap(int val);

    public SimpleList getAxesUnits();

    public SimpleList getUnits();
}
