/*
 * Environment node written as element "env", with name, enable, from and groups attributes and a
 * list of "child" elements. Each setter writes its attribute and then sets the node timestamp to
 * the current GMT time. isDisabled derives a flag from the enable value alone.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.StringUtils;

import org.w3c.dom.Node;

public class IPAEnvironment extends IPANodeImpl
	implements IIPANode {

    public static final String NODE_ENV          = "env";

    public static final String ATT_NAME          = "name";

    /**
     * Several of these names, such as "enable", "groups", "username", "password" and "authMode",
     * are the same strings AbstractIPACmdBase uses.
     */
    public static final String ATT_ENABLE        = "enable";

    public static final String ATT_IS_LOGIN      = "isLogin";

    public static final String ATT_FROM          = "from";

    public static final String ATT_GROUPS        = "groups";

    public static final String ATT_USERNAME      = "username";

    public static final String ATT_PASSWORD      = "password";

    public static final String ATT_AUTHMODE      = "authMode";

    /**
     * The enable value that isDisabled treats as disabled.
     */
    private static final String ENV_DISABLED     = "00";

    public IPAEnvironment() {
        setNodeName( NODE_ENV );

        registerElementList( IPAChild.NODE_CHILD, IPAChild.class );
    }

    public IPAEnvironment( Node node ) {
        this();
        initFromXML( node );
    }

    public String getName() {
        return getStrAttribute( ATT_NAME );
    }

    public void setName( String env ) {
        setStrAttribute( ATT_NAME, env );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }

    public String getEnable() {
        return getStrAttribute( ATT_ENABLE );
    }

    public void setEnable( String attValue ) {
        setStrAttribute( ATT_ENABLE, attValue );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }

    public String getFrom() {
        return getStrAttribute( ATT_FROM );
    }

    public void setFrom( String attValue ) {
        setStrAttribute( ATT_FROM, attValue );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }

    public void setGroups( String group ) {
        setStrAttribute( ATT_GROUPS, group );
        setTimeStamp( IPAUtils.getCurrentTimeAsGMT() );
    }

    public String getGroups() {
        return getStrAttribute( ATT_GROUPS );
    }

    /**
     * Compares the enable attribute with "00" using StringUtils.isEqual; no other attribute
     * affects the result.
     */
    public boolean isDisabled() {
        return StringUtils.isEqual( ENV_DISABLED, getEnable() );
    }

    public enum ENV_FROM {
        LOCAL, REMOTE
    }

}
