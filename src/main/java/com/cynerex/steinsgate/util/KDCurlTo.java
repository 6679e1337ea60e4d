/*
 * Animates the target's curl value linearly, from the value read at start to toValue (0), over the
 * action's duration. The target must implement KDCurlProtocol.
 */
package com.cynerex.steinsgate.util;

import org.kd.actions.base.ArgumentReader;
import org.kd.actions.interval.IntervalAction;
import org.kd.nodes.KDNode;

public class KDCurlTo extends IntervalAction
{
	protected KDCurlTo(float duration)
	{
		super(duration);
	}

	/** Creates a curl action with the given duration.
	 @param duration duration of the action
	 *
	 */
	public static KDCurlTo action(float duration)
	{
		return new KDCurlTo(duration);
	}

	@Override
	public KDCurlTo copy()
	{
		return KDCurlTo.action(duration);
	}

	@Override
	public ArgumentReader copyAction()
	{
		return copy();
	}

	@Override
	public void start(KDNode node) 
	{
		super.start(node);

		// This overwrites the 800 default, and copies read the live value again. A target that
		// lacks KDCurlProtocol throws ClassCastException here.
		fromValue = ((KDCurlProtocol) target).getCurlValue();
	}

	/**
	 * For example, starting from 800 at t = 0.5 sets 800 + (0 - 800) * 0.5 = 400.
	 */
	@Override
	public void update(float t)
	{
		((KDCurlProtocol) target).setCurlValue(fromValue + (toValue - fromValue) * t);
	}

	float toValue = 0;
	float fromValue = 800;
};
