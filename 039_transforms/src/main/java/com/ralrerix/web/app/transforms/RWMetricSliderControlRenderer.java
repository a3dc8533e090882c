/*
 * Renders a slider control that filters on a metric condition, drawing its HTML markup and the
 * properties its client script reads. In the live branch, renderControl splits the control's
 * expression into a function, function type and constants. setRange then sets the numeric range
 * and fixParameters clamps the constants into it. The clamped values become thumb pixel positions,
 * and each pixel of the track gets a display label and a raw value. Summary texts and decimal
 * places computed during rendering are stored in fields that setBoneProperties later emits. In
 * design mode, or when the control has no source, a fixed preview is drawn instead; static HTML
 * export shows only the expression text.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances carry state between calls: renderControl fills es, _function, _functionType, _ndp,
 * _fleft and _fright, and setBoneProperties reads them afterwards.
 */
class RWMetricSliderControlRenderer extends RWScrollerControlRenderer {
	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.RWMetricSliderControlRenderer";
	private RWMetricQualificationControlRenderer.ExpressionSplitter es;
	private int _function;
	private int _functionType;
	/**
	 * Formatted constants joined with ";" for display; null when there are none, or when
	 * fixParameters cleared them for a function that covers the whole range.
	 */
	private String _consts;
	private boolean _asc;
	private boolean _include;
	/**
	 * Rank count from the selector; setRange uses it as the upper end of a rank range.
	 */
	private float _count;

	/**
	 * Range of the slider track; every pixel position and per-pixel value is scaled between these
	 * two.
	 */
	private double _min;
	private double _max;
	/**
	 * Constants clamped into [_min, _max] and used for thumb positions.
	 */
	private double _const1;
	private double _const2;
	/**
	 * Unclamped constants used for the summary texts, so a value outside the range still shows as
	 * entered.
	 */
	private double _summaryC1;
	private double _summaryC2;
	private int _mct;
	private String _fleft;
	private String _fright;

	/**
	 * Set by setRange when the min or max string is empty; the end labels are then left blank.
	 */
	private boolean noValues = false;

	/**
	 * Pixels subtracted from the configured width by getWidth.
	 */
	private int adjustmentForThumbsAtEnds = 16; 

	/**
	 * Decimal places from the target metric's number format; _ndp2 adds category-specific extra
	 * digits in initDataValues.
	 */
	private int _ndp;
	private int _ndp2;

	private String _scriptClass = "mstrMetricScrollerImpl";

	RWMetricSliderControlRenderer(RWLayoutTransform layoutTransform) {
		super(layoutTransform);
	}

	private String prepareConstantsString(ArrayList<String> constants,
			boolean formatted) {
		if (constants == null) {
			return null;
		}
		// The display form separates constants with ";", and the client form uses the U+001E
		// record-separator character.
		String DELIM = formatted ? ";" : "\u001e";
		StringBuilder constantsStr = new StringBuilder();
		for (String constant : constants) {
			constantsStr.append(constant).append(DELIM);
		}
		constantsStr.setLength(constantsStr.length() - 1); // trim the last delimiter
		return constantsStr.toString();
	}

