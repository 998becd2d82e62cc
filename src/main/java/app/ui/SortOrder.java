/*
 * Static access to the app's settings in the private "ficheroPreferencias" preferences file: the
 * intro flag, notification sound, repeating sound, premium flag and sort type. Every accessor
 * first calls ensurePrefs, which opens the file on first use and reuses it afterwards, so any
 * Context works. Setters use apply, so a new value can be read at once while the disk write
 * happens in the background.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import info.syviren.tasks.R;

public class SortOrder {
  private static SharedPreferences sPrefs;
  /**
   * Sound settings hold a raw resource id, or one of two sentinels: -2 for the default
   * notification sound and -1 for no sound.
   */
  public static int DEFAULT_NOTIFICATION_SOUND = -2,
      SOUND_DARK_SMILE = R.raw.dark_smile_3,
      SOUND_ELEGANT = R.raw.elegant,
      SOUND_POLICE = R.raw.police,
      SOUND_POWER_UP = R.raw.power_up,
      SOUND_R2D2 = R.raw.r2d2,
      SOUND_RING = R.raw.ring,
      SOUND_GLASS = R.raw.glass,
      SOUND_NONE = -1;

  private static void ensurePrefs(Context ctx) {
    if (sPrefs == null)
      sPrefs = ctx.getSharedPreferences("ficheroPreferencias", Context.MODE_PRIVATE);
  }

  /**
   * The intro shows by default until setShowIntro(false) has been stored.
   */
  public static boolean isShowIntro(Context ctx) {
    ensurePrefs(ctx);
    return sPrefs.getBoolean("mostrarInicio", true);
  }

  public static int getNotificationSound(Context ctx) {
    ensurePrefs(ctx);
    return sPrefs.getInt("sonidoNotificacion", DEFAULT_NOTIFICATION_SOUND);
  }

  public static boolean isRepeatingSound(Context ctx) {
    ensurePrefs(ctx);
    return sPrefs.getBoolean("sonidoRepetitivo", false);
  }

  /**
   * Returns an ORDER BY fragment with a leading space so it can be appended to a query. Type 0
   * sorts by priority first; any other value sorts by deadline first.
   */
  public static String getSortOrderClause(Context ctx) {
    String orderBy;
    ensurePrefs(ctx);
    int tipoOrdenacion = sPrefs.getInt("tipoOrdenacion", 0);
    if (tipoOrdenacion == 0)
      orderBy = " order by prioridad desc, tope_activada desc, fecha_hora_tope, fecha_creacion desc";
    else
      orderBy = " order by tope_activada desc, fecha_hora_tope , prioridad desc, fecha_creacion desc";
    return orderBy;
  }

  public static boolean isPremium(Context ctx) {
    ensurePrefs(ctx);
    return sPrefs.getBoolean("isPremium", false);
  }

  public static void setShowIntro(boolean showIntro, Context ctx) {
    ensurePrefs(ctx);
    SharedPreferences.Editor editor = sPrefs.edit();
    editor.putBoolean("mostrarInicio", showIntro);
    editor.apply();
  }

  public static void setPremium(boolean isPremium, Context ctx) {
    ensurePrefs(ctx);
    SharedPreferences.Editor editor = sPrefs.edit();
    editor.putBoolean("isPremium", isPremium);
    editor.apply();
  }

  public static void setNotificationSound(int soundId, Context ctx) {
    ensurePrefs(ctx);
    SharedPreferences.Editor editor = sPrefs.edit();
    editor.putInt("sonidoNotificacion", soundId);
    editor.apply();
  }

  public static void setRepeatingSound(boolean isRepeating, Context ctx) {
    ensurePrefs(ctx);
    SharedPreferences.Editor editor = sPrefs.edit();
    editor.putBoolean("sonidoRepetitivo", isRepeating);
    editor.apply();
  }

  public static void setSortType(int sortType, Context ctx) {
    ensurePrefs(ctx);
    SharedPreferences.Editor editor = sPrefs.edit();
    editor.putInt("tipoOrdenacion", sortType);
    editor.apply();
  }
}
