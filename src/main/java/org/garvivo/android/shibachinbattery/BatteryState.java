package org.garvivo.android.shibachinbattery;

/** Lightweight value class holding the current battery level and charging status. */
public class BatteryState {
    /** 現在のバッテリーレベル (0～100) */
    public static int level;

    /** Conventionally from BatteryManager */
    public static int status;
}
