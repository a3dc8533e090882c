/*
 * Renders an admin page of server connection settings into a MarkupOutput as rows of an HTML
 * table. When the admin bean asks for default properties, it also renders login and sorting
 * settings. initializeTransform must run first: it fills the CSS class fragments and the
 * check-image path that the row methods splice into the markup, and these stay empty strings until
 * then. transformBody then calls showServerProperties, showLoginProperties and
 * showSortingProperties, whose row methods read stored values from prefs and name most form fields
 * after arguments of one save event, fetched lazily and cached. The admin bean's flags for default
 * versus single-server view, its connected state and the session's SSO state decide which rows
 * appear and whether inputs are editable, preselected or disabled.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/** 
 * The ServerPropertiesTransform extends AbstractServerPropertiesTransform.
 * This transform is used to show and allow to change the properties 
 * for each server and also used to change the default properties 
 * which are applicable to all servers.
 *
 */
public class ServerPropertiesTransform extends AbstractServerPropertiesTransform {

	/**
	 * Each CSS field holds a complete attribute with surrounding spaces, such as ' CLASS="..." ',
	 * so it can be appended straight after "<TD" or "<TABLE". initializeCss assigns them. The
	 * Invalid variants add a highlight class for the row whose stored default login mode failed
	 * validation.
	 */
	protected String cssLoginTable = "";
	protected String cssLoginTableHeading = "";
	protected String cssInvalidLoginTableHeading = "";
	protected String cssLoginTableNameCell = "";
	protected String cssInvalidLoginTableNameCell = "";
	protected String cssLoginTableValueCell = "";

	/**
	 * Full path of the check image, built by initializeImages from the image resources folder;
	 * showTrustRelationship uses it as the image source when the server's token file exists.
	 */
	protected String _imgCheck = "";
	/**
	 * Cache for getSaveConnectEvent; it stays null until a call is made while an admin bean is
	 * present.
	 */
	protected WebEvent __saveConnectEvent = null;

