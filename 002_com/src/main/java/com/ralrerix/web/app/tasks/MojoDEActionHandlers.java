/*
 * Turns a JSON change set for a derived-element consolidation on one attribute into a series of
 * entries on an RWDelta. applyChanges builds a per-call Context holding the delta, the changes and
 * the bean, loads the attribute, and creates the consolidation first when deId is empty or a $GUID
 * placeholder. Each entry of the actions array is then sent by reflection to the private method
 * named after its act value. Every handler writes deltas keyed by the deId held in changes, so
 * that id has to be written back before the loop runs.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.RWDelta;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElementsHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

import java.lang.reflect.Method;

class MojoDEActionHandlers implements EnumDSSXMLRWManipulationMethod
{
    /**
     * Holds the state for one applyChanges call, and the helper is created on first use and then
     * shared by all actions of that call.
     */
    private static class Context
    {
        RWDelta delta;
        JSONObject changes;
        RWBean rwb;
        
        WebDerivedElementsHelper helper;
        WebAttribute att;
        private WebObjectsFactory factory() {
            return session().getFactory();
        }
        private WebSessionInfo session() {
            return rwb.getSessionInfo();
        }
        WebDerivedElementsHelper helper() {
            if (helper == null) {
                helper = new WebDerivedElementsHelper(factory(), null);
            }
            return helper;
        }
    }
    private MojoRWManipulationTask host;
    
    MojoDEActionHandlers(MojoRWManipulationTask host) {
        this.host = host;
    }
    
    void applyChanges(RWDelta delta, JSONObject changes, RWBean rwb) throws Exception {
        Context ctx = new Context();
        ctx.delta = delta;
        ctx.changes = changes;
        ctx.rwb = rwb;
        
        String deId = changes.optString("deId");
        String attId = changes.getString("attId");
        // 12 is the attribute object type
        ctx.att = (WebAttribute) ctx.factory().getObjectSource().getObject(attId, 12, false);
        // The id returned by addAddDeObjDelta is stored back into changes, because startDelta and
        // updateDeObjectHandler read deId from there.
        if (StringUtils.isEmpty(deId) || deId.startsWith("$GUID")) {
            changes.put("deId", addAddDeObjDelta(ctx));
        }
        JSONArray actions = changes.getJSONArray("actions");
        int len = actions.length();
        for (int i = 0 ; i < len ; i++) {
            JSONObject action = actions.getJSONObject(i);
            String actname = action.getString("act");
            // each action is dispatched to the "<act>Handler" method
            Method handlerm = MojoDEActionHandlers.class.getDeclaredMethod(actname + "Handler", new Class[]{Context.class, JSONObject.class});
            handlerm.invoke(this, new Object[]{ctx,action});
        }
    }
    private void updateDeObjectHandler(Context ctx, JSONObject action) throws Exception
    {
        String newName = action.optString("name");
        // When the name is empty, no rename delta is written.
        if (StringUtils.isNotEmpty(newName)) {
            RWDelta delta = ctx.delta;
            delta.startDelta(179);
            delta.addValueTag("consolidation_id", ctx.changes.getString("deId"));
            delta.addValueTag("name", newName);
            delta.closeElement();
        }
    }

    private String addAddDeObjDelta(Context ctx) throws JSONException
    {
        RWDelta delta = ctx.delta;
        // the subequent add/edit de deltas need to assign a guid to the consolidation
        String deId = ctx.changes.optString("deId");
        // A $GUID-prefixed placeholder is not empty, so it is kept as the new object id, and only
        // an empty deId gets a freshly generated GUID.
        if (StringUtils.isEmpty(deId)) {
            deId = GUID_Generator.getGUID();
        }
        delta.startDelta(19);
        delta.addChild("new_object_ids");
        delta.addValueTag("new_object_id", deId);
        delta.closeElement();
        delta.addValueTag("rw_node_key", ctx.changes.getString("k"));
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 148);
        delta.addValueTag("attribute_id", ctx.att.getID());
        // When "n" is missing, the name is attName followed by a localized suffix in parentheses,
        // for example "Region(" + message + ")".
        delta.addValueTag("name", ctx.changes.optString("n", ctx.changes.getString("attName") + "(" + ctx.rwb.getBeanContext().getMessages().getString("mstrWeb.5187") + ")"));
        delta.closeElement();
        delta.endDelta();
        
        return deId;
    }
    private void addHandler(Context ctx, JSONObject action) throws Exception 
    {
        addEditDe(ctx, action, true);
    }
    private void updateHandler(Context ctx, JSONObject action) throws Exception 
    {
        addEditDe(ctx, action, false);
    }
    private void addEditDe(Context ctx, JSONObject action, boolean add) throws JSONException, TaskException
    {
        JSONObject item = action.getJSONObject("item");
        // Adding always creates a new element id, while updating targets the id already stored on
        // the item.
        String elId = add ? GUID_Generator.getGUID() : item.getString("id");

        RWDelta delta = ctx.delta; 
        int dsst = item.getInt("t");

        // 178 adds a derived element, 180 modifies one
        startDelta(add ? 178 : 180, ctx, elId);

        // A missing position defaults to -1 and is skipped, so only values of 0 or more are
        // written.
        if (action.optInt("position", -1) >= 0) {
            delta.addValueTag("position", action.getInt("position"));
        }
        WebDerivedElement el = ctx.helper().newDerivedElement(dsst, elId, ctx.att);
        String elName = item.getString("n");
        // The two flags are always set as opposites: showChildren=true hides the parent, and false
        // shows it.
        if (item.has("showChildren")) {
            boolean showChildren = item.getBoolean("showChildren");
            el.setShowChildren(showChildren);
            el.setShowParent(!showChildren);
        }
        el.setName(elName);
        // Only updates get a separate name tag, while adds carry the name inside the element XML.
        if (!add) {
            delta.addValueTag("name", elName);
        }
        // Only type 1 takes its members from the item's "es" array.
        switch (dsst) {
        case 1:
            addListElements(el, item);
        break;
        default:
        break;
        }
        // Type 2 elements get no element XML in the delta.
        if (dsst != 2) {
            delta.addRawXML(el.getDeltaXml(add));
        }

        delta.endDelta();
    }
    private void removeHandler(Context ctx, JSONObject action) throws Exception 
    {
        RWDelta delta = startDelta(182, ctx, action.getString("eId"));
        delta.endDelta();
    }
    
    /**
     * Returns the shared delta already opened with the consolidation id, so changes must hold deId
     * before this is called.
     */
    private RWDelta startDelta(int t, Context ctx, String elId) throws JSONException
    {
        RWDelta delta = ctx.delta;
        delta.startDelta(t);
        delta.addValueTag("consolidation_id", ctx.changes.getString("deId"));
        delta.addValueTag("consolidation_element_id", elId);
        return delta;
    }
    private void addListElements(WebDerivedElement el, JSONObject item) throws JSONException
    {
        WebElements listEls = el.getListNode().getElements();
        JSONArray elems = item.getJSONArray("es");
        int n = elems.length();
        for (int j = 0 ; j < n ; j++) {
            JSONObject jel = elems.getJSONObject(j);
            // Each entry needs both v and n, which are passed to the list in that order.
            listEls.add(jel.getString("v"), jel.getString("n"));
        }
    }
}
