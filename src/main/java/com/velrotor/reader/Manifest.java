/*
 * Declares one permission-name constant whose value is the same text as its field name.
 */
package com.velrotor.reader;

public final class Manifest {

    public static final class permission {
        public static final String dollar_openBracket_localApplicationId_closeBracket = "dollar_openBracket_localApplicationId_closeBracket";
    }
}
