package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.admin.beans.AdminBeanFactory;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.beans.AbstractLocalBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to create or directly access the objects that provide
 * the functionality to our application.
 */
public final class AppBeanFactory extends AbstractLocalBeanFactory
{
	/**
	 * This is the logger's class identifier for entering and exiting records; it must match this
	 * class's fully qualified name for traces to group correctly.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AppBeanFactory";

	/**
	 * The singleton instance of this class.
	 */
	private static AppBeanFactory _instance = null;
	
	/**
	 * Map of bean names to class names. This allows the creation of beans by
	 * name if the name doesn't fit the pattern of class name = com.ralrerix.web.app.beans.<beanName>Impl
	 */
	private final Map _beanClassNameMap = new HashMap();

	/**
	 * Parameterless constructor so that no other classes can create instances of this class.
	 */
	private AppBeanFactory()
	{
		// populate the _beanClassNameMap;
		_beanClassNameMap.put("SubscriptionsEditorBean", "com.ralrerix.web.app.beans.SubscriptionEditorBeanImpl");
		_beanClassNameMap.put("ProjectBrowser", "com.ralrerix.web.app.beans.ProjectBrowserBeanImpl");
	}

	/**
	 * This method returns a new inner object of the specified type and
	 * a reference to its appropriate interface.
	 *
	 * @param	beanType	the type of bean to be created.
	 *
	 * @return	A new object of the specified type and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Method is deprecated. Create the needed bean through newBean(String beanName) instead.
	 */
	public AppComponent newAppBean(int beanType)
	{
		// The level check keeps String.valueOf and the entering call from running when FINE
		// logging is off. The same guard pattern recurs in every creator below.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newAppBean", String.valueOf(beanType));
		}
		
		Object newObject = null;

		// The type codes are not contiguous; 4, 8, 14 to 19, 21, 22 and others have no case. Any
		// unlisted code falls through to default and yields null. Codes 120 and 121 resolve in
		// getBeanInterface but have no case here, so newAppBean returns null for them. Code 117
		// has a case here but no case in getBeanInterface. A code added to one switch does not
		// reach the other.
		switch (beanType)
		{
			case 3:
			{
				newObject = newServletBean();
				break;
			} // SERVLET

			case 5:
			{
				newObject = newPageBean();
				break;
			} // PAGE_COMPONENT

			case 6:
			{
				newObject = newReportFrameBean();
				break;
			} // REPORT_FRAME

			case 7:
			{
				newObject = newLoginBean();
				break;
			} // LOGIN

			case 9:
			{
				newObject = newLogoutBean();
				break;
			} // LOGOUT

			case 10:
			{
				newObject = newChangePasswordBean();
				break;
			} // CHANGE_PASSWORD

			case 11:
			{
				newObject = newFilterEditorBean();
				break;
			} // FILTER_EDITOR

			case 12:
			{
				newObject = newFormulaBarBean();
				break;
			} // FORMULA_BAR

			case 13:
			{
				newObject = newGridAutoStylesBean();
				break;
			} // GRID_AUTO_STYLES

			case 20:
			{
				newObject = newPageByBean();
				break;
			} // PAGE_BY

			case 23:
			{
				newObject = newDrillEditorBean();
				break;
			} // DRILL_EDITOR

			case 24:
			{
				newObject = newSortEditorBean();
				break;
			} // SORT_EDITOR

			case 25:
			{
				newObject = newPreferencesBean();
				break;
			} // PREFERENCES

			case 26:
			{
				newObject = newSaveAsBean();
				break;
			} // SAVE_AS

			case 27:
			{
				newObject = newObjectBrowserBean();
				break;
			} // OBJECT_BROWSER

			case 28:
			{
				newObject = newTemplateFilterExecBean();
				break;
			} // TEMPLATE_FILTER_EXEC

			case 29:
			{
				newObject = newGridFormatEditorBean();
				break;
			} // GRID_FORMAT_EDITOR

			case 30:
			{
				newObject = newDrillFilterEditorBean();
				break;
			} // DRILL_FILTER_EDITOR

			case 33:
			{
				newObject = newGridFormatToolbarBean();
				break;
			} // GRID_FORMAT_TOOLBAR

			case 34:
			{
				newObject = newGraphFormatEditorBean();
				break;
			} // GRAPH_FORMAT_EDITOR

			case 35:
			{
				newObject = newGraphFormatToolbarBean();
				break;
			} // GRAPH_FORMAT_TOOLBAR

			case 36:
			{
				newObject = newExportBean();
				break;
			} // EXPORT

			case 37:
			{
				newObject = newProjectsBean();
				break;
			} // PROJECT_BROWSER

			case 38:
			{
				newObject = newPrintBean();
				break;
			} // PRINT

			case 39:
			{
				newObject = newSubscriptionEditorBean();
				break;
			} // SUBSCRIPTION_EDITOR

			case 40:
			{
				newObject = newPDFBean();
				break;
			} // PDF

			case 41:
			{
				newObject = newDocumentFrameBean();
				break;
			} // DOCUMENT_FRAME

			case 42:
			{
				newObject = newOptionsBean();
				break;
			} // OPTIONS

			case 43:
			{
				newObject = newSearchBean();
				break;
			} // SEARCH

			case 44:
			{
				newObject = newProjectStatusBean();
				break;
			} // PROJECT_STATUS

			case 45:
			{
				newObject = newResizeEditorBean();
				break;
			} // RESIZE_EDITOR

			case 47:
			{
				newObject = newDirectExportBean();
				break;
			} // DIRECT_EXPORT

			case 49:
			{
				newObject = newObjectBrowserManager();
				break;
			} // OBJECT_BROWSER_MANAGER

			case 51:
			{
				newObject = newRWProjectBrowserTab();
				break;
			} // RW_PROJECT_BROWSER_TAB

			case 52:
			{
				newObject = newRWWorkingSetBrowserTab();
				break;
			} // RW_WORKING_SET_BROWSER_TAB

			case 53:
			{
				newObject = newWizardBean();
				break;
			} // WIZARD

			case 54:
			{
				newObject = newWizardStepBean();
				break;
			} // WIZARD_STEP

			case 55:
			{
				newObject = newRWFrameBean();
				break;
			} // RW_FRAME

			case 56:
			{
				newObject = newToolbarSetBean();
				break;
			} // TOOLBAR_SET

			case 57:
			{
				newObject = newTabManagerBean();
				break;
			} // TAB_MANAGER

			case 58:
			{
				newObject = newFormatTabBean();
				break;
			} // FORMAT_TAB

			case 59:
			{
				newObject = newFormatNumberTabBean();
				break;
			} // FORMAT_TAB_NUMBER

			case 60:
			{
				newObject = newAdminBean();
				break;
			} // ADMIN

			case 62:
			{
				newObject = newDiagnosticsBean();
				break;
			} // DIAGNOSTICS

			case 65:
			{
				newObject = newFormatColorLinesTabBean();
				break;
			} // FORMAT_TAB_COLOR_LINES

			case 66:
			{
				newObject = newSubtotalsEditorBean();
				break;
			} // SUBTOTALS_EDITOR

			case 68:
			{
				newObject = newTabBean();
				break;
			} // TAB

			case 70:
			{
				newObject = newGroupbyPropertiesEditorBean();
				break;
			} // GROUPBY_PROPERTIES_EDITOR

			case 71:
			{
				newObject = newAttributeFormsEditorBean();
				break;
			} // ATTRIBUTE_FORMS_EDITOR

			case 72:
			{
				newObject = newFormatTabManagerBean();
				break;
			} // FORMAT_TAB_MANAGER

			case 73:
			{
				newObject = newMetricQualLevelEditorBean();
				break;
			} // METRIC_QUAL_LEVEL_EDITOR

			case 74:
			{
				newObject = newColorPickerEditorBean();
				break;
			} // COLOR_PICKER_EDITOR

			case 75:
			{
				newObject = newToolbarBean();
				break;
			} // TOOLBAR

			case 76:
			{
				newObject = newReportWorkingSetBrowserTabBean();
				break;
			} // REPORT_WORKING_SET_BROWSER_TAB

			case 77:
			{
				newObject = newExportOptionsEditorBean();
				break;
			} // EXPORT_OPTIONS_EDITOR

			case 78:
			{
				newObject = newFormatToolbarBean();
				break;
			} // FORMAT_TOOLBAR

			case 79:
			{
				newObject = newControlToolbarBean();
				break;
			} // CONTROL_TOOLBAR

			case 80:
			{
				newObject = newObjectManipulationDialogBean();
				break;
			} // OBJECT_MANIPULATION_DIALOG

			case 81:
			{
				newObject = newFilterElementBean();
				break;
			} // FILTER_ELEMENT

			case 82:
			{
				newObject = newOMDCreateFolderBean();
				break;
			} // OMD_CREATE_FOLDER

			case 83:
			{
				newObject = newProjectBrowserBean();
				break;
			} // PROJECTBROWSER

			case 84:
			{
				newObject = newElementPickerBean();
				break;
			} // ELEMENT_PICKER

			case 85:
			{
				newObject = newPromptDetailsBean();
				break;
			} // PROMPT_DETAILS

			case 86:
			{
				newObject = newGroupPathBean();
				break;
			} // GROUP_PATH

			case 87:
			{
				newObject = newFilterFrameBean();
				break;
			} // FILTER_FRAME

			case 88:
			{
				newObject = newSaveObjectAsDialogBean();
				break;
			} // SAVE_OBJECT_AS_DIALOG

			case 90:
			{
				newObject = newConfirmOverwriteDialogBean();
				break;
			} // CONFIRM_OVERWRITE_DIALOG

			case 91:
			{
				newObject = newUserEntitiesSelectorBean();
				break;
			} // USER_ENTITIES_SELECTOR

			case 92:
			{
				newObject = newPromptDefinitionAppBean();
				break;
			}

			case 93:
			{
				newObject = newFolderFrameBean();
				break;
			} // FOLDER_FRAME

			case 94:
			{
				newObject = newPromptObjectSelectionBean();
				break;
			} // PROMPT_OBJECT_SELECTION

			case 95:
			{
				newObject = newPromptsContainerBean();
				break;
			} // PROMPTS_CONTAINER

			case 96:
			{
				newObject = newFunctionEditorBean();
				break;
			} // RW_FUNCTION_EDITOR

			case 98:
			{
				newObject = newFolderObjectExplorerBean();
				break;
			} // RW_FOLDER_OBJECT_EXPLORER

			case 99:
			{
				newObject = newXDADataExplorerBean();
				break;
			} // RW_XDA_DATA_EXPLORER

			case 100:
			{
				newObject = newContactsBrowserBean();
				break;
			} // CONTACTS_BROWSER

			case 101:
			{
				newObject = newVisualizationsEditorBean();
				break;
			} // VISUALIZATIONS_EDITOR

			case 102:
			{
				newObject = newSecurityRoleUserEntitiesSelectorBean();
				break;
			} // SECURITY_ROLE_USER_ENTITIES_SELECTOR

			case 103:
			{
				newObject = newUserEntitiesBrowserBean();
				break;
			} // USER_ENTITIES_BROWSER

			case 106:
			{
				newObject = newSubscriptionContactsBrowserBean();
				break;
			} // SUBSCRIPTION_CONTACTS_BROWSER

			case 107:
			{
				newObject = newUserContactsBrowserBean();
				break;
			} // USER_CONTACTS_BROWSER

			case 108:
			{
				newObject = newFilterAppBean();
				break;
			} // FILTER_APP

			case 111:
			{
				newObject = newThresholdEditorBean();
				break;
			} // THRESHOLD_EDITOR

			case 112:
			{
				newObject = newAttributeFormsQualificationBean();
				break;
			} // ATTRIBUTE_FORMS_QUALIFICATION

			case 113:
			{
				newObject = newRWDColorGradientEditorBean();
				break;
			} // RWD_COLOR_GRADIENT_EDITOR

			case 114:
			{
				newObject = newRWActionControlEditorBean();
				break;
			} // RW_ACTION_CONTROL_EDITOR

			case 115:
			{
				newObject = newGraphColorGradientEditorBean();
				break;
			} // GRAPH_COLOR_GRADIENT_EDITOR

			case 116:
			{
				newObject = newGridColorGradientEditorBean();
				break;
			} // GRID_COLOR_GRADIENT_EDITOR

			case 117:
			{
				newObject = newDatsetObjectExplorerBean();
				break;
			} // RW_DATASET_OBJECT_EXPLORER

			case 118:
			{
				newObject = newFlashTabBean();
				break;
			}// FLASH_TAB
			
			case 119:
			{
				newObject = newSecondaryDataSourcesEditorBean();
				break;
			}// SECONDARY_DATA_SOURCES_EDITOR

			// An unrecognised type is not an error; newObject stays null and null is returned.
			default:
			{
				break;
			} // default
		} // switch

