package com.eldato.cnf;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.StreamTools;
import com.eldato.cnf.util.Vector;
import com.eldato.cnf.xml.reader.ProgressFilterInputStream;
import com.eldato.cnf.xml.reader.XMLParseProgressListener;
import com.eldato.cnf.xml.reader.XMLSpecReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * CvXMLSpecReader uses the CNF XML Specification reader which parses using SAX.
 * The incoming stream is wrapped in a progress filter so that progress can be
 * reported and the parse can be cancelled.
 * 
 * 
 */
public class CvXMLSpecReader extends XMLSpecReader {

	/**
	 * Parses with parseWithXmlPullDriver. The properties are collected by this handler's callbacks while the parse
	 * runs.
	 */
	@Override
	public Vector<Assoc<String, Object>> read(String pURLString,
			XMLParseProgressListener pListener) throws Exception {

		parseWithXmlPullDriver(pURLString, pListener);

		return getCurrentProps();

	}

	/**
	 * Uses the default SAXParserFactory parser with only the content handler set, so this class
	 * gets no DTD, entity or error callbacks. read does not use this path.
	 */
	public void parseWithSaxReader(String pURLString, XMLParseProgressListener pListener)
			throws Exception {

		// We need to filter all the incoming data so that a user can cancel
		// long running operations and so that a UI thread can process updates
		// that
		// the parsing thread generates. We use a ProgressFilterInputStream
		// for that task. It will handle multiple interfaces.

		ProgressFilterInputStream in = new ProgressFilterInputStream(
				StreamTools.open(pURLString), pListener, pURLString);

		// The filter is configured, now use it

		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);

			// Parse the incoming stream - note that errors might be processed
			// by the progress filter.

			xr.parse(new InputSource(in));

		} finally {

			// Closing in finally releases the URL stream even when the parse throws or is
			// cancelled through the filter.
			in.close();

		}

	}

	private void parseWithXmlPullDriver(String pURLString, XMLParseProgressListener pListener)
			throws Exception {

		// We need to filter all the incoming data so that a user can cancel
		// long running operations and so that a UI thread can process updates
		// that
		// the parsing thread generates. We use a ProgressFilterInputStream
		// for that task. It will handle multiple interfaces.

		ProgressFilterInputStream in = new ProgressFilterInputStream(
				StreamTools.open(pURLString), pListener, pURLString);

		// The filter is configured, now use it

		try {

			// This system property is process-wide and picks the class XMLReaderFactory
			// instantiates. It must be set before createXMLReader, and it also affects any other
			// XMLReaderFactory use in the process.
			System.setProperty("org.xml.sax.driver",
					"org.xmlpull.v1.sax2.Driver");

			XMLReader wR = XMLReaderFactory.createXMLReader();

			// All four handler roles are registered, so this class also receives DTD,
			// entity-resolution and error callbacks.
			wR.setContentHandler(this);
			wR.setDTDHandler(this);
			wR.setEntityResolver(this);
			wR.setErrorHandler(this);

			// Parse the incoming stream - note that errors might be processed
			// by the progress filter.

			wR.parse(new InputSource(in));

		} finally {

			in.close();

		}

	}

	/**
	 * This approach is not currently used by the logic.
	 */
	@SuppressWarnings("unused")
	private void parseWithSaxParser(String pURLString, XMLParseProgressListener pListener)
			throws Exception {

		// We need to filter all the incoming data so that a user can cancel
		// long running operations and so that a UI thread can process updates
		// that
		// the parsing thread generates. We use a ProgressFilterInputStream
		// for that task. It will handle multiple interfaces.

		ProgressFilterInputStream in = new ProgressFilterInputStream(
				StreamTools.open(pURLString), pListener, pURLString);

		// The filter is configured, now use it

		try {

			SAXParserFactory wFactory = SAXParserFactory.newInstance();

			// Non-validating, so no DTD validation is done during the parse.
			wFactory.setValidating(false);

			wFactory.newSAXParser().parse(in, this);

		} finally {

			in.close();

		}

	}

	@SuppressWarnings("unused")
	private String stringFromStream(ProgressFilterInputStream pURLStream)
			throws MalformedURLException, IOException {

		Scanner wS = null;

		try {

			wS = new Scanner(pURLStream, "UTF-8");

			// "\\A" matches only at the start of input, so next() returns the whole stream as one
			// token. An empty stream throws NoSuchElementException.
			return wS.useDelimiter("\\A").next();

		} finally {

			if (wS != null) {

				// Closing the Scanner also closes the wrapped stream.
				wS.close();

			}

		}

	}

}
