package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.RSSImageItem;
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
 * Reads the image RSS feed (RSS 2.0, {@code rss/channel/item}) into {@link RSSImageItem}s.
 * <p>
 * Per {@code item}:
 * <ul>
 * <li>title: {@code title};</li>
 * <li>url: {@code link}, else an {@code url} element of the item;</li>
 * <li>image: an {@code image} element of the item, its text or its {@code url} child; else the
 * {@code url} attribute of an {@code enclosure} (one of type image/*, or without a type); else the
 * {@code url} attribute of a Media RSS {@code media:content} or {@code media:thumbnail};</li>
 * <li>description: {@code description};</li>
 * <li>category: {@code category} (the first one when there are several);</li>
 * <li>guid: {@code guid};</li>
 * <li>publication: {@code pubDate}, else {@code publication}; kept as the feed gives it.</li>
 * </ul>
 * Values are trimmed; missing values become "" (the image url is cut by
 * {@link RSSImageItem#getLocalLocation}, so it must not be null). Elements outside {@code item},
 * such as the channel's own {@code image}, are ignored.
 * <p>
 * The document is parsed in the constructor; like {@link KioskContentParser} a malformed
 * document is logged and reported as an {@link IOException}. The stream is always closed.
 */
public class RSSImageParser {

	private final static String TAG = RSSImageParser.class.toString();

	private final RSSImageHandler rssImageHandler;

	public RSSImageParser(InputStream inputStream, Context context) throws IOException {
		rssImageHandler = new RSSImageHandler();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(rssImageHandler);
			// External entities are never resolved
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source is returned for every external entity and DTD, so a DOCTYPE
					// pointing elsewhere reads as empty instead of being fetched.
					return new InputSource(new StringReader(""));
				}
			});
			// The reader decodes the bytes as UTF-8 and the parser gets characters, so an encoding
			// named in the XML declaration is not applied.
			xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), context.getResources().getInteger(R.integer.buffer_size_2k))));
		} catch (SAXException e) {
			L.e(TAG, context.getString(R.string.log_debug_sax_parser_exception), e);
			// Only the message is kept; the cause's stack trace is in the log line above.
			throw new IOException(e.getMessage());
		} catch (ParserConfigurationException e) {
			L.e(TAG, context.getString(R.string.log_debug_parser_configuration_caught), e);
			throw new IOException(e.getMessage());
		} finally {
			// The stream can be null here: the reader constructor throws NullPointerException for
			// a null stream, and this check keeps finally from throwing a second one.
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public List<RSSImageItem> getRSSItems() {
		return rssImageHandler.getRSSImageItems();
	}

	/**
	 * The element's name as written in the document: plain for RSS's own elements, with its prefix
	 * ("media:content") for elements of other namespaces, so these never pass for RSS elements.
	 * Works whether or not the SAX parser processes namespaces.
	 */
	private static String elementName(String uri, String localName, String qualifiedName) {
		// The qualified name carries the prefix as written, so it is preferred.
		if (qualifiedName != null && qualifiedName.length() > 0) {
			return qualifiedName;
		}
		if (localName == null) {
			return "";
		}
		// Without a qualified name the namespace URI stands where a prefix would be; the name
		// still holds ':' and so never matches a plain RSS element.
		return uri != null && uri.length() > 0 ? uri + ":" + localName : localName;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static class RSSImageHandler extends DefaultHandler {

		private static final String ITEM = "item";
		private static final String LINK = "link";
		private static final String PUB_DATE = "pubDate";
		private static final String ENCLOSURE = "enclosure";
		private static final String MEDIA_CONTENT = "content";
		private static final String MEDIA_THUMBNAIL = "thumbnail";
		private static final String URL_ATTRIBUTE = "url";
		private static final String TYPE_ATTRIBUTE = "type";
		private static final String MEDIUM_ATTRIBUTE = "medium";

		private final List<RSSImageItem> rssImageItems;
		private StringBuilder text;
		private String title, link, urlElement, image, enclosureImage, mediaImage, description, category, guid, pubDate, publication;
		private boolean inItem, inImage;

		RSSImageHandler() {
			rssImageItems = new ArrayList<RSSImageItem>();
			text = new StringBuilder();
			inItem = inImage = false;
			clearItem();
		}

		private void clearItem() {
			title = link = urlElement = image = enclosureImage = mediaImage = description = category = guid = pubDate = publication = null;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			// Text outside an item is dropped, so channel-level values never reach the first item.
			if (inItem) {
				text.append(ch, start, length);
			}
		}

		@Override
		public final void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
			String tagName = elementName(uri, localName, qualifiedName);
			if (ITEM.equals(tagName)) {
				inItem = true;
				// An item start also ends any image state left open, so each item starts clean.
				inImage = false;
				clearItem();
			} else if (inItem) {
				if (RSSImageItem.IMAGE_URL.equals(tagName)) {
					inImage = true;
				} else if (ENCLOSURE.equals(tagName)) {
					String type = attributes.getValue(TYPE_ATTRIBUTE);
					String url = attributes.getValue(URL_ATTRIBUTE);
					// Only the first enclosure that qualifies is kept; one without a type counts
					// as an image.
					if (isEmpty(enclosureImage) && !isEmpty(url) && (isEmpty(type) || type.startsWith("image/"))) {
						enclosureImage = url.trim();
					}
				} else if (tagName.indexOf(':') >= 0) {
					// Matching on the part after the last ':' accepts any prefix, e.g.
					// "media:thumbnail" and "m:thumbnail" both give "thumbnail".
					String localPart = tagName.substring(tagName.lastIndexOf(':') + 1);
					if (MEDIA_CONTENT.equals(localPart) || MEDIA_THUMBNAIL.equals(localPart)) {
						String url = attributes.getValue(URL_ATTRIBUTE);
						String type = attributes.getValue(TYPE_ATTRIBUTE);
						String medium = attributes.getValue(MEDIUM_ATTRIBUTE);
						// Both type and medium must allow an image, e.g. type "image/jpeg" with no
						// medium passes, while medium "video" fails.
						boolean isImage = (isEmpty(type) || type.startsWith("image/")) && (isEmpty(medium) || "image".equals(medium));
						if (isEmpty(mediaImage) && !isEmpty(url) && isImage) {
							mediaImage = url.trim();
						}
					}
				}
			}
			// Text is restarted at every element start and end, so a parent's value holds only the
			// text after its last child, never its children's text.
			text = new StringBuilder();
		}

		@Override
		public final void endElement(String uri, String localName, String qualifiedName) {
			if (!inItem) {
				return;
			}
			String tagName = elementName(uri, localName, qualifiedName);
			String value = text.toString().trim();
			text = new StringBuilder();
			// Every element closed inside the image element is consumed here, so a title or link
			// within it never becomes the item's.
			if (inImage) {
				if (RSSImageItem.IMAGE_URL.equals(tagName)) {
					// <image>url</image>, unless a <url> child already gave it
					if (isEmpty(image)) {
						image = value;
					}
					inImage = false;
				} else if (RSSImageItem.URL.equals(tagName)) {
					// <image><url>url</url></image>
					image = value;
				}
				return;
			}
			if (ITEM.equals(tagName)) {
				// Empty counts as missing in these fallbacks, e.g. an empty link falls back to the
				// url element.
				String url = !isEmpty(link) ? link : urlElement;
				String imageUrl = !isEmpty(image) ? image : (!isEmpty(enclosureImage) ? enclosureImage : mediaImage);
				String published = !isEmpty(pubDate) ? pubDate : publication;
				// An item is added even when every field is empty.
				rssImageItems.add(new RSSImageItem(orEmpty(title), orEmpty(url), orEmpty(imageUrl), orEmpty(description), orEmpty(category), orEmpty(guid), orEmpty(published)));
				clearItem();
				// Elements between items are ignored until the next item starts.
				inItem = false;
			} else if (RSSImageItem.TITLE.equals(tagName)) {
				title = value;
			} else if (LINK.equals(tagName)) {
				link = value;
			} else if (RSSImageItem.URL.equals(tagName)) {
				urlElement = value;
			} else if (RSSImageItem.DESCRIPTION.equals(tagName)) {
				description = value;
			} else if (RSSImageItem.CATEGORY.equals(tagName)) {
				// The first category wins even when it is empty, since only null lets a later one
				// in.
				if (category == null) {
					category = value;
				}
			} else if (RSSImageItem.GUID.equals(tagName)) {
				guid = value;
			} else if (PUB_DATE.equals(tagName)) {
				pubDate = value;
			} else if (RSSImageItem.PUBLICATION.equals(tagName)) {
				publication = value;
			}
		}

		private static String orEmpty(String value) {
			return value == null ? "" : value;
		}

		public List<RSSImageItem> getRSSImageItems() {
			return rssImageItems;
		}
	}
}
