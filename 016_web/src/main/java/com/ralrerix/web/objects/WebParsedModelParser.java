package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebTokenStreamParser.XMLOriginType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This class handles the parsing of Parsed Model XML
 */
public class WebParsedModelParser {
	private WebParsedModelImpl parsedModel;
	private String modelXML;
	private XMLOriginType currentType;
	private WebObjectsFactory factory;

	/**
	 * @param factory
	 *            the WebObjectsFactory that this parser stems from.
	 * @param currentType
	 *            the type of XML that will be parsed.
	 * @param xml
	 *            the ParsedModel XML
	 * @param parsedModel
	 *            the parsed model to set data onto
	 */
	public WebParsedModelParser (WebObjectsFactory factory, XMLOriginType currentType, String xml, WebParsedModel parsedModel) {
		this.factory = factory;
		this.currentType = currentType;
		this.modelXML = xml;
		// The cast requires the implementation class; any other WebParsedModel fails here with a
		// ClassCastException.
		this.parsedModel = (WebParsedModelImpl) parsedModel;
	}

	/**
	 * Wraps the two given XML fragments in an "mi" element and parses that.
	 * 
	 * @param factory the WebObjectsFactory that this parser stems from.
	 * @param currentType the type of XML that will be parsed.
	 * @param variableName the first XML fragment
	 * @param moduleName the second XML fragment
	 * @param parsedModel the parsed model to set data onto
	 */
	public WebParsedModelParser (WebObjectsFactory factory, XMLOriginType currentType, String variableName, String moduleName,
			WebParsedModel parsedModel) {
		// An empty string is passed first so that the shared constructor sets the other fields.
		// modelXML is then replaced with the wrapped fragments.
		this(factory, currentType, "", parsedModel);
		StringBuilder xmlStringBuilder = new StringBuilder();
		xmlStringBuilder.append("<mi>");
		if (variableName != null) {
			xmlStringBuilder.append(variableName);
		}

		if (moduleName != null) {
			xmlStringBuilder.append(moduleName);
		}
		xmlStringBuilder.append("</mi>");
		this.modelXML = xmlStringBuilder.toString();
	}

	/**
	 * @return the WebParsedModel created from the provided XML
	 * @throws WebObjectsException
	 *             if there is some error parsing
	 */
	public WebParsedModel parse () throws WebObjectsException {
		try {
			// Checked before parsing so that a missing type or empty input fails at once rather
			// than producing a model with no data set.
			if (StringUtils.isEmpty(this.modelXML) || currentType == null) {
				SAXException saxException = new SAXException(
						"'parse()' needs an non-empty xml string and an xml type specified in the "
								+ "WebParsedModelParser(WebObjectsFactory factory, ParsedModelXMLTypes xmlType, String xml, "
								+ "WebParsedModel parsedModel) constructor.");
				throw saxException;
			} else {
				WebUtils.parseXML(this.modelXML, new WebParsedModelHandler());
			}
		} catch (SAXException e) {
			// Both the argument error above and any parse failure reach the caller as a
			// WebObjectsException.
			throw new WebObjectsException(e);
		}
		// The same instance given to the constructor is returned, now filled with the parsed data.
		return parsedModel;
	}

	private class WebParsedModelHandler extends AbstractHandler {
		WebParsedModelHandler () {
		}

		@Override
		protected void doStartElement (String uri, String localName, String qName, AttributesXt atts) throws Exception {
			handleParsedModelXML(parser, localName, atts);			
		}

		@Override
		protected void doEndElement (String uri, String localName, String qName) throws Exception {			
		}
	}

	/**
	 * Registers all the appropriate handlers with the parser.
	 * 
	 * @param parser
	 *            the SAXSupport parser for this ParsedModelParser
	 * @param localName
	 *            the local name of the currently parsed element
	 * @param atts
	 *            the attributes of the currently parsed element
	 * @return the resultant ParsedModel
	 * @throws WebObjectsException
	 *             if there is an error parsing the parsed model xml
	 */
	WebParsedModel handleParsedModelXML (SAXSupport parser, String localName, AttributesXt atts)
			throws WebObjectsException {
		try {
			// Only the root "mi" element picks the handler. Each new handler registers itself on
			// the parser and takes over the elements nested below it, so the "tknstrm" and
			// "lsymfd" children are routed by type.
			if ("mi".equals(localName)) {
				if (this.currentType != null) {
					// A type other than CLIENT or BACKEND falls through without a handler, so the
					// children are skipped and the model comes back unchanged.
					switch (currentType) {
					case CLIENT:
						new ClientParsedModelHandler(parser);
						break;
					case BACKEND:
						new BackendParsedModelHandler(parser);
						break;
					}
				} else {
					Exception ex = new Exception("XML type doesn't exist");
					throw ex;
				}
			}
		} catch (Exception e) {
			throw new WebObjectsException(e);
		}
		return parsedModel;
	}

	WebFormatImpl getFormatImpl (String formatXML, WebFormatHost host) {
		return WebFormatFactory.createFormat(factory.getIServerSession(), formatXML, host);
	}

	/**
	 * A private class for parsing Client ParsedModel XML.
	 */
	private class ClientParsedModelHandler extends AbstractHandler {
		public ClientParsedModelHandler (SAXSupport parser) {
			super(parser);
		}

