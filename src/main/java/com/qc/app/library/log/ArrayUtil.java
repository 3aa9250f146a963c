/*
 * Turns arrays of any primitive or object element type into text for logging. arrayToString
 * renders one row as bracketed, tab-separated values and reports its length, and arrayToObject
 * builds on it to print a two-dimensional array row by row together with its row and column
 * counts. traverseArray handles any depth: it reads the dimension and element type from the
 * array's class-name text, then recurses until it reaches one-dimensional arrays, which it prints
 * with Arrays.toString, one per line. The class has no fields, so its methods share no state and
 * can be called in any order.
 */
package com.qc.app.library.log;

import android.util.Pair;

import java.util.Arrays;

public class ArrayUtil {

    /**
     * Counts the leading '[' characters of the argument's toString(). For an array that text
     * starts with the JVM class name, so an int[][] gives "[[I@..." and a result of 2. A non-array
     * whose text happens to start with '[', such as a List printing "[a, b]", is counted too,
     * which is why traverseArray calls this only after isArray has passed. Null throws
     * NullPointerException.
     */
    public static int getArrayDimension(Object array) {
        int dimension = 0;
        String desc = array.toString();
        for (int i = 0; i < desc.length(); i++) {
            if (desc.charAt(i) == '[') {
                dimension++;
            } else {
                break;
            }
        }
        return dimension;
    }