		// The exit log records the created object, or null when the type was not matched.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newAppBean", newObject);
		}
		
		// The cast lets null through, so an unknown type reaches the caller as null rather than as
		// an exception. A bean that does not implement AppComponent would fail here with a
		// ClassCastException, not inside its creator method.
		return (AppComponent) newObject;
	} // newAppBean()


	/**
	 * This method returns a new FlashTabBean object and a reference
	 * to its appropriate interface.
	 *
	 * @return A new FlashTabBean object and a reference to its appropriate
	 * interface.
	 */
	public FlashTabBean newFlashTabBean()
	{
		// This creator has no logging, and it is reached from newAppBean code 118.
		return new FlashTabBeanImpl();
	} // newFlashTabBean


	/**
	 * This method returns a new RWActionControlEditorBean object and a
	 * reference to its appropriate interface.
	 *
	 * @return A new RWActionControlEditorBean object and a reference to
	 *         its appropriate interface.
	 */
	public RWActionControlEditorBean newRWActionControlEditorBean()
	{
		// This creator has no logging, and it is reached from newAppBean code 114.
		return new RWActionControlEditorBeanImpl();
	} // newRWActionControlEditorBean()
	
	/**
	 * Creates the event handler registered for the given bean type.
	 */
	private WebEventHandler getEventHandler(int type)
	{
		AppEventHandlerFactory ehFactory = null;
		WebEventHandler ehImpl = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getEventHandler", String.valueOf(type));
		}
		// A fresh handler is asked for on every call. Whatever newEventHandler returns for an
		// unknown type, including null, is passed straight back to the caller.
		ehFactory = AppEventHandlerFactory.getInstance();
		ehImpl = ehFactory.newEventHandler(type);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getEventHandler", ehImpl);
		}
		return (ehImpl);

	}


	/**
	 * Returns the singleton instance of this factory, creating it on first use.
	 *
	 * @return	The singleton instance of this factory.
	 */
	public static AppBeanFactory getInstance()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getInstance");
		}
		
		// The null check and the creation share one class-level lock, so two threads calling first
		// at the same time still build only one factory. The lock is taken on every call, not only
		// the first.
		synchronized(AppBeanFactory.class)
		{
			// Creation is lazy. The constructor fills the name map, so the map is complete before
			// _instance becomes non-null inside the lock.
			if (_instance == null)
			{
				_instance = new AppBeanFactory();
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getInstance", _instance);
		}
		
		// After the first call this is always the same instance for the life of the class loader.
		return _instance;
	}


	/**
	 * This method returns a new ServletWebComponent object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ServletWebComponent object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ServletWebComponent newServletBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newServletBean");
		}
		
		// A new component is returned on each call; no bean is cached or reused by this factory.
		ServletWebComponent servletComponent = new ServletWebComponent();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newServletBean", servletComponent);
		}
		
		return servletComponent;
	}


	/**
	 * This method returns a new PageComponent object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new PageComponent object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PageComponent newPageBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPageBean");
		}
		
		PageComponent pageComponent = new PageComponentImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPageBean", pageComponent);
		}
		
		return pageComponent;
	}


	/**
	 * This method returns a new bean for the reports
	 * frame and a reference to its appropriate interface.
	 *
	 * @return	A new bean for the reports frame and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ReportFrameBean newReportFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newReportFrameBean");
		}
		
		ReportFrameBean reportFrameBean = new ReportFrameBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newReportFrameBean", reportFrameBean);
		}
		
		return reportFrameBean;
	}


	/**
	 * This method returns a new bean for the documents frame and a
	 * reference to its appropriate interface.
	 *
	 * @return	A new bean for the documents frame and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public DocumentFrameBean newDocumentFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDocumentFrameBean");
		}
		
		DocumentFrameBean documentFrameBean = new DocumentFrameBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDocumentFrameBean", documentFrameBean);
		}
		
		return documentFrameBean;
	}


	/**
	 * This method returns a new bean for the RW frame and a
	 * reference to its appropriate interface.
	 *
	 * @return	A new bean for the RW frame and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public RWFrameBean newRWFrameBean()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newRWFrameBean");
		}
		
		RWFrameBean rwFrameBean = new RWFrameBeanImpl();

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newRWFrameBean", rwFrameBean);
		}
		
		return rwFrameBean;
	}


	/**
	 * This method returns a new LoginBean object and a reference
	 * to its appropriate interface.
	 *
	 * @return	A new LoginBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public LoginBean newLoginBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newLoginBean");
		}
		
		LoginBean loginBean = new LoginBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newLoginBean", loginBean);
		}
		
		return loginBean;
	}


	/**
	 * This method returns a new LogoutBean object and a reference
	 * to its appropriate interface.
	 *
	 * @return	A new LogoutBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public LogoutBean newLogoutBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newLogoutBean");
		}
		
		LogoutBean logoutBean = new LogoutBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newLogoutBean", logoutBean);
		}

		return logoutBean;
	}


	/**
	 * This method returns a new ChangePasswordBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ChangePasswordBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ChangePasswordBean newChangePasswordBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newChangePasswordBean");
		}
		
		ChangePasswordBean changePasswordBean = new ChangePasswordBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newChangePasswordBean", changePasswordBean);
		}

		return changePasswordBean;
	}


	/**
	 * This method returns a new ProjectStatusBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ProjectStatusBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ProjectStatusBean newProjectStatusBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newProjectStatusBean");
		}
		
		ProjectStatusBean projectStatusBean = new ProjectStatusBeanImpl();
		

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newProjectStatusBean", projectStatusBean);
		}	
		
		return projectStatusBean;
	}


	/**
	 * This method returns a new DirectExportBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new DirectExportBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public DirectExportBean newDirectExportBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDirectExportBean");
		}
		
		DirectExportBean directExportBean = new DirectExportBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDirectExportBean", directExportBean);
		}

		return directExportBean;
	}


	/**
	 * This method returns a new FilterEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FilterEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FilterEditorBean newFilterEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFilterEditorBean");
		}
		
		FilterEditorBean filterEditorBean = new FilterEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFilterEditorBean", filterEditorBean);
		}

		return filterEditorBean;
	}


	/**
	 * This method returns a new FilterElementBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FilterElementBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FilterElementBean newFilterElementBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFilterElementBean");
		}
		
		FilterElementBean filterElementBean = new FilterElementBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFilterElementBean", filterElementBean);
		}
		
		return filterElementBean;
	}


	/**
	 * This method returns a new FormulaBarBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FormulaBarBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FormulaBarBean newFormulaBarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormulaBarBean");
		}
		
		FormulaBarBean formulaBarBean = new FormulaBarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormulaBarBean", formulaBarBean);
		}
		
		return formulaBarBean;
	}
	
	/**
	 * This method returns a new FunctionEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FunctionEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FunctionEditorBean newFunctionEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFunctionEditorBean");
		}
		
		FunctionEditorBean functionEditorBean = new FunctionEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFunctionEditorBean", functionEditorBean);
		}
		
		return functionEditorBean;
	} // newFunctionEditorBean()
	
	/**
	 * This method returns a new AttributeFormsEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new AttributeFormsEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public AttributeFormsEditorBean newAttributeFormsEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newAttributeFormsEditorBean");
		}
		
		AttributeFormsEditorBean attributeFormsEditorBean = new AttributeFormsEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newAttributeFormsEditorBean", attributeFormsEditorBean);
		}
		
		return attributeFormsEditorBean;
	} // newAttributeFormsEditorBean()


	/**
	 * This method returns a new MetricQualLevelEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new MetricQualLevelEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public MetricQualLevelEditorBean newMetricQualLevelEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newMetricQualLevelEditorBean");
		}
		
		MetricQualLevelEditorBean metricQualEditorBean = new MetricQualLevelEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newMetricQualLevelEditorBean", metricQualEditorBean);
		}
		
		return metricQualEditorBean;
	} // newMetricQualLevelEditorBean()


	/**
	 * This method returns a new GridAutoStylesBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GridAutoStylesBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GridAutoStylesBean newGridAutoStylesBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGridAutoStylesBean");
		}
		
		GridAutoStylesBean gridAutoStylesBean = new GridAutoStylesBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGridAutoStylesBean", gridAutoStylesBean);
		}		
		return gridAutoStylesBean;
	} // newGridAutoStylesBean()


	/**
	 * This method returns a new DrillEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new DrillEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public DrillEditorBean newDrillEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDrillEditorBean");
		}		
		
		DrillEditorBean drillEditorBean = new DrillEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDrillEditorBean", drillEditorBean);
		}

		return drillEditorBean;
	} // newDrillEditorBean()


	/**
	 * This method returns a new DrillFilterEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new DrillFilterEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public DrillFilterEditorBean newDrillFilterEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDrillFilterEditorBean");
		}		
		
		DrillFilterEditorBean drillFilterEditorBean = new DrillFilterEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDrillFilterEditorBean", drillFilterEditorBean);
		}

		return drillFilterEditorBean;

	} // newDrillFilterEditorBean()
	

	/**
	 * This method returns a new SortEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new SortEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public SortEditorBean newSortEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSortEditorBean");
		}		
		
		SortEditorBean sortEditorBean = new SortEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSortEditorBean", sortEditorBean);
		}

		return sortEditorBean;
	} // newSortEditorBean()


	/**
	 * This method returns a new PageByBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new PageByBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PageByBean newPageByBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPageByBean");
		}
		
		PageByBean pageByBean = new PageByBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPageByBean", pageByBean);
		}		
		
		return pageByBean;
	} // newPageByBean()

	/**
	 * This method returns a new SubtotalsEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new SubtotalsEditorBean object and a reference
	 *			to its appropriate interface.
	 * @deprecated Please use the newBean method instead.
	 */
	public SubtotalsEditorBean newSubtotalsEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSubtotalsEditorBean");
		}
		
		SubtotalsEditorBean subtotalsEditorBean = new SubtotalsEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSubtotalsEditorBean", subtotalsEditorBean);
		}		
		return subtotalsEditorBean;
	} // newSubtotalsEditorBean()


	/**
	 * This method returns a new ResizeEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ResizeEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ResizeEditorBean newResizeEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newResizeEditorBean");
		}		
		
		ResizeEditorBean resizeEditorBean = new ResizeEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newResizeEditorBean", resizeEditorBean);
		}

		return resizeEditorBean;
	} // newResizeEditorBean()

	/**
	 * This method returns a new ThresholdEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ThresholdEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ThresholdEditorBean newThresholdEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newThresholdEditorBean");
		}		
		
		ThresholdEditorBean thresholdEditorBean = new ThresholdEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newThresholdEditorBean", thresholdEditorBean);
		}

		return thresholdEditorBean;
	} // newThresholdEditorBean()

	
	/**
	 * This method returns a new SubscriptionEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new SubscriptionEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public SubscriptionEditorBean newSubscriptionEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSubscriptionEditorBean");
		}		
		
		SubscriptionEditorBean subscriptionEditorBean = new SubscriptionEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSubscriptionEditorBean", subscriptionEditorBean);
		}

		return subscriptionEditorBean;
	} // newSubscriptionEditorBean()


	/**
	 * This method returns a new PreferencesBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new PreferencesBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PreferencesBean newPreferencesBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPreferencesBean");
		}		
		
		PreferencesBean preferencesBean = new PreferencesBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPreferencesBean", preferencesBean);
		}

		return preferencesBean;	
	} // newPreferencesBean()


	/**
	 * This method returns a new SaveAsBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new SaveAsBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public SaveAsBean newSaveAsBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSaveAsBean");
		}		
		
		SaveAsBean saveAsBean = new SaveAsBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSaveAsBean", saveAsBean);
		}

		return saveAsBean;
	} // newSaveAsBean()


	/**
	 * This method returns a new ObjectBrowserBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ObjectBrowserBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ObjectBrowserBean newObjectBrowserBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newObjectBrowserBean");
		}		
		
		ObjectBrowserBean objectBrowserBean = new ObjectBrowserBeanImpl();


		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newObjectBrowserBean", objectBrowserBean);
		}

		return objectBrowserBean;	} // newObjectBrowserBean()


	/**
	 * This method returns a new TemplateFilterExecBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new TemplateFilterExecBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public TemplateFilterExecBean newTemplateFilterExecBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newTemplateFilterExecBean");
		}		
		
		TemplateFilterExecBean templateFilterExecBean = new TemplateFilterExecBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newTemplateFilterExecBean", templateFilterExecBean);
		}

		return templateFilterExecBean;
	} // newTemplateFilterExecBean()


	/**
	 * This method returns a new GridFormatEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GridFormatEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GridFormatEditorBean newGridFormatEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGridFormatEditorBean");
		}		
		
		GridFormatEditorBean gridFormatEditorBean = new GridFormatEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGridFormatEditorBean", gridFormatEditorBean);
		}

		return gridFormatEditorBean;
	} // newGridFormatEditorBean()


	/**
	 * This method returns a new GraphFormatToolbarBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GraphFormatToolbarBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GraphFormatToolbarBean newGraphFormatToolbarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGraphFormatToolbarBean");
		}		
		
		GraphFormatToolbarBean graphFormatToolbarBean = new GraphFormatToolbarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGraphFormatToolbarBean", graphFormatToolbarBean);
		}

		return graphFormatToolbarBean;
	} // newGraphFormatToolbarBean()


	/**
	 * This method returns a new GridFormatToolbarBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GridFormatToolbarBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GridFormatToolbarBean newGridFormatToolbarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGridFormatToolbarBean");
		}		
		
		GridFormatToolbarBean gridFormatToolbarBean = new GridFormatToolbarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGridFormatToolbarBean", gridFormatToolbarBean);
		}

		return gridFormatToolbarBean;
	} // newGridFormatToolbarBean()


	/**
	 * This method returns a new GraphFormatEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GraphFormatEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GraphFormatEditorBean newGraphFormatEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGraphFormatEditorBean");
		}		
		
		GraphFormatEditorBean graphFormatEditorBean = new GraphFormatEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGraphFormatEditorBean", graphFormatEditorBean);
		}

		return graphFormatEditorBean;	} // newGraphFormatEditorBean()


	/**
	 * This method returns a new ExportBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ExportBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ExportBean newExportBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newExportBean");
		}		
		
		ExportBean exportBean = new ExportBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newExportBean", exportBean);
		}

		return exportBean;
	} // newExportBean()


	/**
	 * This method returns a new ProjectsBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ProjectsBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ProjectsBean newProjectsBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newProjectsBean");
		}		
		
		ProjectsBean projectsBean = new ProjectsBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newProjectsBean", projectsBean);
		}

		return projectsBean;	} // newProjectsBean()


	/**
	 * This method returns a new PrintBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new PrintBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PrintBean newPrintBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPrintBean");
		}		
		
		PrintBean printBean = new PrintBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPrintBean", printBean);
		}

		return printBean;
	} // newPrintBean()


	/**
	 * This method returns a new PDFBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new PDFBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PDFBean newPDFBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPDFBean");
		}		
		
		PDFBean PDFBean = new PDFBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPDFBean", PDFBean);
		}

		return PDFBean;
	} // newPDFBean()


	/**
	 * This method returns a new AdminBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new AdminBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public AdminBean newAdminBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newAdminBean");
		}		
		
		// Admin beans come from the admin factory rather than from a constructor here. This
		// factory then attaches the handler itself.
		AdminBeanFactory abf = AdminBeanFactory.getInstance();
		AdminBean adminBean = abf.newAdminBean();
		// The handler is set after creation, so every AdminBean handed out by this method carries
		// a new AdminBeanEventHandler, a copy of the one holding the configured events. No handler
		// instance is shared between beans.
		adminBean.setWebEventHandler(getEventHandler(60));

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newAdminBean", adminBean);
		}

		return adminBean;
	} // newAdminBean()


	/**
	 * This method returns a new DiagnosticsBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new DiagnosticsBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public DiagnosticsBean newDiagnosticsBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDiagnosticsBean");
		}

		AdminBeanFactory abf = AdminBeanFactory.getInstance();
		DiagnosticsBean diagnosticsBean = abf.newDiagnosticsBean();

		// As with the admin bean, each DiagnosticsBean gets its own new handler, attached before
		// it is returned.
		diagnosticsBean.setWebEventHandler(getEventHandler(62));

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDiagnosticsBean", diagnosticsBean);
		}
		
		return diagnosticsBean;
	} // newDiagnosticsBean()


	/**
	 * This method returns a new OptionsBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new OptionsBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated It holds the way the user wants to view the documents.
	 */
	public OptionsBean newOptionsBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newOptionsBean");
		}		
		
		// The local variable is the Impl type, but the method still returns it through the
		// OptionsBean interface.
		OptionsBeanImpl optionsBean = new OptionsBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newOptionsBean", optionsBean);
		}

		return optionsBean;
	} // newOptionsBean()



	/**
	 * This method returns a new SearchBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new SearchBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated It implements the search/filter (in the objectbrowser frame).
	 */
	public SearchBean newSearchBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSearchBean");
		}		
		
		SearchBeanImpl searchBean = new SearchBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSearchBean", searchBean);
		}

		return searchBean;
	} // newSearchBean()


	/**
	 * This method returns a new ToolbarSetBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ToolbarSetBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ToolbarSetBean newToolbarSetBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newToolbarSetBean");
		}		
		
		ToolbarSetBean toolbarSetBean = new ToolbarSetBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newToolbarSetBean", toolbarSetBean);
		}

		return toolbarSetBean;
	} // newToolbarSetBean()

	/**
	 * This method returns a new ToolbarBean object and
	 * a reference to its appropriate interface.
	 *
	 * @deprecated This method is deprecated. Please use the newBean method instead.
	 *
	 * @return	A new ToolbarBean object and a reference
	 *			to its appropriate interface.
	 */
	public ToolbarBean newToolbarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newToolbarBean");
		}		
		
		ToolbarBean toolbarBean = new ToolbarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newToolbarBean", toolbarBean);
		}

		return toolbarBean;
	} // newToolbarBean()


	/**
	 * This method returns a new FormatToolbarBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FormatToolbarBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FormatToolbarBean newFormatToolbarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormatToolbarBean");
		}		
		
		FormatToolbarBean toolbarBean = new FormatToolbarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormatToolbarBean", toolbarBean);
		}

		return toolbarBean;
	} // newFormatToolbarBean()


	/**
	 * This method returns a new ControlToolbarBean object and a reference to its appropriate interface.
	 *
	 * @return	A new ControlToolbarBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ControlToolbarBean newControlToolbarBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newControlToolbarBean");
		}		
		
		ControlToolbarBean toolbarBean = new ControlToolbarBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newControlToolbarBean", toolbarBean);
		}

		return toolbarBean;
	} // newControlToolbarBean()
	

	/**
	 * This method returns a new RWWorkingSetBrowserTabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new RWWorkingSetBrowserTabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public RWWorkingSetBrowserTabBean newRWWorkingSetBrowserTab()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newRWWorkingSetBrowserTab");
		}		
		
		RWWorkingSetBrowserTabBean rwwsBrowserTab = new RWWorkingSetBrowserTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newRWWorkingSetBrowserTab", rwwsBrowserTab);
		}

		return rwwsBrowserTab;
	} // newRWWorkingSetBrowserTab()
	

	/**
	 * This method returns a new RWProjectBrowserTabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new RWProjectBrowserTabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public RWProjectBrowserTabBean newRWProjectBrowserTab()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newRWProjectBrowserTab");
		}		
		
		RWProjectBrowserTabBean rwpBrowserTab = new RWProjectBrowserTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newRWProjectBrowserTab", rwpBrowserTab);
		}

		return rwpBrowserTab;
	} // newRWProjectBrowserTab()
	

	/**
	 * This method returns a new ObjectBrowserManagerBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ObjectBrowserManagerBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ObjectBrowserManagerBean newObjectBrowserManager()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newObjectBrowserManager");
		}		
		
		ObjectBrowserManagerBean obManager = new ObjectBrowserManagerBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newObjectBrowserManager", obManager);
		}

		return obManager;	} // newObjectBrowserManager()


	/**
	 * This method returns a new WizardBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new WizardBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public WizardBean newWizardBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newWizardBean");
		}		
		
		WizardBean wizardBean = new WizardBeanImpl();

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newWizardBean", wizardBean);
		}
		
		return wizardBean;
	}


	/**
	 * This method returns a new WizardStepBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new WizardStepBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public WizardStepBean newWizardStepBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newWizardStepBean");
		}		
		
		WizardStepBean wizardStepBean = new WizardStepBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newWizardStepBean", wizardStepBean);
		}
		
		return wizardStepBean;
	}


	/**
	 * This method returns a new TabManagerBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new TabManagerBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public TabManagerBean newTabManagerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newTabManagerBean");
		}		
		
		TabManagerBean tabManagerBean = new TabManagerBeanImpl();

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newTabManagerBean", tabManagerBean);
		}
		
		return tabManagerBean;
	}


	/**
	 * This method returns a new TabManagerBean object 
	 * and a reference to its appropriate interface. 
	 * The TabManagerBean represents the format tab manager.
	 *
	 * @return	A new TabManagerBean object and a reference to its
	 *			appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public TabManagerBean newFormatTabManagerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormatTabManagerBean");
		}		
		
		// The declared return type is TabManagerBean, but the concrete class is the format tab
		// manager implementation. Callers that need format-specific methods must cast.
		TabManagerBean tabManagerBean = 
				new FormatTabManagerBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormatTabManagerBean", tabManagerBean);
		}
		
		return tabManagerBean;
	}


	/**
	 * This method returns a new FormatTabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FormatTabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FormatTabBean newFormatTabBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormatTabBean");
		}		
		
		FormatTabBean formatTabBean = new FormatTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormatTabBean", formatTabBean);
		}
		
		return formatTabBean;
	}

	/**
	 * This method returns a new FormatNumberTabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new FormatNumberTabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FormatNumberTabBean newFormatNumberTabBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormatNumberTabBean");
		}		
		
		FormatNumberTabBean formatNumberTabBean = new FormatNumberTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormatNumberTabBean", formatNumberTabBean);
		}
		
		return formatNumberTabBean;
	}


	/**
	* This method returns a new FormatColorLinesTabBean object and
	* a reference to its appropriate interface.
	*
	* @return	A new FormatColorLinesTabBean object and a reference
	*			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	*/
	public FormatColorLinesTabBean newFormatColorLinesTabBean()
	{ 
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFormatColorLinesTabBean");
		}		
		
		FormatColorLinesTabBean formatColorLinesTabBean = new FormatColorLinesTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFormatColorLinesTabBean", formatColorLinesTabBean);
		}
		
		return formatColorLinesTabBean;
	}

	/**
	 * This method returns a new GroupbyPropertiesEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new GroupbyPropertiesEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GroupbyPropertiesEditorBean newGroupbyPropertiesEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGroupbyPropertiesEditorBean");
		}		
		
		GroupbyPropertiesEditorBean propEditorBean = new GroupbyPropertiesEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGroupbyPropertiesEditorBean", propEditorBean);
		}
		return propEditorBean;
	}


	/**
	 * This method returns a new TabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new TabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public TabBean newTabBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newTabBean");
		}		
		
		// The local variable is held as the Impl class, but it is widened to TabBean on return.
		TabBeanImpl tabBean = new TabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newTabBean", tabBean);
		}

		return tabBean;
	}


	/**
	 * This method returns a new ColorPickerEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ColorPickerEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ColorPickerEditorBean newColorPickerEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newColorPickerEditorBean");
		}		
		
		ColorPickerEditorBeanImpl colorPickerEditorBean = new ColorPickerEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newColorPickerEditorBean", colorPickerEditorBean);
		}

		return colorPickerEditorBean;
	} // newColorPickerEditorBean()

	
	/**
	 * This method returns a new RWDColorGradientEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new RWDColorGradientEditorBean object and a reference
	 *			to its appropriate interface.
	 */
	public RWDColorGradientEditorBean newRWDColorGradientEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newRWDColorGradientEditorBean");
		}		
		
		RWDColorGradientEditorBean colorPickerEditorBean = new RWDColorGradientEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newRWDColorGradientEditorBean", colorPickerEditorBean);
		}

		return colorPickerEditorBean;
	} // newRWDColorGradientEditorBean()
	
	/*
	 * This method returns a new GridColorGradientEditorBean object and a reference to its appropriate interface.
	 */
	public GridColorGradientEditorBean newGridColorGradientEditorBean()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGridColorGradientEditorBean");
		}		
		
		GridColorGradientEditorBean gridColorGradientEditorBean = new GridColorGradientEditorBeanImpl();

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGridColorGradientEditorBean", gridColorGradientEditorBean);
		}

		return gridColorGradientEditorBean;
	} // newGridColorGradientEditorBean()	
	
		
	/*
	 * This method returns a new GraphColorGradientEditorBean object and a reference to its appropriate interface.
	 */	
	public GraphColorGradientEditorBean newGraphColorGradientEditorBean()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGraphColorGradientEditorBean");
		}
		
		GraphColorGradientEditorBean graphColorGradientEditorBean = new GraphColorGradientEditorBeanImpl();
		// The handler type 115 matches the GRAPH_COLOR_GRADIENT_EDITOR code used in newAppBean and
		// getBeanInterface. Changing one without the others attaches a handler for a different
		// bean type.
		graphColorGradientEditorBean.setWebEventHandler(getEventHandler(115));

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGraphColorGradientEditorBean", graphColorGradientEditorBean);
		}
		
		return graphColorGradientEditorBean;
	} // newGraphColorGradientEditorBean()

	/**
	 * This method returns a new ReportWorkingSetBrowserTabBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ReportWorkingSetBrowserTabBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ReportWorkingSetBrowserTabBean newReportWorkingSetBrowserTabBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newReportWorkingSetBrowserTabBean");
		}		
		
		ReportWorkingSetBrowserTabBeanImpl reportWorkingSetBrowserTabBean = new ReportWorkingSetBrowserTabBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newReportWorkingSetBrowserTabBean", reportWorkingSetBrowserTabBean);
		}

		return reportWorkingSetBrowserTabBean;
	} // newReportWorkingSetBrowserTabBean()


	/**
	 * This method returns a new ExportOptionsEditorBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ExportOptionsEditorBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ExportOptionsEditorBean newExportOptionsEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newExportOptionsEditorBean");
		}		
		
		ExportOptionsEditorBeanImpl exportOptionsEditorBean = new ExportOptionsEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newExportOptionsEditorBean", exportOptionsEditorBean);
		}

		return exportOptionsEditorBean;
	} // newExportOptionsEditorBean()


	/**
	 * This method returns a new ObjectManipulationDialogBean object and
	 * a reference to its appropriate interface.
	 *
	 * @return	A new ObjectManipulationDialogBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ObjectManipulationDialogBean newObjectManipulationDialogBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newObjectManipulationDialogBean");
		}		
		
		ObjectManipulationDialogBeanImpl objectManipulationDialogBean = new ObjectManipulationDialogBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newObjectManipulationDialogBean", objectManipulationDialogBean);
		}

		return objectManipulationDialogBean;
	} // newObjectManipulationDialogBean()


	/**
	 * This method can be used to create a bean to call the ProjectBrowser object.
	 *
	 * @return	A new ProjectBrowser object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ProjectBrowser newProjectBrowserBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newProjectBrowserBean");
		}		
		
		ProjectBrowserBeanImpl projectBrowserBean = new ProjectBrowserBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newProjectBrowserBean", projectBrowserBean);
		}

		return projectBrowserBean;
	} // newProjectBrowserBean()


	/**
	 * This method creates a bean of type OMDCreateFolderBean that represents the user interface for
	 * the 'Create Folder' page, used during an object import operation.
	 *
	 * @return A new OMDCreateFolderBean object.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public OMDCreateFolderBean newOMDCreateFolderBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newOMDCreateFolderBean");
		}		
		
		OMDCreateFolderBean omdCreateFolderBean = new OMDCreateFolderBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newOMDCreateFolderBean", omdCreateFolderBean);
		}

		return omdCreateFolderBean;
	} // newOMDCreateFolderBean()


	/**
	 * This method can be used to create a bean to call the web API's Array Element Picker
	 * and a reference to its appropriate interface.
	 *
	 * @return A new ElementPickerBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ElementPickerBean newElementPickerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newElementPickerBean");
		}		
		
		ElementPickerBean elementPickerBean = new ElementPickerBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newElementPickerBean", elementPickerBean);
		}

		return elementPickerBean;
	} // newElementPickerBean()

	/**
	 * This method can be used to create a bean to call the web API's FilterApp
	 * and a reference to its appropriate interface.
	 *
	 * @return A new FilterAppBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FilterAppBean newFilterAppBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFilterAppBean");
		}		
		
		FilterAppBean filterAppBean = new FilterAppBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFilterAppBean", filterAppBean);
		}

		return filterAppBean;
	} // newFilterAppBean()

	/**
	 * This method can be used to create a bean to call the web API's Prompt Details
	 * and a reference to its appropriate interface.
	 *
	 * @return A new PromptDetailsBean object and a reference
	 *         to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PromptDetailsBean newPromptDetailsBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPromptDetailsBean");
		}		
		
		PromptDetailsBean promptDetailsBean = new PromptDetailsBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPromptDetailsBean", promptDetailsBean);
		}

		return promptDetailsBean;
	} // newPromptDetailsBean()
	
	/**
	 * This method can be used to create a bean to call the web API's Folder Object Explorer
	 * and a reference to its appropriate interface.
	 *
	 * @return A new FolderObjectExplorerBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FolderObjectExplorerBean newFolderObjectExplorerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFolderObjectExplorerBean");
		}		
		
		FolderObjectExplorerBean folderObjectExplorerBean = new FolderObjectExplorerBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFolderObjectExplorerBean", folderObjectExplorerBean);
		}

		return folderObjectExplorerBean;
	} // newFolderObjectExplorerBean()


	/**
	* Creates and returns a <code>DatasetObjectExplorerBean</code> object.
	*
	* @return	The newly created <code>DatasetObjectExplorerBean</code>
	*			object.
	*/
	public DatasetObjectExplorerBean newDatsetObjectExplorerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newDatsetObjectExplorerBean");
		}		
		
		DatasetObjectExplorerBean datasetObjectExplorerBean =
			new DatasetObjectExplorerBeanImpl();
		// Type 117 selects the handler from AppEventHandlerFactory. It matches the
		// RW_DATASET_OBJECT_EXPLORER case that routes to this method.
		datasetObjectExplorerBean.setWebEventHandler(
			getEventHandler(117));

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newDatsetObjectExplorerBean", datasetObjectExplorerBean);
		}

		return datasetObjectExplorerBean;
	} // newDatsetObjectExplorerBean()
	
	
	/**
	 * This method can be used to create a bean to call the web API's XDA Object Explorer
	 * and a reference to its appropriate interface.
	 *
	 * @return A new XDADataExplorerBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public XDADataExplorerBean newXDADataExplorerBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newXDADataExplorerBean");
		}		
		
		XDADataExplorerBean xdaDataExplorerBean = new XDADataExplorerBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newXDADataExplorerBean", xdaDataExplorerBean);
		}

		return xdaDataExplorerBean;
	} // newXDADataExplorerBean()
	
	/**
	 * This method can be used to create a bean to call the web API's AttributeFormsQualificationBean object
	 * and a reference to its appropriate interface.
	 *
	 * @return A new AttributeFormsQualificationBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public AttributeFormsQualificationBean newAttributeFormsQualificationBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newAttributeFormsQualificationBean");
		}		
		
		AttributeFormsQualificationBean attributeFormsQualificationBean = new AttributeFormsQualificationBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newAttributeFormsQualificationBean", attributeFormsQualificationBean);
		}

		return attributeFormsQualificationBean;
	} // newAttributeFormsQualificationBean()

	/**
	 * This method can be used to create a bean to call the web API's Group Path Object Explorer
	 * and a reference to its appropriate interface.
	 *
	 * @return A new GroupPathBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public GroupPathBean newGroupPathBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newGroupPathBean");
		}		
		
		GroupPathBean groupPathBean = new GroupPathBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newGroupPathBean", groupPathBean);
		}

		return groupPathBean;
	} // newGroupPathBean()

	/**
	 * This method can be used to create a bean to call the web API's FolderFrame
	 * and a reference to its appropriate interface.
	 *
	 * @return A new FolderFrameBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public FolderFrameBean newFolderFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFolderFrameBean");
		}		
		
		FolderFrameBean folderFrameBean = new FolderFrameBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFolderFrameBean", folderFrameBean);
		}

		return folderFrameBean;
	} // newFolderFrameBean()

	/**
	 * This method can be used to create a bean to call the web API's PromptsContainer
	 * and a reference to its appropriate interface.
	 *
	 * @return A new PromptsContainerBean object and a reference
	 * to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PromptsContainerBean newPromptsContainerBean()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newPromptsContainerBean");
		}
		
		PromptsContainerBean promptsContainerBean = new PromptsContainerBeanImpl();

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newPromptsContainerBean", promptsContainerBean);
		}

		return promptsContainerBean;
	} // newPromptsContainerBean()

	/**
	* This method can be used to create a bean to call the web API's FilterFrame
	* and a reference to its appropriate interface.
	*
	* @return A new FilterFrameBean object and a reference
	* to its appropriate interface.
	*
	 * @deprecated Please use the newBean method instead.
	*/
	public FilterFrameBean newFilterFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newFilterFrameBean");
		}		
		
		FilterFrameBean filterFrameBean = new FilterFrameBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newFilterFrameBean", filterFrameBean);
		}

		return filterFrameBean;
	} // newFilterFrameBean()

	/**
	 * This method can be used to create a bean to call the web API's SaveObjectAsDialog
	 * and a reference to its appropriate interface.
	 *
	 * @return	A new SaveObjectAsDialogBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public SaveObjectAsDialogBean newSaveObjectAsDialogBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newSaveObjectAsDialogBean");
		}		
		
		SaveObjectAsDialogBean saveObjectAsDialog = new SaveObjectAsDialogBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newSaveObjectAsDialogBean", saveObjectAsDialog);
		}

		return saveObjectAsDialog;
	}


	/**
	 * This method can be used to create a bean to call the web API's ConfirmOverwriteDialog
	 * and a reference to its appropriate interface.
	 *
	 * @return	A new ConfirmOverwriteDialogBean object and a reference
	 *			to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ConfirmOverwriteDialogBean newConfirmOverwriteDialogBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newConfirmOverwriteDialogBean");
		}		
		
		ConfirmOverwriteDialogBean confirmOverwriteDialog = new ConfirmOverwriteDialogBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newConfirmOverwriteDialogBean", confirmOverwriteDialog);
		}

		return confirmOverwriteDialog;
	}


	/**
	 * This method can be used to create a bean to call the web API's UserEntitiesSelector
	 * and a reference to its appropriate interface.
	 *
	 * @return	A new UserEntitiesSelectorBean object and a reference to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public UserEntitiesSelectorBean newUserEntitiesSelectorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newUserEntitiesSelectorBean");
		}		
		
		UserEntitiesSelectorBean userEntitiesSelector = new UserEntitiesSelectorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newUserEntitiesSelectorBean", userEntitiesSelector);
		}

		return userEntitiesSelector;
	}


	/**
	 * This method can be used to create a bean to call the web API's PromptDefinition
	 * and a reference to its appropriate interface.
	 *
	 * @return	A new PromptDefinitionAppBean object and a reference to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public PromptDefinitionAppBean newPromptDefinitionAppBean()
	{
		// Unlike most creators, this one skips entry and exit logging and returns the new instance
		// directly.
		return new PromptDefinitionAppBeanImpl();
	}
	
	/**
	 * This method can be used to create a bean to call the web API's ObjectSelection
	 * and a reference to its appropriate interface.
	 *
	 * @return	A new ObjectSelectionBean object and a reference to its appropriate interface.
	 *
	 * @deprecated Please use the newBean method instead.
	 */
	public ObjectSelectionBean newPromptObjectSelectionBean() {
		// The interface returned is ObjectSelectionBean, matching code 94 in getBeanInterface,
		// while the implementation is the prompt-specific class.
		return new PromptObjectSelectionBeanImpl();
	}

	/**
	* This method can be used to create a bean to call the web API's Contacts Browser
	* and a reference to its appropriate interface.
	*
	* @return A new ContactsBrowserBean object and a reference
	* to its appropriate interface.
	*
	 * @deprecated Please use the newBean method instead.
	*/
	public ContactsBrowserBean newContactsBrowserBean()
	{
		return new ContactsBrowserBeanImpl();
	} 
	
	/**
	* This method can be used to create a bean to call the web API's Security Role User Entities Selector
	* and a reference to its appropriate interface.
	*
	* @return A new SecurityRoleUserEntitiesSelectorBean object and a reference
	* to its appropriate interface.
	*
	 * @deprecated Please use the newBean method instead.
	*/
	public SecurityRoleUserEntitiesSelectorBean newSecurityRoleUserEntitiesSelectorBean()
	{
		return new SecurityRoleUserEntitiesSelectorBeanImpl();
	}
	
	/**
	* This method can be used to create a bean to call the web API's User Entities Browser
	* and a reference to its appropriate interface.
	*
	* @return A new UserEntitiesBrowserBean object and a reference
	* to its appropriate interface.
	*
	* @deprecated Please use the newBean method instead.
	*/
	public UserEntitiesBrowserBean newUserEntitiesBrowserBean()
	{
		return new UserEntitiesBrowserBeanImpl();
	}
	
	/**
	* This method can be used to create a bean to call the web API's Subscription Contacts Browser
	* and a reference to its appropriate interface.
	*
	* @return A new SubscriptionContactsBrowserBean object and a reference
	* to its appropriate interface.
	*
	* @deprecated Please use the newBean method instead.
	*/
	public SubscriptionContactsBrowserBean newSubscriptionContactsBrowserBean()
	{
		return new SubscriptionContactsBrowserBeanImpl();
	}
	
	/**
	* This method can be used to create a bean to call the web API's User Contacts Browser
	* and a reference to its appropriate interface.
	*
	* @return A new UserContactsBrowserBean object and a reference
	* to its appropriate interface.
	*
	* @deprecated Please use the newBean method instead.
	*/
	public UserContactsBrowserBean newUserContactsBrowserBean()
	{
		return new UserContactsBrowserBeanImpl();
	}

	/**
	 * This method can be used to create a bean to call the web API's VisualizationsEditor object
	 * and a reference to its appropriate interface.
	 *
	 * @return A new VisualizationsEditorBean object and a reference
	 * to its appropriate interface.
	 */
	public VisualizationsEditorBean newVisualizationsEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "newVisualizationsEditorBean");
		}		
		
		VisualizationsEditorBean visualizationsEditorBean = new VisualizationsEditorBeanImpl();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "newVisualizationsEditorBean", visualizationsEditorBean);
		}

		return visualizationsEditorBean;
	} // newVisualizationsEditorBean()
	
	/**
	 * This method can be used to create a bean to call the web API's SecondaryDataSources
	 * and a reference to its appropriate interface.
	 *
	 * @return A new SecondaryDataSourcesEditorBean object and a reference
	 * to its appropriate interface.
	 */
	public SecondaryDataSourcesEditorBean newSecondaryDataSourcesEditorBean()
	{
	if(Log.logger.isLoggable(Level.FINE))
	{
			Log.logger.entering(CLASS_NAME, "newSecondaryDataSourcesEditorBean");
		}		
	
		SecondaryDataSourcesEditorBean secondaryDataSourcesEditorBean = new SecondaryDataSourcesEditorBeanImpl();
		
		if(Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASS_NAME, "newSecondaryDataSourcesEditorBean", secondaryDataSourcesEditorBean);
			}

			return secondaryDataSourcesEditorBean;
	} // newSecondaryDataSourcesEditorBean()

	

	/**
	 * This method returns a class representing the bean interface based on the given bean type.
	 *
	 * @param	beanType	the type of bean to get interface for.
	 *
	 * @return  The class representing the bean interface, or null if bean type is not found.
	 *
	 * @deprecated Method is deprecated.
	 */
	public static Class getBeanInterface(int beanType)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getBeanInterface", String.valueOf(beanType));
		}
		
		// The value stays null for any code without a case, which is the documented not-found
		// result.
		Class beanInterface = null;

		switch (beanType)
		{
			case 3:
			{
				// The values returned are interface types, except where the same class is also the
				// concrete type, as for code 3.
				beanInterface = ServletWebComponent.class;
				break;
			} // SERVLET

			case 5:
			{
				beanInterface = PageComponent.class;
				break;
			} // PAGE_COMPONENT

			case 6:
			{
				beanInterface = ReportFrameBean.class;
				break;
			} // REPORT_FRAME

			case 7:
			{
				beanInterface = LoginBean.class;
				break;
			} // LOGIN

			case 9:
			{
				beanInterface = LogoutBean.class;
				break;
			} // LOGOUT

			case 10:
			{
				beanInterface = ChangePasswordBean.class;
				break;
			} // CHANGE_PASSWORD

			case 11:
			{
				beanInterface = FilterEditorBean.class;
				break;
			} // FILTER_EDITOR

			case 12:
			{
				beanInterface = FormulaBarBean.class;
				break;
			} // FORMULA_BAR

			case 13:
			{
				beanInterface = GridAutoStylesBean.class;
				break;
			} // GRID_AUTO_STYLES

			case 20:
			{
				beanInterface = PageByBean.class;
				break;
			} // PAGE_BY

			case 23:
			{
				beanInterface = DrillEditorBean.class;
				break;
			} // DRILL_EDITOR

			case 24:
			{
				beanInterface = SortEditorBean.class;
				break;
			} // SORT_EDITOR

			case 25:
			{
				beanInterface = PreferencesBean.class;
				break;
			} // PREFERENCES

			case 26:
			{
				beanInterface = SaveAsBean.class;
				break;
			} // SAVE_AS

			case 27:
			{
				beanInterface = ObjectBrowserBean.class;
				break;
			} // OBJECT_BROWSER

			case 28:
			{
				beanInterface = TemplateFilterExecBean.class;
				break;
			} // TEMPLATE_FILTER_EXEC

			case 29:
			{
				beanInterface = GridFormatEditorBean.class;
				break;
			} // GRID_FORMAT_EDITOR

			case 30:
			{
				beanInterface = DrillFilterEditorBean.class;
				break;
			} // DRILL_FILTER_EDITOR

			case 33:
			{
				beanInterface = GridFormatToolbarBean.class;
				break;
			} // GRID_FORMAT_TOOLBAR

			case 34:
			{
				beanInterface = GraphFormatEditorBean.class;
				break;
			} // GRAPH_FORMAT_EDITOR

			case 35:
			{
				beanInterface = GraphFormatToolbarBean.class;
				break;
			} // GRAPH_FORMAT_TOOLBAR

			case 36:
			{
				beanInterface = ExportBean.class;
				break;
			} // EXPORT

			case 37:
			{
				beanInterface = ProjectsBean.class;
				break;
			} // PROJECT_BROWSER

			case 38:
			{
				beanInterface = PrintBean.class;
				break;
			} // PRINT

			case 39:
			{
				beanInterface = SubscriptionEditorBean.class;
				break;
			} // SUBSCRIPTION_EDITOR

			case 40:
			{
				beanInterface = PDFBean.class;
				break;
			} // PDF

			case 41:
			{
				beanInterface = DocumentFrameBean.class;
				break;
			} // DOCUMENT_FRAME

			case 42:
			{
				beanInterface = OptionsBean.class;
				break;
			} // OPTIONS

			case 43:
			{
				beanInterface = SearchBean.class;
				break;
			} // SEARCH

			case 44:
			{
				beanInterface = ProjectStatusBean.class;
				break;
			} // PROJECT_STATUS

			case 45:
			{
				beanInterface = ResizeEditorBean.class;
				break;
			} // RESIZE_EDITOR

			case 47:
			{
				beanInterface = DirectExportBean.class;
				break;
			} // DIRECT_EXPORT

			case 49:
			{
				beanInterface = ObjectBrowserManagerBean.class;
				break;
			} // OBJECT_BROWSER_MANAGER

			case 51:
			{
				beanInterface = RWProjectBrowserTabBean.class;
				break;
			} // RW_PROJECT_BROWSER_TAB

			case 52:
			{
				beanInterface = RWWorkingSetBrowserTabBean.class;
				break;
			} // RW_WORKING_SET_BROWSER_TAB

			case 53:
			{
				beanInterface = WizardBean.class;
				break;
			} // WIZARD

			case 54:
			{
				beanInterface = WizardStepBean.class;
				break;
			} // WIZARD_STEP

			case 55:
			{
				beanInterface = RWFrameBean.class;
				break;
			} // RW_FRAME
		
			case 56:
			{
				beanInterface = ToolbarSetBean.class;
				break;
			} // TOOLBAR_SET

			case 57:
			{
				beanInterface = TabManagerBean.class;
				break;
			} // TAB_MANAGER

			case 58:
			{
				beanInterface = FormatTabBean.class;
				break;
			} // FORMAT_TAB

			case 59:
			{
				beanInterface = FormatNumberTabBean.class;
				break;
			} // FORMAT_TAB_NUMBER

			case 60:
			{
				beanInterface = AdminBean.class;
				break;
			} // ADMIN

			case 62:
			{
				beanInterface = DiagnosticsBean.class;
				break;
			} // DIAGNOSTICS

			case 65:
			{
				beanInterface = FormatColorLinesTabBean.class;
				break;
			} // FORMAT_TAB_COLOR_LINES

			case 66:
			{
				beanInterface = SubtotalsEditorBean.class;
				break;
			} // SUBTOTALS_EDITOR

			case 68:
			{
				beanInterface = TabBean.class;
				break;
			} // TAB

			case 70:
			{
				beanInterface = GroupbyPropertiesEditorBean.class;
				break;
			} // GROUPBY_PROPERTIES_EDITOR

			case 71:
			{
				beanInterface = AttributeFormsEditorBean.class;
				break;
			} // ATTRIBUTE_FORMS_EDITOR

			case 72:
			{
				// Code 72 reports FormatTabManagerBean here, while newAppBean builds it through
				// newFormatTabManagerBean, which returns a TabManagerBean.
				beanInterface = FormatTabManagerBean.class;
				break;
			} // FORMAT_TAB_MANAGER

			case 73:
			{
				beanInterface = MetricQualLevelEditorBean.class;
				break;
			} // METRIC_QUAL_LEVEL_EDITOR

			case 74:
			{
				beanInterface = ColorPickerEditorBean.class;
				break;
			} // COLOR_PICKER_EDITOR

			case 75:
			{
				beanInterface = ToolbarBean.class;
				break;
			} // TOOLBAR

			case 76:
			{
				beanInterface = ReportWorkingSetBrowserTabBean.class;
				break;
			} // REPORT_WORKING_SET_BROWSER_TAB

			case 77:
			{
				beanInterface = ExportOptionsEditorBean.class;
				break;
			} // EXPORT_OPTIONS_EDITOR

			case 78:
			{
				beanInterface = FormatToolbarBean.class;
				break;
			} // FORMAT_TOOLBAR

			case 79:
			{
				beanInterface = ControlToolbarBean.class;
				break;
			} // CONTROL_TOOLBAR

			case 80:
			{
				beanInterface = ObjectManipulationDialogBean.class;
				break;
			} // OBJECT_MANIPULATION_DIALOG

			case 81:
			{
				beanInterface = FilterElementBean.class;
				break;
			} // FILTER_ELEMENT

			case 82:
			{
				beanInterface = OMDCreateFolderBean.class;
				break;
			} // OMD_CREATE_FOLDER

			case 83:
			{
				// Code 83 maps to ProjectBrowser. This is the same interface returned by
				// newProjectBrowserBean, whose bean-name form is redirected by the constructor's
				// map.
				beanInterface = ProjectBrowser.class;
				break;
			} // PROJECTBROWSER

			case 84:
			{
				beanInterface = ElementPickerBean.class;
				break;
			} // ELEMENT_PICKER

			case 85:
			{
				beanInterface = PromptDetailsBean.class;
				break;
			} // PROMPT_DETAILS

			case 86:
			{
				beanInterface = GroupPathBean.class;
				break;
			} // GROUP_PATH

			case 87:
			{
				beanInterface = FilterFrameBean.class;
				break;
			} // FILTER_FRAME

			case 88:
			{
				beanInterface = SaveObjectAsDialogBean.class;
				break;
			} // SAVE_OBJECT_AS_DIALOG

			case 90:
			{
				beanInterface = ConfirmOverwriteDialogBean.class;
				break;
			} // CONFIRM_OVERWRITE_DIALOG

			case 91:
			{
				beanInterface = UserEntitiesSelectorBean.class;
				break;
			} // USER_ENTITIES_SELECTOR

			case 92:
			{
				beanInterface = PromptDefinitionAppBean.class;
				break;
			} //DEFINITION
			
			case 94:
			{
				// Code 94 reports ObjectSelectionBean, not a prompt-named interface, to agree with
				// newPromptObjectSelectionBean.
				beanInterface = ObjectSelectionBean.class;
				break;
			} //PROMPT_OBJECT_SELECTION

			case 95:
			{
				beanInterface = PromptsContainerBean.class;
				break;
			} // PROMPTS_CONTAINER

			case 96:
			{
				beanInterface = FunctionEditorBean.class;
				break;
			} // RW_FUNCTION_EDITOR
			
			case 98:
			{
				beanInterface = FolderObjectExplorerBean.class;
				break;
			} // RW_FOLDER_OBJECT_EXPLORER
			
			case 99:
			{
				beanInterface = XDADataExplorerBean.class;
				break;
			} // RW_XDA_DATA_EXPLORER

			case 100:
			{
				beanInterface = ContactsBrowserBean.class;
				break;
			} // CONTACTS_BROWSER
	
			case 101:
			{
				beanInterface = VisualizationsEditorBean.class;
				break;
			} // VISUALIZATIONS_EDITOR

			case 102:
			{
				beanInterface = SecurityRoleUserEntitiesSelectorBean.class;
				break;
			} // SECURITY_ROLE_USER_ENTITIES_SELECTOR
	
			case 103:
			{
				beanInterface = UserEntitiesBrowserBean.class;
				break;
			} // USER_ENTITIES_BROWSER
	
			case 106:
			{
				beanInterface = SubscriptionContactsBrowserBean.class;
				break;
			} // SUBSCRIPTION_CONTACTS_BROWSER
	
			case 107:
			{
				beanInterface = UserContactsBrowserBean.class;
				break;
			} // USER_CONTACTS_BROWSER
			 
			case 108:
			{
				beanInterface = FilterAppBean.class;
				break;
			} //FILTER_APP

			case 111:
			{
				beanInterface = ThresholdEditorBean.class;
				break;
			} //THRESHOLD_EDITOR
	
	      	case 112:
			{
				beanInterface = AttributeFormsQualificationBean.class;
				break;
			} //ATTRIBUTE_FORMS_QUALIFICATION
			
			case 113:
			{
				beanInterface = RWDColorGradientEditorBean.class;
				break;
			} //RWD_COLOR_GRADIENT_EDITOR

			case 114:
			{
				beanInterface = RWActionControlEditorBean.class;
				break;
			} //RW_ACTION_CONTROL_EDITOR

			case 115:
			{
				beanInterface = GraphColorGradientEditorBean.class;
				break;
			} // GRAPH_COLOR_GRADIENT_EDITOR

			case 116:
			{
				beanInterface = GridColorGradientEditorBean.class;
				break;
			} // GRID_COLOR_GRADIENT_EDITOR
			
			case 118:
			{
				beanInterface = FlashTabBean.class;
				break;
			}// FLASH_TAB
			
			case 119:
			{
				beanInterface = SecondaryDataSourcesEditorBean.class;
				break;
			}// SECONDARY_DATA_SOURCES_EDITOR
			
			case 120:
			{
				beanInterface = RibbonBean.class;
				break;
			} // RIBBON
			
			case 121:
			{
				beanInterface = RWGraphDropZonesEditorBean.class;
				break;
			} // RW_VIZ_DROP_ZONE_EDITOR
			
			default:
			{
				break;
			} // default
		} // switch

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getBeanInterface", beanInterface);
		}
		
		return beanInterface;
	} // getBeanInterface()
	
	//######################################## PRIVATE AND PROTECTED METHODS ###############################

	/**
	 * Returns a bean class name for given bean name. In case that the name is not
	 * in the bean class map, get the class name from the super class.
	 * 
	 * @param beanName bean name
	 */
	protected String getBeanClassName(String beanName)
	{
		// The map is consulted first, so an entry here overrides the default naming rule for that
		// one bean name. A null or unknown name misses the map and is passed unchanged to the
		// superclass.
		final String className = (String)_beanClassNameMap.get(beanName);
		// Only a missing entry falls back to the superclass; no map value is ever null, because
		// the constructor puts only non-null strings.
		return className != null ? className : super.getBeanClassName(beanName);
	}
	
	/**
	 * The bean is built by reflection, so the class needs an accessible no-argument constructor.
	 * Otherwise IllegalAccessException or InstantiationException reaches the caller. Exceptions
	 * thrown by the constructor itself propagate unchecked through newInstance.
	 */
	protected WebComponent createBeanInstance(Class beanClass) throws IllegalAccessException, InstantiationException
	{
		// A class that is not a WebComponent fails on this cast with ClassCastException, after it
		// has already been instantiated.
		return (WebComponent) beanClass.newInstance();
	}
	
	protected String getBeanPackage()
	{
		// This package is prefixed to bean names when no explicit mapping exists. It must stay in
		// step with the package that holds the Impl classes, or reflective creation will not find
		// them.
		return "com.ralrerix.web.app.beans";
	}

}
