package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.web.beans.Messages;

import java.util.Comparator;

import org.w3c.dom.Node;

/**
 * <code>Transitions</code> represents a list of applied transitions as  the &lt;transitions&gt; element in the configuration.
 *
 */
public class Transitions extends AbstractConfigurationElementList {
	/**
	 * This is the value used as the logging class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.Widgets";

    /**
     * nodeName lookup string identifying the &lt;transitions&gt; element
     */
    public static final String NODE_TRANSITIONS = "transitions";
    
    /**
     * Initializes a new empty list.
     */
    public Transitions() {
    	super();
    	setNodeName(NODE_TRANSITIONS);
        // Only child elements named transition are parsed, and each is parsed as a Transition.
        registerElementInList(Transition.NODE_TRANSITION, Transition.class);
    }
    
    /**
     * Initializes a <code>Transitions</code> object using the data from the indicated &lt;<i>transitions</i>&gt; 
     * element.
     * @param node - The &lt;<i>transitions</i>&gt;  from which the <code>Transitions</code> object is to be initialized.
     */
    public Transitions(Node node) { 
        // Does not call this(), so the transition child element is not registered before the XML
        // is read. getNodeName below still returns the transitions node name without setNodeName
        // being called.
        initFromXML( node );
    }


	/**
	 * getNodeName -- retrieve the node name for this element
	 */
	public String getNodeName() { 
		return NODE_TRANSITIONS; 
	}

	

	/**
	 * Retrieves a <i>Transition</i> object from the list by its index position in the list.
	 * @param index - The index of the <i>Transition</i> object
	 */
    public Transition getTransition(int index){
    	return (Transition)this.get(index);
    }
    
    /**
     * Retrieves a <i>Transition</i> object from the list by its identifier, according to
     * the setting of getKeyAttribute().
     * @param titleId - The lookup value of the <i>Transition</i>
     *  
     * @see getKeyAttribute()
     */
    public Transition getTransition(String titleId){
        // The lookup uses Transition's key attribute, which is id; a titleId value matches only
        // where it equals an id.
        return (Transition)this.get(titleId);
    }
	
	private class alphaComparator implements Comparator {

		private Messages _msgs = null;
		
		alphaComparator(Messages msgs) {
			_msgs = msgs;
		}
		
		/**
		 * The compared objects are treated as keys: each is turned into a string and resolved back
		 * to a Transition. A key with no matching entry gives null here and fails on getTitleId.
		 */
		public int compare(Object o1, Object o2) {
			// Get the elements to compare by the keys of the transitions
			Transition t1 = Transitions.this.getTransition(String.valueOf(o1));
			Transition t2 = Transitions.this.getTransition(String.valueOf(o2));

			// Sort by the display names
			return (_msgs.getString(t1.getTitleId()).compareTo(_msgs.getString(t2.getTitleId())));
		}
	}


	/**
	 * Sorts the list alphabetically by the localized transition titles.
	 */
	public void sort(Messages msgs) {
		super.sort(new Transitions.alphaComparator(msgs));
	}

}
