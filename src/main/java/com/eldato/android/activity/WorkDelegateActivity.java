/*
 * Runs one delegated task as a small state machine driven by onResume. onCreate opens the
 * controller's view and puts a context for it into the intent before super.onCreate runs. Each
 * onResume advances fLifeCycle one step. Without a session, the first resume starts logon, the
 * second performs the task and the third finishes the activity and closes the controller. With a
 * session already active, performTask runs on the first resume and the second resume finishes.
 * handleSessionNotFound sends the next resume straight to the finishing step.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eldato.android.AndroidPage;
import com.eldato.android.v2.activity.WorkDelegateActivityV2;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndWorkDelegateViewController;
import com.selnero.java.client.Application;

public class WorkDelegateActivity extends CvActivity
{

   public static final String IS_WORK_DELEGATE = "com.eldato.android.activity.isWorkDelegate";

   private AndWorkDelegateViewController fController = new AndWorkDelegateViewController(new AndroidPage(AndWorkDelegateViewController.CONTROLLER_HANDLE));
   private LifeCycle fLifeCycle = LifeCycle.REQUEST_SESSION;

   public static Class<?> intentClass()
   {
      return WorkDelegateActivityV2.class;
   }

   @Override
   public void onCreate(Bundle pSavedInstanceState)
   {

      CvActivityUtil.ensureSystemPrimed(this);
      disableExtendedResumeBehavior();

      fLifeCycle = LifeCycle.REQUEST_SESSION;

      Log.d("eldato", "WorkDelegateActivity.onCreate executed");

      try
      {

         getCvApplication().openView(fController);

      } catch (Exception e)
      {
         e.printStackTrace();
      }
      getIntent().putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(fController));

      super.onCreate(pSavedInstanceState);
   }

   @Override
   public void handleSessionNotFound()
   {
      fLifeCycle = LifeCycle.FINISH;
   }

   @Override
   protected void onActivityResult(int pRequestCode, int pResultCode, Intent data)
   {
      Log.d("eldato", "WorkDelegateActivity.onActivityResult executed");

   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // An existing session skips logon, so REQUEST_SESSION becomes PERFORM_TASK and the task runs
      // on this same resume.
      if (fLifeCycle == LifeCycle.REQUEST_SESSION && hasActiveSession())
         fLifeCycle = LifeCycle.PERFORM_TASK;

      if (fLifeCycle == LifeCycle.REQUEST_SESSION)
      {
         // No active session, continue logon
         fLifeCycle = LifeCycle.PERFORM_TASK;

         fController.proceedToLogon(this);
      } else if (fLifeCycle == LifeCycle.PERFORM_TASK)
      {
         fLifeCycle = LifeCycle.FINISH;

         fController.performTask(this);
      } else if (fLifeCycle == LifeCycle.FINISH)
      {
         fLifeCycle = LifeCycle.DONE;

         finish();

         fController.close();
      } else if (fLifeCycle == LifeCycle.DONE)
      {
         Log.d("eldato", "WorkDelegateActivity.onResume - LifeCycle.DONE");
      }
   }

   @Override
   protected void onStart()
   {
      super.onStart();

   }

   private boolean hasActiveSession()
   {
      // True only when the session has not expired and a session handle exists.
      return !Application.getInstance().getSessionExpired() && Application.getInstance().getSessionHandle() != null;
   }

   private enum LifeCycle
   {
      REQUEST_SESSION,

      PERFORM_TASK,

      FINISH,

      DONE
   }
}
