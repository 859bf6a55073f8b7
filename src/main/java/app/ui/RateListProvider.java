package app.ui;

import com.garvotia.evercal.RateLine;
import com.garvotia.evercal.RatesAdapter;

import java.util.ArrayList;

/**
 * Interface implemented by an object that is able to provide
 * the current discount or tax lines list.
 */
public interface RateListProvider {
    /**
     * Supplies the current discount or tax lines list.
     */
    ArrayList<RateLine> getRateLines();
    void                setRatesAdapter(RatesAdapter adap);
}
