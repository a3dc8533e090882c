/*
 * Collects task responses in insertion order and converts them into one Block tree. The top
 * block's list holds one block per response. Each of those blocks carries the server id, status
 * code, error code and message, the HTTP connection error, and a list of blocks built by each
 * content's own asBlock.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

public class IPATaskResponse {
	public static final String // top level
			BLK_TASK_RESPONSES = "IPATaskResponses", PRO_TASK_RESPONSES_LIST = "responses", PRO_TASK_HTTPURLCONN_ERROR = "HttpURLConnError",
			BLK_TASK_RESPONSE = "IPATaskResponse", PRO_TASK_RESPONSE_WEBSERVER_ID = "serverId", PRO_TASK_RESPONSE_TASK_STATUS_CODE = "taskStatusCode",
			PRO_TASK_RESPONSE_TASK_ERROR_CODE = "taskErrorCode", PRO_TASK_RESPONSE_TASK_ERROR_MSG = "taskErrorMsg", PRO_TASK_RESPONSE_CONTENTS = "contents";
	// top level containing all responses
	List<WebTaskResponse> mResponses = new ArrayList<WebTaskResponse>();

	public void add(final WebTaskResponse response) {
		mResponses.add(response);
	}

	/**
	 * List.remove drops only the first element equal to the argument, and does nothing if none
	 * matches.
	 */
	public void remove(final WebTaskResponse response) {
		mResponses.remove(response);
	}

	/**
	 * With no responses the result still holds an empty responses list. Each response block is
	 * added to that list only after all its properties are set.
	 */
	public Block asBlock() throws Exception {
		Block responses = BlockFactory.getInstance().newBlock(BLK_TASK_RESPONSES);
		BlockList respList = BlockFactory.getInstance().newBlockList();
		responses.getProperty(PRO_TASK_RESPONSES_LIST).setValue(respList);

		for (final WebTaskResponse response : mResponses) {
			Block blk = BlockFactory.getInstance().newBlock(BLK_TASK_RESPONSE);
			blk.getProperty(PRO_TASK_RESPONSE_WEBSERVER_ID).setValue(response.getWebServerId());
			blk.getProperty(PRO_TASK_RESPONSE_TASK_STATUS_CODE).setValue(response.getStatusCode());
			blk.getProperty(PRO_TASK_RESPONSE_TASK_ERROR_CODE).setValue(response.getErrorCode());
			blk.getProperty(PRO_TASK_RESPONSE_TASK_ERROR_MSG).setValue(response.getErrorMsg());

			// contents
			BlockList contentsBlkList = BlockFactory.getInstance().newBlockList();
			blk.getProperty(PRO_TASK_RESPONSE_CONTENTS).setValue(contentsBlkList);
			for (final WebTaskResponseContentBase content : response.getContents()) {
				Block cblk = content.asBlock();
				contentsBlkList.add(cblk);
			}

			blk.getProperty(PRO_TASK_HTTPURLCONN_ERROR).setValue(response.getHttpConnError());
			respList.add(blk);
		}
		return responses;
	}
}
