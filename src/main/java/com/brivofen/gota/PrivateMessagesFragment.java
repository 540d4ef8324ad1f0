/*
 * Lists the player's private messages and sends new ones to a recipient held in
 * MessagesManager.toId and MessagesManager.to. Once the view exists, views are looked up and
 * clicks wired; the message list is then fetched and shown through a ViewFlipper and a
 * MessagesAdapter. A recipient is picked in one of two ways: on RanksActivity, which this fragment
 * polls once a second, or by confirming a dialog after tapping a message. Sending posts the text,
 * refetches the list and updates locally stored counters.
 */
package com.brivofen.gota;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.MessagesAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;
import com.brivofen.gota.vo.server.MessageType;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivateMessagesFragment extends Fragment {
    private RelativeLayout messagesContainer;
    private TextView tvTo;
    private FrameLayout newMessageContainer;
    private TextView tvRecipient;
    private ImageView btnSend;
    private TextView tvTotalMessages;

    /**
     * The same list handed to the adapter, so a clicked position indexes into it directly.
     */
    public List<Message> messages;
    public FrameLayout sendMessageFooter;
    private EditText etMessageBody;
    private ViewFlipper viewFlipper;

    public ListView lvMessagesList = null;
    public MessagesAdapter messagesAdapter = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    private String toId;
    private String to;
    private MessageType messageType;
    private boolean isClan;
    /**
     * When isClan is true, tapping a message shows no dialog.
     */
    private boolean isGroup;

    public static String MESSAGE_TYPE = "MESSAGE_TYPE";
    public static String TO_ID = "TO_ID";
    public static String TO = "TO";

    /**
     * Interval in milliseconds for the recipient poll started from setClicks.
     */
    public static final int REFRESH_MILISECONDS = 1000;
    /**
     * Milliseconds added to the current time when the message count is reset after a send.
     */
    public static final int DELTA_FOR_NEW_MESSAGE = 1000;

    public PrivateMessagesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.MESSAGES);

        updateUI();
        setClicks();

        // For an army with no id, child 2 of the flipper is shown and the new-message container is
        // hidden. In that case the send button is not wired and no list is fetched.
        if (ArmyManager.army != null && ArmyManager.army.getId() == null) {
            viewFlipper.setDisplayedChild(2);
            newMessageContainer.setVisibility(View.GONE);
        } else {
            onSendMessageClick();
            getMessagesFromServer();
        }

    }


    /**
     * Looks up the views this fragment uses and applies the recipient state. It runs when the view
     * is created and again after a recipient is chosen from the message dialog. It must run before
     * setClicks, which uses newMessageContainer.
     */
    private void updateUI() {
        viewFlipper = (ViewFlipper) getView().findViewById(R.id.viewFlipper);

        newMessageContainer = (FrameLayout) getView().findViewById(R.id.newMessageContainer);
        newMessageContainer.setVisibility(View.VISIBLE);

        tvTo = (TextView) getView().findViewById(R.id.tvTo);
        tvRecipient = (TextView) getView().findViewById(R.id.tvRecipient);
        tvRecipient.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        messagesContainer = (RelativeLayout) getView().findViewById(R.id.messagesContainer);

        sendMessageFooter = (FrameLayout) getView().findViewById(R.id.sendMessageFooter);
        etMessageBody = (EditText) getView().findViewById(R.id.etMessageBody);
        updatePrivateView();

    }

    /**
     * Places the message container 40 dp below the top. The text field is enabled only when both
     * recipient fields are set; otherwise it stays disabled and the recipient label keeps its
     * previous text.
     */
    private void updatePrivateView() {
        newMessageContainer.setVisibility(View.VISIBLE);
        messagesContainer.setLayoutParams(getLayoutParams(GeneralUtils.convertDipToPixels(getActivity(), 40)));
        etMessageBody.setEnabled(false);
        if (MessagesManager.toId == null || MessagesManager.to == null) return;
        etMessageBody.setEnabled(true);
        tvTo.setText(MessagesManager.to);
    }

    private void setClicks() {
        newMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set in shared MessagesManager state before RanksActivity starts.
                MessagesManager.fromMessages = true;
                Intent intent = new Intent(getActivity(), RanksActivity.class);
                startActivity(intent);

                Toast.makeText(getActivity(), "Click on army to send message...", Toast.LENGTH_LONG).show();
                final Handler handler = new Handler();
                // Poll until a recipient has been picked on the ranks screen
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The poll stops once this fragment has no view. Otherwise it repeats
                        // every REFRESH_MILISECONDS until both fields are set, so a pick made 3.5
                        // s after the click is applied on the tick at 4 s.
                        if (getView() == null) return;
                        if (MessagesManager.toId == null || MessagesManager.to == null) {
                            handler.postDelayed(this, REFRESH_MILISECONDS);
                            return;
                        }
                        etMessageBody.setEnabled(true);
                        tvTo.setText(MessagesManager.to);
                    }
                }, REFRESH_MILISECONDS);
            }
        });
    }

    /**
     * Shows child 0 while waiting. A reply with no messages shows child 2; a non-empty one shows
     * child 1, then stores and displays the list. A missing access token is sent as FIRST_LOGIN.
     */
    private void getMessagesFromServer() {
        viewFlipper.setDisplayedChild(0);
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();

        RemoteService.getInstance().getMessagesServiceApi().getPrivateMessages(accessToken, new Callback<List<Message>>() {
            @Override
            public void success(List<Message> messages, Response response) {
                if (messages.size() == 0) {
                    viewFlipper.setDisplayedChild(2);
                    return;
                }
                viewFlipper.setDisplayedChild(1);
                PrivateMessagesFragment.this.messages = messages;
                showMessages(messages);
            }

            @Override
            public void failure(RetrofitError error) {
                // Child 1 is shown even on failure. The toast is skipped when the fragment is no
                // longer attached, since getActivity then returns null.
                viewFlipper.setDisplayedChild(1);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Failed to get messages!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showMessages(List<Message> messages) {
        try {
            lvMessagesList = (ListView) getView().findViewById(R.id.messagesList);
            // Items are stacked from the bottom of the list rather than the top.
            lvMessagesList.setStackFromBottom(true);
            messagesAdapter = new MessagesAdapter(getActivity(), messages);
            lvMessagesList.setAdapter(messagesAdapter);

            // Any exception in this block, such as a missing view after detaching, is dropped and
            // the list is left as it was.
            onItemClick(lvMessagesList);
        } catch (Exception e) {

        }
    }

    /**
     * Tapping a message offers, through a dialog, to write to the other party of that message.
     */
    private void onItemClick(ListView lv) {
        if (lv == null) return;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (messages == null) return;

                GeneralDialogCallBack callBack = new GeneralDialogCallBack() {
                    public void onOk() {
                        // The field is disabled first; updateUI then re-enables it through
                        // updatePrivateView once both recipient fields are set.
                        etMessageBody.setEnabled(false);
                        String myId = ArmyManager.army.getId();
                        // If this army sent the message, the other party is its recipient;
                        // otherwise it is its sender. For example, a message from id A to id B,
                        // tapped by army B, sets toId to A.
                        if (messages.get(position).getFromId().equals(myId)) {
                            MessagesManager.toId = messages.get(position).getToId();
                            MessagesManager.to = messages.get(position).getTo();
                        } else {
                            MessagesManager.toId = messages.get(position).getFromId();
                            MessagesManager.to = messages.get(position).getFrom();
                        }

                        updateUI();
                    }

                    public void onCancel() {

                    }
                };

                // In clan mode this returns before any dialog, so the callback built above goes
                // unused.
                if (isClan) return;

                if (messages.get(position).getFromId().equals(ArmyManager.army.getId())) {
                    DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), "Message", "Would like to message " + messages.get(position).getTo() + "?",
                            "The message is private and will only be visible to the recipient", false, true, null, null, callBack, false);
                } else {
                    DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), "Message", "Would like to message " + messages.get(position).getFrom() + "?",
                            "The message is private and will only be visible to the recipient", false, true, null, null, callBack, false);
                }
            }
        });
    }

    private void sendMessageToServer() {
        // An empty body is rejected with a toast, but text made only of whitespace passes this
        // check.
        if (etMessageBody.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Message is empty", Toast.LENGTH_LONG).show();
            return;
        }

        // The keyboard is hidden through whichever view has focus; with no view focused this step
        // is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        // The activity is captured now so the callbacks still have a context for toasts and
        // storage if getActivity later returns null.
        final FragmentActivity activity = getActivity();
        // The send button stays hidden while the request runs, so repeat taps can't start another
        // send. Both callbacks show it again.
        btnSend.setVisibility(View.GONE);
        // The recipient id comes from shared MessagesManager state, and the type is always
        // PRIVATE.
        RemoteService.getInstance().getMessagesServiceApi().sendMessage(accessToken, ArmyManager.army.getId(), MessagesManager.toId,
                etMessageBody.getText().toString(), MessageType.PRIVATE, new Callback<Message>() {
            @Override
            public void success(Message message, Response response) {
                Toast.makeText(activity, "Message sent successfully!", Toast.LENGTH_LONG).show();
                etMessageBody.setText("");
                // The list is refetched so the sent message appears. This also switches the
                // flipper to child 0 while loading.
                getMessagesFromServer();
                btnSend.setVisibility(View.VISIBLE);

                // The stored PRIVATE_MESSAGES_20 value, taken as 0 when absent, is raised by one
                // (e.g. from 4 to 5) and then saved.
                LocalStorageManager.setValue(LocalStorageManager.PRIVATE_MESSAGES_20, LocalStorageManager.getValueOrDefault(LocalStorageManager.PRIVATE_MESSAGES_20, 0) + 1);
                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                // The message count is reset with 0 and a time 1000 ms after now.
                MessagesManager.setMessagesCount(new MessageCount(0L, new Date().getTime() + DELTA_FOR_NEW_MESSAGE), activity);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(activity, "Failed to send message!", Toast.LENGTH_LONG).show();
                btnSend.setVisibility(View.VISIBLE);
            }
        });

    }

    private void onSendMessageClick() {
        try {
            // If the lookup or wiring throws, the exception is ignored and no click handler is
            // attached.
            btnSend = (ImageView) getView().findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessageToServer();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Edits and returns the container's existing layout params rather than creating new ones. The
     * cast assumes the container sits in a FrameLayout and throws otherwise. The argument becomes
     * the top margin in pixels.
     */
    private FrameLayout.LayoutParams getLayoutParams(int topPadding) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messagesContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(0, topPadding, 0, 0);

        return params;
    }

}
