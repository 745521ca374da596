/*
 * Classifies server errors by comparing the wrapped exception's name against fixed server-side
 * class names. Each check returns false for null input instead of throwing, and the Exception
 * overload only looks inside ServiceException instances that carry a WSException.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSException;
import com.eldato.soi.v02.connector.json.WSResult;
import com.selnero.java.client.ServiceException;

public class ExceptionUtil {

	public static boolean isDialogModelNotFound(Exception pException) {
		boolean wAnswer = false;
		// Any other exception type, or a ServiceException without a wrapped server exception,
		// yields false.
		if (pException instanceof ServiceException && ((ServiceException) pException).getWsException() != null) {
			wAnswer = isDialogModelNotFound(((ServiceException) pException).getWsException());
		}
		return wAnswer;
	}

	public static boolean isDialogModelNotFound(WSException pWSException) {
		boolean wAnswer = false;
		if (pWSException != null) {
			if (pWSException.getName().equals("com.eldato.soi.v02.DialogModelNotFoundException")) {
				wAnswer = true;
			}
		}
		return wAnswer;
	}
	
	public static boolean isDialogModelNotFound(WSResult pResult) {
		boolean wAnswer = false;
		if (pResult != null) wAnswer = isDialogModelNotFound(pResult.getException());
		return wAnswer;
	}
	
	public static boolean isSessionExpired(WSResult pResult) {
		boolean wAnswer = false;
		// Names must match exactly; no prefix or subclass matching is done.
		if (pResult != null && pResult.getException() != null) {
			if (pResult.getException().getName().equals("com.selnero.core.dialog.SessionExpiredException")) {
				wAnswer = true;
			}
		}
		return wAnswer;
	}

	public static boolean isSessionNotFound(WSResult pResult) {
		boolean wAnswer = false;
		if (pResult != null && pResult.getException() != null) {
			if (pResult.getException().getName().equals("com.selnero.core.dialog.SessionNotFoundException")) {
				wAnswer = true;
			}
		}
		return wAnswer;
	}	

}
