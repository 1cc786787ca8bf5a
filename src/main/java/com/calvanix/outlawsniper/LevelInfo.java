package com.calvanix.outlawsniper;

/** One row of the level table (see Levels). */
public class LevelInfo {

    public int level_num;
    /** total XP over the lifetime at which this level is complete and the next one begins */
    public long xp_required;
    /** XP a win at this level adds */
    public int xp_per_win;
    /** coin bounty for beating a player of this level */
    public int reward_per_win;
    /** maximum health of a player of this level */
    public int health;
    /** damage of poison and exploding ammo at this level */
    public int ammoDamage;
    /** gun damage at this level: base, and the prefix and suffix bonuses */
    public int baseDamage;
    public int preDamage;
    public int sufDamage;
    /** coin price of a gun of each rarity */
    public float gun_normal_price;
    public float gun_exceptional_price;
    public float gun_crafted_price;
    public float gun_rare_price;
    /** coin price of the supplies */
    public float small_health_price;
    public float large_health_price;
    public float ammo_pack_price;
    /** coins in the IAP packs jr_level1noprem .. jr_level7noprem */
    public float pricePoint1;
    public float pricePoint2;
    public float pricePoint3;
    public float pricePoint4;
    public float pricePoint5;
    public float pricePoint6;
    public float pricePoint7;
}
