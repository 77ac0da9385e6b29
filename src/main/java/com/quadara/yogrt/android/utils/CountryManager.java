package com.quadara.yogrt.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadara.yogrt.android.entity.Country;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries of the phone login, read once from assets/countries.json.
 */
public class CountryManager {
    private static final String FILE = "countries.json";
    private static List<Country> sCountries;

    /**
     * An unreadable file gives an empty list, so no phone number is valid.
     */
    public static synchronized List<Country> getCountryList(Context context) {
        if (sCountries == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8")) {
                sCountries = new Gson().fromJson(reader, new TypeToken<List<Country>>() {
                }.getType());
            } catch (Exception e) {
                UetLog.error("CountryManager", "cannot read " + FILE + ": " + e);
                return new ArrayList<>();
            }
        }
        return sCountries;
    }
}
