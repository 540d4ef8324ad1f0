/*
 * Keeps the fixed table of countries (code, name, dialling code, flag, currency) and looks entries
 * up by code, ignoring case, for SIM detection, rank lists and filters. Static fields hold the
 * player's country in two server forms: country with its wars, and countryV2 with its leaders and
 * bank. They are filled by the async getCountryFromServer and getCountryV2FromServer, so readers
 * see null or older data until a reply lands. Most calls read ArmyManager.army for the player's
 * code and token, so it must be set first. The rest write country facts into whichever matching
 * views a layout holds, or show the war dialog.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.WarActivity;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyProfile;
import com.brivofen.gota.vo.server.Country;
import com.brivofen.gota.vo.server.CountryItem;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.LatLng;
import com.brivofen.gota.vo.server.War;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The countries of the world (the list the player picks a country from, sorted by ISO code), the
 * player's country as fetched from the server, and the country screens' shared UI helpers.
 */
public class CountriesManager {

    /**
     * Code (ISO 3166 alpha-2), name, dialling code, flag and currency of every country.
     */
    public static final CountryDescriptor[] COUNTRIES = {
            new CountryDescriptor("AD", "Andorra", "+376", R.drawable.flag_ad, "EUR"),
            new CountryDescriptor("AE", "United Arab Emirates", "+971", R.drawable.flag_ae, "AED"),
            new CountryDescriptor("AF", "Afghanistan", "+93", R.drawable.flag_af, "AFN"),
            new CountryDescriptor("AG", "Antigua and Barbuda", "+1268", R.drawable.flag_ag, "XCD"),
            new CountryDescriptor("AL", "Albania", "+355", R.drawable.flag_al, "ALL"),
            new CountryDescriptor("AM", "Armenia", "+374", R.drawable.flag_am, "AMD"),
            new CountryDescriptor("AO", "Angola", "+244", R.drawable.flag_ao, "AOA"),
            new CountryDescriptor("AR", "Argentina", "+54", R.drawable.flag_ar, "ARS"),
            new CountryDescriptor("AT", "Austria", "+43", R.drawable.flag_at, "EUR"),
            new CountryDescriptor("AU", "Australia", "+61", R.drawable.flag_au, "AUD"),
            new CountryDescriptor("AZ", "Azerbaijan", "+994", R.drawable.flag_az, "AZN"),
            new CountryDescriptor("BA", "Bosnia and Herzegovina", "+387", R.drawable.flag_ba, "BAM"),
            new CountryDescriptor("BB", "Barbados", "+1246", R.drawable.flag_bb, "BBD"),
            new CountryDescriptor("BD", "Bangladesh", "+880", R.drawable.flag_bd, "BDT"),
            new CountryDescriptor("BE", "Belgium", "+32", R.drawable.flag_be, "EUR"),
            new CountryDescriptor("BF", "Burkina Faso", "+226", R.drawable.flag_bf, "XOF"),
            new CountryDescriptor("BG", "Bulgaria", "+359", R.drawable.flag_bg, "BGN"),
            new CountryDescriptor("BH", "Bahrain", "+973", R.drawable.flag_bh, "BHD"),
            new CountryDescriptor("BI", "Burundi", "+257", R.drawable.flag_bi, "BIF"),
            new CountryDescriptor("BJ", "Benin", "+229", R.drawable.flag_bj, "XOF"),
            new CountryDescriptor("BN", "Brunei", "+673", R.drawable.flag_bn, "BND"),
            new CountryDescriptor("BO", "Bolivia", "+591", R.drawable.flag_bo, "BOB"),
            new CountryDescriptor("BR", "Brazil", "+55", R.drawable.flag_br, "BRL"),
            new CountryDescriptor("BS", "Bahamas", "+1242", R.drawable.flag_bs, "BSD"),
            new CountryDescriptor("BT", "Bhutan", "+975", R.drawable.flag_bt, "BTN"),
            new CountryDescriptor("BW", "Botswana", "+267", R.drawable.flag_bw, "BWP"),
            new CountryDescriptor("BY", "Belarus", "+375", R.drawable.flag_by, "BYN"),
            new CountryDescriptor("BZ", "Belize", "+501", R.drawable.flag_bz, "BZD"),
            new CountryDescriptor("CA", "Canada", "+1", R.drawable.flag_ca, "CAD"),
            new CountryDescriptor("CD", "Congo (DRC)", "+243", R.drawable.flag_cd, "CDF"),
            new CountryDescriptor("CF", "Central African Republic", "+236", R.drawable.flag_cf, "XAF"),
            new CountryDescriptor("CG", "Congo", "+242", R.drawable.flag_cg, "XAF"),
            new CountryDescriptor("CH", "Switzerland", "+41", R.drawable.flag_ch, "CHF"),
            new CountryDescriptor("CI", "Cote d'Ivoire", "+225", R.drawable.flag_ci, "XOF"),
            new CountryDescriptor("CL", "Chile", "+56", R.drawable.flag_cl, "CLP"),
            new CountryDescriptor("CM", "Cameroon", "+237", R.drawable.flag_cm, "XAF"),
            new CountryDescriptor("CN", "China", "+86", R.drawable.flag_cn, "CNY"),
            new CountryDescriptor("CO", "Colombia", "+57", R.drawable.flag_co, "COP"),
            new CountryDescriptor("CR", "Costa Rica", "+506", R.drawable.flag_cr, "CRC"),
            new CountryDescriptor("CU", "Cuba", "+53", R.drawable.flag_cu, "CUP"),
            new CountryDescriptor("CV", "Cabo Verde", "+238", R.drawable.flag_cv, "CVE"),
            new CountryDescriptor("CY", "Cyprus", "+357", R.drawable.flag_cy, "EUR"),
            new CountryDescriptor("CZ", "Czechia", "+420", R.drawable.flag_cz, "CZK"),
            new CountryDescriptor("DE", "Germany", "+49", R.drawable.flag_de, "EUR"),
            new CountryDescriptor("DJ", "Djibouti", "+253", R.drawable.flag_dj, "DJF"),
            new CountryDescriptor("DK", "Denmark", "+45", R.drawable.flag_dk, "DKK"),
            new CountryDescriptor("DM", "Dominica", "+1767", R.drawable.flag_dm, "XCD"),
            new CountryDescriptor("DO", "Dominican Republic", "+1809", R.drawable.flag_do, "DOP"),
            new CountryDescriptor("DZ", "Algeria", "+213", R.drawable.flag_dz, "DZD"),
            new CountryDescriptor("EC", "Ecuador", "+593", R.drawable.flag_ec, "USD"),
            new CountryDescriptor("EE", "Estonia", "+372", R.drawable.flag_ee, "EUR"),
            new CountryDescriptor("EG", "Egypt", "+20", R.drawable.flag_eg, "EGP"),
            new CountryDescriptor("ER", "Eritrea", "+291", R.drawable.flag_er, "ERN"),
            new CountryDescriptor("ES", "Spain", "+34", R.drawable.flag_es, "EUR"),
            new CountryDescriptor("ET", "Ethiopia", "+251", R.drawable.flag_et, "ETB"),
            new CountryDescriptor("FI", "Finland", "+358", R.drawable.flag_fi, "EUR"),
            new CountryDescriptor("FJ", "Fiji", "+679", R.drawable.flag_fj, "FJD"),
            new CountryDescriptor("FM", "Micronesia", "+691", R.drawable.flag_fm, "USD"),
            new CountryDescriptor("FR", "France", "+33", R.drawable.flag_fr, "EUR"),
            new CountryDescriptor("GA", "Gabon", "+241", R.drawable.flag_ga, "XAF"),
            new CountryDescriptor("GB", "United Kingdom", "+44", R.drawable.flag_gb, "GBP"),
            new CountryDescriptor("GD", "Grenada", "+1473", R.drawable.flag_gd, "XCD"),
            new CountryDescriptor("GE", "Georgia", "+995", R.drawable.flag_ge, "GEL"),
            new CountryDescriptor("GH", "Ghana", "+233", R.drawable.flag_gh, "GHS"),
            new CountryDescriptor("GM", "Gambia", "+220", R.drawable.flag_gm, "GMD"),
            new CountryDescriptor("GN", "Guinea", "+224", R.drawable.flag_gn, "GNF"),
            new CountryDescriptor("GQ", "Equatorial Guinea", "+240", R.drawable.flag_gq, "XAF"),
            new CountryDescriptor("GR", "Greece", "+30", R.drawable.flag_gr, "EUR"),
            new CountryDescriptor("GT", "Guatemala", "+502", R.drawable.flag_gt, "GTQ"),
            new CountryDescriptor("GW", "Guinea-Bissau", "+245", R.drawable.flag_gw, "XOF"),
            new CountryDescriptor("GY", "Guyana", "+592", R.drawable.flag_gy, "GYD"),
            new CountryDescriptor("HK", "Hong Kong", "+852", R.drawable.flag_hk, "HKD"),
            new CountryDescriptor("HN", "Honduras", "+504", R.drawable.flag_hn, "HNL"),
            new CountryDescriptor("HR", "Croatia", "+385", R.drawable.flag_hr, "EUR"),
            new CountryDescriptor("HT", "Haiti", "+509", R.drawable.flag_ht, "HTG"),
            new CountryDescriptor("HU", "Hungary", "+36", R.drawable.flag_hu, "HUF"),
            new CountryDescriptor("ID", "Indonesia", "+62", R.drawable.flag_id, "IDR"),
            new CountryDescriptor("IE", "Ireland", "+353", R.drawable.flag_ie, "EUR"),
            new CountryDescriptor("IL", "Israel", "+972", R.drawable.flag_il, "ILS"),
            new CountryDescriptor("IN", "India", "+91", R.drawable.flag_in, "INR"),
            new CountryDescriptor("IQ", "Iraq", "+964", R.drawable.flag_iq, "IQD"),
            new CountryDescriptor("IR", "Iran", "+98", R.drawable.flag_ir, "IRR"),
            new CountryDescriptor("IS", "Iceland", "+354", R.drawable.flag_is, "ISK"),
            new CountryDescriptor("IT", "Italy", "+39", R.drawable.flag_it, "EUR"),
            new CountryDescriptor("JM", "Jamaica", "+1876", R.drawable.flag_jm, "JMD"),
            new CountryDescriptor("JO", "Jordan", "+962", R.drawable.flag_jo, "JOD"),
            new CountryDescriptor("JP", "Japan", "+81", R.drawable.flag_jp, "JPY"),
            new CountryDescriptor("KE", "Kenya", "+254", R.drawable.flag_ke, "KES"),
            new CountryDescriptor("KG", "Kyrgyzstan", "+996", R.drawable.flag_kg, "KGS"),
            new CountryDescriptor("KH", "Cambodia", "+855", R.drawable.flag_kh, "KHR"),
            new CountryDescriptor("KI", "Kiribati", "+686", R.drawable.flag_ki, "AUD"),
            new CountryDescriptor("KM", "Comoros", "+269", R.drawable.flag_km, "KMF"),
            new CountryDescriptor("KN", "Saint Kitts and Nevis", "+1869", R.drawable.flag_kn, "XCD"),
            new CountryDescriptor("KP", "North Korea", "+850", R.drawable.flag_kp, "KPW"),
            new CountryDescriptor("KR", "South Korea", "+82", R.drawable.flag_kr, "KRW"),
            new CountryDescriptor("KW", "Kuwait", "+965", R.drawable.flag_kw, "KWD"),
            new CountryDescriptor("KZ", "Kazakhstan", "+7", R.drawable.flag_kz, "KZT"),
            new CountryDescriptor("LA", "Laos", "+856", R.drawable.flag_la, "LAK"),
            new CountryDescriptor("LB", "Lebanon", "+961", R.drawable.flag_lb, "LBP"),
            new CountryDescriptor("LC", "Saint Lucia", "+1758", R.drawable.flag_lc, "XCD"),
            new CountryDescriptor("LI", "Liechtenstein", "+423", R.drawable.flag_li, "CHF"),
            new CountryDescriptor("LK", "Sri Lanka", "+94", R.drawable.flag_lk, "LKR"),
            new CountryDescriptor("LR", "Liberia", "+231", R.drawable.flag_lr, "LRD"),
            new CountryDescriptor("LS", "Lesotho", "+266", R.drawable.flag_ls, "LSL"),
            new CountryDescriptor("LT", "Lithuania", "+370", R.drawable.flag_lt, "EUR"),
            new CountryDescriptor("LU", "Luxembourg", "+352", R.drawable.flag_lu, "EUR"),
            new CountryDescriptor("LV", "Latvia", "+371", R.drawable.flag_lv, "EUR"),
            new CountryDescriptor("LY", "Libya", "+218", R.drawable.flag_ly, "LYD"),
            new CountryDescriptor("MA", "Morocco", "+212", R.drawable.flag_ma, "MAD"),
            new CountryDescriptor("MC", "Monaco", "+377", R.drawable.flag_mc, "EUR"),
            new CountryDescriptor("MD", "Moldova", "+373", R.drawable.flag_md, "MDL"),
            new CountryDescriptor("ME", "Montenegro", "+382", R.drawable.flag_me, "EUR"),
            new CountryDescriptor("MG", "Madagascar", "+261", R.drawable.flag_mg, "MGA"),
            new CountryDescriptor("MH", "Marshall Islands", "+692", R.drawable.flag_mh, "USD"),
            new CountryDescriptor("MK", "North Macedonia", "+389", R.drawable.flag_mk, "MKD"),
            new CountryDescriptor("ML", "Mali", "+223", R.drawable.flag_ml, "XOF"),
            new CountryDescriptor("MM", "Myanmar", "+95", R.drawable.flag_mm, "MMK"),
            new CountryDescriptor("MN", "Mongolia", "+976", R.drawable.flag_mn, "MNT"),
            new CountryDescriptor("MO", "Macao", "+853", R.drawable.flag_mo, "MOP"),
            new CountryDescriptor("MR", "Mauritania", "+222", R.drawable.flag_mr, "MRU"),
            new CountryDescriptor("MT", "Malta", "+356", R.drawable.flag_mt, "EUR"),
            new CountryDescriptor("MU", "Mauritius", "+230", R.drawable.flag_mu, "MUR"),
            new CountryDescriptor("MV", "Maldives", "+960", R.drawable.flag_mv, "MVR"),
            new CountryDescriptor("MW", "Malawi", "+265", R.drawable.flag_mw, "MWK"),
            new CountryDescriptor("MX", "Mexico", "+52", R.drawable.flag_mx, "MXN"),
            new CountryDescriptor("MY", "Malaysia", "+60", R.drawable.flag_my, "MYR"),
            new CountryDescriptor("MZ", "Mozambique", "+258", R.drawable.flag_mz, "MZN"),
            new CountryDescriptor("NA", "Namibia", "+264", R.drawable.flag_na, "NAD"),
            new CountryDescriptor("NE", "Niger", "+227", R.drawable.flag_ne, "XOF"),
            new CountryDescriptor("NG", "Nigeria", "+234", R.drawable.flag_ng, "NGN"),
            new CountryDescriptor("NI", "Nicaragua", "+505", R.drawable.flag_ni, "NIO"),
            new CountryDescriptor("NL", "Netherlands", "+31", R.drawable.flag_nl, "EUR"),
            new CountryDescriptor("NO", "Norway", "+47", R.drawable.flag_no, "NOK"),
            new CountryDescriptor("NP", "Nepal", "+977", R.drawable.flag_np, "NPR"),
            new CountryDescriptor("NR", "Nauru", "+674", R.drawable.flag_nr, "AUD"),
            new CountryDescriptor("NZ", "New Zealand", "+64", R.drawable.flag_nz, "NZD"),
            new CountryDescriptor("OM", "Oman", "+968", R.drawable.flag_om, "OMR"),
            new CountryDescriptor("PA", "Panama", "+507", R.drawable.flag_pa, "PAB"),
            new CountryDescriptor("PE", "Peru", "+51", R.drawable.flag_pe, "PEN"),
            new CountryDescriptor("PG", "Papua New Guinea", "+675", R.drawable.flag_pg, "PGK"),
            new CountryDescriptor("PH", "Philippines", "+63", R.drawable.flag_ph, "PHP"),
            new CountryDescriptor("PK", "Pakistan", "+92", R.drawable.flag_pk, "PKR"),
            new CountryDescriptor("PL", "Poland", "+48", R.drawable.flag_pl, "PLN"),
            new CountryDescriptor("PR", "Puerto Rico", "+1787", R.drawable.flag_pr, "USD"),
            new CountryDescriptor("PS", "Palestine", "+970", R.drawable.flag_ps, "ILS"),
            new CountryDescriptor("PT", "Portugal", "+351", R.drawable.flag_pt, "EUR"),
            new CountryDescriptor("PW", "Palau", "+680", R.drawable.flag_pw, "USD"),
            new CountryDescriptor("PY", "Paraguay", "+595", R.drawable.flag_py, "PYG"),
            new CountryDescriptor("QA", "Qatar", "+974", R.drawable.flag_qa, "QAR"),
            new CountryDescriptor("RO", "Romania", "+40", R.drawable.flag_ro, "RON"),
            new CountryDescriptor("RS", "Serbia", "+381", R.drawable.flag_rs, "RSD"),
            new CountryDescriptor("RU", "Russia", "+7", R.drawable.flag_ru, "RUB"),
            new CountryDescriptor("RW", "Rwanda", "+250", R.drawable.flag_rw, "RWF"),
            new CountryDescriptor("SA", "Saudi Arabia", "+966", R.drawable.flag_sa, "SAR"),
            new CountryDescriptor("SB", "Solomon Islands", "+677", R.drawable.flag_sb, "SBD"),
            new CountryDescriptor("SC", "Seychelles", "+248", R.drawable.flag_sc, "SCR"),
            new CountryDescriptor("SD", "Sudan", "+249", R.drawable.flag_sd, "SDG"),
            new CountryDescriptor("SE", "Sweden", "+46", R.drawable.flag_se, "SEK"),
            new CountryDescriptor("SG", "Singapore", "+65", R.drawable.flag_sg, "SGD"),
            new CountryDescriptor("SI", "Slovenia", "+386", R.drawable.flag_si, "EUR"),
            new CountryDescriptor("SK", "Slovakia", "+421", R.drawable.flag_sk, "EUR"),
            new CountryDescriptor("SL", "Sierra Leone", "+232", R.drawable.flag_sl, "SLE"),
            new CountryDescriptor("SM", "San Marino", "+378", R.drawable.flag_sm, "EUR"),
            new CountryDescriptor("SN", "Senegal", "+221", R.drawable.flag_sn, "XOF"),
            new CountryDescriptor("SO", "Somalia", "+252", R.drawable.flag_so, "SOS"),
            new CountryDescriptor("SR", "Suriname", "+597", R.drawable.flag_sr, "SRD"),
            new CountryDescriptor("SS", "South Sudan", "+211", R.drawable.flag_ss, "SSP"),
            new CountryDescriptor("ST", "Sao Tome and Principe", "+239", R.drawable.flag_st, "STN"),
            new CountryDescriptor("SV", "El Salvador", "+503", R.drawable.flag_sv, "USD"),
            new CountryDescriptor("SY", "Syria", "+963", R.drawable.flag_sy, "SYP"),
            new CountryDescriptor("SZ", "Eswatini", "+268", R.drawable.flag_sz, "SZL"),
            new CountryDescriptor("TD", "Chad", "+235", R.drawable.flag_td, "XAF"),
            new CountryDescriptor("TG", "Togo", "+228", R.drawable.flag_tg, "XOF"),
            new CountryDescriptor("TH", "Thailand", "+66", R.drawable.flag_th, "THB"),
            new CountryDescriptor("TJ", "Tajikistan", "+992", R.drawable.flag_tj, "TJS"),
            new CountryDescriptor("TL", "Timor-Leste", "+670", R.drawable.flag_tl, "USD"),
            new CountryDescriptor("TM", "Turkmenistan", "+993", R.drawable.flag_tm, "TMT"),
            new CountryDescriptor("TN", "Tunisia", "+216", R.drawable.flag_tn, "TND"),
            new CountryDescriptor("TO", "Tonga", "+676", R.drawable.flag_to, "TOP"),
            new CountryDescriptor("TR", "Turkey", "+90", R.drawable.flag_tr, "TRY"),
            new CountryDescriptor("TT", "Trinidad and Tobago", "+1868", R.drawable.flag_tt, "TTD"),
            new CountryDescriptor("TV", "Tuvalu", "+688", R.drawable.flag_tv, "AUD"),
            new CountryDescriptor("TW", "Taiwan", "+886", R.drawable.flag_tw, "TWD"),
            new CountryDescriptor("TZ", "Tanzania", "+255", R.drawable.flag_tz, "TZS"),
            new CountryDescriptor("UA", "Ukraine", "+380", R.drawable.flag_ua, "UAH"),
            new CountryDescriptor("UG", "Uganda", "+256", R.drawable.flag_ug, "UGX"),
            new CountryDescriptor("US", "United States", "+1", R.drawable.flag_us, "USD"),
            new CountryDescriptor("UY", "Uruguay", "+598", R.drawable.flag_uy, "UYU"),
            new CountryDescriptor("UZ", "Uzbekistan", "+998", R.drawable.flag_uz, "UZS"),
            new CountryDescriptor("VA", "Vatican City", "+379", R.drawable.flag_va, "EUR"),
            new CountryDescriptor("VC", "Saint Vincent and the Grenadines", "+1784", R.drawable.flag_vc, "XCD"),
            new CountryDescriptor("VE", "Venezuela", "+58", R.drawable.flag_ve, "VES"),
            new CountryDescriptor("VN", "Vietnam", "+84", R.drawable.flag_vn, "VND"),
            new CountryDescriptor("VU", "Vanuatu", "+678", R.drawable.flag_vu, "VUV"),
            new CountryDescriptor("WS", "Samoa", "+685", R.drawable.flag_ws, "WST"),
            new CountryDescriptor("XK", "Kosovo", "+383", R.drawable.flag_xk, "EUR"),
            new CountryDescriptor("YE", "Yemen", "+967", R.drawable.flag_ye, "YER"),
            new CountryDescriptor("ZA", "South Africa", "+27", R.drawable.flag_za, "ZAR"),
            new CountryDescriptor("ZM", "Zambia", "+260", R.drawable.flag_zm, "ZMW"),
            new CountryDescriptor("ZW", "Zimbabwe", "+263", R.drawable.flag_zw, "ZWL")
    };

