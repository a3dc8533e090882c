/*
 * Implements the filter app bean: it finds or creates its child FilterBean on first use, handles
 * events with FilterAppEventHandler, and adds a prompt edit key to the flat state that the base
 * class writes and reads.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FilterBean;
import com.ralrerix.web.beans.WebEventHandler;

class FilterAppBeanImpl
	extends EditableObjectAppBeanImpl
	implements FilterAppBean
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterAppBeanImpl";
	private int _promptEditKey; 

	public FilterAppBeanImpl()
	{
	    _promptEditKey = 0;
	}
	
	public com.ralrerix.web.beans.FilterBean getFilterBean()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFilterBean");
        }

        // Lookup order is the cached bean, then an existing FilterBean child, then a new one from
        // BeanFactory set up under "_ftb"; persist mode 2 is applied only to a bean created here.
        if (_objectBean == null)
		{
            _objectBean = (FilterBean) getChildByClass(FilterBean.class);
            if(_objectBean == null) {
            	// create child FilterBean
            	_objectBean = (FilterBean) initComponent(BeanFactory.getInstance().newBean("FilterBean"), "_ftb");
            	_objectBean.setPersistMode(2);
            }
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFilterBean", _objectBean);
        }

        return (FilterBean)_objectBean;
	}

	protected WebEventHandler newDefaultEventHandler()
	{
		return new FilterAppEventHandler();
	}

    protected void doFlatState(FlatStateSerializer serializer, int mode, FlatStateTokenizer tokenizer)
    {
        super.doFlatState(serializer, mode, tokenizer);

        // A non-null serializer means the state is being written; otherwise it is read from the
        // tokenizer.
        boolean isSerialize = (serializer != null);

        // Always serialize the prompt edit key.
        if (isSerialize) {
            // The key is written after the base state and read back at the same point, so writing
            // and reading must keep this order.
            serializer.addInt(getPromptEditKey());
        } else {
            setPromptEditKey(tokenizer.nextInt());
        }
    }

	
    /**
     * @return Returns the promptEditKey.
     */
    protected int getPromptEditKey()
    {
        return _promptEditKey;
    }

    /**
     * @param promptEditKey The promptEditKey to set.
     */
    protected void setPromptEditKey(int promptEditKey)
    {
        this._promptEditKey = promptEditKey;
    }
}
