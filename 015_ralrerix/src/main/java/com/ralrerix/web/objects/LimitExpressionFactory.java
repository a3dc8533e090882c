package com.ralrerix.web.objects;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds summary limit expressions from a view instance or working set, as selected by bit flags
 * in opts.
 */
class LimitExpressionFactory
{
	static final String METRICS_UNIT_ID = "metrics";
	static final String METRICS_GROUP_ID = "metrics";

	static final String ENABLED_METRIC_GROUP_ID  = "0";
	static final String DISABLED_METRIC_GROUP_ID = "1";

	/**
	 * Get the <b>View Filter</b> expression of a view instance. With the view
	 * option set, this combines the viewfilters defined on the metrics of the
	 * instance's template; otherwise it builds the report limit expressions.
	 * 
	 * @param viewInstance
	 *            view instance
	 * @param opts
	 *            viewfilter limit summary options
	 * @return the viewfilter expression of the view instance
	 */
	/*package*/ static WebExpressionImpl newSummary(
			WebViewInstanceImpl viewInstance, int opts) throws WebObjectsException
	{
		WebExpressionImpl ret = new WebExpressionImpl(
				viewInstance.getWebObjectsFactory());

		// Bit 0x200 selects the view-filter path, which ignores the prompt and
		// pre/post-aggregation bits.
		if ((opts & 0x200) != 0)
			buildViewLimit(ret, viewInstance, opts);
		else
		{
			// build in the prompts, we don't include prompt on metric side
			WebPromptInstancesImpl prompts =
				((WebWorkingSetImpl) viewInstance.getWorkingSet())
				.getLimitPromptInstances();

			if (prompts != null)
				ret.setPromptInstances(prompts);

			// next build in the preaggr attr/metric qual
			if ((opts & 1) != 0)
				buildReportLimit(ret, viewInstance, opts & ~2);

			// finally, build in the postaggr qual
			if ((opts & 2) != 0)
				buildReportLimit(ret, viewInstance, opts & ~1);
		}

		return ret;
	}

	/**
	 * This method provides total viewfilter definition for a view instance The
	 * filter is combined from viewfilters defined on the template metrics and
	 * the disabled metrics. There is no postaggr flavor for this one.
	 */
	private static void buildViewLimit(WebExpressionImpl ret,
			WebViewInstanceImpl viewInstance, int opts)
	throws WebObjectsException
	{
		WebNodeImpl root = (WebNodeImpl) ret.getRootNode();

		WebTemplateMetrics metricTemplates = 
			viewInstance.getTemplate().getTemplateMetrics();
		
		// orders the metrics by metric ID
		Comparator compatator = 
			new Comparator()
			{	
				// Objects with a missing metric or metric ID compare equal to everything, so the
				// TreeSet can drop them or other metrics as duplicates.
				public int compare(Object a, Object b) {
					WebTemplateMetric tm1 = (WebTemplateMetric)a;
					WebTemplateMetric tm2 = (WebTemplateMetric)b;
					
					 if(tm1 == null || tm1.getMetric() == null || tm1.getMetric().getID() == null || tm2 == null || tm2.getMetric() == null || tm2.getMetric().getID() == null)
						 return 0; 
					
					String key1 = tm1.getMetric().getID();
					String key2 = tm2.getMetric().getID();
					
					return key1.compareTo(key2);
				}                        
				                                                         
			};         

		// A TreeSet drops entries whose metric ID matches one already added, so a disabled metric
		// that is also on the template is added once, and the template copy wins.
		TreeSet tm = new TreeSet(compatator);
				
		int size = metricTemplates.size();
		for(int i = 0; i < size; i++){
			tm.add(metricTemplates.get(i));
		}
				
		Iterator it = viewInstance.getTemplateImpl().getDisabledMetrics();
		
		while (it.hasNext())
		{
			tm.add(it.next());
		}
		
		// Limits are appended in metric ID order, which keeps the output independent of template
		// order.
		for(Iterator tmit = tm.iterator(); tmit.hasNext();){
			
			WebTemplateMetric metricTemplate = (WebTemplateMetric)tmit.next();
			addMetricLimit(ret, root, metricTemplate);
		}		
	}

