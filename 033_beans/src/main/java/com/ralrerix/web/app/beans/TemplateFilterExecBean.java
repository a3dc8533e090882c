/*
 * Declares the component contract for reading the filter and template tied to an execution; only
 * the two ids have setters, while names, parent ids and the bean error are read-only.
 */
package com.ralrerix.web.app.beans;

/**
 * Bean that exposes the filter and template used for an execution.
 */

public interface TemplateFilterExecBean extends AppComponent {

    public String getFilterId();

    public void setFilterId(String id);

    public String getFilterName();

    public String getFilterParentId();

    public String getFilterSysParentId();

    public String getTemplateId();

    public void setTemplateId(String id);

    public String getTemplateName();

    public String getTemplateParentId();

    public String getTemplateSysParentId();

    public AppBeanError getBeanError();

}
