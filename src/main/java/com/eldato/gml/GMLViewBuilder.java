/*
 * Turns a tree of GML layout descriptions into nested Android LinearLayouts, and collects bindings
 * that later push query or editor model values into those views. newView picks the GML variant
 * that best fits the current orientation, form factor and zoom, then recurses through the buildOut
 * overloads, which dispatch on the kind of element: conditionals, divs, plists of properties,
 * alists of action buttons and lines. Every container created in one pass carries the same
 * ViewContext as its tag, and the binding array is stored on that context only after the whole
 * tree is built. View ids come from per-name and per-property caches, so a rebuild after a reset
 * gives the same ids again. Label widths and margin measurements are cached on the builder across
 * builds, and subclasses hook in through prepNewClickable, prepNewFieldController, buildOutOther
 * and styleTextView.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.ComponentFactory;
import com.eldato.android.PropertyConverter;
import com.eldato.android.ViewUtils;
import com.eldato.android.component.ComponentChartBar;
import com.eldato.android.component.ComponentChartGauge;
import com.eldato.android.component.CvImageView;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.ImageProvider;
import com.eldato.android.field.controller.ImageViewController;
import com.eldato.android.field.controller.SingleViewController;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BackgroundImageLoadListener;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.util.UiUtil;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * An instance keeps its id, label-width and margin caches between calls to newView, so reusing one
 * builder for repeated builds of the same GML gives the same view ids and label widths each time.
 */
public class GMLViewBuilder
{
	

// Inner Classes ===========================================================================================================================
	
	public static class CommonID			// Used to assign @+id values consistently within a Div. Its possible for the same plist or alist to appear twice in a divs tree - in which case both need the @+id to be consistent
	{
		/**
		 * Token of the latest reset. Each CommonIDList compares its own copy against this to know
		 * when to restart its counter. It starts at -1, which matches the lists' starting value.
		 */
		private long resetKey = -1;
		
		/**
		 * One id list per property name. It is kept for the builder's lifetime, so a name's ids
		 * outlive each reset.
		 */
		private HashMap<String, CommonIDList> ids = new HashMap<String, CommonIDList>();
		
		/**
		 * Called at the start of each newView. Stamping the current time marks every list's
		 * counter as stale without walking the map, so the next lookup for each name starts again
		 * at its first id.
		 */
		public void reset()
			{
			resetKey = System.currentTimeMillis();
			}
		
		/**
		 * Returns the id for the next occurrence of pPropertyName since the last reset, and
		 * creates the name's list on first use. Example: a property placed twice in one div gets
		 * ids A then B; after a reset, the rebuild gets A then B again.
		 */
		public int next(String pPropertyName)
			{
			CommonIDList wC = ids.get(pPropertyName);
			
			if(ids.containsKey(pPropertyName))
				wC = ids.get(pPropertyName);
			else
				{
				wC = new CommonIDList();
				ids.put(pPropertyName, wC);
				}
			
			return(wC.value());
			}
		
		public class CommonIDList
			{
			/**
			 * Ids for the second and later occurrences, keyed by occurrence index 1, 2 and so on.
			 * It is created lazily because most properties appear only once.
			 */
			private SparseIntArray cil_secondThruN = null;
			/**
			 * Id for occurrence 0. It stays -1 until first generated, and after that it is reused
			 * in every reset period.
			 */
			private int cil_firstID = -1;
			/**
			 * Occurrence index within the current reset period. It is advanced on every call to
			 * value.
			 */
			private int cil_next = 0;
			private long cil_resetKey = -1;
			
			/**
			 * Gives out ids by occurrence index. Index 0 uses the single cached first id. Higher
			 * indexes use the sparse array, which generates and stores an id the first time an
			 * index is seen. Each call moves the counter forward, so two calls for the same view
			 * take two occurrence slots.
			 */
			public int value()
				{
				Integer wAnswer = -1;
				
				// A reset happened since this list was last used, so counting starts over at
				// occurrence 0.
				if(cil_resetKey != resetKey)
					{
					cil_next = 0;
					cil_resetKey = resetKey;
					}
				
				if(cil_next == 0)
					{
					if(cil_firstID == -1)
						cil_firstID = ViewUtils.generateViewId();
					
					wAnswer = cil_firstID;
					}
				else
					{
					// First time a later occurrence is needed. The array is new and empty, so an
					// id is generated directly without a lookup.
					if(cil_secondThruN == null)
						{
						cil_secondThruN = new SparseIntArray();
						wAnswer = ViewUtils.generateViewId();
						cil_secondThruN.put(cil_next, wAnswer);
						}
					else
						{
						wAnswer = cil_secondThruN.get(cil_next);
						// Generated ids are taken as nonzero, so a stored entry can never be
						// mistaken for a missing one.
						if(wAnswer == 0)			// SparseIntArray answers 0 for a missing key
							{
							wAnswer = ViewUtils.generateViewId();
							cil_secondThruN.put(cil_next, wAnswer);
							}
						}
					}
				
				// Advance so that the next call in this reset period gets the next occurrence's
				// id.
				cil_next++;
				
				return(wAnswer);
				}
			}
		}

	
	
	/*
	 *	This class is shared between the views created by a build pass (assigned as their tag).
	 *	It holds the model, the image loader and the bindings created for the views.
	 */ 
	public static class ViewContext
		{
		/**
		 * Loader handed to image-capable field controllers and charts created during the pass.
		 */
		public AsyncImageLoader imageLoader;
		/**
		 * Model handed to the field controllers and charts created during the pass.
		 */
		public DialogModel dialogModel;
		public int position;
		
		/**
		 * Set at the end of newView, after every view exists, to the bindings in the order they
		 * were created: a conditional's binding comes before those of its children.
		 */
		public GMLBinding[] propertyBindings;
		}
	
	
	/**
	 * A binding finds its own view by id under the root it is given at bind time, so it does not
	 * hold the view. This lets the same binding work on any root whose tree has that id.
	 */
	public static interface GMLBinding		// Used to shift a view's data (query|editor model values) into it.
		{
		void bind(ViewGroup pRootView, QueryModel pModel, QueryRecord pQueryRec);
		void bind(ViewGroup pRootView, EditorModel pModel);
		
		/**
		 * Id of the view tied to this binding, or null when there is none. Conditional bindings
		 * return null, while property and focus bindings return their view id.
		 */
		Integer viewIdForRelease();
		}

	
	/**
	 * Pairs a property definition with an optional data definition and the label text that
	 * buildLabel turns into the label shown. The two-argument constructor leaves dataDef null.
	 */
	public static class GMLPropertySpec
		{
		String label;
		WSPropertyDef propertyDef;
		WSAttributeCellValueDef dataDef;
		
		public GMLPropertySpec(WSPropertyDef pPropertyDef, WSAttributeCellValueDef pDataDef, String pLabel)
			{
			propertyDef = pPropertyDef;
			dataDef = pDataDef;
			label = pLabel;
			}
		
		public GMLPropertySpec(WSPropertyDef pPropertyDef, String pLabel)
			{
			propertyDef = pPropertyDef;
			label = pLabel;
			}
		}
	
	
// Instance Variables ======================================================================================================================
	
	private static int BUTTON_HEIGHT = DisplayUtil.dpToPixels(35);
	
	/**
	 * addDebugColor cycles through these colors. The index wraps back to the first after the
	 * eighth and is set to 0 at the start of each newView.
	 */
	private static Integer[] DEBUG_COLORS = {Color.BLUE, Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.GRAY, Color.MAGENTA, Color.LTGRAY};
	
	/**
	 * Linkify mask read from preferences by the first builder that is constructed. Because the
	 * field is static, every later builder in the process shares that value.
	 */
	private static Integer fLinkAllFields = null;	
	
	// Outside state - both options that can be set, and external state (like the contents of pGML)
	private Context fContext;
	/**
	 * Name of the property whose EditText should get focus. It is matched exactly against the
	 * property names in plists.
	 */
	private String fFocusPropertyName;
	/**
	 * Edit mode. A field is editable only when this flag and its property definition both allow
	 * it.
	 */
	private boolean fIsMaintainable;
	/**
	 * Source of property specs, menu actions, the image loader and the focus target.
	 */
	private GMLViewSource fViewSource;
	/**
	 * Setting this through setRootViewWidth also clears the name-to-id cache.
	 */
	private Integer fRootViewWidth;


	// Configuration that influences the choice of GMLs branches.	
	private String fOrientation;
	/**
	 * Starts as "large", "medium" or null in the constructor, then is overwritten by
	 * checkConfiguration before any GML is selected.
	 */
	private String fFormFactor;

	// Inner state
	private HashMap<String, Integer> fIdsByName = new HashMap<String, Integer> ();
	/**
	 * Label width measured for each plist id. A plist built again later reuses the width found the
	 * first time instead of measuring its labels again.
	 */
	private HashMap<Long, Integer> fLabelWidthsByDiv = new HashMap<Long, Integer> ();
	private CvImageView.PlaceholderCache fPlaceholderCache = new CvImageView.PlaceholderCache();		// This is passed to each CvImageView. 

	/**
	 * Reset at the start of every newView so that occurrence counting begins again for each build.
	 */
	private CommonID fCommonID = new CommonID();		// Used to assign @+id values consistently within a Div
	/**
	 * Width of two spaces, keyed by text size in dp. It is used as the gap before an entry that
	 * follows a property in a horizontal plist.
	 */
	private SparseIntArray fMajorPlistMarginCache = new SparseIntArray();
	/**
	 * Width of one space, keyed by text size in dp. It is used as the gap between a label and its
	 * value.
	 */
	private SparseIntArray fMinorPlistMarginCache = new SparseIntArray();
	
	/**
	 * Part of the qualifier name and of GML filtering. A different zoom gives a different top-view
	 * id key and may select different elements.
	 */
	private int fZoomFactor = 0;
	/**
	 * Position in DEBUG_COLORS for the next container painted.
	 */
	private int fDebugColorIndex;
	/**
	 * Root that newView returns: either the initial view the caller supplied or the new top GML
	 * layout.
	 */
	private LinearLayout fTopMostView;

