/*
 * Drives a serial-style BLE link to a device that has a data service and an ack service. connect
 * stores the callback and hands off to BLEBase; a successful connect result triggers the
 * characteristic lookup and then two chained notification-descriptor writes, and the callback is
 * told OK only after both writes complete. Any setup failure sets failed and lastError and
 * disconnects, and onDisconnectResult then reports that error as the connect result. Once
 * connected, data notifications are forwarded to the callback, and writes are queued as actions
 * aimed at the data or ack write characteristic.
 */
package com.mt.sdk.ble.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.mt.sdk.ble.model.ErrorCode;
import com.mt.sdk.ble.model.WriteCharacteristicAction;
import com.mt.sdk.ble.model.WriteDescriptorAction;
import com.mt.sdk.ble.model.WriteWithAckAction;

import java.util.UUID;

/**
 * Serial BLE connection over a data service and an ack service.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SerialBleHandler extends BLEBase {
 
    /** The lock module's GATT table: a data service and an ack service, each with a write and a notify characteristic. */
    public static final String DATA_SERVICE_UUID = "0000ff10-0000-1000-8000-00805f9b34fb";
    public static final String DATA_WRITE_UUID = "0000ff11-0000-1000-8000-00805f9b34fb";
    public static final String DATA_NOTIFY_UUID = "0000ff12-0000-1000-8000-00805f9b34fb";
    public static final String ACK_SERVICE_UUID = "0000ff20-0000-1000-8000-00805f9b34fb";
    public static final String ACK_WRITE_UUID = "0000ff21-0000-1000-8000-00805f9b34fb";
    public static final String ACK_NOTIFY_UUID = "0000ff22-0000-1000-8000-00805f9b34fb";
    /** The standard client characteristic configuration descriptor. */
    public static final String NOTIFY_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Filled by findCharacteristics after a successful connect and null before that; the write
     * methods copy whatever is stored here into the queued actions.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeAckCharacteristic;
    private BluetoothGattCharacteristic notifyAckCharacteristic;
    
    /**
     * Set only when post-connect setup fails, always together with lastError; onDisconnectResult
     * reads it to report the disconnect as a failed connect, and it stays set until the next
     * connect call resets it.
     */
    private boolean failed=false;
    private ErrorCode lastError;
    /**
     * Set true once both descriptor writes complete and cleared by either disconnect callback.
     */
    private boolean notifyEnabled=false;

    public SerialBleHandler(Context context, MTBLEManager bleManager) {
        super(context, bleManager);
    }

    /**
     * The callback is stored before super.connect so that results raised during the connect
     * attempt reach it; the returned code is whatever BLEBase.connect returns.
     */
    public ErrorCode connect(String macAddress, int retryTimes, boolean scanFirst,SerialCallback listener)
    {
            this.callback = listener;
            // A setup failure of an earlier connection is not this one's.
            failed = false;
            lastError = null;
            return super.connect(macAddress, retryTimes, scanFirst);
    }
    
    private SerialCallback callback;

    /**
     * Looks up the data and ack characteristics.
     */
    private boolean findCharacteristics() {
        // Both services must be present; if either is missing, no characteristic field is
        // assigned.
        BluetoothGattService dataService = getService(DATA_SERVICE_UUID);
        BluetoothGattService ackService = getService(ACK_SERVICE_UUID);
        if (dataService == null || ackService == null) {
            return false;
        }
        writeCharacteristic = dataService.getCharacteristic(UUID.fromString(DATA_WRITE_UUID));
    	notifyCharacteristic = dataService.getCharacteristic(UUID.fromString(DATA_NOTIFY_UUID));
    	writeAckCharacteristic = ackService.getCharacteristic(UUID.fromString(ACK_WRITE_UUID));
    	notifyAckCharacteristic = ackService.getCharacteristic(UUID.fromString(ACK_NOTIFY_UUID));
        // When this returns false, some fields may already hold characteristics from this lookup;
        // onConnectResult then disconnects instead of using them.
        if (writeCharacteristic == null || notifyCharacteristic == null
        		|| writeAckCharacteristic == null || notifyAckCharacteristic ==null) {
            return false;
        }
        return true;
    }


    /**
     * Called only after both descriptor writes have completed, and covers both the data and the
     * ack notify characteristics.
     */
    private void registerNotifications(){
    	enableNotify(notifyCharacteristic);
    	enableNotify(notifyAckCharacteristic);
    }
    

    @Override
    protected final void onNotify(BluetoothGattCharacteristic characteristic, byte[] value){
    	super.onNotify(characteristic, value);
    	//deliver the data packet to the client
        System.out.println("MTSeriaBase-> onCharactChanged");
        // The stored data notify characteristic is compared by reference, so values from the ack
        // notify characteristic are not passed to the callback here.
        if (characteristic==notifyCharacteristic){
            if (callback != null) {
                callback.onCharacteristicChanged(notifyCharacteristic, value);
            }
        }
	}
	
	
    /**
     * Enables notifications locally on both characteristics, then writes ENABLE_NOTIFICATION_VALUE
     * to each one's configuration descriptor as two queued actions.
     */
    private boolean writeNotifyDescriptors()
    {
        //所有的特性才开启通知
        setNotification(notifyCharacteristic,true);
        setNotification(notifyAckCharacteristic,true);

        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID
                .fromString(NOTIFY_DESCRIPTOR_UUID));

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        //多个描述
        enqueueAction(new WriteDescriptorAction(descriptor, new BLEBaseAction.ActionConfig(2000)) {
            @Override
            public void onComplete(){

                super.onComplete();
                BluetoothGattDescriptor descriptor = notifyAckCharacteristic
                        .getDescriptor(UUID.fromString(NOTIFY_DESCRIPTOR_UUID));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                // The ack descriptor write is enqueued from the first write's onComplete, so the
                // two writes run strictly one after the other.
                enqueueAction(new WriteDescriptorAction(descriptor, new BLEBaseAction.ActionConfig(2000)) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        SerialBleHandler.this.registerNotifications();
                        notifyEnabled = true; // 其实只能说是 write 成功了
                        if (callback != null) {
                            // Success is reported here rather than in onConnectResult, because the
                            // link is treated as ready only once both notifications are enabled.
                            callback.onConnectResult(ErrorCode.byName.get("OK"));
                        }
                    }

                    @Override
                    public void onFailed(ErrorCode errorCode) {
                        super.onFailed(errorCode);
                        System.out.println("mBLEBase2.addNewAction2" + " onFail");
                        // Setting failed before disconnecting makes onDisconnectResult report
                        // enablenotifyerro through onConnectResult.
                        failed = true;
                        lastError = ErrorCode.byName.get("enablenotifyerro");
                        disconnect();
                    }
                });
            }
            @Override
            public void onFailed(ErrorCode errorCode){
                super.onFailed(errorCode);
                System.out.println("mBLEBase2.addNewAction1"+" onFail");
                // Handled the same way as a failure of the second write, so the ack descriptor is
                // never written.
                failed = true;
                lastError = ErrorCode.byName.get("enablenotifyerro");
                disconnect();
            }
        });
        return true;
    }

	/**
	 * Called with a result code; on success the characteristics are looked up
	 * and notifications are enabled.
	 */
	@Override
	protected final void onConnectResult(ErrorCode error) {
		// A nonzero code means the connect failed and goes straight to the callback; code 0 starts
		// setup, whose outcome arrives later from the descriptor writes or from
		// onDisconnectResult.
		super.onConnectResult(error);
		// a request failed for some reason
        if(error.getCode()!=0){
            if(callback != null){
                callback.onConnectResult(error);
            }
            return;
        }

        //开始搜索特性
		if (!findCharacteristics()) {
            // The callback is not told here; the disconnect below ends in onDisconnectResult,
            // which reports getcharacterro as the connect result.
            failed = true;
            lastError = ErrorCode.byName.get("getcharacterro");
            //先断开
            disconnect();

        } else if (!writeNotifyDescriptors()) {
            System.out.println("disEnableNotify");
            failed = true;
            lastError = ErrorCode.byName.get("enablenotifyerro");
            disconnect();
		}
	}

	@Override
	protected final void onRetry(int retriesLeft) {
		super.onRetry(retriesLeft);
        if(callback != null){
            callback.onRetry(retriesLeft);
        }
	}

	@Override
	protected final void onDisconnected(ErrorCode error) {
		super.onDisconnected(error);
		notifyEnabled = false;
        if(callback != null){
            callback.onDisconnected(error);
        }
	}

	@Override
	protected final void onDisconnectResult(ErrorCode error) {
		super.onDisconnectResult(error);
		notifyEnabled = false;
        // After a setup failure, the disconnect is reported to the callback as a failed connect
        // with the stored error.
        if(failed){
            if(callback != null){
                callback.onConnectResult(lastError);
            }
        }else{
            // In this branch lastError is always null, because it is only assigned together with
            // failed = true and connect resets both.
            if(callback != null)
                callback.onDisconnectResult(lastError);
        }
	}

    /**
     * Points the action at the data write characteristic and queues it; it returns true whether or
     * not the write later succeeds.
     */
    public boolean writeCharacteristic(WriteCharacteristicAction action) {
        action.setCharacteristic(writeCharacteristic);
        this.enqueueAction(action);
        return true;
    }

    /**
     * The data goes to the ack service's write characteristic, and the action is given the ack
     * notify characteristic for the reply.
     */
    public boolean writeCharacteristicWithAck(WriteWithAckAction action) {
        action.setCharacteristic(writeAckCharacteristic);
        action.setAckCharacteristic(notifyAckCharacteristic);
        this.enqueueAction(action);
        return true;
    }

    /**
     * onConnectResult carries both the OK sent after notifications are enabled and any connect or
     * setup error; onDisconnectResult is used for disconnects that do not follow a failed setup.
     */
    public static interface SerialCallback{
        public void onConnectResult(ErrorCode errorCode);
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic,byte[] data);
        public void onDisconnected(ErrorCode errorCode);
        public void onDisconnectResult(ErrorCode errorCode); // 非连接过程中的
        public void onRetry(int retriesLeft);
    }
}
