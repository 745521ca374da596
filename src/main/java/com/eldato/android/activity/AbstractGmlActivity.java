package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldato.android.ComponentFactory;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.field.controller.EditTextController;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GMLDetailViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.TopGML;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves as a kind of Abstract Activity for activities that are used for maintenance (only) activity views.
 * 
 * An Activity that subclasses this class should override buildPropertySpecs to return a HashMap of PropertySpecs.
 * 
 * If the subclass wishes, it can override viewBuildComplete() to update the view once it has been built.
 *    
 * There are two utility methods available -- propertyBindingsForName and propertyBindingsForNameInView that can be 
 * used by the concrete Activity to get the bindings for an individual property. The PropertyBinding provides access to
 * the UI and controller for each field.
 * 
 * You must create a GML file in the res/raw directory that puts your UI elements into the GML layout.
 */
public abstract class AbstractGmlActivity extends CvActivity implements GMLViewSource {
	
	/**
	 * Built lazily once by getPropertySpecs and reused afterwards.
	 */
	private HashMap<String, GMLViewBuilder.GMLPropertySpec> fPropSpecs;
	
	private boolean fAllDisabled = false; //set to true when all ui is disabled

	@Override
	public void handleSessionNotFound() {
		closeControllerAndFinish();
	}
	
	/**
	 * Subclass should override to update anything once the view is available.
	 * Updates to the view should be done via the PropertyBinding.
	 */
	protected void viewBuildComplete(){}
	
