/*
 * Describes one list row: resource ids for its title and icon, an optional tint, and playback
 * state whose value and maxValue drive the seek bar in EffectsAdapter. Sentinel title ids mark
 * rows that are not effects: -1 for a placeholder and -2 for a header that carries a text title.
 */
package com.garravo.vhangeyourvoice;

import com.garravo.vhangeyourvoice.ads.AdUnitProvider;

public class Effect implements AdUnitProvider {
	protected int titleRes;
	protected int iconRes;
	/**
	 * The shorter constructors pass -1 here and for maxLevel.
	 */
	protected int tintColor;
	protected int maxLevel;
	protected boolean hasDefaultValue;
	protected boolean playing;
	protected int maxValue;
    protected int value;
    protected String title;

	public Effect(int titleRes, int iconRes, int tintColor, int maxLevel, boolean hasDefaultValue){
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.tintColor = tintColor;
		this.maxLevel = maxLevel;
		this.hasDefaultValue = hasDefaultValue;
        playing = false;
        maxValue = 0;
        value = 0;
	}
	
	public Effect(int titleRes, int iconRes, int tintColor){
		this(titleRes, iconRes, tintColor, -1, false);
	}
	
	public Effect(int titleRes, int iconRes){
		this(titleRes, iconRes, -1, -1, false);
	}
	
	public Effect(int titleRes, int iconRes, int maxLevel, boolean hasDefaultValue){
		this(titleRes, iconRes, -1, maxLevel, hasDefaultValue);
	}

    public static Effect createPlaceholder(){
        return new Effect(-1, -1, -1, -1, false);
    }

    public static Effect createHeader(String header){
        // The adapter only tests for title ids above zero, so a header is laid out like a
        // placeholder.
        Effect toret = new Effect(-2, -1, -1, -1, false);
        toret.title = header;
        return toret;
    }

    public String getTitle(){
        return title;
    }

	public int getTitleRes() {
		return titleRes;
	}
	
	public int getIconRes(){
		return iconRes;
	}

    public int getTintColor() {
        return tintColor;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isPlaying(){
        return playing;
    }
	
	public void setValue(int value){
		this.value = value;
	}

    public void setMaxValue(int value){
        this.maxValue = value;
    }
	
	/**
	 * With hasDefaultValue the value snaps to maxValue, otherwise to 0.
	 */
	public void resetValue(){
		value = hasDefaultValue ? maxValue : 0;
	}
	
	public int getValue(){
		return value;
	}

    public int getMaxValueCurrent(){
        return maxValue;
    }
	
	/**
	 * maxValue is zeroed first, so value is 0 after every start whatever hasDefaultValue is; the
	 * adapter then shows a full bar only for effects that have a default.
	 */
	public void start(){
        playing = true;
        setMaxValue(0);
        resetValue();
    }

    public void stop(){
        this.playing = false;
    }

    /**
     * Returns title, which is null unless the effect came from createHeader.
     */
    @Override
    public String getAdUnitId() {
        return title;
    }
}
