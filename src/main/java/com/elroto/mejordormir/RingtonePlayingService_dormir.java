/*
 * Rings the tone saved under the bedtime alarm ringtone preference.
 */
package com.elroto.mejordormir;

public class RingtonePlayingService_dormir extends RingtonePlayingService {

    public RingtonePlayingService_dormir() {
        super("conf_ringtone_dormir");
    }
}
