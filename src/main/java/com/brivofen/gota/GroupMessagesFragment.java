/*
 * Shows a group or clan message thread and sends new messages to it. The recipient id, recipient
 * name and message type come from the fragment arguments. A ViewFlipper switches between loading,
 * list and empty children while the thread is fetched from the remote messages service.
 * onViewCreated binds the views, then stops with an empty state for an army without an id or a
 * clan thread without a clan. Otherwise it wires the send button and loads the thread. A
 * successful send reloads the thread, bumps a per-type local counter, saves it and resets the
 * message count through MessagesManager.
 */
package com.brivofen.gota;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.GroupMessagesAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;
import com.brivofen.gota.vo.server.MessageType;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMessagesFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private EditText etMessageBody;
    private ImageView btnSend;
    private TextView tvTo;

    private TextView tvRecipient;
    private TextView noMessagesTv;
    private boolean isClan;
    private String to;
    private MessageType messageType;
    private String toId;
    private boolean isGroup;
    /**
     * Holds the last non-empty list returned by the server; it is left unchanged when a fetch
     * fails or returns nothing.
     */
    public List<Message> messages;
    public ListView lvMessagesList = null;
    public GroupMessagesAdapter groupMessagesAdapter = null;
    /**
     * Argument keys that the creator of this fragment must put in its arguments bundle.
     */
    public static String TO = "TO";
    public static String TO_ID = "TO_ID";
    public static String MESSAGE_TYPE = "MESSAGE_TYPE";
    private ViewFlipper viewFlipper; // 0 = loading, 1 = messages, 2 = no messages
    private FrameLayout newMessageContainer;
    private TextView tvTotalMessages;
    private RelativeLayout messagesContainer;
    /**
     * Bound in updateUI and public so other code can reach the footer.
     */
    public FrameLayout sendMessageFooter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.MESSAGES);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        toId = this.getArguments().getString(GroupMessagesFragment.TO_ID);
        to = this.getArguments().getString(GroupMessagesFragment.TO);
        // The type is optional. Without it messageType stays null, neither clan nor group handling
        // applies, and sends carry a null type. valueOf throws if the string is not a constant
        // name.
        if (this.getArguments().getString(GroupMessagesFragment.MESSAGE_TYPE) != null) {
            messageType = MessageType.valueOf(this.getArguments().getString(GroupMessagesFragment.MESSAGE_TYPE));
        }
        // Must come before the guards below, because they use viewFlipper, newMessageContainer,
        // noMessagesTv and etMessageBody.
        updateUI();

        // Without a server id no send listener is set and no fetch runs; the empty child shows "No
        // messages!" and input is disabled.
        if (ArmyManager.army.getId() == null) {
            viewFlipper.setDisplayedChild(2);
            newMessageContainer.setVisibility(View.GONE);
            noMessagesTv.setText("No messages!");
            etMessageBody.setEnabled(false);
            return;
        }
        if (messageType == MessageType.CLAN) {
            // A clan thread for an army with no clan id ends the same way, with its own message.
            if (ArmyManager.army.getClanId() == null) {
                viewFlipper.setDisplayedChild(2);
                newMessageContainer.setVisibility(View.GONE);
                noMessagesTv.setText("You are not in a clan!");
                etMessageBody.setEnabled(false);
                return;
            } else {
                long joinedSeconds = ArmyManager.army.getJoinedClanDate();
                // Applies only when a join time is set, the clan is loaded with a founder id and
                // the army is not the founder.
                if (joinedSeconds != 0 && ArmyManager.clan != null && ArmyManager.clan.getFounderId() != null && !ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())) {

                    long now = System.currentTimeMillis();
                    // The stored value is subtracted from the current time in milliseconds. For
                    // example, 7,200,000 ms elapsed becomes 7,200 s and then 2 hours.
                    joinedSeconds = now - joinedSeconds;
                    joinedSeconds = joinedSeconds / 1000;
                    joinedSeconds = joinedSeconds / 60 / 60; // hours in the clan
                }
            }

        }
        // The send listener is wired only past the guards, so blocked cases never get a working
        // send button.
        onSendMessageClick();
        getMessagesFromServer();

    }

    private void updateUI() {
        viewFlipper = getView().findViewById(R.id.viewFlipper);
        newMessageContainer = getView().findViewById(R.id.newMessageContainer);
        // updateGroupView, called at the end, sets this container back to GONE, so it finishes
        // hidden.
        newMessageContainer.setVisibility(View.VISIBLE);
        tvTo = getView().findViewById(R.id.tvTo);
        tvRecipient = getView().findViewById(R.id.tvRecipient);
        tvRecipient.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        messagesContainer = getView().findViewById(R.id.messagesContainer);
        sendMessageFooter = getView().findViewById(R.id.sendMessageFooter);
        etMessageBody = (EditText) getView().findViewById(R.id.etMessageBody);
        noMessagesTv = getView().findViewById(R.id.noMessagesTv);
        updateGroupView();
    }

    /**
     * Stretches the messages container to full size with a zero top margin and enables the input.
     */
    private void updateGroupView() {
        newMessageContainer.setVisibility(View.GONE);
        messagesContainer.setLayoutParams(getLayoutParams(0));
        etMessageBody.setEnabled(true);
    }

    private void getMessagesFromServer() {
        // Shows the loading child until a callback switches it.
        viewFlipper.setDisplayedChild(0);
        // Uses the literal "FIRST_LOGIN" as the token when the army has no access token.
        String token = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        RemoteService.getInstance().getMessagesServiceApi().getGroupMessages(token, toId,
                new Callback<List<Message>>() {
                    @Override
                    public void success(List<Message> msgs, Response response) {
                        if (msgs.size() == 0) {
                            // An empty thread shows the empty child and leaves messages and the
                            // list untouched.
                            viewFlipper.setDisplayedChild(2);
                        } else {
                            viewFlipper.setDisplayedChild(1);
                            messages = msgs;
                            showMessages(messages);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Failure shows the list child rather than the empty one, so any list
                        // already shown stays visible.
                        viewFlipper.setDisplayedChild(1);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Failed to get messages!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void showMessages(List<Message> messages) {
        // If the view is gone when the response arrives, the exception is caught and nothing is
        // shown.
        try {
            lvMessagesList = (ListView) getView().findViewById(R.id.messagesList);
            lvMessagesList.setStackFromBottom(true); // Scrolls the list to the last message
            // A new adapter over the fetched list is built on every load.
            groupMessagesAdapter = new GroupMessagesAdapter(getActivity(), messages);
            lvMessagesList.setAdapter(groupMessagesAdapter);
        } catch (Exception e) {
        }
    }

    private void sendMessageToServer() {
        // Only zero-length text is rejected; whitespace-only text is sent.
        if (etMessageBody.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Message is empty", Toast.LENGTH_LONG).show();
            return;
        }

        // Hides the soft keyboard from whichever view has focus, if any.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String token = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        // The send button stays hidden while the request is in flight, which blocks double sends;
        // both callbacks show it again.
        btnSend.setVisibility(View.GONE);
        RemoteService.getInstance().getMessagesServiceApi()
                .sendMessage(token,
                        ArmyManager.army.getId(), toId, etMessageBody.getText().toString(), messageType, new Callback<Message>() {
                            @Override
                            public void success(Message message, Response response) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Message sent successfully!", Toast.LENGTH_LONG).show();
                                }
                                // Clears the input and refetches the thread so the new message
                                // appears.
                                etMessageBody.setText("");
                                getMessagesFromServer();
                                btnSend.setVisibility(View.VISIBLE);

                                // Clan sends increment CLAN_MESSAGES_5 and group sends increment
                                // PUBLIC_MESSAGES_30, starting from 0; other types change neither
                                // counter.
                                if (messageType == MessageType.CLAN) {
                                    LocalStorageManager.setValue(LocalStorageManager.CLAN_MESSAGES_5,
                                            LocalStorageManager.getValueOrDefault(LocalStorageManager.CLAN_MESSAGES_5, 0) + 1);
                                } else if (messageType == MessageType.GROUP) {
                                    LocalStorageManager.setValue(LocalStorageManager.PUBLIC_MESSAGES_30,
                                            LocalStorageManager.getValueOrDefault(LocalStorageManager.PUBLIC_MESSAGES_30, 0) + 1);
                                }
                                LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                                // Stores a count of 0 with a timestamp one second after the
                                // current time.
                                MessagesManager.setMessagesCount(new MessageCount(0, new Date().getTime() + 1000), getActivity());
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Failed to send message!", Toast.LENGTH_LONG).show();
                                }
                                btnSend.setVisibility(View.VISIBLE);
                            }
                        });
    }

    private void onSendMessageClick() {
        // A missing view or button is caught silently, leaving no send listener.
        try {
            btnSend = (ImageView) getView().findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageToServer();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Edits the container's existing LayoutParams in place to full size with only a top margin in
     * pixels, and returns the same object for the caller to set back.
     */
    private FrameLayout.LayoutParams getLayoutParams(int marginTop) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messagesContainer.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0, marginTop, 0, 0);

        return params;
    }

}
