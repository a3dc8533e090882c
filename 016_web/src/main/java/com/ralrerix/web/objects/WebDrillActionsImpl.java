package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The actions of a drill path or drill instance. An action of type 11 is a drill on graph
 * coordinates; the others are plain drill actions.
 */
class WebDrillActionsImpl implements WebDrillActions {

    private final WebObjectsFactory factory;

    private final WebViewInstanceImpl viewInstance;

    private final List<WebDrillAction> actions = new ArrayList<WebDrillAction>();

    WebDrillActionsImpl(WebObjectsFactory factory, WebViewInstanceImpl viewInstance) {
        this.factory = factory;
        this.viewInstance = viewInstance;
    }

    public int size() {
        return actions.size();
    }

    public WebDrillAction get(int index) {
        return actions.get(index);
    }

    public Enumeration elements() {
        return Collections.enumeration(actions);
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    public WebDrillAction add(int drillType) {
        WebDrillAction action = (drillType == 11)
                ? new WebGraphCoordinatesDrillActionImpl(factory, viewInstance, drillType)
                : new WebDrillActionImpl(factory, viewInstance, drillType);
        actions.add(action);
        return action;
    }
}
