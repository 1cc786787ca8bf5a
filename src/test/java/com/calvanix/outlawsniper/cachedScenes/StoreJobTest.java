package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Map;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gameserver.GameServer;

/**
 * The store: buying, refusals for money and level, the starter gun, and the free barber.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0);
    }

    private static Store openStore() {
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(1);
        // the player's own sprite opens the store (placeholder art: the tap goes to its menu)
        GameHarness.tapInItsMenu(((MainMenu) GameHarness.currentLayer()).meSpriteButton);
        assertTrue(GameHarness.waitForLayer(Store.class, 10));
        GameHarness.advance(2);
        return (Store) GameHarness.currentLayer();
    }

    /** Taps the shown item with that selector (and that asset key in its data, if given). */
    private static void tapItem(String selector, String imageKey) {
        // Fails with the selector and key when nothing shown matches. Every tap is followed by 2 s
        // of game time.
        CCMenuItem item = shownItem(GameHarness.currentLayer(), selector, imageKey);
        assertNotNull(selector + " " + imageKey + " on screen", item);
        GameHarness.tapMenuItem(item);
        GameHarness.advance(2);
    }

    @SuppressWarnings("unchecked")
    private static CCMenuItem shownItem(CCNode node, String selector, String imageKey) {
        // An invisible node hides its whole subtree, so items under hidden panels are never
        // tapped.
        if (!node.getVisible()) {
            return null;
        }
        // A node matches only when the search from it returns the node itself, not a descendant.
        if (node instanceof CCMenuItem && node == GameHarness.itemWithSelector(node, selector)
                && (imageKey == null || node.getUserData() instanceof Map
                        && imageKey.equals(((Map<String, String>) node.getUserData()).get("ImageIndexKey")))) {
            return (CCMenuItem) node;
        }
        // A null child list counts as empty. The first match depth first wins.
        for (CCNode child : node.getChildren() == null ? java.util.Collections.<CCNode>emptyList() : node.getChildren()) {
            CCMenuItem item = shownItem(child, selector, imageKey);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The text shown in the running scene (the store and Lefty's speech bubble over it). */
    private static String shownText(CCNode node) {
        StringBuilder text = new StringBuilder();
        // A hidden node adds no text, nor does anything under it. Each label ends with a newline.
        if (node.getVisible()) {
            if (node instanceof CCLabel) {
                text.append(((CCLabel) node).getString()).append('\n');
            }
            for (CCNode child : node.getChildren() == null ? java.util.Collections.<CCNode>emptyList() : node.getChildren()) {
                text.append(shownText(child));
            }
        }
        return text.toString();
    }

    private static String shownText() {
        return shownText(CCDirector.sharedDirector().getRunningScene());
    }

    private static GameServer server() throws Exception {
        return GameServer.startInProcess();
    }

    @Test
    public void buyingAHatTakesItsPriceAndSavesIt() throws Exception {
        openStore();
        String did = GlobalDID.getDeviceId();
        long coins = prefs().getLong("com.calvanix.deadoralive.gold", 0);
        tapItem("wardrobeButtonClicked", null);
        tapItem("wardrobeAssetPressed", null); // hats, the first tile
        tapItem("swapAsset", "hat_01.png");
        tapItem("purchaseItemCallback", null);

        int price = AssetList.getAssetPriceGold(CharacterAssets.AssetType.tHat, "hat_01.png");
        // A price above zero, so the coin check proves a charge was made.
        assertTrue(price > 0);
        assertEquals(coins - price, prefs().getLong("com.calvanix.deadoralive.gold", 0));
        // Up to 50 steps of 0.1 s, 5 s, for the server to record the hat, then the same again for
        // the coins.
        for (int i = 0; i < 50 && !server().player(did).assets.toString().contains("hat_01.png"); i++) {
            GameHarness.advance(0.1);
        }
        assertTrue(server().player(did).assets.toString(), server().player(did).assets.toString().contains("hat_01.png"));
        for (int i = 0; i < 50 && !server().player(did).coins.equals(String.valueOf(coins - price)); i++) {
            GameHarness.advance(0.1);
        }
        assertEquals(String.valueOf(coins - price), server().player(did).coins);

        // Two backs close the wardrobe panels before the exit.
        tapItem("storeBackButtonPressed", null);
        tapItem("storeBackButtonPressed", null);
        tapItem("exitStoreWithAnimation", null);
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
    }

    @Test
    public void withoutEnoughMoneyTheBubbleSaysSoAndNothingIsTaken() throws Exception {
        // No coins and no gold, so a hat priced above zero cannot be bought.
        prefs().edit().putLong("com.calvanix.deadoralive.gold", 0).putInt("com.calvanix.deadoralive.slugs", 0).commit();
        openStore();
        String did = GlobalDID.getDeviceId();
        tapItem("wardrobeButtonClicked", null);
        tapItem("wardrobeAssetPressed", null);
        tapItem("swapAsset", "hat_01.png");
        tapItem("purchaseItemCallback", null);

        assertTrue(shownText(), shownText().contains("don't have enough money"));
        assertEquals(0, prefs().getLong("com.calvanix.deadoralive.gold", -1));
        assertFalse(server().player(did).assets.toString().contains("hat_01.png"));
    }

    @Test
    public void anItemAboveThePlayersLevelSaysWhichLevelItNeeds() throws Exception {
        Store store = openStore();
        String worn = store.app.getCharacterAssets().getAsset(CharacterAssets.AssetType.tHat).getCurrentImageIndex();
        String locked = null;
        // Sorted order picks the same hat every run: the first whose level is above 1.
        for (String hat : new java.util.TreeSet<String>(AssetList.hatSpriteIds.keySet())) {
            if (locked == null && AssetList.getAssetLevel(CharacterAssets.AssetType.tHat, hat) > 1) {
                locked = hat;
            }
        }
        long coins = prefs().getLong("com.calvanix.deadoralive.gold", 0);
        tapItem("wardrobeButtonClicked", null);
        tapItem("wardrobeAssetPressed", null);
        tapItem("swapAsset", locked);
        tapItem("purchaseItemCallback", null);

        int level = AssetList.getAssetLevel(CharacterAssets.AssetType.tHat, locked);
        assertTrue(shownText(), shownText().contains("Level " + level + " required"));
        // The refusal charged nothing.
        assertEquals(coins, prefs().getLong("com.calvanix.deadoralive.gold", 0));

        // Cancel closes the panel and the preview comes off (cancelPurchaseCallback is overloaded)
        tapItem("cancelPurchaseCallback", null);
        assertFalse(store.buyItemMenu.getChildByTag(11122).getVisible());
        // The hat worn before the preview is back on.
        assertEquals(worn, store.app.getCharacterAssets().getAsset(CharacterAssets.AssetType.tHat).getCurrentImageIndex());
    }

    @Test
    public void theStarterGunHasNoSellButton() {
        Store store = openStore();
        tapItem("gunsButtonClicked", null);
        tapItem("showMyGuns", null);
        tapItem("swapGunAsset", null); // the one gun owned: the starter gun

        CCNode sell = store.buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellButton);
        assertNotNull(shownItem(GameHarness.currentLayer(), "useGun", null));
        // The use button shows, so the panel is open, yet it has no sell button.
        assertFalse(sell.getVisible());

        // Back (overloaded, as Cancel) closes the panel
        tapItem("backButtonFromOwnedAsset", null);
        assertFalse(store.buyItemMenu.getChildByTag(Tags.MamboTag.kTagBackFromIndividualAsset).getVisible());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a tall phone: with the placeholder art the exit button covers the barber's on a short one
    public void barberItemsAreFree() throws Exception {
        Store store = openStore();
        long coins = prefs().getLong("com.calvanix.deadoralive.gold", 0);
        int gold = prefs().getInt("com.calvanix.deadoralive.slugs", 0);
        tapItem("barberButtonClicked", null);
        tapItem("barberShopAssetPressed", null); // eyes
        String eyes = null; // a tile other than the one worn from the start
        // Sorted order picks the same face every run: the first that isn't the default frame.
        for (String face : new java.util.TreeSet<String>(AssetList.faceSpriteIds.keySet())) {
            if (eyes == null && !face.equals(AssetList.getDefaultFrame(CharacterAssets.AssetType.tFace))) {
                eyes = face;
            }
        }
        tapItem("swapAsset", eyes);

        // the panel shows no price in coins (11126/11127) nor in gold (11128/11129)
        for (int tag : new int[] { 11126, 11127, 11128, 11129 }) {
            assertFalse(String.valueOf(tag), store.buyItemMenu.getChildByTag(tag).getVisible());
        }
        // Choosing the face took neither coins nor gold.
        assertEquals(coins, prefs().getLong("com.calvanix.deadoralive.gold", 0));
        assertEquals(gold, prefs().getInt("com.calvanix.deadoralive.slugs", 0));
    }
}
