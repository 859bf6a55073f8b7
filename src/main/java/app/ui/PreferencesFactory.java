package app.ui;

import android.content.SharedPreferences;

import d.a.b_2;
import d.a.d_2;

/**
 * Class created by Dagger 2 to inject the SharedPreferences object.
 */
public final class PreferencesFactory implements b_2<SharedPreferences> {
    public final AppModule module;

    public PreferencesFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public SharedPreferences get() {
        // Unlike the other factories, each get returns the same preferences object the module
        // holds.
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
        // Message states the contract that providePreferences must not return null.
        d_2.a(preferences, "Cannot return null from a non-@Nullable @Provides method");
        return preferences;
    }
}
