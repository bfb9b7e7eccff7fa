/*
 * Runs the rider's bike in the BMX room. It builds a chassis and two motor-jointed wheels in the
 * Box2D world, turns four on-screen touch zones into wheel motor speed and body torque, and draws
 * the bike and pet rider from the body's pose. The touch callbacks only record which pointer holds
 * each zone. update, called each frame, then fades the button sprites and applies those pointers
 * through handleInput. createBox2DObjects must run before update, draw or reset, because all three
 * use its bodies and joints. Rotation is summed while the bike is in the air and scored by
 * setOnGround on landing.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;

public class Player extends Objects {
	
	protected static final float RIDER_ANIM_VEL = 2f;
	/**
	 * Spawn point in world units, used by both createBox2DObjects and reset.
	 */
	protected static final float SPAWN_X = 5, SPAWN_Y = 18;
	
	/**
	 * Touch zones in an 800 by 480 virtual screen with its origin at the bottom left; the
	 * constructor sizes them.
	 */
	Rectangle leftBounds = new Rectangle();
	Rectangle rightBounds = new Rectangle();
	Rectangle rotateLeftBounds = new Rectangle();
	Rectangle rotateRightBounds = new Rectangle();
	
	Array<Button> buttonArray = new Array<>();
	
	/**
	 * Sound id returned by loop; -1 means no chain loop is playing.
	 */
	long chainL;
	
	private float delta;
	
	Body frontWheel, rearWheel;
	public float size;
	public float alpha;
	public float ypos;

	public boolean onGround;
	
	private float frontRotation, rearRotation;
	
	/**
	 * Pointer index of the finger holding each zone, or -1 when no finger holds it.
	 */
	int leftPointer, rightPointer, rotateLeftPointer, rotateRightPointer;
	
	RevoluteJoint rearMotor, frontMotor;
	
	/**
	 * Degrees turned since leaving the ground: positive values for back flips, negative for front
	 * flips.
	 */
	private float flipCount;
	private boolean flipCountActive;
	
	protected Player(Bmx game, int size) {
		super(game, size);
		
		resetPointers();
		
		// Each zone is a fifth of the 800-unit width and 150 high from the bottom. Drive zones
		// start at x 0 and 160 and rotate zones at 480 and 640, which leaves 320 to 480 without a
		// button.
		leftBounds.set(0, 0, 800f / 5, 150);
		rightBounds.set(leftBounds.getWidth(), 0, 800f / 5f, 150);
		rotateLeftBounds.set(leftBounds.getWidth() * 3, 0, 800f / 5f, 150);
		rotateRightBounds.set(leftBounds.getWidth() * 4, 0, 800f / 5f, 150);
		
		// Button i takes its position from the zone at the same index, so this order must match
		// the indices used in handleInput.
		for (int i = 0; i < 4; i++)
			buttonArray.add(new Button(i));
	}
	public void createBox2DObjects() {
		
        PolygonShape box = new PolygonShape();
        // Chassis box 3 by 0.4 units, given as half extents.
        box.setAsBox(1.5f, 0.2f);
        
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.2f;
        fixtureDef.friction = 7.5f;
        fixtureDef.restitution = 0.3f;
        fixtureDef.filter.categoryBits = 1;
        // Mask 22 lets the chassis meet categories 2, 4 and 16. This overlaps the category 22 that
        // Star.load gives to stars.
        fixtureDef.filter.maskBits = 22;
        
        BodyDef bodyDef = new BodyDef();
        
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        
        body = game.world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        body.setTransform(SPAWN_X, SPAWN_Y, 0f);
        
        // The same shape is reshaped for two struts 1.4 units out on each side and tilted 60
        // degrees. Box2D copies the shape into each fixture, so reshaping after createFixture
        // leaves earlier fixtures unchanged.
        box.setAsBox(0.4f, 0.15f,
        		new Vector2(-1.4f, -0.3f), 60f * MathUtils.degRad);
        fixtureDef.shape = box;
        body.createFixture(fixtureDef);
        box.setAsBox(0.4f, 0.15f,
        		new Vector2(1.4f, -0.3f), -60f * MathUtils.degRad);
        fixtureDef.shape = box;
        body.createFixture(fixtureDef);
        
        body.setUserData(this);
        
        CircleShape circle = new CircleShape();
        circle.setRadius(0.9f);
        fixtureDef.shape = circle;
        fixtureDef.density = 0.2f;
        fixtureDef.friction = 5f;
        fixtureDef.restitution = 0.2f;
        
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.filter.maskBits = 22;
        
        // Wheels sit 1.475 units either side of the chassis centre and 0.3 below it; reset repeats
        // these offsets.
        bodyDef.position.set(body.getWorldCenter().x + 1.475f, body.getWorldCenter().y - 0.3f);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        
        frontWheel = game.world.createBody(bodyDef);
        frontWheel.createFixture(fixtureDef);
        
        bodyDef.position.set(body.getWorldCenter().x - 1.475f, body.getWorldCenter().y - 0.3f);

        rearWheel = game.world.createBody(bodyDef);
        rearWheel.createFixture(fixtureDef);
        
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.enableMotor = true;
        // Each joint is anchored at its wheel centre, so the wheel spins about its own axis. Only
        // rearMotor is driven, in handleInput.
        jointDef.initialize(body, frontWheel, frontWheel.getWorldCenter());
        frontMotor = (RevoluteJoint)game.world.createJoint(jointDef);
        jointDef.initialize(body, rearWheel, rearWheel.getWorldCenter());
        rearMotor = (RevoluteJoint)game.world.createJoint(jointDef);
        
        // Sensor box 1.4 by 2 units, set 1.5 above the chassis centre and 0.3 back, with no mass
        // or friction.
        box.setAsBox(0.7f, 1f, new Vector2(-0.3f, 1.5f), 0f * MathUtils.degRad);
        fixtureDef.shape = box;
        fixtureDef.density = 0f;
        fixtureDef.friction = 0f;
        
        fixtureDef.filter.categoryBits = 22;
        fixtureDef.filter.categoryBits = 1;
        
        fixtureDef.isSensor = true;
        
        sensorFixture = body.createFixture(fixtureDef);
        
        // Small sensor 0.4 units square, 1.7 below the centre, using the same sensor flag and
        // filter as above.
        box.setAsBox(0.2f, 0.2f, new Vector2(0f, -1.7f), 0f);
        
        groundSensor = body.createFixture(fixtureDef);
        
        // Both shapes are disposed only after every fixture that uses them has been created.
        circle.dispose();
        box.dispose();
	}
	
	void stopChainSFX() {

		game.assets.chainS.stop();
		chainL = -1;
	}
	/**
	 * The first call starts the loop at volume 0.8; later calls only retune its pitch.
	 */
	private void playChainSFX() {
		if (!game.g.soundOn) return;
		
		if (chainL == -1) {
			
			chainL = game.assets.chainS.loop(0.8f);
		}
		else {
			// Pitch follows rear joint speed. For example, speed 33 gives 1.815, and speed 10
			// gives 0.55, which is clamped up to 0.8.
			game.assets.chainS.setPitch(chainL, MathUtils.clamp(Math.abs(rearMotor.getJointSpeed() * 0.055f), 0.8f, 2f));
					
		}
		
	}
	
	public void reset() {
		
		resetPointers();
		
		flipCount = 0;
		stopChainSFX();
		
		body.setAngularVelocity(0f);
		body.setLinearVelocity(0f, 0f);
		// The body is moved before the wheels because their positions are derived from its new
		// world centre.
		body.setTransform(SPAWN_X, SPAWN_Y, 0f);
			
		frontMotor.setMotorSpeed(0f);
		rearMotor.setMotorSpeed(0f);
		
		rearWheel.setAngularVelocity(0f);
		frontWheel.setAngularVelocity(0f);
		rearWheel.setLinearVelocity(0f, 0f);
		frontWheel.setLinearVelocity(0f, 0f);
		
		rearWheel.setTransform(body.getWorldCenter().x - 1.475f, body.getWorldCenter().y - 0.3f, 0f);
		frontWheel.setTransform(body.getWorldCenter().x + 1.475f, body.getWorldCenter().y - 0.3f, 0f);
		
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		// While crashed, nothing below runs, including input handling and the button fades.
		if (game.crashed) return;
		
		// The levelCompleted flag makes this call happen once, after x passes 316.
		if (!game.levelCompleted && body.getPosition().x > 316)
			game.levelCompleted();
		
		if (flipCountActive) {
			// The rotation over this frame is added in degrees, as angular velocity times delta.
			// Positive values count toward back flips.
			flipCount += body.getAngularVelocity() * delta * MathUtils.radDeg;
		}
		
		if (!game.levelCompleted) {
			// The bike animation only advances while either velocity component exceeds 1.5.
			if (!body.getLinearVelocity().isZero(1.5f))
				game.assets.bike.update(delta);
			
			// The chain sound plays or retunes while the rear wheel turns faster than 5 in either
			// direction, and stops otherwise.
			if (Math.abs(rearMotor.getJointSpeed()) > 5f) {

				playChainSFX();
			}
			else
				stopChainSFX();
			
		}
		
		// Buttons update before handleInput, so a target raised this frame is seen by the next
		// update.
		for (Button b : buttonArray)
			b.update();
		
		handleInput();
	}
	/**
	 * The left zone wins over the right zone, and rotate-left wins over rotate-right.
	 */
	private void handleInput() {
		
		if (leftPointer > -1) {
			buttonArray.get(0).onPressedButton();
						
			rearMotor.setMaxMotorTorque(50f);
			
			// While rolling toward +x, the left zone brakes with motor speed 0 at torque 50. Once
			// the bike is stopped or moving back, it drives at 33, which is backward.
			if (body.getLinearVelocity().x > 0f)
				rearMotor.setMotorSpeed(0f);
				
			else
				rearMotor.setMotorSpeed(33f);
		}
		else if (rightPointer > -1) {
			// Negative speed turns the wheel clockwise and rolls the bike toward +x.
			rearMotor.setMotorSpeed(-33f);
			rearMotor.setMaxMotorTorque(50f);
			buttonArray.get(1).onPressedButton();

		}
		else {
			rearMotor.setMotorSpeed(0f);
			// With no drive zone held, a torque of 2 lets the rear wheel roll almost freely while
			// slowly damping it.
			rearMotor.setMaxMotorTorque(2f);
		}
		
		if (rotateLeftPointer > -1) {
			
			buttonArray.get(2).onPressedButton();
			// Positive torque turns the body counterclockwise, the same direction counted as back
			// flips in update.
			body.applyTorque(38f, true);
		}
		else if (rotateRightPointer > -1) {
			buttonArray.get(3).onPressedButton();
			body.applyTorque(-38f, true);
		}
	}
	public void drawButtons() {
		
		for (Button b : buttonArray)
			b.draw();
	}
	class Button {
		float alpha;
		boolean increment;
		float tarAlpha = 0.4f;
		Vector2 pos = new Vector2();
		int index;
		Button(int index) {
			this.index = index;
			Rectangle[] r = new Rectangle[] {leftBounds, rightBounds, rotateLeftBounds, rotateRightBounds};
			pos.set(r[index].x + r[index].width / 2f, r[index].y + r[index].height / 2f);
		}
		void update() {
			// Alpha moves toward tarAlpha at 2 per second. When it reaches a target, tarAlpha
			// drops back to 0.4, so the button fades out unless onPressedButton raises the target
			// again that frame. A held button therefore stays at 0.8. For example, 0.4 to 0.8
			// takes 0.2 s.
			if (alpha <= tarAlpha) {
				alpha += delta * 2f;
				if (alpha >= tarAlpha) {
					alpha = tarAlpha;
					tarAlpha = 0.4f;
					increment = false;
				}
			}
			else if (alpha > tarAlpha) {
				alpha -= delta * 2f;
				if (alpha <= tarAlpha) {
					alpha = tarAlpha;
				}
			}	
		}
		void draw() {
			game.b.setColor(1f, 1f, 1f, alpha);
			
			game.m.drawTexture(game.assets.buttonsR[index], pos.x, pos.y);
			game.b.setColor(Color.WHITE);
		}
		void onPressedButton() {
			tarAlpha = 0.8f;
			increment = true;
		}
	}
	boolean isPlayerBody(Body body) {
		return body == this.body || body == rearWheel || body == frontWheel;
	}
	void resetPointers() {
		rotateRightPointer = rotateLeftPointer = rightPointer = leftPointer = -1;
	}
	InputAdapter inputHandler = new InputAdapter() {
		

		@Override
		public boolean touchDown (int screenX, int screenY, int pointer, int button) {
			// Touch positions are scaled to 800 by 480, with y flipped because screen y grows
			// downward. For example, a touch at (400, 900) on a 1600 by 960 screen maps to (200,
			// 30), which is inside rightBounds.
			final float x = screenX * 800f / Gdx.graphics.getWidth();
			final float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			
			if (leftBounds.contains(x, y))
				leftPointer = pointer;
			if (rightBounds.contains(x, y))
				rightPointer = pointer;
			if (rotateLeftBounds.contains(x, y))
				rotateLeftPointer = pointer;
			if (rotateRightBounds.contains(x, y))
				rotateRightPointer = pointer;
			
			return true;
		}
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			
			// Only zones held by this pointer are released; other fingers keep theirs.
			if (leftPointer == pointer)
				leftPointer = -1;
			if (rightPointer == pointer)
				rightPointer = -1;
			if (rotateLeftPointer == pointer)
				rotateLeftPointer = -1;
			if (rotateRightPointer == pointer)
				rotateRightPointer = -1;
			
			return true;
		}
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			final float x = screenX * 800f / Gdx.graphics.getWidth();
			final float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
			
			// Sliding a finger from one drive zone into the other hands the zone over without
			// lifting, and the rotate pair works the same way. Sliding anywhere else keeps the
			// zone held until the finger lifts.
			if (pointer == rightPointer) {
				if (leftBounds.contains(x, y)) {
					leftPointer = pointer;
					rightPointer = -1;
				}
			}
			else if (pointer == leftPointer) {
				if (rightBounds.contains(x, y)) {
					rightPointer = pointer;
					leftPointer = -1;
				}
			}
			
			if (pointer == rotateLeftPointer) {
				
				if (rotateRightBounds.contains(x, y)) {
					rotateRightPointer = pointer;
					rotateLeftPointer = -1;
				}				
			}
			else if (pointer == rotateRightPointer) {
				if (rotateLeftBounds.contains(x, y)) {
					rotateLeftPointer = pointer;
					rotateRightPointer = -1;
				}				
			}
			
			return true;
		}
	};
	public void setInputProcessor() {
		Gdx.input.setInputProcessor(inputHandler);
	}
	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
		
		// Leaving the ground starts the rotation sum; landing scores it and then clears it.
		if (!onGround) {
			flipCountActive = true;
		}
		if (onGround) {
			flipCountActive = false;
			
			// The celebration plays for any turn beyond 180 degrees in either direction, apart
			// from any coin reward.
			if (Math.abs(flipCount) > 180) {
				game.flipT = 2f;
				game.g.playSound(game.a.petS[celebrateS[MathUtils.random(celebrateS.length - 1)]]);
			}
			
			// Front flips are checked first, from the largest threshold down, at 900, 540 and 180
			// degrees. For example, landing at -600 is not below -900 but is below -540, so it
			// scores "Double Front Flip!" and 9 coins.
			if (flipCount < -180 * 5f) {
				game.flipString = "Triple Front Flip!";
				game.coinManger.addCoins(15, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(15);
				game.g.playSound(game.a.coinS);
			}
			else if (flipCount < -180 * 3f) {
				game.flipString = "Double Front Flip!";
				game.coinManger.addCoins(9, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(9);
				game.g.playSound(game.a.coinS);
			}
			else if (flipCount < -180) {
				game.flipString = "Front Flip!";
				game.coinManger.addCoins(5, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(5);
				game.g.playSound(game.a.coinS);
			}
			else if (flipCount > 180 * 5f) {
				game.flipString = "Triple Back Flip!";
				game.coinManger.addCoins(15, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(15);
				game.g.playSound(game.a.coinS);
			}
			else if (flipCount > 180 * 3f) {
				game.flipString = "Double Back Flip!";
				game.coinManger.addCoins(9, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(9);
				game.g.playSound(game.a.coinS);
			}
			else if (flipCount > 180f) {
				game.flipString = "Back Flip!";
				game.coinManger.addCoins(5, body.getPosition().x, body.getPosition().y, 0.036f);
				game.g.addCoins(5);
				game.g.playSound(game.a.coinS);
			}
			// Cleared so that the next jump starts counting from zero.
			flipCount = 0;
		}
	}
	/**
	 * Indices into petS. MathUtils.random(2) returns 0 to 2 inclusive, so any of the three can be
	 * picked.
	 */
	int[] celebrateS = new int[] {7, 8, 13};
	@Override
	public void draw(SpriteBatch batch) {
		
		final float body_ang = body.getAngle() * MathUtils.radDeg;
		
		// In the body frame, the bike sprite is anchored 1.29 below the centre and the rider 1.02
		// along 120 degrees. For example, at angle 0 the rider sits at (x-0.51, y+0.88).
		float frontWheelX = body.getPosition().x + MathUtils.cosDeg(-90f + body_ang) * 1.29f;
		float frontWheelY = body.getPosition().y + MathUtils.sinDeg(-90f + body_ang) * 1.29f;
		float rearWheelX = body.getPosition().x + MathUtils.cosDeg(120f + body_ang) * 1.02f;
		float rearWheelY = body.getPosition().y + MathUtils.sinDeg(120f + body_ang) * 1.02f;

		assets.rearWheelB.setRotation(rearWheel.getAngle() * MathUtils.radDeg);
		// Both rear-wheel sprites take the rear wheel's angle.
		assets.smallWheelB.setRotation(rearWheel.getAngle() * MathUtils.radDeg);
		assets.frontWheelB.setRotation(frontWheel.getAngle() * MathUtils.radDeg);
		assets.bike.setRotation(body_ang);
		assets.bike.setX(frontWheelX);
		assets.bike.setY(frontWheelY);
		assets.bike.draw();
		
		// Near standstill the pet's eyes wander; otherwise it looks 30 units ahead in the
		// direction of travel.
		if (body.getLinearVelocity().isZero(1f))
			game.g.pet.moveEyesRandomly();
		else
			game.g.pet.lookTowardPoint(body.getLinearVelocity().x > 0 ? body.getPosition().x + 30 : body.getPosition().x - 30f, 8f);
		
		// The pet skeleton's root tilts with the bike, less 7 degrees.
		game.g.pet.spine.setRotation(body_ang - 7, "root");
		game.g.pet.draw(rearWheelX,  rearWheelY, delta);
		
	}
	
}
