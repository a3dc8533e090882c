/*
 * Holds a project's settings: timezone, calendar, dossier template, alias, drill maps, schema and
 * database roles. It writes them into a "pj" XML body and reads them back through a SAX handler.
 * Setters check the referenced object where needed, store the value and mark the body dirty, which
 * controls what buildXMLBody and getEmptyXMLBody write. Database-role changes are sent straight to
 * the config server and go into the local list only when the object is populated. Per-user quotas
 * are not kept in fields: they are read and written through link items of a system link that is
 * looked up on each call.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

class WebProjectImpl extends WebObjectInfoImpl implements WebProject {

	/**
	 * drillMap and unitDrillMap are filled separately by the parser, but setDefaultDrillMap points
	 * both at the same object.
	 */
	WebObjectInfo drillMap;
	WebObjectInfo unitDrillMap;
	WebObjectInfo schema;

	/**
	 * Created lazily by getDBRoles. The parser clears it on a dbrs element and refills it from the
	 * dbr children.
	 */
	SimpleList dbRoles;
	/**
	 * Set to the first dbr role while parsing, or by setPrimaryDBRole when the object is
	 * populated.
	 */
	WebDBRole _primaryDBRole;

	private String alias;

	private static final String QUOTA_PROPERTY_SET_NAME = "Quota Properties";
	private static final int QUOTA_INDEX = 1;

	/**
	 * Boxed so that null means never set; buildXMLBody writes timezo and cal only when these are
	 * non-null.
	 */
	private Boolean isTimezoneEnabled;
	private String defaultTimezoneId;
	private String defaultDossierTemplateId;
	private WebObjectInfo defaultTimezone;
	private WebObjectInfo defaultDossierTemplate;
	private Boolean isCalendarEnabled;
	private String defaultCalendarId;

	/**
	 * Both constructors pass the fixed type code 32 to the base class.
	 */
	WebProjectImpl(WebObjectsFactory factory) {
		super(factory, 32);
	}

	WebProjectImpl(WebObjectsFactory factory, String id) {
		super(factory, id, 32);
	}

	public boolean isTimezoneEnabled() {
		return this.isTimezoneEnabled;
	}

	public void setTimezoneEnabled(boolean enabled) {
		this.isTimezoneEnabled = Boolean.valueOf(enabled);
		this.setBodyDirty(true);
	}

	public String getDefaultTimezoneId() {
		return this.defaultTimezoneId;
	}

	/**
	 * An empty GUID skips every check and is stored as given. Otherwise the object is fetched with
	 * type code 79 and must have subtype 20225 and bit 64 in its granted access.
	 */
	public void setDefaultTimezoneId(String timezoneId) throws WebObjectsException {
		if (!SDKHelper.isGuidEmpty(timezoneId)) {
			this.defaultTimezone = this.getFactory().getObjectSource()
					.getObject(timezoneId, 79, true);
			if (this.defaultTimezone.getSubType() != 20225) {
				throw new WebObjectsException("System timezone '" + timezoneId
						+ "' cannot be set as default timezone.");
			}
			// For example, an access mask of 69 (64 + 5) has bit 64 set and passes, while 63 does
			// not.
			if ((this.defaultTimezone.getAccessGranted() & 64) == 0) {
				throw new WebObjectsException(
						"Do not have Use access to timezone '" + timezoneId + "'.");
			}
		}
		this.defaultTimezoneId = timezoneId;
		this.setBodyDirty(true);
	}

	public WebObjectInfo getDefaultTimezone() {
		return this.defaultTimezone;
	}

	public void setDefaultCalendarId(String calendarId) {
		this.defaultCalendarId = calendarId;
		this.setBodyDirty(true);
	}

	public String getDefaultCalendarId() {
		return this.defaultCalendarId;
	}

	public void setCalendarEnabled(boolean enabled) {
		this.isCalendarEnabled = Boolean.valueOf(enabled);
		this.setBodyDirty(true);
	}

	public boolean isCalendarEnabled() {
		return this.isCalendarEnabled;
	}

	public WebObjectInfo getDefaultDrillMap() {
		return this.drillMap;
	}

	public String getDefaultDossierTemplateId() {
		return this.defaultDossierTemplateId;
	}

	public WebObjectInfo getSchema() {
		return this.schema;
	}

	/**
	 * Accepts only type 56 and replaces both the default and the unit drill map, so the XML body
	 * then carries two drmp elements naming the same object.
	 */
	public void setDefaultDrillMap(WebObjectInfo newDrillMap)
			throws WebObjectsException {
		if (newDrillMap.getType() != 56) {
			throw new WebObjectsException(
					"Cannot assign a non-drillMap type WebObjectInfo to this project\'s drillMap");
		} else {
			this.drillMap = newDrillMap;
			this.unitDrillMap = newDrillMap;
			this.setBodyDirty(true);
		}
	}

	/**
	 * An empty GUID is stored without checks. Otherwise three checks run in order: view media
	 * settings, the IsTemplate property, and granted access.
	 */
	public void setDefaultDossierTemplateId(String templateId)
			throws WebObjectsException {
		if (!SDKHelper.isGuidEmpty(templateId)) {
			this.defaultDossierTemplate = this.getFactory().getObjectSource()
					.getObject(templateId, 55, true);
			WebViewMediaSettings viewMediaSettings;
			// 10240 is 8192 + 2048, so a mode mask with either bit passes: 2048 & 10240 = 2048
			// passes, while 1024 & 10240 = 0 fails, as does a missing settings object.
			if ((viewMediaSettings = this.defaultDossierTemplate
					.getViewMediaSettings()) == null
					|| (viewMediaSettings.getAvailableModes() & 10240) <= 0) {
				throw new WebObjectsException("\'" + templateId
						+ "\' cannot be set as default dossier template.");
			}
			// The IsTemplate value must be exactly the string "-1"; any other value, including
			// "1", is rejected.
			if (!"-1".equals(this.defaultDossierTemplate
					.getPropertySets()
					.getItemByName("CustomTemplatesPropertySet")
					.getItemByName("IsTemplate").getValue())) {
				throw new WebObjectsException("\'" + templateId
						+ "\' is not a dossier template.");
			}
			if ((this.defaultDossierTemplate.getAccessGranted() & 64) == 0) {
				throw new WebObjectsException("Do not have Use access to \'"
						+ templateId + "\'.");
			}
		}
		this.defaultDossierTemplateId = templateId;
		this.setBodyDirty(true);
	}

	public WebObjectInfo getDefaultDossierTemplate() {
		return this.defaultDossierTemplate;
	}

	/**
	 * Never returns null. The list is created on the first call and reused after that, so callers
	 * and the parser share one instance.
	 */
	public SimpleList getDBRoles() throws WebObjectsException {
		if (this.dbRoles == null) {
			this.dbRoles = new SimpleListImpl();
		}

		return this.dbRoles;
	}

	void setAccessGrantedInternal(int accessGranted) {
		super.setAccessGrantedInternall(accessGranted);
	}

	public WebDBRole getPrimaryDBRole() {
		return this._primaryDBRole;
	}

	/**
	 * Adds the role if it is missing and marks it primary, both locally (when populated) and on
	 * the server.
	 */
	public void setPrimaryDBRole(WebDBRole role) throws WebObjectsException {
		this.addDBRole(role, true);
	}

	public void addDBRole(WebDBRole role) throws WebObjectsException {
		this.addDBRole(role, false);
	}

	/**
	 * The server call comes first, so if it throws, the local list is not changed. The local list
	 * is touched only when the object is populated.
	 */
	public void removeDBRole(WebDBRole role) throws WebObjectsException {
		IDSSXMLConfigServer configServer = DSSXMLClassFactory.getServerSessionInstance()
				.getConfigServer();

		try {
			configServer.RemoveDBRoleFromProject(this.factory.getIServerSession()
					.getSessionID(), new String[] { role.getID() },
					this.getDssIDInternally());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		if (this.isPopulated()) {
			this.getDBRoles().remove(role);
		}

	}

	public void setAlias(String alias) throws WebObjectsException {
		this.alias = alias;
		this.setBodyDirty(true);
	}

	/**
	 * Fetches every link item for this project alone and maps each item's user key (type 34) to
	 * its parsed quota. A non-numeric value throws NumberFormatException, and a user key met twice
	 * keeps the later value.
	 */
	public Map<WebUser, Integer> getQuotas() throws WebObjectsException {
		WebLink quotaWebLink = this.getQuotaWebLink();
		HashMap map = new HashMap();
		WebLinkItems linkItems = quotaWebLink
				.getLinkItems(new WebObjectInfo[] { this });

		for (int i = 0; i < linkItems.size(); ++i) {
			WebLinkItem item = linkItems.get(i);
			String value = this.getQuotaPropertyInLinkItem(item).getValue();
			map.put((WebUser) item.getKeyByType(34),
					Integer.parseInt(value));
		}

		return map;
	}

	/**
	 * Returns null when no link item exists for the project and user pair. When there are several,
	 * only the first is read.
	 */
	public Integer getQuota(WebUser user) throws WebObjectsException {
		WebLinkItems linkItems = this.getQuotaWebLink().getLinkItems(
				new WebObjectInfo[] { this, user });
		WebLinkItem item = null;
		if (linkItems != null && linkItems.size() > 0) {
			item = linkItems.get(0);
		}

		Integer quota = null;
		if (item != null) {
			quota = Integer.parseInt(this.getQuotaPropertyInLinkItem(item)
					.getValue());
		}

		return quota;
	}

	/**
	 * Creates the link item if needed, writes the quota as a decimal string (500 becomes "500")
	 * and saves only that item.
	 */
	public void setQuota(WebUser user, int quota) throws WebObjectsException {
		WebLinkItem item = this.getOrCreateQuotaLinkItem(user);
		this.getQuotaPropertyInLinkItem(item).setValue(String.valueOf(quota));
		item.save();
	}

	/**
	 * Does nothing when no item matches. Otherwise it removes the project and user pair and saves
	 * the whole collection.
	 */
	public void removeQuota(WebUser user) throws WebObjectsException {
		WebLinkItems linkItems = this.getQuotaLinkItems(user);
		if (linkItems != null && linkItems.size() > 0) {
			linkItems.remove(new WebObjectInfo[] { this, user });
			linkItems.save();
		}

	}

	public String getQuotaUsageXML(WebUser user, int flags)
			throws WebObjectsException {
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();

		try {
			// the current session's own user is passed as an empty ID
			String userId = StringUtils.isEqual(user.getID(), this.getFactory()
					.getIServerSession().getUserInfo().getID()) ? ""
					: user.getID();
			// The flags value goes to the report server unchanged, and server errors are wrapped
			// in WebObjectsException.
			return reportServer.GetUserDICubeInfo(this.getFactory().getIServerSession()
					.getSessionID(), this.getID(), userId, flags);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Looks up by the project and user pair and adds an item only when none is found, so repeated
	 * setQuota calls reuse one item.
	 */
	private WebLinkItem getOrCreateQuotaLinkItem(WebUser user)
			throws WebObjectsException {
		WebLinkItems linkItems = this.getQuotaLinkItems(user);
		WebLinkItem item = linkItems.get(new WebObjectInfo[] { this, user });
		if (item == null) {
			item = linkItems.add(new WebObjectInfo[] { this, user });
		}

		return item;
	}

	private WebLinkItems getQuotaLinkItems(WebUser user)
			throws WebObjectsException {
		WebLink quotaWebLink = this.getQuotaWebLink();
		return quotaWebLink.getLinkItems(new WebObjectInfo[] { this, user });
	}

	/**
	 * Asks the object server for this project's system link ID using code 23, then loads it as
	 * type 52. This happens on every quota call, with no caching.
	 */
	private WebLink getQuotaWebLink() throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

		String linkId;
		try {
			linkId = objectServer.GetSystemLinkID(this.getFactory().getIServerSession()
					.getSessionID(), this.getID(), 23);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		return (WebLink) this.getFactory().getObjectSource()
				.getObject(linkId, 52, true);
	}

	/**
	 * Reads index 1 of the "Quota Properties" set, the same name and index held in
	 * QUOTA_PROPERTY_SET_NAME and QUOTA_INDEX.
	 */
	private WebProperty getQuotaPropertyInLinkItem(WebLinkItem item) {
		return item.getPropertySets()
				.getItemByName("Quota Properties").get(1);
	}

	/**
	 * Building the handler with the shared parser is the only step; the instance is not kept here.
	 */
	void handleBody(SAXSupport support, String name, AttributesXt attributes)
			throws SAXException {
		new WebProjectImpl.ProjectParsingHandler(support);
	}

	/**
	 * Appends an oi entry for each non-null drill map after the base entries.
	 */
	void buildOis(WebXMLBuilder builder) {
		super.buildOis(builder);
		if (this.drillMap != null) {
			((WebObjectInfoImpl) this.drillMap).addOi(builder, false);
		}

		if (this.unitDrillMap != null) {
			((WebObjectInfoImpl) this.unitDrillMap).addOi(builder, false);
		}

	}

	/**
	 * Timezone and dossier template attributes are written only while the body is dirty. Calendar,
	 * alias, drill maps and schema are written whenever they are set. The attributes come right
	 * after addChild("pj") and before the drmp and sch children.
	 */
	void buildXMLBody(WebXMLBuilder builder) {
		super.buildXMLBody(builder);
		builder.addChild("pj");
		if (this.isBodyDirty()) {
			if (this.isTimezoneEnabled != null) {
				builder.addAttribute("timezo",
						String.valueOf(this.isTimezoneEnabled));
			}

			if (this.defaultTimezoneId != null) {
				builder.addAttribute("defaultt", this.defaultTimezoneId);
			}

			if (this.defaultDossierTemplateId != null) {
				builder.addAttribute("defaultd", this.defaultDossierTemplateId);
			}
		}

		if (this.isCalendarEnabled != null) {
			builder.addAttribute("cal", String.valueOf(this.isCalendarEnabled));
		}

		if (this.defaultCalendarId != null) {
			builder.addAttribute("defaultc", this.defaultCalendarId);
		}

		if (this.alias != null) {
			builder.addAttribute("alias", this.alias);
		}

		if (this.drillMap != null) {
			builder.addChild("drmp");
			builder.addAttribute("rfd",
					((WebObjectInfoImpl) this.drillMap).idAttr);
			builder.addText(this.drillMap.getName());
			builder.closeElement();
		}

		if (this.unitDrillMap != null) {
			builder.addChild("drmp");
			builder.addAttribute("rfd",
					((WebObjectInfoImpl) this.unitDrillMap).idAttr);
			// This flag lets the parser send the second drmp to unitDrillMap; a drmp without it is
			// read as the default drill map.
			builder.addAttribute("is_unit_drillmap", 1);
			builder.addText(this.unitDrillMap.getName());
			builder.closeElement();
		}

		if (this.schema != null) {
			builder.addChild("sch");
			builder.addAttribute("rfd",
					((WebObjectInfoImpl) this.schema).idAttr);
			builder.addText(this.schema.getName());
			builder.closeElement();
		}

		builder.closeElements("pj", true);
	}

	/**
	 * Used when loading. Unlike setDefaultTimezoneId, it runs no subtype or access check and does
	 * not mark the body dirty.
	 */
	void initializeDefaultTimezone(String timezoneId, boolean enabled)
			throws WebObjectsException {
		if (!SDKHelper.isGuidEmpty(timezoneId)) {
			this.defaultTimezone = this.getFactory().getObjectSource()
					.getObject(timezoneId, 79, true);
		}

		this.defaultTimezoneId = timezoneId;
		this.isTimezoneEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * An empty GUID leaves both fields untouched. Only error code -2147216373 is caught; any other
	 * failure propagates.
	 */
	void initializeDefaultDossierTemplate(String templateId)
			throws WebObjectsException {
		if (!SDKHelper.isGuidEmpty(templateId)) {
			try {
				this.defaultDossierTemplate = this.getFactory()
						.getObjectSource().getObject(templateId, 55, true);
				this.defaultDossierTemplateId = templateId;
			} catch (WebObjectsException e) {
				if (e.getErrorCode() != -2147216373) {
					throw e;
				}

				// on this specific error, fall back to the empty GUID
				this.defaultDossierTemplateId = "00000000000000000000000000000000";
			}
		}

	}

	/**
	 * Checks contains first, so adding the same role twice keeps one entry.
	 */
	private void addToList(WebDBRole role) throws WebObjectsException,
			UnsupportedOperationException, ClassCastException {
		if (!this.getDBRoles().contains(role)) {
			this.getDBRoles().add(role);
		}

	}

	/**
	 * When not populated, only the server is updated. The primary flag is passed to the server in
	 * both cases.
	 */
	private void addDBRole(WebDBRole role, boolean primary)
			throws WebObjectsException {
		if (this.isPopulated()) {
			this.addToList(role);
			if (primary) {
				this._primaryDBRole = role;
			}
		}

		IDSSXMLConfigServer configServer = DSSXMLClassFactory.getServerSessionInstance()
				.getConfigServer();

		try {
			configServer.AddDBRoleToProject(this.factory.getIServerSession()
					.getSessionID(), new String[] { role.getID() },
					this.getDssIDInternally(), primary);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * When the body is dirty, it is built from the current fields instead of the base empty body,
	 * so pending setter changes are included.
	 */
	String getEmptyXMLBody() {
		if (this.isBodyDirty()) {
			WebXMLBuilder builder = new WebXMLBuilder();
			this.buildXMLBody(builder);
			return builder.toString();
		} else {
			return super.getEmptyXMLBody();
		}
	}

	/**
	 * Acts only on start elements at depth 1 and 2 as counted by the handler; end elements need no
	 * action.
	 */
	private class ProjectParsingHandler extends AbstractHandler {
		ProjectParsingHandler(SAXSupport parser) {
			super(parser);
			this.parser = parser;
		}

		protected void doStartElement(String namespaceUri, String localName, String qName,
				AttributesXt attributes) throws Exception {
			if (this.depth == 1) {
				if ("drmp".equals(localName)) {
					// The flag defaults to false, so a drmp without it sets the default drill map.
					if (attributes.getBoolValue("is_unit_drillmap", false)) {
						WebProjectImpl.this.unitDrillMap = WebProjectImpl.this
								.getSAXParser().getDependent(
										attributes.getValue("rfd"));
					} else {
						WebProjectImpl.this.drillMap = WebProjectImpl.this
								.getSAXParser().getDependent(
										attributes.getValue("rfd"));
					}
				} else if ("sch".equals(localName)) {
					WebProjectImpl.this.schema = WebProjectImpl.this
							.getSAXParser().getDependent(attributes.getValue("rfd"));
				} else if ("dbrs".equals(localName)) {
					// Clearing here drops roles from an earlier parse. The primary-role check on
					// each dbr child depends on the list starting empty.
					WebProjectImpl.this.getDBRoles().clear();
				}
			} else if (this.depth == 2 && "dbr".equals(localName)) {
				WebDBRoleImpl role = (WebDBRoleImpl) WebProjectImpl.this
						.getSAXParser().getDependent(attributes.getValue("rfd"));
				// the first role listed is the primary one
				if (WebProjectImpl.this.getDBRoles().size() == 0) {
					WebProjectImpl.this._primaryDBRole = role;
				}

				// addToList ignores a role that is already in the list, so a repeated dbr does not
				// add a duplicate.
				WebProjectImpl.this.addToList(role);
			}

		}

		protected void doEndElement(String namespaceUri, String localName, String qName)
				throws Exception {
		}
	}
}
