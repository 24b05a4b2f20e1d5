/*
 * Scans for Bluetooth LE devices that advertise one fixed service UUID, picks the candidate with
 * the strongest signal, connects to it and writes an unlock command. The reply is read from a
 * notification characteristic. Each scan fills the shared bleDeviceList, deduplicated by device
 * name. When the scan ends, either a delayed message posted to MyHandler or the old flow's own
 * completion routes control into handlerMessage, which chooses the device and then reports its MAC
 * or calls allAuthorityOpenRx. The static OPEN_TYPE chooses between two command exchanges: a
 * single "open@name" write, or an info request whose two-part reply is XORed into the open key.
 * init must run before any scan, because it creates the handler, client, list, settings and filter
 * that every other method uses.
 */
package com.zenvinex.uartBleComponent;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.zenvinex.uartBleComponent.data.BleDevice;
import com.zenvinex.uartBleComponent.sgc.SgcBleScanCallback;
import com.zenvinex.uartBleComponent.utils.BleRefreshUtil;
import com.zenvinex.uartBleComponent.utils.HexUtil;
import com.zenvinex.uartBleComponent.utils.LogHelper;
import com.zenvinex.uartBleComponent.utils.MyHandler;
import com.zenvinex.uartBleComponent.utils.StringUtils;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Single shared instance; as the handler's listener it receives every delayed scan-over message in
 * handlerMessage, so device selection always runs on the handler's thread rather than on the scan
 * thread.
 */
public class SGCBleManager implements MyHandler.OnHandlerListener {

    private static final String TAG = "SGC_MANAGER";

    /**
     * Used for the scan filter built in init and build, so devices that do not advertise this
     * service never reach any scan subscriber.
     */
    public static final String SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";        // 须扫描的服务UUID
    /**
     * Every command (the old open command, the info request and the derived open key) is written
     * to this characteristic over the shared connection.
     */
    public static final String CHAR_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";           //  发送指令的UUID
    /**
     * Notifications on this characteristic carry the device's replies ("OK", "FALSE" or an
     * operator;mask pair), and they are enabled before the first write is sent.
     */
    public static final String TX_CHAR_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";           //  接收指令的UUID

    private static final String WRONG_AUTHORITY_STRING = "Authority was wrong";
    private static final String NOT_FOUND_DEVICE = "No device was found";


    private RxBleClient rxBleClient;          //  蓝牙
    private ScanSettings scanSettings;      //  蓝牙的特殊属性选择
    private ScanFilter scanFilter;          //  蓝牙扫描的筛选

    private static SGCBleManager instance = null;     //  SGC蓝牙的单例模式

    private List<BleDevice> bleDeviceList;      //  扫描的bleDevice的集合
    private MyHandler mHandler;

    private Observable<RxBleConnection> connectionObservable; //  连接观察者

    private Subscription scanSubscription;      //  扫描时的订阅者
    private Subscription connectionSubscription; //  连接时的订阅者

    /**
     * Firing this subject completes every connection observable built by
     * prepareConnectionObservable through takeUntil, which drops the GATT connection. A
     * PublishSubject only reaches current subscribers, so a connection prepared after a trigger is
     * not affected by that earlier trigger.
     */
    private PublishSubject<Void> disconnectTriggerSubject = PublishSubject.create();// 解除连接

    private LocationManager locationManager;

    /**
     * Result codes handed to SgcBleScanCallback through onScanFinish, onScanFailed, onBleInfo and
     * onOpenFailed; SCAN_SUCCESS is the only code that marks a successful outcome.
     */
    private static final int ALREADY_START_SCAN = 103;
    private static final int FIND_NO_DEVICE = 112;
    private static final int UNSUPPORTED_TO_SCAN = 104;
    private static final int INTERNAL_ERROR_SCAN = 105;
    private static final int HARDWARE_ERROR_SCAN = 106;
    private static final int UP7_ERROR_SCAN = 107;
    private static final int UNKNOWN_ERROR = 108;
    private static final int WRITE_TO_BLE_ERROR = 109;
    private static final int NOTIFY_DATA_ERROR = 110;
    private static final int RECEIVE_FALSE_FROM_BLE = 111;
    private static final int U_HAVE_NO_RIGHT = 113;
    private static final int WRONG_AUTHORITY = 115;
    private static final int SCAN_SUCCESS = 114;
    private static final int BLE_NOT_AVAILABLE = 101;
    private static final int PERMISSION_DENIED = 102;

    /**
     * Written as the first command in the new flow; the device is expected to answer with an
     * operator;mask string from which the open key is derived.
     */
    private static final String SMU_CONNECT_DEVICE_REQUEST = "getinfo@key";

