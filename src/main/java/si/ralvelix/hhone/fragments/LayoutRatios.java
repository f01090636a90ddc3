/*
 * Holds fractional layout constants as implicitly static final interface fields; 0.025 + 0.025 +
 * 0.95 equals 1.0.
 */
package si.ralvelix.hhone.fragments;

/**
 * Relative layout ratios.
 */
public interface LayoutRatios {
    public double RATIO_L = 0.025;

    public double RATIO_C = 0.025;

    public double RATIO_H = 0.95;

    public double RATIO_I = 0.025;

    public double RATIO_A = 0.025;

    public double RATIO_G = 0.95;
}
