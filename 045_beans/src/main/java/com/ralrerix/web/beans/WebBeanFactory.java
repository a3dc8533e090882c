package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * <code>WebBeanFactory</code> is the singleton factory for the web beans
 * and related objects.
 *
 */
public class WebBeanFactory extends AbstractLocalBeanFactory implements   EnumWebTransformableType, EnumEventHandlerTypes
{


    /**
     * Created on first call to getInstance and kept for the life of the class.
     */
    private static WebBeanFactory _instance = null;

    protected WebBeanFactory() {
    }

    @Deprecated
    protected WebEventHandler getEventHandler( int type )
    {
        return WebEventHandlerFactory.getInstance().newEventHandler(type);
    }

    /**
     * Creates a new <code>FolderBean</code>
     */
    @Deprecated
    public FolderBean newFolderBean()
    {
        return new FolderBeanImpl();
    }

    /**
     * Creates a new <code>GraphBean</code>
     */
    @Deprecated
    public GraphBean newGraphBean()
    {
        return new GraphBeanImpl();
    }

    /**
     * Creates a new <code>ReportBean</code>
     */
    @Deprecated
    public ReportBean newReportBean()
    {
        return new ReportBeanImpl();
    }

    /**
     * Creates a new <code>DataExplorerBean</code>
     */
    @Deprecated
    public DataExplorerBean newDataExplorerBean()
    {
        return new DataExplorerBeanImpl();
    }

    /**
     * Creates a new <code>RWBean</code>
     */
    @Deprecated
    public RWBean newRWBean()
    {
        return new RWBeanImpl();
    }

    /**
     * Creates a new <code>PromptsBean</code>
     */
    @Deprecated
    public PromptsBean newPromptsBean()
    {
        return new PromptsBeanImpl();
    }

    /**
     * Creates a new <code>DocumentBean</code>
     */
    @Deprecated
    public DocumentBean newDocumentBean()
    {
        return new DocumentBeanImpl();
    }
    
    public MarkupOutput newMarkupOutput() {
        return new MarkupOutputImpl();
    }
    
    /**
     * Creates a new instance of {@link MarkupOutput}.
     * @param doEscape a boolean flag. If set "true", the output markup will be escaped before
     *  it is returned back to caller. Otherwise, return original markup. 
     * @return a new instance of {@link MarkupOutput}.
     */
    public MarkupOutput newMarkupOutput(boolean doEscape) {
        return doEscape ? new EncodedMarkupOutputImpl() : new MarkupOutputImpl();
    }


    /**
     * Creates a <code>InboxBean</code>
     */
    @Deprecated
    public InboxBean newInboxBean()
    {
        return new InboxBeanImpl();
    }

    /**
     * Creates a <code>AddressListBean</code>
     */
    @Deprecated
    public AddressListBean newAddressListBean()
    {
        return new AddressListBeanImpl();
    }

    /**
     * Creates a <code>SubscriptionBean</code>
     */
    @Deprecated
    public SubscriptionBean newSubscriptionBean()
    {
        return new SubscriptionBeanImpl();
    }

    /**
     * Creates a <code>SubscriptionFolderBean</code>
     */
    @Deprecated
    public SubscriptionFolderBean newSubscriptionFolderBean()
    {
        return new SubscriptionFolderBeanImpl();
    }

    /**
     * Creates a <code>ScheduleBean</code>
     */
    @Deprecated
    public ScheduleBean newScheduleBean()
    {
        return new ScheduleBeanImpl();
    }
    
    /**
     * Creates an <code>AttributeBean</code> object
     */
    public AttributeBean newAttributeBean() {
        return new AttributeBeanImpl();
    }

    /**
     * Get the singleton instance of WebBeanFactory
     *
     * @return an instance of WebBeanFactory
     */
    public static synchronized WebBeanFactory getInstance()
    {
        if ( _instance == null )
        {
        	_instance = new WebBeanFactory();
        }
        return _instance;
    }

    /**
     * Creates a new <code>WebBean</code>
     * @param type The bean type
     * @return the new webBean, or null if the <code>type</code> does not match one of the built in types
     */
    @Deprecated
    public WebBean newWebBean( int type )
    {
        if ( type == 2 )
        {
            return newReportBean();
        }
        if ( type == 1 )
        {
            return newFolderBean();
        }
        if ( type == 4 )
        {
            return newPromptsBean();
        }
        if ( type == 8 )
        {
            return newDocumentBean();
        }
        if ( type == 16 )
        {
            return newInboxBean();
        }
        if ( type == 32 )
        {
            return newAddressListBean();
        }

        if ( type == 128 )
        {
            return newSubscriptionBean();
        }
        if ( type == 64 )
        {
            return newSubscriptionFolderBean();
        }
        if ( type == 256 )
        {
            return newScheduleBean();
        }
        if ( type == 1024 )
        {
            return newRWBean();
        }
        if ( type == 8192 )
        {
            return newGraphBean();
        }
        // The view bean only exists as a child of a report or RW bean, so asking for it here is an
        // error rather than null.
        if ( type == 2048 )
		{
			throw new IllegalArgumentException( "The ViewBean may not be created via the WebBeanFactory - it exists as a child of the ReportBean or RWBean" );
		}

		if (type == 262144)
        {
			return newSecurityFilterBean();
		}
		if (type == 16384 )
        {
			return newUserEntitiesBean();
		}
		if (type == 32768 )
        {
			return newUserGroupBean();
		}
		if (type == 65536 )
        {
			return newUserBean();
		}
		if (type == 131072 )
        {
			return newUserSearchBean();
		}
		if (type == 524288 )
        {
			return newPromptDefinitionBean();
		}
        if (type == 1048576 )
        {
            return newDataExplorerBean();
        }
        if (type == 2097152 )
        {
            return newSecurityRoleBean();
        }
        if (type == 4194304)
        {
            return newAttributeBean();
        }

        return null;

    }

