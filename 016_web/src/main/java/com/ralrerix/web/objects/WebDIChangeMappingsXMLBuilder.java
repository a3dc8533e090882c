package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.tasks.models.EnumMappingChangeType;
import com.ralrerix.web.tasks.models.MappingIdentifier;
import com.ralrerix.web.tasks.models.MappingOperation;

import java.util.List;

/**
 * Builds the cube map content of a change-mappings manipulation (set_cube_mapping): an "mpcs"
 * element with one "mpc" per mapping operation, in the order given. Each mpc names the column
 * (did), the object (oid) and form (frmid) it maps to, the new name (alias), the object type (ot:
 * 12 attribute, 4 metric, none for a deselected column) and the base form type (bft) of a changed
 * data type, as the other cube mapping requests write them; the change type goes in ct.
 */
class WebDIChangeMappingsXMLBuilder {

    WebXMLBuilder buildChangeMappingsDeltaXML(List<MappingOperation> mappings) {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("mpcs");
        if (mappings != null) {
            for (MappingOperation mapping : mappings) {
                buildMapping(builder, mapping);
            }
        }
        builder.closeElement();
        return builder;
    }

    private void buildMapping(WebXMLBuilder builder, MappingOperation mapping) {
        EnumMappingChangeType changeType = mapping.getChangeType();
        builder.addChild("mpc");
        if (changeType != null) {
            builder.addAttribute("ct", changeType.name());
        }
        addIdentifier(builder, "did", mapping.getColumnIdentifier());
        addIdentifier(builder, "mcid", mapping.getMainColumnIdentifier());
        if (isUnmapping(changeType)) {
            // The column is taken off its object: the object is written empty.
            builder.addAttribute("oid", "");
        } else {
            addIdentifier(builder, "oid", mapping.getObjectIdentifier());
        }
        addIdentifier(builder, "frmid", mapping.getFormIdentifier());
        int objectType = getObjectType(changeType);
        if (objectType > 0) {
            builder.addAttribute("ot", objectType);
        }
        if (StringUtils.isNotEmpty(mapping.getName())) {
            builder.addAttribute("alias", mapping.getName());
        }
        if (mapping.getDataType() != null) {
            builder.addAttribute("bft", mapping.getDataType().getBaseFormType().intValue());
            if (mapping.getDataType().getDataType() != null) {
                builder.addAttribute("dt", mapping.getDataType().getDataType().intValue());
            }
        }
        if (mapping.isDisplayForm()) {
            builder.addAttribute("dspf", 1);
        }
        builder.closeElement();
    }

    private static void addIdentifier(WebXMLBuilder builder, String name, MappingIdentifier identifier) {
        if (identifier != null && StringUtils.isNotEmpty(identifier.getId())) {
            builder.addAttribute(name, identifier.getId());
        }
    }

    private static boolean isUnmapping(EnumMappingChangeType changeType) {
        return changeType == EnumMappingChangeType.DeselectAttribute
                || changeType == EnumMappingChangeType.DeselectMetric
                || changeType == EnumMappingChangeType.UnlinkAttribute
                || changeType == EnumMappingChangeType.UnmapProjectAttribute;
    }

    /**
     * 4 for the metric changes, 12 for the attribute and form changes, 0 when the change does not
     * set the object type.
     */
    private static int getObjectType(EnumMappingChangeType changeType) {
        if (changeType == null) {
            return 0;
        }
        switch (changeType) {
            case SelectAsMetric:
            case ConvertToMetric:
                return 4;
            case SelectAsAttribute:
            case ConvertToAttribute:
            case LinkAttribute:
            case UnlinkAttribute:
            case MapProjectAttribute:
            case UnmapProjectAttribute:
            case CreateAttribute:
            case AddFormByColumn:
            case AddForm:
            case RemoveForm:
                return 12;
            default:
                return 0;
        }
    }
}
