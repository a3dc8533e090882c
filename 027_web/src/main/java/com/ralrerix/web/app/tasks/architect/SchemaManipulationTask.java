/*
 * Turns a schema-manipulation request into an XML command for the server session and returns the
 * server's XML reply as task output. processRequest checks the required parameters, resolves the
 * session id and calls applyManipulation, which reads every registered parameter and branches on
 * manipulationtype. Simple types are written into a builder prepared by basicXMLBbuilder and sent
 * once at the end. Other types delegate to private helpers that each build, validate and send
 * their own command. The conversion types (30, 31) chain a delete, an optional create and
 * follow-up commands as separate round trips. getTablesInfos is a separate public entry point that
 * gathers per-table information through ParserUtils and TableRelatedInfosParser.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.app.tasks.architect.utils.TableRelatedInfosParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds no per-request state: the metadata fields are set once in the constructor, and each
 * request's values are read into locals in applyManipulation.
 */
public class SchemaManipulationTask  extends AbstractBaseTask {

	// task parameter constants
	//基本数据
	private static final String PARAM_SCHEMAID = "schemaid";
	/**
	 * Selects the branch in applyManipulation; values below 30 are also sent unchanged as the smt
	 * attribute of the schm step.
	 */
	private static final String PARAM_MANIP_TYPE = "manipulationtype";
	/**
	 * Read as an int and written as the fg attribute by createOject only when it is non-zero, so
	 * the default 0 sends no fg at all.
	 */
	private static final String PARAM_FLAG = "flag" ;
	//新建 修改 删除
	private static final int DssSchemaManipulationCreateObject = 1;//创建
	private static final int DssSchemaManipulationDeleteObject = 2;//删除
	private static final int DssSchemaManipulationRenameObject = 3; //重命名
	 
	//事实
	private static final int DssSchemaManipulationAddFactInfo = 4;	//添加事实信息
	private static final int DssSchemaManipulationRemoveFactInfo = 5; //删除事实信息
	private static final int DssSchemaManipulationUpdateFactInfo = 6; //更新事实信息
	//属性
	private static final int DssSchemaManipulationAddAttributeInfo = 7; //添加属性信息
	private static final int DssSchemaManipulationRemoveAttributeInfo = 8;///删除属性信息
	private static final int DssSchemaManipulationUpdateAttributeInfo = 9; //更新属性信息
	private static final int DssSchemaManipulationAutoRecognizeTable = 10; //自动标记表
	private static final int DssSchemaManipulationSetAsLookup = 11;// 设置为查找
	private static final int DssSchemaManipulationAddAttributeForm = 12;	///添加属性格式
	private static final int DssSchemaManipulationRemoveAttributeForm = 13;// 删除属性格式信息
	private static final int DssSchemaManipulationUpdateAttributeForm = 14;// 更新属性格式信息
	private static final int DssSchemaManipulationCreateAttributeRelation = 16;// 创建属性关系
	private static final int DssSchemaManipulationRemoveAttributeRelation = 22;// 删除属性关系
	private static final int DssSchemaManipulationGetAttributeRelation = 17; //获取属性关系
	/**
	 * 30 and 31 never go out as smt: basicXMLBbuilder sets no smt from 30 up, and these two
	 * branches run as separate delete and create commands instead.
	 */
	private static final int DssSchemaManipulationConvertAttributeToFact = 30;// 将属性转换为事实
	private static final int DssSchemaManipulationConvertFactToAttribute = 31;//将事实转换为属性
	/**
	 * 32 is sent as one command holding three schm steps: a remove with smt 22 and two creates
	 * with smt 16.
	 */
	private static final int DssSchemaManipulationInsertAttributeRelation = 32;// 插入属性关系

	//基本数据
	private static final String PARAM_OBJTYPE = "objecttype";
	private static final String PARAM_OBJNAME = "objectname" ;
	/**
	 * Sent as did for most single-object branches; in the remove-relation branches it may be a
	 * comma-separated list paired by position with objectid2.
	 */
	private static final String PARAM_OBJID = "objectid";
	private static final String PARAM_OBJDEF = "objectdef";
	private static final String PARAM_EXPRESSION = "expression";
	/**
	 * Split on commas into a ts list by the fact and attribute-info branches, but passed whole as
	 * a single attribute by types 10, 11, 12, 14, 16, 17 and 32.
	 */
	private static final String PARAM_TABLEIDS = "tableids";
	 
	//事实
	//属性//自动标记表
	private static final String PARAM_BASEFORMID = "baseformid";// 基础格式ID
	/**
	 * Besides the cmid attribute, the conversion branches pass this value to createOject as
	 * dbRoleID, which is written as dbrid when objectdef is msr.
	 */
	private static final String PARAM_COLUMNID = "columnid"; //列id
	
