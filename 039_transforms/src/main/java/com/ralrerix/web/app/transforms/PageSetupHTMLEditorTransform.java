/*
 * Renders the page setup dialog body as HTML: an optional validation error block, then paper type
 * and orientation, scaling, and margins. initializeTransform must run first, because it casts the
 * bean and copies each property's display value into the string fields that the render methods
 * read. Those values preselect radios and checkboxes and fill the text inputs. Each input is named
 * after the bean property it shows and is built with a fresh namespace encoder. Visible labels
 * come from getDescriptor, and the margin unit label comes from the units preference resolved for
 * the messages locale.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageSetupHTMLEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * Page Setup Dialog GUI rendering.
 */
public class PageSetupHTMLEditorTransform extends AbstractEditorTransform
{

  /**
   * Used as the source class name in every FINE-level entering, exiting and logp call below.
   */
  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.PageSetupHTMLEditorTransform";
  /**
   * The raw units preference; renderMarginSection resolves it against the locale before choosing a
   * unit label.
   */
  private String _prefUnits;
  private PageSetupHTMLEditorBean _editorBean = null;
  /**
   * Empty until initializeTransform replaces each field with the bean's display value, which may
   * be null.
   */
  private String _webPaperType = "";
  private String _orientation = "";
  private String _scaling = "";
  private String _scalePercentage = "";
  private String _scalePagesTall = "";
  private String _scalePagesWide = "";
  private String _scaleHeaderFooter = "";
  private String _marginLeft = "";
  private String _marginRight = "";
  private String _marginTop = "";
  private String _marginBottom = "";

  @Override
  public void renderEditorContents(MarkupOutput outMO)
  {

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderEditorContents", outMO);
    }

