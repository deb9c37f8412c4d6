/*
 * Reads a level's map file into blocks of key/value text, builds a game object for each block from
 * its type and subtype, and files each result into the layer and role lists held by the
 * PhysicsManager. loadEntities runs one task, inline or on its own thread, that reads the blocks,
 * sets the level bounds from the map info block, creates the player, then creates and files every
 * other entity and finally starts the level. Fields carry state between these steps:
 * readEntityList fills mapInfo and playerData, and each createEntity call picks currentLayer,
 * backLayer and the packer that addToLayers and the builders then use, so these calls must stay in
 * this order. Textures are loaded through a cache on the LevelManager, keyed by texture name
 * without extension.
 */
package com.taltavik.controls;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.debug.Logger;
import com.taltavik.actions.Actuator;
import com.taltavik.actions.ExpressionSwitch;
import com.taltavik.actions.InteractableSwitch;
import com.taltavik.actions.LeverSwitch;
import com.taltavik.actions.InsertSwitch;
import com.taltavik.actions.ProximitySwitch;
import com.taltavik.actions.RecordingSwitch;
import com.taltavik.actions.WeightSwitch;
import com.taltavik.customprops.AttachedBody;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.customprops.ElectricBeam;
import com.taltavik.customprops.FadeToSpawn;
import com.taltavik.customprops.InvisibleBody;
import com.taltavik.customprops.Ladder;
import com.taltavik.customprops.Laser;
import com.taltavik.customprops.Portal;
import com.taltavik.customprops.PortalPlatform;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.chain.Chain;
import com.taltavik.terrain.Terrain;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.Attachment;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.MusicZone;
import com.taltavik.gamemanager.OffsetBox;
import com.taltavik.gamemanager.PhysicsLoader;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.SpriteBox;
import com.taltavik.gamemanager.SpriteGroup;
import com.taltavik.gamemanager.TerrainCollider;
import com.taltavik.gamemanager.TintedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.gamemanager.LocalizedLabel;
import com.taltavik.gamemanager.PolygonOverlay;
import com.taltavik.gamemanager.ScrollingPolygon;
import com.taltavik.platform.AssetFileUtils;
import com.taltavik.platform.LineReader;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.LinkedObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextFileReader;
import com.taltavik.platform.TextureSprite;

import org.json.JSONException;

public class EntityCreator {
    /**
     * Created only on the first asynchronous call; later calls poll the same thread with isAlive
     * and never start a second one.
     */
    private Thread loadThread; //Thread used to load the entities
    /**
     * First block whose name is "Player", set aside by readEntityList rather than returned in the
     * entity list; later blocks with that name are returned as ordinary entities.
     */
    private ObjectMap<String, String> playerData;
    /**
     * First block whose type is exactly "mapInfo"; setLevelBounds reads its position and vertices.
     * Its position is used raw, since it never goes through createEntity's map translation.
     */
    private ObjectMap<String, String> mapInfo;
    /**
     * Set from the player block during the load task; createGameObject then returns it for any
     * later "Player" block, and createEntity files it into a layer once an entity with z of at
     * least 0 arrives.
     */
    private GameObject player;
    /**
     * Folder segment placed between basePath and every texture name when texture paths are built,
     * in loadTexture, loadTextureCached and applyStoredScale.
     */
    private Object dataFolder = "gameData";
    /**
     * Suffix tried when neither an atlas image nor a png asset exists for a texture; it is
     * stripped again from the cache key so both forms share one entry.
     */
    private String textureExtension = "tex";
    /**
     * Receives every result of the load: bounds, origin, layer lists, role lists and the name
     * index.
     */
    PhysicsManager levelData;
    /**
     * May be null; setLevelBounds then replaces it with a zero vector, which is also stored as the
     * level's map offset.
     */
    Vector3 cameraOffset;
    LevelManager gameContext;
    /**
     * The level name, used as the first segment of every texture path.
     */
    String basePath;
    /**
     * Reassigned by every createEntity call before addToLayers reads it, so it always refers to
     * the list picked for the entity being built.
     */
    private LinkedObjectList<GameObject> currentLayer; //Layer chosen from the z position of the current entity
    private LinkedObjectList<GameObject> backLayer; //Lower or upper layer chosen from the z position of the current entity
    /**
     * Cleared at the start of each load task and set by the player case of addToLayers, so the
     * player's scene object is filed once per load.
     */
    private boolean playerSpawned;

    /**
     * Set once the load task is known to be finished; after that, loadEntities returns true
     * without doing any work.
     */
    private boolean loaded;

    /**
     * Only stores references and takes the level name as basePath; nothing is read or built until
     * loadEntities runs. loaded starts false so that the first loadEntities call runs the load
     * task.
     */
    public EntityCreator(PhysicsManager levelInformation, Vector3 offset, LevelManager managerContext, World world) {
        this.levelData = levelInformation;
        this.cameraOffset = offset;
        this.gameContext = managerContext;
        basePath = levelInformation.name;
        loaded = false;
    }

