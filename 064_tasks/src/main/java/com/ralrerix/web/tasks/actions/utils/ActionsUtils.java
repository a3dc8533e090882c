/*
 * Static helpers for action handlers. They create Blocks through the block factory, fill a
 * message-result block from a result-set instance, and fetch a report or document instance from a
 * WebObjectsFactory. createMessageResultBlock builds on getBlock, so a block that cannot be
 * created fails before any property is written.
 */
package com.ralrerix.web.tasks.actions.utils;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.actions.HandlerConfigurationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;
import com.ralrerix.web.objects.rw.RWSource;

/**
 * The non-generic utilities for ActionHandler objects.
 */
public class ActionsUtils {

    /**
     * Name of the block that createMessageResultBlock requests from the factory. The three BLP_
     * names below are the properties it fills on that block.
     */
    public static final String BLK_MESSAGE_RESULT = "MessageResult";

    public static final String BLP_MESSAGE_RESULT_MESSAGE_STATUS = "status";
    public static final String BLP_MESSAGE_RESULT_MESSAGE_ID = "id";
    public static final String BLP_MESSAGE_RESULT_MESSAGE_STATE_ID = "st";

    /**
     * Copies the status, message ID and state ID of the given instance onto a fresh MessageResult
     * block created in the given mode. A WebObjectsException from any of the three setters is
     * wrapped in a HandlerInternalException, so a block that lacks one of these properties never
     * reaches the caller half-filled.
     */
    public static Block createMessageResultBlock(WebResultSetInstance wrsi, String blockMode) throws HandlerException {
        Block mrBlock = getBlock(ActionsUtils.BLK_MESSAGE_RESULT, blockMode);

        try {
            mrBlock.getProperty(ActionsUtils.BLP_MESSAGE_RESULT_MESSAGE_STATUS).setValue(wrsi.getStatus());
            mrBlock.getProperty(ActionsUtils.BLP_MESSAGE_RESULT_MESSAGE_ID).setValue(wrsi.getMessageID());
            mrBlock.getProperty(ActionsUtils.BLP_MESSAGE_RESULT_MESSAGE_STATE_ID).setValue(wrsi.getStateID());
            return mrBlock;
        } catch (WebObjectsException e) {
            throw new HandlerInternalException(e);
        }
    }

    /**
     * A null or empty name returns the factory's default block, and blockMode is then ignored. A
     * named block is created in the given mode.
     */
    public static Block getBlock(String blockName, String blockMode) throws HandlerException {
        Block block = null;

        if (blockName == null || blockName.equals("")) {
            block = BlockFactory.getInstance().newBlock();
        } else {
            try {
                // Any exception from the factory becomes a HandlerConfigurationException whose
                // message names the block and the mode. The original exception is not passed on as
                // the cause.
                block = BlockFactory.getInstance().newBlock(blockName, blockMode);
            } catch (Exception e) {
                // Throws an exception if it is not the default block, else just return the default block
                throw new HandlerConfigurationException("Unable to create Block '" + blockName + "' in mode '" + blockMode);
            }
        }

        return block;
    }

    /**
     * Picks the source by object type, sets its execution mode, and then asks it for the instance.
     * The mode is set before getInstance, so it applies to that call. For example, iType 55 with
     * bPrompted true sets previous execution mode 1 and calls getInstance(sInfoWindow); iAction is
     * used only for reports. Any other type throws IllegalArgumentException.
     */
    public static WebResultSetInstance getResultSetInstance(WebObjectsFactory objGenerator, String sInfoWindow, int iAction, int iType, boolean bPrompted) throws WebObjectsException {
        WebResultSetInstance wrsiOrig = null;
        // 3 = report, 55 = document
        if (iType == 3) {
            // Reports always get last execution mode 1, whatever bPrompted is.
            objGenerator.getReportSource().setLastExecutionMode(1);
            wrsiOrig = objGenerator.getReportSource().getInstance(sInfoWindow, iAction);
        } else if (iType == 55) {
            RWSource source = objGenerator.getRWSource();
            // Documents take mode 1 when prompted and mode 2 otherwise.
            if (bPrompted) {
                source.setPreviousExecutionMode(1);
            } else {
                source.setPreviousExecutionMode(2);
            }
            wrsiOrig = source.getInstance(sInfoWindow);
        } else {
            throw new IllegalArgumentException("The objectType parameter is not valid: neither report or document: " + iType);
        }
        return wrsiOrig;
    }
}
