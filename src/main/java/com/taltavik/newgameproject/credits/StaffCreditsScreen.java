/*
 * Shows two columns of role titles with name lists, and animates them by stepping through a fixed
 * sequence of frames in which individual name lists switch to a lit copy drawn in titleFont. The
 * constructor lays out the boxes, wraps each in a CreditsItem, and builds 24 frames. The first
 * nine have nothing lit, the next fourteen light two or three lists each, and the last lights all
 * five. onUpdate steps one frame every few updates, holds the last frame, and sets initialized
 * once its counter reaches 100, which is the signal CreditsMenu waits for before moving on.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class StaffCreditsScreen extends BaseScreen {

	CreditsMenu owner;
	
	/**
	 * Frame counter. It indexes items while below the list size and keeps counting up to 100 after
	 * that.
	 */
	int index;

	int scrollLimit = 240;

	float scrollSpeed = 0.3f;

	/**
	 * Fractional accumulator; index advances each time it reaches 1.
	 */
	float timer;

	List<AnimFrame> items;

	/**
	 * Frame drawn by renderForeground.
	 */
	AnimFrame currentItem;

	public StaffCreditsScreen(int id, CreditsMenu manager) {
		super(id, manager);
		// Must be set before the helpers below run, because they read the fonts through owner.
		owner = manager;
		String[] animation = { "Alex Marlow", "Brian Castell",
				"Carl Denholm" };

		String[] sound = { "David Fenwick" };

		String[] engine = { "Evan Garside", "Frank Holloway" };

		String[] qa = { "George Ingram", "Henry Jarvis", "Evan Garside",
				"David Fenwick", "Frank Holloway" };

		String[] support = { "Ian Kestrel", "Jack Langley", "Kevin Morrow",
				"Liam Norcross", "Martin Oakes", "Nathan Prewitt" };

		// left column: each box is placed below the previous one
		LocalizedTextBox animationTitle = createTitle("Animation", 1);
		// The arithmetic treats each position as the box's centre. y moves half a box height, the
		// box is placed, then y moves another half past it, with 30 added between sections. For
		// example, if subtitleFont.lineHeight were 45, the title is 30 high and centred at 45. The
		// three-name list is (45 + 15) × 0.75 × 3 = 135 high and centred at 60 + 67 = 127, and the
		// next section starts at 224.
		int y = 30 + animationTitle.height / 2;
		animationTitle.setPosition(new Vector3(380, y));
		y += animationTitle.height / 2;

		LocalizedTextBox animationNames = createNameList(animation,
				animation.length);
		y += animationNames.height / 2;
		animationNames.setPosition(new Vector3(380, y));
		y += animationNames.height / 2 + 30;

		LocalizedTextBox audioTitle = createTitle("Sound Editing", 1);
		y += audioTitle.height / 2;
		audioTitle.setPosition(new Vector3(380, y));
		y += audioTitle.height / 2;

		LocalizedTextBox audioNames = createNameList(sound, sound.length);
		y += audioNames.height / 2;
		audioNames.setPosition(new Vector3(380, y));
		y += audioNames.height / 2 + 30;

		LocalizedTextBox programmingTitle = createTitle(
				"Game Engine Programming", 1);
		y += programmingTitle.height / 2;
		programmingTitle.setPosition(new Vector3(380, y));
		y += programmingTitle.height / 2;

		LocalizedTextBox programmingNames = createNameList(engine,
				engine.length);
		y += programmingNames.height / 2;
		programmingNames.setPosition(new Vector3(380, y));
		y += programmingNames.height / 2 + 30;

		LocalizedTextBox qaTitle = createTitle("Quality Assurance", 1);
		y += qaTitle.height / 2;
		qaTitle.setPosition(new Vector3(380, y));
		y += qaTitle.height / 2;

		LocalizedTextBox qaNames = createNameList(qa, qa.length);
		y += qaNames.height / 2;
		qaNames.setPosition(new Vector3(380, y));

		// right column
		LocalizedTextBox supportTitle = createTitle("Technical Support", 1);
		// The right column restarts from the same top offset, at x 1020 instead of 380.
		y = 30 + supportTitle.height / 2;
		supportTitle.setPosition(new Vector3(1020, y));
		y += supportTitle.height / 2;

		LocalizedTextBox supportNames = createNameList(support, support.length);
		y += supportNames.height / 2;
		supportNames.setPosition(new Vector3(1020, y));

		// Unlit wrappers. Every frame below reuses these same objects, and titles are never
		// swapped for lit versions.
		CreditsItem animationTitleItem = new CreditsItem(animationTitle);
		CreditsItem animationNamesItem = new CreditsItem(animationNames);
		CreditsItem audioTitleItem = new CreditsItem(audioTitle);
		CreditsItem audioNamesItem = new CreditsItem(audioNames);
		CreditsItem programmingTitleItem = new CreditsItem(programmingTitle);
		CreditsItem programmingNamesItem = new CreditsItem(programmingNames);
		CreditsItem qaTitleItem = new CreditsItem(qaTitle);
		CreditsItem qaNamesItem = new CreditsItem(qaNames);
		CreditsItem supportTitleItem = new CreditsItem(supportTitle);
		CreditsItem supportNamesItem = new CreditsItem(supportNames);

		// for animation
		CreditsItem animationOn = createItem(animationNames);

		// for Audio
		CreditsItem audioOn = createItem(audioNames);

		// for Programming
		CreditsItem programmingOn = createItem(programmingNames);

		// for Q/A
		CreditsItem qaOn = createItem(qaNames);

		// for Technical support
		CreditsItem supportOn = createItem(supportNames);

		// Each frame lists all ten slots. A section is lit when its name item is replaced by the
		// On copy made just above.
		items = new ArrayList<AnimFrame>();
		// Frames 0 to 8 are identical, so the page stays fully unlit for the first nine steps.
		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		// Frames 9 to 22 each light two or three of the five lists, in changing combinations.
		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaOn,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaOn,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaOn,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaOn,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationNamesItem,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaOn,

		supportTitleItem, supportNamesItem

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioNamesItem,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaOn,

		supportTitleItem, supportOn

		));

		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingNamesItem,

		qaTitleItem, qaNamesItem,

		supportTitleItem, supportOn

		));

		// The final frame lights every list, and onUpdate keeps it on screen once index passes the
		// end of the list.
		items.add(new AnimFrame(

		animationTitleItem, animationOn,

		audioTitleItem, audioOn,

		programmingTitleItem, programmingOn,

		qaTitleItem, qaOn,

		supportTitleItem, supportOn

		));

		// Start on the first, fully unlit frame.
		currentItem = items.get(0);
	}

	/**
	 * Title box 640 wide, drawn at scale 0.5, with a height sized for i lines of subtitleFont plus
	 * 15 padding. Every call here passes i = 1.
	 */
	private LocalizedTextBox createTitle(String text, int i) {
		return new LocalizedTextBox(owner.subtitleFont, 640,
				(int) ((owner.subtitleFont.lineHeight + 15) * 0.5f * i), text,
				0.5f);
	}

	/**
	 * Appends a newline after each name, including the last, and sizes the box at 0.75 scale for i
	 * lines. Callers pass the array length so the box fits every name.
	 */
	private LocalizedTextBox createNameList(String[] list, int i) {
		String text = "";

		for (String item : list) {
			text += item + "\n";
		}

		return new LocalizedTextBox(owner.subtitleFont, 640,
				(int) ((owner.subtitleFont.lineHeight + 15) * 0.75f * i), text,
				0.75f);
	}

	/**
	 * Lit variant of a name list: a copy of the box with its font switched to titleFont. Every
	 * call is made after the boxes have been positioned.
	 */
	private CreditsItem createItem(LocalizedTextBox name) {
		LocalizedTextBox title = name.copy();
		title.font = owner.titleFont;

		return new CreditsItem(title);
	}

	@Override
	protected void onUpdate() {

		// timer goes 0.3, 0.6, 0.9, 1.2, so the first step lands on the fourth update with 0.2
		// carried over. That gives about three steps every ten updates.
		timer += scrollSpeed;

		if (timer >= 1f) {

			timer -= 1f;

			index++;

			// Reaching 100 takes about 333 updates, long after the 24 frames run out. The fully
			// lit frame therefore stays up for most of that time before the menu moves on.
			if (index >= 100)
				initialized = true;

			// Past the last frame, currentItem is left on the final, fully lit frame.
			if (index < items.size())
				currentItem = items.get(index);
		}
	}

	@Override
	protected void renderBackground(PolygonSpriteBatch g) {

	}

	@Override
	protected void renderForeground(PolygonSpriteBatch g) {
		currentItem.draw(g);
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onTouchDown(int x, int y, int pointer) {

	}

	@Override
	public void onTouchUp(int x, int y, int pointer) {

	}

	@Override
	public void onTouchDragged(int x, int y, int pointer) {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onTap(int x, int y) {

	}

	@Override
	public void onAnimationEvent(int id, float data, String msg) {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public void onAnimationFinished(int key) {

	}

}
