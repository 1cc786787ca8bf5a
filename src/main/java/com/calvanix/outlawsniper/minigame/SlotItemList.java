/*
 * Holds a fixed table of nine slot items, each pairing a sprite file with a prize string, and
 * draws one of them with weighted odds. A uniform key from 1 to hk is mapped through hard-coded
 * key ranges to an index into items, so each item's chance is its range width divided by hk.
 */
package com.calvanix.outlawsniper.minigame;

import com.calvanix.outlawsniper.exceptions.StopDebugException;

/**
 * this is the master listing of items with their probability assigned.
 */
public class SlotItemList
{   
    // expected key range is between 1 and hk
    public static SlotMachineHelperClasses.SlotItem[] items = null;
    public static int hk = 460;
    
    static 
    {
        // Order matters: determineRandomWinner picks entries by index, so reordering this array
        // changes which item each key range, and so each probability, belongs to.
        items =
            new SlotMachineHelperClasses.SlotItem[]
            {
                new SlotMachineHelperClasses.SlotItem("seven-white.png",
                                "500g"),
                                
                new SlotMachineHelperClasses.SlotItem("bell.png",
                                "2g"),
                                
                new SlotMachineHelperClasses.SlotItem("diamond.png",
                                "10000g"),
                                
                new SlotMachineHelperClasses.SlotItem("bars-1.png",
                                "5g"),
                                
                new SlotMachineHelperClasses.SlotItem("cherry.png",
                                "1000c"),
                                
                new SlotMachineHelperClasses.SlotItem("bars-3.png",
                                "shirt_02.png"),
                                
                new SlotMachineHelperClasses.SlotItem("bars-2.png",
                                "10000c"),
                                
                new SlotMachineHelperClasses.SlotItem("seven-red.png",
                                "100000c"),
                                
                new SlotMachineHelperClasses.SlotItem("seven-blue.png",
                                "100g")
 
            };
     }
    /**
     * picks a random key and returns the sprite name of the item whose key range contains it
     */
    public static String findRandomItemToLandOn()
    {        
        int lowestKey = 1;
        // Math.random() is in [0,1), so the product lies in [0,460); floor gives 0 to 459, and
        // adding lowestKey gives 1 to 460. For example, 0.5 gives 230 + 1 = 231.
        int randomWinnerKey = (int) (Math.floor(Math.random() * (hk - lowestKey + 1))) + lowestKey;
        return determineRandomWinner(randomWinnerKey);
    }
    
    static String determineRandomWinner(int key1)
    {
        String winner = null;
            // The ranges tile 1 to 460 with no gaps: widths 10, 143, 3, 99, 125, 14, 46, 10 and 10
            // sum to 460, so items[2] lands 3 times in 460 and items[1] 143 times. Key 231 falls
            // in 157 to 255 and returns items[3].spriteName.
            if(key1 >= 1 && key1 <= 10)
                winner = items[0].spriteName;
            else if(key1 >= 11 && key1 <= 153)
                winner = items[1].spriteName;
            else if(key1 >= 154 && key1 <= 156)
                winner = items[2].spriteName;
            else if(key1 >= 157 && key1 <= 255)
                winner = items[3].spriteName;
            else if(key1 >= 256 && key1 <= 380)
                winner = items[4].spriteName;
            else if(key1 >= 381 && key1 <= 394)
                winner = items[5].spriteName;
            else if(key1 >= 395 && key1 <= 440)
                winner = items[6].spriteName;
            else if(key1 >= 441 && key1 <= 450)
                winner = items[7].spriteName;
            else if(key1 >= 451 && key1 <= 460)
                winner = items[8].spriteName;
            else
                StopDebugException.error("Could not determine random winner!");    
     
        
        // If StopDebugException.error returns, a key outside 1 to 460 reaches here with winner
        // still null.
        return winner;
    }
    
}
