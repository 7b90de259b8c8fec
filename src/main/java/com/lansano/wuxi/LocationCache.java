/*
 * Holds location values as strings and ints for other screens to read and write. The seven String
 * fields are static, so a setter called on any instance changes what every instance's getter
 * returns. provinceInt, cityInt and areaInt belong to each instance and start at 0. Setters store
 * values as given, including null, with no checks.
 */
package com.lansano.wuxi;

public class LocationCache {

    /**
     * Static and starting empty, so its value outlives any single LocationCache object.
     */
    private static String mprovinceInt = "";

    private static String mcityInt = "";

    private static String mareaInt = "";



    private static  String mtype = "";

    private static  String twoprovinceInt = "";

    private static  String twocityInt = "";

    private static  String twoareaInt = "";

    /**
     * Unlike the String fields above, these three are per-instance, so a new LocationCache reads 0
     * whatever earlier setters did.
     */
    private int provinceInt=0;
    private int cityInt=0;
    private int areaInt=0;


    public String getTwoprovinceInt() {
        return twoprovinceInt;
    }

    public void setTwoprovinceInt(String twoprovinceInt) {
        LocationCache.twoprovinceInt = twoprovinceInt;
    }

    public String getTwocityInt() {
        return twocityInt;
    }

    public void setTwocityInt(String twocityInt) {
        LocationCache.twocityInt = twocityInt;
    }

    public String getTwoareaInt() {
        return twoareaInt;
    }

    public void setTwoareaInt(String twoareaInt) {
        LocationCache.twoareaInt = twoareaInt;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        LocationCache.mtype = mtype;
    }

    public String getMprovinceInt() {
        return mprovinceInt;
    }

    public void setMprovinceInt(String mprovinceInt) {
        LocationCache.mprovinceInt = mprovinceInt;
    }

    public String getMcityInt() {
        return mcityInt;
    }

    public void setMcityInt(String mcityInt) {
        LocationCache.mcityInt = mcityInt;
    }

    public String getMareaInt() {
        return mareaInt;
    }

    public void setMareaInt(String mareaInt) {
        LocationCache.mareaInt = mareaInt;
    }

    public int getProvinceInt() {
        return provinceInt;
    }

    public void setProvinceInt(int provinceInt) {
        this.provinceInt = provinceInt;
    }

    public int getCityInt() {
        return cityInt;
    }

    public void setCityInt(int cityInt) {
        this.cityInt = cityInt;
    }

    public int getAreaInt() {
        return areaInt;
    }

    public void setAreaInt(int areaInt) {
        this.areaInt = areaInt;
    }
}
