/*
 * Base class for the cat states: update copies the cat's horizontal and vertical input into the
 * state's position field, which subclasses read as input direction, and isClearAbove runs a Box2D
 * AABB query with this object as the callback.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.player.state.BaseState;

public abstract class CatState extends BaseState {
    protected CatPlayer player;
    private short flagMask;

    public CatState(int stateId, CatPlayer player) {
        super(stateId, player.lab);
        this.player = player;

        this.flagMask = 17927;
    }

    @Override
    public void update() {
        position.x = player.moveX;
        position.y = player.moveY;
    }

    @Override
    public Vector3 getPosition() {
        return player.position;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // A fixture whose category bits share no bit with flagMask marks the probe blocked and
        // returns false, which ends the query early.
        if ((fixture.getFilterData().categoryBits & flagMask) == 0) {
            rayBlocked = true;
            return false;
        }
        return true;
    }

    @Override
    protected boolean isClearAbove(Vector3 position) {
        // Probe box at (x, y - 10), 110 wide and 30 high, converted by 0.01 into physics units for
        // the query.
        probeRect.set(position.x, position.y - 10, 110.0F, 30.0F);
        rayBlocked = false;
        player.lab.level.world.QueryAABB((QueryCallback) this, probeRect.left * 0.01F, probeRect.top * 0.01F, probeRect.right * 0.01F, probeRect.bottom * 0.01F);
        return !rayBlocked;
    }

}
