/*
 * Parses a kiosk catalog XML stream into a list of Provisional entries, each with its front pages
 * and optional products. The public constructor drives a SAX parse with the private
 * KioskContentHandler and closes the stream when done. The handler works as a small state machine.
 * startElement raises a per-tag flag, characters appends text to the buffer of the first raised
 * flag, and endElement lowers the flag. When an item element closes, endElement turns every
 * collected buffer into one Provisional and starts fresh buffers. Results are complete once the
 * constructor returns, and getProvisionals then only hands them out.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Product;
import com.velrotor.reader.model.content.Provisional;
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
 * All parsing happens inside the constructor, so a constructed instance always holds a fully read
 * document or was never created.
 */
public class KioskContentParser {

	private final static String TAG = KioskContentParser.class.toString();

	private final KioskContentHandler kioskContentHandler;

	/**
	 * The stream is closed in the finally block on both success and failure. SAXException and
	 * ParserConfigurationException are logged and rethrown as IOException that keeps only the
	 * message text.
	 */
	public KioskContentParser(InputStream inputStream, Context context) throws IOException {
		kioskContentHandler = new KioskContentHandler();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(kioskContentHandler);
			// External entities are never resolved
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning an empty source makes any DTD or external entity reference read as
					// empty text, so the parse never opens a URI named in the document.
					return new InputSource(new StringReader(""));
				}
			});
			// The parser is given a character stream, so the bytes are always decoded as UTF-8 and
			// the encoding in the XML declaration is not applied. The read buffer size comes from
			// a resource integer.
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

	/**
	 * Returns the handler's own list rather than a copy, so callers share the parsed entries.
	 */
	public List<Provisional> getProvisionals() {
		return kioskContentHandler.getProvisionals();
	}

	/**
	 * Per-tag boolean flags track which text element is open, and per-field StringBuilders collect
	 * its text. A Provisional is assembled only when its enclosing item element closes.
	 */
	private static class KioskContentHandler extends DefaultHandler {

		private static final String ITEM = "item";
		private static final String PAGE = "page";
		private static final String FRONTPAGE = "frontpage";
		private static final String IMAGES = "images";
		private static final String FOLDER = "folder";
		private final List<Provisional> provisionals;
		/**
		 * These buffers are per item. They fill while an item is open and are replaced with new
		 * builders when it closes, so text never leaks into the next item.
		 */
		private StringBuilder catalog, customer, title, generated, published, version, pages, width, height, bytes, folder;
		private List<Provisional.FrontPage> frontPages;
		private StringBuilder frontPageUrl;
		/**
		 * Holds the page number of the frontpage currently open. It returns to 1 after each
		 * frontpage closes.
		 */
		private int frontPageNumber;
		private StringBuilder edition, archive;
		/**
		 * Products collected since the last item closed. They are attached to the next Provisional
		 * that gets built.
		 */
		private List<Product> products;
		private StringBuilder productId, price, description;
		private boolean inCatalog, inTitle, inCustomer, inGenerated, inPublished, inWidth, inHeight, inVersion, inPages, inBytes, inEdition, inImages, inFolder, inFrontPage, inArchive, inProduct, inProductId, inPrice, inDescription;

		KioskContentHandler() {
			provisionals = new ArrayList<Provisional>();
			catalog = new StringBuilder();
			customer = new StringBuilder();
			title = new StringBuilder();
			generated = new StringBuilder();
			published = new StringBuilder();
			version = new StringBuilder();
			pages = new StringBuilder();
			width = new StringBuilder();
			height = new StringBuilder();
			bytes = new StringBuilder();
			folder = new StringBuilder();
			frontPages = new ArrayList<Provisional.FrontPage>();
			frontPageUrl = new StringBuilder();
			frontPageNumber = 1;
			edition = new StringBuilder();
			archive = new StringBuilder();
			products = new ArrayList<Product>();
			productId = new StringBuilder();
			price = new StringBuilder();
			description = new StringBuilder();
			inCatalog = inTitle = inCustomer = inGenerated = inPublished = inWidth = inHeight = inVersion = inPages = inBytes = inEdition = inImages = inFolder = inFrontPage = inArchive = inProduct = inProductId = inPrice = inDescription = false;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			if (inCustomer) {
				customer.append(ch, start, length);
			} else if (inTitle) {
				title.append(ch, start, length);
			} else if (inCatalog) {
				catalog.append(ch, start, length);
			} else if (inGenerated) {
				generated.append(ch, start, length);
			} else if (inPublished) {
				published.append(ch, start, length);
			} else if (inWidth) {
				width.append(ch, start, length);
			} else if (inHeight) {
				height.append(ch, start, length);
			} else if (inPages) {
				pages.append(ch, start, length);
			} else if (inVersion) {
				version.append(ch, start, length);
			} else if (inBytes) {
				bytes.append(ch, start, length);
			} else if (inFrontPage) {
				frontPageUrl.append(ch, start, length);
			} else if (inFolder) {
				folder.append(ch, start, length);
			} else if (inEdition) {
				edition.append(ch, start, length);
			} else if (inArchive) {
				archive.append(ch, start, length);
			} else if (inProduct) {
				// Text for product_id, price and description is kept only while a product element
				// is open. Outside a product, that text is dropped.
				if (inProductId) {
					productId.append(ch, start, length);
				} else if (inPrice) {
					price.append(ch, start, length);
				} else if (inDescription) {
					description.append(ch, start, length);
				}
			}
		}

		@Override
		public final void startElement(String uri, String tagName, String qualifiedName, Attributes attributes) {
			if ("customer".equals(tagName)) {
				inCustomer = true;
			} else if ("title".equals(tagName)) {
				inTitle = true;
			} else if ("catalog".equals(tagName)) {
				inCatalog = true;
			} else if ("generated".equals(tagName)) {
				inGenerated = true;
			} else if ("published".equals(tagName)) {
				inPublished = true;
			} else if ("width".equals(tagName)) {
				inWidth = true;
			} else if ("height".equals(tagName)) {
				inHeight = true;
			} else if ("pages".equals(tagName)) {
				inPages = true;
			} else if ("version".equals(tagName)) {
				inVersion = true;
			} else if ("bytes".equals(tagName)) {
				inBytes = true;
			} else if (FRONTPAGE.equals(tagName)) {
				// Each frontpage element must carry a page attribute holding an integer. Otherwise
				// Integer.parseInt throws NumberFormatException, and it escapes the parse.
				frontPageNumber = Integer.parseInt(attributes.getValue(PAGE));
				inFrontPage = true;
			} else if (FOLDER.equals(tagName)) {
				inFolder = true;
			} else if ("edition".equals(tagName)) {
				inEdition = true;
			} else if ("archive".equals(tagName)) {
				inArchive = true;
			} else if ("products".equals(tagName)) {
				// Container element, nothing to record
			} else if ("product".equals(tagName)) {
				inProduct = true;
			} else if ("product_id".equals(tagName)) {
				inProductId = true;
			} else if ("price".equals(tagName)) {
				inPrice = true;
			} else if ("description".equals(tagName)) {
				inDescription = true;
			}
		}

		@Override
		public final void endElement(String uri, String tagName, String qualifiedName) {
			if (ITEM.equals(tagName)) {
				// The archive flag is set only by the exact text "true". Any other text, including
				// an empty element, gives false.
				boolean isArchive = "true".equals(archive.toString());
				// The catalog, pages, version and bytes buffers must hold integer text, because an
				// empty or non-numeric value makes parseInt throw. Width and height instead fall
				// back to 0 through parseValue. The frontPages list is handed over as is and
				// replaced afterwards, so the Provisional keeps that instance.
				Provisional provisional = new Provisional(customer.toString(), title.toString(), generated.toString(), published.toString(), Integer.parseInt(catalog.toString()), Integer.parseInt(pages.toString()), Integer.parseInt(version.toString()), parseValue(width.toString(), 0), parseValue(height.toString(), 0), Integer.parseInt(bytes.toString()), folder.toString(), isArchive, edition.toString(), frontPages);
				provisionals.add(provisional);
				// Products are attached only when at least one was collected. The list is then
				// swapped for a new one, so the Provisional owns the old list and the next item
				// starts empty.
				if (products.size() > 0) {
					provisional.setProducts(products);
					products = new ArrayList<Product>();
				}
				// The edition text is passed to the constructor and set again here when non-empty.
				// Its buffer is reset only inside this branch.
				if (edition.length() > 0) {
					provisional.setEdition(edition.toString());
					edition = new StringBuilder();
				}
				// These resets prepare the next item. The in-flags are not touched here, because
				// each child element's own end tag already cleared its flag.
				catalog = new StringBuilder();
				pages = new StringBuilder();
				version = new StringBuilder();
				width = new StringBuilder();
				height = new StringBuilder();
				bytes = new StringBuilder();
				archive = new StringBuilder();
				customer = new StringBuilder();
				title = new StringBuilder();
				folder = new StringBuilder();
				generated = new StringBuilder();
				published = new StringBuilder();
				frontPages = new ArrayList<Provisional.FrontPage>();
			} else if ("customer".equals(tagName)) {
				inCustomer = false;
			} else if ("title".equals(tagName)) {
				inTitle = false;
			} else if ("catalog".equals(tagName)) {
				inCatalog = false;
			} else if ("generated".equals(tagName)) {
				inGenerated = false;
			} else if ("published".equals(tagName)) {
				inPublished = false;
			} else if ("width".equals(tagName)) {
				inWidth = false;
			} else if ("height".equals(tagName)) {
				inHeight = false;
			} else if ("pages".equals(tagName)) {
				inPages = false;
			} else if ("version".equals(tagName)) {
				inVersion = false;
			} else if ("bytes".equals(tagName)) {
				inBytes = false;
			} else if (FRONTPAGE.equals(tagName)) {
				// Closing a frontpage records its number and collected text. For example, a
				// frontpage with page="3" and text a.jpg adds FrontPage(3, "a.jpg") to the current
				// item.
				frontPages.add(new Provisional.FrontPage(frontPageNumber, frontPageUrl.toString()));
				frontPageUrl = new StringBuilder();
				frontPageNumber = 1;
				inFrontPage = false;
			} else if (IMAGES.equals(tagName)) {
				inImages = false;
			} else if (FOLDER.equals(tagName)) {
				inFolder = false;
			} else if ("edition".equals(tagName)) {
				inEdition = false;
			} else if ("archive".equals(tagName)) {
				inArchive = false;
			} else if ("products".equals(tagName)) {
				// Container element, nothing to record
			} else if ("product".equals(tagName)) {
				// Each closed product is added to the pending list and its three buffers are
				// cleared, so consecutive products stay separate.
				Product product = new Product(productId.toString(), price.toString(), description.toString());
				products.add(product);
				productId = new StringBuilder();
				price = new StringBuilder();
				description = new StringBuilder();
				inProduct = false;
			} else if ("product_id".equals(tagName)) {
				inProductId = false;
			} else if ("price".equals(tagName)) {
				inPrice = false;
			} else if ("description".equals(tagName)) {
				inDescription = false;
			}
		}

		/**
		 * Parsing "768" returns 768, while "" or "abc" raise NumberFormatException, which is
		 * swallowed so defaultValue is returned.
		 */
		private int parseValue(String valueString, int defaultValue) {
			int value = defaultValue;
			try {
				value = Integer.parseInt(valueString);
			} catch (NumberFormatException e) {
				// Keep the default value
			}
			return value;
		}

		public List<Provisional> getProvisionals() {
			return provisionals;
		}
	}
}
