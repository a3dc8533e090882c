/*
 * Holds the attributes of one referenced object: its project, IDs, type, subtype, name,
 * abbreviation, path and parent folder. It reads them from the attributes of a single XML element
 * and writes them back as a block. Each block property key equals the attribute name it was read
 * from, so the block carries the same fields the XML did.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class ObjectInfoImpl
{
	private String _projectID;
	private String _dssid;
	/**
	 * -1 marks a type that was never set; loadFromXML uses the same -1 when the t attribute is
	 * missing, and likewise for st.
	 */
	private int _type = -1;
	private int _subType = -1;
	private String _name;
	private String _abbreviation;
	private String _path;
	private String _parentFolderID;

	ObjectInfoImpl()
	{
	}

	ObjectInfoImpl(int type)
	{
		_type = type;
	}

	/**
	 * All fields are strings or ints, so copying the field values gives an independent object.
	 */
	private ObjectInfoImpl(ObjectInfoImpl original)
	{
		_projectID = original._projectID;
		_dssid = original._dssid;
		_type = original._type;
		_subType = original._subType;
		_name = original._name;
		_abbreviation = original._abbreviation;
		_path = original._path;
		_parentFolderID = original._parentFolderID;
	}

	ObjectInfoImpl getCopy()
	{
		return new ObjectInfoImpl(this);
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		_projectID = attrs.getValue("pid");
		_dssid = attrs.getValue("did");
		_type = attrs.getIntValue("t", -1);
		_subType = attrs.getIntValue("st", -1);
		_name = attrs.getValue("n");
		_abbreviation = attrs.getValue("ab");
		_path = attrs.getValue("pt");
		_parentFolderID = attrs.getValue("fid");
	}

	Block getBlockRepresentation(BlockGenerationContext context)
	{
		Block block = context.getBlockFactory().newBlock();

		block.setOrCreateProperty("pid", "String", _projectID);
		block.setOrCreateProperty("did", "String", _dssid);
		block.setOrCreateProperty("t", "Integer", _type);
		block.setOrCreateProperty("st", "Integer", _subType);
		block.setOrCreateProperty("n", "String", _name);
		block.setOrCreateProperty("ab", "String", _abbreviation);
		block.setOrCreateProperty("pt", "String", _path);
		block.setOrCreateProperty("fid", "String", _parentFolderID);
		return block;
	}
}
