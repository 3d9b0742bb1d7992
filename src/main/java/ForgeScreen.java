/*
 * Runs the hero menus: a main panel, a stats screen, equipping, forging upgrades with stones,
 * using and selling bag items, a status list and a shop. It also draws the in-game HUD, the
 * floating pickup texts and the enemy health panel. Each frame, repaint passes keys to the update
 * method of screenId, and paint draws the screen on top of a 15-slot stack. pushScreen either
 * pushes an id or cuts the stack back to an earlier copy of it, then runs that screen's entry step
 * through updateTab. Most screens share the single ScrollList menu and switch its category on
 * entry. Their dialogs are static flags that update checks first and render draws last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForgeScreen {
  /**
   * The one list shared by the equip, forge, bag and shop screens. Each screen picks its contents
   * with setCategory, so leaving a screen leaves the menu in whatever category that screen set.
   */
  public static ScrollList menu = ScrollList.instance;

  private static Game gameCore;

  /**
   * Id of the screen whose update runs each frame. pushScreen keeps it equal to
   * screenStack[stackTop].
   */
  public static int screenId;

  /**
   * Screen ids from bottom to top; 15 slots. clearScreenStack fills unused slots with -1.
   */
  private static int[] screenStack = new int[15];

  /**
   * Index of the top entry, or -1 when the stack is empty. paint indexes screenStack with it, so a
   * screen must be pushed after initialize before paint runs.
   */
  private static int stackTop = -1;

  public static Hero player;

  /**
   * Main-panel highlight, 0 to 4 with wraparound. Confirming pushes screen cursor + 1, and cell 2
   * + cursor is highlighted.
   */
  public static int cursor = 0;

  /**
   * Stats-screen choice, 0 to 3 with wraparound. It is passed to trainStat and highlights cell 10
   * + selectedSlot.
   */
  public static byte selectedSlot = 0;

  /**
   * One row per status-list entry: [0] the name with a state suffix, [1] its description, [2]
   * Game.getTaskInfo for the entry. It stays null until buildItemList finds at least one entry.
   */
  public static String[][] itemRows;

  /**
   * Index of the first visible row of itemRows; the list shows at most 3 rows, so listOffset +
   * listCursor is the selected row.
   */
  public static int listOffset;

  public static int listCursor;

  /**
   * Row labels for the three equip slots, indexed by menu row in renderForge when not in
   * forgeMode.
   */
  private static final String[] slotNames =
      new String[] { "武器", "护甲", "饰品" };

  /**
   * Differences between a candidate item and the worn item for five bonus fields, filled by
   * updateStatDeltas and drawn by renderForge; all zero when nothing is being compared.
   */
  public static short[] statDeltas = new short[5];

  /**
   * True while the equip screen lists items for one slot; false while it lists the three slots.
   */
  private static boolean forgeMode = false;

  /**
   * Set from the same vars entry (27, 28 or 31) that updateStatDeltas reads to find the worn item
   * of that type.
   */
  private static int stoneCount;

  /**
   * Modal flag for the level-too-low dialog on the equip screen; while set, updateForge only waits
   * for key 131072.
   */
  public static boolean messageShown;

  public static String levelTooLowMsg = "等级不够，无法装备";

  /**
   * Built by prepareForge: stone requirement and stones owned, joined with '&' like the other
   * dialog strings.
   */
  public static String forgeCostText;

  public static String forgeBonusText;

  /**
   * Set by prepareForge when the selected item has no free slot; updateDialogs turns it into
   * slotFullShown on confirm.
   */
  public static boolean slotFull;

  /**
   * Set by prepareForge when the stone cost of the next level is above the stones owned;
   * confirming then raises gemShortage instead of rolling.
   */
  public static boolean stoneShortage;

  /**
   * Forge result dialogs. updateDialogs handles at most one per frame in the order success, gem
   * shortage, slot full, confirm, failure.
   */
  public static boolean forgeSuccess;

  public static String forgeSuccessMsg = "恭喜，镶嵌成功！";

  public static boolean slotFullShown;

  public static String slotFullMsg = "装备插槽已满";

  public static boolean gemShortage;

  public static String gemShortageMsg = "宝石不够";

  public static boolean forgeFailed;

  public static String forgeFailedMsg = "很遗憾，打造失败！&是否购买打造保级？";

  /**
   * Set when a forge target is confirmed on screen 4. renderGemMenu then shows cost, bonus and
   * rate, and updateDialogs waits for accept or cancel.
   */
  public static boolean forgeConfirm = false;

  /**
   * Forge-screen tab, 0 to 2. switchTab maps it to menu categories 1, 2 and 4.
   */
  public static int tabIndex = 0;

  /**
   * Bag-screen tab, cycled 0 to 2 and mapped to categories 5, 6 and 7. Tab 1 sells with
   * removeItemCount, the others with discardItemCount.
   */
  private static int subIndex = 0;

  private static boolean subMode = false;

  /**
   * Choice in the bag's action popup: 0 uses the item, 1 opens the quantity picker.
   */
  private static int subChoice;

  private static boolean quantityMode = false;

  /**
   * Bag quantity picker value, wrapping between 1 and the item's count.
   */
  private static int quantity = 1;

  private static boolean sellWarningShown;

  private static String sellWarningMsg = "注意：&正在使用的物品是不能被出售的";

  /**
   * Read through getPendingAction and set to 0 whenever the shortcut key opens screen 8.
   */
  private static byte pendingAction = 0;

  /**
   * Shop tab: 0 shows category 9 and buys through addItem; 1 shows category 10 and buys through
   * addToBag.
   */
  private static int sellAction = 0;

  private static boolean sellQuantityMode = false;

  private static int sellQuantity = 0;

  /**
   * Set after a completed purchase; the success dialog then holds input until key 131072.
   */
  private static boolean purchaseDone = false;

  /**
   * Shown when a purchase costs more than player.money. Confirming calls PurchaseScreen.buyItem(3,
   * false).
   */
  public static boolean sellConfirm = false;

  private static String buySuccessMsg = "购买成功";

  private static String goldShortageMsg = "金钱不足，是否购买金币？";

  /**
   * HUD images, loaded once by loadImages. frameImage's height also places the plus-sign animation
   * and the enemy panel just below it.
   */
  private static Image frameImage = null;

  private static Image bottomImage = null;

  private static Image numberImage = null;

  private static Image numberImage2 = null;

  private static Image plusImage = null;

  /**
   * Labels for floating texts, indexed by the id in floatingInfo[slot][0].
   */
  public static final String[] statLabels = {
      "分数+",
      "生命+",
      "获得道具",
      "获得装备",
      "生命值+",
      "获得",
      "连击",
      ""
  };

  /**
   * Ring buffer of 5 floating texts. floatingInfo[slot] holds label id, blink colour, normal
   * colour and frames left.
   */
  public static String[] floatingTexts = new String[5];

  public static int[][] floatingInfo = new int[5][4];

  /**
   * Frames each floating text stays on screen.
   */
  private static int floatingDuration = 40;

  /**
   * Number of live entries in the ring, at most 5; the oldest is at floatingHead.
   */
  private static int floatingCount = 0;

  private static int floatingHead = 0;

  /**
   * Frame of the plus-sign animation, cycling 0 to 3; each frame is a 22-pixel-wide strip of
   * plusImage.
   */
  private static int gemFrame = 0;

  /**
   * Indexed by enemy type minus 6 in drawMonsterInfo.
   */
  public static String[] enemyNames = {
      "猪笼花", "南瓜", "牛头守卫", "幽灵杰克",
      "牛头守卫", "幽灵迪尔", "", "飞飞兔",
      "白狼", "臭臭球", "猪", "",
      "红狼", "维吉尔", "维吉尔"
  };
  /**
   * Draws a scroll thumb inside rect when there are more entries than fit. Height is visible/total
   * of the track, and offset moves it from top to bottom. Example: total 10, visible 3, track
   * height 90, offset 4 give barH 27 and barY = y + 4*63/9 = y + 28.
   */
  public static final void drawVerticalBar( Graphics g, short[] rect, int total, int visible, int offset, int color )
  {
    if( total <= visible )
    {
      return;
    }
    // Cell rectangles are in layout coordinates; subtracting UiManager.offsetX/offsetY converts
    // them to screen coordinates, as every draw in this class does.
    int x = rect[0] - UiManager.offsetX;
    int y = rect[1] - UiManager.offsetY;
    short w = rect[2];
    short h = rect[3];
    int barH;
    int barY;
    if( total <= visible )
    {
      barH = h;
      barY = y;
    }
    else
    {
      barH = visible * h / total;
      barY = y + offset * ( h - barH ) / ( total - 1 );
    }
    g.setColor( color );
    g.fillRect( x, barY, w, barH );
  }

  /**
   * 更新装备属性差值
   */
  public static final void updateStatDeltas( Equipment item )
  {
    // A null item means no comparison, so every delta is zeroed and renderForge shows plain values
    // in white.
    if( item == null )
    {
      // 清零所有属性差值
      for( int i = ForgeScreen.statDeltas.length - 1; i >= 0; i-- )
      {
        ForgeScreen.statDeltas[ i ] = 0;
      }
      return;
    }

    // 获取新装备属性
    short[] newStats = item.getBonuses();
    // curStats stays null when the slot's vars entry is negative or its id is missing from
    // itemsById; each delta is then the new item's full bonus. Otherwise each delta is new minus
    // worn at bonus indexes 2, 4, 5, 6 and 9, cast to short. Example: new 12 and worn 8 at index 5
    // give +4.
    short[] curStats = null;

    // 获取当前装备槽位
    int equipSlot = -1;
    // Item type picks the hero vars entry holding the worn item's id: type 0 → 27, 1 → 28, 2 → 29,
    // 4 → 31. The id is turned into a decimal string key for itemsById.
    switch( item.getType() )
    {
      case 0: // 武器
        equipSlot = 27;
        break;
      case 1: // 护甲
        equipSlot = 28;
        break;
      case 2: // 饰品
        equipSlot = 29;
        break;
      case 4:
        equipSlot = 31;
        break;
    }

    if( ForgeScreen.player.vars[ equipSlot ] >= 0 )
    {
      Equipment cur;
      if( ( cur = ( Equipment ) ForgeScreen.player.itemsById.get(
          String.valueOf( ForgeScreen.player.vars[ equipSlot ] ) ) ) != null )
      {
        // 有当前装备
        curStats = cur.getBonuses();
      }
      else
      {
        System.out.println( "------------------当前武器为空" );
      }
    }

    // 计算属性差值
    ForgeScreen.statDeltas[ 0 ] = ( short ) ( newStats[ 2 ]
        - ( curStats != null ? curStats[ 2 ] : 0 ) );
    ForgeScreen.statDeltas[ 1 ] = ( short ) ( newStats[ 4 ]
        - ( curStats != null ? curStats[ 4 ] : 0 ) );
    ForgeScreen.statDeltas[ 2 ] = ( short ) ( newStats[ 5 ]
        - ( curStats != null ? curStats[ 5 ] : 0 ) );
    ForgeScreen.statDeltas[ 3 ] = ( short ) ( newStats[ 6 ]
        - ( curStats != null ? curStats[ 6 ] : 0 ) );
    ForgeScreen.statDeltas[ 4 ] = ( short ) ( newStats[ 9 ]
        - ( curStats != null ? curStats[ 9 ] : 0 ) );
  }

  /**
   * 绘制物品图标
   */
  private static void drawItemIcon( Graphics g, int userDataType, int slotIndex, int iconId )
  {
    short[] cell;
    // Centres the icon in the cell. Example: cell x 40, width 30 and offsetX 0 put the icon's x at
    // 55.
    Game.drawIcon( g, ( byte ) 2, iconId, ( cell = UiManager.getCellRect( userDataType,
        slotIndex ) )[ 0 ] + cell[ 2 ] / 2 - UiManager.offsetX,
        cell[ 1 ] + cell[ 3 ] / 2 - UiManager.offsetY );
  }
  /**
   * Entry step for a screen, run by pushScreen each time the screen becomes current, including
   * when the stack is cut back to it. Ids with no case do nothing here.
   */
  private static void updateTab( int id )
  {
    switch( id )
    {
      case 0:
      {
        enterMainTab();
        break;
      }
      case 1:
      {
        resetPageIndex();
        break;
      }
      case 2:
      {
        exitForge();
        break;
      }
      case 3:
      {
        enterSubMenu();
        break;
      }
      case 4:
      {
        refresh();
        break;
      }
      case 5:
      {
        buildItemList();
        break;
      }
      case 8:
      {
        enterSellMenu();
        break;
      }
    }
  }
  /**
   * Per-frame input for the current screen. After the screen's own handling, any key press resets
   * the UI scroll offset. Key 16 then opens screen 8 from anywhere, with pendingAction 0 and the
   * cursor at 0.
   */
  private static void updateScreen( int id )
  {
    switch( id )
    {
      case 0:
      {
        updateTabSelection();
        break;
      }
      case 1:
      {
        updateArmorMenu();
        break;
      }
      case 2:
      {
        updateForge();
        break;
      }
      case 3:
      {
        updateSubMenu();
        break;
      }
      case 4:
      {
        updateTabs();
        break;
      }
      case 5:
      {
        updateItemList();
        break;
      }
      case 8:
      {
        updateSell();
        break;
      }
    }
    if( KeyState.hasPressed() )
    {
      UiManager.scrollOffset = 0;
    }
    if( KeyState.isPressedKey( 16 ) )
    {
      setPendingAction( ( byte ) 0 );
      pushScreen( 8 );
      cursor = 0;
      // Clears the key state so screen 8 does not see the same press on its first frame.
      KeyState.reset();
    }
  }

  private static void renderTab( Graphics g, int id )
  {
    switch( id )
    {
      case 0:
      {
        renderMainPanel( g );
        break;
      }
      case 1:
      {
        renderStats( g );
        break;
      }
      case 2:
      {
        renderForge( g );
        break;
      }
      case 3:
      {
        renderSubMenu( g );
        break;
      }
      case 4:
      {
        renderGemMenu( g );
        break;
      }
      case 5:
      {
        renderItemList( g );
        break;
      }
      case 8:
      {
        renderSell( g );
        break;
      }
    }
  }

  /**
   * Draws every cell of one layout in index order.
   */
  public static final void drawSlots( Graphics g, int userDataType )
  {
    for( int k = 0; k < UiManager.cells[ userDataType ].length; k++ )
    {
      UiManager.drawCell( g, userDataType, k );
    }
  }

  /**
   * Only resets the cursor when Game.state is 4, so returning to the panel in other states keeps
   * the last choice.
   */
  private static void enterMainTab()
  {
    if( Game.state == 4 )
    {
      cursor = 0;
    }
    player = Game.heroes[ 0 ];
  }
  private static void updateTabSelection()
  {
    if( KeyState.isPressedKey( 1 ) )
    {
      if( cursor > 0 )
      {
        --cursor;
      }
      else
      {
        cursor = 4;
      }
    }
    if( KeyState.isPressedKey( 2 ) )
    {
      if( cursor < 4 )
      {
        ++cursor;
      }
      else
      {
        cursor = 0;
      }
    }
    // Confirm pushes screens 1 to 5 from cursor 0 to 4; reset comes first so the new screen does
    // not act on the same press.
    if( KeyState.isPressedKey( 327680 ) )
    {
      KeyState.reset();
      pushScreen( cursor + 1 );
    }
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      Game.setState( ( byte ) 4 );
    }
  }
  private static void renderMainPanel( Graphics g )
  {
    drawSlots( g, 0 );
    UiManager.drawAnimCell( g, 0, 2 + cursor, new short[] { 0, 0 } );
  }
  private static void resetPageIndex()
  {
    selectedSlot = 0;
  }

  private static void updateArmorMenu()
  {
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      pushScreen( 0 );
    }
    else if( KeyState.isPressedKey( 327680 ) )
    {
      player.trainStat( selectedSlot );
    }
    else if( KeyState.isPressedKey( 1 ) || KeyState.isPressedKey( 64 ) )
    {
      // Pre-decrement on the byte field, then wrap: 0 becomes -1 and is replaced by 3.
      selectedSlot = --selectedSlot < 0 ? 3 : selectedSlot;
    }
    else if( KeyState.isPressedKey( 2 ) || KeyState.isPressedKey( 4096 ) )
    {
      selectedSlot = ++selectedSlot > 3 ? 0 : selectedSlot;
    }
  }

  private static void renderStats( Graphics g )
  {
    drawSlots( g, 1 );
    UiManager.drawTextScroll( g, player.vars[ 0 ] + "", 1, 14, 33, 0xffffff, -1,
        14 );

    // Experience percentage, rounded down. Example: vars[12] 30 and levelExp 120 show "25%".
    UiManager.drawTextScroll( g,
        100 * player.vars[ 12 ] / Hero.levelExp + "%", 1, 15, 33, 0xffffff, -1,
        15 );

    UiManager.drawTextScroll( g, player.vars[ 4 ] + "/" + player.vars[ 5 ], 1, 19, 33,
        0xffffff, -1, 19 );

    UiManager.drawTextScroll( g, player.vars[ 6 ] + "/" + player.vars[ 7 ], 1, 20, 33,
        0xffffff, -1, 20 );

    UiManager.drawTextScroll( g, player.vars[ 8 ] + "", 1, 21, 33, 0xffffff, -1,
        21 );

    UiManager.drawTextScroll( g, player.vars[ 9 ] + "", 1, 22, 33, 0xffffff, -1,
        22 );

    UiManager.drawTextScroll( g, player.vars[ 10 ] + "", 1, 26, 33, 0xffffff, -1,
        26 );

    UiManager.drawTextScroll( g, player.money + "", 1, 23, 33, 0xffffff, -1, 22 );

    UiManager.drawTextScroll( g, player.vars[ 14 ] + "", 1, 24, 33, 0xffffff, -1,
        24 );

    UiManager.drawAnimCell( g, 1, 10 + selectedSlot, new short[] { 0 } );
  }

  /**
   * Rebuilds itemRows from getForgeableIndexes, suffixes each name by state (99 gets one suffix, 1
   * to 98 the other), and moves selection and text scrolling back to the first row.
   */
  private static void buildItemList()
  {
    int[] indexes;
    // With no matching entries itemRows keeps its previous value, null before the first build;
    // renderItemList and updateItemList allow for that.
    if( ( indexes = getForgeableIndexes() ).length == 0 )
    {
      return;
    }
    itemRows = new String[ indexes.length ][ 3 ];
    for( int i = 0; i < indexes.length; i++ )
    {
      itemRows[ i ][ 0 ] = ItemTable.entries[ indexes[ i ] ].name;
      if( ItemTable.entries[ indexes[ i ] ].state == 99 )
      {
        itemRows[ i ][ 0 ] = itemRows[ i ][ 0 ] + "(未提交)";
      }
      else
      {
        itemRows[ i ][ 0 ] = itemRows[ i ][ 0 ] + "(未完成)";
      }
      itemRows[ i ][ 1 ] = ItemTable.entries[ indexes[ i ] ].description;
      itemRows[ i ][ 2 ] = Game.getTaskInfo( indexes[ i ] );
    }
    listOffset = 0;
    listCursor = 0;
    UiManager.lastScrollKey = -1;
    UiManager.setTextId( 0 );
  }

  /**
   * listCursor moves inside the 3-row window and listOffset scrolls when the cursor is at an edge.
   * Example with 5 rows: down takes the cursor to 2, then the offset to 1 and 2, showing rows 2 to
   * 4. The text id set is the absolute row, listCursor + listOffset.
   */
  private static void updateItemList()
  {
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      pushScreen( 0 );
    }
    else if( KeyState.isPressedKey( 1 ) )
    {
      if( listCursor > 0 )
      {
        --listCursor;
      }
      else if( listOffset > 0 )
      {
        --listOffset;
      }
      UiManager.setTextId( listCursor + listOffset );
    }
    else if( KeyState.isPressedKey( 2 ) && itemRows != null )
    {
      int maxVisible = Math.min( 3, itemRows.length );
      if( listCursor < maxVisible - 1 )
      {
        ++listCursor;
      }
      else if( listOffset < itemRows.length - 3 )
      {
        ++listOffset;
      }
      UiManager.setTextId( listCursor + listOffset );
    }
  }

  /**
   * 渲染物品列表
   */
  private static void renderItemList( Graphics g )
  {
    drawSlots( g, 5 );

    if( itemRows == null )
    {
      return;
    }

    if( itemRows.length > 0 )
    {
      UiManager.drawAnimCell( g, 5, 10 + listCursor, null );
    }

    // 绘制可见行的名称
    int visible = Math.min( 3, itemRows.length );
    // Row i shows itemRows[listOffset + i]. visible is capped at 3, and listOffset never exceeds
    // length - 3 once length reaches 3, so the index stays in range.
    for( int i = 0; i < visible; i++ )
    {
      final short[] cellRect = UiManager.getCellRect( 5, 13 + i );
      UiManager.drawScrollText( g, itemRows[ listOffset + i ][ 0 ], new Rect( cellRect[ 0 ]
                                 - UiManager.offsetX, cellRect[ 1 ]
                                 - UiManager.offsetY, cellRect[ 2 ],
                             cellRect[ 3 ] ), 0xffffff, -1, i + listOffset );
    }

    // 绘制选中物品信息
    if( listCursor + listOffset < itemRows.length )
    {
      UiManager.drawTextScroll( g, itemRows[ listCursor + listOffset ][ 1 ], 5,
          9, UiManager.getCellType( 5, 9 ), 0xffffff, -1,
          listCursor + listOffset );
    }

    // 绘制滚动条
    if( itemRows.length > 0 )
    {
      drawVerticalBar( g, UiManager.getCellRect( 5, 8 ), itemRows.length, 3,
          listCursor + listOffset, 0xff0000 );
    }

    // 绘制描述
    if( listCursor + listOffset < itemRows.length )
    {
      // Sets the full 240×320 clip before drawing the status text, whatever clip the earlier draws
      // left.
      g.setClip( 0, 0, 240, 320 );
      UiManager.drawTextScroll( g, itemRows[ listCursor + listOffset ][ 2 ], 5,
          17, UiManager.getCellType( 5, 17 ), 0xffffff, -1,
          listCursor + listOffset );
    }
  }

  /**
   * Entry step for screen 2: starts in slot view with no comparison shown.
   */
  private static void exitForge()
  {
    forgeMode = false;
    updateStatDeltas( null );
    menu.setCategory( 0, true );
  }

  /**
   * Two modes share the menu. Slot view lists the three equip slots; confirm opens forgeMode with
   * the items for that slot. In forgeMode, row 0 returns to slot view and other rows try
   * player.equip. When equip returns false, the level-too-low dialog opens. Moving the cursor in
   * forgeMode refreshes statDeltas for the highlighted item.
   */
  private static void updateForge()
  {
    if( messageShown )
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        messageShown = false;
      }
      return;
    }
    // navigate reports whether the highlight moved, so deltas are only recomputed on movement.
    boolean changed = menu.navigate( 2, 1 );
    Equipment equip = menu.selectedItem();
    if( changed && forgeMode )
    {
      updateStatDeltas( equip );
    }
    if( forgeMode )
    {

      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        forgeMode = false;
        updateStatDeltas( null );
        menu.setCategory( 0, false );
      }
      if( KeyState.isPressedKey( 327680 ) )
      {
        KeyState.reset();
        // Index 0 is the return row, so it leaves forgeMode without equipping.
        if( menu.selectedIndex() == 0 || player.equip( equip ) )
        {
          forgeMode = false;
          updateStatDeltas( null );
          menu.setCategory( 0, false );
        }
        else
        {
          messageShown = true;
        }
      }
    }
    else
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        // In Game.state 9, 8 or 15 the back key sets state 8; otherwise it returns to screen 0.
        if( Game.state == 9 || Game.state == 8 || Game.state == 15 )
        {
          Game.setState( ( byte ) 8 );
        }
        else
        {
          pushScreen( 0 );
        }
      }
      else if( KeyState.isPressedKey( 327680 ) )
      {
        KeyState.reset();
        forgeMode = true;
        // Slot rows 0, 1 and 2 open categories 1, 2 and 4.
        switch( menu.selectedIndex() )
        {
          case 0:
          {
            menu.setCategory( 1, true );
            stoneCount = player.vars[ 27 ];
            break;
          }
          case 1:
          {
            menu.setCategory( 2, true );
            stoneCount = player.vars[ 28 ];
            break;
          }
          case 2:
          {
            menu.setCategory( 4, true );
            stoneCount = player.vars[ 31 ];
            break;
          }
        }
      }
    }
  }

  private static void renderForge( Graphics g )
  {
    drawSlots( g, 2 );
    // Delta k is shown against hero var 5, 7, 8, 9 or 10, as var + delta. Green with "升" when
    // positive, red with "降" when negative, white otherwise. Example: var 20 with delta -3 draws
    // 17 in red.
    for( int k = 0; k < ForgeScreen.statDeltas.length; k++ )
    {
      int attrIndex = 0;
      switch( k )
      {
        case 0:
        {
          attrIndex = 5;
          break;
        }
        case 1:
        {
          attrIndex = 7;
          break;
        }
        case 2:
        {
          attrIndex = 8;
          break;
        }
        case 3:
        {
          attrIndex = 9;
          break;
        }
        case 4:
        {
          attrIndex = 10;
          break;
        }
      }
      int textColor = 0;
      String prefix = " ";
      if( ForgeScreen.statDeltas[ k ] > 0 )
      {
        textColor = 65280;
        prefix = "升";
      }
      else if( ForgeScreen.statDeltas[ k ] < 0 )
      {
        textColor = 16711680;
        prefix = "降";
      }
      else
      {
        textColor = 16777215;
      }
      // The fifth stat uses cells 37 and 38, because 13 + 4 and 32 + 4 would land on cells 17 and
      // 36.
      if( k == 4 )
      {
        UiManager.drawTextScroll( g, Game.heroes[ 0 ].vars[ attrIndex ]
                                     + ForgeScreen.statDeltas[ k ] + "", 2, 37,
                                  33, textColor, -1, 37 );
        UiManager.drawTextScroll( g, prefix, 2, 38, 36, textColor, -1, 38 );
      }
      else
      {
        UiManager.drawTextScroll( g, Game.heroes[ 0 ].vars[ attrIndex ]
                                     + ForgeScreen.statDeltas[ k ] + "", 2,
                                  13 + k, 33, textColor, -1, 13 + k );
        UiManager.drawTextScroll( g, prefix, 2, 32 + k, 36, textColor, -1,
                                  32 + k );
      }
    }
    int visible;
    Equipment target;
    if( forgeMode )
    {
      visible = Math.min( menu.pageSize(), menu.size() );
      UiManager.drawAnimCell( g, 2, 18 + menu.cursor, null );
      for( int i = 0; i < visible; i++ )
      {
        // Absolute index 0 of the item list is drawn as the return row, not as an item.
        if( i + menu.top == 0 )
        {
          String returnText = stoneCount < 0 ? "返回" : "返回";
          UiManager.drawTextScroll( g, returnText, 2, 21, 36, 16777215, -1, 21 );
        }
        else
        {
          final Equipment equip = menu.itemAt( i + menu.top );
          // Worn items are drawn in green with a worn suffix; others get an equip prefix.
          final int color = player.isEquipped( equip )
              ? 65280 : 16777215;

          UiManager.drawTextScroll( g,
              player.isEquipped( equip )
                  ? equip.getName() + "(已装备)"
              : "装备" + equip.getName(), 2, 21 + i * 3, 36, color, -1, 21 );
        }
      }
    }
    else
    {
      UiManager.drawAnimCell( g, 2, 18 + menu.cursor, null );
      for( int i = 0; i < menu.pageSize(); i++ )
      {
        // Each slot row takes three cells starting at 21 + i*3: label, icon at +1, item name at
        // +2; empty slots show a placeholder name.
        UiManager.drawTextScroll( g, slotNames[ i + menu.top ], 2, 21
                                                                 + i * 3, 36,
                                  0xffffff, -1, 21 );

        if( ( target = menu.itemAt( i
                                     + menu.top ) ) != null )
        {
          UiManager.drawTextScroll( g, target.getName(), 2, 23 + i * 3, 33,
                                    0xffffff, -1, 23 );
          drawItemIcon( g, 2, 22 + i * 3, target.getIconId() );
        }
        else
        {
          UiManager.drawTextScroll( g, "未装备", 2, 23
                                                 + i * 3, 33,
              0xffffff, -1, 23 );
        }
      }
    }
    if( menu.size() > 0 )
    {
      drawVerticalBar( g, UiManager.getCellRect( 2, 30 ), menu.size(),
          menu.pageSize(), menu.selectedIndex(), 0xff0000 );
    }
    // The description's scroll key includes the selected index, so each row has its own scroll
    // position.
    if( menu.selectedItem() != null )
    {
      UiManager.drawTextScroll( g, menu.selectedItem().getDescription(), 2, 17, 17,
                                0xffffff, -1, 18 + menu.selectedIndex() );
    }
    if( messageShown )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff,
          levelTooLowMsg,
          null, "返回" );
    }
  }
  /**
   * Rebuilds the forge list for the current tab; run as the entry step of screen 4.
   */
  public static final void refresh()
  {
    switchTab( tabIndex );
  }

  /**
   * Forge screen input. Dialogs from updateDialogs take the frame first. Keys 8 and 4 cycle the
   * three tabs and return at once so the press does not also move the list. Confirm on an item
   * computes its cost and opens the confirm dialog.
   */
  private static void updateTabs()
  {
    if( updateDialogs() )
    {
      return;
    }
    if( KeyState.isPressedKey( 8 ) )
    {
      tabIndex = ++tabIndex < 3 ? tabIndex : 0;
      switchTab( tabIndex );
      return;
    }
    if( KeyState.isPressedKey( 4 ) )
    {
      tabIndex = --tabIndex >= 0 ? tabIndex : 2;
      switchTab( tabIndex );
      return;
    }
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      if( Game.state == 9 || Game.state == 8 || Game.state == 15 )
      {
        Game.setState( ( byte ) 8 );
      }
      else
      {
        pushScreen( 0 );
      }
      return;
    }
    if( KeyState.isPressedKey( 327680 ) )
    {
      KeyState.reset();
      if( menu.selectedItem() != null )
      {
        forgeConfirm = true;
        prepareForge();
      }
    }
    else
    {
      menu.navigate( 2, 1 );
    }
  }

  private static void renderGemMenu( Graphics g )
  {
    drawSlots( g, 4 );
    // Draws the framed panel behind the list and advances the shared effects before the list is
    // drawn.
    drawPanel( g, UiManager.getCellRect( 4, 6 ), 10187860, 13536842, 16762213, true );
    EffectPlayer.update( Game.effects );
    UiManager.drawAnimCell( g, 4, 7 + tabIndex, null );
    if( menu.size() < 1 )
    {
      return;
    }
    UiManager.drawAnimCell( g, 4, 10 + menu.cursor, null );
    int visible = Math.min( menu.size(), menu.pageSize() );
    for( int i = 0; i < visible; i++ )
    {
      Equipment equip;
      if( ( equip = menu.itemAt( i + menu.top ) ) != null )
      {
        int color = player.isEquipped( equip ) ? 65280 : 16777215;
        drawItemIcon( g, 4, 20 + i, equip.getIconId() );
        UiManager.drawTextScroll( g, equip.getName(), 4, 13 + i, 36, color, -1, 23 );
        UiManager.drawTextScroll( g, equip.getLevel() + "级", 4, 13 + i, 40, color, -1, 23 );
      }
    }
    Equipment selected;
    if( ( selected = menu.selectedItem() ) != null )
    {
      UiManager.drawTextScroll( g, selected.getDescription(), 4, 4, 20, 0xffffff, -1, 23 );
    }
    // The displayed rate comes from this table, indexed by the item's current level; updateDialogs
    // rolls against target.getSuccessRate(level + 1).
    if( forgeConfirm )
    {
      // 按当前等级显示的成功率
      int[] rates = { 100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30 };
      StringBuffer buffer = new StringBuffer();
      buffer.append( forgeCostText );
      buffer.append( "&锻造成功: " + forgeBonusText );
      buffer.append( "&成功率: " + rates[ selected.getLevel() ] + "%" );
      DialogRenderer.drawDialog( g, UiManager.getScreenRect( 4, 18, true ), 20, 65280,
          buffer.toString(), "锻造", "取消" );
    }
    if( menu.size() > 0 )
    {
      drawVerticalBar( g, UiManager.getCellRect( 4, 17 ), menu.size(),
          menu.pageSize(), menu.selectedIndex(), 0xff0000 );
    }
    // Only the first active result dialog is drawn, the same order updateDialogs uses for input.
    if( forgeSuccess )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff, forgeSuccessMsg, null, "返回" );
      return;
    }
    if( gemShortage )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff, gemShortageMsg, null, "返回" );
      return;
    }
    if( slotFullShown )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff, slotFullMsg, null, "返回" );
      return;
    }
    if( forgeFailed )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff, forgeFailedMsg, "确定", "返回" );
    }
  }

  /**
   * 计算锻造所需石头与属性加成
   */
  public static final void prepareForge()
  {
    // With nothing selected the previous cost texts and flags stay as they were.
    if( menu.selectedItem() == null )
    {
      return;
    }
    // Set to -1 here as in buildItemList and updateSubMenu whenever the shown text changes.
    UiManager.lastScrollKey = -1;
    Equipment equip;
    if( ( equip = menu.selectedItem() ).isSlotFull() )
    {
      forgeCostText = "装备插槽已满！";
      forgeBonusText = " ";
      slotFull = true;
      return;
    }
    // Costs and bonuses are for the next level, current + 1. Example: 4 stones required and 3
    // owned set stoneShortage.
    int level = equip.getLevel() + 1;
    short type;
    // Stone name by item type: 0, 1, and anything else.
    String stoneName = ( type = equip.getType() ) == 0 ? "利矛石"
                       : type == 1 ? "坚盾石" : "暴击石";
    int required = equip.getStoneCost( level );
    int owned = Game.heroes[ 0 ].countItem( equip );
    if( required > owned )
    {
      stoneShortage = true;
    }
    else
    {
      stoneShortage = false;
    }
    forgeCostText = "锻造需要: " + stoneName + required + "个"
                    + "&已有石头: " + owned + "个";
    short[] nextStats;
    // Bonus fields of the next level's stats: index 5 for type 0, 6 for type 1, 9 for other types,
    // which also get a percent sign.
    short attack = ( nextStats = equip.getLevelStats( ( short ) ( equip.getLevel() + 1 ) ) )[ 5 ];
    short defense = nextStats[ 6 ];
    short critical = nextStats[ 9 ];
    if( type == 0 )
    {
      forgeBonusText = "攻击 + " + attack;
    }
    else if( type == 1 )
    {
      forgeBonusText = "防御 + " + defense;
    }
    else
    {
      forgeBonusText = "暴击 + " + critical + "%";
    }
    slotFull = false;
  }

  /**
   * Entry step for screen 3: closes both popups and opens bag tab 0 (category 5).
   */
  private static void enterSubMenu()
  {
    quantityMode = false;
    subMode = false;
    subIndex = 0;
    menu.setCategory( 5, true );
  }

  /**
   * Bag input in four layers, innermost first: sell warning, quantity picker, use/sell popup,
   * list. The first active layer handles the frame and returns, so one press never acts on two
   * layers.
   */
  private static void updateSubMenu()
  {
    if( sellWarningShown )
    {
      // Any key closes the warning.
      if( KeyState.hasPressed() )
      {
        sellWarningShown = false;
      }
      return;
    }
    if( quantityMode )
    {
      if( KeyState.isPressedKey( 4 ) )
      {
        // Left and right wrap the quantity between 1 and the item's count; example with count 4: 1
        // goes down to 4, and 4 goes up to 1.
        if( quantity > 1 )
        {
          --quantity;
        }
        else
        {
          quantity = menu.selectedItem().getCount();
        }
      }
      else if( KeyState.isPressedKey( 8 ) )
      {
        if( quantity < menu.selectedItem().getCount() )
        {
          quantity++;
        }
        else
        {
          quantity = 1;
        }
      }
      else if( KeyState.isPressedKey( 327680 ) )
      {
        KeyState.reset();
        switch( subIndex )
        {
          case 1:
          {
            player.removeItemCount( menu.selectedItem(), quantity );
            break;
          }
          default:
          {
            player.discardItemCount( menu.selectedItem(), quantity );
            break;
          }
        }
        // Credits the total price the picker shows, rounded down: 3 items at 25 give 37.
        player.addMoney( quantity * menu.selectedItem().getPrice() / sellRate( menu.selectedItem() ) );
        quantityMode = false;
        // Entries at count 0 are removed from the menu so the list never shows an empty stack.
        if( menu.selectedItem().getCount() <= 0 )
        {
          menu.removeItem( menu.selectedIndex() );
        }
      }
      else if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        quantityMode = false;
      }
      return;
    }
    if( subMode )
    {
      if( KeyState.isPressedKey( 1 ) || KeyState.isPressedKey( 2 ) )
      {
        // Up or down toggles between the two popup choices.
        subChoice = subChoice == 0 ? 1 : 0;
      }
      if( KeyState.isPressedKey( 327680 ) )
      {
        KeyState.reset();
        switch( subChoice )
        {
          case 0:
          {
            subMode = false;
            player.useItemObj( menu.selectedItem() );
            // Using may consume the last unit, so the entry is removed when its count reaches 0.
            if( menu.selectedItem().getCount() <= 0 )
            {
              menu.removeItem( menu.selectedIndex() );
            }
            break;
          }
          case 1:
          {
            subMode = false;
            quantityMode = true;
            quantity = 1;
            break;
          }
        }
      }
      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        subMode = false;
      }
      return;
    }
    // The list moves every frame here; the tab keys below change category only when subIndex
    // actually changed.
    menu.navigate( 2, 1 );
    int prev = subIndex;
    if( KeyState.isPressedKey( 4 ) )
    {
      if( subIndex > 0 )
      {
        --subIndex;
      }
      else
      {
        subIndex = 2;
      }
    }
    else if( KeyState.isPressedKey( 8 ) )
    {
      if( subIndex < 2 )
      {
        subIndex++;
      }
      else
      {
        subIndex = 0;
      }
    }
    if( prev != subIndex )
    {
      UiManager.lastScrollKey = -1;
      switch( subIndex )
      {
        case 0:
        {
          menu.setCategory( 5, true );
          break;
        }
        case 1:
        {
          menu.setCategory( 6, true );
          break;
        }
        case 2:
        {
          menu.setCategory( 7, true );
          break;
        }
        case 3:
        {
          menu.setCategory( 8, true );
          break;
        }
      }
    }
    if( KeyState.isPressedKey( 327680 ) )
    {
      KeyState.reset();
      // An empty tab ignores confirm, since selectedItem would have nothing to act on.
      if( menu.size() <= 0 )
      {
        return;
      }
      final Equipment sel = menu.selectedItem();
      switch( subIndex )
      {
        case 0:
        {
          subMode = true;
          subChoice = 0;
          break;
        }
        case 1:
        case 2:
        case 3:
        {
          // On selling tabs, an item with price 0 or one that is worn shows the warning instead of
          // the picker.
          if( sel.getPrice() > 0 && !player.isEquipped( sel ) )
          {
            quantityMode = true;
            quantity = 1;
            break;
          }
          sellWarningShown = true;
          return;
        }
      }
    }
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      pushScreen( 0 );
    }
  }
  /**
   * Items whose name contains 石 sell for a twentieth of the price instead of half. Example: 3 at
   * 40 give 6, against 60 for other items.
   */
  private static int sellRate( Equipment item )
  {
    return item.getName().indexOf( "石" ) != -1 ? 20 : 2;
  }
  private static void renderSubMenu( Graphics g )
  {
    // The tab cell 4 + subIndex gets the coordinates getCellX/getCellY report only for this
    // drawSlots call, and is set back to -1 after it.
    int idx = 4 + subIndex;
    UiManager.setCellX( 3, idx, UiManager.getCellX( 3, idx ) );
    UiManager.setCellY( 3, idx, UiManager.getCellY( 3, idx ) );
    drawSlots( g, 3 );
    UiManager.setCellX( 3, idx, ( short ) -1 );
    UiManager.setCellY( 3, idx, ( short ) -1 );

    // 绘制物品列表
    int maxVisible = Math.min( menu.size(), menu.pageSize() );
    Equipment selected;
    UiManager.drawAnimCell( g, 3, 19 + menu.cursor, null );
    // Each row takes three cells from 23 + i*3: icon, name at +1, then count at +2, or a worn
    // label in green.
    for( int i = 0; i < maxVisible; i++ )
    {
      selected = menu.itemAt( i
                               + menu.top );
      int color = player.isEquipped( selected )
          ? 65280 : 16777215;
      UiManager.drawTextScroll( g, selected.getName(), 3, 24
                                                   + i * 3, 36, color, -1, 24 );
      UiManager.drawTextScroll( g,
          player.isEquipped( selected ) ? "已装备"
                               : selected.getCount() + "", 3, 25
                                                       + i * 3, 40, color, -1, 25 );

      drawItemIcon( g, 3, 23 + i * 3, selected.getIconId() );
    }
    if( menu.selectedItem() != null )
    {
      UiManager.drawTextScroll( g, menu.selectedItem().getDescription(), 3, 17, 17,
                                0xffffff, -1, menu.selectedIndex() );
    }

    // 绘制滚动条
    if( menu.size() > 0 )
    {
      drawVerticalBar( g, UiManager.getCellRect( 3, 36 ), menu.size(),
          menu.pageSize(), menu.selectedIndex(), 0xff0000 );
    }

    // 绘制操作选择或数量选择对话框
    if( subMode )
    {
      // The popup highlight uses the same set-draw-reset step as the tabs above, on layout 7 cell
      // 2 + subChoice.
      UiManager.setCellX( 7, 2 + subChoice, UiManager.getCellX( 7, 2 + subChoice ) );
      UiManager.setCellY( 7, 2 + subChoice, UiManager.getCellY( 7, 2 + subChoice ) );

      drawSlots( g, 7 );
      UiManager.setCellX( 7, 2 + subChoice, ( short ) -1 );
      UiManager.setCellY( 7, 2 + subChoice, ( short ) -1 );
    }
    else if( quantityMode )
    {
      drawSlots( g, 9 );
      UiManager.drawTextScroll( g, menu.selectedItem().getName(), 9, 6,
                                17, 0xffffff, -1, 6 );

      // Shows the picker value and the credit updateSubMenu will pay, using the same integer
      // formula.
      UiManager.drawTextScroll( g, quantity + "", 9,
          4, 17, 0xffffff, -1, 4 );

      // 绘制出售价格
      UiManager.drawTextScroll( g, quantity
                                   * menu.selectedItem().getPrice() / sellRate( menu.selectedItem() ) + "", 9, 5,
                                17, 0xffffff, -1, 5 );
    }
    if( sellWarningShown )
    {
      DialogRenderer.drawDialog( g, null, 20, 0xffffff,
          sellWarningMsg,
          null, null );
    }
  }
  public static final void setPendingAction( byte v )
  {
    pendingAction = v;
  }

  public static final byte getPendingAction()
  {
    return pendingAction;
  }

  /**
   * Entry step for screen 8: closes every shop dialog and starts on tab 0 (category 9).
   */
  public static final void enterSellMenu()
  {
    sellConfirm = false;
    purchaseDone = false;
    sellQuantity = 0;
    sellQuantityMode = false;
    sellAction = 0;
    menu.setCategory( 9, true );
  }

  /**
   * Empties the shared menu before leaving the shop.
   */
  public static final void closeMenu()
  {
    menu.clear();
  }

  public static final void updateSell()
  {
    if( purchaseDone )
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        purchaseDone = false;
      }
      return;
    }
    if( sellConfirm )
    {
      if( KeyState.isPressedKey( 327680 ) )
      {
        // Confirming the shortage dialog calls PurchaseScreen.buyItem with item 3.
        PurchaseScreen.buyItem( ( byte ) 3, false );
        sellConfirm = false;
      }
      else if( KeyState.isPressedKey( 131072 ) )
      {
        sellConfirm = false;
      }
      return;
    }
    if( sellQuantityMode )
    {
      // Quantity has a floor of 1 and no cap. The cost is price × quantity, checked against
      // player.money, which also pays for it.
      if( KeyState.isPressedKey( 4 ) )
      {
        if( sellQuantity > 1 )
        {
          --sellQuantity;
        }
      }
      if( KeyState.isPressedKey( 8 ) )
      {
        ++sellQuantity;
      }
      final int cost = menu.selectedItem().getPrice()
                       * sellQuantity;
      if( KeyState.isPressedKey( 327680 ) )
      {
        KeyState.reset();
        // When the cost exceeds money, the shortage dialog opens and the quantity is kept. Otherwise
        // money is reduced and items are added one call per unit: addItem for action 0, addToBag for
        // action 1.
        if( cost > player.money )
        {
          sellConfirm = true;
          return;
        }
        else
        {
          sellQuantityMode = false;
          purchaseDone = true;
          player.addMoney( -cost );
          int i;
          switch( sellAction )
          {
            case 0:
            {
              i = 0;
              // One call per unit, so buying 3 calls addItem three times with the same selected
              // item.
              while( i < sellQuantity )
              {
                player.addItem( menu.selectedItem() );
                ++i;
              }
              break;
            }
            case 1:
            {
              i = 0;
              while( i < sellQuantity )
              {
                player.addToBag( menu.selectedItem() );
                ++i;
              }
              break;
            }
          }
        }
      }
      // Backing out of the picker resets sellQuantity to 0; confirm on the list sets it to 1
      // again.
      if( KeyState.isPressedKey( 131072 ) )
      {
        KeyState.reset();
        sellQuantityMode = false;
        sellQuantity = 0;
      }
      return;
    }
    // Left or right toggles the tab and reloads the menu, so the list does not also move in that
    // frame.
    if( KeyState.isPressedKey( 4 ) || KeyState.isPressedKey( 8 ) )
    {
      sellAction = sellAction == 0 ? 1 : 0;
      menu.setCategory( sellAction == 0 ? 9 : 10, true );
    }
    else
    {
      menu.navigate( 2, 1 );
    }
    if( KeyState.isPressedKey( 131072 ) )
    {
      KeyState.reset();
      // In states 8 and 7 the shop closes and the current state is set again; in any other state
      // it goes to state 4.
      if( Game.state == 8 )
      {
        closeMenu();
        Game.setState( Game.state );
      }
      else if( Game.state == 7 )
      {
        closeMenu();
        Game.setState( Game.state );
      }
      else
      {
        closeMenu();
        Game.setState( ( byte ) 4 );
      }
    }
    if( KeyState.isPressedKey( 327680 ) )
    {
      KeyState.reset();
      sellQuantity = 1;
      sellQuantityMode = true;
    }
  }
  public static final void renderSell( Graphics g )
  {
    drawSlots( g, 8 );
    UiManager.drawAnimCell( g, 8, 10 + sellAction, new short[] { 0, 0 } );
    UiManager.drawCell( g, 8, 14 );
    UiManager.drawCell( g, 8, 16 );
    UiManager.drawTextScroll( g, player.money + "", 8, 23, 17, 0xffffff, -1, 23 );
    // Rows take two cells each from 25 + i*2 (icon, then name), and prices go in cells 35 + i.
    int idx = Math.min( menu.pageSize(), menu.size() );
    int offset = 0;
    Equipment equip;
    UiManager.drawAnimCell( g, 8, 18 + menu.cursor, new short[] { ( short ) offset, 0 } );
    for( int i = 0; i < idx; i++ )
    {
      equip = menu.itemAt( i + menu.top );
      UiManager.drawTextScroll( g, equip.getName(), 8, 26 + i * 2, 0, 0xffffff, -1, 32 );

      drawItemIcon( g, 8, 25 + i * 2, equip.getIconId() );
      UiManager.drawTextScroll( g, equip.getPrice() + "", 8, 35 + i, 0, 0xffffff, -1, 35 );
    }

    if( menu.size() > 0 )
    {
      drawVerticalBar( g, UiManager.getCellRect( 8, 24 ), menu.size(),
          menu.pageSize(), menu.selectedIndex(), 0xff0000 );
    }
    if( menu.selectedItem() != null )
    {
      UiManager.drawTextScroll( g, menu.selectedItem().getDescription(), 8, 40, 17, 0xffffff, -1, menu.selectedIndex() );
    }
    if( sellQuantityMode )
    {
      drawSlots( g, 9 );
      UiManager.drawTextScroll( g, menu.selectedItem().getName(), 9, 6,
          17, 0xffffff, -1, 6 );

      UiManager.drawTextScroll( g, sellQuantity + "", 9,
          4, 17, 0xffffff, -1, 4 );

      UiManager.drawTextScroll( g, menu.selectedItem().getPrice()
                                   * sellQuantity + "", 9, 5,
                                17, 0xffffff, -1, 5 );
    }
    // The success dialog takes precedence over the shortage dialog when both flags are set.
    if( purchaseDone )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff,
          buySuccessMsg,
          null, "返回" );
    }
    else if( sellConfirm )
    {
      DialogRenderer.drawDialog( g, null, 17, 0xffffff,
          goldShortageMsg,
          "确定", "取消" );
    }
  }

  /**
   * Collects, in table order, the indexes of non-null ItemTable entries whose state is 1 to 99;
   * returns an empty array when none match.
   */
  public static final int[] getForgeableIndexes()
  {
    int i;
    final Vector itemList = new Vector();
    for( i = 0; i < ItemTable.entries.length; i++ )
    {
      if( ItemTable.entries[ i ] != null
          && ItemTable.entries[ i ].state >= 1
          && ItemTable.entries[ i ].state <= 99 )
      {
        itemList.addElement( new Integer( i ) );
      }
    }
    final int[] result = new int[ itemList.size() ];
    for( i = 0; i < itemList.size(); i++ )
    {
      result[ i ] = ( ( Integer ) itemList.elementAt( i ) ).intValue();
    }
    return result;
  }

  /**
   * 绘制装备面板
   */
  private static void drawPanel( Graphics g, short[] cell, int bgColor, int borderColor, int innerColor, boolean doubleBorder )
  {
    // 绘制背景
    g.setColor( bgColor );
    // Background and outer border cover the cell. The inner border sits 2 pixels in with
    // innerColor when doubleBorder is set; otherwise it sits 1 pixel in and keeps borderColor.
    // Example: a 100×40 cell gets a 96×36 inner border.
    g.fillRect( cell[ 0 ] - UiManager.offsetX, cell[ 1 ] - UiManager.offsetY,
        cell[ 2 ], cell[ 3 ] );

    // 绘制外边框
    g.setColor( borderColor );
    g.drawRect( cell[ 0 ] - UiManager.offsetX, cell[ 1 ] - UiManager.offsetY,
        cell[ 2 ], cell[ 3 ] );

    // 绘制内边框
    if( doubleBorder )
    {
      g.setColor( innerColor );
      g.drawRect( cell[ 0 ] + 2 - UiManager.offsetX, cell[ 1 ] + 2 - UiManager.offsetY,
          cell[ 2 ] - 4, cell[ 3 ] - 4 );
    }
    else
    {
      g.drawRect( cell[ 0 ] + 1 - UiManager.offsetX, cell[ 1 ] + 1 - UiManager.offsetY,
          cell[ 2 ] - 2, cell[ 3 ] - 2 );
    }
  }
  /**
   * Runs the forge dialogs in a fixed order: success, gem shortage, slot full, confirm, failure.
   * The first active one takes the frame's input. While one is open it returns true, so updateTabs
   * skips its own keys. renderGemMenu draws the result dialogs with the same priority.
   */
  public static final boolean updateDialogs()
  {
    if( forgeSuccess )
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        // prepareForge runs before the flag clears so the confirm text shows the cost of the level
        // after the one just gained.
        prepareForge();
        forgeSuccess = false;
      }
      return true;
    }
    else if( gemShortage )
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        gemShortage = false;
      }
      return true;
    }
    else if( slotFullShown )
    {
      if( KeyState.isPressedKey( 131072 ) )
      {
        slotFullShown = false;
      }
      return true;
    }
    else if( forgeConfirm )
    {
      final Equipment target = menu.selectedItem();
      if( KeyState.isPressedKey( 327680 ) )
      {
        if( slotFull )
        {
          slotFullShown = true;
        }
        else if( stoneShortage )
        {
          gemShortage = true;
        }
        else
        {
          // A roll of 1 to 100 succeeds when it is at most getSuccessRate for the next level.
          // Example: at a rate of 85, a roll of 86 fails.
          final int rand = Collision.randomInt( 1, 100 );
          final int level = target.getLevel() + 1;
          if( rand <= target.getSuccessRate( level ) )
          {
            // A worn item is unequipped before levelUp and equipped again after, so the hero's
            // stats move from the old level's values to the new ones.
            if( ForgeScreen.player.isEquipped( target ) )
            {
              Game.heroes[ 0 ].unequip( target );
              target.levelUp();
              Game.heroes[ 0 ].equip( target );
            }
            else
            {
              target.levelUp();
            }
            // The stones are bag items keyed by the stone's table id, the same key countItem reads.
            Game.heroes[ 0 ].discardItem( 0x1000
                                   | target.getTypeId(),
                  target.getStoneCost( level ) );
            forgeSuccess = true;
          }
          else
          {
            // Stones are used up whether the roll succeeds or fails.
            Game.heroes[ 0 ].discardItem( 0x1000
                                 | target.getTypeId(),
                target.getStoneCost( level ) );
            forgeFailed = true;
            // Clears the confirm press so the failure dialog does not read it in the next frame.
            KeyState.reset();
          }
        }
        forgeConfirm = false;
      }
      else if( KeyState.isPressedKey( 131072 ) )
      {
        forgeConfirm = false;
      }
      return true;
    }
    else if( forgeFailed )
    {
      final Equipment target = menu.selectedItem();
      // Confirm buys item 7 when validFlags[7] allows it. Back, PurchaseScreen.unlocked, or an
      // item 7 that cannot be bought makes the failure stick: the level goes down and the screen
      // returns to 0.
      if( KeyState.isPressedKey( 327680 )
          && PurchaseScreen.validFlags[ 7 ] )
      {
        prepareForge();
        PurchaseScreen.buyItem( ( byte ) 7, false );
      }
      else if( KeyState.isPressedKey( 131072 )
               || PurchaseScreen.unlocked
               || !PurchaseScreen.validFlags[ 7 ] )
      {
        prepareForge();
        // For a worn item, subtracts the current level's stat block from the hero's attrs index
        // by index before levelDown, so that block must be no longer than attrs. An item in the
        // bag gave the hero nothing.
        final short[] decrease = target
            .getLevelStats( target.getLevel() );
        for( int i = 0; i < decrease.length && ForgeScreen.player.isEquipped( target ); ++i )
        {
          Game.heroes[ 0 ].vars[ i ] -= decrease[ i ];
        }
        target.levelDown();
        forgeFailed = false;
        pushScreen( 0 );
      }
      // Cleared every frame while the failure dialog is open, so a set unlocked flag acts at most
      // once.
      PurchaseScreen.unlocked = false;
      return true;
    }
    return false;
  }
  /**
   * Loads the category for the tab (1, 2 or 4) and removes entry 0, which the equip screen's list
   * uses as its return row. It then recomputes cost texts for the new selection.
   */
  public static final void switchTab( int tab )
  {
    switch( tab )
    {
      case 0:
      {
        menu.setCategory( 1, true );
        menu.removeItem( 0 );
        break;
      }
      case 1:
      {
        menu.setCategory( 2, true );
        menu.removeItem( 0 );
        break;
      }
      case 2:
      {
        menu.setCategory( 4, true );
        menu.removeItem( 0 );
        break;
      }
    }
    prepareForge();
  }
  public static final void repaint()
  {
    // Despite the name, runs the input step of the current screen; drawing happens in paint.
    updateScreen( screenId );
  }
  public static final void paint( Graphics g )
  {
    g.setClip( 0, 0, 240, 320 );
    g.setFont( MenuFont.font );
    // Draws the screen on top of the stack, which pushScreen keeps equal to screenId.
    renderTab( g, screenStack[ stackTop ] );
  }
  public static final void enterDefaultScreen( byte mode )
  {
    enterScreen( 8 );
  }
  /**
   * Clears keys and sets Game.state 18 before pushing, so the new screen starts with no pending
   * press.
   */
  public static final void enterScreen( int screen )
  {
    KeyState.reset();
    Game.setState( ( byte ) 18 );
    pushScreen( screen );
  }
  /**
   * Call before any screen or HUD drawing: sets player to the first hero, empties the screen stack
   * and loads the HUD images once. gameCore is only assigned the first time.
   */
  public static final void initialize()
  {
    if( gameCore == null )
    {
      gameCore = CMIDlet.canvas;
    }
    player = null;
    setPlayer( Game.heroes[ 0 ] );
    screenId = -1;
    clearScreenStack();
    loadImages();
  }

  /**
   * 压入UI屏幕并刷新
   */
  public static final void pushScreen( int id )
  {
    // If id is already on the stack, every screen above it is dropped. Example: stack [0, 2, 4]
    // and pushScreen(2) leave [0, 2]. Otherwise id goes on top, and the entry step of the
    // resulting screen runs either way.
    boolean exists = false;

    // 检查屏幕是否已存在
    for( int i = 0; i <= stackTop; i++ )
    {
      if( screenStack[ i ] == id )
      {
        exists = true;
        stackTop = i;
        screenId = screenStack[ stackTop ];
        if( stackTop > 0 )
        {
        }
        break;
      }
    }

    if( !exists )
    {
      // 压入新屏幕
      screenId = id;
      stackTop++;
      screenStack[ stackTop ] = screenId;
    }

    updateTab( screenId );
  }

  private static void setPlayer( Hero hero )
  {
    player = hero;
  }
  private static void clearScreenStack()
  {
    stackTop = -1;
    for( int i = screenStack.length - 1; i >= 0; i-- )
    {
      screenStack[ i ] = -1;
    }
  }
  private static void loadImages()
  {
    if( frameImage == null )
    {
      frameImage = Collision.loadImage( "ui1", true );
      bottomImage = Collision.loadImage( "ui2", true );
      numberImage = Collision.loadImage( "uinum1", true );
      numberImage2 = Collision.loadImage( "uinum2", true );
      plusImage = Collision.loadImage( "plussign", true );
    }
  }
  public static final void addFloatingText( int id, String text,
      int color1, int color2 )
  {
    // Adds at the tail of the ring. Example: head 3 and a count that becomes 3 give slot (3 + 3 -
    // 1) % 5 = 0. With 5 live entries the count stays 5, and the tail slot, head + 4, is
    // overwritten.
    floatingCount = floatingCount < 5 ? ++floatingCount
                                      : floatingCount;
    int slot = ( floatingHead + floatingCount - 1 ) % 5;
    floatingTexts[ slot ] = text;
    floatingInfo[ slot ][ 0 ] = id;
    floatingInfo[ slot ][ 1 ] = color1;
    floatingInfo[ slot ][ 2 ] = color2;
    floatingInfo[ slot ][ 3 ] = floatingDuration;
  }
  public static final void drawFloatingTexts( Graphics g )
  {
    // Entry i is drawn at y = 275 - i*15, so the oldest is lowest. Its timer counts down each
    // frame, and the text uses color1 only when timer & 3 is 2, one frame in four.
    for( int i = 0; i < floatingCount; ++i )
    {
      final int slot = ( floatingHead + i ) % 5;
      if( floatingInfo[ slot ][ 3 ] > 0 )
      {
        --floatingInfo[ slot ][ 3 ];
        TextRenderer.drawText( g,
            statLabels[ floatingInfo[ slot ][ 0 ] ], 5,
            275 - i * 15, 36, -1 );

        TextRenderer.drawText( g, "[" + floatingTexts[ slot ]
                                  + "]", 53, 275 - i * 15, 36,
                               ( floatingInfo[ slot ][ 3 ] & 3 ) == 2
                                   ? floatingInfo[ slot ][ 1 ]
                                   : floatingInfo[ slot ][ 2 ] );
      }
    }
    // Only the head entry expires here, at most one per call; entries share the same duration, so
    // they expire in the order they were added.
    if( floatingInfo[ floatingHead ][ 3 ] == 0 && floatingTexts[ floatingHead ] != null )
    {
      floatingTexts[ floatingHead ] = null;
      --floatingCount;
      floatingHead = ++floatingHead % 5;
    }
  }
  public static final void drawHud( Graphics g )
  {
    int frameSrcX;
    int frameSrcY;
    int frameWidth;
    int frameHeight;
    int height;
    int width;
    int offset;
    drawFloatingTexts( g );
    // The plus-sign animation plays only while vars[14] is positive, cycling through 4 frames.
    if( player.vars[ 14 ] > 0 )
    {
      g.drawRegion( plusImage, 22 * gemFrame, 0, 22, 24, 0, 220,
          frameImage.getHeight() + 2, 0 );
      gemFrame = gemFrame >= 3 ? 0 : ++gemFrame;
    }
    final int EXP_BAR_WIDTH = 157;
    final int EXP_BAR_X = 57;
    final int EXP_BAR_Y = 44;
    final int EXP_BAR_HEIGHT = 4;

    frameHeight = frameWidth = frameSrcY = frameSrcX = 0;
    g.drawImage( frameImage, frameSrcX, frameSrcY, 0 );
    height = 0;
    width = 0;
    g.drawImage( bottomImage, width, height + 320, 36 );
    offset = 100;
    Collision.drawNumber( g, numberImage,
        player.vars[ 4 ] + " / "
            + player.vars[ 5 ], offset, 9, 0, 11 );

    Collision.drawNumber( g, numberImage2,
        player.vars[ 6 ] + " / "
            + player.vars[ 7 ], offset, 26, 0, 11 );

    Collision.drawNumber( g, numberImage,
        player.vars[ 0 ] + "", 210, 12, 0, 11 );

    // Experience bar width is capped at 157. Example: vars[12] 60 and levelExp 120 give 78 pixels.
    final int barWidth = player.vars[ 12 ]
                       * EXP_BAR_WIDTH / Hero.levelExp;
    g.setColor( 302102 );
    g.fillRect( EXP_BAR_X, EXP_BAR_Y,
        barWidth > EXP_BAR_WIDTH ? EXP_BAR_WIDTH : barWidth, EXP_BAR_HEIGHT );
  }

  public static final void drawMonsterInfo( Graphics g, int index, int hp, int maxHp, boolean hide )
  {
    // Enemy types are offset by 6 into enemyNames.
    int nameIndex = Game.enemyTypes[ index ] - 6;
    if( hide )
    {
      return;
    }

    int spX = 0;
    int spY = ( short ) ( frameImage.getHeight() + 2 );
    int W_PADDING = 5;
    final int panelW = ( short ) ( W_PADDING + FontRenderer.charWidth * 4 );
    final int panelHeight = ( short ) ( 14 );
    int HORIZONTAL_PADDING = 5;
    final short barX = ( short ) ( panelW + spX
                                   + HORIZONTAL_PADDING );
    final short barWidth = 80;
    final short barHeight = 6;
    g.setColor( 0x280428 );
    g.fillRect( spX, spY, panelW, panelHeight );

    //边框
    g.setColor( 0xf8f870 );
    g.drawRect( spX, spY, panelW, panelHeight );

    //怪物名
    TextRenderer.drawText( g, enemyNames[ nameIndex ], spX + 2, spY
                                             + 2, 0, 0xFFFFFF );

    Collision.fillTranslucentRect( g, barX, spY + 4, barWidth, barHeight, 0x99280428 );

    g.setColor( 0xff0000 );
    // Health bar width is hp*80/maxHp, for example 30 of 120 gives 20; zero or negative hp draws
    // no bar.
    int width = hp > 0 ? hp * barWidth / maxHp : 0;
    g.fillRect( barX, spY + 4, width, barHeight );

    g.setColor( 0xf8f870 );
    g.drawRect( barX, spY + 4, barWidth, barHeight );
  }
}
