/*
 * Reads a threshold's expression tree lazily and caches a type code, floor, ceiling and target for
 * the threshold editor. The type, floor, ceiling and target getters first call populate, which
 * checks the root and its single operator child, then hands that operator to a rank, percentile or
 * value reader. Those readers parse bounds from constant nodes into the shared fields. Replace
 * type and replace text skip the cache and are read from the wrapped threshold on each call.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholdText;

/**
 * Encapsulates a WebThreshold object.
 */
class WebAppSimpleThresholdImpl implements WebAppSimpleThreshold {

	private WebThreshold threshold;
	/**
	 * Floor, ceiling and type keep these -1 values when populate finds no shape it handles, for
	 * example a root whose node type is not 4.
	 */
	private double floor = -1;
	private double ceiling = -1;
	private boolean isPopulated = false;
	private boolean isReplaceTypeDefined = false;
	private int type = -1;


	/**
	 * cache the target of the range condition editor
	 */
	private WebObjectInfo target;


	WebAppSimpleThresholdImpl(WebThreshold threshold) {
		this.threshold = threshold;
		this.isPopulated = false;
	}


	/**
	 * @return  the threshold object
	 */
	public WebThreshold getThreshold() {
		return this.threshold;
	}

	/**
	 * @return the threshold type as defined in the threshold interface.
	 */
	public int getThresholdType() {
		populate();
		return type;
	}


	/**
	 * populate the data members of this class.
	 * The type of the threshold is populated lazy, so only when relavant calls are made.
	 */
	private void populate() {
		// The tree is parsed at most once, because isPopulated is set even when nothing matched.
		// Later calls return the cached fields.
		if (!isPopulated) {
			WebNode root = threshold.getExpression().getRootNode();
			if (4 == root.getNodeType()) {
				// With zero children the type is -2, and with two or more it is -1. A single child
				// is parsed only if its node type is 4 and its expression type is 10; otherwise
				// type stays -1.
				switch (root.getChildCount()) {
					case 0:
						type = -2;
						break;
					case 1:
						WebNode firstChild = root.getFirstChild();
						if (4 == firstChild.getNodeType() &&
							10 == firstChild.getExpressionType())
							populateFromOperator(firstChild);
				        break;
					default:
						type = -1;
						break;
				}
			}
			isPopulated = true;
		}
	}


	/**
	 * @param rootChild cannot be null.
	 */
	private void populateFromOperator(WebNode rootChild) {
		WebOperatorNode firstOperator = (WebOperatorNode) rootChild;
		WebShortcutNode shortcutObject = null;
		// When the first child's node type is 4, the shortcut is that node's own first child. When
		// it is 5, the shortcut is the first child itself and the type is 7. Any other node type
		// leaves target null.
		switch (firstOperator.getFirstChild().getNodeType()) {
			case 4:
				// the MRP operator should be a child of the root:
				//    ROOTNODE->'optional OR'->'the MRP operator'
				shortcutObject = (WebShortcutNode) firstOperator.getFirstChild().getFirstChild();
				populateMRP(firstOperator);
				break;
			case 5:
				shortcutObject = (WebShortcutNode) firstOperator.getFirstChild();
				type = 7;
				populateFloorAndCeilingForValue(firstOperator);
				break;

		}

		if (shortcutObject != null) {
			this.target = shortcutObject.getTarget();
		}
	}

	private void populateMRP(WebOperatorNode firstOperator) {
		// Function type 3 selects percentile parsing. Every other function type is read as a rank.
		if (3 == firstOperator.getFunctionType()) {
			populatePercentile(firstOperator);
		}
		else  {
			populateRank(firstOperator);
		}
		}


