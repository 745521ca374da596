/*
 * Activity that builds its whole screen in code. A vertical LinearLayout filling the window holds
 * an image view, labelled user id and password fields, a checkbox, and a horizontal row of two
 * equally weighted buttons. onCreate builds this view tree and installs it as the content view.
 * The Close button finishes the activity.
 */
package com.eldato.android.snipets;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        System.out.println("Where does this go?");
        
        // The tree is fully built before it is set, so every child is attached when the activity
        // first draws.
        setContentView(getNewView());
    }
    
    private View getNewView() {
        // Every widget is created with this activity as its Context.
        LinearLayout wNewView = new LinearLayout(this);
        wNewView.setOrientation(LinearLayout.VERTICAL);
        // FILL_PARENT in both directions makes the root take the whole window.
        ViewGroup.LayoutParams wLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        wNewView.setLayoutParams(wLP);
        
        try {
            ImageView wIV = new ImageView(this);
            wNewView.addView(wIV);
            
            TextView wTV = new TextView(this);
            wTV.setText("User ID");
            wNewView.addView(wTV);
            
            EditText wET = new EditText(this);
            wNewView.addView(wET);
            
            TextView wTV2 = new TextView(this);
            wTV2.setText("Password");
            wNewView.addView(wTV2);
            
            EditText wET2 = new EditText(this);
            wNewView.addView(wET2);
            
            CheckBox wCB = new CheckBox(this);
            wCB.setText("Show text");
            wNewView.addView(wCB);
            
            LinearLayout wButtonGroup = new LinearLayout(this);
            wButtonGroup.setOrientation(LinearLayout.HORIZONTAL);
            // LinearLayout.LayoutParams is used here rather than plain ViewGroup params because
            // weight and gravity exist only on it; they apply to this row inside the vertical
            // root.
            LinearLayout.LayoutParams wLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            wLLP.gravity = Gravity.BOTTOM;
            wButtonGroup.setLayoutParams(wLLP);
            wNewView.addView(wButtonGroup);
            
            Button wB = new Button(this);
            wB.setText("New Form");
            LinearLayout.LayoutParams wLLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on both buttons splits the row evenly. With a 480-pixel row and both asking
            // FILL_PARENT, the overflow of 480 is taken back in equal halves, leaving each button
            // 240 pixels.
            wLLP2.weight = 1;
            wLLP2.gravity = Gravity.BOTTOM;
            wB.setLayoutParams(wLLP2);
            wB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    handleButtonClickNewForm(pView);
                }
            });
            wButtonGroup.addView(wB);
            
            Button wB2 = new Button(this);
            wB2.setText("Close");
            LinearLayout.LayoutParams wLLP3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wLLP3.weight = 1;
            wLLP3.gravity = Gravity.BOTTOM;
            wB2.setLayoutParams(wLLP3);
            wB2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    handleButtonClickClose(pView);
                }
            });
            wButtonGroup.addView(wB2);
            
        }
        catch (Exception wT) {
            wT.printStackTrace();
            new RuntimeException("Unhandled exception: " + wT.toString());
        }
        return wNewView;
    }
    
    private void handleButtonClickClose(View pV) {
        // finish closes this activity and returns to the one below it in the back stack.
        finish();
    }
    
    private void handleButtonClickNewForm(View pV) {
        
    }
}
