package com.fenlavex.names;

public class RewardedAdType {
    public static final int TV_AD_MAIN = 0;
    public static final int TV_AD_CLOSET = 1;

    /**
     * Value 2 is left unassigned here, and each id must stay distinct.
     */
    public static final int STICKERS = 3;
    public static final int CARDS = 4;
}
