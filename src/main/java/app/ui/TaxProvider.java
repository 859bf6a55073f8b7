/*
 * Factory that asks the AppModule for a Tax on every get, with no caching of its own. A null
 * result throws a NullPointerException with the given message. TaxComponent adds caching by
 * wrapping this factory in DoubleCheck.
 */
package app.ui;

import com.garvotia.evercal.Tax;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TaxProvider implements Factory<Tax> {
  public final AppModule module;

  public TaxProvider(AppModule module) {
    this.module = module;
  }

  public static TaxProvider create(AppModule module) {
    return new TaxProvider(module);
  }

  public static Tax provideTax(AppModule instance) {
    return provideTaxChecked(instance);
  }

  public static Tax provideTaxChecked(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideTax(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Tax get() {
    return provideTax(module);
  }
}
