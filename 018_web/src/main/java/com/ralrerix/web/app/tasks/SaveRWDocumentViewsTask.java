/*
 * Applies a batch of view changes to a running RW document instance. processRequest gets the
 * session, finds the instance by message ID and parses the request XML into a list of manipulation
 * units through a nested SAX handler. It then walks the units in document order. For each unit it
 * calls add, edit or remove on the document's manipulator, and it marks the unit's index as the
 * current view when the unit asks for that. applyChanges is called once, after every unit has been
 * handled. The parser and the handler share the units list: it is created on the first "mus"
 * element, and each "mu" element adds one unit to it.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class SaveRWDocumentViewsTask extends AbstractAppTask
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.SaveRWDocumentViewsTask";
	private static final String PARAM_NAME_DOCUMENT_VIEW_MANIPULATIONS_XML = "docViewManipulationsXML";
	private static final String PARAM_DESC_DOCUMENT_VIEW_MANIPULATIONS_XML = "XML for the manipulations of the document views.";
	
	private TaskParameterMetadata docViewManipulationsXMLParam;

	public SaveRWDocumentViewsTask()
	{
		super("This task saves document views of a RW document.");
		
		addSessionStateParam(false, null);
		// The message ID is required because it picks the RW instance to change.
		addMessageIDParam(true, null);
		
		// The manipulations XML is required and typed "xml".
		docViewManipulationsXMLParam = addParameterMetadata(
				PARAM_NAME_DOCUMENT_VIEW_MANIPULATIONS_XML,
				PARAM_DESC_DOCUMENT_VIEW_MANIPULATIONS_XML,
				true,
				null,
				"xml",
				null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		try {
			RequestKeys requestKeys = context.getRequestKeys();
			checkForRequiredParameters(requestKeys);
			
			WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
			if (sessionState == null) {
				// A missing session is reported as a malformed request before any instance lookup
				// is attempted.
				throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
			}
			
			String messageID = msgIDParam.getValue(requestKeys);
			RWInstance instance = sessionState.getFactory().getRWSource().getInstance(messageID);
			
			String paramXML = docViewManipulationsXMLParam.getValue(requestKeys);
			DocViewManipulationsParser parser = new DocViewManipulationsParser(paramXML);
			try {
				parser.parse();
			} catch (Exception e) {
				throw new TaskRequestMalformedException(e.getMessage());
			}
			List<DocViewManipulationUnit> units = parser.getManipulationUnits();
			
			// Do manipulations on the document views
			RWManipulation manipulator = instance.getRWManipulator();
			// Units are handled in the order their "mu" elements appear in the XML, so a later
			// unit sees the views as the earlier units left them.
			for (int i = 0; i < units.size(); i++) {
				DocViewManipulationUnit unit = units.get(i);
				
				// 119 = add, 122 = edit, 120 = remove
				switch (unit.getManipulationMethod()) {
				case 119:
					manipulator.addDocumentView(
							unit.getName(),
							unit.getResolutionX(),
							unit.getResolutionY(),
							unit.getDensity(),
							unit.getOrientation(),
							unit.getIndex(),
							false);
					break;
				case 122:
					manipulator.editDocumentView(
							unit.getName(),
							unit.getResolutionX(),
							unit.getResolutionY(),
							unit.getDensity(),
							unit.getOrientation(),
							unit.getIndex(),
							false);
					break;
				case 120:
					manipulator.removeDocumentView(unit.getIndex(), false);
					break;
				}
				
				// The current view is set after the unit's own change, so one unit can add or edit
				// a view and make it current at the same index.
				if (unit.isCurrentView()) {
					manipulator.setCurrentDocumentView(unit.getIndex(), false);
				}
			}
			
			// Nothing in this method touches the instance after this single applyChanges call for
			// the whole batch.
			manipulator.applyChanges();
		} catch (WebObjectsException e) {
			// Every object-layer failure in the block, not only the instance lookup, is logged at
			// WARNING level and wrapped as an internal error.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Get RW instance failed.", e);
			throw new TaskInternalException(e);
		}
	}
	
	/**
	 * Class for parsing DocViewManipulations XML
	 *
	 */
	private class DocViewManipulationsParser
	{
		private String manipulationsXML;
		/**
		 * This stays null until the handler meets a "mus" start element.
		 */
		private List<DocViewManipulationUnit> units;
		
		/**
		 * "mus" is the outer element and holds "mu" elements. The remaining constants are
		 * attribute names on each "mu".
		 */
		private static final String TAG_MANIPULATION_UNITS = "mus";
		private static final String TAG_MANIPULATION_UNIT = "mu";
		private static final String ATT_MANIPULATION_METHOD = "mtp";
		private static final String ATT_NAME = "n";
		private static final String ATT_RESOLUTION_X = "srx";
		private static final String ATT_RESOLUTION_Y = "sry";
		private static final String ATT_DENSITY = "sd";
		private static final String ATT_ORIENTATION = "ori";
		private static final String ATT_INDEX = "idx";
		private static final String ATT_IS_CURRENT_VIEW = "icv";
		
		public DocViewManipulationsParser(String mus)
		{
			manipulationsXML = mus;
		}
		
		/**
		 * Returns the list the handler filled during parse, or null if no "mus" element was
		 * parsed.
		 */
		List<DocViewManipulationUnit> getManipulationUnits()
		{
			return units;
		}
		
		public void parse() throws XMLSupportRuntimeException, SAXException
		{
			SAXSupport.getInstance().parse(manipulationsXML, new DocViewManipulationsHandler());
		}
		
		private class DocViewManipulationsHandler extends AbstractHandler
		{
			/**
			 * End tags carry nothing needed, because every value is read from attributes when the
			 * element starts.
			 */
			@Override
			protected void doEndElement(String uri, String localName, String qName) throws Exception
			{				
			}

			@Override
			protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws SAXSupportException
			{
				if (TAG_MANIPULATION_UNITS.equals(localName)) {
					// The list is created only once, so units from several "mus" elements are
					// merged into one list.
					if (units == null) {
						units = new ArrayList<DocViewManipulationUnit>();
					}
				} else if (TAG_MANIPULATION_UNIT.equals(localName)) {
					DocViewManipulationUnit unit = new DocViewManipulationUnit();
					// The method code and, further down, the index are read with no fallback.
					// Name, resolutions, density and orientation fall back to null or 0.
					unit.setManipulationMethod(attributes.getIntValue(ATT_MANIPULATION_METHOD));
					unit.setName(attributes.getStrValue(ATT_NAME, null));
					unit.setResolutionX(attributes.getIntValue(ATT_RESOLUTION_X, 0));
					unit.setResolutionY(attributes.getIntValue(ATT_RESOLUTION_Y, 0));
					unit.setDensity(attributes.getIntValue(ATT_DENSITY, 0));
					unit.setOrientation(attributes.getIntValue(ATT_ORIENTATION, 0));
					unit.setIndex(attributes.getIntValue(ATT_INDEX));
					// A missing "icv" attribute means the unit does not set the current view.
					unit.setCurrentView(attributes.getBoolValue(ATT_IS_CURRENT_VIEW, false));
					
					// Units are appended in parse order, and that is the order the task applies
					// them in.
					units.add(unit);
				}
			}
		}
	}
	
	/**
	 * Class for a document view manipulation unit
	 *
	 */
	private class DocViewManipulationUnit
	{
		private int manipulationMethod;
		private String name;
		private int resolutionX;
		private int resolutionY;
		private int density;
		private int orientation;
		private int index;
		private boolean isCurrentView;
		int getManipulationMethod()
		{
			return manipulationMethod;
		}
		void setManipulationMethod(int manipulationMethod)
		{
			this.manipulationMethod = manipulationMethod;
		}
		String getName()
		{
			return name;
		}
		void setName(String name)
		{
			this.name = name;
		}
		int getResolutionX()
		{
			return resolutionX;
		}
		void setResolutionX(int resolutionX)
		{
			this.resolutionX = resolutionX;
		}
		int getResolutionY()
		{
			return resolutionY;
		}
		void setResolutionY(int resolutionY)
		{
			this.resolutionY = resolutionY;
		}
		int getDensity()
		{
			return density;
		}
		void setDensity(int density)
		{
			this.density = density;
		}
		int getOrientation()
		{
			return orientation;
		}
		void setOrientation(int orientation)
		{
			this.orientation = orientation;
		}
		int getIndex()
		{
			return index;
		}
		void setIndex(int index)
		{
			this.index = index;
		}
		boolean isCurrentView()
		{
			return isCurrentView;
		}
		void setCurrentView(boolean isCurrentView)
		{
			this.isCurrentView = isCurrentView;
		}
	}
}
