/*
 * Holds one ad's eCPM details for callers. The constructor takes the CPM as a double and stores
 * both it and the derived revenue, CPM divided by 1000, as strings. Every other argument is stored
 * as passed, and the getters return the stored values.
 */
package com.bytedance.sdk.openadsdk.api.model;

/**
 * 广告的 eCPM 信息
 */

public class PAGAdEcpmInfo {
    private String country = "";
    private String adUnit = "";
    private String adFormat = "";
    private String placement = "";
    private String adnName = "";
    private int biddingType = 0;
    private String currency = "";
    /**
     * CPM
     */
    private String cpm = "";
    /**
     * 收益，即 cpm / 1000
     */
    private String revenue = "";
    /**
     * ecpm精准度
     */
    private String precision = "";
    private String segmentId = "";
    private String abTest = "";

    /**
     * 构造函数
     *
     * @param country  // 国家
     * @param adUnitId // 广告单元id
     * @param adTypeConstant // 广告类型
     * @param placement // 广告位
     * @param adnName // ADN 名称
     * @param biddingType // 竞价类型
     * @param currency // 货币类型
     * @param cpm // cpm
     * @param precision // ecpm精准度
     * @param segmentId // segmentId
     * @param abTest // abTest
     */
    public PAGAdEcpmInfo(String country, String adUnitId, String adTypeConstant, String placement, String adnName, int biddingType, String currency, double cpm, String precision, String segmentId, String abTest) {
        // Arguments are not checked, so a null argument replaces the "" default of its field.
        this.country = country;
        this.adUnit = adUnitId;
        this.adFormat = adTypeConstant;
        this.placement = placement;
        this.adnName = adnName;
        this.biddingType = biddingType;
        this.currency = currency;
        // String.valueOf(double) always keeps a decimal part, so a cpm of 3 is stored as "3.0".
        this.cpm = String.valueOf(cpm);
        // Double division. For example, cpm 2.5 gives "0.0025", while cpm 0.5 gives "5.0E-4",
        // because Double.toString switches to scientific notation below 10^-3.
        this.revenue = String.valueOf(cpm / 1000);
        this.precision = precision;
        this.segmentId = segmentId;
        this.abTest = abTest;
    }

    public String getCountry() {
        return country;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdnName() {
        return adnName;
    }

    public int getBiddingType() {
        return biddingType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCpm() {
        return cpm;
    }

    public String getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }

    public String getSegmentID() {
        return segmentId;
    }

    public String getABTest() {
        return abTest;
    }

}
