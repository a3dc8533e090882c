/*
 * Sends the Usher create_session request for QR login and turns the reply into a result that the
 * caller reads from getResult or getResultArray. requestQRCodeToken, based on the task name in the
 * request keys, picks the mode in both addRequestParameters and handleResponse. For the usherQR
 * task the server returns JSON, and its code is repackaged together with the client id. Otherwise
 * the server returns an image, which is kept as raw bytes or as Base64 text. In both modes the
 * session cookie from the response headers is stored in the shared UsherSessionHelper.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class UsherQRCodeRequest extends NetworkRequest implements EnumUsherRequest
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.usher.UsherQRCodeRequest";


    
	private static final String EXPIRATION_TIME_IN_SECONDS = "expiration_time";
    private static final String NUM_TIMES_QR_CODE_CAN_BE_SCANNED = "multi_use";
    
    private String status;
    private String message;
    private String userName;
    private RequestKeys keys;
    
    private String contentType;
    private String result;
    private byte[] resultArray;
    
    private UsherSessionHelper usherSessionHelper;
  
    /**
     * Targets sso/create_session on the helper's Usher base URL; the same helper later supplies
     * the client id and receives the session cookie.
     */
    public UsherQRCodeRequest(RequestKeys keys, UsherSessionHelper usherSessionHelper) throws WebObjectsException
    {
        super(usherSessionHelper.getUsherBaseURL(), "sso/create_session", HttpServletResponse.SC_OK, true);
        this.keys = keys;
        this.usherSessionHelper = usherSessionHelper;
    }
    
    @Override
    protected void handleResponse(InputStream inputStream, String responseContentType,
            Map<String, List<String>> responseHeaderFields) throws TaskInternalException
    {
        byte[] imageArr;

    	int readByte = 0;
    	BufferedReader reader;
        StringBuilder respMsg;
        String method = "handleResponse";;
        // The taskContentType value from the request decides below whether image bytes are
        // returned as text or as an array.
        String requestContentType = AuthUtils.getValueFromRequest("taskContentType", keys);
        try
        {     
            if (requestQRCodeToken(keys)){
            	reader = new BufferedReader(new InputStreamReader(inputStream));
            	respMsg = new StringBuilder();
            	String line;
            	// Lines are joined again with newlines so that the whole body parses as one JSON
            	// document.
            	while ((line = reader.readLine()) != null)
            	{
            		respMsg.append(line).append(StringUtils.NEWLINE);
            	}
            	JSONObject resultjson = new JSONObject(respMsg.toString());
            	String code = resultjson.getString("code");
            	
            	// The result becomes a JSON object with exactly the keys code and clientID.
            	Map<String, String> resmap = new HashMap<String,String>();
            	resmap.put("code", code.toString());
            	resmap.put("clientID", usherSessionHelper.getClientId());
            	
            	JSONObject jobj = new JSONObject(resmap);
            	setResult(jobj.toString()); 
        	} else {
            
                    // Copies the image stream in 1024-byte chunks until read returns -1.
                    byte[] temparr = new byte[1024];
                    ByteArrayOutputStream buffer1 = new ByteArrayOutputStream(0x1000);
                    while ((readByte = inputStream.read(temparr)) != -1) {
                        buffer1.write(temparr, 0, readByte);
                    }
                    buffer1.close();
                    imageArr = buffer1.toByteArray();
                    // An empty body means the server sent no QR image, which is reported with code
                    // -2000006.
                    if (imageArr.length == 0){
                    	TaskInternalException temp = new TaskInternalException(-2000006, "Usher did not return a QR code");
                    	   Log.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), method, "EXCEPTION", temp);
                           throw temp;
                    }
                    // For the json content type the image goes into result as Base64 text; for any
                    // other value the raw bytes go into resultArray.
                    if (StringUtils.isEqual("json", requestContentType)) {
                        setResult(Base64Harder.encodeBytes(buffer1.toByteArray()));
                    } else {
                        setResultArray(buffer1.toByteArray());
                    }
            }
            // Runs after either branch, so the helper always holds the session cookie of this
            // reply once handling succeeds.
            String cookie = NetworkRequest.getCookieFromResponseHeader(responseHeaderFields);
            usherSessionHelper.setUsherSession(cookie); 
           
        }
        catch (MSTRCheckedException mstrException)
        {
            throw new TaskInternalException(-2000005, "Processing Failed: " + mstrException.getMessage());
        }
        catch (Exception exception)
        {
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, method, exception.getMessage(), exception);
                }
                throw new TaskInternalException(-2000005, "Processing Failed: " + exception.getMessage());
        }
    } 
     
    
    @Override
    protected void addRequestParameters() throws TaskException
    {
        // type and client_id are sent with every request; session_data is added last, after the
        // mode-specific parameters.
        requestParams.put("type", "nonblock");
        try
        {
            requestParams.put("client_id", usherSessionHelper.getClientId());
        }
        catch (WebObjectsException e)
        {
           throw new TaskException(e);
        }
       	// Only image requests send the scan count, the image flag and the expiry.
       	if (!requestQRCodeToken(keys)){
	        requestParams.put(NUM_TIMES_QR_CODE_CAN_BE_SCANNED, UsherPropertiesBuilder.getUsherNumQRScanParam());

	        requestParams.put("return_image", "1");
	        // set the expiration for the QR code for usher
	        int adjustTime = Integer.parseInt(UsherPropertiesBuilder.getUsherQRCodeLifeParam());
	        adjustTime = adjustTime+60; // theoretical max is 24h
	        if(adjustTime > 86400) adjustTime = 86400;
	        String expTime = String.valueOf(adjustTime);
	        requestParams.put(EXPIRATION_TIME_IN_SECONDS, expTime);
      	}
      
		requestParams.put("session_data", "{\"description\": \"create session\"}");       
    }

    
    public String getStatus()
    {
        return status;
    }

    
    protected void setStatus(String status)
    {
        this.status = status;
    }

    
    public String getMessage()
    {
        return message;
    }

    
    protected void setMessage(String message)
    {
        this.message = message;
    }

    
    public String getUserName()
    {
        return userName;
    }

    
    protected void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    /**
     * Filled by handleResponse with the code and clientID JSON for usherQR, or with Base64 image
     * text for the json content type; null when neither applies.
     */
    public String getResult()
    {
        return result;
    }

    
    public void setResult(String result)
    {
        this.result = result;
    }

    
    /**
     * Holds the raw image bytes when the content type is not json.
     */
    public byte[] getResultArray()
    {
        return resultArray;
    }

    
    public void setResultArray(byte[] resultArray)
    {
        this.resultArray = resultArray;
    }


    
    @Override
    protected void handleResponse(String resultString) throws TaskInternalException
    {
        //do nothing
    }
    
    public String getContentType()
    {
        return contentType;
    }
    @Override
    protected void addRequestProperties() {
        
    }

    /**
     * True only when the request's task is usherQR; this flag switches both the parameters that
     * are sent and the way the reply is read.
     */
    public static boolean requestQRCodeToken(RequestKeys reqKeys)
    {
    	if ("usherQR".equals(AuthUtils.getTask(reqKeys))){
            return true;
        } else {
            return false;
        }    	
    }

}
