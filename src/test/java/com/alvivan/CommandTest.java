/*
 * Drives /clan and /clanchat the way players type them and checks the chat lines each command
 * prints. Every test starts from an empty server folder set up by ServerTestBase, so the clans
 * made with clans() and the members added with member() exist only inside that test. Many refusals
 * print one shared failure message, so a test that expects it shows that the command refused, not
 * which rule caused the refusal.
 */
package com.alvivan;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /clan, its subcommands, /clanchat, tab completion and the pending invitations. */
class CommandTest extends ServerTestBase {

    @Test
    void clanAloneOpensTheMenuForPlayersOnly() {
        run("join Steve");
        // With no clan, the main menu puts the create button at slot 12 and states that the player
        // is in no clan.
        List<String> out = run("Steve /clan");
        assertShows(out, "[Steve]   12 EMERALD \"✚ Create New Clan\"");
        assertShows(out, "[Steve] You are not in any clan");
        run("Steve /clan create Wolves WLV");
        // /c reaches the same command. Once the player is in a clan, slot 4 shows the clan's
        // banner named by its name and tag.
        out = run("Steve /c");
        assertShows(out, "[Steve]   4 WHITE_BANNER \"Wolves [WLV]\"");
        assertShows(out, "[Steve] Your Clan: Wolves [WLV]");
        // The console is refused, because the menu can only open for a player.
        assertShows(run("console /clan"), "[console] This command is for players only!");
    }

    @Test
    void helpAndUnknownSubcommand() {
        run("join Steve");
        // Help lists the subcommands, and any unknown subcommand is answered with a pointer back
        // to /clan help.
        assertShows(run("Steve /clan help"), "[Steve] /clan create <اسم> <رمز> - إنشاء عشيرة");
        assertShows(run("Steve /clan dance"), "[Steve] أمر غير صحيح! استخدم /clan help");
    }

    @Test
    void createMakesAClanAndRefusesEachBrokenRule() {
        run("join Steve", "join Alex");
        assertShows(run("Steve /clan create Wolves WLV"), "[Steve] تم إنشاء العشيرة Wolves برمز WLV بنجاح!");
        String refused = "[%s] فشل في إنشاء العشيرة!";
        assertShows(run("Steve /clan create Other OTH"), refused.formatted("Steve"));          // already in a clan
        // Each attempt breaks one rule: a name or tag already taken in another letter case, a name
        // shorter than 3 or longer than 16 characters, a tag shorter than 2 or longer than 6, or a
        // name or tag that fits the lengths but is still refused for a word it contains.
        for (String attempt : new String[] {"wolves NEW", "Bears wlv", "ab NEW", "SeventeenLetters_ NEW",
                "Bears B", "Bears SEVENTH", "Admins NEW", "Bears xMODx"}) {
            assertShows(run("Alex /clan create " + attempt), refused.formatted("Alex"));
        }
        // None of the refusals left Alex in a clan, so a valid name and tag still go through.
        assertShows(run("Alex /clan create Bears BRS"), "[Alex] تم إنشاء العشيرة Bears");
    }

    @Test
    void inviteThenJoinAndTheRefusals() {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        run("join Alex", "join Mia");
        // Wolves is closed by default and Alex has no invitation, so the join fails.
        assertShows(run("Alex /clan join Wolves"), "[Alex] فشل في الانضمام للعشيرة!");      // closed, no invitation
        // A player who is not online gets a different message from the general invite refusal.
        assertShows(run("Steve /clan invite Nobody"), "[Steve] اللاعب غير متصل!");
        assertShows(run("Steve /clan invite Bob"), "[Steve] فشل في دعوة اللاعب!");           // Bob is in a clan
        // The invited player is told which clan invited them and given the join command to type.
        List<String> out = run("Steve /clan invite Alex");
        assertShows(out, "[Alex] تمت دعوتك للانضمام لعشيرة Wolves! استخدم /clan join Wolves");
        assertShows(run("Alex /clan join Wolves"), "[Alex] انضممت للعشيرة Wolves بنجاح!");
        // Alex is only a plain member, and only the leader or a moderator may invite.
        assertShows(run("Alex /clan invite Mia"), "[Alex] فشل في دعوة اللاعب!");             // no permission

        // Once Bears is open, anyone can join it without an invitation. The clan is found by its
        // lower-case name, and the success message repeats the name as the player typed it.
        AlviVan.getInstance().getClan("bears").setOpen(true);
        assertShows(run("Mia /clan join bears"), "[Mia] انضممت للعشيرة bears بنجاح!");
        run("join Zed");
        // With two places and Steve and Alex already in, members.size() >= maxMembers holds, so
        // Zed's join fails even though he was invited.
        AlviVan.getInstance().getClan("wolves").setMaxMembers(2);
        run("Steve /clan invite Zed");
        assertShows(run("Zed /clan join Wolves"), "[Zed] فشل في الانضمام للعشيرة!");        // full
    }

    @Test
    void leaveGivesTheNameBackAndALeaderLeavingDisbandsForGood() throws Exception {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        // A war is set up first so the restart below can show that it ended with the clan.
        run("Steve /clan", "Steve click 16", "Steve click 10", "Steve click 19");     // war on Bears
        member("Steve", "Alex", "Wolves");
        List<String> out = run("Alex /clan leave");
        assertShows(out, "[Alex] غادرت العشيرة بنجاح!");
        // A player who leaves gets back their plain display name.
        assertShows(out, "[Alex] display name: Alex");
        assertShows(run("Alex /clan leave"), "[Alex] أنت لست في عشيرة!");
        // When the leader leaves, the whole clan is disbanded rather than just losing a member.
        assertShows(run("Steve /clan leave"), "[Steve] The clan has been disbanded!");
        // The restart reloads everything from storage. Wolves missing from the list and Bob's Wars
        // button without a count both show that the disband and the end of the war were saved.
        restart();
        run("join Steve", "join Bob");
        assertNotShown(run("Steve /clan list"), "Wolves");
        assertShows(run("Bob /clan"), "\"⚔️ Wars\"");                                 // the war ended
    }

