/*
 * Builds the calculator objects from the MainActivity given at construction. The preferences file
 * is opened once, in the constructor. That same SharedPreferences object is handed to Discount,
 * Tax and Tip and is also provided on its own, so all of them share one store, while Core gets
 * only the activity.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvotia.evercal.Core;
import com.garvotia.evercal.Discount;
import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.Tax;
import com.garvotia.evercal.Tip;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger 2 module providing the application objects.
 */
@Module
public class AppModule {
    public final MainActivity activity;
    public SharedPreferences prefs;

    public AppModule(MainActivity activity) {
        this.activity = activity;
        // Opening the file here gives the module one preferences instance before any provider
        // runs; MODE_PRIVATE limits the file to this app.
        prefs = this.activity.getSharedPreferences("com.garvotia.evercal_state_preferences", Context.MODE_PRIVATE);
    }

    @Provides @Singleton
    public Core provideCore() {
        return new Core(activity);
    }

    @Provides @Singleton
    public Discount provideDiscount() {
        return new Discount(activity, prefs);
    }

    @Provides @Singleton
    public SharedPreferences providePreferences() {
        return prefs;
    }

    @Provides @Singleton
    public Tax provideTax() {
        return new Tax(activity, prefs);
    }

    @Provides @Singleton
    public Tip provideTip() {
        return new Tip(activity, prefs);
    }
}
