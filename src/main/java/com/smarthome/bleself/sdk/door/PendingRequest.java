/*
 * Mutable record of one queued lock request. It holds the frames to write, the command byte used
 * to match replies, the mode, the remaining timeout, and a numeric state. DoorCtrlService moves
 * that state from 1 (to send) through 3 (sent) and 4 (reply complete) to 5 (finished). Replies are
 * appended to the responses list as they arrive.
 */
package com.smarthome.bleself.sdk.door;

import java.util.ArrayList;

public class PendingRequest {

	private ArrayList<byte[]> frames;	//发往蓝牙设备或门锁的操作命令
	private byte command;				//操作命令
	/**
	 * 0 waits for a reply or a timeout after sending; 1 finishes right after sending.
	 */
	private int mode;
	/**
	 * Remaining milliseconds; QueueThread lowers it by 500 on each pass while a reply is awaited.
	 */
	private int timeout;

	private int state;					//开关门命令获取应答帧的状态
	private boolean responseExpected;	//是否需要应答帧
	private boolean disconnectWhenDone;	//操作完成后是否主动断开连接
	private ArrayList<byte[]> responses;//开关门命令应答后，门锁返回的信息

	@SuppressWarnings("unused")
	private int frameGap;
	@SuppressWarnings("unused")
	private int responseGap;
	
	public PendingRequest() {
		frames					= new ArrayList<byte[]>();
		responses				= new ArrayList<byte[]>();
	}


	public ArrayList<byte[]> getFrames() {
		return frames;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up here.
	 */
	public void setFrames(ArrayList<byte[]> frames) {
		this.frames = frames;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isResponseExpected() {
		return responseExpected;
	}

	public void setResponseExpected(boolean responseExpected) {
		this.responseExpected = responseExpected;
	}

	public boolean isDisconnectWhenDone() {
		return disconnectWhenDone;
	}

	public void setDisconnectWhenDone(boolean disconnectWhenDone) {
		this.disconnectWhenDone = disconnectWhenDone;
	}

	public ArrayList<byte[]> getResponses() {
		return responses;
	}

	/**
	 * Appends in arrival order and keeps the array passed in as it is.
	 */
	public void addResponse(byte[] response) {
		this.responses.add(response);
	}
	
	public void setFrameGap(int frameGap) {
		this.frameGap = frameGap;
	}

	public void setResponseGap(int responseGap) {
		this.responseGap = responseGap;
	}


}
