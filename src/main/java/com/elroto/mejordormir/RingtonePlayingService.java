package com.elroto.mejordormir;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Suena, desde que se inicia hasta que se detiene, el tono que AppSettingsActivity guardo para su
 * tipo de alarma (el tono de alarma predeterminado si no se eligio ninguno). AlarmReceiver lo
 * inicia y las pantallas que apagan o cancelan la alarma lo detienen.
 */
public abstract class RingtonePlayingService extends Service {

    // clave de la preferencia con el URI del tono, ej. "conf_ringtone_despertar"
    final String clave_ringtone;
    Ringtone ringtone;

    RingtonePlayingService(String clave_ringtone) {
        this.clave_ringtone = clave_ringtone;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri_ringtone = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(clave_ringtone, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        EMDebug.log("RingtonePlayingService " + clave_ringtone + " " + uri_ringtone);

        ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri_ringtone));
        ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        // suena hasta que se detenga el servicio
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
        ringtone.play();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
        super.onDestroy();
    }
}
