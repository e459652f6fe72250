package com.smarthome.bleself.sdk.door;

import android.content.Context;
import android.util.Log;

import com.smarthome.bleself.sdk.BleCallbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Calendar;

/* 蓝牙开关门协议:
 * 帧头(1字节)	参数长度(1字节)		指示(1字节) 	命令(1字节)	参数(0字节以上)	校验(1字节)
 * 帧头：标识为0xAA                    校验：从参数长度字节开始每字节的和最后取低一个字节（对256取余数）
 * 帧长度：从参数长度字节开始，到参数字节结束，需要发送的字节数值*/
/*
 * @开关门命令格式
 * @输入(CMD,0x01)
 * 开关标志(1byte)	倒计时(2bytes)	模式(1byte)	时间(6bytes)*/
public class UnlockCommand {
	
	/**
	 * Each instance owns its own DoorCtrlService, so separate instances share neither queue nor
	 * connection state.
	 */
	private DoorCtrlService doorCtrl;

	public UnlockCommand(Context context) {
		doorCtrl = new DoorCtrlService(context);
	}

	/**
	 * 拼接开关门命令
	 * @param mIndicator   //指示字节
	 * @param mCommand  //命令字节
	 * @param mParam //参数
	 * @return 数据帧，长度超过20字节时返回null
     */
	private byte[] buildFrame(int mIndicator, byte mCommand, byte[] mParam) {
		// The whole frame is limited to 20 bytes, so the parameter is at most 15 bytes. A 10-byte
		// parameter gives AA 0D indicator command, ten bytes, then the checksum.
		byte[] frame;
		int len = 0;
		if(mParam == null)
		{
			len = 5;
		}
		else
		{
			len = 4 + mParam.length + 1;
		}
		
		if(len > 20) return null;
		frame = new byte[len];

		try {
			frame[0] = (byte) 170;
			// The length byte is the parameter count plus 3.
			frame[1] = (byte) (len - 1 - 1);
			frame[2] = (byte) mIndicator;
			frame[3] = mCommand;
			if (mParam != null) System.arraycopy(mParam, 0, frame, 4, mParam.length);
			// The checksum is filled in last, over bytes already set. Its own slot is still 0 and
			// is excluded.
			frame[len - 1] = checksum(frame);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return frame;
	}

	/**
	 * 计算校验
     */
	private byte checksum(byte[] mFrame){	//参数长度字节开始每字节的和最后取低一个字节（对256取余数）
		byte sum = 0;
		for (int i = 1; i < mFrame.length - 1; i++) {
			sum += mFrame[i];
		}
		sum &= 0xff;
		return sum;
	}
	
	//十进制转BCD码
	private int toBcd(int value){
		int b;
		// Valid for 0 to 99, e.g. 45 becomes 0x45.
		b=value/10 <<4 & 0xf0;		//十位放高四位
		b=b | value%10 &0x0f;		//个位放低四位
		return b;

	}
	
	private byte byteToBcd(byte value){
		// The byte is read unsigned first, so 0x01 becomes 0x01.
		int b=value&0xff;
		return (byte)  toBcd(b);
	}
	 
	private byte[] shortToBcd(short value){ //四位十进制数转两字节BCD码
		byte[] b=new byte[2];
		// Zero padding gives four digits: 1 becomes "0001", then 0x00 0x01; 1234 becomes 0x12
		// 0x34.
		String digits=String.format("%04d", value);
		
		String pair=digits.substring(0, 2);
		b[0]=(byte) toBcd(Integer.valueOf(pair));
		
		pair=digits.substring(2, 4);
		b[1]=(byte) toBcd(Integer.valueOf(pair));
		return b;
	}
	
	private byte[] currentTimeBcd(){ 		//取当前系统时间(BCD码)
		byte[] buffer=new byte[6];		
		Calendar c=Calendar.getInstance();
		
		// The year is stored as years since 2000. Calendar.MONTH counts from 0, hence +1. A time
		// of 14:05:09 becomes 0x14 0x05 0x09.
		buffer[0]=(byte)toBcd(c.get(Calendar.YEAR)-2000);
		buffer[1]=(byte)toBcd(c.get(Calendar.MONTH)+1);
		buffer[2]=(byte)toBcd(c.get(Calendar.DAY_OF_MONTH));
		buffer[3]=(byte)toBcd(c.get(Calendar.HOUR_OF_DAY));
		buffer[4]=(byte)toBcd(c.get(Calendar.MINUTE));
		buffer[5]=(byte)toBcd(c.get(Calendar.SECOND));
		
		return buffer;
	}

	/**
	 * 开关门流程
	 * @param address			蓝牙设备地址
	 * @param password			开锁密码
	 * @param frames			开关门命令数据帧
	 * @param command			命令字节
	 * @param mode				开关门命令流程模式
	 * @param responseExpected	开关门命令是否需要返回应答帧
	 * @param disconnectWhenDone	开关门命令操作完成是否断开蓝牙连接
	 * @param callback			开关门命令执行成功或失败的回调
	 */
	private void sendRequest(String address,
			String password, ArrayList<byte[]> frames, byte command, int mode,
			boolean responseExpected, boolean disconnectWhenDone,
			ResultCallback<Object> callback) {

		PendingRequest request = new PendingRequest();
		request.setFrames(frames);
		request.setCommand(command);
		request.setMode(mode);
		// 3000 ms reply window, counted down 500 per queue pass. State 1 means the frames are
		// still to send.
		request.setTimeout(3000);
		request.setState(1);
		request.setResponseExpected(responseExpected);
		request.setDisconnectWhenDone(disconnectWhenDone);
		request.setFrameGap(500);
		request.setResponseGap(500);

		doorCtrl.connect(address, password, request, callback);
	}

	/**
	 * 开关门命令
	 * 命令+开门倒计时（BCD码 2Byte）+ 模式 +时间（BCD码 6Byte）
	 * @param address		蓝牙设备地址
	 * @param password		开锁密码
	 * @param command		开关门命令
	 * @param countdown		倒计时
	 * @param mode			模式字节
	 * @param responseExpected	true为需要去获取应答帧
	 * @param disconnectWhenDone	true为操作完成后主动断开连接
     * @param callback			操作结果回调
     */
	public void unlock(String address, String password, byte command, short countdown, byte mode,
                       boolean responseExpected, boolean disconnectWhenDone, ResultCallback<Object> callback)
	{
		try {

			ArrayList<byte[]> frames = new ArrayList<byte[]>();
			// Parameter layout: [0] command in BCD, [1..2] countdown in BCD, [3] mode as given,
			// [4..9] current time in BCD.
			byte[] param = new byte[10];

			param[0] = byteToBcd(command);

			byte[] temp = shortToBcd(countdown);
			System.arraycopy(temp, 0, param, 1, temp.length);
			param[3] = mode;

			temp = currentTimeBcd();
			System.arraycopy(temp, 0, param, 4, temp.length);

			// Indicator 0, command 0x01, so the awaited reply command is 0x81. On a null frame
			// nothing is queued and the callback is never called.
			byte[] frame = buildFrame(0, (byte) 1, param);
			if(frame != null) {
				frames.add(frame);
				sendRequest(address, password, frames,
						(byte) 0x01, 0, responseExpected, disconnectWhenDone, callback);
			}
		} catch (Exception e) {
			Log.e("==========开锁", "e=" + e);
		}
	}
}
