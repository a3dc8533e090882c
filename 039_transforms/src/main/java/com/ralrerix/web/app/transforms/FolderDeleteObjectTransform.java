package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * This transform generates the form to delete an object of a Folder Bean.
 */
public class FolderDeleteObjectTransform extends AbstractFolderTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderDeleteObjectTransform";

    /*
	 * Variables containing additional information to handle forms
	 */
    private WebEvent _deleteEvent;

    private WebEvent _cancelEvent;

    /*
	 * Objects selected for deletion; only the first one is used.
	 */
    private ArrayList _selectedObjects;

    /**
	 * Returns the objects selected for deletion.
	 * 
	 * @return A list with the selected objects to be deleted.
	 */
    public ArrayList getSelectedObjects()
    {
        // The list is built once per transform instance and then reused, so later changes to the
        // selection or sorted list are not seen. It is never null after this call, but may be
        // empty.
        if (_selectedObjects == null)
        {
            /*
			 * Only obtain the selected object if the list has not been
			 * generated yet.
			 */
            _selectedObjects = new ArrayList();
            // A null sorted list leaves the cached list empty, so no delete form or buttons are
            // rendered.
            List list = getSortedList();

            if (list != null)
            {
                // Objects are added in sorted-list order, so index 0 is the first selected object
                // in display order, and that is the only one the render methods use.
                for (int count = 0; count < list.size(); count++)
                {
                    WebObjectInfo objectInfo = (WebObjectInfo) list.get(count);

                    /*
					 * If an object is selected, add it to the list of
					 * objects to be deleted.
					 */
                    if (isObjectSelected(objectInfo))
                    {
                        _selectedObjects.add(objectInfo);
                    }
                }
            }
        }
        return _selectedObjects;
    }

    @Deprecated
    @Override
    public void renderList(MarkupOutput output, com.ralrerix.web.objects.WebDisplayUnits childUnits)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output, childUnits });

        // getSelectedObjects never returns null, so only the size check is needed here.
        ArrayList selectedObject = this.getSelectedObjects();
        WebObjectInfo deleteObject = null;

        // With nothing selected the method writes nothing but the log lines, so no body and no
        // button bar are rendered.
        if (selectedObject.size() > 0)
        {
            deleteObject = (WebObjectInfo) selectedObject.get(0);

            /*
			 * Create the <DIV> that will have the title and message.
			 */
            Tag divTag = this.getTagsFactory().newDivTag();
            divTag.setCssClass(_cssPrefix + "body");

            Tag deleteFormTag = divTag.addChild("div");
            deleteFormTag.setCssClass(_cssPrefix + "message");
            // The object properties go straight into the message div's content after the title
            // child is added, and the confirmation child is added after that. Changing this order
            // changes where each part appears in the markup.
            MarkupOutput content = deleteFormTag.getContent();

            /*
			 * Header to show a user friendly title
			 */
            Tag deleteTitleTag = deleteFormTag.addChild("div");
            MarkupOutput title = deleteTitleTag.getContent();

            renderDeleteTitle(title);

            /*
			 * Render the attributes of the object to delete
			 */
            renderObject(content, deleteObject);

            /*
			 * Render the confirmation message
			 */
            Tag confirmationTag = deleteFormTag.addChild("div");
            MarkupOutput confirmation = confirmationTag.getContent();
            renderDeleteConfirmation(confirmation, deleteObject);

            /*
			 * Output the tags to the output.
			 */
            divTag.render(output);

            /*
			 * Create the <DIV> containing the buttons.
			 */
            divTag = this.getTagsFactory().newDivTag();
            divTag.setCssClass(_cssPrefix + "buttonbar");
            content = divTag.getContent();

            renderButtonBar(content, deleteObject);
            divTag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderList");

    }

    /**
	 * Renders the title of the page.
	 * 
	 * @param output
	 *            the output representation
	 */
    public void renderDeleteTitle(MarkupOutput output)
    {
        output.append(getDescriptor(634));
    }

    /**
	 * Renders the button bar for the first selected object.
	 * 
	 * @param formOutput
	 *            the output representation
	 */
    @Deprecated
    public void renderDeleteForm(MarkupOutput formOutput, WebObjectInfo deleteObject)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDeleteForm", new Object[] { formOutput, deleteObject });

        // The deleteObject argument is ignored here. The buttons come from the first selected
        // object through the one-argument overload.
        this.renderButtonBar(formOutput);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDeleteForm");
    }

    /**
	 * This renders the delete and cancel button to handle the functionality
	 * after a user selects an object to be deleted on a Folder Bean.
	 * 
	 * <pre>
	 * HTML.Usage
	 * {@code <form>}
	 * {@code <input>}
	 * </pre>
	 * 
	 * @param output
	 *            the output representation of the buttonBar
	 * @param deletedObject
	 *            selected webObjectInfo to be deleted from a specific folder.
	 * 
	 */
    public void renderButtonBar(MarkupOutput output, WebObjectInfo deletedObject)
    {
        if (deletedObject != null)
        {
            /*
			 * Display buttons only if an object was selected for deletion.
			 */
            WebEvent deleteEvent = getDeleteObjectEvent(deletedObject);
            // Both events are cached per instance by the getters, so the first object asked for
            // fixes their arguments for every later call.
            WebEvent cancelEvent = getCancelEvent(deletedObject);
            /*
			 * If the Delete Object event is not null (exists) then have an
			 * option to delete the object.
			 */
            if (deleteEvent != null)
            {
                ArrayList childEvents = new ArrayList();
                childEvents.add(deleteEvent);
                // cancelEvent may be null here and is still added to the list handed to the
                // hidden-input generator.
                childEvents.add(cancelEvent);

                // create the form to generate the post action
                Tag deleteFormTag = getEventManager().generateForm(_bean);
                MarkupOutput deleteFormOutput = deleteFormTag.getContent();

                // The hidden input named by the cancel event's ID is set to "1" inside the delete
                // form, so submitting this form carries the cancel event as well as the delete
                // event.
                if (cancelEvent != null)
                {
                    /*
					 * Set the cancel event of the confirmation form.
					 */
                    HTMLHelper.newInputHidden(String.valueOf(cancelEvent.getID()), "1", this.newNamespaceEncoder()).render(deleteFormOutput);
                }

                HTMLHelper.generateHiddenInputsForEventList(deleteFormOutput, getContainerServices(), 0, childEvents, this.newNamespaceEncoder());

                InputTag deleteButton = HTMLHelper.newInputSubmit(String.valueOf(deleteEvent.getID()), this.getDescriptor(629), this.newNamespaceEncoder());
                deleteButton.setCssClass("mstrButton");

                deleteButton.render(deleteFormOutput);
                deleteFormTag.render(output);
            }

            /*
			 * If the cancel event exists, then add a cancel button in a
			 * different form.
			 */
            if (cancelEvent != null)
            {
                // create the form to generate the post action
                Tag cancelFormTag = getEventManager().generateForm(_bean);
                MarkupOutput cancelFormOutput = cancelFormTag.getContent();

                InputTag cancelButton = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), this.getDescriptor(221), this.newNamespaceEncoder());
                cancelButton.setCssClass("mstrButton");

                cancelButton.render(cancelFormOutput);

                // In this form the hidden inputs are written after the submit button, while the
                // delete form writes them before its button.
                HTMLHelper.generateHiddenInputsForEvent(cancelFormOutput, this.newHiddenInputBuilder(), 0, cancelEvent);

                cancelFormTag.render(output);
            }
        }
    }

    /**
	 * This renders the delete and cancel button to handle the functionality
	 * after a user selects an object to be deleted on a Folder Bean.
	 * 
	 * <pre>
	 * HTML.Usage
	 * {@code <form>}
	 * {@code <input>}
	 * </pre>
	 * 
	 * @param output
	 *            the output representation of the buttonBar
	 */
    @Deprecated
    public void renderButtonBar(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderButtonBar", output);

        WebObjectInfo deletedObject = null;
        // getSelectedObjects never returns null, so the null test always passes. A null
        // deletedObject makes renderButtonBar write nothing.
        if (getSelectedObjects() != null && getSelectedObjects().size() > 0)
        {
            deletedObject = (WebObjectInfo) this.getSelectedObjects().get(0);
        }

        this.renderButtonBar(output, deletedObject);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderButtonBar");
    }

    /**
	 * This renders the message confirming if the object should be deleted. For
	 * a folder, an additional message is rendered first.
	 * 
	 * <pre>
	 * HTML.Usage
	 * {@code <br>}
	 * </pre>
	 * 
	 * @param output
	 *            the output representation
	 * 
	 */
    public void renderDeleteConfirmation(MarkupOutput output, WebObjectInfo deleteObject)
    {
        // type 8: folder
        if (deleteObject != null && deleteObject.getType() == 8)
        {
            output.append(getDescriptor(485));
            getTagsFactory().newTag("br").render(output);
        }

        output.append(getDescriptor(637));
    }

    /**
	 * This renders the message confirming if the object should be deleted. For
	 * a folder, an additional message is rendered first.
	 * 
	 * <pre>
	 * HTML.Usage
	 * {@code <br>}
	 * </pre>
	 * 
	 * @param output
	 *            the output representation
	 * 
	 */
    @Deprecated
    public void renderDeleteConfirmation(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDeleteConfirmation", output);

        WebObjectInfo deletedObject = null;
        if (getSelectedObjects() != null && getSelectedObjects().size() > 0)
        {
            deletedObject = (WebObjectInfo) this.getSelectedObjects().get(0);
        }

        this.renderDeleteConfirmation(output, deletedObject);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDeleteConfirmation");
    }

    /**
	 * This will render the properties of the selected object, using an
	 * ObjectInfoTransform.
	 * 
	 * @param output
	 *            the markup output to pass on to the information transform
	 * 
	 */

    @Deprecated
    public void renderObject(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderObject", output);

        WebObjectInfo deletedObject = null;
        if (getSelectedObjects() != null && getSelectedObjects().size() > 0)
        {
            deletedObject = (WebObjectInfo) this.getSelectedObjects().get(0);
        }

        this.renderObject(output, deletedObject);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderObject");
    }

    @Override
    public void renderObject(MarkupOutput output, WebObjectInfo deletedObject)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] { output, deletedObject });
        if (deletedObject != null)
        {
            ObjectInfoTransform objectInfoTransform = new ObjectInfoTransform();
            objectInfoTransform.cssPrefix = this.cssPrefix;
            // The child transform takes this transform's CSS prefix and is set up from the same
            // folder bean, so its markup matches this page's styling.
            objectInfoTransform.initializeTransform(getFolderBean());
            objectInfoTransform.renderObject(output, deletedObject);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderObject");

    }

    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription");

        String description = "This is the Transform that deletes an form to delete an object of a Folder Bean.";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);

        return description;
    }

    /**
	 * Obtain the event that deletes the object specified.
	 * 
	 * @param webObjectInfo
	 *            Web object information of the object that will get deleted
	 *            after the event is executed.
	 * @return Web event to delete the object.
	 */
    protected WebEvent getDeleteObjectEvent(WebObjectInfo webObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDeleteObjectEvent", webObjectInfo);

        WebEvent webEvent = _deleteEvent;
        // The event is only created when an object is given. After the first call the cached event
        // is returned for any object, with the ID and type of the first one.
        if (webEvent == null && webObjectInfo != null)
        {
            // delete object event, with the object's id and type as arguments
            _deleteEvent = getFolderBean().getWebEvent(2004);
            // If the bean has no such event, the field stays null and a later call with an object
            // asks the bean again.
            if (_deleteEvent != null)
            {
                _deleteEvent.setArgumentValue(1001, webObjectInfo.getID());
                // The type is sent as its decimal string, so type 8 becomes "8".
                _deleteEvent.setArgumentValue(1002, String.valueOf(webObjectInfo.getType()));
            }
            webEvent = _deleteEvent;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDeleteObjectEvent", webEvent);

        return webEvent;
    }

    /**
	 * Obtain the event to perform when the cancel button for deleting an object
	 * is selected.
	 * 
	 * @param webObjectInfo
	 *            Web object information of a selected object to be deleted.
	 * @return webEvent to perform when the cancel button is clicked.
	 */

    protected WebEvent getCancelEvent(WebObjectInfo webObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getCancelEvent", webObjectInfo);

        WebEvent webEvent = _cancelEvent;
        // The cancel event does not depend on the object, but it is still only fetched when a
        // non-null object is given.
        if (webEvent == null && webObjectInfo != null)
        {
            _cancelEvent = getFolderBean().getWebEvent(3025);
            webEvent = _cancelEvent;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getCancelEvent", webEvent);

        return webEvent;
    }

}
