/*
 * Turns a table-related-info XML reply into a Block named tableInfo. parse feeds the UTF-8 bytes
 * to a SAX handler, LocalParser. That handler collects columns, attributes with their forms and
 * form groups, and facts into maps and lists while elements open and close. It writes them into
 * the result only when the mi element ends. Column, Form, Attribute and Fact each render
 * themselves as Blocks. Forms and facts look up their column among the collected columns, and when
 * it is absent they query for it through findAliasColumn, using the session and siid given to
 * parse.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableRelatedInfosParser {
	/**
	 * Created once per instance and reused by every parse call. Each call gets its own
	 * LocalParser, so no parse state carries over between calls.
	 */
	private SAXSupport saxSupport;

	/**
	 * Any failure while building the SAX support is rethrown as TaskException, so an instance
	 * exists only with a saxSupport set.
	 */
	public TableRelatedInfosParser() throws TaskException {
		try {
			this.saxSupport = SAXSupport.getInstance(SAXSupport
					.newSAXParserFactory());
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Any exception while encoding or parsing, including NumberFormatException from a missing or
	 * non-numeric numeric attribute, is wrapped in TaskException. If the XML has no mi element,
	 * the returned block carries only its name.
	 */
	public Block parse(String sessionID, String siid, String xml)
			throws TaskException {
		try {
			InputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Block result = BlockFactory.getInstance().newBlock();
			result.setName("tableInfo");
			this.saxSupport.parse(input, new LocalParser(sessionID, siid,
					result));
			return result;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Keeps the object being built in column, attr and fact, and uses the in* flags to track which
	 * section is open; endElement commits the current object to its collection.
	 */
	private static class LocalParser extends DefaultHandler {
		Block tableInfoblock;
		String nameSpace;
		String size;
		/**
		 * Keyed by column did so forms and facts can look columns up, while allColumnsByIndex
		 * keeps document order for output. A repeated did appears twice in that list, and both
		 * entries map to the last column read.
		 */
		HashMap<String, Column> allColumns;
		List<String> allColumnsByIndex;
		String sessionID;
		String siid;

		List<Attribute> allAttrs;

		/**
		 * The attribute whose forms are being read; fm, fms and exp elements must come after an at
		 * element has opened, since they write into this object.
		 */
		Attribute attr;

		List<Fact> allFacts;

		Fact fact;

		Column column;

		boolean inCols = false;

		boolean inAttr = false;

		boolean inFact = false;

		boolean inFactDef = false;

		boolean inForm = false;

		boolean inForms = false;

		public LocalParser(String sessionID, String siid, Block tableInfoblock) {
			this.tableInfoblock = tableInfoblock;
			this.allColumns = new HashMap<>();
			this.allColumnsByIndex = new ArrayList<>();
			this.allAttrs = new ArrayList<>();
			this.allFacts = new ArrayList<>();
			this.sessionID = sessionID;
			this.siid = siid;
		}

		@Override
		public void startElement(String uri, String localName,
				String qualifiedName, Attributes attr) throws SAXException {
			// tbrinfo supplies the namespace and the size; the size is kept as text and parsed
			// only when mi ends.
			if (qualifiedName.equalsIgnoreCase("tbrinfo")) {
				this.nameSpace = attr.getValue("ns");
				this.size = attr.getValue("sz");
			} else if (qualifiedName.equalsIgnoreCase("cols"))
				this.inCols = true;
			else if (qualifiedName.equalsIgnoreCase("oi")) {
				// oi, def and dt describe a column only inside cols, and a def there must follow
				// an oi, because it writes to the column that oi created.
				if (this.inCols)
					this.column = new Column(attr.getValue("did"));
			} else if (qualifiedName.equalsIgnoreCase("def")) {
				if (this.inCols)
					this.column.n = attr.getValue("cln");
			} else if (qualifiedName.equalsIgnoreCase("dt")) {
				if (this.inCols) {
					// tp, ps and sc must all be present and numeric, or Integer.parseInt throws
					// and the whole parse fails.
					this.column.dataType = Integer
							.parseInt(attr.getValue("tp"));
					this.column.precision = Integer
							.parseInt(attr.getValue("ps"));
					this.column.scale = Integer.parseInt(attr.getValue("sc"));
				}
			} else if (qualifiedName.equalsIgnoreCase("atts"))
				this.inAttr = true;
			else if (qualifiedName.equalsIgnoreCase("at")) {
				this.attr = new Attribute(attr.getValue("did"),
						attr.getValue("n"));
				// Only an ita value of 1 marks a transformation attribute; such attributes are
				// still collected but are left out of the output.
				this.attr.isTransformationAttribute = (Integer.parseInt(attr
						.getValue("ita")) == 1);
			} else if (qualifiedName.equalsIgnoreCase("fm")) {
				// An fm inside fms only adds its did to formIDs of currentForm, the form most
				// recently created by an fm outside fms. Outside fms, an fm with an exp attribute
				// is a single form stored by did. An fm without exp starts a new form group.
				this.inForm = true;
				if (this.inForms) {
					this.attr.currentForm.formIDs.add(attr.getValue("did"));
				} else if (attr.getValue("exp") != null) {
					this.attr.addForm(attr.getValue("did"), attr.getValue("n"));

					this.attr.currentForm.exp = attr.getValue("exp");
					this.attr.currentForm.formName = attr.getValue("use_name");
					this.attr.currentForm.isMultiLingual = Integer
							.parseInt(attr.getValue("isml"));
					this.attr.currentForm.tableID = attr.getValue("tbid");
					this.attr.currentForm.colid = attr.getValue("cmid");
				} else {
					this.attr.addFormGroup(attr.getValue("did"),
							attr.getValue("n"), attr.getValue("use_name"));
				}

			} else if (qualifiedName.equalsIgnoreCase("fms")) {
				this.inForms = true;
			} else if ((qualifiedName.equalsIgnoreCase("exp")) && (this.inForm)) {
				this.attr.currentForm.bfi = Integer
						.parseInt(attr.getValue("bfi"));
				this.attr.currentForm.bft = Integer
						.parseInt(attr.getValue("bft"));
			} else if (qualifiedName.equalsIgnoreCase("facts")) {
				this.inFact = true;
			} else if ((qualifiedName.equalsIgnoreCase("fc"))
					&& (!this.inFactDef)) {
				this.inFactDef = true;

				this.fact = new Fact(attr.getValue("did"), attr
						.getValue("exp"), attr.getValue("n"), attr
						.getValue("cmid"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (name.equalsIgnoreCase("cols"))
				this.inCols = false;
			else if (name.equalsIgnoreCase("def")) {
				// A column is committed when its def closes, so a column with no def is never
				// listed.
				this.allColumns.put(this.column.id, this.column);
				this.allColumnsByIndex.add(this.column.id);
			} else if (name.equalsIgnoreCase("fm"))
				this.inForm = false;
			else if (name.equalsIgnoreCase("fms"))
				this.inForms = false;
			else if (name.equalsIgnoreCase("atts"))
				this.inAttr = false;
			else if (name.equalsIgnoreCase("at"))
				this.allAttrs.add(this.attr);
			else if (name.equalsIgnoreCase("facts"))
				this.inFact = false;
			else if ((name.equalsIgnoreCase("fc")) && (this.inFactDef)) {
				this.allFacts.add(this.fact);
				this.inFactDef = false;
			} else if (name.equalsIgnoreCase("mi")) {

				// Closing mi is where all collected data goes into tableInfoblock. Column order
				// follows allColumnsByIndex, so columns read as c1 then c2 give a cols list of
				// [c1, c2].
				BlockList cols = BlockFactory.getInstance().newBlockList();
				this.tableInfoblock.setOrCreateProperty("ns", "String",
						this.nameSpace);
				// Throws NumberFormatException if tbrinfo was absent or lacked sz, and parse then
				// reports it as TaskException.
				this.tableInfoblock.setOrCreateProperty("sz", "Integer",
						Integer.parseInt(this.size));

				this.tableInfoblock.setOrCreateProperty("cols", "List", cols);
				for (String colID : this.allColumnsByIndex)
					cols.add(this.allColumns.get(colID).blockInfo());

				BlockList attrs = BlockFactory.getInstance().newBlockList();
				this.tableInfoblock.setOrCreateProperty("atts", "List", attrs);
				// Each non-transformation attribute, and below each fact, is rendered with the
				// session data, so forms and facts that point at a column outside this table can
				// fetch it.
				for (Attribute a : this.allAttrs)
					if (!a.isTransformationAttribute) {
						attrs.add(a.blockInfo(this.sessionID, this.siid,
								this.allColumns));
					}
				BlockList facts = BlockFactory.getInstance().newBlockList();
				this.tableInfoblock.setOrCreateProperty("facts", "List", facts);
				for (Fact f : this.allFacts) {
					facts.add(f.blockInfo(this.sessionID, this.siid,
							this.allColumns));
				}
			}
		}

		@Override
		public void characters(char buff[], int offset, int len)
				throws SAXException {
		}

		/**
		 * Requests one object by its did through ParserUtils.ExecuteXMLCommand and fills a fresh
		 * Column from the reply with ColumnParser. Elements missing from the reply leave the
		 * Column defaults: an empty id and name and data type 1. Any SAX, IO or encoding failure
		 * becomes TaskException, which the callers in Form and Fact catch and drop.
		 */
		private static Column findAliasColumn(String sessionID, String siid,
				String cmid) throws TaskException {

			// The request is a go element carrying the resolved session id, the siid, the column
			// did as oid, and fixed ot, fg and xfg values. closeAll ends every open element before
			// the text is sent.
			XMLBuilder xmlBuilder = ParserUtils.basicXMLBbuilder();
			xmlBuilder.addChild("go");
			XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);
			xmlBuilder.addAttribute("siid", siid);
			xmlBuilder.addAttribute("oid", cmid);
			xmlBuilder.addAttribute("ot", 26);
			xmlBuilder.addAttribute("fg", 32 | 128);
			xmlBuilder.addAttribute("xfg", 1);
			xmlBuilder.closeAll();

			InputStream input;
			try {
				input = new ByteArrayInputStream(
						ParserUtils.ExecuteXMLCommand(sessionID,
								xmlBuilder.toString()).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new TaskException(e);
			}
			Column column = new Column();
			try {
				SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(
						input, new ColumnParser(column));
			} catch (SAXException e) {
				throw new TaskException(e);
			} catch (IOException e) {
				throw new TaskException(e);
			}
			return column;
		}

		/**
		 * Reads oi, def and dt wherever they appear in the reply, so if several appear, the last
		 * values win.
		 */
		private static class ColumnParser extends DefaultHandler {
			Column aliasColumn;

			public ColumnParser(Column outputColumn) {
				this.aliasColumn = outputColumn;
			}

			@Override
			public void startElement(String uri, String localName,
					String qualifiedName, Attributes attr) throws SAXException {
				if (qualifiedName.equalsIgnoreCase("oi"))
					this.aliasColumn.id = attr.getValue("did");
				else if (qualifiedName.equalsIgnoreCase("def"))
					this.aliasColumn.n = attr.getValue("cln");
				else if (qualifiedName.equalsIgnoreCase("dt")) {
					this.aliasColumn.dataType = Integer.parseInt(attr
							.getValue("tp"));
					this.aliasColumn.precision = Integer.parseInt(attr
							.getValue("ps"));
					this.aliasColumn.scale = Integer.parseInt(attr
							.getValue("sc"));
				}
			}

			@Override
			public void endElement(String uri, String localName, String name)
					throws SAXException {
				if (name.equalsIgnoreCase("cols"))
					;
			}
		}

		/**
		 * Holds a column as read; blockInfo nests it as did, then def with cln, then def.dt with
		 * tp, ps and sc.
		 */
		public static class Column {
			String id = "";

			String n = "";

			int dataType = 1;

			int precision = 0;

			int scale = 0;

			public Column() {
			}

			public Column(String did) {
				this.id = did;
			}

			public Block blockInfo() {
				Block result = BlockFactory.getInstance().newBlock();
				result.setOrCreateProperty("did", "String", this.id);

				Block defBlock = BlockFactory.getInstance().newBlock();
				defBlock.setOrCreateProperty("cln", "String", this.n);

				Block relatedInfo = BlockFactory.getInstance().newBlock();
				relatedInfo.setOrCreateProperty("tp", "Integer",
						this.dataType);
				relatedInfo.setOrCreateProperty("ps", "Integer",
						this.precision);
				relatedInfo.setOrCreateProperty("sc", "Integer", this.scale);

				defBlock.setOrCreateProperty("dt", "Block", relatedInfo);
				result.setOrCreateProperty("def", "Block", defBlock);
				return result;
			}
		}

		/**
		 * One form or form group of an attribute. addForm or addFormGroup sets catid, catn and,
		 * for groups, formName, and the parser fills in the rest.
		 */
		private static class Form {
			String catid = "";

			String catn = "";

			String formName = "";

			String exp = "";

			String colid = "";

			String tableID = "";

			int isMultiLingual = 0;

			int bfi = 0;

			int bft = 0;

			List<String> formIDs = new ArrayList();

			/**
			 * Renders a group as its ids and names with isGroup set to 1, plus one block per
			 * member did in fms. The session arguments and allColumns are not used here.
			 */
			public Block groupblockinfo(String sessionID, String siid,
					HashMap<String, TableRelatedInfosParser.LocalParser.Column> allColumns) {
				Block result = BlockFactory.getInstance().newBlock();

				result.setOrCreateProperty("catID", "String", this.catid);
				result.setOrCreateProperty("catName", "String", this.catn);
				result.setOrCreateProperty("formName", "String",
						this.formName);

				result.setOrCreateProperty("isGroup", "Integer", 1);
				BlockList fms = BlockFactory.getInstance().newBlockList();
				result.setOrCreateProperty("fms", "List", fms);
				for (String formID : this.formIDs) {
					Block fmBlock = BlockFactory.getInstance().newBlock();

					fmBlock.setOrCreateProperty("did", "String", formID);

					fms.add(fmBlock);
				}

				return result;
			}

			/**
			 * The col block always carries the column did, and it gains dt only when the column
			 * belongs to this table. Otherwise the column is fetched once with findAliasColumn and
			 * added to aliasColumns. For example, a colid of c9 that is absent from allColumns
			 * gives one aliasColumns entry, or none if the fetch fails.
			 */
			public Block blockInfo(String sessionID, String siid,
					HashMap<String, TableRelatedInfosParser.LocalParser.Column> allColumns) {
				Block result = BlockFactory.getInstance().newBlock();

				result.setOrCreateProperty("exp", "String", this.exp);

				result.setOrCreateProperty("catID", "String", this.catid);
				result.setOrCreateProperty("catName", "String", this.catn);
				result.setOrCreateProperty("formName", "String",
						this.formName);

				result.setOrCreateProperty("bfi", "Integer", this.bfi);
				result.setOrCreateProperty("bft", "Integer", this.bft);

				result.setOrCreateProperty("isml", "Integer",
						this.isMultiLingual);

				result.setOrCreateProperty("tbid", "String", this.tableID);

				BlockList aliasColumns = BlockFactory.getInstance()
						.newBlockList();
				result.setOrCreateProperty("aliasColumns", "List",
						aliasColumns);

				Block colBlock = BlockFactory.getInstance().newBlock();
				colBlock.setOrCreateProperty("did", "String", this.colid);

				if (allColumns.containsKey(this.colid)) {
					colBlock.setOrCreateProperty("dt", "Integer",
							allColumns.get(this.colid).dataType);
				} else {
					try {
						Column column = LocalParser.findAliasColumn(sessionID,
								siid, this.colid);
						aliasColumns.add(column.blockInfo());
					} catch (TaskException localTaskException) {
					}
				}
				result.setOrCreateProperty("col", "Block", colBlock);
				return result;
			}
		}

		/**
		 * Nothing in this code changes arity, so every attribute is written with art 1.
		 */
		public static class Attribute {
			String id = "";

			String n = "";

			HashMap<String, TableRelatedInfosParser.LocalParser.Form> forms;

			List<TableRelatedInfosParser.LocalParser.Form> formGroups;

			TableRelatedInfosParser.LocalParser.Form currentForm;

			int arity = 1;

			boolean isTransformationAttribute = false;

			public Attribute(String did, String n) {
				this.id = did;
				this.n = n;
				this.forms = new HashMap();
				this.formGroups = new ArrayList();
			}

			/**
			 * Forms are keyed by did, so a second form with the same did replaces the first.
			 */
			public void addForm(String cat_id, String cat_name) {
				this.currentForm = new TableRelatedInfosParser.LocalParser.Form();
				this.currentForm.catid = cat_id;
				this.currentForm.catn = cat_name;

				this.forms.put(cat_id, this.currentForm);
			}

			public void addFormGroup(String cat_id, String cat_name,
					String form_name) {
				this.currentForm = new TableRelatedInfosParser.LocalParser.Form();
				this.currentForm.catid = cat_id;
				this.currentForm.catn = cat_name;
				this.currentForm.formName = form_name;

				this.formGroups.add(this.currentForm);
			}

			public Block blockInfo(String sessionID, String siid,
					HashMap<String, TableRelatedInfosParser.LocalParser.Column> allColumns) {
				Block result = BlockFactory.getInstance().newBlock();
				result.setOrCreateProperty("did", "String", this.id);
				result.setOrCreateProperty("n", "String", this.n);

				result.setOrCreateProperty("art", "Integer", this.arity);

				BlockList formGroups = BlockFactory.getInstance()
						.newBlockList();
				result.setOrCreateProperty("formGroups", "List", formGroups);
				for (TableRelatedInfosParser.LocalParser.Form form : this.formGroups) {
					formGroups.add(form.groupblockinfo(sessionID, siid,
							allColumns));
				}
				BlockList aliasForms = BlockFactory.getInstance()
						.newBlockList();
				result.setOrCreateProperty("fms", "List", aliasForms);
				// Iterates in HashMap order, so the order of fms need not match the document order
				// of the forms.
				for (String key : this.forms.keySet()) {
					aliasForms.add(this.forms
							.get(key).blockInfo(sessionID, siid, allColumns));
				}
				return result;
			}
		}

		/**
		 * Holds a fact's did, name, expression and column did, taken from the attributes of the
		 * outermost fc.
		 */
		public static class Fact {
			String id = "";

			String n = "";

			String exp = "";

			String colid = "";

			public Fact(String did, String exp, String n, String cmid) {
				this.id = did;
				this.n = n;
				this.colid = cmid;
				this.exp = exp;
			}

			public Block blockInfo(String sessionID, String siid,
					HashMap<String, TableRelatedInfosParser.LocalParser.Column> allColumns) {
				Block result = BlockFactory.getInstance().newBlock();
				result.setOrCreateProperty("did", "String", this.id);
				result.setOrCreateProperty("n", "String", this.n);

				Block expColBlock = BlockFactory.getInstance().newBlock();
				expColBlock.setOrCreateProperty("exp", "String", this.exp);
				result.setOrCreateProperty("exp", "Block", expColBlock);

				Block colBlock = BlockFactory.getInstance().newBlock();
				colBlock.setOrCreateProperty("did", "String", this.colid);
				BlockList aliasColumns = BlockFactory.getInstance()
						.newBlockList();
				result.setOrCreateProperty("aliasColumns", "List",
						aliasColumns);

				// Same column handling as Form.blockInfo: a known column adds dt to col, any other
				// column is fetched into aliasColumns, and a failed fetch leaves that list empty.
				if (allColumns.containsKey(this.colid)) {
					colBlock.setOrCreateProperty("dt", "Integer",
							allColumns.get(this.colid).dataType);
				} else {
					try {
						aliasColumns.add(TableRelatedInfosParser.LocalParser
								.findAliasColumn(sessionID, siid, this.colid)
								.blockInfo());
					} catch (TaskException localTaskException) {
					}
				}
				result.setOrCreateProperty("col", "Block", colBlock);
				return result;
			}
		}
	}
}
