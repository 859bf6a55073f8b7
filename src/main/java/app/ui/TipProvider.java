/*
 * Factory that asks the AppModule for a Tip on every get, with no caching of its own. A null
 * result throws a NullPointerException with the given message. TaxComponent adds caching by
 * wrapping this factory in DoubleCheck.
 */
package app.ui;

import com.garvotia.evercal.Tip;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TipProvider implements Factory<Tip> {
  public final AppModule module;

  public TipProvider(AppModule module) {
    this.module = module;
  }

  public static TipProvider create(AppModule module) {
    return new TipProvider(module);
  }

  public static Tip provideTip(AppModule instance) {
    return provideTipChecked(instance);
  }

  public static Tip provideTipChecked(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideTip(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Tip get() {
    return provideTip(module);
  }
}
