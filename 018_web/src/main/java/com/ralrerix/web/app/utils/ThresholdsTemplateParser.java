package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttributes;
import com.ralrerix.web.objects.WebTemplateMetrics;

/**
 * Finds the place of a template unit in the list of threshold containers the thresholds
 * editor shows for a view: the template metrics in template order, then the template
 * attributes in template order.
 */
public class ThresholdsTemplateParser
{
	private static final String CLASS_NAME = ThresholdsTemplateParser.class.getName();

	private ViewBean _viewBean;

	public ThresholdsTemplateParser(ViewBean viewBean)
	{
		_viewBean = viewBean;
	}

	/**
	 * @param key the key of a template metric or template attribute
	 * @return the index of the unit with this key in the editor's list; -1 when the template
	 *         has no such unit or cannot be read
	 */
	public int getTemplateElementIndex(int key)
	{
		try {
			WebTemplate template = _viewBean.getViewInstance().getTemplate();
			int index = 0;
			WebTemplateMetrics metrics = template.getTemplateMetrics();
			if (metrics != null) {
				for (int i = 0; i < metrics.size(); i++, index++) {
					if (metrics.get(i).getKey() == key) {
						return index;
					}
				}
			}
			WebTemplateAttributes attributes = template.getTemplateAttributesCollection();
			if (attributes != null) {
				for (int i = 0; i < attributes.size(); i++, index++) {
					if (attributes.get(i).getKey() == key) {
						return index;
					}
				}
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateElementIndex", e.getMessage(), e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateElementIndex", e.getMessage(), e);
		}
		return -1;
	}
}
