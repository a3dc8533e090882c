package com.ralrerix.web.ipa.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Threshold definition of one counter ("thrDef"): how often it is updated and its thresholds
 * ("thr" children), one per condition.
 */
public class IPAEnvironmentThresholdDef extends IPANodeImpl {
    public static final String NODE_THRESHOLD_DEF = "thrDef";
    public static final String ATT_UPDATE_FREQ    = "freq";

    public IPAEnvironmentThresholdDef() {
        setNodeName( NODE_THRESHOLD_DEF );
        registerElementList( IPAEnvironmentThreshold.NODE_THRESHOLD, IPAEnvironmentThreshold.class );
    }

    public String getUpdateFreq() {
        return getStrAttribute( ATT_UPDATE_FREQ );
    }

    public void setUpdateFreq( String freq ) {
        setStrAttribute( ATT_UPDATE_FREQ, freq );
    }

    public List<IPAEnvironmentThreshold> getThresholds() {
        List<IPAEnvironmentThreshold> list = new ArrayList<IPAEnvironmentThreshold>();
        for ( IPAChild child : getChildren() ) {
            if ( child instanceof IPAEnvironmentThreshold ) {
                list.add( ( IPAEnvironmentThreshold )child );
            }
        }
        return list;
    }

    /**
     * The threshold whose condition is the expression, or null when there is none.
     */
    public IPAEnvironmentThreshold getThresholdByExpression( String expression ) {
        for ( IPAEnvironmentThreshold threshold : getThresholds() ) {
            if ( expression != null && expression.equals( threshold.getCondition() ) ) {
                return threshold;
            }
        }
        return null;
    }
}
