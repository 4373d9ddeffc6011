/*
 * Reports whether the device has a vibrator, false when none is given.
 */
package com.solderel;

import android.os.Vibrator;

class HoneycombHelper {
  static boolean GetHasVibrator(Vibrator aVibrator)
  {
  	return (aVibrator != null) ? aVibrator.hasVibrator() : false;
  }
}