    /**
     * Returns ((rows, columns), text) for a two-dimensional array: rows is the outer length,
     * columns is the length of the first row only, and the text holds each row rendered by
     * arrayToString, each followed by a newline. For int[][]{{1,2},{3}} the result is ((2, 2),
     * "[1,\t2]\n[3]\n"). An empty outer array gives ((0, 0), "").
     */
    public static Pair<Pair<Integer, Integer>, String> arrayToObject(Object array) {
        int row = 0;
        int col = 0;
        StringBuilder sb = new StringBuilder();
        // Each primitive element type needs its own branch because int[][] and the like are not
        // Object[][]; the branches differ only in the cast.
        if (array instanceof int[][]) {
            int[][] values = (int[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                int[] line = values[index];
                // arrayToString returns a raw Pair, so second is typed Object and is appended
                // through its toString().
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof byte[][]) {
            byte[][] values = (byte[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                byte[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof short[][]) {
            short[][] values = (short[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                short[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof long[][]) {
            long[][] values = (long[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                long[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof float[][]) {
            float[][] values = (float[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                float[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof double[][]) {
            double[][] values = (double[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                double[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof boolean[][]) {
            boolean[][] values = (boolean[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                boolean[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else if (array instanceof char[][]) {
            char[][] values = (char[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                char[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        } else {
            // Any other argument is cast to Object[][], so a one-dimensional array or a non-array
            // throws ClassCastException here.
            Object[][] values = (Object[][]) array;
            if (values.length == 0) {
                row = col = 0;
            } else {
                row = values.length;
                // Columns come from row 0 alone; later rows of a jagged array are not measured.
                col = values[0].length;
            }
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                Object[] line = values[index];
                sb.append(arrayToString(line).second + "\n");
            }
        }
        return Pair.create(Pair.create(row, col), sb.toString());
    }

    /**
     * Renders a one-dimensional array as "[a,\tb,\tc]" and returns the raw Pair (length, text); an
     * empty array gives (0, "[]"). The branch follows the runtime array type, so a boxed Integer[]
     * goes through the Object branch and each element is formatted by
     * SystemLogUtil.objectToString.
     */
    public static Pair arrayToString(Object array) {
        StringBuilder sb = new StringBuilder().append("[");
        // i ends up as the array length and decides below whether there is a trailing separator to
        // strip.
        int i = 0;
        int count;
        if (array instanceof int[]) {
            int[] values = (int[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                int value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof byte[]) {
            byte[] values = (byte[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                byte value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof short[]) {
            short[] values = (short[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                short value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof long[]) {
            long[] values = (long[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                long value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof float[]) {
            float[] values = (float[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                float value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof double[]) {
            double[] values = (double[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                double value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof boolean[]) {
            boolean[] values = (boolean[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                boolean value = values[index];
                sb.append(value + ",\t");
            }
        } else if (array instanceof char[]) {
            char[] values = (char[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                // A char plus a String concatenates as text, so 'a' is appended as "a,\t", not as
                // its numeric code.
                char value = values[index];
                sb.append(value + ",\t");
            }
        } else {
            // Every primitive type is handled above, so anything else is cast to Object[]; a
            // non-array throws ClassCastException and null fails at values.length with
            // NullPointerException.
            Object[] values = (Object[]) array;
            i = values.length;
            count = values.length;

            for (int index = 0; index < count; ++index) {
                Object value = values[index];
                sb.append(SystemLogUtil.objectToString(value) + ",\t");
            }
        }
        // replace the trailing ",\t" with the closing bracket; an empty array has none
        if (i > 0) {
            // For int[]{1,2} the builder holds "[1,\t2,\t", and replacing its last two characters
            // gives "[1,\t2]".
            sb = sb.replace(sb.length() - 2, sb.length(), "]");
        } else {
            sb.append("]");
        }
        return Pair.create(i, sb.toString());
    }

    /**
     * Calls getClass(), so null throws NullPointerException.
     */
    public static boolean isArray(Object obj) {
        Class<?> clazz = obj.getClass();
        return clazz.isArray();
    }

    /**
     * Returns the character after the last '[' in the array's toString(), which is the JVM element
     * type code: "[[I@..." gives 'I' and "[Ljava.lang.String;@..." gives 'L'. A non-array returns
     * the char 0.
     */
    public static char getType(Object obj) {
        if (isArray(obj)) {
            String desc = obj.toString();
            int index = desc.lastIndexOf("[");
            return desc.substring(index + 1, index + 2).charAt(0);
        } else {
            return 0;
        }
    }

    /**
     * Appends obj to builder: a non-array through toString(), a one-dimensional array through
     * Arrays.toString plus a newline, and a deeper array by recursing into each sub-array in
     * order. For int[][]{{1,2},{3}} it appends "[1, 2]\n[3]\n".
     */
    private static void traverseArray(StringBuilder builder, Object obj) {
        if (!isArray(obj)) {
            builder.append(obj.toString());
        } else {
            int dimension = getArrayDimension(obj);
            if (dimension == 1) {
                char type = getType(obj);
                // The cases are JVM array type codes; 'C' (char[]) and every unlisted code fall to
                // default and append nothing.
                switch (type) {
                    case 'B':
                        builder.append(Arrays.toString((byte[]) obj));
                        builder.append("\n");
                        return;
                    case 'C':
                    case 'E':
                    case 'G':
                    case 'H':
                    case 'K':
                    case 'M':
                    case 'N':
                    case 'O':
                    case 'P':
                    case 'Q':
                    case 'R':
                    case 'T':
                    case 'U':
                    case 'V':
                    case 'W':
                    case 'X':
                    case 'Y':
                    default:
                        return;
                    case 'D':
                        builder.append(Arrays.toString((double[]) obj));
                        builder.append("\n");
                        return;
                    case 'F':
                        builder.append(Arrays.toString((float[]) obj));
                        builder.append("\n");
                        return;
                    case 'I':
                        builder.append(Arrays.toString((int[]) obj));
                        builder.append("\n");
                        return;
                    case 'J':
                        builder.append(Arrays.toString((long[]) obj));
                        builder.append("\n");
                        return;
                    case 'L':
                        // 'L' covers every one-dimensional reference array, such as String[],
                        // since each of those is an Object[].
                        builder.append(Arrays.toString((Object[]) obj));
                        builder.append("\n");
                        return;
                    case 'S':
                        builder.append(Arrays.toString((short[]) obj));
                        builder.append("\n");
                        return;
                    case 'Z':
                        builder.append(Arrays.toString((boolean[]) obj));
                        builder.append("\n");
                }
            } else {
                // An array of two or more dimensions is always an Object[] whose elements are
                // arrays, so this cast holds; a null sub-array throws NullPointerException inside
                // isArray.
                for (int index = 0; index < ((Object[]) obj).length; ++index) {
                    Object element = ((Object[]) obj)[index];
                    traverseArray(builder, element);
                }
            }
        }
    }

    /**
     * Starts an empty builder for the recursive overload and returns everything it appended; a
     * non-array comes back as its toString() text.
     */
    public static String traverseArray(Object obj) {
        StringBuilder builder = new StringBuilder();
        traverseArray(builder, obj);
        return builder.toString();
    }
}
