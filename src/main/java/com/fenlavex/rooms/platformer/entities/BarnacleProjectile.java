package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * A ball of snot spat by a barnacle. It flies along angleDeg at speed, spinning from rot at acc
 * degrees per second, and vanishes when it hits the player (costing a life), a blocked tile or
 * after five seconds.
 */
public class BarnacleProjectile extends DynamicObject {
    Circle bounds = new Circle();
    float speed, rotation, spin, angle, timeAlive;
    int snotColor;

    public BarnacleProjectile(Platformer platformer, float x, float y, float speed, float rot, float acc, float angleDeg, int snotColor) {
        super(platformer);
        this.speed = speed;
        this.rotation = rot;
        this.spin = acc;
        this.angle = angleDeg;
        this.snotColor = snotColor;
        bounds.set(x, y, assets.w(assets.snotR[snotColor]) * .35f);
    }

    @Override
    public void update(float delta) {
        bounds.x += MathUtils.cosDeg(angle) * speed * delta;
        bounds.y += MathUtils.sinDeg(angle) * speed * delta;
        rotation += spin * delta;
        timeAlive += delta;
        if (Intersector.overlaps(bounds, platformer.player.boundingBox)) {
            platformer.player.died(false);
            active = false;
        } else if (timeAlive > 5 || platformer.th.tileContainsProperty(platformer.mapLayer, bounds.x, bounds.y, "blocked")) {
            active = false;
        }
    }

    @Override
    public void draw() {
        float w = assets.w(assets.snotR[snotColor]), h = assets.h(assets.snotR[snotColor]);
        batch.draw(assets.snotR[snotColor], bounds.x - w / 2, bounds.y - h / 2, w / 2, h / 2, w, h, 1, 1, rotation);
    }

    @Override
    public void drawDebug() {
        debug.circle(bounds.x, bounds.y, bounds.radius);
    }
}
