/*
 * Builds an XML delta that rewrites the attribute-to-form mappings of a cube inside a report
 * instance, then applies it through that instance's report manipulator. process first builds the
 * delta with getDeltaXml. getDeltaXml opens a fixed chain of wrapper elements and lets one of two
 * helpers fill the mpcs element: one for a newly created attribute, one for editing an existing
 * one. Both helpers read comma-separated lists that run in parallel by position, so entry i of the
 * form, derived-flag, role and unchanged lists all describe entry i of MappedAttributeIDs.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;

public class SetCubeAttributeFormMappingHandler {
	/**
	 * Returns the message ID of the instance that applyChanges yields; checked failures from
	 * fetching or changing the instance are rethrown wrapped in HandlerException.
	 */
	public static String process (WebObjectsFactory woFactory,boolean newAttribute, String TBID, String DID, String Name, String Description, String FormID,
			String IsDerivedFlag, String MappedAttributeIDs, String MappedFormIDs, String MappedIsDerivedFlags,
			String unchangedAttributes, String GeoRole, String Timerole, String DerivedFlag, int flags,
			String reportInstanceID, String recursive) throws HandlerException {
		WebReportSource wrs = woFactory.getReportSource();
		WebReportManipulation wrm;
		WebReportInstance wri;

		// The delta is built before the instance is looked up, since building it makes no server
		// call and throws no checked exception.
		String delta = getDeltaXml(TBID, newAttribute, DID, Name, Description, FormID, IsDerivedFlag,
				MappedAttributeIDs, MappedFormIDs, MappedIsDerivedFlags, unchangedAttributes, GeoRole, Timerole,
				DerivedFlag, flags,recursive);
		try {
			wri = wrs.getInstance(reportInstanceID);
			wrm = wri.getReportManipulator();
			wrm.setExecutionFlags(17301504);
			wrm.setResultFlags(1234833824);

			return wrm.applyChanges(delta).getMessageID();

		} catch (WebObjectsException e) {
			throw new HandlerException(e);
		} catch (WebReportValidationException e) {
			throw new HandlerException(e);
		}
	}

	private static String getDeltaXml(String TBID, boolean newAttribute, String DID, String Name, String Description,
			String FormID, String IsDerivedFlag, String MappedAttributeIDs, String MappedFormIDs,
			String MappedIsDerivedFlags, String unchangedAttributes, String GeoRole, String Timerole,
			String DerivedFlag, int flags,String recursive) {
		XMLBuilder xb = new XMLBuilder();

		// Elements nest as they are opened: vss, vpr, report_manipulations, report_manipulation,
		// set_cube_mapping (carrying tbid), cube_map and finally mpcs, which the helpers fill with
		// mpc elements.
		xb.addChild("vss");

		xb.addChild("vpr");

		xb.addChild("report_manipulations");
		xb.addChild("report_manipulation");

		xb.addValueTag("report_manipulation_method", 119);

		xb.addChild("set_cube_mapping");
		xb.addAttribute("tbid", TBID);

		xb.addChild("cube_map");
		xb.addChild("mpcs");

		if (newAttribute) {
			getMappingXmlNewAttribute(xb, Name, Description, IsDerivedFlag, MappedAttributeIDs, MappedFormIDs,
					MappedIsDerivedFlags, GeoRole, Timerole, DerivedFlag, flags,recursive);
		} else {
			getMappingXmlEditAttribute(xb, DID, Name, Description, FormID, IsDerivedFlag, MappedAttributeIDs,
					MappedFormIDs, MappedIsDerivedFlags, unchangedAttributes, GeoRole, Timerole, DerivedFlag, flags);
		}

		xb.closeElement(); // mpcs;
		xb.closeElement(); // cube_map
		xb.closeElement(); // set cube mapping
		xb.closeElement(); // report_manipulation
		// The four closes leave report_manipulations open, so accept_sql_manipulation becomes a
		// sibling of report_manipulation; closeAll then closes the remaining wrappers before the
		// text is taken.
		xb.addValueTag("accept_sql_manipulation", 1);
		xb.closeAll();

		return xb.toString();
	}

	/**
	 * Parameters bind by position, so the caller's Name arrives here as Source_Object_ID, its
	 * Description as Name and its FormID as Description. The other lists must hold at least as
	 * many entries as MappedAttributeIDs, or indexing them by i runs past their end.
	 */
	private static void getMappingXmlEditAttribute(XMLBuilder xb, String DID, String Source_Object_ID, String Name, String Description,
			String IsDerivedFlag, String MappedAttributeIDs, String MappedFormIDs, String MappedIsDerivedFlags,
			String unchangedAttributes, String GeoRole, String Timerole, String DerivedFlag, int flags) {
		String[] arrMappedAttributes = StringUtils.split(MappedAttributeIDs, ",");
		String[] arrMappedForms = StringUtils.split(MappedFormIDs, ",");
		String[] arrMappedisDerivedFlags = StringUtils.split(MappedIsDerivedFlags, ",");
		String[] arrUnchangedAttributes = StringUtils.split(unchangedAttributes, ",");
		String[] arrGeoRole = StringUtils.split(GeoRole, ",");
		String[] arrTimeRole = StringUtils.split(Timerole, ",");
		String[] arrDerivedFlag = StringUtils.split(DerivedFlag, ",");


				// The first mpc describes the edited attribute itself, with did taken from Name
				// and oid from DID.
				xb.addChild("mpc");
				xb.addAttribute("did", Name);
				xb.addAttribute("oid", DID);
                xb.addAttribute("alias",Source_Object_ID);
                xb.addAttribute("frmid", Description);
				xb.addAttribute("fg", flags);
				xb.addAttribute("isdf", IsDerivedFlag);

				// Each mapped entry equal to Name adds the role attributes from its position. A
				// "1" in a role list emits that attribute with value "0"; any other value emits
				// nothing. There is no break, so every matching position is visited.
				for (int i = 0; i < arrMappedAttributes.length; i++) {
                    if (StringUtils.isEqual(arrMappedAttributes[i], Name)) {

                        if ("1".equals(arrGeoRole[i])){
                            xb.addAttribute("georole", "0");
                        }

                        if ("1".equals(arrTimeRole[i])){
                            xb.addAttribute("timerole", "0");
						}

                        if ("1".equals(arrDerivedFlag[i])){
                            xb.addAttribute("drvflgs", "0");
                        }


					}
				}

				xb.closeElement();
		
		// The second pass writes one mpc for each other mapped attribute, skipping the one already
		// written above.
		for (int i = 0; i < arrMappedAttributes.length; i++) {
            if (StringUtils.isEqual(arrMappedAttributes[i], Name)) {
				continue;
			}                                     			
			
			
			// "-1" in the unchanged list emits a bare mpc with empty oid, ot 12 and no form;
			// otherwise the attribute is mapped to DID with its own form and derived flag.
			// Example: mapped "A,B,C", Name "B" and unchanged "-1,0,0" give A a bare entry, skip B
			// and map C with the third form ID.
			if (StringUtils.isEqual(arrUnchangedAttributes[i], "-1")) {
            	xb.addChild("mpc");
                xb.addAttribute("did", arrMappedAttributes[i]);
                xb.addAttribute("oid", "");
                xb.addAttribute("ot", 12);
                xb.addAttribute("fg", flags);
                xb.closeElement();
            }else {             	
                xb.addChild("mpc");
                xb.addAttribute("did", arrMappedAttributes[i]);
                xb.addAttribute("oid", DID);
                xb.addAttribute("frmid", arrMappedForms[i]);
                xb.addAttribute("isdf", arrMappedisDerivedFlags[i]);
                xb.addAttribute("fg", flags);
				
				if ("1".equals(arrGeoRole[i])){
                    xb.addAttribute("georole", "0");
				}
				
				if ("1".equals(arrTimeRole[i])){
                    xb.addAttribute("timerole", "0");
				}

                if ("1".equals(arrDerivedFlag[i])){
                    xb.addAttribute("drvflgs", "0");
                }				
                xb.closeElement();
            }			
		}
	}

	/**
	 * Parameters bind by position, so the caller's Name arrives as Source_Object_ID and its
	 * Description as DID; the lists follow the same parallel-length rule as in the edit helper.
	 */
	private static void getMappingXmlNewAttribute(XMLBuilder xb, String Source_Object_ID, String DID, String IsDerivedFlag,
			String MappedAttributeIDs, String MappedFormIDs, String MappedIsDerivedFlags, String GeoRole,
			String Timerole, String DerivedFlag, int flags,String recursive) {
		String[] arrMappedAttributes = StringUtils.split(MappedAttributeIDs, ",");
		String[] arrMappedForms = StringUtils.split(MappedFormIDs, ",");
		String[] arrMappedisDerivedFlags = StringUtils.split(MappedIsDerivedFlags, ",");
		String[] arrGeoRole = StringUtils.split(GeoRole, ",");
		String[] arrTimeRole = StringUtils.split(Timerole, ",");
		String[] arrDerivedFlag = StringUtils.split(DerivedFlag, ",");


			// The new attribute gets an empty oid and ot 12; the recursive value is added only
			// when it is non-empty.
			xb.addChild("mpc");
			xb.addAttribute("did", DID);
            xb.addAttribute("alias", Source_Object_ID);
            xb.addAttribute("oid", "");
            xb.addAttribute("ot", 12);
			xb.addAttribute("fg", flags);
            if (!StringUtils.isEmpty(recursive)){
                xb.addAttribute("recurisve", recursive); 
            }
            xb.addAttribute("isdf", IsDerivedFlag);
            // Only the first mapped entry equal to DID supplies role attributes, because of the
            // break.
            for(int i=0;i<arrMappedAttributes.length;i++){
                if (StringUtils.isEqual(arrMappedAttributes[i], DID)){
                    if ("1".equals(arrGeoRole[i])){
                        xb.addAttribute("georole", "0");
                    }

                    if ("1".equals(arrTimeRole[i])){
                        xb.addAttribute("timerole", "0");
                    }

                    if ("1".equals(arrDerivedFlag[i])){
                        xb.addAttribute("drvflgs", "0");
                    }
                    break;
                }
            }

			xb.closeElement();
		
		

		// Every other mapped attribute gets an mpc whose cmid points at DID, carrying the form ID
		// and derived flag from its own position.
		for (int i = 0; i < arrMappedAttributes.length; i++) {
            if (StringUtils.isEqual(arrMappedAttributes[i], DID)) {
				continue;
			}

			xb.addChild("mpc");
			xb.addAttribute("did", arrMappedAttributes[i]);
            xb.addAttribute("cmid", DID);
			xb.addAttribute("frmid", arrMappedForms[i]);
			xb.addAttribute("isdf", arrMappedisDerivedFlags[i]);
			xb.addAttribute("fg", flags);

			if ("1".equals(arrGeoRole[i])){
                xb.addAttribute("georole", "0");
			}
			
			if ("1".equals(arrTimeRole[i])){
                xb.addAttribute("timerole", "0");
			}

            if ("1".equals(arrDerivedFlag[i])){
                xb.addAttribute("drvflgs", "0");
            }
			xb.closeElement();

		}

	}

}
