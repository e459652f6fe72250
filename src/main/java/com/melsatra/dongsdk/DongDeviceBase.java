/*
 * Connects one native camera view session to an app callback and to local playback. The native
 * IMobView calls the IMobViewSink methods on its own thread. Status events are packed into
 * Messages, and mHandler replays them on the main looper to mSink. Video frames go to H264Test,
 * and GSM audio is decoded and written to an 8 kHz mono AudioTrack, passing through WebRTC far-end
 * processing on matched handsets. Microphone frames come back through audioRecord and are sent to
 * the device. initDeviceConfig must run before video, bitmap or recording calls, because it
 * creates the decoder and sets the surface and device info those paths use.
 */
package com.melsatra.dongsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.app.WebRtcApm_App;
import com.code.ffmpeglib.AudioCodec;
import com.melsatra.configuration.DongConfiguration;
import com.melsatra.jnisdk.IMobUser;
import com.melsatra.jnisdk.IMobView;
import com.melsatra.jnisdk.InfoDevConnectSucc;
import com.melsatra.jnisdk.InfoDeviceConnect;
import com.melsatra.jnisdk.InfoMediaData;
import com.melsatra.jnisdk.MobClientSink;
import com.melsatra.viewsdk.AudioRecorder;
import com.melsatra.viewsdk.DealWithAudio;
import com.melsatra.viewsdk.H264Test;
import com.melsatra.viewsdk.SDOperation;
import com.gViewerX.util.AVIContainer;
import com.gViewerX.util.LogUtils;
import com.gViewerX.util.StatFPS;

import java.io.FileOutputStream;
import java.io.IOException;

class DongDeviceBase implements MobClientSink.IMobViewSink, AudioRecorder.GsmCoderCallback {
    /**
     * This device's sink. The last constructor or setSink call wins, and the main-thread handler
     * reads whatever is set when a message is delivered.
     */
    private DongCallback.DongDeviceCallback mSink;

    /**
     * Message.what codes shared by the sink methods that post messages and mHandler that
     * dispatches them, so each value must stay distinct.
     */
    private final static int CONNECT_WHAT = 0;
    private final static int AUTHENTICATE_WHAT = 1;
    private final static int VIDEO_SUCCESS_WHAT = 2;
    private final static int VIEW_ERROR_WHAT = 3;
    private final static int TRAFFIC_STATISTICS_WHAT = 4;
    private final static int PLAY_ERROR_WHAT = 5;
    /**
     * Bundle keys for the upload and download rates carried by TRAFFIC_STATISTICS_WHAT messages.
     */
    private final static String UPLOAD_KEY = "upload";
    private final static String DOWNLOAD_KEY = "download";
    /**
     * Native view session created in the constructor with this object as its sink. It starts
     * viewing, sends captured audio and is destroyed by destroy.
     */
    IMobView mIMobView;

    private H264Test mH264Test; //视频 Test类
    private Context mContext;
    private SurfaceView mSurfaceView;
    private FileOutputStream mVideoFos;

    private DeviceInfo mDeviceInfo;
    private AVIContainer mAviContainer;
    /**
     * Set false in initDeviceConfig and true on the first video frame, so onVideoData posts
     * VIDEO_SUCCESS_WHAT once per configuration.
     */
    private boolean isVideoSucc;

    private StatFPS mStatFPS;
    WebRtcApm_App mWebRtc;
    /**
     * Decode target for one GSM packet. 320 bytes of 16-bit mono PCM is 160 samples, which at 8000
     * Hz is 20 ms of audio.
     */
    private byte[] mAudioData = new byte[320];
    /**
     * Holds either the minimum buffer size in bytes or one of the AudioTrack error codes that the
     * constructor's switch logs.
     */
    private int mPlayerBufferSize;
    private AudioTrack mAudioTrack;
    private AudioCodec mAudioCodec;
    /**
     * Taken from AudioRecorder.getInstance(). Its session ID links the AudioTrack and the platform
     * echo canceller to the capture stream.
     */
    private AudioRecorder mAudioRecorder;
    private boolean mIsWorking;

    private DealWithAudio mDWA;//回音消除
    private boolean isRecordOn;


