package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;allow-domains&gt; of the resource feed configuration: the &lt;domain&gt; elements naming
 * the hosts resources may be fetched from.
 */
public class AllowDomains extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "allow-domains";

    public AllowDomains() {
        setNodeName(NODE_NAME);
        registerElementInList(Domain.NODE_NAME, Domain.class);
    }
}
