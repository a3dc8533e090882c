package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a user's membership in a user group comes from. The server lists it in the "member"
 * attribute of a group's members, as a number whose bits are the sources; a member without the
 * attribute belongs to the group in the metadata itself ({@link #MSTR}).
 */
public enum EnumUserGroupSourceType {

    /** The membership is held in the metadata. */
    MSTR(1);

    private final int value;

    private EnumUserGroupSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * @param member the "member" attribute of a group member: a number whose bits are the sources
     * @return the sources the number names, in the order of this enumeration; {@link #MSTR} alone
     *         for an empty value
     * @throws NumberFormatException when the value is not a number
     */
    public static List<EnumUserGroupSourceType> getValue(String member) {
        List<EnumUserGroupSourceType> result = new ArrayList<EnumUserGroupSourceType>();
        if (StringUtils.isEmpty(member)) {
            result.add(MSTR);
            return result;
        }
        int bits = Integer.parseInt(member.trim());
        for (EnumUserGroupSourceType type : values()) {
            if ((bits & type.value) != 0) {
                result.add(type);
            }
        }
        return result;
    }
}
