/*
 * Starts an application that loads an MP3 resource into a player and realizes and prefetches it up
 * front. It then shows the canvas that plays the sound while key 5 is held.
 */
package com.dallador;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Shaver extends MIDlet {

    /**
     * Read directly by the canvas to start, stop and rewind the sound.
     */
    public Player player;
    private Canvas canvas;

    public Shaver() {

    	try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound.mp3"),"audio/mpeg");
    		player.realize(); 
    		player.prefetch();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 

    	if(player == null)
    		notifyDestroyed();
    	
        canvas = new ShaverCanvas(this);
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }
}
