/*
 * Administrative endpoint over the shared certificate provider: processRequest reads the action
 * key and either returns the provider's certificate list as XML text, or revokes certificates by
 * serial number and/or device UUID. A provider MSTRCheckedException turns into an error status
 * header plus an errorXML body. Otherwise the status header is success, and any non-null result is
 * sent as text/plain.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.RequestState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class CertificateAdminController extends BaseCertificateController {
    
    @Override
    public boolean processRequest(RequestState rState) {
        byte[] responseMessage = null;
        boolean isError = false;
        try {
            RequestKeys keys = ((CertificateControllerRequestState) rState).getRequestKeys();
            String action = keys.getValue("action");
            // An unknown or missing action only sets isError, so no status header and no body are
            // written.
            if ("GetCertificateList".equals(action))
                responseMessage = handleGetCertificateList(keys);
            else if ("RevokeCertificate".equals(action))
                responseMessage = handleRevokeCertificate(keys);
            else
                isError = true;
        } catch (MSTRCheckedException e) {
            e.printStackTrace();
            isError = true;
            rState.getContainerServices().setHeaderValue("status", "error");
            String errorMessage = errorXML(e.getMessage(), e.getErrorCode());
            try {
                MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                out.append(errorMessage.getBytes("UTF-8"));
                rState.getContainerServices().sendBinaryContent(out);
            } catch (UnsupportedEncodingException e1) {

            }
        }

        // RevokeCertificate returns null, so it gets a success status but no body, and the request
        // is not marked complete.
        if (!isError) {
            rState.getContainerServices().setHeaderValue("status", "success");
            if (responseMessage != null) {
                MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                out.setContentType("text/plain");
                out.append(responseMessage);
                rState.getContainerServices().sendBinaryContent(out);
                ((CertificateControllerRequestState) rState).setRequestComplete(true);
            }
        }

        return true;
    }

    byte[] handleGetCertificateList(RequestKeys keys) throws MSTRCheckedException {
        String xml = certProvider.getCertificates().getXML();
        try {
            return xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Both criteria are optional and independent. A non-empty serial is revoked directly, and a
     * non-empty uuid revokes every certificate of that device that is not yet revoked (getRevoked
     * of -1). With neither, nothing changes and the caller still sees success.
     */
    byte[] handleRevokeCertificate(RequestKeys keys) throws MSTRCheckedException {
        String serialNumber = keys.getValue("serialNumber");
        String deviceUUID = keys.getValue("uuid");
        if (StringUtils.isNotEmpty(serialNumber))
            certProvider.revokeCertificate(serialNumber);
        if (StringUtils.isNotEmpty(deviceUUID)) {
            ArrayList<CertificateReference> matchedList = new ArrayList<CertificateReference>();
            Iterator<CertificateReference> it = certProvider.getCertificates().iterator();
            while (it.hasNext()) {
                CertificateReference ref = it.next();
                if (ref.getRevoked() == -1 && StringUtils.isEqual(deviceUUID, ref.getDeviceUUID()))
                    matchedList.add(ref);
            }
            // Matches are gathered first and revoked after the loop, so no revocation runs while
            // the iterator over the provider's certificates is still in use.
            for (int i = 0; i < matchedList.size(); i++)
                certProvider.revokeCertificate(matchedList.get(i).getSerialNumber());

        }
        return null;
    }

}
