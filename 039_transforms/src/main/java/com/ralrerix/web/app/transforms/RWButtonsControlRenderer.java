/*
 * Renders each element of a report selector control as a button, and writes the control's CSS
 * rule. renderElement builds the button's id, label, style and classes from the element and its
 * selection state. In static HTML export it adds the bare button; otherwise it wraps the button in
 * a form that fires the element-select event. generateControlStyle writes the rule for the
 * control's inputs and registers an item rule.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

class RWButtonsControlRenderer extends AbstractRWSelectorControlRenderer {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWButtonsControlRenderer";
    
    RWButtonsControlRenderer(RWLayoutTransform transform) {
      super(transform);
   }

   protected boolean shouldRenderSingleForms() {
      return false;
   }

   protected void renderElement(RWGroupByElement element, RWControlDef def, Tag parent,
         boolean forceSelected) throws UnmodifiableException {
      InputTag button;

      // Interactive HTML mode uses a submit button so the surrounding form posts; otherwise a
      // plain input button is used.
      if (!isInteractiveHtmlMode()) {
         button = getTagsFactory().newInputButtonTag();
      } else {
         button = getTagsFactory().newInputSubmitTag();
      }

      button.setId(HTMLHelper.encode(element.getID(), false));
      button.setValue(getElementDisplayName(element));
      StringBuffer style = new StringBuffer();
      if (this.orientation == 1) {
         // horizontal orientation is marked by an attribute on the button
         button.setAttribute("or", "1");
      }
      // Buttons are disabled in static HTML export and for action selectors.
      if (isStaticHtmlExport() || this.isActionSelector) {
         button.setAttribute("disabled", "true");
      }

      // Selected elements get an inset border and the selected class; MSIE user agents also get a
      // fixed border colour, and in static export excluded selections are struck through in red.
      if (forceSelected || isSelected(element)) {
         style.append("border-style:inset;");
         if(getAppContext().getBrowserSettings().getUserAgent().contains("MSIE"))
             style.append("border-color:#ece9d8;");
         if (isStaticHtmlExport() && !def.getInclude()) {
            style.append("text-decoration:line-through;");
            style.append("color:red;");
         }
         button.setCssClass("selected");
      }
      
      // Every element except the one with the ID "u;" gets nAll appended to its existing class, or
      // as its only class if it had none.
      if(!"u;".equals(element.getID()))
      {
    	  String css = button.getCssClass();
    	  css = StringUtils.isEmpty(css)?"":css;
    	  css += " nAll";
    	  button.setCssClass(css);
      }

      style.append("background-color:transparent;");
      
      if (style.length() > 0) {
         button.setStyle(style.toString());
      }

      // Static export stops here, so no form or event is generated.
      if(isStaticHtmlExport()){
          parent.addChild(button);
          return;
      }
      
      WebEvent event = getElemSelectEvent();
      if (event != null) {
    	  // For control type 3, the event gets the ID without its first and last characters, so
    	  // "(12)" becomes "12"; other types get the raw ID, or the multi-element IDs when
    	  // multi-select.
    	  if(ctl.getType() == 3)
    	  {
    		  String elemID = element.getID();
    		  if(StringUtils.isNotEmpty(elemID))
    			  event.setArgumentValue(2048117, elemID.substring(1, elemID.length() - 1));
    	  }
    	  else
    		  event.setArgumentValue(2048127,
                    def.isMultiSelect() ? getMutltiElementIDs(element) : element.getID());
      }
      

      // The form is opened before the button and closed after the hidden inputs, so the button and
      // the event's inputs are posted together.
      transform.getEventManager().generateOpenFormForEvent(parent.getContent(), 0, event);
      parent.addChild(button);
      HTMLHelper.generateHiddenInputsForEvent(parent.getContent(), 0, event, false);
      parent.getContent().append("</form>");
   }

   protected void generateControlStyle(StringBuilder style) {
      // With the key k, this writes ".k input {", then width 100% and the text style, then the
      // closing brace.
      style.append(".").append(this.ctlDef.getKey()).append(" input {\n");
      style.append("width:100%;");
      generateCtlTextStyle(style);
      style.append("}\n");

      addRule(this.ctlDef.getKey() + "_item");
   }
}
