package com.ralrerix.web.app;

/**
 * The groups the statistics timer sums method calls into (see {@link StatsTimer}).
 */
enum StatsLevel {
    /** The request as the application handles it. */
    APP_LEVEL,
    /** Calls of the server API. */
    API_LEVEL,
    /** Polling the server for a report's state. */
    REPORT_API_POLLING_LEVEL,
    /** Polling the server for a document's state. */
    DOCUMENT_API_POLLING_LEVEL,
    /** Polling the server for a search's state. */
    SEARCH_API_POLLING_LEVEL,
    /** Commands sent to and answered by the server, with the bytes each way. */
    CMD_SEND_RECV_LEVEL,
    /** Waiting between two polls. */
    SLEEP_LEVEL,
    /** Sending the response to the client. */
    APP_CLIENT_COMMUNICATION_LEVEL
}
