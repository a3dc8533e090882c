/*
 * Wraps the portal credential vault service, which the constructor looks up once per instance from
 * the portlet context, and passes secret, credential and slot calls on to it. createSlot reaches
 * the vault's createSlot by reflection: it finds a default-segment getter under one of two names,
 * invokes it with no arguments, and uses that getter's return type as the second parameter type
 * when looking up the eight-argument createSlot. Class objects used in these lookups are loaded
 * lazily into static fields shared by all instances. Reflection failures are logged at SEVERE and
 * rethrown wrapped in MSTRPortletException.
 */
package com.ralrerix.web.portlets.ibm;

import com.ibm.wps.portletservice.credentialvault.CredentialSecretNotSetException;
import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.CredentialVaultService;
import com.ibm.wps.portletservice.credentialvault.credentials.Credential;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.service.PortletServiceException;

class IndependentCredentialVaultService
{

    /**
     * Holds the runtime class name, passed as the source class in every log record written by
     * createSlot.
     */
    private final String CLASSNAME = getClass().getName();
    private CredentialVaultService vaultService;
    /**
     * Lazily filled caches of Class objects for the reflective lookups; a null field means the
     * class has not been loaded yet, and each use loads and stores it first.
     */
    static Class vaultServiceClass;
    static Class stringClass;
    static Class mapClass;
    static Class portletRequestClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so callers need no checked handling; being an Error, it passes through the
     * catch blocks in createSlot unwrapped and unlogged.
     */
    private static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException _ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
        }
    }

    /**
     * Resolves the vault service once, so every later method works on the same service object held
     * in vaultService.
     */
    IndependentCredentialVaultService(PortletConfig portletconfig)
        throws PortletException
    {
        PortletContext context = portletconfig.getContext();
        Class class1;
        if(vaultServiceClass == null)
        {
            class1 = vaultServiceClass = loadClass("com.ibm.wps.portletservice.credentialvault.CredentialVaultService");
        } else
        {
            class1 = vaultServiceClass;
        }
        vaultService = (CredentialVaultService)context.getService(class1);
    }

    void setCredentialSecretUserPassword(String s, String s1, char ac[], PortletRequest portletrequest)
        throws PortletServiceException
    {
        // Passes the password as a char array to the vault, which stores it as the secret of slot
        // s for the current request's user context.
        vaultService.setCredentialSecretUserPassword(s, s1, ac, portletrequest);
    }

    Credential getCredential(String s, String s1, Map map, PortletRequest portletrequest)
        throws PortletServiceException, CredentialSecretNotSetException
    {
        return vaultService.getCredential(s, s1, new HashMap(), portletrequest);
    }

    Iterator getAccessibleSlots(PortletRequest portletrequest)
        throws MSTRPortletException, PortletServiceException
    {
        return vaultService.getAccessibleSlots(portletrequest);
    }

    CredentialSlotConfig createSlot(String s, Map map, Map map1, boolean flag, boolean flag1, PortletRequest portletrequest)
        throws MSTRPortletException, PortletServiceException
    {
        Object obj = null;
        try
        {
            Class class1;
            if(vaultServiceClass == null)
            {
                class1 = vaultServiceClass = loadClass("com.ibm.wps.portletservice.credentialvault.CredentialVaultService");
            } else
            {
                class1 = vaultServiceClass;
            }
            // The order of getDeclaredMethods is not specified, so if the interface declares both
            // candidate names, whichever appears first in the array is used.
            Method amethod[] = class1.getDeclaredMethods();
            Method method = null;
            int i = amethod.length;
            for(int j = 0; j < i; j++)
            {
                if(amethod[j].getName().equals("getDefaultUserVaultSegmentPortalId"))
                {
                    method = amethod[j];
                    break;
                }
                if(amethod[j].getName().equals("getDefaultUserVaultSegmentId"))
                {
                    method = amethod[j];
                    break;
                }
            }

            // Neither name was found; the exception names only the first candidate and is handled
            // by the NoSuchMethodException catch below.
            if(method == null)
            {
                throw new NoSuchMethodException("getDefaultUserVaultSegmentPortalId");
            }
            Object aobj[] = new Object[0];
            // The returned segment identifier is passed unchanged as the second argument of
            // createSlot.
            Object obj1 = method.invoke(vaultService, aobj);
            // Builds the exact signature (String, segment-id type, Map, Map, int, boolean,
            // boolean, PortletRequest), because getMethod matches parameter types exactly; taking
            // the segment type from the getter's return type lets the lookup follow whichever
            // getter was found.
            Class aclass[] = new Class[8];
            Class class2;
            if(stringClass == null)
            {
                class2 = stringClass = loadClass("java.lang.String");
            } else
            {
                class2 = stringClass;
            }
            aclass[0] = class2;
            aclass[1] = method.getReturnType();
            Class class3;
            if(mapClass == null)
            {
                class3 = mapClass = loadClass("java.util.Map");
            } else
            {
                class3 = mapClass;
            }
            aclass[2] = class3;
            Class class4;
            if(mapClass == null)
            {
                class4 = mapClass = loadClass("java.util.Map");
            } else
            {
                class4 = mapClass;
            }
            aclass[3] = class4;
            // Integer.TYPE and Boolean.TYPE are the primitive int and boolean types; invoke
            // unboxes the Integer and Boolean argument values to match them.
            aclass[4] = Integer.TYPE;
            aclass[5] = Boolean.TYPE;
            aclass[6] = Boolean.TYPE;
            Class class5;
            if(portletRequestClass == null)
            {
                class5 = portletRequestClass = loadClass("org.apache.jetspeed.portlet.PortletRequest");
            } else
            {
                class5 = portletRequestClass;
            }
            aclass[7] = class5;
            Class class6;
            if(vaultServiceClass == null)
            {
                class6 = vaultServiceClass = loadClass("com.ibm.wps.portletservice.credentialvault.CredentialVaultService");
            } else
            {
                class6 = vaultServiceClass;
            }
            // getMethod finds only public methods; if no method with this exact signature exists,
            // it throws NoSuchMethodException and the call fails through the catch below.
            Method method1 = class6.getMethod("createSlot", aclass);
            // Argument values in signature order: the slot name s, the segment id, two new empty
            // maps, the int 1, false, false and the request.
            Object aobj1[] = new Object[8];
            aobj1[0] = s;
            aobj1[1] = obj1;
            aobj1[2] = new HashMap();
            aobj1[3] = new HashMap();
            aobj1[4] = new Integer(1);
            aobj1[5] = Boolean.FALSE;
            aobj1[6] = Boolean.FALSE;
            aobj1[7] = portletrequest;
            obj = (CredentialSlotConfig)method1.invoke(vaultService, aobj1);
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            MSTRPortletException mstrportletexception = new MSTRPortletException(nosuchmethodexception);
            if(Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "createSlot", "Exception", mstrportletexception);
            }
            throw mstrportletexception;
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            MSTRPortletException mstrportletexception1 = new MSTRPortletException(illegalaccessexception);
            if(Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "createSlot", "Exception", mstrportletexception1);
            }
            throw mstrportletexception1;
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            MSTRPortletException mstrportletexception2 = new MSTRPortletException(invocationtargetexception);
            if(Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "createSlot", "Exception", mstrportletexception2);
            }
            throw mstrportletexception2;
        }
        // obj is non-null only when invoke returned a slot, since every catch branch rethrows.
        return (CredentialSlotConfig)obj;
    }

}
