package com.ralrerix.utils.function;

/**
 * Runs a method reference with its arguments. The class of the checked exception the method may
 * throw is passed along so that the compiler knows what perform throws.
 */
public class FunctionalAction
{
	/**
	 * An action taking one argument that may throw E.
	 */
	@FunctionalInterface
	public interface Action1<A, E extends Exception>
	{
		void apply(A a) throws E;
	}

	/**
	 * An action taking two arguments that throws no checked exception.
	 */
	@FunctionalInterface
	public interface Action2<A, B>
	{
		void apply(A a, B b);
	}

	/**
	 * An action taking three arguments that may throw E.
	 */
	@FunctionalInterface
	public interface Action3<A, B, C, E extends Exception>
	{
		void apply(A a, B b, C c) throws E;
	}

	private FunctionalAction()
	{
	}

	public static <A, E extends Exception> void perform(Action1<A, E> action, A a, Class<E> exceptionClass) throws E
	{
		action.apply(a);
	}

	public static <A, B> void perform(Action2<A, B> action, A a, B b)
	{
		action.apply(a, b);
	}

	public static <A, B, C, E extends Exception> void perform(Action3<A, B, C, E> action, A a, B b, C c, Class<E> exceptionClass) throws E
	{
		action.apply(a, b, c);
	}
}
