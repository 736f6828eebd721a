/*
 * Shows one message thread, named by the reply action passed in the REPLY_ACTION extra, as a list
 * loaded by MessageChatAdapter, with an input that posts replies to that same action. Drafts are
 * kept per reply action in a static map, saved in onDestroy and restored in onCreate. A global
 * layout listener detects the soft keyboard, broadcasts its state and keeps the list scrolled to
 * the last message. Leaving while messages are unchecked asks whether to mark them all through the
 * last message's checkAction before closing.
 */
package br.com.welronor.agendatellme.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.adapters.BaseRecyclerViewAdapter;
import br.com.welronor.agendatellme.adapters.MessageChatAdapter;
import br.com.welronor.agendatellme.entities.MessageEntry;
import br.com.welronor.agendatellme.fcm.LocalBroadcastReceiver;
import br.com.welronor.agendatellme.fcm.MessageTypeHack;
import br.com.welronor.agendatellme.fcm.TellmeMessageData;
import br.com.welronor.agendatellme.http.HttpRequestParams;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;
import br.com.welronor.agendatellme.util.DialogBuilder;
import br.com.welronor.agendatellme.util.SoftKeyboardHelper;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

public class MessageChatActivity extends ApiActivity {
    public static final String REPLY_ACTION = "replyAction";
    private static final String RESOURCE_MESSAGE_TITLE = "message_title";
    private static final String RESOURCE_INPUT_TOOLTIP = "message_input_tooltip";
    /**
     * Unsent reply text keyed by reply action. Being static, it outlives each activity instance,
     * so reopening the same thread brings back its draft.
     */
    private static final Map<String, String> lastMessageChat = new HashMap<>();
    private ViewGroup rootLayout;
    private String replyAction;
    private RecyclerView mRecyclerView;
    private MessageChatAdapter mAdapter;
    private View actionLayout;
    private EditText replyInput;
    private boolean keyboardListenersAttached = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The gap between the root view and the chat layout holds both window decoration and
            // keyboard. With a root of 2000 px, a layout of 1100 px and a content top of 100 px,
            // the gap is 900, above 100, so the keyboard counts as shown with a height of 800.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();


            // Both branches broadcast the keyboard state locally and scroll the list to its last
            // item.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                onShowKeyboard();

                int keyboardHeight = heightDiff - contentViewTop;
                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    @Override
    protected void changeTitle() {
        String messageDefaultTitle = getString(R.string.lb_messages);
        // A stored message_title overrides the default string.
        setTitle(resourceStorage.get(RESOURCE_MESSAGE_TITLE, messageDefaultTitle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachKeyboardListeners();
        // The reply action is the endpoint replies are posted to and also the key for the draft
        // map and for matching notifications.
        replyAction = getStringExtras(REPLY_ACTION);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        actionLayout = findViewById(R.id.actionLayout);
        replyInput = findViewById(R.id.et_answer_thread);

        AppCompatImageView sendButton = findViewById(R.id.bt_answer_thread);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerThread();
            }
        });

        String defaultHint = getString(R.string.answer_thread_hint);
        replyInput.setHint(resourceStorage.get(RESOURCE_INPUT_TOOLTIP, defaultHint));

        // Restores the draft saved by onDestroy for this thread, if one exists.
        String lastReply = lastMessageChat.get(replyAction);
        if (lastReply != null) {
            replyInput.setText(lastReply);
        }

