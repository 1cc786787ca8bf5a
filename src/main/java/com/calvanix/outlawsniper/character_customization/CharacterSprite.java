/*
 * Builds the layered character figure by stacking the sprite of each chosen asset as children of
 * one node. makeCharacterSprite picks the layer set from the shooting flag and the gun type, and
 * passes each sprite through addAssetToCharacterSprite. draw then paints the children in the order
 * they were added, so later layers sit on top of earlier ones.
 */
package com.calvanix.outlawsniper.character_customization;

import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.Scale;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public  class CharacterSprite extends CCNode {
    static String TAG = "CharacterSprite";

	/**
	 * Calls each child's draw directly instead of visit, so the children are painted inside this
	 * node's transform and their own visit steps are not run.
	 */
	public void draw(GL10 gl) {
		if ((visible_) && (getChildren() != null))
		{
			for( CCNode c : getChildren() )
				c.draw(gl);
		}
	}

	
    public void visit(GL10 gl)
    {
        // quick return if not visible
        if (!visible_)
            return;

        gl.glPushMatrix();

    	// With an active grid effect, drawing goes through the grid, and the ancestors' transforms
    	// are applied first.
    	if (grid_ != null && grid_.isActive()){
    		grid_.beforeDraw(gl);
    		transformAncestors(gl);
    	}

    	transform(gl);

        // visit only the children behind this node; draw() renders all children itself
        if (children_ != null)
        {
            for(int i=0; i < children_.size();i++) 
            {
                CCNode c = children_.get(i);
                // The loop stops at the first child with z-order zero or above, which relies on
                // children_ being kept in ascending z-order.
                if(c.getZOrder() < 0) 
                    c.visit(gl);
                else
                    break;
            }
        }
        
        draw(gl);

        if (grid_ != null && grid_.isActive())
            grid_.afterDraw(gl, this);

        gl.glPopMatrix();
    }
    
	public static CharacterSprite makeCharacterSprite(CharacterAssets assets, boolean shooting, GunInfo.GunType gunType) {
		// The base content size of 240 by 620 is multiplied by Scale.TPScale, e.g. a scale of 2
		// gives 480 by 1240.
		float W=240.0f;
		float H=620.0f;
		W=W*Scale.TPScale;
		H=H*Scale.TPScale;
        CharacterSprite characterNode = new CharacterSprite();
        characterNode.setContentSize(W,H);

		if (shooting == false) {
			// Start time for the refresh duration that is logged at the end of this branch.
			long t1 = System.currentTimeMillis();			
	        String jacketNum = assets.jacketFront.currentImageIndex;
	        jacketNum = jacketNum.substring(jacketNum.length()-6, jacketNum.length()-4); // the two characters before the ".png" are the jacket number
	        MLog.i(TAG, "looking for sprite: jacket_" + jacketNum + "_back.png");
	        CCSprite.sprite("jacket_" +jacketNum+ "_back.png", true);
		
			// The order of these calls sets the layering: the body goes first and the gun last,
			// with the arms above the boots and below the shirt.
			addAssetToCharacterSprite(assets.body.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.mouth.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.facialHair.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.face.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.eyewear.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.hair.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.hat.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.pants.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.boots.getCCSprite(), characterNode);

	        String imNum = assets.body.currentImageIndex;
	        imNum = imNum.substring(imNum.length()-6, imNum.length()-4); // the two characters before the ".png" are the number
	        // The arm sprite is named from the same two characters as the body image, e.g.
	        // body_03.png has length 11, substring(5,7) gives "03", and the result is arms_03.png.
	        addAssetToCharacterSprite(CCSprite.sprite("arms_" + imNum + ".png", true), characterNode);

			addAssetToCharacterSprite(assets.shirt.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.belt.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.gloves.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.suspenders.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.vest.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.neckwear.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.jacketFront.getCCSprite(), characterNode);
			addAssetToCharacterSprite(assets.gun.getCCSprite(), characterNode);
			long t2 = System.currentTimeMillis();
			MLog.d("timer", "char refresh time " + (t2-t1));
	}
	else {
        // currentImageIndex needs at least six characters; a shorter name makes substring throw.
        String jacketNum = assets.jacketFront.currentImageIndex;
        jacketNum = jacketNum.substring(jacketNum.length()-6, jacketNum.length()-4); // the two characters before the ".png" are the jacket number
        CCSprite.sprite("jacket_" +jacketNum+ "_back.png", true);
        
		addAssetToCharacterSprite(assets.body.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.mouth.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.facialHair.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.face.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.eyewear.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.hair.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.hat.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.pants.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.boots.getCCSprite(), characterNode);
		// In the shooting pose, the shirt, jacket front and gun are fetched with getCCSprite(true)
		// and the gloves are left out. The arms come as separate right and left sprites layered
		// over the jacket.
		addAssetToCharacterSprite(assets.shirt.getCCSprite(true), characterNode);
		addAssetToCharacterSprite(assets.belt.getCCSprite(), characterNode);

		addAssetToCharacterSprite(assets.suspenders.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.vest.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.neckwear.getCCSprite(), characterNode);
		addAssetToCharacterSprite(assets.jacketFront.getCCSprite(true), characterNode);

        String imNum = assets.body.currentImageIndex;
        imNum = imNum.substring(imNum.length()-6, imNum.length()-4); // the two characters before the ".png" are the number
		addAssetToCharacterSprite(CCSprite.sprite("arm_right_" + imNum+ ".png", true), characterNode);
		MLog.i(TAG, "imNum = " + imNum);
		CCSprite t; 
        // Pistols use the arm_left_DOWN image; every other gun type uses the plain arm_left image
        // with the same number.
        if (gunType != GunInfo.GunType.tPistol) {
        	t = CCSprite.sprite("arm_left_" + imNum+ ".png", true);
        } else {
        	 t = CCSprite.sprite("arm_left_DOWN_" + imNum+ ".png", true);
        }			
		addAssetToCharacterSprite(t, characterNode);
		
		
		addAssetToCharacterSprite(assets.gun.getCCSprite(true), characterNode);
	}

		return characterNode;
	}
	
	/**
	 * A null sprite is logged and reported instead of thrown, so the character is still built with
	 * that layer missing.
	 */
	public static void addAssetToCharacterSprite(CCSprite sprite, CharacterSprite node) {
		if (sprite != null)
			node.addChild(sprite);
		else  {
            MLog.e(TAG, "Asset sprite was null!");
			Options.reportError("Asset sprite was null!");
		}
	}
}
