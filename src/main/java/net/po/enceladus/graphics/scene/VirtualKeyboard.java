/*
 * Builds a 98-key on-screen keyboard on top of ButtonMenu, lays the keys out in rows sized from
 * the screen, and collects typed characters in inputText. The constructor names, textures, places
 * and registers every key with this object as its listener, so taps arrive in onSelected and
 * hardware keys arrive in onKeyDown and onKeyUp. Two flags, shiftOn and numbersMode, choose which
 * block of keys refreshKeys marks as set. Lower and upper case letters sit 67 indices apart, and
 * the number rows sit 20 indices from their shifted symbols. The inherited dirty flag marks the
 * keyboard as active: show sets it, and confirming or backing out clears it before the Scene
 * listener's onText or onReset is called.
 */
package net.po.enceladus.graphics.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import android.view.KeyEvent;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.Scene;
import net.po.enceladus.core.event.KeyEventData;
import net.po.enceladus.core.event.MotionEventData;
import net.po.enceladus.scene.Color;
import net.po.enceladus.scene.Quad2;
import net.po.enceladus.scene.SceneObject2;
import net.po.enceladus.scene.TextLabel2;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.sprite.BlinkingSprite;

public final class VirtualKeyboard extends ButtonMenu implements ControlListener {
	/**
	 * Four vertices of a unit square centred on the origin in x and y, three floats each, all at z
	 * = 0.5.
	 */
	private static float[] quadVertices = { -0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
			0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };
	private static float[] quadNormals = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			-1.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f };
	/**
	 * Two texture coordinates per vertex, in the same vertex order as quadVertices.
	 */
	private static float[] quadTexCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 1.0f, 0.0f };	
	/**
	 * Two triangles, 0-1-3 and 0-3-2, that together cover the square.
	 */
	private static byte[] quadIndices = { 0, 1, 3, 0, 3, 2 };
	/**
	 * Static buffers shared by every instance and filled once in the static initializer below.
	 */
	private static FloatBuffer vertexBuffer;
	private static FloatBuffer texCoordBuffer;
	private static FloatBuffer normalBuffer;
	private static ByteBuffer indexBuffer;

	/**
	 * Scene that receives the typed text through onText when input is confirmed, or onReset when
	 * it is abandoned.
	 */
	private Scene listener;
	/**
	 * Background box behind the typed text, positioned in the constructor and drawn with the
	 * sprite passed in.
	 */
	public SceneObject2 label7 = new SceneObject2();
	/**
	 * Border box that is 2 units larger than label7 on every side; see the constructor.
	 */
	public Quad2 frame = new Quad2(0, 0, 0, 0);

	/**
	 * Text that messageText shows in gray on show and after every key tap, which replaces the
	 * yellow length warning.
	 */
	public String message;
	public String maxLengthMessage = "Text already at maximum text size!";
	/**
	 * Compared with the current length using <, so a space or character is appended only while
	 * fewer than 10 characters are present.
	 */
	public float maxTextSize = 10.0f;
	
	public TextLabel2 prompt;
	public TextLabel2 messageText;
	public TextLabel2 inputText;
	
	private boolean shiftOn = false;
	private boolean numbersMode = false;
	/**
	 * While true, numbers mode sets only the digit row or its shifted twin, leaving the rows from
	 * 36 upward and the punctuation row unset.
	 */
	private boolean limitRows = true;
	
	/**
	 * Exclusive index bounds into buttons: lowercase rows are 0–9, 10–18 and 19–25, digits are
	 * 26–35, and the first symbol row is 36–45.
	 */
	private int row1End = 10;
	private int row2End = 19;
	private int row3End = 26;
	private int row4End = 36;
	private int row5End = 46;
	private int row6End = 56;
	/**
	 * Punctuation row ". , ? ! '" is indices 62–66; it also serves as the upper limit for the +20
	 * shifted twins.
	 */
	private int symbolsStart = 62;
	private int symbolsEnd = 67;
	private int controlsStart = 77;
	private int controlsEnd = 86;
	/**
	 * Index 93 is the key named "Back"; Shift, 123..., Space and Go! follow it at 94–97.
	 */
	private int goKeyIndex = 93;
	
	// native-order direct buffers holding a unit quad
	static {
		// The fields start null and the static block runs once per class load, so this branch is
		// taken that one time.
		if (vertexBuffer == null) {
			// Shifting left by 2 multiplies by four bytes per float, so 12 floats need 48 bytes.
			ByteBuffer vertexBytes = ByteBuffer.allocateDirect(quadVertices.length << 2);
			vertexBytes.order(ByteOrder.nativeOrder());
			vertexBuffer = vertexBytes.asFloatBuffer();
			// put advances the buffer position, so the position is rewound to 0 next so that a
			// reader starts at the first vertex.
			vertexBuffer.put(quadVertices);
			((Buffer) vertexBuffer).position(0);
			ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(quadTexCoords.length << 2);
			texCoordBytes.order(ByteOrder.nativeOrder());
			texCoordBuffer = texCoordBytes.asFloatBuffer();
			texCoordBuffer.put(quadTexCoords);
			((Buffer) texCoordBuffer).position(0);
			ByteBuffer normalBytes = ByteBuffer.allocateDirect(quadNormals.length << 2);
			normalBytes.order(ByteOrder.nativeOrder());
			normalBuffer = normalBytes.asFloatBuffer();
			normalBuffer.put(quadNormals);
			((Buffer) normalBuffer).position(0);
			// Indices are single bytes, so the capacity is the element count with no shift, and
			// byte order has no effect on them.
			indexBuffer = ByteBuffer.allocateDirect(quadIndices.length);
			normalBytes.order(ByteOrder.nativeOrder());
			indexBuffer.put(quadIndices);
			((Buffer) indexBuffer).position(0);
		}
	}
	
	public VirtualKeyboard(String promptText, TextureSprite normalTexture,
			TextureSprite pressedTexture, TextureSprite overlayTexture, TextureSprite sprite, Scene l) {
		// 98 buttons, indices 0–97, which matches the highest name set below.
		super(98, GameSettings.screenWidth, GameSettings.screenHeight);
		int[] convX = {
			row1End,
			row2End,
			row3End,
			row4End,
			row5End,
			row6End,
			symbolsStart,
			symbolsEnd,
			controlsStart,
			controlsEnd,
			goKeyIndex
		};
		pressed = true;
		listener = l;
		
		// Lowercase letters in three keyboard rows, 0–25.
		setButtonName(0, "q");
		setButtonName(1, "w");
		setButtonName(2, "e");
		setButtonName(3, "r");
		setButtonName(4, "t");
		setButtonName(5, "y");
		setButtonName(6, "u");
		setButtonName(7, "i");
		setButtonName(8, "o");
		setButtonName(9, "p");
		
		setButtonName(10, "a");
		setButtonName(11, "s");
		setButtonName(12, "d");
		setButtonName(13, "f");
		setButtonName(14, "g");
		setButtonName(15, "h");
		setButtonName(16, "j");
		setButtonName(17, "k");
		setButtonName(18, "l");
		
		setButtonName(19, "z");
		setButtonName(20, "x");
		setButtonName(21, "c");
		setButtonName(22, "v");
		setButtonName(23, "b");
		setButtonName(24, "n");
		setButtonName(25, "m");
		
		// Digit row 26–35; under shift in numbers mode each digit is swapped for the key 20
		// higher.
		setButtonName(26, "1");
		setButtonName(27, "2");
		setButtonName(28, "3");
		setButtonName(29, "4");
		setButtonName(30, "5");
		setButtonName(31, "6");
		setButtonName(32, "7");
		setButtonName(33, "8");
		setButtonName(34, "9");
		setButtonName(35, "0");
		
		setButtonName(36, "-");
		setButtonName(37, "/");
		setButtonName(38, ":");
		setButtonName(39, ";");
		setButtonName(40, "(");
		setButtonName(41, ")");
		setButtonName(42, "$");
		setButtonName(43, "&");
		setButtonName(44, "@");
		setButtonName(45, "\"");
		
		// Indices 46–55 are the shifted twins of digits 26–35.
		setButtonName(46, "[");
		setButtonName(47, "]");
		setButtonName(48, "{");
		setButtonName(49, "}");
		setButtonName(50, "#");
		setButtonName(51, "%");
		setButtonName(52, "^");
		setButtonName(53, "*");
		setButtonName(54, "+");
		setButtonName(55, "=");
		
		// Indices 56–61 are the shifted twins of 36–41; 62–66 form the punctuation row, which has
		// no twin.
		setButtonName(56, "_");
		setButtonName(57, "\\");
		setButtonName(58, "|");
		setButtonName(59, "~");
		setButtonName(60, "<");
		setButtonName(61, ">");
		setButtonName(62, ".");
		setButtonName(63, ",");
		setButtonName(64, "?");
		setButtonName(65, "!");
		setButtonName(66, "'");
		
		// Uppercase letters sit exactly 67 above their lowercase key, so refreshKeys can swap case
		// by that offset.
		setButtonName(67, "Q");
		setButtonName(68, "W");
		setButtonName(69, "E");
		setButtonName(70, "R");
		setButtonName(71, "T");
		setButtonName(72, "Y");
		setButtonName(73, "U");
		setButtonName(74, "I");
		setButtonName(75, "O");
		setButtonName(76, "P");
		
		setButtonName(77, "A");
		setButtonName(78, "S");
		setButtonName(79, "D");
		setButtonName(80, "F");
		setButtonName(81, "G");
		setButtonName(82, "H");
		setButtonName(83, "J");
		setButtonName(84, "K");
		setButtonName(85, "L");
		
		setButtonName(86, "Z");
		setButtonName(87, "X");
		setButtonName(88, "C");
		setButtonName(89, "V");
		setButtonName(90, "B");
		setButtonName(91, "N");
		setButtonName(92, "M");
		
		// refreshKeys never changes keys 93–97, so they stay set in every mode.
		setButtonName(93, "Back");
		setButtonName(94, "Shift");
		setButtonName(95, "123...");
		setButtonName(96, "Space");
		setButtonName(97, "Go!");

		buttons[97].color = Color.LIGHT_GREEN;
		
		prompt = new TextLabel2(promptText, 15, 15);
		messageText = new TextLabel2("", 15, 15);
		inputText = new TextLabel2("", 15, 15);
		clipRegion = BlinkingSprite.instance;
			
		// The keyboard starts inactive, and touches are ignored until show is called.
		dirty = false;
		// Width and height come from the inherited right and top fields.
		float w = right;
		float h = top;
		float promptY = 0;
		float cellH = 0;
		float cellW = 0;
		float startX = 0;
		float inputY;
		buttonStyle = 2;
		
		prompt.alignment = buttonStyle;
		prompt.x = GameSettings.screenWidth * 0.5f;
		prompt.y = GameSettings.screenHeight * 0.05f;
		// promptY is 5% of the larger dimension; for 800×480 it is 40.
		if (w < h) {
			promptY = h * 0.05f;
		} else {
			promptY = 0.05f * w;
		}
		prompt.setScale(promptY);
		messageText.x = 5.0f;
		messageText.y = promptY + 10;
		messageText.setScale(0.8f * promptY);
		// The keys take up 70% of the height in six row slots; for 800×480, h2 = 336, cellH = 56
		// and cellW = 80.
		float h2 = 0.7f * h;
		y = 0.0f;
		cellH = h2 / 6.0f;
		cellW = w / 10.0f;
		
		label7.clipRegion = sprite;
		label7.x = 5.0f; 
		// label7 sits below the prompt and message at 2·promptY + 7, which is 87 for promptY = 40.
		label7.y = 7 + promptY * 2.0f;
		label7.right = w - 10.0f;
		label7.top = cellH;
		
		frame.x = 3.0f;  
		frame.y = 5.0f + promptY * 2.0f;
		frame.right = w - 6;
		frame.top = cellH + 4.0f;
		frame.color = Color.GRAY;
		
		inputText.alignment = 0;
		inputText.x = 30;
		
		// Offsets the text by half the gap between cellH and the text scale cellW/2; for cellH 56
		// and cellW 80 that is 87 + 8 = 95.
		inputY = 7 + promptY * 2.0f + (cellH - cellW * 0.5f) * 0.5f;
		inputText.y = inputY;
		inputText.setScale(cellW * 0.5f);
		
		// Every key is cleared first; only the lowercase letters and the control keys are set
		// again below, which gives the initial lowercase layout.
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setDirty(false);
		
		{
			int rowNumber = 0;
			final int numCols1stRow = row1End;
			// Because cellW is w/10, this is always (−10)/9 ≈ −1.11, so neighbouring keys overlap
			// slightly and ten keys span exactly from x = 5 to w − 5.
			final float padding = (w - numCols1stRow * cellW - 10) / (numCols1stRow - 1);
			startX = 5.0f;
			// With rowNumber 4, the offset −3 puts this row in slot 1: y = 0.3h + cellH, which is
			// 200 for 800×480.
			rowNumber = 4;
			for (int i = 0; i < row1End; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				// For w = 800 the last key is at 5 + 720 − 10 = 715 and ends at 795.
				buttons[i].x = startX + i * cellW + padding * i;
				buttons[i].y = h - h2 + cellH * (rowNumber-3);
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(true);
				buttons[i].addListener(this);
				
				// The uppercase twin gets the same rectangle but stays unset until shift is turned
				// on.
				buttons[i + 67].setTexture(normalTexture);
				buttons[i + 67].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i + 67].setOverlayTexture(overlayTexture);
				}
				buttons[i + 67].idle = false;
				buttons[i + 67].x = startX + i * cellW + padding * i;
				buttons[i + 67].y = h - h2 + cellH * (rowNumber-3);
				buttons[i + 67].right = cellW;
				buttons[i + 67].top = cellH;
				buttons[i + 67].getLabel2().setScale(cellW * 0.5f);
				buttons[i + 67].getLabel2().alignment = buttonStyle;
				buttons[i + 67].setDirty(false);
				buttons[i + 67].addListener(this);
			}
			
			rowNumber = 4;
			final int numButtons2nd = row2End - row1End;
			// Centres the nine-key row; for w = 800, startX = (800 − 720 + 8.89)/2 ≈ 44.44.
			startX = (w - numButtons2nd * cellW - (padding * (numButtons2nd-1))) / 2;
			for (int i = row1End; i < row2End; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				buttons[i].x = startX + (i - row1End) * cellW + padding * (i - row1End);
				buttons[i].y = h - h2 + cellH * (rowNumber-2);
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(true);
				buttons[i].addListener(this);
				
				buttons[i + 67].setTexture(normalTexture);
				buttons[i + 67].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i + 67].setOverlayTexture(overlayTexture);
				}
				buttons[i + 67].idle = false;
				buttons[i + 67].x = startX + (i - row1End) * cellW + padding * (i - row1End);
				buttons[i + 67].y = h - h2 + cellH * (rowNumber-2);
				buttons[i + 67].right = cellW;
				buttons[i + 67].top = cellH;
				buttons[i + 67].getLabel2().setScale(cellW * 0.5f);
				buttons[i + 67].getLabel2().alignment = buttonStyle;
				buttons[i + 67].setDirty(false);
				buttons[i + 67].addListener(this);
			}
			
			rowNumber = 4;
			final int numButtons3rd = row3End - row2End;
			// Centres the seven-key row; for w = 800, startX ≈ 123.33. The same value is
			// recomputed later to place Back and Shift.
			startX = (w - numButtons3rd * cellW - (padding * (numButtons3rd-1))) / 2;
			for (int i = row2End; i < row3End; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				buttons[i].x = startX + (i - row2End) * cellW + padding * (i - row2End);
				buttons[i].y = h - h2 + cellH * (rowNumber-1);
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(true);
				buttons[i].addListener(this);
				
				buttons[i + 67].setTexture(normalTexture);
				buttons[i + 67].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i + 67].setOverlayTexture(overlayTexture);
				}
				buttons[i + 67].idle = false;
				buttons[i + 67].x = startX + (i - row2End) * cellW + padding * (i - row2End);
				buttons[i + 67].y = h - h2 + cellH * (rowNumber-1);
				buttons[i + 67].right = cellW;
				buttons[i + 67].top = cellH;
				buttons[i + 67].getLabel2().setScale(cellW * 0.5f);
				buttons[i + 67].getLabel2().alignment = buttonStyle;
				buttons[i + 67].setDirty(false);
				buttons[i + 67].addListener(this);
			}
			
			// The digit row shares slot 1 with the q row; the twins 20 higher (46–55) share its
			// positions.
			rowNumber = 1;
			final int numButtons4th = row4End - row3End;
			startX = (w - numButtons4th * cellW - (padding * (numButtons4th-1))) / 2;
			for (int i = row3End; i < row4End; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				buttons[i].x = startX + (i - row3End) * cellW + padding * (i - row3End);
				buttons[i].y = h - h2 + cellH * rowNumber;
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(false);
				buttons[i].addListener(this);
				
				buttons[i + 20].setTexture(normalTexture);
				buttons[i + 20].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i + 20].setOverlayTexture(overlayTexture);
				}
				buttons[i + 20].idle = false;
				buttons[i + 20].x = startX + (i - row3End) * cellW + padding * (i - row3End);
				buttons[i + 20].y = h - h2 + cellH * rowNumber;
				buttons[i + 20].right = cellW;
				buttons[i + 20].top = cellH;
				buttons[i + 20].getLabel2().setScale(cellW * 0.5f);
				buttons[i + 20].getLabel2().alignment = buttonStyle;
				buttons[i + 20].setDirty(false);
				buttons[i + 20].addListener(this);
			}
			
			// The first symbol row shares slot 2 with the a row.
			rowNumber = 2;
			final int numButtons5th = row5End - row4End;
			startX = (w - numButtons5th * cellW - (padding * (numButtons5th-1))) / 2;
			for (int i = row4End; i < row5End; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				buttons[i].x = startX + (i - row4End) * cellW + padding * (i - row4End);
				buttons[i].y = h - h2 + cellH * (rowNumber);
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(false);
				buttons[i].addListener(this);
				
				// Only 36–41 have twins (56–61), because index 62 and above are punctuation keys
				// with their own slot.
				if (i + 20 < symbolsStart) {
					buttons[i + 20].setTexture(normalTexture);
					buttons[i + 20].setPressedTexture(pressedTexture);
					if (overlayTexture != null) {
						buttons[i + 20].setOverlayTexture(overlayTexture);
					}
					buttons[i + 20].idle = false;
					buttons[i + 20].x = startX + (i - row4End) * cellW + padding * (i - row4End);
					buttons[i + 20].y = h - h2 + cellH * (rowNumber);
					buttons[i + 20].right = cellW;
					buttons[i + 20].top = cellH;
					buttons[i + 20].getLabel2().setScale(cellW * 0.5f);
					buttons[i + 20].getLabel2().alignment = buttonStyle;
					buttons[i + 20].setDirty(false);
					buttons[i + 20].addListener(this);
				}
			}
			
			// rowNumber is still 2 here, so the five punctuation keys go in slot 3, centred like
			// the other rows.
			final int numButtons6th = symbolsEnd - symbolsStart;
			startX = (w - numButtons6th * cellW - (padding * (numButtons6th-1))) / 2;
			for (int i = symbolsStart; i < symbolsEnd; i++) {
				buttons[i].setTexture(normalTexture);
				buttons[i].setPressedTexture(pressedTexture);
				if (overlayTexture != null) {
					buttons[i].setOverlayTexture(overlayTexture);
				}
				buttons[i].idle = false;
				buttons[i].x = startX + (i - symbolsStart) * cellW + padding * (i - symbolsStart);
				buttons[i].y = h - h2 + cellH * (rowNumber + 1);
				buttons[i].right = cellW;
				buttons[i].top = cellH;
				buttons[i].getLabel2().setScale(cellW * 0.5f);
				buttons[i].getLabel2().alignment = buttonStyle;
				buttons[i].setDirty(false);
				buttons[i].addListener(this);
			}
			
			// special keys, placed beside the third letter row
			startX = (w - numButtons3rd * cellW - (padding * (numButtons3rd-1))) / 2;
			// goKeyIndex is the "Back" key, placed right of the third letter row in slot 3.
			buttons[goKeyIndex].setTexture(normalTexture);
			buttons[goKeyIndex].setPressedTexture(pressedTexture);
			if (overlayTexture != null) {
				buttons[goKeyIndex].setOverlayTexture(overlayTexture);
			}
			buttons[goKeyIndex].idle = false;
			// For 800×480, x ≈ 123.33 + 560 − 7.78 = 675.56 with width startX − padding ≈ 124.44,
			// ending at 800.
			buttons[goKeyIndex].x = startX + numButtons3rd * cellW + padding * numButtons3rd;
			buttons[goKeyIndex].y = h - h2 + cellH * (rowNumber + 1);
			buttons[goKeyIndex].right = startX - padding;
			buttons[goKeyIndex].top = cellH;
			buttons[goKeyIndex].getLabel2().setScale(cellW * 0.5f);
			buttons[goKeyIndex].getLabel2().alignment = buttonStyle;
			buttons[goKeyIndex].setDirty(true);
			buttons[goKeyIndex].addListener(this);
			
			buttons[goKeyIndex + 1].setTexture(normalTexture);
			buttons[goKeyIndex + 1].setPressedTexture(pressedTexture);
			if (overlayTexture != null) {
				buttons[goKeyIndex + 1].setOverlayTexture(overlayTexture);
			}
			buttons[goKeyIndex + 1].idle = false;
			// Shift sits at the left margin in slot 3 with the same width as Back.
			buttons[goKeyIndex + 1].x = 5.0f;
			buttons[goKeyIndex + 1].y = h - h2 + cellH * (rowNumber + 1);
			buttons[goKeyIndex + 1].right = startX - padding;
			buttons[goKeyIndex + 1].top = cellH;
			buttons[goKeyIndex + 1].getLabel2().setScale(cellW * 0.5f);
			buttons[goKeyIndex + 1].getLabel2().alignment = buttonStyle;
			buttons[goKeyIndex + 1].setDirty(true);
			buttons[goKeyIndex + 1].addListener(this);
			
			// bottom row: three keys sharing four width units
			rowNumber = 3;
			// Three keys share four width units in slot 4: 123... and Go! take one unit each and
			// Space takes two.
			final int numButtonsLastRow = 4;
			int spaces = 2;
			// For w = 800, effW = 800 + 2.22 − 10 ≈ 792.22 and specialW ≈ 198.06.
			float effW = w - spaces * padding - 10;
			float specialW = effW / numButtonsLastRow;
			startX = 5.0f;
			int m = goKeyIndex + 2;
			buttons[m].setTexture(normalTexture);
			buttons[m].setPressedTexture(pressedTexture);
			if (overlayTexture != null) {
				buttons[m].setOverlayTexture(overlayTexture);
			}
			buttons[m].idle = false;
			buttons[m].x = startX;
			buttons[m].y = h - h2 + cellH * (rowNumber + 1);
			buttons[m].right = specialW;
			buttons[m].top = cellH;
			buttons[m].getLabel2().setScale(cellW * 0.5f);
			buttons[m].getLabel2().alignment = buttonStyle;
			buttons[m].setDirty(true);
			buttons[m].addListener(this);
			m = goKeyIndex + 3;
			buttons[m].setTexture(normalTexture);
			buttons[m].setPressedTexture(pressedTexture);
			if (overlayTexture != null) {
				buttons[m].setOverlayTexture(overlayTexture);
			}
			buttons[m].idle = false;
			// Space starts one unit plus one padding after 123...; for w = 800 that is ≈ 201.94.
			buttons[m].x = specialW + padding + startX;
			buttons[m].y = h - h2 + cellH * (rowNumber + 1);
			buttons[m].right = specialW * 2;
			buttons[m].top = cellH;
			buttons[m].getLabel2().setScale(cellW * 0.5f);
			buttons[m].getLabel2().alignment = buttonStyle;
			buttons[m].setDirty(true);
			buttons[m].addListener(this);
			m = goKeyIndex + 4;
			buttons[m].setTexture(normalTexture);
			buttons[m].setPressedTexture(pressedTexture);
			if (overlayTexture != null) {
				buttons[m].setOverlayTexture(overlayTexture);
			}
			buttons[m].idle = false;
			// Go! starts after three units and two paddings, ≈ 596.94 for w = 800, so it ends at w
			// − 5.
			buttons[m].x = specialW * 3 + 2 * padding + startX;
			buttons[m].y = h - h2 + cellH * (rowNumber + 1);
			buttons[m].right = specialW;
			buttons[m].top = cellH;
			buttons[m].getLabel2().setScale(cellW * 0.5f);
			buttons[m].getLabel2().alignment = buttonStyle;
			buttons[m].setDirty(true);
			buttons[m].addListener(this);
			
			color = Color.BLACK;
			
			scale = 0.6f;
		}
	}
	
	/**
	 * Handles hardware keys. Unlike the touch handlers it does not check dirty, and it always
	 * reports the event as consumed.
	 */
	@Override
	public final boolean onKeyDown(KeyEventData event) {
		final Scene l = listener;
		int code = event.getKeyCode();
		// The superclass sees the event first, before any text editing.
		super.onKeyDown(event);
		// A confirming key deactivates the keyboard and hands the current text to the listener,
		// and nothing else runs.
		if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_BUTTON_START) {
			dirty = false;
			l.onText(inputText.getText());
			return true;
		} else if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_SELECT) {
			dirty = false;
			l.onReset();
			return true;
		} else if (code == KeyEvent.KEYCODE_BUTTON_MODE) {
			numbersMode = !numbersMode;
			if (!numbersMode) {
				setButtonName(95, "123...");
			} else {
				setButtonName(95, "ABC...");
			}
			shiftOn = false;
			refreshKeys();
		}
		// Deletes one trailing character; nothing happens on empty text.
		if (code == KeyEvent.KEYCODE_DEL || code == KeyEvent.KEYCODE_BUTTON_B) {
			String text = inputText.getText();
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
				inputText.setText(text);
			}
		}
		if (code == KeyEvent.KEYCODE_BUTTON_Y) {
			shiftOn = !shiftOn;
			refreshKeys();
		}
		
		// Space is handled separately; any other key with a positive unicode character is appended
		// under the same length limit.
		if (code == KeyEvent.KEYCODE_SPACE) {
			if (inputText.getText().length() < maxTextSize) {
				inputText.setText(inputText.getText() + " ");
			} else {
				messageText.setText(maxLengthMessage);
				messageText.color = Color.YELLOW;
			}
		} else if (event.getUnicodeChar() > 0) {
			char c = (char) event.getUnicodeChar();
			String selected = Character.valueOf(c).toString();
			if (inputText.getText().length() < maxTextSize) {
				inputText.setText(inputText.getText() + selected);
			} else {
				messageText.setText(maxLengthMessage);
				messageText.color = Color.YELLOW;
			}
		}
		return true;
	}
	
	/**
	 * A shift key toggles shiftOn on release, so each press flips case rather than holding it.
	 */
	@Override
	public final boolean onKeyUp(KeyEventData event) {
		super.onKeyUp(event);
		int code = event.getKeyCode();
		if (code == KeyEvent.KEYCODE_SHIFT_LEFT || code == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			shiftOn = !shiftOn;
			refreshKeys();
		}
		return dirty;
	}
	
	/**
	 * While inactive, the touch is reported as unhandled. Otherwise the key under the touch is
	 * selected and gets the event.
	 */
	@Override
	public final boolean onTouchDown(MotionEventData event) {
		if (!dirty)
			return false;
		InputControl control = findChildAt(event);
		if (control != null) {
			selectChild(control);
			control.onTouchDown(event);
		}
		return true;
	}
	
	@Override
	public final boolean onTouchDragged(MotionEventData event) {
		if (!dirty)
			return false;
		InputControl control = findChildAt(event);
		if (control != null) {
			selectChild(control);
			control.onTouchDragged(event);
		}
		return true;
	}
	
	@Override
	public final boolean onTouchUp(MotionEventData event) {
		if (!dirty)
			return false;
		InputControl control = findChildAt(event);
		if (control != null) {
			selectChild(control);
			control.onTouchUp(event);
		} else {
			resetChildren();
		}
		return true;
	}
	
	@Override
	public final boolean onTouchCancel(MotionEventData event) {
		if (!dirty)
			return false;
		InputControl control = findChildAt(event);
		if (control != null) {
			selectChild(control);
			control.onTouchCancel(event);
		}
		return true;
	}
	
	@Override
	public final boolean isActive() {
		return dirty;
	}
	
	/**
	 * Activates the keyboard, restores the gray message and resets the key states. The typed text
	 * is kept.
	 */
	public final void show() {
		messageText.setText(message);
		messageText.color = Color.GRAY;
		resetChildren();
		dirty = true;
	}
	
	/**
	 * Called by each key when it is tapped. The cast assumes every registered control is a
	 * TextShape.
	 */
	@Override
	public final void onSelected(InputControl listControl) {
		TextShape button = (TextShape) listControl;
		// shift, 123..., space, back, go
		String text = button.getText();
		messageText.setText(message);
		messageText.color = Color.GRAY;
		// Labels longer than one character mark control keys. At most one branch matches, because
		// the labels differ.
		if (text.length() > 1) {
			if ("Shift".equals(text)) {
				shiftOn = !shiftOn;
				refreshKeys();
			}
			// The 95 label switches between "123..." and "ABC...", so it always names the mode a
			// tap would enter next.
			if ("123...".equals(text) || "ABC...".equals(text)) {
				numbersMode = !numbersMode;
				if (text.startsWith("123")) {
					button.setText("ABC...");
				} else {
					button.setText("123...");
				}
				shiftOn = false;
				refreshKeys();
			}
			if ("Back".equals(text)) {
				// backwards delete
				String intstring = inputText.getText();
				if (intstring.length() > 0) {
					intstring = intstring.substring(0, intstring.length() - 1);
					inputText.setText(intstring);
				}
			}
			if ("Space".equals(text)) {
				if (inputText.getText().length() < maxTextSize) {
					inputText.setText(inputText.getText() + " ");
				} else {
					messageText.setText(maxLengthMessage);
					messageText.color = Color.YELLOW;
				}
			}
			// Deactivates before calling onText, the same order used for the hardware confirm
			// keys.
			if ("Go!".equals(text)) {
				dirty = false;
				listener.onText(inputText.getText());
			}
		} else {
			// append text
			if (inputText.getText().length() < maxTextSize) {
				inputText.setText(inputText.getText() + text);
			} else {
				messageText.setText(maxLengthMessage);
				messageText.color = Color.YELLOW;
			}
		}
	}
	
	/**
	 * Marks as set the key block for the current numbersMode and shiftOn and clears the others. If
	 * the selected key has a twin in the new layout, the selection moves to it; for example, 'y'
	 * at 5 with shift on becomes 'Y' at 72.
	 */
	private void refreshKeys() {
		// update key visibility and move the selection to the matching key
		int lastSelectedIndex = selectedIndex;
		
		if (numbersMode) {
			// switch to numbers mode
			for (int i = 0; i < row3End; i++) {
				buttons[i + 67].dirty = false;
				buttons[i].dirty = false;
			}
			for (int i = row3End; i < row5End; i++) {
				// With limitRows true only 26–35 pass, so just the digits or their twins 46–55 are
				// set.
				if (!limitRows || i < row4End) {
					if (shiftOn) {
						// Under shift, 42–45 have no twin below 62, so their slots are left empty;
						// the loop below clears them anyway.
						if (i + 20 < symbolsStart) {
							buttons[i + 20].dirty = true;
						}
						if (lastSelectedIndex == i)
							selectChild(buttons[lastSelectedIndex + 20]);
					} else {
						buttons[i].dirty = true;
						if (lastSelectedIndex == i + 20)
							selectChild(buttons[lastSelectedIndex - 20]);
					}
				}
			}
			// This loop ignores limitRows, so the non-chosen half of 26–45 or of its twins is
			// cleared in every case.
			for (int i = row3End; i < row5End; i++) {
				if (shiftOn) {
					buttons[i].dirty = false;
				} else {
					if (i + 20 < symbolsStart) {
						buttons[i + 20].dirty = false;
					}
				}
			}
			if (!limitRows) {
				for (int i = symbolsStart; i < symbolsEnd; i++) {
					buttons[i].dirty = true;
				}
			}
		} else {
			// Letter mode clears every number and symbol key and the punctuation row before
			// choosing a case.
			for (int i = row3End; i < row5End; i++) {
				if (i + 20 < symbolsStart) {
					buttons[i + 20].dirty = false;
				}
				buttons[i].dirty = false;
			}
			for (int i = symbolsStart; i < symbolsEnd; i++) {
				buttons[i].dirty = false;
			}
			for (int i = 0; i < row3End; i++) {
				if (shiftOn) {
					buttons[i + 67].dirty = true;
					if (lastSelectedIndex == i) {
						selectChild(buttons[lastSelectedIndex + 67]);
					}
				} else {
					buttons[i].dirty = true;
					if (lastSelectedIndex == i + 67) {
						selectChild(buttons[lastSelectedIndex - 67]);
					}
				}
			}
			// Clears the opposite case for each of the 26 letters, leaving exactly one of each
			// pair set.
			for (int i = 0; i < row3End; i++) {
				if (shiftOn)
					buttons[i].dirty = false;
				else
					buttons[i + 67].dirty = false;
			}
		}
	}
	
	@Override
	public final void onDeselected(InputControl listControl) {
	}
	
	/**
	 * Replaces the typed text in inputText; the message field is not touched, and the length limit
	 * is not checked.
	 */
	public final void setMessage(String m) {
		inputText.setText(m);
	}
	
	/**
	 * Takes effect at the next refreshKeys call, that is, the next shift or mode change.
	 */
	public final void resetLimit(boolean m) {
		limitRows = m;
	}
}
