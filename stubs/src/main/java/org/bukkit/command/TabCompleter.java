// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** The suggestions for the last argument, or null for none of the plugin's own. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
