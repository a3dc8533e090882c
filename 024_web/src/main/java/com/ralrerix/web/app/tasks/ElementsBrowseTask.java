/*
 * Runs the attribute element browse bean event and, when a target attribute ID is given, also adds
 * a search pattern filter on that target attribute. registerParameterMetadata keeps each metadata
 * object by name as the base class registers it, so handleEvent can read request values. With a
 * target, handleEvent removes the pattern and match keys before the base event runs. It then
 * builds the filter itself from the target attribute object and the bean's current filter
 * expression. prepareEventRequestKeys also sets output compression from the compress key.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.beans.AttributeBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSearchFilterBuilder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

/**
 *
 * Browses elements of an attribute
 *
 */
public class ElementsBrowseTask extends BeanTask {
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.BrowseElementTask";
    
    /** ID of the attribute whose elements are browsed (parent attribute) */
    public static final String TASK_PARAM_NAME_TARGET = "targetAttributeID";
    
    /** ID of the attribute */
    public static final String TASK_PARAM_NAME_ATTRIBUTE = "attributeID";

    /** Element search pattern */
       public static final String TASK_PARAM_NAME_PATTERN = "searchPattern";
       
    /** Whether the search is case sensitive */
    public static final String TASK_PARAM_NAME_MATCH = "matchCase";
    
    /**
     * Each field stays null until registerParameterMetadata sees its name; handleEvent uses
     * targetParam, patternParam and matchParam, so those must be registered.
     */
    private TaskParameterMetadata targetParam;
    private TaskParameterMetadata attributeParam;
    private TaskParameterMetadata patternParam;
    private TaskParameterMetadata matchParam;
    
    /**
     * @see BeanTask#registerParameterMetadata(TaskParameterMetadata)
     */
    protected void registerParameterMetadata(TaskParameterMetadata meta) {
        // Called first so the base class still records every parameter, not just the four kept
        // here.
        super.registerParameterMetadata(meta);
        
        if (meta.getName().equals(TASK_PARAM_NAME_TARGET)) {
            targetParam = meta;
        }
        
        if (meta.getName().equals(TASK_PARAM_NAME_ATTRIBUTE)) {
            attributeParam = meta;
        }
        
        if (meta.getName().equals(TASK_PARAM_NAME_PATTERN)) {
            patternParam = meta;
        }
        
        if (meta.getName().equals(TASK_PARAM_NAME_MATCH)) {
            matchParam = meta;
        }
    }

    /**
     * @see BeanTask#handleEvent(BeanTaskRequestContext)
     */
    protected void handleEvent(BeanTaskRequestContext context) 
        throws TaskException {

        RequestKeys requestKeys = context.getRequestKeys();
        
        // Read before the keys are removed below, so pattern and matchCase keep the request
        // values.
        String targetID = targetParam.getValue(requestKeys);    
        String pattern = patternParam.getValue(requestKeys);
        String matchCase = matchParam.getValue(requestKeys);
        
        
        // With a target, super.handleEvent runs without the pattern and match keys; the pattern is
        // instead applied against the target attribute after the event.
        if (StringUtils.isNotEmpty(targetID)) {
            requestKeys.remove(TASK_PARAM_NAME_PATTERN);
            requestKeys.remove(TASK_PARAM_NAME_MATCH);
        }
        
        super.handleEvent(context);

        if (StringUtils.isNotEmpty(targetID)) {
           
            try {
                // "true" in any case or "1" makes the search case sensitive; null, "yes" or "0"
                // give false.
                boolean caseSensitive = Boolean.valueOf(matchCase).booleanValue()
                    || "1".equals(matchCase);
                // A bean that is not an AttributeBean throws ClassCastException here, which the
                // catch below turns into a TaskConfigurationException.
                AttributeBean webBean = (AttributeBean) context.getWebBean();
                
                //target attribute will allow us to look up its forms
                WebSessionInfo info = webBean.getSessionInfo();
                // 12 is the attribute object type
                WebAttribute webAttrib = (WebAttribute) info.getFactory().getObjectSource().getObject(targetID, 12);
                
                //get existing search pattern
                WebAttribute defaultAttrib = (WebAttribute) webBean.getObjectInfo();

                // Passes the expression currently on the browsed attribute's element source, so
                // the pattern filter for the target attribute is added to it with the session
                // locale.
                WebElementSearchFilterBuilder.addElementSearchPatternFilter(
                    null, 
                    defaultAttrib.getElementSource().getFilter().getExpression(), 
                    webAttrib, 
                    pattern, 
                    caseSensitive, 
                    info.getLocale()
                );
            
            } catch (ClassCastException e) {
                // Every failure while building the filter is reported as a configuration error;
                // none of these can occur when no target is given.
                throw new TaskConfigurationException(e);
            } catch (WebObjectsException e) {
                throw new TaskConfigurationException(e);
            } catch (IllegalArgumentException e) {
                throw new TaskConfigurationException(e);
            }
            catch (WebElementSearchFilterBuilder.ParserException e) {
                throw new TaskConfigurationException(e);
            }
            catch (WebBeanException e) {
                throw new TaskConfigurationException(e);
            }
        }
    }
    
    /**
     * Overridden to set the element compression on the bean.
     * 
     * @see BeanTask#prepareEventRequestKeys(RequestKeys, EventInfo[])
     */
    protected void prepareEventRequestKeys(RequestKeys requestKeys, EventInfo eventInfoArray[]) {
        // Compression is on only when compress is exactly "1"; a missing key or any other value
        // turns it off.
        super.prepareEventRequestKeys(requestKeys, eventInfoArray);
        setCompressOutput("1".equals(requestKeys.getValue("compress")));
    }
  }