	/**
	 * Value in dp. measurePlistMargin also falls back to it when it is given a size of 0.
	 */
	private static int DEFAULT_TEXT_SIZE = 18;							// Only used when its not specified
	
	/**
	 * Any non-null value, including false, turns debug colors on for every GML, because only null
	 * is tested.
	 */
	private Boolean fUseDebugColors = null;
	
	
	
// Constructor(s) ==========================================================================================================================
	
	public GMLViewBuilder(Context pContext, GMLViewSource pViewSource, String pFocusPropertyName)
		{
		fContext = pContext;
		fFocusPropertyName = pFocusPropertyName;
		
		// The form factor comes first from the application provider. When the device is neither
		// large nor medium it stays null until checkConfiguration runs.
		if(AndroidApplicationProvider.getInstance().isLargeFormFactor(pContext))
			{fFormFactor = "large";}
		else if(AndroidApplicationProvider.getInstance().isMediumFormFactor(pContext))
			{fFormFactor = "medium";}
		
		fViewSource = pViewSource;		
		
		// The preference is read only once per process, because the field is static and checked
		// for null.
		if(fLinkAllFields == null)
			{fLinkAllFields = EldatoPreferences.getInstance(pContext).linkAllFields();}
		}
	
	
// Call back methods =======================================================================================================================
	
	protected void prepNewClickable(View pNewClickableView, String pClickActionName, String pOrientation, TopGML pTopGML)
		{}
	
	/**
	 * Hook for subclasses to adjust each field controller right after the factory creates it and
	 * before its view is placed in the layout.
	 */
	protected void prepNewFieldController(AbstractFieldController pFieldController)
		{}
	
	/**
	 * Hook for plist entries that are not fillers, constants, assets, charts or known properties.
	 * It returns how many views it added, and that number goes into the plist's load count. The
	 * default adds nothing and, in strict mode, shows a toast naming the entry.
	 */
	protected int buildOutOther(LinearLayout pParentView, CascadingGML pGML, String pPropertyName, boolean pIsMaintainable)
		{
		if(pGML.strictMode)
			{AndroidHelper.displayToast("plist entry not resolved: " + pPropertyName);}
		
		return(0);
		}
	
	/**
	 * Applies text size, minimum width, edit background, color and style to a label or value
	 * TextView. For color and style, the first value found wins, in this order: the edit-mode
	 * override (only when pIsMaintainable), the explicit argument, then the GML's general text
	 * setting.
	 */
	protected void styleTextView(TextView pTV, WSPropertyDef pPropertyDef, StringProperty pColor, SizeProperty pSize, StringProperty[] pStyles, CascadingGML pGML, boolean pIsMaintainable)
		{
		// 1. Size
		
		Integer wSize;
		
		// Size order: the explicit size, then the GML's textSize, then DEFAULT_TEXT_SIZE, all in
		// dp.
		if(pSize != null)
			{wSize = pSize.asDP();}
		else if(pGML.textSize != null)
			{wSize = pGML.textSize.asDP();}
		else
			{wSize = DEFAULT_TEXT_SIZE;}

		if(wSize != null)
			{
			// When the user preference is honored, the size is set in sp so the system font scale
			// applies. Otherwise the dp value is converted to exact pixels, which ignores that
			// scale.
			if(GlobalGML.getHonorUserPreferenceTextSize())
				{pTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, wSize);}
			else
				{pTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixels(wSize));}
			
			// Editable fields get a minimum width of 1.6 times the text size. Example: 18 dp gives
			// ceil(28.8) = 29 dp, which is then converted to pixels.
			if(pIsMaintainable)
				{pTV.setMinWidth(DisplayUtil.dpToPixels((int)Math.ceil(1.6 * wSize)));}			
			}
		
		// A width from the GML overrides that minimum for editable properties. editTextWidth wins
		// over editValueWidth, and a min-style definition sets nothing here.
		if(pIsMaintainable && (pPropertyDef != null))
			{
			if(pGML.editTextWidth != null)
				{
				if(! pGML.editTextWidth.isMinDefinition())
					{pTV.setMinWidth(pGML.editTextWidth.asPixels(pPropertyDef, pTV));}
				}
			else if(pGML.editValueWidth != null)
				{
				if(! pGML.editValueWidth.isMinDefinition())
					{pTV.setMinWidth(pGML.editValueWidth.asPixels(pPropertyDef, pTV));}
				}
			}
		
		// The edit background color applies only in edit mode. It is converted from the GML's
		// color text.
		if(pIsMaintainable && (pGML.editBackgroundColor != null))
			{
			int wBackgroundColor = DataAnnotation.toColorNumber(pGML.editBackgroundColor.getValue());
			DisplayUtil.assignBackgroundColor(pTV, wBackgroundColor);
			}
		
		// 2. Color
		
		String wColor = selectValueFrom(pIsMaintainable ? pGML.editTextColor : null, pColor, pGML.textColor);
				
		// With no color in any of the three places, the TextView keeps its default color.
		if(wColor != null)
			{pTV.setTextColor(DataAnnotation.toColorNumber(wColor));}

		// 3. Style(s)
		
		StringProperty[] wStyle = selectArrayValueFrom(pIsMaintainable ? pGML.editStyle : null, pStyles, pGML.textStyle);
		
		// With no style in any of the three places, the typeface and paint flags are left as they
		// are.
		if(wStyle != null)
			{
			boolean wBold = false;
			boolean wItalic = false;
			
			ArrayList<String> wResolved = new ArrayList<String> ();
			
			// A constant entry may hold a comma list such as "bold, italic", which is split and
			// trimmed into separate words. A non-constant value is taken whole as one word.
			for(StringProperty wS : wStyle)
				{
				String wCouldBeMultiple = wS.getValue();
				
				if(wS.isConstant())
					{
					for(String w : wCouldBeMultiple.split(","))
						{wResolved.add(w.trim());}
					}
				else
					{wResolved.add(wCouldBeMultiple);}
				}
			
			for(String wValue : wResolved)
				{
				// Unknown words are ignored. Underline is applied at once through the paint flags,
				// while bold and italic are only noted here and combined after the loop.
				if(wValue.equals("bold"))
					{wBold = true;}
				else if(wValue.equals("underline"))
					{pTV.setPaintFlags(pTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);}
				else if(wValue.equals("italic"))
					{wItalic = true;}
				}
			
			// Bold with italic gives BOLD_ITALIC. When neither is set, the typeface is left
			// untouched.
			if(wBold && (! wItalic))
				{pTV.setTypeface(null, Typeface.BOLD);}
			else if((! wBold) && wItalic)
				{pTV.setTypeface(null, Typeface.ITALIC);}
			else if(wBold && wItalic)
				{pTV.setTypeface(null, Typeface.BOLD_ITALIC);}
			}
		}
	
	
