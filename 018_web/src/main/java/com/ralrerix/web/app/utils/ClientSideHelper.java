package com.ralrerix.web.app.utils;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ScriptVariableJSONEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Iterator;
import java.util.List;

/**
 * This class is a helper class that is meant to be used in JSP pages that
 * have <b>bones</b>.
 * 
 * Example
 * <pre><code>
 * ClientSideHelper helper = new ClientSideHelper(appCtx);
 * 
 * // add JavaScript dependency
 * helper.addScriptDependency("mstrcmn/js/grid.js", "GridModel");
 * 
 * // get a JSON generator and add JSON properties to it
 * JsonGenerator jg = helper.getBonePropertiesGenerator();
 * jg.append("modelType", "GridModel");
 * jg.append("pageWidth", 1024);
 * 
 * // generate client-side code to register the bone with a given id.
 * // The dependencies mentioned above will also be loaded prior to 
 * // registering the bone.
 * helper.generateRegisterBoneJS(out, "divReporta41");
 * 
 * // propose adding more properties to the Grid bone
 * helper.generateAppendToBoneJS(out, "divReporta41");
 * 
 * </code></pre>
 *
 */
public class ClientSideHelper {
	
	/** The object holding the properties and values added to the JSON object/bone */
	private JsonGenerator properties = new JsonGenerator();
	
	/** A structure that keeps all script files that must be loaded before registering the bone.
	 * The scripts are keyed by their class name. */
	private HashList<String, String> scripts = new HashList<String,String>();
	
	/** The context object. */
	private AppContext appContext = null;
	
	/**
	 * Constructs an Client Side Helper.
	 * @param	appCtx	The App Context object.
	 */
	public ClientSideHelper(AppContext appCtx) {
		// The context may be null. In that case usePageResourceManagerForScripts reports false, so
		// every script is written inline into the output as a script tag.
		appContext = appCtx;
	}
	
	
	/**
     * Adds a JavaScript dependency to a JavaScript file that contains the specified class.
     * This should be called only when generating the HTML markup or in the preRender method of the page.
     * @param	scriptFile	The script file defining this class.
     * @param	className	The className of the script file.
     */
    public void addScriptDependency(String scriptFile, String className) {
  		// Dependencies are keyed by class name. getLoadCondition and the generate methods walk
  		// these keys, and the mapped value is the file emitted for each class.
  		scripts.put(className, scriptFile);
    }

	/**
     * Adds a JavaScript dependency to the file implementing the given JS Class name. The name of the file must be 
     * listed in jsClassInfo.properties.
     * This should be called only when generating the HTML markup or in the preRender method of the page.
     * @param	className	The className of the script file.
     */
    public void addScriptDependency(String className) {
    	// The file comes from the jsClassInfo.properties mapping. When no mapping exists, the
    	// class is not recorded as a dependency and only a SEVERE message is logged, so the bone's
    	// load condition will not include it.
    	String scriptFile = JavaScriptDependencyAnalyzer.getFileImplementingClass(className);
        if (scriptFile != null) {
  		    scripts.put(className, scriptFile);
        } else {
              Log.logger.logp(Level.SEVERE, CLASS_NAME, "addScriptDependency",
                      "Could not find the mapping for the JS Class '" + className + "' in jsClassInfo.properties.");
        	
        }
    }


    /**
     * Conditionally adds a dependency on another file.
     * This dependency will be added only if the page resource manager is used for scripts.
     * @param fileName
     * @param fileToDependOn
     */
    public void addInterScriptFileDependency(String fileName, String fileToDependOn) {
        // Without a page resource manager for scripts this does nothing, so inline script tags get
        // no file ordering from it.
        if (usePageResourceManagerForScripts(appContext)) {
        	appContext.getCurrentPage().getResourceManager().addInterScriptFileDependency(fileName, fileToDependOn);    
        }
    }


    /**
     * Conditionally adds a dependency on a class implemented by the dependentClassName.
     * This dependency will be added only if the page resource manager is used for scripts.
     * @param className
     * @param dependentClassName
     */
    public void addInterScriptClassDependency(String className, String dependentClassName) {
    	// Both class names are first resolved to their implementing files. The file-level method
    	// then applies the same resource-manager condition.
    	String fileToDependOn = JavaScriptDependencyAnalyzer.getFileImplementingClass(dependentClassName);
    	addInterScriptFileDependency(JavaScriptDependencyAnalyzer.getFileImplementingClass(className), fileToDependOn);    
    }
	
