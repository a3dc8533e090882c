/*
 * Renders a report's grid as a complete standalone HTML page for a mobile view.
 * transformForRequestSuccessful acts only when the bean is a ViewBean whose parent is a
 * ReportBean; it stores that parent in rb and then calls renderPage. renderPage writes a doctype
 * and builds a head with meta tags, a title and inline CSS, plus a body with one content div. Into
 * that div it writes first a hidden XML block of paging counts read from rb, then the markup
 * produced by applying the gridStyle style to the bean. rb must be set before renderIncFetchXml
 * runs, which the call order in transformForRequestSuccessful ensures.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

public class MobileHTMLGridTransform extends AbstractAppTransform {

	/**
	 * Report that owns the view bean; it is set in transformForRequestSuccessful and read by
	 * renderIncFetchXml, and stays null until a matching request has been handled.
	 */
	private ReportBean rb;
	/**
	 * Names the style applied to the bean for the grid markup; it is registered with the transform
	 * in the constructor.
	 */
	private FormalParameterImpl _gridStyleParam = new FormalParameterImpl(
			"gridStyle", 1);

	public static final String FP_GRID_STYLE = "gridStyle";

	public MobileHTMLGridTransform() {
		// Used when no gridStyle value is supplied, so renderGridContentHtml still gets a style
		// name to register and transform with.
		_gridStyleParam.setDefaultValue("ReportGridiPhoneStyle");
		_gridStyleParam.setDescription("The style to use for outputting the actual grid output");
		addFormalParam(_gridStyleParam);
	}

	public void transformForRequestSuccessful(MarkupOutput markupoutput) {
		// Both checks must pass: a view bean alone, or one whose parent is not a report, produces
		// no output at all.
		if (_bean instanceof ViewBean) {
			if (_bean.getParent() instanceof ReportBean) {
				rb = (ReportBean) _bean.getParent();
				renderPage(markupoutput);
			}
		}
	}

	/**
	 * Writes nothing when the transform should not display or is not open; otherwise it only
	 * delegates to checkStatus.
	 */
	public void renderShell(MarkupOutput markupoutput) {
		if (!shouldDisplay() || !isOpen()) {
			return;
		} else {
			checkStatus(markupoutput);
			return;
		}
	}

	/**
	 * Builds the whole page as a tag tree and renders it once at the end, so only the doctype
	 * reaches the output before the tree is complete; any exception is rethrown wrapped in an
	 * unchecked exception.
	 */
	protected void renderPage(MarkupOutput markupoutput) {

		try {
			markupoutput.append(
					"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\" >");

			TagsFactory tf = TagsFactory.getInstance();
			Tag html = tf.newTag("html");
			Tag head = tf.newTag("head");
			html.addChild(head);
			Tag headMeta = tf.newTag("meta");
			headMeta.setAttribute("content", "text/html");
			headMeta.setAttribute("charset", "UTF-8");
			headMeta.setAttribute("http-equiv", "Content-Type");
			head.addChild(headMeta);
			headMeta = tf.newTag("meta");
			headMeta.setAttribute("name", "viewport");
			headMeta.setAttribute("content", "initial-scale = 1.0 maximum-scale=4.0");
			head.addChild(headMeta);
			Tag title = tf.newTag("title");
			title.addTextChild("iPhone Report Page. RalreRix 9");
			head.addChild(title);
			Tag style = tf.newTag("style");
			style.setAttribute("type", "text/css");
			StringBuffer sb = new StringBuffer();
			sb.append(".mstr, .mstr input, .mstr select, .mstr textarea, .mstr table, .mstr th, .mstr td { }\r\n");
			sb.append(".mstr { margin: 0px; padding: 0px background: #ffffff; }\r\n");
			sb.append(".mstrContent { padding: 0px; }\r\n");
			sb.append(".mstrWeb .cssDefault {padding:0px !important;}\r\n");

			sb.append("table.mstrVerticalDocks .tdDockCenter, table.mstrVerticalDocks .tdDockLeft,"
					+ "table.mstrVerticalDocks .tdDockRight {vertical-align: top;padding: 0px;}\r\n");
		
			style.addTextChild(sb.toString());
			head.addChild(style);
			Tag body = tf.newTag("body");
			body.setAttribute("class", "mstr");

			html.addChild(body);
			// content div that holds the incremental fetch data and the grid
			Tag tag = tf.newDivTag();
			tag.setCssClass("mstrContent");
			tag.setId("mstrWeb_content");
			tag.setAttribute("name", "mstrWeb_content");
			body.addChild(tag);
			// The paging XML is written before the grid, so it comes first inside the content div.
			renderIncFetchXml(tag.getContent());
			renderGridContentHtml(tag.getContent());
			// Rendering the root tag writes the head, the body and the content div that the two
			// calls above filled.
			html.render(markupoutput);
		
		} catch (Exception e) {
			throw new MSTRUncheckedException(e);
		}
	}



	protected void renderGridContentHtml(MarkupOutput markupoutput)
			throws WebTransformException, TransformDoesNotExistException,
			KeyDoesNotExistException, KeyAlreadyExistsException {
		// The style name is registered on the bean through BeanHelper before transform is called
		// with that same name, and the resulting markup is appended.
		String s = (String) _gridStyleParam.getValue();
		BeanHelper.addStyle((WebBean) _bean, s);
		markupoutput.append(((WebBean) _bean).transform(s));
	}

	protected void renderIncFetchXml(MarkupOutput markupoutput)
			throws WebBeanException, WebObjectsException {
		// Produces a hidden div wrapping an xml element with id and name if, holding an ifd
		// element whose attributes carry the report's total rows and columns (tr, tc), the rows
		// and columns per page (wmr, wmc), and the starting row and column (wsr, wsc).
		XMLBuilder xmlbuilder = new XMLBuilder();
		xmlbuilder.addChild("div");
		xmlbuilder.addAttribute("style", "visibility:hidden");
		xmlbuilder.addChild("xml");
		xmlbuilder.addAttribute("id", "if");
		xmlbuilder.addAttribute("name", "if");
		xmlbuilder.addChild("ifd");
		xmlbuilder.addAttribute("tr",
				rb.getReportData().getGridTotalRows());
		xmlbuilder.addAttribute("wmr",
				rb.getReportPageInfo().getRowsPerPage());
		xmlbuilder.addAttribute("tc",
				rb.getReportData().getGridTotalColumns());
		xmlbuilder.addAttribute("wmc",
				rb.getReportPageInfo().getColumnsPerPage());
		xmlbuilder.addAttribute("wsr",
				rb.getReportPageInfo().getStartingRow());
		xmlbuilder.addAttribute("wsc",
				rb.getReportPageInfo().getStartingColumn());
		WebGridHeaders webgridheaders = rb.getReportData()
				.getWebReportGrid().getPageHeaders();
		xmlbuilder.closeElement();
		xmlbuilder.addChild("hp");
		// The v attribute is 1 when the grid has any page headers and 0 when it has none; for
		// example, a grid with zero page headers yields v="0".
		xmlbuilder.addAttribute("v", webgridheaders.size() != 0 ? "1" : "0");
		// closeAll ends every element that is still open, so the buffer holds complete markup
		// before it is appended.
		xmlbuilder.closeAll();
		markupoutput.append(xmlbuilder.getBuffer().toString());
	}

	public String getDescription() {
		return "This transform renders an iPhone-compatible, non-dynamic, HTML grid";
	}

}
