/*
 * Handles requests aimed at an attribute bean and turns event arguments into bean settings.
 * processRequest looks up the event for the request keys, sends event 1001 to handleBrowse and
 * passes every other case to the base handler. Any WebObjectsException is wrapped in a
 * WebException. handleBrowse first lets the base handler process the keys, then copies each
 * non-empty argument onto the bean. Filter arguments are applied in two steps: populateFilter
 * restores or merges the saved filter, then populateFilterExpression grafts a parsed expression
 * onto that result.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.StringTokenizer;

public class AttributeEventHandler extends ObjectEventHandlerImpl implements
		EnumAttributeBeanEvents {

	public AttributeEventHandler() {
		super();
		setHandlerType(4107);

	}

	@Override
	public boolean processRequest(RequestKeys keys) throws WebException {
		try {

			// Init

			AttributeBeanImpl bean = (AttributeBeanImpl) getWebComponent();
			// Stays null when keys is null, so the request then falls through to the base handler.
			WebEvent ev = null;

			// Get event

			if (keys != null) {
				ev = getWebEvent(keys);
			}

			// Process

			if (ev != null) {
				switch (ev.getID()) {
				case 1001: {
					return handleBrowse(keys, bean, ev);
				}

				}
			}

			// Reached for any event other than 1001 and when no event is found.
			return super.processRequest(keys);

		} catch (WebObjectsException we) {
			throw new WebException(we);
		}
	}

	private boolean handleBrowse(RequestKeys keys, AttributeBeanImpl bean,
			WebEvent ev) throws WebException, WebObjectsException {

		// Init

		String tmp = null;
		// Read before base processing and argument parsing, so when argument 1003 is present the
		// flags written back are the ones from before this event's arguments were applied.
		int flags = bean.getFlags();

		// Process

		if (!super.processRequest(keys)) {
			return false;
		}

		tmp = ev.getArgumentValue(1002);
		if (StringUtils.isNotEmpty(tmp)) {
			// A non-numeric value makes parseInt throw NumberFormatException, which processRequest
			// does not catch.
			bean.setObjectType(Integer.parseInt(tmp));
		}

		tmp = ev.getArgumentValue(4107001);
		if (StringUtils.isNotEmpty(tmp)) {
			bean._blockBegin = Integer.parseInt(tmp);
		}

		tmp = ev.getArgumentValue(4107002);
		if (StringUtils.isNotEmpty(tmp)) {
			bean._blockCount = Integer.parseInt(tmp);
		}

		tmp = ev.getArgumentValue(4107003);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setDimensionID(tmp);
		}

		// Must run before populateFilterExpression, which appends to whatever filter this step
		// leaves on the bean.
		populateFilter(bean, ev);
		
		populateFilterExpression(bean, ev);

		tmp = ev.getArgumentValue(1003);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setFlags(flags);
			bean.setElementSourceFlags(Integer.parseInt(tmp));
		}

		tmp = ev.getArgumentValue(4107017);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setUseBrowseForm(Integer.parseInt(tmp) == 1);
		}

		tmp = ev.getArgumentValue(4107005);
		if (StringUtils.isNotEmpty(tmp)) {
			// A lone asterisk leaves the current search pattern unchanged.
			if (!"*".equals(tmp)) {
				bean.setSearchPattern(tmp);
			}
		}

		tmp = ev.getArgumentValue(4107009);
		if (StringUtils.isNotEmpty(tmp)) {
			// True for "true" in any letter case or for "1"; any other non-empty value, such as
			// "yes", sets false.
			if (Boolean.valueOf(tmp).booleanValue() || "1".equals(tmp)) {
				bean.setSearchMatchCase(true);
			} else {
				bean.setSearchMatchCase(false);
			}
		}

		tmp = ev.getArgumentValue(4107006);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.getBrowsePath().restoreState(tmp);
		}

		tmp = ev.getArgumentValue(4107007);
		if (StringUtils.isNotEmpty(tmp)) {
			// Only switches form collection on; a false value leaves the current setting.
			if (Boolean.valueOf(tmp).booleanValue() || "1".equals(tmp)) {
				bean.setCollectForms(true);
			}
		}
		tmp = ev.getArgumentValue(4107008);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setDataSources(tmp);
		}

		tmp = ev.getArgumentValue(4107011);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setMessageID(tmp);
		}

		tmp = ev.getArgumentValue(4107012);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setDataSetID(tmp);
		}

		tmp = ev.getArgumentValue(4107014);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setControlKey(tmp);
		}

		tmp = ev.getArgumentValue(4107012);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setDataSetID(tmp);
		}

		tmp = ev.getArgumentValue(4107016);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setTemplateNodeKey(tmp);
		}

		tmp = ev.getArgumentValue(4107013);
		if (StringUtils.isNotEmpty(tmp)) {
			// IDs are separated by semicolons; StringTokenizer skips empty tokens, so "A;;B" gives
			// two tokens and the array sized by countTokens is filled exactly.
			StringTokenizer st = new StringTokenizer(tmp, ";");
			WebAttributeForm[] forms = new WebAttributeForm[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				String formId = st.nextToken();
				forms[i++] = (WebAttributeForm) this.getObjectSource()
						.getObject(formId, 21);
			}
			bean.setSearchForms(forms);
		}

		tmp = ev.getArgumentValue(4107018);
		if (StringUtils.isNotEmpty(tmp)) {
			StringTokenizer st = new StringTokenizer(tmp, ";");
			WebAttributeForm[] forms = new WebAttributeForm[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				String formIdAndDataType = st.nextToken();
				// Each token is id or id:dataType; for "A:5;B" form A gets data type "5" and B the
				// default "0".
				String[] formIdAndDataTypeArray = formIdAndDataType.split(":");
				String formId = formIdAndDataTypeArray[0];
				String dataType = formIdAndDataTypeArray.length > 1 ? formIdAndDataTypeArray[1]
						: "0";
				WebAttributeForm form = (WebAttributeForm) this
						.getObjectSource().getObject(formId,
								21);
				form.setDataType(dataType);
				forms[i++] = form;
			}
			bean.setSearchForms(forms);
			// Only this argument turns client forms on; the plain form list in argument 4107013
			// leaves the flag as is.
			bean.setUseClientForms(true);
		}

		tmp = ev.getArgumentValue(4107015);
		if (StringUtils.isNotEmpty(tmp)) {
			bean.setRawInput(tmp);
		}

		return true;
	}
	
	private void populateFilterExpression(AttributeBeanImpl bean, WebEvent ev) throws WebObjectsException{
		String expressionString = ev.getArgumentValue(4107019);
		 if (StringUtils.isNotEmpty(expressionString)) { 
		      // The expression is parsed into a scratch filter first; its root is then imported
		      // into the bean filter's expression and appended under that expression's root.
		      WebFilter filterToImport = this.getObjectSource().getNewFilter(); 
		      WebExpressionParser wep = new WebExpressionParser(this.getObjectsFactory(),
		               WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expressionString, filterToImport); 
		          wep.parse(); 
		          WebExpression targetExpression = bean.getFilter().getExpression();    
		          WebNode importedNode = targetExpression.importNode(filterToImport.getExpression().getRootNode());
		          targetExpression.getRootNode().appendChild(importedNode); 
		          targetExpression.getExpressionHelper().consolidateTree();
		  } 
	}

	private void populateFilter(AttributeBeanImpl bean, WebEvent ev)
			throws WebObjectsException {
		// Both set merges them; saved state alone is restored; builder expression alone is loaded
		// from short XML; neither leaves the filter untouched.
		String filterState = ev.getArgumentValue(4107004);
		String filterBuilderExpressionState = ev
				.getArgumentValue(4107010);

		if (StringUtils.isNotEmpty(filterState)) {

			if (StringUtils.isEmpty(filterBuilderExpressionState)) {
				bean.getFilter().restoreState(filterState);
			} else {
				combineFilters(bean, filterState, filterBuilderExpressionState);
			}
		} else if (StringUtils.isNotEmpty(filterBuilderExpressionState)) {
			bean.getFilter().populateFromShortXML(
					filterBuilderExpressionState);
		}
	}

	private void combineFilters(AttributeBeanImpl bean, String filterState,
			String filterBuilderExpressionState) throws WebObjectsException {

		// Uses two scratch filters, so the bean filter changes only once, when the merged XML is
		// restored at the end. The builder expression becomes a child of the saved filter's root.
		WebObjectSource source = getObjectSource();

		WebFilter filterFrom = source.getNewFilter();
		filterFrom.restoreState(filterState);
		WebExpression targetExpression = filterFrom.getExpression();

		WebFilter filterTo = source.getNewFilter();
		filterTo
				.populateFromShortXML(filterBuilderExpressionState);
		WebNode importedNode = targetExpression.importNode(filterTo.getExpression()
				.getRootNode());
		targetExpression.getRootNode().appendChild(importedNode);
		targetExpression.getExpressionHelper().consolidateTree();

		String finalFilter = filterFrom.getXML();
		bean.getFilter().restoreState(finalFilter);
	}

}
