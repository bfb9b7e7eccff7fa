/*
 * Keeps up to three spawned creatures around the player. Each update drops creatures that became
 * inactive or strayed over 1000 units away. Then, when below the cap and off cooldown, it gathers
 * shuffled tiles just outside the view and tries enemy spawners, but only far from every respawn
 * tile, before animal spawners. A successful spawner moves to the back of its list and starts a 30
 * to 45 second cooldown; with no spawn, the next check comes after one second.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.entities.PhysicalObject;
import com.fenlavex.rooms.terraria.entities.Spawner;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.Iterator;
import java.util.LinkedList;

public class CreatureManager {

    static final float SPAWN_CHECK_RATE = 1; //check if theres enough space near the player every x seconds
    static final float SPAWN_COOLDOWN_MINIMUM = 30, SPAWN_COOLDOWN_RANDOM = 15;
    static final int MAX_NUMBER_OF_CREATURES = 3;
    static final float RESPAWN_SAFE_AREA = 1000;
    static final float MAX_DISTANCE = 1000;
    Terraria g;
    private LinkedList<Spawner> animalSpawners, enemySpawners;
    private LinkedList<PhysicalObject> creatures;
    private float respawnTimer;

    public CreatureManager(Terraria terraria) {
        g = terraria;
        animalSpawners = new LinkedList<>();
        enemySpawners = new LinkedList<>();
        creatures = new LinkedList<>();
    }

    public void update(float delta) {
        Iterator<PhysicalObject> it = creatures.iterator();
        while (it.hasNext()) {
            PhysicalObject creature = it.next();
            // Distance is measured between bottom-left corners; removed creatures are also marked
            // inactive.
            if (Vector2.dst(creature.bounds.x, creature.bounds.y, g.player.bounds.x, g.player.bounds.y) > MAX_DISTANCE || !creature.active) {
                creature.active = false;
                it.remove();
            }
        }

        respawnTimer = Math.max(0, respawnTimer - delta);

        if (creatures.size() < MAX_NUMBER_OF_CREATURES && respawnTimer == 0) {
            LinkedList<GridPoint2> potentialSpawns = getPotentialSpawnPoints();

            //get closest respawn point
            Iterator<Tile> ts = g.respawnTiles.iterator();
            // Measured to the player's bottom centre; with no respawn tiles it stays at
            // Float.MAX_VALUE, so enemies may spawn.
            float closestDistance = Float.MAX_VALUE;
            while (ts.hasNext()) {
                Tile t = ts.next();
                closestDistance = Math.min(Vector2.dst(t.getPosX(), t.getPosY(), g.player.bounds.x + g.player.bounds.width / 2, g.player.bounds.y), closestDistance);
            }

            if (closestDistance > RESPAWN_SAFE_AREA) {
                Iterator<Spawner> ss = enemySpawners.iterator();

                while (ss.hasNext()) {
                    Spawner spawner = ss.next();
                    if (tryToSpawn(spawner, potentialSpawns)) {
                        // The list is changed directly, so the break right after is needed before
                        // the iterator would be used again.
                        enemySpawners.remove(spawner);
                        enemySpawners.add(spawner);

                        respawnTimer = SPAWN_COOLDOWN_MINIMUM + MathUtils.random(SPAWN_COOLDOWN_RANDOM);
                        break;
                    }
                }
            }

            //animals dont have a respawn rule
            if (respawnTimer == 0) {
                respawnTimer = SPAWN_CHECK_RATE;
                Iterator<Spawner> as = animalSpawners.iterator();

                while (as.hasNext()) {
                    Spawner spawner = as.next();
                    if (tryToSpawn(spawner, potentialSpawns)) {
                        animalSpawners.remove(spawner);
                        animalSpawners.add(spawner);

                        respawnTimer = SPAWN_COOLDOWN_MINIMUM + MathUtils.random(SPAWN_COOLDOWN_RANDOM);
                        break;
                    }
                }
            }
        }
    }

    public boolean tryToSpawn(Spawner spawner, LinkedList<GridPoint2> positions) {
        // Takes the first candidate the spawner accepts, which is random because candidates are
        // shuffled. The creature goes into both the world's objects and this manager's list.
        Iterator<GridPoint2> it = positions.iterator();

        while (it.hasNext()) {
            GridPoint2 position = it.next();

            if (spawner.shouldSpawn(position.x, position.y)) {
                PhysicalObject creature = spawner.spawn(position.x, position.y);

                g.objects.add(creature);
                creatures.add(creature);
                return true;
            }
        }

        return false;
    }

    public void addAnimalSpawner(Spawner spawner) {
        animalSpawners.add(spawner);
    }

    public void addEnemySpawner(Spawner spawner) {
        enemySpawners.add(spawner);
    }

    public LinkedList<PhysicalObject> getCreatures() {
        return creatures;
    }

    public LinkedList<GridPoint2> getPotentialSpawnPoints() {
        Rectangle map = g.camHandler.getVisibleRect();
        int firstX = g.th.getTileXFromPosX(map.x);
        int firstY = g.th.getTileYFromPosY(map.y);
        // Width and height are converted like positions and then used as tile counts across the
        // view.
        int lastX = g.th.getTileXFromPosX(map.width);
        int lastY = g.th.getTileYFromPosY(map.height);

        LinkedList<GridPoint2> potentialPositions = new LinkedList<>();

        for (int i = 0; i < lastY; i++) {
            int y = firstY + i;
            // Inserting at a random index from 0 to size shuffles the list as it grows. Columns
            // sit two tiles before firstX and one past firstX + lastX; e.g. firstX 10 and lastX 25
            // give columns 8 and 36.
            potentialPositions.add(MathUtils.random(potentialPositions.size()), new GridPoint2(firstX - 2, y));
            potentialPositions.add(MathUtils.random(potentialPositions.size()), new GridPoint2(firstX + lastX + 1, y));
        }

        for (int i = 0; i < lastX; i++) {
            int x = firstX + i;
            // One row, two tiles before firstY, spans the view width.
            potentialPositions.add(MathUtils.random(potentialPositions.size()), new GridPoint2(x, firstY - 2));
        }


        Iterator<GridPoint2> i = potentialPositions.iterator();
        while (i.hasNext()) {
            GridPoint2 point = i.next();
            // Candidates outside the map layer are dropped, so spawners only get tiles inside it.
            if (point.x < 0 || point.x >= g.mapLayer.getWidth()
                    || point.y < 0 || point.y >= g.mapLayer.getHeight()) {
                i.remove();
            }
        }

        return potentialPositions;
    }

    public void clear() {
        // Only this manager's lists are emptied; creatures already added to the world's objects
        // stay there.
        animalSpawners.clear();
        enemySpawners.clear();
        creatures.clear();
    }
}
