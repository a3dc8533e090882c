/*
 * Lets a frame element find the frame bean that encloses it and, when it has one, keeps its open
 * or closed state in that frame bean rather than in the inherited state. It finds a report frame
 * as its parent or grandparent, and a document or RW frame only as its direct parent. The
 * frame-bean paths apply only when the object is also a FrameElement; otherwise each method falls
 * back to the superclass. It also caches i-frame availability and, during data collection,
 * switches closed or disabled elements to persist mode 1.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;

public abstract class AbstractPersistableFrameElement extends AbstractPersistableAppComponent
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractPersistableFrameElement"; //$NON-NLS-1$

	private boolean _useIFrame = false;

	/**
	 * Null means not yet looked up; isIFrameEnabled fills it on first call, and no shown code
	 * resets it, so later feature changes are not seen.
	 */
	private Boolean _isFrameEnabled = null;

	public ReportFrameBean getReportFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportFrameBean");
			
		ReportFrameBean bean = null;
		// An element nested one level deeper, such as in a container inside a ReportFrameBean, is
		// found through its grandparent.
		if(getParent() instanceof ReportFrameBean)
		{
			bean = (ReportFrameBean)getParent();
		}
		else if(getParent() != null && getParent().getParent() instanceof ReportFrameBean)
		{
			bean = (ReportFrameBean)getParent().getParent();
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getReportFrameBean", bean);
			
		return bean;
	}

	public DocumentFrameBean getDocumentFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDocumentFrameBean");
		
		DocumentFrameBean bean = null;
		if(getParent() instanceof DocumentFrameBean)
		{
			bean = (DocumentFrameBean)getParent();
		}
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDocumentFrameBean", bean);
		
		return bean;
	}

	public RWFrameBean getRWFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRWFrameBean");
		
		RWFrameBean bean = null;

		if(getParent() instanceof RWFrameBean)
		{
			bean = (RWFrameBean)getParent();
		}
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRWFrameBean", bean);
		
		return bean;
	}

	public FrameBean getFrameBean()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFrameBean");
		
		FrameBean bean = null;

		// Precedence is report, then document, then RW frame; the first non-null result wins, and
		// null means no enclosing frame was found.
		bean = getReportFrameBean();
		if(bean == null)
		{
			bean = getDocumentFrameBean();
		}
		if(bean == null)
		{
			bean = getRWFrameBean();
		}
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFrameBean", bean);
		
		return bean;
	}

	public boolean isIFrameEnabled()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isIFrameEnabled");
			
		boolean result;
		// The feature lookup runs only on the first call; the result is boxed and reused
		// afterwards.
		if( _isFrameEnabled == null )
		{
			result = isFeatureAvailable("i-frame");
			_isFrameEnabled = result ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		{
			result = _isFrameEnabled.booleanValue();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isIFrameEnabled", String.valueOf(result));
		
		return result;
	}

	public void setUseIFrame(boolean useIFrame)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setUseIFrame", "Property value", String.valueOf(useIFrame)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		this._useIFrame = useIFrame;
	}

	public boolean getUseIFrame()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUseIFrame", "Property value", String.valueOf(_useIFrame)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return _useIFrame;
	}
	
	/**
	 * Always false here; subclasses that edit can override it.
	 */
	public boolean isEditor()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return false;
	}
	
	public boolean isGridDataNecessary()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "isGridDataNecessary", "Property value", Boolean.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return false;
	}
	
	public WebFeatures getFeaturesManager()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFeaturesManager");
		
		// The frame-specific manager is built only on a call that finds _features null while this
		// is a FrameElement; in every other case _features is set to whatever the superclass
		// returns.
		if(_features == null && this instanceof FrameElement)
		{
			_features = new FrameElementFeaturesImpl((FrameElement)this);
		}
		else
		{
			_features = super.getFeaturesManager();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
		
		return _features;
	}

	public void setIsOpen(boolean isOpen)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setIsOpen", String.valueOf(isOpen));
		
		// Each getFrameBean call walks the parent chain again, so this branch searches up to
		// twice.
		if( (this instanceof FrameElement) && getFrameBean() != null)
		{
			if(isOpen)
			{
				getFrameBean().openElement((FrameElement)this);
			}
			else
			{
				getFrameBean().closeElement((FrameElement)this);
			}
		}
		else
		{
			super.setIsOpen(isOpen);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setIsOpen");
	}

	public boolean isOpen()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isOpen");
		
		boolean openState = false;
		
		// Reads the state from the same frame bean that setIsOpen writes to, so the two agree
		// whenever a frame bean is present.
		if( (this instanceof FrameElement) && getFrameBean() != null)
		{
			openState = getFrameBean().isOpen((FrameElement)this);
		}
		else
		{
			openState = super.isOpen();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(openState));
		
		return openState;
	}

	public void doCollectData()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "doCollectData");
		
		super.doCollectData();

		// Runs after the superclass has collected its data; isOpen here may consult the frame
		// bean, and the disabled check needs the FrameElement cast.
		if((this instanceof FrameElement) && (!isOpen() || !((FrameElement)this).isEnabled()))
		{
			//if this comp is closed or disabled, switch its persist mode
			this.setPersistMode(1); 
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "doCollectData");
	}
}
