/*
 * Runs a Flappy-style mini game on an 800-tall, 480-wide orthographic camera, with a pet character
 * as the bird. Each frame, update either polls asset loading or advances scrolling, bird physics,
 * pipe recycling, scoring and collision, and draw then renders the world followed by the UI. Play
 * moves through states held in shared flags: the instructions overlay, an idle bounce while
 * waitingToStart, active flight, and a crash fall. When crashedT runs out, gameOver saves the
 * record and starts a transition whose listener calls reset for the next round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Flappy extends AppHandler {
    static final String folder = "flappy";
    static final String RecordKey = "Flappy_record";

    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final int MUSIC = 6;

    /**
     * Physics values are in world units per second; the bird's vertical speed is kept in birdAcc,
     * and GRAVITY is scaled by delta*60 where it is applied, so -28 removes 1680 units/s each
     * second.
     */
    protected static final float BIRD_RAD = 30;
    protected static final float JUMP_FORCE = 456;
    protected static final float GRAVITY = -28;
    protected static final float SCALE_LOW = 0.85f;
    protected static final float SCALE_HIGH = 0.95f;
    protected static final float PIPE_START = 900;
    protected static final float PIPE_HOR_DST = 360;
    /**
     * Vertical offset from a bottom pipe's y to its top pipe's y; with 445-tall hitboxes this
     * leaves an open gap of 650-445 = 205 units.
     */
    protected static final float PIPE_GAP = 650;
    protected static final float ROT_SPEED_DOWN = 80;
    protected static final float ROT_LIMIT_DOWN = 50;
    protected static final float ROT_SPEED_UP = 130;
    protected static final float ROT_LIMIT_UP = 20;

    /**
     * wingFlaps counts queued wing cycles (at most 2), and wingIndex is the current frame among
     * the four wing regions.
     */
    int score, wingIndex, wingFlaps, record;
    boolean crashed, waitingToStart, gameOver, instructions,
            isTouched, justTouched,
            pipeCollected,
            pipe1Collected, clearedpipe;
    /**
     * bk0/bk1 and ground0/ground1 are x positions of two leapfrogging 480-wide tiles; speed is
     * negative, so the scenery moves left.
     */
    float delta, birdY, birdRot, birdAcc, flapT, bk0, ground0, bk1,
            ground1, speed, x, y,
            instrAlpha, frameT, crashedT;
    int frame;
    OrthographicCamera cam;
    AssetManager manager;
    Sound flapS, dieS;
    TextureRegion pipeR, backgroundR, groundR, instructionsR, cloudR;
    TextureRegion[] wingR = new TextureRegion[4];
    Circle birdBounds = new Circle();
    Rectangle bottomPipeBounds = new Rectangle(), topPipeBounds = new Rectangle(),
            bottomPipe2Bounds = new Rectangle(), topPipe2Bounds = new Rectangle();
    ShapeRenderer debug;
    Transition transition;
    /**
     * pipe and pipe1 are the two recycled pipe pairs; x is the left edge, and y is the bottom
     * pipe's position, which also anchors the top pipe.
     */
    Vector2 pipe = new Vector2(PIPE_START, -PIPE_GAP);
    Vector2 pipe1 = new Vector2(PIPE_START + PIPE_HOR_DST,
            pipe.y);
    /**
     * Tap targets on the instructions panel (play and close) and the exit button, tested against
     * the touch point copied in update.
     */
    Circle playCirc = new Circle(192+120, 490 / 2f, 60), closeCirc = new Circle(168, 490 / 2f,60), exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
    Array<Coin> coins = new Array<>();
    Array<Cloud> clouds = new Array<>();
    ObjectShaker shaker;
    /**
     * Invoked when the game-over transition finishes; any code resets the round.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int code) {
            reset();
        }
    };

    /**
     * Builds the camera and transition and reads the stored best score; assets are not loaded here
     * but in load.
     */
    public Flappy(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = m.shapeRenderer;
        manager = game.appLoader.manager;
        shaker = new ObjectShaker();
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
        record=prefs.getInteger(RecordKey);
        for(int i=0;i<4;i++) clouds.add(new Cloud());
    }

    /**
     * Input is copied into fields first, so every helper called this frame sees the same touch
     * state; while assets load, nothing else runs.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        if (loadingAssets) {
            updateAssets();
            return;
        }
        shaker.update(delta);
        transition.update(delta);

        if(!crashed) {
            // The ground scrolls at full speed and the background at a third, which gives a
            // parallax effect.
            ground0+=delta*speed;ground1+=delta*speed;
            bk0+=delta*speed/3f;bk1+=delta*speed/3f;

            // A tile that has fully left the screen jumps 960 ahead, landing just behind its
            // partner: at -480 it moves to 480 while the other tile sits at 0.
            if(ground0 <= -WIDTH) ground0+=WIDTH*2;
            if(ground1 <= -WIDTH) ground1+=WIDTH*2;

            if(bk0 <= -WIDTH) bk0+=WIDTH*2;
            if(bk1 <= -WIDTH) bk1+=WIDTH*2;
        }

        if(justTouched && exitCirc.contains(x,y)&&!instructions) leave();

        // After a crash, the bird falls with capped gravity and tilts down to as far as -80
        // degrees, and the early return stops scrolling, pipes, scoring and input.
        if(crashed) {
            if(frame != 0) frame = 0;
            if(birdAcc > -800) birdAcc += GRAVITY*delta*60;
            if(birdY > -100) {
                birdY += birdAcc*delta;
                birdRot -= (ROT_SPEED_DOWN)*delta;
                if(birdRot < -ROT_LIMIT_DOWN-30) birdRot = -ROT_LIMIT_DOWN-30;
            }
            // The crashedT > 0 guard makes gameOver fire once, on the frame the 1.5 s countdown
            // crosses zero.
            if(crashedT > 0&&(crashedT -= delta)
                    <= 0) gameOver();
            return;
        } else {
            // Two-frame animation: it toggles every 0.1 s while rising in play, and otherwise
            // every 0.28 s.
            if(birdAcc > 0&&!waitingToStart) {
                frameT+=delta;
                if(frameT > 0.1f) {
                    frameT = 0;
                    if(++frame > 1) frame = 0;
                }
            } else {
                frameT+=delta;
                if(frameT > 0.28f) {
                    frameT = 0;
                    if(++frame > 1) frame = 0;
                    // In the idle state, each time the animation returns to frame 0 it gives a
                    // small hop with a wing beat and a flap sound.
                    if(waitingToStart&&frame == 0) {
                        birdAcc = 82.08f;
                        startWingAnimation();
                        g.playSound(flapS);
                    }
                }
            }
        }

        // Rotation eases toward the value of birdAcc, so it tilts up while rising and down while
        // falling, turning faster upward and clamped to between -50 and 20 degrees.
        if(birdRot > birdAcc) {
            birdRot -= (ROT_SPEED_DOWN)*delta;
            if(birdRot < birdAcc) birdRot = birdAcc;
            if(birdRot < -ROT_LIMIT_DOWN) birdRot = -ROT_LIMIT_DOWN;
        } else if(birdRot < birdAcc) {
            birdRot += (ROT_SPEED_UP)*delta;
            if(birdRot > birdAcc) birdRot = birdAcc;
            if(birdRot > ROT_LIMIT_UP) birdRot = ROT_LIMIT_UP;
        }

        updateInstructionsAlpha();
        updateBounds();
        flapWings();

        // Before play, the bird bobs between y 353 and 380 under a weaker pull of 302.4 units/s
        // per second.
        if(waitingToStart||instructions) {
            // if bird bouncing
            birdY+=birdAcc*delta;
            birdAcc+=-5.04f*delta*60;
            if(birdY > 230 + 150) birdY = 230 + 150;
            if(birdY < 230 + 123) birdY = 230 + 123;

            // The first tap outside the exit button ends the idle state and flaps at once.
            if(justTouched&&!instructions&&!exitCirc.contains(x,y)) {
                waitingToStart = false;
                flap();
            }

            if(instructions) updateInstructions();
        } else {
            // Iterates backwards so that removing faded coins does not skip the next element.
            for(int i = coins.size - 1;i >= 0;i--) {
                Coin c = coins.get(i);
                c.update(delta);
                if(c.alpha <= 0) coins.removeIndex(i);
            }

            pipe.x+=speed*delta;
            pipe1.x+=speed*delta;

            // A pipe pair past x -100 is moved 325 units behind the other pair and given a new y
            // in [-250, 50), and the shared cleared flag is reset so the next pass can score.
            if(pipe.x <= -100) {
                pipe.x = pipe1.x + 325f;
                pipe.y = -250+MathUtils.random()*300;
                clearedpipe = false;
                pipeCollected = false;
            }
            if(pipe1.x <= -100) {
                pipe1.x = pipe.x + 325f;
                pipe1.y = -250+MathUtils.random()*300;
                clearedpipe = false;
                pipe1Collected = false;
            }
            // Flaps unless the tap is on the exit button.
            if(justTouched&&!exitCirc.contains(x,y)) flap();

            // keep the bird from falling below the lower limit
            if(birdY >= 70) {
                birdY+=birdAcc*delta;
                if(birdY < 70) birdY = 70;
            }
            if(birdY > 702) birdY = 702;
            if(birdAcc > -800) birdAcc += GRAVITY*delta*60;

            // A pair scores once its center passes x 120; clearedpipe is a single flag for both
            // pairs and is reset only when a pair is recycled, so each pass is counted once.
            if(pipe.x + a.w(pipeR) / 2f <= 120
                    || pipe1.x + a.w(pipeR) / 2f <= 120) {
                if(!clearedpipe) {
                    if(pipe.x + a.w(pipeR) / 2f
                            <= 120) pipeCollected = true;
                    if(pipe1.x + a.w(pipeR) / 2f
                            <= 120) pipe1Collected = true;
                    clearedpipe = true;
                    g.playSound(a.coinS);
                    g.addCoins(3);
                    score++;
                    for(int i = 0;i < 3;i++) {
                        coins.add(new Coin(g, birdBounds.x, birdBounds.y));
                    }
                }
            }

            // A hit on any of the four pipe rectangles, or dropping to y 95, crashes the bird with
            // an upward pop of JUMP_FORCE, a 1.5 s countdown and a camera shake.
            if(Intersector.overlaps(birdBounds,bottomPipeBounds)
                    ||Intersector.overlaps(birdBounds,topPipeBounds)
                    ||Intersector.overlaps(birdBounds,bottomPipe2Bounds)
                    ||Intersector.overlaps(birdBounds,topPipe2Bounds)
                    || birdY <= 95) {
                birdAcc = JUMP_FORCE;
                crashedT = 1.5f;
                g.playSound(a.ouchS);
                crashed = true;
                shaker.shake(1.5f,15);
            }
        }
    }

    /**
     * Fades the instructions overlay in or out at 2 units per second, so a full fade takes 0.5 s,
     * clamped to [0, 1].
     */
    private void updateInstructionsAlpha() {
        if(instructions) {
            if(instrAlpha < 1) {
                instrAlpha+=delta*2;
                if(instrAlpha > 1) instrAlpha = 1;
            }
        }
        if(!instructions) {
            if(instrAlpha > 0) {
                instrAlpha-=delta*2;
                if(instrAlpha < 0) instrAlpha = 0;
            }
        }
    }

    @Override
    public void draw() {
        // The shake offset moves only the world pass; the camera is re-centred before the UI, so
        // the UI stays still.
        if(shaker.active) {
            cam.position.set(WIDTH / 2 + shaker.x,HEIGHT / 2 + shaker.y,0);
            cam.update();
        }
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // Background tiles are drawn with blending off, and blending is turned back on for
        // everything after them.
        b.disableBlending();
        b.draw(backgroundR, bk0, 0);
        b.draw(backgroundR, bk1, 0);
        b.enableBlending();

        for(Cloud c : clouds) {
            c.render();
        }
        b.draw(pipeR,pipe.x,pipe.y);
        // The top pipe reuses the same region with a negative height, so it is drawn flipped and
        // ends at pipe.y+650.
        b.draw(pipeR,pipe.x,pipe.y+650+a.h(pipeR),a.w(pipeR),-a.h(pipeR));
        b.draw(pipeR,pipe1.x,pipe1.y);
        b.draw(pipeR,pipe1.x,pipe1.y+650+a.h(pipeR),a.w(pipeR),-a.h(pipeR));

        b.draw(groundR, ground0,-30);
        b.draw(groundR, ground1,-30);

        float y = birdY - 28;
        // The wing is placed 30 units along the pet root's current angle plus 90 degrees, which
        // keeps it attached as the body tilts.
        float rotation = g.pet.spine.getRotation("root");
        float r = rotation+90,
                c = MathUtils.cosDeg(r),
                s = MathUtils.sinDeg(r);
        m.drawTexture(wingR[wingIndex], c*30+55, y+s*30, 0.6f, rotation);
        g.pet.setSize(0.3f);
        g.pet.draw(55, y, delta);
        // The root rotation is set after drawing, so the wing offset above uses the previous
        // frame's angle.
        g.pet.spine.setRotation(birdRot-15, "root");

        for (Coin coin:coins) {
            coin.draw();
        }

        cam.position.set(WIDTH / 2,HEIGHT / 2,0);
        cam.update();
        b.setProjectionMatrix(cam.combined);

        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after b.end because it draws the transition and then opens its own batch.
        drawGameOver();
    }

    /**
     * Sets an upward speed of 456 instead of adding to it, so repeated taps do not stack.
     */
    void flap() {
        g.playSound(flapS);
        birdAcc = JUMP_FORCE;
        startWingAnimation();
    }

    /**
     * Queues a wing cycle, with at most two pending.
     */
    void startWingAnimation() {
        wingFlaps++;
        if(wingFlaps>2) wingFlaps=2;
    }

    /**
     * Each cycle steps through the four wing frames at 0.07 s each, or 0.28 s per cycle, and using
     * one up happens on the wrap back to frame 0.
     */
    private void flapWings() {
        flapT -= delta;
        if (flapT < 0&&wingFlaps>0) {
            flapT = 0.07f;
            if (++wingIndex > 3) {
                wingIndex = 0;
                wingFlaps--;
            }
        }
    }

    /**
     * Fills each hitbox in translucent red; blending is enabled only for this pass so the 0.6
     * alpha takes effect.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
        debug.updateMatrices();
        ShapeRenderer.ShapeType t = ShapeRenderer.ShapeType.Filled;
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(t);
        debug.rect(bottomPipeBounds.x, bottomPipeBounds.y, bottomPipeBounds.width, bottomPipeBounds.height);
        debug.rect(topPipeBounds.x, topPipeBounds.y, topPipeBounds.width, topPipeBounds.height);
        debug.rect(bottomPipe2Bounds.x, bottomPipe2Bounds.y, bottomPipe2Bounds.width, bottomPipe2Bounds.height);
        debug.rect(topPipe2Bounds.x, topPipe2Bounds.y, topPipe2Bounds.width, topPipe2Bounds.height);
        debug.circle(birdBounds.x, birdBounds.y, birdBounds.radius);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /*
        Updates instructions ui
     */

    void updateInstructions() {
        // Taps are ignored until the overlay has faded in to at least 0.95.
        if(justTouched) {
            if(instrAlpha < SCALE_HIGH) return;
            if(playCirc.contains(x,y)) {
                instructions = false;
            } else if(closeCirc.contains(x,y)) leave();
        }
    }

    /**
     * Hands control back to the app loader through the app-to-app transition.
     */
    @Override
    public void leave() {
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Restores one round's state without touching the instructions flag, so after a game over play
     * resumes in the idle bounce.
     */
    void reset() {
        score = 0;
        coins.clear();
        gameOver = false;
        waitingToStart = true;
        speed = -205;
        birdY = 360;
        bk0 = 0;
        ground0 = 0;
        bk1 = WIDTH;
        ground1 = WIDTH;
        pipe1Collected = false;
        pipeCollected = false;
        birdRot = ROT_LIMIT_UP;
        pipe.y = -250 + MathUtils.random() * 300;
        pipe1.y = -250 + MathUtils.random() * 300;
        birdRot = ROT_LIMIT_UP;
        pipe.x = PIPE_START;
        pipe1.x = PIPE_START + PIPE_HOR_DST;
        clearedpipe = false;
        crashed = false;
        birdAcc = 0;
        frame = 0;
        frameT = 0;
        birdY = 360;
    }

    /**
     * Rebuilds fixed 78x445 pipe boxes and a 30-radius bird circle at x 60 from the current
     * positions; update calls it before the collision test.
     */
    public void updateBounds() {
        bottomPipeBounds.set(pipe.x, pipe.y, 78, 445);
        topPipeBounds.set(pipe.x, pipe.y + PIPE_GAP, 78, 445);
        bottomPipe2Bounds.set(pipe1.x, pipe1.y, 78, 445);
        topPipe2Bounds.set(pipe1.x, pipe1.y + PIPE_GAP, 78, 445);
        birdBounds.set(60, birdY, BIRD_RAD);
    }

    /**
     * Entry point when the app opens: it shows the instructions at full opacity, resets the round
     * and starts loading.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    /**
     * While loadingAssets is set, update only polls the manager.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/" + folder + "/flap.mp3", Sound.class);
        manager.load("games/" + folder + "/die.mp3", Sound.class);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background.png", Texture.class);
        manager.load("games/" + folder + "/ground.png", Texture.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once everything queued has loaded, and only then are regions
        // fetched and bounds built for the first frame.
        if(manager.update()) {
            a.loadMusic(Songs.MODERATE);

            flapS = manager.get("games/" + folder + "/flap.mp3", Sound.class);
            dieS = manager.get("games/" + folder + "/die.mp3", Sound.class);

            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
            instructionsR = atlas.findRegion("instructions");
            pipeR = atlas.findRegion("pipe");
            cloudR = atlas.findRegion("cloud");
            backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class));
            groundR = new TextureRegion(manager.get("games/" + folder + "/ground.png", Texture.class));
            Tools.loadArray(atlas, wingR, "wing");

            loadingAssets = false;
            updateBounds();
        }
    }

    /**
     * Saves a beaten record before starting the transition, whose listener then resets the round.
     */
    private void gameOver() {
        if(score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
        gameOver = true;
        transition.start(0);
    }

    @Override
    public void dispose() {
        // Clears the asset manager shared through the app loader, which unloads every asset it
        // holds.
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();
        if(gameOver) {
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1);
            // Centers the text across the full 480 width at y 460, with wrapping on.
            a.font.draw(b, "Game\nOver", 0,933-473, 480, 1, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions overlay fades in.
        float alpha = 1-instrAlpha;
        b.setColor(1,1,1,alpha);
        m.drawTexture(a.button_exitR, exitCirc.x,  exitCirc.y, false, false, 1, 0);
        b.setColor(1,1,1,1);

        g.drawCoins(0, 160);
        b.draw(a.scoreR, 11,570);

        a.font.getData().setScale(0.4f);
        a.font.setColor(Color.WHITE);
        // Shows the current score followed by the best score in brackets.
        a.font.draw(b, score+"("+record+")", 50,602);
    }

    void drawInstructions() {
        if(instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);

        b.setColor(1,1,1,instrAlpha);
        // The panel is scaled around its center by instrAlpha, so it grows while it fades in.
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A decorative cloud that drifts left at its own random speed and respawns with new random
     * values.
     */
    class Cloud {
        float posX, posY, size, speed;

        public Cloud() {
            posX=MathUtils.random(WIDTH);
            posY=MathUtils.random(300, HEIGHT-40);
            size = MathUtils.random(0.5f, 0.9f);
            speed = MathUtils.random(0.3f, 1);
        }

        void render() {
            // Moves inside render, so clouds keep drifting during crashes and the instructions.
            posX-=delta*30*speed;

            // Once past -110, it re-enters off the right edge at x 590.
            if(posX < -110) {
                posX=WIDTH+30+80;
                posY=MathUtils.random(300, HEIGHT-40);
                size = MathUtils.random(0.5f, 0.9f);
                speed = MathUtils.random(0.3f, 1);
            }
            draw();
        }

        void draw() {
            b.setColor(1,1,1,0.7f);
            m.drawTexture(cloudR, posX, posY, size, 0);
            b.setColor(Color.WHITE);
        }
    }
}
