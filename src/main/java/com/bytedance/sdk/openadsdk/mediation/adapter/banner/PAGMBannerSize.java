/*
 * Holds a banner width and height plus a mapping model that records which rule of
 * PAGMBannerUtils.mappingSize produced the size. No setters exist, so a size does not change after
 * construction. Equality and hashing use only width and height, so two sizes that differ only in
 * mapping model are equal.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.banner;

/**
 * Banner ad size.
 */
public class PAGMBannerSize {
    private int width;
    private int height;
    private MappingModel mappingModel = MappingModel.DEFAULT_PENETRATE;

    public PAGMBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the outer size's dimensions and replaces its mapping model.
     */
    public PAGMBannerSize(PAGMBannerSize outerSize, MappingModel mappingModel) {
        this.width = outerSize.getWidth();
        this.height = outerSize.getHeight();
        this.mappingModel = mappingModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PAGMBannerSize) {
            PAGMBannerSize innerSize = (PAGMBannerSize) obj;
            return this.width == innerSize.width && this.height == innerSize.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, 320x50 hashes to 31*320+50 = 9970.
        return 31 * width + height;
    }

    public int getHeight() {
        return height;
    }

    public MappingModel getMappingModel() {
        return mappingModel;
    }

    public int getWidth() {
        return width;
    }

    public enum MappingModel {
        DEFAULT_PENETRATE,
        PRECISE,
        ADAPTIVE
    }
}
