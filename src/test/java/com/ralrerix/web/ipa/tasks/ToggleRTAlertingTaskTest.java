package com.ralrerix.web.ipa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.EmptyBlockLibrary;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskOutput;

/**
 * The console task that starts and stops alerting on real-time counters, run against the
 * stand-in master health agent of this machine: a counter the agent has is switched on and off,
 * one it does not have comes back as an error item.
 */
class ToggleRTAlertingTaskTest {

    @TempDir
    Path webApp;

    /**
     * MHAAdmin is a singleton, so the connection opened in the test is closed after each test and
     * is not left for later tests.
     */
    @AfterEach
    void disconnect() {
        MHAAdmin.getInstance().disconnectMHA();
    }

    private static Block run(String counters, boolean start) throws Exception {
        GenericRequestKeys keys = new GenericRequestKeys();
        keys.add("cs", counters);
        keys.add("st", String.valueOf(start));
        final Block root = BlockFactory.getInstance().newBlock();
        root.setOrCreateProperty("items", "List", null);
        // The context gives the task a null application context and the same root block for every
        // name, so whatever the task writes to its root lands in the block that run returns.
        AppTaskRequestContext context = new AppTaskRequestContext() {
            @Override
            public AppContext getAppContext() {
                return null;
            }

            @Override
            public Block getRootBlock(String name, MarkupOutput out) {
                return root;
            }
        };
        context.setRequestKeys(keys);
        ToggleRTAlertingTask task = new ToggleRTAlertingTask();
        task.setID("toggleRTAlerting");
        // These output stubs produce no markup and report the response as complete, and the test
        // reads only the root block.
        task.processRequest(context, new TaskOutput() {
            public MarkupOutput getPrimaryContent(boolean forceCreate) {
                return null;
            }

            public MarkupOutput getOtherContent(String taskID, boolean forceCreate) {
                return null;
            }

            public boolean getResponseIsComplete() {
                return true;
            }

            public void setResponseIsComplete(boolean responseIsComplete) {
            }
        });
        return root;
    }

    @Test
    void startsAndStopsAlertingOnTheAgentsCounters() throws Exception {
        // The base path points at the empty temporary folder, and the empty block library is
        // installed before run asks BlockFactory for blocks.
        FileLoader.getInstance().setBasePath(webApp.toString());
        EmptyBlockLibrary.install();
        SystemStub agent = MHAAdmin.getInstance().connectMHA(null, "127.0.0.1", 44440, "");
        RTObjects.RTCounterKey load = new RTObjects.RTCounterKey(agent.GetSystemNodeName(), "HealthAgent", "", "Processor Load");
        RTObjects.RTCounterKey unknown = new RTObjects.RTCounterKey(agent.GetSystemNodeName(), "HealthAgent", "", "No Such Counter");
        RTObjects.RTCounterModes alerting = new RTObjects.RTCounterModes(false, false, true);

        // One run starts both counters. The known one turns on, and the unknown one yields the
        // single err item, whose text names its key.
        Block started = run(load.GetKeyString() + ";" + unknown.GetKeyString(), true);

        BlockList errors = (BlockList) started.getProperty("items").getValue();
        assertEquals(1, errors.size());
        String error = (String) ((Block) errors.get(0)).getProperty("err").getValue();
        assertTrue(error.contains(unknown.GetKeyString()), error);
        assertTrue(agent.EnumerateRTCounterKeysOn(alerting).IsInList(load));

        // Running again with st=false and the same key turns the counter off.
        run(load.GetKeyString(), false);

        assertFalse(agent.EnumerateRTCounterKeysOn(alerting).IsInList(load));
    }
}
