/*
 * Edits the properties of one group-by, chosen by a key and resolved against the report definition
 * of the target bean. getGroupBy returns null unless both the key is set and the target is an
 * RWBean. The key is written to and read from flat state after the parent's own state. Restoring
 * it goes through setGroupByKey, so child state is invalidated just as it is on a live change.
 * Requests are processed by a GroupbyPropertiesEditorEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.rw.RWGroupBy;

/**
 * This bean is used to edit properties for a group-by on the Report
 * Services editing pages.  It works with an RWBean, which
 * must be set as the target bean.
 */
class GroupbyPropertiesEditorBeanImpl extends AbstractViewBeanParserBean
				                      implements GroupbyPropertiesEditorBean {

	private static final String CLASS_NAME =
		"com.ralrerix.web.app.beans.GroupbyPropertiesEditorBeanImpl";

	/**
	 * Group-by key; null makes getGroupBy return null. Only setGroupByKey assigns it, including
	 * during flat-state restore.
	 */
	String _gbKey;
    
    protected WebEventHandler newDefaultEventHandler() {
    	return new GroupbyPropertiesEditorEventHandler();
    }
    
    /*
     * based on the key, get the corresponding group by.
     */
    public RWGroupBy getGroupBy() {
        final String methodName = "getGroupBy";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }
        RWGroupBy ret = null;
        WebComponent target = getTargetBean();

        // Any failure along the getRWInstance/getDefinition/getGroupBys/getByKey chain is logged
        // as a warning and leaves ret null, so callers must handle a null result.
        if (_gbKey != null && target instanceof RWBean) { 
            try {
                ret = ((RWBean) target).getRWInstance().getDefinition()
                        .getGroupBys().getByKey(_gbKey);
            } catch (Exception e) {
            	Log.logger.logp(Level.WARNING, CLASS_NAME, methodName,
                                 "Could not retrieve groupby for key '"
                                 + _gbKey + "'.", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, methodName, ret);
        }
        return ret;
    }
    
    public boolean isEditor() {
        Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value",
                          Boolean.TRUE);
        return true;
    }
    
    /*
     * flat state
     */
    @Override
    protected void doFlatState(FlatStateSerializer s, int subtypeID,
                                FlatStateTokenizer t) {
    	final String methodName = "doFlatState";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName,
                                  new Object[] {s, String.valueOf(subtypeID), t});
        }
        // The parent writes or reads its tokens first, and the key follows. Serializing and
        // restoring must keep this same order or the tokens shift.
        super.doFlatState (s, subtypeID, t);
        
        // A non-null serializer means state is being written; otherwise it is read from the
        // tokenizer.
        boolean isSerialization = ((s != null) ? true : false);

        if (isSerialization) {
            s.addStr(_gbKey);
        }
        else {
            String gbKey = t.nextStr();        	
        	setGroupByKey(gbKey);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, methodName);
        }
    }

    /*
     * Set the group by key
     */
    public void setGroupByKey(String key) {
        final String methodName = "setGroupByKey";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, key);
        }
        
        // The key is assigned before children are invalidated so that rebuilt child state sees the
        // new group-by.
        _gbKey = key;
        
        // invalidate child beans
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, methodName);
        }
    }

    /**
     * returns the group by key this bean is bound to
     *
     * @return current group by key
     */
    public String getGroupByKey() {
        Log.logger.logp(Level.FINE, CLASS_NAME, "getGroupByKey",
                "Property value", _gbKey);
        return _gbKey;
    }
}
