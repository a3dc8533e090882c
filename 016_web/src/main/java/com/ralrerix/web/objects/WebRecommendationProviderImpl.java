/*
 * Fetches object recommendations for one source object by running a synchronous quick search in
 * recommendation mode against the object server, then parses the returned XML into a
 * WebSyncRecommendationFolder. The session supplies the session ID, project ID and object factory.
 * The paging window and certified status are fixed at construction and are also exposed through
 * the getters. Each call to getResults builds a new search and a new folder.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import java.util.Map;

public class WebRecommendationProviderImpl implements WebRecommendationProvider {

  // Session
  private WebIServerSession session;
  // source object Id
  private String sourceObjectId;
  // Start object index
  private int blockBegin;
  // number of object to be returned
  private int blockCount;
  // certified status
  private EnumDSSXMLQuickSearchCertifiedStatus certifiedStatus;

  /**
   * Constructor
   * 
   * @param session the current session
   * @param sourceObjectId the object id of source object
   */
  WebRecommendationProviderImpl(WebIServerSession session, String sourceObjectId, int blockBegin, int blockCount) {
    // Without an explicit status, recommendations are restricted to certified objects.
    this(session, sourceObjectId, blockBegin, blockCount, EnumDSSXMLQuickSearchCertifiedStatus.CERTIFIED_ONLY);
  }

  /**
   * Constructor
   * 
   * @param session the current session
   * @param sourceObjectId the object id of source object
   * @param certifiedStatus the certified status to search recommendations against
   */
  WebRecommendationProviderImpl(WebIServerSession session, String sourceObjectId, int blockBegin, int blockCount,
      EnumDSSXMLQuickSearchCertifiedStatus certifiedStatus) {
    this.session = session;
    this.sourceObjectId = sourceObjectId;
    this.blockBegin = blockBegin;
    this.blockCount = blockCount;
    this.certifiedStatus = certifiedStatus;
  }

  /**
   * @see com.ralrerix.web.objects.WebRecommendationProvider#getResults()
   */
  @Override
  public WebSyncRecommendationFolder getResults() throws WebObjectsException {

    IDSSXMLObjectServer ose = WebUtils.getObjectServer();

    WebSyncRecommendationFolder wsrf = new WebSyncRecommendationFolder(this.session.getFactory());

    String xml = null;
    try {
      // The session's own project serves as the source project, and blockBegin and blockCount
      // choose which page of results the server returns.
      SynchronousQuickSearch quickSearch =
          new SynchronousQuickSearch.Builder().sessionID(this.session.getSessionID())
              .quickSearchMode(EnumDSSXMLQuickSearchMode.RECOMMENDATION).sourceObjectId(this.sourceObjectId)
              .sourceObjectProjectId(this.session.getProjectID()).startObject(blockBegin).count(blockCount)
              .quickSearchCertifiedStatus(certifiedStatus).build();
      // Without asymmetric clustering the plain call returns the XML directly; otherwise the
      // extended call returns the data together with per-project errors.
      if (!ACMSessionIdResolver.getUseAsymmetricClustering()) {
        xml = ose.SynchronousQuickSearch(quickSearch);
      } else {
        IDSSXMLObjectServer.StringFormatAndErrorData stringFormatAndErrorData = ose.SynchronousQuickSearchEx(quickSearch);

        if (!stringFormatAndErrorData.getAnySuccess()) {
          Map<String, MSTRWebAPIException> exceptions = stringFormatAndErrorData.getExceptions();
          StringBuilder stringBuilder = new StringBuilder();

          // Each failed project adds a part such as "For project with ID of P1:message;", and all
          // parts are joined into one exception message.
          for (String projectID : exceptions.keySet()) {
            stringBuilder.append("For project with ID of " + projectID)
                .append(":")
                .append(((MSTRWebAPIException) exceptions.get(projectID)).getLocalizableMessage().getMessage())
                .append(";");
          }
          // If no success was reported but the error map is empty, nothing is thrown and the
          // string data is used as returned.
          if (StringUtils.isNotEmpty(stringBuilder.toString())) {
            throw new WebObjectsException(stringBuilder.toString());
          }

        }
        xml = stringFormatAndErrorData.getStringData();
      }


    } catch (MSTRWebAPIException e) {
      // Server API failures are wrapped so callers deal only with WebObjectsException.
      throw new WebObjectsException(e);
    }

    // The requested count is set on the folder before the XML is parsed. blockBegin is copied only
    // when the folder reports a positive count afterwards, so a folder whose count is 0 after
    // parsing keeps its own blockBegin.
    wsrf.setBlockCount(blockCount);
    wsrf.populate(xml);
    if (wsrf.getBlockCount() > 0)
      wsrf.blockBegin = blockBegin;
    return wsrf;
  }

  /**
   * @see com.ralrerix.web.objects.WebRecommendationProvider#getBlockBegin()
   */
  @Override
  public int getBlockBegin() {
    return blockBegin;
  }

  /**
   * @see com.ralrerix.web.objects.WebRecommendationProvider#getBlockCount()
   */
  @Override
  public int getBlockCount() {
    return blockCount;
  }
}
