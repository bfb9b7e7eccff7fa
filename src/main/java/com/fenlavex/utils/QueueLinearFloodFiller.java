package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Scanline flood fill. It spreads through every pixel that is not exactly black, whatever its
 * colour, and stops at black pixels and the image edge.
 */
public class QueueLinearFloodFiller {
	private static int BLACK_PIXEL = Color.rgba8888(Color.BLACK);
	
	int targetColor = 0;
	Pixmap pixmap = null;
	private Queue<FloodFillRange> ranges;

	private int width = 0;
	private int height = 0;
	private boolean[]	pixelsChecked;
	
	protected void prepare() {
		width = pixmap.getWidth();
		height = pixmap.getHeight();
		
		// Allocated anew on every fill, so each fill starts with nothing marked. Pixel (x, y) maps
		// to width*y + x, e.g. (10, 2) at width 480 is 970.
		pixelsChecked = new boolean[width * height];
		ranges = new LinkedList<FloodFillRange>();
	}

	// Fills the specified point on the pixmap with the given fill color.
	// int x, int y: The starting coords for the fill	
	public void floodFill(Pixmap pixmap, int x, int y, Color color) {
		this.pixmap = pixmap;
		// targetColor holds the fill colour in RGBA8888 form.
		targetColor = Color.rgba8888(color);
				
		// If the clicked color is already this colour, stop
		if(this.pixmap.getPixel(x,y) == targetColor)
			return;
		
		prepare();
		
		LinearFill(x, y);

		// Now perform the linear fill for each of the resulting strips
		FloodFillRange range;
		while(ranges.size() > 0)
		{
			range = ranges.remove();

			// Check above and below each pixel in the Flood Fill Range
			int upY = range.Y - 1;
			int downY = range.Y + 1;

			// start from top row
			int upPixel = width * upY + range.startX;
			// start from bottom row
			int downPixel = width * downY + range.startX;
			
			for(int i = range.startX; i <= range.endX; i++)
			{
				// If there is an upper row, fill from the pixel to the north of each pixel
				// in the current Flood Fill Range if it is unchecked and not black
				if(range.Y > 0 && (!pixelsChecked[upPixel]) && !blackPixel(i, upY) )
				{
					LinearFill(i, upY);
				}

				// If there is a lower row, fill from the pixel to the south of each pixel
				// in the current Flood Fill Range if it is unchecked and not black
				if(range.Y < (height - 1) && (!pixelsChecked[downPixel]) && !blackPixel(i, downY) )
				{
					LinearFill(i, downY);
				}
				upPixel++;
				downPixel++;
			}
		}
	}

	// Finds the furthermost left and right boundaries of the fill area on a given Y coordinate, starting from a given X coord, filling as it goes.
	// Adds the resulting strip's furthest clear left and right boundaries, along with the Y coordinate of the strip, to the ranges Queue.
	// int x, int y: The starting coordinates
	protected void LinearFill(int px, int py) {
		// find left edge of color area
		int lFillLoc = px; // the location to check/fill on the left
		// Pixels are marked checked as they are filled, so no strip is queued twice.
		int pxIdx = (width * py) + px;
		while(true)
		{
			// fill with the color
			pixmap.drawPixel(lFillLoc, py, targetColor);
			// indicate that this pixel has already been checked and filled
			pixelsChecked[pxIdx] = true;
			// de-increment
			lFillLoc--;
			pxIdx--;
			// exit loop if we're at edge of bitmap or color area
			if(lFillLoc < 0 || pixelsChecked[pxIdx] || (blackPixel(lFillLoc, py)) )
			{
				break;
			}
		}
		
		lFillLoc++;

		// find right edge of color area
		int rFillLoc = px; // the location to check/fill on the right
		pxIdx = (width * py) + px;
		while(true)
		{
			// fill with the color
			pixmap.drawPixel(rFillLoc, py, targetColor);
			// indicate that this pixel has already been checked and filled
			pixelsChecked[pxIdx] = true;
			// increment
			rFillLoc++;
			pxIdx++;
			// exit loop if we're at edge of bitmap or color area
			if (rFillLoc >= width || pixelsChecked[pxIdx] || (blackPixel(rFillLoc, py)  ) )
			{
				break;
			}
		}
		rFillLoc--;

		// add range to queue
		FloodFillRange r = new FloodFillRange(lFillLoc, rFillLoc, py);
		// Each strip is later scanned above and below in floodFill.
		ranges.offer(r);
	}

	boolean blackPixel(int x, int y) {
		return pixmap.getPixel(x, y) == BLACK_PIXEL;
	}
	
	// Represents a linear range to be filled and branched from.
	protected class FloodFillRange
	{
		public int startX;
		public int endX;
		public int Y;

		public FloodFillRange(int startX, int endX, int y)
		{
			this.startX = startX;
			this.endX = endX;
			this.Y = y;
		}
	}
}
