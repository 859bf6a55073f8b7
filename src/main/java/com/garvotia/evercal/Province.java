/*
 * Defines the Canadian provinces and territories, plus a NOTSET entry, each with a string resource
 * id for its display name, a drawable id for its icon and a sales-tax rate. The percent text given
 * to each constant is converted once, in the constructor, into a BigDecimal fraction kept in rate.
 */
package com.garvotia.evercal;

import java.math.BigDecimal;

public enum Province {

    AB (R.string.prov_ab, R.drawable.circ_ca_ab, "0"),
    BC (R.string.prov_bc, R.drawable.circ_ca_bc, "7"),
    MB (R.string.prov_mb, R.drawable.circ_ca_mb, "7"),
    NB (R.string.prov_nb, R.drawable.circ_ca_nb, "10"),
    NL (R.string.prov_nl, R.drawable.circ_ca_nl, "10"),
    NT (R.string.prov_nt, R.drawable.circ_ca_nt, "0"),
    NS (R.string.prov_ns, R.drawable.circ_ca_ns, "10"),
    NU (R.string.prov_nu, R.drawable.circ_ca_nu, "0"),
    ON (R.string.prov_on, R.drawable.circ_ca_on, "8"),
    PE (R.string.prov_pe, R.drawable.circ_ca_pe, "10"),
    QC (R.string.prov_qc, R.drawable.circ_ca_qc, "9.975"),
    SK (R.string.prov_sk, R.drawable.circ_ca_sk, "6"),
    YT (R.string.prov_yt, R.drawable.circ_ca_yt, "0"),
    NOTSET (R.string.prov_xx, R.drawable.circ_xx, "0")

    ;

    public final int name;
    public final int iconRes;
    public final BigDecimal rate;

    Province(int name, int iconRes, String ratePercent) {
        this.name = name;
        this.iconRes = iconRes;
        // The percent string is divided by Line.ONEHUNDRED under Line.MC, so rate holds a
        // fraction. For example, QC's "9.975" is stored divided, not as 9.975, and callers must
        // scale it back up to show a percent.
        this.rate = new BigDecimal(ratePercent).divide(Line.ONEHUNDRED, Line.MC);
    }


}
