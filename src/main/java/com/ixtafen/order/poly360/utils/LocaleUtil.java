/*
 * Maps the device language settings to a fixed integer index, with 2, the English index, as the
 * fallback. On API 24 and later it passes the configured locales to mapLocaleToIndex in preference
 * order and stops at the first result other than -1. Older versions read the single configuration
 * locale.
 */
package com.ixtafen.order.poly360.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtil {
    public static int getLanguageIndex(Context context) {
        int index = 2; 

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            // For a list of fr-FR then en-US, the first locale already maps, so the result is 6.
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);
                index = mapLocaleToIndex(locale);
                if (index != -1) { 
                    break;
                }
            }
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            index = mapLocaleToIndex(locale);
        }
        if (index == -1) {
            index = 2;
        }

        return index;
    }

    /**
     * Chinese is split by region: zh with country CN gives 1, and any other zh, including no
     * country, gives 0. English and any unlisted language give 2, and ko through uk map to 3
     * through 12 in the order listed.
     */
    private static int mapLocaleToIndex(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Each code is passed through Locale so the comparison uses the same normalized form that
        // getLanguage returns.
        if (language.equals(new Locale("zh").getLanguage())) {
            if (country.equalsIgnoreCase("CN")) {
                return 1; 
            } else {
                return 0;
            }
        } else if (language.equals(new Locale("en").getLanguage())) {
            return 2; 
        } else if (language.equals(new Locale("ko").getLanguage())) {
            return 3; 
        } else if (language.equals(new Locale("de").getLanguage())) {
            return 4; 
        } else if (language.equals(new Locale("es").getLanguage())) {
            return 5; 
        } else if (language.equals(new Locale("fr").getLanguage())) {
            return 6; 
        } else if (language.equals(new Locale("it").getLanguage())) {
            return 7; 
        } else if (language.equals(new Locale("ja").getLanguage())) {
            return 8; 
        } else if (language.equals(new Locale("pt").getLanguage())) {
            return 9; 
        } else if (language.equals(new Locale("ro").getLanguage())) {
            return 10; 
        } else if (language.equals(new Locale("ru").getLanguage())) {
            return 11; 
        } else if (language.equals(new Locale("uk").getLanguage())) {
            return 12; 
        } else {
            return 2;
        }
    }
}
