package com.quadara.yogrt.android.entity;

/**
 * One country of the phone login, as read from assets/countries.json by CountryManager. The code
 * has the "+62" form of default_country_code; countryPhoneMatch is the regex a local number must
 * match.
 */
public class Country {
    private String name;
    private String countryCode;
    private String countryPhoneMatch;
    private int minLength;

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryPhoneMatch() {
        return countryPhoneMatch;
    }

    public int getMinLength() {
        return minLength;
    }
}
