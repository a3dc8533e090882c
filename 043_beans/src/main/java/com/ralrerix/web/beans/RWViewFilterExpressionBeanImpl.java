/*
 * Filter expression bean for the view filter of one grid/graph unit in a document. Its expression
 * is read from the unit's view filter, and other unit types are rejected. validateOperands walks
 * the expression tree and checks that every attribute, form or metric it qualifies is present in
 * the unit's dataset: in its working set or, for metrics, among the user metrics.
 * chooseDefaultForm picks attribute forms from that same working set.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetrics;

class RWViewFilterExpressionBeanImpl extends RWViewExpressionBeanBase
{
	private static final String CLASSNAME = "com.ralrerix.web.beans.RWViewFilterExpressionBeanImpl";
	
	static final String BEAN_NAME="rwvfb";
	
	RWViewFilterExpressionBeanImpl(WebSessionInfo session, RWBean parent, String key)
	{
		super(session, parent, key);
		// The bean name is the prefix followed by the unit key. For example, key "K1" gives
		// "rwvfbK1".
		setName(BEAN_NAME+key);
	}
	
	public int getExpressionBeanType()
	{
		return 6;
	}
	
	WebExpression getOriginalExpression()
		throws WebObjectsException, WebBeanException
	{
 		RWDefinition def = getRWBean().getRWInstance().getDefinition();
 		RWUnitDef unit = def.findUnit(getUnitKey());
 		if (unit.getType()==52)
 	        return ((RWGridGraphDef)unit).getViewFilter().getExpression();
 		// not supported
 		throw new UnsupportedOperationException("View filters only supported for grid/graph in RW documents.");
 			
	}
	
	void initElementSource(WebAttribute attr, WebElementSource src) throws UnsupportedOperationException
	{
		// The dataset is null for a non grid/graph unit or after a failed lookup. In that case a
		// warning is logged and the source is handed on unchanged.
		RWDataSet dataset = getDataset();
		try
		{
			if (dataset != null)
				src.changeType(3, getRWBean().getRWInstance().getMessageID(), dataset.getSourceObject().getID());
			else
			{
				//ignore this error, output a warning here only
				Log.logger.logp(Level.WARNING, CLASSNAME, "initElementSource", "cannot get dataset for " +
						"expression bean.");
			}
		}
		catch (WebBeanException e)
		{
			//exception should not happen, consume it
			Log.logger.logp(Level.WARNING, CLASSNAME, "initElementSource", "(" + e.getErrorCode() + ") Error changing element source type: " + e.getMessage());
		}
		super.initElementSource(attr, src);
	}

	/**
	 * A null node means the check starts at the expression's root. No dataset gives false, while
	 * any exception gives true, so an error during the walk does not mark the filter invalid.
	 */
	public boolean validateOperands(WebNode node) 
	{ 
		try
		{
			if (node == null)
			{
				node = getExpression().getRootNode();
			}
	
			RWDataSet dataset = getDataset();
			if (dataset == null)
				return false;
	
			return processNodes(node, dataset);
		}
		catch(Exception e)
		{
			return true;
		}
	}
	
	/**
	 * Only nodes of type 4 are checked. Expression type 14 combines all its children with AND, and
	 * once one child fails, the && skips checking the rest. Any other type-4 node is checked as a
	 * single operator node. Every other node type passes.
	 */
	private boolean processNodes(WebNode node, RWDataSet dataset)
	{		
		if(node.getNodeType() == 4)
		{
			if (node.getExpressionType() == 14)
			{   
				boolean retVal = true;
				for(int i=0; i<node.getChildCount(); ++i)
				{
					WebNode child = node.getChild(i);
					retVal = retVal && processNodes(child, dataset);
				}
				
				return retVal;
			}
			else
			{	
				return isOpNodeValid(node, dataset);
				
			}		
		}
		return true;
	}
	
	private boolean isOpNodeValid(WebNode opNode, RWDataSet dataset)
	{
		if(opNode.getNodeType() != 4)
		{
			return true;
		}
		
		// An operator node of type 4 with no operands is invalid.
		if (opNode.getChildCount() == 0)
			return false;
			
		switch(opNode.getExpressionType())
		{
		// For expression types 2, 5 and 10, only the first child is checked. A form shortcut needs
		// both its attribute and its form in the dataset, while an attribute shortcut needs only
		// its target. Any other kind of child falls through to true.
		case 2:
		case 5:
		case 10:
			WebNode child = opNode.getFirstChild();
			if(child.getNodeType() == 1)
			{
				WebAttribute att = ((WebFormShortcutNode) child).getAttributeInfo();
				return validateSingleObject(dataset, att) && validateForm(dataset, att, ((WebFormShortcutNode) child).getFormInfo());
			}
			else if (child.getNodeType() == 5)
			{
				// Attribute qualification.
				WebShortcutNode shortCutNode = (WebShortcutNode)child;
				return validateSingleObject(dataset, shortCutNode.getTarget());
			}
			break;
		// For expression types 9 and 12, every child is checked the same way, and the first
		// failing child returns false.
		case 9:
		case 12:
			for(int i=0; i<opNode.getChildCount(); ++i)
			{
				child = opNode.getChild(i);
				if(child.getNodeType() == 1)
				{
					WebAttribute att = ((WebFormShortcutNode) child).getAttributeInfo();
					if ( !validateSingleObject(dataset, att) ||
						 !validateForm(dataset, att, ((WebFormShortcutNode) child).getFormInfo()) )
					{
						return false;
					}
				}
				else if (child.getNodeType() == 5)
				{
					// Attribute qualification.
					WebShortcutNode shortCutNode = (WebShortcutNode)child;
					if ( !validateSingleObject(dataset, shortCutNode.getTarget()) )
					{
						return false;
					}					
				}
			}
			break;
		// Expression types not listed here are accepted without any check.
		default:
			return true;		
		}
		return true;
	}
	
	private boolean validateForm(RWDataSet dataset, WebObjectInfo att, WebObjectInfo form)
	{	
		// Valid only if the dataset's working set lists this form among the forms of this
		// attribute.
		WebAttributeForms forms = dataset.getWorkingSet().getForms(att);
		return forms.contains((WebAttributeForm)form);
	}
	
	private boolean validateSingleObject(RWDataSet dataset, WebObjectInfo wObjInfo)
	{
		//Check if filter attribute is in the workingSet (indicate in Grid/graph).
		try
		{
			// An object in the working set passes at once. A type-4 object outside it still passes
			// if its ID matches one of the dataset's user metrics. Everything else fails, except
			// that an objects failure during the check counts as a pass.
			if(dataset.getWorkingSet().getWorkingSetObjects().contains((WebObjectInfo) wObjInfo) == true)
			{
				return true;
			}
			else if(wObjInfo.getType() == 4)
			{  
				/*
				 * If the filter is a metric, but not in the grid,
				 * check whether it is a user defined metric.
				 */
				RWUserMetrics usrMetrics = dataset.getUserMetrics();
				
				for (int i =0; i<usrMetrics.size(); i++)
				{
					if (wObjInfo.getID().equals(usrMetrics.get(i).getID()))
						return true;
				}				
			}
		}
		catch(WebObjectsException e)
		{
			return true;
		}
		return false;		
	}
	
	public WebAttributeForm chooseDefaultForm(WebAttribute attr)
		throws WebException, IndexOutOfBoundsException, WebBeanException, WebObjectsException
	{
    	// Assumes the unit has a dataset. A first browse form in the working set wins. Otherwise
    	// the first of all the attribute's forms is used, and if there are none, the WebException
    	// is logged as severe and thrown.
    	WebWorkingSet wset = getDataset().getWorkingSet();
    	WebAttributeForms attFormsInBrowseCatgories = wset.getBrowseFormsInWorkingSet(attr);
    	if(attFormsInBrowseCatgories.size() >= 1)
    		return attFormsInBrowseCatgories.get(0);
    	WebAttributeForms attForms = wset.getAllForms(attr);    	
		if (attForms.size() < 1)
		{
			WebException e = new WebException("Cannot find first form of attribute.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "chooseDefaultForm", "EXCEPTION", e);
			throw e;
		}
		WebAttributeForm attForm = attForms.get(0);
		
		return attForm;
	}
}
