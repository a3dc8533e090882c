package com.ralrerix.web.app.beans;

/**
 * Interface for DrillFilterEditorBean, a subclass of Frame bean class in the
 * framework.
 */
public interface DrillFilterEditorBean extends ViewBeanParserBean,
        ReportFrameElement {

}
