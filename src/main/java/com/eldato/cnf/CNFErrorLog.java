/*
 * Collects binding-error messages process-wide through one shared instance: add appends, report
 * shows all pending messages in one dialog with a Continue button and then empties the list, and
 * clear discards them. Each method is synchronized on the instance.
 */
package com.eldato.cnf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class CNFErrorLog{
	public static final CNFErrorLog INSTANCE = new CNFErrorLog();
	private ArrayList<String> fMessages = new ArrayList<String>();
	
	public synchronized void add(String pMessage){
		this.fMessages.add(pMessage);
	}
	
	public synchronized void clear(){
		this.fMessages = new ArrayList<String>();
	}
	
	public synchronized void report(Context pContext){
		// An empty log shows no dialog.
		if(this.fMessages.size() > 0){
			AlertDialog.Builder wB = new AlertDialog.Builder(pContext);
			wB.setMessage(formatMessageText());
			wB.setPositiveButton("Continue", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//no op
				}
			});
			wB.create();
			wB.show();
			this.fMessages = new ArrayList<String>();
		}
	}
	
	private String formatMessageText(){
		// One message per line, each followed by a newline.
		StringBuffer wSB = new StringBuffer();
		for(String wS : this.fMessages){
			wSB.append(wS).append("\n");
		}
		return wSB.toString();
	}
}
