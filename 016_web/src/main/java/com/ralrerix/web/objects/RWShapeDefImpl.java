package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWShapeDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * RWShapeDefImpl contains a definition for a shape field, including its
 * shape type.
 */
class RWShapeDefImpl extends RWFieldDefImpl implements RWShapeDef {
    /**
     * Default shape type is 2. It is used when the flv attribute is missing or can't be parsed.
     */
    private int shapeType = 2;

    /**
     * Constructs a RWShapeDefImpl with the given name and
     * RWDefinitionImpl as parent.
     * 
     * @param name
     *            The name of the RWShapeDef
     * @param parent
     *            The RWDefinitionImpl that owns the RWShapeDefImpl
     */
    RWShapeDefImpl(String name, RWDefinitionImpl parent) {
        super(101, name, parent);
    }

  
    public int getShapeType(){
    	return shapeType;
    }
    public void setShapeType(int shapeType){
    	this.shapeType = shapeType;
    } 
    
    
	/**
	 * Any failure while reading flv falls back to 2 instead of aborting the parse. This runs after
	 * the parent has handled the tag.
	 */
	void handleTag(SAXSupport parser, String tagName, Attributes attrs,
			WebObjectInfoImpl response) throws SAXException {
		super.handleTag(parser, tagName, attrs, response);

		try {
			shapeType = SAXSupport.getIntAttribute(tagName, attrs, "flv",
					2);
		} catch (Exception ex) {
			shapeType = 2;
		}
	}

	void buildUnitTag(WebXMLBuilder builder, WebObjectInfoImpl response,
			int flags) {
			super.buildUnitTag(builder, response, flags);
			builder.addAttribute("flv", shapeType);
		
    	
    	
    }

    int getDssFieldType() {
        return 1;
    }

    /**
     * The shape type is written as rw_field_value after the parent's delta body.
     */
    void generateEditDeltaBody(RWDelta delta) {
        super.generateEditDeltaBody(delta);
        delta.addValueTag("rw_field_value", shapeType);
    }

    /**
     * Fixes the default width mode for this field type before running the parent's add logic.
     */
    void onAdd() {
        getRwDefImpl().fixDefaultWidthMode(getType());
        super.onAdd();
    }
}
