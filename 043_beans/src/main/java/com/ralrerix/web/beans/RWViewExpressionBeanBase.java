/*
 * Base for expression beans tied to one unit of a document, identified by the unit key. It reaches
 * the document through the stored RWBean. It finds the unit's dataset, which only grid/graph units
 * carry, and points element sources at that dataset within the current message before the parent
 * class initialises them. Element selection is also turned off whenever the bean reports the
 * "check-design-mode" feature.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

abstract class RWViewExpressionBeanBase extends ExpressionBeanImpl implements RWViewExpressionBean
{
	private static final String CLASSNAME = "com.ralrerix.web.beans.RWViewExpressionBeanBase";
	private final RWBean rwb;
	private final String key;
	
	RWViewExpressionBeanBase(WebSessionInfo session, RWBean rwbean, String key)
	{
		super(session);
		rwb=rwbean;
		this.key=key;
	}
	
	void init()
	{
		super.init();
		// Runs after super.init() so that case-sensitive matching overrides whatever the parent
		// class set.
		matchCase=true;
	}
	
	
	// start RWViewExpressionBean implementation
	public ViewBean getViewBean()
		throws WebBeanException
	{
		return (ViewBean)rwb.getDefinitionWebBean(key);
	}
	
	public RWBean getRWBean()
	{
		return rwb;
	}
	public String getUnitKey()
	{
		return key;
	}
	public int getOutputFormat()
	{
		return rwb.getOutputFormat();
	}
	/**
	 * The source is switched to type 3, keyed by the instance's message ID and the dataset's
	 * source object ID, before the parent class initialises it. If there is no dataset, only a
	 * warning is logged and the source keeps its type.
	 */
	void initElementSource(WebAttribute attr, WebElementSource src) throws UnsupportedOperationException
	{
		RWDataSet dataset = getDataset();
		try
		{
			if (dataset != null)
				src.changeType(3, rwb.getRWInstance().getMessageID(), dataset.getSourceObject().getID());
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
	public RWDataSet getDataset()
	{
		try
		{
			// findUnit's result is not null-checked. A missing unit, like any other failure, ends
			// in the catch below and returns null.
			RWUnitDef unit = rwb.getRWInstance().getDefinition().findUnit(key);
			// only grid/graph units carry a dataset
			if(unit.getType()!=52)
				return null;
			RWGridGraphDef grf = (RWGridGraphDef) unit;
			return grf.getDataSet();
		}
		catch(Exception e)
		{
			return null;
		}
	}
	public boolean shallSelectElements(WebAttribute attr)
	{
		return super.shallSelectElements(attr)&&!rwb.isFeatureAvailable("check-design-mode");
	}
}
