/*
 * Dependency component that builds its providers from one AppModule supplied through Builder.
 * initialize wraps each module factory in DoubleCheck, so each getter returns the same instance on
 * every call for this component.
 */
package app.ui;

import com.garvotia.evercal.Core;
import com.garvotia.evercal.Discount;
import com.garvotia.evercal.Tax;
import com.garvotia.evercal.Tip;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TaxComponent implements AppComponent {

  public Provider<Tax> taxProvider;

  public Provider<Core> coreProvider;

  public Provider<Discount> discountProvider;

  public Provider<Tip> tipProvider;

  public TaxComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each DoubleCheck keeps its first result, so each module provide method runs at most once per
   * component.
   */
  public final void initialize(final Builder builder) {
    this.discountProvider = DoubleCheck.provider(DiscountFactory.create(builder.module));
    this.tipProvider = DoubleCheck.provider(TipProvider.create(builder.module));
    this.taxProvider = DoubleCheck.provider(TaxProvider.create(builder.module));
    this.coreProvider = DoubleCheck.provider(CoreFactory.create(builder.module));
    DoubleCheck.provider(PreferencesFactory.create(builder.module));
  }

  @Override
  public Tax getTax() { return taxProvider.get(); }

  @Override
  public Tip getTip() { return tipProvider.get(); }

  @Override
  public Discount getDiscount() { return discountProvider.get(); }

  @Override
  public Core getCore() {
    return coreProvider.get();
  }

  public static final class Builder {
    public AppModule module;

    public Builder() {}

    public AppComponent build() {
      // build throws when setModule was never called; setModule itself throws on null.
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new TaxComponent(this);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
