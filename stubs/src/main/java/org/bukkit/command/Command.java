// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

import java.util.List;

/**
 * A command and the aliases it answers to.
 */
public abstract class Command {

    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    /** True when the label typed is the name or one of the aliases, in any case. */
    public boolean answersTo(String label) {
        return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
