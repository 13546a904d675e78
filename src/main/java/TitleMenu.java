/*
 * Runs the game's title sequence and front-end menus. A single state byte decides both which
 * screen keyPressed reacts to and which screen update draws each frame, so the two methods must
 * agree on every state value. The canvas constructor picks the starting point from the canvas
 * phase. At phase 0 a splash (state 7) waits for a soft-key sound choice, then hands drawing to
 * LogoScreen; when subState holds 2, loadImages loads the menu art and moves to the title prompt.
 * Menu choices either call back into GameCanvas through startLoad or open settings, help, about,
 * an overwrite confirmation or LogoScreen's exit screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Keeps all menu state in fields, because key handling and per-frame drawing arrive as separate
 * calls and must see the same values.
 */
public final class TitleMenu implements Listener {

    /**
     * Owning canvas, read for hasSave, difficulty, viewWidth, viewHeight and helpImages, and
     * called to save progress and start loading; only the canvas constructor sets it.
     */
    private GameCanvas game;
    /**
     * Draws the splash, its follow-on frames and the exit screens, and takes keys in states 5 and
     * 8; its option field picks which exit screen, set to 2 or 0 before loadExitAssets.
     */
    private LogoScreen subScreen;
    /**
     * Filled from menu0.png to menu2.png: slot 1 is the menu backdrop revealed by the expanding
     * clip, slot 0 the row highlight, and slot 2 an extra overlay drawn only for row 2.
     */
    private Image menuIcons[] = new Image[3];
    /**
     * Backdrop shared by the settings screen and the overwrite confirmation, both drawn centred
     * five pixels above the screen middle.
     */
    private Image popupImage;

    /**
     * Row of menuLabels in focus, kept within 0..6 by wrapping; row 1 is skipped whenever the
     * canvas reports no save.
     */
    int selection;
    /**
     * Frame counter for the title prompt, running 0..399 and then wrapping to 0; it decides when
     * blinkOn flips.
     */
    private int blinkTimer;
    /**
     * Only reset changes it, and it wraps to 0 after passing 199999, so it never overflows an int.
     */
    private int tickCount;

    // 主菜单选项名称集合
    private String menuLabels[];

    // 游戏屏幕的宽度和高度.
    private int screenWidth;
    private int screenHeight;
    // 界面状态
    byte state;
    /**
     * Settings row in focus, 0 for sound and 1 for speed; up and down wrap between the two.
     */
    private byte subSelection;
    // 帮助界面当前页 (1-4)
    private byte helpPage;
    // 关于界面当前页 (1-3)
    private byte aboutPage;
    private int spareCounter;
    // 子屏幕状态
    byte subState;
    /**
     * Button in focus on the confirmation screen, 0 or 1, used as confirmTexts[confirmFocus + 3],
     * so it must stay in that range; it starts at 1, the button that leads back to the menu.
     */
    private int confirmFocus;

    /**
     * Toggled every eight title frames; the prompt is drawn only while it is true.
     */
    private boolean blinkOn;

    private Image titleImage; // 初始标题

    // 主菜单背景展开动画
    private int introFrame;
    /**
     * While true, main-menu keys are ignored, the highlight is hidden and the backdrop clip grows
     * each frame.
     */
    private boolean introActive;
    /**
     * Reveal progress from 0 to 20; the visible band is introOffset * 10 + 10 pixels tall, so it
     * grows from 10 to 210.
     */
    private int introOffset;
    // 声音选项文本
    private String volumeLabels[];
    /**
     * Indexed directly by game.difficulty, which is why the settings keys clamp difficulty to
     * 0..2.
     */
    private String speedLabels[];
    // 确认界面文本
    private String confirmTexts[];
    /**
     * Only entry 1 is read; its width places the back label at the bottom-right corner.
     */
    private String buttonLabels[];
    /**
     * Four pages with three to seven lines each, drawn 20 pixels apart from y = 85; the seven-line
     * page ends at y = 205, inside the 200-pixel panel that starts at y = 60.
     */
    private String helpTexts[][];
    // 关于界面按钮文本
    private String aboutButtons[];

    /**
     * Three pages of seven lines each; the empty strings pad the last page to the same length.
     */
    private String aboutTexts[][];

