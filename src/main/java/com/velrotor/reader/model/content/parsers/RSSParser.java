package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.utilities.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed ({@code rss/channel/item}) into {@link RSSItem}s.
 * <p>
 * Per {@code item}: {@code title} is the title, {@code link} the url and {@code pubDate} the
 * publication date, as the lists expect it: "yyyy-MM-dd HH:mm" (see {@link #publicationDate}).
 * The element names of {@link RSSItem}'s keys, {@code url} and {@code published}, are read as
 * well when an item has no {@code link} or {@code pubDate}. Elements outside {@code item}
 * (the channel's own title, link, image...) and elements of other namespaces ({@code atom:link})
 * are ignored. Values are trimmed; missing values become "".
 * <p>
 * The document is parsed in the constructor; like {@link KioskContentParser} a malformed
 * document is logged and reported as an {@link IOException}. The stream is always closed.
 */
public class RSSParser {

	private final static String TAG = RSSParser.class.toString();

	private final RSSHandler rssHandler;

	public RSSParser(InputStream inputStream, Context context) throws IOException {
		rssHandler = new RSSHandler();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(rssHandler);
			// External entities are never resolved
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), context.getResources().getInteger(R.integer.buffer_size_2k))));
		} catch (SAXException e) {
			L.e(TAG, context.getString(R.string.log_debug_sax_parser_exception), e);
			throw new IOException(e.getMessage());
		} catch (ParserConfigurationException e) {
			L.e(TAG, context.getString(R.string.log_debug_parser_configuration_caught), e);
			throw new IOException(e.getMessage());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public List<RSSItem> getRSSItems() {
		return rssHandler.getRSSItems();
	}

	public boolean hasRssItems() {
		return !rssHandler.getRSSItems().isEmpty();
	}

	/**
	 * A pubDate in RSS's usual form ("Fri, 11 Dec 2026 07:40:00 +0100") as "yyyy-MM-dd HH:mm" in this
	 * device's time zone; a date in another form (the publisher's server writes "yyyy-MM-dd HH:mm") as it is.
	 */
	static String publicationDate(String pubDate) {
		try {
			Date date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
		} catch (ParseException e) {
			return pubDate;
		}
	}

	/**
	 * The element's name as written in the document: plain for RSS's own elements, with its prefix
	 * ("atom:link") for elements of other namespaces, so these never pass for RSS elements.
	 * Works whether or not the SAX parser processes namespaces.
	 */
	private static String elementName(String uri, String localName, String qualifiedName) {
		if (qualifiedName != null && qualifiedName.length() > 0) {
			return qualifiedName;
		}
		if (localName == null) {
			return "";
		}
		return uri != null && uri.length() > 0 ? uri + ":" + localName : localName;
	}

	private static class RSSHandler extends DefaultHandler {

		private static final String ITEM = "item";
		private static final String TITLE = "title";
		private static final String LINK = "link";
		private static final String PUB_DATE = "pubDate";

		private final List<RSSItem> rssItems;
		private StringBuilder text;
		private String title, link, pubDate;
		private boolean inItem;

		RSSHandler() {
			rssItems = new ArrayList<RSSItem>();
			text = new StringBuilder();
			inItem = false;
			clearItem();
		}

		private void clearItem() {
			title = link = pubDate = null;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			if (inItem) {
				text.append(ch, start, length);
			}
		}

		@Override
		public final void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
			String tagName = elementName(uri, localName, qualifiedName);
			if (ITEM.equals(tagName)) {
				inItem = true;
				clearItem();
			}
			text = new StringBuilder();
		}

		@Override
		public final void endElement(String uri, String localName, String qualifiedName) {
			if (!inItem) {
				return;
			}
			String tagName = elementName(uri, localName, qualifiedName);
			String value = text.toString().trim();
			if (ITEM.equals(tagName)) {
				rssItems.add(new RSSItem(orEmpty(title), orEmpty(link), orEmpty(pubDate)));
				clearItem();
				inItem = false;
			} else if (TITLE.equals(tagName)) {
				title = value;
			} else if (LINK.equals(tagName)) {
				link = value;
			} else if (RSSItem.URL.equals(tagName)) {
				if (link == null || link.length() == 0) {
					link = value;
				}
			} else if (PUB_DATE.equals(tagName)) {
				pubDate = publicationDate(value);
			} else if (RSSItem.PUBLISHED.equals(tagName)) {
				if (pubDate == null || pubDate.length() == 0) {
					pubDate = value;
				}
			}
			text = new StringBuilder();
		}

		private static String orEmpty(String value) {
			return value == null ? "" : value;
		}

		public List<RSSItem> getRSSItems() {
			return rssItems;
		}
	}
}
