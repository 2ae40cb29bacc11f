package com.alvivan.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;

/**
 * A clan: its name and tag as typed, its members and moderators, and its level, experience,
 * member limit, open flag and colour. The defaults follow the clans table and config.yml.
 */
public class Clan {

    // general.experience-per-level and general.members-increase-per-level in config.yml
    public static final int EXPERIENCE_PER_LEVEL = 1000;
    private static final int MEMBERS_INCREASE_PER_LEVEL = 2;

    private final String name;
    private final String tag;
    private final Date createdDate = new Date();
    /**
     * The live lists: AlviVan.loadClanMembers clears and refills them, and the menus add to them.
     */
    private final List<UUID> members = new ArrayList<>();
    private final List<UUID> moderators = new ArrayList<>();
    private UUID leader;
    private String description = "No description";
    private int level = 1;
    private int experience = 0;
    private int maxMembers = 10;
    private boolean open = false;
    private ChatColor clanColor = ChatColor.WHITE;

    public Clan(String name, String tag, UUID leader) {
        this.name = name;
        this.tag = tag;
        this.leader = leader;
        members.add(leader);
    }

    public boolean isLeader(UUID playerId) {
        return leader.equals(playerId);
    }

    public boolean isModerator(UUID playerId) {
        return moderators.contains(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public boolean hasPermission(UUID playerId) {
        return isLeader(playerId) || isModerator(playerId);
    }

    /**
     * Refuses a player who is already a member and a clan that is full.
     */
    public boolean addMember(UUID playerId) {
        if (isMember(playerId) || members.size() >= maxMembers) {
            return false;
        }
        return members.add(playerId);
    }

    public void removeMember(UUID playerId) {
        members.remove(playerId);
        moderators.remove(playerId);
    }

    /**
     * Only a plain member, neither leader nor moderator, can become a moderator.
     */
    public boolean promoteMember(UUID playerId) {
        if (!isMember(playerId) || isLeader(playerId) || isModerator(playerId)) {
            return false;
        }
        return moderators.add(playerId);
    }

    public boolean demoteMember(UUID playerId) {
        return moderators.remove(playerId);
    }

    /**
     * Each time the experience reaches level * 1000, the clan gains a level and two member places.
     */
    public void addExperience(int amount) {
        experience += amount;
        while (experience >= level * EXPERIENCE_PER_LEVEL) {
            level++;
            maxMembers += MEMBERS_INCREASE_PER_LEVEL;
        }
    }

    public String getColoredName() {
        return clanColor + name;
    }

    public String getColoredTag() {
        return clanColor + "[" + tag + "]";
    }

    public String getColoredMemberName(String playerName) {
        return clanColor + playerName;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public List<UUID> getMembers() {
        return members;
    }

    public List<UUID> getModerators() {
        return moderators;
    }

    public UUID getLeader() {
        return leader;
    }

    public void setLeader(UUID leader) {
        this.leader = leader;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public ChatColor getClanColor() {
        return clanColor;
    }

    public void setClanColor(ChatColor clanColor) {
        this.clanColor = clanColor;
    }
}
