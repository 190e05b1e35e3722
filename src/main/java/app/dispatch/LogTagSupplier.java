/*
 * get() asks lazyTag for the tag, passing this object as the parameter; the builder is an
 * ExpertCallbackBinder of kind 0, whose j formats "tag<identifier>".
 */
package app.dispatch;

import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.util.function.Supplier;

public final class LogTagSupplier implements Supplier {
  private final ParameterizedLazy<String, LogTagSupplier> lazyTag;

  public LogTagSupplier(String tag) {
    lazyTag = ParameterizedLazy.create(new ExpertCallbackBinder(tag, 0));
  }

  @Override
  public final String get() {
    return (String) this.lazyTag.get(this);
  }
}
