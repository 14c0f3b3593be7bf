package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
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
 * Reads the region list into {@link RegionItem}s, in the order of the document.
 * <p>
 * Each region is a {@code region} element (an {@code item} element is taken the same way),
 * wherever it stands (e.g. {@code <regions><region>...</region></regions>}). Its name and
 * prefix are read from {@code name} and {@code prefix} child elements, e.g.
 * {@code <region><name>North</name><prefix>north</prefix></region>}, or from attributes of the
 * same names, {@code <region name="North" prefix="north"/>}; a child element wins over an
 * attribute unless it is empty. Values are trimmed; a missing value becomes "" (never null, as
 * {@link RegionItem#compareTo} compares prefixes). A region with neither name nor prefix is
 * skipped.
 * <p>
 * The document is parsed in the constructor; like {@link KioskContentParser} a malformed
 * document is logged and reported as an {@link IOException}. The stream is always closed.
 */
public class RegionParser {

	private final static String TAG = RegionParser.class.toString();

	private final RegionHandler regionHandler;

	public RegionParser(InputStream inputStream, Context context) throws IOException {
		regionHandler = new RegionHandler();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(regionHandler);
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

	public List<RegionItem> getRegionItems() {
		return regionHandler.getRegionItems();
	}

	/** The element's name without a namespace prefix, whether or not namespaces are processed. */
	private static String elementName(String localName, String qualifiedName) {
		String name = localName != null && localName.length() > 0 ? localName : qualifiedName;
		if (name == null) {
			return "";
		}
		// indexOf gives -1 without a ':', so the name is kept whole; "r:region" gives "region".
		// Unlike the RSS parsers, prefixed elements match here.
		return name.substring(name.indexOf(':') + 1);
	}

	private static class RegionHandler extends DefaultHandler {

		private static final String REGION = "region";
		private static final String ITEM = "item";

		private final List<RegionItem> regionItems;
		private StringBuilder text;
		private String name, prefix;
		private boolean inRegion;

		RegionHandler() {
			regionItems = new ArrayList<RegionItem>();
			text = new StringBuilder();
			inRegion = false;
			name = prefix = null;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			// Text outside a region is dropped.
			if (inRegion) {
				text.append(ch, start, length);
			}
		}

		@Override
		public final void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
			String tagName = elementName(localName, qualifiedName);
			if (REGION.equals(tagName) || ITEM.equals(tagName)) {
				inRegion = true;
				// Attributes are read first; child elements closed later may replace them.
				name = attributes.getValue(RegionItem.NAME);
				prefix = attributes.getValue(RegionItem.PREFIX);
			}
			text = new StringBuilder();
		}

		@Override
		public final void endElement(String uri, String localName, String qualifiedName) {
			if (!inRegion) {
				return;
			}
			String tagName = elementName(localName, qualifiedName);
			String value = text.toString().trim();
			// Restarted after each end, so the region element's own value is only the text after
			// its last child, and it is not used.
			text = new StringBuilder();
			if (REGION.equals(tagName) || ITEM.equals(tagName)) {
				String regionName = name == null ? "" : name.trim();
				String regionPrefix = prefix == null ? "" : prefix.trim();
				// A region whose values are both empty after trimming is skipped.
				if (regionName.length() > 0 || regionPrefix.length() > 0) {
					regionItems.add(new RegionItem(regionName, regionPrefix));
				}
				name = prefix = null;
				// A region nested in another ends both: the outer one's later children and its own
				// end are then ignored, so the outer one is never added.
				inRegion = false;
			} else if (RegionItem.NAME.equals(tagName)) {
				// A non-empty child replaces the attribute; an empty child only fills a missing
				// one, e.g. name="North" with an empty name element keeps "North".
				if (value.length() > 0 || name == null) {
					name = value;
				}
			} else if (RegionItem.PREFIX.equals(tagName)) {
				if (value.length() > 0 || prefix == null) {
					prefix = value;
				}
			}
		}

		public List<RegionItem> getRegionItems() {
			return regionItems;
		}
	}
}
