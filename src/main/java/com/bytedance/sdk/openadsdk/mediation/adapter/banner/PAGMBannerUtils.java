/*
 * Chooses the banner size for a request from the sizes a network supports, under a server-set
 * "match_pattern". Pattern 0 is the default and is also used when the value is missing, unparsable
 * or out of range; it needs an exact match. Pattern 1 returns an adaptive size or the closest
 * smaller-or-equal size by area. Pattern 2 passes the request through. The result is always a new
 * PAGMBannerSize tagged with its mapping model, or null when nothing fits.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.banner;

import android.os.Bundle;

import java.util.List;

public class PAGMBannerUtils {
    public static PAGMBannerSize mappingSize(Bundle serverParameters, PAGMBannerSize adSize,
            PAGMBannerCollection availableSizes) {
        // serverParameters itself must not be null, because it is read right after this check.
        if (adSize == null || availableSizes == null) {
            return null;
        }
        boolean effective = serverParameters.containsKey("match_pattern");
        int matchPattern = 0;
        if (effective) {
            try {
                matchPattern = Integer.parseInt(serverParameters.getString("match_pattern", "0"));
            } catch (Throwable e) {
            }
            if (matchPattern < 0 || matchPattern > 2) {
                matchPattern = 0;
            }
        }
        // An exact match returns the requested dimensions tagged PRECISE.
        if (matchPattern == 0) {
            if (availableSizes.sizes == null || availableSizes.sizes.isEmpty()) {
                return null;
            }
            for (PAGMBannerSize size : availableSizes.sizes) {
                if (adSize.getWidth() == size.getWidth() && adSize.getHeight() == size.getHeight()) {
                    return new PAGMBannerSize(adSize, PAGMBannerSize.MappingModel.PRECISE);
                }
            }
            return null;
        } else if (matchPattern == 1) {
            boolean selfAdaption = false;
            try {
                // Self-adaption is on only when the value parses to exactly 1.
                selfAdaption = Integer.parseInt(serverParameters.getString("self_adaption", "0")) == 1;
            } catch (Throwable e) {
            }
            // This test comes before the empty-list check, so an adaptive collection succeeds even
            // with no sizes.
            if (selfAdaption && availableSizes.adaptive) {
                return new PAGMBannerSize(adSize, PAGMBannerSize.MappingModel.ADAPTIVE);
            }
            if (availableSizes.sizes == null || availableSizes.sizes.isEmpty()) {
                return null;
            }
            float minWidthMultiple = 0.5f;
            float minHeightMultiple = 0.7f;
            // Both values are parsed in one try block, so if the width value fails to parse, the
            // height value is never read and stays 0.7.
            try {
                minWidthMultiple = Float.parseFloat(serverParameters.getString("min_width_multiple", "0.5"));
                minHeightMultiple = Float.parseFloat(serverParameters.getString("min_height_multiple", "0.7"));
            } catch (Throwable e) {
            }
            // Each multiple must lie strictly between 0 and 1; for example, 1.2 is reset to the
            // default.
            if (minWidthMultiple <= 0 || minWidthMultiple >= 1) {
                minWidthMultiple = 0.5f;
            }
            if (minHeightMultiple <= 0 || minHeightMultiple >= 1) {
                minHeightMultiple = 0.7f;
            }
            // A candidate must be no larger than the request in either dimension. For a 320x100
            // request with the defaults, widths 160..320 and heights 70..100 pass, so 320x50 is
            // rejected.
            float minWidth = adSize.getWidth() * minWidthMultiple;
            float minHeight = adSize.getHeight() * minHeightMultiple;
            float maxWidth = adSize.getWidth();
            float maxHeight = adSize.getHeight();

            int adSizeArea = adSize.getWidth() * adSize.getHeight();
            PAGMBannerSize minDeltaSize = null;
            // -1 means "no candidate yet". The strict < keeps the first of any tied candidates.
            int minAreaDelta = -1;
            for (PAGMBannerSize size : availableSizes.sizes) {
                if (size.getWidth() >= minWidth && size.getWidth() <= maxWidth) {
                    if (size.getHeight() >= minHeight && size.getHeight() <= maxHeight) {
                        int sizeArea = size.getWidth() * size.getHeight();
                        if (minAreaDelta == -1) {
                            minAreaDelta = Math.abs(sizeArea - adSizeArea);
                            minDeltaSize = size;
                        } else {
                            int areaDelta = sizeArea - adSizeArea;
                            if (Math.abs(areaDelta) < minAreaDelta) {
                                minAreaDelta = Math.abs(areaDelta);
                                minDeltaSize = size;
                            }
                        }
                    }
                }
            }
            if (minDeltaSize == null) {
                return null;
            }
            // Returns the candidate's own dimensions, not the requested ones. For a 320x100
            // request (area 32000), 300x100 (delta 2000) beats 320x90 (delta 3200).
            return new PAGMBannerSize(minDeltaSize, PAGMBannerSize.MappingModel.PRECISE);
        } else {
            // Pattern 2 skips the size list and returns the request unchecked.
            return new PAGMBannerSize(adSize, PAGMBannerSize.MappingModel.DEFAULT_PENETRATE);
        }
    }

    /**
     * The list is stored as given, and the one-argument constructor leaves adaptive false.
     */
    public static class PAGMBannerCollection {
        private final List<PAGMBannerSize> sizes;
        private final boolean adaptive;

        public PAGMBannerCollection(List<PAGMBannerSize> availableSizes) {
            this.adaptive = false;
            this.sizes = availableSizes;
        }

        public PAGMBannerCollection(List<PAGMBannerSize> availableSizes, boolean adaptive) {
            this.adaptive = adaptive;
            this.sizes = availableSizes;
        }
    }
}
