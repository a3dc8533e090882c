package com.ralrerix.web.objects.rw;

public interface RWSubtotals {

    /**
     * Does nothing if the type is already present. It prefers the shared definition for the type
     * and falls back to a new unnamed subtotal, and it records delta 84 before storing.
     */
    public void add(final int subtotalType);

    /**
     * Delta 85 is recorded only when a subtotal of this type was actually present. The return
     * value says whether one was.
     */
    public boolean remove(final int subtotalType);

    public boolean contains(final int subtotalType);

    /**
     * The grand total is stored as subtotal type -10.
     */
    public boolean getShowTotal();

    /**
     * Goes through add/remove so that the matching deltas are recorded.
     */
    public void setShowTotal(final boolean show);

    public RWSubtotal[] getAll();

    public int size();
}