    /**
     * The player's country (with its wars) and its chief commander, from getCountryFromServer.
     */
    public static Country country;
    /**
     * Replaced only when a fetched country has a chief commander id and the profile call succeeds.
     * A fetch without such an id returns early and leaves the profile from an earlier fetch in
     * place.
     */
    public static ArmyProfile countryChiefCommander;
    /**
     * The player's country with its leaders and bank, from getCountryV2FromServer.
     */
    public static CountryV2 countryV2;
    /**
     * The country ranks, cached by the screens that fetch them.
     */
    public static List<CountryItem> countryItems;
    /**
     * The country's current elections event.
     */
    public static Event election;
    /**
     * The middle of each country on the map, by code. Filled by populateCountryCodeToLatLong.
     */
    public static Map<String, LatLng> countryCodeToLatLong;

    /**
     * Same look-up as getCountryByISO.
     */
    public static CountryDescriptor getCountryByCode(String code) {
        return getCountryByISO(code);
    }

    /**
     * The COUNTRIES entry with this code, ignoring case; null for null or an unknown code.
     */
    public static CountryDescriptor getCountryByISO(String iso) {
        // The scan below would also give null here, since equalsIgnoreCase(null) is false; this
        // check only skips the loop.
        if (iso == null) {
            return null;
        }
        // Linear scan of COUNTRIES in which the first entry whose code matches, ignoring case,
        // wins. getCountryByISO("gb") and getCountryByISO("GB") both return the United Kingdom
        // entry.
        for (CountryDescriptor countryDescriptor : COUNTRIES) {
            if (countryDescriptor.getCode().equalsIgnoreCase(iso)) {
                return countryDescriptor;
            }
        }
        // Reached when no entry matches, e.g. for ZZ.
        return null;
    }

