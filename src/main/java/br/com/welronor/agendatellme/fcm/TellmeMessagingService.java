/*
 * Each data push becomes a local broadcast that only a resumed ApiActivity with a receiver picks
 * up; when no such screen is in front, no one receives it. A new token is stored first and then
 * sent with the stored login.
 */
package br.com.welronor.agendatellme.fcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.sharedpreferences.UserPreferenceStorage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Hands each push on to the screen in front as a local broadcast, and registers new push tokens.
 */
public class TellmeMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(LocalBroadcastReceiver.ACTION);
        // Every data pair is copied as a string extra under its own key, which TellmeMessageData
        // reads back.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
            intent.putExtra(entry.getKey(), entry.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        // Stored before register runs, because register reads the token from storage.
        new UserPreferenceStorage(this).setPushToken(token);
        new TellmeNotificationRegister(new TellMeAPI(this), this).register();
    }
}
