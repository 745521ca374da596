/*
 * Collects a new password twice, and also the old password when the controller reports an expiring
 * password, then hands them to HPasswordChallengeController for submission. buildPropertySpecs and
 * performContinue both consult shouldPromptOldPassword, so the fields that get built and the
 * fields that get read stay in step. Back and cancel both close the controller and finish the
 * activity. An extra menu action opens a dialog that lists the password rules.
 */
package com.telmeria.challenge;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldato.android.activity.AbstractGmlActivity;
import com.eldato.android.menu.MenuAction;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.hireach.R;
import com.selnero.java.client.model.DataDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Used to learn the new password or both the old password and new password.
 */
public class HChallengeEnterPasswordActivity extends AbstractGmlActivity {

  //Constants
  public static final String NAME_OLD_PASSWORD = "oldPassword";
  public static final String NAME_NEW_PASSWORD1 = "newPassword1";
  public static final String NAME_NEW_PASSWORD2 = "newPassword2";
  
  /*
   * Base menu plus extra actions:
   * 
   */
  @Override
  public List<MenuAction> getActions() {
    // Appends to a fresh list, so the list returned by super.getActions() is left unmodified.
    List<MenuAction> wAnswer = new ArrayList<MenuAction>();
    wAnswer.addAll(super.getActions());
    wAnswer.add(new PasswordPolicyMenuAction());
    return wAnswer;
  }
  
  /*
	 * Old password is only requested when the password is expiring.
	 */
  @Override
  protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		// prop name, prop label,  length, prop type id
		if (shouldPromptOldPassword()) {
			// The old-password field exists only in the expiring case, so performContinue must not
			// read it otherwise.
			addNewStringSpec(wAnswer, NAME_OLD_PASSWORD, "Old password",  40, DataDictionary.KEY_PASSWORD, true);
		}
		addNewStringSpec(wAnswer, NAME_NEW_PASSWORD1, "New password",  40, DataDictionary.KEY_PASSWORD, true);
		addNewStringSpec(wAnswer, NAME_NEW_PASSWORD2, "Re-type new password",  40, DataDictionary.KEY_PASSWORD, true);
		return wAnswer;
	}
  
  /* (non-Javadoc)
	 * Return the resource id of the backdrop definition file.
	 * @see com.eldato.android.activity.AbstractGmlActivity#getGmlResourceId()
	 */
	@Override
	protected int getGmlResourceId() {
		return R.raw.gml_info_collect;
	}

	/* (non-Javadoc)
	 * @see com.eldato.android.activity.AbstractGmlActivity#getBackRunnable()
	 */
	@Override
	public Runnable getBackRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				closeControllerAndFinish();
			}
		};
	}
	
	@Override
	protected void performCancel() {
		closeControllerAndFinish();
	}

	@Override
	protected void performContinue() {
		// Input is disabled before the fields are read and submitted.
		disableAllUI();
		String wOldPassword = null;
		// The old password is read only when its field was built, and the same check below chooses
		// between the three-argument and two-argument submit.
		if (shouldPromptOldPassword()) {
			wOldPassword = (String)firstPropertyBindingForName(NAME_OLD_PASSWORD).getController().getValue();
		}
		String wNewPassword1 = (String)firstPropertyBindingForName(NAME_NEW_PASSWORD1).getController().getValue();
		String wNewPassword2 = (String)firstPropertyBindingForName(NAME_NEW_PASSWORD2).getController().getValue();
		
		if (shouldPromptOldPassword()) {
			getController().submitChallengeOldNewEnterPassword(wOldPassword, wNewPassword1, wNewPassword2, this);
		} else {
			getController().submitChallengeNewEnterPassword(wNewPassword1, wNewPassword2, this);
		}
	}
	
	/**
	 * This depends on the controller's expiring-password flag, so it gives the same answer in
	 * buildPropertySpecs and performContinue as long as that flag does not change between the two
	 * calls.
	 */
	protected boolean shouldPromptOldPassword() {
		return getController().isExpiringPassword();
	}
	
	/**
	 * The activity's view controller must be an HPasswordChallengeController, otherwise this cast
	 * throws ClassCastException.
	 */
	private HPasswordChallengeController getController() {
		return (HPasswordChallengeController)getUtil().getViewController();
	}

	/**
	 * This menu entry has the id #passwordPolicy, and its perform ignores its arguments and opens
	 * the policy dialog.
	 */
	public class PasswordPolicyMenuAction  implements MenuAction{
		
		/* (non-Javadoc)
		 * @see com.eldato.android.menu.MenuAction#getLabel()
		 */
		@Override
		public String getLabel() {
			return "NA";
		}

		/* (non-Javadoc)
		 * @see com.eldato.android.menu.MenuAction#perform(java.util.List, java.lang.Runnable)
		 */
		@Override
		public void perform(List<String> pTargetObjectIds, Runnable pRefreshUIRunnable) {
			performPasswordPolicy();
		}

		@Override
		public String getId() {
			return "#passwordPolicy";
		}
	}
	
	/**
	 * Shown verbatim as the policy dialog message, with one rule per line.
	 */
	private static final String PASSWORD_POLICY_TEXT = 
			"have exactly 8 characters\n"
			+ "have no more than 8 characters\n"
			+ "not contain uppercase/capital letters\n"
			+ "have at least 1 special character, # or $\n"
			+ "start with a letter\n"
			+ "have at least 1 number\n"
			+ "only contain # or $ as your special character choice\n"
			+ "not contain the profile ID or name\n"
			+ "not contain the profile ID or name backwards\n"
			+  "not contain an @ sign\n"
  		+ "not be an old password\n"
			+ "not have been used in the last 850 days";

	protected void performPasswordPolicy() {
		
		// The only button is Continue, and its listener does nothing, so the dialog closes and the
		// user stays on this activity to keep typing.
		AlertDialog.Builder wAB = new AlertDialog.Builder(this)
			.setTitle("The password must:")
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				
				@Override
			  public void onClick(DialogInterface pDialog, int pWhichButton) {
					// We'll let the user remain on the same activity to proceed
			  }
		  }).setMessage(PASSWORD_POLICY_TEXT);
		wAB.create().show();
	}
	
	
}
