/*
 * Passes a pet's animation events to the surface sound player of its lab.
 */
package com.taltavik.player.state;

/**
 * First consumer of a pet's animation events: step (1 to 3) and landing (4) events play the
 * player's footstep sounds of the current surface; any other event is left to the pet's state.
 */
public class InputHandler {
    private final Pet pet;

    public InputHandler(Pet pet) {
        this.pet = pet;
    }

    public boolean onEvent(int eventId, float time, String event) {
        // With no lab or no surface sound, the event is reported as unhandled by returning false.
        if (pet.lab == null || pet.lab.surfaceSound == null) return false;
        return pet.lab.surfaceSound.playEvent(eventId, time, event);
    }
}
