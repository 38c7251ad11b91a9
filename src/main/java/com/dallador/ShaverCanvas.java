/*
 * Shows a centered instruction image on black. Holding key 5 plays the midlet's sound with
 * vibration, releasing it stops and rewinds both, and any other key exits. A start failure's
 * message is painted in red at the top-left.
 */
package com.dallador;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ShaverCanvas extends Canvas {
	private Shaver shaver;
    private Image image;

    private String message;
    
    public ShaverCanvas(Shaver midlet) {
    	shaver = midlet;
        // the instruction image is read in 1600-byte pieces until its stream ends
        byte [] data = new byte[1600];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { 
        	DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/instr.png"));
        	int count;
        	while ((count = in.read(data)) != -1) {
        		out.write(data, 0, count);
        	}
        	in.close();
        } catch (Exception e) {
        }
        // If the stream fails partway, only the bytes already copied reach the image decoder.
        data = out.toByteArray();
        image = Image.createImage(data, 0, data.length);
    }

    protected final void paint(Graphics g) {
        g.setColor(0x00000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
        
        if(message != null) {
        	g.setColor(0xff0000);
        	g.drawString(message, 0, 0, 0);
        }
    }

    public final void keyPressed(int keyCode) {
    	if(keyCode == Canvas.KEY_NUM5) {
    		try {
    			shaver.player.start();
            	// The duration is in milliseconds, so vibration lasts up to 8 seconds or until the
            	// key release cancels it.
            	Display.getDisplay(shaver).vibrate(8000);  
    		} catch (Exception e) {
    			// The message may be null, in which case paint draws nothing.
    			message = e.getMessage();
    			repaint();
    		}
    	} else {
    		shaver.notifyDestroyed();
    	}   
    }

    public final void keyReleased(int keyCode) {
    	try {
    		if(keyCode == Canvas.KEY_NUM5) {
    			shaver.player.stop();
    			// Rewinding makes the next press play from the beginning.
    			shaver.player.setMediaTime(0);
    			Display.getDisplay(shaver).vibrate(0); 
    		}
    	} catch (Exception e) {}
    }
}
