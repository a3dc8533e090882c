package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.MSTRWebController;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.AbstractLayoutTransform;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.WebTransformException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * This transform generates an XML that contains status information of the
 * report such as message ID, report ID and whether is prompted or not.
 */
public class ResultSetStatusTransform extends AbstractLayoutTransform implements LayoutTransform {

    /**
     * Filled lazily from the bean's context by getAppContext and reused on later calls, so it
     * reflects the first bean this instance saw.
     */
    private AppContext _appContext = null;
    private ResultSetBean _rsBean = null;
    /**
     * Set by the first render method whose bean call fails. Every later render method sees
     * isError() and writes nothing, so one failure blanks the rest of the status.
     */
    private String _errorMessage = null;

    /**
     * @return String
     */
    public String getDescription() {
        return "This transform generates an XML that contains status information of the " + "report such as message ID, report ID and whether is"
                + " prompted or not.";
    }

    /**
     * Renders the bean using a custom layout if one exists; otherwise renders
     * the default <code>object-info</code> markup.
     * @param transformable The bean that is being transformed to markup.
     * @param output The place to write the markup.
     * @throws java.lang.ClassCastException If this transform doesn't support
     *             this bean.
     */
    public void transform(Transformable transformable, MarkupOutput output) throws ClassCastException {

        // best practice: always cast down to the bean sub-type you are expecting
        _rsBean = (ResultSetBean) transformable;

        // Either caught exception replaces the normal output with an object-info element holding
        // only an error child with the exception message.
        try {
            // Attempt to render using a custom layout tag.
            // If the tag isn't found, then this method returns false and gives
            // you the opportunity to render the out-of-the box case.
            if (!transformUsingLayout(transformable, output, false)) {
                Tag rootTag = TagsFactory.getInstance().newTag("object-info");

                // With a null bean the root tag is still rendered, but empty, so callers always
                // get an object-info element.
                if (_rsBean != null) {

                    renderObjectID(rootTag.addChild("object-id").getContent());
                    renderMessageID(rootTag.addChild("msg-id").getContent());
                    renderIsPrompted(rootTag.addChild("is-prompted").getContent());
                    // The prompt URL and the report grid details are exclusive. A prompted report
                    // gets only the prompt URL, never rows, columns or update time.
                    if (isPrompted()) {
                        renderPromptURL(rootTag.addChild("prompt-url").getContent());
                    } else if (isReport()) {
                        renderLastUpdateTime(rootTag.addChild("last-update-time").getContent());
                        renderGridTotalRows(rootTag.addChild("total-rows").getContent());
                        renderGridTotalColumns(rootTag.addChild("total-columns").getContent());
                    }

                    // This check must come after the render calls above, because each of them
                    // stores a bean failure in _errorMessage instead of throwing.
                    if (isError()) {
                        renderErrorMessage(rootTag.addChild("error").getContent());
                    }
                }

                rootTag.render(output);
            }
        } catch (WebTransformException e) {
            Tag rootTag = TagsFactory.getInstance().newTag("object-info");
            rootTag.addChild("error").addTextChild(e.getMessage());

            rootTag.render(output);
        } catch (UnmodifiableException e) {
            Tag rootTag = TagsFactory.getInstance().newTag("object-info");
            rootTag.addChild("error").addTextChild(e.getMessage());

            rootTag.render(output);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Render methods to be invoked from custom tags
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Render the error message.
     * @param output Markup output
     */
    public void renderErrorMessage(MarkupOutput output) {
        output.append(_errorMessage);
    }

    /**
     * Tells if there was error.
     * @return boolean
     */
    public boolean isError() {
        return StringUtils.isNotEmpty(_errorMessage);
    }

    /**
     * Tells if the ResultBean is report bean
     * @return boolean
     */
    public boolean isReport() {
        return _rsBean instanceof ReportBean;
    }

    /**
     * Tells if the ResultBean is prompted
     * @return boolean
     */
    public boolean isPrompted() {
        // A bean failure here reads as "not prompted" and is not recorded in _errorMessage, unlike
        // renderIsPrompted.
        try {
            return (_rsBean != null) && _rsBean.isPrompted();
        } catch (WebBeanException e) {
            return false;
        }
    }

    /**
     * Renders the ResultBean state into Markup.
     * @param output Markup output
     */
    public void renderBeanState(MarkupOutput output) {
        // Writes nothing once an error is recorded, so callers cannot tell an empty state from a
        // suppressed one.
        if (!isError() && _rsBean != null) {
            output.append(String.valueOf(_rsBean.saveState(0)));
        }
    }

    /**
     * Renders the total columns.
     * @param output Markup output
     */
    public void renderGridTotalColumns(MarkupOutput output) {
        // The column count is written only for a ReportBean with an AppContext. Otherwise the
        // output stays empty and no error is set.
        if (!isError() && _rsBean instanceof ReportBean && getAppContext() != null) {
            ReportBean rsBn = (ReportBean) _rsBean;

            try {
                output.append(String.valueOf(rsBn.getReportData().getGridTotalColumns()));
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }

    }

    /**
     * Renders the total rows.
     * @param output Markup output
     */
    public void renderGridTotalRows(MarkupOutput output) {
        // The row count follows the same guard as the column count: it is written only for a
        // ReportBean with an AppContext.
        if (!isError() && _rsBean instanceof ReportBean && getAppContext() != null) {
            ReportBean rsBn = (ReportBean) _rsBean;

            try {
                output.append(String.valueOf(rsBn.getReportData().getGridTotalRows()));
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the last update time.
     * @param output Markup output
     */
    public void renderLastUpdateTime(MarkupOutput output) {
        AppContext appContext = getAppContext();
        if (!isError() && (_rsBean instanceof ReportBean) && appContext != null) {
            ReportBean rsBn = (ReportBean) _rsBean;
            try {
                // An empty last-update string or a missing session manager writes nothing. A
                // string that fails to parse writes 0 (see convertToMillis).
                if (StringUtils.isNotEmpty(rsBn.getReportData().getLastUpdate()) && appContext.getAppSessionManager() != null) {

                    output.append(String.valueOf(convertToMillis(appContext.getAppSessionManager().getActiveSession(), rsBn.getReportData()
                            .getLastUpdate())));
                }
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the prompt status.
     * @param output Markup output
     */
    public void renderIsPrompted(MarkupOutput output) {
        if (!isError() && _rsBean != null) {
            try {
                output.append(String.valueOf(_rsBean.isPrompted()));
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the object ID.
     * @param output Markup output
     */
    public void renderObjectID(MarkupOutput output) {
        if (!isError() && _rsBean != null) {
            try {
                output.append(_rsBean.getObjectID());
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the message ID.
     * @param output Markup output
     */
    public void renderMessageID(MarkupOutput output) {
        if (!isError() && _rsBean != null) {
            try {
                output.append(_rsBean.getMessageID());
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the ResultBean status
     * @param output Markup output
     */
    public void renderStatus(MarkupOutput output) {
        if (!isError() && _rsBean != null) {
            try {
                // Writes the numeric status code. Both bean and objects failures are caught and
                // recorded the same way.
                output.append(Integer.valueOf(_rsBean.getResultSetInstance().getStatus()));
            } catch (WebObjectsException e) {
                _errorMessage = e.getMessage();
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the ResultBean state ID
     * @param output Markup output
     */
    public void renderStateID(MarkupOutput output) {
        if (!isError() && _rsBean != null) {
            try {
                output.append(Integer.valueOf(_rsBean.getResultSetInstance().getStateID()));
            } catch (WebBeanException e) {
                _errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Renders the Prompt URL
     * @param output Markup output
     */
    public void renderPromptURL(MarkupOutput output) {

        try {
            AppContext appContext = getAppContext();
            // isPrompted() is called here directly, so a bean failure is recorded as an error,
            // unlike the isPrompted() helper.
            if (!isError() && _rsBean != null && _rsBean.isPrompted() && appContext != null && appContext.getContainerServices() != null) {
                ParameterBuilder urlBuilder = appContext.getContainerServices().newURIParameterBuilder();

                // An empty string is returned when the controller or context is missing, and the
                // src values below are then built from an empty prefix.
                String baseURL = getServletName();
                urlBuilder.setTargetBase(baseURL);

                if (appContext.getServletPath() != null) {
                    urlBuilder.setTargetPrefix(appContext.getServletPath());
                }

                if (appContext.getAppSessionManager() != null) {
                    urlBuilder.addParameter(appContext.getAppSessionManager().getKey(), getSessionState());
                }

                // Document beans and report beans use different event IDs, src names and
                // message-ID parameter names. The src value joins the base URL, a name and the
                // same event number.
                if (_rsBean instanceof RWBean) {
                    urlBuilder.addParameter("evt", "2048001");
                    urlBuilder.addParameter("src", baseURL + ".rwdPromptForVisEditorPlugin.2048001");
                    urlBuilder.addParameter("messageID", _rsBean.getMessageID());
                } else {
                    urlBuilder.addParameter("evt", "4001");
                    urlBuilder.addParameter("src", baseURL + ".reportPromptForVisEditorPlugin.4001");
                    urlBuilder.addParameter("reportViewMode", "1");
                    urlBuilder.addParameter("msgID", _rsBean.getMessageID());
                }

                // render the markup!
                output.append(urlBuilder.toString());
            }
        } catch (WebBeanException e) {
            _errorMessage = e.getMessage();
        }
    }

    /**
     * The request key "sessionState" is tried first, and the active session's saved state is used
     * only when it is empty. The result is "" if neither exists.
     */
    private String getSessionState() {
        String sessionState = "";
        AppContext appContext = getAppContext();
        if (appContext != null) {
            if (appContext.getRequestKeys() != null) {
                sessionState = appContext.getRequestKeys().getValue("sessionState");
            }

            if (StringUtils.isEmpty(sessionState) && appContext.getAppSessionManager() != null
                    && appContext.getAppSessionManager().getActiveSession() != null) {
                sessionState = appContext.getAppSessionManager().getActiveSession().saveState(0);
            }
        }
        return sessionState;
    }

    private String getServletName() {
        MSTRWebController wbc = (MSTRWebController) ObjectRegistry.getInstance().lookup(
                "com.ralrerix.web.controller.AppController.WebUniversal");

        AppContext appContext = getAppContext();
        if (wbc != null && appContext != null) {
            return wbc.getBaseURL(appContext.getContainerServices());
        }
        return "";
    }

    /**
     * Returns true if the transform can handle this bean.
     * @param transformable The bean that may be transformed by this transform.
     * @return true if the transform can handle this bean, false otherwise.
     */
    @Override
    public boolean supports(Transformable transformable) {
        return transformable instanceof ResultSetBean;
    }

    /**
     * Implement this method to return the bean class that can be transformed.
     * This is used by the {@link LayoutTransform}.
     * @see LayoutTransform#getSupportedBeanType()
     * @return the class of the bean that this transform supports.
     */
    public Class getSupportedBeanType() {
        return ResultSetBean.class;
    }

    /**
     * A context that is not an AppContext leaves this null, and the methods that need it then
     * write nothing.
     */
    private AppContext getAppContext() {
        if (_appContext == null && _rsBean != null && _rsBean.getBeanContext() instanceof AppContext) {
            _appContext = (AppContext) _rsBean.getBeanContext();
        }
        return _appContext;
    }

    /**
     * Convert the date string to milliseconds The date may have different
     * format for different locale.
     * @param anActiveSession Active Session
     * @param date Date String to be converted
     * @return long milliseconds
     */
    protected long convertToMillis(WebIServerSession anActiveSession, String date) {

        // The format is cloned because DateFormat is not thread-safe and parse changes its state.
        // Parsing on the shared instance could corrupt it for other threads.
        DateFormat df = (DateFormat) FormatUtils.getDateTimeDisplayFormat(anActiveSession.getLocale()).clone();

        Date d;

        try {
            d = df.parse(date);
            return d.getTime();
        } catch (ParseException e1) {
            return 0;
        }
    }
}
