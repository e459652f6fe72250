/*
 * Keeps one BLE link to a device chosen by MAC address. It connects to the device, optionally
 * after a scan, retries failed attempts, disconnects, and runs GATT requests one at a time from a
 * queue. Every GattCallback event is reposted onto workHandler, so workType, gatt, actionQueue and
 * the notify list change only on that handler's thread. workType works as a state machine: connect
 * is accepted only from free, scan runnables act only while scanning, and the connect-finishing
 * step acts only while connecting. Each queued action starts in processQueue; its completing
 * callback marks the head DONE and calls processQueue again, while actionTimeoutRunnable fails a
 * head left RUNING. Results reach subclasses through the protected on* hooks.
 */
package com.mt.sdk.ble.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mt.sdk.ble.MTBLEDevice;
import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.mt.sdk.ble.model.CharacteristicAction;
import com.mt.sdk.ble.model.DescriptorAction;
import com.mt.sdk.ble.model.ErrorCode;
import com.mt.sdk.ble.model.RssiAction;
import com.mt.sdk.ble.model.SendBigDataAction;
import com.mt.sdk.ble.model.WriteCharacteristicAction;
import com.mt.sdk.ble.model.WriteDescriptorAction;
import com.mt.sdk.ble.model.WriteWithAckAction;
import com.mt.sdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * TargetApi only tells lint that the class needs API 18, the level where BluetoothGatt appeared;
 * it adds no runtime check.
 */
@TargetApi(18)
public class BLEBase {


    /**
     * The single current phase of the object. Only free lets connect start; the other values make
     * late callbacks and runnables either act or be ignored.
     */
    private enum WORKTYPE{
        free,
        scanning,
        disconnectting,
        connectting,
        sending
    }

    private MTBLEManager manager;
    private Context context;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BroadcastReceiver mBluetoothReceiver;
    private IntentFilter mBluetoothFilter;
    /**
     * Almost every callback reads this to decide whether an event still matters. For example, a
     * connected callback that arrives while free is answered with a disconnect.
     */
    private WORKTYPE workType;
    /**
     * Counts down once per connectGatt call, starting from maxRetryTimes; connectWithRetry reports
     * timeout once it drops below zero.
     */
    private int retryTimes;
    /**
     * Kept beside retryTimes so connectWithRetry can tell the first attempt, where the two are
     * equal, from a retry, and so a connect started from the scan cycle reuses the same budget.
     */
    private int maxRetryTimes;
    /**
     * new Handler() binds to the looper of the constructing thread, so the object must be built on
     * a looper thread. All reposted callbacks and timed runnables run there.
     */
    private Handler workHandler = new Handler();
    private String macAddress;
    /**
     * bleScanListener ignores a matching device whose scanned RSSI is below this value and keeps
     * scanning; the value is also handed to every scanWithMode round.
     */
    private int rssiSafeRangeValue=0;

    /**
     * Listener for the repeating scan cycle started by scanWithMode. It is separate from the
     * one-shot listener that startScan creates.
     */
    private MTBLEManager.BleScanListener bleScanListener = new MTBLEManager.BleScanListener() {
        @Override
        public void onError(int errorCode, String message) {

        }

        @Override
        public void onDeviceFound(MTBLEDevice bleDevice) {
            if (workType == WORKTYPE.scanning){
                // The match is an exact, case-sensitive string comparison against the MAC given to
                // connect.
                if (bleDevice.getDevice().getAddress().equals(macAddress)) {
                    System.out.println("找到目标设备->"+bleDevice.getDevice().getAddress());
                    // This is set even when the device is too far away, so the next round started
                    // by scanRestartRunnable uses FAST mode instead of LOWPOWER.
                    deviceFound = true;
                    if (bleDevice.getRssi()<rssiSafeRangeValue)
                    {
                        System.out.println("目标设备距离太远->"+bleDevice.getRssi());
                        return;
                    }
                    System.out.println("寻找目标设备成功");
                    // workType must be free before connect is called, because connect returns busy
                    // for any other state. Removing all four cycle runnables keeps a pending round
                    // from restarting the scan.
                    workType = WORKTYPE.free;
                    workHandler.removeCallbacks(scanRestartRunnable);
                    workHandler.removeCallbacks(scanStopRunnable);
                    workHandler.removeCallbacks(fastScanRunnable);
                    workHandler.removeCallbacks(lowPowerScanRunnable);
                    manager.stopScan();
                    // Passing false connects straight away instead of scanning again; connect also
                    // resets retryTimes to maxRetryTimes.
                    connect(macAddress, maxRetryTimes,false);
                }
            }
        }

        @Override
        public void onMessage(ErrorCode message) {

        }
    };


