/*
 * Dynamic objects that can snapshot their state with save() and bring it back with reset().
 */
package com.fenlavex.rooms.platformer.blueprints;

import com.fenlavex.rooms.platformer.screens.Platformer;

public abstract class SavableDynamicObject extends DynamicObject
{
    public SavableDynamicObject(Platformer platformer)
    {
        super(platformer);
    }
    
    public abstract void save();
    
    public abstract void reset();
}
