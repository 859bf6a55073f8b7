/*
 * Produces Core objects by delegating to AppModule.provideCore and rejecting a null result. get,
 * provideCore and provideNonNullCore all end in the same module call, which constructs a new Core
 * each time.
 */
package app.ui;

import com.garvotia.evercal.Core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Class created by Dagger 2 to inject the Core object.
 */
public final class CoreFactory implements Factory<Core> {
    public final AppModule module;

    public CoreFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Core get() {
        return provideCore(module);
    }

    public static CoreFactory create(AppModule module) {
        return new CoreFactory(module);
    }

    public static Core provideCore(AppModule instance) {
        return provideNonNullCore(instance);
    }

    public static Core provideNonNullCore(AppModule instance) {
        Core core = instance.provideCore();
        // Preconditions.checkNotNull throws NullPointerException with this message if the module
        // returns null.
        Preconditions.checkNotNull(core, "Cannot return null from a non-@Nullable @Provides method");
        return core;
    }
}
