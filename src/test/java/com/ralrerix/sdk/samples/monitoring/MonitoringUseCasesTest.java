package com.ralrerix.sdk.samples.monitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.sdk.samples.transforms.excel97.ReportHTMLFormatTransform;

import org.junit.jupiter.api.Test;

/**
 * The monitoring sample against the stand-in: no job runs, the sample's own session is listed
 * among the user connections, and the sessions and database connection it names to disconnect
 * (placeholders, none open) come back as failures. The report the transform sample ran twice
 * is listed as a report cache hit once; invalidating the caches of the placeholder project fails.
 */
class MonitoringUseCasesTest {

    @Test
    void listsJobsConnectionsAndCachesAndReportsTheFailedChanges() throws Exception {
        Samples.run(ReportHTMLFormatTransform::main);
        Samples.run(ReportHTMLFormatTransform::main);
        String printed = Samples.run(MonitoringUseCases::main);

        assertTrue(printed.startsWith("Total Jobs: 0\nUser: Administrator, project: "), printed);
        assertTrue(printed.contains("Failed user connection session ID: [First session ID] and project ID: 100\n"), printed);
        assertTrue(printed.contains("Failed user connection session ID: [Second session ID] and project ID: -1\n"), printed);
        assertTrue(printed.contains("Error code: -2147217387, Error message: The database connection 11 is not open.\n"
                + "Failed DB connection number: 11\n"), printed);
        assertTrue(printed.matches("(?s).*has cache count:1\n\t\tCache id: [0-9A-F]{32}, cache hit count: 1\n.*"), printed);
        assertTrue(printed.contains("Error message: The project [project DSSID] is not loaded on this server.\n"), printed);
    }
}
