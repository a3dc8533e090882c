package com.ralrerix.web.app.transforms;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.rw.RWActionSelector;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWHTMLDef;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWTextSelector;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.webapi.EnumDSSXMLDataType;

import javax.annotation.Nonnull;

public class MojoRWDTransform extends AbstractMojoRWTransform
{
	// The BlockFactory instance
	private BlockFactory blockFactory;

	/**
	 * Layout context that builds the definition blocks of the document units.
	 */
	protected class RWLayoutContextDefn
		extends
			RWLayoutContext
	{

		// bounding box of the page-by subsection currently being laid out
		private FormatPropertyConverterFactory.SubsectionBoundingBox currentSubsectionDefBB;
		/**
		 * Keeps the enclosing type 4 subsection box while a type 9 unit nested in it is being laid
		 * out.
		 */
		private FormatPropertyConverterFactory.SubsectionBoundingBox parentSubsectionDefBB;

		/**
		 * Add especial RWGridGraph format properties that are not present as WebFormat
		 * properties
		 */
		protected void addRWTemplateDefProperties(RWGridGraphDef def, RWUnit unit, Block block, ViewBean bean)
			throws Exception
		{

			addRWUnitDefProperties(block, def, unit, bean);
			WebFormat format = def.getFormat();

			int windowState = WFProperty.WindowState.getIntValue(format, 0);
			BlockProperty prop = block.getProperty("ds");
			prop.setValue(windowState);

			int showUsersToExport = WFProperty.ShowExportOptions.getIntValue(format, 0);
			prop = block.getProperty("eo");
			prop.setValue(showUsersToExport);

			int treeType = def.getTreeType();
			prop = block.getProperty("tt");
			prop.setValue(treeType);

			// display mode 7 needs separate inner formatting blocks
			if (!isVisualization(bean) && !isAndroidVisualization(bean) && getEffectiveDisplayMode(def) == 7)
			{
				addInnerGridGraphFormatBlocks(block, def);
			}
		}

		/**
		 * Fixes up the combined fmts block so that it contains a grid formatting block and a
		 * second formatting block, both placed inside the fmts box with top and left set to 0.
		 * A separate title, if present, is taken off the inner box.
		 */
		private void addInnerGridGraphFormatBlocks(Block formatBlock, RWGridGraphDef def)
		{
			Block fmts = (Block)formatBlock.getProperty("fmts").getValue();
			// Without a fmts block there is nothing to split, so no inner blocks are added.
			if(null == fmts)
			{
				return;
			}
			FormatPropertyConverterFactory.BoundingBox rect = getInnerBoundingBox(fmts);
			addInnerFormattingBlocks(fmts, rect, def.getFormat(), isQuickSwitchEnabled(def));
		}

		@Nonnull
		private FormatPropertyConverterFactory.BoundingBox getInnerBoundingBox(Block fmts)
		{
			// extract the pixel sizes from fmts
			FormatPropertyConverterFactory.BoundingBox rect = new FormatPropertyConverterFactory.BoundingBox();
			rect.setX(getPixelProperty(fmts, CSSProperty.left));
			rect.setY(getPixelProperty(fmts, CSSProperty.top));
			rect.incrWidth(getPixelProperty(fmts, CSSProperty.width));
			rect.incrHeight(getPixelProperty(fmts, CSSProperty.height));

			// a subsection title takes its height off the inner box
			BlockProperty prop = fmts.getProperty("ttl");
			// Without a title the full fmts box is used.
			if (null == prop)
			{
				return rect;
			}

			Block ttlFmt = (Block)prop.getValue();
			if (null == ttlFmt)
			{
				return rect;
			}
			// The title height moves the top down and shrinks the box. For example, top 10, height
			// 200 and title 30 give top 40 and height 170.
			int subTitleHeight = getPixelProperty(ttlFmt, CSSProperty.height);
			rect.setY(rect.getY() + subTitleHeight);
			rect.incrHeight(-subTitleHeight);
			return rect;
		}

		private int getPixelProperty(Block block, CSSProperty property)
		{
			BlockProperty sizeProp = block.getProperty(property.getDashedName());
			if (null == sizeProp)
			{
				return 0;
			}
			String strVal = (String)sizeProp.getValue();
			if (!strVal.endsWith("px"))
			{
				return 0;
			}
			// Only values ending in "px" are read. "120px" gives 120, while a missing property or
			// something like "auto" gives 0.
			return Integer.parseInt(strVal.substring(0, strVal.length() - 2));
		}

		private void addInnerFormattingBlocks(Block fmts, FormatPropertyConverterFactory.BoundingBox rect, WebFormat fmt, Boolean isQuickSwitchEnabled)
		{
			// Inner blocks sit inside fmts, so their origin is 0,0. The title taken off in
			// getInnerBoundingBox still reduces the height.
			rect.setX(0);
			rect.setY(0);
			String gdName;
			String gpName;
			FormatPropertyConverterFactory.BoundingBox gdRect;
			if (isQuickSwitchEnabled)
			{
				gdName = "gd";
				gpName = "gp";
				gdRect = new FormatPropertyConverterFactory.BoundingBox(rect);
				// Quick switch gives both blocks the full inner box. gdRect is copied before the
				// -1 markers are set, so only the "gd" block loses its fixed height or width.
				if (2 == WFProperty.HeightMode.getIntValue(fmt, -1))
				{
					// -1 makes createFormatBlock leave out the height. The fmts height is cleared
					// as well, so the outer box is not fixed either.
					rect.setHeight(-1);
					fmts.getProperty("height").setValue(null);
				}
				if (2 == WFProperty.WidthMode.getIntValue(fmt, -1))
				{
					rect.setWidth(-1);
					fmts.getProperty("width").setValue(null);
				}
			}
			else
			{
				int gridPos = WFProperty.GridPosition.getIntValue(fmt, 0);
				int gridPercent = WFProperty.GridAreaPercent.getIntValue(fmt, 50);
				int gridSplit;
				// Positions 0 and 2 give the grid share to "gd"; positions 1 and 3 swap the names
				// and use the remainder. For example, position 1 at 30% gives a split of 70.
				if (gridPos == 0 || gridPos == 2)
				{
					gdName = "gd";
					gpName = "gp";
					gridSplit = gridPercent;
				}
				else
				{
					gdName = "gp";
					gpName = "gd";
					gridSplit = 100 - gridPercent;
				}
				// Positions 0 and 1 split vertically; positions 2 and 3 split horizontally.
				if (gridPos == 0 || gridPos == 1)
				{
					gdRect = rect.splitVertically(gridSplit);
				}
				else
				{
					gdRect = rect.splitHorizontally(gridSplit);
				}
			}
			// The block under gdName takes rect and the block under gpName takes the split result,
			// so the name swap above decides which side each one gets.
			fmts.setOrCreateProperty(gdName, "Block", createFormatBlock(rect));
			fmts.setOrCreateProperty(gpName, "Block", createFormatBlock(gdRect));
		}

		private Block createFormatBlock(FormatPropertyConverterFactory.BoundingBox rect)
		{
			Block block = BlockFactory.getInstance().newBlock();
			setPixelProperty(block, CSSProperty.top, rect.getY());
			setPixelProperty(block, CSSProperty.left, rect.getX());
			// A negative size (the -1 marker) means the property is left out entirely.
			if (rect.getWidth() >= 0)
			{
				setPixelProperty(block, CSSProperty.width, rect.getWidth());
			}
			if (rect.getHeight() >= 0)
			{
				setPixelProperty(block, CSSProperty.height, rect.getHeight());
			}
			return block;
		}

		private BlockProperty setPixelProperty(Block block, CSSProperty property, int value)
		{
			Object propertyValue;
			// Zero is stored as the number 0 rather than "0px"; every other value becomes "<n>px".
			if (value == 0)
			{
				propertyValue = value;
			}
			else
			{
				propertyValue = (value + "px");
			}
			return block.setOrCreateProperty(property.getDashedName(), "String", propertyValue);
		}

		private Block createRWUnitDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			// Same as the three-argument form with no bean.
			return createRWUnitDefBlock(def, unit, null);
		}

