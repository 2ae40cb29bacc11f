// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command declared in plugin.yml. It runs its executor and asks its tab completer, or else its
 * executor when that is a tab completer too.
 */
public final class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage) {
        super(name, aliases);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) {
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter asked = completer != null ? completer
                : executor instanceof TabCompleter ? (TabCompleter) executor : null;
        List<String> suggestions = asked == null ? null : asked.onTabComplete(sender, this, alias, args);
        return suggestions == null ? new ArrayList<>() : suggestions;
    }
}
