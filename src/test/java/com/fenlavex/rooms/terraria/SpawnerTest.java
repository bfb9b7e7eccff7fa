package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.GridPoint2;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.terraria.entities.PhysicalObject;
import com.fenlavex.rooms.terraria.entities.Rabbit;
import com.fenlavex.rooms.terraria.entities.Snail;
import com.fenlavex.rooms.terraria.entities.Spawner;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * World 0's tiles: (50, 20) is open air outdoors on the grass; (54, 20) is in the house, before
 * its back wall; (42, 7) is the floor of an open cave, its rock wall behind it up to row 14.
 */
@RunWith(RobolectricTestRunner.class)
public class SpawnerTest {
    static LinkedList<GridPoint2> tiles(int... xy) {
        LinkedList<GridPoint2> list = new LinkedList<>();
        for (int i = 0; i < xy.length; i += 2) list.add(new GridPoint2(xy[i], xy[i + 1]));
        return list;
    }

    /** Spawns from the candidates in their order and says where the creature stands. */
    static GridPoint2 spawn(Terraria room, Spawner spawner, LinkedList<GridPoint2> candidates) {
        assertTrue(room.creatureManager.tryToSpawn(spawner, candidates));
        PhysicalObject creature = room.creatureManager.getCreatures().getLast();
        assertSame(creature, room.objects.peek());
        return new GridPoint2(room.th.getTileXFromPosX(creature.bounds.x), room.th.getTileYFromPosY(creature.bounds.y));
    }

    @Test
    public void anAnimalTakesOpenGroundOutdoorsAndACaveCreatureACaveFloor() {
        Program p = Program.startInHouse();
        Terraria room = TerrariaTest.open(p);
        // in the cave, in the house, in the air, in the ground, then on the grass
        LinkedList<GridPoint2> outdoors = tiles(42, 7, 54, 20, 50, 21, 50, 19, 50, 20);
        Spawner rabbits = new Rabbit.RabbitSpawner(room, "brown");
        for (int i = 0; i < 4; i++) assertFalse(rabbits.shouldSpawn(outdoors.get(i).x, outdoors.get(i).y));
        assertEquals(new GridPoint2(50, 20), spawn(room, rabbits, outdoors));

        // outdoors, off the cave's floor, in its rock, then on its floor
        LinkedList<GridPoint2> cave = tiles(50, 20, 42, 8, 42, 6, 42, 7);
        Spawner snails = new Snail.SnailSpawner(room, "red");
        for (int i = 0; i < 3; i++) assertFalse(snails.shouldSpawn(cave.get(i).x, cave.get(i).y));
        assertEquals(new GridPoint2(42, 7), spawn(room, snails, cave));
    }
}