		private Block createRWUnitDefBlock(RWUnitDef def, RWUnit unit, ViewBean bean)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWUnitDef");
			addRWUnitDefProperties(block, def, unit, bean);
			return block;
		}

		private Block createRWLinkObjectDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWLinkObjectDef");
			addRWLinkObjectDefProperties(block, def, unit);
			return block;
		}

		private Block createRWButtonDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWButtonDef");
			addRWEditableTextDefProperties(block, def, unit);

			// add visual properties
			WebFormat fmt = def.getFormat();
			BlockProperty prop = block.getProperty("dpst");
			prop.setValue(fmt.getIntValue("FormattingAppearance", "DisplayStyle", 0));

			int bhlc = fmt.getIntValue("FormattingPatterns", "HighlightColor");
			int fhlc = fmt.getIntValue("FormattingFont", "HighlightColor");
			prop = block.getProperty("bhlc");
			// A colour of -1 becomes "transparent"; anything else becomes "#" followed by its RGB
			// form.
			prop.setValue(bhlc == -1 ? "transparent" : ("#" + HTMLHelper.convertColorDecimalToRGB(bhlc)));
			prop = block.getProperty("fhlc");
			prop.setValue(fhlc == -1 ? "transparent" : ("#" + HTMLHelper.convertColorDecimalToRGB(fhlc)));
			prop = block.getProperty("nmurl");
			prop.setValue(fmt.getValue("FormattingPicture", "NormalURL"));
			prop = block.getProperty("hlurl");
			prop.setValue(fmt.getValue("FormattingPicture", "HighlightURL"));
			prop = block.getProperty("fe");
			prop.setValue(fmt.getIntValue("FormattingPatterns", "FillEffect"));

			return block;
		}

		private Block createRWEditableTextDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWEditableTextDef");
			addRWEditableTextDefProperties(block, def, unit);
			return block;
		}

		private void addRWEditableTextDefProperties(Block block, RWUnitDef def, RWUnit unit)
			throws Exception
		{
			addRWLinkObjectDefProperties(block, def, unit);
			String context = def.getKeyContext();
			String[] dataItems = context.split("\u001e");

			BlockProperty prop = block.getProperty("tt");
			prop.setValue(dataItems[0]);
			prop = block.getProperty("fgk");
			prop.setValue(def.getParent().getFieldGroup().getKey());

			// if we're allowing inline data editing, build the extra properties
			if (getRWBean().isFeatureAvailable("rw-ive-mode-available"))
			{
				// Format type 1 supplies the number format used for inline editing.
				Block numberFormatBlock = createNumberFormatBlock(def.getFormat(1));
				prop = block.getOrCreateProperty("numFmts", "Block");
				prop.setValue(numberFormatBlock);
			}
		}

		private void addRWLinkObjectDefProperties(Block block, RWUnitDef def, RWUnit unit)
			throws Exception
		{
			addRWUnitDefProperties(block, def, unit);
		}

		private Block createRWRoundedRectDefBlock(RWUnitDef def, RWObject unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWRoundedRectDef");
			addRWUnitDefProperties(block, def, unit);

			int topLeftRadius = WFProperty.TopLeftCornerRadius.getIntValue(def.getFormat(), 0);
			int bottomLeftRadius = WFProperty.BottomLeftCornerRadius.getIntValue(def.getFormat(), 0);
			BlockProperty prop;
			FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, def.getFormat());
			// Only the top-left radius is sent, converted from points to zoomed pixels. "topc"
			// tells whether the top-left and bottom-left radii differ.
			int rad = context.pointsToPixels(context.fixPointsForZoom(topLeftRadius));
			prop = block.getProperty("r");
			prop.setValue(rad);
			prop = block.getProperty("topc");
			prop.setValue(topLeftRadius != bottomLeftRadius);

			return block;
		}

		protected Block createRWControlDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWSelectorDef");
			addRWSelectorDefProperties(block, def, unit);
			return block;
		}

		private Block createRWConditionSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{

			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWConditionSelectorDef");

			// grab the ID of our source
			RWConditionSelector cs = null;
			if (def.getControl() instanceof RWConditionSelector)
			{
				cs = (RWConditionSelector)def.getControl();
				WebObjectInfo source = cs.getSource();
				if (source != null)
				{
					BlockProperty prop = block.getProperty("srcid");
					prop.setValue(source.getID());
					prop = block.getProperty("srct");
					prop.setValue(source.getType());
				}
				// Format -100 carries the number format of a condition selector.
				if (def.getFormat(-100) != null)
				{
					Block numFmt = createNumberFormatBlock(def.getFormat(-100));
					BlockProperty prop = block.getProperty("numFmts");
					prop.setValue(numFmt);
				}
			}
			addRWSelectorDefProperties(block, def, unit);
			// This runs after addRWSelectorDefProperties, so style 8 replaces any style set there
			// for non-numeric sources, unless the style is 11.
			if (cs != null && !EnumDSSXMLDataType.isNumericDataType(cs.getDataType()))
			{
				if (def.getStyle() != 11)
				{
					BlockProperty style = block.getProperty("style");
					style.setValue(8);
				}
			}
			return block;
		}

		private Block createNumberFormatBlock(WebFormat format)
		{
			Block result = BlockFactory.getInstance().newBlock();
			// These defaults apply when the format has no value: category 9, 0 decimals, separator
			// -1, "$" at position 0, negative style 3.
			result.setOrCreateProperty("cat", "Integer", WFProperty.Category.getIntValue(format, 9));
			result.setOrCreateProperty("dp", "Integer", WFProperty.DecimalPlaces.getIntValue(format, 0));
			result.setOrCreateProperty("fm", "String", WFProperty.Format.getStringValue(format, ""));
			result.setOrCreateProperty("ts", "Integer", WFProperty.ThousandSeparator.getIntValue(format, -1));
			result.setOrCreateProperty("cs", "String", WFProperty.CurrencySymbol.getStringValue(format, "$"));
			result.setOrCreateProperty("cp", "Integer", WFProperty.CurrencyPosition.getIntValue(format, 0));
			result.setOrCreateProperty("nn", "Integer", WFProperty.NegativeNumbers.getIntValue(format, 3));
			return result;
		}

		private Block createRWActionSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			// Returns null when transactions are unavailable, so callers must allow a missing
			// block.
			if (!getRWBean().isFeatureAvailable("execute-transactions"))
				return null;

			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWActionSelectorDef");

			RWActionSelector as = (RWActionSelector)def.getControl();

			// set the available / subsequent actions
			BlockProperty prop = block.getProperty("aa");
			prop.setValue(as.getAvailableActions());
			prop = block.getProperty("sac");
			prop.setValue(as.getSubsequentActions());
			if (as.getSubsequentActionObject() != null)
			{
				WebObjectInfo rso = as.getSubsequentActionObject();
				prop = block.getProperty("rsid");
				prop.setValue(rso.getID());
				prop = block.getProperty("rst");
				prop.setValue(rso.getType());
			}
			WebFormat format = def.getFormat();
			prop = block.getProperty("dpTxt");
			prop.setValue(as.getDisplayText());
			prop = block.getProperty("msg");
			// The confirmation message is HTML-encoded before it goes into the block.
			prop.setValue(HTMLHelper.encode(as.getConfirmMessage()));
			// Offline submission defaults to true when the format has no value.
			prop = block.setOrCreateProperty("os", "Boolean", format.getBoolValue("FormattingSelector", "OfflineSubmission", true));
			prop = block.getProperty("dpCfm");
			prop.setValue(format.getBoolValue("FormattingSelector", "DisplayConfirmation", false));

			addRWSelectorDefProperties(block, def, unit);

			return block;
		}

		private Block createRWTextSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWTextSelectorDef");
			RWTextSelector ts = (RWTextSelector)def.getControl();
			BlockProperty prop;
			prop = block.getProperty("dt");
			prop.setValue(ts.getDataType());

			addRWSelectorDefProperties(block, def, unit);

			// Min and max are written only when set; the -1 default means the property stays
			// absent.
			int value = WFProperty.MinSelectionCount.getIntValue(def.getFormat(), -1);
			if (value >= 0)
			{
				prop = block.getProperty("min");
				prop.setValue(value);
			}
			value = WFProperty.MaxSelectionCount.getIntValue(def.getFormat(), -1);
			if (value >= 0)
			{
				prop = block.getProperty("max");
				prop.setValue(value);
			}
			value = WFProperty.NoSelectionBehavior.getIntValue(def.getFormat(), 0);
			prop = block.getProperty("nsb");
			prop.setValue(value);

			// Style 10 is set last so it wins over anything addRWSelectorDefProperties put in
			// "style".
			prop = block.getProperty("style");
			prop.setValue(10);
			return block;
		}

		private Block createRWHTMLContainerDefBlock(RWHTMLDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWHTMLContainerDef");

			addRWUnitDefProperties(block, def, unit);
			Object html = WFProperty.HTMLType.getObjectValue(def.getFormat());

			BlockProperty prop = block.getProperty("ht");
			prop.setValue(html);

			return block;
		}

		/**
		 * Checks whether the unit's format has rounded corners.
		 *
		 * @param def
		 */
		private boolean hasRoundedRectangles(RWUnitDef def)
		{
			WebFormat format = def.getFormat(1);
			return WFProperty.HasRoundedCorners.getBoolValue(format, false);
		}

		private Block createThresholdFormattingBlock(RWUnitDef def, RWUnit unit, WebThreshold threshold)
			throws Exception
		{
			FormatPropertyConverterFactory.FormatPropertyConverter f = FormatPropertyConverterFactory.getInstance().getFormatter(def.getType());
			if (f == null)
				return null;
			FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, threshold.getFormat());
			// Threshold formats are converted with the threshold flag on and omission of initial
			// values off.
			context.setThresholdFormat(true);
			context.setOmitCSSForInitialValue(false);
			f.convert(context, false);

			Block formattingBlock = context.getCSSPropertiesBlock(false);

			return formattingBlock;
		}

		private Block createFormattingBlock(RWUnitDef def, RWUnit unit, int type)
			throws Exception
		{
			int formatType = type;
			// A type 52 unit uses formatter 52 for every format type except 113.
			if (def.getType() == 52 && type != 113)
			{
				formatType = 52;
			}

			FormatPropertyConverterFactory.FormatPropertyConverter f = FormatPropertyConverterFactory.getInstance().getFormatter(formatType);
			if (f == null)
				return null;

			FormatPropertyConverterFactory.BoundingBox boundingBox = null;

			Block formattingBlock = null;
			Block subTitleBlock = null;
			int[] formatTypes = def.getFormatTypes();

			int viewState;
			// The title-bar flag is read from view state 5 for type 111 and from view state 1
			// otherwise.
			if (type == 111)
			{
				viewState = 5;
			}
			else
			{
				viewState = 1;
			}
			boolean hasSubSectionTitle = WFProperty.ShowTitleBar.getBoolValue(def.getFormat(viewState), false);

			if (formatTypes != null)
			{
				for (int i = 0; i < formatTypes.length; i++)
				{
					FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, def.getFormat(formatTypes[i]));

					switch (formatTypes[i])
					{
						case 1:
						{
							f.convert(context, false);
							boundingBox = context.getBoundingBox(false);
							if (hasSubSectionTitle)
							{
								// the title is formatted separately, so let the height fit the contents
								boundingBox.indicateFitToContents(CSSProperty.height);
								// A height of 0 together with fit-to-contents lets the box grow
								// with its content.
								boundingBox.setHeight(0);
							}

							boolean isParentPageBy = def.getType() == 9;
							boolean isChildPageBy = def.getType() == 4;
							// A unit counts as page-by when it or its parent's definition is of
							// type 9 or 4.
							boolean isPageBy = isParentPageBy || isChildPageBy || (unit.getParent().getDefinition().getType() == 9 || unit.getParent().getDefinition().getType() == 4);

							if (boundingBox != null && isPageBy)
							{
								String id = def.getID();
								boundingBox.setUnitID(id);
								if (isChildPageBy || isParentPageBy)
								{
									// A type 9 unit whose grandparent is type 4 is nested. The
									// enclosing box must be saved here, before
									// currentSubsectionDefBB is replaced below.
									if (isParentPageBy && def.getParent().getParent().getType() == 4)
									{
										parentSubsectionDefBB = currentSubsectionDefBB;
									}

									// Units of type 9 and 4 are expected to produce a
									// SubsectionBoundingBox, or this cast fails.
									currentSubsectionDefBB = (FormatPropertyConverterFactory.SubsectionBoundingBox)boundingBox;
									// only the boxes of type 4 units are registered by ID
									if (!isParentPageBy)
									{
										subsectionBoundingBoxMap.put(id, currentSubsectionDefBB);
									}
								}
								else if (currentSubsectionDefBB != null && !MojoRWDTransform.isPSAsInfoWindow(def))
								{
									// Other units inside a page-by grow the current subsection
									// box, except a panel stack shown as an info window.
									currentSubsectionDefBB.add(boundingBox, MojoRWDTransform.this.isDocumentWidthModeAuto());
								}

							}
							formattingBlock = context.getCSSPropertiesBlock(false);
						}
							break;
						case 2:
						case 5:
						{
							if (hasSubSectionTitle)
							{
								f.convert(context, true);
								boundingBox = context.getBoundingBox(false);
								// The title box gets the unit ID plus "_t", only for formatter 52
								// under a type 4 unit or its child.
								if ((def.getType() == 4 || unit.getParent().getDefinition().getType() == 4) && boundingBox != null && formatType == 52)
								{
									boundingBox.setUnitID(def.getID() + "_t");
								}
								subTitleBlock = context.getCSSPropertiesBlock(false);
							}
						}
							break;
						// Format types other than 1, 2 and 5 produce no CSS.
						default:
						{
							(System.err).println("Ignoring WebFormat properties of type '" + formatTypes[i] + "'");
						}
					}
				}
			}

			// Returns null when neither the unit format nor the title produced a block; it also
			// returns null when no formatter exists.
			if (formattingBlock == null && subTitleBlock == null)
			{
				return null;
			}

			// With only a title, an empty block is created to carry it under "ttl".
			if (formattingBlock == null)
			{
				formattingBlock = MojoRWDTransform.this.blockFactory.newBlock();
			}

			if (subTitleBlock != null)
			{
				formattingBlock.setOrCreateProperty("ttl", "Block", subTitleBlock);
			}

			return formattingBlock;
		}

		protected boolean isPSAsFilterPanel(RWUnitDef def)
		{
			return def.getType() == 8 && WFProperty.UseAsFilterPanel.getBoolValue(def.getFormat(), false);
		}

		private boolean isFlashWidget(RWGridGraphDef def, ViewBean bean)
		{
			return WFProperty.Enable.getBoolValue(def.getFormat(), false) && VisualizationsHelper.getVisualizationSettings(bean).isEnabled();
		}

		// a text field shows as a button when its display style is set
		private boolean isButtonStyleOfTextField(RWUnitDef def)
		{
			WebFormat fmt = def.getFormat();
			int displayStyle;
			try
			{
				displayStyle = fmt.getIntValue("FormattingAppearance", "DisplayStyle", 0);
			}
			catch (Exception e)
			{
				displayStyle = 0;
			}

			// Any display style above 0 makes the text field a button. A failure while reading it
			// counts as 0.
			return displayStyle > 0 ? true : false;
		}
	}

	/**
	 * A read-only proxy for RWGroupByElements. Elements are served from the current elements;
	 * where an available element with the same ID exists and its type is not 1, the element is
	 * wrapped so that it reports the available element's type.
	 */
	private static class RWGroupByElementsProxy
		implements
			RWGroupByElements
	{

		/**
		 * Read-only view: the add methods do nothing and newInstance returns null. Size, lookup
		 * and containment come from the current elements only.
		 */
		private RWGroupByElements currentElements;
		private RWGroupByElements availableElements;

		public RWGroupByElementsProxy(RWGroupByElements problematicElements, RWGroupByElements criticalElements)
		{
			this.currentElements = problematicElements;
			this.availableElements = criticalElements;

		}

		public void add(RWGroupByElement element, int index)
		{
			// not used to set elements
		}

		public RWGroupByElement addElement(int type, String id, String name)
		{
			// not used to set elements
			return null;
		}

		public boolean contains(String id)
		{
			return currentElements.contains(id);
		}

		public RWGroupByElement get(int index)
		{
			return provideElement(currentElements.get(index));
		}

		public RWGroupByElement get(String id)
		{
			RWGroupByElement problematicElement = currentElements.get(id);
			return provideElement(problematicElement);
		}

		public RWGroupByElement getCurrentElement()
		{
			return provideElement(currentElements.getCurrentElement());
		}

		public RWGroupByUnit getUnit()
		{
			return currentElements.getUnit();
		}

		public void add(RWGroupByElement element)
		{
			// not used to set elements
		}

		public RWGroupByElements newInstance()
		{
			// not used to create elements
			return null;
		}

		public int size()
		{
			return currentElements.size();
		}

		private RWGroupByElement provideElement(RWGroupByElement group)
		{

			RWGroupByElement availableElement = getMatchingAvailableElement(group);
			// Elements of type 1, or with no match in the available list, are returned unchanged.
			// All others are wrapped so they report the available type.
			if (null != availableElement && availableElement.getType() != 1)
			{
				return new RWGroupByElementProxy(group, availableElement);
			}

			return group;
		}

		/**
		 * Linear search by ID; the first match wins.
		 */
		private RWGroupByElement getMatchingAvailableElement(RWGroupByElement group)
		{
			int size = availableElements.size();
			for (int i = 0; i < size; i++)
			{
				RWGroupByElement availableElement = availableElements.get(i);
				if (elementsMatch(availableElement, group))
				{
					return availableElement;
				}
			}
			return null;
		}

		private boolean elementsMatch(RWGroupByElement availableElement, RWGroupByElement group)
		{
			return availableElement.getID().equals(group.getID());
		}

	}

	/**
	 * Delegates everything to the current element except getType, which comes from the matching
	 * available element.
	 */
	private static class RWGroupByElementProxy
		implements
			RWGroupByElement
	{

		private RWGroupByElement currentElement;
		private RWGroupByElement availableElement;

		public RWGroupByElementProxy(RWGroupByElement problematicElement, RWGroupByElement criticalElement)
		{
			this.currentElement = problematicElement;
			this.availableElement = criticalElement;

		}

		public RWGroupByElements getChildren()
		{
			return currentElement.getChildren();
		}

		public String getDisplayName()
		{
			return currentElement.getDisplayName();
		}

		public String getMatchName()
		{
			return currentElement.getMatchName();
		}

		public String getID()
		{
			return currentElement.getID();
		}

		public RWGroupByElement getParent()
		{
			return currentElement.getParent();
		}

		public int getType()
		{
			return availableElement.getType();
		}

		public boolean isCurrent()
		{
			return currentElement.isCurrent();
		}

		public String getWbFormValue()
		{
			return currentElement.getWbFormValue();
		}

	}
}