    /**
     * Fills the text tables and starting values only; unlike the canvas constructor, it creates no
     * LogoScreen and loads no images.
     */
    public TitleMenu() {
        menuLabels = new String[] {
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
            "\u9000\u51fa\u6e38\u620f"
        };
        screenWidth = 240;
        screenHeight = 320;
        state = 0;
        subSelection = 0;
        helpPage = 1;
        aboutPage = 1;
        spareCounter = 0;
        subState = 0;
        confirmFocus = 1;
        blinkOn = false;
        introFrame = 0;
        introActive = true;
        volumeLabels = (new String[] {
            "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         "
        });
        speedLabels = (new String[] {
            "\u901f\u5ea6   < \u6162 >", "\u901f\u5ea6   < \u4e2d >", "\u901f\u5ea6   < \u5feb >"
        });
        confirmTexts = (new String[] {
            "\u91cd\u65b0\u5f00\u59cb", "\u5c06\u4e22\u5931\u5b58", "\u6863,\u786e\u5b9a\u5417?", "1:\u662f", "2:\u5426"
        });
        buttonLabels = (new String[] {
            "\u5e2e \u52a9", "\u8fd4\u56de"
        });
        helpTexts = (new String[][] {
            {
                "2,4,6,8\u952e\u548c", "\u4e0a\u5de6\u53f3\u4e0b\u952e\uff1a", "\u63a7\u5236\u89d2\u8272\u79fb\u52a8", "5\u952e,\u786e\u8ba4\u952e:\u70b8\u5f39", "\u5de6\u8f6f\u952e:\u83dc\u5355", "\u53f3\u8f6f\u952e:\u6682\u505c,\u8fd4\u56de"
            }, {
                "P\u56fe\u6807\uff1a\u5b50\u5f39\u52a0\u5f3a", "C\u56fe\u6807\uff1a\u6b66\u5668\u5207\u6362", "E\u56fe\u6807\uff1a\u589e\u52a0\u80fd\u91cf", "\u8b66\u544a\uff1a\u5f53\u80fd\u91cf\u4f4e\u4e8e", "             20%\u51fa\u73b0"
            }, {
                "\u9053\u5177-\u80fd\u91cf\u8865\u6ee1:", "\u4e3a\u6218\u58eb\u8865\u5145\u80fd\u91cf", "\u9053\u5177-\u62a4\u76fe:\u8ba9\u6218\u58eb", "\u62b5\u6321\u4e00\u6b21\u67aa\u51fb", "\u9053\u5177-\u706b\u7130\u55b7\u5c04\u5668:", "\u55b7\u5c04\u706b\u7130\u7684\u8d85\u5f3a\u6b66", "\u5668\u4f46\u5728\u72ed\u5c0f\u7684\u5730\u65b9"
            }, {
                "\u65e0\u6cd5\u53d1\u6325\u5a01\u529b", "\u70b8\u5f39:\u6700\u591a\u53ea\u80fd", "\u643a\u5e265\u679a\u5f39\u5934\u3002"
            }
        });
        aboutButtons = (new String[] {
            "\u5173 \u4e8e", "\u8fd4\u56de"
        });

        aboutTexts = (new String[][] {
            {
                "\u6e38\u620f\u540d\u79f0\uff1a", "\u5f02\u57df\u6218\u5c06I", "(\u8857\u673a\u6b63\u7248)", "\u7248\u6743\u63d0\u4f9b\uff1a", "\u793a\u4f8b\u6570\u7801", "\uff08\u865a\u62df\u57ce\uff09\u5de5\u4f5c\u5ba4",
                "\u56fd\u5185\u6388\u6743\uff1a"
            }, {
                "\u6837\u672c\u54a8\u8be2", "\u5de5\u4f5c\u7ec4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-000-0000", "\u90ae\u7bb1\uff1a", "contact@", "mail.example"
            }, {
                "\u4e2d\u56fd\u5927\u9646\u5730", "\u533a\u7531\u8303\u4f8b\u4f20\u5a92", "\uff08SAMPLE\uff09", "\u53d1\u884c", "", "", ""
            }
        });
    }