	@Override
	protected void renderControl(MarkupOutput markupOutput) {
		Scroller scroller = GuiElementFactory.getInstance().newScroller(
				getAppContext());
		scroller.setScriptClass(_scriptClass);
		scroller.setSupportIncludeState(true);
		scroller.setCmdid("setExpression");

		// Include and metric conditionality type are read first, because the default-function
		// helpers and setRange depend on them.
		_include = ctlDef.getInclude();
		_mct = ((RWElementSelector) ctl).getMetricConditionalityType();

		if (!isDesignMode() && null != ((RWElementSelector) ctl).getSource()) {
			if (isStaticHtmlExport()) {
				renderJustSummary(markupOutput);
			} else {
				es = new RWMetricQualificationControlRenderer.ExpressionSplitter(
						((RWConditionSelector) ctl).getExpression());

				// The splitter reports -1 when the expression has no function, so defaults are
				// derived from _mct and _include; for example, mct 2 with include true gives
				// function 2 and type 2.
				_function = es.function == -1 ? getFuncitonFromMCT()
						: es.function;
				_functionType = es.functionType == -1 ? getFuncitonTypeFromMCT()
						: es.functionType;
				_consts = prepareConstantsString(es.constants, true);

				_asc = false;
				_count = ((RWConditionSelector) ctl).getCount();
				// setRange must run before fixParameters, which clamps the constants against _min
				// and _max.
				setRange();
				fixParameters();

				// This local ctl shadows the field and is re-read from the object's definition;
				// the unset checks below use it.
				RWSelectorControl ctl = (RWSelectorControl) ((RWControlDef) ((RWSelectorControlObject) rwObject)
						.getDefinition()).getControl();

				Tag ctlDiv = this.getCtlDiv();

				ctlDiv.setCssClass(ctlDiv.getCssClass()
						+ (shouldRenderUnset(ctl) ? " unset" : ""));

				Tag sum = null;

				sum = getTagsFactory().newDivTag();
				sum.setAttribute("sum", "1");
				sum.setCssClass("metricSliderSummary");
				ctlDiv.addChild(sum);

				int width = (int) getWidth();
				boolean isRank = isRank();
				boolean isRankPercent = isRankPercent();

				double minVal = _min;
				double maxVal = _max;
				// With no constants, the thumbs fall back to the ends of the range.
				double c1 = (_consts != null) ? _const1 : minVal;
				double c2 = (_consts != null) ? _const2 : maxVal;
				double summaryC1 = (_consts != null) ? _summaryC1 : minVal;
				double summaryC2 = (_consts != null) ? _summaryC2 : minVal;
				// Maps a value linearly onto pixels 1 to width-1; for example, width 202, range
				// 0..100 and c1 25 gives 200/100*25+1 = 51.
				double pos1 = ((width - 2) / (maxVal - minVal))
						* (c1 - minVal)
						+ 1;
				double pos2 = ((width - 2) / (maxVal - minVal))
						* (c2 - minVal)
						+ 1;

				boolean isLeftUnset = false;
				boolean isRightUnset = false;

				_ndp = 0;

				// Marks the sides whose bound fixParameters pinned to the range end: the thumb
				// moves to the edge and the summary shows the unset text.
				switch (_functionType) {
				case 1: // simple
					// Functions 8 and 11 get c1 = _min in fixParameters, and functions 9 and 10
					// get c2 = _max.
					if (ctl.isUnset() || _function == 8
							|| _function == 11) {
						pos1 = 0;
						isLeftUnset = true;
					}

					if (ctl.isUnset() || _function == 9
							|| _function == 10) {
						pos2 = width;
						isRightUnset = true;
					}
					// If the format cannot be read, the warning is logged and _ndp keeps 0.
					try {
						WebFormat targetMetricFormat = getTargetMetricFormat();

						_ndp = targetMetricFormat != null ? targetMetricFormat
								.getIntValue("FormattingNumber",
										"DecimalPlaces") : _ndp;
					} catch (Exception e) {
						Log.logger
								.logp(
										Level.WARNING,
										CLASSNAME,
										"renderControl",
										"Couldn't retrieve the decimal places from the template metric",
										e);
					}
					_ndp2 = _ndp;
					break;
				case 2: // rank
				case 3: // % rank
					// Rank positions are rounded up to whole pixels, and the right thumb is capped
					// at the track width.
					pos1 = (int) Math.ceil(pos1);
					pos2 = (int) Math.min(width, Math.ceil(pos2));
					// Rank functions 1, 2, 4 and 5 leave c1 at _min, and 17 to 20 leave c2 at
					// _max.
					if (ctl.isUnset()
							|| _function == 2
							|| _function == 5
							|| _function == 1
							|| _function == 4) {
						isLeftUnset = true;
						pos1 = 0;
					}
					if (ctl.isUnset()
							|| _function == 19
							|| _function == 17
							|| _function == 18
							|| _function == 20) {
						isRightUnset = true;
						pos2 = width;
					}
					break;
				}

				// The thumb positions are truncated to ints here, which for the simple type drops
				// any fractional pixel.
				Tag container = setupScroller(scroller, width, (int) pos1,
						(int) pos2);
				container.setCssClass("metricSliderContainer");

				scroller.setStyle(3);

				String numberFormat = "";
				WebFormat format = null;
				Format formatter = null;

				try {
					// Rank-percent passes a null category, so getFormatter only limits fraction
					// digits and the summary bypasses the formatter.
					format = getTargetMetricFormat();

					if (format != null) {
						numberFormat = format.getValue("FormattingNumber",
								"Category");

						formatter = getFormatter(format, !isRankPercent ? numberFormat
								: null);
					}
				} catch (Exception e) {

					Log.logger
							.logp(
									Level.WARNING,
									CLASSNAME,
									"renderControl",
									"Couldn't retrieve the decimal places from the template metric",
									e);
				}
				initDataLabels(scroller, width, minVal, maxVal, formatter,
						numberFormat);
				initDataValues(scroller, width, minVal, maxVal, numberFormat);

				// An unset side shows descriptor 7622. Otherwise rank values are truncated to
				// long, and rank-percent values also get "%"; for example, 37.8 becomes "37%".
				if (isRightUnset) {
					_fright = transform
							.getDescriptor(7622);
				} else {
					_fright = !isRank && !isRankPercent ? format(formatter,
							numberFormat, summaryC2)
							: (long) summaryC2 + (isRank ? "" : "%");
				}

				if (isLeftUnset) {
					_fleft = transform
							.getDescriptor(7622);
				} else {
					_fleft = !isRank && !isRankPercent ? format(formatter,
							numberFormat, summaryC1)
							: (long) summaryC1 + (isRank ? "" : "%");
				}

				container.getContent().append(scroller.renderElement());

				container.setStyle("width: " + width + "px;");
				// The end labels show the range bounds; for rank, getLabel moves each bound one
				// step inward.
				Tag labelLeft = container.addChild("label");
				labelLeft.setStyle("float:left");
				labelLeft.setAttribute("ty", "lb");
				labelLeft.addTextChild(noValues ? "" : getLabel(formatter,
						numberFormat, minVal, true));

				Tag labelRight = container.addChild("label");
				labelRight.setAttribute("ty", "lb");
				labelRight.setStyle("float:right");
				labelRight.addTextChild(noValues ? "" : getLabel(formatter,
						numberFormat, maxVal, false));

				ctlDiv.addChild(container);

				ctlDiv.render(markupOutput);
			}
		} else {
			// Design mode and controls without a source get a fixed-proportion preview instead of
			// data.
			renderScrollerPreview(markupOutput);
		}
	}

