/*
 * Lists the countries and regions the app knows as enum constants, each carrying a string resource
 * id, a drawable id, a tax label, a taxable flag and up to five rate values. Each constant's
 * constructor parses its rate strings into BigDecimal, divides them by Line.ONEHUNDRED under
 * Line.MC, and stores them in listed order in a five-slot array, leaving unused slots at zero. The
 * only mutable state is showSimulTaxDialog, which everything holding the same constant shares
 * because each enum constant is a single instance.
 */
package com.garvotia.evercal;

import java.math.BigDecimal;

public enum Country {

    /**
     * US uses the six-argument constructor with taxable false and a null rateStrings, so the
     * parsing loop is skipped and all five rates stay BigDecimal.ZERO; the empty array goes to
     * extraRates.
     */
    US (false, "", R.string.country_us, R.drawable.circ_us, null, new String[0]),

    /**
     * CA also passes null as rateStrings and its {"5"} array goes to extraRates, so all five of
     * its rates stay zero and isTaxable() returns false.
     */
    CA (false, "", R.string.country_ca, R.drawable.circ_ca, null, new String[]{"5"}),

    /**
     * Constants from here through AE use the four-argument constructor, which sets taxable to
     * true; BE fills rates[0], rates[1] and rates[2] from 21, 12 and 6 after division, while
     * rates[3] and rates[4] remain zero.
     */
    BE ("TVA", R.string.country_be, R.drawable.circ_be, new String[]{"21","12","6"}),

    BG ("ДДС", R.string.country_bg, R.drawable.circ_bg, new String[]{"20","9"}),

    CZ ("DPH", R.string.country_cz, R.drawable.circ_cz, new String[]{"21","15","10"}),

    DK ("moms", R.string.country_dk, R.drawable.circ_dk, new String[]{"25"}),

    DE ("MwSt", R.string.country_de, R.drawable.circ_de, new String[]{"19","7"}),

    EE ("km", R.string.country_ee, R.drawable.circ_ee, new String[]{"20","9"}),

    /**
     * Decimal strings such as 13.5 and 4.8 are parsed exactly by new BigDecimal(String), so no
     * binary floating-point error enters before the division.
     */
    IE ("", R.string.country_ie, R.drawable.circ_ie, new String[]{"23","13.5","9","4.8"}),

    /**
     * GR points at country_el and circ_el rather than at resources named after its identifier, and
     * GB does the same with country_uk, so resource ids must come from the fields, not be built
     * from name().
     */
    GR ("ΦΠΑ", R.string.country_el, R.drawable.circ_el, new String[]{"24","13","6.5"}),

    ES ("IVA", R.string.country_es, R.drawable.circ_es, new String[]{"21","10","4"}),

    FR ("TVA", R.string.country_fr, R.drawable.circ_fr, new String[]{"20","10","5.5","2.1"}),

    HR ("PDV", R.string.country_hr, R.drawable.circ_hr, new String[]{"25","13","5"}),

    IT ("IVA", R.string.country_it, R.drawable.circ_it, new String[]{"22","10","5","4"}),

    CY ("ΦΠΑ", R.string.country_cy, R.drawable.circ_cy, new String[]{"19","8","5"}),

    LV ("PVN", R.string.country_lv, R.drawable.circ_lv, new String[]{"21","12","5"}),

    LT ("PVM", R.string.country_lt, R.drawable.circ_lt, new String[]{"21","9","5"}),

    LU ("TVA", R.string.country_lu, R.drawable.circ_lu, new String[]{"17","14","8","3"}),

    HU ("ÁFA", R.string.country_hu, R.drawable.circ_hu, new String[]{"27","18","5"}),

    MT ("", R.string.country_mt, R.drawable.circ_mt, new String[]{"18","7","5"}),

    NL ("BTW", R.string.country_nl, R.drawable.circ_nl, new String[]{"21","9"}),

    AT ("MwSt", R.string.country_at, R.drawable.circ_at, new String[]{"20","13","10"}),

