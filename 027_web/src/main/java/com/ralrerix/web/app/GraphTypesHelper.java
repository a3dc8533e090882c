package com.ralrerix.web.app;

import com.ralrerix.utils.cache.ResourceBundleCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * See documentation at {@link #main(String[])}.
 * 
 */
class GraphTypesHelper
{
	/**
	 * The name of the resource bundle file that describes the hierarchy of
	 * graph types.
	 */
	private static final String BUNDLE_NAME = "resources.GraphTypes";
	
	/**
	 * The resource bundle file to access the hierarchy of the graph types.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundleCache
				.getBundle(BUNDLE_NAME);
	
	/**
	 * The pattern for matching a line that contains the list of graph types.
	 */
	private static final Pattern MAJOR_TYPES_ARRAY = Pattern.compile(
				"^(.*)@MAJOR_TYPES_ARRAY@(.*)$"
			);
	
	/**
	 * The pattern for matching a line that contains the list of graph
	 * subtypes.
	 */
	private static final Pattern SUB_TYPES_ARRAY = Pattern.compile(
				"^(.*)@SUB_TYPES_ARRAY@(.*)$"
			);
	
	/**
	 * Accepts file names for the graph template and the target JavaScript file,
	 * parses the list of graph types from the
	 * <code>resources.GraphTypes</code> resource bundle
	 * and replaces <code>@MAJOR_TYPES_ARRAY@</code> and
	 * <code>@SUB_TYPES_ARRAY@</code> patterns in provided template file with the
	 * actual array of graph types and graph subtypes respectively.
	 * <p>
	 * 
	 * <h1>Usage</h1>
	 * <p>
	 * <dl>
	 * <dt><code>GraphTypesHelper &lt;graphTemplateFile&gt; &lt;generatedJSFile&gt;</code></dt>
	 * </dl> 
	 * where the name <code>&lt;graphTemplateFile&gt;</code> points to the source
	 * template for the JavaScript file. The generated file, specified by
	 * <code>&lt;generatedJSFile&gt;</code>, contains the lists of graph major
	 * types and graph subtypes.
	 * <p>
	 * 
	 * <h1>Exit codes</h1>
	 * <ul>
	 * <li>1 - unable to write JS file, missing resources or any other fatal
	 * failure</li>
	 * <li>0 - file was successfully created</li>
	 * </ul>
	 * 
	 * @param args The template file name and the output file name.
	 */
	public static void main(String[] args)
	{
		// Exactly two arguments are required; any other count exits with status 1.
		if (args.length != 2)
		{
			System.err.println(
					"Wrong number of arguments: expected 2, found "
						+ args.length
				);
			System.err.println(
					"Usage: GraphTypesHelper <graphTemplateFile> <generatedJSFile>"
				);
			System.exit(1);
		}
		
		if (!generateJavaScriptFile(args[0], args[1]))
		{
			System.err.println("Failed to generate JavaScript file: " + args[1]);
			System.exit(1);
		}
	}
	
	/**
	 * Generates target file <code>targetFile</code> from
	 * <code>templateFile</code> by replacing patters
	 * <code>@MAJOR_TYPES_ARRAY@</code> and <code>@SUB_TYPES_ARRAY@</code>
	 * with the list of graph major types and graph subtypes respectively.
	 * 
	 * @param templateFile The name of the source file to be transformed.
	 * @param targetFile The name of the output file to be generated.
	 * 
	 * @return <code>true</code> if output file generated, <code>false</code> if
	 * failed to generate output file.
	 */
	private static boolean generateJavaScriptFile(
		String templateFile, String targetFile
	)
	{
		BufferedReader reader = null;
		PrintWriter writer = null;
		
		try
		{
			reader = new BufferedReader(
						new FileReader(templateFile)
					);
			writer = new PrintWriter(
						new BufferedWriter(
								new FileWriter(targetFile)
							)
					);
			
			String line;
			while((line=reader.readLine()) != null)
			{
				Matcher majTypesMatcher = MAJOR_TYPES_ARRAY.matcher(line);
				Matcher subTypesMatcher = SUB_TYPES_ARRAY.matcher(line);
				
				// Only the first placeholder on a line is replaced; a line with both placeholders
				// gets only the major-types array.
				if (majTypesMatcher.matches())
				{
					// The text before and after the placeholder is kept, so the array is spliced
					// in place.
					writer.print(majTypesMatcher.group(1));
					generateMajorTypesArray(writer);
					writer.println(majTypesMatcher.group(2));
				}
				else if (subTypesMatcher.matches())
				{
					writer.print(subTypesMatcher.group(1));
					generateSubtypesArray(writer);
					writer.println(subTypesMatcher.group(2));
				}
				else
				{
					writer.println(line);
				}
			}
			
			// The finally block still closes both files after this return.
			return true;
		}
		catch(FileNotFoundException e)
		{
			System.err.println("Unable to open file: " + e.getMessage());
			return false;
		}
		catch(IOException e)
		{
			System.err.println("Unable to write file: " + e.getMessage());
			return false;
		}
		finally
		{
			if (reader != null)
			{
				try { reader.close(); } catch(Exception e) { }
			}
			if (writer != null)
			{
				// PrintWriter hides write errors instead of throwing them, so a failed write can
				// still report success.
				try { writer.close(); } catch(Exception e) { }
			}
		}
	}
	
	/**
	 * Returns the string that has the specified <code>key</code> in the
	 * resource bundle or <code>null</code> if such key does not exist.
	 * 
	 * @param key The key of the string to load.
	 * @return A string or <code>null</code>,
	 */
	private static String getString(String key)
	{
		try
		{
			// A missing key gives null, and that ends the numbered-key loops below.
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			return null;
		}
	}
	
	/**
	 * Generates a JavaScript array with the currently existing graph subtypes
	 * to be used for creating charts.
	 * 
	 * @param sb {@link PrintWriter} to write the result to.
	 */
	private static void generateSubtypesArray(PrintWriter sb)
	{
		// Generate list of graph subtypes
		sb.print("[");
		
		int idx = 0;
		// Subtypes are read from consecutive keys GraphSubTypes.0, GraphSubTypes.1 and so on; the
		// first missing index stops the loop, so a gap drops every later entry.
		String subType = getString("GraphSubTypes." + idx);
		String prefix = "";
		
		while(subType != null)
		{
			// Missing desc, cmdid or bwise keys come out as the literal text null, and values are
			// not escaped inside the quotes.
			String description = getString(subType + ".desc");
			String cmdId = getString(subType + ".cmdid");
			String bwise = getString(subType + ".bwise");
			
			// The comma goes before every item except the first, so the array has no trailing
			// comma.
			sb.println(prefix);
			prefix = ",";
			sb.print(
					"    { d: '"
						+ description + "', i: '"
						+ cmdId + "', f: " + bwise + "}"
				);
			
			// Proceed to next subtype
			subType = getString("GraphSubTypes." + (++idx));
		}
		
		sb.println();
		sb.print("  ]");
	}
	
	/**
	 * Generates a JavaScript array with the currently existing graph major
	 * types to be used for creating charts.
	 * 
	 * @param sb {@link PrintWriter} to write the result to.
	 */
	private static void generateMajorTypesArray(PrintWriter sb)
	{
		// Generate list of graph major types
		sb.print("[");
		
		int idx = 0;
		// Major types follow the same numbered-key rule, using the keys GraphTypes.0, GraphTypes.1
		// and so on.
		String majorType = getString("GraphTypes." + idx);
		String prefix = "";
		
		while(majorType != null)
		{
			String description = getString(majorType + ".desc");
			String dssId = getString(majorType + ".dssid");
			
			sb.println(prefix);
			prefix = ",";
			// The dssid is written without quotes, so the resource value has to be a valid
			// JavaScript expression.
			sb.print(
					"    { d: '"
						+ description + "', i: " + dssId + "}"
				);
			
			// Proceed to next major type
			majorType = getString("GraphTypes." + (++idx));
		}
		
		sb.println();
		sb.print("  ]");
	}
}