    /**
     * Parallel tables. Index i pairs a brand with the model at the same index in mSystemModelArray
     * and a WebRTC stream delay offset in mAECValue. All three arrays must keep the same length
     * (17) and order.
     */
    private static String[] mDeviceBrandArray = new String[]{"vivo", "honor", "Xiaomi", "LeEco", "nubia", "SamSung", "HUAWEI", "PANOCEAN", "Lenovo", "Huawei",
            "Xiaomi", "Xiaomi", "Xiaomi", "xiaomi", "Lenovo", "APPLE", "Meizu"};

    private static String[] mSystemModelArray = new String[]{"vivo X9", "FRD-AL00", "MIMAX 2", "LeX820", "NX529J", "SM-T530", "HUAWEI GRA-UL00", "MA467",
            "Lenovo TB-7703F", "PE-TL20", "MI 6", "MI 5C", "MIX 2", "MI 5X", "Lenovo A808t", "A6S", "MX6"};

    private static int[] mAECValue = new int[]{210, 110, 110, 80, 140, 270, 200, 150, 180, 156, 126, 100, 150, 150, 302, 200, 200};

    /**
     * Read once per process from Build and compared by exact, case-sensitive string match.
     */
    private static String mDeviceBrand = Build.BRAND;
    private static String mSystemModel = Build.MODEL;
    /**
     * True only when the running handset matches a brand and model pair. It decides whether WebRTC
     * is created, used in onAudioData and released in stopDevice.
     */
    private boolean mOpenWebRtc = false;
    boolean flag = true;
    /**
     * Bound to the main looper, so every sink callback runs on the UI thread whichever native
     * thread raised the event. mSink is checked at delivery time, so a message that arrives while
     * no sink is set is dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int arg1;
            Bundle bundle;

            if (mSink != null) {
                switch (msg.what) {
                    case CONNECT_WHAT:
                        arg1 = msg.arg1;
                        mSink.onConnect(arg1);
                        break;
                    case AUTHENTICATE_WHAT:
                        arg1 = msg.arg1;
                        mSink.onAuthenticate(arg1);
                        break;
                    case VIDEO_SUCCESS_WHAT:
                        mSink.onVideoSucc();
                        break;
                    case VIEW_ERROR_WHAT:
                        arg1 = msg.arg1;
                        mSink.onViewError(arg1);
                        break;
                    case TRAFFIC_STATISTICS_WHAT:
                        bundle = msg.getData();
                        float upload = bundle.getFloat(UPLOAD_KEY);
                        float download = bundle.getFloat(DOWNLOAD_KEY);
                        mSink.onTrafficStatistics(upload, download);
                        break;
                    case PLAY_ERROR_WHAT:
                        arg1 = msg.arg1;
                        mSink.onPlayError(arg1, (String) msg.obj);
                        break;
                }
            }
        }
    };

    /**
     * Creates the view session, sets up WebRTC for listed handsets, and prepares audio playback
     * tied to the recorder's session.
     */
    DongDeviceBase(IMobUser user, DongCallback.DongDeviceCallback sink) {
        mSink = sink;

        mIMobView = new IMobView(user, this);

        mAudioCodec = new AudioCodec();


        // Index of the matched handset. It stays 0 when nothing matches, and is then unused
        // because mOpenWebRtc stays false.
        int postion = 0;
        // The loop has no break, so a repeated pair would resolve to its last index. Example:
        // brand Xiaomi with model "MI 6" matches index 10, giving a delay offset of 126.
        for (int i = 0; i < mDeviceBrandArray.length; i++) {
            if (TextUtils.equals(mDeviceBrandArray[i], mDeviceBrand) && TextUtils.equals(mSystemModelArray[i], mSystemModel)) {
                mOpenWebRtc = true;
                postion = i;
            }
        }
        LogUtils.i("DongDeviceBase.clazz--->>>construct mDeviceBrand:" + mDeviceBrand + ",mSystemModel:" + mSystemModel
                + ",mOpenWebRtc:" + mOpenWebRtc + ",position:" + postion);
        if (mOpenWebRtc) {
            try {
                mWebRtc = new WebRtcApm_App();
                mWebRtc.SetAdaptiveCtrlEnable(false);
                mWebRtc.Init(8000, 1, 16, 8000, 1, 16);
                mWebRtc.SetModuleConfig(1);
                mWebRtc.SetStreamDelayOffset(mAECValue[postion]);
                LogUtils.i("DongDeviceBase.clazz--->>>construct  mWebRtc.Init------");

                if (Environment.getExternalStorageDirectory() != null) {
                    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

                    LogUtils.v("DDDDDDDDDDDDDDDD get external data dir: " + storagePath);
                    mWebRtc.SetDataDumpPath(storagePath);

                } else {
                    LogUtils.e("DDDDDDDDDDDDDDDD can not get external data dir!");
                }

            } catch (Exception e) {
                LogUtils.e("DongDeviceBase.clazz--->>>construct WebRtcApm_App error!!!");
                e.printStackTrace();
            }
        }

        mAudioRecorder = AudioRecorder.getInstance();
        // Passes null when the handset is not listed or WebRTC construction failed.
        mAudioRecorder.setWebRtc(mWebRtc);
        mAviContainer = new AVIContainer();


        mStatFPS = new StatFPS();


        //区分android版本
        boolean shouldOpenAcousticEchoCanceler = (Build.VERSION.SDK_INT > 15) && (!DongConfiguration.mStopAcousticEchoCanceler);
        // The platform echo canceller needs API level above 15, the configuration flag off and
        // device support. The AudioTrack below still uses the recorder's session ID whenever
        // shouldOpenAcousticEchoCanceler is true, even if mDWA stays null.
        if (shouldOpenAcousticEchoCanceler && DealWithAudio.isDeviceSupportAEC()) {
            mDWA = new DealWithAudio();
            mDWA.initAEC(mAudioRecorder.getSessionID());
            LogUtils.e("DongDeviceBase.clazz--->>>construct init AEC");
        }

        mPlayerBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        switch (mPlayerBufferSize) {
            case AudioTrack.ERROR_BAD_VALUE:
                LogUtils.e("DongDeviceBase.clazz--->>>construct 无效的音频参数");
                break;
            case AudioTrack.ERROR:
                LogUtils.e("DongDeviceBase.clazz--->>>construct 不能够查询音频输出的性能");
                break;
            default:
                LogUtils.i("DongDeviceBase.clazz--->>>construct AudioTrack的音频缓冲区的最小尺寸(与本机硬件有关)：" + mPlayerBufferSize);
                break;
        }

        // Voice-call stream at 8 kHz mono 16-bit in streaming mode. A session ID of 0 lets the
        // system allocate a new session when the echo canceller is off.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mPlayerBufferSize, AudioTrack.MODE_STREAM, shouldOpenAcousticEchoCanceler ? mAudioRecorder.getSessionID() : 0);
        // Gates writes in onAudioData. The constructor and openPhoneSound set it true. After
        // closePhoneSound or releaseAudio clears it, incoming audio is dropped until sound is
        // opened again.
        mIsWorking = true;
        LogUtils.i("DongDeviceBase.clazz--->>>construct shouldOpenAcousticEchoCanceler:" + shouldOpenAcousticEchoCanceler
                + ",AudioTrack.state:" + mAudioTrack.getState() + ",mPlayerBufferSize:" +
                mPlayerBufferSize + ", mAudioRecorder.getSessionID():" + mAudioRecorder.getSessionID());
    }

