package com.ralrerix.web.app.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.RWDelta;
import com.ralrerix.web.objects.RWManipulationBuilder;

/**
 * Adds the template actions of a document grid (the "keyContext" node and its "actions") to the
 * delta of a document manipulation, through the template handling of the
 * {@link RWManipulationBuilder}.
 */
class MojoTemplateActionHandler
{
    private RWManipulationBuilder builder = new RWManipulationBuilder();

    void handleActions(RWDelta delta, JSONObject parameters, RWBean rwBean) throws Exception
    {
        JsonObject actions = new JsonParser().parse(parameters.toString()).getAsJsonObject();
        builder.updateTemplateHandler(delta, actions, rwBean.getSessionInfo().getFactory());
    }
}
