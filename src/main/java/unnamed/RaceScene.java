/*
 * Runs one race level of a side-scrolling cycling game on a 176 by 208 screen, with the owning
 * canvas calling enterState, update, paint and onKey according to its state number. A level goes
 * through state 13, where runners and hero walk in under an intro animation, then state 9, a
 * timeLimit-second countdown. State 10 is the race: a direction key that matches the cursor while
 * it is at its slot speeds the hero up. State 11 shows the result, after which the canvas moves to
 * state 16. update and the drawing methods share scrollX, frame and timeTenths, so each paint
 * shows the last update, and startLevel resets them for a new level; key -6 in states 9 and 10
 * records pauseTime and switches to state 12.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScene {
   /**
    * Track length in 176-pixel screens; the finish, scroll limit, progress bar scale and
    * finish-line drawing all derive from it, e.g. 20 gives (20 - 1) * 176 = 3344 pixels of
    * scrolling.
    */
   public static int stageCount = 20;
   /**
    * Countdown length in seconds for state 9; the race starts once timeTenths reaches it.
    */
   public static int timeLimit = 5;

   private CycleGameCanvas game;
   private Rider hero;
   private MovingSprite[] runners;
   private SelectCursor cursor;
   /**
    * Set on entering state 9 and set again when the race begins, so timeTenths measures countdown
    * time first and race time after.
    */
   public long startTime;
   public long pauseTime;
   /**
    * Holds whole elapsed seconds during the countdown and tenths of a second during the race; the
    * short cast wraps after 32767 tenths.
    */
   public short timeTenths;

   /**
    * Camera offset in world pixels, passed to the riders when they are drawn.
    */
   private int scrollX;
   private int level;
   /**
    * Phase counter, zeroed at each phase change; drawSlotMark also advances it during paint in
    * state 10.
    */
   private int frame;
   /**
    * Drives the two-frame background animation and keeps counting across phases.
    */
   private int animTick;

   public RaceScene(CycleGameCanvas canvas) {
      game = canvas;

      // Preload game resources
      GameUtils.loadImage("gamebg1");
      GameUtils.loadImage("infobg");
      GameUtils.loadImage("select");
      GameUtils.loadImage("flash");
      GameUtils.loadImage("line");
      GameUtils.loadImage("zuobiao");
      GameUtils.loadImage("fail");

      // Each rider image is cut into 49 by 58 frames; the hero uses person1 and the five runners
      // person2 to person6.
      hero = new Rider(GameUtils.loadImage("person1"), 49, 58);
      runners = new MovingSprite[5];

      for(int i = 0; i < runners.length; ++i) {
         Image image = GameUtils.loadImage("person" + (i + 2));
         runners[i] = new MovingSprite(image, 49, 58);
      }

      cursor = new SelectCursor();
   }

   /**
    * Resets per-level counters and puts the riders at their starting places; level also chooses
    * the background image gamebg(level + 2), the bestTimes slot and the intro kind.
    */
   public final void startLevel(int level) {
      this.level = level;
      frame = 0;
      animTick = 0;
      scrollX = 0;
      timeTenths = 0;
      hero.reset();

      for(int i = 0; i < runners.length; ++i) {
         runners[i].reset();
         // Runners start at x -49, one sprite width left of the screen, in lanes 14 pixels apart
         // from y 45 down to 101; the intro walks them in from here.
         runners[i].setPosition(-49, 45 + 14 * i);
      }

      cursor.reset();
   }

   public final void paint(Graphics gfx) {
      // States not listed draw nothing; each race state repaints the whole scene back to front,
      // then adds its own overlay.
      switch(game.state) {
      case 9:
         drawBackground(gfx);
         drawRoad(gfx);
         drawInfoBar(gfx);
         drawTimer(gfx);
         drawRunners(gfx);
         drawPointer(gfx);
         drawCountdown(gfx);
         drawProgress(gfx);
         break;
      case 10:
         drawBackground(gfx);
         drawRoad(gfx);
         drawInfoBar(gfx);
         drawTimer(gfx);
         drawRunners(gfx);
         drawProgress(gfx);
         drawSlotMark(gfx);
         cursor.paint(gfx);
         break;
      case 11:
         drawBackground(gfx);
         drawRoad(gfx);
         drawInfoBar(gfx);
         drawTimer(gfx);
         drawRunners(gfx);
         drawProgress(gfx);
         drawResult(gfx);
         break;
      case 13:
         // Levels 0 and 1 use the car intro, which lasts 30 update frames; later levels use the
         // plane intro, which lasts 40.
         if (level < 2) {
            drawIntro(gfx);
         } else {
            drawPlaneIntro(gfx);
         }
      }
   }

   private void drawResult(Graphics gfx) {
      Image image;
      int srcX;
      int srcY;
      int width;
      int height;
      int destX;
      int destY;
      // hero.won selects the win art; otherwise the fail art and a two-frame sprite next to the
      // hero.
      if (hero.won) {
         image = GameUtils.loadImage("win1");
         gfx.drawImage(image, 18, 29, Graphics.LEFT | Graphics.TOP);
         // Nine-step cycle over win2 cells: row 0 walks columns 0 to 5 on steps 1 to 6 and row 1
         // follows two steps later on steps 3 to 8, so the cells rise 18 pixels a step; steps 0
         // and 2 draw a column-0 cell one step lower, at y 95.
         switch(frame % 9) {
         case 0:
            image = GameUtils.loadImage("win2");
            srcX = 0;
            srcY = 0;
            width = 37;
            height = 38;
            destX = 50;
            destY = 95;
            break;
         case 1:
            drawWinFrame(gfx, 0, 0);
            return;
         case 2:
            drawWinFrame(gfx, 0, 1);
            image = GameUtils.loadImage("win2");
            srcX = 0;
            srcY = 38;
            width = 37;
            height = 38;
            destX = 83;
            destY = 95;
            break;
         case 3:
            drawWinFrame(gfx, 0, 2);
            drawWinFrame(gfx, 1, 0);
            return;
         case 4:
            drawWinFrame(gfx, 0, 3);
            drawWinFrame(gfx, 1, 1);
            return;
         case 5:
            drawWinFrame(gfx, 0, 4);
            drawWinFrame(gfx, 1, 2);
            return;
         case 6:
            drawWinFrame(gfx, 0, 5);
            drawWinFrame(gfx, 1, 3);
            return;
         case 7:
            drawWinFrame(gfx, 1, 4);
            return;
         case 8:
            drawWinFrame(gfx, 1, 5);
            return;
         default:
            return;
         }
      } else {
         image = GameUtils.loadImage("fail");
         gfx.drawImage(image, 18, 29, Graphics.LEFT | Graphics.TOP);
         image = GameUtils.loadImage("yanlei");
         // Alternates two cells: even frames take source x 0 with width 21, odd frames source x 21
         // with width 17.
         srcX = frame % 2 * 21;
         srcY = 0;
         width = 21 - frame % 2 * 4;
         height = 8;
         // Uses the full track length (stageCount - 1) * 176 as the camera offset for the hero's
         // world x, then adds 15 across and 14 down.
         destX = hero.posX - (stageCount - 1) * 176 + 15;
         destY = hero.posY + 14;
      }

      GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, destY);
   }

   private static void drawWinFrame(Graphics gfx, int row, int column) {
      Image image = GameUtils.loadImage("win2");
      // Cells are 37 by 38; each row is 33 pixels further right and each column 18 pixels higher,
      // e.g. row 1, column 2 takes source (74, 38) and draws at (83, 41).
      GameUtils.drawRegion(gfx, image, column * 37, row * 38, 37, 38, 50 + row * 33, 77 - 18 * column);
   }

   private void drawSlotMark(Graphics gfx) {
      // Draws for one cycle of 6 frames, then sets cursor.ready so nothing is drawn until something
      // clears it.
      if (!cursor.ready) {
         frame++;
         Image image;
         int srcX;
         if (cursor.pressed) {
            image = GameUtils.loadImage("select");
            // Source column: a pressed cursor uses 96 + 24 * index (96, 120, 144 or 168);
            // otherwise index 3 uses 216 and any other index 192.
            srcX = 96 + 24 * cursor.index;
         } else if (cursor.index == 3) {
            image = GameUtils.loadImage("select");
            srcX = 216;
         } else {
            image = GameUtils.loadImage("select");
            srcX = 192;
         }

         GameUtils.drawRegion(gfx, image, srcX, 0, cursor.velocityX, cursor.velocityY, cursor.getSlotX(), SelectCursor.getScreenWidth());
         // frame is 0 when the race begins and after each cycle, so the sixth draw ends a cycle.
         if (frame % 6 == 0) {
            frame = 0;
            cursor.ready = true;
         }
      }

   }

   private void drawCountdown(Graphics gfx) {
      Image digits = GameUtils.loadImage("num");
      // Counts down by whole seconds: with timeLimit 5 and timeTenths 2 this takes the digit cell
      // at source x 24, a 3.
      int srcX = (timeLimit - timeTenths) * 8;
      GameUtils.drawRegion(gfx, digits, srcX, 0, 8, 9, 144, 98);
   }

   private void drawTimer(Graphics gfx) {
      Image digits = GameUtils.loadImage("num");
      // Splits tenths into mm:ss.t digits; e.g. 1234 tenths is 123 seconds and draws 0, 2, 0, 3
      // and 4.
      int digit = timeTenths / 10 / 600;
      GameUtils.drawRegion(gfx, digits, digit * 8, 0, 8, 9, 90, 198);
      digit = timeTenths / 10 / 60 % 10;
      GameUtils.drawRegion(gfx, digits, digit * 8, 0, 8, 9, 98, 198);
      digit = timeTenths / 10 % 60;
      GameUtils.drawRegion(gfx, digits, digit / 10 * 8, 0, 8, 9, 113, 198);
      digit = timeTenths / 10 % 600;
      GameUtils.drawRegion(gfx, digits, digit % 10 * 8, 0, 8, 9, 121, 198);
      // During the countdown timeTenths holds seconds, so the tenths digit is drawn as 0.
      if (game.state == 9) {
         digit = 0;
      } else {
         digit = timeTenths % 6000 % 10 * 8;
      }

      GameUtils.drawRegion(gfx, digits, digit, 0, 8, 9, 138, 198);
   }

   private void drawProgress(Graphics gfx) {
      Image marks = GameUtils.loadImage("zuobiao");
      // Scale of the progress bar: a marker moves 169 pixels over the whole track, 3344 pixels
      // when stageCount is 20.
      int trackLength = (stageCount - 1) * 176;
      GameUtils.drawRegion(gfx, marks, 0, 0, 176, 19, 0, 0);

      int destX;
      for(int i = 0; i < runners.length; ++i) {
         // Runner markers count from each runner's start x 68 - 3 * i and pin to the bar's end
         // past stageCount * 176 - 118.
         if (runners[i].posX >= stageCount * 176 - 118) {
            destX = 169;
         } else {
            destX = 169 * (runners[i].posX - (68 - 3 * i)) / trackLength;
         }

         GameUtils.drawRegion(gfx, marks, 0, 19, 8, 10, destX, 3);
      }

      if (hero.posX >= stageCount * 176 - 128) {
         destX = 169;
      } else {
         // The hero counts from its start x 53; e.g. posX 1725 with stageCount 20 gives 169 * 1672
         // / 3344 = 84.
         destX = 169 * (hero.posX - 53) / trackLength;
      }

      GameUtils.drawRegion(gfx, marks, 8, 19, 8, 10, destX, 10);
   }

   private void drawRoad(Graphics gfx) {
      Image image;
      int destX;
      int destY;
      int srcX;
      int srcY;
      int width;
      int height;
      // Start lines scroll left with scrollX; once they are partly off screen the source x moves
      // right and the width shrinks, so the visible part keeps its place, e.g. scrollX 80 draws
      // source x 18, width 41, at x 0; past 121 nothing is drawn.
      if (scrollX <= 62) {
         image = GameUtils.loadImage("line");
         srcX = 0;
         srcY = 0;
         width = 59;
         height = 87;
         destX = 62 - scrollX;
         destY = 95;
         GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, destY);
      } else if (scrollX <= 121) {
         image = GameUtils.loadImage("line");
         srcX = -62 + scrollX;
         srcY = 0;
         width = 121 - scrollX;
         height = 87;
         destX = 0;
         destY = 95;
         GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, destY);
      }

      // Second start piece: a 16 by 61 region from source x 59, first drawn at x 101 and fully
      // gone past scrollX 117.
      if (scrollX <= 101) {
         image = GameUtils.loadImage("line");
         srcX = 59;
         srcY = 0;
         width = 16;
         height = 61;
         destX = 101 - scrollX;
         destY = 30;
         GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, destY);
      } else if (scrollX <= 117) {
         image = GameUtils.loadImage("line");
         srcX = -42 + scrollX;
         srcY = 0;
         width = 117 - scrollX;
         height = 61;
         destX = 0;
         destY = 30;
         GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, destY);
      }

      // Finish lines near the end of the track
      if (scrollX >= (stageCount - 1) * 176 - 176 + 62) {
         // Distance left to the end scroll position; it turns negative once scrollX passes that
         // position, since scrollX may go 20 beyond.
         int remaining = (stageCount - 1) * 176 - scrollX;
         image = GameUtils.loadImage("line");
         // Widths shrink so each line is clipped at the right edge 176: 62 + remaining + (114 -
         // remaining) = 176 and 101 + remaining + (75 - remaining) = 176.
         if (remaining <= 55) {
            width = 59;
         } else {
            width = 114 - remaining;
         }

         GameUtils.drawRegion(gfx, image, 0, 0, width, 87, 62 + remaining, 95);
         if (remaining <= 59) {
            width = 16;
         } else {
            width = 75 - remaining;
         }

         GameUtils.drawRegion(gfx, image, 59, 0, width, 61, 101 + remaining, 45);
      }

   }

   private static void drawInfoBar(Graphics gfx) {
      Image image = GameUtils.loadImage("infobg");
      gfx.drawImage(image, 0, 172, Graphics.LEFT | Graphics.TOP);
      image = GameUtils.loadImage("caidan");
      GameUtils.drawRegion(gfx, image, 0, 0, 23, 17, 5, 182);
   }

   private void drawBackground(Graphics gfx) {
      // Background tiles repeat every 176 pixels of scrolling
      boolean aligned = scrollX % 176 == 0;
      // offset is how far the next tile's left edge sits from the screen's left edge, 0 when
      // aligned; e.g. scrollX 200 gives tile 2 and offset 152.
      int tile = aligned ? scrollX / 176 : scrollX / 176 + 1;
      int offset = tile * 176 - scrollX;
      if (!aligned) {
         // The right offset pixels of the current tile fill the screen's left part; the top 92
         // rows come from the level's background and the 116 rows below from gamebg1.
         GameUtils.drawRegion(gfx, GameUtils.loadImage("gamebg" + (level + 2)), 176 - offset, 0, offset, 92, 0, 0);
         GameUtils.drawRegion(gfx, GameUtils.loadImage("gamebg1"), 176 - offset, 0, offset, 116, 0, 92);
      }

      // The next tile's left 176 - offset pixels fill the rest; e.g. offset 152 draws its first 24
      // columns at x 152.
      GameUtils.drawRegion(gfx, GameUtils.loadImage("gamebg" + (level + 2)), 0, 0, 176 - offset, 92, offset, 0);
      GameUtils.drawRegion(gfx, GameUtils.loadImage("gamebg1"), 0, 0, 176 - offset, 116, offset, 92);

      Image image;
      int srcX;
      int srcY;
      int width;
      int height;
      int destX;
      // The 149-wide animated strip sits 19 pixels into each tile at y 59; the branches choose
      // which tile's strip shows, or parts of both when the offset splits them.
      if (aligned) {
         image = GameUtils.loadImage("bgperson");
         srcX = 0;
         srcY = animTick % 2 * 32;
         width = 149;
         height = 32;
         destX = 19;
      } else if (offset <= 19) {
         image = GameUtils.loadImage("bgperson");
         srcX = 0;
         srcY = animTick % 2 * 32;
         width = 149;
         height = 32;
         destX = 19 + offset;
      } else if (offset > 157 && offset <= 176) {
         image = GameUtils.loadImage("bgperson");
         srcX = 0;
         srcY = animTick % 2 * 32;
         width = 149;
         height = 32;
         destX = 19 + offset - 176;
      } else {
         // Clipped tail of the left tile's strip at x 0, then the next tile's strip from x offset
         // + 19.
         GameUtils.drawRegion(gfx, GameUtils.loadImage("bgperson"), 149 - offset + 10, animTick % 2 * 32, offset - 10, 32, 0, 59);
         image = GameUtils.loadImage("bgperson");
         srcX = 0;
         srcY = animTick % 2 * 32;
         width = 149 - offset + 10;
         height = 32;
         destX = offset + 19;
      }

      GameUtils.drawRegion(gfx, image, srcX, srcY, width, height, destX, 59);
   }

   private void drawIntro(Graphics gfx) {
      drawBackground(gfx);
      drawRoad(gfx);
      drawInfoBar(gfx);
      drawTimer(gfx);
      drawRunners(gfx);
      drawPointer(gfx);
      drawProgress(gfx);
      drawCar(gfx);
      gfx.setColor(0);
      Image image;
      // Car intro: the flash image shows on every third frame up to 27, black bars 46 and 47
      // pixels tall frame top and bottom until frame 27, narrow to 23 and 24 on frames 28 and 29,
      // and are gone after that.
      if (frame % 3 == 0 && frame < 28) {
         image = GameUtils.loadImage("flash");
         gfx.drawImage(image, 0, 46, Graphics.LEFT | Graphics.TOP);
      }

      if (frame == 28 || frame == 29) {
         gfx.fillRect(0, 0, 176, 23);
         gfx.fillRect(0, 184, 176, 24);
      } else if (frame < 28) {
         gfx.fillRect(0, 0, 176, 46);
         gfx.fillRect(0, 161, 176, 47);
      }
   }

   private void drawPlaneIntro(Graphics gfx) {
      // Plane intro: frames 0 to 17 show only sky and plane; from 18 the race scene is drawn and
      // then covered, fully black on frames 18 to 22, through a moving 51-pixel window on 23 to 32
      // and by larger images on 33 to 38, after which it shows uncovered.
      if (frame < 18) {
         drawSky(gfx);
      } else {
         drawBackground(gfx);
         drawRoad(gfx);
         drawInfoBar(gfx);
         drawTimer(gfx);
         drawRunners(gfx);
         drawPointer(gfx);
         drawProgress(gfx);
         gfx.setColor(0);
         if (frame >= 18 && frame < 23) {
            gfx.fillRect(0, 0, 176, 208);
         } else if (frame >= 23 && frame < 25) {
            drawBlackout(gfx, 20, 137);
         } else if (frame >= 25 && frame < 27) {
            drawBlackout(gfx, 67, 143);
         } else if (frame >= 27 && frame < 29) {
            drawBlackout(gfx, 41, 108);
         } else if (frame >= 29 && frame < 31) {
            drawBlackout(gfx, 67, 143);
         } else if (frame >= 31 && frame < 33) {
            drawBlackout(gfx, 49, 119);
         } else {
            Image image;
            if (frame >= 33 && frame < 35) {
               image = GameUtils.loadImage("black2");
               gfx.drawImage(image, 25, 93, Graphics.LEFT | Graphics.TOP);
               gfx.fillRect(0, 0, 176, 93);
               gfx.fillRect(0, 190, 176, 18);
               gfx.fillRect(0, 93, 25, 97);
               gfx.fillRect(122, 93, 54, 97);
            } else if (frame >= 35 && frame < 37) {
               image = GameUtils.loadImage("black3");
               gfx.drawImage(image, 0, 52, Graphics.LEFT | Graphics.TOP);
               gfx.fillRect(0, 0, 176, 52);
            } else if (frame >= 37 && frame < 39) {
               image = GameUtils.loadImage("black4");
               gfx.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
         }
      }
   }

   private void drawRunners(Graphics gfx) {
      for(int i = 0; i < runners.length; ++i) {
         // Runners are drawn before the hero so the hero stays on top.
         runners[i].paint(gfx, scrollX, 0, 176, 208);
      }

      hero.draw(gfx, scrollX);
   }

   private void drawPointer(Graphics gfx) {
      Image image = GameUtils.loadImage("point2");
      int x;
      int y;
      // The pointer sits above the hero once it has reached its start x 53, and beside it while
      // still walking in; frame % 3 bobs it by 0 to 2 pixels.
      if (hero.posX >= 53) {
         x = hero.posX + 16;
         y = hero.posY - 7;
      } else {
         x = hero.posX + 25;
         y = hero.posY;
      }

      gfx.drawImage(image, x, y + frame % 3, Graphics.LEFT | Graphics.TOP);
   }

   private void drawCar(Graphics gfx) {
      Image image = GameUtils.loadImage("car");
      int carFrame = frame % 2;
      // Slides 30 pixels a frame from x -121, fully off the left edge at frame 0; frame % 2
      // alternates two 46-pixel-tall cells.
      GameUtils.drawRegion(gfx, image, 0, carFrame * 46, 121, 46, -121 + frame * 30, 97);
   }

   /**
    * Covers everything outside a 51 by 51 square at (x, y) with four rectangles in the current
    * color, which callers set to 0 first; the square itself shows black1.
    */
   private static void drawBlackout(Graphics gfx, int x, int y) {
      Image image = GameUtils.loadImage("black1");
      gfx.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
      gfx.fillRect(0, 0, 176, y);
      gfx.fillRect(0, y + 51, 176, 208 - y - 51);
      gfx.fillRect(0, y, x, 51);
      gfx.fillRect(x + 51, y, 176 - x - 51, 51);
   }

   private void drawSky(Graphics gfx) {
      if (frame <= 15) {
         gfx.drawImage(GameUtils.loadImage("sky1"), 0, 0, Graphics.LEFT | Graphics.TOP);
      } else if (frame == 16) {
         gfx.drawImage(GameUtils.loadImage("sky2"), 0, 0, Graphics.LEFT | Graphics.TOP);
      } else if (frame == 17) {
         gfx.drawImage(GameUtils.loadImage("sky3"), 0, 0, Graphics.LEFT | Graphics.TOP);
      }

      int destX;
      // The plane enters from x 176 at 15 pixels a frame, holds at 49 for frames 4 to 11, then
      // returns to the same line, e.g. frame 12 puts it at -4.
      if (frame >= 4 && frame <= 11) {
         destX = 49;
      } else {
         destX = 176 - 15 * frame;
      }

      GameUtils.drawRegion(gfx, GameUtils.loadImage("plane"), 0, frame % 2 * 74, 99, 74, destX, 36);
   }

   /**
    * Only states 9 and 10 react to keys, and during the countdown only -6 is handled.
    */
   public final void onKey(int key) {
      switch(game.state) {
      case 9:
         if (key == -6) {
            pauseTime = System.currentTimeMillis();
            game.setState(12);
         }
         break;
      case 10:
         handleKey(key);
      }

   }

   private void handleKey(int key) {
      if (key == -6) {
         // Records when the pause began before switching to state 12.
         pauseTime = System.currentTimeMillis();
         game.setState(12);
      } else if (!hero.active) {
         if (key == -5) {
            hero.active = true;
         }
      } else if (!cursor.answered && !cursor.missed) {
         // Marked answered before judging, so only the first key per cursor pass counts; later
         // keys are ignored until answered is cleared.
         cursor.answered = true;
         switch(key) {
         case -4:
            pressRight();
            break;
         case -3:
            pressLeft();
            break;
         case -2:
            pressDown();
            break;
         case -1:
            pressUp();
            break;
         default:
            // Any non-direction key counts as a wrong answer.
            cursor.release();
            Rider.slowDown();
            break;
         }
      }

   }

   private void pressUp() {
      // Each direction matches one cursor index: left 0, right 1, down 2, up 3. Any other index is a
      // miss.
      if (cursor.index != 3) {
         cursor.release();
         Rider.slowDown();
         return;
      }
      judgePress();
   }

   private void pressDown() {
      if (cursor.index != 2) {
         cursor.release();
         Rider.slowDown();
         return;
      }
      judgePress();
   }

   private void pressLeft() {
      if (cursor.index != 0) {
         cursor.release();
         Rider.slowDown();
         return;
      }
      judgePress();
   }

   private void pressRight() {
      if (cursor.index != 1) {
         cursor.release();
         Rider.slowDown();
         return;
      }
      judgePress();
   }

   // Right key: speeds up only when the cursor sits on its slot
   private void judgePress() {
      // A matching direction still slows the hero when the cursor is not at its slot.
      if (cursor.isAtSlot()) {
         cursor.press();
         Rider.speedUp();
         return;
      }
      cursor.release();
      Rider.slowDown();
   }

   public final void update() {
      switch(game.state) {
      case 9:
         // Countdown phase: riders animate in place while timeTenths counts whole seconds from
         // startTime.
         ++frame;
         ++animTick;

         for(int i = 0; i < runners.length; ++i) {
            runners[i].update();
         }

         hero.update();
         timeTenths = (short)((System.currentTimeMillis() - startTime) / 1000L);
         // When the countdown ends, startTime restarts so race time begins at zero, and every
         // rider switches to its sequence with state 2.
         if (timeTenths >= timeLimit) {
            frame = 0;
            startTime = System.currentTimeMillis();

            for(int i = 0; i < runners.length; ++i) {
               runners[i].setSequence(runners[i].frameSequence);
               runners[i].state = 2;
            }

            hero.setSequence(hero.upFrames);
            hero.state = 2;
            game.setState(10);
         }
         break;
      case 10:
         // The switch to state 11 does not return early, so the rest of this tick still runs.
         if (hero.state == 3) {
            game.setState(11);
         }

         ++animTick;
         updateCursor();

         for(int i = 0; i < runners.length; ++i) {
            runners[i].update();
         }

         hero.update();
         updateScroll();
         // Scrolling follows the hero update so the camera uses the hero's new x.
         hero.finish(stageCount, checkAllArrived());

         for(int i = 0; i < runners.length; ++i) {
            runners[i].slideOut(stageCount);
         }

         // A cursor that passes its slot with no key pressed is penalized once, and missed blocks
         // a repeat.
         if (!cursor.answered && !cursor.missed && cursor.isPastSlot()) {
            cursor.missed = true;
            cursor.release();
            Rider.slowDown();
         }

         // The race clock stops once the hero passes stageCount * 176 - 127, e.g. 3393 with
         // stageCount 20.
         if (hero.posX < stageCount * 176 - 78 - 49) {
            updateTimer();
         }
         break;
      case 11:
         ++frame;

         for(int i = 0; i < runners.length; ++i) {
            runners[i].update();
         }

         for(int i = 0; i < runners.length; ++i) {
            runners[i].slideOut(stageCount);
         }

         // frame is zeroed by enterState, so this fires after 27 ticks.
         if (frame % 27 == 0) {
            frame = 0;
            if (game.musicOn) {
               game.player.stop();
               game.player.play("/bk.mid", 1);
            }

            game.setState(16);
         }
         break;
      case 13:
         ++frame;
         ++animTick;
         // Intro: after 10 idle frames, every second frame moves each runner right by a random
         // step toward its start x 68 - 3 * i; on reaching it the runner snaps there and takes
         // altSequence and state 1.
         if (frame > 10 && frame % 2 == 0) {
            for(int i = 0; i < runners.length; ++i) {
               int step = GameUtils.randomRange(10, 20);
               if (runners[i].posX + step >= 68 - 3 * i) {
                  runners[i].setPosition(68 - 3 * i, 45 + 14 * i);
                  runners[i].setSequence(runners[i].altSequence);
                  runners[i].state = 1;
               } else {
                  runners[i].setPosition(runners[i].posX + step, 45 + 14 * i);
                  runners[i].nextFrame();
               }
            }

            // The hero walks in with larger steps from randomRange(20, 30) toward start x 53 on
            // lane y 115, then switches to cycleFrames.
            int step = GameUtils.randomRange(20, 30);
            if (hero.posX + step >= 53) {
               hero.setPosition(53, 115);
               hero.setSequence(hero.cycleFrames);
               hero.state = 1;
            } else {
               hero.setPosition(hero.posX + step, 115);
               hero.nextFrame();
            }
         }

         // Intro length matches the drawing: 30 frames for the car intro, 40 for the plane intro.
         int limit = 40;
         if (level < 2) {
            limit = 30;
         }

         if (frame > limit) {
            frame = 0;
            game.setState(9);
         }
      }

   }

   /**
    * Counts runners in state 3; level 0 needs three of the five and any other level one, and the
    * result goes to hero.finish.
    */
   private boolean checkAllArrived() {
      int arrived = 0;

      for(int i = 0; i < runners.length; ++i) {
         if (runners[i].state == 3) {
            ++arrived;
         }
      }

      if (level == 0) {
         return arrived >= 3;
      } else {
         return arrived >= 1;
      }
   }

   private void updateTimer() {
      timeTenths = (short)((System.currentTimeMillis() - startTime) / 100L);
   }

   /**
    * An invisible cursor gets a random index each tick; a visible one advances.
    */
   private void updateCursor() {
      if (!cursor.visible) {
         cursor.setIndex(GameUtils.randomRange(0, 3));
      } else {
         cursor.update();
      }

   }

   private void updateScroll() {
      // The camera keeps the hero at screen x 88 once it passes that point and stops at
      // (stageCount - 1) * 176 + 20, e.g. 3364.
      if (hero.posX > 88) {
         scrollX = hero.posX - 88;
      }

      if (scrollX > (stageCount - 1) * 176 + 20) {
         scrollX = (stageCount - 1) * 176 + 20;
      }

   }

   public final void enterState() {
      switch(game.state) {
      case 9:
         // Starts the countdown clock from the moment the state is entered.
         startTime = System.currentTimeMillis();
         break;
      case 10:
      default:
         break;
      case 11:
         frame = 0;
         // A best time of 0 means no record yet; otherwise the new time is kept only when lower.
         if (game.bestTimes[level] == 0 || game.bestTimes[level] != 0 && game.bestTimes[level] > timeTenths) {
            game.bestTimes[level] = timeTenths;
         }

         if (hero.won) {
            // Raised to level + 1 when that is higher, never lowered, capped at 3.
            game.unlockedLevels = Math.max(game.unlockedLevels, level + 1);
            if (game.unlockedLevels > 3) {
               game.unlockedLevels = 3;
            }
         }

         // Records are saved after every result, win or loss.
         game.saveRecords();
         if (game.musicOn) {
            if (hero.won) {
               game.player.stop();
               game.player.play("/win.mid", 1);
            } else {
               game.player.stop();
               game.player.play("/fail.mid", 1);
            }
         }
      }

   }

   /**
    * Same choice of tune as on entering state 11, but without the musicOn check.
    */
   public final void playResultMusic() {
      if (hero.won) {
         game.player.stop();
         game.player.play("/win.mid", 1);
      } else {
         game.player.stop();
         game.player.play("/fail.mid", 1);
      }

   }
}
