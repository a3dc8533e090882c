/*
 * Builds a response block for a dossier that holds two lists: its table of contents, and its open
 * prompts. The task does no work while handling events or collecting data; serializeResult does
 * everything. It reads three request parameters and fetches the TOC JSON from the document server,
 * which getDossierToc converts into chapter and page blocks. It then compares the prompts of a new
 * dossier instance with those of the existing report instance in getDossierPrompts. Any failure is
 * logged with its full stack trace and rethrown as a TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class GetDossierTOCAndPromptsTask extends BeanTask{

	private final String CLASS_NAME = "GetDossierTOCAndPromptsTask";

    /**
     * Each parameter name below is paired with a metadata field that registerParameterMetadata
     * fills when a parameter of that name is registered.
     */
    private static final String PARAM_messageId = "messageId";
    
    private TaskParameterMetadata messageIdParam;

    private static final String PARAM_dossierId = "dossierId";
    
    private TaskParameterMetadata dossierIdParam;

    private static final String PARAM_objectTp = "objectType";
    
    private TaskParameterMetadata objectTpParam;
    
    /**
     * Short keys used in the result block: "toc" and "prms" at the root, the rest on chapter, page
     * and prompt entries.
     */
    private static final String ROOT_ATTRIBUTE_TOC = "toc";

    private static final String ROOT_ATTRIBUTE_PROMPTS = "prms";
    
    private static final String TOC_ATTRIBUTE_PAGES = "pages";
    
    private static final String TOC_ATTRIBUTE_CHAPTER_ID = "cid";

    private static final String TOC_ATTRIBUTE_CHAPTER_NAME = "cnm";
    
    private static final String TOC_ATTRIBUTE_PAGE_ID = "pid";
    
    private static final String TOC_ATTRIBUTE_PAGE_NAME = "pnm";
    
    private static final String PROMPT_ATTRIBUTE_ID = "id";

    private static final String PROMPT_ATTRIBUTE_NAME = "nm";

    private static final String PROMPT_ATTRIBUTE_TYPE = "pt";
    
    private static final String PROMPT_ATTRIBUTE_DEFAULT_ANSWER_MODE = "am";
    
    private static final String PROMPT_ATTRIBUTE_HAS_SOURCE_PROMPT = "hsp";
    
    private static final String PROMPT_ATTRIBUTE_ORIGINAL_ID = "orid";

    private static final String PROMPT_ATTRIBUTE_ORIGINAL_TYPE = "ortp";

	/**
	 * Keeps a reference to each of the three known parameters so serializeResult can read their
	 * values. If one is never registered, its field stays null and serializeResult fails; that
	 * failure is caught, logged and wrapped as a TaskException.
	 */
	protected void registerParameterMetadata( TaskParameterMetadata parameter )
    {
		super.registerParameterMetadata(parameter);
       
        if(parameter.getName().equals(PARAM_messageId))
        {
            messageIdParam = parameter;
        }

        if(parameter.getName().equals(PARAM_dossierId))
        {
            dossierIdParam = parameter;
        }

        if(parameter.getName().equals(PARAM_objectTp))
        {
            objectTpParam = parameter;
        }   
    }
	
	/**
	 * Left empty because this task builds its whole result in serializeResult.
	 */
	@Override
	protected void handleEvent( BeanTaskRequestContext context ) throws TaskException
    {
    }
	
	@Override
	protected void collectData( BeanTaskRequestContext context ) throws TaskException
    {	    	
    }
	
    /**
     * The TOC is added to the root block first and the prompts second; both are written into the
     * same root block, which then becomes the primary output content.
     */
    @Override
    protected void serializeResult(BeanTaskRequestContext context, TaskOutput output) throws TaskException {
    	try{ 
    		RequestKeys requestKey = context.getRequestKeys();

        	// The message id names the existing report instance, the dossier id names the dossier
        	// whose TOC and new-instance prompts are built, and the object type is passed on to
        	// the TOC request.
        	String messageID = messageIdParam.getValue(requestKey);
    		String dossierID = dossierIdParam.getValue(requestKey);
    		String objectTp = objectTpParam.getValue(requestKey);

    		RWBean rwBean = (RWBean) context.getWebBean();
    		
			WebObjectsFactory factory = rwBean.getSessionInfo().getFactory();
			
			RWSource rwSource = factory.getRWSource();
			IDSSXMLDocumentServer ds =  DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
			
			// The status wrapper is an out-parameter of the document server call; its value is not
			// read here.
			IntWrapper status = new IntWrapper();
			String tocJson = ds.GetDossierTocResults(factory.getIServerSession().getSessionID(), messageID, dossierID, objectTp, 1, status);

			Block rootBlock = BlockFactory.getInstance().newBlock();

			getDossierToc(tocJson, rootBlock);

	        WebPrompts prompts = null;
			RWInstance webRWInstance = rwBean.getRWInstance();

			// When the bean has no instance, one is looked up from the message id, so the source
			// prompts still come from the instance that message refers to.
			if(webRWInstance == null) {
				webRWInstance = rwSource.getInstanceFromMessageID(messageID, rwSource.getRWSettings( 2 ) );
			} 

			// The existing instance's prompts must be read here, because the next line reuses the
			// same variable for a new dossier instance.
			prompts = webRWInstance.getPrompts();
			webRWInstance = rwSource.getNewInstance(dossierID, 2);
			// The new instance is made synchronous before its prompts are read.
			webRWInstance.setAsync(false);
			WebPrompts newInstancePrompts = webRWInstance.getPrompts();
	        
	        getDossierPrompts(prompts, newInstancePrompts, rootBlock);

	        context.setRootBlock(rootBlock, output.getPrimaryContent(true));
    	} catch (Exception ex) {
    		// The log entry names processRequest as its method.
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
            throw new TaskException(ex);
    	}
    }

    /**
     * Renders the exception's whole stack trace into a string so that it can go into one log
     * message.
     */
    private String getStackTrace(Exception ex) {
  	    final Writer result = new StringWriter();
  	    final PrintWriter printWriter = new PrintWriter(result);
  	    ex.printStackTrace(printWriter);
  	    return result.toString();
	}

    /**
     * The JSON must have the shape DossierContent.chapters[].chapter{k, n, pages[].page{k, n}}.
     * For example, one chapter with two pages becomes a "toc" list holding one block (cid, cnm)
     * whose "pages" list holds two blocks (pid, pnm). A missing member leads to a call on null,
     * which the catch turns into a TaskException.
     */
    private void getDossierToc(String tocJson, Block rootBlock) throws TaskException {
    	try {
    		BlockList tocList = BlockFactory.getInstance().newBlockList();
        	JsonObject jsonRoot = new JsonParser().parse(tocJson).getAsJsonObject();
        	JsonArray jsonChapters = jsonRoot.getAsJsonObject("DossierContent").getAsJsonArray("chapters");
        	
        	for(int i = 0; i < jsonChapters.size(); i++) {
        		JsonObject jsonChapter = jsonChapters.get(i).getAsJsonObject().getAsJsonObject("chapter");
        		Block chapter = BlockFactory.getInstance().newBlock();
        		chapter.setOrCreateProperty(TOC_ATTRIBUTE_CHAPTER_ID, "String", jsonChapter.get("k").getAsString());
        		chapter.setOrCreateProperty(TOC_ATTRIBUTE_CHAPTER_NAME, "String", jsonChapter.get("n").getAsString());
        		BlockList pagesList = BlockFactory.getInstance().newBlockList();
        		// The pages list is attached before it is filled; blocks added to it afterwards
        		// still end up under this chapter.
        		chapter.setOrCreateProperty(TOC_ATTRIBUTE_PAGES, "List", pagesList);
        		JsonArray jsonPages = jsonChapter.getAsJsonArray("pages");
        		for(int j = 0; j < jsonPages.size(); j++) {
        			JsonObject jsonPage = jsonPages.get(j).getAsJsonObject().getAsJsonObject("page");
        			Block page = BlockFactory.getInstance().newBlock();
        			page.setOrCreateProperty(TOC_ATTRIBUTE_PAGE_ID, "String", jsonPage.get("k").getAsString());
        			page.setOrCreateProperty(TOC_ATTRIBUTE_PAGE_NAME, "String", jsonPage.get("n").getAsString());
        			pagesList.add(page);
        		}
        		tocList.add(chapter);
        	}
    		
    		// The "toc" property is set only after every chapter has parsed. If parsing fails, the
    		// root block gets no TOC.
    		rootBlock.setOrCreateProperty(ROOT_ATTRIBUTE_TOC, "List", tocList);
    	} catch(Exception ex) {
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
            throw new TaskException(ex);
    	}
    }
    
    /**
     * A linear scan: a prompt matches only when both the ID and the prompt type are equal. An
     * empty list, or the same ID with a different type, gives false.
     */
    private boolean hasMatchedPrompts(WebPrompts webPrompts, WebPrompt prompt) {
        for (int i = 0; i < webPrompts.size(); ++i) {
        	WebPrompt webPrompt = webPrompts.get(i);
            if (webPrompt.getID().equals(prompt.getID()) && webPrompt.getPromptType() == prompt.getPromptType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one block per prompt of the new instance. Each block records whether the existing
     * instance has the same prompt ("hsp") and a default answer mode ("am"), which is 1 when it
     * does and 2 when it does not. For example, new prompt X of type 2 with old prompt X of type 2
     * gives hsp=true and am=1; if the old X has type 3, it gives hsp=false and am=2.
     */
    private void getDossierPrompts(WebPrompts prompts, WebPrompts newInstancePrompts, Block rootBlock) throws TaskException {
    	try { 
    		BlockList promptsResult = BlockFactory.getInstance().newBlockList();

    		for(int i = 0; i < newInstancePrompts.size(); i++) {
        		WebPrompt prompt = newInstancePrompts.get(i);

        		// Closed prompts get no entry at all.
        		if (prompt.isClosed()) {
                    continue;
                }
        		
        		Block promptResult = BlockFactory.getInstance().newBlock();

        		promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_ID, "String", prompt.getID());
        		promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_NAME, "String", prompt.getDisplayName());
        		promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_TYPE, "Integer", prompt.getPromptType());

        		boolean hasMatchedPrompt = hasMatchedPrompts(prompts, prompt); 
        		promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_HAS_SOURCE_PROMPT, "Boolean", hasMatchedPrompt);
                promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_DEFAULT_ANSWER_MODE, "Integer", (hasMatchedPrompt) ? 1 : 2);
   		
	            WebObjectInfo origin = null;
                // Type 2 is handled as an elements prompt and type 3 as an expression prompt. Any
                // other type leaves origin null, so no origin keys are written for it.
                switch (prompt.getPromptType()) {
	                case 2:
	                    origin = ((WebElementsPrompt)prompt).getOrigin();
	                    break;
	                case 3:
	                    origin = ((WebExpressionPrompt)prompt).getOrigin();
	                    break;
                }
                // Origin ID and type are added only when the origin is an attribute.
                if (origin != null && origin instanceof WebAttribute) {
                	promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_ORIGINAL_ID, "String", origin.getID());
                	promptResult.setOrCreateProperty(PROMPT_ATTRIBUTE_ORIGINAL_TYPE, "Integer", origin.getType());
                }

                promptsResult.add(promptResult);
            }
    		// Prompts are added to the root block after the TOC, beside "toc".
    		rootBlock.setOrCreateProperty(ROOT_ATTRIBUTE_PROMPTS, "List", promptsResult);
    	} catch (Exception ex) {
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
            throw new TaskException(ex);
    	}
    }
}
