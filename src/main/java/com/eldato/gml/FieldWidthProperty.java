/*
 * Describes a field width given as a discrete dp number ("24"), a percentage ("50%"), "*meta" or
 * "*min", or as an "@const/" key that is resolved through the top GML's constants each time the
 * width is read. Every read of size or type goes through getComplexSize, which refills one
 * per-instance ComplexSize and returns it, so the next read overwrites a returned ComplexSize.
 * asPixels turns the width into pixels. Meta widths are measured on shared off-screen TextView and
 * EditText instances and cached per integer text size in static caches, one keyed by sample text
 * and two keyed by character count.
 */
package com.eldato.gml;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataDictionary;

import java.util.HashMap;

public class FieldWidthProperty extends GMLProperty
{
	//-------------------------------------------------------------------------
    public enum Type
    {
		/**
		 * asPixels converts discrete from dp, returns 0 for percent, measures text for meta, and
		 * throws for min.
		 */
		discrete,
		percent,
		meta,
		min
   	};
	//-------------------------------------------------------------------------
	public static class ComplexSize
	{
		/**
		 * For meta and min the parsed size is always 0. For percent it is the number before the %
		 * sign.
		 */
		public Integer			size;
		public Type				type;
	}
	//-------------------------------------------------------------------------
	public static final FieldWidthProperty DEFAULT						= new FieldWidthProperty(0, Type.min);
	//-------------------------------------------------------------------------
	private static TextView fTextViewForMeasure;
	/**
	 * Created lazily as a pair by ensureTextFields and reused by every instance. Each measurement
	 * overwrites their text and text size.
	 */
	private static EditText fEditTextForMeasure;
	/**
	 * The character-count caches are split into numeric and non-numeric ones because the two
	 * measure different sample text (see getCacheByCount).
	 */
	private static CacheByCount fCacheByCount 							= new CacheByCount( );
	private static CacheByCount fCacheByCountN 							= new CacheByCount( );
	private static CacheBySample fCacheBySample							= new CacheBySample( );
	//-------------------------------------------------------------------------
	// Data
	//-------------------------------------------------------------------------
	private Integer 		fSize;
	private Type 			fType;
	private String			fConstantKey;

