/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.Action, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

/**
 * An action a knowledge item offers: type 0 takes no input, 1 a free parameter, 2 an options
 * parameter.
 */
public class Action {

    private final String mGUIText;
    private final int mActionType;
    private final Parameter mParameter;

    public Action(String guiText, int actionType, Parameter parameter) {
        mGUIText = guiText;
        mActionType = actionType;
        mParameter = parameter;
    }

    public String GetGUIText() {
        return mGUIText;
    }

    public int getActionType() {
        return mActionType;
    }

    public Parameter GetParameter() {
        return mParameter;
    }
}
