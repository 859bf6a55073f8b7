/*
 * Dagger component exposing the four objects built by AppModule; because of the singleton scope,
 * each getter returns one shared instance for as long as the component lives.
 */
package app.ui;

import com.garvotia.evercal.Core;
import com.garvotia.evercal.Discount;
import com.garvotia.evercal.Tax;
import com.garvotia.evercal.Tip;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Dagger 2 component providing the application objects.
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    Core getCore();

    Tip getTip();

    Discount getDiscount();

    Tax getTax();
}
