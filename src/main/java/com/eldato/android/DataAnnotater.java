/*
 * Builds styled text for detail and list displays by appending each property's value to a shared
 * SpannableStringBuilder, with the annotation image placed before, instead of, after or under the
 * value, and the annotation's colors and text styles laid over the appended range. appendDetail,
 * appendListPrimary and appendListSecondary follow the same order: a leading image, then either a
 * centered image or the resolved value, then a trailing image. The resolved value comes from
 * override text first and the formatted value second, and asBinaryRef decides whether the value is
 * drawn as a loaded image instead of text. applyImage and the two applyStyle methods place spans
 * on ranges measured from the builder's length just before and just after each append, so
 * everything is added at the end of the builder.
 */
package com.eldato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.eldato.android.activity.HomeActivity;
import com.eldato.android.component.cvTableView.CvImageSpan;
import com.eldato.android.component.cvTableView.TableViewUtil;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.android.util.BitmapCache;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.util.StringUtil;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DataAnnotationSource;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.QueryRecord;

/**
 * Applies data annotations (images, colors and text styles) to content
 * appended to a SpannableStringBuilder.
 */
public class DataAnnotater {
	/**
	 * 100 dp converted to pixels once, when the class loads; the list methods pass the same
	 * conversion inline as their image size.
	 */
	public static int MAX_IMAGE_SIZE = DisplayUtil.dpToPixels(100);

	/**
	 * Target pixel height for annotation images; applyImage scales each bitmap so its height
	 * matches this value and its aspect ratio is kept.
	 */
	private static float ROW_HEIGHT = TableViewUtil.ROW_HEIGHT_IMAGE_PX;
	
