package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.exporters.BlockExporter;
import com.ralrerix.web.blocks.exporters.BlockExporterFactory;
import com.ralrerix.web.blocks.exporters.ExporterContext;
import com.ralrerix.web.blocks.exporters.ExporterInstructions;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebPrompts;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a "Resolution" block holding the locale and the exported prompts, or a locale-only
 * literal when there are no prompts.
 */
public class GetPromptsTask extends MobilePromptsXmlTask
{
  // parameter name

  private static final String PARAM_NAME_INCLUDE_CLOSED="includeClosed";
  private final TaskParameterMetadata includeClosedParam;

  // The root Block name for the resolution object
  private static final String BLK_RESOLUTION = "Resolution";

  // The root block property names
  private static final String BLP_RESOLUTION_LOCALE = "lcl"; // locale
  private static final String BLP_RESOLUTION_LOCALE_FORMAT_XML = "lcl_format_xml"; // locale format xml

  // name of property in which a BlockList of prompts is put
  private static final String BLP_RESOLUTION_PROMPTS_LIST = "prompts";

  public GetPromptsTask()
  {
    setDescription( "This task returns a list of prompt questions and answers for a report or document." );
    // Defaults to "false", so closed prompt answer XML is left out unless requested.
    includeClosedParam = addParameterMetadata(PARAM_NAME_INCLUDE_CLOSED, "Whether to include answer XML for closed prompts.",
        false, "false", "boolean", null);
  }

  @Override
  protected void buildResponse( MarkupOutput output,
                                TaskRequestContext taskContext,
                                WebPrompts prompts,
                                String locale,
                                WebIServerSession session,
                                boolean includeFormats )
    throws TaskException
  {
    try
      {
        if (prompts == null)
        {
            // With no prompts the output bypasses the block exporter and contains only the locale,
            // for example {lcl:"1033"}.
            output.append("{" + BLP_RESOLUTION_LOCALE + ":\"" + locale + "\"}");
        }
        else
        {
          // create the root block

          BlockFactory bf = BlockFactory.getInstance();
          Block rootBlock = bf.newBlock( BLK_RESOLUTION );

          // set the locale property

          rootBlock.getProperty( BLP_RESOLUTION_LOCALE ).setValue( locale );

          includeFormats( rootBlock, session, includeFormats );

          // get the list of prompt data objects into a block list,

          BlockList promptsList = bf.newBlockList();
          rootBlock.getProperty( BLP_RESOLUTION_PROMPTS_LIST ).setValue( promptsList );

          // get the exporter for the web prompts

          BlockExporterFactory exporterFactory = BlockExporterFactory.getInstance();
          BlockExporter   exporter        = exporterFactory.getExporter( WebPrompts.class );

          // get an instruction object with properties to exclude

          ExporterInstructions instructions  = new ExporterInstructions();
          // Passed with false below, so these properties are left out of the exported prompts. One
          // list is shared by constant and element prompts.
          String excludedProps="did, n, t, st, desc, ab, icp, k, used, clsd, cncl, reus, xml";
          instructions.setIncludeProperties( "ConstantPrompt", excludedProps, false );
          instructions.setIncludeProperty( "ConstantPromptAnswer", "xml", false );
          instructions.setIncludeProperties( "ElementsPrompt", excludedProps, false );
          instructions.setIncludeProperty( "ElementsPromptAnswer", "xml", false );
          instructions.setIncludeProperties( "Attribute", "fms, es, ilk, xml", false );

          /**
           * Whether or not to include answer XML for closed prompts.
           */
          RequestKeys reqKeys=taskContext.getRequestKeys();
          // Only the exact lowercase value "true" enables this.
          boolean includeClosed=("true".equals(includeClosedParam.getValue(reqKeys))?true:false);

          // export the prompts

          Map<String, Object> exporterContextProperties=new HashMap<String, Object>();
          // The exporter receives this flag through the context map under the parameter name, not
          // through the instructions.
          exporterContextProperties.put(PARAM_NAME_INCLUDE_CLOSED, includeClosed);
          ExporterContext context=new ExporterContext(exporterContextProperties, null, instructions);
          exporter.exportInto(context, promptsList, prompts);

          // set the root block so that it can be sent to the browser.

          taskContext.setRootBlock( rootBlock, output );
        }
      }
    catch (Exception e)
      {
        // Any exception, including runtime ones, is reported as a configuration error.
        throw new TaskConfigurationException( e );
      }
  }

  private void includeFormats( Block rootBlock,
                               WebIServerSession session,
                               boolean includeFormats)
  {
    // The format XML uses the session's number locale, not the locale argument passed to
    // buildResponse.
    if ( includeFormats )
    {

      // add the language format xml as an additional property of
      // the block

      rootBlock.setOrCreateProperty( BLP_RESOLUTION_LOCALE_FORMAT_XML,
                                     "String",
                                     FormatUtils.
                                       getFormatXML(session.getNumberWebLocale().getLocale()));

    }
  }
}
