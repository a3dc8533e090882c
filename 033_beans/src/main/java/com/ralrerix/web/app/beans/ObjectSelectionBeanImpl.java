package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.objects.WebFolder;

/**
 * ObjectSelectionBeanImpl is a base class which defines common properties and
 * methods for the different subclasses of ObjectSelectionBean. It provides a
 * child FolderBean for browsing folders and selecting objects.
 */
abstract class ObjectSelectionBeanImpl extends AbstractPersistableFrameElement implements ObjectSelectionBean {
    /**
     * Base for selection beans; keeps selections and limits and finds its folder bean among its
     * children.
     */
    private static final String CLASS_NAME =  "com.ralrerix.web.app.beans.ObjectSelectionBeanImpl";
    /**
     * Currently selected objects.
     */
    WebFolder _currentSelections = null;
    /**
     * Maximum number of objects that can be selected.
     */
    int _sizeRestriction = -1;
    /**
     * types of objects that can be selected.
     */
    int[] _typeRestriction = null;
    /**
     * Child folder bean which allows the user to browse objects.
     */
    private FolderBean _childFolderBean = null;
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#getCurrentSelections()
     */
    @Override
    public WebFolder getCurrentSelections() throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentSelections", "Property value",
                            _currentSelections);

        // Null until selections exist, and null again after resetChanges.
        return _currentSelections;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#getSizeRestriction()
     */
    @Override
    public int getSizeRestriction() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSizeRestriction", "Property value", String.valueOf(_sizeRestriction));

        return _sizeRestriction;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#getTypeRestriction()
     */
    @Override
    public int[] getTypeRestriction() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTypeRestriction", "Property value", _typeRestriction);

        // Returns the stored array itself, so callers changing it change this bean.
        return _typeRestriction;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#getFolderBean()
     */
    @Override
    public FolderBean getFolderBean() throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderBean", "ENTRY");

        try {
            if (_childFolderBean == null) {
                // Looked up lazily and cached; while no FolderBean child is found the lookup is
                // repeated on every call.
                _childFolderBean = (FolderBean) getChildByClass(FolderBean.class);
            }
            return _childFolderBean;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderBean", "RETURN", 
                                _childFolderBean);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#acceptChanges()
     */
    @Override
    public abstract void acceptChanges() throws WebAppException;    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.ObjectSelectionBean#resetChanges()
     */
    @Override
    public void resetChanges() {
        // Only the selections are cleared; size and type limits stay as they were.
        _currentSelections = null;
    }
}
