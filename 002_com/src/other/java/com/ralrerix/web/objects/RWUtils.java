/*
 * Static lookups that translate numeric document type codes: field types and section types to unit
 * types, and a section definition's type and group-by level to a section type code.
 * getDssSectionType produces the codes that DssSectionTypeToUnitType accepts; for example a type 1
 * section at level 100 gives section type 9, which maps to unit type 1.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWSectionDef;

class RWUtils {
	/**
	 * Types 3 and 6 share unit type 106, and any unlisted type throws IllegalArgumentException.
	 */
	static int DSSFieldTypeToUnitType(int dssType) {
		switch (dssType) {
			case 1:
				return 101;
			case 2:
				return 102;
			case 3:
			case 6:
				return 106;
			case 7:
				return 105;
			case 10:
				return 107;
			default:
				throw new IllegalArgumentException("Wrong DSS field type " + dssType);
		}
	}

	/**
	 * Several section types collapse to one unit type, for instance 2, 7 and 10 all give 2, and 14
	 * gives -1. Unlisted codes, including 0, throw.
	 */
	static int DssSectionTypeToUnitType(int sectionType) {
		int unitType = 0;
		switch (sectionType) {
			case 1:
			case 6:
			case 9:
				unitType = 1;
				break;
			case 2:
			case 7:
			case 10:
				unitType = 2;
				break;
			case 3:
			case 8:
			case 12:
				unitType = 3;
				break;
			case 4:
				unitType = 6;
				break;
			case 5:
				unitType = 7;
				break;
			case 11:
				unitType = 5;
				break;
			case 13:
				unitType = 4;
				break;
			case 14:
				unitType = -1;
				break;
			case 16:
				unitType = 8;
				break;
			case 17:
				unitType = 9;
				break;
			default:
				throw new IllegalArgumentException("Document definition includes a section type (" + sectionType + ") not supported.");
		}
		return unitType;
	}
	
	/**
	 * Types 1 to 3 also depend on the group-by level: -1 and 100 each pick their own code and any
	 * other level picks a third. Type 1 at level -2 and unlisted types give 0, which
	 * DssSectionTypeToUnitType rejects.
	 */
	static int getDssSectionType(RWSectionDef sectionDef) {
		int sectionType = 0;
		
		switch (sectionDef.getType()) {
			case 1:
				switch (sectionDef.getGroupBy().getLevel()) {
					case -1: sectionType = 1;
						break;
					case -2: // leaves the section type at 0
						break;
					case 100: sectionType = 9;
						break;
					default: sectionType = 6;						
				}
				break;
			case 2:
				switch (sectionDef.getGroupBy().getLevel()) {
					case -1: sectionType = 2;
						break;
					case 100: sectionType = 10;
						break;
					default: sectionType = 7;						
				}
				break;
			case 3:
				switch (sectionDef.getGroupBy().getLevel()) {
					case -1: sectionType = 3;
						break;
					case 100: sectionType = 12;
						break;
					default: sectionType = 8;						
				}
				break;
			case 4: sectionType = 13;
				break;
			case 5: sectionType = 11;
				break;
			case 6: sectionType = 4;
				break;
			case 7: sectionType = 5;
				break;
			case 8: sectionType = 16;
				break;
			case 9: sectionType = 17;
				break;
		}
		
		return sectionType;
	}
}
