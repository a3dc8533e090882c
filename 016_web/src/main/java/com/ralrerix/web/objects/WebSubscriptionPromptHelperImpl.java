package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helps subscription contents with the prompt answers saved with them: tells whether the server
 * takes the saved answers with the execution request, and reopens saved answers so that the
 * prompts are asked again.
 */
class WebSubscriptionPromptHelperImpl
{
    /**
     * The first server version that takes the saved prompt answers of a subscription with the
     * execution request.
     */
    private static final String PROMPT_ANSWER_SERVER_VERSION = "7.5.1";

    /**
     * The closed flag ("cl") of a prompt in the answer XML.
     */
    private static final Pattern CLOSED_ATTRIBUTE = Pattern.compile("(\\scl\\s*=\\s*)([\"'])[^\"']*\\2");

    /**
     * Tells whether the server of the session is version 7.5.1 or later.
     *
     * @param session the session to the server.
     * @return true for a 7.5.1 or later server; false when the version cannot be read.
     */
    boolean is751ServerVersion(WebIServerSession session)
    {
        if (session == null)
        {
            return false;
        }
        String version;
        try
        {
            version = session.getServerVersion();
        } catch (WebObjectsException e)
        {
            return false;
        }
        return StringUtils.isNotEmpty(version)
                && StringUtils.compareServerVersion(version, PROMPT_ANSWER_SERVER_VERSION) >= 0;
    }

    /**
     * Reopens the saved prompt answers: every prompt in the answer XML is marked as not closed,
     * so the answers are kept as defaults and the prompts are asked again.
     *
     * @param promptAnswer the prompt answer XML.
     * @return the answer XML with the prompts open.
     */
    String fixPromptAnswer(String promptAnswer)
    {
        if (StringUtils.isEmpty(promptAnswer))
        {
            return promptAnswer;
        }
        Matcher matcher = CLOSED_ATTRIBUTE.matcher(promptAnswer);
        StringBuffer result = new StringBuffer(promptAnswer.length());
        while (matcher.find())
        {
            matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + "0" + matcher.group(2)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
