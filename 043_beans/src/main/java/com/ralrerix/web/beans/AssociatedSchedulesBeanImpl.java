package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.objects.WebAssociatedScheduleSource;
import com.ralrerix.web.objects.WebAssociatedSchedules;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;

/**
 * The schedule lists come from the associated schedule source of the session's factory; the
 * object list is aimed at the target bean when that is a result set bean.
 */
public class AssociatedSchedulesBeanImpl extends AbstractWebBean implements AssociatedSchedulesBean {

    public AssociatedSchedulesBeanImpl() {
        super();
    }

    private WebAssociatedScheduleSource getSource() {
        return getSessionInfo().getFactory().getAssociatedScheduleSource();
    }

    public WebAssociatedSchedules getAssociatedSchedulesForObject() {
        WebComponent target = getTargetBean();
        if (target instanceof ResultSetBean) {
            return getSource().getWebAssociatedSchedulesForObject((ResultSetBean) target);
        }
        return getSource().getWebAssociatedSchedulesForObject();
    }

    public WebAssociatedSchedules getProjectAssociatedSchedules() {
        return getSource().getProjectAssociatedSchedules();
    }

    public WebAssociatedSchedules getProjectLevelSchedules() {
        return getSource().getProjectLevelSchedules();
    }

    /**
     * The schedules are read through the lists, so the bean has no XML document of its own; an
     * empty document is returned.
     */
    public Document getDocument() {
        return DOMSupport.newInstance().newDocument();
    }

    /**
     * The bean lists schedules, so it has the schedule bean type.
     */
    public int getType() {
        return EnumWebTransformableType.WEB_BEAN_SCHEDULE;
    }

    /**
     * Reads the project-level schedules and, when there is a target object, its schedules.
     */
    protected void doCollectData() throws WebBeanException {
        try {
            getProjectLevelSchedules().populate(true);
            if (getTargetBean() instanceof ResultSetBean) {
                getAssociatedSchedulesForObject().populateObject();
            }
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
        setXMLStatus(3);
    }
}
