package com.eldato.gml;

import com.eldato.android.CvLog;
import com.eldato.cnf.util.StreamTools;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a TopGML tree: the gml root becomes the TopGML, and every other element
 * is created by reflection from its name and nested under its enclosing element.
 */
public class GmlXmlHandler extends DefaultHandler {
    
    /**
     * Selects which GML elements parseGML requires; TOP requires none.
     */
    public static enum ParseType {TOP, DETAILS, LIST}
    
    private static CvLog.Tracer fTracer = new CvLog.Tracer(GmlXmlHandler.class, false);

    private ArrayList<CascadingGML> fParsedResult;
    private ArrayList<CascadingGML> fElementStack;
    private int fStackPointer;
    private HashMap<CascadingGML, String> fPendingData = new HashMap<CascadingGML, String>();
    private TopGML fTopGML;
    private boolean fBadElement;
    private int fBadDepth;
    private String fFormFactor;
    
    public GmlXmlHandler(String pFormFactor) {
        super();
        fFormFactor = pFormFactor;
    }
    
    /**
     * pGML is either a URL (any text starting with http, case-insensitive, so https too) or the
     * XML itself. LIST and DETAILS need at least one matching element not qualified ignore, unless
     * the root itself is.
     */
    public static TopGML parseGML(String pGML, String pFormFactor, ParseType pType) throws Exception {
        long wStart = System.currentTimeMillis();
        
        SAXParserFactory wFactory = SAXParserFactory.newInstance();
        wFactory.setNamespaceAware(true);
        SAXParser wParser = wFactory.newSAXParser();
        XMLReader wXMLReader = wParser.getXMLReader();
        // Do not resolve external entities
        try {
            wXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            wXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException wExc) {
            // Feature not supported by this parser
        }
        GmlXmlHandler wHandler = new GmlXmlHandler(pFormFactor);
        wXMLReader.setContentHandler(wHandler);
        InputSource wIS;
        if (pGML.toLowerCase().startsWith("http")) {
            wIS = new InputSource(StreamTools.open(pGML));
        } else {
            wIS = new InputSource(new StringReader(pGML));
        }
        try {
            wXMLReader.parse(wIS);
        } finally {
            if (wIS.getByteStream() != null) wIS.getByteStream().close();
            if (wIS.getCharacterStream() != null) wIS.getCharacterStream().close();
        }
        boolean wValid = false;
        if (wHandler.getTopGML().hasQualifier("ignore")) {
            wValid = true;
        } else {
            ArrayList<CascadingGML> wAnswerList = new ArrayList<CascadingGML>();
            for (CascadingGML wG : wHandler.getTopGML().getElements()) {
                if (!wG.hasQualifier("ignore")) {
                    // Only add if its a constant (available everywhere) or the type matches...
                    if (wG.isConstant()) wAnswerList.add(wG);
                    if ((wG.isListType() && pType == ParseType.LIST) || (wG.isDetail() && pType == ParseType.DETAILS)) {                   
                        wValid = true;
                        wAnswerList.add(wG);
                    }
                }
            }
        }
        // TOP never fails here; the error only covers LIST and DETAILS inputs with no usable
        // element.
        if (!wValid && pType != ParseType.TOP) throw new RuntimeException("No suitable GML found as a result of parsing input");
        fTracer.trace("parseGML", System.currentTimeMillis() - wStart + "ms-GML parse");
        return wHandler.getTopGML();
    }
    
    public TopGML getTopGML() {
        return fTopGML;
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
        // -1 means no element is open, so text outside the root is dropped.
        if (fStackPointer > -1) {
            String wString = new String(ch, start, length);
            CascadingGML wCG = fElementStack.get(fStackPointer);
            // SAX may split one element's text across several characters calls, so the chunks are
            // concatenated per element until its end tag.
            String wPendingData = fPendingData.get(wCG);
            if (wPendingData == null) {
                wPendingData = wString;
            } else {
                wPendingData = wPendingData + wString;
            }
            fPendingData.put(wCG, wPendingData);
            fTracer.trace("characters", wString);
        }
    }
    
