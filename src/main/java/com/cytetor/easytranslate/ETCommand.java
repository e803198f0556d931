/*
 * Handles /translate enable|disable mymessages|translations for players, storing the choice as a
 * boolean at player_settings.<uuid>.mymessages or .translations in the plugin config and saving it
 * at once. Non-player senders are refused, and every other argument shape gets a usage line.
 */
package com.cytetor.easytranslate;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ETCommand implements CommandExecutor {

    EasyTranslatePlugin plugin;

    public ETCommand(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the command's own usage text from
        // plugin.yml.
        if (cmd.getName().equalsIgnoreCase("translate")) {
            // The pattern binds player for the branches below; non-players stop here before any
            // config write.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("" + ChatColor.RED + "[EasyTranslate] Only players can use this command!");
                return true;
            }
            if (args != null) {
                // Each argument is echoed to the server console.
                for (String arg : args) {
                    System.out.println(arg);
                }
                // Exactly two arguments are required; "/translate enable" or a third word falls to
                // the usage message below.
                if (args.length == 2) {

                    if (args[0].equalsIgnoreCase("enable")) {
                        if (args[1].equalsIgnoreCase("mymessages")) {
                            // Keys use the player's UUID, so the setting stays with the account
                            // across name changes; saveConfig writes the file right after each
                            // change.
                            plugin.getConfig().set("player_settings." + player.getUniqueId().toString() + ".mymessages", true);
                            plugin.saveConfig();
                            player.sendMessage("" + ChatColor.GREEN + "[EasyTranslate] Enabled translation of your messages for other players!");
                            return true;
                        }
                        if (args[1].equalsIgnoreCase("translations")) {
                            plugin.getConfig().set("player_settings." + player.getUniqueId().toString() + ".translations", true);
                            plugin.saveConfig();
                            player.sendMessage("" + ChatColor.GREEN + "[EasyTranslate] Enabled translation of other players' messages!");
                            return true;
                        }
                    }

                    if (args[0].equalsIgnoreCase("disable")) {
                        if (args[1].equalsIgnoreCase("mymessages")) {
                            plugin.getConfig().set("player_settings." + player.getUniqueId().toString() + ".mymessages", false);
                            plugin.saveConfig();
                            player.sendMessage("" + ChatColor.RED + "[EasyTranslate] Disabled translation of your messages for other players!");
                            return true;
                        }
                        if (args[1].equalsIgnoreCase("translations")) {
                            plugin.getConfig().set("player_settings." + player.getUniqueId().toString() + ".translations", false);
                            plugin.saveConfig();
                            player.sendMessage("" + ChatColor.RED + "[EasyTranslate] Disabled translation of other players' messages!");
                            return true;
                        }
                    }

                    // Reached for two arguments that match no pair, e.g. "/translate on
                    // translations".
                    sender.sendMessage("" + ChatColor.RED + "[EasyTranslate] Usage: /translate enable/disable [mymessages|translations]");
                    return true;


                } else {
                    player.sendMessage("" + ChatColor.RED + "[EasyTranslate] Usage: /translate enable/disable [mymessages|translations]");
                    return true;
                }
            } else {
                player.sendMessage("" + ChatColor.RED + "[EasyTranslate] Usage: /translate enable/disable [mymessages|translations]");
                return true;
            }
        }
        return true;
    }

}
