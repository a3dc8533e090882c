package com.ralrerix.web.objects;

public interface WebChangeJournalObjectEntry {

    /**
     * Returns the change type of a ChangeJournalObjectEntry
     * 
     * @return Returns the change type of a ChangeJournalObjectEntry
     */
    public int getChangeType();

    /**
     * Returns the object id of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the object id of a ChangeJournalObjectEntry
     */
    public String getObjectID();

    /**
     * Returns the name of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the name of a ChangeJournalObjectEntry
     */
    public String getName();

    /**
     * Returns the project id of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the project id of a ChangeJournalObjectEntry
     */
    public String getProjectID();

    /**
     * Returns the type of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the type of a ChangeJournalObjectEntry
     */
    public int getType();

    /**
     * Returns the subtype of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the subtype of a ChangeJournalObjectEntry
     */
    public int getSubtype();

    /**
     * Returns the user comments of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the user comments of a ChangeJournalObjectEntry
     */
    public String getUserComments();

    /**
     * Returns the system comments of a ChangeJournalObjectEntry
     * <p>
     * @return Returns the system comments of a ChangeJournalObjectEntry
     */
    public String getSystemComments();
}
