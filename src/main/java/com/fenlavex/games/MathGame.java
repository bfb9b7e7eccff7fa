/*
 * A timed arithmetic puzzle. Each round stacks a row of five blocks that spell out an equation
 * with one hidden part, and three buttons offer the hidden number or operator. update reads the
 * touch state and waits for the asset manager before running the clock, the camera climb, the
 * blocks and the buttons. draw renders the rising stack through a scrolling camera, then the fixed
 * menu, clock, score and overlays in screen space. A correct press pays coins for the finished row
 * and drops the next row 87 units higher, while a wrong press costs two seconds. When time runs
 * out, a transition plays, its listener resets the round, and a higher score is saved as the
 * record in preferences.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class MathGame extends AppHandler{
    static final String folder = "games/math";
    final static int WIDTH = 480, HEIGHT = 800;
    /**
     * Height of the first block row; each later row sits 87 units above the previous one.
     */
    final static float START_Y = 230;
    /**
     * These values index EQ_TYPE_SYMBOL, so the order of the constants must match the order of the
     * symbols.
     */
    static final int ADD = 0,SUB = 1,MUL = 2,DIV = 3;
    static String[] EQ_TYPE_SYMBOL = {"+","-","×","/"};
    int equationType;
    /**
     * cameraY only climbs toward cameraTargetY, and reset puts both back to 0.
     */
    float cameraY,cameraTargetY;
    int numberOne,numberTwo,result;
    float targetY;
    Array<Block> blocks = new Array<Block>();
    TextureRegion backgroundR,baseR,menuR,buttonR,clockR;
    TextureRegion[] clockPartR = new TextureRegion[3];
    TextureRegion instructionsR;
    float instrAlpha;
    TextureRegion[] blockR = new TextureRegion[5];
    /**
     * answer[0] always holds the correct choice and the other two hold wrong ones;
     * createNewEquation spreads them over the buttons using correctButton.
     */
    String[] answer = new String[3];
    Button[] buttons = new Button[3];
    /**
     * Every new Block sets this true, and it is cleared when a block lands; buttons ignore presses
     * while it is true.
     */
    boolean blocksMoving;
    OrthographicCamera cam;
    AssetManager manager;
    int correctButton;
    float x,y,delta;
    int score,record;
    CoinManager coinManager;
    boolean isTouched,justTouched;
    float clockDeg,time_remaining;
    Circle playCirc = new Circle(WIDTH/2 + 72f, 245, 60);
    Circle closeCirc = new Circle(WIDTH/2 - 72f, 245, 60);
    /**
     * The transition id is ignored, so any finished transition starts a fresh round.
     */
    TransitionListener listener = new TransitionListener(){
        public void transitionDone(int id){
            reset();
        }
    };
    Transition transition;
    boolean instructions, gameOver;
    Circle exitCirc = new Circle(WIDTH - 30, HEIGHT - 148, 35);
    Sound correctS, wrongS, impactS;
    String gameOverText;

    public MathGame(Game game){
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
        // Preferences.getInteger returns 0 when no record has been stored yet.
        record = prefs.getInteger("mathGameRecord");
        for (int i = 0; i < 3; i++)
            buttons[i] = new Button(i);
    }

    public void update(float delta){
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        if (loadingAssets){
            updateAssets();
            return;
        }
        // Exit is ignored while instructions are up, because the instruction panel has its own
        // close circle.
        if (justTouched && exitCirc.contains(x, y) && !instructions){
            g.playSound(a.hardPressS);
            leave();
        }
        transition.update(delta);
        updateInstructions();
        // Play freezes while a transition runs, so after time_remaining reaches 0, gameOver starts
        // the transition only once instead of on every frame.
        if (!instructions && !transition.active()){
            coinManager.update(delta);
            // The clock hand turns 90 degrees per second, and draw turns the second hand 3.5 times
            // faster.
            clockDeg -= 90*delta;
            time_remaining -= delta;
            if (time_remaining <= 0)
                gameOver();
            // The camera climbs 174 units per second, two row heights, and is clamped so it never
            // overshoots.
            if (cameraY < cameraTargetY){
                cameraY += delta* 87f * 2f;
                if (cameraY > cameraTargetY)
                    cameraY = cameraTargetY;
            }
            for (Block block : blocks)
                block.update();
            for (int i = 0; i < buttons.length; i++)
                buttons[i].update();
        }
    }

    public void draw(){
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        b.disableBlending();
        // Parallax: the background moves at 0.7 of the camera speed and stops after 1200 units.
        b.draw(backgroundR, 0, -Math.min(1200, cameraY*0.7f));
        b.enableBlending();
        // The camera centre is 400 above cameraY, half of HEIGHT, so cameraY is the bottom edge of
        // the view.
        cam.position.y = cameraY + 400;
        cam.update();
        b.setProjectionMatrix(cam.combined);
        b.draw(baseR, 0, 120);
        for (Block block : blocks)
            block.draw();
        coinManager.draw();
        b.end();
        // The screen projection is restored so the menu, buttons, clock and text stay fixed while
        // the stack scrolls.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        b.draw(menuR, 0, 0);
        for (int i = 0; i < buttons.length; i++)
            buttons[i].draw();
        b.draw(clockR, 9, 527);
        // The hands rotate about a pivot at half their width and 1 unit up, near their base.
        b.draw(clockPartR[0], 25, 543, a.w(clockPartR[0])/2, 1, a.w(clockPartR[0]),
                a.h(clockPartR[0]), 1, 1, clockDeg);
        b.draw(clockPartR[1], 25, 543, a.w(clockPartR[1])/2, 1, a.w(clockPartR[1]),
                a.h(clockPartR[1]), 1, 1, clockDeg*3.5f);
        b.draw(clockPartR[2], 25, 543);
        b.draw(a.scoreR, 11, 572);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1,1,1,1);
        a.font.draw(b, score+"("+record+")",50,604);
        // Rounding up shows 1 until the time is fully spent, so 0.3 seconds shows as 1.
        a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)),50,556);
        drawDefaultUI();
        drawInstructions();
        b.end();
        // Called after b.end because drawGameOver opens its own batch.
        drawGameOver();
    }

    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
        m.shapeRenderer.updateMatrices();
        setDebugColor(Color.RED);
        m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        m.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color c){
        m.shapeRenderer.setColor(c.r,c.g,c.b,0.6f);
    }

    /**
     * instrAlpha fades by 2 per second, so a full fade takes half a second. Taps count only when
     * the panel is almost fully shown, so once play is pressed and the fade starts, extra taps are
     * ignored.
     */
    void updateInstructions(){
        if (instructions){
            if (instrAlpha < 1){
                instrAlpha += delta*2;
                if (instrAlpha > 1)
                    instrAlpha = 1;
            }
        }
        if (!instructions){
            if (instrAlpha > 0){
                instrAlpha -= delta*2;
                if (instrAlpha < 0)
                    instrAlpha = 0;
            }
        }
        if (justTouched && instrAlpha >= 0.95f){
            if (playCirc.contains(x, y)){
                instructions = false;
                g.playSound(a.hardPressS);
            }else if (closeCirc.contains(x, y)){
                leave();
                g.playSound(a.hardPressS);
            }
        }
    }

    public void leave(){
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Runs at load and after each game-over transition. Blocks are cleared first so that
     * createNewEquation sees an empty stack and builds the easy first row.
     */
    void reset(){
        blocks.clear();
        gameOver = false;
        targetY = START_Y;
        createNewEquation();
        cameraTargetY = cameraY = 0;
        score = 0;
        clockDeg = 0;
        time_remaining = 60;
    }

    private void createNewEquation(){
        // MathUtils.random(3) returns 0 to 3 inclusive. Each row adds five blocks, so blocks.size
        // < 25 limits the first five rows to addition and subtraction.
        equationType = MathUtils.random(3);
        if (blocks.size < 25)
            equationType = MathUtils.random(1);
        switch (equationType){
            case ADD:
                // blocks.size < 35 covers the first seven rows, which use smaller numbers.
                if (blocks.size < 35){
                    numberOne = MathUtils.random(1,10);
                    numberTwo = MathUtils.random(1,10);
                }else{
                    numberOne = MathUtils.random(1,20);
                    numberTwo = MathUtils.random(1,20);
                }
                result = numberOne + numberTwo;
                break;
            case SUB:
                if (blocks.size < 35){
                    // The ranges keep the result from going negative; 5 - 5 gives 0.
                    numberOne = MathUtils.random(5,10);
                    numberTwo = MathUtils.random(1,5);
                }else{
                    numberOne = MathUtils.random(10,20);
                    numberTwo = MathUtils.random(1,10);
                }
                result = numberOne - numberTwo;
                break;
            case MUL:
                numberOne = MathUtils.random(2,10);
                numberTwo = MathUtils.random(2,10);
                result = numberOne * numberTwo;
                break;
            case DIV:
                // The dividend is built as a multiple of the divisor so the division is exact. For
                // example, 6 and 7 give 42 / 7 = 6.
                numberTwo = MathUtils.random(2,9);
                numberOne = MathUtils.random(2,9) * numberTwo;
                result = numberOne / numberTwo;
                break;
        }
        // The value picks the hidden part: 0 is the first number, 1 the operator, 2 the second
        // number and 3 the result.
        int unknown = MathUtils.random(3);
        if (unknown == 1){
            answer[0] = EQ_TYPE_SYMBOL[equationType];
            int random;
            // There are four symbols and at most one other operator gives the same result, so two
            // distinct wrong operators can always be found and these loops end.
            do{
                random = MathUtils.random(3);
            }while(random == equationType || givesResult(random));
            int random2;
            do{
                random2 = MathUtils.random(3);
            }while(random2 == equationType || random2 == random || givesResult(random2));
            answer[1] = EQ_TYPE_SYMBOL[random];
            answer[2] = EQ_TYPE_SYMBOL[random2];
        }else{
            // The correct value of whichever number is hidden.
            int answerr = result;
            if (unknown == 0)
                answerr = numberOne;
            else if (unknown == 2)
                answerr = numberTwo;
            int wrong;
            // Wrong answers lie within 10 of the correct one, differ from it and from each other,
            // and are at least 1. For example, 3 gives wrong answers from 1 to 13, excluding 3.
            do{
                wrong = answerr + MathUtils.random(-10, 10);
            }while(wrong == answerr || wrong < 1);
            int wrong1;
            do{
                wrong1 = answerr + MathUtils.random(-10, 10);
            }while(wrong1 == answerr || wrong1 == wrong || wrong1 < 1);
            answer[0] = Integer.toString(answerr);
            answer[1] = Integer.toString(wrong);
            answer[2] = Integer.toString(wrong1);
        }
        String[] BLOCK_TEXT = {Integer.toString(numberOne),
                EQ_TYPE_SYMBOL[equationType],Integer.toString(numberTwo),"=",
                Integer.toString(result)};
        // Maps the hidden part to a block index and skips block 3, the "=" block.
        int[] i = {0,1,2,4};
        for (int f = 0; f < 5; f++)
            blocks.add(new Block(f, BLOCK_TEXT[f], targetY, f == i[unknown]));
        // The camera starts climbing once more than 15 blocks exist, which is from the fourth row
        // on.
        if (blocks.size > 15)
            cameraTargetY += 87f;
        targetY += 87f;
        // The correct answer lands on a random button, and the two wrong ones fill the others in
        // order.
        correctButton = MathUtils.random(2);
        buttons[correctButton].setSymbol(answer[0]);
        int index = 1;
        for (int i1 = 0; i1 < 3; i1++){
            if (i1 != correctButton){
                buttons[i1].setSymbol(answer[index]);
                index++;
            }
        }
    }

    /**
     * Checks whether applying operator type to the current numbers gives result. The division case
     * also requires exact divisibility, so truncating division does not count as a match.
     */
    private boolean givesResult(int type){
        switch (type){
            case ADD: return numberOne + numberTwo == result;
            case SUB: return numberOne - numberTwo == result;
            case MUL: return numberOne * numberTwo == result;
            default: return numberOne % numberTwo == 0 && numberOne / numberTwo == result;
        }
    }

    /**
     * Instructions start fully visible. reset runs before loading, and update returns early until
     * loading is done.
     */
    public void load(){
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets(){
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/correct.mp3", Sound.class);
        manager.load(folder + "/wrong.mp3", Sound.class);
        manager.load(folder + "/impact.mp3", Sound.class);
    }

    /**
     * manager.update returns true once every queued asset is loaded. loadingAssets is cleared
     * last, after all regions and sounds are fetched, so game code never runs with them unset.
     */
    private void updateAssets(){
        loadingProgress = manager.getProgress();
        if (manager.update()){
            a.loadMusic(Songs.CALM);
            TextureAtlas atlas = manager.get(folder+"/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("bg");
            instructionsR = atlas.findRegion("instructions");
            baseR = atlas.findRegion("base");
            menuR = atlas.findRegion("menu");
            buttonR = atlas.findRegion("button");
            clockR = atlas.findRegion("clock");
            Tools.loadArray(atlas, clockPartR, "clockPart");
            Tools.loadArray(atlas, blockR, "block");
            correctS = manager.get(folder+"/correct.mp3",Sound.class);
            wrongS = manager.get(folder+"/wrong.mp3",Sound.class);
            impactS = manager.get(folder+"/impact.mp3",Sound.class);
            loadingAssets = false;
        }
    }

    private void gameOver(){
        gameOver = true;
        transition.start(0);
        // The record changes only on a strictly higher score.
        if (score > record){
            gameOverText = "New Record!^^";
            record = score;
            prefs.putInteger("mathGameRecord", record);
        }else{
            gameOverText = "Nice try!";
        }
    }

    public void dispose(){
        // AssetManager.clear unloads every asset the manager holds, and this manager is the one
        // taken from the app loader.
        manager.clear();
    }

    private void drawGameOver(){
        transition.draw();
        if (gameOver){
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(0.8f);
            a.font.draw(b, gameOverText,0,HEIGHT/2 + 60, WIDTH, 1, true);
            b.end();
        }
    }

    void drawDefaultUI(){
        // The exit button fades out as the instruction panel fades in.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions(){
        if (instrAlpha == 0)
            return;
        // The overlay darkens the screen up to 70%, and the panel scales with instrAlpha so it
        // grows while fading in.
        m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR,245 - a.w(instructionsR)/2, 200,
                a.w(instructionsR)/2, a.h(instructionsR)/2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * effect is nonzero only while a press tween runs, so new presses wait about 0.3 seconds.
     */
    private boolean anyButtonEffectActive(){
        for (Button button : buttons){
            if (button.effect.getX() != 0)
                return true;
        }
        return false;
    }

    /**
     * Closes the current row. Each still-active block is marked finished, and its hidden block
     * adds 15 coins to coinManager at its position and 25 through g.addCoins.
     */
    private void updateCurrentBlockRow(){
        for (Block block : blocks){
            if (block.activeRow){
                block.activeRow = false;
                if (block.unknown){
                    coinManager.addCoins(15, block.posX, block.posY);
                    g.addCoins(25);
                    g.playSound(a.coinS);
                }
            }
        }
    }

    class Button{
        int index;
        Rectangle bounds;
        Tweenable effect = new Tweenable();
        boolean drawSymbol = true;
        boolean clickedCorrect;
        String symbol;

        Button(int index){
            this.index = index;
            // Three 120-unit squares centred at x 80, 240 and 400.
            bounds = new Rectangle(160*index + 80f - 60f, 13, 120, 120);
        }

        void setSymbol(String symbol){
            this.symbol = symbol;
        }

        void update(){
            if (justTouched && !blocksMoving){
                if (!anyButtonEffectActive()){
                    if (bounds.contains(x, y)){
                        // The current row must be closed before the new row is created, because
                        // new blocks start active and would be closed too.
                        if (index == correctButton){
                            updateCurrentBlockRow();
                            createNewEquation();
                            clickedCorrect = true;
                            score++;
                            g.playSound(correctS);
                            // effect rises from 0 to 1 over 0.15 seconds, then a delayed tween
                            // brings it back over the next 0.15 seconds.
                            Tween.to(effect, 0, 0.15f).ease(TweenEquations.easeOutCubic).target(1).start(m.tweenManager);
                            Tween.to(effect, 0, 0.15f).delay(0.15f).ease(TweenEquations.easeInCubic).target(0).start(m.tweenManager);
                        }else{
                            g.playSound(wrongS);
                            clickedCorrect = false;
                            // The time can drop below zero here, and update then calls gameOver on
                            // the next frame.
                            time_remaining -= 2;
                            Tween.to(effect, 0, 0.15f).ease(TweenEquations.easeNone).target(1).start(m.tweenManager);
                            Tween.to(effect, 0, 0.15f).delay(0.15f).ease(TweenEquations.easeNone).target(0).start(m.tweenManager);
                        }
                    }
                }
            }
        }

        void draw(){
            // a correct press grows the button, a wrong one shakes it sideways
            float grow = clickedCorrect ? effect.getX() * 0.1f : 0;
            // sin(effect*180) goes from 0 up to 10 and back to 0, so the button moves right by up
            // to 10 units at the midpoint of the tween.
            float rotation = clickedCorrect ? 0 : MathUtils.sinDeg(effect.getX() * 180) * 10;
            m.drawTexture(buttonR, bounds.x + bounds.width/2 + rotation,
                    bounds.y + bounds.height/2, 1 + grow);
            if (drawSymbol){
                a.font.getData().setScale(0.9f + grow);
                a.font.setColor(Color.WHITE);
                // The text rises with grow; at the 0.1 peak it sits 3 units higher.
                a.font.draw(b, symbol, bounds.x + rotation, grow * 30 + 102,120,1,false);
            }
        }
    }

    class Block{
        /**
         * posX and posY are the block's centre, because drawTexture receives them, and the text
         * box is offset 43 to the left.
         */
        float posY,velY,targetY,posX;
        final float FALL_HEIGHT = 100;
        int index;
        boolean unknown, activeRow = true;
        int blockType;
        String symbol;

        Block(int index, String symbol, float targetY, boolean unknown){
            this.index = index;
            this.symbol = symbol;
            this.targetY = targetY;
            this.unknown = unknown;
            blocksMoving = true;
            blockType = MathUtils.random(blockR.length - 1);
            // Five columns 96 wide, with centres from 48 to 432.
            posX = 96*index + 48;
            // Each block spawns 100 units above its resting height and falls.
            posY = targetY + FALL_HEIGHT;
        }

        void update(){
            // velY starts at 0, and gravity adds 600 units per second squared down to a limit of
            // 600 units per second.
            if (posY > targetY){
                posY += delta*velY;
                velY -= delta*10*60;
                if (velY < -600)
                    velY = -600;
                if (posY <= targetY){
                    posY = targetY;
                    // All five blocks of a row share the same start height and physics, so they
                    // land on the same frame.
                    blocksMoving = false;
                    // Only the first block plays the sound, so each row makes a single impact.
                    if (index == 0)
                        g.playSound(impactS, 0.5f);
                }
            }
        }

        void draw(){
            m.drawTexture(blockR[blockType], posX, posY);
            // The active row shows every symbol with "?" in the hidden spot. A finished row shows
            // only its formerly hidden answer, at half opacity.
            if (activeRow || unknown){
                a.font.getData().setScale(0.7f);
                a.font.setColor(1, 1, 1, unknown && !activeRow ? 0.5f : 1);
                a.font.draw(b, unknown && activeRow ? "?" : symbol, posX - 43, posY + 45 - 29, 86, 1, false);
            }
        }
    }
}
