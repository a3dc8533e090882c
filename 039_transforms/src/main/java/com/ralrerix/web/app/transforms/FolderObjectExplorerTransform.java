/*
 * Renders a folder browser for a FolderObjectExplorerBean as markup and as a tree of TreeNode
 * objects. The methods pass client-side properties from the bean's events, choose CSS icon classes
 * and tooltips from each object's type and subtype, and build a tree that wraps the current
 * folder's contents in its ancestor folders up to the root. Paging nodes carry events whose
 * arguments hold the next or previous block start and the folder ID. The root folder is resolved
 * once and cached in _oi. The visualization configuration is cached the same way in
 * _visualizations. Many methods cast _oeBean to FolderObjectExplorerBean, which matches the bean
 * type this transform declares.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Folder-specific explorer transform; the tree, ancestors and paging machinery come from
 * AbstractObjectExplorerTreeTransform, and this class overrides how folders, shortcuts, links and
 * search results are named, styled and nested.
 */
public class FolderObjectExplorerTransform extends AbstractObjectExplorerTreeTransform {
   private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform";
   /**
    * Root folder cached by getFolderRoot; once a non-null value is stored it is reused for the
    * life of this instance, while a null result is retried on the next call.
    */
   private WebObjectInfo _oi = null;
   /**
    * Literal prompt text; renderPromptString passes it to getDescriptor together with
    * promptStringID.
    */
   public FormalParameter promptString;
   public FormalParameter promptStringID = addFormalParameter("promptStringID", 1, "", "Indicates the prompt string id according to the application's resource bundles.");
   /**
    * Visualization configuration loaded lazily from the page manager by getVisualizations.
    */
   private Visualizations _visualizations;

   /**
    * promptStringID is created by its field initializer before this body runs, so only
    * promptString is created here; both are marked USABLE.
    */
   public FolderObjectExplorerTransform() {
      this.setAnnotation(this.promptStringID, FormalParameterAnnotation.USABLE);
      this.promptString = this.addFormalParameter("promptString", 1, "", "Indicates the prompt string.");
      this.setAnnotation(this.promptString, FormalParameterAnnotation.USABLE);
   }

   /**
    * In DHTML mode, publishes the IDs and argument names of the browse, OK and change-format
    * events as bone properties so client script can build those requests; each event is optional
    * and is skipped when absent.
    */
   public void initializeTransform(Transformable bean) {
      super.initializeTransform(bean);
      if (this.isDhtml()) {
         WebEvent browseEvent = this.getBrowseEvent();
         if (browseEvent != null) {
            this.getClientSideHelper().getBonePropertiesGenerator().setProperty("browseEventID", String.valueOf(browseEvent.getID()));
            // Argument 98001 is the same argument that the incremental fetch nodes fill with a
            // folder ID.
            this.getClientSideHelper().getBonePropertiesGenerator().setProperty("ancestorsID", String.valueOf(browseEvent.getArgumentName(98001)));
         }

         WebEvent okEvent = this.getOKEvent();
         if (okEvent != null) {
            this.getClientSideHelper().getBonePropertiesGenerator().setProperty("okEventID", String.valueOf(okEvent.getID()));
            // Argument 98004 names the input that carries the selected object when the OK event is
            // sent.
            this.getClientSideHelper().getBonePropertiesGenerator().setProperty("selectedObjectInputName", String.valueOf(okEvent.getArgumentName(98004)));
         }

         WebEvent changeFormatEvent = this.getChangeDisplayFormatEvent();
         if (changeFormatEvent != null) {
            this.getClientSideHelper().getBonePropertiesGenerator().setProperty("changeFormatEventID", String.valueOf(changeFormatEvent.getID()));
         }
      }

      // Set outside the DHTML branch, so multi-select is turned off in every rendering mode.
      this.getClientSideHelper().getBonePropertiesGenerator().setProperty("supportsMultiSelect", false);
   }