// Helpers =================================================================================================================================
	
	protected Context getContext()
		{return(fContext);}
		
	protected GMLViewSource getViewSource()
		{return(fViewSource);}
	
	/**
	 * Returns 0, which is fully transparent, when no property is given.
	 */
	protected Integer toColorNumber(StringProperty pProperty)
		{
		Integer wAnswer = 0;
		
		if(pProperty != null)
			{wAnswer = DataAnnotation.toColorNumber(pProperty.getValue());}
		
		return(wAnswer);
		}
	
	/**
	 * Only when debug colors are on: paints the layout with the next debug color and advances the
	 * index, wrapping after the last color.
	 */
	protected void addDebugColor(LinearLayout pLL, CascadingGML pGML)
		{
		if(useDebugColors(pGML))
			{
			int wColor = DEBUG_COLORS[fDebugColorIndex++];
		
			pLL.setBackgroundColor			   (wColor);
			
			if(fDebugColorIndex >= DEBUG_COLORS.length)
				{fDebugColorIndex = 0;}
			}
		}

	/**
	 * Debug colors are on when the builder flag is non-null or either debug flag of this GML is
	 * set.
	 */
	private boolean useDebugColors(CascadingGML pGML)
		{
		return(((fUseDebugColors != null) || pGML.debugColor || pGML.debugColor1));
		}

	/**
	 * Adds a spacer view that is zero wide and normally zero tall. With debug colors on it is 5 px
	 * tall so that its position can be seen.
	 */
	private void addNewFillerView(LinearLayout pView, CascadingGML pGML)
		{
		View wF = new GMLFiller(fContext);
		
		int wDebugSize = 0;
		
		if(useDebugColors(pGML))
			{wDebugSize = 5;}
		
		LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(0, wDebugSize);
		wF.setBackgroundColor(Color.BLUE);
		pView.addView(wF, wLP);
		}
	
	/**
	 * Copies the GML margins into the view's LinearLayout params, so it has to run after the view
	 * has been added to a LinearLayout. A view without params, such as a top view with no parent,
	 * gets no margins.
	 */
	private void assignMargin(View pView, CascadingGML pGML)
		{
		if((pView != null) && (pView.getLayoutParams() != null))
			{
			((LinearLayout.LayoutParams)pView.getLayoutParams()).topMargin    = pGML.getMarginTop();
			((LinearLayout.LayoutParams)pView.getLayoutParams()).rightMargin  = pGML.getMarginRight();
			((LinearLayout.LayoutParams)pView.getLayoutParams()).bottomMargin = pGML.getMarginBottom();
			((LinearLayout.LayoutParams)pView.getLayoutParams()).leftMargin   = pGML.getMarginLeft();
			}
		}
	
	/**
	 * For container kinds, the border thickness is added to the padding on all four sides so
	 * content sits inside the drawn stroke. Example: padding 8 with border 2 gives 10 on each
	 * side. Lines and any other kinds get plain padding.
	 */
	private void assignPadding(View pView, CascadingGML pGML)
		{
		int wBT = 0;

		if(	(pGML instanceof DivGML) || (pGML instanceof PlistGML) || (pGML instanceof AlistGML) || (pGML instanceof DetailGML) || (pGML instanceof ListGML))
			{
			if(pGML.borderThickness == null)
				{wBT = 0;}
			else
				{wBT = pGML.borderThickness.asPixels();}
			}
		
		pView.setPadding(pGML.getPaddingLeft()   + wBT
						,pGML.getPaddingTop()    + wBT
						,pGML.getPaddingRight()  + wBT
						,pGML.getPaddingBottom() + wBT);
		}
	
	/**
	 * Wrap-content on both axes, centered vertically. This lets label widths in a plist be
	 * measured from their content.
	 */
	protected LinearLayout.LayoutParams newLayoutParamsConcise 	()											// The new layout params for a view that should be sized to the least it will need. For example on a plist, that participate in sizing their labels.
		{
		LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
																	 ,LinearLayout.LayoutParams.WRAP_CONTENT);

		wLP.gravity = Gravity.CENTER_VERTICAL;
		
		return(wLP);
		}
	
	/**
	 * Returns the same params as the no-argument form. The GML argument does not change them.
	 */
	protected LinearLayout.LayoutParams newLayoutParamsConcise 	(CascadingGML pGML)							// The new layout params for a view that should be sized to the least it will need. For example on a plist, that participate in sizing their labels.
		{
		LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
		
		return(wLP);
		}
	
	protected android.widget.LinearLayout.LayoutParams newLayoutParamsFillH 		()										// The new layout params for a view that should be as tall as its linear layout container and sized to its content width
		{
		LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
				 													 ,LinearLayout.LayoutParams.MATCH_PARENT);

		wLP.gravity = Gravity.CENTER_VERTICAL;
		
		return(wLP);
		}
	
	/**
	 * Returns the same params as the no-argument form. The GML argument does not change them.
	 */
	protected android.widget.LinearLayout.LayoutParams newLayoutParamsFillH 		(CascadingGML pGML)										// The new layout params for a view that should be as tall as its linear layout container and sized to its content width
		{
		LinearLayout.LayoutParams wLP = newLayoutParamsFillH();
		
		return(wLP);
		}
	
	protected android.widget.LinearLayout.LayoutParams newLayoutParamsFillW 		()										// The new layout params for a view that should be as wide as its linear layout container and sized to its content height
		{
		LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				 													 ,LinearLayout.LayoutParams.WRAP_CONTENT);

		wLP.gravity = Gravity.CENTER_VERTICAL;
		
		return(wLP);
		}
	
	/**
	 * Returns the same params as the no-argument form. The GML argument does not change them.
	 */
	protected android.widget.LinearLayout.LayoutParams newLayoutParamsFillW 		(CascadingGML pGML)										// The new layout params for a view that should be as wide as its linear layout container and sized to its content height
		{
		LinearLayout.LayoutParams wLP = newLayoutParamsFillW();
		
		return(wLP);
		}
	
	/**
	 * Builds a GradientDrawable from the background color, border and corner radius. When only one
	 * of border color and thickness is set, the other defaults to black or 2 px.
	 */
	private Drawable newBackgroundShape(CascadingGML pGML)
		{
		GradientDrawable wAnswer = new GradientDrawable();
		
		if(pGML.backgroundColor != null)
			{wAnswer.setColor(toColorNumber(pGML.backgroundColor));}
		
		if((pGML.borderColor != null) || (pGML.borderThickness != null))
			{
			int wBorderColor = Color.BLACK;
			int wBorderWidth = 2;
			
			if(pGML.borderColor != null)
				{wBorderColor = toColorNumber(pGML.borderColor);}
			if(pGML.borderThickness != null)
				{wBorderWidth = pGML.borderThickness.asPixels();}

			wAnswer.setStroke(wBorderWidth, wBorderColor);
			}
		
		if(pGML.cornerRadius != null)
			{wAnswer.setCornerRadius(pGML.cornerRadius.asPixels());}
		
		return(wAnswer);
		}
	
	/**
	 * Common setup for every container: id, debug color, orientation, the shared ViewContext as
	 * tag, background, attaching to the parent, then margins and padding. Attaching comes before
	 * assignMargin because margins live in the params that addView sets. An action id is passed to
	 * prepNewClickable last.
	 */
	private void prepGML(GMLLayout pNewGML, LinearLayout pParentView, CascadingGML pGML, ViewContext pVC, int pID, LinearLayout.LayoutParams pLayoutParams)
		{
		pNewGML.setId(pID);
		// Runs before styleLinearLayout, which skips its own background work while debug colors
		// are on, so the debug color stays.
		addDebugColor(pNewGML, pGML);		
		pNewGML.setOrientation(pGML.orientation);
		pNewGML.setTag(pVC);
		
		styleLinearLayout(pNewGML, pGML);
			
		if(pParentView != null)
			{pParentView.addView(pNewGML, pLayoutParams);}

		assignMargin (pNewGML, pGML);
		assignPadding(pNewGML, pGML);
		
		if(pGML.actionID != null)
			{prepNewClickable(pNewGML, pGML.actionID.getValue(), fOrientation, pGML.getTopGML());}
		}

	/**
	 * Any border or corner setting needs a drawable shape instead of a plain background color.
	 */
	private boolean requiresBackgroundShape(CascadingGML pGML)
		{return((pGML.borderThickness != null) || (pGML.borderColor != null) || (pGML.cornerRadius != null));}
	
	/**
	 * Returns the first non-null array, or null.
	 */
	private StringProperty[] selectArrayValueFrom(StringProperty[] pP1, StringProperty[] pP2)
		{
		StringProperty[] wAnswer = null;
		
		if(pP1 != null)
			{wAnswer = pP1;}
		else if(pP2 != null)
			{wAnswer = pP2;}
		
		return(wAnswer);
		}
	
	/**
	 * Returns the first non-null of the three arrays, or null.
	 */
	private StringProperty[] selectArrayValueFrom(StringProperty[] pP1, StringProperty[] pP2, StringProperty[] pP3)
		{
		StringProperty[] wAnswer;
		
		if(pP1 != null)
			{wAnswer = pP1;}
		else
			{wAnswer = selectArrayValueFrom(pP2, pP3);}
		
		return(wAnswer);
		}
	
	/**
	 * Returns the first non-null size, or null.
	 */
	private SizeProperty selectValueFrom(SizeProperty pP1, SizeProperty pP2)
		{
		SizeProperty wAnswer = null;
		
		if(pP1 != null)
			{wAnswer = pP1;}
		else if(pP2 != null)
			{wAnswer = pP2;}
	
		return(wAnswer);
		}

	/**
	 * Returns the text of the first non-null property, or null when both are null.
	 */
	private String selectValueFrom(StringProperty pP1, StringProperty pP2)
		{
		String wAnswer = null;
		
		if(pP1 != null)
			{wAnswer = pP1.getValue();}
		else if(pP2 != null)
			{wAnswer = pP2.getValue();}
	
		return(wAnswer);
		}
	
	/**
	 * In effect returns the text of the first non-null of the three properties.
	 */
	private String selectValueFrom(StringProperty pP1, StringProperty pP2, StringProperty pP3)
		{
		String wAnswer;
		
		if(pP1 != null)
			{wAnswer = selectValueFrom(pP1, pP2);}
		else
			{wAnswer = selectValueFrom(pP2, pP3);}

		return(wAnswer);
		}
	
	/**
	 * Clears any earlier background first, then applies the first that fits: an asset background
	 * image loaded asynchronously, a shape for border or corner settings, a plain color, or
	 * transparent. Nothing here runs while debug colors are on.
	 */
	private void styleLinearLayout(LinearLayout pLL, CascadingGML pGML)
		{
		if(! useDebugColors(pGML))
			{
			UiUtil.setBackgroundDrawable(pLL, null);
			
			if((pGML.backgroundImage != null) && TopGML.isAssetURL(pGML.backgroundImage.getValue()))
				{
				BackgroundImageLoadListener wListener = new BackgroundImageLoadListener(fContext.getResources(), pLL, pGML);
				BinaryRef                   wBR = new BinaryRef(TopGML.resolveAssetURL(pGML.backgroundImage.getValue()));	
				Runnable                    wLoader = null;
				Point                       wSize = new Point(200, 200);		// where to get real size from?
				
				// The nine-patch insets are given to the listener before loading starts, so they
				// are in place when the image is applied.
				wListener.setImageNinePatchInsets(pGML.backgroundNinePatchInsets);
				
				// Loads with no extra runnable. The listener applies the image to the layout when
				// loading completes.
				getViewSource().getImageLoader().loadImage(wBR, wLoader, wListener, wSize);
				}
			else if(requiresBackgroundShape(pGML))
				{UiUtil.setBackgroundDrawable(pLL, newBackgroundShape(pGML));}
			else if(pGML.backgroundColor != null)
				{pLL.setBackgroundColor(toColorNumber(pGML.backgroundColor));}
			else
				{pLL.setBackgroundColor(Color.TRANSPARENT);}
			}
		}
	
	/**
	 * Applies the GML background color to a view outside the built tree. This is skipped when
	 * exactly two alternating list colors are given, and a background image is not applied here.
	 */
	private void styleStaticView(CascadingGML pGML, View pView)
		{
		if(   (pGML.listAlternatingColors == null)										// No alternating colors  -and --
	       || (pGML.listAlternatingColors.length != 2))									//  There are not two of them
			{
			if(pGML.backgroundColor != null)
				{pView.setBackgroundColor(toColorNumber(pGML.backgroundColor));}
			else if(pGML.backgroundImage != null)
				{}
			}
		}
	
	
