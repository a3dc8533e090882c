/*
 * Owns one server session and lazily builds object, report and element sources bound to itself.
 */
package com.ralrerix.web.objects;

public final class WebObjectsFactory
{

    private WebObjectsFactory()
    {
        iServerSession = new WebIServerSessionImpl(1);
        elementSource = null;
        objectSource = null;
        reportSource = null;
    }

    /**
     * Each call returns a new factory with its own session and sources, so nothing is shared
     * between instances.
     */
    public static WebObjectsFactory getInstance()
    {
        WebObjectsFactory factory = new WebObjectsFactory();
        return factory;
    }

    public WebObjectSource getObjectSource()
    {
        // Each source is created on first request and reused, so all callers of one factory share
        // one object source and its paging settings.
        if(objectSource == null)
            objectSource = new WebObjectSourceImpl(this);
        return objectSource;
    }

    public WebReportSource getReportSource()
    {
        if(reportSource == null)
            reportSource = new WebReportSourceImpl(this);
        return reportSource;
    }

    public WebElementSource getElementSourceObject()
    {
        if(elementSource == null)
            elementSource = new WebElementSourceImpl(this);
        return elementSource;
    }

    public WebIServerSession getIServerSession()
    {
        return iServerSession;
    }

    private WebIServerSession iServerSession;
    private WebElementSourceImpl elementSource;
    private WebObjectSourceImpl objectSource;
    private WebReportSourceImpl reportSource;
}
