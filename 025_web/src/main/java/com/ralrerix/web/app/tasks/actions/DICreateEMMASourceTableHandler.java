/*
 * Sends data-import changes for a report instance to the server and reports back message IDs.
 * process builds a source-table delta with getCreateSourceTableDeltaXML, applies it through the
 * instance's manipulator with fixed flags, and wraps the table ID and message ID in a response
 * block. processPickTable and processPushDataTable instead call dedicated manipulator methods and
 * return the message ID directly. Each entry point gets the instance from the report source by
 * reportId and rethrows object-layer and validation errors as HandlerException.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

public class DICreateEMMASourceTableHandler 
{
	/**
	 * Property name under which the response block reports whether the financial-reporting feature
	 * is enabled for the session.
	 */
	private static final String PARAM_FEATURE_FLAG_MDX_FINANCIAL_REPORTING = "frFlag";

	public static Block process(WebObjectsFactory webObjectsFactory, String reportId, String xt, String dict, String did, 
			String tableBindingId, String dbrId, String rid)
	throws HandlerException
	{
		// Delegates with a null table name, so the generated stb element carries no tbn attribute.
		return process(webObjectsFactory, reportId, xt, dict, did, null, tableBindingId, dbrId, rid);
	}
	
	public static Block process(WebObjectsFactory webObjectsFactory, String reportId, String xt, 
			String dict, String did, String tableName, String tableBindingId, String dbrId, String rid) throws HandlerException
	{
		WebReportSource reportSource = webObjectsFactory.getReportSource();
		WebReportManipulation reportManipulation = null;
		String messID = null;
		// A missing did is replaced by a fresh GUID, so the delta and the response's tbid property
		// both carry an ID.
		if(did == null)
		{
			did = getRandomGUID();
		}		
		//build block response
		Block responseBlock = BlockFactory.getInstance().newBlock(); 

		try
		{ 
			WebReportInstance instance = reportSource.getInstance(reportId);         
			reportManipulation = instance.getReportManipulator();
			int executionFlags = 17301504;					
			reportManipulation.setExecutionFlags(executionFlags);

			int resultFlags = 1234833824;
			reportManipulation.setResultFlags(resultFlags);	
			
			//AddSourceTable 
			String deltaXML = getCreateSourceTableDeltaXML(did, tableName, tableBindingId, xt, dict, dbrId, rid);
			WebReportInstance newInstance = reportManipulation.applyChanges(deltaXML);
			messID = newInstance.getMessageID();
		}

		catch (WebObjectsException wobjEx)
		{
			throw new HandlerException(wobjEx);
		}           	
		catch (WebReportValidationException valEx)
		{
			throw new HandlerException(valEx);
		}

		if(did != null)
		{           
			responseBlock.setName("ROOT");

			// The response's tbid property holds did, not the tableBindingId argument.
			responseBlock.setOrCreateProperty("tbid","String", did);
			responseBlock.setOrCreateProperty("msgid","String", messID);

			try 
			{
					// The object server is asked, using the current session ID, whether the
					// feature is enabled. If either exception is thrown, the property is left out
					// and the block is still returned.
					responseBlock.setOrCreateProperty(PARAM_FEATURE_FLAG_MDX_FINANCIAL_REPORTING,"Boolean",
							DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
							.IsFeatureEnabled(webObjectsFactory.getIServerSession().getSessionID(), "MDX/FinancialReporting"));
			} 
			catch (MSTRWebAPIException e) 
			{

			} 
			catch (WebObjectsException e) 
			{

			}

		}

		return responseBlock;
	}
	
	public static String processPickTable(WebObjectsFactory webObjectsFactory, String reportId, String tableName, String catalog, 
			String schema, String dbrId, String parentId, String dstType)
	throws HandlerException
		{
			WebReportSource reportSource = webObjectsFactory.getReportSource();
			WebReportManipulation reportManipulation = null;
			String messID = null;
			// A new GUID is generated on every pick-table call and passed as the table binding ID.
			String tableBindingId = getRandomGUID();

			Block responseBlock = BlockFactory.getInstance().newBlock(); 

			try
			{ 
				WebReportInstance instance = reportSource.getInstance(reportId);         
				reportManipulation = instance.getReportManipulator();
				// These execution and result flag values differ from those used by process and
				// processPushDataTable.
				int flags = 524288;
							  
				reportManipulation.setExecutionFlags(flags);

				int resultFlags = -2147483616;
				reportManipulation.setResultFlags(resultFlags);	
				
				messID = reportManipulation.createPickTable(tableBindingId, tableName, catalog, schema, dbrId, parentId, dstType).getMessageID();
			}
	
			catch (WebObjectsException wobjEx)
			{
				throw new HandlerException(wobjEx);
			}           	
			catch (WebReportValidationException valEx)
			{
				throw new HandlerException(valEx);
			}

			return messID;
		}

	/**
	 * This method generates delta XML to add source table to
     * "virtual source table" using virtual source table architecture.
	 * @param did
	 * @param tableName
	 * @param tableBindingId
	 * @param xt
	 * @param dict
	 * @param dbrId
	 * @param rid
	 * @return
	 */
	private static String getCreateSourceTableDeltaXML(String did, String tableName, String tableBindingId, String xt, String dict, String dbrId, String rid)
	{
		XMLBuilder builder = new XMLBuilder();
		
        builder.addChild("vss");
        builder.addChild("vpr");
        builder.addChild("report_manipulations");
		
		builder.addChild("report_manipulation");
        builder.addValueTag("report_manipulation_method", 115);
        builder.addChild("stb");
        
        // The did, tbn and tbid attributes are each written only when present, while xt and dict
        // are written unconditionally.
        if (did != null)
        	builder.addAttribute("did", did);
        
        if (tableName != null)
    		builder.addAttribute("tbn", tableName);
        
        if (StringUtils.isNotEmpty(tableBindingId))
        	builder.addAttribute("tbid", tableBindingId);
        	
        builder.addAttribute("xt", xt);
        builder.addAttribute("dict", dict);
        
        builder.closeElement(); // stb
        
        // target_info is added only when both dbrId and rid are non-empty. If only one of them is
        // given, neither is written.
        if (StringUtils.isNotEmpty(dbrId) && StringUtils.isNotEmpty(rid))
        {
        	builder.addChild("target_info");
            builder.addAttribute("dbrid", dbrId);
            builder.addAttribute("rid", rid);
            builder.closeElement(); // target_info
        } 
        
        builder.closeElement(); // report_manipulation
        
        // accept_sql_manipulation lands inside report_manipulations after the manipulation
        // element, before closeAll closes the remaining open elements.
        builder.addValueTag("accept_sql_manipulation", 1);
		
        builder.closeAll();
		return builder.toString();
	} 
	
	private static String getRandomGUID()
	{
		return GUID_Generator.getGUID();
	}

	public static String processPushDataTable(WebObjectsFactory webObjectsFactory, String reportId, List<String> tableList)
	throws HandlerException {
		WebReportSource reportSource = webObjectsFactory.getReportSource();

		WebReportManipulation reportManipulation = null;
		String messID = null;

		try
		{ 
			WebReportInstance instance = reportSource.getInstance(reportId);         
			reportManipulation = instance.getReportManipulator();
			int executionFlags = 17301504;					
			reportManipulation.setExecutionFlags(executionFlags);

			int resultFlags = 1234833824;
			reportManipulation.setResultFlags(resultFlags);	
			
			// The table list is handed to the manipulator as is, and the returned instance
			// supplies the message ID.
			messID = reportManipulation.createPushDataTables(tableList).getMessageID();
		}

		catch (WebObjectsException wobjEx)
		{
			throw new HandlerException(wobjEx);
		}           	
		catch (WebReportValidationException valEx)
		{
			throw new HandlerException(valEx);
		}

		return messID;
	}
}
