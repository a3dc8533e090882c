package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Debug;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Collection class containing WebTitleUnits.
 * 
 * 
 */
@SuppressWarnings("unchecked")
class WebSubTitlesImpl implements WebSubTitles {
	/**
	 * our base factory
	 */
	WebReportGridFactory gridFactory;
	/**
	 * Our subtitles array
	 */
	private List subtitles;
	/**
	 * subtitles for custom group units
	 */
	private List customGroupSubTitles;
	/**
	 * Handles converting the XML element into this object
	 */
	private GridSubTitlesHandler handler;

	/**
	 * Storeage for the flattened list of subtitles.
	 */
	private List flattenedList;

	/**
	 * Constructor
	 */
	protected WebSubTitlesImpl(WebReportGridFactory factory) {
		this.gridFactory = factory;
		this.subtitles = new ArrayList();
	}

	/**
	 * Get the size of the titles collection
	 * 
	 * @return int size
	 */
	@Override
	public int size() {
		return subtitles.size();
	}

	/**
	 * Get the n'th WebSubTitle object
	 * 
	 * @param index
	 *            the n'th WebSubTitle object
	 * 
	 * @return WebSubTitle
	 */
	@Override
	public WebSubTitle get(int index) {
		return (WebSubTitle) subtitles.get(index);
	}

	/**
	 * Get a list of the WebSubTitle objects
	 * 
	 * @return Enumeration
	 */
	@Override
	public Enumeration elements() {
		return Collections.enumeration( subtitles );
	}

	@Override
	public boolean isEmpty() {
		return subtitles.isEmpty();
	}

	/**
	 * setContainer gives each subtitle a reference to the list that holds it, so named and
	 * custom-group subtitles each point at their own list.
	 */
	void add(WebSubTitle subtitle) {
		((WebSubTitleImpl) subtitle).setContainer( subtitles );
		subtitles.add( subtitle );
	}

	// custom group needs to be handled separately since they do not have names
	void addCustomGroup(WebSubTitle subtitle) {
		// Created lazily, so getCustomGroupSubTitles returns null until a custom group has been
		// added.
		if (customGroupSubTitles == null) {
			customGroupSubTitles = new ArrayList();
		}
		((WebSubTitleImpl) subtitle).setContainer( customGroupSubTitles );
		customGroupSubTitles.add( subtitle );
	}

	List getCustomGroupSubTitles() {
		return customGroupSubTitles;
	}

	/**
	 * Activate the handler
	 */
	private void activateHandler(SAXSupport parser, WebTitleUnit titleUnit) {
		// The handler is created once and reused. Its parent title unit is fixed at first
		// creation, and later titleUnit arguments are ignored.
		if (handler == null) {
			handler = new GridSubTitlesHandler( parser, titleUnit );
		} else {
			// Re-activating an existing handler, so push it back onto the parser.
			parser.pushContentHandler( handler );
		}
	}

	/**
	 * append the start XML element
	 */
	void doStart(WebTitleUnit titleUnit, SAXSupport parser, String element,
			AttributesXt attributes) throws SAXException {
		activateHandler( parser, titleUnit );

		// Use the active handler to process the inbound element.
		handler.doStartElement( null, element, null, attributes );
	}

	/**
	 * Prints out contents of pages to a string.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return subtitles.toString();
	}

	/**
	 * clear parsed data to allow re-parsing
	 */
	void clear() {
		subtitles.clear();
		// The cached flattened list must be dropped, or flatten() would return the old result
		// after re-parsing. customGroupSubTitles is not cleared here.
		flattenedList = null;
	}

	/**
	 * Flatten the list of subtitles (eliminating any grouping in the titles.
	 */
	List flatten() {
		if (flattenedList == null) {
			if (subtitles.isEmpty()) {
				// The empty result is not cached, so a later add still gets a fresh flatten.
				return Collections.EMPTY_LIST;
			}
			flattenedList = new ArrayList();
			flatten( this, flattenedList );
			// When nothing was nested, the original list is reused, so the returned list may be
			// the live subtitles list itself.
			if (flattenedList.equals( subtitles )) {
				flattenedList = subtitles;
			}
		}
		return flattenedList;
	}