// Behaviors ===============================================================================================================================
	
	private void checkConfiguration()
		{
		// Reads orientation and form factor from the device again on every call, and publishes the
		// orientation through GMLProperty's static setter.
		fOrientation = CascadingGML.getOrientation(fContext);
		fFormFactor  = CascadingGML.getFormFactor (fContext);
		
		GMLProperty.setOrientation(fOrientation);
		}
	
	public void setZoomFactor(int pZoomFactor)
		{fZoomFactor = pZoomFactor;}

	/**
	 * Gives a stable id for each name until the cache is cleared by setRootViewWidth or by a
	 * configuration change detected in newView. It refreshes the configuration first.
	 */
	public int getIdForName(String pName)
		{
		checkConfiguration();
		
		Integer wAnswer = fIdsByName.get(pName);
		
		if(wAnswer == null)
			{
			wAnswer = com.eldato.android.ViewIdFactory.generateViewId();
			fIdsByName.put(pName, wAnswer);
			}
		
		return(wAnswer);
		}
	
	public boolean getIsMaintainable()
		{return(fIsMaintainable);}
	
	public void setIsMaintable(boolean pIsMainainable)
		{fIsMaintainable = pIsMainainable;}
	
	public Integer getRootViewWidth()
		{return(fRootViewWidth);}
	
	/**
	 * Clearing the id cache makes the next build assign fresh ids to every name.
	 */
	public void setRootViewWidth(Integer pWidth)
		{
		fRootViewWidth = pWidth;
		fIdsByName.clear();
		}
	
	public String buildNameViaQualifiers()
		{return buildNameViaQualifiers(true);}

	/**
	 * Joins form factor, orientation and zoom with dashes. This string keys the top view's id.
	 * Passing false reads the stored values without refreshing them.
	 */
	public String buildNameViaQualifiers(boolean pCheckConfig)
		{
		if (pCheckConfig)
			{checkConfiguration();}
		
		return (fFormFactor + "-" + fOrientation + "-" + fZoomFactor);
		}
	
	/**
	 * Returns true when any top-level div of the best-fit GML variant carries the qualifier, after
	 * filtering for orientation, form factor, edit mode and zoom. The filter reads the
	 * configuration that selectEffectiveGML has just refreshed.
	 */
	public boolean hasQualifier(String pTypeQualifier, TopGML pGML)
		{
		boolean wAnswer = false;
		
		CascadingGML wGML = selectEffectiveGML(pGML.getElements());
		
		for(CascadingGML wDiv : wGML.getFilteredElements(fOrientation, fFormFactor, fIsMaintainable, fZoomFactor))
			{
			if(wDiv.isDiv() && wDiv.hasQualifier(pTypeQualifier))
				{
				wAnswer = true;
				break;
				}
			}
		
		return(wAnswer);
		}
	
	public LinearLayout newView(QualifierSet pQualifiers, TopGML pGML, AsyncImageLoader pImageLoader)
		{return newView(pQualifiers, pGML, pImageLoader, null, null);}
	
	/**
	 * Builds the full view tree for the current configuration and returns the root. When
	 * pInitialView is given it is emptied and reused as the root, and the new top layout becomes
	 * its only child.
	 */
	public LinearLayout newView(QualifierSet pQualifiers, TopGML pGML, AsyncImageLoader pImageLoader, LinearLayout pInitialView, View pParentView)
		{			
		fCommonID.reset();								// Ensures that the same plist/alist will result in the same @+ids when regenerated.
		
		// The false call reads the configuration stored last time, and the true call refreshes it.
		// So the two names differ exactly when the device configuration changed since the previous
		// check.
		String wBefore = buildNameViaQualifiers(false);
		String wAfter  = buildNameViaQualifiers(true);
		
		if(! wBefore.equals(wAfter))									// The configuration changed (e.g. rotation), so clear the fIdsByName hashtable so new ids will get assigned.
			{fIdsByName.clear();}
		
		// Each build starts the debug color cycle at the first color.
		fDebugColorIndex = 0;
		
		CascadingGML       wGML      = selectEffectiveGML(pGML.getElements());
		ArrayList<GMLBinding> wBindings = new ArrayList<GMLBinding> ();
		// One context is shared by every view in this pass. Its bindings are filled in only after
		// the tree is complete.
		ViewContext        wVC  = new ViewContext();
		
		wVC.imageLoader = pImageLoader;

		fTopMostView = pInitialView;
		
		// Convert the GMLs into views
		
		GMLLayout			  wNewGMLView       = new GMLLayout(fContext, wGML, GMLLayout.Type.Top);
		LinearLayout		  wParentOfNew      = null;

		// The caller's view loses its old children and takes the new context as its tag, so the
		// root the caller holds stays the same object.
		if (fTopMostView != null)
			{
			// So that the supplied top view can be constant, we'll assign the new view as a child of the supplied view
			fTopMostView.removeAllViews();
			wParentOfNew = fTopMostView;
			fTopMostView.setTag(wVC);
			}
		else
			{fTopMostView = wNewGMLView;}
		
		// The top layout's id is keyed by the qualifier name, so the same configuration gets the
		// same id in every build.
		prepGML(wNewGMLView, wParentOfNew, wGML, wVC, getIdForName(buildNameViaQualifiers()), newLayoutParamsFillW());
		
		// The background color goes on the caller's parent view when one is given, otherwise on
		// the root.
		if(pParentView != null)
			{styleStaticView(wGML, pParentView);}
		else
			{styleStaticView(wGML, fTopMostView);}
		
		// Only top-level elements that pass the configuration filter and match pQualifiers are
		// built.
		for(CascadingGML wDiv : wGML.getFilteredElements(fOrientation, fFormFactor, fIsMaintainable, fZoomFactor))
			{
			if(wDiv.hasQualifier(pQualifiers))
				{buildOut(wNewGMLView, wDiv, wBindings, wVC);}
			}

		// An empty top layout nested in the caller's view is removed again. When the top layout is
		// itself the root, it is kept even if empty.
		if((wNewGMLView.getChildCount() == 0) && (wNewGMLView.getParent() == fTopMostView))
			{fTopMostView.removeView(wNewGMLView);} 
		
		GMLBinding[] wPBA = new GMLBinding[wBindings.size()];
		
		wBindings.toArray(wPBA);
		
		wVC.propertyBindings = wPBA;
		
		return(fTopMostView);
		}
	
	/**
	 * Refreshes the configuration, then asks TopGML for the variant that best matches orientation,
	 * form factor and zoom.
	 */
	public CascadingGML selectEffectiveGML(CascadingGML[] pGML)
		{
		checkConfiguration();
		return (TopGML.getBestForQualifiers(pGML, fOrientation, fFormFactor, fZoomFactor));
		}

	
