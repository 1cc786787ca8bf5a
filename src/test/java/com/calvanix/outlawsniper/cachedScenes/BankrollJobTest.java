package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.iap.IAPItem;
import com.calvanix.outlawsniper.iap.IAPItems;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BankrollJobTest {

    private static final String SADDLE_BAG_OF_GOLD = "com.calvanix.deadoralive.iapitem.jr_level2prem";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0);
    }

    @After
    public void unpaidAgain() {
        MarketBillingService.setAnswerPaidForTest(false);
    }

    private static MainMenu openBankroll() {
        prefs().edit().putLong("com.calvanix.deadoralive.slotLaunch", System.currentTimeMillis()).commit(); // no daily spin offer today
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(1);
        MainMenu menu = (MainMenu) GameHarness.currentLayer();
        GameHarness.tapVisible(GameHarness.itemWithSelector(menu, "getMoreCurrencyCallback"));
        assertTrue(GameHarness.waitForLayer(IAPLayer.class, 10));
        for (int i = 0; i < 50 && !((IAPLayer) GameHarness.currentLayer()).storeScroller.getVisible(); i++) {
            GameHarness.advance(0.1); // the list shows half a second after entering
        }
        return menu;
    }

    private static CCMenuItem row(String marketId) {
        for (CCNode n : ((IAPLayer) GameHarness.currentLayer()).scrollingIAPMenu.getChildren()) {
            if (n.getUserData() instanceof IAPItem && ((IAPItem) n.getUserData()).marketID.equals(marketId)) {
                return (CCMenuItem) n;
            }
        }
        return null;
    }

    @Test
    public void theBankListsThePacksAnUnpaidPackCreditsNothingInviteOpensTheShareDialogAndCloseReturns() {
        openBankroll();
        assertEquals(15, IAPItems.itemOrder.size());
        CCMenuItem row = row(SADDLE_BAG_OF_GOLD);
        assertNotNull(row);
        long coins = prefs().getLong("com.calvanix.deadoralive.gold", 0);
        int gold = prefs().getInt("com.calvanix.deadoralive.slugs", 0);

        GameHarness.tapVisible(row);
        GameHarness.advance(1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.calvanix.outlawsniper.R.string.billing_not_supported_message), message);
        assertEquals(coins, prefs().getLong("com.calvanix.deadoralive.gold", 0));
        assertEquals(gold, prefs().getInt("com.calvanix.deadoralive.slugs", 0));

        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        GameHarness.tapVisible(GameHarness.itemWithSelector(GameHarness.currentLayer(), "getFreeCurrencyPressedInvite"));
        GameHarness.advance(0.5);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(com.calvanix.outlawsniper.R.id.edttxt_to_field));
        share.findViewById(com.calvanix.outlawsniper.R.id.btn_cancel).performClick();
        assertTrue(PresenceChannel.freeOnServer.get()); // Cancel frees the player for duels again

        GameHarness.tapVisible(GameHarness.itemWithSelector(GameHarness.currentLayer(), "getFreeCurrencyPressed"));
        GameHarness.advance(0.5);
        AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free offers are not available right now.", ((TextView) offers.findViewById(android.R.id.message)).getText().toString());
        offers.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        GameHarness.tapVisible(GameHarness.itemWithSelector(GameHarness.currentLayer(), "backButtonPressed"));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
    }

    @Test
    public void aPaidPackCreditsItsWorthOnceAndRefreshesTheStatsBar() {
        MainMenu menu = openBankroll();
        int gold = prefs().getInt("com.calvanix.deadoralive.slugs", 0);
        long coins = prefs().getLong("com.calvanix.deadoralive.gold", 0);
        IAPItem pack = (IAPItem) row(SADDLE_BAG_OF_GOLD).getUserData();
        MarketBillingService.setAnswerPaidForTest(true);

        GameHarness.tapVisible(row(SADDLE_BAG_OF_GOLD));
        GameHarness.advance(1);
        GameHarness.tapVisible(GameHarness.itemWithSelector(GameHarness.currentLayer(), "backButtonPressed"));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
        GameHarness.advance(1);

        assertEquals(gold + pack.itemWorthInCurrency, prefs().getInt("com.calvanix.deadoralive.slugs", 0));
        assertEquals(coins, prefs().getLong("com.calvanix.deadoralive.gold", 0));
        assertEquals(String.valueOf(gold + pack.itemWorthInCurrency), menu.userstatsbar.premNum.getString());
    }
}
