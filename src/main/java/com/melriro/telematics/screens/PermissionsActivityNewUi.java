/*
 * Screen that takes the user through location, physical-activity, Bluetooth and
 * battery-optimization settings, shown as items in a RecyclerView fed by PermissionsViewModel.
 * onCreate binds the layout to the view model and subscribes to its LiveData triggers. Each
 * trigger starts the matching system permission request, rationale dialog or settings screen.
 * Results come back through onRequestPermissionsResult, onActivityResult, onResume and the
 * location-settings callbacks. All but the first end in refreshState, which makes the view model
 * re-read permissions and rebuilds the toolbar menu. The "isNewLogin" preference decides whether
 * the intro dialog opens, whether Next or Up is shown, and whether back is gated; Next clears it.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.binding.AwardsBindingBase;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.permission.ActivityPermissions;
import com.melriro.telematics.data.permission.PermissionItem;
import com.melriro.telematics.data.permission.PermissionsViewModel;
import com.melriro.telematics.screens.devicelist.PermissionsRecyclerAdapter;
import com.melriro.utility.android.PreferenceHelper;

import shared.platform.device.BatteryOptimizationUtil;
import core.geo.location.BackgroundLocationHelper;

import java.util.ArrayList;
import java.util.Arrays;

public final class PermissionsActivityNewUi
extends AppCompatActivity implements PermissionsViewModel.LocationSettingsListener, PermissionsRecyclerAdapter.PermissionsRecyclerInterface {

	/**
	 * Set once in onCreate. Every access checks it and the view model it carries for null, so each
	 * lookup does nothing if either is absent.
	 */
	private AwardsBindingBase binding;
	private PermissionsRecyclerAdapter recyclerAdapter;
	/**
	 * Request code used by the location-permission observer. onRequestPermissionsResult branches
	 * on it to continue from fine to background location.
	 */
	private final int locationRequestCode = 102;
	/**
	 * Matched in onRequestPermissionsResult to handle a denied or cancelled physical-activity
	 * request.
	 */
	private final int activityRecognitionRequestCode = 103;

	/**
	 * Lets the anonymous observers and runnables read the binding at the moment they fire.
	 */
	public final AwardsBindingBase getBinding() {
		return this.binding;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Bluetooth enable prompt is started for result with code 0. State is refreshed for
		// every result, whatever its request or result code.
		super.onActivityResult(requestCode, resultCode, data);
		this.refreshState();
	}

	/**
	 * Makes the view model re-check permissions with the application context. It then invalidates
	 * the menu so onCreateOptionsMenu re-evaluates whether Next is enabled.
	 */
	private void refreshState() {
		AwardsBindingBase binding = this.binding;
		if (binding != null) {
			PermissionsViewModel viewModel = binding.getViewModel();
			if (viewModel != null) {
				Context applicationContext = this.getApplicationContext();
				viewModel.refreshPermissions(applicationContext);
			}
		}
		this.invalidateOptionsMenu();
	}

	private void showNewLoginDialog() {
		// Shown on each creation while "isNewLogin" is true. Only the Next button clears that
		// flag.
		if (PreferenceHelper.getBoolean(this, "isNewLogin")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AwardsBindingBase binding = this.binding;
			PermissionsViewModel viewModel;
			String alertTitle = null;
			if (binding != null && (viewModel = binding.getViewModel()) != null) {
				alertTitle = viewModel.getString(StringResourceIds.permission_dialog_title);
			}
			Object[] formatData = new Object[]{this.getString(StringResourceIds.app_name)};
			// The title string is a format pattern with the app name as its single argument. For
			// example, a pattern with one %s gets the app name in its place.
			String format = String.format(String.valueOf(alertTitle), Arrays.copyOf(formatData, formatData.length));
			builder.setTitle(format);
			binding = this.binding;
			alertTitle = null;
			if (binding != null && (viewModel = binding.getViewModel()) != null) {
				alertTitle = viewModel.getString(StringResourceIds.permission_dialog_content);
			}
			// The content pattern receives the app name twice, for patterns that refer to it in
			// two places.
			formatData = new Object[]{this.getString(StringResourceIds.app_name), this.getString(StringResourceIds.app_name)};
			format = String.format(String.valueOf(alertTitle), Arrays.copyOf(formatData, formatData.length));
			builder.setMessage(format);
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialogInterface, int which) {
					// The dialog closes itself; nothing else to do
				}
			};
			binding = this.binding;
			alertTitle = null;
			if (binding != null) {
				viewModel = binding.getViewModel();
				if (viewModel != null) {
					alertTitle = viewModel.getString(StringResourceIds.button_ok);
				}
			}
			builder.setPositiveButton(alertTitle, onClickListener);
			builder.show();
		}
	}

	/**
	 * On OK, requests the permissions in array with request code 1. Cancelling the dialog instead
	 * refreshes state, so the list shows the permissions as they stand.
	 */
	private void showLocationRationale(final String[] array) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AwardsBindingBase binding;
		PermissionsViewModel viewModel;
		String alertTitle = null;
		binding = this.binding;
		if (binding != null && (viewModel = binding.getViewModel()) != null) {
			alertTitle = viewModel.getString(StringResourceIds.location_permissions_info_header);
		}
		builder.setTitle(alertTitle);
		binding = this.binding;
		alertTitle = null;
		if (binding != null && (viewModel = binding.getViewModel()) != null) {
			alertTitle = viewModel.getString(StringResourceIds.location_permissions_info);
		}
		builder.setMessage(alertTitle);
		binding = this.binding;
		alertTitle = null;
		if (binding != null) {
			viewModel = binding.getViewModel();
			if (viewModel != null) {
				alertTitle = viewModel.getString(StringResourceIds.button_ok);
			}
		}
		builder.setPositiveButton(alertTitle, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialogInterface, final int n) {
				ActivityCompat.requestPermissions(PermissionsActivityNewUi.this, array, 1);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialogInterface) {
				PermissionsActivityNewUi.this.refreshState();
			}
		});
		builder.show();
	}

	@Override
	public void onSettingsFailed() {
		AwardsBindingBase binding = this.binding;
		if (binding != null) {
			PermissionsViewModel viewModel = binding.getViewModel();
			if (viewModel != null) {
				viewModel.setLocationSettingsSatisfied(false);
			}
		}
		this.refreshState();
	}

	@Override
	public void onSettingsSatisfied() {
		AwardsBindingBase binding = this.binding;
		if (binding != null) {
			PermissionsViewModel viewModel = binding.getViewModel();
			if (viewModel != null) {
				viewModel.setLocationSettingsSatisfied(true);
			}
		}
		this.refreshState();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Routes Up through the back gate, so Up cannot leave the screen while a required
		// permission is missing either.
		this.onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		// Leaving is blocked until all permissions are granted
		if (AccountHelper.isLoggedIn(this))
			if (!ActivityPermissions.hasPermissions(this))
				return;
		// A new login is gated the same way, whether or not the account check above applied.
		if (PreferenceHelper.getBoolean(this, "isNewLogin"))
			if (!ActivityPermissions.hasPermissions(this))
				return;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding is created first because every later step reaches the view model through it.
		AwardsBindingBase binding = DataBindingUtil.setContentView(this, LayoutRes.activity_permissions_new_ui);
		this.binding = binding;
		if (binding != null) {
			binding.setLifecycleOwner(this);
		}
		// ViewModelProviders keeps one view model per activity across configuration changes, so
		// its LiveData survives rotation.
		final PermissionsViewModel viewModel = ViewModelProviders.of(this).get(PermissionsViewModel.class);
		binding = this.binding;
		if (binding != null) {
			binding.setViewModel(viewModel);
		}

		binding = this.binding;
		if (binding != null) {
			TextView headerText = binding.headerText;
			if (headerText != null) {
				// Makes links in the HTML header text respond to taps.
				headerText.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		// This activity is passed as the listener, so the outcome arrives in onSettingsSatisfied
		// or onSettingsFailed.
		viewModel.checkLocationSettings2(this, this);
		viewModel.setContext(getApplicationContext());
		binding = this.binding;
		// The adapter must exist before the permission-items observer fires, because that observer
		// writes into it.
		this.recyclerAdapter = new PermissionsRecyclerAdapter(binding != null ? binding.getViewModel() : null, this, this);
		binding = this.binding;
		this.setSupportActionBar(binding != null ? binding.toolbar : null);

		Observer<Boolean> bluetoothObserver = new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean it) {
				// Only a true value asks the system to enable Bluetooth. The prompt's result
				// returns through onActivityResult, which refreshes state.
				if (it) {
					final Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
					PermissionsActivityNewUi.this.startActivityForResult(intent, 0);
				}
			}
		};
		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getBluetoothState();
				if (data != null) {
					data.observe(this, bluetoothObserver);
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getBackgroundLocationState();
				if (data != null) {
					data.observe(this, new Observer<Boolean>() {
						@Override
						public final void onChanged(Boolean it) {
							// Only a true value starts the background-location request.
							if (it) {
								BackgroundLocationHelper.request(PermissionsActivityNewUi.this);
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getHeaderMessage();
				if (data != null) {
					data.observe(this, new Observer<String>() {
						@Override
						public final void onChanged(String s) {
							// The flags overload of Html.fromHtml exists only from API 24, so
							// older versions use the single-argument form.
							if (Build.VERSION.SDK_INT >= 24) {
								AwardsBindingBase awardsBindingBase = PermissionsActivityNewUi.this.getBinding();
								if (awardsBindingBase != null) {
									TextView headerText = awardsBindingBase.headerText;
									if (headerText != null) {
										headerText.setText(Html.fromHtml(s, 63));
									}
								}
							} else {
								AwardsBindingBase awardsBindingBase = PermissionsActivityNewUi.this.getBinding();
								if (awardsBindingBase != null) {
									TextView headerText = awardsBindingBase.headerText;
									if (headerText != null) {
										headerText.setText(Html.fromHtml(s));
									}
								}
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getLocationServicesState();
				if (data != null) {
					data.observe(this, new Observer<Boolean>() {
						@Override
						public final void onChanged(Boolean b) {
							// The emitted value is ignored. Each emission re-checks the current
							// grants and picks one action. Requests here use code 1, not
							// locationRequestCode.
							if (ContextCompat.checkSelfPermission(PermissionsActivityNewUi.this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
								// Below API 29 only fine location exists to request. From 29 on,
								// the request is made directly while no background rationale is
								// due, and the rationale dialog is shown otherwise.
								if (Build.VERSION.SDK_INT >= 29) {
									if (!PermissionsActivityNewUi.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
										// On API 29, fine and background location are asked for
										// together while no rationale is due; later, fine alone.
										ActivityCompat.requestPermissions(PermissionsActivityNewUi.this, Build.VERSION.SDK_INT == 29 ? new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION" } : new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
									}
									else if (PermissionsActivityNewUi.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
										PermissionsActivityNewUi.this.showLocationRationale(new String[] { "android.permission.ACCESS_FINE_LOCATION" });
									}
									else {
										AwardsBindingBase awardsBindingBase = PermissionsActivityNewUi.this.getBinding();
										if (awardsBindingBase != null) {
											PermissionsViewModel value = awardsBindingBase.getViewModel();
											if (value != null) {
												value.openAppSettings(PermissionsActivityNewUi.this);
											}
										}
									}
								}
								else {
									ActivityCompat.requestPermissions(PermissionsActivityNewUi.this, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
								}
							}
							else if (ContextCompat.checkSelfPermission(PermissionsActivityNewUi.this.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
								if (PermissionsActivityNewUi.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
									PermissionsActivityNewUi.this.showLocationRationale(new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" });
								}
								else {
									AwardsBindingBase awardsBindingBase = PermissionsActivityNewUi.this.getBinding();
									if (awardsBindingBase != null) {
										PermissionsViewModel value = awardsBindingBase.getViewModel();
										if (value != null) {
											value.openAppSettings(PermissionsActivityNewUi.this);
										}
									}
								}
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getLocationPermissionState();
				if (data != null) {
					data.observe(this, new Observer<Boolean>() {
						@Override
						public final void onChanged(Boolean b) {
							// The emitted value is ignored as well. Unlike the services observer,
							// requests here use locationRequestCode. A granted fine location
							// therefore continues in onRequestPermissionsResult to the background
							// step.
							if (ContextCompat.checkSelfPermission(PermissionsActivityNewUi.this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
								// On API 29 background is bundled only when no rationale is due;
								// otherwise fine location is asked for alone.
								if (Build.VERSION.SDK_INT == 29 && !PermissionsActivityNewUi.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
									PermissionsActivityNewUi permissionsActivityNewUi = PermissionsActivityNewUi.this;
									ActivityCompat.requestPermissions(permissionsActivityNewUi, new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION" }, permissionsActivityNewUi.locationRequestCode);
								}
								else {
									PermissionsActivityNewUi permissionsActivityNewUi2 = PermissionsActivityNewUi.this;
									ActivityCompat.requestPermissions(permissionsActivityNewUi2, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, permissionsActivityNewUi2.locationRequestCode);
								}
							}
							else if (ContextCompat.checkSelfPermission(PermissionsActivityNewUi.this.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
								if (PermissionsActivityNewUi.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
									PermissionsActivityNewUi.this.showLocationRationale(new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" });
								}
								else {
									AwardsBindingBase awardsBindingBase = PermissionsActivityNewUi.this.getBinding();
									if (awardsBindingBase != null) {
										PermissionsViewModel value = awardsBindingBase.getViewModel();
										if (value != null) {
											value.openAppSettings(PermissionsActivityNewUi.this);
										}
									}
								}
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getPhysicalActivityState();
				if (data != null) {
					data.observe(this, new Observer<Boolean>() {
						@Override
						public final void onChanged(Boolean b) {
							// Only a true value triggers the activity-recognition request through
							// the shared helper.
							if (b) {
								ActivityPermissions.helper.requestPermissions(PermissionsActivityNewUi.this);
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getBatteryOptimizeIgnoredState();
				if (data != null) {
					data.observe(this, new Observer<Boolean>() {
						@Override
						public final void onChanged(final Boolean b) {
							// The emitted value is ignored, and the captured view model decides.
							// If battery optimization is denied, its settings are opened.
							// Otherwise the battery-saver screen is started only if some activity
							// resolves the intent, which avoids ActivityNotFoundException.
							if (viewModel.isBatteryOptimizeDenied()) {
								BatteryOptimizationUtil.openSettings(PermissionsActivityNewUi.this);
							}
							else {
								final Intent intent = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
								Context applicationContext = PermissionsActivityNewUi.this.getApplicationContext();
								if (applicationContext.getPackageManager().resolveActivity(intent, 0) != null) {
									PermissionsActivityNewUi.this.startActivity(intent);
								}
							}
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			PermissionsViewModel bindingViewModel = binding.getViewModel();
			if (bindingViewModel != null) {
				LiveData data = bindingViewModel.getPermissionItems();
				if (data != null) {
					data.observe(this, new Observer<ArrayList<PermissionItem>>() {
						@Override
						public final void onChanged(final ArrayList<PermissionItem> list) {
							final PermissionsRecyclerAdapter adapter = PermissionsActivityNewUi.this.recyclerAdapter;
							// Each new list replaces the adapter's models. This includes the lists
							// produced by refreshPermissions after every refreshState.
							adapter.setPermissionsModels(list);
						}
					});
				}
			}
		}

		binding = this.binding;
		if (binding != null) {
			RecyclerView recyclerView = binding.recyclerView;
			if (recyclerView != null) {
				// The layout manager is set before the adapter so the list can lay out as soon as
				// items arrive.
				recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
			}
		}

		binding = this.binding;
		if (binding != null) {
			RecyclerView recyclerView = binding.recyclerView;
			if (recyclerView != null) {
				recyclerView.setAdapter(this.recyclerAdapter);
			}
		}
		// Called after the view model is attached, because the dialog's strings come from it.
		this.showNewLoginDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(MenuResources.permissions_toolbar_options, menu);
		final MenuItem item = menu.findItem(ViewIds.nextItem);
		// Expects the item's action view to contain an AppCompatButton with id next. The cast and
		// findViewById assume that layout.
		final Button appCompatButton = (AppCompatButton) item.getActionView().findViewById(ViewIds.next);

		String alertTitle = null;
		AwardsBindingBase awardsBindingBase = this.binding;
		PermissionsViewModel viewModel;
		if (awardsBindingBase != null && (viewModel = awardsBindingBase.getViewModel()) != null) {
			alertTitle = viewModel.getString(StringResourceIds.next_button_title);
		}
		appCompatButton.setText(alertTitle);

		appCompatButton.setEnabled(ActivityPermissions.hasPermissions(this));
		final boolean enabled = appCompatButton.isEnabled();
		// The listener is attached only while the button is enabled and removed otherwise, so a
		// disabled button stays inert.
		if (enabled) {
			appCompatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View view) {
					// Clearing isNewLogin stops the intro dialog and the new-login back gate from
					// applying again. The logged-in back gate still holds.
					PermissionsActivityNewUi.this.finish();
					PreferenceHelper.putBoolean(PermissionsActivityNewUi.this, "isNewLogin", false);
				}
			});
		}
		else if (!enabled) {
			appCompatButton.setOnClickListener(null);
		}

		final boolean isNewLogin = PreferenceHelper.getBoolean(this, "isNewLogin");
		// A new login shows Next and hides Up, so Next is the only way forward. Otherwise Next is
		// hidden and Up is shown.
		if (isNewLogin) {
			item.setVisible(true);
			ActionBar actionBar = this.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
		else if (!isNewLogin) {
			item.setVisible(false);
			ActionBar actionBar = this.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] array, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, array, grantResults);
		Log.d("permissions", "Permissions changed");
		// Only the first grant result is read; 0 is PERMISSION_GRANTED and -1 is
		// PERMISSION_DENIED. When fine location is granted on locationRequestCode with background
		// still missing on API 29 and later, the user goes on to the rationale or to app settings.
		// For example, if the rationale check returns false, app settings open.
		if (requestCode == this.locationRequestCode && grantResults.length != 0 && grantResults[0] == 0) {
			if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
				if (this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
					this.showLocationRationale(new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" });
				}
				else {
					AwardsBindingBase binding = this.binding;
					if (binding != null) {
						PermissionsViewModel viewModel = binding.getViewModel();
						if (viewModel != null) {
							viewModel.openAppSettings(this);
						}
					}
				}
			}
		}
		else if (requestCode == this.activityRecognitionRequestCode && (grantResults.length == 0 || grantResults[0] == -1)) {
			if (!this.shouldShowRequestPermissionRationale("android.permission.ACTIVITY_RECOGNITION")) {
				AwardsBindingBase binding = this.binding;
				if (binding != null) {
					PermissionsViewModel viewModel = binding.getViewModel();
					if (viewModel != null) {
						viewModel.openAppSettings(this);
					}
				}
			}
		}
		else if (requestCode == this.locationRequestCode && (grantResults.length == 0 || grantResults[0] == -1)
				&& !this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
			AwardsBindingBase binding2 = this.binding;
			if (binding2 != null) {
				PermissionsViewModel viewModel = binding2.getViewModel();
				if (viewModel != null) {
					viewModel.openAppSettings(this);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-runs the location-settings check and refreshes. Changes made in system settings while
		// away are picked up when the user returns.
		super.onResume();
		AwardsBindingBase binding = this.binding;
		if (binding != null) {
			PermissionsViewModel viewModel = binding.getViewModel();
			if (viewModel != null) {
				viewModel.checkLocationSettings2(this, this);
			}
		}
		this.refreshState();
	}

	@Override
	public void onPermissionClicked(final int n) {
		final AwardsBindingBase binding = this.binding;
		if (binding != null) {
			final ViewGroup group = binding.recyclerView;
			if (group != null) {
				group.post(new Runnable() {
					@Override
					public final void run() {
						final AwardsBindingBase binding = PermissionsActivityNewUi.this.getBinding();
						if (binding != null) {
							final RecyclerView recyclerView = binding.recyclerView;
							if (recyclerView != null) {
								recyclerView.smoothScrollToPosition(n);
							}
						}
					}
				});
			}
		}
	}
}
