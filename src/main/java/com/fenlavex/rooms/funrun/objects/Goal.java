/*
 * Detects when the player reaches the finish area and, only the first time, shows a place label
 * and pays out coins. It also marks every dummy that enters the area. update tests overlaps each
 * frame. openChest picks the label from value and credits coins both to the game total and to a
 * local CoinManager. draw renders those coins between the open chest's back and front images, so
 * they appear to spill from inside it.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.CoinManager;

public class Goal extends BaseObject{
	public int value = 200;
	
	Rectangle bounds;
	float centerX;
	public int chestOffsetX = 100;
	public int chestOffsetY = -8;
	
	boolean opened;
	boolean victorious;
	
	CoinManager coinManager;
	
	public Goal(FunRun funRun, float x, float y, boolean swap) {
		super(funRun);
		
		bounds = new Rectangle();
		centerX = x;
		// The hit strip is 25 wide and 150 tall, from x+25 to x+50; swapping moves it to
		// x-50..x-25, a mirror image about x.
		bounds.set(x+25, y, 25, 150);
		coinManager = new CoinManager(funRun.game);
		
		if(swap){ // Mirror the goal bounds and the chest to the left side
			bounds.setX(x - 50);
			chestOffsetX = -100;
		}
	}
	
	@Override
	public void update(float delta) {
		coinManager.update(delta);
		// The victorious flag makes the win fire once; later overlaps by the player do nothing.
		if(Intersector.overlaps(bounds, funRun.player.bounds) && !victorious){
			victorious = true;
			funRun.player.victory();
			funRun.printInput();
			openChest();
			
			funRun.game.playSound(funRun.victoryS);
		}
		for(Dummy d : funRun.dummies){
			if(Intersector.overlaps(bounds, d.bounds)){
				if(!d.inGoal) d.setInGoal();
			}
		}
	}
	
	private void openChest(){
		// Only 100, 150 and 200 map to podium places; any other value, e.g. 50, shows "4th Place!"
		// yet is still paid in full.
		switch(value){
		case 100:
			funRun.victoryText = "3rd Place!"; break;
		
		case 150:
			funRun.victoryText = "2nd Place!"; break;
			
		case 200:
			funRun.victoryText = "1st Place!"; break;
			
		default:
			funRun.victoryText = "4th Place!";
		}
		
		funRun.game.addCoins(value);
		// A tenth of value is spawned as coins using integer division, so 200 gives 20 and 155
		// gives 15.
		coinManager.addCoins(value / 10, centerX + chestOffsetX, bounds.y + chestOffsetY + bounds.height/2);
		opened = true;
	}

	@Override
	public void draw() {
		batch.draw(funRun.goalR, centerX - assets.w(funRun.goalR)/2, bounds.y - 8);
		
		if(!opened){
			batch.draw(funRun.chestClosedR, centerX + chestOffsetX - assets.w(funRun.chestClosedR)/2, bounds.y + chestOffsetY);
		}else{
			// Back, coins, then front, so the coins are layered inside the chest.
			batch.draw(funRun.chestOpenBackR, centerX + chestOffsetX - assets.w(funRun.chestOpenBackR)/2, bounds.y + 25 + chestOffsetY);
			coinManager.draw();
			batch.draw(funRun.chestOpenFrontR, centerX + chestOffsetX - assets.w(funRun.chestOpenFrontR) / 2, bounds.y + chestOffsetY);
		}
	}

	@Override
	public void drawDebug() {
		
	}

}