	@Override
	public void onBackPressed(){
		//we can't control when the user will hit the hardware back button/physical button.  If things are all disabled, block it, i.e. do nothing
		if (!fAllDisabled){
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent){
		// Returning true marks the touch as handled, so no child view receives it while the UI is
		// disabled.
		return fAllDisabled ? true : super.dispatchTouchEvent(pEvent);
	}
	
	/**
	 * Subclass should return its Property Specs so they can be distributed to rows and columns.
	 */
	abstract protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs();
	
	/**
	 * Returns all property bindings for the header, body, and footer views.
	 * @return
	 */
	protected List<GMLViewBuilder.PropertyBinding> allPropertyBindings(){
		// The casts rely on allPropertyBindingsInView returning an ArrayList; an override
		// returning another List type would throw here. Results come in header, body, footer
		// order.
		ArrayList<GMLViewBuilder.PropertyBinding> wAnswer = (ArrayList<GMLViewBuilder.PropertyBinding>)allPropertyBindingsInView(cHeader);
		wAnswer.addAll((ArrayList<GMLViewBuilder.PropertyBinding>)allPropertyBindingsInView(cBody));
		wAnswer.addAll((ArrayList<GMLViewBuilder.PropertyBinding>)allPropertyBindingsInView(cFooter));
		return wAnswer;
	}
	
	/**
	 * Returns all property bindings for the specified view.
	 * @param pView
	 * @return
	 */
	protected List<GMLViewBuilder.PropertyBinding> allPropertyBindingsInView(View pView){
		ArrayList<GMLViewBuilder.PropertyBinding> wAnswer = new ArrayList<GMLViewBuilder.PropertyBinding>();
		// The tag holds the ViewContext set when the view was built; a view with no tag yields an
		// empty list.
		GMLViewBuilder.ViewContext wVC = (GMLViewBuilder.ViewContext)pView.getTag();
		if(wVC != null){
			for(GMLViewBuilder.GMLBinding wB : wVC.propertyBindings){
				if(wB instanceof GMLViewBuilder.PropertyBinding) wAnswer.add((GMLViewBuilder.PropertyBinding)wB);
			}
		}
		return wAnswer;
	}
	
	
	/**
	 * Adds a PropertySpec to the specified set for a given property, using STRING as the type.
	 * 
	 * @param pSet The PropertySpec set to add to
	 * @param pName The name of the property
	 * @param pLabel The label to associate with the control for this property
	 * @param pLength The maximum number of characters that this widget should be able to handle.
	 * @param pMaintainable Set to true if the field is editable
	 */
	protected void addNewStringSpec(HashMap<String, GMLViewBuilder.GMLPropertySpec> pSet, String pName, String pLabel, int pLength, boolean pMaintainable){
		// Calls the full form with no data dictionary key.
		addNewStringSpec(pSet, pName, pLabel, pLength, null, pMaintainable);
	}
	
	/**
	 * Adds a PropertySpec to the specified set for a given property, using STRING as the type.
	 * 
	 * @param pSet The PropertySpec set to add to
	 * @param pName The name of the property
	 * @param pLabel The label to associate with the control for this property
	 * @param pLength The maximum number of characters that this widget should be able to handle.
	 * @param pDataDictKey The data dictionary key of the property, or null to leave it unset
	 * @param pMaintainable Set to true if the field is editable
	 */
	protected void addNewStringSpec(HashMap<String, GMLViewBuilder.GMLPropertySpec> pSet, String pName, String pLabel, int pLength, String pDataDictKey, boolean pMaintainable){
		// pLength sets both the property length and the presentation length of the cell.
		WSPropertyDef.Builder wB = new WSPropertyDef.Builder(pName, "STRING", pMaintainable);
		wB.propLength = pLength;
		if(pDataDictKey != null) wB.dataDictionaryKey = pDataDictKey;
		WSPropertyDef wPD = wB.build();
		WSAttributeCellValueDef wACVD = newEmptyAttributeCellValueDef(pName, pLength);
		GMLViewBuilder.GMLPropertySpec wS = new GMLViewBuilder.GMLPropertySpec(wPD, wACVD, pLabel);
		// A spec with the same name replaces the earlier one.
		pSet.put(pName, wS);
	}
	
	/**
	 * Utility method forces the view controller to close and closes this activity.
	 */
	protected void closeControllerAndFinish(){
		getUtil().getViewController().close();
		finish();
	}
	
	/**
	 * Disables the header, body and footer and blocks touch and back button input.
	 */
	protected void disableAllUI(){
		// The flag is set first so touch and back input is blocked even if a setEnabled call
		// throws.
		fAllDisabled = true;
		cHeader.setEnabled(false);
		cBody.setEnabled(false);
		cFooter.setEnabled(false);
	}
	
	/**
	 * Enables the header, body and footer and allows touch and back button input again.
	 */
	protected void enableAllUI(){
		fAllDisabled = false;
		cHeader.setEnabled(true);
		cBody.setEnabled(true);
		cFooter.setEnabled(true);
	}
	
	/**
	 * pActivity is not used, and the activity is not finished here, only the controller is closed.
	 */
	public Runnable getBackRunnable(Activity pActivity){
		return new Runnable(){
			public void run(){
				getUtil().getViewController().close();	
			}
		};
	}
	
	/**
	 * Return the id of the raw GML resource.
	 * @return The integer id of the gml resource.
	 */
	abstract protected int getGmlResourceId();
	
	/**
	 * Returns the first property binding for the specified property in any view.
	 * @param pName The name of the property to search for
	 * @return The binding or null of no binding is found
	 */
	protected GMLViewBuilder.PropertyBinding firstPropertyBindingForName(String pName){
		GMLViewBuilder.PropertyBinding wAnswer = null;
		List<GMLViewBuilder.PropertyBinding> wAll = propertyBindingsForName(pName);
		// Returns null when the list is empty.
		if (wAll.size() > 0) wAnswer = wAll.get(0);
		return wAnswer;
	}
	
	/**
	 * Returns the first property binding for the specified property in the specified view.
	 * @param pView The view to search for the property
	 * @param pName The name of the property to search for
	 * @return The binding or null of no binding is found
	 */
	protected GMLViewBuilder.PropertyBinding firstPropertyBindingForNameInView(View pView, String pName){
		GMLViewBuilder.PropertyBinding wAnswer = null;
		List<GMLViewBuilder.PropertyBinding> wAll = propertyBindingsForNameInView(pView, pName);
		if (wAll.size() > 0) wAnswer = wAll.get(0);
		return wAnswer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		if(shouldHideTitleBar()) requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gml_view);
		cHeader = (LinearLayout)findViewById(R.id.cHeader);
		cBody = (LinearLayout)findViewById(R.id.cBody);
		cFooter = (LinearLayout)findViewById(R.id.cFooter);
		// The three layouts must be assigned before the build, since the builder fills them and
		// the binding lookups read their tags.
		buildGmlView();
	}
	
	/**
	 * Returns a new WSAttributeCellValueDef for an arbitrary property name.
	 * 
	 * Creates a new attribute cell def with the specified presentation length
	 * 
	 * @param pName The property name
	 * @param pPresentationLength
	 * @return
	 */
	protected WSAttributeCellValueDef newEmptyAttributeCellValueDef(String pName, int pPresentationLength){
		WSAttributeCellValueDef.Builder wB = new WSAttributeCellValueDef.Builder(pName, pPresentationLength);
		return wB.build();
	}
	
