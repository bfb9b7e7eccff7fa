/*
 * Runs the purchase dialog for vanity or vendor objects on alpha layer 0. load picks the catalogue
 * (count, price table, textures) and loads shop assets; update tests Zoo2's just-touched point
 * against circles for close, paging and four item slots; draw shows one page of four items with
 * prices. A purchase records the item on Zoo2 for placement and closes with buildingItem true.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;

public class Shop {

	private boolean vanityShop;
	public int shopPage;
	protected static final int VANITY_MADE = 25;
	protected static final int VENDOR_MADE = 10;
	protected static final int[] VENDOR_COST = new int[]{ 100, 100, 150, 150, 150, 200, 200, 200, 250, 250,
		250, 300, 300, 350, 350, 350, 400, 400, 450, 450};
	protected static final int[] VANITY_COST = new int[]{ 100, 100, 150, 150, 150, 200, 200, 200, 250, 250, 300,
		300, 300, 350, 350, 350, 400, 400, 400, 450, 500, 500, 500, 550, 550, 550, 600, 600};
	
	private int itemsMade;
	private int[] costArray;
	TextureRegion activeTexture[];
	
	Circle 	shopCloseCirc = new Circle(689, 366, 40),
			shopNextCirc = new Circle(644, 117, 50),
			shopPrevCirc = new Circle(167, 117, 50),
			shop0Circ = new Circle(228, 254, 40),
			shop1Circ = new Circle(357, 254, 40),
			shop2Circ = new Circle(482, 254, 40),
			shop3Circ = new Circle(616, 254, 40);
	
	SpriteBatch batch;
	Zoo2Assets a;
	Zoo2 g;
	public Shop(Zoo2 g){
		this.g = g;
		a = g.a;
		batch = g.b;
	}
	/**
	 * Fades the shop out and shows layer 1 while an item is being placed, or layer 2 otherwise,
	 * then tells Zoo2 which kind of object is being built.
	 */
	public void close(boolean buildingItem){
		g.targetAlpha[0] = 0;
		if(!buildingItem){
			g.targetAlpha[2] = 1;
		}else{
			g.targetAlpha[1] = 1;
		}
		if(vanityShop) g.buildingVanity(buildingItem);
		else g.buildingVendor(buildingItem);
		g.tapCD = 0.2f;
	}
	
	public void dispose(){
		a.loadShop(false);
		active = false;
	}
	
	/**
	 * id is page*4 + slot, so slot 3 on page 2 is item 11; too few coins plays the no-coins sound.
	 */
	public void purchaseItem(int id){
		if(g.g.coins < costArray[id]) a.no_coinsS.play();
		if(id < itemsMade && g.g.coins >= costArray[id]){
			if(vanityShop){
				g.placingVanity = true;
				g.vanityToPlace = id;
			}else{
				g.placingVendor = true;
				g.vendorToPlace = id;
			}
			g.placingTexture = activeTexture[id];
			close(true);
		}
	}
	
	boolean active;
	public void load(boolean vanityShop){
		this.vanityShop = vanityShop;
		g.targetAlpha[0] = 1;
		g.targetAlpha[2] = 0;
		shopPage = 0;
		a.loadShop(true);
		active = true;
		if(vanityShop){
			itemsMade = VANITY_MADE;
			costArray = VANITY_COST;
			activeTexture = a.vanityR;
		}else{
			itemsMade = VENDOR_MADE;
			costArray = VENDOR_COST;
			activeTexture = a.vendorR;
		}
		
	}
	
	
	
	private float deg, pulse, delta;
	
	public void update(float delta){
		this.delta = delta;
		boolean justTouched = g.justTouched;
		float x = g.x;
		float y = g.y;
		if(justTouched){
			if(shopCloseCirc.contains(x, y)){
				close(false);
			}else if(shopNextCirc.contains(x, y)){
				shopPage++;
				// Pages wrap around; with 25 vanity items the last page is floor(24/4) = 6, and it
				// shows only item 24 because draw stops past itemsMade-1.
				if(shopPage > MathUtils.floor((itemsMade-1)/4)) shopPage = 0;
			}else if(shopPrevCirc.contains(x, y)){
				shopPage--;
				if(shopPage < 0) shopPage = MathUtils.floor((itemsMade-1)/4);
			}else if(shop0Circ.contains(x, y)){
				purchaseItem(shopPage*4);
			}else if(shop1Circ.contains(x, y)){
				purchaseItem(shopPage*4+1);
			}else if(shop2Circ.contains(x, y)){
				purchaseItem(shopPage*4+2);
			}else if(shop3Circ.contains(x, y)){
				purchaseItem(shopPage*4+3);
			}
		}
	}
	
	
	public void draw(){
		float alpha = g.alpha[0];
		batch.setColor(1, 1, 1, alpha);
		batch.draw(a.shopR, 72, 32, a.w(a.shopR)/2, a.h(a.shopR)/2, a.w(a.shopR), a.h(a.shopR), alpha, alpha, 0);
		// Item contents appear only once the shop has fully faded in.
		if(g.alpha[0] == 1){
			a.font.getData().setScale(0.4f);
			a.font.setColor(1, 1, 1, 1);
			for(int i=0;i<4;i++){
				int item = shopPage*4+i;
				if(item > itemsMade - 1) break;
				drawVanity(item, i);
				if(item > 46) batch.draw(a.shopNewR, 165+i*129, 275, a.w(a.shopNewR)*0.8f, a.h(a.shopNewR)*0.8f);
				batch.draw(g.g.a.coinR[0], 265+i*129, 145, a.w(g.g.a.coinR[0])*0.7f, a.h(g.g.a.coinR[0])*0.7f);
				a.font.draw(batch, Integer.toString(costArray[item]), 181+i*128, 186, 100, 1, true);
			}
		}
		batch.setColor(1, 1, 1, 1);
	}
	/**
	 * Fits the texture in a 90x90 box like HabitatHelper.getScale, centred on x = 230 + place*129
	 * and y = 255.
	 */
	private void drawVanity(int id, int place){
		float scale1 = 1, scale2 = 1;
		if(a.w(activeTexture[id]) > 90f)
			scale1 = 1*(90f/a.w(activeTexture[id]));
		if(a.h(activeTexture[id]) > 90f)
			scale2 = 1*(90f/a.h(activeTexture[id]));
		if(scale2 < scale1) scale1 = scale2;
		batch.draw(activeTexture[id], 230+place*129 - a.w(activeTexture[id])*scale1/2f, 255 - a.h(activeTexture[id])*scale1/2f, 
				a.w(activeTexture[id])*scale1, a.h(activeTexture[id])*scale1);
	}
}