	private void renderJustSummary(MarkupOutput markupOutput) {
		// Static export shows the condition expression as plain text in a one-cell table.
		TableTag table = getTagsFactory().newTableTag();
		table.setStyle("border-width: 0;");
		table.setCellSpacing("0");
		table.setCellPadding("0");
		table.setCssClass("controlPulldownTable");

		RowTag row = table.addRow();
		row.setCssClass("controlPulldown");

		CellTag cell = row.addCell();
		WebExpression expr = ((RWConditionSelector) ctl).getExpression();
		cell.addTextChild((expr.toString() == null) ? "" : expr.toString());

		Tag ctlDiv = this.getCtlDiv();
		ctlDiv.addChild(table);
		ctlDiv.render(markupOutput);
	}

	/**
	 * Builds one label per track pixel, in the same order as the values from initDataValues.
	 */
	private void initDataLabels(Scroller scroller, int width, double minVal,
			double maxVal, Format formatter, String numberFormat) {
		boolean isRank = isRank();
		boolean isRankPercent = isRankPercent();

		String val;
		List<String> labels = scroller.getDataLabels();

		for (int i = 0; i < width; i++) {
			if (isRank) {
				// Rank maps pixel i to floor(|min + i*(max-min)/(width-1)|), so pixel 0 hits min
				// and the last pixel hits max. Any pixel that lands on a bound shows the unset
				// text; for example, range 0..11 at width 12 gives "1" to "10" in between.
				double x = Math.floor(Math.abs(minVal + i
						* (maxVal - minVal) / (width - 1)));
				if (x == minVal || x == maxVal) {
					val = transform
							.getDescriptor(7622);
				} else {
					val = String.valueOf((long) x);
				}
			} else if (isRankPercent) {
				// The first and last pixels are reserved for the unset text, and pixels 1 to
				// width-2 span min to max with step (max-min)/(width-3). For example, width 103
				// and range 0..100 put 50 at pixel 51.
				if (i == 0 || i == width - 1) {
					val = transform
							.getDescriptor(7622);
				} else {
					val = (long) Math.floor(Math.abs(minVal + (i - 1)
							* (maxVal - minVal) / (width - 3)))
							+ "%";
				}
			} else {
				if (i == 0 || i == width - 1) {
					val = transform
							.getDescriptor(7622);
				} else {
					val = format(formatter, numberFormat, minVal + (i - 1)
							* (maxVal - minVal) / (width - 3));
				}
			}
			labels.add(val);
		}
	}

