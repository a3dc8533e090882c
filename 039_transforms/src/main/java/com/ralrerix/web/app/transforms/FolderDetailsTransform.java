package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The transform that displays the number of folder, reports and documents
 * within the Folder Bean.
 */
public class FolderDetailsTransform extends AbstractFolderTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderDetailsTransform";

    /**
     * The counts are only ever incremented, so a second successful transform on the same instance
     * adds to the totals from the first.
     */
    private int _folderCount = 0;

    private int _reportCount = 0;

    private int _documentCount = 0;
    
    private int _filterCount = 0;
    
    private int _templateCount = 0;

    public FolderDetailsTransform()
    {
        this.setAnnotation(this.sortAscending, FormalParameterAnnotation.NOT_USED);

        this.setAnnotation(this.sortField, FormalParameterAnnotation.NOT_USED);
        
        this.setAnnotation(this.debugFlags, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.debugErrorFlags, FormalParameterAnnotation.USABLE);

    }

    @Override
    public void transformForRequestInError(MarkupOutput output)
    {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestInError", "Bean in not initiated state: " + this.getFolderBean().getName());
        // Turns on the error debug flags by OR-ing them into the current flags. Flags already set
        // stay set.
        debugFlags.setValue(this.getIntValue(debugFlags) | this.getIntValue(debugErrorFlags));
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);

        ClientLog.logStartTime(this.getID() + "FolderDetailsTransform", output);
        WebObjectInfo webObjectInfo = null;
        WebDisplayUnits webDisplayUnits = null;

        try
        {
            webObjectInfo = this.getFolderBean().getFolderObject();
            webDisplayUnits = getSortedChildUnits();
            // Counting has to happen before rendering, because the render methods only read the
            // cached counts.
            getFolderCounts(webDisplayUnits);
            // Counts and the description are written only when no layout handled the output.
            if (!this.renderLayout(output))
            {
                // getSortedChildUnits is called a second time here. renderList ignores its
                // argument and uses the counts taken from the first call.
                renderList(output, getSortedChildUnits());
                renderDescriptionInfo(output, webObjectInfo);
            }
        }
        catch (com.ralrerix.web.beans.WebBeanException e)
        {
            // Both exception types go through the error path, and the end-time log below is still
            // written.
            this.transformForRequestInError(output);
        }
        catch (com.ralrerix.web.objects.WebObjectsException e)
        {
            this.transformForRequestInError(output);
        }
        
        ClientLog.logEndTime(this.getID() + "FolderDetailsTransform", output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }

    public void renderDescription(MarkupOutput output) throws WebBeanException, WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDescription", output);
        renderDescriptionInfo(output, this.getFolderBean().getFolderObject());
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDescription");
    }
    
    @Deprecated
    public void renderDescription(MarkupOutput output, com.ralrerix.web.objects.WebFolder webObjectInfo)
    {
        this.renderDescriptionInfo(output, webObjectInfo);
    }
    
    @Override
    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo webObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDescriptionInfo", new Object[]{output, webObjectInfo});
 
        // A null webObjectInfo throws a NullPointerException here. Only a non-empty description
        // produces output, wrapped in line breaks.
        if (webObjectInfo.getDescription() != null && webObjectInfo.getDescription().length() > 0)
        {
            this.getTagsFactory().newTag("br").render(output);
            output.append(this.getObjectDescription(webObjectInfo));
            this.getTagsFactory().newTag("br").render(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDescriptionInfo");
    }
    
    @Deprecated
    @Override
    public void renderList(MarkupOutput output, WebDisplayUnits childUnits)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output, childUnits });

        renderFolderCount(output);
        renderReportCount(output);
        renderDocumentCount(output);
        renderFilterCount(output);
        renderTemplateCount(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderList");
    }

    /**
     * Adds a label and value pair to the markup. Appends a {@code nobr} tag, 
     * containing the value and label, followed by a {@code br} tag.
     *
     * @param output - markup builder
     * @param value - property value
     * @param label - property label
     */
    private void renderFolderProperty(MarkupOutput output, String value, String label)
    {
        // The nobr element keeps the number and its label on one line, for example "3 report(s)".
        Tag spanTag = this.getTagsFactory().newTag("nobr");
        spanTag.addTextChild(value);
        spanTag.addTextChild(" ");
        spanTag.addTextChild(label);
        spanTag.render(output);
        this.getTagsFactory().newTag("br").render(output);
    }
    
    /**
     * Displays the number of folders within the current Folder Bean.
     * Does not add anything if there are no folders.
     * 
     * <pre>
     * {@code <nobr>} - To create a no breaking line (to keep text and numerical value together).
     * {@code <br>}   - To add a break line in between folder, reports and documents.
     * </pre>
     * 
     * @param output - The output variable that will contain the markup.
     */
    public void renderFolderCount(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderFolderCount", output);

    	// A zero count writes nothing, so empty types leave no blank line.
    	if (_folderCount > 0)
    	{
            // ## folder(s)
        	renderFolderProperty(output, String.valueOf(_folderCount), getDescriptor(67));
    	}
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFolderCount");
    }

    /**
     * Displays the number of reports within the current Folder Bean.
     * Does not add anything if there are no reports.
     * 
     * <pre>
     * {@code <nobr>} - To create a no breaking line (to keep text and numerical value together).
     * {@code <br>}   - To add a break line in between folder, reports and documents.
     * </pre>
     * 
     * @param output - The output variable that will contain the markup.
     */
    public void renderReportCount(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderReportCount", output);
        
        if (_reportCount > 0)
        {
            // ## report(s)
        	renderFolderProperty(output, String.valueOf(_reportCount), getDescriptor(68));
        }
            
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderReportCount");
    }

    /**
     * Displays the number of documents within the current Folder Bean.
     * Does not add anything if there are no documents in the current Folder. 
     * 
     * <pre>
     * {@code <nobr>} - To create a no breaking line (to keep text and numerical value together).
     * {@code <br>}   - To add a break line in between folder, reports and documents.
     * </pre>
     * 
     * @param output - The output variable that will contain the markup.
     */
    public void renderDocumentCount(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDocumentCount", output);

        if (_documentCount > 0)
        {
            // ## document(s)
        	renderFolderProperty(output, String.valueOf(_documentCount), getDescriptor(69));
        }
            
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDocumentCount");
    }
    
    /**
     * Displays the number of filters within the current Folder Bean.
     * Does not add anything if there are no filters in the current Folder. 
     * 
     * <pre>
     * {@code <nobr>} - To create a no breaking line (to keep text and numerical value together).
     * {@code <br>}   - To add a break line in between folder, reports and documents.
     * </pre>
     * 
     * @param output - The output variable that will contain the markup.
     */
    public void renderFilterCount(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderFilterCount", output);

        if (_filterCount > 0)
        {
            // ## filter(s)
        	renderFolderProperty(output, String.valueOf(_filterCount), getDescriptor(1056));
        }
            
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFilterCount");
    }

    /**
     * Displays the number of templates within the current Folder Bean.
     * Does not add anything if there are no templates in the current Folder. 
     * 
     * <pre>
     * {@code <nobr>} - To create a no breaking line (to keep text and numerical value together).
     * {@code <br>}   - To add a break line in between folder, reports and documents.
     * </pre>
     * 
     * @param output - The output variable that will contain the markup.
     */
    public void renderTemplateCount(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTemplateCount", output);

        if (_templateCount > 0)
        {
            // ## template(s)
        	renderFolderProperty(output, String.valueOf(_templateCount), getDescriptor(1057));
        }
            
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTemplateCount");
    }

    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription");

        String description = "Displays the number of folder, reports and documents within the Folder Bean.";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);

        return description;
    }
    
    /**
     * Goes through the objects to count the folders, reports, documents,
     * filters and templates. 
     * 
     * @param webDisplayUnits - The list of WebObjectInfo that are current displayed within Transform.
     * 
     */
    private void getFolderCounts(WebDisplayUnits webDisplayUnits)
    {
        // Each object is counted under at most one type. Any other type is skipped, so the totals
        // can add up to less than size().
        for (int index = 0; index < webDisplayUnits.size(); index++)
        {
            WebObjectInfo webObjectInfo = (WebObjectInfo)webDisplayUnits.get(index);
            // object types: 8 folder, 3 report, 55 document, 1 filter, 2 template
            if (webObjectInfo.getType() == 8)
            {
                _folderCount++;
            }
            else if (webObjectInfo.getType() == 3)
            {
                _reportCount++;
            }
            else if (webObjectInfo.getType() == 55)
            {
                _documentCount++;
            }
            else if (webObjectInfo.getType() == 1)
            {
            	_filterCount++;
            }
            else if (webObjectInfo.getType() == 2)
            {
            	_templateCount++; 
            }
        }        
    }
}