    public void endDocument() throws SAXException {
        fTracer.trace("endDocument", "");
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        fTracer.trace("endElement", localName);
        // A rejected element and its contents were never pushed, so their end tags must not pop;
        // the flag is cleared once the rejected element itself has ended.
        if (fBadDepth > 0) {
            // Do nothing.  The element was added as a non-GML complient element.
            fBadDepth -= 1;
        } else {
            try {
                CascadingGML wCG = fElementStack.get(fStackPointer);
                String wPendingData = fPendingData.get(wCG);
                
                // Certain elements have data within them that need processing.  Add any pending 
                // data to the end of the element
                if (wPendingData != null && !wPendingData.trim().isEmpty()) {
                    if (wCG.isAlist()) {
                        ((AlistGML) wCG).importActionNames(wPendingData);
                    } else if (wCG.isPlist()) {
                        ((PlistGML) wCG).importPropertyNames(wPendingData);
                    } else {
                        fTracer.trace("endElement", "Unhandled GML data: " + wPendingData);
                    }
                }
                // Pop the finished element; the stack pointer always equals the stack size minus
                // one.
                fElementStack.remove(fStackPointer);
                fStackPointer -= 1;
            } catch (Exception wExc) {
                wExc.printStackTrace();
                throw new SAXException(wExc);
            }
        }
        fBadElement = fBadDepth > 0;
    }
    
    public void startDocument() throws SAXException {
        fTracer.trace("startDocument", "");
        fParsedResult = new ArrayList<CascadingGML>();
        fElementStack = new ArrayList<CascadingGML>();
        fStackPointer = -1;
    }

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        
        fTracer.trace("startElement", localName);
        
        if (fBadDepth > 0) {
            fBadDepth += 1;
            return;
        }
        
        CascadingGML wNew = null;
        String wStyleNames = null;

        // Here we first process the styleNames attribute
        for (int wI = 0; wI < attributes.getLength(); wI ++) {
            if (attributes.getLocalName(wI).equals("styleNames")) {
                wStyleNames = attributes.getValue(wI);
            }
            fTracer.trace("startElement", attributes.getLocalName(wI) + ":" + attributes.getValue(wI));
        }
     
        if (localName.equals("gml")) {
            // Only the top GML object gets imported from the Global GML
            fTopGML = new TopGML(fFormFactor);
            try {
                // Import the global GML element attributes
                if (GlobalGML.getGlobalGML() != null) {
                    fTopGML.importFrom(GlobalGML.getGlobalGML(), false);
                    fTopGML.addStyles(GlobalGML.getGlobalGML().getStyles());
                }
                
                // Add all the top level global GML elements
                if (GlobalGML.getGlobalGML() != null) {
                    for (CascadingGML wG : GlobalGML.getGlobalGML().getElements()) {
                        if (wG.isConstant()) fTopGML.addElement(wG, wStyleNames);
                    }
                }
            } catch (Exception wExc) {
                wExc.printStackTrace();
                throw new SAXException(wExc);
            }
            wNew = fTopGML;
        } else {
            // Generate the class
            String wClassName = this.getClass().getPackage().getName() + ".";
            // For example, plist becomes com.eldato.gml.PlistGML; that class needs a public
            // constructor taking a TopGML.
            String wFullClassName = wClassName + localName.substring(0, 1).toUpperCase() + localName.substring(1) + "GML";
            try {
                wNew = (CascadingGML) Class.forName(wFullClassName).getConstructor(TopGML.class).newInstance(fTopGML);
            } catch (Exception wExc) {
                fBadElement = true;
                fBadDepth = 1;
                wExc.printStackTrace();
                // Unknown names are tolerated unless strict mode is on or no root has been read
                // yet; otherwise the element and its contents are skipped with fBadElement set.
                if (fTopGML == null || fTopGML.strictMode) throw new SAXException(wExc); 
            }
        }

        if (wNew != null) {
            if (fStackPointer > -1) {
                try {
                    fElementStack.get(fStackPointer).addElement(wNew, wStyleNames);
                }catch(GMLException e){
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                // fParsedResult collects only the direct children of the root.
                if (fStackPointer == 0) fParsedResult.add(wNew);
            }
            // Now go through and process all the other attributes
            for (int wI = 0; wI < attributes.getLength(); wI ++) {
                // On constant elements every attribute except qualifiers is stored as a named
                // constant; this relies on constant elements being ConstGML.
                if (!wNew.isConstant() || attributes.getLocalName(wI).equals("qualifiers")) {
                    try {
                        wNew.importAttribute(attributes.getLocalName(wI), attributes.getValue(wI));
                    } catch (GMLException wExc) {
                        throw new SAXException(wExc);
                    }
                } else {
                    ((ConstGML) wNew).addConstant(attributes.getLocalName(wI), attributes.getValue(wI));
                }
            }
            // Add the new element to the top of the stack
            fElementStack.add(wNew);
            
            fStackPointer += 1;  // New element will be the next position in the stack
        }
        
    }
}
