package org.kd.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import engine.ActionManager;
import scheduler.EventScheduler;
import scheduler.Updatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import graphics.PathBuilder;

import org.kd.actions.base.Action;
import org.kd.layers.KDView;
import org.kd.types.CGAffineTransform;

import geometry.PointTransforms;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import pools.Pool;

public class KDNode {

	private boolean isHidden = false;
	// Is KDNode currently running? True if between onEnter() and onExit()
	private boolean isRunning = false;

	protected KDNode parent_;
	private boolean isTransformDirty;
	private boolean isInverseDirty;

	private CGAffineTransform transform;
	private CGAffineTransform inverse;
	protected Point position_;
	private boolean clipsToBounds;
	protected Point anchorPointInPixels_;
	protected boolean visible_;
	protected float rotation_;
	protected float scaleX_;
	protected float scaleY_;
	protected Size contentSize_;
	protected Point anchorPoint_;
	protected List<KDNode> children_;
	public Paint paint_;

	private int tag;
	private Object userData;

	public static final int kKDNodeTagInvalid = -1;

	 protected KDNode() {
		paint_ = new Paint();
		//Initialise instance variables
		position_ = Point.of(0, 0);
		rotation_ = 0f;
		scaleX_ = scaleY_ = 1f;
		anchorPointInPixels_ = Point.of(0, 0);
		anchorPoint_ = Point.of(0.5f,0.5f);
		userData = null;
		tag = kKDNodeTagInvalid;

		//set default contentSize
		contentSize_ = Size.zero();
		transform = new CGAffineTransform();
		inverse = new CGAffineTransform();
		// default is true
		clipsToBounds = true;
		// by default, KDNode.visible is true
		visible_ = true;
		// Both caches start dirty so the first transform request builds them.
		isTransformDirty = isInverseDirty = true;
		children_ = null; // lazy alloc
	}
	
	private void childrenAlloc() {
		// Synchronized list with room for 4; it is created on first insert, so children_ stays
		// null on leaf nodes and every reader checks for null.
		children_ = Collections.synchronizedList(new ArrayList<KDNode>(4));
	}
	
	/**
	 * Order matters: onExit runs first, only if this parent is running, then the optional cleanup,
	 * then the parent link is cleared, and the child leaves the list last.
	 */
	private void detachChild(KDNode child, boolean doCleanup) {
		// IMPORTANT:
		//  -1st do onExit
		//  -2nd cleanup
		if (isRunning)
			child.onExit();
		
	
		if (doCleanup)
			child.cleanup();
	
		// set parent nil at the end
		child.setParent(null);
	
		children_.remove(child);
	}
	
	/**
	 * Create an affine transform that used to transform the current node.
	 */
	private CGAffineTransform nodeToParentTransform() {
		// The cached transform is rebuilt only when a setter has marked it dirty. Changes made
		// through getPositionRef, getAnchorPointRef or getContentSizeRef do not set the flag, and
		// changing the anchor point through its reference also leaves anchorPointInPixels_
		// unchanged.
		if (isTransformDirty) {
			Point zero = Point.zero();
			transform.reset();
			// ignore translate if anchor point is zero
			if (!Point.equalTo(anchorPointInPixels_, zero)) {
				// This translate by the anchor is paired with the negative one below, so rotation
				// and scale pivot on the anchor pixel point. Identity steps are skipped when their
				// values are zero or one.
				transform.translate(anchorPointInPixels_.x, anchorPointInPixels_.y);
			}
				
			if (!Point.equalTo(position_, zero)) {
				transform.translate(this.position_.x, this.position_.y);
			}
			
		
			if (rotation_ != 0f) {
				// degrees to radians
				transform.rotate(rotation_ / 180f * 3.1415927f);
			}
				
			
			if ((scaleX_ != 1f) || (scaleY_ != 1f)) {
				transform.scale(this.scaleX_, this.scaleY_);
			}
				
		
			if (!Point.equalTo(anchorPointInPixels_, zero)) {
				transform.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
			}
			
			isTransformDirty = false;
		}

		return transform;
	}

