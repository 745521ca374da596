/*
 * Holds a query dialog's records as a window that can grow at either end. It also keeps at-start
 * and at-end flags, columns, fetch size, and the record and filter definitions. Raw records are
 * wrapped with the current query record definition, so setQueryRecordDef must come before records
 * are loaded. setCollection must run before addStart or addEnd, because those add to the existing
 * list.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSQueryRecord;
import com.eldato.soi.v02.connector.json.WSRedirection;

import java.util.ArrayList;
import java.util.List;

public class QueryModel extends DialogModel {

	public static final int FETCH_SIZE_ALL = 99999999;
	public static final int FETCH_SIZE_DEFAULT = 20;

	private List<QueryRecord> fCollection;
	private List<WSColumnDef> fColumns;
	private int fFetchSize = FETCH_SIZE_DEFAULT;
	private RecordDef fQueryFilterRecorDef;
	private QueryRecordDef fQueryRecordDef;

	private boolean fAtStart = true;
	private boolean fAtEnd = false;

	public QueryModel(WSDialogHandle pDialogHandle) {
		super(pDialogHandle);
	}

	public QueryModel(WSRedirection pRedirection) {
		super(pRedirection);
	}

	/**
	 * The flag changes even for an empty batch, so an empty fetch can still mark the end as
	 * reached. New records go after the existing ones.
	 */
	public void addEnd(List<WSQueryRecord> pRecords, boolean pAtEnd) {

		fAtEnd = pAtEnd;
		if (pRecords.size() > 0) {
			fCollection.addAll(toQueryRecords(pRecords));
		}
	}

	public void addStart(List<WSQueryRecord> pRecords, boolean pAtStart) {

		fAtStart = pAtStart;
		if (pRecords.size() > 0) {
			// The batch keeps its own order ahead of the older records. Example: existing [C, D]
			// plus [A, B] gives [A, B, C, D].
			fCollection.addAll(0, toQueryRecords(pRecords));
		}
	}

	public boolean getAtEnd() {
		return fAtEnd;
	}

	public boolean getAtStart() {
		return fAtStart;
	}

	public List<QueryRecord> getCollection() {
		return fCollection;
	}

	public void reset() {
		fAtStart = true;
		fAtEnd = false;
		// Until setCollection runs there is no list to clear, but the flags are reset either way.
		if (fCollection != null)
			fCollection.clear();
	}

	public void setCollection(List<WSQueryRecord> pCollection,
			boolean pAtStart, boolean pAtEnd) {
		fAtStart = pAtStart;
		fAtEnd = pAtEnd;
		fCollection = toQueryRecords(pCollection);
	}

	/**
	 * Answers 0 instead of failing before any collection has been set.
	 */
	public int getCollectionSize() {
		int wAnswer = 0;
		if (this.getCollection() != null)
			wAnswer = this.getCollection().size();
		return wAnswer;
	}

	public List<WSColumnDef> getColumns() {
		return fColumns;
	}

	public void setColumns(List<WSColumnDef> pColumns) {
		fColumns = pColumns;
	}

	public int getFetchSize() {
		return fFetchSize;
	}

	public void setFetchSize(int pPageSize) {
		fFetchSize = pPageSize;
	}

	public void forceAtEnd(boolean pAtEnd) {
		fAtEnd = pAtEnd;
	}

	public RecordDef getQueryFilterRecordDef() {
		return fQueryFilterRecorDef;
	}

	public void setQueryFilterRecordDef(RecordDef pQueryFilterRecordDef) {
		fQueryFilterRecorDef = pQueryFilterRecordDef;
	}

	public QueryRecordDef getQueryRecordDef() {
		return fQueryRecordDef;
	}

	public void setQueryRecordDef(QueryRecordDef pQueryRecordDef) {
		fQueryRecordDef = pQueryRecordDef;
	}

	@Override
	public boolean isQuery() {
		return true;
	}

	private List<QueryRecord> toQueryRecords(List<WSQueryRecord> pRecords) {

		List<QueryRecord> wAnswer = new ArrayList<QueryRecord>(pRecords.size());
		for (WSQueryRecord wQR : pRecords) {
			wAnswer.add(new QueryRecord(getQueryRecordDef(), wQR));
		}
		return wAnswer;
	}

}
