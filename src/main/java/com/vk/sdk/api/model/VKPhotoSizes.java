package com.vk.sdk.api.model;

/**
 * The sizes of one picture. VK names photo sizes by letter, from small to large: s (75), m (130),
 * x (604), y (807), z (1080), w (2560); cropped sizes o, p, q, r and untyped images count by their width.
 */
public class VKPhotoSizes extends VKList<VKApiPhotoSize> {
    private static final String ORDER = "smxyzw";
    private static final int[] WIDTHS = {75, 130, 604, 807, 1080, Integer.MAX_VALUE};

    private static int rank(VKApiPhotoSize size) {
        int rank = size.type == null || size.type.length() != 1 ? -1 : ORDER.indexOf(size.type.charAt(0));
        if (rank >= 0) {
            return rank;
        }
        for (rank = 0; size.width > WIDTHS[rank]; rank++) {
        }
        return rank;
    }

    /** The largest size not above the given type, or null when all are larger. */
    public VKApiPhotoSize getPhotoSizeByTypeEqualOrLowerThan(char type) {
        int limit = ORDER.indexOf(type);
        if (limit < 0) {
            limit = "opqr".indexOf(type) < 0 ? ORDER.length() - 1 : (type == 'r' ? 2 : 1);
        }
        VKApiPhotoSize best = null;
        for (VKApiPhotoSize size : this) {
            int rank = rank(size);
            if (rank <= limit && (best == null || rank > rank(best) || rank == rank(best) && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    /** The url of the size of this type, else of the largest below it. */
    public String getByType(char type) {
        for (VKApiPhotoSize size : this) {
            if (size.type != null && size.type.length() == 1 && size.type.charAt(0) == type) {
                return size.url;
            }
        }
        return getImageUrlByTypeEqualOrLowerThan(type);
    }

    /** The url of the smallest size that covers width x height, else of the largest. */
    public String getImageForDimension(int width, int height) {
        VKApiPhotoSize best = null;
        VKApiPhotoSize largest = null;
        for (VKApiPhotoSize size : this) {
            if (size.width >= width && size.height >= height && (best == null || size.width < best.width)) {
                best = size;
            }
            if (largest == null || size.width > largest.width) {
                largest = size;
            }
        }
        best = best != null ? best : largest;
        return best != null ? best.url : null;
    }

    public String getImageUrlByTypeEqualOrLowerThan(char type) {
        VKApiPhotoSize size = getPhotoSizeByTypeEqualOrLowerThan(type);
        return size != null ? size.url : null;
    }
}