		@Override
		protected void doStartElement (String uri, String localName, String qName, AttributesXt atts) throws Exception {
			if ("tknstrm".equals(localName)) {
				WebTokenStreamParser tknStreamParser = new WebTokenStreamParser(factory, XMLOriginType.CLIENT, null);
				parsedModel.setTokenStream(tknStreamParser.handleTokenStreamXML(this.parser, localName, atts));
			} else if ("lsymfd".equals(localName)) {
				// The client folder is built from the object source, and its items are looked up
				// by id rather than parsed inline as on the backend path.
				WebFolder lsFolder = (WebFolder) factory.getObjectSource().getNewObject(8,
						10240);
				new LSFHandler(this.parser, lsFolder);
				parsedModel.setLocalSymbolFolder(lsFolder);
			}
		}

		@Override
		protected void doEndElement (String uri, String localName, String qName) throws Exception {
		}

		/**
		 * Looks up a WebObjectInfo. Only to be used on the local symbol folder that is returned from the server.
		 * 
		 * @param atts
		 *            the Attributes from which to construct the search query.
		 * @return the found WebObjectInfo
		 * @throws SAXSupportException
		 *             if there is an error finding the requested object
		 */
		private WebObjectInfo getObject (AttributesXt atts) throws SAXSupportException {
			final int type = atts.getIntValue("t");
			// A missing subtype attribute falls back to -1, while a missing "t" attribute is left
			// to getIntValue to handle.
			final int subType = atts.getIntValue("st", -1);
			final String id = atts.getStrValue("did");
			try {
				return factory.getObjectSource().getObject(id, type, subType);
			} catch (WebObjectsException e) {
				// doStartElement callbacks can only throw SAX-side exceptions through the parser,
				// so the lookup failure is wrapped here and surfaces from parse() as a
				// WebObjectsException.
				SAXSupportException saxSupportException = new SAXSupportException(e);
				throw saxSupportException;
			}
		}

		/**
		 * This handler handles parsing the local symbol folder.
		 */
		private class LSFHandler extends AbstractHandler {
			private WebFolder folder;
			private static final int TAG_ITEM_LEVEL = 2;

			LSFHandler (SAXSupport parser, WebFolder lsFolder) {
				super(parser);
				this.folder = lsFolder;
			}

			@Override
			protected void doStartElement (String uri, String localName, String qName, AttributesXt atts) throws Exception {
				// Depth is counted from the "lsymfd" element this handler was registered on, so
				// only items two levels below it are added; "item" elements nested deeper are
				// ignored.
				if (this.depth == TAG_ITEM_LEVEL && "item".equals(localName)) {
					folder.add(getObject(atts));
				}
			}

			@Override
			protected void doEndElement (String uri, String localName, String qName) throws Exception {
			}
		}
	}

	/**
	 * A private class for parsing Backend Parsed Model XML
	 */
	private class BackendParsedModelHandler extends AbstractHandler {
		public BackendParsedModelHandler (SAXSupport parser) {
			super(parser);
		}

		@Override
		protected void doStartElement (String uri, String localName, String qName, AttributesXt atts) throws Exception {
			if ("tknstrm".equals(localName)) {
				// The token stream parser takes over parsing from the current "tknstrm" element on
				// the same SAX parser.
				WebTokenStreamParser tknStreamParser = new WebTokenStreamParser(factory, XMLOriginType.BACKEND, null);
				parsedModel.setTokenStream(tknStreamParser.handleTokenStreamXML(this.parser, localName, atts));
			} else if ("lsymfd".equals(localName)) {
				WebFolderImpl lsFolder = new WebFolderImpl(factory);
				lsFolder.handleEmbedded(this.parser);
				parsedModel.setLocalSymbolFolder(lsFolder);
			} else if ("srfd".equals(localName)) {
				WebFolderImpl srFolder = new WebFolderImpl(factory);
				srFolder.handleEmbedded(this.parser);
				parsedModel.setSearchResultsFolder(srFolder);
			} else if ("dependents".equals(localName)) {
				// A fresh list is handed to the model before it is filled; the nested handler
				// appends to it as its elements close.
				List<String> dependents = new ArrayList<String>();
				new LeanJsonArrayHandler(this.parser, dependents);
				parsedModel.setDependents(dependents);
			} else if ("embedded_uses".equals(localName)) {
				List<String> embeddedUses = new ArrayList<String>();
				new LeanJsonArrayHandler(this.parser, embeddedUses);
				parsedModel.setEmbeddedUses(embeddedUses);
			}
		}

		@Override
		protected void doEndElement (String uri, String localName, String qName) throws Exception {
			// Text values are read on end-element, once the element's full text has been
			// collected.
			if ("reject_error_code".equals(localName)) {
				String pmErrCode = this.getText();
				// A non-numeric or empty error code throws NumberFormatException, which aborts the
				// parse.
				parsedModel.setRejectErrorCode(Integer.parseInt(pmErrCode));
			} else if ("reject_error_description".equals(localName)) {
				String description = this.getText();
				parsedModel.setRejectErrorDescription(description);
			} else if ("f".equals(localName)) {
				String json = this.getText();
				parsedModel.setObjectJson(json);
			}
		}

		/**
		 * A private class for parsing out JSON arrays
		 */
		private class LeanJsonArrayHandler extends AbstractHandler {
			private List<String> resultList;

			LeanJsonArrayHandler (SAXSupport parser, List<String> resultList) {
				super(parser);
				this.resultList = resultList;
			}

			@Override
			protected void doStartElement (String uri, String localName, String qName, AttributesXt atts)
					throws Exception {
			}

			@Override
			protected void doEndElement (String uri, String localName, String qName) throws Exception {
				if ("lean_json".equals(localName)) {
					// Each "lean_json" element adds one entry in document order. Other elements
					// under the array are ignored, and an array with none leaves the list empty.
					this.resultList.add(this.getText());
				}
			}
		}
	}
}
