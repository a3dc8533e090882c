package com.ralrerix.web.certificate;

/**
 * Error codes are negative so that they stay apart from successful results.
 */
public interface EnumCertificateErrorCodes {
    /**
     * Used by a {@link CertificateProvider} when an operation is not defined.
     */
    public static final int UNSUPPORTED_OPERATION = -1;
    /**
     * Used by a {@link CertificateProvider} when the configuration is missing or invalid.
     */
    public static final int CONFIGURATION_ERROR = -2;

    /**
     * Used by a {@link CertificateProvider} when a certificate cannot be generated.
     */
    public static final int GENERATION_ERROR = -3;

    /**
     * Used by a {@link CertificateProvider} when a user does not have the privilege required to generate a certificate.
     */
    public static final int NO_MOBILE_PRIVILEGE = -4;

    /**
     * Used by a {@link CertificateProvider} when the login to the server fails.
     */
    public static final int FAILED_LOGIN = -5;
}
