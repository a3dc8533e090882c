package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.beans.AppContext;

import java.util.Locale;

/**
 * Base class of the tasks that read mobile configurations through the MobileConfigurationManager.
 * The errors of the manager are reported in the locale of the browser that made the request.
 */
public abstract class AbstractMobileConfigurationTask extends AbstractAppTask {

	/**
	 * @param description The description of the task.
	 */
	public AbstractMobileConfigurationTask(String description) {
		super(description);
	}

	/**
	 * Returns the locale of the browser locale ID of the given application context, or the
	 * default locale when the context names none.
	 *
	 * @param appContext The application context of the request.
	 */
	protected Locale getBrowserLocale(AppContext appContext) {
		String localeId = appContext == null ? null : appContext.getBrowserLocaleId();
		if (StringUtils.isEmpty(localeId)) {
			return Locale.getDefault();
		}
		return LocaleInfo.getInstance(Integer.parseInt(localeId)).getLocale();
	}
}
