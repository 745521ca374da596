package com.eldato.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.activity.DocumentImageActivity;
import com.eldato.gml.CascadingGML;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.CvBitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decoding, sizing, styling, saving and showing of bitmaps.
 */
public class BitmapUtil {

	/**
	 * Cap insets of a stretchable image, in pixels from each edge, given in the order top, left,
	 * bottom, right. The middle part stretches, the corners keep their size.
	 */
	public static class NinePatchInsets {
		public final int top;
		public final int left;
		public final int bottom;
		public final int right;

		public NinePatchInsets(int pTop, int pLeft, int pBottom, int pRight) {
			top = pTop;
			left = pLeft;
			bottom = pBottom;
			right = pRight;
		}
	}

	/**
	 * An image source that is a local file or a URL. It is read whole, once per decode.
	 */
	public static class Streamable {
		private File fFile;
		private URL fURL;

		public Streamable(File pFile) {
			fFile = pFile;
		}

		public Streamable(URL pURL) {
			fURL = pURL;
		}

		public byte[] readAll() throws IOException {
			InputStream wIn = (fFile != null) ? new FileInputStream(fFile) : CvBitmapUtil.asInputStream(fURL);
			try {
				ByteArrayOutputStream wOut = new ByteArrayOutputStream();
				byte[] wBuffer = new byte[8192];
				for (int wRead; (wRead = wIn.read(wBuffer)) != -1; ) {
					wOut.write(wBuffer, 0, wRead);
				}
				return wOut.toByteArray();
			} finally {
				wIn.close();
			}
		}
	}

	private static final int ROUNDED_CORNER_DIVISOR = 8;

	/**
	 * Cached from the tenant (or the preference) on first use; cleared for each new logon.
	 */
	private static String fImageServiceURL;

	// SIZING //

	/**
	 * Fits a width and height into a box, keeping the aspect ratio. A box side of zero or less
	 * does not limit. Without pAllowUpscale an image that already fits keeps its size.
	 */
	public static Point scaleToFit(int pWidth, int pHeight, int pMaxWidth, int pMaxHeight, boolean pAllowUpscale) {
		float wScale = Float.MAX_VALUE;
		if (pMaxWidth > 0 && pWidth > 0) wScale = (float) pMaxWidth / pWidth;
		if (pMaxHeight > 0 && pHeight > 0) wScale = Math.min(wScale, (float) pMaxHeight / pHeight);
		if (wScale == Float.MAX_VALUE || (!pAllowUpscale && wScale > 1f)) wScale = 1f;
		return new Point(Math.max(1, Math.round(pWidth * wScale)), Math.max(1, Math.round(pHeight * wScale)));
	}

	public static Point scaleToFit(int pWidth, int pHeight, int pMaxWidth, int pMaxHeight) {
		return scaleToFit(pWidth, pHeight, pMaxWidth, pMaxHeight, true);
	}

	/**
	 * The box is a long side and a short side: it is turned to the image's orientation first, so
	 * a portrait photo fitted to 800x600 becomes at most 600x800. Never scales up.
	 */
	public static Point calculateScaledImageBestFit(int pWidth, int pHeight, int pMaxWidth, int pMaxHeight) {
		boolean wTurn = (pWidth > pHeight) != (pMaxWidth > pMaxHeight);
		return scaleToFit(pWidth, pHeight, wTurn ? pMaxHeight : pMaxWidth, wTurn ? pMaxWidth : pMaxHeight, false);
	}

	/**
	 * Fits into the box as given, without turning it.
	 */
	public static Point calculateScaledImageBestFit(int pWidth, int pHeight, int pMaxWidth, int pMaxHeight, boolean pAllowUpscale) {
		return scaleToFit(pWidth, pHeight, pMaxWidth, pMaxHeight, pAllowUpscale);
	}

	/**
	 * The height that keeps the aspect ratio at a new width, e.g. 200x100 at width 50 gives 25.
	 */
	public static int calcHeightFromWidth(int pWidth, int pHeight, int pNewWidth) {
		return (pWidth > 0) ? Math.round((float) pHeight * pNewWidth / pWidth) : pHeight;
	}

	/**
	 * The largest power of two that keeps the decoded image at least as big as the requested size
	 * on both sides. The options must hold the bounds of a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
		int wAnswer = 1;
		if (pReqWidth > 0 && pReqHeight > 0) {
			while ((pOptions.outWidth / (wAnswer * 2)) >= pReqWidth && (pOptions.outHeight / (wAnswer * 2)) >= pReqHeight) {
				wAnswer *= 2;
			}
		}
		return wAnswer;
	}

	// DECODING AND SAVING //

	/**
	 * Decodes the image, sampled down toward pSize when one is given (a side of -1 means none).
	 * Null when the data is not an image.
	 */
	public static Bitmap decodeStream(Streamable pStreamable, Point pSize) throws IOException {
		byte[] wBytes = pStreamable.readAll();
		BitmapFactory.Options wOptions = new BitmapFactory.Options();
		if (pSize != null && pSize.x > 0 && pSize.y > 0) {
			wOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(wBytes, 0, wBytes.length, wOptions);
			wOptions.inSampleSize = calculateInSampleSize(wOptions, pSize.x, pSize.y);
			wOptions.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(wBytes, 0, wBytes.length, wOptions);
	}

	/**
	 * PNG bytes of the bitmap.
	 */
	public static byte[] toByteArray(Bitmap pBitmap) {
		ByteArrayOutputStream wOut = new ByteArrayOutputStream();
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, wOut);
		return wOut.toByteArray();
	}