    @Test
    void kickByLeaderOrModeratorNeverTheLeader() {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        member("Steve", "Alex", "Wolves");
        member("Steve", "Mia", "Wolves");
        // Mia is a member, but Alex has no rank yet.
        assertShows(run("Alex /clan kick Mia"), "[Alex] فشل في طرد اللاعب!");               // plain member
        // In the members menu, a left click on Alex's head at slot 20 makes him a moderator.
        run("Steve /clan", "Steve click 13", "Steve click 20");                            // Alex -> moderator
        // Not even a moderator can kick the leader.
        assertShows(run("Alex /clan kick Steve"), "[Alex] فشل في طرد اللاعب!");
        assertShows(run("Alex /clan kick Bob"), "[Alex] فشل في طرد اللاعب!");               // not a member
        // An unknown name gets a not-found message instead of the kick refusal.
        assertShows(run("Alex /clan kick Nobody"), "[Alex] لم يتم العثور على اللاعب!");
        List<String> out = run("Alex /clan kick Mia");
        assertShows(out, "[Alex] تم طرد Mia من العشيرة!");
        assertShows(out, "[Mia] تم طردك من العشيرة!");
    }

    @Test
    void infoAndList() {
        run("join Steve");
        // With no clans at all, list prints its empty message.
        assertShows(run("Steve /clan list"), "[Steve] لا توجد عشائر!");
        assertShows(run("Steve /clan info"), "[Steve] أنت لست في عشيرة!");
        clans("Bob:Bears:BRS");
        member("Bob", "Alex", "Bears");
        run("Steve /clan create Wolves WLV");
        List<String> out = run("Steve /clan info Bears");
        assertShows(out, "[Steve] ========== Wolves ==========");
        assertShows(out, "[Steve] القائد: Steve");
        out = run("Steve /clan list");
        // The count is the clan's number of members: Bears has Bob and Alex, and Wolves has only
        // its leader.
        assertShows(out, "[Steve] Bears [BRS] (2 أعضاء)");
        assertShows(out, "[Steve] Wolves [WLV] (1 أعضاء)");
    }

    @Test
    void clanChatReachesOnlineMembersOnly() {
        clans("Steve:Wolves:WLV");
        // When no other member is online, the message reaches no one and the sender is told so.
        assertShows(run("Steve /cc hello"), "[Steve] لا يوجد أعضاء آخرون متصلون في العشيرة!");
        member("Steve", "Alex", "Wolves");
        run("join Bob");
        // /cc and /clanchat are the same command. Online clan members get the tag in double
        // brackets, and players outside the clan get nothing.
        List<String> out = run("Steve /clanchat hello all");
        assertShows(out, "[Alex] [[WLV]] Steve: hello all");
        assertNotShown(out, "[Bob]");
        assertNotShown(out, "لا يوجد أعضاء آخرون");
        // An empty message prints the usage line.
        assertShows(run("Steve /cc"), "[Steve] الاستخدام: /clanchat <الرسالة>");
        assertShows(run("Bob /cc hi"), "[Bob] أنت لست في عشيرة!");
    }

    @Test
    void tabCompletesSubcommandsThenClanNames() {
        clans("Steve:Wolves:WLV");
        // The first word completes to the subcommands, in this order.
        assertShows(run("Steve tab /clan "), "[Steve] tab: create, join, leave, invite, kick, info, list, help");
        // After join or info, the completions are clan names filtered by the typed prefix. The
        // same works through /c.
        assertShows(run("Steve tab /c join "), "[Steve] tab: Wolves");
        assertShows(run("Steve tab /clan info W"), "[Steve] tab: Wolves");
        // kick offers no completions.
        assertShows(run("Steve tab /clan kick "), "[Steve] tab: ");
    }

    @Test
    void pendingInvitationsAcceptOnLeftClickDeclineOnRightClick() {
        clans("Steve:Wolves:WLV", "Bob:Bears:BRS");
        run("join Alex", "Steve /clan invite Alex", "Bob /clan invite Alex");
        // The main menu counts the pending invitations on its button.
        List<String> out = run("Alex /clan");
        assertShows(out, "\"✉️ Pending Invitations (2)\"");
        // For a player with no clan, slot 16 opens the invitations menu.
        out = run("Alex click 16");
        // A right click declines the invitation, and the redrawn menu shows one left.
        out = run("Alex rclick " + slotOf(out, "Bears [BRS]"));
        assertShows(out, "[Alex] Declined invitation from Bears");
        assertShows(out, "Total Invitations: 1");
        // A left click accepts. The player joins, the leader is told, and the main menu now shows
        // the clan.
        out = run("Alex click " + slotOf(out, "Wolves [WLV]"));
        assertShows(out, "[Alex] Successfully joined Wolves!");
        assertShows(out, "[Steve] Alex has joined the clan!");
        assertShows(out, "[Alex]   4 WHITE_BANNER \"Wolves [WLV]\"");
    }
}
