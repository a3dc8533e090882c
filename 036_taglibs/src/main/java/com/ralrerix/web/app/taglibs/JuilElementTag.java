/*
 * Body-less tag whose six string attributes are forwarded unchanged to a JuilElementTagHelper. The
 * helper, returned through getHelper, interprets these values and produces the output.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class JuilElementTag extends AbstractNoBodyTag {
	private static final long serialVersionUID = 1L;
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.JuilElementTag";
	
	/**
	 * The field is transient, so serialization leaves it null; getHelper then creates a new helper
	 * that does not have the earlier attribute values.
	 */
	transient JuilElementTagHelper _helper=new JuilElementTagHelper();
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		if (_helper==null) {
			_helper=new JuilElementTagHelper();
		}
		return _helper;
	}
	
	/**
	 * These setters log the value with logp at FINE instead of writing entering and exiting
	 * traces, and they do no parsing or validation; any conversion is left to the helper.
	 */
	public void setViewBlock(String viewBlock) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setViewBlock", "Property value", viewBlock);
		}
		_helper.setViewBlock(viewBlock);
	}
	public void setModelBlock(String modelBlock) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setModelBlock", "Property value", modelBlock);
		}
		_helper.setModelBlock(modelBlock);
	}
	public void setModelId(String modelId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setModelId", "Property value", modelId);
		}
		_helper.setModelId(modelId);
	}
	public void setViewId(String viewId) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setViewId", "Property value", viewId);
		}
		_helper.setViewId(viewId);
	}

	/**
	 * renderView and genScript are passed on as raw text; unlike forIframeUpdate in JavaScriptTag,
	 * no Boolean.valueOf parsing happens in this tag.
	 */
	public void setRenderView(String renderView) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setRenderView", "Property value", renderView);
		}
		_helper.setRenderView(renderView);
	}

	public void setGenScript(String genScript) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setGenScript", "Property value", genScript);
		}
		_helper.setGenScript(genScript);
	}
}
