// Stand-in for TakePhoto's CompressConfig: Luban-style bounds, and whether the uncompressed file
// is kept.
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private LubanOptions lubanOptions;
    private boolean reserveRaw = true;

    /**
     * Only ofLuban builds it here; TakePhoto's also offers a Builder with limits.
     */
    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig config = new CompressConfig();
        config.lubanOptions = options;
        return config;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public CompressConfig enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
        return this;
    }

    public boolean isEnableReserveRaw() {
        return reserveRaw;
    }
}
