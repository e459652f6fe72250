package com.melsatra.jnisdk;

/**
 * Intercom packets sent to a device through the SDK tunnel. Layout: the magic 0x5AA55AA5 (network
 * order), the command and the body length (little-endian shorts), then the body.
 */
public class Packet {
	public static final int MAGIC = 0x5AA55AA5;
	public static final short CMD_UNLOCK = 1;
	public static final short CMD_UNLOCK_RANDOM = 2;
	public static final short CMD_REPORT_NOTIFY_STATUS = 3;

	private final ByteInput mInput = new ByteInput();

	public byte[] packetUnlock() {
		return packet(CMD_UNLOCK, new ByteInput());
	}

	public byte[] packetUnlock(short unlockNum) {
		ByteInput body = new ByteInput();
		body.putShort(unlockNum);
		return packet(CMD_UNLOCK_RANDOM, body);
	}

	public byte[] packetReportNotifyStatus(short num, int msgType) {
		ByteInput body = new ByteInput();
		body.putShort(num);
		body.putInt(msgType);
		return packet(CMD_REPORT_NOTIFY_STATUS, body);
	}

	private byte[] packet(short cmd, ByteInput body) {
		mInput.initOffset();
		mInput.putNetInt(MAGIC);
		mInput.putShort(cmd);
		mInput.putShort((short) body.getLength());
		mInput.putBytes(body.getBytes(), 0, body.getLength());
		return mInput.getCopyBytes();
	}
}
