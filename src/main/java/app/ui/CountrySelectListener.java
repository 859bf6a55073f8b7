package app.ui;

import com.garvotia.evercal.Country;

/**
 * A UI listening for the selection of a country from the corresponding
 * dialog.
 */
public interface CountrySelectListener {
    /**
     * Called with the country the user picked in the dialog.
     */
    void onCountrySelected(Country country);
}
