/*
 * Answers a request for one level of the MDX source tree by returning the child display units of a
 * node as a block list. processRequest clears the per-request fields and stores the unit, role and
 * level parameters in them. It then resolves the object source and MDX cube source from the
 * session before getContents runs, because getCurrentUnit reads those fields to locate the node.
 * getContents lists either every MDX source or the children of the located node. processRequest
 * turns each unit into a block with name, ID, display unit type and, where present, source object
 * type fields, under the "items" property of the root block.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebMDXCubeSource;
import com.ralrerix.web.objects.WebMDXDisplayUnit;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A class which implements the Browse MDX Sources task. It returns the
 * "children" of a node in the MDX source tree.
 * 
 * Parameters:
 * 
 * "unitId": identifies the display unit to return contents for. At the
 * catalog level it holds the catalog name.
 * 
 * "roleId": the DB role ID, used at the catalog level.
 * 
 * "level": tells what level of the tree requires contents:
 *     0: the list of MDX sources is returned
 *     1: the contents of the MDX source are returned
 *     2: the contents of the MDX catalog are returned
 * 
 */

public class BrowseMDXTask extends AbstractAppTask {

	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.BrowseMDXTask";
	
	public static final String TASK_PARAM_NAME_UNIT_ID = "unitId";
	public static final String TASK_PARAM_NAME_ROLE_ID = "roleId";
	public static final String TASK_PARAM_NAME_LEVEL = "level";

		
	/**
	 * Metadata handles returned by addParameterMetadata; unit and role are optional and only the
	 * level is required.
	 */
	private TaskParameterMetadata unitIdParam;
	private TaskParameterMetadata roleIdParam;
	private TaskParameterMetadata levelParam;
	
	/**
	 * Object source and MDX cube source for the session of the current request; processRequest
	 * assigns both before getContents reads them.
	 */
	private WebObjectSource _wos;
	private WebMDXCubeSource _wcs;

	/**
	 * Request state set by setCurrentUnitProperties; the catalog name is only filled at level 2
	 * and stays empty otherwise.
	 */
	private String _currentRoleId;
	private String _currentCatalogName;
	private String _currentUnitId;
	
	private int _currentBrowseLevel;

	public BrowseMDXTask() {
		super("Browse MDX sources");
		addSessionStateParam(false, null);

		unitIdParam = addParameterMetadata(TASK_PARAM_NAME_UNIT_ID,
				"MDX Unit ID", false, null);
		roleIdParam = addParameterMetadata(TASK_PARAM_NAME_ROLE_ID,
				"MDX DBRole ID", false, null);
		levelParam = addParameterMetadata(TASK_PARAM_NAME_LEVEL,
				"MDX Browse Level.", true, null);

	}

