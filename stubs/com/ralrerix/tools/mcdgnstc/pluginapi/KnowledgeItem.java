/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem, part of the plug-in API of the health-center
 * diagnostics agent (another program of the maker, not available). Only the members the operations
 * console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A system check of one product on one machine: it measures a value, compares it with the
 * thresholds in its configuration entries and reports a warning level.
 */
public class KnowledgeItem {

    /**
     * What the item measures and how a value is judged.
     */
    public static abstract class Check {
        /** The current value, read with the given entries (for example the path to look at). */
        public abstract double Measure(ConfigurationEntries entries) throws Exception;

        /** The finding for a value under the given entries. */
        public abstract PlugInResult Judge(double value, ConfigurationEntries entries);
    }

    /**
     * The outcome of the last assessment: the findings and the action groups offered.
     */
    public static class AssessResult {
        private final List<PlugInResult> mPIRs;
        private final List<Actions> mActions;

        AssessResult(List<PlugInResult> pirs, List<Actions> actions) {
            mPIRs = pirs;
            mActions = actions;
        }

        public Collection<PlugInResult> GetPIRs() {
            return Collections.unmodifiableList(mPIRs);
        }

        public Collection<Actions> GetActions() {
            return Collections.unmodifiableList(mActions);
        }

        public Actions GetActionsByActionName(String actionName) throws NotFoundException {
            for (Actions actions : mActions) {
                if (actions.GetAction(actionName) != null) {
                    return actions;
                }
            }
            throw new NotFoundException("Action not found: " + actionName);
        }
    }

    public static class Validation {
        public enum ValidationEnum {
            OK, ERROR
        }

        private final ValidationEnum mValidationEnum;
        private final String mErrorMessage;

        Validation(ValidationEnum validationEnum, String errorMessage) {
            mValidationEnum = validationEnum;
            mErrorMessage = errorMessage;
        }

        public ValidationEnum GetValidationEnum() {
            return mValidationEnum;
        }

        public String GetErrorMessage() {
            return mErrorMessage;
        }
    }

    public static class ExMethodsHelper {
        /** The entries of the item as a copy, for the given system version. */
        public static ConfigurationEntries ConfigurationEntries(int version, KnowledgeItem ki) {
            return ki.ConfigurationEntriesEx();
        }

        /** When the item was last assessed; it is assessed first if it never was. */
        public static Timestamp GetAssessRunTimestamp(int version, KnowledgeItem ki) {
            ki.GetAssessResult();
            return ki.mLastAssess;
        }
    }

    private final String mMachineName;
    private final String mProductName;
    private final String mGUIName;
    private final String mHelpText;
    private final int mType;
    private final Check mCheck;
    private ConfigurationEntries mEntries;
    private AssessResult mLastResult;
    private System.WARNING_LEVEL mWarningLevel = System.WARNING_LEVEL.WARNING_LEVEL_NOT_CONFIGURED;
    private Timestamp mLastAssess;
    private final java.util.Map<String, Timestamp> mActionRuns = new java.util.HashMap<String, Timestamp>();

    public KnowledgeItem(String machineName, String productName, String guiName, String helpText, int type,
            ConfigurationEntries entries, Check check) {
        mMachineName = machineName;
        mProductName = productName;
        mGUIName = guiName;
        mHelpText = helpText;
        mType = type;
        mEntries = entries;
        mCheck = check;
    }

    /** Unique within the system: machine, product and name. */
    public String GetKey() {
        return mMachineName + "\\" + mProductName + "\\" + mGUIName;
    }

    public String GetGUIName() {
        return mGUIName;
    }

    public String GetHelpText() {
        return mHelpText;
    }

    public String GetMachineName() {
        return mMachineName;
    }

    public String GetSupportedProductName() throws DiagnosticException {
        return mProductName;
    }

    public int GetType() {
        return mType;
    }

    /** The entries in use; changing their values changes the item's configuration. */
    public synchronized ConfigurationEntries ConfigurationEntries() {
        return mEntries;
    }

    /** A copy of the entries, to edit and then set back. */
    public synchronized ConfigurationEntries ConfigurationEntriesEx() {
        return mEntries.DeepCopy();
    }

    public synchronized void SetConfigurationEntries(ConfigurationEntries entries) {
        mEntries = entries;
        mLastResult = null;
    }

    /** Forgets the last assessment, so the next read assesses with the current entries. */
    public synchronized void ClearConfigurationEntriesCache() {
        mLastResult = null;
    }

    /** The value the item measures now, with its current entries. */
    public double Measure() throws Exception {
        return mCheck.Measure(ConfigurationEntries());
    }

    /**
     * Measures and judges with the given entries; the outcome becomes the item's state and the
     * value is kept in the state container under the item's key.
     */
    public synchronized void Assess(StateContainer state, ConfigurationEntries entries) throws DiagnosticException {
        List<PlugInResult> pirs = new ArrayList<PlugInResult>();
        PlugInResult result;
        try {
            double value = mCheck.Measure(entries);
            result = mCheck.Judge(value, entries);
            if (state != null) {
                state.Put(GetKey(), Double.valueOf(value));
            }
        } catch (Exception e) {
            result = new PlugInResult(mGUIName + " could not be measured: " + e.getMessage(),
                    System.WARNING_LEVEL.WARNING_LEVEL_ERROR);
        }
        pirs.add(result);
        mWarningLevel = result.mWarningLevel;
        mLastResult = new AssessResult(pirs, new ArrayList<Actions>());
        mLastAssess = new Timestamp(java.lang.System.currentTimeMillis());
    }

    /** The last assessment; the item is assessed first when it has none. */
    public synchronized AssessResult GetAssessResult() {
        if (mLastResult == null) {
            try {
                Assess(StateContainer.GetGlobalState(), mEntries);
            } catch (DiagnosticException e) {
                // Assess reports measuring failures as findings and does not throw.
            }
        }
        return mLastResult;
    }

    public synchronized System.WARNING_LEVEL GetWarningLevel() throws DiagnosticException {
        GetAssessResult();
        return mWarningLevel;
    }

    /** When the action last ran; NotFoundException when it never ran. */
    public synchronized Timestamp GetActionLastTimestamp(String actionName) throws DiagnosticException {
        Timestamp last = mActionRuns.get(actionName);
        if (last == null) {
            throw new NotFoundException("The action has not run: " + actionName);
        }
        return last;
    }

    /**
     * Runs the action offered by the last assessment with the parameter (which must be valid),
     * then assesses the item again. The stand-in's actions do nothing else; their run is recorded.
     */
    public synchronized void ActionThatThrows(String user, String actionName, Parameter parameter, StateContainer state)
            throws DiagnosticException {
        Action action = GetAssessResult().GetActionsByActionName(actionName).GetAction(actionName);
        if (action.getActionType() != 0) {
            Validation validation = ValidateParameter(actionName, parameter);
            if (validation.GetValidationEnum() == Validation.ValidationEnum.ERROR) {
                throw new DiagnosticException(validation.GetErrorMessage());
            }
        }
        mActionRuns.put(actionName, new Timestamp(java.lang.System.currentTimeMillis()));
        Assess(state, mEntries);
    }

    /** A parameter needs a value. */
    public Validation ValidateParameter(String actionName, Parameter parameter) {
        if (parameter == null || parameter.getValue() == null || parameter.getValue().trim().length() == 0) {
            return new Validation(Validation.ValidationEnum.ERROR, "A value is required for " + actionName + ".");
        }
        return new Validation(Validation.ValidationEnum.OK, "");
    }
}
