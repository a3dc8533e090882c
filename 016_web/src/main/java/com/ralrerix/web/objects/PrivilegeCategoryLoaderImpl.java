package com.ralrerix.web.objects;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
* Type: INTERNAL
*
* Description: Loads privilege categories from XML files for WebObjectsFactory.getPrivilegeCategories().
*/
class PrivilegeCategoryLoaderImpl implements PrivilegeCategoryLoader {
    /**
     * Loads privilege categories once per class and shares the parsed arrays across all instances.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.PrivilegeCategoryLoaderImpl";
    
    // this stores the contents of the XML file
    private static int[] categoryTypes = null;
    private static int[][] categoryPrivileges = null;
    private static String[] categoryNameKeys = null;
    private static String resourceName = null;
    private static boolean isLoaded = false;
    
    private static final String PRIVILEGE_CONFIGURATION_FILENAME = "PrivilegeCategories.xml"; //$NON-NLS-1$
    private static boolean privilegeConfigFileLoaded = false;
    
    /**
     * This is a utility class to parse the PrivilegeCategories.xml file
     */
    private static class PrivilegeCategoryHandler extends AbstractHandler {
        
        private ArrayList categoryNameKeysArrayList = new ArrayList();
        private ArrayList categoryTypesArrayList = new ArrayList();
        private ArrayList categoryPrivilegesArrayList = new ArrayList();
        /**
         * Privileges of the category being parsed; created at each category start and saved at its
         * end.
         */
        private ArrayList singleTypeList;
        
        // These are the Tags in the XML defs file
        private final static String TYPE        = "tp";
        private final static String KEY         = "resource_key";
        private final static String CATEGORY    = "privilege_category";
        private final static String PRIVILEGE   = "privilege";
        private final static String ROOT        = "privilege_categories_xml";
        private final static String BUNDLE      = "resource_bundle";
        
        PrivilegeCategoryHandler() {
        }
        
        protected void doStartElement(String uri, 
                                      String localName,
                                      String qname,
                                      AttributesXt attributes) throws SAXException {
            
            if (depth == 1 && localName.equals (ROOT)) {
            
                resourceName = (attributes.getValue(BUNDLE));
            
            } else {
            
                if (depth == 2 && localName.equals(CATEGORY)) {
                
                    // Reads attribute "tp" into the type list and "resource_key" into the key
                    // list, keeping both lists aligned with the privilege list by index.
                    int categType = attributes.getIntValue (TYPE);
                
                    categoryTypesArrayList.add (new Integer (categType));
                
                    String key = attributes.getValue (KEY);
                
                    categoryNameKeysArrayList.add (key);
                
                    singleTypeList = new ArrayList();
                
                } else if (depth == 3 && localName.equals (PRIVILEGE)) {
                
                    int priv = attributes.getIntValue (TYPE);
                
                    // A privilege outside a category throws NullPointerException here, since
                    // singleTypeList is still unset.
                    singleTypeList.add (new Integer(priv));
                }
            }
        }
        
        protected void doEndElement(String namespaceURI,
                                  String localName,
                                  String qname) throws SAXException {
                                  
            if (depth == 2 && localName.equals (CATEGORY)) {
                // The privilege array is added when the category closes, so index i of every list
                // describes the same category.
                categoryPrivilegesArrayList.add (convertIntArrayListToArray (singleTypeList));
                
            } else if (depth == 1 && localName.equals (ROOT)) {
            
                //create the arrays from the array lists
                categoryNameKeys = new String[categoryNameKeysArrayList.size()];
                for (int i = 0; i < categoryNameKeysArrayList.size (); i++) {
                    categoryNameKeys[i] = (String) categoryNameKeysArrayList.get (i);
                }
                
                categoryTypes = convertIntArrayListToArray (categoryTypesArrayList);
                
                categoryPrivileges = new int[categoryPrivilegesArrayList.size()][];
                for (int i = 0; i < categoryPrivilegesArrayList.size (); i++) {
                    categoryPrivileges[i] = (int[]) categoryPrivilegesArrayList.get (i); 
                }
            }
        }
                                              
        private int[] convertIntArrayListToArray (ArrayList aList) {
            int[] returnArr = new int[aList.size()];
            for (int i = 0; i < aList.size (); i++) {
                returnArr [i] = ((Integer) aList.get (i)).intValue();
            }
            return returnArr;
        }
    } // end private static class PrivilegeCategoryHandler extends AbstractHandler
    
    
    /**
     * Loads the categories from the PrivilegeCategories.xml file.
     *
     */
    private PrivilegeCategoryLoaderImpl() {
    
        // The class lock and isLoaded flag make concurrent first calls parse only once.
        synchronized(PrivilegeCategoryLoaderImpl.class) { // to avoid double parsing the PrivilegeCategories.xml file
            if (!isLoaded) {
                // The flag is set before parsing, so a failed parse is never retried; getters then
                // return null and isPrivilegeConfigFileLoaded stays false.
                isLoaded = true;
                InputStream xmlFile = null;
                try {
                    xmlFile = FileFinder.getResourceAsStream(PRIVILEGE_CONFIGURATION_FILENAME);
                    SAXSupport saxSupport = SAXSupport.getInstance();
                    InputSource inputSource = new InputSource(xmlFile);
                    saxSupport.parse (inputSource, new PrivilegeCategoryHandler());
                    privilegeConfigFileLoaded = true;
        
                } catch (Exception e2) {
                    Log.logger.logp(Level.WARNING,
                                    CLASSNAME,
                                    "<init>", //$NON-NLS-1$
                                    "Using default privilege categories for getPrivilegeCategories call - " + PRIVILEGE_CONFIGURATION_FILENAME + " not found or in incorrect format.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    e2);
                    //LOG that using defaults since no (or non-parseable) PrivilegeCategories.xml exists
                } finally {
                    if (null != xmlFile) {
                        try {
                            // Close failures are ignored because the parse result is already set.
                            xmlFile.close();
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }
    }
    
    

    /**
     * Returns the privilege categories in an array of the privilege types.
     */
    public int[] getCategoryTypes () {
        // Returns the shared array, not a copy; callers must not modify it.
        return categoryTypes;
    }
  
    /**
     * Returns the privileges of each category in a 2-d array.
     */
    public int[][] getCategoryPrivileges () {
        return categoryPrivileges;
    
    }
  
    /**
     * Returns the Keys for the names of the privileges.
     */
    public String[] getCategoryNameKeys () {
        return categoryNameKeys;
    
    }

    
    /**
     * Returns the location of the resource for external privilege names, or null
     * if none was loaded.
     */
    public String getResourceName() {
        return resourceName;
    
    }
    
    /**
     * Each call makes a new instance, but the constructor parses only on the first call.
     */
    static PrivilegeCategoryLoaderImpl getInstance() {
        return new PrivilegeCategoryLoaderImpl();
    }
    
    /**
    * Indicates whether the PrivilegeCategories.xml file was loaded.
    *
    * @return boolean indicator
    */
    public boolean isPrivilegeConfigFileLoaded() {
        return privilegeConfigFileLoaded;
    }
}
