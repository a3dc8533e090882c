package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AlertsEditorBean;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebSubscriptionContent;

import java.util.Map;

import javax.annotation.CheckForNull;

public class AlertsObjectExplorerTransform extends FolderObjectExplorerTransform {

    final private static String CLASS_NAME = "com.ralrerix.web.app.transforms.AlertsObjectExplorerTransform"; //$NON-NLS-1$

    /**
     * The subscription bean associated with this object explorer.
     */
    private SubscriptionBean _sb = null;

    /**
     * A checked out reference to the FolderObjectExplorerBean being operated on.
     */
    private FolderObjectExplorerBean _foeBean = null;

    @Override
    public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);

        _foeBean = (FolderObjectExplorerBean) bean;
        // The second argument joins the three script IDs with &&, naming the object browser and
        // object explorer implementations alongside this one.
        addDynamicScriptFile("mstrAlertsObjectExplorerImpl.js",
                "mstrObjectBrowserImplScript && mstrObjectExplorerImplScript && mstrAlertsObjectExplorerImplScript");

        SubscriptionBean sb = getSubscriptionBean();
        // Bone properties are set only in DHTML mode and only when the parent is an
        // AlertsEditorBean that has a subscription bean. Otherwise the client gets no
        // subscriptionBeanPath.
        if ((isDhtml()) && (null != sb)) {

            getClientSideHelper().getBonePropertiesGenerator().setProperty("subscriptionBeanPath", sb.getPath());
            try {
                if (sb.getSubscription() != null) {
                    // Tell the client side whether the alert content differs from the subscription content
                    WebSubscriptionContent content = sb.getSubscription().getContent();

                    if (null != content) {

                        // hasObjSelected is sent only when the subscription and its content both
                        // exist. If either is missing, or a lookup throws, the property is left
                        // unset.
                        getClientSideHelper().getBonePropertiesGenerator().setProperty("hasObjSelected",
                                content.isAlertContentDifferentFromSubscriptionContent());
                    }
                }
            } catch (WebBeanException ignored) {

                // Catch this exception and ignore it for the present.
            } catch (WebObjectsException ignored) {

                // Catch this exception and ignore it for the present.
            }
        }
    }

    @CheckForNull
    private SubscriptionBean getSubscriptionBean() {
        // The result is cached once it is non-null. A null result is looked up again on every call
        // until the parent supplies a bean.
        if (null == _sb && _foeBean.getParent() instanceof AlertsEditorBean) {
            _sb = ((AlertsEditorBean) _foeBean.getParent()).getSubscriptionBean();
        }
        return _sb;
    }

    /**
     * Adds the object type of the unit to the attributes of the parent implementation.
     * 
     * @param wdu
     *            a descriptor for the backend object.
     * @return a map of the custom attributes (name/value pairs).
     */
    @Override
    public Map getUnitAttributes(WebDisplayUnit wdu) {
        Map attrs = super.getUnitAttributes(wdu);
        // This adds to the map the parent returns, so the parent must return a map that can be
        // modified.
        attrs.put("objType", getObjType(wdu));
        return attrs;
    }

    private String getObjType(WebDisplayUnit wdu) {
        String type = ""; //$NON-NLS-1$
        // Units that are not WebObjectInfo get an empty objType rather than a missing key.
        if (wdu instanceof WebObjectInfo) {
            WebObjectInfo wo = (WebObjectInfo) wdu;
            int objectType = wo.getType();
            type = String.valueOf(objectType);
            // for shortcuts (18) use the type of the target
            if (objectType == 18) {
                // This cast relies on every object of type 18 being a WebShortcut. The target is
                // not checked for null before its type is read.
                WebShortcut ws = (WebShortcut) wo;
                type = String.valueOf(ws.getTarget().getType());
            }
        }
        return type;
    }
}
