package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ProjectsBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The transform is used to show the list of projects available to the user for logging in.
 * It supports sorting the list and configuring which project information is displayed.
 */
public class ProjectsTransform extends AbstractAppTransform implements LayoutTransform {

  /** Constants to be used in the formal parameter FP_DISPLAY_FLAG */
  public static final int DISPLAY_IMAGE = 0x01;
  public static final int DISPLAY_NAME = 0x02;
  public static final int DISPLAY_DESCRIPTION = 0x04;
  public static final int DISPLAY_SERVER_NAME = 0x08;
  public static final int DISPLAY_ALL = -1;

  /** Constants to be used in the formal parameter FP_SORT_ORDER */
  public static final int SORT_ASCENDING = 0;
  public static final int SORT_DESCENDING = 1;

  /** Constants to be used in the formal parameter FP_SORT_KEY */
  public static final int SORT_KEY_DEFAULT = 0;
  public static final int SORT_KEY_PROJECT_NAME = 1;
  public static final int SORT_KEY_PROJECT_DESCRIPTION = 2;
  public static final int SORT_KEY_ISERVER_NAME = 3;

  /*
   * Formal Parameters.
   */

  public static final String FP_SORT_ORDER = "sortOrder";
  /**
   * Formal Parameter used for sorting.  Use SORT_ASCENDING or SORT_DESCENDING.
   */
  public FormalParameter sortOrder;

  public static final String FP_SORT_KEY = "sortKey";
  /**
   * Formal Parameter used for sorting.  Use SORT_KEY_DEFAULT, SORT_KEY_PROJECT_NAME, SORT_KEY_PROJECT_DESCRIPTION, or SORT_KEY_ISERVER_NAME.
   */
  public FormalParameter sortKey;

  public static final String FP_USE_STYLE_SORTING = "useStyleSorting";
  /**
   * Formal Parameter used for sorting.  Set to true to use the style's sortOrder and sortKey; set to false to use
   * the sorting configured in the preferences.
   */
  public FormalParameter useStyleSorting;

  /*
   * Deprecated - The transform does not do image management anymore
   */
  /** Constant to be used with the deprecated formal parameters to obtain the path to project images */  @Deprecated
  public static final String FP_IMAGE_PROJECT = "imageProject";
  /** Formal parameter that indicates the image to be displayed next to each project */
  @Deprecated
  public FormalParameter imageProject = addFormalParameter(FP_IMAGE_PROJECT, 1, "project.gif", "Indicates the image to be displayed next to each project.");

  public static final String FP_DISPLAY_FLAG = "displayFlag";
  /** Constant to obtain the formal parameter used to configure what type of information to display about the project. */
  public FormalParameter displayFlag;

  public static final String FP_NUMBER_OF_COLUMNS = "numColumns";
  /** Constant to obtain the formal parameter used to configure the number of project listings across the screen */
  public FormalParameter numColumns;

  /*
   * Deprecated - The transform does not do image management anymore
   */
  /** Constant to be used with the deprecated formal parameters to obtain the project image width */  @Deprecated
  public static final String FP_IMAGE_PROJECT_WIDTH = "imageProjectWidth";
  /** Constant to be used with the deprecated formal parameters to obtain the project image height */  @Deprecated
  public static final String FP_IMAGE_PROJECT_HEIGHT = "imageProjectHeight";
  /** Formal parameter with the value of the image width */
  @Deprecated
  public FormalParameter imageProjectWidth;
  /** Formal parameter with the value of the image height */
  @Deprecated
  public FormalParameter imageProjectHeight;

  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.ProjectsTransform";

  private ProjectsBean _projectsBean;
  private ArrayList _projectsList;

  /**
   * Constructor that defines all of the general formal parameters supported by this transform.
   */
  public ProjectsTransform() {
    // Parameter types: 1 = string, 2 = integer, 4 = boolean

    setAnnotation(imageProject, FormalParameterAnnotation.IGNORED); // deprecated
    imageProjectWidth = addFormalParameter(FP_IMAGE_PROJECT_WIDTH, 2, 50, "Indicates the width of the image to be displayed next to each project.");
    setAnnotation(imageProjectWidth, FormalParameterAnnotation.IGNORED); // deprecated
    sortOrder = addFormalParameter(FP_SORT_ORDER, 2, SORT_ASCENDING, "Indicates the order to be used for sorting the project list before rendering it to users.");
    setAnnotation(sortOrder, FormalParameterAnnotation.USABLE);
    sortKey = addFormalParameter(FP_SORT_KEY, 2, SORT_KEY_DEFAULT, "Indicates the key to be used for sorting the project list before rendering it to users.");
    setAnnotation(sortKey, FormalParameterAnnotation.USABLE);
    imageProjectHeight = addFormalParameter(FP_IMAGE_PROJECT_HEIGHT, 2, 50, "Indicates the height of the image to be displayed next to each project.");
    setAnnotation(imageProjectHeight, FormalParameterAnnotation.IGNORED); // deprecated
    displayFlag = addFormalParameter(FP_DISPLAY_FLAG, 2, DISPLAY_ALL, "Indicates the flag that indicates which information should be displayed about the project.");
    setAnnotation(displayFlag, FormalParameterAnnotation.USABLE);
    numColumns = addFormalParameter(FP_NUMBER_OF_COLUMNS, 2, 2, "Indicates the number of columns to use on the table that will hold each one of the projects to render.");
    setAnnotation(numColumns, FormalParameterAnnotation.USABLE);
    useStyleSorting = addFormalParameter(FP_USE_STYLE_SORTING, 4, Boolean.TRUE, "Indicates the sorting settings to use for listing projects.");
    setAnnotation(useStyleSorting, FormalParameterAnnotation.USABLE);

    // Not used by the transform
    setAnnotation(extraInput, FormalParameterAnnotation.NOT_USED);
  }

