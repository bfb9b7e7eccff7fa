/*
 * A computer-controlled pet in the high school room that wanders, jumps, chats and joins
 * activities, driven once per frame by update. update ticks the timers, runs the state machine
 * (whose FriendState callbacks call back into the enter, update and exit helpers here), scans
 * nearby chat bubbles to answer one, steers the eyes, then moves the pet unless a dance machine or
 * the cupcake station is holding it. Position lives in bounds, with the ground at y 170 (130 while
 * using the bucket), and the movement flags plus velY and onGround feed both move and
 * moveVertically. Chat fields are read by HighSchool and the other friends to decide who answers
 * whom.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Pet;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.utils.BaseClass;

public class Friend extends BaseClass
{
    int index;
    String name;
    int country;
    Pet pet;
    Bone jumpBone;
    int chatSubject, chatCategory;
    /**
     * Seconds the current bubble stays up: displayChat sets it to 3 and update counts it down;
     * above 1 it halts walking, and draw fades it over the last second.
     */
    float chatBubbleT;
    HighSchool highSchool;
    float velX, velY;
    boolean movingLeft;
    boolean movingRight;
    boolean movingUp;
    boolean movingDown;
    public boolean cannonFlying;
    public boolean inCannon;
    /**
     * While true, update skips move and draw skips the pet body, since the cupcake station has
     * taken over the pet.
     */
    private boolean throwingCupcakes;

    private int cupcakeIndex;
    /**
     * Activity target kept during RUN_TO_ACTIVITY so movement can be re-aimed after a chat pause
     * stops it.
     */
    FriendState stateLocation;

    /**
     * A 56x25 box recentred above the pet every update; the BUCKET state tests it against the
     * bucket area before leaving.
     */
    Rectangle bucketBounds = new Rectangle(0, 0, 56, 25);
    /**
     * deltaX and deltaY are absolute skeleton movement since the previous frame, computed in
     * moveEyes; both zero counts as standing still.
     */
    float deltaY, deltaX, prevSkelX, prevSkelY;
    float stoodStillT;
    float randomJumpT;
    float randomChatT;
    float startRandomMoveT;
    /**
     * Allows a double jump: jump refuses once this exceeds 1, and every landing resets it.
     */
    int timesJumped;
    Rectangle bounds = new Rectangle();
    public StateMachine<Friend, FriendState> stateMachine;
    /**
     * Reaction lag: a bubble (which starts at 3 s) is only answered once it has shown for longer
     * than this.
     */
    float delayedResponse = MathUtils.random(0.25f, 0.65f);
    /**
     * First chat scan after 0.5 s, then every 0.05 s.
     */
    float scanChatT = 0.5f;
    float stateT;
    float timeInState;
    DanceMachine activeDanceMachine = null;
    boolean onDanceMachine;
    boolean usingBucket;
    /**
     * Set once someone replies to this friend's bubble so no one else does; see displayChat.
     */
    boolean chatAnswered;
    boolean onGround;

    Friend(Game game, HighSchool highSchool, int index)
    {
        super(game);
        this.highSchool = highSchool;
        this.index = index;

        stateMachine = new DefaultStateMachine<Friend, FriendState>(this);
        // Entering RUN_JUMP runs its enter callback right away, which only sets flags and timers,
        // so doing this before setPosition is fine.
        stateMachine.changeState(FriendState.RUN_JUMP);

        pet = new Pet(game, false);

        pet.setIdle();
        pet.resetClothes();
        pet.setSize(0.40499997f);
        pet.mood = 1;

        jumpBone = pet.spine.getSkel().findBone("Jump_Bone");

        bounds.width = highSchool.bounds.width;
        bounds.height = highSchool.bounds.height;

        // index selects one of four start x values, so it must be 0 to 3.
        int[] friendX = {-200, -100, 100, 200};
        setPosition(friendX[index], 170);

        onGround = true;
    }

    /**
     * Appearance, name and country need loaded assets; country indexes flagR and is later shown as
     * a category 4 chat subject.
     */
    void onAssetsLoaded()
    {
        pet.randomizeAppearence();
        name = Dummy.Names[MathUtils.random(Dummy.Names.length - 1)];
        country = MathUtils.random(highSchool.flagR.length - 1);

        pet.resetClothes();
    }

    void dispose()
    {
        pet.disposeBotClothes();
    }

    void setPosition(float x, float y)
    {
        bounds.x = x;
        bounds.y = y;
    }

    void update(float delta)
    {
        this.delta = delta;

        // The shadow shows only at or below ground height.
        pet.setShadowActive(bounds.y <= 170);

        chatBubbleT -= delta;

        // Uses the deltas from the previous frame's moveEyes, which runs later in this method.
        if (deltaX == 0 && deltaY == 0) stoodStillT += delta;

        stateT += delta;
        stateMachine.update();
        scanForChat();
        moveEyes();

        // A dance machine or the cupcake station positions the pet itself, so normal movement is
        // skipped.
        if (!onDanceMachine && !throwingCupcakes)
        {
            move();
        }
        if (cannonFlying) updateCannonFlying();

        bucketBounds.setPosition(bounds.x + bounds.width / 2 - bucketBounds.width / 2, bounds.y + 80 + 5);
    }

    private void scanForChat()
    {
        // The decrement only runs while the timer is positive; resetting it to 0.05 inside keeps
        // the scan repeating.
        if (scanChatT > 0 && (scanChatT -= delta) <= 0)
        {
            scanChatT = 0.05f;

            // The player's bubble wins over friends'. Example: with delayedResponse 0.4 the bubble
            // is answered once chatBubbleT drops below 2.6, if it is unanswered and within 350 px
            // horizontally.
            if (highSchool.chatBubbleT > 0 && highSchool.chatBubbleT < 3f - delayedResponse && Math.abs(bounds.x - highSchool.bounds.x) < 350 && !highSchool.chatAnswered)
            {
                respondToChat(-1, highSchool.chatCategory, highSchool.chatSubject);
            } else
            {
                for (int i = 0; i < highSchool.friends.size; i++)
                {
                    if (i != index)
                    {
                        Friend friend = highSchool.friends.get(i);
                        if (friend.chatBubbleT > 0 && friend.chatBubbleT < 3f - delayedResponse && !friend.chatAnswered && Math.abs(bounds.x - friend.bounds.x) < 350)
                        {
                            respondToChat(i, friend.chatCategory, friend.chatSubject);
                            // Only one friend's bubble is answered per scan.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * friendIndex -1 means the player's bubble. Category 1 subjects 0 to 3 from the player become
     * activity state changes; a busy friend changes nothing and shows no reply, yet the bubble
     * still counts as answered.
     */
    void respondToChat(int friendIndex, int chatCategory, int chatSubject)
    {
        Friend friend = friendIndex > -1 ? highSchool.friends.get(friendIndex) : null;

        int cat;

        // A fresh lag for the next response.
        delayedResponse = MathUtils.random(0.25f, 0.75f);

        switch (chatCategory)
        {
            case 0:
                cat = MathUtils.randomBoolean() ? 0 : 3;
                displayChat(cat, MathUtils.random(highSchool.chatR[cat].length - 1), false);
                break;
            case 1:
                if (chatSubject > 3 || friend != null)
                {
                    // Suggestions from friends, or subjects above 3, get only a category 0 reply
                    // whose subject is drawn from the emojiR range.
                    displayChat(0, MathUtils.random(highSchool.emojiR.length - 1), false);
                } else
                {
                    if (!usingBucket && !onDanceMachine && !throwingCupcakes && !inCannon && !cannonFlying)
                    {
                        switch (chatSubject)
                        {
                            case 0:
                                stateMachine.changeState(FriendState.DANCING);
                                break;
                            case 1:
                                stateMachine.changeState(FriendState.CANNON);
                                break;
                            case 2:
                                stateMachine.changeState(FriendState.CUPCAKES);
                                break;
                            case 3:
                                stateMachine.changeState(FriendState.BUCKET);
                                break;
                        }
                        if (MathUtils.randomBoolean())
                            displayChat(2, 1, false);
                        else
                            displayChat(3, MathUtils.random(1), false);
                    }
                }
                break;
            case 2:
                if (chatSubject == 0)
                {
                    displayChat(2, 0, false);
                } else
                {
                    displayChat(2, MathUtils.random(highSchool.subjectR.length - 1), false);
                }
                break;
            case 3:
                if (MathUtils.randomBoolean())
                    displayChat(0, MathUtils.random(highSchool.chatR[0].length - 1), false);
                else
                    displayChat(3, MathUtils.random(highSchool.chatR[3].length - 1), false);
                break;
            case 4:
                // Replies to a category 4 bubble with this friend's own country.
                displayChat(4, country, false);
                break;
        }

        if (friend != null) friend.chatAnswered = true;
        else highSchool.chatAnswered = true;
    }

    void displayChat(int chatCategory, int chatSubject, boolean setDelay)
    {
        // setDelay true leaves the bubble open for replies; replies pass false so they are never
        // answered in turn.
        chatAnswered = !setDelay;

        chatBubbleT = 3f;
        this.chatCategory = chatCategory;
        this.chatSubject = chatSubject;
    }

    StateMachine<Friend, FriendState> getStateMachine()
    {
        return stateMachine;
    }

    /**
     * Rejection sampling: draws until it hits a state other than exclude and RUN_TO_ACTIVITY,
     * which is only entered by the activity states themselves.
     */
    FriendState randomizeState(FriendState exclude)
    {
        while (true)
        {
            int size = FriendState.values().length;
            FriendState newState = FriendState.values()[MathUtils.random(size - 1)];

            if (newState != exclude && newState != FriendState.RUN_TO_ACTIVITY)
            {
                return newState;
            }
        }
    }

    void startMoving(boolean right)
    {
        stoodStillT = 0;
        movingRight = right;
        movingLeft = !right;
    }

    void stopMoving()
    {
        movingLeft = false;
        movingRight = false;
    }

    void move()
    {
        moveVertically();

        // In flight, velX drops by 150 per second (delta*60*2.5) and x advances at 0.65 of it;
        // from firePet's 1900 that is about 1235 px/s at first. Walking and animation are skipped.
        if (cannonFlying)
        {
            velX -= (delta * 60 * 2.5f);
            bounds.x += delta * velX * 0.65f;
            return;
        }

        // 260 px/s on foot, 416 px/s with the bucket.
        float speed = 260;
        float bucketMultiplier = 1.6f;

        if (movingLeft)
        {
            bounds.x -= delta * speed * (!usingBucket ? 1 : bucketMultiplier);
            bounds.x = Math.max(bounds.x, -280);
        } else if (movingRight)
        {
            bounds.x += delta * speed * (!usingBucket ? 1 : bucketMultiplier);
            // x is clamped to -280 on the left and 3274 minus width on the right.
            bounds.x = Math.min(bounds.x, 3274 - bounds.width);
        }
        if (movingUp)
        {
            bounds.y += delta * speed;
        } else if (movingDown)
        {
            bounds.y -= delta * speed;

            if (bounds.y < 170)
            {
                bounds.y = 170;
                velY = 0;
                timesJumped = 0;
                movingDown = false;
                onGround = true;
            }
        }

        // With no horizontal movement the idle animation is used unless the pet is rising or
        // descending above ground; walk or idle is only set on the ground and when no jump
        // animation is playing, so a jump plays out.
        if (!movingRight && !movingLeft)
        {
            if (!movingUp && (!movingDown || !(bounds.y > 170)) || pet.isAnimationTypeActive(Pet.jumpingAnimations))
            {
                if (!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround) pet.setAnimation("idle0", true);
            } else pet.setAnimation("walk", 0, true);
        } else if (!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround) pet.setAnimation("walk", 0, true);
    }

    private void moveEyes()
    {
        // Angle and length of the skeleton's last-frame displacement steer the eyes, with strength
        // scaled by 3.2; after 2 s standing still the eyes wander instead.
        float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
        deltaX = Math.abs(pet.spine.getX() - prevSkelX);
        deltaY = Math.abs(pet.spine.getY() - prevSkelY);

        if (stoodStillT > 2)
        {
            pet.moveEyesRandomly();
        } else
        {
            pet.lookTowardAngle(angle, (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);
        }
        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    void moveVertically()
    {
        if (onGround) return;

        float mult = cannonFlying ? 0.65f : 1;

        // Gravity of 1500 per second squared (0.65 of that in cannon flight), applied only while
        // velY is above -700, which caps the fall speed.
        if (velY > -700) velY -= delta * 60 * 25 * mult;
        bounds.y += delta * velY;

        float floor = usingBucket ? 130 : 170;

        // Requiring velY < 0 lets a rising pet pass the floor: firePet starts at y 131 below the
        // 170 floor with velY 1100 and does not land at once.
        if (bounds.y <= floor && velY < 0)
        {
            bounds.y = floor;
            velY = 0;
            timesJumped = 0;
            onGround = true;

            // Landing ends a cannon flight and straightens the pet.
            if (cannonFlying)
            {
                velX = 0;
                pet.setRotation(0);
                cannonFlying = false;
            }
        }
    }

    /**
     * Also restarts the state clock, so every enter that calls this gets a full duration.
     */
    void setTimeInState(float timeInState)
    {
        stateT = 0;
        this.timeInState = timeInState;
    }

    void jump()
    {
        // At most two jumps before landing.
        if (timesJumped > 1) return;

        timesJumped++;
        onGround = false;
        movingDown = false;
        movingUp = false;
        velY = 550;
        // A 25% mouth variant, with a sound only when the player is within 390 px.
        if (MathUtils.randomBoolean(0.25f))
        {
            if (playerNearby()) g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.15f);
            pet.setAnimation("jump_mouth", 4, false);
        } else
        {
            pet.setAnimation("jump", 4, false);
        }
    }

    boolean playerNearby()
    {
        return Math.abs(bounds.x - highSchool.bounds.x) < 390;
    }

    void draw()
    {
        // The pet is hidden while loaded in the cannon.
        if (inCannon) return;

        float centre = bounds.x + bounds.width / 2;

        if (!throwingCupcakes) pet.draw(centre, bounds.y, delta);

        if (usingBucket)
        {
            // The bucket follows the jump bone, scaled by 0.405 to match the pet size set in the
            // constructor.
            m.drawTexture(highSchool.bucketR, bounds.x + bounds.width / 2 + (jumpBone.getX() * 0.405f), bounds.y + 80 + (jumpBone.getY() * 0.405f));
        }

        // The bubble is drawn only for a category and subject inside chatR; otherwise the name
        // shows.
        if (chatBubbleT > 0 && chatCategory < highSchool.chatR.length && chatSubject < highSchool.chatR[chatCategory].length)
        {
            // Alpha is chatBubbleT clamped to 0..1, so the bubble fades during its final second.
            b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
            m.drawTexture(highSchool.chatBubbleR, centre + 60, bounds.y + 90);
            m.drawTexture(highSchool.chatR[chatCategory][chatSubject], centre + 60, bounds.y + 98);
            b.setColor(Color.WHITE);
        } else if (name != null)
        {
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.5f);
            // The name is centred in a 300 px wide box over the skeleton's x.
            a.font.draw(b, name, pet.spine.getX() - (300 / 2), 120 + bounds.y, 300, 1, true);
        }
    }

    /**
     * For DANCING any dance machine that accepts bounds counts; states without an activity return
     * false.
     */
    public boolean atActivityLocation(FriendState location)
    {
        switch (location)
        {
            case DANCING:
                for (DanceMachine danceMachine : highSchool.danceMachines)
                {
                    if (danceMachine.canEnterDanceMachine(bounds)) return true;
                }
                break;
            case CUPCAKES:
                return highSchool.cupcakes.canStart(bounds);
            case BUCKET:
                return HighSchool.atBucketLocation(bounds);
            case CANNON:
                return HighSchool.atCannonLocation(bounds);
        }
        return false;
    }

    public void setMoveToActivity(FriendState stateLocation)
    {
        this.stateLocation = stateLocation;
        moveToLocation(stateLocation);
    }

    void moveToLocation(FriendState location)
    {
        // left is true when the pet's centre lies left of the target, and passing it to
        // startMoving(right) sends the pet rightward toward it.
        boolean left = false;
        float midX = bounds.x + bounds.width / 2;

        switch (location)
        {
            case DANCING:
                // Aims at the middle entry of the dance machine list.
                DanceMachine closestDM = highSchool.danceMachines.get(highSchool.danceMachines.size / 2);
                left = midX < closestDM.getDanceMachineCenterX();
                break;
            case CUPCAKES:
                // The cupcake station is always approached moving left.
                left = false;
                break;
            case BUCKET:
                left = midX < (HighSchool.BUCKET_MIN_X + HighSchool.BUCKET_MAX_X) / 2;
                break;
            case CANNON:
                left = midX < highSchool.cannon.getX();
                break;
            default:
                // Other states leave movement unchanged.
                return;
        }
        startMoving(left);
    }

    void moveInRandomDirectionForRandomTime()
    {
        // Walks in a random direction; a new direction is picked after 1 to 5 s.
        startRandomMoveT = MathUtils.random(1f, 5f);
        startMoving(MathUtils.randomBoolean());
    }

    public void enterDancing()
    {

    }

    public void enterRunJump()
    {
        moveInRandomDirectionForRandomTime();
    }

    public void updateRunJump()
    {
        // Turns around 5 px before each clamp in move, so the pet never sits on a wall.
        if (movingRight && bounds.x + bounds.width > 3274 - 5)
        {
            Main.out("Reached right edge, move left..");
            startMoving(false);
        }
        if (movingLeft && bounds.x < -280 + 5)
        {
            Main.out("Reached left edge, move right..");
            startMoving(true);
        }

        // A bubble over 1 s old stops the pet to talk; once stopped with the bubble fading, it
        // sets off again.
        if (chatBubbleT > 1)
        {
            stopMoving();
        } else if (!movingLeft && !movingRight)
        {
            moveInRandomDirectionForRandomTime();
        }

        // The direction timer only runs while not chatting.
        if (startRandomMoveT > 0 && chatBubbleT < 1 && (startRandomMoveT -= delta) <= 0)
        {
            moveInRandomDirectionForRandomTime();
        }

        updateRandomJumping();
    }

    void updateRandomJumping()
    {
        // Jumps only while not chatting, then schedules the next jump 0.8 to 4 s later.
        if (randomJumpT > 0 && chatBubbleT < 1 && (randomJumpT -= delta) <= 0 && timesJumped < 2)
        {
            randomJumpT = MathUtils.random(0.8f, 4f);
            jump();
        }
    }

    public void enterIdleChat()
    {
        randomChatT = MathUtils.random(0.3f, 1.2f);
    }

    void updateIdleChat()
    {
        if (randomChatT > 0 && (randomChatT -= delta) <= 0)
        {
            // The last category of chatR is left out here; category 4 is instead picked with a 3%
            // chance below.
            int chatCategory = MathUtils.random(highSchool.chatR.length - 2);
            int chatSubject = MathUtils.random(highSchool.chatR[chatCategory].length - 1);

            if (MathUtils.randomBoolean(0.03f))
            {
                chatCategory = 4; //Display Friend Flag
                chatSubject = country;
            }

            // setDelay true leaves the bubble open for others to answer; the next one follows 3.7
            // to 6.8 s later.
            displayChat(chatCategory, chatSubject, true);
            randomChatT = MathUtils.random(3.7f, 6.8f);
        }
    }

    public void enterRunToActivity()
    {
        randomJumpT = MathUtils.random(0.5f, 2.5f);
    }

    void updateRunToActivity()
    {
        updateRandomJumping();

        // Chat pauses the run; moveToLocation re-aims once the bubble fades.
        if (chatBubbleT > 1)
        {
            stopMoving();
        } else if (!movingRight && !movingLeft)
        {
            moveToLocation(stateLocation);
        }

        if (atActivityLocation(stateLocation))
        {
            stopMoving();
            // Returns to the activity state that sent the pet here, whose enter runs again and now
            // finds the pet in place.
            stateMachine.revertToPreviousState();
        }
    }

    public void updateDancing()
    {
        if (!onDanceMachine)
        {
            for (DanceMachine danceMachine : highSchool.danceMachines)
            {
                if (danceMachine.canEnterDanceMachine(bounds))
                {
                    // The machine takes over positioning; it is remembered so exitDancing can
                    // release it.
                    danceMachine.active = true;
                    onDanceMachine = true;
                    danceMachine.startDancing(bounds, pet);
                    stopMoving();
                    activeDanceMachine = danceMachine;
                }
            }
        }
    }

    public void exitDancing()
    {
        if (onDanceMachine)
        {
            activeDanceMachine.stopDancingFriend();
            activeDanceMachine = null;
            onDanceMachine = false;
            // Each exit from an activity hops the pet off with a jump.
            jump();
        }
    }

    public void exitCupcakes()
    {
        if (throwingCupcakes)
        {
            throwingCupcakes = false;
            // cupcakeIndex is the slot returned by start, handed back on exit.
            highSchool.cupcakes.exit(cupcakeIndex);
            jump();
        }
    }

    public void updateCupcakes()
    {
        if (!throwingCupcakes && highSchool.cupcakes.canStart(bounds))
        {
            cupcakeIndex = highSchool.cupcakes.start(pet, bounds, false);
            stopMoving();
            throwingCupcakes = true;
        }
    }

    public void updateBucket()
    {
        // The bucket is only taken up at the bucket location and when no other friend holds it.
        if (usingBucket || !HighSchool.atBucketLocation(bounds) || highSchool.friendUsingBucket())
        {
            // While holding it, the pet chases the first drop once that drop is below y 400,
            // stopping within 3 px.
            if (usingBucket && !highSchool.drops.isEmpty() && highSchool.drops.first().bounds.y < 400)
            {
                float dif = highSchool.drops.first().bounds.x - (bounds.x + bounds.width / 2);
                if (Math.abs(dif) < 3) stopMoving();
                else startMoving(dif > 0);
            }
        } else
        {
            usingBucket = true;
            // Clearing onGround lets moveVertically drop the pet to the lower bucket floor of 130.
            onGround = false;
        }
    }

    public void stopUsingBucket()
    {
        usingBucket = false;
        // The jump lifts the pet off the lower floor; with usingBucket false it lands back at 170.
        jump();
    }

    public void prepareCannon()
    {
        highSchool.cannon.setAnimation("fire", false);
        highSchool.cannon.addAnimation("idle", true);
        highSchool.cannonBeingUsed = true;
        inCannon = true;
        // With a zero duration, CANNON's update leaves as soon as the pet is neither loaded nor
        // flying.
        timeInState = 0;
    }

    public void firePet()
    {
        highSchool.cannonBeingUsed = false;
        inCannon = false;
        cannonFlying = true;
        onGround = false;
        // Launches from a fixed point, tilted -56 degrees, with velY 1100 and velX 1900.
        pet.setRotation(-56);
        bounds.setPosition(147, 131);
        velY = 1100;
        velX = 1900;
    }

    private void updateCannonFlying()
    {
        // Spins the pet 130 degrees per second while airborne.
        pet.setRotation(pet.getRotation() - delta * 130);
    }
}
