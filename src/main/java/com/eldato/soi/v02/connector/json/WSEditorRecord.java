/*
 * Keeps two property lists for one record: an unmodifiable snapshot of the original values and a
 * current list that setProperty replaces with a fresh copy on each change. A record is built
 * either from a server JSON object, with names and values read as parallel lists and optional
 * annotations, or from an object id and an initial list. In both cases the two lists start out
 * equal. getChangedProperties compares them by position, and toJSONParam sends the object id with
 * only those changed entries. Lookups by name scan a list from the start and stop at the first
 * match.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The WSEditorRecord provides the data set required by an EditorService
 * ChangeWatcher.
 *
 */
public class WSEditorRecord extends WSValue {

    // <editor-fold defaultstate="collapsed" desc=">> Instance Variables>>">
    private String fObjectId;
    /**
     * Set once at construction and never replaced afterwards; getChangedProperties uses it as the
     * baseline and matches it to fProperties by index.
     */
    private List<WSProperty> fOriginalProperties;
    /**
     * Replaced as a whole by setProperty, which keeps an existing name at its index and appends
     * new names after all originals; this ordering is what makes the positional comparison in
     * getChangedProperties work.
     */
    private List<WSProperty> fProperties;
    /**
     * Stays null unless the server JSON contained "propertyAnnotations".
     */
    private List<WSDataAnnotation> fPropertyAnnotations;
    private WSDataAnnotation fRecordAnnotation;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Constructor>>">
    public WSEditorRecord() {
        // With no object id and no originals, every property set later is reported as changed.
        this(null, Collections.<WSProperty>emptyList());
    }

    public WSEditorRecord(String pObjectId) {
        this(pObjectId, Collections.<WSProperty>emptyList());
    }

    /* pkg */ WSEditorRecord(JSONObject pJSONObject) throws JSONException {

        if (pJSONObject.has("objectId")) {
            this.setObjectId(pJSONObject.getString("objectId"));
        }

        // The i-th name pairs with the i-th value, and the loop length comes from the names list.
        List<String> wNames = JSONSerializer.toNativeListOfString(pJSONObject.getJSONObject("names"));
        List<Object> wValues = JSONSerializer.toNativeListOfProperty(pJSONObject.getJSONObject("properties"));

        List<WSProperty> wProps = new ArrayList<WSProperty>(wNames.size());
        for (int wI = 0; wI < wNames.size(); wI++) {
            wProps.add(new WSProperty(wNames.get(wI), wValues.get(wI)));
        }

        // Both lists start as copies of the received properties, so a fresh record reports no
        // changed properties.
        this.setOriginalProperties(wProps);
        this.setProperties(wProps);

        if (pJSONObject.has("propertyAnnotations")) {
            JSONObject wListObject = pJSONObject.getJSONObject("propertyAnnotations");
            // The annotation list must be tagged WSDataAnnotation; any other tag raises
            // IllegalArgumentException and no record is built.
            if (!wListObject.getString("WS_LTYPE").equals("WSDataAnnotation")) {
                throw new IllegalArgumentException("Expected list type of WSDataAnnotation: " + "WSDataAnnotation");
            }
            JSONArray wJSONArray = wListObject.getJSONArray("values");
            List<WSDataAnnotation> wList = new ArrayList<WSDataAnnotation>(wJSONArray.length());
            for (int wI = 0; wI < wJSONArray.length(); wI++) {
                Object wO = wJSONArray.get(wI);
                // A JSON null slot becomes a null entry, so the later annotations keep their index
                // in the list.
                if (wO == JSONObject.NULL) {
                    wList.add(null);
                } else {
                    wList.add(new WSDataAnnotation((JSONObject) wO));
                }
            }
            this.setPropertyAnnotations(wList);
        }

        if (pJSONObject.has("recordAnnotation")) {
            JSONObject wJSON = pJSONObject.getJSONObject("recordAnnotation");
            this.setRecordAnnotation(new WSDataAnnotation(wJSON));
        }
    }

