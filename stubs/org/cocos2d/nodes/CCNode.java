// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.nodes;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.calvanix.outlawsniper.scenes.Tags;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.grid.CCGridBase;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * A node of the scene tree: children kept in z order, int tags (a MamboTag is its ordinal), position,
 * anchor, scale, rotation, content size, and the space conversions that follow from them. Nothing is drawn.
 */
public class CCNode {
    /** Fork: a log tag inherited by the game's subclasses. */
    public static final String TAG = "CCNode";
    public static final int kCCNodeTagInvalid = -1;

    /** Fork: public. */
    public CCNode parent_;
    protected List<CCNode> children_;
    protected boolean visible_ = true;
    protected CCGridBase grid_;
    protected boolean isRunning_;
    private boolean paused_ = true;
    protected int tag_ = kCCNodeTagInvalid;
    protected int zOrder_;
    protected CGPoint position_ = CGPoint.zero();
    protected CGPoint anchorPoint_ = CGPoint.zero();
    protected CGSize contentSize_ = CGSize.zero();
    protected boolean isRelativeAnchorPoint_ = true;
    protected float scaleX_ = 1, scaleY_ = 1;
    protected float rotation_;
    protected Object userData;

    public static CCNode node() {
        return new CCNode();
    }

    protected CCNode() {
    }

    // ---- children ----

    public CCNode addChild(CCNode child) {
        return addChild(child, child.zOrder_, child.tag_);
    }

    public CCNode addChild(CCNode child, int z) {
        return addChild(child, z, child.tag_);
    }

    public CCNode addChild(CCNode child, int z, int tag) {
        if (children_ == null)
            children_ = new ArrayList<CCNode>();
        child.tag_ = tag;
        insertChild(child, z);
        child.parent_ = this;
        if (isRunning_)
            child.onEnter();
        return this;
    }

    /** Fork. */
    public CCNode addChild(CCNode child, int z, Tags.MamboTag tag) {
        return addChild(child, z, tag.ordinal());
    }

    /** Fork. */
    public CCNode addChild(CCNode child, Tags.MamboTag z, Tags.MamboTag tag) {
        return addChild(child, z.ordinal(), tag.ordinal());
    }

    private void insertChild(CCNode child, int z) {
        int i = 0;
        while (i < children_.size() && children_.get(i).zOrder_ <= z)
            i++;
        children_.add(i, child);
        child.zOrder_ = z;
    }