	/** 
	 * Returns the JSON generator for this bone.
	 * @return the JSON generator to be used to add properties.
	 */
	public JsonGenerator getBonePropertiesGenerator() {
		// The same generator instance is returned on every call. Every later generate call
		// serializes it as it stands at that point.
		return properties;
	}

	/**
     * Generates the JavaScript code that will load the dependencies and register a
     * bone with the given boneId with the given properties. This method should be called at the point 
     * where you want the registration to happen. This is done so that the properties can be built till then.
     * @param	out	The Markup Output object where to write the script.
     * @param	boneId The id of the bone to be registered.
     * @see	#addScriptDependency(String, String)
     * @see #getBonePropertiesGenerator()
     */
	public void generateRegisterBoneJS(MarkupOutput out, String boneId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateRegisterBoneJS", new Object[]{out, boneId});
		}
		// Dependency scripts are written before the registration script, so their files are
		// emitted ahead of the bone entry whose load condition names their classes.
		for (String className : (List<String>) (List) scripts.keys()) {
			String scriptFile = (String) scripts.get(className);
  		    HTMLHelper.generateDynamicScript(out, appContext, scriptFile, className);
	    }
		StringBuilder sbJS = new StringBuilder();
		// The typeof guard turns the script into a no-op, rather than a ReferenceError, when the
		// ralrerix object is not defined on the page.
		sbJS.append("if (typeof(ralrerix) != 'undefined') {");
		// The boneId and the class names in the load condition are placed as they are inside
		// double-quoted JavaScript strings. The finished script is encoded afterwards by
		// addInlineScript.
		sbJS.append("ralrerix.bonesToRegister.push( {id : \"").append(boneId).append("\",");
		sbJS.append(" loadCondition : \"").append(getLoadCondition()).append("\", ");
		sbJS.append(" properties : ");
		// The properties are written as a JSON object literal directly into the pushed entry.
		properties.serializeInto(sbJS);
		sbJS.append(" } );");
		sbJS.append("}\n");
		
