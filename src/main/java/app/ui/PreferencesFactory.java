/*
 * Supplies SharedPreferences by calling AppModule.providePreferences and rejecting null. Unlike
 * the Core and Discount factories, the module returns its single stored prefs field, so every get
 * returns the same object that Discount, Tax and Tip were given.
 */
package app.ui;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Class created by Dagger 2 to inject the SharedPreferences object.
 */
public final class PreferencesFactory implements Factory<SharedPreferences> {
    public final AppModule module;

    public PreferencesFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public SharedPreferences get() {
        return providePreferences(module);
    }

    public static PreferencesFactory create(AppModule module) {
        return new PreferencesFactory(module);
    }

    public static SharedPreferences providePreferences(AppModule instance) {
        return provideNonNullPreferences(instance);
    }

    public static SharedPreferences provideNonNullPreferences(AppModule instance) {
        SharedPreferences preferences = instance.providePreferences();
        // checkNotNull throws NullPointerException with this message if the module's prefs field
        // is null.
        Preconditions.checkNotNull(preferences, "Cannot return null from a non-@Nullable @Provides method");
        return preferences;
    }
}
