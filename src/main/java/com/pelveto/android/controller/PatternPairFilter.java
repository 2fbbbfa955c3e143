/*
 * A Filter that accepts an object only when its source term matches fromPattern and its target
 * term matches toPattern. The target is not checked once the source fails. Objects that aren't
 * Searchable make test throw a ClassCastException.
 */
package com.pelveto.android.controller;

import com.pelveto.android.dictionary.Searchable;

import java.util.regex.Pattern;

final class PatternPairFilter implements Filter
{
	final DictionaryController controller;
	final Pattern fromPattern;
	final Pattern toPattern;
	
	PatternPairFilter(DictionaryController controller, Pattern fromPattern, Pattern toPattern)
	{
		this.controller = controller;
		this.fromPattern = fromPattern;
		this.toPattern = toPattern;
	}

	@Override
	public final boolean test(Object object)
	{
		Searchable searchable = (Searchable)object;
		
		return searchable.sourceTerm().matchesPattern(fromPattern)
			&& searchable.targetTerm().matchesPattern(toPattern);
	}
}
