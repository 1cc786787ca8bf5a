/*
 * Exercises the leaderboard screens through the static GameHarness helpers. The first test seeds a
 * winning player on the server, opens the top board, then picks a country from the selector. The
 * second picks a country whose board has no rows. The third calls fetchLeaderboard directly to see
 * how the title follows the code. The private helpers open the board from the main menu, find a
 * selector row by the country code in its user data, read the title label by tag and count the
 * list's children.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static com.calvanix.outlawsniper.GameHarness.*;
import static org.junit.Assert.*;

import com.calvanix.outlawsniper.scenes.Tags;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboards, the global top and by country. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobTest {

    @Test
    public void rankingsShowTheTopThenACountryBoardAndCloseReturnsToTheMainMenu() {
        // These two server calls create a player named Wyatt under did rival19 and record a win
        // for him, so the global board has his name to show.
        server("/multi/createName?did=rival19&name=Wyatt");
        server("/multi/setFightWinnerEndTimeAndMatchResult?did=rival19&winnerId=rival19");
        openTopBoard();
        assertTrue(waitFor(() -> labels().contains("Wyatt"), 10));
        assertEquals("Global", title());

        tapItem(item("loadMenuSelect"));
        assertTrue(waitForLayer(SelectLeaderboard.class, 5));
        tapItem(row("sa"));
        assertTrue(waitForLayer(Leaderboard.class, 5));
        assertEquals("Saudi arabia", title());

        tapItem(item("backButtonPressed"));
        assertTrue(waitForLayer(MainMenu.class, 5));
    }

    @Test
    public void aBoardWithNoRowsShowsAnEmptyList() {
        openTopBoard();
        tapItem(item("loadMenuSelect"));
        assertTrue(waitForLayer(SelectLeaderboard.class, 5));
        tapItem(row("us"));
        assertTrue(waitForLayer(Leaderboard.class, 5));
        assertTrue(waitFor(() -> rowsShown() == 0, 10)); // no "Loading..." and no row
    }

    @Test
    public void theTitleIsGlobalForACodeTheMapLacks() {
        openTopBoard();
        Leaderboard board = (Leaderboard) currentLayer();
        board.fetchLeaderboard("fr");
        assertEquals("France", title());
        board.fetchLeaderboard("xx");
        assertEquals("Global", title());
    }

    private static void openTopBoard() {
        launchNamed("Slim");
        assertTrue(waitForLayer(MainMenu.class, 60));
        tapItem(item("rankingsCallback"));
        assertTrue(waitForLayer(Leaderboard.class, 5));
    }

    private static CCMenuItem row(String code) {
        for (CCMenuItem row : items("loadLeaderboard")) {
            if (code.equals(row.getUserData())) {
                return row;
            }
        }
        // Failing here with the code in the message keeps a missing row from turning into a null
        // tap later.
        throw new AssertionError("no row for " + code);
    }

    private static String title() {
        return ((CCLabel) currentLayer().getChildByTag(Tags.MamboTag.kLeaderBoardName)).getString();
    }

    /** The rows of the board's list: one light or dark bar each. */
    private static int rowsShown() {
        // A scrolling menu whose children list is null counts as having zero rows.
        return ((BaseLeaderboard) currentLayer()).scrollingIAPMenu.getChildren() == null ? 0
                : ((BaseLeaderboard) currentLayer()).scrollingIAPMenu.getChildren().size();
    }
}
