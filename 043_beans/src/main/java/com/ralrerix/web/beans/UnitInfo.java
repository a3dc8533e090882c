package com.ralrerix.web.beans;

/**
 * One unit named in a request by the expression event handlers: its ID, its display name and
 * its type (-1 for a typed constant, whose name is the value).
 */
class UnitInfo
{
    final String id;

    final String name;

    final int type;

    UnitInfo(String id, String name, int type)
    {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
