/*
 * Models one pane definition read from JSON, with one optional field per kind of definition
 * (barcode scan, calendar, details, form, geo fix, geo location, graph, image picker, list, map,
 * text) and a type string read alongside them. The constructor fills only the fields whose keys
 * are present. getName, getPaneId and getTitle store nothing of their own; they scan the fields in
 * one fixed order and delegate to the first that is set, so callers can read these common values
 * without knowing which kind the pane holds.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSPaneDef {
	
	/**
	 * Keys are checked in the same order as the lookups below; nothing here stops more than one
	 * definition key from being present, in which case each one is parsed and stored.
	 */
	WSPaneDef(JSONObject pJSONObject) throws JSONException {
	
	if (pJSONObject.has("barcodeScanDef"))
		this.setBarcodeScanDef(new WSBarcodeScanDef(pJSONObject.getJSONObject("barcodeScanDef")));
	
	if (pJSONObject.has("calendarDef"))
		this.setCalendarDef(new WSCalendarDef(pJSONObject.getJSONObject("calendarDef")));
	
	if (pJSONObject.has("detailsDef"))
		this.setDetailsDef(new WSDetailsDef(pJSONObject.getJSONObject("detailsDef")));
	
	if (pJSONObject.has("formDef"))
		this.setFormDef(new WSFormDef(pJSONObject.getJSONObject("formDef")));
	
	if (pJSONObject.has("geoFixDef"))
		this.setGeoFixDef(new WSGeoFixDef(pJSONObject.getJSONObject("geoFixDef")));
	
	if (pJSONObject.has("geoLocationDef"))
		this.setGeoLocationDef(new WSGeoLocationDef(pJSONObject.getJSONObject("geoLocationDef")));
	
	if (pJSONObject.has("graphDef"))
		this.setGraphDef(new WSGraphDef(pJSONObject.getJSONObject("graphDef")));
	
	if (pJSONObject.has("imagePickerDef"))
		this.setImagePickerDef(new WSImagePickerDef(pJSONObject.getJSONObject("imagePickerDef")));
	
	if (pJSONObject.has("listDef"))
		this.setListDef(new WSListDef(pJSONObject.getJSONObject("listDef")));
	
	if (pJSONObject.has("mapDef"))
		this.setMapDef(new WSMapDef(pJSONObject.getJSONObject("mapDef")));
	
	if (pJSONObject.has("textDef"))
		this.setTextDef(new WSTextDef(pJSONObject.getJSONObject("textDef")));
	
	// The type is read last and without a has() check, so it is required; it is stored as given
	// and never compared with which definition field was filled.
	this.setType(pJSONObject.getString("type"));

	}

	/* Instance methods */
	public WSBarcodeScanDef getBarcodeScanDef() {
		return this.fBarcodeScanDef;
	}
	public void setBarcodeScanDef(WSBarcodeScanDef pBarcodeScanDef) {
		this.fBarcodeScanDef = pBarcodeScanDef;
	}
	public WSCalendarDef getCalendarDef() {
		return this.fCalendarDef;
	}
	public void setCalendarDef(WSCalendarDef pCalendarDef) {
		this.fCalendarDef = pCalendarDef;
	}
	public final WSDetailsDef getDetailsDef() {
		return this.fDetailsDef;
	}
	public final void setDetailsDef(WSDetailsDef pDetailsDef) {
		this.fDetailsDef = pDetailsDef;
	}
	public final WSFormDef getFormDef() {
		return this.fFormDef;
	}
	public final void setFormDef(WSFormDef pFormDef) {
		this.fFormDef = pFormDef;
	}
	public WSGeoFixDef getGeoFixDef() {
		return this.fGeoFixDef;
	}
	public void setGeoFixDef(WSGeoFixDef pGeoFixDef) {
		this.fGeoFixDef = pGeoFixDef;
	}
	public WSGeoLocationDef getGeoLocationDef() {
		return this.fGeoLocationDef;
	}
	public void setGeoLocationDef(WSGeoLocationDef pGeoLocationDef) {
		this.fGeoLocationDef = pGeoLocationDef;
	}
	public WSGraphDef getGraphDef() {
		return this.fGraphDef;
	}
	public void setGraphDef(WSGraphDef pGraphDef) {
		this.fGraphDef = pGraphDef;
	}
	public WSImagePickerDef getImagePickerDef() {
		return this.fImagePickerDef;
	}
	public void setImagePickerDef(WSImagePickerDef pImagePickerDef) {
		this.fImagePickerDef = pImagePickerDef;
	}
	public final WSListDef getListDef() {
		return this.fListDef;
	}
	public final void setListDef(WSListDef pListDef) {
		this.fListDef = pListDef;
	}
	public final WSMapDef getMapDef() {
		return this.fMapDef;
	}
	public final void setMapDef(WSMapDef pMapDef) {
		this.fMapDef = pMapDef;
	}
	/**
	 * Returns the name of the first non-null definition in the order barcode scan, calendar,
	 * details, form, geo fix, geo location, graph, image picker, list, map, text. For example, if
	 * both listDef and textDef were present in the JSON, the list definition's name wins because
	 * list is tested first. With no definition set the answer stays the empty string.
	 */
	public final String getName() {

		String wAnswer = "";

		if (this.getBarcodeScanDef() != null)
			wAnswer = this.getBarcodeScanDef().getName();
		else if (this.getCalendarDef() != null)
			wAnswer = this.getCalendarDef().getName();
		else if (this.getDetailsDef() != null)
			wAnswer = this.getDetailsDef().getName();
		else if (this.getFormDef() != null)
			wAnswer = this.getFormDef().getName();
		else if (this.getGeoFixDef() != null)
			wAnswer = this.getGeoFixDef().getName();
		else if (this.getGeoLocationDef() != null)
			wAnswer = this.getGeoLocationDef().getName();
		else if (this.getGraphDef() != null)
			wAnswer = this.getGraphDef().getName();
		else if (this.getImagePickerDef() != null)
			wAnswer = this.getImagePickerDef().getName();
		else if (this.getListDef() != null)
			wAnswer = this.getListDef().getName();
		else if (this.getMapDef() != null)
			wAnswer = this.getMapDef().getName();
		else if (this.getTextDef() != null)
			wAnswer = this.getTextDef().getName();

		return wAnswer;

	}
	/**
	 * Same lookup order as getName, but it starts from null, so a pane with no definition set
	 * yields null rather than an empty value and callers must check for it.
	 */
	public final WSPaneId getPaneId() {

		WSPaneId wAnswer = null;

		if (this.getBarcodeScanDef() != null)
			wAnswer = this.getBarcodeScanDef().getPaneId();
		else if (this.getCalendarDef() != null)
			wAnswer = this.getCalendarDef().getPaneId();
		else if (this.getDetailsDef() != null)
			wAnswer = this.getDetailsDef().getPaneId();
		else if (this.getFormDef() != null)
			wAnswer = this.getFormDef().getPaneId();
		else if (this.getGeoFixDef() != null)
			wAnswer = this.getGeoFixDef().getPaneId();
		else if (this.getGeoLocationDef() != null)
			wAnswer = this.getGeoLocationDef().getPaneId();
		else if (this.getGraphDef() != null)
			wAnswer = this.getGraphDef().getPaneId();
		else if (this.getImagePickerDef() != null)
			wAnswer = this.getImagePickerDef().getPaneId();
		else if (this.getListDef() != null)
			wAnswer = this.getListDef().getPaneId();
		else if (this.getMapDef() != null)
			wAnswer = this.getMapDef().getPaneId();
		else if (this.getTextDef() != null)
			wAnswer = this.getTextDef().getPaneId();

		return wAnswer;

	}
	public final WSTextDef getTextDef() {
		return this.fTextDef;
	}
	public final void setTextDef(WSTextDef pTextDef) {
		this.fTextDef = pTextDef;
	}
	/**
	 * Same first-match lookup as getName, falling back to the empty string when no definition
	 * field is set.
	 */
	public final String getTitle() {

		String wAnswer = "";

		if (this.getBarcodeScanDef() != null)
			wAnswer = this.getBarcodeScanDef().getTitle();
		else if (this.getCalendarDef() != null)
			wAnswer = this.getCalendarDef().getTitle();
		else if (this.getDetailsDef() != null)
			wAnswer = this.getDetailsDef().getTitle();
		else if (this.getFormDef() != null)
			wAnswer = this.getFormDef().getTitle();
		else if (this.getGeoFixDef() != null)
			wAnswer = this.getGeoFixDef().getTitle();
		else if (this.getGeoLocationDef() != null)
			wAnswer = this.getGeoLocationDef().getTitle();
		else if (this.getGraphDef() != null)
			wAnswer = this.getGraphDef().getTitle();
		else if (this.getImagePickerDef() != null)
			wAnswer = this.getImagePickerDef().getTitle();
		else if (this.getListDef() != null)
			wAnswer = this.getListDef().getTitle();
		else if (this.getMapDef() != null)
			wAnswer = this.getMapDef().getTitle();
		else if (this.getTextDef() != null)
			wAnswer = this.getTextDef().getTitle();

		return wAnswer;

	}
	public final String getType() {
		return this.fType;
	}
	public final void setType(String pType) {
		this.fType = pType;
	}
		
	/* Instance attributes */
	private WSBarcodeScanDef fBarcodeScanDef;
	private WSCalendarDef fCalendarDef;
	private WSDetailsDef fDetailsDef;
	private WSFormDef fFormDef;
	private WSGeoFixDef fGeoFixDef;
	private WSGeoLocationDef fGeoLocationDef;
	private WSGraphDef fGraphDef;
	private WSImagePickerDef fImagePickerDef;
	private WSListDef fListDef;
	private WSMapDef fMapDef;
	private WSTextDef fTextDef;
	private String fType;
	
}
