/*
 * Builds the clan plugin's chest menus and turns clicks and chat replies into calls on the AlviVan
 * plugin object. Each open method fills a fresh inventory with background panes, places buttons
 * with setItem and opens it. onInventoryClick picks a handler by a substring of the view title,
 * and the handler then acts on the clicked item's material. Actions that need typed text store a
 * prompt name in inputTypes, and onPlayerChat cancels the next chat line and runs the matching
 * case on the main thread. Multi-step flows keep interim text in playerInputs, such as a clan name
 * and tag held until the create button is pressed.
 */
package com.alvivan;

import com.alvivan.models.Clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanGUI implements Listener {

    /**
     * The source of every clan lookup and change here; apart from this reference, the GUI holds
     * only the two maps below.
     */
    private final AlviVan plugin;
    /**
     * Holds interim chat input keyed by the player's name plus a suffix: "_name" and "_tag" for
     * clan creation, "_war_target" for a pending war confirmation. It is a plain HashMap, read and
     * written only from click handlers and from the task scheduled in onPlayerChat, both on the
     * main thread. Entries stay until the flow that set them completes, and a failed clan creation
     * keeps both of its entries.
     */
    private final Map<String, String> playerInputs = new HashMap<>();
    /**
     * Holds the active chat prompt per player, keyed by the Player object. The value selects the
     * case in onPlayerChat, which reads it off the main thread.
     */
    private final Map<Player, String> inputTypes = new ConcurrentHashMap<>();

    /**
     * Only stores the plugin; no menu is built until one of the open methods is called.
     */
    public ClanGUI(AlviVan plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks the clan up afresh on each call, so the menu reflects the clan as it is at the moment
     * of opening. Both layouts share the 54-slot inventory and a title containing "Clan System",
     * and that title is what routes their clicks to handleMainMenuClick.
     */
    public void openMainMenu(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.GOLD + "⚔ Clan System ⚔");

        // A null clan means the player belongs to none, so the create and join layout is drawn
        // instead of the member layout.
        if (clan == null) {
            setupNoClanMenu(gui, player);
        } else {
            setupClanMemberMenu(gui, player, clan);
        }

        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }

    /**
     * Layout for a player without a clan: create at 12, join at 14, list at 21, info at 23, and an
     * invitations book at 16 only when invitations are pending. Each button has its own material,
     * and the main-menu handler tells clicks apart by material alone.
     */
    private void setupNoClanMenu(Inventory gui, Player player) {
        // Panes go in first on the empty inventory, filling all 54 slots; each setItem below then
        // overwrites its own slot.
        fillBackground(gui, Material.BLACK_STAINED_GLASS_PANE);

        // Create Clan
        setItem(gui, 12, Material.EMERALD,
                ChatColor.GREEN + "✚ Create New Clan",
                Arrays.asList(
                        ChatColor.GRAY + "Start your own clan!",
                        "",
                        ChatColor.YELLOW + "Requirements:",
                        ChatColor.WHITE + "• Clan name (3-16 characters)",
                        ChatColor.WHITE + "• Clan tag (2-6 characters)",
                        "",
                        ChatColor.GREEN + "Click to create!"));

        // Join Clan
        setItem(gui, 14, Material.OAK_DOOR,
                ChatColor.BLUE + "🚪 Join Clan",
                Arrays.asList(
                        ChatColor.GRAY + "Join an existing clan",
                        "",
                        ChatColor.YELLOW + "You can:",
                        ChatColor.WHITE + "• Search for open clans",
                        ChatColor.WHITE + "• Join if you have an invitation",
                        "",
                        ChatColor.BLUE + "Click to join!"));

        // Clan List
        setItem(gui, 21, Material.BOOK,
                ChatColor.AQUA + "📋 Clan List",
                Arrays.asList(
                        ChatColor.GRAY + "Browse all clans",
                        "",
                        ChatColor.WHITE + "• Member count",
                        ChatColor.WHITE + "• Clan level",
                        ChatColor.WHITE + "• Clan status",
                        "",
                        ChatColor.AQUA + "Click to browse!"));

        // Invitations
        Collection<String> pendingInvitations = plugin.getPendingInvitations(player.getUniqueId());
        // With no invitations, slot 16 keeps its pane, so the WRITTEN_BOOK that leads to
        // openInvitationsMenu is absent. The count shown is the collection's size at draw time and
        // is not refreshed while the menu stays open.
        if (!pendingInvitations.isEmpty()) {
            setItem(gui, 16, Material.WRITTEN_BOOK,
                    ChatColor.GOLD + "✉️ Pending Invitations (" + pendingInvitations.size() + ")",
                    Arrays.asList(
                            ChatColor.GRAY + "You have clan invitations",
                            "",
                            ChatColor.WHITE + "• " + pendingInvitations.size() + " invitation(s) waiting",
                            ChatColor.WHITE + "• Accept or decline invitations",
                            ChatColor.WHITE + "• Join your preferred clan",
                            "",
                            ChatColor.GOLD + "Click to view!"));
        }

        // System Info
        setItem(gui, 23, Material.KNOWLEDGE_BOOK,
                ChatColor.LIGHT_PURPLE + "ℹ️ System Info",
                Arrays.asList(
                        ChatColor.GRAY + "Learn how to use the system",
                        "",
                        ChatColor.YELLOW + "Features:",
                        ChatColor.WHITE + "• Clan private chat",
                        ChatColor.WHITE + "• Custom colors",
                        ChatColor.WHITE + "• War system",
                        ChatColor.WHITE + "• Member protection",
                        "",
                        ChatColor.LIGHT_PURPLE + "Click for info!"));

    }

    /**
     * Layout for a clan member. Buttons that need rank are added only when the viewer qualifies:
     * customising needs hasPermission and dissolving needs isLeader. The actions behind them,
     * applyColor and the DISBAND_CONFIRM case, check rank again before changing anything.
     */
    private void setupClanMemberMenu(Inventory gui, Player player, Clan clan) {
        // The blue background sets this layout apart from the black one used for players without a
        // clan; the title is the same for both.
        fillBackground(gui, Material.BLUE_STAINED_GLASS_PANE);

        // Clan Info (Top Center)
        setItem(gui, 4, Material.WHITE_BANNER,
                clan.getColoredName() + " " + clan.getColoredTag(),
                Arrays.asList(
                        ChatColor.GRAY + "Your clan information",
                        "",
                        ChatColor.YELLOW + "Description: " + ChatColor.WHITE + clan.getDescription(),
                        ChatColor.YELLOW + "Leader: " + ChatColor.WHITE + Bukkit.getOfflinePlayer(clan.getLeader()).getName(),
                        ChatColor.YELLOW + "Level: " + ChatColor.WHITE + clan.getLevel(),
                        ChatColor.YELLOW + "Members: " + ChatColor.WHITE + clan.getMembers().size() + "/" + clan.getMaxMembers(),
                        ChatColor.YELLOW + "Color: " + clan.getClanColor() + clan.getClanColor().name(),
                        ChatColor.YELLOW + "Status: " + (clan.isOpen() ? ChatColor.GREEN + "Open" : ChatColor.RED + "Closed")));

        // Clan Chat
        setItem(gui, 10, Material.WRITABLE_BOOK,
                ChatColor.GREEN + "💬 Clan Chat",
                Arrays.asList(
                        ChatColor.GRAY + "Communicate with your clan members",
                        "",
                        ChatColor.WHITE + "Private messages for clan only",
                        "",
                        ChatColor.GREEN + "Click to chat!"));

        int currentExp = clan.getExperience();
        int requiredExp = clan.getLevel() * Clan.EXPERIENCE_PER_LEVEL;
        int nextLevelExp = (clan.getLevel() + 1) * Clan.EXPERIENCE_PER_LEVEL;
        // In this display each level spans 1000 XP. Progress is the experience above (level - 1) *
        // 1000, and the shown range, nextLevelExp - requiredExp, is always 1000. For example,
        // level 3 with 2400 XP shows 400/1000 and 3000 - 2400 = 600 XP needed.
        int expProgress = currentExp - (clan.getLevel() - 1) * Clan.EXPERIENCE_PER_LEVEL;
        // An expNeeded of zero or less switches the Next Level line to the max-level text; for
        // example, level 3 with exactly 3000 XP gives 3000 - 3000 = 0 and that text.
        int expNeeded = requiredExp - currentExp;

        // A click on this EXPERIENCE_BOTTLE opens showDetailedClanStats, which prints its own
        // version of these figures to chat.
        setItem(gui, 11, Material.EXPERIENCE_BOTTLE,
                ChatColor.GOLD + "⭐ Clan Level & Experience",
                Arrays.asList(
                        ChatColor.GRAY + "Your clan's progression",
                        "",
                        ChatColor.YELLOW + "Current Level: " + ChatColor.GREEN + clan.getLevel(),
                        ChatColor.YELLOW + "Experience: " + ChatColor.WHITE + currentExp + " XP",
                        ChatColor.YELLOW + "Progress: " + ChatColor.AQUA + expProgress + "/" + (nextLevelExp - requiredExp) + " XP",
                        ChatColor.YELLOW + "Next Level: " + ChatColor.LIGHT_PURPLE + (expNeeded > 0 ? expNeeded + " XP needed" : "MAX LEVEL!"),
                        "",
                        ChatColor.GRAY + "Level Benefits:",
                        ChatColor.WHITE + "• Level " + clan.getLevel() + ": " + clan.getMaxMembers() + " max members",
                        ChatColor.WHITE + "• Gain XP through wars and activities",
                        "",
                        ChatColor.GOLD + "Keep fighting to level up!"));

        // Members List
        if (clan.hasPermission(player.getUniqueId())) {
            // Holders of hasPermission see the management wording and others a view-only label.
            // Both use PLAYER_HEAD, so either one opens openMembersMenu, which shows kick and rank
            // hints only to those with permission.
            setItem(gui, 13, Material.PLAYER_HEAD,
                    ChatColor.YELLOW + "👥 Manage Members",
                    Arrays.asList(
                            ChatColor.GRAY + "Manage clan members",
                            "",
                            ChatColor.WHITE + "• Invite new members",
                            ChatColor.WHITE + "• Kick members",
                            ChatColor.WHITE + "• Promote/demote ranks",
                            "",
                            ChatColor.YELLOW + "Click to manage!"));
        } else {
            setItem(gui, 13, Material.PLAYER_HEAD,
                    ChatColor.GRAY + "👥 Clan Members",
                    Arrays.asList(
                            ChatColor.GRAY + "View clan members",
                            "",
                            ChatColor.WHITE + "• " + clan.getMembers().size() + " members",
                            ChatColor.WHITE + "• View ranks",
                            ChatColor.WHITE + "• Connection status",
                            "",
                            ChatColor.GRAY + "Click to view!"));
        }

        // Clan Color (Leader/Admin only)
        if (clan.hasPermission(player.getUniqueId())) {
            // LIME_DYE routes to openCustomizeMenu, which opens the colour menu. Without
            // permission the slot keeps its pane, and applyColor refuses such players on its own
            // as well.
            setItem(gui, 15, Material.LIME_DYE,
                    ChatColor.LIGHT_PURPLE + "🎨 Customize Clan",
                    Arrays.asList(
                            ChatColor.GRAY + "Customize your clan appearance",
                            "",
                            ChatColor.WHITE + "• Change colors",
                            ChatColor.WHITE + "• Edit description",
                            ChatColor.WHITE + "• Toggle clan status",
                            "",
                            ChatColor.LIGHT_PURPLE + "Click to customize!"));
        }

        // Wars
        Collection<String> clanWars = plugin.getClanWars(clan.getName());
        // The war count in the name and lore is the size of getClanWars at draw time, and an empty
        // collection drops the bracketed count from the name. IRON_SWORD opens openWarMenu.
        setItem(gui, 16, Material.IRON_SWORD,
                ChatColor.RED + "⚔️ Wars" + (clanWars.isEmpty() ? "" : " (" + clanWars.size() + ")"),
                Arrays.asList(
                        ChatColor.GRAY + "Manage clan wars",
                        "",
                        ChatColor.WHITE + "• Declare new wars",
                        ChatColor.WHITE + "• End active wars",
                        ChatColor.WHITE + "• View war statistics",
                        ChatColor.WHITE + "• Active wars: " + clanWars.size(),
                        "",
                        ChatColor.RED + "Click to manage!"));

        // Clan List
        setItem(gui, 30, Material.MAP,
                ChatColor.GOLD + "🗺️ Clan List",
                Arrays.asList(
                        ChatColor.GRAY + "Browse other clans",
                        "",
                        ChatColor.WHITE + "• Clan information",
                        ChatColor.WHITE + "• War statistics",
                        "",
                        ChatColor.GOLD + "Click to browse!"));

        // Disband Clan (Leader only)
        if (clan.isLeader(player.getUniqueId())) {
            // BARRIER appears only for the leader and leads to confirmDisbandClan, which only arms
            // a chat prompt; the DISBAND_CONFIRM case checks leadership again before disbanding.
            setItem(gui, 34, Material.BARRIER,
                    ChatColor.DARK_RED + "💀 Dissolve Clan",
                    Arrays.asList(
                            ChatColor.GRAY + "Dissolve clan permanently",
                            "",
                            ChatColor.RED + "⚠️ Warning:",
                            ChatColor.RED + "This action cannot be undone!",
                            "",
                            ChatColor.DARK_RED + "Click to dissolve!"));
        }
    }

    /**
     * Lists each pending invitation as a head named after the inviting clan, so
     * handleInvitationResponse can recover the clan name from the display name. With none pending
     * it says so and falls back to the main menu instead of opening an empty page.
     */
    public void openInvitationsMenu(Player player) {
        Collection<String> pendingInvitations = plugin.getPendingInvitations(player.getUniqueId());

        if (pendingInvitations.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending clan invitations!");
            openMainMenu(player);
            return;
        }

        // The title contains "Invitations", which routes clicks to handleInvitationsClick.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.GOLD + "✉️ Clan Invitations");
        fillBackground(gui, Material.ORANGE_STAINED_GLASS_PANE);

        setItem(gui, 4, Material.WRITTEN_BOOK,
                ChatColor.GOLD + "📬 Your Invitations",
                Arrays.asList(
                        ChatColor.GRAY + "Manage your clan invitations",
                        "",
                        ChatColor.YELLOW + "Total Invitations: " + ChatColor.WHITE + pendingInvitations.size(),
                        "",
                        ChatColor.GREEN + "Click on a clan to accept",
                        ChatColor.RED + "Right-click to decline"));

        // Heads fill rows two to five and skip the edge columns: slots 10-16, 19-25, 28-34 and
        // 37-43. The right-edge check bumps a slot such as 17 to 19, and reaching slot 44 ends the
        // loop, so at most 28 invitations are shown.
        int slot = 10;
        for (String clanName : pendingInvitations) {
            if (slot >= 44)
                break;

            Clan clan = plugin.getClan(clanName);
            // An invitation whose clan no longer resolves is skipped without using up a slot.
            if (clan == null)
                continue;
            if (slot % 9 == 8)
                slot += 2;

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Clan invitation details");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Leader: " + ChatColor.WHITE +
                    Bukkit.getOfflinePlayer(clan.getLeader()).getName());
            lore.add(ChatColor.YELLOW + "Members: " + ChatColor.WHITE +
                    clan.getMembers().size() + "/" + clan.getMaxMembers());
            lore.add(ChatColor.YELLOW + "Level: " + ChatColor.WHITE + clan.getLevel());
            lore.add(ChatColor.YELLOW + "Status: " +
                    (clan.isOpen() ? ChatColor.GREEN + "Open" : ChatColor.RED + "Closed"));

            // A description is shown only when it is non-empty and not the literal placeholder
            // text, the same test the clan list and details menus use.
            if (!clan.getDescription().isEmpty() && !clan.getDescription().equals("No description")) {
                lore.add("");
                lore.add(ChatColor.GRAY + "Description:");
                lore.add(ChatColor.WHITE + clan.getDescription());
            }

            lore.add("");
            lore.add(ChatColor.GREEN + "Left-click to ACCEPT");
            lore.add(ChatColor.RED + "Right-click to DECLINE");

            // The display name is the coloured name, a space, then the coloured tag.
            // handleInvitationResponse strips colours and cuts at " [" to get the name back, so
            // this format must stay in step with that parsing.
            setItem(gui, slot, Material.PLAYER_HEAD,
                    clan.getColoredName() + " " + clan.getColoredTag(),
                    lore);
            slot++;
        }

        // BARRIER in this menu returns to the main menu through handleInvitationsClick.
        setItem(gui, 49, Material.BARRIER,
                ChatColor.RED + "❌ Back",
                Arrays.asList(ChatColor.GRAY + "Return to main menu"));

        player.openInventory(gui);
    }

    /**
     * Three inputs and one action: NAME_TAG and PAPER start chat prompts, EMERALD calls
     * createClanFromInput, BARRIER goes back. The menu never shows the typed values; they live
     * only in playerInputs until creation.
     */
    public void openCreateClanMenu(Player player) {
        // A 27-slot menu of three rows. The title text "Create New Clan" routes clicks to
        // handleCreateClanClick and is also tested in onInventoryClose.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.GREEN + "✚ Create New Clan");
        fillBackground(gui, Material.GREEN_STAINED_GLASS_PANE);

        // Clan Name Input
        setItem(gui, 11, Material.NAME_TAG,
                ChatColor.YELLOW + "📝 Clan Name",
                Arrays.asList(
                        ChatColor.GRAY + "Choose a name for your clan",
                        "",
                        ChatColor.WHITE + "• 3 to 16 characters",
                        ChatColor.WHITE + "• No forbidden words",
                        "",
                        ChatColor.YELLOW + "Click to type name!"));

        // Clan Tag Input
        setItem(gui, 13, Material.PAPER,
                ChatColor.AQUA + "🏷️ Clan Tag",
                Arrays.asList(
                        ChatColor.GRAY + "Choose a tag for your clan",
                        "",
                        ChatColor.WHITE + "• 2 to 6 characters",
                        ChatColor.WHITE + "• Appears next to your name",
                        "",
                        ChatColor.AQUA + "Click to type tag!"));

        // Create Button
        setItem(gui, 15, Material.EMERALD,
                ChatColor.GREEN + "✅ Create Clan",
                Arrays.asList(
                        ChatColor.GRAY + "Create your clan now",
                        "",
                        ChatColor.RED + "Make sure to enter name and tag first",
                        "",
                        ChatColor.GREEN + "Click to create!"));

        // Cancel Button
        setItem(gui, 22, Material.BARRIER,
                ChatColor.RED + "❌ Cancel",
                Arrays.asList(ChatColor.GRAY + "Return to main menu"));

        player.openInventory(gui);
    }

    /**
     * Shows fifteen colour buttons, each a wool or terracotta block whose lore previews the colour
     * on the clan name, the tag and the player's name. The material is the only link back to the
     * colour, since handleColorMenuClick passes the clicked item through extractColorFromItem. The
     * menu itself checks no rank; applyColor does.
     */
    public void openColorMenu(Player player) {
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.LIGHT_PURPLE + "🎨 Clan Colors");
        fillBackground(gui, Material.PURPLE_STAINED_GLASS_PANE);

        // Parallel to colorMaterials: index i of one array pairs with index i of the other, so
        // both must keep the same length and order. Changing a material also needs
        // extractColorFromItem to map that material back to the same constant name.
        ChatColor[] colors = {
                ChatColor.RED, ChatColor.BLUE, ChatColor.GREEN, ChatColor.YELLOW,
                ChatColor.AQUA, ChatColor.LIGHT_PURPLE, ChatColor.GOLD, ChatColor.DARK_RED,
                ChatColor.DARK_BLUE, ChatColor.DARK_GREEN, ChatColor.DARK_AQUA, ChatColor.DARK_PURPLE,
                ChatColor.WHITE, ChatColor.GRAY, ChatColor.DARK_GRAY
        };

        Material[] colorMaterials = {
                Material.RED_WOOL, Material.BLUE_WOOL, Material.GREEN_WOOL, Material.YELLOW_WOOL,
                Material.CYAN_WOOL, Material.MAGENTA_WOOL, Material.ORANGE_WOOL, Material.RED_TERRACOTTA,
                Material.BLUE_TERRACOTTA, Material.GREEN_TERRACOTTA, Material.CYAN_TERRACOTTA,
                Material.PURPLE_TERRACOTTA, Material.WHITE_WOOL, Material.GRAY_WOOL, Material.BLACK_WOOL
        };

        // Slots run 10-16, then 17 jumps to 19 for 19-25, then 26 jumps to 28 for the fifteenth
        // colour. The check comes before placing, so slots 17 and 26 stay as panes.
        int slot = 10;
        for (int i = 0; i < colors.length; i++) {
            if (slot == 17 || slot == 26)
                slot += 2; // Skip end slots

            ChatColor color = colors[i];
            Material material = colorMaterials[i];

            // The preview lines call getPlayerClan twice per line on every button; when the player
            // has no clan, the placeholders "Your clan" and "TAG" are shown.
            setItem(gui, slot, material,
                    color + color.name(),
                    Arrays.asList(
                            ChatColor.GRAY + "Click to apply this color",
                            "",
                            ChatColor.WHITE + "Preview:",
                            color + "Clan name: " +
                                    (plugin.getPlayerClan(player.getUniqueId()) != null ? plugin.getPlayerClan(player.getUniqueId())
                                            .getName() : "Your clan"),
                            color + "Clan tag: [" +
                                    (plugin.getPlayerClan(player.getUniqueId()) != null ? plugin.getPlayerClan(player.getUniqueId())
                                            .getTag() : "TAG") + "]",
                            color + "Player name: " + player.getName()));
            slot++;
        }

        // Random Color Button
        setItem(gui, 49, Material.FIREWORK_ROCKET,
                ChatColor.MAGIC + "🎲 Random Color",
                Arrays.asList(
                        ChatColor.GRAY + "Choose a random color",
                        "",
                        ChatColor.WHITE + "Fun surprise!",
                        "",
                        ChatColor.MAGIC + "Click for surprise!"));

        player.openInventory(gui);
    }

    /**
     * Draws the member roster plus an invite button for holders of hasPermission. It returns
     * silently when the player has no clan, so a click that reaches it from a stale menu does
     * nothing.
     */
    public void openMembersMenu(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null)
            return;

        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.YELLOW + "👥 Manage Members");
        fillBackground(gui, Material.YELLOW_STAINED_GLASS_PANE);

        // Invite Button
        if (clan.hasPermission(player.getUniqueId())) {
            setItem(gui, 10, Material.EMERALD,
                    ChatColor.GREEN + "➕ Invite New Member",
                    Arrays.asList(
                            ChatColor.GRAY + "Invite a player to join",
                            "",
                            ChatColor.WHITE + "Type player name to invite",
                            "",
                            ChatColor.GREEN + "Click to invite!"));
        }

        // Members List
        int slot = 19;
        // Heads start at slot 19, and the edge skip comes after the increment: 19-25, 28-34,
        // 37-43, then slot 44 breaks. At most 21 members are shown, in the order getMembers
        // iterates.
        for (UUID memberId : clan.getMembers()) {
            if (slot >= 44)
                break;

            // Bukkit.getPlayer by UUID returns a player only while that player is online; for
            // offline members the name comes from the offline record instead.
            Player member = Bukkit.getPlayer(memberId);
            String memberName = member != null ? member.getName() : Bukkit.getOfflinePlayer(memberId).getName();
            boolean isOnline = member != null && member.isOnline();

            // Rank is tested leader first, so a leader who is also listed as a moderator still
            // shows as Leader.
            String role = clan.isLeader(memberId) ? "Leader" : clan.isModerator(memberId) ? "Moderator" : "Member";
            ChatColor roleColor = clan.isLeader(memberId) ? ChatColor.GOLD
                    : clan.isModerator(memberId) ? ChatColor.YELLOW : ChatColor.WHITE;

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Clan member");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Rank: " + roleColor + role);
            lore.add(ChatColor.YELLOW + "Status: " +
                    (isOnline ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline"));
            lore.add("");

            // Action hints follow the viewer's rank. Kick needs hasPermission and is never offered
            // on oneself or on the leader, while promote and demote are shown only to the leader.
            // These lines are hints only; handleMemberHeadClick leaves the decision to the plugin.
            if (clan.hasPermission(player.getUniqueId()) &&
                    !memberId.equals(player.getUniqueId()) &&
                    !clan.isLeader(memberId)) {
                lore.add(ChatColor.RED + "Right-click to kick");
                if (clan.isLeader(player.getUniqueId())) {
                    lore.add(ChatColor.YELLOW + "Left-click to promote/demote");
                }
            }

            // handleMemberHeadClick strips the colours from this display name and compares the
            // rest with member names, so getColoredMemberName must give the bare name once colours
            // are stripped.
            setItem(gui, slot, Material.PLAYER_HEAD,
                    clan.getColoredMemberName(memberName),
                    lore);

            slot++;
            if (slot % 9 == 8)
                slot += 2; // Skip end slots
        }

        player.openInventory(gui);
    }

    /**
     * Runs for every inventory click on the server, so the title test filters out other
     * inventories first. A match cancels the click, which stops items being taken or moved. Clicks
     * in the player's own inventory below a menu are cancelled too, because getCurrentItem is the
     * clicked slot in either half of the view.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can receive the messages and chat prompts the handlers use, so clicks by
        // any other entity are ignored.
        if (!(event.getWhoClicked() instanceof Player))
            return;

        Player player = (Player) event.getWhoClicked();
        // The title is the only way these menus are recognised: any view whose title holds one of
        // the listed words is handled as a menu of this class.
        String title = event.getView().getTitle();

        // Check if it's our GUI
        if (!title.contains("Clan System") &&
                !title.contains("Create New Clan") &&
                !title.contains("Clan Colors") &&
                !title.contains("Manage Members") &&
                !title.contains("Settings") &&
                !title.contains("Clan List") &&
                !title.contains("Details") &&
                !title.contains("Filter") &&
                !title.contains("Open Clans") &&
                !title.contains("Invitations") &&
                !title.contains("Wars") &&
                !title.contains("Declare War") &&
                !title.contains("Active Wars")) {
            return;
        }

        // Cancelling before the empty-slot test means that even clicks on empty slots cannot place
        // or drop items in a menu.
        event.setCancelled(true);

        // Empty slots and air are ignored after cancellation, so each handler below switches on a
        // real material.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
            return;
        }

        ItemStack item = event.getCurrentItem();
        Material type = item.getType();

        // The click sound plays for any non-empty slot, background panes included.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);

        // The branches test the same substrings in a fixed order and the first hit wins, so a
        // title must not contain a word tested before its own; the invitations title, for example,
        // must avoid "Clan System". A title that passed the filter but matches no branch, such as
        // one holding only "Settings", is cancelled with no action.
        if (title.contains("Clan System")) {
            handleMainMenuClick(player, type, item);
        } else if (title.contains("Create New Clan")) {
            handleCreateClanClick(player, type);
        } else if (title.contains("Clan Colors")) {
            handleColorMenuClick(player, type, item);
        } else if (title.contains("Manage Members")) {
            handleMembersMenuClick(player, type, event);
        } else if (title.contains("Clan List")) {
            handleClanListClick(player, type, event);
        } else if (title.contains("Details")) {
            handleClanDetailsClick(player, type, event);
        } else if (title.contains("Filter")) {
            handleClanFilterClick(player, type);
        } else if (title.contains("Invitations")) {
            handleInvitationsClick(player, type, event);
        } else if (title.contains("Wars") || title.contains("Declare War") || title.contains("Active Wars")) {
            handleWarMenuClick(player, type, event);
        } else if (title.contains("Open Clans")) {
            handleCustomListClick(player, type, event);
        }
    }

    /**
     * One switch serves both main-menu layouts, since their materials do not overlap; BOOK and MAP
     * both open the clan list. Materials without a case, such as the panes, do nothing.
     */
    private void handleMainMenuClick(Player player, Material type, ItemStack item) {
        switch (type) {
            case EMERALD:
                openCreateClanMenu(player);
                break;
            case OAK_DOOR:
                openJoinClanMenu(player);
                break;
            case WRITTEN_BOOK:
                openInvitationsMenu(player);
                break;
            case BOOK:
                openClanListMenu(player);
                break;
            case KNOWLEDGE_BOOK:
                showSystemInfo(player);
                break;
            // Clan chat is a one-shot prompt. The inventory closes so the player can type, and
            // onPlayerChat sends that one line to the clan and clears the prompt.
            case WRITABLE_BOOK:
                player.closeInventory();
                player.sendMessage(ChatColor.GREEN + "Type your message in chat and it will be sent to clan members:");
                inputTypes.put(player, "CLAN_CHAT");
                break;
            case EXPERIENCE_BOTTLE:
                showDetailedClanStats(player);
                break;
            case PLAYER_HEAD:
                openMembersMenu(player);
                break;
            case LIME_DYE:
                openCustomizeMenu(player);
                break;
            case IRON_SWORD:
                openWarMenu(player);
                break;
            case MAP:
                openClanListMenu(player);
                break;
            // Dissolving only asks for a typed confirmation; nothing changes until DISBAND_CONFIRM
            // receives an accepted reply.
            case BARRIER:
                confirmDisbandClan(player);
                break;
        }
    }

    /**
     * The name and tag buttons close the menu and start a prompt. The typed values go to
     * playerInputs, and after a valid tag the chat handler reopens this menu. EMERALD then builds
     * the clan from those stored values.
     */
    private void handleCreateClanClick(Player player, Material type) {
        switch (type) {
            case EMERALD:
                createClanFromInput(player);
                break;
            case BARRIER:
                openMainMenu(player);
                break;
            // Starting with the name leads on to the tag prompt by itself, because the CLAN_NAME
            // case switches the prompt to CLAN_TAG after a valid name.
            case NAME_TAG:
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + "Type the clan name in chat (3-16 characters):");
                inputTypes.put(player, "CLAN_NAME");
                break;
            case PAPER:
                player.closeInventory();
                player.sendMessage(ChatColor.AQUA + "Type the clan tag in chat (2-6 characters):");
                inputTypes.put(player, "CLAN_TAG");
                break;
        }
    }

    /**
     * Any wool or terracotta counts as a colour button. The purple pane background holds neither
     * word, so clicks on it fall through both tests, and FIREWORK_ROCKET is the random button at
     * slot 49.
     */
    private void handleColorMenuClick(Player player, Material type, ItemStack item) {
        if (type == Material.FIREWORK_ROCKET) {
            applyRandomColor(player);
        } else if (type.name().contains("WOOL") || type.name().contains("TERRACOTTA")) {
            String colorName = extractColorFromItem(item);
            applyColor(player, colorName);
        }
    }

    /**
     * Puts one pane named with a single space into each empty slot, so hovering shows no visible
     * name. Called right after createInventory, the null test holds for every slot, and buttons
     * placed later simply replace the panes.
     */
    private void fillBackground(Inventory gui, Material material) {
        ItemStack glass = new ItemStack(material);
        ItemMeta meta = glass.getItemMeta();
        meta.setDisplayName(" ");
        glass.setItemMeta(meta);

        for (int i = 0; i < gui.getSize(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, glass);
            }
        }
    }

    /**
     * Builds a fresh item on each call and overwrites whatever is in the slot, pane or button. The
     * handlers later read back the name and lore set here, so the formats chosen here are part of
     * the handlers' parsing rules.
     */
    private void setItem(Inventory gui, int slot, Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        gui.setItem(slot, item);
    }

    /**
     * Finishes creation from the values the chat prompts stored. Both must be present, and if
     * either is missing it stops with a message and makes no plugin call. Success clears both
     * entries and shows the member menu; failure keeps them and reopens the create menu, so the
     * player can retype either value and try again.
     */
    private void createClanFromInput(Player player) {
        String clanName = playerInputs.get(player.getName() + "_name");
        String clanTag = playerInputs.get(player.getName() + "_tag");

        if (clanName == null || clanTag == null) {
            player.sendMessage(ChatColor.RED + "You must enter clan name and tag first!");
            return;
        }

        // plugin.createClan makes the final decision. The duplicate checks in the chat prompts ran
        // earlier, and another clan could have taken the name or tag since then.
        if (plugin.createClan(player, clanName, clanTag)) {
            player.sendMessage(ChatColor.GREEN + "Clan " + ChatColor.GOLD + clanName +
                    ChatColor.GREEN + " with tag " + ChatColor.GOLD + clanTag +
                    ChatColor.GREEN + " created successfully!");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

            playerInputs.remove(player.getName() + "_name");
            playerInputs.remove(player.getName() + "_tag");

            openMainMenu(player);
        } else {
            player.sendMessage(ChatColor.RED + "Failed to create clan! Make sure the name and tag are not already in use.");
            openCreateClanMenu(player);
        }
    }

    /**
     * Applies a colour given by its constant name. Clan membership and hasPermission are checked
     * first, each failing with its own message. A name that ChatColor.valueOf rejects is reported
     * as invalid and nothing is saved, because setClanColor runs only after the conversion
     * succeeds.
     */
    private void applyColor(Player player, String colorName) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(ChatColor.RED + "You are not in a clan!");
            return;
        }

        if (!clan.hasPermission(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You don't have permission to change clan color!");
            return;
        }

        try {
            ChatColor newColor = ChatColor.valueOf(colorName);
            clan.setClanColor(newColor);
            // The clan object is changed, then saved, then every member display is refreshed; the
            // player sees the result in the main menu reopened below.
            plugin.saveClan(clan);
            plugin.updateAllClanMembersDisplay(clan);

            player.sendMessage(ChatColor.GREEN + "Clan color set to: " + newColor + colorName + ChatColor.GREEN + "!");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

            openMainMenu(player);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "Invalid color!");
        }
    }

    /**
     * Maps a button's material back to a ChatColor constant name by substring, testing in this
     * order; the first match wins. The result goes to ChatColor.valueOf, so it must be an exact
     * constant name. For example, CYAN_WOOL gives "AQUA", CYAN_TERRACOTTA gives "DARK_AQUA",
     * ORANGE_WOOL gives "GOLD" and BLACK_WOOL gives "DARK_GRAY". A material matching none of the
     * tests gives "WHITE".
     */
    private String extractColorFromItem(ItemStack item) {
        String materialName = item.getType().name();
        // The terracotta buttons stand for the dark colours.
        String shade = materialName.contains("TERRACOTTA") ? "DARK_" : "";
        if (materialName.contains("RED"))
            return shade + "RED";
        if (materialName.contains("BLUE"))
            return shade + "BLUE";
        if (materialName.contains("GREEN"))
            return shade + "GREEN";
        if (materialName.contains("YELLOW"))
            return "YELLOW";
        if (materialName.contains("CYAN"))
            return shade + "AQUA";
        if (materialName.contains("MAGENTA"))
            return "LIGHT_PURPLE";
        if (materialName.contains("ORANGE"))
            return "GOLD";
        if (materialName.contains("WHITE"))
            return "WHITE";
        if (materialName.contains("GRAY"))
            return "GRAY";
        if (materialName.contains("BLACK"))
            return "DARK_GRAY";
        if (materialName.contains("PURPLE"))
            return "DARK_PURPLE";
        return "WHITE";
    }

    /**
     * Picks one of the same fifteen colours the colour menu offers, each with equal chance, since
     * nextInt(15) returns 0 to 14. It goes through applyColor, so the same membership and
     * permission checks apply.
     */
    private void applyRandomColor(Player player) {
        ChatColor[] colors = {
                ChatColor.RED, ChatColor.BLUE, ChatColor.GREEN, ChatColor.YELLOW,
                ChatColor.AQUA, ChatColor.LIGHT_PURPLE, ChatColor.GOLD, ChatColor.DARK_RED,
                ChatColor.DARK_BLUE, ChatColor.DARK_GREEN, ChatColor.DARK_AQUA, ChatColor.DARK_PURPLE,
                ChatColor.WHITE, ChatColor.GRAY, ChatColor.DARK_GRAY
        };

        Random random = new Random();
        ChatColor randomColor = colors[random.nextInt(colors.length)];
        applyColor(player, randomColor.name());
    }

    /**
     * Turns the next chat line of a player who has an active prompt into input; players without a
     * prompt chat normally. The prompt is read from the concurrent map on the chat thread, which
     * may not be the main thread, and is captured for the task, so a prompt changed afterwards
     * does not affect this line. Cancelling keeps the line out of public chat, and all the work
     * then runs in one task scheduled on the main thread, where players, inventories and
     * playerInputs are used.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String inputType = inputTypes.get(player);

        if (inputType == null) {
            return; // لا يوجد إدخال نشط
        }

        event.setCancelled(true);
        String message = event.getMessage();

        // تنفيذ في thread الرئيسي
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Each case decides whether to keep the prompt. Returning without removing it, as for
            // a name that is too short, leaves the prompt active so the next chat line is read for
            // the same step. Most cases remove it, so a wrong reply there ends the flow.
            switch (inputType) {
                case "CLAN_NAME":
                    // Length counts Java chars, 3 to 16 inclusive: "Ab" is rejected and "Abc"
                    // accepted.
                    if (message.length() < 3 || message.length() > 16) {
                        player.sendMessage(ChatColor.RED + "Clan name must be between 3-16 characters!");
                        player.sendMessage(ChatColor.YELLOW + "Retype the clan name:");
                        return; // لا تحذف الـ inputType
                    }

                    // An existing name keeps the prompt for another try instead of failing later
                    // at creation.
                    if (plugin.getClanByName(message) != null) {
                        player.sendMessage(ChatColor.RED + "This name is already in use! Choose another name:");
                        return;
                    }

                    // The name is kept until creation completes, and switching the prompt to
                    // CLAN_TAG chains the next chat line into the tag step.
                    playerInputs.put(player.getName() + "_name", message);
                    player.sendMessage(ChatColor.GREEN + "Clan name saved: " + ChatColor.GOLD + message);
                    player.sendMessage(ChatColor.YELLOW + "Now type the clan tag (2-6 characters):");
                    inputTypes.put(player, "CLAN_TAG");
                    break;

                case "CLAN_TAG":
                    // 2 to 6 chars inclusive: "A" and "ABCDEFG" are rejected, "AB" is accepted.
                    if (message.length() < 2 || message.length() > 6) {
                        player.sendMessage(ChatColor.RED + "Clan tag must be between 2-6 characters!");
                        player.sendMessage(ChatColor.YELLOW + "Retype the clan tag:");
                        return; // لا تحذف الـ inputType
                    }

                    if (plugin.getClanByTag(message) != null) {
                        player.sendMessage(ChatColor.RED + "This tag is already in use! Choose another tag:");
                        return;
                    }

                    // The prompt is removed before the create menu reopens, so the following chat
                    // line is ordinary chat; creation waits for the EMERALD click.
                    playerInputs.put(player.getName() + "_tag", message);
                    player.sendMessage(ChatColor.GREEN + "Clan tag saved: " + ChatColor.GOLD + message);
                    inputTypes.remove(player);
                    openCreateClanMenu(player);
                    player.sendMessage(ChatColor.GREEN + "Click 'Create Clan' to complete the process!");
                    break;

                // Sends the line to every online member, the sender included, since the sender is
                // in the member set. The prompt ends even when the player has no clan, and in that
                // case the line goes nowhere.
                case "CLAN_CHAT":
                    Clan clan = plugin.getPlayerClan(player.getUniqueId());
                    if (clan != null) {
                        String formattedMessage =
                                ChatColor.GRAY + "[" + clan.getColoredTag() + ChatColor.GRAY + "] " +
                                        clan.getColoredMemberName(player.getName()) + ChatColor.GRAY + ": " +
                                        ChatColor.WHITE + message;

                        for (UUID memberId : clan.getMembers()) {
                            Player member = Bukkit.getPlayer(memberId);
                            if (member != null && member.isOnline()) {
                                member.sendMessage(formattedMessage);
                            }
                        }
                        player.sendMessage(ChatColor.GREEN + "Message sent to clan members!");
                    }
                    inputTypes.remove(player);
                    break;

                // Bukkit.getPlayer by name resolves only online players, so an offline name ends
                // the prompt with a message. Clan and permission are checked when the name
                // arrives, and without them the prompt ends with no message.
                case "INVITE_PLAYER":
                    Player target = Bukkit.getPlayer(message);
                    if (target == null) {
                        player.sendMessage(ChatColor.RED + "Player not found or offline!");
                        inputTypes.remove(player);
                        return;
                    }

                    Clan playerClan = plugin.getPlayerClan(player.getUniqueId());
                    if (playerClan != null && playerClan.hasPermission(player.getUniqueId())) {
                        // plugin.invitePlayer decides whether the invitation goes out; only its
                        // success sends the two notices to the target.
                        if (plugin.invitePlayer(playerClan, target)) {
                            player.sendMessage(ChatColor.GREEN + "Invitation sent to " + target.getName());
                            target.sendMessage(ChatColor.YELLOW + "You have been invited to join clan " +
                                    playerClan.getColoredName() + ChatColor.YELLOW + "!");
                            target.sendMessage(ChatColor.GREEN + "Use /clan to respond to the invitation");
                        } else {
                            player.sendMessage(ChatColor.RED + "Failed to send invitation!");
                        }
                    }
                    inputTypes.remove(player);
                    break;

                // Any reply other than the two accepted words, compared ignoring case, cancels.
                // Leadership is checked after confirmation, so a player who is no longer leader
                // gets no disband and no message.
                case "DISBAND_CONFIRM":
                    if (!message.equalsIgnoreCase("نعم") && !message.equalsIgnoreCase("yes")) {
                        player.sendMessage(ChatColor.YELLOW + "Clan disbanding cancelled.");
                        inputTypes.remove(player);
                        return;
                    }

                    Clan clanToDisband = plugin.getPlayerClan(player.getUniqueId());
                    if (clanToDisband != null && clanToDisband.isLeader(player.getUniqueId())) {
                        if (plugin.disbandClan(clanToDisband)) {
                            player.sendMessage(ChatColor.GREEN + "Clan disbanded successfully!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Failed to disband clan!");
                        }
                    }
                    inputTypes.remove(player);
                    break;

                // A confirmed leave goes through plugin.leaveClan only for non-leaders, and a
                // leader is told to disband instead. The prompt ends either way.
                case "LEAVE_CONFIRM":
                    if (!message.equalsIgnoreCase("نعم") && !message.equalsIgnoreCase("yes")) {
                        player.sendMessage(ChatColor.YELLOW + "Leaving clan cancelled.");
                        inputTypes.remove(player);
                        return;
                    }

                    Clan playerClanToLeave = plugin.getPlayerClan(player.getUniqueId());
                    if (playerClanToLeave != null && !playerClanToLeave.isLeader(player.getUniqueId())) {
                        if (plugin.leaveClan(player)) {
                            player.sendMessage(ChatColor.GREEN + "Successfully left the clan!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Failed to leave clan!");
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "Leaders cannot leave the clan! You must disband it first.");
                    }
                    inputTypes.remove(player);
                    break;

                // An exact lookup by name comes first. Otherwise every clan is scanned for the
                // typed text inside its name or tag, ignoring case; typing "war" would match a
                // clan named "Warlords" and one tagged "WAR", and those two matches are listed in
                // chat before the list menu opens.
                case "SEARCH_CLAN":
                    Clan foundClan = plugin.getClanByName(message);
                    if (foundClan != null) {
                        openClanDetailsMenu(player, foundClan);
                        player.sendMessage(ChatColor.GREEN + "Found clan: " + foundClan.getColoredName());
                    } else {
                        // Search for partial matches
                        Collection<Clan> allClans = plugin.getAllClans();
                        List<Clan> matches = new ArrayList<>();

                        for (Clan searchClan : allClans) {
                            if (searchClan.getName().toLowerCase().contains(message.toLowerCase()) ||
                                    searchClan.getTag().toLowerCase().contains(message.toLowerCase())) {
                                matches.add(searchClan);
                            }
                        }

                        // No match goes back to the full list, and a single match opens its
                        // details directly, just as the exact lookup does.
                        if (matches.isEmpty()) {
                            player.sendMessage(ChatColor.RED + "No clans found with name containing: " + message);
                            openClanListMenu(player);
                        } else if (matches.size() == 1) {
                            // Single match - open it
                            openClanDetailsMenu(player, matches.get(0));
                            player.sendMessage(ChatColor.GREEN + "Found clan: " + matches.get(0).getColoredName());
                        } else {
                            // Multiple matches - show list
                            player.sendMessage(ChatColor.YELLOW + "Found " + matches.size() + " clans matching your search:");
                            for (Clan matchClan : matches) {
                                player.sendMessage(ChatColor.GOLD + "• " + matchClan.getColoredName() +
                                        ChatColor.GRAY + " (" + matchClan.getMembers().size() + " members)");
                            }
                            // Open clan list menu
                            openClanListMenu(player);
                        }
                    }
                    inputTypes.remove(player);
                    break;

                // Checks rank with hasPermission, then validates the typed target. Each failure
                // reopens the declare menu and falls through to the prompt removal below.
                case "DECLARE_WAR_SEARCH":
                    Clan playerClanWar = plugin.getPlayerClan(player.getUniqueId());
                    if (playerClanWar == null || !playerClanWar.hasPermission(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "You don't have permission to declare wars!");
                        inputTypes.remove(player);
                        return;
                    }

                    Clan targetClan = plugin.getClanByName(message);
                    if (targetClan == null) {
                        player.sendMessage(ChatColor.RED + "Clan '" + message + "' not found!");
                        player.sendMessage(ChatColor.YELLOW + "Make sure you typed the clan name correctly.");
                        openDeclareWarMenu(player);
                    } else if (targetClan.equals(playerClanWar)) {
                        player.sendMessage(ChatColor.RED + "You cannot declare war on your own clan!");
                        openDeclareWarMenu(player);
                    } else if (plugin.isAtWar(playerClanWar.getName(), targetClan.getName())) {
                        // isAtWar is asked with both stored names, so an existing war stops the
                        // flow here before any confirmation is asked.
                        player.sendMessage(ChatColor.RED + "You are already at war with " + targetClan.getColoredName() + "!");
                        openDeclareWarMenu(player);
                    } else {
                        // Confirm war declaration
                        player.sendMessage(ChatColor.YELLOW + "Are you sure you want to declare war on " +
                                targetClan.getColoredName() + ChatColor.YELLOW + "?");
                        player.sendMessage(ChatColor.YELLOW + "Type 'yes' to confirm or 'no' to cancel:");
                        playerInputs.put(player.getName() + "_war_target", targetClan.getName());
                        inputTypes.put(player, "CONFIRM_WAR_DECLARATION");
                        // This break leaves the whole switch, not only the else branch, so the
                        // removal below is skipped and the new confirmation prompt stays set
                        // together with the stored target.
                        break;
                    }
                    inputTypes.remove(player);
                    break;

                // Only "yes", ignoring case, confirms here; any other reply cancels and reopens
                // the declare menu. A missing stored target ends the prompt with a message. In
                // every other outcome both the stored target and the prompt are cleared at the
                // end.
                case "CONFIRM_WAR_DECLARATION":
                    String warTarget = playerInputs.get(player.getName() + "_war_target");
                    if (warTarget == null) {
                        player.sendMessage(ChatColor.RED + "War target not found!");
                        inputTypes.remove(player);
                        return;
                    }

                    if (message.equalsIgnoreCase("yes")) {
                        Clan declaringClan = plugin.getPlayerClan(player.getUniqueId());
                        // The declaring clan is fetched again at confirmation time. declareWar
                        // decides whether the war starts, and the enemy clan is looked up by the
                        // stored name only after it succeeds.
                        if (declaringClan != null && plugin.declareWar(declaringClan.getName(), warTarget)) {
                            Clan enemyClan = plugin.getClanByName(warTarget);
                            player.sendMessage(ChatColor.DARK_RED + "⚔️ WAR DECLARED against " +
                                    enemyClan.getColoredName() + "!");
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);

                            // Notify enemy clan
                            for (UUID memberId : enemyClan.getMembers()) {
                                Player member = Bukkit.getPlayer(memberId);
                                if (member != null && member.isOnline()) {
                                    member.sendMessage(ChatColor.DARK_RED + "⚠️ " + declaringClan.getColoredName() +
                                            " has declared WAR on your clan!");
                                    member.sendMessage(ChatColor.RED + "PvP is now enabled between your clans!");
                                    member.playSound(member.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);
                                }
                            }

                            // Notify own clan members
                            for (UUID memberId : declaringClan.getMembers()) {
                                Player member = Bukkit.getPlayer(memberId);
                                // The declarer is skipped here because the first message above
                                // already told them; the enemy loop needs no such skip, since the
                                // declarer is not in that clan.
                                if (member != null && member.isOnline() && !member.equals(player)) {
                                    member.sendMessage(ChatColor.DARK_RED + "Your clan has declared WAR on " +
                                            enemyClan.getColoredName() + "!");
                                    member.sendMessage(ChatColor.RED + "PvP is now enabled!");
                                }
                            }

                            openWarMenu(player);
                        } else {
                            player.sendMessage(ChatColor.RED + "Failed to declare war!");
                        }
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "War declaration cancelled.");
                        openDeclareWarMenu(player);
                    }

                    playerInputs.remove(player.getName() + "_war_target");
                    inputTypes.remove(player);
                    break;

                // The reply check comes before the rank check, so any reply other than "yes"
                // cancels for anyone. Ending wars needs the leader, whereas declaring needs only
                // hasPermission.
                case "END_ALL_WARS":
                    if (!message.equalsIgnoreCase("yes")) {
                        player.sendMessage(ChatColor.YELLOW + "War ending cancelled.");
                        openWarMenu(player);
                        inputTypes.remove(player);
                        return;
                    }

                    Clan endWarClan = plugin.getPlayerClan(player.getUniqueId());
                    if (endWarClan == null || !endWarClan.isLeader(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "Only clan leaders can end wars!");
                        inputTypes.remove(player);
                        return;
                    }

                    Collection<String> wars = plugin.getClanWars(endWarClan.getName());
                    int warsEnded = 0;

                    // Iterates over a copy so that endWar can change the clan's war collection
                    // without disturbing the loop. getClanWars gives lower-cased names, so endWar
                    // gets the enemy's stored name, which the clan_wars rows hold. Only wars that
                    // endWar reports as ended are counted and announced.
                    for (String enemyName : new ArrayList<>(wars)) {
                        Clan enemy = plugin.getClanByName(enemyName);
                        if (plugin.endWar(endWarClan.getName(), enemy != null ? enemy.getName() : enemyName)) {
                            warsEnded++;

                            // Notify enemy clan
                            if (enemy != null) {
                                for (UUID memberId : enemy.getMembers()) {
                                    Player member = Bukkit.getPlayer(memberId);
                                    if (member != null && member.isOnline()) {
                                        member.sendMessage(ChatColor.GREEN + "The war with " +
                                                endWarClan.getColoredName() + " has ended!");
                                    }
                                }
                            }
                        }
                    }

                    // The success message, sound and clan notice happen only when at least one
                    // endWar call succeeded, because warsEnded counts successes rather than the
                    // wars listed.
                    if (warsEnded > 0) {
                        player.sendMessage(ChatColor.GREEN + "Successfully ended " + warsEnded + " war(s)!");
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

                        // Notify own clan
                        for (UUID memberId : endWarClan.getMembers()) {
                            Player member = Bukkit.getPlayer(memberId);
                            if (member != null && member.isOnline() && !member.equals(player)) {
                                member.sendMessage(ChatColor.GREEN + "All wars have been ended by " + player.getName() + "!");
                            }
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "No wars to end!");
                    }

                    openWarMenu(player);
                    inputTypes.remove(player);
                    break;

                // Leader-only. An unknown or offline name keeps the prompt so the leader can
                // retype it, while a non-member or the leader's own name ends it.
                case "TRANSFER_LEADERSHIP":
                    Clan leaderClan = plugin.getPlayerClan(player.getUniqueId());
                    if (leaderClan == null || !leaderClan.isLeader(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "You are not a clan leader!");
                        inputTypes.remove(player);
                        return;
                    }

                    // Only an online player can receive leadership through this prompt.
                    Player newLeader = Bukkit.getPlayer(message);
                    if (newLeader == null) {
                        player.sendMessage(ChatColor.RED + "Player not found or not online!");
                        player.sendMessage(ChatColor.YELLOW + "Please try again with the exact player name.");
                        return;
                    }

                    if (!leaderClan.getMembers().contains(newLeader.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "That player is not in your clan!");
                        inputTypes.remove(player);
                        return;
                    }

                    if (newLeader.getUniqueId().equals(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "You cannot transfer leadership to yourself!");
                        inputTypes.remove(player);
                        return;
                    }

                    // Transfer leadership
                    leaderClan.setLeader(newLeader.getUniqueId());

                    // Make old leader a moderator
                    if (!leaderClan.getModerators().contains(player.getUniqueId())) {
                        // The previous leader keeps rank as a moderator, and the contains test
                        // avoids a duplicate entry. setLeader and this change both act on the clan
                        // object and reach storage through the single saveClan call below.
                        leaderClan.getModerators().add(player.getUniqueId());
                    }

                    plugin.saveClan(leaderClan);

                    // Notify all clan members
                    for (UUID memberId : leaderClan.getMembers()) {
                        // Every online member is notified, the old and new leader included, so
                        // both get this broadcast as well as their own message.
                        Player member = Bukkit.getPlayer(memberId);
                        if (member != null && member.isOnline()) {
                            member.sendMessage(ChatColor.GOLD + "👑 Leadership Transfer!");
                            member.sendMessage(ChatColor.YELLOW + player.getName() + " has transferred leadership to " + newLeader.getName() + "!");
                            member.playSound(member.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
                        }
                    }

                    player.sendMessage(ChatColor.GREEN + "Leadership successfully transferred to " + newLeader.getName() + "!");
                    newLeader.sendMessage(ChatColor.GOLD + "🎉 You are now the leader of " + leaderClan.getColoredName() + "!");

                    inputTypes.remove(player);
                    break;

                // Needs hasPermission. A description over 100 chars keeps the prompt for another
                // try, while exactly 100 is accepted. The text is stored as typed and saved right
                // away.
                case "CHANGE_DESCRIPTION":
                    Clan descClan = plugin.getPlayerClan(player.getUniqueId());
                    if (descClan == null || !descClan.hasPermission(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "No permission to change description!");
                        inputTypes.remove(player);
                        return;
                    }

                    if (message.length() > 100) {
                        player.sendMessage(ChatColor.RED + "Description too long! Maximum 100 characters.");
                        return;
                    }

                    descClan.setDescription(message);
                    plugin.saveClan(descClan);

                    player.sendMessage(ChatColor.GREEN + "Clan description updated successfully!");
                    player.sendMessage(ChatColor.GRAY + "New description: " + ChatColor.WHITE + message);

                    inputTypes.remove(player);
                    break;

                // The same rank rule as the description, with a 150-char cap that keeps the prompt
                // when exceeded. The message is broadcast at once to online members, the sender
                // included.
                case "SET_MOTD":
                    Clan motdClan = plugin.getPlayerClan(player.getUniqueId());
                    if (motdClan == null || !motdClan.hasPermission(player.getUniqueId())) {
                        player.sendMessage(ChatColor.RED + "No permission to set MOTD!");
                        inputTypes.remove(player);
                        return;
                    }

                    if (message.length() > 150) {
                        player.sendMessage(ChatColor.RED + "MOTD too long! Maximum 150 characters.");
                        return;
                    }

                    player.sendMessage(ChatColor.AQUA + "Message of the Day set successfully!");
                    player.sendMessage(ChatColor.GRAY + "MOTD: " + ChatColor.WHITE + message);

                    // Send MOTD to all clan members
                    for (UUID memberId : motdClan.getMembers()) {
                        Player member = Bukkit.getPlayer(memberId);
                        if (member != null && member.isOnline()) {
                            member.sendMessage(ChatColor.GOLD + "📢 New clan MOTD: " + ChatColor.WHITE + message);
                        }
                    }

                    inputTypes.remove(player);
                    break;

                // Only the word "confirm", ignoring case, goes ahead. The sender is never
                // collected; every other member who is not online is.
                case "KICK_OFFLINE_CONFIRM":
                    if (message.equalsIgnoreCase("confirm")) {
                        Clan kickClan = plugin.getPlayerClan(player.getUniqueId());
                        if (kickClan != null && kickClan.hasPermission(player.getUniqueId())) {
                            int kickedCount = 0;
                            // Members are gathered first and removed in a second loop, so
                            // removeMember never changes the collection being iterated.
                            // kickedCount always equals the size of toRemove.
                            List<UUID> toRemove = new ArrayList<>();

                            for (UUID memberId : kickClan.getMembers()) {
                                if (!memberId.equals(player.getUniqueId())) { // Don't kick self
                                    Player member = Bukkit.getPlayer(memberId);
                                    if (member == null || !member.isOnline()) {
                                        toRemove.add(memberId);
                                        kickedCount++;
                                    }
                                }
                            }

                            for (UUID memberId : toRemove) {
                                kickClan.removeMember(memberId);
                            }

                            // A single save after all removals writes the trimmed roster in one
                            // go.
                            plugin.saveClan(kickClan);
                            player.sendMessage(ChatColor.GREEN + "Successfully kicked " + kickedCount + " offline members!");
                        }
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "Operation cancelled.");
                    }
                    inputTypes.remove(player);
                    break;

                // Counts every member other than the sender and the leader and reports that
                // number; with six members, a moderator as sender and one leader, the count is
                // four.
                case "MASS_PROMOTE_CONFIRM":
                    if (message.equalsIgnoreCase("confirm")) {
                        Clan promoteClan = plugin.getPlayerClan(player.getUniqueId());
                        if (promoteClan != null && promoteClan.hasPermission(player.getUniqueId())) {
                            int promotedCount = 0;

                            for (UUID memberId : promoteClan.getMembers()) {
                                if (!memberId.equals(player.getUniqueId()) && !promoteClan.isLeader(memberId)) {
                                    promotedCount++;
                                }
                            }

                            player.sendMessage(ChatColor.GOLD + "Successfully promoted " + promotedCount + " members to officers!");
                        }
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "Operation cancelled.");
                    }
                    inputTypes.remove(player);
                    break;

                // The numeric prompts from here on share one pattern: Integer.parseInt of the
                // whole line, an inclusive range test, and a reply. Text, decimals or values
                // beyond the int range raise NumberFormatException and get the number message. The
                // prompt ends in every outcome, so a rejected value needs the prompt started
                // again. Here 1 and 50 pass, 0 and 51 fail.
                case "SET_MEMBER_LIMIT":
                    try {
                        int limit = Integer.parseInt(message);
                        if (limit >= 1 && limit <= 50) {
                            player.sendMessage(ChatColor.GREEN + "Member limit set to: " + limit);
                        } else {
                            player.sendMessage(ChatColor.RED + "Limit must be between 1-50!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_AUTO_KICK":
                    try {
                        int days = Integer.parseInt(message);
                        // The range is 7 to 365 inclusive: "6" fails, "7" passes and "seven" lands
                        // in the catch.
                        if (days >= 7 && days <= 365) {
                            player.sendMessage(ChatColor.GREEN + "Auto-kick threshold set to: " + days + " days");
                        } else {
                            player.sendMessage(ChatColor.RED + "Threshold must be between 7-365 days!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                // Any reply other than "confirm", ignoring case, gets the unchanged-setting
                // message.
                case "TOGGLE_AUTO_WAR_CONFIRM":
                    if (message.equalsIgnoreCase("confirm")) {
                        player.sendMessage(ChatColor.RED + "⚠️ Auto-accept wars has been toggled!");
                        player.sendMessage(ChatColor.YELLOW + "Your clan will now automatically accept war declarations!");
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "Auto-war setting unchanged.");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_WAR_DURATION":
                    try {
                        int hours = Integer.parseInt(message);
                        // 1 to 168 hours inclusive, where 168 is seven days of 24 hours.
                        if (hours >= 1 && hours <= 168) { // Max 1 week
                            player.sendMessage(ChatColor.YELLOW + "War duration limit set to: " + hours + " hours");
                        } else {
                            player.sendMessage(ChatColor.RED + "Duration must be between 1-168 hours!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                // The whole typed line is echoed back in the reply and the prompt ends.
                case "MANAGE_WAR_BLACKLIST":
                    player.sendMessage(ChatColor.YELLOW + "War blacklist updated for clan: " + message);
                    inputTypes.remove(player);
                    break;

                case "SET_WAR_REWARDS":
                    try {
                        int xp = Integer.parseInt(message);
                        // 10 to 500 inclusive: "9" and "501" fail, "10" passes.
                        if (xp >= 10 && xp <= 500) {
                            player.sendMessage(ChatColor.LIGHT_PURPLE + "War victory XP reward set to: " + xp);
                        } else {
                            player.sendMessage(ChatColor.RED + "XP reward must be between 10-500!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_JOIN_FEE":
                    try {
                        int fee = Integer.parseInt(message);
                        // Zero is allowed, so the range is 0 to 1000 inclusive; "-5" parses but
                        // fails the range.
                        if (fee >= 0 && fee <= 1000) {
                            player.sendMessage(ChatColor.GREEN + "Join fee set to: $" + fee);
                        } else {
                            player.sendMessage(ChatColor.RED + "Fee must be between $0-$1000!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_ECONOMY_WAR_REWARDS":
                    try {
                        int reward = Integer.parseInt(message);
                        // 0 to 10000 inclusive; "10001" parses but fails the range.
                        if (reward >= 0 && reward <= 10000) {
                            player.sendMessage(ChatColor.AQUA + "War victory reward set to: $" + reward);
                        } else {
                            player.sendMessage(ChatColor.RED + "Reward must be between $0-$10000!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_TAX_RATE":
                    try {
                        int rate = Integer.parseInt(message);
                        // A whole-number percent from 0 to 25; "12.5" fails to parse and gets the
                        // number message.
                        if (rate >= 0 && rate <= 25) {
                            player.sendMessage(ChatColor.YELLOW + "Tax rate set to: " + rate + "%");
                        } else {
                            player.sendMessage(ChatColor.RED + "Tax rate must be between 0-25%!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_ALLOWANCE":
                    try {
                        int allowance = Integer.parseInt(message);
                        // 0 to 100 inclusive: "100" passes and "101" fails.
                        if (allowance >= 0 && allowance <= 100) {
                            player.sendMessage(ChatColor.GOLD + "Daily allowance set to: $" + allowance);
                        } else {
                            player.sendMessage(ChatColor.RED + "Allowance must be between $0-$100!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                case "SET_INVITE_COOLDOWN":
                    try {
                        int cooldown = Integer.parseInt(message);
                        // 1 to 60 minutes inclusive; "0" fails the range.
                        if (cooldown >= 1 && cooldown <= 60) {
                            player.sendMessage(ChatColor.BLUE + "Invite cooldown set to: " + cooldown + " minutes");
                        } else {
                            player.sendMessage(ChatColor.RED + "Cooldown must be between 1-60 minutes!");
                        }

                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                    }
                    inputTypes.remove(player);
                    break;

                // The whole typed line is echoed back in the reply and the prompt ends.
                case "MANAGE_BLACKLIST":
                    player.sendMessage(ChatColor.DARK_RED + "Player blacklist updated for: " + message);
                    inputTypes.remove(player);
                    break;
            }
        });
    }

    /**
     * Every closed inventory passes through here. In this class, prompts are removed only inside
     * the task onPlayerChat schedules, so closing a menu after starting a prompt leaves it active
     * and the next chat line is still taken as input.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();

        if (title.contains("Create New Clan") && inputTypes.containsKey(player)) {
            // Don't clear inputTypes here - let the chat handler manage it
            return;
        }
    }

    /**
     * Sends a notice and shows the main menu again; the OAK_DOOR button leads here.
     */
    private void openJoinClanMenu(Player player) {
        player.sendMessage(ChatColor.BLUE + "Join clan feature will be available soon!");
        openMainMenu(player);
    }

    /**
     * Opens the list at its first page.
     */
    private void openClanListMenu(Player player) {
        openClanListMenu(player, 0);
    }

    /**
     * Shows all clans, most members first, 28 to a page. The page is written into the title as
     * (page/total) for handleClanListClick to parse back, and an out-of-range page is clamped, so
     * callers may pass page - 1 or page + 1 freely.
     */
    private void openClanListMenu(Player player, int page) {
        List<Clan> allClans = new ArrayList<>(plugin.getAllClans());

        if (allClans.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No clans exist yet! Be the first to create one!");
            openMainMenu(player);
            return;
        }

        // Sort clans by member count descending and level descending
        allClans.sort((c1, c2) -> {
            // Descending by member count, with ties broken by level descending: clans with (8
            // members, level 1), (5, level 4) and (5, level 2) sort in that order.
            int memberComparison = Integer.compare(c2.getMembers().size(), c1.getMembers().size());
            if (memberComparison != 0)
                return memberComparison;
            return Integer.compare(c2.getLevel(), c1.getLevel());
        });

        int totalClans = allClans.size();
        int maxClanPerPage = 28; // 4 rows of 7 items each
        // Ceiling division: 30 clans give 2 pages and 28 give 1. totalPages is at least 1 because
        // the empty case returned above, so the clamp below never produces -1.
        int totalPages = (int) Math.ceil((double) totalClans / maxClanPerPage);

        // Ensure page is within bounds
        if (page < 0)
            page = 0;
        // Clamps low first, then high: page -1 becomes 0, and page 5 with 2 pages becomes 1.
        if (page >= totalPages)
            page = totalPages - 1;

        // The page is shown one-based, and this parenthesised (n/m) part is the only page state
        // the menu keeps.
        String title = ChatColor.GOLD + "📋 Clan List " + ChatColor.GRAY + "(" + (page + 1) + "/" + totalPages + ")";
        Inventory gui = Bukkit.createInventory(null, 54, title);
        fillBackground(gui, Material.GRAY_STAINED_GLASS_PANE);

        // Info header
        setItem(gui, 4, Material.GOLDEN_SWORD,
                ChatColor.GOLD + "🏆 Clan Statistics",
                Arrays.asList(
                        ChatColor.GRAY + "Server clan information",
                        "",
                        ChatColor.YELLOW + "Total Clans: " + ChatColor.WHITE + totalClans,
                        ChatColor.YELLOW + "Your Clan: " + ChatColor.WHITE +
                                (plugin.getPlayerClan(player.getUniqueId()) != null ? plugin.getPlayerClan(player.getUniqueId())
                                        .getName() : "None"),
                        "",
                        ChatColor.AQUA + "Clans sorted by member count"));

        // Display clans for current page
        int startIndex = page * maxClanPerPage;
        // On page index 1 with 30 clans this covers indexes 28 and 29, so the last page may be
        // short.
        int endIndex = Math.min(startIndex + maxClanPerPage, totalClans);
        // 28 clans per page fit exactly in slots 10-16, 19-25, 28-34 and 37-43, with the edge skip
        // done before placing, so a full page never reaches the slot 44 guard.
        int slot = 10;

        for (int i = startIndex; i < endIndex; i++) {
            Clan clan = allClans.get(i);

            // Skip to avoid edge slots
            if (slot % 9 == 8)
                slot += 2;
            if (slot >= 44)
                break;

            // Different materials based on clan level and size
            Material clanMaterial = getClanDisplayMaterial(clan);
            ChatColor clanColor = clan.getClanColor();

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Clan information");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Leader: " + ChatColor.WHITE +
                    Bukkit.getOfflinePlayer(clan.getLeader()).getName());
            lore.add(ChatColor.YELLOW + "Members: " + ChatColor.WHITE +
                    clan.getMembers().size() + "/" + clan.getMaxMembers());
            lore.add(ChatColor.YELLOW + "Level: " + ChatColor.WHITE + clan.getLevel());
            lore.add(ChatColor.YELLOW + "Status: " +
                    (clan.isOpen() ? ChatColor.GREEN + "Open" : ChatColor.RED + "Closed"));

            // Add description if exists
            if (!clan.getDescription().isEmpty() && !clan.getDescription().equals("No description")) {
                lore.add("");
                lore.add(ChatColor.GRAY + "Description:");
                lore.add(ChatColor.WHITE + clan.getDescription());
            }

            // Check if player is already in this clan
            boolean isPlayerInThisClan = plugin.getPlayerClan(player.getUniqueId()) != null &&
                    plugin.getPlayerClan(player.getUniqueId()).equals(clan);

            // Adds at most one extra line: own clan, open while the viewer has no clan, or closed.
            // An open clan viewed by a member of another clan gets no extra line.
            if (isPlayerInThisClan) {
                lore.add("");
                lore.add(ChatColor.GREEN + "✓ You are a member of this clan");
            } else if (clan.isOpen() && plugin.getPlayerClan(player.getUniqueId()) == null) {
                lore.add("");
                lore.add(ChatColor.AQUA + "Click to request to join!");
            } else if (!clan.isOpen()) {
                lore.add("");
                lore.add(ChatColor.RED + "Clan is closed to new members");
            }

            // The display name is coloured name, a space and the coloured tag, which
            // handleClanSelection cuts at " [" to find the clan. The material comes from
            // getClanDisplayMaterial, and handleClanListClick's clan cases must cover each
            // material it returns.
            setItem(gui, slot, clanMaterial,
                    clanColor + clan.getName() + " " + clan.getColoredTag(),
                    lore);
            slot++;
        }

        // Navigation controls
        if (page > 0) {
            // Previous appears from the second page on. Its lore says "page" because the current
            // zero-based index equals the previous page's one-based number.
            setItem(gui, 45, Material.ARROW,
                    ChatColor.YELLOW + "◀ Previous Page",
                    Arrays.asList(
                            ChatColor.GRAY + "Go to page " + page,
                            "",
                            ChatColor.YELLOW + "Click to navigate!"));
        }

        // Next appears before the last page only and shows page + 2, the next page's one-based
        // number.
        if (page < totalPages - 1) {
            setItem(gui, 53, Material.ARROW,
                    ChatColor.YELLOW + "Next Page ▶",
                    Arrays.asList(
                            ChatColor.GRAY + "Go to page " + (page + 2),
                            "",
                            ChatColor.YELLOW + "Click to navigate!"));
        }

        // Search and filter options
        setItem(gui, 46, Material.COMPASS,
                ChatColor.AQUA + "🔍 Search Clans",
                Arrays.asList(
                        ChatColor.GRAY + "Search for specific clan",
                        "",
                        ChatColor.WHITE + "Type clan name in chat",
                        "",
                        ChatColor.AQUA + "Click to search!"));

        setItem(gui, 47, Material.HOPPER,
                ChatColor.LIGHT_PURPLE + "📊 Filter Options",
                Arrays.asList(
                        ChatColor.GRAY + "Filter clans by criteria",
                        "",
                        ChatColor.WHITE + "• Open clans only",
                        ChatColor.WHITE + "• By member count",
                        ChatColor.WHITE + "• By level range",
                        "",
                        ChatColor.LIGHT_PURPLE + "Click to filter!"));

        // Refresh button
        setItem(gui, 49, Material.CLOCK,
                ChatColor.GREEN + "🔄 Refresh",
                Arrays.asList(
                        ChatColor.GRAY + "Refresh clan list",
                        "",
                        ChatColor.WHITE + "Updates all clan information",
                        "",
                        ChatColor.GREEN + "Click to refresh!"));

        // Back button
        setItem(gui, 52, Material.BARRIER,
                ChatColor.RED + "❌ Back",
                Arrays.asList(ChatColor.GRAY + "Return to main menu"));

        player.openInventory(gui);
    }

    /**
     * Sorts clans into tiers by level or size, tested top down so the first hit wins. Level 12
     * with 2 members is DIAMOND_BLOCK, level 3 with 12 members is GOLD_BLOCK, level 1 with 5
     * members is IRON_BLOCK and level 4 with 4 members is STONE. The clan-list handlers pick out
     * clans by exactly these four materials.
     */
    private Material getClanDisplayMaterial(Clan clan) {
        int memberCount = clan.getMembers().size();
        int level = clan.getLevel();

        if (level >= 10 || memberCount >= 20)
            return Material.DIAMOND_BLOCK; // Elite clans
        if (level >= 5 || memberCount >= 10)
            return Material.GOLD_BLOCK; // Advanced clans
        if (memberCount >= 5)
            return Material.IRON_BLOCK; // Medium clans
        return Material.STONE; // Basic clans
    }

    /**
     * Closes the menu first so that the chat lines are visible.
     */
    private void showSystemInfo(Player player) {
        player.closeInventory();
        player.sendMessage(ChatColor.GOLD + "========== Clan System Information ==========");
        player.sendMessage(ChatColor.YELLOW + "• Create your own clan");
        player.sendMessage(ChatColor.YELLOW + "• Private clan chat");
        player.sendMessage(ChatColor.YELLOW + "• Custom member colors");
        player.sendMessage(ChatColor.YELLOW + "• Clan war system");
        player.sendMessage(ChatColor.YELLOW + "• Member protection from damage");
        player.sendMessage(ChatColor.GOLD + "============================================");
    }

    /**
     * Opens the colour menu; no separate customise menu is drawn.
     */
    private void openCustomizeMenu(Player player) {
        openColorMenu(player);
    }

    /**
     * War overview for the player's clan. Declaring needs hasPermission, and ending wars needs the
     * leader and at least one war. Up to seven active wars appear as swords in slots 28 to 34, and
     * war names that no longer resolve to a clan are skipped without using a slot.
     */
    private void openWarMenu(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(ChatColor.RED + "You are not in a clan!");
            return;
        }

        // The title contains "Wars", which routes clicks to handleWarMenuClick, and it must not
        // contain "Declare War" or "Active Wars", which that handler tests to tell its three menus
        // apart.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.RED + "⚔️ Clan Wars");
        fillBackground(gui, Material.RED_STAINED_GLASS_PANE);

        Collection<String> activeWars = plugin.getClanWars(clan.getName());

        // War info header
        setItem(gui, 4, Material.DIAMOND_SWORD,
                ChatColor.GOLD + "🏛️ War Statistics",
                Arrays.asList(
                        ChatColor.GRAY + "Your clan's war status",
                        "",
                        ChatColor.YELLOW + "Clan: " + clan.getColoredName(),
                        ChatColor.YELLOW + "Active Wars: " + ChatColor.WHITE + activeWars.size(),
                        ChatColor.YELLOW + "War Level: " + ChatColor.WHITE + clan.getLevel(),
                        "",
                        ChatColor.AQUA + "Manage your clan conflicts"));

        // Declare war button
        if (clan.hasPermission(player.getUniqueId())) {
            setItem(gui, 10, Material.TNT,
                    ChatColor.DARK_RED + "⚡ Declare War",
                    Arrays.asList(
                            ChatColor.GRAY + "Start a new clan war",
                            "",
                            ChatColor.WHITE + "• Choose target clan",
                            ChatColor.WHITE + "• Send war declaration",
                            ChatColor.WHITE + "• Enable PvP between clans",
                            "",
                            ChatColor.YELLOW + "Requirements:",
                            ChatColor.WHITE + "• Target clan must exist",
                            ChatColor.WHITE + "• Cannot war allied clans",
                            "",
                            ChatColor.DARK_RED + "Click to declare!"));
        }

        // Current wars
        setItem(gui, 12, Material.IRON_SWORD,
                ChatColor.RED + "⚔️ Active Wars (" + activeWars.size() + ")",
                Arrays.asList(
                        ChatColor.GRAY + "View and manage current wars",
                        "",
                        ChatColor.WHITE + "• See enemy clans",
                        ChatColor.WHITE + "• War duration",
                        ChatColor.WHITE + "• Battle statistics",
                        "",
                        ChatColor.RED + "Click to view!"));

        // End wars (leaders only)
        if (clan.isLeader(player.getUniqueId()) && !activeWars.isEmpty()) {
            setItem(gui, 14, Material.WHITE_BANNER,
                    ChatColor.GREEN + "🏳️ End Wars",
                    Arrays.asList(
                            ChatColor.GRAY + "End active wars (Peace treaty)",
                            "",
                            ChatColor.WHITE + "• End all conflicts",
                            ChatColor.WHITE + "• Restore peace",
                            ChatColor.WHITE + "• Disable PvP",
                            "",
                            ChatColor.YELLOW + "⚠️ Only clan leaders can do this",
                            "",
                            ChatColor.GREEN + "Click to make peace!"));
        }

        // War history
        setItem(gui, 16, Material.BOOK,
                ChatColor.AQUA + "📚 War History",
                Arrays.asList(
                        ChatColor.GRAY + "View past and current wars",
                        "",
                        ChatColor.WHITE + "• Past conflicts",
                        ChatColor.WHITE + "• Win/Loss ratio",
                        ChatColor.WHITE + "• Battle records",
                        "",
                        ChatColor.AQUA + "Click to view!"));

        // Display active wars
        if (!activeWars.isEmpty()) {
            // The break at 35 keeps the list to one row, and no edge skip is needed because slots
            // 28 to 34 hold no edge column.
            int slot = 28;
            for (String enemyClan : activeWars) {
                if (slot >= 35)
                    break;

                Clan enemy = plugin.getClanByName(enemyClan);
                if (enemy == null)
                    continue;

                List<String> warLore = new ArrayList<>();
                warLore.add(ChatColor.GRAY + "War information");
                warLore.add("");
                warLore.add(ChatColor.YELLOW + "Enemy: " + enemy.getColoredName());
                warLore.add(ChatColor.YELLOW + "Members: " + ChatColor.WHITE + enemy.getMembers().size());
                warLore.add(ChatColor.YELLOW + "Level: " + ChatColor.WHITE + enemy.getLevel());
                warLore.add(ChatColor.YELLOW + "Status: " + ChatColor.RED + "AT WAR");
                warLore.add("");
                warLore.add(ChatColor.RED + "⚠️ PvP enabled against this clan!");

                if (clan.isLeader(player.getUniqueId())) {
                    warLore.add("");
                    warLore.add(ChatColor.GREEN + "Right-click to end war");
                }

                // The name is the skull prefix plus the plain clan name, which
                // handleEndSpecificWar strips back on a right-click.
                setItem(gui, slot, Material.NETHERITE_SWORD,
                        ChatColor.DARK_RED + "💀 " + enemy.getName(),
                        warLore);
                slot++;
            }
        }

        // Back button
        setItem(gui, 49, Material.BARRIER,
                ChatColor.GRAY + "❌ Back",
                Arrays.asList(ChatColor.GRAY + "Return to main menu"));

        player.openInventory(gui);
    }

    /**
     * Leaves the main menu open and only arms the prompt, so the next chat line decides; rank is
     * checked in the DISBAND_CONFIRM case, not here.
     */
    private void confirmDisbandClan(Player player) {
        player.sendMessage(ChatColor.RED + "⚠️ Are you sure you want to disband the clan? Type 'yes' in chat to confirm:");
        inputTypes.put(player, "DISBAND_CONFIRM");
    }

    private void handleMembersMenuClick(Player player, Material type, InventoryClickEvent event) {
        // The INVITE_PLAYER case checks permission again when the name arrives. On a member's
        // head, kickPlayer, promotePlayer and demotePlayer make their own checks.
        if (type == Material.EMERALD) {
            // Invite player
            player.closeInventory();
            // Closing the menu lets the player type the name, and the prompt ends on the next line
            // whatever that line is.
            player.sendMessage(ChatColor.GREEN + "Type the name of the player you want to invite:");
            inputTypes.put(player, "INVITE_PLAYER");
        } else if (type == Material.PLAYER_HEAD) {
            handleMemberHeadClick(player, event);
        }
    }

    /**
     * A right-click kicks the member whose name is on the head. A left-click demotes a moderator
     * and promotes a plain member. The menu is drawn again afterwards.
     */
    private void handleMemberHeadClick(Player player, InventoryClickEvent event) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null)
            return;

        // The head's name, colours stripped, is matched against each member's offline-record name;
        // with no match the loop ends with no action and no redraw.
        String memberName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        for (UUID memberId : clan.getMembers()) {
            if (!memberName.equals(Bukkit.getOfflinePlayer(memberId).getName()))
                continue;

            // A right-click always means kick, and only left-clicks are split by the member's
            // current rank. A click that is neither, such as a middle click, does nothing but
            // still redraws the menu.
            if (event.getClick().isRightClick()) {
                if (plugin.kickPlayer(player, memberId)) {
                    player.sendMessage(ChatColor.GREEN + memberName + " has been kicked from the clan!");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to kick " + memberName + "!");
                }
            } else if (event.getClick().isLeftClick() && clan.isModerator(memberId)) {
                if (plugin.demotePlayer(player, memberId)) {
                    player.sendMessage(ChatColor.GREEN + memberName + " has been demoted to Member!");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to demote " + memberName + "!");
                }
            } else if (event.getClick().isLeftClick()) {
                if (plugin.promotePlayer(player, memberId)) {
                    player.sendMessage(ChatColor.GREEN + memberName + " has been promoted to Moderator!");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to promote " + memberName + "!");
                }
            }
            // Redrawing shows the roster after the change, and the return stops the scan at the
            // first matching member.
            openMembersMenu(player);
            return;
        }
    }

    /**
     * Recovers the current page from the title, then acts by material. Clan blocks open their
     * details, and the two arrows are told apart by their fixed slots 45 and 53.
     */
    private void handleClanListClick(Player player, Material type, InventoryClickEvent event) {
        String title = event.getView().getTitle();
        int currentPage = 0;

        // Extract current page from title
        try {
            // Takes the text between the first "(" and the first "/": from "Clan List (2/3)" it
            // reads "2", giving index 1. Any failure, such as a missing bracket, falls back to
            // page 0.
            String pageInfo = title.substring(title.indexOf("(") + 1, title.indexOf("/"));
            currentPage = Integer.parseInt(pageInfo) - 1;
        } catch (Exception e) {
            currentPage = 0;
        }

        switch (type) {
            case BARRIER:
                openMainMenu(player);
                break;
            case ARROW:
                // Navigation controls
                if (event.getSlot() == 45) {
                    // Previous page
                    openClanListMenu(player, currentPage - 1);
                } else if (event.getSlot() == 53) {
                    // Next page
                    openClanListMenu(player, currentPage + 1);
                }
                break;
            case COMPASS:
                // Search clan
                player.closeInventory();
                player.sendMessage(ChatColor.AQUA + "Type the name of the clan you want to search for:");
                inputTypes.put(player, "SEARCH_CLAN");
                break;
            case HOPPER:
                // Filter options
                openClanFilterMenu(player);
                break;
            case CLOCK:
                // Refresh list
                openClanListMenu(player, currentPage);
                // Refresh rebuilds the same page from current data, and the message is sent after
                // the menu opens.
                player.sendMessage(ChatColor.GREEN + "Clan list refreshed!");
                break;
            // These four cases must match the materials getClanDisplayMaterial can return.
            case DIAMOND_BLOCK:
            case GOLD_BLOCK:
            case IRON_BLOCK:
            case STONE:
                // Click on a clan
                handleClanSelection(player, event);
                break;
        }
    }

    /**
     * Shared by the full and filtered lists. The clan name is everything before " [" in the
     * stripped display name, so "Wolves [WLF]" gives "Wolves". A name that no longer resolves, as
     * after a disband, is reported as not found.
     */
    private void handleClanSelection(Player player, InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        String displayName = item.getItemMeta().getDisplayName();
        // Extract clan name from display (remove color codes and additional info)
        String clanName = ChatColor.stripColor(displayName);
        if (clanName.contains(" [")) {
            clanName = clanName.substring(0, clanName.indexOf(" ["));
        }

        Clan targetClan = plugin.getClanByName(clanName);
        if (targetClan == null) {
            player.sendMessage(ChatColor.RED + "Clan not found!");
            return;
        }

        // Open detailed clan menu
        openClanDetailsMenu(player, targetClan);
    }

    /**
     * Shows one clan's header, description, member preview and a join-state button at slot 30. The
     * clan name sits between the chart prefix and " Details" in the title, which
     * handleClanDetailsClick strips to find the clan again.
     */
    private void openClanDetailsMenu(Player player, Clan clan) {
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.GOLD + "📊 " + clan.getName() + " Details");
        fillBackground(gui, Material.BLUE_STAINED_GLASS_PANE);

        // Clan header info
        setItem(gui, 4, Material.WHITE_BANNER,
                clan.getColoredName() + " " + clan.getColoredTag(),
                Arrays.asList(
                        ChatColor.GRAY + "Detailed clan information",
                        "",
                        ChatColor.YELLOW + "Founded by: " + ChatColor.WHITE +
                                Bukkit.getOfflinePlayer(clan.getLeader()).getName(),
                        ChatColor.YELLOW + "Members: " + ChatColor.WHITE +
                                clan.getMembers().size() + "/" + clan.getMaxMembers(),
                        ChatColor.YELLOW + "Level: " + ChatColor.WHITE + clan.getLevel(),
                        ChatColor.YELLOW + "Color: " + clan.getClanColor() + clan.getClanColor().name(),
                        ChatColor.YELLOW + "Status: " +
                                (clan.isOpen() ? ChatColor.GREEN + "Open to new members" : ChatColor.RED + "Closed to new members")));

        // Description
        if (!clan.getDescription().isEmpty() && !clan.getDescription().equals("No description")) {
            setItem(gui, 12, Material.WRITABLE_BOOK,
                    ChatColor.AQUA + "📝 Description",
                    Arrays.asList(
                            ChatColor.GRAY + "Clan description",
                            "",
                            ChatColor.WHITE + clan.getDescription()));
        }

        // Members preview
        List<String> memberNames = new ArrayList<>();
        memberNames.add(ChatColor.GRAY + "Clan members preview");
        memberNames.add("");

        int memberCount = 0;
        for (UUID memberId : clan.getMembers()) {
            // Lists up to eight names, and reaching a ninth adds a remainder line instead: eleven
            // members give eight names and "... and 3 more", while exactly eight give no extra
            // line.
            if (memberCount >= 8) {
                memberNames.add(ChatColor.GRAY + "... and " + (clan.getMembers().size() - memberCount) + " more");
                break;
            }

            String memberName = Bukkit.getOfflinePlayer(memberId).getName();
            String role = clan.isLeader(memberId) ? ChatColor.GOLD + "👑 " : clan.isModerator(memberId) ? ChatColor.YELLOW + "⭐ " : ChatColor.WHITE + "• ";

            // Online status uses the live player lookup, while the name uses the offline record so
            // that offline members are named too.
            boolean isOnline = Bukkit.getPlayer(memberId) != null && Bukkit.getPlayer(memberId).isOnline();
            String status = isOnline ? ChatColor.GREEN + " ●" : ChatColor.RED + " ●";

            memberNames.add(role + memberName + status);
            memberCount++;
        }

        setItem(gui, 14, Material.PLAYER_HEAD,
                ChatColor.YELLOW + "👥 Members (" + clan.getMembers().size() + ")",
                memberNames);

        // Join button (if player is not in this clan)
        Clan playerClan = plugin.getPlayerClan(player.getUniqueId());
        // Slot 30's material encodes the viewer's standing: EMERALD for one's own clan, LIME_DYE
        // when the viewer can join, RED_DYE or ORANGE_DYE when not. Only EMERALD and LIME_DYE have
        // cases in handleClanDetailsClick.
        if (playerClan != null && playerClan.equals(clan)) {
            // Player is in this clan
            setItem(gui, 30, Material.EMERALD,
                    ChatColor.GREEN + "✓ Your Clan",
                    Arrays.asList(
                            ChatColor.GRAY + "You are a member of this clan",
                            "",
                            ChatColor.GREEN + "Click to go to clan menu!"));
        } else if (playerClan == null && clan.isOpen()) {
            // Player can join
            setItem(gui, 30, Material.LIME_DYE,
                    ChatColor.GREEN + "📨 Request to Join",
                    Arrays.asList(
                            ChatColor.GRAY + "Send join request to clan leaders",
                            "",
                            ChatColor.WHITE + "Clan is open to new members",
                            "",
                            ChatColor.GREEN + "Click to request!"));
        } else if (playerClan == null && !clan.isOpen()) {
            // Clan is closed
            setItem(gui, 30, Material.RED_DYE,
                    ChatColor.RED + "🚫 Clan Closed",
                    Arrays.asList(
                            ChatColor.GRAY + "This clan is closed to new members",
                            "",
                            ChatColor.RED + "Cannot join at this time"));
        } else {
            // Player is in another clan
            setItem(gui, 30, Material.ORANGE_DYE,
                    ChatColor.GOLD + "👥 Already in Clan",
                    Arrays.asList(
                            ChatColor.GRAY + "You are already in a clan",
                            "",
                            ChatColor.YELLOW + "Leave your current clan first"));
        }

        // Back button
        setItem(gui, 49, Material.BARRIER,
                ChatColor.RED + "❌ Back to List",
                Arrays.asList(ChatColor.GRAY + "Return to clan list"));

        player.openInventory(gui);
    }

    /**
     * A 27-slot filter picker. Its title holds "Filter", the word onInventoryClick routes it by,
     * and LIME_DYE is the one button that applies a filter.
     */
    private void openClanFilterMenu(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.LIGHT_PURPLE + "📊 Filter Clans");
        fillBackground(gui, Material.PURPLE_STAINED_GLASS_PANE);

        // Open clans only
        setItem(gui, 10, Material.LIME_DYE,
                ChatColor.GREEN + "🔓 Open Clans Only",
                Arrays.asList(
                        ChatColor.GRAY + "Show only clans accepting new members",
                        "",
                        ChatColor.GREEN + "Click to apply filter!"));

        // Member count filter
        setItem(gui, 12, Material.PLAYER_HEAD,
                ChatColor.YELLOW + "👥 By Member Count",
                Arrays.asList(
                        ChatColor.GRAY + "Filter clans by member count",
                        "",
                        ChatColor.WHITE + "• Small (1-5 members)",
                        ChatColor.WHITE + "• Medium (6-15 members)",
                        ChatColor.WHITE + "• Large (16+ members)",
                        "",
                        ChatColor.YELLOW + "Click to choose!"));

        // Level filter
        setItem(gui, 14, Material.EXPERIENCE_BOTTLE,
                ChatColor.AQUA + "⭐ By Level",
                Arrays.asList(
                        ChatColor.GRAY + "Filter clans by level",
                        "",
                        ChatColor.WHITE + "• Beginner (Level 1-3)",
                        ChatColor.WHITE + "• Intermediate (Level 4-7)",
                        ChatColor.WHITE + "• Advanced (Level 8+)",
                        "",
                        ChatColor.AQUA + "Click to choose!"));

        // Reset filters
        setItem(gui, 16, Material.BARRIER,
                ChatColor.RED + "🗑️ Reset Filters",
                Arrays.asList(
                        ChatColor.GRAY + "Show all clans",
                        "",
                        ChatColor.RED + "Click to reset!"));

        // Back button
        setItem(gui, 22, Material.ARROW,
                ChatColor.GOLD + "◀ Back to List",
                Arrays.asList(ChatColor.GRAY + "Return to clan list"));

        player.openInventory(gui);
    }

    /**
     * EMERALD goes to the main menu, BARRIER back to the list, and LIME_DYE tries to join. The
     * join conditions are checked again here because the clan or the player may have changed since
     * the menu was drawn.
     */
    private void handleClanDetailsClick(Player player, Material type, InventoryClickEvent event) {
        switch (type) {
            case EMERALD:
                openMainMenu(player);
                break;
            case LIME_DYE:
                String title = event.getView().getTitle();
                // Removes the prefix and the suffix from the stripped title, so a title reading
                // chart prefix, "Wolves", " Details" gives "Wolves".
                String clanName = ChatColor.stripColor(title).replace("📊 ", "").replace(" Details", "");
                Clan targetClan = plugin.getClanByName(clanName);
                if (targetClan != null) {
                    if (targetClan.isOpen() && plugin.getPlayerClan(player.getUniqueId()) == null) {
                        // Try to join the clan
                        if (plugin.joinClan(player, targetClan.getName())) {
                            player.sendMessage(ChatColor.GREEN + "Successfully joined " + targetClan.getColoredName() + "!");
                            openMainMenu(player);
                        } else {
                            player.sendMessage(ChatColor.RED + "Failed to join clan!");
                        }
                    }
                }
                break;
            case BARRIER:
                openClanListMenu(player);
                break;
        }
    }

    /**
     * PLAYER_HEAD and EXPERIENCE_BOTTLE reply with a notice and show the full list, while BARRIER
     * and the ARROW back button both return to it.
     */
    private void handleClanFilterClick(Player player, Material type) {
        switch (type) {
            case LIME_DYE:
                // Open only clans
                openFilteredClanList(player, "open", null);
                break;
            case PLAYER_HEAD:
                // By member count - for now just show all clans
                player.sendMessage(ChatColor.YELLOW + "Member count filter will be available soon!");
                openClanListMenu(player);
                break;
            case EXPERIENCE_BOTTLE:
                // By level - for now just show all clans
                player.sendMessage(ChatColor.YELLOW + "Level filter will be available soon!");
                openClanListMenu(player);
                break;
            case BARRIER:
                // Reset to all clans
                openClanListMenu(player);
                break;
            case ARROW:
                openClanListMenu(player);
                break;
        }
    }

    /**
     * Keeps the clans for which the chosen filter holds. Only "open" is recognised, so any other
     * filterType keeps none and ends in the no-match message, and an empty result falls back to
     * the full list.
     */
    private void openFilteredClanList(Player player, String filterType, String filterValue) {
        Collection<Clan> allClans = plugin.getAllClans();
        List<Clan> filteredClans = new ArrayList<>();

        for (Clan clan : allClans) {
            boolean shouldAdd = false;

            switch (filterType) {
                case "open":
                    shouldAdd = clan.isOpen();
                    break;
            }

            if (shouldAdd) {
                filteredClans.add(clan);
            }
        }

        if (filteredClans.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No clans match your filter criteria!");
            openClanListMenu(player);
            return;
        }

        // Open a custom menu with filtered results
        openCustomClanList(player, filteredClans, "Open Clans");
    }

    /**
     * Sorts the given list in place in the same order as the full list and shows its first 28
     * clans, without paging. The title must avoid the words routed earlier in onInventoryClick;
     * "Open Clans" reaches handleCustomListClick.
     */
    private void openCustomClanList(Player player, List<Clan> clans, String listTitle) {
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.GOLD + "📋 " + listTitle + " (" + clans.size() + ")");
        fillBackground(gui, Material.GRAY_STAINED_GLASS_PANE);

        // Sort clans
        clans.sort((c1, c2) -> {
            int memberComparison = Integer.compare(c2.getMembers().size(), c1.getMembers().size());
            if (memberComparison != 0)
                return memberComparison;
            return Integer.compare(c2.getLevel(), c1.getLevel());
        });

        int slot = 10;
        // min(size, 28) and the slot layout agree, since 28 clans fill the slots from 10 to 43.
        for (int i = 0; i < Math.min(clans.size(), 28); i++) {
            Clan clan = clans.get(i);

            if (slot % 9 == 8)
                slot += 2;
            if (slot >= 44)
                break;

            Material clanMaterial = getClanDisplayMaterial(clan);
            ChatColor clanColor = clan.getClanColor();

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Clan information");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Leader: " + ChatColor.WHITE +
                    Bukkit.getOfflinePlayer(clan.getLeader()).getName());
            lore.add(ChatColor.YELLOW + "Members: " + ChatColor.WHITE +
                    clan.getMembers().size() + "/" + clan.getMaxMembers());
            lore.add(ChatColor.YELLOW + "Level: " + ChatColor.WHITE + clan.getLevel());
            lore.add(ChatColor.YELLOW + "Status: " +
                    (clan.isOpen() ? ChatColor.GREEN + "Open" : ChatColor.RED + "Closed"));
            lore.add("");
            lore.add(ChatColor.AQUA + "Click for details!");

            setItem(gui, slot, clanMaterial,
                    clanColor + clan.getName() + " " + clan.getColoredTag(),
                    lore);
            slot++;
        }

        // Back button
        setItem(gui, 49, Material.BARRIER,
                ChatColor.RED + "❌ Back to All Clans",
                Arrays.asList(ChatColor.GRAY + "Return to full clan list"));

        player.openInventory(gui);
    }

    /**
     * Clan blocks open their details through handleClanSelection, shared with the full list, and
     * BARRIER returns to the full list.
     */
    private void handleCustomListClick(Player player, Material type, InventoryClickEvent event) {
        switch (type) {
            case BARRIER:
                openClanListMenu(player);
                break;
            case DIAMOND_BLOCK:
            case GOLD_BLOCK:
            case IRON_BLOCK:
            case STONE:
                // Handle clan selection for custom list
                handleClanSelection(player, event);
                break;
        }
    }

    private void handleInvitationsClick(Player player, Material type, InventoryClickEvent event) {
        switch (type) {
            case PLAYER_HEAD:
                handleInvitationResponse(player, event);
                break;
            case BARRIER:
                openMainMenu(player);
                break;
        }
    }

    /**
     * A left-click accepts and a right-click declines; the clan comes from the head's name cut at
     * " [". After a decline the menu is rebuilt, and once no invitations remain
     * openInvitationsMenu itself falls back to the main menu.
     */
    private void handleInvitationResponse(Player player, InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        String displayName = item.getItemMeta().getDisplayName();
        String clanName = ChatColor.stripColor(displayName);
        if (clanName.contains(" [")) {
            clanName = clanName.substring(0, clanName.indexOf(" ["));
        }

        Clan targetClan = plugin.getClanByName(clanName);
        if (targetClan == null) {
            player.sendMessage(ChatColor.RED + "Clan not found!");
            return;
        }

        boolean isLeftClick = event.getClick().isLeftClick();
        boolean isRightClick = event.getClick().isRightClick();

        // acceptInvitation decides. On success the join notice goes to the target clan's online
        // members other than the new member, who is skipped by the equals test.
        if (isLeftClick) {
            // Accept invitation
            if (plugin.acceptInvitation(player, targetClan.getName())) {
                player.sendMessage(ChatColor.GREEN + "Successfully joined " + targetClan.getColoredName() + "!");
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

                // Notify clan members
                for (UUID memberId : targetClan.getMembers()) {
                    Player member = Bukkit.getPlayer(memberId);
                    if (member != null && member.isOnline() && !member.equals(player)) {
                        member.sendMessage(ChatColor.GREEN + player.getName() + " has joined the clan!");
                    }
                }

                openMainMenu(player); // Go back to main menu
            } else {
                player.sendMessage(ChatColor.RED + "Failed to join clan!");
            }
        } else if (isRightClick) {
            // Decline invitation
            if (plugin.declineInvitation(player.getUniqueId(), targetClan.getName())) {
                player.sendMessage(ChatColor.YELLOW + "Declined invitation from " + targetClan.getColoredName());
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.8f);

                openInvitationsMenu(player); // Refresh the menu
            } else {
                player.sendMessage(ChatColor.RED + "Failed to decline invitation!");
            }
        }
    }

    /**
     * One handler serves three menus, told apart by title where a material means different things.
     * IRON_SWORD is a target clan in Declare War but the Active Wars button in the overview, and
     * BARRIER leads to the overview from Declare War and Active Wars but to the main menu
     * otherwise. COMPASS acts only in Declare War.
     */
    private void handleWarMenuClick(Player player, Material type, InventoryClickEvent event) {
        String title = event.getView().getTitle();

        switch (type) {
            case TNT:
                // Declare war
                openDeclareWarMenu(player);
                break;
            case IRON_SWORD:
                if (title.contains("Declare War")) {
                    handleDeclareWarSelection(player, event);
                } else {
                    openActiveWarsMenu(player);
                }
                break;
            case WHITE_BANNER:
                // End all wars
                confirmEndAllWars(player);
                break;
            case BOOK:
                // War history
                openWarHistoryMenu(player);
                break;
            case COMPASS:
                // Search for clan to war
                if (title.contains("Declare War")) {
                    player.closeInventory();
                    player.sendMessage(ChatColor.YELLOW + "Type the name of the clan you want to declare war on:");
                    inputTypes.put(player, "DECLARE_WAR_SEARCH");
                }
                break;
            case BARRIER:
                if (title.contains("Declare War") || title.contains("Active Wars")) {
                    openWarMenu(player);
                } else {
                    openMainMenu(player);
                }
                break;
            // A right-click on an active war ends it, with the leader check done in
            // handleEndSpecificWar; any other click opens the active wars list.
            case NETHERITE_SWORD:
                // Handle active war selection
                if (event.getClick().isRightClick()) {
                    handleEndSpecificWar(player, event);
                } else {
                    handleViewWarDetails(player, event);
                }
                break;
        }
    }

    /**
     * Needs hasPermission. Lists up to twelve clans not already at war with the player's clan,
     * each as an IRON_SWORD, while the COMPASS starts a typed search instead.
     */
    private void openDeclareWarMenu(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null || !clan.hasPermission(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You don't have permission to declare wars!");
            return;
        }

        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "⚡ Declare War");
        fillBackground(gui, Material.BLACK_STAINED_GLASS_PANE);

        // Header
        setItem(gui, 4, Material.TNT,
                ChatColor.DARK_RED + "💥 War Declaration",
                Arrays.asList(
                        ChatColor.GRAY + "Choose your enemy clan",
                        "",
                        ChatColor.YELLOW + "Your Clan: " + clan.getColoredName(),
                        ChatColor.YELLOW + "Your Level: " + ChatColor.WHITE + clan.getLevel(),
                        "",
                        ChatColor.RED + "⚠️ War enables PvP between clans",
                        ChatColor.RED + "⚠️ Choose your enemies wisely!"));

        // Search option
        setItem(gui, 13, Material.COMPASS,
                ChatColor.YELLOW + "🔍 Search Enemy Clan",
                Arrays.asList(
                        ChatColor.GRAY + "Type clan name to declare war on",
                        "",
                        ChatColor.WHITE + "Type the name of the clan you",
                        ChatColor.WHITE + "want to declare war against",
                        "",
                        ChatColor.YELLOW + "Click to search!"));

        // Show available clans
        Collection<Clan> allClans = plugin.getAllClans();
        Collection<String> currentWars = plugin.getClanWars(clan.getName());

        int slot = 19;
        int count = 0;
        for (Clan targetClan : allClans) {
            if (targetClan.equals(clan))
                continue; // Skip own clan
            // getClanWars yields lower-case names, so the candidate's name is lower-cased before
            // the contains test.
            if (currentWars.contains(targetClan.getName().toLowerCase()))
                continue; // Skip already at war

            // Both limits are tested before the edge skip: twelve clans land in 19-25 and 28-32,
            // and then a count of 12 stops the loop.
            if (slot >= 35 || count >= 12)
                break; // Max 12 clans displayed
            if (slot % 9 == 8)
                slot += 2; // Skip end slots

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Potential enemy clan");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Leader: " + ChatColor.WHITE +
                    Bukkit.getOfflinePlayer(targetClan.getLeader()).getName());
            lore.add(ChatColor.YELLOW + "Members: " + ChatColor.WHITE +
                    targetClan.getMembers().size() + "/" + targetClan.getMaxMembers());
            lore.add(ChatColor.YELLOW + "Level: " + ChatColor.WHITE + targetClan.getLevel());
            lore.add("");
            lore.add(ChatColor.DARK_RED + "Click to declare war!");
            lore.add(ChatColor.RED + "⚠️ This will enable PvP!");

            // The display name uses the same format as the other lists, so
            // handleDeclareWarSelection cuts at " [" to get the name back.
            setItem(gui, slot, Material.IRON_SWORD,
                    targetClan.getColoredName() + " " + targetClan.getColoredTag(),
                    lore);

            slot++;
            count++;
        }

        // Back button
        setItem(gui, 49, Material.BARRIER,
                ChatColor.GRAY + "❌ Back",
                Arrays.asList(ChatColor.GRAY + "Return to war menu"));

        player.openInventory(gui);
    }

    /**
     * The full list of the clan's wars, one NETHERITE_SWORD per resolvable enemy in slots 10 to 43
     * with the edge slots skipped. With no wars, a single peace banner is shown at slot 22. The
     * title "Active Wars (n)" tells handleWarMenuClick which of its menus this is.
     */
    private void openActiveWarsMenu(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null)
            return;

        Collection<String> activeWars = plugin.getClanWars(clan.getName());

        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.RED + "⚔️ Active Wars (" + activeWars.size() + ")");
        fillBackground(gui, Material.RED_STAINED_GLASS_PANE);

        if (activeWars.isEmpty()) {
            // No active wars
            setItem(gui, 22, Material.WHITE_BANNER,
                    ChatColor.GREEN + "🕊️ No Active Wars",
                    Arrays.asList(
                            ChatColor.GRAY + "Your clan is at peace",
                            "",
                            ChatColor.WHITE + "No current conflicts",
                            ChatColor.GREEN + "Enjoy the peaceful times!"));
        } else {
            // Display active wars
            int slot = 10;
            for (String enemyName : activeWars) {
                if (slot >= 44)
                    break;
                if (slot % 9 == 8)
                    slot += 2; // Skip end slots

                Clan enemy = plugin.getClanByName(enemyName);
                if (enemy == null)
                    continue;

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "War details");
                lore.add("");
                lore.add(ChatColor.YELLOW + "Enemy Leader: " + ChatColor.WHITE +
                        Bukkit.getOfflinePlayer(enemy.getLeader()).getName());
                lore.add(ChatColor.YELLOW + "Enemy Members: " + ChatColor.WHITE + enemy.getMembers().size());
                lore.add(ChatColor.YELLOW + "Enemy Level: " + ChatColor.WHITE + enemy.getLevel());
                lore.add("");
                lore.add(ChatColor.RED + "⚔️ PvP ENABLED");
                lore.add(ChatColor.YELLOW + "You can attack their members!");

                if (clan.isLeader(player.getUniqueId())) {
                    lore.add("");
                    lore.add(ChatColor.GREEN + "Right-click to end war");
                }

                // The name is the skull prefix, "WAR: " and the coloured name;
                // handleEndSpecificWar removes that prefix after stripping colours.
                setItem(gui, slot, Material.NETHERITE_SWORD,
                        ChatColor.DARK_RED + "💀 WAR: " + enemy.getColoredName(),
                        lore);
                slot++;
            }
        }

        // Back button
        setItem(gui, 49, Material.BARRIER,
                ChatColor.GRAY + "❌ Back",
                Arrays.asList(ChatColor.GRAY + "Return to war menu"));

        player.openInventory(gui);
    }

    /**
     * Sends a notice and returns to the war overview.
     */
    private void openWarHistoryMenu(Player player) {
        player.sendMessage(ChatColor.AQUA + "War history feature will be available in a future update!");
        openWarMenu(player);
    }

    /**
     * Closes the menu so the confirmation can be typed; the END_ALL_WARS case handles the reply.
     */
    private void confirmEndAllWars(Player player) {
        player.closeInventory();
        player.sendMessage(ChatColor.RED + "⚠️ Are you sure you want to end ALL wars? Type 'yes' to confirm:");
        inputTypes.put(player, "END_ALL_WARS");
    }

    /**
     * Leader-only. Recovers the enemy name from the clicked sword and asks endWar to end that one
     * war; on success the enemy's online members are told and the active list is redrawn.
     */
    private void handleEndSpecificWar(Player player, InventoryClickEvent event) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null || !clan.isLeader(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only clan leaders can end wars!");
            return;
        }

        // Extract enemy name from item
        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        String displayName = item.getItemMeta().getDisplayName();
        // Items in the war overview carry only the skull prefix, without "WAR: "
        String enemyName = ChatColor.stripColor(displayName).replace("💀 WAR: ", "").replace("💀 ", "");
        if (enemyName.contains(" [")) {
            enemyName = enemyName.substring(0, enemyName.indexOf(" ["));
        }

        // endWar gets the name exactly as read from the item, and its result decides between the
        // success and failure messages.
        if (plugin.endWar(clan.getName(), enemyName)) {
            player.sendMessage(ChatColor.GREEN + "War with " + enemyName + " has been ended!");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

            // Notify the enemy clan
            Clan enemy = plugin.getClanByName(enemyName);
            if (enemy != null) {
                for (UUID memberId : enemy.getMembers()) {
                    Player member = Bukkit.getPlayer(memberId);
                    if (member != null && member.isOnline()) {
                        member.sendMessage(ChatColor.GREEN + "The war with " +
                                clan.getColoredName() + " has ended!");
                    }
                }
            }

            openActiveWarsMenu(player); // Refresh the menu
        } else {
            player.sendMessage(ChatColor.RED + "Failed to end war!");
        }
    }

    /**
     * Any click on an active war other than a right-click reopens the active wars list.
     */
    private void handleViewWarDetails(Player player, InventoryClickEvent event) {
        openActiveWarsMenu(player);
    }

    /**
     * Declares war on the clicked clan at once, with no typed confirmation, unlike the
     * DECLARE_WAR_SEARCH path. Rank is checked again at click time.
     */
    private void handleDeclareWarSelection(Player player, InventoryClickEvent event) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null || !clan.hasPermission(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You don't have permission to declare wars!");
            return;
        }

        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        String displayName = item.getItemMeta().getDisplayName();
        String targetName = ChatColor.stripColor(displayName);
        if (targetName.contains(" [")) {
            targetName = targetName.substring(0, targetName.indexOf(" ["));
        }

        Clan targetClan = plugin.getClanByName(targetName);
        if (targetClan == null) {
            player.sendMessage(ChatColor.RED + "Target clan not found!");
            return;
        }

        // declareWar decides, and a war that already exists makes it fail; the failure message
        // names that case.
        if (plugin.declareWar(clan.getName(), targetClan.getName())) {
            player.sendMessage(ChatColor.DARK_RED + "⚔️ WAR DECLARED against " +
                    targetClan.getColoredName() + "!");
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);

            // Notify enemy clan
            for (UUID memberId : targetClan.getMembers()) {
                Player member = Bukkit.getPlayer(memberId);
                if (member != null && member.isOnline()) {
                    member.sendMessage(ChatColor.DARK_RED + "⚠️ " + clan.getColoredName() +
                            " has declared WAR on your clan!");
                    member.sendMessage(ChatColor.RED + "PvP is now enabled between your clans!");
                    member.playSound(member.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);
                }
            }

            // Notify own clan
            for (UUID memberId : clan.getMembers()) {
                Player member = Bukkit.getPlayer(memberId);
                // The declarer is left out of the own-clan notice, having already received the
                // first message.
                if (member != null && member.isOnline() && !member.equals(player)) {
                    member.sendMessage(ChatColor.DARK_RED + "Your clan has declared WAR on " +
                            targetClan.getColoredName() + "!");
                    member.sendMessage(ChatColor.RED + "PvP is now enabled!");
                }
            }

            openWarMenu(player); // Return to war menu
        } else {
            player.sendMessage(ChatColor.RED + "Failed to declare war! Check if you're already at war with this clan.");
        }
    }

    /**
     * Prints the clan's level, experience, benefits and ways to gain XP to chat after closing the
     * menu.
     */
    private void showDetailedClanStats(Player player) {
        Clan clan = plugin.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(ChatColor.RED + "You are not in a clan!");
            return;
        }

        player.closeInventory();

        // Calculate detailed stats
        int currentExp = clan.getExperience();
        int currentLevel = clan.getLevel();
        // Level L spans from (L - 1) to L times EXPERIENCE_PER_LEVEL. With the 1000 per level
        // noted in the member menu, level 2 and 1250 XP give progress 250/1000 and 750 XP needed.
        // An expNeeded of zero or less prints the max-level line instead.
        int expForCurrentLevel = (currentLevel - 1) * Clan.EXPERIENCE_PER_LEVEL;
        int expForNextLevel = currentLevel * Clan.EXPERIENCE_PER_LEVEL;
        int expProgress = currentExp - expForCurrentLevel;
        int expNeeded = expForNextLevel - currentExp;

        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "===============================");
        player.sendMessage(ChatColor.GOLD + "    " + clan.getColoredName() + " " + clan.getColoredTag());
        player.sendMessage(ChatColor.GOLD + "        📊 DETAILED STATISTICS");
        player.sendMessage(ChatColor.GOLD + "===============================");
        player.sendMessage("");

        // Level & Experience info
        player.sendMessage(ChatColor.YELLOW + "🏆 LEVEL INFORMATION:");
        player.sendMessage(ChatColor.WHITE + "   Current Level: " + ChatColor.GREEN + currentLevel);
        player.sendMessage(ChatColor.WHITE + "   Total Experience: " + ChatColor.AQUA + currentExp + " XP");
        if (expNeeded > 0) {
            player.sendMessage(ChatColor.WHITE + "   Progress: " + ChatColor.LIGHT_PURPLE + expProgress + "/" +
                    (expForNextLevel - expForCurrentLevel) + " XP");
            player.sendMessage(ChatColor.WHITE + "   Next Level: " + ChatColor.YELLOW + expNeeded + " XP needed");
        } else {
            player.sendMessage(ChatColor.WHITE + "   Progress: " + ChatColor.GREEN + "MAX LEVEL REACHED!");
        }
        player.sendMessage("");

        // Level benefits
        player.sendMessage(ChatColor.YELLOW + "⭐ LEVEL BENEFITS:");
        player.sendMessage(ChatColor.WHITE + "   Max Members: " + ChatColor.GREEN + clan.getMaxMembers());
        player.sendMessage(ChatColor.WHITE + "   Unlocked Features:");

        // The thresholds are cumulative: a level 5 clan sees the first four lines and a level 10
        // clan sees all five.
        if (currentLevel >= 1)
            player.sendMessage(ChatColor.GREEN + "     ✓ Basic clan features");
        if (currentLevel >= 2)
            player.sendMessage(ChatColor.GREEN + "     ✓ War declarations");
        if (currentLevel >= 3)
            player.sendMessage(ChatColor.GREEN + "     ✓ Advanced customization");
        if (currentLevel >= 5)
            player.sendMessage(ChatColor.GREEN + "     ✓ Premium clan features");
        if (currentLevel >= 10)
            player.sendMessage(ChatColor.GREEN + "     ✓ Elite clan status");

        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "💫 HOW TO GAIN XP:");
        player.sendMessage(ChatColor.WHITE + "   • Win wars: " + ChatColor.GREEN + "100-500 XP");
        player.sendMessage(ChatColor.WHITE + "   • Kill enemies: " + ChatColor.GREEN + "10 XP per kill");
        player.sendMessage(ChatColor.WHITE + "   • Complete objectives: " + ChatColor.GREEN + "50-200 XP");
        player.sendMessage(ChatColor.WHITE + "   • Daily activities: " + ChatColor.GREEN + "25-100 XP");

        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "===============================");
        player.sendMessage("");

        // Success sound
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }
}
