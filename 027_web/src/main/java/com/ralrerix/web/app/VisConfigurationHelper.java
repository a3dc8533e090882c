/*
 * Command-line generator that reads a web application's visualization configuration and style
 * catalog and writes a JavaScript module mapping style names to their script class data. main
 * points FileLoader at the root folder, loads and customizes both configurations, and picks the
 * visualization list for one group. generateJsonPropList walks that list and calls
 * generateJsonProp for each qualifying entry; both fill one shared JSON generator and one shared
 * list of required class names. generateJavaScriptFile then writes both into the output file, so
 * all collection must finish before writing starts.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleCatalogImpl;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class VisConfigurationHelper {

    /**
     * Both paths are relative; main sets the FileLoader base path to the root argument before
     * either file is loaded.
     */
    private static String STYLE_CATALOG_PATH = "WEB-INF/xml/styleCatalog.xml";
    private static String VISUALIZATIONS_FILE_PATH = "WEB-INF/xml/config/visualizations.xml";
    
    /**
     * Used as the source class in every log record this class writes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.VisConfigurationHelper";
    // Lock held while the output file is written.
    private static ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();
    /**
     * Generates a JavaScript file that registers the mojo visualizations of a
     * visualization group, using the style catalog for their style data.
     */  
    
    public static void main(String[] args) {
        // Get the arguements
        // 0. root path the folder
        // 1. output path
        // 2. group to filter on
        // 3. visualization list mojo class name
        if (args.length < 4) {
            // All four arguments are required; with fewer, usage is printed and the process exits
            // with status -1 before anything is read or written.
            System.out.println("Wrong usage !!!!"); //$NON-NLS-1$
            System.out.println("Argument 1: Path to the root of the MSTRWeb folder"); //$NON-NLS-1$
            System.out.println("Argument 2: Relative path to the output javascript file."); //$NON-NLS-1$
            System.out.println("Argument 3: Visualization group name to filter on."); //$NON-NLS-1$
            System.out.println("Argument 4: Visualization list mojo class name."); //$NON-NLS-1$
            System.exit(-1);
        }
        // The output path is relative to the root, the group is a key into the loaded
        // visualizations, and the class name is appended to the generated script's namespace
        // prefix.
        String strRoot = args[0];
        String strOuputPath = args[1];
        final String strGroup = args[2];
        final String strVisListMojoClsName = args[3];
        
        // Setup the file loader so that we can get access to restricted visualiztions and style catalog
        // This means we launch the app from the package folder.
        final FileLoader loader = FileLoader.getInstance();
        loader.setBasePath(strRoot);
        // The output path is resolved against the new base path and backslashes become forward
        // slashes, so a Windows path such as C:\web\js\vis.js becomes C:/web/js/vis.js.
        String strOutputFilePath = loader.getRealPath(strOuputPath).replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$ 
        
        final Visualizations vizs = new Visualizations();
        final StyleCatalog styleCatalog = new StyleCatalogImpl();

        // A ConfigException from loading prints its stack trace and main returns normally without
        // writing any file.
        try {
        	
            // applyCustomizations is called only after load, so it works on the content just read;
            // the style catalog follows the same order.
            vizs.load(VISUALIZATIONS_FILE_PATH);
            vizs.applyCustomizations();
            
            // Load it.
            styleCatalog.load(STYLE_CATALOG_PATH);
            styleCatalog.applyCustomizations();
            
            // Get the visualization list.
            final VisualizationList visList = (VisualizationList)vizs.get(strGroup);  
            // An unknown group ends the process with status -1 and no output file.
            if (visList == null) System.exit(-1); // Don't account for this.
        
            // Generate JSON String from retrieved data
            final GenericJsonGenerator genericJsonGenerator = new GenericJsonGenerator();
            // Store modelclass list so that we can dynamically require classes
            final ArrayList<String> requiredClassList = new ArrayList<String>();
            
            // The generator and the class list are filled in place here and read by
            // generateJavaScriptFile below.
            generateJsonPropList(genericJsonGenerator, requiredClassList, visList, styleCatalog);

            generateJavaScriptFile(strOutputFilePath,
                                   strVisListMojoClsName,
                                   genericJsonGenerator,
                                   requiredClassList);
            
        } catch (final ConfigException e) {
            //Debug
            e.printStackTrace();
        }
    }
    
    /**
    *
    * @param JSonGenerator
    * @param visList
    * @param styleCatalog
    */
   private static void generateJsonPropList(final GenericJsonGenerator JSonGenerator, 
		   									final ArrayList<String> requiredClassList, 
		   									final VisualizationList visList, 
		   									final StyleCatalog styleCatalog) {
       
       // Only entries where isMojo is true, with a non-empty style name found in the catalog,
       // contribute; all others are skipped silently.
       for (int i=0; i< visList.size(); i++) {

           final Visualization visr = (Visualization)visList.get(i);
           if (visr.isMojo() == true) {
               
               final String styleNameRef = visr.getStyleName();
   			   if (StringUtils.isEmpty(styleNameRef) == false) {
   				   final Style styler = styleCatalog.getStyles().getStyle(styleNameRef);
   				   if (styler != null) {
   					   generateJsonProp(JSonGenerator, requiredClassList, styler);
   				   }
   			   }
           }
       }

   }
    
    /**
     * Builds one JSON object per style from up to four actual parameters under the short keys s,
     * c, m and dc. For example, a style "Grid" with reportXMLStyle "a.xsl" and mojoClassName "Foo"
     * yields Grid: {s: "a.xsl", c: "Foo"} and adds "Foo" to the required list.
     */
    private static void generateJsonProp(final GenericJsonGenerator JSonGenerator, 
    									final ArrayList<String> requiredClassList, 
    									final Style styler) {
        
        final String styleName = styler.getName();
        
        boolean bAddStyleProp = false;
        final GenericJsonGenerator innerPropsJsonObjectStringBuilder = new GenericJsonGenerator();
        
        // 1. Style filename
        final ActualParameter styleFileParm = styler.getActualParams().getActualParameter("reportXMLStyle"); //$NON-NLS-1$
        // A missing parameter just leaves its key out of the inner object.
        if (styleFileParm != null) {
                    
            // Always write out a JSON encoded string
            final String styleFilename = styleFileParm.getValue().toString(); 
            innerPropsJsonObjectStringBuilder.setProperty("s", styleFilename); //$NON-NLS-1$
            
            bAddStyleProp = true;
        }
        
        // 2. ModelClass Name
        final ActualParameter modelClassNameParm = styler.getActualParams().getActualParameter("mojoClassName"); //$NON-NLS-1$
        if (modelClassNameParm != null) {
        
            final String modelClassName = modelClassNameParm.getValue().toString();    
            
            innerPropsJsonObjectStringBuilder.setProperty("c", modelClassName); //$NON-NLS-1$
            // The contains check keeps each class name once in the list, even when several styles
            // or the c, m and dc keys share it, so the generated requires call has no repeats.
            if (requiredClassList.contains(modelClassName) == false) requiredClassList.add(modelClassName);
            
            bAddStyleProp = true;
        }

        // 3. Model name
        final ActualParameter modelNameParm = styler.getActualParams().getActualParameter("mojoModelClassName"); //$NON-NLS-1$
        if (modelNameParm != null) {
        
            // Always write out a JSON encoded string
            final String modelClassName = modelNameParm.getValue().toString(); 
            innerPropsJsonObjectStringBuilder.setProperty("m", modelClassName); //$NON-NLS-1$
            if (requiredClassList.contains(modelClassName) == false) requiredClassList.add(modelClassName);
            
            bAddStyleProp = true;
        } 
        
        // 3. Doc name
        final ActualParameter docNameParm = styler.getActualParams().getActualParameter("mojoDocClassName"); //$NON-NLS-1$
        if (docNameParm != null) {
        
            // Always write out a JSON encoded string
            final String docClassName = docNameParm.getValue().toString(); 
            innerPropsJsonObjectStringBuilder.setProperty("dc", docClassName); //$NON-NLS-1$
            if (requiredClassList.contains(docClassName) == false) requiredClassList.add(docClassName);
            
            bAddStyleProp = true;
        } 
        
        // A style with none of the four parameters adds no entry. The first style seen with a
        // given name wins, and later ones with the same name are ignored, although their class
        // names may already be in the required list.
        if (bAddStyleProp == true) {
            if ((JSonGenerator.getKeys().contains(styleName) == false)) {
                JSonGenerator.setProperty(styleName, innerPropsJsonObjectStringBuilder);
            }
        }        

    }
    
    
    /*
     * Writes the JavaScript file defining the visualization list mojo class.
     */
    private static void generateJavaScriptFile(final String outputFilePath, 
    										final String strVisListMojoClsName, 
    										final GenericJsonGenerator genericJsonObjectString,
    										final ArrayList<String> requiredClassList) {
    	
	    // Used as the method name in the log records below.
	    final String METHOD = "generateJavaScriptFile";
	 	try {
        // If acquire is interrupted, the outer catch rethrows it as MSTRUncheckedException.
        // Because acquire sits outside the inner try, the release in the inner finally runs only
        // once the lock is held.
        lock.readLock().acquire();
        
        PrintWriter ps = null;
        try {
            // FileWriter creates the file or truncates an existing one.
            ps = new PrintWriter(new BufferedWriter(new FileWriter(outputFilePath)));
            ps.println("(function () {\n");
            
            // The following is for the dynamic class def needed for the
            //  interactive grid overrides.
            ps.print("    mstrmojo.requiresCls(\"mstrmojo.DynamicClassFactory\",\n");
            // The three fixed classes always head the requires call because the emitted
            // getVisClass below uses them.
            ps.print("                         \"mstrmojo._CanSupportTransaction\",\n");
            ps.print("                         \"mstrmojo._IsEditableXtab\"");
            
            // Each collected class gets the namespace prefix and a leading comma; for a list
            // ["Foo"] the call ends with ,"mstrmojo.Foo".
            for (int i=0; i<requiredClassList.size(); i++) {
                ps.print(",\n                         \"mstrmojo." + requiredClassList.get(i) + "\"");
            }
            
            ps.println(");\n");
            
            final StringBuilder stringBuilder = new StringBuilder();
            // serializeInto appends the JSON text of every style entry gathered earlier.
            genericJsonObjectString.serializeInto(stringBuilder);
            
            // VIS_LIST is local to the surrounding function, so it is reachable only through the
            // methods emitted below.
            ps.println("    var VIS_LIST = " + stringBuilder.toString() + ";\n");
            
            ps.println("    mstrmojo." + strVisListMojoClsName + " = mstrmojo.provide(\n");
            ps.println("        'mstrmojo." + strVisListMojoClsName + "',\n");
            ps.println("        {");
            
            ps.println("            getVis: function getVis(styleName) {");
            // The emitted getVis returns null for style names absent from VIS_LIST.
            ps.println("                return VIS_LIST[styleName] || null;");
            ps.println("            },\n");
            ps.println("            getVisClass: function getVisClass(cls, defn) {");
            ps.println("                // Is this an interactive grid?");
            // The emitted getVisClass wraps cls with the two mixins only when both conditions on
            // defn hold; otherwise it returns cls unchanged.
            ps.println("                if (defn.txi && defn.t === 115) {");
            ps.println("                    cls = mstrmojo.DynamicClassFactory.newComponent(cls, [ mstrmojo._CanSupportTransaction, mstrmojo._IsEditableXtab ]);");
            ps.println("                }\n");
            ps.println("                return cls;");
            ps.println("            }");
            
            ps.println("        }");
            ps.println("    );");
            ps.println("}());");
        } catch (final IOException e) {
            // The IOException is logged at SEVERE and rethrown unchecked; the finally block still
            // closes the writer and releases the lock.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD, "EXCEPTION", e); //$NON-NLS-1$
            throw new WebAppConfigurationRuntimeException(e);
        } finally {
            // ps stays null when the FileWriter constructor itself threw.
            if (ps != null) {
                ps.close();
            }
            lock.readLock().release();
        }
    	} catch (InterruptedException e) {
		throw new MSTRUncheckedException(e);
		} finally {
			// This FINE record is written on every exit, including after exceptions.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, METHOD, "RETURN"); //$NON-NLS-1$
			}
		}
		

    }
}
