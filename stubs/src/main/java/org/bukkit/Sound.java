// Stand-in for the Minecraft server API (org.bukkit): only the members the plugin calls.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_WITHER_SPAWN,
    UI_BUTTON_CLICK
}