	//属性定义form和关系
	//创建/更新
	private static final String PARAM_FORMCATID = "formcatid";//格式类别id
	private static final String PARAM_SORTYPE = "sorttype";
	private static final String PARAM_BRTYPE = "browsesorttype";
	private static final String PARAM_ISML = "ismultilingual";
	private static final String PARAM_BASEFORMTYPE = "baseformtype" ;//基础格式类型
	private static final String PARAM_ISBROWSEFORM = "isbrowseform" ;//浏览格式
	private static final String PARAM_ISTEMPLATEFORM = "istemplateform";//模板格式
	private static final String PARAM_USENAME = "usename" ;
	private static final String PARAM_USEDESC = "usedesc";
	
	//获取关系
	private static final String PARAM_OBJID2 = "objectid2";
	/**
	 * objectid3 is read only by type 32, as the object linked between objectid and objectid2.
	 */
	private static final String PARAM_OBJID3 = "objectid3";

	
	// task parameter metadata
	protected TaskParameterMetadata schemaIDTaskParam ;
	/**
	 * Metadata handles registered once in the constructor; applyManipulation reads each request's
	 * values through them.
	 */
	protected TaskParameterMetadata manipTypeTaskParam ;
	protected TaskParameterMetadata flagTaskParam ;
	protected TaskParameterMetadata objTypeTaskParam ;
	protected TaskParameterMetadata objNameTaskParam ;
	protected TaskParameterMetadata objIDTaskParam ;
	protected TaskParameterMetadata objDefTaskParam ;
	protected TaskParameterMetadata expressionTaskParam;
	protected TaskParameterMetadata tableIDsTaskParam ;
	protected TaskParameterMetadata baseFormIDTaskParam ;
	protected TaskParameterMetadata columnIDTaskParam ;
	protected TaskParameterMetadata formCatIDTaskParam ;
	protected TaskParameterMetadata sortTypeTaskParam ;
	protected TaskParameterMetadata browseSortTypeTaskParam ;
	protected TaskParameterMetadata isMLTaskParam ;
	protected TaskParameterMetadata baseFormTypeTaskParam ;
	protected TaskParameterMetadata isBrowseFormTaskParam ;
	protected TaskParameterMetadata isTemplateFormTaskParam ;
	protected TaskParameterMetadata useNameTaskParam ;
	protected TaskParameterMetadata useDescTaskParam ;
	protected TaskParameterMetadata objID2TaskParam;
	protected TaskParameterMetadata objID3TaskParam;
	
	/**
	 * Uses a fixed task description; subclasses can pass their own description through the
	 * protected constructor.
	 */
	public SchemaManipulationTask(){
		this("This task creates a manipulation on an existing schema instance");
	}
	
