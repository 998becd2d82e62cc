/*
 * Main screen of the task app: it shows tasks in three status pages inside a ViewPager kept in
 * step with action bar tabs, and its options menu opens dialogs for sorting, notification sounds,
 * help, about and a premium purchase. It also writes all tasks to a plain-text file in the app's
 * external DCIM folder and reads that file back in on a background task, rescheduling alarms for
 * imported tasks. Several static fields (appContext, actionBar, viewPager, visible) let static
 * helpers such as refreshTabCounts, startPurchase and scheduleAlarm be called from elsewhere.
 * Those helpers depend on onCreate having already stored this activity and its views. Storage
 * actions first ask for read and write permission and, if they must wait, resume in
 * onRequestPermissionsResult under a per-action request code.
 */
package info.syviren.tasks;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.ads.nativetemplates.TemplateView;

import info.syviren.tasks.activities.ExportarExcelActivity;
import info.syviren.tasks.buscar.BuscarActivity;
import info.syviren.tasks.notifications.MiBroadcastReceiver;
import info.syviren.tasks.widget.TasksWidget;

import adconfig.AdSettings;
import aderror.AdLoadError;
import billing.AcknowledgeListener;
import billing.PurchaseUpdateListener;
import app.billing.BillingSetupListener;
import app.billing.PurchaseInfo;
import app.tasks.Task;
import app.tasks.TaskDao;
import app.tasks.fragments.DoingTasksFragment;
import app.tasks.fragments.DoneTasksFragment;
import app.tasks.fragments.ToDoTasksFragment;
import ads.InterstitialManager;
import nativead.NativeAdLoader;
import app.rating.RatingDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.DateFormatter;
import app.ui.Messages;
import app.ui.SortOrder;
import app.ui.SoundPlayer;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener, PurchaseUpdateListener {

	/**
	 * Holds this activity, set in onCreate; startPurchase casts it to both PurchaseUpdateListener
	 * and Activity, so it must stay the MainActivity instance.
	 */
	public static Context appContext;
	public static InterstitialManager interstitialAd;
	public static ActionBar actionBar;
	private static BillingClient billingClient;
	/**
	 * Static so refreshTabCounts can move it; tab selection and page swipes keep it and the action
	 * bar tabs on the same index.
	 */
	private static ViewPager viewPager;
	private TasksPagerAdapter pagerAdapter;
	private LinearLayout adContainer;
	/**
	 * True between onStart and onStop; refreshTabCounts checks it so that calls from other screens
	 * do not touch the tab views while this activity is stopped.
	 */
	public static boolean visible;
	public static TranslateAnimation slideInAnimation;
	public static TranslateAnimation slideOutAnimation;
	/**
	 * The four request codes are distinct so onRequestPermissionsResult can resume the right
	 * storage action once the user answers the permission prompt.
	 */
	private final int requestExport = 1;
	private final int requestDeleteFile = 2;
	private final int requestImport = 3;
	private final int requestExportExcel = 4;
	/**
	 * Position in the about-dialog animation chain: 0 spins the low-priority icon, 1 the medium, 2
	 * the high, after which the hidden button fades in and the value returns to 0.
	 */
	private int animationStep = 0;

	/*
	 * VARIOS MÉTODOS PRIVADOS AUXILIARES
	 */
	private void playDarkSmileSound(View v) {
		SoundPlayer.playOnce(this, R.raw.dark_smile_3);
	}

	private void playElegantSound(View v) {
		SoundPlayer.playOnce(this, R.raw.elegant);
	}

	private void playPoliceSound(View v) {
		SoundPlayer.playOnce(this, R.raw.police);
	}

	private void playPowerUpSound(View v) {
		SoundPlayer.playOnce(this, R.raw.power_up);
	}

	private void playR2d2Sound(View v) {
		SoundPlayer.playOnce(this, R.raw.r2d2);
	}

	private void playRingSound(View v) {
		SoundPlayer.playOnce(this, R.raw.ring);
	}

	private void playGlassSound(View v) {
		SoundPlayer.playOnce(this, R.raw.glass);
	}

	/**
	 * Saves the repeat choice as soon as the radio selection changes, without waiting for the
	 * dialog's confirm button; only the "yes" button maps to true.
	 */
	private void onRepeatChecked(RadioGroup rg, int checkedId) {

		boolean sonidoRepetitivo = false;
		if (checkedId == R.id.rbRepetitivoSi) {
			sonidoRepetitivo = true;
		}
		SortOrder.setRepeatingSound(sonidoRepetitivo, this);
	}

	/**
	 * Turns the checked radio button into the matching sound constant and stores it, then closes
	 * the dialog; if no known button is checked nothing is saved but the dialog still closes.
	 */
	private void applySelectedSound(RadioGroup rgSonidos, Dialog d, View v) {

		int sonido;
		switch (rgSonidos.getCheckedRadioButtonId()) {
			case R.id.rbNormal:
				sonido = SortOrder.DEFAULT_NOTIFICATION_SOUND;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbDarkSmile3:
				sonido = SortOrder.SOUND_DARK_SMILE;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbElegant:
				sonido = SortOrder.SOUND_ELEGANT;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbPolice:
				sonido = SortOrder.SOUND_POLICE;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbPowerUp:
				sonido = SortOrder.SOUND_POWER_UP;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbR2d2:
				sonido = SortOrder.SOUND_R2D2;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbRing:
				sonido = SortOrder.SOUND_RING;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbGlass:
				sonido = SortOrder.SOUND_GLASS;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
			case R.id.rbSinSonido:
				sonido = SortOrder.SOUND_NONE;
				SortOrder.setNotificationSound(sonido, getApplicationContext());
				break;
		}
		d.dismiss();
	}

	/**
	 * Stops any sample started by SoundPlayer first so two previews do not overlap, then plays the
	 * system default notification ringtone.
	 */
	private void playDefaultSound(View v) {
		SoundPlayer.stopSound();
		Uri defaultRingtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone defaultRingtone = RingtoneManager.getRingtone(
				getApplicationContext(), defaultRingtoneUri);
		defaultRingtone.play();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {

	}

	/**
	 * Builds the about dialog and chains three rotations through one shared Animation: each
	 * onAnimationEnd moves to the next icon based on animationStep, and the last step reveals the
	 * button with a fade.
	 */
	private void showAboutDialog() {
		final Dialog dAbout = new Dialog(this);
		dAbout.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dAbout.setContentView(R.layout.info);
		TextView tvVersion = (TextView) dAbout.findViewById(R.id.tvSyviRen);
		String versionText = getString(R.string.syviRen) + " 2.9.1";
		tvVersion.setText(versionText);
		dAbout.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		dAbout.setTitle(R.string.app_name);
		dAbout.setCancelable(true);
		final Button btMasApps = (Button) dAbout.findViewById(R.id.btMasApps);
		// Hidden until the animation chain finishes and makes it visible.
		btMasApps.setVisibility(View.GONE);
		btMasApps.setOnClickListener(v -> openDeveloperPage(dAbout, v));

		final ImageView ivPrioridadBaja = (ImageView) dAbout
				.findViewById(R.id.ivPrioridadBaja);
		final ImageView ivPrioridadMedia = (ImageView) dAbout
				.findViewById(R.id.ivPrioridadMedia);
		final ImageView ivPrioridadAlta = (ImageView) dAbout
				.findViewById(R.id.ivPrioridadAlta);
		final Animation animationRotateCenter = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate_anim);
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in_anim);
		animationRotateCenter.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animationStep == 0) {
					animationStep = 1;
					ivPrioridadBaja.clearAnimation();
					ivPrioridadMedia
							.startAnimation(animationRotateCenter);
				} else if (animationStep == 1) {
					animationStep = 2;
					ivPrioridadMedia.clearAnimation();
					ivPrioridadAlta
							.startAnimation(animationRotateCenter);
				} else {
					// Resetting to 0 lets the chain start again from the first icon the next time
					// the dialog opens.
					animationStep = 0;
					ivPrioridadAlta.clearAnimation();
					btMasApps.startAnimation(fadeInAnimation);
					btMasApps.setVisibility(View.VISIBLE);
				}
			}
		});
		ivPrioridadBaja
				.startAnimation(animationRotateCenter);
		dAbout.show();
	}

	/**
	 * Preselects the radio button whose stored SQL clause matches one of two exact strings; if the
	 * stored clause matches neither, both buttons stay unchecked.
	 */
	private void showSortDialog() {
		final Dialog dOrdenacion = new Dialog(this);
		dOrdenacion.setTitle(R.string.ordenacionTitulo);
		dOrdenacion.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dOrdenacion.setContentView(R.layout.tipo_ordenacion);
		dOrdenacion.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_swap_vert_white_24dp);
		dOrdenacion.setCancelable(true);
		final RadioButton rbPorFechaTope = (RadioButton) dOrdenacion
				.findViewById(R.id.rbPorFechaTope);
		final RadioButton rbPorPrioridad = (RadioButton) dOrdenacion
				.findViewById(R.id.rbPorPrioridad);
		if (SortOrder.getSortOrderClause(this).equals(
				" order by prioridad desc, tope_activada desc, fecha_hora_tope, fecha_creacion desc"))
			rbPorPrioridad.setChecked(true);
		else if (SortOrder
				.getSortOrderClause(this)
				.equals(" order by tope_activada desc, fecha_hora_tope , prioridad desc, fecha_creacion desc")) {
			rbPorFechaTope.setChecked(true);
		}
		rbPorFechaTope.setOnClickListener(v -> setOrderByDate(rbPorPrioridad, dOrdenacion, v));
		rbPorPrioridad.setOnClickListener(v -> setOrderByPriority(rbPorFechaTope, dOrdenacion, v));
		dOrdenacion.show();
	}

	/**
	 * Not cancelable, so the user must pick one of the two buttons; OK starts the purchase flow
	 * and No just closes.
	 */
	private void showPremiumDialog() {
		final Dialog dMas10Tareas = new Dialog(this);
		dMas10Tareas.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dMas10Tareas.setContentView(R.layout.mas_de_10_tareas);
		dMas10Tareas.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_info_outline_white_24dp);
		dMas10Tareas.setTitle(R.string.versionPremium);
		dMas10Tareas.setCancelable(false);
		Button btOk = (Button) dMas10Tareas.findViewById(R.id.btOk);
		btOk.setOnClickListener(v -> onPremiumOkClicked(dMas10Tareas, v));
		Button btNo = (Button) dMas10Tareas.findViewById(R.id.btNo);
		btNo.setOnClickListener(v -> onPremiumCancelClicked(dMas10Tareas, v));
		dMas10Tareas.show();
	}

	/**
	 * Shown from onResume while the intro flag is set; it can only be closed with OK, which clears
	 * that flag.
	 */
	private void showVersionDialog() {
		final Dialog dVersion = new Dialog(this);
		dVersion.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dVersion.setContentView(R.layout.version_info);
		TextView tvVersion = (TextView) dVersion.findViewById(R.id.tvSyviRen);
		String versionText = getString(R.string.syviRen) + " 2.9.1\n" +
				getString(R.string.nuevasCaracteristicas);
		tvVersion.setText(versionText);
		dVersion.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		dVersion.setTitle(R.string.app_name);
		dVersion.setCancelable(false);
		Button btOk = (Button) dVersion.findViewById(R.id.btOk);
		btOk.setOnClickListener(v -> onVersionOkClicked(dVersion, v));
		dVersion.show();
	}

	/**
	 * Opens the notification sound picker with the stored sound preselected; tapping a radio
	 * button only previews it, and the selection is saved only by the confirm button.
	 */
	private void showSoundDialog() {
		final Dialog dSonido = new Dialog(this);
		dSonido.setTitle(R.string.notificacion);
		dSonido.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dSonido.setContentView(R.layout.sonido_notificaciones);
		dSonido.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_notifications_on_white_24dp);
		dSonido.setCancelable(true);
		final Button btSeleccionarSonido = (Button) dSonido
				.findViewById(R.id.btSeleccionarSonido);
		final RadioGroup rgSonidos = (RadioGroup) dSonido
				.findViewById(R.id.rgSonidos);
		int sonido = SortOrder.getNotificationSound(this);
		if (sonido == SortOrder.DEFAULT_NOTIFICATION_SOUND)
			rgSonidos.check(R.id.rbNormal);
		else if (sonido == SortOrder.SOUND_DARK_SMILE)
			rgSonidos.check(R.id.rbDarkSmile3);
		else if (sonido == SortOrder.SOUND_ELEGANT)
			rgSonidos.check(R.id.rbElegant);
		else if (sonido == SortOrder.SOUND_POLICE)
			rgSonidos.check(R.id.rbPolice);
		else if (sonido == SortOrder.SOUND_POWER_UP)
			rgSonidos.check(R.id.rbPowerUp);
		else if (sonido == SortOrder.SOUND_R2D2)
			rgSonidos.check(R.id.rbR2d2);
		else if (sonido == SortOrder.SOUND_RING)
			rgSonidos.check(R.id.rbRing);
		else if (sonido == SortOrder.SOUND_GLASS)
			rgSonidos.check(R.id.rbGlass);
		else if (sonido == SortOrder.SOUND_NONE)
			rgSonidos.check(R.id.rbSinSonido);

		btSeleccionarSonido.setOnClickListener(v -> applySelectedSound(rgSonidos, dSonido, v));

		final RadioButton rbSinSonido = (RadioButton) dSonido
				.findViewById(R.id.rbSinSonido);
		final RadioButton rbNormal = (RadioButton) dSonido
				.findViewById(R.id.rbNormal);
		final RadioButton rbDarkSmile3 = (RadioButton) dSonido
				.findViewById(R.id.rbDarkSmile3);
		final RadioButton rbElegant = (RadioButton) dSonido
				.findViewById(R.id.rbElegant);
		final RadioButton rbPolice = (RadioButton) dSonido
				.findViewById(R.id.rbPolice);
		final RadioButton rbPowerUp = (RadioButton) dSonido
				.findViewById(R.id.rbPowerUp);
		final RadioButton rbR2d2 = (RadioButton) dSonido.findViewById(R.id.rbR2d2);
		final RadioButton rbRing = (RadioButton) dSonido.findViewById(R.id.rbRing);
		final RadioButton rbGlass = (RadioButton) dSonido.findViewById(R.id.rbGlass);
		rbNormal.setOnClickListener(this::playDefaultSound);
		rbSinSonido.setOnClickListener(MainActivity::stopSound);
		rbDarkSmile3.setOnClickListener(this::playDarkSmileSound);
		rbElegant.setOnClickListener(this::playElegantSound);
		rbPolice.setOnClickListener(this::playPoliceSound);
		rbPowerUp.setOnClickListener(this::playPowerUpSound);
		rbR2d2.setOnClickListener(this::playR2d2Sound);
		rbRing.setOnClickListener(this::playRingSound);
		rbGlass.setOnClickListener(this::playGlassSound);
		// repetitivo
		final RadioGroup rgSonidoRepetitivo = (RadioGroup) dSonido
				.findViewById(R.id.rgSonidoRepetitivo);
		// The stored repeat flag is applied before the change listener is attached, so this
		// initial check does not write the preference back.
		rgSonidoRepetitivo.check(SortOrder.isRepeatingSound(this) ? R.id.rbRepetitivoSi
				: R.id.rbRepetitivoNo);

		rgSonidoRepetitivo.setOnCheckedChangeListener(this::onRepeatChecked);
		dSonido.show();
	}

	/**
	 * Modal alert with a single OK button that just closes it; used for export and permission
	 * results.
	 */
	private void showMessage(String message) {
		Builder builder = new Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", MainActivity::dismissDialog);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openPrivacyPolicy() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.setData(Uri.parse("https://sites.google.com/view/example-developer"));
		startActivity(i);
	}

	/**
	 * Shows the ad container and loads a native ad into its template view: on failure the
	 * container is emptied, hidden and the field set to null; on success its first child is
	 * removed and its background cleared.
	 */
	private void loadNativeAd() {
		adContainer = (LinearLayout) findViewById(R.id.llAdContainer);
		adContainer.setVisibility(View.VISIBLE);
		NativeAdLoader builder = new NativeAdLoader(getString(R.string.admob_native_banner),
				(TemplateView) findViewById(R.id.banner_container), "Native banner", AdSettings.forContext(this));
		builder.setListener(new NativeAdLoader.Listener() {

			@Override
			public void onAdFailed(AdLoadError error) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				adContainer = null;
			}

			@Override
			public void onAdLoaded() {
				adContainer.removeViewAt(0);
				adContainer.setBackground(null);
			}
		});

		builder.load(this);
	}

	/**
	 * Returns true only when write permission is already held; otherwise it requests read and
	 * write together under the given code and returns false, leaving the action to
	 * onRequestPermissionsResult.
	 */
	private boolean checkStoragePermission(int requestCode) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills the count badge of each of the three tabs from TaskDao, then sets the pager to the
	 * selected tab; it does nothing while the activity is not visible, and it relies on actionBar
	 * and viewPager set in onCreate.
	 */
	public static void refreshTabCounts() {

		if (visible) {
			TaskDao.initContext(appContext);
			// Porhacer
			View tab = actionBar.getTabAt(0).getCustomView();
			TextView tvCantidad = (TextView) tab
					.findViewById(R.id.tvTabNumero);
			String cantidad = "" + TaskDao.countPending();
			tvCantidad.setText(cantidad);

			// Haciendo tab
			tab = actionBar.getTabAt(1).getCustomView();
			tvCantidad = (TextView) tab.findViewById(R.id.tvTabNumero);
			cantidad = "" + TaskDao.countInProgress();
			tvCantidad.setText(cantidad);

			// Hecha tab
			tab = actionBar.getTabAt(2).getCustomView();
			tvCantidad = (TextView) tab.findViewById(R.id.tvTabNumero);
			cantidad = "" + TaskDao.countDone();
			tvCantidad.setText(cantidad);
			// Re-applies the selected tab to the pager so both show the same page after the counts
			// change.
			viewPager.setCurrentItem(actionBar.getSelectedTab().getPosition());
		}

	}

	/*
	 * HANDLERS
	 */
	private void showDeleteFileDialog() {
		Builder alertDialogBuilder = new Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialogBuilder.setTitle(R.string.eliminarFicheroExportacion);
		alertDialogBuilder.setMessage(R.string.estaSeguro);
		alertDialogBuilder.setIcon(R.drawable.ic_action_borrar);
		alertDialogBuilder.setPositiveButton(R.string.si,
				this::onDeleteFileConfirmed);
		alertDialogBuilder.setNegativeButton(R.string.no,
				MainActivity::onDeleteFileCancelled);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private static void onHelpOkClicked(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private static void onDeleteFileCancelled(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private static void stopSound(View v) {
		SoundPlayer.stopSound();
	}

	private static void onPremiumCancelClicked(final Dialog dMas10Tareas, View v) {
		dMas10Tareas.dismiss();
	}

	/**
	 * The purchase flow runs asynchronously, so the dialog is closed right away; the result comes
	 * later through onPurchasesUpdated.
	 */
	private static void onPremiumOkClicked(final Dialog dMas10Tareas, View v) {
		startPurchase();
		dMas10Tareas.dismiss();
	}

	/**
	 * Stores sort type 0 and reloads the to-do and in-progress lists so they use the new order;
	 * the date button is cleared by hand so only one option shows as chosen.
	 */
	private void setOrderByPriority(RadioButton rbPorFechaTope, final Dialog dOrdenacion, View v) {
		rbPorFechaTope.setChecked(false);
		SortOrder.setSortType(0,
				getApplicationContext());
		ToDoTasksFragment.refreshTasks();
		DoingTasksFragment.reloadTasks();
		dOrdenacion.dismiss();
	}

	/**
	 * Same as setOrderByPriority but stores sort type 1 and clears the priority button.
	 */
	private void setOrderByDate(RadioButton rbPorPrioridad, final Dialog dOrdenacion, View v) {
		rbPorPrioridad.setChecked(false);
		SortOrder.setSortType(1,
				getApplicationContext());
		ToDoTasksFragment.refreshTasks();
		DoingTasksFragment.reloadTasks();
		dOrdenacion.dismiss();
	}

	/**
	 * Restarts the app through LoadingActivity and finishes every activity in this task, so the
	 * premium state is read again from scratch.
	 */
	public void openLoadingScreen() {
		Intent loadingScreen = new Intent(this, LoadingActivity.class);
		startActivity(loadingScreen);
		finishAffinity();
	}

	/**
	 * Creates a new billing client each call, with this activity as the purchase listener,
	 * connects, then looks up the single in-app product "unlock_tasks" and launches the purchase
	 * flow for its first details entry; any failure shows a toast and ends the connection.
	 */
	public static void startPurchase() {
		billingClient = BillingClient.newBuilder(appContext)
				.setListener((PurchaseUpdateListener) appContext)
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(new BillingSetupListener() {

			private void onSkuDetailsResponse(BillingResult result, List skuDetailsList) {
				// Response code 0 is the billing library's OK.
				if (result.getResponseCode() == 0 && skuDetailsList != null) {
					SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(0);
					BillingFlowParams flowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();
					billingClient.launchBillingFlow((Activity) appContext, flowParams);
				} else {
					Messages.showToast(appContext, R.string.servicioNoDisponible);
					billingClient.endConnection();
				}
			}

			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == 0) {
					List<String> skuList = new ArrayList<>();
					skuList.add("unlock_tasks");
					SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
					paramsBuilder.setSkusList(skuList).setType("inapp");
					billingClient.querySkuDetailsAsync(paramsBuilder.build(),
							(detailsResult, skuDetailsList) -> onSkuDetailsResponse(detailsResult, skuDetailsList));
				} else {
					Messages.showToast(appContext, R.string.servicioNoDisponible);
					billingClient.endConnection();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Messages.showToast(appContext, R.string.servicioNoDisponible);
				billingClient.endConnection();
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// Code 7 is the billing library's item-already-owned result, so premium is granted without
		// a new purchase; code 1 below is the user-cancelled result.
		if (result.getResponseCode() == 7) {
			// El producto ya estaba comprado
			SortOrder.setPremium(true, this);
			Messages.showToast(this, R.string.yaErasPremium);
		} else {
			if (purchases == null) {
				if (result.getResponseCode() == 1) {
					Messages.showToast(this, R.string.compraCancelada);
				}
				return;
			}
			Purchase purchase = purchases.get(0);
			// Purchase state 1 is the library's purchased state; a pending or unknown state is
			// treated as unavailable and premium is not granted.
			if (purchase.getPurchaseState() != 1) {
				Messages.showToast(this, R.string.servicioNoDisponible);
				return;
			}
			SortOrder.setPremium(true, this);
			Messages.showToast(this, R.string.compraRealizada);
			// Purchases that are not acknowledged are acknowledged here with their token; the
			// acknowledgement result is not examined.
			if (!purchase.isAcknowledged()) {
				PurchaseInfo acknowledgeParams = PurchaseInfo.builder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeListener() {
					@Override
					public void onAcknowledged(BillingResult acknowledgeResult) {
					}
				});
			}
		}
		// Reached after an already-owned result or a completed purchase, restarting the app so the
		// premium state takes effect; the cancelled and failed paths return before this.
		openLoadingScreen();
	}

	/**
	 * Deletes the same exportTasks/tasks.txt file that exportTasks writes and the import reads;
	 * the toast reports success only when File.delete returns true, and otherwise the
	 * access-failure message.
	 */
	private void deleteExportFile() {

		String estadoTarjetaSD = Environment.getExternalStorageState();
		int mensaje = R.string.noSePuedeAccederFichero;
		Context context = getApplicationContext();
		if (estadoTarjetaSD.equals(Environment.MEDIA_MOUNTED)) {
			File tarjetaSD = getExternalFilesDir(Environment.DIRECTORY_DCIM);
			File file = new File(tarjetaSD, "exportTasks/tasks.txt");
			if (file.delete())
				mensaje = R.string.ficheroEliminado;
		}
		Messages.showToast(context, mensaje);
	}

	private void showDeleteDoneDialog() {
		Builder alertDialogBuilder = new Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialogBuilder.setTitle(R.string.borrarTodasHechasAviso);
		alertDialogBuilder.setMessage(R.string.estaSeguro);
		alertDialogBuilder.setIcon(R.drawable.ic_action_borrar);
		alertDialogBuilder.setPositiveButton(R.string.si,
				this::onDeleteDoneConfirmed);
		alertDialogBuilder.setNegativeButton(R.string.no,
				MainActivity::onDeleteDoneCancelled);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void onDeleteFileConfirmed(DialogInterface dialog, int which) {
		deleteExportFile();
		dialog.dismiss();
	}

	/**
	 * Counts are refreshed after the delete so the tab badges show the emptied done list.
	 */
	private void onDeleteDoneConfirmed(DialogInterface dialog, int which) {
		deleteDoneTasks();
		refreshTabCounts();
		Messages.showToast(getApplicationContext(), R.string.seBorraronTodasHechas);
		dialog.dismiss();
	}

	private static void onDeleteDoneCancelled(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void openDeveloperPage(Dialog dHelp, View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
		} catch (ActivityNotFoundException anf) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
		}
		dHelp.dismiss();
	}

	private void deleteDoneTasks() {
		TaskDao.deleteDoneTasks();

	}

	/**
	 * Schedules a one-shot wakeup alarm that sends the notification id to MiBroadcastReceiver at
	 * the parsed date and time. The id is also the PendingIntent request code, so each task gets
	 * its own alarm, and with FLAG_UPDATE_CURRENT scheduling the same id again replaces the
	 * earlier alarm instead of adding one.
	 */
	public static void scheduleAlarm(int idNotificacion,
									  String fechaNotificacion, Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarmToReceiver = new Intent(context,
				MiBroadcastReceiver.class);
		intentAlarmToReceiver.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
		intentAlarmToReceiver.putExtra("notificacionId", idNotificacion);
		PendingIntent alarmIntent;
		// FLAG_IMMUTABLE only exists from API 23, so older devices get the plain update flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			alarmIntent = PendingIntent.getBroadcast(context,
					idNotificacion, intentAlarmToReceiver,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
		else
			alarmIntent = PendingIntent.getBroadcast(context,
					idNotificacion, intentAlarmToReceiver,
					PendingIntent.FLAG_UPDATE_CURRENT);

		mgr.set(AlarmManager.RTC_WAKEUP,
				DateFormatter.parseDateTime(fechaNotificacion),
				alarmIntent);
	}

	/**
	 * Writes every task as one line of eleven columns, each followed by "###". For example id 5
	 * with description "Buy#milk" plus a newline and "now" is written as "5###Buy
	 * milk<br>now###..." so neither the separator nor a line break can appear inside a field. The
	 * file is overwritten on each export and the count written is shown in a dialog.
	 */
	private void exportTasks() {

		String mensaje;
		String estadoTarjetaSD = Environment.getExternalStorageState();
		if (estadoTarjetaSD.equals(Environment.MEDIA_MOUNTED)) {
			File tarjetaSD = getExternalFilesDir(Environment.DIRECTORY_DCIM);
			// The folder is created on first export; the file inside it is recreated every time.
			File dir = new File(tarjetaSD.getAbsolutePath() + File.separator + "exportTasks");
			if (!dir.exists())
				dir.mkdir();
			File file = new File(dir, "tasks.txt");
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				PrintWriter pw = new PrintWriter(fileOutputStream);
				int numeroExportadas = 0;
				String idTarea;
				String descripcion;
				String estado;
				String prioridad;
				String fechaCreacion;
				String fechaComienzo;
				String fechaFin;
				String topeActivada;
				String fechaHoraTope;
				String alarmaActivada;
				String fechaHoraAlarma;
				String linea;
				Cursor tareas = TaskDao.getAllTasks();
				if (tareas.moveToFirst()) {
					do {
						idTarea = tareas.getInt(0) + "###";
						// '#' becomes a space and newlines become <br> so the line can be split on
						// "###" and read back one line per task by the import.
						descripcion = tareas.getString(1)
								.replaceAll("#", " ").replaceAll("\n", "<br>") + "###";
						estado = tareas.getInt(2) + "###";
						prioridad = tareas.getInt(3) + "###";
						fechaCreacion = tareas.getString(4) + "###";
						fechaComienzo = tareas.getString(5) + "###";
						fechaFin = tareas.getString(6) + "###";
						topeActivada = tareas.getInt(7) + "###";
						fechaHoraTope = tareas.getString(8) + "###";
						alarmaActivada = tareas.getInt(9) + "###";
						fechaHoraAlarma = tareas.getString(10) + "###";
						linea = idTarea + descripcion + estado
								+ prioridad + fechaCreacion
								+ fechaComienzo + fechaFin
								+ topeActivada + fechaHoraTope
								+ alarmaActivada + fechaHoraAlarma;
						pw.println(linea);

						numeroExportadas++;
					} while (tareas.moveToNext());
				}
				tareas.close();
				pw.flush();
				pw.close();
				fileOutputStream.close();
				mensaje = getString(R.string.tareasExportadas) + " "
						+ numeroExportadas;
				showMessage(mensaje);
			} catch (FileNotFoundException fnfe) {
				mensaje = getString(R.string.noPuedeEscribir)
						+ fnfe.getMessage();
				showMessage(mensaje);
			} catch (IOException ioe) {
				mensaje = getString(R.string.noPuedeEscribir) + ioe.getMessage();
				showMessage(mensaje);
			}
		} else
			showMessage(getString(R.string.noPuedeEscribir));
	}

	/*
	 * CREACIÓN Y GESTIÓN DEL MENÚ
	 */
	private Spanned buildHtmlTitle(int label) {
		// Wraps the label in a white font tag so the menu titles show in white.
		return Html.fromHtml("<font color='#ffffff'>" + getString(label) + "</font>");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		// The premium item is made visible only for users who have not bought it.
		if (!SortOrder.isPremium(this)) {
			MenuItem versionPremium = menu.findItem(R.id.iVersionPremium);
			Spanned spanned = buildHtmlTitle(R.string.versionPremium);
			versionPremium.setTitle(spanned);
			versionPremium.setVisible(true);
		}

		MenuItem borrarTodasHechas = menu.findItem(R.id.iBorrarTodasHechas);
		Spanned spanned = buildHtmlTitle(R.string.borrarTodasHechas);
		borrarTodasHechas.setTitle(spanned);

		MenuItem iOrdenacion = menu.findItem(R.id.iOrdenacion);
		spanned = buildHtmlTitle(R.string.ordenacionTitulo);
		iOrdenacion.setTitle(spanned);

		MenuItem iSonidos = menu.findItem(R.id.iSonidos);
		spanned = buildHtmlTitle(R.string.sonidos);
		iSonidos.setTitle(spanned);

		MenuItem iExportarImportar = menu.findItem(R.id.iExportarImportar);
		spanned = buildHtmlTitle(R.string.exportarImportar);
		iExportarImportar.setTitle(spanned);

		MenuItem iAyuda = menu.findItem(R.id.iAyuda);
		spanned = buildHtmlTitle(R.string.ayuda);
		iAyuda.setTitle(spanned);

		MenuItem iAbout = menu.findItem(R.id.iAbout);
		spanned = buildHtmlTitle(R.string.info);
		iAbout.setTitle(spanned);

		MenuItem iExportar = menu.findItem(R.id.iExportar);
		spanned = buildHtmlTitle(R.string.exportar);
		iExportar.setTitle(spanned);

		MenuItem iImportar = menu.findItem(R.id.iImportar);
		spanned = buildHtmlTitle(R.string.importar);
		iImportar.setTitle(spanned);

		MenuItem iExportarExcel = menu.findItem(R.id.iExportarExcel);
		spanned = buildHtmlTitle(R.string.exportarExcel);
		iExportarExcel.setTitle(spanned);

		MenuItem iBorrarFichero = menu.findItem(R.id.iBorrarFichero);
		spanned = buildHtmlTitle(R.string.borrarFicheroExportacion);
		iBorrarFichero.setTitle(spanned);

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Storage items run at once only if checkStoragePermission returns true; otherwise the
		// same action runs later from onRequestPermissionsResult under its request code.
		switch (item.getItemId()) {

			case R.id.iPrivacyPolicy:
				openPrivacyPolicy();
				break;
			case R.id.iVersionPremium:
				showPremiumDialog();
				break;
			case R.id.iAbout:
				showAboutDialog();
				break;
			case R.id.iAyuda:
				showHelpDialog();
				break;
			case R.id.iOrdenacion:
				showSortDialog();
				break;
			case R.id.iBuscar:
				intent = new Intent(this, BuscarActivity.class);
				startActivity(intent);
				break;
			case R.id.iBorrarTodasHechas:
				showDeleteDoneDialog();
				break;
			case R.id.iSonidos:
				showSoundDialog();
				break;
			case R.id.iExportar:
				if (checkStoragePermission(requestExport))
					exportTasks();
				break;
			case R.id.iImportar:
				if (checkStoragePermission(requestImport))
					(new ImportTasksTask()).execute();
				break;
			case R.id.iExportarExcel:
				if (checkStoragePermission(requestExportExcel)) {
					intent = new Intent(this, ExportarExcelActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iBorrarFichero:
				if (checkStoragePermission(requestDeleteFile))
					showDeleteFileDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * CONTROL PRINCIPAL DE LA ACTIVIDAD
	 */
	@Override
	public void onBackPressed() {
		// Back leaves the activity only from the first tab; from any other tab it returns to the
		// first.
		if (actionBar
				.getSelectedNavigationIndex() == 0)
			super.onBackPressed();
		else
			actionBar.getTabAt(0).select();
	}

	/**
	 * The request asked for read then write, so index 0 is read and index 1 is write; both must be
	 * granted, and a result with fewer than two entries counts as refused.
	 */
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case requestDeleteFile: {

				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					deleteExportFile();
				} else {
					showMessage(getString(R.string.noPuedeEscribir));
				}
				return;
			}
			case requestExport:
			case requestExportExcel: {

				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					// Export and Excel export share the permission check and differ only in the
					// action run afterwards.
					if (requestCode == requestExport)
						exportTasks();
					else if (requestCode == requestExportExcel) {
						Intent intent = new Intent(this, ExportarExcelActivity.class);
						startActivity(intent);
					}
				}

				else {
					showMessage(getString(R.string.noPuedeEscribir));
				}
				return;
			}

			case requestImport: {
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					(new ImportTasksTask()).execute();
				}

				else {
					showMessage(getString(R.string.noPuedeLeer));
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stores the static references first, since refreshTabCounts and the other static helpers
		// use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;
		// Both slide animations move 2000 pixels sideways over 500 ms and keep their end position
		// because of setFillAfter.
		slideInAnimation = new TranslateAnimation(0.0f, -2000.0f, 0.0f, 0.0f);
		slideInAnimation.setDuration(500);
		slideInAnimation.setFillAfter(true);
		slideOutAnimation = new TranslateAnimation(0.0f, 2000.0f, 0.0f, 0.0f);
		slideOutAnimation.setDuration(500);
		slideOutAnimation.setFillAfter(true);
		actionBar = getActionBar();
		actionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Create an adapter that knows which Fragment should be shown on each
		// page
		pagerAdapter = new TasksPagerAdapter(
				getSupportFragmentManager());
		// The adapter is attached to the ViewPager in onResume.
		viewPager = (ViewPager) findViewById(R.id.vpViewPager);
		// Set up the action bar tabs.

		// Para cada uno de los tres tabs
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined
			// by the adapter.
			// Also specify this Activity object, which implements the
			// TabListener
			// interface, as the
			// listener for when this tab is selected.
			ActionBar.Tab tab = actionBar.newTab();
			// Each tab uses a custom view so refreshTabCounts can later find its count TextView.
			tab.setCustomView(R.layout.tab_tareas);
			TextView tvEstado = (TextView) tab.getCustomView()
					.findViewById(R.id.tvTabEstado);
			tvEstado.setText(pagerAdapter.tabTitle(i));
			tab.setTabListener(this);
			actionBar.addTab(tab);
		}

		// Ads, including any interstitial already loaded elsewhere, are shown only to non-premium
		// users; a failure to show the interstitial is ignored.
		if (!SortOrder.isPremium(this)) {
			loadNativeAd();
			if (interstitialAd != null) {
				try {
					interstitialAd.show(this);
				} catch (Exception e) {

				}
			}
		}

		new RatingDialogFragment().showIfNeeded(this, getSupportFragmentManager(), 3, 5, 5);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is attached here rather than in onCreate, each time the activity resumes.
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping pages selects the matching tab, which is the reverse of onTabSelected.
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Counts are refreshed after the adapter is set, and the intro dialog opens while its flag
		// is still set.
		refreshTabCounts();
		if (SortOrder.isShowIntro(this))
			showVersionDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
		// Asks every placed widget of this app to update when the activity stops, so widgets
		// reflect changes made here; with no widgets placed nothing is sent.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		// Now get all ids associated with my widgets
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), TasksWidget.class));

		if (allWidgetIds.length > 0) {
			Intent intent = new Intent(this, TasksWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			sendBroadcast(intent);
		}
	}

	/**
	 * Help dialog sized to wrap its content in width and fill the screen in height; the window
	 * attributes are copied first so only those two values change.
	 */
	private void showHelpDialog() {
		final Dialog dHelp = new Dialog(this);
		dHelp.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dHelp.setContentView(R.layout.ayuda);
		dHelp.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_help_white_24dp);
		dHelp.setTitle(R.string.ayuda);
		dHelp.setCancelable(true);
		Button btOk = (Button) dHelp.findViewById(R.id.btOk);
		btOk.setOnClickListener(v -> onHelpOkClicked(dHelp, v));

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dHelp.getWindow().getAttributes());
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dHelp.getWindow().setAttributes(params);

		dHelp.show();
	}

	private void onVersionOkClicked(final Dialog dVersion, View v) {
		// Clearing the flag keeps onResume from opening the version dialog again.
		SortOrder.setShowIntro(false, this);
		dVersion.dismiss();
	}

	/*
	 * MÉTODOS HEREDADOS DE TabListener
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab,
								FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
							  FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
								FragmentTransaction fragmentTransaction) {

	}

	/**
	 * Supplies the three pages in fixed order: to-do at 0, in progress at 1, done at 2;
	 * refreshTabCounts and onBackPressed rely on those positions.
	 */
	public class TasksPagerAdapter extends FragmentPagerAdapter {

		public TasksPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int i) {
			// Stays null for any position other than 0, 1 or 2, which getCount never asks for.
			androidx.fragment.app.Fragment fragment = null;
			switch (i) {
				case 0:
					fragment = new ToDoTasksFragment();
					break;
				case 1:
					fragment = new DoingTasksFragment();
					break;
				case 2:
					fragment = new DoneTasksFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3; // Devolvemos 3 porque son los tabs
		}

		/**
		 * Tab label for a page, upper-cased with the default locale; null for any position outside
		 * 0 to 2.
		 */
		public CharSequence tabTitle(int pos) {

			Locale loc = Locale.getDefault();
			switch (pos) {
				case 0:
					return getString(R.string.porHacer).toUpperCase(loc);
				case 1:
					return getString(R.string.haciendo).toUpperCase(loc);
				case 2:
					return getString(R.string.hecha).toUpperCase(loc);
			}
			return null;
		}
	}

	/**
	 * Imports tasks from the export file on a background thread behind a non-cancelable progress
	 * dialog; results and errors reach the screen through runOnUiThread because doInBackground is
	 * not on the UI thread.
	 */
	private class ImportTasksTask extends AsyncTask {

		private ProgressDialog dialogoProgreso;

		@Override
		protected void onPreExecute() {
			dialogoProgreso = new ProgressDialog(MainActivity.this);
			dialogoProgreso.setMessage(getString(R.string.importandoTareas));
			dialogoProgreso.setCancelable(false);
			dialogoProgreso.setIcon(R.drawable.ic_export_white_24dp);
			dialogoProgreso.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			importTasksFromFile();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the UI thread, so the progress dialog is closed here after the
			// import finishes.
			if (dialogoProgreso.isShowing()) {
				dialogoProgreso.dismiss();
			}
		}

		/**
		 * Reloads all three lists and the tab counts so the imported tasks appear, then reports
		 * how many were inserted.
		 */
		private void onImportFinished(final int tareasImportadas) {
			ToDoTasksFragment.refreshTasks();
			DoingTasksFragment.reloadTasks();
			DoneTasksFragment.reloadTasks();
			refreshTabCounts();
			Messages.showToast(
					getApplicationContext(), getString(R.string.tareasAnadidas) + " " + tareasImportadas);
		}

		private void onImportReadFailed() {
			Messages.showToast(getApplicationContext(), R.string.noPuedeLeer);
		}

		private void onImportNoStorage() {
			Messages.showToast(getApplicationContext(), R.string.noPuedeLeer);
		}

		/**
		 * Reads each line of exportTasks/tasks.txt, rebuilds a Task from its columns and inserts
		 * it as a new row; the id in column 0 is ignored, so every import adds copies with fresh
		 * ids rather than updating existing tasks.
		 */
		private void importTasksFromFile() {

			String estadoTarjetaSD = Environment.getExternalStorageState();
			File tarjetaSD;
			if (estadoTarjetaSD.equals(Environment.MEDIA_MOUNTED)) {
				tarjetaSD = getExternalFilesDir(Environment.DIRECTORY_DCIM);
				File tasksFile = new File(tarjetaSD, "exportTasks/tasks.txt");
				int count = 0;
				try (BufferedReader reader = new BufferedReader(new FileReader(tasksFile))) {
					String linea;
					while ((linea = reader.readLine()) != null) {
						Task tarea = new Task();
						// Restores the newlines that the export wrote as <br> before splitting.
						linea = linea.replaceAll("<br>", "\n");
						// split drops trailing empty strings, so a task exported with an empty
						// alarm time, ending in "###" followed by "###", yields only 10 columns;
						// that is why the alarm time defaults to empty and column 10 is read only
						// when 11 columns exist.
						String[] atributos = linea.split("###");
						tarea.setDescription(atributos[1]);
						tarea.setState(Integer.parseInt(atributos[2]));
						tarea.setPriority(Integer.parseInt(atributos[3]));
						tarea.setCreationDate(atributos[4]);
						tarea.setStartDate(atributos[5]);
						tarea.setEndDate(atributos[6]);
						tarea.setDeadlineActive(Integer.parseInt(atributos[7]));
						tarea.setDeadlineDateTime(atributos[8]);
						tarea.setAlarmActive(Integer.parseInt(atributos[9]));
						tarea.setAlarmDateTime("");
						if (atributos.length == 11)
							tarea.setAlarmDateTime(atributos[10]);
						// insertTask returns -1 when the row is not stored; such lines are skipped
						// and not counted.
						int id = TaskDao.insertTask(tarea);
						if (id != -1) {
							count++;
							// Las tareas no hechas con fecha tope, fecha de alarma y alarma activada vuelven a programar su alarma
							if ((tarea.getState().intValue() != 2) &&
									(tarea.getDeadlineDateTime().length() != 0) &&
									(tarea.getAlarmDateTime().length() != 0) &&
									(tarea.getAlarmActive().intValue() == 1)) {
								scheduleAlarm(id, tarea.getAlarmDateTime(), MainActivity.this);
							}

						}
					}
					final int tareasImportadas = count;
					MainActivity.this.runOnUiThread(() -> onImportFinished(tareasImportadas));
				} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ioe) {
					MainActivity.this.runOnUiThread(this::onImportReadFailed);
				}
			} else {
				MainActivity.this.runOnUiThread(this::onImportNoStorage);
			}
		}

	}

}