    /**
     * Replaces the app callback and registers this object again as the native view's sink.
     */
    public void setSink(DongCallback.DongDeviceCallback sink) {
        mSink = sink;
        mIMobView.setSink(this);
    }

    /**
     * Calls destroy when the object is garbage collected. The superclass finalizer runs first, and
     * anything it throws is logged so destroy still runs.
     */
    @Override
    protected void finalize(){
        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        destroy();
    }

    public void destroy() {
        mIMobView.destroy();
    }

    /**
     * Lets callers retune the WebRTC delay first taken from mAECValue. It does nothing when WebRTC
     * was not created.
     */
    void setStreamDelayOffset(int offset) {
        if (mWebRtc != null) {
            mWebRtc.SetStreamDelayOffset(offset);
        }
    }

    /**
     * -1 marks that WebRTC was not created.
     */
    int getStreamDelayOffset() {
        return mWebRtc == null ? -1 : mWebRtc.GetStreamDelayOffset();
    }

    /**
     * onVideoData reads the decoder, device name and surface size set here, so this must run
     * before frames arrive. Resetting isVideoSucc lets the new session report its first frame
     * again.
     */
    void initDeviceConfig(Context context, SurfaceView surfaceView, DeviceInfo deviceInfo, boolean hardDeco) {
        isVideoSucc = false;
        mContext = context;
        mDeviceInfo = deviceInfo;
        mSurfaceView = surfaceView;


        mH264Test = new H264Test(surfaceView.getHolder(), hardDeco);
        mH264Test.startRun();
    }

