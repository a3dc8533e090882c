package com.ralrerix.web.objects;

import java.util.List;
import java.util.OptionalInt;

/**
 * The WebParsedModel interface represents an object used to process (parse) a model.
 * <p/>
 */
public interface WebParsedModel extends WebParsedObject {

    /**
     * Empty when no DSS type was given. Implementations map a null given at construction to empty.
     */
    OptionalInt getDssType();

    void setDSSType(OptionalInt dssType);

    String getObjectJson();

    /**
     * The raw server response from the last load or validate, or null if neither has run.
     */
    String getXmlResponse();

    WebParsedModelAvailableObjects getAvailableObjects();

    void setAvailableObjects(WebParsedModelAvailableObjects availableObjects);

    /**
     * The meaning of these lists depends on the implementation; they may be null.
     */
    List<String> getDependents();

    void setDependents(List<String> dependents);

    List<String> getEmbeddedUses();

    void setEmbeddedUses(List<String> embeddedUses);
}
