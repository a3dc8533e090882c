/*
 * Defines the web application's error codes as int constants, numbered from -1 down to -47 with no
 * gaps or repeated values. Each condition therefore has its own code. As interface fields they are
 * implicitly public, static and final. Any class can read them by name or by implementing the
 * interface.
 */
package com.ralrerix.web.app;

public interface EnumWebAppErrorCodes {

    /**
     * Codes are plain ints and are compared by value, so two constants with the same number could
     * not be told apart; a new code should take -48, the next unused value.
     */
    static final int WebErrorInvalidSession = -1;

    static final int WebErrorPasswordsDontMatch = -2;

    static final int WebErrorSamePassword = -3;

    static final int WebErrorLogout = -4;

    static final int WebErrorSavingPreferences = -5;

    static final int WebErrorWrongOriginalPassword = -6;

    static final int WebErrorSessionHasExpired = -7;

    static final int WebErrorWebUserDenied = -8;

    static final int WebErrorAccessDenied = -9;

    static final int WebErrorInvalidSearchArguments = -10;

    static final int WebErrorInvalidServerProjectInformation = -11;

    static final int WebErrorInvalidPageName = -12;

    static final int WebErrorIncorrectServerName = -13;

    static final int WebErrorCannotChangeExpiredPassword = -14;

    static final int WebErrorBlankServerName = -15;

	static final int WebErrorDiagnosticsFileNotFound = -16;

	static final int WebErrorDiagnosticsErrorReadingXMLFile = -17;

	static final int WebErrorDiagnosticsDateFormatError = -18;

	static final int WebErrorCannotCreateBeanInstance = -19;

	static final int WebErrorChangePasswordInfoMissing = -20;

	static final int WebErrorIncorrectCharactersInServerName = -21;

	static final int WebErrorIncorrectServerProperties = -22;

	static final int WebErrorBlankFormularForDerivedMetric = -23;

	static final int WebErrorNarrowcastServiceUnavailable = -24;

	/* The web page requires the user to be logged in to use it.
	 * */
    static final int WebErrorForwardToCustomLoginRequired = -25;
    
    /* The web page requires the user to be authorized to use it.
	 * */
    static final int WebErrorRequestNotAuthorizedForwardRequired = -26;
    
    /* The web page requires the user to be authenticated and the hidden "key" could not be validated.
	 * */
    static final int WebErrorRequestNotAuthenticatedForwardRequired = -27;
    
    /**
     * Unlike the three codes just above, this one and the rest have no descriptive comment; the
     * name alone tells which condition each stands for.
     */
    static final int WebErrorProcessingLoginForm = -28;
    
    static final int WebErrorSaveWriteNotAllowed = -29;
    
    static final int WebErrorNCSAdressEmpty = -30;
    
    static final int WebErrorLicensesNotAvailable = -31;
    
    static final int WebErrorRetrievingProjectsList = -32;
    
    static final int WebErrorIllegalArgument = -33;
    
    
    /**
     * These two declarations sit together but still keep the one-step sequence, holding -34 and
     * -35.
     */
    static final int WebErrorInvalidFormulaAliasName= -34;
    static final int WebErrorBlankReportName= -35;
    
    static final int WebErrorInvalidServerVersion = -36;
    
    static final int WebErrorLoginNotProvided = -37;
    
    static final int WebErrorProjectInformationMissing = -38;
    
    static final int WebErrorLicensingSupportUnavailable = -39;
    
    static final int WebErrorNotLicensed = -40;
    
    static final int WebErrorEvaluationLicenseExpired = -41;
    static final int WebErrorInactiveLicenseExpired = -42;
    static final int WebErrorWebLicenseWarning = -43;

    static final int WebErrorInvalidAuthMode = -44;

    static final int WebErrorIncompleteExpression = -45;

    static final int WebErrorSharedURL = -46;

    /**
     * This is the lowest value in use. Any caller that checks for a range of error codes must
     * reach at least -47.
     */
    static final int WebErrorUsherLoginError = -47;
}
