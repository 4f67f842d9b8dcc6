/*
 * Draws random integers from one shared Random.
 */
package quavivia;

import java.util.Random;

public class Util {
    private static Random rnd=new Random();

    public static int getRandomInt(int low, int upp) {
        if (low==upp) return low;
        // low 2, upp 5 yields 2..4.
        int temp=Math.abs(rnd.nextInt()%(upp-low));
        return low+temp;
    }
}
