/*
 * Checks that with a pet set on the player, setInput and performAction go to the pet and leave the
 * player's own input and state untouched. The player, Recorder states and TestPet come from
 * AnimationCallbacksTest, and the pet starts in a walking Recorder with a separate idle Recorder.
 */
package com.taltavik.player.state;

import static com.taltavik.player.state.AnimationCallbacksTest.bare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.LevelManager;
import com.taltavik.platform.PlatformService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** While a pet is controlled, movement and actions go to the pet, not to the player's state. */
@RunWith(RobolectricTestRunner.class)
public class PlayerInputTest {

    @BeforeClass
    public static void hashes() {
        // The hash cache is only created when still null, so one built by an earlier class is
        // kept.
        if (PlatformService.hashCache == null) PlatformService.resetState();
    }

    @Test
    public void controlledPetTakesMovementAndActions() throws Exception {
        PlayerCharacter player = AnimationCallbacksTest.player();
        player.area = bare(LevelManager.class);
        AnimationCallbacksTest.Recorder playerState = new AnimationCallbacksTest.Recorder(1);
        player.currentState = playerState;
        Pet pet = new AnimationCallbacksTest.TestPet(player);
        AnimationCallbacksTest.Recorder petWalk = new AnimationCallbacksTest.Recorder(2);
        AnimationCallbacksTest.Recorder petIdle = new AnimationCallbacksTest.Recorder(1);
        pet.currentState = petWalk;
        pet.idleState = petIdle;
        player.pet = pet;

        // setInput reports the input as taken, stores 0.3 in the pet's moveX and leaves the
        // player's inputX at 0.
        assertTrue(player.setInput(0.3f, 0));
        assertEquals(0.3f, pet.moveX, 0f);
        assertEquals(0f, player.inputX, 0f);

        // Action 1 takes the pet from its walk state to its idleState, entering it once, while the
        // player's state stays the same.
        assertTrue(player.performAction(1));
        assertSame(petIdle, pet.currentState);
        assertEquals(1, petIdle.entered);
        assertSame(playerState, player.currentState);
    }
}
