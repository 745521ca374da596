package com.eldato.android.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import org.joda.time.LocalTime;

/**
 * Dialog that picks a time, starting at the given one or at now when it is null, and hands the
 * picked time (seconds 0) to the listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimeSelectedListener {
        void onTimeSelected(LocalTime pTime);
    }

    private LocalTime fTime;
    private TimeSelectedListener fListener;

    public TimePickerFragment(LocalTime pTime, TimeSelectedListener pListener) {
        fTime = pTime;
        fListener = pListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        LocalTime wT = (fTime == null) ? new LocalTime() : fTime;
        return new TimePickerDialog(getActivity(), this, wT.getHourOfDay(), wT.getMinuteOfHour(),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker pView, int pHourOfDay, int pMinute) {
        fListener.onTimeSelected(new LocalTime(pHourOfDay, pMinute, 0));
    }
}
