package app.ui;

import com.garvotia.evercal.Province;

/**
 * A UI listening for the selection of a province from the corresponding
 * dialog.
 */
public interface ProvinceSelectListener {
    /**
     * Called with the province the user picked in the dialog.
     */
    void onProvinceSelected(Province province);
}