	/**
	 * Builds the raw values the client submits; each entry corresponds to the label at the same
	 * index.
	 */
	private void initDataValues(Scroller scroller, int width, double minVal,
			double maxVal, String numberFormat) {
		boolean isRank = isRank();
		boolean isRankPercent = isRankPercent();

		int start = 0;

		// extra fraction digits depending on the number category
		switch (Integer.parseInt(numberFormat)) {
		case 4:
			start = 2;
			break;
		case 5:
			start = 4;
			break;
		default:
			start = 0;
		}

		DecimalFormat formatter = new DecimalFormat();

		// Set locale-correct separators
		LocaleInfo localeInfo = getLocaleInfo();
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setDecimalSeparator(localeInfo.getDecimalSeparator());
		formatter.setDecimalFormatSymbols(symbols);

		// Disable grouping separator and set number of decimal places
		formatter.setGroupingUsed(false);
		// Rank values are whole numbers, so only the non-rank formatter gets a fraction limit; for
		// example, _ndp2 2 in category 4 allows 4 digits.
		if (!isRank && !isRankPercent) {
			formatter.setMaximumFractionDigits(_ndp2 + start);
		}

		List<String> values = scroller.getDataValues();

		for (int i = 0; i < width; i++) {
			if (isRank) {
				values.add("" + Math.round(Math.floor(minVal + i
						* (maxVal - minVal) / (width - 1))));
			} else if (isRankPercent) {
				// Pixel 0 and the last pixel extrapolate one step past the range; for example,
				// width 103 and range 0..100 give -1 and 101. Their labels are the unset text.
				values.add("" + Math.round(Math.floor(minVal + (i - 1)
						* (maxVal - minVal) / (width - 3))));
			} else {
				values.add(formatter.format(minVal + (i - 1)
						* (maxVal - minVal) / (width - 3)));
			}
		}
	}

	/**
	 * Rank labels step inward by one because a rank range runs from 0 to count+1; for example,
	 * count 10 shows "1" and "10".
	 */
	private String getLabel(Format formatter, String numberFormat,
			double value, boolean first) {
		boolean isRank = isRank();
		boolean isRankPercent = isRankPercent();
		if (isRank) {
			return String.valueOf((int) (first ? value + 1 : value - 1));
		} else if (isRankPercent) {
			return (int) value + "%";
		}

		return format(formatter, numberFormat, value);
	}

	/**
	 * Function ids checked here are the whole-range cases in which fixParameters clears the
	 * constants. Any type other than 1 uses the 21 to 24 list.
	 */
	private boolean shouldRenderUnset(RWSelectorControl ctl) {
		boolean sup = false;

		if (_functionType == 1) {
			switch (_function) {
			case 22:
			case 54:
			case 55:
			case 57:
				sup = true;
				break;
			}
		} else {
			switch (_function) {
			case 21:
			case 22:
			case 23:
			case 24:
				sup = true;
				break;
			}
		}

		// Data type 30 on a condition selector also renders as unset.
		return ctl.isUnset()
				|| sup
				|| ((ctl instanceof RWConditionSelector) && ((RWConditionSelector) ctl)
						.getDataType() == 30);
	}

	/**
	 * The number/date locale id from the app context is parsed as an int; a non-numeric id throws
	 * NumberFormatException.
	 */
	private LocaleInfo getLocaleInfo() {
		return LocaleInfo.getInstance(Integer.parseInt(GridFormatHelper
				.getNumberDateLocale(getAppContext())));
	}

	protected String format(Format formatter, String numberFormat,
			double value) {

		String strRet = "";
		if ("2".equals(numberFormat) || "3".equals(numberFormat)) {
			// Date categories treat the value as epoch milliseconds, and the formatter must be the
			// SimpleDateFormat from getFormatter.
			strRet = formatter.format(new Date((long) value));
		} else if ("5".equals(numberFormat)) {
			// Category 5 requires a DecimalFormat. The fraction pattern is taken from its positive
			// prefix, or from its suffix when the prefix is empty.
			DecimalFormat df = (DecimalFormat) formatter;

			String customFmt = df.getPositivePrefix();

			if (StringUtils.isEmpty(customFmt)) {
				customFmt = df.getPositiveSuffix();
			}
			strRet = formatFraction(value, customFmt);
		} else {
			strRet = formatter.format(value);
		}

		return strRet;
	}

