/*
 * Drives a query dialog's model against the remote query service. The constructor applies the
 * column and menu definitions delivered with the open details, ensureOpen opens the dialog on the
 * service once, and the query methods load records into the shared QueryModel. Every service
 * result goes to the root view controller's handleWSResult before its data is used, so dialog
 * properties are updated first. performQuery either replaces the model's collection or appends to
 * it, using the last held record's object id as the start when paging forward. performFind asks
 * the service for a search action and opens the view its redirection names.
 */
package com.selnero.java.client.controller.model;

import com.eldato.soi.v02.connector.json.WSGetActiveColumnDefsResult;
import com.eldato.soi.v02.connector.json.WSGetMenuDefsResult;
import com.eldato.soi.v02.connector.json.WSGetQueryRecordDefResult;
import com.eldato.soi.v02.connector.json.WSOpenQueryModelDetails;
import com.eldato.soi.v02.connector.json.WSPerformActionResult;
import com.eldato.soi.v02.connector.json.WSQueryRecord;
import com.eldato.soi.v02.connector.json.WSQueryResult;
import com.eldato.soi.v02.connector.json.WSQueryService;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecordDef;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

public class QueryModelController extends DialogModelController {

	/**
	 * Direction codes for performQuery: QUERY_FORWARD continues after the last held record and
	 * appends to the collection, while any other value, such as QUERY_REFRESH, sends no from-id
	 * and replaces the collection.
	 */
	public static final int QUERY_FORWARD = 1;
	public static final int QUERY_REFRESH = 2;

	public QueryModelController(AbstractDialogViewController pRootController,
			QueryModel pQueryModel, WSOpenQueryModelDetails pOpenDetails)
					throws ServiceException {

		super(pRootController, pQueryModel);

		WSGetActiveColumnDefsResult wColumnResult = pOpenDetails
				.getGetActiveColumnDefsResult();

		// Column and menu definitions are optional in the open details, and each is applied only
		// when present.
		if (wColumnResult != null) {
			getViewController().handleWSResult(wColumnResult, getDialogHandle());
			getQueryModel().setColumns(wColumnResult.getColumns());
		}

		WSGetMenuDefsResult wMenuResult = pOpenDetails.getGetMenuDefsResult();

		if (wMenuResult != null) {
			getViewController().handleWSResult(wMenuResult, getDialogHandle());
			// Only the first menu definition is kept, and an empty list leaves the model's menu
			// unchanged.
			if (wMenuResult.getMenuDefs().size() != 0) {
				getQueryModel().setMenuDef(wMenuResult.getMenuDefs().get(0));
			}
		}

	}

	@Override
	public void ensureOpen() throws JSONException, IOException,
	ServiceException {
		// The open flag is set only after the service call and handleWSResult succeed, so later
		// calls do nothing and a call that threw is retried next time.
		if (!getDialogModel().isOpen()) {
			getViewController().handleWSResult(
					ApplicationServices.getInstance().getQueryService()
					.open(getDialogHandle()),
					getDialogHandle());
			getQueryModel().setOpen(true);
		}
	}

	private static final long serialVersionUID = 1L;

	public QueryModel getQueryModel() {
		// Narrowing cast that assumes the dialog model is a QueryModel.
		return (QueryModel) getDialogModel();
	}

	/**
	 * Flushes Query Filter Changes
	 * 
	 * @throws ServiceException
	 * @throws IOException
	 * @throws JSONException
	 */
	public final void flushQueryFilter() throws JSONException, IOException,
	ServiceException {
		// A refresh re-fetches one page of fetch-size records and replaces the current collection.
		performQuery(QUERY_REFRESH);

	}

	public void performFind() throws JSONException, IOException,
	ServiceException {


		WSPerformActionResult wResult = ApplicationServices
				.getInstance()
				.getQueryService()
				.performAction(getDialogHandle(), "searchQuery",
						new ArrayList<String>());

		getViewController().handleWSResult(wResult, getDialogHandle());

		// The redirection names the find view to open, and without one nothing further happens.
		if (wResult.getRedirection() != null) {
			AbstractViewController wC = Application
					.getInstance()
					.getApplicationProvider()
					.newFindViewController(
							wResult.getRedirection(),
							Application.toString(getDialogModel()
									.getDialogHandle()));
			Application.getInstance().openView(wC);
		}

	}

	/**
	 * Same as performFind() except that pItem is passed on to the new find view controller.
	 */
	public void performFind(Object pItem) throws JSONException, IOException,
	ServiceException {
		WSPerformActionResult wResult = ApplicationServices
				.getInstance()
				.getQueryService()
				.performAction(getDialogHandle(), "searchQuery",
						new ArrayList<String>());

		getViewController().handleWSResult(wResult, getDialogHandle());

		if (wResult.getRedirection() != null) {
			AbstractViewController wC = Application
					.getInstance()
					.getApplicationProvider()
					.newFindViewController(
							wResult.getRedirection(),
							Application.toString(getDialogModel()
									.getDialogHandle()), pItem);
			Application.getInstance().openView(wC);
		}

	}