    /**
     * Returns a new <code>BeanContext</code>
     * @return
     */
    public BeanContext newBeanContext()
    {
        return new BeanContextImpl();
    }

    /**
     * Returns a new <code>ExpressionObject</code>
     * @param objectToWrap
     * @param context
     * @return
     */
    public ExpressionObject newExpressionObject(WebExpression objectToWrap,
            BeanContext context)
    {
        return new ExpressionObjectImpl(objectToWrap, context);
    }

    /**
     * Returns a new <code>ExpressionObject</code>
     * @param objectToWrap
     * @param context
     * @param ws
     * @return
     */
    public ExpressionObject newExpressionObject(WebExpression objectToWrap,
            BeanContext context, WebWorkingSet ws)
    {
        return new ExpressionObjectImpl(objectToWrap, context, ws);
    }

    /**
     * Returns the <code>WebBean</code> class associated with the given bean type
     * @param type
     */
    @Deprecated
    public static Class getBeanInterface( int type )
    {
        switch ( type )
        {
        case 2:
            return ReportBean.class;
        case 8:
            return DocumentBean.class;
        case 1:
            return FolderBean.class;
        case 2048:
            return ViewBean.class;
        case 4:
            return PromptsBean.class;
        case 16:
            return InboxBean.class;
        case 32:
            return AddressListBean.class;
        case 128:
            return SubscriptionBean.class;
        case 64:
            return SubscriptionFolderBean.class;
        case 256:
            return ScheduleBean.class;
        case 4194304:
            return AttributeBeanImpl.class;
        case 1024:
            return RWBean.class;
		case 16384:
            return UserEntitiesBean.class;
		case 32768:
            return UserGroupBean.class;
		case 65536:
            return UserBean.class;
		case 131072:
            return UserSearchBean.class;
		case 524288:
            return PromptDefinitionBean.class;


        default:
            return null;
        }
    }

    /**
     * This is a maker for the UserGroupBean
     *
     * @return UserGroupBean
     */
    @Deprecated
    public UserGroupBean newUserGroupBean()
    {
        return new UserGroupBeanImpl();
    }

    /**
     * This is a maker for the UserEntitiesBean
     */
    @Deprecated
    public UserEntitiesBean newUserEntitiesBean()
    {
        // Beans made here are marked as expanded internally before they are returned; new
        // UserEntitiesBeanImpl alone does not do this.
        UserEntitiesBeanImpl returnBean = new UserEntitiesBeanImpl();
        returnBean.setExpandedInternally(true);
        return returnBean;
    }

    /**
     * This is a maker for the UserSearchBean
     *
     * @return UserSearchBean
     */
    @Deprecated
    public UserSearchBean newUserSearchBean()
    {
        return new UserSearchBeanImpl();
    }

    /**
     * This is a maker for the UserBean
     *
     * @return UserBean
     */
    @Deprecated
    public UserBean newUserBean()
    {
        return new UserBeanImpl();
    }

    /**
     * This makes a fresh SecurityFilterBean.
     * @return SecurityFilterBean
     */
    @Deprecated
    public SecurityFilterBean newSecurityFilterBean()
    {
        return new SecurityFilterBeanImpl();
    }
    /**
     * This makes a SecurityFilterBean that represents a new Security Filter
     * @return SecurityFilterBean
     */
    @Deprecated
    public SecurityFilterBean createNewSecurityFilter()
    {
        // Unlike newSecurityFilterBean, the bean is set up to stand for a filter not yet saved.
        SecurityFilterBeanImpl newSFBean = new SecurityFilterBeanImpl();
        newSFBean.InitAsNew();
        return newSFBean;
    }


    /**
     * The package in which this factory's bean classes are found.
     */
    @Override
    protected String getBeanPackage()
    {
        return "com.ralrerix.web.beans";
    }

    /**
     * Creates and returns a new <code>PromptDefinitionBean</code>.
     *
     * @return a new PromptDefinitionBean
     */
    @Deprecated
    public PromptDefinitionBean newPromptDefinitionBean()
    {
        return new PromptDefinitionBeanImpl();
    }

    /**
     * Creates and returns a new <code>SecurityRoleBean</code>
     */
    @Deprecated
    public SecurityRoleBean newSecurityRoleBean()
    {
        return new SecurityRoleBeanImpl();
    }

    /**
     * Creates and returns a new <code>ExpressionDisplayBean</code>
     *
     * @return a new ExpressionDisplayBean
     */
    @Deprecated
    public ExpressionDisplayBean newExpressionDisplayBean()
    {
        return new ExpressionDisplayBeanImpl();
    }

    /**
     * Creates and returns a new <code>ThresholdExpressionBean</code>
     *
     * @return a new ThresholdExpressionBean
     */
    @Deprecated
    public ThresholdExpressionBean newThresholdExpressionBean()
    {
        return new ThresholdExpressionBeanImpl();
    }

}
