/*
 * Emits the state of the current page in one of two forms. The first is a script that updates the
 * main window title. The second is a div holding a hidden-input form plus a script that sets a
 * pageState variable to the same state in URI form. The setters fill the flags and the parameter
 * list before getContent runs, and addPersistParameters appends the listed request parameters to
 * both state forms. Mode json wraps the div in an object literal and encodes strings for it, while
 * html encodes for HTML and JavaScript.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ScriptVariableJSONEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.EncodedMarkupOutput;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.owasp.encoder.Encode;

public class ScriptPageStateTagHelper extends AbstractNoBodyTagHelper {
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ScriptPageStateTagHelper";

    private boolean _updateWindow = false;
    private String _displayMode = "html";

    /*
     * request parameters which shall be added to the page state.
     */
    private ArrayList<String> _persistParamsList;

    @Override
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "cleanState");
        }
        
        super.cleanState();
        _updateWindow = false;        
        _displayMode = "html";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "cleanState");
        }
    }

    @Override
    public MarkupOutput getContent() throws IOException {
        final String METHOD_NAME = "getContent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        // Modes are matched exactly and case-sensitively, so a null or unknown mode makes both
        // flags false.
        boolean isJsonMode = "json".equals(_displayMode);
        boolean isHtmlMode = "html".equals(_displayMode);
        ScriptVariableJSONEncoder jsontEncoder = null;
        if (isJsonMode) {
            jsontEncoder = new ScriptVariableJSONEncoder();
        }

        // creates the result output, encoded in JSON mode
        MarkupOutput resultOutput = WebBeanFactory.getInstance()
                .newMarkupOutput(isJsonMode);

        // Without a page, the empty output is returned at once, before any state is built.
        if (_mstrPage == null) {
            return resultOutput;
        }

        // if updatewindow is set to true, only a script updating the main
        // window title is generated.
        if (_updateWindow) {
            MarkupOutput jsonModeMo = WebBeanFactory.getInstance()
                    .newMarkupOutput();
            // The page title is appended through appendHtml between a fixed opening string and a
            // fixed closing string, forming one call to updateMainWindow.
            jsonModeMo.append("updateMainWindow(this, '");
            jsonModeMo.appendHtml(_mstrPage.getTitle());
            jsonModeMo.append(". RalreRix Web.');\n");
            ClientSideHelper.addInlineScript(resultOutput,
                    _mstrPage.getAppContext(), jsonModeMo);
        } else {
            // Create a parameter builder for pageState variable
            ParameterBuilder paramBuilder = newHiddenInputBuilder();
            try {
                // The root's state is serialized twice: first as hidden inputs, then with the
                // extra argument 0 as URI parameters for the pageState script.
                _mstrPage.getRoot().addChildStateInfo(paramBuilder);
                addPersistParameters(paramBuilder);
                String pageStateString = paramBuilder.toString();
                // A separate URI builder is used so that the second serialization does not mix
                // with the hidden-input text already read out.
                paramBuilder = newURIBuilder();
                _mstrPage.getRoot().addChildStateInfo(paramBuilder, 0);
                addPersistParameters(paramBuilder);
                String uriParams = paramBuilder.toString();

                // In json mode the rendered div becomes the content string of an object literal,
                // opened here and closed after rendering. The cast relies on newMarkupOutput(true)
                // returning an EncodedMarkupOutput.
                if (isJsonMode) {
                    ((EncodedMarkupOutput) resultOutput).append(
                            "{id:'report_dhtml_variables', content:'", false);
                }

                // wrap js/html in div
                Tag divTag = TagsFactory.getInstance().newDivTag();
                divTag.setId("report_dhtml_variables");
                divTag.setAttribute("iframe", "true");

                // create a form within the div
                Tag formTag = divTag.addChild(TagsFactory.getInstance()
                        .newTag("form"));
                formTag.setId("pageStateForm");

                // create hidden inputs
                if (isJsonMode) {
                    // Each string is encoded for where it lands. In json mode the hidden inputs
                    // are JSON-encoded here and the URI text in the script below. In html mode
                    // only the URI text is encoded for a JavaScript block, because it sits inside
                    // single quotes. Any other mode encodes neither.
                    pageStateString = jsontEncoder.encode(pageStateString)
                            .toString();
                } else if (isHtmlMode) {
                    uriParams = Encode.forJavaScriptBlock(uriParams);
                }
                formTag.getContent().append(pageStateString);

                StringBuilder scriptBuf = new StringBuilder();
                // For example, URI params a=1&b=2 in a mode other than json or html give the
                // script text pageState='a=1&b=2';
                scriptBuf.append("pageState='");
                if (isJsonMode) {
                    scriptBuf.append(jsontEncoder.encode(uriParams).toString());
                } else {
                    scriptBuf.append(uriParams);
                }
                scriptBuf.append("';");
                ClientSideHelper.addInlineScript(divTag.getContent(),
                        _mstrPage.getAppContext(), scriptBuf);

                // The div is rendered only after the form and the script were added, so both
                // appear inside it.
                divTag.render(resultOutput);

                if (isJsonMode) {
                    ((EncodedMarkupOutput) resultOutput).append("'},", false);
                }
            } catch (Exception ex) {
                // the page state is left out on failure
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, resultOutput);
        }
        
        return resultOutput;
    }

    /**
     * Setter of property _updateWindow
     * 
     * @param windowUpdate whether to only update the main window
     */
    public void setUpdateWindow(boolean windowUpdate) {
        final String METHOD_NAME = "setUpdateWindow";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                            "Property value", String.valueOf(windowUpdate));
        }

        _updateWindow = windowUpdate;
    }

    /**
     * Setter of property _displayMode
     * 
     * @param displayMode the display mode
     */
    public void setDisplayMode(String displayMode) {
        final String METHOD_NAME = "setDisplayMode";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                            "Property value", displayMode);
        }

        _displayMode = displayMode;
    }

    /**
     * A comma separated list of request parameter names which will be added to
     * the page state.
     * 
     * @param persistParameters comma separated parameter names
     */
    public void setPersistParameters(String persistParameters) {
        final String METHOD_NAME = "setPersistParameters";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, persistParameters);
        }

        // The list is cleared and reused rather than appended to, so each call replaces the
        // earlier names.
        if (_persistParamsList == null) {
            _persistParamsList = new ArrayList<String>();
        } else {
            _persistParamsList.clear();
        }

        if (persistParameters != null) {
            // Names are split at commas, trimmed, and kept only when non-empty. For example, " a,
            // ,b" yields [a, b], because the blank middle token trims to nothing.
            StringTokenizer tokenizer = new StringTokenizer(persistParameters,
                    ",");
            int tokenNumber = tokenizer.countTokens();
            // countTokens is read once up front, so the loop makes exactly that many nextToken
            // calls.
            for (int i = 0; i < tokenNumber; i++) {
                String token = tokenizer.nextToken().trim();
                if (StringUtils.isNotEmpty(token)) {
                    _persistParamsList.add(token);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    private void addPersistParameters(ParameterBuilder paramBuilder) {
        // The mode is read again on each call, so the encoding follows the mode set when
        // getContent runs.
        boolean isHtmlMode = "html".equals(_displayMode);

        if (_persistParamsList != null && _mstrPage != null) {
            for (int i = 0; i < _persistParamsList.size(); i++) {
                final String PARAM_NAME = _persistParamsList.get(i);
                // Values come from the request keys of the app context. A null or empty value
                // skips the name, so a parameter missing from the request adds nothing.
                String paramValue = _mstrPage.getAppContext()
                        .getRequestKeys().getValue(PARAM_NAME);

                if (StringUtils.isNotEmpty(paramValue)) {
                    if (isHtmlMode) {
                        // In html mode each value is encoded for an HTML attribute before it goes
                        // into either builder. The URI form in the pageState script therefore also
                        // carries the attribute-encoded value.
                        paramValue = Encode.forHtmlAttribute(paramValue);
                    }
                    paramBuilder.addParameter(PARAM_NAME, paramValue);
                }
            }
        }
    }
}