    /**
     * Stops the decoder and frees the shared recorder, the AudioTrack and WebRTC when it is in
     * use. A released track reports STATE_UNINITIALIZED, so onAudioData then skips writes.
     * Requires initDeviceConfig first, since mH264Test is created there.
     */
    void stopDevice() {
        //关闭视频流
        LogUtils.e("DongDeviceBase.clazz--->>>stopDevice............mAudioTrack:" + mAudioTrack);
        mH264Test.stopRun();
        mAudioRecorder.releaseAudioRecord();
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        if (mOpenWebRtc && mWebRtc != null) {
            mWebRtc.release();
            LogUtils.i("DongDeviceBase.clazz--->>>stopDevice mWebRtc.release()");
        }

    }

    /**
     * Opens the GSM decoder before starting playback so that onAudioData can decode. If either
     * step throws, the failure is logged and mIsWorking keeps its previous value.
     */
    void openPhoneSound() {
        LogUtils.i("DongDeviceBase.clazz--->>>|||||openPhoneSound mAudioTrack.getState()=" + mAudioTrack.getState());
        try {
            mAudioCodec.open();
            mAudioTrack.play();
            mIsWorking = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("DongDeviceBase.clazz--->>>|||||openPhoneSound error!!!!!!!");
        }
    }

    void closePhoneSound() {
        LogUtils.i("DongDeviceBase.clazz--->>>closePhoneSound mAudioTrack:" + mAudioTrack +
                ",mAudioTrack.getState():" + mAudioTrack.getState());

        mAudioCodec.close();
        // Stops only a track that is initialized and not already stopped. mIsWorking is cleared
        // only inside this branch, whether or not stop succeeds.
        if (null != mAudioTrack && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            try {
                LogUtils.i("DongDeviceBase.clazz--->>>|||||closePhoneSound mAudioTrack.getState()=" + mAudioTrack.getState());

                mAudioTrack.stop();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("DongDeviceBase.clazz--->>>|||||closePhoneSound error!!!!!!!");
            } finally {
                mIsWorking = false;
            }
        }
    }

    /**
     * Frees the track for good. A later openPhoneSound then fails at play, which throws on a
     * released track, and the catch there only logs it.
     */
    void releaseAudio() {
        LogUtils.e("DongDeviceBase.clazz--->>>releaseAudio...mAudioTrack:" + mAudioTrack + ",mAudioTrack.getState():"
                + mAudioTrack.getState());
        if (mAudioTrack != null && (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)) {
            try {
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("DongDeviceBase.clazz-->>releaseAudio error:" + e.toString());
            } finally {
                mIsWorking = false;
            }
        }
    }

    /**
     * Registers this object for encoded mic frames, which arrive in audioRecord and are sent to
     * the device. closePhoneMic removes the registration.
     */
    void openPhoneMic() {
        LogUtils.i("DongDeviceBase.clazz--->>> openPhoneMic " + mAudioRecorder);
        if (null != mAudioRecorder)
            mAudioRecorder.addCallback(this);
    }

    void closePhoneMic() {
        LogUtils.i("DongDeviceBase.clazz--->>> closePhoneMic " + mAudioRecorder);
        if (null != mAudioRecorder)
            mAudioRecorder.deleteCallback(this);

    }


    /**
     * Requires initDeviceConfig first, since mH264Test is created there.
     */
    Bitmap getBitmap(boolean forceDraw) {

        return mH264Test.getPicture();
    }

    /**
     * These return 0 until initDeviceConfig has created the decoder.
     */
    int getVideoWidth() {
        return mH264Test == null ? 0 : mH264Test.getAVIWidth();
    }

    int getVideoHight() {
        return mH264Test == null ? 0 : mH264Test.getAVIHeight();
    }

