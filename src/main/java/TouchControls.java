/*
 * Draws an on-screen panel of six image buttons and turns touches on it into key events for the
 * controller. The constructor lays the buttons out once as offsets inside a 360x280 offscreen
 * image. paint redraws that image with the touched button highlighted, places it at y 360 in
 * portrait or rotated at x 360 in landscape, then overlays text labels or an item sprite on
 * buttons 5 and 4. The pointer handlers hit-test the same offsets, rotated the same way, map the
 * button to a key code and forward press and release to the controller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TouchControls
{

	/**
	 * The index order fixes each button's role. Entries 0 to 3 are direction images and entries 4
	 * and 5 share one image; positions, keyCodeFor and the label code all rely on these indices.
	 */
	private static final String dpadImageNames[] = { "/dpad_up.png", "/dpad_down.png", "/dpad_right.png", "/dpad_left.png", "/dpad_sk.png",
			"/dpad_sk.png" };
	private Image normalImages[];
	private Image pressedImages[];
	/**
	 * positions[i] holds the top-left x and y of button i inside canvasImage, in unrotated panel
	 * coordinates.
	 */
	private int positions[][];
	private a controller;
	private Image canvasImage;
	private GameMessage textRenderer;
	private GameMessage itemRenderer;
	private int itemSprite;
	private String rightText;
	private String leftText;
	private int initFlag;
	private int panelY;
	/**
	 * -1 means no button is highlighted.
	 */
	private int pressedIndex;
	private int releasedIndex;
	/**
	 * Holds the key sent on the last press, so the release sends the same key even if the finger
	 * has moved; 0 means none.
	 */
	private int heldKey;
	private int baseWidth;
	private int baseHeight;

	public TouchControls(a window, int width, int height)
	{
		controller = window;
		baseWidth = 360;
		baseHeight = 280;
		pressedIndex = -1;
		initFlag = 0;
		// 640 - 280 = 360 is the panel's top edge in portrait and its left edge in landscape.
		panelY = 640 - baseHeight;
		normalImages = new Image[dpadImageNames.length];
		pressedImages = new Image[dpadImageNames.length];
		try
		{
			for (int i = 0; i < normalImages.length; i++)
			{
				normalImages[i] = Image.createImage(getClass().getResourceAsStream(dpadImageNames[i]));
				// For example "/dpad_up.png" becomes "/dpad_up_on.png".
				String pressedName = dpadImageNames[i].substring(0, dpadImageNames[i].lastIndexOf('.')) + "_on.png";
				pressedImages[i] = Image.createImage(getClass().getResourceAsStream(pressedName));
			}

		}
		catch (IOException e)
		{
		}
		canvasImage = Image.createImage(baseWidth, baseHeight);
		positions = new int[normalImages.length][2];
		// The layout uses 6-pixel gaps. Buttons 5 and 4 form the top row, 3, 0 and 2 form the
		// middle row, and 1 sits below 0.
		positions[5][0] = 6;
		positions[5][1] = 6;
		positions[4][0] = positions[5][0] + normalImages[5].getWidth() + 6;
		positions[4][1] = positions[5][1];
		positions[3][0] = positions[5][0];
		positions[3][1] = positions[5][1] + normalImages[5].getHeight() + 6;
		positions[0][0] = positions[3][0] + normalImages[3].getWidth() + 6;
		positions[0][1] = positions[5][1] + normalImages[5].getHeight() + 6;
		positions[1][0] = positions[0][0];
		positions[1][1] = positions[0][1] + normalImages[0].getHeight() + 6;
		positions[2][0] = positions[0][0] + normalImages[0].getWidth() + 6;
		positions[2][1] = positions[3][1];
	}

	protected final boolean setLabels(GameMessage renderer, String leftText, String rightText)
	{
		this.rightText = rightText;
		this.leftText = leftText;
		textRenderer = renderer;
		return true;
	}

	protected final void setItems(GameMessage items, int focus)
	{
		itemRenderer = items;
		itemSprite = focus;
	}

	public final void paint(Graphics g)
	{
		// Buttons are drawn onto canvasImage first so the whole panel can be rotated as one image
		// in landscape.
		Graphics sg = canvasImage.getGraphics();
		sg.setColor(11379105);
		sg.fillRect(0, 0, canvasImage.getWidth(), canvasImage.getHeight());
		for (int j = 0; j < normalImages.length; j++)
		{
			if (j == pressedIndex)
				sg.drawImage(pressedImages[j], positions[j][0], positions[j][1], Graphics.TOP | Graphics.LEFT);
			else
				sg.drawImage(normalImages[j], positions[j][0], positions[j][1], Graphics.TOP | Graphics.LEFT);
		}

		// TRANS_ROT270 turns the 360x280 panel into a 280x360 image, which is drawn with its left
		// edge at panelY.
		if (controller.isLandscape())
			g.drawImage(Image.createImage(canvasImage, 0, 0, canvasImage.getWidth(), canvasImage.getHeight(), Sprite.TRANS_ROT270), panelY, 0, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(canvasImage, 0, panelY, Graphics.TOP | Graphics.LEFT);
		GameMessage renderer = textRenderer;
		String leftText = this.leftText;
		String rightText = this.rightText;
		// Labels are drawn only when setLabels has supplied a renderer and both texts; the buttons
		// are drawn either way.
		if (renderer == null || leftText == null || rightText == null)
			return;
		if (controller.isLandscape())
		{
			// This is the vertical centre of button 5 on screen, raised by a quarter of the height
			// of "A".
			int topY = (panelY + positions[5][1] + (normalImages[5].getHeight() >> 1)) - (renderer.measureHeight("A", false) >> 2);
			int stlen = leftText.length();
			if (stlen > 0)
			{
				// A non-empty left label clears itemRenderer, so an item sprite appears again only
				// after setItems is called anew.
				itemRenderer = null;
				int glyphWidth = (renderer.measureWidth(leftText) >> 1);
				int labelLength = glyphWidth * stlen;
				// x is mirrored for the rotation, since getPanelHeight is 360 in landscape. Shift
				// binds looser than minus, so the last term is (button width - labelLength) / 2,
				// which centres the label. Example: a 40-wide label on a 60-wide button at x 6
				// gives 360 - 6 - 40 - 10 = 304.
				int x = getPanelHeight() - positions[5][0] - labelLength - (normalImages[5].getWidth() - labelLength >> 1);
				renderer.drawSpacedText(g, leftText, topY, x, 36, glyphWidth);
			}
			else if (itemRenderer != null && itemSprite > -1)
			{
				int itemWidth = itemRenderer.getWidth(itemSprite);
				itemRenderer.drawSpriteTransformed(g, itemSprite, topY - (itemRenderer.getHeight(itemSprite) >> 1),
						getPanelHeight() - positions[5][0] - itemWidth - (normalImages[5].getWidth() - itemWidth >> 1), 0, true);
			}
			stlen = rightText.length();
			if (stlen > 0)
			{
				int glyphWidth = (renderer.measureWidth(rightText) >> 1);
				int labelLength = glyphWidth * stlen;
				int x = getPanelHeight() - positions[4][0] - labelLength - (normalImages[4].getWidth() - labelLength >> 1);
				renderer.drawSpacedText(g, rightText, (panelY + positions[4][1] + (normalImages[4].getHeight() >> 1)) - (renderer.measureHeight("A", false) >> 2), x, 36,
						glyphWidth);
			}
		}
		else
		{
			// Portrait labels are centred on buttons 5 and 4, and the text position is raised by a
			// quarter of the width of "A".
			if (leftText.length() > 0)
			{
				itemRenderer = null;
				int baseX = positions[5][0] + (normalImages[5].getWidth() >> 1);
				int baseY = panelY + positions[5][1] + (normalImages[5].getHeight() >> 1);
				renderer.drawText(g, leftText, baseX, baseY - (renderer.measureWidth("A") >> 2), 48);
			}
			else if (itemRenderer != null && itemSprite > -1)
			{
				// These offsets centre the sprite within button 5.
				int centerX = positions[5][0] + (normalImages[5].getWidth() - itemRenderer.getWidth(itemSprite) >> 1);
				int centerY = panelY + positions[5][1] + (normalImages[5].getHeight() - itemRenderer.getHeight(itemSprite) >> 1);
				itemRenderer.drawSpriteTransformed(g, itemSprite, centerX, centerY, 0, true);
			}
			if (rightText.length() > 0)
			{
				int baseX = positions[4][0] + (normalImages[4].getWidth() >> 1);
				int baseY = panelY + positions[4][1] + (normalImages[4].getHeight() >> 1);
				renderer.drawText(g, rightText, baseX, baseY - (renderer.measureWidth("A") >> 2), 48);
			}
		}
	}

	/**
	 * Width and height swap in landscape because the panel is drawn rotated.
	 */
	public final int getPanelWidth()
	{
		int curWidth = baseWidth;
		if (controller.isLandscape())
			curWidth = baseHeight;
		return curWidth;
	}

	public final int getPanelHeight()
	{
		int curHeight = baseHeight;
		if (controller.isLandscape())
			curHeight = baseWidth;
		return curHeight;
	}

	protected final void pointerPressed(int x, int y)
	{
		int buttonIndex = buttonAt(x, y);
		pressedIndex = buttonIndex;
		// The key is sent as soon as the press happens; drags only move the highlight and send no
		// key events.
		int key = keyCodeFor(buttonIndex);
		heldKey = key;
		if (key != 0)
			controller.keyPressed(key);
	}

	protected final void pointerDragged(int x, int y)
	{
		int buttonIndex = buttonAt(x, y);
		pressedIndex = buttonIndex;
	}

	protected final void pointerReleased(int x, int y)
	{
		// The highlight is cleared and the key pressed by this touch is released, wherever the
		// finger ends.
		pressedIndex = -1;
		releasedIndex = buttonAt(x, y);
		int key = heldKey;
		heldKey = 0;
		if (key != 0)
			controller.keyReleased(key);
	}

	/**
	 * In landscape the four direction buttons are first remapped; for example button 0 acts as 3
	 * and yields -3. Buttons 4 and 5 pass through unchanged. Any index without a code, including
	 * -1, gives 0, which the pointer handlers treat as no key.
	 */
	private int keyCodeFor(int buttonIndex)
	{
		if (controller.isLandscape())
			switch (buttonIndex)
			{
			case 1:
				buttonIndex = 2;
				break;

			case 0:
				buttonIndex = 3;
				break;

			case 2:
				buttonIndex = 0;
				break;

			case 3:
				buttonIndex = 1;
				break;
			}
		switch (buttonIndex)
		{
		case 0:
			return -1;

		case 1:
			return -2;

		case 2:
			return -4;

		case 3:
			return -3;

		case 4:
			return -7;

		case 5:
			return -6;
		}
		return 0;
	}

	/**
	 * Returns the first button whose rectangle strictly contains the point, so a touch exactly on
	 * an edge misses; returns -1 when no button contains it.
	 */
	private int buttonAt(int x, int y)
	{
		for (int i = 0; i < normalImages.length; i++)
		{
			int x1;
			int y1;
			int w;
			int h;
			if (controller.isLandscape())
			{
				// In landscape the rectangle turns with the panel: its x comes from the unrotated
				// y, its y is mirrored from the unrotated x, and width and height swap.
				x1 = panelY + positions[i][1];
				y1 = getPanelHeight() - positions[i][0] - normalImages[i].getWidth();
				w = normalImages[i].getHeight();
				h = normalImages[i].getWidth();
			}
			else
			{
				x1 = positions[i][0];
				y1 = panelY + positions[i][1];
				w = normalImages[i].getWidth();
				h = normalImages[i].getHeight();
			}
			if (y > y1 && y < y1 + h && x > x1 && x < x1 + w)
				return i;
		}

		return -1;
	}
}
