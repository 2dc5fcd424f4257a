package com.selrafen.bitcoinmap;

public class Utils {
    /**
     * Capitalizes the first letter of each word and lowercases the rest, so "SOME SHOP" and
     * "some shop" both give "Some Shop".
     */
    public static String toCamelCase(String aText) {
        StringBuilder sb = new StringBuilder(aText.length());
        boolean wordStart = true;
        for (char c : aText.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