    /**
     * Message what-values that handlerMessage switches on. BLE_SCAN_OVER is posted 300 ms after
     * the new scan starts, BLE_SCAN_OVER_ONLY one MSG_DELAY_TIME after doScan starts, and
     * BLE_SCAN_OVER_RSSI immediately when the old scan's one-second take window completes.
     */
    private static final int BLE_SCAN_OVER = 17;           // 新开锁扫描结束
    private static final int BLE_SCAN_OVER_ONLY = 23;      // 单纯扫描结束，回调信号最强设备
    private static final int BLE_SCAN_OVER_RSSI = 24;      // 老开锁扫描结束，根据信号强度选设备开锁
    private static final int MSG_INDICATE_DES = 18;
    private static final int MSG_WRITE_CHA = 19;
    private static final int MSG_READ_CHA = 20;
    private static final int MSG_READ_RSSI = 21;
    private static final int MSG_SET_MTU = 22;
    /**
     * The length of doScan's scan window: the timer fires after 1000 ms, stops the scan and
     * reports the strongest device.
     */
    private static final long MSG_DELAY_TIME = 1 * 1000;         // 1秒
    private static final long MSG_DELAY_TIME_ONLY = 800;         // 800 毫秒

    /**
     * Static, so it is shared by every instance. init resets it to OLD_OPEN_TYPE and setOpenType
     * overrides it, so setOpenType only takes effect when called after init. It is read both when
     * choosing the scan flow and again when choosing the command exchange.
     */
    private static int OPEN_TYPE = -1;       // OPEN_TYPE = 23-->老的开锁，OPEN_TYPE = 24-->新的SGC6.0开锁
    private static final int OLD_OPEN_TYPE = 23;
    private static final int NEW_OPEN_TYPE = 24;


    /**
     * Set by doOpenByAllAuthority and read later by the BLE_SCAN_OVER_RSSI case and by
     * handleBleScanException; while it is null, scan errors are only logged.
     */
    private SgcBleScanCallback sgcBleScanCallback;          //  接口回调
    /**
     * Takes the form "ALL", one hex name, or comma-separated hex names. It is validated in
     * doOpenByAllAuthority, and the old flow checks it again against the chosen device once the
     * scan is over.
     */
    private String AUTHORITY;                           //  "ALL"或者定制的
    /**
     * Incremented on each completed old-style scan on Android 7.0 and later, stopping at 5.
     */
    private int scanCount = 0;

    private SGCBleManager() {
    }

    /**
     * 设置开锁的类型：1.OPEN_TYPE = 23-->老的开锁
     * 2.OPEN_TYPE = 24-->新的SGC6.0开锁
     *
     * @param type 开锁类型
     */
    public void setOpenType(int type) {
        // Maps the caller's 1/2 values onto the internal 23/24 values; any other value (for
        // example 0 or 3) falls back to the new type, so only 1 selects the old exchange.
        switch (type) {
            case 1:
                OPEN_TYPE = OLD_OPEN_TYPE;
                break;
            case 2:
                OPEN_TYPE = NEW_OPEN_TYPE;
                break;
            default:
                OPEN_TYPE = NEW_OPEN_TYPE;
                break;
        }
    }

    /**
     * 获取单例
     */
    public static SGCBleManager getInstance() {
        // Lazily created on first use. release sets this back to null, so the next call builds a
        // fresh instance that has no handler or client until init runs again.
        if (instance == null) {
            instance = new SGCBleManager();
        }
        return instance;
    }

