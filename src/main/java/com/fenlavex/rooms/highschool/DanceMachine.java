/*
 * Runs one rhythm-game dance machine in the high school room, placed by its index along the floor.
 * Each frame, update records the touch and, while the machine is active, updateMachine scrolls
 * arrow symbols across a screen window and scores taps on the four direction buttons. Tapping the
 * shared feature button starts or stops dancing. The player's bounds, the dancing flags and the
 * chosen machine index live on highSchool, so the machines coordinate through it. A machine can
 * also be active for another dancer, which then plays by random chance.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

public class DanceMachine extends BaseClass{
    static final float WIDTH = 221;
    HighSchool highSchool;
    int index;
    float posX;
    boolean active;
    Color lineColor = new Color();
    float lineLight;
    Array<Symbol> symbols = new Array<Symbol>();
    float symbolCD;
    /**
     * Holds the input's own circles, ordered left, right, down, up, so a button index matches a
     * Symbol type.
     */
    Circle buttonBounds[] = new Circle[4];
    Pet dancer = null;
    Vector3 tmp = new Vector3();
    public DanceMachine(Game game, HighSchool highSchool, int index){
        super(game);
        this.index = index;
        this.highSchool = highSchool;
        // Machines sit side by side from x 1431; index 2 starts at 1431 + 442 = 1873.
        posX = WIDTH * index + 1431;
        buttonBounds[0] = highSchool.input.leftCirc;
        buttonBounds[1] = highSchool.input.rightCirc;
        buttonBounds[2] = highSchool.input.downCirc;
        buttonBounds[3] = highSchool.input.upCirc;
    }
    public void update(float x, float y, boolean justTouched, float delta){
        this.x = x; this.y = y;
        this.justTouched = justTouched;
        this.delta = delta;
        if(active) updateMachine();
        
        // Only the machine the player chose reacts to the stop tap; every other machine checks
        // whether the player can start on it.
        if (highSchool.dancing && active && index == highSchool.danceMachineIndex){
            if(justTouched && highSchool.multiFeatureCirc.contains(x, y))
                stopDancing();
        }else{
            if(canEnterDanceMachine(highSchool.bounds) && !highSchool.cannonFlying){
                highSchool.canDance = true;
                if(justTouched && highSchool.multiFeatureCirc.contains(x, y)){
                    highSchool.dancing = true;
                    highSchool.danceMachineIndex = index;
                    highSchool.input.resetPointers();
                    // Clearing the input processor and resetting pointers keeps movement input
                    // from firing while dancing; stopDancing restores movement input.
                    Gdx.input.setInputProcessor(null);
                    startDancing(highSchool.bounds, g.pet);
                }
            }
        }
    }
    public void startDancing(Rectangle bounds, Pet dancer){
        dancer.spine.setAnimation("dance_idle", true);
        // Centres the player's bounds on the machine at a fixed floor height, whatever the dancer
        // argument is.
        bounds.setPosition(posX + WIDTH/2 + -highSchool.bounds.width/2, 245);
        active = true;
        this.dancer = dancer;
    }
    public boolean canEnterDanceMachine(Rectangle bounds){
        // Uses the horizontal centre of the bounds, so at least half of the player must stand over
        // the machine.
        return !active //machine is not being used
        && bounds.x + bounds.width/2 > posX && bounds.x + bounds.width/2 < posX + WIDTH; //inside of bounds
    }
    
    public float getDanceMachineCenterX(){
        return posX + WIDTH/2;
    }
    /**
     * The half-second interaction cooldown stops the same tap from starting the dance again at
     * once.
     */
    void stopDancing(){
        active = false;
        highSchool.dancing = false;
        highSchool.interractCD = 0.5f;
        highSchool.input.setActive(Input.InputType.MOVEMENT);
        highSchool.jump();
        dancer = null;
    }
    /**
     * Frees the machine from a non-player dancer without touching the player's dancing state or
     * input.
     */
    void stopDancingFriend(){
        dancer = null;
        active = false;
    }
    private void updateMachine(){
        // Iterates backwards so removeIndex does not skip the next symbol.
        for(int i = symbols.size-1; i >= 0; --i){
            Symbol s = symbols.get(i);
            s.update();
            if(!s.active) symbols.removeIndex(i);
        }
        
        lineLight -= delta * 3;
        symbolCD -= delta;
        if(symbolCD < 0){
            symbols.add(new Symbol());
            // Next spawn comes after 2.3 s, or with a 20% chance after 0.7 s.
            symbolCD = 2.3f - (MathUtils.randomBoolean(0.2f) ? 1.6f : 0); //occasionally spawn the next symbol sooner
        }
        if(active){ //machine is in use
            if(highSchool.dancing && highSchool.danceMachineIndex == index){ //player is dancing on this machine
                if(justTouched){
                    BUTTONS:
                    for(int i = 0; i < 4; ++i){ //button that was pressed
                        if(buttonBounds[i].contains(x, y)){
                            highSchool.input.onPressedButton(i);
                            for(Symbol s : symbols){
                                // The hit window is symbolX between 29 and 89 in the 118-wide
                                // screen; only the first unmatched symbol inside it is judged,
                                // because of the labelled break.
                                if(!s.matched && s.symbolX > 89 - 60 && s.symbolX < 89){
                                    s.setMatched();
                                    s.setShrink();
                                    lineLight = 1.5f;
                                    
                                    // Button index equals symbol type on a hit; a wrong button
                                    // still uses up the symbol, showing red.
                                    if(s.type == i){ //SUCCESS
                                        lineColor.set(0.14901961f, 0.9764706f, 0.18431373f, 1);
                                        g.addCoins(5);
                                        highSchool.coinManager.addCoins(5, posX + WIDTH/2, 151 + 223);
                                        g.playSound(a.coinS); //coin sound
                                        g.playSound(highSchool.symbolSound[s.type]); //dance sound
                                        // Maps symbol type to a dance clip, for example type 0
                                        // plays dance2, then the idle loop is queued.
                                        int[] danceNum = new int[]{2, 1, 3, 0};
                                        int animIndex = danceNum[s.type];
                                        g.pet.spine.setAnimation("dance"+animIndex, false);
                                        g.pet.spine.addAnimation("dance_idle", true);
                                    }else{
                                        lineColor.set(0.99215686f, 0.13333334f, 0.13333334f, 1);
                                    }
                                    break BUTTONS;
                                }
                            }
                        }
                    }
                }
            }else{ //Auto dance
                // random(50) is inclusive, so each frame has a 1 in 51 chance of a hit (rand 0)
                // and 1 in 51 of a miss (rand 1); with no break, every symbol in the window is
                // judged at once.
                int rand = MathUtils.random(50);
                for(Symbol s : symbols){
                    if(!s.matched && s.symbolX > 89 - 60 && s.symbolX < 89 && rand < 2){
                        s.setMatched();
                        s.setShrink();
                        lineLight = 1.5f;
                        if(rand == 0){
                            lineColor.set(0.14901961f, 0.9764706f, 0.18431373f, 1);
                            int[] danceNum = new int[]{2, 1, 3, 0};
                            int animIndex = danceNum[s.type];
                            dancer.spine.setAnimation("dance"+animIndex, false);
                            dancer.spine.addAnimation("dance_idle", true);
                        }else{
                            lineColor.set(0.99215686f, 0.13333334f, 0.13333334f, 1);
                        }
                    }
                }
            }
        }
    }
    public void draw(){
        b.draw(highSchool.danceMachineR, posX, 151);
        if(active){
            
            b.draw(a.blackR, posX + 42, 151 + 192, 118, 62);
            // lineLight starts at 1.5 and loses 3 per second, so the flash lasts half a second; at
            // full light the lines are scaled 2.8 wide and 1.15 tall.
            if(lineLight > 0){
                b.setColor(lineColor);
                m.drawTexture(highSchool.danceLineR, posX + WIDTH/2-30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
                m.drawTexture(highSchool.danceLineR, posX + WIDTH/2+30, 374, 1 + lineLight * 1.2f, 1 + lineLight * 0.1f, 0);
                b.setColor(Color.WHITE);
            }else{
                m.drawTexture(highSchool.danceLineR, posX + WIDTH/2-30, 374);
                m.drawTexture(highSchool.danceLineR, posX + WIDTH/2+30, 374);
            }
            // Flushing first keeps the already batched machine art from being clipped by the
            // scissor.
            b.flush();
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            tmp.set(posX + 42, 151 + 192, 0);
            // Projects the window's bottom-left corner to screen space with an 800 by 480
            // viewport.
            Vector3 pos = highSchool.cam.project(tmp, 0, 0, 800, 480);
            
            // Width and height are the 118 by 62 window divided by camera zoom and the Tools scale
            // factors, so only arrows inside the window are drawn.
            HdpiUtils.glScissor((int)(pos.x/Tools.Sx), (int)(pos.y/Tools.Sy), //starting position 
            (int)(118/highSchool.cam.zoom/Tools.Sx), (int)(62/highSchool.cam.zoom/Tools.Sy)
            );
            
            for(Symbol s : symbols){
                s.draw(posX + 42, 151 + 223);
            }
            // Flushing before disabling the scissor makes the clip apply to the symbol draws.
            b.flush(); 
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST); 
        }
    }
    /**
     * An arrow moving right across the window at 100 units per second until it leaves or shrinks
     * away.
     */
    class Symbol {
        float symbolX;
        float size = 1;
        boolean active = true;
        int type;
        boolean matched;
        boolean shrink;
        public Symbol(){
            type = MathUtils.random(3);
            // Starts half its width left of the window edge, so it slides in from off screen.
            symbolX = -a.w(highSchool.danceArrowR[type])/2;
        }
        public void setMatched(){
            matched = true;
        }
        void setShrink(){
            shrink = true;
        }
        void update(){
            if(!shrink) symbolX += 100 * delta;
            // Ends once fully past the right edge, 118 plus half the arrow width.
            if(symbolX > 118 + a.w(highSchool.danceArrowR[type])/2) active = false;
            // An arrow that passes the hit window untouched is marked matched, so it can no longer
            // be judged.
            if(!matched && symbolX > 89){
                matched = true;
            }
            // Matched arrows stop moving and shrink at 2 per second, vanishing in half a second.
            if(shrink){
                size -= delta * 2;
                if(size < 0){
                    size = 0;
                    active = false;
                }
            }
        }
        void draw(float startX, float startY){
            m.drawTexture(highSchool.danceArrowR[type], symbolX + startX, startY, 0.95f * size, 0);
        }
        
    }
}