    /**
     * The country of the SIM card; null without a SIM or for a country not in the list.
     */
    public static CountryDescriptor getCountryFromSIM(Context context) {
        // getSystemService may return null, which is treated the same as having no SIM.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        // The SIM's code may be lower case, and the case-insensitive look-up still finds it; a
        // code outside COUNTRIES gives null.
        return getCountryByISO(telephonyManager.getSimCountryIso());
    }

    /**
     * The countries of the ranks, in rank order. Codes not in the list are left out.
     */
    public static ArrayList<CountryDescriptor> convert(List<CountryItem> items) {
        // Builds a new list on each call. items must not be null, because the for-each would throw
        // on it.
        ArrayList<CountryDescriptor> countries = new ArrayList<>();
        for (CountryItem item : items) {
            // Entries keep the order of items, so rank order survives: ranks US, ZZ, FR give
            // United States then France, and ZZ is dropped for having no entry.
            CountryDescriptor countryDescriptor = getCountryByISO(item.getCountryCode());
            if (countryDescriptor != null) {
                countries.add(countryDescriptor);
            }
        }
        return countries;
    }

    /**
     * The same list without the player's own country.
     */
    public static ArrayList<CountryDescriptor> filterMyCountry(ArrayList<CountryDescriptor> countries) {
        // Builds a new list and leaves the input unchanged.
        ArrayList<CountryDescriptor> filtered = new ArrayList<>();
        for (CountryDescriptor countryDescriptor : countries) {
            // ArmyManager.army is read with no null check, so it must be set. The compare ignores
            // case, so a player code of fr still removes France.
            if (!countryDescriptor.getCode().equalsIgnoreCase(ArmyManager.army.getCountryCode())) {
                filtered.add(countryDescriptor);
            }
        }
        return filtered;
    }

