/*
 * Holds the push-registration values that IMobUser.login and setPushInfo read. dwUserID, pushOS
 * and token are sent to native code, but language is not read by those methods, which use
 * PushInfo.getLanguageType() instead. The constants group codes for push mode, language and push
 * service.
 */
package com.melsatra.jnisdk;

public class InfoPush 
{
    public static final int PUSHTYPE_DEL = 0;
    public static final int PUSHTYPE_FORCE_ADD = 1;
    public static final int PUSHTYPE_KEEP = 2;
    public static final int PUSHTYPE_TRY_ADD = 3;

    public static final int LANGUAGETYPE_SIMPLIFIEDCHINESE  = 0;
    public static final int LANGUAGETYPE_TRADITIONALCHINESE = 1;
    public static final int LANGUAGETYPE_ENGLISH            = 2;

    /**
     * These codes are not ordered by platform: iOS and Android values interleave, so compare
     * against the named constants rather than numeric ranges.
     */
    public static final int PUSH_TYPE_IOS                   = 1;
    public static final int PUSH_TYPE_IOS_GT                = 3;
    public static final int PUSH_TYPE_IOS_BAIDU             = 5;
    public static final int PUSH_TYPE_IOS_JIGUANG           = 6;
    public static final int PUSH_TYPE_ANDROID_BAIDU         = 2;
    public static final int PUSH_TYPE_ANDROID_GT            = 4;
    public static final int PUSH_TYPE_ANDROID_JIGUANG       = 7;
    public static final int PUSH_TYPE_ANDROID_XIAOMI        = 8;
    public static final int PUSH_TYPE_ANDROID_HUAWEI        = 9;
    public static final int PUSH_TYPE_ANDROID_MEIZU         = 10;
    public static final int PUSH_TYPE_ANDROID_GOOGLE        = 13;
    
	public int dwUserID;
	public int pushOS;
	public int language;
	public String token;
	
	public InfoPush() {
	}
	public InfoPush(int dwUserID, int pushOS, int language, String token) {
		super();
		this.dwUserID = dwUserID;
		this.pushOS = pushOS;
		this.language = language;
		this.token = token;
	}
	
	/**
	 * Prints only pushOS and token; dwUserID and language are left out.
	 */
	@Override
	public String toString() {
		return "(pushOS:"+pushOS+",token:"+token+")";
	}
	
}
