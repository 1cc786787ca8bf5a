package com.calvanix.outlawsniper;

import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.AssetListItem;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.GunListItem;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList.BadGunListItemException;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.HashMap;

// What SharedShooter and PvPShootout need to show and fire a gun, built from the gun's AssetList item.
// The on-screen geometry is not in the tree: these are plain values relative to the window.
public class GunInfo {
    private static final String TAG = "GunInfo";

    public enum GunType { tPistol, tShotgun, tRifle }

    // one instance per gun sprite name: SharedShooter compares guns by identity
    static HashMap<String, GunInfo> gunInfos = new HashMap<String, GunInfo>();

    public String spriteName;
    public GunType gunType;
    public int max_ammo;

    public String gunScopeFilename1, gunScopeFilename2, gunScopeFilename3;
    public String backsideImageFilename;
    public String cylinderImageFilename;
    public String bulletBackFilename;
    public String reloadHighlight;
    public String opponentBullet;

    public ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
    public ArrayList<CCSpriteFrame> noBulletFrames = new ArrayList<CCSpriteFrame>();

    // scales are target widths (SharedShooter divides them by the sprite's width), except the cylinder's
    public CGPoint gunNormalPosition, gunFirePosition, gunReloadPosition, cylinderStartPosition, cylinderEndPosition;
    public float gunNormalScale, gunNormalRotation;
    public float gunFireScale, gunFireRotation;
    public float gunReloadScale, gunReloadRotation;
    public float cylinderStartScale, cylinderStartRotation;
    public float cylinderEndScale, cylinderEndRotation;

    // bullet slots in the local coordinates of a 256x256 cylinder / gun back
    // (SharedShooter.checkForReload turns them about 128,128). The rifle's are: the bullet wrapper's
    // place on the gun back, then the bullet's start and its place in the chamber, inside that wrapper.
    public ArrayList<CGPoint> reloadPos = new ArrayList<CGPoint>();

    GunInfo(String spriteName, GunListItem item) {
        this.spriteName = spriteName;
        gunType = item.gunType;
        max_ammo = (int) item.maxAmmo;
        gunScopeFilename1 = item.gunScopeFilename1;
        gunScopeFilename2 = item.gunScopeFilename2;
        gunScopeFilename3 = item.gunScopeFilename3;
        backsideImageFilename = item.gunBackFilenames;
        cylinderImageFilename = item.gunCylinderFilenames;
        bulletBackFilename = item.gunBulletBackFilenames;
        opponentBullet = item.opponentBullet;

        // the frames are animPref_0.png, animPref_1.png ...; the last one is the back side
        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        for (int i = 0; !(item.animPref + "_" + i + ".png").equals(backsideImageFilename); i++) {
            frames.add(cache.getSpriteFrame(item.animPref + "_" + i + ".png"));
        }
        noBulletFrames.add(frames.get(0));

        CGSize s = CCDirector.sharedDirector().winSize();
        gunNormalPosition = CGPoint.make(s.width * 0.7f, s.height * 0.15f);
        gunNormalScale = s.width * 0.5f;
        gunFirePosition = CGPoint.make(s.width * 0.7f, s.height * 0.15f);
        gunFireScale = s.width * 0.5f;
        gunReloadPosition = CGPoint.make(s.width * 0.5f, s.height * 0.4f);
        gunReloadScale = s.width * 0.8f;
        cylinderStartPosition = CGPoint.make(s.width * 0.7f, s.height * 0.15f);
        cylinderStartScale = 1.0f; // SharedShooter scales the cylinder back to 1.0 after a reload
        cylinderEndPosition = CGPoint.make(s.width * 0.5f, s.height * 0.4f);
        cylinderEndScale = 1.5f;

        switch (gunType) {
        case tPistol:
            reloadHighlight = "revolver_highlight.png";
            for (int i = 0; i < 6; i++) {
                double a = Math.toRadians(90 + 60 * i);
                reloadPos.add(CGPoint.make(128 + 80 * Math.cos(a), 128 + 80 * Math.sin(a)));
            }
            break;
        case tShotgun:
            reloadHighlight = "shotgun_highlight.png";
            reloadPos.add(CGPoint.make(96, 128));
            reloadPos.add(CGPoint.make(160, 128));
            break;
        case tRifle:
            reloadHighlight = "rifle_highlight.png";
            reloadPos.add(CGPoint.make(128, 128));
            reloadPos.add(CGPoint.make(0, -64));
            reloadPos.add(CGPoint.make(0, 0));
            break;
        }
    }

    public static GunInfo getGunInfoFromAsset(CharacterAssets.Asset gunAsset) {
        return getGunInfo(gunAsset.getCurrentImageIndex());
    }

    public static GunInfo getGunInfoFromGunSpriteName(String spriteName) {
        if (!AssetList.gunSpriteIds.containsKey(spriteName)) {
            MLog.e(TAG, "unknown gun " + spriteName + ", using the peacemaker");
            spriteName = "peacemaker_01.png";
        }
        return getGunInfo(spriteName);
    }

    public static GunType getGunTypeFromAsset(CharacterAssets.Asset gun) {
        return AssetList.gunSpriteIds.get(gun.getCurrentImageIndex()).gunType;
    }

    static GunInfo getGunInfo(String spriteName) {
        GunInfo gi = gunInfos.get(spriteName);
        if (gi == null) {
            AssetListItem item = AssetList.gunSpriteIds.get(spriteName);
            if (!(item instanceof GunListItem)) {
                throw new BadGunListItemException("No gun list item for " + spriteName);
            }
            gi = new GunInfo(spriteName, (GunListItem) item);
            gunInfos.put(spriteName, gi);
        }
        return gi;
    }

    @Override
    public String toString() {
        return spriteName + " (" + gunType + ", " + max_ammo + " bullets)";
    }
}