	/**
	 * Assistant that recursively flattens the specified subtiles.
	 * 
	 * @param parentSubTitles
	 * @param newSubtitles
	 */
	private static void flatten(WebSubTitles parentSubTitles, List newSubtitles) {
		for (int i = 0; i < parentSubTitles.size(); i++) {
			WebSubTitle subtitle = parentSubTitles.get( i );
			if (subtitle.getSubTitles().isEmpty()) {
				newSubtitles.add( subtitle );
			} else {
				// recurse into the nested subtitles
				flatten( subtitle.getSubTitles(), newSubtitles );
			}
		}
	}

	private class GridSubTitlesHandler extends AbstractHandler {
		/**
		 * keeps track of various state information used when reading subtitle information from the stream.
		 */
		private GridSubTitleState ststate = new GridSubTitleState();
		private WebTitleUnit parent;

		public GridSubTitlesHandler(SAXSupport parser, WebTitleUnit titleUnit) {
			super( parser );
			this.parent = titleUnit;
		}

		@Override
		public void startDocument() throws SAXException {
			ststate.init();
		}

		@Override
		protected void doStartElement(String uri, String qName, String name,
				AttributesXt attrs)
				throws SAXException {
			if (Debug.webReport.isLoggable( Level.INFO )) {
				Debug.webReport.log( Level.INFO, "*** subtitles.start " + qName + " " + //$NON-NLS-1$ //$NON-NLS-2$
						depth );
			}
			if (qName.equals( "stl" )) { //$NON-NLS-1$
				// At depth 0 the stl belongs to this level. A deeper stl is passed to the last
				// subtitle added, so a nested stl needs a named parent added first, or get(-1)
				// throws.
				if (depth == 0) {
					String referenceID = attrs.getStrValue( "rfd", null ); //$NON-NLS-1$
					WebSubTitleImpl subtitle;
					
					try {
						subtitle = ststate.createSubTitleImpl(parent, referenceID, attrs.getIntValue( "spn" )); //$NON-NLS-1$
					} catch (WebObjectsException e) {
						throw new SAXException(e);
					}
					subtitle.setColumnWidth( attrs.getIntValue( "cwd", -1 ) ); //$NON-NLS-1$
					subtitle.setBaseFormID( attrs.getIntValue( "bfi", -1 ) ); //$NON-NLS-1$
					
					// Without rfd the stl is treated as a custom group, which has no name, and it
					// does not count toward size().
					if (referenceID != null) {
						subtitle.setName( attrs.getValue( "n" ) ); //$NON-NLS-1$
						add( subtitle );
					} else {
						addCustomGroup( subtitle );
					}
				} else {
					WebSubTitleImpl parent = (WebSubTitleImpl) WebSubTitlesImpl.this.get( WebSubTitlesImpl.this.size() - 1 );
					((WebSubTitlesImpl) parent.getSubTitles()).doStart(parent, parser, qName, attrs);
				}
			} 
		}

		/**
		 * handles when the currently processing element is complete.
		 * 
		 * @param uri
		 *            The local URI.
		 * @param qName
		 *            The name given in the XML
		 * @param name
		 *            The fully qualified name if it exists.
		 */
		protected void doEndElement(String uri, String qName, String name)
				throws SAXException {
			if (Debug.webReport.isLoggable( Level.INFO )) {
				Debug.webReport.log( Level.INFO, "*** subtitles.end " + qName + " " + //$NON-NLS-1$ //$NON-NLS-2$
						depth + " " ); //$NON-NLS-1$
			}
		}

		private class GridSubTitleState {
			int spanIndex = 0;
			WebSubTitleImpl subtitle;
			
			/**
			 * Generic constructor
			 */
			public GridSubTitleState() {
				super();
			}
			
			/**
			 * reset state
			 */
			public void init() {
				spanIndex = 0;
				subtitle = null;
			}

			/**
			 * creates a new WebSubTitleImpl Object and sets it as the current subtitle unit.
			 */
			public WebSubTitleImpl createSubTitleImpl(WebTitleUnit parent, String targetID, int spanNumber) throws WebObjectsException {
				subtitle = gridFactory.createGridSubTitle(parent);
				// spanIndex is cumulative and records the running end position. For spans 2 then 3
				// the indexes are 2 and 5. startDocument resets it to 0.
				spanIndex += spanNumber;
				subtitle.setSpan( spanNumber );
				subtitle.setSpanIndex( spanIndex );
				if (targetID != null) {
					subtitle.setTarget( gridFactory.getWebObjectInfo(targetID));
				}
				return subtitle;
			}

			/**
			 * returns the most recently generated subtitle reference item.
			 */
			public WebSubTitleImpl getSubGridTitle() {
				return subtitle;
			}
		}
	}
}
