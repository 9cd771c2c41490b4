package androidx.work.impl.utils.taskexecutor;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * In WorkManagerTaskExecutor, getMainThreadExecutor() runs tasks on the main thread and
 * executeOnBackgroundThread() passes them to the SerialExecutor.
 */
public interface TaskExecutor {
  Executor getMainThreadExecutor();
  
  void executeOnBackgroundThread(Runnable runnable);
  
  SerialExecutor getBackgroundExecutor();
}
