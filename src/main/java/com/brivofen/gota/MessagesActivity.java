/*
 * Runs a full-screen messages screen. The recipient and the mode are held in static
 * MessagesManager fields (toId, to, isClan) and checked against ArmyManager's army and clan. Each
 * onResume rebinds the views from that shared state, wires the recipient and send taps, and flips
 * either to the no-army page or to the first page. In direct mode, tapping the recipient bar opens
 * RanksActivity with MessagesManager.fromMessages set. Tapping a listed message asks whether to
 * message its other party, then rewrites the recipient fields and rebinds. The send button is
 * wired only when the army has an id.
 */
package com.brivofen.gota;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.MessagesAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.server.Message;

import java.util.List;

public class MessagesActivity extends AppCompatActivity {
    private Context context = this;
    public ListView lvMessagesList = null;
    private ImageView btnSend;
    public FrameLayout sendMessageFooter;
    private EditText etMessageBody;
    private FrameLayout newMessageContainer;
    private TextView tvRecipient;
    private TextView tvTotalMessages;
    private ViewFlipper viewFlipper;
    /**
     * Messages behind the list. The item-click handler reads this list by position and does
     * nothing while it is null.
     */
    public List<Message> messages;
    public MessagesAdapter adapter = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the hidden system UI are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_messages);
        // The theme must provide an action bar, because getSupportActionBar() returns null
        // otherwise and hide() would throw.
        getSupportActionBar().hide();

        // Fetched once here; onResume uses it to log the screen each time the activity comes back.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.MESSAGES);

        // All view binding and listener wiring run on every resume rather than once in onCreate.
        // As a result, recipient changes made to MessagesManager while another activity such as
        // RanksActivity was on top show up when this one returns.
        updateUI();

        setClicks();

        // Without an army id the screen shows flipper page 2 and hides the recipient bar that
        // updateUI has just made visible. In that case the send button is never wired.
        if (ArmyManager.army.getId() == null) {
            viewFlipper.setDisplayedChild(2);
            newMessageContainer.setVisibility(View.GONE);
        } else {
            // The send button is wired before loading starts; getMessagesFromServer then flips to
            // page 0.
            onSendMessageClick();
            getMessagesFromServer();
        }
    }

    /**
     * Rebinds every view field from the layout and sets their state from MessagesManager. A null
     * toId shows "No Recipient" and disables the body; a recipient named "Bob" shows "To: Bob" and
     * enables it. It can run repeatedly, and the reply dialog calls it again after changing the
     * recipient.
     */
    private void updateUI() {
        sendMessageFooter = (FrameLayout) findViewById(R.id.sendMessageFooter);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        etMessageBody = (EditText)findViewById(R.id.etMessageBody);
        tvRecipient = (TextView)findViewById(R.id.tvRecipient);
        tvRecipient.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        newMessageContainer = (FrameLayout) findViewById(R.id.newMessageContainer);
        newMessageContainer.setVisibility(View.VISIBLE);
        TextView tvTo = (TextView) findViewById(R.id.tvTo);
        if (MessagesManager.toId != null) {
            tvTo.setText("To: " + MessagesManager.to);
        } else {
            tvTo.setText("No Recipient");
        }

        // In clan mode the underlined recipient link is hidden, and the recipient is
        // ArmyManager.clan, as set by setClicks and the reply dialog.
        if (MessagesManager.isClan) {
            tvRecipient.setVisibility(View.GONE);
        } else {
            tvRecipient.setVisibility(View.VISIBLE);
        }

        if (MessagesManager.toId != null) {
            etMessageBody.setEnabled(true);
        } else {
            etMessageBody.setEnabled(false);
        }

        // The back button runs the normal back navigation, which closes this screen.
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }



    /**
     * Wires the recipient bar. In direct mode it sets MessagesManager.fromMessages, opens
     * RanksActivity and shows a toast telling the user to pick an army. In clan mode it points
     * toId and to at ArmyManager.clan without rebinding, so the new values appear on the next
     * updateUI.
     */
    private void setClicks() {
        // This lookup covers a call made before updateUI; onResume always binds the view first.
        if (newMessageContainer == null) {
            newMessageContainer = (FrameLayout) findViewById(R.id.newMessageContainer);
        }

        newMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MessagesManager.isClan) {
                    MessagesManager.fromMessages = true;
                    Intent intent = new Intent(MessagesActivity.this, RanksActivity.class);
                    startActivity(intent);
                    Toast.makeText(MessagesActivity.this, "Click on army to send message...", Toast.LENGTH_LONG).show();
                } else {
                    MessagesManager.isClan = true;
                    MessagesManager.toId = ArmyManager.clan.getId();
                    MessagesManager.to = ArmyManager.clan.getName();
                }
            }
        });
    }

    /**
     * Shows flipper page 0 and works out the access token and an owner id. The owner is the clan's
     * id in clan mode and the army's id otherwise, so ArmyManager.army, and the clan in clan mode,
     * must be non-null.
     */
    private void getMessagesFromServer() {
        viewFlipper.setDisplayedChild(0);

        String accessToken = null;
        if (ArmyManager.army.getAccessToken() != null) {
            accessToken = ArmyManager.army.getAccessToken();
        }
        String owner = "";
        if (MessagesManager.isClan) {
            owner = ArmyManager.clan.getId();
        } else {
            owner = ArmyManager.army.getId();
        }
    }

    /**
     * Gives the list a new MessagesAdapter over the given list and attaches the reply handler;
     * stackFromBottom anchors the items to the bottom. The adapter uses the parameter while the
     * click handler reads the messages field, so the two must hold the same list for positions to
     * line up. Any exception is swallowed.
     */
    private void showMessages(List<Message> messages) {
        try {
            lvMessagesList = (ListView) findViewById(R.id.messagesList);
            lvMessagesList.setStackFromBottom(true);
            adapter = new MessagesAdapter(MessagesActivity.this, messages);
            lvMessagesList.setAdapter(adapter);

            onItemClick(lvMessagesList);
        } catch (Exception e){

        }
    }

    /**
     * Sets a tap handler that, in direct mode only, asks whether to message the other party of the
     * tapped message. The other party is the recipient when the army sent the message and the
     * sender otherwise. With army id "A", a message from A to B targets B, and one from C to A
     * targets C.
     */
    private void onItemClick(ListView lvMessagesList) {
        if (lvMessagesList == null) {

            return;
        }

        lvMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (messages == null) {
                    return;
                }

                GeneralDialogCallBack dialogCallBack = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // The body is disabled first; updateUI below enables it again whenever the
                        // new toId is non-null.
                        etMessageBody.setEnabled(false);
                        if (!MessagesManager.isClan) {
                            if (messages.get(position).getFromId().equals(ArmyManager.army.getId())) {
                                MessagesManager.toId = messages.get(position).getToId();
                                MessagesManager.to = messages.get(position).getTo();
                            } else {
                                MessagesManager.toId = messages.get(position).getFromId();
                                MessagesManager.to = messages.get(position).getFrom();
                            }
                            MessagesManager.isClan = false;
                        } else {
                            MessagesManager.isClan = true;
                            MessagesManager.toId = ArmyManager.clan.getId();
                            MessagesManager.to = ArmyManager.clan.getName();
                        }
                        updateUI();
                    }

                    @Override
                    public void onCancel() {

                    }
                };

                // Clan mode opens no dialog, so a tap on a message changes nothing there.
                if (!MessagesManager.isClan) {
                    if (messages.get(position).getFromId().equals(ArmyManager.army.getId())) {
                        DialogManager.showGeneralDialog(MessagesActivity.this, getLayoutInflater(), "Message",
                                "Would like to message " + messages.get(position).getTo() + "?",
                                "The message is private and will only be visible to the recipient", false, true,
                                null, null, dialogCallBack, false);
                    } else {
                        DialogManager.showGeneralDialog(MessagesActivity.this, getLayoutInflater(), "Message",
                                "Would like to message " + messages.get(position).getFrom() + "?",
                                "The message is private and will only be visible to the recipient", false, true,
                                null, null, dialogCallBack, false);
                    }
                }
            }
        });
    }

    private void sendMessageToServer() {

        // Only a zero-length body is rejected; a body made only of spaces passes.
        if (etMessageBody.getText().toString().isEmpty()) {
            Toast.makeText(MessagesActivity.this, "Message is empty", Toast.LENGTH_LONG).show();
            return;
        }

        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String accessToken = null;
        if (ArmyManager.army.getAccessToken() != null) {
            accessToken = ArmyManager.army.getAccessToken();
        }

        // After a non-empty send attempt the button is hidden, and nothing in this class makes it
        // visible again.
        btnSend.setVisibility(View.GONE);
    }

    /**
     * Looks up the send button and routes its clicks to sendMessageToServer. Any exception during
     * the lookup is swallowed, and the button is then left without a listener.
     */
    private void onSendMessageClick() {
        try {
            btnSend = (ImageView) findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageToServer();
                }
            });
        } catch (Exception e) {

        }
    }
}
