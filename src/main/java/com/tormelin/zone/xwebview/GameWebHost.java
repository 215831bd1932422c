package com.tormelin.zone.xwebview;

/**
 * A screen that hosts a web game; the game's page calls it through WebGameJsInterface.
 */
public interface GameWebHost {
    void createShortCut();

    void share(String title, String imgUrl, String intro, String url, String target);

    void refreshGame();

    void goGameCenter();

    void closeGame();
}
