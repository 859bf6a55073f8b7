package app.ui;

import java.math.BigDecimal;

/**
 * Interface implemented by an object able to hold a value
 * that can be set and get.
 */
public interface ValueHolder {
    /**
     * Pair of accessors for one BigDecimal value held by the implementer.
     */
    void        setVal(BigDecimal val);
    BigDecimal  getVal();
}
