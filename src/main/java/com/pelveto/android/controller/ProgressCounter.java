/*
 * Divides bytes done by the total; starting at 400 of 1000 and advancing 100 gives 0.5.
 */
package com.pelveto.android.controller;

public final class ProgressCounter
{
	public ProgressCounter(long start, long total)
	{
		this.total = total;
		this.done = start;
	}

	private final long total;
	private long done;

	public final double getFraction()
	{
		return (double) this.done / this.total;
	}

	public final void advance(long count)
	{
		this.done += count;
	}
}
