/*
 * Renders a summary of a prompts bean's prompts, each as its number, title, an optional required
 * marker and its current answer. initializeTransform picks the prompts bean (directly or from a
 * result set bean) and copies the formal parameter values into private flags, which the render
 * methods then read. transformForRequestSuccessful shows any bean error and calls
 * renderPromptsContent, which falls back to getPromptsList and renderPrompt when no layout is
 * rendered. renderPromptObjects chooses the answer format by prompt type. Titles and report prompt
 * details are HTML-sanitized or HTML-encoded depending on a preference.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebTimePrompt;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Rendering only works after initializeTransform has run, since every rendering path reads _pb or
 * the flags copied there.
 */
public class PromptsSummaryTransform extends AbstractAppTransform implements LayoutTransform {
   private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsSummaryTransform";
   
   /**
    * Set in initializeTransform; all rendering reads the prompts and the bean context from here.
    */
   private PromptsBean _pb;

   /**
    * Stays null unless the transformable is a report bean; renderPromptDetails then writes nothing
    * and useBackendDetails returns false.
    */
   private ReportBean _rb;

   protected FormalParameter useBreakSeparator;

   /**
    * Local copy of the useBreakSeparator parameter; initializeTransform overwrites this
    * initializer, as it does for the other flags below.
    */
   private boolean _useBreakSeparator = true;

   /**
    * Holds the same text as the name the constructor registers, though the constructor passes the
    * literal rather than this constant.
    */
   public final String FP_USE_BREAK_SEPARATOR = "useBreakSeparator";

   protected FormalParameter showRequiredFirst;

   private boolean _showRequiredFirst = false;

   public final String FP_SHOW_REQUIRED_FIRST = "showRequiredFirst";
   
   protected FormalParameter showAllPrompts;

   private boolean _showAllPrompts = false;
   
   public final String FP_SHOW_ALL_PROMPTS = "showAllPrompts";
   
   protected FormalParameter showYourSelectionText;

   private boolean _showYourSelectionText = true;
   
   public final String FP_SHOW_YOUR_SELECTION_TEXT = "showYourSelectionText";
   
   protected FormalParameter useBackendDetails;
   
   private static final String FP_USE_BACKEND_DETAILS = "useBackendDetails";

   /**
    * Each _css field holds a whole attribute fragment built by initializeCss and stays empty until
    * that runs.
    */
   protected String _cssSummaryTable = "";

   protected String _cssPromtNumber = "";

   protected String _cssPromtTitle = "";

   protected String _cssPromtRequired = "";

   protected String _cssPromtSelection = "";

   protected String _cssPromtAnswer = "";

   protected String _cssPromtNotAnswered = "";

   public PromptsSummaryTransform() {
      super();
      // Each parameter is registered with its name, 4, a default value and a description; its
      // value is read back later with getValue or isTrue.
      this.useBreakSeparator = addFormalParameter(
            "useBreakSeparator", 4, Boolean.TRUE,
            "Specifies whether to use an HTML break or not between prompt answers.");

      this.showRequiredFirst = addFormalParameter(
            "showRequiredFirst", 4, Boolean.FALSE,
            "Specifies whether prompts defined as required will be rendered first or not.");
      
      this.showAllPrompts = addFormalParameter(
            "showAllPrompts", 4, Boolean.TRUE,
            "Specifies whether to show all prompts in report page.");      
      
      this.showYourSelectionText = addFormalParameter(
            "showYourSelectionText", 4, Boolean.TRUE,
            "Specifies whether or not to display \"Your selection:\" area.");
      
      this.useBackendDetails = addFormalParameter(
            "useBackendDetails", 4, Boolean.TRUE,
            "Whether to use backend's filter details when possible.");
      
      // useBackendDetails is left without the USABLE annotation that the other four parameters
      // get.
      this.setAnnotation(this.showRequiredFirst, FormalParameterAnnotation.USABLE);
      this.setAnnotation(this.showAllPrompts, FormalParameterAnnotation.USABLE);
      this.setAnnotation(this.showYourSelectionText, FormalParameterAnnotation.USABLE);
      this.setAnnotation(this.useBreakSeparator, FormalParameterAnnotation.USABLE);
   }

