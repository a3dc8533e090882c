package com.ralrerix.web.objects;

/**
 * Two objects that go together, such as a database role and the connection or login a cache was
 * built with.
 *
 * @param <F> the type of the first object
 * @param <S> the type of the second object
 */
public interface WebObjectCouple<F, S> {

    /**
     * @return the first object of the couple
     */
    public F getFirstObject();

    /**
     * @return the second object of the couple
     */
    public S getSecondObject();
}
