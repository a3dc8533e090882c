/*
 * Turns a JSON description of changes to the derived elements (groups) of one attribute into
 * manipulation deltas on an RWDelta. applyChanges puts the delta, the JSON, the factory and the
 * attribute into a Context. When the derived-element object is new or has no real id, it first
 * emits a delta that creates the object and writes its id back into the changes. It then runs each
 * entry of "actions" in order through reflection; every handler reads the object id from the
 * shared changes, opens a delta with its method code, adds tags and closes it. The add and update
 * paths build a WebDerivedElement through a helper that the Context creates once and reuses.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

import java.lang.reflect.Method;

/**
 * Implementation of the actions on derived elements
 */
class MojoDEActionHandlers extends AbstractManipulationBuilder
	implements EnumDSSXMLRWManipulationMethod {

	private AbstractManipulationBuilder host;

	MojoDEActionHandlers(AbstractManipulationBuilder mojoManip) {
		host = mojoManip;
	}

	/**
	 * The changes must carry an "actions" array. The attribute is looked up first because both the
	 * creation delta and the element helper read ctxt.att.
	 */
	void applyChanges(RWDelta delta, JsonObject changes, WebObjectsFactory factory) throws Exception {
		Context ctxt = new Context();
		ctxt.delta = delta;
		ctxt.changes = changes;
		ctxt.factory = factory;
		
		String deId = getJSONOptString(changes, "deId");
		String attId = getJSONOptString(changes, "attId");
		boolean isNew = getJSONOptBoolean(changes, "isNew", false);
		WebObjectSource objSrc = factory.getObjectSource();

		ctxt.att = (WebAttribute) objSrc.getObject(attId, 12, false);
		// A new object is created when the id is empty, starts with "$GUID", or isNew is true.
		// addAddDeObjDelta keeps any non-empty id, so a "$GUID1" id becomes the new object id;
		// only an empty id is replaced by a generated GUID.
		if (StringUtils.isEmpty(deId) || deId.startsWith("$GUID") || isNew) {
			deId = addAddDeObjDelta(ctxt);
			// Written back because startDelta and updateDeObjectHandler read "deId" from the
			// changes, so every later delta is tagged with the created object's id.
			changes.addProperty("deId", deId);
		}

		JsonArray actions = changes.getAsJsonArray("actions");
		try {
			int len = actions.size();
			for (int i = 0; i < len ; i++) {
				JsonObject iAct = actions.get(i).getAsJsonObject();
				String actName = getJSONOptString(iAct, "act");
				// each action is dispatched to the private method named "<act>Handler"
				Method m = MojoDEActionHandlers.class.getDeclaredMethod(actName + "Handler", Context.class,	JsonObject.class);
				// Each handler appends its own delta, so an act with no matching method stops the
				// loop after the earlier actions have already written theirs. Exceptions thrown
				// inside a handler reach the caller wrapped in InvocationTargetException.
				m.invoke(this, ctxt, iAct);
			}

		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("");
		}
	}

	/** Update the "name" of the DerivedElement object */
	private void updateDeObjectHandler(Context ctxt, JsonObject iAct) throws Exception{
		String name = getJSONOptString(iAct, "name");
		// An empty or missing name writes no delta at all.
		if (StringUtils.isNotEmpty(name)){
			RWDelta delta = ctxt.delta;
			delta.startDelta(179);
			delta.addValueTag("consolidation_id", getJSONOptString(ctxt.changes, "deId"));
			delta.addValueTag("name", name);
			delta.closeElement();
		}
	}
	
	/** adding the manipulation action creating the DerivedElement object on the rw node */
	private String addAddDeObjDelta(Context ctxt) {
		RWDelta delta = ctxt.delta;
		String deId = getJSONOptString(ctxt.changes, "deId");
		if (StringUtils.isEmpty(deId)) {
			deId = GUID_Generator.getGUID();
		}
		delta.startDelta(19);
			delta.addChild("new_object_ids");
				delta.addValueTag("new_object_id", deId);
			delta.closeElement();
			delta.addValueTag("rw_node_key", getJSONOptString(ctxt.changes, "k"));
			delta.addChild("report_manipulation");
					
				delta.addValueTag("report_manipulation_method", 148);
				delta.addValueTag("attribute_id", ctxt.att.getID());
				// With attribute name "Region" and no descriptors this gives "Region(Group)". It
				// is used only when the changes carry no "n".
				String defaultName = getJSONOptString(ctxt.changes, "attName") + "(" 
				  							+ ((ctxt.factory.hasDescriptors())?ctxt.factory.getDescriptor("mstrWeb.5187","Group"):"Group") + ")";
				delta.addValueTag("name", getJSONOptString(ctxt.changes, "n", defaultName)); 
			delta.closeElement();
		delta.endDelta();
		return deId;
	}


	/** Adds a new derived element */
	private void addHandler(Context ctxt, JsonObject iAct) throws Exception {
		addEditDe(ctxt, iAct, true);
	}

	private void updateHandler(Context ctxt, JsonObject iAct) throws Exception {
		addEditDe(ctxt, iAct, false);
	}

	/**
	 * Shared by add and update. An add gets a freshly generated element id and method 178; an
	 * update reuses "item.id" with method 180. The name becomes a tag only on update, while the
	 * element itself is given the name in both cases.
	 */
	private void addEditDe(Context ctxt, JsonObject iAct, boolean newOne) {
		String deId;
		JsonObject jsonDEObj = iAct.getAsJsonObject("item");
		if (newOne) {
			deId = GUID_Generator.getGUID();			
		} else {
			deId = getJSONOptString(jsonDEObj, "id");
		}
		int t = getJSONOptInt(jsonDEObj, "t");
		RWDelta delta = startDelta(newOne?178:180,ctxt, deId);
		// "position" defaults to -1 when absent, so the tag is written only when an index of zero
		// or more is supplied.
		if (getJSONOptInt(iAct, "position", -1) >= 0) {
			delta.addValueTag("position", getJSONOptInt(iAct, "position"));
		}
		WebDerivedElementsHelper helper = ctxt.helper();
		WebDerivedElement de = helper.newDerivedElement(t,deId,ctxt.att);
		String name = getJSONOptString(jsonDEObj, "n");
		// Showing children hides the parent and the other way round; without the key, neither flag
		// is set.
		if (jsonDEObj.has("showChildren")) {
			boolean sc = getJSONOptBoolean(jsonDEObj, "showChildren");
			de.setShowChildren(sc);
			de.setShowParent(!sc);
		}
		de.setName(name);
		if (!newOne) {
			delta.addValueTag("name", name);
		}
		switch (t) {
		case 1:
			addListElements(de, jsonDEObj);
			break;
		case 2:
			addCM(de, jsonDEObj);
			break;
		}
		
		// Element XML is appended for every type except 2, and for type 2 only when "func" is 49.
		// With t=2 and func=0, the delta holds just the ids, the position and, on update, the
		// name.
		if (t != 2
				|| (t == 2 && getJSONOptInt(jsonDEObj,
						"func") == 49)) {
			delta.addRawXML(de.getDeltaXml(newOne));
			
		}
		delta.endDelta();
	}
	
	/** Removes a derived element */
	private void removeHandler(Context ctxt, JsonObject iAct) throws Exception {		
		// The element id comes from the action's "eId", not from an "item" object.
		startDelta(182, ctxt, getJSONOptString(iAct, "eId")).endDelta();		
	}

	/**
	 * Opens a delta and adds the object id and element id. The caller adds its own tags and must
	 * close the delta with endDelta.
	 */
	private RWDelta startDelta(int method, Context ctxt, String deId) {
		RWDelta delta = ctxt.delta;
		delta.startDelta(method);
		delta.addValueTag("consolidation_id", getJSONOptString(ctxt.changes, "deId"));
		delta.addValueTag("consolidation_element_id", deId);
		return delta;
	}

	/** Adds the list elements to the derived element */
	private void addListElements(WebDerivedElement dit, JsonObject jsonDEObj) {
		// Each "es" entry adds one element, with "v" as the id and "n" as the display value.
		WebElements elements = dit.getListNode().getElements();
		JsonArray esArray = jsonDEObj.getAsJsonArray("es");
		int len = esArray.size();
		for (int i =0; i < len; i++){
			JsonObject esi = esArray.get(i).getAsJsonObject();
			String id = getJSONOptString(esi, "v");
			String val = getJSONOptString(esi, "n");
			elements.add(id,val);
		}
	}
	/** Passthrough sql and parent element */
	private void addCM(WebDerivedElement dit, JsonObject jsonDEObj) {
		JsonArray esArray = jsonDEObj.getAsJsonArray("es");
		// Nothing is set unless "es" holds exactly one entry, whose "v" becomes the pass-through
		// expression. The parent is set only when "pe" has a non-empty "v".
		if (esArray.size() == 1) {
			dit.setPassThroughExpression(getJSONOptString(esArray.get(0).getAsJsonObject(), "v"));
			JsonObject parEl = jsonDEObj.getAsJsonObject("pe");
			String parVal = getJSONOptString(parEl, "v");
			if (parEl !=null && StringUtils.isNotEmpty(parVal)) {
				dit.setParentElement(parVal, getJSONOptString(parEl, "n"));
			}
		}
	}
	
	/** Context hold the intermediate data structure */
	private static class Context {
		RWDelta delta;
		JsonObject changes;
		WebDerivedElementsHelper helper;
		WebAttribute att;
		WebObjectsFactory factory;

		/**
		 * Created on first use and kept for the rest of the applyChanges call, so all add and
		 * update actions share one helper.
		 */
		WebDerivedElementsHelper helper() {
			if (helper == null) {
				helper = new WebDerivedElementsHelper(factory, null);
			}
			return helper;
		}
	}
	

}
