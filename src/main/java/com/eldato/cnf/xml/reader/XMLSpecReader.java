package com.eldato.cnf.xml.reader;

import com.eldato.cnf.spec.NativeFormsException;
import com.eldato.cnf.spec.SpecFactory;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Cons;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.StreamTools;
import com.eldato.cnf.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// a SAX parser.  It works basically
// by recognizing start and end elements and collecting the data between
// them, then it passes these easily digestible chunks of data off to
// objects that can figure out what to do with them.
//
// The XMLSpecReader contains a parse stack and chunk of raw data associated
// with each level.
//
public class XMLSpecReader extends DefaultHandler {
	
	private static final String ACTIVE = "ACTIVE";
	private static final String DESIGN = "Design";
	private static final String INACTIVE = "INACTIVE";

	private Vector<Assoc<String, Object>> fCurrentProps;
	private Cons<Vector<Assoc<String, Object>>> fElementStack;
	private Cons<String> fStatusStack;
	
	protected Vector<Assoc<String, Object>> getCurrentProps() {return fCurrentProps;}
	
	public void trace(String pMessage) {
		boolean wTracing = false;
	    if (wTracing) {
	      if (pMessage.equals("endElement: Form")) {
	        System.out.println(pMessage);
	      } else if (pMessage.equals("endElement: Grid")) {
	        System.out.println(pMessage);
	      } else if (pMessage.equals("endElement: Children")) {
	        System.out.println(pMessage);
	      } else {
	        System.out.println(pMessage);
	      }
	    }
	}
	
	public Vector<Assoc<String, Object>> read(String pURLString) throws Exception {
		return read(pURLString, null);
	}
	
	public Vector<Assoc<String, Object>> read(String pURLString, XMLParseProgressListener pListener) throws Exception {
		
		// The stream is opened before the try, and closing in finally records the read count and
		// notifies the listener even when parsing fails.
		ProgressFilterInputStream in = new ProgressFilterInputStream(StreamTools.open(pURLString), pListener, pURLString);
		
		try {
		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// endElement reads localName, which SAX fills only when namespaces are processed
			spf.setNamespaceAware(true);
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser p = spf.newSAXParser();
			p.parse(in, this);	
		} finally {
			in.close();
		}
		// After the last endElement this holds the root's properties, including the built root
		// object.
		return fCurrentProps;		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		// SAX may split one text run across several calls, so the pieces are joined under
		// "(STRING_LITERAL)".
		String wString = new String(ch, start, length);
		Option<Object> wOpt = AssocList.get("(STRING_LITERAL)", fCurrentProps);
		if (wOpt.isSome()) {
			String wCurrValue = (String) wOpt.value();
			fCurrentProps = AssocList.put("(STRING_LITERAL)", wCurrValue + wString, fCurrentProps);
		} else {
			fCurrentProps = AssocList.put("(STRING_LITERAL)", wString, fCurrentProps);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		trace("endElement: " + localName);
		
		Object o = null;
		// Only ACTIVE elements become objects. They are built from this element's own collected
		// properties before the parent's list is restored.
		if (fStatusStack.head().equals(ACTIVE)) {
			o = makeChild(localName, fCurrentProps);
		}
		
		// pop whatever was on the stack...
		fCurrentProps = fElementStack.head();
		// The element stack and the status stack are popped together, mirroring the pushes in
		// startElement.
		fElementStack = fElementStack.tail();
		fStatusStack = fStatusStack.tail();
		
		if (o != null) {
			// A repeated name is keyed by name plus the parent's property count; e.g. a second
			// Field, when the parent already holds 3 entries, is stored as Field-3.
			Option<Object> wOpt = AssocList.get(localName, fCurrentProps);
			if (wOpt.isSome()) {
				// handle the case where multiple elements have the same name
				// unique them using the current property count
				fCurrentProps = AssocList.put(localName + "-" + fCurrentProps.size(), o, fCurrentProps);
			} else {
				fCurrentProps = AssocList.put(localName, o, fCurrentProps);
			}
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		
		trace("startDocument");
		
		// Resets all parse state, so one reader instance can be used for another read afterwards.
		fCurrentProps = new Vector<Assoc<String, Object>>();
		fElementStack = Cons.nil();
		fStatusStack = Cons.nil();
	}	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		trace("startElement: " + localName);
		
		// add to the element stack...
		fElementStack = fElementStack.prepended(fCurrentProps);
		// The parent's properties are saved above before a fresh list starts for this element.
		fCurrentProps = new Vector<Assoc<String, Object>>();
		
		// A Design element and everything beneath it is INACTIVE. Inactivity passes down from the
		// nearest INACTIVE ancestor.
		if (localName.equals(DESIGN)) {
			fStatusStack = fStatusStack.prepended(INACTIVE);
		}
		else {
			// The isNotEmpty guard covers the root element, when nothing has been pushed yet.
			if (fStatusStack.isNotEmpty() && fStatusStack.head().equals(INACTIVE)) {
				fStatusStack = fStatusStack.prepended(INACTIVE);
			} else {
				fStatusStack = fStatusStack.prepended(ACTIVE);
			}
		}
		
	}
		
	/**
	 * Any SpecFactory failure is wrapped in NativeFormsException naming the element, which aborts
	 * the whole parse.
	 */
	private Object makeChild(String pEntityName, Vector<Assoc<String, Object>> pProperties) {
		Object wAnswer = null;
		try {
			wAnswer = SpecFactory.make(pEntityName, pProperties);
		} catch (Exception wExc) {
			wExc.printStackTrace();
			throw new NativeFormsException("Cannot parse Entity at name: " + pEntityName, wExc);
		} 
		return wAnswer;
	}
	
}
