/*
 * Prompt transform that renders portlet send-to controls. The first method writes a span holding a
 * label, an initially empty select and two scripts. The second writes a submit button bound to the
 * answer event. The button's onclick finds the select by the id assigned in
 * renderSendToPortletSelect, so both must appear on the same page for the button to work.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.PromptsClassicTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Classic transform for prompt answering
 *
 */
public class PromptsClassicTransformForPortlet extends PromptsClassicTransform {

  public void renderSendToPortletSelect(MarkupOutput output) {

    Tag sendToDiv = TagsFactory.getInstance().newSpanTag();
    sendToDiv.setAttribute("id", "mstrPortlet.SendToSelect");
    sendToDiv.setStyle("margin-right:6px; margin-top:3px;");
    sendToDiv.addTextChild(getDescriptor("80001032", "Select Slave Portlet(s)") + " ");

    SelectTag selectTag = TagsFactory.getInstance().newSelectTag();
    selectTag.setStyle("margin-right:6px; margin-top:3px;");
    selectTag.setId("mstr.portal.sendToSel");
    selectTag.setAttribute("name", "mstr.portal.sendToSel");
    sendToDiv.addChild(selectTag);

    // The scripts are added in order, so updateSendToOptions runs before sendPromptAnswers.
    Tag script = TagsFactory.getInstance().newScriptTag();
    script.addTextChild("mstrPortlet.updateSendToOptions();");
    sendToDiv.addChild(script);

    script = TagsFactory.getInstance().newScriptTag();
    script.addTextChild("mstrPortlet.sendPromptAnswers();");
    sendToDiv.addChild(script);

    sendToDiv.render(output);
  }

  public void renderSendToPortletButton(MarkupOutput output) {
    WebEvent answerEvent = getAnswerEvent();
    // No button is rendered when there is no answer event.
    if (answerEvent != null) {
      InputTag execute = HTMLHelper.newInputSubmit(answerEvent.getArgumentName(8211), getExecuteButtonLabel(),
          newNamespaceEncoder());
      execute.setCssClass("btn");
      execute.setId("mstr.portal.sendToButton");
      execute.setAttribute("onclick", "mstrPortlet.setTarget(document.getElementById('mstr.portal.sendToSel'))");

      // For a submit input the value is its visible text, here the Send descriptor.
      execute.setValue(getDescriptor("mstrWeb.2578", "Send"));
      execute.render(output);
    }
  }

}
