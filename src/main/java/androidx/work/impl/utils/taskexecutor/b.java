package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.k;

import java.util.concurrent.Executor;

public class b implements a_2 {
  /**
   * Never runs a task inline. Each task is posted to the main-looper handler and runs later on the
   * UI thread.
   */
  private final Executor c = new Executor() {
      @Override
      public void execute(Runnable runnable) {
        b.this.d(runnable);
      }
    };
  
  private final Handler b = new Handler(Looper.getMainLooper());
  
  private final k a;
  
  /**
   * One k wraps the given executor, and b() and c() share it.
   */
  public b(Executor executor) {
    this.a = new k(executor);
  }
  
  @Override
  public void b(Runnable runnable) {
    this.a.execute(runnable);
  }
  
  @Override
  public Executor a() {
    return this.c;
  }
  
  @Override
  public k c() {
    return this.a;
  }
  
  public void d(Runnable runnable) {
    this.b.post(runnable);
  }
}
