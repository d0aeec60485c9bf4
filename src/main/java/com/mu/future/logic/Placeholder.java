/*
 * Declares only a static method with an empty body, so calling it does nothing.
 */
package com.mu.future.logic;

public class Placeholder {
	public static void noop() { }
}
