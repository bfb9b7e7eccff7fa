/*
 * Minigame where up to four pets sit at fixed seats and throw cupcakes at a target that bobs
 * vertically. The controlled pet aims by touch and throws on release, with strength taken from an
 * oscillating power bar; the other pets throw at random. canStart and start seat a pet, update
 * drives aiming, throws and flight, and exit frees a seat. Each Cupcake waits in cupcakeToThrow,
 * then moves to the cupcakes list when thrown. Only hits by the controlled pet pay coins.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.utils.BaseClass;

public class Cupcakes extends BaseClass{
	boolean active;
	int playerPos;
	
	Rectangle targetRect;
	float targetDeg;
	Array<Cupcake> cupcakes;
	
	/**
	 * Seat coordinates, indexed by seat. positionOrder fills the seats in the order 1, 3, 0, 2.
	 */
	float[] positionX = {-267, -255, -242, -232};
	float[] positionY = {230, 170, 110, 50};
	Pet[] pets;
	int[] positionOrder = {1, 3, 0, 2};
	Cupcake[] cupcakeToThrow;
	float powerDeg, power;
	boolean readyToThrow;
	
	HighSchool school;

	public Cupcakes(Game game, HighSchool hS) {
		super(game);
		school = hS;
		
		targetRect = new Rectangle(-915, 180, 25, 120);
		cupcakes = new Array<Cupcake>();
		pets = new Pet[4];
		cupcakeToThrow = new Cupcake[4];
	}
	
	public boolean canStart(Rectangle rect){
		// Starting is allowed only when the rect's centre x is left of -145 and any seat is empty.
		if(rect.x + rect.width / 2 < -145){
			// Check if a spot is free
			for(Pet p : pets){
				if(p == null){
					return true;
				}
			}
		}
		
		return false;
	}
	public int start(Pet pet, Rectangle rect, boolean hasControl){
		int pos = 0;
		// Find a position for the pet
		for(; pos < positionOrder.length; pos++){
			if(pets[positionOrder[pos]] == null){
				break;
			}
		}
		// Returns -1 when all four seats are taken.
		if(pos == positionOrder.length) return -1;
		pos = positionOrder[pos];
		
		if(hasControl){
			school.input.resetPointers();
			// Normal input is cut off while the player is in the minigame; exit switches input
			// back to movement mode.
			Gdx.input.setInputProcessor(null);
			
			playerPos = pos;
			active = true;
		}
		pet.setIdle();
		rect.setPosition(positionX[pos], positionY[pos]);
		pets[pos] = pet;
		cupcakeToThrow[pos] = new Cupcake(pos);
		return pos;
	}
	
	public void update(float x, float y, boolean justTouched, boolean isTouched, float delta){
		this.x = x;
		this.y = y;
		this.isTouched = isTouched;
		this.justTouched = justTouched;
		this.delta = delta;
		
		// Tapping multiFeatureCirc while active leaves the seat and jumps.
		if(active && justTouched && school.multiFeatureCirc.contains(x, y)){
			exit(playerPos);
			school.jump();
		}
		
		// Iterates backwards so removeIndex does not skip entries. visible turns true only after
		// the first fade-in, so fresh cupcakes at alpha 0 are not removed.
		for(int i = cupcakes.size-1; i >= 0; i--){
			Cupcake c = cupcakes.get(i);
			c.update();
			if(c.alpha <= 0 && c.visible) cupcakes.removeIndex(i);
		}
		
		// Update every seated pet
		for(int i = 0; i < pets.length; i++){
			if(pets[i] != null){
				cupcakeToThrow[i].update();
				// The behaviour of player's pet
				if(playerPos == i && active){
					// power follows a sine between 0 and 1, with a period of 360/150 = 2.4
					// seconds.
					powerDeg += delta * 150;
					power = MathUtils.sinDeg(powerDeg)*0.5f + 0.5f;
					
					// Holding a touch outside the exit circle aims, once the cupcake is fully
					// faded in. On the first frame without the touch, the readyToThrow branch
					// throws.
					if(cupcakeToThrow[i].alpha == 1 && isTouched && !school.multiFeatureCirc.contains(x, y)){
						readyToThrow = true;
						// The angle points from the pivot (490,170) toward the touch. Touches
						// right of the pivot are flipped by 180 so the throw still heads left,
						// toward the target.
						float deg = MathUtils.atan2(y - 170, x - 490) * MathUtils.radiansToDegrees;
						if(x > 490) deg += 180;
						cupcakeToThrow[i].angle = deg;
					}else if(readyToThrow){
						readyToThrow = false;
						
						throwCupcake(i, true, power);
					}
				}else{
					// The behaviour of the other pets
					if(cupcakeToThrow[i].alpha == 1 && MathUtils.random(0, 50) == 0){
						throwCupcake(i, false, MathUtils.random(0.5f, 1f));
						cupcakeToThrow[i].angle -= 20;
					}else{
						float deg = MathUtils.random(5, 10)*delta;
						// The AI turns its aim 5–10 degrees per second: toward 90 while the
						// target's y minus half its height is above the seat's y, otherwise toward
						// 270.
						if(targetRect.y - targetRect.height/2 > positionY[i]){
							cupcakeToThrow[i].angle = Math.max(cupcakeToThrow[i].angle - deg, 90);
						}else{
							cupcakeToThrow[i].angle = Math.min(cupcakeToThrow[i].angle + deg, 270);
						}
					}
				}	
			}
		}
		
		// update the shooting target
		targetDeg += delta * 40;
		// The target bobs between y 180 and 420, with a 9-second period.
		targetRect.y = 300 + MathUtils.sinDeg(targetDeg)*120;
	}
	void exit(int pos){
		if(pos == playerPos){
			active = false;
			
			school.interractCD = 0.5f;
			school.input.setActive(Input.InputType.MOVEMENT);
		}
		
		// Exiting a non-player seat leaves active untouched.
		pets[pos] = null;
		cupcakeToThrow[pos] = null;
	}
	public void draw(){
		batch.draw(school.targetR, targetRect.x - 29, targetRect.y);
		
		for(int i = 0; i < 4; i++){
			if(pets[i] != null){
				pets[i].draw(positionX[i], positionY[i], delta);
				cupcakeToThrow[i].draw();
			}
		}
		
		for(int i = 0; i < cupcakes.size; i++){
			cupcakes.get(i).draw();
		}
	}
	
	public void drawUI(){
		if(!active) return;
		main.drawTexture(school.powerbarBackR, 350, 25);
		// The bar's drawn width is scaled by power.
		batch.draw(school.powerbarR, 350 - assets.w(school.powerbarR) / 2, 25 - assets.h(school.powerbarR) / 2, assets.w(school.powerbarR)*power, assets.h(school.powerbarR));
		main.drawTexture(school.powerbarFrontR, 350, 25);
	}
	
	public void throwCupcake(int pos, boolean playSound, float power){
		cupcakeToThrow[pos].throwCupcake(playSound, power);
		cupcakes.add(cupcakeToThrow[pos]);
		// The replacement cupcake fades in from alpha 0, so another throw must wait about a second
		// for alpha to reach 1.
		cupcakeToThrow[pos] = new Cupcake(pos);
	}
	
	/**
	 * One projectile. It first sits at its seat fading in, then flies under gravity until it
	 * sticks to the target, drops below tarY while falling, or passes x -938. After that it waits
	 * countdownT and fades out.
	 */
	class Cupcake{
		float alpha, velX, velY, angle = 180, countdownT, prevX, prevY, tarY;
		Circle bounds;
		boolean thrown, landed, visible, hitTarget;
		int index, type;
		float hitOffset;
		
		Cupcake(int index){
			bounds = new Circle(0, 0, 1);
			this.index = index;
			bounds.setPosition(positionX[index] - 15, positionY[index] + 80);
			type = MathUtils.random(2);
			
			// tarY is a random height from 20 to 140; a miss lands when it falls below it.
			tarY = MathUtils.random(20, 140);
		}
		void update(){
			// Skip unthrown cupcakes whose pet has left
			if(pets[index] == null && !thrown) return;
			if(!visible && alpha < 1f){
				alpha += delta;
				if(alpha > 1){
					visible = true;
					alpha = 1f;
				}
			}
			if(thrown){
				if(!landed){
					bounds.x += delta * velX;
					bounds.y += delta * velY;
					
					// prevX and prevY start at 0, so the first flight frame keeps the aimed angle.
					if(prevX != 0 && prevY != 0){
						angle = MathUtils.atan2(bounds.y - prevY, bounds.x - prevX) * MathUtils.radiansToDegrees;
					}
					prevX = bounds.x;
					prevY = bounds.y;
					// Gravity of 300 units per second squared.
					velY -= delta * 300;
					if(Intersector.overlaps(bounds, targetRect)){
						landed = true;
						hitTarget = true;
						hitOffset = bounds.y - targetRect.y;
						if(active && playerPos == index){
							// Measures the distance from the target's centre: under 5 pays 10
							// coins, under 30 pays 5, otherwise 3. For example, 12 off pays 5.
							float yy = Math.abs(bounds.y - (targetRect.y + targetRect.height / 2));
							int amount;
							if(yy < 5){
								amount = 10;
							}else if(yy < 30){
								amount = 5;
							}else{
								amount = 3;
							}
							countdownT = MathUtils.random(1, 2f);
							school.coinManager.addCoins(amount, bounds.x, bounds.y);
							game.addCoins(amount);
							game.playSound(assets.coinS);
						}
					}
					if(bounds.y < tarY && velY < 0){
						if(active && playerPos == index) game.playSound(school.splatS, 0.5f);
						landed = true;
						countdownT = MathUtils.random(3, 6f);
					}
					if(bounds.x < -938){
						if(active && playerPos == index) game.playSound(school.splatS, 0.5f);
						landed = true;
						countdownT = 0.3f;
					}
				}else{
					countdownT -= delta;
					if(countdownT <= 0){
						alpha -= delta / 2;
					}
					
					if(hitTarget){
						// A stuck cupcake rides the moving target, keeping its hit offset.
						bounds.y = targetRect.y + hitOffset;
					}
				}
			}
		}
		void throwCupcake(boolean playSound, float amount){
			if(playSound) game.playSound(school.throwS);
			thrown = true;
			// Speed is 600*(0.5+amount/2): amount 0 gives 300 and amount 1 gives 600.
			velX = MathUtils.cosDeg(angle) * 600 * (0.5f + amount / 2);
			velY = MathUtils.sinDeg(angle) * 600 * (0.5f + amount / 2);
		}
		
		void draw(){
			batch.setColor(1,1,1,alpha);
			main.drawTexture(school.cupcakeR[type], bounds.x, bounds.y, 1, angle-90);
			batch.setColor(Color.WHITE);
		}
	}
}
