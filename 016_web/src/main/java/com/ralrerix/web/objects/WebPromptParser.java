/*
 * Fills a WebPromptImpl from prompt XML as SAX events arrive. handleEmbedded or handleEmbeddedMi
 * first sets the prompt's forAnswer flag. handleBody then reads the "pif" attributes and builds
 * either PifHandler for the full prompt state or AnswerPifHandler for the answer alone. Each
 * nested handler is built on the shared parser when its element opens and is not kept. Every
 * handler writes into the one prompt returned by getWebPromptImpl(). Subclasses supply the answer
 * and type-specific parsing through the abstract methods, and may override the empty end hooks.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class WebPromptParser extends WebOISAXParser {

	WebPromptParser(WebPromptImpl obj) {
		super(obj);
	}

	/**
	 * The cast holds because the only constructor passes a WebPromptImpl to the superclass.
	 */
	WebPromptImpl getWebPromptImpl() {
		return (WebPromptImpl) super.object;
	}

	void handleBody(SAXSupport parser, String name, AttributesXt attributes)
		throws SAXSupportException {
		// Elements other than "pif" leave the prompt unchanged.
		if (!"pif".equals(name)) {
			return;
		}

		// A missing "pin" falls back to 0, while "pt" is read through the overload that takes no
		// default.
		getWebPromptImpl().pin = SAXSupport.getIntAttribute("pif", attributes, "pin", 0);
		getWebPromptImpl().pt = SAXSupport.getIntAttribute("pif", attributes, "pt");
		// In answer mode only pin and pt come from the pif attributes, and every other state field
		// keeps its current value.
		if (!getWebPromptImpl().forAnswer) {
			getWebPromptImpl().closedFlag = SAXSupport.getBoolAttribute(attributes, "cl");
			getWebPromptImpl().ain = SAXSupport.getBoolAttribute(attributes, "ain");
			// The flag is not stored on the prompt. PifHandler receives it and clears answers[0]
			// when pif closes, after the children have been read, so a cancelled prompt drops any
			// original answer parsed from its "pa".
			boolean canceledFlag =
				SAXSupport.getBoolAttribute(attributes, "icn");
			getWebPromptImpl().meaning = attributes.getValue("mn");
			// Only "mr" (default true) and "usd" (default false) are given explicit defaults here.
			getWebPromptImpl().mergeFlag = SAXSupport.getBoolAttribute(attributes, "mr", true);
			getWebPromptImpl().reuseMode = SAXSupport.getIntAttribute("pif", attributes, "ru");
			getWebPromptImpl().title = attributes.getValue("ttl");
			getWebPromptImpl().usedFlag = SAXSupport.getBoolAttribute(attributes, "usd", false);

			// The prompt is marked populated before any child element is read.
			getWebPromptImpl().setPopulated(true);

			new PifHandler(parser, canceledFlag);
		} else {
			new AnswerPifHandler(parser);
		}
	}

	void handleEmbedded(SAXSupport parser, boolean forAnswer) throws SAXException {
		// The flag must be set before super.handleEmbedded, because the body parse it drives
		// reaches handleBody, which picks the handler from this flag. In answer mode embeddedFlag
		// keeps its previous value.
		getWebPromptImpl().forAnswer = forAnswer;
		if (!getWebPromptImpl().forAnswer) {
			getWebPromptImpl().embeddedFlag = true;
		}
		super.handleEmbedded(parser);
	}

	void handleEmbeddedMi(SAXSupport parser, boolean forAnswer) throws SAXException {
		getWebPromptImpl().forAnswer = forAnswer;
		if (!getWebPromptImpl().forAnswer) {
			getWebPromptImpl().embeddedFlag = true;
		}
		super.handleEmbeddedMi(parser);
	}

	void handleDataSources(SAXSupport parser, Attributes attributes) {
	    new DataSourceHandler(parser, attributes);
	}

	void handleUserAnswers(SAXSupport parser, Attributes attributes) {
		new UserAnswersHandler(parser);
	}

	void handleTypicalState(SAXSupport parser, Attributes attributes)
		throws SAXSupportException {
		// The defaults differ from handleBody: here a missing "usd" means used (true), while
		// handleBody treats it as false.
		getWebPromptImpl().closedFlag = SAXSupport.getBoolAttribute(attributes, "cl", false);
		getWebPromptImpl().usedFlag = SAXSupport.getBoolAttribute(attributes, "usd", true);
		// One "dirty" attribute sets both the web-state and the body dirty flags to the same
		// value.
		boolean flag =  SAXSupport.getBoolAttribute(attributes, "dirty", false);
		getWebPromptImpl().setWebStateDirty(flag);
		getWebPromptImpl().setBodyDirty(flag);
		// A missing "disp_n" keeps the current display name.
		getWebPromptImpl().displayName =
			SAXSupport.getStrAttribute(
					attributes,
				"disp_n",
				getWebPromptImpl().displayName);

		// The original answer is cleared before TypicalStateHandler passes the "pa" children to
		// handleShortPa.
		getWebPromptImpl().answers[0] = null;
		new TypicalStateHandler(parser);
	}

	/**
	 * Empty hook that PifHandler calls whenever a "pa" child closes. It receives the index found
	 * when that element opened, which is -1 when none of the answer attributes was present.
	 */
	protected void handlePaEnd(SAXSupport parser, int iAnwer) {
	}

	/**
	 * With a non-empty "did" a new search object is built for that id. When "did" is absent or
	 * empty, for example did="", the search is looked up as a dependent by its "rfd" reference.
	 * Either way it is flagged, parsed from the current position and set to synchronous.
	 */
	WebSearchImpl handleSearch(SAXSupport parser, Attributes attributes)
		throws SAXException {
		WebSearchImpl search = null;
		String did = attributes.getValue("did");
		if (did != null && did.length() > 0) {
			search =
				new WebSearchImpl(
					getWebPromptImpl().factory,
					did);
		} else {
			String refNum = attributes.getValue("rfd");
			search = (WebSearchImpl) getDependent(refNum);
		}
		search.setFlags(1);
		search.handleEmbedded(parser);
		search.setAsync(false);
		return search;
	}
	/**
	 * Handler for parsing the prompt state information.
	 * Only one level deep: everything within the pif
	 * is relevant to this prompt.
	 */
	private class PifHandler extends AbstractHandler {
		/**
		 * Kept from the start of a "pa" element to its end, so handlePaEnd gets the same index
		 * that handlePa got.
		 */
		private int iAnswer;
		private boolean canceledFlag;
		PifHandler(SAXSupport parser, boolean canceledFlag) {
			super(parser);
			this.canceledFlag = canceledFlag;
		}
		protected void doStartElement(String uri,
						String elemName,
						String qName,
						AttributesXt attributes)
			throws SAXException {
			// Depth 1 means a direct child of "pif". Deeper elements are left to whichever handler
			// their parent created.
			if (depth == 1) {
				if ("loc".equals(elemName)) {
					WebPromptImpl.Location loc =
						new WebPromptImpl.Location(attributes);
					getWebPromptImpl().locations.add(loc);
					// When more than one location has ipm set, the last one read becomes primeLoc.
					if (loc.ipm) {
						getWebPromptImpl().primeLoc = loc;
					}
				} else if ("prs".equals(elemName)) {
					if(shouldParsePrs()) {
	                    // The property set is created only once and reused by later "prs"
	                    // elements.
	                    if (getWebPromptImpl().propSet == null) {
	                        getWebPromptImpl().propSet = new WebPromptPropertiesImpl(getWebPromptImpl().factory, getWebPromptImpl());
	                    }
	                    getWebPromptImpl().propSet.handlePrs(parser, attributes);
					}
				} else if ("pa".equals(elemName)) {
					// The first of the four attrNames present on the element decides the answer
					// slot. For example, if attrNames[0] is absent and attrNames[1] is present,
					// the answer goes to slot 1. With none present the element is skipped, though
					// its end still calls handlePaEnd with -1.
					int iAnswerEx = -1;
					for (int i = 0; i < 4; i++)
						if (attributes.getValue(WebPromptImpl.attrNames[i]) != null) {
							iAnswerEx = i;
							break;
						}
					this.iAnswer = iAnswerEx;

					if (this.iAnswer == -1) {
						return;
					}
					// Only slot 0 marks the prompt as having an original answer.
					if (this.iAnswer == 0)
						getWebPromptImpl().originalAnswerFlag = true;

					handlePa(parser, this.iAnswer, attributes);
				} else if ("dsrcs".equals(elemName)) {
					handleDataSources(parser, attributes);
				} else if ("user_answers".equals(elemName)) {
					handleUserAnswers(parser, attributes);
				} else {
					// Any child not named above goes to the subclass.
					handleTypeSpecific(parser, elemName, attributes);
				}
			}
		}
		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {
			// Depth 0 is the closing "pif". The cancel clear runs first, then the style-map
			// property update and validation, and only after those the subclass end hook.
			if (depth == 0) {
				if (canceledFlag) {
					getWebPromptImpl().answers[0] = null;
				}

				//Need to update the prompt properties based on the prompt editor style map.
				getWebPromptImpl().updatePromptPropertiesFromStyleMap();

				getWebPromptImpl().validatePrompt();

				handlePifEnd(parser, elemName);
			} else if (depth == 1) {
				if ("min".equals(elemName)) {
					// Empty text leaves min untouched. Text that is not an integer, such as "abc",
					// is still stored in min, while minInt keeps its previous value.
					if (getText().length() > 0) {
						getWebPromptImpl().min = getText();
						try {
							getWebPromptImpl().minInt =
								Integer.parseInt(getWebPromptImpl().min);
						} catch (NumberFormatException e) {
						}
					}
				} else if ("max".equals(elemName)) {
					// Same rule as min: max keeps the text, and maxInt changes only when the text
					// parses as an integer.
					if (getText().length() > 0) {
						getWebPromptImpl().max = getText();
						try {
							getWebPromptImpl().maxInt =
								Integer.parseInt(getWebPromptImpl().max);
						} catch (NumberFormatException e) {
						}
					}
				} else if ("pa".equals(elemName)) {
					handlePaEnd(parser, iAnswer);
				} else if("prs".equals(elemName)) {
					if(shouldParsePrs()) {
						// The same condition as at the start, so defaults are added to the set
						// filled from this element.
						PromptPropertyFixer.addDefaultPromptProperties(getWebPromptImpl().propSet);
					}
				} else {
					// Other closing children pass their collected text to the subclass.
					handleTypeSpecificEnd(parser, elemName, getText());
				}
			}
		}

		private boolean shouldParsePrs() {
			// False only for a prompt that is both a definition and populatable; its "prs" content
			// is then skipped entirely.
			return !(getWebPromptImpl().isDefinition() && getWebPromptImpl().isPopulatable());
		}
	}

	/**
	 * Answer-mode handler: it reads locations and a "pa" carrying attrNames[0], always into slot
	 * 0. All other children are ignored, and nothing runs at the end, so there is no cancel clear,
	 * validation or end hook.
	 */
	private class AnswerPifHandler extends AbstractHandler {
		AnswerPifHandler(SAXSupport parser) { super(parser); }
		protected void doStartElement(String uri,
				String elemName,
				String qName,
                AttributesXt attributes)
			throws SAXException {
			if (depth == 1) {
				if ("loc".equals(elemName)) {
					WebPromptImpl.Location loc =
						new WebPromptImpl.Location(attributes);
					getWebPromptImpl().locations.add(loc);

					if (loc.ipm) {
						getWebPromptImpl().primeLoc = loc;
					}
				} else if ("pa".equals(elemName)) {
					String did = attributes.getValue(
							WebPromptImpl.attrNames[0]);
					if (did != null) {
						handlePa(parser, 0, attributes);
					}
				}
			}
		}
		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {}
	}

    /**
     * Receives the answer slot 0 to 3 together with the "pa" attributes.
     */
    abstract void handlePa(SAXSupport parser, int iAnswer, Attributes attributes) throws SAXException;

    void handleTypeSpecificEnd(SAXSupport parser, String elemName, String text)
	{
	}
	void handlePifEnd(SAXSupport parser, String elemName)
	{
	}

	abstract void handleTypeSpecific( SAXSupport parser, String elemName, Attributes attributes )
		throws SAXException;
	abstract void handleTypeSpecificTypicalState( SAXSupport parser, String elemName, Attributes attributes )
		throws SAXException;

	abstract void handleShortPa(SAXSupport parser, Attributes attributes)
        throws SAXSupportException;

	/**
	 * Root handler for a standalone answer document. A depth-1 "rsl" starts a short-answer parse.
	 * At depth 3, the first "oi" without "mf" and with tp 10 creates a separate prompt sharing
	 * this prompt's factory, message id and owner prompts, and parses it in answer mode. When that
	 * "oi" closes, its answer is copied onto this prompt.
	 */
	class AnswerRootHandler extends AbstractHandler {
		private WebPromptImpl prompt;
		AnswerRootHandler(SAXSupport parser) {
			super(parser);
		}
		/**
		 * For a standalone parse of an answer; the parser is attached when the parse starts.
		 */
		AnswerRootHandler() {
		}
		protected void doStartElement(
			String uri,
			String elemName,
			String qName,
			AttributesXt attributes)
			throws SAXException {
			if (depth == 1) {
				if ("rsl".equals(elemName)) {
					new ShortAnswerHandler(parser, 2);
				}
			} else if (depth == 3) {
				if ("oi".equals(elemName)
					&& prompt == null
					&& attributes.getValue("mf") == null
					&& attributes.getIntValue("tp") == 10) {
					int subtype = attributes.getIntValue("stp");
					prompt =
						WebPromptsImpl.createPrompt(
							attributes.getValue("did"),
							subtype,
							getWebPromptImpl().factory,
							getWebPromptImpl().messageId);
					prompt.setOwnerPrompts(getWebPromptImpl().ownerPrompts);
					((WebPromptParser)prompt.getSAXParser()).
						handleEmbedded(parser, true);
				}
			}
		}

		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {
			if (depth == 3) {
				if ("oi".equals(elemName) && prompt != null) {
					getWebPromptImpl().setAnswerOrNull(prompt.getAnswerOrNull());
				}
			}
		}
	}

	/**
	 * The key check runs only when the prompt has a prime location. A "key" attribute must equal
	 * the prompt's key; without one, "did" must equal the prime location's id. On a mismatch the
	 * handler logs and throws, and handleShortPa is not reached.
	 */
	class ShortAnswerHandler extends AbstractHandler {
		ShortAnswerHandler(SAXSupport parser, int depth) {
			super(parser);
		}

        protected void doStartElement(
			String uri,
			String elemName,
			String qName,
			AttributesXt attributes)
			throws SAXException {
			if (depth == 1 && "pa".equals(elemName)) {
				if (getWebPromptImpl().primeLoc != null) {
					if (attributes.getValue("key") != null) {
						if (!attributes.getValue("key").equals(getWebPromptImpl().getKey())) {
							SAXSupportException e = new SAXSupportException("Invalid short answer key (DSS ID");
							Log.logger.logp(Level.SEVERE, ShortAnswerHandler.CLASSNAME, "doStartElement", "EXCEPTION", e);
							throw e;
						}
					} else if (!getWebPromptImpl().primeLoc.getId().equals(
						attributes.getValue("did"))) {
						SAXSupportException e = new SAXSupportException("Invalid short answer key (DSS ID");
						Log.logger.logp(Level.SEVERE, ShortAnswerHandler.CLASSNAME, "doStartElement", "EXCEPTION", e);
						throw e;
					}
				}
				handleShortPa(parser, attributes);
			}
		}

		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException { }

		/**
		 * Source class name passed to the logger.
		 */
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebPromptParser$ShortAnswerHandler";
	}

    /**
     * In a typical-state block, "pa" children go to handleShortPa and all other direct children go
     * to the subclass.
     */
    class TypicalStateHandler extends AbstractHandler {
        public TypicalStateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String elemName, String qName, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("pa".equals(elemName)) {
                    handleShortPa(parser, attributes);
                } else {
                    handleTypeSpecificTypicalState(parser, elemName, attributes);
                }
            }
        }

        protected void doEndElement(String uri, String elemName, String qName) throws SAXException { }
    }

    private class DataSourceHandler extends AbstractHandler {
		/**
		 * Rebuilds the "dsrcs" element as an XML string, opened in the constructor with the
		 * element's own attributes and closed at depth 0.
		 */
		private StringBuffer sb;
		private ArrayList<String> xdaTypeAL;
		/**
		 * Stays 0 until a "fg" value with its lowest bit set is seen.
		 */
		private int browsableXdaFlags = 0;
		
		DataSourceHandler(SAXSupport parser,
						  Attributes attributes) {
			super(parser);
			xdaTypeAL = new ArrayList<String>();
			sb = new StringBuffer(1024);
			sb.append("<dsrcs ");
			for(int i =0; i < attributes.getLength(); i++) {
				sb.append( attributes.getLocalName(i) + "=\"" );
				sb.append( attributes.getValue(i) + "\" ");
			}
			sb.append( ">" );
		}

		protected void doStartElement(
			String uri,
			String elemName,
			String qName,
			AttributesXt attributes)
			throws SAXException {
			if (depth == 1) {
				if (("dsrc").equals(elemName)) {
					sb.append("<dsrc ");
					for(int i =0; i < attributes.getLength(); i++) {
						String name = attributes.getLocalName(i);
						String value = attributes.getValue(i);
						sb.append( name + "=\"" );
						sb.append( value + "\" ");
						
						// Every "xt" value is collected in order for the later int conversion.
						if( "xt".equals(name) ) {
							xdaTypeAL.add(value);
						}
						else if( "fg".equals(name) ) {
							//find first occurance of browsable flag
							if( 0==browsableXdaFlags ) {
								int f = Integer.parseInt(value);
								if( (f & 1) == 1 ) {
									browsableXdaFlags = f;//just take the first one
								}
							}
						}
					}
					sb.append( "/>" );
				}
			}
		}
		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {
			if (depth == 0) {
				sb.append( "</dsrcs>");
				getWebPromptImpl().setDataSources(sb.toString());
				// xdaTypes is replaced only when at least one "xt" was seen; otherwise the earlier
				// array stays.
				if( null!=xdaTypeAL && xdaTypeAL.size() > 0 ) {
					getWebPromptImpl().xdaTypes = new int[xdaTypeAL.size()];
					for(int i =0; i < xdaTypeAL.size(); i++) {
						getWebPromptImpl().xdaTypes[i] = Integer.parseInt(xdaTypeAL.get(i)) ;
					}
				}				
				
				// Always written, so a block without a browsable "fg" resets xdaFlags to 0.
				getWebPromptImpl().xdaFlags = browsableXdaFlags;	
				
			}
		}
	}
	
	/**
	 * Each "user_answer" child gets its own UserAnswerHandler.
	 */
	private class UserAnswersHandler extends AbstractHandler {
		UserAnswersHandler(SAXSupport parser) {
			super(parser);
		}
		protected void doStartElement(
			String uri,
			String elemName,
			String qName,
			AttributesXt attributes)
			throws SAXException {
			if (depth == 1) {
				if ("user_answer".equals(elemName)) {
					new UserAnswerHandler(parser);
				}
			}
		}
		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {}
	}

	/**
	 * A "pao" child names an existing answer by its "rfd" reference. A new answer from the
	 * prompt's user-answer collection copies it and is marked as not new. "pa_reuse" text sets its
	 * reuse value, and non-numeric text is ignored. The answer is added to the collection when
	 * "user_answer" closes.
	 */
	private class UserAnswerHandler extends AbstractHandler {
		WebPromptAnswerImpl promptAnswer;
		UserAnswerHandler(SAXSupport parser) {
			super(parser);
		}
		protected void doStartElement(
			String uri,
			String elemName,
			String qName,
			AttributesXt attributes)
			throws SAXException {
			if (depth == 1) {
				if ("pao".equals(elemName)) {
					String refNum = attributes.getStrValue("rfd");
					WebPromptAnswerImpl pa =
						(WebPromptAnswerImpl) getDependent(refNum);
					promptAnswer =
						(WebPromptAnswerImpl) getWebPromptImpl().getUserAnswers().
							newPromptAnswer();
					promptAnswer.copyOi(pa);
					promptAnswer.setIsNew(false);
				}
			}
		}
		protected void doEndElement(String uri, String elemName, String qName)
			throws SAXException {
			if (depth == 1 && "pa_reuse".equals(elemName)) {
				try {
					int reuse = Integer.parseInt(getText());
					promptAnswer.setReuseInternal(reuse);
				} catch (NumberFormatException e) {
				}
			} else if (depth == 0) {
				((WebUserAnswersImpl) getWebPromptImpl().getUserAnswers()).addInternal(
					promptAnswer);

			}
		}
	}
}
