package com.ralrerix.web.blocks;

import com.ralrerix.web.blocks.macros.BlockPropertyMacros;

import java.io.PrintWriter;
import java.util.Comparator;

/**
 * This class implements a Block property.
 */
public class BlockProperty extends BlockTarget {

	/** Required for Serializable */
	private static final long serialVersionUID = -6969521653179921248L;

	/** Name of this class */
	private static final String CLASS_NAME = "com.ralrerix.web.blocks.BlockProperty";
	
    private String name;
    private BlockPropertyType type;
    private Object value;
    
    /** The names of the components that defined and assigned this property */
    private String defnCompName, assnCompName;

    private BlockPropertyFactory blockPropertyFactory;

    private boolean valueHasMacros;
    
    private BlockPropertyAnnotationGroups annotationGroups;
    
    /*************************************
     * PACKAGE-PRIVATE METHODS           *
     *************************************/
    
    BlockProperty(BlockPropertyFactory blockPropertyFactory, BlockPropertyType type)
    {
        // Target type 1 marks a property.
        super(1);
        this.type = type;
        this.blockPropertyFactory = blockPropertyFactory;
    }
    
    /**
     * Does the value of this {@link BlockProperty} have macros?
     * 
     * @return true if this {@link BlockProperty} has macros, false if not
     */
    public boolean hasMacros() {
    	return valueHasMacros;
    }

    /*************************************
     * PUBLIC METHODS                    *
     *************************************/
    
    /**
     * Get the name of this block property.
     * 
     * @return a string.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Get the type name of this block property.
     * 
     * @return a string.
     */
    public String getType()
    {
        if (type == null) {
        	return "Unknown";
        }
    	return type.getName();
    }
    
    /**
     * Get the value of this block property.  The value must be of the
     * BlockProperty type.
     * 
     * @return the value.
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Set the value of this block property.  The value must be of the
     * BlockProperty type.
     */
    public void setValue(Object newValue)
    {
    	
    	// A string with macros is stored raw and is not normalized until getExpandedValue expands
    	// it.
    	if (newValue instanceof String && BlockPropertyMacros.containsMacro((String)newValue)) {
    		valueHasMacros = true;
    		// valueHasMacros is never reset, so setting a plain value after a macro value still
    		// takes the expansion path in getExpandedValue.
    		value = newValue;
    	}
    	else {
    		value = normalizeValue(newValue);
    	}
    }
    
    /** 
     * Modify both the type and value of this property 
     * at the same time.
     */
    public void modifyTypeValue(String newType, Object newValue)
    {
        // The type changes before the value is set, so the value is normalized by the new type.
        type = blockPropertyFactory.getType(newType);
        setValue(newValue);
    }

    /**
     * Is this block property a scalar type?
     * 
     * @return a boolean
     */
    public boolean isScalarType()
    {
        if (type == null)
        {
            throw new IllegalStateException("Unable to determine whether type is scalar " +
                "in call to isScalarType: there is no Block Property type object.");
        }
        return type.isScalar();
    }

    /**
     * Get the value of this block property with its macros expanded.
     * 
     * @return the expanded value.
     */
    public Object getExpandedValue(BlockContext blockContext)
    {
    	if (valueHasMacros == false) {
    		return value;
    	}
    	Object expandedValue = expandMacros(blockContext);
    	// Expansion yields a string, so it is normalized to the property's type only after macros
    	// are replaced.
    	return normalizeValue(expandedValue);
    }

    /**
     * Does this {@link BlockProperty} have annotation groups?
     * 
     * @return true if this {@link BlockProperty} has annotation groups, false if not
     */
	public boolean hasAnnotationGroups() {
		return annotationGroups != null;
	}
	
    /**
     * Get the annotation groups of this {@link BlockProperty}.
     * 
     * @param create: Whether to create the annotation groups object if it doesn't exist yet.
     * 
     * @return the annotation groups object, which can be null if no group object exists yet, or if none are to be created. 
     */
	public BlockPropertyAnnotationGroups getAnnotationGroups(boolean create) {
		if (annotationGroups != null) {
			return annotationGroups;
		}
		if (create) {
			annotationGroups = new BlockPropertyAnnotationGroups();
		}
		return annotationGroups;
	}

    public void accept(BlockVisitor blockVisitor)
    {
        BlockProperty.this.accept(blockVisitor, null);
    }

