// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A chat line typed by a player. Unless cancelled, it goes to every online player as
 * String.format(format, display name, message).
 */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
