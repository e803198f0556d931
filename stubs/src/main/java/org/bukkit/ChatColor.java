// Stand-in for Bukkit's API.
package org.bukkit;

/**
 * Colour codes, written as the section sign and the code's character.
 */
public enum ChatColor {
    /**
     * Only two of Bukkit's colours exist here.
     */
    GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
