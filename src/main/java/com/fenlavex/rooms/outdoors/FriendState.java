/*
 * Drives each friend through playground behaviours as gdx-ai states that the friend's state
 * machine enters, updates each frame and exits. Each update hands the frame to the matching Friend
 * method, then compares friend.stateT with the timeInState drawn on entry. When that time runs
 * out, the activity states switch to RUN_JUMP, while IDLE_CHAT and RUN_JUMP ask
 * friend.randomizeState for the next state. An activity away from its spot is reached through
 * RUN_TO_ACTIVITY, using the target stored by setMoveToActivity.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Main;

/**
 * Friend behaviours on the playground. The four activity states last 9–21s and first send the
 * friend to their location if it is elsewhere.
 */
public enum FriendState implements State<Friend>
{
    TRAMPOLINE()
    {
        @Override
        public void enter(Friend friend)
        {
            // The duration is drawn on every entry, so a friend that first ran here gets a fresh
            // 9–21s when the state is entered again on arrival.
            friend.setTimeInState(MathUtils.random(9f, 21f));
            friend.enterTrampoline();

            // Calling changeState from inside enter runs this state's exit at once, and
            // revertToPreviousState enters it again on arrival.
            if (!friend.atActivityLocation(this))
            {
                // The target is stored before changeState, because changeState runs
                // RUN_TO_ACTIVITY's enter right away.
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateTrampoline();

            // If 12.5 was drawn, the first frame on which stateT reaches 12.5 changes state, which
            // runs this state's exit before RUN_JUMP's enter.
            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            friend.stopMoving();
        }
    },
    JUMPING_ROPE()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));
            friend.enterJumpingRope();

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateJumpingRope();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            friend.stopMoving();
        }
    },
    SLIDE()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));

            // SLIDE has no enter hook of its own; it only draws its duration and makes the same
            // location check as the other activities.
            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateSlide();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            // A friend still on the slide ladder slides down from there rather than hang on it.
            if (friend.onLadder) friend.startSliding();
        }
    },
    TEETER()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));
            friend.enterTeeter();

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateTeeter();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            // The teeter is left through its own exit hook rather than stopMoving.
            friend.exitTeeter();
        }
    },
    IDLE_CHAT()
    {
        @Override
        public void enter(Friend friend)
        {
            // Chatting draws a shorter and wider range than the activities, from 2.6s to 15s.
            friend.setTimeInState(MathUtils.random(2.6f, 15f));
            friend.enterIdleChat();

            Main.out("enter IDLE_CHAT");
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateIdleChat();

            // The current state is passed to randomizeState, so that method knows which state the
            // friend is leaving.
            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(friend.randomizeState(this));
        }

        @Override
        public void exit(Friend friend)
        {
            Main.out("exit IDLE_CHAT");
        }
    },
    RUN_JUMP()
    {
        @Override
        public void enter(Friend friend)
        {
            // randomJumpT is set before enterRunJump runs, and the state's length is drawn after
            // it.
            friend.randomJumpT = MathUtils.random(1f, 4f);
            friend.enterRunJump();

            // Running and jumping can last up to 25s, longer than the activities.
            friend.setTimeInState(MathUtils.random(9f, 25f));
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateRunJump();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(friend.randomizeState(this));
        }

        @Override
        public void exit(Friend friend)
        {
            friend.stopMoving();
        }
    },
    RUN_TO_ACTIVITY()
    {
        @Override
        public void enter(Friend friend)
        {
            // No duration is drawn here, so this state ends only when the friend's own code
            // changes state.
            friend.enterRunToActivity();
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateRunToActivity();
        }

        @Override
        public void exit(Friend friend)
        {
            // Movement must stop here, because the activity state re-entered next does not clear
            // it.
            friend.stopMoving();
            friend.pet.setIdle();
        }
    };

    /**
     * The same handler serves every constant.
     */
    @Override
    public boolean onMessage(Friend friend, Telegram telegram)
    {
        // Returning false reports each telegram as unhandled, so messages never change a friend's
        // state.
        return false;
    }
}