  @Override
  public void initializeTransform(Transformable bean) {
    super.initializeTransform(bean);

    _projectsBean = (ProjectsBean)bean;
  }

  @Override
  public Class getSupportedBeanType() {
    Class value = ProjectsBean.class;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", value);
    }

    return value;
  }

  public String getDescription() {
    String value = "This transform is used to show the list of projects available to the user for logging in";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", value);
    }

    return value;
  }

  /**
   * Renders the project icon. It also provisions the title of the icon for
   * accessibility. The icon is not an actionable element and it will not be part of the tab order.
   *
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderProjectImage(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectImage", new Object[] {output, info});
    }

    if (info != null) {

      Tag spanTag = getTagsFactory().newSpanTag();
      spanTag.setCssClass("mstrIcon");

      WebIServerSession sessionForImages = createSession(info);
      spanTag.setId("mstrIconProject");
      spanTag.setAttribute("title", HTTPHelper.getProjectAlias(sessionForImages));

      spanTag.render(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectImage");
  }

  /**
   * Returns the path of the project image within the style resources folder.
   */
  protected String getProjectImageSrc() {
    return getResourcesFolder("Style") + "mstr/images/project.gif";
  }

  /**
   * @deprecated replaced by renderProjectImage(MarkupOutput, ProjectInformation).
   */
  @Deprecated
  public void renderProjectImage(MarkupOutput output, ProjectInformation info, WebEvent webEvent) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectImage", new Object[] {output, info, webEvent});
    }

    if (info != null) {
      // Output format 4 is treated as XML, and in that case the icon is rendered without a
      // surrounding anchor.
      int format = _projectsBean.getOutputFormat(); //get the output format option
      boolean isXML = (format == 4);

      Tag aTag = null;
      MarkupOutput mo = output;
      if (!isXML) {
        aTag = generateAnchor(webEvent);
        mo = aTag.getContent();
      }

      Tag spanTag = getTagsFactory().newSpanTag();
      spanTag.setCssClass("mstrIcon");

      WebIServerSession sessionForImages = createSession(info);
      String id = "mstrIconProject";
      String title = HTTPHelper.getProjectAlias(sessionForImages);
      spanTag.setId(id);
      spanTag.setAttribute("title", title);

      spanTag.render(mo);

      if (!isXML  && aTag != null) {
        //Set title on <a> tag as well
        aTag.setAttribute("title", title);
        aTag.render(output);
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectImage");
  }

  /**
   * Renders the project name with the configured URL from the bean
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderProjectName(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectName", new Object[] {output, info});
    }
    if (info != null) {
      renderProjectName(output, info, getOpenProjectEvent(info));
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectName");
  }

  /**
   * Renders the project name as an anchor for the given event.
   */
  public void renderProjectName(MarkupOutput output, ProjectInformation info, WebEvent webEvent) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectName", new Object[] {output, info, webEvent});
    }

    if (info != null) {
      String title = HTTPHelper.getProjectAlias(createSession(info));

      Tag aTag = generateAnchor(webEvent);
      aTag.addTextChild(title, true);

      aTag.render(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectName");
  }

  /**
   * Renders the project name in a span, without an anchor.
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderProjectNameWithoutAnchor(MarkupOutput output, ProjectInformation info) {
    if (info != null) {
      // The returned event is not used here.
      getOpenProjectEvent(info);
      String title = HTTPHelper.getProjectAlias(info.getServerName(), info.getPortNumber(), info.getProjectDetails().getProjectName());

      Tag sTag = getTagsFactory().newSpanTag();
      sTag.addTextChild(title);
      sTag.render(output);
    }
  }

  /**
   * Renders the anchor without the content for adding content on the tiled view
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderAnchorTag(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderAnchorTag", new Object[] {output, info});
    }

    if (info != null) {
      Tag aTag = generateAnchor(getOpenProjectEvent(info));
      aTag.setCssClass("mstrLargeIconViewItemLink");
      aTag.render(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectName");
  }

  /**
   * It will determine if there is another project to load.
   * @param info Contains the next project information
   * @return True if there is another project to load
   */
  public boolean hasNextProject(ProjectInformation info) {
    return (info != null);
  }

  /**
   * Creates a session pointing to the project's server, port, project and metadata locale.
   */
  private WebIServerSession createSession(ProjectInformation info) {
    WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
    session.setServerName(info.getServerName());
    session.setServerPort(info.getPortNumber());
    session.setProjectName(info.getProjectDetails().getProjectName());
    session.setMetadataLocale(info.getLocale());

    return session;
  }

  /**
   * Renders the server alias contained in the project information.
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderServerAlias(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderServerAlias", new Object[] {output, info});
    }

    if (info != null) {
      String serverName = info.getServerName();
      String alias = info.getServerAlias();

      // Falls back to the server name when the alias is null or empty.
      if ((alias == null) || (alias.length() == 0)) {
        alias = serverName;
      }

      // Render the label
      Tag labelTag = getTagsFactory().newTag("label");
      labelTag.addTextChild(getDescriptor(36));
      labelTag.render(output);

      // Render the alias
      Tag spanTag = getTagsFactory().newTag("span");
      spanTag.addTextChild(alias, true);
      spanTag.render(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderServerAlias");
  }

  /**
   * Determines if a given project information object has a project description available. The description
   * has to contain at least one character so we can consider it to be valid.
   * @param info Contains the project description.
   * @return True if the project description length is greater than 0.
   */
  public boolean isProjectDescriptionAvailable(ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "isProjectDescriptionAvailable", info);
    }

    Boolean ret = null;
    // getProjectDescription may return null, so a null description makes length() throw here.
    ret = (getProjectDescription(info).length() > 0) ? Boolean.TRUE : Boolean.FALSE;

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "isProjectDescriptionAvailable", ret);

    return ret;
  }

  /**
   * We will try to get the description if we can from the project object in the session. if we can't get it,
   * we will get whatever we take from the project details.
   * @param info The project information
   * @return The project description
   */
  private String getProjectDescription(ProjectInformation info) {
    String ret = null;

    // Prefers the description from a live project on a session with the project's metadata locale,
    // and falls back to the stored project details when no project is available.
    WebIServerSession session = createSession(info);
    WebProjectInstance project = HTTPHelper.getProject(session);
    if (project != null) {
      // we can try to get the description of the project,
      // with the proper metadata locale

      ret = project.getProjectDescription();
    }
    else {
      ret = info.getProjectDetails().getProjectDescription();
    }

    return ret;
  }

  /**
   * Renders the description contained the project information.
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderProjectDescription(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectDescription", new Object[] {output, info});
    }

    if (info != null) {
      String description = getProjectDescription(info);

      if (description != null) {
        // When allowHTMLOnProjectDesc is not at its default "1", the description is emitted as
        // markup; otherwise it goes through append.
        if (!HTMLHelper.isDefaultPreferenceValue("allowHTMLOnProjectDesc", "1")) {
          output.appendHtml(description);
        }
        else {
          output.append(description);
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectDescription");
  }

  /**
   * Renders an item of the project list.
   * @param output The markup output where we want to render to.
   * @param info The project information
   */
  public void renderObject(MarkupOutput output, ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {output, info});
    }

    if (info != null) {
      WebEvent anchorEvent = getOpenProjectEvent(info);

      TableTag table = getTagsFactory().newTableTag();
      table.setCellPadding("0");
      table.setCssClass(_cssPrefix + "p");

      RowTag row = table.addRow();
      CellTag cell = row.addCell();

      // When the image is shown it takes the first cell and the text goes into a new second cell;
      // otherwise the text uses the first cell.
      if (checkLevel(DISPLAY_IMAGE, displayFlag)) {
        cell.setCssClass(_cssPrefix + "largeIconImage");

        renderProjectImage(cell.getContent(), info, anchorEvent);
        cell = row.addCell();
      }

      cell.setCssClass(_cssPrefix + "largeIconText");

      if (checkLevel(DISPLAY_NAME, displayFlag)) {
        Tag div = cell.addChild("div");
        div.setCssClass(_cssPrefix + "name");

        renderProjectName(div.getContent(), info, anchorEvent);
      }

      // A description is rendered only when it has at least one character.
      if (checkLevel(DISPLAY_DESCRIPTION, displayFlag) && isProjectDescriptionAvailable(info)) {
        Tag div = cell.addChild("div");
        div.setCssClass(_cssPrefix + "description");

        renderProjectDescription(div.getContent(), info);
      }

      if (checkLevel(DISPLAY_SERVER_NAME, displayFlag)) {
        Tag div = cell.addChild("div");
        div.setCssClass(_cssPrefix + "server");

        renderServerAlias(div.getContent(), info);
      }

      table.render(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderObject");
  }

  /**
   * This method will render a message to the screen if there are no projects available to display.
   * It also provides a link to the admin page so the projects can be administered.
   * @param output The markup output where we want to render to.
   */
  public void renderEmptyProjectList(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderEmptyProjectList", output);
    }

    Tag div = getTagsFactory().newDivTag();

    MarkupOutput linkText = WebBeanFactory.getInstance().newMarkupOutput();
    AnchorTag aTag = generateAnchor(null);
    aTag.addTextChild(getDescriptor(3262));
    aTag.render(linkText);

    // The link replaces the "#" placeholder of the message
    div.addTextChild(StringUtils.replaceString(getDescriptor(3261), "#", linkText.getCopyAsString()));

    div.render(output);

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderEmptyProjectList");
  }

  /**
   * Renders the list of projects into a table.
   * @param output The markup output where we want to render to.
   * @param projectsList The list of project information elements.
   */
  public void renderProjectList(MarkupOutput output, ArrayList projectsList) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderProjectList", new Object[] {output, projectsList});
    }

    TableTag table = getTagsFactory().newTableTag();
    table.setCssClass(_cssPrefix + "largeIconView");
    table.setBorder(null);
    table.setCellPadding(null);
    table.setCellSpacing(null);

    // A value of zero or below falls back to 2 columns, so the modulo operations below never
    // divide by zero.
    int numCols = getIntValue(numColumns);
    if (numCols <= 0) {
      numCols = 2;
    }

    // First, define the columns

    Tag col = table.addChild("col");
    col.setCssClass(_cssPrefix + "largeIconView");

    // Adds the same col child again so there is one col per column, e.g. 3 columns gives the tag
    // added three times in total.
    for (int i = 1; i<numCols; i++) {
      table.addChild(col);
    }

    // Second, produce the rows
    RowTag row = table.addRow();

    int count = 0;
    int currentCol = count % numCols;

    if (numCols <= 0) {
      numCols = 2;
    }

    if (projectsList != null) {
      for (int i = 0; i < projectsList.size(); i++) {
        ProjectInformation info = (ProjectInformation)projectsList.get(i);

        // Only projects with error code 0 are placed in cells; projects with errors are left out
        // and not counted for wrapping.
        if (info.getErrorCode() == 0) // Do not render projects that have problems
        {
          count++;

          CellTag cell = row.addCell();

          MarkupOutput output_m = cell.getContent();
          renderObject(output_m, info);

          // A new row starts after every numCols rendered projects, e.g. with 2 columns after the
          // 2nd, 4th and so on.
          currentCol = count % numCols;

          if (currentCol == 0) {
            row = table.addRow();
          }
        }
      }
    }

    currentCol = count % numCols;

    // When the last project filled a row exactly, the loop has already opened a new empty row, and
    // this opens one more.
    if ((count != 0) && (currentCol == 0)) {
      row = table.addRow();
    }

    // All the rows are created, now render it
    table.render(output);

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderProjectList");
  }

  /**
   * Renders a section with messages about the projects that produced an error.
   * @param output The markup output where we want to render to.
   */
  public void renderMessagesSection(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderMessagesSection", output);
    }

    renderMessagesSection(output, getErrorProjectsList());

    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderMessagesSection", output);
  }

  @Override
  protected AnchorTag generateAnchor(WebEvent webEvent) {
    AnchorTag aTag = super.generateAnchor(webEvent);

    // Event 3042 is the change password event built by getChangePasswordEvent.
    if (webEvent != null && webEvent.getID() == 3042) {
      aTag.setEventElements(880);
    }
    else if (webEvent == null) {
      // Without an event, link to the admin servlet deployment.
      AppContext ac = _projectsBean.getAppContext();

      aTag = getTagsFactory().newAnchorTag();
      aTag.setAttribute("href", ac.getConfigParameter("adminServletDeploymentName"));
    }

    return aTag;
  }

  /**
   * Determines if a change password dialog can be shown for a given project server.
   * Specifically it checks the change password preference of the server.
   * @param server The server name
   * @return True if we can show the link for changing password
   */
  private boolean canChangePassword(String server) {
    boolean ret = false;

    try {
      Preferences p = PreferencesMgr.getInstance().getSysDefaultPreferences(server);

      if (p != null) {
        String value = p.getValue("changePwd");
        ret = (value != null && value.equals("1"));
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "canChangePassword", e.getMessage());
    }

    return ret;
  }

  /**
   * This method analyzes the list of projects to determine how many of them have a change password error.
   */
  private int getChangePasswordCount(ArrayList projects) {
    int count = 0;

    for (int i = 0; i < projects.size(); i++) {
      ProjectInformation info = (ProjectInformation)projects.get(i);

      if (isChangePasswordRequired(info) && canChangePassword(info.getServerName())) {
        count++;
      }
    }

    return count;
  }

  /**
   * @return true if the project has an error indicating that the password has to be changed.
   */
  private boolean isChangePasswordRequired(ProjectInformation info) {
    return ((info.getErrorCode() == -2147216960) ||
           (info.getErrorCode() == -2147216963));
  }

  /**
   * @return true if the project has an error indicating that maximum number of user connections for that
   *         user group has been reached.
   */
  private boolean isMaximumUserConnectionReached(ProjectInformation info) {
    return (info.getErrorCode() == -2147209056);
  }

  public void renderMessagesSection(MarkupOutput output, ArrayList projectsError) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "renderMessagesSection", new Object[] {output, projectsError});
    }

    // The error list is sorted in place, so the caller's list order changes.
    if (projectsError != null && projectsError.size() > 0) {
      Collections.sort(projectsError, new ProjectInfoErrorComparator());

      output.append("<BR />");
      output.append("<TABLE CELLSPACING=0 CELLPADDING=2 STYLE=\"border: 1px solid #bbb; padding: 0 10px 0 10px;\" WIDTH=100%>");

      boolean headerRendered = false;
      boolean headerMaxConnectRendered = false;

      for (int i = 0; i < projectsError.size(); i++) {
        ProjectInformation info = (ProjectInformation)projectsError.get(i);

        // Render password required error
        if (isChangePasswordRequired(info)) {
          // The header is opened once, but the footer below is written for every password error,
          // so later entries land outside the opened row markup.
          if (!headerRendered) {
            renderErrorSectionHeader(output, "<BR/>" + getDescriptor(625), "projects-error-page");
            headerRendered = true;
          }

          if (canChangePassword(info.getServerName())) {
            output.append(getDescriptor(2226));
            output.append("<BR/><BR/>");
            output.append(getDescriptor(2227));
            output.append("<BR/><BR/>");
            WebEvent webEvent = getChangePasswordEvent(info);

            if (webEvent != null) {
              AnchorTag aTag = generateAnchor(webEvent);

              // With a single link only its label is shown; otherwise
              // the label is prefixed and the link shows the server name
              int count = getChangePasswordCount(projectsError);

              if (count == 1) {
                aTag.addTextChild(getDescriptor(497));
              }
              else {
                output.append(getDescriptor(497));
                output.append(": ");
                aTag.addTextChild(info.getServerName());
              }

              aTag.render(output);
            }
          }
          else {
            // Password expired and can't change the password rendered in message style
            output.append(getDescriptor(2226));
            output.append("<BR/><BR/>");

            output.append(getDescriptor(470));
            output.append(" ");

            output.append(getDescriptor(456));
            output.append("<BR/><BR/>");

            output.append(getDescriptor(36));
            output.append(": ");
            // The server name is written as raw HTML, unlike the escaped text children used
            // elsewhere.
            output.appendHtml(info.getServerName());
          }

          if (headerRendered) {
            renderErrorSectionFooter(output);
          }
        }
        // Render maximum user connection reached error
        else if (isMaximumUserConnectionReached(info)) {
          if (!headerMaxConnectRendered) {
            String header = getDescriptor(5074);
            renderErrorSectionHeader(output, header, "");
            output.append("</SPAN><BR /><BR />");
            headerMaxConnectRendered = true;
          }

          String msg = getDescriptor(5075);
          // "##" in the message is replaced with the server name, and the result is written as raw
          // HTML.
          output.appendHtml(StringUtils.replaceString(msg, "##", info.getServerName()));

          if (headerMaxConnectRendered) {
            renderErrorSectionFooter(output);
          }
        }
      }

      output.append("</TABLE><BR />");
    }
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "renderMessagesSection");
    }
  }


  private void renderErrorSectionHeader(MarkupOutput output, String str, String cssClass) {
    // TR
    output.append("<TR>");

    // TD
    output.append("<TD ALIGN=LEFT>");

    // <SPAN CLASS = "error-title cssClass">
    output.append("<SPAN CLASS = \"error-title " + cssClass + "\">");

    output.append(str);

    output.append("</SPAN><BR /><BR />");
  }

  private void renderErrorSectionFooter(MarkupOutput output) {
    // <br/><br/>
    output.append("<BR/><BR />");

    // </TD>
    output.append("</TD>");

    // Close </TR>
    output.append("</TR>");
  }

  public ArrayList getProjectsList() {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getProjectsList");
    }

    // Loads the list lazily from the bean once; after that the cached or sorted list is returned.
    if (_projectsList == null) {
      _projectsList = _projectsBean.getProjectList();
    }

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "getProjectsList", _projectsList);
    }

    return _projectsList;
  }

  private void setProjectsList(ArrayList value) {
    _projectsList = value;
  }

  public ArrayList getErrorProjectsList() {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getErrorProjectsList");
    }

    ArrayList error = _projectsBean.getProjectErrorList();

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "getErrorProjectsList", error);
    }

    return error;
  }

  /**
   * Determines if the list of projects has information contained or not.
   * @return true if the projects list is not null and has projects available.
   */
  public boolean areThereProjectsToDisplay() {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "areThereProjectsToDisplay");
    }

    Boolean ret = null;

    ArrayList alProjects = getProjectsList();

    ret = ((alProjects != null) && (alProjects.size() != 0)) ? Boolean.TRUE : Boolean.FALSE;

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "areThereProjectsToDisplay", ret);
    }

    return ret;
  }

  /**
   * Determines if there is any messages to display or not.
   * @return true if there messages available to display.
   */
  public boolean areThereMessagesToDisplay() {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "areThereMessagesToDisplay");
    }

    Boolean ret = null;

    ArrayList messages = getErrorProjectsList();

    ret = ((messages != null) && (messages.size() != 0)) ? Boolean.TRUE : Boolean.FALSE;

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "areThereMessagesToDisplay", ret);
    }

    return ret;
  }

  @Override
  public void transformForRequestSuccessful(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
    }

  // Sort the project list if required
  sortProjectList();

    if (!renderLayout(output)) {
      ArrayList projectsList = getProjectsList();
      ArrayList projectsError = getErrorProjectsList();

      // Render the result, if there is no projects available
      if (projectsList == null || projectsList.size() == 0) {
        renderEmptyProjectList(output);
      }
      else {
        // There are projects available. List the projects
        renderProjectList(output, projectsList);
      }

      renderMessagesSection(output, projectsError);
    }

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
  }

  /**
   * Sorts the project list with the comparator from getSortComparator(), if there is one.
   * The projects are grouped by server first and each group is sorted separately.
   */
  protected void sortProjectList() {
    // Sorting happens within each server group and the groups are then joined in group order, so
    // servers never interleave. A null comparator, from an unknown sort key, leaves the list as
    // loaded.
    ArrayList projects = getProjectsList();
    Comparator c = getSortComparator();

    if ((projects != null) && (c != null)) {
      HashList lists = generateServerLists(projects);

      for (int i = 0; i < lists.size(); i++) {
        Collections.sort((ArrayList)lists.get(i), c);
      }

      // Put them all together again
      ArrayList result = new ArrayList();

      for (int i = 0; i < lists.size(); i++) {
        result.addAll((ArrayList)lists.get(i));
      }

      // The sorted copy replaces the cached list, so getProjectsList returns the sorted order from
      // then on.
      setProjectsList(result);
    }
  }

  /**
   * Generates a hash list with lists of project information objects so they can be sorted/rendered on the screen
   * using the server name as the key. Depending on the preference "serverSorting" they could be further sorted.
   * @param projectList An ArrayList with project information
   * @return an HashList with the server lists in them.
   */
  public static HashList generateServerLists(ArrayList projectList) {
    // When serverSorting is "1" the list is only grouped by runs of consecutive equal server
    // names, in existing order. When it is "2" the caller's list is first sorted in place by
    // server name, so each server forms one run. Any other value, or a preferences failure, leaves
    // a single group keyed by the empty string.
    HashList result = new HashList();

    try {
      String serverSorting = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("serverSorting");

      // Sort by Server Name
      if ("2".equals(serverSorting)) {
        // This sorts the caller's list in place, which changes the order of the list that was
        // passed in.
        Collections.sort(projectList, getServerNameComparator(true));
      }

      // The size check keeps get(0) from failing on an empty list; an empty list falls through to
      // the single empty-key group below.
      if (("1".equals(serverSorting) ||
          "2".equals(serverSorting)) && (projectList.size() > 0)) {
        int z = 0;

        // If we sort by server, then we need to create server lists
        String currentServerName = ((ProjectInformation)projectList.get(0)).getServerName();
        ArrayList tempList = new ArrayList();

        for (z = 0; z < projectList.size(); z++) {
          String nextServerName = ((ProjectInformation)projectList.get(z)).getServerName();

          // Server names are grouped case-insensitively, so "HostA" and "hosta" land in the same
          // run under the first spelling seen.
          if (currentServerName.equalsIgnoreCase(nextServerName) == true) {
            tempList.add(projectList.get(z));
          }
          else {
            // First of all, add the previously appended list
            result.add(currentServerName, tempList);

            // Create a new list and add its first value
            currentServerName = nextServerName;

            tempList = new ArrayList();
            tempList.add(projectList.get(z));
          }
        }

        // z equals the list size here and the size was checked above, so the last run is always
        // added.
        if (z > 0) {
          // Last one
          result.add(currentServerName, tempList);
        }
      }
    }
    catch (PreferencesException e) {
    }

    // Guarantees at least one group, so sortProjectList always gets something to sort and rejoin.
    if (result.size() == 0) {
      result.add("", projectList);
    }

    return result;
  }

  /** Returns the comparator to sort the project list with, taken from the formal parameters or from the configuration. */
  protected Comparator getSortComparator() {
    Comparator result = null;

    // Style sorting is the default, since the formal parameter defaults to true.
    if (isTrue(useStyleSorting)) {
      result = getFPSortComparator();
    }
    else {
      result = getConfigurationSortComparator();
    }

    return result;
  }

  /**
   * Creates a comparator to sort projects using the sorting options defined in the
   * configuration subsystem.
   *
   * @return The comparator
   */
  public static Comparator getConfigurationSortComparator() {
    Comparator result = null;

    // A projectIndex preference decides first. The projectSorting preference ("2" name, "3"
    // description) is used only when the indexes tie; any other value keeps ties at 0, which
    // leaves the list order unchanged.
    result = new Comparator() {
      private String getProjectAlias(ProjectInformation info) {
        String alias = info.getProjectDetails().getAlias();

        if (!StringUtils.isEmpty(alias)) {
          return alias;
        }

        return info.getProjectName();
      }

      public int compare(Object o1, Object o2)  throws ClassCastException {
        int value = 0;

        String file1ServerName = ((ProjectInformation)o1).getServerName();
        String projectName1 = ((ProjectInformation)o1).getProjectName();

        String file2ServerName = ((ProjectInformation)o2).getServerName();
        String projectName2 = ((ProjectInformation)o2).getProjectName();

        Preferences preference1 = null;
        Preferences preference2 = null;

        try {
          // Sort by index
          preference1 = PreferencesMgr.getInstance().getSysDefaultPreferences(file1ServerName, projectName1);
          // If either server or project has no preferences object, the getValue call throws a
          // NullPointerException, which this catch does not handle.
          preference2 = PreferencesMgr.getInstance().getSysDefaultPreferences(file2ServerName, projectName2);

          value = ProjectsTransform.compareIntegerAsStrings(preference1.getValue("projectIndex"), preference2.getValue("projectIndex"));
        }
        catch (PreferencesException e) {
        }

        // Sort by regular logic
        if (value == 0) {
          try {
            String projectSorting = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("projectSorting");

            // Sort by Project Name
            if ("2".equals(projectSorting)) {
              value = ProjectsTransform.compareStrings(getProjectAlias(((ProjectInformation)o1)), getProjectAlias(((ProjectInformation)o2)));
            }
            // Sort by Project Description
            else if ("3".equals(projectSorting)) {
              value = ProjectsTransform.compareStrings(((ProjectInformation)o1).getProjectDetails().getProjectDescription(), ((ProjectInformation)o2).getProjectDetails().getProjectDescription());
            }
          }
          catch (PreferencesException e) {
          }
        }

        return value;
      }
    };

    return result;
  }

  /**
   * Creates a comparator to sort project list by server name
   *
   * @param ascending
   *
   * @return The comparator
   */
  private static Comparator getServerNameComparator(boolean ascending) {
    Comparator result = null;

    if (ascending) {
      result = new Comparator() {
        public int compare(Object o1, Object o2)  throws ClassCastException {
          return ProjectsTransform.compareStrings(((ProjectInformation)o1).getServerName(), ((ProjectInformation)o2).getServerName());
        }
      };
    }
    else {
      result = new Comparator() {
        public int compare(Object o1, Object o2)  throws ClassCastException {
          return ProjectsTransform.compareStrings(((ProjectInformation)o2).getServerName(), ((ProjectInformation)o1).getServerName());
        }
      };
    }

    return result;
  }

  /**
   * Will return the right comparator to use when sorting the list of
   * project information beans.
   *
   * @return a Comparator
   */
  private Comparator getFPSortComparator() {
    // Any key other than name, description or server, including SORT_KEY_DEFAULT, gives null and
    // the list is not sorted. Any sort order other than SORT_ASCENDING counts as descending.
    Comparator result = null;
    int keyFromFP = getIntValue(sortKey);
    boolean ascending = (getIntValue(sortOrder) == SORT_ASCENDING);

    switch (keyFromFP) {
    case SORT_KEY_PROJECT_NAME:
      if (ascending) {
        result = new Comparator() {
          public int compare(Object o1, Object o2)  throws ClassCastException {
            return ProjectsTransform.compareStrings(getProjectAlias(((ProjectInformation)o1)), getProjectAlias(((ProjectInformation)o2)));
          }
        };
      }
      else {
        result = new Comparator() {
          public int compare(Object o1, Object o2)  throws ClassCastException {
            String file1Name = getProjectAlias(((ProjectInformation)o1));
            String file2Name = getProjectAlias(((ProjectInformation)o2));

            return ProjectsTransform.compareStrings(file2Name, file1Name);
          }
        };
      }

      break;

    case SORT_KEY_PROJECT_DESCRIPTION :
      if (ascending) {
        result = new Comparator() {
          public int compare(Object o1, Object o2)  throws ClassCastException {
            return ProjectsTransform.compareStrings(((ProjectInformation)o1).getProjectDetails().getProjectDescription(), ((ProjectInformation)o2).getProjectDetails().getProjectDescription());
          }
        };
      }
      else {
        result = new Comparator() {
          public int compare(Object o1, Object o2)  throws ClassCastException {
            String obj1Description = ((ProjectInformation)o1).getProjectDetails().getProjectDescription();
            String obj2Description = ((ProjectInformation)o2).getProjectDetails().getProjectDescription();

            return ProjectsTransform.compareStrings(obj2Description, obj1Description);
          }
        };
      }
      break;

    case SORT_KEY_ISERVER_NAME :
      result = getServerNameComparator(ascending);
      break;
    }

    return result;
  }

  /** Build the descriptive project alias to display */
  private static String getProjectAlias(ProjectInformation info) {
    // Used by the name comparators and built from project name, port, server and locale, so
    // projects with equal names on different servers can still compare differently.
    return HTTPHelper.getProjectAlias(info.getProjectName(), info.getPortNumber(), info.getServerName(), info.getLocale());
  }

  /** Generates the web event that should be used to go to the project home page. */
  protected WebEvent getOpenHomeEvent(ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getOpenHomeEvent", info);
    }

    WebEvent result = _projectsBean.getWebEvent(3001);

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getOpenHomeEvent", result);
    }

    return result;
  }

  /**
   * Generates the open change password event for the project.
   *
   * @param info The project information
   *
   * @return The event
   */
  protected WebEvent getChangePasswordEvent(ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getChangePasswordEvent", info);
    }

    WebEvent result = null;

    if (info != null) {
      result = _projectsBean.getWebEvent(3042);

      if (result != null) {
        result.setArgumentValue(3021, info.getServerName());
        result.setArgumentValue(3023, String.valueOf(info.getPortNumber()));
        result.setArgumentValue(3036, info.getUser());

        // Return to the home page once the password is changed
        WebEvent homeEvent = getOpenHomeEvent(info);
        if (homeEvent != null) {
          ParameterBuilder paramBuilder = newURIBuilder();
          paramBuilder.addEventInfo(homeEvent, 880, 0);

          paramBuilder.toString();
          result.setArgumentValue(3004, paramBuilder.toString());
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getChangePasswordEvent", result);
    }

    return result;
  }

  /** Generates the web event to open the project */
  protected WebEvent getOpenProjectEvent(ProjectInformation info) {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getOpenProjectEvent", info);
    }

    WebEvent result = null;
    if (info != null) {
      result = _projectsBean.getWebEvent(3010);

      if (result != null) {
        String projectName = info.getProjectDetails().getProjectName();
        String machineName = info.getServerName();
        String serverAlias = info.getServerAlias();
        String portNumber = String.valueOf(info.getPortNumber());

        result.setArgumentValue(3021, machineName);
        result.setArgumentValue(3181, serverAlias);
        result.setArgumentValue(3022, projectName);
        result.setArgumentValue(3023, portNumber);
        result.setArgumentValue(3024, "true");
      }
    }

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "getOpenProjectEvent", result);
    }

    return result;
  }

  /**
   * Case-insensitive comparison where null sorts before any string and two nulls are equal, e.g.
   * (null, "a") gives -1 and ("B", "a") gives a positive value.
   */
  public static int compareStrings(String string1, String string2) {
    int value = compareUsingNullCheck(string1, string2);

    if ((string1 == null) || (string2 == null)) {
      return value;
    }

    return string1.compareToIgnoreCase(string2);
  }
  /**
   * Orders projectIndex values. Both empty, or one null: 0, since the empty check returns 0 or 2
   * and 2 falls through to the null check (both null 0, one null -1 or 1). One empty: the other
   * comes first, e.g. ("", "3") gives -1 from the empty check, negated to 1. Neither empty:
   * compared as integers with fixInt defaulting to 0, e.g. ("10", "9") gives 1.
   */
  private static int compareIntegerAsStrings(String string1, String string2) {
    // Empty values are ordered after non-empty ones; otherwise the values are compared as integers
    int value = compareUsingEmptyStringCheck(string1, string2);

    // Only 2 means both strings are non-empty; -1, 0 and 1 are negated so an empty index sorts
    // after a filled one.
    if (value <= 1) {
      return -1*value;
    }

    value = compareUsingNullCheck(string1, string2);

    // Reached only when both strings are non-null and non-empty, so the null check always returns
    // 2 here.
    if (value > 1) {
    	int index1 = HTTPHelper.fixInt(string1, 0);
        int index2 = HTTPHelper.fixInt(string2, 0);

        value = ((index1 == index2) ? 0 : ((index1 > index2) ? 1 : -1));
    }

    return value;
  }
  /**
   * Returns -1, 0 or 1 when at least one side is null (null sorts first), and 2 as a marker
   * meaning both are non-null and the caller must compare further.
   */
  private static int compareUsingNullCheck(Object object1, Object object2) {
    if ((object1 == null) && (object2 == null)) {
      return 0;
    }

    if (object1 == null) {
      return -1;
    }

    if (object2 == null) {
      return 1;
    }

    return 2;
  }
  /**
   * Returns 2 when either side is null or both are non-empty, so callers must treat 2 as "not
   * decided here"; otherwise an empty string sorts before a non-empty one.
   */
  private static int compareUsingEmptyStringCheck(String string1, String string2) {
    if ((string1 == null) || (string2 == null)) {
      return 2;
    }

    if ((string1.length() == 0) && (string2.length() == 0)) {
      return 0;
    }

    if (string1.length() == 0) {
      return -1;
    }

    if (string2.length() == 0) {
      return 1;
    }

    return 2;
  }
  /**
   * Orders projects by error code, highest first, e.g. -5 before -10. If either element is not a
   * ProjectInformation the exception is swallowed and the pair counts as equal.
   */
  private static class ProjectInfoErrorComparator implements Comparator {
    public int compare(Object object1, Object object2) {
      int value = 0;

      try {
        ProjectInformation info1 = (ProjectInformation)object1;
        ProjectInformation info2 = (ProjectInformation)object2;

        // Equal codes give 0, so with a stable sort projects with the same error keep their
        // relative order.
        if (info1.getErrorCode() > info2.getErrorCode())               return -1;
        else if (info1.getErrorCode() >= info2.getErrorCode())         value = 0;
        else                                                           value = 1;
      }
      catch (Exception e) {
        value = 0;
      }

      return value;
    }
  }
}
