/*
 * Uses the same dispatch scheme as BackgroundTask: a type number chosen at construction picks one
 * branch of run(), which casts target and argument and performs a single action. Branches complete
 * a pending provider exactly once, prepare a thread from its factory's priority and StrictMode
 * policy, bridge runnables and callables into a resolvable future, cancel work, persist non-fatal
 * crash events, forward media session callbacks and notify work listeners.
 */
package app.concurrent;

import activity.BackDispatcher;
import activity.BaseComponentActivity;

import android.graphics.Typeface;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.WorkInfo;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.opentok.android.MuteForcedInfo;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.SubscriberKit;

import app.scheduling.DelayedTokenScheduler;

import crash.CrashController;
import crash.CrashCore;
import crash.CrashHandler;
import crash.SessionReporter;

import executors.DelegatingScheduledFuture;
import executors.PolicyThreadFactory;

import fonts.FontLoader;

import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import settings.SettingsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;

import bridalor.flutter.bridalor_video.BridalorProgrammableVideoPlugin;

import work.WorkCanceller;
import work.WorkController;
import work.WorkProcessor;

public final class TaskRunnable implements Runnable {
  public final Object argument;
  public final Object target;
  public final int type;

  public TaskRunnable(Object target, int type, Object argument) {
    this.type = type;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0:
        PendingProvider pending = (PendingProvider)this.target;
        Provider provider = (Provider)this.argument;
        // The NOT_PROVIDED check is made before locking; inside the lock the waiting listener is
        // taken and cleared and the delegate installed, and the listener is called only after the
        // lock is released, so its code never runs while holding the pending provider's monitor. A
        // later call finds the delegate already set and throws.
        if (pending.delegate == PendingProvider.NOT_PROVIDED) {
          Deferred.DeferredHandler listener;
          synchronized (pending) {
            listener = pending.listener;
            pending.listener = null;
            pending.delegate = provider;
          }
          listener.handle(provider);
          return;
        } else {
          throw new IllegalStateException("provide() can be called only once.");
        }
      case 1:
        PolicyThreadFactory threadFactory = (PolicyThreadFactory)this.target;
        // Applied to the thread that calls run(), before the wrapped runnable, so the factory's
        // priority and, when present, its StrictMode policy govern everything that runnable does.
        Process.setThreadPriority(threadFactory.priority);
        StrictMode.ThreadPolicy policy = threadFactory.threadPolicy;
        if (policy != null) {
          StrictMode.setThreadPolicy(policy);
        }

        ((Runnable)this.argument).run();
        return;
      case 2:
        Runnable task = (Runnable)this.target;
        try {
          task.run();
          return;
        } catch (Exception e) {
          DelegatingScheduledFuture.Completer completer = (DelegatingScheduledFuture.Completer)this.argument;
          completer.outer.setException(e);
          // The exception first fails the outer future, so waiters see it, and is then rethrown to
          // the executor running this task.
          throw e;
        }
      case 3:
        Callable callable = (Callable)this.target;
        // Unlike type 2, a failure here is only stored in the future and is not rethrown.
        ResolvableFuture future = ((DelegatingScheduledFuture.Completer)this.argument).outer;
        try {
          future.set(callable.call());
          return;
        } catch (Exception e) {
          future.setException(e);
          return;
        }
      case 4:
        WorkCanceller.cancel((WorkController)this.target, ((UUID)this.argument).toString());
        return;
      case 5:
        // Cancels every work id the database reports as unfinished, one at a time through the
        // controller.
        Iterator iterator = ((ArrayList)((WorkDatabase)this.target).workSpecDao().getAllUnfinishedWork()).iterator();

        while(iterator.hasNext()) {
          String unfinishedId = (String)iterator.next();
          WorkCanceller.cancel((WorkController)this.argument, unfinishedId);
        }
        return;
      case 6:
        CrashController controller = (CrashController)this.target;
        controller.writeFlag((String)this.argument, Boolean.FALSE);
        return;
      case 7:
        CrashController crashController = ((CrashCore)this.target).controller;
        Thread currentThread = Thread.currentThread();
        long millis = System.currentTimeMillis();
        CrashHandler handler = crashController.crashHandler;
        // Nothing is recorded while the crash handler is already handling an exception; a missing
        // handler does not block recording.
        if (handler == null || !handler.isHandlingException.get()) {
          // The timestamp is in whole seconds: 12345678 ms becomes 12345.
          long timestamp = millis / 1000L;
          String sessionId = crashController.getCurrentSessionId();
          // Without an open session the event is dropped with only a warning.
          if (sessionId == null) {
            Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.");
          } else {
            SessionReporter reporter = crashController.sessionReporter;
            String message = "Persisting non-fatal event for session ".concat(sessionId);
            // This message appears only when verbose logging is enabled for the tag.
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
              Log.v("FirebaseCrashlytics", message);
            }
            // The throwable from argument is stored with the calling thread, the session id, the
            // kind "error" and the seconds timestamp.
            reporter.persistEvent((Throwable)this.argument, currentThread, sessionId, "error", timestamp, false);
          }
        }
        return;
      case 8:
        // Performs the same initialization step as BackgroundTask type 2.
        SettingsProvider settings = (SettingsProvider)this.argument;
        ((CrashCore)this.target).initialize(settings);
        return;
      case 9:
        BaseComponentActivity activity = (BaseComponentActivity)this.target;
        BackDispatcher dispatcher = (BackDispatcher)this.argument;
        activity.addObserverForBackInvoker(dispatcher);
        return;
      case 10:
        // Types 10 through 19 pass target and argument straight to static methods of the target's
        // class; the cast on argument decides which error, stats, string or info object is handed
        // on.
        Publisher.E((Publisher)this.target, (OpentokError)this.argument);
        return;
      case 11:
        PublisherKit.x((PublisherKit)this.target, (ArrayList)this.argument);
        return;
      case 12:
        PublisherKit.C((PublisherKit)this.target, (PublisherKit.PublisherRtcStats[])this.argument);
        return;
      case 13:
        PublisherKit.d((PublisherKit)this.target, (OpentokError)this.argument);
        return;
      case 14:
        Session.a((Session)this.target, (OpentokError)this.argument);
        return;
      case 15:
        Session.C((Session)this.target, (String)this.argument);
        return;
      case 16:
        Session.H((Session)this.target, (MuteForcedInfo)this.argument);
        return;
      case 17:
        SubscriberKit.h((SubscriberKit)this.target, (SubscriberKit.SubscriberAudioStats)this.argument);
        return;
      case 18:
        SubscriberKit.B((SubscriberKit)this.target, (OpentokError)this.argument);
        return;
      case 19:
        JavaScriptChannel.a((JavaScriptChannel)this.target, (String)this.argument);
        return;
      case 20:
        ((FontLoader.Callback)this.target).onTypefaceLoaded((Typeface)this.argument);
        return;
      case 21:
        WorkProcessor processor = (WorkProcessor)this.target;
        WorkGenerationalId finishedId = (WorkGenerationalId)this.argument;
        // Iterating under the processor's lock keeps the listener collection steady against other
        // code synchronized on that lock while each listener is told that this generational id
        // finished, with false as the second argument.
        synchronized (processor.lock) {
          Iterator listenerIterator = processor.listeners.iterator();

          while(listenerIterator.hasNext()) {
            ExecutionListener workListener = (ExecutionListener)listenerIterator.next();
            workListener.onExecuted(finishedId, false);
          }
        }
        return;
      case 22:
        BridalorProgrammableVideoPlugin.postDebugAudioLog((BridalorProgrammableVideoPlugin)this.target, (String)this.argument);
        return;
      // Reached for 23 and every other unlisted value; tells the scheduler's listener to stop the
      // work for the token, giving timeout as the stop reason.
      default:
        ((DelayedTokenScheduler)this.target).listener.stopWork((StartStopToken)this.argument, WorkInfo.STOP_REASON_TIMEOUT);
        return;
    }

  }
}