    /**
     * build SGC Ble manager
     *
     * @param context your context
     * @return SGCBleManager
     */
    public SGCBleManager init(Context context) {
        // The listener is attached before anything can post scan-over messages, because those
        // messages are delivered only through this handler.
        mHandler = new MyHandler(context);
        mHandler.setOnHandlerListener(this);
        rxBleClient = RxBleClient.create(context);
        bleDeviceList = new ArrayList<>();
        // Low-latency mode with all-matches callbacks delivers every advertisement, so repeated
        // results keep overwriting a device's entry with its latest RSSI.
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
        scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(SERVICE_UUID))).build();
        // Resetting here means a setOpenType call made before init is lost.
        OPEN_TYPE = OLD_OPEN_TYPE;
        BleManager.getInstance().init(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return getInstance();
    }

    /**
     * Recreates only the list, settings and filter; the handler and RxBleClient still come from an
     * earlier init, which must therefore already have run.
     */
    public SGCBleManager build() {
        bleDeviceList = new ArrayList<>();
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
        scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(SERVICE_UUID))).build();
        return instance;
    }

    /**
     * Runs when a scan-over message fires. Each case stops the scan, then acts on bleDeviceList
     * according to how many distinct names were collected: none reports FIND_NO_DEVICE, one is
     * used directly, and with several the highest RSSI wins.
     */
    @Override
    public void handlerMessage(Message msg) {

        switch (msg.what) {
            case BLE_SCAN_OVER: // 扫描结束的时候，根据信号的强度选设备开锁

                // The callback travels inside the message because doNewOpenByAllAuthority posts it
                // with obtainMessage instead of relying on the field.
                SgcBleScanCallback tempCallback = (SgcBleScanCallback) msg.obj;
                // Drops any other pending copy of this message, so a second scan-over cannot run
                // selection again on the same list.
                mHandler.removeMessages(BLE_SCAN_OVER);
                if (scanSubscription != null) {
                    scanSubscription.unsubscribe();
                }
                if (bleDeviceList.size() == 0) { // 一个设备都没有
                    tempCallback.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                } else if (bleDeviceList.size() == 1) { // 只有一个闪灯，不需要信号的强弱排列
                    LogHelper.e(TAG, bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());
                    allAuthorityOpenRx(bleDeviceList.get(0), tempCallback);
                } else if (bleDeviceList.size() > 1) { // 多个设备，自动根据信号的强弱选择
                    // Picks the highest RSSI, with ties keeping the earlier index. For RSSIs of
                    // -70, -55 and -55: maxRssi starts at -70, index 1 is stronger so j becomes 1,
                    // and index 2 is not strictly greater, so device 1 is opened.
                    int j = 0;
                    int maxRssi = bleDeviceList.get(0).getRssi();
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        if (maxRssi < bleDeviceList.get(i).getRssi()) {
                            j = i;
                            maxRssi = bleDeviceList.get(i).getRssi();
                            LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(j).getName() + " rssi-->" + bleDeviceList.get(j).getRssi());
                        }
                    }
                    LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(j).getName() + " rssi-->" + bleDeviceList.get(j).getRssi());
                    allAuthorityOpenRx(bleDeviceList.get(j), tempCallback);
                }
                break;
            // Discovery only. Nothing connects here; the callback receives the MAC of the
            // strongest non-"SMU" device found during doScan's one-second window.
            case BLE_SCAN_OVER_ONLY: // 扫描结束的时候，回调信号最强设备的MAC

                SgcBleScanCallback tempCallback2 = (SgcBleScanCallback) msg.obj;
                mHandler.removeMessages(BLE_SCAN_OVER_ONLY);
                if (scanSubscription != null) {
                    scanSubscription.unsubscribe();
                }
                if (bleDeviceList.size() == 0) { // 一个设备都没有
                    tempCallback2.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                } else if (bleDeviceList.size() == 1) { // 只有一个闪灯，不需要信号的强弱排列
                    LogHelper.e(TAG, bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());
                    tempCallback2.onScanFinish(SCAN_SUCCESS, bleDeviceList.get(0).getMac());
                } else if (bleDeviceList.size() > 1) { // 多个设备，自动根据信号的强弱选择
                    int j = 0;
                    int maxRssi = bleDeviceList.get(0).getRssi();
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        if (maxRssi < bleDeviceList.get(i).getRssi()) {
                            j = i;
                            maxRssi = bleDeviceList.get(i).getRssi();
                        }
                    }
                    LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(j).getName() + " rssi-->" + bleDeviceList.get(j).getRssi());

                    // The strongest device's MAC is passed as the message text, with SCAN_SUCCESS
                    // as the code.
                    tempCallback2.onScanFinish(SCAN_SUCCESS, bleDeviceList.get(j).getMac());

                }
                break;


            // Posted with sendEmptyMessage, so it uses the sgcBleScanCallback and AUTHORITY fields
            // stored by doOpenByAllAuthority rather than msg.obj. Authority is checked only after
            // the device is chosen.
            case BLE_SCAN_OVER_RSSI: // 扫描结束的时候，根据信号的强弱和权限选设备开锁

                // Runs before the callback check, so BleManager's scan is cancelled even when no
                // callback is set.
                BleManager.getInstance().cancelScan();
                if (sgcBleScanCallback != null) {

                    mHandler.removeMessages(BLE_SCAN_OVER_RSSI);
                    if (scanSubscription != null) {
                        scanSubscription.unsubscribe();
                    }
                    if (bleDeviceList.size() == 0) { // 一个设备都没有
                        LogHelper.e(TAG, "bleDeviceList is empty");
                        // When nothing was found, BleManager is torn down and asked to enable
                        // Bluetooth before FIND_NO_DEVICE is reported.
                        BleManager.getInstance().destroy();
                        BleManager.getInstance().enableBluetooth();
                        sgcBleScanCallback.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                    } else if (bleDeviceList.size() == 1) { // 只有一个闪灯，不需要信号的强弱排列
                        LogHelper.e(TAG, "ONLY_ONE: " + bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());

                        // A null AUTHORITY always ends in WRONG_AUTHORITY. "ALL" opens any device.
                        // For a single hex name, the device name is upper-cased before the
                        // comparison in this branch.
                        if (AUTHORITY != null) {
                            if (AUTHORITY.equals("ALL")) {
                                allAuthorityOpenRx(bleDeviceList.get(0), sgcBleScanCallback);
                            } else if ((!AUTHORITY.contains(",")) && (HexUtil.isHex(AUTHORITY)) && (bleDeviceList.get(0).getName().toUpperCase().equals(AUTHORITY))) {
                                allAuthorityOpenRx(bleDeviceList.get(0), sgcBleScanCallback);
                            } else if (AUTHORITY.contains(",")) {
                                // For example, AUTHORITY "A1B2,C3D4" splits into two names; a
                                // device named "C3D4" matches the second, is opened, and return
                                // leaves handlerMessage at once so WRONG_AUTHORITY below is not
                                // sent.
                                String[] str = AUTHORITY.split(",");
                                for (String temp : str) {
                                    if ((HexUtil.isHex(temp)) && (bleDeviceList.get(0).getName().equals(temp))) {
                                        allAuthorityOpenRx(bleDeviceList.get(0), sgcBleScanCallback);
                                        return;
                                    }
                                }
                                sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                            } else {
                                sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                            }

                        } else {
                            sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                        }

                    } else if (bleDeviceList.size() > 1) { // 多个设备，自动根据信号的强弱选择
                        // Only the strongest device is tested against AUTHORITY. If it is not
                        // listed, WRONG_AUTHORITY is reported even when a weaker listed device was
                        // also found.
                        int j = 0;
                        int maxRssi = bleDeviceList.get(0).getRssi();
                        for (int i = 0; i < bleDeviceList.size(); i++) {
                            if (maxRssi < bleDeviceList.get(i).getRssi()) {
                                j = i;
                                maxRssi = bleDeviceList.get(i).getRssi();
                            }
                        }
                        LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(j).getName() + " rssi-->" + bleDeviceList.get(j).getRssi());


                        if (AUTHORITY != null) {
                            if (AUTHORITY.equals("ALL")) {
                                allAuthorityOpenRx(bleDeviceList.get(j), sgcBleScanCallback);
                            } else if ((!AUTHORITY.contains(",")) && (HexUtil.isHex(AUTHORITY)) && (bleDeviceList.get(j).getName().equals(AUTHORITY))) {
                                allAuthorityOpenRx(bleDeviceList.get(j), sgcBleScanCallback);
                            } else if (AUTHORITY.contains(",")) {
                                String[] str = AUTHORITY.split(",");
                                for (String temp : str) {
                                    if ((HexUtil.isHex(temp)) && (bleDeviceList.get(j).getName().equals(temp))) {
                                        allAuthorityOpenRx(bleDeviceList.get(j), sgcBleScanCallback);
                                        return;
                                    }
                                }
                                sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                            } else {
                                sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                            }

                        } else {
                            sgcBleScanCallback.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                        }

                    }
                } else {
                    LogHelper.e(TAG, "SgcCallback is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets LogHelper's global default-log flag, which affects every LogHelper caller; returns this
     * so it can be chained after init.
     */
    public SGCBleManager enableLog(boolean isDebug) {
        LogHelper.enableDefaultLog = isDebug;
        return this;
    }


    /**
     * prepare a shared connection observable that ends when the disconnect trigger fires
     *
     * @param rxBleDevice rxBleDevice
     * @return Observable<RxBleConnection>
     */
    private Observable<RxBleConnection> prepareConnectionObservable(final RxBleDevice rxBleDevice) {
        // establishConnection(false) connects directly instead of waiting for the device to come
        // back into range. takeUntil ends the connection when doDisConnectBle fires the trigger.
        // ConnectionSharingAdapter lets the notification setup and later writes subscribe
        // separately while sharing one GATT connection rather than each opening its own.
        return rxBleDevice
                .establishConnection(false)
                .takeUntil(disconnectTriggerSubject)
                .compose(new ConnectionSharingAdapter());
    }

    /**
     * 尝试着手动开启蓝牙
     */
    private void tryToRefreshBle() {
        // Work runs on an io thread: Bluetooth is turned off if it is on, and the emitted flag
        // tells whether it is now off. On the main thread, a true flag turns Bluetooth back on, so
        // the net effect is an off/on cycle.
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        if (BleManager.getInstance().isBlueEnable()) {
                            BleManager.getInstance().disableBluetooth();
                        }
                        subscriber.onNext(!BleManager.getInstance().isBlueEnable());
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.e(TAG, "try to turn on the ble " + BleManager.getInstance().isBlueEnable());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogHelper.e(TAG, "try to turn on the ble " + throwable.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            BleManager.getInstance().enableBluetooth();
                        }
                    }
                });
    }


    /**
     * 设置BLE设备扫描的回调
     */
    public void doScan(final SgcBleScanCallback sgcCallback) {
        // Clearing the list and cancelling any previous scan first ensures the timer posted below
        // judges only this scan's results.
        bleDeviceList.clear();
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }

        // The callback rides on the message, and after MSG_DELAY_TIME handlerMessage stops this
        // scan and reports the strongest device.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                BLE_SCAN_OVER_ONLY, sgcCallback), MSG_DELAY_TIME);

        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<ScanResult, Boolean>() {
                    @Override
                    public Boolean call(ScanResult scanResult) {
                        // Nameless devices are dropped because entries are deduplicated by name.
                        // "SMU"-prefixed devices are left out here; only the new open flow
                        // collects those.
                        return scanResult.getBleDevice().getName() != null && !scanResult.getBleDevice().getName().startsWith("SMU");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.e(TAG, "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Scan errors go through handleBleScanException, which reports to the
                        // sgcBleScanCallback field rather than to sgcCallback, so nothing reaches
                        // the caller while that field is still null.
                        if (e instanceof BleScanException) {
                            BleManager.getInstance().destroy();
                            handleBleScanException((BleScanException) e);
                        }
                    }

                    @Override
                    public void onNext(ScanResult scanResults) {
                        BleDevice bleDevice = new BleDevice(scanResults.getBleDevice().getBluetoothDevice(), scanResults.getRssi());

                        // Deduplicates by name: a repeat advertisement replaces the stored entry
                        // so its RSSI stays current, and two devices sharing one name count as a
                        // single entry.
                        for (int i = 0; i < bleDeviceList.size(); i++) {
                            if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                bleDeviceList.set(i, bleDevice);
                                return;
                            }
                        }
                        bleDeviceList.add(bleDevice);
                    }
                });

    }

    /**
     * 写文件
     *
     * @param stringContent
     */
    public void writeTxtToFile(String stringContent) {
        // Appends one line, ending in CRLF, to a log file at a fixed path; any failure is only
        // logged and never thrown to the caller.
        String filePath = "/sdcard/SGC_INFO/";
        String fileName = "log.txt";
        // Creates the directory and file first, so the existence check below normally finds the
        // file already present.
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = stringContent + "\r\n";

        try {

            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Mode "rwd" writes content updates synchronously to storage. Seeking to the current
            // length makes each call append instead of overwrite; for example, a 40-byte file
            // receives the new line starting at offset 40.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();

        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }


    /**
     * m:生成新的文件路径 fileName = filePath+fileName
     *
     * @param filePath 文件绝对路径
     * @param fileName 文件名
     * @return
     */
    public File makeFilePath(String filePath, String fileName) {

        // Returns the File even if createNewFile threw, because the exception is only printed, so
        // callers cannot tell from the result whether the file exists.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * m:根目录
     *
     * @param filePath
     */
    public static void makeRootDirectory(String filePath) {
        // mkdir creates only the last path element, so the parent of filePath must already exist
        // for the directory to be made.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * 扫描并连接闪灯来开锁
     */
    public void doOpenByAllAuthority(final SgcBleScanCallback sgcBleScanCallback, String AUTHORITY) {

        // 连接蓝牙前都需要把之前蓝牙扫描的取消掉
        BleRefreshUtil.releaseAllScanClient();

        // The BleManager state decides the path. With Bluetooth off, BleManager is asked to enable
        // it and the method returns without calling the callback, so the caller must retry.
        if ((BleManager.getInstance() != null) && (BleManager.getInstance().isBlueEnable())) {

            // Validation before anything is stored. Without a comma the value must be "ALL" or
            // hex. With commas every piece must be hex; for example, "A1,ZZ" fails on "ZZ" and
            // onScanFailed receives "ZZ" prefixed to the message. String.split drops trailing
            // empties, so "A1," checks only "A1".
            if (!AUTHORITY.contains(",")) {
                if (!(AUTHORITY.equals("ALL")) && !(HexUtil.isHex(AUTHORITY))) {
                    sgcBleScanCallback.onScanFailed(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                    return;
                }
            } else if (AUTHORITY.contains(",")) {
                String[] temp = AUTHORITY.split(",");
                for (String str : temp) {
                    if (!HexUtil.isHex(str)) {
                        LogHelper.e(TAG, WRONG_AUTHORITY_STRING);
                        sgcBleScanCallback.onScanFailed(WRONG_AUTHORITY, str + WRONG_AUTHORITY_STRING);
                        return;
                    }
                }

            }


            // Stored in fields because the old flow makes its authority decision later, in
            // handlerMessage, after the scan has ended.
            this.sgcBleScanCallback = sgcBleScanCallback;
            this.AUTHORITY = AUTHORITY;
            // OPEN_TYPE is -1 only before init has run, and in that case neither flow starts.
            switch (OPEN_TYPE) {
                case OLD_OPEN_TYPE: //23
                    LogHelper.e(TAG, "23 old");
                    doOldOpenByAllAuthority_RSSI();
                    break;
                case NEW_OPEN_TYPE: //24
                    LogHelper.e(TAG, "24 new");
                    doNewOpenByAllAuthority(sgcBleScanCallback, AUTHORITY);

                    break;
                default:
                    break;
            }

        } else {
            if (BleManager.getInstance() != null) {
                BleManager.getInstance().enableBluetooth();
            }
            LogHelper.e(TAG, "Ble is not enable");
        }

    }

    /**
     * do old open by all authority
     */
    private void doOldOpenByAllAuthority_RSSI() {

        // Old flow. The scan ends by itself after one second, and onCompleted hands selection and
        // the authority check to handlerMessage through BLE_SCAN_OVER_RSSI.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        bleDeviceList.clear();

        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .take(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                        if (scanSubscription != null) {
                            scanSubscription.unsubscribe();
                        }

                        //  Android 7.0 及以上的版本
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (scanCount < 5)) {
                            scanCount++;
                        }

                        // Removing before sending guarantees that exactly one selection pass is
                        // queued for this scan.
                        mHandler.removeMessages(BLE_SCAN_OVER_RSSI);
                        mHandler.sendEmptyMessage(BLE_SCAN_OVER_RSSI);

                        if ((bleDeviceList != null) && (bleDeviceList.size() > 0)) {
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                LogHelper.e(TAG, "mac: " + bleDeviceList.get(i).getMac() + " name: " + bleDeviceList.get(i).getName());
                            }
                        }
                        if (bleDeviceList != null) {
                            LogHelper.e(TAG, "size: " + bleDeviceList.size());
                        }
                        LogHelper.e(TAG, "instance : " + (instance == null) + " \nclient: " + (rxBleClient == null) + "\n settings: " + (scanFilter == null) + " " + (scanSettings == null) + " \n ble: " + (BleManager.getInstance().isBlueEnable() ) + " \n location" );
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (scanSubscription != null) {
                            scanSubscription.unsubscribe();
                        }
                        // Non-scan errors are dropped silently; only BleScanException is mapped to
                        // a callback code.
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e);
                        }


                    }

                    @Override
                    public void onNext(ScanResult scanResults) {
                        // Keeps named devices that do not start with "SMU", replacing entries with
                        // the same name so the latest RSSI is kept.
                        if (scanResults.getBleDevice().getName() != null) {
                            if (!scanResults.getBleDevice().getName().startsWith("SMU")) {
                                BleDevice bleDevice = new BleDevice(scanResults.getBleDevice().getBluetoothDevice(), scanResults.getRssi());
                                for (int i = 0; i < bleDeviceList.size(); i++) {
                                    if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                        bleDeviceList.set(i, bleDevice);
                                        return;
                                    }
                                }

                                bleDeviceList.add(bleDevice);
                            }
                            LogHelper.e(TAG, "onNext" + scanResults.getBleDevice().getName());
                        }
                    }
                });

    }

    /**
     * do new open by all authority
     *
     * @param sgcBleScanCallback sgcBleScanCallback
     * @param AUTHORITY          AUTHORITY
     */
    private void doNewOpenByAllAuthority(final SgcBleScanCallback sgcBleScanCallback, final String AUTHORITY) {
        // New flow. Selection fires after 300 ms and stops the scan, which has no limit of its
        // own. Only "SMU"-prefixed names are collected, and authority is checked here as each
        // device is found rather than after selection.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        bleDeviceList.clear();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                BLE_SCAN_OVER, sgcBleScanCallback), 300);

        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e);

                        }

                    }

                    @Override
                    public void onNext(ScanResult scanResults) {
                        if (scanResults.getBleDevice().getName() != null && scanResults.getBleDevice().getName().startsWith("SMU")) {
                            // Built without the scan RSSI, unlike the old flow and doScan.
                            BleDevice bleDevice = new BleDevice(scanResults.getBleDevice().getBluetoothDevice());
                            // A name already in the list passed the authority check when it was
                            // first added, so it is replaced without checking again.
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                    bleDeviceList.set(i, bleDevice);
                                    LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                    return;
                                }
                            }

                            // "ALL" accepts every "SMU" device, and a single hex value must equal
                            // the name exactly. A comma list is scanned piece by piece, and break
                            // stops at the first match so the device is added only once.
                            if (AUTHORITY.equals("ALL") || ((!AUTHORITY.contains(",")) && (HexUtil.isHex(AUTHORITY)) && (bleDevice.getName().equals(AUTHORITY)))) {
                                bleDeviceList.add(bleDevice);
                            } else if (AUTHORITY.contains(",")) {
                                String[] str = AUTHORITY.split(",");
                                for (String temp : str) {
                                    LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                    if ((HexUtil.isHex(temp)) && (bleDevice.getName().equals(temp))) {
                                        LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                        bleDeviceList.add(bleDevice);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 断开与闪灯的连接
     *
     * @param bleDevice 需要断开的设备
     */
    private void doDisConnectBle(BleDevice bleDevice) {
        // BleManager's own disconnect and callback cleanup run only when a device is given.
        // destroy and the trigger always run, and the trigger ends every connection built by
        // prepareConnectionObservable.
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice);
            BleManager.getInstance().clearCharacterCallback(bleDevice);
        }
        BleManager.getInstance().destroy();
        disconnectTriggerSubject.onNext(null);
    }


    /**
     * has prop
     *
     * @param characteristic characteristic
     * @param property       property
     * @return boolean
     */
    private boolean hasProperty(BluetoothGattCharacteristic characteristic, int property) {
        // Bitmask test on GATT properties. For example, a characteristic with write (0x08) and
        // notify (0x10) has properties 0x18, and 0x18 & 0x10 = 0x10 > 0, so the result is true.
        return (characteristic.getProperties() & property) > 0;
    }

    /**
     * check is char notified
     *
     * @param characteristic characteristic
     * @return boolean
     */
    private boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        // Same bitmask test, fixed to PROPERTY_NOTIFY.
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    /**
     * connect or not
     *
     * @param rxBleDevice rxBleDevice
     * @return boolean
     */
    private boolean isConnected(RxBleDevice rxBleDevice) {
        // Reads RxAndroidBle's current connection state for the device; it does not attempt a
        // connection.
        return rxBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * 根据开锁类型连接设备并发送开锁指令
     */
    private void allAuthorityOpenRx(final BleDevice bleDevice, final SgcBleScanCallback callback) {
        // Opens the chosen device. Subscribing to the notification chain is what establishes the
        // connection. Notifications on TX_CHAR_UUID are enabled first, and only once their
        // observable is emitted does doOnNext write the command, so the device's reply cannot
        // arrive before anyone is listening.
        connectionObservable = null;
        final RxBleDevice rxBleDevice = rxBleClient.getBleDevice(bleDevice.getMac());
        connectionObservable = prepareConnectionObservable(rxBleDevice);
        switch (OPEN_TYPE) {
            case OLD_OPEN_TYPE: //23

                LogHelper.e(TAG, "old-->" + rxBleDevice.getName());

                final Observable<Observable<byte[]>> setupTXOldOpenObservable = connectionObservable
                        .flatMap(new Func1<RxBleConnection, Observable<? extends Observable<byte[]>>>() {
                            @Override
                            public Observable<? extends Observable<byte[]>> call(RxBleConnection rxBleConnection) {
                                return rxBleConnection.setupNotification(UUID.fromString(TX_CHAR_UUID));
                            }
                        })
                        .doOnNext(new Action1<Observable<byte[]>>() {
                            @Override
                            public void call(Observable<byte[]> bytes) {
                                // This inner subscription reuses the same GATT connection through
                                // the sharing adapter and does not open a second one.
                                connectionObservable.flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
                                    @Override
                                    public Observable<? extends byte[]> call(RxBleConnection connection) {
                                        // The old command is "open@" followed by the device name,
                                        // trimmed and upper-cased.
                                        return connection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte("open@" + bleDevice.getName().trim().toUpperCase()));
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                new Action1<byte[]>() {
                                                    @Override
                                                    public void call(byte[] o) {
                                                        LogHelper.e(TAG, "writeSuccess");
                                                    }
                                                },
                                                new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // A failed write always tears down the connection. A
                                                        // disconnect is reported as onDisConnected and any
                                                        // other error as WRITE_TO_BLE_ERROR.
                                                        doDisConnectBle(bleDevice);
                                                        if (throwable instanceof BleDisconnectedException) {
                                                            callback.onDisConnected(throwable.getMessage());
                                                        } else {
                                                            callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                                                            LogHelper.e(TAG, "write" + throwable.getMessage());
                                                        }
                                                    }
                                                });
                            }
                        });

                // Flattens the emitted notification observable into a plain byte stream; this
                // subscription is the one that drives the connection.
                setupTXOldOpenObservable
                        .flatMap(new Func1<Observable<byte[]>, Observable<? extends byte[]>>() {
                            @Override
                            public Observable<? extends byte[]> call(Observable<byte[]> observable) {
                                return observable;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] bytes) {
                                        String receiverData = StringUtils.byteToString(bytes);
                                        // Only "OK" and "FALSE" end the exchange; any other reply
                                        // is ignored and the connection stays open.
                                        if (receiverData != null) {
                                            if (receiverData.equals("OK")) {
                                                // In the old flow success is reported before the
                                                // disconnect; in the new flow the disconnect comes
                                                // first.
                                                callback.onOpenSuccess(bleDevice.getMac());
                                                doDisConnectBle(bleDevice);
                                                LogHelper.e(TAG, "OLD_OpenOK");
                                            } else if (receiverData.equals("FALSE")) {
                                                doDisConnectBle(bleDevice);
                                                callback.onOpenFailed(RECEIVE_FALSE_FROM_BLE, "GET 'FALSE' FROM BLE ");
                                                LogHelper.e(TAG, "OLD_OpenFALSE");
                                            }
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        doDisConnectBle(bleDevice);
                                        if (throwable instanceof BleDisconnectedException) {
                                            callback.onDisConnected(throwable.getMessage());
                                        } else {
                                            callback.onOpenFailed(NOTIFY_DATA_ERROR, throwable.getMessage());
                                            LogHelper.e(TAG, "notify--->old--->" + throwable.getMessage());
                                        }
                                    }
                                });

                break;
            case NEW_OPEN_TYPE: //24

                LogHelper.e(TAG, "new-->" + rxBleDevice.getName());
                // Rebuilds the connection observable, replacing the one prepared above, which was
                // never subscribed.
                connectionObservable = prepareConnectionObservable(rxBleDevice);

                final Observable<Observable<byte[]>> setupNotifyObservable = connectionObservable
                        .flatMap(new Func1<RxBleConnection, Observable<? extends Observable<byte[]>>>() {
                            @Override
                            public Observable<? extends Observable<byte[]>> call(RxBleConnection connection) {
                                return connection.setupNotification(UUID.fromString(TX_CHAR_UUID));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Observable<byte[]>>() {
                            @Override
                            public void call(Observable<byte[]> bytes) {
                                connectionObservable.flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
                                    @Override
                                    public Observable<? extends byte[]> call(RxBleConnection connection) {
                                        // The first write in the new flow asks for the device's
                                        // key material rather than opening.
                                        return connection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte(SMU_CONNECT_DEVICE_REQUEST));
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                new Action1<byte[]>() {
                                                    @Override
                                                    public void call(byte[] o) {
                                                        LogHelper.e(TAG, "getInfo--->writeSuccess");
                                                    }
                                                },
                                                new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // Disconnect errors are ignored here because the
                                                        // notification subscriber below reports them through
                                                        // onDisConnected.
                                                        if (!(throwable instanceof BleDisconnectedException)) {
                                                            doDisConnectBle(bleDevice);
                                                            callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                                                            LogHelper.e(TAG, "notify---->new-->" + throwable.getMessage());
                                                        }
                                                    }
                                                });
                            }
                        });


                setupNotifyObservable
                        .flatMap(new Func1<Observable<byte[]>, Observable<? extends byte[]>>() {
                            @Override
                            public Observable<? extends byte[]> call(Observable<byte[]> observable) {
                                return observable;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] bytes) {
                                        String receiverData = StringUtils.byteToString(bytes);
                                        // A reply containing ";" is read as operator;mask. For
                                        // example, "AB;CD" gives operator "AB" and mask "CD", and
                                        // any further parts are ignored. The XOR result is written
                                        // as "open@" plus the key, and the final "OK" or "FALSE"
                                        // arrives later on this same notification stream.
                                        if (receiverData != null && receiverData.contains(";")) {
                                            String operator = receiverData.split(";")[0];
                                            String mask = receiverData.split(";")[1];
                                            String wk = StringUtils.twoStringXor(operator, mask);
                                            // When the XOR result is empty, nothing is written and
                                            // the connection stays open waiting for another reply.
                                            if (!StringUtils.isEmpty(wk)) {
                                                doSMUOpenAllAuthority(connectionObservable, wk, callback);
                                            }
                                        } else if (receiverData.equals("OK")) {
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenSuccess(bleDevice.getMac());
                                            LogHelper.e(TAG, "OpenOK");
                                        } else if (receiverData.equals("FALSE")) {
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenFailed(RECEIVE_FALSE_FROM_BLE, "GET 'FALSE' FROM BLE ");
                                            LogHelper.e(TAG, "OpenFALSE");
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On a disconnect the new flow reports onDisConnected
                                        // without calling doDisConnectBle; other errors tear down
                                        // and report NOTIFY_DATA_ERROR.
                                        if (throwable instanceof BleDisconnectedException) {
                                            callback.onDisConnected(throwable.getMessage());
                                        } else {
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenFailed(NOTIFY_DATA_ERROR, throwable.getMessage());
                                            LogHelper.e(TAG, "notify---->new-->" + throwable.getMessage());
                                        }
                                    }
                                });
                break;
        }

    }


    /**
     * Writes the derived key over the already shared connection. A successful write is only
     * logged, because the open result arrives through the notification subscriber in
     * allAuthorityOpenRx.
     */
    private void doSMUOpenAllAuthority(Observable<RxBleConnection> connectionObservable, String wk, final SgcBleScanCallback callback) {

        connectionObservable.flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
            @Override
            public Observable<? extends byte[]> call(RxBleConnection rxBleConnection) {
                return rxBleConnection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte("open@" + wk));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] characteristicValue) {
                        LogHelper.e(TAG, "open--->writeSuccess");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // BleManager is destroyed on any write error, but only errors other than a
                        // disconnect are reported to the callback.
                        BleManager.getInstance().destroy();
                        if (!(throwable instanceof BleDisconnectedException)) {
                            callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                            LogHelper.e(TAG, "write" + throwable.getMessage());
                        }
                    }
                });

    }

    /**
     * Maps RxAndroidBle scan failure reasons to this class's codes and messages. Some reasons go
     * to onBleInfo and others to onScanFailed, and registration failure reuses ALREADY_START_SCAN.
     * Reports go to the sgcBleScanCallback field; when it is null the text is only logged.
     */
    private void handleBleScanException(BleScanException bleScanException) {
        final String text;

        switch (bleScanException.getReason()) {
            case BleScanException.BLUETOOTH_DISABLED:
                text = "Enable bluetooth and try again";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(BLE_NOT_AVAILABLE, text);
                }

                break;
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                text = "Bluetooth is not available";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(BLE_NOT_AVAILABLE, text);
                }

                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                text = "On Android 6.0 location permission is required. Implement Runtime Permissions";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(PERMISSION_DENIED, text);
                }

                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                text = "Location services needs to be enabled on Android 6.0";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(BLE_NOT_AVAILABLE, text);
                }

                break;

            case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                text = "Scan with the same filters is already started";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onScanFailed(ALREADY_START_SCAN, text);
                }

                break;
            case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                text = "Failed to register application for bluetooth scan";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onScanFailed(ALREADY_START_SCAN, text);
                }

                break;
            case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                text = "Scan failed due to internal error";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(INTERNAL_ERROR_SCAN, text);
                }
                break;
            case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                text = "Scan with specified parameters is not supported";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onScanFailed(UNSUPPORTED_TO_SCAN, text);
                }
                break;
            case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                text = "Scan cannot start due to limited hardware resources";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(HARDWARE_ERROR_SCAN, text);
                }
                break;
            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE: // 扫描过于频繁
                // Throttling reported by Android 7+ carries a suggested retry date, and the
                // message shows the seconds remaining until then.
                text = String.format(Locale.getDefault(), "Android 7+ does not allow more scans. Try in %d seconds", secondsTill(bleScanException.getRetryDateSuggestion()));
                if (sgcBleScanCallback != null) {
                    // For throttling only, BleManager is destroyed before reporting, and only when
                    // a callback is present.
                    BleManager.getInstance().destroy();
                    sgcBleScanCallback.onBleInfo(UP7_ERROR_SCAN, text);
                }
                break;
            default:
                text = "Unable to start scanning";
                if (sgcBleScanCallback != null) {
                    sgcBleScanCallback.onBleInfo(UNKNOWN_ERROR, text);
                }
                break;
        }

        LogHelper.e(TAG, text + " exception-->" + bleScanException.getMessage());

    }

    private long secondsTill(Date retryDateSuggestion) {
        // Truncates toward zero: a retry 29,999 ms away gives 29, and a date already past gives a
        // negative number.
        return TimeUnit.MILLISECONDS.toSeconds(retryDateSuggestion.getTime() - System.currentTimeMillis());
    }

    /**
     * Drops every pending scan-over message so no selection runs after release, stops the current
     * scan and clears the singleton reference; a later getInstance then needs init again.
     */
    public void release() {

        instance = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        connectionObservable = null;
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        scanSubscription = null;


    }
}
