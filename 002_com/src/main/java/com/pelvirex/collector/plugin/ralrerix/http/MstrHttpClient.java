/*
 * Builds one HTTP client at construction and uses it for every task call. Each call POSTs a
 * form-encoded task to the same endpoint URL, read from the settings per call. login and both
 * folderBrowse forms pass the reply body to HttpResponseHandler and return the parsed DOM;
 * exportDocument returns the raw body stream instead. login passes checked exceptions to its
 * caller, while the other calls log any failure and wrap it in MIRuntimeException. No session is
 * kept here: callers pass sessionState into each later call.
 */
package com.pelvirex.collector.plugin.ralrerix.http;

import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.ralrerix.RalreRixSettings;
import com.pelvirex.collector.plugin.ralrerix.handler.HttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Sends RalreRix task requests as form-encoded POSTs to the configured endpoint and parses
 * XML replies.
 */
public class MstrHttpClient {

  private static final Logger logger = LoggerFactory.getLogger(MstrHttpClient.class);

  private RalreRixSettings settings;

  /**
   * Built once in the constructor and shared by all calls. The web-service user and password are
   * copied into its credentials then, so later changes to those settings are not picked up.
   */
  private HttpClient client;

  private HttpResponseHandler responseHandler = new HttpResponseHandler();

  public MstrHttpClient(RalreRixSettings settings) {
    this.settings = settings;
    // createHttpClient reads settings, so that field must be assigned first.
    this.client = createHttpClient();
  }

  private HttpClient createHttpClient() {
    CredentialsProvider credsProvider = new BasicCredentialsProvider();
    // AuthScope.ANY offers these credentials for any host, port and realm, target or proxy alike;
    // the workstation and domain strings are passed to NTLM as given.
    credsProvider.setCredentials(
        AuthScope.ANY,
        new NTCredentials(settings.getWebServiceUser(), settings.getWebServicePass(), "", ""));

    // NTLM is tried before Basic when a server or proxy offers both.
    RequestConfig requestConfig = RequestConfig.custom()
        .setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.BASIC))
        .setProxyPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.BASIC))
        .build();

    return HttpClients.custom()
        .setDefaultCredentialsProvider(credsProvider)
        .setDefaultRequestConfig(requestConfig)
        .build();
  }

  public Document login() throws IOException, ParserConfigurationException, SAXException {
    logger.debug("Sending login request.");

    HttpPost post = new HttpPost(settings.getEndpoint().getWith(true, false, true));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("taskId",             "login"));
    params.add(new BasicNameValuePair("taskEnv",            "xml"));
    params.add(new BasicNameValuePair("taskContentType",    "xml"));
    params.add(new BasicNameValuePair("authMode",           settings.getAuthMode()));
    params.add(new BasicNameValuePair("userid",             settings.getTaskApiUser()));
    params.add(new BasicNameValuePair("password",           settings.getTaskApiPassword()));
    params.add(new BasicNameValuePair("server",             settings.getServer()));
    // The port is sent as decimal text, e.g. 34952 becomes "34952".
    params.add(new BasicNameValuePair("port",               String.valueOf(settings.getPort())));
    params.add(new BasicNameValuePair("project",            settings.getProject()));
    post.setEntity(new UrlEncodedFormEntity(params));

    // The status code is not checked, so any body that comes back goes to the parser, and a body
    // that is not well-formed XML surfaces as SAXException.
    HttpResponse response = client.execute(post);

    return responseHandler.parseDocument(response.getEntity().getContent());
  }

  public Document folderBrowse(String sessionState, String typeRestriction) {
    logger.debug("Browsing folder.");

    HttpPost post = new HttpPost(settings.getEndpoint().getWith(true, false, true));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("taskId",            "folderBrowse"));
    params.add(new BasicNameValuePair("taskEnv",           "xml"));
    params.add(new BasicNameValuePair("taskContentType",   "xml"));
    params.add(new BasicNameValuePair("sessionState",       sessionState));
    params.add(new BasicNameValuePair("typeRestriction",    typeRestriction));

    // Failures from encoding, transport or parsing are logged by message only and rethrown
    // unchecked, so callers need not declare checked exceptions.
    try {
      post.setEntity(new UrlEncodedFormEntity(params));
      HttpResponse response = client.execute(post);

      return responseHandler.parseDocument(response.getEntity().getContent());
    } catch (Exception e) {
      logger.error("Unexpected exception: {}", e.getMessage());
      throw new MIRuntimeException(e);
    }
  }

  public Document folderBrowse(String sessionState, String typeRestriction, String folderId) {
    logger.debug("Browsing folder with id - {}", folderId);

    HttpPost post = new HttpPost(settings.getEndpoint().getWith(true, false, true));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("taskId",            "folderBrowse"));
    params.add(new BasicNameValuePair("taskEnv",           "xml"));
    params.add(new BasicNameValuePair("taskContentType",   "xml"));
    params.add(new BasicNameValuePair("sessionState",       sessionState));
    params.add(new BasicNameValuePair("typeRestriction",    typeRestriction));
    // Same request as the two-argument form plus folderID, which names the folder to browse.
    params.add(new BasicNameValuePair("folderID",           folderId));

    try {
      post.setEntity(new UrlEncodedFormEntity(params));
      HttpResponse response = client.execute(post);

      return responseHandler.parseDocument(response.getEntity().getContent());
    } catch (Exception e) {
      logger.error("Unexpected error: {}", e.getMessage());
      throw new MIRuntimeException(e);
    }
  }

  /**
   * Sends no taskEnv or taskContentType, unlike the other calls, and returns the body stream
   * unparsed. The caller owns that stream and must read and close it; with Apache HttpClient the
   * connection stays in use until the stream is consumed or closed.
   */
  public InputStream exportDocument(String sessionState, String id) {
    HttpPost post = new HttpPost(settings.getEndpoint().getWith(true, false, true));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("taskId",           "exportDocument"));
    params.add(new BasicNameValuePair("sessionState",     sessionState));
    params.add(new BasicNameValuePair("objectID",         id));

    try {
      post.setEntity(new UrlEncodedFormEntity(params));
      HttpResponse response = client.execute(post);
      return response.getEntity().getContent();
    } catch (Exception e) {
      logger.error("Unexpected error: {}", e.getMessage());
      throw new MIRuntimeException(e);
    }
  }
}
