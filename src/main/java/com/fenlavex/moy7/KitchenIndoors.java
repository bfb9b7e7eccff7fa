/*
 * Runs the kitchen screen of the pet app with three locations: the kitchen where stored food is
 * fed to the pet, a burger builder and a pizza builder. A Transition switches between locations
 * and uses each Location ordinal as its id. In the builders, taps and drags add Topping objects
 * and add their prices to a running cost. Buying takes the coins, and after a short delay (burger)
 * or the oven's bake animation (pizza), transitionDone packs the toppings into a JunkFood in
 * junkFoods. Dragging food to the pet's mouth eats it and raises hunger while the chew lasts.
 * update does nothing but load assets until the AssetManager finishes; saved foods and tutorial
 * flags are then read from prefs under SavePrep keys.
 */
package com.fenlavex.moy7;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class KitchenIndoors extends AppHandler {
	/**
	 * Folder prefixes the asset paths below; SavePrep prefixes every preference key read by
	 * loadData and written by saveData.
	 */
	static final String Folder = "main_room/kitchen/indoors/";
	static final String SavePrep = "KitchenIndoors_";
	TextureRegion backgroundR, backgroundBurgerR, mustardR, ketchupR, bunBottomR, bunTopR, btnDeleteR, toppingsPizzaR, toppingsBurgerR, btnUndoR,
			btnNextR, btnBuyR, tableR, registerR, ladleR, layerLimR;
	/**
	 * toppingR is indexed by topping id, which runs from 0 to 22 here; the TOPPING_* tables hold
	 * those ids.
	 */
	TextureRegion[] toppingR = new TextureRegion[23], sauceR = new TextureRegion[2];
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Sound eatS, squishS, placeS, placePizzaS, ovenFireS;
	AssetManager manager;
	/**
	 * BURGER_LAYER_LIM caps how many layers a burger can have; BURGER_START is the y of the first
	 * layer.
	 */
	static final int BURGER_LAYER_LIM = 15, BURGER_START = 238;
	/**
	 * Parallel to TOPPING_BURGER: after a layer is placed, its entry is added to nextBurgerY. For
	 * example, the patty (id 2, index 8) raises the next layer by 30.
	 */
	float[] BURGER_TOPPING_OFFSET = { 15, 15, 15, 15, 15, 15, 15, 15, 30, 31, 29, 15, 15 };
	/**
	 * Parallel tables: entry i of TOPPING_* is a topping id and entry i of PRICE_* is its price.
	 * The first eight entries belong to the eight toppingRect buttons. The burger entries after
	 * those are reached through their own rectangles. Pizza id 14 (price 5) is the sauce and id 19
	 * (price 20) is the base.
	 */
	static int[] TOPPING_BURGER = { 0, 13, 6, 11, 12, 16, 8, 4, 2, 17, 18, 7, 9 }, TOPPING_PIZZA = { 22, 10, 15, 21, 3, 1, 20, 5, 14, 19 };
	static int[] PRICE_BURGER = { 4, 3, 3, 3, 3, 3, 4, 5, 10, 5, 5, 2, 2 }, PRICE_PIZZA = { 3, 2, 3, 1, 2, 1, 1, 1, 5, 20 };
	Location location = Location.KITCHEN;
	Rectangle gotoPizzaRect = new Rectangle(7, 354, 222, 208), gotoBakingRect = new Rectangle(292, 566, 183, 114), gotoBurgerRect = new Rectangle(295, 281, 180, 218),
			pattyRect = new Rectangle(0, 502, 176, 144), bunTopRect = new Rectangle(331, 509, 144, 100), bunBottomRect = new Rectangle(362, 442, 113, 75),
			mustardRect = new Rectangle(0, 240, 67, 118), ketchupRect = new Rectangle(57, 282, 65, 111), sauceRect = new Rectangle(0, 290, 70, 160);
	Rectangle[] toppingRect = new Rectangle[8];
	/**
	 * Outline of the pizza on screen; sauce and topping drops only count inside it.
	 */
	Polygon pizzaBounds = new Polygon(new float[] { 236, 270, 368, 309, 395, 391, 342, 447, 234, 461, 134, 442, 84, 389, 98, 314, 160, 284 });
	Circle deleteCirc = new Circle(300, 770, 40), undoCirc = new Circle(375, 770, 40), buyCirc = new Circle(440, 335, 40), kitchenBurgerCirc = new Circle(395, 108, 60),
			kitchenPizzaCirc = new Circle(238, 145, 60), kitchenDessertCirc = new Circle(79, 110, 60), nextPizzaCirc = new Circle(288, 97, 30), nextBurgerCirc = new Circle(455, 65, 30),
			nextPastryCirc = new Circle(124, 76, 30), mouthCircle = new Circle(240, 214, 35);
	/**
	 * After resetPizza, pizzaToppings holds the base at index 0, so size > 1 means the player has
	 * added something.
	 */
	Array<Topping> burgerToppings = new Array<>(), pizzaToppings = new Array<>();
	Array<JunkFood> junkFoods = new Array<>();
	Bone spatulaB;
	Transition transition;
	DragableObject ladle, dragablePizza, dragableBurger, dragablePastry;
	int pizzaCost, burgerCost, pastrySize, pizzaSize, burgerSize;
	/**
	 * transitionQueued counts seconds down after a burger purchase; chewDuration counts down while
	 * the pet chews; foodHalfHeight shifts the mouth test for tall food.
	 */
	float nextBurgerY = BURGER_START, spatulaStartY, transitionQueued, chewDuration, foodHalfHeight, foodValueMult;
	boolean hasLoadedData, tutorialCompleted, addedSauce, boughtPizza, boughtBurger;
	JunkFood burger, pizza, pastry;
	JunkFood completedPizza;
	SpineObject hand, oven;
	/**
	 * -1 while no pizza topping is being dragged; otherwise the id of the dragged topping.
	 */
	int dragingPizzaTopping = -1;
	static final float DRAG_TOPPING_OFFSET = 35;
	Vector2 pizzaCenter = new Vector2(240, 310);

	/**
	 * transitionDone maps ids back with values()[id], so the order of these constants must match
	 * the ordinals passed to transition.start.
	 */
	enum Location {
		KITCHEN, BURGER, PIZZA
	};

	/**
	 * A single placed ingredient; posX/posY are absolute while it is being built and become
	 * relative to the first topping once a JunkFood calls setScale.
	 */
	class Topping {
		static final int PIZZA = 0, BURGER = 1;
		int type, topping;
		float alpha = 1, posX, posY, relativeOrigX, relativeOrigY, scale = 1;
		float offset;
		int price;

		/**
		 * Used by loadData for saved positions that are already relative; it sets no type or price
		 * and leaves both running costs unchanged.
		 */
		Topping(int topping, float posX, float posY) {
			this.topping = topping;
			this.posX = posX;
			this.posY = posY;
		}

		/**
		 * Centres the texture on posX and adds the price to burgerCost or pizzaCost of the
		 * enclosing screen. Burger layers start at alpha 0 so they fade and drop into place.
		 */
		Topping(int type, int topping, float posX, float posY) {
			this.type = type;
			this.topping = topping;
			this.posX = posX - a.w(toppingR[topping]) / 2;
			this.posY = posY;
			if (type == BURGER) {
				alpha = 0;
				int index = Tools.GetPositionInArray(TOPPING_BURGER, topping);
				price = PRICE_BURGER[index];
				offset = BURGER_TOPPING_OFFSET[index];
				burgerCost += price;
			} else {
				int index = Tools.GetPositionInArray(TOPPING_PIZZA, topping);
				price = PRICE_PIZZA[index];
				pizzaCost += price;
			}
		}

		/**
		 * Fades in at 3 per second, so a layer reaches full alpha about a third of a second after
		 * being added.
		 */
		void update() {
			if (alpha < 1) {
				alpha += delta * 3;
				if (alpha > 1)
					alpha = 1;
			}
		}

		/**
		 * While fading, the texture is raised by (1 - alpha) * 75, e.g. 75 px at alpha 0 and 0 at
		 * alpha 1, so the layer appears to fall onto the stack.
		 */
		void draw(float x, float y) {
			b.setColor(1, 1, 1, alpha);
			b.draw(toppingR[topping], posX + x, posY + (1 - alpha) * 75 + y, a.w(toppingR[topping]) * scale, a.h(toppingR[topping]) * scale);
			b.setColor(Color.WHITE);
		}
	}

	/**
	 * A finished burger or pizza, made of its toppings, or a pastry drawn from a single texture
	 * and stacked by quantity.
	 */
	class JunkFood {
		static final int PIZZA = 0, BURGER = 1, PASTRY = 2;
		int type, value, quantity = 1, index;
		float scale, posX, posY;
		Array<Topping> toppings;
		float baseTextureHalfWidth;
		boolean hasSetInitialScale;

		/**
		 * The toppings array must hold at least one entry, because setScale reads toppings.get(0).
		 */
		JunkFood(int type, Array<Topping> toppings, float scale, int value) {
			this.type = type;
			this.toppings = toppings;
			this.value = value;
			setScale(scale);
		}

		/**
		 * Pastries have no toppings and are never passed to setScale; the texture half width is
		 * computed here.
		 */
		JunkFood(int index, int value) {
			this.index = index;
			this.value = value;
			type = PASTRY;
			baseTextureHalfWidth = a.w(a.pastryR[index]) / 2;
		}

		/**
		 * Example for the first call: toppings at (200,238) and (210,253) become relative (0,0)
		 * and (10,15), and at scale 0.45 they are drawn at (0,0) and (4.5,6.75). Saved toppings
		 * already start at (0,0), so subtracting again leaves them unchanged. Later calls scale
		 * from the stored relative values, so repeated rescaling does not compound.
		 */
		void setScale(float scale) {
			this.scale = scale;
			if (!hasSetInitialScale) {// If hasn't been set then that means these are absolute values. Must get relative values for the toppings
				float initialX = toppings.get(0).posX, initialY = toppings.get(0).posY;
				for (int i = 0; i < toppings.size; i++) {
					Topping topping = toppings.get(i);
					topping.posX -= initialX;
					topping.posY -= initialY;
					topping.relativeOrigX = topping.posX;
					topping.relativeOrigY = topping.posY;
					topping.posX *= scale;
					topping.posY *= scale;
					topping.scale = scale;
					if (i == 0)
						baseTextureHalfWidth = a.w(toppingR[topping.topping]) * 0.5f * scale;
				}
				hasSetInitialScale = true;
			} else {
				for (int i = 0; i < toppings.size; i++) {
					Topping topping = toppings.get(i);
					topping.posX = topping.relativeOrigX * scale;
					topping.posY = topping.relativeOrigY * scale;
					topping.scale = scale;
					if (i == 0)
						baseTextureHalfWidth = a.w(toppingR[topping.topping]) * 0.5f * scale;
				}
			}
		}

		void setPosition(float x, float y) {
			this.posX = x;
			this.posY = y;
		}

		/**
		 * Toppings are drawn in list order, so later entries appear on top.
		 */
		void draw(float x, float y) {
			if (type == PASTRY)
				b.draw(a.pastryR[index], x + posX, y + posY);
			else
				for (Topping topping : toppings)
					topping.draw(x + posX, y + posY);
		}
	}

	/**
	 * The ladle's release listener adds sauce once per pizza. The sauce is inserted at index 1,
	 * right above the base, so toppings placed earlier still draw over it.
	 */
	private void initDragableObjects() {
		ladle = new DragableObject(g, sauceRect.x + sauceRect.width / 2, sauceRect.y + sauceRect.height / 2 - 25);
		ladle.setListener(new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				if (pizzaBounds.contains(x, y) && !addedSauce) {
					addedSauce = true;
					g.playSound(squishS, 0.7f);
					if (pizzaToppings.size > 1)
						pizzaToppings.insert(1, new Topping(Topping.PIZZA, 14, pizzaCenter.x - 5, pizzaCenter.y - 1));
					else
						pizzaToppings.add(new Topping(Topping.PIZZA, 14, pizzaCenter.x - 5, pizzaCenter.y - 1));
				}
			}
		});
		// The three food draggables start where the kitchen tap circles are; any release routes to
		// stoppedDragingFood with the food's type.
		dragablePizza = new DragableObject(g, 240, 102f);
		dragablePizza.setListener(new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				stoppedDragingFood(JunkFood.PIZZA);
			}
		});

		dragableBurger = new DragableObject(g, 396, 94);
		dragableBurger.setListener(new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				stoppedDragingFood(JunkFood.BURGER);
			}
		});

		dragablePastry = new DragableObject(g, 82, 90);
		dragablePastry.setListener(new DragableListener() {
			@Override
			public void releasedObject(float x, float y) {
				stoppedDragingFood(JunkFood.PASTRY);
			}
		});
	}

	/**
	 * Lays out the eight topping buttons as two rows of four 120x90 cells; e.g. i = 5 gives x =
	 * 120, y = 29.
	 */
	public KitchenIndoors(Game g) {
		super(g);
		manager = g.appLoader.manager;
		for (int i = 0; i < 8; i++) {
			float y = i < 4 ? 125 : 29;
			float x = (i < 4 ? i : i - 4) * 120;
			toppingRect[i] = new Rectangle(x, y, 120, 90);
		}
		initDragableObjects();
		transition = new Transition(g);
		transition.setListener(transitionListener);
		transition.setBlackoutDuration(0.2f);
		transition.setSpeed(2);
	}

	/**
	 * Rebuilds junkFoods from prefs through addJunkFood, so the last item of each type becomes the
	 * one shown. Only pastries take the saved quantity. Missing tutorial flags default to active.
	 */
	void loadData() {
		hasLoadedData = true;
		Main.out("Loading kitchenIndoors data");
		int junkFoodsSize = prefs.getInteger(SavePrep + "junkFoodsSize");
		for (int i = 0; i < junkFoodsSize; i++) {
			int type = prefs.getInteger(SavePrep + "type" + i), toppingsSize, topping, quantity, index, value;
			float posX, posY, scale;
			scale = prefs.getFloat(SavePrep + "scale" + i);
			toppingsSize = prefs.getInteger(SavePrep + "toppingsSize" + i);
			index = prefs.getInteger(SavePrep + "index" + i);
			value = prefs.getInteger(SavePrep + "value" + i);
			quantity = prefs.getInteger(SavePrep + "quantity" + i);
			Array<Topping> toppings = new Array<>(toppingsSize);
			for (int j = 0; j < toppingsSize; j++) {
				topping = prefs.getInteger(SavePrep + "toppingsTopping" + i + "_" + j);
				posX = prefs.getFloat(SavePrep + "toppingsPosX" + i + "_" + j);
				posY = prefs.getFloat(SavePrep + "toppingsPosY" + i + "_" + j);
				toppings.add(new Topping(topping, posX, posY));
			}
			if (type == JunkFood.PASTRY) {
				JunkFood junkFood = new JunkFood(index, value);
				junkFood.quantity = quantity;
				addJunkFood(junkFood);
			} else
				addJunkFood(new JunkFood(type, toppings, scale, value));
		}
		tutorialCompleted = prefs.getBoolean(SavePrep + "tutorialCompleted", false);
		for (int i = 0; i < tutActive.length; i++)
			tutActive[i] = prefs.getBoolean(SavePrep + "active" + i, true);
	}

	/**
	 * Writing is skipped until loadData has run, so an empty in-memory list cannot replace the
	 * stored one. Topping positions are saved as relativeOrigX/Y, which is the unscaled offset
	 * from the first topping.
	 */
	public void saveData() {
		if (!hasLoadedData)
			return;
		Main.out("Saving kitchenIndoors data");
		prefs.putInteger(SavePrep + "junkFoodsSize", junkFoods.size);
		for (int i = 0; i < junkFoods.size; i++) {
			JunkFood junkFood = junkFoods.get(i);
			prefs.putInteger(SavePrep + "type" + i, junkFood.type);
			prefs.putFloat(SavePrep + "scale" + i, junkFood.scale);
			prefs.putInteger(SavePrep + "index" + i, junkFood.index);
			prefs.putInteger(SavePrep + "value" + i, junkFood.value);
			prefs.putInteger(SavePrep + "quantity" + i, junkFood.quantity);
			if (junkFood.type != JunkFood.PASTRY) {
				prefs.putInteger(SavePrep + "toppingsSize" + i, junkFood.toppings.size);
				for (int j = 0; j < junkFood.toppings.size; j++) {
					Topping tpg = junkFood.toppings.get(j);
					prefs.putInteger(SavePrep + "toppingsTopping" + i + "_" + j, tpg.topping);
					prefs.putFloat(SavePrep + "toppingsPosX" + i + "_" + j, tpg.relativeOrigX);
					prefs.putFloat(SavePrep + "toppingsPosY" + i + "_" + j, tpg.relativeOrigY);
				}
			}
		}
		for (int i = 0; i < tutActive.length; i++)
			prefs.putBoolean(SavePrep + "active" + i, tutActive[i]);
	}

	/**
	 * tutStep is the step the hand points at; tutActive[i] stays true until step i's target has
	 * been tapped.
	 */
	int tutStep;
	boolean[] tutActive = new boolean[3];

	/**
	 * Runs only while the tutorial hand exists; the flag for this step is cleared and the hand
	 * moves on only if it was showing this step.
	 */
	void onPressedTutorial(int ID) {
		if (tutActive[ID] && hand != null) {
			tutActive[ID] = false;
			if (tutStep == ID)
				advanceTutorial();
			// Check if tutorial completed
			checkTutorialCompleted: {
				for (boolean active : tutActive)
					if (active)
						break checkTutorialCompleted;
				// Reached only when the loop found no active step; completion is flushed at once
				// so it survives even if saveData never runs.
				tutorialCompleted = true;
				Main.out("tutorial completed");
				prefs.putBoolean(SavePrep + "tutorialCompleted", true);
				prefs.flush();
			}
		}
	}

	/**
	 * Moves forward with wraparound to the next active step, trying at most tutActive.length
	 * times. With tutStep 0 and flags {false,false,true} it checks 1, then stops at 2.
	 */
	void advanceTutorial() {
		for (int i = 0; i < tutActive.length; i++) {
			tutStep++;
			if (tutStep == tutActive.length)
				tutStep = 0;
			if (tutActive[tutStep])
				break;
		}
		setTutorialLocation(tutStep);
	}

	/**
	 * Restarts the push animation and centres the hand on the target area of the given step.
	 */
	void setTutorialLocation(int ID) {
		if (hand == null)
			return;
		tutStep = ID;
		hand.setAnimationFrame(0);
		hand.update(delta);
		switch (ID) {
		case 0:
			hand.setPosition(gotoPizzaRect.x + gotoPizzaRect.width / 2, gotoPizzaRect.y + gotoPizzaRect.height / 2);
			break;
		case 1:
			hand.setPosition(gotoBurgerRect.x + gotoBurgerRect.width / 2, gotoBurgerRect.y + gotoBurgerRect.height / 2);
			break;
		case 2:
			hand.setPosition(gotoBakingRect.x + gotoBakingRect.width / 2 - 10, gotoBakingRect.y + gotoBakingRect.height / 2 - 20);
			break;
		}
	}

	/**
	 * Switches location, then finishes any purchase. The burger toppings are copied into a new
	 * Array before resetBurger clears the builder's list. completedPizza was built at buy time and
	 * is moved to the origin and shrunk to 0.4 before being stored. Entering the pizza location
	 * resets the oven.
	 */
	TransitionListener transitionListener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			location = Location.values()[id];
			if (boughtBurger && !burgerToppings.isEmpty()) {
				Array<Topping> toppings = new Array<>(burgerToppings);
				addJunkFood(new JunkFood(JunkFood.BURGER, toppings, 0.45f, burgerCost));
				resetBurger();
				boughtBurger = false;
			} else if (boughtPizza && pizzaToppings.size > 1) {
				completedPizza.setPosition(0, 0);
				completedPizza.setScale(0.4f);
				addJunkFood(completedPizza);
				resetPizza();
				boughtPizza = false;
				completedPizza = null;
			}
			if (location == Location.PIZZA)
				oven.reset();
		}
	};

	/**
	 * Copies this frame's input from m. While assets load or a transition plays, no location logic
	 * runs.
	 */
	@Override
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		transition.update(delta);
		if (transition.active()) {
			return;
		}
		switch (location) {
		case KITCHEN:
			updateKitchen();
			break;
		case BURGER:
			updateBurger();
			break;
		case PIZZA:
			updatePizza();
			break;
		}
	}

	void resetBurger() {
		burgerCost = 0;
		burgerToppings.clear();
		nextBurgerY = BURGER_START;
	}

	/**
	 * Seeds the base topping, whose price of 20 is added to pizzaCost, so a fresh pizza already
	 * costs 20.
	 */
	void resetPizza() {
		pizzaCost = 0;
		addedSauce = false;
		pizzaToppings.clear();
		pizzaToppings.add(new Topping(Topping.PIZZA, 19, pizzaCenter.x, pizzaCenter.y - 55));
	}

	/**
	 * Layers keep fading even while a purchase is pending. After buying, input is ignored for 0.8
	 * s, then the queued transition starts. A tap on an ingredient is checked after the button
	 * chain, so it can add a layer in the same frame.
	 */
	private void updateBurger() {
		for (Topping topping : burgerToppings) {
			topping.update();
		}
		if (transitionQueued > 0) {
			transitionQueued -= delta;
			if (transitionQueued <= 0) {
				boughtBurger = true;
				transition.start(Location.KITCHEN.ordinal());
			}
			return;
		}
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				transition.start(Location.KITCHEN.ordinal());
			} else if (!burgerToppings.isEmpty() && deleteCirc.contains(x, y)) {
				resetBurger();
			} else if (!burgerToppings.isEmpty() && undoCirc.contains(x, y)) {
				// Undo reverses addBurgerTopping: it takes back the price and the vertical offset
				// of the newest layer.
				Topping latestTopping = burgerToppings.get(burgerToppings.size - 1);
				burgerCost -= latestTopping.price;
				nextBurgerY -= latestTopping.offset;
				burgerToppings.removeValue(latestTopping, true);
			} else if (!burgerToppings.isEmpty() && buyCirc.contains(x, y)) {
				if (g.coins >= burgerCost) {
					g.playSound(a.purchaseS);
					g.coins -= burgerCost;
					transitionQueued = 0.8f;
				}
			}
			if (burgerToppings.size < BURGER_LAYER_LIM) {
				if (pattyRect.contains(x, y))
					addBurgerTopping(2);
				else if (bunBottomRect.contains(x, y))
					addBurgerTopping(17);
				else if (bunTopRect.contains(x, y))
					addBurgerTopping(18);
				else if (mustardRect.contains(x, y))
					addBurgerTopping(9);
				else if (ketchupRect.contains(x, y))
					addBurgerTopping(7);
				for (int i = 0; i < toppingRect.length; i++)
					if (toppingRect[i].contains(x, y))
						addBurgerTopping(TOPPING_BURGER[i]);
			}
		}
	}

	/**
	 * The layer is placed at nextBurgerY, then the stack rises by its offset; e.g. a patty on an
	 * empty burger sits at 238 and moves the next layer to 268.
	 */
	void addBurgerTopping(int id) {
		Topping newTopping = new Topping(Topping.BURGER, id, 240, nextBurgerY);
		burgerToppings.add(newTopping);
		nextBurgerY += newTopping.offset;
		if (id == 7 || id == 9)
			g.playSound(squishS, 0.7f);
		else
			g.playSound(placeS, 0.5f);
	}

	void startDragingTopping(int id) {
		dragingPizzaTopping = id;
	}

	/**
	 * A dragged topping is dropped when the touch ends. Both the drop test and the placement use
	 * the point lifted by DRAG_TOPPING_OFFSET, and the test adds half the texture height, matching
	 * where drawPizza shows it. While the bake animation plays, only the oven updates.
	 */
	private void updatePizza() {
		if (dragingPizzaTopping > -1 && !isTouched) {
			if (pizzaBounds.contains(x, y + DRAG_TOPPING_OFFSET + a.h(toppingR[dragingPizzaTopping]) / 2)) {
				Topping topping = new Topping(Topping.PIZZA, dragingPizzaTopping, x, y + DRAG_TOPPING_OFFSET);
				pizzaToppings.add(topping);
			}
			dragingPizzaTopping = -1;
		}
		if (oven.isAnimationActive("bake")) {
			oven.update(delta);
			return;
		}
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				transition.start(Location.KITCHEN.ordinal());
			} else if (pizzaToppings.size > 1 && deleteCirc.contains(x, y)) {
				resetPizza();
			} else if (pizzaToppings.size > 1 && undoCirc.contains(x, y)) {
				Topping latestTopping = pizzaToppings.get(pizzaToppings.size - 1);
				pizzaCost -= latestTopping.price;
				if (latestTopping.topping == 14)
					addedSauce = false;
				pizzaToppings.removeValue(latestTopping, true);
			} else if (pizzaToppings.size > 1 && buyCirc.contains(x, y)) {
				// The pizza is built at scale 1 from a copy of the list, which makes its topping
				// positions relative; boughtPizza is set later by the oven's bake completion.
				if (g.coins >= pizzaCost) {
					g.playSound(a.purchaseS);
					g.coins -= pizzaCost;
					oven.setAnimation("bake", false);
					Array<Topping> toppings = new Array<>(pizzaToppings);
					float posX, posY;
					posX = pizzaToppings.get(0).posX;
					posY = pizzaToppings.get(0).posY;
					completedPizza = new JunkFood(JunkFood.PIZZA, toppings, 1, pizzaCost);
					completedPizza.setPosition(posX, posY);
				}
			} else if (sauceRect.contains(x, y)) {
				ladle.startDraging();
			}
			// Topping buttons are tested apart from the else-if chain, so a drag can start on any
			// tap inside one.
			for (int i = 0; i < toppingRect.length; i++)
				if (toppingRect[i].contains(x, y))
					startDragingTopping(TOPPING_PIZZA[i]);
		}
		// The ladle follows the touch every frame and fires its release listener when the touch
		// ends.
		ladle.update(delta, x, y, isTouched);
	}

	/**
	 * The release point, or that point shifted up by foodHalfHeight, must lie in the mouth circle.
	 * foodValueMult is the item's value over 40, e.g. a burger that cost 40 gives 1. Burgers and
	 * pizzas are removed at once and replaced by the newest item of the same type. A pastry is
	 * removed only when its quantity reaches zero.
	 */
	void stoppedDragingFood(int foodType) {
		if (mouthCircle.contains(x, y) || mouthCircle.contains(x, y + foodHalfHeight)) {
			// Food is only eaten when the pet isn't already chewing
			if (!g.pet.isAnimationActive("food_chew") && !g.pet.isAnimationActive("food_chew2")) {
				chewDuration = g.pet.spine.getAnimationDuration(Pet.MoodPrepend[g.pet.mood] + "_food_chew");
				g.pet.setAnimation(MathUtils.randomBoolean() ? "food_chew" : "food_chew2", false);
				if (MathUtils.randomBoolean(0.33f))
					g.pet.spine.addAnimation("food_happy", false);
				g.pet.addIdle();
				g.playSound(eatS, 1);
				switch (foodType) {
				case JunkFood.BURGER:
					dragableBurger.reset();
					foodValueMult = burger.value / 40f;
					junkFoods.removeValue(burger, true);
					burger = null;
					burgerSize--;
					getPreviousFood(null, JunkFood.BURGER);
					break;
				case JunkFood.PIZZA:
					dragablePizza.reset();
					foodValueMult = pizza.value / 40f;
					junkFoods.removeValue(pizza, true);
					pizza = null;
					pizzaSize--;
					getPreviousFood(null, JunkFood.PIZZA);
					break;
				case JunkFood.PASTRY:
					dragablePastry.reset();
					foodValueMult = pastry.value / 40f;
					pastry.quantity--;
					if (pastry.quantity <= 0) {
						junkFoods.removeValue(pastry, true);
						pastry = null;
						pastrySize--;
						getPreviousFood(null, JunkFood.PASTRY);
					}
					break;
				}
			}
		} else if (!g.pet.isAnimationActive("food_chew") && !g.pet.isAnimationActive("food_chew2")) {
			g.pet.setIdle();
		}
	}

	/**
	 * The pet opens its mouth and waits unless it is still chewing.
	 */
	void startDragingFood() {
		if (!g.pet.isAnimationActive("food_chew") && !g.pet.isAnimationActive("food_chew2")) {
			g.pet.setAnimation("food_open", false);
			g.pet.addAnimation("food_idle", true);
		}
	}

	/**
	 * Hunger rises by foodValueMult * 0.003 each frame for the chew's duration, so the gain grows
	 * with frame rate; e.g. 60 frames at multiplier 1 add 0.18.
	 */
	void updateEatingFood() {
		if (chewDuration > 0) {
			chewDuration -= delta;
			g.stats.modifyStat(Stats.HUNGER, foodValueMult * 0.003f);
		}
	}

	/**
	 * Draggables update before taps are handled, so releases reach stoppedDragingFood first. Food
	 * can be picked up only when it sits at its origin. The baking area hands control to another
	 * app instead of a local location.
	 */
	private void updateKitchen() {
		g.pet.spine.update(delta);
		updateEatingFood();
		g.pet.lookTowardPointOrRandom(x, y);
		if (hand != null && tutActive[tutStep])
			hand.update(delta);

		dragableBurger.update(delta, x, y, isTouched);
		dragablePizza.update(delta, x, y, isTouched);
		dragablePastry.update(delta, x, y, isTouched);
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
				return;
			} else if (nextPizzaCirc.contains(x, y) && pizzaSize > 1) {
				g.playSound(a.hardPressS);
				getPreviousFood(pizza, JunkFood.PIZZA);
			} else if (nextBurgerCirc.contains(x, y) && burgerSize > 1) {
				g.playSound(a.hardPressS);
				getPreviousFood(burger, JunkFood.BURGER);
			} else if (nextPastryCirc.contains(x, y) && pastrySize > 1) {
				g.playSound(a.hardPressS);
				getPreviousFood(pastry, JunkFood.PASTRY);
			} else if (burger != null && kitchenBurgerCirc.contains(x, y) && dragableBurger.atOrigin()) {
				dragableBurger.startDraging();
				startDragingFood();
				// Half the vertical span between the bottom and top layers, in scaled coordinates;
				// e.g. layers at 0 and 54 give 27.
				float origY = burger.toppings.get(0).posY;
				float newY = burger.toppings.peek().posY;
				foodHalfHeight = (newY - origY) / 2;
			} else if (pizza != null && kitchenPizzaCirc.contains(x, y) && dragablePizza.atOrigin()) {
				dragablePizza.startDraging();
				startDragingFood();
				foodHalfHeight = 41.600002f;
			} else if (pastry != null && kitchenDessertCirc.contains(x, y) && dragablePastry.atOrigin()) {
				dragablePastry.startDraging();
				startDragingFood();
				foodHalfHeight = a.h(a.pastryR[pastry.index]) / 2;
			} else if (gotoBurgerRect.contains(x, y)) {
				g.playSound(a.softPressS);
				onPressedTutorial(1);
				transition.start(Location.BURGER.ordinal());
			} else if (gotoPizzaRect.contains(x, y)) {
				g.playSound(a.softPressS);
				onPressedTutorial(0);
				transition.start(Location.PIZZA.ordinal());
			} else if (gotoBakingRect.contains(x, y)) {
				g.playSound(a.softPressS);
				onPressedTutorial(2);
				g.appToLoad = g.appLoader.cooking;
				g.appTransition.start(Game.APP_TO_APP);
			}
		}
	}

	/**
	 * The added item becomes the shown one for its type, and the count that decides whether the
	 * next button appears goes up.
	 */
	void addJunkFood(JunkFood junkFood) {
		junkFoods.add(junkFood);
		switch (junkFood.type) {
		case JunkFood.PIZZA:
			pizza = junkFood;
			pizzaSize++;
			break;
		case JunkFood.BURGER:
			burger = junkFood;
			burgerSize++;
			break;
		case JunkFood.PASTRY:
			pastry = junkFood;
			pastrySize++;
			break;
		}
	}

	/**
	 * With no current item, picks the newest item of the type, or leaves the field unchanged if
	 * none exists. Otherwise it walks backwards with wraparound over the other size - 1 entries.
	 * For [P0, B1, P2] with current P2, it checks B1, then selects P0. If no other item matches,
	 * the current one stays.
	 */
	void getPreviousFood(JunkFood currentItem, int type) {
		if (currentItem == null) {
			for (int i = junkFoods.size - 1; i >= 0; i--) {
				JunkFood temp = junkFoods.get(i);
				if (temp.type == type) {
					if (type == JunkFood.PIZZA)
						pizza = temp;
					else if (type == JunkFood.BURGER)
						burger = temp;
					else
						pastry = temp;
					return;
				}
			}
			return;
		}
		int currentIndex = junkFoods.indexOf(currentItem, true);
		// Step backwards through the list, wrapping around at the start
		int toCheck = junkFoods.size - 1;
		for (int i = 0; i < toCheck; i++) {
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = junkFoods.size - 1;
			JunkFood temp = junkFoods.get(currentIndex);
			if (temp.type == type) {
				if (type == JunkFood.PIZZA)
					pizza = temp;
				else if (type == JunkFood.BURGER)
					burger = temp;
				else
					pastry = temp;
				break;
			}
		}
	}

	/**
	 * Another pastry with the same index raises the existing entry's quantity and keeps its first
	 * value.
	 */
	public void addPastry(int index, int value) {
		for (JunkFood junkFood : junkFoods) {
			if (junkFood.type == JunkFood.PASTRY && junkFood.index == index) {
				junkFood.quantity++;
				return;
			}
		}
		addJunkFood(new JunkFood(index, value));
	}

	/**
	 * Queues the assets for loading; updateAssets finishes them. tutorialCompleted is still false
	 * on the first load, because loadData runs only after loading, so the tutorial atlas is queued
	 * then.
	 */
	void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(Folder + "items.atlas", TextureAtlas.class);
		manager.load(Folder + "oven/skeleton.atlas", TextureAtlas.class);
		manager.load("main_room/kitchen/eat.mp3", Sound.class);
		manager.load(Folder + "sfx/squish.mp3", Sound.class);
		manager.load(Folder + "sfx/place.mp3", Sound.class);
		manager.load(Folder + "sfx/placePizza.mp3", Sound.class);
		manager.load(Folder + "sfx/ovenFire.mp3", Sound.class);
		if (!tutorialCompleted)
			manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);
	}

	/**
	 * manager.update returns true once every queued asset is loaded. Only then are regions, sounds
	 * and skeletons fetched and loadingAssets cleared.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			backgroundBurgerR = atlas.findRegion("backgroundBurger");
			ketchupR = atlas.findRegion("ketchup");
			mustardR = atlas.findRegion("mustard");
			bunTopR = atlas.findRegion("bun_top");
			bunBottomR = atlas.findRegion("bun_bottom");
			btnDeleteR = atlas.findRegion("button_delete");
			btnNextR = atlas.findRegion("button_next");
			btnUndoR = atlas.findRegion("button_undo");
			btnBuyR = atlas.findRegion("button_buy");
			tableR = atlas.findRegion("table");
			registerR = atlas.findRegion("register");
			toppingsBurgerR = atlas.findRegion("toppings_burger");
			toppingsPizzaR = atlas.findRegion("toppings_pizza");
			ladleR = atlas.findRegion("ladle");
			layerLimR = atlas.findRegion("layerLim");
			Tools.loadArray(atlas, toppingR, "topping");
			Tools.loadArray(atlas, sauceR, "sauce");
			eatS = manager.get("main_room/kitchen/eat.mp3", Sound.class);
			squishS = manager.get(Folder + "sfx/squish.mp3", Sound.class);
			placeS = manager.get(Folder + "sfx/place.mp3", Sound.class);
			placePizzaS = manager.get(Folder + "sfx/placePizza.mp3", Sound.class);
			ovenFireS = manager.get(Folder + "sfx/ovenFire.mp3", Sound.class);
			TextureAtlas ovenAtlas = manager.get(Folder + "oven/skeleton.atlas", TextureAtlas.class);
			SkeletonData skeletonData = a.createSkeletonData(ovenAtlas, Folder + "oven");
			oven = new SpineObject(g, skeletonData, "idle");
			oven.setPosition(240, 400);
			// A finished bake marks the pizza as bought and returns to the kitchen, where
			// transitionDone stores it.
			oven.setListener(new SpineListener.Adapter() {
				@Override
				public void onComplete(String animName) {
					if (animName.equals("bake")) {
						boughtPizza = true;
						transition.start(Location.KITCHEN.ordinal());
					}
				}

				@Override
				public void onEvent(String event) {
					if (event.equals("ovenFire")) {
						g.playSound(ovenFireS);
					}
				}
			});
			spatulaB = oven.getSkel().findBone("spatula");
			// The spatula's starting height is the baseline for the vertical offset used when
			// drawing the pizza in drawPizza.
			spatulaStartY = spatulaB.getWorldY();
			if (!tutorialCompleted) {
				TextureAtlas handAtlas = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
				SkeletonData handSkeleton = a.createSkeletonData(handAtlas, "extra/tutorial", 0.5f);
				hand = new SpineObject(g, handSkeleton, "push");
				hand.setListener(new SpineListener.Adapter() {
					@Override
					public void onComplete(String animName) {
						if (animName.equals("push"))
							advanceTutorial();
					}
				});
				setTutorialLocation(tutStep);
			}
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	/**
	 * The base is seeded only when the pizza list is empty, so a pizza in progress survives
	 * reloading. Saved data is read once per instance.
	 */
	private void onAssetsLoaded() {
		g.pet.setShadowActive(true);
		if (pizzaToppings.isEmpty())
			resetPizza();
		if (!hasLoadedData)
			loadData();
		if (hand != null && !tutActive[tutStep])
			advanceTutorial();
	}

	@Override
	public void load() {
		g.app = this;
		loadAssets();
	}

	@Override
	public void dispose() {
		manager.clear();
		eatS.dispose();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Draws the current location, then the coins and exit button in the same batch. The transition
	 * is drawn after the batch ends, over everything.
	 */
	@Override
	public void draw() {
		b.begin();
		switch (location) {
		case KITCHEN:
			drawKitchen();
			break;
		case BURGER:
			drawBurger();
			break;
		case PIZZA:
			drawPizza();
			break;
		}
		g.drawLargeCoins(0, COIN_PORTRAIT_LARGE_NOADS_Y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.end();
		transition.draw();
	}

	/**
	 * The bowl region switches when the ladle leaves its origin. While baking, the pizza shrinks
	 * as the spatula rises: an offset of 109 gives scale 1 - 0.1365 = 0.8635, and (w - w * scale)
	 * / 2 keeps it centred. Costs above 99 are shifted 10 px left.
	 */
	private void drawPizza() {
		boolean inactive = pizzaToppings.size < 2;
		oven.draw();
		int saucer = ladle.atOrigin() ? 0 : 1;
		b.draw(sauceR[saucer], -5, 260, a.w(sauceR[saucer]) * 0.9f, a.h(sauceR[saucer]) * 0.9f);
		drawUI(inactive);
		if (completedPizza != null) {// For when it's going to the spatula
			float absoluteY = spatulaB.getWorldY();
			float spatulaScale = 1 - (absoluteY - spatulaStartY) / 109 * 0.1365f;
			float w = a.w(toppingR[19]);
			completedPizza.setScale(spatulaScale);
			completedPizza.draw((w - w * spatulaScale) / 2, spatulaB.getWorldY() - spatulaStartY);
		} else
			for (Topping topping : pizzaToppings)// Spatula relative Y
				topping.draw(0, spatulaB.getWorldY() - spatulaStartY);
		if (!ladle.atOrigin())
			b.draw(ladleR, ladle.getX() - a.w(ladleR) / 2, ladle.getY());
		m.drawTexture(registerR, 413, 240, 0.9f);
		m.drawTexture(a.shopCoinR, 444, 267, 0.5f);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, pizzaCost + "", 335 + (pizzaCost > 99 ? -10 : 0), 278, 150, 1, false);

		b.draw(toppingsPizzaR, 0, 0);
		// The dragged topping is drawn at the same lifted point that updatePizza tests for the
		// drop.
		if (dragingPizzaTopping > -1) {
			m.drawTexture(toppingR[dragingPizzaTopping], x, y + DRAG_TOPPING_OFFSET + a.h(toppingR[dragingPizzaTopping]) / 2);
		}
	}

	/**
	 * The background is opaque, so it is drawn without blending and aligned to the top of the 800
	 * px tall screen. The layer counter turns red when the limit is reached.
	 */
	private void drawBurger() {
		b.disableBlending();
		b.draw(backgroundBurgerR, 0, 800 - a.h(backgroundBurgerR));
		b.enableBlending();
		b.draw(ketchupR, 50, 270);
		b.draw(mustardR, 0, 235);
		boolean inactive = burgerToppings.isEmpty();
		drawUI(inactive);
		for (Topping topping : burgerToppings)
			topping.draw(0, 0);
		m.drawTexture(layerLimR, 30, 700, 0.8f);
		a.font.getData().setScale(0.45f);
		a.font.setColor(burgerToppings.size < BURGER_LAYER_LIM ? Color.WHITE : Color.RED);
		a.font.draw(b, burgerToppings.size + "/" + BURGER_LAYER_LIM, 57, 714);
		m.drawTexture(registerR, 413, 240, 0.9f);
		m.drawTexture(a.shopCoinR, 444, 267, 0.5f);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, burgerCost + "", 335 + (burgerCost > 99 ? -10 : 0), 278, 150, 1, false);

		b.draw(toppingsBurgerR, 0, 0);
	}

	/**
	 * The buttons are drawn at 30% alpha when there is nothing to delete, undo or buy; the colour
	 * is then reset for later draws.
	 */
	private void drawUI(boolean inactive) {
		if (inactive)
			b.setColor(1, 1, 1, 0.3f);
		m.drawTexture(btnDeleteR, deleteCirc.x, deleteCirc.y, 0.9f);
		m.drawTexture(btnUndoR, undoCirc.x, undoCirc.y, 0.65f);
		m.drawTexture(btnBuyR, buyCirc.x, buyCirc.y, 0.7f);
		b.setColor(Color.WHITE);
	}

	/**
	 * Food at rest is drawn before food being dragged, so dragged food appears over the other
	 * items. Next buttons appear only when more than one item of that type is stored.
	 */
	private void drawKitchen() {
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		g.pet.spine.setSize(1);
		g.pet.spine.setPosition(240, 160);
		g.pet.draw();

		b.draw(tableR, 0, 0);

		if (burger != null && dragableBurger.atOrigin())
			burger.draw(dragableBurger.getX() - burger.baseTextureHalfWidth, dragableBurger.getY());
		if (pizza != null && dragablePizza.atOrigin())
			pizza.draw(dragablePizza.getX() - pizza.baseTextureHalfWidth, dragablePizza.getY());
		if (pastry != null && dragablePastry.atOrigin()) {
			pastry.draw(dragablePastry.getX() - pastry.baseTextureHalfWidth, dragablePastry.getY());
			if (pastry.quantity > 1) {
				a.font.getData().setScale(0.4f);
				a.font.setColor(Color.WHITE);
				a.font.draw(b, Integer.toString(pastry.quantity), dragablePastry.getX() - 26, dragablePastry.getY() + 12);
			}
		}

		if (burger != null && !dragableBurger.atOrigin())
			burger.draw(dragableBurger.getX() - burger.baseTextureHalfWidth, dragableBurger.getY());
		if (pizza != null && !dragablePizza.atOrigin())
			pizza.draw(dragablePizza.getX() - pizza.baseTextureHalfWidth, dragablePizza.getY());
		if (pastry != null && !dragablePastry.atOrigin())
			pastry.draw(dragablePastry.getX() - pastry.baseTextureHalfWidth, dragablePastry.getY());

		if (hand != null && tutActive[tutStep])
			hand.draw();
		if (pizzaSize > 1)
			m.drawTexture(btnNextR, nextPizzaCirc.x, nextPizzaCirc.y);
		if (burgerSize > 1)
			m.drawTexture(btnNextR, nextBurgerCirc.x, nextBurgerCirc.y);
		if (pastrySize > 1)
			m.drawTexture(btnNextR, nextPastryCirc.x, nextPastryCirc.y);
		g.stats.drawStat(0, 0, 0);
	}
}