	/**
	 * add the viewfilter of a single template metric, if it has one
	 */
	private static void addMetricLimit(WebExpressionImpl ret, 
							WebNodeImpl root, WebTemplateMetric metricTemplate)
	{
		// first, export the metric viewfilter node into the ret, which is
		// keyed off of the base metric ID.
		if (metricTemplate.hasUnitLimit()){
			
			WebNodeImpl metricFilter = (WebNodeImpl)
				ret.importNode(metricTemplate.getUnitLimit().getRootNode());

			// Every metric limit, including one from a disabled metric, is tagged with the enabled
			// metric group ID and limit type 2.
			metricFilter.setLimitInfo(ENABLED_METRIC_GROUP_ID,  metricTemplate.getMetric().getID(),
					2);

			root.appendChild(metricFilter);
		}		
	}

	// help method, to accumulate the list of viewfilters by their group IDs
	private static void buildReportLimit(WebExpressionImpl ret,
			WebViewInstanceImpl viewInstance, int opts)
	throws WebObjectsException
	{
		// Maps a limit group ID to the list of objects whose limits belong to that group, in the
		// order they were added.
		HashMap map = new HashMap();

		WebWorkingSetImpl workingSet = (WebWorkingSetImpl)
		viewInstance.getWorkingSet();
		
		// disabled objects first
		List disabledObjects = workingSet.getDisabledObjects();
		int size = disabledObjects.size();

		for (int i = 0; i < size; i++)
			addLimitExprToList(workingSet, map, 
					(WebObjectInfo)disabledObjects.get(i), opts);

		// then the obect in template
		WebFolder folder = workingSet.getWorkingSetObjects();

		for (int i = 0; i < folder.size(); i++)
			addLimitExprToList(workingSet, map, folder.get(i), opts);

		WebNodeImpl root = (WebNodeImpl) ret.getRootNode();

		// loop through the list of expressions, and put them in the group
		// underneath an AND.
		Iterator itr = map.entrySet().iterator();
		// HashMap iteration order is not defined, so the order of groups under the root can vary
		// between runs.
		while (itr.hasNext())
		{
			Map.Entry entry = (Map.Entry) itr.next();
			List limitList = (List) entry.getValue();
			WebNodeImpl exprRoot = null;

			// single exprs and metric groups are inserted into the
			// plain, first level
			if (limitList.size() > 1 && !isMetricGroup(entry.getKey()))
			{
				exprRoot = (WebNodeImpl)
				ret.createOperatorNode(14, 
						20, root);
				// The wrapper's limit type is taken from the first list entry; the filtering in
				// addLimitExprToList keeps every entry in one pass on the same side.
				exprRoot.setLimitType(((WebObjectInfoImpl)limitList.get(0))
						.getWorkingSetInfo().isPreAggLimitExpr() ? 
								1 : 2);
			}
			else
				exprRoot = root;

			for (int i = 0; i < limitList.size(); i++)
			{
				WebObjectInfoImpl obj = (WebObjectInfoImpl) limitList.get(i);
				WebWorkingSetInfo info = obj.getWorkingSetInfo();
				WebNodeImpl limitRoot = (WebNodeImpl)
				ret.importNode(info.getLimitExpression().getRootNode());
				limitRoot.setLimitInfo(info.getLimitGroupID(), obj.getID(),
						info.isPreAggLimitExpr() ? 
								1 : 2);
				exprRoot.appendChild(limitRoot);
			}
		}

		// the metrics limit is added as a single expression for the
		// postaggr pass.
		if (workingSet.getMetricsLimit() != null && opts == 2)
		{
			WebNode metricsNode = workingSet.getMetricsLimit().getRootNode();
			// we don't add in the metrics expr if it is empty.
			if (metricsNode.getChildCount() > 0)
			{
				WebNodeImpl metricsRoot = (WebNodeImpl)
				ret.importNode(metricsNode);

				metricsRoot.setLimitInfo(LimitExpressionFactory.METRICS_GROUP_ID,
						LimitExpressionFactory.METRICS_UNIT_ID,
						2);

				root.appendChild(metricsRoot);
			}
		}
	}

	/**
	 * help method to see whether the group key is for metric group, since
	 * metric groups have keys equal to one of the follows.
	 */
	private static boolean isMetricGroup(Object key)
	{
		// A null key is never a metric group.
		return key != null &&
			(key.equals(ENABLED_METRIC_GROUP_ID) ||
					key.equals(DISABLED_METRIC_GROUP_ID));
	}

