/*
 * Renders a tab manager that, when the treeStyle parameter is true, shows its tabs as an
 * expandable tree instead of the superclass's tab strip. In tree mode the editor is a table: a
 * control cell spanning four rows holds the tree, and the other rows hold an info panel, spacers
 * and the tab container body. Building the tree walks the tab beans depth-first, creating one node
 * per TabBean. The walk also records a breadcrumb of the current tab in currentTabInfo and expands
 * that tab's ancestors. The control bar must therefore be rendered before the info panel that
 * prints this breadcrumb. When treeStyle is false, rendering is delegated to the superclass and a
 * different script class is chosen.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class TreeTabManagerTransform extends TabManagerTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TreeTabManagerTransform";
  public static final String FP_EXPAND_ALL = "expandAll";
  public static final String FP_NODE_ACTION = "nodeAction";
  public static final String FP_TREE_STYLE = "treeStyle";
  /**
   * Formal parameters registered in the constructor. expandAll and treeStyle default to false;
   * nodeAction defaults to 1 and is passed to every node as an extra argument.
   */
  public FormalParameter expandAll;
  public FormalParameter nodeAction;
  public FormalParameter treeStyle;
  /**
   * Breadcrumb text for the current tab. It stays empty until a tree build finds the current tab
   * and is printed in the info panel.
   */
  private String currentTabInfo = "";

  public TreeTabManagerTransform() {
    this.expandAll = addFormalParameter("expandAll", 4, Boolean.FALSE, "Determine whether all nodes should be expanded by default.");

    setAnnotation(this.expandAll, FormalParameterAnnotation.USABLE);

    this.nodeAction = addFormalParameter("nodeAction", 2, 1, "Determine whether all non-leaf nodes should expand or collapse.");

    setAnnotation(this.nodeAction, FormalParameterAnnotation.USABLE);

    this.treeStyle = addFormalParameter("treeStyle", 4, Boolean.FALSE, "Determine whether to revert TreeTabManager back to normal tab manager.");

    setAnnotation(this.treeStyle, FormalParameterAnnotation.USABLE);
  }

  public void initializeTransform(Transformable owner)
  {
    super.initializeTransform(owner);
    // Set after the superclass initialization, so this choice of script class is the one left in
    // place.
    if (isTrue(this.treeStyle))
      this.scriptClass.setValue("mstrTreeTabManagerImpl");
    else
      this.scriptClass.setValue("mstrFormatImpl");
  }

  public void renderEditorContents(MarkupOutput oOutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderEditorContents", oOutput);
    }

    // Without tree style the whole editor comes from the superclass, including skipping the hidden
    // event inputs below.
    if (!isTrue(this.treeStyle)) {
      super.renderEditorContents(oOutput);
      return;
    }

    Tag oBody = getTagsFactory().newDivTag();
    oBody.setAttribute("sty", "body");
    // The default table is built only when renderLayout reports that it did not render a layout
    // into the body.
    if (!renderLayout(oBody.getContent())) {
      TableTag oTableTag = getTagsFactory().newTableTag();

      oTableTag.setCssClass("mstrTreeTabTable");
      oTableTag.setStyle("width:100%;");

      RowTag oRow = oTableTag.addRow();

      CellTag oControllsCell = oRow.addCell();
      oControllsCell.setId("treeControllTd");
      oControllsCell.setCssClass("mstrTreeControllTd");
      // The control cell spans the four rows added below.
      oControllsCell.setAttribute("rowspan", "4");

      // Must run before renderInfosPanel below, because building the tree here is what sets
      // currentTabInfo.
      renderControlBar(oControllsCell.getContent());

      CellTag oInfosCell = oRow.addCell();
      renderInfosPanel(oInfosCell.getContent());

      oRow = oTableTag.addRow();
      CellTag oSpacerCell = oRow.addCell();

      Tag oFieldSet = getTagsFactory().newTag("fieldset");
      oFieldSet.setCssClass("mstrSpacer");

      oFieldSet.render(oSpacerCell.getContent());
      oRow = oTableTag.addRow();

      CellTag oTabContainer = oRow.addCell();
      oTabContainer.setCssClass("tabSectionsTd");

      renderTabContainerBody(oTabContainer.getContent());
      oRow = oTableTag.addRow();
      CellTag oCell = oRow.addCell();
      oFieldSet = getTagsFactory().newTag("fieldset");
      oFieldSet.setCssClass("mstrSpacer");

      oFieldSet.render(oCell.getContent());
      oTableTag.render(oBody.getContent());
    }
    oBody.render(oOutput);

    // The hidden inputs are written only when the bean supplies this event. They carry the bean
    // name, a "false" argument and a hidden field named by the event ID with value "1".
    WebEvent oBonesSwitchEvent = this._tabManagerBean.getWebEvent(5010);
    if (oBonesSwitchEvent != null) {
      oBonesSwitchEvent.setArgumentValue(5018, this._tabManagerBean.getName());

      oBonesSwitchEvent.setArgumentValue(5017, "false");
      HTMLHelper.generateHiddenInputsForEvent(oOutput, newHiddenInputBuilder(), 0, oBonesSwitchEvent, true);

      HTMLHelper.newInputHidden(String.valueOf(oBonesSwitchEvent.getID()), "1", newNamespaceEncoder()).render(oOutput);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderEditorContents");
  }

  public void renderInfosPanel(MarkupOutput oOutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderInfosPanel", oOutput);
    }

    // Hook rendered ahead of the current-tab panel; it writes nothing here.
    renderOtherInfosPanel(oOutput);

    Tag oInfoPanel = getTagsFactory().newDivTag();
    oInfoPanel.setId("curTabInfoPanel");
    oInfoPanel.setCssClass("tabInfoPanel");
    oInfoPanel.addTextChild(this.currentTabInfo, true);
    oInfoPanel.render(oOutput);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderInfosPanel");
  }

  /**
   * Empty apart from logging, so overriding it is the way to add content above the current-tab
   * panel.
   */
  public void renderOtherInfosPanel(MarkupOutput oOutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderOtherInfosPanel", oOutput);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderOtherInfosPanel");
  }

  public void renderControlBar(MarkupOutput oOutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderControlBar", oOutput);
    }

    if (!isTrue(this.treeStyle)) {
      super.renderControlBar(oOutput);
      return;
    }

    Tag oControlTag = getTagsFactory().newDivTag();
    oControlTag.setId("tabControlDiv");
    oControlTag.setCssClass("mstrTreeControllDiv");
    // The current tab name is stored on the control div as the "ct" attribute.
    oControlTag.setAttribute("ct", getCurrentTabName());

    renderTabManagerControlTree(oControlTag.getContent());

    oControlTag.render(oOutput);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.TreeTabManagerTransform", "renderControlBar");
  }

  protected void renderJavascript(MarkupOutput oOutput)
  {
    addDynamicScriptFile("TabManager.js", "mstrFormatImplScript");
    super.renderJavascript(oOutput);
  }

  /**
   * Only TabBean children are turned into nodes. With hideUnavailable set, an unavailable
   * top-level tab is skipped together with its whole subtree.
   */
  protected void renderTabManagerControlTree(MarkupOutput oOutputWriter) {
    TreeView oTreeView = GuiElementFactory.getInstance().newTreeView(getAppContext());

    setTreeJavaScript(oTreeView);
    oTreeView.setRenderEntireTreeIframeReqNotWithstanding(true);

    oTreeView.setName(getID() + "_tree1");

    TreeNode oRoot = oTreeView.getRootTreeNode();

    int iCount = this._tabManagerBean.getChildCount();
    int i = 0;
    while (i < iCount)
    {
      if ((this._tabManagerBean.getChild(i) instanceof TabBean)) {
        if ((!isTrue(this.hideUnavailable)) || (this._tabManagerBean.isTabAvailable((TabBean)this._tabManagerBean.getChild(i))))
        {
          TreeNode oNode = createNode((TabBean)this._tabManagerBean.getChild(i));

          oRoot.addChild(oNode);

          // A matching top-level tab sets the breadcrumb to its own name only. A match found
          // deeper during generateTabBeanTree overwrites it with the full path.
          if (((TabBean)this._tabManagerBean.getChild(i)).getTabRepresented() == this._tabManagerBean.getCurrentTab())
            this.currentTabInfo = oNode.getDisplayName();
          generateTabBeanTree((TabBean)this._tabManagerBean.getChild(i), oNode);
        }

      }

      i += 1;
    }

    oTreeView.renderElement(oOutputWriter);
  }

  protected void setTreeJavaScript(TreeView oTreeView)
  {
    oTreeView.setScriptClass("mstrTabManagerTreeViewImpl");
    oTreeView.addScriptDependency("mstrTreeViewImpl.js", "mstrTreeViewImplScript");

    oTreeView.addScriptDependency("mstrTabManagerTreeViewImpl.js", "mstrTabManagerTreeViewImplScript");
  }

  /**
   * Recursive depth-first walk adding a node for each TabBean child and recursing into it.
   */
  protected void generateTabBeanTree(TabBean oBean, TreeNode oParentNode)
  {
    int i = 0;
    while (i < oBean.getChildCount()) {
      if ((oBean.getChild(i) instanceof TabBean)) {
        TabBean oChildBean = (TabBean)oBean.getChild(i);

        // This check runs before the availability check, so a hidden current tab still sets the
        // breadcrumb and expands its ancestors.
        if (oChildBean.getTabRepresented() == this._tabManagerBean.getCurrentTab())
        {
          // build the breadcrumb of the current tab and expand its ancestors
          this.currentTabInfo = getTitleForChildTab(oChildBean);
          oParentNode.setExpanded(true);

          // Example: current tab "Font" under node "Format", whose parent is "Text", gives "Text -
          // Format - Font". Ancestors with null or empty names add no text but are still expanded.
          this.currentTabInfo = (oParentNode.getDisplayName() + " - " + this.currentTabInfo);

          TreeNode oParent = oParentNode.getParent();
          while (oParent != null) {
            if ((oParent.getDisplayName() != null) && (!oParent.getDisplayName().equals(""))) {
              this.currentTabInfo = (oParent.getDisplayName() + " - " + this.currentTabInfo);
            }

            oParent.setExpanded(true);
            oParent = oParent.getParent();
          }
        }

        if ((!isTrue(this.hideUnavailable)) || (this._tabManagerBean.isTabAvailable(oChildBean))) {
          TreeNode oChildNode = createNode(oChildBean);

          oParentNode.addChild(oChildNode);

          generateTabBeanTree(oChildBean, oChildNode);
        }
      }
      i += 1;
    }
  }

  /**
   * Builds one node: display name from getTitleForChildTab, ID as the bean name plus "_tab",
   * selected when the bean represents the current tab, plus extra arguments the client script
   * reads.
   */
  protected TreeNode createNode(TabBean oBean) {
    TreeNode oNode = new TreeNode();

    boolean fIsTabAvail = this._tabManagerBean.isTabAvailable(oBean);
    String sNodeID = getTitleForChildTab(oBean);

    String sTabKey = oBean.getName();

    int iTabRepresented = oBean.getTabRepresented();

    oNode.setDisplayName(sNodeID);
    oNode.setID(sTabKey + "_tab");

    if (oBean.getTabRepresented() == this._tabManagerBean.getCurrentTab())
      oNode.setSelected(true);
    else {
      oNode.setSelected(false);
    }

    if (isLeaf(oBean)) {
      oNode.setLeaf(true);
    } else {
      oNode.setLeaf(false);

      // Only non-leaf nodes take the expandAll default; generateTabBeanTree may still expand
      // ancestors of the current tab afterwards.
      if (isTrue(this.expandAll))
        oNode.setExpanded(true);
      else {
        oNode.setExpanded(false);
      }
    }

    oNode.setUseIFrame(false);

    // Based on the raw child count, so a bean whose children are all non-TabBean gets "wrapper"
    // even though isLeaf reports it as a leaf.
    if (oBean.getChildCount() > 0) {
      oNode.addExtraArgument("wrapper", "1");
    }

    oNode.addExtraArgument("tab", sTabKey);
    oNode.addExtraArgument("switchMode", String.valueOf(oBean.getSwitchMode()));
    oNode.addExtraArgument("ty", "tab");
    oNode.addExtraArgument("curTab", String.valueOf(iTabRepresented));
    oNode.addExtraArgument("nodeAction", this.nodeAction.getValue().toString());

    // The command ID is added only when it is non-null and non-empty.
    if ((oBean.getEnabledCmdId() != null) && (oBean.getEnabledCmdId().length() > 0)) {
      oNode.addExtraArgument("cmdid", oBean.getEnabledCmdId());
    }

    oNode.addExtraArgument("nowrap", "1");

    // Only available tabs get the setCurrentTab click handler. Unavailable ones get disabled
    // styling and no handler.
    if (fIsTabAvail) {
      oNode.addExtraArgument("onclick", "ralrerix.bone('" + getID() + "').setCurrentTab(event);return false;");
    }
    else {
      oNode.setCssClass("disabled");
      oNode.addExtraArgument("class", "TreeTabDisabled");
    }

    return oNode;
  }

  /**
   * A bean is a leaf when it has no children or none of its children is a TabBean. For example, a
   * bean with two non-TabBean children returns true.
   */
  protected boolean isLeaf(TabBean oTabBean) {
    if (oTabBean.getChildCount() == 0)
    {
      return true;
    }

    int iCount = oTabBean.getChildCount();

    int i = 0;
    while (i < iCount)
    {
      if ((oTabBean.getChild(i) instanceof TabBean))
        return false;
      i += 1;
    }
    return true;
  }
}