	private ComplexSize fInternalComplexSize										= new ComplexSize( );

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public FieldWidthProperty( CascadingGML pGML, String pSizeString )
		throws GMLException
	{
		super( pGML );
        // A constant key is only stored here and is parsed on each read, so the same property can
        // yield different widths as the constant changes. Any other string is parsed now and
        // copied out of the reused ComplexSize.
        if (pSizeString.startsWith( "@const/" ))
        {
            this.fConstantKey = pSizeString;
        }
        else
        {
			ComplexSize wCS = complexSizeFrom( pSizeString );
			fSize = wCS.size;
			fType = wCS.type;
        }
	}
	//-------------------------------------------------------------------------
	public FieldWidthProperty( Integer pSize, Type pType )
	{
		super( null );
		fSize = pSize;
		// A null type defaults to discrete. This constructor never sets a constant key, so the
		// missing GML is never consulted.
		if (pType == null)
		{
			fType = Type.discrete;
		}
		else
		{
			fType = pType;
		}
	}
	//-------------------------------------------------------------------------
	public void adjustRawSize( Integer pNewSize )
	{
		// Only the stored size changes. When the width comes from a constant key, getComplexSize
		// ignores fSize, so this has no visible effect.
		fSize = pNewSize;
	}
	//-------------------------------------------------------------------------
	public Integer asPixels( WSPropertyDef pPropertyDef, View pView )
	{
		// pView is read in the meta branch, so it must be non-null for meta widths.
		ComplexSize wCS = getComplexSize( );
		int wAnswer = 0;

		if (wCS.type == Type.percent)
		{
			// Default of zero is correct.  We ignore perentages
		}
		else if (wCS.type == Type.discrete)
		{
			wAnswer = DisplayUtil.dpToPixels( wCS.size );
		}
		else if (wCS.type == Type.meta)
		{
			// We may have a label or not, or we may just have the view (unlikely).  
			// A label is nice as it gives us the formatting 
			// Using pixels avoids density problems (or we would use sp)
			if (pView instanceof TextView && pPropertyDef != null)
			{
				String wSample = sampleForSpecialTypes( pPropertyDef );
				if (wSample != null)
				{
					wAnswer = calcMetaSize( wSample, (TextView)pView );
				}
				else
				{
					// The presentation length wins when it is positive; otherwise the property
					// length is used. For example, presLength 0 and propertyLength 12 measure 12
					// characters.
					int wNumChars = 
						(pPropertyDef.getPresLength( ) > 0)
						? pPropertyDef.getPresLength( ) : pPropertyDef.getPropertyLength( );
					if (wNumChars > 0)
					{
						wAnswer = calcMetaSize( wNumChars, pPropertyDef.isNumericType( ), (TextView)pView );
					}
					else
					{
						// Leave size whatever the view wants
						wAnswer = pView.getMeasuredWidth( );
					}
				}
			}
			else
			{
				// Leave size whatever the view wants
				wAnswer = pView.getMeasuredWidth( );
			}
			
			// A meta width never shrinks below what the view already measured. For example, a
			// computed 90 px against a measured 120 px returns 120.
			wAnswer = Math.max( wAnswer, pView.getMeasuredWidth( ) );
		}
		else if (wCS.type == Type.min)
		{
			// Callers must check isMinDefinition first, because a min width has no pixel value.
			throw new RuntimeException( "asPixels not applicable if type is *min.  Please contact support as this is a program failure." );
		}
		return wAnswer;
	}
	//-------------------------------------------------------------------------
	public Boolean isMetaDefinition( )
	{
		return this.getComplexSize( ).type == Type.meta;
	}
	//-------------------------------------------------------------------------
	public Boolean isMinDefinition( )
	{
		return this.getComplexSize( ).type == Type.min;
	}
	//-------------------------------------------------------------------------
	public Boolean isPercentDefinition( )
	{
		return this.getComplexSize( ).type == Type.percent;
	}
	//-------------------------------------------------------------------------
	public Integer getRawSize( )
	{
		return this.getComplexSize( ).size;
	}
	//-------------------------------------------------------------------------
	private ComplexSize complexSizeFrom( String pSizeString )
	{
		// Writes into fInternalComplexSize and returns it. Examples: "50%" gives percent 50,
		// "*meta" gives meta 0, " 24 " gives discrete 24 after trimming, and a one-character
		// string such as "7" is discrete. Text that is still not a number after the marker is
		// stripped, such as "abc", makes Integer.parseInt throw NumberFormatException.
		String wNumberString = pSizeString;
		
		// Either a pure number (e.g. "24"), a number followed by "%", or "*meta" / "*min".
		// Only strings of at least two characters can carry a type marker.
		if (pSizeString.length( ) > 1)
		{
			fInternalComplexSize.type = typeFromString( pSizeString );
			if (fInternalComplexSize.type == Type.percent)
				wNumberString = pSizeString.substring( 0, pSizeString.length( ) - 1 );
			else if (fInternalComplexSize.type == Type.meta || fInternalComplexSize.type == Type.min)
			{
				wNumberString = "0";
			}
		}
		else
		{
			// Just one digit, so it must be numeric
			fInternalComplexSize.type = Type.discrete;
		}
		
		fInternalComplexSize.size = Integer.valueOf( Integer.parseInt( wNumberString.trim( ) ) );
		return fInternalComplexSize;
	}
	//-------------------------------------------------------------------------
	private ComplexSize getComplexSize( )
	{
        // A constant key is re-resolved on every call, and the lookup also passes the current
        // getOrientation() value, so the orientation can change the result.
        if (fConstantKey != null)
        {
        	String wString = getGML( ).getTopGML( ).getConstant( getOrientation( ), fConstantKey );
    		complexSizeFrom( wString );
        }
        else
        {
  			fInternalComplexSize.size = fSize;
			fInternalComplexSize.type = fType;
        }
      return fInternalComplexSize;
	}
	//-------------------------------------------------------------------------
	private static Type typeFromString( String pTypeString )
	{
		// Only the two star keywords are compared after trimming. The % test checks the raw
		// string's last character. Anything else, and null, is discrete.
		Type wAnswer = Type.discrete;
		if (pTypeString != null)
		{
			if (pTypeString.trim( ).equals( "*meta" ))
				wAnswer = Type.meta;
			else if (pTypeString.trim( ).equals( "*min" ))
				wAnswer = Type.min;
			else if (pTypeString.endsWith( "%" ))
				wAnswer = Type.percent;
			else 	
				wAnswer = Type.discrete;
		}
		return wAnswer;
	}
	//-------------------------------------------------------------------------
	public String getConstantKey( )
	{
		return fConstantKey;
	}
	//-------------------------------------------------------------------------
	private static void ensureTextFields( )
	{
		// The EditText alone is tested, so both views are always created together. Both are built
		// from the application context obtained through AndroidApplicationProvider and use
		// wrap-content layout params.
		if (fEditTextForMeasure == null)
		{
			fEditTextForMeasure = 
				new EditText( 
					AndroidApplicationProvider.getInstance( ).getContext( ).getApplicationContext( ) );
			fEditTextForMeasure.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			fTextViewForMeasure = 
				new TextView( 
					AndroidApplicationProvider.getInstance( ).getContext( ).getApplicationContext( ) );
			fTextViewForMeasure.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		}
	}
	//-------------------------------------------------------------------------
	// Meta sizes are measured either from a sample string or from a character
	// count, using the text size of the originating view.  Results are cached
	// per text size.
	//
	private static int calcMetaSize( String pSample, TextView pOriginatingView )
	{
		// The float text size is truncated to int for the cache key, so sizes that differ only in
		// the fraction share an entry.
		int wTextSize = (int)pOriginatingView.getTextSize( );
		Integer wAnswer = fCacheBySample.getSizeFor( pSample, wTextSize );
		if (wAnswer == null)
		{
			wAnswer = measureText( pSample, wTextSize, pOriginatingView );
			fCacheBySample.putSizeFor( pSample, wTextSize, wAnswer );
		}
		return wAnswer;
	}
	//-------------------------------------------------------------------------
	private static int calcMetaSize( int pCharCount, boolean pIsNumeric, TextView pOriginatingView )
	{
		int wTextSize = (int)pOriginatingView.getTextSize( );
		// Cached per text size and character count, because the numeric fixed part depends on the
		// count.
		Point wSize = getCacheByCount( pIsNumeric ).getSizeFor( pCharCount, wTextSize );
		if (wSize == null)
		{
			wSize = measureText( pCharCount, pIsNumeric, wTextSize, pOriginatingView );
			getCacheByCount( pIsNumeric ).putSizeFor( pCharCount, wTextSize, wSize );
		}
		// The width is the fixed part plus the per-character width times the count, with the count
		// capped at 10000. Example: fixed 20 px, 8 px per character and 12 characters give 20 + 8
		// * 12 = 116 px.
		return wSize.x + (wSize.y * Math.min( pCharCount, 10000 ));
	}
	//-------------------------------------------------------------------------
	private String sampleForSpecialTypes( WSPropertyDef pPropertyDef )
	{
		String wAnswer = null;
		
		// Date, time and date-time types are measured from a fixed sample string instead of by
		// length. Any other type returns null, and asPixels falls back to counting characters.
		if (pPropertyDef.isDataDictType( DataDictionary.KEY_DATE ))
			wAnswer = "Jan 99, 9999";
		else if (pPropertyDef.isDataDictType( DataDictionary.KEY_TIME ))
			wAnswer = "99:99 AM";
		else if (pPropertyDef.isDataDictType( DataDictionary.KEY_DATE_TIME ))
			wAnswer = "Jan 99, 9999 99:99 AM";
			
		return wAnswer;
	}
	//-------------------------------------------------------------------------
	private static Point measureText( 
			int pCharCount, 
			boolean pIsNumeric, 
			int pTextSize, 
			View pOriginatingView )
	{
		ensureTextFields( );
		TextView wLabelToMeasure; 

		// Measuring on the same kind of view as the source makes the measured padding match that
		// kind of view.
		if (pOriginatingView instanceof EditText)
			wLabelToMeasure = fEditTextForMeasure;
		else
			wLabelToMeasure = fTextViewForMeasure;
		
		// Start with a blank, 0 chars
		wLabelToMeasure.setText( "" );
		
		// Results in px
		wLabelToMeasure.setTextSize( TypedValue.COMPLEX_UNIT_PX, pTextSize );
		
		// Layout.  Specifying MeasureSpec.UNSPECIFIED turns off constraints
		// and gives the unconstrained width.
		wLabelToMeasure.measure( 
			View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ),
			View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		
        // The width of the empty view, which is padding only. It is subtracted from the later
        // measurements.
        int wEmptySize = wLabelToMeasure.getMeasuredWidth( );

        // Add fixed annotations
        int wFixedSize = wEmptySize; 
        if (pIsNumeric) // Add trappings
        {
			wLabelToMeasure.setText( "$.-" );
			
			// Add one grouping separator per remaining digit group
			for (int w = 0; w < pCharCount / 3; w++)
		        wLabelToMeasure.setText( wLabelToMeasure.getText( ) + "," );
			wLabelToMeasure.measure( 
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ),
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		
			// For numeric fields the fixed part becomes the full width of "$.-" plus count / 3
			// commas; for example, 7 characters add two commas. For text fields the fixed part
			// stays the empty width.
			wFixedSize += wLabelToMeasure.getMeasuredWidth( ) - wEmptySize;
        }
        
		if (pIsNumeric) // Add trappings
			wLabelToMeasure.setText( "9999999999" );
        else
			wLabelToMeasure.setText( "WWWWWWWWWW" );
		
		// Now make our samples.
		// Results in px
		wLabelToMeasure.setTextSize( TypedValue.COMPLEX_UNIT_PX, pTextSize );
		wLabelToMeasure.measure( 
				View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ),
				View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		// The per-character width is the ten-character sample's width less the padding, divided by
		// 10 with integer division. For example, (110 - 10) / 10 = 10 px.
		int wVariableSize = (wLabelToMeasure.getMeasuredWidth( ) - wEmptySize) / (10 );

		return new Point( wFixedSize, wVariableSize );
	}
	//-------------------------------------------------------------------------
	private static int measureText( 
			String pSample, 
			int pTextSize, 
			View pOriginatingView )
	{
		ensureTextFields( );
		TextView wLabelToMeasure;
		
		if (pOriginatingView instanceof EditText)
			wLabelToMeasure = fEditTextForMeasure;
		else
			wLabelToMeasure = fTextViewForMeasure;

		wLabelToMeasure.setText( pSample );
		
		// Results in px
		wLabelToMeasure.setTextSize( TypedValue.COMPLEX_UNIT_PX, pTextSize );
		
		// Layout
		wLabelToMeasure.measure( 
			View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ),
			View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		
        return wLabelToMeasure.getMeasuredWidth( );
	}
	//-------------------------------------------------------------------------
	private static CacheByCount getCacheByCount( boolean pIsNumeric )
	{
		CacheByCount wAnswer;
		if (pIsNumeric)
			wAnswer = fCacheByCountN;
		else
			wAnswer = fCacheByCount;
		return wAnswer;
	}	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	public static class CacheByCount
	{
		/**
		 * The outer key is the integer text size and the inner key is the character count.
		 */
		private SparseArray<SparseArray<Point>> fMetaSizes	
			= new SparseArray<SparseArray<Point>>( );
		
		public Point getSizeFor( int pCharCount, int pTextSize )
		{
			SparseArray<Point> w = fMetaSizes.get( pTextSize );
			// A miss at either level returns null, which makes the caller measure and store the
			// result.
			return (w == null) ? null : w.get( pCharCount );
		}
		public void putSizeFor( int pCharCount, int pTextSize, Point pSize )
		{
			SparseArray<Point> w = fMetaSizes.get( pTextSize );
			if (w == null)
			{
				w = new SparseArray<Point>( );
				fMetaSizes.put( pTextSize, w );
			}
			w.put( pCharCount, pSize );
		}
	}
	public static class CacheBySample
	{
		private SparseArray<HashMap<String, Integer>> fMetaSizes
			= new SparseArray<HashMap<String, Integer>>( );
		
		public Integer getSizeFor( String pSample, int pTextSize )
		{
			// Unlike CacheByCount, a lookup that misses on text size creates and stores an empty
			// map for that size.
			HashMap<String, Integer> wForSize = fMetaSizes.get( pTextSize );
			if (wForSize == null)
			{
				wForSize = new HashMap<String, Integer>( );
				fMetaSizes.put( pTextSize, wForSize );
			}
			return wForSize.get( pSample );
		}
		public void putSizeFor( String pSample, int pTextSize, int pSize )
		{
			HashMap<String, Integer> wForSize = fMetaSizes.get( pTextSize );
			if (wForSize == null)
			{
				wForSize = new HashMap<String, Integer>( );
				fMetaSizes.put( pTextSize, wForSize );
			}
			wForSize.put( pSample, pSize );
		}
	}
}
