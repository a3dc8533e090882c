package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import java.util.Locale;

/**
 * Transform used to view and edit logical qualification expressions.
 */
public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform
{

	
	protected String _formName = "feForm";
	protected String _cssOperator;
	protected String _cssBranchOperatorEditable;
	protected String _cssOperatorNonEditable;
	protected String _cssBranchOperatorNonEditable;
	private boolean _isCalendarButtonShown;
	protected WebEvent _multiEvent;
	protected WebEvent _applyEvent;
	private String _andDescriptor;
	private String _orDescriptor;
	private String _andNotDescriptor;
	private String _orNotDescriptor;
	protected ExpressionBean _expressionBean;

	protected FormalParameterImpl _hideIDFormsParam;
	protected FormalParameterImpl _formsCollectionParam;
	protected FormalParameterImpl _submitButtonNameParam;
	private StringBuilder initScripts = new StringBuilder();

	

	/**
	 * Renders the attribute form listbox.
	 * 
	 * @param output
	 * @param node
	 * @param formNode
	 * @param event
	 * @param hasPromptEditor
	 */
	protected void renderAQQualifyAttrForms(MarkupOutput output, WebNode node, WebFormShortcutNode formNode,
			WebEvent event, boolean hasPromptEditor)
	{
		String sFormsTextbox = event.getArgumentName(262144029);
		// The bean name is appended to the id so that several expression beans on one page get
		// distinct ids. The name attribute stays the bare argument name, so the submitted field
		// maps to the event argument.
		String sFormsTextboxID = sFormsTextbox + "_" + getExpressionBean().getName();
		String sFormDataTypeTextboxID = event.getArgumentName(262144030) + "_"
				+ getExpressionBean().getName();

		Tag sel = getTagsFactory().newSelectTag();
		String sSelectedFormID = formNode.getFormInfo().getID();
		sel.setId(sFormsTextboxID);
		sel.setAttribute("name", sFormsTextbox);
		if (isDHTML)
		{
			String onchangeJS = "showOrHideCalendarButton('" + sFormsTextboxID + "','calendar_button'); "
					+ "updateOperatorsListBasedOnUnitDatatype('" + sFormsTextboxID + "', '" + sFormDataTypeTextboxID
					+ "', 0" + getAQExtraOptions() + ");";
			if (hasPromptEditor)
			{
				WebEvent rcpEvent = getRemovePromptEvent();
				onchangeJS += "removeConstantPrompt('constantPromptContainer', 'constantPromptReplace', '"
						+ event.getArgumentName(262144014) + "', '" + _formName + "', '"
						+ rcpEvent.getID() + "');";
			}
			sel.setAttribute("onchange", onchangeJS);
		}

		// The forms-collection parameter must hold an Integer. Any other type fails the cast here.
		int formsMode = ((Integer) _formsCollectionParam.getValue()).intValue();

		WebAttributeForms aForms = null;
		WebAttributeForm aForm = null;

		String sUseName = "";
		String sId = "";

		boolean isSelected = false;
		String sDataType = "";

		// Without attribute info, the select is still rendered, but with no options.
		if (formNode.getAttributeInfo() != null)
		{
			aForms = getForms(formNode.getAttributeInfo(), formsMode);
			if (aForms != null)
			{
				boolean isHideIDFormsEnabled = fixHideIDForms(aForms);
				for (int formCnt = 0; formCnt < aForms.size(); formCnt++)
				{
					aForm = aForms.get(formCnt);
					if (!shallRenderForm(aForm))
						continue;//don't render unsupported forms
					
					sId = aForm.getID();
					sUseName = aForm.getUseName();

					// Falls back to the display name when a form has no use name, so every option
					// gets a label.
					if (StringUtils.isEmpty(sUseName))
					{
						sUseName = aForm.getDisplayName();
					}

					isSelected = sSelectedFormID.equals(sId);

					// when ID forms are hidden, render an ID form only if it is
					// the selected one.
					if (isHideIDFormsEnabled && aForm.isIDForm() && !isSelected)
					{
						continue;
					}

					// Each option carries its form's base data type as a DATATYPE attribute next
					// to the formatted value.
					sDataType = "DATATYPE=\"" + aForm.getBaseAttributeFormDataType() + "\"";

					String formDisplayValue = ExpressionHelper.formatAttributeFormValueForSingleAttr(sId,
							aForm.getBaseAttributeFormDataType(), sUseName);

					HTMLHelper.generateOPTION(sel.getContent(), 0, formDisplayValue, sUseName,
							isSelected, sDataType);

				}
			}
		}

		sel.render(output);
	}


	/**
	 * Returns the extra arguments for the client-side operator call; empty means none. It is
	 * pasted directly after the literal "0", so a non-empty value must begin with a comma, e.g. ",
	 * true" gives "..., 0, true);".
	 */
	String getAQExtraOptions()
	{
		return "";
	}

	String getMQExtraOptions()
	{
		return "";
	}

	/**
	 * Renders the attribute form operators listbox.
	 * 
	 * @param out
	 * @param operatorType
	 * @param disabled
	 * @param event
	 */
	protected void renderAQQualifyFunctions(MarkupOutput out, int operatorType, boolean disabled, WebEvent event)
	{
		renderAQQualifyFunctions(out, operatorType, disabled, event, false);
	}

	/**
	 * Renders the attribute form operators listbox.
	 * 
	 * @param out
	 * @param operatorType
	 * @param disabled
	 * @param event
	 * @param quote
	 */
	protected void renderAQQualifyFunctions(MarkupOutput out, int operatorType, boolean disabled, WebEvent event,
			boolean quote)
	{
		String attrTextbox = event.getArgumentName(262144029) + "_"
				+ getExpressionBean().getName();
		String functionTextbox = event.getArgumentName(262144030);
		String functionTextboxID = functionTextbox + "_" + getExpressionBean().getName();

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(functionTextboxID);
		sel.setAttribute("name", functionTextbox);
		
		String initOpsScript = null;
		if (isDhtml())
		{
			initOpsScript = "filterEditorBoneId='"+ getBoneId() + "';"
					+"updateOperatorsListBasedOnUnitDatatypeAndPrompts('" + attrTextbox
					+ "', '" // unit select textbox
					+ functionTextboxID + "', " // operator select textbox
					+ "0, " + // no filter by unit
					(quote ? "true" : "false" + getAQExtraOptions()) + ");";
		}

		if (isDhtml())
		{
			StringBuffer javaScriptEvents = new StringBuffer("javascript:");
			if (!disabled)
			{
				javaScriptEvents.append("updateOperator('");
				javaScriptEvents.append(functionTextboxID);
				javaScriptEvents.append("'); ");
			}
			javaScriptEvents.append("onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);");
			if (!disabled)
			{
				javaScriptEvents.append(" hideValueTextbox('");
				javaScriptEvents.append(functionTextboxID);
				javaScriptEvents.append("', '");
				javaScriptEvents.append(event.getArgumentName(262144014));
				GGCalendar calendar = getCalendar();
				if (calendar != null)
				{
					javaScriptEvents.append("', '");
					javaScriptEvents.append(calendar.getCalendarButtonName());
				}
				javaScriptEvents.append("');");
			}
			sel.setAttribute("onchange", javaScriptEvents.toString());
		}

		// Write Operators
		renderAQOperatorOptions(sel.getContent(), operatorType, disabled);

		sel.render(out);

		// The init script is not written with the select. It is appended to initScripts, and it is
		// only non-null in DHTML mode, so each listbox rendered there adds one call.
		if(StringUtils.isNotEmpty(initOpsScript)) initScripts.append(initOpsScript);
		
	}

	private boolean isBetween(int operatorType)
	{
		return operatorType == 17 || operatorType == 44;
	}

	protected void renderAQQualifyConstantTextbox(MarkupOutput out, int operatorType, String sValue, WebEvent event)
	{
		renderAQQualifyConstantTextbox(out, operatorType, sValue, event, false);
	}

	protected void renderAQQualifyConstantTextbox(MarkupOutput out, int operatorType, String sValue, WebEvent event,
			boolean disabled)
	{
		String valueTextbox = event.getArgumentName(262144014);
		// The prefix changes both the name and the id, so a disabled box is not submitted under
		// the value argument's name.
		if (disabled)
			valueTextbox = "disabled_" + valueTextbox;

		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
		markupOutput.appendHtml(sValue);
		InputTag inputtextbox = HTMLHelper.newInputText(valueTextbox, markupOutput.getCopyAsString(), "16", "",
				newNamespaceEncoder());
		inputtextbox.setId(valueTextbox);
		// visibility:hidden keeps the textbox's layout space, unlike display:none, so the row does
		// not shift when the client shows it again.
		if (isDHTML && (operatorType == 55 || operatorType == 54))
		{
			inputtextbox.setStyle("visibility: hidden;");
		}

		if (isDHTML)
		{
			inputtextbox.setAttribute("onkeydown", "javascript:checkFormSubmission(event, this, '"
					+ getStringValue(_submitButtonNameParam) + "');");
		}

		inputtextbox.render(out);

		// Write Calendar
		if (isDHTML)
		{
			GGCalendar calendar = getCalendar();
			if (calendar != null)
			{
				// The calendar is bound to the unprefixed value argument name, even when the
				// textbox was renamed as disabled.
				calendar.showCalendar(out, event.getArgumentName(262144014));
				// Only ever set to true here.
				_isCalendarButtonShown = true;
			}
		}

		if (supportsPromptEditor())
		{
			// The between flag and the hide flag are computed separately; the between operator
			// types are also among the hidden ones.
			renderPromptButton(out, 1, "constantPromptButton", isBetween(operatorType), shallHideConstantPrompt(operatorType));
		}
	}

	/**
	 * @param operatorType
	 * @return whether the constant prompt button is hidden for this operator type
	 */
	private boolean shallHideConstantPrompt(int operatorType)
	{
		return operatorType == 54 ||
			operatorType == 55 ||
			operatorType == 22 ||
			operatorType == 57 ||
			operatorType == 17 ||
			operatorType == 44;
	}
	
	protected void renderAQQualifyUnit(MarkupOutput out, WebNode parentFilterNode, WebEvent event)
	{
		String attrID = null;
		String attrFormID = null;

		WebNode lastChildNode = parentFilterNode.getLastChild();
		// Only a node of type 1 is read as a form shortcut. Any other last child leaves both IDs
		// null, so no option is preselected. The parent must have a last child.
		if (lastChildNode.getNodeType() == 1)
		{
			WebFormShortcutNode attrFormNode = (WebFormShortcutNode) lastChildNode;
			WebObjectInfo attrInfo = attrFormNode.getAttributeInfo();
			if (attrInfo != null)
			{
				attrID = attrInfo.getID();
			}
			WebObjectInfo attrFormInfo = attrFormNode.getFormInfo();
			if (attrFormInfo != null)
			{
				attrFormID = attrFormInfo.getID();
			}
		}

		renderAQQualifyUnitComparison(out, attrID, attrFormID, event);
	}

	protected void renderAQQualifyUnitComparison(MarkupOutput out, String selectedAttrID, String selectedFormID,
			WebEvent event)
	{
		String sArgname = event.getArgumentName(262144031);

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(sArgname);
		sel.setAttribute("name", sArgname);

		Tag optionTag = null;

		WebWorkingSet wset = getWorkingSet();
		WebFolder attrMetricPanel = getAvailableObjectsFolder();

		WebAttributeForms attrForms = null;
		WebObjectInfo obj = null;

		String sObjectID = "";
		String attrId = "";
		String attrName = "";

		String sUseName = "";
		String attrFormID = "";

		boolean hideIDForms = true;

		// Only objects of type 12 are cast to WebAttribute and produce options; all others are
		// skipped.
		for (int i = 0; i < attrMetricPanel.size(); i++)
		{
			obj = attrMetricPanel.get(i);

			if (obj.getType() == 12)
			{
				attrId = obj.getID();
				MarkupOutput objOut = WebBeanFactory.getInstance().newMarkupOutput();
				objOut.appendHtml(getObjectAlias(obj));
				attrName = objOut.getCopyAsString();
				attrForms = null;
				// Derived attributes, or any attribute when there is no working set, take their
				// forms from getForms in mode 2. Otherwise the working set supplies them.
				if (wset == null || wset.isDerivedAttribute((WebAttribute) obj))
				{
					attrForms = getForms((WebAttribute) obj, 2);
				}
				else
				{
					attrForms = wset.getForms(obj);
				}
				if (attrForms != null)
				{
					// This is an identity check against Boolean.TRUE, so only that instance
					// enables hiding ID forms.
					hideIDForms = _hideIDFormsParam.getValue() == Boolean.TRUE;
					boolean foundForm = false;

					for (int iForm = 0; iForm < attrForms.size(); iForm++)
					{
						foundForm = false;
						WebAttributeForm currentForm = attrForms.get(iForm);
						attrFormID = currentForm.getID();
						if (!hideIDForms || !currentForm.isIDForm())
						{
							sUseName = currentForm.getUseName();

							// An option is preselected only when both selected IDs are non-null
							// and match this attribute and form.
							if (selectedAttrID != null && selectedFormID != null && attrId.equals(selectedAttrID)
									&& attrFormID.equals(selectedFormID))
							{
								foundForm = true;
							}

							sObjectID = ExpressionHelper.formatAttributeFormValue(attrId, attrFormID,
									currentForm.getBaseAttributeFormDataType(), attrName, sUseName);

							String formDisplay = ExpressionHelper.formatAttributeFormDisplay(attrName, sUseName);
							optionTag = generateOptionTag(formDisplay, sObjectID, foundForm);

							sel.addChild(optionTag);
						}
					}
				}
			}
		}
		sel.render(out);
	}

	protected void renderOperatorEditMode(MarkupOutput out, WebOperatorNode text, WebNode subexples, WebNode subexp2)
	{
		// The operator type is taken from the original nodes, before the child-key substitution
		// below.
		int nSelectedIndex = getOperatorType(text, subexp2);
		
		int nSubexpID = subexples.getKey();
		int nSubexp2ID = subexp2.getKey();
		WebNode child = null;

		// For an operator node with function 21, the key of its first child is sent instead of the
		// node's own key. The same applies to the second subexpression.
		if (subexples.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexples;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexples.getFirstChild();
				nSubexpID = child.getKey();
			}
		}

		if (subexp2.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp2;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp2.getFirstChild();
				nSubexp2ID = child.getKey();
			}
		}

		WebEvent event = getEventTargetExpressionBean().getWebEvent(262144025);
		String eventStr = event.getArgumentName(262144010);

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(eventStr);
		sel.setAttribute("name", eventStr);

		MarkupOutput sb = sel.getContent();
		// The option values 1 to 4 are compared against nSelectedIndex to choose the selected
		// entry.
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(1), _andDescriptor,
				(nSelectedIndex == 1), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(2), _orDescriptor,
				(nSelectedIndex == 2), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(3), _andNotDescriptor,
				(nSelectedIndex == 3), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(4), _orNotDescriptor,
				(nSelectedIndex == 4), "");

		sel.render(out);

		String subexpID1Arg = event.getArgumentName(262144008);
		String subexpID2Arg = event.getArgumentName(262144009);

		renderAcceptButton(out, event, new String[] { subexpID1Arg, String.valueOf(nSubexpID), subexpID2Arg,
				String.valueOf(nSubexp2ID) }, false);
		out.append("&nbsp;");
		renderCancelButton(out);
		out.append("&nbsp;");
	}

	protected void renderOperatorViewMode(MarkupOutput out, WebOperatorNode text, WebNode subexp1, WebNode subexp2, boolean disabled)
	{
		int nID = ((WebNode) text).getKey();

		String szText = getOperatorName(getOperatorType(text, subexp2));
		int nSubexpID = subexp1.getKey();
		int nSubExp2ID = subexp2.getKey();

		boolean canUngroup = false;
		boolean canGroup = false;

		if (!disabled)
		{
			// Group and ungroup availability are checked with the original subexpression keys,
			// because the function-21 substitution happens after this.
			canUngroup = _expressionBean.getExpression().getExpressionHelper().canUngroup(nSubexpID, nSubExp2ID);
			canGroup = _expressionBean.getExpression().getExpressionHelper().canGroup(nSubexpID, nSubExp2ID);
		}

		// canEditOperator ignores its arguments here; subclasses may decide per node.
		boolean canEdit = canEditOperator(subexp1, subexp2);

		WebNode child = null;
		if (subexp1.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp1;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp1.getFirstChild();
				nSubexpID = child.getKey();
			}
		}

		if (subexp2.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp2;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp2.getFirstChild();
				nSubExp2ID = child.getKey();
			}
		}

		if (isEditable() && isDHTML)
		{
			Tag tag = getTagsFactory().newSpanTag();

			if (canEdit)
			{
				tag.setCssClass(_cssBranchOperatorEditable);
				
				if (isContextMenusEnabled())
				{
					tag.setAttribute("onclick", "displayContextMenu(this, event);");
					getContextMenu("operators").attachTo(tag);
				}
			}
			else
			{
				tag.setCssClass(_cssBranchOperatorNonEditable);
			}

			// Locale.ENGLISH keeps the upper-casing independent of the default locale; a Turkish
			// default, for example, would change the letter i.
			tag.addTextChild(szText.toUpperCase(Locale.ENGLISH));
			tag.render(out);

		}
		else
		{
			Tag tag = getTagsFactory().newSpanTag();
			if (isEditable() )
			{
				tag.setCssClass(_cssOperator);
			}
			else
			{
				tag.setCssClass(_cssOperatorNonEditable);
			}

			tag.addTextChild(szText.toUpperCase(Locale.ENGLISH), true);
			tag.render(out);

			out.append("&nbsp;");

			if (isEditable() && canEdit)
			{
				WebEvent cwe = getEditEvent();
				String operandsArg = cwe.getArgumentName(262144001);
				String subexpArg = cwe.getArgumentName(262144029);
				String args = generateMultiEventArgumentString(cwe, new String[] { operandsArg, String.valueOf(nID),
						subexpArg, String.valueOf(nSubexpID + ":" + nSubExp2ID) }, false);

				String multiEventStr = _multiEvent.getArgumentName(1024001);

				String imgIconWhite = "mstrIcon-ls mstrIconEdit";
				InputTag buttonTag = HTMLHelper.newInputImage(multiEventStr, _imgBlank, "1", "1",
						getDescriptor(1088), newNamespaceEncoder());
				buttonTag.setAttribute("id", "editButton");
				buttonTag.setAttribute("align", "absmiddle");
				buttonTag.setValue(args);
				buttonTag.setCssClass(imgIconWhite);
				buttonTag.render(out);
			}
		}

		if (canUngroup && isEditable() )
		{
			WebEvent swe = getEventTargetExpressionBean().getWebEvent(262144013);
			out.append("&nbsp;");
			String imgIcon = "mstrIcon-ls mstrIconShiftLeft";
			String sImgName = "shiftLeftButton";
			//use a image input for a11y
			
			InputTag imgInput = HTMLHelper.newInputImage(sImgName, _imgBlank, "1", "1", getDescriptor(5896),
					newNamespaceEncoder());
			imgInput.setAttribute("id", sImgName);
			imgInput.setAttribute("align", "absmiddle");
			imgInput.setCssClass(imgIcon);
			
			// There are two delivery paths. With the update manager in DHTML mode, the ungroup
			// event is sent from onclick. Otherwise the image input submits a multi-event through
			// its name and value.
			if ((isDHTML) && isUpdateManagerEnabled())				
			{
				StringBuffer emethod = new StringBuffer();
				emethod.append(getBeginJavaScriptCall());

				// The UngroupEvent
				String path = getEventTargetExpressionBean().getPath();

				// This path passes the argument IDs as numeric strings, while the submit path uses
				// the event's argument names.
				generateUpdateManagerEventJSString(emethod, path, swe, new String[] {
						String.valueOf(262144008), String.valueOf(nSubexpID),
						String.valueOf(262144009), String.valueOf(nSubExp2ID) }, true);

				// With auto-synchronize on, the apply event follows the ungroup event and carries
				// 1 or 0 from getAutoApply.
				if (isAutoSynchronizeEnabled())
				{
					String value = getAutoApply() ? "1" : "0";
					generateUpdateManagerEventJSString(emethod, getEventTargetExpressionBean().getPath(),
							getApplyEvent(), new String[] { String.valueOf(262144034),
									value }, false);
				}

				imgInput.setAttribute("onclick", emethod.toString());
			}
			else
			{
				imgInput.setAttribute("name", _multiEvent.getArgumentName(1024001));

				String args = null;
				if (isAutoSynchronizeEnabled())
				{
					String value = "0";
					if (getAutoApply())
					{
						value = "1";
					}

					String[] subargs = { swe.getArgumentName(262144008), String.valueOf(nSubexpID),
							swe.getArgumentName(262144009), String.valueOf(nSubExp2ID) };

					String[] subargs2 = { _applyEvent.getArgumentName(262144034), value };

					// Both events are bundled into one value, ungroup first, so a single submit
					// performs both.
					args = generateMultiEventArgumentString(new WebEvent[] { swe, getApplyEvent() }, new String[][] {
							subargs, subargs2 }, true);
				}
				else
				{
					String param1 = swe.getArgumentName(262144008);
					String param2 = swe.getArgumentName(262144009);
					String[] subargs = new String[] { param1, String.valueOf(nSubexpID), param2,
							String.valueOf(nSubExp2ID) };
					args = generateMultiEventArgumentString(swe, subargs, true);
				}
				imgInput.setValue(args);
			}
			imgInput.render(out);
			
			out.append("\n");
		}

		if (canGroup && isEditable())
		{
			WebEvent gwe = getEventTargetExpressionBean().getWebEvent(262144014);
			out.append("&nbsp;");
			String imgIcon = "mstrIcon-ls mstrIconShiftRight";
			String sImgName = "shiftRightButton";
			//use a image input for a11y
			
			InputTag imgInput = HTMLHelper.newInputImage(sImgName, _imgBlank, "1", "1", getDescriptor(5895),
					newNamespaceEncoder());
			imgInput.setCssClass(imgIcon);
			imgInput.setAttribute("id", sImgName);
			imgInput.setAttribute("align", "absmiddle");
			
				if ((isDHTML)  && isUpdateManagerEnabled())				
				{
					StringBuffer emethod = new StringBuffer();
					emethod.append(getBeginJavaScriptCall());

					// The GroupEvent
					String path = getEventTargetExpressionBean().getPath();

					// Mirrors the ungroup path above, using the group event.
					generateUpdateManagerEventJSString(emethod, path, gwe, new String[] {
							String.valueOf(262144008), String.valueOf(nSubexpID),
							String.valueOf(262144009), String.valueOf(nSubExp2ID) }, true);

					if (isAutoSynchronizeEnabled())
					{
						String value = getAutoApply() ? "1" : "0";
						generateUpdateManagerEventJSString(emethod, getEventTargetExpressionBean().getPath(),
								getApplyEvent(), new String[] { String.valueOf(262144034),
										value }, false);
					}

					imgInput.setAttribute("onclick", emethod.toString());
				}
				else
				{
					imgInput.setAttribute("align", "absmiddle");
					
					String args = null;
					if (isAutoSynchronizeEnabled())
					{
						String value = "0";
						if (getAutoApply())
						{
							value = "1";
						}

						String[] subargs = { gwe.getArgumentName(262144008), String.valueOf(nSubexpID),
								gwe.getArgumentName(262144009), String.valueOf(nSubExp2ID) };

						String[] subargs2 = { _applyEvent.getArgumentName(262144034), value };

						args = generateMultiEventArgumentString(new WebEvent[] {gwe, getApplyEvent()}, new String[][] {
								subargs, subargs2 }, true);
					}
					else
					{
						String param1 = gwe.getArgumentName(262144008);
						String param2 = gwe.getArgumentName(262144009);
						String[] subargs = new String[] { param1, String.valueOf(nSubexpID), param2,
								String.valueOf(nSubExp2ID) };
						args = generateMultiEventArgumentString(gwe, subargs, true);
					}

					imgInput.setAttribute("name", _multiEvent.getArgumentName(1024001));
					imgInput.setValue(args);
				}
			
			imgInput.render(out);
			out.append("\n");
		}
	}

	protected boolean canEditOperator(WebNode subexp1, WebNode subexp2)
	{
		// Operators are editable only when the bean's edit mode is 1.
		return _expressionBean.getExpressionEditMode() == 1;

	}

	protected void renderSubExpressionViewMode(MarkupOutput out, WebExpression expression, WebNode node, int mode,
			boolean canEdit)
	{
		// A null node renders nothing, not even the remove button.
		if (node == null)
		{
			return;
		}
		boolean editable = isEditableFilterExpr(node, canEdit);
		renderRemoveSubexpressionButton(out, node, editable);

		MarkupOutput curOut = out;
		Tag cellTag = null;

		// In stacked mode the body goes into a full-width, top-aligned cell. The remove button is
		// written to out first, so it stays outside that cell.
		if (isStackedSubexpEnabled())
		{
			cellTag = getTagsFactory().newCellTag();
			cellTag.setAttribute("width", "100%");
			cellTag.setAttribute("valign", "TOP");
			curOut = cellTag.getContent();
		}

		renderSubexpressionBodyViewMode(curOut, expression, node, mode, canEdit, editable);

		// Up and down buttons are rendered only when canEdit is false.
		if (!canEdit)
		{
			renderUpAndDownButtons(curOut, node, editable);
		}

		if (isStackedSubexpEnabled() && cellTag != null)
		{
			// The cell is written to out only after its content is complete.
			cellTag.render(out);
		}

	}

	/**
	 * @param node
	 * @param editable
	 * @param out
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws UnmodifiableException
	 * @deprecated the arguments are out of order; use renderUpAndDownButtons(MarkupOutput, WebNode, boolean)
	 */
	@Deprecated
	protected void renderUpAndDownButtons(WebNode node, boolean editable, MarkupOutput out)
	throws UnmodifiableException, IllegalArgumentException, IllegalStateException
	{
		renderUpAndDownButtons(out, node, editable);
	}
	
	protected void renderUpAndDownButtons(MarkupOutput out, WebNode node, boolean editable)
	throws UnmodifiableException, IllegalArgumentException, IllegalStateException
	{
		// Each button is checked on its own, so a node may get either one, both or neither.
		if (editable && canMoveUp(node))
		{
			renderUpButton(out, node);
		}

		if (editable && canMoveDown(node))
		{
			renderDownButton(out, node);
		}
	}

}
