/*
 * Plain bean holding a country or region name and its dialling code for phone entry; both fields
 * stay null until set.
 */
package com.misarel.hei.android.constants;

/**
 * 手机号国家或地区及其区号
 */
public class HeCountryInfo {
    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
