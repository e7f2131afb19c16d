/*
 * Lists Bluetooth LE devices whose advertised names contain "MS" and lets the user connect to one,
 * disconnect it, or forget it, with the link itself handled by the host activity. initView fills
 * the list from the activity's live connection, from the saved target in SPUtils, or from a
 * 12-second scan; swipe-to-refresh and the enable-Bluetooth result restart the same scan. The
 * broadcast receiver registered in init and removed in onDestroy updates the list, firmware text
 * and battery icon on connect, disconnect and device-info broadcasts. The stored keys
 * "target_name" and "target_address" decide whether a tap connects or forgets the device, and
 * whether refresh stays enabled.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each scan result arrives through onLeScan, and each pull-to-refresh through onRefresh; both feed
 * the same DeviceAdapter held in mDeviceAdapter.
 */
public class SearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BluetoothAdapter.LeScanCallback {
    public static final boolean DEBUG = true;
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the answer to the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 10010;
    /**
     * Scan length in milliseconds (12 000), after which stopScanR ends the scan and hides the
     * refresh spinner.
     */
    private static final long SCAN_PERIOD = 12 * 1000;
    /**
     * Set when a tap starts a connection and cleared by the connected or disconnected broadcast;
     * while set, further taps on unconnected rows only stop the scan.
     */
    private boolean isConnecting = false;
    private BluetoothAdapter mBluetoothAdapter;
    private DeviceAdapter mDeviceAdapter;

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_center)
    ImageView iv_center;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rl_auto_connect)
    RelativeLayout rl_auto;
    @BindView(R.id.sb_auto)
    SwitchButton sb_auto;
    @BindView(R.id.tv_Version)
    TextView tv_Version;
    @BindView(R.id.iv_battery)
    ImageView iv_battery;
    @BindView(R.id.tv_BatteryState)
    TextView tv_BatteryState;

    /**
     * The same Runnable instance is always scheduled, so removeCallbacks(stopScanR) before
     * postDelayed leaves at most one pending stop and restarts the 12-second window.
     */
    public Handler stopScanH = new Handler();
    public Runnable stopScanR = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(SearchFragment.this);
            refreshLayout.setRefreshing(false);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            // After a connection, the list is cleared and holds only the connected device.
            // setToDisconnect relies on this, because it flags row 0 alone.
            if (action.equals("com.obneno.ring.bizzaroplus.ACTION_GATT_CONNECTED")) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainActivity.getConnectionState()) {
                            BluetoothDevice device = mainActivity.getConnectedDevice();
                            if (device!=null) {
                                String name = device.getName();
                                if (name == null) {
                                    name = (String) SPUtils.get(getContext(), "target_name", "");
                                }

                                mDeviceAdapter.clear();
                                mDeviceAdapter.addDevice(name, device.getAddress(), true);
                                mDeviceAdapter.notifyDataSetChanged();
                                isConnecting = false;
                                refreshLayout.setEnabled(false);
                            }
                        }
                    }
                });

            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_GATT_DISCONNECTED")) {
                // Device info shown for the lost link is blanked, so stale version and battery
                // values are not shown.
                iv_battery.setImageResource(0);
                tv_Version.setText("");
                tv_BatteryState.setText("");
                mDeviceAdapter.setToDisconnect();
                mDeviceAdapter.notifyDataSetChanged();
                isConnecting = false;

                // While a target address is still stored, refresh stays disabled so no new scan
                // starts; once the tap handler has removed the address, the user can scan again.
                String reconnAddress = (String) SPUtils.get(getContext(), "target_address", "");
                if (reconnAddress.equals("")){
                    refreshLayout.setEnabled(true);
                }else{
                    refreshLayout.setEnabled(false);
                }
            }
            else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_READ_FIRMWARE_VERSION")) {
                final String version = intent.getStringExtra("firmware_version");
                showFirmwareVersion(version);
            }
            else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY")) {
                // A missing extra falls back to 90 percent, which showBatteryIcon draws as
                // battery_11, and to the not-charging state.
                final int percentage = intent.getIntExtra("batt_percentage", 90);
                int currentState = intent.getIntExtra("batt_status", MainActivity.BATT_STATE_NOT_CHARGING);
                showBatteryIcon(percentage, currentState);
            }
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.my_device));
        tvLeft.setText(getString(R.string.back));
        tvLeft.setTextColor(getResources().getColor(R.color.white));
        tvLeft.setVisibility(View.GONE);
        ivLeft.setImageResource(R.drawable.arrow_left_white);

        // Without BLE support, mBluetoothAdapter stays null and the null checks in initView and
        // onRefresh skip scanning.
        if (chkHasBLE()) {
            initBluetooth();
            chkBluetoothEnable();
        }

        // Disabled location only produces a toast; scanning still proceeds.
        if (!chkGPS()){
            Toast.makeText(getContext(), getString(R.string.request_enable_gps), Toast.LENGTH_SHORT).show();
        }

        initView();
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    /**
     * Returns false and shows a toast when the package manager does not report
     * FEATURE_BLUETOOTH_LE.
     */
    private boolean chkHasBLE() {
        boolean isHasBle = true;
        if (!mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getContext(), getString(R.string.not_support_device), Toast.LENGTH_SHORT).show();
           isHasBle = false;
        }
        return isHasBle;
    }

    private void initBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void chkBluetoothEnable() {
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Returns false only on API 23 and above when both the GPS and the network location providers
     * are off; older versions always return true.
     */
    private boolean chkGPS() {
        boolean ret = true;
        // android 6.0後才需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm = (LocationManager) mainActivity.getSystemService(Activity.LOCATION_SERVICE);
            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!(gps || network)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Lists the four actions handled by the receiver; an action added here also needs a branch in
     * onReceive.
     */
    private static IntentFilter setIntentFilter() {
        Log.i(TAG, "setIntentFilter()");
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.obneno.ring.bizzaroplus.ACTION_READ_FIRMWARE_VERSION");
        filter.addAction("com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY");
        filter.addAction("com.obneno.ring.bizzaroplus.ACTION_GATT_CONNECTED");
        filter.addAction("com.obneno.ring.bizzaroplus.ACTION_GATT_DISCONNECTED");
        return filter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user declines, the list is emptied and any scan or spinner is stopped. If the
            // user accepts, a fresh scan runs for SCAN_PERIOD. Both are posted to the RecyclerView
            // so they run on the UI thread.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(getContext(), getString(R.string.ble_turn_on_fail), Toast.LENGTH_SHORT).show();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceAdapter.clear();
                        mDeviceAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        mBluetoothAdapter.stopLeScan(SearchFragment.this);
                    }
                });
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceAdapter.clear();
                        mDeviceAdapter.notifyDataSetChanged();
                        mBluetoothAdapter.startLeScan(SearchFragment.this);
                        refreshLayout.setRefreshing(true);
                        stopScanH.removeCallbacks(stopScanR);
                        stopScanH.postDelayed(stopScanR, SCAN_PERIOD);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh does nothing while connected. If Bluetooth is off, it only asks to enable it,
        // and the scan then starts from onActivityResult.
        if (!mainActivity.getConnectionState()) {
            if (mBluetoothAdapter != null){
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }else{
                    mDeviceAdapter.clear();
                    mDeviceAdapter.notifyDataSetChanged();

                    String target_name = (String) SPUtils.get(getContext(), "target_name", "");
                    String target_address = (String) SPUtils.get(getContext(), "target_address", "");

                    // A saved target replaces scanning: the saved device is shown as one
                    // unconnected row and refresh is disabled, so the list cannot be rescanned
                    // until that target is forgotten.
                    if (target_name.equals("") || target_address.equals("")) {
                        mBluetoothAdapter.startLeScan(this);
                        refreshLayout.setRefreshing(true);
                        stopScanH.removeCallbacks(stopScanR);
                        stopScanH.postDelayed(stopScanR, SCAN_PERIOD);
                    } else {
                        mDeviceAdapter.addDevice(target_name, target_address, false);
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending stop and the scan before unregistering, so the scan callback and
        // stopScanR do not touch the destroyed views.
        stopScanH.removeCallbacks(stopScanR);
        if (mBluetoothAdapter!=null)
            mBluetoothAdapter.stopLeScan(this);
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i(TAG, "onLeScan() from search - address = " + device.getAddress() + ", rssi = " + rssi);
        // Only devices with a non-null name containing "MS" are listed. The row is added and the
        // adapter notified on the UI thread, where the list is read and cleared.
        if (device.getName() != null) {
            if (device.getName().contains("MS")) {
                // device is read inside the Runnable, so name and address are read again when it
                // runs.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceAdapter.addDevice(device.getName(), device.getAddress(), false);
                        mDeviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @OnClick(R.id.tv_left)
    public void onClick() {
        popFragment();
    }

    private void initView() {
        mDeviceAdapter = new DeviceAdapter();
        // Rows are read from the adapter by position, using the keys that addDevice stores.
        mDeviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String name = (String) mDeviceAdapter.getDevice(position).get("DeviceName");
                final String addr = (String) mDeviceAdapter.getDevice(position).get("DeviceAddress");
                boolean isConnect = (boolean) mDeviceAdapter.getDevice(position).get("IsConnected");

                // On a connected row, the saved target is removed before disconnecting. When the
                // disconnected broadcast then finds no target address, it re-enables refresh.
                if (isConnect) {
                    SPUtils.put(getContext(), "manual_disconnect", true);
                    SPUtils.remove(getContext(), "target_name");
                    SPUtils.remove(getContext(), "target_address");
                    SystemClock.sleep(100);
                    mainActivity.disconnectFromBLE();
                } else {
                    mBluetoothAdapter.stopLeScan(SearchFragment.this);
                    refreshLayout.setRefreshing(false);

                    if (!isConnecting) {

                        // An empty target address means a new connection. Otherwise the tapped row
                        // is the saved target, and tapping it stops reconnection and forgets it.
                        String targetAddress = (String) SPUtils.get(getContext(), "target_address", "");

                        if (targetAddress.equals("")) {

                            // The target is saved before connectToBLE, so the connected broadcast
                            // can fall back to "target_name" when the device reports no name.
                            Intent intent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SHOW_SYNCING_DIALOG");
                            getContext().sendBroadcast(intent);

                            SPUtils.put(getContext(), "manual_disconnect", false);
                            SPUtils.put(getContext(), "target_name", name);
                            SPUtils.put(getContext(), "target_address", addr);
                            mainActivity.connectToBLE(addr);
                            isConnecting = true;
                            refreshLayout.setRefreshing(false);
                            // The scan was already stopped above, so only its pending timer is
                            // cancelled.
                            stopScanH.removeCallbacks(stopScanR);
                        } else {
                            mainActivity.stopReconnect();
                            mainActivity.updateNotification(BluetoothProfile.STATE_DISCONNECTED);

                            SPUtils.put(getContext(), "manual_disconnect", true);
                            SPUtils.remove(getContext(), "target_name");
                            SPUtils.remove(getContext(), "target_address");
                            mDeviceAdapter.setConnectionState(position, false);
                            mDeviceAdapter.notifyDataSetChanged();
                            refreshLayout.setEnabled(true);
                        }
                    }
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mDeviceAdapter);
        refreshLayout.setOnRefreshListener(this);

        // Already connected: the connected device is shown, and the cached firmware and battery
        // values are shown only when "dev_info_addr" matches its address, which keeps another
        // device's values off screen.
        if (mainActivity.getConnectionState()) {
            BluetoothDevice device = mainActivity.getConnectedDevice();
            if (device != null) {

                String name = device.getName();
                String addr = device.getAddress();
                // A null device name falls back to the saved target name; an empty non-null name
                // adds no row.
                if (name == null) {
                    name = (String) SPUtils.get(getContext(), "target_name", "");
                    mDeviceAdapter.addDevice(name, addr, true);

                    String addrInfo = (String) SPUtils.get(getContext(), "dev_info_addr", "");
                    if (addr.equals(addrInfo)) {
                        String version = (String) SPUtils.get(getContext(), "firmware_version", "");
                        int percentage = (int) SPUtils.get(getContext(), "batt_percentage", 0);
                        int currentState = (int) SPUtils.get(getContext(), "batt_status", 0);
                        showFirmwareVersion(String.valueOf(version));
                        showBatteryIcon(percentage, currentState);
                    }
                } else if (!name.equals("")) {
                    mDeviceAdapter.addDevice(name, addr, true);

                    String addrInfo = (String) SPUtils.get(getContext(), "dev_info_addr", "");
                    if (addr.equals(addrInfo)) {
                        String version = (String) SPUtils.get(getContext(), "firmware_version", "");
                        int percentage = (int) SPUtils.get(getContext(), "batt_percentage", 0);
                        int currentState = (int) SPUtils.get(getContext(), "batt_status", 0);
                        showFirmwareVersion(String.valueOf(version));
                        showBatteryIcon(percentage, currentState);
                    }
                }
                refreshLayout.setEnabled(false);
            }
        } else {
            // With Bluetooth off, nothing happens here; scanning starts after the enable prompt
            // answered in init.
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    String target_name = (String) SPUtils.get(getContext(), "target_name", "");
                    String target_address = (String) SPUtils.get(getContext(), "target_address", "");

                    if (target_name.equals("") || target_address.equals("")) {
                        mBluetoothAdapter.startLeScan(this);
                        refreshLayout.setRefreshing(true);
                        stopScanH.removeCallbacks(stopScanR);
                        stopScanH.postDelayed(stopScanR, SCAN_PERIOD);
                    } else {
                        mDeviceAdapter.addDevice(target_name, target_address, false);
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        }

        rl_auto.setVisibility(View.GONE);
    }

    /**
     * Holds the name, address and status views of one item_device row, bound by ButterKnife.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_name)
        TextView deviceName;
        @BindView(R.id.device_address)
        TextView deviceAddress;
        @BindView(R.id.tv_status)
        TextView tv_status;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callback from a row tap to initView's handler, passing the tapped row's index.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Each row is a map with keys "DeviceName", "DeviceAddress" and "IsConnected"; the list is
     * read and changed on the UI thread.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<HashMap<String, Object>> deviceList;
        private OnItemClickListener listener;

        public DeviceAdapter() {
            super();
            deviceList = new ArrayList<HashMap<String, Object>>();
        }

        public void setOnItemClickListener(SearchFragment.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchFragment.this.getContext()).inflate(R.layout.item_device, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A null name falls back to the saved target name before the display name is chosen.
            String str_name = (String) deviceList.get(position).get("DeviceName");
            String str_addr = (String) deviceList.get(position).get("DeviceAddress");
            boolean isConnected = (boolean) deviceList.get(position).get("IsConnected");

            if (str_name == null) {
                str_name = (String) SPUtils.get(SearchFragment.this.getContext(), "target_name", "");
            }

            // Four known model names map to fixed labels, compared without regard to case; any
            // other name has its first two characters removed, so "MS42" shows as "42".
            if (str_name.equalsIgnoreCase("MS1001")) {
                holder.deviceName.setText(getString(R.string.device_name));
            } else if (str_name.equalsIgnoreCase("MS1020")) {
                holder.deviceName.setText(getString(R.string.device_name_2));
            } else if (str_name.equalsIgnoreCase("MS1021") || str_name.equalsIgnoreCase("F0")) {
                holder.deviceName.setText("F0");
            } else if (str_name.equalsIgnoreCase("MS1022")) {
                holder.deviceName.setText("CB608");
            } else {

                String get_name = (String) SPUtils.get(SearchFragment.this.getContext(), "target_name", "");
                if (str_name != null)
                {
                    if (str_name.length()>=2 && !str_name.isEmpty()) {
                        // drop the two-character prefix of the advertised name
                        str_name = str_name.substring(2, str_name.length());
                        holder.deviceName.setText(str_name);
                    } else {
                        // Names shorter than two characters show the saved target name instead.
                        holder.deviceName.setText(get_name);
                    }
                } else {
                    holder.deviceName.setText(get_name);
                }

            }

            holder.deviceAddress.setText(str_addr);
            // A live connection is shown black. A row matching the stored target address also
            // reads as connected, but in grey, and every other row reads as not connected.
            if (isConnected) {
                holder.tv_status.setText(getString(R.string.connected));
                holder.tv_status.setTextColor(Color.BLACK);
            } else {
                String stored_addr = (String) SPUtils.get(SearchFragment.this.getContext(), "target_address", "");
                if (stored_addr.equals(str_addr)){
                    holder.tv_status.setText(getString(R.string.connected));
                    holder.tv_status.setTextColor(Color.GRAY);
                }else{
                    holder.tv_status.setText(getString(R.string.not_connected));
                    holder.tv_status.setTextColor(Color.GRAY);
                }
            }
            // The listener captures the position bound here. notifyDataSetChanged after each list
            // change rebinds rows, which refreshes it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        /**
         * Duplicates are detected by map equality, so a row is skipped only when its name, address
         * and flag all match an existing row.
         */
        public void addDevice(String name, String addr, boolean isConnected) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DeviceName", name);
            map.put("DeviceAddress", addr);
            map.put("IsConnected", isConnected);
            if (!deviceList.contains(map)) {
                deviceList.add(map);
            }
        }

        public void setConnectionState(int position, boolean isConnected) {
            if (deviceList.get(position) != null) {
                deviceList.get(position).put("IsConnected", false);
            }
        }

        /**
         * Only row 0 is changed, because after a connection the list holds just the connected
         * device.
         */
        public void setToDisconnect() {
            if (deviceList.size() > 0) {
                deviceList.get(0).put("IsConnected", false);
            }
        }

        public HashMap<String, Object> getDevice(int position) {
            return deviceList.get(position);
        }

        /**
         * Returns the backing list itself, so changes made through it show in the adapter.
         */
        public ArrayList<HashMap<String, Object>> getAllDevice() {
            return deviceList;
        }

        public void clear() {
            deviceList.clear();
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }
    }

    /**
     * Posts to the UI thread, since it is called from broadcasts and initView; the text is the
     * firmware label, " : ", then the version.
     */
    private void showFirmwareVersion(final String version) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_Version.setText(getString(R.string.firmware_version) + " : " + version);
            }
        });
    }

    /**
     * The state text changes only for the three MainActivity battery constants; any other value
     * leaves the previous text.
     */
    private void showBatteryIcon(final int percentage, final int currentState) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (currentState) {
                    case MainActivity.BATT_STATE_CHARGING:
                        tv_BatteryState.setText(getString(R.string.batt_state_charging));
                        break;
                    case MainActivity.BATT_STATE_CHARGED:
                        tv_BatteryState.setText(getString(R.string.batt_state_charged));
                        break;
                    case MainActivity.BATT_STATE_NOT_CHARGING:
                        tv_BatteryState.setText(getString(R.string.batt_state_not_charging));
                        break;
                }

                // Six 20-point buckets choose the icon: below 10, below 30, below 50, below 70,
                // below 90, and 90 or more. For example, 45 falls in the range from 30 to 49 and
                // gets battery_14.
                if (percentage < 0x0a) {
                    iv_battery.setImageResource(R.drawable.battery_16);
                } else if ((percentage >= 0x0a) && (percentage < 0x1e)) {
                    iv_battery.setImageResource(R.drawable.battery_15);
                } else if ((percentage >= 0x1e) && (percentage < 0x32)) {
                    iv_battery.setImageResource(R.drawable.battery_14);
                } else if ((percentage >= 0x32) && (percentage < 0x46)) {
                    iv_battery.setImageResource(R.drawable.battery_13);
                } else if ((percentage >= 0x46) && (percentage < 0x5a)) {
                    iv_battery.setImageResource(R.drawable.battery_12);
                } else if (percentage >= 0x5a) {
                    iv_battery.setImageResource(R.drawable.battery_11);
                }
                // The last shown percentage is also saved under "battery".
                SPUtils.put(getContext(), "battery", percentage);
            }
        });
    }
    /**
     * Creates the fragment with no arguments; all state comes from the activity and SPUtils.
     */
    public static SearchFragment newInstance(){
        return new SearchFragment();
    }
}
