/**
 * Runs the game's front-end screens from one object, chosen by highScores.scene: splash (0), title
 * (1), main menu (2), high score, help and about text (3 to 5), fighter select (6), sound settings
 * (8) and the exit screen (9). enter fills the shared highScores.lines with the text for the
 * current scene and sets the soft-key labels. update, keyPressed and keyReleased then move timers,
 * the selection, the scroll offset or the fighter cursor. render draws from that same state.
 * Leaving a screen always goes through manager.switchScene. highScores also carries
 * matchInProgress and the previewed player between scenes.
 */
public final class MenuScreen implements Scene {
  private GameCore manager;
  private HighScores highScores;
  /**
   * Ticks spent on the splash scene: render swaps to the second image after 75, and update moves
   * to the title after 150.
   */
  private int timer;
  /**
   * Counted up only while on the exit scene 9.
   */
  private int idleTicks;
  /**
   * Index into highScores.lines for the main menu and sound settings. It is a byte, so menus must
   * stay under 128 entries.
   */
  private byte selected;
  private byte selectedBackup;
  /**
   * Soft-key captions drawn by drawSoftKeys; an empty string hides that caption.
   */
  private String leftLabel;
  private String rightLabel;
  /**
   * Pixel position of the blinking fighter-select cursor. keyPressed keeps it on five spots:
   * (13,4), (32,15), (51,4), (70,15) and (89,4).
   */
  private int cursorCol;
  private int cursorRow;
  /**
   * Fighter index shown on the select screen, always kept in 0 to Fighter.NAMES.length-1 by
   * wrapping.
   */
  private int slot;
  /**
   * When false, scrollBy ignores input; only the help scene turns it on.
   */
  private boolean scrollable = false;
  /**
   * Vertical pixel shift of the text list, kept between scrollLimit and 0. More negative means
   * further down the text.
   */
  private int scrollOffset = 0;
  /**
   * Lowest allowed scrollOffset, recomputed by drawMenuList each time a scrollable list is drawn.
   */
  private int scrollLimit = 0;
  /**
   * Set on key press and cleared on release, so update keeps scrolling for as long as the key is
   * held.
   */
  private boolean upHeld;
  private boolean downHeld;
  
  public MenuScreen(GameCore manager, HighScores highScores)
  {
    this.manager = manager;
    this.highScores = highScores;
  }
  
  public final void enter()
  {
    // The track is started when it is not already track 6, except on the splash scene 0. It is
    // always restarted when highScores.matchInProgress is set.
    if (((SoundManager.getCurrentSound() != 6) && (highScores.scene != 0)) || (highScores.matchInProgress)) {
      SoundManager.playSound(6, true);
    }
    switch (highScores.scene)
    {
    case 2: 
      if (!highScores.matchInProgress) {
        highScores.lines = new String[] {"杯赛模式", "设定", "最高分数", "帮助", "关于", "离开游戏" };
      } else {
        highScores.lines = new String[] { "继续游戏", "杯赛模式", "设定", "最高分数", "帮助", "关于", "离开游戏" };
      }
      // The main-menu position is restored from selectedBackup, which tracks selected only while
      // on scene 2.
      selected = selectedBackup;
      leftLabel = "选择";
      rightLabel = "离开";
      break;
    case 9: 
      // Text is wrapped to width 124, the same width as the blue panel render fills for the text
      // screens.
      highScores.lines = HighScores.textRenderer.wrapText(("感谢使用示例公司产品! 请访问\nwww.publisher.example\n加入示例公司巢\n获得更多娱乐!").toCharArray(), 124);
      setScrollable(false);
      break;
    case 4: 
      highScores.lines = HighScores.textRenderer.wrapText((
"游戏描述:\n\n" +
"第二十二届地下拳王武术大赛一触即发,各国选手将会为争夺武术界公认的总冠军而展开一轮剧斗.\n" +
"\n\n" +
"游戏使用规则:\n\n" +
"于九十九秒内,令对手失去意识为胜 !\n" +
"三个回合中, 取得两胜者可晋级挑战其他对手.\n" +
"\n\n" +
"游戏操作方法:\n\n" +
"擂台下方的等级轴标志着在对战期间 累积的等级能量, 分别为: 零等级, 等级一, 等级二, 等级三\n" +
"\n" +
"1,3: 拳术\n" +
"\n" +
"7,9: 脚功\n" +
"\n" +
"4/左: 向左移\n" +
"\n" +
"6/右: 向右移\n" +
"\n" +
"*,0,#:连续技*\n" +
"\n" +
"5:超级连续技*\n" +
"*使用 连续技消耗等级能量为一级; 使用超级连续技消耗等级能量为三级\n" +
"游戏中，\n" +
"功能左键：返回主菜单\n" +
"功能右键：暂停\n" +
"\n" +
"示例公司\n" +
"客服电话: 000－00000000\n" +
"客服邮件: help@publisher.example").toCharArray(), 124);
      leftLabel = "";
      rightLabel = "返回";
      setScrollable(true);
      break;
    case 5: 
      highScores.lines = HighScores.textRenderer.wrapText(("发行:\n示例公司\nwww.publisher.example\n制作: 示例工作室\nwww.studio.example").toCharArray(), 124);
      leftLabel = "";
      rightLabel = "返回";
      setScrollable(false);
      break;
    
    case 3: 
      // The score is the first four bytes of record 1 of the "HighScore" store, combined by
      // Storage.bytesToInt into one line. The record must hold at least four bytes.
      byte[] data = Storage.getRecord("HighScore", 1);
      highScores.lines = new String[] { "" + Storage.bytesToInt(data[0], data[1], data[2], data[3]) };
      leftLabel = "";
      rightLabel = "返回";
      setScrollable(false);
      break;
    
    case 6: 
      // The cursor starts on the first portrait to match slot 0, and the player preview is rebuilt
      // for that slot.
      cursorCol = 13;
      cursorRow = 4;
      
      slot = 0;
      highScores.player = Fighter.create(slot, (byte) -1);
      leftLabel = "选择";
      rightLabel = "返回";
      // Track 5 replaces track 6, which the check above may just have started.
      SoundManager.playSound(5, true);
      break;
    case 8: 
      // Preselects the line matching the current sound state: 0 for the first line (on), 1 for the
      // second (off).
      selected = (byte)(SoundManager.isSoundEnabled() ? 0 : 1);
      highScores.lines = new String[] { "开启音效", "关闭音效" };
      leftLabel = "选择";
      rightLabel = "确定";
    }
  }
  
