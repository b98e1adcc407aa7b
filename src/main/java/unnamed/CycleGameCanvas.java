/*
 * Runs a small full-screen game as a state machine keyed on the int state: a thread calls tick()
 * and then paints about every 100 ms, and keyPressed routes each key to the handler for the
 * current state. setState records previousState and does the setup for the state it enters, while
 * the pause menu's resume assigns state directly. Menus, help, options, ranking, level select and
 * loading are drawn here, and states 9–11, 13 and 14 hand painting and updates to RaceScene, which
 * shares startTime and pauseTime with this class for pausing. Unlocked levels, best times and
 * attempts are read from the RMS store "cycle" before the scene and thread exist, and are written
 * back on quit.
 */
package unnamed;

import com.dravizo.cycler.Cycler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class CycleGameCanvas extends Canvas implements Runnable {

    /**
     * Current screen, which paint, keyPressed and tick all switch on: 1 logo, 2 music prompt, 3
     * main menu, 4 help, 5 about, 7 options, 12 pause, 15 ranking, 16 level select, 17 loading, 18
     * the menu screen, and 9–11, 13, 14 run by the scene.
     */
    public int state;
    /**
     * Game state to resume after the pause menu's music detour; 0 means none. Set in
     * activatePauseMenuItem case 1, kept by setState(12) when coming from state 2, and used up on
     * resume.
     */
    private int pendingState;
    // 是否运行
    private boolean running;
    private Thread gameThread;
    private RaceScene scene;
    /**
     * Shortest length of one loop pass in milliseconds; run sleeps off the rest, so there are at
     * most about ten ticks a second.
     */
    private static int frameDelay = 100;
    private int pauseMenuIndex;
    /**
     * State before the last setState call; the music prompt and options screen use it to pick
     * where to return.
     */
    private int previousState;
    /**
     * Animation counter advanced by tick; setState resets it for most states, and menu cursor
     * moves reset it to 0 so the selection bar opens again from narrow.
     */
    private int frame;
    private int mainMenuIndex;
    // 声音资源播放
    public ResourcePlayer player;
    public boolean musicOn = false;
    private int helpPage;
    /**
     * Options cursor: rowIndex 0 is the SelectCursor.spacing row and 1 the music row; colIndex is
     * the spacing choice, 0 or 1.
     */
    private int rowIndex;
    private int colIndex;
    /**
     * Selected level, kept between 0 and unlockedLevels by onLevelKey and passed to
     * scene.startLevel when state 13 is entered.
     */
    private int levelIndex;
    /**
     * Highest selectable level index; persisted by saveRecords.
     */
    public int unlockedLevels = 0;
    /**
     * Count of runs started on the free path; persisted. Once it is non-zero, starting a run goes
     * through state 18 unless LicenseCheck.getStatus() returns 103.
     */
    public int attempts = 0;
    public SmsSendScreen menu = new SmsSendScreen(this);
    /**
     * One value per level; 0 means no result, otherwise drawRankRow shows value / 10 and value %
     * 10.
     */
    public int[] bestTimes = new int[4];
    /**
     * State that was being entered (13 or 17) when state 18 was chosen instead; set just before
     * setState(18).
     */
    public static byte nextState = 0;

    public CycleGameCanvas(Cycler midlet) {
        // The steps run in this order: records load first, then scene and player exist before the
        // thread can call tick() or paint().
        frame = 0;
        // 设置全屏
        setFullScreenMode(true);
        // 读取记录信息：已解锁关卡、最好成绩、次数
        loadRecords();
        // 创建场景和声音播放器
        initGame();
        // 创建线程
        startThread();
    }

    private void initGame() {
        scene = new RaceScene(this);
        player = new ResourcePlayer();
        setState(1);
    }

    private void startThread() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    private void stopThread() {
        running = false;
    }

    @Override
    public final void paint(Graphics g) {
        // Unlisted states, including 1, fall through to the logo; state 8 paints nothing.
        switch (state) {
            default:
                drawLogo(g);
                break;

            case 2:
                drawMusicPrompt(g);
                break;

            case 3:
                drawMainMenu(g);
                break;

            case 4:
                drawHelp(g);
                break;

            case 5:
                drawAbout(g);
                break;

            case 7:
                drawOptions(g);
                break;

            case 8:
                break;

            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                scene.paint(g);
                break;

            case 12:
                drawPauseMenu(g);
                break;

            case 15:
                drawRanking(g);
                break;

            case 16:
                drawLevelSelect(g);
                break;

            case 17:
                drawLoading(g);
                break;

            case 18:
                menu.paint(g);
                break;
        }
    }

    private void drawRanking(Graphics g) {
        g.drawImage(GameUtils.loadImage("ladder"), 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(238, 255, 43);
        // Rows are 44 px apart from y 46, so the four rows sit at 46, 90, 134 and 178.
        for (int i = 0; i < bestTimes.length; i++) {
            drawRankRow(g, i, 23, 46 + i * 44);
        }

        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    private void drawRankRow(Graphics g, int i, int x, int y) {
        g.setFont(GameUtils.font);
        // The label for row i is the i-th 12-px strip of gametype3.
        GameUtils.drawRegion(g, GameUtils.loadImage("gametype3"), 0, i * 12, 47, 12, x, y);
        if (bestTimes[i] == 0) {
            g.drawString("无成绩", x + 85, y - 1, Graphics.LEFT | Graphics.TOP);
            return;
        } else {
            // Example: a stored 123 is drawn as 12秒3.
            g.drawString(bestTimes[i] / 10 + "秒" + bestTimes[i] % 10, x + 85, y - 1, Graphics.LEFT | Graphics.TOP);
            return;
        }
    }

    private void drawOptions(Graphics g) {
        for (int i = 0; i < 2; i++) {
            g.drawImage(GameUtils.loadImage("bg1"), 0, i * 104, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < 2; i++) {
            // The highlight strip follows rowIndex: y 69 for row 0 and 146 for row 1.
            g.drawImage(GameUtils.loadImage("bg2"), i * 88, rowIndex * 77 + 69, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < 2; i++) {
            GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 30, 19, 15, 15, 49, 71 + i * 78);
            GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 45, 19, 15, 15, 113, 71 + i * 78);
        }

        GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, 124, 23, 26, 28);
        GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 78, 72, 13, 53, 33);
        GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, 124, 23, 26, 104);
        GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 131, 72, 13, 53, 108);
        // The label shows colIndex, which becomes SelectCursor.spacing only when the choice is
        // confirmed.
        if (colIndex == 0) {
            GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 92, 72, 13, 53, 72);
        } else {
            GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 105, 72, 13, 53, 72);
        }
        if (musicOn) {
            GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 183, 72, 12, 52, 151);
        } else {
            GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 195, 72, 13, 52, 150);
        }
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    private void drawPauseMenu(Graphics g) {
        g.drawImage(GameUtils.loadImage("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < 4; i++) {
            if (i == pauseMenuIndex) {
                int barWidth = 0;
                // The selected bar widens over four frames (11, 45, 99, 120 px); tick holds frame
                // at 3 in state 12, and a cursor move resets it to 0 so the bar opens again.
                switch (frame) {
                    case 0:
                        barWidth = 11;
                        break;
                    case 1:
                        barWidth = 45;
                        break;
                    case 2:
                        barWidth = 99;
                        break;
                    case 3:
                        barWidth = 120;
                        break;
                }
                // 当前选中的菜单项，按帧逐步展开
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, barWidth, 23, 0, 50 + i * 26);
                // The 4-px end cap is drawn right after the bar's current width.
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 120, 0, 4, 23, barWidth, 50 + i * 26);

                // The label shows only once the bar is fully open; pause labels are read from
                // menu1 at y 118 + index * 13.
                if (frame == 3) {
                    GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, 118 + pauseMenuIndex * 13, 72, 13, 30, 50 + i * 26 + 5);
                }
            } else {
                // 当前没选中的菜单项
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, 8, 23, 0, 50 + i * 26);
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 120, 0, 4, 23, 8, 50 + i * 26);
            }
        }

    }

    private void drawLoading(Graphics g) {
        g.setColor(192, 231, 255);
        g.fillRect(0, 0, 176, 208);
        // The sprite column cycles through 3, 4, 5 and 6 as frame advances, each column 49 px
        // wide.
        GameUtils.drawRegion(g, GameUtils.loadImage("person1"), (frame % 4 + 3) * 49, 0, 49, 58, 60, 43);
        g.setColor(0, 120, 255);
        g.drawString("loading", 60, 144, Graphics.LEFT | Graphics.TOP);
        g.drawString("loading", 61, 145, Graphics.LEFT | Graphics.TOP);
        // Zero, one or two dots follow, from frame % 3.
        for (int i = 0; i < frame % 3; i++) {
            g.drawString(".", 125 + i * 10, 144, Graphics.LEFT | Graphics.TOP);
            g.drawString(".", 126 + i * 10, 145, Graphics.LEFT | Graphics.TOP);
        }

        GameUtils.drawRegion(g, GameUtils.loadImage("loading"), 0, 0, 126, 9, 25, 171);
        // The fill width grows 10 px per tick from 14; tick leaves state 17 for 13 once frame
        // passes 12.
        GameUtils.drawRegion(g, GameUtils.loadImage("loading"), 0, 9, 14 + 10 * frame, 7, 26, 172);
    }

    private void drawLevelSelect(Graphics g) {
        g.drawImage(GameUtils.loadImage("gametype2"), 0, 0, Graphics.LEFT | Graphics.TOP);
        // Levels above unlockedLevels get a locked overlay; the 2x2 grid puts level i in column i
        // % 2 and row i / 2.
        for (int i = unlockedLevels + 1; i < 4; i++) {
            GameUtils.drawRegion(g, GameUtils.loadImage("gametype1"), i % 2 * 66, i / 2 * 45, 66, 45, 13 + i % 2 * 86, 34 + i / 2 * 74);
        }

        // Two corner markers frame the selected level and shift by frame % 3 in opposite
        // directions, so they pulse. Example: levelIndex 3 is column 1, row 1, with its top-left
        // marker at (89, 100) on frame 0.
        GameUtils.drawRegion(g, GameUtils.loadImage("gameselect"), 0, 0, 11, 11, 4 + (levelIndex % 2) * 85 - frame % 3, (30 + (levelIndex / 2) * 75 - frame % 3) - 5);
        GameUtils.drawRegion(g, GameUtils.loadImage("gameselect"), 11, 0, 11, 11, (79 + (levelIndex % 2) * 85 + frame % 3) - 2, (85 + (levelIndex / 2) * 75 + frame % 3) - 5);
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    private void drawMainMenu(Graphics g) {
        g.drawImage(GameUtils.loadImage("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < 6; i++) {
            if (i == mainMenuIndex) {
                int barWidth = 0;
                switch (frame) {
                    case 0:
                        barWidth = 11;
                        break;
                    case 1:
                        barWidth = 45;
                        break;
                    case 2:
                        barWidth = 99;
                        break;
                    case 3:
                        barWidth = 120;
                        break;
                }
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, barWidth, 23, 0, 50 + i * 26);
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 120, 0, 4, 23, barWidth, 50 + i * 26);
                if (frame == 3) {
                    // Main menu labels are menu1 strips at mainMenuIndex * 13.
                    GameUtils.drawRegion(g, GameUtils.loadImage("menu1"), 0, mainMenuIndex * 13, 72, 13, 30, 50 + i * 26 + 5);
                }
            } else {
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 0, 0, 8, 23, 0, 50 + i * 26);
                GameUtils.drawRegion(g, GameUtils.loadImage("menu2"), 120, 0, 4, 23, 8, 50 + i * 26);
            }
        }

    }

    private void drawLogo(Graphics g) {
        // State 1 runs frame up to 41: frames 0–19 show logo0 on white, 20–39 show logo, and frame
        // 40 draws nothing new.
        if (frame < 20) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(GameUtils.loadImage("logo0"), 0, 0, Graphics.LEFT | Graphics.TOP);
        } else if (frame < 40) {
            g.drawImage(GameUtils.loadImage("logo"), 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private static void drawMusicPrompt(Graphics g) {
        // The color is saved and restored so the caller's Graphics color survives the black bar.
        int color = g.getColor();
        g.setColor(0, 0, 0);
        g.drawImage(GameUtils.loadImage("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
        g.fillRect(0, 175, 176, 33);
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 0, 0, 86, 19, 52, 182);
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 0, 19, 15, 15, 2, 188);
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 60, 19, 15, 15, 159, 188);
        g.setColor(color);
    }

    private void drawHelp(Graphics g) {
        for (int i = 0; i < 2; i++) {
            g.drawImage(GameUtils.loadImage("bg1"), 0, i * 104, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(GameUtils.loadImage("help"), 71, 10, Graphics.LEFT | Graphics.TOP);
        // The page image is chosen by name, help0 or help1.
        g.drawImage(GameUtils.loadImage("help" + helpPage), 1, 36, Graphics.LEFT | Graphics.TOP);
        // An arrow for a direction is drawn only when there is a page that way.
        if (helpPage != 0) {
            GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 30, 19, 15, 15, 65, 188);
        }
        if (helpPage != 1) {
            GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 45, 19, 15, 15, 80, 188);
        }
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    private static void drawAbout(Graphics g) {
        g.drawImage(GameUtils.loadImage("about"), 0, 0, Graphics.LEFT | Graphics.TOP);
        GameUtils.drawRegion(g, GameUtils.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    public final void keyPressed(int keyCode) {
        // Handlers below compare against the codes GameUtils.normalizeKey returns; states without
        // a case, and 8 and 13, ignore keys.
        keyCode = GameUtils.normalizeKey(keyCode);
        switch (state) {
            default:
                break;

            case 2:
                onMusicPromptKey(keyCode);
                break;

            case 3:
                onMainMenuKey(keyCode);
                break;

            case 4:
                onHelpKey(keyCode);
                break;

            case 5:
                onAboutKey(keyCode);
                break;

            case 7:
                onOptionsKey(keyCode);
                break;

            case 8:
                break;

            case 9:
            case 10:
            case 11:
                // During states 9–11, keys go to the scene.
                scene.onKey(keyCode);
                break;

            case 12:
                onPauseMenuKey(keyCode);
                break;

            case 13:
                break;

            case 15:
                onRankingKey(keyCode);
                break;

            case 16:
                onLevelKey(keyCode);
                break;

            case 18:
                menu.keyPressed(keyCode);
                break;
        }
    }

    private void onRankingKey(int keyCode) {
        // Either -5 or -7 returns to the main menu.
        if (keyCode == -5 || keyCode == -7) {
            setState(3);
        }
    }

    private void onOptionsKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            // On row 0, -3 and -4 cycle colIndex between 0 and 1; on row 1 both toggle music.
            case -4:
                if (rowIndex == 0) {
                    colIndex++;
                    if (colIndex > 1) {
                        colIndex = 0;
                    }
                } else {
                    if (musicOn) {
                        musicOn = false;
                    } else {
                        musicOn = true;
                    }
                }
                break;

            case -3:
                if (rowIndex == 0) {
                    colIndex--;
                    if (colIndex < 0) {
                        colIndex = 1;
                    }
                } else {
                    if (musicOn) {
                        musicOn = false;
                    } else {
                        musicOn = true;
                    }
                }
                break;

            // -1 and -2 wrap rowIndex over the two rows.
            case -1:
                rowIndex--;
                if (rowIndex < 0) {
                    rowIndex = 1;
                }
                break;

            case -2:
                rowIndex++;
                if (rowIndex > 1) {
                    rowIndex = 0;
                }
                break;

            case -7:
            case -6:
            case -5:
                // Confirming applies the spacing (6 or 10) and either restarts bk.mid or leaves
                // silence, since entering state 7 stopped the player.
                SelectCursor.spacing = colIndex == 1 ? 10 : 6;
                if (musicOn) {
                    player.stop();
                    player.play("/bk.mid", -1);
                } else {
                    player.stop();
                }
                // 回到进入设置前的菜单
                setState(previousState == 12 ? 12 : 3);
                break;
        }
    }

    private void onPauseMenuKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            // Moves wrap over the four items and reset frame so the newly selected bar animates.
            case -3:
            case -1:
                frame = 0;
                pauseMenuIndex--;
                if (pauseMenuIndex < 0) {
                    pauseMenuIndex = 3;
                }
                break;

            case -4:
            case -2:
                frame = 0;
                pauseMenuIndex++;
                if (pauseMenuIndex > 3) {
                    pauseMenuIndex = 0;
                }
                break;

            case -6:
            case -5:
                activatePauseMenuItem();
                break;
        }
    }

    private void activatePauseMenuItem() {
        switch (pauseMenuIndex) {
            default:
                break;

            case 0:
                // Shifts the start by the time spent paused so elapsed race time stays the same.
                // Example: started at 1000, paused at 5000, resumed at 9000 gives 5000, still 4000
                // ms in.
                scene.startTime = System.currentTimeMillis() - (scene.pauseTime - scene.startTime);
                // Assigning state directly skips setState, so previousState, the frame reset and
                // scene.enterState are not redone. After a music detour, pendingState holds the
                // game state, because previousState then points at the prompt.
                if (pendingState != 0) {
                    state = pendingState;
                    pendingState = 0;
                    GameUtils.imageCache.clear();
                    break;
                }
                state = previousState;
                break;

            case 1:
                // 音乐
                if (pendingState == 0) {
                    pendingState = previousState;
                }
                setState(2);
                break;

            case 2:
                // 重新开始本关
                if (attempts != 0 && LicenseCheck.getStatus() != 103) {
                    nextState = 13;
                    setState(18);
                } else {
                    attempts++;
                    setState(13);
                }
                break;

            case 3:
                // Restarts menu music for level select.
                if (musicOn) {
                    player.stop();
                    player.play("/bk.mid", -1);
                }
                setState(16);
                break;
        }
    }

    private void onLevelKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            case -3:
                levelIndex--;
                if (levelIndex < 0) {
                    // Left wraps to the highest unlocked level and right wraps to 0, so locked
                    // levels are never selected.
                    levelIndex = unlockedLevels;
                }
                break;

            case -4:
                levelIndex++;
                if (levelIndex > unlockedLevels) {
                    levelIndex = 0;
                }
                break;

            case -6:
            case -5:
                // Same gate as restart: the first start is free, otherwise state 18 with nextState
                // 17, the loading screen.
                if (attempts != 0 && LicenseCheck.getStatus() != 103) {
                    nextState = 17;
                    setState(18);
                    break;
                }
                attempts++;
                setState(17);
                break;

            case -7:
                setState(3);
                break;
        }
    }

    private void onAboutKey(int keyCode) {
        if (keyCode == -7) {
            setState(3);
        }
    }

    private void onHelpKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            case -3:
            case -1:
                // Help pages clamp at 0 and 1 instead of wrapping.
                helpPage--;
                if (helpPage < 0) {
                    helpPage = 0;
                }
                break;

            case -4:
            case -2:
                helpPage++;
                if (helpPage > 1) {
                    helpPage = 1;
                }
                break;

            case -7:
                setState(3);
                break;
        }
    }

    private void onMainMenuKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            case -3:
            case -1:
                frame = 0;
                mainMenuIndex--;
                if (mainMenuIndex < 0) {
                    mainMenuIndex = 5;
                }
                break;

            case -4:
            case -2:
                frame = 0;
                mainMenuIndex++;
                if (mainMenuIndex > 5) {
                    mainMenuIndex = 0;
                }
                break;

            case -6:
            case -5:
                activateMainMenuItem();
                break;
        }
    }

    private void activateMainMenuItem() {
        switch (mainMenuIndex) {
            default:
                break;

            case 0:
                setState(16);
                break;

            case 1:
                setState(7);
                break;

            case 2:
                setState(15);
                break;

            case 3:
                setState(4);
                break;

            case 4:
                setState(5);
                break;

            case 5:
                // Quitting releases audio, ends the loop and saves progress before Cycler.quit;
                // run also calls Cycler.quit when its loop ends.
                player.release();
                stopThread();
                saveRecords();
                Cycler.quit();
                break;
        }
    }

    private void onMusicPromptKey(int keyCode) {
        // -6 turns music on and -7 off; both return to the pause menu if the prompt was opened
        // from it, else to the main menu. Other keys are ignored.
        if (keyCode == -6) {
            player.stop();
            musicOn = true;
            if (previousState == 12) {
                // From pause, game music plays; from the start-up prompt, menu music.
                player.play("/game.mid", -1);
                setState(12);
            } else {
                player.play("/bk.mid", -1);
                setState(3);
            }
        } else if (keyCode == -7) {
            player.stop();
            musicOn = false;
            if (previousState == 12) {
                setState(12);
            } else {
                setState(3);
            }
        }
    }

    public final void run() {
        long endTime = 0;
        long startTime = 0;
        // 本帧耗时
        long elapsed = 0;
        while (running) {
            // Example: if tick and paint take 30 ms, the thread sleeps 70 ms, keeping a 100 ms
            // period; slower passes do not sleep.
            startTime = System.currentTimeMillis();
            tick();
            // repaint()是间接调用paint()方法的，真正绘图在内部被调用。
            repaintNow();
            // Below 0x4b000 bytes (307,200) of free heap, a collection is requested.
            if (Runtime.getRuntime().freeMemory() < 0x4b000L) {
                System.gc();
            }
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception exception) {
                }
            }
        }
        Cycler.quit();
    }

    private void repaintNow() {
        // 请求重绘并立即处理挂起的重绘请求
        repaint();
        // serviceRepaints blocks until paint has run, so each paint sees the state this tick left
        // and never overlaps the next tick.
        serviceRepaints();
    }

    private void tick() {
        switch (state) {
            default:
                break;

            // The logo lasts 41 ticks, then the music prompt follows and the image cache is
            // emptied.
            case 1:
                frame++;
                if (frame > 40) {
                    frame = 0;
                    setState(2);
                    GameUtils.imageCache.clear();
                }
                break;

            // Menus clamp frame at 3, the last width of the selection bar animation.
            case 3:
                frame++;
                if (frame > 3) {
                    frame = 3;
                }
                break;

            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                scene.update();
                break;

            case 12:
                frame++;
                if (frame > 3) {
                    frame = 3;
                }
                break;

            case 16:
                frame++;
                break;

            // After 12 loading ticks the level starts, and game music replaces menu music if music
            // is on.
            case 17:
                frame++;
                if (frame > 12) {
                    setState(13);
                    if (musicOn) {
                        player.stop();
                        musicOn = true;
                        player.play("/game.mid", -1);
                    }
                }
                break;
        }
    }

    public final void setState(int newState) {
        // previousState is overwritten on every call, even when newState equals state.
        previousState = state;
        state = newState;
        switch (newState) {
            // Most states restart their frame counter; 4 and 8 leave it alone.
            default:
                frame = 0;
                break;

            case 4:
            case 8:
                break;

            case 7:
                rowIndex = 0;
                // The player stops on entering options; confirming there restarts it if music is
                // on.
                player.stop();
                break;

            case 9:
            case 10:
            case 11:
            case 14:
                // The scene sets up for these states: the countdown's clock, or the race's result.
                scene.enterState();
                break;

            case 12:
                // Each pause opens with the first item selected and the bar closed.
                frame = 0;
                pauseMenuIndex = 0;
                // A new pause forgets the game state kept for an earlier music detour.
                if (previousState != 2) {
                    pendingState = 0;
                }
                break;

            case 13:
                // The level to build comes from levelIndex.
                scene.startLevel(levelIndex);
                GameUtils.imageCache.clear();
                break;
        }
    }

    public final void saveRecords() {
        try {
            // The record holds six ints: unlockedLevels, the four bestTimes, then attempts (24
            // bytes); loadRecords must read them in the same order.
            RecordStore recordStore = RecordStore.openRecordStore("cycle", true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(unlockedLevels);
            for (int i = 0; i < bestTimes.length; i++) {
                dataOutputStream.writeInt(bestTimes[i]);
            }

            dataOutputStream.writeInt(attempts);
            byte[] bytes = outputStream.toByteArray();
            // Record 1 is overwritten once the store has any record; otherwise the bytes are added
            // as the first record.
            if (recordStore.getNumRecords() != 0) {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            } else {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            // Failures are only printed, and progress is then not stored.
            exception.printStackTrace();
        }
    }

    private void loadRecords() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("cycle", true);
            // An empty store leaves every field at its default.
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return;
            }
            byte[] buffer = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            unlockedLevels = dataInputStream.readInt();
            for (int i = 0; i < bestTimes.length; i++) {
                bestTimes[i] = dataInputStream.readInt();
            }

            attempts = dataInputStream.readInt();
        } catch (Exception exception) {
            // A short or unreadable record stops reading; fields read before the failure keep
            // their new values.
            exception.printStackTrace();
        }
    }

    private void beginPause() {
        // activatePauseMenuItem later uses pauseTime to shift scene.startTime.
        scene.pauseTime = System.currentTimeMillis();
        setState(12);
    }

    public final void hideNotify() {
        if (musicOn) {
            player.stop();
        }
        // Only states 9 and 10 pause when the canvas is hidden; other states just lose their
        // music.
        if (state == 10 || state == 9) {
            beginPause();
        }
    }

    public final void showNotify() {
        if (musicOn) {
            // Music resumes by state: none in options, game.mid in play and pause, the scene's
            // result music in 11, and bk.mid elsewhere.
            switch (state) {
                default:
                    player.play("/bk.mid", -1);
                    break;

                case 7:
                    break;

                case 9:
                case 10:
                case 12:
                case 13:
                    player.play("/game.mid", -1);
                    break;

                case 11:
                    scene.playResultMusic();
                    break;
            }
        }
    }
}
