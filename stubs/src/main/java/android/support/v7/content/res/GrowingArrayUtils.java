package android.support.v7.content.res;

import java.lang.reflect.Array;

/**
 * Stand-in for the support library's growing-array helper (appending to an array that grows as
 * needed), which the served support-compat jar keeps package-private in another package. Only the
 * two append methods that AppCompatColorStateListInflater calls are here.
 */
public final class GrowingArrayUtils {
    /**
     * Puts element at index currentSize, returning array itself while it has room, else a larger
     * copy.
     */
    public static int[] append(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            int[] grown = new int[growSize(currentSize)];
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }
        array[currentSize] = element;
        return array;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] array, int currentSize, T element) {
        if (currentSize + 1 > array.length) {
            T[] grown = (T[]) Array.newInstance(array.getClass().getComponentType(), growSize(currentSize));
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }
        array[currentSize] = element;
        return array;
    }

    private static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }

    private GrowingArrayUtils() {
    }
}
