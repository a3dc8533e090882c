/*
 * Renders a widget showing the chosen filter and template, each with its name and a remove link,
 * plus a submit form that runs them together. The constructor registers three image parameters.
 * initializeImages turns them into URLs under the image resources folder, and the image fields
 * stay null until it runs. initializeTransform stores the bean that every render method reads.
 * transformForRequestSuccessful either shows an error or, when no layout handles the output, calls
 * the title, filter, template and report renderers in that order. The filter and template
 * renderers share renderObjectName for drawing the names and remove links.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.TemplateFilterExecBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * <p>
 * Transform class used to display the filter-template execution widget. 
 * </p>
 * <p>
 * This class is the transform version of TemplateFilterExecBean.
 * </p>
 */
public class TemplateFilterExecTransform extends AbstractAppTransform implements
		LayoutTransform {
	// The class name
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TemplateFilterExecTransform";

	// Pointer to the TemplateFilterExecBean
	private TemplateFilterExecBean _tfeBean;

	// Static images for internal components button used
	private String _imageFilter;
	/**
	 * Full URLs built by initializeImages; they are used as image sources when rendering.
	 */
	private String _imageTemplate;
	private String _imageRemove;

	// FormalParameter objects for each property of transform
	protected FormalParameter imageFilter = addFormalParameter(
			"imgFilter",
			1,
			"Filter.gif",
			"Image that represents a Filter object.");
	/**
	 * Java runs field initializers before the constructor body, so imgFilter is registered first,
	 * followed by imgTemplate and then imgRemove inside the constructor.
	 */
	protected FormalParameter imageTemplate;
	protected FormalParameter imageRemove;

	/**
	 * <p>
	 * This is the transform class constructor.
	 * </p>
	 */
	public TemplateFilterExecTransform() {
		super();

		// Each of the three parameters is annotated USABLE right after it is registered.
		setAnnotation(imageFilter, FormalParameterAnnotation.USABLE);
		imageTemplate = addFormalParameter(
				"imgTemplate",
				1,
				"Template.gif",
				"Image that represents a Template object.");
		setAnnotation(imageTemplate, FormalParameterAnnotation.USABLE);
		imageRemove = addFormalParameter(
				"imgRemove",
				1,
				"Remove_small_white.gif",
				"Image to remove a filter or template object.");
		setAnnotation(imageRemove, FormalParameterAnnotation.USABLE);

	}

	/**
     * Returns the class that corresponds to the bean instance
     * associated with this transform.
     * 
     * @return The TemplateFilterExecBean class as the associated bean to
     *         the Template Filter Exec Transform.
     */
    public Class getSupportedBeanType()
    {
        // The value is also logged at FINE level before it is returned.
        Class beanType = TemplateFilterExecBean.class;
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"getSupportedBeanType", "Property value", beanType);
		}
        return beanType;
    }

    /**
     * This method returns the description for this LayoutTransform.
     *
     * @return A description string for the transform.
     */
    public String getDescription() {
        String description =
			"This transform is used to show the filter-template execution widget.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"getDescription", "Property value", description);
		}
		return description;
    }
 
    /**
     * Save the context objects specific to this transform.
     * 
     * @param transformable An object implementing the
     *                         <code>Transformable</code> interface.
     */
    public void initializeTransform(Transformable transformable) {
        super.initializeTransform(transformable);
        // The transformable is cast directly, so a bean of any other type throws
        // ClassCastException here.
        _tfeBean = (TemplateFilterExecBean)transformable;
    }
    
    /**
     * Method executed when a new HTML document has been created. 
	 * This method is responsible for generating the HTML markup that will be 
	 * displayed in the user's browser.
     * 
     * @param output Markup output.
     */
    public void transformForRequestSuccessful(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"transformForRequestSuccessful", output);
		}

        WebEvent wEvent = _tfeBean.getWebEvent(4033);
		int xmlStatus = _tfeBean.getXMLStatus();
	    AppBeanError beanError = _tfeBean.getBeanError();
			
		// When the status is 3 but the bean offers no event 4033, a local error is created and the
		// status is switched to 4. For example, status 3 with a null event ends up in the error
		// branch below with this message.
		if (xmlStatus == 3 && wEvent == null) {
			beanError = new AppBeanError(0, "This application does not support executing reports");
			xmlStatus = 4;
		}
			
		// Status 4 shows beanError's message, whether the bean supplied it or it was created just
		// above.
		if (xmlStatus == 4) {
			displayError(output,"com.ralrerix.web.app.transforms.TemplateFilterExecTransform", 
					"transformForRequestSuccessful", 
					null, 
					getDescriptor(1266), 
					beanError.getErrorMessage());
		}else {
	
	        // The default sections are rendered only when renderLayout returns false, that is,
	        // when no layout produced the output.
	        if (!renderLayout(output)) {
	            renderLabelTitle(output);
	            renderFilterInfo(output);
	            renderTemplateInfo(output);
	            renderReportInfo(output);
	        }
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"transformForRequestSuccessful", output);
		}
    }
    
    public void renderReportInfo(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderReportInfo",
							output);
		}

        // Generate the html
        WebEvent wEvent = _tfeBean.getWebEvent(4033);
        // The execute form appears only when both the filter id and the template id are non-null
        // and non-empty; otherwise this method writes nothing.
        if (_tfeBean.getFilterId() != null &&
				_tfeBean.getFilterId().length() > 0 &&
				_tfeBean.getTemplateId() != null &&
				_tfeBean.getTemplateId().length() > 0) {

            wEvent.setArgumentValue(4120,
					_tfeBean.getFilterId());
            wEvent.setArgumentValue(4119,
					_tfeBean.getTemplateId());

            TableTag table = getTagsFactory().newTableTag();
            table.setCellPadding("2");
            RowTag row = table.addRow();

            // The form goes into the row, its hidden inputs are written into its content, and then
            // the cell holding the submit button is added after them.
            Tag form = this.getEventManager().generateForm(_tfeBean);
            row.addChild(form);
            HTMLHelper.generateHiddenInputsForEvent(form.getContent(), newHiddenInputBuilder(), 0, wEvent);

            CellTag cell = getTagsFactory().newCellTag();
            form.addChild(cell);
            cell.setColSpan("2");
            // The submit button is named with the event's id, which lets the submitted form
            // identify the event.
            Tag inputSubmit = HTMLHelper.newInputSubmit(String.valueOf(wEvent.getID()), getDescriptor(3649), newNamespaceEncoder());

            // The button is rendered straight into the cell's content instead of being added as a
            // child tag.
            inputSubmit.render(cell.getContent());

            table.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderReportInfo",
							output);
		}
    }
    
    public void renderLabelTitle(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderLabelTitle",
							output);
		}

        Tag span = getTagsFactory().newSpanTag();
        // The same descriptor text serves as both the tooltip and the visible label.
        span.setAttribute("title", getDescriptor(3874));
        span.addTextChild(getDescriptor(3874));
        span.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderLabelTitle",
							output);
		}
    }

    public void renderFilterInfo(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderFilterInfo",
							output);
		}

        TableTag table = getTagsFactory().newTableTag();
        table.setCellPadding("2");

        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        cell.setAttribute( "width", "16");
        cell.setAttribute("valign", "top");
        // The filter icon is 16 by 16 with empty alt text, and its cell is fixed to the same
        // width.
        Tag iFilter = HTMLHelper.newImageTag(_imageFilter, "16", "16", "");
        cell.addChild(iFilter);

        cell = row.addCell();
        Tag span = getTagsFactory().newSpanTag();
        cell.addChild(span);
        span.setCssClass("mstrHighlighted");
        span.addTextChild(getDescriptor(1283));
        cell.addChild(getTagsFactory().newTag("br"));

        // An empty filter name shows placeholder text; otherwise renderObjectName draws the name
        // and passes 28003 as the remove event id.
        if (_tfeBean.getFilterName().length() == 0) {
            cell.addTextChild(getDescriptor(1286));
        } else {
            renderObjectName(cell.getContent(),
					_tfeBean.getFilterName(),
					_tfeBean.getFilterParentId(),
					_tfeBean.getFilterSysParentId(),
					28003);
        }

        table.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderFilterInfo",
							output);
		}
    }

    public void renderTemplateInfo(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderTemplateInfo",
							output);
		}
        TableTag table = getTagsFactory().newTableTag();
        table.setCellPadding("2");

        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        cell.setAttribute( "width", "16");
        cell.setAttribute("valign", "top");
        Tag iTemplate = HTMLHelper.newImageTag(_imageTemplate, "16", "16", "");
        cell.addChild(iTemplate);

        cell = row.addCell();
        Tag span = getTagsFactory().newSpanTag();
        cell.addChild(span);
        span.setCssClass("mstrHighlighted");
        span.addTextChild(getDescriptor(1284));
        cell.addChild(getTagsFactory().newTag("br"));

        // Mirrors the filter branch, with its own placeholder text and 28004 as the remove event
        // id.
        if (_tfeBean.getTemplateName().length() == 0) {
            cell.addTextChild(getDescriptor(1285));
        } else {
            renderObjectName(cell.getContent(),
					_tfeBean.getTemplateName(),
					_tfeBean.getTemplateParentId(),
					_tfeBean.getTemplateSysParentId(),
					28004);
        }

        table.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderTemplateInfo",
							output);
		}
    }

    public void initializeImages() {
        super.initializeImages();

        // URL of resources
        String resourcesFolder = getResourcesFolder("Image");
        // Each URL is the resources folder followed by the parameter value; for example, a folder
        // of images/ and a value of Filter.gif give images/Filter.gif.
        _imageFilter = resourcesFolder + this.imageFilter.getValue();
        _imageTemplate = resourcesFolder + this.imageTemplate.getValue();
        _imageRemove = resourcesFolder + this.imageRemove.getValue();
    }

	/**
	 * Writes the object name, wrapped in a link when a parent id exists, then a remove icon link
	 * when the bean offers an event for wEventId.
	 */
	private void renderObjectName(MarkupOutput output,
			String objName,
			String objParentId,
			String objSysParentId,
			int wEventId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderObjectName",
							new Object[] { output, objName, objParentId,
									String.valueOf(wEventId) });
		}
		WebEvent wEvent = null;

		// Only create event if parent Id has been set.
		if (objParentId != null && objParentId.length() > 0) {
			wEvent = _tfeBean
					.getWebEvent(2001);
		}
		Tag anchor = null;
		MarkupOutput anchorOutput = output;
		if (wEvent != null) {
			wEvent.setArgumentValue(1001, objParentId);
			wEvent.setArgumentValue(2023,
					objSysParentId);
			anchor = generateAnchor(wEvent);
			// The name is written into the anchor's content so that it becomes the link text;
			// without an anchor it goes straight to output.
			anchorOutput = anchor.getContent();
		}

		// Names longer than 18 characters are cut to their first 15 plus "...", with the full name
		// kept in the title. A 20-character name therefore shows as 18 visible characters, while
		// an 18-character name is shown whole.
		if (objName.length() > 18) {
			anchorOutput.append("<SPAN TITLE=\"");
			anchorOutput.appendHtml(objName);
			anchorOutput.append("\" >");
			anchorOutput.appendHtml(objName.substring(0, 15));
			anchorOutput.append("...");
			anchorOutput.append("</SPAN>");
		} else {
			anchorOutput.appendHtml(objName);
		}

		if (wEvent != null && anchor != null) {
			// The anchor is rendered only after its text has been added; with no anchor, the text
			// has already been written to output.
			anchor.render(output);
		}

		// The remove link is drawn only if the bean returns an event for this id. It is set off by
		// two non-breaking spaces and shows a 10 by 9 icon, and the line break is written only in
		// this case.
		WebEvent removeWebEvent = _tfeBean.getWebEvent(wEventId);
		if (removeWebEvent != null) {
			output.append("&nbsp;&nbsp;");
			anchor = generateAnchor(removeWebEvent);
			ImageTag imageTag = getTagsFactory().newImageTag();
			anchor.addChild(imageTag);
			imageTag.setSrc(_imageRemove);
			imageTag.setWidth("10");
			imageTag.setHeight("9");
			imageTag.setAlt(getDescriptor(190));
			anchor.render(output);
			output.append("<BR />");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.TemplateFilterExecTransform",
							"renderObjectName");
		}
	}
}