        mAdapter = new MessageChatAdapter(this, mApi, replyAction);
        mAdapter.setOnSuccessLoadData(new BaseRecyclerViewAdapter.SuccessLoadData() {
            @Override
            public void onSuccessLoadData(int dataCount) {
                // After each load the list moves to the newest message; a closed last message
                // hides the reply form so no further answers can be sent.
                scroolToLastListMember();

                if (mAdapter.getItemCount() > 0 && mAdapter.getLastItem().isClosed)
                    hideReplayForm();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.loadData();

        // Notifications for other threads are ignored; one for this thread is passed to the base
        // receiver and then fetches the new messages.
        notificationReceiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TellmeMessageData data = new TellmeMessageData(intent.getExtras());
                boolean shouldShowNotification = isMessageChat(data);
                if (shouldShowNotification) {
                    super.onReceive(context, intent);
                    mAdapter.loadNewData();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The current text is saved even when empty, so an empty input replaces an older draft.
        lastMessageChat.put(replyAction, replyInput.getText().toString());
        super.onDestroy();
    }

    /**
     * Maps the notification's entity id to a reply action with MessageTypeHack and compares it
     * with this thread's action.
     */
    private boolean isMessageChat(TellmeMessageData data) {
        String replyAction = MessageTypeHack.getReplyAction(data.getEntityId());
        return this.replyAction.equals(replyAction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the typed text as the Message parameter to the reply action. Only empty text is
     * ignored, so text of spaces is still sent. The input is cleared when the request starts; a
     * failure puts the text back so it is not lost, while a success appends the returned entry as
     * the user's own message.
     */
    public void answerThread() {
        final String answerText = replyInput.getText().toString();
        if (answerText.length() == 0)
            return;

        HttpRequestParams params = new HttpRequestParams("Message", answerText);
        mApi.post(replyAction, params, new AsyncHttpResponseHandlerUnauthorized(this) {
            @Override
            public void onStart() {
                replyInput.setText("");
                SoftKeyboardHelper.hideSoftKeyboard(MessageChatActivity.this);
            }

            @Override
            public void onSuccess(String result) {
                MessageEntry messageEntry = gson.fromJson(result, MessageEntry.class);
                if (messageEntry != null) {
                    messageEntry.isSelf = true;

                    mAdapter.add(messageEntry);
                    scroolToLastListMember();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Snackbar.make(mRecyclerView, R.string.error_internet, Snackbar.LENGTH_LONG).show();
                replyInput.setText(answerText);
            }
        });
    }

    private void scroolToLastListMember() {
        // An empty list has no position to scroll to (-1 would throw).
        if (mAdapter.getItemCount() > 0)
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void hideReplayForm() {
        actionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted while the adapter reports unchecked messages; a null adapter counts
        // as all checked.
        boolean allMessagesAreChecked = allMessagesAreChecked();
        if (!allMessagesAreChecked) {
            showCheckAllDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean allMessagesAreChecked() {
        boolean allItensAreChecked = true;
        if (mAdapter != null) {
            allItensAreChecked = mAdapter.allItensAreChecked();
        }
        return allItensAreChecked;
    }

    private void showCheckAllDialog() {
        String title = getString(android.R.string.dialog_alert_title);
        String message = getString(R.string.title_check_all_dialog);
        DialogBuilder.showDialog(this, title, message, new PositiveCheckAllListener(), new NegativeCheckAllListener());
    }

    protected void onShowKeyboard() {
        scroolToLastListMember();
    }

    protected void onHideKeyboard() {
        scroolToLastListMember();
    }

    protected void attachKeyboardListeners() {
        // The flag keeps the layout listener from being added more than once.
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = findViewById(R.id.chat_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }

    /**
     * Marks all messages by posting the last message's checkAction. A toast reports success or
     * failure, and onFinish closes the activity in both cases.
     */
    public class PositiveCheckAllListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            final MessageEntry messageEntry = mAdapter.getLastItem();
            final Context mContext = MessageChatActivity.this;

            mApi.post(messageEntry.checkAction, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    dialog.dismiss();
                    progressShow();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(mContext, R.string.all_message_without_maks_were_mak,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, R.string.error_on_mark_all_messages,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    progressDismiss();
                    finish();
                }
            });
        }
    }

    /**
     * Closes the thread without marking anything.
     */
    public class NegativeCheckAllListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            MessageChatActivity.this.finish();
        }

    }
}
