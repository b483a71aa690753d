/*
 * Packs one deferred action into a Runnable: the constructor stores a type number, a target and an
 * argument, and run() switches on the type, casts both objects to the classes that branch expects
 * and performs that one action. Callers must pair each type with matching objects, since a
 * mismatch only surfaces as a ClassCastException when run() executes.
 */
package app.concurrent;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.M_2;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.constraints.ConstraintListener;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import crash.CrashCore;

import profiles.InstallerTask;

import runtime.SendContext;
import runtime.TransportClient;
import runtime.TransportHost;

import sending.ReportSender;

import serial.SerialTaskExecutor;

import settings.SettingsProvider;

import tasks.TaskSource;

import trackers.StateTracker;

import transport.EventTransport;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import bridalor.flutter.bridalor_video.BridalorProgrammableVideoPlugin;

public final class BackgroundTask implements Runnable {
  public final Object argument;
  public final Object target;
  public final int type;

  public BackgroundTask(Object target, int type, Object argument) {
    this.type = type;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0:
        LazySet lazySet = (LazySet)this.target;
        Provider provider = (Provider)this.argument;
        // Holding the set's monitor keeps the null check on values and the add together: while
        // values is null the provider is only queued, and once values exists the provider is
        // resolved at once and its value added.
        synchronized (lazySet) {
          if (lazySet.values == null) {
            lazySet.providers.add(provider);
          } else {
            lazySet.values.add(provider.get());
          }
        }
        return;
      case 1:
        Iterator iterator = ((List)this.target).iterator();

        while(iterator.hasNext()) {
          ConstraintListener stateListener = (ConstraintListener)iterator.next();
          // Every listener in the list receives the tracker's currentState, read afresh on each
          // pass.
          stateListener.onConstraintChanged(((StateTracker) this.argument).currentState);
        }
        return;
      case 2:
        ((CrashCore)this.target).initialize((SettingsProvider)this.argument);
        return;
      case 3:
        ReportSender sender = (ReportSender)this.target;
        CountDownLatch latch = (CountDownLatch)this.argument;

        try {
          EventTransport transport = sender.transport;
          // Only a TransportClient can be forced to upload; anything else just logs a warning.
          if (transport instanceof TransportClient) {
            // The transport's send context is raised to HIGHEST priority before the shared
            // uploader is asked to upload it.
            SendContext sendContext = ((TransportClient)transport).context.withPriority(Priority.HIGHEST);
            TransportHost.getInstance().uploader.upload(sendContext, 1);
          } else {
            String tag = "TRuntime.ForcedSender";
            if (Log.isLoggable(tag, Log.WARN)) {
              Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport));
            }
          }
        } catch (Exception e) {
        }

        // Runs after the try, so an exception from the upload is swallowed and a thread waiting on
        // the latch is still released.
        latch.countDown();
        return;
      // Reports the job to the scheduler as finished, passing false so no reschedule is requested.
      case 4:
        ((JobInfoSchedulerService)this.target).jobFinished((JobParameters)this.argument, false);
        return;
      case 5:
        Handler handler = ProfileInstallerInitializer.b_2.a(Looper.getMainLooper());
        // The delay is 5000 ms plus a random 0 to 999 ms, so the install task runs on the main
        // looper between 5000 and 5999 ms from now; nextInt returning 437 gives 5437 ms.
        int delay = new Random().nextInt(1000);
        Context context = (Context)this.argument;
        handler.postDelayed(new InstallerTask(1, context), delay + 5000);
        return;
      case 6:
        Runnable command = (Runnable)this.target;
        SerialTaskExecutor queue = (SerialTaskExecutor)this.argument;
        try {
          // scheduleNext runs in finally, so the serial queue moves on to its next task even when
          // this command throws.
          command.run();
          return;
        } finally {
          queue.scheduleNext();
        }
      case 7:
        M_2 controller = (androidx.fragment.app.e_2)this.target;
        M_2.c_2 operation = (M_2.c_2)this.argument;
        controller.a(operation);
        return;
      case 8:
        M_2.c_2 transitionOperation = (M_2.c_2)this.target;
        androidx.fragment.app.e_2.g_2 transitionInfo = (androidx.fragment.app.e_2.g_2)this.argument;
        // Level 2 is Log.VERBOSE, so the completion message is built only when verbose logging is
        // on for FragmentManager.
        if (Log.isLoggable("FragmentManager", 2)) {
          StringBuilder builder = new StringBuilder("Transition for operation ");
          builder.append(transitionOperation);
          builder.append(" has completed");
          Log.v("FragmentManager", builder.toString());
        }
        transitionOperation.c(transitionInfo);
        return;
      case 9:
        M_2 effects = (M_2)this.target;
        M_2.b_2 stateOperation = (M_2.b_2)this.argument;
        // The operation is removed from both collections b and c of the target.
        effects.b.remove(stateOperation);
        effects.c.remove(stateOperation);
        return;
      case 10:
        TaskSource taskSource = (TaskSource)this.argument;
        FirebaseMessaging messaging = (FirebaseMessaging)this.target;
        try {
          // Either the result or the thrown exception is placed on the task source, so the
          // exception reaches whoever waits on the task instead of escaping run().
          taskSource.setResult(messaging.a());
        } catch (Exception e) {
          taskSource.task.setException(e);
        }
        return;
      case 11:
        TaskSource resultSource = (TaskSource)this.argument;
        com.google.firebase.messaging.p_2 messagingTask = (com.google.firebase.messaging.p_2)this.target;
        try {
          resultSource.setResult(messagingTask.b());
        } catch (Exception e) {
          resultSource.task.setException(e);
        }
        return;
      default:
        // Reached for any type other than 0 to 11, including negatives; the string argument is
        // posted as a debug log through the video plugin.
        BridalorProgrammableVideoPlugin.postDebugLog((BridalorProgrammableVideoPlugin)this.target, (String)this.argument);
        return;
    }
  }
}
