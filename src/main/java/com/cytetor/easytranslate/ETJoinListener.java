/*
 * Gives each joining player who has no entry under player_settings their translation switches,
 * copied from settings.default_player_translations_setting and
 * settings.default_player_mymessages_setting, then saves the config and optionally greets them.
 * Players who already have an entry are left untouched, so later changes to the defaults do not
 * reach them.
 */
package com.cytetor.easytranslate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ETJoinListener implements Listener {

    EasyTranslatePlugin plugin;

    public ETJoinListener (EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoin(PlayerJoinEvent e) {
        // UUIDs of players that already have stored settings
        List<String> players = new ArrayList<>();
        // getKeys(false) lists only the direct children, which are the UUID strings written by
        // this listener and by ETCommand.
        if (plugin.getConfig().isConfigurationSection("player_settings")) {
            players.addAll(plugin.getConfig().getConfigurationSection("player_settings").getKeys(false));
        }
        boolean matched = false;
        if (players.size() > 0) {
            for (String pUUID : players) {
                // The loop keeps going after a match; matched only has to end up true.
                if (pUUID.equals(e.getPlayer().getUniqueId().toString())) {
                    matched = true;
                }
            }
            if (!matched) {
                plugin.getConfig().set("player_settings." + e.getPlayer().getUniqueId().toString() + ".translations", plugin.getConfig().getBoolean("settings.default_player_translations_setting"));
                plugin.getConfig().set("player_settings." + e.getPlayer().getUniqueId().toString() + ".mymessages", plugin.getConfig().getBoolean("settings.default_player_mymessages_setting"));
                plugin.saveConfig();
                // The greeting depends on settings.welcome_message, which EasyTranslatePlugin adds
                // as true when it is missing.
                if (plugin.getConfig().getBoolean("settings.welcome_message"))
                    e.getPlayer().sendMessage("" + ChatColor.GREEN + "[ET] Messages in foreign languages are being translated for you! If you would like to disable this you can run '/translate disable translations'");
            }
        } else {
            // Same first-join setup when no player has settings yet, as on a fresh config.
            plugin.getConfig().set("player_settings." + e.getPlayer().getUniqueId().toString() + ".translations", plugin.getConfig().getBoolean("settings.default_player_translations_setting"));
            plugin.getConfig().set("player_settings." + e.getPlayer().getUniqueId().toString() + ".mymessages", plugin.getConfig().getBoolean("settings.default_player_mymessages_setting"));
            plugin.saveConfig();
            if (plugin.getConfig().getBoolean("settings.welcome_message"))
                e.getPlayer().sendMessage("" + ChatColor.GREEN + "[ET] Messages in foreign languages are being translated for you! If you would like to disable this you can run '/translate disable translations'");
        }
    }

}
