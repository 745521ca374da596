/*
 * An empty DialogFragment subclass that adds no behaviour of its own.
 */
package com.eldato.android.fragment;

import android.app.DialogFragment;

public class PDFViewFragment extends DialogFragment
{
}
