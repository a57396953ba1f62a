/*
 * Per-frame pixel pipeline: toArgb unpacks a camera frame into one int per pixel, filter and
 * watermark rewrite that array in place, and toNv12 packs it for the encoder. Colour maths uses
 * integer fixed point rather than floats.
 */
package io.gartarex;

/**
 * Pixel work of the broadcast: NV21 camera frames to ARGB, the filters, the plan's watermark, and NV12
 * (COLOR_FormatYUV420SemiPlanar) for the H.264 encoder. Full-range BT.601.
 */
final class FrameProcessor {

    private FrameProcessor() {
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    static int[] toArgb(byte[] nv21, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Start of the interleaved chroma row after the width*height luma plane; each chroma
            // row serves two image rows, hence y >> 1.
            int row = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int l = nv21[y * width + x] & 0xff;
                // x & ~1 rounds x down to even, so two neighbouring pixels share each V,U pair;
                // NV21 puts V before U.
                int v = (nv21[row + (x & ~1)] & 0xff) - 128;
                int u = (nv21[row + (x & ~1) + 1] & 0xff) - 128;
                // Coefficients are scaled by 1024, so 1436/1024 is about 1.402 for red from V.
                // Example: l=100, v=50 gives 100 + 70 = 170 red.
                out[y * width + x] = 0xff000000 | clamp(l + (1436 * v >> 10)) << 16
                        | clamp(l - ((352 * u + 731 * v) >> 10)) << 8 | clamp(l + (1815 * u >> 10));
            }
        }
        return out;
    }

    static void filter(int[] px, int width, int height, FKCamera.Filter filter) {
        switch (filter) {
            case FILTER_BLACK_WHITE:
                for (int i = 0; i < px.length; i++) {
                    int l = luma(px[i]);
                    px[i] = 0xff000000 | l << 16 | l << 8 | l;
                }
                break;
            case FILTER_BLUR:
                convolve(px, width, height, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16);
                break;
            case FILTER_SHARPEN:
                convolve(px, width, height, new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 1);
                break;
            case FILTER_EDGE_DETECT:
                convolve(px, width, height, new int[]{-1, -1, -1, -1, 8, -1, -1, -1, -1}, 1);
                break;
            case FILTER_EMBOSS:
                convolve(px, width, height, new int[]{-2, -1, 0, -1, 1, 1, 0, 1, 2}, 1);
                break;
            default:
                break;
        }
    }

    /** 3x3 kernel on each colour channel; edge pixels repeat. */
    private static void convolve(int[] px, int width, int height, int[] kernel, int divisor) {
        // Reads come from a copy, so pixels already written do not feed their neighbours.
        int[] src = px.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    int sx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int sy = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int p = src[sy * width + sx];
                    r += kernel[k] * (p >> 16 & 0xff);
                    g += kernel[k] * (p >> 8 & 0xff);
                    b += kernel[k] * (p & 0xff);
                }
                // Blur weights sum to 16, matching its divisor; edge-detect weights sum to 0, so
                // flat areas turn black.
                px[y * width + x] = 0xff000000 | clamp(r / divisor) << 16 | clamp(g / divisor) << 8 | clamp(b / divisor);
            }
        }
    }

    /** The watermark: a translucent white badge in the lower right corner. */
    static void watermark(int[] px, int width, int height) {
        // Example at 1280x720: the badge spans x 992 to 1247 and y 630 to 701, with a margin of
        // width/40 and height/40 from the edges.
        int x0 = width - width / 5 - width / 40, y0 = height - height / 10 - height / 40;
        for (int y = y0; y < y0 + height / 10; y++) {
            for (int x = x0; x < x0 + width / 5; x++) {
                // Masking with 0xfefefe drops each channel's low bit, so the shift halves every
                // channel without spilling into the next one. Adding 127 per channel then gives at
                // most 254, with no carry. A channel of 200 becomes 227.
                px[y * width + x] = 0xff000000 | ((px[y * width + x] & 0xfefefe) >> 1) + 0x7f7f7f;
            }
        }
    }

    private static int luma(int p) {
        // The weights sum to 256 and +128 rounds, so white stays 255.
        return (77 * (p >> 16 & 0xff) + 150 * (p >> 8 & 0xff) + 29 * (p & 0xff) + 128) >> 8;
    }

    static byte[] toNv12(int[] px, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        for (int i = 0; i < px.length; i++) {
            out[i] = (byte) luma(px[i]);
        }
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                // Chroma comes from the top-left pixel of each 2x2 block only.
                int p = px[y * width + x], r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
                int i = width * height + (y >> 1) * width + x;
                // NV12 stores U before V, the reverse of the NV21 input.
                out[i] = (byte) clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                out[i + 1] = (byte) clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
            }
        }
        return out;
    }
}