    // When renderLayout returns true, none of the default sections below is written.
    if (!renderLayout(outMO))
    {
      // append the validation message
      renderValidationErrorsMessage(outMO);

      // append the paper size section
      this.renderPaperSizeSection(outMO);

      // append the page scaling section
      this.renderScalingSection(outMO);

      // append the page margins section
      this.renderMarginSection(outMO);

    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderEditorContents");
    }

  }

  public void renderValidationErrorsMessage(MarkupOutput out)
  {
    // Writes nothing when the bean reports no validation errors. Otherwise it writes a bold red
    // heading, the red error text and a horizontal rule, in that order.
    if (StringUtils.isNotEmpty(_editorBean.getValidationErrors()))
    {
      Tag spanTag = getTagsFactory().newSpanTag();
      spanTag.setStyle("font-weight:bold;color:#cc0000;");
      spanTag.addTextChild(getDescriptor(459) + "</br>"); // validation error message
      spanTag.render(out);
      spanTag = getTagsFactory().newSpanTag();
      spanTag.setStyle("color:#cc0000;");
      spanTag.addTextChild(_editorBean.getValidationErrors());
      spanTag.render(out);
      Tag hrTag = getTagsFactory().newTag("hr");
      hrTag.render(out);

    }

  }

  public void renderPaperSizeSection(MarkupOutput out)
  {

    final String METHOD_NAME = "renderPaperSizeSection";
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out});
    }

    // This break is written before the table and is then reused as a child inside the paper and
    // orientation cells.
    Tag brTag = getTagsFactory().newTag("br");
    brTag.render(out);

    TableTag paperTable = getTagsFactory().newTableTag();

    // Padding, spacing and border are passed as null; the layout comes from the prefixed tabLy
    // class, with the first column styled by the first class.
    paperTable.setCellPadding(null);
    paperTable.setCellSpacing(null);
    paperTable.setBorder(null);
    paperTable.setCssClass(_cssPrefix + "tabLy");
    Tag col = getTagsFactory().newTag("col");
    col.setCssClass(_cssPrefix + "first");
    paperTable.addChild(col);

    RowTag rt = paperTable.addRow();

    CellTag cellPaperType = rt.addCell();
    cellPaperType.setAttribute("valign", "top");
    cellPaperType.addTextChild(getDescriptor(3027));
    cellPaperType.addChild(brTag);
    // The combo lists the system picker paperTypesPicker and preselects the stored PaperType
    // value.
    cellPaperType.addChild(HTMLHelper.fillComboPaperList("PaperType", _webPaperType, getAppContext().getPageManager().getSystemPickerList().getPicker("paperTypesPicker"), getAppContext()));
    cellPaperType.addChild(brTag);

    CellTag cellOrientation = rt.addCell();
    cellOrientation.addTextChild(getDescriptor(3028));
    cellOrientation.addChild(brTag);
    // Both radios share the name Orientation. Value 0 is checked when the stored value is "0" and
    // value 1 when it is "1". A null or any other value leaves both unchecked, and only the value
    // 1 radio gets an id.
    cellOrientation.addChild(HTMLHelper.newInputRadio("Orientation", "0", _orientation != null && _orientation.equals("0"), newNamespaceEncoder()));
    cellOrientation.addTextChild("&nbsp;");
    cellOrientation.addTextChild(getDescriptor(3029));
    cellOrientation.addChild(brTag);
    InputTag landscapeRadio = HTMLHelper.newInputRadio("Orientation", "1", _orientation != null && _orientation.equals("1"), newNamespaceEncoder());
    landscapeRadio.setAttribute("id", "OrientationLandscape");
    cellOrientation.addChild(landscapeRadio);
    cellOrientation.addTextChild("&nbsp;");
    cellOrientation.addTextChild(getDescriptor(3030));
    cellOrientation.addChild(brTag);
    cellOrientation.addChild(brTag);

    paperTable.render(out);

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

  }

  public void renderScalingSection(MarkupOutput out)
  {

    final String METHOD_NAME = "renderScalingSection";
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out});
    }

    Tag brTag = getTagsFactory().newTag("br");

    this.renderTabSectionTitle(out, getDescriptor(3019));

    brTag.render(out);

    Tag labelTag = null;
    // The Scaling radio with value 0 goes with the percentage box, and value 1 goes with the
    // pages-wide and pages-tall boxes. The same null check applies as for orientation.
    HTMLHelper.newInputRadio("Scaling", "0", _scaling != null && _scaling.equals("0"), newNamespaceEncoder()).render(out);
    out.append("&nbsp;");
    labelTag = getTagsFactory().newTag("label");
    labelTag.setAttribute("for", "Scaling");
    labelTag.setAttribute("id", "Scaling_label");
    labelTag.addTextChild(getDescriptor(3022));
    labelTag.render(out);
    out.append("&nbsp;");
    HTMLHelper.newInputText("ScalePercentage", _scalePercentage, "4", "", newNamespaceEncoder()).render(out);
    out.append("%");

    brTag.render(out);

    HTMLHelper.newInputRadio("Scaling", "1", _scaling != null && _scaling.equals("1"), newNamespaceEncoder()).render(out);
    out.append("&nbsp;");
    labelTag = getTagsFactory().newTag("label");
    labelTag.setAttribute("for", "Scaling");
    labelTag.setAttribute("id", "Scaling_label");
    labelTag.addTextChild(getDescriptor(3023));
    labelTag.render(out);
    out.append("&nbsp;");
    HTMLHelper.newInputText("ScalePagesWide", _scalePagesWide, "3", "", newNamespaceEncoder()).render(out);
    out.append(" " + getDescriptor(3024) + " ");
    HTMLHelper.newInputText("ScalePagesTall", _scalePagesTall, "3", "", newNamespaceEncoder()).render(out);
    out.append(" " + getDescriptor(3025) + " ");

    brTag.render(out);

    // The checkbox submits 1 and is checked only when the stored value is exactly "1". Calling
    // equals on the literal keeps a null value from failing.
    HTMLHelper.newInputCheck("ScalePageHeaderFooter", "1", "1".equals(_scaleHeaderFooter), newNamespaceEncoder()).render(out);
    out.append("&nbsp;");
    labelTag = getTagsFactory().newTag("label");
    labelTag.setAttribute("for", "ScalePageHeaderFooter");
    labelTag.setAttribute("id", "ScalePageHeaderFooter_label");
    labelTag.addTextChild(getDescriptor(3026));
    labelTag.render(out);

    brTag.render(out);

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

  }

  public void renderMarginSection(MarkupOutput out)
  {

    final String METHOD_NAME = "renderMarginSection";
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out});
    }

    this.renderTabSectionTitle(out, getDescriptor(3688));

	// One row with two cells: the left cell holds the left and top margins, the right cell holds
	// the right and bottom margins.
	TableTag pageMarginTable = getTagsFactory().newTableTag();

	pageMarginTable.setCellPadding(null);
	pageMarginTable.setCellSpacing(null);
	pageMarginTable.setBorder(null);
	pageMarginTable.setCssClass(_cssPrefix + "tabLy");
	Tag col = getTagsFactory().newTag("col");
	col.setCssClass(_cssPrefix + "first");
	pageMarginTable.addChild(col);

	RowTag rt = pageMarginTable.addRow();

	CellTag celll = rt.addCell();

	Tag ulTag = getTagsFactory().newTag("ul");
	ulTag.addTextChild(getDescriptor(2979));

	Tag brTagLocal = getTagsFactory().newTag("br");
	ulTag.addChild(brTagLocal);
	InputTag marginLeft = HTMLHelper.newInputText("MarginLeft", this._marginLeft, "5", "", newNamespaceEncoder());
	// Every margin input gets the class inches, whatever unit label is shown next to it.
	marginLeft.setAttribute("class", "inches");
	ulTag.addChild(marginLeft);
	ulTag.addTextChild("&nbsp;");
	// The locale comes from the bean context's messages. The resolved unit label is computed once
	// and repeated after all four margin inputs.
	String locUnits = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(_prefUnits);
	String unitName = getUnitsLabel(locUnits);
	ulTag.addTextChild(unitName);
	ulTag.addChild(brTagLocal);
	ulTag.addChild(brTagLocal);
	ulTag.addTextChild(getDescriptor(3017));
	Tag brTagTopLocal = getTagsFactory().newTag("br");
	ulTag.addChild(brTagTopLocal);
	InputTag marginTop = HTMLHelper.newInputText("MarginTop", this._marginTop, "5", "", newNamespaceEncoder());
	marginTop.setAttribute("class","inches");
	ulTag.addChild(marginTop);
	ulTag.addTextChild("&nbsp;");
	ulTag.addTextChild(unitName);
	ulTag.addChild(brTagTopLocal);

	celll.addChild(ulTag);
	CellTag cellr = rt.addCell();
	ulTag = getTagsFactory().newTag("ul");
	ulTag.addTextChild(getDescriptor(3016));

	Tag brTagRemote = getTagsFactory().newTag("br");
	ulTag.addChild(brTagRemote);
	InputTag marginRight = HTMLHelper.newInputText("MarginRight", this._marginRight, "5", "", newNamespaceEncoder());
	marginRight.setAttribute("class","inches");
	ulTag.addChild(marginRight);
	ulTag.addTextChild("&nbsp;");
	ulTag.addTextChild(unitName);
	ulTag.addChild(brTagRemote);
	ulTag.addChild(brTagRemote);

	ulTag.addTextChild(getDescriptor(3018));

	Tag brTagBottomRemote = getTagsFactory().newTag("br");
	ulTag.addChild(brTagBottomRemote);
	InputTag marginBottom = HTMLHelper.newInputText("MarginBottom", this._marginBottom, "5", "", newNamespaceEncoder());
	marginBottom.setAttribute("class","inches");
	ulTag.addChild(marginBottom);
	ulTag.addTextChild("&nbsp;");
	ulTag.addTextChild(unitName);
	ulTag.addChild(brTagBottomRemote);

	cellr.addChild(ulTag);

	pageMarginTable.render(out);

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

  }

  public String getDescription()
  {
    // Always returns null.
    return null;
  }

  @Override
  public Class getSupportedBeanType()
  {
    // Declares PageSetupHTMLEditorBean as the bean type this transform works with;
    // initializeTransform casts to it.
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", PageSetupHTMLEditorBean.class);
    }
    return PageSetupHTMLEditorBean.class;
  }

  @Override
  public void initializeTransform(Transformable outTrans)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[]{outTrans});
    }
    // The base class is initialized first; after that the cast fails with ClassCastException for
    // any bean that is not a PageSetupHTMLEditorBean.
    super.initializeTransform(outTrans);
    _editorBean = (PageSetupHTMLEditorBean) outTrans;
    _prefUnits = getPreferenceValue("units");

    // Each display value is stored exactly as returned. A null here is why the orientation and
    // scaling checks test for null before comparing.
    _orientation = _editorBean.getPropertyDisplayValue("Orientation");
    _scaling = _editorBean.getPropertyDisplayValue("Scaling");
    _scalePercentage = _editorBean.getPropertyDisplayValue("ScalePercentage");
    _scalePagesTall = _editorBean.getPropertyDisplayValue("ScalePagesTall");
    _scalePagesWide = _editorBean.getPropertyDisplayValue("ScalePagesWide");
    _scaleHeaderFooter = _editorBean.getPropertyDisplayValue("ScalePageHeaderFooter");

    _marginLeft = _editorBean.getPropertyDisplayValue("MarginLeft");
    _marginRight = _editorBean.getPropertyDisplayValue("MarginRight");
    _marginTop = _editorBean.getPropertyDisplayValue("MarginTop");
    _marginBottom = _editorBean.getPropertyDisplayValue("MarginBottom");

    _webPaperType = _editorBean.getPropertyDisplayValue("PaperType");
    _prefUnits = getPreferenceValue("units");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }
  }

  public void renderTabSectionTitle(MarkupOutput out, String title)
  {
	  final String METHOD_NAME = "renderTabSectionTitle";
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	      Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, title});
	    }
	    // A section title is a horizontal rule followed by a span carrying the prefixed title
	    // class; the scaling and margin sections both start with one.
	    getTagsFactory().newTag("hr").render(out);

	    Tag spanTitle = getTagsFactory().newSpanTag();
	    spanTitle.setCssClass(_cssPrefix + "title");
	    spanTitle.addTextChild(title);
	    spanTitle.render(out);

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	      Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	    }
  }
}
