package com.ralrerix.web.objects.rw;

import java.util.List;

public interface RWData {

    public RWInstance getRwInstance();

    public RWSection getRoot();

    /**
     * Returns every unit created for a definition key, in registration order. An unknown key gives
     * the shared immutable empty list, so callers must not add to the result.
     */
    public List findUnits(String key);

    /**
     * @return Returns the truncatedFlag.
     */
    public boolean isTruncated();

    /**
     * Reports no data when the root is missing or has no children. It also reports no data when
     * the only child's section type is 6.
     */
    public boolean hasData();
}
