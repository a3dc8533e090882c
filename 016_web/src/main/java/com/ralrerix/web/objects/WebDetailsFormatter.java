package com.ralrerix.web.objects;

/**
 * Chooses which details the server returns with a report or document result: the report
 * details and the prompt, template and filter details. Each format is a comma separated list of
 * flags, for example <code>"RDRD=0,RDFD=0,RDPD=1,RDTD=0"</code>; an empty format asks for none.
 * The formats set here are sent with the next execution request.
 */
public interface WebDetailsFormatter {

    public void setReportDetailsFormat(String format);

    public void setPromptDetailsFormat(String format);

    public void setTemplateDetailsFormat(String format);

    public void setFilterDetailsFormat(String format);

    public void setViewFilterDetailsFormat(String format);

    public void setBaseFilterDetailsFormat(String format);
}
