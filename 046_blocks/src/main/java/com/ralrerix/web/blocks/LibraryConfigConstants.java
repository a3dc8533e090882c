package com.ralrerix.web.blocks;

/**
 * This interface lists the various tokens used to construct an XML library configuration
 * file.
 */
interface LibraryConfigConstants 
{
	// token of the root element
	public static final String ELEM_NAME_LIBRARY = "blockLibrary";

	// token for a block, which holds the block's definition, as well as its assignments
	public static final String ELEM_NAME_BLOCK = "block";

	// token specifying the name of an attribute of a block-definition or assignment group
	public static final String ATTR_NAME_BLOCK_NAME = "name";

	// token specifying the name of the parent of a block (or a block's definition)
	public static final String ATTR_NAME_BLOCK_INHERITS = "inherits";

	// token specifying the start of a block-definition group
	public static final String ELEM_NAME_DEFINITION = "definition";

	// token specifying the start of an assignment group
	public static final String ELEM_NAME_ASSIGNMENTS = "assignments";

	// token specifying the mode attribute of an assignment group
	public static final String ATTR_NAME_ASSIGNMENTS_MODE = "mode";

	// token specifying the start of a block-property group (a property element)
	public static final String ELEM_NAME_PROPERTY = "property";

	// token specifying the name of an attribute of a property element.
	public static final String ATTR_NAME_PROPERTY_NAME = "name";

	// token specifying the type of an attribute of a property element.  For a list of
	// type values, look in EnumBlockPropertyTypes
	public static final String ATTR_NAME_PROPERTY_TYPE = "type";
	
	// token specifying the annotations of an attribute of a property element.
	public static final String ATTR_NAME_PROPERTY_ANNOTATIONS = "annotation";

	// token specifying the start of a list
	public static final String ELEM_NAME_LIST = "list";

	// token specifying the start of macro declarations
	public static final String ELEM_NAME_MACROS = "macros";

	// token specifying a macro declaration
	public static final String ELEM_NAME_MACRO = "macro";

	// token specifying the name of a macro (for use in macro declarations)
	public static final String ATTR_NAME_MACRO_NAME = "name";

	// token specifying the fully-qualified class name of a macro's implementation class (for use in macro declarations)
	public static final String ATTR_NAME_MACRO_FQCN = "fqcn";

	// token specifying that we want to include a given block definition file
	public static final String ELEM_NAME_INCLUDEBLOCK = "includeBlock";

	// token specifying name of the block's definition file
	public static final String ATTR_NAME_INCLUDEBLOCK_NAME = "name";

	// token specifying directory from which to load the definition file
	public static final String ATTR_NAME_INCLUDEBLOCK_DIR = "dir";

	// token specifying that we want to include the block definition files from a given directory
	public static final String ELEM_NAME_INCLUDEDIR = "includeDir";

	// token specifying directory from which to load the block definition files
	public static final String ATTR_NAME_INCLUDEDIR_DIR = "dir";

	// token specifying if we want to load files from the directory specified in ATTR_NAME_INCLUDEDIR_DIR, and also from
	// its subdirectories.
	public static final String ATTR_NAME_INCLUDEDIR_RECURSE = "recurse";
}
