/*
 * Maps a compression tier index to a longest-side limit and a JPEG quality, then turns that limit
 * into a power-of-two decode sample and exact target dimensions. It also gives a savings
 * percentage and an output file name. Every tier lookup goes through clampTier, so an out-of-range
 * index picks the nearest tier instead of throwing. The methods share only the constant tier table
 * and keep no state, so they can be called in any order.
 */
package com.daldavo.myphotocompressor;

/**
 * Pure (Android-free) math behind the compressor: which size tier maps to which quality, the
 * aspect-preserving fit, and the power-of-two decode sample. Kept off {@code android.*} so it runs
 * on a plain JVM.
 */
public final class PhotoMath {
    private PhotoMath() {}

    /** WhatsApp-like default — the biggest/best of the three. */
    public static final int TIER_WHATSAPP = 0;
    public static final int TIER_SMALL = 1;
    public static final int TIER_VERY_SMALL = 2;

    // {maxDimensionPx, jpegQuality} per tier, best → most-compressed.
    private static final int[][] TIERS = {
        {1600, 80},
        {1280, 65},
        {800, 50},
    };

    public static int tierCount() {
        return TIERS.length;
    }

    public static int clampTier(int tier) {
        if (tier < TIER_WHATSAPP) return TIER_WHATSAPP;
        // With three tiers, tier 7 becomes 2, the most-compressed tier, and any negative index
        // becomes 0.
        if (tier >= TIERS.length) return TIERS.length - 1;
        return tier;
    }

    public static int maxDimension(int tier) {
        return TIERS[clampTier(tier)][0];
    }

    public static int jpegQuality(int tier) {
        return TIERS[clampTier(tier)][1];
    }

    /**
     * Scales {width,height} so the longest side is at most {@code maxSide}, preserving aspect ratio.
     * Never enlarges. Returns {@code {targetWidth, targetHeight}}, each at least 1.
     */
    public static int[] fitWithin(int width, int height, int maxSide) {
        // A non-positive size or limit is passed back unchanged rather than scaled.
        if (width < 1 || height < 1 || maxSide < 1) {
            return new int[] {width, height};
        }
        final int longest = Math.max(width, height);
        if (longest <= maxSide) {
            return new int[] {width, height};
        }
        final double scale = (double) maxSide / longest;
        // Flooring keeps both sides within maxSide, so 4000x3000 at 1600 uses scale 0.4 and gives
        // 1600x1200.
        int tw = (int) Math.floor(width * scale);
        int th = (int) Math.floor(height * scale);
        // Without this, a very thin image such as 10000x3 at 800 would floor its height to 0.
        if (tw < 1) tw = 1;
        if (th < 1) th = 1;
        return new int[] {tw, th};
    }

    /**
     * Largest power-of-two {@code inSampleSize} that keeps the source >= maxSide in its longest
     * side while decoding.
     */
    public static int sampleSize(int width, int height, int maxSide) {
        if (width < 1 || height < 1 || maxSide < 1) {
            return 1;
        }
        final int longest = Math.max(width, height);
        int sample = 1;
        // Integer division truncates, so longest 4000 at maxSide 800 checks 2000, then 1000, then
        // 500, which stops the loop and returns 4.
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /** True if the EXIF orientation means the decoded W/H must be swapped (rotated 90/270). */
    public static boolean orientationSwaps(int exifOrientation) {
        return exifOrientation == 5
                || exifOrientation == 6
                || exifOrientation == 7
                || exifOrientation == 8;
    }

    /** Percent reduction as a clean integer; division-by-zero safe. */
    public static int savedPercent(long originalBytes, long compressedBytes) {
        if (originalBytes <= 0) {
            return 0;
        }
        // 1000 bytes shrunk to 250 gives 75, and an output larger than the original gives a
        // negative value.
        return (int) Math.round((originalBytes - compressedBytes) * 100.0 / originalBytes);
    }

    /**
     * Output file name: "Small-" + the original's base name + ".jpg". Strips any incoming
     * extension/path, drops characters that are unsafe in filenames, and never returns an empty
     * base.
     */
    public static String outputName(String original) {
        String name = original == null ? "" : original.trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name like ".hidden" whole instead of cutting it to an empty
        // base.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Only letters, digits, dot, underscore, hyphen and space survive, and every other
        // character becomes an underscore.
        name = name.replaceAll("[^A-Za-z0-9._\\- ]", "_").trim();
        if (name.length() > 60) {
            name = name.substring(0, 60).trim();
        }
        if (name.isEmpty()) {
            name = "photo";
        }
        return "Small-" + name + ".jpg";
    }
}
