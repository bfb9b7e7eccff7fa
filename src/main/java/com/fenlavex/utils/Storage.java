package com.fenlavex.utils;

import com.badlogic.gdx.utils.ObjectSet;
import com.fenlavex.moy7.Game;

/**
 * The items owned in one shop, as (category, item) pairs, kept in the preferences under
 * "storage_" + name. The preferences are flushed by the caller.
 */
public class Storage extends BaseClass {
    private final String key;
    private final ObjectSet<String> owned = new ObjectSet<>();

    public Storage(Game game, String name) {
        super(game);
        key = "storage_" + name;
        for (String entry : prefs.getString(key, "").split(",")) {
            if (!entry.isEmpty()) owned.add(entry);
        }
    }

    private static String entry(int category, int item) {
        return category + ":" + item;
    }

    public boolean isUnlocked(int category, int item) {
        return owned.contains(entry(category, item));
    }

    /** A purchase: the item is owned and written to the preferences at once. */
    public void unlock(int category, int item) {
        add(category, item);
        save();
    }

    /** Marks the item as owned; it is written with the next save. */
    public void add(int category, int item) {
        owned.add(entry(category, item));
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        for (String entry : owned) {
            if (sb.length() > 0) sb.append(',');
            sb.append(entry);
        }
        prefs.putString(key, sb.toString());
    }
}
