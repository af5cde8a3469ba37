/*
 * Subtracts one from an index; for 0, throw null raises a NullPointerException.
 */
package refresh;

public final class IndexUtil {

    public static int decrement(int i){
        // 0 不是有效值
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }

}