	/**
	 * Clears all request state so nothing from an earlier call on this task instance carries into
	 * the current one, such as a catalog name left over from a level 2 call.
	 */
	private void init() {
		_wos = null;
		_wcs = null;
		_currentUnitId = "";
		_currentRoleId = "";
		_currentCatalogName = "";
		_currentBrowseLevel = 0;
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {
		
		init();
		
		RequestKeys reqKeys = ((AppTaskRequestContext) context)
				.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		String unitId = unitIdParam.getValue(reqKeys);
		String roleId = roleIdParam.getValue(reqKeys);

		setCurrentUnitProperties(levelParam.getIntValue(reqKeys),
				unitId, roleId);
		
		_wos = getObjectSource(context);
		_wcs = getWebMDXCubeSource(context);
		// The result is null only when listing the MDX sources throws; a failure to read a node's
		// children yields an empty list instead, and either way the output gets an empty items
		// list.
		ArrayList<WebMDXDisplayUnit> contents = getContents(context);

		BlockFactory bf = BlockFactory.getInstance();
		Block outputBlock = bf.newBlock();
		BlockList blocks = bf.newBlockList();
		
		outputBlock.setOrCreateProperty("items", 
				"List", blocks);

		if (contents != null) {

			for (Iterator<WebMDXDisplayUnit> iterator = contents.iterator(); iterator
					.hasNext();) {
				WebMDXDisplayUnit unit = iterator.next();
				Block contentBlock = bf.newBlock();
				contentBlock.setOrCreateProperty("n",
						"String", unit.getDisplayName());
				contentBlock.setOrCreateProperty("did",
						"String", unit.getID());
				// dt: Display unit type
				contentBlock.setOrCreateProperty("dt",
						"String", unit.getDisplayUnitType());
				
				// Type, subtype and extended type are written only when the unit has a source
				// object, so readers of t, st and et must allow them to be absent.
				WebObjectInfo sourceObject = unit.getSourceObject();
				if (sourceObject != null) {
					contentBlock.setOrCreateProperty("t",
							"String", sourceObject.getType());
					contentBlock.setOrCreateProperty("st",
							"String", sourceObject.getSubType());
					contentBlock.setOrCreateProperty("et",
							"String",
							sourceObject.getExtendedType());
				}

				blocks.add(contentBlock);
			}
		}
		
		context.setRootBlock(outputBlock, output);
	}

	/**
	 * Example: level 2 with unitId "Sales" and roleId "R1" stores "Sales" as the catalog name and
	 * "R1" as the role; at level 1 the unitId itself is the DB role ID and getCurrentUnit does not
	 * use the role.
	 */
	private void setCurrentUnitProperties(int browseLevel, String unitId,
			String roleId) {

		_currentBrowseLevel = browseLevel;
		_currentUnitId = unitId;
		_currentRoleId = roleId;

		switch (browseLevel) {
		// catalog level: the unit ID is the catalog name
		case 2:
			_currentCatalogName = unitId;
			break;
		default:
			break;
		}

	}

	private WebObjectSource getObjectSource(TaskRequestContext context)
			throws TaskException {
		return context.getWebIServerSession("sessionState", null).getFactory()
				.getObjectSource();
	}

	/**
	 * Resolves the object source again from the session, the same way getObjectSource does, and
	 * returns its MDX cube source.
	 */
	public WebMDXCubeSource getWebMDXCubeSource(TaskRequestContext context)
			throws TaskException {
		return getObjectSource(context).getMDXCubeSource();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<WebMDXDisplayUnit> getContents(TaskRequestContext context) {

		ArrayList<WebMDXDisplayUnit> contentList = null;

		// A null current unit makes the whole MDX source list the result. This happens at level 0,
		// at any level value other than 1 or 2 since the switch has no default, and when locating
		// the node threw, because getCurrentUnit then returns null.
		WebDisplayUnit currentUnit = getCurrentUnit(context);
		if (currentUnit == null) {

			Enumeration en = null;
			try {
				en = _wcs.getMDXSources().elements();

				contentList = new ArrayList<WebMDXDisplayUnit>();
				while (en.hasMoreElements()) {
					contentList.add((WebMDXDisplayUnit) en.nextElement());
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContents", e.getLocalizedMessage());
			}

		} else {

			WebDisplayUnits units = null;
			
			try {
				units = currentUnit.getChildUnits();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContents", e.getLocalizedMessage());
			}
			
			if (units == null) {
				return new ArrayList<WebMDXDisplayUnit>();
			} else {

				// Each child is cast to WebMDXDisplayUnit; a child of another type would raise
				// ClassCastException.
				contentList = new ArrayList<WebMDXDisplayUnit>(units.size());
				for (int i = 0; i < units.size(); i++) {
					contentList.add((WebMDXDisplayUnit) units.get(i));
				}

			}
		}

		return contentList;

	}

	/**
	 * Level 1 fetches the DB role by the unit ID and asks the cube source for its MDX source.
	 * Level 2 fetches the role by the role ID and asks for the catalog with the stored name.
	 */
	private WebDisplayUnit getCurrentUnit(TaskRequestContext context) {

		Object unit = null;
		try {
			switch (_currentBrowseLevel) {
			// no content: the list of MDX sources is used
			case 0:
				unit = null;
				break;
			// MDX source node (29 = DB role object type)
			case 1:
				unit = _wcs.getMDXSource((WebDBRole) _wos.getObject(
						_currentUnitId, 29));
				break;
			// MDX catalog node
			case 2:
				unit = _wcs
						.getMDXCatalog(
								(WebDBRole) _wos.getObject(_currentRoleId,
										29),
								_currentCatalogName);
				break;
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCurrentUnit", woe.getLocalizedMessage());
			return null;
		}

		return (WebDisplayUnit) unit;
	}
}
