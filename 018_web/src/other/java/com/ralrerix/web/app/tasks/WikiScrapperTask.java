/*
 * Proxies a keyword search to a public wiki service and returns the handler's result as the task's
 * primary content. processRequest loads system default preferences, reads the required
 * searchString and the optional shouldSuggest flag, and takes the suggestion, search and page URL
 * patterns from preferences, falling back to the built-in constants when a preference is empty.
 * Each pattern passes checkUrlPattern before WikiScrapperHandler.process runs inside
 * HandlerTaskUtils.execute with the caller's session.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.actions.WikiScrapperHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WikiScrapperTask extends AbstractBaseTask
{
    private static final String PARAM_SEARCH_STRING = "searchString";
    private static final String PARAM_SHOULD_SUGGEST = "shouldSuggest";

    private static final String PUBLIC_DATA_SUGGESTION_URL = "https://en.wikipedia.org/w/api.php?action=opensearch&format=json&namespace=0&suggest&search={@enkeyword}";
    private static final String PUBLIC_DATA_SEARCH_URL = "https://en.wikipedia.org/w/api.php?action=query&list=search&format=json&srlimit=50&srprop=scope&srsearch={@enkeyword}";
    private static final String PUBLIC_DATA_PAGE_URL = "https://en.wikipedia.org/wiki/{@enpage}";

    protected TaskParameterMetadata searchStringTaskParam;
    protected TaskParameterMetadata shouldSuggestTaskParam;

    public WikiScrapperTask()
    {
	this("This tasks scrapes the wikipedia website for data and is a proxy for wiki search");
    }

    protected WikiScrapperTask(String descr)
    {
	super(descr);
	this.addSessionStateParam(false, null);

	searchStringTaskParam = this.addParameterMetadata(PARAM_SEARCH_STRING, "searchString", true, "", "string", null);

	// Optional with a false default, so a request without shouldSuggest is treated as not asking
	// for suggestions.
	shouldSuggestTaskParam = this.addParameterMetadata(PARAM_SHOULD_SUGGEST, "shouldSuggest", false, Boolean.valueOf(false), "boolean", null);
    }

    @Override
    public void processRequest(final TaskRequestContext context, TaskOutput output) throws TaskException
    {
	final WebIServerSession session = context.getWebIServerSession("sessionState", null);
	RequestKeys allRequestKeys = context.getRequestKeys();

	Preferences mainPrefs = null;

	try
	{
	    // Loaded before the required-parameter check, so a preferences failure is reported as
	    // TaskInternalException even when parameters are also missing.
	    mainPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
	}
	catch (PreferencesException pe)
	{
	    Log.logger.logp(Level.WARNING, "WikiScrapperTask", "processRequest", pe.getMessage());
	    throw new TaskInternalException(pe);
	}

	checkForRequiredParameters(allRequestKeys);

	final String searchString = searchStringTaskParam.getValue(allRequestKeys);
	final boolean shouldSuggest = shouldSuggestTaskParam.getBooleanValue(allRequestKeys);

	String suggestUrlPattern = mainPrefs.getValue("publicDataSuggestionURL");
	String searchUrlPattern = mainPrefs.getValue("publicDataSearchURL");
	String pageUrlPattern = mainPrefs.getValue("publicDataPageURL");

	if (StringUtils.isEmpty(suggestUrlPattern))
	{
	    suggestUrlPattern = PUBLIC_DATA_SUGGESTION_URL;
	}

	if (StringUtils.isEmpty(searchUrlPattern))
	{
	    searchUrlPattern = PUBLIC_DATA_SEARCH_URL;
	}

	if (StringUtils.isEmpty(pageUrlPattern))
	{
	    pageUrlPattern = PUBLIC_DATA_PAGE_URL;
	}

	// Configured and built-in patterns alike are validated; the first bad one throws
	// TaskConfigurationException and the handler never runs.
	checkUrlPattern(suggestUrlPattern, "{@enkeyword}");
	checkUrlPattern(searchUrlPattern, "{@enkeyword}");
	checkUrlPattern(pageUrlPattern, "{@enpage}");

	// Final copies are needed because the anonymous HandlerCall below captures them, while the
	// originals are reassigned above.
	final String finalSuggestionURLPattern = suggestUrlPattern;
	final String finalSearchURLPattern = searchUrlPattern;
	final String finalPageURLPattern = pageUrlPattern;

	String row = HandlerTaskUtils.execute(new HandlerCall<String>()
	{
	    public String execute() throws HandlerException, TaskException
	    {
		return WikiScrapperHandler.process(searchString, shouldSuggest, finalSuggestionURLPattern, finalSearchURLPattern, finalPageURLPattern, session);
	    }
	});
	// The handler's whole result string is appended as one block to the primary content.
	output.getPrimaryContent(true).append(row);
    }

    private void checkUrlPattern(String urlPattern, String patternToReplace) throws TaskConfigurationException
    {
	urlPattern = urlPattern.toLowerCase(Locale.ENGLISH);
	String finalURLPattern = urlPattern.toLowerCase(Locale.ENGLISH);

	String finalHost = "";
	String finalProtocol = "";

	try
	{
	    // A MalformedURLException, for example from a pattern with no protocol, becomes a
	    // TaskConfigurationException.
	    finalHost = new java.net.URL(finalURLPattern).getHost();
	    finalProtocol = new java.net.URL(finalURLPattern).getProtocol();
	}
	catch (MalformedURLException e)
	{
	    throw new TaskConfigurationException("The public data url pattern is not valid");
	}

	if (StringUtils.isNotEqual(finalProtocol, "http") && StringUtils.isNotEqual(finalProtocol, "https"))
	{
	    throw new TaskConfigurationException("The public data url protocol is not valid ");
	}

	if (urlPattern.indexOf(patternToReplace) < 0)
	{
	    throw new TaskConfigurationException("The public data url protocol is not valid ");
	}
    }

}
