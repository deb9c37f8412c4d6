/*
 * Plays footstep and landing clips for the surface the player is on. Each surface name maps to one
 * SurfaceSounds set. loadSurface builds that set on first request and keeps it in its own field,
 * setSurface points currentSounds at one of those fields, and playEvent forwards animation events
 * to the current set. A set must be loaded before it is selected, because setSurface copies
 * whatever the field holds, including null.
 */
package com.taltavik.player.state;

import com.taltavik.platform.GameSound;

public class FootstepSounds {
    public SurfaceSounds concreteSounds;
    public SurfaceSounds grassSounds;
    public SurfaceSounds metalSounds;
    public SurfaceSounds dustBinSounds;
    public SurfaceSounds carSounds;
    public SurfaceSounds woodenBoxSounds;
    public SurfaceSounds metalDuctSounds;

    public SurfaceSounds chainClimbSounds;
    public SurfaceSounds chainSwingSounds;
    /**
     * The set used by playEvent; it starts as the concrete set, which the constructor loads.
     */
    public SurfaceSounds currentSounds;

    /**
     * Loads five sets up front. grass, dustBinMetal, carMetal and metalDuct are left to later
     * loadSurface calls, and their fields stay null until then.
     */
    public FootstepSounds(PlayerCharacter player) {
        loadSurface("concrete");
        loadSurface("metal");
        loadSurface("woodenBox");

        loadSurface("chainClimb");
        loadSurface("chainSwing");

        currentSounds = concreteSounds;
    }

    /**
     * Event IDs 1 to 3 each play the next step of the current set, and 4 plays its landing clip.
     * Any other ID plays nothing and returns false, so the caller can tell the event was not
     * handled. currentSounds must be non-null for the handled IDs.
     */
    public boolean playEvent(int eventID, float animationTime, String event) {
        boolean played = true;

        switch (eventID) {
            case 1:
            case 2:
            case 3:
                currentSounds.playNextStep();
                break;
            case 4:
                currentSounds.playLanding();
                break;

            default:
                played = false;
                break;

        }

        return played;
    }

    /**
     * An unrecognised name leaves the current set unchanged. A recognised name whose set was never
     * loaded sets currentSounds to null, so loadSurface with the same name has to come first; note
     * that dustBinMetal and carMetal select the dustBin and car fields.
     */
    public void setSurface(String surface) {
        if (surface.equals("concrete")) {
            currentSounds = concreteSounds;
        } else if (surface.equals("metal")) {
            currentSounds = metalSounds;
        } else if (surface.equals("grass")) {
            currentSounds = grassSounds;
        } else if (surface.equals("dustBinMetal")) {
            currentSounds = dustBinSounds;
        } else if (surface.equals("carMetal")) {
            currentSounds = carSounds;
        } else if (surface.equals("woodenBox")) {
            currentSounds = woodenBoxSounds;
        } else if (surface.equals("chainClimb")) {
            currentSounds = chainClimbSounds;
        } else if (surface.equals("chainSwing")) {
            currentSounds = chainSwingSounds;
        } else if (surface.equals("metalDuct")) {
            currentSounds = metalDuctSounds;
        }
    }

    /**
     * Each branch builds its set only while the field is still null, so repeated calls with the
     * same name keep the first instance. A name that matches no branch does nothing.
     */
    public void loadSurface(String surface) {
        if (surface.equals("concrete")) {
            if (concreteSounds == null) {
                concreteSounds = new SurfaceSounds();
                concreteSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/concrete/step_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_2").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_3").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_4").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_5").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_6").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_7").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_8").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_9").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/concrete/step_10").ensureLoaded()

                };
                // The landing clip is a separate sound created from the same path as the last
                // step.
                concreteSounds.landSound = GameSound.createSound(1, "audio/sound/player/concrete/step_10").ensureLoaded();
            }
        } else if (surface.equals("metal")) {
            if (metalSounds == null) {
                metalSounds = new SurfaceSounds();
                metalSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/metal/step_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/metal/step_2").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/metal/step_3").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/metal/step_4").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/metal/step_5").ensureLoaded()
                };
                metalSounds.landSound = GameSound.createSound(1, "audio/sound/player/metal/step_5").ensureLoaded();
            }
        } else if (surface.equals("grass")) {
            if (grassSounds == null) {
                grassSounds = new SurfaceSounds();
                grassSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/grass/step_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_2").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_3").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_4").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_5").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_6").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_7").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_8").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_9").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/grass/step_10").ensureLoaded()

                };
                // Grass lands with a separate sound built from its third step's path, not its
                // last.
                grassSounds.landSound = GameSound.createSound(1, "audio/sound/player/grass/step_3").ensureLoaded();
            }
        } else if (surface.equals("dustBinMetal")) {
            if (dustBinSounds == null) {
                dustBinSounds = new SurfaceSounds();
                // Shares the metal set's step array instead of loading new steps, so the metal set
                // must already be loaded; only the landing clip belongs to this surface.
                dustBinSounds.sounds = metalSounds.sounds;
                dustBinSounds.landSound = GameSound.createSound(1, "audio/sound/player/dustBinMetal/land").ensureLoaded();
            }
        } else if (surface.equals("carMetal")) {
            if (carSounds == null) {
                carSounds = new SurfaceSounds();
                // Same sharing as the dust bin set: metal steps with its own landing clip.
                carSounds.sounds = metalSounds.sounds;
                carSounds.landSound = GameSound.createSound(1, "audio/sound/player/carMetal/land").ensureLoaded();
            }
        } else if (surface.equals("woodenBox")) {
            if (woodenBoxSounds == null) {
                woodenBoxSounds = new SurfaceSounds();
                woodenBoxSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/woodenBox/step_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/woodenBox/step_2").ensureLoaded(),

                };
                woodenBoxSounds.landSound = GameSound.createSound(1, "audio/sound/player/woodenBox/land").ensureLoaded();
            }
        } else if (surface.equals("chainClimb")) {
            if (chainClimbSounds == null) {
                chainClimbSounds = new SurfaceSounds();
                chainClimbSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/chainClimb/climb").ensureLoaded(),
                };

                // The grab clip fills the landing slot, so event 4 plays it on a chain.
                chainClimbSounds.landSound = GameSound.createSound(1, "audio/sound/player/chainClimb/grab").ensureLoaded();
            }
        } else if (surface.equals("chainSwing")) {
            // The chainSwing and metalDuct sets leave landSound unset, so playLanding depends on
            // how SurfaceSounds handles a missing clip.
            if (chainSwingSounds == null) {
                chainSwingSounds = new SurfaceSounds();
                chainSwingSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/chainSwing/swing_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/chainSwing/swing_2").ensureLoaded(),
                };
            }
        } else if (surface.equals("metalDuct")) {
            if (metalDuctSounds == null) {
                metalDuctSounds = new SurfaceSounds();
                metalDuctSounds.sounds = new GameSound[]{
                        GameSound.createSound(1, "audio/sound/player/metalDuct/step_1").ensureLoaded(),
                        GameSound.createSound(1, "audio/sound/player/metalDuct/step_2").ensureLoaded(),
                };
            }
        }
    }

}
