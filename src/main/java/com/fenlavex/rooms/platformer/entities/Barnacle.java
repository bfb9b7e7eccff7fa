/*
 * Enemy that charges a spinning snot ball and fires it as a BarnacleProjectile, either along the
 * map's fixed angle or toward the player. update() builds up fireballAcc and fireballRot once the
 * cooldown runs out. Past a threshold it starts the Spine attack animation, whose "fire" event
 * calls shootFireball(). That method spawns the shot, or skips it when off screen, and restarts
 * the cooldown. draw() fades the charging snot in and renders the skeleton at the bounding box.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Barnacle extends VerticalEnemy
{
    float WIDTH = 35, HEIGHT = 48,
        fireballAngle, fireballRot, fireballAcc, cooldown, cooldownT;
    boolean fireAnimationStarted;
    
    int color;
    Skeleton skel;
    AnimationState state;
    int snotColor;
    
    static final int RIGHT = 0, UP = 1, LEFT = 2;
    
	public Barnacle(Platformer platformer, MapObject object) {
        super(platformer, object);
        
		Rectangle rect = ((RectangleMapObject)object).getRectangle();
        // Centres the 35-wide box horizontally in the map tile; for example, a tile 70 wide puts
        // the box's left edge at rect.x + 17.5.
        boundingBox.set(rect.x + platformer.mapLayer.getTileWidth()/2f - WIDTH/2f, rect.y, WIDTH, HEIGHT);
        
        // Speed grows by 3 per level and is capped at 300, which is reached from level 27 (220 +
        // 81 = 301).
        speed = 220 + platformer.level * 3;
        if(speed > 300)speed = 300;
        
        // -1 means the fireball is aimed at the player
        fireballAngle = Float.parseFloat(object.getProperties().get("angle", String.class));
        
        // The map cooldown plus a random -0.2 to +0.4 seconds, shortened by 0.1 per level and
        // floored at 1.2; a cooldown of 3 at level 10 lands between 1.8 and 2.4.
        cooldown = Float.parseFloat(object.getProperties().get("cooldown", String.class)) + MathUtils.random(-0.2f,0.4f) - (platformer.level * 0.1f);
        if(cooldown < 1.2f)
        {
            cooldown = 1.2f;
        }
        
        // Level types other than 1 to 5 leave color at 0, which selects skin "0".
        if(platformer.levelType == 1)
            color = 1;
        else if(platformer.levelType == 2)
            color = 3;
        else if(platformer.levelType == 3)
            color = 2;
        else if(platformer.levelType == 4)
            color = 5;
        else if(platformer.levelType == 5)
            color = 4;
        
        // Skins 5 and 4 reuse snot regions 2 and 3.
        snotColor = color;
        if(snotColor == 5)
            snotColor = 2;
        else if(snotColor == 4)
            snotColor = 3;
        
        skel = new Skeleton(assets.barnacleData);
        skel.setSkin(Integer.toString(color));
        skel.setSlotsToSetupPose();
        skel.findBone("root").setScaleX(0.9f);
        skel.findBone("root").setScaleY(0.9f);
        
        skel.setX(boundingBox.x + WIDTH/2f);
        skel.setY(boundingBox.y);
        
        // Idle animation "0" and attack animation "1" crossfade in 0.1 s. Shots come only from the
        // attack's "fire" event, so their timing follows the animation.
        AnimationStateData data = new AnimationStateData(assets.barnacleData);
        data.setMix("0", "1", 0.1f);
        data.setMix("1", "0", 0.1f);
        
        state = new AnimationState(data);
        state.setAnimation(0,"0", true);
        state.addListener(new AnimationState.AnimationStateAdapter(){
                @Override
                public void event (AnimationState.TrackEntry entry, Event event) {
                    if(event.getData().getName().equals("fire"))
                    {
                        shootFireball();
                    }
                }
            });
	}
	
    public void update(float delta)
    {
        super.update(delta);
        this.delta = delta;
        state.update(delta);
        
        if(flying)return;
        // The per-frame step is rounded up and signed by moveUp; speed 250 at delta 1/60 gives
        // ceil(4.17) = 5.
        actualSpeed = MathUtils.ceil(speed * delta) * (moveUp ? 1 : -1);
        
        if(cooldownT > 0)cooldownT-=delta;
        if(cooldownT <= 0)
        {
            // Charging adds 650 per second, scaled by 1 + 0.07 per level and capped at 2.5 from
            // level 22. At level 0, fireballAcc passes 1300 after about 2 s; at level 10 (factor
            // 1.7) it takes about 1.2 s.
            float catchUp = 1f + (0.07f * platformer.level);
            if(catchUp > 2.5f)
                catchUp = 2.5f;
                
            fireballAcc += (650f * delta) * catchUp;
            fireballRot += (fireballAcc * delta);
        }
        
        // The flag keeps the attack from restarting on every frame while the charge keeps growing
        // until "fire" arrives. Idle "0" is queued to loop again afterwards.
        if(fireballAcc > 1300 && !fireAnimationStarted)
        {
            fireAnimationStarted = true;
            state.setAnimation(0,"1",false);
            state.addAnimation(0,"0",true, 0);
        }
        
        this.checkPlayerCollision();
    }
    
    void shootFireball()
    {
        // Off screen: skip the shot but restart the charge
        if(boundingBox.x + WIDTH/2f < platformer.camHandler.getCam().position.x - platformer.camHandler.getCam().viewportWidth/2f - assets.w(assets.snotR[snotColor])
            || boundingBox.x + WIDTH/2f > platformer.camHandler.getCam().position.x + platformer.camHandler.getCam().viewportWidth/2f + assets.w(assets.snotR[snotColor])
            || boundingBox.y + 55 + assets.h(assets.snotR[snotColor])/2f > platformer.camHandler.getCam().position.y + platformer.camHandler.getCam().viewportHeight/2f + assets.h(assets.snotR[snotColor])
            || boundingBox.y + 55 + assets.h(assets.snotR[snotColor])/2f < platformer.camHandler.getCam().position.y - platformer.camHandler.getCam().viewportHeight/2f - assets.h(assets.snotR[snotColor]))
        {
            fireballAcc = 0;
            fireAnimationStarted = false;
            cooldownT = cooldown;
            return;
        }
        
        if(fireballAngle == -1)
        {
            // atan2 of spawn minus player points away from the player, so 180 is added. A player
            // directly to the right gives atan2(0, negative) = 180, and 180 + 180 = 360, which
            // points right.
            float angle = MathUtils.atan2((boundingBox.y + 55 + assets.h(assets.snotR[snotColor])/2f) - platformer.player.skel.getY(), (boundingBox.x + WIDTH/2f) - platformer.player.skel.getX()) * (180f / MathUtils.PI) + 180f;
            platformer.objects.add(new BarnacleProjectile(platformer, boundingBox.x + WIDTH/2f, boundingBox.y + 55 + assets.h(assets.snotR[snotColor])/2f, speed, fireballRot, fireballAcc, angle, snotColor));
        }else
        {
            platformer.objects.add(new BarnacleProjectile(platformer, boundingBox.x + WIDTH/2f, boundingBox.y + 55 + assets.h(assets.snotR[snotColor])/2f, speed, fireballRot, fireballAcc, fireballAngle, snotColor));
        }
        platformer.playSound(assets.fireballS, 0.4f);
        
        // Resetting the acceleration and the flag restarts the charge. fireballRot is kept, so the
        // next snot turns on from its last angle.
        fireballAcc = 0;
        cooldownT = cooldown;
        fireAnimationStarted = false;
    }
    
    public void destroyed(float knockback, float power)
    {
        super.destroyed(knockback, power);
        platformer.addScore(boundingBox.x + boundingBox.width/2f, boundingBox.y + boundingBox.height/2f, 50);
        platformer.playSound(assets.barnacle_deathS, 1f);
    }
    
    public void draw()
    {        
        if(rotation > 0)skel.findBone("root").setRotation(rotation);
        
        if(cooldownT > 1 || flying)
        {
            // no charging snot to draw
        }else
        {
            // The snot fades in over the last second of cooldown; cooldownT 0.25 gives alpha 0.75.
            // While charging, cooldownT is at or below 0, so the snot is drawn opaque.
            if(cooldownT > 0) batch.setColor(1,1,1,1 - cooldownT);
            
            batch.draw(assets.snotR[snotColor], boundingBox.x + WIDTH/2f - assets.w(assets.snotR[snotColor])/2f, boundingBox.y + 55, assets.w(assets.snotR[snotColor])/2f, assets.h(assets.snotR[snotColor])/2f, assets.w(assets.snotR[snotColor]), assets.h(assets.snotR[snotColor]), 1, 1, fireballRot);
            
            batch.setColor(1,1,1,1);
        }
        
        // The skeleton is moved to the box before the pose is applied and the world transform
        // updated, so it renders where the box is now.
        skel.setX(boundingBox.x + WIDTH/2f);
        skel.setY(boundingBox.y);
        state.apply(skel);
        skel.updateWorldTransform();
        platformer.renderer.draw(batch, skel);
    }
    
    public void drawDebug()
    {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
