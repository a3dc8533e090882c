package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFunction;
import com.ralrerix.web.objects.WebFunctionFolders;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bean behind the function editor: lists the system function folders followed by one extra folder
 * that holds every function found, and tracks the current category, function and template element
 * selection.
 */
class FunctionEditorBeanImpl extends AbstractTemplateElementsBean
                             implements FunctionEditorBean{
    
    private final static String CLASS_NAME = FunctionEditorBeanImpl.class.getName();
    
    private boolean initialized = false ;
    private ArrayList folderList ;
    private ArrayList allFunctionsList ;
    private String selectedFunctionId ;
    private int selectedCategoryIndex ;
    private int selectedFunctionIndex ;
    /**
     * Cleared whenever the selected id changes, then fetched again on the next getSelectedFunction
     * call.
     */
    private WebFunction selectedFunction ;  // this is a lazy loaded property.
    private WebFunctionFolders webFunctionFolders;
    private ArrayList _templateElementsList;
    private int _activeElementIndex = 0;
    
    
    private void init() {
        // Set before the load, so if init throws, later calls do not retry and folderList may stay
        // null or partly filled.
        initialized = true ;
        
        try {
            webFunctionFolders = 
              getWebObjectsFactory().getObjectSource().getSystemFunctions(getFunctionFlags());
            
            folderList = new ArrayList() ;
            
            for (Iterator it = webFunctionFolders.getFolders(); it.hasNext(); ) {
                processFolder((WebFolder)it.next());
            }
            
            /*
             * A temporary folder holding all functions is added after
             * the system folders.
             */
            WebFolder allFolder = getTemporaryFolder( ) ;
            // allFunctionsList is created only when a function is found, so if no folder holds a
            // function this line throws a NullPointerException.
            for (Iterator it = allFunctionsList.iterator(); it.hasNext(); ) {
                allFolder.add((WebObjectInfo)it.next());
            }
            
            // The combined folder always goes last, after every system folder.
            folderList.add(allFolder);
            
        } catch (WebObjectsException e) {
            // Wrapped so that getFolderList can keep a signature without a checked exception.
            throw new MSTRUncheckedException(e);
        }
        
    }
    
    /**
     * Return functions flags.
     */
    private int getFunctionFlags(){
        // Any mode other than 0, 1 or 2 leaves only the high bit set.
        int functionFlags = 0;
        
        switch (getMode()){
            case 0:
            case 1: 
                functionFlags = 3;
                break;
            case 2:
                functionFlags = 7;
                break;
            default:
                break;            
        }         
        // The high bit is set in every mode, so the flags are always negative as an int, e.g. mode
        // 2 gives 0x80000007.
        functionFlags |= 0x80000000;
        
        return functionFlags;
    }
    
    /**
     * Get a blank WebFolder
     * @return a WebFolder
     */
    WebFolder getTemporaryFolder() {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        WebObjectSource source = factory.getObjectSource();
        WebFolder tempFolder = null ;
        // Locks on the shared object source while a new object is created from it.
        synchronized (source) {
            // 8 is the folder object type
            tempFolder = (WebFolder)source.getNewObject(8) ;
        }
        return tempFolder ;
    }
    
    
    
    
    /**
     * Process a folder
     * 
     * @param folder - The folder to process.
     */
    private void processFolder(WebFolder folder) {
        // Only the folder itself is added; child folders are not walked, and only direct children
        // of type 11 are collected.
        folderList.add(folder) ;
        int count = folder.getChildCount() ;
        for (int i = 0; i < count; i++) {
            WebObjectInfo object = folder.get(i);
            // 11 is the function object type
            if (object.getType() == 11) {
                // A populate failure is ignored, and the function is still added, possibly
                // unpopulated.
                try {
                    if (!object.isPopulated()) {
                        object.populate();
                    }
                }
                catch (WebObjectsException e) {}
                processFunction((WebFunction) object);
            } 
        }
    }
    
    
    /**
     * Process a WebFunction.
     * 
     * @param function The WebFunction to be processed.
     */
    private void processFunction(WebFunction function) {
        
        if (allFunctionsList == null) {
            allFunctionsList = new ArrayList() ; 
        }
        
        allFunctionsList.add(function) ;
    }
    
    
    
    /**
     * Get the Folders.  
     * 
     * @return a ListIterator of the WebFolders.
     */
    public Iterator getFolderList() {
        if (!initialized) {
            init() ;
        }
        return folderList.listIterator() ;
    }
    
    
    /**
     * Set the Selected Function Id.
     * 
     * @param selectedFunctionId The Function Id
     */
    public void setSelectedFunctionId(String selectedFunctionId) {
        // Compared with StringUtils.isNotEqual so that null ids are handled; setting the same id
        // again keeps the cached function.
        if (StringUtils.isNotEqual(selectedFunctionId, this.selectedFunctionId)) {
            this.selectedFunctionId = selectedFunctionId;
            selectedFunction = null;
        }
    }
    
    /**
     * Get the selected function id
     * 
     * @return the id
     */
    public String getSelectedFunctionId() {
        return selectedFunctionId;
    }
    
    /**
     * Set the selected category index
     * 
     * @param selectedCategoryIndex
     */
    public void setSelectedCategoryIndex(int selectedCategoryIndex) {
        this.selectedCategoryIndex = selectedCategoryIndex;
    }
    
    /**
     * Get the selected category index.
     * @return the int
     */
    public int getSelectedCategoryIndex() {
        return selectedCategoryIndex;
    }
    
    /**
     * Set the selected function index
     * @param selectedFunctionIndex the index
     */
    public void setSelectedFunctionIndex(int selectedFunctionIndex) {
        this.selectedFunctionIndex = selectedFunctionIndex;
    }
    
    /**
     * Get the Selected Function index.
     * @return the index
     */
    public int getSelectedFunctionIndex() {
        return selectedFunctionIndex;
    }
    
    /**
     * Get the Selected Function.  This will load the Selected Function via the
     * ObjectSource if needed.
     * @return WebFunction
     */
    public WebFunction getSelectedFunction() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSelectedFunction");
        }
        
        // Loads the function only when an id is set and nothing is cached. If the load fails, the
        // warning is logged and null is returned, and the next call tries again.
        if (selectedFunction == null && selectedFunctionId != null) {
            try {
                selectedFunction = 
                    (WebFunction)getWebObjectsFactory().getObjectSource()
                    .getObject(selectedFunctionId, 11, true);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, 
                        CLASS_NAME, 
                        "getSelectedFunction", 
                        e.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSelectedFunction", selectedFunction);
        }
        return selectedFunction;
    }
    
    
    
    // Template Elements bean.
    
    
    public int getActiveElementIndex () {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveElementIndex", "Property value", String.valueOf(_activeElementIndex));
        }
        return _activeElementIndex;
    }

    public void setActiveElementIndex (int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveElementIndex", "Property value", String.valueOf(i));
        }
        _activeElementIndex = i;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.TemplateElementsBean#getTemplateElementsList()
     */
    public ArrayList getTemplateElementsList () {
        // only built in mode 0, where the first element is left out
        if (_templateElementsList == null && getMode() == 0) {
            // Cached only in mode 0, where the first element is dropped once. In other modes this
            // stays null and null is returned on every call.
            _templateElementsList = super.getTemplateElementsList();
            _templateElementsList.remove(0);
        }
        return _templateElementsList;
    }
}
