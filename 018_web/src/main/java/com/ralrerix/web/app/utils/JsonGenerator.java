package com.ralrerix.web.app.utils;

import com.ralrerix.utils.GenericJsonGenerator;

import java.util.Comparator;

/**
 * The JSON generator of the web application: the properties the beans, transforms and tasks
 * send to the browser's script objects.
 */
public class JsonGenerator extends GenericJsonGenerator {

    public JsonGenerator() {
        super();
    }

    /**
     * @param jsonCompliant true for strict JSON output
     */
    public JsonGenerator(boolean jsonCompliant) {
        super(jsonCompliant);
    }

    /**
     * @param comparator the order the property names are written in
     */
    public JsonGenerator(Comparator<String> comparator) {
        super(comparator);
    }
}
