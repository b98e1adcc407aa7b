/*
 * MIDlet entry point that creates a CycleGameCanvas once, shows it on the first start, and
 * afterwards restores whichever screen was showing when the application was paused.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CycleGameCanvas;

public class Cycler extends MIDlet {
	public Displayable current;
	public CycleGameCanvas canvas;
	/**
	 * Set by the constructor so the static quit can reach the running MIDlet.
	 */
	public static Cycler instance;
	
	public Cycler() {
		instance = this;
		canvas = new CycleGameCanvas(this);
		current = canvas;
	}

	public void destroyApp(boolean unconditional) 
	throws MIDletStateChangeException {
	}

	public void pauseApp() {
		// Saves the screen on display at pause, so startApp brings back that screen rather than
		// always the canvas.
		current = Display.getDisplay(this).getCurrent();
	}

	public void startApp() 
	throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(current);
	}
	
	public static void quit(){
		// Any exception is swallowed, including the one thrown when no instance was constructed.
		try {
			instance.destroyApp(false);
			instance.notifyDestroyed();
		} catch (Exception e) { }
	}
}
