/*
 * Outputs the objects in a report instance's working set as an XML block tree. transform stores
 * the bean, sets a block context with XML content, and then calls render. render reads the working
 * set folder and adds one ObjectInfo block per object to an items list under a main block. The
 * bean must be stored before prepareMarkupOutput runs, because getAppContext reads it.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.transform.AbstractTransform;

public class ReportWorkingSetObjectsTransform extends AbstractTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportWorkingSetObjectsTransform";
	/**
	 * Set on every transform call and read by the other methods, so an instance holds only the
	 * last bean passed in.
	 */
	ResultSetBean _bean;

	@Override
	public void transform(Transformable bean, MarkupOutput output) {
		_bean = (ResultSetBean) bean;
		prepareMarkupOutput(output);
		render(output);
	}

	protected void render(MarkupOutput output) {
		// The bean must also be a ReportBean; otherwise the cast fails inside the try and is only
		// logged.
		ReportBean reportBean = (ReportBean) _bean;
		Block mainBlock;
		try {
			WebFolder rsWorkingSetObjects = reportBean.getReportInstance()
					.getWorkingSet().getWorkingSetObjects();
			BlockFactory _factory = BlockFactory.getInstance();
			mainBlock = _factory.newBlock();
			BlockList blockList = _factory.newBlockList();
			// The list is attached before it is filled, so the items added below end up under the
			// main block.
			mainBlock.setOrCreateProperty("items", "List", blockList);
			for (int i = 0; i < rsWorkingSetObjects.size(); i++) {
				WebObjectInfo nodo = rsWorkingSetObjects.get(i);
				blockList.add(createNodeObj(nodo));
			}
			// Added last, so an exception anywhere earlier leaves the output without a block. The
			// exception is logged at SEVERE and not rethrown.
			output.addBlock(mainBlock);
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE,
					ReportWorkingSetObjectsTransform.CLASS_NAME, "render",
					"EXCEPTION", e);
		}

	}

	/**
	 * Sets an XML block context on the output.
	 */
	private void prepareMarkupOutput(MarkupOutput out) {
		AppContext appContext = getAppContext();

		BlockContext context = new BlockContext(appContext);
		context.setUnconditionalContentType("XML");

		out.setBlockContext(context);

	}

	/**
	 * Returns the AppContext of the bean, or null if there is none.
	 * 
	 * @return
	 */
	protected AppContext getAppContext() {
		AppContext appContext = null;

		// Returns null when no bean has been stored yet or its context is not an AppContext.
		if (this._bean != null) {
			BeanContext beanContext = this._bean.getBeanContext();

			if (beanContext != null && beanContext instanceof AppContext) {
				appContext = (AppContext) beanContext;
			}
		}

		return appContext;
	}

	public String getDescription() {
		return "Returns a XML with the report working set objects.";
	}

	public Class getSupportedBeanType() {
		return ResultSetBean.class;
	}

	/**
	 * Copies display name, ID, description, type and subtype into the n, did, desc, tp and stp
	 * properties. On an exception the block is returned with only the properties set so far, or
	 * null if newBlock itself failed. render adds the result to the list either way.
	 */
	private Block createNodeObj(WebObjectInfo objetoNodo) {
		Block mainNodeBlock = null;
		try {
			mainNodeBlock = BlockFactory.getInstance().newBlock("ObjectInfo");
			mainNodeBlock.getProperty("n").setValue(
					objetoNodo.getDisplayName());
			mainNodeBlock.getProperty("did").setValue(objetoNodo.getID());
			mainNodeBlock.getProperty("desc").setValue(
					objetoNodo.getDescription());
			mainNodeBlock.getProperty("tp").setValue(objetoNodo.getType());
			mainNodeBlock.getProperty("stp").setValue(objetoNodo.getSubType());
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE,
					ReportWorkingSetObjectsTransform.CLASS_NAME, "createNodeObj",
					"EXCEPTION", e);
		}
		return mainNodeBlock;

	}

}