	/**
	 * Returns a list of property bindings for the property name within the header, body and footer views.
	 * @param pName The name of the property to search for
	 * @return A list of bindings
	 */
	protected List<GMLViewBuilder.PropertyBinding> propertyBindingsForName(String pName){
		ArrayList<GMLViewBuilder.PropertyBinding> wAnswer = (ArrayList<GMLViewBuilder.PropertyBinding>)propertyBindingsForNameInView(cHeader, pName);
		wAnswer.addAll((ArrayList<GMLViewBuilder.PropertyBinding>)propertyBindingsForNameInView(cBody, pName));
		wAnswer.addAll((ArrayList<GMLViewBuilder.PropertyBinding>)propertyBindingsForNameInView(cFooter, pName));
		return wAnswer;
	}
	
	/**
	 * Returns a list of property bindings for the specified view for the property name within the view.
	 * @param pView The view to search for the property
	 * @param pName The name of the property to search for
	 * @return A list of bindings
	 */
	protected List<GMLViewBuilder.PropertyBinding> propertyBindingsForNameInView(View pView, String pName){
		ArrayList<GMLViewBuilder.PropertyBinding> wAnswer = new ArrayList<GMLViewBuilder.PropertyBinding>();
		GMLViewBuilder.ViewContext wVC = (GMLViewBuilder.ViewContext)pView.getTag();
		if(wVC != null){
			for(GMLViewBuilder.GMLBinding wB : wVC.propertyBindings){
				// Collection stops at the first match, so each view adds at most one binding for a
				// name.
				if(wB instanceof GMLViewBuilder.PropertyBinding && ((GMLViewBuilder.PropertyBinding)wB).getController().getPropertyName().equals(pName)){
					wAnswer.add((GMLViewBuilder.PropertyBinding)wB);
					return wAnswer;
				}	
			}
		}
		return wAnswer;
	}
	
	/**
	 * Override to return false (with a view that is not full screen with an action bar)
	 * @return
	 */
	protected boolean shouldHideTitleBar(){
		return true;
	}
	
	/**
	 * Implement to tell the activity what to do when the cancel action is performed.
	 */
	abstract protected void performCancel();
	
	/**
	 * Implement to tell the activity what to do when the continue action is performed.
	 */
	abstract protected void performContinue();
	