    PL ("PTU", R.string.country_pl, R.drawable.circ_pl, new String[]{"23","8","5"}),

    PT ("IVA", R.string.country_pt, R.drawable.circ_pt, new String[]{"23","13","6"}),

    RO ("TVA", R.string.country_ro, R.drawable.circ_ro, new String[]{"19","9","5"}),

    SI ("DDV", R.string.country_si, R.drawable.circ_si, new String[]{"22","9.5"}),

    SK ("DPH", R.string.country_sk, R.drawable.circ_sk, new String[]{"20","10"}),

    FI ("ALV", R.string.country_fi, R.drawable.circ_fi, new String[]{"24","14","10"}),

    SE ("Moms", R.string.country_se, R.drawable.circ_se, new String[]{"25","12","6"}),

    GB ("", R.string.country_uk, R.drawable.circ_uk, new String[]{"20","5"}),

    CH ("MWST", R.string.country_ch, R.drawable.circ_ch, new String[]{"7.7","3.7","2.5"}), // Switzerland

    ME ("PDV", R.string.country_me, R.drawable.circ_me, new String[]{"21","7"}), // Montenegro

    IS ("VSK", R.string.country_is, R.drawable.circ_is, new String[]{"24","11"}), // Iceland

    MK ("ДДВ", R.string.country_mk, R.drawable.circ_mk, new String[]{"18","5"}), // Macedonia

    AL ("TVSH", R.string.country_al, R.drawable.circ_al, new String[]{"20","6"}), // Albania

    RS ("ПДВ", R.string.country_rs, R.drawable.circ_rs, new String[]{"20","10"}), // Serbia

    TR ("KDV", R.string.country_tr, R.drawable.circ_tr, new String[]{"18","8","1"}), // used in Turkey

    RU ("НДС", R.string.country_ru, R.drawable.circ_ru, new String[]{"20","10"}), // used in Russia

    UA ("ПДВ", R.string.country_ua, R.drawable.circ_ua, new String[]{"20","7"}), // used in Ukraine

    BY ("ПДВ", R.string.country_by, R.drawable.circ_by, new String[]{"20","10","0.5"}), // used in Belarus

    GE ("DGhG", R.string.country_ge, R.drawable.circ_ge, new String[]{"18","0.54"}), // Georgia

    AD ("IGI", R.string.country_ad, R.drawable.circ_ad, new String[]{"4.5","9.5","1"}), // Andorra

    AM ("ԱԱՀ", R.string.country_am, R.drawable.circ_am, new String[]{"20"}), // Armenia

    BA ("PDV", R.string.country_ba, R.drawable.circ_ba, new String[]{"17"}), // Bosnia and Herzegovina

    AZ ("ƏDV", R.string.country_az, R.drawable.circ_az, new String[]{"18","10.5"}), // Azerbaijan

    LI ("MWST", R.string.country_li, R.drawable.circ_li, new String[]{"7.7","3.8","2.5"}), // Liechtenstein

    MC ("TVA", R.string.country_mc, R.drawable.circ_mc, new String[]{"19.6","5.6"}), // Monaco

    NO ("MVA", R.string.country_no, R.drawable.circ_no, new String[]{"25","15","8"}), // Norway

    KZ ("\u049aC\u049a", R.string.country_kz, R.drawable.circ_kz, new String[]{"12"}), // Kazakhstan

    MD ("TVA", R.string.country_md, R.drawable.circ_md, new String[]{"20","8","5"}), // Moldova

    AO ("", R.string.country_ao, R.drawable.circ_ao, new String[]{"14"}), // Angola

    /**
     * Rates keep the listed order and are not sorted: AR stores the value from 21 in rates[0] and
     * from 27 in rates[1], so index 0 is not always the largest value.
     */
    AR ("IVA", R.string.country_ar, R.drawable.circ_ar, new String[]{"21","27","10.5","2.5"}), // Argentina

