/*
 * Tests three helpers directly, without any activity: BoldMarkupParser, the flags and word types
 * from the application's ResourceProvider, and ContentRange.parse. Each test checks one accepted
 * case with its exact values and then the inputs that are refused.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.pelveto.android.controller.BoldMarkupParser;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.ContentRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The rules under the online rows, the flags and word types, and the download ranges. */
@RunWith(RobolectricTestRunner.class)
public class PartsRulesTest {

	@Test
	public void markupWeightSetsTheHighlightAndBadMarkupIsRefused() throws Exception {
		// Only the bold run with class "w3" becomes a highlight; the plain <b> keeps its text but
		// gets no span, so exactly one span is found.
		Spanned text = (Spanned) new BoldMarkupParser().parse("<s>a <b class=\"w3\">dog</b> <b>x</b></s>");
		assertEquals("a dog x", text.toString());
		BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Color.argb(128, 255, 255, 32), spans[0].getBackgroundColor());
		// In "a dog x" the word "dog" starts at index 2, after "a" and a space.
		assertEquals(2, text.getSpanStart(spans[0]));
		try {
			// An unclosed <b> makes the parser throw SAXException; reaching the next line means it
			// was accepted.
			new BoldMarkupParser().parse("<s>a <b>dog</s>");
			throw new AssertionError("unbalanced markup parsed");
		} catch (org.xml.sax.SAXException expected) {
		}
	}

	@Test
	public void flagsFallBackToTheLanguageAndWordTypesStayInRange() {
		ResourceProvider provider = ((PelvetoApplication) RuntimeEnvironment.getApplication()).getResourceProvider();
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		// Angola has no flag of its own, so pt_AO falls back to the language flag, while pt_BR has
		// a separate one.
		assertTrue(provider.getFlagBitmap(new Locale("pt", "AO")).sameAs(BitmapFactory.decodeResource(res, R.drawable.flag_pt)));
		assertTrue(provider.getFlagBitmap(new Locale("pt", "BR")).sameAs(BitmapFactory.decodeResource(res, R.drawable.flag_pt_br)));
		// A bare "en" maps to the US flag, and "it" has no flag at all, so it gives null.
		assertTrue(provider.getFlagBitmap(new Locale("en")).sameAs(BitmapFactory.decodeResource(res, R.drawable.flag_en_us)));
		assertNull(provider.getFlagBitmap(new Locale("it")));
		// Codes 0 and 9 give null rather than failing, while 8 maps to "phrase".
		assertNull(provider.getWordType(0));
		assertEquals("phrase", provider.getWordType(8));
		assertNull(provider.getWordType(9));
	}

	@Test
	public void contentRangeReadsOnlyTheFullBytesForm() {
		// For "bytes 100-199/1000" the start is 100 and the total is 1000, and toString rebuilds
		// the same header.
		ContentRange range = ContentRange.parse("bytes 100-199/1000");
		assertEquals(100, range.getStart());
		assertEquals(1000, range.getTotal());
		assertEquals("bytes 100-199/1000", range.toString());
		// An unknown total "*" or a missing end byte yields null instead of a range.
		assertNull(ContentRange.parse("bytes 100-199/*"));
		assertNull(ContentRange.parse("bytes 100-/1000"));
	}
}
