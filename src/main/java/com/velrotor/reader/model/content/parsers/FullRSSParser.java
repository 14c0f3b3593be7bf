package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.utilities.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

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
 * Reads the full RSS feed (RSS 2.0, {@code rss/channel/item}) into {@link FullRSS} items.
 * <p>
 * Per {@code item}: {@code guid}, {@code title}, {@code category} (the first one when an item has
 * several), {@code source} (the url of the full content: its {@code url} attribute when it has
 * one, as in standard RSS {@code <source url="...">name</source>}, else its text), {@code link}
 * and {@code pubDate} (as the lists expect it, "yyyy-MM-dd HH:mm": see {@link RSSParser#publicationDate};
 * they cut the time at the space). When an item has no {@code pubDate}, a
 * {@code published} element is used. Further {@code description}, and the image the cards show:
 * an {@code image} element of the item (its text or its {@code url} child), else the {@code url}
 * attribute of an {@code enclosure} of type image/* (or without a type), else that of a Media RSS
 * {@code media:content} or {@code media:thumbnail}; its size from the {@code width} and
 * {@code height} attributes (or children, as in RSS's channel {@code image}) of the element that
 * gave the url; an unknown size is 0x0. Values are trimmed; missing values become "". Elements
 * outside {@code item} and elements of other namespaces ({@code atom:link}) are not item data.
 * <p>
 * <b>Limited content.</b> The feed url carries the user's credentials
 * ({@code FullRSS.getFullRSSUrl}); for a user without access the server sends limited content,
 * and the callers ({@code FullRSSListFragment}, {@code FullRSSContentFragment}) then show the
 * "limited_rss_content" message, remember the download as not complete and download again
 * later. Nothing in the app's code names the marker, so this parser takes the feed as limited
 * when any of these says true ("true", "yes" or "1", any case):
 * <ul>
 * <li>a {@code limited} attribute of {@code rss} or {@code channel}, e.g.
 * {@code <channel limited="true">};</li>
 * <li>a {@code limited} element outside the items, e.g. {@code <channel><limited>true</limited>}.</li>
 * </ul>
 * Without such a marker the feed is full ({@link #isLimited()} false).
 * <p>
 * The document is parsed in the constructor; like {@link KioskContentParser} a malformed
 * document is logged and reported as an {@link IOException}. The stream is always closed.
 */
public class FullRSSParser {

	private final static String TAG = FullRSSParser.class.toString();

	private final FullRSSHandler fullRSSHandler;

	public FullRSSParser(InputStream inputStream, Context context) throws IOException {
		fullRSSHandler = new FullRSSHandler();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(fullRSSHandler);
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

	/** The feed's items, in the order of the feed. */
	public List<FullRSS> getFullRSSItems() {
		return fullRSSHandler.getFullRSSItems();
	}

	/** Whether the server sent limited content (see the class comment for the marker). */
	public boolean isLimited() {
		return fullRSSHandler.isLimited();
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

	private static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		String trimmed = value.trim();
		return "true".equalsIgnoreCase(trimmed) || "yes".equalsIgnoreCase(trimmed) || "1".equals(trimmed);
	}

	private static class FullRSSHandler extends DefaultHandler {

		private static final String RSS = "rss";
		private static final String CHANNEL = "channel";
		private static final String ITEM = "item";
		private static final String TITLE = "title";
		private static final String LINK = "link";
		private static final String PUB_DATE = "pubDate";
		private static final String LIMITED = "limited";
		private static final String URL_ATTRIBUTE = "url";
		private static final String ENCLOSURE = "enclosure";
		private static final String MEDIA_CONTENT = "content";
		private static final String MEDIA_THUMBNAIL = "thumbnail";
		private static final String TYPE_ATTRIBUTE = "type";
		private static final String MEDIUM_ATTRIBUTE = "medium";
		private static final String WIDTH = "width";
		private static final String HEIGHT = "height";

		private final List<FullRSS> fullRSSItems;
		private StringBuilder text;
		private String guid, title, category, source, sourceUrlAttribute, link, pubDate;
		private boolean inItem, limited;
		private String description, image, enclosureImage, mediaImage;
		private String imageWidth, imageHeight, enclosureWidth, enclosureHeight, mediaWidth, mediaHeight;
		private boolean inImage;

		FullRSSHandler() {
			fullRSSItems = new ArrayList<FullRSS>();
			text = new StringBuilder();
			inItem = limited = false;
			clearItem();
		}

		private void clearItem() {
			guid = title = category = source = sourceUrlAttribute = link = pubDate = null;
			description = image = enclosureImage = mediaImage = null;
			imageWidth = imageHeight = enclosureWidth = enclosureHeight = mediaWidth = mediaHeight = null;
			inImage = false;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public final void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
			String tagName = elementName(uri, localName, qualifiedName);
			if (ITEM.equals(tagName)) {
				inItem = true;
				clearItem();
			} else if (RSS.equals(tagName) || CHANNEL.equals(tagName)) {
				if (isTrue(attributes.getValue(LIMITED))) {
					limited = true;
				}
			} else if (inItem && FullRSS.SOURCE.equals(tagName)) {
				sourceUrlAttribute = attributes.getValue(URL_ATTRIBUTE);
			} else if (inItem && FullRSS.IMAGE.equals(tagName)) {
				inImage = true;
				imageWidth = attributes.getValue(WIDTH);
				imageHeight = attributes.getValue(HEIGHT);
			} else if (inItem && ENCLOSURE.equals(tagName)) {
				String type = attributes.getValue(TYPE_ATTRIBUTE);
				String url = attributes.getValue(URL_ATTRIBUTE);
				if (isEmpty(enclosureImage) && !isEmpty(url) && (isEmpty(type) || type.startsWith("image/"))) {
					enclosureImage = url.trim();
					enclosureWidth = attributes.getValue(WIDTH);
					enclosureHeight = attributes.getValue(HEIGHT);
				}
			} else if (inItem && tagName.indexOf(':') >= 0) {
				String localPart = tagName.substring(tagName.lastIndexOf(':') + 1);
				if (MEDIA_CONTENT.equals(localPart) || MEDIA_THUMBNAIL.equals(localPart)) {
					String url = attributes.getValue(URL_ATTRIBUTE);
					String type = attributes.getValue(TYPE_ATTRIBUTE);
					String medium = attributes.getValue(MEDIUM_ATTRIBUTE);
					boolean isImage = (isEmpty(type) || type.startsWith("image/")) && (isEmpty(medium) || "image".equals(medium));
					if (isEmpty(mediaImage) && !isEmpty(url) && isImage) {
						mediaImage = url.trim();
						mediaWidth = attributes.getValue(WIDTH);
						mediaHeight = attributes.getValue(HEIGHT);
					}
				}
			}
			text = new StringBuilder();
		}

		@Override
		public final void endElement(String uri, String localName, String qualifiedName) {
			String tagName = elementName(uri, localName, qualifiedName);
			String value = text.toString().trim();
			text = new StringBuilder();
			if (!inItem) {
				if (LIMITED.equals(tagName) && isTrue(value)) {
					limited = true;
				}
				return;
			}
			if (inImage) {
				if (FullRSS.IMAGE.equals(tagName)) {
					// <image>url</image>, unless a <url> child already gave it
					if (isEmpty(image)) {
						image = value;
					}
					inImage = false;
				} else if (URL_ATTRIBUTE.equals(tagName)) {
					image = value;
				} else if (WIDTH.equals(tagName)) {
					imageWidth = value;
				} else if (HEIGHT.equals(tagName)) {
					imageHeight = value;
				}
				return;
			}
			if (ITEM.equals(tagName)) {
				// Standard RSS: <source url="...">channel name</source>; else the text is the url
				String sourceValue = source;
				if (sourceUrlAttribute != null && sourceUrlAttribute.trim().length() > 0) {
					sourceValue = sourceUrlAttribute.trim();
				}
				FullRSS.ImageSize imageSize;
				String imageValue;
				if (!isEmpty(image)) {
					imageValue = image;
					imageSize = imageSize(imageWidth, imageHeight);
				} else if (!isEmpty(enclosureImage)) {
					imageValue = enclosureImage;
					imageSize = imageSize(enclosureWidth, enclosureHeight);
				} else {
					imageValue = mediaImage;
					imageSize = imageSize(mediaWidth, mediaHeight);
				}
				fullRSSItems.add(new FullRSS(orEmpty(guid), orEmpty(title), orEmpty(category), orEmpty(sourceValue), orEmpty(link), orEmpty(pubDate),
						orEmpty(imageValue), imageSize, orEmpty(description)));
				clearItem();
				inItem = false;
			} else if (FullRSS.GUID.equals(tagName)) {
				guid = value;
			} else if (TITLE.equals(tagName)) {
				title = value;
			} else if (FullRSS.CATEGORY.equals(tagName)) {
				if (category == null) {
					category = value;
				}
			} else if (FullRSS.SOURCE.equals(tagName)) {
				source = value;
			} else if (LINK.equals(tagName)) {
				link = value;
			} else if (FullRSS.DESCRIPTION.equals(tagName)) {
				description = value;
			} else if (PUB_DATE.equals(tagName)) {
				pubDate = RSSParser.publicationDate(value);
			} else if (RSSItem.PUBLISHED.equals(tagName)) {
				if (pubDate == null || pubDate.length() == 0) {
					pubDate = value;
				}
			}
		}

		private static String orEmpty(String value) {
			return value == null ? "" : value;
		}

		private static boolean isEmpty(String value) {
			return value == null || value.trim().length() == 0;
		}

		/** The size of the feed's width and height; 0x0 unless both are positive numbers. */
		private static FullRSS.ImageSize imageSize(String width, String height) {
			int w = pixels(width);
			int h = pixels(height);
			return w > 0 && h > 0 ? new FullRSS.ImageSize(w, h) : new FullRSS.ImageSize(0, 0);
		}

		private static int pixels(String value) {
			if (value == null) {
				return 0;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public List<FullRSS> getFullRSSItems() {
			return fullRSSItems;
		}

		public boolean isLimited() {
			return limited;
		}
	}
}
