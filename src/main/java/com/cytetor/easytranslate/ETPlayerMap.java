/*
 * Looks up a player's two on-off settings by UUID, one for translating what they read and one for
 * translating what they write, reading the plugin config afresh on each call so any change that
 * has been set is seen at once.
 */
package com.cytetor.easytranslate;

import org.bukkit.entity.Player;

/**
 * Answers from the flags stored under player_settings.<uuid> in the config, which ETCommand and
 * ETJoinListener write. A player with no stored flag has it off.
 */
public class ETPlayerMap {

    EasyTranslatePlugin plugin;

    public ETPlayerMap(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    public boolean hasTranslationsEnabled(Player player) {
        // For a UUID u the path is player_settings.u.translations; a missing value reads as false
        // through getBoolean.
        return plugin.getConfig().getBoolean("player_settings." + player.getUniqueId().toString() + ".translations");
    }

    public boolean hasMyTranslationsEnabled(Player player) {
        return plugin.getConfig().getBoolean("player_settings." + player.getUniqueId().toString() + ".mymessages");
    }

}
