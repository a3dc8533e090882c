/*
 * Renders a prompt's markup from an XSL-based transform. getXslFileName picks the stylesheet name:
 * first the xslFileName parameter, then the prompt's PSXSL display property, then a
 * per-prompt-type default. getXslDocument loads that name from the resource cache, and
 * getPromptXmlDocument parses the prompt's XML. renderPromptContent writes nothing unless the
 * stylesheet document was found. Otherwise it transforms the prompt XML into a string and appends
 * it line by line, dropping any leading XML declaration. Any exception becomes a logged error plus
 * error markup.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.TransformerParameters;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Transform that renders a prompt using an xsl file
 */
public class PromptXSLTransform extends AbstractPromptObjectTransform 
{
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptXSLTransform";
	private static final String STYLE_NAME_PROPERTY = "PSXSL";
	private static final String DEFAULT_STYLE = "DefaultPSXSL.XSL";
	/**
	 * Matches a whole line that starts with "<?xml ", runs to the first "?>", and captures the
	 * rest. For example, `<?xml version="1.0"?><div>` captures "<div>", while "<div>" alone does
	 * not match.
	 */
	private static final Pattern XML_DECL_PATTERN = Pattern.compile("\\<\\?xml (?:(?!\\?\\>).)*+\\?\\>(.*+)$");
	/**
	 * Public so callers can set it; an empty value defers to the prompt's PSXSL property and then
	 * to the type default.
	 */
	public FormalParameter xslFileName;
	
	public PromptXSLTransform()
	{
		super();
		// Default is the empty string, which getXslFileName treats as "not set".
		xslFileName = addFormalParameter( "xslFileName", 1, "",
        "Specifies the name of the xsl file to use. If the value is empty (default) it will use the value defined in the prompt's extended property." );
		setAnnotation( xslFileName, FormalParameterAnnotation.USABLE );
	}
	
	protected Document getXslDocument()
	{
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.entering(CLASS_NAME, "getXslDocument");
		
		Document doc = null;
		ResourceCacheManager cm = ResourceCacheManager.getInstance();
		// With no cache manager the result stays null, and renderPromptContent then renders
		// nothing.
		if (cm != null)
			doc = cm.getResourceObjectDocument(getXslFileName());
		
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.exiting(CLASS_NAME, "getXslDocument", doc);
		
		return doc;
		
	}
	
	protected Document getPromptXmlDocument() throws XMLSupportException 
	{
		
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.entering(CLASS_NAME, "getPromptXmlDocument");
		
		Document doc = null;
		
		DOMSupport domSupport = DOMSupport.newInstance();
		
		if (domSupport != null)
		{
			// Without a prompt or web prompt this returns null; parse failures propagate as
			// XMLSupportException to renderPromptContent's catch.
			if ((getPrompt() != null) && (getPrompt().getWebPrompt() != null))
				doc = domSupport.parse(getPrompt().getWebPrompt().getXML());
		}
		
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.exiting(CLASS_NAME, "getPromptXmlDocument", doc);
		
		
		return doc;
		
	}
	
	public void renderPromptContent(MarkupOutput out) 
	{
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "renderPromptContent", new Object[]{out});
		
