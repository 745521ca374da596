/*
 * Shows the host activity's stack-trace entries as a list of styled text rows, and can also render
 * them as one plain-text string. onCreateView builds the ListView once and hands the same view
 * back on later calls; refresh and refreshAndScroll post reloads from the activity through the
 * Handler created there, so onCreateView must run first. Taps and double taps change
 * fExpandedIndex, and StackTraceAdapter reads it to decide which rows also show their trace. The
 * host activity must be an AppConsoleActivity, or the cast in getAppConsoleActivity fails.
 */
package com.eldato.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ACStackTraceFragment extends Fragment
{
    /**
     * ALL and NONE are negative, so they never equal a real row position: ALL expands every row
     * and NONE expands none.
     */
    private static final int ALL = -2;

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("(HH:mm:ss)");
    private static final int NONE = -1;
    private static final int TEXT_SIZE_MESSAGE = DisplayUtil.dpToPixels(30);
    private static final int TEXT_SIZE_SMALL = DisplayUtil.dpToPixels(15);
    private static final int TEXT_SIZE_TRACE = DisplayUtil.dpToPixels(20);
    /**
     * Kept after the first onCreateView, so a recreated view reuses the same list, adapter and
     * touch listener.
     */
    protected ListView cRootView;
    private GestureDetector fGestureDetector;
    private Handler fHandler;
    /**
     * Holds either one expanded row position, ALL or NONE.
     */
    private int fExpandedIndex = NONE;


    /**
     * A fresh adapter is used only for applyEntry, so expansion still follows the current
     * fExpandedIndex. Collapsed entries give only their message, and toString drops the spans,
     * leaving plain text with a newline after each entry.
     */
    public
    String buildEmailContent()
    {
        SpannableStringBuilder wB = new SpannableStringBuilder();
        StackTraceAdapter wAdapter = new StackTraceAdapter();

        int wPosition = 0;

        for (AndroidHelper.StackTrace wEntry: getAppConsoleActivity().getStackTraceEntries())
        {
            wAdapter.applyEntry(wB, wEntry, wPosition);
            wB.append("\n");
            ++wPosition;
        }

        return wB.toString();
    }

    @Override
    public
    View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        fHandler = new Handler();

        // A reused list may still be attached to an old parent, and Android refuses to add a view
        // that already has a parent, so it is detached first.
        if (cRootView != null)
        {
            if (cRootView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
            }
        }
        else
        {
            cRootView = new ListView(getActivity());
            int wP = DisplayUtil.dpToPixels(10);
            cRootView.setPadding(wP, wP, wP, wP);
            cRootView.setAdapter(new StackTraceAdapter());

            fGestureDetector = new GestureDetector(getActivity(), new ListGestureDetector());

            // Every touch goes to the gesture detector, and its result decides whether the list
            // consumes the event.
            View.OnTouchListener wOTL = new View.OnTouchListener()
            {
                @Override
                public
                boolean onTouch(View v, MotionEvent pEvent)
                {
                    return fGestureDetector.onTouchEvent(pEvent);
                }

            };

            cRootView.setOnTouchListener(wOTL);

            // Only posted here, so the entries load after the view has been returned.
            refresh();

        }

        return cRootView;
    }

    public
    void refresh()
    {
        // Posted so the adapter changes run on the looper of the thread that created the Handler
        // in onCreateView.
        fHandler.post(new Runnable()
        {

            @Override
            public
            void run()
            {
                StackTraceAdapter wA = (StackTraceAdapter) cRootView.getAdapter();

                // Rebuilt from scratch on each refresh, so entries that the activity has removed
                // also leave the list.
                wA.clear();
                wA.addAll(getAppConsoleActivity().getStackTraceEntries());

                // A single entry is shown expanded automatically
                if (getAppConsoleActivity().getStackTraceEntries().size() == 1) fExpandedIndex = ALL;
            }
        });
    }

    public
    void refreshAndScroll()
    {
        refresh();

        // Posted after the refresh, so it runs once the new entries are in the adapter.
        fHandler.post(new Runnable()
        {

            @Override
            public
            void run()
            {
                // getCount is one past the last index; the call scrolls the list towards its end.
                cRootView.smoothScrollToPosition(cRootView.getCount());
            }
        });
    }

    private
    AndroidApplicationProvider getAndroidProvider()
    {
        return AndroidApplicationProvider.getInstance();
    }

    private
    AppConsoleActivity getAppConsoleActivity()
    {
        return (AppConsoleActivity) getActivity();
    }

    private
    class ListGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public
        boolean onDoubleTap(MotionEvent e)
        {
            // Toggles between all expanded and none; if a single row was expanded, a double tap
            // expands all of them.
            if (fExpandedIndex == ALL) fExpandedIndex = NONE;
            else fExpandedIndex = ALL;

            ((StackTraceAdapter) cRootView.getAdapter()).notifyDataSetChanged();

            return true;
        }

        @Override
        public
        boolean onSingleTapConfirmed(MotionEvent e)
        {
            // pointToPosition gives ListView.INVALID_POSITION (-1) off the rows, which equals
            // NONE, so tapping empty space collapses everything. Tapping the expanded row
            // collapses it, and under ALL a tap leaves only that row expanded.
            int wPosition = cRootView.pointToPosition((int) e.getX(), (int) e.getY());

            if (wPosition == fExpandedIndex) fExpandedIndex = NONE;
            else fExpandedIndex = wPosition;

            ((StackTraceAdapter) cRootView.getAdapter()).notifyDataSetChanged();

            return true;
        }
    }

    public static
    class Separator extends AndroidHelper.StackTrace
    {
        /**
         * Separator rows carry empty message and trace strings; a null text is replaced by a row
         * of asterisks.
         */
        public final String text;

        public
        Separator(String pText)
        {
            super("", "");

            text = pText == null ? "***********************" : pText;
        }
    }

    public
    class StackTraceAdapter extends ArrayAdapter<AndroidHelper.StackTrace>
    {
        public
        StackTraceAdapter()
        {
            // Resource id 0 is never inflated because getView builds its own TextView.
            super(ACStackTraceFragment.this.getActivity(), 0, new ArrayList());
        }

        public
        void applyEntry(SpannableStringBuilder pBuilder, AndroidHelper.StackTrace pEntry, int pPosition)
        {
             // Separators ignore expansion and always show only their text, in gray.
             if (pEntry instanceof Separator)
            {
                int wS = appendText(pBuilder, ((Separator) pEntry).text);

                setColor(pBuilder, wS, Color.GRAY);
                setTextSize(pBuilder, wS, TEXT_SIZE_MESSAGE);
            }
            else
            {
                int wS = appendText(pBuilder, pEntry.message);

                setColor(pBuilder, wS, Color.BLACK);
                setTextSize(pBuilder, wS, TEXT_SIZE_MESSAGE);

                // Example: with fExpandedIndex 2, only row 2 gets a line break and its blue trace;
                // with ALL, every non-separator row does.
                if (isExpanded(pPosition))
                {
                    appendText(pBuilder, "\n");
                    wS = appendText(pBuilder, pEntry.stackTrace);

                    setColor(pBuilder, wS, Color.BLUE);
                    setTextSize(pBuilder, wS, TEXT_SIZE_TRACE);
                }
            }

        }

        @Override
        public
        View getView(int pPosition, View pRecycled, ViewGroup pParent)
        {
            // The cast holds because this adapter only ever creates TextViews.
            TextView wAnswer = (TextView) pRecycled;

            if (wAnswer == null)
            {
                wAnswer = new TextView(getContext());
            }

            AndroidHelper.StackTrace      wEntry = getItem(pPosition);
            SpannableStringBuilder wB    = new SpannableStringBuilder();

            applyEntry(wB, wEntry, pPosition);

            wAnswer.setText(wB);

            return wAnswer;
        }

        private
        boolean isExpanded(int pPosition)
        {
            return (pPosition == fExpandedIndex) || (fExpandedIndex == ALL);
        }

        private
        void setColor(SpannableStringBuilder pBuilder, int pStart, int pColor)
        {
            setColor(pBuilder, pStart, pBuilder.length(), pColor);
        }

        private
        void setColor(SpannableStringBuilder pBuilder, int pStart, int pEnd, int pColor)
        {
            // The span runs from pStart to pEnd, and being inclusive at its end it also stretches
            // over text appended at that end later.
            pBuilder.setSpan(new ForegroundColorSpan(pColor), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private
        void setTextSize(SpannableStringBuilder pBuilder, int pStart, int pSize)
        {
            // Runs to the current end of the builder, covering everything appended since pStart.
            pBuilder.setSpan(new AbsoluteSizeSpan(pSize), pStart, pBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private
        int appendText(SpannableStringBuilder pBuilder, String pText)
        {
            // The start offset is returned so the caller can style exactly the text just appended.
            int wStart = pBuilder.length();

            pBuilder.append(pText);

            return wStart;
        }
    }
}
