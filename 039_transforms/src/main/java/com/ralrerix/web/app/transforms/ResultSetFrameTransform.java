/*
 * Renders a ResultSetFrameBean by choosing output from the request state. On success it appends
 * the wrapped result set bean's own transform output. While the request is processing it appends
 * the generated output of each child component. While waiting for user input it appends the
 * prompts container's transform output. initializeTransform must run first, because it stores the
 * cast bean that every render method reads.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.ResultSetFrameBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.transform.TransformDoesNotExistException;

public class ResultSetFrameTransform extends AbstractAppTransform
{
	/**
	 * Assigned only in initializeTransform; the render methods dereference it without a null
	 * check.
	 */
	private ResultSetFrameBean _resultSetFrameBean;
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ResultSetFrameTransform";

	/**
     * Initializes this transform (retrieves ResultSetFrameBean).
     * 
     * @param o
     *            Transformable
     */
	public void initializeTransform(Transformable o)
	{
		super.initializeTransform(o);
		_resultSetFrameBean = (ResultSetFrameBean) o;
	}

	public void transformForRequestSuccessful(MarkupOutput output)
	{
		ResultSetBean resultSetBean = _resultSetFrameBean.getResultSetBean();
		try
		{
			// If the result set bean has no transform, displayError writes the error into the same
			// output instead of throwing.
			output.append(resultSetBean.transform());
		}
		catch (TransformDoesNotExistException ex)
		{
			displayError(output, CLASS_NAME, "transformForRequestSuccessful", ex);
		}
		
	}


	public void transformForRequestProcessing(MarkupOutput output)
	{
			// Delegates to the protected generateSimpleMode, so a subclass can replace the
			// processing layout.
			generateSimpleMode(output);
	}

	protected void generateSimpleMode(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateSimpleMode", new Object[] { output });
		}
		for (int index = 0; index < _resultSetFrameBean.getChildCount(); index++)
		{
			WebComponent child = _resultSetFrameBean.getChild(index);
			
			// Children whose XML status is 3 contribute nothing; the others are appended in child
			// index order.
			if (child.getXMLStatus() != 3)
			{
				MarkupOutput retOut = child.generateOutput();
				output.append(retOut);
			}
		}
		
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateSimpleMode");
		}
	}

	public void transformForRequestWaitingForUserInput(MarkupOutput output)
	{
		PromptsContainerBean promptsContainerBean = _resultSetFrameBean.getPromptsContainerBean();
		try
		{
			// A missing prompts transform leaves the output unchanged.
			output.append(promptsContainerBean.transform());
		}
		catch (TransformDoesNotExistException ex)
		{
		}
	}

	public String getDescription()
	{
		return "Frame used to display a ResultSetBean with prompts.";
	}
	/**
	 * Identifies this transform as being implemented to work with ResultSetFrameBeans.
	 */
	public Class getSupportedBeanType()
	{
		return ResultSetFrameBean.class;
	}
}
