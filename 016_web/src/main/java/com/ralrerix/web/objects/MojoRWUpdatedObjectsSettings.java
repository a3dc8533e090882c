package com.ralrerix.web.objects;

/**
 * One object whose data a document request asks for again: its ID, its object type and the flag
 * that says what to update. The settings are kept in a set, so two settings with the same three
 * values are the same.
 */
public class MojoRWUpdatedObjectsSettings {

    private final String objectID;
    private final int type;
    private final int flag;

    public MojoRWUpdatedObjectsSettings(String objectID, int type, int flag) {
        this.objectID = objectID;
        this.type = type;
        this.flag = flag;
    }

    public String getObjectID() {
        return objectID;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MojoRWUpdatedObjectsSettings)) {
            return false;
        }
        MojoRWUpdatedObjectsSettings other = (MojoRWUpdatedObjectsSettings) o;
        return type == other.type && flag == other.flag
                && (objectID == null ? other.objectID == null : objectID.equals(other.objectID));
    }

    @Override
    public int hashCode() {
        return ((objectID == null ? 0 : objectID.hashCode()) * 31 + type) * 31 + flag;
    }
}
