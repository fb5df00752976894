/*
 * A rounded rectangle that uses pressedColor while its drawable state contains state_pressed and
 * the base colour otherwise. Being stateful, it invalidates itself on each state change so the
 * next draw picks up the new colour.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;

public class RoundedRectPressableDrawable extends RoundedRectDrawable{
	
	private final int pressedColor;

	public RoundedRectPressableDrawable(Context ctx, int nonPressedColor, int pressedColor){
		super(ctx, nonPressedColor);
		this.pressedColor = pressedColor;
	}
	
	@Override
	protected int getPaintColor(){
		boolean pressedState = false;
		// Stops at the first pressed entry; an empty state array leaves pressedState false and
		// selects the base colour.
		for(int i : getState()){
			pressedState = (i == android.R.attr.state_pressed);
			if(pressedState){
				break;
			}
		}
		return pressedState ? this.pressedColor : this.color;
	}

    @Override
    public boolean isStateful(){
        return true;
    }
    
    @Override
    protected boolean onStateChange(int[] state){
        // Redraws on every state change, not only on press changes, so draw reads the current
        // state through getPaintColor.
        this.invalidateSelf();
        return super.onStateChange(state);
    }
}
