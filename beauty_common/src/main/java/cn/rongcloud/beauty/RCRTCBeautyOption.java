/*
 * A mutable holder of four int levels, set in the constructor and changed through setters. Nothing
 * here checks a range, so any int, negative included, is kept as given.
 */
package cn.rongcloud.beauty;

/**
 * The beauty levels that setBeautyOption applies.
 */
public class RCRTCBeautyOption {
    private int whitenessLevel;
    private int smoothLevel;
    private int ruddyLevel;
    private int brightLevel;

    /**
     * The order is whiteness, smooth, ruddy, bright; since all four are ints, swapped arguments
     * still compile.
     */
    public RCRTCBeautyOption(int whitenessLevel, int smoothLevel, int ruddyLevel, int brightLevel) {
        this.whitenessLevel = whitenessLevel;
        this.smoothLevel = smoothLevel;
        this.ruddyLevel = ruddyLevel;
        this.brightLevel = brightLevel;
    }

    public int getWhitenessLevel() {
        return whitenessLevel;
    }

    public void setWhitenessLevel(int whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }

    public int getSmoothLevel() {
        return smoothLevel;
    }

    public void setSmoothLevel(int smoothLevel) {
        this.smoothLevel = smoothLevel;
    }

    public int getRuddyLevel() {
        return ruddyLevel;
    }

    public void setRuddyLevel(int ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }

    public int getBrightLevel() {
        return brightLevel;
    }

    public void setBrightLevel(int brightLevel) {
        this.brightLevel = brightLevel;
    }
}