	// help method, to accumulate the list of viewfilters by their group IDs
	private static void addLimitExprToList(WebWorkingSetImpl workingSet, 
			HashMap map, WebObjectInfo obj, int opts)
	{
		WebWorkingSetInfo info = ((WebObjectInfoImpl)obj).getWorkingSetInfo(workingSet);
		
		// Keeps only limits that match the pass: pre-aggregation when the low two bits equal 1,
		// post-aggregation otherwise.
		if (info.isPreAggLimitExpr() != 
			((opts & 3) == 1))
			return;
		
		// 0x200 keeps only view limits, 0x400 drops them, and 0x100 keeps only objects on the
		// template.
		if(((opts & 0x200) != 0) && 	!info.isViewLimit()) 
		    return; 
		
		if(((opts & 0x400) != 0) && info.isViewLimit()) 
		    return; 
		
		if(((opts & 0x100) != 0) && !workingSet.isOnTemplate(obj))
			return;
		
		WebExpression expr = info.getLimitExpression();
		// we don't want to attach empty expressions
		if (expr == null || expr.getRootNode().getChildCount() <= 0)
			return;


		// filter out the dimMFilter (a top group filter)
		if(expr.getRootNode().getChild(0).getNodeType() == 14)
			return;
		
		List limitList = null;

		if (map.containsKey(info.getLimitGroupID()))
			limitList = (List) map.get(info.getLimitGroupID());
		else
		{
			limitList = new LinkedList();
			map.put(info.getLimitGroupID(), limitList);
		}

		limitList.add(obj);
	}

	/**
	 * Working-set form of newSummary, without the view-filter path or prompts.
	 */
	static WebExpressionImpl newSummary(WebWorkingSetImpl workingSet, int opts) 
		throws WebObjectsException
	{
		WebExpressionImpl ret = new WebExpressionImpl(workingSet
				.getFactory());

		if ((opts & 1) != 0)
			buildReportLimit(ret, workingSet, opts & ~2);
		
		if ((opts & 2) != 0)
			buildReportLimit(ret, workingSet, opts & ~1);
		
		return ret;
	}

	/**
	 * Same grouping as the view instance version, but reading the working set directly.
	 */
	private static void buildReportLimit(WebExpressionImpl ret,
			WebWorkingSetImpl workingSet, int opts)
	throws WebObjectsException
	{
		HashMap map = new HashMap();
		
		// disabled objects first
		List disabledObjects = workingSet.getDisabledObjects();
		int size = disabledObjects.size();

		for (int i = 0; i < size; i++)
			addLimitExprToList(workingSet, map, 
					(WebObjectInfo)disabledObjects.get(i), opts);

		// then the obect in template
		WebFolder folder = workingSet.getWorkingSetObjects();

		for (int i = 0; i < folder.size(); i++)
			addLimitExprToList(workingSet, map, folder.get(i), opts);

		WebNodeImpl root = (WebNodeImpl) ret.getRootNode();

		// loop through the list of expressions, and put them in the group
		// underneath an AND.
		Iterator itr = map.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry entry = (Map.Entry) itr.next();
			List limitList = (List) entry.getValue();
			WebNodeImpl exprRoot = null;

			// single exprs and metric groups are inserted into the
			// plain, first level
			if (limitList.size() > 1 && !isMetricGroup(entry.getKey()))
			{
				exprRoot = (WebNodeImpl)
				ret.createOperatorNode(14, 
						20, root);
				exprRoot.setLimitType(((WebObjectInfoImpl)limitList.get(0))
						.getWorkingSetInfo().isPreAggLimitExpr() ? 
								1 : 2);
			}
			else
				exprRoot = root;

			for (int i = 0; i < limitList.size(); i++)
			{
				WebObjectInfoImpl obj = (WebObjectInfoImpl) limitList.get(i);
				WebWorkingSetInfo info = obj.getWorkingSetInfo();
				WebNodeImpl limitRoot = (WebNodeImpl)
				ret.importNode(info.getLimitExpression().getRootNode());
				limitRoot.setLimitInfo(info.getLimitGroupID(), obj.getID(),
						info.isPreAggLimitExpr() ? 
								1 : 2);
				exprRoot.appendChild(limitRoot);
			}
		}

		// the metrics limit is added as a single expression for the
		// postaggr pass.
		if (workingSet.getMetricsLimit() != null && opts == 2)
		{
			WebNode metricsNode = workingSet.getMetricsLimit().getRootNode();
			// we don't add in the metrics expr if it is empty.
			if (metricsNode.getChildCount() > 0)
			{
				WebNodeImpl metricsRoot = (WebNodeImpl)
				ret.importNode(metricsNode);

				metricsRoot.setLimitInfo(LimitExpressionFactory.METRICS_GROUP_ID,
						LimitExpressionFactory.METRICS_UNIT_ID,
						2);

				root.appendChild(metricsRoot);
			}
		}
	}
}
