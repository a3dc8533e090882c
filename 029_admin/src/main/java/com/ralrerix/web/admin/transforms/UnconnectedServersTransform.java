/*
 * Renders an HTML table of the admin servers that are not connected, one row per server with a
 * form for connecting it using initial and maximum pool sizes. The framework first calls
 * initializeTransform to keep the AdminBean. Then, on a successful request,
 * transformForRequestSuccessful reads the column bit flag, computes colSpan and, when the bean
 * asks for it, calls showUnConnectedServers. That method writes the heading and table shell, then
 * either a header row plus renderValues or a single spanning message row. Column visibility is
 * decided by testing bits of _disconnectedLevelFlag, so the flag must be set before colSpan or the
 * headers are computed.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Locale;

public class UnconnectedServersTransform extends AbstractAdminTransform {

	/**
	 * Set in initializeTransform; every rendering method dereferences it, so initializeTransform
	 * must run before transformForRequestSuccessful.
	 */
	private AdminBean _adminBean;
	private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.UnconnectedServersTransform";

	/**
	 * Its value is read as an Integer on each request and copied into _disconnectedLevelFlag.
	 */
	public FormalParameter disconnectedLevelFlag;
	public FormalParameter imgRedArrow;

	/**
	 * Bit mask of visible columns, one bit per DISCONN_COLUMN_* constant; it is refreshed at the
	 * start of each successful-request rendering.
	 */
	protected int _disconnectedLevelFlag;

	/**
	 * Number of visible columns, recomputed from the flag on every request and used as the COLSPAN
	 * of the no-servers message row.
	 */
	protected int colSpan = 0;

	protected String cssTable = "";
	protected String cssHeader = "";
	protected String cssHeading = "";
	protected String cssNoServers = "";
	protected String cssServerName = "";
	protected String cssOtherDetails = "";
	protected String cssSubmitButton = "";
	protected String cssHR = "";

	protected String _imgRedArrow = "";

	/**
	 * Single-bit values that are combined with OR; for example, a flag of 5 (1 | 4) selects only
	 * the name and initial pool columns.
	 */
	public static final int DISCONN_COLUMN_NAME = 1;
	public static final int DISCONN_COLUMN_CONNMODE = 2;
	public static final int DISCONN_COLUMN_INIPOOL = 4;
	public static final int DISCONN_COLUMN_MAXPOOL = 8;
	public static final int DISCONN_COLUMN_ACTION = 16;
	public static final int DISCONN_COLUMN_PROPERTIES = 32;
	/**
	 * 255 sets the low eight bits, which covers all six column bits above.
	 */
	public static final int DISCONN_COLUMN_ALL = 255;

	public static final String FP_DISCONNECTED_LEVEL_FLAG = "disconnectedLevelFlag";
	public static final String FP_RED_ARROW_IMAGE = "imgRedArrow";

	public UnconnectedServersTransform() {

		// The default is DISCONN_COLUMN_ALL, so every column is selected unless the parameter is
		// overridden.
		disconnectedLevelFlag = addFormalParameter(FP_DISCONNECTED_LEVEL_FLAG,
				2, DISCONN_COLUMN_ALL,
				"Specifies what information is displayed for each DisConnected Server.");

		imgRedArrow = addFormalParameter(FP_RED_ARROW_IMAGE,
				1, "arrow_right_red.gif",
				"Name of the image used for a small red arrow.");

		this.setAnnotation(disconnectedLevelFlag, FormalParameterAnnotation.USABLE);
		this.setAnnotation(imgRedArrow, FormalParameterAnnotation.USABLE);
		this.setAnnotation(cssFile, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Returns the description of this transform.
	 */
	public String getDescription() {
		String methodName = "getDescription";
		String value = "This transform is used to render the unconnected servers in the Admin.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
					"Property value", value);
		}
		return value;
	}

	public void initializeTransform(Transformable obj) {
		String methodName = "initializeTransform";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, obj);
		}
		super.initializeTransform(obj);
		// The cast throws ClassCastException for any Transformable that is not an AdminBean.
		_adminBean = (AdminBean) obj;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	public void transformForRequestSuccessful(MarkupOutput markup) {
		String methodName = "transformForRequestSuccessful";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, markup);
		}
		// The parameter value must be an Integer for this cast to succeed. It is read before
		// generateColspan because colSpan and every displayColumn call depend on it.
		this._disconnectedLevelFlag = ((Integer) disconnectedLevelFlag
				.getValue()).intValue();
		generateColspan();
		initializeDoubleByte();
		// When the bean does not ask for unconnected servers, nothing at all is written.
		if (_adminBean.getShowUnConnectedServers()) {
			showUnConnectedServers(markup);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void showUnConnectedServers(MarkupOutput markup) {
		String methodName = "showUnConnectedServers";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, markup);
		}
		markup.append("<BR /><BR />");
		markup.append("<span " + cssHeading + ">"
				+ getDescriptor(768) + "</span>");
		markup.append("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" ");
		markup.append(cssTable);
		markup.append(" >\n");
		// The colgroup always declares six columns, whatever the flag says.
		markup.append("<colgroup>\r\n" + "     <col class=\"nam\"/>\r\n"
				+ "     <col class=\"cdes\"/>\r\n" + "     <col class=\"size\"/>\r\n"
				+ "     <col class=\"size\"/>\r\n" + "     <col class=\"act\"/>\r\n"
				+ "     <col class=\"prop\"/>\r\n" + "   </colgroup>\r\n");
		// A null or empty list and a list whose servers are all connected both lead to the same
		// single message row inside the table.
		if (_adminBean.getAdminServersList() != null
				&& _adminBean.getAdminServersList().size() > 0) {
			if (getUnconnectedCount() > 0) {
				markup.append("<thead><TR>\n");
				renderHeaders(markup);
				markup.append("</TR></thead>\n");
				renderValues(markup);
			} else {
				showNoUnconnectedServersMessage(markup);
			}
		} else {
			showNoUnconnectedServersMessage(markup);
		}
		markup.append("</TABLE>");
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void showNoUnconnectedServersMessage(MarkupOutput markup) {
		String methodName = "showNoUnconnectedServersMessage";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, markup);
		}
		markup.append("<TR>\n");
		markup.append("<TD COLSPAN=");
		// If the flag selects no columns, colSpan is 0 here.
		markup.append(String.valueOf(colSpan));
		markup.append(" ");
		markup.append(cssNoServers);
		markup.append(" >");
		markup.append(getDescriptor(780));
		markup.append("</TD>\n");
		markup.append("</TR>\n");
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	public void initializeCss() {
		String methodName = "initializeCss";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}

		super.initializeCss();

		// Each value carries surrounding spaces so it can be concatenated straight into a tag,
		// between the tag name and the closing bracket.
		cssTable = " CLASS=\"mstrListView\" ";
		cssHeading = " CLASS=\"mstrTitle\" ";
		cssNoServers = " CLASS=\"mstrStandardHighlighted\" ";
		cssServerName = " CLASS=\"mstrHighlighted\" ";
		cssSubmitButton = " CLASS=\"mstrButton\" ";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	public void initializeImages() {
		String methodName = "initializeImages";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		super.initializeImages();

		String tempRoot = null;
		String resourcesFolder = getResourcesFolder("Image");

		tempRoot = resourcesFolder;
		// The two parts are joined by plain concatenation; no separator is inserted between the
		// folder and the file name.
		_imgRedArrow = tempRoot + imgRedArrow.getValue();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void generateColspan() {
		String methodName = "generateColspan";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		// Reset first because the field persists between requests. Each visible column then adds
		// one, so the default flag of 255 gives 6.
		colSpan = 0;
		if (displayColumn(DISCONN_COLUMN_NAME)) {
			colSpan += 1;
		}
		if (displayColumn(DISCONN_COLUMN_CONNMODE)) {
			colSpan += 1;
		}
		if (displayColumn(DISCONN_COLUMN_INIPOOL)) {
			colSpan += 1;
		}
		if (displayColumn(DISCONN_COLUMN_MAXPOOL)) {
			colSpan += 1;
		}
		if (displayColumn(DISCONN_COLUMN_ACTION)) {
			colSpan += 1;
		}
		if (displayColumn(DISCONN_COLUMN_PROPERTIES)) {
			colSpan += 1;
		}
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private boolean displayColumn(int column) {
		String methodName = "displayColumn";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, String.valueOf(column));
		}
		// A nonzero AND means the column's bit is present in the flag.
		boolean bResult = (this._disconnectedLevelFlag & column) > 0;
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(bResult));
		}
		return bResult;
	}

	private void renderHeaders(MarkupOutput markup) {
		String methodName = "renderHeaders";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, markup);
		}
		// The header order matches the order in which cells are written in renderValues.
		if (displayColumn(DISCONN_COLUMN_NAME)) {
			renderHeader(markup, getDescriptor(36));
		}
		if (displayColumn(DISCONN_COLUMN_CONNMODE)) {
			renderHeader(markup, getDescriptor(757));
		}
		if (displayColumn(DISCONN_COLUMN_INIPOOL)) {
			renderHeader(markup, getDescriptor(769));
		}
		if (displayColumn(DISCONN_COLUMN_MAXPOOL)) {
			renderHeader(markup, getDescriptor(761));
		}
		if (displayColumn(DISCONN_COLUMN_ACTION)) {
			renderHeader(markup, getDescriptor(762));
		}
		if (displayColumn(DISCONN_COLUMN_PROPERTIES)) {
			renderHeader(markup, getDescriptor(434));
		}
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void renderHeader(MarkupOutput markup, String column) {
		String methodName = "renderHeader";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { markup, column });
		}
		markup.append("  <TD NOWRAP ");
		markup.append(">");
		markup.append(column);
		markup.append("</TD>\n");
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private int getUnconnectedCount() {
		String methodName = "getUnconnectedCount";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		int unconnectedCount = 0;

		// Only called after the list has been checked to be non-null; each element must be an
		// AdminServer or the cast throws.
		for (int i = 0; i < _adminBean.getAdminServersList().size(); i++) {
			if (!((AdminServer) _adminBean.getAdminServersList().get(i))
					.getConnected()) {
				unconnectedCount++;
			}
		}
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName,
					String.valueOf(unconnectedCount));
		}
		return unconnectedCount;
	}

	private void renderValues(MarkupOutput markup) {
		String methodName = "renderValues";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, methodName, markup);
		}
		// evtConnect is a single event reused for every row. Its arguments are overwritten for
		// each server just before that row's form is generated.
		WebEvent evtConnect = _adminBean.getWebEvent(60010);
		WebEvent evtModify = _adminBean
				.getWebEvent(60006);
		AdminServer ds = null;
		Preferences dsProps = null;
		String ip = "";
		String sp = "";
		String mp = "";
		String cm = "";
		String ka = "";
		int connPreferenceErrorCount = 0;
		for (int i = 0; i < _adminBean.getAdminServersList().size(); i++) {
			ds = (AdminServer) _adminBean.getAdminServersList().get(i);
			// If the connect event is missing, no row is rendered at all, which leaves the header
			// with no body rows.
			if (ds.getConnected() || evtConnect == null) {
				continue;
			}
			try {
				// Upper-casing with Locale.ENGLISH keeps the preference key independent of the
				// JVM's default locale. Under Turkish rules, for example, i would upper-case to a
				// dotted capital I.
				dsProps = PreferencesMgr.getInstance().getSysDefaultPreferences(
						ds.getName().toUpperCase(Locale.ENGLISH));
				ip = dsProps.getValue("port");
				sp = dsProps.getValue("ini_pool");
				mp = dsProps.getValue("max_pool");
				cm = dsProps.getValue("connectmode");

				ka = dsProps.getValue("keep_alive");
			} catch (PreferencesException e) {
				e.printStackTrace();
				WebAppRuntimeException ex = new WebAppRuntimeException(e);
				Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, ex + " (" + ex.getErrorCode() + ")"
						+ " Error obtaining system default preferences for "
						+ ds.getName() + ": " + ex.getMessage(), ex);
				throw ex;
			}
			evtConnect.setArgumentValue(60002, ip);

			evtConnect.setArgumentValue(60001, ds
					.getName().toUpperCase(Locale.ENGLISH));
			evtConnect.setArgumentValue(60011, ka);

			markup.append("<TR");
			// Banding uses a post-increment: the first row sees 0 and stays plain, the second sees
			// 1 and gets class band, and so on alternately.
			if (connPreferenceErrorCount++ % 2 != 0) {
				markup.append(" class=\"band\"");
			}
			markup.append(">");

			markup.append("<TD ");
			markup.append(cssServerName);
			markup.append(" >\n");
			// Opens the form for this row. The closing FORM tag is written in the last cell, so
			// all the cells in between belong to one form.
			_adminBean.getEventManager().generateOpenFormForEvent(markup, 0,
					evtConnect, "CONNECTSERVER", "POST");
			markup.append(HTMLHelper.encode(ds.getName()));
			markup.append("</TD>\n");

			markup.append("<TD ");
			markup.append(" >");
			// Any value other than "auto", including null or empty, takes the else branch. The
			// "mobile-server" feature only switches which descriptor pair is used.
			if ((cm != null) && (cm.length() > 0) && cm.equals("auto")) {
				markup.append(getDescriptor(isFeatureAvailable("mobile-server") ? 7872 : 771));
			} else {
				markup.append(getDescriptor(isFeatureAvailable("mobile-server") ? 7873 : 770));
			}
			markup.append("</TD>\n");

			markup.append("<TD ALIGN=\"LEFT\">");
			Tag iniIcon = this.getTagsFactory().newSpanTag();
			iniIcon.setCssClass("mstrIcon-tb");
			// The error marker appears only when ini_pool failed validation and this server's name
			// matches the submitted event argument 60001, ignoring case. In that case the field is
			// refilled with the submitted value instead of the stored default.
			if (_adminBean.hasValidationErrors()
					&& !_adminBean
					.isValidPreference("ini_pool")

					&& _adminBean
					.getAppContext()
					.getRequestKeys()
					.getValue(
							evtConnect
							.getArgumentName(60001))
							.equalsIgnoreCase(ds.getName())) {
				iniIcon.setId("tbErrorMarker");
				sp = _adminBean.getAppContext().getRequestKeys()
						.getValue(
								evtConnect
								.getArgumentName(60003));
			} else {
				iniIcon.setId("tbBlank");
			}
			iniIcon.render(markup);
			InputTag inputIni = HTMLHelper
					.newInputText(
							evtConnect
							.getArgumentName(60003),
							sp, "3", "6", newNamespaceEncoder());
			inputIni.setCssClass("mstrInputText");
			inputIni.render(markup);
			markup.append("&nbsp;");
			markup.append("</TD>\n");

			Tag maxIcon = this.getTagsFactory().newSpanTag();
			maxIcon.setCssClass("mstrIcon-tb");
			markup.append("<TD ALIGN=\"LEFT\">");
			// Same rule as the initial pool cell, applied to max_pool and argument 60004.
			if (_adminBean.hasValidationErrors()
					&& !_adminBean
					.isValidPreference("max_pool")

					&& _adminBean
					.getAppContext()
					.getRequestKeys()
					.getValue(
							evtConnect
							.getArgumentName(60001))
							.equalsIgnoreCase(ds.getName())) {
				maxIcon.setId("tbErrorMarker");
				mp = _adminBean.getAppContext().getRequestKeys()
						.getValue(
								evtConnect
								.getArgumentName(60004));
			} else {
				maxIcon.setId("tbBlank");
			}
			maxIcon.render(markup);
			InputTag inputMax = HTMLHelper
					.newInputText(
							evtConnect
							.getArgumentName(60004),
							mp, "3", "6", newNamespaceEncoder());
			inputMax.setCssClass("mstrInputText");
			inputMax.render(markup);
			markup.append("&nbsp;");
			markup.append("</TD>\n");

			markup.append("<TD>");
			// The submit button's name is the connect event's ID, and descriptor 766 is its label.
			InputTag enterBtn = HTMLHelper.newInputSubmit(
					String.valueOf(evtConnect.getID()),
					getDescriptor(766), newNamespaceEncoder());
			enterBtn.setCssClass("mstrButton");

			updateStyleForButtons(enterBtn);
			enterBtn.render(markup);
			markup.append("</TD>\n");

			markup.append("<TD ");
			if (evtModify != null) {
				markup.append(">");
				// Unlike the connect argument, the name is passed here without upper-casing.
				evtModify.setArgumentValue(
						60001,
						ds.getName());
				AnchorTag anchor = generateAnchor(evtModify);
				anchor.setAttribute("title",
						getDescriptor(767));
				anchor.setAttribute("alt", getDescriptor(767));
				Tag imgTargetServer = this.getTagsFactory().newSpanTag();
				imgTargetServer.setId("tbModify");
				imgTargetServer.setCssClass("mstrIcon-tb");
				anchor.addChild(imgTargetServer);
				anchor.render(markup);
			} else {
				markup.append(">&nbsp;");
			}
			// Hidden inputs are built from evtConnect's current arguments, which at this point
			// hold this row's server values, just before the form is closed.
			HTMLHelper.generateHiddenInputsForEvent(markup,
					newHiddenInputBuilder(), 0, evtConnect);
			markup.append("\n</FORM>\n");
			markup.append("</TD>\n");

			markup.append("</TR>\n");
		}
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

}
