package com.ralrerix.web.transform;

/**
 * Classifies a formal parameter of a transform for the style catalog editor: usable, not used,
 * ignored, deprecated or not classified. An annotation may carry a message, for example why a
 * parameter is deprecated.
 */
public final class FormalParameterAnnotation {

    public static final FormalParameterAnnotation UNCLASSIFIED = new FormalParameterAnnotation("UNCLASSIFIED", null);

    public static final FormalParameterAnnotation USABLE = new FormalParameterAnnotation("USABLE", null);

    public static final FormalParameterAnnotation NOT_USED = new FormalParameterAnnotation("NOT_USED", null);

    public static final FormalParameterAnnotation IGNORED = new FormalParameterAnnotation("IGNORED", null);

    public static final FormalParameterAnnotation DEPRECATED = new FormalParameterAnnotation("DEPRECATED", null);

    private final String name;

    private final String message;

    private FormalParameterAnnotation(String name, String message) {
        this.name = name;
        this.message = message;
    }

    /**
     * @return an annotation of the same kind as <code>kind</code> carrying the message
     */
    public static FormalParameterAnnotation create(FormalParameterAnnotation kind, String message) {
        return new FormalParameterAnnotation(kind.name, message);
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Annotations of the same kind are equal whatever their message.
     */
    public boolean equals(Object obj) {
        return obj instanceof FormalParameterAnnotation && name.equals(((FormalParameterAnnotation) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return message == null ? name : name + ": " + message;
    }
}
