/*
 * Defines the result codes passed through the BLE layer. Each one pairs an integer code with a
 * message, and the shared instances are looked up by a short key in byName. Code 0 under "OK"
 * means success: SerialBleHandler tests getCode() != 0 to detect a failed connect.
 */
package com.mt.sdk.ble.model;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    
    /**
     * A public static HashMap filled once by the static block below. get on a key that is not
     * listed returns null, so a mistyped key gives a null ErrorCode to whoever reads it.
     */
    public static Map<String,ErrorCode> byName = new HashMap<String,ErrorCode>();
    static {
        // The only entry with code 0, which the connect handling treats as success.
        byName.put("OK", new ErrorCode(0,""));
        byName.put("bleunable", new ErrorCode(1000,"没有开启蓝牙"));
        byName.put("busy", new ErrorCode(1001,"忙，稍后再试"));
        byName.put("timeout",new ErrorCode(1002,""));
        byName.put("macerro",new ErrorCode(1003,""));
        byName.put("cantfinddevice",new ErrorCode(1004,""));
        byName.put("scanerro",new ErrorCode(1005,""));
        byName.put("unforturedis",new ErrorCode(1006,""));
        byName.put("unconnect",new ErrorCode(1007,""));
        byName.put("null",new ErrorCode(1008,""));
        byName.put("getcharacterro",new ErrorCode(1009,""));
        byName.put("enablenotifyerro",new ErrorCode(1010,"使能可通知失败"));
        byName.put("disconnect",new ErrorCode(1011,""));
        byName.put("cancel",new ErrorCode(1012,""));
        byName.put("readuuiderro",new ErrorCode(1013,""));
        byName.put("readmajorerro",new ErrorCode(1014,""));
        byName.put("readminorerro",new ErrorCode(1015,""));
        byName.put("readmeasurederro",new ErrorCode(1016,""));
        byName.put("readsendpowerderro",new ErrorCode(1017,"读取发射功率失败"));
        byName.put("readsendhzderro",new ErrorCode(1018,""));
        byName.put("readversionderro",new ErrorCode(1019,"读取版本号失败"));
        byName.put("setuuiderro",new ErrorCode(1020,""));
        byName.put("setmajorerro",new ErrorCode(1021,""));
        byName.put("setminorerro",new ErrorCode(1022,""));
        byName.put("setmeasurederro",new ErrorCode(1023,""));
        byName.put("setsendpowerderro",new ErrorCode(1024,"设置发射功率失败"));
        byName.put("setsendhzderro",new ErrorCode(1025,""));
        byName.put("setversionderro",new ErrorCode(1026,"设置版本号失败"));
        byName.put("connnectfail",new ErrorCode(1027,""));

        byName.put("",new ErrorCode(1028,""));
        byName.put("pwderro",new ErrorCode(1029,""));

        byName.put("readpublicparamsfail",new ErrorCode(1030,"读取公共参数失败"));
        byName.put("readprivateparamsfail",new ErrorCode(1031,"读取私有参数失败"));
        byName.put("setpublicparamsfail",new ErrorCode(1032,"设置公共参数失败"));
        byName.put("setprivateparamsfail",new ErrorCode(1033,"设置私有参数失败"));
        byName.put("setdevelopfail",new ErrorCode(1034,""));
        byName.put("appiderro",new ErrorCode(1035,""));
        byName.put("interneterro",new ErrorCode(1036,""));
        byName.put("paramserro",new ErrorCode(1037,""));
        byName.put("lostdatas",new ErrorCode(1038,""));

        // Takes code 1, outside the 1000–1038 range that the other entries use.
        byName.put("unknow", new ErrorCode(1,""));
    }
    /**
     * Code and message are set only by the constructor; there are no setters, so the shared
     * instances in byName keep their values.
     */
    private int code = 0;
    private String message = "";
    public ErrorCode(int mCode,String msg) {
      super();
      code = mCode;
      message = msg;
    }
    public int getCode() {
        return code;
    }
    /**
     * For example, the "timeout" entry prints as "code->1002, msg->" because its message is empty.
     */
    @Override
    public String toString(){
        return "code->"+code+", msg->"+message;
    }

}
