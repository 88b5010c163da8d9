/*
 * Turns remote-control commands (key names, mouse buttons, wheel rolls, soft-keyboard text) into
 * events on one VirtualInput device, or into system broadcasts. Each public input method first
 * calls open, which keeps the device open in a single mode. Switching mode closes the device
 * through cleanup and reopens it under the new type name. Key names are resolved through EnumUtil,
 * and a name that doesn't resolve is dropped after the device has already been opened. The
 * instance is created eagerly, and the device is constructed once in the private constructor.
 */
package com.elraro.micromsgtvservice.util;

import android.content.Intent;
import android.util.Log;

import com.skyworth.framework.skycommondefine.SkyworthKeyMap;
import com.skyworth.framework.skysdk.ipc.SkyContext;
import com.skyworth.framework.skysdk.jni.VirtualInput;

public class InputProcessorUtil {

	private static final InputProcessorUtil instance = new InputProcessorUtil();
	
	/**
	 * These two flags record which mode the device is open in. open sets one and clears the other,
	 * and cleanup clears both.
	 */
	private boolean isTouchOpen = false;  
	private boolean isKeyBoardOpen = false;
	/**
	 * When true, open skips the mode tracking and opens the device once with an empty type name,
	 * using hasInit to avoid repeating it.
	 */
	private boolean test = false;
	private boolean hasInit = false;

	private static final String INPUTSTART = "com.skyworth.sky.inputstart";
	private static final String INPUTSTOP = "com.skyworth.sky.inputstop";	
	
	public enum InputType {
		vKeyBoard, vTouch 
	}
	
	private VirtualInput virtualInput;
	
	private InputProcessorUtil() {
		virtualInput = new VirtualInput();
	}
	
	public static InputProcessorUtil getInstance() {
		return instance;
	}
	
	public void cleanup() {
		virtualInput.close();
		isTouchOpen = false;
		isKeyBoardOpen = false;
	}
	
	public VirtualInput getVirtualInput() {
		return virtualInput;
	}
	

	/**
	 * key press
	 * @param key
	 */
	public void onKeyDown(String key) {
		open(InputType.vKeyBoard);
		// Delegates to the private overload, which presses only when the name resolved to a key.
		onKeyDown(EnumUtil.getSkyworthKey(key));
	}
	
	private void onKeyDown(SkyworthKeyMap.SkyworthKey key) {
		if(key != null) {
			virtualInput.pressKey(key.key_value());
		}
	}
	
	public void onKeyPressed(String key) {
		open(InputType.vKeyBoard);
		onKeyPressed(EnumUtil.getSkyworthKey(key));
	}
	
	private void onKeyPressed(SkyworthKeyMap.SkyworthKey key) {
		Log.i("~~~", "onKeyPressed(), key = " + key);
		if(key != null) {
			virtualInput.clickKey(key.key_value());
		}
	}
	
	public void onKeyUp(String key) {
		open(InputType.vKeyBoard);
		onKeyUp(EnumUtil.getSkyworthKey(key));
	}
	
	private void onKeyUp(SkyworthKeyMap.SkyworthKey key) {
		if(key!=null) {
			virtualInput.releaseKey(key.key_value());
		}
	}
	
	public void onMouseDown(int x, int y) {
	}
	
	public void onMouseUp(int x, int y) {
	}
	
	public void onMoveTo(int x, int y) {
	}
	
	private void onMove(float x, float y) {
		virtualInput.moveMouse(x, y);
	}
	
	public void onRollDown() {
		// Wheel events also require keyboard mode, so a device open in touch mode is reopened
		// first.
		open(InputType.vKeyBoard);
		virtualInput.rollMdlBtnDown();
	}

	public void onRollUp() {
		open(InputType.vKeyBoard);
		virtualInput.rollMdlBtnUp();
	}
	
	/**
	 * mouse click event
	 * @param key
	 */
	public void mouseClick(String key) {
		open(InputType.vKeyBoard);
		// Mouse buttons are looked up in the same SkyworthKey table and sent while the device is
		// in keyboard mode.
		SkyworthKeyMap.SkyworthKey skyworthKey = EnumUtil.getSkyworthKey(key);
		if (skyworthKey != null) {
			virtualInput.clickButton(skyworthKey.key_value());
		}
	}

	/**
	 * mouse press event
	 * @param key
	 */
	public void mouseDown(String key) {
		open(InputType.vKeyBoard);
		SkyworthKeyMap.SkyworthKey skyworthKey = EnumUtil.getSkyworthKey(key);
		if (skyworthKey != null) {
			virtualInput.buttonDown(skyworthKey.key_value());
		}
	}

	/**
	 * mouse release event
	 * @param key
	 */
	public void mouseUp(String key) {
		open(InputType.vKeyBoard);
		SkyworthKeyMap.SkyworthKey skyworthKey = EnumUtil.getSkyworthKey(key);
		if (skyworthKey != null) {
			virtualInput.buttonUp(skyworthKey.key_value());
		}
	}
	
	private void onTouch(float[] x, float[] y, int num) {
		virtualInput.touch(x, y, num);
	}
	
	/**
	 * open the virtual input device for the given type, reopening it when the type changes
	 */
	private void open(InputType inputType) {
		if(test) {
			if(!hasInit) {
				Log.e("~~~", "hs open, no params...");
				virtualInput.open("");
			}
			hasInit = true;
		}
		else {
			// For example, with the keyboard open, a vTouch request closes the device, reopens it
			// as "vTouch" and flips both flags. A repeated vTouch request then does nothing.
			switch(inputType) {
			case vKeyBoard:
				if(!isKeyBoardOpen) {
					reopenInput(inputType);
					isKeyBoardOpen = true;
					isTouchOpen = false;
				}
				break;
			case vTouch:
				if(!isTouchOpen) {
	 				reopenInput(inputType);
	 				isTouchOpen = true;
	 				isKeyBoardOpen = false;
				}
				break;
			default:
				break;
			}
		}
	}

	private void reopenInput(InputType inputType) {
		// cleanup runs only when some mode is already open. It clears both flags, which open sets
		// again after this returns.
		if(isKeyBoardOpen || isTouchOpen) {
			cleanup();
		}
		// The enum constant's name ("vKeyBoard" or "vTouch") is the type string the device is
		// opened with.
		virtualInput.open(inputType.toString());
	}

	public void onSoftKeyboardIn(String text) {
		// Sends the text under the "value" extra with the inputstart action; the virtual device is
		// not involved.
		Intent softKeyboardIn = new Intent(INPUTSTART);
		softKeyboardIn.putExtra("value", text);
		SkyContext.context.sendBroadcast(softKeyboardIn);
	}
	
	public void onSoftKeyboardStop(String text) {
		// Only the inputstop action is broadcast, with no extras.
		Intent softKeyboardStop = new Intent(INPUTSTOP);
		SkyContext.context.sendBroadcast(softKeyboardStop);
	}
}
