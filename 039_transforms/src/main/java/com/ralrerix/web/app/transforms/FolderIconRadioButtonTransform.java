package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * To be used with hi-icon rows.
 * <P>
 * When Dynamic HTML is enabled, there are two locations that can be clicked to
 * open an object. The first is the object name. The second is the object's
 * image. The formal parameters <CODE>labelAnchorJS</CODE> and
 * <CODE>imgAnchorJS</CODE> allow these links to call a JavaScript method
 * instead of the standard behavior.
 */
public class FolderIconRadioButtonTransform extends AbstractFolderTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderIconRadioButtonTransform";

    /**
     * This is the JavaScript method that should be called when a user clicks on
     * an object label. If it's empty the label will not be surrounded by a
     * link.
     */
    public FormalParameter labelAnchorJS;

    /**
     * This is the JavaScript method that should be called when a user clicks on
     * an object's image. If it's empty the object's image will not be
     * surrounded by a link.
     */
    public FormalParameter imgAnchorJS;

    /**
     * This indicates whether the form tag should be rendered or not
     */
    public FormalParameter renderFormTag;

    public static final String FP_LABEL_ANCHOR_JS_FLAG = "labelAnchorJS";

    public static final String FP_IMG_ANCHOR_JS_FLAG = "imgAnchorJS";

    public static final String FP_RENDER_FORM_TAG = "renderFormTag";

    private WebDisplayUnits _itemsList = null;

    private WebEvent _openObjectEvent;

    private boolean _elementsRendered = false;

    // extra attributes applied to the next anchor built by generateAnchor
    private HashList _anchorAttributeInformation = null;

    public FolderIconRadioButtonTransform()
    {
        super();
        // The empty default string means no anchor is drawn around the name until a JavaScript
        // method name is configured.
        labelAnchorJS = addFormalParameter(FP_LABEL_ANCHOR_JS_FLAG, 1, "", "Indicates whether or not to render an HTML anchor (JS method) surrounding object name.");
        setAnnotation(labelAnchorJS, FormalParameterAnnotation.USABLE);

        imgAnchorJS = addFormalParameter(FP_IMG_ANCHOR_JS_FLAG, 1, "", "Indicates whether or not to render an HTML anchor (JS method) surrounding object's image.");
        setAnnotation(imgAnchorJS, FormalParameterAnnotation.USABLE);

        // Defaults to true, so the form is rendered unless this parameter is turned off.
        renderFormTag = addFormalParameter(FP_RENDER_FORM_TAG, 4, Boolean.TRUE, "Indicates whether or not to render an HTML form surrounding folder contents.");
        setAnnotation(renderFormTag, FormalParameterAnnotation.USABLE);

        setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
        setAnnotation(tableId, FormalParameterAnnotation.NOT_USED);
        setAnnotation(folderImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(graphImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(gridGraphImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(reportImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(datamartImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(documentImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(rwDocumentImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(filterImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(templateImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imageWidth, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imageHeight, FormalParameterAnnotation.NOT_USED);

        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);

        setAnnotation(sortAscending, FormalParameterAnnotation.USABLE);
        setAnnotation(sortField, FormalParameterAnnotation.USABLE);
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        // When there is an open event and the form is wanted, the content is
        // rendered inside a form so that the next button submits it.
        WebEvent openObjectEvent = getOpenObjectEvent();
        Tag formTag = null;
        MarkupOutput output2Render = output;
        // The form is built only when there is an open event and renderFormTag is true; otherwise
        // content goes straight to the caller's output and no hidden event inputs are written.
        if (openObjectEvent != null && isTrue(renderFormTag))
        {
            formTag = getEventManager().generateForm();
            renderFormInputInfo(formTag.getContent(), openObjectEvent);
            // From here the content is rendered into the form body rather than the caller's
            // output, so the list and next button end up inside the form.
            output2Render = formTag.getContent();
        }

        // render displayUnits and next button
        super.transformForRequestSuccessful(output2Render);

        // put the formTag into the output
        if (formTag != null)
        {
            // The form goes around both the displayUnits and the button.
            // These inputs save the state of the open event.
            HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, openObjectEvent);
            // The form is written to the real output only after its body is complete.
            formTag.render(output);
        }
    }

    /**
     * This override is here only to support users who are still using
     * deprecated functions.
     */
    @Override
    @Deprecated
    public void renderList(MarkupOutput output, WebDisplayUnits units)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output, units});
        }
        // The units passed in are kept so renderItems uses them instead of fetching sorted
        // children itself.
        _itemsList = units;

        Tag bodyDivTag = getTagsFactory().newDivTag();
        bodyDivTag.setCssClass(_cssPrefix + "body");

        Tag divTag = bodyDivTag.addChild("div");
        divTag.setCssClass(_cssPrefix + "largeIconRadioView");
        // render the items
        renderItems(divTag.getContent());
        bodyDivTag.render(output);

        // render the buttons
        if (wereItemsRendered())
        {
            Tag buttonBarDivTag = getTagsFactory().newDivTag();
            buttonBarDivTag.setCssClass(_cssPrefix + "buttonbar");
            renderNextButton(buttonBarDivTag.getContent());
            buttonBarDivTag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    public boolean wereItemsRendered()
    {
        return _elementsRendered;
    }

    public void renderItems(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderItems", output);
        }

        // get the list of items that should be displayed as children to this
        // folder
        if (_itemsList == null)
        {
            // On failure the error is logged and _itemsList stays null, so nothing is rendered
            // rather than the exception propagating.
            try
            {
                // Children are fetched only when no list was supplied; once set, the list is
                // reused on later calls.
                _itemsList = getSortedChildUnits();
            }
            catch (WebObjectsException webObjectsExc)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderItems", "Could not obtain list of children to display for this folder: " + webObjectsExc.getMessage(), webObjectsExc);
            }
            catch (WebBeanException webBeanExc)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderItems", "Could not obtain list of children to display for this folder: " + webBeanExc.getMessage(), webBeanExc);
            }
        }

        // go through the list and render each element
        if (_itemsList != null)
        {
            for (int index = 0; index < _itemsList.size(); index++)
            {
                WebObjectInfo object = (WebObjectInfo) _itemsList.get(index);
                // Hidden objects are skipped, so banding alternates only among visible items.
                if (isObjectVisible(object))
                {
                    renderObject(output, object);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderItems");
        }
    }

    /**
     * Renders the next button that allows the user to go to the next editor.
     * This button doesn't have an onclick script like other buttons because it
     * is associated with the open event.
     * 
     * @param output
     *            The MarkupOutput object in which to render the button.
     */
    public void renderNextButton(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderNextButton", new Object[] { output});
        }
        // get the name to use for the button
        WebEvent openObjectEvent = getOpenObjectEvent();
        // Without an open event there is nothing for the submit button to trigger, so no button is
        // rendered.
        if (openObjectEvent != null)
        {
            // The button's name is the event id, so submitting the form fires the open event.
            InputTag buttonTag = HTMLHelper.newInputSubmit(String.valueOf(openObjectEvent.getID()),
                                                                                                            getDescriptor(2392), newNamespaceEncoder());
            buttonTag.setCssClass("mstrButton");
            buttonTag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderNextButton");
        }
    }

    /**
     * getDescription will return a brief textual description about what the
     * transform will do.
     * 
     * @return a brief textual description about what the transform will do
     */
    public java.lang.String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String desc = "This is the Transform that makes a radio button list of objects of the specified type.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDescription", desc);
        }
        return desc;
    }

    /**
     * Renders the object's icon; delegates to renderIconInfo.
     */
    @Deprecated
    public void renderObjectImage(MarkupOutput output, WebObjectInfo object)
    {
        renderIconInfo(output, object);
    }

    @Override
    public void renderIconInfo(MarkupOutput output, WebObjectInfo object)
    {
        if (object != null)
        {
            // The id on the input and the "for" attribute of the label need
            // to be equal, so the argument name of the event is prepended
            // here as well.
            WebEvent openObjectEvent = getOpenObjectEvent();
            // Starts empty so the label "for" is just the object id when there is no open event.
            String inputName = "";

            if (openObjectEvent != null)
            {
                inputName = getArgumentName(openObjectEvent, 1001);
            }

            // get the label around the image.
            Tag labelTag = getTagsFactory().newTag("label");
            // The label's "for" must equal the radio input id built in
            // generateRadioButtonForObject, which is the argument name followed by the object id,
            // so that clicking the icon selects the radio button.
            labelTag.setAttribute("for", inputName + object.getID());

            // render two spans: the outer one gets the icon classes built from
            // the first part of the object's css name, the inner one gets the
            // remaining part of the css name
            Tag outerSpanTag = getTagsFactory().newSpanTag();
            Tag innerSpanTag = getTagsFactory().newSpanTag();
            // At most one split is made, so a css name "a_b_c" gives "a" and "b_c". A name with no
            // underscore yields one element and the inner span gets no class.
            String[] classNames = getCssName(object).split("_", 2);

            String outerClassName = "mstrIcon-lv";
            String innerClassName = outerClassName + "-" + classNames[0];

            outerSpanTag.setCssClass(outerClassName + " " + innerClassName);
            if (classNames.length > 1)
            {
                innerSpanTag.setCssClass(classNames[1]);
            }

            outerSpanTag.addChild(innerSpanTag);

            // retrieve the JS method that we are going to call when the object
            // image is clicked if we're in DHTML
            String javascript = (String) imgAnchorJS.getValue();
            if (isDhtml() && javascript != null && javascript.length() > 0 && inputName != null)
            {
                StringBuffer hrefValue = new StringBuffer();
                hrefValue.append("javascript:");
                // The href has the form javascript:fn('<inputName><targetID>'), so the argument
                // passed is the event argument name with the object id directly appended, with no
                // separator between them.
                hrefValue.append(javascript);
                hrefValue.append("('");
                hrefValue.append(inputName);

                // shortcuts pass the target object ID
                String targetID = object.getID();
                // Shortcuts are resolved to their target so that the JavaScript receives the id of
                // the object the shortcut points to, not the shortcut itself; any other type
                // passes its own id.
                if (object.getType() == 18)
                {
                    targetID = ((WebShortcut) object).getTarget().getID();
                }
                hrefValue.append(targetID);
                hrefValue.append("')");

                _anchorAttributeInformation = new HashList();
                _anchorAttributeInformation.add("href", hrefValue.toString());
                _anchorAttributeInformation.add("onclick", null);

                // The pending attributes are applied inside generateAnchor, so they must be set
                // just before this call and cleared right after it, or they would leak onto
                // anchors built later for other rows.
                Tag anchor = generateAnchor(null);
                // Clearing here keeps every later generateAnchor call plain unless a caller sets
                // new attributes first.
                _anchorAttributeInformation = null;
                anchor.addChild(outerSpanTag);
                labelTag.addChild(anchor);
            }
            else
            // if we are not in DHTML just render the image tag
            {
                labelTag.addChild(outerSpanTag);
            }

            labelTag.render(output);
        }
    }

    // adds the pending extra attributes, if any, to the generated anchor tag
    @Override
    protected AnchorTag generateAnchor(WebEvent event)
    {
        AnchorTag anchorTag = super.generateAnchor(event);
        int count;
        // A null or empty list leaves the anchor exactly as the parent class built it. Entries are
        // applied in list order, so a later key overrides an earlier one on the same attribute.
        if (_anchorAttributeInformation != null && (count = _anchorAttributeInformation.size()) > 0)
        {
            for (int cruiser = 0; cruiser < count; cruiser++)
            {
                anchorTag.setAttribute((String) _anchorAttributeInformation.getKey(cruiser), (String) _anchorAttributeInformation.get(cruiser));
            }
        }

        return anchorTag;
    }

    /**
     * Renders the radio button and the label with the object's name. Delegates
     * to renderNameInfo.
     * 
     * @param output
     *            The MarkupOutput object in which to render the object name
     * @param object
     *            The WebObjectInfo object that is contained in the list.
     */
    @Deprecated
    public void renderObjectName(MarkupOutput output, WebObjectInfo object)
    {
        renderNameInfo(output, object);
    }

    /**
     * Renders the radio button and the label with the object's name. The
     * radio button is rendered here as well to ensure that the input ids match
     * the label fors.
     * 
     * @param output
     *            The MarkupOutput object in which to render the object name
     * @param object
     *            The WebObjectInfo object that is contained in the list.
     */
    @Override
    public void renderNameInfo(MarkupOutput output, WebObjectInfo object)
    {
        if (object != null)
        {
            // The first rendered object seeds "objectID" in the request keys when none is set, so
            // the selected-items list is initialized once with a default selection; later objects
            // leave the key untouched.
            if (getRequestKeys() != null && getRequestKeys().getValue("objectID") == null)
            {
                getRequestKeys().add("objectID", object.getID());
                initializeSelectedItemsList();
            }

            // the input id and label for need to match, so retrieve the
            // prepended value for the input id and prepend it to the label
            WebEvent openObjectEvent = getOpenObjectEvent();
            String inputName = "";

            if (openObjectEvent != null)
            {
                inputName = getArgumentName(openObjectEvent, 1001);
            }

            String name = getObjectName(object);

            // Without an open event no radio button is rendered and _elementsRendered stays false,
            // so renderList shows no button bar.
            if (openObjectEvent != null)
            {
                // this is the only place we render the radio button
                Tag radioTag = generateRadioButtonForObject(openObjectEvent, object, isObjectSelected(object));
                radioTag.render(output);
                // This flag is set only once a radio button has been rendered, and renderList
                // reads it to decide whether to show the next button.
                _elementsRendered = true;
            }

            // get the label around the name.
            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", inputName + object.getID());

            // retrieve the JS method that we are going to call when the object
            // name is clicked if we're in DHTML
            String javascript = (String) labelAnchorJS.getValue();
            // The null check on inputName never fails, since it starts as an empty string; with no
            // open event the href argument is just the target id.
            if (isDhtml() && javascript != null && javascript.length() > 0 && inputName != null)
            {
                StringBuffer hrefValue = new StringBuffer();
                hrefValue.append("javascript:");
                hrefValue.append(javascript);
                hrefValue.append("('");
                hrefValue.append(inputName);

                // shortcuts pass the target object ID
                String targetID = object.getID();
                if (object.getType() == 18)
                {
                    targetID = ((WebShortcut) object).getTarget().getID();
                }
                hrefValue.append(targetID);
                hrefValue.append("')");

                _anchorAttributeInformation = new HashList();
                _anchorAttributeInformation.add("href", hrefValue.toString());
                _anchorAttributeInformation.add("onclick", null);

                Tag anchor = generateAnchor(null);
                _anchorAttributeInformation = null;

                // The anchor holds the name text so the whole label is the link; otherwise the
                // plain name goes straight into the label.
                anchor.addTextChild(name, true);
                labelTag.addChild(anchor);
            }
            else
            {
                labelTag.addTextChild(name, true);
            }

            labelTag.render(output);
        }
    }

    /**
     * Renders the description for this object. Renders nothing if the object
     * doesn't have a description.
     * 
     * @param output
     *            The MarkupOutput object in which to render the object
     *            description
     * @param object
     *            The WebObjectInfo object that is contained in the list.
     */
    @Deprecated
    public void renderObjectDescription(MarkupOutput output, WebObjectInfo object)
    {
        renderDescriptionInfo(output, object);
    }

    @Override
    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo object)
    {
        if (object != null)
        {
            String description = getObjectDescription(object);
            // An empty or null description renders no label at all.
            if (description != null && description.length() > 0)
            {
                // retrieve the prepended value for the input id and prepend to
                // the label
                WebEvent openObjectEvent = getOpenObjectEvent();
                String inputName = "";
                if (openObjectEvent != null)
                {
                    inputName = getArgumentName(openObjectEvent, 1001);
                }
                // ensure that the label "for" attribute matches the input id
                Tag labelTag = getTagsFactory().newTag("label");
                labelTag.setAttribute("for", inputName + object.getID());
                labelTag.addTextChild(description);
                labelTag.render(output);
            }
        }
    }

    @Override
    public void renderObject(MarkupOutput output, WebObjectInfo object)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] { output, object});
        }
        Tag itemDiv = getTagsFactory().newDivTag();
        itemDiv.setCssClass("mstrCreateItem");

        // alternate banding between items
        if ((_bandingIndex++) % 2 == 0)
            itemDiv.setCssClass(itemDiv.getCssClass() + " mstrBandOn");
        if (_bandingIndex > 1)
            _bandingIndex = 0;

        // render the icon
        Tag iconSpan = itemDiv.addChild("span");
        renderIconInfo(iconSpan.getContent(), object);

        // radio button and name

        Tag nameSpan = itemDiv.addChild("span");
        nameSpan.setCssClass("mstrHighlighted");
        renderNameInfo(nameSpan.getContent(), object);

        // description
        Tag descriptionDiv = itemDiv.addChild("div");
        descriptionDiv.setCssClass("mstrDescription");
        renderDescriptionInfo(descriptionDiv.getContent(), object);

        itemDiv.render(output);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderObject");
        }
    }

    /**
     * Retrieves the open object event for this transform.
     */
    protected WebEvent getOpenObjectEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getOpenObjectEvent");
        }

        WebEvent returnValue = _openObjectEvent;

        if (returnValue == null)
        {
            // The event is looked up once and cached; a null result is not cached, so later calls
            // retry the lookup on the folder bean.
            _openObjectEvent = getFolderBean().getWebEvent(4001);
            if (_openObjectEvent != null)
            {
                // Argument 4115 is set to "1" on the cached event only, so every caller sees the
                // same preset value.
                _openObjectEvent.setArgumentValue(4115, String.valueOf(1));
            }
            returnValue = _openObjectEvent;
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getOpenObjectEvent", returnValue);
        }

        return returnValue;
    }

    protected Tag generateRadioButtonForObject(WebEvent openObjectEvent, WebObjectInfo object, boolean isSelected)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateRadioButtonForObject", new Object[] { openObjectEvent, object, String.valueOf(isSelected)});
        }
        // the event's argument name is used for the input name
        String inputName = getArgumentName(openObjectEvent, 1001);
        // The radio value is the object id, so the submitted value for this argument name
        // identifies the chosen object.
        Tag radioTag = HTMLHelper.newInputRadio(inputName, object.getID(), isSelected, newNamespaceEncoder());

        // the input id is inputName + the object's id so it matches the
        // label fors
        radioTag.setAttribute("id", inputName + object.getID());

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateRadioButtonForObject", radioTag);
        }
        return radioTag;
    }

    /**
     * Renders the inputs used to specify the open object event. Renders
     * nothing here.
     * 
     * @param output
     *            The MarkupOutput object in which to render the HTML inputs.
     * @param openObjectEvent
     *            The WebEvent to be rendered into hidden input elements.
     */
    protected void renderFormInputInfo(MarkupOutput output, WebEvent openObjectEvent)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFormInputInfo", new Object[] { output, openObjectEvent});
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFormInputInfo");
        }
    }
}
