/*
 * Renders an editable privilege matrix for the user or group held by the bean. The first row lists
 * project names and the second holds a security-role pulldown per project plus one shared role
 * picker. After that, each privilege category gets a heading row, followed by one row per
 * privilege with an optional grant checkbox and one cell per project that carries inheritance
 * counts. Projects, categories and roles are loaded lazily and kept in fields, and per-project
 * inherited-role flags are kept in a map, so later calls on the same instance reuse them.
 * setBoneProperties passes role privilege bitmasks and the value divider to the client-side
 * script.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategory;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;
import com.ralrerix.web.objects.admin.users.WebPrivileges;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserSecurityRoles;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders table matrix for editing user privileges.
 */
public class UserEntityPrivilegesTransform extends AbstractPrivilegesEditorTransform implements LayoutTransform {
	/**
	 * One shared comparator instance; getLoadedProjects re-sorts the cached project list with it
	 * on every call.
	 */
	private static final Comparator<?> PROJECT_NAME_COMPARATOR = new ProjectNameComparator();
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserEntityPrivilegesTransform"; 

	/**
	 * ID read through getNamedUser(1) in transformForRequestSuccessful. When the edited entity's
	 * object ID equals it, checkboxes are rendered disabled. If the lookup fails this stays null,
	 * and equals(null) is false, so nothing gets disabled.
	 */
	private String adminDSSID;
	/**
	 * Null until the first getLoadedProjects call. After that it holds the filtered list, even
	 * when that list is empty because a lookup failed, so the lookup is not repeated.
	 */
	private SimpleList _projects = null;
	private ArrayList<WebPrivilegeCategory> _categories;
	private ArrayList<WebSecurityRole> _roles;
	/**
	 * Per-project cache keyed by project.getID() and filled by the method of the same name.
	 * Lookups that fail are not stored, so they are tried again.
	 */
	private Map<Integer, Boolean> hasInheritedSecurityRoles = new HashMap<Integer, Boolean>();
	
