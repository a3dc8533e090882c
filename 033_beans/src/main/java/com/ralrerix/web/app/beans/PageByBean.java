/*
 * Interface for a page-by element exposing its units, fake units, view mode and edit/validity
 * checks.
 */
package com.ralrerix.web.app.beans;

import java.util.Enumeration;

public interface PageByBean extends ReportFrameElement {
    Enumeration getUnits();
    Enumeration getFakedUnits();
    int getViewMode();
    boolean canEdit();
    boolean hasActiveUnits();
    public boolean hasInvalidUnits();
}
