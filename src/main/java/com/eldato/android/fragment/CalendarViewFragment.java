/*
 * Shows a one-year calendar picker for a query pane, loads that year's calendar records in the
 * background, highlights the days that carry events and opens a day view when a day is tapped.
 * QueryDataAsync runs the query off the UI thread and, on success, calls initCalendar, which
 * resets the picker's range to fActiveYear, refreshes the year labels and highlights dates built
 * from the query model. The year buttons change fActiveYear at once but only post a query after
 * QUERY_LAG, and the posted task runs only if fActiveYear still equals its year, so a year clicked
 * past before its delay ends is never queried. Selecting a date filters the same query model into
 * EventBundles, turns them into CalendarEvents and pushes a GenericDayViewFragment onto the back
 * stack.
 */
package com.eldato.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.EventBundle;
import com.eldato.android.activity.CvActivityUtil;
import com.eldato.android.component.cVCalendarView.CalendarEvent;
import com.eldato.android.library.v2.R;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndControllerUtil;
import com.eldato.soi.v02.connector.json.WSCalendarDef;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.QueryRecord;
import com.selnero.json.JSONException;
import com.squareup.timessquare.CalendarPickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class CalendarViewFragment extends CvDialogFragment
        implements CalendarPickerView.OnDateSelectedListener, CalendarPickerView.OnMonthDisplayedListener {

    // ================================================================================================================================
    // ====== INNER CLASSES
    private static enum LabelMode {
        /**
         * Selects the year label text in initLabels: normal shows the bare year, pending marks a
         * year waiting out the query delay, loading marks a query in flight.
         */
        normal, loading, pending;
    }
    /**
     * Loads the calendar records for fActiveYear into the query model; each run needs a new
     * instance because an AsyncTask executes only once, so every caller creates one.
     */
    private class QueryDataAsync extends AsyncTask<String, Void, Exception> {
        
        /**
         * Created in onPreExecute and released in onPostExecute, so it is non-null only while a
         * query is running.
         */
        ProgressDialog fDialog;
        
        @Override
        protected synchronized Exception doInBackground(String... pParams) {
            Exception wFailException = null;
            // Clears the model's UI-dirty flag before the query starts, so changes reported during
            // the query are not lost by a later reset.
            getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);

            try {
                // The object id spans the whole active year; for fActiveYear N it reads
                // "CALENDAR:N-1-1:N-12-31".
                String wObjectId = "CALENDAR:" + fActiveYear
                        + "-1-1:" + fActiveYear + "-12-31";
                Log.d("calendar", wObjectId);
                getQueryModelController().performCalendarQuery(wObjectId);
            } catch (Exception e) {
                // Failures are returned rather than thrown so they reach onPostExecute, which runs
                // on the UI thread and can show them.
                wFailException = e;
            }
            return wFailException;
        }
        
        @Override
        protected void onPostExecute(Exception failException) {
            if(failException != null) AndroidHelper.displayError(failException);
            
            if(fDialog.isShowing()) {
                fDialog.dismiss();
            }
            fDialog = null;
            
            // The picker is rebuilt only after a successful query and only while the fragment's
            // util exists and has not crashed out; on failure the labels keep showing the loading
            // text.
            if(failException == null && getUtil() != null && !getUtil().isCrashOut()) {
                initCalendar();
            }
        }
        
        @Override
        protected void onPreExecute() {
            fDialog = new ProgressDialog(getActivity());
            fDialog.setMessage("Loading calendar data...");
            fDialog.show();
            // Runs on the UI thread before doInBackground, so the label switches to the loading
            // text before any query work starts.
            initLabels(LabelMode.loading);
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {}

    }

    // ================================================================================================================================
    // ====== INSTANCE VARIABLES

    private CalendarPickerView cCalendar;
    /**
     * Its text always shows fActiveYear + 1, set in initLabels.
     */
    private Button cNextButton;
    /**
     * Its text always shows fActiveYear - 1, set in initLabels.
     */
    private Button cPrevButton;
    /**
     * Shows fActiveYear, with a pending or loading marker from initLabels.
     */
    private TextView cYearLabel;
    

    /**
     * The year the picker covers; every date range, query id and label is derived from it, and the
     * button handlers change it before any query runs.
     */
    private int fActiveYear;
    /**
     * Built from the editor view controller in onCreateView and used by initDayViewFragment to
     * build the day view's pane context.
     */
    private AndControllerUtil fControllerUtil;
    /**
     * Created in onCreate on the UI thread, so the delayed query runnables also run on the UI
     * thread.
     */
    private Handler fHandler;

    // ================================================================================================================================
    // ====== FRAGMENT LIFECYCLE METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view starts on the current year every time it is created, whatever year was shown
        // before.
        fActiveYear = currentYear();
        ViewGroup wV = (ViewGroup) inflater.inflate(R.layout.panel_calendar, container, false);
        
        fControllerUtil = new AndControllerUtil(getEditorViewController());
        
        cCalendar = (CalendarPickerView) wV.findViewById(R.id.calendar_view);
        cCalendar.setOnDateSelectedListener(this);
        cCalendar.setOnMonthDisplayedListener(this);
        
        cYearLabel = (TextView) wV.findViewById(R.id.cYearLabel);
        
        cNextButton = (Button) wV.findViewById(R.id.cNextYear);
        cPrevButton = (Button) wV.findViewById(R.id.cPrevYear);
        
        // Needs the picker, label and both buttons already looked up, because initLabels writes to
        // all three; at this point it highlights whatever the query model already holds, and
        // onResume then reloads it.
        initCalendar();
        
        // setup onclicks
        cNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label changes at once while the query waits for QUERY_LAG; clicking next
                // twice from year Y posts tasks for Y+1 and Y+2, and only the Y+2 task queries,
                // because fActiveYear is already Y+2 when the first one runs.
                fActiveYear++;
                initLabels(LabelMode.pending);
                submitDelayedDataQuery(fActiveYear);
            }
        });
        
        cPrevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fActiveYear--;
                initLabels(LabelMode.pending);
                submitDelayedDataQuery(fActiveYear);
            }
        });

        return wV;
    }
    
    // ================================================================================================================================
    // ====== INTERFACE CALLBACKS
    @Override
    public void onDateSelected(Date pDate) {
        Log.d("calendar", "onDateSelected");
        // Both lists are built from the query model loaded for the active year, so only events
        // inside that year are found.
        List<EventBundle> wEventBundles = buildEventBundlesForDate(pDate);
        ArrayList<CalendarEvent> wDayEvents = buildCalendarEventsForBundles(wEventBundles);

        // display fragment
        FragmentManager wFragmentManager = getActivity().getSupportFragmentManager();

        WSPaneDef wPaneDef = getDialogViewController().getPaneDef(getPaneId());

        GenericDayViewFragment wFrag = GenericDayViewFragment.newInstance(wDayEvents);

        try {
            WSFormModelComp wFMC = getEditorViewController().getFormModelComponent(getQueryModel().getDialogHandle());
            
            // Passing false makes the day view reuse the existing pane context rather than setting
            // up a new query pane; the pane id is the one from this pane's calendar definition.
            initDayViewFragment(wFrag, false, wPaneDef.getCalendarDef().getPaneId(), wPaneDef, wFMC,
                    "CvAbstractFragmentActivity.calendarView");
            // The day view is added over the activity's content view and put on the back stack, so
            // the back button returns to this calendar.
            wFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(getActivity().findViewById(android.R.id.content).getId(), wFrag, "dayView").addToBackStack(null)
                    .commit();
        } catch (Exception wE) {
            AndroidHelper.displayError(wE);
        }

    }

    @Override
    public void onDateUnselected(Date date) {

    }

    @Override
    public void onMonthDisplayed(int month, int year) {
        Log.d("calendar", "month: " + Integer.toString(month) + " year: " + Integer.toString(year));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the year's data every time the fragment resumes, unless it has been destroyed.
        if (isDestroyed() == false) new QueryDataAsync().execute();
    }
    

    @Override
    public void refreshData(String pModelHandle) throws Exception {
        // Reloads only for this fragment's own model handle, and only once the root view exists,
        // because initCalendar in onPostExecute needs the views.
        if (getModelHandle().equals(pModelHandle) && cRootView != null) new QueryDataAsync().execute();
    }

    @Override
    public void refreshUi(String pModelHandle) throws Exception {
        if (isDestroyed()) return;
    }

    @Override
    public String getDefTitle() {
        return null;
    }

    @Override
    public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormActions) {}

    // ================================================================================================================================
    // ====== PRIVATE SUPPORT METHODS
    private ArrayList<CalendarEvent> buildCalendarEventsForBundles(List<EventBundle> pEventBundles) {
        Log.d("calendar", "onDateSelected");
        ArrayList<CalendarEvent> wDayEvents = new ArrayList<CalendarEvent>();

        // Converts each bundle into a CalendarEvent, keeping the input order.
        for (int i = 0; i < pEventBundles.size(); i++) {
            EventBundle wBundle = pEventBundles.get(i);

            // Parse the bundle into a calendar event
            Calendar startDate = null;
            Calendar endDate = null;

            LocalDate wD = wBundle.getResolvedStartDate();
            LocalTime wT = wBundle.getResolvedStartTime();

            if (wT != null) {
                // Joda months run from 1 and Calendar months from 0, hence the minus one: Joda
                // month 3 becomes Calendar month 2; seconds are set to zero.
                startDate = new GregorianCalendar(wD.get(DateTimeFieldType.year()), wD.get(DateTimeFieldType.monthOfYear()) - 1,
                        wD.get(DateTimeFieldType.dayOfMonth()), wT.get(DateTimeFieldType.hourOfDay()), wT.get(DateTimeFieldType.minuteOfHour()),
                        0);
            } else {
                // Without a start time the calendar keeps midnight of the start day.
                startDate = new GregorianCalendar(wD.get(DateTimeFieldType.year()), wD.get(DateTimeFieldType.monthOfYear()) - 1,
                        wD.get(DateTimeFieldType.dayOfMonth()));
            }

            // The end date and time are read from the bundle fields as they are, not through
            // resolving getters like the start; a bundle with no end date gives an event with a
            // null end.
            if (wBundle.endDate != null) {
                wD = wBundle.endDate;
                wT = wBundle.endTime;

                if (wT != null) {
                    endDate = new GregorianCalendar(wD.get(DateTimeFieldType.year()), wD.get(DateTimeFieldType.monthOfYear()) - 1,
                            wD.get(DateTimeFieldType.dayOfMonth()), wT.get(DateTimeFieldType.hourOfDay()),
                            wT.get(DateTimeFieldType.minuteOfHour()), 0);
                } else {
                    endDate = new GregorianCalendar(wD.get(DateTimeFieldType.year()), wD.get(DateTimeFieldType.monthOfYear()) - 1,
                            wD.get(DateTimeFieldType.dayOfMonth()));
                }
            }


            // fall back to a default color when the bundle carries none
            int wColor;
            // A backgroundColor of -1 means the bundle set no color.
            if (wBundle.backgroundColor != -1) {
                wColor = wBundle.backgroundColor;
            } else {
                wColor = getResources().getColor(android.R.color.holo_blue_light);
            }

            CalendarEvent wCalEvent = new CalendarEvent(wColor, wBundle.textColor, wBundle.desc, startDate, endDate, wBundle.allDay,
                    wBundle.objectID);
            wDayEvents.add(wCalEvent);

        }

        return wDayEvents;
    }

    private ArrayList<Date> buildDatesWithEvents() {
        ArrayList<Date> wDatesWithEvents = new ArrayList<Date>();

        // An empty result gives an empty list, so the picker highlights no day.
        if (getQueryModel().getCollectionSize() != 0) {
            WSCalendarDef wCDef = getCalendarDef();

            // find the dates of all the records in the results and parse them
            for (QueryRecord wQR : getQueryModel().getCollection()) {
                if (wQR.getRecordAnnotation() != null) {
                    DataAnnotation wDataAnnotation = wQR.getRecordAnnotation();
                    Log.d("eldato", "Calendar annotation: " + wDataAnnotation);
                }


                // A record with an occur date is highlighted on that single day; the value is cast
                // to LocalDate.
                if (wQR.getValueByName(wCDef.getOccurDateProperty()) != null) {
                    LocalDate wDate = (LocalDate) wQR.getValueByName(wCDef.getOccurDateProperty());
                    Log.d("Calendar", "getOccurDateProperty(): " + wDate.toString());
                    wDatesWithEvents.add(wDate.toDateTimeAtStartOfDay().toDate());
                }

                // A record can add dates from both its occur date and its start and end dates, and
                // repeated days are not removed from the list.
                if (wQR.getValueByName(wCDef.getStartDateProperty()) != null) {
                    LocalDate wStartDate = null;
                    LocalDate  wEndDate = null;
                    int wEventDays;

                    // Coerce into LocalDate objects
                    if (wQR.getValueByName(wCDef.getStartDateProperty()) instanceof LocalDateTime) {
                        wStartDate = ((LocalDateTime) wQR.getValueByName(wCDef.getStartDateProperty())).toLocalDate();
                    } else if (wQR.getValueByName(wCDef.getStartDateProperty()) instanceof LocalDate) {
                        wStartDate = (LocalDate) wQR.getValueByName(wCDef.getStartDateProperty());
                    }

                    if (wQR.getValueByName(wCDef.getEndDateProperty()) instanceof LocalDateTime) {
                        wEndDate = ((LocalDateTime) wQR.getValueByName(wCDef.getEndDateProperty())).toLocalDate();
                    } else if (wQR.getValueByName(wCDef.getEndDateProperty()) instanceof LocalDate) {
                        wEndDate = ((LocalDate) wQR.getValueByName(wCDef.getEndDateProperty()));
                    }

                    wEventDays = 0;
                    // Without both ends the event counts as zero days; an end before the start
                    // gives a negative count.
                    if(wStartDate != null && wEndDate != null) wEventDays = Days.daysBetween(wStartDate, wEndDate).getDays();

                    Log.d("calendar", "Event is " + Integer.toString(wEventDays) + " days");

                    if (wStartDate != null) Log.d("Calendar", "getStartDateProperty(): " + wStartDate.toString());
                    if (wEndDate != null) Log.d("Calendar", "getEndDateProperty(): " + wEndDate.toString());

                    if (wEventDays > 0) {
                        // Inclusive of both ends: a start on the 10th and an end on the 12th gives
                        // 2 days and adds the 10th, 11th and 12th.
                        for (int i = 0; i <= wEventDays; i++) {
                            wDatesWithEvents.add(wStartDate.plusDays(i).toDateTimeAtStartOfDay().toDate());
                            Log.d("calendar", "date added :" + wStartDate.plusDays(i).toString());
                        }
                    } else {
                        // Zero or negative day counts highlight only the start day.
                        wDatesWithEvents.add(wStartDate.toDateTimeAtStartOfDay().toDate());
                        Log.d("calendar", "date added, single day only:" + wStartDate.toString());
                    }
                }
            }
        }

        return wDatesWithEvents;
    }

    private List<EventBundle> buildEventBundlesForDate(Date pDate) {
        // Reduces the picked Date to a day in the default time zone so it can be compared with the
        // records' LocalDate values.
        LocalDate wTargetDate = LocalDate.fromDateFields(pDate);
        WSCalendarDef wCDef = getCalendarDef();
        ArrayList<EventBundle> wResult = new ArrayList<EventBundle>();

        // A null collection yields an empty list, which opens an empty day view.
        if (getQueryModel().getCollection() == null) return wResult;

        for (QueryRecord wQR : getQueryModel().getCollection()) {
            EventBundle wEB = new EventBundle(wQR, wCDef);
            // Keeps a record when the picked day lies between its resolved start date and its end
            // date, both inclusive.
            if(isBetweenInclusive(wEB.getResolvedStartDate(), wEB.endDate, wTargetDate)){
                // The description is filled in only for matching records and only when the
                // calendar definition names a description property.
                if (wCDef.getDescriptionProperty() != null)
                    wEB.desc = (String) wQR.getValueByName(wCDef.getDescriptionProperty());
                
                // no start or occur time means the event spans whole days
                if(wEB.startTime == null && wEB.occurTime == null)
                  wEB.allDay = true;
                
                wResult.add(wEB);
            }
        }

        return wResult;
    }

    private Date buildFirstOfYear() {
        Calendar wC = Calendar.getInstance();
        wC.set(Calendar.YEAR, fActiveYear);
        wC.set(Calendar.MONTH, Calendar.FEBRUARY);
        // The day of year is set last, so the date resolves from the year and day of year: the
        // first day of fActiveYear, keeping the current time of day.
        wC.set(Calendar.DAY_OF_YEAR, 1);
        return wC.getTime();
    }

    private Date buildLastOfYear() {
        Calendar wC = Calendar.getInstance();
        wC.set(Calendar.YEAR, fActiveYear + 1); // needs to be the next year
        wC.set(Calendar.MONTH, Calendar.FEBRUARY);
        wC.set(Calendar.DAY_OF_YEAR, 1);
        // For fActiveYear Y this goes from the first day of Y+1 back one day, giving the last day
        // of Y at the current time of day.
        wC.add(Calendar.DAY_OF_YEAR, -1); // shift it back to Dec. 31st
        return wC.getTime();
    }

    private int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private void delayedDataQuery(int pRequestedYear) {
        // if the requested calendar year is still active
        if (pRequestedYear == fActiveYear) {
            new QueryDataAsync().execute();
        }
    }
    
    
    private boolean isBetweenInclusive(LocalDate start, LocalDate end, LocalDate target){
    
        boolean wAnswer = false;
        // A missing end turns the range into the start day alone.
        LocalDate wEnd = (end == null) ? start: end;
        
        if(start != null)
            Log.d("calendar", "Start: " + start.toString());
        if(end != null)
            Log.d("calendar", "End: " + end.toString());
        if(target != null)
            Log.d("calendar", "Target: " + target.toString());
        
        // Any null start or target gives false; with start on the 5th and no end, a target of the
        // 5th gives true and the 6th gives false.
        if(start != null && wEnd != null && target != null) {
            if (!target.isBefore(start) && !target.isAfter(wEnd)) {
                wAnswer = true;
            } else {
                wAnswer = false;
            }
        }
        
        return wAnswer;
    }

    private void highlightCalendarDates() {
        // The list is rebuilt from the current query model on every call and handed to the picker
        // whole.
        ArrayList<Date> wDatesWithEvents = buildDatesWithEvents();
        cCalendar.highlightDates(wDatesWithEvents);
    }

    private void initCalendar() {
        // Resets the picker to span the first to the last day of fActiveYear, so it must run again
        // whenever fActiveYear changes.
        CalendarPickerView.FluentInitializer wFI = cCalendar.init(buildFirstOfYear(), buildLastOfYear());
        wFI.inMode(CalendarPickerView.SelectionMode.SINGLE);
        // Only the current year has today preselected; other years open with no selection.
        if (fActiveYear == currentYear()) wFI.withSelectedDate(Calendar.getInstance().getTime());

        // Labels and highlights are applied after the picker is reset to the new year.
        initLabels(LabelMode.normal);
        highlightCalendarDates();
    }

    private void initLabels(LabelMode pMode) {
        cPrevButton.setText(String.valueOf(fActiveYear - 1));
        cNextButton.setText(String.valueOf(fActiveYear + 1));
        String wYearLabel = String.valueOf(fActiveYear);
        // For year N, pending gives "N (pending)" and loading gives "Loading... (N)"; normal
        // leaves "N".
        if (pMode == LabelMode.pending) {
            wYearLabel += " (pending)";
        } else if (pMode == LabelMode.loading) {
            wYearLabel = "Loading... (" + String.valueOf(fActiveYear) + ")";
        }
        cYearLabel.setText(wYearLabel);
    }
    
    private void initDayViewFragment(CvDialogFragment pFragment, boolean pInitialCreate, WSPaneId pPaneId,
            WSPaneDef pPaneDef, WSFormModelComp pFC, String pViewType) throws JSONException, IOException, ServiceException {
        
        AndControllerContext context;
        // True would set up a new query pane through the controller util; false builds a context
        // for the existing pane, as onDateSelected asks for.
        if (pInitialCreate) {
            context = fControllerUtil.initializeQueryPane(pFC, pPaneId, pPaneDef, "");
        } else {
            context = fControllerUtil.buildPaneContext(pFC, pPaneDef, "");
        }
        context.setViewType(pViewType);
        // The day fragment gets a util that wraps this fragment's util together with the new pane
        // context.
        pFragment.setUtil(new CvActivityUtil(getUtil(), context));
    }
    
    private void submitDelayedDataQuery(final int pRequestYear){
        Runnable wR = new Runnable(){
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                delayedDataQuery(pRequestYear);
            }
        };
        
        // Every click posts its own runnable; earlier ones are not cancelled but drop out in
        // delayedDataQuery once fActiveYear has moved on.
        fHandler.postDelayed(wR, QUERY_LAG);
    }
    
    /**
     * Delay in milliseconds, as postDelayed expects, between a year button click and its query.
     */
    private static final int QUERY_LAG = 1500;
}
