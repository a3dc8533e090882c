package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.FileUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class inplements a custom JSP Tag. It allows htmlunit to compare the
 * obtained HTML output with a HTML file whose path and name is specified as a
 * attribute. To specify the attributes, simply 1) import the tag library ex:
 * [%@ taglib uri="/web/taglibs/framework" prefix="mstr" %] 2) use the tag
 * [mstr:testbodycontent fileName="WebJSPPageTagTest
 * -testFramework-expected.html" /] The body of the tag contains the JSP
 * template to test
 * 
 */
public class TestBodyContentTag extends BodyTagSupport {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.TestBodyContentTag";

	private static final long serialVersionUID = -27596434004236150L;

	private String fileName;
	private String path;

	/**
	 * Decides if the body content of a tag should be evaluated.
	 * 
	 * @return always true
	 */
	public boolean theBodyShouldBeEvaluated() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "theBodyShouldBeEvaluated", "Property value", String.valueOf(true));
		}

		return true;
	}

	/**
	 * Always true, so doEndTag always returns EVAL_PAGE and the rest of the page still renders.
	 */
	public boolean shouldEvaluateRestOfPageAfterEndTag() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "shouldEvaluateRestOfPageAfterEndTag", "Property value", String
					.valueOf(true));
		}

		return true;
	}

	/**
	 * Always false, so doAfterBody returns SKIP_BODY and the body is evaluated and compared
	 * exactly once.
	 */
	public boolean theBodyShouldBeEvaluatedAgain() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "theBodyShouldBeEvaluatedAgain", "Property value", String
					.valueOf(false));
		}

		return false;
	}

	/**
	 * Writes the body content of the newly evaluated tag.
	 * 
	 * @param out
	 *            The JSPWriter into which the body content ofr the tag is
	 *            tranformed to Strings and then written
	 * @param bodyData
	 *            The JSP page's BodyContent
	 * @throws java.io.IOException
	 */
	public void writeTagBodyContent(JspWriter out, BodyContent bodyData) throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "writeTagBodyContent", new Object[] { out, bodyData });
		}

		// A missing expected file is compared as empty
		String obtained = bodyData.getString();
		// Starts empty so that a failed read compares the body against an empty expectation
		// instead of aborting the page.
		String expected = "";

		try {
			expected = FileUtils.getTextFileContents(this.path + this.fileName);
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "writeTagBodyContent", "Could not read the configuration file: "
					+ this.path + this.fileName);
		}

		out.println("<HR>");
		out.println("<H3>Test Results</H3>");

		// Only the obtained side has carriage returns turned into spaces, so an expected file with
		// CRLF line endings that spans several lines will not match.
		obtained = obtained.trim().replace('\r', ' ');

		// The comparison ignores case, so output differing only in letter case still counts as a
		// pass.
		if (obtained.equalsIgnoreCase(expected.trim()))
			out.println("<FONT COLOR='GREEN'><B>PASS</B></FONT>");
		else {// save the obtained output to a log file
			out.println("<FONT COLOR='RED'><B>FAIL</B></FONT>");
			try {
				// The failed output goes to a "logs" subfolder of path, named "Log" plus fileName,
				// with a backslash separator, e.g. path "C:\t\" and fileName "a.html" give
				// "C:\t\logs\Loga.html".
				FileUtils.setTextFileContents(this.path + "logs\\Log" + this.fileName, obtained);
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "writeTagBodyContent",
						"An exception has ocurred saving the file: " + e.getMessage());
			}
			// This line is printed even when the save above failed and only a warning was logged.
			out.println("<BR>Obtained results available at Log" + this.fileName);
		}
		out.println("<HR>");

		// Write out the obtained response from this BodyContent object.
		bodyData.writeOut(out);
		// Flush this BodyContent object.
		bodyData.clearBody();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "writeTagBodyContent");
		}
	}

	/*
	 * conform to interface of javax.servlet.jsp.tagext.Tag
	 */
	/**
	 * Lets the IT container know whether to evaluate the custom tag
	 * 
	 * @return javax.servlet.jsp.tagext.Tag.EVAL_BODY_BUFFERED
	 *         javax.servlet.jsp.tagext.Tag.SKIP_BODY
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag");
		}

		if (theBodyShouldBeEvaluated()) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(EVAL_BODY_BUFFERED));
			}

			// Buffering is required because writeTagBodyContent needs the whole rendered body as
			// one string to compare it.
			return EVAL_BODY_BUFFERED;
		} else {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));
			}

			return SKIP_BODY;
		}
	}

	/**
	 * Lets the IT container know whether to evaluate the rest of the page
	 * 
	 * @return javax.servlet.jsp.tagext.Tag.EVAL_PAGE
	 * @throws JspException
	 */
	public int doEndTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doEndTag");
		}

		if (shouldEvaluateRestOfPageAfterEndTag()) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(EVAL_PAGE));
			}

			return EVAL_PAGE;
		} else {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(SKIP_PAGE));
			}

			return SKIP_PAGE;
		}
	}

	/**
	 * Lets the IT container know whether to evaluate the body again
	 * 
	 * @return javax.servlet.jsp.tagext.Tag.EVAL_BODY_AGAIN
	 *         javax.servlet.jsp.tagext.Tag.SKIP_BODY
	 * @throws JspException
	 */
	public int doAfterBody() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doAfterBody");
		}

		try {
			// Write out the template text
			writeTagBodyContent(getPreviousOut(), getBodyContent());
		} catch (Exception e) {
			// Any failure, including an IOException from the writer, reaches the container as a
			// JspException whose message carries the cause's text.
			JspException ex = new JspException("error in TestBodyContentTag: " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "doAfterBody", "EXCEPTION", ex);
			throw ex;
		}

		if (theBodyShouldBeEvaluatedAgain()) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(EVAL_BODY_BUFFERED));
			}

			return EVAL_BODY_BUFFERED;
		} else {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(SKIP_BODY));
			}

			return SKIP_BODY;
		}
	}

	/**
	 * setter . name of the html file to use in the comparison
	 * 
	 * @param v
	 */
	public void setFileName(final String v) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFileName", "Property value", v);
		}

		fileName = v;
	}

	/**
	 * setter . path of the html file to use in the comparison
	 * 
	 * @param v
	 */
	public void setPath(final String v) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setPath", "Property value", v);
		}

		path = v;
	}
}