    /**
     * The same list without the countries already on either side of one of the events.
     */
    public static ArrayList<CountryDescriptor> filterCurrentEvents(ArrayList<CountryDescriptor> countries, List<Event> events) {
        // With no events the input list itself comes back, not a copy, so a caller that changes
        // the result also changes the input; otherwise the result is a new list.
        if (events == null) {
            return countries;
        }
        ArrayList<CountryDescriptor> filtered = new ArrayList<>();
        // Each country is checked against the events until one matches, so c countries and e
        // events take up to c × e compares.
        for (CountryDescriptor countryDescriptor : countries) {
            boolean inEvent = false;
            for (Event event : events) {
                // An event without properties excludes nothing. Codes are compared with equals, so
                // case matters here, unlike getCountryByISO. An event with attackerCountryCode DE
                // and enemyCountryCode FR removes Germany and France, but a value of de would
                // match no entry.
                if (event.getProperties() != null
                        && (countryDescriptor.getCode().equals(event.getProperties().get("attackerCountryCode"))
                        || countryDescriptor.getCode().equals(event.getProperties().get("enemyCountryCode")))) {
                    inEvent = true;
                    // One matching event is enough to drop the country, so the remaining events
                    // are not checked.
                    break;
                }
            }
            if (!inEvent) {
                filtered.add(countryDescriptor);
            }
        }
        return filtered;
    }

