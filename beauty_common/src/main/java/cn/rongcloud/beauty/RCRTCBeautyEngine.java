package cn.rongcloud.beauty;

/**
 * The beauty engine that an app drives; each plug-in release's RCRTCBeautyEngineImpl.create()
 * gives its one instance.
 */
public abstract class RCRTCBeautyEngine {
    public abstract boolean setBeautyOption(boolean enable, RCRTCBeautyOption option);

    public abstract boolean setBeautyFilter(RCRTCBeautyFilter filter);

    public abstract String getVersion();

    public abstract RCRTCBeautyFilter getCurrentFilter();

    public abstract void reset();

    public abstract RCRTCBeautyOption getCurrentBeautyOption();
}
