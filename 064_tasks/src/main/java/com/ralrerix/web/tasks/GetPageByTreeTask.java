/*
 * Fetches a report message's execution results as an XML stream and turns the page-by section into
 * a PageByTree block, which becomes the context's root block. A SAX parse is driven by
 * ReportBlockHandler, which pushes a sub-handler per section: OIHandler records objects from "in",
 * LayoutHandler maps dpt numbers to those objects from "ly", and BlockPagesHandler builds the tree
 * from "phs". The handlers share two maps, so "in" and "ly" must come before "phs" in the stream
 * or the dpt lookups return null. Once results were obtained, their server connection is released
 * in a finally block even when parsing fails.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IResultsAsStream;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetPageByTreeTask extends AbstractBaseTask {
   private static final String PARAM_NAME_MESSAGE_ID = "msgID";
   private static final String PARAM_NAME_STATE_ID = "stateID";
   private static final String PARAM_NAME_OPTIMIZE_ELEMENT_IDS = "optimizeEids";
   private static final String PARAM_NAME_TASK_CONTENT_TYPE = "taskContentType";
   private static final String BLK_PAGEBY_TREE = "PageByTree";
   private static final String BLK_PAGE_HEADER = "PageByHeader";
   private static final String BLP_ELEMENT_NAME = "en";
   private static final String ANN_XML = "xml";
   private static final String ANN_ELEMENT_NAME = "elementName";
   private final TaskParameterMetadata messageIDTaskParam;
   private final TaskParameterMetadata stateIDTaskParam;
   private final TaskParameterMetadata optimizeEidsTaskParam;
   /**
    * Set anew from optimizeEids on every request and handed to ReportBlockHandler; true makes
    * element IDs pass through reduceElementID.
    */
   private boolean optimizeElementIds;

   public GetPageByTreeTask() {
      super("Fetching the entire page by tree for the report");
      this.addSessionStateParam(false, (String)null);
      this.messageIDTaskParam = this.addParameterMetadata("msgID", "The message id of the report to execute", true, (String)null, "guid", (String)null);
      this.stateIDTaskParam = this.addParameterMetadata("stateID", "The state id of the report to execute", false, "-1", "int", (String)null);
      this.optimizeEidsTaskParam = this.addParameterMetadata("optimizeEids", "Indicates whether we shall optimize element IDs", false, "0", "int", (String)null);
   }
   
   public void processRequest(TaskRequestContext context, MarkupOutput out) throws TaskException {
		BaseTaskRequestContext ctx = (BaseTaskRequestContext) context;
		RequestKeys keys = ctx.getRequestKeys();
		this.checkForRequiredParameters(keys);
		WebIServerSession serverSession = ctx.getWebIServerSession("sessionState", (String) null);
		IDSSXMLReportServer reportServer = DSSXMLClassFactory.getServerSessionInstance().getReportServer();
		IResultsAsStream results = null;
		// Any non-zero integer enables the option; the default "0" leaves element IDs untouched.
		this.optimizeElementIds = this.optimizeEidsTaskParam.getIntValue(keys) != 0;

		// closeElement ends result_flags_3 so that result_flags_2 becomes its sibling, and
		// closeAll then ends both elements still open.
		XMLBuilder xb = new XMLBuilder();
		xb.addChild("extendable_parameter");
		xb.addChild("result_flags_3");
		xb.addText(String.valueOf(0x180));
		xb.closeElement();
		xb.addChild("result_flags_2");
		xb.addText(String.valueOf(0x40));
		xb.closeAll();
		int flags = 1073872896;
		// Falls back to xmlanf only when no content type was given; a caller's value is kept.
		if (StringUtils.isEmpty(context.getContentType())) {
			context.setContentType("xmlanf");
		}
		try {
			try {
				// stateID is declared with default -1; both API exception types are rewrapped in
				// TaskException.
				results = reportServer.GetExecutionResultsAsStream(serverSession.getSessionID(false),
						this.messageIDTaskParam.getValue(keys), flags, "", this.stateIDTaskParam.getIntValue(keys),
						xb.toString());
			} catch (MSTRWebAPIException e) {
				throw new TaskException(e);
			} catch (WebObjectsException e) {
				throw new TaskException(e);
			}
			ReportBlockHandler reportBlockHandler = new ReportBlockHandler(this.optimizeElementIds);
			// try-with-resources closes the reader before the finally block releases the
			// connection; I/O, SAX and API errors during parsing become TaskException.
			try (Reader reader = results.getReader()) {
				AbstractHandler handler = null;
				InputSource oiSource = new InputSource(reader);
				handler = reportBlockHandler;
				SAXSupport.getInstance().parse(oiSource, handler);
			} catch (IOException e) {
				throw new TaskException(e);
			} catch (SAXException e) {
				throw new TaskException(e);
			} catch (MSTRWebAPIException e) {
				throw new TaskException(e);
			}
			// getOutput is null when the stream had no phs element, and that null is passed on as
			// the root block.
			context.setRootBlock(reportBlockHandler.getOutput(), out);
		} finally {
			// always release the server connection held by the result stream
			if (results != null) {
				results.releaseConnection();
			}
		}
	}
   
   /**
    * id comes from the oi's did attribute and type from tp; name stays null until LayoutHandler
    * reads the text of a t element that refers to it.
    */
   private static class OiObj {
      String id;
      String name;
      int type;
   }

   /**
    * offset is the position in the flat element list where this dpt's elements start, set when its
    * es element begins.
    */
   private static class DptObj {
      OiObj rf;
      int offset;
   }

   /**
    * Top-level handler that only dispatches: it pushes a sub-handler for each in, ly and phs
    * element and ignores everything else.
    */
   private static class ReportBlockHandler extends AbstractHandler {
      BlockPagesHandler pageHandler;
      /**
       * Both maps are keyed by integer ids from the stream and are shared by reference with the
       * sub-handlers, which fill them.
       */
      private Map<Integer, DptObj> dptMap = new HashMap<>();
      private Map<Integer, OiObj> oiMap = new HashMap<>();
      boolean optimizeElementsId;

      ReportBlockHandler(boolean optimizeElementsId) {
         this.optimizeElementsId = optimizeElementsId;
      }

      protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws Exception {
    	if ("in".equals(localName)) {
            this.parser.pushContentHandler(new GetPageByTreeTask.OIHandler(this.oiMap));
         } else if ("ly".equals(localName)) {
            this.parser.pushContentHandler(new GetPageByTreeTask.LayoutHandler(this.oiMap, this.dptMap));
         } else if ("phs".equals(localName)) {
            // Kept in a field so getOutput can reach it; a second phs would replace the first
            // handler and its block.
            this.pageHandler = new GetPageByTreeTask.BlockPagesHandler(this.dptMap, this.optimizeElementsId);
            this.parser.pushContentHandler(this.pageHandler);
         }
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
      }

      Block getOutput() {
         return this.pageHandler == null ? null : this.pageHandler.getOutput();
      }
   }

   /**
    * Builds one PageByTree block holding a flat es list of elements from every dpt and a nested
    * ph/h tree whose h entries point into that list by index. pageStack holds the PageByHeader
    * whose h list receives new entries; headerStack holds the open h blocks, under which a nested
    * ph is attached.
    */
   private static class BlockPagesHandler extends AbstractHandler {
      DptObj currentDpt;
      int elementCount = 0;
      Block pageByTreeBlock;
      BlockList elements;
      Map<Integer, DptObj> dptMap;
      Stack<Block> pageStack;
      Stack<Block> headerStack;
      boolean optimizeElementIds;
      /**
       * True between a ph start and the first h after it, which is where the PageByHeader for that
       * ph is created.
       */
      boolean inPH = false;

      BlockPagesHandler(Map<Integer, DptObj> dptMap, boolean optimizeElementIds) throws Exception {
         this.dptMap = dptMap;
         this.pageStack = new Stack<>();
         this.headerStack = new Stack<>();
         this.pageByTreeBlock = BlockFactory.getInstance().newBlock("PageByTree");
         this.optimizeElementIds = optimizeElementIds;
      }

      Block getOutput() {
         return this.pageByTreeBlock;
      }

      protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws Exception {
    	if ("es".equals(localName)) {
            // The list is created on the first es only, so elements from all dpts share one list.
            if (this.elements == null) {
               this.elements = BlockFactory.getInstance().newBlockList();
               this.pageByTreeBlock.getProperty("es").setValue(this.elements);
            }

            // offset records how many elements came before this group: if the first es holds 3 e
            // elements, the next dpt gets offset 3. A dpt missing from the map throws
            // NullPointerException on the next line.
            this.currentDpt = (DptObj)this.dptMap.get(attrs.getIntValue("dpt"));
            this.currentDpt.offset = this.elementCount;
         } else {
            Block arrayVal;
            Block newVal;
            String idStr;
            if ("e".equals(localName)) {
               // Counted across all es groups, which is what makes the offsets global.
               ++this.elementCount;
               arrayVal = BlockFactory.getInstance().newBlock();
               // The xml annotation records the element name e for this otherwise unnamed block.
               arrayVal.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("e");
               idStr = attrs.getValue("ei");
               if (this.optimizeElementIds) {
                  idStr = WebElementHelper.reduceElementID(idStr, true);
               }

               arrayVal.getOrCreateProperty("ei", "String").setValue(idStr);
               arrayVal.getOrCreateProperty("en", "String").setValue(attrs.getValue("disp_n"));
               this.elements.add(arrayVal);
            } else {
               Block topBlock;
               if ("ph".equals(localName)) {
                  this.inPH = true;
               } else if ("h".equals(localName)) {
                  DptObj dpt = (DptObj)this.dptMap.get(attrs.getIntValue("dpt"));
                  if (this.inPH) {
                     OiObj oi = dpt.rf;
                     newVal = BlockFactory.getInstance().newBlock("PageByHeader");
                     newVal.getProperty("id").setValue(oi.id);
                     newVal.getProperty("n").setValue(oi.name);
                     newVal.getProperty("tp").setValue(oi.type);
                     newVal.getProperty("h").setValue(BlockFactory.getInstance().newBlockList());
                     // The new PageByHeader goes under the innermost open h, or under the root
                     // when none is open; since the ph property is set, a later ph under the same
                     // parent replaces it.
                     topBlock = this.headerStack.size() > 0 ? (Block)this.headerStack.peek() : this.pageByTreeBlock;
                     topBlock.getOrCreateProperty("ph", "Block").setValue(newVal);
                     // Pushed so that later h elements of this ph land in its h list.
                     this.pageStack.push(newVal);
                     this.inPH = false;
                  }

                  // Converts the 1-based ix within its dpt to an index in the flat list: offset 3
                  // and ix 2 give 4, the fifth element.
                  int ix = dpt.offset + attrs.getIntValue("ix") - 1;
                  newVal = BlockFactory.getInstance().newBlock();
                  newVal.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("h");
                  newVal.getOrCreateProperty("ix", "Integer").setValue(ix);
                  String cet = attrs.getValue("cet");
                  // cet is optional and copied as an Integer only when present; a non-numeric
                  // value throws NumberFormatException.
                  if (cet != null) {
                     newVal.getOrCreateProperty("cet", "Integer").setValue(Integer.parseInt(cet));
                  }

                  // Added to the h list of the innermost PageByHeader and pushed on headerStack so
                  // that a ph nested inside attaches to this h.
                  BlockList content = (BlockList)this.pageStack.peek().getProperty("h").getValue();
                  content.add(newVal);
                  this.headerStack.push(newVal);
               }
            }
         }

      }

      protected void doEndElement(String uri, String localName, String qName) throws SAXException {
    	if ("ph".equals(localName)) {
            // Pops the PageByHeader that was pushed when this ph's first h was seen.
            this.pageStack.pop();
         } else if ("h".equals(localName)) {
            this.headerStack.pop();
         }

      }
   }

   /**
    * Fills the shared object map: each oi element is stored under its id attribute, and a repeated
    * id replaces the earlier entry.
    */
   private static class OIHandler extends AbstractHandler {
      private Map<Integer, OiObj> oiMap;

      OIHandler(Map<Integer, OiObj> oiMap) {
         this.oiMap = oiMap;
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
      }

      protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws Exception {
    	if ("oi".equals(localName)) {
            OiObj oi = new OiObj();
            oi.id = attrs.getStrValue("did");
            oi.type = attrs.getIntValue("tp");
            this.oiMap.put(attrs.getIntValue("id"), oi);
         }
      }
   }

   private static class LayoutHandler extends AbstractHandler {
	  private Map<Integer, GetPageByTreeTask.DptObj> dptMap;
      private Map<Integer, GetPageByTreeTask.OiObj> oiMap;
      private GetPageByTreeTask.OiObj currentObject;

      LayoutHandler(Map<Integer, GetPageByTreeTask.OiObj> oiMap, Map<Integer, GetPageByTreeTask.DptObj> dptMap) {
         this.oiMap = oiMap;
         this.dptMap = dptMap;
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
    	  if ("t".equals(localName) && this.currentObject != null) {
               // The text of t becomes the name of the object it refers to, which is where page-by
               // headers get their n value.
               this.currentObject.name = this.getText();
            }

      }

      protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws Exception {
         if ("t".equals(localName)) {
            GetPageByTreeTask.DptObj dpt = new GetPageByTreeTask.DptObj();
           
            // rfd refers to an oi id; without it a placeholder with empty id and type 0 is used,
            // and an rfd with no map entry leaves currentObject and dpt.rf null.
            String oiIDStr = attrs.getValue("rfd");
            if (StringUtils.isNotEmpty(oiIDStr)) {
               this.currentObject = (GetPageByTreeTask.OiObj)this.oiMap.get(Integer.parseInt(oiIDStr));
            } else {
               this.currentObject = new GetPageByTreeTask.OiObj();
               this.currentObject.id = "";
               this.currentObject.type = 0;
            }

            dpt.rf = this.currentObject;
            // Stored under its dpt number; offset is filled in later by BlockPagesHandler.
            this.dptMap.put(attrs.getIntValue("dpt"), dpt);
         }

      }
   }
}
