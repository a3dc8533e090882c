package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Shows a label and the document's last update time, unless a layout renders the output.
 */
public class RWLastUpdateTransform extends AbstractAppTransform implements LayoutTransform
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWLastUpdateTransform";

	/**
	 * Returns description of this transform
	 */
	public String getDescription()
	{
		return "A very simple RW transform which only outputs the RW's last update time.";
	}

	/**
	 * Renders markup to show last update time
	 * It will try not to render any markup and return if the layout transform 
	 * is defined.
	 * @param output	Object to write markup into.
	 */
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]
			{ output });
		}
		// A true result means the layout rendered everything. The label and info are written only
		// on false.
		boolean success = renderLayout(output);
		if (!success)
		{
			renderLabel(output);
			renderInfo(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	public void renderLabel(MarkupOutput output)
	{
		Tag text = getTagsFactory().newTag("label");
		text.getContent().append(getDescriptor(0x57));
		text.render(output);
	}

	public void renderInfo(MarkupOutput output)
	{
		// The cast relies on the bean being an RWBean, the type declared by getSupportedBeanType.
		RWBean rwbean = (RWBean) _bean;
		try
		{
			String lastupdate = rwbean.getRWInstance().getLastUpdate();
			// A null or empty update time is replaced by a descriptor text.
			if (StringUtils.isEmpty(lastupdate))
			{
				lastupdate = getDescriptor(0x17d2);
			}
			Tag tag = getTagsFactory().newSpanTag();
			tag.getContent().appendHtml(lastupdate);
			tag.render(output);
		}
		catch (WebBeanException e)
		{
			// On failure the label stays written and the time is omitted, logged only at INFO.
			Log.logger.logp(Level.INFO, CLASS_NAME, "renderInfo", "Couldn't retrieve report data from bean", e);
		}
	}

	/**
	 * Returns the bean type this transform supports.
	 * In this case, such would be the RWBean.
	 */
	public Class getSupportedBeanType()
	{
		return RWBean.class;
	}
}
