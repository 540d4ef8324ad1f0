/*
 * Runs the player's clan headquarters screen. Each resume refetches the clan by the army's clan
 * id. On success it stores the clan in ArmyManager, fills the header and lists members followed by
 * pending join requests; on failure it shows a toast and closes. Also on resume, the chat, leave,
 * settings and market buttons are wired against the clan held at that moment, before the fetch
 * returns. Leaving and throwing a member both send an updateClan "LEAVE" request whose body lists
 * only the affected member's id, then mark clan data dirty and close the screen.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ClanMemberItemAdapter;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ClanManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClanHQActivity extends AppCompatActivity {

    private ViewFlipper viewFlipper;
    private ClanMemberItemAdapter clanItemAdapter = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_clan_hq);
        getSupportActionBar().hide();

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(ClanHQActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is asynchronous, so setClicks on the next line reads whatever ArmyManager.clan
        // held before this resume's response arrives.
        getClanFromServer();
        setClicks();
        scrollToTop();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics,AnalyticsManager.SCREEN.MY_CLAN);
    }

    private void getClanFromServer() {
        // Falls back to the "FIRST_LOGIN" token when the army has none stored.
        String accessToken = "FIRST_LOGIN";
        if(ArmyManager.army.getAccessToken() != null)
            accessToken = ArmyManager.army.getAccessToken();

        RemoteService.getInstance().getClansServiceApi().getClan(accessToken, ArmyManager.army.getClanId(), new Callback<Clan>() {
            @Override
            public void success(Clan clan, Response response) {
                // The clan is stored globally before updateUI, because updateUI reads the about
                // text and founder id from ArmyManager.clan and the other fields from its
                // parameter; here both are the same object.
                ArmyManager.clan = clan;
                updateUI(clan);
                // Members come first, then join requests. With 4 members and 2 requests, positions
                // 0–3 are members and 4–5 are requests, which is what the click handler relies on.
                List<ArmyItem> allClanItems = new LinkedList<>();
                allClanItems.addAll(ArmyManager.clan.getMembers());
                if(ArmyManager.clan.getJoinRequests() != null){
                    allClanItems.addAll(ArmyManager.clan.getJoinRequests());
                }
                populateListView(allClanItems);

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ClanHQActivity.this, "Error getting clan details!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Sets the manager list to just the first member whose id equals the founder id, or to an
     * empty list when the founder is not among the members. For example, with founder "A" and
     * members A and B, the managers are [A].
     */
    private void updateManagers(Clan clan) {
        List<ArmyItem> managers = clan.getMembers().stream().filter(member -> member.getId().equals(clan.getFounderId())).collect(Collectors.toList());
        if(managers.size() > 0){
            // The double-brace form creates an anonymous ArrayList subclass holding that single
            // match.
            clan.setManagers(new ArrayList<ArmyItem>(){{add(managers.get(0));}});
        }else{
            clan.setManagers(new ArrayList<ArmyItem>());
        }
    }

    private void updateUI(Clan clan) {
        TextView about = (TextView) findViewById(R.id.about);
        about.setText(ArmyManager.clan.getAbout());

        ImageView clanImageView = (ImageView) findViewById(R.id.clanImage);
        CountryDescriptor countryByISO = CountriesManager.getCountryByISO(clan.getSymbolCode());
        // An unknown symbol code leaves the image view as it was instead of setting a flag.
        if(countryByISO != null) clanImageView.setImageResource(countryByISO.getFlag());

        TextView clanTitle = (TextView) findViewById(R.id.clanTitleValue);
        // Only an exact match between founder id and army id gives the founder title; a null
        // founder id falls through to "Clan Member".
        if(ArmyManager.clan.getFounderId() != null && ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())){
            clanTitle.setText("Clan Founder");
        }else {
            clanTitle.setText("Clan Member");
        }

        TextView name = (TextView) findViewById(R.id.clanName);
        name.setText(clan.getName().toUpperCase());

        TextView clanRankValue = (TextView) findViewById(R.id.clanRankValue);
        clanRankValue.setText(String.valueOf(clan.getRank()));

        TextView worthValue = (TextView) findViewById(R.id.worthValue);
        worthValue.setText(DateUtils.getCommaSeperatedNumber(clan.getWorth()));

        TextView founderValue = (TextView) findViewById(R.id.founderValue);
        founderValue.setText(clan.getFounder());
        // Underlined to signal it can be tapped; the tap opens the profile of the founder id held
        // in ArmyManager.clan at click time.
        founderValue.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        founderValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColonyProfileDialog.show(ClanHQActivity.this, ArmyManager.clan.getFounderId(), null);
            }
        });

        TextView membersValue = (TextView) findViewById(R.id.membersValue);
        // Shows the count against a fixed 50, e.g. 12 members gives "12/50" and a null list gives
        // "0/50".
        membersValue.setText((clan.getMembers() != null ? clan.getMembers().size() : 0) + "/50");

        Button btnBack = (Button) findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void scrollToTop() {
    }

    private void setClicks() {
        Button btnMessages = (Button) findViewById(R.id.btnMessages);
        btnMessages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(ArmyManager.army.getJoinedClanDate() != 0 && ArmyManager.clan.getFounderId() != null && !ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())){
                    long currentTime = System.currentTimeMillis();
                    long diff = (currentTime - ArmyManager.army.getJoinedClanDate())/1000/3600;
                    gotoMessages();
                }else{
                    gotoMessages();
                }

            }

            // Passes the recipient through the shared MessagesManager fields rather than Intent
            // extras: the clan id and name, and a flag marking this as a clan chat. These must be
            // set before the chat activity starts.
            private void gotoMessages() {
                MessagesManager.toId = ArmyManager.clan.getId();
                MessagesManager.to = ArmyManager.clan.getName();
                MessagesManager.fromClan = true;
                Intent intent = new Intent(ClanHQActivity.this, ChatRoomActivity.class);
                startActivity(intent);
            }
        });

        TextView btnLeave = (TextView) findViewById(R.id.btnLeave);
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accessToken = "FIRST_LOGIN";
                if(ArmyManager.army.getAccessToken() != null)
                    accessToken = ArmyManager.army.getAccessToken();

                // The leave body is a fresh Clan whose only content is one member carrying just
                // the player's id.
                Clan clan = new Clan();
                List<ArmyItem> members = new ArrayList<>();
                ArmyItem armyItem = new ArmyItem();
                armyItem.setId(ArmyManager.army.getId());
                members.add(armyItem);
                clan.setMembers(members);


                RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, ArmyManager.clan.getId(), "LEAVE", clan,
                        new Callback<Clan>() {
                            @Override
                            public void success(Clan clan_, Response response) {
                                // On success the local clan link is cleared, the dirty flags are
                                // raised so clan data is refetched, and the army is saved before
                                // the screen closes.
                                ArmyManager.army.setClanId(null);
                                ArmyManager.clan = null;
                                ArmyManager.clanItems = null;
                                DirtyManager.updateClans = true;
                                DirtyManager.updateMyClan = true;
                                ArmyManager.saveArmyOnLocal(ClanHQActivity.this);
                                onBackPressed();
                                Toast.makeText(ClanHQActivity.this, "You left the clan successfully!", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(ClanHQActivity.this, "Error Leaving clan!", Toast.LENGTH_LONG).show();
                            }


                        });
            }
        });

        Button createClanTextView = (Button) findViewById(R.id.btnRequirements);
        // The role is read once, when the buttons are wired. "MEMBER" gets the view-only label and
        // any other role gets the edit label; both open the same CreateClanActivity with the
        // current clan as an extra.
        String role = ClanManager.getInstance().getRole(ArmyManager.army.getId(), ArmyManager.clan);
        createClanTextView.setText(role.equals("MEMBER") ? "VIEW SETTINGS" : "EDIT SETTINGS");
        createClanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClanHQActivity.this, CreateClanActivity.class);
                intent.putExtra(CreateClanActivity.CLAN, ArmyManager.clan);
                startActivity(intent);
            }
        });

        //ClanMarket
        Button clanMarketButton = (Button) findViewById(R.id.btnMarket);
        clanMarketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClanHQActivity.this, MarketActivity.class);
                // The market receives the clan under the same CreateClanActivity.CLAN key used for
                // the settings screen.
                intent.putExtra(CreateClanActivity.CLAN, ArmyManager.clan);
                startActivity(intent);
            }
        });

        // The button is wired regardless; the remote config flag only decides whether it is
        // visible.
        boolean showClanMarket = FireBaseRemoteConfigManager.getInstance().getBoolean(FireBaseRemoteConfigManager.SHOW_CLAN_MARKET);
        if(!showClanMarket){
            clanMarketButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clan_hq, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void populateListView(List<ArmyItem> clanItems) {
        // A null list returns before any adapter is created, so the list view keeps its previous
        // contents.
        if(clanItems == null) return;
        ListView clanMembersListView = (ListView) findViewById(R.id.membersListView);

        boolean isManager = false;
        if (ArmyManager.clan.getManagers() != null)
            isManager = ArmyManager.clan.getManagers().stream().anyMatch(army -> army.getId().equals(ArmyManager.army.getId()));

        String role = ClanManager.getInstance().getRole(ArmyManager.army.getId(), ArmyManager.clan);
        // A new adapter built with the caller's role replaces any earlier one on every successful
        // fetch.
        clanMembersListView.setAdapter(clanItemAdapter = new ClanMemberItemAdapter(this, clanItems, role));
        clanItemAdapter.notifyDataSetChanged();
        onItemClick(clanMembersListView);
    }

    private void onItemClick(ListView clanMembersListView) {
        if(clanMembersListView == null) return;

        clanMembersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // join requests follow the members in the list and are not members to throw
                if(i >= ArmyManager.clan.getMembers().size()) return;
                ArmyItem currentMember = ArmyManager.clan.getMembers().get(i);
                // Throwing is allowed for the founder, or for anyone when the clan has no founder
                // id. With founder "A", player A tapping member B gets the dialog, while player B
                // tapping anyone gets nothing.
                boolean isManager = (ArmyManager.clan.getFounderId() == null || ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId()));

                if(!isManager) return;
                // Tapping your own row never offers to throw yourself.
                if(ArmyManager.army.getId().equals(currentMember.getId())) return;

                GeneralDialogCallBack callback  = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        String accessToken = "FIRST_LOGIN";
                        if(ArmyManager.army.getAccessToken() != null)
                            accessToken = ArmyManager.army.getAccessToken();

                        // Same body shape as the leave request, but it carries the chosen member's
                        // id instead of the player's.
                        Clan clan = new Clan();
                        List<ArmyItem> members = new ArrayList<>();
                        ArmyItem armyItem = new ArmyItem();
                        armyItem.setId(currentMember.getId());
                        members.add(armyItem);
                        clan.setMembers(members);


                        RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, ArmyManager.clan.getId(), "LEAVE", clan,
                                new Callback<Clan>() {
                                    @Override
                                    public void success(Clan clan_, Response response) {
                                        // The local ArmyManager.clan is not edited; only the dirty
                                        // flags are raised before the screen closes.
                                        DirtyManager.updateClans = true;
                                        DirtyManager.updateMyClan = true;
                                        onBackPressed();
                                        Toast.makeText(ClanHQActivity.this, "Member was thrown successfully!", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(ClanHQActivity.this, "Error throwning member!", Toast.LENGTH_LONG).show();
                                    }


                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                };

                // The throw request is sent only from onOk; cancelling the dialog does nothing.
                DialogManager.showGeneralDialog(ClanHQActivity.this, getLayoutInflater(), "Throw Member",
                        "Would you like to throw " + currentMember.getName() + "?", "This member will not be able to see the clan messages.", false, true,
                        null, null, callback, false);



            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
