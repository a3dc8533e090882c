/*
 * Builds a grid's hyperlink map as a tree of Node objects rooted at axs and writes it as XML.
 * initializeMap creates the root. buildLinkMapsJson turns each cell WebHyperLink into a lnk node
 * through fillIPhoneLinkMap and buildAnswerMap, and createAxisNode attaches it under one ax node
 * per axis index. The root and the axisNodes cache are instance state, so initializeMap has to run
 * before buildLinkMapsJson.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTitleUnit;

import java.util.Iterator;
import java.util.List;

class IPhoneGridTransformHelpers
	extends GridTransformJsonHelpers {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneGridTransformHelpers";
	private Node _iPhoneLinkMap;
	/**
	 * Holds one cached ax node per axis index; only indexes 0 to 3 fit.
	 */
	private Node[] axisNodes = new Node[4]; 

	IPhoneGridTransformHelpers(ViewBean reportViewBean, ElementsMapJsonHelper mapHelper){
		super(reportViewBean, mapHelper);
		buildLinkMapJson();
	}

	public Node getIPhoneLinkMap(){
		// Returns null unless the inherited flags show hyperlinks on template units or metrics,
		// even when the root exists.
		return (hyperlinksExistOnUnits || hyperlinksExistOnMetrics) ? _iPhoneLinkMap : null;
	}
 
	@Override
	void initializeMap(int numAxis)   {
	    _iPhoneLinkMap = new Node("axs");
	}

	@Override
	void buildLinkMapsJson(WebHyperLinkContainer links, WebHyperLinks cellLinks, int undoffset, int gridLevel) throws WebBeanException, WebObjectsException {
	       WebHyperLink hyperLink = null;
	       Node ans = null;	       
	       // defIx ends as the position of the last link marked default, or 0 if no link is. With
	       // links A, B (default), C it is 1.
	       int defIx = 0, linkCount = 0;

	       for (Iterator iHyperLinks = cellLinks.elements(); iHyperLinks.hasNext();){
	    	   hyperLink = (WebHyperLink)iHyperLinks.next();
	           updateElementMap(links , hyperLink);
	           ans = fillIPhoneLinkMap(links, hyperLink, gridLevel);
	           if (hyperLink != null && hyperLink.isDefault())
	                defIx = linkCount;
	           linkCount ++;
	       }
	       createAxisNode(undoffset, ans, defIx);	       
	}

	 
	
	/**
	 * The first call for an axis index creates the ax node, records def from that call and
	 * attaches the node to the root. Later calls for the same index only add their node, so their
	 * def value is not kept.
	 */
	private void createAxisNode(int axisIx, Node ansNode, int defIx) {
		
		Node axisNode = axisNodes[axisIx];
		if (axisNode == null) {
			axisNode = new Node("ax", axisIx);
			axisNode.add("def", defIx);
			axisNodes[axisIx] = axisNode;
			_iPhoneLinkMap.add(axisNode);
		}
		axisNode.add(ansNode);
    }
	
	/**
	 * The node's index is the grid level passed in, and a null link yields null. Link types 0 and
	 * 2 carry only a URL, when one is set. Every other type carries the target object's ID, type
	 * and subtype, the default answer mode, and an ans node with one entry per prompt answer.
	 */
	private Node fillIPhoneLinkMap(WebHyperLinkContainer links, WebHyperLink hyperLink, int linkCount) throws WebBeanException, WebObjectsException{
		Node curAtts;

		if (hyperLink == null) {
			return null;
		}
		
		Node hyperLinkNode= new Node("lnk", linkCount);
		// The view bean's parent must be a ResultSetBean; its message ID is written on every link
		// node.
		hyperLinkNode.add("msg", ((ResultSetBean) _viewBean.getParent()).getMessageID());
		
		int lt = hyperLink.getLinkType();
		hyperLinkNode.add("lt", lt);
		if (lt == 0 ||
				lt == 2) {
			if (hyperLink.getURL() != null) {
				hyperLinkNode.add("url", hyperLink.getURL());
			}
		} else {
			WebObjectInfo targetObject1 = hyperLink.getTargetObject();
			if (targetObject1 != null) {
				hyperLinkNode.add("tid", targetObject1.getID());
				hyperLinkNode.add("tty", targetObject1.getType());
				hyperLinkNode.add("tstp", targetObject1.getSubType());
			}
			hyperLinkNode.add("daMode", hyperLink.getDefaultAnswerMode());
			Node ansSet;
			WebHyperLinkAnswers links1 = hyperLink.getAnswers();
			ansSet = hyperLinkNode.add("ans");
			for (int ii = 0; ii < links1.size(); ii++) {
				WebHyperLinkAnswer aLink = links1.get(ii);
				curAtts = buildAnswerMap(aLink, ii);
				ansSet.add(curAtts);
			}
		}
    	
        return hyperLinkNode;
	}
	
	 // describes the prompt answer of a hyperlink
    private Node buildAnswerMap(WebHyperLinkAnswer aLink, int ii)
            throws WebObjectsException
        {
        	Node answer = new Node("an", ii);
        	
        	answer.add("pid",aLink.getPromptId());
        	answer.add("aty", aLink.getAnswerMode());  
        	answer.add("pty", aLink.getPromptType());
          
            // add the origin ID & type if it is non-empty
            String originId = aLink.getPromptOriginId();
            // orId and orTp are written only for a non-empty origin ID.
            if(StringUtils.isNotEmpty(originId))
            {
            	answer.add("orId", originId);  
            	answer.add("orTp", aLink.getPromptOriginType());
            }            

            // Answer mode 5 with static elements adds parallel values and dispNames lists in
            // element order. Modes 4, 6 and 7 add an attrs list with the indexes of dynamic units
            // that are title units known to the elements map; a unit with a negative index is
            // dropped. Other modes add nothing more.
            switch(aLink.getAnswerMode())
            {
            case 5:
                Object staticAnswer = aLink.getStaticAnswer();
                if(staticAnswer instanceof WebElements)
                {
                    WebElements elems = (WebElements)staticAnswer;
                
                    Node vNode = null;
                    Node dispNames = null;                	
                    vNode = new Node("values");
                    dispNames = new Node("dispNames");
                    for(int i=0;i<elems.size();i++)
                    {
                        WebElement elem = (WebElement)elems.get(i);
                    	vNode.add("v", elem.getID());
                        dispNames.add("n",elem.getDisplayName());
                    }
                                    	
                    answer.add(vNode);
                    answer.add(dispNames);
                }
                break;

            case 4:
            case 6:
            case 7:
                List dynamicUnits = aLink.getDynamicUnits();                
                
                Node tuNames = new Node("attrs");
                for (Iterator iTu = dynamicUnits.iterator(); iTu.hasNext();){
                	Object obj = iTu.next();
                	if (obj instanceof WebTitleUnit) {
		                WebTitleUnit titleUnit = (WebTitleUnit)obj;
		                int attIndex = _elemsMap.getAttIndex(titleUnit);
		                if (attIndex >= 0){
		                    tuNames.add("atIx", attIndex);
		                }
                	}
                }
                answer.add(tuNames);
                break;
            
            default:
                break;
            }

	        return answer;
        }
	
	public void generateDrillLinkXML(StringBuilder sb){
		
		// Unlike getIPhoneLinkMap, this writes the map whenever it exists, without checking the
		// hyperlink flags.
		if(_iPhoneLinkMap == null)
			return;
		
		_iPhoneLinkMap.dumpXML(sb);
	}	
	

}
