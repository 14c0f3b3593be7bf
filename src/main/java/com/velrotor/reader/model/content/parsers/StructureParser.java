/*
 * Builds a tree of Edition folders from a structure XML document. The static getStructure checks a
 * stored download time, refreshes the local copy from app assets or a URL when it is stale, and
 * then parses the local file. Parsing runs in the constructor through StructureHandler. That
 * handler keeps a stack of ancestor folders, so each folder element becomes a child of the folder
 * enclosing it. Text elements set fields on whichever folder is innermost when they close.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class StructureParser {

	private static final String TAG = StructureParser.class.toString();
	private final StructureHandler structureHandler;

	/**
	 * The whole stream is parsed in the constructor and closed in the finally block. SAX and
	 * configuration failures are logged and rethrown as IOException that keeps only the message.
	 */
	public StructureParser(InputStream inputStream, Context context) throws IOException {
		structureHandler = new StructureHandler(context);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			xmlReader.setContentHandler(structureHandler);
			// External entities are never resolved
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source makes DTDs and external entities read as nothing, so no URI
					// from the document is opened.
					return new InputSource(new StringReader(""));
				}
			});
			// Because the parser gets a character stream, decoding is always UTF-8 regardless of
			// the XML declaration.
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

	public Edition getStructure() {
		return structureHandler.getRoot();
	}

	/**
	 * Loading from the local file always follows the optional download, so the last saved copy is
	 * used between refreshes. If the download throws, loading is never reached.
	 */
	public static Edition getStructure(Context context) throws IOException {
		if (exceedLastDownloadTime(context)) {
			L.d(TAG, context.getString(R.string.log_debug_download_kiosk_xml));
			StructureParser.downloadStructure(context);
		}
		return StructureParser.loadStructure(context);
	}

	public static boolean exceedLastDownloadTime(Context context) {
		long lastXMLDownloadTime = ReaderPreferenceUtilities.getPreferencesLong("structure_xml_last_downloaded_key");
		int structureReDownloadPeriod = context.getResources().getInteger(R.integer.structure_xml_redownload_period);
		// The result is true once more than the resource period, in milliseconds, has passed since
		// the stored time.
		return lastXMLDownloadTime < (System.currentTimeMillis() - structureReDownloadPeriod);		
	}

	private static Edition loadStructure(Context context) throws IOException {
		final String xmlFileName = context.getString(R.string.local_url_structure_xml);
		InputStream inputStream = context.openFileInput(xmlFileName);
		return parseStructure(context, inputStream);
	}

	private static Edition parseStructure(Context context, InputStream inputStream) throws IOException {
		StructureParser structureParser = new StructureParser(inputStream, context);
		Edition structure = structureParser.getStructure();
		return structure;
	}

	public static void downloadStructure(Context context) throws IOException {
		InputStream inputStream = getStructureInputStream(context);
		final String xmlFilename = context.getString(R.string.local_url_structure_xml);
		FileOutputStream fileOutputStream = context.openFileOutput(xmlFilename, Context.MODE_PRIVATE);
		StreamHandling.writeData(context, fileOutputStream, inputStream);
		// The timestamp is written only after writeData returns. A failure before this point
		// leaves the old time, so the next call tries again.
		ReaderPreferenceUtilities.setPreferenceValue("structure_xml_last_downloaded_key", System.currentTimeMillis());
	}

	private static InputStream getStructureInputStream(Context context) throws IOException {
		// The source string is built by formatting the structure URL resource with the main
		// prefix.
		String source = context.getString(R.string.url_structure_source, context.getString(R.string.main_prefix));
		String android_assets = context.getString(R.string.android_assets);
		if (source.startsWith(android_assets)) {
			// A source that starts with the assets marker is read from the app's bundled assets,
			// using the remainder after the marker as the asset path. Any other source is fetched
			// through URLHelper.
			return context.getResources().getAssets().open(source.substring(android_assets.length()));
		} else {
			return URLHelper.getInputStream(source);
		}
	}

	private static class StructureHandler extends DefaultHandler {

		private static final String IMAGE = "image";
		private static final String DATE = "date";
		private static final String VERSION = "version";
		private static final String CATALOG = "catalog";
		private static final String URL = "url";
		private static final String NAME = "name";
		private static final String CUSTOMER = "customer";
		private static final String FOLDER = "folder";
		/**
		 * The stack holds the ancestors of currentFolder, so its size equals the current folder
		 * nesting depth.
		 */
		private final Stack<Edition> stack;
		private StringBuilder customer, name, image, url, catalog, version, date;
		private boolean inCustomer, inName, inImage, inUrl, inCatalog, inVersion, inDate;

		private final Edition root;
		/**
		 * Text elements outside any folder element are applied to the root, since currentFolder
		 * starts there.
		 */
		private Edition currentFolder;

		public StructureHandler(Context context) {
			stack = new Stack<Edition>();
			customer = new StringBuilder();
			name = new StringBuilder();
			image = new StringBuilder();
			url = new StringBuilder();
			catalog = new StringBuilder();
			version = new StringBuilder();
			date = new StringBuilder();
			root = new Edition(context.getString(R.string.empty));
			currentFolder = root;
			inCustomer = inName = inImage = inUrl = inCatalog = inVersion = inDate = false;
		}

		public Edition getRoot() {
			return root;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			if (inCustomer) {
				customer.append(ch, start, length);
			} else if (inName) {
				name.append(ch, start, length);
			} else if (inUrl) {
				url.append(ch, start, length);
			} else if (inCatalog) {
				catalog.append(ch, start, length);
			} else if (inVersion) {
				version.append(ch, start, length);
			} else if (inDate) {
				date.append(ch, start, length);
			} else if (inImage) {
				image.append(ch, start, length);
			}
		}

		@Override
		public final void startElement(String uri, String tagName, String qualifiedName, Attributes attributes) {
			if (FOLDER.equals(tagName)) {
				// Each folder element opens a new Edition named by its id attribute and descends
				// into it.
				final String eid = attributes.getValue("id");
				final Edition folder = new Edition(eid);
				changeToSubFolder(folder);
			} else if (CUSTOMER.equals(tagName)) {
				inCustomer = true;
			} else if (NAME.equals(tagName)) {
				inName = true;
			} else if (IMAGE.equals(tagName)) {
				inImage = true;
			} else if (URL.equals(tagName)) {
				inUrl = true;
			} else if (CATALOG.equals(tagName)) {
				inCatalog = true;
			} else if (VERSION.equals(tagName)) {
				inVersion = true;
			} else if (DATE.equals(tagName)) {
				inDate = true;
			}
		}

		@Override
		public final void endElement(String uri, String tagName, String qualifiedName) {
			if (FOLDER.equals(tagName)) {
				returnToParentFolder();
			} else if (CUSTOMER.equals(tagName)) {
				// Values are applied when their element closes, so they land on the innermost open
				// folder. A repeated element calls the setter again with the newer text.
				currentFolder.setCustomer(customer.toString());
				customer = new StringBuilder();
				inCustomer = false;
			} else if (NAME.equals(tagName)) {
				currentFolder.setName(name.toString());
				name = new StringBuilder();
				inName = false;
			} else if (URL.equals(tagName)) {
				// Both url and image feed setImage, so the element that closes later decides the
				// value. The image buffer is applied only if it collected at least one character.
				currentFolder.setImage(url.toString());
				url = new StringBuilder();
				inUrl = false;
			} else if (CATALOG.equals(tagName)) {
				currentFolder.setCatalog(catalog.toString());
				catalog = new StringBuilder();
				inCatalog = false;
			} else if (VERSION.equals(tagName)) {
				currentFolder.setVersion(version.toString());
				version = new StringBuilder();
				inVersion = false;
			} else if (DATE.equals(tagName)) {
				currentFolder.setDate(date.toString());
				date = new StringBuilder();
				inDate = false;
			} else if (IMAGE.equals(tagName)) {
				if (image.length() > 0) {
					currentFolder.setImage(image.toString());
					image = new StringBuilder();
				}
				inImage = false;
			}
		}

		/**
		 * Saves the current folder, links the new folder as its child with a back reference to the
		 * parent, and makes the new folder current.
		 */
		private void changeToSubFolder(Edition folder) {
			stack.add(currentFolder);
			currentFolder.addEdition(folder);
			folder.setParent(currentFolder);
			currentFolder = folder;
		}

		private void returnToParentFolder() {
			// SAX reports an end tag only for a matching start tag, so each pop pairs with an
			// earlier push from changeToSubFolder.
			currentFolder = stack.pop(); 
		}
	}

}
