/*
 * Stand-in for the host platform's string utilities (the real one can't be had here).
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
