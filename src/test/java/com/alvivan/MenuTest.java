/*
 * Works through the chest menus by left and right clicks on slot numbers and by the chat lines the
 * menus ask for, and checks what each step prints. A slot number only means something in the menu
 * opened by the clicks before it, so the order of the run lines is the path through the menus. For
 * example, /clan, then slot 16, then slot 10 leads to the war declaration list. Some tests restart
 * the server to show that wars and disbands were saved.
 */
package com.alvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

/** The menus, used by clicking slots and answering chat prompts. */
class MenuTest extends ServerTestBase {

    @Test
    void createClanThroughThePrompts() {
        // For a player with no clan, slot 12 of the main menu opens the create menu, where slot 11
        // asks for the name and slot 15 creates the clan.
        run("join Steve", "Steve /clan", "Steve click 12");
        // The create button refuses until both a name and a tag have been entered.
        assertShows(run("Steve click 15"), "[Steve] You must enter clan name and tag first!");
        assertShows(run("Steve click 11"), "[Steve] Type the clan name in chat (3-16 characters):");
        // After the name is accepted, the tag prompt follows without another click.
        assertShows(run("Steve chat Wolves"), "[Steve] Now type the clan tag (2-6 characters):");
        List<String> out = run("Steve chat WLV");
        assertShows(out, "[Steve] Clan tag saved: WLV");
        // Once the tag is saved, the create menu opens again.
        assertShows(out, "[Steve] menu: ✚ Create New Clan");
        out = run("Steve click 15");
        assertShows(out, "[Steve] Clan Wolves with tag WLV created successfully!");
        assertShows(out, "[Steve]   4 WHITE_BANNER \"Wolves [WLV]\"");
    }

    @Test
    void createPromptsRetryAndCreateRefusesABlockedWord() {
        clans("Bob:Bears:BRS");
        run("join Steve", "Steve /clan", "Steve click 12", "Steve click 11");
        // A name outside 3 to 16 characters, or one another clan uses in any letter case, makes
        // the prompt ask again.
        assertShows(run("Steve chat ab"), "[Steve] Clan name must be between 3-16 characters!");
        assertShows(run("Steve chat bears"), "[Steve] This name is already in use! Choose another name:");
        // The prompts check only length and whether a name or tag is taken, so Staffers and STF
        // are accepted here. The create step itself then refuses them and opens the create menu
        // again.
        run("Steve chat Staffers");
        assertShows(run("Steve chat SEVENTH"), "[Steve] Clan tag must be between 2-6 characters!");
        assertShows(run("Steve chat brs"), "[Steve] This tag is already in use! Choose another tag:");
        run("Steve chat STF");
        List<String> out = run("Steve click 15");
        assertShows(out, "[Steve] Failed to create clan!");
        assertShows(out, "[Steve] menu: ✚ Create New Clan");
    }

    @Test
    void clanListSortsPagesAndOpensDetailsWhereAnOpenClanIsJoined() {
        // 29 clans with one member each at level 1. Clan5 then gets a second member, and Clan7 is
        // raised to level 3.
        for (int i = 1; i <= 29; i++) {
            clans("P" + i + ":Clan" + i + ":T" + i);
        }
        member("P5", "Rex", "Clan5");
        AlviVan.getInstance().getClan("clan7").setLevel(3);
        AlviVan.getInstance().getClan("clan9").setOpen(true);
        run("join Zed");
        // Slot 21 of the main menu opens the clan list at page 1 of 2.
        List<String> out = run("Zed /clan", "Zed click 21");
        assertShows(out, "[Zed] menu: 📋 Clan List (1/2)");
        // As the assertions require, Clan5, the only clan with two members, comes first at slot
        // 10, and Clan7, the only clan at level 3, comes next at slot 11.
        assertEquals(10, slotOf(out, "Clan5 [T5]"));
        assertEquals(11, slotOf(out, "Clan7 [T7]"));
        // Each clan is a STONE item. Page 1 holds 28 of them and page 2 holds the remaining one,
        // since 29 = 28 + 1.
        assertEquals(28, out.stream().filter(line -> line.matches(".*\\] {3}\\d+ STONE .*")).count());
        // Slot 53 goes to the next page, slot 45 to the previous one, and slot 49 refreshes the
        // list.
        out = run("Zed click 53");
        assertShows(out, "[Zed] menu: 📋 Clan List (2/2)");
        assertEquals(1, out.stream().filter(line -> line.matches(".*\\] {3}\\d+ STONE .*")).count());
        assertShows(run("Zed click 45"), "[Zed] menu: 📋 Clan List (1/2)");
        out = run("Zed click 49");
        assertShows(out, "[Zed] Clan list refreshed!");
        out = run("Zed click " + slotOf(out, "Clan9 [T9]"));
        assertShows(out, "[Zed] menu: 📊 Clan9 Details");
        // On the details page of an open clan, slot 30 joins a player who has no clan.
        out = run("Zed click 30");
        assertShows(out, "[Zed] Successfully joined Clan9!");
        // For a member, the list is at slot 30 of the main menu rather than 21. Slot 52 of the
        // list leads back to the main menu, which now shows Clan9.
        assertShows(run("Zed /clan", "Zed click 30", "Zed click 52"), "[Zed]   4 WHITE_BANNER \"Clan9 [T9]\"");
    }

