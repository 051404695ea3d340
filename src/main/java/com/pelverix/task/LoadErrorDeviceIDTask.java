/*
 * Holds a fixed set of device ID strings and reports whether a given ID is among them, treating a
 * missing ID as blocked. The static block copies the list into a map once, when the class loads,
 * and isBlockedDevice answers from a key lookup on that map. The class is Serializable but has no
 * instance state.
 */
package com.pelverix.task;

import com.core.sdk.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取错误的deviceId
 *
 */
public class LoadErrorDeviceIDTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are the listed IDs; every value is "1", and only key presence is checked.
     */
    private static HashMap<String, String> blockedDeviceIds = new HashMap<>();

    static {
        List<String> deviceIdsList = new ArrayList<>();
        deviceIdsList.add("1342b9ddd3ae8c089e467146d00f0d9f");
        deviceIdsList.add("ecf6fded71bf88c38edfec893e6b55e3");
        deviceIdsList.add("77e0722657eb47532facf6311b004459");
        deviceIdsList.add("136f6ea8be2ae5671af2a95ffde8eaa5");
        deviceIdsList.add("5d77109e90e55f242e6f1fe1ad5de0f9");
        deviceIdsList.add("b200e6bf129766a0687520a9730fadf1");
        deviceIdsList.add("d9c220382e9460745a12b7f1c5c6ca35");
        deviceIdsList.add("ad2f748d2299b9aa5439b0b831cbfe1a");
        deviceIdsList.add("2dfe641a793fc145a0b523aec95723c9");
        deviceIdsList.add("3c56e5786fd131b9e19113e4a93cd073");
        deviceIdsList.add("edb2cadc892b32388c9d3fa1a053ee93");
        deviceIdsList.add("1d6fc10dde05a463b0f01ba6be8fa5b3");
        deviceIdsList.add("dd9278123e41509459ddd98773eb1a28");
        deviceIdsList.add("8a205378fb9eff352babc44c2418eccf");
        deviceIdsList.add("d07f3e3beda75311ecac420c8e7505af");
        deviceIdsList.add("d878a615b30df65c6e44516da8c28002");
        deviceIdsList.add("a5de63d913d80ecbac93975c471f8234");
        deviceIdsList.add("b8ded43c86cdcacbe3664d7a1cefa4cb");
        deviceIdsList.add("a84d55347c5402b9dda310743b562c0e");
        deviceIdsList.add("dd568edab0f5ed7a1a288715ca33621f");
        deviceIdsList.add("4222ad5a7a294f0bf7ae071051718533");
        deviceIdsList.add("2be717e384ab1be95effb18180e347f4");
        deviceIdsList.add("b9fa0d8848c04310f70f4d5c2a3d3bbd");
        deviceIdsList.add("b95e7066f5c44c78f71fcc257791fd04");
        deviceIdsList.add("a545c207d511d7652df5c663a3b56281");
        deviceIdsList.add("1d2f883fa246a1d6bc5c13275f2db85f");
        // The map is replaced rather than added to, so it holds exactly the IDs listed above.
        blockedDeviceIds = new HashMap<>();
        for (String deviceId : deviceIdsList) {
            blockedDeviceIds.put(deviceId, "1");
        }
        deviceIdsList.clear();
    }

    /**
     * Returns true for a null or empty ID and for any exact, case-sensitive key match. For
     * example, the first listed ID returns true, while the same ID in upper case returns false.
     */
    public static boolean isBlockedDevice(String deviceID){
        if(StringUtil.isEmpty(deviceID)){
            return true;
        }
        boolean blocked=blockedDeviceIds.containsKey(deviceID);
        if(blocked){
            try{
                if(getBlockedDevices().containsKey(deviceID)){
                    new HashMap<>().put(deviceID, getBlockedDevices().get(deviceID));
                }
            }catch (Exception e){

            }
        }
        return blocked;
    }

    /**
     * Returns the shared static map itself rather than a copy.
     */
    private static HashMap<String, String> getBlockedDevices() {
        return blockedDeviceIds;
    }

}
