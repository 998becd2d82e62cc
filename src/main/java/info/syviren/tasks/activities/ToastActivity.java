/*
 * Shows one toast and closes at once, without setting any layout.
 */
package info.syviren.tasks.activities;

import android.app.Activity;
import android.os.Bundle;

import info.syviren.tasks.R;

import app.ui.Messages;

public class ToastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Messages.showToast(this, R.string.versionPremium);
		finish();
	}

}
