/*
 * Turns raw touches into player input for the lab screen. Left-half touches below y 255 act as a
 * drag stick, right-half touches as an action touch whose short hold, drags, keys and release
 * become player actions, and top-right buttons handle pause and a buy offer. HeadSwitcher gets
 * first claim on presses and drags and receives releases that are not tracked here, while
 * right-half touches are mirrored to PetInput. update must run once per frame because hold timing
 * counts its calls, and render refreshes the keycard counter from the player. A confirmed purchase
 * reported through onDialogResult sets the flag that hides the buy controls.
 */
package com.taltavik.lab;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PurchaseHelper;
import com.taltavik.platform.TextureSprite;
import com.taltavik.platform.UpdateCallback;

/** HUD and input controller. Owns pause, plus-button, keycard counter;
 *  forwards input to {@link HeadSwitcher} and {@link PetInput}. */
public class LabOverlay implements TouchListener
{
	/**
	 * firstPointer and secondPointer hold the active left and right touches, with the pointer id
	 * kept in z; null means that side is free. dragStart is the left touch's origin.
	 */
	Vector3 firstPointer, secondPointer, dragStart;
	/**
	 * Updates counted since the right touch went down; update compares it against holdLimit.
	 */
	int holdFrames;
	/**
	 * Manhattan distance in pixels from the right touch's down point to its latest drag position.
	 */
	int dragDistance;
	/**
	 * Cleared on each right touch-down; while true, onKeyPressed refuses keys.
	 */
	boolean cardDragLocked;
	final int holdLimit = 5;

	PlayerCharacter player;
	/**
	 * Screen x dividing the stick half from the action half; a touch exactly on it starts neither.
	 */
	int splitX;

	BitmapFont scene;
	LocalizedTextBox counter;
	SpriteButton pauseButton, plusButton, keycardButton;
	GameScreenManager game;

	public LabOverlay(GameScreenManager game, PlayerCharacter player)
	{
		this.player = player;
		splitX = 640;
		initTouchState();

		scene = game.smallOnFont;
		counter = new LocalizedTextBox(scene, 70, 70, "" + player.getKeyCards(), 0.7f);
		counter.setAlignX(1);
		counter.setAlignY(1);

		pauseButton = new SpriteButton(1, 1200, 50, 70, 140, new TextureSprite[]{new TextureSprite("GUI/pause.png", null)});
		plusButton = new SpriteButton(2, 1075, 72, 70, 70, new TextureSprite[]{new TextureSprite("GUI/plus.png"), null}).useLinearFilter();
		keycardButton = new SpriteButton(3, 975, 72, 70, 70, new TextureSprite[]{new TextureSprite("GUI/keycard.png"), null}).useLinearFilter();
		this.game = game;

		HeadSwitcher.initialize(player);
		PetInput.register(this);
	}

	/**
	 * Drops both tracked touches at once; dragStart is replaced by a new vector, not reset.
	 */
	public void initTouchState()
	{
		dragStart = new Vector3();
		secondPointer = firstPointer = null;
	}

	@Override
	public int getControlType() { return 1; }

	public void update()
	{
		// A short press on the right half without much movement triggers action 5
		if (secondPointer != null)
		{
			holdFrames++;
			// Equality makes the action fire once per touch: with holdLimit 5 it fires on the
			// fifth update after touch-down, and only if the drag so far stayed under 10 pixels.
			if (holdFrames == holdLimit && dragDistance < 10)
			{
				player.performAction(5);
				player.setInputLocked(true);
			}
		}
		HeadSwitcher.update();
		PetInput.reset();
	}

	@Override
	public void render(PolygonSpriteBatch g)
	{
		pauseButton.drawTinted(g, 255, 255, 255, 150);
		if (!GameLauncher.adsSuppressed)
		{
			plusButton.drawTinted(g, 255, 255, 255, 60);
			keycardButton.drawTinted(g, 255, 255, 255, 60);
			// Text is rebuilt from the player each frame, so the counter follows keycard changes
			// without callbacks.
			counter.setText("" + player.getKeyCards());
			counter.draw(g, 1075.0f, 75.0f, 255, 255, 255, 60);
		}
		HeadSwitcher.render(g);
	}

