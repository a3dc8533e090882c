package com.ralrerix.web.objects;

/**
 * Names shared by the manipulation builders.
 */
interface EnumManipulationBuilderConstants {

	/** report manipulation adding a derived element (attribute, element ID, 1-based position, element XML) */
	int DERIVED_ELEMENT_ADD = 69;
	/** report manipulation setting the apply-to-all-others and other changed properties of a derived element */
	int DERIVED_ELEMENT_SET_PROPERTIES = 75;
	/** report manipulation adding a quick list group */
	int DERIVED_ELEMENT_QUICK_LIST_GROUP = 77;
	/** report manipulation adding a quick calculation group */
	int DERIVED_ELEMENT_QUICK_CALCULATION_GROUP = 78;
	/** report manipulation importing saved derived elements */
	int DERIVED_ELEMENT_IMPORT = 83;
	/** report manipulation replacing the definition of a derived element */
	int DERIVED_ELEMENT_UPDATE = 84;
	/** report manipulation removing a derived element */
	int DERIVED_ELEMENT_REMOVE = 85;
	/** report manipulation moving a derived element to a 1-based position */
	int DERIVED_ELEMENT_MOVE = 86;
	/** report manipulation showing or hiding a derived element */
	int DERIVED_ELEMENT_SET_VISIBLE = 87;
	/** report manipulation removing every derived element of an attribute */
	int DERIVED_ELEMENT_CLEAR = 88;
}
