package com.ralrerix.web.objects;

import java.lang.reflect.Method;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

/**
 * Converts derived element actions sent by the client into manipulation deltas.
 * The changes carry the DE object ID ("deId"), the attribute ID ("attId") and
 * a list of "actions", each with an "act" name that selects the matching
 * "...Handler" method.
 */
class MojoDEActionHandlers extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod {
	private AbstractManipulationBuilder host;

	MojoDEActionHandlers(AbstractManipulationBuilder host) {
		this.host = host;
	}

	/**
	 *  Apply changes given to us by the client into the manipulation delta
	 */
	void applyChanges(RWDelta delta, JsonObject changes, WebObjectsFactory factory) throws Exception {
		
		Context ctx = new Context();
		ctx.delta = delta;
		ctx.changes = changes;
		ctx.factory = factory;
		
		String deId = getJSONOptString(changes, "deId");
		String attId = getJSONOptString(changes, "attId");
		
		// The attribute is loaded before any delta is written; a lookup failure throws before the
		// delta is changed.
		ctx.att = (WebAttribute)factory.getObjectSource().getObject(attId, 12, false);
		
		// Create the new DE obj (if not already provided)
		if (StringUtils.isEmpty(deId) || deId.startsWith("$GUID")) {
			changes.addProperty("deId", addAddDeObjDelta(ctx));
		}
		
		// Apply actions that have been queued up for the DE obj
		JsonArray actions = changes.getAsJsonArray("actions");
		int count = actions.size();
		for (int i = 0; i < count; i++) {
			JsonObject action = actions.get(i).getAsJsonObject();
			String act = getJSONOptString(action, "act");
			// The action name picks a private method named act plus "Handler"; an unknown name
			// throws NoSuchMethodException and stops the remaining actions.
			Method handler = MojoDEActionHandlers.class.getDeclaredMethod(act + "Handler", 
					Context.class, JsonObject.class);
			handler.invoke(this, ctx, action);
		}	
		
	}
	
	/**
	 * "updateDeObject" handler
	 */
	private void updateDeObjectHandler(Context ctx, JsonObject action) throws Exception {
		String newName = getJSONOptString(action, "name");
		// An empty name writes no delta at all.
		if (StringUtils.isNotEmpty(newName)) {
			RWDelta delta = ctx.delta;
			
			delta.startDelta(179);
			delta.addValueTag("consolidation_id", getJSONOptString(ctx.changes, "deId"));
			delta.addValueTag("name", newName);
			delta.closeElement();
		}
	}

	/**
	 * Adds the delta that creates the new DE object and returns the DE object ID.
	 */
	private String addAddDeObjDelta(Context ctx) {
		RWDelta delta = ctx.delta;
		
		String deId = getJSONOptString(ctx.changes, "deId");
		
		// A "$GUID" placeholder is kept as the new object ID; only an empty ID gets a generated
		// GUID.
		if (StringUtils.isEmpty(deId)) { 
			deId = GUID_Generator.getGUID();
		}
		
		delta.startDelta(19);
		delta.addChild("new_object_ids");
		delta.addValueTag("new_object_id", deId);
		delta.closeElement();
		delta.addValueTag("rw_node_key", getJSONOptString(ctx.changes, "k"));
		
		delta.addChild("report_manipulation");
		delta.addValueTag("report_manipulation_method", 148);
		delta.addValueTag("attribute_id", ctx.att.getID());
		
		// The default name is the attribute name followed by a localized "Group" in parentheses,
		// for example "Region(Group)"; it is used only when "n" is absent.
		String defName = getJSONOptString(ctx.changes, "attName") + "(" + 
				(ctx.factory.hasDescriptors() ? ctx.factory.getDescriptor("mstrWeb.5187", "Group") : "Group") + ")";
		delta.addValueTag("name", getJSONOptString(ctx.changes, "n", defName));
		delta.closeElement();
		
		delta.endDelta();
		
		return deId;
	}
	
	/**
	 * "add" action
	 */
	private void addHandler(Context ctx, JsonObject action) throws Exception {
		addEditDe(ctx, action, true);
	}
	
	/**
	 * "update" action
	 */
	private void updateHandler(Context ctx, JsonObject action) throws Exception {
		addEditDe(ctx, action, false);
	}
	
	/**
	 * Common add/update handler. An "add" gets a newly generated element ID,
	 * an "update" uses the ID of the given item.
	 * @param ctx
	 * @param action
	 * @param add
	 */
	private void addEditDe(Context ctx, JsonObject action, boolean add) {
		String id;
		
		JsonObject de = action.getAsJsonObject("item");
		int type = getJSONOptInt(de, "t");
		
		// Add generates a new element ID; update reuses the item's "id".
		id = (add) ? GUID_Generator.getGUID() : getJSONOptString(de, "id");
		
		RWDelta delta = startDelta((add) ? 178 : 
			180, ctx, id);
		
		// A missing position defaults to -1, and no position tag is written for a negative value.
		if (getJSONOptInt(action, "position", -1) >= 0) {
			delta.addValueTag("position", getJSONOptInt(action, "position"));
		}
		
		WebDerivedElement derived = ctx.helper().newDerivedElement(type, id, ctx.att);
		
		String name = getJSONOptString(de, "n");
		
		// Show children and show parent are set as opposites, and only when the flag is present.
		if (de.has("showChildren")) { 
			boolean showChildren = getJSONOptBoolean(de, "showChildren");
			derived.setShowChildren(showChildren);
			derived.setShowParent(!showChildren);
		}
		
		derived.setName(name);
		
		
		// add the name at the top level of the element
		if (!add) {
			// Only updates repeat the name at the top level; for an add the name is carried in the
			// element XML.
			delta.addValueTag("name", name);
		}
		
		switch (type) {
			case 1 :
				addListElements(derived, de);
				break;
			default:
				break;
		}
		
		// no element XML is sent for type 2
		if ( type != 2 ) {
			delta.addRawXML(derived.getDeltaXml(add));
		}
		
		delta.endDelta();
	}
	
	/**
	 * "remove" handler
	 */
	private void removeHandler(Context ctx, JsonObject action) throws Exception {
		startDelta(182, ctx, getJSONOptString(action, "eId")).endDelta();
	}
	
	/**
	 * Opens a delta tagged with the current deId, so it must run after applyChanges has written
	 * back a new ID.
	 */
	private RWDelta startDelta(int method, Context ctx, String elemId) {
		RWDelta delta = ctx.delta;
		delta.startDelta(method);
		delta.addValueTag("consolidation_id", getJSONOptString(ctx.changes, "deId"));
		delta.addValueTag("consolidation_element_id", elemId);
		return delta;
	}
	
	private void addListElements(WebDerivedElement de, JsonObject item) {
		WebElements elements = de.getListNode().getElements();
		
		JsonArray items = item.getAsJsonArray("es");
		int count = items.size();
		for (int i = 0; i < count; i++) {
			JsonObject listElem = items.get(i).getAsJsonObject();
			elements.add(getJSONOptString(listElem, "v"), getJSONOptString(listElem, "n"));
		}
		
	}
	
	private static class Context {
		RWDelta delta;
		JsonObject changes;
		WebDerivedElementsHelper helper;
		WebAttribute att;
		WebObjectsFactory factory;

		/**
		 * Created on first use and reused for every action in this batch.
		 */
		WebDerivedElementsHelper helper() {
			if (helper == null)
				helper = new WebDerivedElementsHelper(factory, null);
			return helper;
		}
	}
}
