package com.ralrerix.web.objects;

/**
 * Formatting of the filter details panel of a document or of one of its fields. Each setting is
 * read as an int: -1 when not set (the default applies), 0 off, 1 on, and for some settings
 * further values (2, ...) naming other choices.
 */
public interface FilterDetailsFormatting {

    public int showAttrNameForInList();

    public int showAttrNameForElementPrompts();

    public int newlineAttrName();

    public int newlineBetweenElements();

    public int trimElements();

    public int operatorDisplay();

    public int includeFormNamesInAQConditions();

    public int parenthesesAroundConditions();

    public int newlineBetweenConditions();

    public int logicalOperatorBetweenConditions();

    public int expandShortcutFilters();

    public int delimitersAroundMetadataObjectNames();

    /**
     * Sets one setting, named by its editor key ("san", "sanep", "caan", "cbe", "te", "unso",
     * "iafn", "pacs", "cbc", "lobc", "escf" or "daon"), from its value as a string.
     */
    public void set(String key, String value);
}
