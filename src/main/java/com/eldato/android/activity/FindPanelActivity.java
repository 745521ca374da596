/*
 * Shows a modal search-and-sort dialog for a list and applies the user's choice through the find
 * view controller obtained from getUtil(). onCreate builds the dialog unless the util is missing
 * or has crashed out. The dialog's keyword field is prefilled from the editor record, the spinner
 * lists the sortable fields, and a radio group chooses ascending or descending. Search/Sort turns
 * the spinner's code and the checked button into at most one SortSpec and calls performFind. Clear
 * calls performFind with an empty term and no specs. Each button then closes the dialog view
 * controller and finishes through the util, while Back finishes the activity directly.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.StyleUtils;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.FindPanelActivityV2;
import com.eldato.android.view.controller.AndFindViewController;
import com.eldato.soi.v02.connector.json.WSCodeRef;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.FindViewController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindPanelActivity extends CvActivity {

    /**
     * Returns FindPanelActivityV2 rather than this class, so intents built from it open that
     * activity.
     */
    public static Class<?> intentClass() {
        return FindPanelActivityV2.class;
    }

	private String fModelHandle;

    /**
     * Both getters cast the single controller held by getUtil(), so that controller must be both
     * an AndFindViewController and an AbstractDialogViewController.
     */
    protected AndFindViewController getFindViewController() {
		return (AndFindViewController) getUtil().getViewController();
	}
	private AbstractDialogViewController getDialogViewController() {
		return (AbstractDialogViewController) getUtil().getViewController();
	}
	private EditorModel getEditorModel() { return getFindViewController().getEditorModel(); }
	
	/**
	 * Without a session the util finishes the activity and no dialog is shown.
	 */
	@Override
	public void handleSessionNotFound() {
		getUtil().finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getUtil() may be null here. In that case, or after a crash-out, the activity finishes
        // before any controller is touched.
        if (getUtil() != null  && !getUtil().isCrashOut())
        	openFindAndSortView();
        else
        	getActivity().finish();
    }
    
    /**
     * Hides the soft keyboard using the field's window token. The Search/Sort and Cancel buttons
     * call it before closing.
     */
    private void closeKeyboard(EditText pEditText) {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pEditText.getWindowToken(), 0);
    }
    
    // Search-only dialog; not currently used
	private void openFindOnlyView() {
		LayoutInflater wInflator = LayoutInflater.from(this);
		View wTextEntryView = wInflator.inflate(R.layout.alert_dialog_text_entry, null);
		// This variant reuses an inflated text-entry layout and hides that layout's cTextView1
		// label.
		final EditText wSearchString = (EditText) wTextEntryView.findViewById(R.id.cEditText1);
		wSearchString.setSingleLine();

        // JSONObject.NULL marks an unset keyword and is shown as an empty field. Any other value
        // is taken as the String keyword.
        Object wRawValue = getEditorModel().getEditorRecord().getValue("keyword");
        if (wRawValue == JSONObject.NULL)
            wSearchString.setText("");
        else
		    wSearchString.setText((String) wRawValue);

		wTextEntryView.findViewById(R.id.cTextView1).setVisibility(View.GONE);

		AlertDialog.Builder wB = new AlertDialog.Builder(this);
		wB.setTitle("Search/Sort in list");
		wB.setMessage("Enter a term to be searched for throughout the list data and/or choose a column to sort against");
		wB.setView(wTextEntryView);
		wB.setPositiveButton("Search/Sort", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	try {
		    		// Searches with no sort specs. The finally block closes the controller and
		    		// finishes even when performFind throws after the error is shown.
		    		getFindViewController().performFind(wSearchString.getText().toString(), Collections.<FindViewController.SortSpec>emptyList());  
		    	} catch (Throwable wT) {
					wT.printStackTrace();
					AndroidHelper.displayError(wT);
				} finally {
					getDialogViewController().close();
					getUtil().finish();
				}
		    }
		});
        wB.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	try {
		    		// An empty term with an empty sort list is what Clear sends to the controller.
		    		getFindViewController().performFind("", Collections.<FindViewController.SortSpec>emptyList());
		    	} catch (Throwable wT) {
					wT.printStackTrace();
					AndroidHelper.displayError(wT);
				} finally {
					getDialogViewController().close();
					getUtil().finish();
				}
		    }
		});
		wB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				getDialogViewController().close();
				getUtil().finish();
			}
		});

        AlertDialog fAlertDialog = wB.create();
        // Stop background touch
        fAlertDialog.setCanceledOnTouchOutside(false);
        // Return button stops the alert and calls activity finish to return from this activity as well
        fAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This listener returns true for every key, so all key events stop here. Back also
                // finishes the activity and dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
		fAlertDialog.show();
	}
	
	/**
	 * Builds the dialog content in code: a keyword field, a sort-field spinner and an order radio
	 * group, stacked vertically with 10 dp padding.
	 */
	private void openFindAndSortView() {

		LinearLayout wView = new LinearLayout(this);
		wView.setOrientation(LinearLayout.VERTICAL);
		int wP = DisplayUtil.dpToPixels(10);
		wView.setPadding(wP, wP, wP, wP);

		TextView wLabel = StyleUtils.styleLabel(new TextView(this), "Filter criteria (optional)");
		wView.addView(wLabel);

		EditText wSearchString = new EditText(this);
		wSearchString.setSingleLine();

        Object wRawValue = getEditorModel().getEditorRecord().getValue("keyword");
        if (wRawValue == JSONObject.NULL)
            wSearchString.setText("");
        else wSearchString.setText((String) wRawValue);

		wView.addView(wSearchString);

		TextView wLabel1 = StyleUtils.styleLabel(new TextView(this), "Sort criteria (optional)");
		wView.addView(wLabel1);
		// The label only gets LinearLayout params once addView has run, so the 20 dp top margin
		// has to be set after adding it.
		LinearLayout.LayoutParams wL = (LinearLayout.LayoutParams) wLabel1.getLayoutParams();
		wL.topMargin = DisplayUtil.dpToPixels(20);

        RadioGroup wRadioGroup = new RadioGroup(this);

        final Spinner wSpinner = new Spinner(this);
        // The spinner entries are the WSCodeRef items from getAvailableSortFieldNames.
        SpinAdapter wSpinnerAdapter = new SpinAdapter(getFindViewController().getAvailableSortFieldNames());
        wSpinnerAdapter.notifyDataSetChanged();
        wSpinner.setAdapter(wSpinnerAdapter);
        wView.addView(wSpinner);

        final TextView wSortOrderTextView = StyleUtils.styleLabel(new TextView(this), "Sort order (optional)");
        // The order label starts hidden while the radio group starts visible. Only the selection
        // listener below toggles them together.
        wSortOrderTextView.setVisibility(View.GONE);
        wView.addView(wSortOrderTextView);

        wRadioGroup.setOrientation(RadioGroup.HORIZONTAL);

        RadioButton wRadioButton = new RadioButton(this);
        wRadioButton.setText("Ascending");
        wRadioButton = StyleUtils.styleLabel(wRadioButton);
        wRadioGroup.addView(wRadioButton);

        RadioButton wRadioButton1 = new RadioButton(this);
        wRadioButton1.setText("Descending");
        wRadioButton1 = StyleUtils.styleLabel(wRadioButton1);
        wRadioGroup.addView(wRadioButton1);

        // Select default
        ((RadioButton)wRadioGroup.getChildAt(0)).setChecked(true);

        wView.addView(wRadioGroup);

        // Select existing field and make sort field visible
        if (getFindViewController().getCurrentSortFieldNames().size() > 0) {
            // Preselects the spinner entry at the description index of the controller's selected
            // item. The listener is attached only in this branch, so when there is no current sort
            // the order controls never toggle.
            int wI = getFindViewController().getDescriptionIndex((String) getFindViewController().getSelectedItem());
            wSpinner.setSelection(wI);
            wSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("eldato", "Item selected: " + Integer.toString(position));
                    // Position 0 hides the order label and radio group, and any other position
                    // shows both.
                    boolean isEnabled = !(position == 0);
                    if (isEnabled) {
                        wSortOrderTextView.setVisibility(View.VISIBLE);
                        wRadioGroup.setVisibility(View.VISIBLE);
                    } else {
                        wSortOrderTextView.setVisibility(View.GONE);
                        wRadioGroup.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

		AlertDialog.Builder wB = new AlertDialog.Builder(this);
		wB.setTitle("Search/Sort in list");
        wB.setMessage("Enter a term to be searched for and/or sorted on throughout the list data.");
		wB.setView(wView);
		wB.setPositiveButton("Search/Sort", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
                // This is the checked button's index in the group. Index 0 (Ascending) gives
                // ASCENDING; any other index, including -1 when nothing is checked, gives
                // DECSENDING.
                int wId = wRadioGroup.indexOfChild(wRadioGroup.findViewById(wRadioGroup.getCheckedRadioButtonId()));
                FindViewController.SortSpec.sortDirection wSortDirection = wId == 0
                        ? FindViewController.SortSpec.sortDirection.ASCENDING
                        : FindViewController.SortSpec.sortDirection.DECSENDING;

                try {
                    List<FindViewController.SortSpec> wSort = new ArrayList<FindViewController.SortSpec>();
					// A spinner entry with a null code adds no SortSpec, so performFind gets an
					// empty list. Otherwise the list holds one spec with that code and direction.
					if (((WSCodeRef)wSpinner.getSelectedItem()).getCode() != null) {
                        wSort.add(new FindViewController.SortSpec(((WSCodeRef)wSpinner.getSelectedItem()).getCode(), wSortDirection));
                    }
                    getFindViewController().performFind(wSearchString.getText().toString(), wSort);
		    	} catch (Throwable wT) {
					wT.printStackTrace();
					AndroidHelper.displayError(wT);
				} finally {
                    closeKeyboard(wSearchString);
                    // When no dialog view controller is available, the activity finishes directly
                    // instead of through the util.
                    if (getDialogViewController() != null) {
                        getDialogViewController().close();
                        getUtil().finish();
                    }
                    else {
                        finish();
                    }
				}
		    }
		});
        wB.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                int wId = wRadioGroup.indexOfChild(wRadioGroup.findViewById(wRadioGroup.getCheckedRadioButtonId()));
                FindViewController.SortSpec.sortDirection wSortDirection = wId == 0
                        ? FindViewController.SortSpec.sortDirection.ASCENDING
                        : FindViewController.SortSpec.sortDirection.DECSENDING;

                try {
                    // Clear sort
                    List<FindViewController.SortSpec> wSort = new ArrayList<FindViewController.SortSpec>();
                    // Clears by sending an empty term and no sort specs. Unlike Search/Sort, this
                    // path does not close the keyboard.
                    getFindViewController().performFind("", wSort);
                } catch (Throwable wT) {
                    wT.printStackTrace();
                    AndroidHelper.displayError(wT);
                } finally {
                    getDialogViewController().close();
                    getUtil().finish();
                }
            }
        });
		wB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
                // The keyboard is hidden before the controller closes and the activity ends.
                closeKeyboard(wSearchString);

                getDialogViewController().close();
				getUtil().finish();
			}
		});

        AlertDialog fAlertDialog = wB.create();
        // Stop background touch
        fAlertDialog.setCanceledOnTouchOutside(false);
        // Return button stops the alert and calls activity finish to return from this activity as well
        fAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only Back is consumed, which finishes the activity and dismisses the dialog.
                // Other keys return false, so the dialog and its views still receive them.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
		fAlertDialog.show();
		// Keeps the soft keyboard hidden when the dialog appears, even though the keyword field
		// can take focus.
		fAlertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


	}

    /**
     * Adapter over the WSCodeRef sort options. Both view methods inflate their own platform row
     * layouts and show each item's description, not the toString text that ArrayAdapter shows by
     * default.
     */
    public class SpinAdapter extends ArrayAdapter<WSCodeRef> {
        public SpinAdapter(List<WSCodeRef> pOptions) {
            super(FindPanelActivity.this, android.R.layout.simple_list_item_1, pOptions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(android.R.layout.simple_spinner_item, parent,
                    false);
            TextView textView = (TextView) rowView.findViewById(android.R.id.text1);

            WSCodeRef wCodeRef = getItem(position);
            textView.setText(wCodeRef.getDescription());

            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Drop-down rows use the one-line drop-down layout, while the closed spinner uses
            // simple_spinner_item.
            View rowView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            TextView textView = (TextView) rowView.findViewById(android.R.id.text1);

            WSCodeRef wCodeRef = getItem(position);
            textView.setText(wCodeRef.getDescription());

            return rowView;
        }
    }
	
}
