/*
 * Returns an eighth of the device memory class in megabytes, computed on first call and cached,
 * with -1 marking not yet computed.
 */
package com.drarivik.browser.memory;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryBudget
{

  /* The budget in Mega Bytes */
  private static int cachedBudget = -1;

  public static int getMemoryBudget(Context context){

    if(cachedBudget == -1) {
      ActivityManager am =
        (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      cachedBudget = am.getMemoryClass() / 8;
    }
    return cachedBudget;
  }

}