		addInlineScript(out, appContext, sbJS);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateRegisterBoneJS");
        }
    }
	
	/**
     * Generates the JavaScript code that will update the a
     * bone with the given boneId with the given properties. This method should 
     * be called at the point where you want the updating to happen
     * @param	out	The Markup Output object where to write the script.
     * @param	boneId The id of the bone to be updated.
     * @see	#addScriptDependency(String, String)
     * @see #getBonePropertiesGenerator()
     */
    public void generateUpdateBoneJS(MarkupOutput out, String boneId) {
        for (String className : (List<String>) (List) scripts.keys()) {
            String scriptFile = (String) scripts.get(className);
            HTMLHelper.generateDynamicScript(out, appContext, scriptFile, className);
        }
        StringBuilder sbJS = new StringBuilder();
        
        //if the ralrerix object has not been loaded, then ignore the bone-updating
        sbJS.append("if (typeof(ralrerix) != 'undefined') {");

        sbJS.append("ralrerix.updateBone( {id : \"").append(boneId).append("\",");
        sbJS.append(" loadCondition : \"").append(getLoadCondition()).append("\", ");
        sbJS.append(" properties : ");
        properties.serializeInto(sbJS);
        sbJS.append(" } );");
        sbJS.append("}\n");
        // Unlike registration, an update writes a hidden span before the script, but only when
        // scripts are rendered inline rather than through the resource manager.
        if (!usePageResourceManagerForScripts(appContext)) {
            out.append("<span style=\"display:none;\">&nbsp;</span>");
        }
        addInlineScript(out, appContext, sbJS);
    }
	
	/**
     * Generates the JavaScript code that will add the additional 
     * properties in the JSON holder for the Bone with the given boneId. This method should 
     * be called at the point in the HTML markup where you want the appending to happen
     * and after the properties have been added.
     * @param	out	The Markup Output object where to write the script.
     * @param	boneId The id of the bone for which the properties will be added.
     * @see #generateRegisterBoneJS(MarkupOutput, String)
     */
	public void generateAppendToBoneJS(MarkupOutput out, String boneId) {
		generateAppendToBoneJS(out, boneId, false);
	}
	
	/**
     * Generates the JavaScript code that will add the additional 
     * properties in the JSON holder for the Bone with the given boneId. This method should 
     * be called at the point in the HTML markup where you want the appending to happen
     * and after the properties have been added.
     * @param	out	The Markup Output object where to write the script.
     * @param	boneId The id of the bone for which the properties will be added.
     * @param omitPlaceholderIfUsingPageResourceManager When true, the SPAN placeholder is not written.
     * @see #generateRegisterBoneJS(MarkupOutput, String)
     */
	public void generateAppendToBoneJS(MarkupOutput out, String boneId, boolean omitPlaceholderIfUsingPageResourceManager) {
		StringBuilder sbJS = new StringBuilder();
		StringBuilder sbProps = new StringBuilder();
		// The bone lookup and the absorbObject call are passed to loadInit as two string
		// arguments. This means the properties JSON has to sit inside a double-quoted string
		// literal.
		sbJS.append("if (typeof(ralrerix) != 'undefined') loadInit(\"ralrerix.bone('").append(boneId).append("')\", \"ralrerix.bone('");
		sbJS.append(boneId);
		sbJS.append("').absorbObject(");
		properties.serializeInto(sbProps);
		// That is why the serialized properties go through encodeJSCode before they are embedded.
		// The whole script is encoded once more by addInlineScript.
		sbJS.append(JavaScriptHelper.encodeJSCode(sbProps.toString())).append(", true);\");\n");
		// The hidden span is written only when scripts are rendered inline and the flag is false.
		// When the resource manager handles scripts, no span is written whatever the flag says.
		if (!usePageResourceManagerForScripts(appContext) && !omitPlaceholderIfUsingPageResourceManager) {
			out.append("<span style=\"display:none;\">&nbsp;</span>");
		}
		addInlineScript(out, appContext, sbJS);
	}
	
	
	/**
	 * Adds a SCRIPT with inline content to the page through the resource manager if is available,
	 * otherwise renders a script tag to the output.
	 * @param	out	The Markup Output object where to write to
	 * @param   ctx  The App Context object. 
	 * @param   sbJS  The JavaScript code to be added.
	 */
	public static void addInlineScript(MarkupOutput out, AppContext ctx, StringBuilder sbJS) {
		// Encode the script before adding it.
		StringBuilder sbEncodedJS = new StringBuilder((CharSequence)jsEncoder.encode(sbJS));

	    // Both branches receive the same encoded copy of the script.
	    if (usePageResourceManagerForScripts(ctx)) {
	    	ctx.getCurrentPage().getResourceManager().addScript(sbEncodedJS);    
	    } else {
	    	Tag tag = TagsFactory.getInstance().newScriptTag();
	    	tag.addTextChild(sbEncodedJS.toString());
	    	tag.render(out);
	    }
	}
	
	
	/**
	 * Adds a SCRIPT with inline content to the page through the resource manager if is available,
	 * otherwise renders a script tag to the output.
	 * @param	out	The Markup Output object where to write to
	 * @param   ctx  The App Context object. 
	 * @param   sbJS  The JavaScript code to be added.
	 */
	public static void addInlineScript(MarkupOutput out, AppContext ctx, MarkupOutput sbJS) {
		// The markup is copied to a string and routed through the StringBuilder overload, so it
		// gets the same encoding and placement.
		addInlineScript(out, ctx, new StringBuilder(sbJS.getCopyAsString()));
	}
	
	/**
	 * Joins the dependency class names with " && " into a JavaScript expression. With no
	 * dependencies it returns "true", with one class "A" it returns "A", and with "A" and "B" it
	 * returns "(A && B)". Parentheses are added only for two or more names.
	 */
	private String getLoadCondition() {
		String sep = "";
		StringBuilder sbLoadCondition = new StringBuilder();
		for (Iterator<String> it = scripts.keys().iterator(); it.hasNext();) {
			String className = it.next();
			sbLoadCondition.append(sep + className);
			sep = " && ";
		}
		String loadCondition = "true";
		if (sbLoadCondition.length() > 0) {
		   loadCondition = scripts.size() > 1 ? "(" + sbLoadCondition.toString() + ")" : sbLoadCondition.toString();
		}
		return loadCondition;
	}

    /** It returns true if the resource manager mode is 0 and if there is a resource manager object. */
	public static boolean usePageResourceManagerForScripts(AppContext ctx) {
		// Returns false when ctx or its current page is null, when the mode is anything but 0, or
		// when the page has no resource manager. Callers then render script tags directly into the
		// output.
		boolean result = false;
		if (ctx != null) {
			PageComponent page = ctx.getCurrentPage();
			if (page != null) {
		        if ((page.getResourceManagerMode() == 0) && (page.getResourceManager() != null)) {
		      	    result = true;
		        }
			}
		}
		return result;
	}
	
	/**
	 * Encoder applied to the inline scripts before they are added to the page.
	 */
	private static ScriptVariableJSONEncoder jsEncoder = new ScriptVariableJSONEncoder();
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.ClientSideHelper";
}
