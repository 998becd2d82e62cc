/*
 * Chooses a deadline's display color from how far ahead it lies: gray when it is past or
 * unparsable, then red, orange or green for up to one, two or three days, and otherwise the theme
 * color.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;

import info.syviren.tasks.R;

public class DeadlineColors {
  public static int getDueColor(String topeStr, Context context) {
    long currentTime = System.currentTimeMillis();
    long topeLong = DateFormatter.parseDateTime(topeStr);
    if (topeLong <= currentTime)
      return Color.GRAY;

    final long MILIS_24H = 86400000L;

    int res;
    if (topeLong <= currentTime + MILIS_24H)
      res = R.color.red;
    else if (topeLong <= currentTime + MILIS_24H * 2)
      res = R.color.orange;
    else if (topeLong <= currentTime + MILIS_24H * 3)
      res = R.color.green;
    else
      res = R.color.colorTematico;

    return context.getResources().getColor(res);
  }
}
