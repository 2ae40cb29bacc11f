/*
 * Runs a clan system as a Bukkit plugin: clans, memberships, invitations and wars live in
 * in-memory maps keyed by the lowercased clan name, and each change is mirrored to a local SQLite
 * file through one shared connection. On enable, the config is prepared first, then the database
 * is opened and every clan, member and war row is loaded into the maps, and only then are commands
 * and event listeners registered. Public methods such as createClan, joinClan and declareWar
 * validate against the maps, mutate them, then call saveClan or issue their own SQL. Event
 * handlers read the same maps to prefix chat, block same-clan damage and award war kill
 * experience.
 */
package com.alvivan;

import com.alvivan.models.Clan;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts both as the plugin entry point and as its own event listener; the command classes receive
 * this instance and call back into its public clan methods.
 */
public class AlviVan extends JavaPlugin implements Listener {

    /**
     * Set in onEnable, so getInstance returns null before the plugin has been enabled.
     */
    private static AlviVan instance;
    /**
     * Keyed by the lowercased clan name, so "Dragons" and "dragons" resolve to the same entry;
     * concurrent maps let the async chat handler read them off the main thread.
     */
    private final Map<String, Clan> clans = new ConcurrentHashMap<>();
    /**
     * Maps each member's UUID to the lowercased key of their clan; isInClan and getPlayerClan rely
     * on it, so it must change together with the clan's member set.
     */
    private final Map<UUID, String> playerClans = new ConcurrentHashMap<>();
    /**
     * Pending invitations per clan key; no table holds them, so they are lost on restart.
     */
    private final Map<String, Set<UUID>> clanInvites = new ConcurrentHashMap<>();
    /**
     * Wars are kept symmetric: when A fights B, B is in A's set and A is in B's set, which lets
     * isAtWar look at one side only.
     */
    private final Map<String, Set<String>> clanWars = new ConcurrentHashMap<>();
    private Connection connection;
    private String databasePath;
    private FileConfiguration config;
    private File configFile;

    @Override
    public void onEnable() {
        instance = this;

        // Config must load before anything reads limits or blocked words, and the connection must
        // exist before loadClans, so this order matters.
        setupConfig();
        initializeDatabase();
        loadClans();
        registerCommands();
        registerListeners();

        getLogger().info("§a[AlviVan] تم تفعيل نظام العشائر بنجاح!");
        getLogger().info("§a[AlviVan] AlviVan has been enabled successfully!");
    }

