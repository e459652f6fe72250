/*
 * Runs one BLE session to a door lock and works through a queue of pending requests over it.
 * connect queues a request and, when the service is idle (state 0), starts ConnectThread. A
 * successful connection moves state from 1 to 2; a 0x13 frame from the lock then makes
 * ReceiveThread start LoginThread, which sends the encoded password. On OK+PWD:Y the state becomes
 * 4 and QueueThread starts. QueueThread writes each request's frames every 500 ms pass and waits
 * for the replies that ReceiveThread attaches, then hands them to ResponseParser. The int state
 * field and the request list are shared by all of these threads; the list is guarded by
 * requestLock.
 */
package com.smarthome.bleself.sdk.door;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.mt.sdk.ble.MTBLEManager;
import com.mt.sdk.ble.base.SerialBleHandler;
import com.mt.sdk.ble.model.ErrorCode;
import com.mt.sdk.ble.model.WriteCharacteristicAction;
import com.mt.sdk.ble.model.WriteWithAckAction;
import com.mt.sdk.ble.model.BLEBaseAction;
import com.smarthome.bleself.sdk.BleCallbacks.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DoorCtrlService {

    private MTBLEManager manager;
    /**
     * One serial handler per service instance; the connection and every write go through it.
     */
    private SerialBleHandler bleConnection;

    private ConnectThread connectThread;
    private LoginThread loginThread;
    private ReceiveThread receiveThread;
    private QueueThread queueThread;

    /**
     * Read and changed by the caller thread, ReceiveThread and QueueThread, so every access below
     * holds requestLock.
     */
    public ArrayList<PendingRequest> requests;
    private ResponseParser responseParser;
    private PasswordCipher passwordCipher;

    private Lock requestLock;
    private String address;
    /**
     * Used by ReceiveThread to build the login code when a 0x13 frame arrives; connect replaces it
     * only when starting a new session.
     */
    private String password;

    /**
     * Replaced on every connect call, so results for any requests still queued go to the most
     * recent caller's callback.
     */
    private ResultCallback<Object> callback;
    /**
     * Session phase: 0 idle, 1 connecting, 2 connected, 3 login sent, 4 logged in. Only connect
     * from state 0 starts a session, and disconnect and clearQueue set it back to 0.
     */
    private int state;

    public DoorCtrlService(Context context) {
        address = "";
        password = "13572468";
        state = 0;

        manager = MTBLEManager.getInstance(context);
        bleConnection = new SerialBleHandler(context, manager);
        responseParser = new ResponseParser();
        passwordCipher = new PasswordCipher();
        requestLock = new ReentrantLock();
        requests = new ArrayList<PendingRequest>();
    }

    public void connect(String address, String password, PendingRequest request, ResultCallback<Object> callback) {
        this.callback = callback;
        // When manager.isBluetoothEnabled() is false, fails with 2000 and queues nothing.
        if (!manager.isBluetoothEnabled()) {
            this.callback.onFailure(2000, "请打开蓝牙");
            return;
        }
        requestLock.lock();
        try {
            // Queued even while a session is running; that session's QueueThread picks it up once
            // login has succeeded.
            requests.add(request);
        } finally {
            requestLock.unlock();
        }
        // While a session is under way, this call's address and password are ignored and the
        // request rides on the existing session.
        if (state == 0) {
            this.address = address;
            this.password = password;
            startConnectThread();
        }
    }

    private void startConnectThread() {
        try {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
            // A fresh Thread object every time, because a Java Thread cannot be started twice.
            connectThread = new ConnectThread();
            connectThread.setAddress(address);
            connectThread.start();
        } catch (Exception e) {
            Log.e("==========连接", "e=" + e);
        }

    }

    /**
     * Follows the same replace-and-start pattern as startConnectThread, carrying the login text
     * built by ReceiveThread.
     */
    private void startLoginThread(String loginCode) {
        try {
            if (loginThread != null) {
                loginThread.cancel();
                loginThread = null;
            }
            loginThread = new LoginThread();
            loginThread.setLoginCode(loginCode);
            loginThread.start();
        } catch (Exception e) {
            Log.e("==========验证(登录)", "e=" + e);
        }
    }


    /**
     * Writes the text AT+DISC as a 1000 ms action, then calls bleConnection.disconnect(). The service
     * returns to state 0 afterwards.
     */
    private void disconnect() {
        try {
            Log.i("BleDoorCtrlService", "Disconnect device");
            byte[] frame = "AT+DISC".getBytes();
            bleConnection.writeCharacteristicWithAck(new WriteWithAckAction(null, null, frame, new BLEBaseAction.ActionConfig(1000)));

            bleConnection.disconnect();

            state = 0;
        } catch (Exception e) {
            Log.e("==========断开连接", "e=" + e);
        }
    }

    private void clearQueue() {
        try {
            // Reset first so that a later connect can start a new session even if the steps below
            // throw.
            state = 0;

            if (queueThread != null) {
                queueThread.halt();
                queueThread = null;
            }
            requestLock.lock();
            try {
                // removeAll given the list itself empties it, dropping every queued request,
                // finished or not.
                requests.removeAll(requests);
            } finally {
                requestLock.unlock();
            }
        } catch (Exception e) {
            Log.e("==========清空数据队列", "e=" + e);
        }
    }

    /**
     * Adds every byte between the header and the checksum slot with byte wraparound, i.e. modulo
     * 256. For AA 03 00 01 05 ?? the sum is 0x03+0x00+0x01+0x05 = 0x09.
     */
    private byte checksum(byte[] input) {
        byte sum = 0;
        for (int i = 1; i < input.length - 1; i++) {
            sum += input[i];
        }
        sum &= 0xff;
        return sum;
    }

    /**
     * Returns the bytes before the first newline, or the whole array when there is none, decoded
     * as GB2312. An empty prefix or a decoding error yields "".
     */
    private String decodeText(byte[] data) {
        int i = 0;
        for (i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                break;
            }
        }
        if (0 == i) return "";
        byte[] temp = new byte[i];
        for (int j = 0; j < i; j++) {
            temp[j] = data[j];
        }
        try {
            return new String(temp, "GB2312");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // define thread for connection
    private class ConnectThread extends Thread {

        private String address;

        public ConnectThread() {
            this.address = "";
        }

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            try {
                // Skips when bleConnection.isConnected() is true or an attempt is already under way (state
                // above 0).
                if (bleConnection.isConnected() || state > 0) return;

                String deviceAddress = "";
                int len = address.length();
                // Accepts a 12-character address without separators, or a 17-character one already
                // split by colons. Inserting at 10, 8, 6, 4, 2 works from the right so earlier
                // indices stay valid: 001122AABBCC becomes 00:11:22:AA:BB:CC. Any other length
                // leaves deviceAddress empty.
                if (len == 12) {
                    StringBuffer sb = new StringBuffer(address);
                    for (int i = 10; i > 0; i -= 2) {
                        sb.insert(i, ":");
                    }
                    deviceAddress = sb.toString();
                } else if (len == 17) {
                    deviceAddress = address;
                }

                // Set before connecting because connectListener only acts on connect results while
                // state is 1.
                state = 1;
                ErrorCode err = bleConnection.connect(deviceAddress, 3, true, connectListener);
                // An error returned at once (Bluetooth off, busy, bad address) never reaches the
                // listener, so it is handed to it here.
                if (err.getCode() != 0) connectListener.onConnectResult(err);
            } catch (Exception e) {
                Log.e("BleDoorCtrlService", "ConnectThread stopped", e);
            }
        }

        public void cancel() {

        }
    }

    // define thread for login request
    private class LoginThread extends Thread {

        private String loginCode;

        public LoginThread() {
            this.loginCode = "";
        }

        public void setLoginCode(String loginCode) {
            this.loginCode = loginCode;
        }

        @Override
        public void run() {
            try {
                // Login runs only right after a successful connection; a 0x13 frame arriving in
                // any other state is ignored.
                if (state != 2) return;
                state = 3;

                Log.i("===========setBleLogin==========", loginCode);
                byte[] frame = loginCode.getBytes();

                bleConnection.writeCharacteristicWithAck(new WriteWithAckAction(null, null, frame, new BLEBaseAction.ActionConfig(1000)) {

                    @Override
                    public void onCharacteristicChanged(
                            final BluetoothGattCharacteristic characteristic,
                            final byte[] data) {
                        super.onCharacteristicChanged(characteristic, data);
                        // The first notification after the write finishes this action, whatever
                        // its text.
                        this.setStatus(BLEBaseAction.ActionStatues.DONE);
                        try {
                            String responseAT = decodeText(data);
                            // Password accepted: move to state 4 and start a fresh QueueThread,
                            // replacing any earlier one, to send the queued requests.
                            if (responseAT.equals("OK+PWD:Y")) {
                                state = 4;
                                if (queueThread != null) {
                                    queueThread.halt();
                                    queueThread = null;
                                }
                                queueThread = new QueueThread();
                                queueThread.start();
                            } else if (responseAT.equals("OK+PWD:N") || responseAT.equals("ERR+PARA")) {
                                disconnect();
                                clearQueue();
                                callback.onFailure(2010, "蓝牙验证失败");
                            } else {
                                // An AT+DISC reply ends the session without calling the callback;
                                // any other text is ignored.
                                if (responseAT.equals("AT+DISC")) {
                                    disconnect();
                                    clearQueue();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailed(ErrorCode errorCode) {
                        super.onFailed(errorCode);
                    }
                });
            } catch (Exception e) {
                Log.e("BleDoorCtrlService", "LoginThread stopped", e);
            }
        }

        public void cancel() {

        }
    }

    // define thread for parsing received data
    private class ReceiveThread extends Thread {

        private byte[] frame;

        public ReceiveThread() {
            frame = null;
        }

        public void setFrame(byte[] frame) {
            this.frame = frame;
        }

        @Override
        public void run() {
            try {
                // Valid frames have at least header, length, indicator, command and checksum
                // bytes; connectListener has already rejected shorter ones.
                if (null == frame || frame.length <= 4) return;

                // Layout is AA, length, indicator, command, parameters, checksum, the same layout
                // UnlockCommand builds.
                byte indicator = frame[2];
                byte command = frame[3];
                // Command 0x13 starts login; every other command is treated as a reply to a queued
                // request.
                if (command != 0x13) {
                    requestLock.lock();
                    try {
                        for (int i = 0; i < requests.size(); i++) {
                            // A reply matches a request whose frames have been sent (state 3) and
                            // whose command equals the reply command with bit 7 flipped, e.g.
                            // request 0x01 matches reply 0x81.
                            if (requests.get(i).getState() != 3 || command != (byte)(requests.get(i).getCommand() ^0x80)) continue;

                            requests.get(i).addResponse(frame);
                            // Indicator 0x00 moves the request to state 4 so QueueThread delivers
                            // it; with any other indicator the frame is stored and the request
                            // keeps waiting.
                            if (indicator == 0x00) requests.get(i).setState(4);
                        }
                    } finally {
                        requestLock.unlock();
                    }
                    frame = null;
                } else {
                    // Wraps the cipher output for this frame and the session password as
                    // AT+PWD[...].
                    String loginCode = "AT+PWD[" + passwordCipher.encode(frame, password) + "]";
                    startLoginThread(loginCode);
                }
            } catch (Exception e) {
                Log.e("BleDoorCtrlService", "ReceiveThread stopped", e);
            }
        }

        public void cancel() {

        }
    }

    // connection state and received data callbacks
    private SerialBleHandler.SerialCallback connectListener = new SerialBleHandler.SerialCallback() {

        @Override
        public void onConnectResult(ErrorCode err) {
            Log.e("BleDoorCtrlService", "ConnectState = " + err);

            // Results only count while connecting; results arriving in other states are only
            // logged.
            if (state == 1) {
                if (err.getCode() == 0) {
                    state = 2;
                } else if (err.getCode() == 1004) {
                    disconnect();
                    clearQueue();
                    callback.onFailure(2001, "未发现门锁设备");
                } else {
                    disconnect();
                    clearQueue();
                    callback.onFailure(2002, "门锁连接失败");
                }
            }
        }

        @Override
        public void onRetry(int reTryConnect) {
            Log.e("BleDoorCtrlService", "reTryConnect time= " + reTryConnect);
        }

        @Override
        public void onDisconnected(ErrorCode err) {
            Log.e("BleDoorCtrlService", "被动断开设备连接");

            // Reports failure only when the link drops before login completes; when idle or logged
            // in, it only clears the queue.
            if (state == 1 || state == 2 || state == 3) {
                callback.onFailure(2002, "门锁连接失败");
            }

            try {
                // Waits one second on the callback thread before clearing the queue.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            clearQueue();
        }

        @Override
        public void onDisconnectResult(ErrorCode err) {
            Log.e("BleDoorCtrlService", "主动断开设备连接");
        }

        @Override
        public void onCharacteristicChanged(
                BluetoothGattCharacteristic characteristic, byte[] data) {
            // Keeps only frames with an 0xAA header, at least 5 bytes and a matching checksum;
            // other frames are dropped without notice.
            if (data[0] != (byte) 0xaa || data.length < 5 || checksum(data) != data[data.length - 1]) {
                return;
            }

            // Each valid frame gets its own new ReceiveThread; the earlier thread is only
            // dereferenced and runs to completion.
            if (null != receiveThread) {
                receiveThread.cancel();
                receiveThread = null;
            }
            receiveThread = new ReceiveThread();
            receiveThread.setFrame(data);

            receiveThread.start();
        }
    };


    // define thread for queuing requests
    private class QueueThread extends Thread {

        /**
         * halt() sets halted, which ends the loop after the current pass.
         */
        private volatile Boolean halted;

        public QueueThread() {
            halted = false;
        }

        @Override
        public void run() {
            try {
                while (!halted) {
                    // This 500 ms sleep is also the tick that the request timeouts below count
                    // down by.
                    Thread.sleep(500);

                    // One pass at a time holds the request list; a failing pass is logged and the
                    // next one runs.
                    requestLock.lock();
                    try {
                        for (int i = 0; i < requests.size(); i++) {
                            // State 5 means finished; the request stays in the list until
                            // clearQueue empties it.
                            if (requests.get(i).getState() == 5) continue;

                            // Mode 0 sends the frames, then waits for a reply or a timeout; mode
                            // 1, further down, sends the frames and finishes.
                            if (requests.get(i).getMode() == 0) {
                                if (requests.get(i).getState() == 1) {
                                    //发送操作字符
                                    ArrayList<byte[]> frames = requests.get(i).getFrames();
                                    for (int j = 0; j < frames.size(); j++) {
                                        bleConnection.writeCharacteristic(new WriteCharacteristicAction(null, frames.get(j), new BLEBaseAction.ActionConfig(1000)));
                                        if (j < frames.size() - 1) {
                                            // Leaves an 80 ms gap between consecutive frames of
                                            // one request, with none after the last frame.
                                            Thread.sleep(80);
                                        }
                                    }
                                    //发送开关门命令后 获取应答帧
                                    requests.get(i).setState(3);
                                } else if (requests.get(i).getState() == 3 && !requests.get(i).isResponseExpected()) {
                                    requests.get(i).setState(5);
                                    if (requests.get(i).isDisconnectWhenDone()) {

                                        disconnect();
                                        clearQueue();
                                    }
                                } else if (requests.get(i).getState() == 3 && requests.get(i).isResponseExpected()) {
                                    int timeout = requests.get(i).getTimeout();
                                    // Each pass uses up 500 ms. With UnlockCommand's 3000, the
                                    // stored value goes 2500, 2000, 1500, 1000, 500, and the sixth
                                    // pass after sending sees 500 and fails with 2020.
                                    if (timeout - 500 <= 0) {
                                        requests.get(i).setState(5);
                                        if (requests.get(i).isDisconnectWhenDone()) {

                                            disconnect();
                                            clearQueue();
                                        }

                                        callback.onFailure(2020, "蓝牙通讯超时");
                                    } else requests.get(i).setTimeout(timeout - 500);
                                } else if (requests.get(i).getState() == 4) {
                                    requests.get(i).setState(5);

                                    // Command and responses are read before clearQueue empties the
                                    // list; the request object still holds its responses after
                                    // that.
                                    byte mCommand = requests.get(i).getCommand();
                                    ArrayList<byte[]> responses = requests.get(i).getResponses();

                                    // Teardown happens before dispatch, so the callback runs after
                                    // the session has returned to state 0.
                                    if (requests.get(i).isDisconnectWhenDone()) {

                                        disconnect();
                                        clearQueue();
                                    }
                                    responseParser.dispatchResults(mCommand, responses, callback); //反馈数据
                                }
                            } else if (requests.get(i).getMode() == 1) {
                                if (requests.get(i).getState() == 1) {
                                    ArrayList<byte[]> frames = requests.get(i).getFrames();
                                    for (int j = 0; j < frames.size(); j++) {
                                        bleConnection.writeCharacteristic(new WriteCharacteristicAction(null, frames.get(j), new BLEBaseAction.ActionConfig(1000)));
                                        if (j < frames.size() - 1) {
                                            Thread.sleep(80);
                                        }
                                    }

                                    // Mode 1 requests finish as soon as their frames are written,
                                    // with no callback.
                                    requests.get(i).setState(5);
                                    if (requests.get(i).isDisconnectWhenDone()) {

                                        disconnect();
                                        clearQueue();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BleDoorCtrlService", "QueueThread pass failed", e);
                    } finally {
                        requestLock.unlock();
                    }
                }
            } catch (Exception e) {

            }
        }

        public void halt() {
            halted = true;
        }
    }

}
