package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWThreshold;

/**
 * A threshold of a document unit. Its deltas are started and closed by the owning unit (see
 * {@link WebThresholdsRWUnitDefImpl}); format changes go out with the threshold's update delta.
 */
class RWThresholdImpl extends WebThresholdImpl implements RWThreshold, WebFormatHost, WebThresholdText
{
    private RWUnitDefImpl owner;

    RWThresholdImpl(WebThresholdsRWUnitDefImpl container, RWUnitDefImpl owner)
    {
        super(container);
        this.owner = owner;
        // The format is created once the owner is set, so the host can reach the factory.
        this.format = WebFormatFactory.createFormat(owner.getFactory().getIServerSession(), getFormatTag(), this);
    }

    /**
     * Document units keep their formats in "rwfmt" blocks, thresholds included.
     */
    String getFormatTag()
    {
        return "rwfmt";
    }

    // Document threshold actions: 53 adds and 55 removes a threshold (as the conditional
    // transaction task sends them), 54 updates one, and 56 reorders them.
    int getManipulationMethodTypeCreate()
    {
        return 53;
    }

    int getManipulationMethodTypeUpdate()
    {
        return 54;
    }

    int getManipulationMethodTypeRemove()
    {
        return 55;
    }

    public WebObjectsFactory getFactory()
    {
        return owner.getFactory();
    }

    /**
     * Left empty: the changed format is written by the threshold's update delta.
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj property)
    {
    }
}