	public UserEntityPrivilegesTransform() { 
		scriptClass.setValue("mstrUserPrivilegesImpl");
		type.setValue("adminEdt");
	}
	
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {	
		// Must run before the matrix is rendered, because the checkbox renderers compare against
		// adminDSSID. A failure only logs a warning.
		try {
			adminDSSID = getUserEntityBean().getSessionInfo().getFactory().getObjectSource().getUserServicesSource().getNamedUser(1).getID();			
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());
		}
		// The matrix and legend are rendered here only when renderLayout returns false. The bone
		// registration and state level below are done in both cases.
		if (!renderLayout(output)) {		
			renderEditPrivileges(output);
			renderPrivilegeLegend(output);			
		}
		renderRegisterBone(output);
		getUserEntityBean().setDefaultStateLevel(1);
	}

	/**
	 * The three row groups are added in a fixed order and share one column layout: a label cell,
	 * then a second cell when "grant-privileges" is available, then one cell per project. The
	 * table goes into the div only after all rows are built, so an exception produces the error
	 * output and no partial table.
	 */
	public void renderEditPrivileges(MarkupOutput output) {
		try {
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("mstrPrivilegesList");
	
			TableTag table = getTagsFactory().newTableTag();
	
			generateProjectsRow(table);
			generateSecurityRolesRow(table);
			generateCategoriesRows(table);
				
			table.render(div.getContent());
			div.render(output);
		} catch(WebObjectsException e) {
			displayError(output, CLASS_NAME, "renderEditPrivileges", e);
		} catch(WebBeanException e) {
			displayError(output, CLASS_NAME, "renderEditPrivileges", e);
		}
	}	
	
	@Override
	protected void generatePrivilegesOrigin(TableTag tableTag) {
		// Two legend rows of two cells each, each pairing a descriptor text with the CSS class of
		// the matching privilege-origin style.
		RowTag row = tableTag.addRow();
		CellTag cell = row.addCell();
		
		renderPrivilegeLegendCell(cell.getContent(), getDescriptor(5195), "plR");
		cell = row.addCell();			
		renderPrivilegeLegendCell(cell.getContent(), getDescriptor(5657), "plU");
		row = tableTag.addRow();
		cell = row.addCell();
		renderPrivilegeLegendCell(cell.getContent(), getDescriptor(5654), "plNG");
		cell = row.addCell();		
		renderPrivilegeLegendCell(cell.getContent(), getDescriptor(5655), "plNA");
	}
	
	@Override
	protected void generateNotAppLegend(RowTag row) {
		CellTag cell = row.addCell();
		// A single legend cell with an empty CSS class.
		renderPrivilegeLegendCell(cell.getContent(), getDescriptor(5658), "");
	}		
	
	/**
	 * The category checkbox is an image whose CSS class carries its state. It starts as checkOff,
	 * becomes checkOn when the category is granted locally, and becomes checkDisabled for the
	 * admin entity. In that last case onclick is set again so a click only stops event bubbling
	 * and never calls syncCategoryChildren. If reading the object ID fails, a warning is logged
	 * and the checkbox stays clickable.
	 */
	public void renderCategoryCheckbox(MarkupOutput output, WebPrivilegeCategory category) {
		if (isFeatureAvailable("grant-privileges")) {
			ImageTag imgTag = getTagsFactory().newImageTag();
			imgTag.setSrc(_imgBlank);
			imgTag.setCssClass("checkOff");
			imgTag.setAttribute("ty", "c");
			
			imgTag.setAttribute("onclick", "ralrerix.bone('"+ getID() + "').syncCategoryChildren(this);");
	
			if (category.isGrantedLocally()) {
				imgTag.setCssClass("checkOn");
			}
			try {
				if (getUserEntityBean().getObjectID().equals(adminDSSID)) {
					imgTag.setCssClass("checkDisabled");
					imgTag.setAttribute("onclick", "event.cancelBubble=true;");
				}
			} catch(WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCategoryCheckbox", e.getMessage());
			}
			imgTag.render(output);
		}
	}
		
	public void renderPrivilegeName(MarkupOutput output, WebPrivilegeEntry privilegeEntry) {
		Tag privilege = getTagsFactory().newDivTag();
		privilege.setCssClass("pr");
		privilege.addTextChild(getPrivilegeName(privilegeEntry));
		privilege.render(output);
	}
	
	public void renderPrivilegeCheckbox(MarkupOutput output, WebPrivilegeEntry privilegeEntry) {
		if (isFeatureAvailable("grant-privileges")) {
			// add a non-breaking space to occupy spot which would be taken by a checkbox
			// if a privilege cannot be granted directly.
			if (privilegeEntry.getType() == 16 &&
				!isFeatureAvailable("bypass-access-checks")) {
				output.append("&nbsp;");
				return;
			}
			InputTag checkBox = getTagsFactory().newInputCheckTag();
			// The privilege type is used as the checkbox value and as the argument to
			// syncPrivilege, so the client script identifies privileges by type.
			checkBox.setValue(String.valueOf(privilegeEntry.getType()));
			checkBox.setAttribute("ty", "p");
			checkBox.setAttribute("onclick", "ralrerix.bone('"+ getID() + "').syncPrivilege(" + privilegeEntry.getType() + ")");
			
			if (privilegeEntry.isGrantedLocally()) {
				checkBox.setAttribute("checked", "true");
			}
			try {
				if (getUserEntityBean().getObjectID().equals(adminDSSID)) {
					// Same admin comparison as renderCategoryCheckbox. An exception leaves the
					// checkbox enabled.
					checkBox.setAttribute("disabled", "disabled");
				}
			} catch(WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPrivilegeCheckbox", e.getMessage());
			}
			checkBox.render(output);
		}
	}

	/**
	 * The one or two leading empty cells mirror the label and checkbox columns, so each project
	 * name sits above its own column.
	 */
	protected void generateProjectsRow(TableTag tableTag) throws WebObjectsException {
		RowTag row = tableTag.addRow();
		CellTag cell = row.addCell();
		cell.getContent().append(emptyCell());
		
		if (isFeatureAvailable("grant-privileges")) {
			cell = row.addCell();
			cell.getContent().append(emptyCell());
		}

		SimpleList projects = getLoadedProjects();
		for(int i = 0; i < projects.size(); i++) {
			WebProjectInstance project = (WebProjectInstance)projects.item(i);
			cell = row.addCell();
			renderProjectName(cell.getContent(), project);
		}		
	}

	/**
	 * Each project cell gets a pulldown, or nothing when canAssignSecurityRoles is false. The row
	 * id "sr" comes from getAttributesSecurityRolesRow.
	 */
	protected void generateSecurityRolesRow(TableTag tableTag) throws WebObjectsException {
		RowTag row = tableTag.addRow();
		row.setAttributes(getAttributesSecurityRolesRow());
		
		CellTag cell = row.addCell();
		cell.getContent().append(getDescriptor(4422));

		if (isFeatureAvailable("grant-privileges")) {
			cell = row.addCell();
			cell.getContent().append(emptyCell());
		}

		SimpleList projects = getLoadedProjects();
		CellTag roleCell = null;
		for(int i = 0; i < projects.size(); i++) {
			WebProjectInstance project = (WebProjectInstance) projects.item(i);
			roleCell = row.addCell();
			renderSecurityRolesCombo(roleCell.getContent(), project);
		}
		
		// the picker list goes into the last project cell
		if (roleCell != null) {
			renderSecurityRolesComboList(roleCell.getContent());
		}
	}

	/**
	 * Heading row for the privilege section. The second heading depends on whether the entity is a
	 * group, and a single cell then spans all project columns. Each category then adds its own
	 * rows below.
	 */
	protected void generateCategoriesRows(TableTag tableTag) throws WebObjectsException, WebBeanException {
		SimpleList projects = getLoadedProjects();
		
		RowTag row = tableTag.addRow();
		CellTag cell = row.addCell(); 	// privilege name
		cell.getContent().append(getDescriptor(4423));
		
		if (isFeatureAvailable("grant-privileges")) {
			cell = row.addCell();
			if (getUserEntityBean().isGroup()) {
				cell.getContent().append(getDescriptor(4424));
			} else {
				cell.getContent().append(getDescriptor(4425));
			}
		}
		
		cell = row.addCell();
		cell.setColSpan(String.valueOf(projects.size()));
		cell.getContent().append(emptyCell());
		
		List categories = getAllCategories();

		for (int i=0; i<categories.size(); i++){
			WebPrivilegeCategory category = (WebPrivilegeCategory)categories.get(i);
			
			// Numbering is one-based, so the first category is shown as "1. " followed by its
			// name.
			generateCategoryRows(tableTag, category, i+1);
		}
	}
	
	/**
	 * Each category heading is one cell spanning the whole table width. For example, with 3
	 * projects and "grant-privileges" available, colSpan is 3 + 2 = 5: the label column, the
	 * checkbox column and three project columns. Without the feature it is 3 + 1 = 4.
	 */
	protected void generateCategoryRows(TableTag tableTag, WebPrivilegeCategory category, int categoryNumber) throws WebObjectsException {
		SimpleList projects = getLoadedProjects();
 		RowTag row = tableTag.addRow();
		CellTag cell = row.addCell();
		int colSpan = projects.size() + (isFeatureAvailable("grant-privileges") ? 2 : 1);
		cell.setColSpan(String.valueOf(colSpan));
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("ct");
		span.setAttribute("onclick", "ralrerix.bone('"+ getID() + "').toggleCategory(this);");
		cell.addChild(span);

		if (isFeatureAvailable("grant-privileges")) {
			renderCategoryCheckbox(span.getContent(), category);
		}
		span.getContent().appendHtml((categoryNumber) + ". " + category.getName());

		List privileges = getPrivilegesForCategory(category);

		// The loop bound comes from the copied list and the entries come from the category itself.
		// The copy holds exactly category.size() entries, so both count the same items.
		for (int i = 0; i < privileges.size(); i++) {
			WebPrivilegeEntry privilege = category.get(i);
			generatePrivilegeRow(tableTag, privilege);
		}
	}

	/**
	 * One row per privilege with row id "pr" plus its type. Each per-project cell is left empty
	 * but carries the inh and inhr counts from getAttributesPrivilegeCell.
	 */
	protected void generatePrivilegeRow(TableTag tableTag, WebPrivilegeEntry privilege) throws WebObjectsException {
		RowTag row = tableTag.addRow();
		row.setAttributes(getAttributesPrivilegeRow(privilege));
		CellTag cell = row.addCell(); 	// privilege name
		renderPrivilegeName(cell.getContent(), privilege);
		
		if (isFeatureAvailable("grant-privileges")) {
			cell = row.addCell();			
			renderPrivilegeCheckbox(cell.getContent(), privilege);
		}
		
		SimpleList projects = getLoadedProjects();
		for (int j = 0; j < projects.size(); j++) {
			WebProjectInstance project = (WebProjectInstance) projects.item(j);
			cell = row.addCell();
			cell.setAttributes(getAttributesPrivilegeCell(privilege, project));
			cell.getContent().append(emptyCell());
		}
	}

	public Map getAttributesPrivilegeRow(WebPrivilegeEntry privilege) {
		HashMap attributes = new HashMap();
		// For example, privilege type 5 gives row id "pr5".
		attributes.put("id",  "pr" + privilege.getType());
		return attributes;
	}

	public Map getAttributesSecurityRolesRow() {
		HashMap attributes = new HashMap();
		attributes.put("id",  "sr");
		return attributes;
	}

	public Map getAttributesPrivilegeCell(WebPrivilegeEntry privilege, WebProjectInstance project) {
		HashMap attributes = new HashMap();
		
		// Both counts are autoboxed Integers: inh counts inherited origins across all projects,
		// and inhr counts role origins for this project only.
		attributes.put("inh", getInheritedFromGroupNum(privilege));
		attributes.put("inhr", getInheritedFromRoleNum(privilege, project));
		
		return attributes;
	}
	
	/**
	 * Returns 0 at once when the project has no inherited security roles. Otherwise it counts the
	 * project-specific origins that have a non-null role; for example, three origins with two of
	 * them tied to roles gives 2. On WebObjectsException it logs and returns whatever was counted
	 * before the failure.
	 */
	private int getInheritedFromRoleNum(WebPrivilegeEntry privilege, WebProjectInstance project) {
		int result = 0;
		
		try {
			if (!hasInheritedSecurityRoles(project)) {
				return result;
			}
			
			SimpleList origins = privilege.getOrigins(project.getProjectInfo());
			
			for(int i = 0; i < origins.size(); i ++) {
				if (((WebPrivilegeOrigin)origins.item(i)).getRole() != null) {
					result ++;
				}
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getInheritedFromRoleNum", "EXCEPTION", e);
		}
		
		return result;
	}

	/**
	 * Uses the origins of the privilege without a project argument and counts those flagged as
	 * inherited.
	 */
	private int getInheritedFromGroupNum(WebPrivilegeEntry privilege) {
		int result = 0;
		SimpleList origins = privilege.getOrigins();
		
		for (int i = 0; i < origins.size(); i++) {
			if (((WebPrivilegeOrigin) origins.item(i)).isInherited()) {
				result++;
			}
		}
		
		return result;
	}		
	
	/**
	 * On the first call, the categories for the edited entity are copied from the user services
	 * source into an ArrayList. Later calls return that list. If the fetch throws, the exception
	 * propagates and _categories stays null, so the next call tries again.
	 */
	public List getAllCategories() throws WebBeanException, WebObjectsException {
		if (_categories == null) {
			WebPrivilegeCategories categories = getUserEntityBean().getSessionInfo().getFactory().getObjectSource().getUserServicesSource().getPrivilegeCategories(getUserEntityBean().getUserEntityObject());
			_categories = new ArrayList<WebPrivilegeCategory>();
			
			for (int ii=0; ii<categories.size(); ii++) {
				_categories.add(categories.get(ii));
			}			
		}
		
		return _categories;
	}
	
	/**
	 * Copies the category's entries into a new list of matching capacity; the category itself is
	 * only read.
	 */
	public List getPrivilegesForCategory(WebPrivilegeCategory category) {
		ArrayList<WebPrivilegeEntry> result = new ArrayList<WebPrivilegeEntry>(category.size());
		for (int i=0; i<category.size(); i++) {
			WebPrivilegeEntry privilege = category.get(i);
			result.add(privilege);
		}
		return result;
	}

	/**
	 * On the first call, the active projects found in the cluster are loaded. A project is kept
	 * when "grant-privileges" is available or when privilege 149 checks out for it. A failed check
	 * drops only that project, while a failed cluster lookup leaves the list empty.
	 */
	public SimpleList getLoadedProjects() {
		if (_projects == null){
			_projects = new SimpleListObj();
			try {
				WebProjectInstances webProjects = getUserEntityBean().getSessionInfo().getFactory().getProjectSource().getProjectsInCluster().find(WebProjectInstances.STATUS_ACTIVE_EXECIDLE);
				WebProjectSource projectSource = getUserEntityBean().getSessionInfo().getFactory().getProjectSource();				
	
				for (int ii=0; ii<webProjects.size(); ii++) {
					WebProjectInstance webProject = webProjects.get(ii);
					try {
						if (isFeatureAvailable("grant-privileges") || 
							projectSource.checkPrivilege(webProject.getProjectDSSID(), 149)) {				
							_projects.add(webProject);
						}
						
					} catch(WebObjectsException e) {
						// If this is captured, then we have to skip the project
						// and do not show it.
					}
				}
			} catch (WebObjectsException e) {
				// if this is captured - this means we got no project DI loaded and empty list is returned
			}
		}
		// Sorting runs on every call, including calls that return the cached list.
		_projects.sort(UserEntityPrivilegesTransform.PROJECT_NAME_COMPARATOR);
	
		return _projects;
	}

	
	public UserEntityBean getUserEntityBean() {
		// Casts the inherited bean field; getSupportedBeanType declares UserEntityBean as the bean
		// type.
		return (UserEntityBean) _bean;	
	}
	
	/**
	 * Loaded once and cached. If the fetch throws, the exception propagates and _roles stays null.
	 */
	public List getSecurityRoles() throws WebObjectsException {
		if (_roles == null) {
			WebSecurityRole[] rolesArray = getUserEntityBean().getSessionInfo().getFactory().getObjectSource().getUserServicesSource().getSecurityRoles();
			_roles = new ArrayList<WebSecurityRole>(rolesArray.length);
			for (int ii=0; ii<rolesArray.length; ii++) {
				_roles.add(rolesArray[ii]);
			}
			
		}
		return _roles;
	}
	
	public WebUserSecurityRoles getUserSecurityRoles() throws WebBeanException, WebObjectsException {
		// Not cached: getCurrentRoleIds and getCurrentRoleName each call it for every project.
		return getUserEntityBean().getUserEntityObject().getSecurityRoles();
	}
		
	public void renderProjectName(MarkupOutput output, WebProjectInstance project) {
		output.appendHtml(project.getProjectName());
	}
	
	/*
	 * Adds a checkable option for the given security role to the picker.
	 */
	private void addSecurityRoleCheckOption(MarkupOutput output, WebSecurityRole role) {
		// A null role leaves name and id empty, so the element ids below reduce to their prefixes.
		String name = "";
		String id = "";
		if (role != null) {
			name = role.getName();
			id = role.getID();
		}
		
		Tag checkOptSpan = getTagsFactory().newSpanTag();
		// The span id is "pkr" plus the role id, and the checkbox id is "chk" plus the role id.
		// The label's for attribute points at the checkbox, so clicking the role name toggles it.
		checkOptSpan.setAttribute("name", "pkr" + id);
		checkOptSpan.setAttribute("id", "pkr" + id);
		checkOptSpan.setCssClass("pkrCheckOption");
		
		Tag checkTag = getTagsFactory().newInputCheckTag();
		checkOptSpan.addChild(checkTag);
		checkTag.setAttribute("value", id);
		checkTag.setAttribute("id", "chk" + id);
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getID() 
			+ "').onSelectSecirityRole('" + id + "', this.checked);");
		
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", "chk" + id);
		checkOptSpan.addChild(label);
		
		Tag nameTag = getTagsFactory().newSpanTag();
		label.addChild(nameTag);
		nameTag.addTextChild(name, true);

		// This span is used to indicate the inherited group privileges for a role.
		Tag inheritedTag = getTagsFactory().newSpanTag();
		// Marker span with inh="1"; its text is " + " followed by descriptor 4426 for inherited
		// roles.
		inheritedTag.setAttribute("inh", "1");
		label.addChild(inheritedTag);
		inheritedTag.addTextChild(" + " + getDescriptor(4426));

		checkOptSpan.render(output);
	}
		
	/**
	 * Renders the single role picker shared by every project pulldown. Its id, getID() plus
	 * "picker", is the same value each pulldown passes to togglePicker and stores in cmdpk. A null
	 * or empty role list produces one placeholder option instead of checkboxes.
	 */
	public void renderSecurityRolesComboList(MarkupOutput output) {
		try {
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("mstrPickers");
			Tag picker = div.addChild(getTagsFactory().newDivTag());
			picker.setCssClass("mstrPicker");
			// Bone is going to look for this id when user clicks on a role name cell
			picker.setId(getID() + "picker");
			picker.setAttribute("cmdid", "srPicker");
			
			List roles = getSecurityRoles();
			
			if (roles == null || roles.size() == 0) {
				addEmptySecurityRoleOption(picker.getContent());
			} else {
				for (int i = 0; i < roles.size(); i++) {
					WebSecurityRole role = (WebSecurityRole) roles.get(i);
					addSecurityRoleCheckOption(picker.getContent(), role);
				}
			}
			
			div.render(output);
		} catch(WebObjectsException e) {
			displayError(output, CLASS_NAME, "renderSelectSecurityRole", e);
		}
	}
	
	/**
	 * The placeholder option has only a label with descriptor text: no checkbox and no id.
	 */
	private void addEmptySecurityRoleOption(MarkupOutput output) {
		Tag checkOptSpan = getTagsFactory().newSpanTag();
		checkOptSpan.setCssClass("pkrCheckOption");
		
		Tag label = getTagsFactory().newTag("label");
		checkOptSpan.addChild(label);
		label.addTextChild(getDescriptor(5871));
		
		checkOptSpan.render(output);
	}
	
	/**
	 * Uses the same privilege-149 check as the project filter in getLoadedProjects. An exception
	 * counts as not allowed.
	 */
	private boolean canAssignSecurityRoles(WebProjectInstance project) {
		WebProjectSource projectSource = getUserEntityBean().getSessionInfo().getFactory().getProjectSource();
		
		try {
			return projectSource.checkPrivilege(project.getProjectDSSID(), 149);
		} catch(WebObjectsException e) {
			return false;
		}
	}

	/**
	 * The pulldown is a span with cmdtp "3" and a cmdid of "srPicker_" plus the project DSSID. Its
	 * element id puts the bean name in front of that cmdid, so each project's pulldown has its own
	 * id while all of them open the one picker.
	 */
	public void renderSecurityRolesCombo(MarkupOutput output, WebProjectInstance project) {
		try {
			if (canAssignSecurityRoles(project)) {
				String cmdId = "srPicker_" + project.getProjectDSSID();
			
				Tag pulldown = (Tag)getTagsFactory().newSpanTag();
		
				// cmdtp = 3 means that this is a pick list
				String id = _bean.getName() + cmdId;
				String pickerId = getID() + "picker";
				pulldown.setAttribute("onclick", "ralrerix.bone('" + getID() + "').togglePicker(true,'" + pickerId + "',this);");
				pulldown.setAttribute("cmdid", cmdId);
				pulldown.setAttribute("cmdtp", "3");
				pulldown.setAttribute("cmdpk", pickerId);
		
				pulldown.setId(id);
				pulldown.setCssClass("mstrPulldown");
				pulldown.setAttribute("ty", "sr");
		
				String ids = getCurrentRoleIds(project);
				
				boolean hasInheritedSecurityRoles = hasInheritedSecurityRoles(project);
				if (hasInheritedSecurityRoles) {
					pulldown.setAttribute("inh", "1");
				}
				
				pulldown.setAttribute("value", project.getProjectDSSID() + "\u001B" + com.ralrerix.utils.StringUtils.replaceString(ids, ",", "\u001B"));
				String name = getCurrentRoleName(project, hasInheritedSecurityRoles);
				pulldown.addTextChild(name);
				if (hasInheritedSecurityRoles) {
					// When the name is empty, the inherited-role suffix is shown without its
					// leading " + ".
					pulldown.addTextChild(name.length() > 0 ? (" + " + getDescriptor(4426)) : getDescriptor(4426));
				}
				pulldown.render(output);
			}
		} catch(WebObjectsException e) {
			displayError(output, CLASS_NAME, "renderSelectSecurityRole", e);
		} catch(WebBeanException e) {
			displayError(output, CLASS_NAME, "renderSelectSecurityRole", e);
		}
	}
	
	/**
	 * Appends each role ID followed by a comma, then drops the final comma. For example, roles A
	 * and B give "A,B," and then "A,B". With no roles the result is empty.
	 */
	private String getCurrentRoleIds(WebProjectInstance project) throws WebBeanException, WebObjectsException {
		WebUserSecurityRoles webRoles = getUserSecurityRoles();
		WebSecurityRole[] roleDetails = webRoles.getRoles(project.getProjectInfo());
		StringBuffer idsBuffer = new StringBuffer();
		if (roleDetails != null && roleDetails.length > 0) {
			for (int i = 0; i < roleDetails.length; i ++) {
				idsBuffer.append(roleDetails[i].getID());
				idsBuffer.append(",");
			}
		}
		
		String result = idsBuffer.toString();
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		
		return result;
	}
	
	/**
	 * Without inherited roles, the text defaults to nbsp padding, and with them it defaults to
	 * empty. More than one role shows descriptor 3574. Exactly one role shows its name, passed
	 * through a temporary MarkupOutput and read back as a string.
	 */
	private String getCurrentRoleName(WebProjectInstance project, boolean hasInheritedSecurityRoles) throws WebBeanException, WebObjectsException {
		WebUserSecurityRoles webRoles = getUserSecurityRoles();
		WebSecurityRole[] roleDetails = webRoles.getRoles(project.getProjectInfo()); 
		String result = "";
		if (!hasInheritedSecurityRoles) {
			// nbsp padding keeps the content aligned
			result = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		}
		
		if (roleDetails != null && roleDetails.length > 0) {
			if (roleDetails.length > 1){
				result = getDescriptor(3574);
			} else {
				MarkupOutput temp = WebBeanFactory.getInstance().newMarkupOutput();
				temp.appendHtml(roleDetails[0].getName());
				result = temp.getCopyAsString();
			}
		}
		
		return result;
	}
	
	public boolean hasInheritedSecurityRoles(WebProjectInstance project) {
		
		// The map field of the same name is the cache. Only successful lookups are stored, so
		// after an exception the next call queries again.
		Boolean result = hasInheritedSecurityRoles.get(project.getID());
		
		if (result == null) {
			try {
				
				result = getUserEntityBean().getUserEntityObject().hasInheritedSecurityRoles(project.getProjectInfo())?Boolean.TRUE:Boolean.FALSE;
				
				hasInheritedSecurityRoles.put(project.getID(), result);
				
			} catch(WebBeanException e) {
				
				Log.logger.logp(Level.WARNING, CLASS_NAME, "hasInheritedSecurityRoles", "EXCEPTION", e);
				
			} catch(WebObjectsException e) {
				
				Log.logger.logp(Level.WARNING, CLASS_NAME, "hasInheritedSecurityRoles", "EXCEPTION", e);

			}
		}
		
		return result;
		
	}
	
	/**
	 * @deprecated use setBoneProperties(JsonGenerator properites) instead
	 */
        @Deprecated
        protected void setBoneProperties() {
            // Delegates to the newer overload using the generator from the client-side helper.
            setBoneProperties(getClientSideHelper().getBonePropertiesGenerator());
        }
        
        @Override
        protected void setBoneProperties(JsonGenerator jsonGenerator) {
            // Builds a nested object mapping "role_" plus each role ID to that role's privilege
            // mask. A role lookup failure is swallowed, so the roles are simply left out.
            // Server-level privileges, the nested role object and the pulldown value divider are
            // then set on the given generator before it is handed to the superclass.
            JsonGenerator propsGenerator = new JsonGenerator();
            try {
                List roles = getSecurityRoles();
                if (roles != null) {
                    for (int i = 0; i < roles.size(); i ++) {
                        WebSecurityRole role = (WebSecurityRole) roles.get(i);
                        propsGenerator.setProperty("role_" + role.getID(), getRolePrivilegesMask(role));
                    }
                }
            } catch (WebObjectsException e) { 
            }

            String serverLevelPrvsArrayString = StringUtils.intArrayToString(AbstractPrivilegesEditorTransform.SERVER_LEVEL_PRIVILEGES);
            jsonGenerator.setProperty("serverLevelPrvs", serverLevelPrvsArrayString);            
            jsonGenerator.setProperty("secRolesPrivs", propsGenerator);
            jsonGenerator.setProperty("secRoleDivider", "\u001B");
            super.setBoneProperties(jsonGenerator);
        }
        
        private int[] getRolePrivilegesMask(WebSecurityRole role) {
		// This array holds privileges up to 320 possible privilege types (1-320)
		int[] mask = new int[20];
		
		try {
			// Role details are loaded before its privileges are read.
			role.addDetails(true);
			WebEditablePrivileges rolePrivileges = role.getPrivileges();
			for (int i = 0; i < ((WebPrivileges) rolePrivileges).size(); i ++) {
				WebPrivilegeEntry privilege = ((WebPrivileges) rolePrivileges).get(i);
				
				int privilegeType = privilege.getType();
				
				// A privilege type N is stored as bit (N-1)%16 of mask[(N-1)/16]
				int i1 = (privilegeType - 1) / 16;
				int i2 = (privilegeType - 1) % 16;
				
				// For example, type 1 gives index 0 and bit 0, adding 1 to mask[0]. Type 20 gives
				// index 1 and bit 3, adding 8 to mask[1]. Math.pow returns a double; the compound
				// assignment converts the sum back to int.
				mask[i1] += Math.pow(2, i2);
			}
		} catch (WebObjectsException e) {
			// On failure a warning is logged and the mask is returned with the bits set so far.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRolePrivilegesMask", "EXCEPTION", e);
		}
		
		return mask;
	}

	@Override
	public Class getSupportedBeanType() {
		// getUserEntityBean casts the bean to this type.
		return UserEntityBean.class;
	}
	
	public String getDescription() {
		return "This transform generates the dialog that allows modifying Privileges for a user or group.";
	}
	
	/*
	 * Comparator class to be used to sort projects by name.
	 */
	private static class ProjectNameComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			// Uses String.compareTo, so the order is case-sensitive and follows UTF-16 code units,
			// which puts uppercase names before lowercase ones. Any element that is not a
			// WebProjectInstance causes a ClassCastException.
			return ((WebProjectInstance) o1).getProjectName().compareTo(((WebProjectInstance) o2).getProjectName());
		}
	}
}
