/*
 * Forwards each test to a filter set later; testing before setDelegate throws
 * NullPointerException.
 */
package com.pelveto.android.controller;

public final class DelegatingFilter implements Filter {
	
	private Filter delegate;
	
	public final void setDelegate(Filter delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public final boolean test(Object object) {
		return delegate.test(object);
	}
}
