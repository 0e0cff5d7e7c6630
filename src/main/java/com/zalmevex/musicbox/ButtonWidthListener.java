package com.zalmevex.musicbox;

import android.view.View;

import com.zalmevex.musicbox.controls.LayoutCallback;

final class ButtonWidthListener implements LayoutCallback{
	 View view;
	 int buttonWidth;
	
	public ButtonWidthListener(View view){
		this.view = view;
	}
	   
    public final void reset(){
        //Recalculate the button width
    	buttonWidth = view.getMeasuredWidth();
    	System.out.println("btnWidth="+buttonWidth);
    }
    
    public final void measureChild(int id, int width, int height, int[] spec){
        //This gives the offset to each button inside the layout
    	spec[0] = width;	
    	spec[1] = height;
    	// Buttons 0 and 2 lose buttonWidth plus a 30 margin. For example, width 400 and
    	// buttonWidth 100 give 270. Before reset runs, buttonWidth is 0, so 400 gives 370.
    	if (id==0 || id==2){
    		//First and third button
    		spec[0] = width-(buttonWidth+30);
    	}
    }   
}
