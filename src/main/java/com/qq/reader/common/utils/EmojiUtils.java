/*
 * Turns backslash-u escape sequences in a string back into characters, and keeps static character
 * and code tables that are filled once when the class loads.
 */
package com.qq.reader.common.utils;

import java.util.HashMap;
import java.util.HashSet;

public class EmojiUtils {
    private static HashSet<Character> surrogateChars = new HashSet<>();
    private static HashMap<Integer, String> emojiCodes = new HashMap<>();

    private static int emojiRangeStart = 0x1F600;
    private static int emojiRangeEnd = 0x1F644;

    // Replaces each "\\uXXXX" escape sequence with the character it encodes
    public static String unescapeUnicode(String escapedString) {
        String result = escapedString;
        // A null input, a truncated escape or bad hex digits ends processing inside this try. The
        // exception is swallowed and result is returned as it stands at that moment, so null
        // returns null.
        try {
            if (result.indexOf("\\u") != -1) {
                String newResult = "";
                int startIdx = result.indexOf("\\u");
                while (startIdx != -1) {
                    if (startIdx != 0) {
                        newResult = newResult + result.substring(0, startIdx);
                    }
                    String codePoint = result.substring(startIdx + 2, startIdx + 6);
                    result = result.substring(startIdx + 6);
                    newResult = newResult + (char) Integer.parseInt(codePoint, 16);
                    startIdx = result.indexOf("\\u");
                }
                // Text after the last escape is appended unchanged.
                result = newResult + result;
            }
        } catch (Exception e) {
        }
        return result;
    }

    static {
        // Filled once when the class loads.
        surrogateChars.add((char) 55357);
        surrogateChars.add((char) 55356);
        surrogateChars.add((char) 55358);
        emojiCodes.put(Integer.valueOf(128578), "01");
        emojiCodes.put(Integer.valueOf(128525), "03");
        emojiCodes.put(Integer.valueOf(128526), "04");
        emojiCodes.put(Integer.valueOf(128515), "14");
    }
}
