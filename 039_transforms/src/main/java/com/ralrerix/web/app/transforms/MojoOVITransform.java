package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * A RWD transform that adds a VI block to the RW instance block. The style used to render the RW bean
 * for that block is named by the formal parameter <code>rwAnalysisSWFStyle</code>.
 *
 */
public class MojoOVITransform extends MojoRWDTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoOVITransform";
	static final String BLP_VI = "vi";
	protected FormalParameter rwAnalysisSWFStyle = addFormalParameter("rwAnalysisSWFStyle",
			1,
			"",
			"This is the name of the IVE style to use when rendering the rw bean.");
	public MojoOVITransform() {
		setAnnotation(rwAnalysisSWFStyle, FormalParameterAnnotation.USABLE);
	}

	/**
	 * <p>This method does the real work. It prepares the markup output and adds the RW instance block,
	 * which carries the VI block created thru the call to <code>createVIBlock()</code>.
	 * 	If any exception happens, the exception is converted to a block and added on to the markup.</p>
	 */
	public void transformForRequestSuccessful(MarkupOutput output) {
		try {
			// Output must be prepared before any block is added to it.
			prepareMarkupOutput(output);
			output.addBlock(createRWInstanceBlock(output));
		}
		catch(Exception e) {
			output.addBlock(createErrorBlock(e, output));
                }
	}
	
	
	/**
	 * <p>This method creates the viewer intiializer block. It achieves this thru the following steps:<p>
	 * <ul>
	 * <li>It first applies the style named by <code>rwAnalysisSWFStyle</code> to the RW bean, with <code>isOVI</code> set,
	 * to get the viewer initializer snippet. </li>
	 * <li>Then, the js and html parts of the snippet are extracted.</li>
	 * <li>Then the two parts are added as properties on the block.</li>
	 * </ul>
	 */
	private Block createVIBlock() throws Exception {
	    RWBean rwBean = getRWBean();
		// The style is added to the RW bean itself, and its key is used below to run that
		// transform on the same bean.
		TransformInstance transformInstance = BeanHelper.addStyle(rwBean, getStringValue(rwAnalysisSWFStyle));
		// Set before transforming so the style renders the viewer initializer output rather than
		// its normal markup.
		transformInstance.setFormalParameter("isOVI", Boolean.TRUE.toString());
		StringBuilder html = new StringBuilder();
		StringBuilder js = new StringBuilder();
		// The rendered markup is split so script content goes to js and the rest to html; both
		// builders start empty.
		ScriptTagExtractor.extractHtml(rwBean.transform(transformInstance.getKey()).getCopyAsString(),
				html, js);
		Block block = BlockFactory.getInstance().newBlock();
		block.getOrCreateProperty("htmlText", "String").setValue(html);
		block.getOrCreateProperty("jsText", "String").setValue(js);
		return block;
	}
	/**
	 * <p>Adds a viewer initialization block as the child of the RW instance block.</p>
	 */
	protected Block createRWInstanceBlock(MarkupOutput output) throws Exception {
		// The VI block is built only after the base instance block succeeds; any failure in either
		// propagates to the caller, which turns it into an error block.
		Block block = super.createRWInstanceBlock();
		Block viBlock = createVIBlock();
		// The VI block is nested under the "vi" property so clients read it from the RW instance
		// block.
		block.getOrCreateProperty(BLP_VI, "Block").setValue(viBlock);
		return block;
	}
}
