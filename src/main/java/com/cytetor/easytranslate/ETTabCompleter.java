/*
 * Supplies tab suggestions for /translate. The first word is completed from enable and disable,
 * and the second from mymessages and translations, both by case-sensitive prefix match. Once the
 * second word is already a full option, the only suggestion becomes a coloured status line built
 * from the server-wide default in settings.
 */
package com.cytetor.easytranslate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ETTabCompleter implements TabCompleter {

    EasyTranslatePlugin plugin;

    public ETTabCompleter(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // args holds the word being typed as its last element, so length 1 means the first word is
        // in progress.
        switch(args.length) {
            case 1: {
                List<String> options = new ArrayList<>();
                options.add("enable");
                options.add("disable");
                List<String> finalOp = new ArrayList<>();
                for (String op : options) {
                    // startsWith is case-sensitive: "en" yields enable, "" yields both, and "En"
                    // yields nothing.
                    if (op.startsWith(args[0])) finalOp.add(op);
                }
                return finalOp;
            }
            case 2: {
                if (args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("disable")) {
                    // A complete second word, matched ignoring case, turns the list into one
                    // status message that the client shows in place of a completion.
                    if (args[1].equalsIgnoreCase("mymessages")) {
                        // Reads the default setting, not player_settings.<uuid>, so the line can
                        // differ from what the player has set with /translate.
                        boolean mymessages = plugin.getConfig().getBoolean("settings.default_player_mymessages_setting");
                        List<String> currentStatus = new ArrayList<>();
                        if (mymessages)
                            currentStatus.add("" + ChatColor.GREEN + "Your messages are currently being translated!");
                        else
                            currentStatus.add("" + ChatColor.RED + "Your messages are not currently being translated!");
                        return currentStatus;
                    }
                    if (args[1].equalsIgnoreCase("translations")) {
                        boolean translations = plugin.getConfig().getBoolean("settings.default_player_translations_setting");
                        List<String> currentStatus = new ArrayList<>();
                        if (translations)
                            currentStatus.add("" + ChatColor.GREEN + "Player's messages are currently being translated!");
                        else
                            currentStatus.add("" + ChatColor.RED + "Player's messages are not currently being translated!");
                        return currentStatus;
                    }
                    // Otherwise the options are filtered by prefix, e.g. "tr" gives translations
                    // and "m" gives mymessages.
                    List<String> argops = new ArrayList<>();
                    argops.add("mymessages");
                    argops.add("translations");
                    List<String> fOps = new ArrayList<>();
                    for (String op : argops) {
                        if (op.startsWith(args[1])) fOps.add(op);
                    }
                    return fOps;
                }
                // A first word other than enable or disable gets no suggestions.
                return new ArrayList<>();
            }
            case 3: {
                // While a third word is being typed, the status line for a complete second word is
                // still offered.
                if (args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("disable")) {
                    if (args[1].equalsIgnoreCase("mymessages")) {
                        boolean mymessages = plugin.getConfig().getBoolean("settings.default_player_mymessages_setting");
                        List<String> currentStatus = new ArrayList<>();
                        if (mymessages)
                            currentStatus.add("" + ChatColor.GREEN + "Your messages are currently being translated!");
                        else
                            currentStatus.add("" + ChatColor.RED + "Your messages are not currently being translated!");
                        return currentStatus;
                    }
                    if (args[1].equalsIgnoreCase("translations")) {
                        boolean translations = plugin.getConfig().getBoolean("settings.default_player_translations_setting");
                        List<String> currentStatus = new ArrayList<>();
                        if (translations)
                            currentStatus.add("" + ChatColor.GREEN + "Player's messages are currently being translated!");
                        else
                            currentStatus.add("" + ChatColor.RED + "Player's messages are not currently being translated!");
                        return currentStatus;
                    }
                    List<String> argops = new ArrayList<>();
                    argops.add("mymessages");
                    argops.add("translations");
                    List<String> newOp = new ArrayList<>();
                    for (String op : newOp) {
                        if (op.startsWith(args[1])) newOp.add(op);
                    }
                    return newOp;
                } else {
                    return new ArrayList<>();
                }
            }
            default:
                // Four or more words get no suggestions.
                return new ArrayList<>();
        }
    }
}
