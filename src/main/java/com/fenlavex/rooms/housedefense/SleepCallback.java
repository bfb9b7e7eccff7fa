/*
 * Hook that Sleep calls once when its pickup is tapped and collected.
 */
package com.fenlavex.rooms.housedefense;

public interface SleepCallback{
  void onSleepCollected();
}
