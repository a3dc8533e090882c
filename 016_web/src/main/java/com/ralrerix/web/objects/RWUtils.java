/*
 * Static lookups that translate section and field type codes between two numbering schemes.
 * getDssSectionType turns a section definition's type and group-by level into a section type code,
 * and DssSectionTypeToUnitType turns that code into a unit type. For example, type 2 at level 5
 * gives 7, which maps to unit type 2.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWSectionDef;

class RWUtils
{
	/**
	 * Several section codes fold into one unit type, and code 14 maps to -1; any code not listed,
	 * including 0, throws IllegalArgumentException.
	 */
	static int DssSectionTypeToUnitType(int sectionType)
	{
		switch (sectionType)
		{
			case 1:
			case 6:
			case 9:
				return 1;
			case 2:
			case 7:
			case 10:
				return 2;
			case 3:
			case 8:
			case 12:
				return 3;
			case 4:
				return 6;
			case 5:
				return 7;
			case 11:
				return 5;
			case 13:
				return 4;
			case 14:
				return -1;
			case 16:
				return 8;
			case 17:
				return 9;
			case 20:
				return 13;
			case 21:
				return 14;
			default:
				throw new IllegalArgumentException("Document definition includes a section type (" + sectionType
						+ ") not supported.");
		}
	}

	/**
	 * Codes 2 and 5 share a result, as do 3 and 6; any code not listed falls out of the switch and
	 * throws.
	 */
	static int DSSFieldTypeToUnitType(int fieldType)
	{
		switch (fieldType)
		{
			case 1:
				return 101;
			case 2:
			case 5:
				return 102;
			case 3:
			case 6:
				return 106;
			case 7:
				return 105;
			case 10:
				return 107;

		}
		throw new IllegalArgumentException("Wrong DSS field type " + fieldType);
	}

	/**
	 * For section types 1 to 3, the group-by level picks the code: -1, 100 and any other level
	 * each give a different result.
	 */
	static int getDssSectionType(RWSectionDef section)
	{
		int sectionType = 0;
		switch (section.getType())
		{
			case 1:
			{
				switch (section.getGroupBy().getLevel())
				{
					// Level -2 leaves the code at 0, which DssSectionTypeToUnitType rejects.
					case -2:
					{
						break;
					}
					case -1:
					{
						sectionType = 1;
						break;
					}
					case 100:
					{
						sectionType = 9;
						break;
					}
					default:
					{
						sectionType = 6;
						break;
					}
				}
				break;
			}

			case 2:
			{
				switch (section.getGroupBy().getLevel())
				{
					case -1:
					{
						sectionType = 2;
						break;
					}
					case 100:
					{
						sectionType = 10;
						break;
					}
					default:
					{
						sectionType = 7;
						break;
					}
				}
				break;
			}

			case 3:
			{
				switch (section.getGroupBy().getLevel())
				{
					case -1:
					{
						sectionType = 3;
						break;
					}
					case 100:
					{
						sectionType = 12;
						break;
					}
					default:
					{
						sectionType = 8;
						break;
					}
				}

				break;
			}

			case 4:
			{
				sectionType = 13;
				break;
			}
			case 5:
			{
				sectionType = 11;
				break;
			}
			case 6:
			{
				sectionType = 4;
				break;
			}
			case 7:
			{
				sectionType = 5;
				break;
			}
			case 8:
			{
				sectionType = 16;
				break;
			}
			case 9:
			{
				sectionType = 17;
				break;
			}
			case 14:
			{
				sectionType = 21;
				break;
			}

		}

		// Any section type not listed, or type 1 at level -2, returns 0.
		return sectionType;
	}

}
