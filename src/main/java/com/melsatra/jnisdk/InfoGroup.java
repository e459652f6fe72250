package com.melsatra.jnisdk;

import java.util.ArrayList;

/**
 * A group of devices in the account's list cache.
 */
public class InfoGroup {
	public int dwGroupID;
	public String groupName;
	public ArrayList<Integer> deviceIDs = new ArrayList<>();

	@Override
	public String toString() {
		return "(dwGroupID:" + dwGroupID + ",groupName:" + groupName + ",deviceIDs:" + deviceIDs + ")";
	}
}
