package com.ralrerix.web.objects.rw;

/**
 * A subtotal of a group-by, one per subtotal type, as listed by {@link RWSubtotals#getAll()}.
 */
public interface RWSubtotal {
}
