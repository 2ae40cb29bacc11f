/*
 * Handles the clan command: with no arguments it opens the clan GUI menu and prints the player's
 * current clan or a join hint, and with arguments it passes everything to ClanCommand. The
 * constructor builds its own ClanGUI and registers it as an event listener, and getClanGUI exposes
 * that same instance.
 */
package com.alvivan;

import com.alvivan.models.Clan;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command to access the Clan GUI
 */
public class ClanGUICommand implements CommandExecutor {
    
    private final AlviVan plugin;
    private final ClanGUI clanGUI;
    private final ClanCommand clanCommand;
    
    /**
     * Each construction creates a new ClanGUI and registers another listener.
     */
    public ClanGUICommand(AlviVan plugin, ClanCommand clanCommand) {
        this.plugin = plugin;
        this.clanCommand = clanCommand;
        this.clanGUI = new ClanGUI(plugin);
        
        // Register GUI events
        Bukkit.getPluginManager().registerEvents(clanGUI, plugin);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With arguments, /clan runs ClanCommand's subcommands; alone, it opens the menu.
        if (args.length > 0) {
            // The same label is passed on, so ClanCommand acts only when it is clan, c, clanchat
            // or cc. ClanCommand also runs its own player check.
            return clanCommand.onCommand(sender, command, label, args);
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command is for players only!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Open the main clan menu
        clanGUI.openMainMenu(player);
        
        // Show player's current clan info in chat
        Clan playerClan = plugin.getPlayerClan(player.getUniqueId());
        if (playerClan != null) {
            player.sendMessage(ChatColor.GREEN + "Your Clan: " + playerClan.getColoredName() + 
                    " " + playerClan.getColoredTag());
        } else {
            player.sendMessage(ChatColor.YELLOW + "You are not in any clan - you can create one or join an existing clan!");
        }
        
        return true;
    }
    
    public ClanGUI getClanGUI() {
        return clanGUI;
    }
}
