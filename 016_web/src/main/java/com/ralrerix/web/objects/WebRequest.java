package com.ralrerix.web.objects;

/**
 * What a schedule runs: the statement of the report, document or cache command it executes.
 *
 * @see WebSchedule#getRequest()
 */
public interface WebRequest {

    public WebStatement getStatement();
}
