/*
 * Drives the game's clan and chat screens under Robolectric against the test server, checking each
 * outcome by a toast and by the server's stored JSON. Each test first makes the player's game at
 * level 3 through start(), or lazily through action(). It then seeds other armies and clans
 * straight on the server with send(), and walks the screens through action(), clanHq() and
 * memberActions(). The home base sits in an instance field, while the player's army, clan and
 * cached clan list are static ArmyManager state shared with the game. The @After pause keeps
 * replies from one test off the next test's screens.
 */
package com.brivofen.gota;

import static com.brivofen.gota.TradeJobsTest.dialog;
import static com.brivofen.gota.TradeJobsTest.row;
import static com.brivofen.gota.TradeJobsTest.send;
import static com.brivofen.gota.Host.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 50-55: clans, their members, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class ClanJobsTest {

    /**
     * Null until start() runs; JUnit makes a fresh instance for each test, so a test that skips
     * start() gets its game from action().
     */
    private HomeBaseActivity home;

    /** Lets the replies still on their way reach the screens of this test before the next one starts. */
    @After
    public void drain() throws InterruptedException {
        // Half a second of real time for replies on other threads, then Host.idle() so the work
        // they queued is handled now rather than during the next test.
        Thread.sleep(500);
        Host.idle();
    }

    /** Starts the game at level 3 (clans open), then taps the action's button on the actions page. */
    private Activity action(int button) {
        if (home == null) {
            start();
        }
        // Page 2 of the information pager holds the buttons; the 500 ms advance lets the page
        // change settle before the tap.
        home.updateInformationViewPager(2);
        Host.advance(500);
        Host.tap(home.findViewById(button));
        return Host.next(home);
    }

    private void start() {
        home = (HomeBaseActivity) Player.startGame("Player");
        ArmyManager.army.setLevel(3);
        // Saved locally so the level the clan screens read is 3, not the new game's own.
        ArmyManager.saveArmyOnLocal(home);
        // Drops any clan list a previous test left in the static ArmyManager field.
        ArmyManager.clanItems = null;
    }

    /** Another player's army, as its game creates it. */
    private static JsonObject army(String name) {
        // The JSON is built by concatenation, so a name holding a quote would break it; the tests
        // read "id" and "accessToken" from the server's reply.
        return send("POST", "/armies", null, "{\"name\":\"" + name + "\",\"countryCode\":\"US\",\"level\":5,\"worth\":500}");
    }

    /** A clan founded by the army, as the founder's game creates it; its id. */
    private static String clan(String name, String founderId, int minLevel) {
        // The tests use minLevel to block the level-3 player: "Elite" asks for 10, and its dialog
        // hides the join button.
        return send("POST", "/clans", null, "{\"name\":\"" + name + "\",\"about\":\"About " + name + "\",\"founderId\":\"" + founderId
                + "\",\"founder\":\"" + name + " founder\",\"minLevel\":" + minLevel + ",\"welcomeText\":\"Welcome to " + name + "\"}").get("id").getAsString();
    }

    private static void clanAction(String clanId, String action, JsonObject by, String armyId) {
        // Sends the given army's access token, so JOIN is sent by the joining army itself or by
        // the founder, and APPROVE by the founder; the body names one member.
        send("PUT", "/clans/" + clanId + "/" + action, by.get("accessToken").getAsString(), "{\"members\":[{\"id\":\"" + armyId + "\"}]}");
    }

    /** The player's game as it is on a start in the clan: the clan id and the clan fetched. */
    private static void inClan(String clanId) {
        ArmyManager.army.setClanId(clanId);
        // Nulled first so the wait below passes only once persistClanFromServer has stored a
        // freshly fetched clan, not one left over.
        ArmyManager.clan = null;
        ArmyManager.persistClanFromServer();
        assertTrue(Host.waitFor(() -> ArmyManager.clan != null));
    }

    private static String clanJson(String clanId) {
        // contains() checks on this string depend on the server's field order, e.g. "members"
        // listing the founder before the recruit.
        return Host.server.data("clans").getAsJsonObject().get(clanId).toString();
    }

    /** The clans screen, then MY CLAN. */
    private Activity clanHq() {
        Activity clans = action(R.id.btnClans);
        Host.tap(clans.findViewById(R.id.btnCreateClan));
        Activity hq = Host.next(clans);
        // The members list's adapter is set only after the clan's members have loaded, so rows can
        // be looked up right away.
        assertTrue(Host.waitFor(() -> ((ListView) hq.findViewById(R.id.membersListView)).getAdapter() != null));
        return hq;
    }

    private static int position(ListView list, String name) {
        // Linear search; each item must be a ClanItem or an ArmyItem, otherwise the cast throws.
        // Returns -1 when no row has the name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String n = item instanceof com.brivofen.gota.vo.server.ClanItem ? ((com.brivofen.gota.vo.server.ClanItem) item).getName()
                    : ((com.brivofen.gota.vo.server.ArmyItem) item).getName();
            if (name.equals(n)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void browseAndJoinClan() {
        start();
        JsonObject founder = army("Wolf");
        String wolves = clan("Iron Wolves", founder.get("id").getAsString(), 3);
        clan("Elite", army("Ace").get("id").getAsString(), 10);
        JsonObject host = army("Host");
        String packed = clan("Packed", host.get("id").getAsString(), 1);
        // Guests 1 to 49 join and are approved, which with the founder makes 50 members, the count
        // at which the dialog says the clan is full.
        for (int i = 1; i < 50; i++) {
            String guest = army("Guest" + i).get("id").getAsString();
            clanAction(packed, "JOIN", host, guest);
            clanAction(packed, "APPROVE", host, guest);
        }
        Activity clans = action(R.id.btnClans);
        ListView list = clans.findViewById(R.id.clansListView);
        // The clan list arrives asynchronously; waiting for "Elite" means all three seeded clans
        // are in.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && position(list, "Elite") >= 0));

        row(list, position(list, "Packed"));
        assertTrue("50 members", Host.texts(dialog()).contains("This clan is full!"));

        row(list, position(list, "Elite"));
        View elite = dialog();
        assertTrue(Host.waitFor(() -> elite.findViewById(R.id.llContainer).getVisibility() == View.VISIBLE));
        // INVISIBLE, not GONE: the dialog keeps the button's space.
        assertEquals("level 10 asked", View.INVISIBLE, elite.findViewById(R.id.btnOk).getVisibility());

        row(list, position(list, "Iron Wolves"));
        View join = dialog();
        assertTrue(Host.waitFor(() -> join.findViewById(R.id.llContainer).getVisibility() == View.VISIBLE));
        assertEquals("Welcome to Iron Wolves", ((TextView) join.findViewById(R.id.tvWelcomeText)).getText().toString());
        Host.tap(join.findViewById(R.id.btnOk));
        assertTrue(Host.waitFor(() -> "Join request created successfully!".equals(toast())));
        // The join request is stored under the player's army id, as the only request.
        assertTrue(clanJson(wolves).contains("\"joinRequests\":[{\"id\":\"" + ArmyManager.army.getId() + "\"}]"));
    }

    @Test
    public void createAndEditClan() {
        // No start() here, so action() creates the game.
        Activity clans = action(R.id.btnClans);
        assertEquals("CREATE CLAN", ((TextView) clans.findViewById(R.id.clanTv)).getText().toString());
        Host.tap(clans.findViewById(R.id.btnCreateClan));
        Activity create = Host.next(clans);
        EditText name = create.findViewById(R.id.etName);
        // The toast before the tap is kept so an unchanged toast proves an empty name sends
        // nothing.
        String before = toast();
        Host.tap(create.findViewById(R.id.btnCreateClan));
        assertEquals("empty name: nothing sent", before, toast());
        assertNull(ArmyManager.army.getClanId());
        name.setText("Night Owls");
        ((EditText) create.findViewById(R.id.etAbout)).setText("We fly at night");
        Host.tap(create.findViewById(R.id.btnCreateClan));
        assertTrue(Host.waitFor(() -> "Clan created successfully!".equals(toast())));
        String clanId = ArmyManager.army.getClanId();
        assertNotNull(clanId);
        assertTrue(clanJson(clanId).contains("\"founderId\":\"" + ArmyManager.army.getId() + "\""));
        // The create screen finishes itself once the clan exists.
        assertTrue(create.isFinishing());

        Activity hq = clanHq();
        // The founder sees EDIT SETTINGS; a plain member sees VIEW SETTINGS, as leaveClan checks.
        assertEquals("EDIT SETTINGS", ((TextView) hq.findViewById(R.id.btnRequirements)).getText().toString());
        Host.tap(hq.findViewById(R.id.btnRequirements));
        Activity edit = Host.next(hq);
        assertEquals("EDIT CLAN", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Night Owls", ((EditText) edit.findViewById(R.id.etName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etAbout)).setText("We hunt at night");
        Host.tap(edit.findViewById(R.id.btnCreateClan));
        assertTrue(Host.waitFor(() -> "Clan updated successfully!".equals(toast())));
        assertTrue(clanJson(clanId).contains("\"about\":\"We hunt at night\""));
    }

    /** Taps the actions button of the member's row of the clan headquarters. */
    private static View memberActions(Activity hq, String name) {
        ListView list = hq.findViewById(R.id.membersListView);
        int at = position(list, name);
        // getView builds a new row from the adapter rather than using the row on screen, so the
        // row needs no scrolling into view.
        Host.tap(list.getAdapter().getView(at, null, list).findViewById(R.id.btnAction));
        return dialog();
    }

    @Test
    public void manageClanMembers() {
        start();
        // The player's own army founds the clan on the server, then inClan makes the game load it.
        String clanId = clan("Chiefs", ArmyManager.army.getId(), 1);
        inClan(clanId);
        JsonObject recruit = army("Recruit");
        String recruitId = recruit.get("id").getAsString();
        // The recruit asks with its own token, so it shows in the clan as a pending request.
        clanAction(clanId, "JOIN", recruit, recruitId);

        Activity hq = clanHq();
        View d = memberActions(hq, "Recruit");
        assertEquals(View.VISIBLE, d.findViewById(R.id.approveDeclineContainer).getVisibility());
        Host.tap(d.findViewById(R.id.btnOk));
        assertTrue(Host.waitFor(() -> "Member approved and joined the clan successfully!".equals(toast())));
        assertTrue(clanJson(clanId).contains("\"members\":[{\"id\":\"" + ArmyManager.army.getId() + "\"},{\"id\":\"" + recruitId + "\"}]"));

        // The clan screen is opened again after each change so its list reflects the server's new
        // state.
        hq = clanHq();
        d = memberActions(hq, "Recruit");
        Host.tap(d.findViewById(R.id.promoteContainer));
        Host.tap(d.findViewById(R.id.btnOk));
        assertTrue(Host.waitFor(() -> "Member promoted successfully!".equals(toast())));
        assertTrue(clanJson(clanId).contains("\"managers\":[{\"id\":\"" + recruitId + "\"}]"));

        hq = clanHq();
        ListView list = hq.findViewById(R.id.membersListView);
        // Tapping the row itself, not its actions button, opens the dialog whose OK throws the
        // member out.
        row(list, position(list, "Recruit"));
        Host.tap(dialog().findViewById(R.id.btnOk));
        assertTrue(Host.waitFor(() -> "Member was thrown successfully!".equals(toast())));
        // The recruit's id must be gone from every list of the clan: members, managers and join
        // requests.
        assertFalse(clanJson(clanId).contains(recruitId));
    }

    @Test
    public void leaveClan() {
        start();
        JsonObject founder = army("Boss");
        String clanId = clan("Leavers", founder.get("id").getAsString(), 1);
        clanAction(clanId, "JOIN", founder, ArmyManager.army.getId());
        // The founder's token joins the player and approves them, so the player enters as a plain
        // member.
        clanAction(clanId, "APPROVE", founder, ArmyManager.army.getId());
        inClan(clanId);
        Activity hq = clanHq();
        assertEquals("VIEW SETTINGS", ((TextView) hq.findViewById(R.id.btnRequirements)).getText().toString());
        Host.tap(hq.findViewById(R.id.btnLeave));
        assertTrue(Host.waitFor(() -> "You left the clan successfully!".equals(toast())));
        // Leaving clears the clan id in the local army as well as on the server.
        assertNull(ArmyManager.army.getClanId());
        assertFalse(clanJson(clanId).contains(ArmyManager.army.getId()));
    }

    /** The chat fragment of the chat room whose target (or type) the arguments name. */
    private static Fragment chatTab(Activity chat, String target) {
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            // Fragments are matched by either argument, so "GENERAL" matches the general room's
            // target id, while "CLAN" and "PRIVATE" match a message type; null if none match, and
            // the callers' getView() then throws.
            if (f.getArguments() != null && (target.equals(f.getArguments().getString(GroupMessagesFragment.TO_ID))
                    || target.equals(f.getArguments().getString(GroupMessagesFragment.MESSAGE_TYPE)))) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void groupAndClanChat() {
        start();
        JsonObject friend = army("Friend");
        // Posted before the chat opens, so the general room holds exactly this one message.
        send("POST", "/messages?toId=GENERAL&type=GROUP&message=Hello%20all", friend.get("accessToken").getAsString(), null);
        String clanId = clan("Talkers", ArmyManager.army.getId(), 1);
        inClan(clanId);
        Activity chat = action(R.id.btnChatRoom);
        ((com.google.android.material.tabs.TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Run after the tab change so the selected tab's fragment and its view exist.
        Host.idle();
        View general = chatTab(chat, "GENERAL").getView();
        ListView list = general.findViewById(R.id.messagesList);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("Hello all"));
        Host.tap(general.findViewById(R.id.btnSend));
        // Checked without waiting: the empty-body toast is shown without any server call.
        assertEquals("Message is empty", toast());
        ((EditText) general.findViewById(R.id.etMessageBody)).setText("Hi friend");
        Host.tap(general.findViewById(R.id.btnSend));
        assertTrue(Host.waitFor(() -> "Message sent successfully!".equals(toast())));
        assertTrue(Host.server.data("messages").toString().contains("\"toId\":\"GENERAL\",\"message\":\"Hi friend\""));

        ((com.google.android.material.tabs.TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Host.idle();
        View clan = chatTab(chat, "CLAN").getView();
        ((EditText) clan.findViewById(R.id.etMessageBody)).setText("Rally at dawn");
        Host.tap(clan.findViewById(R.id.btnSend));
        // The clan room's messages are stored with the clan id as their target; the trailing comma
        // requires another field after the message.
        assertTrue(Host.waitFor(() -> Host.server.data("messages").toString().contains("\"toId\":\"" + clanId + "\",\"message\":\"Rally at dawn\",")));
    }

    @Test
    public void privateMessage() {
        start();
        army("Pen Pal");
        com.brivofen.gota.storage.DirtyManager.updateRanks = true;
        Activity chat = action(R.id.btnChatRoom);
        ((com.google.android.material.tabs.TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.idle();
        View tab = chatTab(chat, "PRIVATE").getView();
        EditText body = tab.findViewById(R.id.etMessageBody);
        // The body is disabled until a recipient is picked from the ranks screen.
        assertFalse("no recipient yet", body.isEnabled());
        Host.tap(tab.findViewById(R.id.newMessageContainer));
        Activity ranks = Host.next(chat);
        ListView list = ranks.findViewById(R.id.ranksListView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && position(list, "Pen Pal") >= 0));
        row(list, position(list, "Pen Pal"));
        Host.tap(dialog().findViewById(R.id.btnCancel));
        // Three seconds of clock pass after the dialog is closed before the recipient is expected
        // on the private tab.
        Host.advance(3_000);
        assertTrue(body.isEnabled());
        assertEquals("Pen Pal", ((TextView) tab.findViewById(R.id.tvTo)).getText().toString());
        body.setText("Truce?");
        Host.tap(tab.findViewById(R.id.btnSend));
        assertTrue(Host.waitFor(() -> "Message sent successfully!".equals(toast())));
        // The stored message names its recipient by army name.
        assertTrue(Host.server.data("messages").toString().contains("\"to\":\"Pen Pal\""));
    }
}