	/**
	 * Appends one detail property. When pDataDef is null the style is read from pPropertyDef, and
	 * an image value is loaded through pAIM.
	 */
	public static void appendDetail (SpannableStringBuilder pStringBuffer, DataAnnotationSource pDataAnnotationSource, String pPropertyName, 
			Object pFormattedValue, HtmlImageGetter pHTMLImageGetter, WSPropertyDef pPropertyDef, WSAttributeCellValueDef pDataDef, 
			AsyncImageMetrics pAIM, boolean pIsHTML) {
		
		// Under placement is handled like left placement here: the image goes before the value,
		// followed by a separating space.
		if ((DataAnnotation.isPlacementLeft(pDataAnnotationSource, pPropertyName) ||
			 DataAnnotation.isPlacementUnder(pDataAnnotationSource, pPropertyName))) {
			applyImage(DataAnnotation.getImageName(pDataAnnotationSource, pPropertyName), pStringBuffer);
			pStringBuffer.append(" ");
		}
		
		// Center placement shows the image in place of the value, so no text and no style spans
		// are appended for this property.
		if (DataAnnotation.isPlacementCenter(pDataAnnotationSource, pPropertyName)) {
			pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pDataAnnotationSource, pPropertyName), pStringBuffer);
		} else {
			// Insert content
			String wOverrideText = DataAnnotation.getOverrideText(pDataAnnotationSource, pPropertyName);
			String wResolvedValue = null;
		
			String wStyle;
			// A cell-level style takes precedence over the property's own style; asBinaryRef uses
			// it to detect inline media.
			if (pDataDef!=null) {
				wStyle = pDataDef.getStyle();
			} else {
				wStyle = pPropertyDef.getStyle();
			}		
				
			BinaryRef wBR = null;
			// A value that is already a BinaryRef is drawn as an image directly, while a string is
			// tested as an image reference only when image metrics are supplied.
			if (pFormattedValue instanceof BinaryRef) {
				wBR = (BinaryRef) pFormattedValue;
			} else if (pFormattedValue instanceof String && pAIM!=null) {
				wBR = asBinaryRef((String) pFormattedValue, wOverrideText, pAIM.binaryRef, pPropertyDef, wStyle);
			}
			
			// A resolved string is only built when no image applies; override text wins over the
			// formatted value, and both are trimmed and have their line endings normalized.
			if (wBR==null) {
				if (wOverrideText!=null) {
					wResolvedValue = wOverrideText.trim();
				} else {
					wResolvedValue = ((String) pFormattedValue).trim();
				}
				wResolvedValue = StringUtil.normalizeCRLF(wResolvedValue);
			}

			if (wResolvedValue!=null || wBR!=null) {
				if (wBR!=null) {
					// Image
					Drawable wD = pAIM.imageLoader.getDrawable(wBR, pAIM.brLoader, pAIM.loadListener, pAIM.imageSize);
					// When no drawable comes back, nothing at all is appended for the value.
					if (wD!=null) {
						ImageSpan wIS = new ImageSpan(wD);
						int wBeg = pStringBuffer.length();
						// The three spaces are the characters the ImageSpan covers, and the span
						// draws the drawable in their place.
						pStringBuffer.append("   ");   
						int wEnd = pStringBuffer.length();
						pStringBuffer.setSpan(wIS, wBeg, wEnd, 0);   					
					}
					
				} else {
					// HTML/Text
					int wBeg = pStringBuffer.length();
					
					// An image getter is passed only when the markup contains an img tag, so
					// markup without images is parsed without it.
					if (pIsHTML) {
						if (wResolvedValue.contains("<img")) {
							pStringBuffer.append(Html.fromHtml(wResolvedValue, pHTMLImageGetter, null));
						} else {
							pStringBuffer.append(Html.fromHtml(wResolvedValue));
						}
					} else {
						pStringBuffer.append(wResolvedValue);
					}
					
					int wEnd = pStringBuffer.length();
					
					// Styles cover exactly the appended text, from the length before the append to
					// the length after it; image values get no style spans.
					applyStyle(wBeg, wEnd, pDataAnnotationSource, pPropertyName, pStringBuffer);
				}
			}
		}	
		
		// Right placement adds a space and then the image, after whatever was appended above.
		if (DataAnnotation.isPlacementRight(pDataAnnotationSource, pPropertyName)) {
		    pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pDataAnnotationSource, pPropertyName), pStringBuffer);
		}
		
	}
	
	/*
	 * Appends the primary column of a list row, applying its annotation images and styles.
	 */
	public static void appendListPrimary(TextView pTextView, SpannableStringBuilder pStringBuffer, QueryRecord pQueryRecord, 
			WSColumnDef pColDef, AsyncImageMetrics pAIM) {
		
		// Only left placement puts the image first in the primary column; under placement is
		// handled after the value, together with right placement.
		if (DataAnnotation.isPlacementLeft(pQueryRecord, pColDef.getName())) {
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
			pStringBuffer.append(" ");
		}
		
		// Both stay 0 when nothing is appended, so the pBeg<pEnd check in applyStyle skips
		// styling.
		int wBeg = 0;
		int wEnd = 0;
		
		// The centered image is padded with a space on each side, and the whole padded range is
		// styled, unlike in appendDetail.
		if (DataAnnotation.isPlacementCenter(pQueryRecord, pColDef.getName())) {
			wBeg = pStringBuffer.length();
			pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
			pStringBuffer.append(" ");
			wEnd = pStringBuffer.length();
			
		} else {
			// Text is resolved from the formatted value or the override even when the value later
			// turns out to be an image.
			String wValue = PropertyFormatter.formatProperty(pQueryRecord.getValueByName(pColDef.getName()), pColDef.getPropertyDef(), false);		
			String wOverrideText = DataAnnotation.getOverrideText(pQueryRecord, pColDef.getName());
			
			String wResolvedValue;
			if (wOverrideText!= null) {
				wResolvedValue = wOverrideText.trim();
			} else {
				wResolvedValue = wValue.trim();
			}
			wResolvedValue = StringUtil.normalizeCRLF(wResolvedValue);
			
			BinaryRef wBR = asBinaryRef(wValue, wOverrideText, pAIM.binaryRef, pColDef.getPropertyDef(), pColDef.getPropertyDef().getStyle());

			if (wResolvedValue!=null || wBR!=null) {
				
				if (wBR!=null) {
					// Image
					Drawable wD = pAIM.imageLoader.getDrawable(wBR, pAIM.brLoader, pAIM.loadListener, DisplayUtil.dpToPixels(100));
					if (wD!=null) {
						ImageSpan wIS = new ImageSpan(wD);
						wBeg = pStringBuffer.length();
						pStringBuffer.append("   ");
						wEnd = pStringBuffer.length();
						pStringBuffer.setSpan(wIS, wBeg, wEnd, 0);
					}
					
				} else {
					// HTML/Text
					wBeg = pStringBuffer.length();
					
					// The leading and trailing spaces fall inside wBeg..wEnd, so they are styled
					// together with the text.
					pStringBuffer.append(" ");
					
					boolean wIsHtml;
					// Whether to render HTML is decided by the column's data dictionary type, not
					// by a caller flag.
					if (pColDef!=null && pColDef.getPropertyDef()!=null && pColDef.getPropertyDef().isDataDictType(DataDictionary.KEY_HTML)) {
						wIsHtml = true;
					} else {
						wIsHtml = false;
					}
					
					if (wIsHtml) {
						if (wResolvedValue.contains("<img")) {
							pStringBuffer.append(Html.fromHtml(wResolvedValue, new HtmlImageGetter(pTextView), null));
						} else {
							pStringBuffer.append(Html.fromHtml(wResolvedValue));
						}
					} else {
						pStringBuffer.append(wResolvedValue);
					}
					
					pStringBuffer.append(" ");
					wEnd = pStringBuffer.length();
					
				}
			}
		}
		
		// Passing the TextView means a background color annotation colors the whole view instead
		// of a span.
		applyStyle(pTextView, wBeg, wEnd, pQueryRecord, pColDef.getName(), pStringBuffer);

		// Right and under placement both put the image after the value in the primary column.
		if (DataAnnotation.isPlacementRight(pQueryRecord, pColDef.getName())
				|| DataAnnotation.isPlacementUnder(pQueryRecord, pColDef.getName())) {
			pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
		}
		
		// Stretch-under sets the annotation image as the view's background. This runs after
		// applyStyle, so it replaces any plain background color set there.
		if (DataAnnotation.isPlacementStretchUnder(pQueryRecord, pColDef.getName())) {
			Point wSize = new Point(HomeActivity.idealAnnotationSize(), HomeActivity.idealAnnotationSize());
			Bitmap wB = BitmapCache.getBitmap(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), wSize);
			if (wB!=null) {
				Bitmap wB2 = generateBackgroundImageWithBackgroundColor(pTextView, pQueryRecord, pColDef, wB);
				pTextView.setBackgroundDrawable(new BitmapDrawable(wB2));
			}
		}		
	}

	/**
	 * Returns the bitmap unchanged when no background color is annotated. Otherwise it fills a new
	 * bitmap of the same size and config with that color and draws the image on top, so
	 * transparent pixels show the color.
	 */
	private static Bitmap generateBackgroundImageWithBackgroundColor(
			TextView pTextView, QueryRecord pQueryRecord,
			WSColumnDef pColDef, Bitmap wB) {
		Integer wC = DataAnnotation.getBackgroundColor(pQueryRecord, pColDef.getName());
		Bitmap returnValue = wB;
		if (wC!=null) {
			returnValue = Bitmap.createBitmap(wB.getWidth(), wB.getHeight(), wB.getConfig());
			Canvas canvas = new Canvas(returnValue);
			canvas.drawColor(wC);
			canvas.drawBitmap(wB, 0, 0, null);
		}
		return returnValue;
	}
	
	/**
	 * Appends one secondary column, with an optional label before it; the flags only decide
	 * whether a label is shown and where spaces go around images.
	 */
	public static void appendListSecondary(TextView pTextView, SpannableStringBuilder pStringBuffer, QueryRecord pQueryRecord, 
			WSColumnDef pColDef, int pColIndex, boolean pFirst, boolean pShowLabels, boolean pOnePerRow, AsyncImageMetrics pAIM) {
		
		// The label is written as " Heading: " in the list label color; an empty heading writes no
		// label.
		if (pShowLabels) {
			if (!pColDef.getHeading().isEmpty()) {
				int wBeg = pStringBuffer.length();
				pStringBuffer.append(" " + pColDef.getHeading() + ": ");
				int wEnd = pStringBuffer.length();
				if (wBeg<wEnd) {
	                pStringBuffer.setSpan(new ForegroundColorSpan(GlobalGML.getListLabelTextColor()), wBeg, wEnd, 0);
				}
			}
		}
		
		if (DataAnnotation.isPlacementLeft(pQueryRecord, pColDef.getName()) || 
			DataAnnotation.isPlacementUnder(pQueryRecord, pColDef.getName())) {
			// A space before a leading image is added only when nothing else separates the
			// columns: there is no label, the columns share a row, and this is not the first
			// column.
			if (!pShowLabels && !pOnePerRow && !pFirst) pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
			if (pOnePerRow) pStringBuffer.append(" ");
		}
		
		// Center placement pads the image on both sides and leaves it unstyled, because applyStyle
		// is only called in the text branch below.
		if (DataAnnotation.isPlacementCenter(pQueryRecord, pColDef.getName())) {
			
			pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
			pStringBuffer.append(" ");
			
		} else {
			String wValue = PropertyFormatter.formatProperty(pQueryRecord.getValueByName(pColDef.getName()), pColDef.getPropertyDef(), false);		
			String wOverrideText = DataAnnotation.getOverrideText(pQueryRecord, pColDef.getName());
			
			String wResolvedValue;
			if (wOverrideText!= null) {
				wResolvedValue = wOverrideText.trim();
			} else {
				wResolvedValue = wValue.trim();
			}
			wResolvedValue = StringUtil.normalizeCRLF(wResolvedValue);
			
			BinaryRef wBR = asBinaryRef(wValue, wOverrideText, pAIM.binaryRef, pColDef.getPropertyDef(), pColDef.getPropertyDef().getStyle());

			if (wResolvedValue!=null || wBR!=null) {
				
				if (wBR!=null) {
					// Image
					Drawable wD = pAIM.imageLoader.getDrawable(wBR, pAIM.brLoader, pAIM.loadListener, DisplayUtil.dpToPixels(100));
					if (wD!=null) {
						ImageSpan wIS = new ImageSpan(wD);
						int wBeg = pStringBuffer.length();
						pStringBuffer.append("   ");   
						int wEnd = pStringBuffer.length();
						pStringBuffer.setSpan(wIS, wBeg, wEnd, 0);   					
					}
					
				} else {
					// HTML/Text
					int wBeg = pStringBuffer.length();
					
					pStringBuffer.append(" ");
					
					boolean wIsHtml;
					if (pColDef!=null && pColDef.getPropertyDef()!=null && pColDef.getPropertyDef().isDataDictType(DataDictionary.KEY_HTML)) {
						wIsHtml = true;
					} else {
						wIsHtml = false;
					}
					
					if (wIsHtml) {
						if (wResolvedValue.contains("<img")) {
							pStringBuffer.append(Html.fromHtml(wResolvedValue, new HtmlImageGetter(pTextView), null));
						} else {
							pStringBuffer.append(Html.fromHtml(wResolvedValue));
						}
					} else {
						pStringBuffer.append(wResolvedValue);
					}
					
					pStringBuffer.append(" ");
					int wEnd = pStringBuffer.length();
					
					// Passing null for the TextView keeps the background color as a span on this
					// range rather than coloring the view.
					applyStyle(null, wBeg, wEnd, pQueryRecord, pColDef.getName(), pStringBuffer);
				}
			}			
		}
		
		// Right placement adds a leading space only in one-per-row mode, and always adds a
		// trailing space after the image.
		if (DataAnnotation.isPlacementRight(pQueryRecord, pColDef.getName())) {
			if (pOnePerRow) pStringBuffer.append(" ");
			applyImage(DataAnnotation.getImageName(pQueryRecord, pColDef.getName()), pStringBuffer);
			pStringBuffer.append(" ");
		}
		
		
	}
	
    /**
     * Does nothing when the name is null. The bitmap is fetched at the ideal annotation size and
     * then scaled to ROW_HEIGHT; for example, a 40x20 bitmap with ROW_HEIGHT 30 gives a factor of
     * 1.5 and bounds of 60x30.
     */
    public static void applyImage(String pImageName, SpannableStringBuilder pSSB) {    	
    	if (pImageName!=null) {
			Point wSize = new Point(HomeActivity.idealAnnotationSize(), HomeActivity.idealAnnotationSize());
			Bitmap wB = BitmapCache.getBitmap(pImageName, wSize);
			// The three placeholder spaces are appended whether or not the bitmap loads, so the
			// span always has a range to cover.
			int wBeg = pSSB.length();
			pSSB.append("   ");
			int wEnd = pSSB.length();
			if (wB!=null) {
				BitmapDrawable wD = new BitmapDrawable(wB);
				int wW = wD.getIntrinsicWidth();
				int wH = wD.getIntrinsicHeight();
				double wFactor = (double) ROW_HEIGHT / wH;
				wD.setBounds(0, 0, (int)(wW * wFactor), (int)ROW_HEIGHT);
				pSSB.setSpan(new CvImageSpan(wD, 0), wBeg, wEnd, 0);
			} else {
				// Placeholder for missing image
				Drawable wD = AndroidApplicationProvider.getInstance().getContext().getResources().getDrawable(R.drawable.greystar);
				wD.setBounds(0, 0, 16, 16);
				pSSB.setSpan(new CvImageSpan(wD, 0), wBeg, wEnd, 0);
			}
    	}
    }

    /**
     * Adds foreground, background, bold, italic and underline spans over pBeg..pEnd, each only
     * when the annotation sets it; an empty or inverted range gets no spans.
     */
    public static void applyStyle(int pBeg, int pEnd, DataAnnotationSource pDataAnnotationSource,  String pPropertyName, SpannableStringBuilder pSSB) {
        if (pBeg<pEnd) {
	    	Integer wC = DataAnnotation.getForegroundColor(pDataAnnotationSource, pPropertyName);
	        if (wC!=null) {
	            pSSB.setSpan(new ForegroundColorSpan(wC), pBeg, pEnd, 0);           	
	        } 
	       	wC = DataAnnotation.getBackgroundColor(pDataAnnotationSource, pPropertyName);
	        if (wC!=null) {
	            pSSB.setSpan(new BackgroundColorSpan(wC), pBeg, pEnd, 0);           	
	        } 
	
	        if (DataAnnotation.isBoldText(pDataAnnotationSource, pPropertyName)) {
	            pSSB.setSpan(new StyleSpan(Typeface.BOLD), pBeg, pEnd, 0);           	
	        }
	        
	        if (DataAnnotation.isItalicText(pDataAnnotationSource, pPropertyName)) {
	            pSSB.setSpan(new StyleSpan(Typeface.ITALIC), pBeg, pEnd, 0);           	
	        }
	        
	        if (DataAnnotation.isUnderline(pDataAnnotationSource, pPropertyName)) {
	            pSSB.setSpan(new UnderlineSpan(), pBeg, pEnd, 0);           	
	        }		
        
        }
    }

    /**
     * Works like the other applyStyle but looks up the annotation by record and column name; a
     * non-null TextView takes the background color as its own background instead of a span.
     */
    public static void applyStyle(TextView pTextView, int pBeg, int pEnd, QueryRecord pQueryRecord, String pColName, SpannableStringBuilder pSSB) {
        if (pBeg<pEnd) {
	    	Integer wC = DataAnnotation.getForegroundColor(pQueryRecord, pColName);
	        if (wC!=null) {
	            pSSB.setSpan(new ForegroundColorSpan(wC), pBeg, pEnd, 0);           	
	        } 
	
	       	wC = DataAnnotation.getBackgroundColor(pQueryRecord, pColName);
	        if (wC!=null) {
	        	if (pTextView!=null) {
					pTextView.setBackgroundColor(wC);
				} else {
					pSSB.setSpan(new BackgroundColorSpan(wC), pBeg, pEnd, 0);
				}
	        } 
	
	        if (DataAnnotation.isBoldText(pQueryRecord, pColName)) {
	            pSSB.setSpan(new StyleSpan(Typeface.BOLD), pBeg, pEnd, 0);           	
	        }
	        
	        if (DataAnnotation.isItalicText(pQueryRecord, pColName)) {
	            pSSB.setSpan(new StyleSpan(Typeface.ITALIC), pBeg, pEnd, 0);           	
	        }
	        
	        if (DataAnnotation.isUnderline(pQueryRecord, pColName)) {
	            pSSB.setSpan(new UnderlineSpan(), pBeg, pEnd, 0);           	
	        }
        }
    }
	

    /**
     * Heuristic to convert a property or text into a BinaryRef.  The property counts as an implicit
     * BinaryRef when it is a URL with an inline media style.
     * 1) pURLOverride is used if implicit and not empty.
     * 2) otherwise pBinaryRef is used if passed in.
     * 3) otherwise pURLString is used if implicit and not empty.
     * 4) otherwise null.
     *  
     * @param pURLString - the property value, possibly a URL
     * @param pURLOverride - override text, possibly a URL that takes precedence over pURLString
     * @param pBinaryRef - an explicit BinaryRef, may be null
     * @return the resolved BinaryRef, or null
     */
    private static BinaryRef asBinaryRef(String pURLString, String pURLOverride, BinaryRef pBinaryRef, WSPropertyDef pPropertyDef, String pStyle) {
    	BinaryRef wAnswer = null;
		
    	boolean wIsImplicitBR = false;
		// Only URL-typed properties with either inline media style count as implicit, so for any
		// other property only pBinaryRef can produce a result.
		if (pPropertyDef!=null && pPropertyDef.isDataDictType(DataDictionary.KEY_URL)) {
			if (DataDictionary.STYLE_INLINE_MEDIA.equals(pStyle) || DataDictionary.STYLE_INLINE_MEDIA2.equals(pStyle)) {
				wIsImplicitBR = true;
			}
		}
			
		// these may be null
		if (wIsImplicitBR && pURLOverride!=null && !pURLOverride.isEmpty()) {
			wAnswer = new BinaryRef(pURLOverride);
		} else if (pBinaryRef!=null) {
			wAnswer = pBinaryRef;
		} else if (wIsImplicitBR && pURLString!=null && !pURLString.isEmpty()) {
			wAnswer = new BinaryRef(pURLString);
		}
		
		return wAnswer;
	}
	
}
