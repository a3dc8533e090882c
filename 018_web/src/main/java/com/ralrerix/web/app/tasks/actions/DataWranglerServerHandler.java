/*
 * Sends a data wrangler command over HTTP to a server on the session's host and returns the
 * response body. process finds that server's ports in RefineServerPortCache by server name, port
 * and session id, builds the URL with getURL and sends it with getResult. HTTPS is chosen only
 * when the port entry reports HTTPS and RefineSSLClientUtil.isSSLConfiguredInXML() is true. The
 * same condition picks the scheme inside getURL. Failures surface as HandlerException.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.certificate.RefineSSLClientUtil;
import com.ralrerix.web.app.tasks.RefineServerPort;
import com.ralrerix.web.app.tasks.RefineServerPortCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.restApi.DataWranglerResponseImpl;
import com.ralrerix.webapi.restApi.MethodTypes;
import com.ralrerix.webapi.restApi.RestClientBuilder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class DataWranglerServerHandler {

  private static final HostnameVerifier openRefineHNVerifier =
      (String hostname, SSLSession session) -> hostname.equalsIgnoreCase(session.getPeerHost());
  private static final String HTTPS = "https://";
  private static final String HTTP = "http://";

  public static String process(String strDataWranglerCmd, String strDataWranglerCmdFormatParam,
      String strDataWranglerCmdPostBody, WebIServerSession wisSession) throws HandlerException {

    String strResult = null;
    String sessionID;
    try {
      sessionID = wisSession.getSessionID(false);
      RefineServerPortCache refineServerPortCache = RefineServerPortCache.getInstance();
      RefineServerPort refineServerPort = refineServerPortCache.getRefineServerPort(wisSession.getServerName(), wisSession.getServerPort(), sessionID);
      boolean isDeploymentConfigured = RefineSSLClientUtil.isSSLConfiguredInXML();
      String targetURL = getURL(strDataWranglerCmd, wisSession.getServerName(), refineServerPort, isDeploymentConfigured);
      // Uses the same test as getURL, so the flag passed to getResult matches the scheme in
      // targetURL.
      boolean isHttps = refineServerPort.isHttpsAvailable() && isDeploymentConfigured;
      strResult = getResult(strDataWranglerCmdPostBody, strDataWranglerCmdFormatParam, targetURL, isHttps);
    } catch (CacheException | WebObjectsException e) {
      throw new HandlerException(e);
    }
    return strResult;
  }

  public static String getResult(String strDataWranglerCmdPostBody, String strDataWranglerCmdFormatParam, String targetURL, boolean isHttps)
      throws HandlerException {
    try {
      RestClientBuilder clientBldr = new RestClientBuilder();
      clientBldr.responseWrapper(new DataWranglerResponseImpl());
      clientBldr.url(targetURL);
      //support header for post
      if (strDataWranglerCmdFormatParam != null && strDataWranglerCmdFormatParam.length() != 0) {
        String[] pairs = strDataWranglerCmdFormatParam.split(",");
        for (int i = 0; i < pairs.length; i++) {
          String pair = pairs[i];
          String[] keyValue = pair.split("=");
          clientBldr.addheader(keyValue[0], keyValue[1]);
        }
      }
      // A non-empty body makes the request a form-urlencoded POST; without a body it is a GET.
      if (strDataWranglerCmdPostBody != null && strDataWranglerCmdPostBody.length() != 0) {
        clientBldr.mediaType("application/x-www-form-urlencoded; charset=utf-8");
        clientBldr.methodTypes(MethodTypes.POST);
        clientBldr.body(strDataWranglerCmdPostBody);
      } else {
        clientBldr.methodTypes(MethodTypes.GET);
      }
      DataWranglerResponseImpl resp = (DataWranglerResponseImpl) clientBldr.build().execute();
      // Any status other than 200 becomes a HandlerException with the response message, so callers
      // only receive bodies from successful calls.
      if (resp.getStatusCode() != HttpURLConnection.HTTP_OK){
        throw new HandlerException(resp.getMessage());
      }
      String strResult = resp.getBody();
      return strResult;
    }catch (ConnectException e){
      throw new HandlerException(e.getMessage() + " Possible reason is the web server cannot reach to the data wrangler server through current port.");
    } catch (IOException | MSTRWebAPIException e) {
      throw new HandlerException(e);
    }
  }

  public static String getURL(String strDataWranglerCmd, String wisName, RefineServerPort refineServerPort, boolean isDeploymentConfigured){
    //the sample files list is requested directly
    if (strDataWranglerCmd.equals("https://samples.example/SampleFiles.JSON")){
      return strDataWranglerCmd;
    } else {
      String targetURL = "";
      String preFix = HTTP;
      String hPort = refineServerPort.getHttpPort();
      if (refineServerPort.isHttpsAvailable() && isDeploymentConfigured) {
        preFix = HTTPS;
        hPort = refineServerPort.getHttpsPort();
      }
      targetURL = preFix + wisName + ":" + Integer.parseInt(hPort) + "/" + strDataWranglerCmd;
      return targetURL;
    }
  }
}
