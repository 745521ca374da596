package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.artfulbits.aiCharts.Base.ChartAxisScale;
import com.artfulbits.aiCharts.Base.ChartAxisStripLine;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartTransform;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.fragment.CalendarViewFragment;
import com.eldato.android.fragment.GenericDayViewFragment;
import com.eldato.android.fragment.GraphViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.FormActivityV2;
import com.squareup.timessquare.CalendarPickerView;

@RunWith(RobolectricTestRunner.class)
public class ChartCalendarTest {

    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        fApp.stop();
    }

    /** The column chart holds a point per customer; a tapped point is selected and its Select button offers its actions. */
    @Test
    public void chartShowsRecordsAndSelectsTappedPoint() {
        ChartView wChart = chart(fApp.home("anna", "secret"), "Visits per customer");
        ChartSeries wVisits = wChart.getSeries().get(0);
        assertEquals("Visits", wVisits.getName());
        assertEquals(ChartTypes.Column, wVisits.getType().getClass());
        assertEquals(25, wVisits.getPoints().size());
        assertEquals("Alpine Bakery 2.0, Bright Dental 1.0, Granite Tools 2.0, Zenith Bakery 0.0", points(wVisits, 0, 1, 6, 24));

        tap(wChart, wVisits.getPoints().get(6));
        TextView wSelect = (TextView) ((View) wChart.getParent()).findViewById(R.id.cSelectButton);
        assertEquals(View.VISIBLE, wSelect.getVisibility());
        assertEquals("Visits:  Granite Tools:  2", wSelect.getText().toString());
        wSelect.performClick();
        // This brand's factory offers no menu action (CvFactoryImpl.availableMenuOptions is empty), so the list is empty.
        AlertDialog wActions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select an option", shadowOf(wActions).getTitle().toString());
        assertEquals(0, shadowOf(wActions).getItems().length);
    }

    /** Each graph definition gives its chart type, a series per data point, and the records' values and labels. */
    @Test
    public void seriesPerChartType() {
        HomeActivity wHome = fApp.home("anna", "secret");
        ChartView wPie = chart(wHome, "Visit share");
        assertEquals(1, wPie.getSeries().size());
        assertEquals(ChartTypes.Pie, wPie.getSeries().get(0).getType().getClass());
        assertEquals("Alpine Bakery 2.0, Granite Tools 2.0", points(wPie.getSeries().get(0), 0, 6));

        for (String[] wCase : new String[][] {{"Visit and staff lines", "Line"}, {"Visits and staff stacked", "StackedColumn"}}) {
            ChartView wChart = chart(wHome, wCase[0]);
            assertEquals(2, wChart.getSeries().size());
            for (ChartSeries wSeries : wChart.getSeries()) assertEquals(wCase[1], wSeries.getType().getClass().getSimpleName().replaceAll("Chart|Type", ""));
            assertEquals("Visits", wChart.getSeries().get(0).getName());
            assertEquals("Granite Tools 2.0", points(wChart.getSeries().get(0), 6));
            assertEquals("Employees", wChart.getSeries().get(1).getName());
            assertEquals("Granite Tools 510.0", points(wChart.getSeries().get(1), 6));
        }

        // A bubble sits at its X value (employees), with its Y value (revenue) and its radius value (visits) as size.
        ChartSeries wBubbles = chart(wHome, "Revenue by staff").getSeries().get(0);
        assertEquals(ChartTypes.Bubble, wBubbles.getType().getClass());
        ChartPoint wGranite = wBubbles.getPoints().get(6);
        assertEquals("Granite Tools 3900000.0", points(wBubbles, 6));
        assertEquals(510d, wGranite.getX(), 0d);
        assertEquals(DisplayUtil.dpToPixels(2), wGranite.getY(1), 0d);
    }

    /** Spreading fingers zooms X only while the columns are under 70 px or labels overlap; bubbles zoom Y too and keep their quadrant lines. */
    @Test
    public void pinchZoomAndQuadrantStripLines() {
        HomeActivity wHome = fApp.home("anna", "secret");
        ChartView wColumns = chart(wHome, "Visits per customer");
        ChartAxisScale wX = wColumns.getAreas().get(0).getDefaultXAxis().getScale();
        pinch(wColumns, 20, 60);
        assertEquals(0.8d, wX.getZoomSize(), 1e-9);
        assertEquals(1d, wColumns.getAreas().get(0).getDefaultYAxis().getScale().getZoomSize(), 0d);
        double wZoom;
        do {
            wZoom = wX.getZoomSize();
            pinch(wColumns, 20, 60);
        } while (wX.getZoomSize() < wZoom);
        assertTrue(wColumns.getAreas().get(0).getBounds().width() / wX.getVisibleSize() >= 70);
        pinch(wColumns, 60, 20);
        assertEquals(wZoom * 1.2d, wX.getZoomSize(), 1e-9);
        assertEquals(0, wColumns.getAreas().get(0).getDefaultXAxis().getStripLines().size());

        ChartView wBubbles = chart(wHome, "Revenue by staff");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChartAxisStripLine wLine = wBubbles.getAreas().get(0).getDefaultXAxis().getStripLines().get(0);
        double wWidth = 600d * DisplayUtil.dpToPixels(5) / wBubbles.getAreas().get(0).getBounds().width();
        assertEquals(wWidth, wLine.getWidth(), 1e-9);
        assertEquals(300d, wLine.getStart() + wLine.getWidth() / 2, 1e-9);
        assertEquals(2000000d, centre(wBubbles.getAreas().get(0).getDefaultYAxis().getStripLines()), 1e-6);
        pinch(wBubbles, 20, 60);
        assertEquals(0.8d, wBubbles.getAreas().get(0).getDefaultYAxis().getScale().getZoomSize(), 1e-9);
        wLine = wBubbles.getAreas().get(0).getDefaultXAxis().getStripLines().get(0);
        assertEquals(wWidth * 0.8d, wLine.getWidth(), 1e-9);
        assertEquals(300d, centre(wBubbles.getAreas().get(0).getDefaultXAxis().getStripLines()), 1e-9);
    }

    /** This month's visit days show beneath the calendar; a tapped day lists its visit by hour, and tapping it opens the visit. */
    @Test
    public void calendarShowsVisitDaysAndOpensAnEvent() {
        CalendarViewFragment wCalendar = calendar(fApp.home("anna", "secret"));
        assertEquals(String.valueOf(LocalDate.now().getYear()), label(wCalendar));
        assertEquals(visitDays(LocalDate.now()), shownDays(wCalendar));

        LocalDate wDay = oneVisitDay();
        GenericDayViewFragment wDayView = pick(wCalendar, wDay);
        List<String> wEvents = events(wDayView);
        assertEquals(Arrays.asList(wDay.isAfter(LocalDate.now()) ? "8: 8:30 AM: Service check" : "14: 2:00 PM: Contract talk"), wEvents);
        AppRun.tap(hour(wDayView, Integer.parseInt(wEvents.get(0).split(":")[0])).getChildAt(0));
        FormActivityV2 wVisit = fApp.next(FormActivityV2.class);
        AppRun.waitFor(() -> wVisit.getTitle() != null && wVisit.getTitle().length() > 0);
        assertEquals(wEvents.get(0).substring(wEvents.get(0).lastIndexOf(": ") + 2), wVisit.getTitle().toString());
    }

    /** The year buttons show the neighbouring year at once and query it after the lag; each month shown lists its own visit days. */
    @Test
    public void yearAndMonthChangesShowTheirVisitDays() {
        CalendarViewFragment wCalendar = calendar(fApp.home("anna", "secret"));
        int wYear = LocalDate.now().getYear();
        wCalendar.getView().findViewById(R.id.cNextYear).performClick();
        assertEquals((wYear + 1) + " (pending)", label(wCalendar));
        assertEquals(String.valueOf(wYear + 2), ((TextView) wCalendar.getView().findViewById(R.id.cNextYear)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppRun.waitFor(() -> label(wCalendar).equals(String.valueOf(wYear + 1)));
        // Another year opens at its January.
        assertEquals(visitDays(LocalDate.of(wYear + 1, 1, 1)), shownDays(wCalendar));
        wCalendar.getView().findViewById(R.id.cPrevYear).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppRun.waitFor(() -> label(wCalendar).equals(String.valueOf(wYear)));
        LocalDate wOtherMonth = LocalDate.now().withDayOfMonth(1).plusMonths(LocalDate.now().getMonthValue() < 12 ? 1 : -1);
        pick(wCalendar, wOtherMonth);
        assertEquals(visitDays(wOtherMonth), shownDays(wCalendar));
        // The year queried again holds each visit once.
        assertEquals(1, events(pick(wCalendar, oneVisitDay())).size());
    }

    /** A day lists only its own events, each in the row of its start hour; a day without visits lists none. */
    @Test
    public void dayViewGroupsEventsByDayAndHour() {
        CalendarViewFragment wCalendar = calendar(fApp.home("anna", "secret"));
        LocalDate wFree = LocalDate.now().plusDays(4).getYear() == LocalDate.now().getYear() ? LocalDate.now().plusDays(4) : LocalDate.now().minusDays(4);
        assertEquals(0, events(pick(wCalendar, wFree)).size());
        assertEquals(Arrays.asList("10: 10:00 AM: Product demo"), events(pick(wCalendar, LocalDate.now())));
    }

    private ChartView chart(HomeActivity pHome, String pName) {
        GraphViewFragment wFragment = pane(open(pHome, pName), GraphViewFragment.class);
        ChartView wChart = (ChartView) wFragment.getView().findViewById(R.id.cChartView);
        AppRun.waitFor(() -> wChart.getSeries().size() > 0);
        return wChart;
    }

    private CalendarViewFragment calendar(HomeActivity pHome) {
        CalendarViewFragment wCalendar = pane(open(pHome, "Visit calendar"), CalendarViewFragment.class);
        AppRun.waitFor(() -> !shownDays(wCalendar).isEmpty());
        return wCalendar;
    }

    /** Taps the launcher tile with the name and returns the form it opens. */
    private FormActivityV2 open(HomeActivity pHome, String pName) {
        AppRun.tapTile(pHome, pName);
        return fApp.next(FormActivityV2.class);
    }

    /** The form's pane of the class, once the form shows it. */
    private static <T> T pane(FormActivityV2 pForm, Class<T> pClass) {
        List<T> wFound = new ArrayList<T>();
        AppRun.waitFor(() -> collect(pForm.getSupportFragmentManager(), pClass, wFound));
        return wFound.get(0);
    }

    private static <T> boolean collect(FragmentManager pManager, Class<T> pClass, List<T> pFound) {
        for (Fragment wF : pManager.getFragments() == null ? new ArrayList<Fragment>() : pManager.getFragments()) {
            if (pClass.isInstance(wF) && wF.getView() != null) pFound.add(pClass.cast(wF));
            if (wF != null && wF.isAdded()) collect(wF.getChildFragmentManager(), pClass, pFound);
        }
        return !pFound.isEmpty();
    }

    /** "label value" of the points at the indexes. */
    private static String points(ChartSeries pSeries, int... pIndexes) {
        List<String> wAnswer = new ArrayList<String>();
        for (int wI : pIndexes) wAnswer.add(pSeries.getPoints().get(wI).getLabel() + " " + pSeries.getPoints().get(wI).getY(0));
        return String.join(", ", wAnswer);
    }

    private static double centre(List<ChartAxisStripLine> pLines) {
        assertEquals(1, pLines.size());
        return pLines.get(0).getStart() + pLines.get(0).getWidth() / 2;
    }

    /** Touches the chart where the point is drawn. */
    private static void tap(ChartView pChart, ChartPoint pPoint) {
        PointF wAt = new PointF();
        ChartTransform.create(pPoint.getSeries()).getPoint(pPoint.getX(), pPoint.getY(0), wAt);
        touch(pChart, MotionEvent.ACTION_DOWN, wAt.x + pChart.getLeft(), wAt.y + pChart.getTop());
        touch(pChart, MotionEvent.ACTION_UP, wAt.x + pChart.getLeft(), wAt.y + pChart.getTop());
    }

    /** Two fingers on the chart, moved from pFrom to pTo pixels apart. */
    private static void pinch(ChartView pChart, float pFrom, float pTo) {
        touch(pChart, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pChart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + pFrom, 100);
        touch(pChart, MotionEvent.ACTION_MOVE, 100, 100, 100 + pTo, 100);
        touch(pChart, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + pTo, 100);
        touch(pChart, MotionEvent.ACTION_UP, 100, 100);
    }

    /** Sends the view a touch with one pointer per x, y pair, as the screen would. */
    private static void touch(View pView, int pAction, float... pXY) {
        int wCount = pXY.length / 2;
        MotionEvent.PointerProperties[] wProps = new MotionEvent.PointerProperties[wCount];
        MotionEvent.PointerCoords[] wCoords = new MotionEvent.PointerCoords[wCount];
        for (int wI = 0; wI < wCount; wI++) {
            wProps[wI] = new MotionEvent.PointerProperties();
            wProps[wI].id = wI;
            wCoords[wI] = new MotionEvent.PointerCoords();
            wCoords[wI].x = pXY[2 * wI];
            wCoords[wI].y = pXY[2 * wI + 1];
        }
        pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, pAction, wCount, wProps, wCoords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String label(CalendarViewFragment pCalendar) {
        return ((TextView) pCalendar.getView().findViewById(R.id.cYearLabel)).getText().toString();
    }

    /** The days the line beneath the calendar lists. */
    private static List<Integer> shownDays(CalendarViewFragment pCalendar) {
        CalendarPickerView wPicker = (CalendarPickerView) pCalendar.getView().findViewById(R.id.calendar_view);
        List<Integer> wAnswer = new ArrayList<Integer>();
        for (String wDay : ((TextView) wPicker.getChildAt(1)).getText().toString().split("\\D+")) {
            if (!wDay.isEmpty()) wAnswer.add(Integer.valueOf(wDay));
        }
        return wAnswer;
    }

    /** The days of pDay's month on which the stand-in holds a visit, in order. */
    private List<Integer> visitDays(LocalDate pDay) {
        List<Integer> wAnswer = new ArrayList<Integer>();
        for (int wI = 1; wI <= 10; wI++) {
            LocalDate wDate = LocalDate.parse(fApp.fServer.stored("visits", "V" + wI, "visitDate"));
            if (YearMonth.from(wDate).equals(YearMonth.from(pDay))) wAnswer.add(wDate.getDayOfMonth());
        }
        Collections.sort(wAnswer);
        return wAnswer;
    }

    /** A day of this year with one visit: tomorrow ("Service check"), or three days ago ("Contract talk"). */
    private static LocalDate oneVisitDay() {
        return LocalDate.now().plusDays(1).getYear() == LocalDate.now().getYear() ? LocalDate.now().plusDays(1) : LocalDate.now().minusDays(3);
    }

    /** Picks the day in the platform calendar the picker shows, and returns the day view it opens. */
    private static GenericDayViewFragment pick(CalendarViewFragment pCalendar, LocalDate pDay) {
        FragmentManager wManager = pCalendar.getActivity().getSupportFragmentManager();
        Fragment wBefore = wManager.findFragmentByTag("dayView");
        CalendarPickerView wPicker = (CalendarPickerView) pCalendar.getView().findViewById(R.id.calendar_view);
        ((CalendarView) wPicker.getChildAt(0)).setDate(pDay.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        AppRun.waitFor(() -> wManager.findFragmentByTag("dayView") != wBefore && wManager.findFragmentByTag("dayView").getView() != null);
        return (GenericDayViewFragment) wManager.findFragmentByTag("dayView");
    }

    /** The day view's events as "hour row: text" ("all day: text" for those without a time). */
    private static List<String> events(GenericDayViewFragment pDay) {
        List<String> wAnswer = new ArrayList<String>();
        for (int wI = 0; wI < 24; wI++) {
            for (int wJ = 0; wJ < hour(pDay, wI).getChildCount(); wJ++) wAnswer.add(wI + ": " + ((TextView) hour(pDay, wI).getChildAt(wJ)).getText());
        }
        ViewGroup wAllDay = (ViewGroup) pDay.getView().findViewById(R.id.allDayView);
        for (int wJ = 0; wJ < wAllDay.getChildCount(); wJ++) wAnswer.add("all day: " + ((TextView) wAllDay.getChildAt(wJ)).getText());
        return wAnswer;
    }

    /** The events of the day view's row for the hour. */
    private static ViewGroup hour(GenericDayViewFragment pDay, int pHour) {
        return (ViewGroup) ((ViewGroup) pDay.getView().findViewById(R.id.list)).getChildAt(pHour).findViewById(R.id.generic_appointment_items);
    }
}