  public final void exit()
  {
    // Releases images through the renderer whenever a scene is left.
    manager.renderer.clearImages();
  }
  
  public final void update() {
    switch (highScores.scene)
    {
    // Each update adds one tick; the splash moves to the title scene 1 once timer passes 150.
    case 0: 
      timer += 1;
      if (timer > 150) {
        manager.switchScene((byte) 1);
      }
      return;
    case 3: 
    case 4: 
    case 5: 
      // Holding up (-1/50) sets upHeld, which adds 13 per tick and moves toward offset 0 and the
      // first line. Holding down sets downHeld, which subtracts 13 and moves toward scrollLimit.
      if (upHeld) {
        scrollBy(13);
        return;
      }
      if (downHeld) {
        scrollBy(-13);
        return;
      }
      break;
    case 9: 
      idleTicks += 1;
      // The exit screen closes the game after about 75 ticks without input, since keyPressed
      // ignores every key on scene 9.
      if (idleTicks > 75) {
        manager.stop();
      }
      break;
    }
  }
  
  public final void keyReleased(int keyCode)
  {
    switch (highScores.scene)
    {
    case 3: 
    case 4: 
    case 5: 
      // Releasing up or down clears its held flag, which stops the per-tick scrolling in update;
      // other keys are ignored.
      if ((keyCode == -1) || (keyCode == 50)) {
        upHeld = false;
        return;
      } if ((keyCode != -2) && (keyCode != 56)) break;
      downHeld = false;
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    switch (highScores.scene)
    {
    // The splash and exit scenes ignore all keys.
    case 0: 
      return;
    case 9: 
      return;
    case 2: 
      switch (keyCode)
      {
      // Key -7 calls goBack, which from the menu opens the exit scene 9.
      case -7: 
        goBack();
        break;
      case -6: 
      case -5: 
      case 53: 
        activateItem();
        return;
      case -4: 
      case 54: 
        // Keys -4/54 and -2/56 both advance, and keys -3/52 and -1/50 both go back, each wrapping
        // at the ends of lines. On a wrap, selectedBackup is reset to match selected.
        if (selected < highScores.lines.length - 1) {
          selected = ((byte)(selected + 1));
          if (highScores.scene == 2) {
            selectedBackup = ((byte)(selectedBackup + 1));
          }
        } else {
          selected = 0;
          selectedBackup = selected;
        }
        break;
      case -3: 
      case 52: 
        if (selected > 0) {
          selected = ((byte)(selected - 1));
          if (highScores.scene == 2) {
            selectedBackup = ((byte)(selectedBackup - 1));
          }
        } else {
          selected = ((byte)(highScores.lines.length - 1));
          selectedBackup = selected;
        }
        break;
      case -2: 
      case 56: 
        if (selected < highScores.lines.length - 1) {
          selected = ((byte)(selected + 1));
          if (highScores.scene == 2) {
            selectedBackup = ((byte)(selectedBackup + 1));
          }
        } else {
          selected = 0;
          selectedBackup = selected;
        }
        break;
      case -1: 
      case 50: 
        if (selected > 0) {
          selected = ((byte)(selected - 1));
          if (highScores.scene == 2) {
            selectedBackup = ((byte)(selectedBackup - 1));
          }
        } else {
          selected = ((byte)(highScores.lines.length - 1));
          selectedBackup = selected;
        }
        return;
      }
      
      return;
    case 3: 
    case 4: 
    case 5: 
      // Up and down only set held flags, and update does the actual scrolling. Key -7 returns to
      // the main menu, and other keys do nothing.
      if ((keyCode == -1) || (keyCode == 50)) {
        upHeld = true;
        break;
      }
      if ((keyCode == -2) || (keyCode == 56)) {
        downHeld = true;
        break;
      }
      if (keyCode != -7) {
        break;
      }
      manager.switchScene((byte) 2);
      
      break;
    case 1: 
      // On the title screen, any key opens the main menu.
      manager.switchScene((byte) 2);
      break;
    case 6: 
      switch (keyCode)
      {
      case -7: 
        goBack();
        return;
      case 54: 
      case 52: 
      case -3: 
      case -4: 
        // The selection cursor zigzags between the upper and lower rows of portraits
        switch (keyCode)
        {
        case 54: 
        case -4: 
          // Right moves along the zigzag: (13,4)→(32,15)→(51,4)→(70,15)→(89,4), and from (89,4)
          // back to (13,4). The slot advances separately and wraps to 0 after the last fighter.
          if ((cursorCol == 89) && (cursorRow == 4)) {
            cursorCol -= 76;
          } else if (((cursorCol == 13) || (cursorCol == 51)) && (cursorRow == 4)) {
            cursorCol += 19;
            cursorRow += 11;
          } else if (((cursorCol == 32) || (cursorCol == 70)) && (cursorRow == 15)) {
            cursorCol += 19;
            cursorRow -= 11;
          }
          if (slot != Fighter.NAMES.length - 1) {
            slot += 1; break;
          }
          slot = 0;
          
          break;
        
        case 52: 
        case -3: 
          // Left walks the same five positions in reverse, with (13,4) wrapping to (89,4). The
          // slot wraps from 0 to the last fighter.
          if ((cursorCol == 13) && (cursorRow == 4)) {
            cursorCol += 76;
          } else if (((cursorCol == 70) || (cursorCol == 32)) && (cursorRow == 15)) {
            cursorCol -= 19;
            cursorRow -= 11;
          } else if (((cursorCol == 89) || (cursorCol == 51)) && (cursorRow == 4)) {
            cursorCol -= 19;
            cursorRow += 11;
          }
          if (slot != 0) {
            slot -= 1; break;
          }
          slot = (Fighter.NAMES.length - 1);
        }
        
        
        // The preview fighter is rebuilt for the new slot so the stat bars in render show its
        // values.
        highScores.player = Fighter.create(slot, (byte) -1);
        break;
      case -5: 
      case -6: 
      case 53: 
        activateItem();
      }
      break;
    
    case 8: 
      // Keys -6 and -5 cycle between the two lines. Key -7 applies the shown choice, matched by
      // its text, and returns to the main menu. Other keys do nothing.
      if ((keyCode != -6) && (keyCode != -5)) {
        if ((keyCode != -7) && (keyCode != -5)) {
          break;
        }
        if (highScores.lines[selected].equals("开启音效")) {
          SoundManager.setSoundEnabled(true);
        } else if (highScores.lines[selected].equals("关闭音效")) {
          SoundManager.setSoundEnabled(false);
        }
        manager.switchScene((byte) 2);
        break;
      }
      if (selected < highScores.lines.length - 1) {
        selected = ((byte)(selected + 1));
      } else {
        selected = 0;
      }
      break;
    }
  }
  
  private final void activateItem()
  {
    // Menu entries are matched by their text, so these labels must equal the strings enter puts
    // into highScores.lines.
    switch (highScores.scene)
    {
    case 2: 
      if (highScores.lines[selected].equals("继续游戏")) {
        manager.switchScene((byte) 7);
      } else if (highScores.lines[selected].equals("杯赛模式")) {
        // Starting the cup mode clears matchInProgress before opening fighter select.
        highScores.matchInProgress = false;
        manager.switchScene((byte) 6);
      } else if (highScores.lines[selected].equals("故事")) {
        manager.switchScene((byte) 10);
      } else if (highScores.lines[selected].equals("设定")) {
        manager.switchScene((byte) 8);
      } else if (highScores.lines[selected].equals("最高分数")) {
        manager.switchScene((byte) 3);
      } else if (highScores.lines[selected].equals("帮助")) {
        manager.switchScene((byte) 4);
      } else if (highScores.lines[selected].equals("关于")) {
        manager.switchScene((byte) 5);
      }
      else if (highScores.lines[selected].equals("离开游戏")) {
        manager.switchScene((byte) 9);
      }
      break;
    case 6: 
      // Confirming on fighter select goes to scene 7 with the previewed player left in
      // highScores.player.
      manager.switchScene((byte) 7);
      break;
   
    }
    
  }
  
  private final void goBack()
  {
    // The main menu backs out to the exit scene, while the text and select screens return to the
    // main menu.
    switch (highScores.scene)
    {
    case 2: 
      manager.switchScene((byte) 9);
      break;
    case 3: 
    case 4: 
    case 5: 
    case 6: 
      manager.switchScene((byte) 2);
      break;
    

    }
    
  }
  
  public final void render(Painter painter)
  {
    switch (highScores.scene)
    {
    case 0: 
      if (timer > 75) {
        painter.drawImage(46, 10, 6);
      } else {
        painter.drawImage(0, 18, 31);
      }
      return;
    case 1: 
      painter.drawImage(1, 0, 0);
      painter.drawImage(22, 15, 5);
      
      // Blinks the prompt with a 600 ms period; it shows when the clock's remainder is above 300.
      if (System.currentTimeMillis() % 600L > 300L) {
        painter.setColor(255, 255, 255);
        HighScores.textRenderer.drawAligned(painter, 64, 96, "按任意键开始", (byte) 1);
      }
      break;
    case 2: 
    // The main menu and settings show only the selected line, with alignment 1 at x 64 (half the
    // 128-pixel width) on the banner at y 92.
    case 8: 
      painter.drawImage(1, 0, 0);
      painter.drawImage(22, 15, 5);
      painter.drawImage(3, 1, 87);
      painter.setColor(0, 0, 0);
      HighScores.textRenderer.drawAligned(painter, 64, 92, highScores.lines[selected], (byte) 1);
      drawSoftKeys(painter);
      
      break;
    case 9: 
      painter.setColor(0, 0, 0);
      painter.fillRect(0, 0, 128, 128);
      painter.setColor(255, 255, 255);
      
      drawMenuList(painter, 2, 18, 126, 108, 13);
      break;
    case 3: 
    case 4: 
    case 5: 
      painter.setColor(0, 0, 0);
      painter.fillRect(0, 0, 128, 128);
      painter.setColor(8, 35, 90);
      painter.fillRect(2, 14, 124, 99);
      // The list spans y 18 to 108 in 13-pixel rows, with the scrollbar at the right edge x 126.
      drawMenuList(painter, 2, 18, 126, 108, 13);
      if (highScores.scene == 3) {
        HighScores.textRenderer.drawAligned(painter, 64, 0, "最高分数", (byte) 1);
      } else if (highScores.scene == 4) {
        HighScores.textRenderer.drawAligned(painter, 64, 0, "帮助", (byte) 1);
      } else if (highScores.scene == 5) {
        HighScores.textRenderer.drawAligned(painter, 64, 0, "关于", (byte) 1);
      } else if (highScores.scene == 10) {
        HighScores.textRenderer.drawAligned(painter, 64, 0, "故事", (byte) 1);
      }
      drawSoftKeys(painter);
      
      break;
    case 6: 
      painter.setColor(255, 255, 255);
      painter.fillRect(0, 0, 128, 128);
      painter.setColor(0, 87, 177);
      painter.fillRect(0, 0, 128, 128);
      painter.setColor(0, 145, 215);
      painter.fillRect(0, 46, 128, 26);
      painter.drawImage(4, 0, 0);
      painter.drawImage(5, 14, 5);
      
      // The cursor blinks with a 300 ms period.
      if (System.currentTimeMillis() % 300L > 150L) {
        painter.drawImage(6, cursorCol, cursorRow);
      }
      painter.drawImage(21, 45, 41);
      // The portrait is placed so its right edge is at x 128 and its bottom at y 71, whatever its
      // size.
      painter.drawImage(GameScreen.ICON_INDEX[slot], 
        128 - painter.getImageWidth(GameScreen.ICON_INDEX[slot]), 
        71 - painter.getImageHeight(GameScreen.ICON_INDEX[slot]));
      painter.drawImage(39, 31, 73);
      
      // Five stat bars are drawn from frame sheet 40, each offset by barOffset for that stat's
      // level.
      painter.drawFrame(40, 85, 74, 11, 9, barOffset(highScores.player.defenseRate), 0);
      painter.drawFrame(40, 85, 85, 11, 9, barOffset(highScores.player.attackSpeed), 0);
      painter.drawFrame(40, 85, 96, 11, 9, barOffset(highScores.player.blockRate), 0);
      painter.drawFrame(40, 85, 107, 11, 9, barOffset(highScores.player.staminaCost), 0);
      painter.drawFrame(40, 85, 118, 11, 9, barOffset(highScores.player.damageFactor), 0);
      // The name strip moves up 12 pixels per slot, so slot 2 uses offset -24.
      painter.drawFrame(45, 10, 57, 27, 12, 0, slot * -12);
      // Resets the clip to the full 128 by 128 screen before the soft keys are drawn.
      painter.setClip(0, 0, 128, 128);
      drawSoftKeys(painter);
    }
    
  }
  
  private final byte barOffset(byte index)
  {
    // Maps a stat level to a frame offset in 11-pixel steps: 3→0, 2→-11, 1→-22, and any other
    // value→0.
    return index == 3 ? 0 : index == 2 ? -11 : index == 1 ? (byte) -22 : (byte) 0;
  }
  
  private final void drawSoftKeys(Painter painter)
  {
    // The left caption is drawn at x 3; the right one uses alignment 2 at x 125. Both sit at y
    // 113.
    painter.setColor(255, 255, 255);
    if (!leftLabel.equals("")) {
      HighScores.textRenderer.drawText(painter, 3, 113, leftLabel);
    }
    if (!rightLabel.equals("")) {
      HighScores.textRenderer.drawAligned(painter, 125, 113, 
        rightLabel, (byte) 2);
    }
  }
  
  private final void setScrollable(boolean canScroll) {
    // Each text scene starts scrolled to the top.
    scrollOffset = 0;
    scrollable = canScroll;
  }
  
  private final void scrollBy(int direction)
  {
    if (scrollable)
    {
      if (highScores.lines == null) return;
      // Clamps the offset to the range scrollLimit to 0. Example: with limit -39 and offset -30, a
      // step of -13 gives -43, which is raised to -39. scrollLimit is only set by drawMenuList, so
      // the clamp uses the value from the last draw.
      scrollOffset += direction;
      if (scrollOffset > 0) {
        scrollOffset = 0;
      }
      if (scrollOffset < scrollLimit) {
        scrollOffset = scrollLimit;
      }
    }
  }
  
  private final void drawMenuList(Painter painter, int col, int row, int posX, int posY, int itemHeight)
  {
    painter.setColor(255, 255, 255);
    for (short i = 0; i < highScores.lines.length; i = (short)(i + 1)) {
      if ((row + itemHeight * i + scrollOffset >= row) && (row + itemHeight * i + scrollOffset + itemHeight < posY)) {
        HighScores.textRenderer.drawText(painter, col, row + itemHeight * i + scrollOffset, highScores.lines[i]);
      }
    }
    if (scrollable) {
      // Worked example: scrollH is 90; for 20 lines itemsH is (20+1)*13 = 273, so scrollLimit is
      // -183. The thumb is 90*90/273 = 29 pixels tall at x 120, moving down as scrollOffset falls.
      short scrollH = (short)(posY - row);
      short itemsH = (short)((highScores.lines.length + 1) * itemHeight);
      scrollLimit = ((short)(scrollH - itemsH));
      painter.setColor(254, 254, 254);
      painter.fillRect(posX - 6, row + -scrollOffset * scrollH / itemsH, 6, scrollH * scrollH / itemsH);
      painter.drawLine(posX - 3, row, posX - 3, posY);
    }
  }
  
  public final void pause() {
    // Stops all audio while the game is paused.
    SoundManager.stopAll();
  }
  
  public final void resume() {
    // Restarts, looping, whatever track SoundManager reports as current.
    SoundManager.playSound(SoundManager.getCurrentSound(), true);
  }
}
