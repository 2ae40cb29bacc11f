/*
 * Plays chat, joins, hits and kills through the server and checks how the plugin reacts: the clan
 * prefix on chat, coloured names on join, blocked hits between clan mates and experience for kills
 * during a war. Colours are chosen in the colour menu before the event happens, and printed names
 * show colour codes with &.
 */
package com.alvivan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Chat, joining, hits and kills. */
class EventTest extends ServerTestBase {

    @Test
    void publicChatOfAMemberCarriesTheClanPrefix() {
        clans("Steve:Wolves:WLV");
        // Slot 15 opens the colour menu and slot 10 picks red.
        run("join Bob", "Steve /clan", "Steve click 15", "Steve click 10");       // RED
        List<String> out = run("Steve chat hello");
        assertShows(out, "[Bob] [WLV] Steve: hello");
        // A player with no clan keeps the default chat format.
        assertShows(run("Bob chat hi"), "[Steve] <Bob> hi");
    }

    @Test
    void joiningMemberGetsColouredNameAndTagInTheList() {
        clans("Steve:Wolves:WLV");
        // The colour is applied on join, so Steve quits and rejoins after picking blue.
        run("Steve /clan", "Steve click 15", "Steve click 11", "quit Steve");     // BLUE
        List<String> out = run("join Steve");
        // &9 is blue, and in the player list the coloured tag comes before the name.
        assertShows(out, "[Steve] display name: &9Steve");
        assertShows(out, "[Steve] list name: &9[WLV] &9Steve");
        // A player with no clan gets no display name set.
        assertNotShown(run("join Bob"), "display name");
    }

    @Test
    void clanMatesCannotHitEachOtherUnlessFriendlyFireIsOn() throws Exception {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        member("Steve", "Alex", "Wolves");
        run("join Zed");
        List<String> out = run("Steve hit Alex");
        assertShows(out, "[server] Steve hit Alex: cancelled");
        assertShows(out, "[Steve] You cannot attack your clan members!");
        // Only hits between members of the same clan are blocked. A player from another clan and a
        // player with no clan are hit normally.
        assertShows(run("Steve hit Bob"), "[server] Steve hit Bob: went through");
        assertShows(run("Zed hit Steve"), "[server] Zed hit Steve: went through");

        Path config = folder.toPath().resolve("plugins/AlviVan/config.yml");
        // friendly-fire is read from config.yml when the plugin starts, so the edit needs a
        // restart to take effect.
        Files.writeString(config, Files.readString(config).replace("friendly-fire: false", "friendly-fire: true"));
        restart();
        run("join Steve", "join Alex");
        assertShows(run("Steve hit Alex"), "[server] Steve hit Alex: went through");
    }

    @Test
    void killingAnEnemyAtWarGivesTenExperienceAndLevelsFollow() {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS", "Zed:Lions:LNS");
        assertNotShown(run("Steve kill Bob"), "You gained 10 XP");                 // not at war
        // Steve declares war on Bears through the war menus, typing the name and then yes in chat.
        // The war counts in both directions, so Bob gets 10 XP for killing Steve, while Lions is
        // not at war and killing Zed gives nothing.
        run("Steve /clan", "Steve click 16", "Steve click 10", "Steve click 13", "Steve chat Bears", "Steve chat yes");
        assertShows(run("Bob kill Steve"), "[Bob] You gained 10 XP for killing an enemy from another clan!");
        assertNotShown(run("Steve kill Zed"), "You gained 10 XP");
        // The first kill of Bob came before the war and gave nothing, so 99 kills give 990 XP.
        // That is still level 1, because addExperience only levels up at level * 1000 = 1000.
        for (int kill = 0; kill < 99; kill++) {
            run("Steve kill Bob");
        }
        List<String> out = run("Steve /clan", "Steve click 11");
        assertShows(out, "[Steve]    Current Level: 1");
        assertShows(out, "[Steve]    Total Experience: 990 XP");
        // The hundredth kill reaches 1000 XP, so the level becomes 2 and max members grow from 10
        // to 12.
        out = run("Steve kill Bob", "Steve /clan", "Steve click 11");
        assertShows(out, "[Steve]    Current Level: 2");
        assertShows(out, "[Steve]    Max Members: 12");
        // Each clan keeps its own experience: Bears has only the 10 XP from Bob's one kill.
        assertShows(run("Bob /clan", "Bob click 11"), "[Bob]    Total Experience: 10 XP");
    }
}
