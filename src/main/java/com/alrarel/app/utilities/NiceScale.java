package com.alrarel.app.utilities;

/**
 * Chooses a "nice" axis range (steps of 1, 2, 5 or 10 times a power of ten) that covers the data.
 */
public class NiceScale {
    private final double minPoint;
    private final double maxPoint;
    private double maxTicks = 10;
    private double niceMin;
    private double niceMax;

    public NiceScale(double min, double max) {
        this.minPoint = min;
        this.maxPoint = max;
        calculate();
    }

    public void setMaxTicks(double maxTicks) {
        this.maxTicks = maxTicks;
        calculate();
    }

    public double getNiceMax() {
        return niceMax;
    }

    private void calculate() {
        double range = niceNum(maxPoint - minPoint, false);
        double tickSpacing = niceNum(range / (maxTicks - 1), true);
        if (tickSpacing <= 0) {
            niceMin = minPoint;
            niceMax = maxPoint;
            return;
        }
        niceMin = Math.floor(minPoint / tickSpacing) * tickSpacing;
        niceMax = Math.ceil(maxPoint / tickSpacing) * tickSpacing;
    }

    private static double niceNum(double range, boolean round) {
        if (range <= 0) {
            return 0;
        }
        double exponent = Math.floor(Math.log10(range));
        double fraction = range / Math.pow(10, exponent);
        double niceFraction;
        if (round) {
            niceFraction = fraction < 1.5 ? 1 : fraction < 3 ? 2 : fraction < 7 ? 5 : 10;
        } else {
            niceFraction = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        }
        return niceFraction * Math.pow(10, exponent);
    }
}
