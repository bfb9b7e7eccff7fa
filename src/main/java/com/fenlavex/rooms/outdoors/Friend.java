/*
 * Drives one computer-controlled figure in the outdoor scene: it wanders and jumps, walks to the
 * trampoline, slide, teeter or jumping rope, and trades timed chat bubbles with the Outdoor
 * instance o and with the other friends in o.friends. Each frame, update() ticks the skateboard
 * and balls, the timers and the state machine, which sets movement flags through the enter/update
 * methods below. It then scans for chat, aims the eyes, and moves the figure one of three ways:
 * slide, teeter or move. Position lives in bounds, with y = 170 as the ground line. The support
 * flags (onGround, onLadder, onSlide, onTeeter, onSkateboard, onPlatform) decide whether gravity
 * and walk or idle animations apply. Other friends read chatBubbleT, chatCategory, chatSubject and
 * chatAnswered to decide whether to reply.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Pet;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.utils.BaseClass;

public class Friend extends BaseClass {

    String name;
    Rectangle bounds = new Rectangle();
    Outdoor o;
    int index, country;
    public StateMachine<Friend, FriendState> stateMachine;
    Skateboard skateboard;
    Pet pet;
    boolean onGround, onLadder, onSlide, onTeeter;
    boolean movingUp, movingDown, movingRight, movingLeft,
            onSkateboard, onPlatform, teeterOnRightSide;
    float prevSkelX, prevSkelY, deltaX, deltaY, slideCD,
        randomJumpT, startRandomMoveT, tryEnterTeeterT, teeterJumpT, jumpingRopeX,
            randomChatT;
    /**
     * Rope angle in degrees that triggers a jump in updateJumpingRope; each jump draws a new value
     * from 130 to 160.
     */
    float degToJumpAt = 145f, stateT, timeInState;
    boolean chatAnswered;
    int timesJumped, chatCategory, chatSubject;
    /**
     * Reply delay in seconds: scanForChat only answers bubbles whose 3-second timer is below 3 -
     * delayedResponse. With 0.4, a bubble can be answered once it has shown for 0.4 s.
     */
    float chatBubbleT, stoodStillT, velY, targetX, delayedResponse = MathUtils.random(0.25f, 0.65f);
    /**
     * Target activity that RUN_TO_ACTIVITY walks toward; set by setMoveToActivity.
     */
    FriendState stateLocation;
    /**
     * Countdown to the next chat scan; the first scan comes after 0.5 s, then one every 0.05 s.
     */
    float scanChatT = .5f;

    Array<Ball> balls = new Array<Ball>();

    Friend(Game game, Outdoor o, int index){
        super(game);
        this.o = o;
        this.index = index;


        stateMachine = new DefaultStateMachine<Friend, FriendState>(this);
        stateMachine.changeState(FriendState.RUN_JUMP);

        skateboard = new Skateboard(game,o,this);

        pet = new Pet(game, false);
        pet.setIdle();
        pet.resetClothes();
        pet.setSize(0.35999998f);
        pet.mood = 1;


        bounds.width = o.bounds.width;
        bounds.height = o.bounds.height;

        onGround = true;


        // index picks one of four start slots, so it must be 0 to 3: index 0 starts at x -200 and
        // index 3 at x 200, all on the ground line.
        setPosition(new int[]{-200,-100,100,200}[index],170f);

        balls.add(new Ball(game,o,100,500,0,false));
        balls.add(new Ball(game,o,-200,300,1,false));
        balls.add(new Ball(game,o,-644,300,2,false));
    }

    /**
     * Randomizes the look, then picks a random name and a country index into o.flagR;
     * updateIdleChat and respondToChat show that country as a category-4 bubble.
     */
    void onAssetsLoaded(){
        pet.randomizeAppearence();

        name = Dummy.Names[MathUtils.random(Dummy.Names.length-1)];
        country = MathUtils.random(o.flagR.length-1);

        pet.resetClothes();
    }

    void dispose(){
        pet.disposeBotClothes();
    }

    /**
     * Moves down the slide at 520 units per second along o.slideAngle. On reaching the ground line
     * it clamps y, leaves the slide, straightens the skeleton and rerolls the cooldowns.
     */
    void slide() {

        bounds.x += delta * 260f*2 * MathUtils.cosDeg(o.slideAngle);
        bounds.y += delta * 260f*2 * MathUtils.sinDeg(o.slideAngle);

        if (bounds.y < 170f) {
            bounds.y = 170f;
            onGround = true;
            onSlide = false;

            // While slideCD runs, updateSlide behaves like RUN_JUMP before it walks back to the
            // ladder.
            slideCD = MathUtils.random(1.3f, 2.4f);
            startRandomMoveT = MathUtils.random(0.1f,0.5f);
            randomJumpT = MathUtils.random(0.5f,1.1f);

            pet.spine.setRotation(0f, "root");
        }
    }

    void setPosition(float x, float y){
        bounds.x = x;
        bounds.y = y;
    }

    /**
     * Timers and the state machine run before the movement call, so flags a state sets this frame
     * take effect in the same frame.
     */
    void update(float delta){
        this.delta = delta;

        skateboard.update(delta);

        for(Ball ball : balls) ball.update(delta);



        pet.setShadowActive(bounds.y <= 170f);

        chatBubbleT -= delta;

        // deltaX and deltaY come from the previous frame's moveEyes. stoodStillT is only reset by
        // startMoving and startMovingVertically, so it grows while the skeleton stays put.
        if(deltaX == 0 && deltaY == 0){
            stoodStillT += delta;
        }

        stateT+=delta;

        stateMachine.update();

        scanForChat();



        moveEyes();

        // Only one motion mode runs per frame; slide and teeter bypass move() and therefore
        // gravity.
        if(onSlide){
            slide();
        }
        else if(onTeeter){
            updateOnTeeter();
        }
        else{
            move();
        }
    }




    /**
     * Checks o's bubble first, then the other friends in index order, and answers only the first
     * match. A bubble qualifies when it is still showing, has been up longer than delayedResponse,
     * is not yet answered and is within 350 units horizontally.
     */
    private void scanForChat(){
        if(scanChatT>0) {
            scanChatT -= delta;

            if (scanChatT <= 0) {
                scanChatT = 0.05f;
                if (o.chatBubbleT > 0 && o.chatBubbleT < 3f - delayedResponse
                && Math.abs(bounds.x-o.bounds.x)<350 && !o.chatAnswered) {
                    respondToChat(-1, o.chatCategory, o.chatSubject);
                    return;
                } else {
                    for (int i = 0; i < o.friends.size; i++) {
                        if (i != index) {
                            Friend f = o.friends.get(i);
                            if (f.chatBubbleT > 0 && f.chatBubbleT < 3f - delayedResponse &&
                                    !f.chatAnswered && Math.abs(bounds.x - f.bounds.x)<350) {
                                respondToChat(i, f.chatCategory, f.chatSubject);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * i = -1 means the bubble came from o, otherwise from o.friends[i]. The reply depends on the
     * incoming category, and the source is then marked answered so nobody else replies to it.
     */
    void respondToChat(int i, int chatCategory, int chatSubject){
        Friend friend = null;
        if(i>-1){
            friend = o.friends.get(i);
        }

        delayedResponse = MathUtils.random(0.25f,0.75f);

        switch(chatCategory){
            case 0: case 3:
                // Categories 0 and 3 are answered with a random bubble from either category 0 or
                // category 3.
                int category = MathUtils.randomBoolean()?0:3;
                displayChat(category,
                        MathUtils.random(o.chatR[category].length-1),false);
                break;
            case 1:
                // Only subjects 0 to 3 from o act as activity invitations; larger subjects, or any
                // category-1 bubble from a friend, get a random category-0 reply instead.
                if(chatSubject>3 || friend != null){
                    displayChat(0,MathUtils.random(o.emojiR.length-1),false);
                    break;
                }

               // While sliding or on the teeter the invitation is ignored, yet the source is still
               // marked answered below.
               if(!onTeeter && !onSlide) {
                   if (chatSubject == 0) {
                       stateMachine.changeState(FriendState.TRAMPOLINE);
                   } else if (chatSubject == 1) {
                       stateMachine.changeState(FriendState.JUMPING_ROPE);
                   } else if (chatSubject == 2) {
                       stateMachine.changeState(FriendState.SLIDE);
                   } else {
                       stateMachine.changeState(FriendState.TEETER);
                   }

                   if(MathUtils.randomBoolean()){
                       displayChat(2,1,false);
                   }
                   else {
                       displayChat(3, MathUtils.random(1), false);
                   }
               }
                break;
            case 2:
                if(chatSubject == 0){
                    displayChat(2,0,false);
                }
                else {
                    displayChat(2, MathUtils.random(o.subjectR.length - 1), false);
                }
                break;
            // Category 4 is answered by showing this friend's own flag.
            case 4:
                displayChat(4,country,false);
                break;
        }

        if(friend!=null) {
            friend.chatAnswered = true;
        }
        else{
            o.chatAnswered = true;
        }

    }

    /**
     * answered is stored inverted. Idle chat passes true, which leaves chatAnswered false so
     * others may reply; replies pass false, so nobody replies to a reply. The bubble lasts 3 s,
     * and draw fades it out over the last second.
     */
    void displayChat(int category, int subject, boolean answered){
        chatAnswered = !answered;
        chatBubbleT = 3f;
        chatCategory = category;
        chatSubject = subject;
    }


    StateMachine<Friend, FriendState> getStateMachine () {
        return stateMachine;
    }

    /**
     * Rerolls until the state differs from current and is not RUN_TO_ACTIVITY, so at least two
     * other states must exist. For JUMPING_ROPE it also picks a spot at least 100 units inside the
     * rope ends.
     */
    FriendState randomizeState(FriendState current) {
        FriendState state;

        do{
            int categoryLength = FriendState.values().length;
            state = FriendState.values()[MathUtils.random(categoryLength - 1)];

        } while(state == current || state == FriendState.RUN_TO_ACTIVITY);

        if(state == FriendState.JUMPING_ROPE){
            jumpingRopeX = MathUtils.random(o.jumpingRope.ropeStart + 100, o.jumpingRope.ropeEnd - 100);
        }
        return state;
    }

    /**
     * Pins the figure, horizontally centered, onto the chosen seat and tilts the skeleton by the
     * teeter tween's x value.
     */
    private void updateOnTeeter(){
        if(teeterOnRightSide){
            bounds.setPosition(o.teeter.rightSitPoint.x-bounds.width/2f, o.teeter.rightSitPoint.y);
        }
        else {
            bounds.setPosition(o.teeter.leftSitPoint.x-bounds.width/2f, o.teeter.leftSitPoint.y);
        }
        pet.setRotation(0f);
        pet.spine.setRotation(o.teeter.tween.getX(),"root");
    }

    void startMoving(boolean movingRight) {
        stoodStillT = 0f;
        this.movingRight = movingRight;
        movingLeft = !movingRight;

    }

    void startMovingVertically(boolean up) {
        stoodStillT = 0f;
        movingUp = up;
        movingDown = !movingUp;

    }

    void stopMoving() {
        movingRight = false;
        movingLeft = false;
    }

    void stopMovingVertically() {
        movingUp = false;
        movingDown = false;
    }

    /**
     * Moves the skateboard under x with velocity dir. It lifts the friend to 14 units above the
     * board if lower and clears onGround, so gravity stays off while onSkateboard is set.
     */
    void onSkateboard(int x, int dir){
        skateboard.inactiveT = 0;
        skateboard.vel = dir;
        skateboard.bounds.x = x;
        onSkateboard = true;
        onGround = false;
        if(bounds.y<skateboard.bounds.y+14){
            bounds.y = skateboard.bounds.y+14;
        }
    }

    /**
     * Puts the figure at x 1360 tilted 30 degrees. onSlide makes update call slide() from now on,
     * and leaving the ladder here avoids two support flags being set at once.
     */
    void startSliding(){
        bounds.x = 1360;
        pet.spine.setRotation(30f, "root");
        pet.setAnimation("idle0", true);
        onSlide = true;
        if (playerNearby()) {
            g.playSound(a.slideS, 0.3f);
        }
        onLadder = false;
    }

    /**
     * Applies gravity first, then walks at 260 units per second, clamped to x from -2000 to 1792
     * minus the width.
     */
    void move() {
        moveVertically();
        if (movingLeft) {
            bounds.x -= delta * 260f;

            //Check for the left outdoor bound
            bounds.x = Math.max(bounds.x, -2000f);
        } else if (movingRight) {
            bounds.x += delta * 260f;

            //Check for the right outdoor bound
            bounds.x = Math.min(bounds.x, 1792f - bounds.width);
        }

        if (movingUp) {
            bounds.y += delta * 260f;

            // When o.checkForLadders reports a hit at x 1371, climbing stops at y 391; otherwise a
            // friend flagged onLadder stops at 546.
            if(o.checkForLadders(bounds, velY,1371)){
                if(bounds.y>391){
                    bounds.y = 391f;
                    movingUp = false;
                }
            }
            else if(onLadder){
                if(bounds.y>546){
                    bounds.y = 546f;
                    movingUp = false;
                }
            }

        } else if (movingDown) {
            // Climbing down ends at the ground line and resets the jump count like a normal
            // landing.
            bounds.y -= delta * 260f;

            if (bounds.y < 170f) {
                bounds.y = 170f;
                velY = 0;
                timesJumped = 0;
                movingDown = false;
                onGround = true;
            }
        }

        // Jump animations are never interrupted. Walking plays while moving sideways with support,
        // or while moving up, or moving down above the ground; idle plays when still and
        // supported.
        if (movingRight || movingLeft) {
            if (!pet.isAnimationTypeActive(Pet.jumpingAnimations) && (onGround||onLadder||onPlatform||onSkateboard)) {
                pet.setAnimation("walk",0,true);
            }
        } else if ((movingUp || movingDown && bounds.y > 170f) && !pet.isAnimationTypeActive(Pet.jumpingAnimations)) {
            pet.setAnimation("walk",0,true);
        } else if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && (onGround||onLadder||onPlatform||onSkateboard)) {
            pet.setAnimation("idle0",true);
        }

        // The bounce requires overlapping the trampoline, being above its bottom edge and falling,
        // and gives 450 to 800 upward. Setting timesJumped to 2 blocks further jump() calls until
        // landing.
        if(Intersector.overlaps(o.trampolineRect, bounds) && bounds.y > o.trampolineRect.y && velY < 0) {
            velY = MathUtils.random(450,800);
            pet.setAnimation("jump",4,false);
            if(playerNearby()) {
                g.playSound(a.boingS[MathUtils.random(0, 3)], 0.1f);
            }
            timesJumped = 2;
        }

    }

    /**
     * Eye direction comes from the skeleton's movement since last frame, and the look distance is
     * that movement times 3.2. A 3, 4 step gives 5 × 3.2 = 16. After more than 2 s standing still,
     * the eyes wander randomly instead.
     */
    private void moveEyes(){
        float angle = MathUtils.atan2(pet.spine.getY()-prevSkelY,pet.spine.getX()-prevSkelX);
        angle*=MathUtils.radiansToDegrees;

        deltaX = Math.abs(pet.spine.getX()-prevSkelX);
        deltaY = Math.abs(pet.spine.getY()-prevSkelY);

        if(stoodStillT>2f){
            pet.moveEyesRandomly();
        }
        else {
            pet.lookTowardAngle(angle,(float) Math.sqrt(deltaX*deltaX+deltaY*deltaY)*3.2f);
        }

        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    /**
     * Gravity applies only when no support flag is set. velY loses 1500 per second, and since the
     * -700 check comes before the subtraction it can overshoot by one frame's step. Reaching y 170
     * counts as landing.
     */
    void moveVertically() { //gravity
        if(onSlide||onLadder||onSkateboard||onGround||onPlatform){
            return;
        }
        if(velY>-700){
            velY -= delta * 60f * 25f;
        }
        bounds.y += velY * delta;

        if (bounds.y <= 170f) {
            bounds.y = 170f;
            velY = 0;
            timesJumped = 0;
            onGround = true;
        }
    }

    /**
     * Restarts stateT and stores how long the current state should last; the state code compares
     * the two.
     */
    void setTimeInState(float duration){
        stateT = 0;
        timeInState = duration;
    }

    /**
     * Allows at most two jumps before landing, because timesJumped is reset only on touchdown.
     * Clearing the support flags hands control to gravity in moveVertically. There is a 25% chance
     * of the mouth variant, with a sound when o is close.
     */
    void jump(){
        if(timesJumped>1){
            return;
        }
        timesJumped++;

        onGround = false;
        onPlatform = false;
        onSkateboard = false;

        movingDown = false;
        movingUp = false;

        velY = 550f;

        if(MathUtils.randomBoolean(0.25f)){
            if(playerNearby()) {
                g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.15f);
            }
            pet.setAnimation("jump_mouth",4,false);
        }
        else{
            pet.setAnimation("jump",4,false);
        }
    }

    /**
     * True when within 390 units of o horizontally; used to gate sounds.
     */
    boolean playerNearby(){
        return Math.abs(bounds.x-o.bounds.x)<390;
    }

    public void drawBalls(){
        for(Ball ball:balls) ball.draw();
    }

    public void drawSkateboard(){
        skateboard.draw();
    }

    /**
     * Draws the pet centered on bounds. The bubble shows only while its category and subject index
     * into o.chatR, with alpha equal to the time left clamped to 1, so it fades in the last
     * second. Otherwise the name is drawn in a 300-wide centered box.
     */
    void draw(){

        float drawX = bounds.x + bounds.width/2f;
        pet.draw(drawX,bounds.y,delta);

        if(chatBubbleT>0&&chatCategory<o.chatR.length && chatSubject < o.chatR[chatCategory].length) {

            b.setColor(1f,1f,1f,MathUtils.clamp(chatBubbleT,0f,1f));
            m.drawTexture(o.chatBubbleR,drawX+60,bounds.y+90);
            m.drawTexture(o.chatR[chatCategory][chatSubject], drawX+60, bounds.y+98);


            b.setColor(Color.WHITE);
        }
        else if(name!=null){

            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.5f);
            a.font.draw(b,name, pet.spine.getX()-150, bounds.y + 120, 300, Align.center,true);
        }

    }

    /**
     * Zeroes velY so the climb starts from rest. Leaving the ladder also clears the vertical
     * movement flags.
     */
    private void setOnLadder(boolean onLadder){
        this.onLadder = onLadder;
        velY = 0f;
        onGround = false;
        if(!onLadder){
            movingUp = false;
            movingDown = false;
        }
    }

    /**
     * Places the figure and sets or clears onPlatform; velY is zeroed so a landing carries no fall
     * speed.
     */
    void setOnPlatform(boolean set, float newBX, float newBY){
        onPlatform = set;
        setPosition(newBX,newBY);
        velY = 0f;
    }

    /**
     * Registers or frees this friend's seat on o.teeter. When sitting down opposite an occupied
     * seat, the other rider's state time is set to 8 to 12 s through o.changeFriendsTimeInState.
     */
    void setTeeterActive(boolean active){
        onTeeter = active;
        onGround = false;
        tryEnterTeeterT = 0f;
        pet.setIdle();

        if(teeterOnRightSide){
            o.teeter.rightOccupied = active;
            o.teeter.botRightIndex = active ? index : -1;
        }
        else{
            o.teeter.leftOccupied = active;
            o.teeter.botLeftIndex = active ? index : -1;
        }

        if(!active){
            pet.spine.setRotation(0f, "root");
        }
        else{

            if(teeterOnRightSide && o.teeter.botLeftIndex>-1){
                o.changeFriendsTimeInState(o.teeter.botLeftIndex,MathUtils.random(8f,12f));
            }
            else if(!teeterOnRightSide && o.teeter.botRightIndex > -1){
                o.changeFriendsTimeInState(o.teeter.botRightIndex,MathUtils.random(8f,12f));
            }
        }
    }

    /**
     * The tolerance scales with one frame's walk step, 260 × delta. At delta 1/60 the slide allows
     * ±8.7, the teeter ±7.8 and the rope ±5.2. Each window is at least one step wide, so a walker
     * can't skip over the target. The trampoline instead requires bounds to fit fully inside it
     * horizontally.
     */
    public boolean atActivityLocation(FriendState location){

        float centerX = bounds.x+bounds.width/2f;

        switch(location){
            case TRAMPOLINE:
                return bounds.x>o.trampolineRect.x &&
                        bounds.x+bounds.width<o.trampolineRect.x+o.trampolineRect.width;
            case SLIDE:
                return Math.abs(centerX-1371)<delta*260f*2f;
            case TEETER:
                if(teeterOnRightSide){
                    return Math.abs(centerX-o.teeter.enterRightX)<delta*260f*1.8f;
                }
                else {
                    return Math.abs(centerX-o.teeter.enterLeftX)<delta*260f*1.8f;
                }
            case JUMPING_ROPE:
                return Math.abs(centerX-jumpingRopeX)<delta*260f*1.2f;
        }

        return false;
    }


    public void setMoveToActivity(FriendState location){
        stateLocation = location;
        moveToLocation(location);
    }

    /**
     * Only picks a walking direction toward the target; callers stop the walk once
     * atActivityLocation reports arrival.
     */
    void moveToLocation(FriendState location){
        float centerX = bounds.x+bounds.width/2f;

        switch(location){
            case TRAMPOLINE:
                startMoving(centerX < o.trampolineRect.x + o.trampolineRect.width/2f);
                break;
            case SLIDE:
                startMoving(centerX < 1371);
                break;
            case TEETER:
                startMoving(centerX < (teeterOnRightSide ? o.teeter.enterRightX : o.teeter.enterLeftX));
                break;
            case JUMPING_ROPE:
                startMoving(centerX < jumpingRopeX);
                break;
        }
    }

    void moveInRandomDirectionForRandomTime(){
        startRandomMoveT = MathUtils.random(1f,5f);
        startMoving(MathUtils.randomBoolean());
    }


    public void enterRunJump(){
        moveInRandomDirectionForRandomTime();
    }
    /**
     * Turns around 5 units before the clamps used in move(), and pauses while this friend's own
     * bubble has more than 1 s left. It restarts a random walk whenever standing still.
     */
    public void updateRunJump(){

        if(movingRight && bounds.x+bounds.width>1787){
            Main.out("Reached right edge, move left..");
            startMoving(false);
        }
        if(movingLeft && bounds.x<-1995){
            Main.out("Reached left edge, move right..");
            startMoving(true);
        }
        if(chatBubbleT>1f){
            stopMoving();
        }
        else if(!movingLeft && !movingRight){
            moveInRandomDirectionForRandomTime();
        }

        // Rerolls the direction every 1 to 5 s, but the timer only runs once the own bubble is
        // nearly gone.
        if(startRandomMoveT>0f && chatBubbleT<1f){
            startRandomMoveT-=delta;

            if(startRandomMoveT<=0f){
                moveInRandomDirectionForRandomTime();
            }
        }

        updateRandomJumping();
    }

    /**
     * If timesJumped is 2 or more when the timer expires, randomJumpT stays at or below zero.
     * Random jumping then stops until slide() or enterRunToActivity sets it again.
     */
    void updateRandomJumping(){
        if(randomJumpT>0f && chatBubbleT<1f){
            randomJumpT-=delta;
            if(randomJumpT<=0f) {
                if (timesJumped < 2) {
                    randomJumpT = MathUtils.random(0.8f, 4f);
                    jump();
                }
            }
        }

    }

    /**
     * Jumps only when standing lower than the trampoline's y and not already airborne.
     */
    public void updateTrampoline(){
        if(bounds.y<o.trampolineRect.y && timesJumped == 0) {
                jump();
        }


        if(startRandomMoveT>0f) {
            startRandomMoveT -= delta;

            if(startRandomMoveT<=0f){
                // Retargets every 0.2 to 0.9 s to a point within 120 units of the trampoline
                // center.
                targetX = o.trampolineRect.x+o.trampolineRect.width/2f-bounds.width/2f+
                        MathUtils.random(-120f,120f);
                startRandomMoveT = MathUtils.random(0.2f,0.9f);
            }
        }

        // Walks toward targetX with a 3-unit tolerance and snaps to it on overshoot, so the figure
        // doesn't jitter around the target.
        if(Math.abs(bounds.x-targetX)>3) {

            if (bounds.x > targetX && !movingLeft) {
                startMoving(false);
            } else if (bounds.x < targetX && !movingRight) {
                startMoving(true);
            }
        }

        if(movingRight && bounds.x>targetX){
            stopMoving();
            bounds.x = targetX;
        }
        else if(movingLeft && bounds.x<targetX){
            stopMoving();
            bounds.x = targetX;
        }

    }

    public void enterTrampoline(){
        targetX = o.trampolineRect.x+o.trampolineRect.width/2f-bounds.width/2f+MathUtils.random(-120f,120f);
    }

    /**
     * Runs and jumps until slideCD expires, then walks to the ladder at x 1371. On arrival it
     * stops, starts climbing, and slides once y reaches 386.
     */
    public void updateSlide(){
        if(onSlide){
            return;
        }

        if(slideCD > 0){
            updateRunJump();
            slideCD-=delta;

            if(slideCD<=0 && !atActivityLocation(FriendState.SLIDE)){
                moveToLocation(FriendState.SLIDE);
            }
        }
        else{

            if(atActivityLocation(FriendState.SLIDE)) {

                if (movingRight || movingLeft) {
                    stopMoving();
                }
                else if(!movingUp){
                   startMovingVertically(true);
                   setOnLadder(true);
                }

               if(bounds.y>=386){
                   stopMovingVertically();
                   startSliding();
               }
            }
        }
    }


    /**
     * Takes the right seat if it is free, otherwise the left one.
     */
    public void enterTeeter(){
        tryEnterTeeterT = MathUtils.random(0.3f,0.8f);
        teeterOnRightSide = !o.teeter.rightOccupied;
    }
    public void updateTeeter(){

        if(atActivityLocation(FriendState.TEETER) && (movingRight || movingLeft)) {
            stopMoving();
        }

        if(tryEnterTeeterT>0f){
            // The timer only runs out once the friend stands at the chosen entry point.
            if(tryEnterTeeterT>delta || atActivityLocation(FriendState.TEETER)) {
                tryEnterTeeterT -= delta;
            }

            // After the delay, at the entry point, the friend sits if the seat is still free.
            // Otherwise it switches sides, walks over and retries after 0.5 s.
            if(tryEnterTeeterT<=0f && atActivityLocation(FriendState.TEETER)){
                if(teeterOnRightSide && !o.teeter.rightOccupied){
                    setTeeterActive(true);
                }
                else if(!teeterOnRightSide && !o.teeter.leftOccupied){
                    setTeeterActive(true);
                }
                else {
                    teeterOnRightSide = !teeterOnRightSide;
                    moveToLocation(FriendState.TEETER);
                    tryEnterTeeterT = 0.5f;
                }
            }
            return;
        }

        // While seated, each time o.teeter.canJump allows this side, a push is scheduled 0.1 to
        // 0.4 s later. The sound plays only if the teeter is not already jumping.
        if(o.teeter.canJump(teeterOnRightSide)){
            if(teeterJumpT<=0){
                teeterJumpT = MathUtils.random(0.1f,0.4f);
            }
        }

        if(teeterJumpT>0){
            teeterJumpT-=delta;

            if(teeterJumpT<=0){
                if(playerNearby() && !o.teeter.jumping) {
                    g.playSound(o.teeterS, 0.4f);
                }
                o.teeter.jump();
            }
        }
    }
    public void exitTeeter(){
        if(onTeeter){
            setTeeterActive(false);
        }
    }


    public void enterIdleChat(){
        randomChatT = MathUtils.random(0.3f,1.2f);
    }

    /**
     * Picks a random category, leaving out the last entry of o.chatR, with a 3% chance of showing
     * the flag instead. The next bubble comes 3.7 to 6.8 s later, and these bubbles stay open for
     * replies.
     */
    void updateIdleChat(){

        if(randomChatT>0){
            randomChatT-=delta;

            if(randomChatT<=0){
                int randomCategory = MathUtils.random(o.chatR.length-2);
                int randomSubject = MathUtils.random(o.chatR[randomCategory].length-1);

                //Occasionally show the country flag
                if(MathUtils.randomBoolean(0.03f)){
                    randomCategory = 4;
                    randomSubject = country;
                }

                displayChat(randomCategory,randomSubject,true);
                randomChatT = MathUtils.random(3.7f,6.8f);
            }
        }
    }

    public void enterRunToActivity(){
        randomJumpT = MathUtils.random(0.5f,2.5f);
    }

    /**
     * On arrival the machine reverts to the previous state, so the activity that sent the friend
     * here resumes.
     */
    void updateRunToActivity(){

        updateRandomJumping();
        if(chatBubbleT>1f){
            stopMoving();
        }
        else if(!movingRight && !movingLeft){
            moveToLocation(stateLocation);
        }

        if(atActivityLocation(stateLocation)){
            stopMoving();
            stateMachine.revertToPreviousState();
        }
    }

    public void enterJumpingRope(){

    }

    /**
     * Jumps from the ground while the rope angle is between degToJumpAt and 180.
     */
    public void updateJumpingRope(){

        if(o.jumpingRope.deg>degToJumpAt && o.jumpingRope.deg<180) {
                if(timesJumped == 0){
                jump();
                degToJumpAt = MathUtils.random(130,160);
            }
        }

    }

}