	/**
	 * Writes the bitmap as a JPEG file, making its folder when needed. A failure is logged.
	 */
	public static void saveBitmapToLocal(Bitmap pBitmap, String pPath) {
		File wFile = new File(pPath);
		if (wFile.getParentFile() != null) {
			wFile.getParentFile().mkdirs();
		}
		// EditorModelController.pathFor leaves an empty directory at a binary's path until it is written.
		wFile.delete();
		try {
			OutputStream wOut = new FileOutputStream(wFile);
			try {
				pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, wOut);
			} finally {
				wOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// STYLING //

	/**
	 * Clips the bitmap to the mask (CascadingGML.IMAGE_MASK_CIRCLE or IMAGE_MASK_ROUNDED) and draws
	 * a border along its edge. With no mask and no border the same bitmap is returned.
	 */
	public static Bitmap applyMaskAndBorder(Bitmap pBitmap, String pMask, Integer pBorderColor, Integer pBorderThickness) {
		boolean wCircle = CascadingGML.IMAGE_MASK_CIRCLE.equals(pMask);
		boolean wRounded = CascadingGML.IMAGE_MASK_ROUNDED.equals(pMask);
		boolean wBorder = pBorderColor != null && pBorderThickness != null && pBorderThickness > 0;
		if (pBitmap == null || (!wCircle && !wRounded && !wBorder)) {
			return pBitmap;
		}
		int wW = pBitmap.getWidth();
		int wH = pBitmap.getHeight();
		Bitmap wAnswer = Bitmap.createBitmap(wW, wH, Bitmap.Config.ARGB_8888);
		Canvas wCanvas = new Canvas(wAnswer);
		Paint wPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wPaint.setShader(new BitmapShader(pBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		drawShape(wCanvas, wPaint, wW, wH, 0, wCircle, wRounded);
		if (wBorder) {
			Paint wStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			wStroke.setStyle(Paint.Style.STROKE);
			wStroke.setColor(pBorderColor);
			wStroke.setStrokeWidth(pBorderThickness);
			drawShape(wCanvas, wStroke, wW, wH, pBorderThickness / 2f, wCircle, wRounded);
		}
		return wAnswer;
	}

	private static void drawShape(Canvas pCanvas, Paint pPaint, int pW, int pH, float pInset, boolean pCircle, boolean pRounded) {
		RectF wRect = new RectF(pInset, pInset, pW - pInset, pH - pInset);
		if (pCircle) {
			pCanvas.drawCircle(pW / 2f, pH / 2f, Math.min(pW, pH) / 2f - pInset, pPaint);
		} else if (pRounded) {
			float wRadius = Math.min(pW, pH) / (float) ROUNDED_CORNER_DIVISOR;
			pCanvas.drawRoundRect(wRect, wRadius, wRadius, pPaint);
		} else {
			pCanvas.drawRect(wRect, pPaint);
		}
	}

	/**
	 * A drawable that stretches only the part of the bitmap inside the cap insets. The nine-patch
	 * chunk is built here: one stretch span per axis and nine regions with no fixed colour.
	 */
	public static Drawable createNinePathWithCapInsets(Resources pResources, Bitmap pBitmap, NinePatchInsets pInsets) {
		ByteBuffer wChunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		wChunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
		// x and y div offsets, padding left/right/top/bottom, colours offset: set by the platform
		for (int i = 0; i < 7; i++) {
			wChunk.putInt(0);
		}
		wChunk.putInt(pInsets.left).putInt(pBitmap.getWidth() - pInsets.right);
		wChunk.putInt(pInsets.top).putInt(pBitmap.getHeight() - pInsets.bottom);
		for (int i = 0; i < 9; i++) {
			wChunk.putInt(1); // Res_png_9patch NO_COLOR
		}
		return new NinePatchDrawable(pResources, pBitmap, wChunk.array(), new Rect(), null);
	}

	// SHOWING //

	/**
	 * Opens the image viewer on the image. Inline data is handed over as a drawable (the one the
	 * view shows if it cannot be decoded); any other image is fetched by the viewer from its path.
	 */
	public static void displayImage(BinaryRef pBinaryRef, ImageView pImageView) {
		AndroidApplicationProvider wP = AndroidApplicationProvider.getInstance();
		if (pBinaryRef.hasInlineData()) {
			byte[] wBytes = Base64.decode((String) pBinaryRef.getWSBinaryRef().getValue(), Base64.DEFAULT);
			Bitmap wB = BitmapFactory.decodeByteArray(wBytes, 0, wBytes.length);
			Activity wA = wP.getCurrentActivity().getActivity();
			DocumentImageActivity.DRAWABLE = (wB != null) ? new BitmapDrawable(wA.getResources(), wB)
					: ((pImageView != null) ? pImageView.getDrawable() : null);
			wA.startActivity(new Intent(wA, DocumentImageActivity.intentClass()).putExtra(DocumentImageActivity.DOC_DRAWABLE, true));
		} else {
			wP.navigateTo(resolveImageURL(pBinaryRef.getPath()), "image");
		}
	}

	/**
	 * A path with no scheme that is not an absolute file path is taken as relative to the image
	 * service.
	 */
	private static String resolveImageURL(String pPath) {
		if (pPath == null || pPath.contains("://") || pPath.startsWith("/")) {
			return pPath;
		}
		if (fImageServiceURL == null) {
			fImageServiceURL = Application.getInstance().getTPImageServiceURL();
			if (fImageServiceURL == null) {
				fImageServiceURL = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getContext()).getImageServiceURL();
			}
		}
		return fImageServiceURL + pPath;
	}

	public static void resetImageServiceURL() {
		fImageServiceURL = null;
	}

	/**
	 * Lets go of what the view shows, so the bitmaps can be collected with the screen.
	 */
	public static void releaseImageView(ImageView pImageView) {
		if (pImageView != null) {
			pImageView.setImageDrawable(null);
			pImageView.setBackground(null);
		}
	}
}
