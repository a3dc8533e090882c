package com.ralrerix.web.app.utils.usher;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class requests an Usher registration session, either as a QR code image or as a
 * registration code token.
 */
public class UsherQRCodeRequest extends NetworkRequest implements EnumUsherRequest {
  /** The com.ralrerix.web.app.utils.usher.UsherQRCodeRequest */
  private static final String CLASS_NAME =
      "com.ralrerix.web.app.utils.usher.UsherQRCodeRequest";
  /** The expiration_time */
  private static final String EXPIRATION_TIME_IN_SECONDS = "expiration_time";

  /** The NUM_TIMES_QR_CODE_CAN_BE_SCANNED */
  private static final String NUM_TIMES_QR_CODE_CAN_BE_SCANNED = "multi_use";
  /** The status */
  private String status;
  /** The message */
  private String message;
  /** The userName */
  private String userName;
  /** The keys */
  private RequestKeys keys;
  /** The contentType */
  private String contentType;
  /** The result */
  private String result;
  /** The resultArray */
  private byte[] resultArray;
  /** The usherSessionHelper */
  private UsherSessionHelper usherSessionHelper;
  /**
   * UsherQRCodeRequest
   *
   * @param keys RequestKeys
   * @param usherSessionHelper UsherSessionHelper
   * @throws WebObjectsException when other exceptions occur
   */
  public UsherQRCodeRequest(RequestKeys keys, UsherSessionHelper usherSessionHelper)
      throws WebObjectsException {
    // The base URL comes from the session helper, so a null helper fails here before any field is
    // set. The endpoint path and the 200 and true arguments are fixed for every instance.
    super(usherSessionHelper.getUsherBaseURL(), "sso/create_registration_session",
        200, true);
    this.keys = keys;
    this.usherSessionHelper = usherSessionHelper;
  }

