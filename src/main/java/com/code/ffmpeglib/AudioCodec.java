/*
 * Wraps a native GSM codec handle from the Codec library: open creates it, gsmEncode and gsmDecode
 * pass buffers to it, and close destroys it and resets it to zero.
 */
package com.code.ffmpeglib;

public class AudioCodec {

	static {
        System.loadLibrary ("Codec");
	}
	
	/**
	 * Zero means no native codec, so encode and decode do nothing before open or after close.
	 */
	private long mHandle=0;
	
	public AudioCodec(){
		
	}
	
	public void open(){
		mHandle = nativeCreateGsm();
	}
	
	public void close() {
		if(0!=mHandle) {
			nativeDestroyGsm(mHandle);	
			mHandle=0;
		}		
	}
	
	public void gsmEncode(byte[] inbuf, byte[] outbuf, int inlength) {
		if(0!=mHandle) {
			nativeGsmEncode(mHandle, inbuf, outbuf, inlength);
		}
	}
	
	public void gsmDecode(byte[] inbuf, byte[] outbuf, int outlength) {
		if(0!=mHandle) {
			nativeGsmDecode(mHandle, inbuf, outbuf, outlength);
		}
	}
	
	private native int	nativeCreateGsm();
	private native void nativeDestroyGsm(long handle);
	private native void nativeGsmEncode(long handle, byte[] inbuf, byte[] outbuf, int inlength);
	private native void nativeGsmDecode(long handle, byte[] inbuf, byte[] outbuf, int outlength);
}
