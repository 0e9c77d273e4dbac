/*
 * Static numeric helpers: a bar-to-pascal conversion, linear interpolation between two points,
 * bilinear interpolation over a rectangle, and a search for the two keys of a sorted map that
 * bracket a value. That key pair can serve as the x coordinates given to interpolateValue.
 */
package cern.accsoft.cals.extr.derivations.lhc.cryo.util;

import cern.accsoft.commons.util.value.Pair;

import java.util.TreeMap;

public final class MathUtil {

    private MathUtil() {

    }

    public static double barToPascal(double barValue) {
        // One bar is 100000 Pa, so 1.5 bar gives 150000.
        return barValue * 100_000;
    }

    public static double interpolateValue(Pair<Double, Double> pair1, Pair<Double, Double> pair2, double x) {
        double x1 = pair1.getFirst();
        double y1 = pair1.getSecond();
        double x2 = pair2.getFirst();
        double y2 = pair2.getSecond();

        // Straight line through (x1, y1) and (x2, y2). For example, (0, 0), (10, 20) and x = 5
        // give 10. An x outside [x1, x2] extrapolates.
        return (x - x1) * (y2 - y1) / (x2 - x1) + y1;
    }

    public static Pair<Double, Double> findInterpolationInterval(TreeMap<Double, ?> treeMap, double value) {
        Double floor = null;
        Double ceiling = null;
        // An exact key pairs with the next higher key, or, if it is the largest key, with the next
        // lower one: keys {1, 2, 3} give (2, 3) for value 2 and also for value 3.
        if (treeMap.containsKey(value)) {
            Double higher = treeMap.higherKey(value);
            if (higher != null) {
                floor = value;
                ceiling = higher;
            } else {
                floor = treeMap.lowerKey(value);
                ceiling = value;
            }
        } else {
            floor = treeMap.floorKey(value);
            ceiling = treeMap.ceilingKey(value);
        }

        // A value outside the key range is moved onto the nearest two keys: with keys {1, 2, 3},
        // 0.5 gives (1, 2) and 9 gives (2, 3).
        if (floor == null && ceiling != null) {
            floor = ceiling;
            ceiling = treeMap.higherKey(ceiling);
        }

        if (ceiling == null && floor != null) {
            ceiling = floor;
            floor = treeMap.lowerKey(floor);
        }

        // Missing bounds become infinities: an empty map gives (-inf, +inf), and a single key 1
        // with value 1 gives (-inf, 1).
        if (floor == null) {
            floor = Double.NEGATIVE_INFINITY;
        }

        if (ceiling == null) {
            ceiling = Double.POSITIVE_INFINITY;
        }

        return new Pair<Double, Double>(floor, ceiling);
    }

    public static double bilinearInterpolation(double x, double y, double x1, double y1, double x2, double y2,
            double f_x1_y1, double f_x2_y1, double f_x1_y2, double f_x2_y2) {
        double result;

        // Each corner value is weighted by the area of the opposite sub-rectangle, and the sum is
        // divided by the total area.
        result = f_x1_y1 * (x2 - x) * (y2 - y) + f_x2_y1 * (x - x1) * (y2 - y) + f_x1_y2 * (x2 - x) * (y - y1)
                + f_x2_y2 * (x - x1) * (y - y1);
        result /= (x2 - x1) * (y2 - y1);

        return result;
    }

}
