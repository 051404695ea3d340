// Replaces the in-house com.core.sdk framework: the event a screen gets when connectivity changes.
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.NetworkUtil;

public class NetWorkEvent extends BaseEvent {

    private final NetworkUtil.NetWorkType netWorkType;

    public NetWorkEvent(Location to, NetworkUtil.NetWorkType type) {
        super(to);
        this.netWorkType = type == null ? NetworkUtil.NetWorkType.none : type;
    }

    public boolean isAvailable() {
        return netWorkType != NetworkUtil.NetWorkType.none;
    }

    public NetworkUtil.NetWorkType getNetWorkType() {
        return netWorkType;
    }
}
