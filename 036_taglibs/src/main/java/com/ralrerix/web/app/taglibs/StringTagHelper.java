/*
 * Renders one localized string as markup for a tag that has no body. The text comes from the
 * page's Messages by key. When the type is "status", it comes instead from the status of a report
 * or document bean on the page, and desc serves as the fallback. The text is then optionally
 * uppercased, and each "##" is replaced by a replace value, which may be produced by reflectively
 * running another helper class. The result can be wrapped as attribute="text". setPageComponent
 * must run before getContent, because it captures the Messages that every lookup uses.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.transforms.AbstractRWTransform;
import com.ralrerix.web.app.transforms.AbstractReportTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebObjectsException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringTagHelper extends AbstractNoBodyTagHelper {
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.StringTagHelper";

    /**
     * Passed to newMarkupOutput when the output is created. cleanState leaves this flag untouched,
     * so it keeps its last set value.
     */
    private boolean _jsEncode = false;

    private String key = null;
    private String desc = null;
    /**
     * Text substituted for each "##". A value wrapped in $...$ names a class to run instead;
     * resolveReplaceValue turns a null here into "".
     */
    private String _replaceValue = null;
    private boolean ucase = false;

    /**
     * Captured in setPageComponent. While it is null, getContent skips the lookup and renders only
     * desc or an empty string.
     */
    private Messages messages = null;

    private String _attribute = null;
    /**
     * Only "status" changes behaviour, switching the lookup to getStatus. _beanType then accepts
     * "report" or "rwd"; when it is null, the bean is chosen from the page.
     */
    private String _type = null;
    private String _beanType = null;

    public StringTagHelper() {

    }

    @Override
	public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"cleanState");
        }
        
        super.cleanState();
        key = null;
        desc = null;
        _replaceValue = null;
        ucase = false;

        messages = null;

        _attribute = null;
        _type = null;
        _beanType = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"cleanState");
        }
    }

    @Override
	public void setPageComponent(PageComponent request) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setPageComponent", request);
        }

        super.setPageComponent(request);
        // A null request or app context leaves messages unchanged, which is null after cleanState.
        if (request != null) {
            AppContext appContext = request.getAppContext();
            if (appContext != null) {
                messages = appContext.getMessages();
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"setPageComponent");
        }
    }

    @Override
	public MarkupOutput getContent() throws IOException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContent");
        }
      
        MarkupOutput output = null;
        String strValue=null;
        // Without Messages, strValue stays null here and only desc can supply text.
        if (messages != null) {
            if(_type != null && "status".equals(_type)){
                strValue=getStatus();
            }else{
                strValue=messages.getString(key); 
            }
        }

        // desc replaces a lookup with an empty key that found nothing or returned a "[String"
        // placeholder. For example, key "" and desc "Save", with the lookup returning
        // "[String...]", renders "Save".
        if (key != null && key.length() == 0 && desc != null && desc.length() > 0 && (strValue == null || strValue.startsWith("[String")))
            strValue=desc;

        // With no key at all, a non-empty desc wins even over a computed status.
        if (key == null && desc != null && desc.length() > 0)
            strValue = desc;

        // From here on strValue is never null, so the replace and append steps need no null
        // checks.
        if (strValue != null) {
            if (ucase)
                strValue = strValue.toUpperCase(getLocale());
        } else {
            strValue = "";
        }

        // The resolved value is HTML-decoded before substitution, and an empty result skips
        // replacement. For example, "Page ## of 5" with replace value "3" becomes "Page 3 of 5".
        String sRep = this.resolveReplaceValue();
        BasicHTMLEncoder encoder = new BasicHTMLEncoder();
        String decodeRep = encoder.decode(sRep);

        if (decodeRep != null && decodeRep.length() > 0) {
        	strValue = StringUtils.replaceString(strValue, "##",decodeRep);
        }

        output = WebBeanFactory.getInstance().newMarkupOutput(_jsEncode);
        // The attribute name is written as HTML followed by =", so the text lands inside the
        // quotes as in title="Save".
        if(_attribute != null && _attribute.length() > 0){
            output.appendHtml(_attribute);
            output.append("=\"");
        }
        
        output.appendHtml(strValue);
        
        // This runs after the text has already been appended, so a placeholder is still rendered;
        // it is only logged as a missing key.
        if(strValue != null && strValue.startsWith("[String"))
        { 
            Log.logger.logp(Level.WARNING,CLASS_NAME,"getContent","String with key " + key + " was not found");
        }
        
        if(_attribute != null && _attribute.length() > 0){
            output.append("\"");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"getContent",output);
        }
        return output;
    }
    /**
     * Uses the locale of the page's Messages, falling back to the JVM default; it serves only the
     * ucase conversion.
     */
    private Locale getLocale()
    {
    	Locale loc ;
    	
    	if(this._mstrPage != null && _mstrPage.getAppContext() != null &&
        		_mstrPage.getAppContext().getMessages() != null && 
        		_mstrPage.getAppContext().getMessages().getLocale() != null)
         loc = _mstrPage.getAppContext().getMessages().getLocale();
        else
        {
        	loc = Locale.getDefault();        	
        }
    	
    	return loc;
    }
    /**
     * An explicit _beanType decides first. Otherwise the page name is checked, and finally the
     * page is probed for children of type 1024, then type 2. Failures become message text that
     * getContent renders in place of a status.
     */
    private String getStatus(){
    
        String strStatus = null;
        
        if (_mstrPage == null) {
            return "";
        }
        
        try {
            if (_beanType != null) {
                if ("report".equals(_beanType)) {
                    strStatus = getReportBeanStatus();
                } else if ("rwd".equals(_beanType)) {
                    strStatus = getRWBeanStatus();
                } else {
                    // This error text is returned and shown as the tag's output, not just logged.
                    strStatus = "Cannot calculate status: Unknown bean type '"
                        + _beanType + "'. Valid values are 'report' and 'rwd'";
                    Log.logger.logp(Level.SEVERE,CLASS_NAME,"getStatus",strStatus);
                }
            } else {
                if ("report".equals(_mstrPage.getName())) {
                    strStatus = getReportBeanStatus();
                } else if ("rwb".equals(_mstrPage.getName())) {
                    strStatus = getRWBeanStatus();
                } else {
                    // Type 1024 is checked before type 2, so a page holding both reports the
                    // document status.
                    if (_mstrPage.getChildByType(1024) != null) {
                        strStatus = getRWBeanStatus();
                    } else if (_mstrPage.getChildByType(2) != null) {
                        strStatus = getReportBeanStatus();
                    } else {
                        Log.logger.logp(Level.WARNING,CLASS_NAME,"getStatus","Could not calculate status: will simply return 'Running...'");
                        // Just return 'Running...'
                        strStatus = _mstrPage.getDescriptor(95);
                    }
                }
            }
        } catch (WebBeanException e) {
            // Exceptions from either bean are turned into the displayed text, so getContent never
            // sees them.
            strStatus = "Cannot calculate status. Catched a WebBeanException: "
                + e.getLocalizedMessage();
            Log.logger.logp(Level.WARNING,CLASS_NAME,"getStatus",strStatus,e);
        } catch (WebObjectsException e) {
            strStatus = "Cannot calculate status. Catched a WebObjectsException: "
                + e.getLocalizedMessage();
            Log.logger.logp(Level.WARNING,CLASS_NAME,"getStatus",strStatus,e);
        }
        
        return strStatus;
    }

    /**
     * Maps the instance's integer status to a descriptor key through AbstractReportTransform and
     * looks it up as "mstrWeb." plus that key. For example, key 123 reads "mstrWeb.123" from
     * messages.
     */
    private String getReportBeanStatus() throws WebBeanException,WebObjectsException{
        
        String strStatus = null;
        
        // The child of type 2 is cast to ReportBean. The report branch is only taken when that
        // child exists, or was named explicitly, in which case it may be null.
        ReportBean reportBean = (ReportBean) _mstrPage.getChildByType(2);
        if (reportBean != null) {
            int status = reportBean.getReportInstance().getStatus();
            int descKey = AbstractReportTransform.getReportStatusDescriptorKey(status);
            strStatus = messages.getString("mstrWeb." + descKey);
        } else {
            strStatus = "Cannot calculate status. Could not identify a ReportBean in the page.";
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"getReportBeanStatus",strStatus);
        }
        
        return strStatus;
    }

    /**
     * Same scheme as getReportBeanStatus, but for the RWBean found as the child of type 1024,
     * using AbstractRWTransform's descriptor mapping.
     */
    private String getRWBeanStatus() throws WebBeanException,WebObjectsException{
        
        String strStatus = null;
        
        RWBean rwNode = (RWBean) _mstrPage.getChildByType(1024);
        if (rwNode != null) {
            int status = rwNode.getRWInstance().getStatus();
            int descKey = AbstractRWTransform.getDocumentStatusDescriptorKey(status);
            strStatus = messages.getString("mstrWeb." + descKey);
        } else {
            strStatus = "Cannot calculate status. Could not identify a RWBean in the page.";
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"getRWBeanStatus",strStatus);
        }
        
        return strStatus;
    }

    public void setKey(String key) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setKey","Property value", key);
        }
        this.key = key;
    }

    public void setDesc(String desc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setDesc","Property value", desc);
        }
        this.desc = desc;
    }

    public void setUcase(boolean ucase) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setUcase","Property value", String.valueOf(ucase));
        }
        this.ucase = ucase;
    }

    public void setReplaceValue(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setReplaceValue","Property value",value);
        }
        _replaceValue = value;
    }

    public void setAttribute(String attribute) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setAttribute","Property value",attribute);
        }
        _attribute = attribute;
    }

    public void setType(String type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setType","Property value",type);
        }
        _type = type;
    }

    public void setBeanType(String beanType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setBeanType","Property value",beanType);
        }
        _beanType = beanType;
    }

    public void setJsEncode(boolean jsEncode) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setJsEncode","Property value", String.valueOf(jsEncode));
        }
        _jsEncode = jsEncode;
    }

    /**
     * Resolves a replace value of the form $className:methodName.argument$ by
     * instantiating the class, calling the method with the argument and using
     * the resulting markup; any other value is used as is.
     */
    private String resolveReplaceValue() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"resolveReplaceValue");
        }

        // Normalizes the field itself, so later calls see "" rather than null.
        if (_replaceValue == null || _replaceValue.length() == 0) {
            _replaceValue = "";
        }

        String toReturn = _replaceValue;

        // Requires at least one character between the two $ delimiters. For example,
        // "$com.x.Foo:setKey.abc$" gives class "com.x.Foo", method "setKey" and argument "abc".
        if (_replaceValue.length() > 2 && 
            _replaceValue.substring(0, 1).equals("$") && 
            _replaceValue.substring(_replaceValue.length() - 1, _replaceValue.length()).equals("$")) {
        
            StringTokenizer st = new StringTokenizer(_replaceValue.substring(1, _replaceValue.length() - 1), ":");
            // StringTokenizer skips empty tokens, so "a::b" still yields two tokens. Any other
            // count leaves the raw $...$ text as the result.
            if (st.countTokens() == 2) {
                String className = st.nextToken();
                String methodToken = st.nextToken();
                st = new StringTokenizer(methodToken, ".");
                // The argument cannot contain '.', because it would split into more than two
                // tokens and the value would stay unresolved.
                if (st.countTokens() == 2) {
                    String methodName = st.nextToken();
                    String argumentValue = st.nextToken();

                    try {
                        // The class name is added to ReflectionHelper's allowed names before it is
                        // loaded by name.
                        ReflectionHelper.addAllowedClassName(className);
                        Class<?> clazz = ReflectionHelper.classForName(className);
                        // Needs a public no-argument constructor. The calls then run in a fixed
                        // order: the named method with the argument, setPageComponent with this
                        // page, and getContent, whose markup is copied out as a string.
                        Object object = clazz.newInstance();
                        invokeMethod(clazz,object, methodName,new Class[] { String.class },new Object[] { argumentValue });
                        invokeMethod(clazz,object, "setPageComponent",new Class[] { PageComponent.class },new Object[] { _mstrPage });
                        MarkupOutput m = (MarkupOutput) invokeMethod(clazz,object, "getContent",new Class[] {},new Object[] {});
                        toReturn = m.getCopyAsString();

                    } catch (ClassNotFoundException e) {
                        // On any of these failures, toReturn keeps the raw $...$ text, which is
                        // then decoded and substituted as is.
                        Log.logger.logp(Level.WARNING,CLASS_NAME,"resolveReplaceValue","ClassNotFoundException.  Make sure the class '" + className + "' exists in the application class-path.", e);
                    } catch (InstantiationException e) {
                        Log.logger.logp(Level.WARNING,CLASS_NAME,"resolveReplaceValue","InstantiationException.  Make sure the class '" + className + "' exists in the application class-path and that it has a no arguments constructor.", e);
                    } catch (IllegalAccessException e) {
                        Log.logger.logp(Level.WARNING,CLASS_NAME,"resolveReplaceValue","IllegalAccessException.  Make sure the class '" + className +"' exists in the application class-path and that it has a no arguments constructor.", e);
                    } catch (SecurityException e) {
                        Log.logger.logp(Level.WARNING,CLASS_NAME,"resolveReplaceValue","SecurityException.  Make sure the class '" + className + "' exists in the application class-path and that it is public.", e);
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"resolveReplaceValue",toReturn);
        }
        
        return toReturn;
    }

    /**
     * Finds a public method by exact parameter types and invokes it. On any listed reflection
     * failure it logs and returns a String instead: "" without a page, otherwise the "mstrWeb.96"
     * message from the page's bean context.
     */
    private Object invokeMethod(Class<?> clazz, Object o, 
                                String methodName,
                                Class<?>[] argsTypeList,
                                Object[] argsList) {
        try {
            Method method = clazz.getMethod(methodName, argsTypeList);
            return method.invoke(o, argsList);
        } catch (NoSuchMethodException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"invokeMethod","NoSuchMethodException.  Make sure the method '" + methodName + "' exists in the class '" + clazz.getName() + "'.", e);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"invokeMethod","IllegalArgumentException.  Make sure the method '" + methodName + "' exists in the the class '" + clazz.getName() + "'.", e);
        } catch (IllegalAccessException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"invokeMethod","IllegalAccessException.  Make sure the method '" + methodName + "' exists in the the class '" + clazz.getName() + "'.", e);
        } catch (InvocationTargetException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"invokeMethod","EXCEPTION",e);
        }
        
        if (_mstrPage == null) {
            return "";
        } else {
            Messages messages = _mstrPage.getBeanContext().getMessages();
            return messages.getString("mstrWeb.96");
        }
    }
}
