package com.ralrerix.web.tags;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.BlockContext;

/**
 * The WebBlockContextTagImpl is the implementation of the WebBlockContextTag.
 * WebBlockContextTagImpl uses the LayoutContext to retrieve the block context, and
 * then modifies the state of the block context.
 */
public class WebBlockContextTagImpl extends TagImpl {

	/** The name of the rendererFQCN attribute */
	private static final String ATTR_NAME_RENDERER_FQCN = "rendererFQCN";

	/** The name of the Mode attribute */
	private static final String ATTR_NAME_MODE = "mode";

	/** The name of the useContentType attribute */
	private static final String ATTR_NAME_USE_CONTENT_TYPE = "useContentType";

	/** The name of the defaultContentType attribute */
	private static final String ATTR_NAME_DEFAULT_CONTENT_TYPE = "defaultContentType";

	/** The name of the encoders attribute */
	private static final String ATTR_NAME_ENCODERS = "encoders";

	private static final long serialVersionUID = -430871760190970893L;

	public WebBlockContextTagImpl() {
		super();
		// The tag is marked closed-required yet renders no markup of its own; it only changes the
		// block context.
		setIsClosedRequired(true);
	}

	/**
	 * Renders nothing.
	 */
	public void renderOpenTag(MarkupOutput output, LayoutContext context)
			throws MalformedMethodException {
		return;
	}

	/**
	 * @see com.ralrerix.web.tags.Tag#doStartTag(com.ralrerix.web.tags.LayoutContext)
	 */
	public void doStartTag(LayoutContext context) {
		// A null context makes the tag a no-op rather than an error.
		if (context == null)
			return;

		BlockContext blockContext = context.getBlockContext();

		// Let's get all of the params

		// The renderFQCN must either be the package or fully qualified class
		// of a renderer. It should implement BlockRenderer.
		String rendererFQCN = (String) getAttribute(ATTR_NAME_RENDERER_FQCN);

		// Even if getContentType returns a string\media type, we want this to
		// always be a
		// content type since this will be checked against the content-type of
		// the encoder.
		String useContentType = (String) getAttribute(ATTR_NAME_USE_CONTENT_TYPE);
		String defaultContentType = (String) getAttribute(ATTR_NAME_DEFAULT_CONTENT_TYPE);

		// This must be a valid mode for the renderer we choose.
		String mode = (String) getAttribute(ATTR_NAME_MODE);

		// This is the ENCODER chain. Note the names given in here correspond
		// to the names
		// in the mstribf.xml for each encoder. The first one should be the
		// last encoder
		// executed and the last one should be the first encoder executed
		// (before rendering).
		String encoders = (String) getAttribute(ATTR_NAME_ENCODERS);

		// OK set those as necessary in this context.
		if (rendererFQCN != null) {
			// The renderer class is registered with ReflectionHelper before being handed to the
			// block context, so it can later be loaded by name.
			ReflectionHelper.addAllowedClassName(rendererFQCN);
			blockContext.setRendererFQCN(rendererFQCN);
		}
		// Each attribute is applied only when present, so an absent one keeps the block context's
		// current setting.
		if (useContentType != null) {
			blockContext.setUnconditionalContentType(useContentType);
		}
		if (defaultContentType != null) {
			blockContext.setDefaultContentType(defaultContentType);
		}
		if (mode != null) {
			blockContext.setMode(mode);
		}
		if (encoders != null) {
			blockContext.setEncoderChain(encoders);
		}

		return;
	}

	/**
	 * Renders nothing.
	 */
	public void renderCloseTag(MarkupOutput output, LayoutContext context) {
		return;
	}

}
