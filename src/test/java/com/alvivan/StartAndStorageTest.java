/*
 * Checks what the plugin sets up when it starts and what a restart brings back. It reads
 * config.yml and the SQLite database in the server folder, and replays player actions after
 * restart() loads the plugin again. Reflection reads the plugin's private connection field to show
 * that stopping closed it.
 */
package com.alvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The start, the stop, and what a restart brings back. */
class StartAndStorageTest extends ServerTestBase {

    @Test
    void startWritesDefaultsOnceCreatesTablesRegistersAndStopCloses() throws Exception {
        Path config = folder.toPath().resolve("plugins/AlviVan/config.yml");
        // The first start writes the default config.yml.
        assertTrue(Files.readString(config).contains("max-clan-name-length: 16"));
        List<String> tables = new ArrayList<>();
        // sqlite_master lists the tables, ordered by name so they can be compared with a fixed
        // list.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/AlviVan/clans.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertEquals(List.of("clan_members", "clan_wars", "clans"), tables);

        // Both commands answer, and both listeners receive events: the menu click is cancelled by
        // ClanGUI, and AlviVan puts the clan prefix on public chat.
        run("join Steve");
        assertShows(run("Steve /clan"), "[Steve] menu: ⚔ Clan System ⚔");
        assertShows(run("Steve /clanchat hi"), "[Steve] أنت لست في عشيرة!");
        // The menu click is cancelled, so the emerald is never taken out of the menu.
        assertNotShown(run("Steve click 12"), "took EMERALD");
        run("Steve /clan create Wolves WLV");
        assertShows(run("Steve chat hi"), "[Steve] [WLV] Steve: hi");

        // An existing config.yml is kept as it is.
        Files.writeString(config, Files.readString(config).replace("max-clan-name-length: 16", "max-clan-name-length: 20"));
        // The plugin is held from before the restart, so the check afterwards looks at the stopped
        // plugin's connection.
        Field connection = AlviVan.class.getDeclaredField("connection");
        connection.setAccessible(true);
        AlviVan plugin = AlviVan.getInstance();
        restart();
        assertTrue(((Connection) connection.get(plugin)).isClosed());
        // The edited value is still there, so starting the plugin does not overwrite an existing
        // config.yml.
        assertTrue(Files.readString(config).contains("max-clan-name-length: 20"));
        run("join Alex");
        assertShows(run("Alex /clan create Seventeen_Chars_ SVN"), "[Alex] تم إنشاء العشيرة Seventeen_Chars_");
    }

    @Test
    void restartBringsBackClansWithAllTheirState() throws Exception {
        // Builds every kind of saved state. Alex becomes a moderator, slot 22 picks DARK_AQUA, and
        // Wolves goes to war with Bears. 100 kills give 1000 XP, which means level 2 and 12
        // places. The open flag is saved with saveClan, because setOpen only changes the field.
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        member("Steve", "Alex", "Wolves");
        run("Steve /clan", "Steve click 13", "Steve click 20");                  // Alex -> moderator
        run("Steve /clan", "Steve click 15", "Steve click 22");                  // DARK_AQUA
        run("Steve /clan", "Steve click 16", "Steve click 10", "Steve click 19"); // war on Bears
        for (int kill = 0; kill < 100; kill++) {
            run("Steve kill Bob");
        }
        AlviVan.getInstance().getClan("wolves").setOpen(true);
        AlviVan.getInstance().saveClan(AlviVan.getInstance().getClan("wolves"));

        restart();
        List<String> out = run("join Steve", "join Bob", "join Alex", "join Zed");
        // &3 is dark aqua, restored on the name and the list tag.
        assertShows(out, "[Steve] display name: &3Steve");
        assertShows(out, "[Steve] list name: &3[WLV] &3Steve");
        out = run("Steve /clan info");
        assertShows(out, "[Steve] الرمز: [WLV]");
        assertShows(out, "[Steve] عدد الأعضاء: 2");
        // The moderator rank was saved with the members.
        assertShows(run("Steve /clan", "Steve click 13"), "\"Alex\": Clan member | Rank: Moderator");
        out = run("Steve /clan", "Steve click 11");
        assertShows(out, "Current Level: 2");
        assertShows(out, "Total Experience: 1000 XP");
        assertShows(out, "Max Members: 12");
        assertShows(run("Steve /clan"), "\"⚔️ Wars (1)\"");
        assertShows(run("Bob /clan"), "\"⚔️ Wars (1)\"");
        // The list lore shows the restored leader, 2 of 12 members, level 2 and the open status.
        assertShows(run("Zed /clan", "Zed click 21"), "\"Wolves [WLV]\": Clan information | Leader: Steve | Members: 2/12 | Level: 2 | Status: Open");
    }
}