	/**
	 * Approximates value by the fraction with the smallest rounding error among denominators below
	 * a cap read from the pattern, then reduces it.
	 */
	@SuppressWarnings("unused")
	private String formatFraction(double value, String frmt) {
		// The cap is 10 unless the pattern holds "/" followed by up to five "?"; the longest match
		// sets 10^count, so "?/??" gives 100.
		long rd = 10; // symbol denominator.

		long pres = 5;
		long exp = pres;
		boolean retainIPart = false;

		// A "# " in the pattern requests a mixed number: the integer part is split off, and only
		// the remainder is approximated.
		if (frmt.indexOf("# ") > -1) {
			retainIPart = true;
		}

		while (exp > 0) {
			String denomPattern = "/";
			for (long pInd = 0; pInd < exp; pInd++) {
				denomPattern += "?";
			}
			if (frmt.indexOf(denomPattern) > -1) {
				for (long pInd = 1; pInd < exp; pInd++) {
					rd = rd * 10;
				}
				break;
			}
			exp--;
		}

		long iPart = 0;

		if (retainIPart) {
			iPart = (int) value;
			value = value - iPart;
		}

		// The error bound starts at half the cap. Each candidate's error is at most a quarter of
		// the cap, so a denominator is always chosen.
		double his = rd / 2.0;
		long hisv = -1;
		double vAux = value * rd;
		double digout = 0;
		for (long iDen = rd - 1; iDen >= 2; iDen--) {

			// For denominator d, this is value*d. Its distance from the nearest integer, scaled by
			// the cap and divided by d, is the error being minimised.
			double diff = ((vAux * iDen) / rd);

			digout = ((diff - Math.floor(diff)) * rd);
			if (Math.abs(digout - rd) < digout) {
				digout = Math.abs(digout - rd);
			}
			diff = digout / iDen;

			// Equal nonzero errors keep the larger denominator. An exact fit (error 0) is
			// reassigned at every smaller exact denominator; for 0.75, both 8 and 4 are exact and
			// 4 wins.
			if (diff < his) {
				his = diff;
				hisv = iDen;
			} else if (diff == his && diff == 0) {
				his = diff;
				hisv = iDen;
			}
		}

		// Reposition numerator
		long num = Math.round((hisv * vAux) / rd);
		long den = hisv;
		// Simplify fraction
		for (long iSim = hisv; iSim >= 2; iSim--) {
			// The first common divisor found while counting down is the largest, so one division
			// reduces to lowest terms; for example, 6/8 becomes 3/4.
			if (num % iSim == 0 && den % iSim == 0) {
				num /= iSim;
				den /= iSim;
				break;
			}
		}
		if (den == rd) {
			den = 1;
			num = 0;
		}
		// A zero numerator prints as "0/1".
		if (num == 0) {
			den = 1;
		}

		// A fraction that rounds to 1 prints as a whole number, adding 1 to any retained integer
		// part.
		if (num == den) {
			if (retainIPart) {
				return Long.toString(iPart + 1);
			}
			return "1";
		} else if (retainIPart && iPart > 0) {
			return iPart + " " + num + "/" + den;
		} else {
			return num + "/" + den;
		}
	}

