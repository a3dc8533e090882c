package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import org.w3c.dom.Document;

public interface AnnotationBean extends WebBean {

    /**
     * Returns the recognized <code>Annotation</code> Strings associated with
     * the target object
     * 
     * @return Annotation string
     */
    public String getAnnotations() throws WebBeanException;

    /**
     * If the target has annotation.
     */
    public boolean hasAnnotations() throws WebBeanException;

    /**
     * Update annotation to the target. This will overwrite the existing
     * annotation of the target object.
     */
    public void updateAnnotation(String text) throws WebBeanException;

    /**
     * Append annotation to the target. The newly added text is placed after
     * the existing annotation.
     */
    public void appendAnnotation(String text) throws WebBeanException;

    /**
     * Set the target that requires annotation. Only certain object types are
     * supported.
     */
    public void setTarget(WebObjectInfo obj);

    /**
     * Return the target of the annotation bean
     */
    public WebObjectInfo getTarget() throws WebBeanException;

    /**
     * Returns the view mode of the annotation bean.
     * 
     * @return the view mode of the annotation bean.
     */
    public int getMode();

    /**
     * Sets the view mode of the annotation bean.
     */
    public void setMode(int mode);

    public int getType();

    public Document getDocument() throws WebBeanException;

    /**
     * The user name and timestamp prefixed the annotation.
     * 
     * @param locale
     * @return
     */
    public String getPrefix(String locale);

    public String getPostfix(boolean addLine);
}