   public String getDescription() {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "getDescription");
      String desc = "This is the Transform that renders the summary of all prompts.";
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "getDescription", desc);
      return desc;
   }

   /**
    * Takes the prompts bean from a result set bean when one is given, otherwise
    * uses the transformable itself as the prompts bean.
    */
   public void initializeTransform(Transformable tb) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "initializeTransform", new Object[]{tb});
      super.initializeTransform(tb);
      if (tb instanceof ResultSetBean) {
         this._pb = ((ResultSetBean) tb).getPromptsBean();
      } else {
         // Any other transformable is cast directly; canTransform admits only result set beans and
         // prompts beans, so other types would fail this cast.
         this._pb = (PromptsBean) tb;
      }
      if (tb instanceof ReportBean) {
         this._rb = (ReportBean) tb;
      }
      // Each parameter is copied into its flag once here, so later changes to a parameter are not
      // seen until initializeTransform runs again.
      this._showRequiredFirst = (Boolean) showRequiredFirst.getValue();
      this._showAllPrompts = (Boolean) showAllPrompts.getValue();
      this._showYourSelectionText = (Boolean) showYourSelectionText.getValue();
      this._useBreakSeparator = (Boolean) useBreakSeparator.getValue();
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "initializeTransform");
   }

   protected PromptsBean getPromptsBean() {
      if(logger.isLoggable(Level.FINER))
    	  logger.entering(CLASS_NAME, "getPromptsBean");
      if(logger.isLoggable(Level.FINER))
    	  logger.exiting(CLASS_NAME, "getPromptsBean", _pb);
      return this._pb;
   }

   public void transformForRequestSuccessful(MarkupOutput markupOutput) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{markupOutput});
      // An error on the prompts bean is shown with the descriptor 810 text as the reason, but the
      // prompts are still rendered afterwards.
      if (getPromptsBean().getErrorInfo() != null) {
         String reason = getDescriptor(810);
         displayError(markupOutput, CLASS_NAME, "transformForReqestSuccesfull", null, reason,getPromptsBean().getErrorInfo().getErrorMessage());
      }
      renderPromptsContent(markupOutput);   
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
   }

   public Class getSupportedBeanType() {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "getSupportedBeanType");
      // Only PromptsBean is reported here, even though canTransform also accepts ResultSetBean.
      Class clazz = PromptsBean.class;
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "getSupportedBeanType", clazz);
      return clazz;
   }

   /**
    * Renders the prompts content: the layout if one is defined, otherwise
    * each prompt of the prompts list, one after another.
    * 
    * @param markupOutput
    */
   public void renderPromptsContent(MarkupOutput markupOutput) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPromptsContent", markupOutput);

      Object content = null;
      // renderLayout returns whether a layout produced the output; the flat prompt list is
      // rendered only when it did not.
      boolean layoutRendered = renderLayout(markupOutput);

      if (!layoutRendered) {
         ArrayList promptsList = getPromptsList();
   
         // Each prompt is followed by a newline, so three prompts give three blocks, each ending
         // in a line break.
         for (int i = 0; i < promptsList.size(); i++) {
            renderPrompt(markupOutput, (PromptObject) promptsList.get(i));   
            markupOutput.append("\n");
         }
      }
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPromptsContent");
   }

   /**
    * @return the prompt objects to render, required ones first if so configured
    */
   public ArrayList getPromptsList() {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "getPromptsList");
      ArrayList promptsList = new ArrayList();
      
      // Without required-first ordering, one call fetches the prompts; with it, two calls are made
      // and the first call's prompts lead the list.
      if (!_showRequiredFirst) {
         try {
            Iterator promptObjects = null;
            
            // The selector passed depends on showAllPrompts: 63 when all prompts are wanted, 2
            // otherwise.
            if (_showAllPrompts) {
               promptObjects = getPromptsBean().getPromptObjects(63);               
            } else {
               promptObjects = getPromptsBean().getPromptObjects(2);
            }

            // A WebBeanException here is swallowed, and the list returned holds only the prompts
            // added before it; an exception on the first call gives an empty list.
            while (promptObjects.hasNext()) {
               promptsList.add(promptObjects.next());
            }
         } catch (WebBeanException wbe) {
         }    
      } else {
         try {
            
            // Each branch pairs two selectors, 71 then 79 for all prompts and 10 then 18
            // otherwise, and appends the second call's prompts after the first's.
            if (_showAllPrompts) {
               Iterator promptObjects = getPromptsBean().getPromptObjects(71);
   
               while (promptObjects.hasNext()) {
                  promptsList.add(promptObjects.next());
               }
   
               promptObjects = getPromptsBean().getPromptObjects(79);
   
               while (promptObjects.hasNext()) {
                  promptsList.add(promptObjects.next());
               }
            } else {
               Iterator promptObjects = getPromptsBean().getPromptObjects(10);
   
               while (promptObjects.hasNext()) {
                  promptsList.add(promptObjects.next());
               }
   
               promptObjects = getPromptsBean().getPromptObjects(18);
   
               while (promptObjects.hasNext()) {
                  promptsList.add(promptObjects.next());
               }
            }
         } catch (WebBeanException wbe) {
         }
      }
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "getPromptsList", promptsList);
      // Never null; an empty list makes renderPromptsContent write nothing.
      return promptsList;
   }

   /*
    * Renders the prompt; same as renderPrompt(MarkupOutput, PromptObject).
    * 
    * @param po PromptObject
    * @param markupOutput
    */
   @Deprecated
   public void renderPrompt(PromptObject po, MarkupOutput markupOutput) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPrompt", new Object[]{po, markupOutput});
      renderPrompt(markupOutput, po);
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPrompt");
   }

   public void renderPrompt(MarkupOutput markupOutput, PromptObject po) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPrompt", new Object[]{po, markupOutput});
      
      // The call order gives, for example, "Prompt 3: Region" plus the bracketed descriptor 661
      // text for a required prompt, then a newline, then the answer.
      renderPromptNumber(markupOutput,po);
      renderPromptTitle(markupOutput, po);
      renderRequiredPrompt(markupOutput, po);
      markupOutput.append("\n");
      renderPromptObjects(markupOutput, po);
      
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPrompt");
   }

   public void renderRequiredPrompt(MarkupOutput markupOutput, PromptObject po) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderRequiredPrompt", new Object[]{po, markupOutput});
      WebPrompt webPrompt = po.getWebPrompt();
      // The marker is written only for required prompts, and its leading space places it right
      // after the title.
      if(webPrompt.isRequired()) {
         markupOutput.append(" (");
         markupOutput.append(getDescriptor(661));
         markupOutput.append(")");
      }
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderRequiredPrompt");
   }
   
   public void renderPromptTitle(MarkupOutput markupOutput, PromptObject po) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPromptTitle", new Object[]{po, markupOutput});
      WebPrompt webPrompt = po.getWebPrompt();
      // The title always goes through getEncodedTitle, so it is sanitized or encoded before
      // output.
      markupOutput.append(getEncodedTitle(webPrompt));
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPromptTitle");
   }   
   
   public void renderPromptNumber(MarkupOutput markupOutput, PromptObject po) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPromptNumber", new Object[]{po, markupOutput});
      WebPrompt webPrompt = po.getWebPrompt();
      // The PIN is written as a decimal number after the fixed "Prompt " label; a PIN of 3 gives
      // "Prompt 3: ".
      int promptNumber = webPrompt.getPIN();
      markupOutput.append("Prompt ");
      markupOutput.append(String.valueOf(promptNumber));
      markupOutput.append(": ");
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPromptNumber");
   }   

   public void renderPromptObjects(MarkupOutput markupOutput, PromptObject po) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPromptObjects", new Object[]{po, markupOutput});
      Enumeration answerElementsEnum = null;
      WebDisplayUnit answerDisplayUnit = null;
      WebPrompt webPrompt = po.getWebPrompt();
      // The bean context comes from _pb and is used to build the expression object for expression
      // prompts.
      BeanContext bc = _pb.getBeanContext();
      if (webPrompt instanceof WebExpressionPrompt) {
         WebExpression webExpression = ((WebExpressionPrompt) webPrompt).getAnswer();
         // An expression with no child under its root node counts as unanswered.
         if (webExpression.getRootNode().getChildCount() > 0) {
            ExpressionPlainTextTransform expressionTransform = new ExpressionPlainTextTransform();
            Messages messages = this.getPromptsBean().getBeanContext().getMessages();
            if (messages != null)
               expressionTransform.setMessages(messages);
            // The separator goes between the parts of the expression text; with useBreakSeparator
            // off, the parts are joined with nothing.
            if (this._useBreakSeparator)
               expressionTransform.setBreakSeparator("<BR />");
            else
               expressionTransform.setBreakSeparator("");
            
            // Transform type 2 and text encoding are set, together with the messages and separator
            // above, before transform runs.
            expressionTransform.setTransformType(2);
            expressionTransform.setEncodeText(true);
            // The answer is wrapped in an expression object so the expression transform can write
            // it straight into markupOutput.
            ExpressionObject mpo = WebBeanFactory.getInstance().newExpressionObject(webExpression, bc);
            expressionTransform.transform(mpo, markupOutput);
         } else {
            renderPromptNotAnsweredText(markupOutput);
         }
      } else {
         if (webPrompt instanceof WebElementsPrompt) {
            String originName = "";
            answerElementsEnum = ((WebElementsPrompt)webPrompt).getAnswer().elements();
            // A missing origin leaves originName empty, which skips both the selection label and
            // the "origin = " prefix.
            if (((WebElementsPrompt)webPrompt).getOrigin() != null){
               originName = ((WebElementsPrompt)webPrompt).getOrigin().getDisplayName();
            }

            if (originName.length() > 0) {
               if (_showYourSelectionText)
                  renderYourSelectionText(markupOutput);
               markupOutput.appendHtml(originName);
               
               markupOutput.append(" = ");
               
            }
            // Elements are joined by the descriptor 1064 text padded with non-breaking spaces;
            // answers A and B give "A&nbsp;X&nbsp;B", where X is that text, and no separator
            // follows the last element.
            if (answerElementsEnum != null) {
               while (answerElementsEnum.hasMoreElements()) {
                  answerDisplayUnit = (WebDisplayUnit) answerElementsEnum.nextElement();
                  if (answerDisplayUnit != null) {
                     markupOutput.appendHtml(answerDisplayUnit.getDisplayName());                     
                     if (answerElementsEnum.hasMoreElements()) {
                        markupOutput.append("&nbsp;" + getDescriptor(1064) + "&nbsp;");
                     }
                  }
               }
            }
            // When the answer had no elements, answerDisplayUnit is still null, so the
            // not-answered text is written after any origin prefix already output.
            if (answerElementsEnum == null || answerDisplayUnit == null)
               renderPromptNotAnsweredText(markupOutput);
         } else {
            if (webPrompt instanceof WebObjectsPrompt) {
               WebObjectsPrompt webObjectsPrompt = (WebObjectsPrompt) webPrompt;
               answerElementsEnum = webObjectsPrompt.getAnswer().elements();
               if (answerElementsEnum != null) {   
                  // The selection label is written only when at least one answer element exists
                  // and showYourSelectionText is set.
                  if (answerElementsEnum.hasMoreElements() && _showYourSelectionText)
                     renderYourSelectionText(markupOutput);
                  while (answerElementsEnum.hasMoreElements()) {
                     answerDisplayUnit = (WebDisplayUnit) answerElementsEnum.nextElement();
                     if (answerDisplayUnit != null) {
                        markupOutput.appendHtml(answerDisplayUnit.getDisplayName());
                        // Object names are separated by ", ", so A, B and C give "A, B, C".
                        if (answerElementsEnum.hasMoreElements())
                           markupOutput.append(", ");
                     }
                  }
               }
               if (answerElementsEnum == null || answerDisplayUnit == null)
                  renderPromptNotAnsweredText(markupOutput);
            } else {
               if (webPrompt instanceof WebConstantPrompt) {
                  WebConstantPrompt constantPrompt = (WebConstantPrompt) webPrompt;
                  String answer = "";
                  // data type 14: time prompt
                  if (constantPrompt.getDataType() == 14) {
                     // For that data type, the answer is read as a time and written as its text
                     // instead of through getAnswer.
                     answer = ((WebTimePrompt)constantPrompt).getAnswerAsTime().getText();
                  } else
                     answer = constantPrompt.getAnswer();
                  
                  // A null answer and an empty answer both give the not-answered text; only a
                  // non-empty answer gets the label and the value appended as HTML.
                  if (answer != null) {
                     if (answer.length() > 0) {
                        if (_showYourSelectionText)
                           renderYourSelectionText(markupOutput);
                        markupOutput.appendHtml(answer);
                     } else {
                        renderPromptNotAnsweredText(markupOutput);
                     }
                  } else {
                     renderPromptNotAnsweredText(markupOutput);
                  }
               } else {               
                  // Any other prompt type gets this fixed English text.
                  markupOutput.append("Prompt not supported");
               }
            }
         }
      }      
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPromptObjects");
   }

   public void initializeCss() {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "initializeCss");
      super.initializeCss();
      // Each fragment has a space on both sides so it can be placed inside an open tag; with the
      // prefix ps, the first one becomes CLASS="pssummaryTable".
      this._cssSummaryTable = " CLASS=\"" + this._cssPrefix
            + "summaryTable" + "\" ";
      this._cssPromtNumber = " CLASS=\"" + this._cssPrefix
            + "promtNumber" + "\" ";
      this._cssPromtTitle = " CLASS=\"" + this._cssPrefix
            + "promtTitle" + "\" ";
      this._cssPromtRequired = " CLASS=\"" + this._cssPrefix
            + "promtRequired" + "\" ";
      this._cssPromtAnswer = " CLASS=\"" + this._cssPrefix
            + "promtAnswer" + "\" ";
      this._cssPromtSelection = " CLASS=\"" + this._cssPrefix
            + "promtSelection" + "\" ";
      this._cssPromtNotAnswered = " CLASS=\"" + this._cssPrefix
            + "promtNotAnswered" + "\" ";
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "initializeCss");
   }

   

   /**
    * Renders a string with the most plain form of identifying a prompt with no
    * answer
    * 
    * @param markupOutput
    */
   public void renderPromptNotAnsweredText(MarkupOutput markupOutput) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderPromptNotAnsweredText", new Object[]{markupOutput});
      // Writes only the descriptor 1068 text, with no CSS class or markup around it.
      markupOutput.append(getDescriptor(1068));      
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderPromptNotAnsweredText");
   }

   
   /**
    * Renders the "Your selection:" label that separates the prompt title or
    * origin from the answer, followed by a non-breaking space.
    * @param markupOutput
    */
   public void renderYourSelectionText(MarkupOutput markupOutput) {
      if(logger.isLoggable(Level.FINE))
    	  logger.entering(CLASS_NAME, "renderYourSelectionText", new Object[]{markupOutput});
      markupOutput.append(getDescriptor(1069));
      markupOutput.append("&nbsp;");
      if(logger.isLoggable(Level.FINE))
    	  logger.exiting(CLASS_NAME, "renderYourSelectionText");
   }

   public boolean canTransform(Transformable tb) {
      // Result set beans qualify because initializeTransform reads their prompts bean; anything
      // else is refused.
      if (!(tb instanceof ResultSetBean) && !(tb instanceof PromptsBean)) {
         return false;
      }

      return true;
   }
   
   /**
    * Renders the report's prompt details, if there is a report bean.
    */
   public void renderPromptDetails(MarkupOutput markupOut) {
      // Without a report bean there are no details to show, and nothing is written.
      if (_rb == null) {
         return;
      }

      try {
         String details = _rb.getReportData().getPromptDetails();
         
         // Null or empty details write nothing.
         if (StringUtils.isNotEmpty(details)) {
            
            String escapeDetails = "";
            // When the allowHTMLOnPromptDesc preference is "1", the details keep sanitized HTML;
            // otherwise all markup is encoded. In either case, newlines then become <br>.
            if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1")) {
               escapeDetails = HtmlSanitizer.sanitize(details);
            } else {
               escapeDetails = HTMLHelper.encode(details);    
            }

            markupOut.append(escapeDetails.replace("\n", "<br>"));
         }
      } catch (IllegalArgumentException e) {
         // Each of the three failures is logged at WARNING with its message, and nothing is
         // appended because the append comes last.
         logger.logp(Level.WARNING, CLASS_NAME, "renderPromptDetails", "Error getting prompt details: " + e.getMessage());
      } catch (IllegalStateException e) {
    	  logger.logp(Level.WARNING, CLASS_NAME, "renderPromptDetails", "Error getting prompt details: " + e.getMessage());
      } catch (WebBeanException e) {
         logger.logp(Level.WARNING, CLASS_NAME, "renderPromptDetails", "Error getting prompt details: " + e.getMessage());
      }
   }
   
  private String getEncodedTitle(WebPrompt prompt) {
      
      String encodedTitle = "";
      // This is the same preference test as in renderPromptDetails, so titles and details follow
      // one rule.
      if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1")) {
          encodedTitle = HtmlSanitizer.sanitize(prompt.getTitle());
      } else {
          encodedTitle = HTMLHelper.encode(prompt.getTitle());
      }     
      return encodedTitle;
  }

   /**
    * Whether to use backend's filter details when possible.
    * @return boolean
    */
   public boolean useBackendDetails() {
      // True only when the parameter is set and a report bean was supplied; with _rb null, the
      // parameter is ignored.
      return isTrue(this.useBackendDetails) && _rb != null;
   }

}