    AU ("GST", R.string.country_au, R.drawable.circ_au, new String[]{"10"}), // Australian GST

    BB ("", R.string.country_bb, R.drawable.circ_bb, new String[]{"17.5","22"}), // Barbados

    BD ("মূসক", R.string.country_bd, R.drawable.circ_bd, new String[]{"15","9","6","5"}), // Bangladesh

    BF ("", R.string.country_bf, R.drawable.circ_bf, new String[]{"18"}), // Burkina Faso

    BI ("", R.string.country_bi, R.drawable.circ_bi, new String[]{"18"}), // Burundi

    BJ ("", R.string.country_bj, R.drawable.circ_bj, new String[]{"18"}), // Benin

    BO ("IVA", R.string.country_bo, R.drawable.circ_bo, new String[]{"13"}), // Bolivia

    /**
     * BR fills all five slots, the most the array allows; a sixth string would make rates[5] throw
     * ArrayIndexOutOfBoundsException while the enum initializes, failing class loading with
     * ExceptionInInitializerError.
     */
    BR ("", R.string.country_br, R.drawable.circ_br, new String[]{"15","17","2","0.65","3"}), // Brazil

    BS ("", R.string.country_bs, R.drawable.circ_bs, new String[]{"7.5"}), // Bahamas

    BW ("", R.string.country_bw, R.drawable.circ_bw, new String[]{"12"}), // Botswana

    CF ("", R.string.country_cf, R.drawable.circ_cf, new String[]{"19"}), // Central African Republic

    CL ("IVA", R.string.country_cl, R.drawable.circ_cl, new String[]{"19","15"}), // Chile

    CM ("", R.string.country_cm, R.drawable.circ_cm, new String[]{"19.25"}), // Cameroun

    CN ("", R.string.country_cn, R.drawable.circ_cn, new String[]{"13","9","6","3"}), // China

    CO ("IVA", R.string.country_co, R.drawable.circ_co, new String[]{"19","5"}), // Colombia

    CR ("IVI", R.string.country_cr, R.drawable.circ_cr, new String[]{"13","10","5"}), // Costa Rica

    CV ("", R.string.country_cv, R.drawable.circ_cv, new String[]{"15"}), // Cape Verde

    DO ("ITBIS", R.string.country_do, R.drawable.circ_do, new String[]{"18", "13"}), // Dominican Republic

    DZ ("", R.string.country_dz, R.drawable.circ_dz, new String[]{"19","14","9"}), // Algeria

    EG ("", R.string.country_eg, R.drawable.circ_eg, new String[]{"14","5"}), // Egypt

    GA ("", R.string.country_ga, R.drawable.circ_ga, new String[]{"18"}), // Gabon

    GT ("IVA", R.string.country_gt, R.drawable.circ_gt, new String[]{"12","5"}), // Guatemala

    GY ("", R.string.country_gy, R.drawable.circ_gy, new String[]{"14"}), // Guyana

    ID ("PPN", R.string.country_id, R.drawable.circ_id, new String[]{"10"}), // Indonesia

    IL ("Ma'am", R.string.country_il, R.drawable.circ_il, new String[]{"17","7.5"}), // Israel

    IM ("GST", R.string.country_im, R.drawable.circ_im, new String[]{"20", "5"}),

    /**
     * IN lists its values in ascending order, unlike most constants, so rates[0] here holds the
     * value derived from 5.
     */
    IN ("GST", R.string.country_in, R.drawable.circ_in, new String[]{"5","12","18","28"}), // India

    IR ("", R.string.country_ir, R.drawable.circ_ir, new String[]{"8"}), // Iran

    JM ("", R.string.country_jm, R.drawable.circ_jm, new String[]{"16.5"}), // Jamaica

    JO ("GST", R.string.country_jo, R.drawable.circ_jo, new String[]{"16","8","4"}), // Jordan

    JP ("消費税", R.string.country_jp, R.drawable.circ_jp, new String[]{"8"}), // Japan

