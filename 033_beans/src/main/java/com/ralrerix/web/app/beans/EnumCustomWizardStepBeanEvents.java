package com.ralrerix.web.app.beans;

/**
 * Event constants for the custom wizard step beans.
 */
public interface EnumCustomWizardStepBeanEvents extends EnumWizardStepBeanEvents
{

    /**
     * Add all the fields
     */
    public static final int WebEventAddMultipleDataFields            = 54501;

    /**
     * Add all the group bys
     */
    public static final int WebEventAddMultipleGroupBys            = 54512;

    /**
     * Event Argument Key holding the selected datafields list
     */
    public static final int WebEventArgumentDatafieldList           = 54501;

    /**
     * Event Argument Key holding the section key on which we're trying to add
     * the items
     */
    public static final int WebEventArgumentSectionKey           = 54502;

    /**
     * Event Argument Key holding user's vertical position in layout preview
     */
    public static final int WebEventArgumentDataFieldVerticalPos           = 54503;

    /**
     * Event Argument Key holding user's horizontal position in layout preview
     */
    public static final int WebEventArgumentDataFieldHorizontalPos           = 54504;

    /**
     * Event Argument Key holding user's vertical spacing in layout preview
     */
    public static final int WebEventArgumentDataFieldVerticalSpacing = 54505;

    /**
     * Event Argument Key holding user's horizontal spacing in layout preview
     */
    public static final int WebEventArgumentDataFieldHorizontalSpacing            = 54506;

    /**
     * Event Argument Key holding the number of data fields per row in layout preview
     */
    public static final int WebEventArgumentDataFieldPerRow            = 54507;

    /**
     * Event Argument Key holding the group by list
     */
    public static final int WebEventArgumentGroupByList           = 54512;
}
