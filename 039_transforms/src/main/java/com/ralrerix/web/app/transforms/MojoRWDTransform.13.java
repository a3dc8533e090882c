package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.platform.ParameterBuilder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MojoRWDTransform extends AbstractMojoRWTransform
{

    private class WebHyperLinkWrapper
    {

        private WebHyperLink webHyperLink;

        private String url = null;

        public WebHyperLinkWrapper(WebHyperLink webHyperLink) {
            this.webHyperLink = webHyperLink;
        }

        public boolean isStatic() {
            boolean result = false;
            // Link types other than 0, 1 and 2 are never static.
            switch (webHyperLink.getLinkType()) {
            case 1:
                result = isStaticWithExecution();
                break;
            case 0:
            case 2:
                result = TransformStringUtil.isStatic(webHyperLink.getURL());
                break;
            }
            return result;
        }

        public String getURL() {
            // Only a resolved URL is cached. For an unknown link type url stays null, and each
            // call runs the switch again.
            if (url != null) {
                return url;
            }
            switch (webHyperLink.getLinkType()) {
            case 1:
                url = getUrlWithExecution();
                break;
            case 0:
            case 2:
                url = webHyperLink.getURL();
                break;
            default:
                // no action
                break;
            }
            return url;
        }

        private boolean isStaticWithExecution() {
            // Without answers the link is static. Null entries are skipped, and any answer in mode
            // 4 or 9 makes it non-static.
            WebHyperLinkAnswers answers = webHyperLink.getAnswers();
            if (answers == null) {
                return true;
            }
            for (int i = 0; i < answers.size(); i++) {
                WebHyperLinkAnswer answer = answers.get(i);
                if (answer != null) {
                    if (answer.getAnswerMode() == 4
                            || answer.getAnswerMode() == 9) {
                        return false;
                    }
                }
            }
            return true;
        }

        private String getUrlWithExecution() {
            ParameterBuilder builder = newURIBuilder();
            WebObjectInfo targetObject = webHyperLink.getTargetObject();
            if (targetObject != null) {
                int webEventID = 0;
                int objectIDArgument = 0;
                int answerXMLArgument = 0;
                // -1 means no view mode argument is sent. Only type 3 targets set a real value.
                int viewMode = -1;
                int savedPromptCount = 0;

                switch (targetObject.getType()) {
                case 3:
                    webEventID = 4001;
                    objectIDArgument = 1001;
                    answerXMLArgument = 4222;
                    viewMode = getReportViewMode(targetObject);
                    break;
                case 55:
                    if (targetObject.getSubType() == 14080) {
                        webEventID = 32001;
                        objectIDArgument = 1001;
                        answerXMLArgument = 32351;
                    } else {
                        int mode = targetObject.getViewMediaSettings().getDefaultMode();
                        if (mode == 8192 || (mode == 2048 && !isFeatureAvailable("flashvi"))) {
                            webEventID = 3140;
                        } else {
                            webEventID = 2048001;
                        }
                        objectIDArgument = 2048001;
                        answerXMLArgument = 2048140;
                        try {
                            // A non-numeric selector option leaves the count at 0, so no
                            // saved-prompt arguments are added.
                            savedPromptCount = Integer.parseInt(webHyperLink.getSelectorOptions());
                        } catch (NumberFormatException e) {
                            // do nothing. The targetSelectorOption has the default value: 0
                        }
                    }
                    break;
                default:
                    break;
                }
                WebEvent webEvent = _bean.getRoot().getWebEvent(webEventID);
                webEvent.setArgumentValue(objectIDArgument, targetObject.getID());
                String answerXML = webHyperLink.getAnswerXML();
                if (StringUtils.isNotEmpty(answerXML)) {
                    webEvent.setArgumentValue(answerXMLArgument, answerXML);
                }
                if (viewMode != -1) {
                    webEvent.setArgumentValue(4115, Integer.toString(viewMode));
                }
                // Only the 2048001 event gets this argument. Type 55 targets whose default mode
                // leads to 3140 do not.
                if (webEventID == 2048001) {
                    webEvent.setArgumentValue(2048109, "0");
                }
                // getMessageID runs before any of these three arguments is set. If it throws, none
                // of them is added.
                if (savedPromptCount > 0) {
                    try {
                        webEvent.setArgumentValue(2048087, getRWBean()
                                .getMessageID());
                        // The 2048201 flag goes in only when there is no answer XML to send.
                        if (StringUtils.isEmpty(answerXML)) {
                            webEvent.setArgumentValue(2048201, "0");
                        }
                        webEvent.setArgumentValue(2048261,
                                String.valueOf(savedPromptCount));
                    } catch (WebBeanException e) {
                        // ignored
                    }
                }
                builder.addEventInfo(webEvent, 368, 0);
            }
            // This runs even when there is no target object, so a link without a target still
            // yields a fixed-up base URL.
            getEventManager().fixUrl(builder);
            return builder.toString();
        }

        private int getReportViewMode(WebObjectInfo info) {
            // Subtypes other than 0x301 and 0x306 fall back to mode 1.
            int reportViewMode = 1;
            if (info.getSubType() == 0x301) {
                reportViewMode = 2;
            } else if (info.getSubType() == 0x306) {
                reportViewMode = 3;
            }
            return reportViewMode;
        }
    }

    public static class TransformStringUtil
    {

        private static final Pattern ANCHOR_PATTERN = Pattern.compile("^\\<[a](.*)\\>(.*)\\</[a]\\>$",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern HREF_PATTERN = Pattern.compile(".*[\\s]+href=\"([^\"]+)\".*",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern TARGET_PATTERN = Pattern.compile(".*[\\s]+target=\"([^\"]+)\".*",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern MACRO_PATTERN = Pattern.compile("[^{]*(?:\\{([^}]*)\\}[^{]*)++");

        private static final Set<String> STATIC_MACROS = new HashSet<String>();
        static {
            STATIC_MACROS.add("&WEBSERVER");
            STATIC_MACROS.add("&SERVERNAME");
            STATIC_MACROS.add("&PROJECT");
        }

        /**
         * Transforms custom message into html format
         * 
         * @param str
         *            String custom message
         * @return String custom message in html format
         */
        public static String encodeForHtml(String str) {
            String encodedString = HTMLHelper.encode(str);
            // Encoding must come first; otherwise the inserted <br /> tags would be escaped as
            // well.
            encodedString = StringUtils.replaceString(encodedString, "\n", "<br />");
            return encodedString;
        }

        public static boolean isStatic(String url) {
            if (StringUtils.isEmpty(url)) {
                return true;
            }
            Matcher m = MACRO_PATTERN.matcher(url);
            // A URL without any complete {…} pair fails to match, because the repeated group needs
            // at least one pair. So plain URLs, and URLs with an unclosed '{', count as static.
            if (m.matches() == false) {
                return true;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                if (STATIC_MACROS.contains(m.group(i)) == false) {
                    return false;
                }
            }
            return true;
        }

        /**
         * help method to parse and group the anchor tag structure into three different parts: url link target
         * 
         * @param htmlString
         *            anchor with link
         * @return If htmlString is anchor tag and contains href attribute, it returns an AnchorStructure object, otherwise null.
         */
        public static AnchorStructure getAnchorStructure(String htmlString) {
            if (StringUtils.isEmpty(htmlString)) {
                return null;
            }
            // The whole string must be one anchor. '.' does not match line breaks, so an anchor
            // that spans lines returns null.
            Matcher m = ANCHOR_PATTERN.matcher(htmlString);
            if (m.matches() == false) {
                return null;
            }
            // Group 1 is greedy up to the last '>' that is still followed by text and "</a>". With
            // text "b>c", the "b" ends up in the arguments.
            String arguments = m.group(1);
            Matcher hrefMatcher = HREF_PATTERN.matcher(arguments);
            // The href must follow whitespace and use double quotes. A single-quoted or unquoted
            // href gives null.
            if (hrefMatcher.matches() == false) {
                return null;
            }
            String url = hrefMatcher.group(1);
            String text = m.group(2);

            // The target is optional and stays null when absent or not double-quoted.
            String target = null;
            Matcher targetMatcher = TARGET_PATTERN.matcher(arguments);
            if (targetMatcher.matches()) {
                target = targetMatcher.group(1);
            }
            return new AnchorStructure(url, text, target);
        }
    }

    private static class AnchorStructure
    {
        String url;
        /**
         * Holds the anchor's inner text.
         */
        String v;
        String target;

        AnchorStructure(String url, String text, String target) {
            this.url = url;
            this.v = text;
            this.target = target;
        }
    }

    /**
     * Helper clas to extract html and scrit from mixed html which may contain scripts.
     * 
     */
    public static class ScriptTagExtractor
    {
        /**
         * Extracts html and scripts from mixed html.
         * 
         * @param phrase
         *            Mixed html code.
         * @param html
         *            An empty StringBuilder which will be appended with html codes from phrase.
         * @param script
         *            An empty StringBuilder which will be appended with script codes from phrase.
         */
        public static void extractHtml(String phrase, StringBuilder html, StringBuilder script) {
            if (StringUtils.isEmpty(phrase)) {
                return;
            }
            final int length = phrase.length();
            int startSearchPos = 0;
            while (true) {
                // The search is case-sensitive, so "<SCRIPT" is left in the html.
                int scriptTagStartPos1 = phrase.indexOf(START_SCRIPT_1, startSearchPos);
                if (scriptTagStartPos1 == -1) {
                    html.append(phrase.substring(startSearchPos, length));
                    break;
                }
                html.append(phrase.substring(startSearchPos, scriptTagStartPos1));
                // The separator is added before the tag is checked. An unterminated script still
                // leaves it in html.
                affixSeparatorWhenNecessary(html);
                int scriptTagStartPos2 = phrase.indexOf(START_SCRIPT_2, scriptTagStartPos1 + START_SCRIPT_1_LEN);
                if (scriptTagStartPos2 == -1) {
                    // On a malformed tag, html keeps everything before it. The rest of the phrase,
                    // including later markup, is dropped.
                    return; // Invalid tags ...
                }
                int scriptCodeStartPos = scriptTagStartPos2 + START_SCRIPT_2_LEN;
                int scriptEndPos = phrase.indexOf(END_SCRIPT, scriptCodeStartPos);
                if (scriptEndPos == -1) {
                    return; // Invalid tags ...
                }
                script.append(phrase.substring(scriptCodeStartPos, scriptEndPos));
                // Scanning resumes after "</script>", so the closing tag is never copied into
                // html.
                startSearchPos = scriptEndPos + END_SCRIPT_LEN;
            }
        }

        private static void affixSeparatorWhenNecessary(StringBuilder sb) {
            if (sb == null) {
                return;
            }

            // An empty or all-whitespace builder ends the loop with the flag false, so nothing is
            // appended.
            boolean needToAffixSeparator = false;
            // Only the last non-whitespace character decides whether a separator is needed.
            for (int i = sb.length() - 1; i >= 0 && !needToAffixSeparator; i--) {
                char c = sb.charAt(i);
                switch (c) {
                case ' ':
                case '\r':
                case '\n':
                case '\t':
                    continue;
                case separator:
                    return;// The StringBuilder already ends with separator.
                default:
                    needToAffixSeparator = true;
                }
            }
            if (needToAffixSeparator) {
                sb.append(separator);
            }
        }

        static final String START_SCRIPT_1 = "<script";
        static final String START_SCRIPT_2 = ">";
        static final String END_SCRIPT = "</script>";
        static final int START_SCRIPT_1_LEN = START_SCRIPT_1.length();
        static final int START_SCRIPT_2_LEN = START_SCRIPT_2.length();
        static final int END_SCRIPT_LEN = END_SCRIPT.length();

        /**
         * Separator appended to html that precedes a script block when it does not already end with one.
         */
        static final char separator = ';';

    }

    private static class Wrapper<T>
    {
        private T t;

        T get() {
            return t;
        }

        void set(T t) {
            this.t = t;
        }
    }
}