    KH ("", R.string.country_kh, R.drawable.circ_kh, new String[]{"10"}), // Cambodia

    KP ("", R.string.country_kp, R.drawable.circ_kp, new String[]{"15"}), // North Korea

    KR ("부가세", R.string.country_kr, R.drawable.circ_kr, new String[]{"10"}), // South Korea

    LB ("TVA", R.string.country_lb, R.drawable.circ_lb, new String[]{"11"}), // Lebanon

    LK ("", R.string.country_lk, R.drawable.circ_lk, new String[]{"15"}), // Sri Lanka

    MA ("GST", R.string.country_ma, R.drawable.circ_ma, new String[]{"20","14","10","7"}), // Morocco

    MN ("", R.string.country_mn, R.drawable.circ_mn, new String[]{"10"}), // Mongolia

    NG ("", R.string.country_ng, R.drawable.circ_ng, new String[]{"5"}), // Nigeria

    NP ("", R.string.country_np, R.drawable.circ_np, new String[]{"15"}), // Nepal

    NZ ("GST", R.string.country_nz, R.drawable.circ_nz, new String[]{"15","9"}), // New Zealand

    PA ("ITBMS", R.string.country_pa, R.drawable.circ_pa, new String[]{"7", "15","10"}), // Panama

    PE ("IGV+IPM", R.string.country_pe, R.drawable.circ_pe, new String[]{"18"}), // Peru

    MU ("", R.string.country_mu, R.drawable.circ_mu, new String[]{"15"}), // Mauritius

    MV ("GST", R.string.country_mv, R.drawable.circ_mv, new String[]{"6","12"}), // Maldives

    MX ("IVA", R.string.country_mx, R.drawable.circ_mx, new String[]{"16"}), // Mexico

    PH ("RVAT", R.string.country_ph, R.drawable.circ_ph, new String[]{"12","18","5"}), // Philippines

    /**
     * PK and BR are the only constants whose rate arrays fill all five slots.
     */
    PK ("GST", R.string.country_pk, R.drawable.circ_pk, new String[]{"17","10","8","7.5","5"}), // Pakistan

    PR ("SUT", R.string.country_pr, R.drawable.circ_pr, new String[]{"10.5", "1"}), // Puerto Rico

    PS ("", R.string.country_ps, R.drawable.circ_ps, new String[]{"16"}), // Palestine

    PY ("IVA", R.string.country_py, R.drawable.circ_py, new String[]{"10","5"}), // Paraguay

    SG ("GST", R.string.country_sg, R.drawable.circ_sg, new String[]{"7"}), // Singapore

    SN ("", R.string.country_sn, R.drawable.circ_sn, new String[]{"18"}), // Senegal

    SV ("IVA", R.string.country_sv, R.drawable.circ_sv, new String[]{"13"}), // El Salvador

    SZ ("", R.string.country_sz, R.drawable.circ_sz, new String[]{"14"}), // Eswatini

    TH ("", R.string.country_th, R.drawable.circ_th, new String[]{"7"}), // Thailand

    TN ("TVA", R.string.country_tn, R.drawable.circ_tn, new String[]{"19","13","7"}), // Tunisia

    TT ("", R.string.country_tt, R.drawable.circ_tt, new String[]{"12.5"}), // Trinidad and Tobago

    TW ("IVA", R.string.country_tw, R.drawable.circ_tw, new String[]{"5","1","15"}), // Taiwan

    UY ("", R.string.country_uy, R.drawable.circ_uy, new String[]{"22","10"}), // Uruguay

    VN ("GTGT", R.string.country_vn, R.drawable.circ_vn, new String[]{"10","15","5"}), // Vietnam

    YE ("", R.string.country_ye, R.drawable.circ_ye, new String[]{"5"}), // Yemen

    ZA ("", R.string.country_za, R.drawable.circ_za, new String[]{"15"}), // South Africa

    ZM ("", R.string.country_zm, R.drawable.circ_zm, new String[]{"16"}), // Zambia

