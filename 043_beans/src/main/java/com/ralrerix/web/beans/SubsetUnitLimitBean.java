package com.ralrerix.web.beans;

/**
 * Edits the limit of one unit (attribute or metric) of a report's working set, as the unit limit
 * editor of a subset report does: the unit is chosen first, then its limit is built with the usual
 * expression events, accepted as a metric qualification (262144019) or expression (262144020) and
 * saved with the synchronize event (262144023).
 */
public interface SubsetUnitLimitBean extends LimitExpressionBean {

    /**
     * Chooses the unit whose limit is edited; the edited expression is then read from its limit.
     */
    public void setUnitId(String unitId);

    public String getUnitId();

    /**
     * The mode of the editor: 1 edits the limit of the unit (an accepted condition replaces it),
     * 2 adds a condition to it.
     */
    public void setEditMode(int editMode);

    public int getEditMode();

    /**
     * Removes the limit of the given unit.
     */
    public void removeLimit(String unitId);
}
