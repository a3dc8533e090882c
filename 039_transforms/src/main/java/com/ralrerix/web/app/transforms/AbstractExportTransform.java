package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.webapi.StreamingContext;

import java.io.InputStream;

/**
 * The AbstractExportTransform contains the code that is common between transforms intended 
 * to produce export output.
 */
public abstract class AbstractExportTransform extends AbstractAppTransform
{
	/**
	 * This method retrieves a reference to the ExportBeanHelper.
	 * @return the ExportBeanHelper used to set up the export headers
	 */
	protected abstract ExportBeanHelper getExportBeanHelper();
	
	/**
	 * These bytes are the UTF-16 little-endian byte order mark, which is written before data whose
	 * export encoding is UnicodeLittle.
	 */
	protected static final byte[] BYTE_ORDER_MARK = new byte[]{(byte) 0xFF, (byte) 0xFE};

	/******************************************************************
	 * Protected Methods
	 *****************************************************************/
	
	protected String setupExportHeaders(MarkupOutput output)
	{
		return getExportBeanHelper().setupExportHeaders(getAppContext(), output);
	}

	/**
	 * Adds the byte order mark if needed, then writes the data.
	 * 
	 * @param output the markup output stream
	 * @param data the byte array to write to the output
	 */
	protected void appendBinaryExportData(MarkupOutput output, byte[] data)
	{
		// The headers must be set up first, because their call returns the encoding that decides
		// whether the byte order mark is written.
		String encoding = setupExportHeaders(output);
		if ("UnicodeLittle".equals(encoding))
		{
			output.append(BYTE_ORDER_MARK);
		}
		output.append(data);
	}

	protected class IServerPlaintextExportStreamingContext extends StreamingContext {

		MarkupOutput _output;

		boolean initialized = false;

		IServerPlaintextExportStreamingContext(MarkupOutput output) {
			super(getAppContext().getContainerServices());
			_output = output;
		}

		public void consume(int contentDirective, InputStream inputStream)
						throws Exception {

			// Headers and the byte order mark are written once, on the first chunk only. The flag
			// stops them from being repeated on later chunks.
			if (!initialized){
				String encoding = setupExportHeaders(_output);
				if ("UnicodeLittle".equals(encoding))
				{
					// In streaming mode the byte order mark goes straight to the container output
					// stream, not to the markup output, so it comes before the streamed data.
					getAppContext().getContainerServices().getOutputStream().write(BYTE_ORDER_MARK);
				}
				initialized = true;
			}

				super.consume(contentDirective, inputStream);
		}

	}
}
