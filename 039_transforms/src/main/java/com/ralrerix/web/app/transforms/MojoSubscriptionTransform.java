package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;

/**
 * Writes a subscription as a WebObjectInfo block that carries only its ID.
 */
public class MojoSubscriptionTransform extends AbstractMojoTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoSubscriptionTransform";
	private SubscriptionBean _subBean = null;
	
	/**
	 * Initialize this Transform and keep the bean
	 * as a subscription bean.
	 */
	public void initializeTransform( Transformable bean ) {
		super.initializeTransform( bean );
		// The bean passed in must be a SubscriptionBean, or this cast throws ClassCastException.
		_subBean = (SubscriptionBean)_bean;
	}
	
	/**
	 * Adds the subscription block to the output.
	 */
	public void transformForRequestSuccessful( MarkupOutput mo )
	{
		// On failure the warning is logged and no block is added, so the output stays empty.
		try {
			Block block = createSubscriptionBlock();
			mo.addBlock( block );
		} catch (Exception e) {
			Log.logger.logp( Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "EXCEPTION", e );
		}
	}

	/**
	 * Create the Subscription block
	 */
	protected Block createSubscriptionBlock() throws Exception {
		Block block = BlockFactory.getInstance().newBlock(  "WebObjectInfo" );
		
		// The WebObjectInfo definition must already declare "did", because getProperty does not
		// create it the way setOrCreateProperty does.
		block.getProperty( "did" ).setValue( _subBean.getSubscription().getID() );
		
		return block;
	}
	
	/**
	 * Returns the description for this class
	 */
	public String getDescription() {
		return "A Transform used with the Mojo project to output Subscription into a block.";
	}
}
