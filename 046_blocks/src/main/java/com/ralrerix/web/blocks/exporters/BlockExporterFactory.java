package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptLocation;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;

import java.util.HashMap;
import java.util.Map;

/**
 *	This class is used to manage a set of Block Exporters and provide them to callers. 
 *	It supports exporters based on a Class object references or class names (as Strings). The 
 * 	intent is to associate various named Exporter implementations, implemented in the Blocks 
 * 	infrastructure, with Web objects.
 */
public class BlockExporterFactory {
	// ********************************************************
	// Class data (overridden or added)					
	// ********************************************************
	private Map<Class<?>, BlockExporter> exporterMap;	// Registered Exporter instances
	/**
	 * The keys are exact Web Object interfaces. getExporter(Class) does no superclass or interface
	 * lookup, so the registered class itself must be passed.
	 */
	private Map<Class<?>, Class<?>> sourceClassToExporterClassMap;	// Exporter's assoc'd Web Object classes
	/**
	 * There is one factory per class loader. Exporters are cached per exporter class and shared by
	 * all callers, so they must hold no per-export state.
	 */
	private static final BlockExporterFactory singleton = new BlockExporterFactory();

	/**
	 *	Private constructor. Use the singleton's getInstance() method to obtain an instance.
	 *  
	 */
	private BlockExporterFactory() {
		sourceClassToExporterClassMap = new HashMap<Class<?>, Class<?>>();
		sourceClassToExporterClassMap.put( WebPrompts.class, WebPromptsExporter.class );
		sourceClassToExporterClassMap.put( WebPrompt.class, WebPromptExporter.class );
		sourceClassToExporterClassMap.put( WebPromptLocation.class, WebPromptLocationExporter.class );
		sourceClassToExporterClassMap.put( WebProperties.class, WebPropertiesExporter.class );
		sourceClassToExporterClassMap.put( WebProperty.class, WebPropertyExporter.class );
		sourceClassToExporterClassMap.put( WebConstantPrompt.class, WebConstantPromptExporter.class );
		sourceClassToExporterClassMap.put( WebElementsPrompt.class, WebElementsPromptExporter.class );
		sourceClassToExporterClassMap.put( WebAttribute.class, WebAttributeExporter.class );
		sourceClassToExporterClassMap.put( WebAttributeForms.class, WebAttributeFormsExporter.class );
		sourceClassToExporterClassMap.put( WebAttributeForm.class, WebAttributeFormExporter.class );
		sourceClassToExporterClassMap.put( WebElements.class, WebElementsExporter.class );
		sourceClassToExporterClassMap.put( WebElement.class, WebElementExporter.class );
		sourceClassToExporterClassMap.put( WebFilter.class, WebFilterExporter.class );
		sourceClassToExporterClassMap.put( WebGraphArea.class, WebGraphAreaExporter.class );
		exporterMap = new HashMap<Class<?>, BlockExporter>();
	}

	/**
	 *	Returns an instance of the class factory.
	 **/
	public static BlockExporterFactory getInstance() { return singleton; }
	
	// ********************************************************
	// Class methods							 
	// ********************************************************

	
	/**
	 * Get a BlockExporter for a given exporter class name.
	 * 
	 * @param exporterName
	 */
	public BlockExporter getExporter(String exporterName) {
		try {
			// This takes a fully qualified exporter class name, not a Web Object class name. The
			// result shares the same instance cache.
			Class<?> exporterClass = Class.forName(exporterName);
			return getExporterByClass(exporterClass);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new RuntimeException("Unable to find the Block Exporter class: "+exporterName);
		}
	}

	
	/**
	 * Get a BlockExporter for a given Web Object class reference.
	 * 
	 * @param webObjectClass
	 */
	public BlockExporter getExporter(Class<?> webObjectClass) {
		// An unmapped class raises RuntimeException instead of returning null. assignBlock and
		// assignList catch it and skip the property.
		if (sourceClassToExporterClassMap.containsKey(webObjectClass)) {
			return getExporterByClass(sourceClassToExporterClassMap.get(webObjectClass));
		} else {
			throw new RuntimeException(	"There is no Block Exporter associated "+
										"with source class: "+webObjectClass.toString());
		}
	}

	
	/**
	 * Get (and allocate, if needed) an exporter identified by a class reference.
	 * 
	 * @param exporterClass
	 */
	private BlockExporter getExporterByClass(Class<?> exporterClass) {
		
		// The cache check and the insert are not synchronized, so concurrent first calls may each
		// create an instance; the last put wins.
		if (exporterMap.containsKey(exporterClass)) {
			return exporterMap.get(exporterClass);
		}
		
		try {
			// This needs a no-argument constructor reachable from this package. The
			// package-private exporter constructors fit because the factory is in the same
			// package.
			BlockExporter exporter = (BlockExporter) exporterClass.newInstance();
			exporterMap.put(exporterClass, exporter);
			return exporter;
		} catch (InstantiationException e) {
			throw new RuntimeException(	"Unable to create a new instance "+
										"of Block Exporter: "+exporterClass.toString());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(	"Unable to create a new instance "+
										"of Block Exporter: "+exporterClass.toString());
		}
	}

} // end BlockExporterFactory class
