package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class WorkManagerTaskExecutor implements TaskExecutor {
  /**
   * Never runs a task inline. Each task is posted to the main-looper handler and runs later on the
   * UI thread.
   */
  private final Executor mMainThreadExecutor = new Executor() {
      @Override
      public void execute(Runnable runnable) {
        WorkManagerTaskExecutor.this.postToMainThread(runnable);
      }
    };
  
  private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
  
  private final SerialExecutor mBackgroundExecutor;
  
  /**
   * One SerialExecutor wraps the given executor, and executeOnBackgroundThread() and
   * getBackgroundExecutor() share it.
   */
  public WorkManagerTaskExecutor(Executor executor) {
    this.mBackgroundExecutor = new SerialExecutor(executor);
  }
  
  @Override
  public void executeOnBackgroundThread(Runnable runnable) {
    this.mBackgroundExecutor.execute(runnable);
  }
  
  @Override
  public Executor getMainThreadExecutor() {
    return this.mMainThreadExecutor;
  }
  
  @Override
  public SerialExecutor getBackgroundExecutor() {
    return this.mBackgroundExecutor;
  }
  
  public void postToMainThread(Runnable runnable) {
    this.mMainThreadHandler.post(runnable);
  }
}
