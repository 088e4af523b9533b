/*
 * Rings the tone saved under the wake-up alarm ringtone preference.
 */
package com.elroto.mejordormir;

public class RingtonePlayingService_despertar extends RingtonePlayingService {

    public RingtonePlayingService_despertar() {
        super("conf_ringtone_despertar");
    }
}
