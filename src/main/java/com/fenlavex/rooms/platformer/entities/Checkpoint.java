/*
 * A flag pole that becomes the respawn point when the player touches it. On each entry, update()
 * copies the box position into platformer.spawnPoint and saves the checkpoint. The pole counts as
 * active while spawnPoint equals its position, and only then is its flag shown and raised.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Checkpoint extends DynamicObject
{
	private Rectangle boundingBox;
    private float flagPosY;
	
	public Checkpoint(Platformer platformer, Rectangle boundingBox) {
		super(platformer);
		this.boundingBox = boundingBox;
        flagPosY = 50;
	}
	
	/**
	 * The trigger re-arms only once the player leaves the box, so standing on it saves once per
	 * visit.
	 */
	private boolean readyToBeTriggered = true;
	public void update(float delta) {
        if(boundingBox.overlaps(platformer.player.boundingBox))
        {
            if(readyToBeTriggered)
            {
                boundingBox.getPosition(platformer.spawnPoint);
                platformer.saveCheckpoint();
                platformer.playSound(assets.keyS, 0.5f);
                readyToBeTriggered = false;
            }
        }else
        {
            readyToBeTriggered = true;
        }
        
        if(boundingBox.x == platformer.spawnPoint.x && boundingBox.y == platformer.spawnPoint.y)
        {
            // The flag rises from 50 at (pole height - 10) per second, up to the pole height. When
            // the pole stops being active, the flag drops back to 50, so it rises again next time.
            flagPosY = Math.min(assets.flagPoleR.getRegionHeight(), flagPosY + (delta * (assets.flagPoleR.getRegionHeight() - 10)));
        }else
        {
            flagPosY = 50;
        }
	}
	
	public void draw() {
        if(boundingBox.x == platformer.spawnPoint.x && boundingBox.y == platformer.spawnPoint.y)
        {
            batch.draw(assets.flagR, boundingBox.x + assets.flagPoleR.getRegionWidth()/2, (boundingBox.y + flagPosY - assets.flagR.getRegionHeight() - 10));
        }
        
        batch.draw(assets.flagPoleR, boundingBox.x, boundingBox.y);
	}
    
    public void drawDebug() {}
}
