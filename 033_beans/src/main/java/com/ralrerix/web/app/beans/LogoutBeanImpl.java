/*
 * Renders the logout component and reports its error text. generateOutput looks for a configured
 * transform instance; when there is none, or it rejects this bean, a new LogoutTransform writes
 * straight into the output. Any exception during transforming is logged as a warning instead of
 * being thrown, so the caller still gets a markup output, which may be empty or only partly
 * filled. getErrorMessage turns the integer error code into text, and newDefaultEventHandler pairs
 * the bean with LogoutEventHandlerImpl.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.LogoutTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.transform.Transform;

class LogoutBeanImpl extends AbstractAppComponent implements LogoutBean {
    /**
     * Error code read by getErrorMessage: zero gives an empty string, and any other value gives
     * the text of the descriptor with the fixed id used there.
     */
    private int _errMsg = 0;

    public LogoutBeanImpl() {
    }

    /**
     * Only traces entry and exit; this bean collects no request data of its own.
     */
    public void collectData() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.beans.LogoutBeanImpl", "collectData");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.beans.LogoutBeanImpl", "collectData");
        }
    }

    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.beans.LogoutBeanImpl", "generateOutput");
        }
        // Created before the try block so that this same object is returned even when a transform
        // throws.
        MarkupOutput retVal = WebBeanFactory.getInstance()
                .newMarkupOutput();
        try {
            TransformInstance ti = getTransformInstance();
            // The null check comes first, so getTransform is never called on a missing instance.
            // canTransform stops a transform configured for another bean type from being applied
            // here.
            if (ti == null || !ti.getTransform().canTransform(this)) {
                Transform transform = new LogoutTransform();
                Log.logger
                        .logp(
                                Level.WARNING,
                                "com.ralrerix.web.app.beans.LogoutBeanImpl",
                                "generateOutput",
                                "No transform was found to use with LogoutBean. Default will be used.");
                // The fallback writes into retVal directly, while the configured path below
                // appends the string that transform(ti) returns.
                transform.transform(this, retVal);
            } else {
                retVal.append(transform(ti));
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING,
                    "com.ralrerix.web.app.beans.LogoutBeanImpl",
                    "generateOutput",
                    "Error while transforming LogoutBean: " + e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.beans.LogoutBeanImpl", "generateOutput", retVal);
        }
        return retVal;
    }

    public String getErrorMessage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.beans.LogoutBeanImpl", "getErrorMessage");
        }
        String retVal = null;
        // Only zero counts as no error; for example a code of 5 and a code of -1 both take the
        // default branch and give the same descriptor text.
        switch (_errMsg) {
            case 0:
                retVal = "";
                break;
            default:
                retVal = getDescriptor(443);
                break;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.beans.LogoutBeanImpl", "getErrorMessage", retVal);
        }
        return retVal;
    }

    /**
     * Pairs this bean with LogoutEventHandlerImpl, whose getSupportedWebComponentType names
     * LogoutBean.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new LogoutEventHandlerImpl();
    }
}