    /**
     * From AF to AE the flag drawables drop the circ_ prefix, and a few carry a suffix such as
     * ag_antigua_and_barbuda, so flag ids follow two naming styles.
     */
    AF ("", R.string.country_af, R.drawable.af, new String[]{"10","2"}), // Afghanistan

    AG ("", R.string.country_ag, R.drawable.ag_antigua_and_barbuda, new String[]{"15"}), // Antigua and Barbuda

    AW ("", R.string.country_aw, R.drawable.aw, new String[]{"1.5","2"}), // Aruba

    BZ ("", R.string.country_bz, R.drawable.bz, new String[]{"12.5"}), // Belize

    TD ("", R.string.country_td, R.drawable.td, new String[]{"18"}), // Chad

    KM ("", R.string.country_km, R.drawable.km, new String[]{"10"}), // Comoros

    CK ("", R.string.country_ck, R.drawable.ck, new String[]{"15"}), // Cook Islands

    CI ("", R.string.country_ci, R.drawable.ci, new String[]{"18"}), // Ivory Coast

    CW ("", R.string.country_cw, R.drawable.cw, new String[]{"6","9","7"}), // Curacao

    CD ("", R.string.country_cd, R.drawable.cd, new String[]{"16"}), // The Congo(Democratic Republic of)

    CG ("", R.string.country_cg, R.drawable.cg, new String[]{"18","5"}), // Congo

    DJ ("", R.string.country_dj, R.drawable.dj, new String[]{"10"}), // Djibouti

    DM ("", R.string.country_dm, R.drawable.dm, new String[]{"15","10"}), // Dominica

    ED ("IVA", R.string.country_ed, R.drawable.ed, new String[]{"12"}),

    ER ("", R.string.country_er, R.drawable.er, new String[]{"5"}), // Eritrea

    ET ("", R.string.country_et, R.drawable.et, new String[]{"15"}), // Ethiopia

    FM ("", R.string.country_fm, R.drawable.fm, new String[]{"3"}), // Micronesia

    FJ ("", R.string.country_fj, R.drawable.fj_fiji, new String[]{"9","10"}), // Fiji

    GM ("", R.string.country_gm, R.drawable.gm, new String[]{"15"}), // Gambia

    GQ ("", R.string.country_gq, R.drawable.gq, new String[]{"15","6"}), // Equatorial Guinea

    GN ("", R.string.country_gn, R.drawable.gn, new String[]{"18"}), // Guinea

    PG ("", R.string.country_pg, R.drawable.pg, new String[]{"10"}), // Papua New Guinea

    GW ("", R.string.country_gw, R.drawable.gw, new String[]{"15"}), // Guinea-Bissau

    XK ("TVSH", R.string.country_xk, R.drawable.xk, new String[]{"16"}), // Kosovo

    LS ("", R.string.country_ls, R.drawable.ls, new String[]{"15","8","9"}), // Lesotho

    TM ("", R.string.country_tm, R.drawable.tm, new String[]{"15"}), // Turkmenistan

    TO ("", R.string.country_to, R.drawable.to, new String[]{"15"}), // Tonga

    TV ("", R.string.country_tv, R.drawable.tv, new String[]{"5"}), // Tuvalu

    TZ ("", R.string.country_tz, R.drawable.tz, new String[]{"18"}), // Tanzania

    UG ("", R.string.country_ug, R.drawable.ug, new String[]{"18"}), // Uganda

    UZ ("НДС", R.string.country_uz, R.drawable.uz, new String[]{"20"}), // Uzbekistan

    VE ("IVA", R.string.country_ve, R.drawable.ve, new String[]{"12","15","8"}), // Venezuela

    VU ("", R.string.country_vu, R.drawable.vu, new String[]{"12.5"}), // Vanuatu

    WS ("GST", R.string.country_ws, R.drawable.ws, new String[]{"15"}), // Samoa

    ZW ("", R.string.country_zw, R.drawable.zw, new String[]{"15"}), // Zimbabwe