	/**
	 * Create a copy of the node's affine transform
	 * @return CGAffineTransform of the node
	 */
	private CGAffineTransform nodeToWorldTransform() {
		// Copies the cached transform so multiplying in the ancestors never alters this node's
		// cache.
		CGAffineTransform t = new CGAffineTransform(this.nodeToParentTransform());

		KDNode p;
		for (p = this.parent_; p != null; p = p.parent_) {
			//  t = t * p->nodeToParentTransform()
			CGAffineTransform pt = p.nodeToParentTransform();

			// Fields map as scaleX=a, shearY=b, shearX=c, scaleY=d, so this is t = t * pt with x'
			// = a*x + c*y + tx; the child transform is on the left and each ancestor is applied
			// after it, walking up to the root.
			t = new CGAffineTransform(t.a * pt.a + t.b * pt.c, t.a * pt.b + t.b * pt.d,
					t.c * pt.a + t.d * pt.c, t.c * pt.b + t.d * pt.d,
					t.e * pt.a + t.f * pt.c + pt.e,
					t.e * pt.b + t.f * pt.d + pt.f);
					
		}

		return t;
	}
	
	/**
	 * Transforms the node to world. Passes it as an argument. Used to reduce
	 * memory allocation
	 * @param t CGAffineTransform to be overwritten by a copy of the node's affine transform
	 */
	private void nodeToWorldTransform(CGAffineTransform t) {	
		t.set(nodeToParentTransform());

		for (KDNode p = this.parent_; p != null; p = p.parent_) {
			//  t = t * p->nodeToParentTransform()

			CGAffineTransform pt = p.nodeToParentTransform();

			// The six results go into temporaries first because every formula reads the old values
			// of t; writing t.a before computing b would corrupt the product.
			double a = t.a * pt.a + t.b * pt.c;
			double b = t.a * pt.b + t.b * pt.d;
			double c = t.c * pt.a + t.d * pt.c;
			double d = t.c * pt.b + t.d * pt.d;
			double tx = t.e * pt.a + t.f * pt.c + pt.e;
			double ty = t.e * pt.b + t.f * pt.d + pt.f;
			
			t.a = a;
			t.b = b;
			t.c = c;
			t.d = d;
			t.e = tx;
			t.f = ty;
		}
	}
	
	/**
	 * Inverts the node-to-world transform; left uninverted if it is singular
	 * @param t CGAffineTransform to be overwritten by the world-to-node transform
	 */
	private void worldToNodeTransform(CGAffineTransform t) {

		nodeToWorldTransform(t);
		// A determinant under 1e-10 counts as singular, for example when a scale is 0; t is then
		// left as the uninverted node-to-world transform. Example: a uniform scale of 2 gives det
		// 4 and invDet 0.25.
		double det = t.a * t.d - t.c * t.b;
				
		if (Math.abs(det) < 0.0000000001)
			return;

		double invDet = 1f / det;
		
		t.set(invDet * t.d, -invDet * t.b,
		      -invDet * t.c, invDet * t.a,
		      invDet * (t.c * t.f - t.d * t.e),
		      invDet * (t.b * t.e - t.a * t.f));
	}
	
	/**
	 * Adds a child to the current node at [[index]] z-order and with [[tag]] identifier.
	 * @param child KDNode to be added. Should be a KDView type object
	 * @param z z-order for drawing priority.
	 * @param aTag tag assigned to the child
	 * @return KDNode self
	 */
	public KDNode addSubview (KDNode child, int z, int aTag) {

		 insertSubview(child, z);
		 // The tag is assigned after insertion, so insertSubview and onEnterSG see the child's old
		 // tag.
		 child.tag = aTag;
		 return this;
	}

	/**
	 * Adds a child at the end of the children list
	 * @param subview KDNode to be added
	 */
	public void addSubview(KDNode subview){
		insertSubview(subview, -1);
	}