    @Override
    public void onDisable() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                getLogger().severe("Error closing database: " + e.getMessage());
            }
        }
        getLogger().info("§c[AlviVan] تم إيقاف نظام العشائر!");
    }

    private void registerCommands() {
        ClanCommand clanCommand = new ClanCommand(this);
        ClanGUICommand clanGUICommand = new ClanGUICommand(this, clanCommand);
        getCommand("clan").setExecutor(clanGUICommand);
        getCommand("clan").setTabCompleter(clanCommand);
        getCommand("clanchat").setExecutor(clanCommand);

        getLogger().info("§a[AlviVan] تم تسجيل الأمر الموحد: /clan");
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    public static AlviVan getInstance() {
        return instance;
    }

    /**
     * Writes defaults only when config.yml is missing; an existing file is loaded as is, and a key
     * absent from it reads as 0, false or null through the Bukkit getters.
     */
    private void setupConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            createDefaultConfig();
        }

        config = YamlConfiguration.loadConfiguration(configFile);
        getLogger().info("تم تحميل ملف الإعدادات بنجاح!");
    }

    /**
     * Creates an empty file, fills every default key and saves it; setupConfig reloads the file
     * afterwards, so the config field it assigns here is replaced.
     */
    private void createDefaultConfig() {
        try {
            configFile.createNewFile();
            config = YamlConfiguration.loadConfiguration(configFile);

            config.set("general.max-clan-name-length", 16);
            config.set("general.max-tag-length", 6);
            config.set("general.min-clan-name-length", 3);
            config.set("general.min-tag-length", 2);
            config.set("general.default-max-members", 10);
            config.set("general.experience-per-level", 1000);
            config.set("general.members-increase-per-level", 2);

            config.set("war.enable", true);
            config.set("war.friendly-fire", false);
            config.set("war.war-duration-minutes", 60);
            config.set("war.min-members-for-war", 3);

            config.set("chat.clan-chat-format", "&7[&a%clan_tag%&7] &f%player%&7: &f%message%");
            config.set("chat.clan-prefix-format", "&7[&a%clan_tag%&7] ");
            config.set("chat.enable-clan-prefix", true);

            config.set("protection.enable", false);
            config.set("protection.protect-clan-members", true);

            config.set("blocked-words", Arrays.asList("admin", "mod", "staff", "owner"));

            config.save(configFile);
        } catch (IOException e) {
            getLogger().severe("Error creating config file: " + e.getMessage());
        }
    }

    /**
     * Loads the SQLite JDBC driver by name and opens clans.db in the plugin folder; a failure is
     * only logged and leaves connection null.
     */
    private void initializeDatabase() {
        databasePath = getDataFolder().getAbsolutePath() + File.separator + "clans.db";

        try {
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
            createTables();
            getLogger().info("تم الاتصال بقاعدة البيانات بنجاح!");
        } catch (Exception e) {
            getLogger().severe("فشل في الاتصال بقاعدة البيانات: " + e.getMessage());
        }
    }

    /**
     * IF NOT EXISTS makes this idempotent across restarts. The wars table stores one row per war
     * in declaration order, so readers must check both column orders.
     */
    private void createTables() throws SQLException {
        String clanTable = "CREATE TABLE IF NOT EXISTS clans (" +
                "name TEXT PRIMARY KEY," +
                "tag TEXT UNIQUE NOT NULL," +
                "description TEXT," +
                "leader TEXT NOT NULL," +
                "created_date INTEGER," +
                "level INTEGER DEFAULT 1," +
                "experience INTEGER DEFAULT 0," +
                "max_members INTEGER DEFAULT 10," +
                "is_open INTEGER DEFAULT 0," +
                "clan_color TEXT DEFAULT 'WHITE')";

        // The ON DELETE CASCADE only applies when SQLite foreign keys are switched on for the
        // connection, which this code never does; deleteClan removes member rows with its own
        // statement.
        String membersTable = "CREATE TABLE IF NOT EXISTS clan_members (" +
                "clan_name TEXT," +
                "player_uuid TEXT," +
                "role TEXT DEFAULT 'member'," +
                "joined_date INTEGER," +
                "PRIMARY KEY (clan_name, player_uuid)," +
                "FOREIGN KEY (clan_name) REFERENCES clans(name) ON DELETE CASCADE)";

        String warsTable = "CREATE TABLE IF NOT EXISTS clan_wars (" +
                "clan1 TEXT," +
                "clan2 TEXT," +
                "start_date INTEGER," +
                "PRIMARY KEY (clan1, clan2))";

        Statement stmt = connection.createStatement();
        stmt.execute(clanTable);
        stmt.execute(membersTable);
        stmt.execute(warsTable);
        stmt.close();
    }

    /**
     * Checks run cheapest first and any failure returns false without touching state. With
     * defaults, name "ab" fails (minimum 3) and tag "ABCDEFG" fails (maximum 6).
     */
    public boolean createClan(Player player, String name, String tag) {
        UUID playerId = player.getUniqueId();

        if (isInClan(playerId) || clanExists(name) || tagExists(tag)) {
            return false;
        }

        if (name.length() < config.getInt("general.min-clan-name-length") ||
                name.length() > config.getInt("general.max-clan-name-length") ||
                tag.length() < config.getInt("general.min-tag-length") ||
                tag.length() > config.getInt("general.max-tag-length")) {
            return false;
        }

        // Blocked words match as substrings in any case, so a name like "TheAdmins" is rejected
        // because it contains "admin".
        if (isNameBlocked(name) || isNameBlocked(tag)) {
            return false;
        }

        // All four maps get their entries under the same lowercased key before the row is saved,
        // so later lookups by any casing find the clan.
        Clan clan = new Clan(name, tag, playerId);
        clans.put(name.toLowerCase(), clan);
        playerClans.put(playerId, name.toLowerCase());
        clanInvites.put(name.toLowerCase(), new HashSet<>());
        clanWars.put(name.toLowerCase(), new HashSet<>());

        saveClan(clan);
        return true;
    }

    /**
     * Joining needs either a pending invite or an open clan, plus Clan.addMember agreeing; the
     * invite is consumed only after the join succeeds.
     */
    public boolean joinClan(Player player, String clanName) {
        UUID playerId = player.getUniqueId();
        Clan clan = getClan(clanName);

        if (clan == null || isInClan(playerId)) {
            return false;
        }

        Set<UUID> invites = clanInvites.get(clanName.toLowerCase());
        boolean hasInvite = invites != null && invites.contains(playerId);
        if (!hasInvite && !clan.isOpen()) {
            return false;
        }

        if (!clan.addMember(playerId)) {
            return false;
        }

        playerClans.put(playerId, clanName.toLowerCase());

        if (invites != null) {
            invites.remove(playerId);
        }

        saveClan(clan);
        updatePlayerDisplayName(player, clan);
        return true;
    }

    /**
     * A leader cannot simply leave: the call turns into a full disband, which also removes every
     * other member.
     */
    public boolean leaveClan(Player player) {
        UUID playerId = player.getUniqueId();
        String clanName = playerClans.get(playerId);

        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null) return false;

        if (clan.isLeader(playerId)) {
            return disbandClan(player);
        }

        clan.removeMember(playerId);
        playerClans.remove(playerId);
        saveClan(clan);

        player.setDisplayName(player.getName());
        player.setPlayerListName(player.getName());

        return true;
    }

    /**
     * Only the leader may disband. Each member is unmapped and, if online, has their names reset
     * and is notified before the clan's map entries and rows go.
     */
    public boolean disbandClan(Player player) {
        UUID playerId = player.getUniqueId();
        String clanName = playerClans.get(playerId);

        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null || !clan.isLeader(playerId)) {
            return false;
        }

        for (UUID member : clan.getMembers()) {
            playerClans.remove(member);
            Player memberPlayer = Bukkit.getPlayer(member);
            if (memberPlayer != null) {
                memberPlayer.setDisplayName(memberPlayer.getName());
                memberPlayer.setPlayerListName(memberPlayer.getName());
                memberPlayer.sendMessage(ChatColor.RED + "The clan has been disbanded!");
            }
        }

        clans.remove(clanName.toLowerCase());
        clanInvites.remove(clanName.toLowerCase());
        clanWars.remove(clanName.toLowerCase());
        // Its wars end on the enemies' side too; deleteClan removes their rows.
        clanWars.values().forEach(wars -> wars.remove(clanName.toLowerCase()));
        deleteClan(clan.getName());

        return true;
    }

    /**
     * Requires the inviter to hold permission in their own clan and the target to be clanless; it
     * only records the invite and sends no message.
     */
    public boolean invitePlayer(Player inviter, Player target) {
        UUID inviterId = inviter.getUniqueId();
        UUID targetId = target.getUniqueId();

        String clanName = playerClans.get(inviterId);
        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null || !clan.hasPermission(inviterId) || isInClan(targetId)) {
            return false;
        }

        Set<UUID> invites = clanInvites.get(clanName.toLowerCase());
        if (invites != null) {
            invites.add(targetId);
            return true;
        }

        return false;
    }

    /**
     * The leader can never be kicked, and the target must currently be a member; the target's
     * displayed names are reset only if they are online.
     */
    public boolean kickPlayer(Player kicker, UUID targetId) {
        UUID kickerId = kicker.getUniqueId();
        String clanName = playerClans.get(kickerId);

        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null || !clan.hasPermission(kickerId) || !clan.isMember(targetId) || clan.isLeader(targetId)) {
            return false;
        }

        clan.removeMember(targetId);
        playerClans.remove(targetId);
        saveClan(clan);

        Player targetPlayer = Bukkit.getPlayer(targetId);
        if (targetPlayer != null) {
            targetPlayer.setDisplayName(targetPlayer.getName());
            targetPlayer.setPlayerListName(targetPlayer.getName());
        }

        return true;
    }

    /**
     * Leader only; the clan is saved only when Clan.promoteMember reports a change, so a refused
     * promotion writes nothing.
     */
    public boolean promotePlayer(Player promoter, UUID targetId) {
        UUID promoterId = promoter.getUniqueId();
        String clanName = playerClans.get(promoterId);

        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null || !clan.isLeader(promoterId)) {
            return false;
        }

        boolean result = clan.promoteMember(targetId);
        if (result) {
            saveClan(clan);
        }
        return result;
    }

    public boolean demotePlayer(Player demoter, UUID targetId) {
        UUID demoterId = demoter.getUniqueId();
        String clanName = playerClans.get(demoterId);

        if (clanName == null) return false;

        Clan clan = getClan(clanName);
        if (clan == null || !clan.isLeader(demoterId)) {
            return false;
        }

        boolean result = clan.demoteMember(targetId);
        if (result) {
            saveClan(clan);
        }
        return result;
    }

    /**
     * Adds each side to the other's set, then inserts a single row. A side with no map entry is
     * skipped silently, and a failed insert is only logged, so the method still returns true.
     */
    public boolean declareWar(String attackerClan, String defenderClan) {
        if (isAtWar(attackerClan, defenderClan)) {
            return false;
        }

        Set<String> attackerWars = clanWars.get(attackerClan.toLowerCase());
        Set<String> defenderWars = clanWars.get(defenderClan.toLowerCase());

        if (attackerWars != null) attackerWars.add(defenderClan.toLowerCase());
        if (defenderWars != null) defenderWars.add(attackerClan.toLowerCase());

        try {
            // The row keeps the names as passed, not lowercased; loadWars lowercases them on the
            // way back in.
            String query = "INSERT INTO clan_wars (clan1, clan2, start_date) VALUES (?, ?, ?)";
            PreparedStatement stmt = connection.prepareStatement(query);
            stmt.setString(1, attackerClan);
            stmt.setString(2, defenderClan);
            stmt.setLong(3, System.currentTimeMillis());
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            getLogger().severe("Error saving war: " + e.getMessage());
        }

        return true;
    }

    /**
     * Always returns true, whether or not the two clans were at war; the delete covers both column
     * orders because declareWar stored only one.
     */
    public boolean endWar(String clan1, String clan2) {
        Set<String> clan1Wars = clanWars.get(clan1.toLowerCase());
        Set<String> clan2Wars = clanWars.get(clan2.toLowerCase());

        if (clan1Wars != null) clan1Wars.remove(clan2.toLowerCase());
        if (clan2Wars != null) clan2Wars.remove(clan1.toLowerCase());

        try {
            String query = "DELETE FROM clan_wars WHERE (clan1 = ? AND clan2 = ?) OR (clan1 = ? AND clan2 = ?)";
            PreparedStatement stmt = connection.prepareStatement(query);
            stmt.setString(1, clan1);
            stmt.setString(2, clan2);
            stmt.setString(3, clan2);
            stmt.setString(4, clan1);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            getLogger().severe("Error deleting war: " + e.getMessage());
        }

        return true;
    }

    public boolean isAtWar(String clan1, String clan2) {
        Set<String> wars = clanWars.get(clan1.toLowerCase());
        return wars != null && wars.contains(clan2.toLowerCase());
    }

    /**
     * Returns a copy, so callers can change it without affecting the war state; an unknown clan
     * yields an empty set.
     */
    public Set<String> getClanWars(String clanName) {
        Set<String> wars = clanWars.get(clanName.toLowerCase());
        return wars != null ? new HashSet<>(wars) : new HashSet<>();
    }

    public boolean clanExists(String name) {
        return clans.containsKey(name.toLowerCase());
    }

    /**
     * Linear scan over all clans with a case-insensitive compare, so "ABC" collides with an
     * existing "abc".
     */
    public boolean tagExists(String tag) {
        return clans.values().stream()
                .anyMatch(clan -> clan.getTag().equalsIgnoreCase(tag));
    }

    public boolean isInClan(UUID playerId) {
        return playerClans.containsKey(playerId);
    }

    public Clan getClan(String name) {
        return clans.get(name.toLowerCase());
    }

    public Clan getPlayerClan(UUID playerId) {
        String clanName = playerClans.get(playerId);
        return clanName != null ? getClan(clanName) : null;
    }

    /**
     * This is the map's live values view, not a snapshot; it reflects later creations and
     * disbands.
     */
    public Collection<Clan> getAllClans() {
        return clans.values();
    }

    /**
     * Scans every clan's invite set and returns the lowercased clan keys that contain the player.
     */
    public Collection<String> getPendingInvitations(UUID playerId) {
        List<String> invitations = new ArrayList<>();

        for (Map.Entry<String, Set<UUID>> entry : clanInvites.entrySet()) {
            if (entry.getValue().contains(playerId)) {
                invitations.add(entry.getKey());
            }
        }

        return invitations;
    }

    /**
     * Unlike joinClan, an invite is mandatory here even for open clans; the invite is removed only
     * once addMember succeeds.
     */
    public boolean acceptInvitation(Player player, String clanName) {
        UUID playerId = player.getUniqueId();

        if (isInClan(playerId)) {
            return false;
        }

        Set<UUID> invites = clanInvites.get(clanName.toLowerCase());
        if (invites == null || !invites.contains(playerId)) {
            return false;
        }

        Clan clan = getClan(clanName);
        if (clan == null || !clan.addMember(playerId)) {
            return false;
        }

        invites.remove(playerId);
        playerClans.put(playerId, clanName.toLowerCase());
        saveClan(clan);

        updatePlayerDisplayName(player, clan);
        return true;
    }

    /**
     * Returns true only if an invite was actually present and removed.
     */
    public boolean declineInvitation(UUID playerId, String clanName) {
        Set<UUID> invites = clanInvites.get(clanName.toLowerCase());
        if (invites != null) {
            return invites.remove(playerId);
        }
        return false;
    }

    /**
     * Reads the list from config on every call, so edits applied to the loaded config take effect
     * without restarting.
     */
    private boolean isNameBlocked(String name) {
        String lowerName = name.toLowerCase();
        List<String> blockedWords = config.getStringList("blocked-words");

        for (String blocked : blockedWords) {
            if (lowerName.contains(blocked.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Clan clan = getPlayerClan(player.getUniqueId());
        if (clan != null) {
            updatePlayerDisplayName(player, clan);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    /**
     * Runs at HIGHEST so the format set here wins over earlier listeners, and it skips cancelled
     * events.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (event.isCancelled() || !config.getBoolean("chat.enable-clan-prefix")) {
            return;
        }

        Player player = event.getPlayer();
        Clan clan = getPlayerClan(player.getUniqueId());

        if (clan != null) {
            // تنسيق مخصص مع لون العشيرة
            String prefix = config.getString("chat.clan-prefix-format").replace("%clan_tag%", clan.getTag().replace("%", "%%"));
            prefix = ChatColor.translateAlternateColorCodes('&', prefix);

            // استخدام اسم اللاعب مع لون العضوية
            String format = prefix + clan.getColoredMemberName(player.getName()) + ChatColor.RESET + ": %2$s";
            event.setFormat(format);
        }
    }

    /**
     * Only player kills count: the victim and killer must both be in clans, in different ones, and
     * at war; the killer's clan then gains 10 experience and is saved.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        if (killer == null) {
            return;
        }

        Clan victimClan = getPlayerClan(victim.getUniqueId());
        Clan killerClan = getPlayerClan(killer.getUniqueId());

        if (victimClan != null && killerClan != null &&
                !victimClan.equals(killerClan) &&
                isAtWar(victimClan.getName(), killerClan.getName())) {

            killerClan.addExperience(10);
            saveClan(killerClan);

            killer.sendMessage(ChatColor.GREEN + "You gained 10 XP for killing an enemy from another clan!");
        }
    }

    /**
     * Only direct player-on-player hits are checked, since a projectile's damager is the
     * projectile rather than the player. Same-clan hits are cancelled unless war.friendly-fire is
     * true.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) {
            return;
        }

        Player victim = (Player) event.getEntity();
        Player attacker = (Player) event.getDamager();

        Clan victimClan = getPlayerClan(victim.getUniqueId());
        Clan attackerClan = getPlayerClan(attacker.getUniqueId());

        if (victimClan != null && attackerClan != null &&
                victimClan.getName().equals(attackerClan.getName()) &&
                !config.getBoolean("war.friendly-fire")) {
            event.setCancelled(true);
            attacker.sendMessage(ChatColor.RED + "You cannot attack your clan members!");
        }
    }

    // عرض اسم اللاعب الملوّن مع وسم العشيرة في القائمة
    public void updatePlayerDisplayName(Player player, Clan clan) {
        // The display name carries the member coloring, while the tab list entry also gets the
        // colored tag in front.
        String displayName = clan.getColoredMemberName(player.getName());
        player.setDisplayName(displayName);
        player.setPlayerListName(clan.getColoredTag() + " " + displayName);
    }

    // تحديث عرض جميع أسماء أعضاء العشيرة
    public void updateAllClanMembersDisplay(Clan clan) {
        for (UUID memberId : clan.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null) {
                updatePlayerDisplayName(member, clan);
            }
        }
    }

    /**
     * Rewrites the whole clan each time: the clan row is replaced, then all member rows are
     * deleted and reinserted. Statements commit one by one, so an error partway leaves the rows as
     * far as it got, and the error is only logged.
     */
    public void saveClan(Clan clan) {
        try {
            String clanQuery = "INSERT OR REPLACE INTO clans (name, tag, description, leader, created_date, level, experience, max_members, is_open, clan_color) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement clanStmt = connection.prepareStatement(clanQuery);

            clanStmt.setString(1, clan.getName());
            clanStmt.setString(2, clan.getTag());
            clanStmt.setString(3, clan.getDescription());
            clanStmt.setString(4, clan.getLeader().toString());
            clanStmt.setLong(5, clan.getCreatedDate().getTime());
            clanStmt.setInt(6, clan.getLevel());
            clanStmt.setInt(7, clan.getExperience());
            clanStmt.setInt(8, clan.getMaxMembers());
            clanStmt.setInt(9, clan.isOpen() ? 1 : 0);
            clanStmt.setString(10, clan.getClanColor().name());

            clanStmt.executeUpdate();
            clanStmt.close();

            // حفظ الأعضاء مع الأدوار
            String deleteMembers = "DELETE FROM clan_members WHERE clan_name = ?";
            PreparedStatement deleteStmt = connection.prepareStatement(deleteMembers);
            deleteStmt.setString(1, clan.getName());
            deleteStmt.executeUpdate();
            deleteStmt.close();

            String memberQuery = "INSERT INTO clan_members (clan_name, player_uuid, role, joined_date) VALUES (?, ?, ?, ?)";
            PreparedStatement memberStmt = connection.prepareStatement(memberQuery);

            for (UUID member : clan.getMembers()) {
                memberStmt.setString(1, clan.getName());
                memberStmt.setString(2, member.toString());

                // The leader check comes first, so a leader who is also in the moderator set is
                // stored as "leader".
                if (clan.isLeader(member)) {
                    memberStmt.setString(3, "leader");
                } else if (clan.isModerator(member)) {
                    memberStmt.setString(3, "moderator");
                } else {
                    memberStmt.setString(3, "member");
                }

                // joined_date is set to the time of this save for every member, so it changes on
                // each save.
                memberStmt.setLong(4, System.currentTimeMillis());
                memberStmt.executeUpdate();
            }

            memberStmt.close();
        } catch (SQLException e) {
            getLogger().severe("Error saving clan: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the maps from the database at startup; each clan gets fresh empty invite and war
     * sets before loadWars fills the wars in.
     */
    private void loadClans() {
        try {
            String query = "SELECT * FROM clans";
            Statement stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery(query);

            while (rs.next()) {
                String name = rs.getString("name");
                String tag = rs.getString("tag");
                String description = rs.getString("description");
                UUID leader = UUID.fromString(rs.getString("leader"));
                int level = rs.getInt("level");
                int experience = rs.getInt("experience");
                int maxMembers = rs.getInt("max_members");
                boolean isOpen = rs.getInt("is_open") == 1;
                String colorName = rs.getString("clan_color");

                Clan clan = new Clan(name, tag, leader);
                clan.setDescription(description);
                clan.setLevel(level);
                clan.setExperience(experience);
                clan.setMaxMembers(maxMembers);
                clan.setOpen(isOpen);

                // An unknown or null stored color name falls back to white instead of aborting the
                // load.
                try {
                    clan.setClanColor(ChatColor.valueOf(colorName));
                } catch (IllegalArgumentException e) {
                    clan.setClanColor(ChatColor.WHITE);
                }

                loadClanMembers(clan);

                clans.put(name.toLowerCase(), clan);
                clanInvites.put(name.toLowerCase(), new HashSet<>());
                clanWars.put(name.toLowerCase(), new HashSet<>());

                for (UUID member : clan.getMembers()) {
                    playerClans.put(member, name.toLowerCase());
                }
            }

            rs.close();
            stmt.close();

            // Runs only after all clans are in the map, so both sides of each war row already have
            // a set to add to.
            loadWars();
        } catch (SQLException e) {
            getLogger().severe("Error loading clans: " + e.getMessage());
        }
    }

    /**
     * Membership comes entirely from the clan_members rows, since both sets are cleared first; the
     * leader is a member only if a row lists them, and only "moderator" rows fill the moderator
     * set.
     */
    private void loadClanMembers(Clan clan) throws SQLException {
        String query = "SELECT player_uuid, role FROM clan_members WHERE clan_name = ?";
        PreparedStatement stmt = connection.prepareStatement(query);
        stmt.setString(1, clan.getName());
        ResultSet rs = stmt.executeQuery();

        // مسح القوائم الحالية لتجنب التكرار
        clan.getMembers().clear();
        clan.getModerators().clear();

        while (rs.next()) {
            UUID playerId = UUID.fromString(rs.getString("player_uuid"));
            String role = rs.getString("role");

            clan.getMembers().add(playerId);

            if ("moderator".equals(role)) {
                clan.getModerators().add(playerId);
            }
        }

        rs.close();
        stmt.close();
    }

    /**
     * Each row is added in both directions to restore the symmetric sets; a side whose clan no
     * longer exists is skipped.
     */
    private void loadWars() throws SQLException {
        String query = "SELECT clan1, clan2 FROM clan_wars";
        Statement stmt = connection.createStatement();
        ResultSet rs = stmt.executeQuery(query);

        while (rs.next()) {
            String clan1 = rs.getString("clan1").toLowerCase();
            String clan2 = rs.getString("clan2").toLowerCase();

            Set<String> wars1 = clanWars.get(clan1);
            Set<String> wars2 = clanWars.get(clan2);

            if (wars1 != null) wars1.add(clan2);
            if (wars2 != null) wars2.add(clan1);
        }

        rs.close();
        stmt.close();
    }

    /**
     * Three separate deletes remove the clan row, its member rows and any war it was part of; each
     * commits on its own.
     */
    private void deleteClan(String clanName) {
        try {
            String query = "DELETE FROM clans WHERE name = ?";
            PreparedStatement stmt = connection.prepareStatement(query);
            stmt.setString(1, clanName);
            stmt.executeUpdate();
            stmt.close();

            query = "DELETE FROM clan_members WHERE clan_name = ?";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, clanName);
            stmt.executeUpdate();
            stmt.close();

            // The clan's wars go too, whichever side declared them.
            query = "DELETE FROM clan_wars WHERE clan1 = ? OR clan2 = ?";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, clanName);
            stmt.setString(2, clanName);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            getLogger().severe("Error deleting clan: " + e.getMessage());
        }
    }

    // دوال مساعدة إضافية
    public Clan getClanByName(String name) {
        for (Clan clan : clans.values()) {
            if (clan.getName().equalsIgnoreCase(name)) {
                return clan;
            }
        }
        return null;
    }

    public Clan getClanByTag(String tag) {
        for (Clan clan : clans.values()) {
            if (clan.getTag().equalsIgnoreCase(tag)) {
                return clan;
            }
        }
        return null;
    }

    /**
     * Adds the target straight into the clan rather than recording an invite. The size check
     * against getMaxMembers is done here, the addMember result is ignored, and the key stored is
     * the clan name as given, which still resolves because getClan lowercases.
     */
    public boolean invitePlayer(Clan clan, Player target) {
        if (getPlayerClan(target.getUniqueId()) != null) {
            return false; // اللاعب في عشيرة أخرى
        }

        if (clan.getMembers().size() >= clan.getMaxMembers()) {
            return false; // العشيرة ممتلئة
        }

        clan.addMember(target.getUniqueId());
        playerClans.put(target.getUniqueId(), clan.getName());

        // حفظ العضوية
        saveClan(clan);

        // تحديث عرض اللاعب فوراً
        updatePlayerDisplay(target, clan);

        return true;
    }

    /**
     * No leader check is made here, so callers must decide who may disband. Rows are deleted
     * before the maps are cleared, and the leader, unlike the other online members, gets no
     * message.
     */
    public boolean disbandClan(Clan clan) {
        try {
            // إزالة جميع أعضاء العشيرة
            for (UUID memberId : clan.getMembers()) {
                playerClans.remove(memberId);
                Player member = Bukkit.getPlayer(memberId);
                if (member != null) {
                    member.setDisplayName(member.getName());
                    member.setPlayerListName(member.getName());
                    if (!clan.isLeader(memberId)) {
                        member.sendMessage(ChatColor.RED + "The clan " + clan.getColoredName() + ChatColor.RED + " has been disbanded!");
                    }
                }
            }

            deleteClan(clan.getName());
            clans.remove(clan.getName().toLowerCase());
            clanInvites.remove(clan.getName().toLowerCase());
            clanWars.remove(clan.getName().toLowerCase());
            clanWars.values().forEach(wars -> wars.remove(clan.getName().toLowerCase()));

            return true;
        } catch (Exception e) {
            getLogger().severe("Error disbanding clan: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike updatePlayerDisplayName, the tab list entry gets only the colored name, without the
     * clan tag.
     */
    private void updatePlayerDisplay(Player player, Clan clan) {
        String coloredName = clan.getColoredMemberName(player.getName());
        player.setDisplayName(coloredName);
        player.setPlayerListName(coloredName);
    }
}
