package app.ui;

import com.garvotia.evercal.Discount;

import d.a.b_2;
import d.a.d_2;

/**
 * Class created by Dagger 2 to inject the Discount object.
 */
public final class DiscountFactory implements b_2<Discount> {
    public final AppModule module;

    public DiscountFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Discount get() {
        // Each get builds a new Discount on the module's preferences; this factory caches nothing.
        return provideDiscount(module);
    }

    public static DiscountFactory create(AppModule module) {
        return new DiscountFactory(module);
    }

    public static Discount provideDiscount(AppModule instance) {
        return provideNonNullDiscount(instance);
    }

    public static Discount provideNonNullDiscount(AppModule instance) {
        Discount discount = instance.provideDiscount();
        // Message states the contract that provideDiscount must not return null.
        d_2.a(discount, "Cannot return null from a non-@Nullable @Provides method");
        return discount;
    }
}