	@Override
	public void appendConstant(String pPropertyName, String pConstant){
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public void appendProperty(String pPropertyName, String pSourcePropertyName){
		throw new RuntimeException("Not implemented");
	}
	
	/**
	 * Builds the GML view for the three components, header, body, footer
	 */
	private void buildGmlView(){
		initGML();
		// With no GML (empty resource, "ignore" qualifier or parse error) nothing is built and
		// viewBuildComplete is never called.
		if(fGML != null){
			GMLDetailViewBuilder wVB = new GMLDetailViewBuilder(this, this, (String)null);
			wVB.setIsMaintable(true); //the views are always editable
			AsyncImageLoader wAIL = null;
			// Body is built before header and footer; styling below runs only after all three
			// exist.
			wVB.newView(new QualifierSet("body", "maintenance"), fGML, wAIL, cBody, null);
			wVB.newView(new QualifierSet("header", "maintenance"), fGML, wAIL, cHeader, null);
			wVB.newView(new QualifierSet("footer", "maintenance"), fGML, wAIL, cFooter, null);
			//make sure the component style is correct
			for(GMLViewBuilder.PropertyBinding wPB : allPropertyBindings()){
				if(wPB.getController() instanceof EditTextController){
					EditText wET = ((EditTextController)wPB.getController()).getEditText();
					ComponentFactory.styleComponentEditText(wET, wPB.getController().getPropertyDef(), wPB.getController().getAttributeCellDef());
				}
			}
			viewBuildComplete();
		}
	}
	
	private ArrayList<String> collectAllPropertyNames(){
		ArrayList<String> wAnswer = new ArrayList<String>();
		// This calls getPropertySpecs, so buildPropertySpecs runs inside onCreate before any view
		// exists and must not depend on the views.
		for(String wName : getPropertySpecs().keySet()){
			wAnswer.add(wName);
		}
		return wAnswer;
	}
	
	@Override
	public void updateConstant(String pPropertyName, String pConstant){
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public void updateProperty(String pPropertyName, String pSourcePropertyName){
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public void loadSpinnerValues(MultiSelectionSpinner pSpinner, String pPropertyName){
		//do nothing -- subclass will need to override
	}
	
	@Override
	public void onPendingValuesChange(String pPropertyName, Object pNewValue, Object pOldValue){
		//n/a
	}

	@Override
	public void onFocusLost(String pPropertyName) {
		//n/a
	}

	@Override
	public void onFocusGained(String pPropertyName) {
		//n/a
	}
	
	@Override
	public void performAction(WSMenuDef pMenuDef) {
		//n/a
	}
	
	@Override
	public void performAction(MenuAction pAction) {
		pAction.perform(null, null);
	}
	
	@Override
	public void performAction(MenuAction pAction, int pItem){
		pAction.perform(null, null);
	}
	
	@Override
	public List<MenuAction> getActions(){
		ArrayList<MenuAction> wAnswer = new ArrayList<MenuAction>();
		// Continue is listed before Cancel.
		wAnswer.add(new ContinueMenuAction());
		wAnswer.add(new CancelMenuAction());
		return wAnswer;
	}
	
	@Override
	public String[] getConstants(){
		return new String[]{};
	}
	
	@Override
	public AsyncImageLoader getImageLoader(){
		return null; //always return null
	}
	
	@Override
	public Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs(){
		// Later changes to buildPropertySpecs' result are not picked up once cached.
		if(fPropSpecs == null) fPropSpecs = buildPropertySpecs();
		return fPropSpecs;
	}
	
	@Override
	public void setFocusView(EditText pView){
		//do nothing for now
	}
	
	private TopGML fGML; // here is where we collect the GML
	
	private void initGML() {
		fGML = null;
		String wGMLString = readGMLString();
		if(wGMLString != null && !wGMLString.isEmpty()){
			try {
				fGML = GmlXmlHandler.parseGML(wGMLString, CascadingGML.getFormFactor(this), GmlXmlHandler.ParseType.DETAILS);
				// A GML marked "ignore" is treated as absent.
				if(fGML.hasQualifier("ignore")){
					fGML = null;
				} else {
					boolean wIsInMaintMode = true; //in maint mode, edit
					// Zero means no zoom, matching the comment's intent.
					int wZoom = 0; //not zoom
					fGML.finalizeGML(collectAllPropertyNames(), CascadingGML.getOrientation(this), CascadingGML.getFormFactor(this), wIsInMaintMode, wZoom);
				}
			} catch (Exception wExc){
				wExc.printStackTrace();
				// The full stack trace goes into the dialog text.
				reportErrorGML(Arrays.toString(wExc.getStackTrace()));
				fGML = null;
			}
		}
	}
	
	/**
	 * Reads the GML resource synchronously; returns an empty string if it cannot be read.
	 * @return
	 */
	private String readGMLString(){
		// An empty string on any read failure leads initGML to skip building, as if there were no
		// GML.
		String wAnswer = "";
		InputStream in_s = null;
		try {
			in_s = getResources().openRawResource(getGmlResourceId());
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			wAnswer = new String(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in_s != null) {
				try { in_s.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
		return wAnswer;
	}
	
	private void reportErrorGML(String pStackTrace) {
		// Not cancelable, so Continue is the only way out, and it closes the controller and the
		// activity.
		AlertDialog.Builder wAB = new AlertDialog.Builder(this)
			.setTitle("Internal GML Error")
			.setCancelable(false)
			.setMessage("The GML associated with this view produced an error.  Contact Eldato to correct this unexpected problem.  " + pStackTrace)
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					closeControllerAndFinish();
				}
			});
		wAB.create().show();
	}
	
	/**
	 * Menu action with id #cancel that invokes performCancel().
	 */
	public class CancelMenuAction implements MenuAction {
		
		public CancelMenuAction(){
			super();
		}
		
		@Override
		public String getId() {
			return "#cancel";
		}
		
		@Override
		public String getLabel() {
			return "Cancel";
		}
		
		@Override
		public void perform(List<String> pTargetObjectIds, Runnable pRefreshUIRunnable) {
			performCancel();
		}
		
	}
	
	/**
	 * Menu action with id #cont that invokes performContinue().
	 */
	public class ContinueMenuAction implements MenuAction {
		
		public ContinueMenuAction(){
			super();
		}
		
		@Override
		public String getId() {
			return "#cont";
		}
		
		@Override
		public String getLabel() {
			return "Continue";
		}
		
		@Override
		public void perform(List<String> pTargetObjectIds, Runnable pRefreshUIRunnable) {
			performContinue();
		}
		
	}
	
	
	/**
	 * Here project specific UI is attached.
	 */
	protected LinearLayout cHeader;
	protected LinearLayout cBody;
	protected LinearLayout cFooter;

}
