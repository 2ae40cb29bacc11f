/*
 * Turns players' clan and clan-chat commands into calls on the plugin's clan operations and
 * replies in Arabic chat messages. onCommand turns away non-players, then dispatches by the typed
 * label. clan/c goes to handleClanCommand, which switches on the first argument to one handler per
 * subcommand. clanchat/cc goes to handleClanChatCommand, which sends a message to every online
 * member. The handlers only check argument counts and resolve online players. The clan rules live
 * in AlviVan methods such as createClan, joinClan and kickPlayer, whose boolean result picks the
 * success or failure message. Tab completion offers subcommand names and clan names.
 */
package com.alvivan;

import com.alvivan.models.Clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Clan command handler
 */
public class ClanCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Every clan lookup and change goes through this plugin instance; this class keeps no clan
     * state of its own.
     */
    private final AlviVan plugin;
    
    public ClanCommand(AlviVan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Dispatch uses the label the player actually typed, not the Command object, so only clan, c,
     * clanchat and cc are handled. Any other alias bound to this executor reaches the final return
     * false, which makes Bukkit show the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every handler needs a Player for its UUID and replies. Returning true here stops Bukkit
        // from also printing usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "هذا الأمر للاعبين فقط!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Handle clan commands
        if (label.equalsIgnoreCase("clan") || label.equalsIgnoreCase("c")) {
            return handleClanCommand(player, args);
        }
        
        // Handle clanchat commands
        if (label.equalsIgnoreCase("clanchat") || label.equalsIgnoreCase("cc")) {
            return handleClanChatCommand(player, args);
        }
        
        return false;
    }
    
    /**
     * Handle main clan commands
     */
    private boolean handleClanCommand(Player player, String[] args) {
        if (args.length == 0) {
            showClanHelp(player);
            return true;
        }
        
        // Only the subcommand is lowercased, so "/clan CREATE" matches while names and tags in
        // later arguments keep their case.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help":
                showClanHelp(player);
                break;
                
            case "create":
                handleCreateClan(player, args);
                break;
                
            case "join":
                handleJoinClan(player, args);
                break;
                
            case "leave":
                handleLeaveClan(player);
                break;
                
            case "invite":
                handleInvitePlayer(player, args);
                break;
                
            case "kick":
                handleKickPlayer(player, args);
                break;
                
            case "info":
                handleClanInfo(player, args);
                break;
                
            case "list":
                handleClanList(player);
                break;
                
            default:
                player.sendMessage(ChatColor.RED + "أمر غير صحيح! استخدم " + ChatColor.YELLOW + "/clan help");
                break;
        }
        
        // Unknown subcommands also return true because each branch sends its own error text
        // instead of Bukkit's usage message.
        return true;
    }
    
    /**
     * Handle clan chat commands
     */
    private boolean handleClanChatCommand(Player player, String[] args) {
        // Membership is checked before the argument count, so a player outside any clan sees the
        // not-in-a-clan message even when they typed no text.
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        
        if (clan == null) {
            player.sendMessage(ChatColor.RED + "أنت لست في عشيرة!");
            return true;
        }
        
        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "الاستخدام: " + ChatColor.YELLOW + "/clanchat <الرسالة>");
            return true;
        }
        
        // Combine all arguments into a message
        StringBuilder messageBuilder = new StringBuilder();
        // The arguments are rejoined with single spaces, for example ["hi","all"] becomes "hi
        // all", with no trailing space.
        for (int i = 0; i < args.length; i++) {
            messageBuilder.append(args[i]);
            if (i < args.length - 1) {
                messageBuilder.append(" ");
            }
        }
        
        String message = messageBuilder.toString();
        
        // Format the message
        String formattedMessage = ChatColor.GRAY + "[" + clan.getColoredTag() + ChatColor.GRAY + "] " +
                clan.getColoredMemberName(player.getName()) + ChatColor.GRAY + ": " +
                ChatColor.WHITE + message;
        
        // Send to all online clan members
        int recipientCount = 0;
        // The sender is a member too, so they receive their own message and are counted.
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.sendMessage(formattedMessage);
                recipientCount++;
            }
        }
        
        // A count of exactly 1 means only the sender got the message. For example, with three
        // members and only the sender online, the loop counts 1 and the warning is sent.
        if (recipientCount == 1) {
            player.sendMessage(ChatColor.YELLOW + "لا يوجد أعضاء آخرون متصلون في العشيرة!");
        }
        
        return true;
    }
    
    /**
     * Show clan help
     */
    private void showClanHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "========== " + ChatColor.GREEN + "أوامر العشائر" + ChatColor.GOLD + " ==========");
        player.sendMessage(ChatColor.YELLOW + "/clan create <اسم> <رمز>" + ChatColor.WHITE + " - إنشاء عشيرة");
        player.sendMessage(ChatColor.YELLOW + "/clan join <اسم>" + ChatColor.WHITE + " - الانضمام لعشيرة");
        player.sendMessage(ChatColor.YELLOW + "/clan leave" + ChatColor.WHITE + " - مغادرة العشيرة");
        player.sendMessage(ChatColor.YELLOW + "/clan invite <لاعب>" + ChatColor.WHITE + " - دعوة لاعب");
        player.sendMessage(ChatColor.YELLOW + "/clan kick <لاعب>" + ChatColor.WHITE + " - طرد لاعب");
        player.sendMessage(ChatColor.YELLOW + "/clan info" + ChatColor.WHITE + " - معلومات العشيرة");
        player.sendMessage(ChatColor.YELLOW + "/clan list" + ChatColor.WHITE + " - قائمة العشائر");
        player.sendMessage(ChatColor.YELLOW + "/clanchat <رسالة>" + ChatColor.WHITE + " - دردشة العشيرة");
        player.sendMessage(ChatColor.GOLD + "==========================================");
    }
    
    /**
     * Handle create clan command
     */
    private void handleCreateClan(Player player, String[] args) {
        // Both a name and a tag are needed: "/clan create Wolves WLF" gives args
        // ["create","Wolves","WLF"] with length 3. Extra words are ignored, so a name cannot
        // contain spaces.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "الاستخدام: " + ChatColor.YELLOW + "/clan create <اسم> <رمز>");
            return;
        }
        
        String clanName = args[1];
        String clanTag = args[2];
        
        // createClan alone decides whether creation is allowed. Its boolean carries no reason, so
        // the failure text lists the likely causes.
        if (plugin.createClan(player, clanName, clanTag)) {
            player.sendMessage(ChatColor.GREEN + "تم إنشاء العشيرة " + ChatColor.GOLD + clanName + 
                    ChatColor.GREEN + " برمز " + ChatColor.GOLD + clanTag + ChatColor.GREEN + " بنجاح!");
        } else {
            player.sendMessage(ChatColor.RED + "فشل في إنشاء العشيرة! تأكد من أنك لست في عشيرة أخرى وأن الاسم غير مستخدم.");
        }
    }
    
    /**
     * Handle join clan command
     */
    private void handleJoinClan(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "الاستخدام: " + ChatColor.YELLOW + "/clan join <اسم_العشيرة>");
            return;
        }
        
        String clanName = args[1];
        
        // joinClan decides whether an invite or an open clan allows the join; only its true or
        // false reaches the player.
        if (plugin.joinClan(player, clanName)) {
            player.sendMessage(ChatColor.GREEN + "انضممت للعشيرة " + ChatColor.GOLD + clanName + 
                    ChatColor.GREEN + " بنجاح!");
        } else {
            player.sendMessage(ChatColor.RED + "فشل في الانضمام للعشيرة! تأكد من وجود دعوة أو أن العشيرة مفتوحة.");
        }
    }
    
    /**
     * Handle leave clan command
     */
    private void handleLeaveClan(Player player) {
        // Any false result from leaveClan is shown as "not in a clan", whatever the cause.
        if (plugin.leaveClan(player)) {
            player.sendMessage(ChatColor.GREEN + "غادرت العشيرة بنجاح!");
        } else {
            player.sendMessage(ChatColor.RED + "أنت لست في عشيرة!");
        }
    }
    
    /**
     * Handle invite player command
     */
    private void handleInvitePlayer(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "الاستخدام: " + ChatColor.YELLOW + "/clan invite <لاعب>");
            return;
        }
        
        String targetName = args[1];
        // Bukkit.getPlayer(String) only finds online players. The success message echoes
        // targetName as typed rather than the resolved player's name.
        Player target = Bukkit.getPlayer(targetName);
        
        if (target == null) {
            player.sendMessage(ChatColor.RED + "اللاعب غير متصل!");
            return;
        }
        
        if (plugin.invitePlayer(player, target)) {
            player.sendMessage(ChatColor.GREEN + "تم دعوة " + ChatColor.GOLD + targetName + 
                    ChatColor.GREEN + " للعشيرة!");
            // The inviter's clan is looked up again here, so this relies on the inviter being in a
            // clan whenever invitePlayer returns true.
            target.sendMessage(ChatColor.GREEN + "تمت دعوتك للانضمام لعشيرة " + ChatColor.GOLD + 
                    plugin.getPlayerClan(player.getUniqueId()).getName() + ChatColor.GREEN + 
                    "! استخدم " + ChatColor.YELLOW + "/clan join " + 
                    plugin.getPlayerClan(player.getUniqueId()).getName());
        } else {
            player.sendMessage(ChatColor.RED + "فشل في دعوة اللاعب!");
        }
    }
    
    /**
     * Handle kick player command
     */
    private void handleKickPlayer(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "الاستخدام: " + ChatColor.YELLOW + "/clan kick <لاعب>");
            return;
        }
        
        String targetName = args[1];
        
        // Only online players can be resolved by name here
        Player target = Bukkit.getPlayer(targetName);
        
        if (target == null) {
            player.sendMessage(ChatColor.RED + "لم يتم العثور على اللاعب!");
            return;
        }
        
        // The kick goes by UUID. The target is told only when kickPlayer reports success.
        if (plugin.kickPlayer(player, target.getUniqueId())) {
            player.sendMessage(ChatColor.GREEN + "تم طرد " + ChatColor.GOLD + targetName + 
                    ChatColor.GREEN + " من العشيرة!");
            target.sendMessage(ChatColor.RED + "تم طردك من العشيرة!");
        } else {
            player.sendMessage(ChatColor.RED + "فشل في طرد اللاعب!");
        }
    }
    
    /**
     * Handle clan info command
     */
    private void handleClanInfo(Player player, String[] args) {
        // args are not read here: info always shows the caller's own clan.
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        
        if (clan == null) {
            player.sendMessage(ChatColor.RED + "أنت لست في عشيرة!");
            return;
        }
        
        showClanInfo(player, clan);
    }
    
    /**
     * Show clan information
     */
    private void showClanInfo(Player player, Clan clan) {
        player.sendMessage(ChatColor.GOLD + "========== " + clan.getColoredName() + 
                ChatColor.GOLD + " ==========");
        player.sendMessage(ChatColor.YELLOW + "الرمز: " + clan.getColoredTag());
        player.sendMessage(ChatColor.YELLOW + "الوصف: " + ChatColor.WHITE + clan.getDescription());
        // The leader is stored as a UUID and resolved through getOfflinePlayer, so the name shows
        // even when the leader is offline.
        player.sendMessage(ChatColor.YELLOW + "القائد: " + ChatColor.WHITE + 
                Bukkit.getOfflinePlayer(clan.getLeader()).getName());
        player.sendMessage(ChatColor.YELLOW + "عدد الأعضاء: " + ChatColor.WHITE + clan.getMembers().size());
        player.sendMessage(ChatColor.GOLD + "==========================================");
    }
    
    /**
     * Handle clan list command
     */
    private void handleClanList(Player player) {
        // With no clans, only the message is sent and neither header nor footer appears.
        Collection<Clan> clans = plugin.getAllClans();
        
        if (clans.isEmpty()) {
            player.sendMessage(ChatColor.RED + "لا توجد عشائر!");
            return;
        }
        
        player.sendMessage(ChatColor.GOLD + "========== " + ChatColor.GREEN + "قائمة العشائر" + 
                ChatColor.GOLD + " ==========");
        
        // Clans appear in the iteration order of the collection returned by getAllClans.
        for (Clan clan : clans) {
            player.sendMessage(clan.getColoredName() + " " + clan.getColoredTag() + 
                    ChatColor.GRAY + " (" + clan.getMembers().size() + " أعضاء)");
        }
        
        player.sendMessage(ChatColor.GOLD + "==========================================");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning null lets Bukkit fall back to its default completion of online player names
        // for console senders.
        if (!(sender instanceof Player)) {
            return null;
        }
        
        List<String> completions = new ArrayList<>();
        
        if (alias.equalsIgnoreCase("clan") || alias.equalsIgnoreCase("c")) {
            // args.length includes the word being typed, so 1 means the first word. The list is
            // returned whole, not narrowed to what has been typed so far.
            if (args.length == 1) {
                // First argument - subcommands
                completions.addAll(Arrays.asList("create", "join", "leave", "invite", "kick", "info", "list", "help"));
            } else if (args.length == 2 && (args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("info"))) {
                // Second argument for join/info - clan names
                for (Clan clan : plugin.getAllClans()) {
                    completions.add(clan.getName());
                }
            }
        }
        
        // For clanchat and any other position, this list is empty, which suppresses Bukkit's
        // player-name suggestions.
        return completions;
    }
}
