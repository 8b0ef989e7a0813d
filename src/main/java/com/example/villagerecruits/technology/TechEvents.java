package com.example.villagerecruits.technology;

/**
 * Wording for technology events: levels are told in Roman numerals ("Capacity II").
 */
public final class TechEvents {

    private TechEvents() {}

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /** {@code n} in Roman numerals; below 1, the plain number. */
    public static String toRoman(int n) {
        if (n < 1) return String.valueOf(n);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            while (n >= VALUES[i]) {
                sb.append(NUMERALS[i]);
                n -= VALUES[i];
            }
        }
        return sb.toString();
    }
}
