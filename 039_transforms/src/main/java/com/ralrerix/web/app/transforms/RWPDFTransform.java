package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * 
 * 
 *The RWPDFTransform class will generate a PDF file for a WebRWInstance.
 * 
 */
@Deprecated
public class RWPDFTransform extends AbstractAppTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWPDFTransform";

    /*************************************************************
     * Modifiable Formal Parameters (can be set using templates). *
     *************************************************************/
    protected FormalParameter contentType;

    /**
     * Instance variable to store the RW bean
     */
    private RWBean _rwb;

    /**
     * Default constructor.
     */
    public RWPDFTransform() {

        super();
        // The content type defaults to "application/pdf" and can be overridden from a template.
        contentType = addFormalParameter("contentType", 1, "application/pdf", "Defines " +
                "the content type to set to the MarkupOutput.");
        setAnnotation(contentType, FormalParameterAnnotation.USABLE);
    }

    public String getDescription() {
        return "";
    }

    public void initializeTransform(Transformable trans) {
        super.initializeTransform(trans);
        // We know the transformable object is an RWBean and so
        // we can downcast it so that we can get all the document definition nuances.
        _rwb = (RWBean) trans;
    }

    /**
     * Only the status is checked, so no HTML shell is written around the PDF bytes.
     */
    public void renderShell(MarkupOutput out) {
        checkStatus(out);
    }

    public void transformForRequestSuccessful(MarkupOutput markup) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { markup });
        }
        try {
            // Any failure while fetching the PDF data is logged and rendered as an error page
            // instead of the PDF.
            byte [] pdfData = _rwb.getRWInstance().getPDFData();
            markup.append(pdfData);
            // The content type is set only after the data has been appended.
            markup.setContentType(getStringValue(contentType));
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getLocalizedMessage());
            displayError(markup, CLASS_NAME, "transformForRequestSuccessful", e, getErrorTitle(e), getErrorMessage(e), true);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }

    /**
     * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return RWBean.class;
    }
}
