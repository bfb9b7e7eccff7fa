package com.fenlavex.names;

public class AppStrings {
    public static final String gameMarket =
            "market://details?id=com.example.moy7";

    public static final String PetName = "Moy";
    public static final String PetType = "Moy";
}
