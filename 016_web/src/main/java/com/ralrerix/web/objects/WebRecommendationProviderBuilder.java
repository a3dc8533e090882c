/*
 * Collects the parameters for a recommendation lookup through chained setters, each returning the
 * builder. build() checks them before handing all five to a WebRecommendationProviderImpl. The
 * session must be non-null, sourceObjectId non-empty, and blockBegin at least zero; blockCount and
 * certifiedStatus pass through unchecked.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;

public class WebRecommendationProviderBuilder {

  private WebIServerSession session;
  private String sourceObjectId;
  private int blockBegin;
  private int blockCount;
  private EnumDSSXMLQuickSearchCertifiedStatus certifiedStatus;

  public WebRecommendationProviderBuilder session(WebIServerSession session) {
    this.session = session;
    return this;
  }

  public WebRecommendationProviderBuilder sourceObjectId(String sourceObjectId) {
    this.sourceObjectId = sourceObjectId;
    return this;
  }

  public WebRecommendationProviderBuilder blockBegin(int blockBegin) {
    this.blockBegin = blockBegin;
    return this;
  }

  public WebRecommendationProviderBuilder blockCount(int blockCount) {
    this.blockCount = blockCount;
    return this;
  }

  public WebRecommendationProviderBuilder certifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus certifiedStatus) {
    this.certifiedStatus = certifiedStatus;
    return this;
  }

  /**
   * Validation runs first, so a bad setting fails with WebObjectsException before any provider
   * exists. The five-argument constructor is used, so certifiedStatus is passed exactly as set,
   * which is null if it was never set.
   */
  public WebRecommendationProvider build() throws WebObjectsException {
    validate();
    return new WebRecommendationProviderImpl(this.session, this.sourceObjectId, this.blockBegin, this.blockCount,
        this.certifiedStatus);
  }

  private void validate() throws WebObjectsException {
    if (session == null) {
      throw new WebObjectsException("Session can not be empty or null");
    }

    if (StringUtils.isEmpty(sourceObjectId)) {
      throw new WebObjectsException("sourceObjectId can not be empty or null");
    }

    // Zero, the value of an unset field, is allowed, so only an explicit negative start index is
    // rejected.
    if (blockBegin < 0) {
      throw new WebObjectsException("block begin needs to be >= 0");
    }

  }
}
