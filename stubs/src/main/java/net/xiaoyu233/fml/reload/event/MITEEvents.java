// Stand-in for FishModLoader's event bus holder.
package net.xiaoyu233.fml.reload.event;

import com.google.common.eventbus.EventBus;

public final class MITEEvents {
    public static final EventBus MITE_EVENT_BUS = new EventBus();

    private MITEEvents() {
    }
}