    JE ("GST", R.string.country_je, R.drawable.je, new String[]{"5"}), // Jersey

    GD ("", R.string.country_gd, R.drawable.gd, new String[]{"15"}), // Grenada

    GH ("", R.string.country_gh, R.drawable.gh, new String[]{"12.5","5","3"}), // Ghana

    GU ("", R.string.country_gu, R.drawable.gu, new String[]{"2"}), // Guam

    HN ("IVA", R.string.country_hn, R.drawable.hn, new String[]{"15", "18"}), // Honduras

    HT ("", R.string.country_ht, R.drawable.ht, new String[]{"10"}), // Haiti

    KE ("", R.string.country_ke, R.drawable.ke, new String[]{"16"}), // Kenya

    KG ("", R.string.country_kg, R.drawable.kg, new String[]{"12"}), // Kyrgyzstan

    KI ("", R.string.country_ki, R.drawable.ki, new String[]{"12.5"}), // Kiribati

    LA ("", R.string.country_la, R.drawable.la, new String[]{"10"}), // Laos

    LC ("", R.string.country_lc, R.drawable.lc, new String[]{"12.5","10"}), // Saint Lucia

    LR ("", R.string.country_lr, R.drawable.lr, new String[]{"10","7"}), // Liberia

    MG ("", R.string.country_mg, R.drawable.mg, new String[]{"20"}), // Madagascar

    ML ("", R.string.country_ml, R.drawable.ml, new String[]{"18"}), // Mali

    MR ("", R.string.country_mr, R.drawable.mr, new String[]{"16"}), // Mauritania

    MW ("", R.string.country_mw, R.drawable.mw, new String[]{"16.5"}), // Malawi

    MY ("GST", R.string.country_my, R.drawable.my, new String[]{"6","10","5"}), // Malaysia

    MZ ("", R.string.country_mz, R.drawable.mz, new String[]{"17"}), // Mozambique

    NA ("", R.string.country_na, R.drawable.na, new String[]{"15"}), // Namibia

    NE ("", R.string.country_ne, R.drawable.ne, new String[]{"19"}), // Niger

    NI ("IVA", R.string.country_ni, R.drawable.ni, new String[]{"15"}), // Nicaragua

    RW ("", R.string.country_rw, R.drawable.rw, new String[]{"18"}), // Rwanda

    SC ("", R.string.country_sc, R.drawable.sc, new String[]{"15"}), // Seychelles

    SD ("", R.string.country_sd, R.drawable.sd, new String[]{"17"}), // Sudan

    SL ("", R.string.country_sl, R.drawable.sl, new String[]{"15"}), // Sierra Leone

    SO ("", R.string.country_so, R.drawable.so, new String[]{"10"}), // Somalia

    SR ("", R.string.country_sr, R.drawable.sr, new String[]{"10","8","25"}), // Suriname

    SS ("", R.string.country_ss, R.drawable.ss, new String[]{"20","15"}), // South Sudan

    TG ("", R.string.country_tg, R.drawable.tg, new String[]{"18"}), // Togo

    TJ ("", R.string.country_tj, R.drawable.tj, new String[]{"18"}), // Tajikistan

    FO ("MVG", R.string.country_fo, R.drawable.fo_faroe_islands, new String[]{"25"}), // Faroe Islands

    MM ("", R.string.country_mm, R.drawable.mm, new String[]{"5","3","17"}), // Myanmar

    SX ("", R.string.country_sx, R.drawable.sx, new String[]{"5"}), // SINT MAARTEN (DUTCH PART)

    BH ("", R.string.country_bh, R.drawable.bh, new String[]{"5"}), // Bahrain

    KW ("", R.string.country_kw, R.drawable.kw, new String[]{"5"}), // Kuwait

    OM ("", R.string.country_om, R.drawable.om, new String[]{"5"}), // Oman

    QA ("", R.string.country_qa, R.drawable.qa_qatar, new String[]{"5"}), // Qatar

