/*
 * Produces Discount objects by calling AppModule.provideDiscount and refusing a null result. Every
 * path (get, provideDiscount, provideNonNullDiscount) ends in that module call, which builds a new
 * Discount on the module's activity and shared preferences each time.
 */
package app.ui;

import com.garvotia.evercal.Discount;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Class created by Dagger 2 to inject the Discount object.
 */
public final class DiscountFactory implements Factory<Discount> {
    public final AppModule module;

    public DiscountFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Discount get() {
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
        // A null here makes checkNotNull throw NullPointerException carrying this message.
        Preconditions.checkNotNull(discount, "Cannot return null from a non-@Nullable @Provides method");
        return discount;
    }
}
