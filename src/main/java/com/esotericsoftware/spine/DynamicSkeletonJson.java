package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * Reads the pet skeleton while leaving the attachments of the dynamic slots (clothes, eyes) out:
 * their images are not in the atlas, the game builds them at run time and sets them on the slots.
 * It lives in the spine package to name the skeleton data.
 */
public class DynamicSkeletonJson extends SkeletonJson {
    private final String[] dynamicSlots;

    public DynamicSkeletonJson(TextureAtlas atlas, String[] dynamicSlots) {
        super(atlas);
        this.dynamicSlots = dynamicSlots;
    }

    /** Reads a copy of root without the dynamic slots' skin attachments; root itself is left whole. */
    public SkeletonData readSkeletonData(JsonValue root, String name) {
        JsonValue copy = new JsonReader().parse(root.toJson(JsonWriter.OutputType.json));
        for (JsonValue skin = copy.getChild("skins"); skin != null; skin = skin.next) {
            JsonValue attachments = skin.get("attachments");
            if (attachments == null) continue;
            for (String slot : dynamicSlots) attachments.remove(slot);
        }
        SkeletonData data = readSkeletonData(copy);
        data.name = name;
        return data;
    }
}
