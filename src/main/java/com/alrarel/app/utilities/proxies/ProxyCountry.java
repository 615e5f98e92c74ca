package com.alrarel.app.utilities.proxies;

import com.alrarel.app.R;

/**
 * Country isos should be top level domain isos.
 * We only need the proxies on a per country/region level at the TLD.  (i.e. BR, IN, ID)
 */
public enum ProxyCountry {
    /**
     * DEFAULT has no ISO code or ids, so every getter returns null for it.
     */
    DEFAULT(null, null, null),
    BRAZIL("BR", R.array.alrarel_proxy_br, R.string.api_proxy_br),
    INDIA("IN", R.array.alrarel_proxy_in, R.string.api_proxy_in),
    INDONESIA("ID", R.array.alrarel_proxy_id, R.string.api_proxy_id);

    private String countryIso;
    /**
     * Holds an array resource id, countryFFNameId a string resource id; boxed so DEFAULT can be
     * null.
     */
    private Integer countryConfigsId;
    private Integer countryFFNameId;

    ProxyCountry(String countryIso, Integer countryConfigsId, Integer countryFFNameId) {
        this.countryIso = countryIso;
        this.countryConfigsId = countryConfigsId;
        this.countryFFNameId = countryFFNameId;
    }

    public String getCountryIso() {
        return this.countryIso;
    }

    public Integer getCountryConfigID() { return this.countryConfigsId; }

    public Integer getCountryFFID() { return this.countryFFNameId; }
}
