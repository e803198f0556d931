// Stand-in for Bukkit's API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command declared in plugin.yml. Until an executor is set, or when it returns false, the
 * sender gets the usage line.
 */
public final class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        try {
            // The usage goes out as written, whereas Bukkit replaces <command> in it with the
            // label and sends nothing for an empty usage.
            if (executor == null || !executor.onCommand(sender, this, label, args)) sender.sendMessage(usage);
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred.");
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, alias, args);
    }
}