    @Test
    void searchOpensOneMatchAndListsSeveral() {
        clans("Steve:Wolves:WLV", "Alex:Wolfpack:WPK", "Bob:Bears:BRS");
        run("join Zed");
        String[] search = {"Zed /clan", "Zed click 21", "Zed click 46"};
        // Slot 46 of the list asks for search text in chat, so each search first replays these
        // clicks.
        run(search);
        // Matching ignores case and accepts any part of the name, and a single match opens that
        // clan's details directly.
        assertShows(run("Zed chat bears"), "[Zed] menu: 📊 Bears Details");
        run(search);
        assertShows(run("Zed chat pack"), "[Zed] menu: 📊 Wolfpack Details");
        run(search);
        // wol matches both Wolves and Wolfpack, so the matches are listed in chat instead.
        List<String> out = run("Zed chat wol");
        assertShows(out, "[Zed] Found 2 clans matching your search:");
        assertShows(out, "[Zed] • Wolfpack (1 members)");
        run(search);
        assertShows(run("Zed chat xyz"), "[Zed] No clans found with name containing: xyz");
    }

    @Test
    void filterListsOpenClansAndTheOthersAreForLater() {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        // Slot 47 of the list opens the filter menu, whose slot 10 keeps only open clans.
        run("Steve /clan", "Steve click 30", "Steve click 47");
        List<String> out = run("Steve click 10");
        // With no open clan, the player is told so and returned to the full list.
        assertShows(out, "[Steve] No clans match your filter criteria!");
        assertShows(out, "[Steve] menu: 📋 Clan List (1/1)");
        AlviVan.getInstance().getClan("bears").setOpen(true);
        out = run("Steve click 47", "Steve click 10");
        // The one open clan is listed at slot 10, and clicking it opens its details.
        assertShows(out, "[Steve] menu: 📋 Open Clans (1)");
        assertShows(out, "[Steve]   10 STONE \"Bears [BRS]\"");
        assertShows(run("Steve click 10"), "[Steve] menu: 📊 Bears Details");
        // Slots 12 and 14 of the filter menu only print a message.
        assertShows(run("Steve click 49", "Steve click 47", "Steve click 12"), "[Steve] Member count filter will be available soon!");
        assertShows(run("Steve click 47", "Steve click 14"), "[Steve] Level filter will be available soon!");
    }

    @Test
    void systemInfoInChat() {
        run("join Steve", "Steve /clan");
        // Slot 23 of the main menu prints the system information in chat.
        List<String> out = run("Steve click 23");
        assertShows(out, "[Steve] ========== Clan System Information ==========");
        assertShows(out, "[Steve] • Clan war system");
    }

    @Test
    void clanChatPromptSendsTheNextLineToMembersOnly() {
        clans("Steve:Wolves:WLV");
        member("Steve", "Alex", "Wolves");
        run("join Bob", "Steve /clan");
        // For a member, slot 10 of the main menu turns the next chat line into a clan message.
        assertShows(run("Steve click 10"), "[Steve] Type your message in chat and it will be sent to clan members:");
        List<String> out = run("Steve chat secret");
        assertShows(out, "[Alex] [[WLV]] Steve: secret");
        assertShows(out, "[Steve] Message sent to clan members!");
        assertNotShown(out, "[Bob]");
        // Only that one line is captured. The next line goes to public chat with the clan prefix.
        assertShows(run("Steve chat public"), "[Bob] [WLV] Steve: public");
    }

    @Test
    void levelAndExperienceStatistics() {
        clans("Steve:Wolves:WLV");
        List<String> out = run("Steve /clan", "Steve click 11");
        // The menu's lore and the chat report show the same figures: 0 of 1000 XP, because level 1
        // needs 1 * 1000.
        assertShows(out, "Progress: 0/1000 XP | Next Level: 1000 XP needed |");             // the menu's lore
        assertShows(out, "[Steve]         📊 DETAILED STATISTICS");
        assertShows(out, "[Steve]    Current Level: 1");
        assertShows(out, "[Steve]    Progress: 0/1000 XP");
        assertShows(out, "[Steve]    Next Level: 1000 XP needed");
        assertShows(out, "[Steve]    Max Members: 10");
    }

