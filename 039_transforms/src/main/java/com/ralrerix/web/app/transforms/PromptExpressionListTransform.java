/*
 * Renders expression prompts as a plain select list rather than a cart. The constructor marks
 * selectSize and multiSelect usable. initializeFormalParameters gives selectSize a "10" default
 * and registers multiSelect with a false default. initializeCss switches the global CSS class.
 * renderAvailable wraps the parent's available-item output in a select whose size and multiple
 * flag come from those parameters, adding change handlers in DHTML mode, and displayOption writes
 * each item as an option that carries its datatype. The renderParent methods call the parent's
 * versions directly, bypassing this class's overrides.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Transform to replace expession prompts with single and multi select lists.
 */
public class PromptExpressionListTransform extends PromptExpressionNonCartTransform
{
        /**
         * Class name used in this class's log calls.
         */
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionListTransform";

        /**
         * Indicates whether multi-select lists should be used.
         */
        public FormalParameter multiSelect;

        public PromptExpressionListTransform() {
                setAnnotation(selectSize, FormalParameterAnnotation.USABLE);
                setAnnotation(multiSelect, FormalParameterAnnotation.USABLE);
        }

        public void initializeFormalParameters()
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "initializeFormalParameters");

                super.initializeFormalParameters();

                // Only an unset size gets the "10" default; a configured size is kept.
                if (selectSize != null && selectSize.getValue() == null) {
                        selectSize.setValue("10");
                }

                // Registered after the parent's parameters, with Boolean.FALSE as its default
                // value.
                multiSelect = addFormalParameter("multiSelect", 4, Boolean.FALSE, "The number of elements that the list boxes display.");

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "initializeFormalParameters");
        }

        /**
         * Adjust _globalCss to prmExpressionList to use list specific css rules.
         */
        public void initializeCss()
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "initializeCss");

                super.initializeCss();
                // Set after super.initializeCss, so this class name replaces whatever the parent
                // assigned.
                _globalCss = "prmExpressionList";

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "initializeCss");
        }

        public void renderPromptContent(MarkupOutput target)
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "renderPromptContent", target);

                super.renderPromptContent(target);

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "renderPromptContent");
        }

        public void renderParentContent(MarkupOutput target)
        {
                // Calls the parent's renderPromptContent without this class's entry/exit logging.
                super.renderPromptContent(target);
        }


        /**
         * This funtion renders the list of available attributes/elements.
         */
        public void renderAvailable(MarkupOutput target)
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "renderAvailable", target);

                // selectSize is read as an Integer and multiSelect as a Boolean; when multiSelect
                // is true the list gets multiple="1".
                int sz = ((Integer) selectSize.getValue()).intValue();
                Tag lstAvail = this.getTagsFactory().newTag("select");
                lstAvail.setAttribute("size", String.valueOf(sz));
                if (((Boolean)multiSelect.getValue()).booleanValue()) {
                        lstAvail.setAttribute("multiple", "1");
                }
                lstAvail.setId(_availableArgument);
                // In DHTML mode the onchange runs two calls. With _availableArgument "a" and
                // _operatorArg "o" it reads javascript:updateOperatorsListBasedOnUnitDatatype('a',
                // 'o', 0);showOrHideCalendarButton('a', '<calendar button name>');.
                if (isDhtmlMode) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("javascript:");
                        sb.append("updateOperatorsListBasedOnUnitDatatype('");
                        sb.append(_availableArgument);
                        sb.append("', '");
                        sb.append(_operatorArg);
                        sb.append("', 0);");
                        sb.append("showOrHideCalendarButton('");
                        sb.append(_availableArgument);
                        sb.append("', '");
                        sb.append(this.getArgumentName(8236));
                        sb.append("');");
                        lstAvail.setAttribute("onchange", sb.toString());
                }

                // The parent's output is written into the select's content, so its items become
                // the select's children; the select is written to target only afterwards.
                super.renderAvailable(lstAvail.getContent());

                lstAvail.render(target);

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "renderAvailable");
        }

        public void renderParentAvailable(MarkupOutput target)
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "renderParentAvailable", target);

                // Gives callers the parent's available output without the surrounding select.
                super.renderAvailable(target);

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "renderParentAvailable");
        }

        /**
         * This helper function displays option items in an html select.
         */
        protected void  displayOption(MarkupOutput target, String fullPath, String modelID, String labelText, boolean selected, String datatype)
        {
                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.entering(CLASS_NAME, "displayOption", new Object[] {target, fullPath, labelText, (selected ? Boolean.TRUE : Boolean.FALSE), datatype});

                // labelText, modelID and the selected flag go to HTMLHelper.generateOPTION, and
                // the datatype is wrapped as attribute text, so datatype "7" becomes datatype="7".
                HTMLHelper.generateOPTION(target, 1, labelText, modelID, selected, "datatype=\"" + datatype + "\"", false);

                if (Log.logger.isLoggable(Level.FINE))
                        Log.logger.exiting(CLASS_NAME, "displayOption");
        }
}
