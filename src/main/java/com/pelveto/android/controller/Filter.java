/*
 * Declares a single yes-or-no check applied to any object.
 */
package com.pelveto.android.controller;

public interface Filter {
	boolean test(Object object);
}
