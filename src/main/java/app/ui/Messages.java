/*
 * Shows short toasts with the custom mi_toast layout, keeping the last one in a static field so
 * that each new message cancels the previous toast instead of queuing behind it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import info.syviren.tasks.R;

public class Messages {
  private static Toast sToast;

  public static void showToast(Context context, int stringId) {
    showMessage(context, context.getString(stringId));
  }

  public static void showToast(Context context, String message) {
    showMessage(context, message);
  }

  private static void showMessage(Context context, String message) {
    if (sToast != null)
      sToast.cancel();

    sToast = new Toast(context);
    sToast.setDuration(Toast.LENGTH_SHORT);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated without a parent, and its tvMensaje text view carries the message.
    View layout = inflater.inflate(R.layout.mi_toast, null, false);
    TextView tvMensaje = (TextView) layout.findViewById(R.id.tvMensaje);
    tvMensaje.setText(message);
    sToast.setView(layout);
    sToast.show();
  }
}
