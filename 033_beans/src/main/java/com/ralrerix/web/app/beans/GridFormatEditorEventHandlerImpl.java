package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.Enumeration;

class GridFormatEditorEventHandlerImpl extends AbstractFrameEditorEventHandler implements EnumGridFormatEditorEvents {
	private static final java.lang.String CLASS_NAME = "com.ralrerix.web.app.beans.GridFormatEditorEventHandlerImpl";
	private GridFormatEditorBean _gfb = null;

	/**
	 * Initializes a new Grid Format Editor Event Handler
	 */
	GridFormatEditorEventHandlerImpl() {
		super();
		setHandlerType(29);
	}

	/**
	 * Sets the owning WebComponent for this handler
	 * 
	 * <p>
	 * Overrides the setWebComponent method in the WebEventHandler interface
	 * </p>
	 * 
	 * @param webComponent
	 *            The owning WebComponent
	 */
	@Override
	public void setWebComponent(WebComponent webComponent) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", webComponent);
		}

		super.setWebComponent(webComponent);

		// The component must be a GridFormatEditorBean, or this cast throws; processRequest and
		// handleApply rely on _gfb being set here.
		_gfb = (GridFormatEditorBean) webComponent;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
	}

	/**
	 * Processes incomming request keys for the Grid Format Editor
	 * 
	 * <p>
	 * Overrides the processRequest method in the WebEventHandler interface
	 * </p>
	 * 
	 * @param request
	 *            The request keys to process
	 *
	 * @return The result of processing. If the handler was able to process the request, it should return true.
	 * @throws WebException
	 *             If could not process the request keys
	 */
	@Override
	public boolean processRequest(RequestKeys request) throws WebException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest", request);
		}

		boolean result = false;

		try {

			WebEvent event;
			int eventValue;

			if (request == null) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null keys");
				return result;
			}

			// Without the editor bean or its target bean nothing can be formatted, so false is
			// returned.
			if ((_gfb == null) || (_gfb.getTargetBean() == null)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest",
						"Could not found the WebComponent, the ReportFrameBean or the ReportBean");
				return result;
			}

			event = getWebEvent(request);
			ReportBean targetBean = (ReportBean) _gfb.getTargetBean();
			if (event != null) {
				eventValue = event.getID();
			} else {
				return false;
			}

			// After any of the cases listed here the result is true, even when a handler sent no
			// request; the value the default case got from the superclass is then also replaced by
			// true.
			switch (eventValue) {

			case 29001:
				// A missing or bad tab number gives 0.
				int currentTab = HTTPHelper.fixInt(request, event.getArgumentName(29001), 0);
				_gfb.setCurrentTab(currentTab);
				break;

			case 29002:
				handleChangeFormattingTarget(request, event);
				break;

			case 29003:
				handleFontTabProperties(request, targetBean, event);
				break;

			case 29004:
				handleCellTabProperties(request, targetBean, event);
				break;

			case 29005:
				handleBorderTabProperties(request, targetBean, event);
				break;

			case 29006:
				handleChangeNumberCategory(request, targetBean, event);
				break;

			case 29007:
				handleNumberTabProperties(request, targetBean, event);
				break;

			default:
				result = super.processRequest(request);
				break;
			}

			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
			}
		}

		return result;
	}

	/**
	 * Handles the Apply button
	 *
	 * @param request
	 *            The request keys
	 * @return The result of the operation. If the handler was able to process the apply button, it should return true.
	 * @throws WebException
	 *             If could not apply
	 */
	@Override
	public boolean handleApply(RequestKeys request) throws WebException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleApply", request);
		}

		try {

			WebEvent event = null;
			// No null check is made here, unlike processRequest: _gfb and its target bean must
			// already be set.
			ReportBean targetBean = (ReportBean) _gfb.getTargetBean();
			int selectedTab = _gfb.getCurrentTab();

			// Tabs 1, 2 and 3 map to number, border and cell; any other tab, 0 among them, saves
			// the font tab.
			switch (selectedTab) {

			case 1:
				// This case alone does not check for a null event, so a null goes on to the number
				// handler.
				event = getWebEvent(29007);
				handleNumberTabProperties(request, targetBean, event);
				break;

			case 2:
				event = getWebEvent(29005);
				if (event != null)
					handleBorderTabProperties(request, targetBean, event);
				break;

			case 3:
				event = getWebEvent(29004);
				if (event != null)
					handleCellTabProperties(request, targetBean, event);
				break;

			default:
				event = getWebEvent(29003);
				if (event != null)
					handleFontTabProperties(request, targetBean, event);
				break;
			}

			// True is returned whether or not anything was saved.
			return true;

		} finally {

			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleApply", Boolean.TRUE);
			}

		}
	}

	private void handleChangeFormattingTarget(RequestKeys request, WebEvent event) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleChangeFormattingTarget", new Object[] { request, event });
		}

		String target = request.getValue(event.getArgumentName(29002));
		// A missing or bad level gives 2.
		int formattingTargetLevel = HTTPHelper.fixInt(request, event
				.getArgumentName(29003), 2);

		_gfb.setTargetAxisPosition(target);
		_gfb.setTargetLevel(formattingTargetLevel);

		// The toolbar is kept on the same target as the editor, so the two stay in step.
		GridFormatToolbarBean gftb = _gfb.getReportFrameBean().getGridFormatToolbarBean();

		if (gftb != null) {
			gftb.setTargetAxisPosition(target);
			gftb.setTargetLevel(formattingTargetLevel);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "handleChangeFormattingTarget");
		}
	}

	/**
	 * Retrives the value of an argument from a RequestKeys object
	 *
	 * @param event
	 *            The WebEvent associated with the RequestKeys object
	 * @param request
	 *            The RequestKeys object from which to retrieve the value
	 * @param argumentIndex
	 *            The index of the argument to retrive
	 * @return The value of the argument if it was provided in the RequestKeys object. Null otherwise
	 */
	private String getEventArgumentFromKeys(WebEvent event, RequestKeys request, int argumentIndex) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEventArgumentFromKeys", new Object[] { event, request,
					String.valueOf(argumentIndex) });
		}

		String argument = request.getValue(event.getArgumentName(argumentIndex));

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEventArgumentFromKeys", argument);
		}

		return argument;
	}

	/**
	 * Converts a color in an RGB format to a decimal format
	 *
	 * @param hexColor
	 *            The color in an RGB format
	 * @return The color in an decimal format
	 */
	private String convertColorHexToDecimal(String hexColor) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "convertColorHexToDecimal", hexColor);
		}

		String result = null;
		// The sentinel -2 passes through unchanged. Any other value is taken to start with one
		// prefix character that is dropped, and is read as BGR, turned into RGB, then into
		// decimal. The input must not be null: the request values fed in here come straight from
		// getValue, so a missing color argument fails here.
		if (hexColor.equals(String.valueOf(-2))) {
			result = String.valueOf(-2);
		} else {
			result = HTMLHelper.convertColorHexToDecimal("#" + HTMLHelper.convertColorBGRtoRGB(hexColor.substring(1)));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "convertColorHexToDecimal", result);
		}

		return result;
	}

	/**
	 * Sets common arguments across all types of formatting
	 *
	 * @param event
	 *            The WebEvent
	 * @param targetAxis
	 *            The target axis of the formatting operation
	 * @param targetPosition
	 *            The index of the formatted item on the specified axis
	 * @param targetLevel
	 *            The target level of the formatting operation
	 * @param targetType
	 *            The target type of the formatting operation
	 * @param applyToGrid
	 *            Value passed on to the event when it is not empty
	 */
	private void setBasicEventArguments(WebEvent event, int targetAxis, int targetPosition, int targetLevel,
			String targetType, String applyToGrid) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setBasicEventArguments", new Object[] { event,
					String.valueOf(targetAxis), String.valueOf(targetPosition), String.valueOf(targetLevel),
					targetType, applyToGrid });
		}

		// A target type that is missing or not numeric is taken as 3. Only type 2 sends 4006 as
		// "0" and the axis in 4007; every other type sends axis and position.
		int convertedTargetType = HTTPHelper.fixInt(targetType, 3);

		switch (convertedTargetType) {
		case 2:
			event.setArgumentValue(4006, "0");
			event.setArgumentValue(4007, String.valueOf(targetAxis));
			break;
		default:
			event.setArgumentValue(4006, String.valueOf(targetAxis));
			event.setArgumentValue(4007, String.valueOf(targetPosition));
			break;
		}

		event.setArgumentValue(4108, targetType);

		event.setArgumentValue(4109, String.valueOf(targetLevel));

		// Null or empty is never sent, so the target bean keeps whatever it had for 4126.
		if ((applyToGrid != null) && (applyToGrid.length() > 0)) {
			event.setArgumentValue(4126, applyToGrid);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setBasicEventArguments");
		}
	}

	/**
	 * Sets the font properties
	 *
	 * @param event
	 *            The WebEvent
	 * @param propertyID
	 *            The ID of the font property to set
	 * @param value
	 *            The value of the font property to set
	 */
	private void setFontProperty(WebEvent event, int propertyID, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFontProperty", new Object[] { event, String.valueOf(propertyID), value });
		}

		// -2 marks a property left unspecified; it and null are skipped so the property stays as
		// it is on the event.
		String empty = String.valueOf(-2);
		if ((value != null) && (!empty.equals(value))) {
			event.setArgumentValue(propertyID, value);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFontProperty");
		}
	}

	/**
	 * Handles the font properties
	 *
	 * @param request
	 *            The request keys
	 * @param targetBean
	 *            The target bean
	 * @param targetEvent
	 *            The web event
	 * @throws WebException
	 *             If could not handle the font properties
	 */
	private void handleFontTabProperties(RequestKeys request, ReportBean targetBean, WebEvent targetEvent)
			throws WebException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleFontTabProperties", new Object[] { request, targetBean, targetEvent });
		}

		try {

			// The target is set again from this request first, so the axis, position and level
			// read below are the new ones.
			handleChangeFormattingTarget(request, targetEvent);
			WebEvent fontEvent = targetBean.getWebEvent(4018);
			String applyToGrid = HTTPHelper.fixString(request, targetEvent
					.getArgumentName(29043), "");
			if (fontEvent != null) {
				String fontName = getEventArgumentFromKeys(targetEvent, request, 29004);
				String fontSize = getEventArgumentFromKeys(targetEvent, request, 29005);
				String fontColorHex = getEventArgumentFromKeys(targetEvent, request, 29010);
				String fontColor = convertColorHexToDecimal(fontColorHex);
				String fontEffectBold = getEventArgumentFromKeys(targetEvent, request, 29006);
				String fontEffectItalics = getEventArgumentFromKeys(targetEvent, request, 29007);
				String underline = getEventArgumentFromKeys(targetEvent, request, 29009);
				String strikethrough = getEventArgumentFromKeys(targetEvent, request,
						29008);
				setFontProperty(fontEvent, 4042, fontName);
				setFontProperty(fontEvent, 4043, fontEffectBold);
				setFontProperty(fontEvent, 4044,
						fontEffectItalics);
				setFontProperty(fontEvent, 4045, fontSize);
				setFontProperty(fontEvent, 4046,
						strikethrough);
				setFontProperty(fontEvent, 4047, underline);
				setFontProperty(fontEvent, 4048, fontColor);
			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleFontTabProperties",
						"Event REPORT_EVENT_SAVE_GRID_FONT_PROPERTIES could not be found");
			}

			WebEvent patternEvent = targetBean.getWebEvent(4023);
			if (patternEvent != null) {
				String patternColorHex = getEventArgumentFromKeys(targetEvent, request,
						29012);
				String patternColor = convertColorHexToDecimal(patternColorHex);
				setFontProperty(patternEvent, 4071,
						patternColor);
			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleFontTabProperties",
						"Event REPORT_EVENT_SAVE_GRID_PATTERN_PROPERTIES could not be found");
			}

			// Only when both events will be sent is 4110 set to "false" on the pattern event.
			if (fontEvent != null && patternEvent != null)
			{
				patternEvent.setArgumentValue(4110, "false");
			}

			// The pattern event goes first and takes the apply-to-grid value; applyToGrid is then
			// cleared, so the font event that follows does not carry it too. When there is no
			// pattern event, the font event gets it.
			if (patternEvent != null) {
				setBasicEventArguments(patternEvent,
						_gfb.getTargetAxis(),
						_gfb.getTargetPosition(),
						_gfb.getTargetLevel(),
						getEventArgumentFromKeys(targetEvent, request, 29031),
						applyToGrid);
				applyToGrid = "";
				targetBean.handleRequest(new StringRequestKeys(patternEvent, 352));
			}
			if (fontEvent != null) {
				setBasicEventArguments(fontEvent,
						_gfb.getTargetAxis(),
						_gfb.getTargetPosition(),
						_gfb.getTargetLevel(),
						getEventArgumentFromKeys(targetEvent, request, 29031),
						applyToGrid);
				targetBean.handleRequest(new StringRequestKeys(fontEvent, 352));
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleFontTabProperties");
			}
		}
	}

	/**
	 * Handles the cell tab properties
	 *
	 * @param request
	 *            The request keys
	 * @param targetBean
	 *            The target bean
	 * @param targetEvent
	 *            The web event
	 * @throws WebException
	 *             If could not handle the cell properties
	 */
	private void handleCellTabProperties(RequestKeys request, ReportBean targetBean, WebEvent targetEvent)
			throws WebException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleCellTabProperties", new Object[] { request, targetBean, targetEvent });
		}

		try {

			handleChangeFormattingTarget(request, targetEvent);
			WebEvent alignmentEvent = targetBean
					.getWebEvent(4021);
			String targetType = HTTPHelper.fixString(request, targetEvent
					.getArgumentName(29043), "");

			if (alignmentEvent != null) {

				setBasicEventArguments(alignmentEvent,
						_gfb.getTargetAxis(),
						_gfb.getTargetPosition(),
						_gfb.getTargetLevel(),
						getEventArgumentFromKeys(targetEvent, request, 29031),
						targetType);

				String horizontalAlignment = getEventArgumentFromKeys(targetEvent, request, 29013);
				String verticalAlignment = getEventArgumentFromKeys(targetEvent, request, 29014);
				String indentation = getEventArgumentFromKeys(targetEvent, request, 29015);

				if (!String.valueOf(-2).equals(horizontalAlignment)) {
					alignmentEvent.setArgumentValue(4056,
							horizontalAlignment);
				}

				if (!String.valueOf(-2).equals(verticalAlignment)) {
					alignmentEvent.setArgumentValue(4057,
							verticalAlignment);
				}

				if (!String.valueOf(-2).equals(indentation)) {
					alignmentEvent.setArgumentValue(4058, indentation);
				}

				targetBean.handleRequest(new StringRequestKeys(alignmentEvent, 352));

			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleCellTabProperties",
						"Event REPORT_EVENT_SAVE_GRID_ALIGNMENT_PROPERTIES was not found");
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleCellTabProperties");
			}
		}
	}

	/**
	 * Sets all the border style properties to a specified value
	 *
	 * @param borderEvent
	 *            The web event
	 * @param value
	 *            The value of the border style properties
	 */
	private void setAllSaveBorderStyleProperties(WebEvent borderEvent, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAllSaveBorderStyleProperties", new Object[] { borderEvent, value });
		}

		borderEvent.setArgumentValue(4061, value);
		borderEvent.setArgumentValue(4062, value);
		borderEvent.setArgumentValue(4064, value);
		borderEvent.setArgumentValue(4063, value);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAllSaveBorderStyleProperties");
		}
	}

	/**
	 * Sets all the border color properties to a specified value
	 * 
	 * @param borderEvent
	 *            The web event
	 * @param value
	 *            The value of the border color properties
	 */
	private void setAllSaveBorderColorProperties(WebEvent borderEvent, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAllSaveBorderColorProperties", new Object[] { borderEvent, value });
		}

		borderEvent.setArgumentValue(4067, value);
		borderEvent.setArgumentValue(4068, value);
		borderEvent.setArgumentValue(4070, value);
		borderEvent.setArgumentValue(4069, value);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAllSaveBorderColorProperties");
		}
	}

	/**
	 * Calculates the type of border appearance
	 *
	 * @param topColor
	 *            The top border color
	 * @param topStyle
	 *            The top border style
	 * @param bottomColor
	 *            The bottom border color
	 * @param bottomStyle
	 *            The bottom border style
	 * @param leftColor
	 *            The left border color
	 * @param leftStyle
	 *            The left border style
	 * @param rightColor
	 *            The right border color
	 * @param rightStyle
	 *            The right border style
	 * @param borderColor
	 *            The common border color
	 * @param borderStyle
	 *            The common border style
	 * @param borderType
	 *            The border type
	 * @return An integer (0-3) which indicates the state of the type of border appearance
	 */
	private int calculateBorderLevel(String topColor, String topStyle, String bottomColor, String bottomStyle,
			String leftColor, String leftStyle, String rightColor, String rightStyle, String borderColor,
			String borderStyle, int borderType) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "calculateBorderLevel", new Object[] { topColor, topStyle, bottomColor,
					bottomStyle, leftColor, leftStyle, rightColor, rightStyle });
		}

		int retVal = 0;

		// Type 3 short-circuits every other check, so for it no style or color is looked at and a
		// null in any of them cannot matter.
		if (borderType == 3) {

			retVal = 3;

		} else if ((borderType == 0)
				|| ((borderType == 1) && borderStyle.equals(String.valueOf(0)))
				|| ((borderType == 2) && (topStyle.equals(String.valueOf(0))
						&& bottomStyle.equals(String.valueOf(0)) && leftStyle.equals(String.valueOf(0)) && rightStyle
						.equals(String.valueOf(0))))) {

			retVal = 0;

		} else if ((borderType == 1)
				|| ((borderType == 2) && topColor.equals(bottomColor) && bottomColor.equals(leftColor)
						&& leftColor.equals(rightColor) && topStyle.equals(bottomStyle)
						&& bottomStyle.equals(leftStyle) && leftStyle.equals(rightStyle))) {

			retVal = 1;

		} else {

			retVal = 2;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "calculateBorderLevel", String.valueOf(retVal));
		}

		return retVal;
	}

	/**
	 * Sets the border properties
	 *
	 * @param borderEvent
	 *            The web event
	 * @param propertyID
	 *            The ID of the border property to set
	 * @param value
	 *            The value of the border property to set
	 */
	private void setBorderProperty(WebEvent borderEvent, int propertyID, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger.entering(CLASS_NAME, "setBorderProperty", new Object[] { borderEvent,
							String.valueOf(propertyID), value });
		}

		// Same rule as setFontProperty: null and -2 are not sent.
		String empty = String.valueOf(-2);
		if ((value != null) && (!empty.equals(value))) {
			borderEvent.setArgumentValue(propertyID, value);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setBorderProperty");
		}
	}

	/**
	 * Handles the border properties
	 *
	 * @param request
	 *            The request keys
	 * @param targetBean
	 *            The target bean
	 * @param targetEvent
	 *            The web event
	 * @throws WebException
	 *             If could not handle the border properties
	 */
	private void handleBorderTabProperties(RequestKeys request, ReportBean targetBean, WebEvent targetEvent)
			throws WebException {
		try {

			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASS_NAME, "handleBorderTabProperties",
						new Object[] { request, targetBean, targetEvent });
			}

			handleChangeFormattingTarget(request, targetEvent);
			WebEvent borderEvent = targetBean.getWebEvent(4022);
			String targetType = HTTPHelper.fixString(request, targetEvent
					.getArgumentName(29043), "");

			if (borderEvent != null) {

				setBasicEventArguments(borderEvent,
						_gfb.getTargetAxis(),
						_gfb.getTargetPosition(),
						_gfb.getTargetLevel(),
						getEventArgumentFromKeys(targetEvent, request, 29031),
						targetType);

				// A missing or non-numeric border type defaults to 3, which makes the level 3 and
				// so sends nothing.
				int borderTypeID = HTTPHelper.fixInt(getEventArgumentFromKeys(targetEvent, request,
						29028), 3);
				String rightColorBuiltInHex = convertColorHexToDecimal(getEventArgumentFromKeys(targetEvent, request,
						29027));
				String rightStyleBuiltInID = getEventArgumentFromKeys(targetEvent, request, 29026);
				String topColorBuiltInHex = convertColorHexToDecimal(getEventArgumentFromKeys(targetEvent, request,
						29021));
				String topStyleBuiltInID = getEventArgumentFromKeys(targetEvent, request, 29020);
				String leftColorBuiltInHex = convertColorHexToDecimal(getEventArgumentFromKeys(targetEvent, request,
						29025));
				String leftStyleBuiltInID = getEventArgumentFromKeys(targetEvent, request, 29024);
				String bottomColorBuiltInHex = convertColorHexToDecimal(getEventArgumentFromKeys(targetEvent, request,
						29023));
				String bottomStyleBuiltInID = getEventArgumentFromKeys(targetEvent, request, 29022);
				String borderColor = convertColorHexToDecimal(getEventArgumentFromKeys(targetEvent, request,
						29030));
				String borderStyle = getEventArgumentFromKeys(targetEvent, request, 29029);

				// The first four arguments are passed as right, bottom, left, top into parameters
				// named top, bottom, left, right; the level only compares them for equality, so
				// the order changes nothing here.
				int appearanceLevel = calculateBorderLevel(rightColorBuiltInHex, rightStyleBuiltInID,
						bottomColorBuiltInHex, bottomStyleBuiltInID, leftColorBuiltInHex, leftStyleBuiltInID,
						topColorBuiltInHex, topStyleBuiltInID, borderColor, borderStyle, borderTypeID);

				// custom borders that are all alike are applied as one common border
				if (appearanceLevel == 1 && borderTypeID == 2) {
					borderStyle = rightStyleBuiltInID;
					borderColor = rightColorBuiltInHex;
				}

				switch (appearanceLevel) {

				// With no border, every style is set to "0" and every color to -2, the value the
				// setters in this class treat as unspecified.
				case 0:
					setAllSaveBorderStyleProperties(borderEvent, String.valueOf(0));
					setAllSaveBorderColorProperties(borderEvent, String.valueOf(-2));
					break;

				case 1:
					setAllSaveBorderStyleProperties(borderEvent, borderStyle);
					// Style is always sent for a common border, but a -2 color is left off so the
					// existing colors are kept.
					if (!String.valueOf(-2).equals(borderColor)) {
						setAllSaveBorderColorProperties(borderEvent, borderColor);
					}
					break;

				// Per-side styles are always written, even when -2; per-side colors go through
				// setBorderProperty, which drops null and -2.
				case 2:
					borderEvent.setArgumentValue(4061,
							topStyleBuiltInID);
					borderEvent.setArgumentValue(4062,
							bottomStyleBuiltInID);
					borderEvent.setArgumentValue(4064,
							leftStyleBuiltInID);
					borderEvent.setArgumentValue(4063,
							rightStyleBuiltInID);
					setBorderProperty(borderEvent, 4067,
							topColorBuiltInHex);
					setBorderProperty(borderEvent, 4068,
							bottomColorBuiltInHex);
					setBorderProperty(borderEvent, 4070,
							leftColorBuiltInHex);
					setBorderProperty(borderEvent, 4069,
							rightColorBuiltInHex);
					break;
				}

				// Level 3 comes only from border type 3, and for it no save request is sent, so
				// the border event is filled in but never handled.
				if (appearanceLevel != 3) {
					targetBean.handleRequest(new StringRequestKeys(borderEvent,
							352));
				}

			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleBorderTabProperties",
						"Event REPORT_EVENT_SAVE_GRID_BORDER_PROPERTIES could not be found");
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleBorderTabProperties");
			}
		}
	}

	/**
	 * Handles the number category properties
	 * 
	 * @param request
	 *            The request keys
	 * @param targetBean
	 *            The target bean
	 * @param targetEvent
	 *            The web event
	 * @throws WebException
	 *             If could not handle the number category
	 */
	private void handleChangeNumberCategory(RequestKeys request, ReportBean targetBean, WebEvent targetEvent)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleChangeNumberCategory", new Object[] { request, targetBean,
					targetEvent });
		}

		try {

			handleChangeFormattingTarget(request, targetEvent);

			String baseName = targetEvent.getArgumentName(29032);

			Enumeration keys = request.getKeyListByPrefix(baseName);
			if (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				// The category is the text between the prefix and the next "." in the first key
				// that matches, e.g. prefix "cat" and key "cat5.x" give 5. Only the first key is
				// used; a key with no "." after the prefix makes indexOf return -1 and substring
				// throw.
				int end = key.indexOf(".", baseName.length());
				int category = HTTPHelper.fixInt(key.substring(baseName.length(), end), -9999);
				// -9999 marks an unreadable category; the current one is kept then.
				if (category != -9999) {
					_gfb.setNumberCategory(category);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleChangeNumberCategory");
			}
		}
	}

	/**
	 * Handles the number category tab properties
	 *
	 * @param request
	 *            The request keys
	 * @param targetBean
	 *            The target bean
	 * @param targetEvent
	 *            The web event
	 * @throws WebException
	 *             If could not handle the number category tab properties
	 */
	private void handleNumberTabProperties(RequestKeys request, ReportBean targetBean, WebEvent targetEvent)
			throws WebException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASS_NAME, "handleNumberTabProperties", new Object[] { request, targetBean, targetEvent });
		}

		try {

			handleChangeFormattingTarget(request, targetEvent);
			WebEvent numberEvent = targetBean.getWebEvent(4020);
			String targetType = HTTPHelper.fixString(request, targetEvent
					.getArgumentName(29043), "");

			if (numberEvent != null) {
				setBasicEventArguments(numberEvent, _gfb.getTargetAxis(),
							_gfb.getTargetPosition(),
							_gfb.getTargetLevel(),
							getEventArgumentFromKeys(targetEvent, request, 29031),
							targetType);

				String formatTypeID = getEventArgumentFromKeys(targetEvent, request, 29042);
				// When there is no format type argument, nothing is set and no request is sent.
				if (formatTypeID != null) {
					// -2 clears every number property by sending the unspecified marker in each
					// field.
					if (formatTypeID.equals(String.valueOf(-2))) {
						String unspecified = String.valueOf(-2);
						numberEvent.setArgumentValue(4055, unspecified);
						numberEvent.setArgumentValue(4050, unspecified);
						numberEvent.setArgumentValue(4051, unspecified);
						numberEvent
								.setArgumentValue(4052, unspecified);
						numberEvent
								.setArgumentValue(4053, unspecified);
						numberEvent
								.setArgumentValue(4054,
										unspecified);
						numberEvent.setArgumentValue(4111,
								unspecified);
					} else if (formatTypeID.equals(String.valueOf(-9999))) {
						// No actions
					} else {
						int intDecimals = HTTPHelper.fixInt(getEventArgumentFromKeys(targetEvent, request, 29033), 0);
						// The number of decimals is clamped to 0..10; a missing or bad value gives
						// 0.
						if (intDecimals < 0) {
							intDecimals = 0;
						} else if (intDecimals > 10) {
							intDecimals = 10;
						}
						String decimals = String.valueOf(intDecimals);
						
						String separator = "0";
						String separatorArgName = targetEvent.getArgumentName(29038);
						// Only the first value of the separator argument is used; with none it is
						// "0".
						if (request.getValueCount(separatorArgName) > 0) {
							separator = request.getValue(separatorArgName, 0);
						}
						int pctFormatType = HTTPHelper.fixInt(formatTypeID, -9999);
						// Format type 1 always uses separator "1", whatever the request held.
						if (pctFormatType == 1) {
							separator = "1";
						}

						String currency = getEventArgumentFromKeys(targetEvent, request, 29035);
						String currencyPlace = getEventArgumentFromKeys(targetEvent, request, 29036);
						String negativeValue = getEventArgumentFromKeys(targetEvent, request, 29037);
						String currencySelected = getEventArgumentFromKeys(targetEvent, request, 29034);

						String formatString = GridFormatHelper.constructNumberFormat(formatTypeID,
								separator,
								decimals,
								currency,
								currencyPlace,
								currencySelected,
								negativeValue);

						if ((formatString != null) && (formatString.length() > 0)) {
							// Longer format strings are cut to their first 255 characters, and a
							// warning is logged.
							if (formatString.length() > 255) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "handleNumberTabProperties",
										"Received too long format value string (" + formatString
												+ "), it will be shortened to 255 characters.");
								formatString = formatString.substring(0, 255);
							}

							numberEvent.setArgumentValue(4055,
									formatString);
						}

						numberEvent.setArgumentValue(4050, formatTypeID);
						numberEvent.setArgumentValue(4051, decimals);
						numberEvent.setArgumentValue(4052, separator);
						numberEvent.setArgumentValue(4053, currency);
						numberEvent.setArgumentValue(4054,
								currencyPlace);
						numberEvent
								.setArgumentValue(4111,
												currencySelected);
					}

					if (!formatTypeID.equals(String.valueOf(-9999))) {
						targetBean.handleRequest(new StringRequestKeys(numberEvent,
								352));
					}
				}
			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "handleNumberTabProperties",
						"Event REPORT_EVENT_SAVE_GRID_NUMBER_PROPERTIES was not found");
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleNumberTabProperties");
			}
		}
	}

	/**
	 * Returns the component class supported by this handler.
	 * 
	 * @return a class type that can be cast to WebComponent
	 */
	public Class getSupportedWebComponentType() {
		return GridFormatEditorBean.class;
	}
}