    SA ("", R.string.country_sa, R.drawable.sa, new String[]{"5"}), // Saudi Arabia

    AE ("", R.string.country_ae, R.drawable.ae, new String[]{"5"}), // United Arab Emirates

    /**
     * WORLD is one of three constants built with taxable false, along with US and CA; it shares
     * the circ_ot drawable with OT and keeps all five rates at zero because rateStrings is null.
     */
    WORLD(false, "VAT", R.string.country_world, R.drawable.circ_ot, null, new String[0]),

    /**
     * OT and NOTSET pass null as the String[] argument and nothing for the varargs, so they are
     * taxable through the four-argument constructor yet hold zero in every rate slot.
     */
    OT("VAT", R.string.country_ot, R.drawable.circ_ot, null),

    /**
     * NOTSET is declared last, so it has the highest ordinal and comes last in values().
     */
    NOTSET("VAT", R.string.country_xx, R.drawable.circ_xx, null);


    /**
     * Holds a string resource id, not text; this public field is separate from Enum.name(), which
     * still returns the constant's identifier such as GB.
     */
    final public int name;

    /**
     * Fixed at construction: false only for US, CA and WORLD, true for every other constant
     * through the four-argument constructor.
     */
    final public boolean taxable;

    /**
     * The only non-final field; it starts false for every constant, and because each constant is
     * one shared instance, a change made through setShowSimulTaxDialog is seen by every holder of
     * that constant until it is changed again.
     */
    public boolean showSimulTaxDialog;

    /**
     * Drawable resource id for the constant's image.
     */
    final public int flag;

    final public String taxName;

    /**
     * Each constant gets its own five-element array because this initializer runs per instance
     * before the constructor body; the reference is final, so the array can't be replaced, but its
     * slots can still be assigned.
     */
    final public BigDecimal[] rates = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};  //5 tiers


    /**
     * Delegates with taxable true; the compiler picks this overload for constants whose first
     * argument is a String, and the six-argument one for those starting with a boolean.
     */
    Country(String taxName, int name, int flag, String[] rateStrings, String... extraRates) {
        this(true, taxName, name, flag, rateStrings, extraRates);
    }

    // only rateStrings sets the rates; extraRates is not read
    Country(boolean taxable, String taxName, int name, int flag, String[] rateStrings, String... extraRates) {
        // Field initializers, including the zero-filled rates array, have already run when this
        // body starts, so the loop below only overwrites the leading slots.
        this.taxable = taxable;
        this.taxName = taxName;
        this.name = name;
        this.flag = flag;
        // A null rateStrings skips parsing and leaves all five rates zero; an empty array has the
        // same effect through a loop that runs zero times.
        if (rateStrings != null) {
            for (int i = 0; i < rateStrings.length; i++) {
                // new BigDecimal(String) throws NumberFormatException on text that is not a
                // decimal number, which would abort enum initialization; values such as 0.54 keep
                // their exact scale.
                rates[i] = new BigDecimal(rateStrings[i]);
                // The parsed value is replaced by its quotient by Line.ONEHUNDRED, rounded as
                // Line.MC specifies, so BE's 21 ends up in rates[0] as 21 divided by
                // Line.ONEHUNDRED rather than as 21 itself.
                rates[i] = rates[i].divide(Line.ONEHUNDRED, Line.MC);
            }
        }
    }

    /**
     * Returns the value fixed by the constructor and does not look at rates, so OT reports true
     * while all its rates are zero.
     */
    public boolean isTaxable() {
        return taxable;
    }

    /**
     * Reads the shared per-constant flag, which is false until some caller sets it.
     */
    public boolean isShowSimulTaxDialog() {
        return showSimulTaxDialog;
    }

    /**
     * This class keeps the flag only in memory and does not persist it, so it starts false again
     * whenever the enum is loaded anew.
     */
    public void setShowSimulTaxDialog(boolean b) {
        showSimulTaxDialog = b;
    }
}
