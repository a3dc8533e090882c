/*
 * Renders a document's HTML container object as a full-size div whose id is the object's
 * definition ID plus "_Ctr". The owning layout transform supplies the tag factory, the design-mode
 * and DHTML flags, and the app context. render builds the div and fills it with text or an iframe,
 * which in design mode become the stored text or URL. It then adds client-side registration script
 * for the same id and writes the div out. renderError writes a warning block carrying the given
 * message.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.tags.Tag;

class RWHTMLContainerRenderer
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWHTMLContainerRenderer";
	/**
	 * Owning transform, set once in the constructor; every render path reads its tag factory and
	 * mode flags.
	 */
	private RWLayoutTransform _transform;
	/**
	 * Created on first use by getClientSideHelper and then reused for the lifetime of this
	 * renderer.
	 */
	private ClientSideHelper _clientSideHelper;

	RWHTMLContainerRenderer(RWLayoutTransform transform)
	{
		_transform = transform;
	}

	public void render(RWObject obj, MarkupOutput output)
	{
		Tag boneDIV = getBoneDiv(obj);
		// Content and registration script both go into the div's own content buffer before the div
		// is rendered, so the script follows the content inside the same div.
		renderContent(obj, boneDIV.getContent());
		renderRegisterBone(obj, boneDIV.getContent());
		boneDIV.render(output);
	}

	public void renderError(RWObject obj, MarkupOutput output, String errMsg)
	{
		Tag containerTag = getBoneDiv(obj);
		Tag divTag = containerTag.addChild("div");
		divTag.setCssClass("htmlContainer-error-div");
		divTag.addChild("span").setCssClass("htmlContainer-warn-img");
		Tag msgTag = divTag.addChild("span");
		msgTag.setCssClass("htmlContainer-warn-msg");
		msgTag.addTextChild(errMsg);
		divTag.render(output);
	}

	private void renderContent(RWObject obj, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderContent", new Object[]
			{ obj, output });
		}
		String value = "";
		// HTMLType "1" takes the text branch and "0" the URL branch; any other value, including
		// the empty default, leaves the container empty.
		String htmlType = getAttribute(obj,"FormattingHTML", "HTMLType", "");
		if ("1".equals(htmlType))
		{
            if(_transform.isDesignMode()){ 
                // In design mode the stored HTMLText format attribute is appended as markup, while
                // at run time the object's value goes through append instead of appendHtml.
                value = getAttribute(obj,"FormattingHTML", "HTMLText", "");           
                output.appendHtml(value);
            }
            else
            {
                value = (String) obj.getValue();
                output.append(value);
            }
		}
		else if ("0".equals(htmlType))
		{
            String url = "";
            if(_transform.isDesignMode())
            {
                url = getAttribute(obj,"FormattingHTML", "URL", "");
                // An empty stored URL shows a bare scheme prefix in design mode rather than
                // nothing.
                if (StringUtils.isEmpty(url))
                {
                    url = "http://";
                }    
                output.appendHtml(url);
            }
            else
            {
                // At run time the object's value, cast to String, becomes the iframe's src.
                url = (String) obj.getValue();
                Tag iframe = 
                    _transform.getTagsFactory().newTag("iframe");
                iframe.setAttribute("src", url);
                iframe.setCssClass("htmlContIframe");
                iframe.render(output);
            }
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderContent");
		}
	}

	private String getAttribute(RWUnit unit, String category, String att, String defVal)
	{
		String retValue = "";
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getAttribute", new Object[]
			{ unit, category, att, defVal });
		}
		// Looks the attribute up in the unit definition's format under the given category, with
		// defVal handed to getValue as the fallback.
		retValue = unit.getDefinition().getFormat().getValue(category, att, defVal);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getAttribute", retValue);
		}
		return retValue;
	}

	private void renderRegisterBone(RWObject obj, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderRegisterBone", new Object[]
			{ obj, output });
		}
		// Registration script is emitted only in DHTML mode; this early return also skips the exit
		// log entry.
		if (!_transform.isDhtml())
		{
			return;
		}
		ClientSideHelper csHelper = getClientSideHelper();
		csHelper.generateRegisterBoneJS(output, getBoneId(obj));
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderRegisterBone");
		}
	}

	private String getScriptClass()
	{
		return "mstrHTMLContainerImpl";
	}

	private ClientSideHelper getClientSideHelper()
	{
		if (_clientSideHelper == null)
		{
			_clientSideHelper = new ClientSideHelper(
					_transform.getAppContext());
		}
		return _clientSideHelper;
	}

	private String getBoneId(RWObject obj)
	{
		// A definition ID of W12, for example, gives W12_Ctr, the id shared by the div and its
		// registration script.
		return obj.getDefinition().getID() + "_Ctr";
	}

	private Tag getBoneDiv(RWObject obj)
	{
		Tag divTag = _transform.getTagsFactory().newDivTag();
		divTag.setId(getBoneId(obj));
		// getScriptClass returns a fixed non-empty name, so every div gets the scriptclass
		// attribute.
		if (StringUtils.isNotEmpty(getScriptClass()))
		{
			divTag.setAttribute("scriptclass", getScriptClass());
		}
		divTag.setStyle("width:100%;height:100%;overflow:hidden;");
		return divTag;
	}
}
