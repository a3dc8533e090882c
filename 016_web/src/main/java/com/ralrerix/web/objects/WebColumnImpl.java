package com.ralrerix.web.objects;

/**
 * A grid column of a WebColumnsImpl. Two columns are equal when their type, object ID and depth
 * are; the key carries the same three values, so a key sent back by a page finds its column.
 */
class WebColumnImpl implements WebColumn {

    private final String name;

    private final WebObjectInfo target;

    /** the ID of the target; kept apart so a column made from a key compares without its object */
    private String targetID;

    private final int type;

    private int depth;

    private int width = -1;

    private final WebColumnsImpl owner;

    WebColumnImpl(int type, WebColumnsImpl owner) {
        this(null, null, type, owner);
    }

    WebColumnImpl(String name, WebObjectInfo target, int type, WebColumnsImpl owner) {
        this.name = name;
        this.target = target;
        this.targetID = target == null ? null : target.getID();
        this.type = type;
        this.owner = owner;
    }

    /**
     * Makes a column equal to the column whose key is given, to look it up among 'columns'. A key
     * is "type" or "type.depth.objectID"; anything else throws IllegalArgumentException.
     */
    static WebColumnImpl createKey(String key, WebColumnsImpl columns) {
        if (key == null) {
            throw new IllegalArgumentException("A column key cannot be null");
        }
        String[] parts = key.split("\\.", 3);
        try {
            WebColumnImpl column = new WebColumnImpl(Integer.parseInt(parts[0]), columns);
            if (parts.length == 3) {
                column.depth = Integer.parseInt(parts[1]);
                column.targetID = parts[2];
            } else if (parts.length != 1) {
                throw new IllegalArgumentException("Not a column key: " + key);
            }
            return column;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a column key: " + key);
        }
    }

    public String getKey() {
        return targetID == null ? String.valueOf(type) : type + "." + depth + "." + targetID;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public WebObjectInfo getTarget() {
        return target;
    }

    public int getDepth() {
        return depth;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    public int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    WebColumnsImpl getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WebColumnImpl)) {
            return false;
        }
        WebColumnImpl other = (WebColumnImpl) o;
        return type == other.type && depth == other.depth
                && (targetID == null ? other.targetID == null : targetID.equals(other.targetID));
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "[" + getKey() + " " + name + " width=" + width + "]";
    }
}