   /**
    * The casts of _oeBean to FolderObjectExplorerBean throughout this class depend on this bean
    * type.
    */
   public Class getSupportedBeanType() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getSupportedBeanType", "Property value", FolderObjectExplorerBean.class);
      }

      return FolderObjectExplorerBean.class;
   }

   /**
    * Attributes for link entries: the tooltip as title and the raw display unit type as dss_ty;
    * the unit is cast to WebObjectInfo, so links must be object infos.
    */
   public Map getLinkAttributes(WebDisplayUnit unit) {
      Map map = new HashMap();
      map.put("title", this.getTooltipInfo((WebObjectInfo)unit));
      map.put("dss_ty", String.valueOf(unit.getDisplayUnitType()));
      return map;
   }

   /**
    * Unlike getLinkAttributes, a unit of type 18 reports its shortcut target's type, so a shortcut
    * whose target has type 3 gets dss_ty "3" rather than "18".
    */
   public Map getUnitAttributes(WebDisplayUnit unit) {
      Map map = super.getUnitAttributes(unit);
      int dType = unit.getDisplayUnitType();
      if (unit.getDisplayUnitType() == 18) {
         dType = ((WebShortcut)unit).getTarget().getType();
      }

      map.put("title", this.getTooltipInfo((WebObjectInfo)unit));
      map.put("dss_ty", String.valueOf(dType));
      return map;
   }

   /**
    * Folders, including shortcuts to folders as judged by isFolder, are rendered as the anchor
    * from getUnitAnchor and nothing else; when there is no anchor, or the unit is not a folder,
    * the parent's rendering is used.
    */
   public void renderUnit(MarkupOutput output, WebDisplayUnit unit) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderUnit", output);
      }

      try {
         if (this.isFolder(unit)) {
            AnchorTag anchor = this.getUnitAnchor(unit);
            if (anchor != null) {
               anchor.render(output);
               return;
            }
         }

         super.renderUnit(output, unit);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderUnit");
         }

      }

   }

   /**
    * Folder links are hidden whenever a search is defined, or when the resolved root differs from
    * the root folder link configured for this context and project. If the root, the app context,
    * the page manager or the link list is missing, links are shown. A WebObjectsException from the
    * preferred system folder lookup is ignored and leads to true.
    */
   public boolean shouldRenderFolderLinks() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "shouldRenderFolderLinks");
      }

      WebObjectInfo rootFolder = this.getFolderRoot();
      FolderBean bean = ((FolderObjectExplorerBean)this._oeBean).getFolderBean();
      if (bean != null && bean.isSearchDefined()) {
         return false;
      } else {
         if (rootFolder != null) {
            AppContext appContext = this.getAppContext();
            if (appContext != null && appContext.getPageManager() != null && appContext.getPageManager().getFolderLinkList() != null) {
               FolderLink rootFolderLink = appContext.getPageManager().getFolderLinkList().getRootFolder(((FolderObjectExplorerBean)this._oeBean).getContextID(), this.getProjectID());
               if (rootFolderLink != null) {
                  // An explicit non-empty link ID must equal the root's ID; an empty ID falls
                  // through to the preferred system folder comparison.
                  if (StringUtils.isNotEmpty(rootFolderLink.getId()) && !rootFolderLink.getId().equals(rootFolder.getID())) {
                     return false;
                  }

                  try {
                     if (!rootFolderLink.getPreferredSysFolderID(appContext).equals(rootFolder.getID())) {
                        return false;
                     }
                  } catch (WebObjectsException e) {
                  }
               } else if (rootFolder.getAncestors().size() > 0) {
                  return false;
               }
            }
         }

         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "shouldRenderFolderLinks");
         }

         return true;
      }
   }

   /**
    * The "open parent" control is omitted when the current unit has no ancestors, since there is
    * no parent to open. If inspecting the unit throws (for example a failed cast), the control is
    * rendered anyway.
    */
   public void renderOpenParent(MarkupOutput output) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderOpenParent");
      }

      try {
         WebObjectInfo currentUnit = (WebObjectInfo)this._oeBean.getCurrentUnit();
         if (currentUnit == null || currentUnit.getAncestors() == null || currentUnit.getAncestors().size() == 0) {
            return;
         }

         super.renderOpenParent(output);
      } catch (Exception e) {
         super.renderOpenParent(output);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderOpenParent");
      }

   }

   /**
    * Resolves the prompt by ID through getDescriptor, with promptString also passed in.
    */
   public void renderPromptString(MarkupOutput output) {
      output.append(this.getDescriptor(this.getStringValue(this.promptStringID), this.getStringValue(this.promptString)));
   }

   /**
    * A defined search with a non-empty search root makes the search root the tree root, loaded by
    * ID through the session's object source with type 8. Otherwise the bean's folder object is
    * used. A search with an empty root therefore also falls back to the folder object. Failures
    * are logged as warnings and leave _oi null.
    */
   public WebObjectInfo getFolderRoot() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getFolderRoot");
      }

      FolderBean folderBean = ((FolderObjectExplorerBean)this._oeBean).getFolderBean();
      if (this._oi == null) {
         try {
            if (folderBean != null) {
               if (folderBean.isSearchDefined() && StringUtils.isNotEmpty(folderBean.getSearchObject().getSearchRoot())) {
                  try {
                     this._oi = folderBean.getSessionInfo().getFactory().getObjectSource().getObject(folderBean.getSearchObject().getSearchRoot(), 8, true);
                  } catch (WebObjectsException e) {
                     Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getFolderRoot", e.getMessage(), e);
                  }
               } else if (folderBean.getFolderObject() != null) {
                  this._oi = folderBean.getFolderObject();
               }
            }
         } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getFolderRoot", e.getMessage(), e);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getFolderRoot", this._oi);
      }

      return this._oi;
   }

   /**
    * Option titles are switched on before the parent builds the ancestor options, and link options
    * are appended after them.
    */
   protected SelectTag getAncestorsSelectTag() {
      this.setUseOptionTitle(true);
      SelectTag st = super.getAncestorsSelectTag();
      this.addLinksAsOption(st);
      return st;
   }

   /**
    * Each link becomes an option tagged isLink="true" so the client can tell it apart from
    * ancestor folders; shouldAddLinks lets subclasses turn this off.
    */
   protected void addLinksAsOption(SelectTag st) {
      List links = this._oeBean.getLinks();
      if (links != null && this.shouldAddLinks()) {
         for(int i = 0; i < links.size(); ++i) {
            Tag option = this.getOption((WebDisplayUnit)links.get(i), "");
            option.setAttribute("isLink", "true");
            st.addChild(option);
         }
      }

   }

   protected boolean shouldAddLinks() {
      return true;
   }

   /**
    * A unit counts as a folder if its own subtype is 2048, or if it is a type 18 shortcut whose
    * target has subtype 2048; a shortcut with a null target is not a folder.
    */
   protected boolean isFolder(WebDisplayUnit unit) {
      if (unit instanceof WebObjectInfo) {
         WebObjectInfo inf = (WebObjectInfo)unit;
         if (inf.getSubType() == 2048) {
            return true;
         }

         if (inf.getType() == 18) {
            WebShortcut unitShortcut = (WebShortcut)inf;
            WebObjectInfo target = unitShortcut.getTarget();
            if (target != null && target.getSubType() == 2048) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * For subtype 2048 objects, FolderNameHelper may supply a substitute name; a null substitute
    * keeps the parent's name.
    */
   protected String getUnitName(WebDisplayUnit unit) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getUnitName", unit);
      }

      String unitName = super.getUnitName(unit);
      if (unit instanceof WebObjectInfo) {
         WebObjectInfo inf = (WebObjectInfo)unit;
         if (inf.getSubType() == 2048) {
            String subSubstituteName = FolderNameHelper.getSpecialFolderNameDescription((WebFolder)inf, this._bean);
            if (subSubstituteName != null) {
               unitName = subSubstituteName;
            }
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getUnitName", unitName);
      }

      return unitName;
   }

   /**
    * Builds the icon class fragment first from the object type and then, if that gave nothing,
    * from the subtype alone. Shortcuts recurse into their target and append "_sc", which
    * renderLayeredIconInfo later splits at the first underscore. For example, a shortcut to a type
    * 8 object gives "f_sc". A non-object unit yields "".
    */
   protected String getCssName(WebDisplayUnit unit) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getCssName", unit);
      }

      String subStr = "";
      if (unit instanceof WebObjectInfo) {
         WebObjectInfo inf = (WebObjectInfo)unit;
         switch (inf.getType()) {
            case 2:
               subStr = "t";
               break;
            case 3:
               // Within type 3, subtypes 776 and 779 give "cb". Subtypes 772, 777 and 775 have
               // fixed fragments. All other subtypes go to the visualization check and then to the
               // report view mode.
               if (inf.getSubType() == 772) {
                  subStr = "dm";
               } else if (inf.getSubType() != 776 && inf.getSubType() != 779) {
                  if (inf.getSubType() == 777) {
                     subStr = "ir";
                  } else if (inf.getSubType() == 775) {
                     subStr = "b";
                  } else if (isVisualizationObject(inf)) {
                     // The visualization list name is appended directly, so a visualization mode
                     // whose list name is "x" yields "gx".
                     subStr = "g" + this.getVisualizationListName(inf);
                  } else {
                     // View mode 2 gives "gp", 3 gives "gpgs", and the default mode 1 gives "g".
                     // For example, subtype 769 with the grid-graph feature available has mode 3
                     // and gives "gpgs".
                     switch (this.getReportViewMode(inf)) {
                        case 2:
                           subStr = "gp";
                           break;
                        case 3:
                           subStr = "gpgs";
                           break;
                        default:
                           subStr = "g";
                     }
                  }
               } else {
                  subStr = "cb";
               }
               break;
            case 4:
               subStr = "m";
               if (inf.getSubType() == 1027) {
                  subStr = "pm";
               }
               break;
            // A default placed before other labels does not change matching in Java; its break
            // leaves subStr empty so the subtype fallback below can apply.
            default:
               break;
            case 8:
            case 32:
               subStr = "f";
               break;
            case 10:
               subStr = "pr";
               break;
            case 12:
               subStr = "a";
               break;
            case 14:
               subStr = "hi";
               break;
            case 18:
               WebShortcut shortcut = (WebShortcut)inf;
               // A shortcut with a null target recurses into the non-object path and ends up as
               // "_sc".
               subStr = this.getCssName(shortcut.getTarget()) + "_sc";
               break;
            case 48:
               subStr = "de";
               break;
            case 55:
               if (inf.getSubType() == 14081) {
                  subStr = "rw";
                  WebViewMediaSettings vms = inf.getViewMediaSettings();
                  // " avm" is added as a second, space-separated class, so "rw avm" has no
                  // underscore and renderLayeredIconInfo puts both words on the outer span.
                  if (!vms.isDefault() && (vms.getDefaultMode() == 2048 || vms.getDefaultMode() == 8192)) {
                     subStr = subStr + " avm";
                  }
               } else {
                  subStr = "d";
               }
         }

         // Reached only when the type switch produced nothing, such as for types not listed above.
         if (StringUtils.isEmpty(subStr)) {
            switch (inf.getSubType()) {
               case 256:
                  subStr = "fi";
                  break;
               case 257:
                  subStr = "cg";
                  break;
               case 5376:
                  subStr = "af";
                  break;
               case 12032:
                  subStr = "co";
            }
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getCssName", subStr);
      }

      return subStr;
   }

   /**
    * Only type 8 folders have a link class. Named folders are tested in a fixed order and the
    * first match wins; 31 and 28 both map to "fh_sc". Any exception, including a failed WebFolder
    * cast, gives "f_sc". Other units return null, so the caller keeps the getCssName result.
    */
   protected String getLinkCssName(WebDisplayUnit unit) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getLinkCssName");
      }

      String subStr = null;
      if (unit instanceof WebObjectInfo) {
         WebObjectInfo inf = (WebObjectInfo)unit;
         switch (inf.getType()) {
            case 8:
               try {
                  WebFolder folder = (WebFolder)inf;
                  if (folder.isNamedFolder(20)) {
                     subStr = "fmr_sc";
                  } else if (folder.isNamedFolder(19)) {
                     subStr = "fmo_sc";
                  } else if (folder.isNamedFolder(26)) {
                     subStr = "fa_sc";
                  } else if (folder.isNamedFolder(31)) {
                     subStr = "fh_sc";
                  } else if (folder.isNamedFolder(28)) {
                     subStr = "fh_sc";
                  } else if (folder.isNamedFolder(5)) {
                     subStr = "fm_sc";
                  } else {
                     subStr = "f_sc";
                  }
               } catch (Exception e) {
                  subStr = "f_sc";
               }
               break;
            default:
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getLinkCssName", subStr);
      }

      return subStr;
   }

   /**
    * Builds the current folder's node with its contents between a "previous" and a "more" fetch
    * node. An empty or null content list makes it a collapsed leaf. The node is then nested inside
    * its ancestors' nodes until the tree root is reached. Any exception is logged as severe and
    * yields null instead of a partial tree.
    */
   protected TreeNode constructEntireTree() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "constructEntireTree");
      }

      FolderBean bean = ((FolderObjectExplorerBean)this._oeBean).getFolderBean();
      String idNodePrefix = "bean_name";

      try {
         TreeNode currRoot = this.createNewNode(bean.getFolderObject(), true);
         if (this._oeBean.getContents() != null && this._oeBean.getContents().size() != 0) {
            currRoot.addChild(this.generateIncrementalFetchNode(0));
            this.populateTreeNodes(this._oeBean.getContents(), currRoot);
            currRoot.addChild(this.generateIncrementalFetchNode(1));
         } else {
            currRoot.setLeaf(true);
            currRoot.setExpanded(false);
         }

         // Walk up the folder ancestors, wrapping the current node in its parent folder's node
         TreeNode node = currRoot;
         // Stops at the bean's root folder ID or when no parent bean exists, so the returned node
         // is the highest ancestor reachable.
         while (!this.isTreeRoot(node.getID()) && bean.getParentFolderBean(idNodePrefix) != null) {
            String folderID = bean.getFolderObject().getID();
            FolderBean parentBean = bean.getParentFolderBean(idNodePrefix);
            // The parent bean receives the child bean's type restrictions before its folder object
            // and children are read.
            this.setTypeRestrictions(parentBean, bean.getTypeRestrictions());
            WebFolder pFolder = parentBean.getFolderObject();
            TreeNode parentNode = this.createNewNode(pFolder, true);
            boolean found = false;
            WebDisplayUnits children = pFolder.getChildUnits();

            // Siblings get fresh collapsed nodes, while the entry whose ID matches the folder just
            // built is replaced by the already built subtree, keeping its position among the
            // siblings.
            for(int i = 0; i < children.size(); ++i) {
               if (!pFolder.get(i).getID().equals(folderID)) {
                  TreeNode childNode = this.createNewNode(pFolder.get(i), false);
                  parentNode.addChild(childNode);
               } else {
                  parentNode.addChild(node);
                  found = true;
               }
            }

            // If the folder was not among the parent's listed children, the subtree is appended at
            // the end so it is never dropped.
            if (!found) {
               parentNode.addChild(node);
            }

            node = parentNode;
            bean = parentBean;
         }

         // Links are attached to the topmost node returned, not to the starting folder.
         this.addLinks(node);
         return node;
      } catch (WebBeanException e) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "constructEntireTree", "problems in constructing the entire tree" + e.getMessage());
         return null;
      } catch (Exception e) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "constructEntireTree", "problems in constructing the entire tree" + e.getMessage());
         return null;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "constructEntireTree");
         }

      }
   }

   /**
    * The tooltip is the type title, two spaces, the effective name, then CRLF and the description
    * when it is non-empty. For title T, name N and description D this gives "T  N\r\nD"; with an
    * empty description it is "T  N". Special folders use the substitute name from FolderNameHelper
    * when there is one.
    */
   protected String getTooltipInfo(WebObjectInfo object) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getTooltipInfo", object);
      }

      String brLine = "\r\n";
      String tooltipTitle = this.getTooltipTitle(object);
      String objName = ShortcutHelper.getEffectiveName(this.getAppContext(), object);
      if (object.getSubType() == 2048) {
         String subSubstituteName = FolderNameHelper.getSpecialFolderNameDescription((WebFolder)object, this._bean);
         if (subSubstituteName != null) {
            objName = subSubstituteName;
         }
      }

      String info = tooltipTitle + "  " + objName;
      String objDesc = ShortcutHelper.getEffectiveDescription(this.getAppContext(), object);
      if (StringUtils.isNotEmpty(objDesc)) {
         info = info + brLine + objDesc;
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getTooltipInfo", info);
      }

      return info;
   }

   /**
    * Maps the effective subtype (through ShortcutHelper, so shortcuts can report their target's
    * kind) to a localized descriptor. Several values share one title. An unmatched subtype yields
    * "", so the tooltip then starts with two spaces.
    */
   protected String getTooltipTitle(WebObjectInfo object) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getTooltipTitle", object);
      }

      int subType = ShortcutHelper.getEffectiveSubType(object);
      String tooltipTitle = "";
      switch (subType) {
         case 3:
         case 768:
         case 769:
         case 774:
         case 4096:
         case 10496:
            tooltipTitle = this.getDescriptor(1226);
            break;
         case 4:
         case 1024:
            tooltipTitle = this.getDescriptor(2154);
            break;
         case 8:
         case 2048:
            tooltipTitle = this.getDescriptor(2475);
            break;
         case 12:
         case 3072:
            tooltipTitle = this.getDescriptor(2149);
            break;
         case 14:
         case 3584:
         case 3585:
         case 3586:
         case 3587:
            tooltipTitle = this.getDescriptor(2529);
            break;
         case 47:
         case 12032:
            tooltipTitle = this.getDescriptor(2155);
            break;
         case 256:
            tooltipTitle = this.getDescriptor(2152);
            break;
         case 257:
            tooltipTitle = this.getDescriptor(2150);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "getTooltipTitle", tooltipTitle);
      }

      return tooltipTitle;
   }

   /**
    * Direction 0 builds a "previous block" node and direction 1 a "next block" node. Null is
    * returned when calculateBlockBegin gives -1 or no event exists. A defined search uses the
    * search event with the search name in argument 98003; otherwise the browse event is used.
    * Argument 98002 carries the new block start and 98001 the root folder's ID.
    */
   protected TreeNode generateIncrementalFetchNode(int direction) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "generateIncrementalFetchNode");
      }

      int blockBegin = this.calculateBlockBegin(this._oeBean.getBlockBegin(), this._oeBean.getBlockCount(), this._oeBean.getTotalObjectCount(), direction);
      WebEvent event = null;
      if (((FolderObjectExplorerBean)this._oeBean).getFolderBean().isSearchDefined()) {
         event = this.getSearchEvent();
         event.setArgumentValue(98003, ((FolderObjectExplorerBean)this._oeBean).getSearchName());
      } else {
         event = this.getBrowseEvent();
      }

      if (event != null && blockBegin != -1) {
         event.setArgumentValue(98002, String.valueOf(blockBegin));
         event.setArgumentValue(98001, this.getFolderRoot().getID());
         TreeNode node = new TreeNode();
         String displayName = direction == 0 ? this.getDescriptor(1058) : this.getDescriptor(1059);
         node.setDisplayName(displayName + " " + ((FolderObjectExplorerBean)this._oeBean).getBlockCount() + " item(s)...");
         displayName = direction == 0 ? this.getDescriptor(4508) : this.getDescriptor(4507);
         // This display name replaces the one set just above; "##" in the descriptor becomes the
         // bean's block count, so a count of 25 shows "25".
         node.setDisplayName(StringUtils.replaceString(displayName, "##", String.valueOf(((FolderObjectExplorerBean)this._oeBean).getBlockCount())));
         node.setID("incrementalFetch");
         node.setWebEvent(event);
         node.setLeaf(true);
         node.setCssClass(direction == 0 ? "fetchPrevious" : "fetchMore");
         node.setUseIFrame(this.isIFrameEnabled());
         return node;
      } else {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "generateIncrementalFetchNode");
         }

         return null;
      }
   }

   /**
    * Paging node for a child folder inside the tree. It uses the child's own block start, block
    * count and child count, always the browse event, and the child's ID in argument 98001. The
    * displayed count still comes from the bean's block count.
    */
   protected TreeNode generateIncrementalFetchNode(int direction, WebFolder child) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "generateIncrementalFetchNode");
      }

      int blockBegin = this.calculateBlockBegin(child.getBlockBegin(), child.getBlockCount(), child.getChildCount(), direction);
      WebEvent event = this.getBrowseEvent();
      if (event != null && blockBegin != -1) {
         event.setArgumentValue(98002, String.valueOf(blockBegin));
         event.setArgumentValue(98001, child.getID());
         TreeNode node = new TreeNode();
         String displayName = direction == 0 ? this.getDescriptor(4508) : this.getDescriptor(4507);
         node.setDisplayName(StringUtils.replaceString(displayName, "##", String.valueOf(((FolderObjectExplorerBean)this._oeBean).getBlockCount())));
         node.setID("incrementalFetch");
         node.setWebEvent(event);
         node.setLeaf(true);
         node.setCssClass(direction == 0 ? "fetchPrevious" : "fetchMore");
         node.setUseIFrame(this.isIFrameEnabled());
         return node;
      } else {
         return null;
      }
   }

   /**
    * Builds a node that heads the search results. "###" is replaced by the search name before "##"
    * is replaced by the current unit's name; doing it the other way round would let "##" consume
    * two characters of "###". A non-empty result list is expanded under the node, and an empty one
    * leaves a collapsed leaf.
    */
   protected TreeNode generateSearchNode(List results, WebSearch search) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "generateSearchNode");
      }

      TreeNode searchNode = new TreeNode();
      searchNode.setShouldRenderIcon(false);
      String searchName = search.getDisplayName();
      String searchRes = this.getDescriptor(4506);
      String message = StringUtils.replaceString(searchRes, "###", searchName);
      searchName = this._oeBean.getCurrentUnit().getDisplayName();
      message = StringUtils.replaceString(message, "##", searchName);
      searchNode.setDisplayName(message);
      searchNode.addExtraArgument("folderId", this._oeBean.getCurrentUnit().getID());
      searchNode.addExtraArgument("folderName", this._oeBean.getCurrentUnit().getDisplayName());
      searchNode.setID("search");
      searchNode.setCssClass("search");
      if (results.size() > 0) {
         this.populateTreeNodes(results, searchNode);
         searchNode.setLeaf(false);
         searchNode.setExpanded(true);
      } else {
         searchNode.setLeaf(true);
         searchNode.setExpanded(false);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "generateSearchNode");
      }

      return searchNode;
   }

   /**
    * Links are rendered only under the tree root node; a failure to read the root ID is logged and
    * suppresses them.
    */
   protected boolean shouldRenderLinks(TreeNode node) {
      try {
         return this.isTreeRoot(node.getID());
      } catch (WebObjectsException e) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "shouldRenderLinks", "EXCEPTION", e);
         return false;
      }
   }

   /**
    * Compares the bean's root folder ID with the node ID, so a null nodeId gives false.
    */
   protected boolean isTreeRoot(String nodeId) throws WebObjectsException {
      return ((FolderObjectExplorerBean)this._oeBean).getRootFolderID().equals(nodeId);
   }

   /**
    * Compares restrictions as sets, ignoring order and duplicates, so [a, b] against [b, a] leaves
    * the list untouched. When they differ, the parent's existing list object is cleared and
    * refilled in place rather than replaced.
    */
   private void setTypeRestrictions(FolderBean fb, SimpleList newList) {
      SimpleList typeRestrictions = fb.getTypeRestrictions();
      HashSet elements = new HashSet(this.getList(typeRestrictions));
      boolean changed = !(new HashSet(this.getList(newList))).equals(elements);
      if (changed) {
         typeRestrictions.clear();
         typeRestrictions.addAll(newList);
      }

   }

   /**
    * Copies the enumeration into a new ArrayList, keeping element order.
    */
   protected List getList(SimpleList list) {
      Enumeration enumerator = list.elements();
      List listCopy = new ArrayList();

      while(enumerator.hasMoreElements()) {
         listCopy.add(enumerator.nextElement());
      }

      return listCopy;
   }

   /**
    * Returns 1 by default. Subtype 769 gives 3 when the grid-graph feature is available and 2
    * otherwise, and subtype 774 always gives 3; getCssName turns these into "g", "gp" and "gpgs".
    */
   protected int getReportViewMode(WebObjectInfo obj) {
      int reportViewMode = 1;
      if (obj.getSubType() == 769) {
         if (this._bean.isFeatureAvailable("graph-show-grid-graph")) {
            reportViewMode = 3;
         } else {
            reportViewMode = 2;
         }
      } else if (obj.getSubType() == 774) {
         reportViewMode = 3;
      }

      return reportViewMode;
   }

   /**
    * All three checks must pass. Because && short-circuits, the visualization mode is looked up
    * only after the global feature and the per-type availability succeed.
    */
   protected static boolean isVisualizationObject(AbstractAppTransform transform, WebObjectInfo obj) {
      return transform.isFeatureAvailable("visualizations-supported") && areVisualizationsAvailable(transform, obj) && Visualization.isObjectInVisualizationMode(getVisualizationMode(transform, obj));
   }

   protected boolean isVisualizationObject(WebObjectInfo obj) {
      return isVisualizationObject(this, obj);
   }

   /**
    * Only types 3 and 55 can have visualizations, each behind its own feature flag; every other
    * type returns false.
    */
   private static boolean areVisualizationsAvailable(AbstractAppTransform transform, WebObjectInfo obj) {
      switch(obj.getType()) {
         case 3:
            return transform.isFeatureAvailable("visualizations-available-for-reports");
         case 55:
            return transform.isFeatureAvailable("visualizations-available-for-rw");
         default:
            return false;
      }
   }

   /**
    * Returns 0 unless visualizations are available for the object. A positive view mode is kept
    * only if the page manager has a visualization list for it that is shown in web. When the app
    * context is null, the object's raw mode is kept unchecked.
    */
   protected static int getVisualizationMode(AbstractAppTransform transform, WebObjectInfo obj) {
      int visMode = 0;
      if (areVisualizationsAvailable(transform, obj)) {
         visMode = obj.getVisualizationViewMode();
         if (visMode > 0 && transform.getAppContext() != null) {
            VisualizationList list = transform.getAppContext().getPageManager().getVisualizations().getVisualizationListForViewMode(visMode);
            if (list == null || !list.getShowInWeb()) {
               visMode = 0;
            }
         }
      }

      return visMode;
   }

   protected int getVisualizationMode(WebObjectInfo obj) {
      return getVisualizationMode(this, obj);
   }

   /**
    * Returns the list name for the object's effective mode, or "" when no visualization
    * configuration is available.
    */
   private String getVisualizationListName(WebObjectInfo obj) {
      return this.getVisualizations() != null ? this.getVisualizations().getVisualizationListName(this.getVisualizationMode(obj)) : "";
   }

   /**
    * Loaded on first use from the app context's page manager and reused afterwards.
    */
   private Visualizations getVisualizations() {
      if (this._visualizations == null) {
         this._visualizations = this.getAppContext().getPageManager().getVisualizations();
      }

      return this._visualizations;
   }

   /**
    * Returns the 1-based start of the adjacent block, or -1 when no fetch node should be shown.
    * That is the case when the total is not positive, when blockCount is -1, when everything fits
    * on one page, or when there is no page in the requested direction. For example, with 45
    * objects in blocks of 20 there are (44 / 20) + 1 = 3 pages. From blockBegin 21, currPage is 1,
    * so direction 0 gives 1 and direction 1 gives 41. From 41, currPage is 2 and direction 1 gives
    * -1.
    */
   private int calculateBlockBegin(int blockBegin, int blockCount, int totalObjectCount, int direction) {
      if (totalObjectCount > 0 && blockCount != -1) {
         int page = (totalObjectCount - 1) / blockCount + 1;
         if (page <= 1) {
            return -1;
         } else {
            int currPage = (blockBegin - 1) / blockCount;
            return direction == 0 && currPage > 0 ? blockBegin - blockCount : (direction == 1 && currPage < page - 1 ? blockBegin + blockCount : -1);
         }
      } else {
         return -1;
      }
   }

   /**
    * When rendering a link, getLinkCssName wins if it is non-null. The name is split once at the
    * first underscore: the outer span gets the first part and the inner span the rest. For
    * example, "fmr_sc" gives outer "mstrIcon-lv mstrIcon-lv-fmr" and inner "sc". A name without an
    * underscore, such as "g", leaves the inner span without a class.
    */
   public void renderLayeredIconInfo(MarkupOutput output, WebDisplayUnit unit, boolean link) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderLayeredIconInfo", new Object[]{output, unit});
      }

      Tag outer = this.getTagsFactory().newSpanTag();
      Tag inner = this.getTagsFactory().newSpanTag();
      String iconname = this.getCssName(unit);
      if (link && this.getLinkCssName(unit) != null) {
         iconname = this.getLinkCssName(unit);
      }

      String[] layer = iconname.split("_", 2);
      outer.setCssClass("mstrIcon-lv mstrIcon-lv-" + layer[0]);
      if (layer.length > 1) {
         inner.setCssClass(layer[1]);
      }

      outer.addChild(inner);
      outer.render(output);
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FolderObjectExplorerTransform", "renderLayeredIconInfo");
      }

   }
}
