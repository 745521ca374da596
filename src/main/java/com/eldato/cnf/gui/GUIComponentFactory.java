package com.eldato.cnf.gui;

import android.util.Log;

import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Container;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.NativeFormsException;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.StringTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Factory for the GUIComponents. The purpose of this class
 * is to convert the component specs from a native form to
 * GUI components using this convention:
 *   Go to the package of GUIComponent
 *   and look for class: GUI<component type>
 * Each such class must have a static make(Spec, GUIViewDelegate) method.
 */
public class GUIComponentFactory {

	// maps a component ID to its spec for easy lookup of specs
	// in a native form
	private HashMap<String,Component> mComponentRegistry;

    // maps a component spec to its GUI component for easy lookup
    // of GUI components in a native form
	private HashMap<Spec,GUIComponent> mGUIComponentRegistry;

	// maps radio group names to list of check boxes
	private HashMap<String,List<CheckBox>>  mRadioGroupRegistry;

	public GUIComponentFactory() {
		mComponentRegistry = new HashMap<String,Component>();
		mGUIComponentRegistry = new HashMap<Spec,GUIComponent>();
		mRadioGroupRegistry = new HashMap<String,List<CheckBox>>();
	}

	/**
	 * This is the live key set of the registry, not a copy.
	 */
	public Set<String> getComponentIDSet() {
		return mComponentRegistry.keySet();
	}

	public GUIComponent get(Spec pSpec) {
		return mGUIComponentRegistry.get(pSpec);
	}

	public Component getComponent(String pID) {
		return mComponentRegistry.get(pID);
	}

	/**
	 * Null for a group name that no check box declared.
	 */
	public List<CheckBox> getRadioGroup(String pID) {
		return mRadioGroupRegistry.get(pID);
	}

    // makes all components belonging to this page
	public GUIForm makeForm(Form pForm, GUIViewDelegate pController){
		GUIForm wForm = makeRecursively(pForm, pController);
		return wForm;
	}

	// note that the make method will be different for
	// each component type
	@SuppressWarnings("unchecked")
	private <T extends GUIComponent> T makeRecursively(Spec pSpec, GUIViewDelegate pController){
        // The component is registered before its children are made, so a child's make can find the
        // top form and parent through get().
        T wAnswer = makeGUIComponent(pSpec, pController);
        // When no GUI class exists, null is returned and none of that spec's children are made.
        if (wAnswer != null) {
            mGUIComponentRegistry.put(pSpec, wAnswer);
            // recursively make any children - depth first
            if (pSpec instanceof Container) {
                Container wContainer = (Container) pSpec;
                for (Component wChild : wContainer.children) {
                    makeRecursively(wChild, pController);
                }
            }
        }
	    return wAnswer;
	}

	@SuppressWarnings("unchecked")
	private <T extends GUIComponent> T makeGUIComponent(Spec pSpec, GUIViewDelegate pController) {
	    T wAnswer = null;
	    // For example, spec class CheckBox maps to GUICheckBox in this package.
	    String wSpecName = StringTools.unqualifiedName(pSpec.getClass()); 
	    String wGUIName = "GUI" + wSpecName;
	    String wGUIClassName = GUIComponent.GUI_PACKAGE_NAME + "." + wGUIName;

	    try {
			Class<?> wGUIClass = Class.forName(wGUIClassName);
			Method wMethod = wGUIClass.getMethod("make", Spec.class, GUIViewDelegate.class);
			// A null receiver works only for a static make. Any failure, including an exception
			// thrown inside make, becomes a NativeFormsException.
			wAnswer = (T) wMethod.invoke(null, pSpec, pController);  // note: make method MUST be static!!!
		} catch (ClassNotFoundException e) {
			Log.i("ELDATO","Skipping unimplemented class: " + wSpecName);  // specs without a GUI class are skipped
		} catch (Exception wExc) {
			// unexpected issue - bail
			throw new NativeFormsException(wExc);
		}
	    
	    // register this GUI component
	    if(pSpec instanceof Component) {
	    	Component wC = (Component) pSpec;
	    	mComponentRegistry.put(wC.id, wC);
	    	if(wC instanceof CheckBox) {
	    		CheckBox wCB = (CheckBox)wC;
	    		// Any non-null group name is registered, including an empty one. Boxes are
	    		// appended in depth-first creation order.
	    		if(wCB.radioGroup!=null) {
	    			List<CheckBox> wList = mRadioGroupRegistry.get(wCB.radioGroup);
	    			if(wList==null) {
	    				wList = new ArrayList<CheckBox>();
	    				mRadioGroupRegistry.put(wCB.radioGroup, wList);
	    			}
	    			wList.add(wCB);
	    		}	    		
	    	}
	    }
	    return wAnswer;
	}	
}
