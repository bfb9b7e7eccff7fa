package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

/**
 * Routes touches to one of two handlers. Movement touches are mapped into an 800x480 space, while
 * the chat gestures read the x and y stored by update.
 */
public class Input extends BaseClass {

    Array<Button> buttons = new Array<>();
    Circle leftCirc = new Circle();
    Circle rightCirc = new Circle();
    Circle upCirc = new Circle();
    Circle downCirc = new Circle();
    Rectangle[] chatCategoryBounds = new Rectangle[5];

    int leftPointer;
    int rightPointer;
    int upPointer;
    int downPointer;
    Outdoor outdoor;

    InputAdapter movementHandler = new InputAdapter() {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Converts screen pixels to the 800x480 space with y pointing up. On a 1600x960
            // screen, a touch at (200, 960) maps to (100, 0).
            float x = screenX * 800f / Gdx.graphics.getWidth();
            float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
            if (leftCirc.contains(x, y)) {
                leftPointer = pointer;
            }
            if (rightCirc.contains(x, y)) {
                rightPointer = pointer;
            }
            if (upCirc.contains(x, y)) {
                upPointer = pointer;
            }
            if (downCirc.contains(x, y)) {
                downPointer = pointer;
            }
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // A value of -1 means no finger holds that button. Only the finger that pressed a
            // button can release it.
            if (leftPointer == pointer) {
                leftPointer = -1;
            }
            if (rightPointer == pointer) {
                rightPointer = -1;
            }
            if (upPointer == pointer) {
                upPointer = -1;
            }
            if (downPointer == pointer) {
                downPointer = -1;
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            float x = screenX * 800f / Gdx.graphics.getWidth();
            float y = (Gdx.graphics.getHeight() - screenY) * 480f / Gdx.graphics.getHeight();
            if (pointer == rightPointer) {
                // If the new pos is over the left button, switch over
                if (leftCirc.contains(x, y)) {
                    leftPointer = pointer;
                    rightPointer = -1;
                }
            } else if (pointer == leftPointer) {
                // If new pos is over right button, switch over
                if (rightCirc.contains(x, y)) {
                    rightPointer = pointer;
                    leftPointer = -1;
                }
            }
            return true;
        }
    };
    GestureDetector chatHandler;
    GestureDetector.GestureAdapter gestureListener = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            if (chatAreaActive()) {
                // Each chat entry is 100 wide, and menuPos is zero or negative. With x=250 and
                // menuPos=-300 this gives floor(550/100)=5. The clamp keeps an index past the last
                // entry on the last entry.
                int index = MathUtils.floor((Input.this.x - menuPos) / 100);
                index = MathUtils.clamp(index, 0, outdoor.chatR[outdoor.chatCategory].length - 1);
                // Load the chat message in the display window
                outdoor.displayChatMessage(index);
            }
            // Tabs span y 100 to 150, and the chat area needs y below 100, so one tap never hits
            // both.
            for (int i = 0; i < chatCategoryBounds.length; i++) {
                if (chatCategoryBounds[i].contains(Input.this.x, Input.this.y)) {
                    setChatCategory(i);
                }
            }
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if (chatAreaActive()) {
                menuPos += deltaX * Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            if (chatAreaActive()) {
                // Scales the fling into a per-frame step. updateSwipe ignores steps within 3.5 of
                // zero.
                flingVel = velocityX / 35f * Tools.Sx;
            }
            return false;
        }


        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if (chatAreaActive()) {
                // A new touch stops a fling that is still running.
                flingVel = 0;
            }
            return false;
        }
    };
    float flingVel;
    float menuPos;

    Input(Game g, Outdoor s) {
        super(g);
        outdoor = s;

        chatHandler = new GestureDetector(gestureListener);

        // The circles have radius 70 and are 150 apart, so a 10-unit gap separates left from right
        // and down from up.
        leftCirc.set(55, 50, 70);
        rightCirc.set(leftCirc.x + 150, 50, 70);

        upCirc.set(740, 50, 70);
        downCirc.set(upCirc.x - 150, 50, 70);

        for (int i = 0; i < chatCategoryBounds.length; i++) {
            // There are five tabs, 106 wide at a spacing of 120. They start at x 20, 140, 260, 380
            // and 500.
            chatCategoryBounds[i] = new Rectangle(20 + i * 120, 100, 106, 50);
        }

        addButtons(g);
    }

    private void addButtons(Game game) {
        for (int i = 0; i < 4; i++) {
            buttons.add(new Button(game, outdoor, this, i));
        }
    }

    /**
     * The gesture callbacks use the x and y stored here, not their own arguments, so this must run
     * before taps are handled.
     */
    public void update(float x, float y, float delta) {
        this.x = x;
        this.y = y;
        this.delta = delta;

        updateSwipe();
        for (Button b : buttons) {
            b.update(delta);
        }
    }

    void draw() {
        for (Button b : buttons) {
            b.draw();
        }
    }

    private void setChatCategory(int index) {
        // Scrolling restarts at the first entry so the old offset is not carried into a shorter
        // list.
        outdoor.chatCategory = MathUtils.clamp(index, 0, outdoor.chatCatR.length - 1);
        menuPos = 0;
        flingVel = 0;
    }

    private boolean chatAreaActive() {
        // This uses an exact float comparison, so the chat area only responds once the tween has
        // settled on 145.
        return y < 100 && outdoor.chatTween.getX() == 145;
    }

    void resetPointers() {
        leftPointer = rightPointer = upPointer = downPointer = -1;
    }

    void updateSwipe() {
        // Small steps are skipped but still decay by 7% per call. The decay is per frame, not per
        // second.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }
        flingVel *= 0.93f;

        // Eight entries fit in view. With 12 entries menuPos stays between 0 and -400, and with 8
        // or fewer it is pinned at 0.
        if (menuPos > 0) {
            // Stop it from scrolling too far left
            menuPos = 0;
            flingVel = 0;
        } else if (menuPos < -(Math.max(outdoor.chatR[outdoor.chatCategory].length, 8) - 8) * 100) {
            // Stop it from scrolling too far right
            menuPos = -(Math.max(outdoor.chatR[outdoor.chatCategory].length, 8) - 8) * 100;
            flingVel = 0;
        }
    }

    /**
     * 0 gives the touches to the movement buttons, 1 to the chat bar; only one handler receives
     * input at a time.
     */
    public void setActive(int type) {
        Gdx.input.setInputProcessor(type == 1 ? chatHandler : movementHandler);
    }

    public void onPressedButton(int btn) {
        for (Button b : buttons) {
            if (b.index == btn) {
                b.onPressedButton();
            }
        }
    }
}
