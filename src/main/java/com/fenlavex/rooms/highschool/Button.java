/*
 * On-screen arrow hint for one of four direction circles, chosen by index from LEFT to UP. alpha
 * eases toward tarAlpha at 2 units per second. The school's state sets tarAlpha each frame, except
 * after a press, which holds a higher target until alpha reaches it.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

public class Button extends BaseClass{
	TextureRegion texture;
	float alpha, tarAlpha;
	boolean increment;
	
	Vector2 pos;
	int index;
	HighSchool school;
	
	static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
	
	public Button(Game game, HighSchool school, Input input, int index) {
		super(game);
		this.school = school;
		this.pos = new Vector2();
		this.index = index;
		
		Circle[] circles = {input.leftCirc, input.rightCirc, input.downCirc, input.upCirc};
		pos.set(circles[index].x, circles[index].y);
		
		TextureRegion[] textures = {assets.moveLeftR, assets.moveRightR, assets.moveDownR, assets.moveUpR};
		texture = textures[index];
	}
	
	public void update(float delta) {
		this.delta = delta;
		
		updateAlpha();
		
		// While increment is set, the state-based target is not applied, so the press highlight
		// can finish rising.
		if(!increment){
			if(school.dancing) tarAlpha = 0.7f;
			else if(school.cannonFlying || school.inCannon || school.cupcakes.active) tarAlpha = 0f;
			else tarAlpha = 0.4f;
		}
		
		// The down arrow is hidden outside dancing, and this overrides even a press.
		if(index == DOWN && !school.dancing) tarAlpha = 0f;
	}

	private void updateAlpha() {
		if(alpha <= tarAlpha){
			alpha += delta * 2;
			if(alpha >= tarAlpha){
				alpha = tarAlpha;
				// increment clears only when a rise reaches its target; falling never clears it.
				increment = false;
			}
		}else if(alpha > tarAlpha){
			alpha -= delta * 2;
			if(alpha <= tarAlpha){
				alpha = tarAlpha;
			}
		}
	}
	
	void draw() {
		// The value of moveTween's getX, minus 145, is used as a vertical offset.
		float yP = school.moveTween.getX() - 145;
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(texture, pos.x, pos.y + yP);
		batch.setColor(Color.WHITE);
	}
	
	public void onPressedButton(){
		if(school.dancing) tarAlpha = 1.0f;
		else tarAlpha = 0.8f;
		increment = true;
	}
}
