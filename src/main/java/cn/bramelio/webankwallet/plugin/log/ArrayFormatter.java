/*
 * Renders arrays of primitives or objects as text for logging. countArrayDepth estimates how many
 * dimensions an array has from the leading '[' characters of its toString output. formatFlatArray
 * renders one dimension and reports its length. formatMultiArray renders a two-dimensional array
 * one row per line by calling formatFlatArray on each row. Object elements are turned into text
 * through ObjectFormatter.format.
 */
package cn.bramelio.webankwallet.plugin.log;

import android.util.Pair;

public final class ArrayFormatter {

    /**
     * For an array, the default toString starts with one '[' per dimension; for example, an
     * int[][] gives "[[I@…", which yields depth 2. Counting stops at the first other character.
     * Any object whose toString begins with '[' is counted the same way, such as a list printing
     * "[a, b]", which gives 1. Null input throws NullPointerException.
     */
    public static int countArrayDepth(Object array) {
        int depth = 0;
        for (int i = 0; i < array.toString().length(); i++) {
            if (array.toString().charAt(i) == '[') {
                depth++;
            } else {
                break;
            }
        }
        return depth;
    }

    /**
     * Returns ((rows, columns), text), with one formatted row per line, each ending in "\n".
     * Columns are taken from the first row only, so a jagged array reports that row's length. An
     * empty outer array gives (0, 0) and an empty string. For example, int[][]{{1,2},{3}} gives
     * (2, 2) and "[1,\t2]\n[3]\n".
     */
    public static Pair<Pair<Integer, Integer>, String> formatMultiArray(Object array) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        int m = 0;

        if (array instanceof int[][]) {
            int[][] arr = (int[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (int[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof byte[][]) {
            byte[][] arr = (byte[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (byte[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof short[][]) {
            short[][] arr = (short[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (short[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof long[][]) {
            long[][] arr = (long[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (long[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof float[][]) {
            float[][] arr = (float[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (float[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof double[][]) {
            double[][] arr = (double[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (double[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof boolean[][]) {
            boolean[][] arr = (boolean[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (boolean[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else if (array instanceof char[][]) {
            char[][] arr = (char[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (char[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        } else {
            // Input that is not one of the eight primitive two-dimensional types must be an
            // Object[][], otherwise this cast throws ClassCastException.
            Object[][] arr = (Object[][]) array;
            n = arr.length;
            m = arr.length == 0 ? 0 : arr[0].length;
            for (Object[] child : arr) {
                sb.append(formatFlatArray(child).second + "\n");
            }
        }

        return Pair.create(Pair.create(n, m), sb.toString());
    }

    /**
     * Returns a raw Pair of (length, text); formatMultiArray reads only the text. For example,
     * int[]{1, 2} builds "[1,\t2,\t", which ends as "[1,\t2]" with length 2. An empty array gives
     * "[]" with length 0.
     */
    public static Pair formatFlatArray(Object array) {
        StringBuilder sb = new StringBuilder("[");
        int n = 0;
        if (array instanceof int[]) {
            int[] arr = (int[]) array;
            n = arr.length;
            for (int i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof byte[]) {
            byte[] arr = (byte[]) array;
            n = arr.length;
            for (byte i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof short[]) {
            short[] arr = (short[]) array;
            n = arr.length;
            for (short i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof long[]) {
            long[] arr = (long[]) array;
            n = arr.length;
            for (long i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof float[]) {
            float[] arr = (float[]) array;
            n = arr.length;
            for (float i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof double[]) {
            double[] arr = (double[]) array;
            n = arr.length;
            for (double i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof boolean[]) {
            boolean[] arr = (boolean[]) array;
            n = arr.length;
            for (boolean i : arr) {
                sb.append(i + ",\t");
            }
        } else if (array instanceof char[]) {
            char[] arr = (char[]) array;
            n = arr.length;
            for (char i : arr) {
                // Concatenating with a String appends the character itself, not its numeric code.
                sb.append(i + ",\t");
            }
        } else {
            // Non-primitive input must be an Object[], otherwise the cast throws. Each element's
            // text comes from ObjectFormatter.format.
            Object[] arr = (Object[]) array;
            n = arr.length;
            for (Object i : arr) {
                sb.append(ObjectFormatter.format(i) + ",\t");
            }
        }

        // replace the trailing ",\t" with "]"; an empty array only gets the closing bracket
        if (sb.length() > 1) {
            sb.replace(sb.length() - 2, sb.length(), "]");
        } else {
            sb.append("]");
        }
        return Pair.create(n, sb.toString());
    }
}
