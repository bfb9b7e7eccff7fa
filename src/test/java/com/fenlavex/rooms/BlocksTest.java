/*
 * Plays the block building room. Blocks are dragged out of the menu box into a physics world and
 * fall under gravity. Placed blocks can be picked up again through a mouse joint, and the reset
 * and exit buttons clear the room or return to the app list. Body positions are in world units,
 * and the camera projects them back to the 800 by 480 screen when a drag must start on a block.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlocksTest {
    /**
     * Screen point of the box shape in the menu, where each block drag below starts.
     */
    static final float BOX_X = 95, BOX_Y = 399;

    @Test
    public void aBlockDraggedFromTheMenuFallsOntoTheFloorAndResetClearsTheRoom() {
        Program p = RoomPlay.appList();
        Blocks blocks = (Blocks) p.openRoom(7);
        RoomPlay.drag(p, BOX_X, BOX_Y, 400, 300, 40);
        assertEquals(1, blocks.blocks.size);
        assertEquals(125, blocks.blocks.first().body.getPosition().x, 1); // under the finger
        Blocks.Block box = blocks.blocks.first();
        assertEquals(Blocks.BOX, box.shape);
        float top = box.body.getPosition().y;
        p.seconds(3);
        // After three seconds the body rests at y 12 within 0.2, below its drop height above 15,
        // so it fell.
        assertEquals(9 + 3, box.body.getPosition().y, 0.2f); // resting on the floor's top
        assertTrue(top > 15);

        p.tap(770, 370);
        assertEquals(0, blocks.blocks.size);
        assertEquals(0, blocks.world.getBodyCount() - 5); // floor, two walls, the menu sensor, the anchor
        p.tap(770, 450);
        assertSame(p.g.appLoader, p.g.app);
    }

    @Test
    public void aBlockLetGoOverTheMenuIsDroppedAndTheColourWraps() {
        Program p = RoomPlay.appList();
        Blocks blocks = (Blocks) p.openRoom(7);
        // Released at (60, 200), over the menu, the block is discarded and no mouse joint is left
        // holding it.
        RoomPlay.drag(p, BOX_X, BOX_Y, 60, 200);
        assertEquals(0, blocks.blocks.size);
        assertNull(blocks.mouseJoint);

        // The tap at x 24 moves the colour index from 0 to CLRS.length, and the next block records
        // CLRS.length - 1 on the CLRS matrix. The tap at 103 brings the index back to 0 with the
        // brown matrix.
        p.tap(24, 455);
        assertEquals(Blocks.CLRS.length, blocks.color);
        RoomPlay.drag(p, BOX_X, BOX_Y, 400, 300, 40);
        assertSame(Blocks.CLRS, blocks.blocks.first().colorMatrix);
        assertEquals(Blocks.CLRS.length - 1, blocks.blocks.first().simpleColor);
        p.tap(103, 455);
        assertEquals(0, blocks.color);
        assertSame(Blocks.BROWN_CLRS, blocks.activeColor);
    }

    @Test
    public void aPlacedBlockCanBePickedUpAndMoved() {
        Program p = RoomPlay.appList();
        Blocks blocks = (Blocks) p.openRoom(7);
        RoomPlay.drag(p, BOX_X, BOX_Y, 400, 300, 40);
        p.seconds(2);
        Vector2 at = blocks.blocks.first().body.getPosition().cpy();
        // The block's world position is projected to screen pixels so the drag starts exactly on
        // it.
        Vector3 screen = blocks.cam.project(new Vector3(at.x, at.y, 0), 0, 0, 800, 480);
        RoomPlay.drag(p, screen.x, screen.y, screen.x + 150, screen.y + 100, 40);
        p.seconds(2);
        // A drag of 150 px across the screen moves the body only about 15 world units, within 2.
        assertEquals(at.x + 15, blocks.blocks.first().body.getPosition().x, 2);
        assertNull(blocks.mouseJoint);
    }
}
