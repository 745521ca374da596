/*
 * Holds a conditional node of the GML tree. On import it captures a property, one of six
 * comparison operators and either a constant or a property operand, and passes every other
 * attribute on to CascadingGML. setImpliedExpandableAndWidth walks the children and recurses into
 * conditional children before reading their expandable value, so a nested conditional has set its
 * own implied direction first. From what the children declare it derives this node's expandable
 * direction and, when asked, a percent width.
 */
package com.eldato.gml;

public class ConditionalGML extends CascadingGML
{
	public static String CONDITIONAL_OPERATOR_EQUAL 						= "EQ";
	public static String CONDITIONAL_OPERATOR_NOT_EQUAL 					= "NE";
	public static String CONDITIONAL_OPERATOR_GREATER_THAN 					= "GT";
	public static String CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL			= "GE";
	public static String CONDITIONAL_OPERATOR_LESS_THAN 					= "LT";
	public static String CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL 			= "LE";
	
	/**
	 * True only for a percent width whose raw size is -1, the marker that
	 * setImpliedExpandableAndWidth gives a conditional when a child has a percent width. A null
	 * argument gives false.
	 */
	public static boolean isSpecial100( WidthProperty pProp )
	{
		boolean isSpecial = 
			pProp != null &&  pProp.isPercentDefinition() && pProp.getRawSize() == -1;
		return isSpecial;
	}

	//-------------------------------------------------------------------------
	//  Constructors
	//-------------------------------------------------------------------------
	public ConditionalGML( TopGML pTopGML )
	{
		super( pTopGML );
	}
	//-------------------------------------------------------------------------
	@Override public boolean isConditional( ) { return true; }
	//-------------------------------------------------------------------------
	@Override
	public void importAttribute( String pAttributeName, String pAttributeValue,
		Boolean wIsSingleAttributeImport )
		throws GMLException
	{
		// A GMLException from any branch, including the superclass branch, is rethrown only in
		// strict mode. Otherwise the attribute is dropped and import carries on.
		try
		{
			if (pAttributeName.equals( "property" ))
			{
				this.conditionalProperty = new StringProperty(this, pAttributeValue);
			}
			else if (pAttributeName.equals( "operator" ))
			{
				// The value is passed to decodeDiscrete together with the six operator codes
				// declared above.
				this.conditionalOperator = 
					decodeDiscrete( pAttributeValue, new String[]
						{
							CONDITIONAL_OPERATOR_EQUAL,
							CONDITIONAL_OPERATOR_NOT_EQUAL,
							CONDITIONAL_OPERATOR_GREATER_THAN,
							CONDITIONAL_OPERATOR_GREATER_THAN_OR_EQUAL,
							CONDITIONAL_OPERATOR_LESS_THAN,
							CONDITIONAL_OPERATOR_LESS_THAN_OR_EQUAL,
						});
			}
			else if (pAttributeName.equals( "operandConstant" ))
			{
				this.conditionalOperandConstant = new StringProperty( this, pAttributeValue );
			}
			else if (pAttributeName.equals( "operandProperty" ))
			{
				this.conditionalOperandProperty = new StringProperty( this, pAttributeValue );
			}
			else
			{
				super.importAttribute( pAttributeName, pAttributeValue, wIsSingleAttributeImport );
			}
		}
		catch (GMLException wExc)
		{
			if (strictMode)
				throw wExc;
		}
	}
	/**
	 * Does nothing once expandable is set. Otherwise wEH and wEV start false. When pWidthAlso is
	 * set, a percent-width child sets wEH to null, which blocks later horizontal flags so only
	 * vertical remains possible. Example: children expandable horizontally and vertically give
	 * "both". A percent child plus a vertical child give "vertical" and a width of -1 percent. No
	 * flags at all leave expandable null.
	 */
	protected void setImpliedExpandableAndWidth( boolean pWidthAlso )
	{
		if (this.expandable == null)
		{
			Boolean wEH = false;
			Boolean wEV = false;
			
			for (CascadingGML wG : this.getElements( ))
			{
				if (wG.isConditional( ))
				{
					// Recurse till we hit a GMLConditional with no "expandable" property or a 
					// non-conditional.
					boolean wImpliedExpandable = 
						(this.orientation.intValue( ) == 1) || (this.getElements( ).length == 1);
					((ConditionalGML)wG).setImpliedExpandableAndWidth( wImpliedExpandable );
				}
				if (pWidthAlso && wG.width != null && wG.width.isPercentDefinition( ))
				{
					wEH = null;
					this.width = new WidthProperty( -1, WidthProperty.Type.percent );
				}
				else if (wG.expandable != null)
				{
					if (wG.isExpandableHorizontal( ) && wEH != null)
						wEH = true;
					if (wG.isExpandableVertical( ))
						wEV = true;
				}
			}
			if (wEH == null)
			{
				if (wEV)
					this.expandable = new StringPropertyC( this, "vertical" );
			}
			else
			{
				if (wEH && wEV)
					this.expandable = new StringPropertyC( this, "both" );
				else if (wEH)
					this.expandable = new StringPropertyC( this, "horizontal" );
				else if (wEV)
					this.expandable = new StringPropertyC( this, "vertical" );
			}
		}
	}
}
