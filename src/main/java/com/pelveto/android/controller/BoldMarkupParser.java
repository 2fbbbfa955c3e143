package com.pelveto.android.controller;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * This is a very limited bad boy heavily reliant upon the fact that we expect
 * bold markup
 */
public final class BoldMarkupParser extends DefaultHandler2 {

	/**
	 * Shared across calls to parse and cleared at startDocument, so one instance must not parse
	 * two inputs at once.
	 */
	private final SpannableStringBuilder text = new SpannableStringBuilder();

	/**
	 * Stack of open b tags. A closing tag pops the innermost one, so nested b tags each get their
	 * own range.
	 */
	private final List openTags = new ArrayList();

	@Override
	public final void characters(char[] chars, int start, int length) {

		// add the text to the running stream
		text.append(new String(chars, start, length));
	}

	/**
	 * The SAX parser rejects mismatched tags, which keeps pushes and pops on openTags paired.
	 */
	@Override
	public final void endElement(String uri, String localName, String name) {

		// ignore tags which aren't bold
		if (!"b".equalsIgnoreCase(localName)) {
			return;
		}

		// find the span which we started for this tag
		final StyledRange range = (StyledRange) openTags.remove(openTags
				.size() - 1);

		// apply all the styles to the range
		final int start = range.getStart();
		// The range runs from the opening tag to the current text length, so it covers all text
		// appended inside it, including nested tags.
		final int end = text.length();
		for (final Iterator i = range.getSpans().iterator(); i.hasNext();) {
			final CharacterStyle span = (CharacterStyle) i.next();
			text.setSpan(span, start, end, 0);
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		text.clear();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) {

		// ignore tags which aren't bold
		if (!"b".equalsIgnoreCase(localName)) {
			return;
		}

		// create the range which will store the rules through the doc
		final StyledRange markup = createMarkup(text.length(), attributes);
		openTags.add(markup);
	}

	/**
	 * The class attribute is read as one leading character followed by a weight. fraction =
	 * (weight-1)/4. For weight 3: alpha = round(127.5) = 128 and blue = round(31.875) = 32. Weight
	 * 1 is fully transparent, and weight 5 is opaque yellow with blue 0.
	 */
	private static StyledRange createMarkup(int start, Attributes attributes) {
		final List spans = new ArrayList();
		final String extraInfo = attributes.getValue("class");
		try {
			final int weight = Integer.parseInt(extraInfo.substring(1));
			final double fraction = (weight - 1.0) / 4.0;
			final double alpha = Math.round(255.0 * fraction);
			final double invertedFraction = 1.0 - fraction;
			final double blue = Math.round(255.0 * invertedFraction
					/ 4.0);
			final BackgroundColorSpan span = new BackgroundColorSpan(Color.argb(
					(int) alpha, 255, 255, (int) blue));
			spans.add(span);
		} catch (final Exception e) {
			Log.d("markup", String.format("markup(%d, %s)", Integer.valueOf(start), extraInfo), e);
		}
		return new StyledRange(start, spans);
	}

	public final CharSequence parse(String input) throws IOException,
			ParserConfigurationException, SAXException {

		// Start by building a sax parser to deal with the xml
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The tag handlers read localName, which only a namespace-aware parser fills in.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// The handler is this instance, so the parsed text and open ranges collect in its own
		// fields.
		reader.setContentHandler(this);

		// refuse external entities so the markup can't pull in outside content
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final SAXException e) {
			// the parser doesn't allow changing these features
		}

		// start the parsing by piping in the text
		reader.parse(new InputSource(new StringReader(input)));

		// return a fresh string to prevent future collisions caused by reused
		// builder
		return new SpannableString(text);
	}
}