    @Test
    void membersMenuInvitesKicksPromotesAndDemotes() {
        clans("Steve:Wolves:WLV");
        // Slot 13 of the main menu opens the members menu, and its slot 10 asks for the name of
        // the player to invite.
        run("join Alex", "Steve /clan", "Steve click 13", "Steve click 10");
        List<String> out = run("Steve chat Alex");
        assertShows(out, "[Steve] Invitation sent to Alex");
        assertShows(out, "[Alex] You have been invited to join clan Wolves!");
        out = run("Steve /clan", "Steve click 13");
        // Heads start at slot 19 in member order, with the leader first.
        assertShows(out, "[Steve]   19 PLAYER_HEAD \"Steve\": Clan member | Rank: Leader | Status: Online");
        assertShows(out, "[Steve]   20 PLAYER_HEAD \"Alex\": Clan member | Rank: Member | Status: Online | Right-click to kick");
        // A left click on a plain member promotes him, and a second left click demotes him again.
        out = run("Steve click 20");
        assertShows(out, "[Steve] Alex has been promoted to Moderator!");
        assertShows(out, "\"Alex\": Clan member | Rank: Moderator");
        assertShows(run("Steve click 20"), "[Steve] Alex has been demoted to Member!");
        run("quit Alex");
        // A right click kicks, and it works on a member who is offline.
        out = run("Steve rclick 20");
        assertShows(out, "[Steve] Alex has been kicked from the clan!");
        assertNotShown(out, "\"Alex\"");
    }

    @Test
    void membersMenuLeavesRankChecksToThePlugin() {
        clans("Steve:Wolves:WLV");
        member("Steve", "Alex", "Wolves");
        member("Steve", "Mia", "Wolves");
        run("Steve /clan", "Steve click 13", "Steve click 20");                   // Alex -> moderator
        run("Alex /clan", "Alex click 13");
        // A moderator sees the same clicks, but the plugin still refuses them: a moderator cannot
        // promote or kick the leader, and promoteMember refuses the leader himself.
        assertShows(run("Alex click 21"), "[Alex] Failed to promote Mia!");
        assertShows(run("Alex rclick 19"), "[Alex] Failed to kick Steve!");
        assertShows(run("Steve click 19"), "[Steve] Failed to promote Steve!");
    }

    @Test
    void eachColourButtonSetsItsOwnColour() {
        clans("Steve:Wolves:WLV");
        member("Steve", "Alex", "Wolves");
        // The colours are listed in the order of their buttons. The slots skip the menu's edge
        // columns.
        String[] colours = {"RED", "BLUE", "GREEN", "YELLOW", "AQUA", "LIGHT_PURPLE", "GOLD", "DARK_RED",
                "DARK_BLUE", "DARK_GREEN", "DARK_AQUA", "DARK_PURPLE", "WHITE", "GRAY", "DARK_GRAY"};
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28};
        for (int i = 0; i < colours.length; i++) {
            List<String> out = run("Steve /clan", "Steve click 15", "Steve click " + slots[i]);
            assertShows(out, "[Steve] Clan color set to: " + colours[i] + "!");
            // Each pick updates the display names of online members at once. ChatColor.toString
            // gives the section-sign code, which the server prints with &.
            assertShows(out, "[Alex] display name: " + ChatColor.valueOf(colours[i]).toString().replace('§', '&') + "Alex");
        }
        // Slot 49 sets one of the fifteen colours. Which one is read out of the message and
        // checked against the list.
        List<String> out = run("Steve /clan", "Steve click 15", "Steve click 49");
        assertShows(out, "[Steve] Clan color set to: ");
        assertShows(List.of(colours), out.stream().filter(line -> line.contains("Clan color set to: ")).findFirst()
                .orElseThrow().replaceAll(".*: (\\w+)!$", "$1"));

