/*
 * Whether an object is certified, when it was certified, as a string, and who certified it, each
 * readable and settable.
 */
package com.ralrerix.web.objects;

public interface WebCertifiedInfo {

    public boolean isCertified();

    public void setCertified(boolean certified);

    public String getDateCertified();

    public void setDateCertified(String dateCertified);

    public WebCertifierInfo getWebCertifierInfo();

    public void setWebCertifierInfo(WebCertifierInfo webCertifierInfo);
}
