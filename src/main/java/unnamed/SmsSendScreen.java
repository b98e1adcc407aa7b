/*
 * Draws and drives a multi-screen request flow, with every picture cut from the "SmsSend" image. A
 * byte state chooses both the painter and the key handler. States 0 and 1 show a choice screen
 * whose left soft key starts a thread that calls LicenseCheck.sendRequest, and its result moves
 * the screen to 27, 29 or 30. paint also reads LicenseCheck.getStatus on every frame, forcing
 * state 30 or changing the selection cell shown. The right soft key mostly returns to state 1 or
 * hands control back to the canvas through setState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SmsSendScreen implements Runnable {
    /**
     * Starts at 1, the choice screen.
     */
    private byte state = 1;
    public CycleGameCanvas canvas;
    public LicenseCheck input;
    private int softKeyLeft;
    private int softKeyRight;
    private int width;
    private int height;
    private int selection;

    public SmsSendScreen(CycleGameCanvas canvas) {
        
        this.input = new LicenseCheck();
        
        // -6 and -7 are the codes compared here as left and right soft keys;
        // GameUtils.normalizeKey passes both through unchanged.
        this.softKeyLeft = -6;
        this.softKeyRight = -7;
        this.width = 176;
        this.height = 208;
        // Picks which 6x8 cell the choice screen draws. It starts at 3 and becomes 1 or 2 when the
        // status is 102 or 101.
        this.selection = 3;
        this.canvas = canvas;
    }

    public final void paint(Graphics g) {
       
        // These checks run on every paint before the switch. Status 103 therefore keeps forcing
        // the waiting screen whatever state the key handlers set.
        if(LicenseCheck.getStatus() == 103)
            this.state = 30;
        
        if(LicenseCheck.getStatus() == 102)
            this.selection = 1;
        
        if(LicenseCheck.getStatus() == 101)
            this.selection = 2;
        
        // States without a painter draw nothing.
        switch (this.state) {
            case 0: 
            case 1:
                this.paintChoice(g);
                break;

            case 29:
                paintNotice(g);
                break;
                
            case 30:
                paintWaiting(g);
                break;
            case 27:
                paintFailure(g);
                break;

            case 28:
                paintIntro(g);
                break;
            default:
                break;
        }
    }

    public final void run() {
        
    }

    /**
     * Uses the same state dispatch as paint, so each screen's keys match what it shows.
     */
    public final void keyPressed(int keyCode) {
        
         switch (this.state) {
            case 0: 
            case 1:
                onSelectKey(keyCode);
                break;

            case 29:
                onKeyAdvance(keyCode);
                break;
                
            case 30:
                onKeyRetry(keyCode);
                break;
            case 27:
                onKeyFailure(keyCode);
                break;

            case 28:
                onKeyDone(keyCode);
                break;
            default:
                break;
        }
    }

    private void handleInput() {
        byte result;
        
        // Result mapping: -1 and 2 go to 27, 0 goes to 30 and 1 goes to 29. Any other value leaves
        // state 0, which paints and takes keys like state 1.
        this.state = 0;
        
        switch (result = this.input.sendRequest((byte)12)) {
            default: {
                return;
            }
            case -1: {
                this.state = 27;
                return;
            }
            case 0: {
                this.state = 30;
                return;
            }
            case 1: {
                this.state = 29;
                return;
            }
            case 2: 
                this.state = 27;
                return;
        }
    }

    private void paintChoice(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        // Centres the 174x51 panel; on a 176x208 screen it lands at (1, 78). Because >> binds
        // looser than -, this is (width - 174) / 2.
        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 0, 0, 174, 51, this.width - 174 >> 1, this.height - 51 >> 1);
        
        // The selection cell comes from x = 97 + 6*selection in row 93, so selection 3 reads x
        // 115. It is drawn 74, 18 inside the panel, at (75, 96).
        GameUtils.drawRegion(g, 
                                GameUtils.loadImage("SmsSend"), 
                                97 + (this.selection * 6), 
                                93,
                                6,
                                8,
                                (this.width - 174 >> 1) + 74,
                                (this.height - 51 >> 1) + 18);
        
        // Soft-key labels are 24x12 cells placed in the bottom corners, at x 2 and width - 26, 15
        // pixels above the bottom edge.
        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 24, 90, 24, 12, 2, this.height - 15);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 48, 90, 24, 12, this.width - 26, this.height - 15);
    }

    private void paintNotice(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 0, 51, 72, 13, this.width - 72 >> 1, this.height - 13 >> 1);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 72, 90, 24, 12, this.width - 26, this.height - 15);
    }

    private void paintWaiting(Graphics g) {
        
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 0, 64, 51, 13, this.width - 51 >> 1, this.height - 13 >> 1);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 72, 90, 24, 12, this.width - 26, this.height - 15);
        
    }

    private void paintFailure(Graphics g) {
        
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 0, 77, 51, 13, this.width - 51 >> 1, 20);

        // Anchor 0 is treated by MIDP as top-left.
        g.drawImage(GameUtils.loadImage("FailReason"), 20, 50, 0);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 72, 90, 24, 12, this.width - 26, this.height - 15);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 0, 90, 24, 12, 2, this.height - 15);
    }

    private void paintIntro(Graphics g) {
        
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        // The 174x160 panel is centred at (1, 24) on a 176x208 screen.
        GameUtils.drawRegion(g, 
                                GameUtils.loadImage("SmsSend"), 
                                0, 
                                102, 
                                174, 
                                160, 
                                this.width - 174 >> 1, 
                                this.height - 160 >> 1);

        GameUtils.drawRegion(g, GameUtils.loadImage("SmsSend"), 72, 90, 24, 12, this.width - 26, this.height - 15);
    }

    private void onSelectKey(int keyCode) {
        
        // The left soft key sets state 0 and runs the request on a new thread, so keyPressed
        // returns at once. The right soft key leaves for canvas state 16.
        if (keyCode == this.softKeyLeft) {
            this.state = 0;
            (new Thread() {
                public final void run() { 
                    stepState(SmsSendScreen.this);
                }
            }).start();
        } else if (keyCode == this.softKeyRight) 
            this.canvas.setState(16);
    }

    private void onKeyAdvance(int keyCode) {
        
        if (keyCode == this.softKeyRight) 
            this.state = 1;
        
    }

    private void onKeyRetry(int keyCode) {
        
        // Hands the canvas back to whatever state CycleGameCanvas.nextState holds.
        if (keyCode == this.softKeyRight) 
            this.canvas.setState(CycleGameCanvas.nextState);
        
    }

    private void onKeyFailure(int keyCode) {
        
        // The left key moves to 28 and re-dispatches LicenseCheck.resultKey through keyPressed,
        // which now runs under state 28. If that code equals the right soft key, the screen goes
        // straight on to state 1.
        if (keyCode == this.softKeyLeft) {
            this.state = 28;
            this.keyPressed(LicenseCheck.resultKey);
        }

        if (keyCode == this.softKeyRight) 
            this.state = 1;
    }

    private void onKeyDone(int keyCode) {
        
        if (keyCode == this.softKeyRight) 
            this.state = 1;
    }

    private static String[] chunkString(String text) {
        Vector parts = new Vector();
        int len = text.length();
        
        for(int i = 0; i < len; i += 11) { 
            int end = i + 11;
            
            if (end > len)  {
                end = len;
            }
            
            parts.addElement(text.substring(i, end));
            
        }

        String[] chunks = new String[parts.size()];
        int size = parts.size();
        
        for (int i = 0; i < size; i++) {
            chunks[i] = (String)parts.elementAt(i);
        }

        return chunks;
    }

    /**
     * Runs handleInput for the given screen; the thread started in onSelectKey calls it.
     */
    public static void stepState(SmsSendScreen screen) {
        
        screen.handleInput();
        
    }
}
