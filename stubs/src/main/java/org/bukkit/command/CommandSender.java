// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