	/**
	 * Builds the formatter from the metric's number pattern, number category and separators. Only
	 * the date categories return early, and they skip the symbol overrides below.
	 */
	private Format getFormatter(WebFormat format, String numberFormat)
			throws WebObjectsException, IllegalArgumentException {
		DecimalFormat df = new DecimalFormat();

		String dssFormat = format.getValue("FormattingNumber", "Format");
		LocaleInfo localeInfo = LocaleInfo.getInstance(Integer
				.parseInt(GridFormatHelper.getNumberDateLocale(getAppContext())));
		String currencySymbol = format.getValue("FormattingNumber",
				"CurrencySymbol");
		char decimalSeparator = localeInfo
				.getDecimalSeparator();
		String thousandSeparatorStr = format.getValue("FormattingNumber",
				"ThousandSeparator");
		// "-1" selects the locale's grouping separator; otherwise the first character of the
		// stored value is used.
		char thousandSeparator = "-1".equals(thousandSeparatorStr) ? localeInfo
				.getGroupingSeparator() : thousandSeparatorStr.charAt(0);

		// If either the pattern or the category is empty, only the fraction-digit limit is
		// applied.
		if (!StringUtils.isEmpty(dssFormat) && !StringUtils.isEmpty(numberFormat)) {
			try {
				int numberFormatNumber = Integer.parseInt(numberFormat);

				String pattern;

				switch (numberFormatNumber) {
				// "General" is replaced with "#,##0.00", and quotes are stripped before the
				// pattern is applied.
				case -2:
				case 9:
					pattern = dssFormat.replace("\"", "").replace("General",
							"#,##0.00");
					df.applyPattern(pattern);
					break;
				// Currency categories fall through to the category 0 handling after the quoted
				// dollar sign is swapped.
				case 1:
				case 7:
					// quoted dollar sign becomes the generic currency sign
					dssFormat = dssFormat.replace("\"$\"", "\u00A4");
				case 0:
					dssFormat = dssFormat.replace("[RED]", "");
					pattern = dssFormat.replace("\"", "").replace("General",
							"#,##0.00");
					df.applyPattern(pattern);
					break;
				// Escaped slashes and AM/PM are converted to SimpleDateFormat syntax, and single
				// quotes are doubled so they appear as literal text.
				case 2:
				case 3:
					pattern = dssFormat.replace("mm\\/dd\\/yyyy", "MM/dd/yyyy")
							.replace("'", "''").replace("AM/PM", "a").replace(
									"\\/", "/");
					return new SimpleDateFormat(pattern, localeInfo
							.getLocale());
				case 4:
					dssFormat = dssFormat.replace("[RED]", "");
					df.applyPattern(dssFormat);
					break;
				// The pattern is applied unchanged, so format() can read the fraction text back
				// from the prefix or suffix.
				case 5:
					df.applyPattern(dssFormat);
					break;
				case 6:
					dssFormat = dssFormat.replace("+", "");
					df.applyPattern(dssFormat);
					df.setMaximumFractionDigits(_ndp);
					break;
				}
			} catch (Exception e) {
				// Any failure, such as a non-numeric category or a bad pattern, leaves the default
				// format limited to _ndp fraction digits.
				df.setMaximumFractionDigits(_ndp);
			}

			// Currency symbol, decimal separators and grouping separator are overridden on every
			// non-date path that reaches this point.
			DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
			symbols.setCurrencySymbol(currencySymbol);
			symbols.setDecimalSeparator(decimalSeparator);
			symbols.setMonetaryDecimalSeparator(decimalSeparator);
			symbols.setGroupingSeparator(thousandSeparator);

			df.setDecimalFormatSymbols(symbols);

		} else {
			df.setMaximumFractionDigits(_ndp);
		}

		return df;
	}

	private WebFormat getTargetMetricFormat() throws WebObjectsException {
		return ctlDef.getFormat(-100);
	}

	/**
	 * Looks up the template metric that matches the selector's source id and returns its grid
	 * format, or null if none matches.
	 */
	private WebFormat formatFromGrid(RWGridGraphDef grid)
			throws WebObjectsException {
		WebTemplateMetric trgMetric = grid.getViewInstance()
				.getTemplate().getTemplateMetrics()
				.getItemById(((RWElementSelector) ctl).getSource().getID());

		return trgMetric != null ? trgMetric.getFormatContainer()
				.getGridFormat() : null;
	}

	/**
	 * mct 1 or 2 gives type 2, mct 3 or 4 gives type 3, and any other value gives 1. isRank and
	 * isRankPercent rely on this result, not on the parsed _functionType.
	 */
	private int getFuncitonTypeFromMCT() {
		int ret = 1;

		switch (_mct) {
		case 1:
		case 2:
			ret = 2;
			break;
		case 3:
		case 4:
			ret = 3;
			break;
		}

		return ret;
	}

	/**
	 * Default function for an expression without one: mct 1/3 gives 1 (4 when excluded), mct 2/4
	 * gives 2 (5), and any other gives 10 (11).
	 */
	private int getFuncitonFromMCT() {
		if (_mct == 1 || _mct == 3) {
			return !_include ? 4 : 1;
		} else if (_mct == 2 || _mct == 4) {
			return !_include ? 5 : 2;
		}

		return !_include ? 11 : 10;
	}

	private boolean isRank() {
		return getFuncitonTypeFromMCT() == 2;
	}

	private boolean isRankPercent() {
		return getFuncitonTypeFromMCT() == 3;
	}

