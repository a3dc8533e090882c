/*
 * Turns metric XML into a WebParsedMetric object that the caller supplies, filling it in place.
 * parse() hands the XML to WebUtils.parseXML with WebParsedMetricHandler, which forwards every
 * start element to handleParsedMetricXML. On the mi root, that method registers
 * ClientParsedMetricHandler or BackendParsedMetricHandler, chosen by the origin type given at
 * construction. Those handlers and their nested handlers write flags, formats, the token stream,
 * folders, subtotals and the data type straight onto the shared parsedMetric. The backend path
 * first gathers the mt element's object data in the shared objInfo and copies it to the metric
 * when mt closes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class WebParsedMetricParser {
	/**
	 * Collects the mt element's identity and property sets during backend parsing; the backend
	 * handler copies it into parsedMetric when the mt element closes.
	 */
	private WebObjectInfoImpl objInfo;
	private WebParsedMetricImpl parsedMetric;
	/**
	 * Selects client or backend handling in handleParsedMetricXML; null makes parse() fail before
	 * any XML is read.
	 */
	private WebTokenStreamParser.XMLOriginType currentType;
	private String metricXML;
	private WebObjectsFactory factory;

	public WebParsedMetricParser(WebObjectsFactory factory, WebTokenStreamParser.XMLOriginType xmlType, String xml, WebParsedMetric metric) {
		this.factory = factory;
		this.currentType = xmlType;
		this.metricXML = xml;
		// The cast requires a WebParsedMetricImpl; any other WebParsedMetric implementation fails
		// here with ClassCastException.
		this.parsedMetric = ((WebParsedMetricImpl) metric);
		this.objInfo = new WebObjectInfoImpl(this.factory, 4);
	}

	/**
	 * Joins up to three XML fragments inside one mi root in the given order, skipping null ones;
	 * for example xml1 "<mt/>", xml2 null and xml3 "<tknstrm/>" give "<mi><mt/><tknstrm/></mi>".
	 */
	public WebParsedMetricParser(WebObjectsFactory factory, WebTokenStreamParser.XMLOriginType xmlType, String xml1, String xml2, String xml3, WebParsedMetric metric) {
		// An empty string is passed only to reuse the common setup, since metricXML is replaced
		// below; when all three fragments are null the result is "<mi></mi>", which passes the
		// emptiness check in parse() but sets nothing on the metric.
		this(factory, xmlType, "", metric);
		StringBuilder builder = new StringBuilder("<mi>");
		if (xml1 != null) {
			builder.append(xml1);
		}
		if (xml2 != null) {
			builder.append(xml2);
		}
		if (xml3 != null) {
			builder.append(xml3);
		}
		builder.append("</mi>");
		this.metricXML = builder.toString();
	}

	/**
	 * The form of the metric XML: SHORT is the XML the client sends (CLIENT origin), LONG the
	 * object XML the server returns (BACKEND origin).
	 */
	public enum ParsedMetricXMLTypes {
		SHORT(WebTokenStreamParser.XMLOriginType.CLIENT),
		LONG(WebTokenStreamParser.XMLOriginType.BACKEND);

		private final WebTokenStreamParser.XMLOriginType originType;

		ParsedMetricXMLTypes(WebTokenStreamParser.XMLOriginType originType) {
			this.originType = originType;
		}

		WebTokenStreamParser.XMLOriginType getOriginType() {
			return this.originType;
		}
	}

	/**
	 * A null xmlType becomes a null origin type, which parse() then rejects.
	 */
	public WebParsedMetricParser(WebObjectsFactory factory, ParsedMetricXMLTypes xmlType, String xml, WebParsedMetric metric) {
		this(factory, xmlType == null ? null : xmlType.getOriginType(), xml, metric);
	}

	public WebParsedMetricParser(WebObjectsFactory factory, ParsedMetricXMLTypes xmlType, String xml1, String xml2, String xml3, WebParsedMetric metric) {
		this(factory, xmlType == null ? null : xmlType.getOriginType(), xml1, xml2, xml3, metric);
	}

	/**
	 * Fills and returns the metric passed to the constructor rather than a new one; the
	 * empty-input check is raised as a SAXException so that it, like any parsing error, reaches
	 * the caller wrapped in WebObjectsException.
	 */
	public WebParsedMetric parse()
			throws WebObjectsException {
		try {
			if ((StringUtils.isEmpty(this.metricXML)) || (this.currentType == null)) {
				throw new SAXException("'parse()' needs an non-empty xml string and an xml type specified in the WebParsedMetricParser(WebObjectsFactory factory, ParsedMetricXMLTypes xmlType, String xml, WebParsedMetric parsedMetric) constructor.");
			}

			WebUtils.parseXML(this.metricXML, new WebParsedMetricHandler());
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
		return this.parsedMetric;
	}

	/**
	 * Only the mi element triggers any work; every other name returns the metric unchanged, and
	 * any failure, including a null origin type, is wrapped in WebObjectsException.
	 */
	WebParsedMetric handleParsedMetricXML(SAXSupport support, String localName, AttributesXt attrs)
			throws WebObjectsException {
		try {
			if ("mi".equals(localName)) {
				if (this.currentType == null) {
					throw new Exception("XML type doesn't exist");
				}
				// the handlers register themselves with the SAX support on construction
				switch (this.currentType) {
					case CLIENT:
						new ClientParsedMetricHandler(support, this.objInfo);
						break;
					case BACKEND:
						new BackendParsedMetricHandler(support, this.objInfo);
						break;
					// Any other origin type registers no handler, so the metric keeps its current
					// values.
					default:
						break;
				}
			}
		} catch (Exception e) {
			throw new WebObjectsException(e);
		}
		return this.parsedMetric;
	}

	/**
	 * Builds an empty format of the named kind bound to the factory's server session and hosted by
	 * the given object; callers then fill it from the element's attributes and attach it to the
	 * metric.
	 */
	WebFormatImpl getFormatImpl(String formatType, WebFormatHost host) {
		return WebFormatFactory.createFormat(this.factory.getIServerSession(), formatType, host);
	}

	/**
	 * Reads the long, server-returned form: object data in mt, the token stream, local symbol and
	 * search-result folders, metric properties in mprs, and reject error details.
	 */
	private class BackendParsedMetricHandler extends AbstractHandler {
		private WebObjectInfoImpl obj;

		public BackendParsedMetricHandler(SAXSupport support, WebObjectInfoImpl obj) {
			super(support);
			this.obj = obj;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			// Only an mt at depth 1 is parsed as the metric's own object; mt elements at other
			// depths are not handled here.
			if (("mt".equals(localName)) && (this.depth == 1)) {
				new MtHandler(this.obj).handleEmbedded(this.parser);
			} else if ("tknstrm".equals(localName)) {
				// The met attribute gives the edit type; the token stream itself is read from the
				// same element by a backend-mode WebTokenStreamParser on the shared SAX support.
				WebParsedMetricParser.this.parsedMetric.setMetricEditType(attrs.getValue("met"));

				WebTokenStreamParser tokenStreamParser = new WebTokenStreamParser(WebParsedMetricParser.this.factory, WebTokenStreamParser.XMLOriginType.BACKEND, null);

				WebParsedMetricParser.this.parsedMetric.setTokenStream(tokenStreamParser.handleTokenStreamXML(this.parser, localName, attrs));
			} else if ("lsymfd".equals(localName)) {
				// Both folder elements are read the same way into a new WebFolderImpl; only the
				// setter that receives it differs.
				WebFolderImpl folder = new WebFolderImpl(WebParsedMetricParser.this.factory);
				folder.handleEmbedded(this.parser);
				WebParsedMetricParser.this.parsedMetric.setLocalSymbolFolder(folder);
			} else if ("srfd".equals(localName)) {
				WebFolderImpl folder = new WebFolderImpl(WebParsedMetricParser.this.factory);
				folder.handleEmbedded(this.parser);
				WebParsedMetricParser.this.parsedMetric.setSearchResultsFolder(folder);
			} else if ("mprs".equals(localName)) {
				// A fresh MtHandler is built for each mprs element, so the subtotal list it
				// creates lazily does not carry over from one mprs element to the next.
				new MtHandler(this.obj).handleBody(this.parser, localName, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			// At the closing mt tag objInfo holds what handleEmbedded gathered; property sets are
			// copied, and default metric properties added to them, only when the mt element
			// supplied property sets.
			if (("mt".equals(localName)) && (this.depth == 1)) {
				WebParsedMetricParser.this.parsedMetric.setID(this.obj.getID());
				WebParsedMetricParser.this.parsedMetric.setName(this.obj.getName());
				WebParsedMetricParser.this.parsedMetric.setDescription(this.obj.getDescription());
				WebParsedMetricParser.this.parsedMetric.setType(this.obj.getType());
				WebParsedMetricParser.this.parsedMetric.setSubType(this.obj.getSubType());
				if (this.obj.getPropertySetsInternally() != null) {
					WebParsedMetricParser.this.parsedMetric.setPropertySets(this.obj.getPropertySetsInternally());
					MetricPropertyFixer.addDefaultMetricProperties(this.obj, WebParsedMetricParser.this.parsedMetric.getPropertySets());
				}
			} else if ("reject_error_code".equals(localName)) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
				// which propagates out of this handler.
				WebParsedMetricParser.this.parsedMetric.setRejectErrorCode(Integer.parseInt(getText()));
			} else if ("reject_error_description".equals(localName)) {
				WebParsedMetricParser.this.parsedMetric.setRejectErrorDescription(getText());
			}
		}

		/**
		 * Extends WebOISAXParser so the mt element's object data fills objInfo, and uses
		 * getDependent to resolve subtotal metric references by ID.
		 */
		private class MtHandler extends WebOISAXParser {
			private List<WebMetricSubtotal> subtotals;

			public MtHandler(WebObjectInfoImpl objectInfo) {
				super(objectInfo);
			}

			void handleBody(SAXSupport support, String localName, AttributesXt attrs)
					throws SAXException {
				if ("mprs".equals(localName)) {
					// Each attribute falls back to the default given when absent; for example a
					// missing mtp gives metric type -8 and a missing afb gives 0.
					WebParsedMetricParser.this.parsedMetric.setAllChildrenJoin(attrs.getIntValue("macj", 1));
					WebParsedMetricParser.this.parsedMetric.setMetricType(attrs.getIntValue("mtp", -8));
					WebParsedMetricParser.this.parsedMetric.setDecomposable(attrs.getIntValue("mstl", 1));
					WebParsedMetricParser.this.parsedMetric.setAggregateFromBase(attrs.getIntValue("afb", 0));
					WebParsedMetricParser.this.parsedMetric.setSubtotalFromBase(attrs.getIntValue("sfb", 1));
					WebParsedMetricParser.this.parsedMetric.setFromBaseFlag(attrs.getIntValue("afb_sfb_flags", 0));
					WebParsedMetricParser.this.parsedMetric.setMetricFormatType(attrs.getIntValue("mft", 0));
				} else if ("header_format".equals(localName)) {
					WebFormatImpl format = WebParsedMetricParser.this.getFormatImpl("header_format", WebParsedMetricParser.this.parsedMetric);
					format.handleFmt(support, attrs);
					WebParsedMetricParser.this.parsedMetric.setHeaderFormat(format);
				} else if ("grid_format".equals(localName)) {
					WebFormatImpl format = WebParsedMetricParser.this.getFormatImpl("grid_format", WebParsedMetricParser.this.parsedMetric);
					format.handleFmt(support, attrs);
					WebParsedMetricParser.this.parsedMetric.setGridFormat(format);
				} else if ("msbs".equals(localName)) {
					// The list is created on this handler's first msbs and given to the metric
					// before SubtotalsHandler adds entries to it.
					if (this.subtotals == null) {
						this.subtotals = new ArrayList<>();
						WebParsedMetricParser.this.parsedMetric.setSubtotals(this.subtotals);
					}
					new SubtotalsHandler(support);
				} else if ("datp".equals(localName)) {
					WebDataTypeImpl dataType = new WebDataTypeImpl();
					dataType.handle(support, attrs);
					WebParsedMetricParser.this.parsedMetric.setDataType(dataType);
				}
			}

			/**
			 * Each msb starts a new subtotal appended to the list, and sbdm or sbim decides
			 * whether a following depth-3 mt reference becomes the definition or the
			 * implementation; for example msb holding sbdm with mt rfd "X" and sbim with mt rfd
			 * "Y" yields definition X and implementation Y.
			 */
			private class SubtotalsHandler extends AbstractHandler {
				/**
				 * Starts true, so an mt reference found before any sbdm or sbim is stored as the
				 * definition.
				 */
				private boolean isDefinition = true;
				private WebMetricSubtotalImpl sbt;

				public SubtotalsHandler(SAXSupport support) {
					super(support);
				}

				protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
					if ("msb".equals(localName)) {
						this.sbt = new WebMetricSubtotalImpl();
						MtHandler.this.subtotals.add(this.sbt);
					} else if ((this.depth == 2) && ("sbdm".equals(localName))) {
						this.isDefinition = true;
					} else if ((this.depth == 2) && ("sbim".equals(localName))) {
						this.isDefinition = false;
					} else if ((this.depth == 3) && ("mt".equals(localName))) {
						// The rfd value is looked up among the dependents and cast to WebMetric,
						// so a dependent of another kind throws ClassCastException.
						String referenceId = attrs.getValue("rfd");
						if (this.isDefinition) {
							this.sbt.setDefinition((WebMetric) MtHandler.this.getDependent(referenceId));
						} else {
							this.sbt.setImplementation((WebMetric) MtHandler.this.getDependent(referenceId));
						}
					}
				}

				protected void doEndElement(String uri, String localName, String qName) {
				}
			}
		}
	}

	/**
	 * Reads the short, client-side form: metric properties and subtotals inside mt, the token
	 * stream, and a local symbol folder whose items are looked up by ID.
	 */
	private class ClientParsedMetricHandler extends AbstractHandler {
		private WebObjectInfoImpl obj;

		public ClientParsedMetricHandler(SAXSupport support, WebObjectInfoImpl obj) {
			super(support);
			this.obj = obj;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			// Unlike the backend path, mt is handled without a depth test and its object data is
			// not gathered into obj; its children are read by this class's MtHandler.
			if ("mt".equals(localName)) {
				new MtHandler(this.parser);
			} else if ("tknstrm".equals(localName)) {
				WebParsedMetricParser.this.parsedMetric.setMetricEditType(attrs.getValue("met"));

				WebTokenStreamParser tokenStreamParser = new WebTokenStreamParser(WebParsedMetricParser.this.factory, WebTokenStreamParser.XMLOriginType.CLIENT, null);

				WebParsedMetricParser.this.parsedMetric.setTokenStream(tokenStreamParser.handleTokenStreamXML(this.parser, localName, attrs));
			} else if ("lsymfd".equals(localName)) {
				// A new, empty folder is requested from the object source; LSFHandler adds the
				// listed items to it as parsing continues, so the folder is attached to the metric
				// before it is filled.
				WebFolder folder = (WebFolder) WebParsedMetricParser.this.factory.getObjectSource().getNewObject(8, 10240);

				new LSFHandler(this.parser, folder);
				WebParsedMetricParser.this.parsedMetric.setLocalSymbolFolder(folder);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
		}

		/**
		 * Resolves a reference element to an existing object from t as type, st as subtype (-1
		 * when absent) and did as ID; a lookup failure is rethrown as SAXSupportException so it
		 * can leave the SAX callbacks.
		 */
		private WebObjectInfo getObject(AttributesXt attrs)
				throws SAXSupportException {
			int type = attrs.getIntValue("t");
			int subType = attrs.getIntValue("st", -1);
			String id = attrs.getStrValue("did");
			try {
				return WebParsedMetricParser.this.factory.getObjectSource().getObject(id, type, subType);
			} catch (WebObjectsException e) {
				throw new SAXSupportException(e);
			}
		}

		private class LSFHandler extends AbstractHandler {
			private WebFolder folder;

			LSFHandler(SAXSupport support, WebFolder folder) {
				super(support);
				this.folder = folder;
			}

			protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
				// Only item elements at depth 2 are folder entries; each is resolved through
				// getObject and added in document order.
				if ((this.depth == 2) && ("item".equals(localName))) {
					this.folder.add(WebParsedMetricParser.ClientParsedMetricHandler.this.getObject(attrs));
				}
			}

			protected void doEndElement(String uri, String localName, String qName) {
			}
		}

		private class MtHandler extends AbstractHandler {
			MtHandler(SAXSupport support) {
				super(support);
			}

			protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
				// The client form names these attributes differently from the backend mprs element
				// (acj, mt and stl instead of macj, mtp and mstl) and does not set the from-base
				// flags or the metric format type.
				if ("mps".equals(localName)) {
					WebParsedMetricParser.this.parsedMetric.setAllChildrenJoin(attrs.getIntValue("acj", 1));
					WebParsedMetricParser.this.parsedMetric.setMetricType(attrs.getIntValue("mt", -8));
					WebParsedMetricParser.this.parsedMetric.setDecomposable(attrs.getIntValue("stl", 1));
					WebParsedMetricParser.this.parsedMetric.setAggregateFromBase(attrs.getIntValue("afb", 0));
					WebParsedMetricParser.this.parsedMetric.setSubtotalFromBase(attrs.getIntValue("sfb", 1));
				} else if ("header_format".equals(localName)) {
					WebFormatImpl format = WebParsedMetricParser.this.getFormatImpl("header_format", WebParsedMetricParser.this.parsedMetric);
					format.handleFmt(this.parser, attrs);
					WebParsedMetricParser.this.parsedMetric.setHeaderFormat(format);
				} else if ("grid_format".equals(localName)) {
					WebFormatImpl format = WebParsedMetricParser.this.getFormatImpl("grid_format", WebParsedMetricParser.this.parsedMetric);
					format.handleFmt(this.parser, attrs);
					WebParsedMetricParser.this.parsedMetric.setGridFormat(format);
				} else if ("prss".equals(localName)) {
					// The group is attached to the metric first, and handlePropertySets then reads
					// the property sets into it.
					WebPropertyGroupImpl propertyGroup = new WebPropertyGroupImpl(WebParsedMetricParser.this.factory, WebParsedMetricParser.ClientParsedMetricHandler.this.obj);

					WebParsedMetricParser.this.parsedMetric.setPropertySets(propertyGroup);
					propertyGroup.handlePropertySets(this.parser);
				} else if ("sbs".equals(localName)) {
					new WebParsedMetricParser.ClientParsedMetricHandler.MtHandler.SubtotalsHandler(this.parser);
				} else if ("datp".equals(localName)) {
					WebDataTypeImpl dataType = new WebDataTypeImpl();
					dataType.handle(this.parser, attrs);
					WebParsedMetricParser.this.parsedMetric.setDataType(dataType);
				}
			}

			protected void doEndElement(String uri, String localName, String qName) throws Exception {
			}

			/**
			 * tot and agg each add a subtotal holding only an implementation metric, sb at depth 2
			 * adds one holding a definition, and dm at depth 2 sets the definition on the most
			 * recent subtotal, so a dm needs a tot, agg or sb before it.
			 */
			private class SubtotalsHandler extends AbstractHandler {
				private List<WebMetricSubtotal> subtotals = new ArrayList<>();
				private WebMetricSubtotalImpl sbt;

				SubtotalsHandler(SAXSupport support) {
					super(support);
					// The list is handed to the metric at construction, so an sbs element with no
					// entries still gives the metric an empty subtotal list.
					WebParsedMetricParser.this.parsedMetric.setSubtotals(this.subtotals);
				}

				protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
					if ("tot".equals(localName)) {
						this.sbt = new WebMetricSubtotalImpl();
						try {
							this.sbt.setImplementation((WebMetric) ClientParsedMetricHandler.this.getObject(attrs));

							this.subtotals.add(this.sbt);
						} catch (SAXSupportException e) {
						}
					} else if ("agg".equals(localName)) {
						this.sbt = new WebMetricSubtotalImpl();
						try {
							this.sbt.setImplementation((WebMetric) ClientParsedMetricHandler.this.getObject(attrs));

							this.subtotals.add(this.sbt);
						} catch (SAXSupportException e) {
						}
					} else if ((this.depth == 2) && ("sb".equals(localName))) {
						this.sbt = new WebMetricSubtotalImpl();
						// Unlike the tot and agg branches, a failed lookup here is not caught and
						// propagates out of the handler.
						this.sbt.setDefinition((WebMetric) ClientParsedMetricHandler.this.getObject(attrs));

						this.subtotals.add(this.sbt);
					} else if ((this.depth == 2) && ("dm".equals(localName))) {
						WebMetric definition = (WebMetric) ClientParsedMetricHandler.this.getObject(attrs);

						this.sbt.setDefinition(definition);
					}
				}

				protected void doEndElement(String uri, String localName, String qName) throws Exception {
				}
			}
		}
	}

	/**
	 * Root handler passed to WebUtils.parseXML; it forwards every start element to
	 * handleParsedMetricXML, which reacts only to mi.
	 */
	private class WebParsedMetricHandler extends AbstractHandler {
		WebParsedMetricHandler() {
			super();
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			WebParsedMetricParser.this.handleParsedMetricXML(this.parser, localName, attrs);
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
		}
	}
}
