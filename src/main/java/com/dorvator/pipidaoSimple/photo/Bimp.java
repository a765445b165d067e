/*
 * Holds the picked bitmaps in one static list that every screen using it reads and clears.
 */
package com.dorvator.pipidaoSimple.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Pictures picked for the current edit; emptied when the edit is done. */
public class Bimp {
	public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
}
