package com.ralrerix.web.objects;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the report stylesheet from the server default format and the format classes the grid
 * read from its "fmts" element (kept by the grid's WebCSSHandler).
 * Font-size and suffix settings are kept between calls, so set them before getCSS().
 */
class WebCSSHelperImpl implements WebCSSHelper {
	private WebReportGridFactory gridFactory;

	private WebObjectsFactory factory;

	private WebObjectsPerfManager perfManager;

	private String reportSuffix = "";

	/**
	 * Put before every class name of the stylesheet, so "mstrWeb .r1_" gives ".mstrWeb .r1_cssDefault".
	 */
	private String classPrefix = "";

	/**
	 * The id of the style element, left out when empty.
	 */
	private String styleTagId;

	/**
	 * False leaves out the enclosing style element.
	 */
	private boolean renderStyleTag = true;

	/**
	 * Whether the last stylesheet returned by getCSS has a filter rule.
	 */
	private boolean usesFilter = false;

	/**
	 * Zero means unset: the first default font size seen becomes the parent size, and it is never
	 * cleared after that.
	 */
	private double parentFontSize = 0;

	private boolean usingRelativeFont = false;

	/**
	 * Stays zero until a default "Size" property is translated; while zero, class font sizes are
	 * written in points, not em.
	 */
	private double defaultFontSize = 0;

	/**
	 * The interactive grid style set by applyInteractiveGridStyle; no such style while the border
	 * codes are null.
	 */
	private int interactiveTypes;

	private int[] interactiveBorders;

	private Integer interactiveRowHeight;

	private int interactiveLines;

	WebCSSHelperImpl(WebReportGridFactory gridFactory) {
		this.gridFactory = gridFactory;
		this.factory = gridFactory.getWebObjectsFactory();
		perfManager = new WebObjectsPerfManager();
	}

	public String getSuffix() {
		return reportSuffix;
	}

	/**
	 * Sets the report suffix for the CSS document returned after a call to
	 * <tt>getCSS()</tt>.<br>
	 * See <tt>getCSS()</tt> for more details.
	 * 
	 * @param i_strSuffix
	 *            String - the suffix string
	 */
	public void setSuffix(String i_strSuffix) {
		reportSuffix = i_strSuffix;
	}

	/**
	 * Sets the text put before each class name of the CSS document returned by <tt>getCSS()</tt>.
	 */
	public void setPrefix(String prefix) {
		classPrefix = prefix == null ? "" : prefix;
	}

	/**
	 * Sets the id of the &lt;STYLE&gt; element returned by <tt>getCSS()</tt>.
	 */
	public void setStyleTagId(String id) {
		styleTagId = id;
	}

	public void setRenderStyleTag(boolean render) {
		renderStyleTag = render;
	}

	public boolean cssUsesFilter() {
		return usesFilter;
	}

	public String getCSS(int types) {
		return getCSS(types, true);
	}

	public void applyInteractiveGridStyle(int types, int[] formatting, Integer rowHeight, int lines) {
		interactiveTypes = types;
		interactiveBorders = formatting;
		interactiveRowHeight = rowHeight;
		interactiveLines = lines;
	}

	public double getParentFontSize() {
		return parentFontSize;
	}

	public void setParentFontSize(double fontSize) {
		parentFontSize = fontSize;
	}

	public boolean isUseRelativeFont() {
		return usingRelativeFont;
	}

	public void setUseRelativeFont(boolean use) {
		this.usingRelativeFont = use;
	}

	/**
	 * Returns the CSS enclosed in an HTML &lt;STYLE&gt; element for the given
	 * web report data.<br>
	 * The following classes are produced, each followed by its A:Link and
	 * A:Visited variants: <br>
	 * 1. cssDefault{Suffix} - the default format, if one is available <br>
	 * 2. cssTextDecorationDefault{Suffix} - the default text decoration and
	 * border <br>
	 * 3. {Class}{Suffix} - one class per format class of the report <br>
	 * where {Suffix} is given by the <tt>getSuffix()</tt> method
	 * <p>
	 * To facilitate multiple tables on the same htm page, a
	 * suffix can be specified by the caller before calling getCSS(). This is
	 * done through the {@link #setSuffix(String) setSuffix()} method. This
	 * suffix will then be concatenated to the end of each CSS class name as per
	 * the above string descriptions.
	 * </p>
	 * 
	 * @return String --- the style section for the CSS for a report: <br>
	 *         e.g. <style type="text/css">.cssDefault { color: #000000;
	 *         }</style>
	 */
	public String getCSS() {
		return getCSS(0, true);
	}

	/**
	 * Returns the stylesheet as getCSS() does, with only the format classes the types select (0 for
	 * every class) and the default classes only when includeDefaults is true.
	 */
	public String getCSS(int types, boolean includeDefaults) {
		// Paired with finish() in the finally block, so the timing is closed even when the default
		// format lookup throws.
		perfManager.init("WebCSSHelper.getCSS");

		try {
			// The format definition of the session holds the server's default format; loading it
			// fails with an unchecked WebObjectsRuntimeException carrying the server error code.
			WebPropertyGroup pgDefaultFormat = WebFormatFactory.getFormatDefinition(
					factory.getIServerSession()).getPropertySets();

			StringBuffer buf = new StringBuffer("");
			StringBuffer defaultStrikeout = new StringBuffer("0");
			StringBuffer defaultUnderline = new StringBuffer("0");
			StringBuffer fontColorBuf = new StringBuffer("");
			String fontColor = null;

			WebCSSHandler cssHandler = gridFactory.getCSSHandler();

			if (renderStyleTag) {
				buf.append("<style type=\"text/css\"");
				if (styleTagId != null && styleTagId.length() > 0) {
					buf.append(" id=\"").append(styleTagId).append("\"");
				}
				buf.append(">\n");
			}
			// Without the default classes the defaults are still read, as the grid classes fall
			// back on them.
			StringBuffer allBuf = buf;
			if (!includeDefaults) {
				buf = new StringBuffer();
			}

			WebPropertySet defaultBorder = null;

			if (pgDefaultFormat != null) {

				buf.append(".").append(classPrefix).append("cssDefault").append(reportSuffix)
						.append(" {\n");
				// put the default format

				for (int i = 0; i < pgDefaultFormat.size(); i++) {
					WebPropertySet propSet = pgDefaultFormat.get(i);
					
					// The last "FormattingBorder" set wins; it is the fallback for every side the
					// report's own border nodes leave out.
					if ("FormattingBorder".equals(propSet.getName())) {
						defaultBorder = propSet;
					}
					// The three buffers collect strikeout, underline and font colour across all
					// default property sets, for the decoration and link classes below.
					translateDefaultFormatting(buf, propSet, defaultStrikeout,
							defaultUnderline, fontColorBuf);
				}

				WebPropertySet defaultGrOverride = null;

				// The layout class of the grid ("ly" element) picks which format class may override
				// the default border; only its "FormattingBorder" property set is used.
				String ly = gridFactory.getWebReportGrid().getCssClassInternal();
				if (ly != null && !ly.equals("")) {
					WebPropertyGroup lyClass = cssHandler.getCss(ly);
					if (lyClass != null) {
						defaultGrOverride = lyClass.getItemByName("FormattingBorder");
					}
				}

				// The layout border goes on top of the default border set; with no match it passes
				// null and the defaults alone are used.
				translateBorderFormat(buf, defaultGrOverride, defaultBorder);
				buf.append("}\n");

				buf.append(".").append(classPrefix).append("cssDefault").append(reportSuffix).append(
						" A:Link").append("{\n");
				fontColor = fontColorBuf.toString();
				// "-1" means no colour, so anchors then keep the browser's own link colour.
				if (fontColor != null && fontColor.length() != 0
						&& !"-1".equals(fontColor)) {
					buf.append("color: #").append(convertRGB(fontColor))
							.append(";\n");
				}
				buf.append("}\n");

				buf.append(".").append(classPrefix).append("cssDefault").append(reportSuffix).append(
						" A:Visited").append("{\n");
				if (fontColor != null && fontColor.length() != 0
						&& !"-1".equals(fontColor)) {
					buf.append("color: #").append(convertRGB(fontColor))
							.append(";\n");
				}
				buf.append("}\n");
			}

			// Written even without a default format; then strikeout and underline are both "0", so
			// no text-decoration line is emitted.
			buf.append(".").append(classPrefix).append("cssTextDecorationDefault").append(reportSuffix).append(
					" {\n");
			translateTextDec(buf, defaultStrikeout.toString(), defaultUnderline.toString());
			translateBorderFormat(buf, null, defaultBorder);
			buf.append("}\n");

			buf.append(".").append(classPrefix).append("cssTextDecorationDefault").append(reportSuffix).append(
					" A:Link").append("{\n");
			// fontColor is only set inside the default format branch; without it the link rules
			// come out empty.
			if (fontColor != null && fontColor.length() != 0
					&& !"-1".equals(fontColor)) {
				buf.append("color: #").append(convertRGB(fontColor)).append(
						";\n");
			}
			buf.append("}\n");

			buf.append(".").append(classPrefix).append("cssTextDecorationDefault").append(reportSuffix).append(
					" A:Visited").append("{\n");
			if (fontColor != null && fontColor.length() != 0
					&& !"-1".equals(fontColor)) {
				buf.append("color: #").append(convertRGB(fontColor)).append(
						";\n");
			}
			buf.append("}\n");

			buf = allBuf;
			java.util.Collection selectedClasses = types == 0 ? cssHandler.getCssClasses()
					: getFormats(types).keySet();
			Set interactiveClasses = interactiveBorders == null ? java.util.Collections.EMPTY_SET
					: getFormats(interactiveTypes).keySet();
			for (Iterator classes = selectedClasses.iterator(); classes.hasNext();) {
				String cssClass = (String) classes.next();
				WebPropertyGroup sets = cssHandler.getCss(cssClass);
				// Empty buffers mark "not set by this class"; after the loop they are
				// swapped for the defaults.
				StringBuffer strikeoutBuf = new StringBuffer("");
				StringBuffer underlineBuf = new StringBuffer("");
				// Each class tracks its own colour so its link rules use the class colour,
				// not the default one.
				StringBuffer fontColorBuf2 = new StringBuffer("");
				WebPropertySet rbrd = null;

				buf.append(".").append(classPrefix).append(cssClass).append(reportSuffix).append(" {\n");

				for (int j = 0; j < sets.size(); j++) {
					WebPropertySet propSet = sets.get(j);
					if ("FormattingBorder".equals(propSet.getName())) {
						rbrd = propSet;
					}

					translateFormatting(buf, propSet, false, strikeoutBuf, underlineBuf,
							fontColorBuf2);
				}

				// The class takes the default buffer itself, not a copy; this is safe only
				// because it is read here and not written again.
				if ("".equals(strikeoutBuf.toString())) {
					strikeoutBuf = defaultStrikeout;
				}
				if ("".equals(underlineBuf.toString())) {
					underlineBuf = defaultUnderline;
				}

				translateTextDec(buf, strikeoutBuf.toString(), underlineBuf.toString());

				// Sides the class border leaves out are filled from the default border
				// set, not from the layout override.
				translateBorderFormat(buf, rbrd, defaultBorder);

				// Written last in the rule, so the interactive grid style overrides the class.
				if (interactiveClasses.contains(cssClass)) {
					translateInteractiveGridStyle(buf);
				}

				buf.append("}\n");

				buf.append(".").append(classPrefix).append(cssClass).append(reportSuffix).append(" A:Link")
						.append("{\n");
				String fontColor2 = fontColorBuf2.toString();
				if (fontColor2 != null && fontColor2.length() != 0
						&& !"-1".equals(fontColor2)) {
					buf.append("color: #").append(convertRGB(fontColor2)).append(";\n");
				}
				buf.append("}\n");

				buf.append(".").append(classPrefix).append(cssClass).append(reportSuffix).append(" A:Visited")
						.append("{\n");
				if (fontColor2 != null && fontColor2.length() != 0
						&& !"-1".equals(fontColor2)) {
					buf.append("color: #").append(convertRGB(fontColor2)).append(";\n");
				}
				buf.append("}\n");
			}

			if (renderStyleTag) {
				buf.append("</style>\n");
			}
			String css = buf.toString();
			usesFilter = css.indexOf("filter:") >= 0;
			return css;
		} finally {
			perfManager.finish();
		}
	}

	public Map getFormats(int types) {
		WebCSSHandler cssHandler = gridFactory.getCSSHandler();
		Set classes = new LinkedHashSet();
		if ((types & ~1) != 0) {
			classes.addAll(cssHandler.getCssClasses());
		} else if ((types & 1) != 0) {
			// Only the classes the metric values of the grid rows use, as the grid defined them
			// (getCssClass would add the suffix of a document's grid).
			WebGridRows rows = gridFactory.getWebReportGrid().getGridRows();
			for (Enumeration r = rows.elements(); r.hasMoreElements();) {
				WebRow row = (WebRow) r.nextElement();
				for (Enumeration v = row.elements(); v.hasMoreElements();) {
					String cssClass = ((WebCssFormatContainerImpl) v.nextElement()).getCssClassInternal();
					if (cssClass != null && cssClass.length() > 0) {
						classes.add(cssClass);
					}
				}
			}
		}
		Map formats = new LinkedHashMap();
		try {
			for (Iterator it = classes.iterator(); it.hasNext();) {
				String cssClass = (String) it.next();
				WebFormat format = cssHandler.getFormat(cssClass);
				// A class a value names but the grid did not define has no format.
				if (format != null) {
					formats.put(cssClass, format);
				}
			}
		} catch (WebObjectsException e) {
			throw new WebObjectsRuntimeException(e);
		}
		return formats;
	}

	/**
	 * Writes the interactive grid style: the border codes in CSS side order (top, right, bottom,
	 * left; fewer codes repeat as the CSS shorthand does), the row height in pixels with the line
	 * height that fits the given number of lines in it, and wrapping only for more than one line.
	 */
	private void translateInteractiveGridStyle(StringBuffer buf) {
		StringBuffer widths = new StringBuffer();
		StringBuffer styles = new StringBuffer();
		for (int i = 0; i < interactiveBorders.length && i < 4; i++) {
			StringBuffer style = new StringBuffer();
			StringBuffer width = new StringBuffer();
			translateBorderStyle(String.valueOf(interactiveBorders[i]), style, width);
			if (i > 0) {
				widths.append(" ");
				styles.append(" ");
			}
			widths.append(width);
			styles.append(style);
		}
		if (styles.length() > 0) {
			buf.append("border-width: ").append(widths).append(";\n");
			buf.append("border-style: ").append(styles).append(";\n");
		}
		if (interactiveRowHeight != null) {
			buf.append("height: ").append(interactiveRowHeight).append("px;\n");
			if (interactiveLines > 0) {
				buf.append("line-height: ").append(interactiveRowHeight.intValue() / interactiveLines)
						.append("px;\n");
			}
		}
		buf.append(interactiveLines > 1 ? "white-space: normal;\n" : "white-space: nowrap;\n");
	}

	/**
	 * Translates one server default property set; every property is passed with isDefaultFormat
	 * true, so Size sets the em base.
	 */
	private void translateDefaultFormatting(StringBuffer buf,
			WebPropertySet propSet, StringBuffer strikeoutBuf,
			StringBuffer underlineBuf, StringBuffer fontColorBuf) {

		String groupName = propSet.getName();

		for (int i = 0; i < propSet.size(); i++) {
			WebProperty propNode = propSet.get(i);

			String propName = propNode.getName();
			String propVal = propNode.getValue();

			translateFormatProperty(buf, groupName, propName, propVal, true,
					strikeoutBuf, underlineBuf, fontColorBuf);
		}
	}

	/**
	 * Translates one property set of a format class; the set's name names the group.
	 */
	private void translateFormatting(StringBuffer buf, WebPropertySet propSet,
			boolean isDefaultFormat, StringBuffer strikeoutBuf,
			StringBuffer underlineBuf, StringBuffer fontColorBuf) {

		if (buf == null || propSet == null) {
			return;
		}

		String groupName = propSet.getName();

		for (int i = 0; i < propSet.size(); i++) {
			WebProperty pr = propSet.get(i);
			translateFormatProperty(buf, groupName, pr.getName(), pr.getValue(),
					isDefaultFormat, strikeoutBuf, underlineBuf, fontColorBuf);
		}
		return;
	}

	/**
	 * Maps one format property to CSS. Flag values use "-1" for on and "0" for off; any other
	 * value writes nothing.
	 */
	private void translateFormatProperty(StringBuffer buf, String groupName,
			String propName, String propVal, boolean isDefaultFormat,
			StringBuffer strikeoutBuf, StringBuffer underlineBuf,
			StringBuffer fontColorBuf) {

		if ("FormattingAlignment".equals(groupName)) {
			if ("Horizontal".equals(propName)) {
				try {
					int val;
					// A value that is not a number is skipped quietly, and codes outside the
					// mapped set also write nothing.
					val = Integer.parseInt(propVal);
					switch (val) {
					case 2:
						buf.append("text-align: left;\n");
						break;

					case 3:
						buf.append("text-align: center;\n");
						break;
					case 4:
						buf.append("text-align: right;\n");
						break;

					case 5:
						buf.append("text-align: center;\n");
						break;

					case 6:
						buf.append("text-align: justify;\n");
						break;

					case 7:
						buf.append("text-align: center;\n");
						break;
					default:
						break;

					}
				} catch (NumberFormatException nfe) {
				}

			}

			else if ("Vertical".equals(propName)) {
				try {
					int val;
					val = Integer.parseInt(propVal);
					switch (val) {
					case 1:
						buf.append("vertical-align: top;\n");
						break;

					case 2:
						buf.append("vertical-align: middle;\n");
						break;
					case 3:
						buf.append("vertical-align: bottom;\n");
						break;
					}
				} catch (NumberFormatException nfe) {
				}
			}

			else if ("TextWrap".equals(propName)) {
				if ("-1".equals(propVal)) {
					buf.append("white-space: normal;\n");
				} else if ("0".equals(propVal)) {
					buf.append("white-space: nowrap;\n");
				}
			}
		}

		else if ("FormattingFont".equals(groupName)) {
			if ("Name".equals(propName)) {
				buf.append("font-family: ").append(propVal).append(";\n");
			}

			else if ("Bold".equals(propName)) {
				if ("-1".equals(propVal)) {
					buf.append("font-weight: bold;\n");
				} else if ("0".equals(propVal)) {
					buf.append("font-weight: normal;\n");
				}
			}

			else if ("Italic".equals(propName)) {
				if ("-1".equals(propVal)) {
					buf.append("font-style: italic;\n");
				} else if ("0".equals(propVal)) {
					buf.append("font-style: normal;\n");
				}
			}

			else if ("Size".equals(propName)) {
				String val = propVal;
				// "-1" means no size, so the browser's inherited size applies.
				if (!"-1".equals(val)) {
					if (usingRelativeFont == true) {
						// Only this branch parses the value; one that is not a number throws
						// NumberFormatException out of getCSS().
						double fsize = Double.parseDouble(val);
						if (isDefaultFormat) {

							// The first default size becomes the em base, so the default class
							// comes out as 1em. Example: default 10, parent unset, gives 1.0em.
							if (parentFontSize == 0) {
								parentFontSize = fsize;
							}
							// Class sizes are relative to the default size. Example: default 10
							// and class 15 gives 1.5em.
							defaultFontSize = fsize;
							buf.append("font-size: ").append(
									fsize / parentFontSize).append("em;\n");
						} else {
							if (defaultFontSize == 0) {

								buf.append("font-size: ").append(val).append(
										"pt;\n");
							} else {
								buf.append("font-size: ").append(
										fsize / defaultFontSize).append("em;\n");
							}
						}
					} else {
						buf.append("font-size: ").append(val).append("pt;\n");
					}
				}
			}

			else if ("Strikeout".equals(propName)) {
				// Strikeout and underline are only recorded here; translateTextDec writes them as
				// one text-decoration line after all properties are read.
				strikeoutBuf.delete(0, strikeoutBuf.length());
				strikeoutBuf.append(propVal);

			}

			else if ("Underline".equals(propName)) {
				underlineBuf.delete(0, underlineBuf.length());
				underlineBuf.append(propVal);
			}

			else if ("Color".equals(propName)) {

				String fontColor = propVal;
				// The raw value is kept, even "-1", so the caller can tell "no colour" apart from
				// "not given".
				fontColorBuf.delete(0, fontColorBuf.length());

				fontColorBuf.append(fontColor);
				if (!"-1".equals(fontColor)) {
					buf.append("color: #").append(convertRGB(fontColor))
							.append(";\n");
				}
			}
		}

		else if ("FormattingPatterns".equals(groupName)) {
			if ("FillColor".equals(propName)) {
				if (!"-1".equals(propVal)) {
					buf.append("background-color: #").append(
							convertRGB(propVal)).append(";\n");
				}
			}
		}
		return;
	}

	/**
	 * Writes border-width, -style and -color in CSS order top, right, bottom, left. The values of
	 * bgr come first; ps fills the remaining sides.
	 */
	private void translateBorderFormat(StringBuffer buf, WebPropertySet bgr,
			WebPropertySet ps) {

		boolean tsPrs = false;
		boolean lsPrs = false;
		boolean bsPrs = false;
		boolean rsPrs = false;

		boolean tcPrs = false;
		boolean lcPrs = false;
		boolean bcPrs = false;
		boolean rcPrs = false;

		StringBuffer ptsPrs = new StringBuffer();
		StringBuffer psPrs = new StringBuffer();
		StringBuffer plsPrs = new StringBuffer();
		StringBuffer lsPrsBuf = new StringBuffer();
		StringBuffer pbsPrs = new StringBuffer();
		StringBuffer bsPrsBuf = new StringBuffer();
		StringBuffer prsPrs = new StringBuffer();
		StringBuffer rsPrsBuf = new StringBuffer();

		String topColor = "";
		String leftColor = "";
		String bottomColor = "";
		String rightColor = "";

		if (bgr != null) {
			for (int k = 0; k < bgr.size(); k++) {
				WebProperty pr = bgr.get(k);
				String propKey = pr.getName();
				String propVal = pr.getValue();
				if ("TopStyle".equals(propKey)) {
					// "-1" in the class leaves the side unset, so the default set can still
					// fill it.
					if (!"-1".equals(propVal)) {
						translateBorderStyle(propVal, psPrs, ptsPrs);
						tsPrs = true;
					}
				} else if ("LeftStyle".equals(propKey)) {
					if (!"-1".equals(propVal)) {
						translateBorderStyle(propVal, lsPrsBuf, plsPrs);
						lsPrs = true;
					}
				} else if ("BottomStyle".equals(propKey)) {
					if (!"-1".equals(propVal)) {
						translateBorderStyle(propVal, bsPrsBuf, pbsPrs);
						bsPrs = true;
					}
				} else if ("RightStyle".equals(propKey)) {
					if (!"-1".equals(propVal)) {
						translateBorderStyle(propVal, rsPrsBuf, prsPrs);
						rsPrs = true;
					}
				} else if ("TopColor".equals(propKey)) {
					topColor = propVal;
					tcPrs = true;
				}

				else if ("LeftColor".equals(propKey)) {
					leftColor = propVal;
					lcPrs = true;
				} else if ("BottomColor".equals(propKey)) {
					bottomColor = propVal;
					bcPrs = true;
				}

				else if ("RightColor".equals(propKey)) {
					rightColor = propVal;
					rcPrs = true;
				}
			}
		}

		// fill in whatever bgr did not specify from the default border set
		if ((tsPrs && lsPrs && bsPrs && rsPrs && tcPrs && lcPrs && bcPrs && rcPrs == true)
				|| (ps == null)) {

		} else {
			for (int j = 0; j < ps.size(); j++) {
				WebProperty p = ps.get(j);
				String propKey = p.getName();
				String propVal = p.getValue();

				// The first matching property per side wins; later duplicates are ignored.
				if (tsPrs == false && "TopStyle".equals(propKey)) {
					translateBorderStyle(propVal, psPrs, ptsPrs);
					tsPrs = true;
				} else if (lsPrs == false && "LeftStyle".equals(propKey)) {
					translateBorderStyle(propVal, lsPrsBuf, plsPrs);
					lsPrs = true;
				} else if (bsPrs == false
						&& "BottomStyle".equals(propKey)) {
					translateBorderStyle(propVal, bsPrsBuf, pbsPrs);
					bsPrs = true;
				} else if (rsPrs == false && "RightStyle".equals(propKey)) {
					translateBorderStyle(propVal, rsPrsBuf, prsPrs);
					rsPrs = true;
				}

				else if (tcPrs == false && "TopColor".equals(propKey)) {
					topColor = propVal;
					tcPrs = true;
				} else if (lcPrs == false && "LeftColor".equals(propKey)) {
					leftColor = propVal;
					lcPrs = true;
				} else if (bcPrs == false
						&& "BottomColor".equals(propKey)) {
					bottomColor = propVal;
					bcPrs = true;
				} else if (rcPrs == false && "RightColor".equals(propKey)) {
					rightColor = propVal;
					rcPrs = true;
				}

			}
		}

		// A side left unset gives an empty token, so the line can have extra spaces.
		buf.append("border-width: ").append(ptsPrs).append(" ").append(
				prsPrs).append(" ").append(pbsPrs).append(" ").append(plsPrs)
				.append(";\n");
		buf.append("border-style: ").append(psPrs).append(" ").append(rsPrsBuf)
				.append(" ").append(bsPrsBuf).append(" ").append(lsPrsBuf)
				.append(";\n");
		buf.append("border-color: #").append(convertRGB(topColor)).append(
				" ").append("#").append(convertRGB(rightColor)).append(" ")
				.append("#").append(convertRGB(bottomColor)).append(" ").append(
						"#").append(convertRGB(leftColor)).append(";\n");
	}

	private void translateBorderStyle(String propVal, StringBuffer style,
			StringBuffer width) {
		// An unparsable style throws NumberFormatException; codes outside 0 to 7 write neither
		// style nor width.
		int val = Integer.parseInt(propVal);
		switch (val) {
		case 0:
			style.append("none");
			width.append("0pt");
			break;
		case 1:
			style.append("solid");
			width.append("1pt");
			break;
		case 2:
			style.append("solid");
			width.append("1pt");
			break;
		case 3:
			style.append("dashed");
			width.append("1pt");
			break;
		case 4:
			style.append("dotted");
			width.append("1pt");
			break;
		case 5:
			style.append("solid");
			width.append("1.5pt");
			break;
		case 6:
			style.append("double");
			width.append("2pt");
			break;
		case 7:
			style.append("solid");
			width.append("0.5pt");
			break;
		}
		return;
	}

	/**
	 * Turns a decimal colour into CSS hex with byte order reversed. Example: 255 is hex ff, padded
	 * to 0000ff, written as ff0000. Input that is not a number gives 000000.
	 */
	private String convertRGB(String rgb) {

		String hexColor;
		String fillColor;

		try {
			// Negative numbers give eight hex digits; only the first six are kept.
			rgb = Integer.toHexString((Integer.parseInt(rgb)));
		} catch (NumberFormatException nfe) {
			return "000000";
		}

		switch (rgb.length()) {
		case 0:
			hexColor = "000000";
			break;
		case 1:
			hexColor = "00000" + rgb;
			break;
		case 2:
			hexColor = "0000" + rgb;
			break;
		case 3:
			hexColor = "000" + rgb;
			break;
		case 4:
			hexColor = "00" + rgb;
			break;
		case 5:
			hexColor = "0" + rgb;
			break;
		case 6:
			hexColor = rgb;
			break;

		default:
			hexColor = rgb.substring(0, 6);
			break;
		}

		String strRed = hexColor.substring(0, 2);
		String strGreen = hexColor.substring(2, 4);
		String strBlue = hexColor.substring(4, 6);

		// The stored value has red in the low byte, so the low and high bytes are swapped for CSS.
		fillColor = strBlue + strGreen + strRed;
		return fillColor;
	}

	private void translateTextDec(StringBuffer buf, String strikeout,
			String underline) {
		if ("-1".equals(strikeout)) {
			if ("-1".equals(underline)) {
				buf.append("text-decoration: line-through underline;\n");
			} else {
				buf.append("text-decoration: line-through;\n");
			}
		} else {
			if ("-1".equals(underline)) {
				buf.append("text-decoration: underline;\n");
			}
		}
		return;
	}

}
