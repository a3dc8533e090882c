/*
 * Holds the state of one wizard step: position, required, completed and final flags, render rule,
 * status code, target component and path, event IDs and body message. Each value has a plain
 * getter and setter, and most of them are wrapped in FINE-level entry and exit logging. Two
 * methods look at the parent: when it is a WizardBean, getTargetBean falls back to the wizard's
 * target bean, and isOpen defers to the wizard's open state and current step. Requests are handled
 * by a WizardStepBeanEventHandler supplied by newDefaultEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

class WizardStepBeanImpl extends AbstractPersistableAppComponent implements WizardStepBean
{
	private int _position;
	/**
	 * Null until setTargetBean is called or until getTargetBean first copies the parent wizard's
	 * target bean into it.
	 */
	private WebComponent _targetBean;
	private int _status;
	private boolean _isRequired;
	private boolean _isCompleted;
	private boolean _renderOnAnyStatus;
	/**
	 * Backing field for getTargetBeanPath and setTargetBeanPath. The constructor does not set it,
	 * so it is null until setTargetBeanPath is called.
	 */
	private String _baseBean;
	private boolean _isFinal;
	/**
	 * The event IDs default to -1 and the two strings default to empty rather than null. Their
	 * setters store whatever is passed, null included.
	 */
	private int _executionEventID = -1;
	private String _promptEventID ="";
	private int _previousEventID = -1;
	private String _bodyMessage= "";
	private final static String CLASS_NAME = "com.ralrerix.web.app.beans.WizardStepBeanImpl";

	public WizardStepBeanImpl()
	{
		// Defaults are status 3, position -1, not required, not completed, shown on any status,
		// and not final.
		_status = 3;
		_position = -1;
		_isRequired = false;
		_isCompleted = false;
		_renderOnAnyStatus = true;
		_isFinal = false;
	}

	public WebComponent getTargetBean()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "getTargetBean" );
		}
		// The fallback runs only when no target bean is held and the parent is a WizardBean. The
		// wizard's value is then cached in _targetBean, so later calls keep returning it even if
		// the wizard's target bean changes, until setTargetBean replaces it. If the wizard returns
		// null, the check runs again on the next call.
		if( ( _targetBean == null ) && ( getParent() != null ) && ( getParent() instanceof WizardBean ) )
		{
			_targetBean = ( (WizardBean)getParent() ).getTargetBean();
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "getTargetBean", _targetBean );
		}
		return _targetBean;
	}

	public void setTargetBean( WebComponent webcomponent )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setTargetBean", webcomponent );
		}
		_targetBean = webcomponent;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setTargetBean" );
		}
	}

	public int getPosition()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "getPosition" );
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "getPosition", String.valueOf( _position ) );
		}
		return _position;
	}

	public void setPosition( int i )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setPosition", String.valueOf( i ) );
		}
		_position = i;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setPosition" );
		}
	}

	public String getValidationErrorMessage()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "getValidationErrorMessage" );
		}
		// No validation is done here, so the message is always the empty string.
		String s = "";
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "getValidationErrorMessage", s );
		}
		return s;
	}

	public boolean isRequired()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "isRequired" );
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "isRequired", String.valueOf( _isRequired ) );
		}
		return _isRequired;
	}

	public void setIsRequired( boolean flag )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setIsRequired", String.valueOf( flag ) );
		}
		_isRequired = flag;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setIsRequired" );
		}
	}

	public boolean isCompleted()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "isCompleted" );
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "isCompleted", String.valueOf( _isCompleted ) );
		}
		return _isCompleted;
	}

	public void setCompleted( boolean flag )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setCompleted", String.valueOf( flag ) );
		}
		_isCompleted = flag;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setCompleted" );
		}
	}

	public boolean renderOnAnyStatus()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "renderOnAnyStatus" );
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "renderOnAnyStatus", String.valueOf( _renderOnAnyStatus ) );
		}
		return _renderOnAnyStatus;
	}

	public void setRenderOnAnyStatus( boolean flag )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setRenderOnAnyStatus", String.valueOf( flag ) );
		}
		_renderOnAnyStatus = flag;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setRenderOnAnyStatus" );
		}
	}

	public boolean isFinal()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "isFinal" );
		}
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "isFinal", String.valueOf( _isFinal ) );
		}
		return _isFinal;
	}

	public void setFinal( boolean flag )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setFinal", String.valueOf( flag ) );
		}
		_isFinal = flag;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setFinal" );
		}
	}

	/**
	 * Unlike most accessors in this class, the status getter and setter skip the logging, and the
	 * value is stored without any range check.
	 */
	public int getXMLStatus()
	{
		return _status;
	}

	public void setXMLStatus( int i )
	{
		_status = i;
	}

	public String getTargetBeanPath()
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "getTargetBeanPath" );
		}
		// Returns null if setTargetBeanPath has never been called, because the field has no
		// default.
		String s = _baseBean;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "getTargetBeanPath", s );
		}
		return s;
	}

	public void setTargetBeanPath( String s )
	{
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.entering( CLASS_NAME, "setTargetBeanPath", new Object[] { s
			} );
		}
		_baseBean = s;
		if( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.exiting( CLASS_NAME, "setTargetBeanPath" );
		}
	}

	protected void doFlatState( FlatStateSerializer flatstateserializer, int i, FlatStateTokenizer flatstatetokenizer )
	{
		// Only the superclass flat-state handling runs. This class adds no handling of its own
		// fields here.
		super.doFlatState( flatstateserializer, i, flatstatetokenizer );
	}

	public void setPromptEvent(String promptEventID)
	{
		_promptEventID = promptEventID;
	}

	public String getPromptEvent()
	{
		return _promptEventID;
	}

	public int getPreviousEventID()
	{
		return _previousEventID;
	}

	public void setPreviousEventID(int previousExecutionID)
	{
		_previousEventID = previousExecutionID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.WizardStepBean#setExecutionEventID(int)
	 */
    public void setExecutionEventID(int exEventID)
	{
		_executionEventID = exEventID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.WizardStepBean#getExecutionEventID()
	 */
    public int getExecutionEventID()
	{
		return _executionEventID;
	}


	public void setBodyMessage(String bodyMessage)
	{
		_bodyMessage = bodyMessage;
	}

	public String getBodyMessage()
	{
		return _bodyMessage;
	}
	public boolean isOpen()
	{
		boolean flag = false;
		// A null parent fails the instanceof test, so it falls through to the superclass rule.
		if(getParent() instanceof WizardBean)
		{
			WizardBean wizardbean = (WizardBean)getParent();
			// The test uses reference comparison: the step is open only when the parent wizard is
			// open and this very instance is its current step. For example, an open wizard whose
			// current step is a different step instance gives false.
			flag = wizardbean.isOpen() && wizardbean.getCurrentStep() == this;
		} else
		{
			flag = super.isOpen();
		}
		return flag;
	}
	
	protected WebEventHandler newDefaultEventHandler()
	{
		// Each call returns a new handler, and its type is set in the handler's constructor.
		return new WizardStepBeanEventHandler();
	}
}