	private static final String checkImage = "Check.gif";
	/**
	 * Class name passed to every logp, entering and exiting call in this class, so log records
	 * carry the same source name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.ServerPropertiesTransform";


	public String getDescription() { 
		String s ="This transform is used to show and allow to change the properties " +
		"for each server and also used to change the default properties " +
		"which are applicable to all servers.";
		// The isLoggable guard keeps the logging call, with its argument list, from running unless
		// FINE is enabled; the same pattern wraps entry and exit logging in most methods below.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
					"Property value", s);  
		}

		return s;
	}

	/**
	 * Initializes the server properties transform.
	 * @param tob The transformable object for this transform.
	 */
	public void initializeTransform(Transformable tob)
	{ 
		final String METHOD_NAME = "initializeTransform";

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, tob);  
		}

		// The parent is initialized first. initializeCss and initializeImages below each call
		// their super version again and then set this class's own fields, so the row methods find
		// both inherited and local CSS and image values ready.
		super.initializeTransform(tob);
		initializeCss();
		initializeImages();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	protected void transformBody(MarkupOutput out)
	{
		final String METHOD_NAME = "transformBody";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		String sTitle = "";

		// The first section, server properties, is always rendered; only the descriptor text
		// differs by locale.
		sTitle = getDescriptor(2748);
		showSubHeading(out, sTitle);
		showServerProperties(out);

		// In default-properties mode a rule and the login section follow. The sorting section is
		// added only when the "mobile-server" feature is not available.
		if (_adminBean.getShowDefaultProperties())
		{
			showHR(out);
			sTitle = getDescriptor(26);
			showSubHeading(out, sTitle);
			showLoginProperties(out);

			if (!isFeatureAvailable("mobile-server")) {
				showHR(out);
				sTitle = getDescriptor(4482);
				showSubHeading(out, sTitle);
				showSortingProperties(out);
			}
			
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	/**
	 * Returns the page title, depending on whether the default properties
	 * or the properties of a single server are shown.
	 */
	protected String getTitle()
	{
		final String METHOD_NAME = "getTitle";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME);  
		}

		String sTitle = "";
		// Uses the same flag as transformBody, so the title always matches the sections rendered:
		// one descriptor for the default-properties page, another for a single server.
		if (_adminBean.getShowDefaultProperties())
		{
			sTitle = getDescriptor(2693);
		}
		else 
		{
			sTitle = getDescriptor(2692);
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, sTitle); 
		}

		return sTitle;
	}


	protected WebEvent getSaveConnectEvent()
	{
		final String METHOD_NAME = "getSaveConnectEvent";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME);  
		}

		// The event is looked up once from the admin bean and then reused, so every argument name
		// on the page comes from the same event object. While _adminBean is null, the method
		// returns null and tries again on the next call.
		if (__saveConnectEvent == null && _adminBean != null)
		{
			__saveConnectEvent = _adminBean.getWebEvent(60009);
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, __saveConnectEvent); 
		}

		return __saveConnectEvent;
	}

	private void showServerProperties(MarkupOutput out)
	{
		final String METHOD_NAME = "showServerProperties";

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		// Row order: the name row, which shows only in server-properties view, then the connected
		// state in that view, connect mode, port, pool sizes and load balance. The two timeouts
		// appear only with defaults, keep-alive always, and the trust relationship and usher rows
		// only outside default-properties view.
		showServerName(out);

		if (_adminBean.getShowServerProperties())
		{
			showConnected(out);
		}

		showConnectMode(out);
		showPort(out);
		showInitialPool(out);
		showMaxPool(out);
		showLoadBalance(out);
		if (_adminBean.getShowDefaultProperties())
		{
			showServerBusyTimeout(out);
			showServerRequestTimeout(out);
		}
		showKeepAlive(out);
		if (!_adminBean.getShowDefaultProperties())
		{
			showTrustRelationship(out);
			showUsherConfigButton(out);
		}

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	/**
	 * Renders one row whose submit button sends the 60018 event. When the admin bean reports no
	 * connected server, the button is disabled and a span with descriptor 4616 is written after
	 * it.
	 */
	protected void showUsherConfigButton(MarkupOutput out) 
	{
		out.append("<TR>\n");
		showConnectionPropertyName(out, getDescriptor(16219), "");
		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");


		InputTag tag =
			HTMLHelper.newInputSubmit(String.valueOf(60018),
					getDescriptor(4614),
					newNamespaceEncoder());
		tag.setAttribute("valign", "center");
		if (_adminBean.getConnectedServer() != true) 
		{
			tag.setAttribute("disabled", "true");
		}
		// The hidden inputs describing the 60018 event are written into the same cell just before
		// the button, so they are posted together with it.
		HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, _adminBean.getWebEvent(60018), true);
		updateStyleForButtons ( tag );
		tag.setCssClass("mstrButton");
		tag.render(out); 
		if (_adminBean.getConnectedServer() == false) 
		{
			// Note shown next to the disabled button
			Tag spanTag = TagsFactory.getInstance().newSpanTag();
			spanTag.addTextChild("&nbsp;");
			spanTag.addTextChild(getDescriptor(4616));
			spanTag.render(out);
		}

		out.append("</TD>\n");
		out.append("</TR>\n");
	}


	/**
	 * Displays information regarding the setup of a trust relationship with IServer
	 * 
	 * @param out MarkupOutput object
	 */
	protected void showTrustRelationship(MarkupOutput out) 
	{
		final String METHOD_NAME = "showTrustRelationship";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		// The label descriptor switches when the "mobile-server" feature is available; the second
		// argument of showConnectionPropertyName is empty here rather than a preference key.
		out.append("<TR>\n");
		// Mobile-specific string
		showConnectionPropertyName(out, getDescriptor(
						isFeatureAvailable("mobile-server") ? 
						7875 :                
						4612), "");
		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");

		// The row has two states, chosen by whether the server's token file exists on disk. With
		// the file, it shows a check image whose alt text carries the file's time and date,
		// followed by a button labelled with descriptor 629. Without the file, it shows
		// placeholder text and a button that is disabled while the server is not connected.
		File trustRelationshipFile = getTrustRelationshipFile();

		if (trustRelationshipFile.exists()) 
		{
			// The check image tells the user that a trust relationship exists.
			ImageTag imgTag = TagsFactory.getInstance().newImageTag();
			imgTag.setSrc(_imgCheck);

			// lastModified gives milliseconds since the epoch; this branch runs only after
			// exists() returned true.
			Date fileDate = new Date(trustRelationshipFile.lastModified());
			Locale locale = getLocale();

			// Insert the file's time and date values into the message
			String strFileDate = getDescriptor(4613);
			// Descriptor 4613 is a template in which "###" is replaced by the formatted time, then
			// "##" by the formatted date, and only the first occurrence of each is replaced. "###"
			// must be handled first, because a "##" search would otherwise match its first two
			// characters. A template with neither marker is used unchanged.
			int insertPos = strFileDate.indexOf("###");
			if (insertPos >= 0)
			{
				strFileDate = strFileDate.substring(0,insertPos)+ FormatUtils.formatTime(fileDate, locale) + 
				strFileDate.substring(insertPos+3);
			}

			insertPos = strFileDate.indexOf("##");
			if (insertPos >= 0)
			{
				strFileDate = strFileDate.substring(0,insertPos) + FormatUtils.formatDate(fileDate, locale) + 
				strFileDate.substring(insertPos+3);
			}

			// The formatted message is only the image's alt text; no visible text is written next
			// to the check image.
			imgTag.setAlt(strFileDate);
			imgTag.render(out);  

			out.append("&nbsp;&nbsp;");

			InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(60015),
					getDescriptor(629),
					newNamespaceEncoder());
			tag.setAttribute("valign", "center");
			// Both branches post the 60015 event through hidden inputs written just before the
			// button; only the label, descriptor 629 or 4614, and the disabling differ.
			HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, _adminBean.getWebEvent(60015), true);
			updateStyleForButtons ( tag );
			tag.setCssClass("mstrButton");
			tag.render(out);
		}
		else {
			// The not-found descriptor is written between literal "< " and " >" characters, not as
			// a tag.
			out.append( "< " + 
					getDescriptor(4615) +
			" >");

			out.append("&nbsp;");

			InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(60015),
					getDescriptor(4614),
					newNamespaceEncoder());
			tag.setAttribute("valign", "center");
			// Same rule as the usher button: without a connected server the button is disabled and
			// a note is rendered next to it.
			if (_adminBean.getConnectedServer() != true)
			{
				tag.setAttribute("disabled", "true");
			}
			HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, _adminBean.getWebEvent(60015), true);
			updateStyleForButtons ( tag );
			tag.setCssClass("mstrButton");
			tag.render(out); 
			if (_adminBean.getConnectedServer() == false)
			{
				// Note shown next to the disabled button
				Tag spanTag = TagsFactory.getInstance().newSpanTag();
				spanTag.addTextChild("&nbsp;");
				spanTag.addTextChild(getDescriptor(4616));
				spanTag.render(out);
			}
		}

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	/**
	 * Builds the path from the "serverConfigFilesDefaultLocation" config parameter, the server
	 * name and ".token", then resolves it with getRealPath. For example, prefix "cfg/" and server
	 * "srv1" give "cfg/srv1.token". A "localhost" name, in any case, is first replaced by the
	 * request's server name, the same substitution showServerName makes, so the file checked
	 * belongs to the name displayed.
	 */
	private File getTrustRelationshipFile() 
	{
		String serverName = _adminBean.getServerName();

		if (serverName != null && serverName.equalsIgnoreCase("localhost")) // We were given "localhost" as the server name
		{
			serverName = AdminServersHelper.getRequestServerName(_adminBean.getAppContext()); // So we pick a valid server name
		}

		String strConfigPath = getAppContext().getConfigParameter("serverConfigFilesDefaultLocation")   + serverName + ".token";
		String strRealPath = getAppContext().getRealPath(strConfigPath);

		File file = new File(strRealPath);
		return file;
	} 

	/**
	 * With the "mobile-server" feature, only the trusted authentication provider row is rendered.
	 * Otherwise the rows are, in order: login mode table, override checkbox, project list, auto
	 * login, trusted providers and the security plug-in hook.
	 */
	private void showLoginProperties(MarkupOutput out)
	{
		final String METHOD_NAME = "showLoginProperties";

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}  

		// Mobile-specific change
		if (!isFeatureAvailable("mobile-server")) {
			showDefaultLoginMode(out);
			showOverrideProjectLoginMode(out);
			showProjectList(out);
			showAutoLogin(out);
		}
		showTrustedAuthProviders(out);
		// Mobile-specific change
		if (!isFeatureAvailable("mobile-server")) {
			showSecurityPlugin(out);
		}

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	private void showSortingProperties(MarkupOutput out)
	{
		// Repeats the caller's check; each sorting row method tests the flag yet again, so each
		// method can also be called on its own.
		if (_adminBean.getShowDefaultProperties())
		{
			showServerSorting(out);
			showProjectSorting(out);
		}       
	}


	/**
	 * Displays the project sorting options as a drop-down box.
	 *
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showProjectSorting(MarkupOutput out) {
		if (_adminBean.getShowDefaultProperties())
		{
			// The drop-down id is the save event's 60038 argument name. Options are keyed "1", "2"
			// and "3" with HTML-encoded descriptor labels. The stored "projectSorting" value, held
			// in the variable named error, preselects the matching key.
			String eventName = getSaveConnectEvent().getArgumentName(60038);

			String error = prefs.getValue("projectSorting");

			out.append("<TR>\n");
			String name = getDescriptor(4480);
			showConnectionPropertyName(out, name, null); 

			out.append("<TD ");
			out.append(cssPropertyValue);
			out.append(" >\n");


			// Use a dropdown box
			HashList options = new HashList();
			options.add("1", HTMLHelper.encode(getDescriptor(4897)));
			options.add("2", HTMLHelper.encode(getDescriptor(5788)));
			options.add("3", HTMLHelper.encode(getDescriptor(5789)));
			SelectTag projectListBox = getTagsFactory().newDropDownBoxTag();
			projectListBox.setId(eventName);
			projectListBox.addOptions(options, error);
			projectListBox.render(out);


			out.append("</TD>");
			out.append("</TR>");
		}
	}


	protected void showServerSorting(MarkupOutput out) 
	{
		if (_adminBean.getShowDefaultProperties())
		{
			// Same layout as showProjectSorting, but with argument 60035, preference
			// "serverSorting" and keys "1", "2" and "0". Keys "1" and "2" reuse the project
			// sorting labels, and the third option uses descriptor 5242.
			String eventName = getSaveConnectEvent().getArgumentName(60035);

			String error = prefs.getValue("serverSorting");

			out.append("<TR>\n");
			String name = getDescriptor(4481);
			showConnectionPropertyName(out, name, null); 

			out.append("<TD ");
			out.append(cssPropertyValue);
			out.append(" >\n");


			// Use a dropdown box
			HashList options = new HashList();
			options.add("1", HTMLHelper.encode(getDescriptor(4897)));
			options.add("2", HTMLHelper.encode(getDescriptor(5788)));
			options.add("0", HTMLHelper.encode(getDescriptor(5242)));
			SelectTag projectListBox = getTagsFactory().newDropDownBoxTag();
			projectListBox.setId(eventName);
			projectListBox.addOptions(options, error);
			projectListBox.render(out);

			out.append("</TD>");
			out.append("</TR>");
		}
	}

	/**
	 * Displays the server name as static text when getShowServerProperties
	 * returns true. A "localhost" name is replaced by the request's server name.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showServerName(MarkupOutput out)
	{
		final String METHOD_NAME = "showServerName";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		if (_adminBean.getShowServerProperties())
		{
			out.append("<TR>\n");
			String name = getDescriptor(36);
			// Passing null instead of a preference key here, unlike rows such as port, means no
			// preference is tied to the name cell.
			showConnectionPropertyName(out, name, null); 

			out.append("<TD ");
			out.append(cssPropertyValue);
			out.append(" >\n");


			String server = "";

			server = _adminBean.getServerName();

			if (server != null && server.equalsIgnoreCase("localhost")) // We were given "localhost" as the server name
			{
				server = AdminServersHelper.getRequestServerName(_adminBean.getAppContext()); // So we pick a valid server name to show it to the user
			}

			out.appendHtml(server);

			out.append("</TD>\n");
			out.append("</TR>\n");
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	/**
	 * Displays the server connected property.
	 * Looks up the current server in the admin servers list and shows
	 * whether it is connected or not. Shown only when
	 * getShowServerProperties returns true.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showConnected(MarkupOutput out)
	{
		final String METHOD_NAME = "showConnected";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		if (_adminBean.getShowServerProperties())
		{
			out.append("<TR>\n");
			String name = getDescriptor(776);
			showConnectionPropertyName(out, name, null); 

			out.append("<TD ");
			out.append(cssPropertyValue);
			out.append(" >\n");
			// The connected flag is carried as the string "TRUE" or "FALSE" and compared ignoring
			// case.
			String bConnected = "FALSE";

			// The admin servers list is keyed by server name. A missing entry and a disconnected
			// server both leave "FALSE", which writes descriptor 218; only a connected entry
			// writes descriptor 219.
			AdminServer adminServer = (AdminServer)_adminBean.getAdminServersList().get(_adminBean.getServerName());
			if (adminServer!=null && adminServer.getConnected())
			{
				bConnected = "TRUE";
			}

			if (bConnected.equalsIgnoreCase("TRUE"))
			{
				out.append(getDescriptor(219));
			}
			else
			{
				out.append(getDescriptor(218));
			}

			out.append("</TD>\n");

			out.append("</TR>\n");
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	/**
	 * Displays the connection mode for the server: automatic or manual.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showConnectMode(MarkupOutput out)
	{
		final String METHOD_NAME = "showConnectMode";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(757);
		showConnectionPropertyName(out, name, "connectmode"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");

		// Only "auto", in any case, preselects the auto radio; null or any other value preselects
		// manual. Both radios share the 60007 argument name, so the form posts a single value,
		// "auto" or "manual". Both labels switch descriptors when the "mobile-server" feature is
		// available.
		if (prefs.getValue("connectmode") != null && prefs.getValue("connectmode").equalsIgnoreCase("auto"))
		{
			InputTag buttonAutoConnectAs = HTMLHelper.newInputRadio(getSaveConnectEvent().getArgumentName(60007), "auto", true, newNamespaceEncoder());
			buttonAutoConnectAs.render(out);
			out.append(getDescriptor(isFeatureAvailable("mobile-server") ? 
							7872 : 
							771));

			out.append("<BR />");

			InputTag buttonManualConnectAs = HTMLHelper.newInputRadio(getSaveConnectEvent().getArgumentName(60007), "manual", false, newNamespaceEncoder());
			buttonManualConnectAs.render(out);
			out.append(getDescriptor(isFeatureAvailable("mobile-server") ? 
							7873 : 
							770));

		}
		else
		{
			InputTag buttonAutoConnectAs = HTMLHelper.newInputRadio(getSaveConnectEvent().getArgumentName(60007), "auto", false, newNamespaceEncoder());
			buttonAutoConnectAs.render(out);
			out.append(getDescriptor(isFeatureAvailable("mobile-server") ? 
							7872 : 
							771));

			out.append("<BR />");

			InputTag buttonManualConnectAs = HTMLHelper.newInputRadio(getSaveConnectEvent().getArgumentName(60007), "manual", true, newNamespaceEncoder());
			buttonManualConnectAs.render(out);
			out.append(getDescriptor(isFeatureAvailable("mobile-server") ? 
							7873 : 
							770));
		}

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	/**
	 * Displays the server port.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showPort(MarkupOutput out)
	{
		final String METHOD_NAME = "showPort";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(16);
		showConnectionPropertyName(out, name, "port"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");
		String port = "";
		// getPreference receives both the preference key and the form argument name, so the shown
		// value is tied to the same field the text input posts.
		port = getPreference("port", getSaveConnectEvent().getArgumentName(60002));

		// While the server is connected, the port is written as plain text and cannot be edited
		// here; an empty result from getPreference falls back to the raw "port" preference. While
		// disconnected, a text input named by argument 60002 holds the value.
		if (_adminBean.getConnectedServer())
		{
			if (port.length() == 0)
			{
				port = prefs.getValue("port");
			}
			out.append(port);
		}
		else
		{
			InputTag tbPortNumber = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60002),  
					port, "4", "5", newNamespaceEncoder());
			tbPortNumber.render(out);
		}
		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	/**
	 * Displays the initial number of connections requested in the security object 
	 * connection pools.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showInitialPool(MarkupOutput out)
	{
		final String METHOD_NAME = "showInitialPool";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(769);
		showConnectionPropertyName(out, name, "ini_pool"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");
		String initPool = "";
		// Same rule as showPort: read-only text with a fallback to the raw "ini_pool" preference
		// while connected, and an editable input under argument 60003 otherwise.
		initPool = getPreference("ini_pool", getSaveConnectEvent().getArgumentName(60003));

		if (_adminBean.getConnectedServer())
		{
			if (initPool.length() == 0)
			{
				initPool = prefs.getValue("ini_pool");
			}
			out.append(initPool);
		}
		else
		{
			InputTag tbInitialPool = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60003), 
					initPool, "4", "6", newNamespaceEncoder());
			tbInitialPool.render(out);
		}

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	/**
	 * Displays the maximum number of connections requested in the security 
	 * object connection pools.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showMaxPool(MarkupOutput out)
	{
		final String METHOD_NAME = "showMaxPool";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(761);
		showConnectionPropertyName(out, name, "max_pool"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");
		String maxPool = "";

		// Unlike port and initial pool, the maximum pool size is always an editable input,
		// whatever the connection state.
		maxPool = getPreference("max_pool", getSaveConnectEvent().getArgumentName(60004));   

		InputTag tbMaxPool = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60004), 
				maxPool, "4", "6", newNamespaceEncoder());
		tbMaxPool.render(out);

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	protected void showLoadBalance(MarkupOutput out)
	{
		final String METHOD_NAME = "showLoadBalance";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(59);
		showConnectionPropertyName(out, name, "load_balance_factor"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");

		String loadBalance = "";

		// Always editable as well, posted under argument 60008.
		loadBalance = getPreference("load_balance_factor", getSaveConnectEvent().getArgumentName(60008));   

		InputTag tbLoadBalance = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60008), 
				loadBalance, "4", "6", newNamespaceEncoder());
		tbLoadBalance.render(out);

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	/**
	 * Displays the state of the Keep Alive property: true or false.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showKeepAlive(MarkupOutput out)
	{
		final String METHOD_NAME = "showKeepAlive";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		// Mobile-specific string
		String name = getDescriptor(
						isFeatureAvailable("mobile-server") ? 
						7874 :
						2380);
		showConnectionPropertyName(out, name, "keep_alive"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");
		boolean bKeepAlive = false;

		// The checkbox is checked only when "keep_alive" equals "true" ignoring case; null or any
		// other text leaves it unchecked. When ticked, it posts "true" under argument 60011.
		if (prefs.getValue("keep_alive") != null)
		{
			if (prefs.getValue("keep_alive").equalsIgnoreCase("true"))
			{
				bKeepAlive = true;
			}
		}

		InputTag cbKeepAlive = HTMLHelper.newInputCheck(getSaveConnectEvent().getArgumentName(60011), 
				"true", bKeepAlive, newNamespaceEncoder());
		cbKeepAlive.render(out);

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, out); 
		}
	}

	/**
	 * Displays the server busy timeout in seconds.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showServerBusyTimeout(MarkupOutput out)
	{
		final String METHOD_NAME = "showServerBusyTimeout";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}      

		out.append("<TR>\n");
		String name = getDescriptor(914);
		showConnectionPropertyName(out, name, "serverBusyTimeOut"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");

		String timeout = "";

		// The value is rendered as a text input followed by the unit descriptor 98.
		// transformBody's path reaches this row only in default-properties view.
		timeout = getPreference("serverBusyTimeOut", getSaveConnectEvent().getArgumentName(60009));

		InputTag tbServerBusyTimeout = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60009), 
				timeout, "4", "10", newNamespaceEncoder());
		tbServerBusyTimeout.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(98));

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}


	/**
	 * Displays the server request timeout in seconds.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showServerRequestTimeout(MarkupOutput out)
	{
		final String METHOD_NAME = "showServerRequestTimeout";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		out.append("<TR>\n");
		String name = getDescriptor(973);
		showConnectionPropertyName(out, name, "requestTimeOut"); 

		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");

		String timeout = "";

		// Same layout as the busy timeout, stored under "requestTimeOut" and posted as argument
		// 60010.
		timeout = getPreference("requestTimeOut", getSaveConnectEvent().getArgumentName(60010));  

		InputTag tbServerRequestTimeOut = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60010), 
				timeout, "4", "10", newNamespaceEncoder());
		tbServerRequestTimeOut.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(98));

		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}

	}

	/**
	 * Displays the options for a pending cancel request: two radio buttons
	 * and a prompt checkbox.
	 * @param out a MarkupOutput object representing the content to be displayed
	 **/
	protected void showCancelPending(MarkupOutput out)
	{
		final String METHOD_NAME = "showCancelPending";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		// The fields use the literal names "CancelRequest" and "PromptUserForCancel" instead of
		// save-event arguments, and their initial state is fixed, not read from prefs. The "1"
		// radio and the prompt checkbox start selected, and the shared radio name makes the two
		// choices exclusive.
		out.append("<TR>\n");             
		out.append("<TD COLSPAN=2 ");
		out.append(cssPropertyName);
		out.append(" >\n");

		out.append(getDescriptor(261));
		out.append("<BR />\n");

		InputTag cbCancel = HTMLHelper.newInputRadio("CancelRequest","1", true, newNamespaceEncoder());
		cbCancel.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(219));
		InputTag cbContinue = HTMLHelper.newInputRadio("CancelRequest","0", false, newNamespaceEncoder());
		cbContinue.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(218));
		out.append("<BR />\n");

		InputTag cbPrompt = HTMLHelper.newInputCheck("PromptUserForCancel","1", true, newNamespaceEncoder());
		cbPrompt.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(881));
		out.append("</TD>\n");

		out.append("</TR>\n"); 

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}      
	}


	/**
	 * Displays the history list options for finished jobs: three radio
	 * buttons and a prompt checkbox.
	 * @param out a MarkupOutput object representing the content to be displayed
	 **/
	protected void showHistoryListFinishedJob(MarkupOutput out)
	{   
		final String METHOD_NAME = "showHistoryListFinishedJob";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);  
		}

		// Three radios share the literal name "RemoveJobs", with the "1" radio preselected, and
		// the "PromptUserForHistory" checkbox starts checked. The labels come from descriptors
		// 219, 218 and 222, and nothing is read from prefs.
		out.append("<TR>\n");             
		out.append("<TD COLSPAN=2 ");
		out.append(cssPropertyName);
		out.append(" >\n");

		out.append(getDescriptor(5833));
		out.append("<BR />\n");


		InputTag cbCleanupEach = HTMLHelper.newInputRadio("RemoveJobs","1", true, newNamespaceEncoder());  
		cbCleanupEach.render(out);
		out.append("&nbsp;");
		out.append(getDescriptor(219));

		InputTag cbCleanupMore = HTMLHelper.newInputRadio("RemoveJobs","0", false, newNamespaceEncoder());  
		cbCleanupMore.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(218));

		InputTag cbCleanupNever = HTMLHelper.newInputRadio("RemoveJobs","0", false, newNamespaceEncoder());  
		cbCleanupNever.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(222));
		out.append("<BR />\n");

		InputTag cbPrompt = HTMLHelper.newInputCheck("PromptUserForHistory","1", true, newNamespaceEncoder());
		cbPrompt.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(881));
		out.append("</TD>\n");

		out.append("</TR>\n");             

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME); 
		}
	}

	protected void showDefaultLoginMode(MarkupOutput out)
	{
		final String METHOD_NAME = "showDefaultLoginMode";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}

		if (_adminBean.getShowDefaultProperties())
		{
			out.append("<TR>\n");
			out.append("<TD COLSPAN=2 ");
			out.append(cssPropertyName);
			out.append(" >\n");

			// A table nested in one full-width cell: a header row with descriptor 255 and two
			// property headers, then one row per login mode, each with an "enabled" checkbox and a
			// "default" radio.
			out.append("<TABLE CELLPADDING=\"1\" CELLSPACING=\"0\" ");
			out.append(cssLoginTable);
			out.append(" >");

			out.append("<TR>\n"); // Table header
			out.append("<TD ");
			out.append(cssLoginTableHeading);
			out.append(" >\n");
			out.append(getDescriptor(255));
			out.append("</TD>\n");

			showConnectionPropertyName(out, getDescriptor(260),"enabledloginmode", cssLoginTableHeading,cssInvalidLoginTableHeading);
			showConnectionPropertyName(out, getDescriptor(959),"defaultloginmode", cssLoginTableHeading,cssInvalidLoginTableHeading);

			out.append("</TR>\n");

			String dispEnabledLoginMode = "";
			String dispEnabledWebLoginMode = "";
			String dispDefaultLoginMode = "";
			String dispDefaultWebLoginMode = "";
			String delimit = "~";       

			// After a failed save, the table is rebuilt from the submitted request so the user's
			// input is shown again rather than the stored preferences.
			if(_adminBean.hasValidationErrors())
			{
				int intValue = 0;
				int count = _adminBean.getAppContext().getRequestKeys().
						getValueCount(getSaveConnectEvent().getArgumentName(60012));
				// Each checkbox and its hidden twin share one argument name, so the request can
				// hold several values. ORing them rebuilds the bit mask, and the hidden "0" values
				// add nothing. For example, ticking modes 1 and 16 posts values such as 1, 0, 16,
				// 0, which combine to 17.
				for(int i=0; i < count; i++){
					int temp = HTTPHelper.fixInt(_adminBean.getAppContext().getRequestKeys().
							getValue(getSaveConnectEvent().getArgumentName(60012),i),0);
					intValue |= temp;        	
				}
				dispEnabledLoginMode = String.valueOf(intValue);

				intValue = 0;
				count = _adminBean.getAppContext().getRequestKeys().
						getValueCount(getSaveConnectEvent().getArgumentName(60047));
				// The same rebuild for the web login mask, whose argument 60047 is used only by
				// the Facebook row.
				for(int i=0; i < count; i++){
					int temp = HTTPHelper.fixInt(_adminBean.getAppContext().getRequestKeys().
							getValue(getSaveConnectEvent().getArgumentName(60047),i),0);
					intValue |= temp;        	
				}
				dispEnabledWebLoginMode = String.valueOf(intValue);        


				// The default mode value is "webMode~mode" or just "mode"
				String tempStr  = _adminBean.getAppContext().getRequestKeys().
						getValue(getSaveConnectEvent().getArgumentName(60013));
				// Radio values are "0~mode" from renderAuthMode and "1~0" from the Facebook row.
				// Splitting "0~16" gives web mode "0" and mode "16". A value without "~" counts as
				// the mode alone, and any other part count leaves both strings empty, which parse
				// to 0 below.
				String[] defaultModes = tempStr.split(delimit);
				if(defaultModes.length == 1){
					dispDefaultLoginMode = defaultModes[0];
				}else if(defaultModes.length == 2){
					dispDefaultWebLoginMode = defaultModes[0];
					dispDefaultLoginMode = defaultModes[1];
				}         
			}else{
				// Without validation errors, the four stored preferences supply the values
				// directly.
				dispEnabledLoginMode = prefs.getValue("enabledloginmode");

				dispEnabledWebLoginMode = prefs.getValue("enabledwebloginmode");
				dispDefaultLoginMode = prefs.getValue("defaultloginmode");
				dispDefaultWebLoginMode = prefs.getValue("defaultwebloginmode");

			}

			// Each string is parsed by fixInt with 0 passed as the fallback value, so the masks
			// and defaults below are always ints.
			int enabledLoginModes = HTTPHelper.fixInt(dispEnabledLoginMode,0);
			int enabledWebLoginModes = HTTPHelper.fixInt(dispEnabledWebLoginMode,0);
			int defaultLoginModes = HTTPHelper.fixInt(dispDefaultLoginMode,0);
			int defaultWebLoginModes = HTTPHelper.fixInt(dispDefaultWebLoginMode,0);

			// if we are running in a SSO, we expect the only login mode will be Trusted
			if (isSSOLogin()) {
				defaultLoginModes = 64; 
				enabledLoginModes = 64; 

			}

			// All mode rows post their checkboxes under 60012 and their radios under 60013. The
			// Facebook radio shares 60013 too, so the form holds one default choice across the
			// whole table.
			String enabledLoginModeString = getSaveConnectEvent().getArgumentName(60012);
			String enabledWebLoginModeString = getSaveConnectEvent().getArgumentName(60047);
			String defaultLoginModeString = getSaveConnectEvent().getArgumentName(60013);
			int cssCounter = 0;

			// The rows are rendered in a fixed display order, 1, 16, 32, 8, 2, 128, 64 and 256,
			// and each value is a single bit of the enabled mask.
			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 1, getDescriptor(274));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 16, getDescriptor(1947));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 32, getDescriptor(1948));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 8, getDescriptor(278));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 2, getDescriptor(298));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 128, getDescriptor(5595));

			// Trusted authentication request
			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 64, getDescriptor(4611));

			renderAuthMode(out, delimit, enabledLoginModes, defaultLoginModes, enabledLoginModeString, defaultLoginModeString, 256, getDescriptor(16213));

            // Facebook login row, only when enabled in the system defaults
            Preferences prefsSys = null;
            // The Facebook row appears only when the system default "enableFacebookLogin" is
            // exactly "1" (equalsIgnoreCase makes no difference for a digit). If loading the
            // system preferences throws, the exception is dropped, prefsSys stays null and the row
            // is left out.
            Preferences prefsProj = null;
            try{
                prefsSys = PreferencesMgr.getInstance().getSysDefaultPreferences();
            }catch(PreferencesException e){
            }
            
            String fbLogin = (prefsSys != null) ? prefsSys.getValue("enableFacebookLogin") : null;
            if(fbLogin!=null && fbLogin.equalsIgnoreCase("1")){

			    out.append("<TR>\n"); 
                    
			    // The header is highlighted when the stored default login mode is invalid and the
			    // web default equals 1, mirroring the rule renderAuthMode applies to the other
			    // modes.
			    if (!_adminBean.isValidPreference("defaultloginmode") && (1 == defaultWebLoginModes)) {
		            showInvalidLoginHeader(out, "Facebook Authentication");
			    }
			    else {
                    showLoginHeader(out,  "Facebook Authentication");
			    }

              //noAuth checkbox
			  out.append("<TD ");
		      out.append(cssLoginTableValueCell);
		      out.append(" >\n");
			  int v = 1;                
			  // This checkbox tests bit 1 of the web mask and posts under the web argument. Its
			  // hidden "0" twin keeps the argument in the request even when the box is unticked.
			  InputTag cb_noAuth_1 = HTMLHelper.newInputCheck(enabledWebLoginModeString, String.valueOf(v), (enabledWebLoginModes & v) != 0, newNamespaceEncoder());
			  cb_noAuth_1.render(out);
			  cb_noAuth_1 = HTMLHelper.newInputHidden(enabledWebLoginModeString, String.valueOf(0), newNamespaceEncoder());
			  cb_noAuth_1.render(out);
			  out.append("</TD>\n");
                  
			  //noAuth radio
			  out.append("<TD ");
			  out.append(cssLoginTableValueCell);
			  out.append(" >\n");              
			  // Its value "1~0" splits into web mode 1 and mode 0, and it is checked when the
			  // stored web default is 1.
			  InputTag rb_noAuth_1 = HTMLHelper.newInputRadio(defaultLoginModeString, String.valueOf(v)+delimit+String.valueOf(0), (1 == defaultWebLoginModes), newNamespaceEncoder());                
			  rb_noAuth_1.render(out);
			  out.append("</TD>\n");               

			  out.append("</TR>\n");

            }    

			out.append("</TABLE>");
			out.append("</TD>\n");
			out.append("</TR>\n");
		}
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	private boolean isSSOLogin() {
		// The SSO state is read from the session manager on every call; one render of the login
		// section asks several times.
		return _adminBean.getAppContext().getAppSessionManager().isSSOLoging();
	}

	private void renderAuthMode(MarkupOutput out, String delimit,  int enabledLoginModes, int defaultLoginModes, String enabledLoginModeString, String defaultLoginModeString, int modeId, String modeDesc){
		out.append("<TR>\n"); 

		// The header cell uses the highlighted class only when the "defaultloginmode" preference
		// failed validation and this row's mode is the current default, so the error marks just
		// the chosen row.
		if (!_adminBean.isValidPreference("defaultloginmode") && (modeId == defaultLoginModes)) {
			showInvalidLoginHeader(out, modeDesc);
		}
		else {
			showLoginHeader(out, modeDesc);
		}

		out.append("<TD ");
		out.append(cssLoginTableValueCell);
		// Only the cell for mode 64 gets the id "trusted"; every other value cell has no id.
		if(modeId == 64) {
			out.append(" id=\"trusted\">\n");
		}else{
			out.append(" >\n");
		}

		String modeIdText = String.valueOf(modeId); 
		// The checkbox is checked when this row's bit is set in the mask; for example, mask 17
		// ticks rows 1 and 16 but not 32. Its value is the bit itself, which lets
		// showDefaultLoginMode OR the posted values back into a mask.
		InputTag cb_noAuth_1 = HTMLHelper.newInputCheck(enabledLoginModeString, modeIdText, (enabledLoginModes & modeId) != 0, newNamespaceEncoder());
		disableIfSSO(cb_noAuth_1);
		cb_noAuth_1.render(out);
		// The hidden "0" under the same name puts the argument in the request even when no box is
		// ticked. Under SSO both inputs are disabled, and browsers do not submit disabled fields.
		cb_noAuth_1 = HTMLHelper.newInputHidden(enabledLoginModeString, String.valueOf(0), newNamespaceEncoder());
		disableIfSSO(cb_noAuth_1);
		cb_noAuth_1.render(out);
		out.append("</TD>\n");

		out.append("<TD ");
		out.append(cssLoginTableValueCell);
		out.append(" >\n");
		// The radio value is "0~modeId", and it is checked only when the default equals modeId
		// exactly, not by a bit test: a default of 16 checks only the 16 row.
		InputTag rb_noAuth_1 = HTMLHelper.newInputRadio(defaultLoginModeString, String.valueOf(0)+delimit+modeIdText, (modeId == defaultLoginModes), newNamespaceEncoder());                
		rb_noAuth_1.render(out);
		out.append("</TD>\n");

		out.append("</TR>\n");	
	}

	/**
	 * Shared by the login rows: under SSO the given tag gets disabled="true", so the browser
	 * neither lets it be changed nor posts it.
	 */
	private void disableIfSSO(Tag tag) {
		if (isSSOLogin()) {
			tag.setAttribute("disabled", "true");
		}
	}

	/**
	 * Under SSO the override checkbox is checked and disabled. Otherwise parseBoolean reads the
	 * stored value, which is true only for "true" in any case; null or other text leaves it
	 * unchecked. When ticked it posts "true" under argument 60042.
	 */
	private void showOverrideProjectLoginMode(MarkupOutput out) {
		boolean isChecked = false;
		out.append("<TR>\n");
		showConnectionPropertyName(out, getDescriptor(6041), "overrideProjectLoginModes");
		out.append("<TD ");
		out.append(cssPropertyValue);
		out.append(" >\n");
		// if we are running in a SSO, we expect the value will be true;
		if (isSSOLogin()) {
			isChecked = true;
		} else {
		    String overrideLoginModes = prefs.getValue("overrideProjectLoginModes");   
		    if (overrideLoginModes != null) {
			  isChecked = Boolean.parseBoolean(overrideLoginModes);
		    }
		}
		InputTag overrideLoginModeCheckbox = HTMLHelper.newInputCheck(getSaveConnectEvent().getArgumentName(60042), 
				"true", isChecked, newNamespaceEncoder());
		disableIfSSO(overrideLoginModeCheckbox);
		overrideLoginModeCheckbox.render(out);
		out.append("</TD>\n");
		out.append("</TR>\n");
	}

	/**
	 * Displays the user's starting point when opening RalreRix Web.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */
	protected void showProjectList(MarkupOutput out)
	{
		final String METHOD_NAME = "showProjectList";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}

		if (_adminBean.getShowDefaultProperties())
		{
			String eventName = getSaveConnectEvent().getArgumentName(60015);

			// Under SSO the stored "loginFirst" value is ignored: "1" is preselected and option
			// "0" is left out below, so the list offers a single choice.
			String sProjectList = isSSOLogin() ? "1" : prefs.getValue("loginFirst");

			out.append("<TR>\n");
			out.append("<TD  ");
			out.append(cssPropertyName);
			out.append(" >\n");
			out.append(getDescriptor(1125));
			out.append("</TD>");

			out.append("<TD  ");
			out.append(cssPropertyName);
			out.append(" >\n");

			HashList options = new HashList();
			if(!isSSOLogin()){
				options.add("0", HTMLHelper.encode(getDescriptor(1126)));
			}
			options.add("1", HTMLHelper.encode(getDescriptor(1127)));
			SelectTag projectListBox = getTagsFactory().newDropDownBoxTag();
			projectListBox.setId(eventName);
			projectListBox.addOptions(options, sProjectList);
			projectListBox.render(out);

			out.append("</TD>");
			out.append("</TR>");
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, out);
		}    
	}

	/**
	 * Display those Security Authentication providers that are trusted.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */   
	protected void showTrustedAuthProviders(MarkupOutput out)
	{
		final String METHOD_NAME = "showTrustedAuthProviders";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}

		if (_adminBean.getShowDefaultProperties())
		{
			String eventName = getSaveConnectEvent().getArgumentName(60036);
			String sProjectList = prefs.getValue("trustedAuthProvider");

			out.append("<TR>\n");
			out.append("<TD  ");
			out.append(cssPropertyName);
			out.append(" >\n");
			out.append(getDescriptor(4624));
			out.append("</TD>");

			out.append("<TD  ");
			out.append(cssPropertyName);
			out.append(" >\n");
			out.append("<TABLE><TR><TD>");
			HashList options = new HashList();

			// Outside SSO, options are keyed 2, 1, 6 and 3, plus 4 unless the "mobile-server"
			// feature is available, and the stored "trustedAuthProvider" value preselects one of
			// them. Under SSO the stored value is replaced: a single option 7 is offered and
			// selected.
			if (!isSSOLogin()) {
				options.add(String.valueOf(2) , HTMLHelper.encode(getDescriptor(12433)));
				options.add(String.valueOf(1) , HTMLHelper.encode(getDescriptor(12434)));
				options.add(String.valueOf(6) , HTMLHelper.encode(getDescriptor(12275)));
				options.add(String.valueOf(3) , HTMLHelper.encode(getDescriptor(7628)));
				
				if(!isFeatureAvailable("mobile-server")) {                    
				    options.add(String.valueOf(4) , HTMLHelper.encode(getDescriptor(12435)));
				}
			} else { 
				sProjectList = String.valueOf(7);
				options.add(String.valueOf(7) , HTMLHelper.encode(getDescriptor(14872)));
			}
			SelectTag projectListBox = getTagsFactory().newDropDownBoxTag();
			projectListBox.setId(eventName);
			projectListBox.addOptions(options, sProjectList);
			projectListBox.render(out);

			out.append("</TD><TD valign=\"center\">");
			// Set tool tip as description of which property it's used for
			Tag contextTag = TagsFactory.getInstance().newSpanTag();
			contextTag.addTextChild(getDescriptor(
							isFeatureAvailable("mobile-server") ? 
							7876 :
							4619), true);
			contextTag.render(out);
			out.append("</TD></TR></TABLE>");

			out.append("</TD>");
			out.append("</TR>");
		}

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, out);
		}    
	}

	/**
	 * Display the check box for Auto Login property
	 * @param out a MarkupOutput object representing the content to be displayed
	 */   
	protected void showAutoLogin(MarkupOutput out) {
		final String METHOD_NAME = "showAutoLogin";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}


		if (_adminBean.getShowDefaultProperties())
		{
			out.append("<TR>\n");
			showConnectionPropertyName(out, getDescriptor(4393),"showLoginPageAfterLogout");

			out.append("<TD ");
			out.append(cssPropertyValue);
			out.append(" >\n");

			// Under SSO the stored "showLoginPageAfterLogout" value is not read, and the checkbox
			// is rendered unchecked and disabled. Otherwise it is checked only for "true" in any
			// case.
			boolean isChecked = false;
			// if we are running in a SSO, we don't need to show the login page after logout.
			if (!isSSOLogin()) {
				if (prefs.getValue("showLoginPageAfterLogout") != null) {
					if (prefs.getValue("showLoginPageAfterLogout").equalsIgnoreCase("true")) {
						isChecked = true;
					}
				}
			}

			InputTag cbDialog = HTMLHelper.newInputCheck(getSaveConnectEvent().getArgumentName(60032), 
					"true", isChecked , newNamespaceEncoder());
			disableIfSSO(cbDialog);
			cbDialog.render(out);

			out.append("</TD>\n");
			out.append("</TR>\n");
		}
	}

	/**
	 * Hook for the security plug-in property; renders nothing.
	 * @param out a MarkupOutput object representing the content to be displayed
	 */   
	protected void showSecurityPlugin(MarkupOutput out)
	{   
	}

	protected void showDefaultLanguage(MarkupOutput out)
	{
		final String METHOD_NAME = "showDefaultLanguage";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}

		// Writes a "Language" select with a single "DEFAULT" option and an unticked "unicode"
		// checkbox; no preference value is read to preselect either.
		out.append("<TR>\n");
		out.append("<TD COLSPAN=2 ");
		out.append(cssPropertyName);
		out.append(" >\n");

		out.append(getDescriptor(1341));
		out.append("&nbsp;");
		out.append("<SELECT NAME=\"Language\" />\n");
		out.append("<OPTION VALUE=\"DEFAULT\">Default</OPTION>\n");
		out.append("</SELECT>\n");
		out.append("<BR />");

		InputTag cb_unicode = HTMLHelper.newInputCheck("unicode", "unicode", false, newNamespaceEncoder());
		cb_unicode.render(out);

		out.append("&nbsp;");
		out.append(getDescriptor(2229));
		out.append("</TD>\n");

		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}    
	}

	protected void showDefaultDateTime(MarkupOutput out)
	{
		final String METHOD_NAME = "showDefaultDateTime";

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
		}

		// Writes a "number_date" select with a single "DEFAULT" option; no preference value is
		// read.
		out.append("<TR>\n");
		out.append("<TD COLSPAN=2 ");
		out.append(cssPropertyName);
		out.append(" >\n");

		out.append(getDescriptor(2444));
		out.append("&nbsp;");

		out.append("<SELECT NAME=\"number_date\" />\n");
		out.append("<OPTION VALUE=\"DEFAULT\">Default</OPTION>\n");
		out.append("</SELECT>\n");
		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}    
	}

	/**
	 * Shows the heading for an individual checkbox and radio buttons.
	 * @param out a MarkupOutput object representing the content to be displayed
	 * @param sHeader the friendly header name
	 */   
	private void showLoginHeader(MarkupOutput out, String sHeader)
	{
		final String METHOD_NAME = "showLoginHeader";

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, sHeader});
		}

		// renderAuthMode and the Facebook row choose between this method and
		// showInvalidLoginHeader; the two differ only in the class attribute of the name cell.
		out.append("<TD ");
		out.append(cssLoginTableNameCell);
		out.append(" >\n");
		out.append(sHeader);
		out.append("</TD>\n");

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}      
	}

	/**
	 * Shows the headings for an invalid individual checkbox and radio buttons.
	 * @param out a MarkupOutput object representing the content to be displayed
	 * @param sHeading the heading name to display
	 */   
	private void showInvalidLoginHeader(MarkupOutput out, String sHeading)
	{
		final String METHOD_NAME = "showInvalidLoginHeader";

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, sHeading});
		}

		// Uses cssInvalidLoginTableNameCell, which adds the highlight class to the normal
		// name-cell class.
		out.append("<TD ");
		out.append(cssInvalidLoginTableNameCell);
		out.append(" >\n");
		out.append(sHeading);
		out.append("</TD>\n");

		if (Log.logger.isLoggable(Level.FINEST))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}      
	}

	public void initializeCss()
	{ 
		final String METHOD_NAME = "initializeCss";

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME);  
		}

		// Parent CSS fields such as cssPropertyValue are set by the super call; this method then
		// adds the login-table attributes. The leading space in each value lets it follow "<TD" or
		// "<TABLE" directly.
		super.initializeCss();

		cssLoginTable = " CLASS=\"mstrAdminPropertiesLogin\" ";
		cssLoginTableHeading = " CLASS=\"mstrAdminPropertiesHeader\" ";
		cssInvalidLoginTableHeading = " CLASS=\"mstrAdminPropertiesHeader  mstrStandardHighlighted\" ";
		cssLoginTableNameCell = " CLASS=\"mstrAdminPropertiesName\" ";
		cssInvalidLoginTableNameCell = " CLASS=\"mstrAdminPropertiesName  mstrStandardHighlighted\" ";
		cssLoginTableValueCell = " CLASS=\"mstrAdminPropertiesValue\" ";

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);  
		}
	}


	public void initializeImages()
	{
		final String METHOD_NAME = "initializeImages";

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, METHOD_NAME);  
		}
		// After the parent's images are set up, the check-image path is formed by plain
		// concatenation, so it depends on the folder string returned for "Image" ending with its
		// own separator.
		super.initializeImages();
		String resourcePath = getResourcesFolder("Image");
		_imgCheck = resourcePath + checkImage;

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);  
		}
	}
}
