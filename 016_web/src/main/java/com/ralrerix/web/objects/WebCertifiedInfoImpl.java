/*
 * Holds certification data: a certified flag, the certification date kept as text, and details of
 * the certifier. The constructor installs an empty certifier object, so getWebCertifierInfo does
 * not return null until a caller passes null to setWebCertifierInfo. Both toString methods print
 * every field, with the certifier nested inside the outer output.
 */
package com.ralrerix.web.objects;

public class WebCertifiedInfoImpl implements WebCertifiedInfo {

    /**
     * 是否被认证
     */
    private boolean isCertified;

    /**
     * 认证时间
     */
    private String dateCertified;

    /**
     * 用户信息
     */
    private WebCertifierInfo webCertifierInfo;

    public WebCertifiedInfoImpl() {
        this.webCertifierInfo = new WebCertifierInfoImpl();
    }

    public boolean isCertified() {
        return isCertified;
    }

    public void setCertified(boolean certified) {
        isCertified = certified;
    }

    public String getDateCertified() {
        return dateCertified;
    }

    /**
     * Stored as given, with no parsing or format check.
     */
    public void setDateCertified(String dateCertified) {
        this.dateCertified = dateCertified;
    }

    public WebCertifierInfo getWebCertifierInfo() {
        return webCertifierInfo;
    }

    public void setWebCertifierInfo(WebCertifierInfo webCertifierInfo) {
        this.webCertifierInfo = webCertifierInfo;
    }

    @Override
    public String toString() {
        return "WebCertifiedInfoImpl{" +
                "isCertified=" + isCertified +
                ", dateCertified='" + dateCertified + '\'' +
                ", webCertifierInfo=" + webCertifierInfo +
                '}';
    }

    /**
     * A non-static inner class, so building one outside this file needs an enclosing
     * WebCertifiedInfoImpl instance; all three fields stay null until set.
     */
    public class WebCertifierInfoImpl implements WebCertifierInfo {
        private String id;
        private String username;
        private String fullName;

        public WebCertifierInfoImpl() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        @Override
        public String toString() {
            return "WebCertifierInfoImpl{" +
                    "id='" + id + '\'' +
                    ", username='" + username + '\'' +
                    ", fullName='" + fullName + '\'' +
                    '}';
        }
    }
}