    /**
     * The player's country's place in countryItems, counting from 1; -1 when it is not there.
     */
    public static int findPositionOfMe() {
        // Both the cached ranks and the player's army are needed; if either is missing the answer
        // is -1, the same as not being ranked.
        if (countryItems == null || ArmyManager.army == null) {
            return -1;
        }
        // Scans countryItems in order, and the first entry with the player's code gives the
        // position.
        for (int i = 0; i < countryItems.size(); i++) {
            // The army's country code must not be null, since equalsIgnoreCase is called on it.
            if (ArmyManager.army.getCountryCode().equalsIgnoreCase(countryItems.get(i).getCountryCode())) {
                // Adding one turns the 0-based list index into a rank: the third item, at index 2,
                // gives 3.
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The country's war with status ACTIVE; null if there is none.
     */
    public static War getActiveWar(Country country) {
        // A country without a wars list has no active war.
        if (country.getWars() == null) {
            return null;
        }
        for (War war : country.getWars()) {
            // Calling equals on the constant keeps a war with a null status from throwing. If
            // several wars are ACTIVE, the first in list order is returned.
            if (War.WarStatus.ACTIVE.equals(war.getStatus())) {
                return war;
            }
        }
        return null;
    }

    /**
     * How many of the country's wars ended with this result.
     */
    public static int getCountForWarResult(Country country, War.WarResult result) {
        // Starts at 0, which is also the answer when the country has no wars list.
        int count = 0;
        if (country.getWars() == null) {
            return count;
        }
        // Each war is checked once and adds at most 1 to the count.
        for (War war : country.getWars()) {
            // result must not be null, since equals is called on it, and wars whose result is null
            // never count. Five wars of which two carry the given result give 2.
            if (result.equals(war.getResult())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tells the player the country is at war, with the score; OK opens the war screen.
     */
    public static void showActiveWarDialog(final Activity activity, War war) {
        // The enemy's name comes from COUNTRIES.
        CountryDescriptor enemy = getCountryByISO(war.getEnemyCountryCode());
        // An enemy code that is not in the table is shown as the raw code, e.g. ZZ.
        String enemyName = enemy != null ? enemy.getName() : war.getEnemyCountryCode();
        // Both scores are formatted with %s, so they print as their text: scores 3 and 1 give
        // Score: 3 - 1.
        DialogManager.showGeneralDialog(activity, activity.getLayoutInflater(), "WAR", "Your country is at war with " + enemyName + "!",
                String.format("Score: %s - %s. Attack armies of %s to help your country win the war.", war.getYourScore(), war.getEnemyScore(), enemyName),
                true, true, "GO TO WAR", null, new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // The activity parameter is final so this callback can start WarActivity
                        // from it when the player confirms.
                        activity.startActivity(new Intent(activity, WarActivity.class));
                    }

                    // Cancel runs no code.
                    @Override
                    public void onCancel() {
                    }
                }, false);
    }

    /**
     * True only when countryV2 is loaded, has a chief commander, and that commander's id equals
     * the army's id, so it gives false for every army until getCountryV2FromServer has succeeded.
     * The null checks come first so equals is never reached with a null side.
     */
    public static boolean isChiefCommander(Army army) {
        return countryV2 != null && countryV2.getChiefCommander() != null && army != null && army.getId() != null
                && army.getId().equals(countryV2.getChiefCommander().getId());
    }

    /**
     * Same chain of checks as isChiefCommander, but against the president in countryV2; one army
     * can pass both checks if its id holds both roles.
     */
    public static boolean isPresident(Army army) {
        return countryV2 != null && countryV2.getPresident() != null && army != null && army.getId() != null
                && army.getId().equals(countryV2.getPresident().getId());
    }

    /**
     * Sends the literal FIRST_LOGIN as the Access-Token while the army has no token of its own.
     * ArmyManager.army must be set, and both fetch methods check that before calling this.
     */
    private static String getToken() {
        return ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
    }

    /**
     * Fetches the player's country into country, then its chief commander's profile into
     * countryChiefCommander. Failures are only logged.
     */
    public static void getCountryFromServer() {
        // Without an army there is neither a country code nor a token, so nothing is requested.
        if (ArmyManager.army == null) {
            return;
        }
        // The request is asynchronous and this method returns at once. country stays as it was
        // until success runs, so a reader straight after the call sees the older value or null.
        RemoteService.getInstance().getCountryServiceApi().getCountry(getToken(), ArmyManager.army.getCountryCode(), new Callback<Country>() {
            @Override
            public void success(Country result, Response response) {
                // The reply is stored even when it is null, replacing any earlier country.
                country = result;
                // Without a country or a chief commander id there is no profile to fetch, so the
                // second request is skipped.
                if (result == null || result.getChiefCommanderId() == null) {
                    return;
                }
                // The profile request is chained inside the first callback, so within one fetch
                // countryChiefCommander is set only after country.
                RemoteService.getInstance().getArmyServiceApi().getArmyProfile(getToken(), result.getChiefCommanderId(), new Callback<ArmyProfile>() {
                    @Override
                    public void success(ArmyProfile armyProfile, Response response) {
                        // The new profile replaces the previous one, even when it is null.
                        countryChiefCommander = armyProfile;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed profile fetch is only logged: country keeps the new value while
                        // countryChiefCommander keeps the old one.
                        Log.i("COUNTRIES_MANAGER", "Get chief commander failed!" + error.getMessage());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed country fetch leaves both country and countryChiefCommander unchanged.
                Log.i("COUNTRIES_MANAGER", "Get country failed!" + error.getMessage());
            }
        });
    }

    /**
     * Fetches the player's country into countryV2. Failures are only logged.
     */
    public static void getCountryV2FromServer() {
        // Same guard as getCountryFromServer, since the country code and the token both come from
        // the army.
        if (ArmyManager.army == null) {
            return;
        }
        // Asynchronous like getCountryFromServer; isChiefCommander and isPresident read countryV2,
        // so they answer false until the first success.
        RemoteService.getInstance().getCountryServiceV2Api().getCountry(getToken(), ArmyManager.army.getCountryCode(), new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 result, Response response) {
                // A null reply also replaces the stored country, after which both role checks give
                // false.
                countryV2 = result;
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure countryV2 keeps its previous value.
                Log.i("COUNTRIES_MANAGER", "Get country v2 failed!" + error.getMessage());
            }
        });
    }

    /**
     * Adds amount of "gold" or "crystals" to a country's bank, e.g. the tax of an auction.
     */
    public static void addToBankBalance(String countryCode, int amount, String currency) {
        // The Access-Token is the literal ADMIN, not the player's token, and ArmyManager.army is
        // not read, so no army needs to be loaded. The amount is an int and is added in the named
        // currency.
        RemoteService.getInstance().getCountryServiceV2Api().addToCountryBankBalance("ADMIN", countryCode, amount, currency, new Callback<String>() {
            // Success changes no local state, so countryV2's bank figures stay as last fetched
            // until getCountryV2FromServer runs again.
            @Override
            public void success(String result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only logged and the caller is not told.
                Log.i("COUNTRIES_MANAGER", "Add to country bank failed!" + error.getMessage());
            }
        });
    }

    /**
     * Fills countryCodeToLatLong once; later calls keep it.
     */
    public static void populateCountryCodeToLatLong() {
        // A non-null map means the table is already built, so a later call returns at once and
        // repeated calls from several screens build it only once.
        if (countryCodeToLatLong != null) {
            return;
        }
        // The map must exist before the put calls below, which write straight into it.
        countryCodeToLatLong = new HashMap<>();
        // Each entry is latitude then longitude, in degrees: AD is at 42.55 north, 1.60 east.
        put("AD", 42.55, 1.60);
        put("AE", 23.42, 53.85);
        put("AF", 33.94, 67.71);
        put("AG", 17.06, -61.80);
        put("AL", 41.15, 20.17);
        put("AM", 40.07, 45.04);
        put("AO", -11.20, 17.87);
        // Southern latitudes and western longitudes are negative, so AR at -38.42, -63.62 lies
        // south and west of 0, 0.
        put("AR", -38.42, -63.62);
        put("AT", 47.52, 14.55);
        put("AU", -25.27, 133.78);
        put("AZ", 40.14, 47.58);
        put("BA", 43.92, 17.68);
        put("BB", 13.19, -59.54);
        put("BD", 23.68, 90.36);
        put("BE", 50.50, 4.47);
        put("BF", 12.24, -1.56);
        put("BG", 42.73, 25.49);
        put("BH", 26.07, 50.56);
        put("BI", -3.37, 29.92);
        put("BJ", 9.31, 2.32);
        put("BN", 4.54, 114.73);
        put("BO", -16.29, -63.59);
        put("BR", -14.24, -51.93);
        put("BS", 25.03, -77.40);
        put("BT", 27.51, 90.43);
        put("BW", -22.33, 24.68);
        put("BY", 53.71, 27.95);
        put("BZ", 17.19, -88.50);
        put("CA", 56.13, -106.35);
        put("CD", -4.04, 21.76);
        put("CF", 6.61, 20.94);
        put("CG", -0.23, 15.83);
        put("CH", 46.82, 8.23);
        put("CI", 7.54, -5.55);
        put("CL", -35.68, -71.54);
        put("CM", 7.37, 12.35);
        put("CN", 35.86, 104.20);
        put("CO", 4.57, -74.30);
        put("CR", 9.75, -83.75);
        put("CU", 21.52, -77.78);
        put("CV", 16.00, -24.01);
        put("CY", 35.13, 33.43);
        put("CZ", 49.82, 15.47);
        put("DE", 51.17, 10.45);
        put("DJ", 11.83, 42.59);
        put("DK", 56.26, 9.50);
        put("DM", 15.41, -61.37);
        put("DO", 18.74, -70.16);
        put("DZ", 28.03, 1.66);
        put("EC", -1.83, -78.18);
        put("EE", 58.60, 25.01);
        put("EG", 26.82, 30.80);
        put("ER", 15.18, 39.78);
        put("ES", 40.46, -3.75);
        put("ET", 9.15, 40.49);
        put("FI", 61.92, 25.75);
        // Longitudes stay between -180 and 180, so FJ at 179.41 and TO at -175.20 sit near the 180
        // line from opposite sides.
        put("FJ", -16.58, 179.41);
        put("FM", 7.43, 150.55);
        put("FR", 46.23, 2.21);
        put("GA", -0.80, 11.61);
        put("GB", 55.38, -3.44);
        put("GD", 12.26, -61.60);
        put("GE", 42.32, 43.36);
        put("GH", 7.95, -1.02);
        put("GM", 13.44, -15.31);
        put("GN", 9.95, -9.70);
        put("GQ", 1.65, 10.27);
        put("GR", 39.07, 21.82);
        put("GT", 15.78, -90.23);
        put("GW", 11.80, -15.18);
        put("GY", 4.86, -58.93);
        put("HK", 22.40, 114.11);
        put("HN", 15.20, -86.24);
        put("HR", 45.10, 15.20);
        put("HT", 18.97, -72.29);
        put("HU", 47.16, 19.50);
        put("ID", -0.79, 113.92);
        put("IE", 53.41, -8.24);
        put("IL", 31.05, 34.85);
        put("IN", 20.59, 78.96);
        put("IQ", 33.22, 43.68);
        put("IR", 32.43, 53.69);
        put("IS", 64.96, -19.02);
        put("IT", 41.87, 12.57);
        put("JM", 18.11, -77.30);
        put("JO", 30.59, 36.24);
        put("JP", 36.20, 138.25);
        put("KE", -0.02, 37.91);
        put("KG", 41.20, 74.77);
        put("KH", 12.57, 104.99);
        put("KI", 1.87, -157.36);
        put("KM", -11.88, 43.87);
        put("KN", 17.36, -62.78);
        put("KP", 40.34, 127.51);
        put("KR", 35.91, 127.77);
        put("KW", 29.31, 47.48);
        put("KZ", 48.02, 66.92);
        put("LA", 19.86, 102.50);
        put("LB", 33.85, 35.86);
        put("LC", 13.91, -60.98);
        put("LI", 47.17, 9.56);
        put("LK", 7.87, 80.77);
        put("LR", 6.43, -9.43);
        put("LS", -29.61, 28.23);
        put("LT", 55.17, 23.88);
        put("LU", 49.82, 6.13);
        put("LV", 56.88, 24.60);
        put("LY", 26.34, 17.23);
        put("MA", 31.79, -7.09);
        put("MC", 43.75, 7.41);
        put("MD", 47.41, 28.37);
        put("ME", 42.71, 19.37);
        put("MG", -18.77, 46.87);
        put("MH", 7.13, 171.18);
        put("MK", 41.61, 21.75);
        put("ML", 17.57, -4.00);
        put("MM", 21.91, 95.96);
        put("MN", 46.86, 103.85);
        put("MO", 22.20, 113.54);
        put("MR", 21.01, -10.94);
        put("MT", 35.94, 14.38);
        put("MU", -20.35, 57.55);
        put("MV", 3.20, 73.22);
        put("MW", -13.25, 34.30);
        put("MX", 23.63, -102.55);
        put("MY", 4.21, 101.98);
        put("MZ", -18.67, 35.53);
        put("NA", -22.96, 18.49);
        put("NE", 17.61, 8.08);
        put("NG", 9.08, 8.68);
        put("NI", 12.87, -85.21);
        put("NL", 52.13, 5.29);
        put("NO", 60.47, 8.47);
        put("NP", 28.39, 84.12);
        put("NR", -0.52, 166.93);
        put("NZ", -40.90, 174.89);
        put("OM", 21.51, 55.92);
        put("PA", 8.54, -80.78);
        put("PE", -9.19, -75.02);
        put("PG", -6.31, 143.96);
        put("PH", 12.88, 121.77);
        put("PK", 30.38, 69.35);
        put("PL", 51.92, 19.15);
        put("PR", 18.22, -66.59);
        put("PS", 31.95, 35.23);
        put("PT", 39.40, -8.22);
        put("PW", 7.51, 134.58);
        put("PY", -23.44, -58.44);
        put("QA", 25.35, 51.18);
        put("RO", 45.94, 24.97);
        put("RS", 44.02, 21.01);
        put("RU", 61.52, 105.32);
        put("RW", -1.94, 29.87);
        put("SA", 23.89, 45.08);
        put("SB", -9.65, 160.16);
        put("SC", -4.68, 55.49);
        put("SD", 12.86, 30.22);
        put("SE", 60.13, 18.64);
        put("SG", 1.35, 103.82);
        put("SI", 46.15, 14.99);
        put("SK", 48.67, 19.70);
        put("SL", 8.46, -11.78);
        put("SM", 43.94, 12.46);
        put("SN", 14.50, -14.45);
        put("SO", 5.15, 46.20);
        put("SR", 3.92, -56.03);
        put("SS", 6.88, 31.31);
        put("ST", 0.19, 6.61);
        put("SV", 13.79, -88.90);
        put("SY", 34.80, 39.00);
        put("SZ", -26.52, 31.47);
        put("TD", 15.45, 18.73);
        put("TG", 8.62, 0.82);
        put("TH", 15.87, 100.99);
        put("TJ", 38.86, 71.28);
        put("TL", -8.87, 125.73);
        put("TM", 38.97, 59.56);
        put("TN", 33.89, 9.54);
        put("TO", -21.18, -175.20);
        put("TR", 38.96, 35.24);
        put("TT", 10.69, -61.22);
        put("TV", -7.11, 177.65);
        put("TW", 23.70, 120.96);
        put("TZ", -6.37, 34.89);
        put("UA", 48.38, 31.17);
        put("UG", 1.37, 32.29);
        // The keys are upper-case codes and HashMap.get is case-sensitive, so looking up us here
        // finds nothing, although getCountryByISO would accept it.
        put("US", 37.09, -95.71);
        put("UY", -32.52, -55.77);
        put("UZ", 41.38, 64.59);
        put("VA", 41.90, 12.45);
        put("VC", 12.98, -61.29);
        put("VE", 6.42, -66.59);
        put("VN", 14.06, 108.28);
        put("VU", -15.38, 166.96);
        put("WS", -13.76, -172.10);
        put("XK", 42.60, 20.90);
        put("YE", 15.55, 48.52);
        put("ZA", -30.56, 22.94);
        put("ZM", -13.13, 27.85);
        put("ZW", -19.02, 29.15);
    }

    /**
     * Stores the app's own server LatLng type, not the Google Maps one; a repeated code replaces
     * the earlier entry.
     */
    private static void put(String code, double latitude, double longitude) {
        countryCodeToLatLong.put(code, new LatLng(latitude, longitude));
    }

    /**
     * A null descriptor clears the text to an empty string instead of leaving the old text in the
     * view.
     */
    public static void setName(CountryDescriptor countryDescriptor, TextView textView) {
        textView.setText(countryDescriptor != null ? countryDescriptor.getName() : "");
    }

    /**
     * With a null descriptor or a flag of -1 the view is left untouched and keeps whatever image
     * it had.
     */
    public static void setImage(CountryDescriptor countryDescriptor, ImageView imageView) {
        if (countryDescriptor != null && countryDescriptor.getFlag() != -1) {
            imageView.setImageResource(countryDescriptor.getFlag());
        }
    }

    /**
     * Fills the general facts of a country into whichever of their views the layout has.
     */
    public static void updateGeneralUI(CountryV2 country, View view) {
        // The local table supplies the name and flag. An unknown code falls back to the name the
        // server sent, and its flag view is left as it was.
        CountryDescriptor countryDescriptor = getCountryByISO(country.getCountryCode());
        setText(view, R.id.tvCountryName, countryDescriptor != null ? countryDescriptor.getName() : country.getName());
        // findViewById returns null when the layout has no such view, so the flag is optional like
        // the text fields.
        ImageView flag = view.findViewById(R.id.countryImage);
        if (flag != null) {
            setImage(countryDescriptor, flag);
        }
        // The rank shows with a leading #, so rank 7 reads #7.
        setText(view, R.id.tvCountryRank, "#" + country.getRank());
        // Worth, armies and population all pass through DateUtils.getCommaSeperatedNumber before
        // display.
        setText(view, R.id.tvWorth, DateUtils.getCommaSeperatedNumber(country.getWorth()));
        setText(view, R.id.tvArmies, DateUtils.getCommaSeperatedNumber(country.getTotalArmies()));
        setText(view, R.id.tvPopulation, DateUtils.getCommaSeperatedNumber(country.getPopulation()));
        // Political system, economy status and aggressiveness are shown as the server sent them,
        // with no mapping.
        setText(view, R.id.tvPoliticalSystem, country.getPoliticalSystem());
        setText(view, R.id.tvEconomyStatus, country.getEconomyStatus());
        setText(view, R.id.tvAggressiveness, country.getAggressiveness());
        // Counts go through String.valueOf so they can be set as text.
        setText(view, R.id.tvMilitaryProjects, String.valueOf(country.getMilitaryProjects()));
        // Wars won, lost and tied come from countryV2's own fields, not from counting wars the way
        // getCountForWarResult does on Country.
        setText(view, R.id.tvWonValue, String.valueOf(country.getWarsWon()));
        setText(view, R.id.tvLostValue, String.valueOf(country.getWarsLost()));
        setText(view, R.id.tvTieValue, String.valueOf(country.getWarsTie()));
    }

    /**
     * Shows the gold and crystals in the country's bank.
     */
    public static void updateBankUI(CountryV2 country, View view) {
        // Both bank values use the same number formatting as updateGeneralUI, and a layout without
        // either view simply skips it.
        setText(view, R.id.tvBankGold, DateUtils.getCommaSeperatedNumber(country.getBankGold()));
        setText(view, R.id.tvBankCrystals, DateUtils.getCommaSeperatedNumber(country.getBankCrystals()));
    }

    /**
     * Looks the view up inside the given root and skips missing ones, which lets each layout show
     * any subset of the fields.
     */
    private static void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
