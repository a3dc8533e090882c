package com.ralrerix.sdk.samples.monitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.sdk.samples.Samples;

import org.junit.jupiter.api.Test;

/**
 * The monitoring sample against the stand-in: no job runs, the sample's own session is listed
 * among the user connections, and the sessions and database connection it names to disconnect
 * (placeholders, none open) come back as failures.
 */
class MonitoringUseCasesTest {

    @Test
    void listsJobsAndConnectionsAndReportsTheFailedDisconnections() throws Exception {
        String printed = Samples.run(MonitoringUseCases::main);

        assertTrue(printed.startsWith("Total Jobs: 0\nUser: Administrator, project: "), printed);
        assertTrue(printed.contains("Failed user connection session ID: [First session ID] and project ID: 100\n"), printed);
        assertTrue(printed.contains("Failed user connection session ID: [Second session ID] and project ID: -1\n"), printed);
        assertTrue(printed.contains("Error code: -2147217387, Error message: The database connection 11 is not open.\n"
                + "Failed DB connection number: 11\n"), printed);
    }
}
