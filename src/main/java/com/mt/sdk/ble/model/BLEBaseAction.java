package com.mt.sdk.ble.model;

/**
 * Represents an action that can be enqueued within BLEBase
 */
public class BLEBaseAction {

    /**
     * @return 当前动作的状态
     */
    public ActionStatues getStatus() {
        return status;
    }

    /**
     * 更改动作的状态
     * @param status
     */
    public void setStatus(ActionStatues status) {
        this.status = status;
    }

	/**
	 * 动作的状态
	 */
	private ActionStatues status = ActionStatues.WAITTING;
	public static enum ActionStatues{
		/** 等待操作 */
		WAITTING,
		/** 正在运行 */
		RUNING,
		/** 操作完成 */
		DONE,
		/** 操作取消 */
		CANCEL,

	}
	
	/** 动作的类型 */
	private ActionType type = ActionType.UNKNOW;
	
    /**
     * Represents the type of a BLE action
     */
    public static enum ActionType {
    	/** 不明确的类型*/
    	UNKNOW,
        /** 从特性里读取数据 */
        READCHACT,
        /** 往特性里写数据*/
        WRITECHACT,
        /** 读取信号强度 */
        READRSSI,
        /** 往描述器里面写数据 */
        WRITEDESCRIPTOR,
        /** 从描述器里面读取数据 */
        READDESCRIPTOR,
        /** 往特性里面写数据,包含回复*/
        WRITECHACTWITHACK,
        /** 写大数据 */
        SENDBIGDATAS
    }

	/**
	 * Represents a configuration for a BLE action: timeout and packet size.
	 */
	public static class ActionConfig {
		public ActionConfig(int timeout) {
			this.timeout = timeout;
		}
		private int timeout = 0;
		private int packetSize = 20;
		private int reserved = 0;
		public int getTimeout() {
			return timeout;
		}

		public int getPacketSize() {
			return packetSize;
		}
	}
    protected ActionConfig options;
    
    
	public BLEBaseAction(ActionType type, ActionConfig options) {
		this.type = type;
		this.options = options;
	}
	
    public ActionType getType() {
        return type;
    }

    public ActionConfig getOptions() {
		return options;
	}

	/**
	 * Called immediately before this action is processed
	 */
	public void onStart() {
	}

	/**
	 * Called immediately after processing is complete
	 */
	public void onComplete() {
	}
	/**
	 * Called immediately  processing is failed
	 */
	public void onFailed(ErrorCode errorCode) {
	}
	/**
	 * Called immediately  processing is cancel
	 */
	public void onCancel() {
	}
	
	
}
