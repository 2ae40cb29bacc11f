// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Chat colours: each is written into text as the section sign followed by its code.
 */
public enum ChatColor {
    DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'),
    YELLOW('e'), WHITE('f'), MAGIC('k'), RESET('r');

    private static final char SECTION = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnor";
    private static final Pattern COLOR_CODE = Pattern.compile("(?i)" + SECTION + "[" + CODES + "]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {SECTION, code});
    }

    /** The text without any colour codes, or null for null. */
    public static String stripColor(String text) {
        return text == null ? null : COLOR_CODE.matcher(text).replaceAll("");
    }

    /** Turns each altChar followed by a colour code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
