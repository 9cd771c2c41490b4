package androidx.work.impl.utils.taskexecutor;

import androidx.work.impl.utils.k;

import java.util.concurrent.Executor;

/**
 * In b, a() runs tasks on the main thread and b() passes them to k.
 */
public interface a_2 {
  Executor a();
  
  void b(Runnable runnable);
  
  k c();
}