	/**
	 * Walks up the ancestors. At each level it scans the siblings from the current node onward in
	 * list order, which visit draws later. It returns false as soon as one is fully opaque (0xff),
	 * has no color component equal to -1, and has a frame intersecting this node's frame. Frames
	 * are compared as getFrame returns them, without conversion. Every node on the path must be a
	 * KDView.
	 */
	public boolean chevkNextParent() {
		KDView superV = (KDView) getParent();
		KDView currentV = (KDView) this;
		while (superV != null) {

			if (null != superV.children_) {
				boolean sortClip = false;
				for (int i = 0; i < superV.children_.size(); i++) {
					KDView v = (KDView) superV.children_.get(i);
					if (v == currentV) {
						sortClip = true;
					}
					if (sortClip) {
						int opacity =  v.opacityToParent();
						
						Color2 c =  v.getColor();
						if (Rect2.intersects(v.getFrame(), getFrame()) 
								&& opacity == 0xff
								&& c.red != -1
								&& c.green != -1 && c.blue != -1) {
							return false;
						}
					}
				}
			}
			currentV = superV;
			superV = (KDView) superV.getParent();
		}
		return true;
	}
	/**
	 * Recursively stops all actions and schedulers of this node and its children
	 */
	public void cleanup(){
		//stop all actions
		stopAllActions();
		//unschedule all callbacks
		unscheduleAllSelectors();
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				// Recursive, but it neither detaches nor calls onExit; that stays with the caller.
				children_.get(i).cleanup();
			}
		}
	}

	/**
	 * Converts a world coordinate to KDNode coordinates
	 * @param x x value of the world point
	 * @param y y value of the world point
	 * @return Point converted coordinates
	 */
	public Point convertToNodeSpace(float x, float y) {
			
		Pool<CGAffineTransform> tp = PathBuilder.instance().transformPool();
	
		// The pooled transform is released right after use, so no reference to it may be kept; the
		// returned Point is newly allocated.
		CGAffineTransform t = tp.obtain();
		worldToNodeTransform(t);
		
		Point p = new Point();
		PointTransforms.transformPoint(x, y, t, p);
		tp.release(t);
		
		return p;
	}

	/**
	 * Converts a world coordinate to KDNode coordinates
	 * @param p world point
	 * @return Point converted coordinates
	 */
	public Point convertToNodeSpace(Point p) {
		return convertToNodeSpace(p.x, p.y);
	}
	
	public void convertToNodeSpace(float x, float y, Point out) {
		// Allocates a new transform on every call instead of using the pool.
		CGAffineTransform t = new CGAffineTransform();
		
		worldToNodeTransform(t);
		PointTransforms.transformPoint(x, y, t, out);
		
	}
	
	public void convertToNodeSpace(Point p, Point out) {
		convertToNodeSpace(p.x, p.y, out);
	}

	/**
	 * Converts a local coordinate to the world space coordinate
	 * @param x x value of Point
	 * @param y y value of Point
	 * @return converted Point
	 */
	public Point convertToWorldSpace(float x, float y) {
		Point p = Point.of(x, y);
		CGAffineTransform t = nodeToWorldTransform();
		Point ret = Point.of(0, 0);
		// Row-vector form: x' = a*x + c*y + tx and y' = b*x + d*y + ty.
		ret.x = (float) (t.a * p.x + t.c * p.y + t.e);
		ret.y = (float) (t.b * p.x + t.d * p.y + t.f);

		return ret;
	}
	
	public void convertToWorldSpace(float x, float y, Point output) {

		Pool<CGAffineTransform> tp = PathBuilder.instance().transformPool();
		CGAffineTransform t = tp.obtain();
		nodeToWorldTransform(t);
		PointTransforms.transformPoint(x, y, t, output);
		tp.release(t);
	}
	
	/**
	 * Converts a pooled point to KDNode coordinates
	 * @param e touch event
	 * @return Point converted coordinates
	 */
	public Point convertTouchToNodeSpace(MotionEvent e) {
		Pool<Point> pp = PathBuilder.instance().pointPool();
		Point p = pp.obtain();
		p.x = e.getX();
		p.y = e.getY();
		
		// The coordinates are copied out before the pooled point is released, since the pool may
		// hand it out again.
		float x = p.x;
		float y = p.y;
		pp.release(p);
		
		return convertToNodeSpace(x, y);
	}


	/**
	 * Converts the target point to KDNode coordinates in place
	 * @param e touch event
	 * @param target Target for conversion
	 */
	public void convertTouchToNodeSpace(MotionEvent e, Point target) {
		convertToNodeSpace(target.x, target.y, target);
	}

	/**
	 * draw method to implemented by subclasses
	 */
	public void draw(Canvas c) {
		
	}

	/**
	 * Whether enable KDNode draw canvas
	 */
	public boolean enableDrawCanvas() {
	   
		 // Returns false if any opaque, colored child's frame intersects this frame; otherwise the
		 // ancestors are checked. Every child must be a KDView.
		 if (children_ != null) {
				for (int i = 0; i < children_.size(); i++) {

					KDView v = (KDView) children_.get(i);
					int opacity = v.opacityToParent();
					
					Color2 c = v.getColor();
					if (Rect2.intersects(v.getFrame(), getFrame()) 
							&& opacity == 0xff 
							&& c.red != -1
							&& c.green != -1 && c.blue != -1) {
		
						return false;
					}

				}
			 
			 
		 }
		return chevkNextParent();
	}

	/**
	 * Get an Action associated with the given tag
	 * @param tag a tag of Action to get
	 * @return Action
	 */
	public Action getAction(int tag) {
		return ActionManager.instance().getAction(tag, this);
	}
	
	/**
	 * Returns a copy of the anchor point
	 * The anchor point is in percent. (0.5,0.5) means the center of the node
	 * @return Point Anchor Point in Percent
	 */
	public Point getAnchorPoint(){
		return Point.of(anchorPoint_.x, anchorPoint_.y);
	}

	public Point getAnchorPointInPixels(){
		return Point.of(anchorPointInPixels_.x, anchorPointInPixels_.y);
	}
	
	/**
	 * Returns a reference of the anchor point of the node.
	 * If you modify the anchor point of the node, it will affect all other functions and subclasses functions
	 * @return the anchor point itself
	 */
	public Point getAnchorPointRef(){
		return anchorPoint_;
	}
	
	/**
	 * Returns whether the point in world coordinate lies within the bounds of every ancestor of this node
	 * @param p point in world coordinate
	 * @return boolean the point within ?
	 */
	public boolean getBoundingBox(Point p){

		// Only ancestors are tested, not this node. The world point is converted into each
		// ancestor's space and checked against that ancestor's size with origin (0,0). With no
		// parent the result is true.
		KDNode rn = this;
		Point t = Point.zero();
		Rect2 b = Rect2.make(0, 0, 0, 0);
		
		do{ 
			rn = rn.parent_;
			if (rn == null)
				break;
		
			rn.convertToNodeSpace(p.x, p.y, t);
			
			b.set(rn.getFrame());
			PointTransforms.resetPoint(b.origin);
			//if p not within rn, returns false
			if (!Rect2.containsPoint(b, t))
				return false;

		}while (true);

		return true;
	}

	/**
	 * Returns a copy of the center of itself
	 * @return the center point
	 */
	public Point getCenter(){
		return Point.of(position_.x + contentSize_.width / 2,
							position_.y + contentSize_.height / 2);
	}

	/**
	 * Returns a KDNode object that is tagged
	 * @param aTag Tag to select the KDNode
	 * @return KDNode object with the given tag. Null if no KDNode is found
	 */
	public KDNode getChild(int aTag){
	
	   if (children_ != null) {
			// Searches direct children only; the first match in list order wins.
			for (int i = 0; i < children_.size(); i++) {
				KDNode node = children_.get(i);
			
				if (node.tag == aTag){
					
					return node;
				}
					
			}
	   }
	 
	   
		
		return null;
	}
	
	/**
	 * Returns a List of children
	 * @return List&lt;KDNode&gt;
	 */
	public List<KDNode> getChildren(){
		// Returns the live list, which is null until the first child is added.
		return children_;
	}
	
	
	/**
	 * whether or not the node will clip its subview
	 */
	
	public boolean getClipsToBound(){
		return clipsToBounds;
	}
	
	/**
	 * Returns a copy of the contentSize of the node. Designed for methods that cannot easily access internal data type
	 * @see KDNode#getContentSizeRef()
	 * @return a copy of the content Size
	 */
	public Size getContentSize(){
		return Size.of(contentSize_.width, contentSize_.height);
	}
	
	/**
	 * Returns a contentSize of the node
	 * @see KDNode#getContentSize()
	 * @return Size the content size
	 */
	public Size getContentSizeRef(){
		return contentSize_;
	}
	
	/**
	 * Iterate recursively to get descent child of KDNode with the given tag
	 * @param tag tag to look for
	 * @return KDNode Target descent child of this Node
	 */
	public KDNode getDescentChild(int tag) {
		KDNode res;
		// Depth-first and pre-order: this node is checked before its children, and the first match
		// wins.
		if (this.tag == tag)
			return this;
	
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {

				if ( (res = children_.get(i).getDescentChild (tag)) != null )
					return res;
			}
		}
		
		return null;
	}
	
	public Rect2 getFrame(){
		return Rect2.make(position_.x, position_.y, contentSize_.width, contentSize_.height);
	}
	
	
	public boolean getIsHidden(){
		return isHidden;
	}

	public KDNode getParent() {
		return parent_;
	}
	
	public Point getPosition(){
		return Point.of(position_.x, position_.y);
	}
	
	public Point getPositionRef(){
		return position_;
	}
	
	public float getRotation(){
		return rotation_;
	}
	
	/**
	 * Returns scale factor of node. Note: both X and Y have to be the same.
	 * Otherwise, this method will return 0
	 * @return float The scale factor
	 */
	public float getScale(){
		if (scaleX_ == scaleY_)
			return scaleX_;

		Log.w("SteinsGate", "KDNode#scale. ScaleX != ScaleY. Don't know which one to return");
		return 0;
	}
	
	public float getScaleX(){
		return scaleX_;
	}

	public float getScaleY(){
		return scaleY_;
	}
	
	public int getTag(){
		return tag;
	}
	
	public Object getUserData() {
		return userData;
	} 

	public boolean getVisible() {
		return this.visible_;
	}
	
	public void hideViewBehindVideo() {
		isHidden = true;
		if (children_ != null && children_.size() > 0) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView v = (KDView) children_.get(i);
				v.hideViewBehindVideo();
			}
		}
	}
	
	/**
	 * Hides this node if its tag is lower than the video tag, then does the same for all children.
	 */
	public void hideViewBehindVideo(int videoTag) {
		// Nodes still carrying kKDNodeTagInvalid (-1) are hidden for any videoTag of 0 or more.
		// Children are processed regardless of this node's result and must be KDViews.
		if (getTag() < videoTag) {
			isHidden = true;
		}
		if (children_ != null && children_.size() > 0) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView v = (KDView) children_.get(i);
				v.hideViewBehindVideo(videoTag);
			}
		}
	}
	
	/**
	 * Adds a child to the current node with [[z]] z-order
	 * The child is detached from its previous parent and onEnterSG is called on it.
	 * @param child KDNode to be inserted
	 * @param z z-order
	 */
	public void insertSubview(KDNode child, int z){
		
		if (children_ == null)
			childrenAlloc();
		
		// Detaches from the previous parent without cleanup, so the child's actions and schedules
		// are kept.
		if (child.getParent() != null)
			child.removeFromParentAndCleanup(false);

		// onEnterSG is called, and the subtree marked running, whether or not this node is
		// running.
		child.onEnterSG();
		
		// Any z outside 0..size-1 appends: -1, or z equal to size, both add at the end. List order
		// is drawing order in visit.
		if (z >= 0 && z < children_.size()) {
			children_.add(z, child);
		}
		
		else {
			children_.add(child);
		}
		
		child.setParent(this);
		// The child, and through setIsHidden its whole subtree, takes this node's hidden state and
		// loses its own.
		child.setIsHidden(getIsHidden());
	}

	/**
	 * Is KDNode currently running? True if between onEnter() and onExit()
	 * @return boolean Running state of this KDNode
	 */
	public boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * Returns the numbers of actions is running for this node
	 * @return int Number of actions
	 */
	public int numberOfRunningActions(){
		return ActionManager.instance().numberOfRunningActions(this);
	}
	
	public void onEnter(){
		
		resumeSchedulerAndActions();
		
		isRunning = true;
	}
	
	/**
	 * Unlike onEnter, this marks the whole subtree running and resumes its schedules and actions.
	 */
	public void onEnterSG(){
		resumeSchedulerAndActions();
		
		isRunning = true;
		
		if (children_ != null) {
			for (KDNode child : children_)
				child.onEnterSG();
		}
	}
	
	/**
	 * Recursive: pauses this node and every descendant and marks them not running.
	 */
	public void onExit(){
		pauseSchedulerAndActions();
		
		isRunning = false;
		
		if (children_ != null) {
			for (KDNode child : children_)
				child.onExit();
		}		
	}
	
	public CGAffineTransform parentToNodeTransform(){
		if (isInverseDirty) {
			CGAffineTransform t = nodeToParentTransform();

			// Same singular test as worldToNodeTransform; a singular transform is cached as-is
			// instead of inverted. The inverse has its own dirty flag, so the forward transform
			// can be rebuilt without it.
			double det = t.a * t.d - t.c * t.b;
			if (Math.abs(det) < 0.0000000001)
				inverse.set(t);
			else {

				double invDet =  1f / det;

				inverse.set(invDet * t.d, -invDet * t.b, -invDet * t.c, invDet * t.a, invDet
						* (t.c * t.f - t.d * t.e), invDet
						* (t.b * t.e - t.a * t.f));
				
			}
			
			isInverseDirty = false;
		}

		return inverse;
	}
	
	/**
	 * Pauses scheduling events and set Actions on the KDNode
	 */
	public void pauseSchedulerAndActions(){
		EventScheduler.instance().pauseTarget(this);
		ActionManager.instance().pauseTarget(this);
	}
	
	/**
	 * Removes all children from this node
	 * @param doCleanup If true, all running actions and callbacks on children of children will be cleaned up
	 */
	public void removeAllChildren(boolean doCleanup){
		if (children_ == null) 
			return;
	
		// Indexes stay stable because the list is cleared only after the loop. The per-child order
		// is the same as in detachChild.
		for (int i = 0; i < children_.size(); i++) {
			KDNode child = children_.get(i);
			if (isRunning)
				child.onExit();
			
			if (doCleanup)
				child.cleanup();
			
			child.setParent(null);
		}
		
		children_.clear();
	}
	
	public void removeChild(int aTag, boolean doCleanup){
		KDNode child = getChild(aTag);
		if (child != null)
			removeChild(child, doCleanup);
	}

	/**
	 * Removes given child from its parent
	 * @param doCleanup If true, running actions and callbacks will be cleanup
	 */
	public void removeChild(KDNode child, boolean doCleanup){
		if (child == null || children_ == null)
			return;
	
		// A node that is not a direct child is ignored.
		if (children_.contains(child))
			detachChild(child, doCleanup);
		
	}
	
	public void removeFromParentAndCleanup(boolean doCleanup){
		if (parent_ != null)
			parent_.removeChild(this, doCleanup);
	}

	/**
	 * Resumes scheduling events and set Actions on the KDNode
	 */
	public void resumeSchedulerAndActions(){
		EventScheduler.instance().resumeTarget(this);
		ActionManager.instance().resumeTarget(this);
	}

	/**
	 * Executes an action, and returns the action that is executed.
	 * The node becomes the action's target.
	 * @param a Action to be run
	 * @return Action Returns the action run. The same action as parameter
	 */
	public Action runAction(Action a){
		// The last argument is true while this node is not running; onEnter and onEnterSG later
		// call resumeTarget for this node.
		ActionManager.instance().addAction(a, this, !isRunning);
		return a;
	}
	
	public void schedule(Updatable s){
		schedule(s, 0.0f);
	}

	/**
	 * Schedules the selector object with the specific interval in seconds
	 * @param s Selector to be scheduled
	 * @param interval The elapse time to call the selector routine
	 */
	public void schedule(Updatable s, float interval){
		// Same running-state argument as runAction; an interval of 0 is what the single-argument
		// overload passes.
		EventScheduler.instance().scheduleSelector(s, this, interval, !isRunning);
	}
	
	public void schedule(String key){
		schedule(key, 0.0f);
	}
	
	/**
	 * Schedules the key with the specific interval in seconds
	 * @param key KeyName to be scheduled
	 * @param interval The elapse time to call the key event
	 */
	public void schedule(String key, float interval){
		EventScheduler.instance().schedule(key, this, interval, !isRunning);
	}

	public void scheduleUpdate(){
		scheduleUpdate(0);
	}

	/**
	 * Schedules the update of the current node.
	 * @param priority update priority
	 */
	public void scheduleUpdate(int priority){
		EventScheduler.instance().scheduleUpdateFor(this, priority, !isRunning);
	}
	
	/**
	 * Sets the anchor pointers for the node and calculate the anchor pointers along with other variables
	 * @param x anchor x in percent
	 * @param y anchor y in percent
	 */
	public void setAnchorPoint(float x, float y){
		
		if (x != anchorPoint_.x || y != anchorPoint_.y) {
			anchorPoint_.x = x;
			anchorPoint_.y = y;
			
			// Stores the percent anchor and its pixel offset. Example: anchor (0.5, 0.5) with size
			// 200x100 gives (100, 50).
			anchorPointInPixels_.x = x * contentSize_.width;
			anchorPointInPixels_.y = y * contentSize_.height;
			
			isInverseDirty = true;
			isTransformDirty = true;
		}
	}
	
	public void setAnchorPoint(Point pt){
		setAnchorPoint(pt.x, pt.y);
	}

	/**
	 * Set the center of the node
	 * @param x center x
	 * @param y center y
	 */
	public void setCenter(float x, float y){
		// Example: size 100x40 and center (200, 100) give position (150, 80). Setting the size
		// afterwards does not keep the center.
		position_.x = x - contentSize_.width / 2;
		position_.y = y - contentSize_.height / 2;
		
		isInverseDirty = true;
		isTransformDirty = true;
	}
	
	/**
	 * Sets whether or not the node will clip its subviews
	 */
	public void setClipsToBound(boolean isClipsToBound){
		clipsToBounds = isClipsToBound;
	}

	public void setContentSize(float width, float height) {
		if (contentSize_.width != width || contentSize_.height != height) {
			contentSize_.width = width;
			contentSize_.height = height;
			
			// Keeps the percent anchor and rescales its pixel offset; with anchor (0.5, 0.5),
			// resizing to 80x40 gives (40, 20).
			anchorPointInPixels_.x = anchorPoint_.x * width;
			anchorPointInPixels_.y = anchorPoint_.y * height;
			
			isInverseDirty = true;
			isTransformDirty = true;
		}
	}
	
	public void setContentSize(Size size) {
		setContentSize(size.width, size.height);
	}

	/**
	 * Sets the frame of the node.
	 */
	public void setFrame(float x, float y, float width, float height){
		setPosition(x, y);
		setContentSize(width, height);
	}
	
	public void setFrame(Rect2 r) {
		setPosition(r.origin.x, r.origin.y);
		setContentSize(r.size.width, r.size.height);
	}
	
	public void setIsHidden(boolean isShow) {
		isHidden = isShow;
		// Overwrites the hidden state of every descendant. Each child must be a KDView.
		if (children_ != null && children_.size() > 0) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView v = (KDView) children_.get(i);
				v.setIsHidden(isShow);
			}
		}
	}
	
	public void setParent(KDNode parent){
		this.parent_ = parent;
	}
	
	public void setPosition(float x, float y) {
		this.position_.x = x;
		this.position_.y = y;
		
	
		
		isInverseDirty = true;
		isTransformDirty = true;
	}
	
	public void setPosition(Point p){
		setPosition(p.x, p.y);
	}
	
	public void setRotation(float rotation){
		this.rotation_ = rotation;
		
		isInverseDirty = true;
		isTransformDirty = true;
	}

	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
	
	/**
	 * Sets the scale factor of the node. 1.0 is the default scale factor.
	 * @param x Scale factor on X
	 * @param y Scale factor on Y
	 */
	public void setScale(float x, float y){
		setScaleX(x);
		setScaleY(y);
		
	}
	
	public void setScaleX(float x){
		this.scaleX_ = x;
		
	
		
		isInverseDirty = true;
		isTransformDirty = true;
	}
	
	public void setScaleY(float y){
		this.scaleY_ = y;
		
		isInverseDirty = true;
		isTransformDirty = true;
	}

	/**
	 * Sets the tag to the node. Use this to identify a KDNode from a list/set of nodes
	 * @param tag identifier of the node
	 */
	public void setTag(int tag){
		this.tag = tag;
	}
	
	/**
	 * Sets the user defined data
	 */
	public void setUserData(Object o) {
		this.userData = o;
	}

	/**
	 * Sets whether the node is visible.
	 */
	public void setVisible(boolean visible) {
		this.visible_ = visible;
	}

	public void showViewOverVideo() {
		isHidden = false;
		if (children_ != null && children_.size() > 0) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView v = (KDView) children_.get(i);
				v.showViewOverVideo();
			}
		}
	}
	
	/**
	 * Stop the action associated with the given tag
	 * @param aTag Action's Tag to be stopped
	 */
	public void stopAction(int aTag){
		ActionManager.instance().removeActionByTag(aTag, this);
	}

	public void stopAction(Action a){
		ActionManager.instance().removeAction(a);
	}
	
	public void stopAllActions(){
		ActionManager.instance().removeAllActions(this);
	}

	public boolean superview(){
		return parent_ != null;
	}
	
	/**
	 * Applies the transform to canvas
	 * @param c canvas to be used for transform
	 */
	public void transform(Canvas c){
		// Scale and rotation pivot on position plus the anchor offset in parent coordinates. The
		// translate then puts the origin at the node's top-left, so the clip below is in local
		// coordinates. Canvas rotation is in degrees.
		if (scaleX_ != 1 || scaleY_ != 1) {
			c.scale(scaleX_, scaleY_, position_.x+anchorPointInPixels_.x, position_.y+anchorPointInPixels_.y);
		}
		if (rotation_ != 0) {
			
			c.rotate(rotation_, position_.x+anchorPointInPixels_.x, position_.y+anchorPointInPixels_.y);
		}
		if (position_.x != 0 || position_.y != 0) {
			c.translate(position_.x, position_.y);
		}
		
		if (getClipsToBound())
			c.clipRect(0, 0, this.contentSize_.width, this.contentSize_.height);
	}
	
	/**
	 * Transforms all ancestor in a canvas so that the canvas's origin will refer to the upper-left corner
	 * of this object
	 * @param c Canvas to be used for transform
	 */
	public void transformAncestors(Canvas c){
		KDNode conteiner = parent_;
		if (conteiner != null) {
			// Recursion reaches the root first, so the outermost ancestor's transform is applied
			// to the canvas first.
			conteiner.transformAncestors(c);
			parent_.transform(c);
		}
	}
	
	/**
	 * Unschedules the selector from the scheduler queue
	 * @param s Selector to be unscheduled
	 */
	public void unschedule(Updatable s){
		if (s == null)
			return;
	
		EventScheduler.instance().unscheduleSelector(s, this);
	}
	
	public void unschedule(String s){
		if (s == null)
			return;
		
		EventScheduler.instance().unschedule(s, this);
	}

	/**
	 * Unschedule all selector from this node.
	 */
	public void unscheduleAllSelectors(){
		EventScheduler.instance().unscheduleAllSelectors(this);
	}

	public void unscheduleUpdate(){
		EventScheduler.instance().unscheduleUpdateFor(this);
	}

	/**
	 *  Visits the children of this node
	 * @param c canvas to visit
	 */

	public void visit(Canvas c){
		if (!visible_)
			return;
			
		// save and restore bracket the transform and clip so siblings drawn after this node are
		// unaffected.
		c.save();
		transform(c);
	
		// If is hidden, don't draw
		// Draw still being called for it's children
		if (!isHidden)
			draw(c);
		
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				KDNode n = children_.get(i);
				// A child with opacity 0 is skipped together with its whole subtree. Children must
				// be KDViews.
				if (((KDView) n).getOpacity() != 0) {
					n.visit(c);
				}
			}
		}
		
		c.restore();
	}
	

	/**
	 * Visits the children of this node
	 * @param c
	 *            canvas to visit
	 */
	public void visit_all(Canvas c) {
		if (!visible_)
			return;

		c.save();
		transform(c);
		// Unlike visit, this draws even when the node is hidden.
		draw(c);
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				KDNode n = children_.get(i);
				if (((KDView) n).getOpacity() != 0) {
					n.visit_all(c);
				}
			}
		}

		c.restore();
	}

}
