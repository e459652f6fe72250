/*
 * Connects native initialisation with a single XML file, list.xml, kept in a DeviceList folder on
 * external storage. The constructor calls nativeInitUIInterface. javaUIGetConfigureXml returns the
 * file's contents as a string, and javaUISetConfigureXml overwrites the file with a given byte
 * buffer. The init and finish hooks only log, and init always reports false.
 */
package com.melsatra.jnisdk;

import android.os.Environment;

import com.gViewerX.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibUIInterface {
	
	/**
	 * Java runs field initializers before the constructor body, so xmlPath is already set when
	 * nativeInitUIInterface is called.
	 */
	public LibUIInterface() {
		nativeInitUIInterface();
	}
	private final String xmlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DeviceList/";
	
	public native void nativeInitUIInterface();
	
	public boolean javaUIInterfaceInit(){
		LogUtils.i("LibUIInterface.clazz--->>>javaUIInterfaceInit");
		return false;
	};
	
	public void javaUIInterfaceFinish(){
		LogUtils.i("LibUIInterface.clazz--->>>javaUIInterfaceFinish");
	};
	public String javaUIGetConfigureXml(){
		// Stays an empty string when list.xml is missing or when an IOException occurs before the
		// final assignment, so callers never get null.
		String xmlString = "";
		try{
			File xmlfile = new File(xmlPath + "list.xml");
			 if(!xmlfile.exists()) {
				return xmlString;
			 }
			 FileInputStream is = new FileInputStream(xmlfile);
		        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		        byte [] data = new byte[2048];
		        int count = -1;
		        while((count = is.read(data)) != -1)
		           bos.write(data, 0, count);
		        is.close();              
		        data = bos.toByteArray();
		        // Decodes the bytes with the platform default charset.
		        xmlString = new String(data);
		}catch(IOException e){
			e.printStackTrace();
		}
		LogUtils.i("LibUIInterface.clazz--->>>javaUIGetConfigureXml result:"+xmlString);

		return xmlString;
	}
	
	/**
	 * buflen is only logged; the whole xmlbuffer is written whatever its value.
	 */
	public boolean javaUISetConfigureXml( byte[] xmlbuffer, int buflen ){
		String xmlString = new String(xmlbuffer);
		LogUtils.i("LibUIInterface.clazz--->>>javaUISetConfigureXml len:"+buflen+",srt3:"+xmlString);
		BufferedOutputStream bos = null;
		try{
			File file = new File(xmlPath);
			File xmlfile = new File(xmlPath + "list.xml");
			if(!file.exists()) {
				// mkdir creates only the DeviceList directory itself, not any missing parents, and
				// its result is ignored.
				file.mkdir();
			}
			if(xmlfile.createNewFile()){
				LogUtils.i("LibUIInterface.clazz--->>>javaUISetConfigureXml createNewFile success");
			}
			// FileOutputStream opened without append truncates an existing list.xml, so each call
			// replaces the whole file.
			FileOutputStream writer = new FileOutputStream(xmlfile);
			bos = new BufferedOutputStream(writer);
				bos.write(xmlbuffer);
			bos.flush();
			// The finally block still closes bos after this return.
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
