/*
 * Builds the SDK's shared objects once: the application context, a scope with a reporter exception
 * handler, the store and the config.
 */
package yads;

import android.content.Context;

import kotlinx.coroutines.w2;

public final class AppContainer {
  public final Context appContext;
  public final kotlinx.coroutines.o0 scope;
  public final SdkStore store;
  public final SdkConfig config;

  public AppContainer(final Context context, final SdkConfig config) {
    // The application context is kept rather than the given one, so the container does not hold a
    // shorter-lived context.
    Context applicationContext = context.getApplicationContext();
    // The reporter handler is built from config.context, not the context passed in.
    kotlinx.coroutines.o0 scope = kotlinx.coroutines.p0.a(w2.b(null, 1, null).plus(kotlinx.coroutines.e1.a()).plus(new ReporterExceptionHandler(ReporterProvider.get(config.context, config.context))));
    SdkStore store = new SdkStore(applicationContext, config);
    this.appContext = applicationContext;
    this.config = config;
    this.scope = scope;
    this.store = store;
  }
}
