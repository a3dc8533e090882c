package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebGraphProperties;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * GraphFormatEditorEventHandlerImpl is the event handler for the GraphFormatEditor bean.
 */
class GraphFormatEditorEventHandlerImpl extends AbstractFrameEditorEventHandler implements EnumGraphFormatEditorEvents
{
	// log variables
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GraphFormatEditorEventHandlerImpl" ; // NOI18N

	private boolean _pFormat;

	private GraphFormatEditorBean _gfb = null;

	/**
	 * initialize the event handler
	 */
	GraphFormatEditorEventHandlerImpl()
	{
		super();
		setHandlerType(34);
	}

	/**
	 * Specifies the GraphFormatEditorBean that this handler uses.
	 * @param c	The GraphFormatEditorBean instance.
	 */
	public void setWebComponent(WebComponent c)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setWebComponent", c);
		super.setWebComponent(c);
		_gfb = (GraphFormatEditorBean)c;
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setWebComponent");
	}

	/**
	 * processes the events for this bean
	 *
	 * @param requestKeys The HTTP request to process
	 *
	 * @return true if the event was processed, false if there was no
	 * event recognized.
	 *
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	public boolean processRequest (RequestKeys requestKeys)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "processRequest", requestKeys);
		boolean returnValue =false;

		// A missing request, editor bean or target bean returns false without touching the parent
		// handler.
		if ((requestKeys != null) && (_gfb != null) &&  (_gfb.getTargetBean() != null ))
		{
			WebEvent webEvent = getWebEvent(requestKeys);
			ReportBean rb = (ReportBean)_gfb.getTargetBean() ;

			if (webEvent != null)
			{
				int id = webEvent.getID();

				String key = null;

				_pFormat = _gfb.isFeatureAvailable("show-graph-format-editor");

				returnValue = true;
				switch (id)
				{
				case 34001:
					// set format editor tab
					key = webEvent.getArgumentName(34001);
					int selectedTab = HTTPHelper.fixInt(requestKeys, key, 0);
					_gfb.setCurrentTab(selectedTab);
					break;
				// The target is read from argument 34037, not from an argument with the event's
				// own ID.
				case 34007:
					// set the format editor target
					key = webEvent.getArgumentName(34037);
					String target = requestKeys.getValue(key);
					_gfb.setTarget(target);
					break;
				case 34003:
					// save general tab properties
					if (_pFormat)
					{
						this.handleGeneralTabProperties(requestKeys, rb, webEvent);
					}
					break;
				case 34004:
					// save titles tab properties
					if (_pFormat)
					{
						this.handleTitlesTabProperties(requestKeys, rb, webEvent);
					}
					break;
				case 34008:
					// save format tab properties
					if (_pFormat)
					{
						this.handleFormatTabProperties(requestKeys, rb, webEvent);
					}
					break;
				case 34005:
					// save axis tab properties
					if (_pFormat)
					{
						this.handleAxisTabProperties(requestKeys, rb, webEvent);
					}
					break;
				case 34006:
					// change major type
					if (_pFormat)
					{
						this.handleChangeMajorType(requestKeys, rb, webEvent);
					}
					break;
				// Unknown events go to the parent handler, whose result is returned.
				default:
					// see if parent can process the event
					returnValue = super.processRequest(requestKeys);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(returnValue));
		return returnValue;
	}

	/**
	 * processes the apply event for this bean
	 * @param requestKeys The HTTP request to process
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 *
	 * @return true if the event was processed, false if there was no
	 * event recognized.
	 */
	public boolean handleApply(RequestKeys requestKeys)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "handleApply", requestKeys);
		boolean returnValue = false;
		WebEvent webEvent = null;

		// Unlike processRequest, this method does not check for a missing bean or target bean
		// before using them.
		ReportBean rb = (ReportBean)_gfb.getTargetBean();

		_pFormat = _gfb.isFeatureAvailable("show-graph-format-editor");

		if (_pFormat)
		{
			switch (_gfb.getCurrentTab())
			{
			// The current tab selects which single tab is saved; tab 1 is Format, 2 is Axis, and
			// any other value saves the General tab.
			case 1:
				// format tab
				webEvent = getWebEvent(34008);
				if (webEvent != null)
				{
					handleFormatTabProperties(requestKeys, rb, webEvent);
				}
				break;
			case 2:
				// axis tab
				webEvent = getWebEvent(34005);
				if (webEvent != null)
				{
					handleAxisTabProperties(requestKeys, rb, webEvent);
				}
				break;
			default:
				// general tab
				webEvent = getWebEvent(34003);
				if (webEvent != null)
				{
					handleGeneralTabProperties(requestKeys, rb, webEvent);
				}
				break;
			}
			returnValue = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(returnValue));
		return returnValue;
	}

	/**
	 * Process Change Major Type Event
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor Change Major Type Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void handleChangeMajorType (RequestKeys requestKeys, ReportBean rb, WebEvent editor)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "handleChangeMajorType", new Object[] { requestKeys, rb, editor });

		try
		{
			WebEvent webEvent = rb.getWebEvent(4025);
			if (webEvent != null)
			{
				// Get the request key we're going to look at
				String key = editor.getArgumentName(34018);

				// Check the requests for a value
				Enumeration keysEnum = requestKeys.getKeyListByPrefix(key);
				if (keysEnum.hasMoreElements())
				{
					// We found a changed value
					String foundKey = (String)keysEnum.nextElement();

					// the major type sits between the prefix and the last two characters
					String requestString = foundKey.substring(key.length(), foundKey.length() - 2);

					int majorType = HTTPHelper.fixInt(requestString, 0);
					// Zero comes from a non-numeric value or from fixInt's default, so only a
					// positive parsed type is saved.
					if(majorType > 0)
					{
						// We found a new major type - Save it
						webEvent.setArgumentValue(4082, requestString);
						// A major type change always resets the minor type to 1, so the stored
						// minor type is never left from the previous major type.
						webEvent.setArgumentValue(4083, "1");
						rb.handleRequest(new StringRequestKeys(webEvent, 352));
					}
				}
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"handleChangeMajorType",
						"Report Bean event REPORT_EVENT_SAVE_GRAPH_PROPERTIES could not be generated");
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "handleChangeMajorType");
		}
	}

	/**
	 * Process General Tab Event
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor General Tab Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void handleGeneralTabProperties (final RequestKeys requestKeys, ReportBean rb,
		final WebEvent editor) throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "handleGeneralTabProperties", new Object[] {requestKeys, rb, editor});

		try
		{
			WebEvent graphWebEvent = rb.getWebEvent(4025);
			boolean graphBaseSaved = false;
			int majorType = getMajorType(rb);
			if (graphWebEvent != null)
			{
				int _minorType = HTTPHelper.fixInt(requestKeys, editor.getArgumentName(34019), 0);
				// A minor type of 0 (missing or invalid) leaves the graph type alone; otherwise it
				// is saved together with the current major type, since both are set as a pair.
				if (_minorType != 0)
				{
					graphWebEvent.setArgumentValue(4082, String.valueOf(majorType));
					graphWebEvent.setArgumentValue(4083, Integer.toString(_minorType));
				}

				// -999 means the field was absent or not numeric, so the 3D style is left
				// unchanged; any other value, including negatives, is passed on.
				int _graph3DStyle = HTTPHelper.fixInt(requestKeys, editor.getArgumentName(34033), -999);
				if (_graph3DStyle != -999)
				{
					graphWebEvent.setArgumentValue(4197, String.valueOf(_graph3DStyle));
				}

				String value = HTTPHelper.fixString(requestKeys,
									   editor.getArgumentName(34035),
									   "0");
				// Any value containing "1", including several checkbox values joined together,
				// turns the flag on; everything else, including the default "0", turns it off.
				if (value.indexOf("1") >= 0)
				{
					graphWebEvent.setArgumentValue(4198, "1");
				}
				else
				{
					graphWebEvent.setArgumentValue(4198, "0");
				}
				graphBaseSaved = true;
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"handleGeneralTabProperties",
						"Report Bean event REPORT_EVENT_SAVE_GRAPH_PROPERTIES could not be generated");
			}

			boolean bEmptyNumberPair = true;
			boolean graphPageInfoSaved = false;
			WebEvent pageInfoWebEvent = rb.getWebEvent(4049);
			if (pageInfoWebEvent != null)
			{
				int iSeriesCount = HTTPHelper.fixInt(requestKeys,
										   editor.getArgumentName(34020), -1);
				int iCategoryCount = HTTPHelper.fixInt(requestKeys,
											 editor.getArgumentName(34021), -1);
				// Both counts must be positive; a missing or non-numeric value defaults to -1 and
				// is rejected, so the page info is then not saved.
				if (iSeriesCount > 0 && iCategoryCount > 0)
				{
					bEmptyNumberPair = false;
					// paging starts at 1
					pageInfoWebEvent.setArgumentValue(4139, String.valueOf(1));
					pageInfoWebEvent.setArgumentValue(4140, String.valueOf(iCategoryCount));
					pageInfoWebEvent.setArgumentValue(4141, String.valueOf(iSeriesCount));
					pageInfoWebEvent.setArgumentValue(4149, "true");

					graphPageInfoSaved = true;
				}
				else
				{
					Log.logger.logp(Level.WARNING, CLASS_NAME, "handleGeneralTabProperties",
						"Values for categories/and or series were not valid, therefore they will not be saved: " + iSeriesCount + " - " + iCategoryCount) ;
				}
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"handleGeneralTabProperties",
						"Report Bean event REPORT_EVENT_SET_REPORT_PAGE_INFO could not be generated");
			}

			boolean graphPageBySaved = false;
			WebEvent reportPageByEvent = rb.getWebEvent(4026);
			if (reportPageByEvent != null)
			{
				String strPageBy = HTTPHelper.fixString(requestKeys,
									  editor.getArgumentName(34034), "");
				if (StringUtils.isNotEmpty(strPageBy))
				{
					reportPageByEvent.setArgumentValue(4085, String.valueOf(9999));
					reportPageByEvent.setArgumentValue(4202, String.valueOf(604));
					reportPageByEvent.setArgumentValue(4203, strPageBy);

					graphPageBySaved = true;
				}
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"handleGeneralTabProperties",
					"Report Bean event REPORT_EVENT_SAVE_GRAPH_TEXT_PROPERTIES could not be generated");
			}

			// The graph event applies series and category changes only when no page count was sent
			// and no page-by text was saved; otherwise a later event in this method applies them.
			Boolean bApplySeriesAndCategory = (bEmptyNumberPair && !graphPageBySaved) ?
												Boolean.TRUE : Boolean.FALSE;

			if (graphBaseSaved)
			{
				graphWebEvent.setArgumentValue(4110, bApplySeriesAndCategory.toString());
				rb.handleRequest(new StringRequestKeys(graphWebEvent, 352));
			}

			// The page info event applies them unless the page-by event follows, so exactly one of
			// the events sent below applies the change.
			bApplySeriesAndCategory = graphPageBySaved ? Boolean.FALSE : Boolean.TRUE;

			if (graphPageInfoSaved)
			{
				pageInfoWebEvent.setArgumentValue(4110, bApplySeriesAndCategory.toString());
				rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));
			}

			if (graphPageBySaved)
			{
				// The page-by event, when sent, is always the last one and always applies.
				bApplySeriesAndCategory = Boolean.TRUE;
				reportPageByEvent.setArgumentValue(4110, bApplySeriesAndCategory.toString());
				rb.handleRequest(new StringRequestKeys(reportPageByEvent, 352));
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "handleGeneralTabProperties");
		}
	}

	/**
	 * Process Titles Tab Events
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor Title Tab Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void handleTitlesTabProperties (final RequestKeys requestKeys, ReportBean rb,
		final WebEvent editor) throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "handleTitlesTabProperties", new Object[] {requestKeys, rb, editor});

		try
		{
			final int majorType = getMajorType(rb);
			final int minorType = getMinorType(rb);
			final GraphTitleInformation axisTitles[] = GraphFormatHelper.getApplicableAxisTitles(majorType, minorType);
			int semicolon = 0;

			for (int titleIndex=0; titleIndex<axisTitles.length ; titleIndex++)
			{
				String argumentName = editor.getArgumentName(axisTitles[titleIndex].getArgumentID()) ;
				String objectID = Integer.toString(axisTitles[titleIndex].getObjectID());
				// Only the last title is marked as the one that applies, so the earlier titles are
				// sent without triggering an apply; with no applicable titles nothing is sent.
				if(titleIndex+1>=axisTitles.length)
				{
					semicolon= 1;
				}

				applyGraphTextProperties(requestKeys, argumentName, objectID, (semicolon==1)?true:false, rb);
			}
		}

		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "handleTitlesTabProperties");
		}
	}

	/**
	 * Process attributes of a graphText object.
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param editorID  argumentName of a graph text object fetched from GraphTitleInformation
	 * @param objectID  id of a graph text object fetched from GraphTitleInformation
	 * @param bLastTextProperties if its the last graph text prop
	 * @param rb Report bean that we are editing the graph format of
	 *
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void applyGraphTextProperties (final RequestKeys requestKeys, String editorID, final String objectID, final boolean bLastTextProperties, ReportBean rb)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "applyGraphTextProperties", new Object[] {requestKeys, editorID, objectID, String.valueOf(bLastTextProperties), rb});

		try
		{
			WebEvent pageInfoWebEvent = rb.getWebEvent(4026);
			if (pageInfoWebEvent != null)
			{
				// apply the default string id first, if one was sent
				final String defaultID = requestKeys.getValue(editorID + "6") ;
				final int wasDefault = HTTPHelper.fixInt(defaultID, -999) ;
				if (wasDefault != -999)
				{
					pageInfoWebEvent.setArgumentValue(4085, String.valueOf(9999));
					pageInfoWebEvent.setArgumentValue(4202, String.valueOf(644));

					// send off the string ID
					pageInfoWebEvent.setArgumentValue (4203, String.valueOf(wasDefault));
					pageInfoWebEvent.setArgumentValue (4110, Boolean.FALSE.toString());
					rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));

					// get a fresh event for the remaining properties
					pageInfoWebEvent = rb.getWebEvent(4026);
				}

				// Set the graph text object id
				pageInfoWebEvent.setArgumentValue(4085, objectID);

				// Determine if we are changing defaults
				String useDefaults = requestKeys.getValue(editorID + "0") ;

				String fontColorID = requestKeys.getValue(editorID + "1") ;
				String fontName = requestKeys.getValue(editorID + "2") ;

				String fontSize = requestKeys.getValue(editorID + "3") ;

				String orientationID = requestKeys.getValue(editorID + "4") ;

				// The first character of the orientation value is dropped; an empty value is left
				// as is and is later not sent.
				if (orientationID != null && orientationID.length() > 0)
				{
					orientationID = orientationID.substring(1);
				}

				int fontStyle = 0 ;
				int count = requestKeys.getValueCount(editorID + "5") ;
				String styleValue = null ;
				// Each value of the style field is parsed and ORed into one bit mask, so for
				// example values 1 and 2 give 3. Values that are not numeric are logged and
				// skipped.
				for (int k=0; k<count; k++)
				{
					try
					{
						styleValue = requestKeys.getValue(editorID + "5", k) ;
						fontStyle |= Integer.parseInt(styleValue) ;
					}
					catch (NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphTextProperties",
							"Style information could not be processed: " + styleValue) ;
					}
				}
				// Any non-empty value under suffix "0" turns on custom formatting; only then are
				// the color, font, size, orientation and style sent.
				if (useDefaults != null && useDefaults.length() != 0)
				{
					// want to use custom text formatting
					pageInfoWebEvent.setArgumentValue(4084, Boolean.TRUE.toString());
					if (fontColorID != null && fontColorID.length() > 0)
					{
						pageInfoWebEvent.setArgumentValue(4091, fontColorID);
					}
					if (fontName != null && fontName.length() > 0)
					{
						pageInfoWebEvent.setArgumentValue(4088, fontName);
					}
					if (fontSize != null && fontSize.length() > 0)
					{
						try
						{
							// only numeric sizes are passed on
							Integer.parseInt(fontSize) ;
							pageInfoWebEvent.setArgumentValue(4090, fontSize);
						}
						catch (NumberFormatException e)
						{
							Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphTextProperties",
								"Size information could not be processed: " + fontSize) ;
						}
					}
					if (orientationID != null && orientationID.length() > 0)
					{
						pageInfoWebEvent.setArgumentValue(4087, orientationID);
					}
					{
						// The style mask is sent whenever custom formatting is on, as 0 when no
						// style value was checked.
						pageInfoWebEvent.setArgumentValue(4089, Integer.toString(fontStyle));
					}
				}
				else
				{
					// Set default event
					pageInfoWebEvent.setArgumentValue(4084, Boolean.FALSE.toString());
				}

				// When this is not the last text property the apply flag is set to false; the last
				// one leaves the event's own default in place.
				if (!bLastTextProperties)
				{
					// not the last graph text property
					pageInfoWebEvent.setArgumentValue(4110, Boolean.FALSE.toString());
				}

				rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"applyGraphTextProperties",
						"Report Bean event REPORT_EVENT_SAVE_GRAPH_TEXT_PROPERTIES could not be generated");
			}

		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "applyGraphTextProperties");
		}
	}

	/**
	 * Process Format Tab Events
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor Format Tab Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void handleFormatTabProperties (RequestKeys requestKeys, ReportBean rb, WebEvent editor)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "handleFormatTabProperties", new Object[] {requestKeys, rb, editor});

		try
		{
			applyGraphFormatProperties(requestKeys, true, rb, editor);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "handleFormatTabProperties");
		}
	}

	/**
	 * Process Format
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param bExportedImage if false, the exported image argument is set to false
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor Format Tab Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void applyGraphFormatProperties (final RequestKeys requestKeys, final boolean bExportedImage,
		ReportBean rb, WebEvent editor) throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "applyGraphFormatProperties",
				new Object[] {requestKeys, String.valueOf(bExportedImage), rb});

		try
		{
			WebEvent pageInfoWebEvent = rb.getWebEvent(4026);

			if (pageInfoWebEvent != null)
			{
				// apply the default string id first, if one was sent
				final String defaultID = requestKeys.getValue(editor.getArgumentName(34043)) ;
				final int wasDefault = HTTPHelper.fixInt(defaultID, -999) ;
				if (wasDefault != -999)
				{
					pageInfoWebEvent.setArgumentValue(4085, String.valueOf(9999));
					pageInfoWebEvent.setArgumentValue(4202, String.valueOf(644));

					pageInfoWebEvent.setArgumentValue(4203, String.valueOf(wasDefault));
					pageInfoWebEvent.setArgumentValue(4110, Boolean.FALSE.toString());
					rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));

					// get a fresh event for the remaining properties
					pageInfoWebEvent = rb.getWebEvent(4026);
				}

				// Set the graph text object id
				pageInfoWebEvent.setArgumentValue(4085, String.valueOf(getCurrentObjectID()));
				pageInfoWebEvent.setArgumentValue(4209, String.valueOf(getCurrentSeriesID()));

				// Determine if we are changing defaults
				String useDefaults = requestKeys.getValue(editor.getArgumentName(34038)) ;
				String fontColorID = requestKeys.getValue(editor.getArgumentName(34044)) ;
				String fontName = requestKeys.getValue(editor.getArgumentName(34042)) ;
				String fontSize = requestKeys.getValue(editor.getArgumentName(34040)) ;
				String orientationID = requestKeys.getValue(editor.getArgumentName(34039)) ;

				if (orientationID != null && orientationID.length() > 0)
				{
					orientationID = orientationID.substring(1);
				}

				int fontStyle = 0 ;
				int count = requestKeys.getValueCount(editor.getArgumentName(34041)) ;
				String styleValue = null ;
				for (int k=0; k<count; k++)
				{
					try
					{
						styleValue = requestKeys.getValue(editor.getArgumentName(34041), k) ;
						fontStyle |= Integer.parseInt(styleValue) ;
					}
					catch (NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphFormatProperties",
							"Style information could not be processed: " + styleValue) ;
					}
				}

				// want to use custom text formatting
				if (useDefaults != null && useDefaults.length() != 0)
				{
					pageInfoWebEvent.setArgumentValue(4084, Boolean.TRUE.toString());
				}
				else	// Set default event
				{
					pageInfoWebEvent.setArgumentValue(4084, Boolean.FALSE.toString());
				}

				if (fontColorID != null && fontColorID.length() > 0)
				{
					pageInfoWebEvent.setArgumentValue(4091, fontColorID);
				}

				if (fontName != null && fontName.length() > 0)
				{
					pageInfoWebEvent.setArgumentValue(4088, fontName);
				}

				if (fontSize != null && fontSize.length() > 0)
				{
					try
					{
						// only numeric sizes are passed on
						Integer.parseInt(fontSize) ;
						pageInfoWebEvent.setArgumentValue(4090, fontSize);
					}
					catch (NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphFormatProperties",
							"Size information could not be processed: " + fontSize) ;
					}
				}

				if (orientationID != null && orientationID.length() > 0)
				{
					pageInfoWebEvent.setArgumentValue(4087, orientationID);
				}

				pageInfoWebEvent.setArgumentValue(4089, Integer.toString(fontStyle));

				String sMarkerShape = requestKeys.getValue(editor.getArgumentName(34045));
				String sTrendlineDegree = requestKeys.getValue(editor.getArgumentName(34046));

				// The first character of the marker shape and trendline degree values is dropped
				// before sending, so a one-character value sends an empty string.
				if (!StringUtils.isEmpty(sMarkerShape))
				{
					pageInfoWebEvent.setArgumentValue(4210, sMarkerShape.substring(1));
				}

				if (!StringUtils.isEmpty(sTrendlineDegree))
				{
					pageInfoWebEvent.setArgumentValue(4211, sTrendlineDegree.substring(1));
				}

				// This class only ever passes true, so the apply flag is left at the event's
				// default here.
				if (!bExportedImage)
				{
					pageInfoWebEvent.setArgumentValue(4110, Boolean.FALSE.toString());
				}

				rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));
			}
			else
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"applyGraphFormatProperties",
						"Report Bean event REPORT_EVENT_SAVE_GRAPH_TEXT_PROPERTIES could not be generated");
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "applyGraphFormatProperties");
		}
	}

	/**
	 * Process Axis Tab Events
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param rb Report bean that we are editing the graph format of
	 * @param editor Axis Tab Event
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void handleAxisTabProperties (RequestKeys requestKeys, ReportBean rb, WebEvent editor)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "handleAxisTabProperties", new Object[] {requestKeys, rb, editor});

		try
		{
			int majorType = getMajorType(rb);
			WebEvent pageInfoWebEvent = rb.getWebEvent(4027);
			// One axis event collects the arguments of every applicable axis and is sent once
			// after the loop.
			if (pageInfoWebEvent == null) {
				// We cannot handle this report event
				Log.logger.logp(Level.WARNING,CLASS_NAME,"handleAxisTabProperties",
					"Report Bean event REPORT_EVENT_SAVE_GRAPH_AXIS_PROPERTIES could not be generated");
				return;
			}

			boolean is3D = GraphFormatHelper.isGraph3D(majorType);
			GraphAxisInformation applicableAxisValues[] = GraphFormatHelper.getApplicableAxisValues(majorType);

			int argumentID = -1 ;
			String argumentName = null;

			for (int axisIndex=0; axisIndex<applicableAxisValues.length; axisIndex++)
			{
				argumentID = applicableAxisValues[axisIndex].getArgumentID();
				argumentName = editor.getArgumentName(argumentID) ;
				applyGraphAxisProperties(pageInfoWebEvent, requestKeys, argumentName, rb, is3D, argumentID);
			}
			// All axes are sent to the report bean in a single request.
			rb.handleRequest(new StringRequestKeys(pageInfoWebEvent, 352));
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "handleAxisTabProperties");
		}
	}

	/**
	 * Applies the graph axis Events to the passed in graphBaseWebEvent object, doesn't apply it to the ReportBean
	 * @param graphBaseWebEvent the WebEvent object to fill
	 * @param requestKeys Keys that were parsed from the HTTP Request
	 * @param editorID string to fetch argument values from request keys
	 * @param rb Report bean that we are editing the graph format of
	 * @param is3D true if major type is 3d
	 * @param argumentID argument ID of the axis that has to be processed
	 * @throws WebException This exception is thrown if there is an
	 * error during processing
	 */
	private void applyGraphAxisProperties(WebEvent graphBaseWebEvent, final RequestKeys requestKeys, String editorID,
		ReportBean rb, boolean is3D, int argumentID)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "applyGraphAxisProperties",
				new Object[] {graphBaseWebEvent, requestKeys, editorID, rb, String.valueOf(is3D), String.valueOf(argumentID)});

		try
		{
			String tick="";	// no tick data
			String scale="";

			String value = requestKeys.getValue(editorID + "0");
			// Any non-empty value under suffix "0" counts as checked.
			boolean isChecked = (value != null && value.length() != 0);

			String checkboxValue = String.valueOf(isChecked);

			// these two axes only carry the show axis flag
			if(	((argumentID != 34007) && (argumentID != 34009)) )
			{
				int count = 0;
				int maximum = 0;
				int minimum = 0;

				String _max = "0";
				String _min = "0";
				String _interval = "0";

				boolean bMax = false;
				boolean bMin = false;
				boolean bInterval = false;
				boolean bNumberFormatException = false;

				// The presence of suffixes "4", "5" and "6" switches on the maximum, minimum and
				// interval read from suffixes "1", "2" and "3".
				count = requestKeys.getValueCount(editorID + "4");
				if (count > 0)
				{
					bMax = true;
				}

				if (bMax == true)
				{
					try
					{
						_max = requestKeys.getValue(editorID + "1");
						maximum = Integer.parseInt(_max);
					}
					catch(NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphAxisProperties",
							"Maximum information could not be processed: " + _max) ;
						bMax = false;
						bNumberFormatException = true;
					}
				}

				count = requestKeys.getValueCount(editorID + "5");
				if (count > 0)
				{
					bMin = true;
				}

				if (bMin == true)
				{
					try
					{
						_min = requestKeys.getValue(editorID + "2");
						minimum = Integer.parseInt(_min);

					}
					catch(NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphAxisProperties",
							"Minimum information could not be processed: " + _min) ;
						bMin = false;
						bNumberFormatException = true;
					}
				}

				// scale: type, max, min
				if ((bMax == true) && (bMin == true))
				{
					if(maximum > minimum)
					{
						scale = "1," + _max + "," + _min;
					}
				}
				else if (bMin == true)
				{
					scale = "2,0," + _min;

				}
				else if(bMax == true)
				{
					scale = "3," + _max + ",0";
				}
				else if (!bNumberFormatException)
				{
					scale = "0,0,0";
				}

				count = requestKeys.getValueCount(editorID + "6");
				if (count > 0)
				{
					bInterval = true;
				}

				if (bInterval == true)
				{
					try
					{
						_interval = requestKeys.getValue(editorID + "3");
						Integer.parseInt(_interval);
						tick = "1," + _interval;
					}
					catch(NumberFormatException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "applyGraphAxisProperties",
							"Interval information could not be processed: " + _interval) ;
						// A bad interval leaves the tick empty so it is not sent; an interval that
						// is not switched on resets it with "0,0".
						tick = "";
					}
				}
				else
				{
					tick = "0,0";
				}
			}

			switch (argumentID)
			{
			// Axes 34007 and 34009 only carry their show flag; 34009 writes a different argument
			// for 3D graphs.
			case 34007:
				graphBaseWebEvent.setArgumentValue(4096, checkboxValue);
				break;

			// 34008 and 34011 write the same tick and scale arguments, so when both are applicable
			// the later one in the loop wins.
			case 34008:
				graphBaseWebEvent.setArgumentValue(4097, checkboxValue);
				if (StringUtils.isNotEmpty(tick))
				{
					graphBaseWebEvent.setArgumentValue(4101, tick);
				}
				if (StringUtils.isNotEmpty(scale))
				{
					graphBaseWebEvent.setArgumentValue(4105, scale);
				}
				break;

			case 34009:
				if (is3D)
				{
					graphBaseWebEvent.setArgumentValue(4099, checkboxValue);
				}
				else
				{
					graphBaseWebEvent.setArgumentValue(4092, checkboxValue);
				}
				break;

			case 34010:
				graphBaseWebEvent.setArgumentValue(4093, checkboxValue);
				if (StringUtils.isNotEmpty(tick))
				{
					graphBaseWebEvent.setArgumentValue(4100, tick);
				}
				if (StringUtils.isNotEmpty(scale))
				{
					graphBaseWebEvent.setArgumentValue(4104, scale);
				}
				break;

			case 34011:
				graphBaseWebEvent.setArgumentValue(4094, checkboxValue);
				if (StringUtils.isNotEmpty(tick))
				{
					graphBaseWebEvent.setArgumentValue(4101, tick);
				}
				if (StringUtils.isNotEmpty(scale))
				{
					graphBaseWebEvent.setArgumentValue(4105, scale);
				}
				break;

			case 34012:
				graphBaseWebEvent.setArgumentValue(4095, checkboxValue);
				if (StringUtils.isNotEmpty(tick))
				{
					graphBaseWebEvent.setArgumentValue(4102, tick);
				}
				if (StringUtils.isNotEmpty(scale))
				{
					graphBaseWebEvent.setArgumentValue(4106, scale);
				}
				break;

			default:
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "applyGraphAxisProperties");
		}
	}

	/**
	 * return the current graph properties from the report bean.
	 * @param rb Report bean that we are editing the graph format of
	 * @return WebGraphProperties object, null if the object was not found.
	 */
	private WebGraphProperties getGraphProperties (ReportBean rb)
	{
		WebGraphProperties props = null;
		try
		{
			// Any failure, including a missing report data object, is logged and gives null, so
			// the callers fall back to type 0.
			props = rb.getReportData().getGraphProperties();
		}
		catch (Exception e)
		{ // the graph properties object was not found.
			Log.logger.logp(Level.WARNING,CLASS_NAME,"getGraphProperties",
					"Graph Properties Object not found: " + e.getMessage());
		}
		return props;
	}

	/**
	 * return the current Major Type of the graph in the Report bean.
	 * @param rb Report bean that we are editing the graph format of
	 * @return Major Type, the default value '0' is returned if the value could not be found.
	 */
	private int getMajorType (ReportBean rb)
	{
		int majorType = 0;
		WebGraphProperties props = getGraphProperties(rb);
		if (props != null)
		{
			majorType = props.getMajorType();
		}
		return majorType;
	}

	/**
	 * return the current Minor Type of the graph in the Report bean.
	 * @param rb Report bean that we are editing the graph format of
	 * @return Minor Type, the default value '0' is returned if the value could not be found.
	 */
	private int getMinorType (ReportBean rb)
	{
		int minorType = 0;
		WebGraphProperties props = getGraphProperties(rb);
		if (props != null)
		{
			minorType = props.getMinorType();
		}
		return minorType;
	}

	/**
	 * return the object id of the current target.
	 * @return object id of the object.
	 */
	private int getCurrentObjectID()
	{
		// The target is a comma-separated pair "objectID,seriesID", for example "3,2" gives object
		// 3 and series 2. A target with no comma makes getCurrentSeriesID throw
		// NoSuchElementException, and a non-numeric part throws NumberFormatException.
		String currentTarget = _gfb.getTarget();
		StringTokenizer tok = new StringTokenizer(currentTarget, ",");

		return Integer.parseInt(tok.nextToken());
	}

	/**
	 * return the series id of the current target.
	 * @return object id of the series.
	 */
	private int getCurrentSeriesID()
	{
		String currentTarget = _gfb.getTarget();
		StringTokenizer tok = new StringTokenizer(currentTarget, ",");

		// Skips the object ID; the series ID is the second token, so "3,2" returns 2.
		tok.nextToken();
		return Integer.parseInt(tok.nextToken());
	}

	/**
	 * the class type that this bean can be attached to
	 * @return GraphFormatEditorBean.class
	 */
	public Class getSupportedWebComponentType(){return GraphFormatEditorBean.class;}
}
