/*
 * Settings screen that scans for and connects to a BLE drawing device, stores a length unit and a
 * mail address, and shows login state. Taps on the status text or the search circle call
 * BLEService.scanning with scanningCallback, which moves curScanStatus from WAIT to START to OVER
 * and calls switchView to swap between the search panel and the found-device list. Picking a
 * device disconnects any current link and connects 200 ms later; mGattReceiver then updates the
 * status text from the service's state broadcasts. SPHelper holds the settings that persist:
 * "Unit", "UserEmail", "LatestDeviceMac" and the login token cleared on logout.
 */
package com.zalrivel.draw.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.shz.dialog.DialogUtils;
import com.zalrivel.draw.R;
import com.zalrivel.draw.adapter.DeviceListAdapter;
import com.zalrivel.draw.ble.BLEService;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.ToastHelper;
import com.zalrivel.draw.utils.Utils;
import com.zalrivel.draw.widget.RegisterPopView;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SettingsActivity.class.getSimpleName();

	private RegisterPopView mPopView;

	private LinearLayout mDevicesLayout;
	private RelativeLayout mSearchDevicesView;
	private BLEService mBLEService;
	private DeviceListAdapter mAdapter;
	private TextView mStateTxt;

	private ArrayList<BluetoothDevice> mScanDeviceList = new ArrayList<BluetoothDevice>();
	private ImageView mCircleImage;
	private TextView mControlTxt;
	private ImageView mRotationImage;
	private Animation mRotateAnim;
	private ListView mDeviceListView;
	private ScanStatus curScanStatus = ScanStatus.WAIT;
	private TextView mLoginTxt;
	private TextView mRegisterTxt;
	private TextView mLogoutTxt;
	private EditText mEmailTxt;
	private TextView mVersionTxt;

	// 连接成功后监听设备连接状态
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 获得设备连接状态
			if (BLEService.ACTION_GATT_DEVICE_STATE.equals(action)) {
				String deviceMac = intent.getStringExtra(BLEService.EXTRA_DEVICE_MAC);
				int state = intent.getIntExtra(BLEService.EXTRA_DEVICE_STATE,
						BLEService.BLEDeviceState.STATE_DISCONNECTED);
				// Only STATE_DISCOVERED counts as connected and saves the MAC; every other state,
				// including intermediate ones, shows "disconnected". The panel is reset to the
				// idle search look, but curScanStatus is left as it was.
				if (state == BLEService.BLEDeviceState.STATE_DISCOVERED) {
					SPHelper.put("LatestDeviceMac", deviceMac);
					ToastHelper.showToast(R.string.device_connected);
					mStateTxt.setText(R.string.device_connected);
					mDevicesLayout.setVisibility(View.GONE);
					mSearchDevicesView.setVisibility(View.VISIBLE);
					mRotationImage.setVisibility(View.INVISIBLE);
					mRotationImage.clearAnimation();
					mControlTxt.setText(R.string.title_search_devices);
				} else {
					mStateTxt.setText(R.string.device_disconnected);
				}
			}
		}
	};

	private static IntentFilter initGattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BLEService.ACTION_GATT_DEVICE_STATE);
		intentFilter.addAction(BLEService.ACTION_GATT_RECEIVE_DATA);
		return intentFilter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mBLEService = MyApplication.getBLEService();

		// Registered before initView, but delivery also happens on the main thread, so no
		// broadcast reaches onReceive until onCreate has set the views.
		registerReceiver(mGattReceiver, initGattIntentFilter());
		initView();
		initEmail();
	}

	private void scanning() {
		// Skips the scan when already connected, so returning to the screen does not interrupt a
		// live link.
		if (mBLEService != null && !mBLEService.isConnected()) {
			mBLEService.scanning(scanningCallback);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLoginStatus();
		// Runs on every resume, so leaving and returning while disconnected starts a new scan each
		// time.
		if (mBLEService != null && mBLEService.isConnected()) {
			mStateTxt.setText(R.string.device_connected);
		} else {
			mStateTxt.setText(R.string.device_disconnected);
			scanning();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattReceiver);
	}

	private void initView() {
		mStateTxt = findViewById(R.id.tv_show_state);
		mStateTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the service again because it may still have been null when onCreate ran.
				// Scans are refused while one is in START, so taps cannot overlap scans.
				mBLEService = MyApplication.getBLEService();
				if ((curScanStatus == ScanStatus.WAIT
						|| curScanStatus == ScanStatus.OVER)
						&& mBLEService != null) {
					mBLEService
							.scanning(scanningCallback);
				}
			}
		});
		mLoginTxt = findViewById(R.id.txt_login);
		mLoginTxt.setOnClickListener(this);
		mLogoutTxt = findViewById(R.id.txt_logout);
		mLogoutTxt.setOnClickListener(this);
		mRegisterTxt = findViewById(R.id.txt_register);
		mRegisterTxt.setOnClickListener(this);
		mEmailTxt = findViewById(R.id.et_receive_emailAddress);
		mVersionTxt = findViewById(R.id.txt_version);
		mVersionTxt.setText("当前版本： " + Utils.getAppVersion(this));
		mDeviceListView = findViewById(R.id.listview_devices);
		mDeviceListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position maps straight into mScanDeviceList, the list the adapter was
						// built on.
						attemptAddDevice(mAdapter
								.getDevice(position));
					}
				});
		mDevicesLayout = findViewById(R.id.layout_devices);
		mAdapter = new DeviceListAdapter(this, mScanDeviceList);
		mDeviceListView.setAdapter(mAdapter);

		mSearchDevicesView = findViewById(R.id.ll_ble_scanning);

		mCircleImage = findViewById(R.id.iv_search_circle);
		mControlTxt = findViewById(R.id.txt_search_control);
		mRotationImage = findViewById(R.id.iv_search_rotation);

		mRotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_img_rotate);
		mCircleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBLEService = MyApplication
						.getBLEService();
				if (curScanStatus == ScanStatus.WAIT
						|| curScanStatus == ScanStatus.OVER) {
					if (mBLEService != null) {
						mBLEService
								.scanning(scanningCallback);
					} else {
						Log.e(TAG, "BLEService is null");
					}
				}
			}
		});
		// Draws the initial WAIT layout, so it must come after every view above has been found.
		switchView();

		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.tv_emailsetting).setOnClickListener(this);

		RadioGroup mRadioGroup = findViewById(R.id.rg_unit);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_unit_mm:
					// Stores a scale factor rather than a radio id: mm → 1, cm → 10, m → 1000.
					SPHelper.put("Unit", 1);
					break;
				case R.id.rb_unit_cm:
					SPHelper.put("Unit", 10);
					break;
				case R.id.rb_unit_m:
					SPHelper.put("Unit", 1000);
					break;
				}
			}
		});

		// The listener is already attached, so check() below writes the unit back. For example, a
		// stored 5 falls to default, checks mm and overwrites "Unit" with 1.
		int unit = SPHelper.get("Unit", 1);
		switch (unit) {
		case 1:
			mRadioGroup.check(R.id.rb_unit_mm);
			break;
		case 10:
			mRadioGroup.check(R.id.rb_unit_cm);
			break;
		case 1000:
			mRadioGroup.check(R.id.rb_unit_m);
			break;
		default:
			mRadioGroup.check(R.id.rb_unit_mm);
			break;
		}
	}

	/**
	 * WAIT shows the idle search panel and START shows the spinning icon. OVER shows the
	 * "research" prompt when nothing was found, or the device list when at least one device was.
	 */
	private void switchView() {
		if (curScanStatus == ScanStatus.WAIT) {
			mDevicesLayout.setVisibility(View.GONE);
			mSearchDevicesView.setVisibility(View.VISIBLE);
			mRotationImage.setVisibility(View.INVISIBLE);
			mRotationImage.clearAnimation();
			mControlTxt.setText(R.string.title_search_devices);
		} else if (curScanStatus == ScanStatus.START) {
			mDevicesLayout.setVisibility(View.GONE);
			mSearchDevicesView.setVisibility(View.VISIBLE);
			mRotationImage.setVisibility(View.VISIBLE);
			mRotationImage.clearAnimation();
			mRotationImage.startAnimation(mRotateAnim);
			mControlTxt.setText(R.string.searching);
		} else if (mScanDeviceList != null) {
			int count = mScanDeviceList.size();
			if (count <= 0) {
				mDevicesLayout.setVisibility(View.GONE);
				mSearchDevicesView.setVisibility(View.VISIBLE);
				mRotationImage.setVisibility(View.INVISIBLE);
				mRotationImage.clearAnimation();
				mControlTxt.setText(R.string.research);
			} else {
				mSearchDevicesView.setVisibility(View.GONE);
				mDevicesLayout.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void attemptAddDevice(final BluetoothDevice device) {
		if (mBLEService != null) {
			// Drops the current link first; the new connect is posted 200 ms later on the main
			// thread, after disconnect() has been called.
			if (mBLEService.isConnected()) {
				mBLEService.disconnect();
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mBLEService.connect(device
							.getAddress());
				};
			}, 200L);
		}
	}

	private BLEService.OnScanningDeviceListener scanningCallback = new BLEService.OnScanningDeviceListener() {
		@Override
		public void onStart() {
			curScanStatus = ScanStatus.START;
			// Each scan starts from an empty list, so devices from an earlier scan never remain
			// selectable.
			mScanDeviceList.clear();
			switchView();
		}

		@Override
		public void onScanning(BluetoothDevice device) {
			Log.d(TAG, "Device found: " + device.getAddress());
			// Appends every report as given, so a device reported twice appears twice.
			mScanDeviceList.add(device);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onComplete(ArrayList<BluetoothDevice> devices) {
			// The passed list is ignored; the list view keeps showing the devices gathered in
			// onScanning.
			curScanStatus = ScanStatus.OVER;
			switchView();
		}

		@Override
		public void onNoPermission() {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Saves before finishing; onBackPressed does the same, so both ways out keep the typed
			// address.
			saveEmail();
			finish();
			break;
		case R.id.txt_register:
			selectRegisterType();
			break;
		case R.id.txt_login:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_logout:
			doLogout();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		saveEmail();
		super.onBackPressed();
	}

	private void saveEmail(){
		String email = mEmailTxt.getText().toString();
		// An empty field does not overwrite, so clearing the box keeps the previously saved
		// address.
		if(!Utils.isEmpty(email)){
			SPHelper.put("UserEmail",email);
		}
	}
	private void initEmail(){
		String email = SPHelper.get("UserEmail",null);
		if(email != null){
			mEmailTxt.setText(email);
		}
	}
	
	/**
	 * Called from onResume and after logout, so it refreshes after returning from login or
	 * registration.
	 */
	public void updateLoginStatus(){
		if(isLogin()){
			mLoginTxt.setVisibility(View.GONE);
			mRegisterTxt.setVisibility(View.GONE);
			mLogoutTxt.setText("当前用户: "+ SPHelper.get("UserName",""));
			mLogoutTxt.setVisibility(View.VISIBLE);
		} else {
			mLogoutTxt.setVisibility(View.GONE);
			mLoginTxt.setVisibility(View.VISIBLE);
			mRegisterTxt.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void doLogout(){
		DialogUtils.showDialog(this, R.string.tips,
				R.string.confirm_logout, R.string.confirm,
				R.string.cancel, new DialogUtils.OnDialogClickListener() {
					@Override
					public void onClick(boolean isPositiveBtn) {
						if (isPositiveBtn) {
							// Clears the token by storing an empty string, and only after the user
							// confirms.
							SPHelper.put("UserLoginToken",""); 
							updateLoginStatus();
						}
					}
		});
	}
	
	public void selectRegisterType() {
		mPopView = new RegisterPopView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup first; ids other than the two register buttons only dismiss it.
				mPopView.dismiss();
				Intent intent = null;
				switch (v.getId()) {
				case R.id.btn_register_email:
					intent = new Intent(SettingsActivity.this,
							RegisterActivity.class);
					break;
				case R.id.btn_register_phone:
					intent = new Intent(SettingsActivity.this,
							RegisterPhoneActivity.class);
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		mPopView.showPopup(mLoginTxt);
	}
	
	/**
	 * Starts at WAIT and never goes back to it; onStart sets START and onComplete sets OVER.
	 */
	private static enum ScanStatus {
		WAIT, START, OVER;
	}
}
