/*
 * Pairs a start offset with spans to apply from there.
 */
package com.pelveto.android.controller;

import java.util.ArrayList;
import java.util.List;

public final class StyledRange {

	private final int start;

	private final List spans;

	public StyledRange(int start, List spans) {
		this.start = start;
		// Copied so the caller's later edits don't leak in.
		this.spans = new ArrayList(spans);
	}

	public final int getStart() {
		return start;
	}

	public final List getSpans() {
		return spans;
	}
}
