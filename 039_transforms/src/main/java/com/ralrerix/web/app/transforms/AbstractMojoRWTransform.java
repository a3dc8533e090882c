/*
 * Builds the error block for a report or document transform, starting from the shared block made
 * by AbstractMojoTransform. When no exception is passed, the title, message and code come from the
 * bean's error. The message may then be replaced by an ErrorInfo entry from the page manager. If
 * the message contains one specific error code, createUnpublishCubesInfo adds one block per data
 * set, and the parent and system folder IDs are added too. A detail block holding the bean's
 * encoded object ID is always attempted last. Failures in the cube and detail steps are logged as
 * warnings, and the block is still returned.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.RWDataSetInfo;
import com.ralrerix.web.objects.WebDocumentDefinition;
import com.ralrerix.web.objects.WebReportDefinitionImpl;

import java.util.List;

public abstract class AbstractMojoRWTransform extends AbstractRWTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractRWTransform";

	/**
	 * Title and message are set here only when e is null; with an exception, that content stays as
	 * AbstractMojoTransform.createErrorBlock left it, and only the code and detail are added.
	 */
	public Block createErrorBlock(Exception e, MarkupOutput output)
	{
		Block errorBlock = AbstractMojoTransform.createErrorBlock(e, output);
		
		WebBeanError error = getWebBeanErrorInfo();
		String title = getDescriptor(1167);
		String message = "";
		// Stays 0 when the bean reports no error.
		int code = 0;
		boolean cubesMissing = false;

		if (error != null)
		{
			code = error.getErrorCode();
		}

		if (e == null)
		{
			if (error != null)
			{
				title = getErrorTitle(code);
				message = getErrorMessage(code, error.getErrorMessage());
				
				String errorMessage = getErrorMessage(error);
				
				// display more helpful information in the error message if available
				if (StringUtils.isNotEmpty(errorMessage))
				{
					// if we already have a message
					if (StringUtils.isNotEmpty(message))
					{
						// and the display error messages are not equal
						if (StringUtils.isNotEqual(message, errorMessage))
						{
							//put them in separate lines
							message = message + '\n' + errorMessage;
						}
					}
					else
					{
						message = errorMessage;
					}
				}

				// Used only for the ErrorInfo lookup; the block's code property still gets the
				// original code.
				int errorCode = code;
				// Matches the decimal text anywhere in the combined message, including a line
				// appended from getErrorMessage(error).
				if (message.contains(String.valueOf(-2147072488)))
				{
					cubesMissing = true;
					errorCode = -2147072488;
				}
				
				// A registered entry replaces the message and title only with non-empty values, so
				// an entry that has just a title keeps the computed message.
				ErrorInfo errorInfo = getAppContext().getPageManager().getErrorInfoList().getErrorInfo(errorCode);
				if (errorInfo != null)
				{
					Messages messages = getAppContext().getMessages();
					String infoMessage = errorInfo.getMessage(messages);
					if (StringUtils.isNotEmpty(infoMessage))
					{
						message = infoMessage;
					}
					String infoTitle = errorInfo.getTitle(messages);
					if (StringUtils.isNotEmpty(infoTitle))
					{
						title = infoTitle;
					}
				}
			}
			else
			{
				// Fallback used when there is neither an exception nor a bean error.
				message = getDescriptor(640) + " " + getDescriptor(641) + '\n';
			}

			errorBlock.getProperty(BLP_ERROR_TITLE).setValue(title);
			// Only the message is HTML-encoded; the title is set as is.
			errorBlock.getProperty(BLP_ERROR_MESSAGE).setValue(HTMLHelper.encode(message));
		}

		// set it only if we have not received an exception from the caller
		if (e == null && error != null)
		{
			errorBlock.getProperty(BLP_ERROR_CODE).setValue(code);

			// If the error is due to missing cubes there is more information
			// we need to return.
			if (cubesMissing)
			{
				try
				{
					// May return null, or a partly filled block if a later data set fails; a
					// non-null partial block is still attached.
					Block cubesInfo = createUnpublishCubesInfo();
					if (cubesInfo != null)
					{
						errorBlock.setOrCreateProperty(BLP_ERRORCUBEINFO,
								"Block", cubesInfo);

						// If this lookup throws, the cube info property is already set, and the
						// exception is logged below.
						errorBlock.setOrCreateProperty(BLP_ERRORPFID, "String",
								getRWBean().getObjectInfo().getParent().getID());

						errorBlock.setOrCreateProperty(
								BLP_ERRORSYSFOLDERID,
								"String",
								getRWBean().getParentFolderBean(
										getRWBean().getPath() + "_fb")
										.getSysFolder());
					}
				}
				catch (Exception ex)
				{
					Log.logger.logp(Level.WARNING, CLASS_NAME,
							"createErrorBlock", "Unable to get cubes info", ex);
				}
			}
		}

		//if the exception is a checked exception, return the MSTR error code
		if (e != null && e instanceof MSTRCheckedException)
		{
			MSTRCheckedException node = (MSTRCheckedException) e;
			// Overrides any code that the base block already holds.
			errorBlock.getProperty(BLP_ERROR_CODE).setValue(node.getErrorCode());
		}

		try
		{
			Block detail = BlockFactory.getInstance().newBlock();
			// Runs on every path; if the object ID cannot be read, the block goes out without a
			// detail entry.
			detail.setOrCreateProperty(BLP_ERRORDETAIL_DSSID, "String",
					HTMLHelper.encode(getRWBean().getObjectID()));
			errorBlock.getProperty(BLP_ERROR_DETAIL).setValue(detail);
		}
		catch (WebBeanException ex)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "createErrorBlock",
					"Unable to retrieve DSS ID of RWBean", ex);
		}

		return errorBlock;
	}

	/**
	 * Gets the info of the unpublished cube that are required in the error
	 * message block.
	 * 
	 * @return the Block with the required info.
	 */
	private Block createUnpublishCubesInfo()
	{
		Block b = null;
		try
		{
			// A ClassCastException here is caught below and leaves b null.
			List dataSets = ((WebDocumentDefinition)getRWBean().getObjectInfo()).getDataSetsInfo();
			b = BlockFactory.getInstance().newBlock();

			for (int i = 0; i < dataSets.size(); ++i)
			{
				WebReportDefinitionImpl def = (WebReportDefinitionImpl) ((RWDataSetInfo) dataSets
						.get(i)).getSourceObject();
				def.populateUserCubeInfo();

				Block cubeInfo = BlockFactory.getInstance().newBlock(
						"WebObjectInfo");
				String cubeID = ((RWDataSetInfo) dataSets.get(i)).getCubeID();
				// Falls back to the source definition's own ID when the data set carries no cube
				// ID.
				if (StringUtils.isEmpty(cubeID))
				{
					cubeID = def.getID();
				}
				cubeInfo.put(BLP_ERRORCUBEID, cubeID);
				cubeInfo.put(BLP_ERRORCUBENAME, def.getName());
				cubeInfo.put(BLP_ERRORCUBEST, def.getSubType());
				// Keyed by the definition ID, so two data sets with the same source keep only the
				// later entry.
				b.setOrCreateProperty(def.getID(), "Block", cubeInfo);
			}
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"createUnpublishCubesInfo", "Unable to get cubes info", e);
		}
		return b;
	}

	
	static final String BLP_ERROR = "mstrerr";
	static final String BLP_ERROR_DETAIL = "detail";
	static final String BLP_ERROR_MESSAGE = "message";
	static final String BLP_ERROR_TITLE = "title";
	static final String BLP_ERROR_CODE  = "code";
	static final String BLP_ERRORDETAIL_DSSID = "dssid";
	
	static final String BLP_ERRORCUBEINFO = "cubeinfo";
	/**
	 * The next three keys are written inside each per-cube block; the others name properties of
	 * the error block itself.
	 */
	static final String BLP_ERRORCUBENAME = "n";
	static final String BLP_ERRORCUBEID = "did";
	static final String BLP_ERRORCUBEST = "st";
	static final String BLP_ERRORSYSFOLDERID = "sysfolderid";
	static final String BLP_ERRORPFID = "pfid";
}