	private void populateRank(WebOperatorNode firstOperator) {
		WebConstantNode secondArgument = (WebConstantNode) firstOperator.getLastChild();
		String secondArgumentValue = secondArgument.getValue();
		// Functions 1 and 2 give a floor of 0 and the argument as ceiling. Functions 4 and 5 give
		// the argument as floor and positive infinity as ceiling. Function 3 reads its floor from
		// the constant just before the last child. For example, function 4 with value "10" gives
		// floor 10.0.
		switch (firstOperator.getFunction()) {
			case 1:
				type = 5;
				floor = 0;
				ceiling = Double.parseDouble(secondArgumentValue);
				break;
			case 2:
				type = 4;
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = 0;
				break;
			case 3:
				type = 6;
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = Double.parseDouble(((WebConstantNode) secondArgument.getPreviousSibling()).getValue());
				break;	
			case 4:
				type = 5;
				floor = Double.parseDouble(secondArgumentValue);
				ceiling = Double.POSITIVE_INFINITY;	    				
				break;
			case 5:
				type = 4;
				ceiling = Double.POSITIVE_INFINITY;	    				
				floor = Double.parseDouble(secondArgumentValue);
				break;
			default:
				type = -1;
				break;
		}
		
	}

	
	private void populatePercentile(WebOperatorNode firstOperator) {
		WebConstantNode secondArgument = (WebConstantNode) firstOperator.getLastChild();
		// Percent signs become spaces, and Double.parseDouble ignores surrounding whitespace, so
		// "25%" parses as 25.0.
		String secondArgumentValue = secondArgument.getValue().replace('%',' ');
		switch (firstOperator.getFunction()) {
			case 1:
				type = 2;
				floor = 0;
				ceiling = Double.parseDouble(secondArgumentValue);
				break;
			case 2:
				type = 1;
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = 0;
				break;
			case 3:
				type = 3;
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = Double.parseDouble(((WebConstantNode) secondArgument.getPreviousSibling()).getValue().replace('%',' '));
				break;	
			case 4:
				type = 2;
				floor = Double.parseDouble(secondArgumentValue);
				ceiling = 100; // percentile always below 100%!
				break;
			case 5:
				type = 1;
				ceiling = 100; // percentile always below 100%!
				floor = Double.parseDouble(secondArgumentValue);
				break;
			default:
				type = -1;
				break;
		}
			
	}
	
	private void populateFloorAndCeilingForValue(WebOperatorNode firstOperator) {
		WebConstantNode optoionalSecondArgument = (WebConstantNode) firstOperator.getLastChild();
		String secondArgumentValue = optoionalSecondArgument.getValue();
	
		// Functions 8, 10 and 37 set only a floor, and 9, 11 and 38 only a ceiling; 17 sets both.
		// Any other function replaces the type 7 set earlier with -1.
		switch (firstOperator.getFunction())  {
			case 8:
			case 10:
			case 37:
				floor = Double.parseDouble(secondArgumentValue);
				ceiling = Double.POSITIVE_INFINITY;
				break;
			case 9:
			case 11:
			case 38:
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = Double.NEGATIVE_INFINITY;
				break;	
			case 17:
				ceiling = Double.parseDouble(secondArgumentValue);
				floor = Double.parseDouble(((WebConstantNode) optoionalSecondArgument.getPreviousSibling()).getValue());	    				
				break;
			default:
				type = -1;
				break;	
		}
	}

	/**
	 * @return true iff a replace type is defined in this threshold
	 */
	public boolean isReplaceTypeDefined() {
		int replaceType = getReplaceType();
		// This is recomputed on every call. A threshold that is not a text threshold reports
		// replace type 2, which falls outside the set, so it yields false.
		isReplaceTypeDefined = ((3 == replaceType) || (4 == replaceType) || (10 == replaceType));
		return isReplaceTypeDefined;
	}


	/**
	 * @return the replace text type. 
	 * default is 2
	 */
	public int getReplaceType() {
		if (this.threshold instanceof WebThresholdText) 
			return ((WebThresholdText)threshold).getTextType();
		else
		    return 2;
	}


	/**
	 * @return the replace text
	 */
	public String getReplaceText() {
		if (this.threshold instanceof WebThresholdText) 
			return ((WebThresholdText)threshold).getReplaceText();
		else
		    return "";

	}

	/**
	 * @return the floor defined in this threshold
	 */
	public double getFloor() {
		populate();
		return floor;
	}

	/**
	 * @return the ceiling defined in this threshold
	 */
	public double getCeiling() {
		populate();
		return ceiling;
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.WebAppSimpleThreshold#getTarget()
	 */
	public WebObjectInfo getTarget() {
		// Target stays null unless populateFromOperator found a shortcut node.
		populate();
		return this.target;
	}

}
