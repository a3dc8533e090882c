package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Enumeration;
import java.util.Locale;

/**
 * This transform is used to render the connected servers in the Admin.
 * The servers are rendered as a table by renderServerList().
 */
public class ConnectedServersTransform
extends AbstractAdminTransform	
implements LayoutTransform {
	
	/**
	 * Builds a connected servers transform which can be used to list
	 * servers known by the admin default server to some degree of 
	 * specificity, generally including their properties information.
	 */
	public ConnectedServersTransform(){
		
		/*
		 * To indicate which columns should be visible in the transform:
		 * Level flags are deprecated in favor of layout.xml transform definitions.
		 */
		
		connectedLevelFlag = addFormalParameter(FP_CONNECTED_LEVEL_FLAG, 2,
				(CONN_COLUMN_CLUSTER
				| CONN_COLUMN_NAME
				| CONN_COLUMN_CONNMODE
				| CONN_COLUMN_LOADED
				| CONN_COLUMN_MAXPOOL
				| CONN_COLUMN_ACTION
				| CONN_COLUMN_PROPERTIES)	,
				"Specifies what information is displayed for each Connected Server.");
		
		// The level flag is still read in initializeTransform and displayColumn. It is only marked
		// deprecated for users who configure the transform.
		setDeprecated(connectedLevelFlag,
						"Usage of level flags have been deprecated in favor of the layout-definition files. "+
						"To change the elements visible for this transform modify the corresponding layout.xml");
		
		imgIconHomeRed = addFormalParameter(FP_ICON_HOME_IMAGE,
				1,
				"Home.gif",
				"Name of the image used to indicate the home icon.");
		setAnnotation(imgIconHomeRed,FormalParameterAnnotation.USABLE);
		setAnnotation(cssFile,FormalParameterAnnotation.USABLE);
	}
	
	protected AdminBean getAdminBean()
	{
		if (Log.logger.isLoggable(Level.FINEST)) {
	    	Log.logger.logp(Level.FINEST, CLASS_NAME, "getAdminBean", "Property value", this._adminBean);
	    }

		return this._adminBean;
	}

	/**
	 * Returns a description of this transform.
	 * 
	 * @return Description of this transform.
	 */
	public String getDescription(){
		String result = "This transform is used to render the connected servers in the Admin.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", result);
	    }

		return result;
	}

	/**
	 * Initialize this transform for the given bean.
	 * 
	 * @param target Bean to which this transform is applied.
	 */
	public void initializeTransform(Transformable target ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", target);
		}

		super.initializeTransform(target);

		initializeDoubleByte();

		// The parameter value must be an Integer; any other type throws ClassCastException here.
		// Note that displayColumn passes the FormalParameter itself to checkLevel, not this int.
		_connectedLevelFlag  = ((Integer) connectedLevelFlag .getValue()).intValue();
		// The target bean will be an administration bean.
		_adminBean = (AdminBean)target;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * Fill in all the css variables with the necessary css elements.
	 *  
	 */
	public void initializeCss() {
		super.initializeCss();
		
		this.cssTable = "mstrListView";
		this.cssHeader =  "mstrAdminProperties-header";
		this.cssHeading = "mstrTitle";
		this.cssNoServers =  "mstrStandardHighlighted";
		this.cssServerName =  "mstrAdminServerName";
		this.cssOtherDetails =  "mstrAdminProperties-otherDetails";
		this.cssSubmitButton = "mstrButton";
		this.cssHR =  "mstrAdminPropertiesHR";
	}

	/**
	 * Initialize the location of the images required by this transform.
	 */
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}

		super.initializeImages();

		String resourceFolder = getResourcesFolder("Image");
		// The image name from the formal parameter is appended straight onto the Image resources
		// folder. By default this gives that folder followed by "Home.gif".
		this._imgIconHomeRed = resourceFolder + imgIconHomeRed.getValue();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}

	/**
	 * Transform this transform based on the request being successful.
	 * 
	 * @param out The buffer where the HTML of this transform is placed.
	 */
	public void transformForRequestSuccessful(MarkupOutput out){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
		}

		// A layout definition, when one is rendered, replaces all of the legacy output below.
		if ( !renderLayout(out)) {
			if (isClusterListEmpty()) {
				// As there are no servers add just some simple descriptive text.
				renderConnectedServersTitle(out);

				// Add a small amount of space after the title.
				Tag T = getTagsFactory().newTag("br");
				T.render(out);

				renderEmptyList(out);
			}
			else {
				// The home link is left out when the mobile-server feature is on.
				if(!isFeatureAvailable("mobile-server")) {
					renderHomeLink(out);
					// Add a small amount of space after the home link.
					Tag T = getTagsFactory().newTag("p");
					T.render(out);
				}

				renderConnectedServersTitle(out);

				// Add a small amount of space after the title.
				Tag T = getTagsFactory().newTag("br");
				T.render(out);

				// There are servers so render them out.
				renderServerList(out);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

    /**
	 * Generates the HTML to display the following:
     * Icon to indicate the home icon.
     * @param out A MarkupOutput to which HTML is generated
	 */
	public void renderHomeLink(MarkupOutput out){
		// Get Home event.
		WebEvent HomeEvent =getOpenHomeEvent();
		// With no home event available, nothing is rendered, not even the spacing.
		if (HomeEvent != null){
			
			Tag tspan = getTagsFactory().newTag("span");
			tspan.setCssClass("mstrAdminReturnToHome");
			
			tspan.addTextChild(getDescriptor(633));
			tspan.addTextChild("&nbsp;");
	        
			AnchorTag HomeLinkIcon = generateAnchorForWeb(HomeEvent);
			Tag span = getTagsFactory().newSpanTag();
			span.setAttribute("title", getDescriptor(1));
			span.setCssClass("mstrIcon-tb");
			span.setId("tbHome");
			HomeLinkIcon.addChild(span);
			tspan.addChild(HomeLinkIcon);
			
			// A raw non-breaking space is placed between the icon link and the label link.
			tspan.getContent().append("&nbsp;");
			
			// A second anchor is built for the text label because a tag instance is added to only
			// one parent here. The icon and the label are therefore separate links to the same
			// event.
			HomeLinkIcon = generateAnchorForWeb(HomeEvent);
			Tag label = getTagsFactory().newTag("span");
			label.setCssClass("mstrHighlighted");
			label.addTextChild("RalreRix Web ");
			label.addTextChild(getDescriptor(1));
			HomeLinkIcon.addChild(label);
			tspan.addChild(HomeLinkIcon);
			
			tspan.render(out);	
		}
	}

    /**
	 * Generates the HTML to display the following:
     * Title of the list. For example, connected servers.
     * 
     * @param out A MarkupOutput to which HTML is generated
     */
    public void renderConnectedServersTitle(MarkupOutput out) {
		Tag title = getTagsFactory().newSpanTag();
		title.setCssClass(this.cssHeading);
		title.getContent().append(getDescriptor(755));
		title.render(out);
	}

    /**
	 * Generates the HTML to display the following:
     * Message to indicate to user that there are no connected servers.
     * 
     * @param out A MarkupOutput to which HTML is generated
     */
	public void renderEmptyList(MarkupOutput out) {
		Tag noServersTitle = getTagsFactory().newSpanTag();
		noServersTitle.setCssClass(this.cssNoServers);
		noServersTitle.getContent().append(getDescriptor(779));

		noServersTitle.render(out);
	}

    /**
	 * Generates the HTML to display the following:
     * Link which will take user to configure servers page where
	 * they can add a server.
     * 
     * @param out A MarkupOutput to which HTML is generated
     */
    public void renderConfigureServersLink(MarkupOutput out) {
		
		Tag span = getTagsFactory().newSpanTag();
		String linkMessage = getDescriptor(3262);
		String stringFormat = getDescriptor(8189);

		MarkupOutput anchorHtml = WebBeanFactory.getInstance().newMarkupOutput();
		AnchorTag link = this.generateAnchorForWebAdmin(null);
		link.addTextChild(linkMessage);
		// Rendering into a separate MarkupOutput keeps the link out of the span until the format
		// string has been filled.
		link.render(anchorHtml);
		
		// The "##" placeholder in the format is replaced by the link.
		span.addTextChild(StringUtils.replaceString(stringFormat, "##", anchorHtml.getCopyAsString()));
		span.render(out);
    }

	/**
	 * Generate the HTML for a list of servers. The table displays all the servers 
	 * known to the admin server as well as all the relevant information about the 
	 * given server.
	 * 
	 * @param out The buffer where the HTML of this transform is added.
	 */
	public void renderServerList( MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "renderServerList", out);
		}

		TableTag table =
			getTagsFactory().newTableTag();
		table.setCssClass(this.cssTable);

		// Generate the headers for the different columns.
		generateHeaders(table);

		// Generate the rows for the table which contain the server data.
		generateRows(table);

		// render the table to the page.
		table.render(out);

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "renderServerList");
		}
	}

    /**
	 * Generates the HTML to display the following:
     * Headers for each column of the table. The columns
	 * will vary depending on the level flags.
     * 
     * @param table The table to generate the header for.
     */
	protected void generateHeaders(TableTag table) {
		RowTag currentRow = table.addRow();
		
		// Build the header for clustering.
        if ( displayColumn(CONN_COLUMN_CLUSTER) ) {
        	generateHeader(currentRow, getDescriptor(756));
        }

        // Build the header for server name.
		if ( displayColumn(CONN_COLUMN_NAME) ) {
			generateHeader(currentRow, getDescriptor(36));
        }

		// Build the header for auto connect.
		if ( displayColumn(CONN_COLUMN_CONNMODE) ) {
			generateHeader(currentRow, getDescriptor(757));
        }

		// Build the header for load balancing.
        if ( displayColumn(CONN_COLUMN_LOADED) ) {
			generateHeader(currentRow, getDescriptor(758));
        }

		// Build the header for busy connections.
		if ( displayColumn(CONN_COLUMN_BUSY) ) {
			generateHeader(currentRow, getDescriptor(759));
        }

		// Build the header for free connections.
        if ( displayColumn(CONN_COLUMN_FREE) ) {
			generateHeader(currentRow, getDescriptor(760));
        }

		// Build the header for connection pool size.
        if ( displayColumn(CONN_COLUMN_MAXPOOL) ) {
            generateHeader(currentRow, getDescriptor(761));
        }

		// Build the header for disconnect server.
        if ( displayColumn(CONN_COLUMN_ACTION) ) {
			generateHeader(currentRow, getDescriptor(762));
        }

		// Build the header for modify properties.
        if ( displayColumn(CONN_COLUMN_PROPERTIES) ) {
            generateHeader(currentRow, getDescriptor(434));
        }
	}
	
	/**
	 * Generates the given text in a header tag and adds it to the given
	 * row.
	 * 
	 * @param currentRow	Row to add header to.
	 * @param headerText Text for header.
	 */	
	protected void generateHeader(RowTag currentRow, String headerText) {
		Tag header = (Tag) currentRow.addCell();
		header.getContent().append(headerText);
	}

	/**
	 * Generates the HTML to display the following:
	 * Actions and information about server.
	 * 
	 * @param table The table to generate the rows for.
	 */
	protected void generateRows(TableTag table) {
		try {
			Enumeration clusters = _adminBean.getClusters();
			int rowNum = 0;
			while (clusters.hasMoreElements()) {
				WebCluster cluster = (WebCluster)clusters.nextElement();
				// getClusterNodes returns null for a null cluster. The hasMoreElements call below
				// therefore needs every entry in getClusters to be non-null.
				Enumeration clusterNodes = getClusterNodes(cluster);
				while (clusterNodes.hasMoreElements()) {
					WebClusterNode clusterNode = (WebClusterNode)clusterNodes.nextElement();

					// Create a row for the current cluster node.
					RowTag row = table.addRow();

					// Only every second row gets the band class: rowNum is tested before it is
					// incremented, so rows 0, 2, 4 stay plain and rows 1, 3, 5 are banded. Row
					// numbering runs across all clusters rather than restarting per cluster.
					if ((rowNum++ % 2) != 0) {
						row.setCssClass("band");
					}

					// Render the cluster id.
					if ( displayColumn(CONN_COLUMN_CLUSTER) ) {
						// The cluster cell is added only on the first node's row and spans as many
						// rows as the cluster has nodes. Later nodes of the same cluster add no
						// cell here, so their remaining cells shift left under the spanning cell.
						// Adding a cell for every node would push each later row one column too
						// far.
						if (isFirstClusterNode(cluster,clusterNode)) {
							CellTag cell = row.addCell();
							// For a cluster of three nodes this sets rowspan "3" on the first row.
							// That row and the next two then share this one cluster cell.
							cell.setRowSpan(String.valueOf(getClusterSize(cluster)));
							cell.setCssClass("listTableView-otherDetails");
							renderClusterIndex(cell.getContent(), cluster);
						}
					}

						// Render server name if necessary for given cluster level.
						if (displayColumn(CONN_COLUMN_NAME)){
							CellTag cell = row.addCell();
							cell.setCssClass("mstrAdminServerName");
							renderServerName(cell.getContent(), clusterNode);
						}

						// Render auto/manual connect modes if necessary for given level.
						if (displayColumn(CONN_COLUMN_CONNMODE)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderServerConnectionMode(cell.getContent(), clusterNode);
						}

						// Render load on server if necessary for given level.
						if (displayColumn(CONN_COLUMN_LOADED)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							this.renderServerLoad(cell.getContent(), clusterNode);
						}

						// Render busy connections if necessary for given level.
						if (displayColumn(CONN_COLUMN_BUSY)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderServerBusyConnections(cell.getContent(), clusterNode);
						}

						// Render free connections if necessary for given cluster level.
						if (displayColumn(CONN_COLUMN_FREE)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderServerFreeConnections(cell.getContent(), clusterNode);
						}

						// Render connection pool size if necessary for given level.
						if (displayColumn(CONN_COLUMN_MAXPOOL)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderServerConnectionPoolSize(cell.getContent(), clusterNode);
						}

						// Render disconnect server if necessary for given level.
						if (displayColumn(CONN_COLUMN_ACTION)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderDisconnectServer(cell.getContent(), clusterNode);
						}

						// Render modify server properties if necessary for given level.
						if (displayColumn(CONN_COLUMN_PROPERTIES)){
							CellTag cell = row.addCell();
							cell.setCssClass("listTableView-otherDetails");
							renderModifyServerProperties(cell.getContent(), clusterNode);
						}
				}
			}
		}
		catch (WebObjectsException e) {
			RowTag row = table.addRow();
			CellTag cell = row.addCell();
			displayError(cell.getContent(), CLASS_NAME, "generateRows", e );
		}
	}

	public Enumeration getClusterNodes(WebCluster cluster)
	{
		if (cluster == null) {
			return null;
		}
		return cluster.elements();
	}

	/**
	 * Renders cluster icon with appropriate rollover link.
	 * 
	 * @param out
	 * @param cluster
	 */
	public void renderIcon(MarkupOutput out, WebCluster cluster) {
		// An empty or null cluster renders nothing at all, not even the icon div.
		if (cluster == null || cluster.size() == 0) {
			return;
		}
        
        try {
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("clusterImage");
			
			// Generate Rollover.
			WebEvent event = getOpenServerAdmin(cluster.get(0));
			if (event != null){
				AnchorTag link = generateAnchorForServerAdmin(event);
				link.addChild(div);
				link.render(out);
			}
			else{
				div.render(out);
			}
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderIcon", "EXCEPTION", e);
			displayError(out, CLASS_NAME, "renderIcon", e );
		}
	}

	/**
	 * Renders cluster name with appropriate rollover link.
	 * 
	 * @param out
	 * @param cluster
	 */
	public void renderClusterName(MarkupOutput out, WebCluster cluster) {
		if (cluster == null || cluster.size() == 0) {
			return;
		}
		
		try {
			// Link the name to the server administration page if that event is available.
			WebEvent event = getOpenServerAdmin(cluster.get(0));
			if (event != null){
				AnchorTag link = generateAnchorForServerAdmin(event);
				link.getContent().append(getClusterName(cluster));
				link.render(out);
			}
			else {
				out.append(getClusterName(cluster));
			}
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderClusterName", "EXCEPTION", e);
			displayError(out, CLASS_NAME, "renderClusterName", e );
		}
	}

    /**
	 * Generates the HTML to display the following:
     * Number of the cluster.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param cluster The cluster being rendered.
     */
	public void renderClusterIndex(MarkupOutput out, WebCluster cluster) {
		out.append(String.valueOf(getClusterIndex(cluster)));
	}
	
	/**
	 * Generates the HTML to display the following:
     * Server name of the server being rendered, with a warning icon
     * if the server's major version is older than the client's.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerName(MarkupOutput out, WebClusterNode clusterNode) {
		WebIServerSession session = 
			WebObjectsFactory.getInstance().getIServerSession();
		session.setServerName(getServerName(clusterNode));
		session.setServerPort(clusterNode.getPort());
		String tooltip = null;

		try {
			// This opens a fresh session built from the node name and port, so rendering each name
			// costs a round trip to that server. When the version query fails, tooltip stays null
			// and the plain name is printed.
			String uaVersion = session.getServerVersion();
			String cdbVersion = session.getClientVersion();
			// The warning appears only when the client's major version is greater than the
			// server's. A positive result from compareMajorServerVersion means the first argument
			// is newer.
			if (StringUtils.compareMajorServerVersion(cdbVersion, uaVersion) > 0) {
				tooltip = this.getDescriptor(16157);
			}
		} catch (WebObjectsException e) {	
			// Without version information no warning is shown.
		}

		if (tooltip != null) {
			Tag span = TagsFactory.getInstance().newDivTag();
			
			ImageTag warning = TagsFactory.getInstance().newImageTag();
			// The icon path is built from the Style resources folder, not the Image folder that
			// initializeImages uses.
			warning.setSrc(this.getAppContext().getResourcesFolder("Style") + "/mstr/images/msgWarning.gif");
			warning.setWidth("13px");
			warning.setHeight("13px");
			warning.setAttribute("style", "padding-right: 5px;");
			warning.setAlt(tooltip);
			warning.setAttribute("align", "top");

			span.addChild(warning);
			span.setAttribute("style", "display: inline-flex;");
			span.addTextChild(getServerName(clusterNode));

			span.render(out);
		} else {
			out.append(getServerName(clusterNode));
		}
	}

	/**
	 * Generates the HTML to display the following:
     * Connection mode of the server, auto connect or manual connect.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerConnectionMode(MarkupOutput out, WebClusterNode clusterNode) {
		if (isAutoConnect(clusterNode)) {
			String desc = null;
			// The mobile-server feature switches the wording of both modes to different
			// descriptors.
			if(isFeatureAvailable("mobile-server")) {
				desc = getDescriptor(7872);
			} else {
				desc = getDescriptor(771);
			}
			out.append(desc);
		}
		else {
			String desc = null;
			if(isFeatureAvailable("mobile-server")) {
				desc = getDescriptor(7873);
			} else {
				desc = getDescriptor(770);
			}
			out.append(desc);
		}
	}

	/**
	 * Gets the current load for the given cluster node.
	 * 
	 * @param out A MarkupOutput to which HTML is generated
	 * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerLoad(MarkupOutput out, WebClusterNode clusterNode) {
		out.append(String.valueOf(getServerLoad(clusterNode)));
	}

	/**
	 * Gets the busy connection count for the given cluster node.
	 * 
	 * @param out A MarkupOutput to which HTML is generated
	 * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerBusyConnections(MarkupOutput out, WebClusterNode clusterNode) {
		out.append(String.valueOf(getServerBusyConnections(clusterNode)));
	}

	/**
	 * Gets the free connection count for the given cluster node.
	 * 
	 * @param out A MarkupOutput to which HTML is generated
	 * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerFreeConnections(MarkupOutput out, WebClusterNode clusterNode) {
		out.append(String.valueOf(getServerFreeConnections(clusterNode)));
	}

	/**
	 * Gets the pool size for the given cluster node.
	 * 
	 * @param out A MarkupOutput to which HTML is generated
	 * @param clusterNode The cluster node being rendered.
	 */
	public void renderServerConnectionPoolSize(MarkupOutput out, WebClusterNode clusterNode) {
		out.append(String.valueOf(getServerPoolSize(clusterNode)));
	}

	/**
	 * Generates the HTML to display the following:
     * Renders a form with a submit button and hidden inputs to
	 * disconnect the server.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param clusterNode The cluster node being rendered.
	 */
	public void renderDisconnectServer(MarkupOutput out, WebClusterNode clusterNode) {
		// First get the disconnect event for use in rendering the form.
		WebEvent disconnectEvent = getDisconnectServerEvent(clusterNode);
		
		// Check if disconnect event is available before we render anything.
		if (disconnectEvent != null){
			// Each row gets its own form, so a disconnect submits only this node's event.
			Tag form = getEventManager().generateForm();

			InputTag input = HTMLHelper.newInputSubmit(String.valueOf(disconnectEvent.getID()),
													getDescriptor(765),
													newNamespaceEncoder());
			input.setCssClass("mstrButton");

			this.updateStyleForButtons(input);
			
			form.addChild(input);
			// Generate the hidden fields for the disconnect event.
			HTMLHelper.generateHiddenInputsForEvent(form.getContent(),
					newHiddenInputBuilder(), 0, disconnectEvent);
			
			form.render(out);
		}
		else{
			// When there is no event, a filler is written so that the column still holds content.
			out.append(emptyCell());
		}
	}

    /**
	 * Generates the HTML to display the following:
     * Renders a link with an icon to modify the properties
	 * of the server.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param clusterNode The cluster node being rendered.
	 */
	public void renderModifyServerProperties(MarkupOutput out, WebClusterNode clusterNode) {
		// Get the modify server properties page.
		WebEvent modifyPropertiesEvent = getModifyServerProperties(clusterNode);
		
		// Check if modify properties event is available before we render anything.
		if (modifyPropertiesEvent != null){
			AnchorTag link = generateAnchor(modifyPropertiesEvent);
			link.setAttribute("title", getDescriptor(767));
			link.setAttribute("alt", getDescriptor(767));

			Tag img = getTagsFactory().newSpanTag();
			img.setId("tbModify");
			img.setCssClass("mstrIcon-tb");
			link.addChild(img);

			link.render(out);
		}
		else{
			// When there is no event, a filler is written so that the column still holds content.
			out.append(emptyCell());
		}
	}
	
    /**
	 * Generates the HTML to display the following:
     * Renders links to Server Administration page for the specified
	 * server.
     * 
     * @param out A MarkupOutput to which HTML is generated
     * @param clusterNode The cluster node being rendered.
     */
	public void renderServerAdminLink(MarkupOutput out, WebClusterNode clusterNode) {
		WebEvent serverAdminEvent = getOpenServerAdmin(clusterNode);
		
		if (serverAdminEvent != null){
			
			AnchorTag adminLinkIcon = generateAnchorForServerAdmin(serverAdminEvent);
			
			Tag span = getTagsFactory().newSpanTag();
			span.setId("tbServerAdmin");
			span.setAttribute("title", getDescriptor(4442));
			span.setCssClass("mstrIcon-tb");
			adminLinkIcon.addChild(span);
			adminLinkIcon.render(out);
		}
		else{
			out.append(emptyCell());
		}
	}
	
	/**
	 * Determines if the cluster list is empty.
	 * 
	 * @return True if the cluster list is empty, false otherwise.
	 */
	public boolean isClusterListEmpty(){
		boolean empty = true;
		try {
			Enumeration clusters = _adminBean.getClusters();
			// A null enumeration also counts as empty. If getClusters throws, the list is reported
			// as empty, so the caller renders the "no servers" message instead of the table.
			empty = clusters == null || !clusters.hasMoreElements();
		}
		catch (WebObjectsException wex){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isClusterListEmpty", "EXCEPTION", wex);
		}

		return empty;
	}

	/**
	 * Determines if there is a cluster after the current cluster.
	 * 
	 * @param cluster The current cluster.
	 * @return True if there is a server/cluster after the current one.
	 */
	public boolean hasNextCluster(WebCluster cluster){
		if (cluster == null) {
			return false;
		}

		return true;
	}

	/**
	 * Determines if there is a server after the current one.
	 * 
	 * @param server Server to pass to renderServerName()
	 * @return True if there is a server/cluster after the current one.
	 */
	public boolean hasNextServer(WebClusterNode server){
		if (server == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the ServerName for the given cluster node.
	 */
	public String getServerName( WebClusterNode clusterNode) {
		// The name is upper-cased with Locale.ENGLISH, so the result does not depend on the
		// default locale; under some locales, such as Turkish, "i" would upper-case differently.
		// This same form is sent as the argument of the disconnect and modify events.
		return clusterNode.getNodeName().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Determines if the load-balancing mode is set to auto.
	 * 
	 * @return true if the load-balancing mode is auto
	 */
	public boolean isAutoConnect( WebClusterNode server) {
		// The comparison ignores case. Any value other than "auto", including empty, counts as
		// manual connect.
		return "auto".equalsIgnoreCase(getConnectMode(server));
	}
	
	/**
	 * Returns the number of free connections for the given cluster node.
	 */
	public int getServerFreeConnections( WebClusterNode server) {
		return server.getFreeConnections();
	}

	/**
	 * Returns the number of busy connections for the given cluster node.
	 */
	public int getServerBusyConnections( WebClusterNode server) {
		return server.getBusyConnections();
	}

	/**
	 * Returns the pool size for the given cluster node.
	 */
	public int getServerPoolSize( WebClusterNode server) {
		return server.getConnectionPoolSize();
	}

	/**
	 * Returns the load setting for the given server.
	 */
	public int getServerLoad( WebClusterNode server) {
		return server.getLoad();
	}

	/**
	 * Checks to see if this node is the first node of the given cluster.
	 */
	public boolean isFirstClusterNode( WebCluster cluster, WebClusterNode clusterNode) {
		try {
			// This is a reference comparison, not equals(). It relies on elements() and get(0)
			// returning the same node instance. If get fails, the node is treated as not first,
			// and that cluster gets no cluster cell at all.
			return clusterNode == cluster.get(0);
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isFirstClusterNode", "EXCEPTION", e);
		}
		return false;
	}

	/**
	 * Get the formatted server name for the given list of cluster nodes. The
	 * server cluster name will be rendered in the form: node1/node2/node3
	 * 
	 * @return String representing server name of this cluster.
	 */
	public String getClusterName( WebCluster server ) {
		if (server == null || server.size() == 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		Enumeration clusterEnum = server.elements();
		while (clusterEnum.hasMoreElements()) {
			WebClusterNode clusterNode = (WebClusterNode) clusterEnum.nextElement();
			buffer.append(clusterNode.getNodeName());
			// A separator is appended only while more nodes remain, so three nodes A, B, C give
			// "A/B/C" with no trailing slash. A null or empty cluster gives "".
			if (clusterEnum.hasMoreElements()) {
				buffer.append("/");
			}
		}
		return buffer.toString();
	}

	/**
	 * Gets the css class for each cluster.
	 * 
	 * @param cluster
	 * @return String of css class name.
	 */
	public String getClusterCSS(WebCluster cluster) {
		String css = "";

		// Clusters with an even index get the band class.
		if ((getClusterIndex(cluster) % 2) == 0) {
			css = "band";
		}
		
		return css;
	}
	
	/**
	 * Returns the current index of the given cluster in the set of all
	 * clusters that are configured for this server.
	 * 
	 * @param cluster
	 */
	public int getClusterIndex(WebCluster cluster) {
		int iIndex = 1;
		try {
			Enumeration clusters = _adminBean.getClusters();
			// The index is 1-based and compares by reference. The first cluster gives 1 and the
			// third gives 3. If the cluster is not in the list, the loop runs out and returns the
			// cluster count plus one. On a WebObjectsException the count stops where it is, which
			// is 1 if getClusters itself failed.
			while (clusters.hasMoreElements() && cluster != clusters.nextElement()) {
				iIndex++;
			}
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getClusterIndex", "EXCEPTION", e);
		}
		return iIndex;
	}

    /**
     * Returns the number of server nodes in the cluster.
     * 
     * @param cluster
     * @return int The number of cluster nodes.
     */
	public int getClusterSize(WebCluster cluster) {
	    if (cluster == null) {
	        return 0;
	    }
	    return cluster.size();
	}

    /**
     * Determines if this information should be added to 
     * the server list output.
     * 
     * @param columnNumberIn The level value to determine.
     */
	private boolean displayColumn(int columnNumberIn) {
		// Each CONN_COLUMN_* value is a single bit. The default level ORs 1|2|4|8|64|128|256,
		// which is 463, so the busy and free columns are hidden unless a level that sets 16 or 32
		// is configured.
		return this.checkLevel(columnNumberIn, this.connectedLevelFlag);
	}
    
	/**
	 * Returns the system default connect mode preference for the given node.
	 * 
	 */
	public String getConnectMode( WebClusterNode clusterNode) {
		String connectMode = "";

		try {
			// Preferences are looked up by the upper-cased node name, the same key form
			// getServerName produces. If the lookup fails, an empty mode is returned, which
			// isAutoConnect treats as manual.
			connectMode = PreferencesMgr.getInstance().getSysDefaultPreferences(clusterNode.getNodeName().toUpperCase(Locale.ENGLISH)).getValue("connectmode");
		}
		catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getConnectMode", "(" + e.getErrorCode() + ") Error getting system default preferences for " + clusterNode.getNodeName() + ": " + e.getMessage(), e);
		}

		return connectMode;	 		 		
	}
	
	/**
	 * Get the event that corresponds to opening the home page.
	 * 
	 * @return Event corresponding to opening the home page.
	 */
	public WebEvent getOpenHomeEvent() {
		return this.getAdminBean().getWebEvent(3001);
	}
	
	/**
	 * Returns an event to open the server administration page.
	 * 
	 * @param clusterNode the node whose server administration page is opened
	 * @return  the Event to open the server administration page.
	 */
	public WebEvent getOpenServerAdmin(WebClusterNode clusterNode){
		WebEvent retval = this.getAdminBean().getWebEvent(3060);

		// Without a node, the event is returned with no server argument set.
		if (retval != null && clusterNode != null) {
			retval.setArgumentValue(3021, clusterNode.getNodeName());
		}
		return retval;
	}

	public WebEvent getDisconnectServerEvent(WebClusterNode server){
		WebEvent retVal = this._adminBean.getWebEvent(60002);

		if (retVal != null) {
			// The event argument carries the upper-cased server name from getServerName. A null
			// server would throw here when getNodeName is called.
			retVal.setArgumentValue(60001, this.getServerName(server));
		}

		return retVal;
	}
	
	public WebEvent getModifyServerProperties(WebClusterNode server){
		WebEvent retVal = this._adminBean.getWebEvent(60007);

		if (retVal != null) {
			retVal.setArgumentValue(60001, this.getServerName(server));
		}

		return retVal;
	}

	/**
	 * Used to generate anchors for all transforms that rollover to servlet face.
	 * 
	 * @param event event that the anchor will link to.
	 * @return AnchorTag with target base value to allow proper rollover.
	 */
	public AnchorTag generateAnchorForWeb(WebEvent event){
		AnchorTag link = generateAnchor(event);
		
		// The target base comes from the application configuration. Without an app context the
		// anchor keeps the default target base that generateAnchor produced.
		if (link != null && this.getAppContext() != null) {
			// This makes sure we are generating correct 
			// target base for Web related anchors
			final String strWebServlet = this.getAppContext().getConfigParameter(
				"webServletDeploymentName");
			link.getParameterBuilder().setTargetBase(strWebServlet);
		}

		return link;
	}

	/**
	 * Used to generate anchors for all transforms that rollover to servlet face.
	 * 
	 * @param event event that the anchor will link to.
	 * @return AnchorTag with target base value to allow proper rollover.
	 */
	public AnchorTag generateAnchorForServerAdmin(WebEvent event){
		AnchorTag link = generateAnchor(event);
		
		if (link != null && this.getAppContext() != null) {
			// Server administration links are directed to a servlet deployment that is configured
			// separately from the Web and Admin deployments.
			final String strWebServlet = this.getAppContext().getConfigParameter(
				"serverAdminServletDeploymentName");

			link.getParameterBuilder().setTargetBase(strWebServlet);
		}

		return link;
	}

	/**
	 * Used to generate anchors for all transforms that rollover to servlet face.
	 * 
	 * @param event event that the anchor will link to.
	 * @return AnchorTag with target base value to allow proper rollover.
	 */
	public AnchorTag generateAnchorForWebAdmin(WebEvent event){
		AnchorTag link = generateAnchor(event);

		if (link != null) {	
			// Clear the onclick attribute.
			link.setAttribute("onclick", "");

			if (this.getAppContext() != null) {
				// This makes sure we are generating correct          
				// target base for Web Administration related anchors
				final String strWebServlet = this.getAppContext().getConfigParameter(
					"adminServletDeploymentName");  

				link.getParameterBuilder().setTargetBase(strWebServlet);
			}
		}

		return link;
	}

	/**
	 * Pointer to in-memory transform representation. This will be a
	 * admin bean.
	 */
	private AdminBean _adminBean;

	/**
	 * CSS class to apply to the table.
	 */
	protected String cssTable = "";

	/**
	 * CSS class to apply to the header of the table.
	 */
	protected String cssHeader = "";

	/**
	 * CSS class to apply to the heading of the transform.
	 */
	protected String cssHeading = "";

	/**
	 * CSS class to apply to the message indicated there are no servers.
	 */
	protected String cssNoServers = "";

	/**
	 * CSS class to apply to the server name.
	 */
	protected String cssServerName = "";

	/**
	 * CSS class to apply to the other detail items of the table.
	 */
	protected String cssOtherDetails = "";

	/**
	 * CSS class to apply to the submit button.
	 */
	protected String cssSubmitButton = "";

	/**
	 * CSS class to apply to the HR element.
	 */
	protected String cssHR = "";

	/**
	 * Class name used for logging.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.ConnectedServersTransform";

	/**
	 * Bit used to indicate that the cluster id column should be rendered.
	 */
	static public final int CONN_COLUMN_CLUSTER = 1;

	/**
	 * Bit used to indicate that the server name column should be rendered.
	 */
	static public final int CONN_COLUMN_NAME = 2;

	/**
	 * Bit used to indicate that the Auto connect mode column should be rendered.
	 */
	static public final int CONN_COLUMN_CONNMODE = 4;

	/**
	 * Bit used to indicate that the load balancing column should be rendered.
	 */
	static public final int CONN_COLUMN_LOADED = 8;

	/**
	 * Bit used to indicate that the busy connections column should be rendered.
	 */
	static public final int CONN_COLUMN_BUSY = 16;

	/**
	 * Bit used to indicate that the free connections column
	 * should be rendered.
	 */
	static public final int CONN_COLUMN_FREE = 32;

	/**
	 * Bit used to indicate that the connection pool size should be rendered.
	 */
	static public final int CONN_COLUMN_MAXPOOL = 64;

	/**
	 * Bit used to indicate that the disconnect server action should be rendered.
	 */
	static public final int CONN_COLUMN_ACTION = 128;

	/**
	 * Bit used to indicate that the modify server properties action should be rendered.
	 */
	static public final int CONN_COLUMN_PROPERTIES = 256;

	/**
	 * Bits used to indicate that all columns should be rendered.
	 */
	static public final int CONN_COLUMN_ALL = 4095;
 
	public FormalParameter connectedLevelFlag;

	protected int _connectedLevelFlag;
	/**
	 * The name of the FormalParameter holding the value for the
	 * level flag for the transform.
	 */
	public static final String FP_CONNECTED_LEVEL_FLAG = "connectedLevelFlag";

	/* FormalParameter for the image used to indicate the home icon. */
	public FormalParameter imgIconHomeRed;
	protected String _imgIconHomeRed = "";
	
	/* Name of FormalParameter for the image used to indicate the home icon. */
	public static final String FP_ICON_HOME_IMAGE = "imgIconHomeRed";
}