    /**
     * Construct a non-dirty EditorRecord, adding the properties (ie., no
     * anotations).
     *
     * @param pOriginalProperties
     */
    /* pkg */ WSEditorRecord(String pObjectId, List<WSProperty> pOriginalProperties) {
        // Both lists are copied from the same input, so a new record has no changed properties
        // unless the input is empty.
        this.setObjectId(pObjectId);
        this.setOriginalProperties(pOriginalProperties);
        this.setProperties(pOriginalProperties);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Methods>>">
    public final boolean contains(String pName) {

        boolean wAnswer = false;

        // Names are compared with case-sensitive String.equals, and the loop stops at the first
        // match.
        for (WSProperty wProp : this.getProperties()) {
            if (wProp.getName().equals(pName)) {
                wAnswer = true;
                break;
            }
        }

        return wAnswer;
    }

    public final boolean containsOriginal(String pName) {

        boolean wAnswer = false;

        for (WSProperty wProp : this.getOriginalProperties()) {
            if (wProp.getName().equals(pName)) {
                wAnswer = true;
                break;
            }
        }

        return wAnswer;
    }

    public final List<WSProperty> getChangedProperties() {
        
        List<WSProperty> wAnswer;
        
        // In this branch the returned list is the unmodifiable current list itself, not a copy.
        if (this.getOriginalProperties().size() == 0) {
            // without original properties, every property counts as changed
            wAnswer = this.getProperties();
        } else {
            List<WSProperty> wChangeList = new ArrayList<WSProperty>();
            // Compares by index, relying on setProperty to keep each original name at its
            // position. Example: originals [a=1, b=2], then setProperty("b", 3) and
            // setProperty("c", 4) give [a=1, b=3, c=4]; this loop adds b=3 and the loop below adds
            // c=4.
            for (int wI = 0; wI < this.getOriginalProperties().size(); wI++) {

                WSProperty wOrigProp = this.getOriginalProperties().get(wI);
                WSProperty wCurrProp = this.getProperties().get(wI);

                // Objects.equals treats two nulls as equal, so changing a value to null or from
                // null counts as a change.
                if (!Objects.equals(wOrigProp.getValue(), wCurrProp.getValue())) {
                    wChangeList.add(wCurrProp);
                }
            }
            // if a new property has been added, add it.
            for (int wI = this.getOriginalProperties().size(); wI < this.getProperties().size(); wI++) {
                wChangeList.add(this.getProperties().get(wI));
            }
            wAnswer = Collections.unmodifiableList(wChangeList);
        }

        return wAnswer;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Property Getter / Setters>>">
    public final String getObjectId() {
        return this.fObjectId;
    }

    private void setObjectId(String pObjectId) {
        this.fObjectId = pObjectId;
    }

    public final List<WSProperty> getOriginalProperties() {
        return this.fOriginalProperties;
    }

    private void setOriginalProperties(List<WSProperty> pOriginalProperties) {
        // Copies the input and wraps it as unmodifiable, so later edits to the caller's list and
        // writes through the getter cannot shift the baseline.
        this.fOriginalProperties = Collections.unmodifiableList(new ArrayList<WSProperty>(pOriginalProperties));
        // never have to set updated properties, because at
        // construction, it starts out identical to the original property set
    }
  
    public final Object getOriginalProperty(String pName) {
        
        Object wValue = null;
        for (WSProperty wProp : this.getOriginalProperties()) {
            
            if (wProp.getName().equals(pName)) {
                wValue = wProp.getValue();
                break;
            }
        }
            
        return wValue;
    }

    public final List<WSProperty> getProperties() {
        return this.fProperties;
    }

    private void setProperties(List<WSProperty> pProperties) {
        this.fProperties = Collections.unmodifiableList(new ArrayList<WSProperty>(pProperties));
    }

    public final Object getProperty(String pName) {
        
        Object wValue = null;
        for (WSProperty wProp : this.getProperties()) {
            
            if (wProp.getName().equals(pName)) {
                wValue = wProp.getValue();
                break;
            }
        }
            
        return wValue;
    }

    public final void setProperty(String pName, Object pValue) {

        if (null == pName) throw new NullPointerException("Property name cannot be null");

        // fProperties is unmodifiable, so the change is built in a new list; a matching name is
        // replaced in place to keep its index.
        List<WSProperty> wNewProps = new ArrayList<WSProperty>(this.getProperties().size());
        boolean wAdded = false;
        for (WSProperty wProp : this.getProperties()) {
            if (wProp.getName().equals(pName)) {
                wNewProps.add(new WSProperty(pName, pValue));
                wAdded = true;
            } else {
                wNewProps.add(wProp);
            }
        }
        
        // An unknown name is appended at the end, where the tail loop of getChangedProperties
        // reports it as changed.
        if (!wAdded) {
            wNewProps.add(new WSProperty(pName, pValue));
        }

        this.setProperties(wNewProps);
    }

    public final List<WSDataAnnotation> getPropertyAnnotations() {
        return this.fPropertyAnnotations;
    }

    private void setPropertyAnnotations(List<WSDataAnnotation> pPropertyAnnotations) {
        // Wraps without copying; the JSON constructor, its only caller, passes a list it has just
        // built.
        this.fPropertyAnnotations = Collections.unmodifiableList(pPropertyAnnotations);
    }

    public final WSDataAnnotation getRecordAnnotation() {
        return this.fRecordAnnotation;
    }

    private void setRecordAnnotation(WSDataAnnotation pRecordAnnotation) {
        this.fRecordAnnotation = pRecordAnnotation;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> WSValue Implementation Methods>>">
    /* package */ Object toJSONParam() throws JSONException {
        
        JSONObject wJSONObject = new JSONObject();
        
        wJSONObject.put("WS_OTYPE", "WSEditorRecord");
        wJSONObject.put("objectId", this.getObjectId());
        
        // the names and properties include only the changed names and properties
        List<WSProperty> wChangedProps = this.getChangedProperties();
        // Only changed properties are sent; for a record built with no originals, that is every
        // current property.
        List<String> wNames = new ArrayList<String>(wChangedProps.size());
        List<Object> wProps = new ArrayList<Object>(wChangedProps.size());

        for (WSProperty wProp : wChangedProps) {
            wNames.add(wProp.getName());
            wProps.add(wProp.getValue());
        }
        // Names and values are written as parallel lists in the same order, matching the layout
        // the JSON constructor reads.
        wJSONObject.put("names", JSONSerializer.toJSONListOfString(wNames));
        wJSONObject.put("properties", JSONSerializer.toJSONListOfProperty(wProps));

        return wJSONObject;
    }
    // </editor-fold>

}
