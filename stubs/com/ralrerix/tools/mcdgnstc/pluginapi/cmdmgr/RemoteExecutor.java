/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutor, part of the plug-in API
 * of the health-center diagnostics agent (another program of the maker, not available). Only the
 * members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr;

import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.macmdmgr.Executor.router.LocalExecutor;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;

import java.util.Locale;

/**
 * A command executor the health agent of a node runs for the console; in the stand-in it runs in
 * this process like a LocalExecutor.
 */
public class RemoteExecutor extends LocalExecutor {

    public RemoteExecutor(String server, int port, String user, String password, Locale locale) throws RemoteExecutorException {
        super(server, port, 0, user, password, ResultTypeEnum.JSON_JSON, locale, false, 0);
    }
}