    /**
     * 开始录像
     */
    int openRecord() {
        int result = 0;
        try {
            // A null result or an IOException means recording could not start, and -1 is
            // returned with isRecordOn false.
            if (SDOperation.recordAccess(mDeviceInfo.deviceName) == null) {
                Toast.makeText(mContext, "fail openRecord!!!", Toast.LENGTH_SHORT).show();
                result = -1;
            } else {
                isRecordOn = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Frees the platform echo canceller if the constructor created one.
     */
    void releaseTheEchoCancellation() {
        if (Build.VERSION.SDK_INT > 15 && null != mDWA) {
            mDWA.release();

        }
    }

    /**
     * 停止录像
     */
    void closeRecord() {
        isRecordOn = false;
        mAviContainer.closeAVI();
    }

    /**
     * Returns the native call's result unchanged.
     */
    int viewCamera(int channelID, int bitstream) {
        return mIMobView.viewCamera(channelID, bitstream);
    }

    /**
     * Called with each encoded mic frame while the openPhoneMic registration is active. The whole
     * array is sent as one packet.
     */
    @Override
    public void audioRecord(byte[] coderData) {
        LogUtils.i("DongDeviceBase.clazz--->>>audioRecord coderData" + coderData.length);
        mIMobView.sendAudioData(coderData, coderData.length);
    }

    /**
     * The connection details are not forwarded. The method only reports -1 with no sink and 0 with
     * one.
     */
    @Override
    public int onConnectInfo(IMobView view, InfoDeviceConnect deviceInfo, InfoDeviceConnect devicePrpos) {
        int result;
        if (mSink == null) {
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public int onConnect(IMobView view, int result, InfoDevConnectSucc connectSucc) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            Message message = Message.obtain(mHandler, CONNECT_WHAT);
            message.arg1 = result;
            mHandler.sendMessage(message);
            sinkResult = 0;
        }
        return sinkResult;
    }

    @Override
    public int onAuthenticate(IMobView view, int result) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            Message message = Message.obtain(mHandler, AUTHENTICATE_WHAT);
            message.arg1 = result;
            mHandler.sendMessage(message);
            sinkResult = 0;
        }
        return sinkResult;
    }

    @Override
    public int onVideoData(IMobView obj, InfoMediaData videoData) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {

            // Frames are decoded on the calling thread and scaled to the surface's current size.
            // Only the first frame since initDeviceConfig posts VIDEO_SUCCESS_WHAT.
            mH264Test.updateImageVideo(videoData, mDeviceInfo.deviceName, mSurfaceView.getWidth(), mSurfaceView.getHeight());

            if (!isVideoSucc) {
                isVideoSucc = true;
                Message message = Message.obtain(mHandler, VIDEO_SUCCESS_WHAT);
                mHandler.sendMessage(message);
            }
            sinkResult = 0;
        }
        return sinkResult;
    }

    @Override
    public int onAudioData(IMobView view, InfoMediaData audioData) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            LogUtils.i("DongDeviceBase.clazz--->>>onAudioData mIsWorking:" + mIsWorking + ",mAudioTrack.getState():"
                    + mAudioTrack.getState());
            if (mIsWorking) {
                if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioCodec.gsmDecode(audioData.pRawData, mAudioData, 1);
                    try {
                        if (mOpenWebRtc && mWebRtc != null) {
                            mWebRtc.ProcessFarStream(mAudioData, 0);
                            mAudioTrack.write(mAudioData, 0, mAudioData.length);
                            mWebRtc.UpdateRenderedTick();
                        } else {
                            mAudioTrack.write(mAudioData, 0, mAudioData.length);
                        }
                    } catch (Exception e) {
                        LogUtils.i("DongDeviceBase.clazz--->>>onAudioData error!!!!!!!!!:" + mAudioTrack.getState() +
                                ",info:" + e.toString());
                    }
                }
            }
            sinkResult = 1;
        }
        return sinkResult;
    }

    @Override
    public int onViewError(IMobView view, int error) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            Message message = Message.obtain(mHandler, VIEW_ERROR_WHAT);
            message.arg1 = error;
            mHandler.sendMessage(message);
            sinkResult = 0;
        }
        return sinkResult;
    }

    @Override
    public int onPlaybackFinished(IMobView view) {
        return 0;
    }

    @Override
    public int onTrafficStatistics(IMobView view, float transmit, float recv) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            Message message = Message.obtain(mHandler, TRAFFIC_STATISTICS_WHAT);
            Bundle bundle = new Bundle();
            bundle.putFloat(UPLOAD_KEY, transmit);
            bundle.putFloat(DOWNLOAD_KEY, recv);
            message.setData(bundle);
            mHandler.sendMessage(message);
            sinkResult = 0;
        }
        return sinkResult;
    }

    @Override
    public int onPlayError(IMobView view, int error, String data) {
        int sinkResult;
        if (mSink == null) {
            sinkResult = -1;
        } else {
            Message message = Message.obtain(mHandler, PLAY_ERROR_WHAT);
            message.arg1 = error;
            message.obj = data;

            mHandler.sendMessage(message);
            sinkResult = 0;
        }
        return sinkResult;
    }
}
