/*
 * Builds a command executor for one server or one project and forwards command execution,
 * suggestion lookup, tokenizing and release calls to it. The executor is either a remote one from
 * MHAAdmin or an in-process LocalExecutor. The server-based constructor resolves the server by id
 * and reads credentials, authentication mode and locale from the IPASessionManager before building
 * the executor; the project-based constructor needs only a locale. Execute, suggestion and
 * tokenizing calls are synchronized on the bean, so two of them never run on the executor at once.
 */
package com.ralrerix.web.ipa.beans;

import com.ralrerix.macmdmgr.Executor.ExecutorAppContext;
import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.macmdmgr.Executor.common.ExecutorClientTypeEnum;
import com.ralrerix.macmdmgr.Executor.router.ExecutionResult;
import com.ralrerix.macmdmgr.Executor.router.ISimpleExecutor;
import com.ralrerix.macmdmgr.Executor.router.LocalExecutor;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAAdminServersHelper;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;

import java.util.Locale;

/**
 * Wraps a local or remote executor used to run commands against a server.
 */
public class CRSessionBean {

    /**
     * Assigned once by whichever constructor runs; every other method delegates to it.
     */
    private final ISimpleExecutor mSimpleExecutor;

    public CRSessionBean(String serverId, IPASessionManager sessionManager, boolean isLocal) throws DiagnosticException, WebException, ExecutorException, IPAException {
        final IPAServer server;
        try {
            // An unknown server id becomes a DiagnosticException whose message starts with the id,
            // followed by text taken from the session manager.
            server = IPAEnvironmentWrapper.getInstance().getServerById(serverId);
        } catch (NodeDoesNotExistException e1) {
            throw new DiagnosticException(serverId + sessionManager.getDescriptor(8825));
        }

        final String hostname = server.getName();
        final String userName;
        final String userPwd;
        final int authMode;

        try {
            // Credentials and authentication mode are looked up per server id. Any
            // MSTRCheckedException from these lookups is wrapped, so callers only see
            // DiagnosticException here.
            userName = sessionManager.getUserName(serverId);
            userPwd = sessionManager.getPassword(serverId);
            authMode = sessionManager.getAuthenticationMode(serverId);
        } catch (MSTRCheckedException e) {
            // convert to diagnostics exception
            throw new DiagnosticException(e);
        }

        String portNum = server.getPortNum();
        // The port is stored as a string. A non-numeric value makes parseInt throw
        // NumberFormatException, which is unchecked and not caught here. The string form is still
        // what the local branch passes to connectServer.
        final int serverport = Integer.parseInt(portNum);
        final Locale locale = sessionManager.getLocale();


        if (!isLocal) {
            mSimpleExecutor = MHAAdmin.createRemoteExecutor(userName, userPwd, hostname, serverport, authMode, locale, false);
        } else {
            // Local mode first connects the server through the admin helper, using the browser
            // locale id, which must also parse as an int. It then marks the executor context as a
            // web client, and only after that builds the LocalExecutor.
            IPAAdminServersHelper.connectServer(hostname, portNum, Integer.parseInt(sessionManager.getBrowserLocaleId()));
            ExecutorAppContext.setClientType(ExecutorClientTypeEnum.WEB);

            mSimpleExecutor = new LocalExecutor(hostname, serverport, authMode, userName, userPwd, ResultTypeEnum.JAVA_JSON, locale, false, 33);
        }
    }

    /**
     * Project-keyed variant: no server lookup is done and no credentials are read here.
     */
    public CRSessionBean(String projectId, Locale locale, boolean isDiagnosticsLocal) throws DiagnosticException, ExecutorException, IPAException {
        if (!isDiagnosticsLocal) {
            mSimpleExecutor = MHAAdmin.createRemoteExecutor(projectId, locale);
        } else {
            ExecutorAppContext.setClientType(ExecutorClientTypeEnum.WEB);
            mSimpleExecutor = new LocalExecutor(locale, false);
        }
    }

    /**
     * Package-private; hands the credentials to whichever executor the constructor built. The
     * assert only runs when assertions are enabled.
     */
    void init(String username, String password) throws Exception {
        assert null != mSimpleExecutor;
        mSimpleExecutor.init(username, password);
    }

    /**
     * Executes the given command string and returns the result in the requested format.
     */
    public synchronized ExecutionResult execute(String inputCRStr, ResultTypeEnum resultType, boolean fCleanAfterExec) throws Exception {
        return mSimpleExecutor.execute(inputCRStr, resultType, fCleanAfterExec);
    }

    public synchronized String getSuggestions(String inputPrefix) {
        return mSimpleExecutor.getSuggestions(inputPrefix);
    }

    public synchronized String getTokenizedString(String input) {
        return mSimpleExecutor.tokenizeString(input);
    }

    /**
     * Delegates cleanup to the executor; unlike execute, this method takes no lock on the bean.
     */
    public void release() {
        mSimpleExecutor.release();
    }
}
