package com.ralrerix.web.app.utils;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.web.beans.WebComponent;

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

    /**
     * Sets the bean's path under each of the given event ids, so the browser sends those events to this bean.
     *
     * @param bean the bean handling the events; nothing is set when null
     * @param eventIds the ids of the events the bean handles
     */
    public void setBeanPaths(WebComponent bean, int[] eventIds) {
        if (bean == null || eventIds == null) {
            return;
        }
        String path = bean.getPath();
        for (int i = 0; i < eventIds.length; i++) {
            setProperty(String.valueOf(eventIds[i]), path);
        }
    }
}