	public void performQuery(int pDirection) throws JSONException, IOException,
	ServiceException {
		performQuery(pDirection, getQueryModel().getFetchSize());
	}

	public void performQuery(int pDirection, int pNoRecords)
			throws JSONException, IOException, ServiceException {

		// The dialog must be open on the service before it can be queried.
		ensureOpen();

		WSQueryResult wQRLR = null;
		String wFromId = null;
		// The from-id stays null when refreshing or when nothing is loaded yet. For example, with
		// 20 records held and QUERY_FORWARD, the object id of record index 19 is sent.
		if (getQueryModel().getCollection() != null
				&& getQueryModel().getCollection().size() != 0) {
			if (pDirection == QUERY_FORWARD) {
				int wLastIndex = getQueryModel().getCollection().size() - 1;
				wFromId = getQueryModel().getCollection().get(wLastIndex)
						.getObjectId();
			}
		}

		wQRLR = ApplicationServices

				.getInstance()

				.getQueryService()
				.query(getQueryModel().getDialogHandle(),
						pNoRecords,
						"FORWARD",
						wFromId);

		getViewController().handleWSResult(wQRLR, getDialogHandle());

		// A false hasMore marks the collection as complete, and this is passed to the model as the
		// at-end flag.
		boolean wAtEnd = false;
		if (!wQRLR.getHasMore()) {
			wAtEnd = true;
		}

		// The record definition from each answer replaces the model's previous one before the
		// records are stored.
		getQueryModel().setQueryRecordDef(
				new QueryRecordDef(wQRLR.getQueryRecordDef()));
		boolean wOnce = false;
		int wIndex = 0;
		if (wOnce) {
			ArrayList<WSQueryRecord> wNew = new ArrayList<WSQueryRecord>();
			wNew.add(wQRLR.getQueryRecords().get(wIndex));
			wAtEnd = true;
			getQueryModel().setCollection(wNew, true, wAtEnd);
		} else {
			// Forward paging appends only when a collection already exists. A null collection or
			// any other direction replaces it with the answer.
			if (getQueryModel().getCollection() == null
					|| pDirection != QUERY_FORWARD) {
				getQueryModel().setCollection(wQRLR.getQueryRecords(), true,
						wAtEnd);
			} else {
				getQueryModel().addEnd(wQRLR.getQueryRecords(), wAtEnd);
			}

		}

	}

	/**
	 * Queries from the caller's id and replaces the collection with the answer.
	 */
	public void performCalendarQuery(String pFromId) throws JSONException,
	IOException, ServiceException {

		ensureOpen();
		WSQueryResult wQRLR = null;
		String wFromId = pFromId;
		// Requests a fixed count of 99999999 records starting at pFromId, instead of the model's
		// fetch size.
		wQRLR = ApplicationServices
				.getInstance()
				.getQueryService()
				.query(getQueryModel().getDialogHandle(),
						99999999,
						"FORWARD",
						wFromId);

		getViewController().handleWSResult(wQRLR, getDialogHandle());

		boolean wAtEnd = false;
		if (!wQRLR.getHasMore()) {
			wAtEnd = true;
		}

		getQueryModel().setQueryRecordDef(
				new QueryRecordDef(wQRLR.getQueryRecordDef()));

		// The collection is always replaced here and nothing is appended, unlike forward paging in
		// performQuery.
		getQueryModel().setCollection(wQRLR.getQueryRecords(), true, wAtEnd);

	}

	@Override
	public void read() throws JSONException, IOException, ServiceException {

		ensureOpen();

		WSQueryService wQServ = ApplicationServices.getInstance()
				.getQueryService();

		// With a non-empty filter record spec, only the query record definition is fetched and no
		// records are loaded. Otherwise the first page of records is queried.
		if (getQueryModel().getQueryFilterRecordDef() != null
				&& getQueryModel().getQueryFilterRecordDef().getRecordSpec()
				.size() != 0) {
			WSGetQueryRecordDefResult wQueryDefRes = wQServ
					.getQueryRecordDef(getQueryModel().getDialogHandle());

			// Update returned dialog properties and store query def
			getViewController().handleWSResult(wQueryDefRes, getDialogHandle());
			getQueryModel().setQueryRecordDef(
					new QueryRecordDef(wQueryDefRes.getQueryRecordDef()));
		} else {
			performQuery(QUERY_REFRESH);
		}

	}

	public int size() {
		// Zero when no collection has been loaded yet.
		return getQueryModel().getCollection() != null ?
				getQueryModel().getCollection().size() : 0;
	}
}