    /**
     * Reset at the start of every scanWithMode round, so it only reflects whether the target
     * appeared during the last round.
     */
    private boolean deviceFound = false;
    private Runnable fastScanRunnable = new Runnable() {
        @Override
        public void run() {
            scanWithMode(MTBLEManager.ScanMode.FAST, rssiSafeRangeValue);
        }
    };

    private Runnable lowPowerScanRunnable = new Runnable() {
        @Override
        public void run() {
            scanWithMode(MTBLEManager.ScanMode.LOWPOWER, rssiSafeRangeValue);
        }
    };

    /**
     * Ends the 10 s round scheduled by scanWithMode. The cycle runs scanWithMode, then 10 s later
     * this stop, then 1 s later scanRestartRunnable, then the next scanWithMode round.
     */
    private Runnable scanStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (workType == WORKTYPE.scanning) {
                manager.stopScan();
                workHandler.postDelayed(scanRestartRunnable, 1000);
            }
        }
    };

    // Restarts scanning fast if the target was seen in the last round, otherwise in low-power mode
    private Runnable scanRestartRunnable = new Runnable() {
        @Override
        public void run() {
            if (workType == WORKTYPE.scanning) {
                if (deviceFound){
                    workHandler.post(fastScanRunnable);
                }
                else {
                    workHandler.post(lowPowerScanRunnable);
                }
            }
        }
    };
    /**
     * Wall-clock time of the last disconnect that reported status 133 while Bluetooth was enabled.
     */
    private long lastError133Time=0;
    /**
     * The platform calls these methods off the handler thread. Each one logs and then posts its
     * real work to workHandler; read and notify values are copied first.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            System.out.println("onBaseConnectionStateChange->"+status+", "+newState);
            // The timestamp is recorded on the callback thread before the repost, so it is set
            // even if the handler is busy.
            if (status==133&&newState==BluetoothProfile.STATE_DISCONNECTED&&manager.isBluetoothEnabled()){
                System.out.println("出现133错误");
                lastError133Time = System.currentTimeMillis();
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The notify list is cleared on every connection state change, connected or
                    // not, so enableNotify must be called again after each new connection for
                    // onNotify to fire.
                    clearNotifyList();
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Every unfinished action fails with unconnect before the queue is
                        // emptied, so no caller is left waiting for its timeout.
                        for (BLEBaseAction action : actionQueue) {
                            if (action.getStatus() != BLEBaseAction.ActionStatues.DONE) {
                                action.onFailed(ErrorCode.byName.get("unconnect"));
                            }
                        }
                        actionQueue.clear();
                        // During a connect, a drop counts as a failed attempt. Removing
                        // finishConnectRunnable stops a pending success report, and
                        // connectWithRetry then uses one retry or reports timeout.
                        if (workType == WORKTYPE.connectting) {
                            workHandler.removeCallbacks(finishConnectRunnable);
                            connectWithRetry();
                        } else if (workType == WORKTYPE.disconnectting) {
                            // A requested disconnect counts as done when the status is success, or
                            // when the link is gone anyway. If the link is still up, the error is
                            // reported and workType stays disconnectting.
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                workType = WORKTYPE.free;
                                gatt.close();
                                onDisconnectResult(ErrorCode.byName.get("OK"));
                            } else {
                                if (isConnected()) {
                                    System.out.println("断开失败");
                                    onDisconnectResult(ErrorCode.byName.get("unforturedis"));
                                } else {
                                    workType = WORKTYPE.free;
                                    gatt.close();
                                    onDisconnectResult(ErrorCode.byName.get("OK"));
                                }
                            }
                        } else {
                            // Any other state means a drop nobody asked for; it is reported
                            // through onDisconnected.
                            gatt.close();
                            onDisconnected(ErrorCode.byName.get("OK"));
                        }
                    } else {
                        // This is a reference comparison of BluetoothDevice objects. A connection
                        // reported for any other object is torn down and ignored.
                        if (gatt.getDevice() != device) {
                            gatt.disconnect();
                            return;
                        } else {
                            // The gatt from the callback replaces the stored one, so later
                            // requests go to the client that actually connected.
                            BLEBase.this.gatt = gatt;
                            // A connection that arrives after disconnect() or a Bluetooth-off
                            // reset has set free is stale, so it is dropped at once.
                            if (workType == WORKTYPE.free) {
                                BLEBase.this.gatt.disconnect();
                                System.out.println("过时的连接操作");
                                return;
                            }
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // A successful connect goes on to service discovery.
                                // onServicesDiscovered then schedules finishConnectRunnable, which
                                // is what finally reports OK.
                                BLEBase.this.gatt.discoverServices();
                            } else {
                                if (workType == WORKTYPE.connectting) {
                                    System.out.println("连接失败,重连");
                                    connectWithRetry();
                                }
                            }
                        }
                    }
                }
            });
        }


        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            System.out.println("onServicesDiscovered->"+status);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Failed discovery only forces a disconnect. The STATE_DISCONNECTED callback
                    // that follows, seen while connectting, then starts the retry.
                    if (status!=BluetoothGatt.GATT_SUCCESS){
                        if (workType==WORKTYPE.connectting){
                            System.out.println("获取服务失败,重连");
                            BLEBase.this.gatt.disconnect();
                        }
                    }
                    else {
                        // Success is reported after this 1 s wait, not right away, and
                        // finishConnectRunnable checks the link again before reporting.
                        workHandler.postDelayed(finishConnectRunnable, 1000);
                    }
                }
            });

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            System.out.println("onDescriptorWrite->"+status);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Events are matched only against the head of the queue; anything else is
                    // dropped without effect.
                    if (actionQueue.size() == 0) {
                        return;
                    }
                    BLEBaseAction action = actionQueue.get(0);
                    if (action.getType() == BLEBaseAction.ActionType.WRITEDESCRIPTOR) {
                        WriteDescriptorAction descriptorAction = (WriteDescriptorAction) action;
                        // The head must hold the same descriptor object as the callback, compared
                        // by reference.
                        if (descriptorAction == null||descriptorAction.getDescriptor()!=descriptor) {
                            return;
                        }
                        // The head is marked DONE and the next action is started before the
                        // completion callback runs, so new work enqueued from that callback sees a
                        // queue that has already advanced.
                        descriptorAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                        processQueue();
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            descriptorAction.onComplete();
                        }
                        else {
                            descriptorAction.onFailed(ErrorCode.byName.get("unknow"));
                        }

                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            System.out.println("onCharacteristicWrite->"+status);
            super.onCharacteristicWrite(gatt, characteristic, status);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionQueue.size() == 0) {
                        return;
                    }
                    BLEBaseAction action = actionQueue.get(0);
                    // Only plain and ack-style writes advance here. SENDBIGDATAS chunks advance
                    // only when the device acknowledges them through a notification.
                    if (action.getType() != BLEBaseAction.ActionType.SENDBIGDATAS&&(action.getType() == BLEBaseAction.ActionType.WRITECHACT||action.getType() == BLEBaseAction.ActionType.WRITECHACTWITHACK)) {
                        BluetoothGattCharacteristic character = null;
                        if (action.getType() == BLEBaseAction.ActionType.WRITECHACT) {
                            character = ((WriteCharacteristicAction) action).getCharacteristic();
                        }
                        else {
                            character=((WriteWithAckAction)action).getCharacteristic();
                        }
                        if (character!=characteristic){
                            return;
                        }
                        // A failed write marks the head DONE and fails it; the processQueue posted
                        // below then removes it and starts the next action.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            action.setStatus(BLEBaseAction.ActionStatues.DONE);
                            action.onFailed(ErrorCode.byName.get("unknow"));
                        }
                        // Writes without response get a short pause before the next chunk
                        int delay=0;
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                        {
                            delay=20;
                        }
                        // processQueue sends the next chunk of the same write, or completes a
                        // plain write once nextChunk returns null.
                        workHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processQueue();
                            }
                        },delay);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // The value is copied before posting, because later callbacks can overwrite the
            // characteristic's value before the runnable runs. A failed read may leave no value.
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
            final byte[] newValue = new byte[value.length];
            ByteUtils.copyArray(value,0,newValue,0,newValue.length);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionQueue.size() == 0) {
                        return;
                    }
                    BLEBaseAction action = actionQueue.get(0);
                    // Only a READCHACT head whose characteristic is the same object receives the
                    // result.
                    if (action.getType() == BLEBaseAction.ActionType.READCHACT) {
                        CharacteristicAction charAction = (CharacteristicAction) action;
                        if (charAction == null||charAction.getCharacteristic()!=characteristic) {
                            return;
                        }
                        charAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                        processQueue();
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // The action gets the copy taken on the callback thread, not the
                            // characteristic's current value.
                            charAction.onCharacteristicChanged(characteristic, newValue);
                        } else {
                            charAction.onFailed(ErrorCode.byName.get("unknow"));
                        }

                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            System.out.println("onCharacteristicChanged->"+ByteUtils.toHex(characteristic.getValue()));
            super.onCharacteristicChanged(gatt, characteristic);
            // The payload is copied before posting because the characteristic object can be
            // updated by the next notification before the runnable runs.
            final byte[] newValue = new byte[characteristic.getValue().length];
            ByteUtils.copyArray(characteristic.getValue(),0,newValue,0,newValue.length);
            workHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (actionQueue.size() != 0) {

                        BLEBaseAction action = actionQueue.get(0);
                        // An ack-style write receives matching notifications itself and decides
                        // when it is DONE; the queue moves on only then. The return keeps an ack
                        // from also reaching onNotify.
                        if (action.getType() == BLEBaseAction.ActionType.WRITECHACTWITHACK) {
                            WriteWithAckAction actionWithAck = (WriteWithAckAction) action;
                            if (actionWithAck.getAckCharacteristic()==characteristic){
                                actionWithAck.onCharacteristicChanged(characteristic,newValue);
                                if (actionWithAck.getStatus() == BLEBaseAction.ActionStatues.DONE) {
                                    processQueue();
                                }
                                return;
                            }
                        }
                        if (action.getType() == BLEBaseAction.ActionType.SENDBIGDATAS) {

                            SendBigDataAction actionWithAck = (SendBigDataAction) action;
                            // The device acknowledges each chunk with its 2-byte index
                            if (characteristic == actionWithAck.getNotifyCharacteristic() && newValue.length==2) {
                                // The ack must decode to getIndex()-1, the same number passed to
                                // onProgress when the chunk was sent. For example, if getIndex()
                                // is 4, the two bytes must decode to 3, or the action fails with
                                // lostdatas. Either way processQueue runs next, sending the next
                                // chunk or dropping the failed head.
                                if (actionWithAck.getIndex()-1!=ByteUtils.toUnsignedShort(newValue[0],newValue[1])){

                                    actionWithAck.setStatus(BLEBaseAction.ActionStatues.DONE);
                                    actionWithAck.onFailed(ErrorCode.byName.get("lostdatas"));
                                }
                                processQueue();
                            }
                            // While a SENDBIGDATAS action is at the head, every notification is
                            // consumed here, including ones from other characteristics and ones
                            // not 2 bytes long, and none reach onNotify.
                            return;
                        }
                    }
                    // Any other notification reaches onNotify only if its characteristic object
                    // was registered through enableNotify since the last connection state change.
                    for (BluetoothGattCharacteristic character : notifyCharacteristics) {
                        if (characteristic == character) {
                            onNotify(characteristic, newValue);
                            return;
                        }
                    }


                }
            });

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            System.out.println("onDescriptorRead->"+status);
            super.onDescriptorRead(gatt, descriptor, status);
            workHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (actionQueue.size() == 0) {
                        return;
                    }
                    BLEBaseAction action = actionQueue.get(0);
                    if (action.getType() == BLEBaseAction.ActionType.READDESCRIPTOR) {
                        DescriptorAction descriptorAction = (DescriptorAction) action;
                        if (descriptorAction == null||descriptorAction.getDescriptor()!=descriptor) {
                            return;
                        }
                        // A successful descriptor read is reported through onComplete alone; the
                        // action is given no value.
                        descriptorAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                        processQueue();
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            descriptorAction.onComplete();
                        } else {
                            descriptorAction.onFailed(ErrorCode.byName.get("unknow"));
                        }

                    }
                }
            });

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            System.out.println("onReadRemoteRssi->"+status);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionQueue.size() == 0) {
                        return;
                    }
                    BLEBaseAction action = actionQueue.get(0);
                    // Unlike the other callbacks, this one has no object to compare, so any RSSI
                    // result completes a READRSSI head.
                    if (action.getType() == BLEBaseAction.ActionType.READRSSI) {
                        RssiAction rssiAction = (RssiAction) action;
                        rssiAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                        processQueue();
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            rssiAction.onRssi(rssi);
                        } else {
                            rssiAction.onFailed(ErrorCode.byName.get("unknow"));
                        }

                    }
                }
            });
        }
    };
    /**
     * The 10 s deadline for the one-shot scan in startScan. It is removed when the target is found
     * or the scan fails.
     */
    private Runnable scanFailRunnable = new Runnable() {
        @Override
        public void run() {
            workType = WORKTYPE.free;
            manager.stopScan();
            onConnectResult(ErrorCode.byName.get("cantfinddevice"));
        }
    };

    /**
     * This is the final step of a connect, not a timeout: it runs 1 s after services are
     * discovered. If the link is up, it frees the state, starts queued actions and reports success
     * through onConnectResult(OK). Otherwise it retries.
     */
    private Runnable finishConnectRunnable=new Runnable() {
        @Override
        public void run() {
            if (workType==WORKTYPE.connectting){

                if (!isConnected()){
                    connectWithRetry();
                    return;
                }
                workType=WORKTYPE.free;
                processQueue();
                onConnectResult(ErrorCode.byName.get("OK"));
            }
        }
    };

    /**
     * processQueue does nothing while this is false; start() sets it back to true and resumes the
     * queue.
     */
    private boolean started=true;
    /**
     * True while processQueue is driving the queue. enqueueAction starts the queue itself only
     * when this is false, otherwise the new action waits for the current head to finish.
     */
    private boolean processing = false;
    private List<BLEBaseAction> actionQueue = new ArrayList<>();
    /**
     * Fails the head only if it is still RUNING when the per-action timeout from its options runs
     * out. processQueue removes this runnable on entry, so at most one is pending at a time.
     */
    private Runnable actionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (actionQueue.size() != 0) {
                BLEBaseAction action = actionQueue.get(0);
                if (action.getStatus() == BLEBaseAction.ActionStatues.RUNING) {
                    action.onFailed(ErrorCode.byName.get("timeout"));
                    action.setStatus(BLEBaseAction.ActionStatues.DONE);
                    processQueue();
                }
            }
        }
    };
    /**
     * The base version resumes the manager that connectWithRetry paused. An override that skips
     * super leaves the manager paused.
     */
    protected void onConnectResult(ErrorCode errorCode)
    {
        manager.setPaused(false);
    }

    /**
     * Hook called before each retry, never before the first attempt, with the retries that were
     * left before this one.
     */
    protected void onRetry(int times)
    {

    }

    /**
     * Reports a drop that happened while no connect or disconnect was in progress.
     */
    protected void onDisconnected(ErrorCode errorCode){

    }


    /**
     * Reports the outcome of disconnect() when the link was up; it is not called when disconnect()
     * finds no link.
     */
    protected void onDisconnectResult(ErrorCode errorCode){

    }

    /**
     * Runs on the handler thread with a copy of the notified value.
     */
    protected void onNotify(BluetoothGattCharacteristic newCharacteristic,byte[] value){

    }


    /**
     * Starts in free and registers for adapter state broadcasts on the given context. Because
     * workHandler is created in a field initializer, this must run on a looper thread.
     */
    public BLEBase(Context context,MTBLEManager manager) {
        this.context=context;
        this.manager=manager;
        workType=WORKTYPE.free;
        registerBluetoothReceiver();
    }

    /**
     * When the adapter turns on during a scan, a FAST round restarts. When it turns off during a
     * scan or a connect, bleunable is reported.
     */
    private void registerBluetoothReceiver() {
        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra is read as STATE_OFF.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (state == BluetoothAdapter.STATE_ON) {
                       if (workType==WORKTYPE.scanning){
                           scanWithMode(MTBLEManager.ScanMode.FAST,rssiSafeRangeValue);
                       }
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        if (workType==WORKTYPE.scanning){

                            // Only the cycle runnables are cancelled here before the failure is
                            // reported.
                            workHandler.removeCallbacks(scanRestartRunnable);
                            workHandler.removeCallbacks(scanStopRunnable);
                            workHandler.removeCallbacks(fastScanRunnable);
                            workHandler.removeCallbacks(lowPowerScanRunnable);
                           onConnectResult(ErrorCode.byName.get("bleunable"));
                        }
                        else if (workType==WORKTYPE.connectting){
                            // Set to free first, so a connection callback that arrives late is
                            // treated as stale and dropped.
                            workType=WORKTYPE.free;
                            workHandler.removeCallbacks(finishConnectRunnable);
                            onConnectResult(ErrorCode.byName.get("bleunable"));
                            if (gatt!=null)
                            {
                                gatt.close();
                            }

                        }
                    }
                }
            }
        };
        mBluetoothFilter = new IntentFilter();
        mBluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mBluetoothReceiver, mBluetoothFilter);
    }


    /**
     * Returns at once. The outcome arrives later through onConnectResult: OK on success, timeout once
     * retries are exhausted. retryTimes counts extra attempts, so 2 gives three connectGatt calls,
     * with onRetry(1) and onRetry(0) before the second and third.
     */
    public ErrorCode connect(String macAddress,int retryTimes,boolean scanFirst){
        ByteUtils.print("connect->"+macAddress);
        // Checks run in order: adapter enabled, then state free, then a valid MAC. getRemoteDevice
        // throws on a malformed address, which is reported as macerro.
        if (!this.manager.bluetoothAdapter.isEnabled()) {
            return ErrorCode.byName.get("bleunable");
        }
        if (workType!=WORKTYPE.free){
            return ErrorCode.byName.get("busy");
        }
        try {
            device = manager.bluetoothAdapter.getRemoteDevice(macAddress);
        }catch (Exception e){
            return ErrorCode.byName.get("macerro");
        }

        if (device==null){
            return ErrorCode.byName.get("macerro");
        }

        this.macAddress=macAddress;
        this.maxRetryTimes=retryTimes;
        this.retryTimes=this.maxRetryTimes;
        // With scanFirst, a single FAST scan with a 10 s deadline must see the address before any
        // connect attempt is made.
        if (scanFirst){
            startScan();
        }else {
            connectWithRetry();
        }
        return ErrorCode.byName.get("OK");
    }

    public boolean disconnect(){
        System.out.println("disConnect");
        // During a scan, only the scan and its runnables are stopped. In every other state, queued
        // actions are cancelled first.
        if (workType!=WORKTYPE.scanning){
            // A connect in progress paused the manager; ending it here resumes the manager.
            if (workType==WORKTYPE.connectting){
                manager.setPaused(false);
            }
            for(BLEBaseAction action:actionQueue){
                action.onCancel();
            }
            actionQueue.clear();
            // With no link up, the client is closed and true is returned at once, without
            // onDisconnectResult.
            if (!isConnected()){
                workType=WORKTYPE.free;
                if (gatt!=null){
                    gatt.close();
                    gatt=null;
                }
                return true;
            }
            // With the link up, the outcome arrives later through the disconnect callback, which
            // reports onDisconnectResult.
            if (gatt!=null){
                workType=WORKTYPE.disconnectting;
                gatt.disconnect();
                return true;
            }


        }
        else {
            workType=WORKTYPE.free;
            manager.stopScan();
            workHandler.removeCallbacks(scanFailRunnable);
            workHandler.removeCallbacks(scanRestartRunnable);
            workHandler.removeCallbacks(scanStopRunnable);
            workHandler.removeCallbacks(fastScanRunnable);
            workHandler.removeCallbacks(lowPowerScanRunnable);
            return true;
        }
        // Reached only when the manager reports a connection but no gatt is held.
        return false;
    }

    /**
     * Sets scanning and arms scanFailRunnable before starting. The listener below connects as soon
     * as the address appears; workType stays scanning until connectWithRetry sets connectting.
     */
    private ErrorCode startScan(){
        workType=WORKTYPE.scanning;
        int timeoutDuring=10000;
        workHandler.postDelayed(scanFailRunnable, timeoutDuring);
        manager.startScan(MTBLEManager.ScanMode.FAST, null, new MTBLEManager.BleScanListener() {
            @Override
            public void onError(int errorCode, String message) {
                workType = WORKTYPE.free;
                workHandler.removeCallbacks(scanFailRunnable);
                BLEBase.this.onConnectResult(ErrorCode.byName.get("scanerro"));
            }

            @Override
            public void onDeviceFound(MTBLEDevice bleDevice) {
                // The null checks protect the address comparison; the first match stops the scan
                // and cancels the deadline.
                if (bleDevice!=null&&bleDevice.getDevice().getAddress()!=null&&bleDevice.getDevice().getAddress().equals(macAddress)){
                    manager.stopScan();
                    workHandler.removeCallbacks(scanFailRunnable);
                    connectWithRetry();
                }
            }

            @Override
            public void onMessage(ErrorCode message) {

            }
        }, 5,1,0);
        return ErrorCode.byName.get("OK");
    }
    /**
     * Returns busy unless the state is scanning, so it only serves the scan cycle and cannot start
     * a scan from free.
     */
    private ErrorCode scanWithMode(MTBLEManager.ScanMode mode,int rssiSafeRange){
        if (!manager.isBluetoothEnabled()){
            return ErrorCode.byName.get("bleunable");
        }

        if (workType!=WORKTYPE.scanning){
            return ErrorCode.byName.get("busy");
        }
        if(mode== MTBLEManager.ScanMode.LOWPOWER){
            System.out.println("使用低速扫描");
        }else {
            System.out.println("使用高速扫描");
        }
        deviceFound=false;
        // deviceFound is cleared before this round starts, so scanRestartRunnable sees only this
        // round's sighting.
        manager.startScan(mode, null,bleScanListener,10,1,0);
        // Schedules the end of this round 10 s from now.
        workHandler.postDelayed(scanStopRunnable,10000);
        return ErrorCode.byName.get("OK");
    }

    private ErrorCode connectWithRetry(){

        System.out.println("connectRetryTimes->"+retryTimes);
        // Gives up once the count is below zero. For example, maxRetryTimes 0 allows one attempt:
        // the counter goes from 0 to -1, and the next call reports timeout.
        if (retryTimes < 0) {
            workType=WORKTYPE.free;
            onConnectResult(ErrorCode.byName.get("timeout"));
            return ErrorCode.byName.get("OK");
        }
        if (this.retryTimes!=this.maxRetryTimes){
            onRetry(retryTimes);
        }
        workType = WORKTYPE.connectting;
        // The manager stays paused for the whole connect. The base onConnectResult is what unpauses it.
        manager.setPaused(true);
        retryTimes--;
        // The previous client is closed before each new connectGatt so that only one client stays
        // open for this device.
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect false asks for a direct connection attempt instead of waiting in the
        // background.
        gatt = device.connectGatt(context, false, gattCallback);
        return ErrorCode.byName.get("OK");
    }

    /**
     * Asks BluetoothManager for the system's GATT state of the device, not the gatt field, so it
     * can be true before service discovery has finished.
     */
    public boolean isConnected(){
        return device != null &&
                manager.bluetoothManager.getConnectionState(device,BluetoothGatt.GATT)==BluetoothGatt.STATE_CONNECTED;
    }
    public BluetoothGattService getService(String serviceUUID){
        // Needs a gatt from an earlier connect; BluetoothGatt.getService returns null for a
        // service that was not discovered.
        return gatt.getService(UUID.fromString(serviceUUID));
    }
    public boolean setNotification(BluetoothGattCharacteristic characteristic,boolean enable)
    {
        // This only enables notifications locally; a descriptor write is a separate step.
        return gatt.setCharacteristicNotification(characteristic, enable);
    }
    public ErrorCode enqueueAction(BLEBaseAction action) {
        // The connection is checked before null, so a null action on a dropped link returns
        // unconnect.
        if (!isConnected()){
            return ErrorCode.byName.get("unconnect");
        }
        if (action==null){
            return ErrorCode.byName.get("null");
        }
        actionQueue.add(action);

        if (!processing){
            processQueue();
        }
        return ErrorCode.byName.get("OK");
    }

    public void start(){
        if (!started){
            started=true;
            processQueue();
        }
    }

    /**
     * Removing the pending timeout first ensures that an action which just finished cannot be
     * timed out by the deadline of the action before it.
     */
    private void processQueue() {
        workHandler.removeCallbacks(actionTimeoutRunnable);
        processing = true;
        if (!started){

            processing=false;
            return;
        }
        if (actionQueue.size() == 0) {
            processing=false;
            return;
        }
        if (isConnected()) {

            // Drop finished and cancelled actions before picking the next one
            for (int i = 0; i < actionQueue.size(); i++) {
                if (actionQueue.get(i).getStatus() == BLEBaseAction.ActionStatues.CANCEL) {
                    actionQueue.remove(i);
                    i--;
                } else if (actionQueue.get(i).getStatus() == BLEBaseAction.ActionStatues.DONE) {
                    actionQueue.remove(i);
                    i--;
                }
            }
            if (actionQueue.size() == 0) {
                processing = false;
                return;
            }
            final BLEBaseAction action = actionQueue.get(0);

            // Reads are a single step: arm the timeout, report onStart, and issue the request. The
            // matching callback finishes the action.
            if (action.getType() == BLEBaseAction.ActionType.READCHACT) {
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());
                action.onStart();
                gatt.readCharacteristic(((CharacteristicAction) actionQueue.get(0)).getCharacteristic());
            }  else if (action.getType() == BLEBaseAction.ActionType.WRITECHACT) {
                workHandler.removeCallbacks(actionTimeoutRunnable);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());

                // Chunked writes call back into this method once per chunk. onStart fires only for
                // the first chunk, while the action is still WAITTING, and the timeout is armed
                // again for each chunk.
                if (action.getStatus() == BLEBaseAction.ActionStatues.WAITTING){
                    action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                    action.onStart();
                }
                WriteCharacteristicAction writeAction = (WriteCharacteristicAction) actionQueue.get(0);
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                final byte[] chunk = writeAction.nextChunk();
                // A null chunk means everything has been sent. Posting processQueue, instead of
                // calling it here, lets the DONE head be removed on a new handler turn.
                if (chunk == null) {
                    writeAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                    writeAction.onComplete();
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processQueue();
                        }
                    });
                } else {
                    System.out.println("写特征值->"+ByteUtils.toHex(chunk));
                    BluetoothGattCharacteristic characteristic = writeAction.getCharacteristic();
                    // The chunk is stored in the shared characteristic object, which
                    // writeCharacteristic then sends; onResponse is given the chunk before the
                    // write goes out.
                    characteristic.setValue(chunk);
                    writeAction.onResponse(chunk);
                    gatt.writeCharacteristic(characteristic);
                }
            } else if (action.getType() == BLEBaseAction.ActionType.WRITEDESCRIPTOR) {
                workHandler.removeCallbacks(actionTimeoutRunnable);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());
                // Writes whatever value the descriptor object already holds, so the action's
                // creator must set it before enqueueing.
                if (action.getStatus() == BLEBaseAction.ActionStatues.WAITTING){
                    action.onStart();
                }
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                WriteDescriptorAction descriptorAction = (WriteDescriptorAction) actionQueue.get(0);
                BluetoothGattDescriptor descriptor = descriptorAction.getDescriptor();
                gatt.writeDescriptor(descriptor);

            }
            else if (action.getType() == BLEBaseAction.ActionType.READDESCRIPTOR) {
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());
                action.onStart();
                gatt.readDescriptor(((DescriptorAction) actionQueue.get(0)).getDescriptor());
            }
            else if (action.getType() == BLEBaseAction.ActionType.READRSSI) {
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());
                action.onStart();
                gatt.readRemoteRssi();
            }  else if (action.getType() == BLEBaseAction.ActionType.WRITECHACTWITHACK) {
                workHandler.removeCallbacks(actionTimeoutRunnable);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());

                if (action.getStatus() == BLEBaseAction.ActionStatues.WAITTING){
                    action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                    action.onStart();
                }
                WriteWithAckAction writeAction = (WriteWithAckAction) actionQueue.get(0);
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                final byte[] chunk = writeAction.nextChunk();
                // When no chunk is left, nothing is sent; the head then waits for its ack
                // notifications or its timeout.
                if (chunk != null) {
                    BluetoothGattCharacteristic characteristic = writeAction.getCharacteristic();
                    characteristic.setValue(chunk);
                    writeAction.onAck(chunk);
                    gatt.writeCharacteristic(characteristic);
                }
            } else if (action.getType() == BLEBaseAction.ActionType.SENDBIGDATAS) {
                workHandler.removeCallbacks(actionTimeoutRunnable);
                workHandler.postDelayed(actionTimeoutRunnable,action.getOptions().getTimeout());

                if (action.getStatus() == BLEBaseAction.ActionStatues.WAITTING){
                    action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                    action.onStart();
                }
                SendBigDataAction writeAction = (SendBigDataAction) actionQueue.get(0);
                action.setStatus(BLEBaseAction.ActionStatues.RUNING);
                final byte[] chunk = writeAction.nextChunk();
                if (chunk == null) {
                    writeAction.setStatus(BLEBaseAction.ActionStatues.DONE);
                    writeAction.onComplete();
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processQueue();
                        }
                    });
                } else {
                    System.out.println("写入大数据->"+ByteUtils.toHex(chunk));
                    BluetoothGattCharacteristic characteristic = writeAction.getWriteCharacteristic();
                    characteristic.setValue(chunk);
                    // Reports the chunk number getIndex()-1, the same number the device must send
                    // back as its 2-byte ack.
                    writeAction.onProgress(writeAction.getIndex()-1);
                    gatt.writeCharacteristic(characteristic);
                }
            } else {
                // An unrecognised action type is cancelled and skipped, so the queue keeps moving.
                action.setStatus(BLEBaseAction.ActionStatues.DONE);
                action.onCancel();
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processQueue();
                    }
                });

            }
        } else {
            // While the link is down, the queue is left as it is; the disconnect callback fails
            // and clears it.
            processing=false;
        }
    }

    /**
     * Characteristics whose notifications go to onNotify, compared by reference. The list is
     * emptied on every connection state change.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    public void enableNotify(BluetoothGattCharacteristic characteristic){
        // A characteristic already registered is ignored, so repeated calls neither add duplicates
        // nor call setCharacteristicNotification again.
        for (BluetoothGattCharacteristic character:notifyCharacteristics) {
            if (characteristic==character){
                return;
            }
        }
        notifyCharacteristics.add(characteristic);
        // This enables notifications locally only; any descriptor write must be queued separately
        // as a WriteDescriptorAction.
        gatt.setCharacteristicNotification(characteristic, true);
    }

    private void clearNotifyList(){
        notifyCharacteristics.clear();
    }
}
