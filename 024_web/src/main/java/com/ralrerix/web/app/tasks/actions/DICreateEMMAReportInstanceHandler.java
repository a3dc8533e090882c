/*
 * Starts execution of a document and returns a block that carries the server's message ID. process
 * first looks up the object's definition, then chooses between two requests. If isSparkCube
 * rejects the object and no definition is forced, it runs a new instance through the report source
 * with fixed execution flags. Otherwise it sends a report definition request through the session's
 * app schema server and also gathers publish info. The checked exceptions the lookups and requests
 * raise are rethrown as HandlerException.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumDSSXMLObjectTypes;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DICreateEMMAReportInstanceHandler
{
	public static final int INVALID_RESPONSE_TYPE = -1;
	
	public static Block process(WebObjectsFactory factory, String docID, String instanceID, int forceNew) throws HandlerException
	{
		// Passing INVALID_RESPONSE_TYPE makes the long form substitute its default of 2, and
		// passing false leaves the choice of path to the type check alone.
		return DICreateEMMAReportInstanceHandler.process(factory, docID, instanceID, forceNew, INVALID_RESPONSE_TYPE, false);
    }

    public static Block process(WebObjectsFactory factory, String docID, String instanceID, int forceNew, int responseType, boolean forceDefinition) throws HandlerException
    {
    	String messageID;
    	StringWrapper publishInfo = null;
    	try
    	{
    		//check if docID is Spark Cube
            WebObjectSource src = factory.getObjectSource();
            // The lookup asks for a report type, and isSparkCube then checks the type, subtype and
            // extended type the server returns.
            WebObjectInfo srcDef = src.getObject(docID, EnumDSSXMLObjectTypes.DssXmlTypeReport, true);
            
            // For example, forceDefinition set to true sends the definition request even for an
            // ordinary report.
            if( !isSparkCube(srcDef) && !forceDefinition)
            {
	        	WebReportSource s = factory.getReportSource();
	        	s.setExecutionFlags(0x9080000);
	        	messageID = s.getNewInstanceEx(docID, instanceID, forceNew).getMessageID();
            }
            else
            {
            	//set default responseType for cube to DEFN if responseType not explicitly specified
            	responseType = (responseType != INVALID_RESPONSE_TYPE) ? responseType : 2;
            	// publishInfo is created only on this branch, which is why only definition
            	// requests add the publishInfo property below.
            	publishInfo = new StringWrapper();
            	// The session state saved with argument 0 is sent as the report style.
            	String reportStyle = factory.getIServerSession().saveState(0);
            	messageID = DSSXMLClassFactory.getServerSessionInstance().getAppSchemaServer().SendReportDefn(factory.getIServerSession().getSessionID(),null,null,docID,reportStyle,false,responseType,publishInfo);
            }
        }
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new HandlerException(e);
		}
		catch (MSTRWebAPIException e)
		{
			throw new HandlerException(e);
		}

		Block rootBlock = BlockFactory.getInstance().newBlock();
		// With no message ID the method returns an empty, unnamed block rather than failing.
		if ( null != messageID)
		{
			rootBlock.setName("MSG_ID");
			rootBlock.setOrCreateProperty("msgid","String",messageID); 
			if (null != publishInfo)
				rootBlock.setOrCreateProperty("publishInfo","String",publishInfo.getString());
		}

		return rootBlock;
	}
    
    /**
     * True only when all three values match: a subtype of 779 with any other extended type gives
     * false.
     */
    protected static boolean isSparkCube(WebObjectInfo info)
    {
    	int objectType = info.getType();
    	int subType = info.getSubType();
    	int extendedType = info.getExtendedType();
        return( ( objectType == EnumDSSXMLObjectTypes.DssXmlTypeReport ) && ( subType == 779 ) && ( extendedType == 416 ) );
    }
}
