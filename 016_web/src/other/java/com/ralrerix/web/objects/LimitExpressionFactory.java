/*
 * Builds a summary expression of limits by importing each object's limit expression under one root
 * node. For a view instance with bit 0x200 set, it uses the unit limits of the template metrics.
 * Otherwise, and for a bare working set, report limits are built in up to two passes: bit 1
 * selects pre-aggregation limits and bit 2 selects the others. Each pass runs the disabled objects
 * and then the working-set objects through addLimitExprToList, which filters them by the remaining
 * flag bits and groups them by limit group ID. buildReportLimit then attaches each group to the
 * root and wraps a non-metric group of several limits in an operator node.
 */
package com.ralrerix.web.objects;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class LimitExpressionFactory
{	
	static final String METRICS_UNIT_ID = "metrics";
	static final String METRICS_GROUP_ID = "metrics";
	static final String ENABLED_METRIC_GROUP_ID = "0";
	static final String DISABLED_METRIC_GROUP_ID = "1";
	
	/**
	 * Each pass clears the other pass's bit and keeps the rest: 0x103 runs buildReportLimit with
	 * 0x101 and then with 0x102.
	 */
	static WebExpressionImpl newSummary(final WebViewInstanceImpl viewInst, int buildReport) throws WebObjectsException {		
		WebExpressionImpl limits = new WebExpressionImpl(viewInst.getWebObjectsFactory());
						
		// In view mode, neither the limit prompt instances nor the report limits are added.
		if((buildReport & 0x200) != 0) {
			buildViewLimit(limits, viewInst, buildReport);
		}
		else {	
			WebPromptInstancesImpl limitPrompts = (WebPromptInstancesImpl) ((WebWorkingSetImpl)viewInst.getWorkingSet()).getLimitPromptInstances();
			if(limitPrompts != null) {
				limits.setPromptInstances(limitPrompts);
			}
			if((buildReport & 1) != 0) {
				buildReportLimit(limits, viewInst, buildReport & (~2));
			}			
			if((buildReport & 2) != 0) {
				buildReportLimit(limits, viewInst, buildReport & (~1));
			}		
		}
		
		return limits;
	}
	
	private static void buildViewLimit(WebExpressionImpl limits, WebViewInstanceImpl viewInst, int buildReport) throws WebObjectsException {
		WebNodeImpl root = (WebNodeImpl) limits.getRootNode();
		WebTemplate viewTemplate = viewInst.getTemplate();
		if(viewTemplate == null) {
			return;
		}
		WebTemplateMetrics templUnits = viewTemplate.getTemplateMetrics();
		// Orders and deduplicates by metric ID. Template metrics are added before disabled ones,
		// so a disabled metric with the same ID as a template metric is not added again, and
		// limits are appended in ID order.
		TreeSet allMetrics = new TreeSet(new Comparator(){
                public int compare(Object o1, Object o2){		                 	
	               WebTemplateMetric lhs = (WebTemplateMetric) o1;
	               WebTemplateMetric rhs = (WebTemplateMetric) o2;
                   if(lhs == null || lhs.getMetric() == null || lhs.getMetric().getID() == null // NOSONAR if not complex
                   		|| rhs == null || rhs.getMetric() == null || rhs.getMetric().getID() == null) {
                	   return 0;
                   }
                   return lhs.getMetric().getID().compareTo(rhs.getMetric().getID());
                }
            });
			
		int size = templUnits.size();		
		for(int i = 0; i < size; i++ ) {
			WebTemplateMetric metric = (WebTemplateMetric) templUnits.get(i);
			allMetrics.add(metric);
		}
		Iterator metrics = viewInst.getTemplateImpl().getDisabledMetrics();
		while(metrics.hasNext()) {
			allMetrics.add(metrics.next());			
		}
		metrics = allMetrics.iterator();	
		while(metrics.hasNext()) {
			WebTemplateMetric metric = (WebTemplateMetric) metrics.next();
			addMetricLimit(limits, root, metric);
		}						
	}
	
	private static void addMetricLimit(WebExpressionImpl limits, WebNodeImpl root, WebTemplateMetric metric) {
		// Only metrics with a unit limit contribute. Each is tagged with the enabled metric group,
		// its metric ID and type 2, the value buildReportLimit uses for limits that are not
		// pre-aggregation.
		if(metric.hasUnitLimit()) { 
			WebExpression viewLimit = metric.getUnitLimit();				
			WebNodeImpl limitNode = (WebNodeImpl) limits.importNode(viewLimit.getRootNode());
			limitNode.setLimitInfo(ENABLED_METRIC_GROUP_ID, metric.getMetric().getID(), 2);
			root.appendChild(limitNode);
		}	
	}
	
	/**
	 * Groups come from a HashMap, so their order under the root is not fixed. Within a group,
	 * disabled objects come before working-set objects.
	 */
	private static void buildReportLimit(WebExpressionImpl limits, WebViewInstanceImpl viewInst, int buildReport)
		throws WebObjectsException {
		
		HashMap groupedLimits = new HashMap();		
		WebWorkingSetImpl wsImpl = (WebWorkingSetImpl) viewInst.getWorkingSet();
		List disabledObjects = wsImpl.getDisabledObjects();
		int size = disabledObjects.size();
		for(int i = 0; i < size; i++ ) {
			WebObjectInfo objInfo = (WebObjectInfo) disabledObjects.get(i);				
			addLimitExprToList(wsImpl, groupedLimits, objInfo, buildReport);		
		}
		WebFolder rawObjects = wsImpl.getWorkingSetObjects();
		for(int i = 0; i < rawObjects.size(); i++ ) {
			WebObjectInfo objInfo = rawObjects.get(i);	
			addLimitExprToList(wsImpl, groupedLimits, objInfo, buildReport);		
		}			
		
		WebNodeImpl root = (WebNodeImpl) limits.getRootNode();
		
		Set entries = groupedLimits.entrySet();
		Iterator iter = entries.iterator();
		while(iter.hasNext()) {			
			Map.Entry entry = (Map.Entry) iter.next();                        
			LinkedList list = (LinkedList) entry.getValue();
			WebNodeImpl parentNode = null;
			// A group "G" with two limits gets an operator node under the root, and its limit type
			// follows the first member. Two limits in group "0" or "1" go straight onto the root,
			// as does any single limit.
			if(list.size() > 1 && !isMetricGroup(entry.getKey())) {
				parentNode = (WebNodeImpl) limits.createOperatorNode(14, 20, root);
				parentNode.setLimitType(((WebObjectInfoImpl) list.get(0)).getWorkingSetInfo().isPreAggLimitExpr()?1:2);
			}
			else {
				parentNode = root;
			}
			for(int i = 0; i < list.size(); i++ ) {
				WebObjectInfoImpl ref = (WebObjectInfoImpl) list.get(i);
				WebWorkingSetInfo wsInfo = ref.getWorkingSetInfo();		
				WebNodeImpl limitNode = (WebNodeImpl) limits.importNode(wsInfo.getLimitExpression().getRootNode());
				limitNode.setLimitInfo(wsInfo.getLimitGroupID(), ref.getID(), wsInfo.isPreAggLimitExpr()?1:2);
				parentNode.appendChild(limitNode);
			}	
		}	
		
		// The metrics limit is added only when the flags are exactly 2, so with 0x102 it is left
		// out of the second pass as well.
		if(wsImpl.getMetricsLimit() != null && buildReport == 0x02) {
			WebNode limitNode = wsImpl.getMetricsLimit().getRootNode();
			if(limitNode.getChildCount() > 0) {
				WebNodeImpl navNode = (WebNodeImpl) limits.importNode(limitNode);
				navNode.setLimitInfo(METRICS_GROUP_ID, METRICS_UNIT_ID, 2);
				root.appendChild(navNode);
			}
		}
	}
	
	private static boolean isMetricGroup(Object key) {
		return key != null && (key.equals(ENABLED_METRIC_GROUP_ID) || key.equals(DISABLED_METRIC_GROUP_ID));
	}
	
	/**
	 * Drops objects whose pre-aggregation flag does not match the pass: condition 1 keeps only
	 * pre-aggregation limits, while 2 or 0 keeps the others. Bit 0x200 keeps only view limits, bit
	 * 0x400 drops them, and bit 0x100 keeps only objects on the template.
	 */
	private static void addLimitExprToList(WebWorkingSetImpl wsImpl, HashMap limitGrps, WebObjectInfo webObjInfo, int condition) {
		WebWorkingSetInfo wsInfo = ((WebObjectInfoImpl)webObjInfo).getWorkingSetInfo(wsImpl);
		if(wsInfo.isPreAggLimitExpr() != ((condition & 0x03) == 1)) {
			return;
		}
		if((condition & 0x200) != 0 && !wsInfo.isViewLimit()) {
			return;
		}
		if((condition & 0x400) != 0 && wsInfo.isViewLimit()) {
			return;
		}
		if((condition & 0x100) != 0 && !wsImpl.isOnTemplate(webObjInfo)) {
			return;
		}
		
		WebExpression expr = wsInfo.getLimitExpression();					
		// An object with no limit expression, or whose root has no child nodes, adds nothing.
		if(expr == null || expr.getRootNode().getChildCount() <= 0) {
			return;
		}
		// not including report level metrics, and metric expression
		WebNodeImpl expr1 = null;
		// for those report level objects they already has the members.
		if(expr.getRootNode().getChild(0).getNodeType() == 14) {
			return;
		}
		
		LinkedList aList = null;
		// A group's list is created on first use, so objects with the same group ID accumulate in
		// the order they arrive.
		if(limitGrps.containsKey(wsInfo.getLimitGroupID())) {
			aList = (LinkedList) limitGrps.get(wsInfo.getLimitGroupID());
		}
		else {
			aList = new LinkedList();
			limitGrps.put(wsInfo.getLimitGroupID(), aList);
		}
		aList.add(webObjInfo);			
	}
	
	/**
	 * The working-set form of the report path: the same two passes, without the view branch or the
	 * limit prompt instances.
	 */
	static WebExpressionImpl newSummary(final WebWorkingSetImpl wsImpl, int buildReport) throws WebObjectsException {
		WebExpressionImpl limits = new WebExpressionImpl(wsImpl.getFactory());
		
		if((buildReport & 1) != 0) {
			buildReportLimit(limits, wsImpl, buildReport & (~2));
		}			
		if((buildReport & 2) != 0) {
			buildReportLimit(limits, wsImpl, buildReport & (~1));
		}
		
		return limits;
	}
	
	/**
	 * Same grouping and metrics-limit rules as the view-instance overload, but the objects are
	 * read directly from the given working set.
	 */
	private static void buildReportLimit(WebExpressionImpl limits, WebWorkingSetImpl wsImpl, int buildReport)
		throws WebObjectsException {
		
		HashMap groupedLimits = new HashMap();		
		List disabledObjects = wsImpl.getDisabledObjects();
		int size = disabledObjects.size();
		for(int i = 0; i < size; i++ ) {
			WebObjectInfo objInfo = (WebObjectInfo) disabledObjects.get(i);				
			addLimitExprToList(wsImpl, groupedLimits, objInfo, buildReport);		
		}
		WebFolder rawObjects = wsImpl.getWorkingSetObjects();
		for(int i = 0; i < rawObjects.size(); i++ ) {
			WebObjectInfo objInfo = rawObjects.get(i);	
			addLimitExprToList(wsImpl, groupedLimits, objInfo, buildReport);		
		}			
		
		WebNodeImpl root = (WebNodeImpl) limits.getRootNode();
		
		Set entries = groupedLimits.entrySet();
		Iterator iter = entries.iterator();
		while(iter.hasNext()) {			
			Map.Entry entry = (Map.Entry) iter.next();                        
			LinkedList list = (LinkedList) entry.getValue();
			WebNodeImpl parentNode = null;
			if(list.size() > 1 && !isMetricGroup(entry.getKey())) {
				parentNode = (WebNodeImpl) limits.createOperatorNode(14, 20, root);
				parentNode.setLimitType(((WebObjectInfoImpl) list.get(0)).getWorkingSetInfo().isPreAggLimitExpr()?1:2);
			}
			else {
				parentNode = root;
			}
			for(int i = 0; i < list.size(); i++ ) {
				WebObjectInfoImpl ref = (WebObjectInfoImpl) list.get(i);
				WebWorkingSetInfo wsInfo = ref.getWorkingSetInfo();		
				WebNodeImpl limitNode = (WebNodeImpl) limits.importNode(wsInfo.getLimitExpression().getRootNode());
				limitNode.setLimitInfo(wsInfo.getLimitGroupID(), ref.getID(), wsInfo.isPreAggLimitExpr()?1:2);
				parentNode.appendChild(limitNode);
			}	
		}	
		
		if(wsImpl.getMetricsLimit() != null && buildReport == 0x02) {
			WebNode limitNode = wsImpl.getMetricsLimit().getRootNode();
			if(limitNode.getChildCount() > 0) {
				WebNodeImpl navNode = (WebNodeImpl) limits.importNode(limitNode);
				navNode.setLimitInfo(METRICS_GROUP_ID, METRICS_UNIT_ID, 2);
				root.appendChild(navNode);
			}
		}
	}	
}
