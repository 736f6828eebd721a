/*
 * Tests the message thread screen with ApiStandIn. It covers author lines, the reply form hidden
 * on a closed thread, posted replies, text restored after a failed post, kept drafts, and the
 * check prompt on Back. It also covers reloads on pushes for the open thread and keyboard
 * broadcasts. Each test logs in first, and open waits until the expected number of rows is shown.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.AppTestBase;
import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.fcm.TellmeMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.ApiStandIn;

public class MessageChatActivityTest extends AppTestBase {

    @Before
    public void login() {
        // Runs before each test, so every thread request carries a valid token.
        loginAs("maria", "maria123");
    }

    private ActivityController<MessageChatActivity> open(int thread, int messages) {
        // The thread is named by its API path in the REPLY_ACTION extra, the same extra a tapped
        // notification carries.
        Intent intent = new Intent(app, MessageChatActivity.class).putExtra(MessageChatActivity.REPLY_ACTION, "v2/threads/" + thread);
        ActivityController<MessageChatActivity> controller = Robolectric.buildActivity(MessageChatActivity.class, intent).setup();
        // Waiting on the exact row count lets a test compare the whole list once it has loaded.
        waitFor(() -> rows(controller.get()).size() == messages);
        return controller;
    }

    /** The rows shown, as "author line|text". */
    private static List<String> rows(MessageChatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Only rows attached to the RecyclerView are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_name)).getText() + "|" + ((TextView) row.findViewById(R.id.text_message)).getText());
        }
        return rows;
    }

    private static void reply(MessageChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_answer_thread)).setText(text);
        activity.findViewById(R.id.bt_answer_thread).performClick();
    }

    @Test
    public void threadShowsAuthorsAndClosedThreadHidesReplyForm() {
        MessageChatActivity activity = open(1, 3).get();
        // Other authors show a role prefix before their name; the user's own messages show a fixed
        // label instead of a name.
        assertEquals(List.of("Prof. João Lima|Bom dia! Amanhã haverá passeio ao museu.",
                "Você|Obrigada, professor. Ela vai sim.", "Prof. João Lima|Lembre-se do lanche."), rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionLayout).getVisibility());

        MessageChatActivity closed = open(2, 1).get();
        assertEquals(List.of("Coord. Ana Costa|A reunião de pais foi remarcada para sexta."), rows(closed));
        // Thread 2 is closed, so the reply form is gone.
        assertEquals(View.GONE, closed.findViewById(R.id.actionLayout).getVisibility());
    }

    @Test
    public void replyIsPostedAndShownAsOwn() {
        MessageChatActivity activity = open(1, 3).get();
        // An empty reply sends nothing: the count stays at the single request made when the thread
        // opened.
        reply(activity, "");
        assertEquals(1, hits("v2/threads/1"));

        reply(activity, "Até amanhã");
        waitFor(() -> rows(activity).size() == 4);
        assertEquals("Você|Até amanhã", rows(activity).get(3));
        // The reply is stored on the api under the logged-in user, after the three messages
        // already there.
        assertEquals("maria", api.data.threads.get("1").messages.get(3).author);
    }

    @Test
    public void failedReplyRestoresTextAndShowsSnackbar() {
        MessageChatActivity activity = open(1, 3).get();
        // Stopping the api after the thread has loaded makes only the reply fail.
        api.stop();
        reply(activity, "Até amanhã");
        EditText input = activity.findViewById(R.id.et_answer_thread);
        // Waits for the typed text to be back in the field after the failed post.
        waitFor(() -> input.getText().toString().equals("Até amanhã"));
        assertEquals(app.getString(R.string.error_internet), snackbarText(activity));
    }

    @Test
    public void draftComesBackWhenThreadIsOpenedAgain() {
        ActivityController<MessageChatActivity> first = open(1, 3);
        ((EditText) first.get().findViewById(R.id.et_answer_thread)).setText("rascunho");
        // The first screen is destroyed before the second opens, so the draft has to be kept
        // outside the activity.
        first.pause().stop().destroy();
        assertEquals("rascunho", ((EditText) open(1, 3).get().findViewById(R.id.et_answer_thread)).getText().toString());
    }

    @Test
    public void backWithUncheckedMessagesAsksFirst() {
        MessageChatActivity no = open(1, 3).get();
        no.onBackPressed();
        // Answering no still closes the screen, but leaves the message unchecked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(no::isFinishing);
        assertFalse(api.data.threads.get("1").messages.get(2).checkedBy.contains("maria"));

        MessageChatActivity yes = open(1, 3).get();
        yes.onBackPressed();
        // The dialog keeps the screen open until it is answered.
        assertFalse(yes.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(yes::isFinishing);
        // Yes marks the messages as checked, shows a toast and closes the screen.
        assertEquals(app.getString(R.string.all_message_without_maks_were_mak), ShadowToast.getTextOfLatestToast());
        assertTrue(api.data.threads.get("1").messages.get(2).checkedBy.contains("maria"));

        // All checked now: Back leaves without asking.
        MessageChatActivity again = open(1, 3).get();
        // The api data outlives the screens within a test, so nothing is left unchecked and no
        // dialog appears.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void pushForThisThreadLoadsNewMessagesAndOthersAreIgnored() {
        MessageChatActivity activity = open(1, 3).get();
        ApiStandIn.Message message = new ApiStandIn.Message();
        message.author = "joao";
        message.text = "Chegaram as fotos.";
        // The new message is added straight to the api data, so only a reload can show it.
        api.data.threads.get("1").messages.add(message);
        TellmeMessagingService service = Robolectric.setupService(TellmeMessagingService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push for thread 2 while thread 1 is open.
        service.onMessageReceived(new RemoteMessage(Map.of("messageType", "0", "entityId", "2")));
        // A condition that is already true idles the main looper once, so anything the push queued
        // has run before the checks.
        waitFor(() -> true);
        assertEquals(3, rows(activity).size());
        assertEquals(1, hits("v2/threads/1"));
        // A push for another thread causes no reload and no notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage(Map.of("messageType", "0", "entityId", "1", "title", "João")));
        // A push for the open thread reloads it and shows the new message.
        waitFor(() -> rows(activity).size() == 4);
        assertEquals("Prof. João Lima|Chegaram as fotos.", rows(activity).get(3));
        // The notification opens this thread when tapped.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The saved intent of the notification's PendingIntent carries the same path that open
        // uses.
        assertEquals("v2/threads/1", tap.getStringExtra(MessageChatActivity.REPLY_ACTION));
    }

    @Test
    public void keyboardShownOrHiddenIsBroadcast() {
        MessageChatActivity activity = open(1, 3).get();
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("KeyboardWillShow");
        filter.addAction("KeyboardWillHide");
        // LocalBroadcastManager is shared by the whole process; AppTestBase drops its instance
        // after each test, so this receiver does not carry over into the next one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        View chat = activity.findViewById(R.id.chat_layout);
        // A layout pass with the chat at full height is reported as the keyboard hidden.
        chat.getViewTreeObserver().dispatchOnGlobalLayout();
        waitFor(() -> broadcasts.size() == 1);
        assertEquals("KeyboardWillHide", broadcasts.get(0).getAction());

        // A keyboard takes 300 px from the bottom of the chat.
        ViewGroup.LayoutParams params = chat.getLayoutParams();
        // setLayoutParams asks for a new layout pass, whose global-layout callback sends the shown
        // broadcast.
        params.height = chat.getHeight() - 300;
        chat.setLayoutParams(params);
        waitFor(() -> broadcasts.size() > 1);
        // The last broadcast is the one checked, because the change may trigger more than one
        // layout pass.
        Intent shown = broadcasts.get(broadcasts.size() - 1);
        assertEquals("KeyboardWillShow", shown.getAction());
        // The reported height equals the 300 px taken from the chat.
        assertEquals(300, shown.getIntExtra("KeyboardHeight", 0));
    }
}
