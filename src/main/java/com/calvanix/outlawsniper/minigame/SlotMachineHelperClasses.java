/*
 * Builds one reel of a slot machine. SlotItem holds sprite and prize names, SlotSprite draws one,
 * and SlotColumnPositioner stacks the sprites vertically under contiguous integer keys, moving the
 * lowest sprite above the highest as the stack scrolls down. SlotColumn clips the stack to a
 * window and, once spinColumn sets a winner and start time, scrolls it each frame at a slowing
 * speed, crawls back when the winner passes just below the stop line, stops when the winner sits
 * on it, and then calls back its SlotMachine layer.
 */
package com.calvanix.outlawsniper.minigame;

import com.calvanix.cocos2d.subclasses.ClippingNode;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.cachedScenes.SlotMachine;
import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class SlotMachineHelperClasses
{
    /**
     * Read once when the class loads, so every column sizes its speeds, clip window and stop
     * offsets from the window size at that moment.
     */
    static CGSize screenSize = CCDirector.sharedDirector().winSize();
    
    
    public static class SlotItem
    {
        public String spriteName;
        public String prizeName;
        public int numOccurrences;
        
        public SlotItem(String spriteName, String prizeName)
        {
            this.spriteName = spriteName;
            this.prizeName = prizeName;
        }
        
    }
    
    public static class SlotSprite extends CCSprite
    {
        public SlotItem prize;
        
        SlotSprite(SlotItem prize)
        {
            super(prize.spriteName, true);
            this.prize = prize;
        }
        
        public static SlotSprite sprite(SlotItem prize)
        {
            return new SlotSprite(prize);
        }
    }
    
    public static class SlotColumnPositioner extends CCNode
    {
        /**
         * Keys always form the contiguous range lowKey to highKey: the constructor uses 0 down to
         * -(n-1), and each recycle removes lowKey and adds highKey + 1, which is what lets the
         * lookup loops call get(i) for every key.
         */
        HashMap<Integer, SlotSprite> slotSprites;
        CGPoint clippedPosition;
        /**
         * These sentinels are replaced on the first loop pass; with an empty prizeList they stay,
         * leaving lowKey above highKey.
         */
        int lowKey = 99999;
        int highKey = -99999;
        String winner = "";
        int winnerKey = 99999;
        SlotColumnPositioner(SlotItem[] prizeList, CGPoint position)
        {
            clippedPosition = position;
            slotSprites = new HashMap<Integer, SlotSprite>();
            float prevHeight = 0;
            for (int i = 0;i < prizeList.length; i++)
            {
                MLog.i(TAG, "loading sprite = "+prizeList[i].spriteName);
                SlotSprite item = SlotSprite.sprite(prizeList[i]);
                item.setScaleAsPercentPWidthAssumingParentScale(0.2495f);
                // Each sprite sits i times the mean of its own and the previous height below the
                // screen top; with equal heights h this stacks them edge to edge, e.g. h = 100 on
                // a 480-high screen gives y = 480, 380, 280.
                item.setPosition(0, screenSize.height - (i * ((item.getBoundingBox().size.height*0.5f) + (prevHeight*0.5f))));
                prevHeight = item.getBoundingBox().size.height;
                addChild(item, 10, i);
                // The index is negated, so the sprite lowest on screen has the smallest key:
                // lowKey ends at -(n-1) and highKey at 0.
                slotSprites.put(-i, item);
                if(-i < lowKey)
                {
                    lowKey = -i;
                }
                if(-i > highKey)
                {
                    highKey = -i;
                }
            }
        }
        
        /**
         * Returns the key of the sprite whose y, plus this node's y, lies nearest to variance, but
         * only within 2 units when variance is 0 or 10 units when it is negative; otherwise,
         * including any positive variance, it returns null. Node y -380 with sprite y 381 gives
         * distance 1, close enough for variance 0.
         */
        public Integer getCurrentSelectionKey(float variance)
        {
            float nearDistance = 99999;
            int sk = 99999;
            for (int i = lowKey; i <= highKey; i++)
            {
                SlotSprite item = slotSprites.get(i);
                float height = item.getPosition().y;
                float distance = Math.abs(getPosition().y + height - variance);
                if(item.prize.spriteName.equalsIgnoreCase(winner))
                    winnerKey = i;
                
                if (distance < nearDistance)
                {
                    nearDistance = distance;
                    sk = i;

                }
            }
            
            MLog.i(TAG, "closest distance = " + String.valueOf(nearDistance));
            Integer ret = null;
            if(variance == 0 && nearDistance < 2.0f)
                ret = sk;
            else if(variance < 0 && nearDistance < 10.0f)
                ret = sk;
            
            return ret;
        }
        
        public String getCurrentSelection(float variance)
        {
            Integer sk = getCurrentSelectionKey(variance);
            if(sk == null)
                return null;
            
            SlotSprite item = slotSprites.get(sk);
            return item.prize.spriteName;
        }
        
        /**
         * ip is the lowest sprite's local y; the test is true once that sprite, in the parent's
         * coordinates, is more than a screen width below the clip window's bottom. For example,
         * width 320, clip bottom 144, sprite y -100 and node y -400 give -180 < 144.
         */
        boolean determineIfRepositionNecessary(float ip)
        {
            MLog.i(TAG,"ip = "+ip +" position = " + getPosition().y +", clipped position = " +clippedPosition.y);
            if (ip + getPosition().y + screenSize.width < clippedPosition.y)
            {
                MLog.i(TAG, "true");
                return true;
            }

            MLog.i(TAG, "false");
            return false;
        }
        
        void repositionLowSprite()
        {
            // Moves the bottom sprite edge to edge on top of the highest and files it under
            // highKey + 1; both bounds shift up by one, so the count stays the same, e.g. -8..0
            // becomes -7..1. getHeightForKey(highKey) must be read before highKey changes.
            int nlk = lowKey+1;
            int hnlk = highKey+1;
            // set lowest sprite to be new high sprite
            SlotSprite lowest = slotSprites.remove(lowKey);
            SlotSprite highest = slotSprites.get(highKey);
            
           MLog.i(TAG, "repositioning - hk = "+highKey + ", lw = " + lowKey);
            lowest.setPosition(0, getHeightForKey(highKey) + (lowest.getBoundingBox().size.height*0.5f) + (highest.getBoundingBox().size.height*0.5f));
            
            slotSprites.put(hnlk, lowest);
            lowKey = nlk;
            highKey = hnlk;
        }
        
        float getHeightForKey(int key)
        {
            float pos = -1;
            if(slotSprites == null)
                StopDebugException.error("slot sprites is null");
            else
            {
                SlotSprite s = slotSprites.get(key);
                pos = s.getPosition().y;
            }
            return pos;
        }
    }
    
    
    public static class SlotColumn extends ClippingNode
    {
        SlotColumnPositioner columnPositioner;
        AtomicReference<String> winner = new AtomicReference<String>("");
        public final int slotColNumber;
        public boolean isDoneSpinning = true;
        
        boolean movingBackwards = false;
        boolean finalSpin = false;
        /**
         * This stays negative until spinColumn stores the start time, so the update callback does
         * not scroll before a spin starts.
         */
        long spinStartTime = -999999;
        /**
         * Speeds are distances per update, not per second, because calculateDx does not use delta.
         * On a 480-high screen: top 22.8, minimum 10.92, reverse -0.6.
         */
        float topSpeed = 0.0475f * screenSize.height;
        float timeLengthInSecs = 0.7f;
        float minSpeed = 0.02275f * screenSize.height;
        float reverseSpeed = -0.00125f * screenSize.height;
        float dx = -1;
        SlotMachine mlayer;
        
        float elapsedSeconds = -999;
        public SlotColumn(SlotItem[] prizeList, int num, SlotMachine layer)
        {
            super();
            mlayer = layer;
            slotColNumber = num;
            float marginhw = 0.1f * screenSize.width;
            float marginvh = 0.3f * screenSize.height; 
            // Insets the window by 10% of width on each side and 30% of height top and bottom,
            // e.g. (32, 144, 256, 192) on a 320 by 480 screen; its origin is the positioner's
            // reference for recycling.
            setClippingRegion(CGRect.make(marginhw, marginvh, screenSize.width - (marginhw*2), screenSize.height - (marginvh*2)));
            columnPositioner = new SlotColumnPositioner(prizeList, getClippingRegion().origin);
            addChild(columnPositioner, 100, 92302);
        }
        
        /**
         * Each frame runs in order: scroll (only once a spin has started), recycle at most one
         * sprite, then either test for the final stop while reversing or test for the reverse
         * point during the final spin. This repeats until stopSpin unschedules it.
         */
        public void scheduleUpdates()
        {
            schedule(new UpdateCallback(){
                @Override
                public void update(float delta)
                {
                    if (spinStartTime > 0)
                    {
                        float dx = calculateDx(delta);
                        scrollSlotColumnBy(dx);
                    }
                    float hfl = columnPositioner.getHeightForKey(columnPositioner.lowKey);
                    if (columnPositioner.determineIfRepositionNecessary(hfl))
                    {
                        columnPositioner.repositionLowSprite();
                    }

                    if (movingBackwards)
                    {
                        stopOnWinner();
                    }
                    else if (finalSpin)
                    {
                        moveBackwardsOnItemEdge();
                    }

                }
            });
        }

        public void stopOnWinner()
        {
            String cs = columnPositioner.getCurrentSelection(0);
            if (cs == null)
            {
                MLog.i(TAG, "current selection is null");
            }
            else
            {
                MLog.i(TAG, "w = "+winner+", current selection = " + cs);
                if (winner.get().equalsIgnoreCase(cs))
                {
                    // stopSpin runs first, so isDoneSpinning is already true when the layer is
                    // asked whether the user won.
                    stopSpin();
                    mlayer.determineWhetherUserWon();
                }

            }
        }
        
        public void moveBackwardsOnItemEdge()
        {
            // Looks 5% of screen width below the stop line with a 10-unit tolerance, e.g. -16 ± 10
            // on a 320-wide screen. Forward scrolling carries the winner past the line to here,
            // and the reverse crawl brings it back up to 0, where stopOnWinner catches it.
            String cs = columnPositioner.getCurrentSelection(-0.05f*screenSize.width);
            if (cs == null)
            {
                MLog.i(TAG, "current selection is null");
            }
            else
            {
                MLog.i(TAG, "w = "+winner+", current selection = " + cs);
                if (winner!= null)
                {
                    String winnerString = winner.get();
                    if(winnerString  != null)
                    {
                        if (winnerString.equalsIgnoreCase(cs))
                            movingBackwards = true;
                    }
                }
            }
        }
        
        float calculateDx(float delta)
        {            
           long currtime = System.currentTimeMillis();
           // Columns 1 and 2 subtract 1.5 and 2.5 seconds and are clamped at 0, so they hold top
           // speed longer and stop later.
           elapsedSeconds = (currtime-spinStartTime)/1000.0f;
           
           // offsets to add latency in stopping depending on column number
           switch(slotColNumber)
           {
               case 1:
                   elapsedSeconds -= 1.5f;
                   break;
               case 2:
                   elapsedSeconds -= 2.5f;
                   break;
           }
           
           
           if(elapsedSeconds < 0)
           {
               elapsedSeconds = 0;
           }
           float r = 1.0f / timeLengthInSecs;
           // Speed falls linearly. On a 480-high screen, dx = 22.8 - 2.857t drops below 2*minSpeed
           // = 21.84 near t = 0.34 s, which starts the final spin, and is clamped to 10.92 from
           // about t = 4.16 s.
           dx = topSpeed-(2*r*elapsedSeconds);
           if(!movingBackwards)
           {
                if(dx < (minSpeed*2))
                {
                    finalSpin = true;
                    if(dx < minSpeed)
                    {
                        dx = minSpeed;
                    }
                }
            }
            else
            {
                dx = reverseSpeed;
            }
           
           MLog.i(TAG, "dx = " + String.valueOf(dx));
           return dx;
        }
        
        void scrollSlotColumnBy(float dx)
        {
            // Subtracting dx from y means positive dx scrolls the stack down, while the negative
            // reverseSpeed moves it back up.
            columnPositioner.setPosition(CGPoint.ccpAdd(columnPositioner.getPosition(), CGPoint.ccp(0, -dx)));
        }
        
        /**
         * winstr must be a sprite name, since matching compares it with spriteName ignoring case.
         */
        public String spinColumn(String winstr)
        {
           winner.set(winstr);
           // spin until winner is reached then finish last spin
           isDoneSpinning = false;
           movingBackwards = false;
           finalSpin = false;
           spinStartTime = System.currentTimeMillis();
           
           scheduleUpdates();
           
            return winner.get();
        }
        
        public String spinColumn()
        {
           winner.set(SlotItemList.findRandomItemToLandOn());
           MLog.i(TAG, "Winner = "+winner);
           return spinColumn(winner.get());
        }
        
        public void stopSpin()
        {
            isDoneSpinning = true;
            unscheduleAllSelectors();
        }
    }
}