	/**
	 * Sets _min and _max from the metric conditionality type; must run before fixParameters.
	 */
	private void setRange() {
		RWConditionSelector cs = (RWConditionSelector) ctl;
		String minStr = cs.getMin();
		// An empty bound becomes "0" and sets noValues.
		if (StringUtils.isEmpty(minStr)) {
			noValues = true;
			minStr = "0";
		}
		String maxStr = cs.getMax();
		if (StringUtils.isEmpty(maxStr)) {
			noValues = true;
			maxStr = "0";
		}

		switch (_mct) {
		case 0:
			// Numeric bounds are converted from the locale format before parsing. If parsing
			// fails, the error is logged and the previous _min and _max stay.
			if (EnumDSSXMLDataType.isNumericDataType(cs.getDataType())) {
				try {
					_min = Double.parseDouble(FormatUtils.convertNumber(minStr,
							getLocaleInfo().getLocale()));
					_max = Double.parseDouble(FormatUtils.convertNumber(maxStr,
							getLocaleInfo().getLocale()));
				} catch (Exception nfe) {
					Log.logger
							.logp(
									Level.WARNING,
									CLASSNAME,
									"setRange",
									"Cannot parse number while setting the range of the metric slider",
									nfe);
				}
			}
			break;
		// Rank ranges run from 0 to count+1, so ranks 1 to count sit strictly inside; for example,
		// count 10 gives 0..11.
		case 1:
		case 2:
			_min = 0;
			_max = _count + 1;
			break;
		case 3:
		case 4:
			_min = 0;
			_max = 100;
			break;
		}
	}

	/**
	 * Turns the parsed constants into a lower and upper bound for the current function, clamping
	 * the thumb values and keeping the raw ones for the summary.
	 */
	private void fixParameters() {
		double c1 = 0, c2 = 0, sc1 = Double.MIN_VALUE, sc2 = Double.MIN_VALUE;

		// Without constants, the thumbs span the full range and the summary fields are left
		// unchanged.
		if (es.constants == null) {
			_const1 = _min;
			_const2 = _max;
			return;
		}

		char decPoint = getLocaleInfo().getDecimalSeparator();

		// The locale decimal separator becomes '.' and '%' is removed, then the text is parsed as
		// a float; for example, "12,5%" with ',' gives 12.5.
		double val1 = Float.valueOf(
				es.constants.get(0).replace(decPoint, '.').replace("%", ""))
				.floatValue();
		// A single constant leaves the second value at _max.
		double val2 = (es.constants.size() > 1) ? Float
				.valueOf(
						es.constants.get(1).replace(decPoint, '.').replace("%",
								"")).floatValue() : _max;

		// Each excluding variant sets _include to false and falls through to its including case,
		// which sets the bounds.
		switch (_functionType) {
		case 1:
			switch (_function) {
			case 7:
				_include = false;
			case 6:
				c1 = c2 = val1;
				break;
			case 8:
				_include = false;
			case 11:
				c1 = _min;
				c2 = val1;
				break;
			case 9:
				_include = false;
			case 10:
				c1 = val1;
				c2 = _max;
				break;
			case 44:
				_include = false;
			case 17:
				c1 = val1;
				c2 = val2;
				break;
			// Whole-range functions clear _consts so renderControl puts the thumbs at the ends.
			case 55:
			case 57:
				_include = false;
			case 22:
			case 54:
				_consts = null;
				c1 = _min;
				c2 = _max;
				break;
			}
			break;
		case 2:
		case 3:
			switch (_function) {
			case 4:
			case 5:
				_include = false;
			case 1:
			case 2:
				c1 = _min;
				c2 = val1;
				break;
			case 6:
				_include = false;
			case 3:
				c1 = val1;
				c2 = val2;
				break;
			case 8:
				_include = false;
			case 7:
				c2 = val1;
				c1 = val1;
				break;
			case 14:
				_include = false;
			case 13:
				c1 = val1;
				c2 = val2;
				break;
			case 16:
				_include = false;
			case 15:
				c2 = val1;
				c1 = val1;
				break;
			case 19:
				_include = false;
			case 17:
				c1 = val1;
				c2 = _max;
				break;
			case 20:
				_include = false;
			case 18:
				c1 = val1;
				c2 = _max;
				break;
			case 23:
				_include = false;
			case 21:
				c1 = _min;
				c2 = _max;
				_consts = null;
				break;
			case 24:
				_include = false;
			case 22:
				c1 = _min;
				c2 = _max;
				_consts = null;
				break;
			}
			break;
		}
		// For example, with _max 11 and a constant of 15, the thumb value is clamped to 11 while
		// _summaryC1 stays 15.
		_const1 = Math.max(_min, Math.min(_max, c1));
		_const2 = Math.max(_min, Math.min(_max, c2));
		_summaryC1 = c1;
		_summaryC2 = c2;
	}

