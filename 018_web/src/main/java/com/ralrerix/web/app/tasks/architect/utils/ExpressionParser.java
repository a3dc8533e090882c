/*
 * Reads an XML reply and returns the numeric "vt" attribute of its "oi" elements as an error code.
 * checkError feeds the input through GetExpressionErrorParser, which writes into a shared
 * ErrorInfo that checkError reads once parsing ends.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExpressionParser {
	public static int checkError(String xml) throws TaskException {
		try {
			InputStream in =new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			ExpressionParser.ErrorInfo errInfo = new ExpressionParser.ErrorInfo();
			SAXSupport saxSupport = SAXSupport.getInstance(
					SAXSupport.newSAXParserFactory());
			saxSupport.parse(in, new ExpressionParser.GetExpressionErrorParser(errInfo));
			return errInfo.code();
		} catch (Exception e) {
			// A non-numeric vt throws NumberFormatException, which is reported here as a
			// TaskException.
			throw new TaskException(e);
		}
	}

	private static class GetExpressionErrorParser extends DefaultHandler {
		ExpressionParser.ErrorInfo err;

		public GetExpressionErrorParser(ExpressionParser.ErrorInfo err) {
			this.err = err;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("oi")) {
				String errCode = attributes.getValue("vt");
				// Each "oi" carrying vt overwrites the previous value, so the last one wins.
				// Example: vt "3" then vt "5" returns 5. With no vt at all the code stays 0.
				if (errCode != null) {
					this.err.errCode = Integer.parseInt(errCode);
				}
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}

	private static class ErrorInfo {
		int errCode = 0;

		public ErrorInfo() {
		}

		public int code() {
			return this.errCode;
		}
	}
}
