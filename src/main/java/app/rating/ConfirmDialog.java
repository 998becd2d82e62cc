/*
 * Base for a yes/no confirmation dialog with an icon and a message: the constructor builds, shows
 * and styles the window, then wires each button to call the subclass hook (onYes or onNo) before
 * dismissing. Subclasses supply only the two hooks, and the dialog is already on screen once
 * construction returns.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.syviren.tasks.R;

/**
 * Clase abstracta para crear un dialogo de confirmacion genérico.<br>
 * Sobreescribir los metodos abstractos para proporcionar la funcionalidad deseada.
 */

public abstract class ConfirmDialog extends Dialog {
    
    public ConfirmDialog(Context context, int resIdMessage, int resIdImage) {
        super(context);
        // The title feature has to be requested before any content is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.5f;

        show();

        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.dialog_yes_no);
        // Back presses and outside taps do nothing, so the dialog closes only through the two
        // buttons.
        setCancelable(false);

        ImageView imageIcon = (ImageView) findViewById(R.id.ivIcon);
        imageIcon.setBackgroundResource(resIdImage);

        TextView tvMessage = (TextView) findViewById(R.id.tvMensaje);
        tvMessage.setText(resIdMessage);

        Button btYes = (Button) findViewById(R.id.btYes);
        Button btNo = (Button) findViewById(R.id.btNo);

        btYes.setOnClickListener(this::onYesClicked);

        btNo.setOnClickListener(this::onNoClicked);
    }

    /**
     * The hook runs before dismiss, so it still sees the dialog open.
     */
    private void onYesClicked(View v) {
        onYes();
        dismiss();
    }

    private void onNoClicked(View v) {
        onNo();
        dismiss();
    }

    /**
     * Sobreescribir para proporcionar funcionalidad cuando haga clic en si.
     */
    public abstract void onYes();

    /**
     * Sobreescribir para proporcionar funcionalidad cuando haga clic en no.
     */
    public abstract void onNo();

}
