/*
 * Rings the tone saved under the power-nap alarm ringtone preference.
 */
package com.elroto.mejordormir;

public class RingtonePlayingService_power_nap extends RingtonePlayingService {

    public RingtonePlayingService_power_nap() {
        super("conf_ringtone_powernap");
    }
}
