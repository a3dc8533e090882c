/*
 * Holds the descriptive details of one data set as read from XML. handle takes the counts, report
 * type, object ID, name, project and owner from the data set element's attributes, then builds a
 * handler for its children: each "rdtl" element's "n" attribute picks which details string
 * receives its text, and SQL statement texts under "sqls" are joined into one buffer. getMessage
 * looks for the message carrying this data set's object ID among the document message's children.
 * When none matches, it falls back to a placeholder built from the parsed name, owner and project,
 * so it relies on handle having run first.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSetDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWDataSetDetailsImpl extends RWDetailsImpl implements RWDataSetDetails { 
	
	private String promptDetails;
	private String reportDetails;
	private String reportFilterDetails;
	private String viewFilterDetails;
	private String templateDetails;
	private String filterDetails;
	/**
	 * Stays null until a "sqls" element is read, and getSQL then returns null rather than an empty
	 * string.
	 */
	private StringBuffer sql;
	/**
	 * -1 when the "tr" attribute is absent, and totalColumns likewise for "tc", so callers can
	 * tell an unknown count from zero.
	 */
	private int totalRows;
	private int totalColumns;
	private int reportType;
	/**
	 * Cached by getMessage once it is found or a placeholder is made; it is never cleared.
	 */
	private WebMessage message;
	private RWDocumentDetailsImpl docDetails;
	private String objectId;
	private String name;
	private String owner;
	private String projectName;
	
	public RWDataSetDetailsImpl(RWInstanceImpl rwInst, RWDocumentDetailsImpl docDetails) {
		super(rwInst);
		this.docDetails = docDetails;
	}
	
	
	/**
	 * When reading the child messages throws, the exception is swallowed and null is returned, so
	 * the lookup runs again on the next call.
	 */
	protected WebMessage getMessage() {
		if (this.message == null) {    	
			RWMessageImpl rwMessage = this.docDetails.getMessageImpl();
			try {
				WebMessagesImpl messages = (WebMessagesImpl) rwMessage.getChildMessages();
				if (messages != null && !messages.isEmpty()) {
					// objectId is the empty string if handle saw no "oid" attribute, and the
					// lookup then uses that empty value.
					message = messages.getMessageUsingObjectID(this.objectId);
				}

				// The placeholder reports the parsed name, owner and project, with an empty ID and
				// -1 for both status values.
				if (message == null) {
					this.message = new DummyMessageImpl(this.rwInstance.getFactory());
				}
			} catch (WebObjectsException e) {
				// no op
			}
		}

		return message;
	}

	
	/**
	 * The data set is identified by the object id ("oid") read in handle.
	 */
	public String getDatasetId() {
		return objectId;
	}

	public String getPromptDetails() {
		return promptDetails;
	}

	public String getReportDetails() {
		return reportDetails;
	}

	public String getReportFilterDetails() {
		return reportFilterDetails;
	}

	public int getReportType() {
		return reportType;
	}

	public String getSQL() {
		return (sql != null ) ? sql.toString() : null;
	}

	public String getTemplateDetails() {
		return templateDetails;
	}

	public int getTotalColumns() {
		return totalColumns;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public String getViewFilterDetails() {
		return viewFilterDetails;
	}

	public String getFilterDetails() {
		return filterDetails;
	}

	/**
	 * Defaults when an attribute is absent: -1 for the row and column counts, 0 for the report
	 * type, and the empty string for the ID, name, project and owner.
	 */
	void handle(SAXSupport support, String ea, AttributesXt at) throws SAXException {  
		WebObjectInfoImpl dep = this.rwInstance.getDependentContainer();
		handleCommonAttributes(at);
		totalRows = at.getIntValue("tr", -1);
		totalColumns = at.getIntValue("tc", -1);
		reportType = at.getIntValue("rt", 0);
		objectId = at.getStrValue("oid", "");
		name = at.getStrValue("n", "");
		projectName = at.getStrValue("pn", "");
		owner = at.getStrValue("ocrt", "");

		// The handler is built but not stored; it gets the nested elements through the parser it
		// is given, so this must be the last step.
		new DetailsHandler(support, dep);
	}

	private class DetailsHandler extends WebAbstractHandler { 
		/**
		 * Name of the "rdtl" element being read, kept from its start tag to its end tag so its
		 * text goes to the right field.
		 */
		String detailsKey;

		public DetailsHandler(SAXSupport handler, WebObjectInfoImpl dep) {
			super(handler, dep);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt at) throws Exception {
			// "fd" and "sqls" count only as direct children (depth 1), while "rdtl" is recognised
			// at any depth.
			if (super.depth == 1 && "fd".equals(localName)) {
				RWDataSetDetailsImpl.this.handleParentFolder(parser, _oiMap, at);
			} else if (super.depth == 1 && "sqls".equals(localName)) {
				new SqlsHandler(parser);
			} else if ("rdtl".equals(localName)) {
				detailsKey = at.getValue("n");
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			if ("rdtl".equals(localName)) {
				// For example, an "rdtl" with n="pdt" fills promptDetails; the text of a key not
				// listed here is dropped, and a repeated key keeps only the last text.
				if ("bfdt".equals(detailsKey)) {
					reportFilterDetails = getText();
				} else if ("pdt".equals(detailsKey)) {
					promptDetails = getText();
				} else if ("tdt".equals(detailsKey)) {
					templateDetails = getText();
				} else if ("rdt".equals(detailsKey)) {
					reportDetails = getText();
				} else if ("vfdt".equals(detailsKey)) {
					viewFilterDetails = getText();
				} else if ("fdt".equals(detailsKey)) {
					filterDetails = getText();
				}
			}
		}
		
	}

	private class SqlsHandler extends AbstractHandler {
		
		SqlsHandler(SAXSupport handler) { 
			super(handler);
			// A fresh buffer for each "sqls" element, so a second one replaces the SQL gathered
			// before rather than adding to it.
			sql = new StringBuffer(1000);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt at) {}

		protected void doEndElement(String uri, String localName, String qName) {
			// Only "sql" elements directly under "sqls" count, appended with no separator:
			// statements "A" and "B" give "AB".
			if ((super.depth == 1) && ("sql".equals(localName))) {
				sql.append(getText());
			}
		}
	}
	
	
	/**
	 * Stands in for a server message when none matches the data set, answering from the data set's
	 * own parsed fields; populate and handleExtendableParams do nothing.
	 */
	private class DummyMessageImpl extends WebMessageImpl{
		
		DummyMessageImpl(WebObjectsFactory inFactory) {
			super(inFactory);
		}
		
		@Override
		void handleExtendableParams(SAXSupport xmlHandler, Attributes attributes) {
		}
		
		@Override
		public void populate() throws WebObjectsException {
		}
		
		public String getDisplayName() {
			return RWDataSetDetailsImpl.this.name;
		}
		
		@Override
		public String getObjectCreator() {
			return RWDataSetDetailsImpl.this.owner;
		}
		
		@Override
		public String getProjectName() {
			return RWDataSetDetailsImpl.this.projectName;
		}
		
		@Override
		public String getID() {
			return "";
		}
		
		@Override
		public int getStatus() {
			return -1;
		}
		
		@Override
		public int getRequestStatus() {
			return -1;
		}
	}
}
