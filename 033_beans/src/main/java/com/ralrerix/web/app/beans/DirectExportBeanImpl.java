/*
 * Holds two persisted flags, direct export and skip output, and renders markup by running this
 * bean's transform instance over the bean itself. generateOutput asks the transform whether it can
 * handle the bean before transforming. The flags enter and leave the flat state through
 * doFlatState, which writes them in a fixed order and reads them back through the setters. Each
 * setter invalidates child state after storing its value, so restoring state has the same effect
 * as setting the properties directly.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * The implementation of the DirectExport Bean
 */
@SuppressWarnings("all")
class DirectExportBeanImpl extends AbstractPersistableAppComponent implements DirectExportBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DirectExportBeanImpl";

	/**
	 * Initial status reported by getXMLStatus; nothing in this class assigns it again.
	 */
	private int _status = 3;

	private boolean _directExport;

	private boolean _skipOutput;

	/**
	 * Creates a default DirectExport Bean
	 */
	DirectExportBeanImpl() {
		super();
		_directExport = false;
		_skipOutput = true;
	}

	@Override
	public int getXMLStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getXMLStatus",
					"Property value", String.valueOf(_status));
		}
		return _status;
	}

	@Override
	public MarkupOutput generateOutput() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOutput");
		}

		MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();

		try {
			TransformInstance instance = getTransformInstance();

			// A missing transform instance, or one that refuses this bean, leaves the output empty
			// rather than raising an error.
			if (instance != null && instance.getTransform().canTransform(this)) {
				result.append(transform(instance));
			}
		} catch (Exception e) {
			// Any exception during the lookup or the transform is only logged, so the caller still
			// receives the output object, holding whatever was appended before the failure.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput",
					"Error while transforming DirectExportBean: "
							+ e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOutput", result);
		}
		return result;
	}

	/**
	 * Flat state for DirectExport Bean
	 */
	@Override
	protected void doFlatState(FlatStateSerializer serializer, int version,
			FlatStateTokenizer tokenizer) {
		// The parent's state is handled first, so these two booleans always follow it in the
		// stream, both when writing and when reading.
		super.doFlatState(serializer, version, tokenizer);

		boolean hasSerializer = serializer != null;
		// A null serializer means restore mode: the tokenizer must yield the booleans in the order
		// they were added, direct export then skip output, or the two values are swapped.
		if (hasSerializer) {
			serializer.addBoolean(this._directExport);
			serializer.addBoolean(this._skipOutput);
		} else {
			this.setDirectExport(tokenizer.nextBoolean());
			this.setSkipOutput(tokenizer.nextBoolean());
		}

	}

	/**
	 * Getter for the DirectExport property
	 *
	 * @return The requested property value.
	 */
	@Override
	public boolean getDirectExport() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDirectExport",
					"Property value", String.valueOf(_directExport));
		}
		return _directExport;
	}

	/**
	 * Setter for the DirectExport property
	 *
	 * @param directExport
	 *            the new property value.
	 */
	@Override
	public void setDirectExport(boolean directExport) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDirectExport",
					"Property value", String.valueOf(directExport));
		}
		_directExport = directExport;
		// Marks child state stale on every call, even when the value is unchanged, including the
		// calls made while restoring flat state.
		invalidateChildrenState();
	}

	/**
	 * Getter for the SkipOutput property
	 *
	 * @return The requested property value.
	 */
	@Override
	public boolean getSkipOutput() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSkipOutput",
					"Property value", String.valueOf(_skipOutput));
		}
		return _skipOutput;
	}

	/**
	 * Setter for the SkipOutput property
	 *
	 * @param skipOutput
	 *            the new property value.
	 */
	@Override
	public void setSkipOutput(boolean skipOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setSkipOutput",
					"Property value", String.valueOf(skipOutput));
		}
		_skipOutput = skipOutput;
		invalidateChildrenState();
	}

	/**
	 * Default event handler for DirectExport Bean
	 */
	@Override
	protected WebEventHandler newDefaultEventHandler() {
		return new SysEventHandler();
	} // newDefaultEventHandler

}
