/*
 * Saves a dynamic recipient list for a request. It loads and populates the list named by the
 * object ID, or creates a new one when no ID is given. It then sets the name, clears four optional
 * mappings, and lets an inner SAX handler apply the mappings described in drlXml. The handler
 * writes into that same list object and returns it, and then the list is saved. A save that fails
 * with the name-exists error code is rethrown with a readable message; any other failure
 * propagates unchanged.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebContactsSource;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import org.xml.sax.Attributes;

public class SaveDynamicRecipientListTask extends AbstractDynamicRecipientListsTask

{

	/**
	 * Compared against the error code of a failed save; no other code gets special treatment.
	 */
	private static final int ERROR_CODE_NAME_EXISTS = 0x800645F7;



	private static final String PARAM_NAME_DRL_NAME = "name";



	private static final String PARAM_NAME_DRL_XML = "drlXml";



	private TaskParameterMetadata nameParam;



	private TaskParameterMetadata drlXmlParam;



	/**
	 * Both name and drlXml are registered with true as the third argument, while the object ID is
	 * optional.
	 */
	public SaveDynamicRecipientListTask()
	{
		super("This task saves a Dynamic Recipient List object.");

		addObjectIDParam(false, null);

		nameParam = addParameterMetadata(PARAM_NAME_DRL_NAME,
				"The name of the Dynamic Recipient List object", true, null);

		drlXmlParam = addParameterMetadata(PARAM_NAME_DRL_XML,
				"The mapping field xml of the Dynamic Recipient List object",
				true, null);
	}

	/**
	 * Nothing is returned as a block; the outcome shows only as normal return or an exception.
	 */
	@Override
	protected Block doProcessRequest(RequestKeys keys,
			WebIServerSession webIServerSession)
			throws WebObjectsException, TaskException
	{
		// get params
		String drlID = objectIDParam.getValue(keys);
		String drlName = nameParam.getValue(keys);
		String drlXml = drlXmlParam.getValue(keys);

		// get drl
		WebContactsSource contactsSource = getContactsSource(webIServerSession);
		WebSubscriptionDynamicRecipientList drl = null;

		if (StringUtils.isNotEmpty(drlID))
		{
			drl = (WebSubscriptionDynamicRecipientList) contactsSource.getContact(drlID, 32);
			// Populating loads the stored definition. Mappings the handler never touches, and that
			// are not cleared below, therefore keep their saved values.
			drl.populate();
		}
		else
		{
			drl = (WebSubscriptionDynamicRecipientList) contactsSource.getNewObject(32);
		}

		drl.setName(drlName);

		// clear values so they will be cleared in UI if not checked
		clearOptionalMappings(drl);

		// set mappings
		DRLMappingParser parser = new DRLMappingParser(webIServerSession.getFactory(), drl);
		// Returns the same list instance it was given. A parse or lookup failure is thrown as a
		// WebObjectsException before the save is attempted.
		drl = parser.parseMappingFields(drlXml);

		try
		{
			drl.save();
		}
		catch (WebObjectsException e)
		{
			// Only this one code is translated; any other error code is rethrown at the next
			// statement.
			if (ERROR_CODE_NAME_EXISTS == e.getErrorCode())
			{
				throw new TaskInternalException(e.getErrorCode(), "Name already exists.");

			}

			throw e;
		}

		return null;
	}

	/**
	 * Clears recipient name, notification address, notification device and personalization. The
	 * device, linked-user and physical-address mappings are not cleared, so they are replaced only
	 * when the XML names them.
	 */
	private void clearOptionalMappings(WebSubscriptionDynamicRecipientList drl)
	{

		drl.setMappingRecipientName(null);
		drl.setMappingNotificationAddress(null);
		drl.setMappingNotificationDevice(null);
		drl.setMappingPersonalization(null);
	}

	/**
	 * A SAX handler that updates curDrl while elements are read. All of its work happens on start
	 * tags, and it relies on the depth counter kept by the base handler.
	 */
	private class DRLMappingParser extends AbstractHandler
	{
		private WebObjectsFactory factory;
		private WebSubscriptionDynamicRecipientList curDrl;
		private WebObjectSource wos;

		public DRLMappingParser(WebObjectsFactory factory,
				WebSubscriptionDynamicRecipientList drl)
		{
			this.factory = factory;
			this.curDrl = drl;
			this.wos = factory.getObjectSource();
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws Exception
		{

		}

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, Attributes attrs) throws Exception
		{
			// The drl element is checked first, so it sets project and content from its pid and
			// cntid attributes at any depth.
			if ("drl".equals(localName))
			{
				String projectId = attrs.getValue("pid");
				WebObjectInfo projectInfo = wos.getObject(projectId, 32);
				curDrl.setMappingProject(projectInfo);

				String contentId = attrs.getValue("cntid");
				WebObjectInfo contentInfo = wos.getObject(contentId, 3);
				curDrl.setMappingContent(contentInfo);
			}
			else if (depth == 3)
			{
				String attrId = attrs.getValue("attr_id");
				String formId = attrs.getValue("form_id");
				WebSubscriptionDynamicRecipientList.MappingField field = curDrl.newMappingField(attrId,
						formId);

				if ("dev".equals(localName))
				{
					curDrl.setMappingDevice(field);
				}
				else if ("uid".equals(localName))
				{
					curDrl.setMappingLinkedUser(field);
				}
				else if ("phyaddr".equals(localName))
				{
					curDrl.setMappingPhysicalAddress(field);
				}
				else if ("pa".equals(localName))
				{
					curDrl.setMappingPersonalization(field);
				}
				else if ("rn".equals(localName))
				{
					curDrl.setMappingRecipientName(field);
				}
				else if ("na".equals(localName))
				{
					curDrl.setMappingNotificationAddress(field);
				}
				else if ("nd".equals(localName))
				{
					curDrl.setMappingNotificationDevice(field);
				}
			}
		}

		public WebSubscriptionDynamicRecipientList parseMappingFields(
				String mappingFieldsXml) throws WebObjectsException
		{
			try
			{
				// Any exception from parsing or from an object lookup inside the handler is
				// wrapped as a WebObjectsException.
				SAXSupport.getInstance().parse(mappingFieldsXml, this);
			}
			catch (Exception e)
			{
				throw new WebObjectsException(e);
			}

			return curDrl;
		}
	}
}
