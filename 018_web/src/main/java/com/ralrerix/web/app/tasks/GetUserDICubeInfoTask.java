/*
 * Fetches DI-related status for a comma-separated list of cube IDs from the server session and
 * returns it as a block keyed by cube ID. processRequest creates a map and hands it to
 * CubeInfoHandler, which fills it while SAX parses the server's XML reply. processRequest reads
 * the map only after parse returns, turning each StatusObject into a child block. Session and web
 * API errors become TaskInternalException, and XML parsing errors become TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This task is to get the cube status that is related to the DI feature. 
 */
public class GetUserDICubeInfoTask extends AbstractAppTask {

    // Require parameters: cubeIds
    public static final String PARAM_CUBE_IDS = "cubeIds";
    
    /**
     * Required parameter with no default; its raw value is a comma-separated ID list that
     * processRequest splits.
     */
    private TaskParameterMetadata cubeIDsParam = addParameterMetadata(PARAM_CUBE_IDS, "", true, null, "string", null);
    
    /**
     * Default constructor
     */
    public GetUserDICubeInfoTask() {
        this("This task retrieves the info if a Cube supports DDA, current DDA mode and the published status");
    }
    
    /**
     * Constructor to be used by subclasses.
     */
    protected GetUserDICubeInfoTask(String description) {
        super(description);
    }
    
    /**
     * Get status of the Cubes
     * 
     * The returned block should have the following structure:
     * {
     *       DID: 
     *       {
     *              published : true,
     *              dda: 1,
     *              ddam: 2,
     *              mdt: "....",
     *              did: ....,
     *              st: 1,
     *              cbty : 778
     *       },
     *       ...
     *  }
     */
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        String cubeIDs = cubeIDsParam.getValue(requestKeys);     

        WebIServerSession session = context.getWebIServerSession("sessionState", null);

        // Pieces are not trimmed: "A,B" gives ["A","B"], but "A, B" gives "A" and " B" with a
        // leading space, and "A,,B" keeps an empty middle ID.
        String[] cubeIdArray = cubeIDs.split(",");
        String res;
        // Keyed by the cube_id attribute from the reply, not the requested IDs, so a cube element
        // repeated in the reply overwrites the earlier entry.
        HashMap<String, StatusObject> map = new HashMap<String, StatusObject>();
        
        try
        {
            // The session ID, the split ID array and the constant 4 go to the object server as
            // they stand; the reply is an XML string.
            res = DSSXMLClassFactory.getServerSessionInstance().getObjectServer().
                        GetUserDICubeInfo(session.getSessionID(), cubeIdArray, 4);
            // The handler writes into map as elements are parsed, so map holds every accepted cube
            // element once this call returns.
            SAXSupport.getInstance().parse(res, new CubeInfoHandler(map));
        }
        catch (WebObjectsException ex)
        {
            throw new TaskInternalException(ex);
        }
        catch (MSTRWebAPIException ex)
        {
            throw new TaskInternalException(ex);
        }
        catch (XMLSupportRuntimeException ex)
        {
            throw new TaskException(ex);
        } catch (SAXException e) {
            throw new TaskException(e);
        }
        
        // Outer block that gets one Block-typed property per cube, named by its ID; HashMap
        // iteration order is unspecified, so properties need not follow request order.
        Block b = BlockFactory.getInstance().newBlock();
        
        for (Map.Entry<String, StatusObject> entry : map.entrySet())
        {
            String cubeDID= entry.getKey();
            StatusObject s = entry.getValue();
            Block cube = BlockFactory.getInstance().newBlock();
            
            cube.getOrCreateProperty("published", "Boolean").setValue(s.published);
            cube.getOrCreateProperty("dda", "Integer").setValue(s.dda);
            cube.getOrCreateProperty("ddam", "Integer").setValue(s.ddam);
            cube.getOrCreateProperty("mdt", "String").setValue(s.mdt);
            // "did" repeats the map key, because StatusObject does not store the ID itself.
            cube.getOrCreateProperty("did", "String").setValue(cubeDID);
            // The output name "st" carries the value read from the "stp" attribute.
            cube.getOrCreateProperty("st", "Integer").setValue(s.stp);
            cube.getOrCreateProperty("cbty", "Integer").setValue(s.cbty);
            b.getOrCreateProperty(cubeDID, "Block").setValue(cube);
        }
        
        output.getPrimaryContent(true).append(b);
    }
    
    /**
     * The class used to handle the XML response.
     */
    private class CubeInfoHandler extends AbstractHandler {
        private HashMap<String, StatusObject> map;
        
        CubeInfoHandler(HashMap<String, StatusObject> m) {
            map = m;
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attr) throws SAXException {
            // Any other element, including its children's text, is ignored; nesting does not
            // matter because each cube element is read from its own attributes.
            if (!"cube".equals(localName))
                return;

            String cube_id = attr.getStrValue("cube_id", "");
            
            // Cube elements with a missing or empty cube_id are dropped and never reach the
            // output.
            if (cube_id.isEmpty())
                return;
            
            // Published is derived from whether "sz" is non-empty: sz="1024" gives true, and a
            // missing or empty sz gives false.
            boolean published = !attr.getStrValue("sz", "").isEmpty();
            // -1 is passed as the fallback for each integer attribute, so -1 in the output marks a
            // value the reply did not supply.
            int dda = attr.getIntValue("dda", -1);
            int ddam = attr.getIntValue("ddam", -1);
            String mdt = attr.getStrValue("mdt", "");
            int stp = attr.getIntValue("stp", -1);
            int cbty = attr.getIntValue("cbty", -1);
            map.put(cube_id, new StatusObject(published, dda, ddam, mdt, stp, cbty));
        }

        /**
         * End tags need no handling because every value is taken at the start tag.
         */
        @Override
        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        }
    }
    
    /**
     * The object used to hold the status info
     */
    private class StatusObject {
        boolean published;
        int dda;
        int ddam;
        String mdt;
        int stp;
        int cbty;
        
        public StatusObject(boolean p, int d, int dm, String m, int sp, int cbty) {
            published = p;
            dda = d;
            ddam = dm;
            mdt = m;
            stp = sp;
            this.cbty = cbty;
        }
    }
}