  /**
   * This method reads the JSON response, stores the device and session cookies, and sets the
   * result. For a QR code token request, the result is reduced to the client id, code,
   * pnEnabled, resourceCode and device id.
   *
   * @param inputStream InputStream - returns the JSON stream
   * @param contentType String
   * @param headerValues a Map containing all the headers with a set of values - this is from IS
   *        request
   * @throws TaskInternalException when Processing Failed
   */
  @Override
  protected void handleResponse(InputStream inputStream, String contentType,
      Map<String, List<String>> headerValues) throws TaskInternalException {
    String methodName = "handleResponse";

    this.contentType = contentType;
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = in.readLine()) != null) {
        sb.append(line).append(StringUtils.NEWLINE);
      }
      JSONObject jsonObject;
      String cookieDeviceID =
          NetworkRequest.getCookieFromResponseHeader(headerValues, "USHER_SSO_DEVICE");
      // The device cookie is stored before the body is parsed, so the helper keeps the new device
      // even when the JSON turns out to be invalid and the method throws.
      usherSessionHelper.setUsherDevice(cookieDeviceID);
      // The body is parsed only after it has been read to the end. Each line gets a trailing
      // newline, which JSON parsing ignores as whitespace.
      jsonObject = new JSONObject(sb.toString());
      Map<String, String> jsonMap = new HashMap<String, String>();
      // For the usherQR task the caller gets a reduced object instead of the raw response. Keys
      // missing from the response are left out, not set to null.
      if (requestQRCodeToken(keys)) {
        jsonMap.put("clientID", usherSessionHelper.getClientId());
        if (jsonObject.has("code")) {
          jsonMap.put("code", jsonObject.getString("code"));
        }
        if (jsonObject.has("pnEnabled")) {
          StringBuilder sbPn = new StringBuilder("");
          // The boolean is turned into its text form, "true" or "false", because the map holds
          // only strings.
          sbPn.append(jsonObject.getBoolean("pnEnabled"));
          jsonMap.put("pnEnabled", sbPn.toString());
        }
        if (jsonObject.has("resourceCode")) {
          jsonMap.put("resourceCode", jsonObject.getString("resourceCode"));
        }
        // The device id is added only when the cookie was present and non-empty.
        if (StringUtils.isNotEmpty(cookieDeviceID)) {
          jsonMap.put("deviceId", cookieDeviceID);
        }
        jsonObject = new JSONObject(jsonMap);
      }
      setResult(jsonObject.toString());
      String cookieString =
          NetworkRequest.getCookieFromResponseHeader(headerValues, "SSO_SESSION");
      // The session cookie is stored only after parsing and setResult succeed. On failure the
      // helper keeps its previous session.
      usherSessionHelper.setUsherSession(cookieString);
    } catch (MSTRCheckedException e) {
      // Checked platform exceptions are wrapped without logging. Any other exception is logged at
      // SEVERE first. Both carry the same code and message prefix.
      throw new TaskInternalException(-2000005,
          "Processing Failed: " + e.getMessage());
    } catch (Exception e) {
      if (Log.logger.isLoggable(Level.SEVERE)) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage(), e);
      }
      throw new TaskInternalException(-2000005,
          "Processing Failed: " + e.getMessage());
    }
  }

  /**
   * Adds the query parameters to the request
   *
   * @throws TaskException when Exception occurs
   * @see com.ralrerix.web.app.utils.usher.NetworkRequest#addRequestParameters()
   */
  @Override
  protected void addRequestParameters() throws TaskException {
    requestParams.put("type", "nonblock");
    try {
      requestParams.put("client_id", usherSessionHelper.getClientId());
    } catch (WebObjectsException e) {
      throw new TaskException(e);
    }
    // An image request, one that is not for usherQR, also sends a scan limit, asks for the image
    // and sets an expiry. A token request sends none of these.
    if (!requestQRCodeToken(keys)) {
      String maxScan = UsherPropertiesBuilder.getUsherNumQRScanParam();
      requestParams.put(NUM_TIMES_QR_CODE_CAN_BE_SCANNED, maxScan);
      requestParams.put("return_image", "1");
      // A non-numeric lifetime property throws NumberFormatException out of this method. It is not
      // wrapped as a TaskException.
      int miliSecInt = Integer.parseInt(UsherPropertiesBuilder.getUsherQRCodeLifeParam());
      // Add 60 seconds to the configured QR code lifetime
      miliSecInt += 60;
      // The expiry is capped at 86400 seconds. For example, a configured 300 is sent as 360, and a
      // configured 86400 becomes 86460 and is cut back to 86400.
      if (miliSecInt > 86400) {
        miliSecInt = 86400; // Using a day as the max limit
      }
      // Put the expiration time in seconds
      requestParams.put(EXPIRATION_TIME_IN_SECONDS, String.valueOf(miliSecInt));
    }
    // Every request sends the same fixed session description, whatever the task.
    String dataToPost = "{\"description\": \"create session\"}";
    requestParams.put("session_data", dataToPost);
  }
  /**
   * Does nothing; the response is handled from the input stream
   *
   * @throws TaskInternalException when Exception occurs to parse
   * @see com.ralrerix.web.app.utils.usher.NetworkRequest#handleResponse(java.lang.String)
   */
  @Override
  protected void handleResponse(String body) throws TaskInternalException {}
  /**
   * Gets the status
   *
   * @return the status
   */
  public String getStatus() {
    return status;
  }

  /**
   * Sets the status
   *
   * @param status the status to set
   */
  protected void setStatus(String status) {
    this.status = status;
  }

  /**
   * Gets the message
   *
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  /**
   * Sets the message
   *
   * @param message the message to set
   */
  protected void setMessage(String message) {
    this.message = message;
  }

  /**
   * Gets the userName
   *
   * @return the userName
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the userName
   *
   * @param userName the userName to set
   */
  protected void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Gets the result
   *
   * @return the result
   */
  public String getResult() {
    return result;
  }

  /**
   * Sets the result
   *
   * @param result the result to set
   */
  public void setResult(String result) {
    this.result = result;
  }

  /**
   * Gets the resultArray
   *
   * @return the resultArray
   */
  public byte[] getResultArray() {
    return resultArray;
  }

  /**
   * Sets the resultArray
   *
   * @param resultArray the resultArray to set
   */
  public void setResultArray(byte[] resultArray) {
    this.resultArray = resultArray;
  }

  /**
   * Gets the contentType
   *
   * @return the contentType
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * Uses the AuthUtils to determine request
   *
   * @param keys the RequestKeys
   * @return true if the task of the request is usherQR
   */
  public static boolean requestQRCodeToken(RequestKeys keys) {
    // Only an exact, case-sensitive task name of "usherQR" counts as a token request.
    return "usherQR".equals(AuthUtils.getTask(keys));
  }

  /**
   * We add any other properties that we need and add the cookie for the device
   *
   * @see com.ralrerix.web.app.utils.usher.NetworkRequest#addRequestProperties()
   */
  @Override
  protected void addRequestProperties() {
    // Both headers are added only once a device is known. A first request, which has no device
    // yet, goes out without a Cookie or User-Agent header.
    if (usherSessionHelper.getUsherDevice() != null) {
      String cookieDevice = "USHER_SSO_DEVICE=" + usherSessionHelper.getUsherDevice();
      requestProps.put("Cookie", cookieDevice);
      requestProps.put("User-Agent", "MSTR Web");
    }
  }
}
