/*
 * Base class for MIDP-style canvas screens drawn by CanvasView. rescale fits Core's preferred
 * logical size into the real screen, keeping its aspect ratio and centring it, and stores the
 * scale and offsets that CanvasView uses for drawing and touch mapping. Subclasses implement paint
 * and may override the key and pointer hooks, which do nothing by default. The view exists only
 * between initDisplayable and disposeDisplayable.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.View;

import j2ab.android.core.Core;

import javax.microedition.midlet.MIDlet;

public abstract class J2MECanvas extends Displayable implements View.OnKeyListener
{
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM8 = 56;
	
	public static final int KEY_STAR   = 42;
	public static final int KEY_POUND  = 35;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    private CanvasView canvasView;

	/**
	 * These fields are package-private so CanvasView can read them directly.
	 */
	float scale; 

	int left;
	int top; 

	int effectiveWidth;
	int effectiveHeight;

	public J2MECanvas() {
		// Needs a Core constructed first, since both metrics and preferred size come from it.
		this.rescale(Core.getDisplayMetrics().widthPixels, Core.getDisplayMetrics().heightPixels);
	}

	void rescale(int width, int height) {
		int scaledWidth;
    	int scaledHeight; 

		Integer preferredCanvasWidth = Core.getDefaultCore().getPreferredCanvasWidth();
		Integer preferredCanvasHeight = Core.getDefaultCore().getPreferredCanvasHeight();

		// Without a preferred size the canvas maps 1:1 onto the full area.
		if (preferredCanvasWidth == null || preferredCanvasHeight == null){
			scaledWidth = width;
	    	scaledHeight = height;
	    	this.effectiveWidth = width;
	    	this.effectiveHeight = height;
	    	this.scale = 1;
		} else {
	    	float scaleWidth = (float)width/(float)preferredCanvasWidth.intValue();
	    	float scaleHeight = (float)height/(float)preferredCanvasHeight.intValue();
	    	// The smaller ratio wins so the whole logical canvas fits: a 1080x1920 screen with
	    	// 480x800 gives 2.25 against 2.4, so scale 2.25, scaled height 1800 and top (1920 -
	    	// 1800) / 2 = 60.
	    	if (scaleWidth < scaleHeight) {
	    		this.scale = scaleWidth;
	    		scaledWidth = width;
	    		this.effectiveWidth = preferredCanvasWidth.intValue();
	    		scaledHeight = (int)(((float)preferredCanvasHeight)*this.scale);
	    		this.effectiveHeight = preferredCanvasHeight.intValue();
	    	} else {
	    		this.scale = scaleHeight;
	    		scaledHeight = height;
	    		this.effectiveHeight = preferredCanvasHeight.intValue();
	    		scaledWidth = (int)(((float)preferredCanvasWidth)*this.scale);
	    		this.effectiveWidth = preferredCanvasWidth.intValue();
	    	}
		}

		// Center the scaled canvas on the screen
    	this.left = (width - scaledWidth) / 2;
    	this.top = (height - scaledHeight) / 2;

	}

	/**
	 * Logical width, not screen pixels.
	 */
	public int getWidth()
	{
		return this.effectiveWidth;
	}

	public int getHeight()
	{
		return this.effectiveHeight;
	}

	protected void keyPressed(int keyCode)
	{
		
	}
	
	protected void keyReleased(int keyCode)
	{
		
	}

	protected void pointerPressed(int x, int y)
	{
		
	}

	protected void pointerReleased(int x, int y)
	{
		
	}

	protected void pointerDragged(int x, int y)
	{

	}

	abstract protected void paint(Graphics g);

	@Override
	public View getView()
	{
		return this.canvasView;
	}
	
	@Override
	public void disposeDisplayable()
	{
		// The listener is cleared so the dropped view no longer calls back into this canvas.
		canvasView.setOnKeyListener(null);
		this.canvasView = null;
	}

	@Override
	public void initDisplayable(MIDlet midlet)
	{
		this.canvasView = createCanvasView(midlet);
		canvasView.setOnKeyListener(this);
	}

	private CanvasView createCanvasView(MIDlet midlet)
	{
		return new CanvasView(this, midlet.getActivity());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Consumes no key events, leaving them to default handling.
		return false;
	}

	public void serviceRepaints()
	{
		// Draws on the calling thread, and does nothing before initDisplayable or after
		// disposeDisplayable.
		if (this.canvasView != null)
			this.canvasView.repaint(this);
	}
}
