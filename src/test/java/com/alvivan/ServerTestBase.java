package com.alvivan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads the plugin from target/classes into the stand-in server, in a new server folder for each
 * test, and plays console lines as the players' actions.
 */
abstract class ServerTestBase {

    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder, new File("target/classes"), line -> { });
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Plays the lines and returns all that they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    /** Each player joins and creates the clan NAME with the tag TAG: "Steve:Wolves:WLV". */
    void clans(String... playerClanTag) {
        for (String entry : playerClanTag) {
            String[] parts = entry.split(":");
            run("join " + parts[0], parts[0] + " /clan create " + parts[1] + " " + parts[2]);
        }
    }

    /** The leader invites the player, who joins and accepts with /clan join. */
    void member(String leader, String player, String clan) {
        run("join " + player, leader + " /clan invite " + player, player + " /clan join " + clan);
    }

    /** The slot of the menu line whose item name is the text, as the server prints it. */
    static int slotOf(List<String> out, String name) {
        Pattern slotLine = Pattern.compile("\\]   (\\d+) \\w+ \"" + Pattern.quote(name) + "\"");
        for (String line : out) {
            Matcher matcher = slotLine.matcher(line);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        throw new AssertionError("no slot named \"" + name + "\" in:\n" + String.join("\n", out));
    }

    static void assertShows(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)),
                () -> "expected \"" + text + "\" in:\n" + String.join("\n", out));
    }

    static void assertNotShown(List<String> out, String text) {
        assertFalse(out.stream().anyMatch(line -> line.contains(text)),
                () -> "did not expect \"" + text + "\" in:\n" + String.join("\n", out));
    }
}
