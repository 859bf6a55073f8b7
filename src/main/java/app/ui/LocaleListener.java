package app.ui;

import java.util.Locale;

/**
 * Interface implemented by an object notified of a locale change.
 */
public interface LocaleListener {
    /**
     * Receives the new locale together with the new country string.
     */
    void onLocaleChanged(final Locale newLocale, final String newCountry);
}