        // A moderator demoted while the colour menu is open is refused.
        run("Steve /clan", "Steve click 13", "Steve click 20", "Alex /clan", "Alex click 15", "Steve click 20");
        assertShows(run("Alex click 10"), "[Alex] You don't have permission to change clan color!");
    }

    @Test
    void warsAreDeclaredListedAndEndedForGood() throws Exception {
        clans("Steve:Wolves:WLV", "Alex:Bears:BRS", "Bob:Lions:LNS");
        run("Steve /clan", "Steve click 16");
        // The declaration list leaves out the player's own clan.
        List<String> out = run("Steve click 10");
        assertNotShown(out, "\"Wolves [WLV]\"");
        out = run("Steve click " + slotOf(out, "Bears [BRS]"));
        assertShows(out, "[Steve] ⚔️ WAR DECLARED against Bears!");
        assertShows(out, "[Alex] ⚠️ Wolves has declared WAR on your clan!");
        // Once at war with Bears, Bears no longer appears in the list.
        out = run("Steve click 10");
        assertNotShown(out, "\"Bears [BRS]\"");
        // Slot 13 asks for a clan name in chat, matched without regard to case, and a yes then
        // confirms the declaration.
        run("Steve click 13", "Steve chat lions");
        assertShows(run("Steve chat yes"), "[Steve] ⚔️ WAR DECLARED against Lions!");

        // Slot 12 of the war menu lists the active wars, and a right click on one ends it and
        // tells the other clan.
        out = run("Steve click 12");
        assertShows(out, "[Steve] menu: ⚔️ Active Wars (2)");
        out = run("Steve rclick " + slotOf(out, "💀 WAR: Bears"));
        assertShows(out, "[Steve] War with Bears has been ended!");
        assertShows(out, "[Alex] The war with Wolves has ended!");
        assertShows(out, "[Steve] menu: ⚔️ Active Wars (1)");
        // Slot 49 goes back to the war menu, where slot 16 only prints a message.
        assertShows(run("Steve click 49", "Steve click 16"), "[Steve] War history feature will be available in a future update!");
        // Slot 14 ends every remaining war once yes is typed, and each enemy clan is told.
        run("Steve click 14");
        out = run("Steve chat yes");
        assertShows(out, "[Steve] Successfully ended 1 war(s)!");
        assertShows(out, "[Bob] The war with Wolves has ended!");

        // After the restart, both Wars buttons show no count, which proves the ended wars were
        // saved.
        restart();
        run("join Steve", "join Bob");
        assertShows(run("Steve /clan"), "\"⚔️ Wars\"");
        assertShows(run("Bob /clan"), "\"⚔️ Wars\"");
    }

    @Test
    void warRefusalsAndConfirmations() {
        clans("Steve:Wolves:WLV", "Alex:Bears:BRS");
        member("Steve", "Mia", "Wolves");
        run("Steve /clan", "Steve click 16", "Steve click 10", "Steve click 13");
        // Each refused name ends the prompt, so slot 13 has to be clicked again before the next
        // try.
        assertShows(run("Steve chat Nobody"), "[Steve] Clan 'Nobody' not found!");
        run("Steve click 13");
        assertShows(run("Steve chat Wolves"), "[Steve] You cannot declare war on your own clan!");
        run("Steve click 13", "Steve chat Bears");
        // Any answer other than yes cancels, and the other clan is never told.
        List<String> out = run("Steve chat no");
        assertShows(out, "[Steve] War declaration cancelled.");
        assertNotShown(out, "[Alex]");
        // Uppercase YES also confirms. Declaring the same war again is then refused.
        run("Steve click 13", "Steve chat Bears", "Steve chat YES", "Steve click 10", "Steve click 13");
        assertShows(run("Steve chat bears"), "[Steve] You are already at war with Bears!");

        // A plain member's war menu has no declare or end buttons, and a right click at slot 28 is
        // still refused.
        out = run("Mia /clan", "Mia click 16");
        assertNotShown(out, "TNT");
        assertNotShown(out, "End Wars");
        assertShows(run("Mia rclick 28"), "[Mia] Only clan leaders can end wars!");
        run("Steve /clan", "Steve click 16", "Steve click 14");
        // An answer other than yes also cancels ending the wars, so the war remains.
        assertShows(run("Steve chat nope"), "[Steve] War ending cancelled.");
        assertShows(run("Steve /clan"), "\"⚔️ Wars (1)\"");
    }

    @Test
    void disbandFromTheMenuIsConfirmedAndLasts() throws Exception {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        member("Steve", "Alex", "Wolves");
        run("Steve /clan", "Steve click 16", "Steve click 10", "Steve click 19");     // war on Bears
        run("Steve /clan");
        // Slot 34 of the main menu asks for confirmation before disbanding, and no cancels it.
        assertShows(run("Steve click 34", "Steve chat no"), "[Steve] Clan disbanding cancelled.");
        run("Steve click 34");
        // The Arabic answer confirms. Disbanding tells the members, resets their names, ends the
        // war, and stays in effect after a restart.
        List<String> out = run("Steve chat نعم");
        assertShows(out, "[Steve] Clan disbanded successfully!");
        assertShows(out, "[Alex] The clan Wolves has been disbanded!");
        assertShows(out, "[Alex] display name: Alex");
        assertShows(run("Bob /clan"), "\"⚔️ Wars\"");                                 // the war ended
        restart();
        run("join Steve", "join Bob");
        assertNotShown(run("Steve /clan list"), "Wolves");
        assertShows(run("Bob /clan"), "\"⚔️ Wars\"");
    }
}