    /*************************************
     * BLOCK-INTERNAL METHODS            *
     *************************************/
    void setName(String name)
    {
        this.name = name;
    }
    
    
    void dump(PrintWriter out, int nestLevel, boolean schemaOnly) {

        // Only write a property if it has a value (except in the schema-only case
        // where it might not have a value)
        if (value == null && !schemaOnly) {
            return;
        }
        
        if (schemaOnly && defnCompName != null && !defnCompName.equals("")) {
            Block.indent(out, nestLevel);
            out.println("<!-- Imported from '" + defnCompName + "' -->");
        }
        if (!schemaOnly && assnCompName != null && !assnCompName.equals("")) {
            Block.indent(out, nestLevel);
            out.println("<!-- Assigned from '" + assnCompName + "' -->");
        }
        Block.indent(out, nestLevel);
        out.print("<property");
        
        if (name != null && !name.equals("")) {
            out.print(" name=");
            out.print("\"" + name + "\"");
        }

        if (schemaOnly) {
            out.print(" type=");
            // In schema mode this requires a type, and a null type throws NullPointerException.
            out.print("\"" + type.getName() + "\"");
        }
            
        if (schemaOnly) {
        	out.println(" />");
        	return;
        }
        
        out.println(">");
        if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
            Block.indent(out, nestLevel + 2);
            out.println(value.toString());
        } else if (value instanceof Block) {
            ((Block)value).dump(out, nestLevel + 2, schemaOnly);
        } else if (value instanceof BlockList) {
            ((BlockList)value).dump(out, nestLevel + 2, schemaOnly);
        }
        Block.indent(out, nestLevel);
        out.println("</property>");
    }

    void importData(BlockProperty sourceProp, String compName,
            Block sourceBlock) throws Exception {
        
        // Compares type names, and getType returns "Unknown" for a null type, so two untyped
        // properties count as matching.
        if (!sourceProp.getType().equals(getType())) {
            Exception ex = new Exception("Trying to import a Block's data into another " +
                    "(source=" + sourceBlock.getName() + "), however, the property " +
                    "'" + getName() + "' has different types: sourceType=" +
                    sourceProp.getType() + " and targetType=" + getType());
            Log.logger.throwing(CLASS_NAME, "importData", ex);
            throw ex;
        }
        
        // Record which component assigned this property
        if (sourceProp.getAssnCompName() != null) {
            setAssnCompName(sourceProp.getAssnCompName());
        }
        
        if (sourceProp.value != null) {
            if (sourceProp.value instanceof Block) {
                Block sourceBlockValue = (Block)sourceProp.value;
                Block newValue = new Block(blockPropertyFactory);
                newValue.importData(sourceBlockValue, compName);
                // A nested Block is always copied deeply, replacing any current value.
                setValue(newValue);
            } else if (sourceProp.value instanceof BlockList) {
                // List data is appended into any existing list instead of replacing it, so imports
                // from several sources pile up.
                if (value == null) {
                    value = new BlockList(blockPropertyFactory);
                }
                BlockList sourceList = (BlockList)sourceProp.value;
                ((BlockList)value).importData(sourceList, compName, sourceBlock);
            } else {
                // Scalars go through setValue, so macro detection and normalization apply again to
                // the copied value.
                setValue(sourceProp.value);
            }
        }
        importAnnotationGroups(sourceProp);
    }
    
    void importAnnotationGroups(BlockProperty sourceProp) {
    	
        if (sourceProp.hasAnnotationGroups()) {
            getAnnotationGroups(true).importGroups(sourceProp.getAnnotationGroups(false));
        }
    }
    
    String getDefnCompName()
    {
        return defnCompName;
    }
    
    void setDefnCompName(String defnCompName)
    {
        this.defnCompName = defnCompName;
    }
    
    String getAssnCompName()
    {
        return assnCompName;
    }
    
    void setAssnCompName(String assnCompName)
    {
        this.assnCompName = assnCompName;
    }
    
    /**
     * Convert the supplied value into the correct data type and return it.
     * There is no change required for Blocks and Block Lists.  Simple scalars
     * can be converted from strings into booleans and integers.
     * 
     * @param value: The new value of this property.
     * 
     * @return The converted value of this property
     */
    Object normalizeValue(Object value)
    {
        if (type == null)
            return value;
        return type.normalizeValue(value);
    }

    void resolvePathTokens(PathInfo pathInfo, PathTokenizer pathTokenizer)
    {
        BlockTargetInfo targetInfo = new BlockTargetInfo(this);
        pathInfo.pushPathFrame(targetInfo);
        
        if (!pathTokenizer.hasMoreTokens())
        {
            // We are done.
            return;
        }
        
        String token = pathTokenizer.getNextToken();
        if (token.equals("["))
        {
            // Property is actually a list. Put back the token so that it can be consumed by the list
            if ("List".equals(type.getName())) {
                // The token is pushed back because list resolution expects to read "[" itself. A
                // null list value throws NullPointerException at the call below.
                BlockList list = (BlockList)value;
                pathTokenizer.pushbackToken();
                list.resolvePathTokens(pathInfo, pathTokenizer);
            }
            else {
                pathInfo.setFailed(
                        "Cannot resolve the path '" +
                        pathTokenizer.getCurrentPath() +
                        "'--this property is not a " + "List" + ".");
            }
            
        }
        else if (token.equals("/"))
        {
            if ("Block".equals(type.getName())) {
                Block block = (Block)value;
                if (block == null)
                {
                    pathInfo.setFailed(
                            "Cannot resolve the path '" +
                            pathTokenizer.getCurrentPath() +
                            "'--there is no " + "Block" + " at this location.");
                }
                else
                {
                    block.resolvePathTokens(pathInfo, pathTokenizer);
                }
            }
            else {
                pathInfo.setFailed(
                    "Cannot resolve the path '" +
                    pathTokenizer.getCurrentPath() +
                    "'--this property is not a " + "Block" + ".");
            }
        }
        else
        {
            // We are not expecting anything else: fail
            pathInfo.setFailed(
                    "Cannot resolve the path '" +
                    pathTokenizer.getCurrentPath() +
                    "'--unexpected token.");
        }
    }
    
    BlockPropertyFactory getBlockPropertyFactory() {
    	return blockPropertyFactory;
    }
    
    Object expandMacros(BlockContext blockContext) {
    	
    	if (!(value instanceof String)) {
    		return value;
    	}
    	
    	BlockPropertyMacros macros = BlockFactory.getInstance().getMacros();
		// Without a macro handler the raw string, with its macro text, is returned unchanged.
		if (macros == null) { // No macros available; return the raw value
			return value;
		}
		return macros.expandPropertyValue((String)value, blockContext);	
    }
    
	void addAnnotationSpec(String spec) throws Exception {

		if (annotationGroups == null) {
			annotationGroups = new BlockPropertyAnnotationGroups();
		}
		annotationGroups.parseAnnotationSpec(spec);
	}
    
	void accept(BlockVisitor blockVisitor, BlockTarget visitorInfo) {
		accept(blockVisitor, visitorInfo, null);
	}
    
	void accept(BlockVisitor blockVisitor, BlockTarget visitorInfo, Comparator<BlockProperty> comparator) {
		// The comparator passed in is dropped here, and null is passed on.
		accept(blockVisitor, visitorInfo, null, false);
	}
	
	void accept(BlockVisitor blockVisitor, BlockTarget visitorInfo, Comparator<BlockProperty> comparator, boolean isSchema) {

		// The parent target given here must be a Block, or the cast throws.
		Block block = (Block) visitorInfo;
		if (value == null) {
			blockVisitor.visitUnassignedProperty(this, block);
		} else if (isScalarType()) {
			blockVisitor.visitScalarProperty(this, block, isSchema);
		} else {
			if ("List".equals(type.getName())) {
				if (blockVisitor.visitCompositeProperty(this, block, isSchema)) {
					BlockList blockList = (BlockList) value;
					blockList.accept(blockVisitor, this, comparator);
				}
			} else if ("Block".equals(type.getName())) {
				if (blockVisitor.visitCompositeProperty(this, block, isSchema)) {
					Block subBlock = (Block) value;
					subBlock.accept(blockVisitor, this, comparator);
				}
			} else if ("Unknown".equals(type.getName())) {
				// An untyped property is a hard error once it has a value that is not scalar.
				IllegalStateException ex = new IllegalStateException("Unknown type for property '" + name + "'");
				Log.logger.throwing(CLASS_NAME, "accept", ex);
				throw ex;
			} else {
				IllegalStateException ex = new IllegalStateException(
						"Unexpected type for property '" + name + "': " + type.getName());
				Log.logger.throwing(CLASS_NAME, "accept", ex);
				throw ex;
			}
		}
	}
}
