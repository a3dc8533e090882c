/*
 * Fetches the bytes of an embedded image from I-Server with a binary XML command and writes them
 * out as the response content. The command carries the session, the message id and the optional
 * object id. It is sent up to three times until a non-null result arrives. The response header is
 * stripped, the first two data bytes pick the content type, and a Cache-Control header is added
 * only when an object id was given. Web API and web object exceptions are rethrown wrapped in
 * TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.nio.ByteBuffer;

/**
 * send binary XML command to i-server for getting images
 */
public class GetRWEmbeddedImageTask extends AbstractAppTask
{
    private static final String PARAM_OBJECT_ID = "oid";
    
    private TaskParameterMetadata objectIdParam;
    
    /**
     * Number of leading bytes in the server response that come before the image data and are never
     * written out.
     */
    private static final int STREAM_HEADER_LENGTH = 9;
    private static final String CACHE_CONTROL_HEADER = "max-age=31536000";
    public GetRWEmbeddedImageTask()
    {
        super("This task gets images from I-Server");
        addSessionStateParam(false, null);
        // The message id is required; the object id registered below is optional.
        addMessageIDParam(true, null);
        objectIdParam = addParameterMetadata(PARAM_OBJECT_ID, "the object id of image", false, null, "string", null);
    }
    
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException
    {
        try
        {
            RequestKeys requestKeys = context.getRequestKeys();
            WebIServerSession session = context.getWebIServerSession( "sessionState", null);
            if (session == null)
            {
                throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
            }
            String sessionId = session.getSessionID();
            String msgID = msgIDParam.getValue(requestKeys);            
            String imageId = objectIdParam.getValue(requestKeys);
            
            // The command elements are added in this order; the resolved session id and the mid
            // and did attributes are set after the last one, and closeAll then closes every open
            // element.
            XMLBuilder xml = new XMLBuilder();
            xml.addChild("st");
            xml.addChild("sst");
            xml.addChild("st");
            xml.addChild("cmd");
            xml.addChild("get_binary_data");
            
            XMLUtils.appendResolvedSessionId(sessionId, xml);
            xml.addAttribute("mid", msgID);
            xml.addAttribute("did", imageId);
            xml.closeAll();
          
            IntWrapper status = new IntWrapper();
            StringWrapper message = new StringWrapper();
            byte[] result = null;
            // try three times in case something is wrong 
            for (int i = 0; result == null && i < 3; i++)
            {
                result = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(xml.toString(), session.getSessionID(), null, 0L, status, message);
            }
            
            //check content type, default to png
            short type = 0;
            String contentType = "image/png";
            MarkupOutput output = null;
            byte[] content = null;
            // A response of nine bytes or fewer counts as having no image. For a 109-byte
            // response, content gets the 100 bytes that start at offset 9.
            if(result != null && result.length > STREAM_HEADER_LENGTH)
            {
                content = new byte[result.length - STREAM_HEADER_LENGTH];
                System.arraycopy(result, STREAM_HEADER_LENGTH, content, 0, content.length);
                output = taskOutput.getPrimaryContent(true);
                // Reads the first two data bytes in ByteBuffer's default big-endian order; bytes
                // FF D8 give (short)0xFFD8, which selects image/jpeg.
                type = ByteBuffer.wrap(content, 0, 2).getShort();
            }
            
  
            
            // (short)0xFFD8, "JPG");
            // (short)0x424D, "BMP");
            // (short)0x4749, "GIF");
            // (short)0x8950, "PNG");
            switch (type)
            {
            case (short)0xFFD8:
                contentType = "image/jpeg";
                break;
            case (short)0x424D:
                contentType = "image/bmp";
                break;
            case (short)0x4749:
                contentType = "image/gif";
                break;
            case (short)0x8950:
                contentType = "image/png";
                break;
            // Unrecognized signatures keep the image/png default, and so does the no-data case
            // where type stays 0.
            default: 
                break;
            }
        
            // if no image data was returned, 
            // nothing will be set
            if (output != null)
            {
                output.setContentType(contentType);
                // only cache images requested by object id 
                if (imageId != null)
                {
                    output.addHeader("Cache-Control", CACHE_CONTROL_HEADER);
                }
                output.append(content);
            }
        }
        catch(MSTRWebAPIException e)
        {
            // Both API exception types are rethrown as TaskException with the original as cause,
            // so the request fails instead of returning empty content.
            throw new TaskException(e);
        }
        catch(WebObjectsException e)
        {
            throw new TaskException(e);
        }
    }
}
