/*
 * Shows an AppConsoleActivity's call log as a ListView, with one styled summary line per
 * JSONCallStats and the request and result JSON shown for expanded rows. LogEntryAdapter builds
 * each row as spanned text through applyEntry, and buildEmailContent uses the same method to
 * produce plain text. Expansion state lives in fExpandedIndex. Single and double taps change it
 * through ListGestureDetector, and each change makes the adapter re-render. refresh and
 * refreshAndScroll reload entries from the activity by posting to fHandler, so onCreateView must
 * have run first to create the list and the handler.
 */
package com.eldato.android.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.JSONCallStats;
import com.selnero.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ACLogFragment extends Fragment {

    /**
     * Pixel text sizes: S0 for headers, S1 for the summary line, and S2 for the expanded JSON
     * bodies.
     */
    private static final int S0 = DisplayUtil.dpToPixels(30);
    private static final int S1 = DisplayUtil.dpToPixels(20);
    private static final int S2 = DisplayUtil.dpToPixels(15);

    /**
     * Sentinels stored in fExpandedIndex next to real row positions: NONE collapses every row and
     * ALL expands every row. NONE equals ListView.INVALID_POSITION, so a tap outside any row
     * collapses.
     */
    private static final int NONE = -1;
    private static final int ALL = -2;

    /**
     * Tested with String.contains against a method name, so any substring of this text matches;
     * matching rows never show their request and result.
     */
    private static final String SENSITIVE_CALLS = "login loginAndCreateSession changePassword " +
                                                "changePasswordWithChallenge changePasswordAndCreateSession changePasswordAndCreateSessionWithChallenge " +
                                                "changePasswordAndCreateSessionDirectly changePasswordAndCreateSessionDirectlyWithChallenge createSession " +
                                                "createSessionWithChallenge createSessionDirectly createSessionDirectlyWithChallenge forgotPassword";

    /**
     * Renders a start time such as 14:05:09 as "(14:05:09)".
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("(HH:mm:ss)");

    /**
     * Kept across view recreation so the same list and adapter are reused.
     */
    protected ListView cRootView;

    private int fExpandedIndex = NONE;
    private Handler fHandler;

    private GestureDetector fGestureDetector;


    /**
     * Renders every entry with the on-screen applyEntry, so expansion and filter state carry over.
     * toString then drops all spans, leaving text with one line break per entry.
     */
    public String buildEmailContent() {

        SpannableStringBuilder wB = new SpannableStringBuilder();

        LogEntryAdapter wAdapter = new LogEntryAdapter();
        int wPosition = 0;
        for (JSONCallStats wEntry : getAppConsoleActivity().getLogEntries()) {
            wAdapter.applyEntry(wB, wEntry, wPosition);
            wB.append("\n");
            wPosition++;
        }

        return wB.toString();
    }


    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // Recreated on each call and bound to the looper of the thread running onCreateView.
        fHandler = new Handler();

        // On recreation the cached list is detached from its old parent first, because a view can
        // have only one parent.
        if (cRootView != null) {
            if (cRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
            }
            return cRootView;
        }

        cRootView = new ListView(getActivity());

        int wP =  DisplayUtil.dpToPixels(10);
        cRootView.setPadding(wP, wP, wP, wP);

        LogEntryAdapter wA = new LogEntryAdapter();
        cRootView.setAdapter(wA);

        // Every touch goes through the gesture detector, which tells single taps from double taps
        // for expansion.
        fGestureDetector = new GestureDetector(getActivity(), new ListGestureDetector());
        View.OnTouchListener wOTL = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent pEvent) {
                return fGestureDetector.onTouchEvent(pEvent);
            }
        };
        cRootView.setOnTouchListener(wOTL);

        refresh();

        return cRootView;
    }



    public void refresh() {

        // Posted rather than run directly; clear followed by addAll replaces the whole list from
        // the activity's entries each time.
        fHandler.post(new Runnable() {

            @Override
            public void run() {
                LogEntryAdapter wA = (LogEntryAdapter) cRootView.getAdapter();
                wA.clear();
                wA.addAll(getAppConsoleActivity().getLogEntries());
            }
        });
    }


    public void refreshAndScroll() {
        refresh();
        // Queued after refresh's runnable on the same handler, so the scroll sees the reloaded
        // count.
        fHandler.post(new Runnable() {

            @Override
            public void run() {
                cRootView.smoothScrollToPosition(cRootView.getCount());
            }
        });
    }


    private AndroidApplicationProvider getAndroidProvider() {
        return AndroidApplicationProvider.getInstance();
    }


    private AppConsoleActivity getAppConsoleActivity() {
        return (AppConsoleActivity) getActivity();
    }


    private class ListGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Toggles between all rows expanded and none; from a single expanded row, a double tap
            // goes to all.
            if (fExpandedIndex == ALL)
                fExpandedIndex = NONE;
            else
                fExpandedIndex = ALL;


            ((LogEntryAdapter)cRootView.getAdapter()).notifyDataSetChanged();

            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // For example, with row 3 expanded, tapping row 3 collapses it and tapping row 5 moves
            // expansion there; in ALL mode, tapping any row leaves only that row expanded.
            int wPosition = cRootView.pointToPosition((int)e.getX(), (int)e.getY());

            if (wPosition == fExpandedIndex) {
                //If they tap the same one currently expanded, get out of the mode
                fExpandedIndex = NONE;
            } else {
                fExpandedIndex = wPosition;
            }

            ((LogEntryAdapter)cRootView.getAdapter()).notifyDataSetChanged();

            return true;

        }


    }


    /**
     * Placeholder entry with no call data; applyEntry renders only its headerText, in gray.
     */
    public static class NoRecordsStat extends JSONCallStats {

        public String headerText = "No Log Entries to display";

        public NoRecordsStat() {
            super(new JSONObject());
        }


    }


    /**
     * Heading entry; applyEntry renders its text between star markers, in black at the largest
     * size.
     */
    public static class HeaderStat extends JSONCallStats {

        public String headerText;

        public HeaderStat(String pText) {
            super(new JSONObject());
            headerText = pText;
        }

    }


    public class LogEntryAdapter extends ArrayAdapter<JSONCallStats> {


        public LogEntryAdapter() {
            // Resource id 0 is never inflated, because getView builds its own TextView.
            super(getActivity(), 0, new ArrayList<JSONCallStats>());
        }


        public void applyEntry(SpannableStringBuilder pBuilder, JSONCallStats pEntry, int pPosition) {

            String wS = "  ";

            int wStart;
            // Header and placeholder entries return early, so they never get timing fields or
            // expansion.
            if (pEntry instanceof HeaderStat) {


                String wMarker = " ***** ";
                wStart = appendText(pBuilder, wMarker);
                appendText(pBuilder, ((HeaderStat) pEntry).headerText);
                appendText(pBuilder, wMarker);

                setColor(pBuilder, wStart, Color.BLACK);
                setTextSize(pBuilder, wStart, S0);

                return;

            }

            if (pEntry instanceof NoRecordsStat) {

                NoRecordsStat pEntry1 = (NoRecordsStat) pEntry;
                wStart = appendText(pBuilder, pEntry1.headerText);

                setColor(pBuilder, wStart, Color.GRAY);
                setTextSize(pBuilder, wStart, S0);
                return;

            }


            // An absent method name is left out, so the line starts with the timestamp.
            String wId = findIdentifier(pEntry);
            if (wId.length() > 0) {
                wStart = appendText(pBuilder, wS);
                appendText(pBuilder, wId);

                setColor(pBuilder, wStart, Color.BLACK);
            }

            appendText(pBuilder, wS);
            wStart = appendText(pBuilder, FORMAT.format(pEntry.getStartTime()));

            setColor(pBuilder, wStart, Color.GRAY);


            appendText(pBuilder, wS + "Round trip: ");
            wStart = appendText(pBuilder, "" + pEntry.getCallDuration());

            // Durations above 1000 turn magenta; for example, 1200 is magenta and 800 is gray.
            if (pEntry.getCallDuration() > 1000) {
                setExcessive(pBuilder, wStart, pBuilder.length());
            } else {
                setColor(pBuilder, wStart, Color.GRAY);
            }

            wStart = appendText(pBuilder, wS + "Server side: ");
            setColor(pBuilder, wStart, Color.GRAY);


            wStart = appendText(pBuilder, "" + pEntry.getServerCallDuration());

            if (pEntry.getServerCallDuration() > 1000) {
                setExcessive(pBuilder, wStart, pBuilder.length());
            } else {
                setColor(pBuilder, wStart, Color.GRAY);
            }

            // Sizes from index 0; in getView the builder holds only this entry, so this covers its
            // whole summary line.
            setTextSize(pBuilder, 0, S1);

            if (isExpanded(pPosition) && isExpandable(pEntry)) {

                appendText(pBuilder, "\n");
                wStart = appendText(pBuilder, sanitize(pEntry.getRequestObject().toString()));
                setColor(pBuilder, wStart, Color.RED);
                setTextSize(pBuilder, wStart, S2);

                appendText(pBuilder, "\n");
                wStart = appendText(pBuilder, sanitize(pEntry.getResultObject().toString()));
                setColor(pBuilder, wStart, Color.BLUE);
                setTextSize(pBuilder, wStart, S2);

                String wFilterTerms = getAppConsoleActivity().getLogFilterTerm();
                if (wFilterTerms.length() > 0) {

                    // Each space-separated term is highlighted at every case-insensitive match in
                    // the entry's full text, summary line included.
                    String[] wTerms = wFilterTerms.toLowerCase().split(" ");

                    int wI = -1;
                    for (String wT : wTerms) {
                        // an empty term would match at every index without end
                        if (wT.length() == 0) {
                            continue;
                        }
                        // wI is -1 when each term starts, and indexOf treats a negative start as
                        // 0, so every term searches from the beginning.
                        wI = pBuilder.toString().toLowerCase().indexOf(wT, wI);
                        while (wI > -1) {
                            setFound(pBuilder, wI,  wT.length() + wI);
                            // Restarting one past the previous match also finds overlapping hits;
                            // for example, "aa" in "aaa" is found at 0 and at 1.
                            wI = pBuilder.toString().toLowerCase().indexOf(wT, wI + 1);
                        }
                    }
                }
            }

        }

        public View getView(int pPosition, View pRecycled, ViewGroup pParent) {

            // Recycled rows are TextViews created here, so the cast holds; the text is rebuilt
            // completely on every call.
            TextView wAnswer = (TextView) pRecycled;
            if (wAnswer == null) {
                wAnswer = new TextView(getContext());
            }

            JSONCallStats wEntry = getItem(pPosition);
            SpannableStringBuilder wB = new SpannableStringBuilder();
            applyEntry(wB, wEntry, pPosition);
            wAnswer.setText(wB);

            return wAnswer;
        }


        private int appendText(SpannableStringBuilder pBuilder, String pText) {
            // Returns the start offset of the appended text so callers can span exactly what they
            // added.
            int wStart = pBuilder.length();
            pBuilder.append(pText);
            return wStart;
        }


        private void highlightFilterTerm(SpannableStringBuilder pBuilder) {

            String wTerm = getAppConsoleActivity().getLogFilterTerm();

            int wI = pBuilder.toString().toLowerCase().indexOf(wTerm.toLowerCase());
            while (wI > -1) {
                setFound(pBuilder, wI,  wTerm.length() + wI);
                wI = pBuilder.toString().toLowerCase().indexOf(wTerm.toLowerCase(), wI + 1);
            }
        }


        private boolean isExpanded(int pPosition) {

            if (pPosition == fExpandedIndex) {
                return true;
            } else if (fExpandedIndex == ALL) {
                return true;
            } else {
                return false;
            }
        }


        private boolean isExpandable(JSONCallStats pEntry) {

            //If sensitive call, don't allow them to see it in the logs
            boolean wAnswer = true;

            // An empty method name is contained in any string, so entries without a name are never
            // expandable.
            if (SENSITIVE_CALLS.contains(findIdentifier(pEntry))) {
                wAnswer = false;
            }

            return wAnswer;
        }


        /**
         * Spans from pStart to the builder's current end.
         */
        private void setColor(SpannableStringBuilder pBuilder, int pStart, int pColor) {
            setColor(pBuilder, pStart, pBuilder.length(), pColor);
        }


        private void setColor(SpannableStringBuilder pBuilder, int pStart, int pEnd, int pColor) {
            pBuilder.setSpan(new  android.text.style.StyleSpan(Typeface.NORMAL), pStart, pEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            pBuilder.setSpan(new ForegroundColorSpan(pColor), pStart, pEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        private void setExcessive(SpannableStringBuilder pBuilder, int pStart, int pEnd) {
            pBuilder.setSpan(new ForegroundColorSpan(Color.MAGENTA), pStart, pEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        private void setFound(SpannableStringBuilder pBuilder, int pStart, int pEnd) {
            pBuilder.setSpan(new  android.text.style.StyleSpan(Typeface.BOLD_ITALIC), pStart, pEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            pBuilder.setSpan(new ForegroundColorSpan(Color.MAGENTA), pStart, pEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        private void setTextSize(SpannableStringBuilder pBuilder, int pStart, int pSize) {
            pBuilder.setSpan(new AbsoluteSizeSpan(pSize), pStart, pBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        /**
         * Null JSON text becomes empty. Otherwise a "password" value, and any value whose key ends
         * in Password, is replaced with asterisks through the last quote that follows it.
         */
        private String sanitize(String pJSONIn) {

            String wAnswer = pJSONIn;

            if (pJSONIn == null) {
                wAnswer = "";
            } else {

                wAnswer = wAnswer.replaceAll("\\\"password\\\":\\\".*\\\"", "\"password\":\"******\\\"");
                wAnswer = wAnswer.replaceAll("Password\\\":\\\".*\\\"", "Password\":\"******\\\"");
            }

            return wAnswer;
        }


        private String findIdentifier(JSONCallStats pCall) {

            // Turns a null method name into an empty string, so callers can test its length and
            // use contains without null checks.
            String wAnswer = pCall.getCallMethodName();
            if (wAnswer == null) wAnswer = "";
            return wAnswer;
        }

    }

}
