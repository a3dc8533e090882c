/*
 * Renders an expression prompt's available items as a client-side tree in place of the inherited
 * cart list, but only when isTreeSupported allows it. That check is computed once per instance and
 * cached, and each overridden process and render method tests it and falls back to the superclass
 * when it is false. processAvailableItems fills _treeList through addTreeNodeToList, which
 * attaches values and inline click handlers to each node; renderAvailable later passes that list
 * to the shared _cartHelper. initializeCart sets the tree name, search properties and event links
 * on _cartHelper. renderCart then writes the tree style link, the script setup, the inherited cart
 * markup and a final initTree() call. The tree name "tree1", suffixed with the prompt position
 * when that is above zero, is rebuilt in several methods and must match across them.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeCartExpression;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebMDXDisplayUnit;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Extends the hierarchical cart transform; in most overrides the tree behaviour applies only when
 * isTreeSupported returns true.
 */
public class PromptHierarchicalTreeXHTMLTransform extends
		PromptHierarchicalCartXHTMLTransform {
	private static final String CLASS_NAME = PromptHierarchicalTreeXHTMLTransform.class
			.getName();

	/**
	 * Cached answer of isTreeSupported; null means not yet computed, and only isTreeSupported
	 * assigns it.
	 */
	private Boolean _isTreeSupported;

	/**
	 * Tree nodes in the order addTreeNodeToList creates them; renderAvailable hands them to the
	 * cart helper and adds one placeholder node when the list is empty.
	 */
	protected Vector _treeList = new Vector();

	/**
	 * Each image parameter holds a file name only; the matching underscore field holds the full
	 * path that initializeImages builds by prefixing the resource folder.
	 */
	public FormalParameter hierarchyImage;
	protected String _hierarchyImage;

	public FormalParameter folderImage;
	protected String _folderImage;

	public FormalParameter attributeImage;
	protected String _attributeImage;

	public FormalParameter elementImage;
	protected String _elementImage;

	public FormalParameter attributeLockedImage;
	protected String _attributeLockedImage;

	/**
	 * folderItemsInTree controls what cleanHierarchyList keeps, hierarchiesInTree chooses between
	 * the two node-building modes of processAvailableItems, and searchSize is copied to the cart
	 * helper.
	 */
	public FormalParameter folderItemsInTree;
	public FormalParameter hierarchiesInTree;
	public FormalParameter searchSize;

	/**
	 * Registered in a field initializer, so it exists before the constructor body runs; its empty
	 * default makes renderTreeStyle emit no style link.
	 */
	public FormalParameter treeStyle = this.addFormalParameter("treeStyle",
			1, "",
			"Specifies the style to use when displaying the tree.");

	/**
	 * Registers the configurable parameters with their defaults; in every call here 1 goes with a
	 * string default, 4 with a Boolean and 2 with the Integer.
	 */
	public PromptHierarchicalTreeXHTMLTransform() {
		this.folderImage = this.addFormalParameter("folderImage",
				1, "treeFolderClosed.gif",
				"Image used to represent a folder.");
		this.hierarchyImage = this.addFormalParameter("hierarchyImage",
				1, "hierarchy.png",
				"Image used to represent a hierarchy.");
		this.attributeImage = this.addFormalParameter("attributeImage",
				1, "treeAttribute.gif",
				"Image used to represent an attribute.");
		this.elementImage = this.addFormalParameter("elementImage",
				1, "treeAttributeElement.gif",
				"Image used to represent an attribute element.");
		this.attributeLockedImage = this.addFormalParameter(
				"attributeLockedImage", 1,
				"treeAttributeLocked.gif",
				"Image used to represent a locked attribute.");
		this.hierarchiesInTree = this.addFormalParameter("hierarchiesInTree",
				4, Boolean.FALSE,
				"Specifies whether the hierarchies will be displayed inside the tree.");
		this.folderItemsInTree = this.addFormalParameter("folderItemsInTree",
				4, Boolean.TRUE,
				"Specifies whether folder items should be displayed or not.");
		// Integer.valueOf("12") yields 12, the default width of the search box.
		this.searchSize = this.addFormalParameter("searchSize",
				2, Integer.valueOf("12"),
				"Specifies the size of the search text box.");

		// Every parameter registered here, and treeStyle, gets the USABLE annotation.
		this.setAnnotation(this.attributeImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.elementImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.attributeLockedImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.folderImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.folderItemsInTree, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.hierarchiesInTree, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.hierarchyImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.searchSize, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.treeStyle, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Builds the full image paths used by addTreeNodeToList, so it must run before any tree node
	 * is created; until then the underscore fields stay null and nodes would get null images.
	 */
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeImages");

		// The superclass images are initialized first, then the tree-specific paths are added on
		// top.
		super.initializeImages();

		String resourcePath = null;

		// The resource path comes from the app context's "Image" folder; without a context the
		// relative "../images/" is used, so the default folder image becomes
		// "../images/treeFolderClosed.gif".
		AppContext context = getPromptsAppContext();
		if (context != null) {
			resourcePath = context.getResourcesFolder("Image");
		} else {
			resourcePath = "../images/";
		}

		this._folderImage = (resourcePath + this.folderImage.getValue());
		this._hierarchyImage = (resourcePath + this.hierarchyImage.getValue());
		this._attributeImage = (resourcePath + this.attributeImage.getValue());
		this._elementImage = (resourcePath + this.elementImage.getValue());
		this._attributeLockedImage = (resourcePath + this.attributeLockedImage
				.getValue());

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeImages");
	}

	/**
	 * Calls the superclass first and then overwrites _globalCss, so "prmHierarchicalTree" takes
	 * precedence over the inherited value.
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeCss");

		super.initializeCss();

		this._globalCss = "prmHierarchicalTree";

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeCss");
	}

	/**
	 * After the inherited cart setup, configures the tree cart helper only when the tree is
	 * supported, leaving the superclass settings untouched otherwise.
	 */
	public void initializeCart() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeCart");

		super.initializeCart();
		if (isTreeSupported()) {
			WebEvent wePrompt = getPromptEvent(8013);

			// Example: prompt position 0 gives "tree1", position 2 gives "tree1_2";
			// addTreeNodeToList, renderTreeJavaScript and renderAdd build the same name.
			String sTreeName = "tree1";
			if (getPrompt().getPromptPosition() > 0)
				sTreeName = sTreeName + "_" + getPrompt().getPromptPosition();

			this._cartHelper.setProperty("outputMode",
					isDhtmlMode() ? Boolean.TRUE : Boolean.FALSE);
			this._cartHelper.setProperty("treeName", sTreeName);
			// XDA MDX reports turn matching off on the helper and set its match value to 20.
			if (isXDA_MDX_Report()) {
				this._cartHelper.setProperty("matchAvailable", Boolean.FALSE);
				this._cartHelper.setProperty("matchValue",
						Integer.valueOf(20));
			}

			// Search wiring is skipped for XDA MDX reports or when event 8013 is not available; in
			// that case searchArgumentName is not set here, and isSearchVisible requires it to be
			// non-empty.
			if ((wePrompt != null) && (!isXDA_MDX_Report())) {
				// Argument 8201 receives the prompt position without a position index, while the
				// arguments below are set for this prompt's position.
				wePrompt.setArgumentValue(8201,
						String.valueOf(getPrompt().getPromptPosition()));

				// The search text argument starts empty; its per-position name is what
				// searchArgumentName publishes below.
				wePrompt.setArgumentValue(8203,
						getPrompt().getPromptPosition(), "");
				// Argument 8234 is set to "0" only when the matchCase parameter is true.
				if (((Boolean) this.matchCase.getValue()).booleanValue()) {
					wePrompt.setArgumentValue(8234,
							getPrompt().getPromptPosition(), "0");
				}

				wePrompt.setArgumentValue(8240,
						getPrompt().getPromptPosition(), "");
				wePrompt.setArgumentValue(8233,
						getPrompt().getPromptPosition(), "");
				wePrompt.setArgumentValue(8232,
						getPrompt().getPromptPosition(), "");
				wePrompt.setArgumentValue(8204,
						getPrompt().getPromptPosition(), "0");
				// Argument 8205 carries the current _blockCount as a string.
				wePrompt.setArgumentValue(8205,
						getPrompt().getPromptPosition(),
						String.valueOf(this._blockCount));

				// The event link is built only after every argument above has been assigned.
				EventManager em = new EventManager(getPromptsBean());

				this._cartHelper.setProperty("eventURL",
						em.getEventLink(wePrompt));

				this._cartHelper
						.setProperty("searchSize", this.searchSize.getValue());
				// The name of argument 8203 for this prompt position; isSearchVisible reads this
				// property back from the helper.
				this._cartHelper.setProperty("searchArgumentName", wePrompt
						.getArgumentName(8203, getPrompt().getPromptPosition()));
				this._cartHelper.setProperty(
						"searchFieldEnterButtonJavascript", Boolean.TRUE);

				// A separate event 8027, with 8201, 8233 and 8232 set for this position, provides
				// the link stored as ClearSearchUrl.
				WebEvent weClearSearch = getPromptEvent(8027);
				weClearSearch.setArgumentValue(8201,
						String.valueOf(getPrompt().getPromptPosition()));
				weClearSearch.setArgumentValue(8233, getPrompt()
						.getPromptPosition(), "");
				weClearSearch.setArgumentValue(8232,
						getPrompt().getPromptPosition(), "");

				this._cartHelper.setProperty("ClearSearchUrl",
						em.getEventLink(weClearSearch));
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"initializeCart");
	}

	/**
	 * In tree mode, rebuilds _hierarchyList from the display helper and turns either its units, or
	 * the entry-point attributes of one chosen unit, into tree nodes in _treeList.
	 */
	protected void processAvailableItems() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"processAvailableItems");
		}

		if (!isTreeSupported()) {
			super.processAvailableItems();
		} else {
			WebDisplayUnit unit = null;
			TreeNode node = null;
			WebEvent selectedEvent = null;
			String expressionDisplayName = null;

			int index = getPrompt().getPromptPosition();
			WebExpressionPrompt prompt = (WebExpressionPrompt) getPrompt()
					.getWebPrompt();
			WebDisplayHelper helper = getDisplayHelper();

			// Default selection is kept while both default and detailed highlighting are turned
			// off before the available units are read.
			WebDefaultDisplaySettings settings = helper
					.getDefaultDisplaySettings();
			settings.setUseDefaultSelection(true);
			settings.setUseDefaultHighlighting(false);
			settings.setUseDetailedHighlighting(false);

			// _hierarchyList is replaced on every call and then filtered by cleanHierarchyList
			// before either branch inspects its size.
			this._hierarchyList = helper.getAvailableDisplayUnits();

			cleanHierarchyList();

			// _origin is stored for the branch test below; searchRoot stays null unless the origin
			// is a WebSearch, and is passed on as argument 8207 either way.
			this._origin = prompt.getOrigin();
			String searchRoot = null;
			if ((this._origin instanceof WebSearch)) {
				searchRoot = ((WebSearch) this._origin).getSearchRoot();
			}

			// More than one unit with hierarchiesInTree true: each unit becomes its own top-level
			// node.
			if ((this._hierarchyList.size() > 1) && (isTrue(this.hierarchiesInTree))) {
				// Several hierarchies (or folders) shown as top-level tree nodes
				for (int i = 0; i < this._hierarchyList.size(); i++) {
					unit = (WebDisplayUnit) this._hierarchyList.get(i);

					if (unit == null) {
						continue;
					}

					// The node is added even when no event is attached below, so units of other
					// types still appear without a click action.
					node = addTreeNodeToList(unit, 0);

					selectedEvent = null;
					// Value format "id~type~name"; for example a unit with id "A1", type 14 and
					// name "Region" gives "A1~14~Region".
					expressionDisplayName = unit.getID() + "~"
							+ unit.getDisplayUnitType() + "~"
							+ unit.getDisplayName();
					// Type 14 units get event 8025 with the value in 8219 plus the search root;
					// type 8 units get event 8018 with the value in 8225.
					if (unit.getDisplayUnitType() == 14) {
						selectedEvent = getPromptEvent(8025);
						selectedEvent.setArgumentValue(8219, index,
								expressionDisplayName);
						selectedEvent.setArgumentValue(8207, index,
								searchRoot);
					} else if (unit.getDisplayUnitType() == 8) {
						selectedEvent = getPromptEvent(8018);
						selectedEvent.setArgumentValue(8225, index,
								expressionDisplayName);
					}

					if (selectedEvent != null) {
						selectedEvent.setArgumentValue(8201,
								String.valueOf(index));

						node.setWebEvent(selectedEvent);
					}
				}
			} else if ((this._hierarchyList.size() == 1)
					|| (this._origin.getDisplayUnitType() == 14)
					|| (!isTrue(this.hierarchiesInTree))) {
				// Show the entry-point attributes of the current hierarchy
				WebDisplayUnit highlightedUnit = getFirstHighlightedItem(this._hierarchyList);
				// A highlighted unit is preferred; otherwise the first non-highlighted unit is
				// taken, and the chosen unit is then marked highlighted.
				if (highlightedUnit == null) {
					highlightedUnit = getFirstNonHighlightedItem(this._hierarchyList);
				}

				if (highlightedUnit != null) {
					highlightedUnit.highlightUnit(true);

					WebDisplayUnits units = highlightedUnit.getChildUnits();
					if (units.size() > 0) {
						for (int i = 0; i < units.size(); i++) {
							unit = units.get(i);
							selectedEvent = null;
							expressionDisplayName = null;

							boolean locked = false;
							boolean searchLocked = false;
							// Only WebDimensionAttribute units that are entry points produce
							// nodes, and only when access to their attribute is granted.
							if ((unit instanceof WebDimensionAttribute)) {
								WebDimensionAttribute attribute = (WebDimensionAttribute) unit;
								if (attribute.isEntryPoint()) {
									// A locked attribute counts as locked here unless its lock
									// type is 3; a locked attribute is always search-locked too.
									if ((isLocked(attribute))
											&& (attribute.getLockType() != 3)) {
										locked = true;
										searchLocked = true;
									}

									// An unlocked attribute is still search-locked when
									// isSearchPossible rejects it.
									if ((!searchLocked)
											&& (!isSearchPossible(attribute))) {
										searchLocked = true;
									}

									WebAttribute attr = attribute.getAttribute();
									if (hasAccessGranted(attr)) {
										// The node is built from the underlying WebAttribute, so
										// its value, image and type come from that attribute and
										// not from the dimension attribute.
										node = addTreeNodeToList(attr, 0);
										HashList extraArguments = node
												.extraArguments();
										if (!locked) {
											// Event 8017 carries the parent unit's value in 8232,
											// the search root in 8207 and the attribute's
											// "id~type~name" value in 8202.
											selectedEvent = getPromptEvent(8017);

											selectedEvent.setArgumentValue(8201, String
													.valueOf(index));

											expressionDisplayName = highlightedUnit
													.getID()
													+ "~"
													+ highlightedUnit
															.getDisplayUnitType()
													+ "~"
													+ highlightedUnit
															.getDisplayName();
											selectedEvent.setArgumentValue(8232, index,
													expressionDisplayName);

											selectedEvent.setArgumentValue(8207, index, searchRoot);

											selectedEvent.setArgumentValue(8202, index, 
													attr.getID() + "~"
															+ attr.getDisplayUnitType()
															+ "~"
															+ attr.getDisplayName());

											node.setWebEvent(selectedEvent);
											// The parent unit's value also travels with the node
											// as "dimensionId".
											extraArguments
													.add(
															"dimensionId",
															expressionDisplayName);

											if (isXDA_MDX_Report()) {
												// The attribute is populated first when needed, so
												// that getForms can be read.
												if (!attr.isPopulated()) {
													attr.populate();
												}

												// Forms not usable in report limits are hidden in the tree
												StringBuffer sbHiddenForms = new StringBuffer();

												WebAttributeForms forms = attr
														.getForms();
												if (forms != null) {
													for (int j = 0; j < forms
															.size(); j++) {
														WebAttributeForm form = forms
																.get(j);
														if (form
																.canBeUsedInReportLimits()) {
															continue;
														}
														sbHiddenForms
																.append(form
																		.getID());
														sbHiddenForms
																.append(",");
													}
												}

												// hiddenForms is added only when at least one form
												// was collected.
												if (sbHiddenForms.length() > 0) {
													extraArguments
															.add(
																	"hiddenForms",
																	sbHiddenForms
																			.toString());
												}

											}

										} else {
											// Locked attributes become leaves with the locked
											// image, carry locked "1" and receive no click event.
											node.setLeaf(true);
											node
													.setNodeImage(this._attributeLockedImage);
											extraArguments.add("locked", "1");
										}
										// searchLocked is flagged independently of locked, so an
										// unlocked attribute can still be marked search-locked.
										if (searchLocked) {
											extraArguments.add("searchLocked",
													"1");
										}
									}
								}
							}

						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"processAvailableItems");
		}
	}

	/**
	 * In tree mode, search shows only when searchAvailable is true and initializeCart stored a
	 * non-empty searchArgumentName on the helper.
	 */
	public boolean isSearchVisible() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isSearchVisible");
		}

		boolean flag = false;

		if (!isTreeSupported()) {
			flag = super.isSearchVisible();
		} else {
			String searchArgName = (String) this._cartHelper
					.getProperty("searchArgumentName");
			flag = (isTrue(this.searchAvailable))
					&& (searchArgName != null) && (searchArgName.length() > 0);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isSearchVisible", String.valueOf(flag));
		}

		return flag;
	}

	/**
	 * In tree mode, reads _hierarchyList as last filled by processAvailableItems: at least one
	 * unit is needed, and in DHTML mode hierarchiesInTree must also be false.
	 */
	public boolean isHierarchyInformationVisible() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isHierarchyInformationVisible");
		}

		boolean flag = false;

		if (!isTreeSupported()) {
			flag = super.isHierarchyInformationVisible();
		} else {
			flag = this._hierarchyList.size() > 0;

			if (isDhtmlMode())
				flag = (flag) && (!isTrue(this.hierarchiesInTree));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isHierarchyInformationVisible", String.valueOf(flag));
		}

		return flag;
	}

	/**
	 * The button tab control is shown only when the tree is not supported.
	 */
	public boolean isButtonTabControlVisible() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isButtonTabControlVisible");
		}

		boolean flag = false;

		if (!isTreeSupported()) {
			flag = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isButtonTabControlVisible", String.valueOf(flag));
		}

		return flag;
	}

	/**
	 * Attribute information is shown only when the tree is not supported; in tree mode it is
	 * always hidden.
	 */
	public boolean isAttributeInformationVisible() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isAttributeInformationVisible");
		}

		boolean flag = false;

		if (!isTreeSupported()) {
			flag = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isAttributeInformationVisible", String.valueOf(flag));
		}

		return flag;
	}

	/**
	 * IE6 always supports the tree. Otherwise, in DHTML mode, any browser type other than 256
	 * reported by an available app context does too; every remaining case gives false. The first
	 * answer is cached in _isTreeSupported, so later changes in mode or context have no effect.
	 */
	public boolean isTreeSupported() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isTreeSupported");
		}

		if (this._isTreeSupported == null) {
			this._isTreeSupported = isBrowserIE6() ? Boolean.TRUE
					: Boolean.FALSE;

			if ((!this._isTreeSupported.booleanValue()) && (isDhtmlMode())) {
				AppContext appContext = getPromptsAppContext();

				if ((appContext != null)
						&& (appContext.getBrowserSettings().getBrowserType() != 256))
					this._isTreeSupported = Boolean.TRUE;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isTreeSupported", this._isTreeSupported);
		}

		return this._isTreeSupported.booleanValue();
	}

	/**
	 * With folderItemsInTree true nothing is removed; otherwise only type 14 units remain.
	 */
	protected void cleanHierarchyList() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"cleanHierarchyList");
		}

		// Non-hierarchy units are dropped unless folder items are shown
		for (int i = 0; i < this._hierarchyList.size(); i++) {
			WebDisplayUnit unit = (WebDisplayUnit) this._hierarchyList.get(i);

			if ((unit.getDisplayUnitType() == 14)
					|| (isTrue(this.folderItemsInTree)))
				continue;
			// Decrementing i after remove makes the element that shifts into slot i be checked
			// next; for types [14, 8, 14] the 8 is removed and the second 14 is still examined.
			this._hierarchyList.remove(i--);
		}

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"cleanHierarchyList");
	}

	/**
	 * Thin logging wrapper that fetches the numbered event from the prompts bean.
	 */
	protected WebEvent getPromptEvent(int iEvent) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getPromptEvent", String.valueOf(iEvent));
		}

		WebEvent webEvent = getPromptsBean().getWebEvent(iEvent);

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getPromptEvent", webEvent);
		}

		return webEvent;
	}

	/**
	 * Builds a node for the unit, attaches its value and client handlers, and appends it to
	 * _treeList. A null unit yields an empty node that is returned but never added to the list.
	 */
	protected TreeNode addTreeNodeToList(WebDisplayUnit weDisplayUnit, int level) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"addTreeNodeToList", new Object[] { weDisplayUnit,
							String.valueOf(level) });
		}

		TreeNode node = new TreeNode();
		if (weDisplayUnit != null) {
			// An object-info shortcut is replaced by its target when one exists, so the node shows
			// the target's name, id and type.
			if ((weDisplayUnit.isObjectInfo())
					&& ((weDisplayUnit instanceof WebShortcut))) {
				WebDisplayUnit shortcutTargetUnit = ((WebShortcut) weDisplayUnit)
						.getTarget();

				if (shortcutTargetUnit != null)
					weDisplayUnit = shortcutTargetUnit;
			}
			node.setDisplayName(weDisplayUnit.getDisplayName());
			node.setID(weDisplayUnit.getID());
			node.setLevel(level);
			// Types 14 and 12 get the hierarchy and attribute images and are single-select; type 8
			// gets the folder image with multi-select left unchanged; every other type gets the
			// element image.
			if (weDisplayUnit.getDisplayUnitType() == 14) {
				node.setNodeImage(this._hierarchyImage);
				node.setMultiSelect(false);
			} else if (weDisplayUnit.getDisplayUnitType() == 12) {
				node.setNodeImage(this._attributeImage);
				node.setMultiSelect(false);
			} else if (weDisplayUnit.getDisplayUnitType() == 8) {
				node.setNodeImage(this._folderImage);
			} else {
				node.setNodeImage(this._elementImage);
			}

			// val and tp give the client script the node's "id~type~name" value and its type on
			// its own.
			String value = weDisplayUnit.getID() + "~"
					+ weDisplayUnit.getDisplayUnitType() + "~"
					+ weDisplayUnit.getDisplayName();
			node.extraArguments().add("val", value);
			node.extraArguments().add("tp",
					String.valueOf(weDisplayUnit.getDisplayUnitType()));

			// A single click calls setTreeSearch with the prompt position, for example
			// "setTreeSearch(this, 2);".
			node.extraArguments().add(
					"onclick",
					"setTreeSearch(this, " + getPrompt().getPromptPosition()
							+ ");");

			String treeName = "tree1";
			if (getPrompt().getPromptPosition() > 0) {
				treeName += "_" + getPrompt().getPromptPosition();
			}
			// Double-click builds the same call that renderAdd passes to the cart helper. For
			// position 2, a non-SAP expression and a report that is not XDA MDX it reads
			// AddItemsbyListObjectForHIInTree('tree1_2','<name of 8216>','2',true,'1',false);
			// event.cancelBubble=true stops the double-click from also reaching enclosing
			// elements.
			StringBuffer sbTmpString = new StringBuffer();

			sbTmpString.append("AddItemsbyListObjectForHIInTree('");
			sbTmpString.append(treeName);
			sbTmpString.append("','");
			sbTmpString.append(getArgumentName(8216));
			sbTmpString.append("','");
			sbTmpString.append(getPrompt().getPromptPosition());
			sbTmpString.append("',");

			sbTmpString.append(String.valueOf(!isSAPExpression()));

			sbTmpString.append(",'");

			if (isXDA_MDX_Report()) {
				sbTmpString.append(String.valueOf(4));
				sbTmpString.append("',true");
			} else {
				sbTmpString.append(String.valueOf(1));
				sbTmpString.append("',false");
			}

			sbTmpString.append(");event.cancelBubble=true;");

			node.extraArguments().add("ondblclick", sbTmpString.toString());

			this._treeList.add(node);
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"addTreeNodeToList", node);
		}

		return node;
	}

	/**
	 * Returns an empty string when no app context is available, so callers can always concatenate
	 * the result.
	 */
	public String getResourcesFolder(String sSubFolder) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getResourcesFolder", sSubFolder);
		}

		String sFolder = "";

		AppContext appContext = getPromptsAppContext();
		if (appContext != null) {
			sFolder = appContext.getResourcesFolder(sSubFolder);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getResourcesFolder", sFolder);
		}

		return sFolder;
	}

	/**
	 * Outside tree mode the superclass helper is used. In tree mode a tree cart helper is created
	 * once, and only when an app context exists; otherwise _cartHelper may still be null when
	 * returned.
	 */
	protected CartExpression getCartExpression() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getCartExpression");
		}

		if (!isTreeSupported()) {
			return super.getCartExpression();
		}
		if ((this._cartHelper == null) && (getPromptsAppContext() != null)) {
			this._cartHelper = createTreeCartExpression();

			if (this._cartHelper != null) {
				// The new helper is initialized before the prompts bean is attached to it.
				this._cartHelper.initializeCart();

				this._cartHelper.setWebComponent(getPromptsBean());
			}
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"getCartExpression", this._cartHelper);
		}

		return this._cartHelper;
	}

	protected TreeCartExpression createTreeCartExpression() {
		TreeCartExpression treeCart = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"createTreeCartExpression");
		}

		treeCart = GuiElementFactory.getInstance().newTreeCartExpression(
				getPromptsAppContext());

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"createTreeCartExpression", treeCart);
		}

		return treeCart;
	}

	/**
	 * Includes treev3.js and an inline script that declares the globals the tree script reads,
	 * then defines initTree, which renderCart calls at the end.
	 */
	public void renderTreeJavaScript(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderTreeJavaScript", mOut);
		}

		String resourcesFolder = getResourcesFolder("JavaScript") != null ? getResourcesFolder("JavaScript")
				: "";

		HTMLHelper.appendScriptTag(mOut, getPromptsAppContext(),
				resourcesFolder + "treev3.js");
		mOut.append("\n");
		// Argument names are read at position 0 of event 8013 and published as prefixes; action is
		// the name of the root of the event's source.
		WebEvent eventTemplate = getPromptEvent(8013);
		String action = eventTemplate.getSource().getRoot().getName();

		String sTreeName = "tree1";

		if (getPrompt().getPromptPosition() > 0) {
			sTreeName = sTreeName + "_" + getPrompt().getPromptPosition();
		}
		StringBuilder sbOnload = new StringBuilder();
		sbOnload.append("self.oTree_").append(getPrompt().getPromptPosition()).append(
						" = null;\n");
		sbOnload.append("sTreeName = 'tree1';\n");
		sbOnload.append("self.searchPrefix = '").append(
				eventTemplate.getArgumentName(8203, 0)).append("';\n");
		sbOnload.append("self.matchCasePrefix = '").append(
				eventTemplate.getArgumentName(8234, 0)).append("';\n");
		sbOnload.append("self.attributeIdPrefix = '").append(
				eventTemplate.getArgumentName(8233, 0)).append("';\n");
		sbOnload.append("self.dimensionIdPrefix = '").append(
				eventTemplate.getArgumentName(8232, 0)).append("';\n");
		sbOnload.append("self.browsePathPrefix = '").append(
				eventTemplate.getArgumentName(8240, 0)).append("'\n");
		sbOnload.append("sBeanPath = '").append(getPromptsBean().getPath())
				.append("'\n");

		// hierarchyPrefix and selectedArgumentName come from event 8008 and are written only when
		// the bean provides that event.
		WebEvent path = getPromptsBean().getWebEvent(8008);
		if (path != null) {
			sbOnload.append("self.hierarchyPrefix = '").append(
					path.getArgumentName(8219, 0)).append("'\n");
			sbOnload.append("self.selectedArgumentName = '").append(
					path.getArgumentName(8216, 0)).append("';\n");
		}

		if ((action != null) && (action.length() > 0)) {
			sbOnload.append("self.action = '").append(action).append("';\n");
		}

		// initTree creates the tree object from the element whose id is the position-suffixed tree
		// name and stores it in oTree_<position>.
		sbOnload.append("self.initTree = function initTree() {\n");

		sbOnload.append("\toTree_").append(getPrompt().getPromptPosition()).append(
						" = new tree(getObj('").append(sTreeName).append(
						"'));\n");

		sbOnload.append("\treturn;\n");
		sbOnload.append("};\n");

		ClientSideHelper.addInlineScript(mOut, getPromptsAppContext(), sbOnload);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger
					.exiting(
							PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
							"renderTreeJavaScript");
	}

	/**
	 * Writes a style link only when treeStyle is non-empty, resolving the file against the "Style"
	 * resource folder.
	 */
	public void renderTreeStyle(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderTreeStyle", mOut);
		}

		if (!StringUtils.isEmpty(getStringValue(this.treeStyle))) {
			String sStyleFolder = getResourcesFolder("Style") != null ? getResourcesFolder("Style")
					: "";

			HTMLHelper.appendStyleLinkTag(mOut, getPromptsAppContext(),
					sStyleFolder + getStringValue(this.treeStyle));
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderTreeStyle");
	}

	/**
	 * In tree mode the order is fixed: style, then script setup, then the inherited cart markup,
	 * and last a script calling initTree(), so initTree runs after that markup has been written.
	 */
	public void renderCart(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderCart", mOut);
		}

		if (!isTreeSupported()) {
			super.renderCart(mOut);
		} else {
			renderTreeStyle(mOut);

			renderTreeJavaScript(mOut);

			super.renderCart(mOut);

			Tag onloadTag = getTagsFactory().newScriptTag();
			onloadTag.addTextChild("initTree();");
			onloadTag.render(mOut);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderCart");
	}

	/**
	 * Always renders the inherited cart, skipping the tree branch of renderCart.
	 */
	public void renderParentCart(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderParentCart", mOut);
		}

		super.renderCart(mOut);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderParentCart");
	}

	/**
	 * Tree mode never shows hierarchical subfolders.
	 */
	protected void processHierarchicalSubFolders() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"processHierarchicalSubFolders");
		}

		if (!isTreeSupported())
			super.processHierarchicalSubFolders();
		else {
			this._showHierarchicalSubFolders = false;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger
					.exiting(
							PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
							"processHierarchicalSubFolders");
	}

	/**
	 * Tree-mode DHTML rendering shows a separate hierarchy picker only when more than one unit
	 * exists and hierarchiesInTree is false; non-DHTML tree mode uses the inherited rendering, and
	 * without an app context nothing is written.
	 */
	public void renderHierarchyInformation(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderHierarchyInformation", mOut);
		}

		if (!isTreeSupported())
			super.renderHierarchyInformation(mOut);
		else if (isDhtmlMode()) {
			if ((this._hierarchyList.size() <= 1)
					|| (isTrue(this.hierarchiesInTree))) {
				if (Log.logger.isLoggable(Level.FINE))
					Log.logger.exiting(
							PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
							"renderHierarchyInformation");
				return;
			}

			AppContext appContext = getPromptsAppContext();

			if (appContext != null) {
				CartExpression cartExpression = GuiElementFactory
						.getInstance().newCartExpression(appContext);

				cartExpression.setProperty("outputMode",
						isDhtmlMode() ? Boolean.TRUE : Boolean.FALSE);
				cartExpression.setProperty("availableArgumentName",
						getArgumentName(8219));
				// A one-row, single-select list whose change handler calls
				// changeHierarchyForTree(this, '<position>').
				cartExpression.setProperty("availableSize", "1");
				cartExpression.setProperty("multiSelect", Boolean.FALSE);
				cartExpression.setProperty("expandAttributeForms",
						Boolean.FALSE);

				cartExpression
						.setProperty("addDblClickArgumentList", new String[] { "" });

				cartExpression.setProperty("changeSelected",
						new String[] { "changeHierarchyForTree", "this",
								"'" + getPrompt().getPromptPosition() + "'" });

				// Event 8025 starts with an empty hierarchy value; "&iframe=true" is appended to
				// its link.
				WebEvent wePrompt = getPromptEvent(8025);

				wePrompt.setArgumentValue(8219, getPrompt()
						.getPromptPosition(), "");

				wePrompt.setArgumentValue(8201,
						String.valueOf(getPrompt().getPromptPosition()));

				cartExpression.setProperty("eventURL", new EventManager(
						getPromptsBean()).getEventLink(wePrompt) + "&iframe=true");

				cartExpression.renderAvailable(mOut, this._hierarchyList
						.elements());
			}
		} else {
			super.renderHierarchyInformation(mOut);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderHierarchyInformation");
	}

	/**
	 * In tree mode the whole prompt content is just renderCart.
	 */
	public void renderPromptContent(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderPromptContent", mOut);
		}

		if (!isTreeSupported())
			super.renderPromptContent(mOut);
		else
			renderCart(mOut);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderPromptContent");
	}

	/**
	 * Sets hierarchiesInTree to false on this instance before rendering the inherited cart; the
	 * change persists and affects later calls that read that parameter.
	 */
	public void renderParentContent(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderParentContent", mOut);
		}

		this.hierarchiesInTree.setValue(Boolean.FALSE);
		super.renderCart(mOut);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderParentContent");
	}

	/**
	 * In tree mode the helper gets the availableSize value and multi-select, then renders
	 * _treeList.
	 */
	public void renderAvailable(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderAvailable", mOut);
		}

		if (!isTreeSupported()) {
			super.renderAvailable(mOut);
		} else {
			this._cartHelper
					.setProperty("availableSize", this.availableSize.getValue());
			this._cartHelper.setProperty("multiSelect", Boolean.TRUE);

			// An empty list gets a leaf placeholder "--- <descriptor 512> ---"; because it is
			// added to _treeList, a second call does not add another.
			if (this._treeList.size() == 0) {
				TreeNode node = new TreeNode();

				node.setDisplayName("--- " + getDescriptor(512) + " ---");

				node.setLeaf(true);
				node.setLevel(0);
				this._treeList.add(node);
			}

			this._cartHelper.renderAvailable(mOut, this._treeList.elements());
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderAvailable");
	}

	/**
	 * Expression types 9, 10 and 2 count as complex only when their last child is a node of type
	 * 4; with no children they are not complex. Other types use the superclass rule.
	 */
	protected boolean isNodeComplex(WebNode node) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isNodeComplex", new Object[] { node });
		}

		boolean retVal = true;
		switch (node.getExpressionType()) {
		case 9:
		case 10:
		case 2:
			// Complex when the right-hand operand is itself an operator node
			WebNode rightChild = null;
			if (node.getChildCount() > 0) {
				rightChild = node.getLastChild();
			}

			if ((rightChild != null) && (rightChild.getNodeType() == 4)) {
				retVal = true;
			} else {
				retVal = false;
			}
			break;
		default:
			retVal = super.isNodeComplex(node);
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"isNodeComplex", String.valueOf(retVal));
		}

		return retVal;
	}

	/**
	 * In tree mode the add button calls the same script function with the same arguments as each
	 * node's double-click handler, and XDA MDX reports also get a hidden field of allowed
	 * dimensions.
	 */
	public void renderAdd(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderAdd", mOut);
		}

		if (!isTreeSupported()) {
			super.renderAdd(mOut);
		} else {
			String sTreeName = "tree1";
			if (getPrompt().getPromptPosition() > 0) {
				sTreeName += "_" + getPrompt().getPromptPosition();
			}
			String[] addArgs = {
					"AddItemsbyListObjectForHIInTree",
					"'" + sTreeName + "'",
					"'" + getArgumentName(8216) + "'",
					"'" + getPrompt().getPromptPosition() + "'",
					String.valueOf(!isSAPExpression()),
					"'"
							+ (isXDA_MDX_Report() ? Integer.valueOf(4)
									: Integer.valueOf(1)) + "'",
					isXDA_MDX_Report() ? "true" : "false" };

			this._cartHelper.setProperty("addArgumentList", addArgs);
			this._cartHelper.renderAdd(mOut);

			if (isXDA_MDX_Report()) {
				// The hidden field is named "allowedObjects", suffixed with "_<position>" when the
				// position is above zero.
				String allowedObjectFormName = "allowedObjects";
				if (getPrompt().getPromptPosition() > 0) {
					allowedObjectFormName += "_"
							+ getPrompt().getPromptPosition();
				}
				HTMLHelper.newInputHidden(
						allowedObjectFormName, getAllowedDimensionList(),
						newNamespaceEncoder()).render(mOut);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderAdd");
	}

	/**
	 * Returns "" for complex answers or when there are no selected items. Otherwise each selected
	 * operator node is mapped to its attribute, then to its MDX display unit's parent, and that
	 * parent's "id~sourceType" is collected.
	 */
	private String getAllowedDimensionList() {
		if (isAnswerComplex()) {
			return "";
		}

		WebMDXDisplayUnit mdxDU = null;
		String unitID = null;
		WebNode node = null;

		WebExpressionPrompt prompt = (WebExpressionPrompt) getPrompt()
				.getWebPrompt();

		Enumeration answers = getSelectedItems();
		if (answers == null) {
			return "";
		}

		// Collects "id~type" of the parent dimension of each selected attribute
		HashSet allowedObjects = new HashSet();

		while (answers.hasMoreElements()) {
			WebAttribute attribute = null;

			node = (WebNode) answers.nextElement();

			// Only nodes of type 4 are considered; they are cast to WebOperatorNode.
			if (node.getNodeType() != 4) {
				continue;
			}
			switch (((WebOperatorNode) node)
					.getExpressionType()) {
			// Type 5 reads the attribute from the first child's shortcut target; types 2, 6 and 9
			// read it from the first child's form shortcut. Any other type leaves the attribute
			// null and the node is skipped.
			case 5:
				WebShortcutNode shortcutNode = (WebShortcutNode) node
						.getFirstChild();
				attribute = (WebAttribute) shortcutNode.getTarget();
				break;
			case 2:
			case 6:
			case 9:
				WebFormShortcutNode formNode = (WebFormShortcutNode) node
						.getFirstChild();
				attribute = formNode.getAttributeInfo();
				break;
			default:
				break;
			}

			if (attribute == null) {
				continue;
			}
			mdxDU = prompt.getMDXDisplayUnit(attribute);

			if (mdxDU == null) {
				continue;
			}
			mdxDU = mdxDU.getParent();

			if (mdxDU == null) {
				continue;
			}
			unitID = mdxDU.getID() + "~"
					+ mdxDU.getSourceObject().getType();

			allowedObjects.add(unitID);
		}

		// Each entry is followed by a comma, for example "D1~T," for a single parent.
		if (!allowedObjects.isEmpty()) {
			StringBuffer sbAllowedDims = new StringBuffer();
			Iterator iterator = allowedObjects.iterator();
			while (iterator.hasNext()) {
				sbAllowedDims.append(iterator.next());
				sbAllowedDims.append(",");
			}

			return sbAllowedDims.toString();
		}

		return "";
	}

	/**
	 * In tree mode the helper gets available argument 8215 and selected argument 8216, and the
	 * remove button calls RemoveItemsbyListObjectForHIInTree with the selected argument name and
	 * the prompt position.
	 */
	public void renderRemove(MarkupOutput mOut) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderRemove", mOut);
		}

		if (!isTreeSupported()) {
			super.renderRemove(mOut);
		} else {
			this._cartHelper.setProperty("availableArgumentName",
					getArgumentName(8215));

			this._cartHelper.setProperty("selectedArgumentName",
					getArgumentName(8216));

			String[] removeArgs = {
					"RemoveItemsbyListObjectForHIInTree",
					"'" + getArgumentName(8216) + "'",
					"'" + getPrompt().getPromptPosition() + "'" };

			this._cartHelper.setProperty("removeArgumentList", removeArgs);

			this._cartHelper.renderRemove(mOut);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PromptHierarchicalTreeXHTMLTransform.CLASS_NAME,
					"renderRemove");
	}
}
