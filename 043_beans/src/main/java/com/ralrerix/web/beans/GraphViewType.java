package com.ralrerix.web.beans;

/**
 * The kind of view a graph bean draws: the graph of a report or of a document.
 */
enum GraphViewType
{
    UNKNOWN(0),
    REPORT_GRAPH(1),
    RW_GRAPH(2);

    private final int value;

    GraphViewType(int value)
    {
        this.value = value;
    }

    /**
     * @return the number saved in the flat state
     */
    int mapToInt()
    {
        return value;
    }

    /**
     * @return the type saved as the number, UNKNOWN for any other number
     */
    static GraphViewType mapFromInt(int value)
    {
        for (GraphViewType type : values())
        {
            if (type.value == value)
                return type;
        }
        return UNKNOWN;
    }
}
