package com.talvora.syntheticafx;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Utility class to determine the current Java version
 */
class JavaVersion {

    /**
     * Returns if the current Java version is Java 5.
     */
    public static final boolean JAVA5 =
        System.getProperty("java.version").startsWith("1.5.");

    /**
     * Returns if the current Java version is Java 6.
     */
    public static final boolean JAVA6 =
        System.getProperty("java.version").startsWith("1.6.");

    /**
     * Returns if the current Java version is Java 7.
     */
    public static final boolean JAVA7 =
        System.getProperty("java.version").startsWith("1.7.");

    /**
     * Returns if the current Java version is Java 8.
     */
    public static final boolean JAVA8 =
        System.getProperty("java.version").startsWith("1.8.");

    /**
     * Returns if the current Java version is Java 9 or above.
     */
    public static final boolean JAVA9_OR_ABOVE = 
        !JAVA8 && !JAVA7 && !JAVA6 && !JAVA5;

    /**
     * Any version not starting with "1.5.", "1.6.", "1.7." or "1.8.0" returns true, so Java 9 and
     * later always pass. Example: "1.8.0_60" with minUpdate 40 gives substring "60", 60 >= 40,
     * true.
     */
    public static boolean isJava8uNOrAbove(int minUpdate) {
        String version = System.getProperty("java.version");
        if (JAVA5 || JAVA6 || JAVA7) {
            return false;
        }
        if (version.equals("1.8.0")) { // without the underscore, do not accept
            return false;
        }
        if (version.startsWith("1.8.0_")) { // with the underscore, look for the update number
            try {
                // NumberFormat parses the leading digits and ignores the rest, so "1.8.0_60-ea"
                // yields 60.
                int subVersion = ((Long)NumberFormat.getIntegerInstance().parse(version.substring(6))).intValue();
                if (subVersion >= minUpdate) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                // An update suffix that does not start with a digit counts as below the minimum.
                return false;
            }
        }
        return true;
    }
}