    public void reorderChild(CCNode child, int z) {
        if (children_ != null && children_.remove(child))
            insertChild(child, z);
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || children_ == null || !children_.contains(child))
            return;
        if (isRunning_)
            child.onExit();
        if (cleanup)
            child.cleanup();
        child.parent_ = null;
        children_.remove(child);
    }

    public void removeChildByTag(int tag, boolean cleanup) {
        removeChild(getChildByTag(tag), cleanup);
    }

    /** Fork. */
    public void removeChildByTag(Tags.MamboTag tag, boolean cleanup) {
        removeChildByTag(tag.ordinal(), cleanup);
    }

    public void removeAllChildren(boolean cleanup) {
        if (children_ == null)
            return;
        for (CCNode c : new ArrayList<CCNode>(children_))
            removeChild(c, cleanup);
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent_ != null)
            parent_.removeChild(this, cleanup);
    }

    public void removeSelf() {
        removeFromParentAndCleanup(true);
    }

    public CCNode getChildByTag(int tag) {
        if (children_ != null)
            for (CCNode c : children_)
                if (c.tag_ == tag)
                    return c;
        return null;
    }

    /** Fork. */
    public CCNode getChildByTag(Tags.MamboTag tag) {
        return getChildByTag(tag.ordinal());
    }

    /** The live list of children, null until the first child is added. */
    public List<CCNode> getChildren() {
        return children_;
    }

    public CCNode getParent() {
        return parent_;
    }

    public void setParent(CCNode parent) {
        parent_ = parent;
    }

    // ---- properties ----

    public int getTag() {
        return tag_;
    }

    public void setTag(int tag) {
        tag_ = tag;
    }

    /** Fork. */
    public void setTag(Tags.MamboTag tag) {
        setTag(tag.ordinal());
    }

    public int getZOrder() {
        return zOrder_;
    }

    public boolean getVisible() {
        return visible_;
    }

    public void setVisible(boolean visible) {
        visible_ = visible;
    }

    public boolean isRunning() {
        return isRunning_;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public CGPoint getPosition() {
        return CGPoint.make(position_.x, position_.y);
    }

    public void setPosition(CGPoint pos) {
        setPosition(pos.x, pos.y);
    }

    public void setPosition(float x, float y) {
        position_ = CGPoint.make(x, y);
    }

    /** Fork: the position as fractions of the window's width and height. */
    public void setPositionPWPH(float pw, float ph) {
        CGSize s = CCDirector.sharedDirector().winSize();
        setPosition(pw * s.width, ph * s.height);
    }

    public CGPoint getAnchorPoint() {
        return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
    }

    public void setAnchorPoint(CGPoint p) {
        setAnchorPoint(p.x, p.y);
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint_ = CGPoint.make(x, y);
    }

    public CGPoint getAnchorPointInPixels() {
        return CGPoint.make(anchorPoint_.x * contentSize_.width, anchorPoint_.y * contentSize_.height);
    }

    public void setRelativeAnchorPoint(boolean relative) {
        isRelativeAnchorPoint_ = relative;
    }

    public boolean getRelativeAnchorPoint() {
        return isRelativeAnchorPoint_;
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize_.width, contentSize_.height);
    }

    public void setContentSize(CGSize size) {
        setContentSize(size.width, size.height);
    }

    public void setContentSize(float w, float h) {
        contentSize_ = CGSize.make(w, h);
    }

    public float getScale() {
        return scaleX_;
    }

    public void setScale(float s) {
        scaleX_ = scaleY_ = s;
    }

    public float getScaleX() {
        return scaleX_;
    }

    public void setScaleX(float s) {
        scaleX_ = s;
    }

    public float getScaleY() {
        return scaleY_;
    }

    public void setScaleY(float s) {
        scaleY_ = s;
    }

    public float getRotation() {
        return rotation_;
    }

    public void setRotation(float degrees) {
        rotation_ = degrees;
    }

    // ---- fork: scales relative to the window (p is a fraction of it) ----

    private static float ratio(float want, float have) {
        return have == 0 ? 1 : want / have;
    }

    private float parentScale() {
        return parent_ == null ? 1 : parent_.getScale();
    }

    /** Fork: uniform scale making the node p of the window's width wide. */
    public void setScaleAsPercentPWidth(float p) {
        setScale(ratio(p * CCDirector.sharedDirector().winSize().width, contentSize_.width));
    }

    /** Fork: uniform scale making the node p of the window's height high. */
    public void setScaleAsPercentPHeight(float p) {
        setScale(ratio(p * CCDirector.sharedDirector().winSize().height, contentSize_.height));
    }

    /** Fork: as setScaleAsPercentPWidth, inside a parent that is itself scaled. */
    public void setScaleAsPercentPWidthAssumingParentScale(float p) {
        setScale(ratio(p * CCDirector.sharedDirector().winSize().width, contentSize_.width) / parentScale());
    }

    /** Fork: as setScaleAsPercentPHeight, inside a parent that is itself scaled. */
    public void setScaleAsPercentPHeightAssumingParentScale(float p) {
        setScale(ratio(p * CCDirector.sharedDirector().winSize().height, contentSize_.height) / parentScale());
    }

    /** Fork: x scale making the node p of the window's width wide. */
    public void setScaleXAsPercentPWidth(float p) {
        setScaleX(ratio(p * CCDirector.sharedDirector().winSize().width, contentSize_.width));
    }

    /** Fork: y scale making the node p of the window's height high. */
    public void setScaleYAsPercentPHeight(float p) {
        setScaleY(ratio(p * CCDirector.sharedDirector().winSize().height, contentSize_.height));
    }

    /** Fork: y scale making the node as high as p of the window's width. */
    public void setScaleYAsPercentPWidth(float p) {
        setScaleY(ratio(p * CCDirector.sharedDirector().winSize().width, contentSize_.height));
    }

    // ---- geometry ----

    /** A point of this node's space in its parent's space. */
    public CGPoint convertToParentSpace(float x, float y) {
        float ax = anchorPoint_.x * contentSize_.width, ay = anchorPoint_.y * contentSize_.height;
        x = (x - ax) * scaleX_;
        y = (y - ay) * scaleY_;
        if (rotation_ != 0) {
            double r = -Math.toRadians(rotation_);
            float c = (float) Math.cos(r), s = (float) Math.sin(r);
            float rx = x * c - y * s;
            y = x * s + y * c;
            x = rx;
        }
        x += position_.x;
        y += position_.y;
        if (!isRelativeAnchorPoint_) {
            x += ax;
            y += ay;
        }
        return CGPoint.make(x, y);
    }

    /** A point of the parent's space in this node's space. */
    public CGPoint convertFromParentSpace(float x, float y) {
        float ax = anchorPoint_.x * contentSize_.width, ay = anchorPoint_.y * contentSize_.height;
        x -= position_.x;
        y -= position_.y;
        if (!isRelativeAnchorPoint_) {
            x -= ax;
            y -= ay;
        }
        if (rotation_ != 0) {
            double r = Math.toRadians(rotation_);
            float c = (float) Math.cos(r), s = (float) Math.sin(r);
            float rx = x * c - y * s;
            y = x * s + y * c;
            x = rx;
        }
        return CGPoint.make(x / scaleX_ + ax, y / scaleY_ + ay);
    }

    public CGRect getBoundingBox() {
        float w = contentSize_.width, h = contentSize_.height;
        CGPoint[] corners = { convertToParentSpace(0, 0), convertToParentSpace(w, 0),
                convertToParentSpace(0, h), convertToParentSpace(w, h) };
        float minX = corners[0].x, maxX = minX, minY = corners[0].y, maxY = minY;
        for (CGPoint p : corners) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        return CGRect.make(minX, minY, maxX - minX, maxY - minY);
    }

    public CGPoint convertToWorldSpace(float x, float y) {
        CGPoint p = CGPoint.make(x, y);
        for (CCNode n = this; n != null; n = n.parent_)
            p = n.convertToParentSpace(p.x, p.y);
        return p;
    }

    public CGPoint convertToNodeSpace(float x, float y) {
        if (parent_ != null) {
            CGPoint p = parent_.convertToNodeSpace(x, y);
            x = p.x;
            y = p.y;
        }
        return convertFromParentSpace(x, y);
    }

    public CGPoint convertToNodeSpace(CGPoint p) {
        return convertToNodeSpace(p.x, p.y);
    }

    public CGPoint convertToWorldSpace(CGPoint p) {
        return convertToWorldSpace(p.x, p.y);
    }

    /** World space to window (view) coordinates, whose y grows downwards. */
    public CGPoint convertToWindowSpace(CGPoint p) {
        CGPoint w = convertToWorldSpace(p.x, p.y);
        return CCDirector.sharedDirector().convertToUI(w);
    }

    /** The touch (first pointer of the event's action) in this node's space. */
    public CGPoint convertTouchToNodeSpace(MotionEvent event) {
        int i = event.getActionIndex();
        CGPoint gl = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(i), event.getY(i)));
        return convertToNodeSpace(gl.x, gl.y);
    }

    // ---- drawing: nothing is drawn, the structure is kept for subclasses ----

    public void draw(GL10 gl) {
    }

    /**
     * Only walks the tree in z order, negative z before draw and the rest after. Unlike cocos2d,
     * no matrix is pushed and neither transform nor a grid is applied, so children get nothing
     * from their parent's position, rotation or scale.
     */
    public void visit(GL10 gl) {
        if (!visible_)
            return;
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                if (c.zOrder_ < 0)
                    c.visit(gl);
        draw(gl);
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                if (c.zOrder_ >= 0)
                    c.visit(gl);
    }

    /**
     * Empty in this stub. In cocos2d it applies the node's position, anchor, rotation and scale to
     * the GL matrix before drawing.
     */
    public void transform(GL10 gl) {
    }

    public void transformAncestors(GL10 gl) {
        if (parent_ != null) {
            parent_.transformAncestors(gl);
            parent_.transform(gl);
        }
    }

    // ---- running scene ----

    public void onEnter() {
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                c.onEnter();
        resumeSchedulerAndActions();
        isRunning_ = true;
    }

    public void onEnterTransitionDidFinish() {
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                c.onEnterTransitionDidFinish();
    }

    public void onExit() {
        pauseSchedulerAndActions();
        isRunning_ = false;
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                c.onExit();
    }

    /** Stops actions and timers of this node and its children. */
    public void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        if (children_ != null)
            for (CCNode c : new ArrayList<CCNode>(children_))
                c.cleanup();
    }

    // ---- actions ----

    public CCAction runAction(CCAction action) {
        CCActionManager.sharedManager().addAction(action, this);
        return action;
    }

    public void stopAllActions() {
        CCActionManager.sharedManager().removeAllActions(this);
    }

    public void stopAction(CCAction action) {
        CCActionManager.sharedManager().removeAction(action);
    }

    public CCAction getAction(int tag) {
        return CCActionManager.sharedManager().getAction(tag, this);
    }

    /** Fork. */
    public CCAction getAction(Tags.MamboTag tag) {
        return getAction(tag.ordinal());
    }

    public int numberOfRunningActions() {
        return CCActionManager.sharedManager().numberOfRunningActions(this);
    }

    /**
     * This stub only sets a flag. In cocos2d this call pauses the node's timers and actions in the
     * shared scheduler and action manager.
     */
    public void pauseSchedulerAndActions() {
        paused_ = true;
    }

    /**
     * This stub only clears the flag. In cocos2d this call resumes the node's timers and actions
     * in the shared scheduler and action manager.
     */
    public void resumeSchedulerAndActions() {
        paused_ = false;
    }

    /** Whether this node's timers and actions wait (it is off the running scene, or paused). */
    public boolean schedulerAndActionsPaused() {
        return paused_;
    }

    // ---- timers ----

    /** Calls this node's public void selector(float dt) every frame. */
    public void schedule(String selector) {
        schedule(selector, 0);
    }

    /** Calls this node's public void selector(float dt) every interval seconds. */
    public void schedule(String selector, float interval) {
        CCScheduler.sharedScheduler().schedule(selector, this, interval);
    }

    public void schedule(UpdateCallback callback) {
        schedule(callback, 0);
    }

    public void schedule(UpdateCallback callback, float interval) {
        CCScheduler.sharedScheduler().schedule(callback, this, interval);
    }

    public void unschedule(String selector) {
        CCScheduler.sharedScheduler().unschedule(selector, this);
    }

    public void unschedule(UpdateCallback callback) {
        CCScheduler.sharedScheduler().unschedule(callback, this);
    }

    public void unscheduleAllSelectors() {
        CCScheduler.sharedScheduler().unscheduleAllSelectors(this);
    }
}