// Property builders
	
	private void buildOut(LinearLayout pParentView, CascadingGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		// Dispatches on the element kind, with conditionals tested first. An element of any other
		// kind adds nothing.
		if     (pGML.isConditional()) {buildOut(pParentView, (ConditionalGML)pGML, pBindings, pVC);}
		else if(pGML.isDiv())         {buildOut(pParentView, (DivGML)        pGML, pBindings, pVC);}
		else if(pGML.isPlist())       {buildOut(pParentView, (PlistGML)      pGML, pBindings, pVC);}
		else if(pGML.isAlist())       {buildOut(pParentView, (AlistGML)      pGML, pBindings, pVC);}
		else if(pGML.isLine())        {buildOut(pParentView, (LineGML)       pGML, pBindings, pVC);}
		}
	
	/**
	 * Builds the children into the conditional's own layout, then detaches them and gives them to
	 * a ConditionalBinding. The layout therefore stays empty until the first bind evaluates the
	 * condition and adds them back.
	 */
	private void buildOut(LinearLayout pParentView, ConditionalGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		GMLLayout 		wConditionalGML = new GMLLayout(fContext, pGML);
		
		prepGML(wConditionalGML, pParentView, pGML, pVC, com.eldato.android.ViewIdFactory.generateViewId(), newLayoutParamsConcise(pGML));
		
		ConditionalBinding wCB = new ConditionalBinding(wConditionalGML.getId(), pGML);
		
		// Added before the children are built, so this binding comes ahead of the children's
		// bindings in the array.
		pBindings.add(wCB);
		for(CascadingGML wGML : pGML.getFilteredElements(fOrientation, fFormFactor, fIsMaintainable, fZoomFactor))
			{buildOut(wConditionalGML, wGML, pBindings, pVC);}

		ArrayList<View> wChildren = new ArrayList<View> ();
		
		for(int wC=0;wC<wConditionalGML.getChildCount();wC++)
			{
			View wV = wConditionalGML.getChildAt(wC);
			
			wChildren.add(wV);
			}
		
		// The detached children keep their ids, so their bindings can find them again by id once
		// they are added back.
		wConditionalGML.removeAllViews();
		
		View[] wCs = new View[wChildren.size()];
		
		wChildren.toArray(wCs);
		
		wCB.setChildren(wCs);
		}
	
	/**
	 * A div is a plain container whose filtered children are built inside it, in order.
	 */
	private void buildOut(LinearLayout pParentView, DivGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		GMLLayout wAnswer = new GMLLayout(fContext, pGML);
		
		prepGML(wAnswer, pParentView, pGML, pVC, com.eldato.android.ViewIdFactory.generateViewId(), newLayoutParamsConcise(pGML));
		
		for(CascadingGML wGML : pGML.getFilteredElements(fOrientation, fFormFactor, fIsMaintainable, fZoomFactor))
			{buildOut(wAnswer, wGML, pBindings, pVC);}
		}
	
	/**
	 * Lays out one plist's entries as label/value pairs inside a new container. Each entry is a
	 * filler, a constant, an asset image, a bar or gauge chart, a property with a spec, or is
	 * passed to buildOutOther. Property and chart entries add bindings, and left-side labels of a
	 * vertical plist are sized to one common width.
	 */
	private void buildOut(LinearLayout pParentView, PlistGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		GMLLayout wTargetParent = new GMLLayout(fContext, pGML);
		prepGML(wTargetParent, pParentView, pGML, pVC, com.eldato.android.ViewIdFactory.generateViewId(), newLayoutParamsConcise(pGML));
		
		int 			 wLoadCount        = 0;
		// Width measured for this plist in an earlier build, or null if none has been stored yet.
		Integer			 wTargetLabelWidth = fLabelWidthsByDiv.get(pGML.getID());
		ArrayList<View>  wLabelsToSize     = null;
		int				 wMaxLabelSize     = -1;
		
		
		
		//Detect Vertical Plists for better rendering
		if( pGML.orientation.intValue() == LinearLayout.VERTICAL)
			{
			if(pGML.isLabelPlacementLeft() && (wTargetLabelWidth == null) && (pGML.propertyNames.length > 1))	// For vertical plists, the labels (if present), need to be the same width for multiple properties. wLabelsToSize is used to cache them while the sizing is being figured out.
				{wLabelsToSize = new ArrayList<View> ();}
			}
		
		// Checked once before the main loop. Any entry that resolves to a property spec makes
		// constants get the same label gap that real labels get.
		boolean wHasOtherProperitesWithLabel = false;
		if(pGML.isLabelPlacementLeft())
			{
			for(String wPN : pGML.propertyNames)
				{
				GMLPropertySpec wPS = fViewSource.getPropertySpecs().get(wPN);				// Labels have different right margins whether there are other fields with labels or not. This variable tracks that.
				
				if(wPS != null)
					{
					wHasOtherProperitesWithLabel = true;
					break;
					}
				}
			}
		
		// Set after a property in a horizontal plist. The next label or value then gets a left gap
		// two spaces wide and clears the flag. Fillers, constants, assets and unresolved entries
		// clear it without using it.
		boolean wMarginToConsume = false;
		
		for(String wPN : pGML.propertyNames)
			{
			// "*filler" adds a spacer, counts as loaded and gets no binding.
			if(wPN.equals("*filler"))
				{
				wLoadCount++;
				
				addNewFillerView(wTargetParent, pGML);
				wMarginToConsume = false;
				
				// No bindings here. The filler is just a spacer
				}
			else if(wPN.startsWith("@const/"))
				{
				// Constant entry: the text comes from the top GML's constants for the current
				// orientation. A missing constant shows a toast and leaves the text null.
				wLoadCount++;
				
				LabelValuePair wLabelValue = new LabelValuePair(fContext);
				
				addDebugColor(wLabelValue, pGML);
				
				// In a vertical plist each pair fills the width. In a horizontal one it wraps its
				// content.
				if(wTargetParent.getOrientation() == LinearLayout.VERTICAL)
					{wTargetParent.addView(wLabelValue, newLayoutParamsFillW());}
				else
					{wTargetParent.addView(wLabelValue, newLayoutParamsConcise());}
				
				TextView wTV = new TextView(fContext);
	
				String wText = pGML.getTopGML().getConstant(fOrientation, wPN);

				if(wText == null)
					{AndroidHelper.displayToast("Constant not found: " + wPN);}
				
				wTV.setText(wText);
				
				LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
				
				styleTextView(wTV, null, pGML.dataColor, pGML.dataSize, pGML.dataStyle, pGML, false);

				wLabelValue.assignAsConstant(fContext);
				
				wLabelValue.addView(wTV, wLP);
				
				// The constant's label joins the common label width like the labels of real
				// properties.
				if(wLabelsToSize != null)
					{wLabelsToSize.add(wLabelValue.getLabelView());}
				else if(wTargetLabelWidth != null)
					{wLabelValue.getLabelView().getLayoutParams().width = wTargetLabelWidth;}
				
				// The gap after the constant's label is one space wide at the data size, or at the
				// text size when no data size is set.
				if(wHasOtherProperitesWithLabel)
					{
					{((LinearLayout.LayoutParams)wLabelValue.getLabelView().getLayoutParams()).rightMargin = getMinorPlistMargin(selectValueFrom(pGML.dataSize, pGML.textSize));}
					}
				
				wMarginToConsume = false;

				// No bindings here. Static text doesn't get changed by model events.			
				}
            // Attribute has the name of an ASSET URL
            else if(TopGML.isAssetURL(wPN))
                {
                // Asset-URL entry: shows a fixed image through an ImageViewController with a
                // placeholder label and sets its value once. It adds no binding because it does
                // not depend on the model.
                wLoadCount++;

                LabelValuePair wLabelValue = new LabelValuePair(fContext);

                addDebugColor(wLabelValue, pGML);

                if(wTargetParent.getOrientation() == LinearLayout.VERTICAL)
                    {wTargetParent.addView(wLabelValue, newLayoutParamsFillW());}
                else
                    {wTargetParent.addView(wLabelValue, newLayoutParamsConcise());}

                CvImageView wIV = new CvImageView(getContext());
                wIV.setIsMarkedAsRes(true);

                ImageViewController wIVC = new ImageViewController(pVC.dialogModel, null, false, null, pVC.imageLoader, fViewSource, null, wIV);
                wLabelValue.assignPlaceholderLabel(fContext);        // Placeholder in place of the label

                LinearLayout.LayoutParams wLP = newLayoutParamsConcise();

                wLabelValue.addView(wIV, wLP);
                wMarginToConsume = false;

                wIVC.setImageSize(pGML.getImageSize());
                wIVC.setImagePreviewOnClick(pGML.imagePreviewOnTap);
                
                if (pGML.imageBorderColor != null)
                	{wIVC.setImageBorderColor(DataAnnotation.toColorNumber(pGML.imageBorderColor.getValue()));}
                
                if (pGML.imageBorderThickness != null)
                	{wIVC.setImageBorderThickness(pGML.imageBorderThickness.asPixels());}
                
                if (pGML.imageMask != null)
                	{wIVC.setImageMask(pGML.imageMask.getValue());}
                
                wIVC.setValue(TopGML.resolveAssetURL(wPN));
                }
			else if(pGML.barProps.contains(wPN))			// bar charts
				{
				// Chart entries without a property spec add nothing, and chart entries do not
				// increase wLoadCount.
				GMLPropertySpec wPS = fViewSource.getPropertySpecs().get(wPN);
				
				if(wPS != null)
					{
					ComponentChartBar   wBarChart       = new ComponentChartBar(getContext());
					
					wBarChart.initWith(pVC.dialogModel, wPS.propertyDef, pVC.imageLoader);			
					
					// The id comes from fCommonID, so a chart for the same property gets
					// consistent ids across rebuilds.
					wBarChart.setId(fCommonID.next(wPN));
					wBarChart.setAnimate(pGML.barAnimate);

					if(pGML.barBackColor != null) 		{wBarChart.setBackColor(DataAnnotation.toColorNumber(pGML.barBackColor.getValue()));}
					if(pGML.barBorderColor != null)		{wBarChart.setBorderColor(DataAnnotation.toColorNumber(pGML.barBorderColor.getValue()));}
					if(pGML.barBorderThickness != null)	{wBarChart.setBorderThickness(pGML.barBorderThickness.asPixels());}
														 wBarChart.setDrawBack(pGML.barDrawBack);
					if(pGML.barForeColor != null) 		{wBarChart.setForeColor(DataAnnotation.toColorNumber(pGML.barForeColor.getValue()));}
					if(pGML.barOrientation != null)		{wBarChart.setOrientation(pGML.barOrientation.getValue());}
					if(pGML.barMinValue != null)		{wBarChart.setMinValue(pGML.barMinValue);}
					if(pGML.barMaxValue != null)		{wBarChart.setMaxValue(pGML.barMaxValue);}
														 wBarChart.setReverse(pGML.barReverse);
					if(pGML.barValueCenterX != null)	{wBarChart.setValueCenterX(pGML.barValueCenterX);}
					if(pGML.barValueCenterY != null)	{wBarChart.setValueCenterY(pGML.barValueCenterY);}
					if(pGML.barValueColor != null)		{wBarChart.setValueColor(DataAnnotation.toColorNumber(pGML.barValueColor.getValue()));}
					if(pGML.barValueFormat != null)		{wBarChart.setValueFormat(pGML.barValueFormat.getValue());}
					if(pGML.barValuePlacement != null){wBarChart.setValuePlacement(pGML.barValuePlacement.getValue());}
					if(pGML.barValueTextSize != null)	{wBarChart.setValueTextSizePxls(pGML.barValueTextSize.asPixels());}
					if(pGML.barValueWidth != null)		{wBarChart.setValueWidth(pGML.barValueWidth.asPixels());}
					
					// The bar chart's pair is sized from barWidth and barHeight.
					LabelValuePair wLabelValuePair = new LabelValuePairChart(fContext, wPS.propertyDef, pGML.barWidth, pGML.barHeight);
					
					addDebugColor(wLabelValuePair, pGML);
					
					if(wTargetParent.getOrientation() == LinearLayout.VERTICAL)
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsFillW());}
					else
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsConcise());}
					
					// A left-side label is styled, measured for the common width and given gaps
					// the same way as for normal properties.
					if(pGML.isLabelPlacementLeft())
						{
						TextView wLabelTV = new TextView(fContext);

						styleTextView(wLabelTV, null, pGML.labelColor, pGML.labelSize, pGML.labelStyle, pGML, false);
						
						wLabelTV.setText(buildLabel(wPS, pGML));
						
						LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
						
						if(wMarginToConsume)
							{wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.labelSize, pGML.textSize));wMarginToConsume = false;}
						
						{wLP.rightMargin  = getMinorPlistMargin(selectValueFrom(pGML.dataSize , pGML.textSize));}
						
						if(wLabelsToSize != null)
							{
							wLabelsToSize.add(wLabelTV);
							
							// Measuring with UNSPECIFIED gives the label's full text width, which
							// feeds the running maximum.
							wLabelTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							wMaxLabelSize = Math.max(wMaxLabelSize, wLabelTV.getMeasuredWidth());
							}
						else if(wTargetLabelWidth != null)
							{wLP.width = wTargetLabelWidth;}
						
						wLabelValuePair.addView(wLabelTV, wLP);
						}
					else
						{wLabelValuePair.assignPlaceholderLabel(fContext);}
					
					wBarChart.setId(fCommonID.next(wPN));
					
					LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
					
					if(wMarginToConsume)
						{
						wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.dataSize, pGML.textSize));wMarginToConsume = false;
						}
					
					wLabelValuePair.addView(wBarChart, wLP);

					// Chart bindings carry no link mask.
					pBindings.add(new PropertyBinding(wBarChart.getFieldController(), wBarChart.getId(), (Integer)null));
					}
				}
			else if(pGML.gaugeProps.contains(wPN))			// gauge charts
				{
				// Same steps as the bar chart, using the gauge settings and gaugeWidth and
				// gaugeHeight.
				GMLPropertySpec wPS = fViewSource.getPropertySpecs().get(wPN);
				
				if(wPS != null)
					{
					ComponentChartGauge wGaugeChart       = new ComponentChartGauge(getContext());
					
					wGaugeChart.initWith(pVC.dialogModel, wPS.propertyDef, pVC.imageLoader);			
					
					wGaugeChart.setId(fCommonID.next(wPN));
					wGaugeChart.setAnimate(pGML.gaugeAnimate);
					
					if(pGML.gaugeImageMode != null)					{wGaugeChart.setGaugeImageMode(pGML.gaugeImageMode.getValue());}
					// The gauge image URL is resolved from its asset form before it is handed
					// over.
					if(pGML.gaugeImageURL != null)					{wGaugeChart.setGaugeImageURL(TopGML.resolveAssetURL(pGML.gaugeImageURL.getValue()));}
					if(pGML.gaugeMinDegrees != null)				{wGaugeChart.setMinDegrees(pGML.gaugeMinDegrees);}
					if(pGML.gaugeMaxDegrees != null)				{wGaugeChart.setMaxDegrees(pGML.gaugeMaxDegrees);}
					if(pGML.gaugeMinValue != null)					{wGaugeChart.setMinValue(pGML.gaugeMinValue);}
					if(pGML.gaugeMaxValue != null)					{wGaugeChart.setMaxValue(pGML.gaugeMaxValue);}
					if(pGML.gaugePointerColor != null)				{wGaugeChart.setPointerColor(DataAnnotation.toColorNumber(pGML.gaugePointerColor.getValue()));}
					if(pGML.gaugePointerHorizontalLength != null)	{wGaugeChart.setPointerHorizontalLength(pGML.gaugePointerHorizontalLength.floatValue());}
					if(pGML.gaugePointerPivotX != null)				{wGaugeChart.setPointerPivotX(pGML.gaugePointerPivotX.floatValue());}
					if(pGML.gaugePointerPivotY != null)				{wGaugeChart.setPointerPivotY(pGML.gaugePointerPivotY.floatValue());}
					if(pGML.gaugePointerStyle != null)				{wGaugeChart.setPointerStyle(pGML.gaugePointerStyle.getValue());}
					if(pGML.gaugePointerThickness != null)			{wGaugeChart.setPointerThickness(pGML.gaugePointerThickness.asPixels());}
					if(pGML.gaugePointerVerticalLength != null)		{wGaugeChart.setPointerVerticalLength(pGML.gaugePointerVerticalLength.floatValue());}
																	 wGaugeChart.setReverse(pGML.gaugeReverse);
					if(pGML.gaugeValueCenterX != null)				{wGaugeChart.setValueCenterX(pGML.gaugeValueCenterX);}
					if(pGML.gaugeValueCenterY != null)				{wGaugeChart.setValueCenterY(pGML.gaugeValueCenterY);}
					if(pGML.gaugeValueColor != null)				{wGaugeChart.setValueColor(DataAnnotation.toColorNumber(pGML.gaugeValueColor.getValue()));}
					if(pGML.gaugeValueFormat != null)				{wGaugeChart.setValueFormat(pGML.gaugeValueFormat.getValue());}
					if(pGML.gaugeValuePlacement != null)			{wGaugeChart.setValuePlacement(pGML.gaugeValuePlacement.getValue());}
					if(pGML.gaugeValueTextSize != null)				{wGaugeChart.setValueTextSizePxls(pGML.gaugeValueTextSize.asPixels());}
					if(pGML.gaugeValueWidth != null)				{wGaugeChart.setValueWidth(pGML.gaugeValueWidth.asPixels());}
					
					LabelValuePair wLabelValuePair = new LabelValuePairChart(fContext, wPS.propertyDef, pGML.gaugeWidth, pGML.gaugeHeight);
					
					addDebugColor(wLabelValuePair, pGML);
					
					if(wTargetParent.getOrientation() == LinearLayout.VERTICAL)
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsFillW());}
					else
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsConcise());}
					
					if(pGML.isLabelPlacementLeft())
						{
						TextView wLabelTV = new TextView(fContext);

						styleTextView(wLabelTV, null, pGML.labelColor, pGML.labelSize, pGML.labelStyle, pGML, false);
						
						wLabelTV.setText(buildLabel(wPS, pGML));
						
						LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
						
						if(wMarginToConsume)
							{wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.labelSize, pGML.textSize));wMarginToConsume = false;}
						
						{wLP.rightMargin  = getMinorPlistMargin(selectValueFrom(pGML.dataSize , pGML.textSize));}
						
						if(wLabelsToSize != null)
							{
							wLabelsToSize.add(wLabelTV);
							
							wLabelTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							wMaxLabelSize = Math.max(wMaxLabelSize, wLabelTV.getMeasuredWidth());
							}
						else if(wTargetLabelWidth != null)
							{wLP.width = wTargetLabelWidth;}
						
						wLabelValuePair.addView(wLabelTV, wLP);
						}
					else
						{wLabelValuePair.assignPlaceholderLabel(fContext);}
					
					wGaugeChart.setId(fCommonID.next(wPN));
					LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
					
					if(wMarginToConsume)
						{
						wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.dataSize, pGML.textSize));wMarginToConsume = false;
						}
								
					wLabelValuePair.addView(wGaugeChart, wLP);
					
					pBindings.add(new PropertyBinding(wGaugeChart.getFieldController(), wGaugeChart.getId(), (Integer)null));
					}
				}
			else		// Normal properties
				{
				// Properties with a spec build a field controller. Names with no spec go to
				// buildOutOther.
				GMLPropertySpec wPS = fViewSource.getPropertySpecs().get(wPN);
				
				if(wPS != null)
					{
					wLoadCount++;
					
					// The field is editable only when the builder is in edit mode and the property
					// definition allows maintenance.
					AbstractFieldController wController = ComponentFactory.newFieldController(fContext, pVC.dialogModel, wPS.propertyDef, wPS.dataDef, (getIsMaintainable() && wPS.propertyDef.getMaintainable()), pVC.imageLoader, fViewSource);

					prepNewFieldController(wController);

					// The pair receives the value width and both edit widths, for sizing its value
					// column.
					LabelValuePair wLabelValuePair = new LabelValuePair(fContext, wPS.propertyDef, pGML.getValueWidth(), pGML.editTextWidth, pGML.editValueWidth);
					
					addDebugColor(wLabelValuePair, pGML);
					
					if(wTargetParent.getOrientation() == LinearLayout.VERTICAL)
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsFillW());}
					else
						{wTargetParent.addView(wLabelValuePair, newLayoutParamsConcise());}

					// Either set the label and assign the left most padding or put in the placeholder 
					if(pGML.isLabelPlacementLeft())
						{
						TextView wLabelTV = new TextView(fContext);

						styleTextView(wLabelTV, null, pGML.labelColor, pGML.labelSize, pGML.labelStyle, pGML, false);
						
						wLabelTV.setText(buildLabel(wPS, pGML));
						
						LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
						
						if(wMarginToConsume)
							{wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.labelSize, pGML.textSize));wMarginToConsume = false;}
						
						{wLP.rightMargin  = getMinorPlistMargin(selectValueFrom(pGML.dataSize , pGML.textSize));}
						
						if(wLabelsToSize != null)
							{
							wLabelsToSize.add(wLabelTV);
							
							wLabelTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							wMaxLabelSize = Math.max(wMaxLabelSize, wLabelTV.getMeasuredWidth());
							}
						else if(wTargetLabelWidth != null)
							{wLP.width = wTargetLabelWidth;}
						
						wLabelValuePair.addView(wLabelTV, wLP);
						}
					else
						{wLabelValuePair.assignPlaceholderLabel(fContext);}
					
					// Only single-view controllers are placed. Any other controller is reported
					// with a printed stack trace, and its entry produces no view or binding.
					if(wController instanceof SingleViewController)
						{
						View wDataV = ((SingleViewController)wController).getView();
						// The data view takes the property's common id, which its PropertyBinding
						// and any FocusBinding use to find it again.
						wDataV.setId(fCommonID.next(wPN));
						
						if(wDataV instanceof TextView)
							{styleTextView((TextView)wDataV, wPS.propertyDef, pGML.dataColor, pGML.dataSize, pGML.dataStyle, pGML, (getIsMaintainable() && wPS.propertyDef.getMaintainable()));}
						else if(wDataV instanceof MultiSelectionSpinner)
							{
							// A multi-selection spinner follows min-style width definitions by
							// turning off sizing by its values.
							boolean wUseMinSizing = false;
							
							if(getIsMaintainable() && wPS.propertyDef.getMaintainable() && (pGML.editValueWidth != null))
								{wUseMinSizing = pGML.editValueWidth.isMinDefinition();}
							else
								{
								// Read-only fields, or fields without editValueWidth, use the
								// plist's value width instead.
								if(pGML.getValueWidth().isMinDefinition())
									{wUseMinSizing = true;}
								}
							
							if(wUseMinSizing)
								{((MultiSelectionSpinner)wDataV).setSizeByValues(false);}
							}
						
						// Only an EditText whose property name matches the focus name gets a focus
						// binding.
						if((fFocusPropertyName != null) && fFocusPropertyName.equals(wPN) && (wDataV instanceof EditText))
							{pBindings.add(new FocusBinding(getViewSource(), wDataV.getId()));}
						
						LinearLayout.LayoutParams wLP = newLayoutParamsConcise();
						
						if(wMarginToConsume)
							{wLP.leftMargin   = getMajorPlistMargin(selectValueFrom(pGML.dataSize, pGML.textSize));wMarginToConsume = false;
							}
						
						wLabelValuePair.addView(wDataV, wLP);

						// Image settings for controllers that show images. Annotation is enabled
						// only when the field is editable.
						if(wController instanceof ImageProvider)
							{
							ImageProvider wIP = (ImageProvider)wController;
							
							wIP.setImageSize(pGML.getImageSize());
							wIP.setImagePreviewOnClick(pGML.imagePreviewOnTap);
							
							if(getIsMaintainable() && wPS.propertyDef.getMaintainable())
								{wIP.setImageAnnotate(pGML.imageAnnotate);}
							
							if(wDataV instanceof CvImageView)
								{
								CvImageView wCIV = (CvImageView)wDataV;
								// All image views from this builder share one placeholder cache.
								wCIV.setPlaceholderCache(fPlaceholderCache);
								}
							
			                if (pGML.imageBorderColor != null)
			                	{wIP.setImageBorderColor(DataAnnotation.toColorNumber(pGML.imageBorderColor.getValue()));}
			                
			                if (pGML.imageBorderThickness != null)
			                	{wIP.setImageBorderThickness(pGML.imageBorderThickness.asPixels());}
			                
			                if (pGML.imageMask != null)
			                	{wIP.setImageMask(pGML.imageMask.getValue());}
							}

						if(! TopGML.isAssetURL(wPN))
							{pBindings.add(new PropertyBinding(wController, wDataV.getId(), getLinks(pGML, wPS)));}
						}
					else
						{new RuntimeException("Controller from factory not supported: " + wController.getClass().getName()).printStackTrace();}
					
					// Only horizontal plists carry a gap over to the next entry.
					if(pGML.orientation.intValue() == LinearLayout.HORIZONTAL)
						{wMarginToConsume = true;}
					}
				else
					{
					// The subclass hook's count is added to the load, and the gap is dropped.
					wLoadCount  += buildOutOther(wTargetParent, pGML, wPN, false);
					wMarginToConsume = false;					
					}
				}
			}
		
		// Sets every collected label to the widest one measured and caches that width under the
		// plist id. Example: labels of 80, 120 and 95 px all become 120, and later builds of this
		// plist set 120 directly.
		if((wLoadCount > 0) && (wLabelsToSize != null))
			{
			for(View wLabel : wLabelsToSize)
				{wLabel.getLayoutParams().width = wMaxLabelSize;}
			
			fLabelWidthsByDiv.put(pGML.getID(), wMaxLabelSize);
			}
		}
	
	/**
	 * Adds one button for each action id found in the view source's actions. Unknown ids are
	 * skipped, and when none are found the alist layout is removed again.
	 */
	private void buildOut(LinearLayout pParentView, AlistGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		GMLLayout wTargetParent = new GMLLayout(fContext, pGML);
		prepGML(wTargetParent, pParentView, pGML, pVC, com.eldato.android.ViewIdFactory.generateViewId(), newLayoutParamsConcise(pGML));
		
		int wLoadCount = 0;
		
		for(String wActionID : pGML.actionIDs)
			{
			MenuAction wTarget = MenuAction.Util.find(wActionID, fViewSource.getActions());
			
			if(wTarget != null)
				{
				wLoadCount++;
				
				Button wB = new Button(fContext);
				
				// The build's context is placed on each button as its tag.
				wB.setTag(pVC);
				wB.setText(wTarget.getLabel());

				wB.setFocusable(false);
				
				prepNewClickable(wB, wActionID, fOrientation, pGML.getTopGML());
				
				LinearLayout.LayoutParams wLL_LP;
				
				// In a horizontal alist, zero width with weight 1 splits the row equally, so three
				// buttons get a third each. In a vertical one each button fills the width. The
				// height is always BUTTON_HEIGHT, 35 dp.
				if(wTargetParent.getOrientation() == LinearLayout.HORIZONTAL)
					{
					wLL_LP = new LinearLayout.LayoutParams(0, BUTTON_HEIGHT);
					wLL_LP.weight = 1;
					}
				else
					{wLL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BUTTON_HEIGHT);}
				
				wTargetParent.addView(wB, wLL_LP);
				}
			}
		
		if(wLoadCount == 0)
			{pParentView.removeView(wTargetParent);}
		}
	
	/**
	 * A line is a colored view whose thickness runs against the parent's direction. In a vertical
	 * parent it is thickness tall, in a horizontal one thickness wide, and its other dimension is
	 * 0.
	 */
	private void buildOut(LinearLayout pParentView, LineGML pGML, ArrayList<GMLBinding> pBindings, ViewContext pVC)
		{
		LinearLayout wParentView = pParentView;
		
		GMLLine            wLine = new GMLLine(fContext);
		LinearLayout.LayoutParams wLP;
		
		wLine.setId(com.eldato.android.ViewIdFactory.generateViewId());
		wLine.setThickness(pGML.lineThickness);
		
		if(pParentView.getOrientation() == LinearLayout.VERTICAL)
			{wLP = new LinearLayout.LayoutParams(0, pGML.lineThickness.asPixels());}
		else
			{wLP = new LinearLayout.LayoutParams(pGML.lineThickness.asPixels(), 0);}
				
		// Without a color the value is 0, which draws a transparent line.
		wLine.setBackgroundColor  (toColorNumber(pGML.lineColor));
		
		wParentView.addView(wLine, wLP);
		
		assignMargin (wLine, pGML);
		assignPadding(wLine, pGML);
		}
	

	/**
	 * Read-only fields get the shared preference link mask. Editable fields get null, so no links
	 * are added to them.
	 */
	private Integer getLinks(CascadingGML pGML, GMLPropertySpec pPropertySpec)
		{
		Integer wAnswer = null;
		
		if(! getIsMaintainable() || ! pPropertySpec.propertyDef.getMaintainable())
			{wAnswer = fLinkAllFields;}
		
		return(wAnswer);
		}
	
	/**
	 * Appends the separator, or ":" by default, to a non-empty label. An empty label stays empty.
	 * Example: "Name" becomes "Name:".
	 */
	private String buildLabel(GMLPropertySpec pPS, CascadingGML pGML)
		{
		String wAnswer = "";
		
		if(! pPS.label.isEmpty())
			{
			wAnswer = pPS.label;
			
			if(pGML.labelValueSeparator != null)
				{wAnswer += pGML.labelValueSeparator.getValue();}
			else
				{wAnswer += ":";}
			}
		
		return(wAnswer);
		}
	
	/**
	 * Width of two spaces at the given text size, cached by dp size. A cached 0 counts as missing
	 * and is measured again. A null size is keyed as 0 and measured at the default size.
	 */
	private int getMajorPlistMargin(SizeProperty pSizeProperty)
		{
		int wSize = 0;
		
		if(pSizeProperty != null)
			{wSize = pSizeProperty.asDP();}
		
		int wAnswer = fMajorPlistMarginCache.get(wSize);
		
		if(wAnswer == 0)
			{
			wAnswer = measurePlistMargin("  ", wSize);
			
			fMajorPlistMarginCache.put(wSize, wAnswer);
			}
		
		return(wAnswer);
		}
	

	/**
	 * Width of one space at the given text size, cached by dp size in the same way as the
	 * two-space margin.
	 */
	private int getMinorPlistMargin(SizeProperty pSizeProperty)
		{
		int wSize = 0;
		
		if(pSizeProperty != null)
			{wSize = pSizeProperty.asDP();}
		
		int wAnswer = fMinorPlistMarginCache.get(wSize);
		
		if(wAnswer == 0)
			{
			wAnswer = measurePlistMargin(" ", wSize);
			
			fMinorPlistMarginCache.put(wSize, wAnswer);
			}
		
		return(wAnswer);
		}
	
	private int measurePlistMargin(String pContentString, int pSize)
		{
		//This creates a TextView and measures it so that labels can use spaces for padding.
		TextView wTV = new TextView(getContext());
		
		if(pSize == 0)
			{pSize = DEFAULT_TEXT_SIZE;}
		
		// Uses the same sp-or-pixel rule as styleTextView, so the gap matches the text it sits
		// next to.
		if(GlobalGML.getHonorUserPreferenceTextSize())
			{wTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, pSize);}
		else
			{wTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixels(pSize));}
			
		wTV.setText(pContentString);
		wTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		return(wTV.getMeasuredWidth());
		}
	
	
	/**
	 * Shows or hides a conditional layout's children by comparing a property value with another
	 * property's value or with a constant. It holds the detached children itself, because the
	 * layout is emptied at build time.
	 */
	public static class ConditionalBinding implements GMLBinding
		{
		private final int viewID;
		private final ConditionalGML gml;
		
		private View[] children;
		
		public ConditionalBinding(int pViewID, ConditionalGML pGML)
			{
			viewID = pViewID;
			gml = pGML;
			}
		
		public void setChildren(View[] pViews)
			{children = pViews;}
		
		@Override
		public void bind(ViewGroup pRootView, QueryModel pModel, QueryRecord pQueryRec)
			{
			ViewGroup wView = (ViewGroup)pRootView.findViewById(viewID);
			
			// The property has to be in the query record definition. When it is missing, the
			// children are hidden and a toast names it.
			WSPropertyDef wPD = pModel.getQueryRecordDef().getPropertyDef(gml.conditionalProperty.getValue());
			
			boolean wInclude;
			
			if(wPD == null)
				{
				wInclude = false;
				AndroidHelper.displayToast("Property used in conditional not found: " + gml.conditionalProperty.getValue());
				}
			else
				{
				Object wValue1 = pQueryRec.getValueByName(gml.conditionalProperty.getValue());
				Object wValue2 = null;
		
				// An operand property missing from the record leaves the second value null. In
				// strict mode a toast also names it, showing an empty name as a pair of quotes.
				if(gml.conditionalOperandProperty != null)
					{
					String wPropertyName = gml.conditionalOperandProperty.getValue();
					
					if(pQueryRec.getQueryRecordDef().getPropertyDef(wPropertyName) == null)
						{
						if(gml.strictMode)
							{
							if((wPropertyName == null) || wPropertyName.isEmpty())
								{wPropertyName = "\"\"";}
							AndroidHelper.displayToast("Conditional operandProperty not found: " + wPropertyName + "\n Did you mean to use operandConstant?");
							}
						}
					else
						{wValue2 = pQueryRec.getValueByName(wPropertyName);}
					}
				else
					{wValue2 = extractConstant(wValue1, wPD);}
				
				wInclude = evaluate(wValue1, wValue2);
				}
			
			// The condition is evaluated even when the layout is not under this root, but nothing
			// changes in that case.
			if(wView != null)
				{adjustView(pRootView, wView, wInclude);}
			}
		
		@Override
		public void bind(ViewGroup pRootView, EditorModel pModel)
			{
			ViewGroup wView = (ViewGroup)pRootView.findViewById(viewID);
			
			if(wView != null)
				{
				// Here the condition is evaluated only when the layout is found under this root.
				WSPropertyDef wPD = pModel.getEditorRecord().getRecordDef().getPropertyDef(gml.conditionalProperty.getValue());
				
				boolean wInclude;
				
				if(wPD == null)
					{
					wInclude = false;
					AndroidHelper.displayToast("Property used in conditional not found: " + gml.conditionalProperty.getValue());
					}
				else
					{
					// Both values are read through getModelValue, so edits not yet saved take part
					// in the condition.
					Object wValue1 = getModelValue(pModel, gml.conditionalProperty.getValue());
					Object wValue2;
		
					if(gml.conditionalOperandProperty != null)
						{wValue2 = getModelValue(pModel, gml.conditionalOperandProperty.getValue());}
					else
						{wValue2 = extractConstant(wValue1, wPD);}
					
					wInclude = evaluate(wValue1, wValue2);			
					}
			
				adjustView(pRootView, wView, wInclude);
				}
			}
		
		@Override
		public Integer viewIdForRelease()
			{return(null);}		

		
		/**
		 * Maps the operator text to PropertyComparitor calls. The greater-or-equal and
		 * less-or-equal operators combine the strict test with equality. An operator that matches
		 * none of the constants gives false, which hides the children.
		 */
		private boolean evaluate(Object pValue1, Object pValue2)
			{
			boolean wAnswer = false;
			
			if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_EQUAL))
				{wAnswer = PropertyComparitor.isEqual(pValue1, pValue2);}
			else if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_NOT_EQUAL))
				{wAnswer = PropertyComparitor.isNotEqual(pValue1, pValue2);}
			else if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_GREATER_THAN))
				{wAnswer = PropertyComparitor.isGreaterThan(pValue1, pValue2);}
			else if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL))
				{
				if(PropertyComparitor.isGreaterThan(pValue1, pValue2) || PropertyComparitor.isEqual(pValue1, pValue2))
					{wAnswer = true;}
				else
					{wAnswer = false;}
				}
			else if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_LESS_THAN))
				{wAnswer = PropertyComparitor.isLessThan(pValue1, pValue2);}
			else if(gml.conditionalOperator.getValue().equals(ConditionalGML.CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL))
				{
				if(PropertyComparitor.isLessThan(pValue1, pValue2) || PropertyComparitor.isEqual(pValue1, pValue2))
					{wAnswer = true;}
				else
					{wAnswer = false;}
				}
	
			return(wAnswer);
			}
	
		/**
		 * Converts the operand constant with the property's UI converter. An empty result compared
		 * against a null value becomes null, so an equality test against an empty constant matches
		 * an unset value.
		 */
		private Object extractConstant(Object pValue, WSPropertyDef pPD)
			{
			Object wAnswer = PropertyConverter.convertFromUi(gml.conditionalOperandConstant.getValue(), pPD);
			
			if((pValue == null) && (wAnswer instanceof String) && (((String)wAnswer).length() == 0))
				{wAnswer = null;}
			
			return(wAnswer);
			}
		
		/**
		 * On true, adds back only children that have no parent, so repeated true binds add nothing
		 * twice. On false, removes every child from the layout.
		 */
		private void adjustView(ViewGroup pTopView, ViewGroup pConditional, boolean pCondition)
			{
			if(pCondition)
				{
				for(View wV : children)
					{
					if(wV.getParent() == null)
						{pConditional.addView(wV);}
					}
				}
			else
				{pConditional.removeAllViews();}
			}

		/**
		 * A pending, unsaved write takes precedence over the stored record value.
		 */
		private Object getModelValue(EditorModel pEditorModel, String pName)
			{
			Object wModelValue;
			
			if(pEditorModel.hasPendingValue(pName))
				{wModelValue = pEditorModel.getPendingWrites().getValue(pName);}
			else
				{wModelValue = pEditorModel.getEditorRecord().getValue(pName);}
			
			return(wModelValue);
			}
		}
	
	/**
	 * Binds one field controller to the model, after checking that its view is reached from a top
	 * GMLLayout, then adds links to read-only text.
	 */
	public static class PropertyBinding implements GMLBinding
		{
		private final AbstractFieldController controller;
		private final Integer viewID;
		private final Integer links;
		
		public PropertyBinding(AbstractFieldController pController, int pViewID, Integer pLinks)
			{
			controller = pController;
			viewID     = pViewID;
			links      = pLinks;
			}
		
        @Override
        public void bind(ViewGroup pRootView, QueryModel pModel, QueryRecord pQueryRec)
        	{
        	if(isActiveViewID(pRootView))
	    		{
	    		// The controller binds its own view. The root is used only for the active check
	    		// above.
	    		controller.bind(pModel, pQueryRec);
	    		
	    		addLinks();
	    		}
	    	}
        
        @Override
        public void bind(ViewGroup pRootView, EditorModel pModel)
        	{
        	if(isActiveViewID(pRootView))
	    		{
	    		controller.bind(pModel);
	    		
	    		addLinks();
	    		}
	    	}
        
        public AbstractFieldController getController()
        	{return(controller);}
        
        @Override
		public Integer viewIdForRelease()
        	{return(viewID);}
        
        public boolean isActiveViewID(ViewGroup pRootView)			// The view id's are re-used, so part of the data bind operation is making sure the view found in this Layout's tree is the one that should be bound to
        	{
        	boolean wAnswer = false;
        	
        	View wV = pRootView.findViewById(viewID);
    		
    		if(wV != null)
    			{wAnswer = isActiveView(wV.getParent());}
    		
        	return(wAnswer);
        	}
        
        /**
         * Walks up the parents until a top GMLLayout is found. A view inside a conditional child
         * that is detached has no such ancestor, so it is skipped. Running out of parents gives
         * false.
         */
        public boolean isActiveView(ViewParent pView)
        	{
        	boolean wAnswer = false;
        	
        	if(pView != null)
	    		{
				if((pView instanceof GMLLayout) && ((GMLLayout)pView).isTop())
					{wAnswer = true;}
				else if(pView != null)
					{wAnswer = isActiveView(pView.getParent());}
	    		}
        	
        	return(wAnswer);
        	}
        
        /**
         * Runs after each bind so that links follow the newly bound text.
         */
        private void addLinks()			// links holds a Linkify mask
			{			
			if(links != null)
				{
				if(controller instanceof SingleViewController)
					{
					View wV = ((SingleViewController)controller).getView();
					
					if(wV instanceof TextView)
						{
						int wMask = links;
						
						// When phone numbers are requested, that bit is cleared and phones are
						// linked with a custom pattern under the tel: scheme: an optional 1-2
						// digit country code, a three-digit area code that may be in parentheses,
						// then three and four digits separated by a space, dot or dash, starting
						// at the beginning or after whitespace. Other link kinds use the remaining
						// mask.
						if((wMask & Linkify.PHONE_NUMBERS) != 0)
							{
							Pattern wRE = Pattern.compile("(?<=(?:^|\\s))(\\+?\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]\\d{3}[\\s.-]\\d{4}");
							
							wMask ^= Linkify.PHONE_NUMBERS;												// Phone numbers are linked with our own pattern
							
							Linkify.addLinks((TextView)wV, wMask);
							Linkify.addLinks((TextView)wV, wRE, "tel:");
							}
						else
							{Linkify.addLinks((TextView)wV, wMask);}
						}
					}				
				}			
			}
        }
	
	/**
	 * Moves focus to a chosen EditText during editor binds. Query binds do nothing.
	 */
	public static class FocusBinding implements GMLBinding
		{
		private final int viewID;
		private final GMLViewSource viewSource;
		
		public FocusBinding(GMLViewSource pViewSource, int pViewID)
			{
			viewSource = pViewSource;
			viewID = pViewID;
			}
		
        @Override
        public void bind(ViewGroup pRootView, QueryModel pModel, QueryRecord pQueryRec)
        	{}
        
        @Override
        public void bind(ViewGroup pRootView, EditorModel pModel)
        	{
        	EditText wEditText = (EditText)pRootView.findViewById(viewID);
    		
    		if(wEditText != null)
    			{
    			boolean wSetFocus  = true;
    			ViewParent wViewParent = wEditText.getParent();
    			
    			// Walks up while the ancestors are LinearLayouts, and any one that is not VISIBLE
    			// cancels the focus. The walk stops at the first ancestor that is not a
    			// LinearLayout.
    			while(wViewParent != null)
	    			{
					if((wViewParent instanceof LinearLayout) && (((LinearLayout)wViewParent).getVisibility() != View.VISIBLE))
						{
						wSetFocus = false;
						break;
						}
					else if(wViewParent instanceof LinearLayout)
						{wViewParent = ((LinearLayout)wViewParent).getParent();}
					else
						{wViewParent = null;}
	    			}
    			
    			if(wSetFocus)
    				{viewSource.setFocusView(wEditText);}
    			}
        	}

		@Override
		public Integer viewIdForRelease()
			{return(viewID);}
        }
	}