	/*
	 * Create a div that looks like scroller for a preview
	 */
	private void renderScrollerPreview(MarkupOutput markupOutput) {
		// The preview uses fixed percentages, with thumbs at 10% and 80%, independent of any data.
		Tag ctlDiv = this.getCtlDiv();
		Tag sizeBox = ctlDiv.addChild(getTagsFactory().newDivTag());
		sizeBox.setStyle("height:100%;width:100%");

		Tag scrollHor = sizeBox.addChild(getTagsFactory().newDivTag());
		scrollHor.setCssClass("scroller-hor");

		Tag selStart = scrollHor.addChild("div");
		selStart.setCssClass("scroller-selection start");
		selStart.setStyle("top: 2px; left: 0pt; width: 10%;");

		Tag selCenter = scrollHor.addChild("div");
		selCenter.setCssClass("scroller-selection center");
		selCenter.setStyle("top: 2px; left: 0pt; width: 70%; left: 10%;");

		Tag selEnd = scrollHor.addChild("div");
		selEnd.setCssClass("scroller-selection end");
		selEnd.setStyle("top: 2px; left: 80%; width: 20%;");

		Tag scrollerSliders = scrollHor.addChild(getTagsFactory().newDivTag());

		Tag left = scrollerSliders.addChild("div");
		left.setCssClass("scroller-left");
		left.setStyle("left: 10%;");

		Tag right = scrollerSliders.addChild("div");
		right.setCssClass("scroller-right");
		right.setStyle("left: 80%;");

		addMaskImage(ctlDiv);

		ctlDiv.render(markupOutput);

	}

	/**
	 * The track width is the configured "Width" minus 16 pixels; for example, 218 gives 202
	 * pixels, and the per-pixel lists get that many entries.
	 */
	@Override
	protected double getWidth() throws NumberFormatException {
		return getSize("Width")
				- adjustmentForThumbsAtEnds;
	}

	/**
	 * Same setup as the parent, with the scroller also marked resizable.
	 */
	@Override
	protected Tag setupScroller(Scroller scroller, int labelWidth, int selStart,
			int selEnd) {
		Tag ret = super.setupScroller(scroller, labelWidth, selStart, selEnd);
		scroller.setIsResizable(true);
		return ret;
	}

	/**
	 * Writes the client-side properties; the live branch reads es, _fleft, _fright and _ndp, which
	 * renderControl computed.
	 */
	@Override
	protected void setBoneProperties(JsonGenerator gen) {
		super.setBoneProperties(gen);

		gen.setProperty("include", _include);
		gen.setProperty("unset", ctl.isUnset());
		gen.setProperty("mct",
				((RWElementSelector) ctl).getMetricConditionalityType());

		if (!isDesignMode
				&& null != ((RWElementSelector) ctl).getSource()) {

			gen.setProperty("funcType",
					_functionType);
			gen.setProperty("func", _function);
			gen.setProperty("asc", getAsc());
			// Constants go to the client joined with U+001E, and min and max are sent as their
			// unparsed strings.
			gen.setProperty("consts",
					prepareConstantsString(es.constants, false));
			gen.setProperty("min",
					((RWConditionSelector) ctl).getMin());
			gen.setProperty("max",
					((RWConditionSelector) ctl).getMax());
			gen.setProperty("ranks",
					((RWConditionSelector) ctl).getCount());
			gen.setProperty("ndp",
					String.valueOf(_ndp));
			gen.setProperty("ndp2",
					String.valueOf(_ndp2));
			gen.setProperty("fleft", _fleft);
			gen.setProperty("fright", _fright);
			gen
					.setProperty("noValues",
							noValues);

		}
	}

	/**
	 * The simple type is always descending. For other types, listed functions map to true or
	 * false, and unlisted ones default to false.
	 */
	private boolean getAsc() {
		boolean asc = false;
		if (_functionType == 1) {
			asc = false;
		} else {
			switch (_function) {
			case 1:
			case 4:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
			case 20:
			case 22:
			case 24:
				asc = false;
				break;
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 17:
			case 19:
			case 21:
			case 23:
				asc = true;
				break;
			}
		}
		return asc;
	}

	@Override
	protected int getOrientation() {
		return 1;
	}
}