    /**
     * Meant to be called repeatedly until it returns true. In the synchronous case the first call
     * runs the whole task and returns false, and the second call returns true. In the asynchronous
     * case the first call starts the thread, each call copies !isAlive into loaded, and true comes
     * back on the call after the one that saw the thread finished. For example, if the thread is
     * alive on calls one and two and done by call three, call three returns false and call four
     * returns true.
     */
    public boolean loadEntities(boolean async) {
        if (!loaded) {
            //Loading task
            Runnable runnable = new Runnable() {
                public void run() {
                    log("Now Loading " + levelData.name);
                    // Reset inside the task rather than in the constructor, so a rerun of the task
                    // files the player again.
                    playerSpawned = false;
                    // Besides returning the ordinary blocks, this fills mapInfo and playerData,
                    // which the next two steps read, so it has to come first.
                    ObjectList<ObjectMap<String, String>> entities = readEntityList(levelData.name, levelData.group);

                    // When no map info block was found, the bounds and drawBounds from before are
                    // left unchanged.
                    setLevelBounds(mapInfo);

                    // drawBounds is built by setLevelBounds, so the origin can only be taken after the
                    // bounds are set.
                    levelData.origin = new Vector3(levelData.drawBounds.getDrawRight(), levelData.drawBounds.getDrawY());
                    // The player block goes through createEntity like any other, so its position
                    // is translated and a layer is picked for it. On the first run player is still
                    // null during this call, so createEntity skips adding the player to a layer
                    // here.
                    player = createEntity(playerData);
                    // An existing scene is kept, so a player created by an earlier load remains
                    // the scene; the cast requires the created object to be a PlayerCharacter.
                    if (gameContext.scene == null) {
                        gameContext.scene = (PlayerCharacter) player;
                    }
                    // Registers the scene object under "Player", which is the same object
                    // createGameObject returned whenever a scene already existed.
                    levelData.objectsByName.put("Player", gameContext.scene);


                    //Add all entities to the game
                    for (int i = 0; i < entities.size(); i++) {
                        try {
                            GameObject entity = createEntity(entities.get(i));
                            if (entity != null) {
                                log("Created " + entity.name);
                                // Filing happens before the name check, so an entity without a
                                // name is already in its layers when the exception is thrown, but
                                // it never reaches objectsByName.
                                addToLayers(entity);
                                String name = entity.name;
                                if (name == null) {
                                    throw new RuntimeException("Please specify name in entity");
                                }
                                levelData.objectsByName.put(name, entity);
                            } else {
                                log("Null entity at " + i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs at the end of the task, so in the asynchronous case it runs on the load
                    // thread, after every entity has been filed.
                    levelData.start();
                }
            };
            if (async) {
                // A thread left from an earlier call is not replaced, even after it has finished;
                // the call only polls its state.
                if (loadThread == null) {
                    loadThread = new Thread(runnable);
                    loadThread.start();
                }
                loaded = !loadThread.isAlive();
            } else {
                runnable.run();
                loaded = true;
            }
            // Returns false on every call that found loading not yet marked as finished, including
            // the call that ran the task itself.
            return false;
        }
        return true;
    }


    /**
     * Routes an entity by its numeric layer code into levelData's role lists and into currentLayer
     * or backLayer, both picked by the most recent createEntity call. Codes with no case,
     * including 16, add nothing here except through the attachment check at the end. The casts in
     * the cases require the entity to be of the matching class, or a ClassCastException is thrown.
     */
    private void addToLayers(GameObject entity) {
        //Add entity to all applicable layers
        switch (entity.layer) {
            // For the player this files gameContext.scene rather than the entity passed in, and
            // the entity passed in is marked dead and hidden. pendingCount records how many
            // objects currentLayer already holds at that moment. When called from createEntity,
            // that is the layer of the entity being built, which has not yet been added to it.
            case 1:
                //Add the player only once
                if (!playerSpawned) {
                    gameContext.scene.area = gameContext;
                    entity.dead = true;
                    entity.hidden = true;
                    levelData.objects.add(gameContext.scene);
                    levelData.pendingCount = currentLayer.size();
                    playerSpawned = true;
                }
                break;
            // Drawn only; no role list keeps these.
            case 2:
            case 3:
                currentLayer.add(entity);
                break;
            // backLayer is lowerObjects for z below 0 and upperObjects otherwise.
            case 4:
                backLayer.add(entity);
                break;
            // Colliders go only to the collision list and are not placed in any drawn layer.
            case 5:
                levelData.terrainColliders.add((TerrainCollider) entity);
                break;
            case 6:
                levelData.objects.add(entity);
                currentLayer.add(entity);
                break;
            // Every actuator is also a general object. Recording switches go to their own list
            // instead of the drawn layer, and only interactable and lever switches are registered
            // as sensors. A checkpoint value of -999 keeps the actuator out of objectsById; any
            // other value becomes its key there.
            case 7:
                levelData.actuators.add((Actuator) entity);
                levelData.objects.add(entity);
                if (entity instanceof RecordingSwitch) {
                    levelData.recordingSwitches.add((RecordingSwitch) entity);
                } else {
                    currentLayer.add(entity);
                }
                if (entity instanceof InteractableSwitch || entity instanceof LeverSwitch) {
                    levelData.sensors.add((CollidableObject) entity);
                }
                if (((Actuator) entity).checkpoint != -999) {
                    levelData.objectsById.put(((Actuator) entity).checkpoint, (Actuator) entity);
                }
                break;
            // Filed, then marked dead. Bodies that block from the side or the top are also hidden
            // and registered as sensors.
            case 8:
                levelData.objects.add(entity);
                currentLayer.add(entity);

                entity.dead = true;
                if (entity instanceof AttachedBody) {
                    AttachedBody body = (AttachedBody) entity;
                    if (body.sideBlocking || body.topBlocking) {
                        entity.hidden = true;
                        levelData.sensors.add(body);
                    }
                }
                break;
            // Cinematics are known only to the cinematic manager, not to any layer or object list.
            case 9:
                levelData.cinematicManager.register((Cinematic) entity);
                break;
            // Animated bodies that carry a decoration are registered as sensors only when their
            // blocking flag is set.
            case 10:
                levelData.objects.add(entity);
                currentLayer.add(entity);
                if (entity instanceof DecorativeAnimatedBody) {
                    DecorativeAnimatedBody animatedBody = (DecorativeAnimatedBody) entity;
                    if (animatedBody.blocking) {
                        levelData.sensors.add(animatedBody);
                    }
                }
                break;
            // Drawn and registered as a sensor, but not added to the general object list.
            case 11:
                currentLayer.add(entity);
                levelData.sensors.add((CollidableObject) entity);
                break;
            case 12:
                levelData.portals.add((Portal) entity);
                levelData.objects.add(entity);
                currentLayer.add(entity);
                break;
            // Terrain only joins the terrain list, with no drawn layer.
            case 13:
                levelData.terrains.add((Terrain) entity);
                break;
            case 14:
            case 15:
            case 18:
                levelData.objects.add(entity);
                currentLayer.add(entity);
                break;
            case 17:
                levelData.objects.add(entity);
                currentLayer.add(entity);
                break;
            // Zone activators also fall through to the general object list and the drawn layer
            // below.
            case 19:
                levelData.zoneActivators.add((ZoneActivator) entity);
                /* Fall through */
            case 20:
            case 21:
            case 24:
                levelData.objects.add(entity);
                currentLayer.add(entity);
                break;
            case 22:
                currentLayer.add(entity);
                levelData.objects.add(entity);
                break;
            // Kept in the object list but not drawn through any layer.
            case 23:
                levelData.objects.add(entity);
                break;
            case 25:
                currentLayer.add(entity);
                break;
            default:
                break;
        }
        // Attached entities must be in the object list. Each case above that appends the entity to
        // objects does so as its last append there, so comparing against the last element is
        // enough to prevent a second copy.
        if (entity.attachment != null && levelData.objects.get(levelData.objects.size() - 1) != entity) {
            levelData.objects.add(entity);
        }
    }


    /**
     * Builds one entity from a parsed block, or returns null. The block's position is rewritten in
     * place to world coordinates, so a given map must pass through here only once; a second pass
     * would translate it again.
     */
    private GameObject createEntity(ObjectMap<String, String> entityInfo) {
        GameObject entityToAdd = null;

        //Map the positions within the actual world
        float[] entityPos = GameUtils.parseFloats(entityInfo.get("position"));

        // The x and y values are converted to map coordinates through LevelManager using
        // levelData; z stays as written in the file.
        entityPos[0] = LevelManager.addMapX(entityPos[0], levelData);
        entityPos[1] = LevelManager.addMapY(entityPos[1], levelData);

        // Writes the translated values back in the same "(x, y, z)" form, because every builder
        // re-parses position from the map rather than taking this array.
        entityInfo.put("position", "(" + entityPos[0] + ", " + entityPos[1] + ", " + entityPos[2] + ")");


        //Select the appropriate layer based on entity z position
        //Background layer
        if (entityPos[2] < -1.0f) {
            currentLayer = levelData.backgroundObjects;
            // The packer is stored on levelData because the image and polygon builders below are
            // passed levelData.packer, so their textures go into the packer of the chosen layer.
            levelData.packer = TextureSprite.backgroundDecoLayer;
        }
        //Middle layer
        else if (entityPos[2] < 19.0f) {
            currentLayer = levelData.midObjects;
            levelData.packer = TextureSprite.middleDecoLayer;
        }
        //Foreground layer
        else {
            currentLayer = levelData.foregroundObjects;
            levelData.packer = TextureSprite.foregroundDecoLayer;
        }

        //Objects behind the main layer
        if (entityPos[2] < 0) {
            backLayer = levelData.lowerObjects;
        }
        //Objects in front of it; add the pending player first
        else {
            //Check if the player was already loaded
            if (player != null) {
                //Only add player to main layer if he is not already added
                if (!playerSpawned) {
                    // The player is added the first time an entity with z of at least 0 is built
                    // while player is set, so it lands in that entity's currentLayer ahead of the
                    // entity itself.
                    addToLayers(player);
                }
            }
            backLayer = levelData.upperObjects;
        }
        // Matched below in upper case, some types exactly and others by prefix; createPhysics
        // later re-reads the type with its original case.
        String type = entityInfo.get("type").trim().toUpperCase();
        //Get the attribute info if any; a block without attributes gets an empty map, since the
        //image, polygon, light and collider builders read it
        ObjectMap<String, String> attributes = new ObjectMap<String, String>();
        if (entityInfo.containsKey("attributes")) {
            // The attribute text is split on semicolons into entries, and each entry is split on
            // "=" into a key and a value by GameUtils.
            String[] attr = GameUtils.split(entityInfo.get("attributes"), ";");
            attributes = GameUtils.parsePairs(attr, "=");
        }
        // Any type not listed falls through to createSubtypeEntity, which chooses the builder from
        // the entitySubType attribute.
        if (type.equals("DECORATIONPOLYGON")) {
            entityToAdd = createMultiPolygon(entityInfo, attributes, levelData.packer);
        } else if (type.equals("STATICLIGHT")) {
            entityToAdd = createStaticLight(entityInfo, attributes);
        } else if (type.equals("DECORATIONIMAGE")) {
            entityToAdd = createBackground(entityInfo, attributes, levelData.packer);
        } else if (type.equals("COLLIDER")) {
            try {
                // A collider that fails to build is printed here and yields null, so the loop only
                // logs a null entity for it.
                entityToAdd = createCollider(entityInfo, attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("GAMEOBJECT")) {
            entityToAdd = createGameObject(entityInfo, attributes);
        } else if (type.equals("CAMNODE")) {
            entityToAdd = createCamNode(entityInfo, attributes);
        } else if (type.equals("CAMRECT")) {
            entityToAdd = createCamRect(entityInfo, attributes);
        } else if (type.startsWith("PHYSICS")) {
            entityToAdd = createPhysics(entityInfo, attributes);
        } else if (type.startsWith("SWITCH")) {
            try {
                // Only JSONException is caught here; runtime errors from parsing the switch, such
                // as a bad typeID, reach the per-entity catch in the load loop.
                entityToAdd = createSwitch(entityInfo, attributes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.startsWith("CINEMATICNODE")) {
            entityToAdd = createCinematicNode(entityInfo, attributes);
        } else if (type.startsWith("DECORATIONTEXT")) {
            entityToAdd = createImageEntity(entityInfo, attributes);
        } else {
            entityToAdd = createSubtypeEntity(entityInfo, attributes);
        }

        //Check if the entity is to follow another
        if (entityToAdd != null && attributes != null && attributes.containsKey("follow")) {
            //Create the attachment and add it
            String[] followInfo = attributes.get("follow").split(",");
            GameObject theFollowObject = levelData.getObject(followInfo[0]);
            Attachment attach = new Attachment(theFollowObject);
            for (int i = 1; i < followInfo.length; i++) {
                if (followInfo[i].equals("T")) {
                    // For example, an entity at (12, 5) following one at (10, 3) gets an offset of
                    // (2, 2).
                    attach.offset = new Vector3(entityToAdd.position.x - theFollowObject.position.x, entityToAdd.position.y - theFollowObject.position.y);
                } else if (followInfo[i].equalsIgnoreCase("R")) {
                    attach.angleOffset = new Vector3(0, 0, entityToAdd.angle - theFollowObject.angle);
                    // equalsIgnoreCase lets both R and r in, and this exact check then separates
                    // out the lowercase form.
                    if (followInfo[i].equals("r")) {
                        attach.angleOffset.x = entityToAdd.position.x;
                        attach.angleOffset.y = entityToAdd.position.y;
                    }
                }
            }
            entityToAdd.attachment = attach;
        }

        //Return the loaded entity
        return entityToAdd;
    }

    /**
     * Builds the object for DECORATIONTEXT blocks; the block's bounds are handed to the label as
     * its wrap width.
     */
    private GameObject createImageEntity(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] scale = GameUtils.parseFloats(entityInfo.get("scale"));
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] wrapWidth = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new LocalizedLabel(name, scale, position, wrapWidth, attributes, levelData);
    }

    private GameObject createCinematicNode(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new Cinematic(name, position, bounds, attributes, levelData);
    }

    /**
     * The third character of typeID must be a digit, and that digit picks the switch class: for
     * example, a typeID whose third character is 3 builds an InteractableSwitch. Digits 7 to 9
     * return null. A shorter typeID or a non-digit there throws a runtime exception.
     */
    private GameObject createSwitch(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) throws JSONException {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        Actuator entity;
        int switchId = Integer.parseInt(attributes.get("typeID").charAt(2) + "");
        switch (switchId) {
            case 0:
                entity = new ProximitySwitch(name, position, bounds, attributes, levelData);
                break;
            case 1:
                entity = new LeverSwitch(name, position, bounds, attributes, levelData);
                break;
            case 2:
                entity = new WeightSwitch(name, position, bounds, attributes, levelData);
                break;
            case 3:
                entity = new InteractableSwitch(name, position, bounds, attributes, levelData);
                break;
            case 4:
                entity = new RecordingSwitch(name, position, bounds, attributes, levelData);
                break;
            case 5:
                entity = new ExpressionSwitch(name, position, bounds, attributes, levelData);
                break;
            case 6:
                entity = new InsertSwitch(name, position, bounds, attributes, levelData);
                break;
            default:
                entity = null;
        }
        return entity;
    }

    /**
     * Builds a physics body or joint straight into levelData and always returns null, so no game
     * object is filed for it. The type is compared with its original case, so a PHYSICS-prefixed
     * type spelled any other way than physicsBody or physicsJoint reaches this method and creates
     * nothing.
     */
    private GameObject createPhysics(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        Logger.log("createPhysicsObject " + entityInfo.get("name"), (short) 1);
        String name = entityInfo.get("name");
        String copyName = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = (entityInfo.containsKey("bounds")) ? GameUtils.parseFloats(entityInfo.get("bounds")) : null;

        String type = entityInfo.get("type").trim();
        try {
            if (type.equals("physicsBody")) {
                PhysicsLoader.createPhysicsBody(levelData, name, position, attributes, entityInfo);
            } else if (type.equals("physicsJoint")) {
                PhysicsLoader.createJointFromProperties(levelData, name, position, attributes, entityInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the rectangle to the camera nodes and returns null, so nothing is filed for it.
     */
    private GameObject createCamRect(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        CameraManager.assignToNodes(position, entityInfo, levelData);
        return null;
    }

    //Check the attributes of the entity then map it
    private GameObject createSubtypeEntity(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        // Any subtype name not in this chain yields null, which the load loop logs as a null
        // entity.
        String entityToAdd = attributes.get("entitySubType");
        return entityToAdd.equals("chain") ? createChain(entityInfo, attributes)
                : entityToAdd.equals("ladder") ? createLadder(entityInfo, attributes)
                : entityToAdd.equals("freeBody") ? createFreeBody(entityInfo, attributes)
                : entityToAdd.equals("animatedBody") ? createAnimatedBody(entityInfo, attributes)
                : entityToAdd.equals("portal") ? createPortal(entityInfo, attributes)
                : entityToAdd.equals("pipe") ? createPipe(entityInfo, attributes)
                : entityToAdd.equals("laser") ? createLaser(entityInfo, attributes)
                : entityToAdd.equals("electricBeam") ? createElectricBeam(entityInfo, attributes)
                : entityToAdd.equals("acid") ? createAcid(entityInfo, attributes)
                : entityToAdd.equals("forceField") ? createForceField(entityInfo, attributes)
                : entityToAdd.equals("redLightArea") ? createRedLightArea(entityInfo, attributes)
                : entityToAdd.equals("yellowLightArea") ? createYellowLightArea(entityInfo, attributes)
                : entityToAdd.equals("greyLightArea") ? createGreyLightArea(entityInfo, attributes)
                : entityToAdd.equals("soundObject") ? createSoundObject(entityInfo, attributes)
                : entityToAdd.equals("ambiance") ? createAmbiance(entityInfo, attributes) : null;
    }

    /**
     * Builds a MusicZone from the "ambiance" subtype.
     */
    private MusicZone createAmbiance(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        return new MusicZone(name, position, bounds, attributes, levelData);
    }

    private SoundZone createSoundObject(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new SoundZone(name, position, bounds, attributes, levelData);
    }

    /**
     * The grey light area becomes a SwitchZone; note the argument order, with levelData passed
     * before attributes.
     */
    private GameObject createGreyLightArea(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new SwitchZone(name, position, bounds, levelData, attributes);
    }

    /**
     * The red light area becomes a ZoneActivator, which addToLayers expects under code 19; this
     * builder passes no attributes to it.
     */
    private GameObject createRedLightArea(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new ZoneActivator(name, position, bounds, levelData);
    }

    /**
     * The yellow light area becomes a PhysicsBlock, also built without attributes.
     */
    private GameObject createYellowLightArea(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        return new PhysicsBlock(name, position, bounds, levelData);
    }

    /**
     * Requires exactly two vertex pairs, taken as the beam's start and end; the block's position
     * is passed separately, and the vertex values are not offset by it.
     */
    private GameObject createElectricBeam(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Retrieve and calculate the points for the vertices
        String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
        float[][] vertices = GameUtils.parsePairs(vertexText);

        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }


        Vector3 beamPos = new Vector3(position[0], position[1]);
        Vector3 beamStart = new Vector3(vertices[0][0], vertices[0][1]);
        Vector3 beamEnd = new Vector3(vertices[1][0], vertices[1][1]);

        return new ElectricBeam(name, beamPos, beamStart, beamEnd, attributes, levelData);
    }

    /**
     * Built the same way as the electric beam: two vertex pairs for the ends, with the block
     * position passed separately.
     */
    private GameObject createAcid(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Retrieve and calculate the points for the vertices
        String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
        float[][] vertices = GameUtils.parsePairs(vertexText);

        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }


        Vector3 acidpos = new Vector3(position[0], position[1]);
        Vector3 acidStart = new Vector3(vertices[0][0], vertices[0][1]);
        Vector3 acidEnd = new Vector3(vertices[1][0], vertices[1][1]);

        return new AcidTrap(name, acidpos, acidStart, acidEnd, attributes, levelData);
    }

    private GameObject createForceField(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));
        return new ForceZone(name, position, bounds, attributes, levelData);
    }

    /**
     * Creates a laser between the two given vertices.
     */
    private GameObject createLaser(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Retrieve and calculate the points for the vertices
        String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
        float[][] vertices = GameUtils.parsePairs(vertexText);

        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }


        Vector3 laserpos = new Vector3(position[0], position[1]);
        Vector3 laserStart = new Vector3(vertices[0][0], vertices[0][1]);
        Vector3 laserEnd = new Vector3(vertices[1][0], vertices[1][1]);

        return new Laser(name, laserpos, laserStart, laserEnd, attributes, levelData);
    }

    /**
     * The pipe subtype builds a Terrain from the whole block; addToLayers files Terrain under its
     * own code.
     */
    private GameObject createPipe(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");

        //Get the position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));


        return new Terrain(name, position, entityInfo, attributes);
    }

    /**
     * A portal named exactly "theEnd" becomes a FadeToSpawn; every other name builds a regular
     * Portal.
     */
    private GameObject createPortal(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        //Get the position and bounds
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));


        return name.equals("theEnd") ? new FadeToSpawn(name, position, bounds, attributes, levelData)
                : new Portal(name, position, bounds, attributes, levelData);
    }

    /**
     * Any exception from the Ladder constructor is printed and yields null.
     */
    private GameObject createLadder(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        GameObject toReturn = null;

        String name = entityInfo.get("name");

        //Get the position and bounds
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        //Get the tint color
        float[] tint;
        // Without tintColor, the tint defaults to opaque white.
        if (attributes == null || attributes.get("tintColor") == null) {
            tint = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        } else {
            tint = GameUtils.parseFloats(attributes.get("tintColor"));
        }
        // Converts 0 to 1 floats to 0 to 255 ints by truncation; for example, 0.5 becomes 127 and
        // 1.0 becomes 255.
        int[] tintColor = new int[]{(int) (tint[0] * 255), (int) (tint[1] * 255), (int) (tint[2] * 255), (int) (tint[3] * 255)};


        try {
            toReturn = new Ladder(name, position, bounds, tintColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Always builds a kinematic body, by writing type=kinematic into the shared attributes map
     * before the body is created. Any exception is printed and yields null.
     */
    private GameObject createAnimatedBody(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        String name = entityInfo.get("name");
        //Get the position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        InvisibleAnimatedBody toReturn = null;

        try {
            attributes.put("type", "kinematic");
            Body bodyToAdd = PhysicsLoader.createPhysicsBody(levelData, name, position, attributes, entityInfo);
            SpriteGroup polygon;

            // A decoration value of "null" gives an invisible body. Any other name takes an
            // already built SpriteGroup, which must have come earlier in the file, and removes it
            // from currentLayer and objects so it is drawn only through this body. It stays
            // registered in objectsByName.
            if (attributes.containsKey("decoration")) {
                String decoName = attributes.get("decoration");
                if (decoName.equals("null")) {
                    polygon = null;
                } else {
                    polygon = (SpriteGroup) levelData.getObject(decoName);
                    currentLayer.remove(polygon);
                    levelData.objects.remove(polygon);
                }
            } else polygon = createMultiPolygon(entityInfo, attributes, levelData.packer);


            // isBox implies climbable; the sound attribute defaults to "door".
            boolean canClimb = attributes.containsKey("isBox") || attributes.containsKey("canClimb");
            toReturn = polygon == null ? new InvisibleAnimatedBody(name, position, bodyToAdd, attributes)
                    : new DecorativeAnimatedBody(name, position, bodyToAdd, polygon, canClimb, attributes.getOrDefault("sound", "door"), attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Builds a dynamic body with an optional picture. Failure while building the body or the
     * picture returns null at once; failure in the entity constructor is printed and also yields
     * null.
     */
    private InvisibleBody createFreeBody(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        InvisibleBody toReturn = null;
        String name = entityInfo.get("name");
        //Get the position and bounds
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        boolean canPush;
        boolean canClimb;
        Body bodyToAdd;
        OffsetBox polygon;
        try {

            //Get if it is a pushable box or not
            canPush = attributes.containsKey("isBox") || attributes.containsKey("canPushPull");

            //Get if it can be climbed or not
            canClimb = attributes.containsKey("isBox") || attributes.containsKey("canClimb");
            // awake=true is written into the shared attributes before the body is created.
            attributes.put("awake", "true");

            //Add a body to the level
            bodyToAdd = PhysicsLoader.createPhysicsBody(levelData, name + "__body", position, attributes, entityInfo);


            if (attributes.containsKey("decoration")) {
                String decoName = attributes.get("decoration");
                // A named decoration is taken from an earlier entity and removed from
                // currentLayer, objects and objectsByName, so it exists only as part of this body.
                if (decoName.equals("null")) polygon = null;
                else {
                    polygon = (SpriteGroup) levelData.getObject(decoName);
                    currentLayer.remove(polygon);
                    levelData.objects.remove(polygon);
                    levelData.objectsByName.remove(decoName);
                }
            } else if (attributes.containsKey("triangulate")) {
                polygon = createMultiPolygon(entityInfo, attributes, levelData.packer);
            } else polygon = createBackground(entityInfo, attributes, levelData.packer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            //Create the entity for the body
            toReturn = polygon == null ? new InvisibleBody(name, bodyToAdd, new Vector3(position[0], position[1]))
                    : attributes.containsKey("isTrolley")
                    ? new PortalPlatform(name, bodyToAdd, polygon, bounds, attributes, levelData)
                    : new AttachedBody(name, bodyToAdd, polygon, bounds, canPush, canClimb, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    private GameObject createChain(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        //Get the name
        String name = entityInfo.get("name");

        //Get the position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Parse the vertices
        String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
        float[][] vertices = GameUtils.parsePairs(vertexText);

        //Parse the edges
        String[] edgeText = GameUtils.split(entityInfo.get("edges"), "),(");
        float[][] edges = GameUtils.parsePairs(edgeText);


        // Vertices and edges are combined by GameUtils into one list of points.
        float mergeVertices[][] = GameUtils.mergePairs(vertices, edges);

        //Store the merged vertices in reverse order
        int maxIndex = mergeVertices.length - 1;

        // Overwrites the first mergeVertices.length entries of vertices with the merged points in
        // reverse order; for example, merged points a, b, c become c, b, a.
        for (int i = 0; i <= maxIndex; i++) {
            vertices[i] = mergeVertices[maxIndex - i];
        }

        //Create the chain
        Chain chain = new Chain(name, position, vertices, edges, attributes, levelData);
        return chain;


    }

    /**
     * The camera node is built and returned by CameraManager from the translated position.
     */
    private GameObject createCamNode(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        //Get the node position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        return CameraManager.createCamNode(position, entityInfo, levelData);
    }

    /**
     * Only a block named Player, in any case, gives an object. An existing player is preferred,
     * then a new PlayerCharacter if there is no scene yet, then the existing scene; every other
     * name returns null.
     */
    private GameObject createGameObject(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        //Get the name
        String name = entityInfo.get("name");

        //Get position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        if (name.equalsIgnoreCase("Player")) {
            return player != null ? player : gameContext.scene == null ? new PlayerCharacter(levelData, position[0], position[1]) : gameContext.scene;
        }
        return null;
    }

    private void setLevelBounds(ObjectMap<String, String> entityInfo) {
        // Without a map info block, the bounds stay as they were, and the origin computed
        // afterwards reads the old drawBounds.
        if (entityInfo != null) {

            //Get the name
            String name = entityInfo.get("name");

            //Get position
            float[] position = GameUtils.parseFloats(entityInfo.get("position"));

            //Retrieve and calculate the points for the vertices
            String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
            float[][] vertices = GameUtils.parsePairs(vertexText);

            //Parse the attributes of the entity
            ObjectMap<String, String> attributes = GameUtils.parsePairs(GameUtils.split(entityInfo.get("attributes"), ";"), "=");

            //Horizontal extent of the vertices
            float leftX = vertices[0][0];
            float rightX = vertices[0][0];
            for (int i = 1; i < vertices.length; i++) {
                if (vertices[i][0] < leftX) leftX = vertices[i][0];
                if (vertices[i][0] > rightX) rightX = vertices[i][0];
            }

            float lowestY = vertices[0][1];
            float highestY = vertices[0][1];

            for (int i = 1; i < vertices.length; i++) {
                if (vertices[i][1] < lowestY) lowestY = vertices[i][1];
                if (vertices[i][1] > highestY) highestY = vertices[i][1];
            }

            // The camera offset is added to the map position before the bounds rectangle is built.
            if (cameraOffset != null) {
                position[0] += cameraOffset.x;
                position[1] += cameraOffset.y;
            }

            // For example, a position of (100, 50), x from -10 to 30 and y from 0 to 20 with no
            // offset give a rectangle at (90, 50) with width 40 and height 20.
            levelData.levelBounds = new ScalableRect(position[0] + leftX, position[1] + lowestY, rightX - leftX, highestY - lowestY);


            // With no offset given, drawing starts at 0,0 and a zero offset is created. The same
            // zero vector is also stored as mapOffset.
            if (cameraOffset == null) {
                levelData.drawBounds = new ScalableRect(0.0f, 0.0f, levelData.levelBounds.getScaledWidth(), levelData.levelBounds.getDrawHeight());
                cameraOffset = new Vector3(0, 0);
                levelData.mapOffset = cameraOffset;
            } else {
                // With an offset, drawing starts at the offset, and the size comes from the level
                // bounds just built.
                levelData.drawBounds = new ScalableRect(cameraOffset.x, cameraOffset.y, levelData.levelBounds.getScaledWidth(), levelData.levelBounds.getDrawHeight());
            }
        }
    }

    /**
     * The orientation array is read as offsets from position: west and south from its first two
     * values, east and north from its last two. For example, position (10, 20) and values (-2, -3,
     * 4, 5) give west 8, south 17, east 14 and north 25.
     */
    private TerrainCollider createCollisionPoly(String toAssign, float[] position, float[] orientation, float[][] vertices, float[][] edges, ObjectMap<String, String> attributes) {
        float[][] mergedVertices = GameUtils.mergePairs(vertices, edges);

        //Calculate the bounds for collision detection
        float west = position[0] + orientation[0];
        float south = position[1] + orientation[1];

        float east = position[0] + orientation[2];
        float north = position[1] + orientation[3];

        TerrainCollider collider = new TerrainCollider(toAssign, position, mergedVertices, west, east, south, north, attributes, levelData);

        //Log a warning if it is not a simple polygon i.e. contain intersecting lines
        if (!GameUtils.hasSimplePolygon(collider, 15)) {
            Logger.log("Collision poly " + toAssign + " may cause problems in collision detection due to it's complex shape");
        }

        return collider;
    }

    /**
     * The block's bounds become the collider's orientation offsets, its vertices become the inner
     * points and its edges the outer points, before they are merged in createCollisionPoly.
     */
    private TerrainCollider createCollider(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {


        //Get the name
        String name = entityInfo.get("name");

        //Get position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Get bounds
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        //Get vertices
        String[] vertexText = GameUtils.split(entityInfo.get("vertices"), "),(");
        float[][] innerPoints = GameUtils.parsePairs(vertexText);

        //Get edges
        String[] edgeText = GameUtils.split(entityInfo.get("edges"), "),(");
        float[][] outerPoints = GameUtils.parsePairs(edgeText);

        return createCollisionPoly(name, position, bounds, innerPoints, outerPoints, attributes);
    }

    /**
     * Builds a picture whose kind is chosen by a substring of the name. Returns null when a
     * showWhen or hideWhen check excludes it, and the caller then treats the block as a null
     * entity.
     */
    private OffsetBox createBackground(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes, RegionPacker packer) {
        OffsetBox polygon = null;

        //Get the name
        String name = entityInfo.get("name");

        //Get position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));

        //Get rotation
        float[] rotation = GameUtils.parseFloats(entityInfo.get("rotation"));

        //Get scale
        float scale[] = GameUtils.parseFloats(entityInfo.get("scale"));

        //Attempt to load the texture for the background
        TextureSprite.dirtyFlag = true;
        TextureSprite.globalScale = 1;
        TextureSprite texture = loadTextureCached(entityInfo.get("texture"), packer);
        // Corrects the file's scale when a stored size is recorded for this texture; see
        // applyStoredScale.
        scale = applyStoredScale(entityInfo.get("texture"), texture, scale);
        TextureSprite.resetState();
        //Get the tint color
        float[] tint;
        if (attributes == null || attributes.get("tintColor") == null) {
            tint = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        } else {
            tint = GameUtils.parseFloats(attributes.get("tintColor"));
        }

        //Create the background that fits the name
        if (name.toLowerCase().contains("gradientbackground")) {
            // The gradient variant loads the texture through the cache again with the same name,
            // so it gets the same cached object.
            polygon = new PolygonOverlay(name, loadTextureCached(entityInfo.get("texture"), packer), tint);
        } else if (name.toLowerCase().contains("linearmotionbackground")) {
            // The scrolling variant loads with reload set, so it gets its own fresh, uncached
            // texture.
            polygon = new ScrollingPolygon(name, position, loadTexture(entityInfo.get("texture"), true), tint, -0.0001f, 0.0f);
        } else {
            // Only the plain image path reads attributes here.
            if (attributes.containsKey("showWhen")) {
                String key = attributes.get("showWhen");
                // showWhen requires the named preference key to be present; hideWhen below
                // requires it to be absent.
                if (PlatformPrefs.getString(key, null) == null) {
                    Logger.log(name + " not initializing because storage doesn't have the key " + key);
                    return null;
                }
            }
            if (attributes.containsKey("hideWhen")) {
                String key = attributes.get("hideWhen");
                if (PlatformPrefs.getString(key, null) != null) {
                    Logger.log(name + " not initializing because storage have the key " + key);
                    return null;
                }
            }
            // Bounds are centered on the texture; for example, a 200 by 100 texture gives -100,
            // -50, 100, 50.
            float[] bounds = {-texture.getWidth() / 2, -texture.getHeight() / 2, texture.getWidth() / 2, texture.getHeight() / 2};
            // Only the z rotation is passed to the sprite.
            polygon = new SpriteBox(name, texture, position, bounds, rotation[2], scale, tint, attributes);
        }

        return polygon;
    }

    /**
     * Stored sizes are keyed by the full texture path and written as width:height. When both sides
     * differ from the loaded texture, the scale is multiplied by the ratio: a stored 512:256 with
     * a 256 by 128 texture doubles both scale values. If only one side differs, nothing changes.
     * The scale array is changed in place.
     */
    private float[] applyStoredScale(String textureName, TextureSprite texture, float[] scale) {
        if (TextureSprite.sizeMapping.containsKey(basePath + "/" + dataFolder + "/" + textureName)) {
            String[] sizes = TextureSprite.sizeMapping.get(basePath + "/" + dataFolder + "/" + textureName).split(":");
            int width = Integer.parseInt(sizes[0]);
            int height = Integer.parseInt(sizes[1]);

            if (width != texture.getWidth() && height != texture.getHeight()) {
                scale[0] *= (float) width / texture.getWidth();
                scale[1] *= (float) height / texture.getHeight();
            }
        }
        return scale;
    }

    private SpriteGroup createMultiPolygon(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes, RegionPacker packer) {
        //Get entity name
        String name = entityInfo.get("name");
        //Get position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        //Get bounds
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        //Get vertices
        float[][][] vertices;

        // A value starting with "[" holds several polygons separated by "],["; each polygon's
        // pairs are separated by "),(".
        if (entityInfo.get("vertices").startsWith("[")) {
            String[] text = GameUtils.split(entityInfo.get("vertices"), "],[");
            vertices = new float[text.length][][];
            for (int i = 0; i < text.length; i++) {
                String[] values = GameUtils.split(text[i], "),(");
                vertices[i] = GameUtils.parsePairs(values);
            }
        } else {
            vertices = new float[][][]{GameUtils.parsePairs(GameUtils.split(entityInfo.get("vertices"), "),("))};
        }

        //Get triangles
        int[][] triangles;
        // The triangle format follows the vertex text, not the triangle text. The flat index list
        // is cut into slices as long as each polygon's vertex count: with polygons of 4 and 3
        // vertices, the first 4 indices go to the first polygon and the next 3 to the second.
        if (entityInfo.get("vertices").startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] temp = GameUtils.parseInts(GameUtils.split(entityInfo.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = temp[offset + j];
                }
                offset += triangles[i].length;
            }
        } else {
            triangles = new int[][]{
                    GameUtils.parseInts(GameUtils.split(entityInfo.get("triangles"), ","))
            };
        }

        //Get uvs
        float[][][] uvs;
        // UVs are checked for brackets on their own, independently of the vertex text.
        if (entityInfo.get("uvs").startsWith("[")) {
            String[] text = GameUtils.split(entityInfo.get("uvs"), "],[");
            uvs = new float[text.length][][];
            for (int i = 0; i < text.length; i++) {
                String[] values = GameUtils.split(text[i], "),(");
                uvs[i] = GameUtils.parsePairs(values);
            }
        } else {
            uvs = new float[][][]{GameUtils.parsePairs(GameUtils.split(entityInfo.get("uvs"), "),("))};
        }

        //Get texture
        TextureSprite[] textures;
        // A comma list gives one texture per entry; a single name is shared by every polygon.
        if (entityInfo.get("texture").contains(",")) {
            String[] texts = entityInfo.get("texture").split(",");
            textures = new TextureSprite[texts.length];
            for (int i = 0; i < texts.length; i++) {
                textures[i] = loadTextureCached(texts[i], packer);
            }
        } else {
            TextureSprite text = loadTextureCached(entityInfo.get("texture"), packer);
            textures = new TextureSprite[vertices.length];
            for (int i = 0; i < textures.length; i++) {
                textures[i] = text;
            }
        }

        //Get the tint
        float[][] tint = new float[vertices.length][];
        // Every polygon starts with opaque white, and these defaults are replaced entirely when
        // tintColor is present.
        for (int i = 0; i < textures.length; i++)
            tint[i] = new float[]{1.0f, 1.0f, 1.0f, 1.0f};

        if (attributes != null && attributes.get("tintColor") != null) {
            // A bracketed tint gives one color per polygon. A plain tint is parsed again for each
            // polygon, so each gets its own array of the same values.
            if (attributes.get("tintColor").startsWith("[")) {
                String[] text = GameUtils.split(attributes.get("tintColor"), "],[");
                tint = new float[text.length][];
                for (int i = 0; i < text.length; i++) {
                    float[] values = GameUtils.parseFloats(text[i]);
                    tint[i] = values;
                }
            } else {
                tint = new float[vertices.length][];
                for (int i = 0; i < textures.length; i++) {
                    float[] values = GameUtils.parseFloats(attributes.get("tintColor"));
                    tint[i] = values;
                }
            }
        }


        //Sort the polygons by the z value of their first vertex
        if (vertices.length > 1) {
            for (int i = 0; i < vertices.length - 1; i++) {
                for (int j = i + 1; j < vertices.length; j++) {
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        //Swap the vertices values
                        float[][] tempVertex = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = tempVertex;

                        //Swap the uvs values
                        float[][] tempUV = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = tempUV;

                        //Swap the triangles values
                        int[] tempTriangle = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = tempTriangle;

                        //Swap the texture values
                        TextureSprite tempTex = textures[i];
                        textures[i] = textures[j];
                        textures[j] = tempTex;

                        //Swap the tints values
                        float[] temp = tint[i];
                        tint[i] = tint[j];
                        tint[j] = temp;
                    }
                }
            }
        }

        //Create the actual group for the multi polygon
        SpriteGroup polygon = new SpriteGroup(name, position, bounds, vertices, triangles, uvs, textures, attributes, tint);

        if (attributes != null) {
            String subType = attributes.get("subType");
            if (subType != null) {
                if (subType.equalsIgnoreCase("moving")) {
                }
            }
        }

        //Return the group
        return polygon;
    }

    /**
     * Parses vertices, triangles, uvs and tint exactly as createMultiPolygon does, but loads
     * textures into the light layer's packer whatever the entity's z is, and does not sort the
     * polygons.
     */
    private TintedPolygon createStaticLight(ObjectMap<String, String> entityInfo, ObjectMap<String, String> attributes) {
        //Get entity name
        String name = entityInfo.get("name");
        //Get position
        float[] position = GameUtils.parseFloats(entityInfo.get("position"));
        //Get bounds
        float[] bounds = GameUtils.parseFloats(entityInfo.get("bounds"));

        //Get vertices
        float[][][] vertices;

        if (entityInfo.get("vertices").startsWith("[")) {
            String[] text = GameUtils.split(entityInfo.get("vertices"), "],[");
            vertices = new float[text.length][][];
            for (int i = 0; i < text.length; i++) {
                String[] values = GameUtils.split(text[i], "),(");
                vertices[i] = GameUtils.parsePairs(values);
            }
        } else {
            vertices = new float[][][]{GameUtils.parsePairs(GameUtils.split(entityInfo.get("vertices"), "),("))};
        }

        int[][] triangles;
        if (entityInfo.get("vertices").startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] temp = GameUtils.parseInts(GameUtils.split(entityInfo.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = temp[offset + j];
                }
                offset += triangles[i].length;
            }
        } else {
            triangles = new int[][]{
                    GameUtils.parseInts(GameUtils.split(entityInfo.get("triangles"), ","))
            };
        }

        //Get uvs
        float[][][] uvs;
        if (entityInfo.get("uvs").startsWith("[")) {
            String[] text = GameUtils.split(entityInfo.get("uvs"), "],[");
            uvs = new float[text.length][][];
            for (int i = 0; i < text.length; i++) {
                String[] values = GameUtils.split(text[i], "),(");
                uvs[i] = GameUtils.parsePairs(values);
            }
        } else {
            uvs = new float[][][]{GameUtils.parsePairs(GameUtils.split(entityInfo.get("uvs"), "),("))};
        }

        //Get textures
        TextureSprite[] textures = new TextureSprite[uvs.length];
        String[] texturesToUse = new String[]{entityInfo.get("texture")};

        if (texturesToUse[0].contains(",")) texturesToUse = texturesToUse[0].split(",");

        for (int i = 0; i < textures.length; i++) {
            textures[i] = loadTextureCached(i < texturesToUse.length ? texturesToUse[i] : texturesToUse[0], TextureSprite.lightLayer);
        }

        //Get the tint
        float[][] tint = new float[vertices.length][];
        for (int i = 0; i < vertices.length; i++)
            tint[i] = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        if (attributes != null && attributes.get("tintColor") != null) {
            if (attributes.get("tintColor").startsWith("[")) {
                String[] text = GameUtils.split(attributes.get("tintColor"), "],[");
                tint = new float[text.length][];
                for (int i = 0; i < text.length; i++) {
                    float[] values = GameUtils.parseFloats(text[i]);
                    tint[i] = values;
                }
            } else {
                tint = new float[vertices.length][];
                for (int i = 0; i < textures.length; i++) {
                    float[] values = GameUtils.parseFloats(attributes.get("tintColor"));
                    tint[i] = values;
                }
            }
        }


        //Return the tint(light) polygon
        TintedPolygon polygon = new TintedPolygon(name, position, bounds, vertices, triangles, uvs, textures, attributes, tint);
        return polygon;
    }

    /**
     * Reads the entity blocks of a map file. The map info and the player
     * data are kept aside; every other entity is returned.
     */
    private ObjectList<ObjectMap<String, String>> readEntityList(String mapName, String groupName) {
        ObjectList<ObjectMap<String, String>> entities = new ObjectList<>();

        //Open the map file
        try {
            // Read as text lines. Blank lines outside blocks are skipped. A block starts at
            // "=====###=====" and runs until "=====***=====", and each line inside is a key:value
            // pair.
            LineReader reader = new TextFileReader(mapName + "/" + groupName);
            String text;
            while ((text = reader.readLine()) != null) {
                if (text.trim().equals("")) continue;
                if (text.trim().equals("=====###=====")) {
                    //Read each part of the Level entity
                    String[] entityInfo = new String[100];
                    int i = 0;
                    while (!text.trim().equals("=====***=====")) {
                        text = reader.readLine();
                        // The end marker is not stored, and the loop condition then ends the
                        // block.
                        if (text.trim().equals("=====***=====")) continue;
                        entityInfo[i++] = text;
                    }

                    //Copy each member of the set then map all values into an arraylist
                    String[] entityToLoad = new String[i];
                    System.arraycopy(entityInfo, 0, entityToLoad, 0, i);
                    ObjectMap<String, String> map = GameUtils.parsePairs(entityToLoad, ":");
                    // Only the first mapInfo block and the first Player block are kept aside;
                    // later ones are returned with the ordinary entities.
                    if (mapInfo == null && map.getOrDefault("type", "").equals("mapInfo"))
                        mapInfo = map;
                    else {
                        if (playerData == null && map.getOrDefault("name", "").equals("Player"))
                            playerData = map;
                        else
                            entities.add(map);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Return the entities within the map
        return entities;
    }

    /**
     * With reload set, a new png texture is built on every call and not cached; otherwise the
     * cached path is used with the current layer's packer.
     */
    public TextureSprite loadTexture(String updatedFile, boolean reload) {
        if (reload) {
            return new TextureSprite(basePath + "/" + dataFolder + "/" + updatedFile + ".png");
        } else {
            return loadTextureCached(updatedFile, levelData.packer);
        }
    }

    //Load the texture that is necessary for the given file
    public TextureSprite loadTextureCached(String textureToLoad, RegionPacker packer) {

        //Resolve the mapped file path
        String realName = basePath + "/" + dataFolder + "/" + textureToLoad + ".png";
        if (TextureSprite.assetMapping.containsKey(realName)) {
            realName = TextureSprite.assetMapping.get(realName);
        }

        //Look up the cached texture
        TextureSprite texture = null;
        try {
            // The cache is looked up by the bare name passed in, before any extension is added.
            texture = gameContext.textureCache.get(textureToLoad);

            //If the image is not loaded, then load it
            if (texture == null) {

                //Fall back to the .tex file when neither an atlas image nor the png asset exists
                if (!TextureSprite.hasAtlasImage(realName) && !AssetFileUtils.assetExists(realName)) {
                    // When neither form exists, the .tex file is loaded instead, after resetting
                    // the static TextureSprite state.
                    textureToLoad = textureToLoad + "." + textureExtension;
                    TextureSprite.resetState();
                }

                texture = new TextureSprite(basePath + "/" + dataFolder + "/" + textureToLoad, packer);
                // .tex textures get wrap code 1 and all others get 2, passed as given to setWrap.
                if (texture.path.endsWith(".tex")) {
                    texture.setWrap(1, 1);
                } else {
                    texture.setWrap(2, 2);
                }
                // The .tex suffix is removed from the cache key, so the next lookup by the bare
                // name finds this texture.
                gameContext.textureCache.put(textureToLoad.replace("." + textureExtension, ""), texture);
            }
        } catch (Exception e) {
            // On any failure the error is logged and null is returned; callers that read the
            // texture's size then fail in turn.
            Logger.log("================= exception message: " + e.getMessage());
            e.printStackTrace();
        }
        return texture;
    }

    /**
     * Logs a message with the EntityCreator prefix.
     */
    static void log(String toString) {
        Logger.log("EntityCreator >>> " + toString);
    }
}
