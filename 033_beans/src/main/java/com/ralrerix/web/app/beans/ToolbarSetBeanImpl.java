package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.BeanFactory;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <p>ToolbarSetBeanImpl is the entity bean representing a set of toolbars.
 */
class ToolbarSetBeanImpl extends AbstractPersistableFrameElement implements ToolbarSetBean {

    /**
     * Class name used for trace logging.
     */
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ToolbarSetBeanImpl";

    /**
     * The separator between toolbar names.
     */
    public static final String TOOLBAR_SEPARATOR = "/";

    /**
     * Member to hold the toolbar names separated by /.
     */
    private String _toolbars;

    /**
     * Sets the toolbars for the toolbar set.
     *
     * @param toolbars
     *            The toolbar names separated by "/".
     */
    public void setToolbars(String toolbars) {
        _toolbars = toolbars;
    }

    /**
     * Gets the toolbars for the toolbar set. The toolbars property is a string
     * of names of the toolbars separated by the character "/".
     *
     * @return The toolbar names separated by "/".
     */
    public String getToolbars() {
        return _toolbars;
    }

    
    /**
     * Overrides superclass' method to construct the
	 * ToolbarBean instances (if they are defined for the toolbar set).
     */
    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "doCollectData");
        }
        super.doCollectData();
        createToolbars();
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "doCollectData");
        }
    }

    /**
     * Returns the ToolbarBean instances in the toolbar set.
     *
     * @return a collection of ToolbarBean instances, if toolbars have not been initialized
     * then this will be an empty collection.
     *
     * @see ToolbarBean
     */
    public ArrayList getToolbarBeans() {
        // A new list is built on every call, holding only the ToolbarBean children in child order.
        ArrayList list = new ArrayList();
        for (int i=0; i<getChildCount(); i++) {
            if (getChild(i) instanceof ToolbarBean) {
                list.add(getChild(i));
            }
        }
        return list;
    }

    protected void doFlatState(FlatStateSerializer flatStateSerializer,
            int uiContext, FlatStateTokenizer flatStateTokenizer) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {
                    flatStateSerializer, String.valueOf(uiContext),
                    flatStateTokenizer });
        }
        super.doFlatState(flatStateSerializer, uiContext, flatStateTokenizer);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }

    }


    /**
     * Creates a ToolbarBean child for each name in the _toolbars member
     * and adds it to this toolbar set.
     */
    private void createToolbars(){
        // StringTokenizer skips empty tokens, so "a//b" or a leading or trailing "/" yields only
        // the toolbars a and b.
        if(_toolbars != null && _toolbars.length() > 0){
            StringTokenizer tokenizer = new StringTokenizer(_toolbars, TOOLBAR_SEPARATOR);
            while(tokenizer.hasMoreTokens()) {

                // The child name doubles as the toolbar name used to look up its ShortcutListSet.
                // A repeated name is added again under the same name.
                ToolbarBean newChild = (ToolbarBean)BeanFactory.getInstance().newBean("ToolbarBean");
                newChild.setName(tokenizer.nextToken());
                newChild.setBeanContext(getBeanContext());
                newChild.setToolbarName(newChild.getName());
                newChild.setTargetBeanPath(getTargetBeanPath());
                addChild(newChild.getName(),newChild);
            }
        }
    }

}