	@Override
	public boolean onPointerDown(int pointerId, int x, int y)
	{
		boolean accepted = true;
		// An open HeadSwitcher menu swallows the press before any button or zone is checked.
		if (HeadSwitcher.isMenuOpen(pointerId, x, y))
			return accepted;

		// The pause button only works while the level index is 41 or lower.
		if (pauseButton.contains(x, y) && GameScreenManager.game.levelIndex <= 41)
			game.returnToMainMenu();
		else if (plusButton.contains(x, y))
		{
			// A plus-button hit counts as handled even when the flag hides the button, so it does
			// not fall through to the touch zones.
			if (!GameLauncher.adsSuppressed)
			{
				showBuyDialog();
			}
		}
		else if (x < splitX && y > 255 && firstPointer == null)
		{
			// Stick touches need y above 255 and no current left pointer; a second left finger is
			// refused.
			firstPointer = new Vector3(x, y, pointerId);
			dragStart.x = x;
			dragStart.y = y;
		}
		else if (x > splitX && secondPointer == null)
		{
			// Resetting the hold and drag counters restarts short-press timing for each new right
			// touch. When levelIndex is above 41, a press on the pause button at x 1200 falls
			// through to here and becomes an action touch.
			secondPointer = new Vector3(x, y, pointerId);
			holdFrames = dragDistance = 0;
			cardDragLocked = false;
			PetInput.onTouchDown(pointerId, x, y);
		}
		else
			accepted = false;
		return accepted;
	}

	protected void showBuyDialog()
	{
		PlatformService.showAlert(999, "Barren Lab", "ACHETER DES CARTES ILLIMITÉS?", new String[]{"Yes", "Later"});
	}

	@Override
	public boolean onPointerUp(int pointerId, int x, int y)
	{
		boolean accepted = true;
		// Releases are matched against the pointer id stored in z; releasing the stick zeroes
		// movement input.
		if (firstPointer != null && firstPointer.z == pointerId)
		{
			firstPointer = null;
			player.setInput(0, 0);
		}
		else if (secondPointer != null && secondPointer.z == pointerId)
		{
			secondPointer = null;
			// A right release sends action 6 whether or not the hold already sent action 5.
			player.performAction(6);
			PetInput.onTouchUp(pointerId, x, y);
		}
		else
			accepted = HeadSwitcher.handleTap(pointerId, x, y);
		return accepted;
	}

	@Override
	public boolean onPointerDragged(int pointerId, int x, int y)
	{
		Logger.log("TouchInput Pointer is dragged {x: " + x + " ; y: " + y + "}");
		if (HeadSwitcher.handleDrag(pointerId, x, y))
			return true;
		if (firstPointer != null && firstPointer.z == pointerId)
		{
			// Offsets from the touch origin are scaled so 150 pixels across or 75 down give full
			// deflection, then clamped, and y is negated for the player. Example: a drag 75 right
			// and 150 down gives 0.5 and 2, clamped to 1, so setInput(0.5, -1).
			float deltaX = (x - dragStart.x) / 150.0f;
			float deltaY = (y - dragStart.y) / 75.0f;
			deltaX = GameUtils.clamp(-1.0f, 1.0f, deltaX);
			deltaY = GameUtils.clamp(-1.0f, 1.0f, deltaY);
			player.setInput(deltaX, -deltaY);
			return true;
		}
		if (secondPointer != null && secondPointer.z == pointerId)
		{
			// secondPointer keeps its down position, so this is the total travel since touch-down,
			// read by update's hold check.
			dragDistance = (int) (Math.abs(secondPointer.x - x) + Math.abs(secondPointer.y - y));
			PetInput.onTouchDragged(pointerId, x, y, GameApplication.frameCount);
			return true;
		}
		// Drags from untracked pointers are still reported as handled.
		return true;
	}

	public boolean onKeyPressed(int key, int pointerId)
	{
		boolean accepted = true;
		// Keys count only during the active right touch with the same pointer id; an unmapped key
		// inside that touch is still accepted with no action.
		if (secondPointer == null || secondPointer.z != pointerId || cardDragLocked)
			accepted = false;
		else
		{
			// Key codes mapped to player actions 1-4
			switch (key)
			{
			case 120: player.performAction(1); break;
			case 118: player.performAction(2); break;
			case 119: player.performAction(3); break;
			case 121: player.performAction(4); break;
			}
		}
		return accepted;
	}

	public void onDialogResult(int dialogId, int choice)
	{
		// Only dialog 999 from showBuyDialog is handled, and choice 0 is its first button.
		if (dialogId != 999) return;
		if (choice == 0)
		{
			PurchaseHelper.purchaseFullGame(new UpdateCallback()
			{
				@Override
				public void onPurchaseComplete()
				{
					if (PlatformPrefs.getString("SYS_LINUX_32", null) != null) return;
					AdHelper.refreshAds();
					// With this flag set, render hides the plus, keycard and counter, and the plus
					// button no longer opens the dialog.
					GameLauncher.adsSuppressed = true;
					// The player move is posted to the main thread rather than made inside the
					// purchase callback.
					PlatformService.runOnMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							player.setPosition(player.position.x + 800.0f, player.position.y);
						}
					});
				}
			});
		}
	}
}
