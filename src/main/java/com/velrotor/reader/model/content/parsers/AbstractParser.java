/*
 * Base for SAX XML parsers: a subclass sets handler and then calls parse, which reads the stream
 * as UTF-8 and passes every event to that handler. Parser setup errors and SAX errors are rethrown
 * as IOException with a localized message prefix, so callers handle a single exception type. The
 * parseInteger helpers convert collected element text, falling back to a default.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AbstractParser {
	
	private static final String TAG = AbstractParser.class.toString();
	
	/**
	 * The default XML Handler
	 */
    protected DefaultHandler handler;

    /**
     * Helper to parse an Integer
     */
    protected int parseInteger(StringBuilder builder) {
    	return parseInteger(builder, 0);
    }
    
    /**
     * Helper to parse an Integer
     */
    protected int parseInteger(StringBuilder builder, int def) {
    	// Text that is not a plain decimal integer, such as "12a" or " 12" with a leading space,
    	// leaves def as the result.
    	int value = def;
        try {
        	value = Integer.parseInt(builder.toString());
        }
        catch (NumberFormatException e) {
			L.w(TAG, "no value found or invalid integer, use default value:" + builder.toString());
        }
        return value;
    }

	/**
	 * Helper to parse
	 * 
	 * @param stream The Input Stream
	 * @param context The Context
	 */
	protected void parse(InputStream stream, Context context) throws IOException {
		try {
            // Set up the SAX parser
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(handler);
            // Never resolve external entities
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to a reader with no content, so entity
                    // references add nothing and nothing outside the stream is read.
                    return new InputSource(new StringReader(""));
                }
            });

            // The buffer size comes from an integer resource. The stream is not closed here, so
            // its owner must close it.
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), context.getResources().getInteger(R.integer.buffer_size_2k));
            xmlReader.parse(new InputSource(reader));
            
        }
        catch (ParserConfigurationException pce) {
        	throw new IOException(context.getString(R.string.log_error_xml_exception) + ", Exception caught " + pce.getMessage(), pce);
        }
        catch (SAXException se) {
        	throw new IOException(context.getString(R.string.log_error_xml_exception) + ", Exception caught " + se.getMessage(), se);
        }
	}
}
