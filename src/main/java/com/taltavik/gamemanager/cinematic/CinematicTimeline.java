/*
 * Holds one actor's keyframe tracks for a cinematic and advances them one frame at a time. create
 * turns the actor's JSON blocks into tween tracks, then computeLength sets lastFrame to the latest
 * end time among them. Each step lets every track decide whether to apply at the current frame,
 * moves currentFrame by direction while keeping it within 0..lastFrame, and tells the owning
 * Cinematic when the end frame for that direction is reached. rewind and reverse reset or flip
 * playback and pass the change on to each track.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.tween.ColorTween;
import com.taltavik.gamemanager.tween.KeyframeTween;
import com.taltavik.gamemanager.tween.NoOpTween;
import com.taltavik.gamemanager.tween.OffsetTween;
import com.taltavik.gamemanager.tween.PositionTween;
import com.taltavik.gamemanager.tween.ScrollTween;
import com.taltavik.gamemanager.tween.VertexSmoothTween;
import com.taltavik.gamemanager.tween.VertexTween;
import com.taltavik.gamemanager.tween.VerticalTween;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.PlatformService;

public class CinematicTimeline
{
	/**
	 * Shared counter across all instances; each new timeline takes the next value as its id.
	 */
	private static int nextId;

	/**
	 * A value of -1 means forward playback has not started; rewind sets it to -1 for forward play
	 * or lastFrame + 1 for backward play.
	 */
	private int currentFrame = -1;

	public ObjectList<KeyframeTween> tracks = new ObjectList<>();

	private int id = nextId++;

	public int direction = 1;

	GameObject actor;

	public Cinematic cinematic;

	/**
	 * The largest endTime among the tracks, set by computeLength; it stays Integer.MIN_VALUE when
	 * no track was parsed.
	 */
	public int lastFrame;

	private CinematicTimeline()
	{

	}

	public void step()
	{
		// Guards against a frame outside the range for the current direction. An example is
		// lastFrame + 1, left by a backward rewind when the direction has since turned forward.
		if ((direction == 1 && currentFrame > lastFrame) || (direction == -1 && currentFrame < 0))
		{
			return;
		}
		// The report comes before the tracks apply this frame. Because the clamp below holds
		// currentFrame at the end frame, later steps report again each time, until something
		// rewinds the timeline.
		if ((direction == 1 && currentFrame == lastFrame) || (direction == -1 && currentFrame == 0))
		{
			// last frame reached in the current direction
			cinematic.onActorFinished(actor, this);
		}

		for (int i = 0; i < tracks.size(); i++)
		{
			KeyframeTween track = tracks.get(i);
			// A track writes its values to the actor only when its own step says this frame and
			// direction call for it.
			if (track.step(actor, currentFrame, direction))
			{
				track.apply(actor, currentFrame);
			}
		}
		// Example: with lastFrame 40 going forward, frame 40 becomes 41 and is clamped back to 40;
		// going backward, frame 0 becomes -1 and is clamped to 0.
		currentFrame += direction;

		if (currentFrame > lastFrame)
		{
			currentFrame = lastFrame;
		}
		if (currentFrame < 0)
			currentFrame = 0;
	}

	public void setActor(GameObject actor)
	{
		this.actor = actor;
	}

	public void computeLength()
	{
		// With no tracks, the loop body never runs and lastFrame is left at Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < tracks.size(); i++)
		{
			if (max < tracks.get(i).endTime)
				max = tracks.get(i).endTime;
		}
		lastFrame = max;
	}

	public void rewind()
	{
		// Starts one frame before the first frame in play order, so the next step moves into
		// range; each track then seeks with the new direction.
		currentFrame = -1;
		if(direction==-1)
		{
			currentFrame=lastFrame +1;
		}
		for (int i = 0; i < tracks.size(); i++)
		{
			tracks.get(i).seek(direction);
		}
	}


	public void reverse()
	{
		// currentFrame is left where it is, so playback continues backward from the current frame
		// rather than from an end.
		direction = -direction;
		for (int i = 0; i < tracks.size(); i++)
		{
			tracks.get(i).swap();
		}
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Block names are matched exactly as written, and a missing or empty block adds no track.
	 * Tracks are added in this order, which is the order step applies them. create never sets the
	 * actor field, so setActor must be called before step, because step passes actor to the tracks
	 * and to onActorFinished.
	 */
	public static CinematicTimeline create(JsonValue actorJsonValue, Cinematic cinematic, GameObject actor)
	{
		CinematicTimeline cinematicTimeline = new CinematicTimeline();
		cinematicTimeline.cinematic = cinematic;
		JsonValue locationJsonValue = actorJsonValue.get("Location");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseLocationTrack(cinematicTimeline, locationJsonValue);
		}
		locationJsonValue = actorJsonValue.get("ROTATION");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseRotationTrack(cinematicTimeline, locationJsonValue, actor);
		}
		locationJsonValue = actorJsonValue.get("gameAction");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			// The gameAction block feeds two tracks: entries whose action text contains
			// "animation" go to the NoOpTween, and all others go to the ScrollTween.
			parseAnimationTrack(cinematicTimeline, locationJsonValue);
			parseActionTrack(cinematicTimeline, locationJsonValue);
		}
		locationJsonValue = actorJsonValue.get("UVS");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseUVTrack(cinematicTimeline, locationJsonValue);
		}
		locationJsonValue = actorJsonValue.get("Vertices");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseVerticesTrack(cinematicTimeline, locationJsonValue, actor);
		}
		locationJsonValue = actorJsonValue.get("Scale");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseScaleTrack(cinematicTimeline, locationJsonValue, actor);
		}
		locationJsonValue = actorJsonValue.get("color");
		if (locationJsonValue != null && locationJsonValue.size > 0)
		{
			parseColorTrack(cinematicTimeline, locationJsonValue,actor);
		}
		cinematicTimeline.computeLength();
		return cinematicTimeline;
	}


	/**
	 * The verts string is a list of meshes, each a list of (x,y) pairs. Splitting on "],["
	 * separates meshes and "),(" separates vertices, then outer brackets and parentheses are
	 * stripped from the first and last pieces. Example: "[[(1,2),(3,4)],[(5,6)]]" gives two meshes
	 * holding 2 and 1 vertices.
	 */
	private static void parseVerticesTrack(CinematicTimeline timeline, JsonValue value, GameObject actor)
	{
		VertexSmoothTween vertexTween = new VertexSmoothTween();
		vertexTween.keyframes = new Keyframe[value.size];
		for (int i = 0; i < value.size; i++)
		{
			float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
			Keyframe keyframe = new Keyframe((int) time);

			keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
			keyframe.index = i;
			String[] meshStrings = value.get(i).getString("verts").split("],\\[");
			meshStrings[0] = meshStrings[0].replace("[", "");
			meshStrings[meshStrings.length - 1] = meshStrings[meshStrings.length - 1].replace("]", "");
			keyframe.meshes = new TexturedPolygon[meshStrings.length];
			for (int j = 0; j < meshStrings.length; j++)
			{
				keyframe.meshes[j] = new TexturedPolygon();
				String[] vertsStrings = meshStrings[j].split("\\),\\(");
				vertsStrings[0] = vertsStrings[0].replace("[", "").replace("(", "");
				vertsStrings[vertsStrings.length - 1] = vertsStrings[vertsStrings.length - 1].replace("]", "").replace(")", "");
				// Each vertex takes five floats. This parser fills slots 0 and 1, the UV parser
				// fills slots 3 and 4, and slot 2 is left at 0.
				keyframe.meshes[j].vertices = new float[vertsStrings.length * 5];
				for (int l = 0; l < keyframe.meshes[j].vertices.length; l += 5)
				{
					String[] xys = vertsStrings[l / 5].split(",");
					float x = Float.parseFloat(xys[0]);
					float y = Float.parseFloat(xys[1]);
					// Each point goes through GameUtils.rotateXScaled and rotateYScaled with
					// origin (0, 0), the actor's offset.z and its rgbTint x and y.
					// Cinematic.update wrote those values from the setup block just before create
					// ran.
					keyframe.meshes[j].vertices[l + 0] = GameUtils.rotateXScaled(0, 0, x, y, actor.offset.z, actor.rgbTint.x, actor.rgbTint.y);
					keyframe.meshes[j].vertices[l + 1] = GameUtils.rotateYScaled(0, 0, x, y, actor.offset.z, actor.rgbTint.x, actor.rgbTint.y);
				}
			}
			vertexTween.keyframes[i] = keyframe;
		}
		// create only calls this for a non-empty block, so keyframes[0] exists. The first keyframe
		// and the end time are read after sortKeyframes has reordered the array.
		vertexTween.sortKeyframes();
		vertexTween.currentKeyframe = vertexTween.keyframes[0];
		vertexTween.endTime = vertexTween.keyframes[vertexTween.keyframes.length - 1].time;
		timeline.tracks.add(vertexTween);
	}

    /**
     * Each value is the JSON scale divided by the matching rgbTint component, so a layer-2 actor's
     * setup scale maps to 1. Example: x 2 with rgbTint.x 0.5 stores 4. Float division by a zero
     * component gives Infinity or NaN rather than throwing.
     */
    private static void parseScaleTrack(CinematicTimeline timeline, JsonValue value, GameObject actor)
    {
        OffsetTween positionTween = new OffsetTween();
        positionTween.keyframes = new Keyframe[value.size];
        for(int i=0;i<value.size;i++){
            float x = Float.parseFloat(value.get(i).getString("x").replace("'", ""));
            float y = Float.parseFloat(value.get(i).getString("y").replace("'", ""));
            float z = Float.parseFloat(value.get(i).getString("z").replace("'", ""));
            float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
            Keyframe keyframe = new Keyframe((int)time);
            keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
            keyframe.index = i;
            keyframe.x = x/actor.rgbTint.x;
            keyframe.y = y/actor.rgbTint.y;
            keyframe.z = z/actor.rgbTint.z;
            positionTween.keyframes[i] = keyframe;
        }
        positionTween.sortKeyframes();
        positionTween.currentKeyframe = positionTween.keyframes[0];
        positionTween.endTime = positionTween.keyframes[positionTween.keyframes.length - 1].time;
        timeline.tracks.add(positionTween);
    }

	/**
	 * The four channels are stored exactly as given, with no scaling or offset.
	 */
	private static void parseColorTrack(CinematicTimeline timeline, JsonValue value, GameObject actor)
	{
		ColorTween positionTween = new ColorTween();
		positionTween.keyframes = new Keyframe[value.size];
		for(int i=0;i<value.size;i++){
			float x = Float.parseFloat(value.get(i).getString("red").replace("'", ""));
			float y = Float.parseFloat(value.get(i).getString("green").replace("'", ""));
			float z = Float.parseFloat(value.get(i).getString("blue").replace("'", ""));
			float w = Float.parseFloat(value.get(i).getString("alpha").replace("'", ""));
			float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
			Keyframe keyframe = new Keyframe((int)time);
			keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
			keyframe.index = i;
			keyframe.red = x;
			keyframe.green = y;
			keyframe.blue = z;
			keyframe.alpha = w;
			positionTween.keyframes[i] = keyframe;
		}
		positionTween.sortKeyframes();
		positionTween.currentKeyframe = positionTween.keyframes[0];
		positionTween.endTime = positionTween.keyframes[positionTween.keyframes.length - 1].time;
		timeline.tracks.add(positionTween);
	}

	/**
	 * Uses the same bracket format as Vertices, under the key UVS. u and v fill slots 3 and 4 of
	 * each vertex, leaving x and y at 0, so these meshes carry texture coordinates only.
	 */
	private static void parseUVTrack(CinematicTimeline timeline, JsonValue value)
	{
		VertexTween vertexTween = new VertexTween();
		vertexTween.keyframes = new Keyframe[value.size];
		for (int i = 0; i < value.size; i++)
		{
			float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
			Keyframe keyframe = new Keyframe(Math.round((int) time));
			keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
			keyframe.index = i;
			String[] meshStrings = value.get(i).getString("UVS").split("],\\[");
			meshStrings[0] = meshStrings[0].replace("[", "");
			meshStrings[meshStrings.length - 1] = meshStrings[meshStrings.length - 1].replace("]", "");
			keyframe.meshes = new TexturedPolygon[meshStrings.length];
			for (int j = 0; j < meshStrings.length; j++)
			{
				keyframe.meshes[j] = new TexturedPolygon();
				String[] vertsStrings = meshStrings[j].split("\\),\\(");
				vertsStrings[0] = vertsStrings[0].replace("[", "").replace("(", "");
				vertsStrings[vertsStrings.length - 1] = vertsStrings[vertsStrings.length - 1].replace("]", "").replace(")", "");
				keyframe.meshes[j].vertices = new float[vertsStrings.length * 5];
				for (int l = 0; l < keyframe.meshes[j].vertices.length; l += 5)
				{
					String[] xys = vertsStrings[l / 5].split(",");
					float u = Float.parseFloat(xys[0]);
					float v = Float.parseFloat(xys[1]);
					keyframe.meshes[j].vertices[l + 3] = u;
					keyframe.meshes[j].vertices[l + 4] = v;
				}
			}
			vertexTween.keyframes[i] = keyframe;
		}
		vertexTween.sortKeyframes();
		vertexTween.currentKeyframe = vertexTween.keyframes[0];
		vertexTween.endTime = vertexTween.keyframes[vertexTween.keyframes.length - 1].time;
		timeline.tracks.add(vertexTween);
	}

	private static void parseLocationTrack(CinematicTimeline timeline, JsonValue value)
	{
		PositionTween positionTween = new PositionTween();
		positionTween.keyframes = new Keyframe[value.size];

		for (int i = 0; i < value.size; i++)
		{
			float x = Float.parseFloat(value.get(i).getString("x").replace("'", ""));
			float y = Float.parseFloat(value.get(i).getString("y").replace("'", ""));
			float z = Float.parseFloat(value.get(i).getString("z").replace("'", ""));
			float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
			Keyframe keyframe = new Keyframe((int) time);
			keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
			keyframe.index = i;
			keyframe.x = x;
			keyframe.y = y;
			keyframe.z = z;
			positionTween.keyframes[i] = keyframe;
		}
		positionTween.sortKeyframes();
		positionTween.currentKeyframe = positionTween.keyframes[0];
		positionTween.endTime = positionTween.keyframes[positionTween.keyframes.length - 1].time;
		timeline.tracks.add(positionTween);
	}
	
	/**
	 * Values are stored relative to the actor's current offset. Example: z 90 with offset.z 30,
	 * which was set from the setup rotation, stores 60.
	 */
	private static void parseRotationTrack(CinematicTimeline timeline, JsonValue value, GameObject actor)
	{		
		VerticalTween positionTween = new VerticalTween();
		positionTween.keyframes = new Keyframe[value.size];
		
		for (int i = 0; i < value.size; i++)
		{
			float x = Float.parseFloat(value.get(i).getString("x").replace("'", ""));
			float y = Float.parseFloat(value.get(i).getString("y").replace("'", ""));
			float z = Float.parseFloat(value.get(i).getString("z").replace("'", ""));
			
			float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
			Keyframe keyframe = new Keyframe((int) time);
			keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
			keyframe.index = i;
			keyframe.x = x - actor.offset.x;
			keyframe.y = y - actor.offset.y;
			keyframe.z = z - actor.offset.z;
			positionTween.keyframes[i] = keyframe;
		}
		positionTween.sortKeyframes();
		positionTween.currentKeyframe = positionTween.keyframes[0];
		positionTween.endTime = positionTween.keyframes[positionTween.keyframes.length - 1].time;
		timeline.tracks.add(positionTween);
	}

	/**
	 * Keeps entries whose action text lacks "animation" and splits each on "|": the trimmed first
	 * part is the action, and all parts are kept. Example: "open|door|1" gives action "open" with
	 * three parts. Matches are copied into an array sized to the count, interpolation is left at
	 * 0, and no track is added when nothing matches.
	 */
	private static void parseActionTrack(CinematicTimeline timeline, JsonValue value)
	{
		ScrollTween animationTween = new ScrollTween();
		Keyframe[] parsed = new Keyframe[value.size];
		int count = 0;
		for (int i = 0; i < value.size; i++)
		{
			String action = value.get(i).getString("action").replace("'", "");
			if (!action.contains("animation"))
			{
				float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
				String[] actionStrings = action.split("\\|");
				Keyframe keyframe = new Keyframe((int) time);
				keyframe.index = count;
				keyframe.action = actionStrings[0].trim();
				keyframe.actionParts = actionStrings;
				parsed[count++] = keyframe;
			}
		}
		if (count == 0)
			return;
		animationTween.keyframes = new Keyframe[count];
		for (int i = 0; i < animationTween.keyframes.length; i++)
		{
			animationTween.keyframes[i] = parsed[i];
		}
		animationTween.sortKeyframes();
		animationTween.currentKeyframe = animationTween.keyframes[0];
		animationTween.endTime = animationTween.keyframes[animationTween.keyframes.length - 1].time;
		timeline.tracks.add(animationTween);
	}
	
	/**
	 * Matching entries need at least four "|" parts: the name at 1, the start frame at 2, and the
	 * loop flag at 3, where only 1 means looping. Fewer parts throw
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException. Example:
	 * "animation|walk|0|1" plays walk from frame 0 and loops it.
	 */
	private static void parseAnimationTrack(CinematicTimeline timeline, JsonValue value)
	{
		NoOpTween animationTween = new NoOpTween();
		Keyframe[] parsed = new Keyframe[value.size];
		int count = 0;
		for (int i = 0; i < value.size; i++)
		{
			String action = value.get(i).getString("action").replace("'", "");
			if (action.contains("animation"))
			{
				float time = Float.parseFloat(value.get(i).getString("time").replace("'", ""));
				String[] actionStrings = action.split("\\|");
				int startFrame = Integer.parseInt(actionStrings[2].trim());
				int loops = Integer.parseInt(actionStrings[3].trim());
				Keyframe keyframe = new Keyframe((int) time);
				keyframe.interpolation = (value.get(i).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1);
				keyframe.index = count;
				keyframe.animationName = actionStrings[1].trim();
				keyframe.animationId = PlatformService.computeHash(keyframe.animationName);
				keyframe.startFrame = startFrame;
				keyframe.loops = loops == 1;
				parsed[count++] = keyframe;
			}
		}
		if (count == 0)
			return;
		animationTween.keyframes = new Keyframe[count];
		for (int i = 0; i < animationTween.keyframes.length; i++)
		{
			animationTween.keyframes[i] = parsed[i];
		}
		animationTween.sortKeyframes();
		animationTween.currentKeyframe = animationTween.keyframes[0];
		animationTween.endTime = animationTween.keyframes[animationTween.keyframes.length - 1].time;
		timeline.tracks.add(animationTween);
	}
}