		try (StringWriter stringWriter = new StringWriter()) 
		{
			Document xslDoc = getXslDocument();
			Document xmlDoc = getPromptXmlDocument();
			// A null stylesheet document skips all output, so a missing XSL yields empty content
			// rather than an error.
			if (xslDoc != null)
			{
				StreamResult sr = new StreamResult(stringWriter);
				TransformerParameters params = new TransformerParameters();
				// The declaration is requested in the output, so the line loop below is what
				// removes it from the markup.
				params.setOmitDeclaration(false);
				XMLUtils.newInstance().transform(xmlDoc, sr, params);
				
				// strip any xml declaration from the rendered lines
				try (StringReader sr2 = new StringReader(stringWriter.toString()); BufferedReader reader = new BufferedReader(sr2))
				{
					String newLine ;
				    // readLine strips line terminators, so the lines are appended back-to-back
				    // with no newlines between them.
				    while ((newLine=reader.readLine())!=null){
				    	Matcher matcher = XML_DECL_PATTERN.matcher(newLine);
				    	// Only a line that begins with the declaration is trimmed; a declaration
				    	// elsewhere in a line is left as is.
				    	if (matcher.matches()) {
				    		out.append(matcher.group(1));
				    	} else {
				    		out.append(newLine);
				    	}
				    }
				}
			}
			
		} 
		catch (Exception e) 
		{
			// Logs at SEVERE and writes error markup into the same output, after any lines already
			// appended.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPromptContent", e.getMessage(), e);
			HTMLHelper.displayError(out, CLASS_NAME, "renderPromptContent", e, 
										getDescriptor(1167), e.getMessage());
		}
		
		
		
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "renderPromptContent");
		
		
	}
	
	/**
	 * Check to see if the prompt is of a complex nature aka
	 * if it requires the viewport to be propagated
	 */
	public boolean isAnswerComplex() 
	{
		return false;
	}
	
	public String getDescription() 
	{
		return "This is a transform used to render a Prompt using an xsl file";
	}
	
	
	/**
	 * @deprecated Use getXslFileName instead
	 */
	@Deprecated
	protected String getStyleXsl(WebPrompt prompt)
	{
		// The prompt argument is ignored; the name always comes from this transform's own prompt.
		return getXslFileName();
	}
	
	protected String getXslFileName()
	{
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.entering(CLASS_NAME, "getXslFileName");
		
		String xslFileName = null;
		
		
		try{
			// Example: the parameter is empty and the property is "defaultpsxsl.xsl" on a type-2
			// prompt. The case-insensitive match with DEFAULT_STYLE then selects
			// "PromptElement_cart.xsl".
			xslFileName = getStringValue(this.xslFileName);
			if (StringUtils.isNotEmpty(xslFileName)){
				return xslFileName;
			}
			// Past this point a null prompt or null display properties would throw, since nothing
			// here checks for them.
			WebPrompt prompt = getPrompt().getWebPrompt();
			
			WebProperty property = prompt.getDisplayProperties().getByName(STYLE_NAME_PROPERTY);
			if (property != null)
				xslFileName = property.getValue();
			// An absent property leaves the name null, which isEmpty treats like an empty value.
			if (StringUtils.isEmpty(xslFileName) || DEFAULT_STYLE.equalsIgnoreCase(xslFileName))
				xslFileName = getDefaultXslFileName(prompt);
			return xslFileName;
		}finally{
			if (Log.logger.isLoggable(Level.FINER)) 
				Log.logger.exiting(CLASS_NAME, "getXslFileName", xslFileName);
		}
		
		
	}
	
	protected String getDefaultXslFileName(WebPrompt prompt) 
	{
		
		if (Log.logger.isLoggable(Level.FINER)) 
			Log.logger.entering(CLASS_NAME, "getDefaultXslFileName", new Object[]{prompt});
		
		switch (prompt.getPromptType())
		{
			case 1:
				if (Log.logger.isLoggable(Level.FINER)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptConstant_textbox.xsl");
				
				return "PromptConstant_textbox.xsl";
				
			case 2:
				if (Log.logger.isLoggable(Level.FINER)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptElement_cart.xsl");
				
				return "PromptElement_cart.xsl";
				
			case 3:
				
				// Type 3 must be a WebExpressionPrompt, or this cast throws ClassCastException.
				WebExpressionPrompt expPrompt = (WebExpressionPrompt) prompt;
				if (expPrompt.getExpressionType() == 16)
				{
					if (Log.logger.isLoggable(Level.FINER)) 
						Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptExpression_HierCart_OPTsearch_drill_qual.xsl");
					
					return "PromptExpression_HierCart_OPTsearch_drill_qual.xsl";
				}
				
				if (Log.logger.isLoggable(Level.FINE)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptExpression_cart.xsl");
				
				return "PromptExpression_cart.xsl";
				
			case 4:
				if (Log.logger.isLoggable(Level.FINER)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptObject_cart.xsl");
				
				return  "PromptObject_cart.xsl";
				
			case 5:
				if (Log.logger.isLoggable(Level.FINER)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptLevel_cart.xsl");
				
				return "PromptLevel_cart.xsl";
				
			// Unlisted types get the same file as type 1.
			default:
				if (Log.logger.isLoggable(Level.FINE)) 
					Log.logger.exiting(CLASS_NAME, "getDefaultXslFileName", "PromptConstant_textbox.xsl");
				
				return "PromptConstant_textbox.xsl";
		}
	}
	
}