	/**
	 * Registers a session-state parameter and 22 request parameters; only schemaid and
	 * manipulationtype are marked required. Optional integers default to 0, except baseformid. Its
	 * default of -1 lets the < 0 checks tell an absent value from 0. Optional strings default to
	 * the empty string, which is what the branches test for.
	 */
	protected SchemaManipulationTask(final String description){
		super(description);
		
		addSessionStateParam(true,null);
		this.schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID,"The schema id to be worked on",true,"");
		// A value of 0 matches no case, so a request that leaves it at 0 ends in the Invalid
		// Manipulation Type exception.
		this.manipTypeTaskParam = addParameterMetadata(PARAM_MANIP_TYPE,"The manipulation type",true,Integer.valueOf(0));
		this.flagTaskParam = addParameterMetadata(PARAM_FLAG,"The flag to consolidate column",false,Integer.valueOf(0));
		this.objTypeTaskParam = addParameterMetadata(PARAM_OBJTYPE,"The type of the new object",false,Integer.valueOf(0));
		this.objNameTaskParam = addParameterMetadata(PARAM_OBJNAME,"The name of the new object",false,"");
		this.objIDTaskParam = addParameterMetadata(PARAM_OBJID,"The id of the object",false,"");
		this.objDefTaskParam = addParameterMetadata(PARAM_OBJDEF,"The definition of the new object",false,"");
		this.expressionTaskParam = addParameterMetadata(PARAM_EXPRESSION,"The expression",false,"");
		this.tableIDsTaskParam = addParameterMetadata(PARAM_TABLEIDS,"The list of table ids",false,"");
		this.baseFormIDTaskParam = addParameterMetadata(PARAM_BASEFORMID,"base form id",false,Integer.valueOf(-1));
		this.columnIDTaskParam = addParameterMetadata(PARAM_COLUMNID,"column id",false,"");
		this.formCatIDTaskParam = addParameterMetadata(PARAM_FORMCATID,"category form id",false,"");
		this.sortTypeTaskParam = addParameterMetadata(PARAM_SORTYPE,"sort type",false,"");
		this.browseSortTypeTaskParam = addParameterMetadata(PARAM_BRTYPE,"browse sort type",false,"");
		this.isMLTaskParam = addParameterMetadata(PARAM_ISML,"is multilingual",false,"");
		this.baseFormTypeTaskParam = addParameterMetadata(PARAM_BASEFORMTYPE,"base form type",false,"");
		this.isBrowseFormTaskParam = addParameterMetadata(PARAM_ISBROWSEFORM,"is browseform",false,"");
		this.isTemplateFormTaskParam = addParameterMetadata(PARAM_ISTEMPLATEFORM,"is templateform",false,"");
		this.useNameTaskParam = addParameterMetadata(PARAM_USENAME,"use name",false,"");
		this.useDescTaskParam = addParameterMetadata(PARAM_USEDESC,"use desc",false,"");
		this.objID2TaskParam = addParameterMetadata(PARAM_OBJID2,"the other obj ID",false,"");
		this.objID3TaskParam = addParameterMetadata(PARAM_OBJID3,"the 3rd obj ID",false,"");
	}

	/**
	 * Required parameters are checked before the session is touched, so a malformed request fails
	 * without any server call. A null reply from applyManipulation leaves the output untouched;
	 * otherwise the reply XML is converted into the task output.
	 */
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();

		//检查所需任务参数
		checkForRequiredParameters(requestKeys);
				
		// get current web session
		WebIServerSession is = context.getWebIServerSession("sessionState", null);
		String sessionID = "";		
		//get sessin ID
		try {
			// A WebObjectsException here is rethrown as TaskException, so no command is built
			// without a session id.
			sessionID = is.getSessionID(false);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}	
		
		String schmXml = applyManipulation(sessionID, requestKeys);

		//将服务器XML转换为任务输出
		if(schmXml != null)
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, schmXml);
		
	}

	/**
	 * Reads every parameter up front. Each case then either fills the shared builder xmlb or
	 * delegates to a helper that sends its own command and stores the reply in schmXml. After the
	 * switch, a non-empty schmXml is returned as is; otherwise the filled builder is sent.
	 * Branches that return early skip both steps. Example: type 5 returns the reply from
	 * removeFactInfo, while type 13 sends xmlb with an af element.
	 */
	protected String applyManipulation(String sessionID, RequestKeys requestKeys) throws TaskException {
		//获取请求参数
		String schemaID = this.schemaIDTaskParam.getValue(requestKeys);
		int manipType = this.manipTypeTaskParam.getIntValue(requestKeys) ;
		int flag = this.flagTaskParam.getIntValue(requestKeys) ;
		int objType = this.objTypeTaskParam.getIntValue(requestKeys) ;
		String objName = this.objNameTaskParam.getValue(requestKeys)  ;
		String objID = this.objIDTaskParam.getValue(requestKeys) ;
		String objDef = this.objDefTaskParam.getValue(requestKeys) ;
		String expression = this.expressionTaskParam.getValue(requestKeys) ;
		String tableIDs = this.tableIDsTaskParam.getValue(requestKeys) ;
		
		// Read only by types 8 and 11; types 7 and 9 pass a literal 0 to their helpers instead.
		int BaseFormID = this.baseFormIDTaskParam.getIntValue(requestKeys) ;
		String columnID = this.columnIDTaskParam.getValue(requestKeys) ;
		String formCatID = this.formCatIDTaskParam.getValue(requestKeys) ;
		
		String sorttype = this.sortTypeTaskParam.getValue(requestKeys) ;
		String brsorttype = this.browseSortTypeTaskParam.getValue(requestKeys) ;
		String isml = this.isMLTaskParam.getValue(requestKeys) ;
		String baseformtype = this.baseFormTypeTaskParam.getValue(requestKeys) ;
		String isbrowseform = this.isBrowseFormTaskParam.getValue(requestKeys) ;
		String istemplateform = this.isTemplateFormTaskParam.getValue(requestKeys) ;
		String usename = this.useNameTaskParam.getValue(requestKeys) ;
		String usedesc = this.useDescTaskParam.getValue(requestKeys) ;
		
		String objID2 = this.objID2TaskParam.getValue(requestKeys) ;
		String objID3 = this.objID3TaskParam.getValue(requestKeys) ;

		// Built before the switch so inline cases can add to the open schm element, whose smt
		// already holds manipType for values below 30.
		XMLBuilder xmlb = basicXMLBbuilder(schemaID, manipType) ;
		String schmXml = "" ;
		switch (manipType) {
		case DssSchemaManipulationCreateObject://1
			schmXml = createOject(sessionID, schemaID, objType, objDef, DssSchemaManipulationCreateObject, objName, flag,objID);
			break;
		case DssSchemaManipulationDeleteObject://2
			schmXml = deleteObject(sessionID, schemaID, objID, objType);
			break;
		case DssSchemaManipulationRenameObject: //3
			// Rename needs all three values; any check that fails throws before anything is sent.
			if(objID.equals(""))
				throw new TaskRequestMalformedException("Missing object id");
			if(objType == 0)
				throw new TaskRequestMalformedException("Missing object type");
			if(objName.equals(""))
				throw new TaskRequestMalformedException("Missing object name");
			xmlb.addChild("oi");
			xmlb.addAttribute("did",objID);
			xmlb.addAttribute("tp", objType);
			xmlb.addAttribute("n", objName);
			break;
		case DssSchemaManipulationAddFactInfo: //4
			schmXml = addFactInfo(sessionID,schemaID,objID,columnID,expression,tableIDs);
			break;
		case DssSchemaManipulationRemoveFactInfo://5
			schmXml  = removeFactInfo(sessionID,schemaID,objID,tableIDs);
			break;
		case DssSchemaManipulationUpdateFactInfo: //6
			if(objID.equals(""))
				throw new TaskRequestMalformedException("Missing object id");
			if(tableIDs.equals(""))
				throw new TaskRequestMalformedException("Missing table ids");
			
			// Unlike addFactInfo, this update sends no cmid and omits exp when the expression is
			// empty, while table ids stay mandatory.
			xmlb.addChild("fcti");
			xmlb.addAttribute("did", objID);
			if(!expression.equals(""))
				xmlb.addAttribute("exp", expression);
			SplitAndAddTables(xmlb, tableIDs);
			break;
		case DssSchemaManipulationAddAttributeInfo://7  添加属性信息
			schmXml = addAttributeInfo(sessionID, schemaID,objID,tableIDs,0,columnID,expression);
			break;
		case DssSchemaManipulationRemoveAttributeInfo://8 删除属性信息
			schmXml = removeAttributeInfo(sessionID, schemaID,objID,BaseFormID,tableIDs);
			break;
		case DssSchemaManipulationUpdateAttributeInfo://9 更新属性信息
			schmXml = updateAttributeInfo(sessionID, schemaID,objID,tableIDs,0,columnID,expression);
			break;
		case DssSchemaManipulationAutoRecognizeTable://10  自动标记表
			if(tableIDs.equals(""))
				throw new TaskRequestMalformedException("Missing logical tables id");
			xmlb.addChild("oi");
			// The whole tableIDs string becomes one did without splitting, so a comma list is
			// passed through unchanged.
			xmlb.addAttribute("did", tableIDs);
			xmlb.closeElement();
			break;
		case DssSchemaManipulationSetAsLookup: // 11
			if(objID.equals(""))
				throw new TaskRequestMalformedException("Missing attribute id");
			if(BaseFormID < 0)
				throw new TaskRequestMalformedException("Missing base form id");
			if(tableIDs.equals(""))
				throw new TaskRequestMalformedException("Missing table id");
			// No child is opened here, so atid, bfi and tbid are set on the schm element itself.
			xmlb.addAttribute("atid", objID);
			xmlb.addAttribute("bfi", BaseFormID);
			xmlb.addAttribute("tbid", tableIDs);
			break;
		case DssSchemaManipulationAddAttributeForm: //12
			schmXml = addAttributeForm(sessionID,schemaID,objID,tableIDs,formCatID,columnID,expression,sorttype,brsorttype,
					isml,baseformtype,isbrowseform,istemplateform,usename,usedesc);
			// A non-null reply is returned directly; a null one falls through to the end of the
			// method.
			if(schmXml != null)
				return schmXml;
			break;
		case DssSchemaManipulationRemoveAttributeForm: //13
			if(objID.equals(""))
				throw new TaskRequestMalformedException("Missing attribute id");
			
			if(formCatID.equals(""))
				throw new TaskRequestMalformedException("Missing form category id");
			
			xmlb.addChild("af");
			xmlb.addAttribute("atid", objID);
			xmlb.addAttribute("frmid", formCatID);
			break;
		case DssSchemaManipulationUpdateAttributeForm: //14
			if(objID.equals(""))
				throw new TaskRequestMalformedException("Missing attribute id");
			
			if(formCatID.equals(""))
				throw new TaskRequestMalformedException("Missing form category id");
			
			xmlb.addChild("af");
			xmlb.addAttribute("atid", objID);
			xmlb.addAttribute("frmid", formCatID);
			// Only values present in the request are added, so type 14 sends just the fields the
			// caller supplied. By contrast, addAttributeForm fills every blank with a default.
			if(!tableIDs.equals(""))
				xmlb.addAttribute("tbid", tableIDs);
			if(!columnID.equals(""))
				xmlb.addAttribute("cmid", columnID);
			if(!expression.equals(""))
				xmlb.addAttribute("exp", expression);
			if(!sorttype.equals(""))
				xmlb.addAttribute("sorttp", sorttype);
			if(!brsorttype.equals(""))
				xmlb.addAttribute("brsorttp", brsorttype);
			if(!isml.equals(""))
				xmlb.addAttribute("isml", isml);
			if(!baseformtype.equals(""))
				xmlb.addAttribute("bft", baseformtype);
			if(!isbrowseform.equals(""))
				xmlb.addAttribute("isbf", isbrowseform);
			if(!istemplateform.equals(""))
				xmlb.addAttribute("istf", istemplateform);
			if(!usename.equals(""))
				xmlb.addAttribute("use_name", usename);
			if(!usedesc.equals(""))
				xmlb.addAttribute("use_description", usedesc);
			break;
		case DssSchemaManipulationCreateAttributeRelation: //16
			// No checks are made here; objectid, objectid2 and tableids are passed to
			// getBuilder4Relation as they are.
			getBuilder4Relation(xmlb, DssSchemaManipulationCreateAttributeRelation, objID,objID2,tableIDs);
			
			break;
		case DssSchemaManipulationGetAttributeRelation://17
			// Both nested elements are closed so the schm element is current again before
			// closeAll.
			xmlb.addChild("tbc");
			xmlb.addChild("tb");
			xmlb.addAttribute("did", tableIDs);
			xmlb.closeElement();
			xmlb.closeElement();
			break;
		case DssSchemaManipulationRemoveAttributeRelation: //22 
			// The remove branch of getBuilder4Relation does not use table ids, so an empty string
			// is passed.
			getBuilder4Relation(xmlb, DssSchemaManipulationRemoveAttributeRelation, objID,objID2,"");
			
			break;
		case DssSchemaManipulationConvertAttributeToFact://30
			// The old object is deleted as type 12 before anything else, and its reply is ignored.
			// Each command is sent on its own, so a failure in a later step leaves the delete in
			// place.
			deleteObject(sessionID,schemaID,objID,
							12);
			
			// With no objectid2, a new type 13 object is created from objectname and flag, and its
			// id is read back from the reply.
			if(objID2.length() == 0)
			{
				schmXml = createOject(sessionID,schemaID,13,
						objDef,DssSchemaManipulationCreateObject,objName, flag,columnID);
				if(schmXml.length() > 0)
				{
					// getObjIDFromXML returns an empty string when the reply cannot be parsed, and
					// the next test then skips addFactInfo.
					objID2 = getObjIDFromXML(schmXml);
				}
			}

			// The fact info is attached to either the caller's objectid2 or the id just created,
			// and that reply is returned.
			if(objID2.length() > 0)
				return addFactInfo(sessionID, schemaID,objID2,columnID,expression,tableIDs);
			break;
		case DssSchemaManipulationConvertFactToAttribute://31
			// Mirror of type 30 with the types swapped: the old object is deleted as type 13, and
			// a new one is created as type 12 from objectname, objectdef and flag.
			deleteObject(sessionID,schemaID,objID,
								13);

			if(objID2.length() == 0)
			{
				schmXml = createOject(sessionID,schemaID,12,
						objDef,DssSchemaManipulationCreateObject,objName, flag,columnID);
				if(schmXml.length() > 0)
				{
					String forminfoid = getObjIDFromXML(schmXml);
					// The new id first receives an attribute form built from the same form
					// settings that type 12 accepts.
					String tmp = addAttributeForm(sessionID, schemaID,forminfoid,tableIDs,formCatID,columnID,expression,sorttype,brsorttype,
										isml,baseformtype,isbrowseform,istemplateform,usename,usedesc);
										
					// Attribute info with base form 0 is then added, and both replies are
					// concatenated into the returned string.
					tmp = tmp + addAttributeInfo(sessionID, schemaID,forminfoid,tableIDs,0,columnID,expression );

					return tmp;
					
				}
			}else{
				// With an existing objectid2, only the attribute info is added and no form is
				// created.
				return addAttributeInfo(sessionID,schemaID,objID2,tableIDs,0,columnID,expression);
			}
			break;
		case DssSchemaManipulationInsertAttributeRelation: //32
			//Remove原来的 Relation
			xmlb.addAttribute("smt", 22); 
			getBuilder4Relation(xmlb, DssSchemaManipulationRemoveAttributeRelation, objID,objID2,"");
			// Closing the first schm makes the next addChild open a sibling schm under schml
			// rather than a nested one.
			xmlb.closeElement();

			//In Create Relation
			xmlb.addChild("schm");
			xmlb.addAttribute("smt", 16);
			// The second step links objectid to objectid3, and the third step below links
			// objectid3 to objectid2. One command thus replaces the direct pair with a chain
			// through objectid3.
			getBuilder4Relation(xmlb, DssSchemaManipulationCreateAttributeRelation, objID,objID3,tableIDs);
			
			xmlb.closeElement();

			xmlb.addChild("schm");
			xmlb.addAttribute("smt", 16);
			getBuilder4Relation(xmlb, DssSchemaManipulationCreateAttributeRelation, objID3,objID2,tableIDs);
			break;
		default:
			throw new TaskException("Invalid Manipulation Type" );
		}
		// Closes every element still open, including a ts list left open by SplitAndAddTables and
		// the schm opened by basicXMLBbuilder.
		xmlb.closeAll();
		// A non-empty reply from a helper ends the method here without sending the builder.
		if(StringUtils.isNotEmpty(schmXml)){
			return schmXml;		
		}
		
		try {
			// The built command is sent with the caller's session id; an MSTRWebAPIException is
			// rethrown as TaskException.
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	}
	/**
	 * Adds a ts element with one oi per comma-separated entry, trimming spaces, and leaves ts open
	 * for the caller's closeAll. Example: " T1, T2" gives did="T1" and did="T2". String.split
	 * drops trailing empty entries, so "T1," gives one element, while "T1,,T2" gives three, the
	 * middle one with an empty did.
	 */
	private void SplitAndAddTables(XMLBuilder xmlb , String tabIDs)
	{
		String pat = "[,]" ;
		String[] FixedTables = tabIDs.split(pat);
		xmlb.addChild("ts");

		for(int i = 0; i < FixedTables.length ; i++)
		{		
			xmlb.addChild("oi");
			xmlb.addAttribute("did", FixedTables[i].trim());
			xmlb.closeElement();
		}			
	}
	
	/**
	 * Opens the envelope st/sst/st/cmd/schml with the schema instance id and leaves every element
	 * open for the caller. For any type other than 1, it also opens a schm step, with smt set only
	 * below 30. Example: 8 yields schm smt="8"; 1 yields no schm, because createOject adds its
	 * own; 32 yields a schm without smt, which the insert branch sets later.
	 */
	private XMLBuilder basicXMLBbuilder (String schmID, int manipType ) {
		XMLBuilder xmlb = new XMLBuilder() ;
		xmlb.addChild("st");
		xmlb.addChild("sst");
		xmlb.addChild("st");
		xmlb.addChild("cmd");
		xmlb.addChild("schml");
		xmlb.addAttribute("siid", schmID);
		if(manipType != 1)  //CreateObject 用，其他使用
		{
			xmlb.addChild("schm");
			if(manipType < 30)
				xmlb.addAttribute("smt", manipType);
		}
		return xmlb;
	}
	
	/**
	 * Sends a type 8 command removing attribute info for one base form from the listed tables. The
	 * request's baseformid arrives here, so its -1 default is rejected as missing; any failed
	 * check throws before sending.
	 */
	private String removeAttributeInfo(String sessionID,String schemaID,String objID,int BaseFormID, String tableIDs) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,8);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		
		if(BaseFormID < 0)
			throw new TaskRequestMalformedException("Missing base form id");
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table ids");
		xmlb.addChild("atti");
		xmlb.addAttribute("did", objID);
		xmlb.addAttribute("bfi", BaseFormID);
		SplitAndAddTables(xmlb,tableIDs);

		xmlb.closeAll();
		

		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;
	}
	/**
	 * Sends a type 4 command adding fact info: an fcti element with did, cmid and exp, plus the
	 * split table list. objID, expression and tableIDs are required, while columnID is written
	 * even when empty.
	 */
	private String addFactInfo(String sessionID, String schemaID,String objID, String columnID, String expression, String tableIDs) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,4);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		if(expression.equals(""))
			throw new TaskRequestMalformedException("Missing column name");
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table ids");

		xmlb.addChild("fcti");
		xmlb.addAttribute("did", objID);
		xmlb.addAttribute("cmid", columnID);

		xmlb.addAttribute("exp", expression);

		SplitAndAddTables(xmlb, tableIDs );

		xmlb.closeAll();
		
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;
	}
	
	/**
	 * Builds and sends a create command; basicXMLBbuilder opens no schm for type 1, so each branch
	 * supplies its own content. All shown callers pass DssSchemaManipulationCreateObject as
	 * manipType, and pass either objectid or columnid as dbRoleID.
	 */
	private String createOject (String sessionID,String schemaID
			,int objType,String objDef,int manipType, String objName, int flag,String dbRoleID) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,1);
		switch(objType){
		case 4:
			// For type 4, the caller's objDef is appended as raw XML directly under schml, so it
			// supplies the whole step; name, flag and type are not checked.
			xmlb.addRawXML(objDef);
			break;
		case 13:
			// Type 13 needs only a name; objDef and dbRoleID are not used, and no type check is
			// needed because the type is fixed.
			xmlb.addChild("schm");
			xmlb.addAttribute("smt", manipType);

			if(objName.equals(""))
				throw new TaskRequestMalformedException("Missing object name");	
			if(flag != 0)
				xmlb.addAttribute("fg", flag);
			xmlb.addChild("oi");
			xmlb.addAttribute("tp", objType);
			xmlb.addAttribute("n", objName);
			
			xmlb.closeElement();
			
			break;
		default:
			// Every other type takes this branch, including 0, which is rejected just below.
			xmlb.addChild("schm");
			xmlb.addAttribute("smt", manipType);
			
			if(objType == 0)
				throw new TaskRequestMalformedException("Missing object type");
			if(objName.equals(""))
				throw new TaskRequestMalformedException("Missing object name");	
			if(flag != 0)
				xmlb.addAttribute("fg", flag);
			xmlb.addChild("oi");
			xmlb.addAttribute("tp", objType);
			xmlb.addAttribute("n", objName);

			// The literal objDef "msr" acts as a marker rather than XML: it adds dbrid and msr=1
			// to the oi element and suppresses the raw append below.
			if(objDef.equals("msr"))
			{
				xmlb.addAttribute("dbrid", dbRoleID);
				xmlb.addAttribute("msr", 1);
			}
			
			xmlb.closeElement();
			
			// Any other objDef is appended as raw XML after oi is closed, so it sits beside oi
			// inside the schm step.
			if(!objDef.equals("msr"))
				xmlb.addRawXML(objDef);
			break;
		}
		xmlb.closeAll();

		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;		
	}
	
	/**
	 * Sends a type 2 delete for one object; both the id and a non-zero type are required. The
	 * conversion branches call it with the fixed types 12 and 13 and ignore its reply.
	 */
	private String deleteObject(String sessionID,String schemaID, String objID,int objType) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,2);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		
		if(objType == 0)
			throw new TaskRequestMalformedException("Missing object type");

		xmlb.addChild("oi");
		xmlb.addAttribute("did",objID);
		xmlb.addAttribute("tp", objType);	
		
		xmlb.closeAll();
		
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;

		
	}
	/**
	 * Sends a type 5 command removing the fact from the split table list; unlike addFactInfo, it
	 * sends no cmid or exp.
	 */
	private String removeFactInfo(String sessionID, String schemaID,String objID,String tableIDs) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,5);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table ids");

		xmlb.addChild("fcti");
		xmlb.addAttribute("did", objID);
		
		SplitAndAddTables(xmlb,tableIDs);
		
		xmlb.closeAll();
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;
	}
	/**
	 * Sends a type 12 command adding an attribute form. The five identifying values are required
	 * and sent as given, and tableIDs goes out whole as tbid. The eight optional settings are
	 * always sent, with blanks replaced by the defaults listed below.
	 */
	private String addAttributeForm(String sessionID, String schemaID,String objID, String tableIDs, 
			String formCatID, String columnID,String expression, 
			String sorttype,String brsorttype,String isml,String baseformtype,String isbrowseform,
			String istemplateform,String usename,String usedesc) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,12);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing attribute id");
		
		if(formCatID.equals(""))
			throw new TaskRequestMalformedException("Missing form category id");
		
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table id");
		
		if(columnID.equals(""))
			throw new TaskRequestMalformedException("Missing column id");
		
		if(expression.equals(""))
			throw new TaskRequestMalformedException("Missing expression");
		
		xmlb.addChild("af");
		xmlb.addAttribute("atid", objID);
		xmlb.addAttribute("frmid", formCatID);
		xmlb.addAttribute("tbid",tableIDs);
		xmlb.addAttribute("cmid", columnID);
		xmlb.addAttribute("exp", expression);
		/*			
		 * sorttype: Number (Optional, Default: 1)
3:DESC
2:NONE
1:ASC
brsorttype: Number (Optional, Default: 1)
3:DESC
2:NONE
1:ASC
isml: Boolean (Optional, Default: 1)
0:NO
1:YES
bft: Number (Optional, Default: 1)
0:CATEGORY ID
1:ATTRIBUTE ID
isbf: Boolean (Optional, Default: 0)
0:NO
1:YES
istf: Boolean (Optional, Default: 0)
0:NO
1:YES
use_name: Number (Optional, Default: UN)
US:USE_SHORTNAME
UN:USE_NORMAL
use_description: Number (Optional, Default: UD)
US:USE_SHORTDESC
UD:USE_NORMALDESC

			 * */
		if(sorttype.equals(""))
			sorttype = "1";
		if(brsorttype.equals(""))
			brsorttype = "1";
		if(isml.equals(""))
			isml = "1";
		if(baseformtype.equals(""))
			baseformtype = "1";
		if(isbrowseform.equals(""))
			isbrowseform = "0";
		if(istemplateform.equals(""))
			istemplateform = "0";
		if(usename.equals(""))
			usename = "UN";
		if(usedesc.equals(""))
			usedesc = "UD";
		
		// Example: a request with only the required values sends sorttp=1, brsorttp=1, isml=1,
		// bft=1, isbf=0, istf=0, use_name=UN and use_description=UD.
		xmlb.addAttribute("sorttp", sorttype);
		xmlb.addAttribute("brsorttp", brsorttype);
		xmlb.addAttribute("isml", isml);
		xmlb.addAttribute("bft", baseformtype);
		xmlb.addAttribute("isbf", isbrowseform);
		xmlb.addAttribute("istf", istemplateform);
		xmlb.addAttribute("use_name", usename);
		xmlb.addAttribute("use_description", usedesc);

		xmlb.closeAll();
		
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;
	}
	/**
	 * Sends a type 7 command adding attribute info to the split table list. Every shown caller
	 * passes 0 for baseformid, so the < 0 check passes there. expression is required, while
	 * columnID is written even when empty.
	 */
	private String addAttributeInfo(String sessionID,String schemaID,String objID,String tableIDs,
						int baseformid,String columnID,String expression ) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,7);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table ids");

		if(baseformid < 0)
			throw new TaskRequestMalformedException("Missing base form id");
		
		if(expression.equals(""))
			throw new TaskRequestMalformedException("Missing expression");

		xmlb.addChild("atti");
		xmlb.addAttribute("did", objID);
		xmlb.addAttribute("cmid", columnID);
		xmlb.addAttribute("bfi", baseformid);
		xmlb.addAttribute("exp", expression );
		
		SplitAndAddTables(xmlb, tableIDs) ;

		
		xmlb.closeAll();
				
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;	
		
		
	}
	/**
	 * Sends a type 9 command with the same atti layout as addAttributeInfo; here expression is
	 * optional and is written as exp even when empty.
	 */
	private String updateAttributeInfo(String sessionID, String schemaID,String objID, 
			String tableIDs,int baseformid,String columnID,String expression ) throws TaskException
	{
		XMLBuilder xmlb = basicXMLBbuilder(schemaID,9);
		
		if(objID.equals(""))
			throw new TaskRequestMalformedException("Missing object id");
		
		if(tableIDs.equals(""))
			throw new TaskRequestMalformedException("Missing table ids");
		
		if(baseformid < 0)
			throw new TaskRequestMalformedException("Missing base form id");
		
		xmlb.addChild("atti");
		xmlb.addAttribute("did", objID);
		xmlb.addAttribute("cmid", columnID);
		xmlb.addAttribute("bfi", baseformid);
		xmlb.addAttribute("exp", expression );
		SplitAndAddTables(xmlb,tableIDs);

		xmlb.closeAll();
		
		String schmXML;
		try {
			schmXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(),sessionID,null,0,new IntWrapper(),new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return schmXML;			
	}
	
	/**
	 * Returns a block with a "tables" list holding, for each id of the comma separated tableIDs, a
	 * block with the table id ("tbid") and the table's related infos ("table": columns, attributes
	 * and facts) read with one "go" command per logical table (type 15) of the schema instance.
	 */
	public Block getTablesInfos(String sessionID, String schemaID, String tableIDs) throws TaskException
	{
		// Each table gets its own block in the tables list, in the order of the ids.
		Block root = BlockFactory.getInstance().newBlock();
		BlockList tables = BlockFactory.getInstance().newBlockList();
		root.setOrCreateProperty("tables", "List", tables);
		TableRelatedInfosParser parser = new TableRelatedInfosParser();
		String[] ids = tableIDs.split("[,]");
		for(int i = 0; i < ids.length ; i++)
		{
			String tableID = ids[i].trim();
			// Empty entries are skipped, so a doubled or trailing comma adds no extra table,
			// unlike in SplitAndAddTables.
			if(tableID.length() == 0)
				continue;
			// Each table is fetched by its own command, built and run through ParserUtils rather
			// than through the session call used by the manipulation helpers.
			XMLBuilder xmlb = ParserUtils.basicXMLBbuilder();
			xmlb.addChild("go");
			XMLUtils.appendResolvedSessionId(sessionID, xmlb);
			xmlb.addAttribute("siid", schemaID);
			xmlb.addAttribute("oid", tableID);
			xmlb.addAttribute("ot", 15);
			// The two flag bits are OR-ed, giving 160.
			xmlb.addAttribute("fg", 32 | 128);
			xmlb.addAttribute("xfg", 1);
			xmlb.closeAll();

			Block table = BlockFactory.getInstance().newBlock();
			table.setOrCreateProperty("tbid", "String", tableID);
			// The raw reply is turned into a block by TableRelatedInfosParser, which also receives
			// the session and schema ids.
			table.setOrCreateProperty("table", "Block", parser.parse(sessionID, schemaID, ParserUtils.ExecuteXMLCommand(sessionID, xmlb.toString())));
			tables.add(table);
		}
		return root;
	}

	/**
	 * Reads the did attribute of the first child of the first child of the reply's root element.
	 * Example: a reply shaped a > b > c with did="X" on c returns "X". An XMLSupportException is
	 * printed and an empty string is returned, which the conversion branches treat as no id.
	 */
	private String getObjIDFromXML(String xml) throws TaskException{
		String obid = "";
		try {
			DOMSupport domSupport = DOMSupport.newInstance();
			Document schmDoc = domSupport.parse(xml);
			Element root = schmDoc.getDocumentElement();
			Node child1 = root.getChildNodes().item(0);
			Node child2 = child1.getChildNodes().item(0);
			Element element = (Element)child2;
			obid = element.getAttribute("did");					
	
		} catch (XMLSupportException e) {
			e.printStackTrace();
		}
		return obid;
	}
	
	/**
	 * Writes relation elements into the caller's current element and leaves the builder at the
	 * same level, which the insert branch relies on when it closes and reopens schm steps.
	 */
	private void getBuilder4Relation(XMLBuilder xmlb, int manipType, String objID, String objID2,String tableids){
		if(manipType == DssSchemaManipulationRemoveAttributeRelation)
		{
			String pat = "[,]" ;
			// For removal, objID and objID2 are comma lists paired by position, and objID2 needs
			// at least as many entries as objID. Example: "P1,P2" with "A1,A2" gives oi paid="P1"
			// atid="A1" and oi paid="P2" atid="A2".
			String[] objIDs = objID.split(pat);
			String[] objIDs2 = objID2.split(pat);
			for(int i = 0; i < objIDs.length ; i++)
			{		
				xmlb.addChild("oi");
				xmlb.addAttribute("paid", objIDs[i].trim());
				xmlb.addAttribute("atid", objIDs2[i].trim());
				xmlb.closeElement();
			}
		}
		else
		{
			
			// For creation, one ratt element names objID with relationship_type 2 and holds a
			// single at child for objID2, with the table ids as guide; both are closed before
			// returning.
			xmlb.addChild("ratt");
			xmlb.addAttribute("atid", objID);
			xmlb.addAttribute("relationship_type", 2);
			
			xmlb.addChild("at");
			xmlb.addAttribute("atid", objID2);
			xmlb.addAttribute("guide", tableids);
			
			xmlb.closeElement();
			xmlb.closeElement();
		}
	}
	
}