    /**
     * Repeats the same table setup, then stores the canvas and chooses the first screen from
     * game.phase.
     */
    TitleMenu(GameCanvas gameCanvas) {
        menuLabels = new String[] {
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
            "\u9000\u51fa\u6e38\u620f"
        };
        screenWidth = 240;
        screenHeight = 320;
        state = 0;
        subSelection = 0;
        helpPage = 1;
        aboutPage = 1;
        spareCounter = 0;
        subState = 0;
        confirmFocus = 1;
        blinkOn = false;
        introFrame = 0;
        introActive = true;
        volumeLabels = (new String[] {
            "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         ", "\u97f3\u91cf         "
        });
        speedLabels = (new String[] {
            "\u901f\u5ea6   < \u6162 >", "\u901f\u5ea6   < \u4e2d >", "\u901f\u5ea6   < \u5feb >"
        });
        confirmTexts = (new String[] {
            "\u91cd\u65b0\u5f00\u59cb", "\u5c06\u4e22\u5931\u5b58", "\u6863,\u786e\u5b9a\u5417?", "1:\u662f", "2:\u5426"
        });
        buttonLabels = (new String[] {
            "\u5e2e \u52a9", "\u8fd4\u56de"
        });
        helpTexts = (new String[][] {
            {
                "2,4,6,8\u952e\u548c", "\u4e0a\u5de6\u53f3\u4e0b\u952e\uff1a", "\u63a7\u5236\u89d2\u8272\u79fb\u52a8", "5\u952e,\u786e\u8ba4\u952e:\u70b8\u5f39", "\u5de6\u8f6f\u952e:\u83dc\u5355", "\u53f3\u8f6f\u952e:\u6682\u505c,\u8fd4\u56de"
            }, {
                "P\u56fe\u6807\uff1a\u5b50\u5f39\u52a0\u5f3a", "C\u56fe\u6807\uff1a\u6b66\u5668\u5207\u6362", "E\u56fe\u6807\uff1a\u589e\u52a0\u80fd\u91cf", "\u8b66\u544a\uff1a\u5f53\u80fd\u91cf\u4f4e\u4e8e", "             20%\u51fa\u73b0"
            }, {
                "\u9053\u5177-\u80fd\u91cf\u8865\u6ee1:", "\u4e3a\u6218\u58eb\u8865\u5145\u80fd\u91cf", "\u9053\u5177-\u62a4\u76fe:\u8ba9\u6218\u58eb", "\u62b5\u6321\u4e00\u6b21\u67aa\u51fb", "\u9053\u5177-\u706b\u7130\u55b7\u5c04\u5668:", "\u55b7\u5c04\u706b\u7130\u7684\u8d85\u5f3a\u6b66", "\u5668\u4f46\u5728\u72ed\u5c0f\u7684\u5730\u65b9"
            }, {
                "\u65e0\u6cd5\u53d1\u6325\u5a01\u529b", "\u70b8\u5f39:\u6700\u591a\u53ea\u80fd", "\u643a\u5e265\u679a\u5f39\u5934\u3002"
            }
        });
        aboutButtons = (new String[] {
            "\u5173 \u4e8e", "\u8fd4\u56de"
        });
        aboutTexts = (new String[][] {
            {
                "\u6e38\u620f\u540d\u79f0\uff1a", "\u5f02\u57df\u6218\u5c06I", "(\u8857\u673a\u6b63\u7248)", "\u7248\u6743\u63d0\u4f9b\uff1a", "\u793a\u4f8b\u6570\u7801", "\uff08\u865a\u62df\u57ce\uff09\u5de5\u4f5c\u5ba4",
                "\u56fd\u5185\u6388\u6743\uff1a"
            }, {
                "\u6837\u672c\u54a8\u8be2", "\u5de5\u4f5c\u7ec4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-000-0000", "\u90ae\u7bb1\uff1a", "contact@", "mail.example"
            }, {
                "\u4e2d\u56fd\u5927\u9646\u5730", "\u533a\u7531\u8303\u4f8b\u4f20\u5a92", "\uff08SAMPLE\uff09", "\u53d1\u884c", "", "", ""
            }
        });

        game = gameCanvas;
        // Phase 0 starts at the splash and leaves the menu art for later; any other phase loads
        // the menu art at once and starts at the title prompt.
        if (game.phase == 0) {
            subScreen = new LogoScreen(GameCanvas.instance, GameCanvas.screenWidth, GameCanvas.screenHeight);
            subScreen.loadLogo();
            try {
                // A failed load is ignored and leaves titleImage null.
                titleImage = Image.createImage("/Img/dyfox/title.png");
            } catch (IOException e) {
            }
            // In state 7 the only key that matters is a soft key on subState 0, which records the
            // sound choice.
            state = 7;
        } else {
            // loadImages sets state to 0 itself, so the title prompt comes first.
            loadImages();

            subScreen = new LogoScreen(GameCanvas.instance, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

    }

    /**
     * Loads the title, the three menu images and the popup backdrop, plus the scores through
     * GameCanvas. Each failed image load is skipped, leaving that slot null, and the loop carries
     * on with the next file.
     */
    private void loadImages() {
        try {
            titleImage = Image.createImage("/Img/dyfox/title.png");
        } catch (IOException e) {
        }

        // Reached from update while the splash is on subState 2, so this line is what moves the
        // flow from the splash to the title prompt.
        state = 0;
        blinkTimer = 0;
        GameCanvas.loadScores();
        for (int i = 0; i < menuIcons.length; i++) {
            try {
                // Builds the paths menu0.png, menu1.png and menu2.png from the loop index, one for
                // each slot.
                menuIcons[i] = Image.createImage((new StringBuffer()).append("/Img/dyfox/menu").append(i).append(".png").toString());
            } catch (IOException e) {
            }
        }

        // 弹出菜单背景图片
        popupImage = GameCanvas.loadImage("dyfox/PopMenu_0");
    }

    /**
     * Interprets a key code according to state. Most actions accept either a Canvas number key or
     * the negative code listed beside it, so both keypads work.
     */
    public final void keyPressed(int i) {
        // 根据当前界面状态处理按键
        switch (state) {
            case 0: // 等待确认键进入主界面
                // Only -5 leaves the title prompt; KEY_NUM5 is not accepted here.
                if (i == -5) {
                    state = 1;
                }
                break;
            case 1: // 主界面
                // Keys are dropped until the backdrop has finished expanding, so the selection
                // cannot change while the highlight is hidden.
                if (introActive) {
                    return;
                }

                switch (i) {
                    default:
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        switch (selection) {
                            case 0: // 开始游戏
                                // With a save present, a new game first asks for confirmation in
                                // state 6; without one, loading starts straight away with the true
                                // flag.
                                if (game.hasSave) {
                                    state = 6;
                                } else {
                                    game.startLoad(true);
                                }
                                break;
                            case 1: // 继续游戏
                                // Restores saved progress and coins before starting the load with
                                // false, the opposite flag from the new-game path.
                                game.loadProgress();
                                GameCanvas.loadCoins();
                                game.startLoad(false);
                                break;
                            case 2: // 更多游戏
                                // Rows 2 and 6 both go to state 8 and differ only in the option
                                // value that LogoScreen receives before it loads its assets.
                                subScreen.option = 2;
                                subScreen.loadExitAssets();
                                state = 8;
                                break;
                            case 3: // 游戏设置
                                state = 2;
                                // Music stops while settings are open; leaving settings restarts
                                // it with playLooped(0).
                                GameCanvas.musicManager.stopPlayback();
                                break;
                            case 4: // 游戏帮助
                                state = 4;
                                break;
                            case 5: // 游戏关于
                                state = 9;
                                break;
                            case 6: // 退出游戏
                                subScreen.option = 0;
                                subScreen.loadExitAssets();
                                state = 8;
                                break;
                        }
                        break;
                    case Canvas.KEY_NUM2:
                    case -1:
                        // Moving up wraps row 0 to 6. With no save, landing on row 1 jumps on to
                        // row 0, so moving up from row 2 goes straight to row 0.
                        selection--;
                        if (selection < 0) {
                            selection = menuLabels.length - 1;
                        }
                        if ((!game.hasSave) && (selection == 1)) {
                            selection = 0;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                    case -2:
                        // Moving down wraps row 6 to 0. With no save, landing on row 1 jumps to
                        // row 2, so moving down from row 0 skips the continue row.
                        selection++;
                        if (selection >= menuLabels.length) {
                            selection = 0;
                        }
                        if ((!game.hasSave) && (selection == 1)) {
                            selection = 2;
                        }
                        break;

                }
                break;
            case 2: // 游戏设置子界面
                switch (i) {
                    default:
                        break;
                    case Canvas.KEY_NUM5:
                    case -7:
                        // Saves before leaving and puts focus back on the sound row; resetIntro
                        // makes the menu backdrop expand again.
                        game.saveProgress();
                        subSelection = 0;
                        state = 1;
                        GameCanvas.musicManager.playLooped(0);
                        resetIntro();
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        if (subSelection == 0) {
                            // GameCanvas.volume is the sound switch and only ever takes 0
                            // (off) or 4 (on). Both left and right flip it, so either key toggles.
                            // It must stay within 0..4 because it indexes the five-entry
                            // volumeLabels.
                            if (GameCanvas.volume != 0) {
                                GameCanvas.volume = 0;
                            } else {
                                GameCanvas.volume = 4;
                            }
                        } else if (subSelection == 1) {
                            // Difficulty stops at 0 instead of wrapping, keeping speedLabels in
                            // range.
                            game.difficulty--;
                            if (game.difficulty < 0) {
                                game.difficulty = 0;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        if (subSelection == 0) {
                            if (GameCanvas.volume != 4) {
                                GameCanvas.volume = 4;
                            } else {
                                GameCanvas.volume = 0;
                            }
                        } else if (subSelection == 1) {
                            // Difficulty stops at 2, the last index of speedLabels.
                            game.difficulty++;
                            if (game.difficulty > 2) {
                                game.difficulty = 2;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM8:
                    case -2:
                        // 下移：两个子项之间循环
                        subSelection++;
                        if (subSelection > 1) {
                            subSelection = 0;
                        }
                        break;
                    case Canvas.KEY_NUM2:
                    case -1:
                        // 上移
                        subSelection--;
                        if (subSelection < 0) {
                            subSelection = 1;
                        }
                        break;
                }
                break;
            case 4: // 游戏帮助界面
                switch (i) {
                    default:
                        break;
                    // helpPage runs 1..4 and wraps, matching the four pages of helpTexts, which
                    // are read at helpPage - 1.
                    case Canvas.KEY_NUM4:
                    case -3:
                        helpPage--;
                        if (helpPage <= 0) {
                            helpPage = 4;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        helpPage++;
                        if (helpPage > 4) {
                            helpPage = 1;
                        }
                        break;
                    // Only -7 leaves help; it resets the page so the next visit opens on page 1.
                    case -7:
                        state = 1;
                        helpPage = 1;
                        resetIntro();
                        break;
                }
                break;
            case 5: // 按键交给子界面处理
                // Keys go to LogoScreen, while update draws nothing for this state.
                subScreen.handleKey(i);
                break;
            case 6: // 确认开始游戏界面
                switch (i) {
                    default:
                        break;
                    // Key 1 starts a new game whichever button has focus, matching the "1:" prefix
                    // on the first button label.
                    case Canvas.KEY_NUM1:
                        game.startLoad(true);
                        confirmFocus = 0;
                        return;
                    // Left and right codes move focus, wrapping between the two buttons.
                    case -4:
                        confirmFocus++;
                        if (confirmFocus > 1) {
                            confirmFocus = 0;
                        }
                        break;
                    case -3:
                        confirmFocus--;
                        if (confirmFocus < 0) {
                            confirmFocus = 1;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        // Focus 0 overwrites the save by starting a new game. Focus 1 returns to
                        // the menu on the continue row, resets focus to 1 for the next visit and
                        // replays the expansion.
                        if (confirmFocus == 0) {
                            game.startLoad(true);
                        } else if (confirmFocus == 1) {
                            state = 1;
                            confirmFocus = 1;
                            selection = 1;
                            resetIntro();
                        }
                        break;
                    // Key 2 also returns to the continue row but does not call resetIntro. The
                    // expansion had already finished before the menu led here, so the menu appears
                    // fully open.
                    case Canvas.KEY_NUM2:
                        state = 1;
                        confirmFocus = 1;
                        selection = 1;
                        break;
                }
                break;
            case 7: // 开机画面
                // Only subState 0 reacts to keys; every other splash sub-state ignores input.
                switch (subState) {
                    default:
                        break;
                    case 0: // 左右软键选择是否开启声音
                        switch (i) {
                            default:
                                break;
                            case -6:
                                // The sound choice is stored in volume as 4 or 0, the same encoding
                                // the settings screen uses. -6 and -7 are the two soft keys noted
                                // above.
                                GameCanvas.volume = 4;
                                // Loads LogoScreen's assets and moves to subState 1, where update
                                // draws LogoScreen's frames instead of the splash.
                                subScreen.loadAssets();
                                subState = 1;
                                break;
                            case -7:
                                GameCanvas.volume = 0;
                                subScreen.loadAssets();
                                subState = 1;
                                break;
                        }
                        break;
                }
                break;
            case 8: // 游戏更多游戏和退出游戏界面
                // Keys go to LogoScreen for both the more-games screen and the exit screen.
                subScreen.handleKey(i);
                break;
            case 9: // 游戏关于界面
                switch (i) {
                    default:
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        // aboutPage runs 1..3 and wraps, matching the three pages of aboutTexts.
                        aboutPage--;
                        // Going left from page 1 wraps to page 3.
                        if (aboutPage <= 0) {
                            aboutPage = 3;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        aboutPage++;
                        if (aboutPage > 3) {
                            aboutPage = 1;
                        }
                        break;
                    // Only -7 leaves the about screen, resetting it to page 1 and replaying the
                    // menu expansion.
                    case -7:
                        state = 1;
                        aboutPage = 1;
                        resetIntro();
                        break;
                }
                break;
        }
    }

    /**
     * Key releases have no effect on any menu screen.
     */
    public final void keyReleased(int i) {
    }

    /**
     * Counts calls into tickCount and wraps it at 200000.
     */
    public final void reset() {
        tickCount++;
        if (tickCount > 199999) {
            tickCount = 0;
        }
        return;
    }

    /**
     * Restarts the backdrop expansion from a 10-pixel band. It is called on each return to the
     * menu from settings, help, about, and the confirmation's focus-1 path.
     */
    public final void resetIntro() {
        introActive = true;
        introOffset = 0;
    }

    /**
     * Draws one frame for the current state and also advances the blink and expansion animations,
     * so their speed follows the rate at which this is called.
     */
    public final void update() {
        switch (state) { // 0=标题, 1=主菜单, 2=游戏设置, 4=帮助, 6=确认, 7=开机画面, 8=子界面, 9=关于
            case 0:
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Anchor 3 is HCENTER | VCENTER, so the title is centred on the point (120, 115).
                GameCanvas.graphics.drawImage(titleImage, 120, 115, 3);
                GameCanvas.graphics.setColor(0xffffff);
                if (blinkTimer < 400 && blinkOn) {
                    // Centres the prompt horizontally and sets it 60 pixels above the text line at
                    // the bottom; with a 16-pixel font on a 320-pixel screen, its top is at y =
                    // 244.
                    GameCanvas.graphics.drawString("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", (GameCanvas.screenWidth >> 1) - (GameCanvas.font.stringWidth("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed") >> 1), GameCanvas.screenHeight - GameCanvas.font.getHeight() - 60, 0);
                }
                // Flips on every multiple of 8, so the prompt shows for eight frames and hides for
                // eight. On the first frame the timer is 0, which turns blinkOn from false to
                // true.
                if (blinkTimer % 8 == 0) {
                    blinkOn = !blinkOn;
                }
                blinkTimer++;
                if (blinkTimer >= 400) {
                    blinkTimer = 0;
                }
                return;
            case 7: // 开机画面
                // On subState 2 this frame draws nothing. loadImages sets state to 0, so the next
                // call draws the title prompt, and the music starts here once.
                switch (subState) {
                    case 0: // 绘制开机画面与标题
                        subScreen.drawSplash();
                        GameCanvas.graphics.drawImage(titleImage, 120, 115, 3);
                        return;
                    case 1: // 子界面绘制
                        subScreen.drawFrame();
                        return;
                    case 2: // 重新加载界面并播放音乐
                        loadImages();
                        GameCanvas.musicManager.playLooped(0);
                        break;
                }
                break;
            case 1: // 主界面
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // 更新图片渐入帧号
                if (GameCanvas.tick % 4 == 0) {
                    introFrame++;
                    if (introFrame > 2) {
                        introFrame = 0;
                    }
                }
                // 绘制菜单背景，按展开进度裁剪
                int x2 = GameCanvas.screenWidth >> 1;
                int y2 = GameCanvas.screenHeight >> 1;
                // Clips to a band centred on y2. At introOffset 0 it covers y2 - 5 to y2 + 5; at
                // 20 it covers y2 - 105 to y2 + 105. The clip is then reset to the full screen so
                // later drawing is not cut off.
                GameCanvas.graphics.setClip(0, y2 - introOffset * 5 - 5, GameCanvas.screenWidth, (introOffset * 10) + 10);
                GameCanvas.graphics.drawImage(menuIcons[1], x2, y2, 3);
                GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (!introActive) {
                    // The highlight's centre is at y2 - 89 + 29 * selection; on a 320-pixel screen
                    // that runs from 71 for row 0 to 245 for row 6.
                    GameCanvas.graphics.drawImage(menuIcons[0], x2, (y2 - 87 - 15) + (selection * 29) + 13, 3);
                }
                // Row 2 gets its overlay one pixel left of centre, and this is drawn even while
                // the expansion is still running.
                if (selection == 2) {
                    GameCanvas.graphics.drawImage(menuIcons[2], (x2 - 1), (y2 - 87 - 15) + (selection * 29) + 13, 3);
                }

                // 推进展开动画
                if (introActive) {
                    // Grows by one per frame and stops when it reaches 20, since it only grows
                    // while introActive is true; a full reveal takes 20 frames.
                    introOffset++;
                    if (introOffset == 20) {
                        introActive = false;
                    }
                }
                return;
            case 2:
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.graphics.setColor(0xffffff);
                // Anchor 3 centres the backdrop at the screen middle, raised by 5 pixels.
                GameCanvas.graphics.drawImage(popupImage, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 5, 3);
                // 声音开关
                if (subSelection == 0) {
                    GameCanvas.graphics.setColor(0x00ff00);
                    // volume indexes volumeLabels directly, so it must stay within 0..4.
                    GameCanvas.graphics.drawString(volumeLabels[GameCanvas.volume], 75, 130, 0);
                } else {
                    GameCanvas.graphics.setColor(0xffffff);
                    GameCanvas.graphics.drawString(volumeLabels[GameCanvas.volume], 75, 130, 0);
                }
                // Only volume 4 shows the on marker; every other value shows off.
                if (GameCanvas.volume == 4) {
                    GameCanvas.graphics.drawString("< \u5f00 >", 121, 130, 0);
                } else {
                    GameCanvas.graphics.drawString("< \u5173 >", 121, 130, 0);
                }

                if (subSelection == 1) {
                    //画游戏速度
                    GameCanvas.graphics.setColor(0x00ff00);
                    // The focused settings row is drawn in green and the other in white.
                    GameCanvas.graphics.drawString(speedLabels[game.difficulty], 74, 160, 0);
                } else {
                    GameCanvas.graphics.setColor(0xffffff);
                    GameCanvas.graphics.drawString(speedLabels[game.difficulty], 74, 160, 0);
                }


                GameCanvas.graphics.setColor(0xffffff);
                // The literal string is the same text as buttonLabels[1], whose width sets x so
                // the label ends 5 pixels from the right edge of the view.
                GameCanvas.drawShadowText("\u8fd4\u56de", game.viewWidth - GameCanvas.font.stringWidth(buttonLabels[1]) - 5, game.viewHeight - GameCanvas.font.getHeight() - 5);
                return;
            case 4:
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // A 220 by 200 filled panel at (10, 60), framed by four round rectangles, each one
                // pixel further in; drawAbout repeats the same frame.
                GameCanvas.graphics.setColor(0x52);
                GameCanvas.graphics.fillRect(10, 60, 220, 200);
                GameCanvas.graphics.setColor(0x255d7);
                GameCanvas.graphics.drawRoundRect(10, 60, 220, 200, 5, 5);
                GameCanvas.graphics.setColor(0x2d8de4);
                GameCanvas.graphics.drawRoundRect(11, 61, 218, 198, 5, 5);
                GameCanvas.graphics.drawRoundRect(12, 62, 216, 196, 5, 5);
                GameCanvas.graphics.setColor(0x84ffff);
                GameCanvas.graphics.drawRoundRect(13, 63, 214, 194, 5, 5);
                GameCanvas.graphics.drawRoundRect(14, 64, 212, 192, 5, 5);
                GameCanvas.graphics.setColor(0xffffff);
                // helpPage is 1-based, so page n reads helpTexts[n - 1], one line every 20 pixels
                // from y = 85.
                for (int n = 0; n < helpTexts[-1 + helpPage].length; n++) {
                    GameCanvas.graphics.drawString(helpTexts[-1 + helpPage][n], 30, 85 + n * 20, 0);
                }
                // The page counter sits at (103, 235), between the two helpImages drawn at x = 92
                // and x = 139.
                GameCanvas.graphics.drawString((new StringBuffer()).append(helpPage).append("/4").toString(), 103, 235, 0);
                game.drawImageClipped(game.helpImages[0], 92, 236);
                game.drawImageClipped(game.helpImages[1], 139, 236);
                GameCanvas.drawShadowText(buttonLabels[1], game.viewWidth - GameCanvas.font.stringWidth(buttonLabels[1]) - 5, game.viewHeight - GameCanvas.font.getHeight() - 5);
                return;
            case 5:
                // Draws nothing; LogoScreen handles this state.
                return;
            case 6:
                drawConfirm();
                return;
            case 8:
                subScreen.drawExit();
                return;
            case 9:
                drawAbout();
                return;
        }
    }

    /**
     * Lays out from the fixed 240 by 320 fields rather than the canvas size. Message lines are
     * centred at y = 115, 135 and 155, and the buttons sit at x = 78 and 133 on y = 185. The
     * focused button is then drawn again in green over its white copy.
     */
    private void drawConfirm() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawImage(popupImage, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 5, 3);
        GameCanvas.graphics.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            GameCanvas.graphics.drawString(confirmTexts[i], (screenWidth - GameCanvas.font.stringWidth(confirmTexts[i])) / 2, 10 + (screenHeight - 110) / 2 + i * 20, 0);
        }
        for (int i = 3; i < 5; i++) {
            GameCanvas.graphics.drawString(confirmTexts[i], (screenWidth - 200) / 2 + 58 + 55 * (i - 3), (screenHeight - 110) / 2 + 80, 0);
        }
        GameCanvas.graphics.setColor(0x00ff00);
        GameCanvas.graphics.drawString(confirmTexts[confirmFocus + 3], (screenWidth - 200) / 2 + 58 + 55 * confirmFocus, (screenHeight - 110) / 2 + 80, 0);
    }

    /**
     * Draws the same framed panel as help, with the current about page, a counter out of 3, the
     * two helpImages and the back label from aboutButtons[1].
     */
    private void drawAbout() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.graphics.setColor(0x52);
        GameCanvas.graphics.fillRect(10, 60, 220, 200);
        GameCanvas.graphics.setColor(0x255d7);
        GameCanvas.graphics.drawRoundRect(10, 60, 220, 200, 5, 5);
        GameCanvas.graphics.setColor(0x2d8de4);
        GameCanvas.graphics.drawRoundRect(11, 61, 218, 198, 5, 5);
        GameCanvas.graphics.drawRoundRect(12, 62, 216, 196, 5, 5);
        GameCanvas.graphics.setColor(0x84ffff);
        GameCanvas.graphics.drawRoundRect(13, 63, 214, 194, 5, 5);
        GameCanvas.graphics.drawRoundRect(14, 64, 212, 192, 5, 5);
        GameCanvas.graphics.setColor(0xffffff);
        for (int i = 0; i < aboutTexts[aboutPage - 1].length; i++) {
            GameCanvas.graphics.drawString(aboutTexts[aboutPage - 1][i], 30, 85 + i * 20, 0);
        }
        // String concatenation builds the counter, giving "2/3" on the second page.
        GameCanvas.graphics.drawString((aboutPage) + "/" + (3), 103, 235, 0);
        game.drawImageClipped(game.helpImages[0], 92, 236);
        game.drawImageClipped(game.helpImages[1], 139, 236);
        GameCanvas.drawShadowText(aboutButtons[1], game.viewWidth - GameCanvas.font.stringWidth(aboutButtons[1]) - 5, game.viewHeight - GameCanvas.font.getHeight() - 5);
    }

    /**
     * Clears each icon slot, then the array itself, along with the popup and title images, so they
     * can be garbage-collected once nothing else holds them.
     */
    public final void release() {
        for (int i = 0; i < menuIcons.length; i++) {
            menuIcons[i] = null;
        }
        menuIcons = null;
        popupImage = null;
        titleImage = null;
    }
}
