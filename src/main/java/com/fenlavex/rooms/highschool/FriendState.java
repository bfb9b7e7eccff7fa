/*
 * Each constant is a gdx-ai State whose enter, update and exit callbacks call Friend's helpers;
 * the machine is updated from Friend.update. DANCING, CUPCAKES, BUCKET and CANNON draw a 9 to 21 s
 * duration and, if the friend is not yet at the activity, switch to RUN_TO_ACTIVITY, which walks
 * there and reverts to the activity state, running its enter again. When time runs out those four
 * return to RUN_JUMP, while RUN_JUMP and IDLE_CHAT pass to a random state other than themselves.
 * Telegrams are not handled.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Main;

public enum FriendState implements State<Friend>
{
    DANCING()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));
            friend.enterDancing();

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                // Changing state inside enter runs this state's exit first and stores it as the
                // previous state, which is what revertToPreviousState in RUN_TO_ACTIVITY returns
                // to.
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateDancing();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            friend.exitDancing();
        }
    },
    CUPCAKES()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateCupcakes();

            if (friend.stateT >= friend.timeInState) friend.getStateMachine().changeState(RUN_JUMP);
        }

        @Override
        public void exit(Friend friend)
        {
            friend.exitCupcakes();
        }
    },
    BUCKET()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            }
        }

        @Override
        public void update(Friend friend)
        {
            // Once time is up the pet walks left until bucketBounds clear the bucket area, then
            // leaves; exit drops the bucket with a jump.
            if (friend.stateT >= friend.timeInState)
            {
                friend.startMoving(false);

                if (HighSchool.outsideOfBucketArea(friend.bucketBounds))
                {
                    friend.getStateMachine().changeState(RUN_JUMP);
                }
            } else
            {
                friend.updateBucket();
            }
        }

        @Override
        public void exit(Friend friend)
        {
            friend.stopUsingBucket();
        }
    },
    CANNON()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(9f, 21f));

            if (!friend.atActivityLocation(this))
            {
                friend.setMoveToActivity(this);
                friend.stateMachine.changeState(RUN_TO_ACTIVITY);
            } else
            {
                // Already at the cannon, the pet is loaded at once.
                friend.prepareCannon();
            }
        }

        @Override
        public void update(Friend friend)
        {
            // Waits until the pet has been fired and has landed, whatever stateT says.
            if (friend.stateT >= friend.timeInState && !friend.inCannon && !friend.cannonFlying)
            {
                friend.getStateMachine().changeState(RUN_JUMP);
            }
        }

        @Override
        public void exit(Friend friend)
        {
        }
    },
    IDLE_CHAT()
    {
        @Override
        public void enter(Friend friend)
        {
            friend.setTimeInState(MathUtils.random(2.6f, 15f));
            friend.enterIdleChat();

            Main.out("enter IDLE_CHAT");
        }

        @Override
        public void update(Friend friend)
        {
            friend.updateIdleChat();

            // Picks any state except IDLE_CHAT and RUN_TO_ACTIVITY.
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
            // First random jump after 1 to 4 s; the run lasts 9 to 25 s.
            friend.randomJumpT = MathUtils.random(1f, 4f);
            friend.enterRunJump();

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
            // Leaving stops movement so the next state starts from standstill.
            friend.stopMoving();
        }
    },
    RUN_TO_ACTIVITY()
    {
        @Override
        public void enter(Friend friend)
        {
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
            friend.stopMoving();
            // Also resets the pet to idle so the activity starts from a neutral animation.
            friend.pet.setIdle();
        }
    };

    @Override
    public boolean onMessage(Friend friend, Telegram telegram)
    {
        return false;
    }
}
