/*
 * A four-button rhythm mini-game: arrow symbols slide rightward along a bar at height 525, and the
 * player taps the matching column at the bottom while an arrow is between x 200 and 280. update()
 * first finishes asset loading, then runs the exit button, instructions and transition, and only
 * then moves, spawns and scores symbols; draw() renders that shared state. A correct tap gives a
 * point, five coins, a sound and a pet dance. A wrong tap, an empty tap, or an arrow passing x 280
 * unmatched costs one of three lives. Losing the last life saves the record and starts a
 * transition whose listener calls reset() for a fresh round.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;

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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Random;

public class Dance extends AppHandler{
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "dance";
    static final String RecordKey="Dance_record";
    static final int MUSIC= Songs.DISCO_DANCE;
    TextureRegion[] arrowR, moyR;
    /**
     * gameDifficulty is kept between 1 and 4 and multiplies arrow speed.
     */
    float gameDifficulty, greenA, sparkleDeg, arrowX;

    float x,y,delta,redOverlayT;
    boolean justTouched, isTouched;
    float instrAlpha;
    boolean gameOver,instructions;
    /**
     * cordDeg advances steadily and cordAngle is its cosine scaled to swing between -15 and 15
     * degrees.
     */
    float cordDeg, cordAngle, cordY, symbolCD;
    int lives, score;
    static final String[] arrowSound={"l","d","u","r"};
    TextureRegion backgroundR,instructionsR,heartR,discoR,overlayR,sparkleR,arrowBarR,cordR,overlayGreenR;
    Sound[] symbolSound;
    OrthographicCamera cam;
    ShapeRenderer debug;
    Array<Symbol> symbols;
    Circle playCirc,closeCirc,exitCirc;
    /**
     * One 120-wide, 140-tall column per button, covering x 0 to 480 from the bottom edge.
     */
    Rectangle[] symbolBounds;

    /**
     * Each tween's X value is added to its button's draw scale in draw().
     */
    Tweenable[] btnTween=new Tweenable[]{new Tweenable(),new Tweenable(),new Tweenable(),new Tweenable()};
    TransitionListener listener;
    CoinManager coinManager;
    Transition transition;
    int record;
    Random gen;
    AssetManager manager;
    /**
     * Counts from 0.3 down to -0.3 and wraps, so the background flips to its mirrored copy every
     * 0.3 seconds.
     */
    float flipFloorT;
    public Dance(Game game){
        super(game);
        gen=new Random();

        arrowR=new TextureRegion[4];
        moyR=new TextureRegion[5];
        symbolSound=new Sound[4];

        symbols=new Array<Symbol>();
        playCirc=new Circle(312,245,60);
        closeCirc=new Circle(168,245,60);
        exitCirc=new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
        symbolBounds=new Rectangle[4];

        listener=new TransitionListener(){
            @Override
            public void transitionDone(int id){
                reset();
            }
        };
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug=m.shapeRenderer;
        manager=game.appLoader.manager;
        coinManager=new CoinManager(game);
        transition=new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);
        record=prefs.getInteger(RecordKey);

        for(int n=0; n<4; n++){ symbolBounds[n]=new Rectangle(n*120,0,120,140); }
    }

    @Override
    public void update(float delta){
        this.delta=delta;
        isTouched=g.m.isTouched; justTouched=g.m.justTouched;
        x=g.m.x; y=g.m.y;

        // Nothing else runs until loading ends, because the texture regions and sounds are still
        // null before then.
        if(loadingAssets){ updateAssets(); return; }

        if(justTouched){ if(exitCirc.contains(x,y) && !instructions){ leave(); g.playSound(a.hardPressS); } }
        coinManager.update(delta);

        updateInstructions(); transition.update(delta);
        // The instructions screen and game over freeze play, while the exit button, coins and
        // transition keep updating.
        if(instructions || gameOver){return;}

        // Walking backwards lets removeIndex drop finished symbols without skipping the next one.
        for(int n=symbols.size-1; n>=0; n--){
            Symbol s=symbols.get(n); s.update();
            if(!s.active){ symbols.removeIndex(n); }
        }

        greenA-=3*delta;
        cordDeg+=60*delta;
        cordAngle=MathUtils.cosDeg(cordDeg)*15;
        sparkleDeg+=100*delta;
        redOverlayT-=delta;
        // Difficulty climbs from 1 to its cap of 4 over 120 seconds.
        gameDifficulty+=delta/40;
        gameDifficulty= MathUtils.clamp(gameDifficulty,1,4);
        if((symbolCD-=delta)<0){
            // Spawn gap example: at difficulty 1 it is 2.5 s, or 1.3 s on the 20% chance; at
            // difficulty 3 it is 0.5 s either way because of the floor.
            symbols.add(new Symbol()); symbolCD=Math.max(0.5f,2.5f-(gameDifficulty-1)-(MathUtils.randomBoolean(0.2f)?1.2f:0));
        }
        if((flipFloorT-=delta)<-0.3f){ flipFloorT=0.3f; }

        if(justTouched){ if(y<130){
            Symbol hit=null;

            // Only the oldest unmatched symbol in the hit zone is judged. It is marked matched
            // even on a wrong button, so it cannot also cost a life when it passes x 280, and a
            // wrong type shrinks it away.
            for(int n=0; n<4; n++){ if(symbolBounds[n].contains(x,y)){ pressBtn(n);
                Symbol target=null;
                for(Symbol b:symbols){ if(!b.matched && b.posX>200 && b.posX<280){ target=b; break; } }
                // no symbol inside the hit zone: try the next button area
                if(target==null){ continue; }
                target.setMatched(); if(target.type==n){ hit=target; } else { target.setShrink(); }
                break; }
            }
            // Every tap below y 130 that does not end in a correct match costs a life, including
            // taps made when no symbol is in the zone.
            if(hit==null){ lostLife(); return; }
            greenA=1.5f;
            g.addCoins(5); score++; coinManager.addCoins(5,240,550); g.playSound(symbolSound[hit.type]);
            // Maps the symbol type to an animation: type 0 plays dance2, 1 plays dance0, 2 plays
            // dance3 and 3 plays dance1, followed by the looping idle.
            int[] ref={2,0,3,1}; g.pet.spine.setAnimation("dance"+ref[hit.type],false); g.pet.spine.addAnimation("dance_idle",true);
        } }
    }

    private void pressBtn(int n){
        // Grows the button to scale 1.2 over 0.1 s and returns it once.
        Tween.to(btnTween[n],0,0.1f).target(0.2f).repeatYoyo(1,0).start(m.tweenManager);
    }
    private void lostLife(){
        redOverlayT=0.5f;
        if(--lives<=0){ gameOver(); }
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        // The opaque background is drawn without blending. The mirrored copy uses a negative width
        // anchored at WIDTH.
        if(flipFloorT>=0){ b.draw(backgroundR,0,0); } else { b.draw(backgroundR,WIDTH,0,-a.w(backgroundR),a.h(backgroundR)); }
        b.enableBlending();

        // The origin is the region's top centre, so the cord swings like a pendulum from its upper
        // end.
        b.draw(cordR,320-a.w(cordR)/2,cordY,a.w(cordR)/2,a.h(cordR),a.w(cordR),a.h(cordR),1,1,cordAngle);
        cordY=437;
        // Finds the cord's lower tip by rotating its length around the top pivot. At cordAngle 0
        // this gives cX 320 and cY cordY, and the sparkle and disco ball are drawn there.
        float cX=320+MathUtils.cosDeg(cordAngle-90)*a.h(cordR),cY=cordY+a.h(cordR)+MathUtils.sinDeg(cordAngle-90)*a.h(cordR);

        m.drawTexture(sparkleR,cX,cY,1+MathUtils.sinDeg(sparkleDeg)*0.1f,sparkleDeg*0.7f);
        m.drawTexture(discoR,cX,cY,1,MathUtils.sinDeg(cordAngle)*55);

        m.drawTexture(arrowBarR,240,525);
        for(Symbol s:symbols){ s.draw(); }
        m.drawTexture(overlayR,240,525);

        // greenA is set to 1.5 on a hit and falls by 3 per second. Clamping keeps the overlay
        // fully opaque for about 0.17 s before it fades out by 0.5 s.
        if(greenA>0){ b.setColor(1,1,1,MathUtils.clamp(greenA,0,1)); m.drawTexture(overlayGreenR,240,525); b.setColor(Color.WHITE); }

        g.pet.setSize(1); g.pet.draw(240,150,delta);

        for(int n=0; n<4; n++){ m.drawTexture(arrowR[n],60+n*120,66,1+btnTween[n].getX(),0); }

        coinManager.draw();
        // Heart n is tinted black once lives is n or fewer, so lost lives show as dark hearts from
        // the left.
        for(int n=0; n<3; n++){
            if(lives<=n){ b.setColor(0,0,0,1); }
            m.drawTexture(heartR,200+n*40,625,0.7f,0);
        }
        b.setColor(Color.WHITE);
        // The alpha starts at 1 when a life is lost and fades to 0 over 0.5 s.
        if(redOverlayT>0 && !gameOver){ b.setColor(Color.RED.r,Color.RED.g,Color.RED.b,redOverlayT*2); b.draw(a.whiteR,0,0,WIDTH,HEIGHT); b.setColor(Color.WHITE); }

        drawDefaultUI(); drawInstructions();
        b.end();
        // Runs after b.end() because it draws the transition and opens its own batch.
        drawGameOver();
    }

    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color c){
        debug.setColor(c.r,c.g,c.b,0.6f);
    }

    void updateInstructions(){
        // The instructions panel fades in or out over half a second.
        if(instructions && instrAlpha<1){ if((instrAlpha+=delta*2)>1){instrAlpha=1;} }
        if(!instructions && instrAlpha>0){ if((instrAlpha-=delta*2)<0){instrAlpha=0;} }
        // Buttons respond only when the panel is almost opaque, so taps during a fade are ignored.
        if(justTouched && instrAlpha>=0.95f){
            if(playCirc.contains(x,y)) { instructions=false; }
            else if(closeCirc.contains(x,y)){ leave(); }
        }
    }

    @Override
    public void leave(){ g.appToLoad=g.appLoader; g.appTransition.start(Game.APP_TO_APP); }

    void reset(){
        gameOver=false;
        // Lives, score, difficulty and symbols start over. Instructions are not shown again, so a
        // new round starts right away.
        score=0; lives=3; gameDifficulty=1; redOverlayT=0;
        symbols.clear(); coinManager.clear();
        g.pet.spine.setAnimation("dance_idle", true);
    }

    @Override
    public void load(){
        g.app=this; g.m.setOrientation(true);
        // The instructions are shown at full opacity each time the game is opened.
        instrAlpha=1; instructions=true;
        loadAssets();
    }

    /**
     * Only queues the atlas and the four arrow sounds. The actual loading happens across frames in
     * updateAssets.
     */
    private void loadAssets(){
        loadingAssets=true; Tools.setupLoadingScreen(g.pet);
        manager.load("games/"+folder+"/items.atlas",TextureAtlas.class);
        for(int n=0;n<4;n++){
            manager.load("games/"+folder+"/arrow_"+arrowSound[n]+".mp3",Sound.class);
        }
    }

    private void updateAssets(){
        loadingProgress=manager.getProgress();
        // manager.update() returns true once every queued asset is ready, and only then are the
        // regions and sounds fetched.
        if(manager.update()){
            a.loadMusic(Songs.DISCO_DANCE); TextureAtlas atlas=manager.get("games/"+folder+"/items.atlas",TextureAtlas.class);
            for(int i=0;i<4;i++){ symbolSound[i]=manager.get("games/"+folder+"/arrow_"+arrowSound[i]+".mp3",Sound.class); }

            backgroundR=atlas.findRegion("background"); instructionsR=atlas.findRegion("instructions");
            heartR=atlas.findRegion("heart"); discoR=atlas.findRegion("disco"); overlayR=atlas.findRegion("overlay");
            sparkleR=atlas.findRegion("sparkle"); arrowBarR=atlas.findRegion("arrowBar"); cordR=atlas.findRegion("cord");
            overlayGreenR=atlas.findRegion("overlayGreen");
            Tools.loadArray(atlas, arrowR, "arrow");
            Tools.loadArray(atlas, moyR, "bear");
            loadingAssets=false; onAssetsLoaded();
        }
    }

    private void onAssetsLoaded(){ reset(); }

    private void gameOver(){
        // The score is stored in preferences only when it beats the record.
        int n=score; if(n>record){ record=n; prefs.putInteger(RecordKey,record); }
        // Transition id 0 reaches the listener, which calls reset() to begin a new round.
        gameOver=true; transition.start(0);
    }

    @Override
    public void dispose(){ manager.clear(); }

    private void drawGameOver(){
        transition.draw();
        if(!gameOver){return;}
        b.begin();
        a.font.setColor(1,1,1,1); a.font.getData().setScale(1);
        a.font.draw(b,"Game\nOver",0,460,480,Align.center,true);
        b.end();
    }

    void drawDefaultUI(){
        // The exit button fades in as the instructions fade out.
        float uiAlpha=1-instrAlpha;
        b.setColor(1,1,1,uiAlpha);
        m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,false,false,1,0);
        b.setColor(1,1,1,1);
        g.drawCoins(0,160);
        b.draw(a.scoreR,11,570);
        a.font.getData().setScale(0.4f); a.font.setColor(Color.WHITE);
        a.font.draw(b,""+score+"("+record+")",50,602);
    }

    void drawInstructions(){
        if(instrAlpha==0){return;}
        m.drawOverlay(Color.BLACK,instrAlpha*0.7f);
        b.setColor(1,1,1,instrAlpha);
        // The panel is scaled by instrAlpha around its centre, so it grows while it fades in.
        b.draw(instructionsR,245-a.w(instructionsR)/2,200,a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
        b.setColor(1,1,1,1);
    }

    class Symbol{
        boolean matched,shrink;
        boolean active=true;
        float size=1;
        /**
         * random(3) is inclusive, so the type is 0 to 3 and indexes both the arrow regions and the
         * sounds.
         */
        int type=MathUtils.random(3);
        /**
         * The symbol starts just off the left edge.
         */
        float posX=-a.w(arrowR[type])/2;

        public void setMatched() { matched=true; }
        void setShrink(){ shrink=true; }

        void update(){
            // Speed is 100 px/s times difficulty. The 80-pixel hit zone is open for 0.8 s at
            // difficulty 1 and for 0.2 s at difficulty 4.
            if(!shrink){ posX+=100*delta*gameDifficulty; }
            if(posX>a.w(arrowR[type])/2+480){ active=false; }
            // Setting matched means a missed symbol costs exactly one life.
            if(!matched && posX>280){ lostLife(); matched=true; }

            // A shrinking symbol stops moving and reaches size 0 within 0.5 s, then it is removed.
            if(shrink){ if((size-=delta*2)<0){ size=0; active=false; } }
        }

        void draw(){
            m.drawTexture(arrowR[type],posX,525,size*0.75f,0);
        }
    }

}
